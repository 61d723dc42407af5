/*
 * Joins a Wi-Fi network by SSID and password on a background thread, using the framework
 * WifiManager. connect starts a thread whose runnable switches Wi-Fi on and waits until it leaves
 * the enabling state. The runnable then builds a WifiConfiguration for the chosen cipher type,
 * adds it, removes any older saved configuration with the same SSID, and finally enables the new
 * network and reconnects. The WifiManager given to the constructor is the only state the helpers
 * share.
 */
package com.jalvora.histor.w100;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

/**
 * 自动连接至Wi-Fi热点
 */
public class HSWifiAutoConnectManager {
    private static final String TAG = HSWifiAutoConnectManager.class.getSimpleName();

    WifiManager wifiManager;

    // 定义几种加密方式，一种是WEP，一种是WPA，还有没有密码的情况
    public enum WifiCipherType {
        /**
         * WIFICIPHER_INVALID matches none of createWifiInfo's branches, so its configuration
         * carries only the SSID.
         */
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
    }

    // 构造函数
    public HSWifiAutoConnectManager(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    // 提供一个外部接口，传入要连接的无线网
    public void connect(String ssid, String password, WifiCipherType type) {
        // Each call starts a separate thread and returns at once, so the caller gets no result.
        Thread thread = new Thread(new ConnectRunnable(ssid, password, type));
        thread.start();
    }

    // 查看以前是否也配置过这个网络
    private WifiConfiguration isExsits(String SSID) {
        // The framework stores SSIDs wrapped in double quotes, so the bare name is quoted before
        // comparing; the method returns the first match or null.
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        if (existingConfigs != null && existingConfigs.size() > 0) {
            for (WifiConfiguration existingConfig : existingConfigs) {
                if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                    Log.d(TAG, "isExsits: existingConfig.SSID" + existingConfig.SSID);
                    return existingConfig;
                }
            }
        }
        return null;
    }


    /**
     * Returns true when Wi-Fi is already on, otherwise the result of setWifiEnabled; run ignores
     * this value.
     */
    private boolean openWifi() {
        boolean bRet = true;
        if (!wifiManager.isWifiEnabled()) {
            bRet = wifiManager.setWifiEnabled(true);
        }
        return bRet;
    }


    /**
     * Scans from the last character and stops at the first non-hex one; an empty key passes
     * because the loop never runs.
     */
    private static boolean isHex(String key) {
        for (int i = key.length() - 1; i >= 0; i--) {
            final char c = key.charAt(i);
            if (!(c >= '0' && c <= '9' || c >= 'A' && c <= 'F' || c >= 'a'
                    && c <= 'f')) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only 10, 26 or 58 hex digits count: a 26-character key of 0-9a-f is kept as raw hex, while a
     * 13-character passphrase fails and is later quoted as ASCII.
     */
    private static boolean isHexWepKey(String wepKey) {
        final int len = wepKey.length();

        // WEP-40, WEP-104, and some vendors using 256-bit WEP (WEP-232?)
        if (len != 10 && len != 26 && len != 58) {
            return false;
        }

        return isHex(wepKey);
    }

    private WifiConfiguration createWifiInfo(String SSID, String Password,
                                             WifiCipherType Type) {
        WifiConfiguration config = new WifiConfiguration();
        // Clearing every bit set first means only the bits set below apply.
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();

        // 指定对应的SSID
        config.SSID = "\"" + SSID + "\"";

        // 分为三种情况：没有密码
        if (Type == WifiCipherType.WIFICIPHER_NOPASS) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }

        // 分为三种情况：用wep加密
        if (Type == WifiCipherType.WIFICIPHER_WEP) {
            // With an empty password no WEP key is set, and only the auth and key-management bits
            // apply.
            if (!TextUtils.isEmpty(Password)) {
                // WifiConfiguration treats an unquoted WEP key as hex and a quoted one as ASCII,
                // hence the two forms.
                if (isHexWepKey(Password)) {
                    config.wepKeys[0] = Password;
                } else {
                    config.wepKeys[0] = "\"" + Password + "\"";
                }
            }
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        }

        // 分为三种情况：用wpa方式加密
        if (Type == WifiCipherType.WIFICIPHER_WPA) {
            // The password is always quoted, so it is taken as a passphrase; TKIP and CCMP are
            // both allowed for group and pairwise ciphers, so either one works.
            config.preSharedKey = "\"" + Password + "\"";
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.CCMP);
            config.status = WifiConfiguration.Status.ENABLED;
        }

        return config;
    }

    class ConnectRunnable implements Runnable {
        private String ssid;
        private String password;
        private WifiCipherType type;

        public ConnectRunnable(String ssid, String password, WifiCipherType type) {
            this.ssid = ssid;
            this.password = password;
            this.type = type;
        }

        @Override
        public void run() {
            // 打开wifi
            openWifi();
            // 开启wifi功能需要一段时间，所以要等到wifi
            // 状态不再是WIFI_STATE_ENABLING的时候才能执行下面的语句
            try {
                Thread.sleep(500);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // Polls every 100 ms while Wi-Fi is enabling; any other state, including disabled
            // after a failed enable, ends the loop.
            while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                }
            }

            WifiConfiguration wifiConfig = createWifiInfo(ssid, password, type);
            if (wifiConfig == null) {
                Log.d(TAG, "wifiConfig is null!");
                return;
            }
            // Looked up before addNetwork, so the old entry can be told apart from the new one by
            // networkId.
            WifiConfiguration tempConfig = isExsits(ssid);

            int netID = wifiManager.addNetwork(wifiConfig);

            // Once the new configuration is added, removes the old one for this SSID so the new one
            // replaces it rather than leaving a second entry.
            if (tempConfig != null && netID != -1 && tempConfig.networkId != netID) {
                wifiManager.removeNetwork(tempConfig.networkId);
            }
            // Passing true asks the system to disable the other saved networks so this one is
            // chosen; the result is only logged.
            boolean enabled = wifiManager.enableNetwork(netID, true);
            Log.d(TAG, "enableNetwork status enable=" + enabled);
            // reconnect starts the association, and a true result only means the request was
            // accepted.
            boolean connected = wifiManager.reconnect();
            Log.d(TAG, "enableNetwork connected=" + connected);
        }
    }

}
