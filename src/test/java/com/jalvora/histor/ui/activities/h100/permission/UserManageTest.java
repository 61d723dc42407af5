package com.jalvora.histor.ui.activities.h100.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInRun;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.h100.HSH100SettingActivity;
import com.jalvora.histor.ui.fragments.h100.Permission.HSResetUserFragment;

import device.StandInDevice;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Users and permissions from the launcher: the administrator creates a user (with a home folder on the
 * device), the list reads it back, the same name is refused (-1107), the administrator's own page changes
 * its nickname but not to the user's (-1112), and deleting the user takes the administrator's password.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class UserManageTest {

    /**
     * Serves as the device's admin password, the app login, and the confirmation on the delete and
     * reset screens.
     */
    private static final String PASSWORD = "secret12";

    /**
     * Each test gets a fresh folder, so the disk and Users/bob start absent.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInDevice device;

    @After
    public void tearDown() {
        StandInRun.stop(device);
    }

    /** Starts the stand-in device on the disk, logs in as the administrator and opens the device's settings. */
    private Activity settings(File disk) throws Exception {
        // The device serves the given folder as its disk, which lets the tests check a user's home
        // folder with java.io.File.
        device = StandInRun.start(disk, "H100", "V1.26.5_Build_190901", true, "admin", PASSWORD);
        MainActivity main = AppStart.scanAndLogIn(AppStart.launch(), "admin", PASSWORD);
        main.findViewById(R.id.llH100).performClick();
        return AppStart.open(main, HSH100SettingActivity.class);
    }

    /**
     * Opens the create screen from the manager's top bar, types the name and a fixed password, and
     * submits. It returns the create screen either finishing (accepted) or showing user_name_error
     * (refused), so the caller asserts which.
     */
    private Activity create(Activity manager, String name) throws Exception {
        ((HSH100UserManagerActivity) manager).onTopBarClickRight();
        final Activity create = AppStart.open(manager, HSH100CreateUserActivity.class);
        ((EditText) create.findViewById(R.id.input_user_name)).setText(name);
        ((EditText) create.findViewById(R.id.input_pwd)).setText("bobsecret1");
        ((HSH100CreateUserActivity) create).onTopBarClickRight();
        // Either outcome ends the wait; waiting only for finishing would never be met on a taken
        // name.
        StandInRun.waitFor("the device's answer", new StandInRun.Condition() {
            public boolean met() {
                return create.isFinishing() || create.findViewById(R.id.user_name_error).getVisibility() == View.VISIBLE;
            }
        });
        return create;
    }

    /** From the own page, types a nickname and presses Finish; waits for the toast that tells how it went. */
    private static Activity rename(Activity me, String nickname, int said) throws Exception {
        me.findViewById(R.id.rl_nickname).performClick();
        Activity rename = AppStart.open(me, HSH100NickNameActivity.class);
        ((EditText) rename.findViewById(R.id.et_nickname)).setText(nickname);
        ((HSH100NickNameActivity) rename).onTopBarClickRight();
        // The expected toast comes from the resource id: modify_nickname_succeed for "Boss",
        // name_tip_exist for "bob".
        final String toast = rename.getString(said);
        StandInRun.waitFor(toast, new StandInRun.Condition() {
            public boolean met() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        return rename;
    }

    /**
     * Waits until the list's texts contain expected when shown is true, or lack it when false, and
     * returns those texts for further checks. For example, "bob(bob)" with false waits out a
     * deletion.
     */
    private static String users(final Activity manager, final String expected, final boolean shown) throws Exception {
        final RecyclerView list = manager.findViewById(R.id.recycle_view);
        StandInRun.waitFor("the user list", new StandInRun.Condition() {
            public boolean met() {
                return StandInRun.texts(list).toString().contains(expected) == shown;
            }
        });
        return StandInRun.texts(list).toString();
    }

    @Test
    public void createdUserIsListedItsNameTakenAndDeletedWithTheAdministratorsPassword() throws Exception {
        File disk = folder.newFolder("disk");
        Activity settings = settings(disk);
        settings.findViewById(R.id.rl_Usermanager).performClick();
        Activity manager = AppStart.open(settings, HSH100UserManagerActivity.class);

        // The invitation sent to the clipboard spells out the name and the password typed in
        // create().
        Activity created = create(manager, "bob");
        assertTrue(created.isFinishing());
        ClipboardManager clipboard = (ClipboardManager) created.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("admin invites you to the Histor app: log in with user name bob and password bobsecret1.",
                clipboard.getText().toString());
        // Hands the finished screen's result back to the manager with request code 2 and no data;
        // the list is then polled for the new user.
        shadowOf(manager).receiveResult(created.getIntent(), 2, null);
        users(manager, "bob(bob)", true);
        AppStart.screenshot(manager, "users.png");
        // Creating the user also made its home folder on the device's disk.
        assertTrue(new File(disk, "Users/bob").isDirectory());

        // A second create with the same name leaves the screen open with the error text.
        Activity taken = create(manager, "bob");
        assertFalse(taken.isFinishing());
        assertEquals("This user name is already taken.",
                ((TextView) taken.findViewById(R.id.user_name_error)).getText().toString());

        settings.findViewById(R.id.rlH100Login).performClick();
        Activity me = AppStart.open(settings, HSH100UserInfoActivity.class);
        assertTrue(rename(me, "Boss", R.string.modify_nickname_succeed).isFinishing());
        // Pausing and resuming the own page makes it show its data again; the wait below holds
        // until the nickname reads "Boss".
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(me);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(me);
        final TextView nickname = me.findViewById(R.id.nick_name);
        StandInRun.waitFor("the new nickname", new StandInRun.Condition() {
            public boolean met() {
                return "Boss".equals(nickname.getText().toString());
            }
        });
        AppStart.screenshot(me, "user-page.png");
        // The user's name is refused as a nickname, so the rename screen stays open.
        assertFalse(rename(me, "bob", R.string.name_tip_exist).isFinishing());

        RecyclerView list = manager.findViewById(R.id.recycle_view);
        // Row 1 is taken as bob's row; the checks at the end confirm bob is the one removed.
        list.getChildAt(1).findViewById(R.id.delete_user).performClick();
        final Activity ensure = AppStart.open(manager, HSH100EnsureAdminActivity.class);
        ((EditText) ensure.findViewById(R.id.input_pwd)).setText("wrong-one");
        ((HSH100EnsureAdminActivity) ensure).onTopBarClickRight();
        // The wrong password shows tv_error without any wait, and the screen stays for a second
        // try.
        assertEquals(View.VISIBLE, ensure.findViewById(R.id.tv_error).getVisibility());
        ((EditText) ensure.findViewById(R.id.input_pwd)).setText(PASSWORD);
        ((HSH100EnsureAdminActivity) ensure).onTopBarClickRight();
        // Confirming the dialog sends the deletion; the screen finishes once the device has
        // answered.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        StandInRun.waitFor("the user deleted", new StandInRun.Condition() {
            public boolean met() {
                return ensure.isFinishing();
            }
        });
        shadowOf(manager).receiveResult(ensure.getIntent(), 2, null);
        // Waits for "bob(bob)" to leave the list; the admin's renamed entry "Boss" must remain.
        String left = users(manager, "bob(bob)", false);
        assertFalse(left.contains("bob"));
        assertTrue(left.contains("Boss"));
        // Deleting the user also removed its home folder from the disk.
        assertFalse(new File(disk, "Users/bob").exists());
    }

    @Test
    public void resetPasswordPageTakesTheAdministratorsPasswordAfterItsViewIsMadeAgain() throws Exception {
        File disk = folder.newFolder("disk");
        Activity settings = settings(disk);
        settings.findViewById(R.id.rl_Usermanager).performClick();
        Activity manager = AppStart.open(settings, HSH100UserManagerActivity.class);
        shadowOf(manager).receiveResult(create(manager, "bob").getIntent(), 2, null);
        users(manager, "bob(bob)", true);

        RecyclerView list = manager.findViewById(R.id.recycle_view);
        list.getChildAt(1).findViewById(R.id.reset_pdw).performClick();
        HSH100ResetUserActivity reset = (HSH100ResetUserActivity) AppStart.open(manager, HSH100ResetUserActivity.class);
        // the page's view is made anew while the page itself stays
        FragmentManager fm = reset.getFragmentManager();
        Fragment ensure = fm.findFragmentById(R.id.fl_content);
        // Detach drops the fragment's view and attach builds a new one; commitNow applies each at
        // once, so input_pwd below is found in the rebuilt view.
        fm.beginTransaction().detach(ensure).commitNow();
        fm.beginTransaction().attach(ensure).commitNow();

        ((EditText) reset.findViewById(R.id.input_pwd)).setText(PASSWORD);
        reset.onTopBarClickRight();
        // Lets queued work run so that any switch of fragments is in place before the check.
        AppStart.idle(0);
        assertTrue(fm.findFragmentById(R.id.fl_content) instanceof HSResetUserFragment);
    }
}
