/*
 * Reacts to connectivity change broadcasts by reading the current Wi-Fi SSID, IP and DHCP gateway.
 * When the device has an address, it passes the SSID and gateway to the listener. The IP and
 * gateway arrive as packed integers and are turned into dotted strings by intToIp. The listener is
 * optional and is set through setOnWifiConnectListener.
 */
package com.jalvora.histor.ui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * @description: wifi变化广播接收器
 */


public class HSWifiStateReceiver extends BroadcastReceiver {
    private OnWifiConnectListener mWifiConnectListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("dev1HSWifiStateReceiver", "onReceive: " + action);
        // All other actions are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            //获取与手机连接的W100热点信息
            String ssid = wifiManager.getConnectionInfo().getSSID();
            // WifiManager packs the address with its first octet in the lowest byte, which is the
            // order that intToIp reads it in.
            String ip = intToIp(wifiManager.getConnectionInfo().getIpAddress());
            String gateway = intToIp(wifiManager.getDhcpInfo().gateway);
            Log.d("dev1HSWifiStateReceiver", "onReceive: " + ssid);
            Log.d("dev1HSWifiStateReceiver", "ip: " + ip);

            //网关
            Log.d("dev1HSWifiStateReceiver", "gateway1: " + gateway);

            //wifi未连接的状态 比如：0.0.0.0
            if (ssid != null && !ip.equals("0.0.0.0")) {
                if (mWifiConnectListener != null) {
                    mWifiConnectListener.sendWifiSsid(ssid, gateway);
                }
            }

        }
    }

    public void setOnWifiConnectListener(OnWifiConnectListener listener) {
        this.mWifiConnectListener = listener;
    }

    public String intToIp(int i) {

        // The shift binds tighter than &, so each byte is masked after shifting, and the mask also
        // strips sign extension from the arithmetic shift of a negative int.
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }

    public interface OnWifiConnectListener {
        void sendWifiSsid(String Ssid, String gateway);
    }
}
