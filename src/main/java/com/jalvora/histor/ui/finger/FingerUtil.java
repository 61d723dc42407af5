/*
 * APP_LOCK ties the lock to the front and back callbacks: coming to the front opens a prompt when
 * the lock setting is on and a finger is enrolled, and going to the back closes it. askFinger
 * shows a dialog and starts a fingerprint request, and unlock cancels the request and dismisses
 * the dialog, serving success, cancel and background alike. The two static fields hold the single
 * open prompt.
 */
package com.jalvora.histor.ui.finger;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.BaseActivityLifeCycle;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;

/**
 * Fingerprint support of the phone, for the app lock: while the lock is on (HSAppLockActivity),
 * APP_LOCK asks for a fingerprint each time the app comes to the front, before its screens can be
 * used.
 */
public class FingerUtil {

    /**
     * The open prompt's dialog and the signal of its fingerprint request; both are null when no
     * prompt is open.
     */
    private static Dialog lockDialog;
    private static CancellationSignal cancel;

    public static final BaseActivityLifeCycle.FrontBackListener APP_LOCK = new BaseActivityLifeCycle.FrontBackListener() {
        @Override
        public void onBackToFront(Activity activity, long delta) {
            // Without the setting, the hardware or an enrolled finger, the app comes to the front
            // with no prompt.
            if ((boolean) SharedPreferencesUtil.getPersistentData(activity, HSAppLockActivity.KEY_APP_LOCK, false)
                    && isEnrolled()) {
                askFinger(activity);
            }
        }

        @Override
        public void onFrontToBack() {
            // Going to the back drops any open prompt, so the next return to the front asks again.
            unlock();
        }
    };

    public static boolean isSupportByHard() {
        return FingerprintManagerCompat.from(HSApplication.getContext()).isHardwareDetected();
    }

    public static boolean isEnrolled() {
        // Hardware is checked first, so a phone without a sensor reports not enrolled.
        return isSupportByHard() && FingerprintManagerCompat.from(HSApplication.getContext()).hasEnrolledFingerprints();
    }

    /**
     * A dialog over the activity that only a recognised fingerprint closes; Cancel leaves the app.
     */
    private static void askFinger(final Activity activity) {
        // A prompt still open is closed first, so repeated returns to the front never stack
        // dialogs or requests.
        unlock();
        lockDialog = new CustomDialog.Builder(activity)
                .setTitle(R.string.app_lock)
                .setMessage(R.string.finger_ask)
                .setCancleAble(false)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unlock();
                        // Cancel does not unlock the app: the whole task goes to the back, and the
                        // next return to the front asks again.
                        activity.moveTaskToBack(true);
                    }
                })
                .create();
        lockDialog.show();
        // The signal is kept both in cancel, so unlock can stop the request, and in a local, so
        // the error callback can recognise its own cancel after cancel is nulled.
        final CancellationSignal signal = new CancellationSignal();
        cancel = signal;
        // No crypto object is passed, so success only shows that an enrolled finger touched the
        // sensor.
        FingerprintManagerCompat.from(activity).authenticate(null, 0, signal,
                new FingerprintManagerCompat.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                        unlock();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // An unrecognised finger leaves the dialog up and the request running, so
                        // the user can try again.
                        ToastUtil.showShortToast(R.string.finger_not_recognised);
                    }

                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        // too many tries, or the sensor is busy; a cancel of this app's own is no error
                        if (!signal.isCanceled()) {
                            ToastUtil.showShortToast(errString);
                        }
                    }
                }, null);
    }

    private static void unlock() {
        // Each part is checked and then nulled, so calling this with no prompt open, or twice,
        // does nothing.
        if (cancel != null) {
            cancel.cancel();
            cancel = null;
        }
        if (lockDialog != null) {
            lockDialog.dismiss();
            lockDialog = null;
        }
    }
}
