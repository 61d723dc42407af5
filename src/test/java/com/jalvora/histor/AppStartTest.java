package com.jalvora.histor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvora.histor.login.HSChooseDeviceV3Activity;
import com.jalvora.histor.login.HSLoginV3Activity;
import com.jalvora.histor.login.HSNetScanV3Activity;
import com.jalvora.histor.ui.activities.HSWelcomeActivity;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.fragments.HSH100NewFragment;
import com.jalvora.histor.ui.fragments.HSNoDeviceFragment;

import device.StandInDevice;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The start (README): a fresh install is launched as Android launches it, finds the stand-in
 * device (stubs/device) on the Wi-Fi by SADP, adds it, logs in with the device's user and password
 * and ends on MainActivity showing the device's home with its name and disk. Prints the screen it
 * reached and saves a screenshot of it to target/start/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStartTest {

    private static final String SERIAL = "SD0000001";
    private static final String USER = "admin";
    private static final String PASSWORD = "secret1";
    private static final long WAIT_MS = 20000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInDevice device;

    @Before
    public void setUp() throws Exception {
        // The device answers SADP on the LAN and serves its API on its own ports (80, HTTPS 20443).
        System.setProperty("histor.sadp.devices", SERIAL + ",127.0.0.1,H100,V1.26.5_Build_190901");
        device = StandInDevice.start(80, 20443, folder.newFolder("disk"), USER, PASSWORD);
    }

    @After
    public void tearDown() {
        System.clearProperty("histor.sadp.devices");
        if (device != null) {
            device.stop();
        }
    }

    @Test
    public void freshInstallFindsTheDeviceLogsInAndShowsItsHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the user allows what the welcome screen asks for
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the phone is on the device's Wi-Fi; its DHCP gateway is 127.0.0.1
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, HSWelcomeActivity.class.getName());
        Activity welcome = Robolectric.buildActivity(HSWelcomeActivity.class, launch).setup().get();
        MainActivity main = (MainActivity) open(welcome, MainActivity.class);
        assertTrue("a fresh install starts without a device",
                main.getSupportFragmentManager().findFragmentByTag(HSNoDeviceFragment.class.getName()) != null);

        // search the LAN
        main.findViewById(R.id.btn_net_scan).performClick();
        Activity scan = open(main, HSNetScanV3Activity.class);
        Activity choose = open(scan, HSChooseDeviceV3Activity.class);
        assertEquals(SERIAL, ((TextView) choose.findViewById(R.id.tv_serial)).getText().toString());
        choose.findViewById(R.id.btn_next).performClick();
        Activity login = open(choose, HSLoginV3Activity.class);

        ((EditText) login.findViewById(R.id.input_user_name)).setText(USER);
        ((EditText) login.findViewById(R.id.input_pwd)).setText(PASSWORD);
        login.findViewById(R.id.btn_log_in).performClick();
        main = (MainActivity) open(login, MainActivity.class);

        HSH100NewFragment home = (HSH100NewFragment) main.getSupportFragmentManager()
                .findFragmentByTag(HSH100NewFragment.class.getName());
        assertNotNull("MainActivity shows no H-device home", home);
        TextView title = main.findViewById(R.id.title);
        TextView disk = home.getView().findViewById(R.id.tvCapacityInfor);
        long end = System.currentTimeMillis() + WAIT_MS;
        while (disk.getText().length() == 0 && System.currentTimeMillis() < end) {
            idle(50);
        }
        String name = title.getText().toString();
        String capacity = disk.getText().toString();
        System.out.println("Reached: " + main.getClass().getSimpleName() + " / " + home.getClass().getSimpleName()
                + ", device " + name + ", disk " + capacity);
        File shot = screenshot(main, "main.png");
        System.out.println("Screenshot: " + shot);

        assertEquals("StandIn", name);
        assertTrue("disk shown: '" + capacity + "'", capacity.contains(main.getString(R.string.total)));
    }

    /** Waits for the screen to start the given activity (as the user sees it open) and creates it. */
    private static Activity open(Activity from, Class<? extends Activity> next) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        StringBuilder seen = new StringBuilder();
        while (System.currentTimeMillis() < end) {
            idle(20);
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent == null) {
                continue;
            }
            if (intent.getComponent() != null && next.getName().equals(intent.getComponent().getClassName())) {
                Activity opened = Robolectric.buildActivity(next, intent).setup().get();
                idle(0);
                return opened;
            }
            seen.append(' ').append(intent);
        }
        fail(from.getClass().getSimpleName() + " did not open " + next.getSimpleName() + "; started:" + seen);
        return null;
    }

    private static void idle(long sleepMs) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        if (sleepMs > 0) {
            Thread.sleep(sleepMs);
        }
    }

    private static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("user.dir") + "/target/start/");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
