/*
 * Shows an animated run of dots. startLoading schedules a Timer task every 500 ms that advances
 * the dot text on the timer thread and posts setText to the main thread through the handler.
 * stopLoading cancels the timer and clears the text. Detaching cancels the timer and drops any
 * pending posts.
 */
package com.jalvora.histor.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class DotLoadingTextView extends TextView {
    /**
     * startLoading does not reset dotCount and dot, so a restarted animation continues where the
     * last one stopped.
     */
    private int dotCount = 1;
    private String dot = "";
    private Handler handler = new Handler(Looper.getMainLooper());


    public DotLoadingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public DotLoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DotLoadingTextView(Context context) {
        super(context);
    }

    public void startLoading() {
        setVisibility(View.VISIBLE);
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Cycle per 500 ms tick: ".", "..", "...", then "" while dotCount wraps to 1, so
                // one round takes 2 s.
                if (dotCount <= 3){
                    dot += ".";
                    dotCount++;
                }else {
                    dotCount = 1;
                    dot = "";
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DotLoadingTextView.this.setText(dot);
                    }
                });
            }
        };
        if (getTag() instanceof Timer) {
            ((Timer) getTag()).cancel();
        }
        Timer timer = new Timer();
        // The timer is kept in the view tag so stopLoading and detach can cancel it. Another
        // setTag call loses it, and each start cancels the one it replaces.
        setTag(timer);
        timer.schedule(timerTask ,0,500);
    }

    public void stopLoading() {
        // Visibility is left as it is, so after stopping the view stays visible with empty text.
        if (getTag() == null) return;
        if (getTag() instanceof  Timer) {
            Timer timer = (Timer) getTag();
            timer.cancel();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setText("");
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
       // Queued setText posts are dropped first, so no pending tick updates the detached view. The
       // text itself is not cleared here.
       handler.removeCallbacksAndMessages(null);

        if (getTag() == null) return;
        if (getTag() instanceof  Timer) {
            Timer timer = (Timer) getTag();
            timer.cancel();
        }
    }
}
