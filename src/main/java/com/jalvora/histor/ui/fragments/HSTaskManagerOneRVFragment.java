/*
 * Shows the transfer list as one RecyclerView with two collapsible groups, transferring and
 * finished, and keeps it in step with the task databases and live updates. initData loads
 * internal-copy tasks and file transfer tasks from their DAOs, splits them into
 * taskProcessingLists and taskFinishedLists, and flattens both behind header rows into totalTasks,
 * the list the adapter draws. Updates arrive as EventBus events: per-transfer progress, control
 * messages, polled device task lists and single task states. Each one edits those shared lists and
 * then posts to mHandler, so refreshView redraws on the handler's thread. A Timer posts a refresh
 * every two seconds, and a one-second watchdog clears the global running flags when the transfer
 * length stalls.
 */
package com.jalvora.histor.ui.fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.EventMsgBean;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.h100.HSTaskList;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.h100.FileCache.HSFileCacheManager;
import com.jalvora.histor.h100.babyAlbum.upload.BabyUploadManager;
import com.jalvora.histor.h100.filefinder.manager.HSFileFinderManager;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.mvvm.base.Compat;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.transferlist.HSTaskManageInfo;
import com.jalvora.histor.transferlist.HSTaskService;
import com.jalvora.histor.transferlist.internalcopy.HSH100TaskManager;
import com.jalvora.histor.transferlist.internalcopy.HSInternalCopyManager;
import com.jalvora.histor.transferlist.internalcopy.db.HSInternalTaskDao;
import com.jalvora.histor.transferlist.internalcopy.db.HSInternalTaskInfo;
import com.jalvora.histor.transferlist.onlinedecompress.DecompressManager;
import com.jalvora.histor.transferlist.transfer.TransferInfo;
import com.jalvora.histor.transferlist.transferPart.HSH100DBTransferDownloadManager;
import com.jalvora.histor.transferlist.transferPart.HSH100DBTransferUploadManager;
import com.jalvora.histor.transferlist.transferPart.HSTransferDownloadManager;
import com.jalvora.histor.transferlist.transferPart.HSTransferUploadManager;
import com.jalvora.histor.transferlist.transferPart.db.HSTransferFolderItemTaskDao;
import com.jalvora.histor.transferlist.transferPart.db.HSTransferInfo;
import com.jalvora.histor.transferlist.transferPart.db.HSTransferTaskDao;
import com.jalvora.histor.ui.activities.HSImageDetailActivity;
import com.jalvora.histor.ui.activities.HSOfflineSpaceActivity;
import com.jalvora.histor.ui.adapters.HSTaskGroupAdapter;
import com.jalvora.histor.ui.adapters.HSTaskItemAdapter;
import com.jalvora.histor.ui.audio.HSIJKAudioPlayerActivity;
import com.jalvora.histor.ui.core.common.TaskComparator;
import com.jalvora.histor.ui.video.HSAPlayerActivity;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.HSDocDownloadDialog;
import com.jalvora.histor.ui.view.LoadingDialogNoTip;
import com.jalvora.histor.ui.view.RecyclerViewDivider;
import com.jalvora.histor.ui.view.RecyclerViewNoBugLinearLayoutManager;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 传输列表的Fragment
 */
public class HSTaskManagerOneRVFragment extends Fragment implements View.OnClickListener, HSTaskGroupAdapter.OnDataSelelctListener {

    public static final String IMG_EDIT_STATE = "img_edit_state";
    private final static String STATUS_NO_PATH = "status_no_path";
    /**
     * Message code sent every two seconds by RefreshDataTask. The handler redraws only if
     * dataChanged was set since the last tick, clears the flag, and then starts another status
     * poll through updateUndoneTask while unfinished tasks remain.
     */
    private final static int REFRESH_DATA = 1111;

    /**
     * Message code for a full redraw. Unlike REFRESH_DATA, the handler calls refreshView without
     * checking dataChanged. It is sent after list edits in updateTaskList, updateH100TaskList and
     * each branch of pauseTask.
     */
    private final static int REFRESH_VIEW = 2222;

    /**
     * Size limit for the blocking loading dialog. Every bulk delete path compares
     * runningTasks.size() with it. Above 500, the confirm dialog closes at once and dialogNoTip
     * stays up until the background delete finishes. Otherwise the confirm dialog itself stays
     * open until onPostExecute dismisses it.
     */
    private static final int TASK_COUNT = 500;

    /**
     * Adapter built over totalTasks. Code below changes totalTasks in place and then calls
     * notifyDataSetChanged or notifyItemChanged, so every row position used with the adapter is an
     * index into totalTasks.
     */
    private HSTaskItemAdapter mTaskItemAdapter;

    private RecyclerView rvTransfer;
    private Button btnDel;
    private LinearLayout llDelBtn;
    private LinearLayout ll_no_data;
    private HSTransferTaskDao mHsTransferTaskDao;
    /**
     * Unfinished tasks, in display order. Transfer records land here for states 0, 2, 3, 5, 8 and
     * 9, and internal-copy records for any status other than 4. When the first group is expanded,
     * the rows of totalTasks between index 1 and the second header are these same objects.
     */
    private List<HSTaskManageInfo> taskProcessingLists;
    /**
     * Finished tasks, with state or status 4. They are sorted once by TaskComparator in initData.
     * Later completions are inserted at index 0, so the most recent finish sits at the top of the
     * group.
     */
    private List<HSTaskManageInfo> taskFinishedLists;
    /**
     * Rows chosen in edit mode. Contains checks before each add keep it free of duplicates. Its
     * size drives the delete button label and decides which selection event the row click posts.
     */
    private List<HSTaskManageInfo> deleteTasks;
    /**
     * Rebuilt by gropeTaskListByState each time the more menu opens. runningTasks receives every
     * unfinished task except the failed ones; failTasks receives the tasks whose state or status
     * is 5.
     */
    private List<HSTaskManageInfo> runningTasks;
    private List<HSTaskManageInfo> failTasks;
    /**
     * Internal tasks that left the device run list without appearing in its done list. getTaskList
     * fills it and hands it to HSH100TaskManager.updateUndoneTask. getH100TaskState removes
     * entries once their task reaches status 4 or 5.
     */
    List<HSTaskManageInfo> needUpdatelist = new ArrayList<>();
    /**
     * Flat row list for the adapter: header 0, the transferring rows when expanded, the second
     * header, then the finished rows when expanded. With 2 unfinished and 3 finished tasks, all
     * expanded, it holds 7 rows. The second header is then at index 3, the unfinished count plus
     * 1.
     */
    private List<HSTaskManageInfo> totalTasks;
    /**
     * Timer that runs RefreshDataTask, and also the watchdog when both are started on the same
     * instance. refreshView cancels it once no unfinished task is left, and cancelling a Timer
     * stops every task scheduled on it.
     */
    private Timer timer;
    private RefreshDataTask refreshDataTask;



    private LoadingDialogNoTip dialogNoTip;
    /**
     * Gateway base URL. It is seeded from preferences, but getTaskState, openFinishTask and the
     * click handlers all overwrite it from HSDeviceManager's HTTP gateway before building a
     * request.
     */
    private String mSaveGateway;
    private String mH100SaveGateway;
    /**
     * Access tokens. The H100 token is appended to the download URLs built in both open methods
     * and is refreshed only on item clicks. The W100 token is sent as access_token in each
     * get_task_status poll.
     */
    private String mH100AccessToken;
    private String mW100AccessToken;
    /**
     * Message code for the document download handler. arg1 carries the state: -1 means failure,
     * 101 means finished, and 0 to 100 is the percent shown in the dialog.
     */
    protected static final int DOWNLOADDOC = 22222;
    protected HSDocDownloadDialog docDownloadDialog;
    /**
     * Shared dialog builder, created on demand. The more menu sets it back to null after each
     * choice, so the next menu click starts from a fresh builder.
     */
    protected CustomDialog.Builder customDialog;
    /**
     * Set when the user cancels a document download. The download callbacks check it and drop any
     * progress, finish or failure result that arrives afterwards. It is reset to false before each
     * new download starts.
     */
    protected Boolean isCancel = false;
    /**
     * Device run list from the previous HSTaskList poll. Comparing it with the current run and
     * done lists finds tasks that left the run list without a done entry.
     */
    List<HSTaskList.RunListBean.ListCmBean> lastRunlist = new ArrayList<>();
    /**
     * Time of the last accepted image open, used by the fast double click guard in both open
     * methods.
     */
    long clickTime = 0;
    /**
     * Volatile because getTaskList writes it on an EventBus background thread, while the
     * REFRESH_DATA case reads and clears it on the handler's thread.
     */
    private volatile boolean dataChanged = false;
    private static final int SHOW_EDIT_VIEW = 5555;
    private static final int DELETE_BUTTON_CANCEL = 4444;
    private static final int REFRESH_POSITION_VIEW = 3333;
    /**
     * True while rows can be selected for deletion. Long clicks, the SHOW_SELECT event and
     * selectTask turn it on; HIDE_SELECT turns it off.
     */
    private boolean isEdit = false;




    /**
     * Watchdog inputs. getTaskProgress stores the latest transfer length in curTransferLength, and
     * the watchdog keeps the previous tick's value in formerTransferLength and counts stalled
     * ticks in count. Both lengths are zeroed when a transfer pauses or finishes, which keeps the
     * watchdog idle.
     */
    private long formerTransferLength = 0;
    private long curTransferLength = 0;
    private int count;



    /**
     * Runs every second on the Timer thread and counts ticks where a nonzero transfer length has
     * not moved. Any change, or a zero length, resets the count. Example: the length stays at 5000
     * bytes, the following ticks raise count to 1, 2 and on up to 16, and on that tick the global
     * download and upload flags are cleared and count starts again at 0.
     */
    TimerTask timeoutTimerTask = new TimerTask() {
        @Override
        public void run() {
            KLog.i("timeoutTimerTask-->curTransferLength", curTransferLength);
            if (formerTransferLength == curTransferLength && formerTransferLength!=0 &&curTransferLength!= 0) {
                count++;
                KLog.i("timeoutTimerTask", count);
                //如果任务在16秒内进度都没发生变化的话我们就把后台任务置为空闲状态，以免任务无法继续进行。
                if (count>15){
                    HSApplication.isDownloadRunning = false;
                    HSApplication.isUploadRunning = false;
                    // Recomputes the combined HSApplication.isTaskRunning flag from the two flags
                    // just cleared.
                    HSApplication.calculateIsTaskRunning();
                    KLog.i("timeoutTimerTask", HSApplication.isTaskRunning);
                    count = 0;
                }
            } else {
                count = 0;
            }
            // Keeps this tick's length so that the next tick compares against it.
            formerTransferLength = curTransferLength;
        }
    };
    /**
     * State for one sequential poll of W100 internal tasks. The two lists are parallel: entry i of
     * getStatusParamsW100 holds the query for entry i of updateTaskListsW100. sendSuccessW100 plus
     * sendFailedW100 is the index of the next request, and sendCountW100 is the total.
     */
    private List<Map<String, String>> getStatusParamsW100;
    private int sendCountW100;
    private int sendSuccessW100;
    private int sendFailedW100;
    private List<HSTaskManageInfo> updateTaskListsW100;
    /**
     * Set from the get_info reply before a finished file is opened: true when the reply has a size
     * field.
     */
    private boolean isFileExist = false;
    /**
     * Raised when a W100 poll starts. It is lowered when the last reply of the poll is counted, or
     * at once when no task needs polling.
     */
    private boolean isUpdating = false;

    /**
     * Message loop for list redraws and edit events. Built with the no-argument Handler
     * constructor, it binds to the Looper of the thread that constructs the fragment, and every
     * refreshView it triggers runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_EDIT_VIEW:
                    // Posts the key that asks listeners to show the edit toolbar.
                    EventBus.getDefault().post("SHOW_EDIT_VIEW");
                    break;
                case DELETE_BUTTON_CANCEL:
                    EventBus.getDefault().post("DELETE_COMPLETE");
                    break;
                case REFRESH_POSITION_VIEW:
                    // arg1 is the index in taskProcessingLists plus 1, skipping header row 0. It
                    // equals the adapter position while the transferring group is expanded.
                    mTaskItemAdapter.notifyItemChanged(msg.arg1);
                    break;
                case REFRESH_VIEW:
                    refreshView();
                    break;
                case REFRESH_DATA:
                    // Redraws only when a poll reported changes since the last tick, then clears
                    // the flag so an idle list is not redrawn every two seconds.
                    if (dataChanged) {
                        refreshView();
                    }
                    dataChanged = false;
                    // Starts the next W100 status poll on every tick while unfinished tasks
                    // remain.
                    if (taskProcessingLists != null && taskProcessingLists.size() > 0) {
                        Log.d("jwfrefreshdata", "run: " + taskProcessingLists.size());
                        updateUndoneTask(taskProcessingLists);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Inflates the transfer list layout; the views are looked up later in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_task_transfer, container, false);
    }

    /**
     * initView runs before initData because initData sets view visibility and attaches the
     * adapter. EventBus registration comes last, after the lists exist. The isRegistered check
     * avoids the exception EventBus throws when the same subscriber registers twice.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Starts analytics page timing; onPause ends it under the same page name.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TaskManagerOneRVFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TaskManagerOneRVFragment");
    }


    /**
     * Looks up the views and sets their start state. The delete bar is hidden and its button
     * disabled until something is selected.
     */
    private void initView(View view) {
        dialogNoTip = new LoadingDialogNoTip(getActivity());
        btnDel = view.findViewById(R.id.btn_delete);
        llDelBtn = view.findViewById(R.id.ll_btn_delete);
        ll_no_data = view.findViewById(R.id.ll_no_data);
        btnDel.setEnabled(false);
        btnDel.setOnClickListener(this);
        llDelBtn.setVisibility(View.GONE);
        rvTransfer = view.findViewById(R.id.rv_transfer);

        // With no item animator, the frequent notifyItemChanged calls from progress events redraw
        // rows in place without change animations.
        rvTransfer.setItemAnimator(null);
        rvTransfer.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(getActivity()));
        rvTransfer.addItemDecoration(new RecyclerViewDivider(getActivity(), LinearLayoutManager.HORIZONTAL, 4, this.getResources().getColor(R.color.gray_item_bg)));


    }

    /**
     * Loads both task sources and builds the row list. Internal-copy tasks for
     * HSDeviceInfo.CURRENT_SN come first, then transfer tasks for the currentSN stored in
     * persistent preferences. Both sources append to the same two group lists. After that the
     * headers and rows are assembled, and the click and long-click handlers are attached.
     */
    private void initData() {


        // Credentials and gateways are read once here. The request paths refresh the gateway, and
        // on clicks the H100 token, before use.
        mW100AccessToken = (String) SharedPreferencesUtil.getParam(getActivity(), "w100AccessToken", "");
        mSaveGateway = (String) SharedPreferencesUtil.getParam(getActivity(), "saveGateway", "");
        mH100AccessToken = ToolUtils.getH100Token();
        mH100SaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);


        taskProcessingLists = new ArrayList<>();
        taskFinishedLists = new ArrayList<>();
        deleteTasks = new ArrayList<>();
        failTasks = new ArrayList<>();
        runningTasks = new ArrayList<>();
        mHsTransferTaskDao = HSTransferTaskDao.getInstance();
        totalTasks = new ArrayList<>();

        //获取当前设备的内部拷贝任务集合
        List<HSInternalTaskInfo> mH100TransferList = HSInternalTaskDao.getInstance().queryAllTasks(HSDeviceInfo.CURRENT_SN);
        // The query result is dereferenced directly, so the DAO is expected to return an empty
        // list rather than null when there are no tasks.
        KLog.e("jwfinitData",mH100TransferList.size());
        // The two-second refresh timer and device polling start only when this device has
        // internal-copy tasks.
        if (mH100TransferList.size() > 0) {
            //根据查询到的所有H100的任务设置分组
            setGroupList(mH100TransferList, true);
            // Starts RefreshDataTask on a new Timer. Each tick redraws changed data and polls the
            // W100 tasks again.
            refreshData();
            // Collects the unfinished internal tasks whose device value is H100, H101 or H90 for
            // HSH100TaskManager, then starts its device update and a W100 status poll. W100 tasks
            // are left to updateUndoneTask, which queues only those.
            if (taskProcessingLists != null && taskProcessingLists.size() > 0) {
                List<HSTaskManageInfo> list = new ArrayList<>();
                for (int i = 0; i < taskProcessingLists.size(); i++) {
                    HSTaskManageInfo record = taskProcessingLists.get(i);
                    if (record.isInternalTask()) {
                        HSInternalTaskInfo transferInfo = (HSInternalTaskInfo) record.getTransferInfo();
                        if (transferInfo.getTaskDevice().equals("H100") || transferInfo.getTaskDevice().equals("H101")||transferInfo.getTaskDevice().equals("H90")) {
                            list.add(record);
                            KLog.e("jwfneedUpdatelist 11",transferInfo.getTaskFileName()+" TaskStatus: "+transferInfo.getTaskStatus());
                        }
                    }
                }
                if (list.size() > 0) {
                    HSH100TaskManager.getInstance().updateUndoneTask(list);
                }
                HSH100TaskManager.getInstance().updateDataFromDevice();
                updateUndoneTask(taskProcessingLists);
            }
        }

        // A different serial source from the one used above: the currentSN persistent preference
        // selects the transfer tasks.
        String currentSN = (String) SharedPreferencesUtil.getPersistentData(getActivity(), "currentSN", "");
        List<TransferInfo> mH100TransferListBySn = mHsTransferTaskDao.queryAllTasksByDeviceSN(currentSN);
        if (mH100TransferListBySn != null && mH100TransferListBySn.size() > 0) {
            //根据查询到的所有H100的任务设置分组
            setGroupList(mH100TransferListBySn);
            // Starts the one-second watchdog as soon as transfer tasks exist. If refreshData
            // already created timer above, the watchdog shares it, so a later cancel in
            // refreshView stops both.
            if (timer == null) {
                timer = new Timer();
                timer.schedule(timeoutTimerTask, 0, 1000);
            } else {
                timer.schedule(timeoutTimerTask, 0, 1000);
            }
        }


        // Builds the flat list: header, unfinished rows, header, then finished rows sorted by
        // TaskComparator. Both headers start expanded with their item counts.
        initHeaderData(getActivity().getString(R.string.transferring), taskProcessingLists);
        totalTasks.addAll(taskProcessingLists);
        Collections.sort(taskFinishedLists, new TaskComparator());
        initHeaderData(getActivity().getString(R.string.finished), taskFinishedLists);
        totalTasks.addAll(taskFinishedLists);


        // A size of 2 means only the two headers are present. The empty view then replaces the
        // list, and MORE_CLICKED_NEED_HIDE asks the host to hide the more button.
        if (totalTasks.size() == 2 && taskProcessingLists.size() == 0 && taskFinishedLists.size() == 0) {
            ll_no_data.setVisibility(View.VISIBLE);
            rvTransfer.setVisibility(View.GONE);
            EventBus.getDefault().post("MORE_CLICKED_NEED_HIDE");
        } else {
            ll_no_data.setVisibility(View.GONE);
            rvTransfer.setVisibility(View.VISIBLE);
        }

        mTaskItemAdapter = new HSTaskItemAdapter(getActivity(), totalTasks, false);
        rvTransfer.setAdapter(mTaskItemAdapter);
        // Row clicks work as follows. A header toggles its group. In edit mode a task row toggles
        // its selection. Otherwise the task's state decides between a retry and an open attempt.
        mTaskItemAdapter.addOnItemClickListener(new HSTaskItemAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, List<HSTaskManageInfo> data, final int position) {
                final HSTaskManageInfo record = data.get(position);
                // Expanding inserts the group's rows right after the header, and collapsing
                // removes them. Position 0 is always the transferring header; any other header is
                // the finished one. Example: with the first group collapsed, the finished header
                // is at position 1 and its rows go in from index 2.
                if (record.isHeader()) {
                    if (!record.isExpand()) {
                        //正在传输
                        if (position == 0) {
                            totalTasks.addAll(1, taskProcessingLists);
                        } else {
                            totalTasks.addAll(position + 1, taskFinishedLists);
                        }
                        record.setExpand(true);
                    } else {
                        if (position == 0) {
                            // removeAll matches rows by equals, so every row of the group is
                            // removed wherever it sits.
                            totalTasks.removeAll(taskProcessingLists);
                        } else {
                            totalTasks.removeAll(taskFinishedLists);
                        }
                        record.setExpand(false);
                    }
                    mTaskItemAdapter.notifyDataSetChanged();
                } else {
                    // After the toggle, the number of selected rows compared with all tasks picks
                    // the event: all selected posts SHOW_DES_SELECT_VIEW, one short of all posts
                    // SHOW_SELECT_VIEW, and none posts NO_ITEM_CHOOSET. With 3 unfinished and 2
                    // finished tasks, selecting the fifth posts the first event, and deselecting
                    // one again posts the second.
                    if (isEdit) {
                        record.setSelected(!record.isSelected());
                        if (record.isSelected()) {
                            if (!deleteTasks.contains(record)) {
                                deleteTasks.add(record);
                            }
                        } else {
                            if (deleteTasks.contains(record)) {
                                deleteTasks.remove(record);
                            }
                        }
                        if (deleteTasks.size() == taskProcessingLists.size() + taskFinishedLists.size()) {
                            EventBus.getDefault().post("SHOW_DES_SELECT_VIEW");
                        } else if (deleteTasks.size() == taskProcessingLists.size() + taskFinishedLists.size() - 1) {
                            EventBus.getDefault().post("SHOW_SELECT_VIEW");
                        } else if (deleteTasks.size() == 0) {
                            EventBus.getDefault().post("NO_ITEM_CHOOSET");
                        }
                        // Only the clicked row is redrawn, then the delete button count is
                        // updated.
                        mTaskItemAdapter.notifyItemChanged(position);
                        showBottomView();
                    } else {
                        if (record.isInternalTask()) {
                            final HSInternalTaskInfo transferInfo = (HSInternalTaskInfo) record.getTransferInfo();
                            // Status 5 is the failed state that gropeTaskListByState sorts into
                            // failTasks. A click retries it: status goes to 0, the row is redrawn,
                            // and the copy request is sent again through the W100 copy manager or
                            // through the service's internal copy manager.
                            if (transferInfo.getTaskStatus() == 5) {
                                transferInfo.setTaskStatus(0);
                                mTaskItemAdapter.notifyItemChanged(position);
                                if (transferInfo.getTaskDevice().equals("W100")) {
                                    HSInternalCopyManager.getInstance().sendCopyRequest(transferInfo);
                                } else {
                                    //重试任务，再次发送拷贝请求。
                                    HSTaskService.getH100InternalCopyManager().sendCopyRequest(transferInfo);
                                    // Starts a device poll right after the request is resent.
                                    HSH100TaskManager.getInstance().updateDataFromDevice();
                                }
                            } else if (transferInfo.getTaskStatus()== 4){
                                if (transferInfo.getTaskDevice().equals("W100")) {//表明这是W100上的内部拷贝
                                    ToastUtil.showShortToast(R.string.file_cannot_viewed);
                                }else{
                                    if (!(boolean) SharedPreferencesUtil.getH100Param(getActivity(), "isOnline", false)){
                                        // An offline device gets a toast instead of a lookup.
                                        ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.h100_offline,-1));
                                    }else{
                                        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                                        mH100AccessToken = ToolUtils.getH100Token();
                                        // Without a gateway or token no request can be built, so
                                        // the click does nothing.
                                        if (TextUtils.isEmpty(mSaveGateway) || TextUtils.isEmpty(mH100AccessToken)) {
                                            return;
                                        }
                                        // Builds <gateway>/rest/1.0/file with access_token, path
                                        // set to the task's destination, and action=get_info.
                                        String url = mSaveGateway + "/rest/1.0/file";
                                        Map<String, String> params = new HashMap<>();
                                        params.put("access_token", mH100AccessToken);
                                        params.put("path", transferInfo.getTaskFileDestination());
                                        params.put("action", "get_info");
                                        HSOkHttp.getInstance().get(url, params, new JsonResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, JSONObject response) {
                                                KLog.i("taskList",response.toString());
                                                // The reply can arrive after the screen has gone. A
                                                // detached or closing activity ends the callback
                                                // before any UI work.
                                                if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
                                                    return;
                                                }
                                                // A reply with a size field counts as an existing
                                                // file. Both outcomes still go on to
                                                // openFinishTaskForInternal.
                                                if (response.has("size")) {
                                                    //文件存在
                                                    isFileExist = true;
                                                } else {
                                                    //文件不存在
                                                    if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
                                                        return;
                                                    }
                                                    isFileExist = false;
                                                }
                                                openFinishTaskForInternal(transferInfo);
                                            }

                                            @Override
                                            public void onFailure(int statusCode, String error_msg) {
                                                if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
                                                    return;
                                                }
                                                // A failed lookup is reported to the user as a
                                                // missing file.
                                                ToastUtil.showShortToast(getActivity().getString(R.string.file_no_exist));
                                            }
                                        });
                                    }
                                }
                            }
                        } else {
                            //只处理已完成的任务
                            if (record.getTransferInfo().getState() == 4) {
                                // Transfers open only in state 4. A local target opens directly.
                                // An h100 or h90 target is first checked with get_info against
                                // getTargetPath, in the same way as the internal-copy path above.
                                if ("local".equals(record.getTransferInfo().getToDev())) {
                                    //任务保存到本地
                                    openFinishTask(record);

                                } else if ("h100".equals(record.getTransferInfo().getToDev())||"h90".equals(record.getTransferInfo().getToDev())) {
                                    //任务保存到H100/H90，先查询文件信息
                                    mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                                    mH100AccessToken = ToolUtils.getH100Token();
                                    if (TextUtils.isEmpty(mSaveGateway) || TextUtils.isEmpty(mH100AccessToken)) {
                                        return;
                                    }
                                    String url = mSaveGateway + "/rest/1.0/file";
                                    Map<String, String> params = new HashMap<>();
                                    params.put("access_token", mH100AccessToken);
                                    params.put("path", record.getTransferInfo().getTargetPath());
                                    params.put("action", "get_info");
                                    HSOkHttp.getInstance().get(url, params, new JsonResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, JSONObject response) {
                                            KLog.i("taskList",response.toString());
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            if (getActivity().isFinishing() || getActivity().isDestroyed()) {
                                                return;
                                            }
                                            if (response.has("size")) {
                                                //文件存在
                                                isFileExist = true;
                                            } else {
                                                //文件不存在
                                                isFileExist = false;
                                            }
                                            openFinishTask(record);
                                        }

                                        @Override
                                        public void onFailure(int statusCode, String error_msg) {
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            if (getActivity().isFinishing() || getActivity().isDestroyed()) {
                                                return;
                                            }
                                            ToastUtil.showShortToast(getActivity().getString(R.string.file_no_exist));
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        });
        // A long click on a task row enters edit mode, flips that row's selection, switches the
        // adapter to selection display and shows the delete bar. Long clicks on headers are
        // ignored.
        mTaskItemAdapter.addOnItemLongClickListener(new HSTaskItemAdapter.OnRecyclerItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, List<HSTaskManageInfo> list, int position) {
                final HSTaskManageInfo record = list.get(position);
                if (!record.isHeader()) {
                    isEdit = true;
                    // SHOW_EDIT_VIEW goes through mHandler, so the event is posted from the
                    // handler's thread on a later loop pass.
                    Message message = Message.obtain();
                    message.what = SHOW_EDIT_VIEW;
                    mHandler.sendMessage(message);

                    record.setSelected(!record.isSelected());
                    if (record.isSelected()) {
                        if (!deleteTasks.contains(record)) {
                            deleteTasks.add(record);
                        }
                    } else {
                        if (deleteTasks.contains(record)) {
                            deleteTasks.remove(record);
                        }
                    }
                    if (mTaskItemAdapter != null) {
                        mTaskItemAdapter.refresh(true);
                    }
                    llDelBtn.setVisibility(View.VISIBLE);
                    showBottomView();
                }

            }
        });
    }

    /**
     * Appends one expanded header row with no transfer info that counts the given list. The
     * parameter shadows the field of the same name, so the count comes from whichever list is
     * passed.
     */
    private void initHeaderData(String activity_string, List<HSTaskManageInfo> taskProcessingLists) {
        HSTaskManageInfo itemTaskInfo = new HSTaskManageInfo();
        itemTaskInfo.setExpand(true);
        itemTaskInfo.setHeaderName(activity_string);
        itemTaskInfo.setSelected(false);
        itemTaskInfo.setHeader(true);
        itemTaskInfo.setHeaderItems(taskProcessingLists.isEmpty() ? 0 : taskProcessingLists.size());
        itemTaskInfo.setInternalTask(false);
        itemTaskInfo.setTransferInfo(null);
        totalTasks.add(itemTaskInfo);
    }

    /**
     * Wraps each internal-copy task in an HSTaskManageInfo and files it by status: 4 goes to
     * finished, and any other value goes to unfinished.
     */
    private void setGroupList(List<HSInternalTaskInfo> mH100TransferList, boolean isInternalTask) {
        for (int i = 0; i < mH100TransferList.size(); i++) {
            HSInternalTaskInfo transInfo = mH100TransferList.get(i);
            HSTaskManageInfo taskManageInfo = new HSTaskManageInfo();
            taskManageInfo.setInternalTask(isInternalTask);
            taskManageInfo.setTransferInfo(transInfo);
            if (transInfo.getTaskStatus() != 4) {
                taskProcessingLists.add(taskManageInfo);
            } else {
                taskFinishedLists.add(taskManageInfo);
            }
        }
        KLog.e("jwfsetGroupList",taskProcessingLists.size() > 0 ? taskProcessingLists.size() : 0);
    }



    /**
     * 更新未执行完的任务
     *
     * @param undoneRecords
     */
    private void updateUndoneTask(List<HSTaskManageInfo> undoneRecords) {
        // Starts one sequential status poll for W100 internal tasks. Only internal tasks whose
        // device value is W100 and whose status is not 5 are queued. The first request goes out
        // here, and each reply handled in getTaskState sends the next. If nothing is queued,
        // isUpdating drops back at once.
        isUpdating = true;
        // Counters and lists start fresh on every call, so the request index always begins at 0.
        sendSuccessW100 = 0;
        sendFailedW100 = 0;
        getStatusParamsW100 = new ArrayList<>();
        updateTaskListsW100 = new ArrayList<>();
        if (undoneRecords.size() > 0) {
            for (int i = 0; i < undoneRecords.size(); i++) {
                HSTaskManageInfo record = undoneRecords.get(i);
                if (record.isInternalTask()) {
                    HSInternalTaskInfo transferInfo = (HSInternalTaskInfo) record.getTransferInfo();
                        if (transferInfo.getTaskStatus() != 5) {
                            Map<String, String> param = new HashMap<>();
                            param.put("action", "get_task_status");
                            param.put("atid", transferInfo.getTaskUniqueId());
                            if (transferInfo.getTaskDevice().equals("W100")) {
                                param.put("access_token", mW100AccessToken);
                                getStatusParamsW100.add(param);
                                updateTaskListsW100.add(record);
                            }
                        }
                }
            }

            // The request count is fixed before the first send. getTaskState stops sending once
            // successes plus failures reach it.
            sendCountW100 = updateTaskListsW100.size();
            if (getStatusParamsW100.size() > 0) {
                getTaskState(updateTaskListsW100.get(0), getStatusParamsW100.get(0));
            } else {
                isUpdating = false;
            }
        }
    }


    /**
     * Queries one W100 task with GET <gateway>/rest/1.1/task and the prepared params, then
     * continues the chain. A code of -1 (no such task) or any other nonzero code counts as a
     * failure, and code 0 as a success. The next index is successes plus failures. Example with 3
     * tasks: replies 0, -1, 0 give indexes 1, 2 and then 3, which equals sendCountW100 and lowers
     * isUpdating.
     */
    private void getTaskState(final HSTaskManageInfo internalTask, final Map<String, String> params) {
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Without a gateway no request is sent, and the poll goes no further.
        if (TextUtils.isEmpty(mSaveGateway)) {
            return;
        }
        String url = mSaveGateway + "/rest/1.1/task";
        HSOkHttp.getInstance().get(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("jwfgetTaskState", "onSuccess fragment: " + response.toString());
                int taskId = -1;
                int taskStatus = -1;
                String taskUniqueId = null;
                // These defaults cover missing fields. The code defaults to -11, so a reply
                // without a code takes the failure branch; id, status and times default to -1.
                int errorTag = -11;
                long createTime = -1;
                long finishTime = -1;

                try {
                    // Each field is read only when present. A JSONException is logged, the values
                    // read before it are kept, and the reply is still counted below.
                    if (response.has("task_id")) {
                        taskId = (int) response.get("task_id");
                    }
                    if (response.has("task_status")) {
                        taskStatus = (int) response.get("task_status");
                    }
                    if (response.has("atid")) {
                        taskUniqueId = (String) response.get("atid");
                    }
                    if (response.has("code")) {
                        errorTag = (int) response.get("code");
                    }

                    if (response.has("create_time")) {
                        createTime = Long.parseLong(response.get("create_time").toString());
                    }

                    if (response.has("done_time")) {
                        finishTime = Long.parseLong(response.get("done_time").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (errorTag == -1) {
                    //errorTag = -1为无此任务ID；
                    sendFailedW100++;
                    if (sendSuccessW100 + sendFailedW100 < sendCountW100) {
                        getTaskState(updateTaskListsW100.get(sendSuccessW100 + sendFailedW100), getStatusParamsW100.get(sendSuccessW100 + sendFailedW100));
                    } else {
                        isUpdating = false;
                    }
                } else if (errorTag == 0) {
                    //错误码=0时则无错误
                    sendSuccessW100++;
                    // The next request is sent before this reply's data is handled, so the chain
                    // keeps moving.
                    if (sendSuccessW100 + sendFailedW100 < sendCountW100) {
                        getTaskState(updateTaskListsW100.get(sendSuccessW100 + sendFailedW100), getStatusParamsW100.get(sendSuccessW100 + sendFailedW100));
                    } else {
                        isUpdating = false;
                    }

                    HSInternalTaskInfo transInfo = (HSInternalTaskInfo) internalTask.getTransferInfo();
                    int localTaskId = transInfo.getTaskId();
                    int localTaskStatus = transInfo.getTaskStatus();

                    // Writes only when the device's id or status differs from the local copy.
                    // Times in the reply are in seconds and are multiplied by 1000 for the
                    // database and the list. For example, 120 becomes 120000.
                    if (localTaskId != taskId || localTaskStatus != taskStatus) {
                        HSInternalTaskDao.getInstance().updateTask(transInfo.getTaskDeviceSn(), taskUniqueId, taskId, taskStatus, 1000 * createTime, finishTime * 1000);
                        updateTaskList(taskUniqueId, taskId, taskStatus, createTime * 1000, finishTime * 1000);
                    }
                } else {
                    sendFailedW100++;
                    if (sendSuccessW100 + sendFailedW100 < sendCountW100) {
                        getTaskState(updateTaskListsW100.get(sendSuccessW100 + sendFailedW100), getStatusParamsW100.get(sendSuccessW100 + sendFailedW100));
                    } else {
                        isUpdating = false;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // A transport failure is only logged; no next request is sent from here.
                KLog.e("jwfonFailure","statusCode: "+statusCode+"  error_msg: "+error_msg);

            }
        });
    }

    /**
     * Applies a polled state to the matching unfinished internal task, found by atid. On status 4
     * the record moves to the top of the finished list, and its row moves in totalTasks.
     * Afterwards, whether or not a match was found, dataChanged is set and a full redraw is
     * queued.
     */
    private void updateTaskList(String taskUniqueId, int taskId, int taskStatus, long createTime, long finishTime) {
        if (taskProcessingLists != null && taskProcessingLists.size() > 0) {
            for (int j = 0; j < taskProcessingLists.size(); j++) {
                HSTaskManageInfo record = taskProcessingLists.get(j);
                if (record.isInternalTask()) {
                    HSInternalTaskInfo transferInfo = (HSInternalTaskInfo) record.getTransferInfo();
                    if (taskUniqueId.equals(transferInfo.getTaskUniqueId())) {
                        transferInfo.setTaskId(taskId);
                        transferInfo.setTaskStatus(taskStatus);
                        transferInfo.setTaskCreateTime(createTime);
                        transferInfo.setTaskFinishTime(finishTime);
                        if (taskStatus == 4) {
                            taskFinishedLists.add(0, record);
                            taskProcessingLists.remove(record);
                            // If the transferring group is collapsed, the record has no row and
                            // the finished header sits at index 1, so the row goes in at 2 when
                            // that group is expanded. Otherwise the row is removed, and the
                            // finished header is at the new unfinished count plus 1. Example: rows
                            // [H0, A, B, C, H1, F]. B finishes, unfinished becomes [A, C], removal
                            // gives [H0, A, C, H1, F], index 3 is H1, and B goes in at 4.
                            if (!totalTasks.get(0).isExpand()) {
                                if (totalTasks.get(1).isExpand()) {
                                    totalTasks.add(2, record);
                                }
                            } else {
                                totalTasks.remove(record);
                                if (totalTasks.get(taskProcessingLists.size() + 1).isExpand()) {
                                    totalTasks.add(taskProcessingLists.size() + 2, record);
                                }
                            }


                            KLog.d("jwf", "updateTaskList: " + taskProcessingLists.size());
                            KLog.d("jwf", "updateTaskList: " + taskFinishedLists.size());
                        }
                        // Atids are taken as unique, so the search stops at the first match.
                        break;
                    }
                }
            }
            dataChanged = true;
            KLog.d("jwf", "updateTaskList " + dataChanged);

            Message message = new Message();
            message.what = REFRESH_VIEW;
            mHandler.sendMessage(message);
        }
    }

    /**
     * 每2秒刷新一次Item的状态
     */
    private void refreshData() {
        timer = new Timer();
        refreshDataTask = new RefreshDataTask();
        timer.schedule(refreshDataTask, 2000, 2000);
    }

    /**
     * Adapter selection callback. It adds the record to deleteTasks or removes it, according to
     * the selected flag already on the record, then updates the delete button. Outside edit mode
     * nothing changes.
     */
    @Override
    public void selectData(HSTaskManageInfo record) {
        if (isEdit) {
            if (record.isSelected()) {
                if (!deleteTasks.contains(record)) {
                    deleteTasks.add(record);
                }
            } else {
                if (deleteTasks.contains(record)) {
                    deleteTasks.remove(record);
                }
            }
            showBottomView();
        }
    }
    /**
     * Row count 2 stands for the two headers with no tasks under them.
     */
    public boolean getDataState() {
        //如果没有数据的话返回true
        return totalTasks == null || totalTasks.size() == 0 || totalTasks.size() == 2;
    }

    /**
     * Full redraw after list edits. Header counts are set first: row 0 gets the unfinished count,
     * and any later header row gets the finished count. Then the adapter redraws everything, the
     * empty view is shown when only headers remain, and the timer is cancelled once nothing is
     * unfinished.
     */
    private void refreshView() {
        if (mTaskItemAdapter != null) {
            if (totalTasks.size() > 0) {
                totalTasks.get(0).setHeaderItems(taskProcessingLists.size());
                for (int i = 1; i < totalTasks.size(); i++) {
                    try {
                        if (totalTasks.get(i).isHeader()) {
                            totalTasks.get(i).setHeaderItems(taskFinishedLists.size());
                        }
                    }catch (Exception e){
                        KLog.i("Exception",e.toString());
                    }
                }
            }
            mTaskItemAdapter.notifyDataSetChanged();
        }
        if (totalTasks.size() == 2 && taskProcessingLists.size() == 0 && taskFinishedLists.size() == 0) {
            //没有任务的时候把另一个清空按钮不可点隐藏
            ll_no_data.setVisibility(View.VISIBLE);
            rvTransfer.setVisibility(View.GONE);
            EventBus.getDefault().post("MORE_CLICKED_NEED_HIDE");
        }
        // With no unfinished task left, the periodic work stops; cancelling ends every task
        // scheduled on this timer.
        if (taskProcessingLists.size() == 0) {
            if (timer != null) {
                timer.cancel();
            }
        }
        KLog.d("jwfrefreshView", "taskProcessingLists: " + taskProcessingLists.size() + "  taskFinishedLists: " + taskFinishedLists.size());
    }

    /**
     * Files transfer tasks by state. State 4 goes to finished with item type 4. States 3, 0, 2, 5,
     * 8 and 9 go to unfinished with item type 0. A record with any other state is put in neither
     * list.
     */
    private void setGroupList(List<TransferInfo> mH100TransferListBySn) {
        for (int i = 0; i < mH100TransferListBySn.size(); i++) {
            TransferInfo transInfo = mH100TransferListBySn.get(i);
            HSTaskManageInfo mTaskRecord = new HSTaskManageInfo();
            mTaskRecord.setInternalTask(false);

            if (transInfo.getState() == 4) {
                transInfo.setItemType(4);
                mTaskRecord.setTransferInfo(transInfo);
                taskFinishedLists.add(mTaskRecord);
            } else {
                // Child items are loaded from HSTransferFolderItemTaskDao for every unfinished
                // folder task, before its state is matched.
                if (transInfo.getFileExtraName() != null && transInfo.getFileExtraName().equals("folder")) {
                    transInfo.setItemList(HSTransferFolderItemTaskDao.getInstance().queryFileTask(transInfo.getTaskUniqueId()));
                }

                if (transInfo.getState() == 3) {
                    transInfo.setItemType(0);
                    mTaskRecord.setTransferInfo(transInfo);
                    taskProcessingLists.add(mTaskRecord);
                } else if (transInfo.getState() == 0) {
                    //正在传输中
                    transInfo.setItemType(0);
                    mTaskRecord.setTransferInfo(transInfo);
                    taskProcessingLists.add(mTaskRecord);
                } else if (transInfo.getState() == 2) {
                    //暂停中的数据
                    transInfo.setItemType(0);
                    mTaskRecord.setTransferInfo(transInfo);
                    taskProcessingLists.add(mTaskRecord);

                } else if (transInfo.getState() == 5) {
                    //失败中的数据
                    transInfo.setItemType(0);
                    mTaskRecord.setTransferInfo(transInfo);
                    taskProcessingLists.add(mTaskRecord);

                } else if (transInfo.getState() == 8) {
                    transInfo.setItemType(0);
                    mTaskRecord.setTransferInfo(transInfo);
                    taskProcessingLists.add(mTaskRecord);

                } else if (transInfo.getState() == 9) {
                    //等待联网的数据
                    transInfo.setItemType(0);
                    mTaskRecord.setTransferInfo(transInfo);
                    taskProcessingLists.add(mTaskRecord);
                }
            }
        }
    }

    /**
     * Handles String events from the host. MORE_CLICKED regroups the tasks and shows the more
     * menu. The other keys switch edit mode, select all or none, start a device poll, or open the
     * clear-finished confirmation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectItem(String eventKey) {
        if ("MORE_CLICKED".equals(eventKey)) {
            //清空时需要对任务进行分类
            gropeTaskListByState();
            // Menu entries and their enabled flags match by index, and a value of 1 enables an
            // entry. Clear running needs running tasks, retry and clear failed need failed tasks,
            // clear all needs rows in totalTasks (always true once the headers exist), and cancel
            // is always enabled.
            String[] titles = new String[]{getString(R.string.clear_process_tasks1), getString(R.string.retry_failed_tasks), getString(R.string.clear_fail_tasks), getString(R.string.clear_tasks), getString(R.string.cancel)};
            int[] states = new int[5];
            if (runningTasks.size() > 0) {
                states[0] = 1;
            }
            if (failTasks.size() > 0) {
                states[1] = 1;
            }
            if (failTasks.size() > 0) {
                states[2] = 1;
            }
            if (totalTasks.size() > 0) {
                states[3] = 1;
            }
            states[4] = 1;

            DialogUtil.showOperateStateDialog(getActivity(), titles, states, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen entry is found by comparing the clicked TextView's text with each
                    // string resource, so the titles must stay distinct.
                    String selectedTitle = ((TextView) v).getText().toString();
                    if (customDialog == null) {
                        customDialog = new CustomDialog.Builder(getActivity());
                    }
                    if (getString(R.string.clear_process_tasks1).equals(selectedTitle)) {
                        customDialog
                                .setTitle(getString(R.string.clear_process_tasks2))
                                .setPositiveButton(getString(R.string.confirm),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, int which) {
                                                // Copies runningTasks so that the background delete
                                                // works on a fixed list even if the menu regroups
                                                // tasks while it runs.
                                                final List<HSTaskManageInfo> tasks = new ArrayList<>();
                                                tasks.addAll(runningTasks);
                                                if(runningTasks.size()> TASK_COUNT){
                                                    dialogNoTip.show();
                                                    dialog.dismiss();
                                                }
                                                // deleteTaskList runs off the main thread and posts
                                                // its list removals to the main Looper.
                                                // onPostExecute is queued on that Looper after those
                                                // posts, so refreshView already sees the trimmed
                                                // lists.
                                                new AsyncTask<Void, Void, Void>() {
                                                    @Override
                                                    protected Void doInBackground(Void... voids) {
                                                        deleteTaskList(tasks);
                                                        return null;
                                                    }

                                                    @Override
                                                    protected void onPostExecute(Void aVoid) {
                                                        super.onPostExecute(aVoid);
                                                        ToastUtil.showShortToast(getString(R.string.task_clear_runing_success));
                                                        refreshView();
                                                        dialogNoTip.dismiss();
                                                        dialog.dismiss();
                                                    }
                                                }.execute();


                                            }
                                        })
                                .setNegativeButton(getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                .create().show();
                    } else if (getString(R.string.retry_failed_tasks).equals(selectedTitle)) {
                        // Retry needs no confirmation. It runs at once on the failed tasks
                        // collected when the menu opened.
                        retryFailTaskList(failTasks);

                    } else if (getString(R.string.clear_fail_tasks).equals(selectedTitle)) {
                        customDialog
                                .setTitle(getString(R.string.clear_failure_task))
                                .setPositiveButton(getString(R.string.confirm),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, int which) {
                                                if(runningTasks.size()>TASK_COUNT){
                                                    dialogNoTip.show();
                                                    dialog.dismiss();
                                                }
                                                new AsyncTask<Void, Void, Void>() {
                                                    @Override
                                                    protected Void doInBackground(Void... voids) {
                                                        // Deletes failTasks itself, the list gathered when
                                                        // the menu opened.
                                                        deleteTaskList(failTasks);
                                                        return null;
                                                    }

                                                    @Override
                                                    protected void onPostExecute(Void aVoid) {
                                                        super.onPostExecute(aVoid);
                                                        refreshView();
                                                        ToastUtil.showShortToast(getString(R.string.task_clear_fail_success));
                                                        dialogNoTip.dismiss();
                                                        dialog.dismiss();
                                                    }
                                                }.execute();

                                            }
                                        })
                                .setNegativeButton(getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                .create().show();
                    } else if(getString(R.string.clear_tasks).equals(selectedTitle)){
                        // This entry only posts the SHOW_CLERA_TASK event.
                        EventBus.getDefault().post("SHOW_CLERA_TASK");
                    }else if (getString(R.string.cancel).equals(selectedTitle)) {
                    }
                    // This check runs right after the choice, before any background delete ends.
                    // Once the list is empty, refreshView in the clear dialogs posts the hide
                    // event again.
                    if (totalTasks.size()==2 && taskProcessingLists.size()==0 && taskFinishedLists.size() ==0){
                        EventBus.getDefault().post("MORE_CLICKED_NEED_HIDE");
                    }
                    // The builder is dropped after every choice so the next menu click creates a
                    // new one. Dialogs it already produced stay on screen.
                    customDialog = null;
                    DialogUtil.dialog.dismiss();
                }
            });
        }

        // SHOW_SELECT enters edit mode without selecting anything. HIDE_SELECT leaves edit mode,
        // clears every selected flag and empties deleteTasks.
        if (eventKey.equals("SHOW_SELECT")) {
            isEdit = true;
            if (mTaskItemAdapter != null) {
                mTaskItemAdapter.refresh(true);
            }
            llDelBtn.setVisibility(View.VISIBLE);
            showBottomView();
        } else if (eventKey.equals("HIDE_SELECT")) {
            isEdit = false;
            if (mTaskItemAdapter != null) {
                if (taskProcessingLists.size() != 0) {
                    for (int i = 0; i < taskProcessingLists.size(); i++) {
                        taskProcessingLists.get(i).setSelected(false);
                    }
                }
                if (taskFinishedLists.size() != 0) {
                    for (int i = 0; i < taskFinishedLists.size(); i++) {
                        taskFinishedLists.get(i).setSelected(false);
                    }
                }
                deleteTasks.clear();
                mTaskItemAdapter.refresh(isEdit);
            }
            llDelBtn.setVisibility(View.GONE);
        } else if (eventKey.equals("ALL_SELECT")) {
            if (isEdit) {
                if (mTaskItemAdapter != null) {
                    deleteTasks.clear();
                    if (taskProcessingLists.size() != 0) {
                        for (int i = 0; i < taskProcessingLists.size(); i++) {
                            HSTaskManageInfo record = taskProcessingLists.get(i);
                            record.setSelected(true);
                            deleteTasks.add(record);
                        }
                    }
                    if (taskFinishedLists.size() != 0) {
                        for (int i = 0; i < taskFinishedLists.size(); i++) {
                            HSTaskManageInfo record = taskFinishedLists.get(i);
                            record.setSelected(true);
                            deleteTasks.add(record);
                        }
                    }
                }
            }
            refreshView();
            showBottomView();
        } else if (eventKey.equals("ALL_NOT_SELECT")) {
            if (isEdit) {
                if (mTaskItemAdapter != null) {
                    if (taskProcessingLists.size() != 0) {
                        for (int i = 0; i < taskProcessingLists.size(); i++) {
                            taskProcessingLists.get(i).setSelected(false);
                        }
                    }
                    if (taskFinishedLists.size() != 0) {
                        for (int i = 0; i < taskFinishedLists.size(); i++) {
                            taskFinishedLists.get(i).setSelected(false);
                        }
                    }
                    deleteTasks.clear();
                }
            }
            refreshView();
            showBottomView();
        } else if (eventKey.equals("SET_STATUS_SUCCESS")) {
            // On SET_STATUS_SUCCESS, starts a new device fetch through HSH100TaskManager.
            HSH100TaskManager.getInstance().updateDataFromDevice();
        }else if (eventKey.equals("MESSAGE_CLEAR_ALL_FINISHED")){


            if (customDialog == null) {
                customDialog = new CustomDialog.Builder(getActivity());
            }
            // Confirm dialog for clearing finished tasks. A copy of taskFinishedLists is deleted
            // in the background, and the post-delete steps then run on the main thread.
            customDialog.setTitle(getString(R.string.clear_all_finished_tasks));
            customDialog.setMessage(R.string.clear_tasks_only).setPositiveButton(getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int which) {
                            final List<HSTaskManageInfo> tasks = new ArrayList<>();
                            tasks.addAll(taskFinishedLists);
                            if(runningTasks.size()>TASK_COUNT){
                                dialogNoTip.show();
                                dialog.dismiss();
                            }
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... voids) {
                                    deleteTaskList(tasks);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    // DELETE_COMPLETE is posted before the activity check. The
                                    // toast, redraw and dismissals are skipped once the fragment
                                    // has lost its activity, since getString needs an attached
                                    // fragment.
                                    EventBus.getDefault().post("DELETE_COMPLETE");
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    ToastUtil.showShortToast(getString(R.string.task_clear_finished_success));
                                    refreshView();
                                    dialogNoTip.dismiss();
                                    dialog.dismiss();
                                }
                            }.execute();



                        }
                    })
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .create().show();


        }
    }


    /**
     * Handles a task record posted through EventBus. It enters edit mode, flips the record's
     * selection, syncs deleteTasks and shows the delete bar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectTask(HSTaskManageInfo record) {
        isEdit = true;
        Message message = Message.obtain();
        message.what = SHOW_EDIT_VIEW;
        mHandler.sendMessage(message);
        record.setSelected(!record.isSelected());
        if (isEdit) {
            if (record.isSelected()) {
                if (!deleteTasks.contains(record)) {
                    deleteTasks.add(record);
                }
            } else {
                if (deleteTasks.contains(record)) {
                    deleteTasks.remove(record);
                }
            }
            showBottomView();
            if (mTaskItemAdapter != null) {
                mTaskItemAdapter.refresh(true);
            }
            llDelBtn.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Applies control events, with the task id in msgValue. Each branch changes the record's
     * state, stops or restarts the transfer through a manager, saves the state and queues a full
     * redraw. Each branch stops at the first match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pauseTask(EventMsgBean event) {
        // STOP_RUNNING_TASK pauses a transfer, state 2. curTransferLength is zeroed so the
        // watchdog stops counting. A download pauses through the download manager; anything else
        // pauses through the upload manager and also calls BabyUploadManager.deleteOneFinishTask.
        if (event.getMsgKey().equals("STOP_RUNNING_TASK")) {
            for (int i = 0; i < taskProcessingLists.size(); i++) {
                if(!taskProcessingLists.get(i).isInternalTask()){
                    if (taskProcessingLists.get(i).getTransferInfo().getTaskUniqueId().equals(event.getMsgValue())) {
                        taskProcessingLists.get(i).getTransferInfo().setState(2);
                        KLog.i("ljhui","Fragment将进度和状态保存到数据库");
                        curTransferLength = 0;
                        if (taskProcessingLists.get(i).getTransferInfo().getToDev().equals("local")) {

                            new HSH100DBTransferDownloadManager().pauseRunningTask();
                        } else {
                            new HSH100DBTransferUploadManager().pauseRunningTask();
                            BabyUploadManager.deleteOneFinishTask(taskProcessingLists.get(i).getTransferInfo());
                        }
                        // For a plain file, the transferred length is saved first and then the
                        // state. For a folder task, the state is saved together with msgItemValue,
                        // and then the length.
                        if (!"folder".equals(taskProcessingLists.get(i).getTransferInfo().getFileExtraName())) {
                            HSTransferTaskDao.getInstance().updateProcess(taskProcessingLists.get(i).getTransferInfo().getTaskUniqueId(), taskProcessingLists.get(i).getTransferInfo().getTransferLength());
                            HSTransferTaskDao.getInstance().updateTask(taskProcessingLists.get(i).getTransferInfo().getTaskUniqueId(), 2);
                        } else {
                            HSTransferTaskDao.getInstance().updateTask(taskProcessingLists.get(i).getTransferInfo().getTaskUniqueId(), 2, event.getMsgItemValue());
                            HSTransferTaskDao.getInstance().updateProcess(taskProcessingLists.get(i).getTransferInfo().getTaskUniqueId(), taskProcessingLists.get(i).getTransferInfo().getTransferLength());
                        }

                        final Message message = new Message();
                        message.what = REFRESH_VIEW;
                        message.arg1 = i + 1;
                        mHandler.sendMessage(message);
                        break;
                    }
                }
            }
        } else if (event.getMsgKey().equals("ERROR_TASK")) {
            // ERROR_TASK marks the matching task failed, state 5, and stores the event's error tag
            // in memory and through the DAO.
            for (int i = 0; i < taskProcessingLists.size(); i++) {
                if (taskProcessingLists.get(i).getTransferInfo().getTaskUniqueId().equals(event.getMsgValue())) {
                    taskProcessingLists.get(i).getTransferInfo().setState(5);
                    taskProcessingLists.get(i).getTransferInfo().setErrorTag(event.getErrorTag());
                    HSTransferTaskDao.getInstance().updateTaskErrorTag(taskProcessingLists.get(i).getTransferInfo().getTaskUniqueId(), 5, event.getErrorTag());

                    final Message message = new Message();
                    message.what = REFRESH_VIEW;
                    message.arg1 = i + 1;
                    mHandler.sendMessage(message);
                    break;
                }
            }
        } else if (event.getMsgKey().equals("WATING_NETWORK")) {
            // WATING_NETWORK sets state 9 and saves it.
            for (int i = 0; i < taskProcessingLists.size(); i++) {
                if (taskProcessingLists.get(i).getTransferInfo().getTaskUniqueId().equals(event.getMsgValue())) {
                    taskProcessingLists.get(i).getTransferInfo().setState(9);
                    HSTransferTaskDao.getInstance().updateTask(taskProcessingLists.get(i).getTransferInfo().getTaskUniqueId(), 9);

                    final Message message = new Message();
                    message.what = REFRESH_VIEW;
                    message.arg1 = i + 1;
                    mHandler.sendMessage(message);
                    break;
                }
            }
        } else if (event.getMsgKey().equals("STOP_WAITING_TASK")) {
            // STOP_WAITING_TASK pauses a queued transfer. It sets state 2, calls pauseWaitingTask
            // on the download or upload manager chosen by toDev, and saves the state.
            for (int i = 0; i < taskProcessingLists.size(); i++) {
                if (taskProcessingLists.get(i).getTransferInfo().getTaskUniqueId().equals(event.getMsgValue())) {
                    taskProcessingLists.get(i).getTransferInfo().setState(2);
                    if (taskProcessingLists.get(i).getTransferInfo().getToDev().equals("local")) {
                        new HSH100DBTransferDownloadManager().pauseWaitingTask(taskProcessingLists.get(i).getTransferInfo());
                    } else {
                        new HSH100DBTransferUploadManager().pauseWaitingTask(taskProcessingLists.get(i).getTransferInfo());
                    }
                    HSTransferTaskDao.getInstance().updateTask(taskProcessingLists.get(i).getTransferInfo().getTaskUniqueId(), 2);

                    final Message message = new Message();
                    message.what = REFRESH_VIEW;
                    message.arg1 = i + 1;
                    mHandler.sendMessage(message);
                    break;
                }
            }
        } else if (event.getMsgKey().equals("RESTART_TASK")) {
            //重启暂停的任务
            for (int i = 0; i < taskProcessingLists.size(); i++) {
                // RESTART_TASK sets state 3 and hands the transfer back to the manager for its
                // route. Routes between the w100 string resource and local use the plain managers;
                // h100 or h90 to or from local use the DB managers. Any route outside these six
                // gets state 3 without being queued.
                if(!taskProcessingLists.get(i).isInternalTask()){
                    HSTaskManageInfo record = taskProcessingLists.get(i);
                    if (record.getTransferInfo().getTaskUniqueId().equals(event.getMsgValue())) {
                        record.getTransferInfo().setState(3);
                        if (record.getTransferInfo().getFromDev().equals(getString(R.string.w100)) && record.getTransferInfo().getToDev().equals("local")) {
                            HSTransferDownloadManager manager = new HSTransferDownloadManager();
                            List<TransferInfo> sendDownloadTasks = new ArrayList<>();
                            sendDownloadTasks.add(record.getTransferInfo());
                            manager.addTask(getActivity(), sendDownloadTasks);
                        } else if (record.getTransferInfo().getFromDev().equals("local") && record.getTransferInfo().getToDev().equals(getActivity().getString(R.string.w100))) {
                            HSTransferUploadManager taskManager = new HSTransferUploadManager();
                            List<TransferInfo> tasks = new ArrayList<>();
                            tasks.add(record.getTransferInfo());
                            taskManager.addTask(getActivity(), tasks);
                        }else if (record.getTransferInfo().getFromDev().equals("h100") && record.getTransferInfo().getToDev().equals("local")) {
                            List<TransferInfo> sendDownloadTasks = new ArrayList<>();
                            sendDownloadTasks.add(record.getTransferInfo());
                            new HSH100DBTransferDownloadManager().addTask(getActivity(), sendDownloadTasks);
                        } else if (record.getTransferInfo().getFromDev().equals("local") && record.getTransferInfo().getToDev().equals("h100")) {
                            HSH100DBTransferUploadManager taskManager = new HSH100DBTransferUploadManager();
                            List<TransferInfo> tasks = new ArrayList<>();
                            tasks.add(record.getTransferInfo());
                            taskManager.addTask(getActivity(), tasks);
                        }else if (record.getTransferInfo().getFromDev().equals("h90") && record.getTransferInfo().getToDev().equals("local")) {
                            List<TransferInfo> sendDownloadTasks = new ArrayList<>();
                            sendDownloadTasks.add(record.getTransferInfo());
                            new HSH100DBTransferDownloadManager().addTask(getActivity(), sendDownloadTasks);
                        } else if (record.getTransferInfo().getFromDev().equals("local") && record.getTransferInfo().getToDev().equals("h90")) {
                            HSH100DBTransferUploadManager taskManager = new HSH100DBTransferUploadManager();
                            List<TransferInfo> tasks = new ArrayList<>();
                            tasks.add(record.getTransferInfo());
                            taskManager.addTask(getActivity(), tasks);
                        }
                        final Message message = new Message();
                        message.what = REFRESH_VIEW;
                        message.arg1 = i + 1;
                        mHandler.sendMessage(message);
                        break;
                    }
                }
            }
        }else if (event.getMsgKey().equals("RESTART_ERROR_TASK")) {
            //重启失败的任务
            for (int i = 0; i < taskProcessingLists.size(); i++) {
                // RESTART_ERROR_TASK restarts a failed transfer the same way, but only for h100 to
                // local and local to h100.
                if(!taskProcessingLists.get(i).isInternalTask()){
                    HSTaskManageInfo record = taskProcessingLists.get(i);
                    if (record.getTransferInfo().getTaskUniqueId().equals(event.getMsgValue())) {
                        record.getTransferInfo().setState(3);
                        if (record.getTransferInfo().getFromDev().equals("h100") && record.getTransferInfo().getToDev().equals("local")) {
                            List<TransferInfo> sendDownloadTasks = new ArrayList<>();
                            sendDownloadTasks.add(record.getTransferInfo());
                            new HSH100DBTransferDownloadManager().addTask(getActivity(), sendDownloadTasks);
                        } else if (record.getTransferInfo().getFromDev().equals("local") && record.getTransferInfo().getToDev().equals("h100")) {
                            HSH100DBTransferUploadManager taskManager = new HSH100DBTransferUploadManager();
                            List<TransferInfo> tasks = new ArrayList<>();
                            tasks.add(record.getTransferInfo());
                            taskManager.addTask(getActivity(), tasks);
                        }
                        final Message message = new Message();
                        message.what = REFRESH_VIEW;
                        message.arg1 = i + 1;
                        mHandler.sendMessage(message);
                        break;
                    }
                }
            }
        }
    }


    /**
     * Applies a progress report for one transfer. State 7 is copied on its own. State 8 copies
     * progress and saves 8. Any other state is treated as running: state 0 plus progress, lengths
     * and speed, and the length also feeds the watchdog. The row is redrawn, and at 100 percent
     * the task may finish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTaskProgress(final TransferInfo transferInfo) {
        for (int i = 0; i < taskProcessingLists.size(); i++) {
            final HSTaskManageInfo record = taskProcessingLists.get(i);
            if(!record.isInternalTask()){
                if (record.getTransferInfo().getTaskUniqueId().equals(transferInfo.getTaskUniqueId())) {
                    if (transferInfo.getState() == 7) {
                        record.getTransferInfo().setState(7);
                    } else if (transferInfo.getState() == 8) {
                        record.getTransferInfo().setProgress(transferInfo.getProgress());
                        record.getTransferInfo().setState(8);
                        HSTransferTaskDao.getInstance().updateTask(record.getTransferInfo().getTaskUniqueId(), 8);
                    } else {
                        record.getTransferInfo().setState(0);
                        record.getTransferInfo().setProgress(transferInfo.getProgress());
                        record.getTransferInfo().setTransferLength(transferInfo.getTransferLength());
                        record.getTransferInfo().setTotalLength(transferInfo.getTotalLength());
                        curTransferLength = transferInfo.getTransferLength();
                        record.getTransferInfo().setNetworkSpeed(transferInfo.getNetworkSpeed());
                    }
                    Message message = new Message();
                    message.what = REFRESH_POSITION_VIEW;
                    message.arg1 = i + 1;
                    mHandler.sendMessage(message);
                    // At 100 percent the stored total length is compared with the record's total.
                    // If they differ, the task stays unfinished for now and the loop ends.
                    if (transferInfo.getProgress() == 100) {
                        long length = HSTransferTaskDao.getInstance().queryTaskTotalLength(record.getTransferInfo().getTaskUniqueId());
                        if (length != record.getTransferInfo().getTotalLength()) {
                            break;
                        }
                        // Finishing zeroes the watchdog lengths, marks the record finished with
                        // the current time in milliseconds as a string, puts it first in the
                        // finished list, and moves its row the same way as updateTaskList.
                        formerTransferLength = 0;
                        curTransferLength = 0;
                        record.getTransferInfo().setItemType(4);
                        record.getTransferInfo().setState(4);
                        record.getTransferInfo().setFinishTime(System.currentTimeMillis() + "");
                        taskFinishedLists.add(0, record);
                        // Removes by index i; the loop breaks right after, so the shifted indexes
                        // are never used.
                        taskProcessingLists.remove(i);
                        if (!totalTasks.get(0).isExpand()) {
                            if (totalTasks.get(1).isExpand()) {
                                totalTasks.add(2, record);
                            }
                        } else {
                            totalTasks.remove(record);
                            if (totalTasks.get(taskProcessingLists.size() + 1).isExpand()) {
                                totalTasks.add(taskProcessingLists.size() + 2, record);
                            }
                        }

                        // refreshView touches the adapter and views, so it runs on the main
                        // thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshView();
                            }
                        });
                    }
                    break;
                }
            }
        }
    }

    /**
     * Merges a polled device task list. It is delivered on an EventBus background thread and
     * serialized on the fragment's lock. Run entries update progress, speed and status of matching
     * internal tasks. Tasks that left the run list with no done entry go to needUpdatelist. Done
     * entries with status 4 move their tasks to finished.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void getTaskList(HSTaskList taskList) {
        synchronized (this) {
            dataChanged = false;
            List<HSTaskList.RunListBean.ListCmBean> runList = taskList.getRunList().getListCm();
            if (runList.size() > 0) {
                // The first non-empty run list seeds lastRunlist, so the check for vanished tasks
                // below has a baseline.
                if (lastRunlist.size() == 0) {
                    lastRunlist.addAll(runList);
                }
                dataChanged = true;
                for (int i = 0; i < runList.size(); i++) {
                    HSTaskList.RunListBean.ListCmBean listCmBean = runList.get(i);
                    for (int j = 0; j < taskProcessingLists.size(); j++) {
                        HSTaskManageInfo record = taskProcessingLists.get(j);
                        if (record.isInternalTask()) {
                            HSInternalTaskInfo transferInfo = (HSInternalTaskInfo) record.getTransferInfo();
                            if (listCmBean.getAtid().equals(transferInfo.getTaskUniqueId())) {
                                transferInfo.setTaskTotalSize(listCmBean.getTotalSize());
                                // Speed is the bytes gained since the stored complete size and is
                                // never negative. A stored size of 0 is replaced with the new
                                // size, so the first report gives speed 0. Example: stored 4000
                                // and reported 6500 give 2500.
                                long previousSize = transferInfo.getTaskCompleteSize();
                                if (previousSize == 0) {
                                    previousSize = listCmBean.getCompleteSize();
                                }
                                if (!listCmBean.getPath().isEmpty()) {
                                    transferInfo.setTaskFileDestination(listCmBean.getPath());
                                }

                                long speed = listCmBean.getCompleteSize() - previousSize > 0 ? listCmBean.getCompleteSize() - previousSize : 0;
                                transferInfo.setTaskSpeed(speed);
                                transferInfo.setTaskCompleteSize(listCmBean.getCompleteSize());
                                // Percent of complete over total, rounded and capped at 100; for
                                // example, 30 of 120 gives 25. A total of 0 gives Infinity, which
                                // Math.round turns into Integer.MAX_VALUE and the cap turns into
                                // 100. When nothing is done either, the result is NaN, which
                                // rounds to 0.
                                float progress = Math.round((float) listCmBean.getCompleteSize() / listCmBean.getTotalSize() * 100f);
                                progress = progress > 100 ? 100 : progress;
                                transferInfo.setTaskProgress(progress);
                                // Saves the percent together with the previous size, not the new
                                // one.
                                HSInternalTaskDao.getInstance().updateTask(transferInfo.getTaskDeviceSn(), listCmBean.getAtid(), (int) progress, previousSize);

                                // A status change is kept in memory. Only a change to 2 is also
                                // written to the database, with id, progress and total size.
                                if (listCmBean.getTaskStatus() != transferInfo.getTaskStatus()) {
                                    transferInfo.setTaskStatus(listCmBean.getTaskStatus());
                                    if (listCmBean.getTaskStatus() == 2) {
                                        HSInternalTaskDao.getInstance().updateTask(transferInfo.getTaskDeviceSn(), listCmBean.getAtid(), listCmBean.getTaskId(), listCmBean.getTaskStatus(), progress, listCmBean.getTotalSize());
                                    }
                                }

                                final Message message = new Message();
                                message.what = REFRESH_POSITION_VIEW;
                                message.arg1 = j + 1;
                                mHandler.sendMessage(message);

                                break;
                            }
                        }
                    }
                }
            }else {
                // An empty run list means the device reports nothing running. Device polling stops
                // when no unfinished, non-failed internal task for H100, H90 or H101 remains and
                // HSApplication.istaskSending is false.
                if (taskProcessingLists.size() > 0) {
                    List<HSTaskManageInfo> list = new ArrayList<>();
                    for (int i = 0; i < taskProcessingLists.size(); i++) {
                        HSTaskManageInfo record = taskProcessingLists.get(i);
                        if (record.isInternalTask()) {
                            HSInternalTaskInfo transferInfo = (HSInternalTaskInfo) record.getTransferInfo();
                            if (transferInfo.getTaskStatus() != 5) {
                                if (transferInfo.getTaskDevice().equals("H100") || transferInfo.getTaskDevice().equals("H90")|| transferInfo.getTaskDevice().equals("H101") ) {
                                    list.add(record);
                                    KLog.e("jwfneedUpdatelist else",transferInfo.getTaskFileName()+" TaskStatus: "+transferInfo.getTaskStatus());
                                }
                            }
                        }
                    }
                    if (list.size()<=0) {
                        if (!HSApplication.istaskSending) {
                            HSH100TaskManager.getInstance().stopUpdateDataFromDevice();
                        }
                    }
                }
            }
            KLog.e("jwfgetTaskList",dataChanged+ " ======  "+runList.size());
            // Drops entries of the previous run list that are still running or are now done. i is
            // stepped back after each removal so the next entry is not skipped. What remains left
            // the run list without a done entry.
            List<HSTaskList.DoneListBean.ListCmBean> doneList = taskList.getDoneList().getListCm();
            if (lastRunlist.size() > 0 && lastRunlist != null) {
                for (int i = 0; i < lastRunlist.size(); i++) {
                    String atid = lastRunlist.get(i).getAtid();
                    if (runList.size() > 0) {
                        for (int j = 0; j < runList.size(); j++) {
                            if (atid.equals(runList.get(j).getAtid())) {
                                lastRunlist.remove(i);
                                i--;
                                break;
                            }
                        }
                    }
                    if (doneList.size() > 0) {
                        for (int j = 0; j < doneList.size(); j++) {
                            if (atid.equals(doneList.get(j).getAtid())) {
                                lastRunlist.remove(i);
                                i--;
                                break;
                            }
                        }
                    }
                }
            }

            // Each vanished atid that still matches an unfinished internal task is queued in
            // needUpdatelist for a direct state query.
            if (lastRunlist.size() > 0 && lastRunlist != null) {
                for (int i = 0; i < lastRunlist.size(); i++) {
                    String atid = lastRunlist.get(i).getAtid();
                    if (taskProcessingLists.size() > 0) {
                        for (int j = 0; j < taskProcessingLists.size(); j++) {
                            HSTaskManageInfo record = taskProcessingLists.get(j);
                            if (record.isInternalTask()) {
                                HSInternalTaskInfo transferInfo = (HSInternalTaskInfo) record.getTransferInfo();
                                if (atid.equals(transferInfo.getTaskUniqueId())) {
                                    needUpdatelist.add(taskProcessingLists.get(j));
                                    KLog.e("jwfneedUpdatelist",transferInfo.getTaskFileName()+" TaskStatus: "+transferInfo.getTaskStatus());
                                    break;
                                }
                            }
                        }
                    }
                }
            }


            if (needUpdatelist.size() > 0) {
                // HSH100TaskManager.updateUndoneTask is called on the UI thread rather than on
                // this background thread.
                ToolUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HSH100TaskManager.getInstance().updateUndoneTask(needUpdatelist);
                    }
                });
            }

            // The current run list becomes the baseline for the next poll.
            if (lastRunlist != null) {
                lastRunlist.clear();
                lastRunlist.addAll(runList);
            }


            // A done entry with status 4 finishes the matching unfinished internal task. The
            // finish time is converted from seconds to milliseconds, the destination is set when
            // given, and a choice tag is set from the mode unless it is -101. The database is
            // updated, and the record moves between lists the same way as in updateTaskList.
            if (doneList.size() > 0) {
                for (int i = 0; i < doneList.size(); i++) {
                    HSTaskList.DoneListBean.ListCmBean listCmBean = doneList.get(i);
                    if (taskProcessingLists.size() > 0) {
                        for (int j = 0; j < taskProcessingLists.size(); j++) {
                            HSTaskManageInfo record = taskProcessingLists.get(j);
                            if (record.isInternalTask()) {
                                HSInternalTaskInfo transferInfo = (HSInternalTaskInfo) record.getTransferInfo();
                                if (listCmBean.getAtid().equals(transferInfo.getTaskUniqueId())) {
                                    if (listCmBean.getTaskStatus() == 4) {
                                        transferInfo.setTaskStatus(listCmBean.getTaskStatus());
                                        transferInfo.setTaskFinishTime(listCmBean.getDoneTime() * 1000L);
                                        if (!listCmBean.getPath().isEmpty()) {
                                            transferInfo.setTaskFileDestination(listCmBean.getPath());
                                        }
                                        if (listCmBean.getMode() != -101) {
                                            transferInfo.setChoiceTag(HSInternalTaskDao.changeDeviceOperateMode(listCmBean.getMode()));//设置定时备份的任务
                                        }
                                        HSInternalTaskDao.getInstance().updateTask(transferInfo.getTaskDeviceSn(), listCmBean.getAtid()
                                                , listCmBean.getTaskId(), listCmBean.getTaskStatus(), listCmBean.getDoneTime() * 1000L
                                                , listCmBean.getDoneTime() * 1000L, listCmBean.getTotalSize(), listCmBean.getPath(),listCmBean.getMode());

                                        // Setting dataChanged makes the next REFRESH_DATA tick
                                        // redraw as well.
                                        dataChanged = true;
                                        taskFinishedLists.add(0, record);
                                        taskProcessingLists.remove(record);
                                        if (!totalTasks.get(0).isExpand()) {
                                            if (totalTasks.get(1).isExpand()) {
                                                totalTasks.add(2, record);
                                            }
                                        } else {
                                            totalTasks.remove(record);
                                            if (totalTasks.get(taskProcessingLists.size() + 1).isExpand()) {
                                                totalTasks.add(taskProcessingLists.size() + 2, record);
                                            }
                                        }

                                        KLog.d("jwf", "updateTaskList:taskProcessingLists  " + taskProcessingLists.size());
                                        KLog.d("jwf", "updateTaskList:taskFinishedLists  " + taskFinishedLists.size());
                                        // refreshView touches views, so it is sent to the UI
                                        // thread from this background thread.
                                        ToolUtils.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshView();
                                            }
                                        });

                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // When nothing is unfinished and no vanished task awaits a state query,
                        // device polling stops unless a task is being sent.
                        if (needUpdatelist.size()<=0) {
                            if (!HSApplication.istaskSending) {
                                HSH100TaskManager.getInstance().stopUpdateDataFromDevice();
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Applies one task state from the device, then drops the task from needUpdatelist once it is
     * finished (4) or failed (5). needUpdatelist holds the same record objects as
     * taskProcessingLists, so the check reads the status that updateH100TaskList has just written.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getH100TaskState(HSInternalTaskInfo h100State) {
        KLog.e("jwfgetH100TaskState",h100State.getTaskFileName());
        updateH100TaskList(h100State);
        if (needUpdatelist != null && needUpdatelist.size() > 0) {
            for (int i = 0; i < needUpdatelist.size(); i++) {
                HSInternalTaskInfo transferInfo = (HSInternalTaskInfo) needUpdatelist.get(i).getTransferInfo();
                if (h100State.getTaskUniqueId().equals(transferInfo.getTaskUniqueId())) {
                    if (transferInfo.getTaskStatus() == 5 || transferInfo.getTaskStatus() == 4) {
                        needUpdatelist.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Copies id, status, error tag, times, size, destination and choice tag from the device state
     * onto the matching unfinished internal task. On status 4 it moves the task to finished, like
     * updateTaskList. A full redraw is queued whenever the unfinished list is not empty.
     */
    private void updateH100TaskList(HSInternalTaskInfo h100State) {
        if (taskProcessingLists != null && taskProcessingLists.size() > 0) {
            for (int j = 0; j < taskProcessingLists.size(); j++) {
                HSTaskManageInfo record = taskProcessingLists.get(j);
                if (record.isInternalTask()) {
                    HSInternalTaskInfo transferInfo = (HSInternalTaskInfo) record.getTransferInfo();
                    if (h100State.getTaskUniqueId().equals(transferInfo.getTaskUniqueId())) {
                        transferInfo.setTaskId(h100State.getTaskId());
                        transferInfo.setTaskStatus(h100State.getTaskStatus());
                        transferInfo.setErrorTag(h100State.getErrorTag());
                        transferInfo.setTaskCreateTime(h100State.getTaskCreateTime());
                        transferInfo.setTaskFinishTime(h100State.getTaskFinishTime());
                        transferInfo.setTaskTotalSize(h100State.getTaskTotalSize());
                        transferInfo.setTaskFileDestination(h100State.getTaskFileDestination());
                        transferInfo.setChoiceTag(h100State.getChoiceTag());
                        if (h100State.getTaskStatus() == 4) {
                            taskFinishedLists.add(0, record);
                            taskProcessingLists.remove(record);
                            if (!totalTasks.get(0).isExpand()) {
                                if (totalTasks.get(1).isExpand()) {
                                    totalTasks.add(2, record);
                                }
                            } else {
                                totalTasks.remove(record);
                                if (totalTasks.get(taskProcessingLists.size() + 1).isExpand()) {
                                    totalTasks.add(taskProcessingLists.size() + 2, record);
                                }
                            }

                            Log.d("jwf", "updateTaskList: " + taskProcessingLists.size());
                            Log.d("jwf", "updateTaskList: " + taskFinishedLists.size());
                        }
                        break;
                    }
                }
            }
            dataChanged = true;
            Log.d("jwf", "updateTaskList " + dataChanged);

            Message message = new Message();
            message.what = REFRESH_VIEW;
            mHandler.sendMessage(message);
        }
    }



    /**
     * Delete button. If every selected task is finished, a plain confirm dialog appears; otherwise
     * a two-message dialog from DialogUtil.showDoubleMsgDialog appears. Both run deleteTaskList on
     * deleteTasks in the background, then clear the selection and send DELETE_BUTTON_CANCEL
     * through mHandler, which posts DELETE_COMPLETE.
     */
    @Override

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_delete:
                showBottomView();
                if (customDialog == null) {
                    customDialog = new CustomDialog.Builder(getActivity());
                }
                // Any selected task not in state or status 4 counts as unfinished and ends the
                // scan.
                boolean isDeleteUnfinished = false;
                for (HSTaskManageInfo info : deleteTasks) {
                    if (info.isInternalTask()) {
                        HSInternalTaskInfo transferInfo = (HSInternalTaskInfo) info.getTransferInfo();
                        if (transferInfo.getTaskStatus() == 4) {
                        } else {
                            isDeleteUnfinished = true;
                            break;
                        }
                    } else {
                        if (info.getTransferInfo().getState() == 4) {
                        } else {
                            isDeleteUnfinished = true;
                            break;
                        }
                    }
                }
                if (!isDeleteUnfinished) {
                    customDialog
                            .setTitle(R.string.is_delete_choose_tasks)
                            .setMessage(R.string.is_delete_choose_tasks_tip).setPositiveButton(getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int which) {
                                    // Above the threshold the confirm dialog closes at once, and
                                    // the loading dialog covers the delete until onPostExecute.
                                    if(runningTasks.size()>TASK_COUNT){
                                        dialogNoTip.show();
                                        dialog.dismiss();
                                    }
                                    new AsyncTask<Void, Void, Void>() {
                                        @Override
                                        protected Void doInBackground(Void... voids) {
                                            // deleteTasks itself is passed, not a copy, so the
                                            // selection must not change until onPostExecute clears
                                            // it.
                                            deleteTaskList(deleteTasks);
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Void aVoid) {
                                            super.onPostExecute(aVoid);
                                            ToastUtil.showShortToast(getString(R.string.delete_success));
                                            //这里利用adapter的刷新方式
                                            refreshView();
                                            // The selection is cleared after the redraw, and
                                            // showBottomView then disables the button.
                                            deleteTasks.clear();
                                            showBottomView();

                                            Message message = new Message();
                                            message.what = DELETE_BUTTON_CANCEL;
                                            mHandler.sendMessage(message);


                                            dialogNoTip.dismiss();
                                            dialog.dismiss();
                                        }
                                    }.execute();
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .create().show();
                } else {
                    DialogUtil.showDoubleMsgDialog(getActivity(), getString(R.string.is_delete_choose_tasks1), getString(R.string.is_delete_choose_tasks), getString(R.string.is_delete_choose_tasks_tip), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Above the threshold the shared DialogUtil dialog closes at once, and
                            // the loading dialog covers the delete.
                            if(runningTasks.size()>TASK_COUNT){
                                dialogNoTip.show();
                                DialogUtil.dialog.dismiss();
                            }
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... voids) {
                                    deleteTaskList(deleteTasks);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    ToastUtil.showShortToast(getString(R.string.delete_success));
                                    //这里利用adapter的刷新方式
                                    refreshView();
                                    deleteTasks.clear();
                                    showBottomView();

                                    Message message = new Message();
                                    message.what = DELETE_BUTTON_CANCEL;
                                    mHandler.sendMessage(message);
                                    dialogNoTip.dismiss();
                                    DialogUtil.dialog.dismiss();

                                }
                            }.execute();

                        }
                    });

                }

                break;
            default:
                break;
        }
    }

    /**
     * Splits the unfinished tasks for the more menu: failTasks gets those with state or status 5,
     * and runningTasks gets all others. Example: unfinished [A running, B failed, C paused] gives
     * runningTasks [A, C] and failTasks [B].
     */
    private void gropeTaskListByState() {
        //把未完成的任务分为失败的任务和其余任务
        runningTasks.clear();
        failTasks.clear();
        for (HSTaskManageInfo info : taskProcessingLists) {
            runningTasks.add(info);
            if (info.isInternalTask()) {
                HSInternalTaskInfo transferInfo = (HSInternalTaskInfo) info.getTransferInfo();
                if (transferInfo.getTaskStatus() == 5) {
                    failTasks.add(info);
                }
            } else {
                if (info.getTransferInfo().getState() == 5) {
                    failTasks.add(info);
                }
            }
        }

        // Every task was first added to runningTasks, so the failed ones are taken out again here.
        for (HSTaskManageInfo info : failTasks) {
            if (runningTasks.contains(info)) {
                runningTasks.remove(info);
            }
        }
    }

    /**
     * Retries failed tasks without asking, and only with a network. After each task is
     * resubmitted, its row in totalTasks gets the same reset state and the adapter redraws. One
     * device poll follows after all tasks are sent.
     */
    private void retryFailTaskList(List<HSTaskManageInfo> failTasks) {
        // Without a network a toast is shown and nothing is retried.
        if (!ToolUtils.isNetworkAvailable(getActivity())) {
            ToastUtil.showShortToast(getString(R.string.network_isnot_strong_please_try_later));
            return;
        }
        if (failTasks.size() > 0) {
            for (int i = 0; i < failTasks.size(); i++) {
                HSTaskManageInfo item = failTasks.get(i);
                // Transfers go back to state 3 and are re-queued only between h100 and the phone.
                // Internal copies are reset to 0 and resubmitted through their device's copy manager.
                if (!failTasks.get(i).isInternalTask()) {
                    item.getTransferInfo().setState(3);
                    if (item.getTransferInfo().getFromDev().equals("h100") && item.getTransferInfo().getToDev().equals("local")) {
                        List<TransferInfo> downloadTransTasks = new ArrayList<>();
                        downloadTransTasks.add(item.getTransferInfo());
                        new HSH100DBTransferDownloadManager().addTask(getActivity(), downloadTransTasks);
                    } else if (item.getTransferInfo().getFromDev().equals("local") && item.getTransferInfo().getToDev().equals("h100")) {
                        HSH100DBTransferUploadManager taskManager = new HSH100DBTransferUploadManager();
                        List<TransferInfo> tasks = new ArrayList<>();
                        tasks.add(item.getTransferInfo());
                        taskManager.addTask(getActivity(), tasks);
                    }
                } else {
                    HSInternalTaskInfo transInfo = (HSInternalTaskInfo) failTasks.get(i).getTransferInfo();
                    //重新设置成0
                    transInfo.setTaskStatus(0);
                    if (transInfo.getTaskDevice().equals("W100")) {
                        HSInternalCopyManager.getInstance().sendCopyRequest(transInfo);
                    } else {
                        HSTaskService.getH100InternalCopyManager().sendCopyRequest(transInfo);
                    }
                }

                //更新界面
                for (int j = 0; j < totalTasks.size(); j++) {
                    // Rows are matched by equals against the failed record and given the state
                    // that was set above.
                    if(totalTasks.get(j).equals(failTasks.get(i))){
                        if (totalTasks.get(j).isInternalTask()) {
                            ((HSInternalTaskInfo) totalTasks.get(j).getTransferInfo()).setTaskStatus(0);
                        } else {
                            totalTasks.get(j).getTransferInfo().setState(3);
                        }
                    }
                    mTaskItemAdapter.notifyDataSetChanged();
                }
            }
            //立即刷新
            HSH100TaskManager.getInstance().updateDataFromDevice();
        }
    }

    /**
     * 根据每条数据的客户端或者服务端调用相应的删除方法
     *
     * @param removeRecords
     */
    private void deleteTaskList(final List<HSTaskManageInfo> removeRecords) {
        if (removeRecords.size() > 0) {
            List<HSInternalTaskInfo> list = new ArrayList<>();
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            for (int i = 0; i < removeRecords.size(); i++) {
                final HSTaskManageInfo info = removeRecords.get(i);
                // Posted per record so that totalTasks and the group lists, which the adapter
                // reads, change only on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        totalTasks.remove(info);
                        if (taskProcessingLists.contains(info)) {
                            taskProcessingLists.remove(info);
                        }
                        if (taskFinishedLists.contains(info)) {
                            taskFinishedLists.remove(info);
                        }
                    }
                });


                if(!info.isInternalTask()) {
                    // Transfer records are cast to HSTransferInfo, so non-internal records must be
                    // of that type.
                    HSTransferInfo transferInfo = (HSTransferInfo) info.getTransferInfo();
                    try {
                        // A DAO failure is logged, and the manager cancel below still runs.
                        mHsTransferTaskDao.delete(transferInfo.getTaskUniqueId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only h100 to local and local to h100 transfers are cancelled in a manager.
                    // State 0 is a running transfer, and a running download also deletes its
                    // partial target file. All other states go through deleteWaitingTask.
                    if (info.getTransferInfo().getFromDev().equals("h100") && info.getTransferInfo().getToDev().equals("local")) {
                        if (transferInfo.getState() == 0) {
                            FileUtil.deleteFile(transferInfo.getTargetPath());
                            new HSH100DBTransferDownloadManager().deleteRunningTask(transferInfo);
                        } else {
                            new HSH100DBTransferDownloadManager().deleteWaitingTask(transferInfo);
                        }
                    } else if (info.getTransferInfo().getFromDev().equals("local") && info.getTransferInfo().getToDev().equals("h100")) {
                        HSH100DBTransferUploadManager taskManager = new HSH100DBTransferUploadManager();
                        if (transferInfo.getState() == 0) {
                            taskManager.deleteRunningTask(transferInfo);
                        } else {
                            taskManager.deleteWaitingTask(transferInfo);
                        }
                    }
                }else{
                    list.add((HSInternalTaskInfo)info.getTransferInfo());
                }
            }

            if(list.size()>0){
                // All internal tasks are removed from the database. Only unfinished ones, status
                // not 4, are also cancelled on their device: W100 tasks through
                // HSInternalCopyManager on this thread, the rest through the service's copy
                // manager posted to the main Looper.
                HSInternalTaskDao.getInstance().deleteList(list);
                List<HSInternalTaskInfo> w100TaskDeleteList = new ArrayList<>();
                final List<HSInternalTaskInfo> h100TaskDeleteList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    HSInternalTaskInfo item = list.get(i);
                    if (4 != item.getTaskStatus()) {
                        if (item.getTaskDevice().equals("W100")) {
                            w100TaskDeleteList.add(item);
                        } else {
                            h100TaskDeleteList.add(item);
                        }
                    }
                }
                if (w100TaskDeleteList.size() > 0) {
                    HSInternalCopyManager.getInstance().deleteTasks(w100TaskDeleteList);
                    HSInternalCopyManager.getInstance().cancelRequestTasks(w100TaskDeleteList);
                }
                if (h100TaskDeleteList.size() > 0) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            HSTaskService.getH100InternalCopyManager().deleteTasks(h100TaskDeleteList);
                            HSTaskService.getH100InternalCopyManager().cancelRequestTasks(h100TaskDeleteList);
                        }
                    });
                }
            }
        }
    }



    /**
     * Enables the delete button only when something is selected and appends the count; three rows
     * give the delete label followed by (3).
     */
    private void showBottomView() {
        if (deleteTasks.size() > 0) {
            btnDel.setEnabled(true);
            btnDel.setText(getActivity().getString(R.string.delete) + "(" + deleteTasks.size() + ")");
        } else {
            btnDel.setEnabled(false);
            btnDel.setText(getActivity().getString(R.string.delete));
        }
    }


    /**
     * Cancels the shared timer and stops device polling, unregisters from EventBus, and calls
     * removeCallbacksAndMessages on both handlers with this fragment as the token.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        HSH100TaskManager.getInstance().stopUpdateDataFromDevice();
        EventBus.getDefault().unregister(this);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(this);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(this);
        }
    }

    /**
     * Opens a finished transfer by file type. It returns early without a gateway or an activity,
     * or when an h100 target is offline. Images open in HSImageDetailActivity, and audio and video
     * open in players with a local path or a gateway download URL. Documents go through the file
     * cache, folders open in a browser, archives open the decompress dialog, and anything else
     * shows an unsupported toast.
     */
    private void openFinishTask(HSTaskManageInfo record) {
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(mSaveGateway) || getActivity() == null) {
            return;
        }
        if ("h100".equals(record.getTransferInfo().getToDev())) {
            //如果任务保存到H100
            if (!(boolean) SharedPreferencesUtil.getH100Param(getActivity(), "isOnline", false)) {
                ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.h100_offline,-1));
                return;
            }
        }
        if (record.getTransferInfo().getState() == 4) {
            KLog.i("jwz",record.getTransferInfo().getFileName());
            // Repeat taps on an image within the ToolUtils.isFastDoubleClick window are ignored.
            if (HSTypeResource.get().isImageFile(record.getTransferInfo().getFileExtraName())) {
                if (ToolUtils.isFastDoubleClick(clickTime)) {
                } else {
                    clickTime = System.currentTimeMillis();
                    List<String> allList = new ArrayList<>();

                    String path = record.getTransferInfo().getTargetPath();

                    // Target paths may be stored URL-encoded. hasUrlEncoded decides whether to
                    // decode, so a plain path is never decoded.
                    if (StringUtil.hasUrlEncoded(path)) {
                        try {
                            path = URLDecoder.decode(record.getTransferInfo().getTargetPath(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    allList.add(path);
                    HSApplication.getInstance().setPathLists(allList);
                    Intent intent = new Intent(getActivity(), HSImageDetailActivity.class);
                    HSFileFinderManager.group = 0;
                    Bundle bundle = new Bundle();
                    bundle.putInt("position",0);
                    bundle.putBoolean("cloud",true);
                    bundle.putBoolean("isTransferList",true);
                    // Non-local targets are checked for online state again before the viewer
                    // starts.
                    if (!"local".equals(record.getTransferInfo().getToDev())){
                        bundle.putInt("device", R.string.h100);
                        if (!(boolean) SharedPreferencesUtil.getH100Param(getActivity(), "isOnline", false)) {
                            ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.h100_offline,-1));
                            return;
                        }
                    }else{
                        bundle.putInt("device", R.string.local);
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } else if (HSTypeResource.get().isAudioFile(record.getTransferInfo().getFileExtraName())) {
                //完成的是音频文件
                List<HSFileItem> fileItems = new ArrayList<>();
                HSFileItem item = new HSFileItem();
                String filePath = null;
                try {
                    if (!"local".equals(record.getTransferInfo().getToDev())) {
                        //如果任务保存到H100
                        if (!(boolean) SharedPreferencesUtil.getH100Param(getActivity(), "isOnline", false)) {
                            ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.h100_offline,-1));
                            return;
                        }
                        // A remote file becomes
                        // <gateway>/rest/1.0/file?access_token=...&action=download&path=.... A
                        // path that is already URL-encoded is appended as it is; otherwise it is
                        // encoded as UTF-8, where URLEncoder turns a/b c.mp3 into a%2Fb+c.mp3.
                        if (StringUtil.hasUrlEncoded(record.getTransferInfo().getTargetPath())) {
                            filePath = mSaveGateway + "/rest/1.0/file?access_token=" + mH100AccessToken + "&action=download&path=" + record.getTransferInfo().getTargetPath();
                        } else {
                            filePath = mSaveGateway + "/rest/1.0/file?access_token=" + mH100AccessToken + "&action=download&path=" + URLEncoder.encode(record.getTransferInfo().getTargetPath(), "UTF-8");
                        }
                    } else {
                        // A local target plays from the decoded file path.
                        filePath = StringUtil.hasUrlEncoded(record.getTransferInfo().getTargetPath()) ? URLDecoder.decode(record.getTransferInfo().getTargetPath(), "UTF-8") : record.getTransferInfo().getTargetPath();

                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                item.setFilePath(filePath);
                item.setFileName(record.getTransferInfo().getFileName());
                fileItems.add(item);
                HSApplication.getInstance().setFileItemList(fileItems);
                Intent intent = new Intent(getActivity(), HSIJKAudioPlayerActivity.class);
                intent.putExtra("count", fileItems.size());
                intent.putExtra("position", 0);
                intent.putExtra("isTransferList", true);
                startActivity(intent);
            } else if (HSTypeResource.get().isVideoFile(record.getTransferInfo().getFileExtraName())) {
                //完成的是视频文件
                List<HSFileItem> fileItems = new ArrayList<>();
                HSFileItem item = new HSFileItem();
                String filePath = null;
                try {
                    // Video builds the same local path or download URL as audio, but without the
                    // online check.
                    if (StringUtil.hasUrlEncoded(record.getTransferInfo().getTargetPath())) {
                        if ("local".equals(record.getTransferInfo().getToDev())) {
                            filePath = URLDecoder.decode(record.getTransferInfo().getTargetPath(), "UTF-8");
                        } else {
                            filePath = mSaveGateway + "/rest/1.0/file?access_token=" + mH100AccessToken + "&action=download&path=" + record.getTransferInfo().getTargetPath();
                        }
                    } else {
                        if ("local".equals(record.getTransferInfo().getToDev())) {
                            filePath = record.getTransferInfo().getTargetPath();
                        } else {
                            filePath = mSaveGateway + "/rest/1.0/file?access_token=" + mH100AccessToken + "&action=download&path=" + URLEncoder.encode(record.getTransferInfo().getTargetPath(), "UTF-8");
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(record.getTransferInfo().getModifyDate())) {
                    item.setModifyDate(Long.parseLong(record.getTransferInfo().getModifyDate()));
                }
                item.setFileName(record.getTransferInfo().getFileName());
                if (!TextUtils.isEmpty(record.getTransferInfo().getModifyDate())) {
                    item.setModifyDate(Long.parseLong(record.getTransferInfo().getModifyDate()) * 1000);
                }
                item.setFileSize(record.getTransferInfo().getTotalLength());
                item.setFilePath(filePath);
                fileItems.add(item);
                HSApplication.getInstance().setFileItemList(fileItems);
                Intent intent = new Intent(getActivity(), HSAPlayerActivity.class);
                intent.putExtra("count", fileItems.size());
                intent.putExtra("position", 0);
                intent.putExtra("device", R.string.h100);
                intent.putExtra("isTransferList", true);
                startActivity(intent);
            } else if (HSTypeResource.get().isDocFile(record.getTransferInfo().getFileExtraName())) {
                //完成的是文档文件
                String filePath;
                // The document download URL uses the one-argument URLEncoder.encode when the path
                // is not yet encoded.
                filePath = mSaveGateway + "/rest/1.0/file?access_token=" + mH100AccessToken + "&action=download&path=" + (StringUtil.hasUrlEncoded(record.getTransferInfo().getTargetPath()) ? record.getTransferInfo().getTargetPath() : URLEncoder.encode(record.getTransferInfo().getTargetPath()));
                // 1024 * 1024 * 50 is 52,428,800 bytes; a txt file above that gets the toast
                // instead of opening.
                if (record.getTransferInfo().getFileExtraName().equals("txt") && record.getTransferInfo().getTotalLength() > 1024 * 1024 * 50) {
                    //文本文件大于50M不能预览
                    Toast.makeText(getActivity(), getActivity().getString(R.string.cloud_file_not_open_tip), Toast.LENGTH_SHORT).show();
                } else {
                    HSFileItem item = new HSFileItem();
                    if (!TextUtils.isEmpty(record.getTransferInfo().getModifyDate())) {
                        item.setModifyDate(Long.parseLong(record.getTransferInfo().getModifyDate()));
                    }
                    item.setFilePath(record.getTransferInfo().getTargetPath());
                    item.setFileName(record.getTransferInfo().getFileName());
                    // Remote documents with no cached copy are downloaded by DownloadWebDoc.
                    // Cached or local ones open through openLocalTaskFile.
                    if (HSFileCacheManager.getInstance().isNeedDownload(item) && !"local".equals(record.getTransferInfo().getToDev())) {
                        //本地没有这个文件缓存，并且文件不是保存到本地的
                        isCancel = false;
                        // isCancel is reset before each download so that an earlier cancel does
                        // not suppress this one.
                        DownloadWebDoc(filePath, item);
                    } else {
                        HSFileCacheManager.getInstance().openLocalTaskFile(getActivity(), item);
                    }
                }
            } else if ("folder".equals(record.getTransferInfo().getFileExtraName())) {
                //传输完成的是文件夹
                String folderPath = null;
                try {
                    // Folder paths are always decoded. A local folder that no longer exists ends
                    // with a toast. An existing local one opens in HSOfflineSpaceActivity with a
                    // trailing slash on TEMP_PATH; a remote one opens in the
                    // Compat.getCurrentAll() activity with the saved device list.
                    folderPath = URLDecoder.decode(record.getTransferInfo().getTargetPath(), "UTF-8");
                    if ("local".equals(record.getTransferInfo().getToDev()) && !new File(folderPath).exists()) {
                        ToastUtil.showShortToast(R.string.no_file_exist);
                        return;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                ArrayList<Integer> deviceList = null;
                deviceList = SharedPreferencesUtil.getDeviceList(getActivity(), "deviceList");
                if ("local".equals(record.getTransferInfo().getToDev())) {
                    HSApplication.TEMP_PATH = folderPath + "/";
                    Intent intent = new Intent(getActivity(), HSOfflineSpaceActivity.class);
                    intent.putExtra("fromTaskGlance", true);
                    intent.putExtra("folderName", record.getTransferInfo().getFileName());
                    startActivity(intent);
                } else {
                    HSApplication.TEMP_PATH = folderPath;
                    Intent intent = new Intent(getActivity(), Compat.getCurrentAll());
                    intent.putExtra("PATH", HSApplication.TEMP_PATH);
                    intent.putExtra("index", 0);
                    intent.putExtra("currentItem", R.string.h100);
                    intent.putIntegerArrayListExtra("mDeiviceList", deviceList);
                    intent.putExtra("fromTaskGlance", true);
                    startActivity(intent);

                }
            } else if (HSTypeResource.get().isZipFile(record.getTransferInfo().getFileExtraName())) {
                // Archives open the decompress dialog with mode 3 for a local target and mode 2
                // otherwise.
                if ("local".equals(record.getTransferInfo().getToDev())) {
                    //压缩包保存到本地
                    HSFileItem item = new HSFileItem();
                    item.setFilePath(record.getTransferInfo().getTargetPath());
                    item.setFileSize(record.getTransferInfo().getTotalLength());
                    DecompressManager.getInstance().showOperateDialog(getActivity(), item, 3);
                } else {
                    //压缩文件保存到H100
                    HSFileItem item = new HSFileItem();
                    item.setFilePath(record.getTransferInfo().getTargetPath());
                    item.setFileSize(record.getTransferInfo().getTotalLength());
                    DecompressManager.getInstance().showOperateDialog(getActivity(), item, 2);
                }
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.nonsupport_file_open), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 打开已完成的内部拷贝任务的文件
     */
    private void openFinishTaskForInternal(HSInternalTaskInfo record) {
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(mSaveGateway)) {
            return;
        }
        if (HSTypeResource.get().isImageFile(record.getTaskFileExtraName())) {
            //完成的是图片文件
            if (ToolUtils.isFastDoubleClick(clickTime)) {
            } else {
                clickTime = System.currentTimeMillis();
                List<String> allList = new ArrayList<>();

                String path = null;
                try {
                    path = URLDecoder.decode(record.getTaskFileDestination(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                allList.add(path);
                HSApplication.getInstance().setPathLists(allList);
                Intent intent = new Intent(getActivity(), HSImageDetailActivity.class);
                HSFileFinderManager.group = 0;
                Bundle bundle = new Bundle();
                bundle.putInt("position",0);
                bundle.putBoolean("cloud",true);
                bundle.putBoolean("isTransferList",true);
                bundle.putInt("device", R.string.h100);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else if (HSTypeResource.get().isAudioFile(record.getTaskFileExtraName())) {
            //完成的是音频文件
            List<HSFileItem> fileItems = new ArrayList<>();
            HSFileItem item = new HSFileItem();
            String filePath = null;
            try {
                // The audio URL always encodes the destination as UTF-8.
                filePath = mSaveGateway + "/rest/1.0/file?access_token=" + mH100AccessToken + "&action=download&path=" + URLEncoder.encode(record.getTaskFileDestination(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            item.setFilePath(filePath);
            item.setFileName(record.getTaskFileName());
            fileItems.add(item);
            HSApplication.getInstance().setFileItemList(fileItems);
            Intent intent = new Intent(getActivity(), HSIJKAudioPlayerActivity.class);
            intent.putExtra("count", fileItems.size());
            intent.putExtra("position", 0);
            intent.putExtra("isTransferList", true);
            startActivity(intent);
        } else if (HSTypeResource.get().isVideoFile(record.getTaskFileExtraName())) {
            //完成的是视频文件
            List<HSFileItem> fileItems = new ArrayList<>();
            HSFileItem item = new HSFileItem();
            String filePath = null;

            filePath = record.getTaskFileDestination();
            try {
                filePath = URLEncoder.encode(filePath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            filePath = mSaveGateway + "/rest/1.0/file?access_token=" + mH100AccessToken + "&action=download&path=" + filePath;


            if (!TextUtils.isEmpty(record.getModifyDate())) {
                item.setModifyDate(Long.parseLong(record.getModifyDate()));
            }
            if (!TextUtils.isEmpty(record.getTaskFileName())) {
                item.setFileName(record.getTaskFileName());
            }
            item.setFileSize(record.getTaskFileSize());
            item.setFilePath(filePath);
            fileItems.add(item);
            HSApplication.getInstance().setFileItemList(fileItems);
            Intent intent = new Intent(getActivity(), HSAPlayerActivity.class);
            intent.putExtra("count", fileItems.size());
            intent.putExtra("position", 0);
            intent.putExtra("device", R.string.h100);
            intent.putExtra("isTransferList", true);
            startActivity(intent);
        } else if (HSTypeResource.get().isDocFile(record.getTaskFileExtraName())) {
            //完成的是文档文件
            String downloadUrl;
            downloadUrl = mSaveGateway + "/rest/1.0/file?access_token=" + mH100AccessToken + "&action=download&path=" + record.getTaskFileDestination();
            // The same 52,428,800-byte limit for txt documents applies as in openFinishTask.
            if (record.getTaskFileExtraName().equals("txt") && record.getTotalLength() > 1024 * 1024 * 50) {
                //文本文件大于50M不能预览
                Toast.makeText(getActivity(), getActivity().getString(R.string.cloud_file_not_open_tip), Toast.LENGTH_SHORT).show();
            } else {
                HSFileItem item = new HSFileItem();
                if (!TextUtils.isEmpty(record.getModifyDate())) {
                    item.setModifyDate(Long.parseLong(record.getModifyDate()));
                }
                item.setFilePath(record.getTaskFileDestination());
                item.setFileName(record.getTaskFileName());
                // Non-local copies with no cached file are downloaded; the others open through
                // openLocalFile.
                if (HSFileCacheManager.getInstance().isNeedDownload(item) && !"local".equals(record.getToDev())) {
                    //本地没有这个文件缓存，并且文件不是保存到本地的
                    isCancel = false;
                    DownloadWebDoc(downloadUrl, item);
                } else {
                    HSFileCacheManager.getInstance().openLocalFile(getActivity(), item);
                }
            }
        } else if (HSTypeResource.get().isZipFile(record.getTaskFileExtraName())) {
            //压缩文件保存到H100
            HSFileItem item = new HSFileItem();
            item.setFilePath(record.getTaskFileDestination());
            item.setFileSize(record.getTaskFileSize());
            DecompressManager.getInstance().showOperateDialog(getActivity(), item, 2);
        } else if(record.getTaskFileExtraName()==null){
            String folderPath = null;
            try {
                folderPath = URLDecoder.decode(record.getTaskFileDestination(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            HSApplication.TEMP_PATH = folderPath;
            ArrayList<Integer> deviceList = null;

            // A NullPointerException while reading the device list ends the method without opening
            // the folder.
            try {
                deviceList = SharedPreferencesUtil.getDeviceList(getActivity(), "deviceList");
            } catch (NullPointerException ne) {
                KLog.e("NullPointerException,设备列表为空");
                return;
            }
            Intent intent = new Intent(getActivity(), Compat.getCurrentAll());
            intent.putExtra("PATH", HSApplication.TEMP_PATH);
            intent.putExtra("index", 0);
            intent.putExtra("currentItem", R.string.h100);
            intent.putIntegerArrayListExtra("mDeiviceList", deviceList);
            intent.putExtra("fromTaskGlance", true);
            startActivity(intent);
        }else  {
            Toast.makeText(getActivity(), getActivity().getString(R.string.nonsupport_file_open), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Downloads a remote document into the cache and opens it. A progress dialog with a cancel
     * button is shown first. The file goes to FILE_CACHE/<serial>/<nickname>/<parent dir>, and any
     * older copy there is deleted before the request. Progress and results reach handler as
     * DOWNLOADDOC messages.
     */
    protected void DownloadWebDoc(String filePath, final HSFileItem fileItem) {
        if (getActivity() == null) {
            return;
        }
        docDownloadDialog = new HSDocDownloadDialog(getActivity(), fileItem.getFileName());
        docDownloadDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCancel is set first so that callbacks arriving later are ignored; then
                // HSOkHttp is asked to cancel by the activity.
                isCancel = true;
                HSOkHttp.getInstance().cancel(getActivity());
                docDownloadDialog.dismiss();
            }
        });

        docDownloadDialog.show();

        // The serial comes from HSDeviceInfo.CURRENT_SN and the nickname from that device's user
        // name. The nickname is empty when no device matches the serial.
        String h100Sn = HSDeviceInfo.CURRENT_SN;
        HSDeviceBean deviceBySn = HSDeviceManager.getInstance().getDeviceBySn(h100Sn);
        String nickname = "";
        if (deviceBySn != null) {
            nickname = deviceBySn.getUserName();
        }
        // The parent directory is everything before the last slash, or empty when the path has no
        // slash. Example: /docs/a.pdf with serial X1 and nickname N gives FILE_CACHE +
        // /X1/N//docs, and the file a.pdf inside it.
        String path = "";
        if (fileItem.getFilePath().contains("/")) {
            path = fileItem.getFilePath().substring(0, fileItem.getFilePath().lastIndexOf("/"));
        }
        String dirPath = HSApplication.FILE_CACHE + "/" + h100Sn + "/" + nickname + "/" + path;
        File targetFile = new File(dirPath+ "/" + fileItem.getFileName());
        if (targetFile.exists()) {
            targetFile.delete();
        }
        HSOkHttp.getInstance().download(getActivity(), filePath, dirPath, fileItem.getFileName(), new DownloadResponseHandler() {
            @Override
            public void onProgressWithSpeed(long progress, long max, long speed) {

            }

            @Override
            public void onFinish(final File download_file) {
                // On success the file is registered with the cache, the dialog closes with code
                // 101, and the system is asked to open the file. If no app handles the type, a
                // toast is shown.
                if (!isCancel) {
                    HSFileCacheManager.getInstance().onDownloadFinish(fileItem, download_file);
                    Message message = new Message();
                    message.what = DOWNLOADDOC;
                    message.arg1 = 101;
                    // 101 lies outside the 0..100 percent range, so the handler can tell it apart
                    // and close the dialog.
                    handler.sendMessage(message);
                    try {
                        Intent intent = HSFileUtil.openFile(getActivity(), download_file.getPath(), true);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showShortToast(getActivity().getString(R.string.no_app_to_open_file));
                    }
                }
            }

            @Override
            public void onProgress(long progress, long max) {
                if (!isCancel) {
                    // Percent of bytes received, clamped to 0..100; for example, 512 of 2048 gives
                    // 25. A max of 0 gives Infinity, which rounds to Integer.MAX_VALUE and is
                    // clamped to 100. When nothing has arrived either, the result is NaN, which
                    // rounds to 0.
                    int percent = Math.round((float) progress / max * 100f);
                    if (percent < 0) {
                        percent = 0;
                    }
                    if (percent > 100) {
                        percent = 100;
                    }
                    Message message = new Message();
                    message.what = DOWNLOADDOC;
                    message.arg1 = percent;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(String error_msg) {
                // A failure sends -1 so the dialog shows its error state, and a toast follows.
                if (!isCancel) {
                    Message message = new Message();
                    message.what = DOWNLOADDOC;
                    message.arg1 = -1;
                    handler.sendMessage(message);
                    KLog.e("download","onFailure: "+error_msg.toString());
                    ToastUtil.showShortToast(getString(R.string.open_file_fail));
                }
            }
        });


    }

    /**
     * Drives the document download dialog from DOWNLOADDOC messages. Updates go only to a dialog
     * that is still showing: -1 shows the error state, 101 closes it, and any other value is a
     * percent.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if(message.what == DOWNLOADDOC){
                int progress = message.arg1;
                if(progress==-1){
                    if (docDownloadDialog.isShowing()) {
                        docDownloadDialog.downloadError();
                    }
                }else if(progress==101) {
                    if (docDownloadDialog.isShowing()) {
                        docDownloadDialog.dismiss();
                    }
                }else{
                    if (docDownloadDialog.isShowing()) {
                        docDownloadDialog.updateDownloadProgress(progress);
                    }
                }
            }
        }
    };

    /**
     * Receives every String posted on EventBus, the same events selectItem gets, so the prefix
     * check limits this method to its own keys.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void decomperessTip(String msg) {
        // Ignored unless DecompressManager holds a file item and the key is a decompress status.
        // Known status keys show the matching dialog or toast, and both password keys open the
        // password prompt.
        HSFileItem fileItem = DecompressManager.getInstance().getFileItem();
        if (fileItem == null || msg == null || !msg.startsWith("decomperess_status_")) {
            return;
        }
        String filePath = fileItem.getFilePath();
        filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
        switch (msg) {
            case "decomperess_status_not_support":
                DialogUtil.showZipButtonDialog(getActivity(), getActivity().getString(R.string.decompress_size_file_error), "", 0);
                break;
            case "decomperess_status_error_not_space":
                // 空间不足
                DialogUtil.showZipButtonDialog(getActivity(), getActivity().getString(R.string.decompress_error_201), "", 0);
                break;
            case "decomperess_status_overweight":        //压缩文件过大
                DialogUtil.showZipButtonDialog(getActivity(), getActivity().getString(R.string.decompress_task_overweight), "", 0);
                break;
            case "decomperess_status_error_password":    //密码错误
                DialogUtil.zipEnterPassword(getActivity(), DecompressManager.getInstance().getFileItem());
                break;
            case "decomperess_status_error_password_auto":    //输入密码
                DialogUtil.zipEnterPassword(getActivity(), DecompressManager.getInstance().getFileItem());
                break;
            case "decomperess_status_exist":
                ToastUtil.showShortToast(getActivity().getString(R.string.decompress_is_working_tip2));
                break;
            default:
                break;
        }
    }

    /**
     * @Description: 用于定时刷新Item的View状态
     */
    private class RefreshDataTask extends TimerTask {

        /**
         * Runs on the Timer's own thread, so it only posts REFRESH_DATA; all list and view work
         * happens in mHandler.
         */
        @Override
        public void run() {
            //线程没有死亡之前，就一直发消息去让Item刷新状态
            final Message message = new Message();
            message.what = REFRESH_DATA;
            mHandler.sendMessage(message);
        }
    }
}
