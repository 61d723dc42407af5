/*
 * Tests the fingerprint app lock across two simulated starts of the app. Setup gives the
 * Robolectric package manager the fingerprint feature and the fingerprint manager shadow detected
 * hardware and one enrolled finger. It then resets the lifecycle tracker as a fresh process would
 * have it. The test launches with the lock off and expects no lock dialog, turns the lock on from
 * its settings screen and checks the persisted flag. It then resets the tracker again, relaunches,
 * and drives the shadow to fail and then succeed: a failure must toast and keep the dialog, and a
 * success must dismiss it.
 */
package com.jalvora.histor.ui.finger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.TextView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.BaseActivityLifeCycle;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app lock: turned on in its settings (side menu), it makes the app ask for the fingerprint
 * when it starts, before its screens are used; a finger that is not recognised leaves it locked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppLockTest {

    private ShadowFingerprintManager finger;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // a phone with a fingerprint enrolled
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        // The shadow controls what the app's FingerprintManager reports, and the same instance
        // later fires the authentication results.
        finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        // Needed before the first launch as well, so that screens counted by an earlier lifecycle
        // tracker do not count as already started.
        newProcess();
    }

    @Test
    public void lockedAppAsksForTheFingerprintAtStart() throws Exception {
        MainActivity main = AppStart.launch();
        // With the lock off the launch must show no lock dialog, so a dialog found later comes
        // from the lock being on.
        assertNull("asked with the lock off", lock());

        main.findViewById(R.id.app_lock).performClick();
        Activity settings = AppStart.open(main, HSAppLockActivity.class);
        settings.findViewById(R.id.switch_lock).performClick();
        // The switch writes the flag to persistent preferences, which outlive the simulated
        // restart below.
        assertTrue((boolean) SharedPreferencesUtil.getPersistentData(settings, HSAppLockActivity.KEY_APP_LOCK, false));

        // the app starts again
        newProcess();
        // Relaunches after the counter was reset, so the app treats this launch as a start from no
        // screens and asks for the fingerprint.
        main = AppStart.launch();
        Dialog lock = lock();
        assertNotNull("the locked app does not ask", lock);

        // A failed finger keeps the app locked: the dialog stays showing and the toast names the
        // unrecognised finger.
        finger.authenticationFails();
        AppStart.idle(0);
        assertEquals(main.getString(R.string.finger_not_recognised), ShadowToast.getTextOfLatestToast());
        assertTrue(lock.isShowing());

        finger.authenticationSucceeds();
        // Idling runs the posted authentication callback, so the dialog has reacted before the
        // assertion reads it.
        AppStart.idle(0);
        assertFalse(lock.isShowing());
    }

    /** The lock dialog on the screen, if any. */
    private static Dialog lock() {
        // Matches a dialog by its message text rather than by its class, and only while it is
        // showing; returns null when no dialog matches.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.message);
            if (dialog.isShowing() && message != null
                    && message.getText().toString().equals(dialog.getContext().getString(R.string.finger_ask))) {
                return dialog;
            }
        }
        return null;
    }

    /** A new process of the app: its counter of started screens begins at none. */
    private static void newProcess() {
        Application app = RuntimeEnvironment.getApplication();
        // The order matters: the old callbacks are unregistered first, and mBaseLifecycle is
        // cleared so that init starts an empty tracker whose counter of started screens begins at
        // none.
        app.unregisterActivityLifecycleCallbacks(HSApplication.getInstance().lifeCycle);
        ReflectionHelpers.setStaticField(BaseActivityLifeCycle.class, "mBaseLifecycle", null);
        HSApplication.getInstance().lifeCycle = BaseActivityLifeCycle.init(app);
    }
}
