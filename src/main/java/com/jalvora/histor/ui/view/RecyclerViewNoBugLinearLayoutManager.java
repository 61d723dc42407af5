/*
 * Overrides two LinearLayoutManager hooks. The layout pass swallows and logs
 * IndexOutOfBoundsException, and predictive item animations are switched off.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.socks.library.KLog;

/**
 * LinearLayoutManager for lists whose data changes under a running layout (task lists updated
 * from transfer threads): RecyclerView then throws "Inconsistency detected"; that layout pass is
 * skipped instead of crashing, and the next notify lays the list out again.
 */
public class RecyclerViewNoBugLinearLayoutManager extends LinearLayoutManager {

    public RecyclerViewNoBugLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            KLog.e("RecyclerViewNoBugLinearLayoutManager", e.toString());
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // With false, RecyclerView runs no pre-layout pass for predictive animations, and changes
        // use simple animations.
        return false;
    }
}
