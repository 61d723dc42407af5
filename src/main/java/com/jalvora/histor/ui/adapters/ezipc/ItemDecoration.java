/*
 * Draws light divider lines for a two-column RecyclerView grid. getItemOffsets insets every cell
 * by 1 px on each side, leaving a 2 px gap between neighbours. onDraw paints under the children a
 * 2 px strip below each one plus a vertical line on the inner edge of each column. Columns are
 * told apart by the parity of the child's index among attached views, not by its adapter position.
 * Each callback logs through KLog under a fixed tag.
 */
package com.jalvora.histor.ui.adapters.ezipc;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.socks.library.KLog;

/**
 * 两列网格的分割线
 */
public class ItemDecoration extends RecyclerView.ItemDecoration {
    private static final String tag = "zyqid";
    private int mSizeGridSpacingPx;
    private int mGridSize;
    private boolean mNeedLeftSpacing = false;

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        //获取绘制区域的左右边界
        int left = parent.getPaddingLeft();
        // The horizontal strips span the parent's full width inside its padding, so one strip
        // covers both cells of a row.
        int right = parent.getWidth() - parent.getPaddingRight();
        //获取到这个网格布局当前页面中一共有多少个Item View
        int childCount = parent.getChildCount();

        KLog.i(tag, "childCount : " + childCount);
        //依次遍历它们
        for (int i = 0; i <= childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            //绘制底部的矩形分割线
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + 2;
            Rect dividerRect = new Rect(left, top, right, bottom);
            Paint dividerPaint = new Paint();
            dividerPaint.setColor(Color.parseColor("#f3f7ff"));
            c.drawRect(dividerRect, dividerPaint);

            // An even index is taken as the left column and gets a line on its right edge. An odd
            // index is the right column and gets one on its left edge, so each pair shares a 2 px
            // center line. A last child at an even index has no right-hand partner, so its own
            // line is drawn 2 px wide.
            if (i % 2 == 0) {
                //偶数去绘制右边
                //遍历到最后一个Item View
                if (i == childCount - 1) {
                    //加粗处理
                    c.drawRect(new Rect(child.getRight(), child.getTop(), child.getRight() + 2, child.getBottom()), dividerPaint);
                } else {
                    c.drawRect(new Rect(child.getRight(), child.getTop(), child.getRight() + 1, child.getBottom()), dividerPaint);
                }
            } else {
                //奇数绘制左边
                c.drawRect(new Rect(child.getLeft()-1, child.getTop(), child.getLeft(), child.getBottom()), dividerPaint);
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        KLog.i(tag, "onDrawOver : ");
        //子项数量为奇数的时候
        if (parent.getChildCount() % 2 == 1) {
            int parentBottom = parent.getBottom();
            int parentRight = parent.getRight();

            KLog.i(tag, "parentBottom = " + parentBottom + " , parentRight = " + parentRight);

            View childOne = parent.getChildAt(0);
            int childWidth = childOne.getWidth();
            int childHeight = childOne.getHeight();

            KLog.i(tag, "childWidth = " + childWidth + " , childHeight = " + childHeight);

            int childPaddingBottom = childOne.getPaddingBottom();
            int childPaddingTop = childOne.getPaddingTop();


            KLog.i(tag, "childPaddingBottom = " + childPaddingBottom + " , childPaddingTop = " + childPaddingTop);

            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            Rect rect = new Rect(parentRight - childWidth, parentBottom - (childHeight + childPaddingTop + childPaddingBottom), parentRight, parentBottom);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //计算当前Item View的位置
        int position = parent.getChildAdapterPosition(view);
        int amount = parent.getChildCount();

        KLog.e(tag, "position : " + position + " , amount : " + amount);

        int column = position % 2;
        outRect.set(1, 1, 1, 1);

        //位置等于子项数量时不需要偏移量
        if (position == amount) {
            outRect.set(0, 0, 0, 0);
        }
    }
}
