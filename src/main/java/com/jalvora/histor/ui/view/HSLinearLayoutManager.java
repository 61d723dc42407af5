/*
 * Wraps a default vertical LinearLayoutManager with a flag that canScrollVertically checks.
 * Callers can freeze the list without detaching it.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager whose scrolling can be switched off (setScrollEnabled(false)),
 * e.g. for a list shown inside another scrolling view.
 */
public class HSLinearLayoutManager extends LinearLayoutManager {
    /**
     * Scrolling is on until setScrollEnabled(false) is called.
     */
    private boolean isScrollEnabled = true;

    public HSLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // Returning false makes RecyclerView ignore vertical drags and flings; the flag cannot
        // enable scrolling that super does not allow.
        return isScrollEnabled && super.canScrollVertically();
    }
}
