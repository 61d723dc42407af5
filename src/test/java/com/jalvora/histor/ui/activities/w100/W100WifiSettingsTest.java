/*
 * Drives the W100's Wi-Fi settings against a StandInDevice started for each test, reaching every
 * screen from the home's side menu and the settings rows as a user would. The networks the device
 * reports around it come from the histor.device.wifi_around system property, which must be set
 * before the device starts. The property is cleared and the device stopped in tearDown, so neither
 * leaks into other tests. Lists are polled with StandInRun.waitFor because they fill after their
 * screen opens, and each screen is opened a second time to prove its state was read back from the
 * device.
 */
package com.jalvora.histor.ui.activities.w100;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInRun;
import com.jalvora.histor.ui.activities.MainActivity;

import device.StandInDevice;

import java.util.Arrays;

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
 * The W100's Wi-Fi from the launcher: the administrator switches the band to 5G and joins a network
 * around the W100 with its Wi-Fi password; each screen opened again shows what was set, and forgetting
 * the joined network takes it off the saved list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class W100WifiSettingsTest {

    /**
     * The device is started with this administrator password and adminHome logs in with it, so the
     * two must stay the same.
     */
    private static final String PASSWORD = "w100secret";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInDevice device;

    @After
    public void tearDown() {
        // Runs even when the test fails, so a later test never sees this test's list of nearby
        // networks.
        System.clearProperty("histor.device.wifi_around");
        StandInRun.stop(device);
    }

    /** From the W100 home: its settings (the side menu's W100 row), then the given row's screen. */
    private static Activity open(MainActivity home, int row, Class<? extends Activity> screen) throws Exception {
        // Every call clicks the W100 row again on the same home, so a reopened screen is a new
        // activity instance rather than the one used before.
        home.findViewById(R.id.W100_device).performClick();
        Activity settings = AppStart.open(home, HSNewWDeviceSettingActivity.class);
        settings.findViewById(row).performClick();
        return AppStart.open(settings, screen);
    }

    /** The list's rows once it shows the given texts in that order. */
    private static ListView showing(Activity screen, int list, final String... texts) throws Exception {
        // Waits until the list's texts equal the given ones exactly and in order; with no texts
        // given, it waits for an empty list. The expected texts also serve as the wait's
        // description.
        final ListView view = screen.findViewById(list);
        StandInRun.waitFor(Arrays.toString(texts), new StandInRun.Condition() {
            public boolean met() {
                return StandInRun.texts(view).equals(Arrays.asList(texts));
            }
        });
        return view;
    }

    @Test
    public void bandAndJoinedNetworkReadBackAndForgetDropsIt() throws Exception {
        System.setProperty("histor.device.wifi_around", "Home,Office");
        device = StandInRun.start(folder.newFolder("disk"), "W100", "V1.0.6_Build_171106", true, "admin", PASSWORD);
        MainActivity home = W100LoginAndSettingsTest.adminHome(PASSWORD);

        Activity band = open(home, R.id.tv_wifi_frequency, HSWifiFrequencyModeActivity.class);
        ListView bands = band.findViewById(R.id.wifi_mode_list);
        // Runs pending main-looper work so the rows exist before getChildAt reads them.
        AppStart.idle(0);
        // Row 0 is checked before any change; clicking row 1 below picks the other band.
        assertEquals(View.VISIBLE, bands.getChildAt(0).findViewById(R.id.choice_box).getVisibility());
        bands.performItemClick(bands.getChildAt(1), 1, 1);
        // The band change ends in a dialog, and its positive button is clicked once the dialog is
        // showing.
        StandInRun.waitFor("the band switched", new StandInRun.Condition() {
            public boolean met() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Waits for the band screen to return to the home before the screen is opened again.
        AppStart.open(band, MainActivity.class);
        ListView again = open(home, R.id.tv_wifi_frequency, HSWifiFrequencyModeActivity.class)
                .findViewById(R.id.wifi_mode_list);
        AppStart.idle(0);
        // After reopening, only row 1 has a visible choice box, so the switch was read back rather
        // than kept in a view.
        assertEquals(View.GONE, again.getChildAt(0).findViewById(R.id.choice_box).getVisibility());
        assertEquals(View.VISIBLE, again.getChildAt(1).findViewById(R.id.choice_box).getVisibility());
        AppStart.screenshot((Activity) again.getContext(), "w100-band.png");

        Activity wifi = open(home, R.id.tv_wifi_setting, HSNewWifiSettingActivity.class);
        // Both names from the wifi_around property are listed in order before anything is joined.
        ListView around = showing(wifi, R.id.wifi_list, "Home", "Office");
        around.performItemClick(around.getChildAt(0), 0, 0);
        // Clicking the Home row opens the new-list password screen, which is shown the password
        // next.
        final Activity join = AppStart.open(wifi, HSW100NewConnectWifiActivity.class);
        ((EditText) join.findViewById(R.id.et_password)).setText("home-wifi-2024");
        join.findViewById(R.id.btn_connect).performClick();
        StandInRun.waitFor("the network joined", new StandInRun.Condition() {
            public boolean met() {
                return join.isFinishing();
            }
        });
        // Robolectric does not deliver a finished activity's result to its caller, so the join
        // screen's code and intent are handed to the Wi-Fi screen by hand; without this the saved
        // list would not update on this screen.
        shadowOf(wifi).receiveResult(new Intent(wifi, HSW100NewConnectWifiActivity.class),
                shadowOf(join).getResultCode(), shadowOf(join).getResultIntent());
        // Home now appears among the saved networks, its second text being the connected label.
        showing(wifi, R.id.saved_wifi_list, "Home", wifi.getString(R.string.connected));

        Activity reopened = open(home, R.id.tv_wifi_setting, HSNewWifiSettingActivity.class);
        ListView saved = showing(reopened, R.id.saved_wifi_list, "Home", wifi.getString(R.string.connected));
        // Once saved, Home leaves the nearby list, leaving only Office.
        showing(reopened, R.id.wifi_list, "Office");
        AppStart.screenshot(reopened, "w100-wifi.png");
        // Calls the saved list's long-click listener directly on row 0, which brings up that row's
        // forget button.
        saved.getOnItemLongClickListener().onItemLongClick(saved, saved.getChildAt(0), 0, 0);
        saved.getChildAt(0).findViewById(R.id.tv_forget_wifi).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Forgetting empties the saved list and puts Home back into the nearby list, in its
        // original order.
        showing(reopened, R.id.saved_wifi_list);
        showing(reopened, R.id.wifi_list, "Home", "Office");
    }
}
