/*
 * Lets a class receive main-thread messages through OnReceiveMessageListener instead of
 * subclassing Handler. HandlerHolder forwards each message to the listener it was given.
 */
package com.jalvora.histor.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler helper: a main-thread handler that hands every message to a listener, so screens and
 * managers receive messages without subclassing Handler.
 */
public class HandlerUtils {

    public static class HandlerHolder extends Handler {

        private final OnReceiveMessageListener mListener;

        public HandlerHolder(OnReceiveMessageListener listener) {
            // Bound to the main looper, so handleMessage runs on the UI thread whichever thread
            // sends the message.
            super(Looper.getMainLooper());
            mListener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // With a null listener, messages are dropped.
            if (mListener != null) {
                mListener.handlerMessage(msg);
            }
        }
    }

    public interface OnReceiveMessageListener {
        void handlerMessage(Message msg);
    }
}
