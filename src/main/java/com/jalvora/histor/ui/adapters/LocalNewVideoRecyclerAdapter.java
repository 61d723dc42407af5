/*
 * Shows local videos as a two-column grid of cards, reusing the parent adapter's list, listeners
 * and edit flag. Every position is drawn as a video card by LocalNewVideoItemHolder, which
 * receives the whole list, the position, the edit flag and the computed width when bound.
 */
package com.jalvora.histor.ui.adapters;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.h100.newVideo.data.adapter.LocalNewVideoItemHolder;
import com.jalvora.histor.h100.newVideo.data.adapter.NewVideoItemHolder;

import java.util.List;

/**
 * 新版视频
 */

public class LocalNewVideoRecyclerAdapter extends LocalRecyclerAdapter {

    public LocalNewVideoRecyclerAdapter(Activity activity, List<HSFileItemForOperation> list) {
        super(activity,list);

        int widthPixels;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthPixels = dm.widthPixels;
        float density = activity.getResources().getDisplayMetrics().density;
        // Overwrites the four-column width the parent constructor computed: for 1080 px at density
        // 3.0 this gives (1080-24)/2 = 528 px.
        itemWidth = (widthPixels - (int) (8 * density + 0.5f)) / 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case ITEM:
                View view = inflater.inflate(R.layout.new_video_item_layout, parent, false);
                // The long-click, click and touch listeners must be set on the adapter before
                // views are created, because they are attached only here.
                view.setOnLongClickListener(longClickListener);
                view.setOnClickListener(clickListener);
                view.setOnTouchListener(touchListener);
                holder = new LocalNewVideoItemHolder(mContext, view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NewVideoItemHolder) {
            ((NewVideoItemHolder) holder).bindView(items, position, isEdit, itemWidth);
        }
    }

    @Override
    public void refresh(List<HSFileItemForOperation> list, boolean isEdit) {
        // Unlike the parent, the list is stored as given and no date header entries are inserted,
        // and headerPositionList is left as it was.
        this.isEdit = isEdit;
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is a video card, so no header rows are drawn by this adapter.
        return ITEM;
    }
}
