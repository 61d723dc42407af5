/*
 * Gives every list item, the last one included, the same bottom gap of bottomSpace pixels.
 */
package com.jalvora.histor.ui.video;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecycleViewItemDecoration extends RecyclerView.ItemDecoration {
    private int bottomSpace = 0;

    public RecycleViewItemDecoration(int bottomSpace) {
        this.bottomSpace = bottomSpace;
    }


    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The base call sets all sides to 0 first, so only the bottom offset applies.
        outRect.bottom = bottomSpace;
    }
}
