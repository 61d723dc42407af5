/*
 * Every call goes through show, which drops empty text and moves to the main thread. showNow then
 * cancels the previous toast and shows the new one. The single mToast is read and written only on
 * the main thread.
 */
package com.jalvora.histor.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jalvora.histor.filesmodel.HSApplication;

/**
 * Toasts on the application context. Callers run on any thread, so the toast is always shown from
 * the main thread; a new toast replaces the one still showing.
 */
public class ToastUtil {

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread the call
     * came from.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Only used inside showNow, which always runs on the main thread.
     */
    private static Toast mToast;

    public static void showShortToast(int resId) {
        show(HSApplication.getContext().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showShortToast(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(int resId) {
        show(HSApplication.getContext().getString(resId), Toast.LENGTH_LONG);
    }

    public static void showLongToast(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence text, final int duration) {
        // null and empty text are ignored, so callers need not check for a missing message.
        if (text == null || text.length() == 0) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the toast shows at once, not after the current message.
            showNow(text, duration);
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    showNow(text, duration);
                }
            });
        }
    }

    private static void showNow(CharSequence text, int duration) {
        if (mToast != null) {
            // Cancelling first keeps quick calls from queueing toasts that would show one after
            // another.
            mToast.cancel();
        }
        mToast = Toast.makeText(HSApplication.getContext(), text, duration);
        mToast.show();
    }
}
