package com.jalvora.histor.ui.activities.w100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

/**
 * The W100's work mode from the launcher (firmware before V1.0.5): the W100 in router mode shows it
 * checked; the administrator picks point to point (no network failure is told), confirms the reconnect
 * and the W100 connect screen is opened (it keeps the phone's saved W100 network); the work mode
 * screen opened again reads point to point back from the W100.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class W100WorkModeTest {

    private static final String PASSWORD = "w100secret";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInDevice device;

    @After
    public void tearDown() {
        System.clearProperty("histor.device.wifi_mode");
        StandInRun.stop(device);
    }

    /** From the W100 home: its settings (the side menu's W100 row), then the work mode screen. */
    private static ListView modes(MainActivity home) throws Exception {
        home.findViewById(R.id.W100_device).performClick();
        Activity settings = AppStart.open(home, HSWDeviceSettingActivity.class);
        settings.findViewById(R.id.tv_work_pattern).performClick();
        ListView modes = AppStart.open(settings, HSModeSettingActivity.class).findViewById(R.id.mode_list);
        AppStart.idle(0);
        assertEquals(Arrays.asList(home.getString(R.string.point_to_point_mode), home.getString(R.string.w100_router_mode_tip),
                home.getString(R.string.router_mode), home.getString(R.string.w100_direct_mode_tip)),
                StandInRun.texts(modes));
        return modes;
    }

    private static void assertChecked(ListView modes, int checked) {
        for (int row = 0; row < modes.getChildCount(); row++) {
            assertEquals(row == checked ? View.VISIBLE : View.GONE,
                    modes.getChildAt(row).findViewById(R.id.choice_box).getVisibility());
        }
    }

    @Test
    public void pickedModeIsSetAndReadBack() throws Exception {
        System.setProperty("histor.device.wifi_mode", "router");
        device = StandInRun.start(folder.newFolder("disk"), "W100", "V1.0.4_Build_170901", true, "admin", PASSWORD);
        MainActivity home = W100LoginAndSettingsTest.adminHome(PASSWORD);

        ListView modes = modes(home);
        assertChecked(modes, 1);
        modes.performItemClick(modes.getChildAt(0), 0, 0);
        StandInRun.waitFor("the mode switched", new StandInRun.Condition() {
            public boolean met() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertChecked(modes, 0);
        // the W100's code 0 is its success, no network failure
        assertNotEquals(home.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Intent connect = shadowOf((Activity) modes.getContext()).getNextStartedActivity();
        assertEquals(HSW100ConnectActivity.class.getName(), connect.getComponent().getClassName());
        // the connect screen joins the W100's router Wi-Fi, saved on the phone before; the phone rejects the
        // new configuration (no password is stored), and the saved one stays
        final WifiManager wifi = (WifiManager) home.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"ROUTER-" + StandInRun.SERIAL + "\"";
        wifi.addNetwork(saved);
        shadowOf(wifi).setScanResults(
                Arrays.asList(ShadowScanResult.newInstance("ROUTER-" + StandInRun.SERIAL, "", "", -50, 2412)));
        shadowOf(wifi).setAddNetworkFailure();
        ActivityController<HSW100ConnectActivity> screen =
                Robolectric.buildActivity(HSW100ConnectActivity.class, connect).setup();
        StandInRun.waitFor("the connect screen's join", new StandInRun.Condition() {
            public boolean met() {
                return shadowOf(wifi).getLastEnabledNetwork() != null;
            }
        });
        assertEquals(1, wifi.getConfiguredNetworks().size());
        screen.pause().stop().destroy();

        ListView again = modes(home);
        assertChecked(again, 0);
        AppStart.screenshot((Activity) again.getContext(), "w100-work-mode.png");
    }

    @Test
    public void routerWifiListEmptiesWhenNoNetworkIsLeftAround() throws Exception {
        System.setProperty("histor.device.wifi_around", "Home");
        device = StandInRun.start(folder.newFolder("disk"), "W100", "V1.0.4_Build_170901", true, "admin", PASSWORD);
        ListView modes = modes(W100LoginAndSettingsTest.adminHome(PASSWORD));
        modes.performItemClick(modes.getChildAt(1), 1, 1);
        Activity router = AppStart.open((Activity) modes.getContext(), HSRouterWifiActivity.class);
        final ListView networks = router.findViewById(R.id.lv_wifi_list);
        StandInRun.waitFor("the network around", new StandInRun.Condition() {
            public boolean met() {
                return StandInRun.texts(networks).equals(Arrays.asList("Home"));
            }
        });
        // the password screen reports its join; by the reload the W100 sees no network around any more
        networks.performItemClick(networks.getChildAt(0), 0, 0);
        Intent join = shadowOf(router).getNextStartedActivity();
        assertEquals(HSConnectWifiActivity.class.getName(), join.getComponent().getClassName());
        System.clearProperty("histor.device.wifi_around");
        shadowOf(router).receiveResult(join, Activity.RESULT_OK, new Intent().putExtra("connected", true));
        StandInRun.waitFor("the empty list", new StandInRun.Condition() {
            public boolean met() {
                return networks.isShown() && networks.getChildCount() == 0;
            }
        });
    }
}
