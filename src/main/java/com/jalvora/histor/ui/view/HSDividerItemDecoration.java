/*
 * Passes its arguments unchanged to RecyclerViewDivider, so callers choose the px thickness and
 * color. A lineOrientation of VERTICAL draws lines beside items instead.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;

/**
 * Divider of the task lists; lineOrientation 0 (HORIZONTAL) puts a line of dividerHeight px in
 * dividerColor under each row.
 */
public class HSDividerItemDecoration extends RecyclerViewDivider {

    public HSDividerItemDecoration(Context context, int lineOrientation, int dividerHeight, int dividerColor) {
        super(context, lineOrientation, dividerHeight, dividerColor);
    }
}
