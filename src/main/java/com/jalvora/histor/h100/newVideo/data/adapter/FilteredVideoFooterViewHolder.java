/*
 * Holds the footer row of FilteredVideoAdapter and sets its text from the adapter's footer state
 * constants.
 */
package com.jalvora.histor.h100.newVideo.data.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;

public class FilteredVideoFooterViewHolder extends RecyclerView.ViewHolder {

    public FilteredVideoFooterViewHolder(@NonNull View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.progress);
        textView = itemView.findViewById(R.id.footer_textview);
    }

    private ImageView imageView;
    private TextView textView;

    public void bindView(int state) {
        // Each known state replaces the text. Any other value, such as NORMAL or FOOTER, falls to
        // default and keeps the text from the previous bind, and the progress image is never
        // changed here.
        switch (state){
            case FilteredVideoAdapter.FOOTER_LOADING_STATE:
                textView.setText(R.string.loading);
                break;
            case FilteredVideoAdapter.FOOTER_LOAD_FAILED_STATE:
                textView.setText(R.string.load_data_fail);
                break;
            case FilteredVideoAdapter.FOOTER_NO_MORE_STATE:
                textView.setText(R.string.no_more_data);
                break;
            default:
                break;
        }
    }

}
