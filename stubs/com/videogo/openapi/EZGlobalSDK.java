// Stand-in for the Ezviz cloud SDK's international entry point EZGlobalSDK (com.videogo.openapi); the SDK
// is not served here. Same behaviour as the EZOpenSDK stand-in, with its own token: no cloud answers.
package com.videogo.openapi;

import android.app.Application;
import android.util.Log;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAreaInfo;

import java.util.List;

public class EZGlobalSDK extends EZOpenSDK {

    private static EZGlobalSDK instance;

    private EZGlobalSDK() {
    }

    public static boolean initLib(Application app, String appKey) {
        getInstance().application = app;
        getInstance().appKey = appKey;
        return appKey != null && appKey.length() > 0;
    }

    public static EZGlobalSDK getInstance() {
        if (instance == null) {
            instance = new EZGlobalSDK();
        }
        return instance;
    }

    public List<EZAreaInfo> getAreaList() throws BaseException {
        throw cloudUnreachable("getAreaList");
    }

    /** The sign-in page is served by the Ezviz cloud, which is not here: nobody signs in. */
    public void openLoginPage(int areaId) {
        Log.w(TAG, "openLoginPage(" + areaId + "): no Ezviz sign-in service on this machine");
    }
}
