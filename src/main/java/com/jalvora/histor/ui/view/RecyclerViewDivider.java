/*
 * Pairs two ItemDecoration hooks. getItemOffsets reserves dividerHeight px after each item, and
 * onDraw paints the divider rectangle into that gap. Both use the same position test, so a line is
 * drawn only where space was reserved. Any lineOrientation other than HORIZONTAL is treated as
 * vertical.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 分割线 drawn after every item but the last. lineOrientation is the orientation of the line:
 * HORIZONTAL draws lines under the rows of a vertical list, VERTICAL lines beside the items of a
 * horizontal one. dividerHeight is in px.
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    /**
     * The color is set once in the constructor and shared by every line drawn.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mLineOrientation;
    private final int mDividerHeight;

    public RecyclerViewDivider(Context context, int lineOrientation, int dividerHeight, int dividerColor) {
        mLineOrientation = lineOrientation;
        mDividerHeight = dividerHeight;
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With 5 items, positions 0 to 3 get a gap and 4 does not. An empty list gives a limit of
        // -1, so nothing gets one. A child with no adapter position, such as one being removed,
        // gets no gap either.
        if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (mLineOrientation == LinearLayoutManager.HORIZONTAL) {
            // Gap below the row for a horizontal line; otherwise the gap goes to the item's right.
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, mDividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // The same test as getItemOffsets, so no line is drawn over an item that has no gap.
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            // RecyclerView gives its children RecyclerView.LayoutParams, so this cast holds.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mLineOrientation == LinearLayoutManager.HORIZONTAL) {
                // Translation is added so the line follows an animating item, e.g. bottom 200,
                // margin 0 and height 2 draw from 200 to 202.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                // The line spans the list's width inside its left and right padding.
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + mDividerHeight, mPaint);
            } else {
                // The vertical line starts at the item's right edge and spans the height inside
                // the top and bottom padding.
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                c.drawRect(left, parent.getPaddingTop(), left + mDividerHeight,
                        parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }
}
