/*
 * Maps a list's orientation onto the line orientation RecyclerViewDivider expects, so callers can
 * pass the list's own orientation.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * 分割线 for a list of the given orientation: a VERTICAL list gets lines under its rows, a
 * HORIZONTAL one lines beside its items. dividerHeight is in px.
 */
public class RecycleViewDivider extends RecyclerViewDivider {

    public RecycleViewDivider(Context context, int listOrientation, int dividerHeight, int dividerColor) {
        // VERTICAL becomes HORIZONTAL, a line under each row; any other value becomes VERTICAL, a
        // line beside each item.
        super(context, listOrientation == LinearLayoutManager.VERTICAL ? LinearLayoutManager.HORIZONTAL
                : LinearLayoutManager.VERTICAL, dividerHeight, dividerColor);
    }
}
