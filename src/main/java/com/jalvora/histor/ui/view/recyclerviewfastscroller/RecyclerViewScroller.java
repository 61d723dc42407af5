/*
 * Contract between a list screen and its fast scroller: bind the list, forward its scroll events
 * through the returned listener, and report sort mode, back key and data changes.
 */
package com.jalvora.histor.ui.view.recyclerviewfastscroller;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A fast scroller bound to one RecyclerView: the list hands it its scroll events through
 * getOnScrollListener and tells it about new data, sort changes and the back key.
 */
public interface RecyclerViewScroller {

    void setRecyclerView(RecyclerView recyclerView);

    RecyclerView.OnScrollListener getOnScrollListener();

    void sortModeChange(int mode);

    void onKeyDownBack();

    void onAdapterDataChange(int size, String path);
}
