/*
 * A test helper that drives the app under Robolectric the way a user would. launch() grants
 * permissions, fakes a connected Wi-Fi network with a DHCP gateway, then starts the welcome screen
 * from a launcher intent. open() polls the previous activity's started intents until the wanted
 * activity appears and builds it, and logIn and scanAndLogIn chain these steps across the scan,
 * choose and login screens. The app's device stores are static, so forgetDevices must run before
 * each fresh start in the same JVM. The main looper is idled by hand because the device answers on
 * other threads.
 */
package com.jalvora.histor;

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

import com.jalvora.histor.login.HSChooseDeviceV3Activity;
import com.jalvora.histor.login.HSLoginV3Activity;
import com.jalvora.histor.login.HSNetScanV3Activity;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.ui.activities.HSWelcomeActivity;
import com.jalvora.histor.ui.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app's start as a user goes through it (README): a fresh install on the device's Wi-Fi (DHCP gateway
 * 127.0.0.1) is launched from the launcher, and the screens it starts are followed as Android opens them.
 * The stand-in device must run on ports 80/20443 and be named in the SADP setting histor.sadp.devices.
 */
public final class AppStart {

    /**
     * This limit bounds every wait in open and in the tests that use this class.
     */
    public static final long WAIT_MS = 20000;

    private AppStart() {
    }

    /** Launches a fresh install from the launcher with the phone on the device's Wi-Fi; returns MainActivity. */
    public static MainActivity launch() throws Exception {
        // Stored devices are forgotten first so MainActivity starts with no device at all.
        forgetDevices();
        Application app = RuntimeEnvironment.getApplication();
        // the user allows what the welcome screen asks for
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the phone is on the device's Wi-Fi; its DHCP gateway is 127.0.0.1
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as a connected Wi-Fi network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);

        // The launcher action and category make this the same kind of intent the home screen
        // sends. setup() then takes the activity through create, start and resume.
        Intent start = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, HSWelcomeActivity.class.getName());
        Activity welcome = Robolectric.buildActivity(HSWelcomeActivity.class, start).setup().get();
        // The cast relies on open, which fails the test before returning if MainActivity never
        // starts.
        return (MainActivity) open(welcome, MainActivity.class);
    }

    /** A fresh install: no device left by an earlier test in this JVM (the app's device stores are singletons). */
    public static void forgetDevices() {
        // Each stored device is deleted by its serial, then the manager and the current serial are
        // emptied too.
        for (HSDeviceBean stored : HSDeviceInfo.getDevicesList()) {
            HSDeviceInfo.deleteDevice(stored.getSn());
        }
        HSDeviceManager.getInstance().clear();
        HSDeviceInfo.CURRENT_SN = "";
    }

    /** From a MainActivity without a device: net scan, choose the device found, log in; returns the new MainActivity. */
    public static MainActivity scanAndLogIn(MainActivity main, String user, String password) throws Exception {
        // Repeats the test's scan, choose and login steps so other tests can reach a logged-in
        // MainActivity.
        main.findViewById(R.id.btn_net_scan).performClick();
        Activity scan = open(main, HSNetScanV3Activity.class);
        Activity choose = open(scan, HSChooseDeviceV3Activity.class);
        choose.findViewById(R.id.btn_next).performClick();
        return logIn(open(choose, HSLoginV3Activity.class), user, password);
    }

    /** Types the user and password on the login screen and logs in; returns the MainActivity it opens. */
    public static MainActivity logIn(Activity login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.input_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.input_pwd)).setText(password);
        // The click starts the login, and open waits for the MainActivity it leads to.
        login.findViewById(R.id.btn_log_in).performClick();
        return (MainActivity) open(login, MainActivity.class);
    }

    /** Waits for the screen to start the given activity (as the user sees it open) and creates it. */
    public static Activity open(Activity from, Class<? extends Activity> next) throws Exception {
        // Each pass idles the main looper, sleeps 20 ms and takes the next started intent.
        // getNextStartedActivity consumes intents, so each one is checked only once. Intents for
        // other screens are recorded in seen for the failure message.
        long end = System.currentTimeMillis() + WAIT_MS;
        StringBuilder seen = new StringBuilder();
        while (System.currentTimeMillis() < end) {
            idle(20);
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent == null) {
                continue;
            }
            // Intents without a component are never matched. The activity is built with the
            // started intent itself, so its extras reach it.
            if (intent.getComponent() != null && next.getName().equals(intent.getComponent().getClassName())) {
                Activity opened = Robolectric.buildActivity(next, intent).setup().get();
                // Work posted during the new activity's setup runs before it is returned, without
                // sleeping.
                idle(0);
                return opened;
            }
            seen.append(' ').append(intent);
        }
        // fail throws an AssertionError, so the return below is never reached.
        fail(from.getClass().getSimpleName() + " did not open " + next.getSimpleName() + "; started:" + seen);
        return null;
    }

    /** Runs what the main looper has due, then sleeps (the device answers on other threads). */
    public static void idle(long sleepMs) throws InterruptedException {
        // Runs the tasks that are due now on the main looper. A sleep of 0 skips sleeping.
        shadowOf(Looper.getMainLooper()).idle();
        if (sleepMs > 0) {
            Thread.sleep(sleepMs);
        }
    }

    /** Draws the activity's window into target/start/<name> (needs @GraphicsMode(NATIVE)). */
    public static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The size comes from the decor view's laid-out width and height. A window that was never
        // laid out has zero size, which createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Screenshots go under the working directory's target/start, and a file of the same name
        // is overwritten.
        File dir = new File(System.getProperty("user.dir") + "/target/start/");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
