/*
 * Pages change only through code, since both touch hooks always refuse touches. The one-argument
 * setCurrentItem is forced to jump without animation.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that never swipes; pages change only through its tabs (setCurrentItem), without the
 * sliding animation.
 */
public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        // Every one-argument call jumps; the two-argument setCurrentItem(item, true) is not
        // overridden and still animates.
        super.setCurrentItem(item, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting leaves every touch to the current page.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The pager ignores the touches that reach it, so no drag ever starts.
        return false;
    }
}
