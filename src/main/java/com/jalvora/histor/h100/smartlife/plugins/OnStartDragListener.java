/*
 * Lets a list row ask its host to start dragging it.
 */
package com.jalvora.histor.h100.smartlife.plugins;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 拖动监听，可以触发拖动
 */

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
