/*
 * Reports touches outside the dialog window to a listener. onTouchEvent tests the event with
 * isOutside and notifies before handing the event to Dialog, which still applies its own
 * cancel-on-touch-outside rule.
 */
package com.jalvora.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * A dialog that tells its listener when a touch lands outside its window, before the usual
 * cancel-on-outside-touch runs.
 */
public class DialogCanDetectTouchOutside extends Dialog {

    public interface OnTouchOutsideListener {
        void onTouchOutside();
    }

    private OnTouchOutsideListener onTouchOutsideListener;

    public DialogCanDetectTouchOutside(Context context, int theme) {
        super(context, theme);
    }

    public void setOnTouchOutsideListener(OnTouchOutsideListener onTouchOutsideListener) {
        this.onTouchOutsideListener = onTouchOutsideListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onTouchOutsideListener != null && isShowing() && isOutside(event)) {
            onTouchOutsideListener.onTouchOutside();
        }
        return super.onTouchEvent(event);
    }

    private boolean isOutside(MotionEvent event) {
        // ACTION_OUTSIDE already means the touch fell outside the window, so no position check is
        // needed.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            return true;
        }
        // Only a press (ACTION_DOWN) is tested by position, so a drag does not notify on every
        // move.
        if (event.getAction() != MotionEvent.ACTION_DOWN || getWindow() == null) {
            return false;
        }
        View decorView = getWindow().getDecorView();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Event coordinates are relative to the window, so anything left of or above 0, or beyond
        // the decor view's width or height, is outside; e.g. y = -20 is 20 px above the dialog.
        return x < 0 || y < 0 || x > decorView.getWidth() || y > decorView.getHeight();
    }
}
