/*
 * Adds to ListAdapter the two hooks a sticky-header grid needs: a group key for each position and
 * a header view for a group, which may reuse convertView.
 */
package com.jalvora.histor.ui.view.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Grid adapter whose items are grouped under headers: adjacent items with the same header id
 * share one header, made by getHeaderView for the first item of the group.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
