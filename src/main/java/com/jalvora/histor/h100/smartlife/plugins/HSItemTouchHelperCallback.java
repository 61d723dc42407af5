/*
 * Lets the plugin list be reordered by vertical drags, with swipe and long-press dragging off, so
 * a drag starts only through ItemTouchHelper.startDrag. Both moving and drawing are limited to
 * rows below the adapter's install header position: onMove swaps entries in the adapter's backing
 * list one step at a time, and onChildDraw clamps the vertical offset at the top and bottom of
 * that region. Selection and release are forwarded to view holders that implement
 * ItemTouchHelperViewHolder.
 */
package com.jalvora.histor.h100.smartlife.plugins;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * 此类用于处理列表项的滑动和拖动<br>
 * 其中滑动功能暂时用不上，默认已屏蔽
 */

public class HSItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private HSPluginItemAdapter mPluginItemAdapter;

    public HSItemTouchHelperCallback(HSPluginItemAdapter pluginItemAdapter) {
        mPluginItemAdapter = pluginItemAdapter;
    }


    /**
     * 设置RecyclerView哪种拖动或滑动的方式
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        // Up and down drags only; the swipe flags are 0.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    /**
     * 当被拖动的时候,回调此方法
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();

        // Rows at or above the install header are outside the movable region, so a negative header
        // position, or a source or target at or above it, rejects the move. Example: with the
        // header at 3, dragging row 5 to row 3 is refused, and to row 4 it is allowed.
        int pos = mPluginItemAdapter.getInstallHeaderPos();
        if(pos < 0) {
            return false;
        }

        if(from <= pos) {
            return false;
        }

        if(to <= pos) {
            return false;
        }

        // Adjacent swaps shift every item in between by one: moving 2 to 5 swaps (2,3), (3,4),
        // (4,5), so the dragged item ends at 5 and the items that were at 3 to 5 each move up one.
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(mPluginItemAdapter.getTotalData(), i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(mPluginItemAdapter.getTotalData(), i, i - 1);
            }
        }
        mPluginItemAdapter.notifyItemMoved(from, to);
        return true;
    }

    /**
     * 当滑动的时候，回调此方法
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    /**
     * item被拖动状态改变时的回调
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Because this is off, a drag begins only when the fragment's onStartDrag calls startDrag.
        return false;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The offset is clamped before the default drawing, so the dragged view is never drawn
        // past the edges of the movable region.
        super.onChildDraw(c, recyclerView, viewHolder, dX,
                getLimitedDy(recyclerView, viewHolder, dY),
                actionState, isCurrentlyActive);
    }

    // 限制拖动范围：不能拖到已安装区的第一项之上，也不能拖到最后一项之下
    private float getLimitedDy(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dY) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            if(((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.VERTICAL) {
                // The first movable row sits just below the install header and the last is the
                // final adapter item. Upward offset is zeroed on the first and downward on the
                // last. Example: with the header at 2, row 3 dragged with dY -40 is drawn with dY
                // 0.
                int maxTop = mPluginItemAdapter.getInstallHeaderPos() + 1;
                int maxBottom = recyclerView.getAdapter().getItemCount() - 1;
                if(viewHolder.getLayoutPosition() == maxTop) {
                    if(dY < 0) {
                        dY = 0;
                    }
                } else if(viewHolder.getLayoutPosition() == maxBottom) {
                    if(dY > 0) {
                        dY = 0;
                    }
                }
            }
        }

        return dY;
    }
}
