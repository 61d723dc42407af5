/*
 * Runs the add-device flow from MainActivity through the real screens, using AppStart to launch,
 * open each started screen, idle and log in. The system property histor.sadp.devices sets what the
 * LAN search answers, so each test decides whether a device can be found. capture starts the scan
 * screen's camera preview, scan paints a QR code into one preview frame, and logInAndCheckStored
 * follows the connect and login screens to checkStored, which reads HSDeviceInfo and the home
 * fragment. The device-switch listeners are held statically across tests in this JVM, so setUp
 * empties them before each test.
 */
package com.jalvora.histor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.StandInRun;
import com.jalvora.histor.bean.h100.HSHDeviceQrCodeBean;
import com.jalvora.histor.interfaces.HSToggleDeviceListenerManager;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.ui.activities.HSH100ShareConnectActivity;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.fragments.HSH100NewFragment;
import com.jalvora.histor.utils.SharedPreferencesUtil;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import device.StandInDevice;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Adding a device that the LAN search did not find. By its address: a wrong one is refused, the
 * device's own is identified by the search. By QR code, through the camera's preview: the label's
 * key:value code and the share code (JSON) of another phone's QR code screen; a code of no device
 * leaves the scan running. Each leads to the device's login, and the device is stored. A second device
 * is added from the device list; choosing the first again shows its disk.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AddDeviceTest {

    /**
     * The serial the search reports; its last two characters, 01, are placed before the stored vn.
     */
    private static final String SERIAL = "SD0000001";
    /**
     * The info field of every scanned code here, shared by both devices.
     */
    private static final String INFO = "A0123456789ABCDEFGHIJ";
    /**
     * One search answer: serial, address, model and firmware separated by commas. Several answers
     * are joined with semicolons, as the second device shows.
     */
    private static final String FOUND = SERIAL + ",127.0.0.1,H100,V1.26.5_Build_190901";

    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();
    /**
     * Holds the second StandInDevice's disk; a new folder is made for each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // the device does not answer the LAN search until a test puts it there (FOUND)
        System.clearProperty("histor.sadp.devices");
        // The camera permission is granted up front, so the capture screen can open its camera
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the main screens of an earlier test in this JVM are gone (the device-switch listeners are kept in a static)
        ReflectionHelpers.<List<?>>getField(HSToggleDeviceListenerManager.getInstance(), "toggleDeviceListeners")
                .clear();
    }

    @Test
    public void deviceTypedByItsAddressIsStoredAndLoggedIn() throws Exception {
        // the device does not answer the search yet: the scan fails and offers the address
        MainActivity main = AppStart.launch();
        // btn_net_scan starts the LAN search; because no answer is configured, it ends on the
        // failure screen.
        main.findViewById(R.id.btn_net_scan).performClick();
        // The search screen is opened first, and the failure screen is opened from it.
        Activity fail = AppStart.open(AppStart.open(main, HSNetScanV3Activity.class), HSNetScanFailV3Activity.class);
        fail.findViewById(R.id.tv_enter_ip).performClick();
        Activity address = AppStart.open(fail, HSConfigureIPV3Activity.class);

        // No device answers at this address, so confirming must end in a toast and start no
        // screen.
        confirm(address, "10.255.255.1");
        // Polls for up to AppStart.WAIT_MS of real time, idling 50 ms at a time, until a toast
        // appears.
        long end = System.currentTimeMillis() + AppStart.WAIT_MS;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            AppStart.idle(50);
        }
        assertEquals(address.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(address).getNextStartedActivity());

        // the device is on the LAN now
        System.setProperty("histor.sadp.devices", FOUND);
        // The same screen is used again: its field now takes the device's own address, which the
        // search answers with FOUND.
        confirm(address, "127.0.0.1");
        AppStart.screenshot(address, "enter_ip.png");
        // the screen reads the search's answers after the search's time
        end = System.currentTimeMillis() + AppStart.WAIT_MS;
        // As well as waiting in real time, each round moves the main looper's clock 500 ms, so the
        // delayed read of the search's answers becomes due.
        while (shadowOf(address).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            AppStart.idle(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // Back from the login finds the address ready to be typed and confirmed again
        assertTrue(address.findViewById(R.id.et_input_ip).isEnabled());
        // Logs in as admin with secret1; the device stored under SERIAL must then be current, with
        // the H100 home shown.
        checkStored(AppStart.logIn(AppStart.open(address, HSLoginV3Activity.class), "admin", "secret1"), SERIAL);
    }

    @Test
    public void deviceLabelCodeAddsTheDevice() throws Exception {
        System.setProperty("histor.sadp.devices", FOUND);
        MainActivity launched = AppStart.launch();
        // btn_qr_code opens the QR scan, and capture starts its preview.
        launched.findViewById(R.id.btn_qr_code).performClick();
        Activity capture = capture(launched);

        // This code belongs to no device: it shows a toast, starts no next screen and leaves the
        // scan running for the next frame.
        scan(capture, "http://shop.example/item/12345");
        assertEquals("This is not a device's QR code.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(capture).getNextStartedActivity());

        // A label code with vn STANDI; the stored vn becomes 01STANDI, with the serial's last two
        // characters in front.
        scan(capture, "v:1,sn:" + SERIAL + ",vn:STANDI,mac:00:11:22:33:44:55,model:H100,info:" + INFO);
        assertEquals("01STANDI", SharedPreferencesUtil.getH100Param(capture, "h100vn", ""));
        MainActivity first = logInAndCheckStored(capture, SERIAL);
        // The login cleared the task, so the earlier main screen is ended here to drop its views
        // and its device-switch listener.
        end(launched);

        // a second device (127.0.0.2) is added from the device list, then the first is chosen again:
        // the app logs in to it again (its token is the second's now) and its home shows its disk
        System.setProperty("histor.sadp.devices", FOUND + ";SD0000002,127.0.0.2,H100,V1.26.5_Build_190901");
        // The second device has the same admin password, with its disk in a new temporary folder.
        // It is stopped in finally, so a failed assert does not leave it running.
        StandInDevice second = StandInDevice.start("127.0.0.2", 80, 20443, folder.newFolder(), "admin", "secret1");
        try {
            // null picks the last entry of the list, which adds a device.
            pick(first, null);
            capture = capture(first);
            scan(capture, "v:1,sn:SD0000002,vn:STANDI,mac:00:11:22:33:44:56,model:H100,info:" + INFO);
            // The second device's login makes it the current device.
            MainActivity main = logInAndCheckStored(capture, "SD0000002");
            end(first);
            // the home shows a disk again only when the device answers with its disks
            final TextView disk = main.findViewById(R.id.tvCapacityInfor);
            // The disk view is hidden first, so isShown becomes true only once the switch back
            // shows the disk again.
            disk.setVisibility(View.GONE);
            pick(main, SERIAL);
            StandInRun.waitFor("the first device's disk", new StandInRun.Condition() {
                public boolean met() {
                    return disk.isShown();
                }
            });
            AppStart.screenshot(main, "switched_back.png");
            // The switch made the first device current again.
            assertEquals(SERIAL, HSDeviceInfo.CURRENT_SN);
        } finally {
            second.stop();
        }
    }

    @Test
    public void shareCodeOfAnotherPhoneAddsTheDevice() throws Exception {
        // as HSH100QrCodeFragment shows the current device (its vn already begins with the serial's end)
        HSHDeviceQrCodeBean share = new HSHDeviceQrCodeBean();
        share.setMac("00:11:22:33:44:55");
        share.setModel("H100");
        share.setSn(SERIAL);
        share.setV("1");
        // The share code's vn already has the serial's end in front, so the stored vn must stay
        // 01STANDI and not gain a second prefix.
        share.setVn("01STANDI");
        share.setRole("1");
        share.setInfo(INFO);
        share.setW("n");
        share.setRct("t");
        Activity capture = openScan();

        // The bean's JSON is the code's whole text, unlike the label's key:value form.
        scan(capture, new Gson().toJson(share));
        assertEquals("01STANDI", SharedPreferencesUtil.getH100Param(capture, "h100vn", ""));
        logInAndCheckStored(capture, SERIAL);
    }

    /**
     * Makes the search find the device, launches the app and opens the scan with its preview
     * running.
     */
    private static Activity openScan() throws Exception {
        System.setProperty("histor.sadp.devices", FOUND);
        MainActivity main = AppStart.launch();
        main.findViewById(R.id.btn_qr_code).performClick();
        return capture(main);
    }

    /** The QR code screen the main screen opened, its camera preview running. */
    private static Activity capture(MainActivity main) throws Exception {
        Activity capture = AppStart.open(main, HSCaptureV3Activity.class);
        SurfaceHolder holder = ((SurfaceView) capture.findViewById(R.id.sv_preview)).getHolder();
        // The fake holder never creates a surface by itself, so every callback the screen
        // registered is told surfaceCreated here, as Android would do when the surface appears.
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) capture.findViewById(R.id.sv_preview))
                .getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return capture;
    }

    /** Picks the device of this serial (null: "add a device") in the device list under the main screen's title. */
    private static void pick(MainActivity main, String serial) throws Exception {
        main.findViewById(R.id.center_title).performClick();
        // The popup and its page views are private fields, reached by reflection; the first page
        // holds the device grid.
        List<View> pages = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "chooseDevicePopup"),
                "mViewPageList");
        GridView grid = pages.get(0).findViewById(R.id.gv_device);
        // row starts at the last entry, the add-device one, and the loop moves it to the entry
        // with that serial. With null no serial matches, because equals(null) is false, so row
        // stays on the last entry. Each earlier item must be an HSDeviceBean with a non-null
        // serial.
        int row = grid.getAdapter().getCount() - 1;
        for (int i = 0; i < row; i++) {
            if (((HSDeviceBean) grid.getAdapter().getItem(i)).getSn().equals(serial)) {
                row = i;
            }
        }
        // Clicks with the position and the id both set to row, and no view.
        grid.performItemClick(null, row, row);
        AppStart.idle(0);
    }

    /** Ends the main screen a login replaced (the login clears the task, as Android ends it). */
    private static void end(Activity replaced) {
        // Robolectric's shadow keeps the activity's controller in a private field; taking it
        // through pause, stop and destroy runs the ending that the cleared task would.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(replaced), "controller");
        controller.pause().stop().destroy();
    }

    /** The camera shows the QR code of the text in the middle of its preview (grey levels of NV21). */
    private static void scan(Activity capture, String text) throws Exception {
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        // The frame must match the preview size the screen's camera reports.
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        // NV21 is a full-size luma plane followed by a chroma plane of half that size, so a
        // 640x480 preview gives 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Every byte starts at 255, so the whole frame is white.
        Arrays.fill(frame, (byte) 255);
        // The code is centred, so the preview must be at least 400 pixels each way; otherwise left
        // or top goes negative and the writes land outside the code's place.
        int left = (size.width - 400) / 2;
        int top = (size.height - 400) / 2;
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                if (code.get(x, y)) {
                    // Dark modules become 0 in the luma plane, at row top+y times the width plus
                    // column left+x.
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        // Hands the frame to the preview callback the screen registered; idling afterwards runs
        // whatever that callback posted.
        shadowOf(camera).invokePreviewCallback(frame);
        AppStart.idle(0);
    }

    private static void confirm(Activity address, String ip) {
        ((EditText) address.findViewById(R.id.et_input_ip)).setText(ip);
        address.findViewById(R.id.btn_confirm).performClick();
    }
    /**
     * Goes from the scan to the connect screen and then the login, and returns the main screen
     * after checkStored.
     */
    private static MainActivity logInAndCheckStored(Activity capture, String serial) throws Exception {
        AppStart.screenshot(capture, "capture.png");
        Activity connect = AppStart.open(capture, HSH100ShareConnectActivity.class);
        TextView state = connect.findViewById(R.id.tv_connect);
        AppStart.screenshot(connect, "connect_searching.png");
        // Next must be enabled exactly when the status already reads search_success, whatever
        // moment the screenshot caught.
        assertEquals("Next waits for the device: " + state.getText(),
                connect.getString(R.string.search_success).contentEquals(state.getText()),
                connect.findViewById(R.id.btn_next).isEnabled());
        long end = System.currentTimeMillis() + AppStart.WAIT_MS;
        // Waits until the search marks the device found, which enables Next.
        while (!connect.findViewById(R.id.btn_next).isEnabled() && System.currentTimeMillis() < end) {
            AppStart.idle(50);
        }
        AppStart.screenshot(connect, "connect_found.png");
        assertEquals(connect.getString(R.string.search_success), state.getText().toString());
        connect.findViewById(R.id.btn_next).performClick();
        return checkStored(AppStart.logIn(AppStart.open(connect, HSLoginV3Activity.class), "admin", "secret1"), serial);
    }

    private static MainActivity checkStored(MainActivity main, String serial) {
        // Looked up by serial in HSDeviceInfo's stored devices.
        HSDeviceBean stored = HSDeviceInfo.getDevice(serial);
        assertNotNull("the device is not stored", stored);
        assertEquals("H100", stored.getModel());
        assertEquals(serial, HSDeviceInfo.CURRENT_SN);
        // The H100 home fragment is registered under its class name as its tag.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(HSH100NewFragment.class.getName()));
        return main;
    }
}
