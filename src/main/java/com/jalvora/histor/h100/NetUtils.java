/*
 * Static helpers over Android's ConnectivityManager that report the active network's type or
 * availability, rank a Wi-Fi capabilities string by security level, and tell whether the stored
 * gateway is a loopback tunnel. getNetworkStatus supplies the connect mode that ZenvivioConnect
 * passes to each M2M host.
 */
package com.jalvora.histor.h100;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;

public class NetUtils {

    /**
     * Returns -1 when the context, the connectivity service or an active network is missing;
     * otherwise it returns the active network's ConnectivityManager type, such as TYPE_WIFI.
     */
    public static int getNetworkStatus(Context context) {
        if (context == null) {
            return -1;
        }

        ConnectivityManager connectManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectManager == null) {
            return -1;
        }

        NetworkInfo networkInfo = connectManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return -1;
        }

        return networkInfo.getType();
    }

    /**
     * Expects a non-null string. Checks run from strongest to weakest and the first hit wins, so
     * "WPA2" is tested before "WPA" because it contains it: "[WPA2-PSK-CCMP][ESS]" gives 3, not 2.
     * Anything unmatched, including "", gives 0.
     */
    public static int getAuth(String capabilities) {
        if (capabilities.contains("Enterprise")) return 4;
        if (capabilities.contains("EAP")) return 4;
        if (capabilities.contains("WPA2")) return 3;
        if (capabilities.contains("WPA")) return 2;
        if (capabilities.contains("WEP")) return 1;
        if (capabilities.equals("")) return 0;
        return 0;
    }

    /**
     * False when there is no connectivity service or no active network; otherwise it returns the
     * active network's own availability flag.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (mgr == null) {
            return false;
        }

        NetworkInfo activeNetInfo = mgr.getActiveNetworkInfo();

        if (activeNetInfo == null) {
            return false;
        }

        return activeNetInfo.isAvailable();

    }

    /**
     * True only when an active network exists and its type is TYPE_WIFI.
     */
    public static boolean isWifiNetwork(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr == null) {
            return false;
        }
        NetworkInfo activeNetInfo = mgr.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            return false;
        }
        if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * True only when the stored gateway is a loopback address, as written by
     * ZenvivioConnect.setPort, and HSH100Util.isZenviVioSupport() holds. The stored value is cast to
     * String.
     */
    public static boolean isConnectByZENVIVIO (Context context) {
        if (SharedPreferencesUtil.getH100Param(context,
                "saveGateway", "") != null &&
                ((String) SharedPreferencesUtil.getH100Param(context,
                        "saveGateway", "")).contains("127.0.0.1") &&
                HSH100Util.isZenviVioSupport()) {
            return true;
        } else {
            return false;
        }
    }

}
