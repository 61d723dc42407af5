/*
 * Base holder that lets the adapter bind either row kind through one bindHolder call taking the
 * item and the RecyclerView payloads.
 */
package com.jalvora.histor.ui.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.bean.HSFileItem;

import java.util.List;

public abstract class MyViewHolder extends RecyclerView.ViewHolder {
    public MyViewHolder(View view) {
        super(view);
    }

    public abstract void bindHolder(HSFileItem files, List payloads);
}
