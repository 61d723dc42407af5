/*
 * Answers three questions about the phone's current network from the active NetworkInfo: what kind
 * of network it is, as a short string; whether anything is connected; and whether that connection
 * is Wi-Fi. The two static methods need no instance, and getAPNType takes its context from
 * HSApplication itself. getCurrentWifiName builds on isConnectWifi, so it gives a name only while
 * the active connection is Wi-Fi.
 */
package com.jalvora.histor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jalvora.histor.filesmodel.HSApplication;

/**
 * Network state of the phone: whether any network or Wi-Fi is connected, and the Wi-Fi name.
 */
public class HSWIFIUtil {

    private final Context mContext;

    public HSWIFIUtil(Context context) {
        // Keeps the application context, so an instance can outlive the screen that created it.
        mContext = context.getApplicationContext();
    }

    /**
     * 网络类型：wifi、mobile，无网络时为none
     */
    public static String getAPNType() {
        ConnectivityManager manager = (ConnectivityManager) HSApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Any other connected type falls back to its type name in lower case, for example
        // "ETHERNET" becomes "ethernet".
        return info.getTypeName().toLowerCase();
    }

    public static boolean isConnectNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isConnectWifi() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 当前连接的WiFi名称（去掉系统加的引号），未连接时为空串
     */
    public String getCurrentWifiName() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || !isConnectWifi()) {
            return "";
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo == null ? null : wifiInfo.getSSID();
        // The platform reports this placeholder when the name cannot be read, so it is treated
        // like no name at all.
        if (ssid == null || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        // Strips the surrounding quotes, so "\"Home\"" becomes Home. The length check keeps a lone
        // quote character from reaching substring(1, 0), which would throw.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
