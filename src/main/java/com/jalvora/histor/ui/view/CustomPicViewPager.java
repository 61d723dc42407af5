/*
 * Wraps ViewPager's touch handling for picture pages. While disabled, both methods return false,
 * so touches go only to the pages' views. An IllegalArgumentException thrown by ViewPager during a
 * multi-finger gesture is caught, and that event is reported as not handled.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for zoomable pictures: a pinch that ends with the pointers in an order ViewPager does
 * not expect makes it throw "pointerIndex out of range"; such an event is dropped instead. While
 * disabled (setEnabled(false)) it does not swipe.
 */
public class CustomPicViewPager extends ViewPager {

    public CustomPicViewPager(Context context) {
        super(context);
    }

    public CustomPicViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Checked before calling ViewPager, so a disabled pager neither steals nor consumes
        // gestures and leaves them to a zoomed picture.
        if (!isEnabled()) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
