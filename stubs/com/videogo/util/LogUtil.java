// Stand-in for the Ezviz (EZOpenSDK) SDK's LogUtil; the SDK is not served here. Logs through android.util.Log.
package com.videogo.util;

import android.util.Log;

public class LogUtil {

    public static void infoLog(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
