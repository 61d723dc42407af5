/*
 * Shows a panel inflated from layout_bottom_history_view in the activity's content frame. It
 * slides the panel up from below the screen until its top meets rlBgView's bottom edge, and on
 * dismiss slides it down and removes it. show() sizes and attaches the panel, then showHistroy
 * animates it in. dismiss() runs hideHistory, and so does a touch on the content container once
 * setCancelable(true) is set. isShowing and hideAnimator are shared so that a show can cancel a
 * hide that is still running.
 */
package com.jalvora.histor.h100.contacts.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import com.jalvora.histor.R;

public class HistoryBottomView {

    private int allHeight;
    private Context context;
    private View anorView;
    private ViewGroup decorView;
    private ViewGroup rootView;
    private ViewGroup contentContainer;
    private boolean isShowing = false;
    private int startColor = R.color.white;
    private View viewBlue, rlBgView;
    private OnAnimatorListener onAnimatorListener;
    private ObjectAnimator hideAnimator;

    public HistoryBottomView(Context context, View anorView, View rlBgView) {
        this.context = context;
        this.anorView = anorView;
        this.rlBgView = rlBgView;
        initViews();
    }

    protected void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The cast fails with ClassCastException for any context that is not an Activity.
        decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        rootView = (ViewGroup) inflater.inflate(
                R.layout.layout_bottom_history_view, decorView, false);
        contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
        viewBlue = contentContainer.findViewById(R.id.v_top_blue);
    }

    public void show() {
        if (isShowing) return;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        ViewGroup.LayoutParams layoutParams;

        // The panel height is the screen height minus rlBgView's bottom coordinate, e.g. 1920 -
        // 400 = 1520 px, so it fills exactly the space below that view once the slide ends there;
        // a view not yet laid out gives 0 here.
        int pxHeightBlue = rlBgView.getBottom();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        allHeight = outMetrics.heightPixels;
        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, allHeight - pxHeightBlue);

        rootView.setLayoutParams(layoutParams);
        // Cancelling a running hide still fires its onAnimationEnd, but the removal it posts runs
        // after showHistroy has set isShowing back to true, so it returns early and leaves the new
        // panel in place.
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        // A panel still sliding away is attached: it is taken off so that it is added anew.
        decorView.removeView(rootView);
        decorView.addView(rootView);
        showHistroy(rootView);
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void dismiss() {
        hideHistory(rootView);
    }

    public HistoryBottomView setCancelable(boolean cancelable) {
        if (cancelable) {
            contentContainer.setOnTouchListener(onCancelableTouchListener);
        } else {
            contentContainer.setOnTouchListener(null);
        }
        return this;
    }

    /**
     * isShowing becomes true when the slide starts, not when it ends, so show() ignores repeat
     * calls made mid-animation; translationY runs for 500 ms from allHeight to rlBgView's bottom.
     */
    public void showHistroy(View view) {
        isShowing = true;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", allHeight, rlBgView.getBottom());
        animator.addListener(new Animator.AnimatorListener() {

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onAnimatorListener != null) {
                    onAnimatorListener.onShowAnimatorEnd();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.setDuration(500);
        animator.start();
    }

    /**
     * backgroundColor is animated as an int through ArgbEvaluator, which blends alpha, red, green
     * and blue separately; startColor and endColor must be resolved color values, not resource
     * ids.
     */
    public void colorAnimation(View view, int startColor, int endColor) {
        ValueAnimator mAnimator = ObjectAnimator.ofInt(view, "backgroundColor", startColor, endColor);
        mAnimator.setDuration(500);
        mAnimator.setEvaluator(new ArgbEvaluator());
        mAnimator.start();
    }

    public void hideHistory(View view) {
        isShowing = false;
        // With only one value, the animator starts from the current translationY, so a dismiss
        // during the slide-in continues from where the panel is; the end offset is rootView's
        // bottom coordinate in its parent.
        ObjectAnimator animator = hideAnimator = ObjectAnimator.ofFloat(view, "translationY", rootView.getBottom());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal is posted rather than done inside the animation callback, and it is
                // skipped when show() has run again meanwhile, so onDismiss fires only for a panel
                // that was actually removed.
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowing) return;
                        decorView.removeView(rootView);
                        if (onAnimatorListener != null) {
                            onAnimatorListener.onDismiss(HistoryBottomView.this);
                        }
                    }
                });
            }
        });
        animator.setDuration(500);
        animator.start();
    }


    public ViewGroup getcontentContainer() {
        return contentContainer;
    }

    public HistoryBottomView setOnAnimatorListener(OnAnimatorListener l) {
        this.onAnimatorListener = l;
        return this;
    }

    public interface OnAnimatorListener {
        void onDismiss(Object object);

        void onShowAnimatorEnd();
    }

    /**
     * Dismisses on the first finger-down and returns false, so the touch is not consumed and the
     * container's own handling still runs.
     */
    public final View.OnTouchListener onCancelableTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dismiss();
            }
            return false;
        }
    };
}
