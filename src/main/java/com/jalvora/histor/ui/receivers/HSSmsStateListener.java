/*
 * Listens for the incoming SMS broadcast and calls the MessageListener's onReceived for each one.
 * register stores the listener and registers the inner receiver with the highest filter priority,
 * and unregister removes it. Once unregistered, the receiver field is null, so this instance
 * cannot register again.
 */
package com.jalvora.histor.ui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HSSmsStateListener {
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    private Context mContext;
    private SMSBroadcastReceiver smsBroadcastReceiver;
    private MessageListener mMessageListener;


    public HSSmsStateListener(Context context) {
        mContext = context;
        smsBroadcastReceiver = new SMSBroadcastReceiver();
    }

    /**
     * Calls the listener for every broadcast whose action equals ACTION, so register must have
     * been given a listener beforehand.
     */
    public class SMSBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("dev4",intent.getAction());
            if (intent.getAction().equals(ACTION)) {
                mMessageListener.onReceived();
            }
        }
    }

    /**
     * 启动短信广播接收器
     */
    public void register(MessageListener messageListener) {
        if (messageListener != null) {
            mMessageListener = messageListener;
        }

        if (smsBroadcastReceiver != null) {
            // 监听接收短信
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION);
            // For ordered broadcasts, 1000 is the top of the priority range apps may use, which
            // puts this receiver ahead of lower priority ones.
            intentFilter.setPriority(1000);
            mContext.registerReceiver(smsBroadcastReceiver, intentFilter);
        }
    }

    /**
     * 停止短信广播接收器
     */
    public void unregister() {
        if (smsBroadcastReceiver != null) {
            mContext.unregisterReceiver(smsBroadcastReceiver);
            // Later calls to unregister or register see null and do nothing.
            smsBroadcastReceiver = null;
        }
    }

    public interface MessageListener {// 通知调用者收到短信

        public void onReceived();
    }

}
