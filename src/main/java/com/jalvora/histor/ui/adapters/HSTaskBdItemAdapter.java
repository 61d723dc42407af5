/*
 * Drives a RecyclerView list of tasks that are grouped under header rows and closed by footer
 * rows. Each entry's view type comes from its header or footer flag, or else from its task state,
 * and that type selects one of seven row layouts and the matching holder class in
 * onCreateViewHolder. onBindViewHolder fills the holder and stores the row position as the item
 * view's tag; the shared onClick and onLongClick read that tag back and call the registered
 * listeners with the whole list. The isEdit flag, read by every holder through the outer instance,
 * swaps per-row action controls for selection check marks, and refresh redraws all rows after it
 * changes. Row buttons either post events on the default EventBus or pass the task to the
 * HSBdTaskManager singleton.
 */
package com.jalvora.histor.ui.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.EventMsgBean;
import com.jalvora.histor.bean.HSBdTaskInfo;
import com.jalvora.histor.bean.HSBdTaskManageInfo;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.transferlist.internalcopy.HSBdTaskManager;
import com.jalvora.histor.ui.view.CircleProgressView;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSFileUtil;
import com.socks.library.KLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HSTaskBdItemAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Error codes are compared as strings against getErrorcode in ErrorViewHolder. Any other
     * value, including null, shows the generic transfer error.
     */
    private static final String TRANSPORT_ERROR_CODE = "1";
    private static final String NETWORK_ERROR_CODE = "2";
    /**
     * View type ids. Task rows return their raw state from getItemViewType, so a task whose state
     * is 3 lands in the TRANSFERRING branch and gets the transfer layout; HEADER and FOOTER come
     * only from the entry's flags.
     */
    public static final int HEADER = 0;
    public static final int WAITING = 1;
    public static final int OFFLINE = 2;
    public static final int TRANSFERRING = 3;
    public static final int PAUSE = 4;
    public static final int FINISH = 5;
    public static final int ERROR = 6;
    public static final int DELETED = 7;
    public static final int FOOTER = 8;

    private LayoutInflater inflater;
    private Context mContext;
    /**
     * The list is kept by reference, not copied, so the caller's later edits appear once
     * notifyDataSetChanged or refresh runs.
     */
    private List<HSBdTaskManageInfo> mTaskManageLists;

    /**
     * When true, rows show the selection check mark and hide their action controls. Every holder
     * reads it on each bind, so changing it needs a rebind through refresh.
     */
    private boolean isEdit = false;
    /**
     * Passed on unchanged as the value of the clear-finished event; for example, 2 is posted as
     * the string "2".
     */
    private int type;

    public HSTaskBdItemAdapter(Context context, List<HSBdTaskManageInfo> mTaskManageLists, boolean isEdit, int type) {
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mTaskManageLists = mTaskManageLists;
        this.isEdit = isEdit;
        this.type = type;
    }

    /**
     * Inflates the layout for the given view type and wraps it in the matching holder. Every row
     * type except the footer gets this adapter as its click and long-click listener, so taps on
     * footer rows never reach the item listeners.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == HEADER) {
            View view = inflater.inflate(R.layout.item_taskmanager_header, parent, false);
            holder = new HeaderViewHolder(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        } else if (viewType == TRANSFERRING) {
            View view = inflater.inflate(R.layout.item_bd_taskmanager_transfer, parent, false);
            // The TransferringViewHolder constructor binds rlOperate through ButterKnife, so this
            // layout must contain rl_operate.
            holder = new TransferringViewHolder(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        } else if (viewType == FINISH) {
            View view = inflater.inflate(R.layout.item_bd_taskmanager_finished, parent, false);
            holder = new FinishedViewHolder(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        } else if (viewType == WAITING) {
            View view = inflater.inflate(R.layout.item_bd_taskmanager_waiting, parent, false);
            holder = new WaitViewHolder(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        } else if (viewType == ERROR) {
            View view = inflater.inflate(R.layout.item_bd_task_file_error, parent, false);
            holder = new ErrorViewHolder(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        } else if (viewType == PAUSE) {
            View view = inflater.inflate(R.layout.item_bd_taskmanager_pause, parent, false);
            holder = new PauseViewHolder(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        } else if (viewType == FOOTER) {
            View view = inflater.inflate(R.layout.item_taskmanager_footer, parent, false);
            holder = new FooterViewHolder(view);
        } else {
            holder = null;
        }
        return holder;
    }

    /**
     * Binds the entry at position into whichever holder type was created. An empty or null list,
     * or a position past its end, leaves the holder untouched.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (mTaskManageLists != null && mTaskManageLists.size() > 0 && position < mTaskManageLists.size()) {
            if (holder instanceof HeaderViewHolder) {
                ((HeaderViewHolder) holder).bindData(mTaskManageLists.get(position));
                // onClick and onLongClick cast this position tag back to Integer. It must be set
                // before the row can be clicked, because a null tag cannot be unboxed to the int
                // position.
                holder.itemView.setTag(position);
            } else if (holder instanceof TransferringViewHolder) {
                ((TransferringViewHolder) holder).bindData(mTaskManageLists.get(position));
                holder.itemView.setTag(position);

            } else if (holder instanceof FinishedViewHolder) {
                ((FinishedViewHolder) holder).bindData(mTaskManageLists.get(position));
                holder.itemView.setTag(position);

            } else if (holder instanceof ErrorViewHolder) {
                ((ErrorViewHolder) holder).bindData(mTaskManageLists.get(position));
                holder.itemView.setTag(position);

            } else if (holder instanceof PauseViewHolder) {
                ((PauseViewHolder) holder).bindData(mTaskManageLists.get(position));
                holder.itemView.setTag(position);

            } else if (holder instanceof WaitViewHolder) {
                ((WaitViewHolder) holder).bindData(mTaskManageLists.get(position));
                holder.itemView.setTag(position);

            } else if (holder instanceof FooterViewHolder) {
                ((FooterViewHolder) holder).bindData(mTaskManageLists.get(position));
                holder.itemView.setTag(position);

            }
        }
    }

    /**
     * Header and footer entries are counted too, since they share the list with tasks. A null list
     * gives zero rows.
     */
    @Override
    public int getItemCount() {
        return mTaskManageLists != null ? mTaskManageLists.size() : 0;
    }

    /**
     * A set header flag wins over the footer flag. Otherwise a footer gives FOOTER, and a task row
     * gives its state, which must match one of the type constants above.
     */
    @Override
    public int getItemViewType(int position) {
        HSBdTaskManageInfo info = mTaskManageLists.get(position);
        boolean isHeader = info.isHeader();
        boolean isFooter = info.isFooter();
        // task rows use their task state as view type
        return isHeader ? HEADER : isFooter ? FOOTER : info.getBdTaskInfo().getStates();
    }

    /**
     * Switches edit mode and rebinds every visible row so each holder picks up the new isEdit
     * value.
     */
    public void refresh(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    /**
     * Sends a row tap to the registered listener with the full list and the row's position tag. If
     * no listener is set, the tap is ignored.
     */
    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, mTaskManageLists, (Integer) v.getTag());
        }
    }

    /**
     * Handles long presses the same way. Returning false leaves the long press unconsumed, so
     * Android may still deliver the ordinary click when the finger lifts.
     */
    @Override
    public boolean onLongClick(View v) {
        if (mOnItemLongClickListener != null) {
            mOnItemLongClickListener.onItemLongClick(v, mTaskManageLists, (Integer) v.getTag());
        }
        return false;
    }

    /**
     * Group header that shows the group name, its item count in parentheses and an expand arrow.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView tvHeaderName;
        private TextView tvHeaderNum;
        private TextView tvHeaderClear;
        private ImageView imgHeaderArrow;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvHeaderName = (TextView) itemView.findViewById(R.id.tv_header_name);
            tvHeaderNum = (TextView) itemView.findViewById(R.id.tv_header_num);
            tvHeaderClear = (TextView) itemView.findViewById(R.id.tv_clear_all);
            imgHeaderArrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
        }

        public void bindData(HSBdTaskManageInfo info) {
            tvHeaderName.setText(info.getHeaderName());
            // For example, a header holding 4 items shows "(4)".
            tvHeaderNum.setText("(" + info.getHeaderItems() + ")");
            // The clear-all link appears only on the group whose name equals the finished string,
            // and only when that group holds at least one item and edit mode is off.
            if (mContext.getString(R.string.finished).equals(info.getHeaderName()) && info.getHeaderItems() > 0 && !isEdit) {
                tvHeaderClear.setVisibility(View.VISIBLE);
            } else {
                tvHeaderClear.setVisibility(View.GONE);
            }
            // The listener is replaced on every bind. It posts a CLEAR_FINISH_TASKS message whose
            // value is this adapter's type as text, for whichever EventBus subscriber handles it.
            tvHeaderClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventMsgBean bean = new EventMsgBean();
                    bean.setMsgKey("CLEAR_FINISH_TASKS");
                    bean.setMsgValue(type + "");
                    EventBus.getDefault().post(bean);
                }
            });

            // Expanded groups show the down arrow and collapsed groups show the up arrow.
            if (info.isExpand()) {
                Glide.with(mContext).load(R.mipmap.arrow_down_nor).into(imgHeaderArrow);
            } else {
                Glide.with(mContext).load(R.mipmap.arrow_up_nor).into(imgHeaderArrow);
            }
        }
    }

    /**
     * Row for a running task: file icon, name, byte progress, speed and a circular progress view,
     * with an action button that shows the pause image.
     */
    public class TransferringViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgFile;
        private ImageView imgOperate;
        private ImageView imgTaskExtSpeed;
        private TextView tvFileName;
        private TextView tvTaskProcess;
        private TextView tvTaskSpeed;
        private TextView tvTaskExtSpeed;
        private ImageView cb;
        private CircleProgressView circleProgressView;
        /**
         * ButterKnife.bind fills this field in the constructor instead of findViewById, so it must
         * not be private for the binding class to assign it.
         */
        @BindView(R.id.rl_operate)
        RelativeLayout rlOperate;

        public TransferringViewHolder(View itemView) {
            super(itemView);
            // This must run before bindData touches rlOperate; the other views are looked up
            // directly below.
            ButterKnife.bind(this, itemView);
            imgFile = (ImageView) itemView.findViewById(R.id.img_file);
            tvFileName = (TextView) itemView.findViewById(R.id.tv_file_name);
            tvTaskProcess = (TextView) itemView.findViewById(R.id.tv_task_process);
            imgOperate = (ImageView) itemView.findViewById(R.id.img_operate);
            cb = (ImageView) itemView.findViewById(R.id.cb);
            tvTaskSpeed = (TextView) itemView.findViewById(R.id.tv_task_speed);
            circleProgressView = itemView.findViewById(R.id.circle_progressbar);
            tvTaskExtSpeed = itemView.findViewById(R.id.tv_task_ext_speed);
            imgTaskExtSpeed = itemView.findViewById(R.id.img_extspeed);
        }

        public void bindData(HSBdTaskManageInfo info) {

            final HSBdTaskInfo transferInfo = info.getBdTaskInfo();

            // Visibility and status are reset on every bind because the holder is reused across
            // tasks.
            tvTaskProcess.setVisibility(View.VISIBLE);
            tvTaskSpeed.setVisibility(View.VISIBLE);
            circleProgressView.setStatus(true);

            // Edit mode hides the whole operate area, not just the button, and shows the check
            // mark in its place.
            if (isEdit) {
                cb.setVisibility(View.VISIBLE);
                imgOperate.setVisibility(View.GONE);
                rlOperate.setVisibility(View.GONE);
            } else {
                cb.setVisibility(View.GONE);
                imgOperate.setVisibility(View.VISIBLE);
                rlOperate.setVisibility(View.VISIBLE);
            }
            if (info.isSelected()) {
                cb.setImageResource(R.drawable.choose_file_selector);
            } else {
                cb.setImageResource(R.drawable.unchoose_file_selector);
            }

            tvFileName.setText(transferInfo.getName());
            circleProgressView.setVisibility(View.VISIBLE);
            circleProgressView.setProgress(transferInfo.getProgress());
            // Speed is shown as a size per second: the formatted speed followed by "/s".
            tvTaskSpeed.setText(HSFileUtil.formatFromSize(transferInfo.getSpeed()) + "/s");
            // The extra-speed views are cleared and hidden on every bind, so nothing from an
            // earlier task stays visible.
            tvTaskExtSpeed.setVisibility(View.GONE);
            imgTaskExtSpeed.setVisibility(View.GONE);
            tvTaskExtSpeed.setText("");
            Glide.with(mContext).load(R.mipmap.l_pause).into(imgOperate);
            tvTaskProcess.setText(HSFileUtil.formatFromSize(transferInfo.getCurrentSize()) + "/"
                    + HSFileUtil.formatFromSize(transferInfo.getTotalsize()));
            imgOperate.setBackgroundResource(R.drawable.translucent);
            // The click reads the task state at tap time, not bind time. Only a task still in
            // state 3 (TRANSFERRING) goes to setTaskStatus, after the button switches to the
            // loading image and the progress circle is hidden until the next bind.
            imgOperate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (transferInfo.getStates() == 3) {
                        Glide.with(mContext).load(R.mipmap.loading).into(imgOperate);
                        circleProgressView.setVisibility(View.GONE);
                        HSBdTaskManager.getInstance().setTaskStatus(mContext, transferInfo);

                    }
                }
            });
            // Icons are checked in this order: image extension, video extension, directory flag,
            // then a per-extension icon. Because extensions are tested first, a folder named
            // "trip.jpg" gets the picture icon.
            String extensionName = FileUtil.getExtensionName(transferInfo.getName());
            if (HSTypeResource.get().isImageFile(extensionName)) {
                Glide.with(mContext).load(R.mipmap.l_pic).into(imgFile);
            } else if (HSTypeResource.get().isVideoFile(extensionName)) {
                Glide.with(mContext).load(R.mipmap.vid).into(imgFile);
            } else if (transferInfo.getIsdir() == 1) {
                Glide.with(mContext).load(R.mipmap.folder).into(imgFile);
            } else {
                Glide.with(mContext).load(HSApplication.getFileIconId(extensionName)).into(imgFile);
            }
        }
    }

    /**
     * Row for a finished task: icon, name, total size and a box button that gives way to the check
     * mark in edit mode.
     */
    public class FinishedViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgFile;
        private TextView tvFileName;
        private ImageView cb;
        private ImageView ivBox;
        private TextView tvFinishNum;

        public FinishedViewHolder(View itemView) {
            super(itemView);
            imgFile = (ImageView) itemView.findViewById(R.id.img_file);
            tvFileName = (TextView) itemView.findViewById(R.id.tv_file_name);
            tvFinishNum = (TextView) itemView.findViewById(R.id.tv_finish_number);
            cb = (ImageView) itemView.findViewById(R.id.cb);
            ivBox = (ImageView) itemView.findViewById(R.id.iv_box);
        }

        public void bindData(final HSBdTaskManageInfo taskManageInfo) {
            HSBdTaskInfo bdTaskInfo = taskManageInfo.getBdTaskInfo();
            if (isEdit) {
                cb.setVisibility(View.VISIBLE);
                ivBox.setVisibility(View.GONE);
            } else {
                cb.setVisibility(View.GONE);
                ivBox.setVisibility(View.VISIBLE);
            }
            // Posts the row's HSBdTaskManageInfo object itself on the default EventBus, so it
            // reaches only subscribers that take that type.
            ivBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(taskManageInfo);
                }
            });

            if (taskManageInfo.isSelected()) {
                cb.setImageResource(R.drawable.choose_file_selector);
            } else {
                cb.setImageResource(R.drawable.unchoose_file_selector);
            }
            tvFileName.setText(bdTaskInfo.getName());
            String extensionName = FileUtil.getExtensionName(bdTaskInfo.getName());
            // Finished rows use the pic image for pictures, where the other task rows use l_pic.
            if (HSTypeResource.get().isImageFile(extensionName)) {
                Glide.with(mContext).load(R.mipmap.pic).into(imgFile);
            } else if (HSTypeResource.get().isVideoFile(extensionName)) {
                Glide.with(mContext).load(R.mipmap.vid).into(imgFile);
            } else if (bdTaskInfo.getIsdir() == 1) {
                Glide.with(mContext).load(R.mipmap.folder).into(imgFile);
            } else {
                Glide.with(mContext).load(HSApplication.getFileIconId(extensionName)).into(imgFile);
            }
            // Shows only the formatted total size; no progress or speed appears on this row.
            tvFinishNum.setText(HSFileUtil.formatFromSize(bdTaskInfo.getTotalsize()));
        }
    }

    /**
     * Row for a queued task: it shows the waiting text and keeps the action button but hides the
     * operate area.
     */
    public class WaitViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgFile;
        private ImageView imgOperate;
        private TextView tvFileName;
        private TextView tvTaskProcess;
        private TextView tvTaskSpeed;
        private CircleProgressView circleProgressView;
        private ImageView cb;
        @BindView(R.id.rl_operate)
        RelativeLayout rlOperate;
        AnimationDrawable animaition;

        public WaitViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            imgFile = (ImageView) itemView.findViewById(R.id.img_file);
            tvFileName = (TextView) itemView.findViewById(R.id.tv_file_name);
            tvTaskProcess = (TextView) itemView.findViewById(R.id.tv_task_process);
            imgOperate = (ImageView) itemView.findViewById(R.id.img_operate);
            cb = (ImageView) itemView.findViewById(R.id.cb);
            tvTaskSpeed = (TextView) itemView.findViewById(R.id.tv_task_speed);
            circleProgressView = itemView.findViewById(R.id.circle_progressbar);
        }

        public void bindData(HSBdTaskManageInfo info) {
            HSBdTaskInfo bdTaskInfo = info.getBdTaskInfo();
            tvTaskProcess.setVisibility(View.VISIBLE);
            tvTaskSpeed.setVisibility(View.VISIBLE);
            // INVISIBLE hides the operate area but keeps its space in the layout, unlike the GONE
            // used by the transfer and pause rows.
            rlOperate.setVisibility(View.INVISIBLE);
            if (isEdit) {
                cb.setVisibility(View.VISIBLE);
                imgOperate.setVisibility(View.GONE);
            } else {
                cb.setVisibility(View.GONE);
                imgOperate.setVisibility(View.VISIBLE);
            }

            if(info.isSelected()) {
                cb.setImageResource(R.drawable.choose_file_selector);
            } else {
                cb.setImageResource(R.drawable.unchoose_file_selector);
            }

            tvFileName.setText(bdTaskInfo.getName());
            // The progress text is the fixed wait_transfer string instead of sizes.
            tvTaskProcess.setText(mContext.getString(R.string.wait_transfer));
            Glide.with(mContext).load(R.mipmap.l_pause).into(imgOperate);
            // This overrides the VISIBLE set at the top of the method, so waiting rows end up with
            // no speed text.
            tvTaskSpeed.setVisibility(View.GONE);
            imgOperate.setBackgroundResource(R.drawable.translucent);
            // The empty listener still makes the button clickable, so a tap on it is handled by
            // the button itself and is not passed to the row's click routing.
            imgOperate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            String extensionName = FileUtil.getExtensionName(bdTaskInfo.getName());
            if (HSTypeResource.get().isImageFile(extensionName)) {
                Glide.with(mContext).load(R.mipmap.l_pic).into(imgFile);
            } else if (HSTypeResource.get().isVideoFile(extensionName)) {
                Glide.with(mContext).load(R.mipmap.vid).into(imgFile);
            } else if (bdTaskInfo.getIsdir() == 1) {
                Glide.with(mContext).load(R.mipmap.folder).into(imgFile);
            } else {
                Glide.with(mContext).load(HSApplication.getFileIconId(extensionName)).into(imgFile);
            }
        }
    }

    /**
     * Row for a failed task: error text chosen by error code, a retry-style button, a progress
     * circle and a tappable error icon.
     */
    public class ErrorViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgFile;
        private ImageView imgOperate;
        private ImageView imgError;
        private TextView tvFileName;
        private TextView tvError;
        private CircleProgressView circleProgressView;
        private ImageView cb;

        public ErrorViewHolder(View itemView) {
            super(itemView);
            imgFile = (ImageView) itemView.findViewById(R.id.img_file);
            tvFileName = (TextView) itemView.findViewById(R.id.tv_file_name);
            imgError = (ImageView) itemView.findViewById(R.id.img_error);
            cb = (ImageView) itemView.findViewById(R.id.cb);
            imgOperate = itemView.findViewById(R.id.img_operate);
            circleProgressView = itemView.findViewById(R.id.circle_progressbar);
            tvError = itemView.findViewById(R.id.tv_error);
        }

        public void bindData(HSBdTaskManageInfo info) {
            circleProgressView.setStatus(false);
            final HSBdTaskInfo transferInfo = info.getBdTaskInfo();
            // In edit mode both the button and the progress circle give way to the check mark.
            if (isEdit) {
                cb.setVisibility(View.VISIBLE);
                imgOperate.setVisibility(View.GONE);
                circleProgressView.setVisibility(View.GONE);
            } else {
                cb.setVisibility(View.GONE);
                imgOperate.setVisibility(View.VISIBLE);
                circleProgressView.setVisibility(View.VISIBLE);
            }
            if (info.isSelected()) {
                cb.setImageResource(R.drawable.choose_file_selector);
            } else {
                cb.setImageResource(R.drawable.unchoose_file_selector);
            }

            String errorcode = transferInfo.getErrorcode();
            // The constant is the receiver of equals, so a null error code reaches the last branch
            // without an exception; that branch shows the same transfer_error text as code "1".
            if (TRANSPORT_ERROR_CODE.equals(errorcode)) {
                tvError.setText(mContext.getString(R.string.transfer_error));
            } else if (NETWORK_ERROR_CODE.equals(errorcode)) {
                tvError.setText(mContext.getString(R.string.network_anomaly));
            } else {
                tvError.setText(mContext.getString(R.string.transfer_error));
            }
            tvFileName.setText(transferInfo.getName());
            circleProgressView.setProgress(transferInfo.getProgress());

            Glide.with(mContext).load(R.mipmap.l_begin).into(imgOperate);
            imgOperate.setBackgroundResource(R.drawable.translucent);
            // Acts only when the task state read at tap time is still 6 (ERROR). The error icon
            // below does the same, so tapping either view passes the task to setTaskStatus.
            imgOperate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (transferInfo.getStates() == 6) {
                        HSBdTaskManager.getInstance().setTaskStatus(mContext, transferInfo);
                    }
                }
            });
            String extensionName = FileUtil.getExtensionName(transferInfo.getName());
            if (HSTypeResource.get().isImageFile(extensionName)) {
                Glide.with(mContext).load(R.mipmap.l_pic).into(imgFile);
            } else if (HSTypeResource.get().isVideoFile(extensionName)) {
                Glide.with(mContext).load(R.mipmap.vid).into(imgFile);
            } else if (transferInfo.getIsdir() == 1) {
                Glide.with(mContext).load(R.mipmap.folder).into(imgFile);
            } else {
                Glide.with(mContext).load(HSApplication.getFileIconId(extensionName)).into(imgFile);
            }
            imgError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (transferInfo.getStates() == 6) {
                        HSBdTaskManager.getInstance().setTaskStatus(mContext, transferInfo);
                    }
                }
            });
        }
    }

    /**
     * Row for a paused task: progress circle, a paused label with the total size, and an action
     * button that shows the begin image.
     */
    public class PauseViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgFile;
        private ImageView imgOperate;
        private TextView tvFileName;
        private TextView tvTaskProcess;
        private TextView tvTaskSpeed;
        private CircleProgressView circleProgressView;
        private ImageView cb;
        @BindView(R.id.rl_operate)
        RelativeLayout rlOperate;
        AnimationDrawable animaition;

        public PauseViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            imgFile = itemView.findViewById(R.id.img_file);
            tvFileName = itemView.findViewById(R.id.tv_file_name);
            tvTaskProcess = itemView.findViewById(R.id.tv_task_process);
            imgOperate = itemView.findViewById(R.id.img_operate);
            cb = itemView.findViewById(R.id.cb);
            tvTaskSpeed = itemView.findViewById(R.id.tv_task_speed);
            circleProgressView = itemView.findViewById(R.id.circle_progressbar);
        }

        public void bindData(HSBdTaskManageInfo info) {
            final HSBdTaskInfo transferInfo = info.getBdTaskInfo();
            tvTaskProcess.setVisibility(View.VISIBLE);
            tvTaskSpeed.setVisibility(View.VISIBLE);
            circleProgressView.setStatus(true);
            if (isEdit) {
                cb.setVisibility(View.VISIBLE);
                imgOperate.setVisibility(View.GONE);
                rlOperate.setVisibility(View.GONE);
            } else {
                cb.setVisibility(View.GONE);
                imgOperate.setVisibility(View.VISIBLE);
                rlOperate.setVisibility(View.VISIBLE);
            }

            if(info.isSelected()) {
                cb.setImageResource(R.drawable.choose_file_selector);
            } else {
                cb.setImageResource(R.drawable.unchoose_file_selector);
            }

            tvFileName.setText(transferInfo.getName());
            circleProgressView.setVisibility(View.VISIBLE);
            circleProgressView.setProgress(transferInfo.getProgress());
            // Shows the transfer_pause text, a slash and the formatted total size; the current
            // size is not shown.
            tvTaskProcess.setText(mContext.getString(R.string.transfer_pause) + "/"
                    + HSFileUtil.formatFromSize(transferInfo.getTotalsize()));
            Glide.with(mContext).load(R.mipmap.l_begin).into(imgOperate);
            tvTaskSpeed.setVisibility(View.GONE);
            imgOperate.setBackgroundResource(R.drawable.translucent);
            // Only a task still in state 4 (PAUSE) at tap time goes to setTaskStatus. The button
            // switches to the loading image and the circle stays hidden until the row is bound
            // again.
            imgOperate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (transferInfo.getStates() == 4) {
                        Glide.with(mContext).load(R.mipmap.loading).into(imgOperate);
                        circleProgressView.setVisibility(View.GONE);
                        HSBdTaskManager.getInstance().setTaskStatus(mContext, transferInfo);
                    }
                }
            });
            String extensionName = FileUtil.getExtensionName(transferInfo.getName());
            if (HSTypeResource.get().isImageFile(extensionName)) {
                Glide.with(mContext).load(R.mipmap.l_pic).into(imgFile);
            } else if (HSTypeResource.get().isVideoFile(extensionName)) {
                Glide.with(mContext).load(R.mipmap.vid).into(imgFile);
            } else if (transferInfo.getIsdir() == 1) {
                Glide.with(mContext).load(R.mipmap.folder).into(imgFile);
            } else {
                Glide.with(mContext).load(HSApplication.getFileIconId(extensionName)).into(imgFile);
            }
        }
    }

    /**
     * Footer row that either shows a message between two lines or collapses completely.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView tvFoolterName;
        private RelativeLayout rlFooter;
        private ImageView line1;
        private ImageView line2;

        public FooterViewHolder(View itemView) {
            super(itemView);
            tvFoolterName = itemView.findViewById(R.id.tv_header_name);
            line1 = itemView.findViewById(R.id.line1);
            line2 = itemView.findViewById(R.id.line2);
            rlFooter = itemView.findViewById(R.id.rl_footer);
        }

        public void bindData(HSBdTaskManageInfo info) {
            // The header name is set first and replaced by the footer message when the footer is
            // visible; a hidden footer keeps the name but shows nothing.
            tvFoolterName.setText(info.getHeaderName());
            // Both the footer flag and its visibility flag must be true. Otherwise the whole
            // footer container is GONE and takes no space.
            if (info.isFooter() && info.isFlootVisiable()) {
                KLog.e("wh", "===visi=" + info.isFlootVisiable());
                rlFooter.setVisibility(View.VISIBLE);
                tvFoolterName.setVisibility(View.VISIBLE);
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
                tvFoolterName.setText(info.getFlootMessage());
            } else {
                tvFoolterName.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                rlFooter.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives the full backing list and the tapped position, so the listener looks up the entry
     * itself.
     */
    public interface OnRecyclerItemClickListener {
        void onItemClick(View view, List<HSBdTaskManageInfo> mTaskInfos, int position);
    }

    private OnRecyclerItemClickListener mOnItemClickListener;

    /**
     * Holds a single listener: a second call replaces the first, and passing null stops routing
     * taps.
     */
    public void addOnItemClickListener(OnRecyclerItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }


    public interface OnRecyclerItemLongClickListener {
        void onItemLongClick(View view, List<HSBdTaskManageInfo> mTaskInfos, int position);
    }

    private OnRecyclerItemLongClickListener mOnItemLongClickListener;

    /**
     * Holds a single listener as well, so the latest registration wins.
     */
    public void addOnItemLongClickListener(OnRecyclerItemLongClickListener onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }
}
