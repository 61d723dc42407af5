/*
 * Lets the items of a FirstClassAlbumAdapter be reordered by long-press drag, but only below the
 * adapter's custom header position. Dragging is switched on or off through the adapter's
 * isCanDrag. onMove moves the dragged item through the adapter's total data list one neighbour at
 * a time, then notifies the move and calls onItemMoveComplete. No swipe directions are given, so
 * swiping does nothing.
 */
package com.jalvora.histor.ui.adapters.album;

import android.os.Build;
import android.widget.FrameLayout;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

public class DragItemTouchHelperCallBack extends ItemTouchHelper.Callback {
    private FirstClassAlbumAdapter mAdapter;
    private FrameLayout.LayoutParams oldLayout;
    private int oldHeight, oldWidth;

    public DragItemTouchHelperCallBack(FirstClassAlbumAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Rows at or before the header get no drag flags and cannot be picked up.
        int customHeaderPos = mAdapter.getCustomHeaderPosition();
        int position = viewHolder.getAdapterPosition();
        // Only items after the custom header may be dragged
        if (position > customHeaderPos) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }
        return makeMovementFlags(0, 0);
    }




    @Override
    public boolean isLongPressDragEnabled() {
        return mAdapter.isCanDrag();
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The target must also lie past the header, so the header and the rows above it keep their
        // places.
        if (target.getAdapterPosition() > ((FirstClassAlbumAdapter) recyclerView.getAdapter()).getCustomHeaderPosition()) {
            final int sPosition = source.getAdapterPosition();
            final int tPosition = target.getAdapterPosition();
            // Swapping with each neighbour in turn shifts the rows in between by one. Moving 2 to
            // 5 swaps (2,3), (3,4) and (4,5), so the item ends at 5 and the old rows 3 to 5 move
            // up to 2 to 4, which matches notifyItemMoved.
            if (sPosition < tPosition) {
                for (int i = sPosition; i < tPosition; i++)
                    Collections.swap(mAdapter.getTotalData(), i, i + 1);

            } else {
                for (int i = sPosition; i > tPosition; i--)
                    Collections.swap(mAdapter.getTotalData(), i, i - 1);

            }
            // The notification is sent after the data has changed, so the animation matches the
            // list.
            mAdapter.notifyItemMoved(sPosition, tPosition);
            mAdapter.onItemMoveComplete();
            return true;
        }
        return true;

    }

    /**
     * Left empty because getMovementFlags gives no swipe directions.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
    }


}
