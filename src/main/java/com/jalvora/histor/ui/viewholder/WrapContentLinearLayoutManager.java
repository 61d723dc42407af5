/*
 * A LinearLayoutManager whose layout pass is guarded: any exception thrown while the parent lays
 * out children is printed and dropped, so the RecyclerView keeps running.
 */
package com.jalvora.histor.ui.viewholder;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that skips a layout pass which fails because the adapter's data changed
 * under it (IndexOutOfBoundsException), instead of ending the app. The same class as the ones
 * nested in HSBdpanBaseBrowser and HSH100AllBaseBrowser, for the task-list fragments.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Both catch branches do the same thing, and the pass then ends without finishing the
        // views it was placing.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
