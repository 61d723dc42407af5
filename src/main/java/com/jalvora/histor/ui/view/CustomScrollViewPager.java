/*
 * Lets callers stop a ViewPager from paging. With noScroll set, both touch methods return false
 * before ViewPager sees the event, so drags neither change the page nor are consumed, and child
 * views still get them.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping is switched off with setNoScroll(true), e.g. in edit mode.
 */
public class CustomScrollViewPager extends ViewPager {
    /**
     * False by default, so the pager swipes until setNoScroll(true).
     */
    private boolean noScroll = false;

    public CustomScrollViewPager(Context context) {
        super(context);
    }

    public CustomScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !noScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !noScroll && super.onTouchEvent(ev);
    }
}
