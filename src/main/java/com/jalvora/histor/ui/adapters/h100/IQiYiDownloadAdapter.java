/*
 * Shows each iQiyi download task as a row of the shared transfer layout, with its name, full save
 * path, size and a clamped percentage. The constructor and refresh both set mTasks and turn a null
 * list into an empty one, so getItemCount and onBindViewHolder never meet null. refresh then
 * redraws every row with notifyDataSetChanged, and each ViewHolder looks its views up once and
 * hides the layout parts this list does not use.
 */
package com.jalvora.histor.ui.adapters.h100;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.IQiYiDownloadBean;
import com.jalvora.histor.utils.HSFileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The iQiyi videos the H100 downloads: name, where it is saved under the iQiyi data folder, size
 * and progress. The page polls the H100 and hands each new list to refresh.
 */
public class IQiYiDownloadAdapter extends RecyclerView.Adapter<IQiYiDownloadAdapter.ViewHolder> {
    private Context mContext;
    private List<IQiYiDownloadBean.AllBean> mTasks;
    /**
     * Folder that relative task paths are joined to; when it is null, paths are shown as the task
     * gives them.
     */
    private String dataPath;

    public IQiYiDownloadAdapter(Context context, List<IQiYiDownloadBean.AllBean> tasks, String dataPath) {
        mContext = context;
        mTasks = tasks == null ? new ArrayList<IQiYiDownloadBean.AllBean>() : tasks;
        this.dataPath = dataPath;
    }

    public void refresh(List<IQiYiDownloadBean.AllBean> tasks) {
        mTasks = tasks == null ? new ArrayList<IQiYiDownloadBean.AllBean>() : tasks;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mTasks.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_taskmanager_transfer, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        IQiYiDownloadBean.AllBean task = mTasks.get(position);
        holder.tvName.setText(task.getName());
        String path = task.getPath() == null ? "" : task.getPath();
        // A relative path is joined to dataPath, so dataPath "/sdcard/x" and path "v/a.mp4" show
        // "/sdcard/x/v/a.mp4"; a path starting with "/" is shown unchanged.
        holder.tvFromTo.setText(dataPath == null || path.startsWith("/") ? path : dataPath + "/" + path);
        // Keeps the bar and the text between 0 and 100, so a reported 120 shows 100% and -5 shows
        // 0%.
        int progress = Math.max(0, Math.min(100, task.getProgress()));
        holder.progress.setProgress(progress);
        holder.tvProcess.setText(HSFileUtil.formatFromSize(task.getSize()) + "  " + progress + "%");
        holder.imgFile.setImageResource(R.mipmap.vid);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgFile;
        TextView tvName;
        TextView tvFromTo;
        TextView tvProcess;
        ProgressBar progress;

        ViewHolder(View itemView) {
            super(itemView);
            imgFile = itemView.findViewById(R.id.img_file);
            tvName = itemView.findViewById(R.id.tv_file_name);
            tvFromTo = itemView.findViewById(R.id.tv_from_to);
            tvProcess = itemView.findViewById(R.id.tv_task_process);
            progress = itemView.findViewById(R.id.progress);
            // The transfer layout is shared with other lists; its checkbox, operate button and
            // error row are hidden for the holder's whole life.
            itemView.findViewById(R.id.cb).setVisibility(View.GONE);
            itemView.findViewById(R.id.img_operate).setVisibility(View.GONE);
            itemView.findViewById(R.id.ll_transfer_error).setVisibility(View.GONE);
        }
    }
}
