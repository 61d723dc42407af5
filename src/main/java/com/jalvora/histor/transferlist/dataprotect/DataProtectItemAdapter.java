/*
 * Works on a single flat list in which header beans and task beans are interleaved.
 * getItemViewType picks the layout from isHeader, and onBindViewHolder hands a header its bean and
 * a task row the bean's protect item. Each row view stores its position in its tag at bind time.
 * One shared click listener reads the tag back and passes the list and position to the registered
 * listener.
 */
package com.jalvora.histor.transferlist.dataprotect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.ToolUtils;

import java.util.List;

/**
 * The data protection (mirror) tasks of the H100's two disks: a header for each disk with its
 * task count, and under an expanded header the disk's tasks with their progress. Taps go to the
 * page, which expands and collapses the headers.
 */
public class DataProtectItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * View type numbers returned by getItemViewType; any bean that is not a header gets ITEM.
     */
    private static final int HEADER = 0;
    private static final int ITEM = 1;

    private Context mContext;
    private List<HSTaskManageBAndPBean> mData;
    private OnRecyclerItemClickListener mOnItemClickListener;

    public DataProtectItemAdapter(Context context, List<HSTaskManageBAndPBean> data) {
        mContext = context;
        // Kept by reference: the page inserts and removes a disk's tasks under its header.
        mData = data;
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).isHeader() ? HEADER : ITEM;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view;
        RecyclerView.ViewHolder holder;
        if (viewType == HEADER) {
            view = inflater.inflate(R.layout.item_taskmanager_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.item_taskmanager_transfer, parent, false);
            holder = new ItemViewHolder(view);
        }
        // The adapter itself listens on every created view; the position comes from the tag, not
        // from the holder.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Set on every bind so a recycled view reports the position it now shows. The tag is only
        // as current as the last bind.
        holder.itemView.setTag(position);
        HSTaskManageBAndPBean bean = mData.get(position);
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bindData(bean);
        } else {
            ((ItemViewHolder) holder).bindData(bean.gethSTaskProtectItemBean());
        }
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // With no listener registered, taps are ignored.
            mOnItemClickListener.onItemClick(v, mData, (Integer) v.getTag());
        }
    }

    public void addOnItemClickListener(OnRecyclerItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnRecyclerItemClickListener {
        void onItemClick(View view, List<HSTaskManageBAndPBean> dataList, int position);
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView ivArrow;
        TextView tvName;
        TextView tvNum;

        HeaderViewHolder(View itemView) {
            super(itemView);
            ivArrow = itemView.findViewById(R.id.iv_arrow);
            tvName = itemView.findViewById(R.id.tv_header_name);
            tvNum = itemView.findViewById(R.id.tv_header_num);
            // The header layout's clear-all control is not used for these headers.
            itemView.findViewById(R.id.tv_clear_all).setVisibility(View.GONE);
        }

        void bindData(HSTaskManageBAndPBean header) {
            tvName.setText(header.getHeaderName());
            // For example, a header with 3 items shows "(3)".
            tvNum.setText("(" + header.getHeaderItems() + ")");
            // The arrow points down while expanded and up while collapsed.
            ivArrow.setImageResource(header.isExpand() ? R.mipmap.arrow_down_nor : R.mipmap.arrow_up_nor);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imgFile;
        TextView tvName;
        TextView tvFromTo;
        TextView tvProcess;
        ProgressBar progress;

        ItemViewHolder(View itemView) {
            super(itemView);
            imgFile = itemView.findViewById(R.id.img_file);
            tvName = itemView.findViewById(R.id.tv_file_name);
            tvFromTo = itemView.findViewById(R.id.tv_from_to);
            tvProcess = itemView.findViewById(R.id.tv_task_process);
            progress = itemView.findViewById(R.id.progress);
            // The transfer layout's checkbox, operation button and error row are hidden because
            // these rows only show progress.
            itemView.findViewById(R.id.cb).setVisibility(View.GONE);
            itemView.findViewById(R.id.img_operate).setVisibility(View.GONE);
            itemView.findViewById(R.id.ll_transfer_error).setVisibility(View.GONE);
        }

        void bindData(HSTaskProtectItemBean task) {
            // A bean without a task leaves the row with whatever a previous bind put there, since
            // nothing is reset.
            if (task == null) {
                return;
            }
            // A null path is treated as empty, so the name and route show blank instead of
            // failing.
            String path = task.getPath() == null ? "" : task.getPath();
            // The name is the text after the last '/', so "/data/photos" gives "photos". A path
            // with no slash is shown whole.
            tvName.setText(path.substring(path.lastIndexOf('/') + 1));
            tvFromTo.setText(path);
            imgFile.setImageResource(R.mipmap.folder);
            long total = task.getTotal_size();
            long done = task.getComplete_size();
            // The percentage is computed in long arithmetic before the int cast; for example, 750
            // of 1000 bytes gives 75. A zero or negative total shows 0.
            progress.setProgress(total > 0 ? (int) (done * 100 / total) : 0);
            // A task that has copied everything shows when it finished, others how far they are.
            if (total > 0 && done >= total && task.getDone_time() > 0) {
                // A done_time of 0 counts as unknown, so a finished task without it still shows
                // its sizes.
                tvProcess.setText(ToolUtils.parseTimeToYMD(task.getDone_time(), "yyyy-MM-dd HH:mm"));
            } else {
                tvProcess.setText(HSFileUtil.formatFromSize(done) + "/" + HSFileUtil.formatFromSize(total));
            }
        }
    }
}
