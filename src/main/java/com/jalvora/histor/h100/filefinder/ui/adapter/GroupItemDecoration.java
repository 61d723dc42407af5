/*
 * Reserves space above each row equal to its divider's intrinsic height in getItemOffsets, then
 * paints the divider into that space in onDraw. Both go through dividerAbove, which walks the
 * adapter's groups to place the position. Group sizes are read from the adapter at call time, so
 * the decoration follows data changes without being told of them. Each call walks every group
 * before the position. With no divider set, rows get no offset and nothing is drawn.
 */
package com.jalvora.histor.h100.filefinder.ui.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Dividers of the grouped duplicate-file list: the group divider above each group but the first,
 * the child divider between two rows of the same group.
 */
public class GroupItemDecoration extends RecyclerView.ItemDecoration {
    private final HSDuplicateFileFinderAdapter mAdapter;
    private Drawable mGroupDivider;
    private Drawable mChildDivider;

    public GroupItemDecoration(HSDuplicateFileFinderAdapter adapter) {
        mAdapter = adapter;
    }

    public void setGroupDivider(Drawable groupDivider) {
        mGroupDivider = groupDivider;
    }

    public void setChildDivider(Drawable childDivider) {
        mChildDivider = childDivider;
    }

    /** The divider above the item at this adapter position, or null. */
    private Drawable dividerAbove(int position) {
        // Adds up header, children and footer per group. Example: with sizes 3 and 4, the groups
        // start at 0 and 3; position 3 gets the group divider, position 5 a child divider,
        // position 0 none.
        int start = 0;
        for (int group = 0; group < mAdapter.getGroupCount(); group++) {
            int size = (mAdapter.hasHeader(group) ? 1 : 0) + mAdapter.getChildrenCount(group)
                    + (mAdapter.hasFooter(group) ? 1 : 0);
            if (position < start + size) {
                // The first row of a group, header or not, takes the group divider; the first
                // group's first row gets none, so the list starts flush.
                if (position == start) {
                    return group == 0 ? null : mGroupDivider;
                }
                return mChildDivider;
            }
            start += size;
        }
        // Positions past the last group get no divider.
        return null;
    }

    private static int heightOf(Drawable divider) {
        // A drawable without an intrinsic height reports -1, which counts as 0 here.
        return divider == null ? 0 : Math.max(0, divider.getIntrinsicHeight());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Only the top offset is set; a row with no adapter position, such as one being removed,
        // gets no space.
        outRect.set(0, position == RecyclerView.NO_POSITION ? 0 : heightOf(dividerAbove(position)), 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            Drawable divider = dividerAbove(position);
            int height = heightOf(divider);
            if (height > 0) {
                // translationY is added so that the divider moves with the row during item
                // animations.
                int bottom = child.getTop() + Math.round(child.getTranslationY());
                // Spans the padded width and ends at the row's top, filling the gap that
                // getItemOffsets reserved.
                divider.setBounds(parent.getPaddingLeft(), bottom - height,
                        parent.getWidth() - parent.getPaddingRight(), bottom);
                divider.draw(c);
            }
        }
    }
}
