/*
 * Reports outgoing calls and call-state changes to one CallStateListener. register stores the
 * callback and registers an inner receiver for outgoing-call and phone-state broadcasts. An
 * outgoing-call broadcast calls onCallOUT directly, while a phone-state broadcast attaches a
 * PhoneStateListener to TelephonyManager, which maps idle, ringing and off-hook to the other
 * callbacks. unregister removes the receiver and detaches that listener.
 */
package com.jalvora.histor.ui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class HSPhoneStateListener {
    private Context mContext;
    private PhoneStateReceiver receiver;
    private PhoneStateListener mListener;
    private TelephonyManager tm;
    private CallStateListener mCallStateListener;

    public HSPhoneStateListener(Context context) {
        mContext = context;
        receiver = new PhoneStateReceiver();
    }

    /**
     * A null argument keeps any earlier listener, and the receiver is still registered.
     */
    public void register(CallStateListener listener) {
        if (listener != null) {
            mCallStateListener = listener;
        }
        // After unregister has run, receiver is null and register no longer registers anything.
        if (receiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            mContext.registerReceiver(receiver, intentFilter);
        }

    }

    /**
     * Detaching with LISTEN_NONE stops the call-state callbacks, which are not tied to the
     * receiver; clearing receiver makes a second call skip unregisterReceiver.
     */
    public void unregister() {
        if(receiver!=null){
            mContext.unregisterReceiver(receiver);
            if (tm != null) {
                tm.listen(mListener, PhoneStateListener.LISTEN_NONE);
                mListener = null;
                tm = null;
            }
            receiver=null;
        }

    }

    public class PhoneStateReceiver extends BroadcastReceiver {
        /**
         * Each call state goes to its matching callback only when a listener was set; other states
         * are ignored.
         */
        public PhoneStateListener listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        Log.e("cym", "挂断 ");
                        if (mCallStateListener != null) {
                            mCallStateListener.onCallIDLE();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        Log.e("cym", "响铃 ");
                        if (mCallStateListener != null) {
                            mCallStateListener.onCallRING();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Log.e("cym", "接听 ");
                        if (mCallStateListener != null) {
                            mCallStateListener.onCallOFFHOOK();
                        }
                        break;

                }


            }
        };

        @Override
        public void onReceive(Context context, Intent intent) {
            String current = intent.getAction();
            System.out.println("action" + current);
            if (current.equals("android.intent.action.NEW_OUTGOING_CALL")) {
                String number = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
                Log.e("cym", "去电:" + number);
                if (mCallStateListener != null) {
                    mCallStateListener.onCallOUT();
                }

            } else {
                // Each phone-state broadcast re-attaches the same listener and stores it and the
                // manager in the outer fields, which unregister needs to detach it.
                mListener = listener;
                tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                tm.listen(mListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }

    /**
     * Implemented by the caller of register; onCallOUT comes from the outgoing-call broadcast, the
     * other three from TelephonyManager's call state.
     */
    public interface CallStateListener {
        void onCallIDLE();

        void onCallRING();

        void onCallOFFHOOK();

        void onCallOUT();
    }
}
