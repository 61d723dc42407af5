/*
 * Shows the task list for task list type 2 as a single RecyclerView backed by totalTasks. That
 * list is built from a pending group and a finished group, and each group has a header row and a
 * footer row. Task snapshots arrive as EventBus events. getTaskList wraps and sorts them, carries
 * selection over by task id, splits them by state and rebuilds totalTasks; refreshView then
 * re-inserts or drops each group according to its header's expand flag. Row taps, long clicks and
 * String events drive an edit mode whose selected rows collect in deleteTasks, while deletes and
 * clears go through HSBdTaskManager and its result events update the rows and close the loading
 * overlay. A separate speed bar follows SpeedStatusDesBean events, and destroy stops status
 * updates and unregisters from the bus.
 */
package com.jalvora.histor.ui.fragments;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Build;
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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.EventMsgBean;
import com.jalvora.histor.bean.EventTaskBean;
import com.jalvora.histor.bean.HSBdTaskInfo;
import com.jalvora.histor.bean.HSBdTaskManageInfo;
import com.jalvora.histor.bean.SpeedStatusDesBean;
import com.jalvora.histor.kutil.SP;
import com.jalvora.histor.transferlist.internalcopy.HSBdSpeedTaskManager;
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
 * Fragment that receives task, selection, delete and speed events on the main thread and keeps the
 * adapter's backing list in step with them; it also handles clicks for the delete button and the
 * speed bar.
 */
public class HSTaskManagerBdDownloadFragment extends Fragment implements View.OnClickListener
{
    private RecyclerView recycleView;
    private LinearLayout llDelBtn;
    private Button btnDel;
    private List<HSBdTaskManageInfo> totalTasks;//需要显示到界面的待传输、已传输
    /**
     * After getTaskList this list ends with a footer row that has no task info, so sizes read from
     * it later count one extra entry.
     */
    private List<HSBdTaskManageInfo> taskProcessingLists;//所有待传输
    /**
     * Like the pending list, this list ends with a footer row after getTaskList; refreshView
     * subtracts one from its size for that reason.
     */
    private List<HSBdTaskManageInfo> taskFinishedLists;//所有已传输
    /**
     * Entries are matched by task id rather than by object, because getTaskList creates new
     * wrapper objects on every refresh.
     */
    private List<HSBdTaskManageInfo> deleteTasks;//待删除任务
    /**
     * Holds the same wrapper objects as taskProcessingLists, so removeAll of this list also
     * removes them from the pending list.
     */
    private List<HSBdTaskManageInfo> failTasks;//失败任务
    private RelativeLayout mSpeedView;
    private HSTaskBdItemAdapter mTaskItemAdapter;
    /**
     * True while rows can be selected; row taps only toggle selection when this is set.
     */
    private boolean isEdit = false;
    private LinearLayout mNodataLayout;
    private LinearLayout mErrorDataLayout;

    protected RelativeLayout mLoadLayout;
    private  TextView mTips,mBtn;
    private  ImageView mDel;
    private  TextView txEmpty;
    private  TextView mTry;
    protected ImageView mLoadImg;

    /**
     * Codes for mHandler; each one is handled in a later pass of the handler's message loop, not
     * inside the event that queues it.
     */
    private static final int REFRESH_VIEW = 2222;
    private static final int REFRESH_POSITION_VIEW = 3333;
    private static final int DELETE_BUTTON_CANCEL = 4444;
    private static final int SHOW_EDIT_VIEW = 5555;
    /**
     * Upper bound on the number of tasks sent in one delete request without the extra confirmation
     * dialog in showDeleteDialog.
     */
    private static final int TASK_MAX_NUM =  BdPanUtil.MAX_TASK_NUIM;

    /**
     * The footer tip of a group becomes visible once the group reaches this many tasks: 100 for
     * finished, 500 for pending.
     */
    private static final int FINISH_MAX_NUM = 100;
    private static final int PROCESSING_MAX_NUM = 500;
    protected Boolean isCancel = false;

    /**
     * The two headers and the finished footer are created once and reused, so a header's expand
     * flag survives every rebuild in getTaskList; the pending footer is created anew on each
     * rebuild.
     */
    private HSBdTaskManageInfo processHeaderManageInfo;
    private HSBdTaskManageInfo finishHeaderManageInfo;
    private HSBdTaskManageInfo finishFooterInfo;
    /**
     * Set before a task request starts, so the first getTaskList result (or the failure event)
     * closes the loading overlay exactly once.
     */
    private boolean isRequesting;
    /**
     * Makes getTaskList ask for speed user info only the first time pending tasks appear; destroy
     * resets it.
     */
    private boolean isQuerySpeedStatus;

    /**
     * Returns the live field, so a caller that changes the returned list changes what this
     * fragment shows.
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

    public List<HSBdTaskManageInfo> getFailTasks(){return failTasks;}

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void LoadStart() {
        mLoadLayout.setVisibility(View.VISIBLE);
        mLoadImg.setVisibility(View.VISIBLE);
        // Glide is only started while the activity is present and not finishing, because
        // Glide.with needs a live activity; the overlay itself is shown in either case.
        if (getActivity()!=null&&!getActivity().isFinishing()) {
            Glide.with(getActivity()).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into((mLoadImg));

        }
        btnDel.setEnabled(false);
        mDel.setEnabled(false);
        mBtn.setEnabled(false);
    }

    public void LoadFinish() {
        // Only acts while the overlay is visible, so the many handlers that call this after an
        // event can run it repeatedly without re-enabling buttons twice.
        if (mLoadLayout.getVisibility() == View.VISIBLE) {
            // Clearing the image stops the animated drawable set by LoadStart.
            mLoadImg.setImageResource(0);
            mLoadLayout.setVisibility(View.GONE);
            btnDel.setEnabled(true);
            mDel.setEnabled(true);
            mBtn.setEnabled(true);

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bd_download_task_transfer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering before initData means the fragment is already subscribed when initData
        // starts the first task request.
        EventBus.getDefault().register(this);

        initView(view);
        initData();
    }
    @Override
    public void onResume() {
        super.onResume();
        KLog.e("wh1","===onResume");
        // Runs on every resume, so the speed state is asked for again each time the screen comes
        // back.
        HSBdSpeedTaskManager.getInstance().getUserInfo();
    }

    private void initView(View view) {
        mSpeedView = view.findViewById(R.id.bd_speed_view);
        mTips = view.findViewById(R.id.speed_tips);
        mBtn = view.findViewById(R.id.free_try_btn);
        mDel = view.findViewById(R.id.speed_delete);
        mTry = view.findViewById(R.id.try_again);
        mTry.setOnClickListener(this);
        mDel.setOnClickListener(this);
        mBtn.setOnClickListener(this);
        btnDel = view.findViewById(R.id.btn_delete);
        btnDel.setEnabled(false);
        btnDel.setOnClickListener(this);
        llDelBtn = view.findViewById(R.id.ll_btn_delete);
        // The delete bar stays hidden until edit mode is entered by a long click or a SHOW_SELECT
        // event.
        llDelBtn.setVisibility(View.GONE);
        mNodataLayout = view.findViewById(R.id.ll_no_data);
        mErrorDataLayout = view.findViewById(R.id.ll_error_data);
        txEmpty = view.findViewById(R.id.empty_tx);
        recycleView = view.findViewById(R.id.rv_transfer);
        ((SimpleItemAnimator) recycleView.getItemAnimator()).setSupportsChangeAnimations(false);
        recycleView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recycleView.addItemDecoration(new HSBDDividerItemDecoration(getActivity(), 0));//分割线
        mLoadLayout =view.findViewById(R.id.loading_layout);
        mLoadImg = view.findViewById(R.id.loading_gif);
        mLoadLayout.setVisibility(View.GONE);
    }

    private void initData() {
        taskProcessingLists = new ArrayList<>();
        taskFinishedLists = new ArrayList<>();
        deleteTasks = new ArrayList<>();
        totalTasks = new ArrayList<>();
        failTasks = new ArrayList<>();


        // The adapter keeps a reference to totalTasks, so every change to that list must be
        // followed by a notify call for the screen to match.
        mTaskItemAdapter = new HSTaskBdItemAdapter(getActivity(), totalTasks, false, 2);
        recycleView.setAdapter(mTaskItemAdapter);
        // Raised before the request so getTaskList knows to close the overlay that LoadStart opens
        // on the next line.
        isRequesting = true;
        LoadStart();
        //开始获取数据并更新UI
        HSBdTaskManager.getInstance().startGetTaskStatus();
        // Header taps expand or collapse a group, and other taps toggle selection in edit mode.
        // The pending header is always at position 0, so any other header is the finished header.
        // Example: a pending group of 3 tasks plus its footer is 4 entries; tapping the collapsed
        // header at 0 inserts them at indices 1 to 4.
        mTaskItemAdapter.addOnItemClickListener(new HSTaskBdItemAdapter.OnRecyclerItemClickListener() {
                @Override
                public void onItemClick(View view,List<HSBdTaskManageInfo> lists, int position) {
                    // Guards against a tap delivered for a position that a concurrent rebuild has
                    // already removed.
                    if(position >= lists.size()){
                        return;
                    }
                    HSBdTaskManageInfo manageInfo = lists.get(position);
                    if (manageInfo.isHeader()) {
                        if (!manageInfo.isExpand()) {
                            if (position == 0) {
                                totalTasks.addAll(1, taskProcessingLists);
                            } else {
                                totalTasks.addAll(position + 1, taskFinishedLists);
                            }
                            manageInfo.setExpand(true);
                        } else {
                            if (position == 0) {
                                // Collapsing removes the group's rows but leaves the group list
                                // intact, so the next expand can insert them again.
                                totalTasks.removeAll(taskProcessingLists);
                            } else {
                                totalTasks.removeAll(taskFinishedLists);
                            }
                            manageInfo.setExpand(false);
                        }
                        checkMoreEnable();
                        mTaskItemAdapter.notifyDataSetChanged();
                    } else {

                        if (isEdit) {
                            manageInfo.setSelected(!manageInfo.isSelected());
                            if (manageInfo.isSelected()) {
                                if (!isDeleteContains(deleteTasks,manageInfo)) deleteTasks.add(manageInfo);
                            } else {
                                if (isDeleteContains(deleteTasks, manageInfo)) {
                                    removeFromeDelete(deleteTasks, manageInfo);
                                    // When the last selected row is unselected, DELETE_COMPLETE is
                                    // posted so the edit UI can be closed.
                                    if (deleteTasks.size() == 0) {
                                        //所有任务取消选中，隐藏编辑界面
                                        EventBus.getDefault().post("DELETE_COMPLETE");
                                    }
                                }
                            }
                            // Only the tapped row is redrawn; showBottomView then updates the
                            // count on the delete button.
                            mTaskItemAdapter.notifyItemChanged(position);
                            showBottomView();
                        }
                    }
                }
            }
        );
        // A long click on a task row enters edit mode and toggles that row; long clicks on header
        // rows are ignored.
        mTaskItemAdapter.addOnItemLongClickListener(new HSTaskBdItemAdapter.OnRecyclerItemLongClickListener() {
            @Override
            public void onItemLongClick(View view,List<HSBdTaskManageInfo> lists, int position) {
                HSBdTaskManageInfo manageInfo = lists.get(position);
                if (!manageInfo.isHeader()) {
                    //长按后，显示出已选中的文件
                    isEdit = true;
                    // SHOW_EDIT_VIEW_LONG is posted through mHandler, so it goes out after this
                    // click handler has finished updating the selection.
                    Message message = Message.obtain();
                    message.what = SHOW_EDIT_VIEW;
                    mHandler.sendMessage(message);

                    manageInfo.setSelected(!manageInfo.isSelected());
                    if (manageInfo.isSelected()) {
                        if (!isDeleteContains(deleteTasks,manageInfo)) deleteTasks.add(manageInfo);
                    } else {
                        if (isDeleteContains(deleteTasks,manageInfo)) removeFromeDelete(deleteTasks, manageInfo);
                    }
                    if (mTaskItemAdapter != null){
                        // refresh(true) puts the whole adapter into selection mode, not just the
                        // pressed row.
                        mTaskItemAdapter.refresh(true);
                    }
                    llDelBtn.setVisibility(View.VISIBLE);
                    showBottomView();
                }
            }
        });
    }

    /**
     * 判断baidu task id相等的manageInfo在List中是否存在
     */
    private boolean isDeleteContains(List<HSBdTaskManageInfo> deleteTasks, HSBdTaskManageInfo newManageInfo){
        boolean isContains = false;
        for (HSBdTaskManageInfo manageInfo : deleteTasks) {
            if(newManageInfo.getBdTaskInfo() != null && manageInfo.getBdTaskInfo() != null)
                if(newManageInfo.getBdTaskInfo().getTaskId() == manageInfo.getBdTaskInfo().getTaskId()){
                    isContains = true;
                    break;
                }
        }
        return isContains;
    }

    /**
     * Removes every entry with the same task id, not just the first; the iterator's remove keeps
     * the loop valid while the list shrinks.
     */
    private void removeFromeDelete(List<HSBdTaskManageInfo> deleteTasks, HSBdTaskManageInfo newManageInfo){
        Iterator<HSBdTaskManageInfo> it = deleteTasks.iterator();
        while(it.hasNext()){
            HSBdTaskManageInfo oldManageInfo = it.next();
            if(oldManageInfo.getBdTaskInfo() != null && newManageInfo.getBdTaskInfo() != null)
                if(oldManageInfo.getBdTaskInfo().getTaskId()== newManageInfo.getBdTaskInfo().getTaskId()){
                    it.remove();
                }
        }
    }

    /**
     * Only events whose key is "down" rebuild this list; other EventTaskBean keys are ignored
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTaskList(EventTaskBean bean) {
        if(bean.getMsgKey().equals("down")){
            getTaskList(bean);
        }
    }

    private void getTaskList(EventTaskBean bean) {
        // Snapshots are dropped unless the manager is currently set to list type 2; reLoad and
        // destroy set that type.
        if (HSBdTaskManager.getInstance().getTaskListType() != 2)
            return;
        List<HSBdTaskInfo> list = bean.getTransferInfoLists();
        // Sorts the event's own list in place before it is wrapped.
        Collections.sort(list, new TaskBdComparator());

        // updateData must run before the lists are cleared, because it reads the previous pending
        // and finished lists to carry each task's selected flag over.
        List<HSBdTaskManageInfo> res = updateData(list);
        taskProcessingLists.clear();
        taskFinishedLists.clear();
        totalTasks.clear();
        // Notifying right after clearing keeps the adapter from holding positions into rows that
        // no longer exist while the list is refilled.
        mTaskItemAdapter.notifyDataSetChanged();

        failTasks.clear();
        setGroupList(res);

        int count = 0;

        // A message count of -1 means the event carries none, and the header then shows the number
        // of pending tasks built here.
        if(bean.getMsgCount()!= -1){
            count = bean.getMsgCount();
        }else{
            count = taskProcessingLists.isEmpty()?0:taskProcessingLists.size();

        }
        // Order of totalTasks: pending header, pending tasks, pending footer, finished header,
        // finished tasks, finished footer. Header counts are taken before each footer is appended,
        // so they count tasks only.
        totalTasks.add(initProcessHeaderData(getActivity().getString(R.string.plugin_downloading), count));
        taskProcessingLists.add(initProcessFooterData(getString(R.string.bd_task_manager_500_footer_tips), taskProcessingLists));
        totalTasks.addAll(taskProcessingLists);
        totalTasks.add(initFinishHeaderData(getActivity().getString(R.string.finished), taskFinishedLists));
        taskFinishedLists.add(initFinishFooterData(getString(R.string.bd_task_manager_100_footer_tips), taskFinishedLists));
        totalTasks.addAll(taskFinishedLists);


        if(isRequesting){
            LoadFinish();
            isRequesting = false;
        }
        // A size of 4 means both groups are empty: two headers plus two footers. Example: no tasks
        // gives 1 + 1 + 1 + 1 = 4 rows, so the empty layout is shown instead of the list.
        if(totalTasks.size()==4){
            mNodataLayout.setVisibility(View.VISIBLE);
            txEmpty.setText(getString(R.string.has_no_download_task));
            recycleView.setVisibility(View.GONE);
            mErrorDataLayout.setVisibility(View.GONE);
        }else{
            txEmpty.setText("");
            mNodataLayout.setVisibility(View.GONE);
            mErrorDataLayout.setVisibility(View.GONE);
            mErrorDataLayout.setVisibility(View.GONE);
            recycleView.setVisibility(View.VISIBLE);
        }

        // refreshView runs after the rebuild to drop any group whose header is collapsed and to
        // set the footer tips.
        refreshSpeedView();
        refreshView();
        refreshMoreMenu();
        refreshMoreDialog();
        // The pending list holds at least its footer here, so this asks for speed user info once
        // after the first rebuild and not again until destroy resets the flag.
        if(!isQuerySpeedStatus && taskProcessingLists.size()>0) {
            HSBdSpeedTaskManager.getInstance().getUserInfo();
            isQuerySpeedStatus=true;
        }

    }

    /**
     * Counts include footer rows, so the sum is at least 2 right after getTaskList even with no
     * tasks; it falls to 1 or 0 only after a clear or the failure handler has emptied a list.
     * checkMoreEnable returns true in every case, so the sizes alone decide.
     */
    private void refreshMoreMenu() {
        if(taskFinishedLists.size() + taskProcessingLists.size() > 1 && checkMoreEnable()){
            //发送更多按钮可点击
            EventMsgBean eventMsgBean = new EventMsgBean();
            eventMsgBean.setMsgKey("ENABLE");
            eventMsgBean.setMsgValue("2");
            EventBus.getDefault().post(eventMsgBean);
        }else {
            EventMsgBean eventMsgBean = new EventMsgBean();
            eventMsgBean.setMsgKey("UNABLE");
            eventMsgBean.setMsgValue("2");
            EventBus.getDefault().post(eventMsgBean);
        }
    }

    /**
     * Asks subscribers to redraw the more dialog with the value "2" identifying this list.
     */
    private void refreshMoreDialog() {
        EventMsgBean eventMsgBean = new EventMsgBean();
        eventMsgBean.setMsgKey("REFRESH_MORE_DIALOG");
        eventMsgBean.setMsgValue("2");
        EventBus.getDefault().post(eventMsgBean);
    }

    /**
     * Only ever hides the speed bar; it is shown only from refreshSpeedState.
     */
    private void refreshSpeedView() {
        if(mErrorDataLayout.getVisibility()==View.VISIBLE||mNodataLayout.getVisibility()==View.VISIBLE||taskProcessingLists.size()==0){
            mSpeedView.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps each task in a new HSBdTaskManageInfo and copies the selected flag from the previous
     * wrapper with the same task id, searching the pending list first and then the finished list.
     * Example: a task selected before the refresh comes back selected even if it moved from
     * pending to finished.
     */
    private List<HSBdTaskManageInfo> updateData(List<HSBdTaskInfo> list) {
        List<HSBdTaskManageInfo> myTaskLists = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            HSBdTaskManageInfo taskManageInfo = new HSBdTaskManageInfo();
            HSBdTaskInfo taskInfo = list.get(i);
            taskManageInfo.setBdTaskInfo(taskInfo);
            myTaskLists.add(taskManageInfo);
            //勾选的删除文件不变
            for (int j = 0; j < taskProcessingLists.size(); j++) {
                HSBdTaskManageInfo manageInfo = taskProcessingLists.get(j);
                // Footers pass this header check, but their task info is null, so the null test
                // that follows skips them.
                if (!manageInfo.isHeader()) {
                    HSBdTaskInfo tempBean = manageInfo.getBdTaskInfo();
                    if(tempBean!=null&&taskInfo.getTaskId()==tempBean.getTaskId()) {
                        taskManageInfo.setSelected(manageInfo.isSelected());
                        break;
                    }
                }
            }

            for (int j = 0; j < taskFinishedLists.size(); j++) {
                HSBdTaskManageInfo manageInfo = taskFinishedLists.get(j);
                if (!manageInfo.isHeader()) {
                    HSBdTaskInfo tempBean =  manageInfo.getBdTaskInfo();
                    if(tempBean!=null&&taskInfo.getTaskId()==tempBean.getTaskId()) {
                        taskManageInfo.setSelected(manageInfo.isSelected());
                        break;
                    }

                }
            }
        }

        return myTaskLists;
    }

    /**
     * The header is created expanded on first use; later calls keep its expand flag and only
     * update name, count and flags.
     */
    private HSBdTaskManageInfo initProcessHeaderData(String headerName, int headerItems) {
        //标题头
        if (processHeaderManageInfo == null) {
            processHeaderManageInfo = new HSBdTaskManageInfo();
            processHeaderManageInfo.setExpand(true);
        }
        processHeaderManageInfo.setHeaderName(headerName);
        processHeaderManageInfo.setSelected(false);
        processHeaderManageInfo.setHeader(true);
        processHeaderManageInfo.setHeaderItems(headerItems);
        // A null task info marks the row as a non-task row for the id lookups elsewhere in this
        // fragment.
        processHeaderManageInfo.setBdTaskInfo(null);

        return processHeaderManageInfo;
    }

    private HSBdTaskManageInfo initFinishFooterData(String message, List<HSBdTaskManageInfo> lists) {
        //标题尾
        if (finishFooterInfo == null) {
            finishFooterInfo = new HSBdTaskManageInfo();
        }
        finishFooterInfo.setSelected(false);
        finishFooterInfo.setFooter(true);
        finishFooterInfo.setFlootMessage(message);

        //已完成 提示(超过100个显示)
        if (lists.size() >= FINISH_MAX_NUM) {
            finishFooterInfo.setFlootVisiable(true);
        } else {
            finishFooterInfo.setFlootVisiable(false);
        }
        finishFooterInfo.setBdTaskInfo(null);
        return finishFooterInfo;
    }

    private HSBdTaskManageInfo initProcessFooterData(String message, List<HSBdTaskManageInfo> lists) {
        //标题尾
        HSBdTaskManageInfo footerInfo = new HSBdTaskManageInfo();
        footerInfo.setSelected(false);
        footerInfo.setFooter(true);
        footerInfo.setFlootMessage(message);

        //待下载 提示(超过500显示)
        if (lists.size() >= PROCESSING_MAX_NUM) {
            footerInfo.setFlootVisiable(true);
        } else {
            footerInfo.setFlootVisiable(false);
        }
        footerInfo.setBdTaskInfo(null);
        return footerInfo;
    }

    private HSBdTaskManageInfo initFinishHeaderData(String headerName, List<HSBdTaskManageInfo> finishedLists) {
        //已完成标题头
        if (finishHeaderManageInfo == null) {
            finishHeaderManageInfo = new HSBdTaskManageInfo();
            finishHeaderManageInfo.setExpand(true);
        }
        finishHeaderManageInfo.setHeaderName(headerName);
        finishHeaderManageInfo.setSelected(false);
        finishHeaderManageInfo.setHeader(true);
        // Count of finished tasks only, since the finished footer is appended after this call.
        int finishcount = !finishedLists.isEmpty() ? finishedLists.size() : 0;
        finishHeaderManageInfo.setHeaderItems(finishcount);
        finishHeaderManageInfo.setBdTaskInfo(null);
        return finishHeaderManageInfo;
    }

    /**
     * Splits tasks by state: state 5 goes to finished and every other state goes to pending.
     * Failed tasks are then taken from the pending list as those in state 6, so a failed task sits
     * in both the pending and the failed lists.
     */
    private void setGroupList(List<HSBdTaskManageInfo> lists) {
        //根据状态，组装数据
        for (int i = 0; i < lists.size(); i++) {
            HSBdTaskManageInfo manageInfo = lists.get(i);
            if (manageInfo.getBdTaskInfo().getStates() != 5) {
                //待完成
                taskProcessingLists.add(manageInfo);
            } else {
                //已完成
                taskFinishedLists.add(manageInfo);
            }
        }
        //获取失败任务
        for (int i = 0; i < taskProcessingLists.size(); i++) {
            HSBdTaskManageInfo manageInfo = taskProcessingLists.get(i);
            if (manageInfo != null && manageInfo.getBdTaskInfo() != null) {
                if (manageInfo.getBdTaskInfo().getStates() == 6) {
                    failTasks.add(manageInfo);
                }
            }
        }
    }

    /**
     * Created with no looper argument while the fragment is constructed, so messages run on the
     * looper of that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_VIEW:
                    refreshView();
                    break;
                case REFRESH_POSITION_VIEW:
                    // arg1 carries the row index that pauseTask found in totalTasks.
                    mTaskItemAdapter.notifyItemChanged(msg.arg1);
                    break;
                case DELETE_BUTTON_CANCEL:
                    //所有选项没选中，隐藏编辑界面
                    EventBus.getDefault().post("DELETE_COMPLETE");
                    break;
                case SHOW_EDIT_VIEW:
                    EventBus.getDefault().post("SHOW_EDIT_VIEW_LONG");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Puts each group's rows back under its header or removes them, following the header's expand
     * flag, and updates the finished count and both footer tips. Index 0 is taken to be the
     * pending header, as getTaskList places it. Removing and then re-inserting keeps a group from
     * being added twice when it is already present.
     */
    private void refreshView() {
        if (mTaskItemAdapter != null) {
            if (totalTasks.size() > 0) {
                for (int i = 0; i < totalTasks.size(); i++) {
                    HSBdTaskManageInfo manageInfo = totalTasks.get(i);
                    if (i == 0) {
                        if (manageInfo.isExpand()) {
                            totalTasks.removeAll(taskProcessingLists);
                            totalTasks.addAll(1, taskProcessingLists);
                        } else {
                            totalTasks.removeAll(taskProcessingLists);
                        }
                    } else {
                        try {
                            if (manageInfo.isHeader()) {
                                // The finished list ends with its footer, so one is subtracted.
                                // Example: 3 tasks plus footer is 4 entries, and the header shows
                                // 3.
                                manageInfo.setHeaderItems(taskFinishedLists.size() <= 0 ? 0 : taskFinishedLists.size() - 1);
                                if (manageInfo.isExpand()) {
                                    totalTasks.removeAll(taskFinishedLists);
                                    totalTasks.addAll(i + 1, taskFinishedLists);
                                } else {
                                    totalTasks.removeAll(taskFinishedLists);
                                }
                            }
                            // Footers are told apart by their message text, since both carry the
                            // footer flag.
                            if (manageInfo.isFooter() && (getString(R.string.bd_task_manager_100_footer_tips).equals(manageInfo.getFlootMessage()))) {
                                //只有已下载超过100个，提示文字才展示
                                if ((taskFinishedLists.size() - 1) >= FINISH_MAX_NUM) {
                                    manageInfo.setFlootVisiable(true);
                                } else {
                                    manageInfo.setFlootVisiable(false);
                                }
                            }

                            if (manageInfo.isFooter() && (getString(R.string.bd_task_manager_500_footer_tips).equals(manageInfo.getFlootMessage()))) {
                                //只有待下载超过500个，提示文字才展示
                                if ((taskProcessingLists.size() - 1) >= PROCESSING_MAX_NUM) {
                                    manageInfo.setFlootVisiable(true);
                                } else {
                                    manageInfo.setFlootVisiable(false);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception in this per-row pass is logged and the loop moves on
                            // to the next row.
                            KLog.i("Exception", e.toString());
                        }
                    }
                }
            }
            // One full notify after the pass, since rows may have been moved in or out anywhere in
            // the list.
            mTaskItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives every String posted on the bus, including DELETE_COMPLETE and SHOW_EDIT_VIEW_LONG
     * from this fragment, which match none of these branches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showEditView(String text) {
        if (text.equals("SHOW_SELECT")) {
            isEdit = true;
            if (mTaskItemAdapter != null) {
                mTaskItemAdapter.refresh(true);
            }
            llDelBtn.setVisibility(View.VISIBLE);
            showBottomView();
        } else if (text.equals("HIDE_SELECT")) {
            // Selection is cleared in all three lists because rows of a collapsed group are not in
            // totalTasks but may still be selected.
            isEdit = false;
            if (mTaskItemAdapter != null) {
                for (int j = 0; j < totalTasks.size(); j++) {
                    HSBdTaskManageInfo tempTotalManageInfo = totalTasks.get(j);
                    if (tempTotalManageInfo != null && !tempTotalManageInfo.isFooter() && !tempTotalManageInfo.isHeader()) {
                        tempTotalManageInfo.setSelected(false);
                    }
                }

                for (int j = 0; j < taskProcessingLists.size(); j++) {
                    HSBdTaskManageInfo tempProcessManageInfo = taskProcessingLists.get(j);
                    if (tempProcessManageInfo != null && !tempProcessManageInfo.isFooter() && !tempProcessManageInfo.isHeader()) {
                        tempProcessManageInfo.setSelected(false);
                    }
                }

                for (int j = 0; j < taskFinishedLists.size(); j++) {
                    HSBdTaskManageInfo tempFinishManageInfo = taskFinishedLists.get(j);
                    if (tempFinishManageInfo != null && !tempFinishManageInfo.isFooter() && !tempFinishManageInfo.isHeader()) {
                        tempFinishManageInfo.setSelected(false);
                    }
                }

                deleteTasks.clear();
                mTaskItemAdapter.refresh(isEdit);
            }
            llDelBtn.setVisibility(View.GONE);
        } else if (text.equals("ALL_SELECT")) {
            // Select-all only works in edit mode; it rebuilds deleteTasks from the visible rows
            // and then adds the rows of collapsed groups.
            if (isEdit) {
                if (mTaskItemAdapter != null) {
                    deleteTasks.clear();
                    for (int j = 0; j < totalTasks.size(); j++) {
                        HSBdTaskManageInfo tempTotalManageInfo = totalTasks.get(j);
                        if (tempTotalManageInfo != null && !tempTotalManageInfo.isHeader() && !tempTotalManageInfo.isFooter()) {
                            tempTotalManageInfo.setSelected(true);
                            deleteTasks.add(tempTotalManageInfo);
                        }
                    }

                    for (int j = 0; j < taskProcessingLists.size(); j++) {
                        HSBdTaskManageInfo tempProcessManageInfo = taskProcessingLists.get(j);
                        if (tempProcessManageInfo != null && !tempProcessManageInfo.isHeader() && !tempProcessManageInfo.isFooter()) {
                            tempProcessManageInfo.setSelected(true);
                            // This check uses the list's object equality, unlike the id match in
                            // isDeleteContains, so a row already added from totalTasks is not
                            // added twice.
                            if (!deleteTasks.contains(tempProcessManageInfo)) deleteTasks.add(tempProcessManageInfo);
                        }
                    }

                    for (int j = 0; j < taskFinishedLists.size(); j++) {
                        HSBdTaskManageInfo tempFinishManageInfo = taskFinishedLists.get(j);
                        if (tempFinishManageInfo != null && !tempFinishManageInfo.isHeader() && !tempFinishManageInfo.isFooter()) {
                            tempFinishManageInfo.setSelected(true);
                            if (!deleteTasks.contains(tempFinishManageInfo)) deleteTasks.add(tempFinishManageInfo);
                        }
                    }
                }
            }
            refreshView();
            showBottomView();
        } else if (text.equals("ALL_NOT_SELECT")) {
            // Goes through the handler, which posts DELETE_COMPLETE on a later pass.
            Message message = new Message();
            message.what = DELETE_BUTTON_CANCEL;
            mHandler.sendMessage(message);
        }
    }

    /**
     * 请求数据报错
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showExceptionView(String text) {
        if (text.equals(HSBdTaskManager.TASK_DATA_REQUEST_FAIL)){
            isRequesting=false;
            LoadFinish();
            mErrorDataLayout.setVisibility(View.VISIBLE);
            recycleView.setVisibility(View.GONE);
            mNodataLayout.setVisibility(View.GONE);

            //修改更多对话框
            EventMsgBean eventMsgBean = new EventMsgBean();
            eventMsgBean.setMsgKey("UNABLE");
            eventMsgBean.setMsgValue("2");
            EventBus.getDefault().post(eventMsgBean);

            totalTasks.clear();
            taskProcessingLists.clear();
            failTasks.clear();
            taskFinishedLists.clear();

            Message message = new Message();
            message.what = DELETE_BUTTON_CANCEL;
            mHandler.sendMessage(message);
            refreshSpeedView();
        }
    }

    /**
     * Example: three selected tasks enable the button and show the delete string followed by
     * "(3)"; none disables it and shows the plain string.
     */
    private void showBottomView() {
        if (deleteTasks.size() > 0) {
            btnDel.setEnabled(true);
            btnDel.setText(getActivity().getString(R.string.delete)+"("+deleteTasks.size()+")");
        }else {
            btnDel.setEnabled(false);
            btnDel.setText(getActivity().getString(R.string.delete));
        }
    }

    /**
     * Toggles the selection of a row sent as an event, the same way a long click does, but only
     * while the manager is set to list type 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectTask(HSBdTaskManageInfo info) {
        if (HSBdTaskManager.getInstance().getTaskListType() != 2)
            return;
        isEdit = true;
        Message message = Message.obtain();
        message.what = SHOW_EDIT_VIEW;
        mHandler.sendMessage(message);

        info.setSelected(!info.isSelected());
        if (isEdit) {
            if (info.isSelected()) {
                if (!isDeleteContains(deleteTasks,info)) deleteTasks.add(info);
            } else {
                if (isDeleteContains(deleteTasks,info)) {
                    removeFromeDelete(deleteTasks,info);
                }
            }
            if(mTaskItemAdapter != null){
                KLog.e("wh","===isSelected refrsh==");
                mTaskItemAdapter.refresh(true);
            }
            llDelBtn.setVisibility(View.VISIBLE);
            showBottomView();
        }
    }

    /**
     * Replaces the task info on the matching row and redraws only that row. Only rows currently in
     * totalTasks are searched, so tasks in a collapsed group are not updated here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pauseTask(HSBdTaskInfo taskInfo) {
        if(taskInfo == null || taskInfo.getType() != 2){
            return;
        }
        for (int i = 0; i < totalTasks.size(); i++) {
            HSBdTaskManageInfo manageInfo = totalTasks.get(i);
            if(manageInfo == null){
                continue;
            }
            HSBdTaskInfo temp = manageInfo.getBdTaskInfo();
            if(temp == null){
                continue;
            }
            if (taskInfo.getTaskId() == temp.getTaskId()) {
                // The wrapper is shared with the group list it came from, so the group list also
                // sees the new task info.
                manageInfo.setBdTaskInfo(taskInfo);
                Message message = new Message();
                message.what = REFRESH_POSITION_VIEW;
                message.arg1 = i;
                mHandler.sendMessage(message);
                break;
            }
        }
    }

    /**
     * Handles delete results for value "2". The selected rows were already removed from the group
     * lists when the dialog was confirmed; on success they are also removed from totalTasks and
     * the view is rebuilt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteTask(EventMsgBean eventMsgBean) {
        if (eventMsgBean.getMsgValue().equals("2") && eventMsgBean.getMsgKey().equals(HSBdTaskManager.DELETE_STATUS_SUCCESS)) {
            totalTasks.removeAll(deleteTasks);
            refreshView();
            deleteTasks.clear();
            showBottomView();

            Message message = new Message();
            message.what = DELETE_BUTTON_CANCEL;
            mHandler.sendMessage(message);

            ToastUtil.showShortToast(R.string.delete_success);
            refreshMoreMenu();
            LoadFinish();
        } else if (eventMsgBean.getMsgValue().equals("2") && eventMsgBean.getMsgKey().equals(HSBdTaskManager.DELETE_STATUS_FAIL)) {
            deleteTasks.clear();
            showBottomView();

            Message message = new Message();
            message.what = DELETE_BUTTON_CANCEL;
            mHandler.sendMessage(message);

            Toast.makeText(getActivity(), getString(R.string.delete_files_fail_tips), Toast.LENGTH_SHORT).show();
            LoadFinish();
        }
    }

    /**
     * Handles results of the three clear requests sent by moreMenu. Every branch, including the
     * last one for any other key, ends in LoadFinish, so the overlay is closed by each
     * EventMsgBean this method receives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearTask(EventMsgBean eventMsgBean) {

        if (eventMsgBean.getMsgKey().equals(HSBdTaskManager.CLEAR_PROCESSING_STATUS_SUCCESS) &&
                eventMsgBean.getMsgValue().equals("2")) {
            if (taskProcessingLists.size() > 0) {
                // The pending list is cleared along with its footer, so after this it no longer
                // ends with a footer row.
                totalTasks.removeAll(taskProcessingLists);
                taskProcessingLists.clear();

                refreshView();
                ToastUtil.showShortToast(R.string.clear_task_succ);
                refreshMoreMenu();
            }
            LoadFinish();
        } else if (eventMsgBean.getMsgKey().equals(HSBdTaskManager.CLEAR_FAIL_STATUS_SUCCESS) &&
                eventMsgBean.getMsgValue().equals("2")) {
            if (failTasks.size() > 0) {
                totalTasks.removeAll(failTasks);
                // Failed wrappers are the same objects as in the pending list, so removeAll takes
                // them out of both lists.
                taskProcessingLists.removeAll(failTasks);
                failTasks.clear();

                refreshView();
                ToastUtil.showShortToast(R.string.clear_task_succ);
                refreshMoreMenu();
            }
            LoadFinish();
        } else if (eventMsgBean.getMsgKey().equals(HSBdTaskManager.CLEAR_FINISH_STATUS_SUCCESS) &&
                eventMsgBean.getMsgValue().equals("2")) {
            if (taskFinishedLists.size() > 0) {
                totalTasks.removeAll(taskFinishedLists);
                taskProcessingLists.removeAll(taskFinishedLists);
                taskFinishedLists.clear();

                refreshView();
                ToastUtil.showShortToast(R.string.clear_task_succ);
                refreshMoreMenu();
            }
            LoadFinish();
        } else if (eventMsgBean.getMsgValue().equals("2")
                && eventMsgBean.getMsgKey().equals(HSBdTaskManager.CLEAR_PROCESSING_STATUS_FAIL)) {
            LoadFinish();
        } else if (eventMsgBean.getMsgValue().equals("2")
                && eventMsgBean.getMsgKey().equals(HSBdTaskManager.CLEAR_FAIL_STATUS_FAIL)) {
            LoadFinish();
        } else  if (eventMsgBean.getMsgValue().equals("2")
                && eventMsgBean.getMsgKey().equals(HSBdTaskManager.CLEAR_FINISH_STATUS_FAIL)) {
            LoadFinish();
        } else {
            LoadFinish();
        }
    }

    /**
     * Starts a clear for one group when the more menu asks for it. The last argument to clearTasks
     * is 1 for pending, 3 for failed and 2 for finished, as passed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void moreMenu(EventMsgBean eventMsgBean) {
        if (eventMsgBean.getMsgValue().equals("2") &&
                (eventMsgBean.getMsgKey().equals("CLEAR_PROCESS_TASKS")
        )) {
            if (taskProcessingLists.size() > 0) {
                LoadStart();
                HSBdTaskManager.getInstance().clearTasks(getActivity(),
                        taskProcessingLists, 2, 1);
            } else {
                ToastUtil.showShortToast(R.string.has_no_process_task);
            }
        } else if (eventMsgBean.getMsgValue().equals("2") &&
                eventMsgBean.getMsgKey().equals("CLEAR_FAIL_TASKS")) {
            if (failTasks.size() > 0) {
                LoadStart();
                HSBdTaskManager.getInstance().clearTasks(getActivity(), failTasks, 2, 3);

            } else {
                ToastUtil.showShortToast(R.string.has_no_fail_task);
            }
        }
        else if (eventMsgBean.getMsgValue().equals("2") &&
                eventMsgBean.getMsgKey().equals("CLEAR_FINISH_TASKS")) {

            // Clearing finished tasks asks for confirmation first, and the list size is checked
            // again when the user confirms.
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
     * Shows or hides the speed bar. It stays hidden with no network, a null bean, a stored
     * set_member_type of 2, a disabled bean, or when no pending tasks are shown; otherwise the
     * bean's state picks the texts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshSpeedState(SpeedStatusDesBean speedStatusDesBean) {
        HSWIFIUtil wifiUtil = new HSWIFIUtil(getActivity());
        if (!wifiUtil.isConnectNetwork(getActivity())) {
            mSpeedView.setVisibility(View.GONE);
            return;
        }
        if (speedStatusDesBean == null) {
            mSpeedView.setVisibility(View.GONE);
            return;
        }
        if (SP.deviceGet("set_member_type", Integer.parseInt("0")) == 2) {
            mSpeedView.setVisibility(View.GONE);
            return;
        }

        if (speedStatusDesBean.isEnable()) {
            mSpeedView.setVisibility(View.VISIBLE);
            if(!(mErrorDataLayout.getVisibility()==View.VISIBLE||mNodataLayout.getVisibility()==View.VISIBLE||taskProcessingLists.size()==0)) {

                // States 1 to 3 each write a description and button text into the bean before the
                // texts are read below; a selected bean hides the buttons. State 4 hides the bar.
                if (speedStatusDesBean.getCurSpeedState() == 3) {
                    speedStatusDesBean.setDescrip(getString(R.string.try_finish_down_speed_raised));
                    speedStatusDesBean.setBtnDes(getString(R.string.speed_continue));
                    if (speedStatusDesBean.isSelected()) {
                        setSpeedViewBtnVisiable(false);
                    } else {
                        setSpeedViewBtnVisiable(true);
                    }
                } else if (speedStatusDesBean.getCurSpeedState() == 2) {
                    speedStatusDesBean.setDescrip(getString(R.string.count_time_tips));
                    speedStatusDesBean.setBtnDes(getString(R.string.purchase_immediately));
                    if (speedStatusDesBean.isSelected()) {
                        setSpeedViewBtnVisiable(false);
                    } else {
                        setSpeedViewBtnVisiable(true);
                    }
                } else if (speedStatusDesBean.getCurSpeedState() == 1) {
                    KLog.e("wh1", "==getCurSpeedState TYPE_FREE==" + speedStatusDesBean+speedStatusDesBean.isSelected());
                    speedStatusDesBean.setDescrip(getString(R.string.open_super_members_tips));
                    speedStatusDesBean.setBtnDes(getString(R.string.free_trial));
                    if (speedStatusDesBean.isSelected()) {
                        setSpeedViewBtnVisiable(false);
                    } else {
                        setSpeedViewBtnVisiable(true);
                    }
                }else if (speedStatusDesBean.getCurSpeedState() == 4) {
                    mSpeedView.setVisibility(View.GONE);
                }
                mTips.setText(speedStatusDesBean.getDescrip());
                mBtn.setText(speedStatusDesBean.getBtnDes());
            }else {
                mSpeedView.setVisibility(View.GONE);
            }
        } else {
            mSpeedView.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE keeps the views' space in the layout, so the speed bar keeps its height when the
     * buttons are hidden.
     */
    private void setSpeedViewBtnVisiable(boolean visiable) {
        if (visiable) {
            mBtn.setVisibility(View.VISIBLE);
            mDel.setVisibility(View.VISIBLE);
        } else {
            mDel.setVisibility(View.INVISIBLE);
            mBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_delete) {
            // Refreshes the label first; the dialog only opens when at least one task is selected.
            showBottomView();
            if (deleteTasks.size() > 0) {
                String content = "";
                int title;
                // The dialog text changes when any selected task is not finished; see
                // hasUnFinishTask.
                if (hasUnFinishTask()) {
                    title = R.string.has_unfinish_download_tasks;
                    content = getString(R.string.is_delete_choose_task);
                } else {
                    title = R.string.is_delete_choose_tasks;
                }
                showDeleteDialog(title,content);
            }
        } else if (v.getId() == R.id.speed_delete) {
            // Both speed bar controls pass their view id to the speed manager, which decides the
            // action.
            HSBdSpeedTaskManager.getInstance().performOnClick(getActivity(),v.getId());
        } else if (v.getId() == R.id.free_try_btn) {
            HSBdSpeedTaskManager.getInstance().performOnClick(getActivity(),v.getId());
        } else if (v.getId() == R.id.try_again) {
            reLoad();
        }
    }

    /**
     * Sets isRequesting so the next list result closes the overlay, and resets the list type to 2
     * so getTaskList does not drop the result.
     */
    private  void reLoad(){
        isRequesting=true;
        LoadStart();
        mErrorDataLayout.setVisibility(View.GONE);
        HSBdTaskManager.getInstance().setTaskListType(2);
        HSBdTaskManager.getInstance().startGetTaskStatus();

    }
    /**
     * On confirm, the selected rows are removed from the list and both groups at once, before the
     * manager replies. Up to TASK_MAX_NUM tasks are sent directly when the network is up; more
     * than that opens a second dialog that sends the same list when confirmed.
     */
    private void showDeleteDialog(int title,String content) {
        DialogUtil.confirmMessage(getActivity(), title, content, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (deleteTasks.size() > 0) {
                    // A separate copy is sent because deleteTasks is cleared when the result event
                    // arrives.
                    final List<HSBdTaskManageInfo> deleteList = new ArrayList<>();
                    for(int i = 0;i<deleteTasks.size();i++){
                        HSBdTaskManageInfo manageInfo = deleteTasks.get(i);
                        if(manageInfo != null) {
                            totalTasks.remove(manageInfo);
                            if (taskProcessingLists.contains(manageInfo)) {
                                taskProcessingLists.remove(manageInfo);
                            }
                            if (taskFinishedLists.contains(manageInfo)) {
                                taskFinishedLists.remove(manageInfo);
                            }
                            deleteList.add(manageInfo);
                        }
                    }
                    // Example: if TASK_MAX_NUM were 50, 50 selected tasks would go straight to the
                    // manager and 51 would open the second dialog.
                    if (deleteList.size() > 0 && deleteList.size() <= TASK_MAX_NUM) {
                        HSWIFIUtil wifiUtil = new HSWIFIUtil(getActivity());
                        if (wifiUtil.isConnectNetwork(getActivity())) {
                            LoadStart();
                            HSBdTaskManager.getInstance().deleteOrClearTask(getActivity(), deleteList, 1, 0);

                        } else {
                            Toast.makeText(getActivity(), R.string.network_isnot_strong_please_try_later, Toast.LENGTH_SHORT).show();
                        }
                    } else {//超过最大任务数
                        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                        builder.setTitle(R.string.beyound_files_number);
                        builder.setMessage(R.string.beyound_files_number_tips);
                        builder.setPositiveButton(getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        LoadStart();
                                        HSBdTaskManager.getInstance().deleteOrClearTask(getActivity(),
                                                deleteList, 1, 0);

                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                }

                dialog.dismiss();
            }
        });
    }

    /**
     * Returns true as soon as a selected task is in any state other than 5, the finished state
     * used by setGroupList; rows without task info are skipped.
     */
    private boolean hasUnFinishTask(){
        boolean hasUnFinishTask = false;
        for(int i =0;i < deleteTasks.size();i++){
            HSBdTaskManageInfo info = deleteTasks.get(i);
            if(info != null && info.getBdTaskInfo() != null){
                if(info.getBdTaskInfo().getStates() != 5){
                    hasUnFinishTask = true;
                    break;
                }
            }
        }
        return hasUnFinishTask;
    }

    /**
     * Lets destroy run only once, since both onPause and onDestroy can call it.
     */
    private boolean isDestroyed;

    /**
     * Resets the manager to list type 2, stops task status updates, unregisters from the bus and
     * clears pending handler work, then marks the fragment torn down.
     */
    private void destroy() {
        if(isDestroyed){
            return;
        }
        HSBdTaskManager.getInstance().
                setTaskListType(2);
        HSBdTaskManager.getInstance().stopUpdateTaskStatus();
        EventBus.getDefault().unregister(this);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(this);
        }
        isQuerySpeedStatus=false;
        isDestroyed = true;
    }

    @Override
    public void onPause () {
        super.onPause();
        // When the activity is finishing, teardown happens here rather than waiting for onDestroy.
        if(getActivity().isFinishing()){
            destroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroy();
    }

    /**
     * Returns true in every case, so callers go ahead on their other checks.
     */
    public boolean checkMoreEnable(){
        boolean isEnable = true;

        return isEnable;
    }
}
