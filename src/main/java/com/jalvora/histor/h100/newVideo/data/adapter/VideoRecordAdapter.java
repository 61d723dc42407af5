/*
 * Lists VideoRecordBean entries with one VideoRecordViewHolder per record, all sharing one click
 * listener; refresh swaps in a new list and redraws every row.
 */
package com.jalvora.histor.h100.newVideo.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.VideoRecordBean;

import java.util.List;

public class VideoRecordAdapter extends RecyclerView.Adapter {
    private List<VideoRecordBean> recordBeanList;
    private Context context;
    private View.OnClickListener onClickListener;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public VideoRecordAdapter(Context context, List<VideoRecordBean> recordBeanList) {
        this.recordBeanList = recordBeanList;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.video_record_item, parent, false);
        // The listener is attached only when a row is created, so setOnClickListener must be
        // called before rows are first created.
        if  (onClickListener != null) {
            view.setOnClickListener(onClickListener);
        }
        return new VideoRecordViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoRecordViewHolder){
            ((VideoRecordViewHolder) holder).bindView(recordBeanList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list makes size() throw NullPointerException, which is caught here so the adapter
        // reports 0 rows.
        try {
            return recordBeanList.size();
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }



    public void refresh(List<VideoRecordBean> recordBeanList) {
        // Keeps the given list reference as it is, and notifyDataSetChanged rebinds every row.
        this.recordBeanList = recordBeanList;
        notifyDataSetChanged();

    }
}
