/*
 * Common RecyclerView holder base that the file grid and list holders here extend.
 */
package com.jalvora.histor.ui.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
