/*
 * Reacts to Wi-Fi state, Wi-Fi network and connectivity broadcasts by updating shared static
 * connection state in HSApplication, ConnectDevice and currentNetWork, then starting reconnection
 * work for the selected device. For non-W100 devices, Wi-Fi switches go to
 * HSH100Util.h100NetChange, and a switch to mobile restarts MQTT, the server IP query and a
 * Zenvivio or Tutk search. W100 devices are recognised by SSID and gateway instead. Reconnection
 * helpers get this object's handler, and their result codes come back through handlerMessage,
 * which marks the device online or offline in preferences and resumes backups.
 */
package com.jalvora.histor.ui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvora.histor.R;
import com.jalvora.histor.backup.HSPhoneAlbumBackupManager;
import com.jalvora.histor.backup.WechatBackupDataManager;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.ConnectDevice;
import com.jalvora.histor.h100.NetUtils;
import com.jalvora.histor.h100.ZenvivioConnect;
import com.jalvora.histor.h100.SadpConnect;
import com.jalvora.histor.h100.TutkConnect;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.network.mqtt.HSMqttManager;
import com.jalvora.histor.statistics.traffic.HSTrafficManager;
import com.jalvora.histor.transferlist.transferPart.HSH100DBTransferUploadManager;
import com.jalvora.histor.ui.core.common.ServerUploadManager;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.w100.HSEventManager;
import com.socks.library.KLog;

import org.greenrobot.eventbus.EventBus;

public class HSNetChangeReceiver extends BroadcastReceiver implements HandlerUtils.OnReceiveMessageListener {
    private String TAG = getClass().getSimpleName();
    /**
     * These strings are posted on EventBus or matched as broadcast actions;
     * CONNECTIVITY_CHANGE_ACTION has the same value as ConnectivityManager.CONNECTIVITY_ACTION.
     */
    public static final String
            TOKEN_INVALID = "token_invalid",
            H100_ONLINE = "h100_online",
            H100_OFFLINE = "h100_offline",
            NO_NETWORK_CONNECT = "no_network_connect",          // 无网络
            CHANGE_NETWEORK_SUCCESS = "changesuccess",          // 换网络成功
            CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Static, so every receiver instance shares it: it holds the last seen Wi-Fi SSID, "mobile",
     * or null after the network is lost, and a different value is what counts as a network switch.
     */
    public static String currentNetWork = null;
    /**
     * Per instance; the first broadcast an instance receives is dropped and only sets this flag.
     */
    private boolean isFirstChanged = false;
    /**
     * Messages that the reconnection helpers send to this handler are delivered to handlerMessage.
     */
    private Handler handler = new HandlerUtils.HandlerHolder(this);

    @Override
    public void onReceive(final Context context, Intent intent) {
        // A broadcast that arrives while no device serial is selected is also dropped and sets the
        // flag too, so the first broadcast after a serial appears is processed.
        if (!isFirstChanged || ToolUtils.isEmpty(HSDeviceInfo.CURRENT_SN)) {
            isFirstChanged = true;
            return;
        }

        String action = intent.getAction();
        // Starts at 1 so that a failing device lookup, such as no device stored for the serial,
        // counts as logged in.
        int isLogin = 1;
        try {
            if (HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN).getIsLogin() == 1) {
                isLogin = 1;
            } else {
                isLogin = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (action) {
            case WifiManager.WIFI_STATE_CHANGED_ACTION://wifi连接上与否
                // A missing extra reads as 0, which differs from WIFI_STATE_ENABLED and so also
                // clears the Wi-Fi flag.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                KLog.e("jwfnet", action + "   state:  " + wifiState);
                if (wifiState != WifiManager.WIFI_STATE_ENABLED) {
                    // wifi is not enabled, so the device is no longer reached over wifi
                    HSApplication.bH100ConnectedIsWifi = false;
                }
                break;
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                String saveGateway = (String) SharedPreferencesUtil.getParam(context, "saveGateway", "");
                if (saveGateway != null && saveGateway.length() > 0) {
                    // strip the "http://" prefix and the ":80" suffix
                    String ip = saveGateway.substring(7, saveGateway.length() - 3);
                    KLog.e("jwf", "ip: " + ip);
                    HSW100Util.isIpReachable(ip);
                }
                break;
            case CONNECTIVITY_CHANGE_ACTION:
                NetworkInfo activeNetwork = ((ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();//获取网络类型
                if (activeNetwork != null) {
                    // CONNECT_MODE is reset only when a network exists; on loss it keeps its old
                    // value, so the else branch can see whether Zenvivio was in use.
                    HSApplication.CONNECT_MODE = null;
                    HSApplication.isH100HaveNetWork = true;
                    switch (activeNetwork.getType()) {
                        case ConnectivityManager.TYPE_WIFI:
                            // Non-W100 devices act only when logged in and on a new SSID; this
                            // early return, like the one below, also skips the traffic call at the
                            // end of onReceive.
                            if (HSApplication.CURRENT_DEVICE != R.string.device_w100) {
                                // On API 29 and later getWIFISSID gives "unknown id" for every
                                // network, so another Wi-Fi switch counts only after passing
                                // through mobile or no network.
                                if (isLogin != 0 && !getWIFISSID().equals(currentNetWork)) {
                                    KLog.e("ZenvivioLvjh", "切换wifi");
                                    currentNetWork = getWIFISSID();
                                    // isSadpSuccess starts false for the new network; code 1000
                                    // sets it, and until then code 1001 stops the SADP search.
                                    ConnectDevice.getInstance().isSadpSuccess = false;
                                    ConnectDevice.getInstance().isNeedWriteLog = false;
                                    HSH100Util.h100NetChange(context, handler);
                                }
                                return;
                            }
                            Boolean isNew = HSW100Util.isNewW100Version(context, "V1.0.5");
                            boolean isW100Add = (boolean) SharedPreferencesUtil.getParam(context, "isW100Add", false);
                            // W100 handling continues only when a W100 was added and
                            // isNewW100Version reports false for V1.0.5.
                            if (!isW100Add || isNew) {
                                return;
                            }
                            String identityw100 = (String) SharedPreferencesUtil.getParam(context, "identity", "");
                            String randomCodew100 = (String) SharedPreferencesUtil.getParam(context, "randomCode", "");
                            String w100AccessToken = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "w100AccessToken", "");
                            String serial = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "serialNum", "");
                            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            String ssid = wifiManager.getConnectionInfo().getSSID();
                            // DhcpInfo.gateway packs the first octet into the low byte, which is
                            // the order intToIp unpacks.
                            int ipAddress = wifiManager.getDhcpInfo().gateway;
                            String gateway = intToIp(ipAddress);
                            KLog.e("jwf", "ssid: " + ssid + " randomCode: " + randomCodew100 + " identity: " + identityw100 + " serialNum: " + serial);
                            // A non-empty random code is required before the SSID is checked;
                            // without one the W100 branch does nothing.
                            if (ssid != null && ssid.length() > 0 && randomCodew100 != null && randomCodew100.length() > 0) {
                                // getSSID wraps the name in double quotes, so "\"Home\"" becomes
                                // Home before the serial is looked for inside it.
                                String substring = ssid.substring(1, ssid.length() - 1);
                                KLog.e("jwf", "ssid: " + ssid + " substring: " + substring + " srno: " + serial);
                                // The phone counts as connected only when the SSID contains the
                                // saved serial and DHCP gave a non-zero gateway; that gateway is
                                // then stored as the HTTP base address under both keys.
                                if (serial != null && substring.contains(serial) && !gateway.equals("0.0.0.0")) {
                                    KLog.d("jwf", "sendWifiSsid: " + "hahhahahah" + gateway);
                                    EventBus.getDefault().post("connect_succeed");

                                    SharedPreferencesUtil.setParam(context, "saveGateway", "http://" + gateway + ":80");
                                    SharedPreferencesUtil.setParam(context, "saveGatewayHttp", "http://" + gateway + ":80");

                                    // Without an access token no connection is opened. With one,
                                    // the long connection is built, and identity "0" also opens
                                    // the event-notice connection. Identity "0" sets the system
                                    // time either way, and the firmware version is requested in
                                    // both cases.
                                    if (w100AccessToken == null || w100AccessToken.length() == 0) {
                                        if (identityw100.equals("0")) {
                                            KLog.d("jwfcreatroot2", "onClick: " + w100AccessToken + " adminCreated: " + (boolean) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "adminCreated", false));
                                        }
                                    } else {
                                        HSEventManager.getInstance().buildLongConnection();
                                        if (identityw100.equals("0")) {
                                            HSEventManager.getInstance().eventNoticeConnection();
                                        }
                                    }
                                    if (identityw100.equals("0")) {
                                        HSW100Util.setSystemTime(HSApplication.getInstance());
                                    }

                                    HSW100Util.getFirmwareVersion();
                                } else if (w100AccessToken != null && w100AccessToken.length() > 0) {
                                    KLog.e("lhy", "wifi connect: " + "连接不正确的wifi!");
                                    EventBus.getDefault().post("connect_failed");//连接不正确的wifi
                                    // On a DIRECT- or ROUTER- network the saved gateway is cleared
                                    // and a broadcast says the long connection is not built; on
                                    // any other network the saved gateway is probed for
                                    // reachability.
                                    if (substring.contains("DIRECT-") || substring.contains("ROUTER-")) {
                                        SharedPreferencesUtil.setParam(context, "saveGateway", "");
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("isLongConnectionBuild", false);
                                        HSW100Util.sendEventBroadcast(bundle, "com.histor.eventNoticeConnection.longConnectionBuild");
                                    } else {
                                        KLog.d("jwf", "gateway1: " + gateway);
                                        String savedGateway = (String) SharedPreferencesUtil.getParam(context, "saveGateway", "");
                                        if (savedGateway != null && savedGateway.length() > 0) {
                                            String gatewayIp = savedGateway.substring(7, savedGateway.length() - 3);
                                            KLog.e("jwf", "ip: " + gatewayIp);
                                            HSW100Util.isIpReachable(gatewayIp);
                                        }
                                    }
                                }
                            }
                            break;

                        case ConnectivityManager.TYPE_MOBILE:
                            // Only the first mobile broadcast after a switch acts; repeats while
                            // currentNetWork is "mobile" are ignored.
                            if (!"mobile".equals(currentNetWork)) {
                                currentNetWork = "mobile";
                                if (isLogin != 0) {
                                    HSApplication.bH100ConnectedIsWifi = false;

                                    EventBus.getDefault().post("changenetwork");
                                    ConnectDevice.getInstance().isNeedWriteLog = false;
                                    ConnectDevice.getInstance().isSadpSuccess = false;
                                    // MQTT is started only when the firmware version check passes
                                    // and no MQTT connection is already up.
                                    if (HSH100Util.isH100NewVersion(null, "V1.10.0_Build_181212") && !HSMqttManager.getInstance().isMqttConnect()) {
                                        HSMqttManager.getInstance().connect(handler);
                                    }
                                    new ServerUploadManager().queryIpFromServer(handler);
                                    if (HSH100Util.isZenviVioSupport()) {
                                        ZenvivioConnect.getInstance().changeNetWork(context, handler);
                                    } else {
                                        // A running Tutk search is stopped first, so the new
                                        // search with this handler replaces it.
                                        if (TutkConnect.getInstance().isRunning()) {
                                            TutkConnect.getInstance().stopConnect();
                                        }
                                        TutkConnect.getInstance().searchDeviceByTutk(handler);
                                    }
                                }
                                KLog.e("lvjinhui", "采用移动网络");
                            }
                            break;
                        default:
                            break;
                    }

                } else {
                    // Clearing currentNetWork makes the next Wi-Fi or mobile broadcast count as a
                    // switch; Zenvivio is told only if it was the connect mode.
                    HSApplication.isH100HaveNetWork = false;
                    ConnectDevice.getInstance().isSadpSuccess = false;
                    EventBus.getDefault().post(NO_NETWORK_CONNECT);
                    currentNetWork = null;
                    if ("zenvivio".equals(HSApplication.CONNECT_MODE)) {
                        ZenvivioConnect.getInstance().changeNetWork(context, handler);
                    }
                }

                break;
        }

        // Runs for every processed broadcast that did not return early, and only when permission
        // to read network stats is granted.
        if (HSTrafficManager.hasPermissionToReadNetworkStats(HSApplication.mContext)) {
            HSTrafficManager.getInstance().trafficMonitorEnd(HSApplication.mContext);
        }
    }


    /**
     * NetUtils status 0 maps to "4G/3G"; any other status value maps to "wifi".
     */
    public static String getNetState() {
        if (NetUtils.getNetworkStatus(HSApplication.mContext) == 0) {
            return "4G/3G";
        } else {
            return "wifi";
        }
    }

    public String intToIp(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }


    /**
     * API 27 strips the quotes from the active network's extra info. API 29 and later always
     * return "unknown id", as does API 27 with no connected network. API 28 and 26 or lower read
     * WifiManager, keeping the quotes below API 19.
     */
    public static String getWIFISSID() {
        if ((Build.VERSION.SDK_INT > 26) && !(Build.VERSION.SDK_INT == 28)) {
            if (Build.VERSION.SDK_INT == 27) {
                ConnectivityManager connectivityManager = (ConnectivityManager) HSApplication.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getExtraInfo() != null)
                        return info.getExtraInfo().replace("\"", "");
                }
            }
            return "unknown id";
        } else {

            WifiManager wifiManager = (WifiManager) HSApplication.mContext.getSystemService(android.content.Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (Build.VERSION.SDK_INT < 19) {
                return wifiInfo.getSSID();
            } else {
                return wifiInfo.getSSID().replace("\"", "");
            }
        }
    }


    @Override
    public void handlerMessage(Message msg) {
        // Codes 1496, 1497 and 1752 take the same paths as 2000, 2001 and 2008.
        switch (msg.what) {
            case 1000:// SADP success
                // Unlike 2000, this case sets the Wi-Fi flag to true without checking and also
                // stops the easy-connection run.
                ConnectDevice.getInstance().isSadpSuccess = true;
                EventBus.getDefault().post(CHANGE_NETWEORK_SUCCESS);
                HSApplication.bH100ConnectedIsWifi = true;
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isOnline", true);
                // Backup states 8 and 9 are reset to 0 before the WeChat backup and device
                // auto-upload are started.
                if (HSPhoneAlbumBackupManager.getInstance().getBackupState() == 8
                        || HSPhoneAlbumBackupManager.getInstance().getBackupState() == 9) {
                    HSPhoneAlbumBackupManager.getInstance().setBackupState(0);
                }
                WechatBackupDataManager.getInstance().startWechatBackup();
                HSH100DBTransferUploadManager.changeDeviceAutoStart();
                ToolUtils.stopEasyConnRunning();
                break;
            case 1001:// SADP not finished: stop it unless it already succeeded
                if (ConnectDevice.getInstance().isSadpSuccess) {
                    return;
                }
                KLog.e("lvjinhui", Boolean.valueOf(ConnectDevice.getInstance().isSadpSuccess));
                ConnectDevice.getInstance().isSadpSuccess = false;
                SadpConnect.getInstance().stopSadp();
                break;
            case 1496:
            case 2000:// connected: mark the device online and resume backups
                EventBus.getDefault().post(CHANGE_NETWEORK_SUCCESS);
                // The Wi-Fi flag follows the actual connection type, so a success over mobile
                // leaves it false.
                HSApplication.bH100ConnectedIsWifi = HSH100Util.isWifiConnnected(HSApplication.getInstance());
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isOnline", true);
                if (HSPhoneAlbumBackupManager.getInstance().getBackupState() == 8
                        || HSPhoneAlbumBackupManager.getInstance().getBackupState() == 9) {
                    HSPhoneAlbumBackupManager.getInstance().setBackupState(0);
                }
                WechatBackupDataManager.getInstance().startWechatBackup();
                HSH100DBTransferUploadManager.changeDeviceAutoStart();
                break;
            case 1497:
            case 2001:// connection failed: offline unless MQTT or BaseOne can still be used
                // When MQTT or BaseOne is usable, the stored online state is left as it was.
                if (!ToolUtils.isCanUseMqtt() && !ToolUtils.isCanUseBaseOne()) {
                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isOnline", false);
                }
                break;
            case 1752:
            case 2008:
                // These codes only post success and mark the device online; backups are not
                // resumed and the Wi-Fi flag is untouched.
                EventBus.getDefault().post(CHANGE_NETWEORK_SUCCESS);
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isOnline", true);
                break;
            default:
                break;
        }
    }
}
