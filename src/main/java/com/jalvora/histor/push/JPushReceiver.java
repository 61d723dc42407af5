/*
 * Broadcast receiver for JPush intents that dispatches on the action string. It stores the
 * registration id, turns custom messages into notifications, opens MainActivity when a
 * notification is tapped, and logs every other action. The whole body sits in one try block, so
 * any exception is only logged and the broadcast ends without rethrowing.
 */
package com.jalvora.histor.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.socks.library.KLog;

public class JPushReceiver extends BroadcastReceiver {

    private static final String TAG = "JPUSH";

    @Override
    public void onReceive(Context context, Intent intent) {


        try {
            Bundle bundle = intent.getExtras();
            String action = intent.getAction();
            // A null extras bundle makes printBundle throw here, and the catch below turns that
            // into a log line, so no branch runs.
            Logger.d(TAG, "onReceive - " + action + ", extras: " + PushMessageManager.getInstance().printBundle(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                // Missing or empty ids are ignored; otherwise the id is written to shared
                // preferences under the key pushid.
                if (!TextUtils.isEmpty(regId)) {
                    KLog.e("wh","=registerid==="+regId);
                    SharedPreferencesUtil.setPersistentData(context,"pushid",regId);
                }

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                String title=bundle.getString("cn.jpush.android.TITLE");
                String mess= bundle.getString("cn.jpush.android.MESSAGE");
                // PushMessageManager turns this into a notification only while the app is in the
                // background.
                PushMessageManager.getInstance().processCustomMessage(context,title,mess);

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                // The id is read and discarded, so a received notification causes no further work.
                bundle.getInt("cn.jpush.android.NOTIFICATION_ID");

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                PushMessageManager.getInstance().openNotification(context,bundle);

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Logger.d(TAG, " RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Logger.w(TAG, "getAction " + intent.getAction() + " connected state change to " + connected);
            } else {
                Logger.d(TAG, "Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            Logger.d(TAG, "onReceive Exception - " + e.getMessage());
        }
    }

}
