package com.jalvora.histor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.fragments.HSH100NewFragment;

import device.StandInDevice;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Adding a device by its address: the LAN search finds nothing, the user types the address; a
 * wrong one is refused, the device's own is identified by the search, logged in to and stored.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AddDeviceByAddressTest {

    private static final String SERIAL = "SD0000001";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInDevice device;

    @Before
    public void setUp() throws Exception {
        device = StandInDevice.start(80, 20443, folder.newFolder("disk"), "admin", "secret1");
        // a fresh install: no device stored by an earlier test of this process (the app's database stays open)
        for (HSDeviceBean stored : HSDeviceInfo.getDevicesList()) {
            HSDeviceInfo.deleteDevice(stored.getSn());
        }
    }

    @After
    public void tearDown() {
        System.clearProperty("histor.sadp.devices");
        device.stop();
    }

    @Test
    public void deviceTypedByItsAddressIsStoredAndLoggedIn() throws Exception {
        // the device does not answer the search yet: the scan fails and offers the address
        MainActivity main = AppStart.launch();
        main.findViewById(R.id.btn_net_scan).performClick();
        Activity fail = AppStart.open(AppStart.open(main, HSNetScanV3Activity.class), HSNetScanFailV3Activity.class);
        fail.findViewById(R.id.tv_enter_ip).performClick();
        Activity address = AppStart.open(fail, HSConfigureIPV3Activity.class);

        confirm(address, "10.255.255.1");
        while (ShadowToast.getTextOfLatestToast() == null) {
            AppStart.idle(50);
        }
        assertEquals(address.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(address).getNextStartedActivity());

        // the device is on the LAN now
        System.setProperty("histor.sadp.devices", SERIAL + ",127.0.0.1,H100,V1.26.5_Build_190901");
        confirm(address, "127.0.0.1");
        AppStart.screenshot(address, "enter_ip.png");
        // the screen reads the search's answers after the search's time
        long end = System.currentTimeMillis() + AppStart.WAIT_MS;
        while (shadowOf(address).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            AppStart.idle(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        main = AppStart.logIn(AppStart.open(address, HSLoginV3Activity.class), "admin", "secret1");

        HSDeviceBean stored = HSDeviceInfo.getDevice(SERIAL);
        assertNotNull("the device is not stored", stored);
        assertEquals("H100", stored.getModel());
        assertEquals(SERIAL, HSDeviceInfo.CURRENT_SN);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(HSH100NewFragment.class.getName()));
    }

    private static void confirm(Activity address, String ip) {
        ((EditText) address.findViewById(R.id.et_input_ip)).setText(ip);
        address.findViewById(R.id.btn_confirm).performClick();
    }
}
