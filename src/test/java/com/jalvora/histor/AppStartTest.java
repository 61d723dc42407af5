package com.jalvora.histor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvora.histor.login.HSChooseDeviceV3Activity;
import com.jalvora.histor.login.HSLoginV3Activity;
import com.jalvora.histor.login.HSNetScanV3Activity;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.fragments.HSH100NewFragment;
import com.jalvora.histor.ui.fragments.HSNoDeviceFragment;
import com.jalvora.histor.ui.search.newSearch.activites.HSNewSearchActivity;
import com.jalvora.histor.ui.view.UploadSpringPop.PopMenu;
import com.jalvora.histor.utils.ToolUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): a fresh install is launched as Android launches it, finds the stand-in
 * device (stubs/device) on the Wi-Fi by SADP, adds it, logs in with the device's user and password
 * and ends on MainActivity showing the device's home with its name and disk, whose title bar's buttons
 * open the side menu, the search and the upload menu. Prints the screen it reached and saves a
 * screenshot of it to target/start/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStartTest {

    /**
     * The serial the choose screen must show for the device found by the scan.
     */
    private static final String SERIAL = "SD0000001";

    /** The device answers SADP on the LAN and serves its API on its own ports (80, HTTPS 20443). */
    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();

    @Test
    public void freshInstallFindsTheDeviceLogsInAndShowsItsHome() throws Exception {
        // The id file's path is fixed before launch and read only after the welcome screen has
        // run.
        File phoneId = new File(Environment.getExternalStorageDirectory(), "histor/.uuid");
        MainActivity main = AppStart.launch();
        // the phone's id is kept on its storage (for a later install), now that the phone state is allowed
        assertEquals(ToolUtils.getMyUUID(main), new String(Files.readAllBytes(phoneId.toPath()), StandardCharsets.UTF_8));
        // Fragments are looked up by tag, using their class name as the tag.
        assertTrue("a fresh install starts without a device",
                main.getSupportFragmentManager().findFragmentByTag(HSNoDeviceFragment.class.getName()) != null);

        // search the LAN
        main.findViewById(R.id.btn_net_scan).performClick();
        Activity scan = AppStart.open(main, HSNetScanV3Activity.class);
        Activity choose = AppStart.open(scan, HSChooseDeviceV3Activity.class);
        // The choose screen shows the serial of the device the SADP scan found.
        assertEquals(SERIAL, ((TextView) choose.findViewById(R.id.tv_serial)).getText().toString());
        choose.findViewById(R.id.btn_next).performClick();
        main = AppStart.logIn(AppStart.open(choose, HSLoginV3Activity.class), StandInDeviceRule.USER,
                StandInDeviceRule.PASSWORD);

        // After login, MainActivity must hold the H-device home fragment under its class-name tag.
        HSH100NewFragment home = (HSH100NewFragment) main.getSupportFragmentManager()
                .findFragmentByTag(HSH100NewFragment.class.getName());
        assertNotNull("MainActivity shows no H-device home", home);
        TextView title = main.findViewById(R.id.title);
        TextView disk = home.getView().findViewById(R.id.tvCapacityInfor);
        // The disk text is filled after the device answers, so it is polled every 50 ms for up to
        // WAIT_MS. If it is still empty, the contains check below fails and shows the text.
        long end = System.currentTimeMillis() + AppStart.WAIT_MS;
        while (disk.getText().length() == 0 && System.currentTimeMillis() < end) {
            AppStart.idle(50);
        }
        String name = title.getText().toString();
        String capacity = disk.getText().toString();
        System.out.println("Reached: " + main.getClass().getSimpleName() + " / " + home.getClass().getSimpleName()
                + ", device " + name + ", disk " + capacity);
        // The screenshot is saved before the name and disk assertions, so one exists even when
        // they fail.
        File shot = AppStart.screenshot(main, "main.png");
        System.out.println("Screenshot: " + shot);

        // The title must show the device's name, StandIn.
        assertEquals("StandIn", name);
        // Only a part is checked: the disk text must contain the app's own "total" string.
        assertTrue("disk shown: '" + capacity + "'", capacity.contains(main.getString(R.string.total)));

        // the title bar's side-menu, search and "+" buttons show their art and open what they offer
        for (int id : new int[]{R.id.menu, R.id.search, R.id.scan}) {
            ImageView button = main.findViewById(id);
            assertTrue("title bar button shown with its art", button.isShown() && button.getDrawable() != null);
        }
        main.findViewById(R.id.menu).performClick();
        // Idling lets the click's posted work run before the menu's root view is checked.
        AppStart.idle(0);
        assertTrue("the side menu opens", main.findViewById(R.id.rl_root).isShown());
        main.findViewById(R.id.search).performClick();
        // The search button must start HSNewSearchActivity within WAIT_MS, or open fails the test.
        AppStart.open(main, HSNewSearchActivity.class);
        main.findViewById(R.id.scan).performClick();
        end = System.currentTimeMillis() + AppStart.WAIT_MS;
        // The upload menu is a dialog rather than an activity, so the latest shown dialog is
        // polled until it is a PopMenu.
        while (!(ShadowDialog.getLatestDialog() instanceof PopMenu) && System.currentTimeMillis() < end) {
            AppStart.idle(50);
        }
        assertTrue("the upload menu opens", ShadowDialog.getLatestDialog() instanceof PopMenu);
    }
}
