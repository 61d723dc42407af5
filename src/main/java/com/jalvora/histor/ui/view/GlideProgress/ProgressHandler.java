/*
 * Shows download progress as a percentage on a button. Messages are handled on the main looper, so
 * the button is updated on the UI thread, and the activity is held weakly so messages are dropped
 * once it is gone.
 */
package com.jalvora.histor.ui.view.GlideProgress;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;

import java.lang.ref.WeakReference;

/**
 * Glide监听发送的进度，更新UI
 */

public class ProgressHandler extends Handler {

    private final WeakReference<Activity> mActivity;
    private final Button button;

    public ProgressHandler(Activity activity, Button button) {
        super(Looper.getMainLooper());
        mActivity = new WeakReference<Activity>(activity);
        this.button = button;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        final Activity activity = mActivity.get();
        if (activity != null && button != null) {
            if (msg.what == 1) {

                // 获取当前进度
                int progress = msg.arg1 * 100 / msg.arg2;
                // arg1 is the current amount and arg2 the total, so 512 of 2048 gives 25; any
                // negative result is shown as 100%.
                if (progress < 0) {
                    progress = 100;
                }

                // 获取显示百分比
                String progressStr = progress + "%";
                button.setText(progressStr);
            }
        }
    }

}
