/*
 * Wraps the base pager's touch handling so that an IllegalArgumentException thrown while handling
 * an event is caught and the event counts as unhandled.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of zoomable pictures: pinch gestures can make ViewPager throw "pointerIndex out of
 * range"; such an event is dropped instead of crashing.
 */
public class ScaleViewPager extends BaseAnimCloseViewPager {

    public ScaleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the gesture with the children instead of taking it.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false reports this event as not consumed.
            return false;
        }
    }
}
