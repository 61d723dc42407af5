/*
 * Static helpers shared by the tests that start from the app. start() and stop() bracket a
 * StandInDevice run: they set and then clear the histor system properties, and call
 * AppStart.forgetDevices on both sides. waitFor() advances the Robolectric main looper and
 * AppStart.idle until a Condition holds or AppStart.WAIT_MS passes. texts() flattens a view tree
 * into the strings it shows.
 */
package com.jalvora.histor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import device.StandInDevice;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in device as the tests run it from the app's start (README): on its own ports 80/20443,
 * described by its SADP entry (serial,ip,model,version,activated) and the device settings the test sets
 * (histor.device.system_status, histor.device.disk_b); waits on the screen while the device answers.
 */
public final class StandInRun {

    public static final String SERIAL = "SD0000001";

    /**
     * Checked by waitFor on every round; an exception it throws ends the wait with that exception.
     */
    public interface Condition {
        boolean met() throws Exception;
    }

    private StandInRun() {
    }

    /**
     * Names the device in the SADP setting (model, firmware, activated) and starts it over the folder, on
     * a fresh install (the app keeps its devices in statics, which an earlier test in this JVM may fill).
     */
    public static StandInDevice start(File folder, String model, String firmware, boolean activated, String user,
            String password) throws Exception {
        AppStart.forgetDevices();
        System.setProperty("histor.sadp.devices", SERIAL + ",127.0.0.1," + model + "," + firmware + ","
                + (activated ? 1 : 0));
        return StandInDevice.start(80, 20443, folder, user, password);
    }

    public static void stop(StandInDevice device) {
        AppStart.forgetDevices();
        // Also clears the two device settings, which start() never sets but tests may, so the next
        // run starts with neither.
        System.clearProperty("histor.sadp.devices");
        System.clearProperty("histor.device.system_status");
        System.clearProperty("histor.device.disk_b");
        if (device != null) {
            device.stop();
        }
    }

    /**
     * Lets the main looper run, its clock going with the time waited (the screens post delayed steps,
     * the device answers on other threads), until the condition holds.
     */
    public static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + AppStart.WAIT_MS;
        while (!condition.met()) {
            // The deadline is checked only after a failed check, so a condition already true
            // returns at once; fail throws, which ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
            // Each round moves the shadow main looper's clock by 50 ms, running the delayed posts
            // that fall due, then calls AppStart.idle(50).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            AppStart.idle(50);
        }
    }

    /** The texts a view shows, its children's included, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A TextView counts only when isShown, which also needs every ancestor to be visible;
        // other leaf views add nothing.
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
