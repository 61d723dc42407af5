/*
 * Feeds a list of transfer groups into an expandable list: each group row shows a name, a count
 * and an arrow, and each child row shows one task. For each child, getChildType turns the task's
 * state into a row type, and getChildView uses that type to pick a layout and a matching view
 * holder that fills it. A task is either a regular transfer read through TransferInfo or an
 * internal task whose info is cast to HSInternalTaskInfo. Image thumbnails of internal tasks load
 * from a gateway URL built from two strings the constructor reads from preferences. The edit flag
 * from setEdit is read only while a row is bound, so rows change only when they are next redrawn.
 */
package com.jalvora.histor.ui.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.transferlist.HSTaskManageInfo;
import com.jalvora.histor.transferlist.HSTransferGroup;
import com.jalvora.histor.transferlist.internalcopy.db.HSInternalTaskInfo;
import com.jalvora.histor.transferlist.transfer.TransferInfo;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;

import java.util.List;

public class HSTaskTransferAdapter extends BaseExpandableListAdapter {

    /**
     * Row type codes returned by getChildType. Only TRANSFERRING, FINISHED and BACKUP_ERROR are
     * ever returned, and all of them are below the 5 that getChildTypeCount reports.
     */
    public static final int TRANSFERRING = 1;
    public static final int FINISHED = 2;
    public static final int FILE_ERROR = 3;
    public static final int BACKUP_ERROR = 4;
    public static final int NO_DATA = 5;
    private LayoutInflater inflater;
    private Context mContext;
    private List<HSTransferGroup> mTransferGroups;
    /**
     * Read once in the constructor and joined into thumbnail URLs, so a preference changed later
     * reaches this adapter only when a new one is built.
     */
    private String w100AccessToken;
    private String saveGatewayHttp;
    /**
     * Controls the check box of internal tasks only; regular transfers use their own isSelectable
     * flag instead.
     */
    private boolean isEdit = false;

    /**
     * The group list is kept by reference and read again on each adapter call, so the caller's
     * later changes to it show once the list is refreshed.
     */
    public HSTaskTransferAdapter(Context mContext, List<HSTransferGroup> mTransferGroups) {
        this.inflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.mTransferGroups = mTransferGroups;
        this.w100AccessToken = (String) SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
        this.saveGatewayHttp = (String) SharedPreferencesUtil.getParam(mContext, "saveGatewayHttp", "");
    }

    /**
     * Only stores the flag and does not redraw anything; the caller must refresh the list for
     * visible rows to follow it.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    @Override
    public int getGroupCount() {

        // The empty test gives the same 0 that size() would.
        return mTransferGroups.isEmpty() ? 0 : mTransferGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count comes from the group's own getGroupItemCount, not from the task list's
        // size. getChildView and getChildType check childPosition against the real list size for
        // this reason.
        return mTransferGroups.get(groupPosition).getGroupItemCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mTransferGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getChildView, there is no bounds check here, so a position past the task list
        // throws.
        return mTransferGroups.get(groupPosition).getTaskManageLists().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id ignores the group, so children at the same position in different groups get the
        // same id.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // View holder pattern: the layout is inflated and its views looked up only for a new row;
        // a recycled row gets its holder back from the tag.
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_task_group, parent, false);
            holder = new GroupViewHolder();
            holder.imgGroup = (ImageView) convertView.findViewById(R.id.img_group);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // The holder receives the whole list and the position and looks up the group itself.
        holder.bindData(mTransferGroups, isExpanded, groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        List<HSTaskManageInfo> mTasks = mTransferGroups.get(groupPosition).getTaskManageLists();
        // If the task list is null or empty, or the position is past its end, nothing is bound and
        // convertView is returned as it was received.
        if (mTasks != null && mTasks.size() > 0 && childPosition < mTasks.size()) {
            // The type picks both the layout and the holder class. With distinct view types, a
            // recycled convertView comes from a row of the same type, so the tag cast below
            // matches.
            int type = getChildType(groupPosition, childPosition);
            Log.d("jwfadapter", "getChildView: " + mTasks.size() + "  groupPosition:  " + groupPosition +
                    "   childPosition:  " + childPosition + "  childType: " + type);
            if (type == TRANSFERRING) {
                TransferringViewHolder transferringViewHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_taskmanager_transfer, parent, false);
                    transferringViewHolder = new TransferringViewHolder();
                    transferringViewHolder.imgFile = (ImageView) convertView.findViewById(R.id.img_file);
                    transferringViewHolder.tvFileName = (TextView) convertView.findViewById(R.id.tv_file_name);
                    transferringViewHolder.tvFromTo = (TextView) convertView.findViewById(R.id.tv_from_to);
                    transferringViewHolder.progress = (ProgressBar) convertView.findViewById(R.id.progress);

                    transferringViewHolder.tvTaskProcess = (TextView) convertView.findViewById(R.id.tv_task_process);
                    transferringViewHolder.llTransferError = (LinearLayout) convertView.findViewById(R.id.ll_transfer_error);
                    transferringViewHolder.imgOperate = (ImageView) convertView.findViewById(R.id.img_operate);
                    transferringViewHolder.cb = (ImageView) convertView.findViewById(R.id.cb);

                    convertView.setTag(transferringViewHolder);
                } else {
                    transferringViewHolder = (TransferringViewHolder) convertView.getTag();
                }
                transferringViewHolder.bindData(mTasks.get(childPosition));
            } else if (type == FINISHED) {
                FinishedViewHolder finishedViewHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_taskmanager_finished, parent, false);
                    finishedViewHolder = new FinishedViewHolder();
                    finishedViewHolder.imgFile = (ImageView) convertView.findViewById(R.id.img_file);
                    finishedViewHolder.tvFileName = (TextView) convertView.findViewById(R.id.tv_file_name);
                    finishedViewHolder.tvFromTo = (TextView) convertView.findViewById(R.id.tv_from_to);
                    finishedViewHolder.tvFinishNum = (TextView) convertView.findViewById(R.id.tv_finish_number);
                    finishedViewHolder.imgFinish = (ImageView) convertView.findViewById(R.id.img_error);
                    finishedViewHolder.cb = (ImageView) convertView.findViewById(R.id.cb);
                    convertView.setTag(finishedViewHolder);
                } else {
                    finishedViewHolder = (FinishedViewHolder) convertView.getTag();
                }
                finishedViewHolder.bindData(mTasks.get(childPosition));
            } else if (type == BACKUP_ERROR) {
                FileErrorViewHolder fileErrorViewHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_taskmanager_finished, parent, false);
                    fileErrorViewHolder = new FileErrorViewHolder();
                    fileErrorViewHolder.imgFile = (ImageView) convertView.findViewById(R.id.img_file);
                    fileErrorViewHolder.tvFileName = (TextView) convertView.findViewById(R.id.tv_file_name);
                    fileErrorViewHolder.tvFromTo = (TextView) convertView.findViewById(R.id.tv_from_to);
                    fileErrorViewHolder.imgError = (ImageView) convertView.findViewById(R.id.img_error);
                    fileErrorViewHolder.cb = (ImageView) convertView.findViewById(R.id.cb);
                    convertView.setTag(fileErrorViewHolder);
                } else {
                    fileErrorViewHolder = (FileErrorViewHolder) convertView.getTag();
                }
                fileErrorViewHolder.bindData(mTasks.get(childPosition));
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Shared by getChildView: this mapping decides which layout and holder each task row gets.
        List<HSTaskManageInfo> taskManageLists = mTransferGroups.get(groupPosition).getTaskManageLists();
        Log.d("jwfadapter111", "getChildType: " + taskManageLists.size() + "  childPosition:  " + childPosition);
        if (taskManageLists != null && taskManageLists.size() > 0 && childPosition < taskManageLists.size()) {
            HSTaskManageInfo taskManageInfo = taskManageLists.get(childPosition);
            // The regular and internal branches read different state fields, and each needs its
            // own cast.
            if (!taskManageInfo.isInternalTask()) {
                // transfer states 2, 4 and 5 map to the transferring, finished and error rows
                TransferInfo transferInfo = taskManageInfo.getTransferInfo();
                if (transferInfo.getState() == 2) {
                    return TRANSFERRING;
                }
                if (transferInfo.getState() == 4) {
                    return FINISHED;
                }
                if (transferInfo.getState() == 5) {
                    return BACKUP_ERROR;
                }
            } else {
                // internal task statuses 0 and 3 stay transferring, 4 is finished, 5 is an error
                HSInternalTaskInfo hsInternalTaskInfo = (HSInternalTaskInfo) taskManageInfo.getTransferInfo();
                Log.d("jwfadapter222", "getChildType: " + taskManageLists.size() + "  status:  " + hsInternalTaskInfo.getTaskStatus());
                if (hsInternalTaskInfo.getTaskStatus() == 0 ||
                        hsInternalTaskInfo.getTaskStatus() == 3) {
                    return TRANSFERRING;
                }
                if (hsInternalTaskInfo.getTaskStatus() == 4) {
                    return FINISHED;
                }
                if (hsInternalTaskInfo.getTaskStatus() == 5) {
                    return BACKUP_ERROR;
                }
            }
        }
        // Every other case ends here: transfer state 3, internal status 1, or an invalid position.
        // For example, a regular transfer in state 3 matches none of 2, 4 or 5 and is drawn as a
        // transferring row.
        return TRANSFERRING;
    }

    @Override
    public int getChildTypeCount() {
        // Must exceed every code getChildType returns; the highest returned here is 4.
        return 5;
    }

    /**
     * Binds a transferring row. Regular transfers show a progress bar and a pause control.
     * Internal tasks show a status text and a backup icon, plus an edit-mode check box.
     */
    public class TransferringViewHolder {
        private ImageView cb;
        private ImageView imgFile;
        private TextView tvFileName;
        private TextView tvFromTo;
        private ProgressBar progress;
        private TextView tvTaskProcess;
        private LinearLayout llTransferError;
        private ImageView imgOperate;

        public void bindData(HSTaskManageInfo hsTaskManageInfo) {
            // Each branch sets the visibility of every view it uses, because a recycled row may
            // still carry settings from a task of the other kind.
            if (!hsTaskManageInfo.isInternalTask()) {
                TransferInfo transferInfo = hsTaskManageInfo.getTransferInfo();
                // Shown again here because the internal branch may have hidden or blanked the bar
                // on this recycled view.
                progress.setVisibility(View.VISIBLE);
                // State 5 shows the error strip and the error-coloured progress drawable; every
                // other state shows the process text and the normal drawable.
                if (transferInfo.getState() == 5) {
                    llTransferError.setVisibility(View.VISIBLE);
                    tvTaskProcess.setVisibility(View.GONE);
                    progress.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.shape_progress_error_bar));
                } else {
                    llTransferError.setVisibility(View.GONE);
                    tvTaskProcess.setVisibility(View.VISIBLE);
                    progress.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.shape_progress_bar));
                }
                // A selectable transfer shows the check box in place of the operate button.
                if (transferInfo.isSelectable()) {
                    cb.setVisibility(View.VISIBLE);
                    imgOperate.setVisibility(View.GONE);
                } else {
                    cb.setVisibility(View.GONE);
                    imgOperate.setVisibility(View.VISIBLE);
                }

                tvFileName.setText(transferInfo.getFileName());
                tvFromTo.setText("( " + transferInfo.getFromDev() + "->" + transferInfo.getToDev() + " )");
                float progress1 = transferInfo.getProgress();
                // The float is scaled by 100 and truncated; for example, 0.37 becomes 37.
                progress.setProgress((int) (progress1 * 100));
                Glide.with(mContext).load(R.mipmap.l_pause_nor).into(imgOperate);
                String fileName = transferInfo.getFileName();
                // The icon is chosen by extension: a fixed picture icon for images, a video icon
                // for videos, and otherwise the per-extension icon from HSApplication.
                String extensionName = FileUtil.getExtensionName(fileName);
                if (HSTypeResource.get().isImageFile(extensionName)) {
                    Glide.with(mContext).load(R.mipmap.l_pic).into(imgFile);
                } else if (HSTypeResource.get().isVideoFile(extensionName)) {
                    Glide.with(mContext).load(R.mipmap.vid).into(imgFile);
                } else {
                    Glide.with(mContext).load(HSApplication.getFileIconId(extensionName)).into(imgFile);
                }

            } else {
                // Internal tasks show the check box only in edit mode, whatever their own
                // selectable state.
                if (isEdit) {
                    cb.setVisibility(View.VISIBLE);
                } else {
                    cb.setVisibility(View.GONE);
                }
                // The check box image follows the task's selection state even when the box itself
                // is hidden.
                if (hsTaskManageInfo.isSelected()) {
                    cb.setImageResource(R.drawable.choose_file_selector);
                } else {
                    cb.setImageResource(R.drawable.unchoose_file_selector);
                }

                HSInternalTaskInfo internalTaskInfo = (HSInternalTaskInfo) hsTaskManageInfo.getTransferInfo();
                // Status 5 removes the progress bar; other statuses use INVISIBLE so the row keeps
                // its height and layout.
                if (internalTaskInfo.getTaskStatus() == 5) {
                    llTransferError.setVisibility(View.VISIBLE);
                    tvTaskProcess.setVisibility(View.GONE);
                    progress.setVisibility(View.GONE);
                } else {
                    llTransferError.setVisibility(View.GONE);
                    tvTaskProcess.setVisibility(View.INVISIBLE);
                    progress.setVisibility(View.INVISIBLE);
                }
                tvFileName.setText(internalTaskInfo.getTaskFileName());
                // Both ends of an internal task are the same device, so the same string fills both
                // sides.
                tvFromTo.setText("( " + mContext.getString(R.string.w100) + "->" + mContext.getString(R.string.w100) + " )");
                // Runs after the status branch above, so the process text ends up visible for
                // every status, 5 included.
                tvTaskProcess.setVisibility(View.VISIBLE);
                // Only statuses 0 and 3 set a label, and these are the statuses getChildType maps
                // to this row besides its fallback.
                if (internalTaskInfo.getTaskStatus() == 0) {
                    tvTaskProcess.setText(mContext.getString(R.string.transferring));
                } else if (internalTaskInfo.getTaskStatus() == 3) {
                    tvTaskProcess.setText(mContext.getString(R.string.wait_transfer));
                }

                Glide.with(mContext).load(R.mipmap.backup).crossFade().into(imgOperate);
                String fileExtension = internalTaskInfo.getTaskFileExtraName();
                if (HSTypeResource.get().isImageFile(fileExtension)) {
                    // Thumbnail request made of the gateway base, the stored token and the task's
                    // source path appended as is. Glide shows the picture icon while it loads.
                    String url = saveGatewayHttp + "/rest/1.1/file?access_token=" + w100AccessToken
                            + "&action=get_thumbnail&quality=1&path=" + internalTaskInfo.getTaskFileSource();
                    Glide.with(mContext).load(url).placeholder(R.mipmap.l_pic).into(imgFile);
                } else if (HSTypeResource.get().isVideoFile(fileExtension)) {
                    Glide.with(mContext).load(R.mipmap.vid).into(imgFile);
                } else {
                    Glide.with(mContext).load(HSApplication.getFileIconId(fileExtension)).into(imgFile);
                }
            }
        }
    }

    /**
     * Binds a finished row. The left check box and the finish icon swap places depending on
     * selectability or edit mode.
     */
    public class FinishedViewHolder {
        private ImageView cb;
        private ImageView imgFile;
        private TextView tvFileName;
        private TextView tvFromTo;
        private TextView tvFinishNum;
        private ImageView imgFinish;

        public void bindData(HSTaskManageInfo hsTaskManageInfo) {
            if (!hsTaskManageInfo.isInternalTask()) {
                TransferInfo transferInfo = hsTaskManageInfo.getTransferInfo();
                // For a regular transfer, isSelectable decides whether the check box or the finish
                // icon is shown.
                if (transferInfo.isSelectable()) {
                    cb.setVisibility(View.VISIBLE);
                    imgFinish.setVisibility(View.GONE);
                } else {
                    cb.setVisibility(View.GONE);
                    imgFinish.setVisibility(View.VISIBLE);
                }
                tvFileName.setText(transferInfo.getFileName());
                tvFromTo.setText("( " + transferInfo.getFromDev() + "->" + transferInfo.getToDev() + " )");
                String fileName = transferInfo.getFileName();
                String extensionName = FileUtil.getExtensionName(fileName);
                if (HSTypeResource.get().isImageFile(extensionName)) {
                    Glide.with(mContext).load(R.mipmap.l_pic).into(imgFile);
                } else if (HSTypeResource.get().isVideoFile(extensionName)) {
                    Glide.with(mContext).load(R.mipmap.vid).into(imgFile);
                } else {
                    Glide.with(mContext).load(HSApplication.getFileIconId(extensionName)).into(imgFile);
                }
                // The finish icon image is set on every bind, even when it is hidden.
                imgFinish.setImageResource(R.mipmap.com);
            } else {
                HSInternalTaskInfo internalTaskInfo = (HSInternalTaskInfo) hsTaskManageInfo.getTransferInfo();
                // In edit mode the check box takes the finish icon's place for internal tasks.
                if (isEdit) {
                    cb.setVisibility(View.VISIBLE);
                    imgFinish.setVisibility(View.GONE);
                } else {
                    cb.setVisibility(View.GONE);
                    imgFinish.setVisibility(View.VISIBLE);
                }
                // The check box image follows the task's selection state even when the box itself
                // is hidden.
                if (hsTaskManageInfo.isSelected()) {
                    cb.setImageResource(R.drawable.choose_file_selector);
                } else {
                    cb.setImageResource(R.drawable.unchoose_file_selector);
                }
                tvFileName.setText(internalTaskInfo.getTaskFileName());
                tvFromTo.setText("( " + mContext.getString(R.string.w100) + "->" + mContext.getString(R.string.w100) + " )");
                String fileExtraName = internalTaskInfo.getTaskFileExtraName();
                if (HSTypeResource.get().isImageFile(fileExtraName)) {
                    String url = saveGatewayHttp + "/rest/1.1/file?access_token=" + w100AccessToken
                            + "&action=get_thumbnail&quality=1&path=" + internalTaskInfo.getTaskFileSource();
                    Glide.with(mContext).load(url).placeholder(R.mipmap.l_pic).into(imgFile);
                } else if (HSTypeResource.get().isVideoFile(fileExtraName)) {
                    Glide.with(mContext).load(R.mipmap.vid).into(imgFile);
                } else {
                    Glide.with(mContext).load(HSApplication.getFileIconId(fileExtraName)).into(imgFile);
                }
                // Only internal tasks fill the size text, formatted from the task's byte size.
                tvFinishNum.setText(HSFileUtil.formatFromSize(internalTaskInfo.getTaskFileSize()));
                imgFinish.setImageResource(R.mipmap.com);
            }
        }
    }

    /**
     * Binds an error row in the finished layout, using the error icon slot in place of a finish
     * count.
     */
    public class FileErrorViewHolder {
        private ImageView cb;
        private ImageView imgFile;
        private TextView tvFileName;
        private TextView tvFromTo;
        private ImageView imgError;

        public void bindData(HSTaskManageInfo hsTaskManageInfo) {
            if (!hsTaskManageInfo.isInternalTask()) {
                TransferInfo transferInfo = hsTaskManageInfo.getTransferInfo();
                // For a regular transfer, isSelectable decides whether the check box or the error
                // icon is shown.
                if (transferInfo.isSelectable()) {
                    cb.setVisibility(View.VISIBLE);
                    imgError.setVisibility(View.GONE);
                } else {
                    cb.setVisibility(View.GONE);
                    imgError.setVisibility(View.VISIBLE);
                }
                tvFileName.setText(transferInfo.getFileName());
                tvFromTo.setText("( " + transferInfo.getFromDev() + "->" + transferInfo.getToDev() + " )");
                String fileName = transferInfo.getFileName();
                String extensionName = FileUtil.getExtensionName(fileName);
                if (HSTypeResource.get().isImageFile(extensionName)) {
                    Glide.with(mContext).load(R.mipmap.l_pic).into(imgFile);
                } else if (HSTypeResource.get().isVideoFile(extensionName)) {
                    Glide.with(mContext).load(R.mipmap.vid).into(imgFile);
                } else {
                    Glide.with(mContext).load(HSApplication.getFileIconId(extensionName)).into(imgFile);
                }

            } else {
                HSInternalTaskInfo internalTaskInfo = (HSInternalTaskInfo) hsTaskManageInfo.getTransferInfo();
                // Check box visibility follows the edit flag; the error icon is handled separately
                // below.
                if (isEdit) {
                    cb.setVisibility(View.VISIBLE);
                } else {
                    cb.setVisibility(View.GONE);
                }
                // A selected internal task hides the error icon; an unselected one leaves the icon
                // as it was.
                if (hsTaskManageInfo.isSelected()) {
                    cb.setImageResource(R.drawable.choose_file_selector);
                    imgError.setVisibility(View.GONE);
                } else {
                    cb.setImageResource(R.drawable.unchoose_file_selector);
                }
                String fileExtraName = internalTaskInfo.getTaskFileExtraName();
                if (HSTypeResource.get().isImageFile(fileExtraName)) {
                    // Same thumbnail request as the other holders: gateway base, token and the raw
                    // source path.
                    String url = saveGatewayHttp + "/rest/1.1/file?access_token=" + w100AccessToken
                            + "&action=get_thumbnail&quality=1&path=" + internalTaskInfo.getTaskFileSource();
                    Glide.with(mContext).load(url).placeholder(R.mipmap.l_pic).into(imgFile);
                } else if (HSTypeResource.get().isVideoFile(fileExtraName)) {
                    Glide.with(mContext).load(R.mipmap.vid).into(imgFile);
                } else {
                    Glide.with(mContext).load(HSApplication.getFileIconId(fileExtraName)).into(imgFile);
                }
                tvFileName.setText(internalTaskInfo.getTaskFileName());
                tvFromTo.setText("( " + mContext.getString(R.string.w100) + "->" + mContext.getString(R.string.w100) + " )");
            }
        }
    }

    /**
     * Static because it reads no adapter state; the group list is passed in on each bind.
     */
    public static class GroupViewHolder {
        public ImageView imgGroup;
        public TextView tvName;
        public TextView tvCount;

        public void bindData(List<HSTransferGroup> mTransferGroups, boolean isExpanded, int groupPosition) {
            tvName.setText(mTransferGroups.get(groupPosition).getGroupName());
            // Shows the group's own item count in brackets; a count of 3 gives "(3)".
            tvCount.setText("(" + mTransferGroups.get(groupPosition).getGroupItemCount() + ")");
            // An expanded group shows the down arrow, and a collapsed group shows the up arrow.
            if (isExpanded) {
                imgGroup.setImageResource(R.mipmap.arrow_down_nor);
            } else {
                imgGroup.setImageResource(R.mipmap.arrow_up_nor);
            }

        }
    }
}
