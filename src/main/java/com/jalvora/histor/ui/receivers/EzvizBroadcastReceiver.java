/*
 * Handles two broadcasts. On a connectivity change it asks the Ezviz SDK to refresh its network
 * state. On the SDK's OAuth-success action it records the login in preferences, gives the access
 * token to the SDK instance for the region, and opens the next screen. That screen depends on the
 * static HSApplication.isIPCLogin flag, which this receiver then clears, and the started activity
 * gets extras marking a login along with the token.
 */
package com.jalvora.histor.ui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.ezipc.HSIPCListActivity;
import com.jalvora.histor.ui.activities.ezipc.IPCDVRManagementActivity;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.util.LogUtil;

public class EzvizBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "EzvizBroadcastReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        intent.getStringExtra("message_extra");
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // A failed refresh is only printed, so it does not propagate out of onReceive.
            try {
                EzvizAPI.getInstance().refreshNetwork();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(action.equals("com.videogo.action.OAUTH_SUCCESS_ACTION")){

            EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
            // Both preference flags are written before the token is set and the activity starts,
            // so the opened screen already reads them as true.
            JalvoraSharedPreference.setParam(context,"isEZLogin",true);
            JalvoraSharedPreference.setParam(context,"EZCloudIsOnlyWifi",true);
            // The global SDK is used when the static abroad flag is set, otherwise the domestic
            // one; each instance is given the token it itself holds.
            if(HSApplication.isEZOpenSDKUseAbroad){
                EZGlobalSDK.getInstance().setAccessToken(EZGlobalSDK.getInstance().getEZAccessToken().getAccessToken());
            }else {
                EZOpenSDK.getInstance().setAccessToken(EZOpenSDK.getInstance().getEZAccessToken().getAccessToken());
            }
            Intent activityIntent = null;
            if(HSApplication.isIPCLogin){
                // The firmware version check picks the IPC screen, and the flag is then reset so a
                // later login opens MainActivity.
                if(HSH100Util.isH100NewVersion(context,"V1.7.5_Build_180807")){
                    activityIntent = new Intent(context, IPCDVRManagementActivity.class);
                }else {
                    activityIntent = new Intent(context, HSIPCListActivity.class);
                }
                HSApplication.isIPCLogin = false;
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }else {
                activityIntent = new Intent(context, MainActivity.class);
                // NEW_TASK with CLEAR_TASK drops the existing task so MainActivity starts fresh;
                // the IPC path keeps the current task and adds only NEW_TASK.
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            activityIntent.putExtra("is_from_login",true);
            activityIntent.putExtra("EZ_State","Logged");
            activityIntent.putExtra("EZ_AccessToken",EZOpenSDK.getInstance().getEZAccessToken().getAccessToken());
            EZOpenSDK instance = EZOpenSDK.getInstance();
            if (instance != null) {
                EZAccessToken ezAccessToken = instance.getEZAccessToken();
                LogUtil.infoLog(TAG, "expire:" + ezAccessToken.getExpire());

            }
            context.startActivity(activityIntent);
        }
    }
}
