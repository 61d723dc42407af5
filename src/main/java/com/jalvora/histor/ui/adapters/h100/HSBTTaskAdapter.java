/*
 * mTasks is one flat list, shared with the screen, that mixes header rows and tasks.
 * getItemViewType picks the header, finished or transfer layout from the header flag and the
 * status "complete", and onCreateViewHolder builds the matching holder. Each row view has this
 * adapter as its click and long-click listener. onBindViewHolder stores the position in the view's
 * tag, so those handlers can pass the list and position to the screen's listeners. Edit mode, set
 * through refresh, shows the checkboxes and hides the row buttons, whose taps post an EventMsgBean
 * holding an action key and the task gid.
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
import com.jalvora.histor.bean.EventMsgBean;
import com.jalvora.histor.bt.task_manager.BTTaskBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSFileUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The H100's offline (BT) downloads: the unfinished header with its tasks, then the finished
 * header with its tasks, as the screen lays them out in one list. Taps and long presses go to the
 * screen; the pause, start and open-folder buttons post their request on the EventBus, where the
 * screen sends it to the H100.
 */
public class HSBTTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    /**
     * View types: header rows, tasks still transferring, and tasks whose status is "complete".
     */
    private static final int HEADER = 0;
    private static final int UNFINISHED = 1;
    private static final int FINISHED = 2;

    private Context mContext;
    /**
     * The caller's list itself is kept, not copied, so the screen's changes show after a notify.
     */
    private List<BTTaskBean.ResultBean> mTasks;
    /**
     * While true, checkboxes show and the pause, start, all-start and folder buttons are hidden.
     */
    private boolean isEdit = false;
    private OnRecyclerItemClickListener mOnItemClickListener;
    private OnRecyclerItemLongClickListener mOnItemLongClickListener;

    public HSBTTaskAdapter(Context context, List<BTTaskBean.ResultBean> tasks) {
        mContext = context;
        mTasks = tasks;
    }

    /**
     * Switches edit mode and rebinds every row, since all three row kinds draw differently in it.
     */
    public void refresh(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        BTTaskBean.ResultBean task = mTasks.get(position);
        if (task.isHeader()) {
            return HEADER;
        }
        // Any status but "complete", including null, error or waiting, uses the transfer layout.
        return "complete".equals(task.getStatus()) ? FINISHED : UNFINISHED;
    }

    @Override
    public int getItemCount() {
        return mTasks.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view;
        RecyclerView.ViewHolder holder;
        if (viewType == HEADER) {
            view = inflater.inflate(R.layout.item_taskmanager_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == FINISHED) {
            view = inflater.inflate(R.layout.item_taskmanager_finished, parent, false);
            holder = new FinishedViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.item_taskmanager_transfer, parent, false);
            holder = new TaskViewHolder(view);
        }
        // Listeners are attached once, when the row is created; the click reads the position from
        // the tag at click time.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BTTaskBean.ResultBean task = mTasks.get(position);
        // onClick and onLongClick read the position back from the tag.
        holder.itemView.setTag(position);
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bindData(task, position);
        } else if (holder instanceof FinishedViewHolder) {
            ((FinishedViewHolder) holder).bindData(task);
        } else {
            ((TaskViewHolder) holder).bindData(task);
        }
    }

    /**
     * The task's name: the torrent's name, else the last part of its first file's path, else the
     * address it is fetched from.
     */
    static String getTaskName(BTTaskBean.ResultBean task) {
        // Each level is checked for null before the next call, so any missing part falls through
        // to the next source.
        if (task.getBittorrent() != null && task.getBittorrent().getInfo() != null
                && task.getBittorrent().getInfo().getName() != null) {
            return task.getBittorrent().getInfo().getName();
        }
        if (task.getFiles() != null && task.getFiles().size() > 0) {
            BTTaskBean.ResultBean.FilesBean file = task.getFiles().get(0);
            if (file.getPath() != null && !file.getPath().isEmpty()) {
                // For the path "/mnt/a/movie.mkv" this returns "movie.mkv"; a path with no '/'
                // gives lastIndexOf -1, so the whole path is returned.
                return file.getPath().substring(file.getPath().lastIndexOf('/') + 1);
            }
            if (file.getUris() != null && file.getUris().size() > 0 && file.getUris().get(0).getUri() != null) {
                return file.getUris().get(0).getUri();
            }
        }
        // When there is no torrent name, no usable file path and no address, the gid names the
        // task.
        return task.getGid();
    }

    /**
     * Any unparsable value, null included, counts as 0, so a missing length shows as 0 and takes
     * the zero-total branch below.
     */
    private static long toLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Every button sends its request this way; the key names the action and the value is the task
     * gid, or empty for the all buttons.
     */
    private void post(String key, String value) {
        EventMsgBean bean = new EventMsgBean();
        bean.setMsgKey(key);
        bean.setMsgValue(value);
        EventBus.getDefault().post(bean);
    }

    private void bindCheckBox(ImageView cb, BTTaskBean.ResultBean task) {
        // The checkbox shows only in edit mode, and its image follows the task's selected flag.
        cb.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        cb.setImageResource(task.isSelected() ? R.drawable.choose_file_selector : R.drawable.unchoose_file_selector);
    }

    private void bindIcon(ImageView imgFile, String name) {
        // The icon is chosen from the extension of the task's display name.
        imgFile.setImageResource(HSApplication.getFileIconId(FileUtil.getExtensionName(name)));
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView ivArrow;
        TextView tvName;
        TextView tvNum;
        TextView tvOperate;

        HeaderViewHolder(View itemView) {
            super(itemView);
            ivArrow = itemView.findViewById(R.id.iv_arrow);
            tvName = itemView.findViewById(R.id.tv_header_name);
            tvNum = itemView.findViewById(R.id.tv_header_num);
            tvOperate = itemView.findViewById(R.id.tv_clear_all);
        }

        void bindData(final BTTaskBean.ResultBean header, int position) {
            // The unfinished header always comes first.
            final boolean unfinished = position == 0;
            tvName.setText(unfinished ? R.string.transferring : R.string.finished);
            // The count is wrapped in parentheses, so 3 shows as "(3)".
            tvNum.setText("(" + header.getHeaderItems() + ")");
            // The arrow points down while the group is expanded and up while it is collapsed.
            ivArrow.setImageResource(header.isExpanded() ? R.mipmap.arrow_down_nor : R.mipmap.arrow_up_nor);
            // Flag 1: something runs and nothing is paused, so all can be stopped; 2: all can start.
            if (unfinished && header.getHeaderItems() > 0 && !isEdit) {
                tvOperate.setVisibility(View.VISIBLE);
                // The text and the posted key are both chosen from the same flag when drawn and
                // when tapped.
                tvOperate.setText(header.getOperationFlag() == 1 ? R.string.all_stop : R.string.all_start);
                tvOperate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        post(header.getOperationFlag() == 1 ? "ALL_STOP" : "ALL_START", "");
                    }
                });
            } else {
                tvOperate.setVisibility(View.GONE);
                // The listener is cleared so a reused header view does not keep the unfinished
                // header's action.
                tvOperate.setOnClickListener(null);
            }
        }
    }

    class TaskViewHolder extends RecyclerView.ViewHolder {
        ImageView cb;
        ImageView imgFile;
        ImageView imgOperate;
        View llError;
        ProgressBar progress;
        TextView tvName;
        TextView tvFromTo;
        TextView tvProcess;

        TaskViewHolder(View itemView) {
            super(itemView);
            cb = itemView.findViewById(R.id.cb);
            imgFile = itemView.findViewById(R.id.img_file);
            imgOperate = itemView.findViewById(R.id.img_operate);
            llError = itemView.findViewById(R.id.ll_transfer_error);
            progress = itemView.findViewById(R.id.progress);
            tvName = itemView.findViewById(R.id.tv_file_name);
            tvFromTo = itemView.findViewById(R.id.tv_from_to);
            tvProcess = itemView.findViewById(R.id.tv_task_process);
        }

        void bindData(final BTTaskBean.ResultBean task) {
            String name = getTaskName(task);
            tvName.setText(name);
            bindIcon(imgFile, name);
            bindCheckBox(cb, task);
            long total = toLong(task.getTotalLength());
            long done = toLong(task.getCompletedLength());
            // done 250 of total 1000 gives 25; a total of 0 gives 0, so there is no division by
            // zero.
            progress.setProgress(total > 0 ? (int) (done * 100 / total) : 0);
            tvFromTo.setText(HSFileUtil.formatFromSize(done) + "/" + HSFileUtil.formatFromSize(total));
            String status = task.getStatus();
            // The error banner shows only for the status "error".
            llError.setVisibility("error".equals(status) ? View.VISIBLE : View.GONE);
            if ("active".equals(status)) {
                tvProcess.setText(HSFileUtil.formatFromSize(toLong(task.getDownloadSpeed())) + "/s");
            } else if ("waiting".equals(status)) {
                tvProcess.setText(R.string.wait_transfer);
            } else if ("paused".equals(status)) {
                tvProcess.setText(R.string.transfer_pause);
            } else {
                // Every status other than active, waiting and paused, such as error, shows the
                // failure text.
                tvProcess.setText(R.string.download_fail);
            }
            // An active task can be paused and a paused one started, once its last request is done.
            if (!isEdit && !task.isLoading() && ("active".equals(status) || "paused".equals(status))) {
                // Captured at bind time, so the tap posts the action that matches the icon shown.
                final boolean active = "active".equals(status);
                imgOperate.setVisibility(View.VISIBLE);
                imgOperate.setImageResource(active ? R.mipmap.l_pause : R.mipmap.l_begin);
                imgOperate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        post(active ? "PAUSE_ACTIVE_TASK" : "START_PAUSE_TASK", task.getGid());
                    }
                });
            } else {
                imgOperate.setVisibility(View.GONE);
                // The listener is cleared so a reused row cannot send an old task's request.
                imgOperate.setOnClickListener(null);
            }
        }
    }

    class FinishedViewHolder extends RecyclerView.ViewHolder {
        ImageView cb;
        ImageView imgFile;
        ImageView ivBox;
        TextView tvName;
        TextView tvFromTo;

        FinishedViewHolder(View itemView) {
            super(itemView);
            cb = itemView.findViewById(R.id.cb);
            imgFile = itemView.findViewById(R.id.img_file);
            ivBox = itemView.findViewById(R.id.iv_box);
            tvName = itemView.findViewById(R.id.tv_file_name);
            tvFromTo = itemView.findViewById(R.id.tv_from_to);
        }

        void bindData(final BTTaskBean.ResultBean task) {
            String name = getTaskName(task);
            tvName.setText(name);
            bindIcon(imgFile, name);
            bindCheckBox(cb, task);
            // A finished task shows only its total size, with no progress.
            tvFromTo.setText(HSFileUtil.formatFromSize(toLong(task.getTotalLength())));
            // The folder button is hidden in edit mode; a tap opens the folder of this task's gid.
            ivBox.setVisibility(isEdit ? View.GONE : View.VISIBLE);
            ivBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    post("TURN_TO_BT_DIR", task.getGid());
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            // The tag holds the position set at bind time; the whole list goes with it, since
            // headers and tasks share it.
            mOnItemClickListener.onItemClick(view, mTasks, (Integer) view.getTag());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (mOnItemLongClickListener != null) {
            mOnItemLongClickListener.onItemLongClick(view, mTasks, (Integer) view.getTag());
            // The long press counts as handled only when a listener exists; otherwise false lets
            // the view do its default.
            return true;
        }
        return false;
    }

    public interface OnRecyclerItemClickListener {
        void onItemClick(View view, List<BTTaskBean.ResultBean> tasks, int position);
    }

    public interface OnRecyclerItemLongClickListener {
        void onItemLongClick(View view, List<BTTaskBean.ResultBean> tasks, int position);
    }

    /**
     * Only one click listener is held, so each call replaces the last one.
     */
    public void addOnItemClickListener(OnRecyclerItemClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    public void addOnItemLongClickListener(OnRecyclerItemLongClickListener itemLongClickListener) {
        mOnItemLongClickListener = itemLongClickListener;
    }
}
