/*
 * Shows the upload task list as one flat RecyclerView list, totalTasks, built from two collapsible
 * groups: tasks still in progress and finished tasks, each with a header row and a footer row.
 * After onViewCreated registers with EventBus and initData asks HSBdTaskManager for task status,
 * EventTaskBean events keyed "upload" rebuild the groups, carrying each task's selection over by
 * task id. Long presses and string events switch on edit mode, where selected rows collect in
 * deleteTasks for the delete button. Delete and clear requests go to HSBdTaskManager, and
 * EventMsgBean events then update the lists and hide the loading overlay. destroy undoes the
 * registration once.
 */
package com.jalvora.histor.ui.fragments;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.EventMsgBean;
import com.jalvora.histor.bean.EventTaskBean;
import com.jalvora.histor.bean.HSBdTaskInfo;
import com.jalvora.histor.bean.HSBdTaskManageInfo;
import com.jalvora.histor.transferlist.internalcopy.HSBdTaskManager;
import com.jalvora.histor.ui.adapters.HSTaskBdItemAdapter;
import com.jalvora.histor.ui.core.common.TaskBdComparator;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.HSBDDividerItemDecoration;
import com.jalvora.histor.ui.viewholder.WrapContentLinearLayoutManager;
import com.jalvora.histor.utils.BdPanUtil;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSWIFIUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles clicks for both the delete button and the retry link of the error view.
 */
public class HSTaskManagerBdUploadFragment extends Fragment implements View.OnClickListener {

    /**
     * Tasks whose state is not 5, in sorted order. getTaskList appends a footer row as the last
     * element, so the footer moves with the group when it is expanded or collapsed.
     */
    private List<HSBdTaskManageInfo> taskProcessingLists;
    /**
     * Tasks whose state is 5, which is also the state hasUnFinishTask treats as done. getTaskList
     * appends the finished footer row as the last element.
     */
    private List<HSBdTaskManageInfo> taskFinishedLists;
    /**
     * Rows the user selected in edit mode. Membership is tested by task id through
     * isDeleteContains, because each rebuild replaces the wrapper objects while the ids stay the
     * same.
     */
    private List<HSBdTaskManageInfo> deleteTasks;
    /**
     * The rows given to the adapter, in this order: the processing header at index 0, the
     * processing group when expanded, then the finished header and the finished group when
     * expanded.
     */
    private List<HSBdTaskManageInfo> totalTasks;
    /**
     * Processing tasks whose state is 6. setGroupList fills it, and the clear-failed action uses
     * it as its target.
     */
    private List<HSBdTaskManageInfo> failTasks;
    private HSTaskBdItemAdapter mTaskItemAdapter;
    private RecyclerView rvTransfer;
    private LinearLayout llDelBtn;
    private Button btnDel;
    /**
     * True while selection mode is on. Row clicks toggle selection only in this mode.
     */
    private boolean isEdit = false;

    /**
     * Returns the live list, not a copy, and it is null until initData runs from onViewCreated.
     * The same holds for the other three getters.
     */
    public List<HSBdTaskManageInfo> getTaskProcessingLists() {
        return taskProcessingLists;
    }

    public List<HSBdTaskManageInfo> getTaskFinishedLists() {
        return taskFinishedLists;
    }

    public List<HSBdTaskManageInfo> getTotalTasks() {
        return totalTasks;
    }

    public List<HSBdTaskManageInfo> getFailTasks() {
        return failTasks;
    }

    /**
     * Both headers are created once and then reused, and they start expanded. Because they are
     * reused, the expand flag a click sets survives every later rebuild.
     */
    private HSBdTaskManageInfo processHeaderManageInfo;
    private HSBdTaskManageInfo finishHeaderManageInfo;
    /**
     * Reused like the headers. The processing footer, by contrast, is created afresh on each
     * rebuild.
     */
    private HSBdTaskManageInfo finishFooterInfo;
    private LinearLayout mErrorDataLayout;
    private LinearLayout mNodataLayout;
    private TextView mTry, txEmpty;
    /**
     * Set when a load starts, so that only the first task list arriving afterwards hides the
     * loading overlay.
     */
    private boolean isRequesting;
    protected Boolean isCancel = false;
    protected ImageView mLoadImg;
    protected RelativeLayout mLoadLayout;

    /**
     * Finished-task count at which the finished footer tip becomes visible. For example, 100
     * finished tasks show it and 99 do not.
     */
    private static final int FINISH_MAX_NUM = 100;
    /**
     * Processing-task count at which the processing footer tip becomes visible.
     */
    private static final int PROCESSING_MAX_NUM = 500;
    /**
     * Largest number of selected tasks that showDeleteDialog sends without first opening the
     * over-limit dialog.
     */
    private static final int TASK_MAX_NUM = BdPanUtil.MAX_TASK_NUIM;
    /**
     * Message codes for mHandler. The two codes that post strings delay the EventBus post to a
     * later pass of the main loop.
     */
    private static final int REFRESH_VIEW = 2222;
    private static final int REFRESH_POSITION_VIEW = 3333;
    private static final int DELETE_BUTTON_CANCEL = 4444;
    private static final int SHOW_EDIT_VIEW = 5555;

    /**
     * Bound to the looper of the thread that constructs the fragment, since no looper is passed
     * in. For REFRESH_POSITION_VIEW, arg1 carries the adapter position.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_VIEW:
                    refreshView();
                    break;
                case REFRESH_POSITION_VIEW:
                    // Redraws one row only. pauseTask puts the index of the changed row in arg1.
                    mTaskItemAdapter.notifyItemChanged(msg.arg1);
                    break;
                case SHOW_EDIT_VIEW:
                    // Both strings reach every String subscriber. This fragment's own showEditView
                    // does not act on either of them.
                    EventBus.getDefault().post("SHOW_EDIT_VIEW_LONG");
                    break;
                case DELETE_BUTTON_CANCEL:
                    EventBus.getDefault().post("DELETE_COMPLETE");
                    break;
            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bd_upload_task_transfer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration comes first so the subscribers are listening before initData starts the
        // status request.
        EventBus.getDefault().register(this);
        initView(view);
        initData();
    }

    /*
* 初始化页面组件
* */
    private void initView(View view) {
        // The delete button starts disabled. Only showBottomView or LoadFinish enable it.
        btnDel = view.findViewById(R.id.btn_delete);
        btnDel.setEnabled(false);
        btnDel.setOnClickListener(this);
        llDelBtn = view.findViewById(R.id.ll_btn_delete);
        // The delete bar stays hidden until edit mode is entered.
        llDelBtn.setVisibility(View.GONE);
        txEmpty = view.findViewById(R.id.empty_tx);
        mErrorDataLayout = view.findViewById(R.id.ll_error_data);
        mTry = view.findViewById(R.id.try_again);
        mTry.setOnClickListener(this);
        mNodataLayout = view.findViewById(R.id.ll_no_data);
        rvTransfer = view.findViewById(R.id.rv_transfer);
        // Vertical list. The statement after this one turns off change animations, so the frequent
        // notifyItemChanged calls from pauseTask redraw a row in place instead of cross-fading it.
        rvTransfer.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        ((SimpleItemAnimator) rvTransfer.getItemAnimator()).setSupportsChangeAnimations(false);
        rvTransfer.addItemDecoration(new HSBDDividerItemDecoration(getActivity(), 0));

        /**
         * loading diaog start
         */
        mLoadLayout = view.findViewById(R.id.loading_layout);
        mLoadImg = view.findViewById(R.id.loading_img);
        // The loading overlay stays hidden until LoadStart shows it.
        mLoadLayout.setVisibility(View.GONE);
        /**
         * loading diaog end
         */
    }

    /**
     * 加载等待动画开始
     */
    @TargetApi(17)
    public void LoadStart() {
        // Shows the loading overlay and blocks the delete button while a request runs. The GIF is
        // loaded only while the activity exists and is not finishing.
        mLoadLayout.setVisibility(View.VISIBLE);
        mLoadImg.setVisibility(View.VISIBLE);
        if (getActivity() != null && !getActivity().isFinishing()) {
            Glide.with(getActivity()).load(R.mipmap.loading).asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
        }
        btnDel.setEnabled(false);
    }

    /**
     * 加载等待动画结束
     */
    public void LoadFinish() {
        // Acts only when the overlay is showing, so repeated calls change nothing. Clearing the
        // image drops the GIF, and the delete button is enabled again here.
        if (mLoadLayout.getVisibility() == View.VISIBLE) {
            mLoadImg.setImageResource(0);
            mLoadLayout.setVisibility(View.GONE);
            btnDel.setEnabled(true);
        }
    }
    /*
    * 请求数据
    * */

    private void initData() {
        // All five lists are created here. Every subscriber below depends on onViewCreated having
        // already run.
        taskProcessingLists = new ArrayList<HSBdTaskManageInfo>();
        taskFinishedLists = new ArrayList<HSBdTaskManageInfo>();
        deleteTasks = new ArrayList<HSBdTaskManageInfo>();
        totalTasks = new ArrayList<HSBdTaskManageInfo>();
        failTasks = new ArrayList<HSBdTaskManageInfo>();

        // The adapter is built over totalTasks. Every later change mutates that list and then
        // calls a notify method.
        mTaskItemAdapter = new HSTaskBdItemAdapter(getActivity(), totalTasks, false, 1);
        rvTransfer.setAdapter(mTaskItemAdapter);
        // Set before the request, so the first getTaskList that follows hides the overlay.
        isRequesting = true;
        LoadStart();
        HSBdTaskManager.getInstance().startGetTaskStatus();
        mTaskItemAdapter.addOnItemClickListener(new HSTaskBdItemAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, List<HSBdTaskManageInfo> paths, final int position2) {
                final HSBdTaskManageInfo info = paths.get(position2);
                //如果是group的标题则进行折叠或展开
                if (info.isHeader()) {
                    if (!info.isExpand()) {
                        // Position 0 is always the processing header, because totalTasks is
                        // rebuilt with it first, so any other header is the finished one.
                        // Expanding inserts the whole group, footer included, directly after the
                        // header.
                        if (position2 == 0) { //添加正在处理下面的taskProcessingLists数据
                            totalTasks.addAll(position2 + 1, taskProcessingLists);
                        } else {
                            totalTasks.addAll(position2 + 1, taskFinishedLists);
                        }
                        info.setExpand(true);
                    } else {
                        if (position2 == 0) { //删除正在处理下面的taskProcessingLists数据
                            // Collapsing removes the group rows with removeAll, which matches rows
                            // by equals.
                            totalTasks.removeAll(taskProcessingLists);
                        } else {
                            totalTasks.removeAll(taskFinishedLists);
                        }
                        info.setExpand(false);
                    }
                    checkMoreEnable();
                    mTaskItemAdapter.notifyDataSetChanged();
                } else {
                    // Outside edit mode, a click on a task row does nothing.
                    if (isEdit) {
                        info.setSelected(!info.isSelected());
                        if (info.isSelected()) {
                            // Selecting adds the row once per task id. Deselecting removes every
                            // entry with that id, and when the selection becomes empty,
                            // DELETE_COMPLETE is posted at once.
                            if (!isDeleteContains(deleteTasks, info)) {
                                deleteTasks.add(info);
                            }
                        } else {
                            if (isDeleteContains(deleteTasks, info)) {
                                removeFromeDelete(deleteTasks, info);
                                if (deleteTasks.size() == 0) {
                                    EventBus.getDefault().post("DELETE_COMPLETE");
                                }
                            }
                        }
                        mTaskItemAdapter.notifyItemChanged(position2);
                        // Updates the delete button label. For example, three selected rows give
                        // the delete text followed by (3).
                        showBottomView();
                    }
                }

            }
        });

        mTaskItemAdapter.addOnItemLongClickListener(new HSTaskBdItemAdapter.OnRecyclerItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, List<HSBdTaskManageInfo> paths, final int position2) {
                HSBdTaskManageInfo info = paths.get(position2);
                if (!info.isHeader()) {
                    // A long press on a task row both enters edit mode and toggles that row, so
                    // the first long press selects it. Header rows ignore long presses.
                    // SHOW_EDIT_VIEW goes through mHandler, so its string event is posted after
                    // this callback returns.
                    isEdit = true;
                    //执行长按事件
                    Message message = Message.obtain();
                    message.what = SHOW_EDIT_VIEW;
                    mHandler.sendMessage(message);
                    info.setSelected(!info.isSelected());
                    if (info.isSelected()) {
                        if (!isDeleteContains(deleteTasks, info)) {
                            deleteTasks.add(info);
                        }
                    } else {
                        if (isDeleteContains(deleteTasks, info)) {
                            removeFromeDelete(deleteTasks, info);
                        }
                    }
                    if (mTaskItemAdapter != null) {
                        // Makes the same refresh(true) call that showEditView makes on
                        // SHOW_SELECT.
                        mTaskItemAdapter.refresh(true);
                    }
                    llDelBtn.setVisibility(View.VISIBLE);
                    showBottomView();
                }
            }
        });

    }

    /**
     * 判断删除对象是否存在于删除列表
     *
     * @param deleteTasks
     * @param info
     */
    private boolean isDeleteContains(List<HSBdTaskManageInfo> deleteTasks, HSBdTaskManageInfo info) {
        // Compares task ids rather than object identity, because getTaskList wraps each task in a
        // new HSBdTaskManageInfo on every update while deleteTasks may still hold older wrappers.
        // Rows without task info, such as headers and footers, never match.
        boolean isDelete = false;
        for (HSBdTaskManageInfo deleteInfo : deleteTasks) {
            if ((info.getBdTaskInfo() != null && deleteInfo.getBdTaskInfo() != null && info.getBdTaskInfo().getTaskId() == deleteInfo.getBdTaskInfo().getTaskId())) {
                isDelete = true;
                break;
            }
        }
        return isDelete;
    }

    /**
     * 将对象从删除列表中删除
     *
     * @param deleteTasks
     * @param info
     */
    private void removeFromeDelete(List<HSBdTaskManageInfo> deleteTasks, HSBdTaskManageInfo info) {
        // Removes every entry whose task id equals that of info, so all entries sharing that id
        // go. An info without task info removes nothing. The iterator lets entries be removed
        // during traversal.
        Iterator<HSBdTaskManageInfo> iterator = deleteTasks.iterator();
        while (iterator.hasNext()) {
            HSBdTaskManageInfo tempInfo = iterator.next();
            if (tempInfo != null && tempInfo.getBdTaskInfo() != null && info.getBdTaskInfo() != null && tempInfo.getBdTaskInfo().getTaskId() == info.getBdTaskInfo().getTaskId()) {
                iterator.remove();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTaskList(EventTaskBean eventBean) {
        // Takes only events keyed "upload". getTaskList then filters again on the manager's list
        // type.
        if (eventBean.getMsgKey().equals("upload")) {
            getTaskList(eventBean);
        }
    }

    /**
     * 获取任务上传列表
     *
     * @param eventTaskBean
     */
    private void getTaskList(EventTaskBean eventTaskBean) {
        //只处理上传列表数据
        if (HSBdTaskManager.getInstance().getTaskListType() != 1) {
            // Leaves unless the manager's list type is 1, the value reLoad sets for this list.
            // destroy sets it to 2.
            return;
        }
        // Sorts the incoming list in place with TaskBdComparator before grouping, so both groups
        // keep that order.
        List<HSBdTaskInfo> tasks = eventTaskBean.getTransferInfoLists();
        TaskBdComparator comparator = new TaskBdComparator();
        Collections.sort(tasks, comparator);
        KLog.e("wh", "size === " + tasks.size());
        // updateData must run before the group lists are cleared, because it reads their current
        // rows to carry each selection over.
        List<HSBdTaskManageInfo> taskDownManageInfos = updateData(tasks);
        taskProcessingLists.clear();
        taskFinishedLists.clear();
        totalTasks.clear();
        // The adapter is told about the emptied list before the list is refilled.
        mTaskItemAdapter.notifyDataSetChanged();
        failTasks.clear();
        setGroupList(taskDownManageInfos);   //设置目标数据
        int processingCount = 0;
        // The header count prefers the count carried by the event, and -1 means none was given. In
        // that case it uses the group size before its footer is added. Example: 7 processing tasks
        // and a count of -1 give a header of 7.
        if (eventTaskBean.getMsgCount() != -1) { //正在处理的任务总数
            processingCount = eventTaskBean.getMsgCount();
        } else {
            processingCount = taskProcessingLists.isEmpty() ? 0 : taskProcessingLists.size();
        }
        //初始化正在处理数据，显示进度
        totalTasks.add(initProcessHeaderData(getActivity().getString(R.string.uploading), processingCount));
        // The footer goes into taskProcessingLists itself, so from here on that list's size is one
        // more than its task count. refreshView subtracts 1 for this reason.
        taskProcessingLists.add(initProcessFooterData(getString(R.string.bd_task_manager_500_footer_tips), taskProcessingLists));
        totalTasks.addAll(taskProcessingLists);
        //初始化已完成数据
        totalTasks.add(initFinishHeaderData(getActivity().getString(R.string.finished), taskFinishedLists));
        taskFinishedLists.add(initFinishFooterData(getString(R.string.bd_task_manager_100_footer_tips), taskFinishedLists));
        totalTasks.addAll(taskFinishedLists);
        // Only the response that follows initData or reLoad hides the overlay. Later updates leave
        // it alone.
        if (isRequesting) {
            LoadFinish();
            isRequesting = false;
        }
        // At this point totalTasks holds every row regardless of the expand flags. Exactly 4 rows
        // therefore means only the two headers and two footers, i.e. no tasks at all.
        if (totalTasks.size() == 4) { //当传输列表中totalTasks.size()==4时显示“无任务”字样
            mNodataLayout.setVisibility(View.VISIBLE);
            mErrorDataLayout.setVisibility(View.GONE);
            txEmpty.setText(getString(R.string.has_no_upload_task));
            rvTransfer.setVisibility(View.GONE);
        } else {
            txEmpty.setText("");
            mNodataLayout.setVisibility(View.GONE);
            mErrorDataLayout.setVisibility(View.GONE);
            mErrorDataLayout.setVisibility(View.GONE);
            rvTransfer.setVisibility(View.VISIBLE);
        }
        // refreshView drops the rows of collapsed groups and sets footer visibility. The two calls
        // that follow post ENABLE or UNABLE and then REFRESH_MORE_DIALOG events.
        refreshView();
        refreshMoreMenu();
        refreshMoreDialog();
    }


    /**
     * 更新分组数据，保留原有的选中状态
     *
     * @param newTaskInfoLists
     */
    private List<HSBdTaskManageInfo> updateData(List<HSBdTaskInfo> newTaskInfoLists) {
        // Wraps each new task in a fresh HSBdTaskManageInfo and copies the selected flag from the
        // row with the same task id in the current processing or finished group. A match in the
        // finished group is applied last. Headers are skipped, and footers fail the null task-info
        // check. The cost grows with the new list size times the two group sizes.
        List<HSBdTaskManageInfo> taskInfoLists = new ArrayList<HSBdTaskManageInfo>();  //定义
        for (int i = 0; i < newTaskInfoLists.size(); i++) {
            HSBdTaskManageInfo taskManagerInfo = new HSBdTaskManageInfo(); //实例化
            HSBdTaskInfo newTaskInfo = newTaskInfoLists.get(i);
            taskManagerInfo.setBdTaskInfo(newTaskInfo);  //设置任务详情
            taskInfoLists.add(taskManagerInfo);  //添加任务至列表
            //从正在处理的List中获取选中状态
            for (int j = 0; j < taskProcessingLists.size(); j++) {
                HSBdTaskManageInfo info = taskProcessingLists.get(j);
                if (!info.isHeader()) {
                    HSBdTaskInfo consumeTaskInfo = info.getBdTaskInfo();
                    if (consumeTaskInfo != null) {
                        if (newTaskInfo.getTaskId() == consumeTaskInfo.getTaskId()) {
                            taskManagerInfo.setSelected(info.isSelected());
                            break;
                        }
                    }
                }
            }
            //从已完成的List中获取选中状态
            for (int j = 0; j < taskFinishedLists.size(); j++) {
                HSBdTaskManageInfo info = taskFinishedLists.get(j);
                if (!info.isHeader()) {
                    HSBdTaskInfo consumeTaskInfo = info.getBdTaskInfo();
                    if (consumeTaskInfo != null) {
                        if (newTaskInfo.getTaskId() == consumeTaskInfo.getTaskId()) {
                            taskManagerInfo.setSelected(info.isSelected());
                            break;
                        }
                    }
                }
            }
        }
        return taskInfoLists; //返回任务列表
    }

    /**
     * 初始化Group中进度的HeaderData数据
     *
     * @param headerName
     * @param items
     * @return
     */
    private HSBdTaskManageInfo initProcessHeaderData(String headerName, int items) {
        // Created once with expand set to true. Later calls keep the expand flag and only refresh
        // the name, the count and the header markers.
        if (processHeaderManageInfo == null) {
            processHeaderManageInfo = new HSBdTaskManageInfo();
            processHeaderManageInfo.setExpand(true);
        }
        processHeaderManageInfo.setHeaderName(headerName);
        processHeaderManageInfo.setSelected(false);
        processHeaderManageInfo.setHeader(true);
        processHeaderManageInfo.setHeaderItems(items);
        processHeaderManageInfo.setBdTaskInfo(null);
        return processHeaderManageInfo;
    }

    /**
     * 初始化已完成的FooterData数据
     *
     * @param flootMessage
     * @param taskFinishedLists
     * @return
     */
    private HSBdTaskManageInfo initFinishFooterData(String flootMessage, List<HSBdTaskManageInfo> taskFinishedLists) {
        // The finished footer is reused, and its tip shows once at least FINISH_MAX_NUM finished
        // tasks exist. The caller passes the list before the footer is appended, so, for example,
        // 100 tasks make the tip visible.
        if (finishFooterInfo == null) {
            finishFooterInfo = new HSBdTaskManageInfo();
        }
        finishFooterInfo.setSelected(false);
        finishFooterInfo.setFooter(true);
        finishFooterInfo.setFlootMessage(flootMessage);
        if (taskFinishedLists.size() >= FINISH_MAX_NUM) {
            finishFooterInfo.setFlootVisiable(true);
        } else {
            finishFooterInfo.setFlootVisiable(false);
        }
        finishFooterInfo.setBdTaskInfo(null);
        return finishFooterInfo;
    }

    /**
     * 初始化正在处理的FooterData数据
     *
     * @param flootMessage
     * @param taskFinishedLists
     * @return
     */
    private HSBdTaskManageInfo initProcessFooterData(String flootMessage, List<HSBdTaskManageInfo> taskFinishedLists) {
        // Unlike the finished footer, a new processing footer is made on each rebuild. Its tip
        // shows from PROCESSING_MAX_NUM processing tasks, counted before the footer is appended.
        HSBdTaskManageInfo footerManageInfo = new HSBdTaskManageInfo();
        footerManageInfo.setSelected(false);
        footerManageInfo.setFooter(true);
        footerManageInfo.setFlootMessage(flootMessage);
        if (taskFinishedLists.size() >= PROCESSING_MAX_NUM) {
            footerManageInfo.setFlootVisiable(true);
        } else {
            footerManageInfo.setFlootVisiable(false);
        }
        footerManageInfo.setBdTaskInfo(null);
        return footerManageInfo;
    }

    /**
     * 初始化完成后HeaderData数据
     *
     * @param headerName
     * @param taskFinishedLists
     * @return
     */
    private HSBdTaskManageInfo initFinishHeaderData(String headerName, List<HSBdTaskManageInfo> taskFinishedLists) {
        // Reused like the processing header. Its count is the finished list size at call time,
        // which is 0 for an empty list.
        if (finishHeaderManageInfo == null) {
            finishHeaderManageInfo = new HSBdTaskManageInfo();
            finishHeaderManageInfo.setExpand(true);
        }
        finishHeaderManageInfo.setHeaderName(headerName);
        finishHeaderManageInfo.setSelected(false);
        finishHeaderManageInfo.setHeader(true);
        int totalItems = 0;
        if (!taskFinishedLists.isEmpty()) {
            totalItems = taskFinishedLists.size();
        }

        finishHeaderManageInfo.setHeaderItems(totalItems);
        finishHeaderManageInfo.setBdTaskInfo(null);
        return finishHeaderManageInfo;
    }

    /*
    * 显示异常页面数据
    * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showExceptionView(String msg) {
        // Handles the manager's request-failure string. The error view with its retry link
        // replaces the list and no-data views, UNABLE is posted, all lists are emptied, and
        // DELETE_COMPLETE follows through mHandler.
        if (msg.equals(HSBdTaskManager.TASK_DATA_REQUEST_FAIL)) {
            isRequesting = false;
            LoadFinish();
            mErrorDataLayout.setVisibility(View.VISIBLE);
            mNodataLayout.setVisibility(View.GONE);
            rvTransfer.setVisibility(View.GONE);
            EventMsgBean eventMsgBean = new EventMsgBean();
            eventMsgBean.setMsgKey("UNABLE");
            eventMsgBean.setMsgValue("1");
            EventBus.getDefault().post(eventMsgBean);
            totalTasks.clear();
            taskProcessingLists.clear();
            failTasks.clear();
            taskFinishedLists.clear();
            Message message = new Message();
            message.what = DELETE_BUTTON_CANCEL;
            mHandler.sendMessage(message);
        }
    }


    /**
     * 分组管理：1，正在处理的任务（其中失败的任务另存入failTasks） 2，已完成的任务
     *
     * @param taskDownManageInfos
     */
    private void setGroupList(List<HSBdTaskManageInfo> taskDownManageInfos) {
        // Relies on every row carrying task info, which updateData ensures. State 5 goes to the
        // finished group and every other state to processing. A second pass copies processing
        // tasks in state 6 into failTasks, so those rows sit in both lists.
        for (int i = 0; i < taskDownManageInfos.size(); i++) {
            HSBdTaskManageInfo taskManageInfo = taskDownManageInfos.get(i);
            if (taskManageInfo.getBdTaskInfo().getStates() != 5) {
                taskProcessingLists.add(taskManageInfo);
            } else {
                taskFinishedLists.add(taskManageInfo);
            }
        }
        //失败
        for (int i = 0; i < taskProcessingLists.size(); i++) {
            HSBdTaskManageInfo info = taskProcessingLists.get(i);
            if (info.getBdTaskInfo() != null && info.getBdTaskInfo().getStates() == 6) {
                failTasks.add(info);
            }
        }
    }

    /**
     * 刷新上传列表
     */
    private void refreshView() {
        // Walks totalTasks while changing it. The loop re-reads the size, so rows inserted at i +
        // 1 are visited next, which is how the footers inside an expanded group get their
        // visibility recomputed. Rows of a collapsed group are neither present nor visited.
        if (mTaskItemAdapter != null) {
            if (totalTasks.size() > 0) {
                KLog.e("wh", "=upload totalTasks===");
                for (int i = 0; i < totalTasks.size(); i++) {

                    HSBdTaskManageInfo info = totalTasks.get(i);
                    // Index 0 is the processing header. Its group is removed and, when expanded,
                    // put back right after it, which also keeps the group from appearing twice.
                    if (i == 0) { // 正在处理分组下面的任务
                        if (info.isExpand()) {
                            totalTasks.removeAll(taskProcessingLists);
                            totalTasks.addAll(i + 1, taskProcessingLists);
                        } else {
                            totalTasks.removeAll(taskProcessingLists);
                        }
                    } else {
                        try {
                            if (info.isHeader()) {
                                // A header away from index 0 can only be the finished header. Its
                                // count leaves out the footer stored in the list: 4 entries give
                                // 3, and an empty list, as after clearTask, gives 0.
                                int totalItems = 0;
                                if (taskFinishedLists.size() > 0) {
                                    totalItems = taskFinishedLists.size() - 1;
                                }
                                info.setHeaderItems(totalItems);
                                if (info.isExpand()) { //已完成分组下面的任务
                                    totalTasks.removeAll(taskFinishedLists);
                                    totalTasks.addAll(i + 1, taskFinishedLists);
                                } else {
                                    totalTasks.removeAll(taskFinishedLists);
                                }
                            }
                            // Footers are told apart by comparing their message with the two tip
                            // strings, because both kinds are plain footer rows. Each group's size
                            // minus its footer is compared with that group's limit. For example,
                            // 101 finished entries mean 100 tasks, which shows the tip.
                            if (info.isFooter()) {
                                String messag = getString(R.string.bd_task_manager_100_footer_tips);
                                if (messag.equals(info.getFlootMessage())) {
                                    if ((taskFinishedLists.size() - 1) >= FINISH_MAX_NUM) {
                                        info.setFlootVisiable(true);
                                    } else {
                                        info.setFlootVisiable(false);
                                    }
                                }
                            }
                            if (info.isFooter()) {
                                String messag = getString(R.string.bd_task_manager_500_footer_tips);
                                if (messag.equals(info.getFlootMessage())) {
                                    if ((taskProcessingLists.size() - 1) >= PROCESSING_MAX_NUM) {
                                        info.setFlootVisiable(true);
                                    } else {
                                        info.setFlootVisiable(false);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A failure is logged and the walk goes on with the next row.
                            KLog.i("Exception", e.toString());
                        }
                    }
                }
            }
            // Called even when totalTasks is empty.
            mTaskItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示编辑页面
     *
     * @param msg
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showEditView(String msg) {
        // SHOW_SELECT enters edit mode, shows the delete bar and sets the button from the current
        // selection.
        if (msg.equals("SHOW_SELECT")) {
            isEdit = true;
            if (mTaskItemAdapter != null) {
                mTaskItemAdapter.refresh(true); //条目刷新
            }
            llDelBtn.setVisibility(View.VISIBLE);
            //设置底部选择
            showBottomView();
        } else if (msg.equals("HIDE_SELECT")) { //当isEdit=false时
            // Leaving edit mode clears selection in all three lists. The rows of a collapsed group
            // are absent from totalTasks but still sit in their group list.
            isEdit = false;
            if (mTaskItemAdapter != null) {
                for (int i = 0; i < totalTasks.size(); i++) {  //列表中的任务解除选中
                    HSBdTaskManageInfo info = totalTasks.get(i);
                    if (info != null && !info.isFooter() && !info.isHeader()) {
                        info.setSelected(false);
                    }
                }
                for (int i = 0; i < taskProcessingLists.size(); i++) { //正在上传列表，除了上下集合解除选中
                    HSBdTaskManageInfo info = taskProcessingLists.get(i);
                    if (info != null && !info.isFooter() && !info.isHeader()) {
                        info.setSelected(false);
                    }
                }
                for (int i = 0; i < taskFinishedLists.size(); i++) {  //完成列表，除了上下集合解除选中
                    HSBdTaskManageInfo info = taskFinishedLists.get(i);
                    if (info != null && !info.isFooter() && !info.isHeader()) {
                        info.setSelected(false);
                    }
                }

                deleteTasks.clear();  //删除的任务清除
                mTaskItemAdapter.refresh(isEdit);
            }
            llDelBtn.setVisibility(View.GONE); //设置删除按钮不可见

        } else if (msg.equals("ALL_SELECT")) {  //全选
            // Select-all works only in edit mode. It selects the task rows of totalTasks, then
            // those of both group lists, so collapsed groups are included. The contains checks
            // avoid adding a group row already added from totalTasks.
            if (isEdit) {
                if (mTaskItemAdapter != null) {
                    deleteTasks.clear();  //删除集合清空
                    for (int i = 0; i < totalTasks.size(); i++) {
                        HSBdTaskManageInfo info = totalTasks.get(i);
                        if (!info.isHeader() && !info.isFooter()) {
                            info.setSelected(true);
                            deleteTasks.add(info);
                        }
                    }
                    //遍历正在上传列表
                    for (int i = 0; i < taskProcessingLists.size(); i++) {
                        HSBdTaskManageInfo info = taskProcessingLists.get(i);
                        if (info != null && !info.isHeader() && !info.isFooter()) {
                            info.setSelected(true);
                            if (!deleteTasks.contains(info)) {  //没有被删除
                                deleteTasks.add(info);  //加入到删除任务里面
                            }
                        }

                    }
                    for (int i = 0; i < taskFinishedLists.size(); i++) {
                        HSBdTaskManageInfo info = taskFinishedLists.get(i);
                        if (info != null && !info.isHeader() && !info.isFooter()) {
                            info.setSelected(true);
                            if (!deleteTasks.contains(info)) {
                                deleteTasks.add(info);

                            }
                        }

                    }

                }
            }
            // The redraw and the button label update run even outside edit mode.
            refreshView();
            showBottomView();
        } else if (msg.equals("ALL_NOT_SELECT")) {  //全部不选
            // Unselect-all only posts DELETE_COMPLETE through mHandler. It leaves the selection
            // flags and deleteTasks as they are.
            Message message = new Message();
            message.what = DELETE_BUTTON_CANCEL;
            mHandler.sendMessage(message);
        }

    }

    /*
    * 删除按钮显示
    * */
    private void showBottomView() {
        // With nothing selected, the button is disabled and shows only the delete text.
        if (deleteTasks.size() > 0) {
            btnDel.setEnabled(true);
            btnDel.setText(getActivity().getString(R.string.delete) + "(" + deleteTasks.size() + ")");
        } else {
            btnDel.setEnabled(false);
            btnDel.setText(getActivity().getString(R.string.delete));
        }
    }

    /*
     * 暂停/启动任务
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pauseTask(HSBdTaskInfo taskInfo) {
        // Replaces the task info of the matching visible row and redraws only that row. Only type
        // 1 tasks are taken, and only totalTasks is searched, so a task in a collapsed group is
        // not updated. The row object is the same one its group list holds, so the group sees the
        // new info too.
        if (taskInfo != null) {
            if (taskInfo.getType() == 1) {  //上传列表
                for (int i = 0; i < totalTasks.size(); i++) { //遍历上传列表下的任务
                    HSBdTaskManageInfo taskManageInfo = totalTasks.get(i);//获取各个任务的信息
                    if (taskManageInfo != null) {
                        HSBdTaskInfo taskInfoTemp = taskManageInfo.getBdTaskInfo();
                        long taskId = 0;
                        if (taskInfoTemp != null) {
                            taskId = taskInfoTemp.getTaskId();
                            if (taskInfo.getTaskId() == taskId) {
                                taskManageInfo.setBdTaskInfo(taskInfo);
                                Message message = new Message();
                                message.what = REFRESH_POSITION_VIEW;
                                message.arg1 = i;
                                // Goes through mHandler, so the item redraw happens on a later
                                // main-loop pass, using the position found now.
                                mHandler.sendMessage(message);
                                break;
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * 刷新上传或者下载菜单
     */
    private void refreshMoreMenu() {
        // Posts ENABLE when the two group sizes add up to more than 1, and UNABLE otherwise. Both
        // sizes include the footer rows appended in getTaskList, and checkMoreEnable always
        // returns true.
        if ((taskFinishedLists.size() + taskProcessingLists.size()) > 1 && checkMoreEnable()) {
            EventMsgBean eventMsgBean = new EventMsgBean();
            eventMsgBean.setMsgKey("ENABLE");
            eventMsgBean.setMsgValue("1");
            EventBus.getDefault().post(eventMsgBean);
        } else {
            EventMsgBean eventMsgBean = new EventMsgBean();
            eventMsgBean.setMsgKey("UNABLE");
            eventMsgBean.setMsgValue("1");
            EventBus.getDefault().post(eventMsgBean);
        }


    }

    //刷新MoreDialog
    private void refreshMoreDialog() {
        // Posted on every rebuild in getTaskList, after the ENABLE or UNABLE event.
        EventMsgBean eventMsgBean = new EventMsgBean();
        eventMsgBean.setMsgKey("REFRESH_MORE_DIALOG");
        eventMsgBean.setMsgValue("1");
        EventBus.getDefault().post(eventMsgBean);
    }

    /**
     * 长按后选择某个上传任务
     *
     * @param taskInfo
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectTask(HSBdTaskManageInfo taskInfo) {
        //只处理上传列表数据
        if (HSBdTaskManager.getInstance().getTaskListType() == 1) {
            //开启编辑功能，长按事件
            isEdit = true;
            // Applies the same toggle as a long press to selection requests that arrive as
            // HSBdTaskManageInfo events. It runs only while the manager's list type is 1. isEdit
            // was set to true just before, so the isEdit check below always passes.
            Message message = Message.obtain();
            message.what = SHOW_EDIT_VIEW;
            mHandler.sendMessage(message);
            taskInfo.setSelected(!taskInfo.isSelected());
            if (isEdit) {
                if (taskInfo.isSelected()) {
                    if (!isDeleteContains(deleteTasks, taskInfo)) {
                        deleteTasks.add(taskInfo);
                    }
                } else {
                    if (isDeleteContains(deleteTasks, taskInfo)) {
                        removeFromeDelete(deleteTasks, taskInfo);
                    }
                }
                if (mTaskItemAdapter != null) {
                    mTaskItemAdapter.refresh(true);
                }
                llDelBtn.setVisibility(View.VISIBLE);
                showBottomView();
            }
        }
    }

    /**
     * 清空任务列表，有失败列表，处理中列表，完成列表，可主动选择哪一个要清空
     *
     * @param mEventTaskBean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearTask(EventMsgBean mEventTaskBean) {
        // Each clear result is matched by key and by the value "1". On success, the matching
        // group, footer row included, is dropped from totalTasks and emptied, then redrawn. Every
        // branch ends in LoadFinish, so any other EventMsgBean, including the ENABLE, UNABLE and
        // REFRESH_MORE_DIALOG events this fragment posts, also hides the overlay.
        if (mEventTaskBean.getMsgValue().equals("1") && mEventTaskBean.getMsgKey().equals(HSBdTaskManager.CLEAR_PROCESSING_STATUS_SUCCESS)) {
            if (taskProcessingLists.size() > 0) {
                ToastUtil.showShortToast(R.string.clear_task_succ);
                totalTasks.removeAll(taskProcessingLists);
                taskProcessingLists.clear();
                refreshView();
                refreshMoreMenu();
            }
            LoadFinish();
        } else if (mEventTaskBean.getMsgValue().equals("1") && mEventTaskBean.getMsgKey().equals(HSBdTaskManager.CLEAR_FAIL_STATUS_SUCCESS)) {
            if (failTasks.size() > 0) {
                ToastUtil.showShortToast(R.string.clear_task_succ);
                // Failed tasks leave both totalTasks and the processing group, because both lists
                // hold them.
                totalTasks.removeAll(failTasks);
                taskProcessingLists.removeAll(failTasks);
                failTasks.clear();
                refreshView();
                refreshMoreMenu();
            }
            LoadFinish();
        } else if (mEventTaskBean.getMsgKey().equals(HSBdTaskManager.CLEAR_FINISH_STATUS_SUCCESS) && mEventTaskBean.getMsgValue().equals("1")) {
            if (taskFinishedLists.size() > 0) {
                totalTasks.removeAll(taskFinishedLists);
                taskProcessingLists.removeAll(taskFinishedLists);
                taskFinishedLists.clear();
                refreshView();
                ToastUtil.showShortToast(R.string.clear_task_succ);
                refreshMoreMenu();
            }
            LoadFinish();
        } else if (mEventTaskBean.getMsgValue().equals("1") && mEventTaskBean.getMsgKey().equals(HSBdTaskManager.CLEAR_PROCESSING_STATUS_FAIL)) {
            LoadFinish();
        } else if (mEventTaskBean.getMsgValue().equals("1") && mEventTaskBean.getMsgKey().equals(HSBdTaskManager.CLEAR_FAIL_STATUS_FAIL)) {
            LoadFinish();
        } else if (mEventTaskBean.getMsgValue().equals("1") && mEventTaskBean.getMsgKey().equals(HSBdTaskManager.CLEAR_FINISH_STATUS_FAIL)) {
            LoadFinish();
        } else {
            LoadFinish();
        }
    }

    /**
     * 管理更多菜单功能
     *
     * @param eventMsgBean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void moreMenu(EventMsgBean eventMsgBean) {
        // Shows the loading overlay and starts a clear request for one group. clearTask hides the
        // overlay again, since it calls LoadFinish for every EventMsgBean. An empty group shows a
        // toast instead.
        if (eventMsgBean.getMsgValue().equals("1") && eventMsgBean.getMsgKey().equals("CLEAR_PROCESS_TASKS")) {
            if (taskProcessingLists.size() > 0) {
                LoadStart();
                HSBdTaskManager.getInstance().clearTasks(getActivity(), taskProcessingLists, 2, 1);
            } else {
                ToastUtil.showShortToast(R.string.has_no_process_task);
            }
        } else if (eventMsgBean.getMsgValue().equals("1") && eventMsgBean.getMsgKey().equals("CLEAR_FAIL_TASKS")) {
            if (failTasks.size() > 0) {
                LoadStart();
                HSBdTaskManager.getInstance().clearTasks(getActivity(), failTasks, 2, 3);
            } else {
                ToastUtil.showShortToast(R.string.has_no_fail_task);
            }
        } else if (eventMsgBean.getMsgValue().equals("1") && eventMsgBean.getMsgKey().equals("CLEAR_FINISH_TASKS")) {
            // Clearing finished tasks asks for confirmation first and checks the list size only
            // after the user confirms.
            DialogUtil.confirmMessage(getActivity(), R.string.confirm_del_finish_task, "", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (taskFinishedLists.size() > 0) {
                        LoadStart();
                        HSBdTaskManager.getInstance().clearTasks(getActivity(), taskFinishedLists, 2, 2);
                    } else {
                        ToastUtil.showShortToast(R.string.has_no_fail_task);
                    }
                }
            });
        }
    }

    /**
     * 删除任务管理功能
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteTask(EventMsgBean eventMsgBean) {
        // On success, the selected rows leave totalTasks by equals, the list is redrawn and the
        // selection is emptied. On failure, only the selection is emptied. Both paths post
        // DELETE_COMPLETE through mHandler and hide the overlay.
        if (eventMsgBean.getMsgValue().equals("1") && eventMsgBean.getMsgKey().equals(HSBdTaskManager.DELETE_STATUS_SUCCESS)) {
            ToastUtil.showShortToast(R.string.delete_success);
            totalTasks.removeAll(deleteTasks);
            refreshView();
            deleteTasks.clear();
            showBottomView();
            Message message = new Message();
            message.what = DELETE_BUTTON_CANCEL;
            mHandler.sendMessage(message);
            refreshMoreMenu();
            LoadFinish();
        } else if (eventMsgBean.getMsgValue().equals("1") && eventMsgBean.getMsgKey().equals(HSBdTaskManager.DELETE_STATUS_FAIL)) {
            deleteTasks.clear();
            showBottomView();
            Message message = new Message();
            message.what = DELETE_BUTTON_CANCEL;
            mHandler.sendMessage(message);
            ToastUtil.showShortToast(R.string.delete_files_fail_tips);
            refreshMoreMenu();
            LoadFinish();
        }
    }

    /**
     * Always true, so refreshMoreMenu depends only on the list sizes.
     */
    public boolean checkMoreEnable() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Recomputes the label first. A dialog opens only when something is selected, and its
        // title changes when any selected task is not in state 5.
        if (v.getId() == R.id.btn_delete) {
            showBottomView();
            if (deleteTasks.size() > 0) {
                String tips = "";
                int titleRes = R.string.is_delete_choose_tasks;
                if (hasUnFinishTask()) {
                    titleRes = R.string.has_unfinish_upload_tasks;
                    tips = getString(R.string.is_delete_choose_task);
                }
                showDeleteDialog(titleRes, tips);
            }
        } else if (v.getId() == R.id.try_again) {
            // Retry link of the error view.
            reLoad();
        }
    }

    /**
     * 判断是否有未完成任务
     *
     * @return
     */
    private boolean hasUnFinishTask() {
        // Becomes true as soon as one selected task has a state other than 5. Rows without task
        // info are skipped, and an empty selection gives false.
        boolean hasUnfinish = false;
        for (int i = 0; i < deleteTasks.size(); i++) {
            HSBdTaskManageInfo taskDown = deleteTasks.get(i);
            if (taskDown != null) {
                HSBdTaskInfo bdInfo = taskDown.getBdTaskInfo();
                if (bdInfo != null) {
                    if (bdInfo.getStates() != 5) {
                        hasUnfinish = true;
                        break;
                    }
                }

            }
        }
        return hasUnfinish;
    }

    private void showDeleteDialog(int titleRes, String tips) {
        // On confirm, each selected row is removed from totalTasks and its group before any
        // request, and collected into a final list the nested listener can capture. Up to
        // TASK_MAX_NUM rows are sent at once when a network is connected; otherwise a toast shows.
        // More rows than that open a second dialog whose confirm sends the same list.
        DialogUtil.confirmMessage(getActivity(), titleRes, tips, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (deleteTasks.size() > 0) {
                    final List<HSBdTaskManageInfo> manageInfos = new ArrayList<>();
                    for (int i = 0; i < deleteTasks.size(); i++) {
                        HSBdTaskManageInfo taskManageInfo = deleteTasks.get(i);
                        totalTasks.remove(taskManageInfo);
                        if (taskProcessingLists.contains(taskManageInfo)) {
                            taskProcessingLists.remove(taskManageInfo);
                        }
                        if (taskFinishedLists.contains(taskManageInfo)) {
                            taskFinishedLists.remove(taskManageInfo);
                        }
                        manageInfos.add(taskManageInfo);

                    }
                    // With a limit of n, exactly n rows go straight to the request, while n + 1
                    // rows open the over-limit dialog.
                    if (manageInfos.size() > 0 && manageInfos.size() <= TASK_MAX_NUM) {
                        HSWIFIUtil HSWIFIUtil = new HSWIFIUtil(getActivity());
                        if (HSWIFIUtil.isConnectNetwork(getActivity())) {
                            LoadStart();
                            HSBdTaskManager.getInstance().deleteOrClearTask(getActivity(), manageInfos, 1, 0);
                        } else {
                            ToastUtil.showShortToast(R.string.network_isnot_strong_please_try_later);
                        }
                    } else {
                        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                        builder.setTitle(R.string.beyound_files_number);
                        builder.setMessage(R.string.beyound_files_number_tips);
                        builder.setPositiveButton(getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        LoadStart();
                                        HSBdTaskManager.getInstance().deleteOrClearTask(getActivity(), manageInfos, 1, 0);
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeButton(getString(R.string.cancel),
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        builder.create().show();
                    }
                }
                // The confirm dialog is dismissed on every path.
                dialog.dismiss();
            }
        });
    }

    /**
     * 重新加载任务列表
     */
    private void reLoad() {
        // Sets the list type back to 1 before requesting, because getTaskList ignores task lists
        // while any other type is set.
        isRequesting = true;
        LoadStart();
        mErrorDataLayout.setVisibility(View.GONE);
        HSBdTaskManager.getInstance().setTaskListType(1);
        HSBdTaskManager.getInstance().startGetTaskStatus();
    }

    /**
     * 退出时执行操作
     */
    private boolean isDestroyed = false;

    private void destroy() {
        // Guarded so the teardown runs once, since a finishing activity triggers it from onPause
        // and onDestroy calls it again. It sets the manager's list type to 2, stops its status
        // updates and unregisters all subscribers of this fragment.
        if (isDestroyed)
            return;

        HSBdTaskManager.getInstance().setTaskListType(2);
        HSBdTaskManager.getInstance().stopUpdateTaskStatus();
        EventBus.getDefault().unregister(this);

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(this);
        }
        isDestroyed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the activity is finishing, teardown runs here at pause instead of waiting for
        // onDestroy.
        if (getActivity().isFinishing()) {
            destroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroy();
    }
}
