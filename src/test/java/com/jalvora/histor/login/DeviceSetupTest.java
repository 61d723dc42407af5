/*
 * Drives new-device setup under Robolectric: each test starts a StandInDevice of one model on a
 * temporary disk, launches the app, scans the network and follows the chooser to the screen the
 * device's state leads to. A system_status system property, set before the device starts, picks
 * the install or recovery path. Those tests wait for the rebooting message, advance the main
 * looper's clock with rebootPasses until the next screen starts, then set the administrator and
 * log in. tearDown stops whichever device the field holds last, including one restarted during a
 * test.
 */
package com.jalvora.histor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInRun;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.h101.HSRecoveryOrReuseSystemActivity;
import com.jalvora.histor.ui.activities.h101.HSRecoverySystemActivity;
import com.jalvora.histor.ui.fragments.HSH100NewFragment;
import com.jalvora.histor.utils.ToolUtils;

import device.StandInDevice;

import java.io.File;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Setting up a new device from the launcher, as HSChooseDeviceV3Activity routes it: an unactivated H100
 * gets its administrator (and name) and logs in; an H90 to install (system_status 1) and an H101 to recover
 * (system_status 4) run their steps on the device, wait for its reboot, find it again and get their
 * administrator.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class DeviceSetupTest {

    /**
     * The one password every test sets and logs in with; ten characters, inside the 8 to 16 an
     * administrator's password may have.
     */
    private static final String PASSWORD = "newsecret1";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Reassigned when a test restarts the device, so tearDown stops the one that is running.
     */
    private StandInDevice device;

    @After
    public void tearDown() {
        StandInRun.stop(device);
    }

    /** Launch, search the LAN and choose the device found; returns the screen its state leads to. */
    private Activity choose(String model, Class<? extends Activity> next) throws Exception {
        // Starts the device on a new "disk" folder; TemporaryFolder.newFolder fails if that folder
        // already exists, so choose runs once per test.
        device = StandInRun.start(folder.newFolder("disk"), model, "V1.26.5_Build_190901", false, "admin", "x");
        MainActivity main = AppStart.launch();
        main.findViewById(R.id.btn_net_scan).performClick();
        Activity choose = AppStart.open(AppStart.open(main, HSNetScanV3Activity.class), HSChooseDeviceV3Activity.class);
        // Every model here must show as unactivated in the chooser before moving on.
        assertEquals(choose.getString(R.string.un_activated),
                ((TextView) choose.findViewById(R.id.tv_status)).getText().toString());
        choose.findViewById(R.id.btn_next).performClick();
        return AppStart.open(choose, next);
    }

    /** Sets the administrator's password (and the device's name) and logs in with it. */
    private MainActivity setPasswordAndLogIn(Activity setPassword, String name) throws Exception {
        ((EditText) setPassword.findViewById(R.id.et_device_name)).setText(name);
        ((EditText) setPassword.findViewById(R.id.et_password)).setText(PASSWORD);
        ((EditText) setPassword.findViewById(R.id.et_confirm_password)).setText(PASSWORD);
        setPassword.findViewById(R.id.btn_confirm).performClick();
        // Confirming leads to the login screen, where the admin user logs in with the same
        // password.
        return AppStart.logIn(AppStart.open(setPassword, HSLoginV3Activity.class), "admin", PASSWORD);
    }

    /**
     * Lets the phone's clock run past the device's reboot, which the screens wait out before searching,
     * and on (a search that finds nothing in 3 s is tried again 7 s later) until the screen moves on.
     */
    private static void rebootPasses(final Activity screen, Duration wait) throws Exception {
        // idleFor advances the main looper's clock and runs the tasks due within it, so the reboot
        // delays pass at once; the poll then peeks, leaving the started intent for AppStart.open
        // to take.
        shadowOf(Looper.getMainLooper()).idleFor(wait);
        StandInRun.waitFor("the device found again", new StandInRun.Condition() {
            public boolean met() {
                return shadowOf(screen).peekNextStartedActivity() != null;
            }
        });
    }

    @Test
    public void unactivatedH100GetsItsAdministratorAndShowsItsDiskOnceAndItsLog() throws Exception {
        Activity setPassword = choose("H100", HSSetPwdV4Activity.class);
        String tooLong = "abcdefghij0123456789"; // 20 characters, an administrator's password has 8 to 16
        ((EditText) setPassword.findViewById(R.id.et_password)).setText(tooLong);
        ((EditText) setPassword.findViewById(R.id.et_confirm_password)).setText(tooLong);
        setPassword.findViewById(R.id.btn_confirm).performClick();
        // Too long gets the same message as too short.
        assertEquals("The password is too short or too long.",
                ((TextView) setPassword.findViewById(R.id.tv_error)).getText().toString());
        MainActivity main = setPasswordAndLogIn(setPassword, "HomeBox");

        final HSH100NewFragment home = (HSH100NewFragment) main.getSupportFragmentManager()
                .findFragmentByTag(HSH100NewFragment.class.getName());
        // Waits until the capacity text is filled and the latest-news list shows the administrator
        // setup entry.
        final TextView capacity = home.getView().findViewById(R.id.tvCapacityInfor);
        StandInRun.waitFor("the disk and the device's log on the home", new StandInRun.Condition() {
            public boolean met() {
                return capacity.getText().length() > 0 && StandInRun.texts(home.getView()
                        .findViewById(R.id.latest_news_recyclerView)).toString()
                        .contains("The administrator was set up");
            }
        });
        AppStart.screenshot(main, "setup-h100-home.png");
        // The capacity must end with the total space of the file store holding the temporary
        // folder, formatted the way the app formats sizes.
        FileStore disk = Files.getFileStore(folder.getRoot().toPath());
        // The name typed during setup becomes the home title.
        assertEquals("HomeBox", ((TextView) main.findViewById(R.id.title)).getText().toString());
        assertTrue(capacity.getText().toString(), capacity.getText().toString()
                .endsWith(main.getString(R.string.total) + " " + ToolUtils.formatSize(main, disk.getTotalSpace())));
    }

    @Test
    public void h90InstallsItsSystemThenGetsItsAdministrator() throws Exception {
        System.setProperty("histor.device.system_status", "1");
        Activity step1 = choose("H90", HSH90InstallStep1Activity.class);
        step1.findViewById(R.id.btnInstall).performClick();
        // The install first asks for confirmation in a dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        final Activity step2 = AppStart.open(step1, HSH90InstallStep2Activity.class);
        StandInRun.waitFor("the reboot step", new StandInRun.Condition() {
            public boolean met() {
                return ((TextView) step2.findViewById(R.id.tvRestart)).getText().toString()
                        .equals(step2.getString(R.string.rebooting_device));
            }
        });
        AppStart.screenshot(step2, "setup-h90-install.png");
        assertEquals(step2.getString(R.string.install_system),
                ((TextView) step2.findViewById(R.id.tvInstall)).getText().toString());

        // The install's reboot is waited out with 120 s of clock time, the recovery's with 60 s.
        rebootPasses(step2, Duration.ofSeconds(120));
        MainActivity main = setPasswordAndLogIn(AppStart.open(step2, HSSetPwdV4Activity.class), "");
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(HSH100NewFragment.class.getName()) != null);
    }

    @Test
    public void h101RecoversItsSystemThenGetsItsAdministrator() throws Exception {
        System.setProperty("histor.device.system_status", "4");
        Activity choice = choose("H101", HSRecoveryOrReuseSystemActivity.class);
        AppStart.screenshot(choice, "setup-h101-choice.png");
        choice.findViewById(R.id.recovery_button).performClick();
        final Activity recovery = AppStart.open(choice, HSRecoverySystemActivity.class);
        recovery.findViewById(R.id.startRecovery).performClick();
        StandInRun.waitFor("the reboot step", new StandInRun.Condition() {
            public boolean met() {
                return ((TextView) recovery.findViewById(R.id.tvReboot)).getText().toString()
                        .equals(recovery.getString(R.string.rebooting_device));
            }
        });
        AppStart.screenshot(recovery, "setup-h101-recovery.png");

        rebootPasses(recovery, Duration.ofSeconds(60));
        MainActivity main = setPasswordAndLogIn(AppStart.open(recovery, HSSetPwdV4Activity.class), "");
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(HSH100NewFragment.class.getName()) != null);
    }

    @Test
    public void h101RecoveryRetriedAfterTheDeviceWasOutOfReachRecoversItsSystem() throws Exception {
        System.setProperty("histor.device.system_status", "4");
        Activity choice = choose("H101", HSRecoveryOrReuseSystemActivity.class);
        choice.findViewById(R.id.recovery_button).performClick();
        final Activity recovery = AppStart.open(choice, HSRecoverySystemActivity.class);
        // the device drops off the network as the recovery starts, then is back (still to recover)
        device.stop();
        recovery.findViewById(R.id.startRecovery).performClick();
        StandInRun.waitFor("the retry", new StandInRun.Condition() {
            public boolean met() {
                return recovery.findViewById(R.id.retry).isShown();
            }
        });
        // Restarts on the same disk folder with the same credentials so the device still needs
        // recovering; assigning the field lets tearDown stop this one.
        device = StandInDevice.start(80, 20443, new File(folder.getRoot(), "disk"), "admin", "x");
        recovery.findViewById(R.id.retry).performClick();
        StandInRun.waitFor("the reboot step", new StandInRun.Condition() {
            public boolean met() {
                return ((TextView) recovery.findViewById(R.id.tvReboot)).getText().toString()
                        .equals(recovery.getString(R.string.rebooting_device));
            }
        });
    }
}
