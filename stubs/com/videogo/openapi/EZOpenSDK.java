// Stand-in for the Ezviz cloud SDK's entry point EZOpenSDK (com.videogo.openapi); the SDK is not served here
// and there is no Ezviz cloud on this machine. It keeps the app key, the access token and the Wi-Fi
// configuration state the calls set, and answers as a network with no Ezviz cloud on it: every cloud call
// fails with a network error, and the sign-in page does not exist, so nobody signs in.
package com.videogo.openapi;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.hikvision.wifi.configuration.DeviceDiscoveryListener;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZProbeDeviceInfoResult;

import java.util.List;

public class EZOpenSDK {

    /** The error code of every cloud call: the cloud cannot be reached. */
    static final int ERROR_NETWORK = 99991;
    static final String TAG = "EZOpenSDK";

    public static String API_URL;
    public static String WEB_URL;

    private static EZOpenSDK instance;

    Application application;
    String appKey;
    private String accessToken;
    private DeviceDiscoveryListener wifiConfigListener;

    EZOpenSDK() {
    }

    public static boolean initLib(Application app, String appKey) {
        if (instance == null) {
            instance = new EZOpenSDK();
        }
        instance.application = app;
        instance.appKey = appKey;
        return appKey != null && appKey.length() > 0;
    }

    public static EZOpenSDK getInstance() {
        if (instance == null) {
            instance = new EZOpenSDK();
        }
        return instance;
    }

    /** The token signed in with; its value is null while nobody is signed in. */
    public EZAccessToken getEZAccessToken() {
        // A new token object on every call, always with expire 0, even when no token was set.
        return new EZAccessToken(accessToken, 0);
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public EZProbeDeviceInfoResult probeDeviceInfo(String deviceSerial, String deviceType) {
        return new EZProbeDeviceInfoResult(cloudUnreachable("probeDeviceInfo " + deviceSerial));
    }

    public boolean addDevice(String deviceSerial, String verifyCode) throws BaseException {
        throw cloudUnreachable("addDevice " + deviceSerial);
    }

    public boolean deleteDevice(String deviceSerial) throws BaseException {
        throw cloudUnreachable("deleteDevice " + deviceSerial);
    }

    public List<EZDeviceInfo> getDeviceList(int pageIndex, int pageSize) throws BaseException {
        throw cloudUnreachable("getDeviceList");
    }

    /** The sign-in page is served by the Ezviz cloud, which is not here: nobody signs in. */
    public void openLoginPage() {
        Log.w(TAG, "openLoginPage: no Ezviz sign-in service on this machine");
    }

    public void logout() {
        accessToken = null;
    }

    /** Starts sending the Wi-Fi settings; with no device listening, the listener hears nothing. */
    public boolean startConfigWifi(Context ctx, String ssid, String password, DeviceDiscoveryListener l) {
        // ctx and password are ignored, and the listener is only kept, never called.
        wifiConfigListener = l;
        Log.i(TAG, "startConfigWifi " + ssid);
        return true;
    }

    public boolean stopConfigWiFi() {
        boolean wasRunning = wifiConfigListener != null;
        wifiConfigListener = null;
        return wasRunning;
    }

    static BaseException cloudUnreachable(String call) {
        Log.w(TAG, call + ": no Ezviz cloud on this machine");
        return new BaseException("Network error: the Ezviz cloud cannot be reached", ERROR_NETWORK);
    }
}
