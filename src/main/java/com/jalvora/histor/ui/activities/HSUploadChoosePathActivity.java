/*
 * Lets the user pick a destination folder on one of several storage targets: an upload folder on a
 * w100 or h100 device, a local folder, or, in the offline-download modes, a BT file or an h100
 * download folder. onCreate reads tokens and gateways from preferences, binds the views and
 * registers a broadcast receiver, then initData and switchDevice choose between a disk list filled
 * by a quota request and a folder listing started through HSFileManager.query. The queryMatched
 * and queryFailed callbacks swap the loading, empty and error layouts and attach the adapter that
 * fits the device. Navigation state is shared by currentPath, rootPath and mTopNaviInfoStack, a
 * stack of breadcrumb views whose top tag is the folder on screen. The upload button hands
 * currentPath back through setResult.
 */
package com.jalvora.histor.ui.activities;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSDiskList;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.HSFileItemSet;
import com.jalvora.histor.bean.NaviInfo;
import com.jalvora.histor.bean.w100.HSEventBean;
import com.jalvora.histor.bt.BTAddFileManager;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.filesmodel.common.FileServiceManager;
import com.jalvora.histor.kutil.SP;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.transferlist.internalcopy.HSUploadFileManager;
import com.jalvora.histor.ui.adapters.HSFileAdapter;
import com.jalvora.histor.ui.adapters.h100.HSH100FileListAdapter;
import com.jalvora.histor.ui.adapters.w100.HSWDeviceFileListAdapter;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.ui.core.common.DiskComparator;
import com.jalvora.histor.ui.receivers.HSSDCardChangeReceiver;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.PathHorizontalLayout;
import com.jalvora.histor.ui.view.RenameDialog;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.RegexUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements OnFileSetUpdated so HSFileManager can report listings through queryMatched and
 * queryFailed, and DUPathOnclick so DeviceAdapter rows can hand a tapped disk back to
 * setDUPathOnclick; the adapter reaches that method by casting mContext, which is this activity.
 */
public class HSUploadChoosePathActivity extends BaseActivity implements
        HSFileManager.OnFileSetUpdated, View.OnClickListener, HSUploadFileManager.DUPathOnclick {

    private static final String TAG = "HSUploadDiskPath";
    private LinearLayout llPath;
    private RelativeLayout llUploadOperate;
    /**
     * Starting folder taken from the "choosePath" extra. switchDevice may trim its final character
     * for h100, or replace it with rootPath for local when it is not an existing directory.
     */
    private String choosePath;
    private Context mContext;
    private TextView mRightTxt;
    private ImageView mRightImg;
    private Button mUploadButton;

    private View lloperation;
    private TextView tvMessage;
    private ProgressBar progress;
    private TextView tvPercentage;
    private TextView mProgressNumber;
    private ImageView mProgressCancel;
    @BindView(R.id.out_list)
    ListView outList;
    private RelativeLayout mLoadLayout;
    private TextView mLoadTv;
    private ImageView mLoadImg;

    private String w100AccessToken;
    private String h100AccessToken;
    /**
     * Read from preferences in onCreate and overwritten by HSEventNoticeReceiver; w100 listing,
     * disk taps and reloads only proceed while it is true, and loadDataFail is shown otherwise.
     */
    private Boolean isLongConnectionBuild;

    /**
     * Base URLs for the quota request; when one is null or empty, the matching disk list request
     * is skipped and the disk list stays without an adapter.
     */
    private String saveGateway;
    private String h100saveGateway;
    //是否操作文件
    private Boolean isOperate = false;
    private boolean isRefresh = false;
    /**
     * True from LoadStart until LoadFinish, LoadNoData or CloudOffline; a tap on load_img is
     * ignored while it is true, so a reload cannot start over a running query.
     */
    private Boolean load = false;
    private HSFileManager mFileManager;
    private List<HSFileItemForOperation> mW100FileList = new ArrayList<>();
    private List<HSFileItemForOperation> mH100FileList = new ArrayList<>();
    private HSH100FileListAdapter mH100FileListAdapter;
    private HSWDeviceFileListAdapter mWDeviceFileListAdapter;
    /**
     * Result set that HSFileManager fills and that the w100 and h100 adapters wrap directly, so
     * removing items from it (keepBtData, filtrateProtectData, the clears in goBack) changes what
     * those lists show.
     */
    private HSFileItemSet mData;
    private HSFileAdapter mFileAdapter;
    /**
     * Folder returned by the upload button and used by reloads, folder creation and
     * showBottomChoosePath; it is distinct from getCurrentPath, which reads the breadcrumb stack.
     */
    private String currentPath = "/";
    private String newName;
    private int sourceDeviceNameId;
    /**
     * A string resource id used as a device selector (R.string.w100, R.string.h100, R.string.local
     * or R.string.udisk) in every switch of this activity.
     */
    private int destDeviceNameId;

    private Intent intent;
    private RenameDialog reNameDialog;
    /**
     * Level at which goBack stops walking upward: isRoot compares currentPath with it, and for
     * w100 and h100 reaching it switches back to the disk list.
     */
    private String rootPath = "/";
    private TextView tvReload;
    private ImageView imgLoadTip;
    private TextView tvLoadTip;
    /**
     * Set to true by showOfflineDialog and not reset anywhere here, so the offline dialog appears
     * at most once per activity instance.
     */
    private boolean isDialogShowing = false;

    private RelativeLayout mLoadDataTipsLayout;
    private ArrayList<Integer> mDeiviceList;
    private ListView mExternalListView;
    private ListView mListView;  //文件夹列表
    /**
     * Mounted disks in display order, internal disks first and external disks after, each group
     * sorted by DiskComparator; DeviceAdapter and DiskItemClickListener index into it by row
     * position.
     */
    private ArrayList<HSDiskList.DiskListBean> mMountediskList;
    private ArrayList<HSDiskList.DiskListBean> mExternalMountediskList;
    private DeviceAdapter deviceAdapter;
    private HSEventNoticeReceiver mEventNoticeReceiver;
    private HSSDCardChangeReceiver mHssdCardChangeReceiver;

    private TextView mEnsurePath;
    private HSUploadFileManager.DUPathOnclick duPathOnclick;
    private PathHorizontalLayout mPathLayout;

    private int preItem;
    private int currentItem;
    private List<HSFileItemForOperation> fileItemsList;
    private String diskPath;
    /**
     * Free bytes of the last tapped disk, total space minus used space, computed in
     * DiskItemClickListener.
     */
    private long availableSpace;
    private ArrayList<String> mEZDownloadList = new ArrayList<>();
    private ArrayList<String> mEZNameList = new ArrayList<>();

    /**
     * Breadcrumb stack. Entry 0 is shown in llDiskRootPath and later entries in mLinearTopNavi,
     * and each entry's view tag holds the folder path that getCurrentPath and the breadcrumb click
     * handler compare against.
     */
    private Stack<NaviInfo> mTopNaviInfoStack = new Stack<>();
    @BindView(2131297234)
    LinearLayout mLinearTopNavi;
    @BindView(2131297056)
    LinearLayout llDiskRootPath;
    private ArrayList<HSDiskList.DiskListBean> mInternalDiskList = new ArrayList<>(); //进行磁盘分组，内置磁盘位于外置磁盘上
    @BindView(2131297068)
    LinearLayout llNavi;

    /**
     * isDiskClick is set by a disk row tap and cleared only by a successful folder creation;
     * isFileClick is cleared by a disk tap and set by folder taps, folder creation or isRoot.
     * isRoot uses the pair to move currentPath back to diskPath once, on the first back press
     * after a disk tap.
     */
    private boolean isDiskClick = false;
    private boolean isFileClick = false;
    @BindView(2131297236)
    HorizontalScrollView mTopNaviScroll;

    /**
     * Order matters: setContentView precedes ButterKnife.bind and initView so the views exist, and
     * initView runs before initData because switchDevice immediately toggles those views and
     * starts queries. EventBus is registered first so path-change events can arrive as soon as the
     * screen is set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // permitAll removes StrictMode thread checks, so blocking work on the main thread, such as
        // the File.exists and isDirectory calls in switchDevice, is not flagged.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        mContext = this;
        setContentView(R.layout.activity_file_upload_location);
        initBaseActivity();
        // Right button starts as the Cancel text, which onClick handles under base_act_right_txt.
        setRightBtn(0, R.string.cancel);
        // Fills the @BindView fields (out_list, the two breadcrumb rows, llNavi and the scroll
        // view); anything using them, such as addToNaviList, must run after this call.
        ButterKnife.bind(this);
        w100AccessToken = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = (String) SharedPreferencesUtil.getParam(this, "saveGateway", "");
        isLongConnectionBuild = (boolean) SharedPreferencesUtil.getParam(this, "isLongConnectionBuild", false);
        // The h100 token and HTTP gateway come from helper singletons rather than preferences, and
        // feed showH100Disk.
        h100AccessToken = ToolUtils.getH100Token();
        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        initView();
        mEventNoticeReceiver = new HSEventNoticeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.histor.eventNoticeConnection.longConnectionBuild");
        intentFilter.addAction("com.histor.eventNoticeConnection.diskUnmounted");
        registerReceiver(mEventNoticeReceiver, intentFilter);
        initData();
    }

    /**
     * Pairs with onPause to report screen sessions to the analytics agent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Looks up the plain findViewById fields and routes the right buttons, the new-folder row, the
     * upload button, the reload image and the progress cancel image to onClick. The load layout
     * and the tips layout start hidden until a load begins.
     */
    private void initView() {
        mUploadButton =  findViewById(R.id.btn_upload);
        llPath =  findViewById(R.id.ll_path);
        llUploadOperate =  findViewById(R.id.ll_upload);
        mRightTxt =  findViewById(R.id.base_act_right_txt);
        mRightImg =  findViewById(R.id.base_act_right_img);
        mRightImg.setOnClickListener(this);
        mRightTxt.setOnClickListener(this);
        llPath.setOnClickListener(this);
        mUploadButton.setOnClickListener(this);
        mUploadButton.setText(R.string.upload_ensure_path);
        lloperation = findViewById(R.id.lloperation);
        tvMessage =  findViewById(R.id.tv_message);
        progress =  findViewById(R.id.progress);
        tvPercentage =  findViewById(R.id.tvPercentage);
        mProgressNumber = findViewById(R.id.mContent);
        mProgressCancel =  findViewById(R.id.progress_cancel);
        mLoadLayout =  findViewById(R.id.load_layout);
        mLoadTv =  findViewById(R.id.load_tv);
        mLoadImg =  findViewById(R.id.load_img);
        mLoadLayout.setVisibility(View.GONE);
        mLoadImg.setOnClickListener(this);
        mProgressCancel.setOnClickListener(this);
        mListView =  findViewById(R.id.file_list);
        mExternalListView = findViewById(R.id.external_device_list);
        mPathLayout =  findViewById(R.id.path_layout);
        //网络异常显示布局
        mLoadDataTipsLayout = findViewById(R.id.load_data_tips_layout);
        imgLoadTip =  findViewById(R.id.img_tips);
        tvLoadTip =  findViewById(R.id.tv_tips);
        tvReload =  findViewById(R.id.tv_reload);
        //初始化设为不可见
        mLoadDataTipsLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the animated loading image and hides both lists and the tips layout. Needs API 17 for
     * isDestroyed; the check keeps Glide.with from being called on a destroyed activity, which
     * Glide rejects.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void LoadStart(){
        load=true;
        mLoadDataTipsLayout.setVisibility(View.GONE);
        mExternalListView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        if(!isDestroyed()) {
            Glide.with(this).load(R.mipmap.loading)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(mLoadImg);
        }
    }

    /**
     * Shows the navigation bar and file list and clears the loading image with resource 0 so the
     * animation stops.
     */
    public void LoadFinish(){
        load=false;
        llNavi.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);

        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
    }

    /**
     * Empty-folder state; in BT offline-download mode the text says no BT data, because only BT
     * files and folders survive the filtering in keepBtData.
     */
    public void LoadNoData(){
        load=false;
        mExternalListView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.load_no_data);
        if(HSApplication.isSelectBtFromOfflineDownload){
            tvLoadTip.setText(mContext.getString(R.string.load_no_bt_data));
        }else{
            tvLoadTip.setText(mContext.getString(R.string.load_no_data));
        }
        tvReload.setVisibility(View.GONE);
    }

    /**
     * Error state reached from queryFailed, from a failed h100 quota request and from w100 paths
     * without a long connection; the reload text stays hidden.
     */
    private void loadDataFail() { //加载失败
        mListView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mExternalListView.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.load_fail);
        tvLoadTip.setText(mContext.getString(R.string.load_data_fail));
        tvReload.setVisibility(View.GONE);
    }


    /**
     * Offline state drawn inside the load layout: the offline image replaces the loading image,
     * its background is cleared, and the message text is made unclickable and grey.
     */
    public void CloudOffline(){
        isOperate=false;
        load=false;
        mExternalListView.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        mLoadImg.setImageResource(R.mipmap.offline);
        mLoadImg.setBackgroundResource(0);
        mLoadTv.setText(mContext.getString(R.string.w100_offline));
        mLoadTv.setClickable(false);
        mLoadTv.setTextColor(getResources().getColor(R.color.common_sub_text));
    }


    /**
     * Reads the extras that decide the target: in BT offline-download mode the device comes from
     * the "currentItem" extra (default 0), otherwise from HSApplication.CURRENT_MAIN_DEVICE.
     * switchDevice runs before handleFromOfflineDownload so the offline-download button changes
     * override the ones switchDevice sets.
     */
    private void initData() {
        intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            choosePath = bundle.getString("choosePath", "");
            if (HSApplication.isSelectBtFromOfflineDownload) { //离线下载
                destDeviceNameId = bundle.getInt("currentItem", 0);
            } else {
                destDeviceNameId = HSApplication.CURRENT_MAIN_DEVICE;
            }
            isRefresh = bundle.getBoolean("isRefresh");
        }

        setCenterTitle(StringUtil.getCenterTitle(mContext, choosePath));
        switchDevice();

        //离线下载
        handleFromOfflineDownload();

    }

    /**
     * Each call creates a fresh HSFileItemSet and HSFileManager bound to it. The switch only acts
     * for w100, h100 and local; any other destDeviceNameId leaves the screen without a listing.
     */
    private void switchDevice() {
        mData = new HSFileItemSet();
        mFileManager = new HSFileManager(this, mData);
        switch (destDeviceNameId){
            case R.string.w100:
                if (isLongConnectionBuild) {
                    // CHOOSE_DEFALUT_UPLOAD_PATH still equal to the select_upload_path text means
                    // no default folder has been chosen, so only the disk list is shown; otherwise
                    // the chosen path is listed directly. Either way showDiskAndSsd then requests
                    // the disk list.
                    if(HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH.equals(getString(R.string.select_upload_path))){
                        //W100上传：查看此设备显示
                        mExternalListView.setVisibility(View.VISIBLE);
                        setLeftBtn(0, R.string.cancel);
                        setRightBtn(0, 0);
                        llUploadOperate.setVisibility(View.GONE);
                        setCenterTitle(getString(destDeviceNameId));
                        mListView.setOnItemClickListener(new FileItemClickListener());

                    }else{  //已选中默认路径
                        loadW100Data(choosePath);
                    }
                    showDiskAndSsd();
                } else {
                    loadDataFail();
                }
                break;

            case R.string.h100:
                // Drops the final character of choosePath when it contains a slash and
                // ToolUtils.islastIndexEquals accepts it, so the breadcrumb split below works on a
                // path without a trailing separator.
                if (choosePath.contains("/") && ToolUtils.islastIndexEquals(choosePath)) {
                    choosePath = choosePath.substring(0, choosePath.length() - 1);
                }

                // A path outside the four disk markers checked by isH100PathValid opens on the
                // disk list, titled by device model; in BT offline-download mode the left Cancel
                // is not set.
                if (!isH100PathValid(choosePath)) { //非磁盘路径在"查看此设备"显示
                    //查看此设备
                    mExternalListView.setVisibility(View.VISIBLE);
                    if (StringDeviceUitl.isH90Device()) {
                        setCenterTitle(getString(R.string.device_h90));
                    } else if (StringDeviceUitl.isH101Device()) {
                        setCenterTitle(getString(R.string.device_h101));
                    } else {
                        setCenterTitle(getString(R.string.device_h100));
                    }
                    if(!HSApplication.isSelectBtFromOfflineDownload) {
                        setLeftBtn(0, R.string.cancel);
                    }
                    setRightBtn(0, 0);
                    llUploadOperate.setVisibility(View.GONE);
                    mListView.setOnItemClickListener(new FileItemClickListener());
                } else {    //磁盘路径直接显示
                    // Builds one breadcrumb per level from the disk root down. With a disk root R
                    // of /a/b and a choosePath of /a/b/c/d, the text after "R/" splits into c and
                    // d, pushing /a/b, then /a/b/c, then /a/b/c/d.
                    if (StringUtil.isH100RootPath(choosePath)) {
                        addToNaviList(choosePath);
                    } else {
                        String h100RootPath = StringUtil.getDiskRootPath(choosePath);
                        addToNaviList(h100RootPath);
                        if (choosePath.length() > h100RootPath.length()) {
                            String[] strings = choosePath.substring(h100RootPath.length() + 1, choosePath.length()).split("/");
                            if (strings.length > 0) {
                                for (int i = 0; i < strings.length; i++) {
                                    KLog.e(TAG, "paths[" + i + "]= " + strings[i]);
                                    h100RootPath += "/" + strings[i];
                                    addToNaviList(h100RootPath);

                                }
                            }
                        }
                    }
                    loadH100Data(choosePath);
                }
                // Runs for every h100 start, even when a folder is being listed, so the disk list
                // and mMountediskList are ready for goBack to return to.
                showH100Disk();
                break;

            // Local storage is rooted at HSApplication.SD; when choosePath is not an existing
            // directory, both currentPath and choosePath fall back to that root.
            case R.string.local:
                rootPath = HSApplication.SD;
                //判断是否该路径存在，若存在，则将选择目录列为当前目录；若不存在，则选择根目录为当前目录
                File file = new File(choosePath);
                if (file.exists() && file.isDirectory()) {
                    currentPath = choosePath;
                } else {
                    currentPath = rootPath;
                    choosePath = rootPath;
                }

                // The SD root gets a single breadcrumb labelled as internal storage; deeper paths
                // get one breadcrumb per level, built the same way as in the h100 branch.
                if (HSApplication.SD.equals(choosePath)) {
                    addToNaviList(choosePath);
                } else {
                    String localRootPath = StringUtil.getDiskRootPath(choosePath);
                    addToNaviList(localRootPath);

                    if (choosePath.length() > localRootPath.length()) {
                        String[] strings = choosePath.substring(localRootPath.length() + 1, choosePath.length()).split("/");
                        if (strings.length > 0) {
                            for (int i = 0; i < strings.length; i++) {
                                KLog.e(TAG, "paths[" + i + "]= " + strings[i]);
                                localRootPath += "/" + strings[i];
                                addToNaviList(localRootPath);
                            }
                        }
                    }
                }
                llNavi.setVisibility(View.VISIBLE);
                loadLocalData();
                break;
        }
    }

     /**
      * In BT offline-download mode the upload bar is hidden and the right button becomes Cancel,
      * which onClick uses to close the device list as well.
      */
     private void handleFromOfflineDownload() {  //离线下载
        if (HSApplication.isSelectBtFromOfflineDownload) {
            llUploadOperate.setVisibility(View.GONE);
            setRightBtn(0, R.string.cancel);
        }
    }

    /**
     * Returns false for an empty argument; otherwise returns true only when choosePath contains
     * disk_a, disk_b, /drives/usb or /drives/sd.
     */
    private boolean isH100PathValid(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        if(choosePath.contains("disk_a") || choosePath.contains("disk_b") || choosePath.contains("/drives/usb") || choosePath.contains("/drives/sd")){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Shows the loading state and registers this activity as the callback before querying; results
     * come back through queryMatched or queryFailed. A null file leaves the loading state on
     * screen.
     */
    protected void loadData(File file, HSFileManager.FileTypeFilter filter) {
        LoadStart();
        mFileManager.setmOnFileSetUpdated(this);

        if (file != null) {
            mFileManager.query(file.getAbsolutePath(), filter);
        }
    }
    //w100加载数据
    public void loadW100Data(String filePath) {
        // rootPath becomes the first path segment: "/mnt/disk_a1/x".split("/") gives "", "mnt",
        // "disk_a1", "x", so rootPath is "/mnt". A path with no slash has no element 1 and throws.
        setCurrentPath(filePath);
        rootPath = "/" + filePath.split("/")[1];
        loadData(new File(filePath), HSFileManager.FileTypeFilter.W_ALL);

        mWDeviceFileListAdapter = new HSWDeviceFileListAdapter(mContext, mData, false, true);
        mExternalListView.setVisibility(View.GONE);
        mListView.setOnItemClickListener(new FileItemClickListener());
        mPathLayout.setConvertChooseFilePath(currentPath);
        mPathLayout.setVisibility(View.GONE);
        addToNaviList(currentPath);
        setCenterTitle(StringUtil.getCenterTitle(mContext, currentPath));
        // When ToolUtils.findKeyCount(currentPath, "/") is above 2 the back button carries no
        // label; otherwise it is labelled with the w100 device name.
        if (ToolUtils.findKeyCount(currentPath, "/") > 2) {
            setLeftBtn(R.mipmap.back, 0);
        } else {
            setLeftBtn(R.mipmap.back, R.string.w100);
        }
        setRightBtn(0, R.string.cancel);
        mListView.setAdapter(mWDeviceFileListAdapter);
    }

    /**
     * Inflates one breadcrumb whose tag is its folder path and pushes it on mTopNaviInfoStack. For
     * local, the SD root goes to the root row prefixed with "selected:" and any other path goes to
     * the scrolling row, labelled by its last name after a trailing slash is stripped. For the
     * other devices the first entry, pushed onto an empty stack, goes to the root row and later
     * ones to the scrolling row.
     */
    private void addToNaviList(String path) {
        View v = LayoutInflater.from(this).inflate(R.layout.file_navi_item, null);
        TextView textView = (TextView) v.findViewById(R.id.tv_first_title);
        llNavi.setVisibility(View.VISIBLE);

        if (destDeviceNameId == R.string.local) {
            if (HSApplication.SD.equals(path)) {
                String centerTitle = getString(R.string.internal_storage);
                String displayRootPath = HSApplication.SD;
                textView.setText(mContext.getString(R.string.selected) + ":" + centerTitle);
                v.setTag(displayRootPath);
                llDiskRootPath.addView(v);
                mTopNaviInfoStack.push(new NaviInfo(v, 0));
            } else {
                if (path.endsWith("/")) {
                    path = path.substring(0, path.length() - 1);
                }
                String fileName = FileUtil.getFileName(path);
                textView.setText(fileName);
                v.setTag(path);
                mTopNaviInfoStack.push(new NaviInfo(v, 0));
                mLinearTopNavi.addView(v);
            }
        } else {
            String displayName = StringUtil.covertSystemFileName(mContext, path, null);
            if (mTopNaviInfoStack.size() == 0) {
                textView.setText(mContext.getString(R.string.selected) + ":" + displayName);
                v.setTag(path);
                llDiskRootPath.addView(v);
                mTopNaviInfoStack.push(new NaviInfo(v, 0));
            } else {
                textView.setText(displayName);
                v.setTag(path);
                mTopNaviInfoStack.push(new NaviInfo(v, 0));
                mLinearTopNavi.addView(v);
            }
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops entries until the top entry's tag equals the tapped view's tag, then
                // rebuilds both navi rows and reloads that folder. If the tapped tag is no longer
                // on the stack, the emptied stack starts again from the tapped entry.
                while (!getCurrentPath().equals(view.getTag())){
                    // Example: with stack tags /d, /d/a, /d/a/b, a tap on the /d/a crumb pops
                    // once, leaving /d/a on top, and the loop stops.
                    if(!mTopNaviInfoStack.empty()) {
                        mTopNaviInfoStack.pop();
                    } else {
                        mTopNaviInfoStack.push(new NaviInfo(view, 0));
                        break;
                    }
                }

                reloadNaviViews((String)view.getTag());
            }
        });

        // Keeps the newest, right-most breadcrumb in view after each push.
        autoMoveToRight();
    }

    /**
     * Posting defers fullScroll until after the pending layout pass, so the scroll view already
     * measures the breadcrumb just added.
     */
    private void autoMoveToRight() {
        mTopNaviScroll.post(new Runnable() {
            @Override
            public void run() {
                mTopNaviScroll.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * Path of the top breadcrumb, or "/" when the stack is empty, for example right after
     * clearNavi.
     */
    public String getCurrentPath() {
        if (mTopNaviInfoStack.size() > 0) {
            return (String) mTopNaviInfoStack.peek().getView().getTag();
        }

        return "/";
    }

    /**
     * Re-attaches every stacked breadcrumb, entry 0 to the root row and the rest to the scrolling
     * row, then lists the given path with the device's filter and updates the bottom buttons.
     */
    public void reloadNaviViews(String path) {

        // Both rows are emptied first because a view still attached to a parent cannot be added
        // again; addView would throw IllegalStateException.
        llDiskRootPath.removeAllViews();
        mLinearTopNavi.removeAllViews();
        if (mTopNaviInfoStack.size() > 0) {
            for (int j = 0; j < mTopNaviInfoStack.size(); j++) {
                if (j == 0) {
                    llDiskRootPath.addView(mTopNaviInfoStack.get(j).getView());
                } else {
                    mLinearTopNavi.addView(mTopNaviInfoStack.get(j).getView());
                }

            }
        }

        currentPath = path;
        if (destDeviceNameId == R.string.h100) {
            loadData(new File(currentPath), HSFileManager.FileTypeFilter.H_ALL);
        } else if (destDeviceNameId == R.string.w100) {
            loadData(new File(currentPath), HSFileManager.FileTypeFilter.ALL);
        } else if (destDeviceNameId == R.string.local){
            // Only local clears the shared items before querying; HSFileAdapter is rebuilt from
            // this list in queryMatched.
            mData.getFileItems().clear();
            loadData(new File(currentPath), HSFileManager.FileTypeFilter.ALL);
        }

     showBottomChoosePath();
    }

    //H100加载数据方法
    public void loadH100Data(String filePath) {
        // currentPath is updated before the user check, so a device whose user name is null keeps
        // the new path but nothing is loaded.
        setCurrentPath(filePath);
        if(HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN).getUserName()==null){
            return;
        }

        // rootPath becomes the parent of the disk root: if getDiskRootPath returns
        // "/drives/disk_a1", lastIndexOf("/") is 7 and the substring is "/drives". goBack treats
        // that level as the point to return to the disk list.
        rootPath = StringUtil.getDiskRootPath(choosePath);
        rootPath = rootPath.substring(0, rootPath.lastIndexOf("/"));
        showBottomChoosePath();
        loadData(new File(filePath), HSFileManager.FileTypeFilter.H_ALL);

        mH100FileListAdapter = new HSH100FileListAdapter(mContext, mData, false, true);
        mExternalListView.setVisibility(View.GONE);
        mListView.setOnItemClickListener(new FileItemClickListener());
        mPathLayout.setConvertChooseFilePath(currentPath);
        mPathLayout.setVisibility(View.GONE);
        setCenterTitle(StringUtil.getCenterTitle(mContext, currentPath));
        if (ToolUtils.findKeyCount(currentPath, "/") > 2) {
            setLeftBtn(R.mipmap.back, 0);
        } else if (StringDeviceUitl.isH90Device()) {
            setLeftBtn(R.mipmap.back, R.string.device_h90);
        } else if(StringDeviceUitl.isH101Device()) {
                setLeftBtn(R.mipmap.back, R.string.device_h101);
        } else {
            setLeftBtn(R.mipmap.back, R.string.h100);
        }
        setRightBtn(0, R.string.cancel);
        mListView.setAdapter(mH100FileListAdapter);
    }

    /**
     * Lists currentPath and wires HSFileAdapter to the items list of mData. The back label is the
     * local name only one level below SD: SD + "/Download" reduces to "/Download", which counts
     * one slash.
     */
    private void loadLocalData() {
        loadData(new File(currentPath), HSFileManager.FileTypeFilter.ALL);
        mFileAdapter = new HSFileAdapter(mContext, mData.getFileItems(), false, true);
        mExternalListView.setVisibility(View.GONE);
        mListView.setOnItemClickListener(new FileItemClickListener());
        mPathLayout.setConvertChooseFilePath(currentPath);
        mPathLayout.setVisibility(View.GONE);
        setCenterTitle(StringUtil.getCenterTitle(mContext, currentPath));

        String localPath = currentPath.replace(HSApplication.SD, "");
        if (ToolUtils.findKeyCount(localPath, "/") == 1) {
            setLeftBtn(R.mipmap.back, R.string.local);
        } else {
            setLeftBtn(R.mipmap.back, 0);
        }
        mListView.setAdapter(mFileAdapter);
    }

    /**
     * Asks the w100 gateway for disk space (action get_space, with mode=1 when
     * HSH100Util.isSupportVersion accepts V1.10.0). Mounted disks are split into internal and
     * external groups, each sorted, then concatenated internal first into mMountediskList. A null
     * list does nothing and an empty one shows a toast.
     */
    private void showDiskAndSsd() {  //W100查看此设备信息
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "get_space");
            if (HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                params.put("mode", "1");
            }

            HSOkHttp.getInstance()
                    .get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSDiskList>() {
                        @Override
                        public void onSuccess(int statusCode, HSDiskList hsDiskList) {
                            List<HSDiskList.DiskListBean> diskList = hsDiskList.getDisk_list();
                            if (diskList != null) {
                                mMountediskList = new ArrayList<>(); //设备总数据
                                mExternalMountediskList = new ArrayList<>(); //外置设备集合
                                if (diskList.size() > 0) {
                                    for (int i = 0; i < diskList.size(); i++) {
                                        String status = diskList.get(i).getStatus();
                                        int externalDisk = diskList.get(i).getExternal_disk();
                                        if (status.equals("mounted") ) { //如果是挂载的、外置，加入外置List
                                            if (externalDisk == 1) {
                                                mExternalMountediskList.add(diskList.get(i));
                                            } else { //内置盘
                                                mInternalDiskList.add(diskList.get(i));
                                            }
                                        }
                                    }
                                    Collections.sort(mInternalDiskList, new DiskComparator());
                                    Collections.sort(mExternalMountediskList, new DiskComparator());
                                    mMountediskList.addAll(mInternalDiskList);
                                    mMountediskList.addAll(mExternalMountediskList);
                                    mPathLayout.setVisibility(View.GONE);
                                    // One adapter instance is reused; it reads mMountediskList on
                                    // every call, so a new list appears through the same adapter.
                                    if (deviceAdapter == null) {
                                        deviceAdapter = new DeviceAdapter();
                                    }
                                    mExternalListView.setAdapter(deviceAdapter);
                                    mExternalListView.setOnItemClickListener(new DiskItemClickListener());
                                } else {
                                    Toast.makeText(mContext, getString(R.string.w100_no_sd), Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String result) {
                            HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, result);
                        }
                    });
        }
    }

    //H100查看此设备
    private void showH100Disk() {
        // Same quota request as showDiskAndSsd but through the h100 client, showing the loading
        // state while it runs. On success the disk list becomes visible only when the path is not
        // a disk path; any failure shows loadDataFail.
        if (h100saveGateway != null && h100saveGateway.length() > 0) {
            LoadStart();
            Map<String, String> params = new HashMap<>();
            params.put("access_token", h100AccessToken);
            params.put("action", "get_space");
            if (HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                params.put("mode", "1");
            }
            HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.0/quota",
                    params, new GsonResponseHandler<HSDiskList>() {
                        @Override
                        public void onSuccess(int statusCode, HSDiskList hsDiskList) {
                            load=false;
                            mLoadImg.setImageResource(0);
                            mLoadLayout.setVisibility(View.GONE);
                            if (!isH100PathValid(currentPath)) {
                                mExternalListView.setVisibility(View.VISIBLE);
                            }
                            List<HSDiskList.DiskListBean> diskList = hsDiskList.getDisk_list();
                            if (diskList != null && diskList.size() > 0) {
                                mMountediskList = new ArrayList<>(); //设备总数据
                                mExternalMountediskList = new ArrayList<>(); //外置设备集合
                                if (diskList.size() > 0) {
                                    for (int i = 0; i < diskList.size(); i++) {
                                        String status = diskList.get(i).getStatus();
                                        int externalDisk = diskList.get(i).getExternal_disk();
                                        if (status.equals("mounted")) { //如果是挂载的、外置，加入外置List
                                            if (externalDisk == 1) {
                                                mExternalMountediskList.add(diskList.get(i));
                                            } else { //内置盘
                                                mInternalDiskList.add(diskList.get(i));
                                            }
                                        }
                                    }
                                    Collections.sort(mInternalDiskList, new DiskComparator());
                                    Collections.sort(mExternalMountediskList, new DiskComparator());
                                    mMountediskList.addAll(mInternalDiskList);
                                    mMountediskList.addAll(mExternalMountediskList);
                                }
                                if (deviceAdapter == null) {
                                    deviceAdapter = new DeviceAdapter();
                                }

                                // The adapter and disk-tap listener are attached only when at
                                // least one mounted disk was found.
                                if (mMountediskList != null) {
                                    if (mMountediskList.size() > 0) {
                                        mExternalListView.setAdapter(deviceAdapter);
                                        mExternalListView.setOnItemClickListener(new DiskItemClickListener());
                                    }
                                }
                            }
                        }
                        @Override
                        public void onFailure(int statusCode, String result) {
                            loadDataFail();
                        }
                    });
        }
    }

    /**
     * Sets the field only; breadcrumbs and listing are left unchanged.
     */
    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    /**
     * The flag from HSFileManager is ignored; any failure shows the error state.
     */
    @Override
    public void queryFailed(boolean suc) {
      loadDataFail();
    }

    /**
     * Chooses the empty or finished state from the raw item count, then rebinds whichever adapter
     * exists, checked in the order local, w100, h100. While the disk list is visible the file list
     * stays hidden so the two lists never show together.
     */
    @Override
    public void queryMatched() {
        mLoadDataTipsLayout.setVisibility(View.GONE);
        if(mData.getFileItems().size()==0){
            LoadNoData();
        }else {
            LoadFinish();
        }

        //更新列表
        if (mFileAdapter != null) {
            // In BT offline-download mode, non-BT files are removed before the adapter is rebuilt,
            // leaving BT files and folders.
            if(HSApplication.isSelectBtFromOfflineDownload){//离线下载只能获取BT文件
                keepBtData();
            }
                // HSFileAdapter is recreated on each result because it was built from the items
                // list of mData.
                mFileAdapter = new HSFileAdapter(this, mData.getFileItems(), false, true);
                mListView.setAdapter(mFileAdapter);
                mFileAdapter.notifyDataSetChanged();
        } else if (mWDeviceFileListAdapter != null) {
            if (mExternalListView.getVisibility() == View.VISIBLE) {  //W100查看此设备按钮显示与列表文件时隐藏
                mListView.setVisibility(View.GONE);
            } else {
                mListView.setAdapter(mWDeviceFileListAdapter);
                mWDeviceFileListAdapter.notifyDataSetChanged();
            }
        } else if (mH100FileListAdapter != null) {
            if (mExternalListView.getVisibility() == View.VISIBLE) {
                mListView.setVisibility(View.GONE);
            } else {
                // h100 listings keep only BT files and folders in BT offline-download mode;
                // otherwise items matching filtrateProtectData's status and attribute checks are
                // removed.
                if (HSApplication.isSelectBtFromOfflineDownload) {
                    keepBtData();
                } else {
                    filtrateProtectData(mData);
                }
                mListView.setAdapter(mH100FileListAdapter);
                mH100FileListAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * 保留BT文件
     */
    private void keepBtData() {
        // Removes every item that is neither a BT file nor a folder; the index steps back after
        // each removal so the item that shifts into that slot is still checked. Example: a non-BT
        // file followed by a folder removes index 0, i returns to 0, the folder is kept and the
        // loop ends with i at 1.
        int i;
        for (i = 0; i < mData.getFileItems().size(); i++) {
            HSFileItemForOperation fileItemForOperation = mData.getFileItems().get(i);
            if (!HSTypeResource.get().isBtFile(fileItemForOperation.getFileItem().getExtraName()) && !fileItemForOperation.getFileItem().isDirectory()) {
                mData.getFileItems().remove(i);
                i--;
            }
        }
        // The loop leaves i equal to the remaining item count, so 0 means nothing survived.
        if (i == 0) {   //无BT文件显示空界面
            LoadNoData();
        }
    }


    /**
     * Dispatches the views wired in initView; base_act_right_img and left_img simply close the
     * screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_act_right_txt:
                finish();
                // Cancel in BT offline-download mode also closes the device list screen and clears
                // the mode flag so later screens run normally.
                if(((TextView) v).getText().equals(getString(R.string.cancel)) && HSApplication.isSelectBtFromOfflineDownload
                    && (HSDeviceListActivity.DEVICELIST_ACTIVITY != null)){
                    HSDeviceListActivity.DEVICELIST_ACTIVITY.finish();
                    HSApplication.isSelectBtFromOfflineDownload = false;
                }
                break;
            case R.id.base_act_right_img:
                finish();
                break;
                // Opens the new-folder dialog inside currentPath.
                case R.id.ll_path:
                    this.createFolder();
                   break;
            case R.id.btn_upload:
               //H100离线下载
                if (destDeviceNameId == R.string.h100 && HSApplication.isSelectDestFromOfflineDownload) {
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_SELECT_DOWNLOAD_DEST", currentPath);
                    setResult(RESULT_OK, intent);
                    this.finish();
                    break;
                }

                // The normal upload path is kept globally and per device serial in
                // HSUploadFileManager.pathMap, then returned with the RESULT_CHOOSE_PATH code
                // under the "choosePath" extra.
                HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = currentPath;
                HSUploadFileManager.pathMap.put(HSDeviceInfo.CURRENT_SN, currentPath);
                Intent intent = new Intent();
                intent.putExtra("choosePath", currentPath);
                Log.e(TAG, "choosePath: " + currentPath);
                setResult(HSUploadFileManager.RESULT_CHOOSE_PATH, intent);
                this.finish();
                break;
            case R.id.left_img:
                this.finish();
                break;
                // Reload after a failure: ignored while a load runs. After a disk tap it reloads
                // the disk root, since isDiskClick stays set until a folder is created; otherwise
                // it reloads currentPath with the device's filter.
                case R.id.load_img: //加载失败，点击重载
                    if (!load) {
                        switch (destDeviceNameId) {
                            case R.string.w100:
                                if (isLongConnectionBuild) {
                                    if(isDiskClick) {
                                        loadData(new File(diskPath), HSFileManager.FileTypeFilter.W_ALL);
                                    }else {
                                    loadData(new File(currentPath), HSFileManager.FileTypeFilter.W_ALL);
                                    }
                                } else {
                                    loadDataFail();
                                }
                                break;

                            case R.string.h100:
                                if(isDiskClick) {
                                    loadData(new File(diskPath), HSFileManager.FileTypeFilter.H_ALL);
                                }else {
                                    loadData(new File(currentPath), HSFileManager.FileTypeFilter.H_ALL);
                                }
                                break;
                            case R.string.udisk:
                                loadData(new File(currentPath), HSFileManager.FileTypeFilter.UD_ALL);
                                break;
                            case R.string.local:
                                loadData(new File(currentPath), HSFileManager.FileTypeFilter.ALL);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
        }
    }

    /**
     * Returns when the device is online or the dialog has already been shown, and only w100 source
     * or destination shows it; the message is the operation warning when isOperate is set and the
     * plain offline notice otherwise.
     */
    private void showOfflineDialog(boolean isOnline) {
        if (isOnline || isDialogShowing) {
            return;
        }
        isDialogShowing = true;
        if (destDeviceNameId == R.string.w100 ||sourceDeviceNameId == R.string.w100) {
            if (isOperate) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.w100_offline_tip));
                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.w100_offline));
                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    }

    /**
     * Handles the back key and the left top-bar button. At rootPath the screen closes, and in BT
     * offline-download mode it first relaunches the device list with only the h100 entry (when
     * saved) and "/drives" as path. Below root it moves to the parent folder in the way each
     * device needs.
     */
    private void goBack() {
        if ((destDeviceNameId == R.string.w100) || (sourceDeviceNameId == R.string.w100)) {  //w100
            if (isOperate) {
                Toast.makeText(mContext, getString(R.string.is_operate_tip), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (isRoot()) {
            if(HSApplication.isSelectBtFromOfflineDownload){  //返回至设备列表
                ArrayList<Integer> deivce = SharedPreferencesUtil.getDeviceList(this, "deviceList");
                Bundle bundle = new Bundle();
                ArrayList<Integer> devicelist = new ArrayList<>();
                if(deivce.contains(R.string.h100)){
                    devicelist.add(R.string.h100);
                }
                bundle.putIntegerArrayList("mDeiviceList",devicelist);
                bundle.putSerializable("type", HSFileManager.FileOperationType.NOP);
                bundle.putString("choosePath", "/drives");
                intent = new Intent(this, HSDeviceListActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            finish();
            return;
        }
        //当前的目录由物理文件获得
        File currFolder;
        switch (destDeviceNameId) {
            case R.string.local:
                if (isOperate) {
                    Toast.makeText(mContext, getString(R.string.is_operate_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Example: currentPath SD + "/A/B" has parent SD + "/A", so back lists that folder
                // and currentPath becomes SD + "/A/"; only the root itself is kept without a
                // trailing slash.
                currFolder = new File(currentPath).getParentFile();
                back(currFolder);
                //判断返回的目录，毕竟根目录是/storage/emulated/0/  而不是/
                currentPath = currFolder.getAbsolutePath().equals(rootPath) ? rootPath : currFolder.getAbsolutePath() + "/";
                mPathLayout.setConvertChooseFilePath(currentPath);
                break;
            case R.string.w100:
                currFolder = new File(currentPath).getParentFile();
                currentPath = currFolder.getAbsolutePath().equals(rootPath) ? rootPath : currFolder.getAbsolutePath() + "/";
                mPathLayout.setConvertChooseFilePath(currentPath);
                // Leaving a w100 disk root for its parent, while disks are known, returns to the
                // disk list and clears all breadcrumbs; otherwise the parent folder is listed.
                if (currFolder.getAbsolutePath().equals(rootPath) && mMountediskList != null && mMountediskList.size() > 0) { //w100根目录返回查看此设备
                    mLoadLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                    mExternalListView.setVisibility(View.VISIBLE);
                    mLoadDataTipsLayout.setVisibility(View.GONE);
                    llUploadOperate.setVisibility(View.GONE);
                    mPathLayout.setVisibility(View.GONE);

                    clearNavi();
                    lloperation.setVisibility(View.GONE);
                    setLeftBtn(0, R.string.cancel);
                    setRightBtn(0, 0);

                    setCenterTitle(getString(destDeviceNameId));
                } else {
                    back(currFolder);
                    llUploadOperate.setVisibility(View.VISIBLE);
                    mData.getFileItems().clear();
                    // The label threshold is 3 here, against 2 when descending, because
                    // currentPath now carries a trailing slash.
                    if (ToolUtils.findKeyCount(currentPath, "/") > 3) {
                        setLeftBtn(R.mipmap.back, 0);
                    } else {
                        setLeftBtn(R.mipmap.back, R.string.w100);
                    }
                    setRightBtn(0, R.string.cancel);
                    setCenterTitle(StringUtil.getCenterTitle(mContext, currentPath));
                }
                currentPath = currFolder.getAbsolutePath().equals(rootPath) ? rootPath : currFolder.getAbsolutePath() + "/";
                mPathLayout.setConvertChooseFilePath(currentPath);
                break;
            case R.string.h100:
                currFolder = new File(currentPath).getParentFile();
                // A path with no parent, such as "/", leaves the screen unchanged.
                if (currFolder == null) {
                    return;
                }
                currentPath = currFolder.getAbsolutePath().equals(rootPath) ? rootPath : currFolder.getAbsolutePath() + "/";
                mPathLayout.setConvertChooseFilePath(currentPath);
                // Runs with the parent path so the buttons follow the folder being entered.
                showBottomChoosePath();
                if (currFolder.getAbsolutePath().equals(rootPath)) { //H100根目录返回查看此设备
                    mLoadLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                    llUploadOperate.setVisibility(View.GONE);
                    mExternalListView.setVisibility(View.VISIBLE);
                    mLoadDataTipsLayout.setVisibility(View.GONE);
                    mPathLayout.setVisibility(View.GONE);
                    clearNavi();
                    lloperation.setVisibility(View.GONE);
                    // In BT offline-download mode the disk list keeps a back arrow and a right
                    // Cancel, so back can still return to the device list.
                    if (HSApplication.isSelectBtFromOfflineDownload) {
                        setLeftBtn(R.mipmap.back, 0);
                        setRightBtn(0, R.string.cancel);
                    } else {
                        setLeftBtn(0, R.string.cancel);
                        setRightBtn(0, 0);
                    }

                    if (StringDeviceUitl.isH90Device()) {
                        setCenterTitle(getString(R.string.device_h90));
                    } else if (StringDeviceUitl.isH101Device()) {
                        setCenterTitle(R.string.device_h101);
                    } else {
                        setCenterTitle(getString(destDeviceNameId));
                    }
                } else { //往上级返回
                    back(currFolder);
                    if(!HSApplication.isSelectBtFromOfflineDownload) {
                        llUploadOperate.setVisibility(View.VISIBLE);
                    }
                    setCenterTitle(StringUtil.getCenterTitle(mContext, currentPath));
                    if (ToolUtils.findKeyCount(currentPath, "/") > 3) {
                        setLeftBtn(R.mipmap.back, 0);
                    } else if (StringDeviceUitl.isH90Device()) {
                        setLeftBtn(R.mipmap.back, R.string.device_h90);
                    } else if (StringDeviceUitl.isH101Device()) {
                        setLeftBtn(R.mipmap.back, R.string.device_h101);
                    } else {
                        setLeftBtn(R.mipmap.back, R.string.h100);
                    }
                    mData.getFileItems().clear();
                }
                break;
            case R.string.udisk:
                if (isOperate) {
                    Toast.makeText(mContext, getString(R.string.is_operate_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                currFolder = new File(currentPath).getParentFile();
                back(currFolder);
                //判断返回的目录，毕竟根目录是/storage/emulated/0/  而不是/
                currentPath = currFolder.getAbsolutePath().equals(rootPath) ? rootPath : currFolder.getAbsolutePath() + "/";
                mPathLayout.setConvertChooseFilePath(currentPath);
                break;
            default:
                break;
        }
    }

    /**
     * Turns the choose-path controls on or off. For users named admin, or an empty name, a path
     * ending exactly at "Users" or "Users/" on disk_a1, disk_b1, disk_a2 or disk_b2 disables the
     * upload button, new-folder row and right buttons; "/drives/disk_a1/Users/x" keeps them
     * enabled. Any other user or path enables all four, and a missing device or user name changes
     * nothing.
     */
    private void showBottomChoosePath() {
        HSDeviceBean curDeviceBean =  HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if (curDeviceBean == null || curDeviceBean.getUserName() == null) {
            return;
        } else {
            String devUserName = curDeviceBean.getUserName();
            if (devUserName.equals("admin") || devUserName.equals("")) {
                if (currentPath.startsWith("/drives/disk_a1/Users") || currentPath.startsWith("/drives/disk_b1/Users") ||
                        currentPath.startsWith("/drives/disk_a2/Users") || currentPath.startsWith("/drives/disk_b2/Users")) {
                    if (currentPath.endsWith("Users/") || currentPath.endsWith("Users")) {
                        mRightTxt.setEnabled(false);
                        mRightImg.setEnabled(false);
                        mUploadButton.setEnabled(false);
                        llPath.setEnabled(false);
                    } else {
                        mRightTxt.setEnabled(true);
                        mRightImg.setEnabled(true);
                        mUploadButton.setEnabled(true);
                        llPath.setEnabled(true);
                    }
                } else {
                    mRightTxt.setEnabled(true);
                    mRightImg.setEnabled(true);
                    mUploadButton.setEnabled(true);
                    llPath.setEnabled(true);
                }
            } else {
                mRightTxt.setEnabled(true);
                mRightImg.setEnabled(true);
                mUploadButton.setEnabled(true);
                llPath.setEnabled(true);
            }
        }
    }

    /**
     * Hides and empties both breadcrumb rows and the stack, so getCurrentPath returns "/" until a
     * new crumb is pushed.
     */
    private void clearNavi() {
        llNavi.setVisibility(View.GONE);
        llDiskRootPath.removeAllViews();
        mLinearTopNavi.removeAllViews();
        mTopNaviInfoStack.clear();
    }

    /**
     * Lists the given folder with the device's filter and pops the top breadcrumb. Only the
     * scrolling row is rebuilt, from entry 1 upward; entry 0 stays attached in the root row.
     */
    private void back(File currFolder) {
        //取得上一层的文件目录
        mLinearTopNavi.removeAllViews();
        if (destDeviceNameId == R.string.h100) {
            loadData(currFolder, HSFileManager.FileTypeFilter.H_ALL);
        } else if (destDeviceNameId == R.string.w100) {
            loadData(currFolder, HSFileManager.FileTypeFilter.W_ALL);
        } else {
            loadData(currFolder, HSFileManager.FileTypeFilter.ALL);
        }

        if (mTopNaviInfoStack.size() > 0)
        mTopNaviInfoStack.pop();

        if(mTopNaviInfoStack.size()>1){
            for (int i = 1; i < mTopNaviInfoStack.size(); i++) {
                mLinearTopNavi.addView(mTopNaviInfoStack.get(i).getView());
            }
        }
    }

    /**
     * Notifies the local adapter if present, otherwise the w100 one; the h100 adapter is not
     * refreshed here.
     */
    public void refreshData() {
        if (mFileAdapter != null) {
            mFileAdapter.notifyDataSetChanged();
        } else if (mWDeviceFileListAdapter != null) {
            mWDeviceFileListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           goBack();
            // super is not called for back, so the platform's own back handling does not start and
            // goBack alone decides whether the screen closes.
            return false;
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Left top-bar button behaves like the back key.
     */
    @Override
    public void onTopBarClickLeft() {
        goBack();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    /**
     * The first call after a disk tap, before any folder tap, moves currentPath to diskPath.
     * Example: diskPath "/drives/disk_a1" with rootPath "/drives" is not root, so goBack lists
     * "/drives" and from there returns to the disk list.
     */
    boolean isRoot() {
        if (isDiskClick && !isFileClick) {
            currentPath = diskPath;
            isFileClick = true;
        }
        if (currentPath.equals(rootPath)) {
            return true;
        }
        return false;
    }

    /**
     * Shows a new-folder dialog whose confirm button checks the name in order: non-empty, at most
     * 64 characters, not rejected by RegexUtil.isReName, and not starting with a dot. Only h100
     * and w100 create a folder; for other devices the dialog simply closes.
     */
    private void createFolder() {
        reNameDialog = new RenameDialog(this, RenameDialog.TYPE_NEW_FOLDER);
        reNameDialog.show();
        reNameDialog.setConfirmBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newName = reNameDialog.getFilename();
                if (TextUtils.isEmpty(newName)) {
                    Toast.makeText(mContext, getString(R.string.name_not_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(newName.length()>64){
                    ToastUtil.showShortToast(R.string.tip_rename);
                    return;
                }
                if(RegexUtil.isReName(newName)){
                    Toast.makeText(mContext, getString(R.string.name_tip) + RegexUtil.rename,  Toast.LENGTH_SHORT).show();
                    return;
                }

                // substring(0,1) cannot fail here because empty names were rejected above.
                if (newName.substring(0,1).equals(".")) {
                    Toast.makeText(HSUploadChoosePathActivity.this, getString(R.string.rename_no_point), Toast.LENGTH_SHORT).show();
                    return;
                }

                switch (destDeviceNameId) {
                    case R.string.h100:
                        reNameDialog.dismiss();
                        FileServiceManager.getInstance(HSUploadChoosePathActivity.this).mkdirByH100(currentPath, newName, new FileServiceManager.CreateFolderCallBack() {
                            @Override
                            public void createFolderSuccess(Object object) {
                                // h100 reports the new folder under "path"; an empty value skips
                                // the toast and navigation. On success the screen moves into the
                                // new folder, clears isDiskClick so reloads use currentPath, and
                                // adds a breadcrumb.
                                JSONObject obj = (JSONObject) object;
                                String objPath = obj.optString("path");
                                if (!TextUtils.isEmpty(objPath)) {
                                    Toast.makeText(mContext, newName + " " + getString(R.string.create_folder_success), Toast.LENGTH_SHORT).show();
                                    currentPath = objPath;
                                    isDiskClick = false;
                                    isFileClick = true;
                                    mPathLayout.setConvertChooseFilePath(currentPath);
                                    setCenterTitle(StringUtil.getCenterTitle(mContext, currentPath));
                                    addToNaviList(currentPath);
                                    loadData(new File(currentPath), HSFileManager.FileTypeFilter.H_ALL);
                                    refreshData();
                                }
                            }
                            @Override
                            public void createFolderFail(int errorCode) {
                                Toast.makeText(mContext, getString(R.string.create_folder_fail), Toast.LENGTH_SHORT).show();
                                HSW100Util.responseFailureProc(HSUploadChoosePathActivity.this, errorCode);
                            }
                        });
                        break;
                    case R.string.w100:
                        reNameDialog.dismiss();
                        FileServiceManager.getInstance(HSUploadChoosePathActivity.this).mkdirByW100(currentPath, newName, new FileServiceManager.CreateFolderCallBack() {
                            @Override
                            public void createFolderSuccess(Object object) {
                                Toast.makeText(mContext, newName + " " + getString(R.string.create_folder_success), Toast.LENGTH_SHORT).show();
                                // w100 passes the new folder path as the callback object, used
                                // through toString.
                                currentPath = object.toString();
                                isDiskClick = false;
                                isFileClick = true;
                                mPathLayout.setConvertChooseFilePath(currentPath);
                                addToNaviList(currentPath);
                                loadData(new File(currentPath), HSFileManager.FileTypeFilter.W_ALL);
                                refreshData();
                            }
                            @Override
                            public void createFolderFail(int errorCode) {
                                Toast.makeText(mContext, getString(R.string.create_folder_fail), Toast.LENGTH_SHORT).show();
                                HSW100Util.responseFailureProc(HSUploadChoosePathActivity.this, errorCode);
                            }
                        });
                        break;

                    default:
                        break;
                }
                // Runs after every branch, so devices without a case still get the keyboard closed
                // and the dialog dismissed.
                reNameDialog.closeSoftInput();
                reNameDialog.dismiss();
            }
        });

        reNameDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reNameDialog.closeSoftInput();
                reNameDialog.dismiss();
            }
        });
    }

    /*过滤受保护文件*/
    private void filtrateProtectData(HSFileItemSet mlist) {
        // Removes items whose double-backup status is 2, 3, 6 or 7 or whose file attribute is 6, 8
        // or 17; after each removal the index steps back so the shifted item is checked.
        for (int i = 0; i < mlist.getFileItems().size(); i++) {
            HSFileItem fileItem = mlist.getFileItems().get(i).getFileItem();
            if (fileItem.getDouble_backup_status() == 2 || fileItem.getDouble_backup_status() == 3 ||
                    fileItem.getDouble_backup_status() == 7 || fileItem.getDouble_backup_status() == 6
                    || fileItem.getFile_attr() == 6 || fileItem.getFile_attr() == 8 || fileItem.getFile_attr() == 17) {
                mlist.getFileItems().remove(i);
                i--;
            }
        }
    }


 /**
  * Undoes the receiver and EventBus registrations made in onCreate; the receiver reference is
  * cleared so the unregister happens only once.
  */
 @Override
 protected void onDestroy() {
     super.onDestroy();
     if (mEventNoticeReceiver != null) {
         unregisterReceiver(mEventNoticeReceiver);
         mEventNoticeReceiver = null;
     }
     EventBus.getDefault().unregister(this);
 }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //-------------------------------------------------------------------------------------------
    // EventBus

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        // Only CHANGE_DEFALUT_PATH_SUCCESS is handled. When the chosen path has the same length as
        // DEFALUT_UPLOAD_PATH it adopts that default and records it for the current serial, then
        // reattaches deviceAdapter so the row labels redraw.
        if ("CHANGE_DEFALUT_PATH_SUCCESS".equals(event)) {
            if (HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH.length() ==  HSApplication.DEFALUT_UPLOAD_PATH.length()) {
                HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = HSApplication.DEFALUT_UPLOAD_PATH;
                HSUploadFileManager.pathMap.put(HSDeviceInfo.CURRENT_SN,  HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH);
            }
            mExternalListView.setVisibility(View.VISIBLE);
            mExternalListView.setAdapter(deviceAdapter);
        }
    }

    //盘符作用，拿到磁盘设置成默认路径
    @Override
    public void setDUPathOnclick(HSDiskList.DiskListBean itemChecked) {
        // Maps the tapped disk to a mark: a path containing disk_a gives 1, otherwise disk_b gives
        // 2; paths with neither are ignored. disk_a is tested first, so a path containing both
        // gives 1.
        int diskMark = 0;
        if(itemChecked.getDisk_path().contains("disk_a")) {
            diskMark = 1;
        } else if (itemChecked.getDisk_path().contains("disk_b")) {
            diskMark = 2;
        }
        if (diskMark == 1 || diskMark == 2) {
            HSUploadFileManager.getInstance().setDefaultUploadPath(mContext, diskMark);
        }
    }

    /**
     * Builds rows for mMountediskList: divider, standby icon, usage text and bar, the default-path
     * action, the disk name and an icon chosen by disk type.
     */
    class DeviceAdapter extends BaseAdapter {
        /**
         * Position of the first external disk row rendered; that row, and any row while this is
         * still -1, turns its divider on.
         */
        private int firstExternalDiskPosition = -1;

        @Override
        public int getCount() {
            return mMountediskList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMountediskList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView with a ViewHolder kept in its tag, so the lookups run only when a row
         * is first inflated.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                Log.e(TAG,"getView111111");
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_device_list_item, parent, false);
                viewHolder.dividerView = convertView.findViewById(R.id.divider);
                viewHolder.mDeviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
                viewHolder.mDiskStatus = (ImageView) convertView.findViewById(R.id.imgDiskStatus);
                viewHolder.mDeviceName = (TextView) convertView.findViewById(R.id.device_name);
                viewHolder.mUploadPath = (TextView) convertView.findViewById(R.id.tv_upload_path);
                viewHolder.mDeviceCapacity = (TextView) convertView.findViewById(R.id.device_capacity);
                viewHolder.mProgress = (ProgressBar) convertView.findViewById(R.id.progress);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final HSDiskList.DiskListBean itemChecked = mMountediskList.get(position);
            String diskTpye = itemChecked.getDisk_type();

            if ("share".equals(diskTpye)) {
                viewHolder.dividerView.setVisibility(View.VISIBLE);
            } else if (itemChecked.getExternal_disk() == 1) { //external_disk   1是外置盘，0是内置盘
                // Internal disks come first in mMountediskList, so the first external row seen
                // marks the start of the external group.
                if (firstExternalDiskPosition == -1 || position == firstExternalDiskPosition) {
                    firstExternalDiskPosition = position;
                    viewHolder.dividerView.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.dividerView.setVisibility(View.GONE);
                viewHolder.mDiskStatus.setVisibility(itemChecked.getIf_standby()==1? View.VISIBLE:View.GONE);
            }

            // Shared disks show a visible-to-all label with no usage bar; others show used/total
            // sizes.
            if (itemChecked.getDisk_type().equals("share")) {
                viewHolder.mDeviceCapacity.setText(mContext.getString(R.string.all_user_see));
                viewHolder.mProgress.setVisibility(View.GONE);
            } else {
                viewHolder.mDeviceCapacity.setText((HSFileUtil.formatFromSize(itemChecked.getUsed())
                        + "/" + HSFileUtil.formatFromSize(itemChecked.getTotal_space())));
                if (itemChecked.getTotal_space() != 0) {
                    // Percentage rounded from a float division: 250 used of 1000 total gives 25; a
                    // total of 0 skips the bar so nothing is divided by zero.
                    int progress = Math.round((((float) itemChecked.getUsed()) / itemChecked.getTotal_space()) * 100);
                    viewHolder.mProgress.setVisibility(View.VISIBLE);
                    viewHolder.mProgress.setProgress(progress);
                }
            }

            //内置盘
            if(itemChecked.getExternal_disk()==0 && itemChecked.getStatus().equals("mounted")
                    && !itemChecked.getDisk_type().equals("share") && itemChecked.getDisk_path().contains("disk")
                    && !HSApplication.isSelectBtFromOfflineDownload && !HSApplication.isSelectDestFromOfflineDownload) {
                // Reached only for mounted internal disks that are not share, whose path contains
                // "disk", outside both offline-download modes. A disk already holding
                // DEFALUT_UPLOAD_PATH shows a grey, disabled default label; others get a blue
                // action that calls setDUPathOnclick.
                if (itemChecked.getDisk_path().contains(HSApplication.DEFALUT_UPLOAD_PATH)) {
                    viewHolder.mUploadPath.setText(mContext.getString(R.string.default_upload_path));
                    viewHolder.mUploadPath.setTextColor(getResources().getColor(R.color.gray));
                    viewHolder.mUploadPath.setEnabled(false);
                } else {
                    viewHolder.mUploadPath.setEnabled(true);
                    viewHolder.mUploadPath.setText(mContext.getString(R.string.set_default_upload_path));
                    viewHolder.mUploadPath.setTextColor(getResources().getColor(R.color.blue));
                    if (mContext instanceof HSUploadFileManager.DUPathOnclick) {
                        duPathOnclick = (HSUploadFileManager.DUPathOnclick) mContext;   //盘符作用，拿到磁盘设置成默认路径
                        viewHolder.mUploadPath.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The text switches to the change label right away; the later
                                // CHANGE_DEFALUT_PATH_SUCCESS event reattaches the adapter so the
                                // rows are redrawn.
                                TextView textView = (TextView) v.findViewById(R.id.tv_upload_path);
                                textView.setText(mContext.getString(R.string.change_default_upload_path));
                                duPathOnclick.setDUPathOnclick(itemChecked);
                            }
                        });
                    }
                }
            } else {
                viewHolder.mUploadPath.setText("");
            }

            // Disk names come from the w100 or h100 naming helper according to the target device.
            if (destDeviceNameId == R.string.w100) {
                viewHolder.mDeviceName.setText(StringUtil.getWDiskName(HSUploadChoosePathActivity.this, itemChecked));
            } else if (destDeviceNameId == R.string.h100) {
                viewHolder.mDeviceName.setText(StringUtil.getHDiskName(HSUploadChoosePathActivity.this, itemChecked));
            }

            if (diskTpye.equals("ssd")) {
                viewHolder.mDeviceIcon.setBackgroundResource(R.mipmap.w100_ssd_def);
            } else if (diskTpye.equals("sd")) {
                viewHolder.mDeviceIcon.setBackgroundResource(R.mipmap.sd_def);
            } else if (diskTpye.equals("udisk_a")) {
                viewHolder.mDeviceIcon.setBackgroundResource(R.mipmap.usb_2_def);
            } else if (diskTpye.equals("udisk_b")) {
                viewHolder.mDeviceIcon.setBackgroundResource(R.mipmap.usb_3_def);
            } else if (diskTpye.equals("disk_a") || diskTpye.equals("disk_b")) {
                viewHolder.mDeviceIcon.setBackgroundResource(R.mipmap.disk_def);
            } else if (diskTpye.equals("share")) {
                viewHolder.mDeviceIcon.setBackgroundResource(R.mipmap.public_def);
            }
            return convertView;
        }
    }
    /**
     * Row views looked up once per inflated row and kept in the row's tag.
     */
    private class ViewHolder {
        TextView mDeviceName;
        TextView mDeviceCapacity;
        TextView mUploadPath;
        ProgressBar mProgress;
        ImageView mDeviceIcon;
        ImageView mDiskStatus;
        View dividerView;
    }

    //查看此设备 盘目录列表点击事件
    class DiskItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Opening a disk sets isDiskClick, clears isFileClick and makes the disk's parent the
         * rootPath: "/drives/disk_a1" gives rootPath "/drives", so back from the disk root returns
         * here. w100 needs the long connection, else the error state shows and both paths become
         * "/".
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            isDiskClick = true;
            isFileClick = false;
            llNavi.setVisibility(View.VISIBLE);
            if (destDeviceNameId == R.string.w100) { //W100
                if (isLongConnectionBuild) {
                    diskPath = mMountediskList.get(position).getDisk_path();
                    long totalSpace = mMountediskList.get(position).getTotal_space();
                    long used = mMountediskList.get(position).getUsed();
                    availableSpace = totalSpace - used;
                    File file = new File(diskPath);
                    currentPath = diskPath;
                    rootPath = file.getParentFile().getAbsolutePath();
                    loadData(new File(mMountediskList.get(position).getDisk_path()), HSFileManager.FileTypeFilter.W_ALL);
                    mWDeviceFileListAdapter = new HSWDeviceFileListAdapter(mContext, mData, false, true);
                    mExternalListView.setVisibility(View.GONE);
                    mPathLayout.setVisibility(View.GONE);
                    mPathLayout.setConvertChooseFilePath(diskPath);
                    addToNaviList(diskPath);
                    mListView.setAdapter(mWDeviceFileListAdapter);
                    llUploadOperate.setVisibility(View.VISIBLE);
                    setCenterTitle(StringUtil.getCenterTitle(mContext, currentPath));
                    setLeftBtn(R.mipmap.back, R.string.w100);
                    setRightBtn(0, R.string.cancel);
                } else { //设备离线
                    loadDataFail();
                    rootPath = diskPath = "/";

                }
            } else if (destDeviceNameId == R.string.h100) { //H100
                HSDiskList.DiskListBean diskListBean = mMountediskList.get(position);
                // For a mounted internal disk, UPLOAD_CLICK_FROM records 1 for a share disk and 2
                // for disk_a or disk_b; other disks leave it unchanged.
                if (diskListBean.getStatus().equals("mounted") && diskListBean.getExternal_disk() == 0) {
                    if (diskListBean.getDisk_type().equals("share")) {
                        HSApplication.UPLOAD_CLICK_FROM = 1;
                    } else if (diskListBean.getDisk_type().equals("disk_a") || diskListBean.getDisk_type().equals("disk_b")) {
                        HSApplication.UPLOAD_CLICK_FROM = 2;
                    }
                }
                diskPath = mMountediskList.get(position).getDisk_path();
                long totalSpace = mMountediskList.get(position).getTotal_space();
                long used = mMountediskList.get(position).getUsed();
                availableSpace = totalSpace - used;
                File file = new File(diskPath);
                currentPath = diskPath;
                rootPath = file.getParentFile().getAbsolutePath();
                showBottomChoosePath();
                loadData(new File(mMountediskList.get(position).getDisk_path()), HSFileManager.FileTypeFilter.H_ALL);
                mH100FileListAdapter = new HSH100FileListAdapter(mContext, mData, false, true);
                mExternalListView.setVisibility(View.GONE);
                mPathLayout.setVisibility(View.GONE);
                mPathLayout.setConvertChooseFilePath(diskPath);
                addToNaviList(diskPath);
                llUploadOperate.setVisibility(View.VISIBLE);
                setCenterTitle(StringUtil.getCenterTitle(mContext, currentPath));
                if (StringDeviceUitl.isH90Device()) {
                    setLeftBtn(R.mipmap.back, R.string.device_h90);
                } else if (StringDeviceUitl.isH101Device()) {
                    setLeftBtn(R.mipmap.back, R.string.device_h101);
                } else {
                    setLeftBtn(R.mipmap.back, R.string.h100);
                }
                setRightBtn(0, R.string.cancel);
                mListView.setAdapter(mH100FileListAdapter);
            }
            // Applied last so the offline-download buttons override the ones just set.
            handleFromOfflineDownload();
        }
    }

    /**
     * In BT offline-download mode a file tap selects a BT file: files over 1024 * 1024 = 1,048,576
     * bytes are refused. A BT file is handed to BTAddFileManager with the device, its folder is
     * saved as BT_PATH, the mode flag is cleared and this screen and the device list close; other
     * files are ignored. Folder taps list the folder with the device's filter and push a
     * breadcrumb.
     */
    private class FileItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HSFileItemForOperation itemForOperation = mData.getFileItems().get(position);
            if (!itemForOperation.getFileItem().isDirectory() && (HSApplication.isSelectBtFromOfflineDownload)) {
                HSFileItem hsFileItem = itemForOperation.getFileItem();
                if (hsFileItem.getFileSize() > (1024 * 1024)) {
                    ToastUtil.showShortToast(R.string.bt_too_big);
                    return;
                }
                if (HSTypeResource.get().isBtFile(hsFileItem.getExtraName())) {
                    BTAddFileManager mManager = BTAddFileManager.getInstance();
                    mManager.setBtFileItem(hsFileItem);
                    mManager.setHaveContent(true);
                    mManager.setBtDevice(destDeviceNameId);
                    SP.deviceSet("BT_PATH", currentPath);
                    HSApplication.isSelectBtFromOfflineDownload = false;
                    finish();
                    if (HSDeviceListActivity.DEVICELIST_ACTIVITY != null) {
                        HSDeviceListActivity.DEVICELIST_ACTIVITY.finish();
                    }
                }
                return;
            }
            if (itemForOperation.getFileItem().isDirectory()) {
                // currentPath changes before the switch, so every branch lists and records the
                // tapped folder.
                currentPath = itemForOperation.getFileItem().getFilePath();
                switch (destDeviceNameId) {
                    case R.string.w100:
                        isFileClick = true;
                        //加载数据
                        loadData(new File(currentPath), HSFileManager.FileTypeFilter.W_ALL);
                        //设置标题、左边按钮
                        setCenterTitle(StringUtil.getCenterTitle(mContext, currentPath));
                        if (ToolUtils.findKeyCount(currentPath, "/") > 2) {
                            setLeftBtn(R.mipmap.back, 0);
                        } else {
                            setLeftBtn(R.mipmap.back, R.string.w100);
                        }
                        mPathLayout.setConvertChooseFilePath(currentPath);
                        addToNaviList(currentPath);
                        break;
                    case R.string.h100:
                        isFileClick = true;
                        showBottomChoosePath();
                        loadData(new File(currentPath), HSFileManager.FileTypeFilter.H_ALL);
                        setCenterTitle(StringUtil.getCenterTitle(mContext, currentPath));
                        if (ToolUtils.findKeyCount(currentPath, "/") > 2) {
                            setLeftBtn(R.mipmap.back, 0);
                        }  else if (StringDeviceUitl.isH90Device()) {
                            setLeftBtn(R.mipmap.back, R.string.device_h90);
                        } else if (StringDeviceUitl.isH101Device()) {
                            setLeftBtn(R.mipmap.back, R.string.device_h101);
                        } else {
                            setLeftBtn(R.mipmap.back, R.string.h100);
                        }
                        mPathLayout.setConvertChooseFilePath(currentPath);
                        addToNaviList(currentPath);
                        Log.d("currFolder", "onItemClick: " + currentPath);
                        break;
                    case R.string.udisk:
                        loadData(new File(currentPath), HSFileManager.FileTypeFilter.UD_ALL);
                        refreshData();
                        mPathLayout.setConvertChooseFilePath(currentPath);
                        addToNaviList(currentPath);
                        break;
                    case R.string.local:
                        loadData(new File(currentPath), HSFileManager.FileTypeFilter.ALL);
                        mPathLayout.setConvertChooseFilePath(currentPath);
                        addToNaviList(currentPath);
                        Log.d("currFolder", "onItemClick: " + currentPath);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Handles two broadcasts registered in onCreate: a long-connection change stores the new flag
     * and, when it is false, may show the offline dialog; a disk-unmounted notice reads the
     * "eventBean" extra.
     */
    class HSEventNoticeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle data = intent.getExtras();
            switch (action) {
                case "com.histor.eventNoticeConnection.longConnectionBuild":
                    isLongConnectionBuild = data.getBoolean("isLongConnectionBuild");
                    showOfflineDialog(isLongConnectionBuild);
                    break;
                case "com.histor.eventNoticeConnection.diskUnmounted": //磁盘断开通知
                    HSEventBean event = (HSEventBean) data.get("eventBean");

                    break;

            }
        }
    }
}
