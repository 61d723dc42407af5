/*
 * Locks a TabLayout against touch. When isCanScroll is false, onInterceptTouchEvent returns true,
 * so tab views never receive touches, and onTouchEvent returns true, so the strip swallows them
 * without scrolling or switching tabs.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.material.tabs.TabLayout;

/**
 * TabLayout whose tabs can be locked (setIsCanScroll(false)), e.g. while tasks are being edited.
 */
public class CustomTabLayout extends TabLayout {
    /**
     * True by default; the OR short-circuits, so TabLayout's own handling runs only while
     * unlocked.
     */
    private boolean isCanScroll = true;

    public CustomTabLayout(Context context) {
        super(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsCanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !isCanScroll || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !isCanScroll || super.onTouchEvent(ev);
    }
}
