/*
 * Sends error messages to logcat under the one fixed tag; String.valueOf turns a null message into
 * "null".
 */
package com.jalvora.histor.utils;

import android.util.Log;

/**
 * Error log of the app under one tag.
 */
public class HSLogUtil {

    private static final String TAG = "Histor";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Exception e) {
        Log.e(TAG, String.valueOf(msg), e);
    }
}
