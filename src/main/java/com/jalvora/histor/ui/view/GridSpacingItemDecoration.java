/*
 * Adds left, top and right spacing to grid items in a RecyclerView; the values are given in dp and
 * converted to pixels once, at construction. getItemOffsets picks its rule from the adapter's
 * class. FirstClassAlbumAdapter and BabyImageAddToAlbumAdapter zero out certain view types and
 * count columns from their custom header position, ImageAddToAlbumAdapter counts columns from
 * position 0, and any other adapter leaves outRect as passed in. No item gets bottom spacing.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.ui.adapters.album.BabyImageAddToAlbumAdapter;
import com.jalvora.histor.ui.adapters.album.FirstClassAlbumAdapter;
import com.jalvora.histor.ui.adapters.album.ImageAddToAlbumAdapter;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;

    private int leftSpacing;

    private int rightSpacing;

    private int topSpacing;

    private int betweenSpacing;

    private Context mContext;

    public GridSpacingItemDecoration(Context context, int spanCount, float left, float right, float top, float between) {
        super();
        this.spanCount=spanCount;
        this.mContext= context;

        this.leftSpacing = dipToPx(mContext,left);
        this.rightSpacing = dipToPx(mContext,right);
        this.topSpacing = dipToPx(mContext,top);
        this.betweenSpacing = dipToPx(mContext,between);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, final RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter instanceof FirstClassAlbumAdapter) {
            if (((FirstClassAlbumAdapter) adapter).getItemViewType(position) == 1) {
                outRect.set(0, 0, 0, 0);
            } else {
                // Positions at or after the header position are renumbered from it. With spanCount
                // 2 and head_position 3, position 4 becomes 1, (1-1)%2 is 0, and it gets the
                // left-column offsets; position 5 becomes 2 and gets the other side. Relative
                // position 0 gives -1 % 2 = -1, so it falls to the else branch.
                int head_position = ((FirstClassAlbumAdapter) adapter).getCustomHeaderPosition();
                if (position >= head_position) {
                    position = position - head_position;
                }
                if ((position - 1) % spanCount == 0){
                    outRect.set(leftSpacing, topSpacing, betweenSpacing / 2, 0);
                }else {
                    outRect.set(betweenSpacing / 2, topSpacing, rightSpacing,  0);
                }
            }
        }else if (adapter instanceof ImageAddToAlbumAdapter){
            // There is no header shift here; with spanCount 3, positions 0, 3 and 6 take
            // leftSpacing.
            if (position % spanCount == 0) {
                outRect.set(leftSpacing, topSpacing, betweenSpacing / 2, 0);
            } else {
                outRect.set(betweenSpacing / 2, topSpacing, rightSpacing, 0);
            }
        }else if (adapter instanceof BabyImageAddToAlbumAdapter) {
            BabyImageAddToAlbumAdapter babyAdapter = (BabyImageAddToAlbumAdapter) adapter;
            // Each offset below is reduced by the shadow width, which is converted from dp like
            // the other spacings.
            int shadowWidth = dipToPx(mContext, babyAdapter.getShadowWidth());
            if (babyAdapter.getItemViewType(position) == 1 ||
                    babyAdapter.getItemViewType(position) == 4) {
                outRect.set(0, 0, 0, 0);
            } else {
                int head_position = babyAdapter.getCustomHeaderPosition();
                if (position >= head_position) {
                    position = position - head_position;
                }
                if ((position - 1) % spanCount == 0) {
                    outRect.set(leftSpacing - shadowWidth, topSpacing - shadowWidth,
                            betweenSpacing / 2 - shadowWidth, 0);
                } else {
                    outRect.set(betweenSpacing / 2 - shadowWidth, topSpacing - shadowWidth,
                            rightSpacing - shadowWidth, 0);
                }
            }
        }
    }

    /**
     * dip to px
     */
    private int dipToPx(Context context, float dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5
        // + 0.5 = 8 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
