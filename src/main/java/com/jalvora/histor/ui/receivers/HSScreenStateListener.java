/*
 * Turns the system screen on, screen off and user present (unlock) broadcasts into calls on a
 * ScreenStateListener. The constructor only creates the inner receiver. register stores the
 * listener and registers that receiver with the context for the three actions. unregister removes
 * the receiver from the context.
 */
package com.jalvora.histor.ui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

/**
 * Description: 屏幕状态监控
 * 点亮屏幕
 * 取消锁屏(解屏)
 * 进入锁屏
 */
public class HSScreenStateListener {
    /**
     * Used for both registering and unregistering, so it must be the same context in both calls.
     */
    private Context mContext;
    private ScreenBroadcastReceiver receiver;
    /**
     * Read by the receiver on every broadcast, and stays null until register is given a non-null
     * listener.
     */
    private ScreenStateListener mScreenStateListener;


    /**
     * screen状态广播接收者
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops a null intent so getAction is never called on null.
            if (intent == null)
                return;

            String action = intent.getAction();

            // Each action maps to exactly one callback, and broadcasts that arrive while no
            // listener is set are ignored.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {//开屏
                if (mScreenStateListener != null) {
                    mScreenStateListener.onScreenOn();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {//锁屏
                if (mScreenStateListener != null) {
                    mScreenStateListener.onScreenOff();
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {//解锁
                if (mScreenStateListener != null) {
                    mScreenStateListener.onUserPresent();
                }
            }
        }

    }

    /**
     * 创建screen状态广播接收器
     */
    public HSScreenStateListener(Context context) {
        mContext = context;
        receiver = new ScreenBroadcastReceiver();
    }

    /**
     * A null listener keeps the one already set and still registers the receiver. After unregister
     * the receiver is null, so calling this again registers nothing.
     */
    public void register(ScreenStateListener listener) {
        if (listener != null) {
            mScreenStateListener = listener;
        }

        if (receiver != null) {
            // screen状态广播接收者
            IntentFilter screenStatusIF = new IntentFilter();
            screenStatusIF.addAction(Intent.ACTION_SCREEN_OFF); //锁屏
            screenStatusIF.addAction(Intent.ACTION_SCREEN_ON); //屏幕打开
            screenStatusIF.addAction(Intent.ACTION_USER_PRESENT); //解锁
            // The new Handler is bound to the calling thread's Looper, so onReceive runs on that
            // thread and register must be called from a thread that has a Looper.
            mContext.registerReceiver(receiver, screenStatusIF,"", new Handler());
        }
    }

    /**
     * 停止screen状态广播接收器
     */
    public void unregister() {
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
            // Nulling the receiver makes a second unregister a no-op instead of an
            // unregisterReceiver call for a receiver that is no longer registered.
            receiver = null;
        }
    }

    /**
     * 屏幕状态的监听
     */
    public interface ScreenStateListener {// 返回给调用者屏幕状态信息

        public void onScreenOn();// 开屏

        public void onScreenOff();// 锁屏

        public void onUserPresent();// 解锁
    }

}
