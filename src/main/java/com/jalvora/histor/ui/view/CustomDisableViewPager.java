/*
 * Turns a ViewPager's swiping on and off. When pagingEnabled is false, both touch methods return
 * false without calling ViewPager, so the pager never intercepts or consumes a drag and touches
 * reach the page's own views.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping is turned on and off with setPagingEnabled.
 */
public class CustomDisableViewPager extends ViewPager {
    /**
     * Starts true, so the pager behaves as a plain ViewPager until setPagingEnabled(false).
     */
    private boolean pagingEnabled = true;

    public CustomDisableViewPager(Context context) {
        super(context);
    }

    public CustomDisableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
