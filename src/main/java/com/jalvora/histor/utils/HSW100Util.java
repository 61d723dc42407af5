/*
 * Talks to the W100 through the gateway address and access token kept in shared preferences, and
 * interprets what the device reports back. The version checks can only return true after
 * getFirmwareVersion has stored "firmwareVersion". createRoot hands device and transport errors to
 * responseFailureProc, which may drop the token or all stored data. Ping results travel from a
 * worker thread to the main thread through PingIPHandler.
 */
package com.jalvora.histor.utils;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.HSW100OKHttps;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.MainActivity;
import com.socks.library.KLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * W100 helpers: firmware version checks (the version is kept under "firmwareVersion", e.g.
 * "V1.0.6_Build_171106"), reachability of an address, the device's Wi-Fi name, clock setting,
 * the legacy root-account login, and what a failed W100 reply means for the app.
 */
public class HSW100Util {

    private static final String TAG = "HSW100Util";

    /**
     * v1 > v2 gives a positive number, equal 0, smaller a negative one ("V1.10.0" > "V1.9.5").
     */
    public static int compareVersion(String v1, String v2) throws Exception {
        // Delegates to HSH100Util, so W100 and H100 versions are ordered by the same rule.
        return HSH100Util.compareVersion(v1, v2);
    }

    /**
     * Whether the W100's firmware is targetVersion or later. A version is a name and an optional
     * build ("V1.0.6_Build_171106": "V1.0.6" and "171106"); names compare segment by segment, and
     * on equal names the build decides (a target without a build is met by any build). False
     * before the version is known.
     */
    public static Boolean isNewW100Version(Context context, String targetVersion) {
        // This is the version stored by getFirmwareVersion; it stays empty until that request has
        // succeeded.
        String localVersion = (String) SharedPreferencesUtil.getParam(context, "firmwareVersion", "");
        if (TextUtils.isEmpty(localVersion) || TextUtils.isEmpty(targetVersion)) {
            return false;
        }
        try {
            // The name is the text before the first "_" and the build the text after the last "_":
            // "V1.0.6_Build_171106" gives "V1.0.6" and "171106".
            int names = compareVersion(versionName(localVersion), versionName(targetVersion));
            if (names != 0) {
                return names > 0;
            }
            // Builds compare as strings: "171106" against "180101" is negative, so false, while
            // against a target build of "" any build is greater or equal, so true. Builds of equal
            // length made of digits order as numbers.
            return versionBuild(localVersion).compareTo(versionBuild(targetVersion)) >= 0;
        } catch (Exception e) {
            KLog.e(TAG, "version " + localVersion + " / " + targetVersion);
            return false;
        }
    }

    private static String versionName(String version) {
        int index = version.indexOf("_");
        return index < 0 ? version : version.substring(0, index);
    }

    private static String versionBuild(String version) {
        int index = version.lastIndexOf("_");
        return index < 0 ? "" : version.substring(index + 1);
    }

    public static boolean isCheckNewVersion(Context context, String targetVersion) {
        return isNewW100Version(context, targetVersion);
    }

    /**
     * 是否为新版W100固件（V1.0.5及以上）
     */
    public static boolean isNewVersion(Context context) {
        return isNewW100Version(context, "V1.0.5");
    }

    /**
     * 读取W100固件版本号并保存
     */
    public static void getFirmwareVersion() {
        final Context context = HSApplication.getContext();
        // No stored gateway means no device to ask, so nothing is sent.
        String saveGateway = (String) SharedPreferencesUtil.getParam(context, "saveGateway", "");
        if (TextUtils.isEmpty(saveGateway)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", (String) SharedPreferencesUtil.getParam(context, "w100AccessToken", ""));
        params.put("action", "get_current_wifi");
        // Asynchronous: the version is stored only when the reply carries a non-empty "version". A
        // failure is only logged and leaves the old value in place.
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                String version = response.optString("version", "");
                if (!TextUtils.isEmpty(version)) {
                    SharedPreferencesUtil.setParam(context, "firmwareVersion", version);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                KLog.e(TAG, "get_current_wifi: " + statusCode + " " + errorMsg);
            }
        });
    }

    /**
     * 手机当前时区（整点时差，如东八区为8）
     */
    public static int getCurrentTimeZone() {
        // The raw offset leaves out daylight saving, and integer division truncates toward zero:
        // +5:30 gives 5 and -3:30 gives -3.
        return TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);
    }

    /**
     * 用手机时间校准W100时间
     */
    public static void setSystemTime(Context context) {
        String saveGateway = (String) SharedPreferencesUtil.getParam(context, "saveGateway", "");
        if (TextUtils.isEmpty(saveGateway)) {
            return;
        }
        int offset = getCurrentTimeZone();
        Map<String, String> params = new HashMap<>();
        params.put("access_token", (String) SharedPreferencesUtil.getParam(context, "w100AccessToken", ""));
        params.put("action", "set_system_time");
        // The phone's clock in whole seconds since the epoch.
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        // Positive offsets carry the plus sign already percent-encoded: 8 gives "UTC%2B8", -5
        // gives "UTC-5", and 0 gives "UTC0".
        params.put("time_zone", (offset > 0 ? "UTC%2B" : "UTC") + offset);
        params.put("time_city", TimeZone.getDefault().getID());
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.d(TAG, "set_system_time: " + response);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                KLog.e(TAG, "set_system_time: " + statusCode + " " + errorMsg);
            }
        });
    }

    /**
     * 广播W100长连接等事件
     */
    public static void sendEventBroadcast(Bundle bundle, String action) {
        Intent intent = new Intent(action);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Sent through the application object, so no activity is needed; a null bundle sends the
        // action with no extras.
        HSApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * W100 failure codes: -1002 the administrator stopped sharing (all W100 data is dropped and
     * the app restarts at its main screen), -1004 the login expired (the token is dropped),
     * -1118 no permission for the external disk; a status of 0 with a message is a failed request (the
     * device's own code 0, given without one, is its success).
     */
    public static void responseFailureProc(Context context, int code) {
        responseFailureProc(context, code, null);
    }

    public static void responseFailureProc(Context context, int code, String msg) {
        KLog.e(TAG, "responseFailureProc: " + code + " " + msg);
        switch (code) {
            // Code 0 shows the network toast only when a message came with it, so the device's
            // success code passed alone stays silent.
            case 0:
                if (msg != null) {
                    ToastUtil.showShortToast(R.string.network_not_available);
                }
                break;
            case -1002:
                // Clears every stored value, gateway and token included, before the restart.
                SharedPreferencesUtil.clearAllData(context);
                HSApplication.bAdminStopShare = true;
                // NEW_TASK allows starting from a non-activity context, and CLEAR_TASK drops the
                // existing screens so the main screen starts fresh.
                Intent intent = new Intent(context, MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                break;
            case -1004:
                // Only the token and login flag are cleared; the gateway stays for the next login.
                SharedPreferencesUtil.setParam(context, "w100AccessToken", "");
                SharedPreferencesUtil.setParam(context, "isLogin", false);
                ToastUtil.showShortToast(R.string.re_login);
                break;
            case -1118:
                ToastUtil.showShortToast(R.string.no_external_permission);
                break;
            // Other codes are only logged above.
            default:
                break;
        }
    }

    /**
     * Legacy login of a phone that is not the administrator, with the random code it was given.
     */
    public static void userLogin(Context context, String randomCode) {
        // Logs in through HSW100NewUtil under the account name "guest".
        HSW100NewUtil.userLogin(context, "guest", randomCode);
    }

    /**
     * Legacy activation: creates the administrator with the random code as its password, then
     * logs in with it.
     */
    public static void createRoot(final Context context, final String randomCode) {
        // Activation goes to the HTTPS gateway; without one nothing is sent.
        String saveGatewayHttps = (String) SharedPreferencesUtil.getParam(context, "saveGatewayHttps", "");
        if (TextUtils.isEmpty(saveGatewayHttps)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("action", "set_account");
        JSONObject json = new JSONObject();
        try {
            json.put("user_name", "admin");
            json.put("password", randomCode);
            json.put("mode", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HSW100OKHttps.getInstance().post(context, saveGatewayHttps + "/rest/1.1/login", params, json.toString(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A reply without "code" counts as success. adminCreated is stored before the
                // login, so it stays set even if the login fails.
                if (response.optInt("code", 0) == 0) {
                    SharedPreferencesUtil.setParam(context, "adminCreated", true);
                    HSW100NewUtil.userLogin(context, "admin", randomCode);
                } else {
                    // Device errors pass the device's own code and message, so e.g. -1004 clears
                    // the token.
                    responseFailureProc(context, response.optInt("code"), response.optString("msg"));
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // Transport failures pass the HTTP status as the code; a status of 0 with a
                // message shows the network toast.
                responseFailureProc(context, statusCode, errorMsg);
            }
        });
    }

    /**
     * The Wi-Fi name of the W100 with this serial number among the networks the phone sees
     * ("ROUTER-…" in router mode, otherwise its direct-connect name), null when it is not seen.
     */
    public static String getW100Ssid(Context context, String serialNum) {
        if (TextUtils.isEmpty(serialNum)) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        // These are the results of the last scan the system made; this method starts no new scan.
        List<ScanResult> results = wifiManager.getScanResults();
        if (results == null) {
            return null;
        }
        String found = null;
        for (ScanResult result : results) {
            // A name containing "ROUTER-" is returned at once; otherwise the last matching name is
            // kept. With serial "AB12", seeing "AB12-ap" and then "ROUTER-AB12" returns
            // "ROUTER-AB12".
            if (result.SSID != null && result.SSID.contains(serialNum)) {
                if (result.SSID.contains("ROUTER-")) {
                    return result.SSID;
                }
                found = result.SSID;
            }
        }
        return found;
    }

    /**
     * Gives the same result as getW100Ssid.
     */
    public static String getSsidList(Context context, String serialNum) {
        return getW100Ssid(context, serialNum);
    }

    public static boolean isIpReachable(String ip) {
        // Uses a default timeout of 3000 ms.
        return isIpReachable(ip, 3000);
    }

    /**
     * One ping with the given timeout in milliseconds; where ping cannot run, an ICMP/TCP echo.
     */
    public static boolean isIpReachable(String ip, int timeout) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        try {
            // Milliseconds are rounded up to whole seconds for ping's -W, with at least 1: 3000
            // gives 3, 2500 gives 3, and 0 gives 1.
            int seconds = Math.max(1, (timeout + 999) / 1000);
            Process process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-W", String.valueOf(seconds), ip});
            // Exit code 0 means a reply arrived. waitFor blocks the calling thread until ping
            // ends, so callers run this off the main thread.
            return process.waitFor() == 0;
        } catch (IOException e) {
            // The fallback runs only when ping cannot be started; a ping that ran and got no reply
            // returns false directly.
            try {
                return InetAddress.getByName(ip).isReachable(timeout);
            } catch (IOException e1) {
                return false;
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Pings off the main thread and hands the result to the handler.
     */
    public static void isHIpReachable(final String ip, final int timeout, final PingIPHandler handler) {
        // Starts a new thread per call; arg1 carries 1 for reachable and 0 otherwise.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = handler.obtainMessage(PingIPHandler.PING_RESULT, isIpReachable(ip, timeout) ? 1 : 0, 0);
                handler.sendMessage(message);
            }
        }).start();
    }

    public interface PingIPInterface {
        void handleResult(boolean reachable);
    }

    /**
     * Delivers a ping result on the main thread to the screen that asked, if it still exists.
     */
    public static class PingIPHandler extends Handler {
        static final int PING_RESULT = 1;
        /**
         * Held weakly so a queued result does not keep a closed screen in memory.
         */
        private final WeakReference<Context> mContext;

        public PingIPHandler(Context context) {
            // Bound to the main looper, so results arrive on the UI thread whichever thread
            // created the handler.
            super(Looper.getMainLooper());
            mContext = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = mContext.get();
            // The result is dropped when the screen is gone or does not implement PingIPInterface.
            if (msg.what == PING_RESULT && context instanceof PingIPInterface) {
                ((PingIPInterface) context).handleResult(msg.arg1 == 1);
            }
        }
    }
}
