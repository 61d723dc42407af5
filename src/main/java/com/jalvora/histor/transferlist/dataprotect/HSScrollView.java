/*
 * ScrollView that takes over a gesture from its children once the finger has moved vertically more
 * than the system touch slop from where it went down. Until then, and for other actions,
 * ScrollView's own decision applies.
 */
package com.jalvora.histor.transferlist.dataprotect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class HSScrollView extends ScrollView {
    public HSScrollView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public HSScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public HSScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private int mTouchSlop;//系统为我们提供的最小滑动距离。

    private int downY;//手指按下时的Y坐标。

    private int downX;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN://手指按下时，记录其坐标
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();
                break;

            case MotionEvent.ACTION_MOVE://手指移动时，如果移动的距离大于系统为我们提供的最小移动距离，则拦截事件。
                int moveY = (int) ev.getRawY();
                // Example: if the slop is 24 px, a 30 px vertical move returns true and the
                // children get ACTION_CANCEL. Horizontal distance is never compared.
                if (Math.abs(moveY - downY) > mTouchSlop) {
                    return true;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
