/*
 * Loads a string resource through the application context and swaps the model name in it. The
 * model comes from HSApplication.CURRENT_DEVICE or from a given device resource id.
 */
package com.jalvora.histor.utils;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;

/**
 * Texts that name the H-series device. They are written for the H100; for an H90 or H101 the
 * name in them is replaced with that model's name.
 */
public class StringDeviceUitl {

    private static final String H100 = "H100";

    /**
     * @param resId  the text, naming the H100
     * @param device the device's name resource (R.string.device_h90 ...), or -1 for the current
     *               device (HSApplication.CURRENT_DEVICE)
     */
    public static String getStringByDevice(int resId, int device) {
        String text = HSApplication.getContext().getString(resId);
        // -1 selects the current device; any other value is compared as a device name resource id.
        int deviceRes = device == -1 ? HSApplication.CURRENT_DEVICE : device;
        if (deviceRes == R.string.device_h90) {
            // replace changes every "H100" in the text. Device ids other than these two return the
            // text unchanged.
            return text.replace(H100, "H90");
        }
        if (deviceRes == R.string.device_h101) {
            return text.replace(H100, "H101");
        }
        return text;
    }

    public static boolean isH90Device() {
        return HSApplication.CURRENT_DEVICE == R.string.device_h90;
    }

    public static boolean isH101Device() {
        return HSApplication.CURRENT_DEVICE == R.string.device_h101;
    }
}
