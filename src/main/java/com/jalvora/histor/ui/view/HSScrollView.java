/*
 * ScrollView that takes a touch gesture away from its children once the finger has moved
 * vertically farther than the system touch slop, so vertical drags go to scrolling rather than to
 * a child.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class HSScrollView extends ScrollView {
    /**
     * The down position is kept in raw screen coordinates; only downY is compared later.
     */
    private int downX;
    private int downY;
    private int mTouchSlop;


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

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Intercept once the vertical drag exceeds the touch slop
                int moveY = (int) event.getRawY();
                // With a slop of 8 px, a down at y=100 and a move to y=109 gives 9 > 8, so the
                // gesture is intercepted; moves within the slop fall through to the default
                // handling.
                if (Math.abs(moveY-downY) > mTouchSlop) {
                    return true;
                }
        }
        return super.onInterceptTouchEvent(event);
    }
}
