package com.jalvora.histor.ui.finger;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.jalvora.histor.filesmodel.HSApplication;

/**
 * Fingerprint support of the phone, for the app lock.
 */
public class FingerUtil {

    public static boolean isSupportByHard() {
        return FingerprintManagerCompat.from(HSApplication.getContext()).isHardwareDetected();
    }
}
