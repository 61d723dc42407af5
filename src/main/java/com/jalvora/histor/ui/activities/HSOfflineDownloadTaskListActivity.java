/*
 * Shows the device's offline download tasks as a list in two groups, unfinished and finished,
 * keeps that list current by polling the gateway, and lets the user select tasks to delete, share
 * or copy as links. When newApi is set, data comes from a single get_bt_task_list request whose
 * reply schedules the next one through mHandler. Otherwise a Timer fires every 2100 ms and three
 * JSON-RPC requests go out through btPost. Both paths fill activeTasks, stoppedTasks and
 * waitingTasks; sortData then rebuilds taskAllLists with two header rows, and refreshView hands it
 * to HSBTTaskAdapter. Selection lives in isEdit and deleteTasks, driven by clicks, long clicks and
 * EventBus string events that this activity also posts to itself.
 */
package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.EventMsgBean;
import com.jalvora.histor.bt.BTGetSettingInfoBean;
import com.jalvora.histor.bt.task_manager.BTManageBean;
import com.jalvora.histor.bt.task_manager.BTRequestBean;
import com.jalvora.histor.bt.task_manager.BTTaskBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.mvvm.base.Compat;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HttpPool;
import com.jalvora.histor.network.response.IResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.adapters.h100.HSBTTaskAdapter;
import com.jalvora.histor.ui.fragments.HSOfflineDownloadFragment;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.DeleteConfirmDialog;
import com.jalvora.histor.ui.view.HSDividerItemDecoration;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.PathUtils;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线下载任务列表页面
 */
public class HSOfflineDownloadTaskListActivity extends Activity implements View.OnClickListener, HandlerUtils.OnReceiveMessageListener {

    /**
     * Bottom bar with the delete, share and copy-link buttons. It is shown only while isEdit is
     * true, and hideMutilSelect hides it again.
     */
    private LinearLayout llOperation;
    private TextView tvDelete;
    private TextView tvShare;
    private TextView tvCopyUrl;
    private TextView tvAllSelect;
    private TextView tvCancel;
    private TextView tvTitle;

    /**
     * Decides what tv_allselect posts next: ALL_SELECT while false, ALL_NOT_SELECT while true.
     * hideMutilSelect resets it to false.
     */
    private boolean isSelectAll = false;
    private LinearLayout llNoData;
    private RecyclerView rvTransfer;
    /**
     * The current selection, used by delete, share and copy alike. It holds bean objects, so after
     * each poll replaces the beans, refreshView re-marks rows whose gid matches an entry here.
     */
    private ArrayList<BTTaskBean.ResultBean> deleteTasks;
    private LinearLayout errorLayout;
    private ImageView imgLoadTip;
    private TextView tvLoadTip;
    private TextView tvReload;

    /**
     * The "what" codes for messages sent to mHandler and acted on in handlerMessage. The values
     * only need to differ from one another.
     */
    private static final int SHOW_EDIT_VIEW = 5555;//显示长按编辑栏
    private static final int DELETE_BUTTON_CANCEL = 4444;//长按事件取消
    private static final int CANCEL_LOADING = 6666;//取消加载进度条
    private static final int REFRESH_DATA = 1111;//刷新数据
    private static final int REFRESH_VIEW = 2222;//刷新列表
    private static final int REFRESH_POSITION_VIEW = 3333;//刷新单项数据
    private static final int REFRESH_ON_RECEIVE = 8888;//刷新数据并通知view刷新
    private static final int TURN_TO_BT_DIR = 7777;//前往bt文件夹
    private RelativeLayout mLoadLayout;
    private ImageView mLoadImg;
    /**
     * HTTP client used only by btPost, which the old polling path uses. onCreate builds it with
     * connect, read and write timeouts of REFRESH_INTERVAL.
     */
    private OkHttpClient client;
    /**
     * Used as the request timeout in milliseconds. The old path's poll period is the separate 2100
     * ms passed to Timer.schedule.
     */
    private static int REFRESH_INTERVAL = 2000;//刷新
    /**
     * 任务详情模块
     */
    private List<BTTaskBean.ResultBean> activeTasks, activeList;
    /**
     * activeTasks, stoppedTasks and waitingTasks hold the raw task lists as last received from the
     * gateway. sortData merges them into totalTasks and splits them by status into activeList,
     * waitingList, pausedList, errorList, completeList and removeList.
     */
    private List<BTTaskBean.ResultBean> stoppedTasks;
    private List<BTTaskBean.ResultBean> waitingTasks, waitingList, pausedList, errorList;
    private List<BTTaskBean.ResultBean> totalTasks;
    /**
     * Tasks with status "removed" are collected in removeList, but sortData never places them in
     * taskAllLists, so they are not displayed.
     */
    private List<BTTaskBean.ResultBean> removeList, completeList;
    /**
     * Active, waiting, paused and error tasks, in that order. These are the rows shown under the
     * unfinished header.
     */
    private List<BTTaskBean.ResultBean> taskProcessingLists;
    /**
     * Complete tasks that got a usable name in sortData. These are the rows shown under the
     * finished header.
     */
    private List<BTTaskBean.ResultBean> taskFinishedLists;
    /**
     * Backing list of the adapter. It holds the unfinished header, its tasks if that header is
     * expanded, the finished header, and its tasks if that header is expanded. So a size of 2
     * means only the two headers are present.
     */
    private List<BTTaskBean.ResultBean> taskAllLists;
    /**
     * Copy of the selection taken before hideMutilSelect clears deleteTasks. The legacy delete
     * chain removes items from its head as each one is handled.
     */
    private List<BTTaskBean.ResultBean> deleteTodoList;
    private HSBTTaskAdapter mAdapter;
    private ImageView ivMore, ivAdd;
    private PopupWindow moreOperatePop;
    private View moreOperateView;
    private ImageView ivBack;
    /**
     * The same two header objects are re-added on every sortData call, so their expanded state and
     * counts carry over from one refresh to the next.
     */
    private BTTaskBean.ResultBean unFinishedHeader = new BTTaskBean.ResultBean();
    private BTTaskBean.ResultBean finishedHeader = new BTTaskBean.ResultBean();
    /**
     * True while the user is selecting rows. During that time polling replies do not redraw the
     * list, and clicks toggle selection instead of opening folders.
     */
    private boolean isEdit = false;
    /**
     * Gids that the user has just paused or resumed. Both lists are copy-on-write because sortData
     * removes entries while iterating over them, and the iterator works on a snapshot.
     */
    private List<String> loadingList = new CopyOnWriteArrayList<>();
    private List<String> stillLoadingList = new CopyOnWriteArrayList<>();
    /**
     * Folder returned by get_bt_dir with "/" appended. It becomes HSApplication.TEMP_PATH on
     * TURN_TO_BT_DIR, and it is null after a failed request.
     */
    private String tempFilePath = "";

    /**
     * Keys requested in each tell* call, so the replies carry only these fields of every task.
     */
    private String[] setting = new String[]{
            "completedLength",
            "files",
            "gid",
            "status",
            "downloadSpeed",
            "totalLength",
            "bittorrent",
            "errorCode",
            "infoHash",
            "dir",
    };
    /**
     * EventBus key used by sendImgEditState to announce whether any task row is present.
     */
    public static final String IMG_EDIT_STATE = "img_edit_state";
    /**
     * Drives the old polling path. It is cancelled while the bottom bar is shown and recreated by
     * startRequestData.
     */
    private Timer timer;
    /**
     * Set to false once retries run out. refreshView then returns early, so the error layout stays
     * up until a successful reply sets it true again.
     */
    private boolean isNetOK = true;
    /**
     * Built with this activity, which implements OnReceiveMessageListener. handlerMessage is where
     * the message codes above are acted on.
     */
    private Handler mHandler = new HandlerUtils.HandlerHolder(this);
    /**
     * Set in onCreate from isSupportVersion with "V1.10.0". It chooses between the delete dialog
     * with a file checkbox and the legacy confirm dialog.
     */
    private boolean V1_3 = true;
    /**
     * Set in onCreate from isSupportVersion with "V1.8.0". It chooses between the single
     * get_bt_task_list poll and the Timer-driven path with three requests.
     */
    private boolean newApi;
    /**
     * Makes sure only the first reply of a deleteTasksNew batch triggers a reload.
     */
    boolean isDeleted = false;

    @Override
    public void handlerMessage(Message message) {
        // Each case is reached through mHandler, so the list and view updates run on the handler's
        // thread rather than on the Timer or network threads that send the messages.
        switch (message.what) {
            case CANCEL_LOADING:
                loadFinish();
                break;
            // Old path: this draws the lists filled by the previous fetch and then starts the next
            // fetch. What is shown therefore lags one tick, about 2100 ms, behind the server.
            case REFRESH_DATA:
                sortData();
                refreshView();
                loadData();
                break;
            case SHOW_EDIT_VIEW:
                deleteCancel("SHOW_EDIT_VIEW");
                break;
            case DELETE_BUTTON_CANCEL:
                deleteCancel("DELETE_COMPLETE");
                break;
            // New path: after drawing, the next loadDataNew is queued 1000 ms later, which forms
            // the polling loop. onDestroy breaks the loop by removing callbacks.
            case REFRESH_ON_RECEIVE:
                sortData();
                refreshView();
                mHandler.postDelayed(loadDataRunnable, 1000);
                break;
            case TURN_TO_BT_DIR://前往bt文件夹
                // tempFilePath comes from getTempFilePath. If that request has not answered yet it
                // is still "", and after a failure it is null.
                HSApplication.TEMP_PATH = tempFilePath;
                ArrayList<Integer> deiviceList = SharedPreferencesUtil.getDeviceList(this, "deviceList");
                Intent intent = new Intent(HSOfflineDownloadTaskListActivity.this, Compat.getCurrentAll()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("PATH", HSApplication.TEMP_PATH);
                intent.putExtra("index", 0);
                intent.putExtra("currentItem", R.string.h100);
                intent.putExtra("fromTaskGlance", true);
                intent.putIntegerArrayListExtra("mDeiviceList", deiviceList);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The version flags must be set before initData, because initData branches on newApi when
        // choosing how to load data.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_download_list);
        // The Stetho interceptor is added as a network interceptor, so requests made through
        // btPost show up in Stetho's inspector.
        client = new OkHttpClient.Builder()
                .connectTimeout(REFRESH_INTERVAL, TimeUnit.MILLISECONDS)
                .readTimeout(REFRESH_INTERVAL, TimeUnit.MILLISECONDS)
                .writeTimeout(REFRESH_INTERVAL, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new StethoInterceptor())
                .build();
        // Registers selectItem, selectTask and manageTask as subscribers. onDestroy unregisters
        // them.
        EventBus.getDefault().register(this);
        newApi = HSH100Util.isSupportVersion(this, "V1.8.0");
        V1_3 = HSH100Util.isSupportVersion(this, "V1.10.0");
        initView();
        initData();
        // Shows the spinner and hides the list until a reply calls loadFinish and refreshView.
        loadStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Set when the share chooser was opened. Coming back from it leaves selection mode.
        if (isGoToShare) {
            isGoToShare = false;
            hideMutilSelect();
        }
        if (moreOperatePop != null && moreOperatePop.isShowing()) {
            moreOperatePop.dismiss();
        }
        HSOfflineDownloadActivity.jumpToBtByClipboard(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        ivAdd = findViewById(R.id.iv_add_task);
        ivMore = findViewById(R.id.iv_more);
        llOperation = findViewById(R.id.ll_operation);
        tvDelete = findViewById(R.id.tv_delete);
        tvShare = findViewById(R.id.tv_share);
        tvCopyUrl = findViewById(R.id.tv_copy_url);
        tvAllSelect = findViewById(R.id.tv_allselect);
        tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvCopyUrl.setOnClickListener(this);
        tvAllSelect.setOnClickListener(this);
        tvTitle = findViewById(R.id.title);
        tvTitle.setText(getString(R.string.offline_download));
        llNoData = findViewById(R.id.ll_no_data);
        errorLayout = findViewById(R.id.error_layout);
        findViewById(R.id.error_btn).setVisibility(View.VISIBLE);
        imgLoadTip = findViewById(R.id.error_img);
        // View.setBackground exists from API 16 on; older releases only have
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            imgLoadTip.setBackground(null);
        } else {
            imgLoadTip.setBackgroundDrawable(null);
        }
        tvLoadTip = findViewById(R.id.error_txt);
        tvReload = findViewById(R.id.error_reload);
        mLoadLayout = findViewById(R.id.ll_pb);
        mLoadImg = findViewById(R.id.load_img);
        // The popup is inflated once and reused. enableEditView later enables or disables its edit
        // item depending on whether there are tasks.
        moreOperateView = getLayoutInflater().inflate(R.layout.pupuwindow_bt_download_more, null);
        moreOperatePop = new PopupWindow(moreOperateView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llNoData.setVisibility(View.GONE);
        rvTransfer = findViewById(R.id.rv_transfer);
        rvTransfer.setLayoutManager(new LinearLayoutManager(this));
        rvTransfer.addItemDecoration(new HSDividerItemDecoration(this, 0, 2, Color.parseColor("#f3f7ff")));
        // Hides the add button while the list is being scrolled and shows it again once scrolling
        // stops.
        rvTransfer.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ivAdd.setVisibility(View.VISIBLE);
                } else {
                    ivAdd.setVisibility(View.GONE);
                }
            }
        });
    }

    //初始化数据并开始加载
    private void initData() {
        // Gateway and token are read once here. loadDataNew and deleteTasksNew read the gateway
        // again, but the token is never refreshed in this class.
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        mH100AccessToken = ToolUtils.getH100Token();
        // Must come after the two reads above, because getTempFilePath returns without a request
        // when either the gateway or the token is empty.
        getTempFilePath();
        taskProcessingLists = new ArrayList<>();
        taskFinishedLists = new ArrayList<>();
        deleteTasks = new ArrayList<>();
        totalTasks = new ArrayList<>();
        activeTasks = new ArrayList<>();
        stoppedTasks = new ArrayList<>();
        waitingTasks = new ArrayList<>();
        activeList = new ArrayList<>();
        waitingList = new ArrayList<>();
        pausedList = new ArrayList<>();
        errorList = new ArrayList<>();
        completeList = new ArrayList<>();
        removeList = new ArrayList<>();
        taskAllLists = new ArrayList<>();
        deleteTodoList = new ArrayList<>();

        // These flags make the adapter and the selection loops treat the two shared objects as
        // group rows rather than tasks.
        unFinishedHeader.setHeader(true);
        finishedHeader.setHeader(true);
        // New path: one fetch, whose reply schedules the next. Old path: fetch now, then the Timer
        // ticks first after 2000 ms and every 2100 ms after that.
        if (newApi) {
            loadDataNew();
        } else {
            loadData();
            timer = new Timer();
            timer.schedule(timerTask, 2000, 2100);
        }
        // The adapter is created after the requests are issued. Their replies arrive
        // asynchronously, and the handlers touch the adapter only through refreshView and
        // handlerMessage.
        mAdapter = new HSBTTaskAdapter(this, taskAllLists);
        rvTransfer.setAdapter(mAdapter);
        mAdapter.addOnItemClickListener(new HSBTTaskAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, List<BTTaskBean.ResultBean> tasks, int position) {
                KLog.i("taskBt", "第" + position + "个");
                BTTaskBean.ResultBean clickTask = tasks.get(position);
                // A header click expands or collapses its group in place. The unfinished header is
                // always at index 0, so its tasks go in from index 1; the finished header's tasks
                // go in right after it. For example, with 3 unfinished tasks expanded, the
                // finished header sits at 4 and its tasks start at 5. Collapsing uses removeAll,
                // which matches the same bean objects.
                if (clickTask.isHeader()) { // 头部
                    if (!clickTask.isExpanded()) {//未展开，添加展开数据
                        if (position == 0) {
                            taskAllLists.addAll(1, taskProcessingLists);
                        } else {
                            taskAllLists.addAll(position + 1, taskFinishedLists);
                        }
                        clickTask.setExpanded(true);
                    } else {//已展开，删除展开数据
                        if (position == 0) {
                            taskAllLists.removeAll(taskProcessingLists);
                        } else {
                            taskAllLists.removeAll(taskFinishedLists);
                        }
                        clickTask.setExpanded(false);
                    }
                    mAdapter.notifyDataSetChanged();
                    sendImgEditState();
                    return;
                }
                // In selection mode a click toggles the row. When the last selected row is
                // cleared, the activity leaves selection mode entirely.
                if (isEdit) {
                    clickTask.setSelected(!clickTask.isSelected());
                    if (clickTask.isSelected()) {
                        if (!deleteTasks.contains(clickTask)) {
                            deleteTasks.add(clickTask);
                            taskAllLists.get(position).setSelected(true);
                        }
                    } else {
                        if (deleteTasks.contains(clickTask)) {
                            deleteTasks.remove(clickTask);
                            taskAllLists.get(position).setSelected(false);
                        }
                    }
                    mAdapter.notifyItemChanged(position);
                    if (deleteTasks.size() == 0) {
                        hideMutilSelect();
                    } else {
                        tvTitle.setText(getString(R.string.selected) + "(" + deleteTasks.size() + ")");
                    }
                    showBottomView();
                } else {
                    // Outside selection mode, generatePath sets TEMP_PATH and HIGHLIGHT_PATH, and
                    // then the activity from Compat.getCurrentAll() is opened at that path. The
                    // extras are the same as in TURN_TO_BT_DIR.
                    BTTaskBean.ResultBean taskBean = tasks.get(position);
                    generatePath(taskBean);
                    ArrayList<Integer> deiviceList = SharedPreferencesUtil.getDeviceList(HSOfflineDownloadTaskListActivity.this, "deviceList");
                    Intent intent = new Intent(HSOfflineDownloadTaskListActivity.this, Compat.getCurrentAll()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("PATH", HSApplication.TEMP_PATH);
                    intent.putExtra("index", 0);
                    intent.putExtra("currentItem", R.string.h100);
                    intent.putExtra("fromTaskGlance", true);
                    intent.putIntegerArrayListExtra("mDeiviceList", deiviceList);
                    startActivity(intent);
                }
            }
        });
        mAdapter.addOnItemLongClickListener(new HSBTTaskAdapter.OnRecyclerItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, List<BTTaskBean.ResultBean> tasks, int position) {
                // Guards against a position that is no longer in the list after a refresh shrank
                // it.
                if (position >= tasks.size()) {
                    return;
                }
                BTTaskBean.ResultBean clickTask = tasks.get(position);
                if (clickTask.isHeader()) {
                    return;
                }
                // A long press enters selection mode and toggles the pressed row. The
                // SHOW_EDIT_VIEW message then updates the title bar with the selection count.
                isEdit = true;
                clickTask.setSelected(!clickTask.isSelected());
                if (clickTask.isSelected()) {
                    if (!deleteTasks.contains(clickTask)) {
                        deleteTasks.add(clickTask);
                    }
                } else {
                    if (deleteTasks.contains(clickTask)) {
                        deleteTasks.remove(clickTask);
                    }
                }
                if (mAdapter != null) {
                    mAdapter.refresh(true);
                }
                llOperation.setVisibility(View.VISIBLE);
                Message message = Message.obtain();
                message.what = SHOW_EDIT_VIEW;
                mHandler.sendMessage(message);
                showBottomView();
            }
        });
    }

    /**
     * Chooses which folder to open, and which file to highlight, for a clicked task. It compares
     * the task's dir with the path of its first file. Any task with an empty dir leaves both
     * globals empty.
     */
    private void generatePath(BTTaskBean.ResultBean taskBean) {
        // Both globals are reset first, so values from a previous click never carry over into this
        // one.
        HSApplication.TEMP_PATH = "";
        HSApplication.HIGHLIGHT_PATH = "";
        String path = taskBean.getDir();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Uses the first file entry only, and assumes the task has at least one file.
        BTTaskBean.ResultBean.FilesBean filesBean = taskBean.getFiles().get(0);
        if (filesBean == null || TextUtils.isEmpty(filesBean.getPath())) {
            HSApplication.TEMP_PATH = path;
            return;
        }
        String originPath = filesBean.getPath();
        // When the file lies under dir, diff is the rest of its path: dir "/d" with file
        // "/d/a.mkv" gives "/a.mkv". With a single "/" the folder is dir and the file is
        // highlighted. With more, dir is extended by diff up to the index that
        // findCharacterPosition returns for the second "/", so "/show/ep1.mkv" points into the
        // folder just below dir.
        if (originPath.contains(path)) {
            String diff = originPath.substring(path.length());
            int fileNum = PathUtils.findKeyCount(diff, "/");
            if (fileNum <= 0) {
                HSApplication.TEMP_PATH = path;
            } else if (fileNum == 1) {
                HSApplication.TEMP_PATH = path;
                HSApplication.HIGHLIGHT_PATH = originPath;
            } else {
                int cur = PathUtils.findCharacterPosition(diff, "/", 2);
                String tempPath = diff.substring(0, cur);
                HSApplication.TEMP_PATH = path + tempPath;
            }
        } else {
            HSApplication.TEMP_PATH = path;
        }
    }


    @Override
    public void onClick(View view) {
        // One listener serves the title buttons, the popup items and the bottom bar; which action
        // runs depends on the view id.
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.iv_more) {
            // Listeners are reattached each time the popup opens. Focusable, outside-touchable and
            // a transparent background together let a tap outside close the popup.
            TextView editView = moreOperateView.findViewById(R.id.edit);
            TextView settingView = moreOperateView.findViewById(R.id.setting);
            editView.setOnClickListener(this);
            settingView.setOnClickListener(this);
            moreOperatePop.setOutsideTouchable(true);
            moreOperatePop.setFocusable(true);
            moreOperatePop.setBackgroundDrawable(new ColorDrawable(0x00000000));
            if (moreOperatePop.isShowing()) {
                moreOperatePop.dismiss();
            } else {
                moreOperatePop.showAsDropDown(ivMore);
            }
        } else if (view.getId() == R.id.iv_add_task) {
            HSOfflineDownloadActivity.jumpToBtByClick(this);
        } else if (view.getId() == R.id.edit) {
            if (moreOperatePop != null) {
                moreOperatePop.dismiss();
            }
            // Selection mode is refused when neither group has any task, with a toast instead.
            if (taskProcessingLists.size() == 0 && taskFinishedLists.size() == 0) {
                ToastUtil.showShortToast(getString(R.string.no_selectable_task));
                return;
            }
            llOperation.setVisibility(View.VISIBLE);
            isEdit = true;
            Message message = Message.obtain();
            message.what = SHOW_EDIT_VIEW;
            mHandler.sendMessage(message);
            if (mAdapter != null) {
                mAdapter.refresh(true);
            }
            llOperation.setVisibility(View.VISIBLE);
            showBottomView();
        } else if (view.getId() == R.id.setting) {
            if (moreOperatePop != null) {
                moreOperatePop.dismiss();
            }
            startActivity(new Intent(this, HSOfflineDownloadSettingActivity.class));
        } else if (view.getId() == R.id.tv_delete) {
            // Nothing happens without a selection. On V1_3 the dialog's title depends on whether
            // any selected task is still in the unfinished group.
            if (deleteTasks.size() == 0) {
                return;
            }
            showBottomView();
            if (V1_3) {
                boolean isAllFinished = true;
                for (BTTaskBean.ResultBean task : deleteTasks) {
                    if (taskProcessingLists.contains(task)) {
                        isAllFinished = false;
                        break;
                    }
                }
                showDeleteDialogNew(isAllFinished);
            } else {
                // Legacy confirm dialog: the right button starts the sequential deleteTask chain.
                final DeleteConfirmDialog dialog = new DeleteConfirmDialog(this);
                dialog.setLeftBtn(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setRightBtn(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // deleteTodoList is copied before hideMutilSelect clears deleteTasks; the
                        // chain then works on that copy asynchronously.
                        if (deleteTasks.size() > 0) {
                            deleteTodoList.clear();
                            deleteTodoList.addAll(deleteTasks);
                            deleteTask(deleteTodoList.get(0));
                        }
                        refreshView();
                        showBottomView();
                        dialog.dismiss();
                        hideMutilSelect();
                    }
                });
                dialog.show();
            }
        } else if (view.getId() == R.id.tv_share) {
            // Links come from getShareUrls. If only some selected tasks have a link, the user
            // confirms before the shorter list is shared; if none do, a toast is shown and
            // selection ends.
            if (deleteTasks.size() == 0) {
                return;
            }
            ArrayList<String> shareUrls = getShareUrls(deleteTasks);
            if (shareUrls.size() == 0) {
                ToastUtil.showShortToast(R.string.no_share_url);
                hideMutilSelect();
            } else if (shareUrls.size() < deleteTasks.size()) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage(R.string.share_url_message);
                builder.setPositiveButton(R.string.go_on, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        shareToOthers(shareUrls);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        hideMutilSelect();
                    }
                });
                builder.create().show();
            } else {
                shareToOthers(shareUrls);
            }
        } else if (view.getId() == R.id.tv_copy_url) {
            if (deleteTasks.size() == 0) {
                return;
            }
            ArrayList<String> shareUrls = getShareUrls(deleteTasks);
            if (shareUrls.size() == 0) {
                ToastUtil.showShortToast(R.string.no_share_url);
                hideMutilSelect();
            } else {
                // Links are joined with newlines and put on the clipboard. The same string is also
                // stored in the "BT" preferences under "BT_URL".
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    StringBuilder msgStr = new StringBuilder(shareUrls.get(0));
                    for (int i = 1; i < shareUrls.size(); i++) {
                        msgStr.append("\n");
                        msgStr.append(shareUrls.get(i));
                    }
                    ClipData clipData = new ClipData(null, new String[]{"text/plain"}, new ClipData.Item(msgStr.toString()));
                    clipboard.setPrimaryClip(clipData);
                    HSApplication.mContext.getSharedPreferences("BT", Context.MODE_PRIVATE).edit().putString("BT_URL", msgStr.toString()).apply();
                    ToastUtil.showShortToast(R.string.copy_url_to_clipboard);
                    hideMutilSelect();
                }
            }
        } else if (view.getId() == R.id.tv_cancel) {
            hideMutilSelect();
        } else if (view.getId() == R.id.tv_allselect) {
            // Select-all goes through EventBus to this activity's own selectItem handler.
            if (!isSelectAll) {
                EventBus.getDefault().post("ALL_SELECT");
                tvAllSelect.setText(getString(R.string.clear_all));
                isSelectAll = true;
            } else {
                EventBus.getDefault().post("ALL_NOT_SELECT");
                tvAllSelect.setText(getString(R.string.select_all));
                isSelectAll = false;
            }
        }
    }

    /**
     * Builds the newer delete dialog. Its checkbox decides whether the files are removed along
     * with the tasks.
     */
    private void showDeleteDialogNew(final boolean isAllFinished) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_delete_bt, null);
        final CheckBox checkBox = dialogView.findViewById(R.id.checkbox);
        TextView title = dialogView.findViewById(R.id.title);
        TextView confirm = dialogView.findViewById(R.id.confirm);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        TextView unFinishTip = dialogView.findViewById(R.id.tv_unfinish_tip);
        // When every selected task is finished, the title only asks about files; otherwise an
        // extra tip about unfinished tasks is shown.
        if (isAllFinished) {
            title.setText(R.string.delete_file_tip);
            unFinishTip.setVisibility(View.GONE);
        } else {
            title.setText(R.string.has_unfinish_download_tasks);
            unFinishTip.setVisibility(View.VISIBLE);
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DialogUtil.dialog is the one opened by showDialog below. Both buttons close it,
                // and only confirm deletes. The selection is copied before hideMutilSelect clears
                // it.
                DialogUtil.dialog.dismiss();
                if (v.getId() == R.id.confirm) {
                    if (deleteTasks.size() > 0) {
                        deleteTodoList.clear();
                        deleteTodoList.addAll(deleteTasks);
                    }
                    hideMutilSelect();
                    deleteTasksNew(checkBox.isChecked());
                }
            }
        };
        confirm.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
        DialogUtil.showDialog(this, dialogView);
    }

    /**
     * Handles the commands SHOW_EDIT_VIEW and DELETE_COMPLETE from handlerMessage; any other
     * string does nothing.
     */
    public void deleteCancel(String command) {
        if ("DELETE_COMPLETE".equals(command)) {//取消删除
            hideMutilSelect();
        } else if ("SHOW_EDIT_VIEW".equals(command)) {//显示长按编辑
            tvTitle.setText(getString(R.string.selected) + "(" + deleteTasks.size() + ")");
            tvAllSelect.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.VISIBLE);
            ivBack.setVisibility(View.GONE);
            ivMore.setVisibility(View.GONE);
            ivAdd.setVisibility(View.GONE);
        }
    }

    /**
     * Set once the share chooser has been launched, and read in onResume.
     */
    private boolean isGoToShare;

    /**
     * Shares the links as text through a chooser. Every target whose package or activity name
     * contains "histor" is left out, so this app does not offer itself. The first remaining target
     * becomes the chooser intent, and the rest go in as EXTRA_INITIAL_INTENTS.
     */
    private void shareToOthers(ArrayList<String> shareUrls) {
        StringBuilder msgStr = new StringBuilder(shareUrls.get(0));
        for (int i = 1; i < shareUrls.size(); i++) {
            msgStr.append("\n");
            msgStr.append(shareUrls.get(i));
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, msgStr.toString());
        intent.setType("text/plain");
        PackageManager pm = getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
        // When no activity handles ACTION_SEND text, nothing is shown and isGoToShare stays false.
        if (!resInfo.isEmpty()) {
            List<Intent> targetIntents = new ArrayList<>();
            for (ResolveInfo resolveInfo : resInfo) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                if (activityInfo.packageName.contains("histor") || activityInfo.name.contains("histor")) {
                    continue;
                }
                Intent targeted = new Intent(Intent.ACTION_SEND);
                targeted.setType("text/plain");
                targeted.putExtra(Intent.EXTRA_TEXT, msgStr.toString());
                targeted.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
                targetIntents.add(new LabeledIntent(targeted, activityInfo.packageName, resolveInfo.loadLabel(pm), resolveInfo.icon));
            }
            Intent chooser = Intent.createChooser(targetIntents.remove(0), getResources().getText(R.string.share));
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new LabeledIntent[targetIntents.size()]));
            startActivity(chooser);
            isGoToShare = true;
        }
    }

    /**
     * Builds one link per task where possible. A non-empty infoHash such as "abc" gives
     * "magnet:?xt=urn:btih:abc". Otherwise the first URI of the first file is used. Tasks with
     * neither add nothing, so the result can be shorter than the input, and the callers compare
     * the two sizes.
     */
    private ArrayList<String> getShareUrls(List<BTTaskBean.ResultBean> deleteTasks) {
        ArrayList<String> urls = new ArrayList<>();
        for (BTTaskBean.ResultBean resultBean : deleteTasks) {
            String infoHash = resultBean.getInfoHash();
            if (!TextUtils.isEmpty(infoHash)) {
                urls.add("magnet:?xt=urn:btih:" + infoHash);
                continue;
            }
            if (resultBean.getFiles() == null || resultBean.getFiles().size() <= 0) {
                continue;
            }
            List<BTTaskBean.ResultBean.UrisBean> uris = resultBean.getFiles().get(0).getUris();
            if (uris != null && uris.size() > 0) {
                String uri = uris.get(0).getUri();
                if (!TextUtils.isEmpty(uri)) {
                    urls.add(uri);
                }
            }
        }
        return urls;
    }

    /**
     * Sends one removal request per task, all at once rather than one after another. isDeleted is
     * reset so that the first reply of this batch triggers a reload.
     */
    private void deleteTasksNew(boolean showFile) {
        innerLoadStart();
        isDeleted = false;
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        for (BTTaskBean.ResultBean task : deleteTodoList) {
            String dir = null, path = null;
            if (showFile) {
                dir = task.getDir();
                // Only when the user ticked the checkbox are the task's dir and first file path
                // sent. Otherwise both stay null and deleteTaskNew leaves them out of the request.
                BTTaskBean.ResultBean.FilesBean file = task.getFiles().get(0);
                if (file != null) {
                    path = file.getPath();
                }
            }
            deleteTaskNew(task.getGid(), dir, path);
        }
    }

    /**
     * 删除任务，dir和path不为null时一并传给服务端
     *
     * @param gid  任务id
     * @param dir  文件目录
     * @param path 文件路径
     */
    private void deleteTaskNew(String gid, String dir, String path) {
        // No request is sent without a gateway and a token.
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mH100AccessToken);
        params.put("action", "remove_bt_task_and_file");
        params.put("gid", gid);
        if (dir != null) {
            params.put("bt_dir", dir);
        }
        if (path != null) {
            params.put("bt_path", path);
        }
        // Success and failure both lead to a reload, so the list shows the server's state either
        // way.
        HSH100OKHttp.getInstance().get(mSaveGateway + "/rest/1.1/plug", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                loadAfterDelete();
            }

            @Override
            public void onFailure(int statusCode, String message) {
                loadAfterDelete();
            }
        });
    }

    /**
     * Reloads only once per batch. Three deleted tasks give three replies but a single
     * loadDataNew. The queued loadDataRunnable is removed first, so that only one polling loop
     * continues afterwards.
     */
    private void loadAfterDelete() {
        if (!isDeleted) {
            mHandler.removeCallbacks(loadDataRunnable);
            loadDataNew();
            isDeleted = true;
        }
    }


    /**
     * Removes the task at the head of deleteTodoList. Each reply drops that head and calls this
     * method for the next task, so tasks are removed one at a time. For example, [A active, B
     * complete] runs forceRemove on A, then removeDownloadResult on A, then removeDownloadResult
     * on B, and stops.
     */
    private void deleteTask(final BTTaskBean.ResultBean deleteData) {
        // Each task shows the spinner, and a timer thread hides it again after 4500 ms.
        showLoadingDialog();
        if ("active".equals(deleteData.getStatus())) {
            if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("access_token", mH100AccessToken);
            params.put("action", "downloadreq");

            List<String> gids = new ArrayList<>();
            gids.add(deleteData.getGid());
            BTManageBean requestBean = BTManageBean.buildRequest("aria2.forceRemove", gids);
            String jsonStr = new Gson().toJson(requestBean);
            HSH100OKHttp.getInstance().post(this, mSaveGateway + "/rest/1.1/config", params, jsonStr, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.i("taskBT", "forceRemove删除成功：" + response.toString());
                    // Posts the follow-up request to the main looper, so it is built and sent from
                    // the UI thread whatever thread this callback runs on.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> params = new HashMap<>();
                            params.put("access_token", mH100AccessToken);
                            params.put("action", "downloadreq");

                            List<String> gids = new ArrayList<>();
                            gids.add(deleteData.getGid());
                            BTManageBean requestBean = BTManageBean.buildRequest("aria2.removeDownloadResult", gids);
                            String jsonStr = new Gson().toJson(requestBean);
                            HSH100OKHttp.getInstance().post(HSOfflineDownloadTaskListActivity.this, mSaveGateway + "/rest/1.1/config", params, jsonStr, new JsonResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    KLog.i("taskBT", "删除成功：" + response.toString());
                                    if (deleteTodoList != null && deleteTodoList.size() > 0) {
                                        deleteTodoList.remove(0);
                                    }
                                    if (deleteTodoList.size() > 0) {
                                        deleteTask(deleteTodoList.get(0));
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String message) {
                                    KLog.i("taskBT", message.toString());
                                    if (deleteTodoList != null && deleteTodoList.size() > 0) {
                                        deleteTodoList.remove(0);
                                    }
                                    if (deleteTodoList.size() > 0) {
                                        deleteTask(deleteTodoList.get(0));
                                    }
                                }
                            });
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    KLog.i("taskBT", message.toString());
                    if (deleteTodoList != null && deleteTodoList.size() > 0) {
                        deleteTodoList.remove(0);
                    }
                    if (deleteTodoList.size() > 0) {
                        deleteTask(deleteTodoList.get(0));
                    }
                }
            });
        } else if ("paused".equals(deleteData.getStatus()) || "waiting".equals(deleteData.getStatus())) {
            // Paused and waiting tasks need only forceRemove, with no follow-up call.
            if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("access_token", mH100AccessToken);
            params.put("action", "downloadreq");

            List<String> gids = new ArrayList<>();
            gids.add(deleteData.getGid());
            BTManageBean requestBean = BTManageBean.buildRequest("aria2.forceRemove", gids);
            String jsonStr = new Gson().toJson(requestBean);
            HSH100OKHttp.getInstance().post(this, mSaveGateway + "/rest/1.1/config", params, jsonStr, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.i("taskBT", "forceRemove删除成功：" + response.toString());
                    if (deleteTodoList != null && deleteTodoList.size() > 0) {
                        deleteTodoList.remove(0);
                    }
                    if (deleteTodoList.size() > 0) {
                        deleteTask(deleteTodoList.get(0));
                    }
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    KLog.i("taskBT", message.toString());
                    if (deleteTodoList != null && deleteTodoList.size() > 0) {
                        deleteTodoList.remove(0);
                    }
                    if (deleteTodoList.size() > 0) {
                        deleteTask(deleteTodoList.get(0));
                    }
                }
            });
        } else if ("error".equals(deleteData.getStatus()) || "complete".equals(deleteData.getStatus())) {
            // Error and complete tasks need only removeDownloadResult. For any other status no
            // request is sent, and the chain does not move past this task.
            if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("access_token", mH100AccessToken);
            params.put("action", "downloadreq");

            List<String> gids = new ArrayList<>();
            gids.add(deleteData.getGid());
            BTManageBean requestBean = BTManageBean.buildRequest("aria2.removeDownloadResult", gids);
            String jsonStr = new Gson().toJson(requestBean);
            HSH100OKHttp.getInstance().post(this, mSaveGateway + "/rest/1.1/config", params, jsonStr, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.i("taskBT", "removeDownloadResult删除成功：" + response.toString());
                    if (deleteTodoList != null && deleteTodoList.size() > 0) {
                        deleteTodoList.remove(0);
                    }
                    if (deleteTodoList.size() > 0) {
                        deleteTask(deleteTodoList.get(0));
                    }
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    KLog.i("taskBT", message.toString());
                    if (deleteTodoList != null && deleteTodoList.size() > 0) {
                        deleteTodoList.remove(0);
                    }
                    if (deleteTodoList.size() > 0) {
                        deleteTask(deleteTodoList.get(0));
                    }
                }
            });
        }
    }

    /**
     * Shows the spinner and hides it 4500 ms later from a background thread via CANCEL_LOADING,
     * whether or not the request has answered.
     */
    private void showLoadingDialog() {
        loadStart();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(4500);
                    Message message = Message.obtain();
                    message.what = CANCEL_LOADING;
                    mHandler.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    //对数据进行一次排序和封装
    public void sortData() {
        activeList.clear();
        waitingList.clear();
        pausedList.clear();
        errorList.clear();
        completeList.clear();
        removeList.clear();
        taskProcessingLists.clear();
        taskFinishedLists.clear();
        totalTasks.clear();
        totalTasks.addAll(activeTasks);
        totalTasks.addAll(stoppedTasks);
        totalTasks.addAll(waitingTasks);
        for (BTTaskBean.ResultBean detail : totalTasks) {
            // A gid in loadingList is marked loading and moved to stillLoadingList. The second
            // loop then finds the same gid for this same task and takes it out again. So each
            // queued gid marks its task as loading for one sortData pass only.
            for (String loadingData : loadingList) {//给新加loading放入stillLoadingList处理
                if (detail.getGid().equals(loadingData)) {
                    detail.setLoading(true);
                    stillLoadingList.add(loadingData);
                    loadingList.remove(loadingData);
                }
            }
            for (String stillLoading : stillLoadingList) {
                if (detail.getGid().equals(stillLoading)) {
                    stillLoadingList.remove(stillLoading);
                    detail.setLoading(true);
                }
            }
            // Tasks are placed by status. Any status not listed here lands in no group.
            if ("active".equals(detail.getStatus())) {
                activeList.add(detail);
            } else if ("waiting".equals(detail.getStatus())) {
                waitingList.add(detail);
            } else if ("paused".equals(detail.getStatus())) {
                pausedList.add(detail);
            } else if ("error".equals(detail.getStatus())) {
                errorList.add(detail);
            } else if ("complete".equals(detail.getStatus())) {
                String name = null;
                if (detail.getBittorrent() != null && detail.getBittorrent().getInfo() != null && detail.getBittorrent().getInfo().getName() != null) {
                    name = detail.getBittorrent().getInfo().getName();
                } else if (detail.getFiles() != null && detail.getFiles().size() > 0 && !detail.getFiles().get(0).getPath().isEmpty()) {
                    if (detail.getFiles().get(0).getPath().split("/").length > 0) {
                        name = detail.getFiles().get(0).getPath().split("/")[detail.getFiles().get(0).getPath().split("/").length - 1];
                    } else {
                        name = detail.getFiles().get(0).getPath();
                    }
                } else if (detail.getFiles() != null && detail.getFiles().size() > 0 && detail.getFiles().get(0).getUris().get(0).getUri() != null) {
                    if (detail.getFiles().get(0).getUris().get(0).getUri().split("//").length > 1) {
                        name = detail.getFiles().get(0).getUris().get(0).getUri().split("//")[1];
                    } else {
                        name = detail.getFiles().get(0).getUris().get(0).getUri();
                    }
                }
                // Tasks with no name, or with "METADATA" in the name, are kept out of the finished
                // group, and so are not shown at all.
                if (name != null && !name.contains("METADATA")) {
                    KLog.i("taskComplete", name + " removed");
                    completeList.add(detail);
                }
            } else if ("removed".equals(detail.getStatus())) {
                removeList.add(detail);
            }
        }
        // The processing order is active, waiting, paused, error, and it decides the row order
        // under the unfinished header.
        taskProcessingLists.addAll(activeList);
        taskProcessingLists.addAll(waitingList);
        taskProcessingLists.addAll(pausedList);
        taskProcessingLists.addAll(errorList);
        taskFinishedLists.addAll(completeList);
        taskAllLists.clear();
        // Operation flag 2 is used when anything is paused or nothing is running or waiting; flag
        // 1 only when something is active or waiting and nothing is paused. The ALL_STOP and
        // ALL_START replies set these same values.
        if (pausedList.size() > 0) {
            unFinishedHeader.setOperationFlag(2);
        } else if (activeList.size() + waitingList.size() > 0) {
            unFinishedHeader.setOperationFlag(1);
        } else {
            unFinishedHeader.setOperationFlag(2);
        }
        unFinishedHeader.setHeaderItems(taskProcessingLists.size());
        finishedHeader.setHeaderItems(taskFinishedLists.size());
        // The headers are always present, and each group's rows follow its header only while that
        // header is expanded.
        taskAllLists.add(unFinishedHeader);
        if (unFinishedHeader.isExpanded()) {
            taskAllLists.addAll(taskProcessingLists);
        }
        taskAllLists.add(finishedHeader);
        if (finishedHeader.isExpanded()) {
            taskAllLists.addAll(taskFinishedLists);
        }
    }

    /**
     * Gateway base URL and access token. Every request in this class is skipped when either one is
     * empty.
     */
    private String mSaveGateway;
    private String mH100AccessToken;

    /**
     * Asks the gateway for the BT download folder, so that TURN_TO_BT_DIR can open it.
     */
    private void getTempFilePath() {
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
            return;
        }
        BTGetSettingInfoBean mGettingInfo = BTGetSettingInfoBean.newBean();
        Type requestType = new TypeToken<BTGetSettingInfoBean>() {
        }.getType();
        String json = new Gson().toJson(mGettingInfo, requestType);
        String url = mSaveGateway + "/rest/1.1/plug" + "?access_token=" + mH100AccessToken + "&action=get_bt_dir";
        HSH100OKHttp.getInstance().post(null, url, null, json, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i("taskBT1", response.toString());
                try {
                    // A missing "path" key throws a JSONException, which is logged, and
                    // tempFilePath keeps its previous value.
                    tempFilePath = (String) response.get("path") + "/";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                KLog.i("taskBt", message);
                tempFilePath = null;
            }
        });
    }

    //旧接口请求数据
    private void loadData() {
        if (newApi) {
            return;
        }
        KLog.i("taskBT", "loadData");
        getActiveList();
        getStoppedList();
        getWaitingList();
    }

    //最新请求数据
    Runnable loadDataRunnable = new Runnable() {
        @Override
        public void run() {
            loadDataNew();
        }
    };


    /**
     * Re-reads the gateway before every fetch, so a gateway change is picked up on the next poll.
     */
    private void loadDataNew() {
        KLog.i("taskBT", "loadDataNew");
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        getBtTaskList();
    }

    /**
     * Failure count shared by both paths. Every successful reply sets it back to 0.
     */
    private int retryCount;
    public static final int RETRY_TIME = 2;
    /**
     * Connect, read and write timeout in milliseconds for the HttpPool request in getBtTaskList.
     */
    public static final int TIMEOUT = 30000;//超时时间

    /**
     * New-path fetch. A missing gateway or token counts as a failed attempt.
     */
    private void getBtTaskList() {
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
            checkCountAndGet();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mH100AccessToken);
        params.put("action", "get_bt_task_list");
        HttpPool.getInstance(TIMEOUT, TIMEOUT, TIMEOUT).get(mSaveGateway + "/rest/1.1/plug", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Replies that arrive after finish() are ignored, so that views being torn down
                // are not touched.
                if (isFinishing()) {
                    return;
                }
                KLog.i("taskBT", "getBtTaskList: " + response.toString());
                try {
                    // "Active", "Stop" and "Wait" each hold a JSON string that is parsed as a
                    // BTTaskBean. A missing or empty result clears that list, so tasks gone from
                    // the server disappear from the screen.
                    String activeStr = response.getString("Active");
                    BTTaskBean activeBean = new Gson().fromJson(activeStr, BTTaskBean.class);
                    if (activeBean != null && activeBean.getResult() != null && activeBean.getResult().size() > 0) {
                        activeTasks.clear();
                        activeTasks.addAll(activeBean.getResult());
                    } else {
                        activeTasks.clear();
                    }
                    String stopStr = response.getString("Stop");
                    BTTaskBean stopBean = new Gson().fromJson(stopStr, BTTaskBean.class);
                    if (stopBean != null && stopBean.getResult() != null && stopBean.getResult().size() > 0) {
                        stoppedTasks.clear();
                        stoppedTasks.addAll(stopBean.getResult());
                    } else {
                        stoppedTasks.clear();
                    }
                    String waitStr = response.getString("Wait");
                    BTTaskBean waitBean = new Gson().fromJson(waitStr, BTTaskBean.class);
                    if (waitBean != null && waitBean.getResult() != null && waitBean.getResult().size() > 0) {
                        waitingTasks.clear();
                        waitingTasks.addAll(waitBean.getResult());
                    } else {
                        waitingTasks.clear();
                    }
                    // A good reply clears the error state and the failure count before the view is
                    // refreshed.
                    isNetOK = true;
                    retryCount = 0;
                    loadFinish();
                    // During selection the list is not redrawn, so rows do not shift under the
                    // user, but polling keeps running every 1000 ms.
                    if (isEdit) {
                        mHandler.postDelayed(loadDataRunnable, 1000);
                    } else {
                        Message message = Message.obtain();
                        message.what = REFRESH_ON_RECEIVE;
                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed is counted exactly like a network failure.
                    checkCountAndGet();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                if (isFinishing()) {
                    return;
                }
                KLog.i("taskBT", "getBtTaskList: " + message);
                checkCountAndGet();
            }
        });
    }


    /**
     * Old-path failure counter. From the 4th consecutive failure the error layout is shown. Before
     * that only the spinner is hidden, and the Timer provides the retry.
     */
    private void checkCount() {
        retryCount++;
        if (retryCount >= 4) {
            isNetOK = false;
            loadFinish();
            loadNetError(R.mipmap.net_abnormal, R.string.network_error);
        } else {
            loadFinish();
        }
    }

    /**
     * New-path retry. The first failure raises retryCount to 1 and fetches again at once. The
     * second reaches RETRY_TIME (2), leaves selection mode and shows the network error. No further
     * fetch is scheduled after that.
     */
    private void checkCountAndGet() {
        retryCount++;
        if (retryCount >= RETRY_TIME) {
            isNetOK = false;
            if (isEdit) {
                hideMutilSelect();
            }
            loadFinish();
            loadNetError(R.mipmap.net_abnormal, R.string.network_error);
        } else {
            loadDataNew();
        }
    }

    /**
     * Only this request checks the failure count. tellStopped and tellWaiting just log their
     * failures.
     */
    private void getActiveList() {
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
            checkCount();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mH100AccessToken);
        params.put("action", "downloadreq");

        List<Object> settingObjs = new ArrayList<>();
        settingObjs.add(setting);
        BTRequestBean requestBean = BTRequestBean.buildRequest("aria2.tellActive", settingObjs);
        String jsonStr = new Gson().toJson(requestBean);
        KLog.i("taskBT", "tellActive request: " + jsonStr);
        btPost(null, mSaveGateway + "/rest/1.1/config", params, jsonStr, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Only the tellActive reply hides the spinner and resets the failure count.
                loadFinish();
                retryCount = 0;
                KLog.i("taskBT", "tellActive: " + response.toString());
                BTTaskBean replyBean = new Gson().fromJson(response.toString(), BTTaskBean.class);
                ArrayList<BTTaskBean.ResultBean> beans = new ArrayList<>();
                if (replyBean.getResult() != null && replyBean.getResult().size() > 0) {
                    activeTasks.clear();
                    activeTasks.addAll(replyBean.getResult());
                } else {
                    activeTasks.clear();
                }
                isNetOK = true;
            }

            @Override
            public void onFailure(int statusCode, String message) {
                KLog.i("taskBT", "tellActive: " + message.toString());
                checkCount();
            }
        });
    }

    private void getStoppedList() {
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mH100AccessToken);
        params.put("action", "downloadreq");

        List<Object> settingObjs = new ArrayList<>();
        // The params are offset 0 and at most 10000 entries, followed by the key list, as
        // aria2.tellStopped expects them.
        settingObjs.add(0);
        settingObjs.add(10000);
        settingObjs.add(setting);
        BTRequestBean requestBean = BTRequestBean.buildRequest("aria2.tellStopped", settingObjs);
        String jsonStr = new Gson().toJson(requestBean);
        KLog.i("taskBT", "tellStopped request:  " + jsonStr);
        btPost(null, mSaveGateway + "/rest/1.1/config", params, jsonStr, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i("taskBT", "tellStopped: " + response.toString());
                BTTaskBean replyBean = new Gson().fromJson(response.toString(), BTTaskBean.class);
                ArrayList<BTTaskBean.ResultBean> beans = new ArrayList<>();
                if (replyBean.getResult() != null && replyBean.getResult().size() > 0) {
                    stoppedTasks.clear();
                    stoppedTasks.addAll(replyBean.getResult());
                } else {
                    stoppedTasks.clear();
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                KLog.i("taskBT", "tellStopped: " + message.toString());
            }
        });
    }

    /**
     * Same request shape as getStoppedList, but for the waiting queue.
     */
    private void getWaitingList() {
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mH100AccessToken);
        params.put("action", "downloadreq");

        List<Object> settingObjs = new ArrayList<>();
        settingObjs.add(0);
        settingObjs.add(10000);
        settingObjs.add(setting);
        BTRequestBean requestBean = BTRequestBean.buildRequest("aria2.tellWaiting", settingObjs);
        String jsonStr = new Gson().toJson(requestBean);
        KLog.i("taskBT", "tellWaiting request: " + jsonStr);
        btPost(null, mSaveGateway + "/rest/1.1/config", params, jsonStr, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i("taskBT", "tellWaiting: " + response.toString());
                BTTaskBean replyBean = new Gson().fromJson(response.toString(), BTTaskBean.class);
                if (replyBean.getResult() != null && replyBean.getResult().size() > 0) {
                    waitingTasks.clear();
                    waitingTasks.addAll(replyBean.getResult());
                } else {
                    waitingTasks.clear();
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                KLog.i("taskBT", "tellWaiting: " + message.toString());
            }
        });
    }

    //接收选择状态事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectItem(String position) {
        if (position.equals("SHOW_SELECT")) {
            if (taskAllLists.size() > 2) {
                isEdit = true;
                if (mAdapter != null) {
                    mAdapter.refresh(true);
                }
                deleteTasks.clear();
                showBottomView();
            }
        } else if (position.equals("HIDE_SELECT")) {
            isEdit = false;
            if (mAdapter != null) {
                // Index taskProcessingLists.size() + 1 is skipped because that is where the
                // finished header sits when the unfinished group is expanded.
                for (int i = 1; i < taskAllLists.size(); i++) {
                    if (i != taskProcessingLists.size() + 1) {
                        BTTaskBean.ResultBean task = taskAllLists.get(i);
                        task.setSelected(false);
                    }
                }
                deleteTasks.clear();
                mAdapter.refresh(isEdit);
            }
            startRequestData();
        } else if (position.equals("ALL_SELECT")) {
            // Selects from taskAllLists and from both groups, so tasks hidden in a collapsed group
            // are selected too. The contains check stops a bean from being added twice, since the
            // same bean can be in more than one of these lists.
            if (isEdit) {
                if (mAdapter != null) {
                    deleteTasks.clear();
                    for (BTTaskBean.ResultBean task : taskAllLists) {
                        if (!task.isHeader()) {
                            task.setSelected(true);
                            if (!deleteTasks.contains(task)) {
                                deleteTasks.add(task);
                            }
                        }
                    }
                    for (BTTaskBean.ResultBean task : taskProcessingLists) {
                        if (!task.isHeader()) {
                            task.setSelected(true);
                            if (!deleteTasks.contains(task)) {
                                deleteTasks.add(task);
                            }
                        }
                    }
                    for (BTTaskBean.ResultBean task : taskFinishedLists) {
                        if (!task.isHeader()) {
                            task.setSelected(true);
                            if (!deleteTasks.contains(task)) {
                                deleteTasks.add(task);
                            }
                        }
                    }
                }
            }
            tvTitle.setText(getString(R.string.selected) + "(" + deleteTasks.size() + ")");
            refreshView();
            showBottomView();
        } else if (position.equals("ALL_NOT_SELECT")) {
            // Clears the flags in all three lists, for the same reason as in ALL_SELECT, and then
            // empties the selection.
            if (isEdit) {
                if (mAdapter != null) {
                    for (BTTaskBean.ResultBean task : taskAllLists) {
                        if (!task.isHeader()) {
                            task.setSelected(false);
                        }
                    }
                    for (BTTaskBean.ResultBean task : taskProcessingLists) {
                        if (!task.isHeader()) {
                            task.setSelected(false);
                        }
                    }
                    for (BTTaskBean.ResultBean task : taskFinishedLists) {
                        if (!task.isHeader()) {
                            task.setSelected(false);
                        }
                    }
                    deleteTasks.clear();
                }
            }
            tvTitle.setText(getString(R.string.selected) + "(" + deleteTasks.size() + ")");
            refreshView();
            showBottomView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectTask(BTTaskBean.ResultBean bean) {
        isEdit = true;
        bean.setSelected(!bean.isSelected());
        if (bean.isSelected()) {
            if (!deleteTasks.contains(bean)) {
                deleteTasks.add(bean);
            }
        } else {
            if (deleteTasks.contains(bean)) {
                deleteTasks.remove(bean);
            }
        }
        if (mAdapter != null) {
            mAdapter.refresh(true);
        }
        llOperation.setVisibility(View.VISIBLE);
        Message message = Message.obtain();
        message.what = SHOW_EDIT_VIEW;
        mHandler.sendMessage(message);
        showBottomView();
    }

    //定时任务
    public TimerTask timerTask = new TimerTask() {
        // Runs on the Timer's thread. It only sends REFRESH_DATA, and the work is done in
        // handlerMessage.
        @Override
        public void run() {
            Message message = new Message();
            message.what = REFRESH_DATA;
            mHandler.sendMessage(message);
        }
    };

    //管理任务：暂停，开始，跳转bt文件夹
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void manageTask(EventMsgBean bean) {
        //暂停数据
        if ("PAUSE_ACTIVE_TASK".equals(bean.getMsgKey())) {
            // The gid is queued as loading before the gateway check, so the row shows its loading
            // state on the next sortData even when no request goes out.
            loadingList.add(bean.getMsgValue());
            if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("access_token", mH100AccessToken);
            params.put("action", "downloadreq");

            List<String> gids = new ArrayList<>();
            gids.add(bean.getMsgValue());
            BTManageBean requestBean = BTManageBean.buildRequest("aria2.forcePause", gids);
            String jsonStr = new Gson().toJson(requestBean);
            HSH100OKHttp.getInstance().post(this, mSaveGateway + "/rest/1.1/config", params, jsonStr, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.i("taskBT", "暂停成功：" + response.toString());
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    KLog.i("taskBT", message.toString());
                }
            });

        } else if ("START_PAUSE_TASK".equals(bean.getMsgKey())) {//开始暂停任务
            loadingList.add(bean.getMsgValue());
            if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("access_token", mH100AccessToken);
            params.put("action", "downloadreq");

            List<String> gids = new ArrayList<>();
            gids.add(bean.getMsgValue());
            BTManageBean requestBean = BTManageBean.buildRequest("aria2.unpause", gids);
            String jsonStr = new Gson().toJson(requestBean);
            HSH100OKHttp.getInstance().post(this, mSaveGateway + "/rest/1.1/config", params, jsonStr, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.i("taskBT", "继续开始成功：" + response.toString());
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    KLog.i("taskBT", message.toString());
                }
            });

        } else if ("TURN_TO_BT_DIR".equals(bean.getMsgKey())) {//跳转bt文件夹
            // Goes through mHandler, so the navigation happens in handlerMessage using the current
            // tempFilePath.
            Message message = new Message();
            message.what = TURN_TO_BT_DIR;
            mHandler.sendMessage(message);
        } else if ("ALL_STOP".equals(bean.getMsgKey())) {//全部暂停
            // Pause-all shows the spinner and, on success, marks the rows paused right away rather
            // than waiting for the next poll to report it.
            loadingList.add(bean.getMsgValue());
            if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
                return;
            }
            innerLoadStart();
            Map<String, String> params = new HashMap<>();
            params.put("access_token", mH100AccessToken);
            params.put("action", "downloadreq");

            List<String> gids = new ArrayList<>();
            gids.add(bean.getMsgValue());
            BTManageBean requestBean = BTManageBean.buildRequest("aria2.forcePauseAll", gids);
            String jsonStr = new Gson().toJson(requestBean);
            HSH100OKHttp.getInstance().post(this, mSaveGateway + "/rest/1.1/config", params, jsonStr, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.i("taskBT", "全部暂停成功：" + response.toString());
                    // Local status change only. The next poll replaces these beans with the
                    // server's data.
                    for (BTTaskBean.ResultBean data : taskAllLists) {
                        if ("active".equals(data.getStatus())) {
                            data.setStatus("paused");
                        }
                    }
                    unFinishedHeader.setOperationFlag(2);
                    mAdapter.notifyDataSetChanged();
                    loadFinish();
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    KLog.i("taskBT", message.toString());
                    loadFinish();
                }
            });
        } else if ("ALL_START".equals(bean.getMsgKey())) {//全部开始
            // Resume-all mirrors pause-all: paused rows become active, and the operation flag
            // becomes 1.
            loadingList.add(bean.getMsgValue());
            if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
                return;
            }
            innerLoadStart();
            Map<String, String> params = new HashMap<>();
            params.put("access_token", mH100AccessToken);
            params.put("action", "downloadreq");

            List<String> gids = new ArrayList<>();
            gids.add(bean.getMsgValue());
            BTManageBean requestBean = BTManageBean.buildRequest("aria2.unpauseAll", gids);
            String jsonStr = new Gson().toJson(requestBean);
            HSH100OKHttp.getInstance().post(this, mSaveGateway + "/rest/1.1/config", params, jsonStr, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.i("taskBT", "全部成功：" + response.toString());
                    for (BTTaskBean.ResultBean data : taskAllLists) {
                        if ("paused".equals(data.getStatus())) {
                            data.setStatus("active");
                        }
                    }
                    unFinishedHeader.setOperationFlag(1);
                    mAdapter.notifyDataSetChanged();
                    loadFinish();
                }

                @Override
                public void onFailure(int statusCode, String message) {
                    KLog.i("taskBT", message.toString());
                    loadFinish();
                }
            });
        }
    }

    /**
     * Appends params to the URL as a query string, in the map's iteration order, with values as
     * given. For example {access_token=t, action=downloadreq} gives
     * url?access_token=t&action=downloadreq, possibly with the pairs the other way round.
     */
    public void btPost(Context context, String url, Map<String, String> params, String jsonString, IResponseHandler handler) {
        if (params != null && params.size() > 0) {
            int index = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (index++ == 0) {
                    url = url + "?" + entry.getKey() + "=" + entry.getValue();
                } else {
                    url = url + "&" + entry.getKey() + "=" + entry.getValue();
                }
            }
        }
        // The body is the JSON-RPC text. A non-null context is attached as the request tag.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
        Request request = null;
        if (context == null) {
            request = new Request.Builder().url(url).post(body).build();
        } else {
            request = new Request.Builder().url(url).post(body).tag(context).build();
        }
        // Replies go through BTCallback together with a Handler created on the calling thread,
        // which then delivers them to the given handler.
        client.newCall(request).enqueue(new HSOfflineDownloadFragment.BTCallback(new Handler(), handler));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
        HSApplication.HIGHLIGHT_PATH = "";
    }

    //加载动画
    private void loadStart() {
        // Shows the spinner and hides the list, but only when the spinner is not already visible.
        if (isDestroyed()) {
            return;
        }
        if (mLoadLayout.getVisibility() == View.GONE) {
            innerLoadStart();
            rvTransfer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the animated spinner without hiding the list, which is used for actions on tasks
     * already on screen.
     */
    private void innerLoadStart() {
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
        mLoadLayout.setVisibility(View.VISIBLE);
    }

    //结束加载动画
    public void loadFinish() {
        // Hides the spinner. The list is made visible again by refreshView, not here.
        if (isDestroyed()) {
            return;
        }
        //结束加载
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
    }

    /**
     * Replaces the list with the error layout, without a reload button, and disables the edit menu
     * item.
     */
    private void loadNetError(int img, int txtId) {
        enableEditView(false);
        rvTransfer.setVisibility(View.GONE);
        llNoData.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(img);
        tvLoadTip.setText(getString(txtId));
        tvReload.setVisibility(View.GONE);
    }

    private void enableEditView(boolean enable) {
        TextView editView = moreOperateView.findViewById(R.id.edit);
        editView.setEnabled(enable);
    }

    /**
     * Redraws from taskAllLists. Header counts come from the group sizes, and rows whose gid is in
     * deleteTasks are re-marked as selected, because each poll brings new bean objects.
     */
    private void refreshView() {
        if (!isNetOK) {//网络异常不刷新
            return;
        }
        errorLayout.setVisibility(View.GONE);
        if (mAdapter != null) {
            if (taskAllLists.size() > 0) {
                taskAllLists.get(0).setHeaderItems(taskProcessingLists.size());
                for (int i = 1; i < taskAllLists.size(); i++) {
                    try {
                        if (taskAllLists.get(i).isHeader()) {
                            taskAllLists.get(i).setHeaderItems(taskFinishedLists.size());
                        }
                        for (int j = 0; j < deleteTasks.size(); j++) {
                            if (deleteTasks.get(j).getGid().equals(taskAllLists.get(i).getGid())) {
                                taskAllLists.get(i).setSelected(true);
                            }
                        }
                    } catch (Exception e) {
                        KLog.i("Exception", e.toString());
                    }
                }
                // The empty view is shown only when both groups are truly empty. Two header rows
                // over collapsed but non-empty groups leave visibility as it is.
                if (taskAllLists.size() == 2 || taskAllLists.size() == 0) {
                    if (taskProcessingLists.size() == 0 && taskFinishedLists.size() == 0) {
                        rvTransfer.setVisibility(View.GONE);
                        llNoData.setVisibility(View.VISIBLE);
                        enableEditView(false);
                    }
                } else {
                    rvTransfer.setVisibility(View.VISIBLE);
                    llNoData.setVisibility(View.GONE);
                    enableEditView(true);
                }

            }
            sendImgEditState();
            mAdapter.notifyDataSetChanged();
        }
        KLog.d("taskBT", "taskProcessingLists: " + taskProcessingLists.size() + "  taskFinishedLists: " + taskFinishedLists.size());
    }

    /**
     * Posts "true" under IMG_EDIT_STATE when at least one task row is in taskAllLists, and "false"
     * otherwise.
     */
    private void sendImgEditState() {
        if (taskAllLists.size() > 2) {
            EventMsgBean eventMsgBean = new EventMsgBean();
            eventMsgBean.setMsgKey(IMG_EDIT_STATE);
            eventMsgBean.setMsgValue("true");
            EventBus.getDefault().post(eventMsgBean);
        } else {
            EventMsgBean eventMsgBean = new EventMsgBean();
            eventMsgBean.setMsgKey(IMG_EDIT_STATE);
            eventMsgBean.setMsgValue("false");
            EventBus.getDefault().post(eventMsgBean);
        }
    }


    /**
     * Showing the buttons stops the old-path Timer, so the list stays still while the user
     * selects. The buttons are enabled only when something is selected.
     */
    private void showBottomView() {
        if (timer != null) {//显示按钮停止后台定时刷新
            timer.cancel();
            timer = null;
        }
        if (deleteTasks.size() > 0) {
            tvDelete.setEnabled(true);
            tvShare.setEnabled(true);
            tvCopyUrl.setEnabled(true);
        } else {
            tvDelete.setEnabled(false);
            tvShare.setEnabled(false);
            tvCopyUrl.setEnabled(false);
        }
    }

    /**
     * Leaves selection mode. It posts HIDE_SELECT, which this activity also receives, resets the
     * title bar, clears the selection, and restarts the old-path Timer.
     */
    private void hideMutilSelect() {
        EventBus.getDefault().post("HIDE_SELECT");
        isSelectAll = false;
        isEdit = false;
        llOperation.setVisibility(View.GONE);
        isEdit = false;
        tvAllSelect.setVisibility(View.GONE);
        tvAllSelect.setText(getString(R.string.select_all));
        tvTitle.setText(getString(R.string.offline_download));
        tvCancel.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        ivMore.setVisibility(View.VISIBLE);
        ivAdd.setVisibility(View.VISIBLE);
        if (mAdapter != null) {
            // The same header skip as in the HIDE_SELECT handler.
            for (int i = 1; i < taskAllLists.size(); i++) {
                if (i != taskProcessingLists.size() + 1) {
                    BTTaskBean.ResultBean task = taskAllLists.get(i);
                    task.setSelected(false);
                }
            }
            deleteTasks.clear();
            mAdapter.refresh(isEdit);
        }
        startRequestData();
    }

    @Override
    public void onBackPressed() {
        if (isEdit) {
            hideMutilSelect();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Restarts old-path polling at once, then every 2100 ms. On the new path it only cancels the
     * Timer, because that loop runs through mHandler.
     */
    private void startRequestData() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (newApi) {
            return;
        }
        TimerTask requestTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = REFRESH_DATA;
                mHandler.sendMessage(message);
            }
        };
        timer = new Timer();
        timer.schedule(requestTask, 0L, 2100L);
    }
}
