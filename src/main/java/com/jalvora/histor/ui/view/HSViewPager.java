/*
 * Gates both touch hooks on one flag, so a disabled pager neither steals touches from its pages
 * nor moves on its own.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off (setScroll(false)), e.g. while files are being
 * chosen; setCurrentItem still changes the page.
 */
public class HSViewPager extends ViewPager {
    /**
     * Swiping is on until setScroll(false).
     */
    private boolean isScroll = true;

    public HSViewPager(Context context) {
        super(context);
    }

    public HSViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets the page keep the touch, so its own clicks and scrolling still
        // work.
        return isScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, touches that reach the pager itself are ignored, so no drag starts.
        return isScroll && super.onTouchEvent(ev);
    }
}
