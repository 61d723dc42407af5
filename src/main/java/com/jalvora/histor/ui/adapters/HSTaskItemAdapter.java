/*
 * Displays a transfer list in a RecyclerView as header rows, in-progress rows, finished rows and
 * backup-error rows, each drawn by its own holder class. For each position, getItemViewType picks
 * the row kind from the HSTaskManageInfo there. onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder hands the item to the holder's bindData and tags the row view with its
 * position for the click callbacks. An item is either an ordinary transfer (TransferInfo, between
 * local storage and a device) or an internal copy or move task on a device (HSInternalTaskInfo).
 * The shared isEdit flag switches the holders between operation buttons and selection checkboxes.
 * Row buttons report user actions through EventBus posts or direct task-manager calls, and
 * thumbnails come from local paths or from device gateway URLs.
 */
package com.jalvora.histor.ui.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.EventMsgBean;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.h100.CachePolicy.HSLoadCachePolicy;
import com.jalvora.histor.h100.CachePolicy.LocalVideoThumbLoader;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.transferlist.HSTaskManageInfo;
import com.jalvora.histor.transferlist.HSTaskService;
import com.jalvora.histor.transferlist.internalcopy.HSH100TaskManager;
import com.jalvora.histor.transferlist.internalcopy.HSInternalCopyManager;
import com.jalvora.histor.transferlist.internalcopy.db.HSInternalTaskInfo;
import com.jalvora.histor.transferlist.transfer.TransferInfo;
import com.jalvora.histor.ui.view.CircleProgressView;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.OSUtils;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

/**
 * The adapter registers itself as the click and long-click listener of every row view it inflates,
 * and forwards both events to the optional callbacks registered near the end of the class.
 */
public class HSTaskItemAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener{


    /**
     * Set once in the constructor. FinishedViewHolder reads it to choose how an internal task's
     * finish time is formatted, so the choice holds for the life of this adapter.
     */
    private final boolean h100NewVersion;

    /**
     * Row-kind codes switched on in onCreateViewHolder; getItemViewType maps each list entry to
     * one of them.
     */
    public static final int HEADER = 0;
    public static final int TRANSFERRING = 1;
    public static final int FINISHED = 2;
    public static final int FILE_ERROR = 3;//认为文件有问题的错误
    public static final int BACKUP_ERROR = 4;//备份重复过程中所产生的失败列表

    private Context mContext;
    /**
     * The caller's list is stored by reference, so the owner's changes become visible here after a
     * notify call. Clicks also pass this same list object back to the owner.
     */
    private List<HSTaskManageInfo> mTaskManageLists;
    /**
     * When true, the bound rows show selection checkboxes in place of their operation buttons, and
     * the header hides its clear-all link.
     */
    private boolean isEdit = false;
    private LayoutInflater inflater;
    private String w100AccessToken;
    private String saveGatewayHttp;

    public HSTaskItemAdapter(Context context, List<HSTaskManageInfo> taskManageLists, boolean isEdit) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        mTaskManageLists = taskManageLists;
        this.isEdit = isEdit;
        // Both preference reads fall back to an empty string when the key has never been stored.
        w100AccessToken = (String) SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
        saveGatewayHttp = (String) SharedPreferencesUtil.getParam(mContext, "saveGatewayHttp", "");
        // Compares the connected device's version with the fixed build string given here; the
        // result is cached in h100NewVersion.
        h100NewVersion = HSH100Util.isH100NewVersion(context, "V1.1.0_Build_170913");

    }


    /**
     * Each branch inflates without attaching to the parent, because RecyclerView attaches the row
     * itself. It also wires the adapter as the row's click and long-click listener, so onClick and
     * onLongClick receive the tapped row view.
     */
    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {


        if (viewType == HEADER) {
            View view = inflater.inflate(R.layout.item_taskmanager_header, parent, false);
            HeaderViewHolder headerViewHolder = new HeaderViewHolder(view);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            return headerViewHolder;
        } else if (viewType == TRANSFERRING) {
            View view = inflater.inflate(R.layout.item_new_taskmanager_transfer, parent, false);
            TransferringViewHolder transferringViewHolder = new TransferringViewHolder(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            return transferringViewHolder;
        } else if (viewType == FINISHED) {
            View view = inflater.inflate(R.layout.item_new_taskmanager_finished, parent, false);
            FinishedViewHolder finishViewHolder = new FinishedViewHolder(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            return finishViewHolder;
        } else if (viewType == FILE_ERROR) {
            // This kind reuses FinishedViewHolder, but with the older finished-row layout, so that
            // layout must contain every id FinishedViewHolder looks up.
            View view = inflater.inflate(R.layout.item_taskmanager_finished, parent, false);
            FinishedViewHolder errorViewHolder = new FinishedViewHolder(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            return errorViewHolder;
        } else if (viewType == BACKUP_ERROR) {
            View view = inflater.inflate(R.layout.item_backup_task_file_error, parent, false);
            FileErrorViewHolder errorViewHolder = new FileErrorViewHolder(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            return errorViewHolder;
        }
        return null;
    }



    /**
     * A position past the end of the list, or an empty list, leaves the holder unbound. The
     * position stored as the row's tag is what onClick and onLongClick later read back.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (mTaskManageLists != null && mTaskManageLists.size() > 0) {
            if(position >= mTaskManageLists.size())return;
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.bindData(mTaskManageLists.get(position));
                holder.itemView.setTag(position);
            } else if (holder instanceof TransferringViewHolder) {
                TransferringViewHolder transferringViewHolder = (TransferringViewHolder) holder;
                transferringViewHolder.bindData(mTaskManageLists.get(position));
                holder.itemView.setTag(position);

            } else if (holder instanceof FinishedViewHolder) {
                FinishedViewHolder finishedViewHolder = (FinishedViewHolder) holder;
                finishedViewHolder.bindData(mTaskManageLists.get(position));
                holder.itemView.setTag(position);

            } else if (holder instanceof FileErrorViewHolder) {
                FileErrorViewHolder fileErrorViewHolder = (FileErrorViewHolder) holder;
                fileErrorViewHolder.bindData(mTaskManageLists.get(position));
                holder.itemView.setTag(position);
            }
        }
    }


    /**
     * An empty list reports zero rows.
     */
    @Override
    public int getItemCount() {
        return mTaskManageLists.isEmpty() ? 0 : mTaskManageLists.size();
    }

    /**
     * A header entry always maps to HEADER. An ordinary transfer maps by item type: 0 gives
     * TRANSFERRING, 4 gives FINISHED and 5 gives BACKUP_ERROR. An internal task maps by status:
     * PROCESSING gives TRANSFERRING and FINISH gives FINISHED. Any other case, such as an ordinary
     * item type of 2 or an internal task that is waiting, paused or failed, falls through to
     * TRANSFERRING at the end.
     */
    @Override
    public int getItemViewType(int position) {
        HSTaskManageInfo taskManageInfo = mTaskManageLists.get(position);
        if (taskManageInfo.isHeader()) {
            return HEADER;
        } else {
            if(!taskManageInfo.isInternalTask()){
                TransferInfo transferInfo = taskManageInfo.getTransferInfo();
                if (transferInfo.getItemType() == 0) {
                    return TRANSFERRING;
                } else if (transferInfo.getItemType() == 4) {
                    return FINISHED;
                } else if (transferInfo.getItemType() == 5) {//文件问题的失败
                    return BACKUP_ERROR;
                }
            }else {
                // Internal entries carry an HSInternalTaskInfo in the same getter that ordinary
                // entries use for TransferInfo, so the cast depends on isInternalTask being
                // accurate.
                HSInternalTaskInfo transferInfo = (HSInternalTaskInfo) taskManageInfo.getTransferInfo();
                if (transferInfo.getTaskStatus() == HSInternalTaskInfo.PROCESSING) {
                    return TRANSFERRING;
                } else if (transferInfo.getTaskStatus() == HSInternalTaskInfo.FINISH) {
                    return FINISHED;
                }
            }
        }
        return TRANSFERRING;
    }

    /**
     * Rebinds every visible row, because each holder reads isEdit during bindData.
     */
    public void refresh(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    /**
     * Draws a section header showing a name, an item count in parentheses, an expand arrow and a
     * clear-all link.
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

        /**
         * The count is wrapped in parentheses, so a count of 3 shows as "(3)".
         */
        public void bindData(HSTaskManageInfo taskManageInfo) {
            tvHeaderName.setText(taskManageInfo.getHeaderName());
            tvHeaderNum.setText("(" + taskManageInfo.getHeaderItems() + ")");

            // The clear-all link appears only on the section whose name equals the localized
            // "finished" string, only when that section has at least one item, and only outside
            // edit mode.
            if (mContext.getString(R.string.finished).equals(taskManageInfo.getHeaderName()) && taskManageInfo.getHeaderItems() > 0) {
                if (isEdit) {
                    tvHeaderClear.setVisibility(View.GONE);
                } else {
                    tvHeaderClear.setVisibility(View.VISIBLE);
                }

            } else {
                tvHeaderClear.setVisibility(View.GONE);
            }

            //全部清空的点击事件
            tvHeaderClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts a plain String event on the default EventBus. The handler that clears
                    // the finished tasks subscribes elsewhere and matches this exact text.
                    EventBus.getDefault().post("MESSAGE_CLEAR_ALL_FINISHED");
                }
            });

            // An expanded section shows the down arrow and a collapsed one shows the up arrow.
            if (taskManageInfo.isExpand()) {
                Glide.with(mContext).load(R.mipmap.arrow_down_nor).into(imgHeaderArrow);
            } else {
                Glide.with(mContext).load(R.mipmap.arrow_up_nor).into(imgHeaderArrow);
            }
        }
    }

    /**
     * Draws an active row for either kind of task. Because holders are recycled, bindData first
     * resets the visibility of each view whose state can differ between rows, then sets what the
     * current task needs.
     */
    public class TransferringViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgFile;
        private TextView tvFileName;
        private ImageView ivFromTo;
        private TextView tvTaskProcess;
        private ImageView imgOperate;
        private TextView tvFromTo;
        private TextView tvTaskSpeed;
        private ImageView cb;
        /**
         * Set to false in the constructor; bindData does not read it.
         */
        private boolean isStop;
        private CircleProgressView circleProgressView;
        private LinearLayout llTransferError;
        private TextView tvError;
        private ImageView ivErroTask;
        private ImageView imgOperateWait;
        /**
         * Holds the frame animation started for W100 internal tasks, which plays on imgOperate's
         * background.
         */
        AnimationDrawable animaition;
        /**
         * The rotation started for a waiting internal task. It is kept so the next bindData on
         * this recycled holder can cancel it; otherwise a row reused for another task would keep
         * its wait icon spinning.
         */
        private ObjectAnimator waitAnimator;
        /**
         * ButterKnife fills this field through the generated binding class when the constructor
         * calls ButterKnife.bind; the other views are looked up by hand.
         */
        @BindView(R.id.rl_operate)
        RelativeLayout rlOperate;

        public TransferringViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            imgFile = (ImageView) itemView.findViewById(R.id.img_file);
            ivErroTask = itemView.findViewById(R.id.iv_error_task);
            tvFileName = (TextView) itemView.findViewById(R.id.tv_file_name);
            tvFromTo = (TextView) itemView.findViewById(R.id.tv_from_to);
            tvError = itemView.findViewById(R.id.tv_error_msg);
            ivFromTo = (ImageView) itemView.findViewById(R.id.iv_from_to);
            tvTaskProcess = (TextView) itemView.findViewById(R.id.tv_task_process);
            llTransferError = (LinearLayout) itemView.findViewById(R.id.ll_transfer_error);

            imgOperate = (ImageView) itemView.findViewById(R.id.img_operate);
            imgOperateWait = (ImageView) itemView.findViewById(R.id.img_operate_wait);
            cb = (ImageView) itemView.findViewById(R.id.cb);
            tvTaskSpeed = (TextView) itemView.findViewById(R.id.tv_task_speed);
            circleProgressView = (CircleProgressView) itemView.findViewById(R.id.circle_progressbar);
            isStop = false;

        }

        public void bindData(HSTaskManageInfo taskManageInfo) {
            // Cancelled before anything else, so an infinite rotation from this holder's previous
            // task stops whichever branch runs next.
            if (waitAnimator != null) {
                waitAnimator.cancel();
                waitAnimator = null;
            }
            boolean internalTask = taskManageInfo.isInternalTask();
            if(!internalTask){
                TransferInfo transferInfo = taskManageInfo.getTransferInfo();
                // These resets undo what an earlier error, waiting or internal-task binding of
                // this recycled holder may have hidden or shown.
                imgOperateWait.setVisibility(View.GONE);
                llTransferError.setVisibility(View.GONE);
                tvTaskProcess.setVisibility(View.VISIBLE);
                tvTaskSpeed.setVisibility(View.VISIBLE);
                ivFromTo.setVisibility(View.VISIBLE);
                // Edit mode shows only the checkbox. Otherwise the operate button is made visible
                // again, which also undoes the INVISIBLE state that transfer states 7 and 8 set
                // further down.
                if (isEdit) {
                    cb.setVisibility(View.VISIBLE);
                    imgOperate.setVisibility(View.GONE);
                    rlOperate.setVisibility(View.GONE);
                } else {
                    cb.setVisibility(View.GONE);
                    imgOperate.setVisibility(View.VISIBLE);
                    rlOperate.setVisibility(View.VISIBLE);

                }

                if (taskManageInfo.isSelected()) {
                    cb.setImageResource(R.drawable.choose_file_selector);
                } else {
                    cb.setImageResource(R.drawable.unchoose_file_selector);
                }

                // A TransferInfo from a device gets its displayed name through downloadTaskBackup;
                // other transfers show the stored file name.
                tvFileName.setText(downloadTaskBackup(transferInfo));


                // Only these four from/to pairs set the direction label and arrow icon; any other
                // pair leaves both as they were. The label joins two localized device names with a
                // hyphen.
                if (transferInfo.getFromDev() != null && "local".equals(transferInfo.getFromDev()) && "h100".equals(transferInfo.getToDev())) {
                    tvFromTo.setText(mContext.getString(R.string.local) + "-" + mContext.getString(R.string.h100));
                    ivFromTo.setImageResource(R.mipmap.trans_upload);
                } else if (transferInfo.getFromDev()!= null && "h100".equals(transferInfo.getFromDev()) && "local".equals(transferInfo.getToDev())) {
                    tvFromTo.setText(mContext.getString(R.string.h100) + "-" + mContext.getString(R.string.local));
                    ivFromTo.setImageResource(R.mipmap.trans_download);
                } else if (transferInfo.getFromDev() != null && "local".equals(transferInfo.getFromDev()) && "h90".equals(transferInfo.getToDev())){
                    tvFromTo.setText(mContext.getString(R.string.local) + "-" + mContext.getString(R.string.device_h90));
                    ivFromTo.setImageResource(R.mipmap.trans_upload);
                }else if (transferInfo.getFromDev() != null&&  "h90".equals(transferInfo.getFromDev()) && "local".equals(transferInfo.getToDev())){
                    tvFromTo.setText(mContext.getString(R.string.device_h90) + "-" + mContext.getString(R.string.local));
                    ivFromTo.setImageResource(R.mipmap.trans_download);
                }

                // A default progress and speed are set first, and the state branches below may
                // override them.
                circleProgressView.setProgress((int) transferInfo.getProgress());
                tvTaskSpeed.setText(HSFileUtil.formatFromSize(transferInfo.getNetworkSpeed()) + "/s");
                if (transferInfo.getState() == 3) {//等待中
                    tvTaskProcess.setText(mContext.getString(R.string.wait_transfer));
                    Glide.with(mContext).load(R.mipmap.l_pause).into(imgOperate);
                    tvTaskSpeed.setVisibility(View.GONE);
                    circleProgressView.setStatus(true);
                } else if (transferInfo.getState() == 2) {//暂停
                    Glide.with(mContext).load(R.mipmap.l_begin).into(imgOperate);
                    // Progress is computed from byte counts rather than the stored percentage. The
                    // float cast comes before the division so it is not integer division: 25 of
                    // 100 bytes gives 0.25 × 100 = 25. A zero total length makes the quotient NaN
                    // or infinite, which the int cast turns into 0 or Integer.MAX_VALUE.
                    float progress = (float) transferInfo.getTransferLength() / transferInfo.getTotalLength() * 100;
                    circleProgressView.setProgress((int) progress);
                    tvTaskProcess.setText(mContext.getString(R.string.transfer_pause) + "/" + HSFileUtil
                            .formatFromSize(transferInfo.getTotalLength()));
                    tvTaskSpeed.setVisibility(View.GONE);
                    circleProgressView.setStatus(true);
                } else if (transferInfo.getState() == 7) {//上传预览图
                    tvTaskProcess.setText(mContext.getString(R.string.thumb_upload));
                    imgOperate.setVisibility(View.INVISIBLE);
                    tvTaskSpeed.setVisibility(View.GONE);
                    circleProgressView.setProgress(99);
                    circleProgressView.setStatus(true);
                } else if (transferInfo.getState() == 8) {//传输准备中
                    tvTaskProcess.setText(mContext.getString(R.string.file_preparing));
                    imgOperate.setVisibility(View.INVISIBLE);
                    tvTaskSpeed.setVisibility(View.GONE);
                    circleProgressView.setProgress((int) transferInfo.getProgress());
                    circleProgressView.setStatus(true);
                } else if (transferInfo.getState() == 9) {//等待网络中
                    tvTaskProcess.setText(mContext.getString(R.string.waiting_network));
                    Glide.with(mContext).load(R.mipmap.l_begin).into(imgOperate);
                    tvTaskSpeed.setVisibility(View.GONE);
                    circleProgressView.setProgress((int) transferInfo.getProgress());
                    circleProgressView.setStatus(true);
                } else if (transferInfo.getState() == 5) {//错误
                    llTransferError.setVisibility(View.VISIBLE);
                    tvTaskProcess.setVisibility(View.GONE);
                    tvTaskSpeed.setVisibility(View.GONE);
                    ivFromTo.setVisibility(View.GONE);
                    Glide.with(mContext).load(R.mipmap.l_begin).into(imgOperate);
                    if (transferInfo.getFromDev() != null && "local".equals(transferInfo.getFromDev()) && "h100".equals(transferInfo.getToDev())) {
                        ivErroTask.setImageResource(R.mipmap.trans_upload_error);
                    } else if (transferInfo.getFromDev() != null && "h100".equals(transferInfo.getFromDev()) && "local".equals(transferInfo.getToDev())) {
                        ivErroTask.setImageResource(R.mipmap.trans_download_error);
                    } else if (transferInfo.getFromDev() != null && "local".equals(transferInfo.getFromDev()) && "h90".equals(transferInfo.getToDev())) {
                        ivErroTask.setImageResource(R.mipmap.trans_upload_error);
                    } else if (transferInfo.getFromDev() != null && "h90".equals(transferInfo.getFromDev()) && "local".equals(transferInfo.getToDev())){
                        ivErroTask.setImageResource(R.mipmap.trans_download_error);
                    }
                    // The error tag picks a message. Each of -400 to -404 has its own resource,
                    // and -273 maps to file_no_exist. Any other value from -399 to -1, or any
                    // positive value, gets task_error_low_400; for example -300 takes that branch.
                    // Zero, and values below -404, get the generic transfer_error.
                    if(transferInfo.getErrorTag() ==-400){
                        tvError.setText(mContext.getString(R.string.task_error_400));;
                    }else if(transferInfo.getErrorTag() ==-401){
                        tvError.setText(mContext.getString(R.string.task_error_401));;
                    }else if(transferInfo.getErrorTag() ==-402){
                        tvError.setText(mContext.getString(R.string.task_error_402));;
                    }else if(transferInfo.getErrorTag() ==-403){
                        tvError.setText(mContext.getString(R.string.task_error_403));;
                    }else if(transferInfo.getErrorTag() ==-404){
                        tvError.setText(mContext.getString(R.string.task_error_404));;
                    }else if(transferInfo.getErrorTag() == -273){
                        tvError.setText(mContext.getString(R.string.file_no_exist));;
                    }else if(transferInfo.getErrorTag() >-400 && transferInfo.getErrorTag() !=0){
                        tvError.setText(mContext.getString(R.string.task_error_low_400));;
                    }else{
                        tvError.setText(mContext.getString(R.string.transfer_error));
                    }
                    circleProgressView.setStatus(false);
                } else {
                    circleProgressView.setStatus(true);
                    Glide.with(mContext).load(R.mipmap.l_pause).into(imgOperate);
                    tvTaskProcess.setText(HSFileUtil.formatFromSize(transferInfo.getTransferLength()) + "/"
                            + HSFileUtil.formatFromSize(transferInfo.getTotalLength()));
                }

                //任务操作按钮的点击事件
                imgOperate.setBackgroundResource(R.drawable.translucent);
                // The click handler reads the state when tapped, not when bound, so it acts on the
                // task's current state. A running task (0) is stopped and its icon switches to
                // "begin" at once, before any rebind. A waiting task (3) is stopped, and an error
                // task (5) is restarted. Any other state, including paused, posts RESTART_TASK.
                // Each request goes out as an EventMsgBean keyed by the task's unique id.
                imgOperate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores the tap when isFastDoubleClick reports a rapid repeat, so one
                        // tap sends at most one request.
                        if (ToolUtils.isFastDoubleClick()) return;
                        EventMsgBean taskEventMessage = new EventMsgBean();
                        if (transferInfo.getState() == 0) { //正在传输
                            taskEventMessage.setMsgKey("STOP_RUNNING_TASK");
                            Glide.with(mContext).load(R.mipmap.l_begin).into(imgOperate);
                            taskEventMessage.setMsgValue(transferInfo.getTaskUniqueId());
                            EventBus.getDefault().post(taskEventMessage);
                        }
                        else if (transferInfo.getState() == 3) { //正在等待
                            taskEventMessage.setMsgKey("STOP_WAITING_TASK");
                            taskEventMessage.setMsgValue(transferInfo.getTaskUniqueId());
                            EventBus.getDefault().post(taskEventMessage);
                        }else if(transferInfo.getState() == 5){
                            taskEventMessage.setMsgKey("RESTART_ERROR_TASK");
                            taskEventMessage.setMsgValue(transferInfo.getTaskUniqueId());
                            EventBus.getDefault().post(taskEventMessage);
                        }
                        else{//任务已被暂停
                            taskEventMessage.setMsgKey("RESTART_TASK");
                            taskEventMessage.setMsgValue(transferInfo.getTaskUniqueId());
                            EventBus.getDefault().post(taskEventMessage);
                        }
                    }
                });


                //图标加载
                String taskFileExtraName = FileUtil.getExtensionName(transferInfo.getFileName());
                // Image and video files take their thumbnail from the local path when the transfer
                // starts on "local", and from the device gateway otherwise. Other files get an
                // icon chosen by extension, and a name with no extension gets the folder icon.
                if(HSTypeResource.get().isImageFile(taskFileExtraName)){
                    if("local".equals(transferInfo.getFromDev())){
                        loadLocalImageOrVideoCache(mContext,taskManageInfo,imgFile);
                    }
                    else {
                        loadH100ImageOrVideoCache(mContext,taskManageInfo,imgFile);
                    }
                }else if(HSTypeResource.get().isVideoFile(taskFileExtraName)){
                    if("local".equals(transferInfo.getFromDev())){
                        loadLocalImageOrVideoCache(mContext,taskManageInfo,imgFile);
                    }else {
                        loadH100ImageOrVideoCache(mContext,taskManageInfo,imgFile);
                    }
                }else {
                    if(TextUtils.isEmpty(taskFileExtraName)){
                        Glide.with(mContext).load(R.mipmap.folder).into(imgFile);
                    }else {
                        Glide.with(mContext).load(HSApplication.getFileIconId(taskFileExtraName)).into(imgFile);
                    }
                }

            }else {

                // Internal copy or move tasks have no per-file network speed here, and they never
                // show the ordinary transfer controls.
                tvTaskSpeed.setVisibility(View.GONE);
                llTransferError.setVisibility(View.GONE);
                ivFromTo.setVisibility(View.VISIBLE);
                if(isEdit){
                    cb.setVisibility(View.VISIBLE);
                    imgOperate.setVisibility(View.GONE);
                    rlOperate.setVisibility(View.GONE);
                }else {
                    cb.setVisibility(View.GONE);
                    imgOperate.setVisibility(View.VISIBLE);
                    rlOperate.setVisibility(View.VISIBLE);
                }
                if (taskManageInfo.isSelected()) {
                    cb.setImageResource(R.drawable.choose_file_selector);
                } else {
                    cb.setImageResource(R.drawable.unchoose_file_selector);
                }

                final HSInternalTaskInfo internalTaskInfo = (HSInternalTaskInfo) taskManageInfo.getTransferInfo();
                // W100 tasks show an endless rotating background in place of a pause or resume
                // control, and their click listener is removed, so the row cannot change such a
                // task's state.
                if(internalTaskInfo.getTaskDevice().equals("W100")) {
                    if(internalTaskInfo.getTaskStatus() == HSInternalTaskInfo.ERROR) {
                        llTransferError.setVisibility(View.VISIBLE);
                        // Same tag-to-message order as for ordinary transfers, except that -273
                        // has no branch here and so falls into task_error_low_400.
                        if(internalTaskInfo.getErrorTag() ==-400){
                            tvError.setText(mContext.getString(R.string.task_error_400));;
                        }else if(internalTaskInfo.getErrorTag() ==-401){
                            tvError.setText(mContext.getString(R.string.task_error_401));;
                        }else if(internalTaskInfo.getErrorTag() ==-402){
                            tvError.setText(mContext.getString(R.string.task_error_402));;
                        }else if(internalTaskInfo.getErrorTag() ==-403){
                            tvError.setText(mContext.getString(R.string.task_error_403));;
                        }else if(internalTaskInfo.getErrorTag() ==-404){
                            tvError.setText(mContext.getString(R.string.task_error_404));;
                        }else if(internalTaskInfo.getErrorTag() >-400 && internalTaskInfo.getErrorTag() !=0){
                            tvError.setText(mContext.getString(R.string.task_error_low_400));;
                        }else{
                            tvError.setText(mContext.getString(R.string.transfer_error));
                        }
                        tvTaskProcess.setVisibility(View.GONE);
                    }else {
                        llTransferError.setVisibility(View.GONE);
                        tvTaskProcess.setVisibility(View.VISIBLE);
                    }
                    tvFileName.setText(internalTaskBackup(internalTaskInfo));
                    if(internalTaskInfo.getOperateFlag() == HSInternalTaskInfo.COPY_OPERATE) {

                        ivFromTo.setImageResource(R.mipmap.trans_copy);
                    } else {
                        ivFromTo.setImageResource(R.mipmap.trans_move);
                    }
                    tvFromTo.setText("( "+mContext.getString(R.string.w100)+"-"+mContext.getString(R.string.w100)+" )");
                    // Text is set only for processing and waiting tasks; a task in any other
                    // status keeps the previous text.
                    if (internalTaskInfo.getTaskStatus() == HSInternalTaskInfo.PROCESSING) { //正在传输
                        tvTaskProcess.setText(mContext.getString(R.string.transferring));
                    }
                    else if(internalTaskInfo.getTaskStatus() == HSInternalTaskInfo.WAITING) { //正在等待
                        tvTaskProcess.setText(mContext.getString(R.string.wait_transfer));
                    }

                    imgOperate.setImageResource(R.drawable.translucent);
                    // The background must be an animation-list drawable, because the next line
                    // casts it to AnimationDrawable. setOneShot(false) makes it loop until the
                    // view is rebound or its background is replaced.
                    imgOperate.setBackgroundResource(R.drawable.animation_rotate_list);
                    //加载背景动画
                    animaition = (AnimationDrawable) imgOperate.getBackground();
                    animaition.setOneShot(false);
                    animaition.start();
                    imgOperate.setOnClickListener(null);
                    imgOperateWait.setVisibility(View.GONE);
                }else {

                    // Clearing the background stops any W100 rotation that this recycled view may
                    // still show from an earlier binding.
                    imgOperate.setImageResource(R.drawable.translucent);
                    imgOperate.setBackgroundResource(0);


                    // A failed device task swaps the copy/move arrow for an error icon that
                    // matches its operation, shows the error message and turns the progress circle
                    // to its error status.
                    if(internalTaskInfo.getTaskStatus() == HSInternalTaskInfo.ERROR){
                        llTransferError.setVisibility(View.VISIBLE);
                        ivFromTo.setVisibility(View.GONE);
                        if(internalTaskInfo.getOperateFlag() == HSInternalTaskInfo.COPY_OPERATE) {
                            ivErroTask.setImageResource(R.mipmap.trans_copy_error);
                        } else {
                            ivErroTask.setImageResource(R.mipmap.trans_move_error);
                        }
                        if(internalTaskInfo.getErrorTag() ==-400){
                            tvError.setText(mContext.getString(R.string.task_error_400));;
                        }else if(internalTaskInfo.getErrorTag() ==-401){
                            tvError.setText(mContext.getString(R.string.task_error_401));;
                        }else if(internalTaskInfo.getErrorTag() ==-402){
                            tvError.setText(mContext.getString(R.string.task_error_402));;
                        }else if(internalTaskInfo.getErrorTag() ==-403){
                            tvError.setText(mContext.getString(R.string.task_error_403));;
                        }else if(internalTaskInfo.getErrorTag() ==-404){
                            tvError.setText(mContext.getString(R.string.task_error_404));;
                        }else if(internalTaskInfo.getErrorTag() == -273){
                            tvError.setText(mContext.getString(R.string.file_no_exist));
                        }else if(internalTaskInfo.getErrorTag() >-400 && internalTaskInfo.getErrorTag() !=0){
                            tvError.setText(mContext.getString(R.string.task_error_low_400));;
                        }else{
                            tvError.setText(mContext.getString(R.string.transfer_error));
                        }
                        tvTaskProcess.setVisibility(View.GONE);
                        Glide.with(mContext).load(R.mipmap.l_begin).into(imgOperate);
                        tvTaskSpeed.setVisibility(View.GONE);
                        circleProgressView.setStatus(false);
                    }else {
                        circleProgressView.setStatus(true);
                        llTransferError.setVisibility(View.GONE);
                        tvTaskProcess.setVisibility(View.VISIBLE);
                    }

                    tvFileName.setText(internalTaskBackup(internalTaskInfo));
                    if(internalTaskInfo.getOperateFlag() == HSInternalTaskInfo.COPY_OPERATE){


                        ivFromTo.setImageResource(R.mipmap.trans_copy);
                    }else{
                        ivFromTo.setImageResource(R.mipmap.trans_move);
                    }
                    // The device label depends on StringDeviceUitl's global device checks rather
                    // than on the task itself, and falls back to the h100 name.
                    if(StringDeviceUitl.isH90Device()){
                        tvFromTo.setText(mContext.getString(R.string.device_h90)+"-"+mContext.getString(R.string.device_h90));
                    }else if(StringDeviceUitl.isH101Device()){
                        tvFromTo.setText(mContext.getString(R.string.device_h101)+"-"+mContext.getString(R.string.device_h101));
                    }else {
                        tvFromTo.setText(mContext.getString(R.string.h100)+"-"+mContext.getString(R.string.h100));
                    }

                    imgOperateWait.setVisibility(View.GONE);
                    // Made visible again, because a waiting task hides the circle on this same
                    // holder.
                    circleProgressView.setVisibility(View.VISIBLE);
                    int progress = (int) internalTaskInfo.getTaskProgress();
                    circleProgressView.setProgress(progress);
                    // A processing task shows completed and total size, its speed per second and
                    // the pause icon.
                    if(internalTaskInfo.getTaskStatus() == HSInternalTaskInfo.PROCESSING) { //正在传输
                        tvTaskSpeed.setVisibility(View.VISIBLE);
                        tvTaskProcess.setText(HSFileUtil.formatFromSize(internalTaskInfo.getTaskCompleteSize()) + "/"
                                + HSFileUtil.formatFromSize(internalTaskInfo.getTaskTotalSize()));
                        Glide.with(mContext).load(R.mipmap.l_pause).into(imgOperate);
                        tvTaskSpeed.setText(HSFileUtil.formatFromSize(internalTaskInfo.getTaskSpeed()) + "/s");

                    } else if (internalTaskInfo.getTaskStatus() == HSInternalTaskInfo.WAITING) { //正在等待
                        tvTaskProcess.setText(mContext.getString(R.string.wait_transfer));
                        imgOperate.setVisibility(View.GONE);
                        imgOperateWait.setVisibility(View.VISIBLE);
                        circleProgressView.setVisibility(View.GONE);
                        imgOperateWait.setImageResource(R.drawable.translucent);
                        imgOperateWait.setBackgroundResource(R.mipmap.backup_1x);
                        tvTaskSpeed.setVisibility(View.GONE);
                        ObjectAnimator anim = waitAnimator = ObjectAnimator.ofFloat(imgOperateWait, "rotation", 0F, 359F);
                        anim.setRepeatCount(ObjectAnimator.INFINITE);
                        anim.setDuration(1000);
                        anim.setInterpolator(new LinearInterpolator());
                        anim.start();
                    } else if(internalTaskInfo.getTaskStatus() == HSInternalTaskInfo.PAUSE) { //暂停
                        tvTaskProcess.setText(mContext.getString(R.string.transfer_pause));
                        tvTaskSpeed.setVisibility(View.GONE);
                        Glide.with(mContext).load(R.mipmap.l_begin).into(imgOperate);

                    }


                    // The handler reads the task's status when tapped. A processing task passes
                    // code 2 to setTaskStatus and a paused task passes 0. Tapping a task in any
                    // other status, such as waiting, does nothing.
                    imgOperate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            KLog.e("jwfonclick","TaskStatus: " + internalTaskInfo.getTaskStatus());

                            if(internalTaskInfo.getTaskStatus() == HSInternalTaskInfo.PROCESSING) { //正在传输
                                HSH100TaskManager.getInstance().setTaskStatus(mContext, internalTaskInfo.getTaskId(), 2);
                            } else if(internalTaskInfo.getTaskStatus() == HSInternalTaskInfo.PAUSE) { //暂停
                                HSH100TaskManager.getInstance().setTaskStatus(mContext, internalTaskInfo.getTaskId(), 0);
                            } else if(internalTaskInfo.getTaskStatus() == HSInternalTaskInfo.ERROR){//启动任务
                                // The local status is changed and the row rebound before the copy
                                // request is resent, so the row stops showing the error at once.
                                internalTaskInfo.setTaskStatus(0);
                                notifyItemChanged(getLayoutPosition());
                                if(internalTaskInfo.getTaskDevice().equals("W100")){
                                    HSInternalCopyManager.getInstance().sendCopyRequest(internalTaskInfo);
                                }else {
                                    HSTaskService.getH100InternalCopyManager().sendCopyRequest(internalTaskInfo);
                                    // After resending, the task list is refreshed from the device,
                                    // so later bindings show the device's own status.
                                    HSH100TaskManager.getInstance().updateDataFromDevice();
                                }
                            }
                        }
                    });

                }


                // A null extension marks a folder. Image and video thumbnails always come from the
                // device, because internal tasks only touch device storage.
                String taskFileExtraName = internalTaskInfo.getTaskFileExtraName();
                if(taskFileExtraName == null){
                    Glide.with(mContext).load(R.mipmap.folder).into(imgFile);
                } else if(HSTypeResource.get().isImageFile(taskFileExtraName)){
                    loadH100ImageOrVideoCache(mContext,taskManageInfo,imgFile);
                }else if(HSTypeResource.get().isVideoFile(taskFileExtraName)){
                    loadH100ImageOrVideoCache(mContext,taskManageInfo,imgFile);
                }else {
                    Glide.with(mContext).load(HSApplication.getFileIconId(taskFileExtraName)).into(imgFile);
                }
            }
        }
    }



    /**
     * Draws a completed row: name, direction or operation icon, size, finish time, and either a
     * selection checkbox or a box button.
     */
    public class FinishedViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgFile;
        private TextView tvFileName;
        private TextView tvFinishTime;
        private TextView tvFinishNum;
        private TextView tvOperateMode;
        private ImageView ivFromTo;
        private ImageView cb;
        private ImageView ivBox;

        public FinishedViewHolder(View itemView) {
            super(itemView);
            imgFile = (ImageView) itemView.findViewById(R.id.img_file);
            ivFromTo = (ImageView) itemView.findViewById(R.id.iv_from_to);
            tvFileName = (TextView) itemView.findViewById(R.id.tv_file_name);
            tvFinishTime = (TextView) itemView.findViewById(R.id.tv_finish_time);
            tvFinishNum = (TextView) itemView.findViewById(R.id.tv_finish_number);
            tvOperateMode = (TextView) itemView.findViewById(R.id.tv_operate_mode);
            cb = (ImageView) itemView.findViewById(R.id.cb);
            ivBox = (ImageView) itemView.findViewById(R.id.iv_box);

        }

        public void bindData(final HSTaskManageInfo taskManageInfo) {
            boolean internalTask = taskManageInfo.isInternalTask();

            // The box button posts the whole HSTaskManageInfo on the default EventBus, so
            // subscribers receive the task object itself. Rapid repeat taps are dropped.
            ivBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ToolUtils.isFastDoubleClick()) {
                        return;
                    }
                    EventBus.getDefault().post(taskManageInfo);
                }
            });
            if(!internalTask){
                TransferInfo transferInfo = taskManageInfo.getTransferInfo();

                // The keep-both, skip and replace label applies only to internal tasks, so it is
                // hidden for ordinary transfers.
                tvOperateMode.setVisibility(View.GONE);

                if (isEdit) {
                    cb.setVisibility(View.VISIBLE);
                    ivBox.setVisibility(View.GONE);
                } else {
                    cb.setVisibility(View.GONE);
                    ivBox.setVisibility(View.VISIBLE);
                }

                if (taskManageInfo.isSelected()) {
                    cb.setImageResource(R.drawable.choose_file_selector);
                } else {
                    cb.setImageResource(R.drawable.unchoose_file_selector);
                }

                tvFileName.setText(downloadTaskBackup(transferInfo));

                // A missing TransferInfo still gets its checkbox and an empty name, since
                // downloadTaskBackup returns "" for null, and the rest of the row is left as it
                // was.
                if(transferInfo == null) return;
                if ("local".equals(transferInfo.getFromDev()) && "h100".equals(transferInfo.getToDev())) {
                    ivFromTo.setImageResource(R.mipmap.trans_upload);
                } else if ("h100".equals(transferInfo.getFromDev()) && "local".equals(transferInfo.getToDev())) {
                    ivFromTo.setImageResource(R.mipmap.trans_download);
                }
                else if ("local".equals(transferInfo.getFromDev()) && "h90".equals(transferInfo.getToDev())) {
                    ivFromTo.setImageResource(R.mipmap.trans_upload);
                }else if ("h90".equals(transferInfo.getFromDev()) && "local".equals(transferInfo.getToDev())){
                    ivFromTo.setImageResource(R.mipmap.trans_download);
                }


                // For finished items the thumbnail source is chosen by destination: a download
                // that ended on "local" reads the local file, and anything else, such as an
                // upload, reads the copy on the device. Both loaders use the target path for state
                // 4.
                if(transferInfo.getFileExtraName()!=null){
                    String fileExtraName = transferInfo.getFileExtraName();

                    if(fileExtraName == null){
                        Glide.with(mContext).load(R.mipmap.folder).into(imgFile);
                    } else if(HSTypeResource.get().isImageFile(fileExtraName)){
                        if("local".equals(transferInfo.getToDev())){
                            loadLocalImageOrVideoCache(mContext,taskManageInfo,imgFile);
                        }else {
                            loadH100ImageOrVideoCache(mContext,taskManageInfo,imgFile);
                        }

                    }else if(HSTypeResource.get().isVideoFile(fileExtraName)){
                        if("local".equals(transferInfo.getToDev())){
                            loadLocalImageOrVideoCache(mContext,taskManageInfo,imgFile);
                        }else {
                            loadH100ImageOrVideoCache(mContext,taskManageInfo,imgFile);
                        }
                    }else if("folder".equals(fileExtraName)){
                        Glide.with(mContext).load(R.mipmap.folder).into(imgFile);
                    }
                    else {
                        Glide.with(mContext).load(HSApplication.getFileIconId(fileExtraName)).into(imgFile);
                    }
                }


                // The finish time is stored as a decimal string of milliseconds. An empty or null
                // value leaves the old text, and a non-numeric value makes Long.parseLong throw
                // NumberFormatException.
                if(!TextUtils.isEmpty(transferInfo.getFinishTime())){
                    tvFinishTime.setText(ToolUtils.parseMillisToDate(Long.parseLong(transferInfo.getFinishTime())));
                }


                tvFinishNum.setText(HSFileUtil.formatFromSize(transferInfo.getTotalLength()));
            }else {
                final HSInternalTaskInfo transferInfo = ((HSInternalTaskInfo) taskManageInfo.getTransferInfo());
                if(isEdit){
                    cb.setVisibility(View.VISIBLE);
                    ivBox.setVisibility(View.GONE);
                }else {
                    cb.setVisibility(View.GONE);
                    ivBox.setVisibility(View.VISIBLE);
                }

                if (taskManageInfo.isSelected()) {
                    cb.setImageResource(R.drawable.choose_file_selector);
                } else {
                    cb.setImageResource(R.drawable.unchoose_file_selector);
                }

                // The operation label appears only when the device reports support for the given
                // version, and only for the three known choice tags; any other tag hides it.
                if(HSH100Util.isSupportVersion(mContext, "V1.25.0")){
                    if("device operate both".equals(transferInfo.getChoiceTag())){
                        tvOperateMode.setVisibility(View.VISIBLE);
                        tvOperateMode.setText(R.string.operate_keep_both);
                    }else if("device operate jump".equals(transferInfo.getChoiceTag())){
                        tvOperateMode.setText(R.string.operate_jump);
                        tvOperateMode.setVisibility(View.VISIBLE);
                    }else if("device operate replace".equals(transferInfo.getChoiceTag())){
                        tvOperateMode.setText(R.string.operation_replace);
                        tvOperateMode.setVisibility(View.VISIBLE);
                    }
                    else {
                        tvOperateMode.setVisibility(View.GONE);
                    }
                }else {
                    tvOperateMode.setVisibility(View.GONE);
                }
                tvFileName.setText(internalTaskBackup(transferInfo));
                String taskFileExtraName = transferInfo.getTaskFileExtraName();

                if(transferInfo.getOperateFlag() == HSInternalTaskInfo.COPY_OPERATE){
                    ivFromTo.setImageResource(R.mipmap.trans_copy);
                }else{
                    ivFromTo.setImageResource(R.mipmap.trans_move);
                }

                if(taskFileExtraName == null){
                    Glide.with(mContext).load(R.mipmap.folder).into(imgFile);
                } else if(HSTypeResource.get().isImageFile(taskFileExtraName)){
                    loadH100ImageOrVideoCache(mContext,taskManageInfo,imgFile);
                }else if(HSTypeResource.get().isVideoFile(taskFileExtraName)){
                    loadH100ImageOrVideoCache(mContext,taskManageInfo,imgFile);
                }else {
                    Glide.with(mContext).load(HSApplication.getFileIconId(taskFileExtraName)).into(imgFile);
                }

                tvFinishNum.setVisibility(View.VISIBLE);
                // Uses the task's total size when it is nonzero and falls back to the single-file
                // size. For example, a total of 0 with a file size of 2048 shows the formatted
                // 2048.
                if(transferInfo.getTaskTotalSize() != 0) {
                    tvFinishNum.setText(HSFileUtil.formatFromSize(transferInfo.getTaskTotalSize()));
                }
                else
                    tvFinishNum.setText(HSFileUtil.formatFromSize(transferInfo.getTaskFileSize()));

                // The device firmware flag read at construction decides which date helper formats
                // the finish time; both use the same pattern.
                if(h100NewVersion){
                    tvFinishTime.setText(ToolUtils.dataTransferForH100i(mContext.getApplicationContext(),transferInfo.getTaskFinishTime(), "yyyy-MM-dd HH:mm"));
                }else {
                    tvFinishTime.setText(ToolUtils.dateToString(transferInfo.getTaskFinishTime(), "yyyy-MM-dd HH:mm"));
                }


            }
        }

    }
    /**
     * Draws a row for a file that failed during backup, with an error badge that gives way to the
     * selection state.
     */
    public class FileErrorViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgFile,imgError;
        private TextView tvFileName;
        private TextView tvFromTo;
        private ImageView cb;

        public FileErrorViewHolder(View itemView) {
            super(itemView);
            imgFile = (ImageView) itemView.findViewById(R.id.img_file);
            tvFileName = (TextView) itemView.findViewById(R.id.tv_file_name);
            tvFromTo = (TextView) itemView.findViewById(R.id.tv_from_to);
            imgError = (ImageView) itemView.findViewById(R.id.img_error);
            cb = (ImageView) itemView.findViewById(R.id.cb);
        }

        public void bindData(HSTaskManageInfo taskManageInfo) {
            boolean internalTask = taskManageInfo.isInternalTask();
            if(!internalTask){
                TransferInfo transferInfo = taskManageInfo.getTransferInfo();
                if (isEdit) {
                    cb.setVisibility(View.VISIBLE);
                } else {
                    cb.setVisibility(View.GONE);
                }

                // In this branch the badge is only hidden, when the item is selected; showing it
                // again is left to the layout's default or a previous binding.
                if (taskManageInfo.isSelected()) {
                    cb.setImageResource(R.drawable.choose_file_selector);
                    imgError.setVisibility(View.GONE);
                } else {
                    cb.setImageResource(R.drawable.unchoose_file_selector);
                }

                tvFileName.setText(downloadTaskBackup(transferInfo));


                // Shows the raw device identifiers rather than localized names, for example "(
                // local-h100 )".
                tvFromTo.setText("( "+transferInfo.getFromDev()+ "-" +transferInfo.getToDev()+" )");

                // The extension is taken from the file name, not from getFileExtraName. Non-media
                // files go straight to the extension icon, with no folder fallback.
                String fileExtraName = FileUtil.getExtensionName(transferInfo.getFileName());
                if(HSTypeResource.get().isImageFile(fileExtraName)){
                    if("local".equals(transferInfo.getFromDev())){
                        loadLocalImageOrVideoCache(mContext,taskManageInfo,imgFile);
                    }
                    else {
                        loadH100ImageOrVideoCache(mContext,taskManageInfo,imgFile);
                    }
                }else if(HSTypeResource.get().isVideoFile(fileExtraName)){
                    if("local".equals(transferInfo.getFromDev())){
                        loadLocalImageOrVideoCache(mContext,taskManageInfo,imgFile);
                    }else {
                        loadH100ImageOrVideoCache(mContext,taskManageInfo,imgFile);
                    }
                }else {
                    Glide.with(mContext).load(HSApplication.getFileIconId(fileExtraName)).into(imgFile);
                }
            }else {
                final HSInternalTaskInfo transferInfo = ((HSInternalTaskInfo) taskManageInfo.getTransferInfo());
                if (isEdit) {
                    cb.setVisibility(View.VISIBLE);
                } else {
                    cb.setVisibility(View.GONE);
                }

                // The error badge hides while the row is selected and shows otherwise.
                if (taskManageInfo.isSelected()) {
                    cb.setImageResource(R.drawable.choose_file_selector);
                    imgError.setVisibility(View.GONE);
                } else {
                    cb.setImageResource(R.drawable.unchoose_file_selector);
                    imgError.setVisibility(View.VISIBLE);
                }
                String taskFileExtraName = transferInfo.getTaskFileExtraName();

                if(taskFileExtraName == null){
                    Glide.with(mContext).load(R.mipmap.folder).into(imgFile);
                } else if(HSTypeResource.get().isImageFile(taskFileExtraName)){
                    loadH100ImageOrVideoCache(mContext,taskManageInfo,imgFile);
                }else if(HSTypeResource.get().isVideoFile(taskFileExtraName)){
                    loadH100ImageOrVideoCache(mContext,taskManageInfo,imgFile);
                }else {
                    Glide.with(mContext).load(HSApplication.getFileIconId(taskFileExtraName)).into(imgFile);
                }
                tvFileName.setText(internalTaskBackup(transferInfo));

                // W100 tasks are labelled from their own device field; others use the global
                // device checks, with h100 as the default.
                if(transferInfo.getTaskDevice().equals("W100")) {
                    tvFromTo.setText("( "+mContext.getString(R.string.w100)+"-"+mContext.getString(R.string.w100)+" )");
                }else {
                    if(StringDeviceUitl.isH90Device()){
                        tvFromTo.setText(mContext.getString(R.string.device_h90)+"-"+mContext.getString(R.string.device_h90));
                    }else if(StringDeviceUitl.isH101Device()){
                        tvFromTo.setText(mContext.getString(R.string.device_h101)+"-"+mContext.getString(R.string.device_h101));
                    }else {
                        tvFromTo.setText(mContext.getString(R.string.h100)+"-"+mContext.getString(R.string.h100));
                    }

                }

            }

        }

    }
    /**
     * Returns "" for a missing TransferInfo. Otherwise it returns the stored file name, which is
     * rewritten from the source path only when the transfer comes from the device.
     */
    private String downloadTaskBackup(TransferInfo transferInfo){

        if(transferInfo ==null){
            return "";
        }

        String filename = transferInfo.getFileName();


        // The source device is compared with the localized h100 string resource, so this branch
        // runs only when getFromDev holds exactly that text.
        if(mContext.getString(R.string.h100).equals(transferInfo.getFromDev())){

            String filesrc = transferInfo.getFileSource();
            try {
                // The source is stored URL-encoded, so it is decoded before covertSystemFileName
                // derives the name to display. UTF-8 must be supported on every Java platform, so
                // the catch is not expected to run.
                filesrc = URLDecoder.decode(filesrc, "UTF-8") ;
                filename = StringUtil.covertSystemFileName(mContext,filesrc,filename);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        return filename;
    }
    /**
     * Returns "" for a missing task. Finished tasks derive their name from the destination path
     * and others from the source path, because the file sits at the destination only after
     * completion.
     */
    private String internalTaskBackup(HSInternalTaskInfo transferInfo){

        if(transferInfo ==null){
            return "";
        }

        String filesrc ;
        if(transferInfo.getTaskStatus() == HSInternalTaskInfo.FINISH){
            filesrc = transferInfo.getTaskFileDestination();
        }else {
            filesrc =  transferInfo.getTaskFileSource();
        }
        String filename = transferInfo.getTaskFileName();
        filename = StringUtil.covertSystemFileName(mContext,filesrc,filename);
        return filename;
    }

    /**
     * Loads an image or video thumbnail for a file on the device through its HTTP gateway. The
     * path is URL-encoded into the query, and the token comes from ToolUtils.getH100Token.
     * Internal and ordinary tasks differ only in how the path and update time are chosen. Files
     * that are neither image nor video load nothing.
     */
    private void loadH100ImageOrVideoCache(Context context, HSTaskManageInfo taskManageInfo, ImageView imageView){
        String taskFileSource;
        String taskFileExtraName ;
        long updateTime ;
        // This marker goes into HSFileItem's URL field so the cache policy receives a fixed value
        // for items from the task list.
        String urlOriginal = "URL_FROM_TASK_MANAGE";

        if(taskManageInfo.isInternalTask()){
            // Finished internal tasks are read from their destination path and unfinished ones
            // from their source.
            if(((HSInternalTaskInfo)taskManageInfo.getTransferInfo()).getTaskStatus() == HSInternalTaskInfo.FINISH){
                taskFileSource = ((HSInternalTaskInfo)taskManageInfo.getTransferInfo()).getTaskFileDestination();
            }else {
                taskFileSource = ((HSInternalTaskInfo)taskManageInfo.getTransferInfo()).getTaskFileSource();
            }
            taskFileExtraName =((HSInternalTaskInfo)taskManageInfo.getTransferInfo()).getTaskFileExtraName();

            // The task's creation time is used as the update time passed to the cache policy.
            updateTime =((HSInternalTaskInfo)taskManageInfo.getTransferInfo()).getTaskCreateTime();
            HSFileItem hsFileItem = new HSFileItem();
            hsFileItem.setFilePath(taskFileSource);
            hsFileItem.setUpdateTime(updateTime);
            hsFileItem.setFileUrl(urlOriginal);

            String taskFileSourceForURL = null;

            try {
                // URLEncoder encodes the whole path, separators included. For example, "/a b.jpg"
                // becomes "%2Fa+b.jpg", which goes into the path parameter.
                taskFileSourceForURL = URLEncoder.encode(taskFileSource,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String accesstoken = ToolUtils.getH100Token();

            String gatewayhttp = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            // Full download URL, used only for GIFs so they can be shown animated; other images
            // use the thumbnail URL on the next line.
            String taskFileURL = gatewayhttp+"/rest/1.0/file?access_token="+accesstoken + "&action=download&path=" + taskFileSourceForURL;
            String taskFileURLTum = gatewayhttp+"/rest/1.1/file?access_token="+accesstoken+"&action=get_thumbnail&quality=3&path="+taskFileSourceForURL;

            if(HSTypeResource.get().isImageFile(taskFileExtraName)){
                // A GIF is loaded whole as an animated GIF, with the original data cached on disk,
                // and the method returns before the thumbnail path runs.
                if ("gif".equals(taskFileExtraName)) {
                    Glide.with(context).load(taskFileURL)
                            .asGif()
                            .diskCacheStrategy( DiskCacheStrategy.SOURCE)
                            .skipMemoryCache(false)
                            .placeholder(R.mipmap.l_pic)
                            .into(imageView);
                    return;
                }
                // An IllegalArgumentException from loadSmallCache is printed and not rethrown, so
                // one bad row does not stop the list from binding.
                try {
                    HSLoadCachePolicy.loadSmallCache(context, hsFileItem, taskFileURLTum, imageView,accesstoken);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }else if(HSTypeResource.get().isVideoFile(taskFileExtraName)){
                try {
                    taskFileSourceForURL = URLEncoder.encode(taskFileSource,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Videos use a separate movie-thumbnail action on the same gateway in place of
                // get_thumbnail.
                taskFileURLTum = gatewayhttp+"/rest/1.1/file?access_token="+accesstoken + "&action=moviethumb_download&path="
                        +taskFileSourceForURL;
                HSLoadCachePolicy.loadVideoThumbnail(context,hsFileItem,taskFileURLTum,imageView);
            }
        }else {
            taskFileExtraName = taskManageInfo.getTransferInfo().getFileExtraName();
            int state = taskManageInfo.getTransferInfo().getState();
            // State 4 marks a finished transfer, whose file is read at its target path; all other
            // states read the source path.
            if(state == 4){
                taskFileSource = taskManageInfo.getTransferInfo().getTargetPath();
            }else {
                taskFileSource = taskManageInfo.getTransferInfo().getFileSource();
            }
            // A path that already holds URL escapes is decoded first, so the encoding below
            // applies once. For example, "%2Fa" is decoded to "/a" and encoded back to "%2Fa", not
            // to "%252Fa".
            if(StringUtil.hasUrlEncoded(taskFileSource)){
                try {
                    taskFileSource = URLDecoder.decode(taskFileSource,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // The modify date must be null or a decimal number string, because parseLong throws on
            // anything else. Null becomes an update time of 0.
            String checkupdateTime = taskManageInfo.getTransferInfo().getModifyDate();

            if(checkupdateTime !=null){
                updateTime =Long.parseLong(taskManageInfo.getTransferInfo().getModifyDate());
            }else {
                updateTime =0;
            }

            HSFileItem hsFileItem = new HSFileItem();
            hsFileItem.setFilePath(taskFileSource);
            hsFileItem.setUpdateTime(updateTime);
            hsFileItem.setFileUrl(urlOriginal);
            String taskFileSourceForURL = null;
            try {
                taskFileSourceForURL = URLEncoder.encode(taskFileSource,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String accesstoken = ToolUtils.getH100Token();

            String gatewayhttp = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            String taskFileURL = gatewayhttp+"/rest/1.0/file?access_token="+accesstoken + "&action=download&path=" + taskFileSourceForURL;
            String taskFileURLTum = gatewayhttp+"/rest/1.1/file?access_token="+accesstoken+"&action=get_thumbnail&quality=3&path="+taskFileSourceForURL;

            if(HSTypeResource.get().isImageFile(taskFileExtraName)){
                if ("gif".equals(taskFileExtraName)) {
                    Glide.with(context).load(taskFileURL)
                            .asGif()
                            .diskCacheStrategy( DiskCacheStrategy.SOURCE)
                            .skipMemoryCache(false)
                            .placeholder(R.mipmap.l_pic)
                            .into(imageView);
                    return;
                }
                try {
                    HSLoadCachePolicy.loadSmallCache(context, hsFileItem, taskFileURLTum, imageView,accesstoken);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }else if(HSTypeResource.get().isVideoFile(taskFileExtraName)){
                try {
                    taskFileSourceForURL = URLEncoder.encode(taskFileSource,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                taskFileURLTum = gatewayhttp+"/rest/1.1/file?access_token="+accesstoken + "&action=moviethumb_download&path="
                        +taskFileSourceForURL;
                HSLoadCachePolicy.loadVideoThumbnail(context,hsFileItem,taskFileURLTum,imageView);
            }
        }
    }

    /**
     * Loads an image or video thumbnail straight from a path on this phone with Glide, using the
     * target path once the transfer is finished (state 4) and the source path otherwise.
     */
    private void loadLocalImageOrVideoCache(Context context, HSTaskManageInfo taskManageInfo,ImageView imageView){
        String filePath ;
        int state = taskManageInfo.getTransferInfo().getState();
        if(state == 4){
            filePath = taskManageInfo.getTransferInfo().getTargetPath();
        }else {
            filePath = taskManageInfo.getTransferInfo().getFileSource();
        }
        String taskFileExtraName = taskManageInfo.getTransferInfo().getFileExtraName();

        String checkupdateTime = taskManageInfo.getTransferInfo().getModifyDate();
        long updateTime;
        if(checkupdateTime !=null){
            updateTime = Long.parseLong(taskManageInfo.getTransferInfo().getModifyDate());
        }else {
            updateTime =0;
        }

        HSFileItem hsFileItem = new HSFileItem();
        hsFileItem.setFilePath(filePath);
        hsFileItem.setUpdateTime(updateTime);

        // The HSFileItem built above is used here only to carry the path, except in the MX6 video
        // case, where the whole item goes to the custom loader.
        if(HSTypeResource.get().isImageFile(taskFileExtraName)){//图片
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(mContext)
                    .load(hsFileItem.getFilePath())
                    .placeholder(R.mipmap.l_pic)
                    .crossFade()
                    .into(imageView);
        }else if(HSTypeResource.get().isVideoFile(taskFileExtraName)){//视频
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Only on Flyme ROMs reporting the MX6 model, the video frame is decoded through
            // LocalVideoThumbLoader into a Bitmap, and the loaded data is cached on disk. All
            // other devices load the video path directly.
            if(OSUtils.getRomType().equals(OSUtils.ROM_TYPE.FLYME)
                    && "MX6".equals(OSUtils.getSystemModel())){
                Glide.with(mContext)
                        .using(new LocalVideoThumbLoader(), InputStream.class)
                        .from(HSFileItem.class)
                        .as(Bitmap.class)
                        .load(hsFileItem)
                        .placeholder(R.mipmap.vid)
                        .diskCacheStrategy( DiskCacheStrategy.SOURCE)
                        .into(imageView);
            }else {
                Glide.with(mContext)
                        .load(hsFileItem.getFilePath())
                        .placeholder(R.mipmap.vid)
                        .into(imageView);
            }
        }

    }


    /**
     * At most one callback of each kind is held; registering again replaces the previous one.
     */
    private OnRecyclerItemClickListener mOnItemClickListener;
    private OnRecyclerItemLongClickListener mOnItemLongClickListener;


    /**
     * The tag set in onBindViewHolder gives the item's position. The callback receives the whole
     * list, so it can look up and change the item itself.
     */
    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(view, mTaskManageLists, (Integer) view.getTag());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (mOnItemLongClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemLongClickListener.onItemLongClick(view, mTaskManageLists, (Integer) view.getTag());
        }
        // Returning false leaves the long press unconsumed, so Android may also deliver the view's
        // regular click when the finger lifts.
        return false;
    }

    //RecyclerView item的单击事件
    public interface OnRecyclerItemClickListener {
        /**
         * Receives the tapped row view, the adapter's own list and the position stored on that
         * row.
         */
        void onItemClick(View view, List<HSTaskManageInfo> lists, int position);
    }

    //RecyclerView item的长单击事件
    public interface OnRecyclerItemLongClickListener {
        void onItemLongClick(View view, List<HSTaskManageInfo> lists, int position);
    }

    /**
     * Passing null removes the click callback, and onClick then does nothing.
     */
    public void addOnItemClickListener(OnRecyclerItemClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    /**
     * Passing null removes the long-click callback; the long press is still left unconsumed.
     */
    public void addOnItemLongClickListener(OnRecyclerItemLongClickListener itemLongClickListener) {
        mOnItemLongClickListener = itemLongClickListener;
    }

}
