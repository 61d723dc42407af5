/*
 * Fixes the thickness and color so every cloud-drive list draws the same line through
 * RecyclerViewDivider.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;

/**
 * Divider of the cloud-drive task lists: a 1 dp light line; lineOrientation 0 (HORIZONTAL) puts
 * it under each row.
 */
public class HSBDDividerItemDecoration extends RecyclerViewDivider {

    public HSBDDividerItemDecoration(Context context, int lineOrientation) {
        // 1 dp in px, never below 1: a density of 0.75 truncates to 0 and is raised to 1, and 3.0
        // gives 3 px.
        super(context, lineOrientation, Math.max(1, (int) context.getResources().getDisplayMetrics().density),
                0xFFF3F7FF);
    }
}
