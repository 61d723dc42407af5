/*
 * Shows two collapsible lists of tasks, one in progress and one finished, built from the
 * internal-copy task table for the current device serial and from the transfer task table.
 * initData loads both tables and sorts each row by status into taskProcessingLists or
 * taskFinishedLists, which back the two adapters; refreshView then redraws both lists and their
 * header counts. String events from EventBus switch an edit mode in which rows can be selected and
 * then deleted from both the lists and their tables, while HSTransferInfo events update progress
 * and move rows that reach 100 into the finished list. A REFRESH_DATA message polls a gateway for
 * the status of each in-progress task one request at a time. It writes changed ids and statuses
 * back to the internal table and posts the list change to mHandler.
 */
package com.jalvora.histor.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.transferlist.HSTaskManageInfo;
import com.jalvora.histor.transferlist.internalcopy.db.HSInternalTaskDao;
import com.jalvora.histor.transferlist.internalcopy.db.HSInternalTaskInfo;
import com.jalvora.histor.transferlist.transfer.TransferInfo;
import com.jalvora.histor.transferlist.transferPart.db.HSTransferInfo;
import com.jalvora.histor.transferlist.transferPart.db.HSTransferTaskDao;
import com.jalvora.histor.ui.adapters.TaskTransferAdapter;
import com.jalvora.histor.ui.view.DeleteConfirmDialog;
import com.jalvora.histor.ui.view.HSLinearLayoutManager;
import com.jalvora.histor.ui.view.RecyclerViewDivider;
import com.jalvora.histor.ui.viewholder.RecyclerItemClickListener;
import com.jalvora.histor.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class HSTaskManagerTransferFragment extends Fragment implements View.OnClickListener {
    private LinearLayout llTransferring;
    private LinearLayout llFinished;
    private LinearLayout llDelBtn;
    private LinearLayout llOperate;
    private RecyclerView mTransferringRv;
    private RecyclerView mFinishedRv;
    private TextView tvTransferring, tvFinished, tvOperate;
    private Button btnDel;
    private ImageView imgTransferring, imgFinished, imgOperate;
    /**
     * These three flags are static, so every instance of this fragment shares them; initView
     * resets all three to true each time a view is built.
     */
    private static boolean isExpandTransferring;
    private static boolean isExpandFinished;
    private static boolean isStart;
    /**
     * Created by refreshData and run by timer; each run only sends REFRESH_DATA to mHandler.
     */
    private RefreshDataTask refreshDataTask;
    /**
     * Created on the first "taskDataChange" event and reused for every later one.
     */
    private RefreshDataThread refreshDataThread;
    /**
     * Created lazily, either in initData when there are in-progress internal tasks or on the first
     * REFRESH_DATA message.
     */
    private  ExecutorService mCachedThreadPool;
    private HSTransferTaskDao mHsTransferTaskDao;
    private boolean isEdit = false;
    /**
     * Header counts, set only in initData and left at 0 for an empty list; refreshView reads the
     * list sizes directly instead.
     */
    private int transferringNum, finishedNum;
    private TaskTransferAdapter mTransferAdapter, mFinishedAdapter;
    /**
     * Created by refreshData; cancelled when the in-progress list becomes empty in refreshView, on
     * a "taskFinish" event and in onDestroy.
     */
    private Timer timer;
    private List<TransferInfo> allTasks;
    private List<HSTaskManageInfo> taskProcessingLists;
    private List<HSTaskManageInfo> taskFinishedLists;
    private List<HSTaskManageInfo> deleteTasks;
    /**
     * Rows picked in edit mode from both lists; the contains checks keep each row in it at most
     * once, and the delete dialog removes exactly these rows from the lists and the tables.
     */
    private List<HSTaskManageInfo> selectedTaskLists;
    /**
     * Copy of the in-progress rows taken at the start of a polling round, so request indexes do
     * not shift when updateTaskList removes rows from taskProcessingLists.
     */
    private List<HSTaskManageInfo> updateTaskLists;
    /**
     * sendSuccess + sendFailed is the index of the next request, and the round stops once it
     * reaches sendCount. Example: with 3 tasks, a first reply with code 0 and a second with code
     * -1 give 1 + 1 = 2, so the third request goes out; after its reply the sum is 3 and nothing
     * more is sent.
     */
    private int sendCount;
    private int sendSuccess;
    private int sendFailed;
    private HSInternalTaskDao mInternalTaskDao;
    /**
     * Query maps parallel to updateTaskLists; the map at index i belongs to the task at index i.
     */
    private List<Map<String, String>> getStatusParamsW100;
    /**
     * Both values are read from SharedPreferences again at the start of each polling round.
     */
    private String mW100AccessToken;
    private String mSaveGateway;
    private static final int REFRESH_DATA = 1111;
    private static final int REFRESH_VIEW = 2222;

    /**
     * A Handler made with no argument binds to the looper of the thread that constructs the
     * fragment. REFRESH_DATA starts a polling round on a pool thread, and REFRESH_VIEW redraws
     * both lists.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DATA:
                    if(mCachedThreadPool == null){
                        mCachedThreadPool = Executors.newCachedThreadPool();
                    }
                    mCachedThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Polls only when some row is still in progress; updateUndoneTask
                            // enters Looper.loop and keeps its pool thread, so the cached pool
                            // gives a later round a different thread.
                            if (taskProcessingLists.size() > 0) {
                                updateUndoneTask(taskProcessingLists);
                            }
                        }
                    });
                    break;
                case REFRESH_VIEW:
                    refreshView();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so the root's layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_task_transfer, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because initData sets adapters on the RecyclerViews and text on
        // the headers that initView looks up.
        initView(view);
        initData();

    }

    private void initView(View view) {
        tvOperate = view.findViewById(R.id.tv_operate);
        imgOperate = view.findViewById(R.id.img_operate);
        llOperate = view.findViewById(R.id.ll_operate);
        llTransferring = view.findViewById(R.id.ll_transferring);
        llFinished = view.findViewById(R.id.ll_finished);
        llDelBtn = view.findViewById(R.id.ll_btn_delete);
        mTransferringRv = view.findViewById(R.id.rv_transferring);
        mFinishedRv = view.findViewById(R.id.rv_finished);
        tvTransferring = view.findViewById(R.id.tv_transferring);
        tvFinished = view.findViewById(R.id.tv_finished);
        imgTransferring = view.findViewById(R.id.iv_transferring);
        imgFinished = view.findViewById(R.id.iv_finished);
        btnDel = view.findViewById(R.id.btn_delete);

        llTransferring.setOnClickListener(this);
        llFinished.setOnClickListener(this);
        llOperate.setOnClickListener(this);
        btnDel.setOnClickListener(this);
        // The delete bar stays hidden until a "SHOW_SELECT" event enters edit mode.
        llDelBtn.setVisibility(View.GONE);
        btnDel.setEnabled(false);
        // Registers the @Subscribe methods below; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        HSLinearLayoutManager transferLayoutManager = new HSLinearLayoutManager(mTransferringRv.getContext());
        HSLinearLayoutManager finishedLayoutManager = new HSLinearLayoutManager(mFinishedRv.getContext());
        transferLayoutManager.setScrollEnabled(false);
        finishedLayoutManager.setScrollEnabled(false);
        mTransferringRv.setLayoutManager(transferLayoutManager);
        mTransferringRv.addItemDecoration(new RecyclerViewDivider(getActivity(), 0, 4, getResources().getColor(R.color.gray_item_bg)));
        // On a first view both adapters are still null here; initData or refreshView builds and
        // sets them afterwards.
        mTransferringRv.setAdapter(mTransferAdapter);
        mFinishedRv.setLayoutManager(finishedLayoutManager);
        mFinishedRv.addItemDecoration(new RecyclerViewDivider(getActivity(), 0, 4, getResources().getColor(R.color.gray_item_bg)));
        mFinishedRv.setAdapter(mFinishedAdapter);
        imgTransferring.setImageResource(R.mipmap.arrow_down_nor);
        imgFinished.setImageResource(R.mipmap.arrow_down_nor);
        imgOperate.setImageResource(R.mipmap.l_begin);
        // Both lists start expanded with the down arrow, and the operate control starts with the
        // begin icon, matching these flags.
        isExpandTransferring = true;
        isExpandFinished = true;
        isStart = true;
        // The selection list is created here rather than in initData, so it is emptied whenever a
        // new view is built.
        selectedTaskLists = new ArrayList<>();
        // Taps are routed to handleItemClick together with the list they came from; long presses
        // do nothing.
        mTransferringRv.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), mTransferringRv, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                handleItemClick(ViewType.TRANSFER_VIEW, position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        mFinishedRv.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), mFinishedRv, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                handleItemClick(ViewType.FINISHED_VIEW, position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

    }

    /**
     * Toggles selection of the tapped row only while isEdit is set, so outside edit mode a tap
     * does nothing. The position indexes the list that backs the tapped RecyclerView, and
     * selectedTaskLists is kept in step: a row is added when it becomes selected and removed when
     * it is deselected.
     */
    private void handleItemClick(ViewType viewType, int position) {
        switch (viewType) {
            case TRANSFER_VIEW:
                if (isEdit) {
                    HSTaskManageInfo task = taskProcessingLists.get(position);
                    task.setSelected(!task.isSelected());
                    if (task.isSelected()) {
                        if (!selectedTaskLists.contains(task))
                            selectedTaskLists.add(task);
                    } else {
                        if (selectedTaskLists.contains(task))
                            selectedTaskLists.remove(task);
                    }
                    // Only the tapped row is redrawn, then the delete button picks up the new
                    // selection count.
                    mTransferAdapter.notifyItemChanged(position);
                    showBottomView();

                }
                break;
            case FINISHED_VIEW:
                if (isEdit) {
                    HSTaskManageInfo task = taskFinishedLists.get(position);
                    task.setSelected(!task.isSelected());
                    if (task.isSelected()) {
                        if (!selectedTaskLists.contains(task))
                            selectedTaskLists.add(task);
                    } else {
                        if (selectedTaskLists.contains(task))
                            selectedTaskLists.remove(task);
                    }
                    mFinishedAdapter.notifyItemChanged(position);
                    showBottomView();

                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills both lists from the two tables, creates an adapter for each list that is not empty,
     * and writes the header counts.
     */
    private void initData() {
        taskProcessingLists = new ArrayList<>();
        taskFinishedLists = new ArrayList<>();
        deleteTasks = new ArrayList<>();
        mInternalTaskDao = HSInternalTaskDao.getInstance();
        // Internal-copy rows for the current device serial; each one is wrapped with its internal
        // flag set to true.
        List<HSInternalTaskInfo> allInternalTasks = mInternalTaskDao.queryAllTasks(HSDeviceInfo.CURRENT_SN);
        if (allInternalTasks != null && allInternalTasks.size() > 0) {
            setGroupList(allInternalTasks, true);
            if (taskProcessingLists != null && taskProcessingLists.size() > 0) {
                mCachedThreadPool = Executors.newCachedThreadPool();
                mCachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
        // Transfer rows come from the second table without a serial filter and are wrapped as
        // non-internal by the one-argument setGroupList.
        mHsTransferTaskDao = HSTransferTaskDao.getInstance();
        allTasks = mHsTransferTaskDao.queryAllTasks();
        if (allTasks != null && allTasks.size() > 0) {
            // The rows come back as HSTransferInfo with the TransferInfo fields set; setGroupList
            // reads the task fields.
            List<HSTransferInfo> transferTasks = new ArrayList<>();
            for (TransferInfo info : allTasks) {
                HSTransferInfo transferTask = (HSTransferInfo) info;
                transferTask.setTaskStatus(info.getState());
                transferTask.setTaskFileName(info.getFileName());
                transferTask.setTaskFileSize(info.getTotalLength());
                transferTask.setTaskFrom(info.getFromDev());
                transferTask.setTaskTo(info.getToDev());
                transferTasks.add(transferTask);
            }
            setGroupList(transferTasks);
        }
        // An adapter is made only for a list that is not empty; an empty list keeps a null adapter
        // until refreshView creates one, and its count field stays 0.
        if (taskProcessingLists.size() > 0) {
            transferringNum = taskProcessingLists.size();
            mTransferAdapter = new TaskTransferAdapter(getActivity(), taskProcessingLists);
            mTransferringRv.setAdapter(mTransferAdapter);
        }
        if (taskFinishedLists.size() > 0) {
            finishedNum = taskFinishedLists.size();
            mFinishedAdapter = new TaskTransferAdapter(getActivity(), taskFinishedLists);
            mFinishedRv.setAdapter(mFinishedAdapter);
        }
        // Each header shows its label followed by the count, for example "(3)" for three rows.
        tvTransferring.setText(getString(R.string.transferring) + "(" + transferringNum + ")");
        tvFinished.setText(getString(R.string.finished) + "(" + finishedNum + ")");

    }

    /**
     * Starts one polling round over the given rows. With no saved gateway it returns before
     * resetting the counters. Otherwise it builds one get_task_status query for each row, keyed by
     * that row's unique id as atid, and sends only the first request; each reply handled in
     * getTaskState sends the next, so requests go out one at a time in list order.
     */
    private void updateUndoneTask(List<HSTaskManageInfo> undoneTasks) {
        mW100AccessToken = (String) SharedPreferencesUtil.getParam(getActivity(), "w100AccessToken", "");
        mSaveGateway = (String) SharedPreferencesUtil.getParam(getActivity(), "saveGateway", "");
        if (mSaveGateway == null || mSaveGateway.length() == 0) {
            return;
        }
        sendSuccess = 0;
        sendFailed = 0;
        sendCount = undoneTasks.size();
        getStatusParamsW100 = new ArrayList<>();
        updateTaskLists = new ArrayList<>();
        updateTaskLists.addAll(undoneTasks);
        for (int i = 0; i < updateTaskLists.size(); i++) {
            TransferInfo taskInfo = updateTaskLists.get(i).getTransferInfo();
            HSInternalTaskInfo internalTask = (HSInternalTaskInfo) taskInfo;
            Map<String, String> paramsW100 = new HashMap<>();
            paramsW100.put("access_token", mW100AccessToken);
            paramsW100.put("action", "get_task_status");
            paramsW100.put("atid", internalTask.getTaskUniqueId());
            getStatusParamsW100.add(paramsW100);
        }
        // Runs on a pool thread, so a looper is set up for the request callbacks
        Looper.prepare();
        getTaskState(updateTaskLists.get(0), getStatusParamsW100.get(0));
        // loop() does not return while the looper runs, so this pool thread stays inside this
        // method.
        Looper.loop();
    }

    /**
     * Sends a GET to the saved gateway plus "/rest/1.1/task" with the query map. A reply field
     * that is missing keeps its default: task_id and task_status -1, code -11, atid null. Code 0
     * counts as a success and is applied; code -1 or any other code counts as a failure and only
     * moves on. onFailure sends nothing further, so the round ends at that request.
     */
    private void getTaskState(HSTaskManageInfo task, Map<String, String> params) {
        String url = mSaveGateway + "/rest/1.1/task";
        HSOkHttp.getInstance().get(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                int serverTaskId = -1;
                int serverTaskStatus = -1;
                int code = -11;
                String atid = null;
                try {
                    if (response.has("task_id"))
                        serverTaskId = (int) response.get("task_id");
                    if (response.has("task_status"))
                        serverTaskStatus = (int) response.get("task_status");
                    if (response.has("atid"))
                        atid = (String) response.get("atid");
                    if (response.has("code"))
                        code = (int) response.get("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The counters are incremented before the next index is read, so sendSuccess +
                // sendFailed already points past the task that just replied.
                if (code == -1) {
                    sendFailed++;
                    if (sendSuccess + sendFailed < sendCount) {
                        getTaskState(updateTaskLists.get(sendSuccess + sendFailed), getStatusParamsW100.get(sendSuccess + sendFailed));
                    }
                } else if (code == 0) {
                    sendSuccess++;
                    if (sendSuccess + sendFailed < sendCount) {
                        // The next request goes out before this reply is compared with the stored
                        // task.
                        getTaskState(updateTaskLists.get(sendSuccess + sendFailed), getStatusParamsW100.get(sendSuccess + sendFailed));
                    }
                    TransferInfo taskInfo = task.getTransferInfo();
                    HSInternalTaskInfo internalTask = (HSInternalTaskInfo) taskInfo;
                    int taskId = internalTask.getTaskId();
                    int taskStatus = internalTask.getTaskStatus();
                    // Writes happen only when the server id or status differs from the stored one.
                    // Example: stored id 7 with status 2 and a reply of id 7 with status 4 differ
                    // in status, so the table is updated and updateTaskList moves the row to the
                    // finished list.
                    if (taskId != serverTaskId || taskStatus != serverTaskStatus) {
                        // The row is found by the device serial of the stored task and the atid
                        // from the reply, and the current time is passed for both time arguments.
                        mInternalTaskDao.updateTask(internalTask.getTaskDeviceSn(), atid, serverTaskId,
                                serverTaskStatus, System.currentTimeMillis(), System.currentTimeMillis());
                        updateTaskList(atid, serverTaskId, serverTaskStatus);
                    }
                } else {
                    sendFailed++;
                    if (sendSuccess + sendFailed < sendCount) {
                        getTaskState(updateTaskLists.get(sendSuccess + sendFailed), getStatusParamsW100.get(sendSuccess + sendFailed));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
            }
        });
    }

    /**
     * Called on the request callback thread, so the list change and the redraw are posted to
     * mHandler instead of being done directly.
     */
    private void updateTaskList(String atid, int serverTaskId, int serverTaskStatus) {
        // Finds the first in-progress row whose unique id equals atid and stores the server id and
        // status on it. REFRESH_VIEW is sent whenever the list was not empty, even if no row
        // matched.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int size = taskProcessingLists.size();

                if (size > 0) {
                    for (int index = 0; index < taskProcessingLists.size(); index++) {
                        HSTaskManageInfo task = taskProcessingLists.get(index);
                        HSInternalTaskInfo internalTask = (HSInternalTaskInfo) task.getTransferInfo();
                        if (atid.equals(internalTask.getTaskUniqueId())) {
                            internalTask.setTaskId(serverTaskId);
                            internalTask.setTaskStatus(serverTaskStatus);
                            // status 4: task finished
                            if (serverTaskStatus == 4) {
                                // Removing during the loop is fine only because of the break that
                                // follows.
                                taskProcessingLists.remove(task);
                                taskFinishedLists.add(task);
                            }
                            break;
                        }
                    }
                    // The redraw is queued as a message behind this runnable on the same handler
                    // rather than run inline.
                    Message msg = new Message();
                    msg.what = REFRESH_VIEW;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Wraps each internal row and splits by status alone: 4 goes to the finished list and every
     * other status to the in-progress list, keeping the order of the query.
     */
    private void setGroupList(List<HSInternalTaskInfo> tasks, boolean isInternal) {
        for (int i = 0; i < tasks.size(); i++) {
            HSInternalTaskInfo task = tasks.get(i);
            HSTaskManageInfo internalTask = new HSTaskManageInfo();
            internalTask.setInternalTask(isInternal);
            internalTask.setTransferInfo(task);
            if (task.getTaskStatus() == 4) {
                taskFinishedLists.add(internalTask);
            } else {
                taskProcessingLists.add(internalTask);
            }
        }

    }

    /**
     * Only statuses 0, 2, 3, 4 and 5 are kept; a task with any other status goes into neither
     * list. Status 4 goes to the finished list as a finished row (item type 4), the others to
     * the in-progress list.
     */
    private void setGroupList(List<HSTransferInfo> tasks) {
        for (int i = 0; i < tasks.size(); i++) {
            HSTransferInfo transferInfo = tasks.get(i);
            HSTaskManageInfo task = new HSTaskManageInfo();
            task.setInternalTask(false);
            task.setTransferInfo(transferInfo);
            if (transferInfo.getTaskStatus() == 4) {
                // Each branch copies the task fields back onto their TransferInfo counterparts,
                // the reverse of the copy made in initData.
                transferInfo.setState(4);
                transferInfo.setItemType(4);
                transferInfo.setFromDev(transferInfo.getTaskFrom());
                transferInfo.setToDev(transferInfo.getTaskTo());
                transferInfo.setTotalLength(transferInfo.getTaskFileSize());
                transferInfo.setFileName(transferInfo.getTaskFileName());
                task.setTransferInfo(transferInfo);
                taskFinishedLists.add(task);
            } else if (transferInfo.getTaskStatus() == 3) {
                transferInfo.setState(3);
                transferInfo.setFromDev(transferInfo.getTaskFrom());
                transferInfo.setToDev(transferInfo.getTaskTo());
                transferInfo.setTotalLength(transferInfo.getTaskFileSize());
                transferInfo.setFileName(transferInfo.getTaskFileName());
                task.setTransferInfo(transferInfo);
                taskProcessingLists.add(task);
            } else if (transferInfo.getTaskStatus() == 0) {
                transferInfo.setState(0);
                transferInfo.setFromDev(transferInfo.getTaskFrom());
                transferInfo.setToDev(transferInfo.getTaskTo());
                transferInfo.setTotalLength(transferInfo.getTaskFileSize());
                transferInfo.setFileName(transferInfo.getTaskFileName());
                task.setTransferInfo(transferInfo);
                // This overwrites the state 0 set above, so a row stored with status 0 ends up
                // with state 1.
                transferInfo.setState(1);
                taskProcessingLists.add(task);
            } else if (transferInfo.getTaskStatus() == 2) {
                // Statuses 2 and 5 leave the state as it already was; only the other fields are
                // copied.
                transferInfo.setFromDev(transferInfo.getTaskFrom());
                transferInfo.setToDev(transferInfo.getTaskTo());
                transferInfo.setTotalLength(transferInfo.getTaskFileSize());
                transferInfo.setFileName(transferInfo.getTaskFileName());
                task.setTransferInfo(transferInfo);
                taskProcessingLists.add(task);
            } else if (transferInfo.getTaskStatus() == 5) {
                transferInfo.setFromDev(transferInfo.getTaskFrom());
                transferInfo.setToDev(transferInfo.getTaskTo());
                transferInfo.setTotalLength(transferInfo.getTaskFileSize());
                transferInfo.setFileName(transferInfo.getTaskFileName());
                task.setTransferInfo(transferInfo);
                taskProcessingLists.add(task);
            }
        }
    }

    @Subscribe
    public void onEventMainThread(String message) {
        if (message.equals("SHOW_SELECT")) {
            // "SHOW_SELECT" enters edit mode: both adapters are told, every row is marked
            // selectable and the delete bar is shown.
            isEdit = true;
            if (mFinishedAdapter != null)
                mFinishedAdapter.refresh(isEdit);
            if (mTransferAdapter != null)
                mTransferAdapter.refresh(isEdit);
            if (!taskProcessingLists.isEmpty()) {
                for (int i = 0; i < taskProcessingLists.size(); i++) {
                    TransferInfo info = taskProcessingLists.get(i).getTransferInfo();
                    info.setSelectable(true);
                }
                mTransferAdapter.notifyDataSetChanged();

            }
            if (!taskFinishedLists.isEmpty()) {
                for (int i = 0; i < taskFinishedLists.size(); i++) {
                    TransferInfo info = taskFinishedLists.get(i).getTransferInfo();
                    info.setSelectable(true);
                }
                mFinishedAdapter.notifyDataSetChanged();

            }
            llDelBtn.setVisibility(View.VISIBLE);
            // Enabled even with nothing selected; the next showBottomView call sets it from the
            // selection count.
            btnDel.setEnabled(true);

        } else if (message.equals("HIDE_SELECT")) {
            // "HIDE_SELECT" leaves edit mode: every selected row is cleared and the rows are no
            // longer selectable.
            isEdit = false;
            if (mFinishedAdapter != null)
                mFinishedAdapter.refresh(isEdit);
            if (mTransferAdapter != null)
                mTransferAdapter.refresh(isEdit);
            if (null != selectedTaskLists && selectedTaskLists.size() > 0) {
                for (HSTaskManageInfo item : selectedTaskLists) {
                    item.setSelected(false);
                }
                // removeAll with the list itself empties it.
                selectedTaskLists.removeAll(selectedTaskLists);
            }
            if (!taskProcessingLists.isEmpty()) {
                for (int i = 0; i < taskProcessingLists.size(); i++) {
                    TransferInfo info = taskProcessingLists.get(i).getTransferInfo();
                    info.setSelectable(false);
                }
                mTransferAdapter.notifyDataSetChanged();
            }
            if (!taskFinishedLists.isEmpty()) {
                for (int i = 0; i < taskFinishedLists.size(); i++) {
                    TransferInfo info = taskFinishedLists.get(i).getTransferInfo();
                    info.setSelectable(false);
                }
                mFinishedAdapter.notifyDataSetChanged();
            }
            llDelBtn.setVisibility(View.GONE);

        } else if (message.equals("ALL_SELECT")) {
            // "ALL_SELECT" has effect only in edit mode; it selects every row in both lists, and
            // the contains check keeps rows that were already selected from being added twice.
            if (isEdit) {
                if (taskProcessingLists.size() > 0) {
                    for (int i = 0; i < taskProcessingLists.size(); i++) {
                        HSTaskManageInfo item = taskProcessingLists.get(i);
                        item.setSelected(true);
                        if (item.isSelected()) {
                            if (!selectedTaskLists.contains(item))
                                selectedTaskLists.add(item);
                        }
                    }
                }
                if (taskFinishedLists.size() > 0) {
                    for (int i = 0; i < taskFinishedLists.size(); i++) {
                        HSTaskManageInfo item = taskFinishedLists.get(i);
                        item.setSelected(true);
                        if (item.isSelected()) {
                            if (!selectedTaskLists.contains(item))
                                selectedTaskLists.add(item);
                        }
                    }
                }
                refreshView();
                showBottomView();
            }
        } else if (message.equals("ALL_NOT_SELECT")) {
            // "ALL_NOT_SELECT" also needs edit mode; it empties the selection and clears the flag
            // on every row in both lists.
            if (isEdit) {
                if (selectedTaskLists.size() > 0)
                    selectedTaskLists.clear();
                if (taskProcessingLists.size() > 0) {
                    for (int i = 0; i < taskProcessingLists.size(); i++) {
                        HSTaskManageInfo item = taskProcessingLists.get(i);
                        item.setSelected(false);
                    }
                }
                if (taskFinishedLists.size() > 0) {
                    for (int i = 0; i < taskFinishedLists.size(); i++) {
                        HSTaskManageInfo item = taskFinishedLists.get(i);
                        item.setSelected(false);
                    }
                }
                refreshView();
                showBottomView();
            }
        } else if (message.equals("taskDataChange")) {
            Log.d("jwftaskdata", "onEventMainThread: ");
            // A Thread can be started only once, so the first event starts the thread and later
            // events call run() directly, which sends REFRESH_VIEW from the posting thread.
            if (refreshDataThread == null) {
                refreshDataThread = new RefreshDataThread();
                refreshDataThread.start();
            } else {
                refreshDataThread.run();
            }
        } else if (message.equals("taskFinish")) {
            // "taskFinish" stops the polling timer and queues a redraw on the activity's main
            // thread.
            if (timer != null)
                timer.cancel();
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    refreshView();
                }
            });
        }

    }

    @Subscribe
    public void onEventMainThread(HSTransferInfo hsTransferInfo) {
        // Matches in-progress rows by comparing their file name with the event's task file name
        // and copies the progress. A row that reaches 100 gets state 4 and moves to the finished
        // list.
        for (int i = 0; i < taskProcessingLists.size(); i++) {
            if (taskProcessingLists.get(i).getTransferInfo().getFileName().equals(hsTransferInfo.getTaskFileName())) {
                taskProcessingLists.get(i).getTransferInfo().setProgress(hsTransferInfo.getProgress());
                if (hsTransferInfo.getProgress() == 100) {
                    taskProcessingLists.get(i).getTransferInfo().setState(4);
                    taskFinishedLists.add(taskProcessingLists.get(i));
                    taskProcessingLists.remove(i);
                }
            }
        }
        // The redraw is posted to the main thread, since this subscriber runs on whatever thread
        // posted the event.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                refreshView();
            }
        });
    }

    /**
     * Touches views, so callers reach it through mHandler or runOnUiThread. A missing adapter is
     * created and set, and an existing one is just notified; header counts come from the live list
     * sizes. When no row is left in progress the polling timer is cancelled.
     */
    private void refreshView() {
        if (mTransferAdapter != null) {
            mTransferAdapter.notifyDataSetChanged();
        } else {
            mTransferAdapter = new TaskTransferAdapter(getActivity(), taskProcessingLists);
            mTransferringRv.setAdapter(mTransferAdapter);
        }
        if (mFinishedAdapter != null) {
            mFinishedAdapter.notifyDataSetChanged();
        } else {
            mFinishedAdapter = new TaskTransferAdapter(getActivity(), taskFinishedLists);
            mFinishedRv.setAdapter(mFinishedAdapter);
        }
        tvTransferring.setText(getString(R.string.transferring) + "(" + taskProcessingLists.size() + ")");
        tvFinished.setText(getString(R.string.finished) + "(" + taskFinishedLists.size() + ")");
        if (taskProcessingLists.size() == 0) {
            if (timer != null)
                timer.cancel();
        }
        Log.d("jwfrefreshView", "taskProcessingLists: " + taskProcessingLists.size() + "  taskFinishedLists: " + taskFinishedLists.size());
    }

    /**
     * Each call makes a new Timer whose task first runs after 5000 ms and then every 5000 ms,
     * sending REFRESH_DATA each time.
     */
    private void refreshData() {
        timer = new Timer();
        refreshDataTask = new RefreshDataTask();
        timer.schedule(refreshDataTask, 5000, 5000);
    }

    @Override
    public void onClick(View v) {
        // Tapping a header collapses or expands its list and flips the arrow between up and down.
        if (v.getId() == R.id.ll_transferring) {
            if (isExpandTransferring) {
                imgTransferring.setImageResource(R.mipmap.arrow_up_nor);
                isExpandTransferring = false;
                mTransferringRv.setVisibility(View.GONE);
            } else {
                imgTransferring.setImageResource(R.mipmap.arrow_down_nor);
                isExpandTransferring = true;
                mTransferringRv.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.ll_finished) {
            if (isExpandFinished) {
                imgFinished.setImageResource(R.mipmap.arrow_up_nor);
                isExpandFinished = false;
                mFinishedRv.setVisibility(View.GONE);
            } else {
                imgFinished.setImageResource(R.mipmap.arrow_down_nor);
                isExpandFinished = true;
                mFinishedRv.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.ll_operate) {
            // The operate control only swaps its label and icon and flips isStart.
            if (isStart) {
                tvOperate.setText(getString(R.string.all_stop));
                imgOperate.setImageResource(R.mipmap.l_pause_nor);
                isStart = false;
            } else {
                tvOperate.setText(getString(R.string.all_start));
                imgOperate.setImageResource(R.mipmap.l_begin);
                isStart = true;
            }
        } else if (v.getId() == R.id.btn_delete) {
            // Refreshes the delete button text before the confirm dialog opens.
            showBottomView();
            DeleteConfirmDialog dialog = new DeleteConfirmDialog(getActivity());
            dialog.setLeftBtn(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setRightBtn(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each selected row leaves whichever list holds it and is deleted from its own
                    // table by unique id: the transfer table for non-internal rows and the
                    // internal table for internal ones. With an empty selection nothing happens
                    // and the dialog stays open.
                    if (selectedTaskLists.size() > 0) {
                        for (int i = 0; i < selectedTaskLists.size(); i++) {
                            HSTaskManageInfo task = selectedTaskLists.get(i);
                            if (taskProcessingLists.contains(task))
                                taskProcessingLists.remove(task);
                            if (taskFinishedLists.contains(task))
                                taskFinishedLists.remove(task);
                            if (!task.isInternalTask()) {
                                HSTransferInfo transferTask = (HSTransferInfo) task.getTransferInfo();
                                mHsTransferTaskDao.delete(transferTask.getTaskUniqueId());
                            } else {
                                HSInternalTaskInfo internalTask = (HSInternalTaskInfo) task.getTransferInfo();
                                mInternalTaskDao.delete(internalTask.getTaskUniqueId());
                            }
                        }
                        // The redraw comes before the selection is cleared, and the button is
                        // reset after, so it shows the plain delete label.
                        refreshView();
                        selectedTaskLists.clear();
                        showBottomView();
                        dialog.dismiss();
                    }

                }
            });
            dialog.show();
        }
    }

    /**
     * With a selection the button is enabled and shows the count, for example the delete label
     * followed by "(2)" for two rows; with none it is disabled and shows the label alone.
     */
    private void showBottomView() {
        if (selectedTaskLists.size() > 0) {
            btnDel.setEnabled(true);
            btnDel.setText(getActivity().getString(R.string.delete) + "(" + selectedTaskLists.size() + ")");
        } else {
            btnDel.setEnabled(false);
            btnDel.setText(getActivity().getString(R.string.delete));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling timer and unregisters the event subscribers that initView registered.
        if (timer != null)
            timer.cancel();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Tells handleItemClick which list, and so which backing list and adapter, a tap came from.
     */
    private enum ViewType {
        TRANSFER_VIEW,
        FINISHED_VIEW,
    }

    /**
     * Runs on the Timer's own thread and touches no views, handing the work to mHandler as a
     * REFRESH_DATA message.
     */
    private class RefreshDataTask extends TimerTask {

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = REFRESH_DATA;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Does no work of its own; it only queues REFRESH_VIEW on mHandler, and it is also called
     * directly through run().
     */
    private class RefreshDataThread extends Thread {
        @Override
        public void run() {
            super.run();
            Message msg = new Message();
            msg.what = REFRESH_VIEW;
            mHandler.sendMessage(msg);
        }
    }
}
