/*
 * Shows the backup task screen: a list of local photo-album and WechatBackupUtil entries plus W100
 * and H100 backup tasks fetched over HTTP, and, when the current device is an H100, a collapsible
 * list of data-protection tasks grouped under two disk headers. onViewCreated binds the views,
 * registers with EventBus and calls initData, which adds the local entries first and then starts
 * the network requests. The request callbacks append into mBackupList and mProtectList, the same
 * lists the adapters display, and send Handler messages that switch between the list header and
 * the empty-state view. EventBus subscribers later patch progress and state in place, matching
 * rows by entry type or task id. onDestroy stops the protect-task polling and unregisters from
 * EventBus.
 */
package com.jalvora.histor.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.R;
import com.jalvora.histor.backup.HSPhoneAlbumBackupManager;
import com.jalvora.histor.backup.bean.WechatBackupUtil;
import com.jalvora.histor.bean.EventProtectBean;
import com.jalvora.histor.bean.HSBackUpBean;
import com.jalvora.histor.bean.HSDiskList;
import com.jalvora.histor.bean.HSTaskListBean;
import com.jalvora.histor.bean.HSTaskListItemBean;
import com.jalvora.histor.bean.w100.HSProgressData;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.transferlist.backup.h100andH90.BackupInfo;
import com.jalvora.histor.transferlist.backup.impl.HSHBackupDao;
import com.jalvora.histor.transferlist.dataprotect.DataProtectItemAdapter;
import com.jalvora.histor.transferlist.dataprotect.HSH100ProtectTaskManager;
import com.jalvora.histor.transferlist.dataprotect.HSTaskManageBAndPBean;
import com.jalvora.histor.transferlist.dataprotect.HSTaskProtectItemBean;
import com.jalvora.histor.transferlist.dataprotect.HSTaskProtectListInfoBean;
import com.jalvora.histor.transferlist.internalcopy.HSAutoImportManager;
import com.jalvora.histor.transferlist.internalcopy.HSH100TaskManager;
import com.jalvora.histor.ui.adapters.AutoBackupAdapter;
import com.jalvora.histor.ui.view.DeleteConfirmDialog;
import com.jalvora.histor.ui.view.HSLinearLayoutManager;
import com.jalvora.histor.ui.view.RecyclerViewDivider;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * HSTaskManagerBackupFragment中显示所有备份任务
 * 包括手机相册，微信备份，W100/H100备份任务，以及数据保护任务(disk_a,disk_b)
 */

public class HSTaskManagerBackupFragment extends Fragment implements View.OnClickListener {
    private String TAG = getClass().getSimpleName();
    private RecyclerView rv, rv_protect;
    /**
     * Rows shown by mAdapter, which receives this same list instance, so every add, remove, sort
     * or field change here reaches the screen only after a notify call. Type codes set in this
     * class: 0 is the album record for the current device, 1 is phone photos to W100, 2 is a W100
     * task, 3 is an H100 task, and 4 is the WechatBackupUtil entry. The subscribers find rows by
     * these codes, so a new kind of row needs its own code.
     */
    private List<BackupInfo> mBackupList;
    private AutoBackupAdapter mAdapter;
    private LinearLayout llDelBtn;
    /**
     * Photo backup completion timestamps loaded in initData. photoToW100Date is read again on the
     * refresh_w100_Backup_State event, and in showPhotoAndWeChat the values 0 and 1 both leave out
     * the type-1 row.
     */
    private long photoToW100Date, photoToH100Date;
    private Button btnDel;
    private long contactToEzTime;
    private long contactToW100Date, contactToH100Date;
    /**
     * Host activity, set in onAttach and cleared in onDetach. Glide uses it in onClick, and the
     * protect-list callback uses it for header strings, falling back to fixed text while it is
     * null.
     */
    private Activity mActivity;
    private boolean isW100PhotoItemShow;
    /**
     * Static, so these flags belong to the class and keep their values across fragment instances
     * in the same process. The handler clears one flag for each section that reports data, and it
     * shows the empty-state view only while all three are true.
     */
    private static boolean isBackupNoData = true, isImportNoData = true, isProtectNoData = true;
    private LinearLayout backup_title, ll_no_data;
    private ImageView iv_arrow;

    /**
     * The returned view reaches onViewCreated, where all widget lookups and data loading happen,
     * so nothing here depends on the fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_backup, null);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every widget must be bound before initData runs: initData configures rv, rv_protect and
        // btnDel, and showPhotoAndWeChat writes the count into tvHead.
        rv = (RecyclerView) view.findViewById(R.id.rv_list);
        rv_protect = (RecyclerView) view.findViewById(R.id.rv_protect_list);
        llDelBtn = (LinearLayout) view.findViewById(R.id.ll_btn_delete);
        btnDel = (Button) view.findViewById(R.id.btn_delete);
        ll_no_data = (LinearLayout) view.findViewById(R.id.ll_no_data);
        backup_title = (LinearLayout) view.findViewById(R.id.backup_title);
        iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
        tvHead = (TextView) view.findViewById(R.id.tv_header_name);
        backup_title.setOnClickListener(this);
        // EventBus throws if the same subscriber is registered twice, so the check keeps a
        // recreated view from failing here. The matching unregister is in onDestroy, not in a view
        // callback.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initData();


    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page tracking for the analytics agent. The matching onPageEnd in onPause must use
        // the same page name string.
        MobclickAgent.onPageStart("HSTaskManagerBackupFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HSTaskManagerBackupFragment");
    }

    /**
     * Builds the backup list in a fixed order. It reads the stored timestamps first because
     * showPhotoAndWeChat decides from photoToW100Date whether to add the type-1 row. Next it wires
     * the adapter to mBackupList, adds the local rows, and finally starts the W100 and H100
     * requests, whose callbacks append to the same list.
     */
    private void initData() {
        //W100相册备份开关
        isW100PhotoItemShow = (boolean) JalvoraSharedPreference.getParam(getActivity(), "isW100PhotoBackupChecked", false);
        //读取备份日期
        contactToEzTime = (long) JalvoraSharedPreference.getParam(getActivity(), "contactToEzTime", 0L);
        contactToW100Date = (long) JalvoraSharedPreference.getParam(getActivity(), "ContactToW100Time", 0L);
        contactToH100Date = (long) SharedPreferencesUtil.getH100Param(getActivity(), "ContactToH100Time", 0L);
        photoToW100Date = (long) SharedPreferencesUtil.getParam(getActivity(), "PhotoToW100Time", 0L);
        photoToH100Date = (long) SharedPreferencesUtil.getH100Param(getActivity(), "PhotoToH100Time", 0L);
        // A fresh list each call. The adapter is given this exact instance, so the list must never
        // be reassigned elsewhere without creating a new adapter.
        mBackupList = new ArrayList<>();
        mAdapter = new AutoBackupAdapter(getActivity(), mBackupList);
        HSLinearLayoutManager manager = new HSLinearLayoutManager(rv.getContext());
        // The list does not scroll by itself or take part in nested scrolling, so all its rows are
        // laid out at full height.
        manager.setScrollEnabled(false);
        rv.setLayoutManager(manager);
        rv.setNestedScrollingEnabled(false);
        SimpleItemAnimator animator = (SimpleItemAnimator) rv.getItemAnimator();
        // With change animations off, the frequent notifyDataSetChanged calls from the progress
        // events redraw rows in place instead of cross-fading them.
        animator.setSupportsChangeAnimations(false);
        // Stable ids make RecyclerView match rows across notifyDataSetChanged by the adapter's
        // getItemId, so the adapter must return one consistent id per row.
        mAdapter.setHasStableIds(true);
        rv.setAdapter(mAdapter);
        rv.addItemDecoration(new RecyclerViewDivider(getActivity(),
                0, 4, getResources().getColor(R.color.gray_item_bg)));
        btnDel.setOnClickListener(this);
        // The protect section, with its lists, token and adapter, is created only when
        // HSApplication.CURRENT_DEVICE equals R.string.device_h100. On other devices mProtectList,
        // protectListDisk_A and protectListDisk_B stay null.
        if (HSApplication.CURRENT_DEVICE == R.string.device_h100) {
            initProtectData();
        }
        // Local rows go in before the two network requests start, so when their callbacks check
        // whether mBackupList is non-empty they see these rows as well.
        showPhotoAndWeChat();
        //初始化获取W100备份
        getW100TaskList();
        //初始化获取H100备份
        getH100TaskList();

    }

//数据保护
private void initProtectData() {
    // Sets up the data-protection list. The disk A and disk B lists keep every task that was
    // fetched, while mProtectList is the flattened view the adapter shows: each header followed by
    // its disk's tasks when expanded. The click listener below inserts or removes those tasks to
    // expand or collapse a header.
    h100AccessToken = ToolUtils.getH100Token();
    saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
    mProtectList = new ArrayList<>();
    protectListDisk_A = new ArrayList<>();
    protectListDisk_B = new ArrayList<>();

    // The adapter holds mProtectList itself, so inserts and removals from the click listener show
    // up after notifyDataSetChanged.
    protectDataItemAdapter = new DataProtectItemAdapter(getActivity(), mProtectList);
    HSLinearLayoutManager manager = new HSLinearLayoutManager(rv_protect.getContext());
    manager.setScrollEnabled(false);
    rv_protect.setLayoutManager(manager);
    rv_protect.setHasFixedSize(true);
    rv_protect.setNestedScrollingEnabled(false);
    SimpleItemAnimator animator = (SimpleItemAnimator) rv_protect.getItemAnimator();
    animator.setSupportsChangeAnimations(false);
    // A zero change duration, together with the disabled change animations, makes the frequent
    // status refreshes redraw rows without animation.
    rv_protect.getItemAnimator().setChangeDuration(0);
    rv_protect.addItemDecoration(new RecyclerViewDivider(getActivity(),
            0, 4, getResources().getColor(R.color.gray_item_bg)));
    rv_protect.setAdapter(protectDataItemAdapter);
    // Starts the one-time HTTP fetch that fills the lists, then asks HSH100ProtectTaskManager to
    // update data from the device. Status updates come back through the getTaskList subscriber.
    getH100AllProtectTaskListByNet();
    HSH100ProtectTaskManager.getInstance().updateDataFromDevice(getActivity());
    protectDataItemAdapter.addOnItemClickListener(new DataProtectItemAdapter.OnRecyclerItemClickListener() {
        @Override
        public void onItemClick(View view, List<HSTaskManageBAndPBean> dataList, int position) {
            // Clicks on task rows are ignored; only header rows toggle.
            HSTaskManageBAndPBean b = dataList.get(position);
            if (b.isHeader()) {
                //头部点击展开任务列表
                if (!b.isExpand()) {
                    // Header A is always at index 0, so its tasks go in at 1. Header B moves as A
                    // expands and collapses, so its tasks go in right after the clicked position.
                    // Example: with 3 disk A tasks expanded, header B is at 4 and its tasks are
                    // inserted from 5.
                    if (position == 0) {
                        mProtectList.addAll(1, protectListDisk_A);
                    } else {
                        mProtectList.addAll(position + 1, protectListDisk_B);
                    }
                    b.setExpand(true);
                    //展开
                } else {
                    // 折叠
                    if (position == 0) {
                        // Collapsing removes every element equal to one in that disk's list, so
                        // both headers stay in place. Example: [hA, a1, a2, a3, hB, b1] becomes
                        // [hA, hB, b1].
                        mProtectList.removeAll(protectListDisk_A);
                    } else {
                        mProtectList.removeAll(protectListDisk_B);
                    }

                    b.setExpand(false);
                }
                // One full refresh covers both cases, because the insert or remove shifts every
                // later position.
                protectDataItemAdapter.notifyDataSetChanged();
            }
        }
    });

}

    /**
     * Flattened rows for the protect adapter: a header row for each disk, followed by that disk's
     * task rows when the header is expanded.
     */
    private List<HSTaskManageBAndPBean> mProtectList;
    /**
     * Every double_backup task whose path contains disk_a, in sorted order. These are the same
     * objects that are inserted into mProtectList, so a field change through either list shows in
     * both.
     */
    private List<HSTaskManageBAndPBean> protectListDisk_A;
    private List<HSTaskManageBAndPBean> protectListDisk_B;
    private String h100AccessToken;
    private DataProtectItemAdapter protectDataItemAdapter;
    private String saveGateway;

    /**
     * Fetches the pair backup task list once and builds mProtectList from it. It reads the token
     * and gateway again into locals instead of using the fields set by initProtectData. It needs
     * mProtectList and the disk lists, so it may run only after initProtectData has created them.
     */
    private void getH100AllProtectTaskListByNet() {
        String h100AccessToken = ToolUtils.getH100Token();
        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        Map<String, String> params = new HashMap<>();
        // Without a gateway URL, no request is sent, no headers are added, and rv_protect keeps
        // its default visibility.
        if (saveGateway == null || saveGateway.length() == 0) {
            return;
        }
        params.put("access_token", h100AccessToken);
        params.put("action", "get_pair_backup_task_list");
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.1/task", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i("backuplist", response.toString());
                Log.e("HSProtecetManager", "onSuccess: getH100TaskList  " + response.toString());
                Gson gson = new Gson();
                Type type = new TypeToken<HSTaskProtectListInfoBean>() {
                }.getType();
                // Gson maps the whole response onto HSTaskProtectListInfoBean. A missing list_cm
                // skips the task loop, but the two headers are still added below.
                HSTaskProtectListInfoBean hsBackUpListBean = gson.fromJson(response.toString(), type);
                if (hsBackUpListBean != null && hsBackUpListBean.getList_cm() != null) {
                    // Sorts with HSTaskProtectItemBean's own ordering, so each disk list keeps
                    // that order as the items are routed.
                    Collections.sort(hsBackUpListBean.getList_cm());
                    for (int i = 0; i < hsBackUpListBean.getList_cm().size(); i++) {
                        HSTaskManageBAndPBean temp = new HSTaskManageBAndPBean();
                        HSTaskProtectItemBean itemBeanTemp = hsBackUpListBean.getList_cm().get(i);
                        // Only double_backup tasks are kept. One is put in disk A if its path
                        // contains disk_a, otherwise in disk B if it contains disk_b; any other
                        // path is dropped.
                        if (itemBeanTemp.getAction().equals("double_backup")) {
                            temp.sethSTaskProtectItemBean(itemBeanTemp);
                            if (itemBeanTemp.getPath().contains("disk_a")) {
                                protectListDisk_A.add(temp);
                            } else if (itemBeanTemp.getPath().contains("disk_b")) {
                                protectListDisk_B.add(temp);
                            }
                        }
                    }


                }


                //磁盘1、磁盘2的头部
                HSTaskManageBAndPBean tempHeader = new HSTaskManageBAndPBean();
                // Headers start expanded, and all tasks are added right after them. The first
                // click on a header therefore collapses it, which matches the expand flag set
                // here.
                if (mActivity != null) {
                    tempHeader.setHeaderName(mActivity.getString(R.string.protect_disk_tipA));
                } else {
                    tempHeader.setHeaderName("数据保护文件(磁盘1)");
                }
                tempHeader.setHeader(true);
                tempHeader.setExpand(true);
                // The header stores its task count at build time. Later status updates change
                // tasks in place and do not touch this number.
                tempHeader.setHeaderItems(protectListDisk_A.size());
                mProtectList.add(tempHeader);
                mProtectList.addAll(protectListDisk_A);
                tempHeader = new HSTaskManageBAndPBean();
                if (mActivity != null) {
                    tempHeader.setHeaderName(mActivity.getString(R.string.protect_disk_tipB));
                } else {
                    tempHeader.setHeaderName("数据保护文件(磁盘2)");
                }
                tempHeader.setHeader(true);
                tempHeader.setExpand(true);
                tempHeader.setHeaderItems(protectListDisk_B.size());
                mProtectList.add(tempHeader);

                mProtectList.addAll(protectListDisk_B);

                // A list of two rows holds only the two headers, meaning no task was found. The
                // section is then hidden and no PROTECT_DATA message is sent, so isProtectNoData
                // keeps its previous value.
                if (mProtectList == null || mProtectList.size() <= 2) {
                    rv_protect.setVisibility(View.GONE);
                } else {
                    Message message = new Message();
                    message.what = PROTECT_DATA;
                    message.arg1 = DATA_EXIST;
                    handler.sendMessage(message);
                }
                protectDataItemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String content) {
                KLog.i("backuplist", "error");
            }
        });
    }


    /**
     * Running backup tasks whose source-path usage has been fetched; setUse holds the byte total
     * used as the progress denominator. The HSProgressData subscriber updates a row only if its
     * task id also appears here. Entries are only ever appended.
     */
    private List<HSTaskListItemBean> useRunningTaskList = new ArrayList<>();

    /**
     * 获取w100在线备份和正在处理的作业
     */
    private void getW100TaskList() {
        // W100 credentials come from shared preferences, unlike the H100 ones. An empty gateway or
        // a null token stops the method before any request is made.
        String accessToken = (String) SharedPreferencesUtil.getParam(this.getActivity(), "w100AccessToken", "");
        String saveGateway = (String) SharedPreferencesUtil.getParam(this.getActivity(), "saveGateway", "");
        Map<String, String> params = new HashMap<>();
        if (saveGateway == null || saveGateway.length() == 0) {
            return;
        }
        if (accessToken == null) {
            return;
        }
        params.put("access_token", accessToken);
        params.put("action", "get_backup_task_list");
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.1/task", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i("w100backuplist", response.toString());
                Gson gson = new Gson();
                Type type = new TypeToken<HSTaskListBean>() {
                }.getType();
                HSTaskListBean hsBackUpListBean = gson.fromJson(response.toString(), type);
                List<HSTaskListItemBean> taskList = new ArrayList<>();
                //正在运行的
                if (hsBackUpListBean.getRun_list() != null && hsBackUpListBean.getRun_list().getList_cm() != null) {
                    // Only action backup is shown. Running tasks are also collected in taskList so
                    // their source-path usage can be fetched after the list is built.
                    for (int i = 0; i < hsBackUpListBean.getRun_list().getList_cm().size(); i++) {
                        HSTaskListItemBean temp = hsBackUpListBean.getRun_list().getList_cm().get(i);
                        if (temp.getAction().equals("backup")) {
                            taskList.add(temp);
                            BackupInfo backupInfo = new BackupInfo();
                            // Each title is the last path segment of source and target. Example:
                            // from /mnt/disk_a/photos to /backup/phone gives the title photos >
                            // phone. A path with no slash is used whole, because lastIndexOf
                            // returns -1 and the substring starts at 0.
                            String sourcePath = temp.getFrom().substring(temp.getFrom().lastIndexOf("/") + 1);
                            String targetPath = temp.getTo().substring(temp.getTo().lastIndexOf("/") + 1);
                            backupInfo.setTitle(sourcePath + " > " + targetPath);
                            // W100 rows get fixed states by list: 0 (ING) for running, 3 (WAITING)
                            // for waiting and 4 (DONE) for done, all with type 2. The server's
                            // task_status is not used here.
                            backupInfo.setState(0);
                            backupInfo.setType(2);
                            backupInfo.setTaskId(temp.getTask_id());
                            mBackupList.add(backupInfo);

                        }
                    }
                }
                //等待
                if (hsBackUpListBean.getWait_list() != null && hsBackUpListBean.getWait_list().getList_cm() != null) {
                    for (int i = 0; i < hsBackUpListBean.getWait_list().getList_cm().size(); i++) {
                        HSTaskListItemBean temp = hsBackUpListBean.getWait_list().getList_cm().get(i);
                        if (temp.getAction().equals("backup")) {
                            BackupInfo backupInfo = new BackupInfo();
                            String sourcePath = temp.getFrom().substring(temp.getFrom().lastIndexOf("/") + 1);
                            String targetPath = temp.getTo().substring(temp.getTo().lastIndexOf("/") + 1);
                            backupInfo.setTitle(sourcePath + " > " + targetPath);
                            backupInfo.setState(3);
                            backupInfo.setType(2);
                            backupInfo.setTaskId(temp.getTask_id());
                            mBackupList.add(backupInfo);

                        }
                    }
                }
                //完成
                if (hsBackUpListBean.getDone_list() != null && hsBackUpListBean.getDone_list().getList_cm() != null) {
                    for (int i = 0; i < hsBackUpListBean.getDone_list().getList_cm().size(); i++) {
                        HSTaskListItemBean temp = hsBackUpListBean.getDone_list().getList_cm().get(i);
                        if (temp.getAction().equals("backup")) {
                            BackupInfo backupInfo = new BackupInfo();
                            String sourcePath = temp.getFrom().substring(temp.getFrom().lastIndexOf("/") + 1);
                            String targetPath = temp.getTo().substring(temp.getTo().lastIndexOf("/") + 1);
                            backupInfo.setTitle(sourcePath + " > " + targetPath);
                            // Done W100 rows get an empty completion time, since no done time is
                            // taken from the response.
                            backupInfo.setCompleteTime("");
                            backupInfo.setState(4);
                            backupInfo.setType(2);
                            backupInfo.setTaskId(temp.getTask_id());
                            mBackupList.add(backupInfo);

                        }
                    }
                }
                // mBackupList also holds the local rows added earlier, so AUTO_IMPORT is sent
                // whenever any row exists, not only when W100 tasks came back.
                if (mBackupList != null && mBackupList.size() > 0) {

                    Message message = new Message();
                    message.what = AUTO_IMPORT;
                    message.arg1 = DATA_EXIST;
                    handler.sendMessage(message);
                }
                mAdapter.notifyDataSetChanged();
                // For each running task, this asks the quota endpoint for the space used under its
                // source path. On success the used size goes onto the task, the task joins
                // useRunningTaskList, and its id goes to HSAutoImportManager for progress
                // fetching. A failed quota call leaves that task out of useRunningTaskList, so its
                // row never gets progress updates.
                if (taskList.size() > 0) {
                    for (int i = 0; i < taskList.size(); i++) {
                        HSTaskListItemBean taskBean = taskList.get(i);
                        Map<String, String> params = new HashMap<>();
                        params.put("access_token", accessToken);
                        params.put("path", taskBean.getFrom());
                        params.put("action", "get_space");
                        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new JsonResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, JSONObject response) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<HSDiskList.DiskListBean>() {}.getType();
                                HSDiskList.DiskListBean list = gson.fromJson(response.toString(), type);
                                // This used byte count becomes the 100% mark for the progress in
                                // the HSProgressData subscriber.
                                long use = list.getUsed();
                                taskBean.setUse(use);
                                useRunningTaskList.add(taskBean);
                                HSAutoImportManager.getInstance().getW100AutoImportProcess(taskBean.getTask_id());
                            }

                            @Override
                            public void onFailure(int statusCode, String content) {

                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String content) {
                KLog.i("W100backuplist", statusCode + "---error");
            }
        });

    }

    /**
     * 获取h100在线备份和正在处理的作业
     */
    private void getH100TaskList() {
        // Same flow as getW100TaskList, but it uses the H100 token and gateway. Rows are type 3
        // and take their state from the server's task_status, done rows get a real completion
        // time, and afterwards the whole list is reordered.
        String h100AccessToken = ToolUtils.getH100Token();
        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        Map<String, String> params = new HashMap<>();
        //获取作业
        if (saveGateway == null || saveGateway.length() == 0) {
            return;
        }
        params.put("access_token", h100AccessToken);
        params.put("action", "get_backup_task_list");
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.1/task", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i("backuplist", response.toString());
                KLog.e("HSAutoImportManager", "onSuccess: getH100TaskList  " + response.toString());
                Gson gson = new Gson();
                Type type = new TypeToken<HSTaskListBean>() {}.getType();
                HSTaskListBean hsBackUpListBean = gson.fromJson(response.toString(), type);
                List<HSTaskListItemBean> taskList = new ArrayList<>();
                //正在运行的
                if (hsBackUpListBean.getRun_list() != null && hsBackUpListBean.getRun_list().getList_cm() != null) {
                    for (int i = 0; i < hsBackUpListBean.getRun_list().getList_cm().size(); i++) {
                        HSTaskListItemBean temp = hsBackUpListBean.getRun_list().getList_cm().get(i);
                        if (temp.getAction().equals("backup")) {
                            taskList.add(temp);
                            BackupInfo backupInfo = new BackupInfo();
                            String sourcePath = temp.getFrom().substring(temp.getFrom().lastIndexOf("/") + 1);
                            String targetPath = temp.getTo().substring(temp.getTo().lastIndexOf("/") + 1);
                            backupInfo.setTitle(sourcePath + " > " + targetPath);
                            backupInfo.setType(3);
                            backupInfo.setState(temp.getTask_status());
                            backupInfo.setTaskId(temp.getTask_id());
                            mBackupList.add(backupInfo);

                        }
                    }
                }

                //等待
                if (hsBackUpListBean.getWait_list() != null && hsBackUpListBean.getWait_list().getList_cm() != null) {
                    for (int i = 0; i < hsBackUpListBean.getWait_list().getList_cm().size(); i++) {
                        HSTaskListItemBean temp = hsBackUpListBean.getWait_list().getList_cm().get(i);
                        if (temp.getAction().equals("backup")) {
                            BackupInfo backupInfo = new BackupInfo();
                            String sourcePath = temp.getFrom().substring(temp.getFrom().lastIndexOf("/") + 1);
                            String targetPath = temp.getTo().substring(temp.getTo().lastIndexOf("/") + 1);
                            backupInfo.setTitle(sourcePath + " > " + targetPath);
                            backupInfo.setType(3);
                            backupInfo.setState(temp.getTask_status());
                            backupInfo.setTaskId(temp.getTask_id());
                            mBackupList.add(backupInfo);

                        }
                    }
                }
                //完成
                if (hsBackUpListBean.getDone_list() != null && hsBackUpListBean.getDone_list().getList_cm() != null) {
                    for (int i = 0; i < hsBackUpListBean.getDone_list().getList_cm().size(); i++) {
                        HSTaskListItemBean temp = hsBackUpListBean.getDone_list().getList_cm().get(i);
                        if (temp.getAction().equals("backup")) {
                            BackupInfo backupInfo = new BackupInfo();
                            if (temp.getFrom().split("s/").length > 1) {
                                String sourcePath = temp.getFrom().substring(temp.getFrom().lastIndexOf("/") + 1);
                                String targetPath = temp.getTo().substring(temp.getTo().lastIndexOf("/") + 1);
                                backupInfo.setTitle(sourcePath + " > " + targetPath);
                            } else {
                                String sourcePath = temp.getFrom().substring(temp.getFrom().lastIndexOf("/") + 1);
                                String targetPath = temp.getTo().substring(temp.getTo().lastIndexOf("/") + 1);
                                backupInfo.setTitle(sourcePath + " > " + targetPath);
                            }
                            // Converts done_time with parseUnixMillisToDate, so the server value
                            // is treated as Unix time in milliseconds.
                            backupInfo.setCompleteTime(ToolUtils.parseUnixMillisToDate(temp.getDone_time()));
                            backupInfo.setType(3);
                            backupInfo.setState(temp.getTask_status());
                            backupInfo.setTaskId(temp.getTask_id());
                            mBackupList.add(backupInfo);

                        }
                    }
                }
                // Reorders the whole list, including rows added by the W100 callback if it
                // finished first. Type 0 and type 4 rows are taken out, the rest are sorted by
                // BackupInfo's own ordering, and the taken-out rows are put back at the front in
                // their earlier relative order. Example: [W100 task, album(0), H100 task] becomes
                // [album, then the two tasks in sorted order].
                if (mBackupList != null && mBackupList.size() > 0) {
                    List<BackupInfo> backupInfoList = new ArrayList<BackupInfo>();
                    for (int i = 0; i < mBackupList.size(); i++) {
                        if (mBackupList.get(i).getType() == 0) {
                            backupInfoList.add(mBackupList.get(i));
                        }
                        if (mBackupList.get(i).getType() == 4) {
                            backupInfoList.add(mBackupList.get(i));
                        }
                    }
                    //先移除相册和微信备份项
                    mBackupList.removeAll(backupInfoList);
                    Collections.sort(mBackupList);
                    //添加到前面来
                    if (backupInfoList.size() > 0) {
                        mBackupList.addAll(0, backupInfoList);
                    }
                    Message message = new Message();
                    message.what = AUTO_IMPORT;
                    message.arg1 = DATA_EXIST;
                    handler.sendMessage(message);
                    mAdapter.notifyDataSetChanged();
                }
                // The header shows the backup string plus the row count, for example backup(5).
                // The guard skips the update when the host activity is gone or finishing, because
                // getString needs an attached fragment.
                if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                    tvHead.setText(getString(R.string.backup) + "(" + mBackupList.size() + ")");
                }
                if (taskList.size() > 0) {
                    for (int i = 0; i < taskList.size(); i++) {
                        HSTaskListItemBean taskBean = taskList.get(i);
                        Map<String, String> params = new HashMap<>();
                        params.put("access_token", h100AccessToken);
                        params.put("path", taskBean.getFrom());
                        params.put("action", "get_space");
                        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new JsonResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, JSONObject response) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<HSDiskList.DiskListBean>() {}.getType();
                                HSDiskList.DiskListBean list = gson.fromJson(response.toString(), type);
                                long use = list.getUsed();
                                taskBean.setUse(use);
                                useRunningTaskList.add(taskBean);
                                // Unlike the W100 path, retry state in HSAutoImportManager is
                                // reset before progress is requested for each H100 task.
                                HSAutoImportManager.getInstance().initRetry();
                                HSAutoImportManager.getInstance().getH100AutoImportProcess(taskBean.getTask_id());
                            }
                            @Override
                            public void onFailure(int statusCode, String content) {

                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String content) {
                KLog.i("backuplist", "error");
            }
        });

    }
    /**
     * What codes for the handler, plus the single arg1 value it checks. AUTO_IMPORT and DATA_EXIST
     * are both 0 but sit in different Message fields, what and arg1.
     */
    private static final int AUTO_IMPORT = 0;
    private static final int BACK_UP = 1;
    private static final int PROTECT_DATA = 2;
    private static final int DATA_EXIST = 0;
    private static final int PROTECT_REFRESH_POSITION_VIEW = 10000;
    private static final int PROTECT_REFRESH_DATA = 100002;

    /**
     * Adds the rows that do not come from a task list. The type-1 row depends on the in-memory
     * running flag or the stored completion time. The type-0 and type-4 rows come from
     * HSHBackupDao for the current device, and the type-4 row is added only when WechatBackupUtil
     * reports its status as on. It then sends BACK_UP and updates the header count if any row
     * exists.
     */
    private void showPhotoAndWeChat() {
        //手机相册备份至W100
        BackupInfo photoToW100 = new BackupInfo();
        photoToW100.setType(1);
        photoToW100.setTitle(getString(R.string.phone_photo));
        photoToW100.setDetail(getString(R.string.local) + "-" + getString(R.string.w100));
        //已经在备份队列中了
        if (HSApplication.bBackupPhoto2W100) {
            photoToW100.setState(0);
            mBackupList.add(photoToW100);
        } else if (photoToW100Date != 1 && photoToW100Date != 0) {// photoToW100Date！=0 表示已经完成
            photoToW100.setState(4);
            photoToW100.setCompleteTime(ToolUtils.dateToString(photoToW100Date, "yyyy.MM.dd  HH:mm"));
            mBackupList.add(photoToW100);
        }

        //查询当前设备
        HSDeviceBean deVice = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        // With no device for CURRENT_SN, the method returns before the type-0 and type-4 rows are
        // added. This also skips the BACK_UP message and the header count, even if the type-1 row
        // was added.
        if (null == deVice) {
            return;
        }

        //相册备份至当前设备
        BackupInfo tempBackInfo = HSHBackupDao.getInstance().query(deVice.getSn(), deVice.getUserName(), 0);
        // The stored album record is shown only while its backup switch is on. Its type is forced
        // to 0 because the subscribers find it by that code.
        if (tempBackInfo != null && tempBackInfo.isBackupSwitchState()) {
            tempBackInfo.setType(0);
            mBackupList.add(tempBackInfo);
        }
        // 微信备份相关
        if (WechatBackupUtil.INSTANCE.initBackupBean().getWechatAllStatus()) {
            BackupInfo backupInfo = HSHBackupDao.getInstance().query(deVice.getSn(), deVice.getUserName(), 4);
            // With no stored record, a placeholder is shown in state 4 (DONE) with a
            // local-to-device detail line, so the row appears even before its first run.
            if (null == backupInfo) {
                backupInfo = new BackupInfo();
                backupInfo.setTitle(getString(R.string.wechat_backup));
                backupInfo.setType(4);
                backupInfo.setState(4);
                backupInfo.setDetail(HSApplication.getInstance().getString(R.string.local) + "-" + StringDeviceUitl.getStringByDevice(R.string.h100, -1));
            }
            mBackupList.add(backupInfo);
        }
        //通知adapter数据已经更新
        if (mBackupList != null && mBackupList.size() > 0) {
            // The message updates the header and empty-state views. Rows added later by the
            // network callbacks are announced through their own AUTO_IMPORT messages.
            Message message = new Message();
            message.what = BACK_UP;
            message.arg1 = DATA_EXIST;
            handler.sendMessage(message);
            mAdapter.notifyDataSetChanged();
        }
        // Writes the count of rows present so far. The H100 callback writes it again after its
        // rows are added.
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            tvHead.setText(getString(R.string.backup) + "(" + mBackupList.size() + ")");
        }
    }

    /**
     * 刷新备份任务进度
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HSProgressData progressData) {
        // Applies a task progress event to every row whose task id matches, but only if the task
        // is also in useRunningTaskList, which is where its used size is stored. A finished event
        // sets 100%, state 4 and the current time. Any other event computes the percentage from
        // the completed size against that stored size. Rows without a task id of their own share
        // the BackupInfo default and only match an event with that id. The fragment must be
        // attached, because getActivity is called.
        for (int i = 0; i < mBackupList.size(); i++) {
            if (mBackupList.get(i).getTaskId() == progressData.getTask_id()) {
                for (int j = 0; j < useRunningTaskList.size(); j++) {
                    if (useRunningTaskList.get(j).getTask_id() == progressData.getTask_id()) {
                        //完成
                        if (progressData.isFinish()) {
                            // A finished task is shown as 100% and DONE no matter what size the
                            // event reports, with the completion time taken on the phone.
                            mBackupList.get(i).setProgress(100);
                            mBackupList.get(i).setState(4);
                            mBackupList.get(i).setCompleteTime(ToolUtils.parseMillisToDate(System.currentTimeMillis()));
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    mAdapter.notifyDataSetChanged();


                                }
                            });
                        } else {
                            float use = progressData.getComplete_size();
                            float cap = useRunningTaskList.get(j).getUse();
                            // Percentage of used space completed, truncated by the int cast.
                            // Example: 250 of 1000 gives (250/1000)*100 = 25. If cap is 0 the
                            // float division gives Infinity (or NaN when use is also 0), and the
                            // cast turns that into Integer.MAX_VALUE (or 0).
                            int progress = (int) ((use / cap) * 100);
                            mBackupList.get(i).setProgress(progress);
                            mBackupList.get(i).setCompleteSize((long) use);
                            mBackupList.get(i).setFileSize((long) cap);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    mAdapter.notifyDataSetChanged();


                                }
                            });
                        }
                    }
                }

            }
        }
    }

    /**
     * 备份更新主线程回调方法
     *
     * @param bean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HSBackUpBean bean) {
        // Routes a backup update by its operation. The photo and WECHAT_BACK_UP operations update
        // only rows of their type, type 1, 0 or 4. The SD and USB-disk operations write the same
        // progress into every row in the list. Nothing is added, so an update for a row that was
        // never created is dropped.
        int progress = 0;
        if (bean.getBackUpOperate().equals(HSBackUpBean.BackUpOperate.PHOTO_TO_W100)) {

            progress = bean.getProgress();
            if (mBackupList.size() == 0) {
                return;
            }
            for (int i = 0; i < this.mBackupList.size(); i++) {
                // PHOTO_TO_W100 copies the incoming state, sizes and counts onto every type-1 row.
                // In practice there is at most one, since showPhotoAndWeChat adds one.
                if (this.mBackupList.get(i).getType() == 1) {
                    this.mBackupList.get(i).setState(bean.getState());
                    this.mBackupList.get(i).setProgress(progress);
                    this.mBackupList.get(i).setFileSize(bean.getTotalSize());
                    this.mBackupList.get(i).setCompleteSize(bean.getCompleteSize());
                    this.mBackupList.get(i).setTotalCount(bean.getTotalCount());
                    this.mBackupList.get(i).setCompleteCount(bean.getCompleteCount());
                    this.mAdapter.notifyDataSetChanged();
                }
            }
        } else if (bean.getBackUpOperate().equals(HSBackUpBean.BackUpOperate.PHOTO_TO_H100)) {
            progress = bean.getProgress();
            if (mBackupList.size() == 0) {
                return;
            }
            for (int i = 0; i < this.mBackupList.size(); i++) {
                // PHOTO_TO_H100 forces state 0 and rewrites the title and detail, so a row from
                // the DAO record picks up the running display text on its first update.
                if (this.mBackupList.get(i).getType() == 0) {
                    this.mBackupList.get(i).setState(0);
                    this.mBackupList.get(i).setTitle(getString(R.string.phone_photo));
                    this.mBackupList.get(i).setDetail(getString(R.string.local) + "-" + StringDeviceUitl.getStringByDevice(R.string.h100, -1));
                    this.mBackupList.get(i).setFilePath(bean.getFilePath());
                    this.mBackupList.get(i).setProgress(progress);
                    this.mBackupList.get(i).setCompleteSize(bean.getCompleteSize());
                    this.mBackupList.get(i).setFileSize(bean.getTotalSize());
                    this.mBackupList.get(i).setTotalCount(bean.getTotalCount());
                    this.mBackupList.get(i).setCompleteCount(bean.getCompleteCount());
                    //网速信息
                    this.mBackupList.get(i).setNetSpeed(bean.getNetworkSpeed());
                    // Setting type 0 again keeps the row reachable by the
                    // refresh_h100_Backup_State handler, which looks it up by that code.
                    this.mBackupList.get(i).setType(0);
                    this.mAdapter.notifyDataSetChanged();
                }
            }
        } else if (bean.getBackUpOperate().equals(HSBackUpBean.BackUpOperate.SD_TO_W100)) {
            progress = bean.getProgress();
            // These three operations carry no task id or type filter, so one event overwrites the
            // progress of all rows, H100 and W100 tasks included. The adapter is notified once per
            // row.
            for (int i = 0; i < this.mBackupList.size(); i++) {
                this.mBackupList.get(i).setProgress(progress);
                this.mAdapter.notifyDataSetChanged();
            }
        } else if (bean.getBackUpOperate().equals(HSBackUpBean.BackUpOperate.UDISK_A_TO_W100)) {
            progress = bean.getProgress();
            for (int i = 0; i < this.mBackupList.size(); i++) {
                this.mBackupList.get(i).setProgress(progress);
                this.mAdapter.notifyDataSetChanged();
            }
        } else if (bean.getBackUpOperate().equals(HSBackUpBean.BackUpOperate.UDISK_B_TO_W100)) {
            progress = bean.getProgress();
            for (int i = 0; i < this.mBackupList.size(); i++) {
                this.mBackupList.get(i).setProgress(progress);
                this.mAdapter.notifyDataSetChanged();
            }
        } else if (bean.getBackUpOperate().equals(HSBackUpBean.BackUpOperate.WECHAT_BACK_UP)) {

            progress = bean.getProgress();
            if (mBackupList.size() == 0) {
                return;
            }
            // The type-4 row is switched to running (0), and its detail, sizes, counts and network
            // speed are taken from the event.
            for (int i = 0; i < this.mBackupList.size(); i++) {
                if (this.mBackupList.get(i).getType() == 4) {
                    this.mBackupList.get(i).setState(0);
                    this.mBackupList.get(i).setDetail(getString(R.string.local) + "-" + StringDeviceUitl.getStringByDevice(R.string.h100, -1));
                    this.mBackupList.get(i).setFilePath(bean.getFilePath());
                    this.mBackupList.get(i).setProgress(progress);
                    this.mBackupList.get(i).setCompleteSize(bean.getCompleteSize());
                    this.mBackupList.get(i).setFileSize(bean.getTotalSize());
                    this.mBackupList.get(i).setTotalCount(bean.getTotalCount());
                    this.mBackupList.get(i).setCompleteCount(bean.getCompleteCount());
                    //网速信息
                    this.mBackupList.get(i).setNetSpeed(bean.getNetworkSpeed());
                    this.mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 备份更新主线程回调方法
     *
     * @param str
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String str) {
        // Reloads a row's state after a string event names which row to reload. Nothing happens
        // without a current device, even for the W100 case, which does not use the device.
        // onEventAccept also receives every String event, because EventBus sends a String to each
        // subscriber method taking String, so each method checks its own values.
        HSDeviceBean deVice = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if (null == deVice) {
            return;
        }
        String sn = deVice.getSn();
        String deviceName = deVice.getUserName();
        // The album row takes state, total count and completion time from the stored DAO record
        // for this device. If no record is found the row keeps its current values, but the adapter
        // is still refreshed.
        if ("refresh_h100_Backup_State".equals(str)) {
            for (int i = 0; i < mBackupList.size(); i++) {
                if (mBackupList.get(i).getType() == 0) {
                    BackupInfo backupInfo = HSHBackupDao.getInstance().query(sn, deviceName, 0);
                    if (null != backupInfo) {
                        mBackupList.get(i).setState(backupInfo.getState());
                        mBackupList.get(i).setTotalCount(backupInfo.getTotalCount());
                        mBackupList.get(i).setCompleteTime(backupInfo.getCompleteTime());
                    }
                    mAdapter.notifyDataSetChanged();
                }

            }
        } else if ("refresh_w100_Backup_State".equals(str)) {
            // The W100 timestamp is read from preferences again, and a 0 value leaves the rows as
            // they are. A non-zero value marks every type-1 row done with that time, using the
            // same format as showPhotoAndWeChat.
            photoToW100Date = (long) SharedPreferencesUtil.getParam(this.getActivity(), "PhotoToW100Time", 0L);
            KLog.e("photoToH100Date", photoToW100Date);
            if (photoToW100Date == 0L || photoToW100Date == 0) {
                return;
            }
            for (int i = 0; i < mBackupList.size(); i++) {
                if (mBackupList.get(i).getType() == 1) {
                    mBackupList.get(i).setState(4);
                    mBackupList.get(i).setCompleteTime(ToolUtils.dateToString(photoToW100Date, "yyyy.MM.dd  HH:mm"));
                    mAdapter.notifyDataSetChanged();
                }

            }
        } else if ("refresh_h100_Backup_WeChat_State".equals(str)) {
            // Same reload as the album case, for the type-4 row and its DAO record under type 4.
            for (int i = 0; i < mBackupList.size(); i++) {
                if (mBackupList.get(i).getType() == 4) {
                    BackupInfo backupInfo = HSHBackupDao.getInstance().query(sn, deviceName, 4);
                    if (null != backupInfo) {
                        mBackupList.get(i).setState(backupInfo.getState());
                        mBackupList.get(i).setTotalCount(backupInfo.getTotalCount());
                        mBackupList.get(i).setCompleteTime(backupInfo.getCompleteTime());
                        mBackupList.get(i).setState(backupInfo.getState());
                    }
                    mAdapter.notifyDataSetChanged();
                }

            }
        }


    }


    /**
     * 备份任务刷新
     *
     * @param bean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefresh(EventProtectBean bean) {
        // Sets the state of every backup row whose task id equals the event value. Only the
        // refresh key is handled here. pauseAndRestartTask also receives every EventProtectBean
        // and filters on its own keys.
        if (bean.getMsgKey().equals("refresh")) {
            int taskId = bean.getMsgValue();
            int state = bean.getMsgStatus();
            for (int n = 0; n < mBackupList.size(); n++) {
                if (taskId == mBackupList.get(n).getTaskId()) {
                    mBackupList.get(n).setState(state);

                }
            }
            mAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Section title whose text ends with the backup row count in parentheses. Bound in
     * onViewCreated before initData writes to it.
     */
    private TextView tvHead;
    /**
     * Tracks whether rv is visible. It starts true, matching the down arrow, and each click on
     * backup_title flips it.
     */
    private boolean isBackupExtand = true;
    /**
     * Set during getTaskList when a matched protect task is still running (ING). If it stays
     * false, device polling stops.
     */
    private boolean dataChanged = false;
    /**
     * Every sender in this class uses DATA_EXIST as arg1, so the else branches run only for a
     * message built some other way. After the switch, any message refreshes the empty state: if
     * none of the three sections has reported data, the title is hidden and the no-data view is
     * shown; otherwise the no-data view is hidden.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // AUTO_IMPORT and BACK_UP also make backup_title visible. PROTECT_DATA only clears its
            // flag, because the protect list has its own RecyclerView.
            switch (msg.what) {
                case AUTO_IMPORT:
                    if (msg.arg1 == DATA_EXIST) {
                        isImportNoData = false;
                        backup_title.setVisibility(View.VISIBLE);
                    } else {
                        isImportNoData = true;
                    }
                    break;
                case BACK_UP:
                    if (msg.arg1 == DATA_EXIST) {
                        backup_title.setVisibility(View.VISIBLE);
                        isBackupNoData = false;
                    } else {
                        isBackupNoData = true;
                    }
                    break;
                case PROTECT_DATA:
                    if (msg.arg1 == DATA_EXIST) {
                        isProtectNoData = false;
                    } else {
                        isProtectNoData = true;
                    }
                    break;
                // Refreshes one protect row whose adapter position is given in arg1, then asks the
                // manager to update from the device again. It uses protectDataItemAdapter, which
                // exists only after initProtectData has run.
                case PROTECT_REFRESH_POSITION_VIEW:
                    protectDataItemAdapter.notifyItemChanged(msg.arg1);
                    HSH100ProtectTaskManager.getInstance().updateDataFromDevice(getActivity());
                    break;

            }
            if (isImportNoData && isBackupNoData && isProtectNoData) {
                backup_title.setVisibility(View.GONE);
                ll_no_data.setVisibility(View.VISIBLE);
            } else {
                ll_no_data.setVisibility(View.GONE);
            }
        }
    };


    /**
     * The delete button opens a confirmation dialog whose left button only dismisses it. The
     * section header toggles the backup list: the first click hides rv and shows the up arrow, the
     * next click shows rv and the down arrow again.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_delete) {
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

                }
            });

            dialog.show();
        }
        if (v.getId() == R.id.backup_title) {
            if (isBackupExtand) {
                // Glide is bound to mActivity, so this path needs the fragment to be attached,
                // which it is whenever its view can be clicked.
                Glide.with(mActivity).load(R.mipmap.arrow_up_nor).into(iv_arrow);
                rv.setVisibility(View.GONE);
                isBackupExtand = false;
            } else {
                Glide.with(mActivity).load(R.mipmap.arrow_down_nor).into(iv_arrow);
                isBackupExtand = true;
                rv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stops the protect-task polling started in initProtectData before unregistering. It is called
     * on every device, including those where initProtectData never ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        HSH100ProtectTaskManager.getInstance().stopUpdateDataFromDevice();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Task status codes shared by backup rows and protect tasks. The fixed W100 states 0, 3 and 4
     * match ING, WAITING and DONE, and pauseAndRestartTask sends PAUSE or ING to the device.
     */
    public static final int PAUSE = 2;
    public static final int WAITING = 3;
    public static final int DONE = 4;
    public static final int ERROR = 5;
    public static final int CANCLE = 1;
    public static final int ING = 0;

    /**
     * 数据保护，暂停启动任务
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pauseAndRestartTask(EventProtectBean msg) {
        // Pauses or resumes the protect task whose id is the event value. The new status is sent
        // to the device, the local bean is updated so the row changes at once, the manager is
        // asked to update from the device, and the adapter is refreshed. Each disk list stops at
        // its first match. This reads protectListDisk_A and protectListDisk_B, so it relies on
        // initProtectData having created them.
        if (msg.getMsgKey().equals("PROTECT_STOP_RUNNING_TASK")) {
            for (int i = 0; i < protectListDisk_A.size(); i++) {
                if (protectListDisk_A.get(i).gethSTaskProtectItemBean().getTask_id() == msg.getMsgValue()) {
                    // The status goes to the device with the task id as a string, for example task
                    // 17 becomes "17". The same id is then looked for in disk B as well.
                    HSH100ProtectTaskManager.getInstance().setTaskStatus(getActivity(), msg.getMsgValue() + "", PAUSE);
                    protectListDisk_A.get(i).gethSTaskProtectItemBean().setTask_status(PAUSE);
                    HSH100ProtectTaskManager.getInstance().updateDataFromDevice(getActivity());
                    // This changes the object shared with mProtectList, so the row updates when
                    // its disk is expanded. When collapsed, the change shows on the next expand.
                    protectDataItemAdapter.notifyDataSetChanged();
                    break;
                }
            }

            for (int i = 0; i < protectListDisk_B.size(); i++) {
                if (protectListDisk_B.get(i).gethSTaskProtectItemBean().getTask_id() == msg.getMsgValue()) {
                    HSH100ProtectTaskManager.getInstance().setTaskStatus(getActivity(), msg.getMsgValue() + "", PAUSE);
                    protectListDisk_B.get(i).gethSTaskProtectItemBean().setTask_status(PAUSE);
                    HSH100ProtectTaskManager.getInstance().updateDataFromDevice(getActivity());
                    protectDataItemAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }

        // Despite its name, this key resumes a paused task by setting ING (0) on the device and
        // locally. It follows the same search and refresh steps as the pause case.
        if (msg.getMsgKey().equals("PROTECT_STOP_PAUSE_TASK")) {
            for (int i = 0; i < protectListDisk_A.size(); i++) {
                if (protectListDisk_A.get(i).gethSTaskProtectItemBean().getTask_id() == msg.getMsgValue()) {
                    HSH100ProtectTaskManager.getInstance().setTaskStatus(getActivity(), msg.getMsgValue() + "", ING);
                    protectListDisk_A.get(i).gethSTaskProtectItemBean().setTask_status(ING);
                    HSH100ProtectTaskManager.getInstance().updateDataFromDevice(getActivity());
                    protectDataItemAdapter.notifyDataSetChanged();
                    break;
                }
            }

            for (int i = 0; i < protectListDisk_B.size(); i++) {
                if (protectListDisk_B.get(i).gethSTaskProtectItemBean().getTask_id() == msg.getMsgValue()) {
                    HSH100ProtectTaskManager.getInstance().setTaskStatus(getActivity(), msg.getMsgValue() + "", ING);
                    protectListDisk_B.get(i).gethSTaskProtectItemBean().setTask_status(ING);
                    HSH100ProtectTaskManager.getInstance().updateDataFromDevice(getActivity());
                    protectDataItemAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * 通过事件总线获取正在运行，等待，完成的数据保护任务
     *
     * @param o
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTaskList(HSTaskProtectListInfoBean o) {
        // Merges a polled status list into the protect rows. For each task id that matches a
        // non-header row, a new bean copies the user, status, action, done time, path, sizes and
        // id, and replaces that row's bean. Polling stops when the list is absent, or when no
        // matched task is still running.
        dataChanged = false;
        List<HSTaskProtectItemBean> backupProtectListBean = null;
        if (o != null) {
            backupProtectListBean = o.getList_cm();
        }

        // A null event or a missing list_cm stops HSH100ProtectTaskManager polling right away, so
        // no rows change.
        if (backupProtectListBean == null) {
            HSH100ProtectTaskManager.getInstance().stopUpdateDataFromDevice();
            return;
        }
        if (backupProtectListBean.size() > 0) {
            for (int i = 0; i < backupProtectListBean.size(); i++) {
                HSTaskProtectItemBean backupBaseBeans = backupProtectListBean.get(i);
                // Only rows currently in mProtectList are checked, so tasks under a collapsed
                // header are skipped. A new bean is set on the row, which is the same object as in
                // the disk list, so the change remains after the header is expanded.
                for (int j = 0; j < mProtectList.size(); j++) {
                    if (mProtectList.get(j).isHeader()) {
                        continue;
                    }
                    if (backupBaseBeans.getTask_id() == mProtectList.get(j).gethSTaskProtectItemBean().getTask_id()) {
                        HSTaskProtectItemBean taskProtectItemBean = new HSTaskProtectItemBean();
                        taskProtectItemBean.setUser(backupBaseBeans.getUser());
                        taskProtectItemBean.setTask_status(backupBaseBeans.getTask_status());
                        taskProtectItemBean.setAction(backupBaseBeans.getAction());
                        taskProtectItemBean.setDone_time(backupBaseBeans.getDone_time());
                        taskProtectItemBean.setPath(backupBaseBeans.getPath());
                        taskProtectItemBean.setComplete_size(backupBaseBeans.getComplete_size());
                        taskProtectItemBean.setTotal_size(backupBaseBeans.getTotal_size());
                        taskProtectItemBean.setTask_id(backupBaseBeans.getTask_id());
                        mProtectList.get(j).sethSTaskProtectItemBean(taskProtectItemBean);
                        // One running task (status ING) is enough to keep polling. Tasks that are
                        // in the event but not in mProtectList do not count.
                        if (backupBaseBeans.getTask_status() == ING) {
                            dataChanged = true;
                        }
                    }
                }
            }
            if (!dataChanged) {
                HSH100ProtectTaskManager.getInstance().stopUpdateDataFromDevice();
            }
            // The adapter is refreshed only while the fragment is added and not detached, because
            // getActivity is needed to post the refresh.
            if (!isDetached() && isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        protectDataItemAdapter.notifyDataSetChanged();
                    }
                });
            }

        } else {
            // An empty status list stops HSH100TaskManager, not HSH100ProtectTaskManager, and only
            // while the fragment is attached.
            if (!isDetached() && isAdded()) {

                HSH100TaskManager.getInstance().stopUpdateDataFromDevice();
            }

        }
    }

    /**
     * Handles only the h100_offline string: it stores isOnline as false in the H100 preferences
     * and passes state 9 to HSPhoneAlbumBackupManager. Other String events are left to
     * onEventMainThread(String).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccept(String event) {
        if ("h100_offline".equals(event)) {
            SharedPreferencesUtil.setH100Param(getActivity(), "isOnline", false);
            HSPhoneAlbumBackupManager.getInstance().setBackupState(9);
        }
    }

    /**
     * Keeps the activity so callbacks and click handling can use it without getActivity. onDetach
     * clears it, and the protect header code checks it for null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }


}
