/*
 * Lets the user choose a destination folder for files picked on another screen, then starts a
 * copy, move, upload or download into it. The selection is read from HSApplication's operation
 * set. The destination kind (local storage, udisk, W100 or H100) decides the flow. Local and udisk
 * destinations open a folder at once. W100 and H100 first ask the gateway for a disk list, then
 * browse folders through HSFileManager, whose results land in mData and come back through
 * queryMatched. On confirm, onClick sends the job by source and destination to FileHelper, to a
 * copy or transfer manager, or to the upload and download chains in this activity. Progress comes
 * back as mHandler messages, and goBack and isRoot walk the shared currentPath, rootPath and
 * breadcrumb stack.
 */
package com.jalvora.histor.ui.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.jalvora.histor.filesmodel.FileHelper;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileComparatorByTime;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.filesmodel.common.FileServiceManager;
import com.jalvora.histor.h100.Cache.CacheData;
import com.jalvora.histor.h100.Cache.CacheDataManager;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.mvvm.base.Compat;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.transferlist.HSTaskService;
import com.jalvora.histor.transferlist.internalcopy.HSInternalCopyManager;
import com.jalvora.histor.transferlist.transferPart.HSH100DBTransferDownloadManager;
import com.jalvora.histor.transferlist.transferPart.HSH100DBTransferUploadManager;
import com.jalvora.histor.transferlist.transferPart.HSTransferDownloadManager;
import com.jalvora.histor.transferlist.transferPart.HSTransferUploadManager;
import com.jalvora.histor.ui.activities.h100.HSHardwareAndDeviceActivity;
import com.jalvora.histor.ui.adapters.DeviceAdapter;
import com.jalvora.histor.ui.adapters.HSSelectH100Adapter;
import com.jalvora.histor.ui.adapters.HSSelectLocalAdapter;
import com.jalvora.histor.ui.adapters.HSSelectW100Adapter;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.ui.core.common.DiskComparator;
import com.jalvora.histor.ui.receivers.HSSDCardChangeReceiver;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.PathHorizontalLayout;
import com.jalvora.histor.ui.view.RenameDialog;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.jalvora.histor.utils.DateUtils;
import com.jalvora.histor.utils.DensityUtil;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.RegexUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.w100.HSEventManager;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four callback roles. HSFileManager reports query results through queryMatched and
 * queryFailed. HSEventManager drives the old-style W100 copy and move chain through sendProgress,
 * sendOperatingFile, buildNextConnect and sendFailMessage. The activity handles its own clicks,
 * and the fast scroller reports positions through onPosition, which does nothing here.
 */
public class HSFileSelectLocationActivity extends BaseActivity implements HSFileManager.OnFileSetUpdated, View.OnClickListener, HSEventManager.OnProgressChangeListener, IFileMoreOnClick, VerticalRecyclerViewFastScroller.OnPositionListener {
    private final String TAG = getClass().getSimpleName();
    private TextView cancel;
    private TextView confirm;
    @BindView(R.id.btn_upload)
    Button btnUpload;
    @BindView(R.id.tv_choose_tip)
    TextView tvChooseTip;
    @BindView(R.id.tv_choose_path)
    TextView tvChoosePath;
    @BindView(R.id.ll_upload)
    LinearLayout llUpload;
    @BindView(R.id.rl_upload)
    LinearLayout rlUpload;
    private RelativeLayout mLoadLayout;
    private TextView mProgressNumber;
    private ImageView mProgressCancel;
    private RelativeLayout mLoadDataTipsLayout;
    private ImageView mLoadImg;
    private ImageView imgLoadTip;
    private TextView tvLoadTip;
    private TextView tvReload;
    private TextView mLoadTv;
    private TextView tvMessage;
    private ProgressBar progress;
    private TextView tvPercentage;
    private VerticalRecyclerViewFastScroller fastScroller;

    @BindView(R.id.ll_path)
    LinearLayout llPath;
    @BindView(R.id.iv_operate)
    ImageView ivOperate;

    /**
     * Message codes handled by mHandler. GET_DIRSIZE adds a folder size to totalSize,
     * REFRESH_PROGRESS carries percent and done count, REFRESH_FILE_NAME carries the name being
     * worked on, and REFRESH_FAIlED carries a failure count.
     */
    public static final int GET_DIRSIZE = 33;
    private static final int REFRESH_PROGRESS = 44;
    private static final int REFRESH_FILE_NAME = 444;
    private static final int REFRESH_FAIlED = 55;
    /**
     * The folder now shown. Every operation writes here, and every new folder is made here. Local
     * and udisk paths may end with "/", as createDir and goBack add one.
     */
    private String currentPath = "/";
    /**
     * localPath and targetPath are working values for uploadToH100 and getFileList. localPath is
     * the parent of a selected local folder, and targetPath is a local path with that parent
     * swapped for currentPath.
     */
    private String localPath = "/";
    private String targetPath = "/";
    private View btns;
    private Context mContext;
    private View lloperation;
    private RecyclerView mListView;
    private HSFileItemSet mData;
    private HSFileManager mFileManager;
    private HSSelectLocalAdapter mFileAdapter;
    private HSSelectW100Adapter mWDeviceFileListAdapter;
    private HSSelectH100Adapter mH100FileListAdapter;
    private ListView mExternalListView;
    private List<HSFileItem> fileItemList;
    private List<String> folderPathList;
    @BindView(R.id.ll_navi)
    LinearLayout llNavi;
    @BindView(R.id.ll_disk_rootPath)
    LinearLayout llDiskRootPath;
    @BindView(R.id.linear_top_navi)
    LinearLayout mLinearTopNavi;
    @BindView(R.id.top_navi_scroll)
    HorizontalScrollView mTopNaviScroll;
    private PathHorizontalLayout mPathLayout;
    private Intent intent;
    private FileHelper helper;
    private AlertDialog mOperationDialog;
    private boolean isRefresh;
    /**
     * dirSize holds the last folder size reported, and totalSize is the byte total of the
     * selection. totalSize is the divisor in sendProgress and is compared with availableSpace
     * before a transfer starts.
     */
    private long dirSize;//获取文件夹的大小
    private long totalSize;//全部文件总大小
    /**
     * totalNum is the number of items in the running job. fileCount is the done count taken from
     * the last progress message. Progress text reads "percent% (fileCount/totalNum)".
     */
    private int totalNum;
    private int fileCount;
    /**
     * Failures counted by the in-activity download and upload chains. Together with cloudCount it
     * picks the next index, because each file ends in exactly one of the two counters.
     */
    private int failCount = 0;
    private HSFileManager.FileOperationType opreateType;
    private List<HSFileItemForOperation> fileItemsList;
    private List<Map<String, Object>> cloudData;
    /**
     * Device list received in the intent. It is passed back unchanged whenever the activity
     * returns to Compat.getCurrentAll(), and the USB receiver checks it for R.string.udisk.
     */
    private ArrayList<Integer> mDeiviceList;
    /**
     * Source and destination are string resource ids: R.string.local, udisk, w100 or h100. They
     * are compared directly as switch selectors instead of being shown as text.
     */
    private int destDeviceNameId;//目标文件类型
    private int sourceDeviceNameId;//原始文件类型
    /**
     * Disk type of the H100 disk last tapped. When it equals "share", the free-space check before
     * an H100-to-H100 job is skipped.
     */
    private String type;//磁盘类型：外部磁盘还是内部磁盘磁盘
    private String saveGateway;//w100
    private String w100AccessToken;//w100
    private String h100saveGateway;//h100
    private String h100AccessToken;//h100
    private RenameDialog reNameDialog;
    /**
     * Bytes of files the chains have fully finished. cloudfiletmpSize adds the current file's
     * progress on top, so the bar moves inside a file; for example, 1000 done plus 300 in progress
     * reports 1300.
     */
    private int cloudCount = 0;//复制成功的文件计数
    private long cloudfileCompleteSize = 0;
    /**
     * Highest byte count seen for the file in transfer. It is reset to 0 when that file succeeds
     * or fails, so a lower or repeated progress value does not move the bar back.
     */
    private long cloudfiletmpSize = 0;
    // 记录当前文件（夹）的当前复制字节数
    private long currentByte = 0;
    /**
     * Snapshot of mEZNameList taken when a download chain starts. Finished names are removed from
     * mEZNameList, so the snapshot keeps indices aligned with mEZDownloadList for the progress
     * label and the next request.
     */
    private ArrayList<String> mDownLoadNameList = new ArrayList<String>();
    private List<Map<String, String>> uploadParams = new ArrayList<>();
    private ArrayList<File> uploadFiles = new ArrayList<>();
    /**
     * True while a job is being set up or is running. It blocks back navigation for W100 and for
     * local or udisk destinations, and it decides whether backToSourceView shows the task-added
     * toast.
     */
    private Boolean isOperate = false;
    private String newName;
    private Boolean load = false;
    private List<HSFileItemForOperation> mW100FileList = new ArrayList<>();
    private List<HSFileItemForOperation> mH100FileList = new ArrayList<>();
    private List<HSFileItemForOperation> mTempH100FileList = new ArrayList<>();
    private ArrayList<String> mEZDownloadList = new ArrayList<String>();
    private ArrayList<String> mEZNameList = new ArrayList<>();
    /**
     * Set when the user confirms cancelling from the progress bar. Each chain callback checks it
     * and cancels HSOkHttp calls instead of starting the next file.
     */
    private Boolean isCancel = false;
    private HSSDCardChangeReceiver mHssdCardChangeReceiver;
    private Boolean isOnlyWifi = false;
    private boolean newVersion;
    private String device = "";
    /**
     * Free bytes of the disk last tapped in the disk list: total space minus used space. It is
     * compared with totalSize before W100 and H100 jobs start.
     */
    private long availableSpace;
    private Boolean isLongConnectionBuild;
    /**
     * Path where back navigation stops. For local and udisk it is the start folder. For W100 and
     * H100 it is the parent of the tapped disk's path, so going back from a disk's top folder
     * returns to the disk list.
     */
    private String rootPath = "/";
    /**
     * Set the first time the offline dialog is shown and never cleared here, so showOfflineDialog
     * shows at most one dialog for each activity instance.
     */
    private boolean isDialogShowing = false;
    /**
     * isDiskClick is true once a disk has been tapped. isFileClick is true once a folder inside it
     * has been opened. Together they tell whether currentPath still equals the disk path, which
     * isRoot and w100CutToW100 check.
     */
    private boolean isDiskClick = false;
    private boolean isFileClick = false;
    /**
     * Mounted disks from the last quota reply, with internal disks first and external disks after.
     * Each group is sorted with DiskComparator. Positions in this list match rows in
     * mExternalListView.
     */
    private ArrayList<HSDiskList.DiskListBean> mMountediskList = new ArrayList<>();
    private ArrayList<HSDiskList.DiskListBean> mExternalMountediskList = new ArrayList<>();
    private ArrayList<HSDiskList.DiskListBean> mInternalDiskList = new ArrayList<>();
    private String diskPath;
    // 任务列表列表导航的状态信息
    private Stack<NaviInfo> mTopNaviInfoStack = new Stack<>();
    /**
     * Adapter row to highlight after an H100 folder is restored by goBack. clickDiskListPosition
     * is the disk row to highlight when returning to the disk list. -1 means no highlight.
     */
    private int clickItemPosition = -1;
    private int clickDiskListPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relaxes the StrictMode thread policy, so disk and network calls made on the main thread
        // are not reported.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        mContext = this;
        setContentView(R.layout.activity_file_select_location);
        ButterKnife.bind(this);
        initBaseActivity();
        setRightBtn(0, R.string.cancel);
        // Tokens and gateway addresses are read once here. Every later W100 or H100 request in
        // this activity uses these cached values.
        w100AccessToken = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = (String) SharedPreferencesUtil.getParam(this, "saveGateway", "");
        isLongConnectionBuild = (Boolean) SharedPreferencesUtil.getParam(this, "isLongConnectionBuild", false);
        h100AccessToken = ToolUtils.getH100Token();
        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // The shared selection chosen on the previous screen. Button labels, size totals and every
        // confirm branch read it.
        fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
        // Listens for the long-connection and disk-unmounted broadcasts. It is unregistered in
        // onDestroy.
        mEventNoticeReceiver = new HSEventNoticeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.histor.eventNoticeConnection.longConnectionBuild");
        intentFilter.addAction("com.histor.eventNoticeConnection.diskUnmounted");
        registerReceiver(mEventNoticeReceiver, intentFilter);
        // initView must run before initData, because initData sets visibility on views that
        // initView looks up.
        initView();
        initData();
    }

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

    private static final int EZCLOUD_DOWNLOAD = 22;
    /**
     * Every result from file helpers, network callbacks and HSEventManager is sent here as a
     * Message, so the views are changed on the thread that created the activity.
     */
    private Handler mHandler = new Handler() {
        // Failure count last reported by REFRESH_FAIlED from HSEventManager. It is kept apart from
        // failCount, which belongs to the in-activity download and upload chains.
        private int fileFailCount;

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // The copy-failure dialog only closes itself; the user stays on this screen with
                // isOperate cleared.
                case 5: // 复制失败
                    isOperate = false;
                    new CustomDialog.Builder(HSFileSelectLocationActivity.this).setTitle(getString(R.string.tip))
                            .setMessage(getString(R.string.copy_file_error)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                    break;
                case 6: // 存储空间不足
                    new CustomDialog.Builder(mContext).setTitle(getString(R.string.copy_fail_no_free))
                            .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    backToSourceView();
                                    dialog.dismiss();
                                }
                            }).create().show();
                    break;
                case 15: // 目标中已有同名文件
                    // 创建确认对话框
                    mOperationDialog = new AlertDialog.Builder(mContext).create();
                    // The dialog is shown first and then given the custom layout. Its Replace,
                    // Skip and Cancel views send clicks back to this activity's onClick, which
                    // continues the FileHelper paste.
                    mOperationDialog.show();
                    // 加载自定义对话框Layout
                    View v = getLayoutInflater().inflate(R.layout.dialog_operation, null);
                    // 设置点击事件监听
                    v.findViewById(R.id.tvReplace).setOnClickListener(HSFileSelectLocationActivity.this);
                    v.findViewById(R.id.tvJump).setOnClickListener(HSFileSelectLocationActivity.this);
                    v.findViewById(R.id.tvCancel).setOnClickListener(HSFileSelectLocationActivity.this);
                    // Outside taps and the back key cannot dismiss it, so the user must choose how
                    // to treat the existing files before the paste goes on.
                    mOperationDialog.setCanceledOnTouchOutside(false);
                    mOperationDialog.setCancelable(false);
                    mOperationDialog.setContentView(v);
                    break;
                case 16: // 开始复制
                    // Starts the paste with COPY. It relies on helper having been created by the
                    // confirm branch of onClick.
                    lloperation.setVisibility(View.VISIBLE);
                    setRightBtn(0, 0);
                    isOperate = true;
                    helper.beginPaste(FileHelper.CopyOperation.COPY);
                    break;
                case REFRESH_PROGRESS:
                    // arg1 is the percentage and arg2 is the done count. For example, 45 and 3
                    // with totalNum 7 show "45% (3/7)".
                    int percent = msg.arg1;
                    fileCount = msg.arg2;
                    lloperation.setVisibility(View.VISIBLE);
                    isOperate = true;
                    progress.setProgress(percent);
                    mProgressNumber.setText(percent + "% (" + fileCount + "/" + totalNum + ")");
                    // fileCount + failCount is the index of the file now in transfer. After the
                    // last file it would be one past the end, so the last name is shown instead.
                    // For example, with totalNum 3, fileCount 2 and failCount 1, index 2 is shown.
                    if (mEZDownloadList.size() > 0) {
                        if (fileCount + failCount == totalNum) {
                            tvMessage.setText(mDownLoadNameList.get(fileCount + failCount - 1));
                        } else {
                            tvMessage.setText(mDownLoadNameList.get(fileCount + failCount));
                        }

                    }
                    // Same name choice for the old W100 upload chain, using the filtered file list
                    // that UploadFileToW100 walks.
                    if (mW100FileList.size() > 0) {
                        if (fileCount + failCount == totalNum) {
                            String fileName = mW100FileList.get(fileCount + failCount - 1).getFileItem().getFileName();
                            tvMessage.setText(fileName);
                        } else {
                            String fileName = mW100FileList.get(fileCount + failCount).getFileItem().getFileName();
                            tvMessage.setText(fileName);
                        }
                    }

                    // The job counts as successful only when every item is done and the bar
                    // reached 100. The toast text then comes from HSApplication's action ("copy"
                    // or "move") or, when no action is set, from whether the source was the phone
                    // or udisk (upload) or a device (download).
                    if (totalNum == fileCount && percent == 100) {
                        //文件传输完成 提示框已经不在设置
                        isOperate = false;
                        if (!TextUtils.isEmpty(HSApplication.getInstance().getAction())) {
                            String action = HSApplication.getInstance().getAction();
                            if (action.equals("copy")) {
                                ToastUtil.showShortToast(getString(R.string.copy_success));
                                backToSourceView();

                            } else if (action.equals("move")) {
                                ToastUtil.showShortToast(getString(R.string.move_success));
                                backToSourceView();
                            }
                        } else {
                            if (sourceDeviceNameId == R.string.local || sourceDeviceNameId == R.string.udisk) {
                                ToastUtil.showShortToast(getString(R.string.upload_file_success));
                                backToSourceView();
                            } else {
                                ToastUtil.showShortToast(getString(R.string.download_file_success));
                                backToSourceView();
                            }

                        }

                    } else {
                        // Failure exit for HSEventManager jobs. Once done plus failed equals the
                        // total and at least one failed, or the bar never reached 100, the job is
                        // closed with a failure toast.
                        if (totalNum == fileCount + fileFailCount) {
                            if (fileFailCount > 0 || percent != 100) {
                                isOperate = false;
                                ToastUtil.showShortToast(getString(R.string.transfer_file_fail));
                                backToSourceView();
                            }

                        }
                    }
                    // Same failure exit for the in-activity chains, using failCount instead of
                    // fileFailCount.
                    if (totalNum == fileCount + failCount) {
                        if (failCount > 0 || percent != 100) {
                            isOperate = false;
                            ToastUtil.showShortToast(getString(R.string.transfer_file_fail));
                            backToSourceView();
                        }

                    }
                    break;
                // Folder sizes come back from getDirSize or getH100DirSize after their requests
                // finish. totalSize therefore keeps growing after showDiskAndSsd or showH100Disk
                // return.
                case GET_DIRSIZE:
                    Bundle bd = (Bundle) msg.obj;
                    dirSize = bd.getLong("dirSize", 0);
                    totalSize += dirSize;
                    break;
                // When failures plus finished files reach totalNum and any failed, the job ends
                // with a failure toast. A count of 0 is never posted, because sendFailMessage
                // drops it.
                case REFRESH_FAIlED:
                    fileFailCount = msg.arg1;
                    if (totalNum == fileFailCount + fileCount) {
                        if (fileFailCount > 0) {
                            isOperate = false;
                            Log.e("tagfailed: ", fileFailCount + "\n" + totalNum);
                            ToastUtil.showShortToast(getString(R.string.transfer_file_fail));
                            backToSourceView();
                        }

                    }

                    break;

                case REFRESH_FILE_NAME:
                    Bundle messageBundle = (Bundle) msg.obj;
                    String operatingFileName = messageBundle.getString("operatingFileName", "");
                    tvMessage.setText(operatingFileName);
                    break;
                // Message 2000 ends the operation and passes the message to handleFailed, which
                // only logs.
                case 2000:
                    isOperate = false;
                    handleFailed(msg);
                    break;
                // Message 5000 shows the progress panel with the text in obj. It also hides the
                // right button and marks an operation as running.
                case 5000:
                    String mContent = (String) msg.obj;
                    lloperation.setVisibility(View.VISIBLE);
                    setRightBtn(0, 0);
                    isOperate = true;
                    mProgressNumber.setText(mContent);
                    break;
                case EZCLOUD_DOWNLOAD:
                    FileDownload(mEZDownloadList);
                    break;
                // Message 6000 reloads the current folder and restores the cancel button, then
                // shows a success dialog. Confirming it reopens Compat.getCurrentAll() with
                // CLEAR_TOP and SINGLE_TOP, so an existing instance is brought forward, and passes
                // the refresh flag, the source id and the device list.
                case 6000:
                    loadData(new File(currentPath), HSFileManager.FileTypeFilter.ALL);
                    mFileAdapter.notifyDataSetChanged();
                    lloperation.setVisibility(View.GONE);
                    setRightBtn(0, R.string.cancel);
                    isOperate = false;
                    new CustomDialog.Builder(mContext).setTitle(getString(R.string.copy_success)).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(mContext, Compat.getCurrentAll()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("isRefresh", isRefresh);
                            intent.putExtra("currentItem", sourceDeviceNameId);
                            intent.putExtra("mDeiviceList", mDeiviceList);
                            intent.putIntegerArrayListExtra("mDeiviceList", mDeiviceList);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }).create().show();
                    break;
                // Message 1001 updates the name, the bar and the percent label from arg1 and obj,
                // without the count text that REFRESH_PROGRESS writes.
                case 1001:
                    int percentage = msg.arg1;
                    tvMessage.setText(String.valueOf(msg.obj));
                    progress.setProgress(percentage);
                    tvPercentage.setText(percentage + "%");
                    break;
            }
        }
    };

    /**
     * Looks up the views that ButterKnife does not bind and routes their clicks to onClick. The
     * loading and tip layouts start hidden until LoadStart or a failure view shows them.
     */
    private void initView() {
        cancel = (TextView) findViewById(R.id.cancel);
        confirm = (TextView) findViewById(R.id.confirm);
        btns = (View) findViewById(R.id.btns);

        lloperation = (View) findViewById(R.id.lloperation);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        progress = (ProgressBar) findViewById(R.id.progress);
        tvPercentage = (TextView) findViewById(R.id.tvPercentage);
        mProgressNumber = (TextView) findViewById(R.id.mContent);
        mProgressCancel = (ImageView) findViewById(R.id.progress_cancel);
        mLoadLayout = (RelativeLayout) findViewById(R.id.imge_layout);
        mLoadTv = (TextView) findViewById(R.id.load_tv);
        mLoadImg = (ImageView) findViewById(R.id.load_img);
        mLoadLayout.setVisibility(View.GONE);
        mLoadImg.setOnClickListener(this);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
        mProgressCancel.setOnClickListener(this);
        btnUpload.setOnClickListener(this);
        tvChoosePath.setOnClickListener(this);

        mListView = (RecyclerView) findViewById(R.id.file_list);
        mListView.setLayoutManager(new LinearLayoutManager(mContext));
        mExternalListView = (ListView) findViewById(R.id.external_device_list);

        mPathLayout = (PathHorizontalLayout) findViewById(R.id.path_layout);

        // The SD and USB receiver is registered here, so it exists before initData reads
        // mDeiviceList. It only uses that list when a detach event arrives.
        registerReceiver();
        mLoadDataTipsLayout = (RelativeLayout) findViewById(R.id.load_data_fail_tips_Layout);
        imgLoadTip = (ImageView) findViewById(R.id.img_load_tip);
        tvLoadTip = (TextView) findViewById(R.id.tv_load_tip);
        tvReload = (TextView) findViewById(R.id.tv_reload);
        mLoadDataTipsLayout.setVisibility(View.GONE);
    }

    /**
     * When the USB storage is detached while udisk is one of the listed devices, returns to
     * Compat.getCurrentAll() with CLEAR_TOP and SINGLE_TOP, so the user is not left browsing a
     * removed disk. It is registered through HSApplication and unregistered in onDestroy.
     */
    private void registerReceiver() {
        mHssdCardChangeReceiver = new HSSDCardChangeReceiver() {
            @Override
            public void changeNetStatus(boolean isUsbAttached) {
                if (!isUsbAttached) {
                    if (mDeiviceList.contains(R.string.udisk)) {
                        Intent intent = new Intent(mContext, Compat.getCurrentAll()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("isRefresh", isRefresh);
                        intent.putExtra("mDeiviceList", mDeiviceList);
                        intent.putIntegerArrayListExtra("mDeiviceList", mDeiviceList);
                        startActivity(intent);
                    }
                }
            }
        };
        HSApplication.getInstance().registerReceiver(this, mHssdCardChangeReceiver);
    }

    /**
     * Sets load, which makes a tap on the loading image ignored until data arrives. Hides both
     * lists and the tip layout, then plays the loading GIF through Glide.
     */
    public void LoadStart() {
        load = true;
        mLoadDataTipsLayout.setVisibility(View.GONE);
        mExternalListView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    /**
     * Shows only the folder list; the disk list keeps its current visibility. Clearing the image
     * stops the GIF.
     */
    public void LoadFinish() {
        load = false;
        mListView.setVisibility(View.VISIBLE);
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
    }

    /**
     * Empty-folder view. The text changes when the user is picking a torrent file for an offline
     * download.
     */
    public void LoadNoData() {
        load = false;
        mExternalListView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.load_no_data);
        if (HSApplication.isSelectBtFromOfflineDownload) {
            tvLoadTip.setText(mContext.getString(R.string.load_no_bt_data));
        } else {
            tvLoadTip.setText(mContext.getString(R.string.load_no_data));
        }
        tvReload.setVisibility(View.GONE);
    }

    /**
     * Besides showing the failure tip, it hides the bottom button areas, so no job can be started
     * from a folder that failed to load.
     */
    private void loadDataFail() {
        mListView.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mExternalListView.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.load_fail);
        tvLoadTip.setText(mContext.getString(R.string.load_data_fail));
        tvReload.setVisibility(View.GONE);
        btns.setVisibility(View.GONE);
        rlUpload.setVisibility(View.GONE);

    }

    /**
     * Reuses the loading layout to show the offline image and text, and makes the text not
     * clickable.
     */
    public void CloudOffline() {
        load = false;
        isOperate = false;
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
     * Reads the intent extras and sets up the screen for the destination kind. Local and udisk
     * open a folder at once, W100 and H100 show a disk list first, and any other id leaves the
     * views untouched.
     */
    private void initData() {
        fastScroller = findViewById(R.id.fastscroller);
        // The fast scroller follows mListView's scroll events, and queryMatched tells it about
        // data changes.
        fastScroller.setRecyclerView(mListView);
        mListView.setOnScrollListener(fastScroller.getOnScrollListener());
        intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras nothing else is set up: the destination id stays 0 and no list or disk
        // request is made.
        if (bundle == null)
            return;
        // The "type" extra is a FileOperationType. COPY labels the button with the copy text and
        // any other value with the move text, followed by the item count, for example "Copy (3)".
        opreateType = (HSFileManager.FileOperationType) bundle.get("type");
        if (opreateType == HSFileManager.FileOperationType.COPY) {
            btnUpload.setText(mContext.getString(R.string.copy) + " (" + fileItemsList.size() + ")");
        } else {
            btnUpload.setText(mContext.getString(R.string.move_to) + " (" + fileItemsList.size() + ")");
        }
        mDeiviceList = bundle.getIntegerArrayList("mDeiviceList");
        sourceDeviceNameId = bundle.getInt("preItem");
        destDeviceNameId = bundle.getInt("currentItem", 0);
        isRefresh = bundle.getBoolean("isRefresh");

        if (HSApplication.isSelectDestFromThirdShare) {
            setCenterTitle(getString(R.string.share));
        } else {
            if (StringDeviceUitl.isH90Device()) {
                setCenterTitle(getString(R.string.device_h90));
            } else if (StringDeviceUitl.isH101Device()) {
                setCenterTitle(getString(R.string.device_h101));
            } else {
                setCenterTitle(getString(R.string.device_h100));
            }
        }

        // mData is handed to HSFileManager, which fills it on each query. The adapters read from
        // the same object, so a query followed by notifyDataSetChanged refreshes the list.
        mData = new HSFileItemSet();
        mFileManager = new HSFileManager(HSFileSelectLocationActivity.this, mData);
        switch (destDeviceNameId) {
            case R.string.local:
                btns.setVisibility(View.GONE);
                rlUpload.setVisibility(View.VISIBLE);
                currentPath = HSApplication.SD;
                rootPath = currentPath;
                // The query starts before the adapter is attached. queryMatched rebuilds the local
                // adapter anyway once mFileAdapter is set.
                loadData(new File(HSApplication.SD), HSFileManager.FileTypeFilter.ALL);
                mFileAdapter = new HSSelectLocalAdapter(mContext, mData.getFileItems(), false, true);
                mFileAdapter.setClickListener(new FileItemClickListener());
                mListView.setAdapter(mFileAdapter);
                break;
            case R.string.udisk:
                btns.setVisibility(View.GONE);
                rlUpload.setVisibility(View.VISIBLE);
                currentPath = JalvoraSharedPreference.getInstance().getUpath();
                rootPath = currentPath;
                // Uses the UD_ALL filter and the udisk root path stored in
                // JalvoraSharedPreference.
                loadData(new File(currentPath), HSFileManager.FileTypeFilter.UD_ALL);
                mFileAdapter = new HSSelectLocalAdapter(mContext, mData.getFileItems(), false, true);
                mFileAdapter.setClickListener(new FileItemClickListener());
                mListView.setAdapter(mFileAdapter);
                break;
            case R.string.w100:
                btns.setVisibility(View.GONE);
                rlUpload.setVisibility(View.GONE);
                setRightBtn(0, 0);
                // W100 disks are listed only when the long connection is up. Otherwise the failure
                // view is shown and the bottom buttons are hidden.
                if (isLongConnectionBuild) {
                    showDiskAndSsd();
                } else {
                    loadDataFail();

                }
                break;
            case R.string.h100:
                btns.setVisibility(View.GONE);
                rlUpload.setVisibility(View.GONE);
                setRightBtn(0, 0);
                showH100Disk();
                break;
            default:
                break;
        }
        // Applied last, so offline-download mode overrides the button visibility chosen by the
        // switch above.
        handleFromOfflineDownload();
    }

    /**
     * While picking a torrent file for an offline download, the copy and upload buttons and the
     * right button stay hidden. It runs after initData and after every disk tap.
     */
    private void handleFromOfflineDownload() {
        if (HSApplication.isSelectBtFromOfflineDownload) {
            btns.setVisibility(View.GONE);
            rlUpload.setVisibility(View.GONE);
            setRightBtn(0, 0);
        }
    }

    /**
     * Shows the loading view, makes this activity the listener, and starts the query. With a null
     * folder nothing is queried and the loading view stays on screen.
     */
    protected void loadData(File floder, HSFileManager.FileTypeFilter type) {
        LoadStart();
        mFileManager.setmOnFileSetUpdated(this);
        if (floder != null) {
            mFileManager.query(floder.getAbsolutePath(), type);
        }
    }

    /**
     * Adds a breadcrumb entry for path and pushes it on mTopNaviInfoStack. The first entry gets
     * the selected-text prefix and goes into llDiskRootPath; later ones go into the scroll row.
     * The label comes from StringUtil for W100 or H100; for other destinations it stays null.
     */
    private void addToNaviList(final String path) {
        // 刷新title
        setTitle(path);

        LayoutInflater inflater = LayoutInflater.from(this);
        View naviItem = inflater.inflate(R.layout.file_navi_item, null);
        TextView naviItemText = (TextView) naviItem.findViewById(R.id.navi_item_text);
        // itemName is set only for W100 and H100 destinations, the only ones that add breadcrumbs.
        String itemName = null;
        if (destDeviceNameId == R.string.w100) {
            itemName = StringUtil.getDiskName(path, FileUtil.getFileName(path));
        } else if (destDeviceNameId == R.string.h100) {
            itemName = StringUtil.covertSystemFileName(mContext, path, null);
        }

        if (mTopNaviInfoStack.size() == 0) {
            naviItemText.setText(mContext.getString(R.string.selected) + ":" + itemName);
            naviItem.setTag(path);
            llDiskRootPath.addView(naviItem);
            mTopNaviInfoStack.push(new NaviInfo(naviItem, 0));
        } else {
            naviItemText.setText(itemName);
            naviItem.setTag(path);
            mTopNaviInfoStack.push(new NaviInfo(naviItem, 0));
            mLinearTopNavi.addView(naviItem);
        }

        naviItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops entries until the top entry's tag equals the clicked entry's path, then
                // rebuilds the row from what is left and reloads that folder. Clicking the current
                // top entry pops nothing.
                while (!getCurrentPath().equals(v.getTag())) {
                    mTopNaviInfoStack.pop();
                }
                reloadNaviViews((String) v.getTag());
            }
        });

        // The scroll is posted so it runs after the new child has been laid out, leaving the
        // newest entry in view.
        autoMoveToRight();
    }

    /**
     * fullScroll to FOCUS_RIGHT runs on the next frame, after the breadcrumb row has been measured
     * with its new width.
     */
    private void autoMoveToRight() {
        mTopNaviScroll.post(new Runnable() {
            @Override
            public void run() {
                mTopNaviScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });
    }

    /**
     * Path of the top breadcrumb, read from the view tag. With an empty stack it returns "/".
     */
    public String getCurrentPath() {
        if (mTopNaviInfoStack.size() > 0) {
            return (String) mTopNaviInfoStack.peek().getView().getTag();
        } else {
            return "/";
        }
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    /**
     * Re-adds every stack view: index 0 into llDiskRootPath and the rest into the scroll row. It
     * then loads naviPath with the device's filter and sets the title. Local and udisk
     * destinations get no reload here.
     */
    public void reloadNaviViews(String naviPath) {
        llDiskRootPath.removeAllViews();
        mLinearTopNavi.removeAllViews();

        if (mTopNaviInfoStack.size() > 0) {
            for (int i = 0; i < mTopNaviInfoStack.size(); i++) {
                if (i == 0) {
                    llDiskRootPath.addView(mTopNaviInfoStack.get(i).getView());
                } else {
                    mLinearTopNavi.addView(mTopNaviInfoStack.get(i).getView());
                }
            }
        }
        currentPath = naviPath;
        if (destDeviceNameId == R.string.h100) {
            loadData(new File(currentPath), HSFileManager.FileTypeFilter.H_ALL);
        } else if (destDeviceNameId == R.string.w100) {
            loadData(new File(currentPath), HSFileManager.FileTypeFilter.ALL);
        }
        setTitle(currentPath);
    }

    /**
     * Starts the W100 destination: totals the selection size (files directly, folders through
     * async getDirSize), then requests the quota endpoint for the disk list. Mode "1" is sent only
     * when HSH100Util reports V1.10.0 support.
     */
    private void showDiskAndSsd() {
        if (saveGateway != null && saveGateway.length() > 0) {
            List<HSFileItemForOperation> mList = HSApplication.getInstance().getmDataForOperation().getFileItems();
            totalNum = mList.size();
            for (int i = 0; i < mList.size(); i++) {
                HSFileItem mfile = mList.get(i).getFileItem();
                // Folders add their size later through GET_DIRSIZE messages, so totalSize is
                // complete only after every count_dir reply has arrived.
                if (!mfile.isDirectory()) {
                    totalSize += mfile.getFileSize();
                } else {
                    getDirSize(mfile.getFilePath());
                }
            }
            LoadStart();

            if (saveGateway != null && saveGateway.length() > 0) {

                Map<String, String> paramsGet = new HashMap<String, String>();
                paramsGet.put("access_token", w100AccessToken);
                paramsGet.put("action", "get_space");
                if (HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                    paramsGet.put("mode", "1");
                }
                HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/quota", paramsGet, new GsonResponseHandler<HSDiskList>() {
                    @Override
                    public void onSuccess(int statusCode, HSDiskList result) {
                        // A null disk list returns before LoadFinish, so the loading view stays on
                        // screen.
                        List<HSDiskList.DiskListBean> diskList = result.getDisk_list();
                        if (null == diskList)
                            return;
                        // The internal and external lists are filled again from this reply and
                        // then appended to mMountediskList, internal disks first.
                        if (mMountediskList.size() > 0) {
                            mMountediskList.clear();
                        }
                        if (mExternalMountediskList.size() > 0) {
                            mExternalMountediskList.clear();
                        }
                        if (diskList.size() > 0) {
                            for (int i = 0; i < diskList.size(); i++) {
                                String status = diskList.get(i).getStatus();
                                int externalDisk = diskList.get(i).getExternal_disk();
                                // Only disks with status "mounted" are listed. external_disk 1
                                // puts a disk in the external group, and any other value in the
                                // internal group.
                                if (("mounted").equals(status)) {
                                    if (externalDisk == 1) {
                                        mExternalMountediskList.add(diskList.get(i));
                                    } else {
                                        mInternalDiskList.add(diskList.get(i));
                                    }
                                }
                            }
                            Collections.sort(mInternalDiskList, new DiskComparator());
                            Collections.sort(mExternalMountediskList, new DiskComparator());
                            mMountediskList.addAll(mInternalDiskList);
                            mMountediskList.addAll(mExternalMountediskList);

                            mExternalListView.setVisibility(View.VISIBLE);
                            mPathLayout.setVisibility(View.GONE);
                            DeviceAdapter adapter = new DeviceAdapter(HSFileSelectLocationActivity.this, mMountediskList, destDeviceNameId);
                            mExternalListView.setAdapter(adapter);
                            mExternalListView.setOnItemClickListener(new DiskItemClickListener());
                        } else {
                            // The reply listed no disks at all. After this toast, LoadFinish still
                            // runs and shows the empty folder list.
                            Toast.makeText(mContext, getString(R.string.w100_no_sd), Toast.LENGTH_LONG).show();
                        }
                        LoadFinish();
                    }

                    // On failure the status and message go to HSW100Util; the views are left as
                    // they are.
                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, errorMsg);
                    }
                });

            }
        }
    }

    /**
     * H100 version of showDiskAndSsd, using the H100 token, gateway and client. When the reply has
     * disks but none is mounted, it shows the no-disk tip instead of the list.
     */
    private void showH100Disk() {
        if (h100saveGateway != null && h100saveGateway.length() > 0) {
            List<HSFileItemForOperation> mList = HSApplication.getInstance().getmDataForOperation().getFileItems();
            totalNum = mList.size();
            for (int i = 0; i < mList.size(); i++) {
                HSFileItem mHfile = mList.get(i).getFileItem();
                if (mHfile != null) {
                    if (!mHfile.isDirectory()) {
                        totalSize += mHfile.getFileSize();
                    } else {
                        getH100DirSize(mHfile.getFilePath());
                    }
                }
            }
            LoadStart();

            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", h100AccessToken);
            params.put("action", "get_space");
            if (HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                params.put("mode", "1");
            }
            HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSDiskList>() {
                @Override
                public void onSuccess(int statusCode, HSDiskList result) {
                    List<HSDiskList.DiskListBean> diskList = result.getDisk_list();
                    // An empty or missing list returns before LoadFinish, so the loading view
                    // stays. The no-disk tip below appears only when the list had entries and none
                    // was mounted.
                    if (null == diskList || diskList.size() <= 0)
                        return;
                    if (mMountediskList.size() > 0) {
                        mMountediskList.clear();
                    }
                    if (mExternalMountediskList.size() > 0) {
                        mExternalMountediskList.clear();
                    }
                    if (diskList.size() > 0) {
                        for (int i = 0; i < diskList.size(); i++) {
                            String status = diskList.get(i).getStatus();
                            int externalDisk = diskList.get(i).getExternal_disk();
                            if (("mounted").equals(status)) {
                                if (externalDisk == 1) {
                                    mExternalMountediskList.add(diskList.get(i));
                                } else {
                                    mInternalDiskList.add(diskList.get(i));
                                }
                            }
                        }
                        Collections.sort(mInternalDiskList, new DiskComparator());
                        Collections.sort(mExternalMountediskList, new DiskComparator());
                        mMountediskList.addAll(mInternalDiskList);
                        mMountediskList.addAll(mExternalMountediskList);

                    }

                    // LoadFinish shows mListView, so the branches below hide it again or swap in
                    // the disk list as needed.
                    LoadFinish();
                    if (mMountediskList == null || mMountediskList.size() <= 0) {
                        load = false;
                        mExternalListView.setVisibility(View.GONE);
                        mListView.setVisibility(View.GONE);
                        mLoadLayout.setVisibility(View.GONE);
                        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
                        imgLoadTip.setImageResource(R.mipmap.load_no_data);
                        tvLoadTip.setText(mContext.getString(R.string.no_available_disk));
                        tvReload.setVisibility(View.GONE);
                    } else {
                        mExternalListView.setVisibility(View.VISIBLE);
                        mPathLayout.setVisibility(View.GONE);
                        DeviceAdapter adapter = new DeviceAdapter(HSFileSelectLocationActivity.this, mMountediskList, destDeviceNameId);
                        mExternalListView.setAdapter(adapter);
                        mExternalListView.setOnItemClickListener(new DiskItemClickListener());
                    }

                }

                // Request failure shows the failure view, which also hides the bottom buttons.
                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    loadDataFail();
                }
            });
        }
    }

    /**
     * Any query failure shows the failure view; the flag is not read.
     */
    @Override
    public void queryFailed(boolean isFailed) {
        loadDataFail();
    }

    /**
     * Called by HSFileManager after mData has been filled. Empty results show the empty view. The
     * branch is chosen by which adapter exists: local and udisk rebuild their adapter sorted by
     * time, W100 sorts and notifies, and H100 filters first and updates the bottom buttons.
     */
    @Override
    public void queryMatched() {
        mLoadDataTipsLayout.setVisibility(View.GONE);
        if (mData.getFileItems().size() == 0) {
            LoadNoData();
        } else {
            // The breadcrumb bar appears only for device destinations; local and udisk use the
            // path layout instead.
            if (destDeviceNameId == R.string.w100 || destDeviceNameId == R.string.h100) {
                llNavi.setVisibility(View.VISIBLE);
            }
            LoadFinish();
        }

        // mFileAdapter is set only for local and udisk destinations, so this branch never runs for
        // a device.
        if (mFileAdapter != null) {
            if (HSApplication.isSelectBtFromOfflineDownload) {
                keepBtData();
            }

            Collections.sort(mData.getFileItems(), new HSFileComparatorByTime());
            mFileAdapter = new HSSelectLocalAdapter(this, mData.getFileItems(), false, true);
            mFileAdapter.setClickListener(new FileItemClickListener());
            mListView.setAdapter(mFileAdapter);
            mFileAdapter.notifyDataSetChanged();
        } else if (mWDeviceFileListAdapter != null) {
            // If the disk list is on screen, the result is not shown, so a late reply cannot cover
            // the disk list.
            if (mExternalListView.getVisibility() == View.VISIBLE) {
                mListView.setVisibility(View.GONE);
                return;
            }
            Collections.sort(mData.getFileItems(), new HSFileComparatorByTime());
            mWDeviceFileListAdapter.notifyDataSetChanged();
        } else if (mH100FileListAdapter != null) {
            if (mExternalListView.getVisibility() == View.VISIBLE) {
                mListView.setVisibility(View.GONE);
                return;
            }
            // In torrent-picking mode only torrent files and folders stay. Otherwise the entries
            // rejected by filtrateProtectData are removed before display.
            if (HSApplication.isSelectBtFromOfflineDownload) {
                keepBtData();
            } else {
                filtrateProtectData(mData);
            }
            showBottomChoosePath();
            // Results are sorted by time here only when the device does not report V1.10.0
            // support; otherwise they keep the order they were returned in.
            if (!HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                Collections.sort(mData.getFileItems(), new HSFileComparatorByTime());
            }
            mH100FileListAdapter.notifyDataSetChanged();
        }

        // Tells the fast scroller the new item count and path.
        if (fastScroller != null) {
            fastScroller.onAdapterDataChange(mData.getFileItems().size(), currentPath);
        }
    }

    /**
     * Routes every click on the activity's views and on the conflict dialog. The confirm and
     * upload buttons start the job chosen by source then destination. The other ids create
     * folders, answer the name-conflict dialog, cancel a running job, or retry a load.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                backToSourceView();
                break;
            case R.id.btn_upload:
            case R.id.confirm:
                // The buttons are hidden and isOperate set before dispatch, so a second tap cannot
                // start a second job. Branches that stop early clear isOperate or restore the
                // buttons themselves.
                btns.setVisibility(View.GONE);
                rlUpload.setVisibility(View.GONE);
                setRightBtn(0, 0);
                isOperate = true;
                isCancel = false;
                switch (sourceDeviceNameId) {
                    case R.string.local: {
                        switch (destDeviceNameId) {
                            case R.string.w100:
                                localToWUpLoad();
                                break;
                            case R.string.h100:
                                localToHUpLoad();
                                break;
                            case R.string.udisk: {
                                // The FileHelper boolean is true here. The CUT branch replaces it
                                // with a false helper, while COPY keeps the true one.
                                helper = new FileHelper(this, true, fileItemsList, currentPath, opreateType, mHandler);
                                switch (opreateType) {
                                    case CUT:
                                        tvMessage.setText(getString(R.string.cut_file_progress));
                                        helper = new FileHelper(this, false, fileItemsList, currentPath, opreateType, mHandler);
                                        helper.CheckIsCover();
                                        break;
                                    case COPY:
                                        // Write access is tested on the path the first item would
                                        // take in the destination. On API 21+, if no tree URI is
                                        // stored, the folder picker opens with request code 5002
                                        // and the copy resumes in onActivityResult. A stored URI
                                        // that contains "primary" is refused.
                                        File file = new File(currentPath + "/" + fileItemsList.get(0).getFileItem().getFileName());
                                        if (!file.canWrite()) {
                                            if (android.os.Build.VERSION.SDK_INT >= 21) {
                                                String diskUri = JalvoraSharedPreference.getInstance().getDiskUri();
                                                if (diskUri == null) {
                                                    // isOperate takes HSApplication.isPermissionCancel
                                                    // while the permission picker is open.
                                                    HSApplication.showRequestPermission(this, 5002);
                                                    isOperate = HSApplication.isPermissionCancel;
                                                    return;
                                                } else if (diskUri.contains("primary")) {
                                                    Toast.makeText(this, getString(R.string.no_path), Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                            }
                                        }
                                        // CheckIsCover starts the FileHelper flow. Its results
                                        // come back as mHandler messages such as 15 (name
                                        // conflict) and 16 (start copy).
                                        helper.CheckIsCover();
                                        break;
                                    default:
                                        break;

                                }
                            }
                            break;
                            // Local to local runs FileHelper with false for either operation type.
                            case R.string.local:
                                helper = new FileHelper(this, false, fileItemsList, currentPath, opreateType, mHandler);
                                helper.CheckIsCover();
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                    case R.string.udisk: {
                        switch (destDeviceNameId) {
                            case R.string.w100:
                                localToWUpLoad();
                                break;
                            case R.string.h100:
                                localToHUpLoad();
                                break;
                            case R.string.local:
                                // Cut and copy from udisk to local run the same way; only the
                                // progress text differs.
                                switch (opreateType) {
                                    case CUT:
                                        tvMessage.setText(getString(R.string.cut_file_progress));
                                        helper = new FileHelper(this, false, fileItemsList, currentPath, opreateType, mHandler);
                                        helper.CheckIsCover();
                                        break;
                                    case COPY:
                                        helper = new FileHelper(this, false, fileItemsList, currentPath, opreateType, mHandler);
                                        helper.CheckIsCover();
                                        break;
                                    default:
                                        break;

                                }
                                break;
                            case R.string.udisk:
                                switch (opreateType) {
                                    case CUT:
                                        tvMessage.setText(getString(R.string.cut_file_progress));
                                        helper = new FileHelper(this, true, fileItemsList, currentPath, opreateType, mHandler);
                                        helper.CheckIsCover();
                                        break;
                                    case COPY:
                                        helper = new FileHelper(this, true, fileItemsList, currentPath, opreateType, mHandler);
                                        helper.CheckIsCover();
                                        break;
                                    default:
                                        break;

                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                    // newVersion decides between the device-side copy manager (the job is queued
                    // and the screen closes) and the older chain, where this activity sends one
                    // request per file and waits for HSEventManager callbacks.
                    case R.string.w100: {
                        newVersion = HSW100Util.isNewVersion(HSFileSelectLocationActivity.this);
                        switch (destDeviceNameId) {
                            case R.string.w100:
                                // Space check uses availableSpace from the disk tap. Equal values
                                // are refused too; for example, 100 free and 100 needed shows the
                                // no-space dialog.
                                if (availableSpace <= totalSize) {
                                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                                    builder.setTitle(String.format(getString(R.string.w100_no_space), StringUtil.getDiskName(currentPath)));
                                    builder.setMessage("");
                                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            isOperate = false;
                                            dialog.dismiss();
                                            backToSourceView();
                                        }
                                    });
                                    builder.create().show();
                                } else {
                                    // HSApplication's counters are zeroed and this activity
                                    // becomes the HSEventManager listener before the first
                                    // request, so progress starts from nothing.
                                    mProgressCancel.setVisibility(View.GONE);
                                    HSEventManager.getInstance().setOnProgressChangeListener(this);
                                    HSApplication.getInstance().setFileCount(0);
                                    HSApplication.getInstance().setFileFailCount(0);
                                    HSApplication.getInstance().setPreCompleteSize(0l);
                                    HSApplication.getInstance().setCurCompleteSize(0l);
                                    switch (opreateType) {
                                        case CUT:
                                            // 101 is passed for a cut and 100 for a copy. The old
                                            // path sends only the item at index 0;
                                            // buildNextConnect asks for the rest.
                                            if (newVersion) {
                                                String myUUID = ToolUtils.getMyUUID(mContext);
                                                HSInternalCopyManager.getInstance().startCopy(HSDeviceInfo.CURRENT_SN, "W100", mContext, fileItemsList, currentPath, myUUID, 101);
                                                backToSourceView();
                                            } else {
                                                lloperation.setVisibility(View.VISIBLE);
                                                w100CutToW100(fileItemsList, 0);
                                            }
                                            break;
                                        case COPY:
                                            if (newVersion) {
                                                KLog.d("tag1111", "onClick: " + fileItemsList.size());
                                                String myUUID = ToolUtils.getMyUUID(mContext);
                                                HSInternalCopyManager.getInstance().startCopy(HSDeviceInfo.CURRENT_SN,
                                                        "W100", mContext, fileItemsList, currentPath, myUUID, 100);
                                                backToSourceView();
                                            } else {
                                                lloperation.setVisibility(View.VISIBLE);
                                                w100CopyToW100(fileItemsList, 0);
                                            }
                                            break;
                                        default:
                                            break;

                                    }

                                }
                                break;
                            // To the phone: newer W100 versions queue the job in
                            // HSTransferDownloadManager and leave; older ones download file by
                            // file in this activity.
                            case R.string.local:
                                if (newVersion) {
                                    w100DownloadToMobile(fileItemsList);
                                } else {
                                    w100DownloadToOthers(fileItemsList, true);
                                }

                                break;
                            // To udisk the write-permission check runs first, with request code
                            // 5006, before w100DownloadToOthers starts with isLocal false.
                            case R.string.udisk:
                                isWrite(fileItemsList.get(0).getFileItem().getFileName(), 5006);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                    case R.string.h100: {
                        switch (destDeviceNameId) {
                            case R.string.h100:
                                // Space is checked only when the tapped disk's type is not
                                // "share"; equal values are refused as in the W100 branch.
                                if (availableSpace <= totalSize && !"share".equals(type)) {
                                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                                    builder.setTitle(String.format(getString(R.string.w100_no_space), StringUtil.getDiskName(currentPath)));
                                    builder.setMessage("");
                                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            isOperate = false;
                                            dialog.dismiss();
                                            backToSourceView();
                                        }
                                    });
                                    builder.create().show();
                                } else {
                                    mProgressCancel.setVisibility(View.GONE);
                                    HSEventManager.getInstance().setOnProgressChangeListener(this);
                                    HSApplication.getInstance().setFileCount(0);
                                    HSApplication.getInstance().setFileFailCount(0);
                                    HSApplication.getInstance().setPreCompleteSize(0l);
                                    HSApplication.getInstance().setCurCompleteSize(0l);

                                    // The device label sent with the job is chosen by
                                    // StringDeviceUitl: "H90", "H101", or "H100" for anything
                                    // else.
                                    String myID = ToolUtils.getMyUUID(mContext);
                                    if (StringDeviceUitl.isH90Device()) {
                                        device = "H90";
                                    } else if (StringDeviceUitl.isH101Device()) {
                                        device = "H101";
                                    } else {
                                        device = "H100";

                                    }
                                    String[] stringTitle = {getString(R.string.operate_jump), getString(R.string.operation_replace), getString(R.string.operate_keep_both), getString(R.string.cancel)};
                                    // Devices that report V1.25.0 support get a dialog with skip,
                                    // replace, keep-both and cancel. The chosen text is mapped to
                                    // tempChoice before the job starts. The close icon (an
                                    // ImageView) or the cancel text ends the operation.
                                    if (HSH100Util.isSupportVersion(mContext, "V1.25.0")) {
                                        CustomDialog.Builder mChangeDialog = new CustomDialog.Builder(mContext);
                                        final CustomDialog changeDialog = mChangeDialog.create();
                                        mChangeDialog.setDialogType(CustomDialog.DialogType.TPYE_MUTI_CHOICE);
                                        mChangeDialog.setChoiceOnclickListener(stringTitle, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                changeDialog.dismiss();
                                                if (v instanceof ImageView) {
                                                    isOperate = false;
                                                    backToSourceView();
                                                } else if (v instanceof TextView) {
                                                    // The clicked text is compared with the same
                                                    // resource strings used to build the options, so the
                                                    // mapping follows the app's language.
                                                    String name = ((TextView) v).getText().toString();
                                                    if (getString(R.string.operate_jump).equals(name)) {
                                                        tempChoice = "operate jump";
                                                    } else if (getString(R.string.operation_replace).equals(name)) {
                                                        tempChoice = "operate replace";
                                                    } else if (getString(R.string.operate_keep_both).equals(name)) {
                                                        tempChoice = "operate both";
                                                    } else {
                                                        isOperate = false;
                                                        backToSourceView();
                                                        return;
                                                    }
                                                    // 101 starts a cut and 100 a copy through
                                                    // HSTaskService's H100 manager, with the mapped
                                                    // conflict choice; then the screen closes.
                                                    switch (opreateType) {
                                                        case CUT:
                                                            HSTaskService.getH100InternalCopyManager().startCopy(HSDeviceInfo.CURRENT_SN, device, fileItemsList, currentPath, myID, 101, tempChoice);
                                                            backToSourceView();
                                                            break;
                                                        case COPY:
                                                            HSTaskService.getH100InternalCopyManager().startCopy(HSDeviceInfo.CURRENT_SN, device, fileItemsList, currentPath, myID, 100, tempChoice);
                                                            backToSourceView();
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                            }
                                        });
                                        mChangeDialog.create().show();
                                    } else {
                                        switch (opreateType) {
                                            case CUT:
                                                HSTaskService.getH100InternalCopyManager().startCopy(HSDeviceInfo.CURRENT_SN, device, fileItemsList, currentPath, myID, 101, tempChoice);
                                                backToSourceView();
                                                break;
                                            case COPY:
                                                HSTaskService.getH100InternalCopyManager().startCopy(HSDeviceInfo.CURRENT_SN, device, fileItemsList, currentPath, myID, 100, tempChoice);
                                                backToSourceView();
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                }
                                break;
                            // H100 to the phone goes through h100DownloadToMobile, which checks
                            // the Wi-Fi-only setting before queuing.
                            case R.string.local:
                                h100DownloadToMobile(fileItemsList);
                                break;
                            // H100 to udisk takes the same isWrite path, with request code 5006,
                            // as the W100 source.
                            case R.string.udisk:
                                isWrite(fileItemsList.get(0).getFileItem().getFileName(), 5006);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                    default:
                        break;
                }
                // A NOP operation aimed at H100 closes the screen after the dispatch above.
                if (destDeviceNameId == R.string.h100 && opreateType == HSFileManager.FileOperationType.NOP) {
                    backToSourceView();
                }

                break;

            // Opens the new-folder dialog. isRefresh is set so that screens opened later with this
            // flag reload.
            case R.id.tv_choose_path:
                createFolder();
                isRefresh = true;
                break;
            // Answers to the conflict dialog from message 15: Replace and Skip continue the paste
            // with that mode. Cancel ends the operation and brings back the upload button.
            case R.id.tvReplace:
                lloperation.setVisibility(View.VISIBLE);
                helper.beginPaste(FileHelper.CopyOperation.REPLACE);
                mOperationDialog.dismiss();
                isRefresh = true;
                break;
            case R.id.tvJump:
                helper.beginPaste(FileHelper.CopyOperation.JUMP);
                mOperationDialog.dismiss();
                isRefresh = true;
                break;
            case R.id.tvCancel:
                isOperate = false;
                mOperationDialog.dismiss();
                btns.setVisibility(View.GONE);
                rlUpload.setVisibility(View.VISIBLE);
                break;
            // Asks before cancelling. Confirming sets isCancel, which the chain callbacks check,
            // and then stops the work the way the destination needs.
            case R.id.progress_cancel:
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.tip));
                builder.setMessage(getString(R.string.cancel_operate_tip));
                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isCancel = true;
                        isOperate = false;
                        lloperation.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        switch (destDeviceNameId) {
                            case R.string.local:
                            case R.string.udisk: {
                                // FileHelper.isClose is a static flag, so it stops the running
                                // copy helper without needing its instance.
                                FileHelper.isClose = true;
                                backToSourceView();
                            }
                            break;
                            case R.string.h100:
                                // Cancels H100 requests tied to this context, then deletes the
                                // files named in mEZNameList. Only unfinished downloads are left
                                // there, because onFinish removes each finished name.
                                HSH100OKHttp.getInstance().cancel(mContext);
                                // Files are built from currentPath joined directly with each name,
                                // matching how the download chain named them.
                                for (int i = 0; i < mEZNameList.size(); i++) {
                                    File deleteFile = new File(currentPath + mEZNameList.get(i));
                                    deleteFile.delete();
                                }
                                backToSourceView();
                                break;
                            default:
                                // Any other destination uses the HSOkHttp client for the same
                                // cancel and cleanup.
                                HSOkHttp.getInstance().cancel(mContext);
                                for (int i = 0; i < mEZNameList.size(); i++) {
                                    File deleteFile = new File(currentPath + mEZNameList.get(i));
                                    deleteFile.delete();
                                }
                                backToSourceView();
                                break;
                        }
                        dialog.dismiss();

                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            // Tapping the loading image retries the last load unless one is running. A W100 retry
            // needs the long connection; otherwise the failure view is shown again.
            case R.id.load_img:
                if (!load) {
                    switch (destDeviceNameId) {
                        case R.string.local:
                            loadData(new File(currentPath), HSFileManager.FileTypeFilter.ALL);
                            break;
                        case R.string.udisk:
                            loadData(new File(currentPath), HSFileManager.FileTypeFilter.UD_ALL);
                            break;
                        case R.string.w100:
                            if (isLongConnectionBuild) {
                                // When only a disk was entered, diskPath is reloaded instead of
                                // currentPath.
                                if (isDiskClick) {
                                    loadData(new File(diskPath), HSFileManager.FileTypeFilter.W_ALL);
                                } else {
                                    loadData(new File(currentPath), HSFileManager.FileTypeFilter.W_ALL);
                                }
                            } else {
                                loadDataFail();
                            }

                            break;
                        case R.string.h100:
                            if (isDiskClick) {
                                loadData(new File(diskPath), HSFileManager.FileTypeFilter.H_ALL);
                            } else {
                                loadData(new File(currentPath), HSFileManager.FileTypeFilter.H_ALL);
                            }

                            break;
                        default:
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Checks that the destination path for fileName is writable. On API 21+ without a stored tree
     * URI it opens the picker with resultCode as the request code and stops; onActivityResult
     * calls back in after a grant. A URI containing "primary" is refused. Otherwise the download
     * starts with isLocal false.
     */
    private void isWrite(String fileName, int resultCode) {
        File file = new File(currentPath + "/" + fileName);
        if (!file.canWrite()) {
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                String diskUri = JalvoraSharedPreference.getInstance().getDiskUri();
                if (diskUri == null) {
                    HSApplication.showRequestPermission(this, resultCode);
                    return;
                } else if (diskUri.contains("primary")) {
                    Toast.makeText(this, getString(R.string.no_path), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        w100DownloadToOthers(fileItemsList, false);
    }

    /**
     * Conflict choice sent to the H100 copy manager. It starts empty and keeps the last choice
     * made in the dialog.
     */
    private String tempChoice = "";

    /**
     * Starts a phone or udisk to W100 upload only when free space is strictly larger than
     * totalSize, and only for COPY. Any other operation type does nothing after the progress panel
     * is shown.
     */
    private void localToWUpLoad() {
        if (availableSpace > totalSize) {
            lloperation.setVisibility(View.VISIBLE);
            switch (opreateType) {
                case COPY:
                    uploadToW100(fileItemsList);
                    break;
                default:
                    break;

            }
        } else {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(String.format(getString(R.string.w100_no_space), StringUtil.getDiskName(currentPath)));
            builder.setMessage("");
            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isOperate = false;
                    dialog.dismiss();
                    backToSourceView();
                }
            });
            builder.create().show();
        }
    }

    /**
     * H100 version: the same strict space check, with COPY going to uploadToH100. The progress
     * panel is not shown, because the job is queued.
     */
    private void localToHUpLoad() {
        if (availableSpace > totalSize) {
            switch (opreateType) {
                case COPY:
                    uploadToH100(fileItemsList);
                    break;
                default:
                    break;

            }
        } else {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(String.format(getString(R.string.w100_no_space), StringUtil.getDiskName(currentPath)));
            builder.setMessage("");
            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isOperate = false;
                    dialog.dismiss();
                    backToSourceView();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Leaves the screen. When the flow started from search in the main activity, the device list
     * activity closes too. Otherwise the centered task-added toast appears only while an operation
     * is running, and for W100 only on new versions, whose jobs are queued.
     */
    private void backToSourceView() {
        if (HSApplication.serarchIsFromMainActivity) {
            if (isOperate)
                ToastUtil.showShortToast(R.string.add_task_tip);
            finish();
            if (HSDeviceListActivity.DEVICELIST_ACTIVITY != null) {
                HSDeviceListActivity.DEVICELIST_ACTIVITY.finish();
            }
        } else {
            Toast toast = Toast.makeText(this, getString(R.string.add_task_tip), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            // The W100 check comes first, so a job touching both W100 and H100 follows the W100
            // rule.
            if (sourceDeviceNameId == R.string.w100 || destDeviceNameId == R.string.w100) { //操作在w100上
                if (isOperate) {
                    if (newVersion)
                        toast.show();
                }
            } else if (sourceDeviceNameId == R.string.h100 || destDeviceNameId == R.string.h100) {  // H100
                if (isOperate) {
                    toast.show();
                }
            }
            finish();
        }
    }

    /**
     * 获取文件夹的大小
     *
     * @param folderPath
     */
    private void getDirSize(String folderPath) {
        if (saveGateway != null && saveGateway.length() > 0) {
            //拼接路劲
            Map<String, String> paramMap = new HashMap<String, String>();
            // Asks the W100 gateway for a folder's total size with action count_dir. The path is
            // URL-encoded with UTF-8; if encoding fails, a null path is sent.
            paramMap.put("access_token", w100AccessToken);
            paramMap.put("action", "count_dir");
            String encodeParam = null;
            try {
                encodeParam = URLEncoder.encode(folderPath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            paramMap.put("path", encodeParam);
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/file", paramMap, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // total_size goes to mHandler as GET_DIRSIZE and is added there, so totalSize
                    // is only changed on the handler thread.
                    if (response.has("total_size")) {
                        try {
                            long dirSize = Long.valueOf(response.get("total_size").toString());
                            Message msg = new Message();
                            msg.what = GET_DIRSIZE;
                            Bundle mbundle = new Bundle();
                            mbundle.putLong("dirSize", dirSize);
                            msg.obj = mbundle;
                            // 发送消息到主线程
                            mHandler.sendMessage(msg);
                            Log.e(TAG, "dirSize111: " + dirSize);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                    // Any code in the reply is passed to HSW100Util. -2029 and -1 are only logged
                    // first.
                    if (response.has("code")) {
                        try {
                            int code = (int) response.get("code");
                            if (code == -2029) {
                                Log.e(TAG, "onSuccess: " + code);
                            } else if (code == -1) {
                                Log.e(TAG, "onSuccess: " + code);
                            }
                            HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                // A failed size request is ignored, so that folder adds nothing to totalSize.
                @Override
                public void onFailure(int statusCode, String errorMsg) {
                }
            });
        }
    }

    /**
     * H100 version of getDirSize. Codes in a successful reply are only logged, while request
     * failures go to HSH100Util.
     */
    private void getH100DirSize(String folderPath) {
        if (h100saveGateway != null && h100saveGateway.length() > 0) {
            //拼接路劲
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("access_token", h100AccessToken);
            paramMap.put("action", "count_dir");
            String encodeParam = null;
            try {
                encodeParam = URLEncoder.encode(folderPath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            paramMap.put("path", encodeParam);
            HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.0/file", paramMap, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (response.has("total_size")) {
                        try {
                            long dirSize = Long.valueOf(response.get("total_size").toString());
                            Message msg = new Message();
                            msg.what = GET_DIRSIZE;
                            Bundle mbundle = new Bundle();
                            mbundle.putLong("dirSize", dirSize);
                            msg.obj = mbundle;
                            // 发送消息到主线程
                            mHandler.sendMessage(msg);
                            Log.e(TAG, "dirSize111: " + dirSize);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                    if (response.has("code")) {
                        try {
                            int code = (int) response.get("code");
                            if (code == -2029) {
                                Log.e(TAG, "onSuccess: " + code);
                            } else if (code == -1) {
                                Log.e(TAG, "onSuccess: " + code);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    HSH100Util.responseFailureProc(HSFileSelectLocationActivity.this, statusCode);
                }
            });
        }
    }

    private void w100CutToW100(List<HSFileItemForOperation> fileItemsList, final int fileNum) {
        // Sends one W100 move request for the item at fileNum, with from and to URL-encoded into
        // the query string. If only a disk was entered, the target folder is diskPath.
        // HSEventManager carries the request and later calls buildNextConnect for the next index.
        if (saveGateway != null && saveGateway.length() > 0) {
            //当磁盘为进入时取当前所选磁盘路劲
            if (isDiskClick && !isFileClick) {
                currentPath = diskPath;
            }
            if (fileItemsList.size() == 0)
                return;
            // fileNum must be below the list size; an empty list returns before this.
            String file = fileItemsList.get(fileNum).getFileItem().getFilePath();
            String from = null;
            String to = null;
            try {
                from = URLEncoder.encode(file, "UTF-8");
                to = URLEncoder.encode(currentPath + "/" + fileItemsList.get(fileNum).getFileItem().getFileName(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Request request = new Request.Builder().url(saveGateway + "/rest/1.0/file?access_token=" + w100AccessToken + "&action=move&from=" + from + "&to=" + to).build();
            // The true flag is passed for both moves and copies.
            HSEventManager.getInstance().copyOrMoveConnection(request, true);
        }
    }

    /**
     * Copy version of w100CutToW100, with action=copy. It always uses currentPath as the target
     * folder.
     */
    private void w100CopyToW100(List<HSFileItemForOperation> fileItemsList, final int fileNum) {
        if (saveGateway != null && saveGateway.length() > 0) {
            if (fileItemsList.size() == 0)
                return;
            String file = fileItemsList.get(fileNum).getFileItem().getFilePath();
            String from = null;
            String to = null;
            try {
                from = URLEncoder.encode(file, "UTF-8");
                to = URLEncoder.encode(currentPath + "/" + fileItemsList.get(fileNum).getFileItem().getFileName(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Request request = new Request.Builder().url(saveGateway + "/rest/1.0/file?access_token=" + w100AccessToken + "&action=copy&from=" + from + "&to=" + to).build();
            HSEventManager.getInstance().copyOrMoveConnection(request, true);
        }
    }

    /**
     * Turns bytes done into a percentage of totalSize, rounded and capped at 100, and posts it
     * with the done count. For example, 512 of 2048 bytes gives 25. A zero totalSize posts
     * nothing, so no division by zero happens.
     */
    @Override
    public void sendProgress(int currentNum, final long tmpCompleteSize) {
        if (0 != totalSize) {
            int progress = Math.round(tmpCompleteSize / (float) totalSize * 100);
            progress = (progress > 100) ? 100 : progress;
            Message message = new Message();
            message.what = REFRESH_PROGRESS;
            message.arg1 = progress;
            message.arg2 = currentNum;
            mHandler.sendMessage(message);
        }
    }

    /**
     * 向复制arrylist操作的类传递操作文件的Name时候用的
     *
     * @param sourceFileName
     */
    @Override
    public void sendOperatingFile(String sourceFileName) {

        Message messageDownload = new Message();
        messageDownload.what = REFRESH_FILE_NAME;
        // Keeps only the part after the last "/". For example, "/a/b/c.jpg" becomes "c.jpg"; a
        // name without "/" is kept whole, because lastIndexOf gives -1 and the substring starts at
        // 0.
        String operatingFileName = sourceFileName.substring(sourceFileName.lastIndexOf("/") + 1, sourceFileName.length());
        Bundle bd = new Bundle();
        bd.putString("operatingFileName", operatingFileName);
        messageDownload.obj = bd;
        // 发送消息到主线程
        mHandler.sendMessage(messageDownload);
    }

    /**
     * HSEventManager asks for the next file by index. The list is read from HSApplication, and the
     * current operation type picks move or copy. An index at or past the end does nothing, which
     * ends the chain.
     */
    @Override
    public void buildNextConnect(int fileNum) {
        List<HSFileItemForOperation> list = HSApplication.getInstance().getmDataForOperation().getFileItems();
        if (fileNum < list.size()) {
            if (opreateType == HSFileManager.FileOperationType.CUT) {
                w100CutToW100(list, fileNum);
            } else {
                w100CopyToW100(list, fileNum);
            }
        }
    }

    /**
     * Only non-zero counts are posted, so the handler's failure check runs only when something
     * failed.
     */
    @Override
    public void sendFailMessage(int failCount) {
        if (failCount != 0) {
            Message failedMessage = new Message();
            failedMessage.what = REFRESH_FAIlED;
            failedMessage.arg1 = failCount;
            mHandler.sendMessage(failedMessage);

        }
    }


    /**
     * 弹出离线提示框
     *
     * @param isLongConnection
     */
    private void showOfflineDialog(boolean isLongConnection) {
        // Nothing is shown while the connection is up or after one offline dialog has appeared.
        // Only jobs that involve W100 show it. During a job, confirming leaves the screen;
        // otherwise it only closes the dialog.
        if (isLongConnection || isDialogShowing) {
            return;
        }
        isDialogShowing = true;
        if (destDeviceNameId == R.string.w100 || sourceDeviceNameId == R.string.w100) {
            if (isOperate) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.w100_offline_tip));
                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backToSourceView();
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.w100_offline));
                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    }

    /**
     * 判断如果剩余空间足够就下载
     */
    private void isHasSpace(boolean isLocal) {
        // Checks free space before a download chain: external storage when isLocal, the stored
        // udisk path otherwise. If free space is below totalSize, it shows the no-space dialog and
        // leaves. Otherwise it starts FileDownload with the queued URLs.
        if (isLocal) {
            long sdLeftSize = FileUtil.getSdAvailableSize(Environment.getExternalStorageDirectory().getPath());
            if (sdLeftSize < totalSize) {
                new CustomDialog.Builder(mContext).setTitle(getString(R.string.copy_fail_no_free)).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backToSourceView();
                        dialog.dismiss();
                    }
                }).create().show();
                return;
            }
        } else {
            long sdLeftSize = FileUtil.getSdAvailableSize(JalvoraSharedPreference.getInstance().getUpath());
            if (sdLeftSize < totalSize) {
                new CustomDialog.Builder(mContext).setTitle(getString(R.string.copy_fail_no_free)).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backToSourceView();
                        dialog.dismiss();
                    }
                }).create().show();
                return;
            }
        }

        FileDownload(mEZDownloadList);
    }


    /**
     * w100文件转存到手机指定目录
     */
    private void w100DownloadToMobile(List<HSFileItemForOperation> fileItemsList) {
        // Queues the W100 download in HSTransferDownloadManager for currentPath and leaves; the
        // transfer runs outside this screen.
        new HSTransferDownloadManager().saveData(mContext, fileItemsList, currentPath);
        backToSourceView();
    }

    /**
     * With the Wi-Fi-only setting on, a mobile connection opens a dialog instead of queuing. Its
     * settings button returns through request code 3333, and a RESULT_OK there retries this
     * method. Other network types and no network do nothing. With the setting off, any active
     * network queues the job.
     */
    private void h100DownloadToMobile(List<HSFileItemForOperation> fileItemsList) {
        boolean isH100WifiUpAndDown = SharedPreferencesUtil.getInstance().isH100WifiUploadAndDownload();
        ConnectivityManager connectMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
        //是否Wi-Fi 上传 下载
        if (isH100WifiUpAndDown) {
            if (mNetworkInfo != null) {
                switch (mNetworkInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                        builder.setTitle(getString(R.string.tip));
                        builder.setMessage(getString(R.string.no_wifi_tip1));
                        builder.setPositiveButton(getString(R.string.go_setting), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivityForResult(new Intent(HSFileSelectLocationActivity.this, HSHardwareAndDeviceActivity.class), 3333);
                                dialog.dismiss();
                                isOperate = false;

                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                btns.setVisibility(View.GONE);
                                rlUpload.setVisibility(View.VISIBLE);
                                dialog.dismiss();
                                isOperate = false;
                                backToSourceView();
                            }
                        });
                        builder.create().show();
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        new HSH100DBTransferDownloadManager().saveData(mContext, fileItemsList, currentPath);
                        backToSourceView();
                        break;
                }
            }
        } else {
            if (mNetworkInfo != null) {
                new HSH100DBTransferDownloadManager().saveData(mContext, fileItemsList, currentPath);
                backToSourceView();
            }
        }
    }

    /**
     * w100文件转存到指定位置
     */
    private void w100DownloadToOthers(final List<HSFileItemForOperation> fileItemsList, final boolean isLocal) {
        // Builds the W100 download queue for the old chain. Folders are skipped with a toast. Each
        // file adds its size, a local name from FileUtil.createNewFileName for currentPath, and a
        // download URL carrying the encoded path.
        if (saveGateway != null && saveGateway.length() > 0) {
            // totalSize and the name list restart here, while mEZDownloadList gets new entries
            // added to what it already holds.
            totalSize = 0;
            mEZNameList = new ArrayList<>();
            for (int i = 0; i < fileItemsList.size(); i++) {
                String file = fileItemsList.get(i).getFileItem().getFilePath();
                if (!fileItemsList.get(i).getFileItem().isDirectory()) {
                    totalSize += fileItemsList.get(i).getFileItem().getFileSize();
                    String mName = fileItemsList.get(i).getFileItem().getFileName();
                    mEZNameList.add(FileUtil.createNewFileName(currentPath, mName));
                    //中文文件名转码
                    String encodeParam = null;
                    try {
                        encodeParam = URLEncoder.encode(file, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    mEZDownloadList.add(saveGateway + "/rest/1.0/file?access_token=" + w100AccessToken + "&action=download&path=" + encodeParam);
                } else {
                    Toast.makeText(mContext, getString(R.string.w100_no_folder_download), Toast.LENGTH_SHORT).show();
                }
            }
            // Starts only when at least one file was queued; a selection made only of folders ends
            // the operation.
            if (mEZDownloadList.size() > 0) {
                isHasSpace(isLocal);
            } else {
                Toast.makeText(mContext, getString(R.string.w100_no_folder_download), Toast.LENGTH_SHORT).show();
                isOperate = false;
            }
        }
    }


    /**
     * Ezcloud文件下载到指定位置
     */
    private void EZDownloadToOthers(List<Map<String, Object>> fileItemsList, final boolean isLocal) {
        // Builds a download queue from maps with menuFileType, name, fileUrl, size and id. Type 1
        // entries are refused with a toast and type 2 entries are queued. The joined id string
        // only shows whether any file was queued.
        mEZNameList = new ArrayList<>();
        mEZDownloadList = new ArrayList<>();
        totalSize = 0;
        String fileId = "";
        for (int i = 0; i < fileItemsList.size(); i++) {
            Map<String, Object> map = fileItemsList.get(i);
            if (Integer.valueOf(map.get("menuFileType").toString()) == 1) {
                Toast.makeText(mContext, getString(R.string.ezcloud_no_folder_download), Toast.LENGTH_SHORT).show();
            } else if (Integer.valueOf(map.get("menuFileType").toString()) == 2) {
                String name = map.get("name").toString();
                mEZNameList.add(FileUtil.createNewFileName(currentPath, name));
                mEZDownloadList.add(map.get("fileUrl").toString());
                totalSize += Long.valueOf(map.get("size").toString());
                fileId = fileId + map.get("id").toString() + ",";
            }
        }
        if (TextUtils.isEmpty(fileId)) {
            Toast.makeText(mContext, getString(R.string.ezcloud_no_folder_download), Toast.LENGTH_SHORT).show();
            isOperate = false;
            btns.setVisibility(View.GONE);
            rlUpload.setVisibility(View.VISIBLE);
            return;
        } else {
            // Summed sizes are multiplied by 1024 before the space check; for example, 300 becomes
            // 307200.
            totalSize = totalSize * 1024;
            isHasSpace(isLocal);
        }
    }

    /**
     * Receiver created in onCreate; onDestroy checks it for null before unregistering.
     */
    private HSEventNoticeReceiver mEventNoticeReceiver;

    /**
     * 上传到w100
     *
     * @param fileItemsList
     */
    private void uploadToW100(List<HSFileItemForOperation> fileItemsList) {
        // Only files are uploaded to W100, and totalSize is rebuilt from their on-disk lengths. If
        // some items were folders, a toast says so, and the rest still go.
        boolean newVersion = HSW100Util.isNewVersion(HSFileSelectLocationActivity.this);
        if (newVersion)
            lloperation.setVisibility(View.GONE);
        mW100FileList = new ArrayList<>();
        totalSize = 0;
        for (int i = 0; i < fileItemsList.size(); i++) {
            String file = fileItemsList.get(i).getFileItem().getFilePath();
            File mfile = new File(file);
            if (!fileItemsList.get(i).getFileItem().isDirectory()) {
                mW100FileList.add(fileItemsList.get(i));
                totalSize += mfile.length();
            }
        }
        if (mW100FileList.size() > 0) {
            if (mW100FileList.size() < fileItemsList.size()) {
                Toast.makeText(mContext, getString(R.string.w100_no_folder_upload), Toast.LENGTH_SHORT).show();
            }
            // New versions queue the upload with HSTransferUploadManager and leave; older ones
            // upload file by file through UploadFileToW100.
            if (newVersion) {
                new HSTransferUploadManager().saveData(mContext, mW100FileList, currentPath);
                backToSourceView();
            } else {
                UploadFileToW100(mW100FileList);
            }
        } else {
            Toast.makeText(mContext, getString(R.string.w100_no_folder_upload), Toast.LENGTH_SHORT).show();
            isOperate = false;
        }
    }


    /**
     * 上传到h100
     *
     * @param fileItemsList
     */
    private void uploadToH100(List<HSFileItemForOperation> fileItemsList) {
        // Folders are expanded for H100. Each selected folder becomes one item carrying its files
        // from getFileList and the destination folder paths to create. Files are added as they
        // are. Then the whole list is queued with HSH100DBTransferUploadManager.
        mH100FileList = new ArrayList<>();
        totalSize = 0;

        for (int i = 0; i < fileItemsList.size(); i++) {
            String file = fileItemsList.get(i).getFileItem().getFilePath();
            File mfile = new File(file);
            if (!fileItemsList.get(i).getFileItem().isDirectory()) {
                mH100FileList.add(fileItemsList.get(i));
            } else {
                fileItemList = new ArrayList<>();
                folderPathList = new ArrayList<>();
                // localPath is the selected folder's parent: the path up to the folder name, minus
                // the slash. For example, "/sdcard/DCIM/Trip" gives "/sdcard/DCIM", and targetPath
                // becomes currentPath + "/Trip". String.replace swaps every match of localPath,
                // not only the leading one.
                localPath = file.substring(0, file.lastIndexOf(mfile.getName()) - 1);
                targetPath = file.replace(localPath, currentPath);
                folderPathList.add(targetPath);
                HSFileItem hsFileItem = new HSFileItem();
                // getFileList appends to fileItemList and folderPathList, which were created just
                // above for this folder.
                getFileList(mfile);
                HSFileItemForOperation item = new HSFileItemForOperation();
                hsFileItem.setFilePath(mfile.getPath());
                hsFileItem.setFileSize(mfile.length());
                hsFileItem.setFileName(mfile.getName());
                // The modify date comes from the EXIF DateTime tag when ExifInterface returns one,
                // otherwise from lastModified. An IOException or StackOverflowError leaves it
                // unset.
                try {
                    ExifInterface exifInterface = new ExifInterface(mfile.getPath());
                    String exifDateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                    if (!ToolUtils.isEmpty(exifDateTime)) {
                        hsFileItem.setModifyDate(Long.valueOf(DateUtils.getTime(exifDateTime)));
                    } else {
                        hsFileItem.setModifyDate(mfile.lastModified());
                    }
                } catch (IOException | StackOverflowError e) {
                    e.printStackTrace();
                }
                item.setFileItem(hsFileItem);
                item.setFileItemList(fileItemList);
                item.setFolderPathList(folderPathList);
                mH100FileList.add(item);
            }
            // totalSize adds File.length for every item, folders included.
            totalSize += mfile.length();
        }
        if (mH100FileList.size() > 0) {
            boolean isH100WifiUpAndDown = SharedPreferencesUtil.getInstance().isH100WifiUploadAndDownload();
            //是否Wi-Fi 上传 下载
            if (isH100WifiUpAndDown) {
                // With the Wi-Fi-only setting on, the job is queued whenever any network is
                // active; the network type is not checked here. With no network nothing is queued.
                ConnectivityManager connectMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
                if (mNetworkInfo != null) {
                    new HSH100DBTransferUploadManager().saveData(mContext, mH100FileList, currentPath, localPath);
                    ToastUtil.showShortToast(R.string.add_task_tip);
                    backToSourceView();
                }
            } else {
                new HSH100DBTransferUploadManager().saveData(mContext, mH100FileList, currentPath, localPath);
                ToastUtil.showShortToast(R.string.add_task_tip);
                backToSourceView();
            }
            // isOperate is set after queuing. Its only remaining effect is on the toast if the
            // screen is still open.
            isOperate = true;


        } else {
            ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.h100_no_folder_upload, -1));
            isOperate = false;
        }
    }

    /**
     * @param file
     * @return 文件列表
     */
    private List<HSFileItem> getFileList(File file) {
        // Walks a local folder recursively and skips hidden entries. Subfolders add their
        // destination path to folderPathList; files add an HSFileItem to fileItemList. It returns
        // null when the folder is missing or cannot be listed.
        File[] allSelectFiles = file.listFiles();
        if (!file.exists()) {
            return null;
        }

        if (null == allSelectFiles) {
            return null;
        }

        for (File checkFile : allSelectFiles) {
            if (!checkFile.isHidden()) {
                if (checkFile.isDirectory()) {
                    targetPath = checkFile.getPath().replace(localPath, currentPath);
                    folderPathList.add(targetPath);
                    getFileList(checkFile);
                } else {
                    HSFileItem hsFileItem = new HSFileItem();
                    String fileFullName = checkFile.getName();
                    // The extension is the text after the last ".", in lower case: "photo.JPG"
                    // gives "jpg". A name without a dot is kept whole, because the substring
                    // starts at index 0.
                    String fileExtra = fileFullName.substring(fileFullName.lastIndexOf(".") + 1).toLowerCase();
                    hsFileItem.setFileName(fileFullName);
                    hsFileItem.setExtraName(fileExtra);
                    hsFileItem.setFilePath(checkFile.getPath());
                    hsFileItem.setFileSize(checkFile.length());
                    hsFileItem.setModifyDate(file.lastModified());

                    fileItemList.add(hsFileItem);

                }

            }
        }
        // The shared fileItemList is returned. Callers that need the items read them from the
        // field.
        return fileItemList;
    }

    /**
     * Starts a sequential download chain over the URL list. It resets the counters and shows 0%,
     * snapshots the names, then downloads index 0 into currentPath unless cancelled. Each callback
     * in doDownload starts the next file.
     */
    public void FileDownload(final ArrayList<String> EZDownloadList) {
        cloudCount = 0;
        failCount = 0;
        cloudfileCompleteSize = 0;
        currentByte = 0;
        // totalNum is set from the URL list, so the handler's end checks compare against the
        // number of queued downloads.
        totalNum = EZDownloadList.size();
        sendProgress(cloudCount, cloudfileCompleteSize);
        mDownLoadNameList = new ArrayList<String>();
        for (int i = 0; i < mEZNameList.size(); i++) {
            mDownLoadNameList.add(mEZNameList.get(i));
        }
        if (!isCancel) {
            doDownload(EZDownloadList.get(0), mDownLoadNameList.get(0));
        } else {
            HSOkHttp.getInstance().cancel(mContext);
        }
    }

    public void doDownload(String url, final String EZName) {
        // Downloads one URL into currentPath under EZName. Each finish or failure bumps one
        // counter and starts index cloudCount + failCount until the two together reach totalNum,
        // so files run one at a time in list order.
        HSOkHttp.getInstance().download(mContext, url, currentPath, EZName, new DownloadResponseHandler() {
            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                if (!isCancel) {
                    // Only a byte count higher than any seen before for this file updates the
                    // running total. For example, 1000 bytes finished plus 300 now gives 1300.
                    if (currentByte < currentBytes) {
                        currentByte = currentBytes;
                        cloudfiletmpSize = cloudfileCompleteSize;
                        cloudfiletmpSize = cloudfiletmpSize + currentBytes;
                    }
                    sendProgress(cloudCount, cloudfiletmpSize);
                } else {
                    HSOkHttp.getInstance().cancel(mContext);
                }
            }

            @Override
            public void onProgressWithSpeed(long currentBytes, long totalBytes, long speed) {
            }

            @Override
            public void onFinish(File file) {
                // A finished file adds its real on-disk length, not the byte count from the
                // server. A null file adds nothing and starts no next download.
                if (file != null) {
                    cloudCount++;
                    currentByte = 0;
                    cloudfileCompleteSize += file.length();

                    // The finished name is removed from mEZNameList, so cancel cleanup will not
                    // delete it. The snapshot in mDownLoadNameList keeps the indices.
                    for (int i = 0; i < mEZNameList.size(); i++) {
                        if (file.getName().equals(mEZNameList.get(i))) {
                            mEZNameList.remove(i);
                        }
                    }
                    //刷新相册
                    FileUtil.updateGallery(file.getAbsolutePath());
                    if (!isCancel) {
                        sendProgress(cloudCount, cloudfileCompleteSize);
                        if (cloudCount + failCount < totalNum) {
                            doDownload(mEZDownloadList.get(cloudCount + failCount), mDownLoadNameList.get(cloudCount + failCount));
                        }
                    } else {
                        HSOkHttp.getInstance().cancel(mContext);
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                // A failed file is counted and the chain moves on to the next index, so one
                // failure does not stop the rest.
                failCount++;
                currentByte = 0;
                if (!isCancel) {
                    sendProgress(cloudCount, cloudfileCompleteSize);
                    if (cloudCount + failCount < totalNum) {

                        doDownload(mEZDownloadList.get(cloudCount + failCount), mDownLoadNameList.get(cloudCount + failCount));
                    }
                } else {
                    HSOkHttp.getInstance().cancel(mContext);
                }
                Log.e("download", "onFailure: " + error.toString());
            }
        });
    }

    /**
     * Builds parallel lists of request parameters and files for the old W100 upload. The target
     * path is currentPath plus the file name, URL-encoded, and mtime is in seconds. It then
     * uploads index 0; doUpload chains the rest.
     */
    public void UploadFileToW100(List<HSFileItemForOperation> fileItemsList) {
        if (saveGateway != null && saveGateway.length() > 0) {
            cloudCount = 0;
            failCount = 0;
            totalNum = fileItemsList.size();
            cloudfileCompleteSize = 0;
            currentByte = 0;
            sendProgress(cloudCount, cloudfileCompleteSize);
            uploadParams = new ArrayList<Map<String, String>>();
            uploadFiles = new ArrayList<File>();
            List<HSFileItemForOperation> imageList = new ArrayList<>();
            for (int i = 0; i < fileItemsList.size(); i++) {
                HSFileItem hsFileItem = fileItemsList.get(i).getFileItem();
                if (!isCancel) {
                    String filePath = hsFileItem.getFilePath();
                    File cloudfile = new File(filePath);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("access_token", w100AccessToken);
                    params.put("action", "upload");
                    String path = null;
                    try {
                        path = URLEncoder.encode(currentPath + "/" + cloudfile.getName(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    params.put("path", path);
                    // The modify date is in milliseconds and is sent in whole seconds; for
                    // example, 123456789 becomes 123456.
                    params.put("mtime", hsFileItem.getModifyDate() / 1000 + "");
                    uploadParams.add(params);
                    uploadFiles.add(cloudfile);
                } else {
                    HSOkHttp.getInstance().cancel(mContext);
                }
                if (HSTypeResource.get().isImageFile(hsFileItem.getExtraName())) {
                    imageList.add(fileItemsList.get(i));
                }
            }
            // The first upload starts here. The progress label reads from mW100FileList, the list
            // this method is given from uploadToW100.
            doUpload(uploadParams.get(0), uploadFiles.get(0));
        }
    }

    /**
     * Uploads one file to the W100 file endpoint. Its success and failure callbacks advance
     * cloudCount or failCount and upload the next pair from uploadParams and uploadFiles, the same
     * way the download chain does.
     */
    public void doUpload(final Map<String, String> params, final File file) {
        HSOkHttp.getInstance().upload(this, saveGateway + "/rest/1.0/file", params, file, new JsonResponseHandler() {
            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                super.onProgress(currentBytes, totalBytes);
                if (!isCancel) {
                    // Progress is sent only when the byte count goes past the highest seen for
                    // this file.
                    if (currentByte < currentBytes) {
                        currentByte = currentBytes;
                        cloudfiletmpSize = cloudfileCompleteSize;
                        cloudfiletmpSize = cloudfiletmpSize + currentBytes;
                        sendProgress(cloudCount, cloudfiletmpSize);
                    }
                } else {
                    HSOkHttp.getInstance().cancel(mContext);
                }
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.e("upl", "doUpload onSuccess!");
                cloudCount++;
                currentByte = 0;
                // A success adds the file's local length to the finished total before the next
                // upload starts.
                cloudfileCompleteSize += file.length();
                if (!isCancel) {
                    sendProgress(cloudCount, cloudfileCompleteSize);
                    if (cloudCount + failCount < totalNum) {
                        doUpload(uploadParams.get(cloudCount + failCount), uploadFiles.get(cloudCount + failCount));
                    }
                } else {
                    HSOkHttp.getInstance().cancel(mContext);
                }
                // Even a successful upload passes any code in the reply to HSW100Util.
                if (response.has("code")) {
                    try {
                        int code = (int) response.get("code");
                        HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                // A failure is counted and the chain goes on with the next file.
                failCount++;
                currentByte = 0;
                if (!isCancel) {
                    sendProgress(cloudCount, cloudfileCompleteSize);
                    if (cloudCount + failCount < totalNum) {
                        doUpload(uploadParams.get(cloudCount + failCount), uploadFiles.get(cloudCount + failCount));
                    }
                } else {
                    HSOkHttp.getInstance().cancel(mContext);
                }
            }
        });
    }


    /**
     * 事件通知
     */
    class HSEventNoticeReceiver extends BroadcastReceiver {
        /**
         * The long-connection broadcast updates isLongConnectionBuild and may show the offline
         * dialog. The disk-unmounted broadcast only reads its event bean.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Bundle extras = intent.getExtras();
            HSEventBean eventBean;
            switch (action) {
                case "com.histor.eventNoticeConnection.longConnectionBuild":
                    isLongConnectionBuild = extras.getBoolean("isLongConnectionBuild");
                    showOfflineDialog(isLongConnectionBuild);
                    break;
                case "com.histor.eventNoticeConnection.diskUnmounted":
                    eventBean = (HSEventBean) extras.get("eventBean");
                    break;
            }

        }
    }

    /**
     * Opens a tapped disk. W100 needs the long connection; without it the failure view is shown
     * and both paths reset to "/". Both device kinds record the free space, set the root to the
     * disk's parent, load the disk, attach their adapter and start the breadcrumbs.
     */
    class DiskItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            isDiskClick = true;
            isFileClick = false;
            if (destDeviceNameId == R.string.w100) {
                if (isLongConnectionBuild) {
                    diskPath = mMountediskList.get(position).getDisk_path();
                    long totalSpace = mMountediskList.get(position).getTotal_space();
                    long used = mMountediskList.get(position).getUsed();
                    // Free space is total space minus used space for this disk. It is checked
                    // before the job starts.
                    availableSpace = totalSpace - used;
                    File file = new File(diskPath);
                    currentPath = diskPath;
                    // rootPath is the disk path's parent. For example, "/mnt/disk1" gives "/mnt",
                    // so goBack from the disk's top folder returns to the disk list.
                    rootPath = file.getParentFile().getAbsolutePath();
                    loadData(new File(mMountediskList.get(position).getDisk_path()), HSFileManager.FileTypeFilter.W_ALL);
                    // The W100 adapter is given the whole mData set, so later queries only need a
                    // notify.
                    mWDeviceFileListAdapter = new HSSelectW100Adapter(mContext, mData, false, true);
                    mWDeviceFileListAdapter.setClickListener(new FileItemClickListener());
                    mExternalListView.setVisibility(View.GONE);
                    mPathLayout.setVisibility(View.GONE);
                    llNavi.setVisibility(View.VISIBLE);
                    mPathLayout.setConvertFilePath(diskPath);
                    addToNaviList(diskPath);
                    setRightBtn(0, R.string.cancel);
                    btns.setVisibility(View.GONE);
                    rlUpload.setVisibility(View.VISIBLE);
                    mListView.setAdapter(mWDeviceFileListAdapter);

                } else {
                    loadDataFail();
                    diskPath = rootPath = "/";
                }
            } else if (destDeviceNameId == R.string.h100) {
                // The H100 folder cache is cleared, so goBack cannot restore listings from a
                // different disk. The tapped row is kept so it can be highlighted when the user
                // returns to the disk list.
                CacheDataManager.getCopyAndMoveIns().clearData();
                clickDiskListPosition = position;
                diskPath = mMountediskList.get(position).getDisk_path();
                long totalSpace = mMountediskList.get(position).getTotal_space();
                long used = mMountediskList.get(position).getUsed();
                type = mMountediskList.get(position).getDisk_type();
                availableSpace = totalSpace - used;
                File file = new File(diskPath);
                currentPath = diskPath;
                rootPath = file.getParentFile().getAbsolutePath();
                loadData(new File(mMountediskList.get(position).getDisk_path()), HSFileManager.FileTypeFilter.H_ALL);
                mH100FileListAdapter = new HSSelectH100Adapter(mContext, mData, false, true);
                mH100FileListAdapter.setClickListener(new FileItemClickListener());
                mExternalListView.setVisibility(View.GONE);
                mPathLayout.setVisibility(View.GONE);
                llNavi.setVisibility(View.VISIBLE);
                mPathLayout.setConvertFilePath(diskPath);
                addToNaviList(diskPath);
                setRightBtn(0, R.string.cancel);
                btns.setVisibility(View.GONE);
                rlUpload.setVisibility(View.VISIBLE);
                mListView.setAdapter(mH100FileListAdapter);
            }
            // Offline-download mode hides the buttons again, overriding the visibility set above.
            handleFromOfflineDownload();
        }
    }

    /**
     * Handles taps on folder rows. In torrent-picking mode, a small torrent file is handed to
     * BTAddFileManager and both screens close. A folder tap opens it with the destination's
     * filter. For H100 the current listing is first cached so goBack can show it again without a
     * request.
     */
    class FileItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The fast scroller is reset before the list content changes.
            if (fastScroller != null) {
                fastScroller.onKeyDownBack();
            }
            // The row index comes from the tapped view, and the item is read from the same mData
            // the adapter shows.
            int adapterPosition = mListView.getChildAdapterPosition(v);
            HSFileItemForOperation itemForOperation = mData.getFileItems().get(adapterPosition);
            if (!itemForOperation.getFileItem().isDirectory() && HSApplication.isSelectBtFromOfflineDownload) {
                HSFileItem hsFileItem = itemForOperation.getFileItem();
                // Files over 1024 * 1024 bytes (1,048,576) are refused with a toast before the
                // type check.
                if (hsFileItem.getFileSize() > 1024 * 1024) {
                    ToastUtil.showShortToast(R.string.bt_too_big);
                    return;
                }
                if (HSTypeResource.get().isBtFile(hsFileItem.getExtraName())) { //选中一个种子文件后返回
                    BTAddFileManager btAddFileManager = BTAddFileManager.getInstance();
                    btAddFileManager.setBtFileItem(hsFileItem);
                    btAddFileManager.setHaveContent(true);
                    btAddFileManager.setBtDevice(destDeviceNameId);

                    // The offline-download flag is cleared before both activities close, so later
                    // visits use the normal copy and move mode.
                    HSApplication.isSelectBtFromOfflineDownload = false;
                    //关闭这两个activity
                    HSFileSelectLocationActivity.this.finish();
                    if (HSDeviceListActivity.DEVICELIST_ACTIVITY != null) {
                        HSDeviceListActivity.DEVICELIST_ACTIVITY.finish();
                    }
                    return;
                }
            }
            if (itemForOperation.getFileItem().isDirectory()) {
                currentPath = itemForOperation.getFileItem().getFilePath();
                Log.e(TAG, "onItemClick: " + currentPath);
                switch (destDeviceNameId) {
                    case R.string.local:
                        loadData(new File(currentPath), HSFileManager.FileTypeFilter.ALL);
                        mPathLayout.setConvertFilePath(currentPath);
                        Log.d("currFolder", "onItemClick: " + currentPath);
                        break;
                    case R.string.w100:
                        isFileClick = true;
                        loadData(new File(currentPath), HSFileManager.FileTypeFilter.W_ALL);
                        mPathLayout.setConvertFilePath(currentPath);
                        addToNaviList(currentPath);
                        Log.d("currFolder", "onItemClick: " + currentPath);
                        break;
                    // udisk loads with UD_ALL and also notifies the current adapter at once.
                    case R.string.udisk:
                        loadData(new File(currentPath), HSFileManager.FileTypeFilter.UD_ALL);
                        refreshData();
                        mPathLayout.setConvertFilePath(currentPath);
                        break;
                    case R.string.h100:
                        isFileClick = true;
                        // The cache holds the folder path, a copy of the current items, the tapped
                        // row, and the first fully visible row. If the layout manager lookup
                        // fails, the tapped row is used. goBack pops it in last-in, first-out
                        // order.
                        CacheData cacheData = new CacheData();
                        cacheData.setPath(currentPath);
                        //将要缓存的数据保存在CacheData类的FileItems中
                        ArrayList<HSFileItemForOperation> mCache = new ArrayList<>();
                        mCache.addAll(mData.getFileItems());
                        cacheData.setFileItems(mCache);
                        cacheData.setSelectItemPosition(adapterPosition);
                        loadData(new File(currentPath), HSFileManager.FileTypeFilter.H_ALL);
                        mPathLayout.setConvertFilePath(currentPath);

                        // 保存当前View的状态
                        int firstCompleteVisPosition = adapterPosition;
                        try {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) mListView.getLayoutManager();
                            firstCompleteVisPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                        } catch (Exception e) {

                        }
                        cacheData.setPosition(firstCompleteVisPosition);
                        CacheDataManager.getCopyAndMoveIns().pushData(cacheData);
                        addToNaviList(currentPath);
                        Log.d("currFolder", "onItemClick: " + currentPath);
                        break;
                }
            }
        }
    }

    /**
     * No extra actions are offered on this screen, so the callback does nothing.
     */
    @Override
    public void moreFileOnClick(int type, HSFileItemForOperation fileItem) {

    }

    /**
     * Shows the new-folder dialog and checks the name: not empty, at most 64 characters, not
     * matched by RegexUtil.isReName, and not starting with ".". It then creates the folder for the
     * destination kind. W100 and H100 open the new folder after the gateway confirms.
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
                // Length is counted in Java chars. A 65-character name is refused.
                if (newName.length() > 64) {
                    ToastUtil.showShortToast(R.string.tip_rename);
                    return;
                }
                if (RegexUtil.isReName(newName)) {
                    Toast.makeText(mContext, getString(R.string.name_tip) + RegexUtil.rename, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Names starting with "." are refused.
                if (".".equals(newName.substring(0, 1))) {
                    Toast.makeText(HSFileSelectLocationActivity.this, getString(R.string.rename_no_point), Toast.LENGTH_SHORT).show();
                    return;
                }
                switch (destDeviceNameId) {
                    case R.string.local: {
                        createDir(newName);
                    }
                    break;
                    case R.string.w100: {
                        reNameDialog.dismiss();
                        FileServiceManager.getInstance(HSFileSelectLocationActivity.this).mkdirByW100(currentPath, newName, new FileServiceManager.CreateFolderCallBack() {
                            @Override
                            public void createFolderSuccess(Object data) {
                                Toast.makeText(mContext, newName + " " + getString(R.string.create_folder_success), Toast.LENGTH_SHORT).show();
                                // W100 returns the new folder's path as data. Entering it marks a
                                // folder as opened, so back navigation leaves diskPath alone.
                                currentPath = data.toString();
                                isDiskClick = false;
                                isFileClick = true;
                                mPathLayout.setConvertFilePath(currentPath);
                                addToNaviList(currentPath);
                                loadData(new File(currentPath), HSFileManager.FileTypeFilter.W_ALL);
                                refreshData();
                            }

                            @Override
                            public void createFolderFail(int code) {
                                Toast.makeText(mContext, getString(R.string.create_folder_fail), Toast.LENGTH_SHORT).show();
                                HSW100Util.responseFailureProc(HSFileSelectLocationActivity.this, code);
                            }
                        });
                    }
                    break;
                    case R.string.udisk: {
                        createUDir(newName);
                    }
                    break;
                    case R.string.h100: {
                        reNameDialog.dismiss();
                        FileServiceManager.getInstance(HSFileSelectLocationActivity.this).mkdirByH100(currentPath, newName, new FileServiceManager.CreateFolderCallBack() {
                            @Override
                            public void createFolderSuccess(Object data) {
                                // H100 returns JSON whose "path" is the new folder. Nothing
                                // happens if the activity is already destroyed or the path is
                                // empty.
                                JSONObject jsonObject = (JSONObject) data;
                                String path = jsonObject.optString("path");
                                if (isDestroyed()) {
                                    return;
                                }
                                if (TextUtils.isEmpty(path)) {
                                    return;
                                }
                                Toast.makeText(mContext, newName + " " + getString(R.string.create_folder_success), Toast.LENGTH_SHORT).show();
                                currentPath = path;
                                isDiskClick = false;
                                isFileClick = true;
                                mPathLayout.setConvertFilePath(currentPath);
                                addToNaviList(currentPath);
                                loadData(new File(currentPath), HSFileManager.FileTypeFilter.H_ALL);
                                refreshData();
                            }

                            @Override
                            public void createFolderFail(int code) {
                                Toast.makeText(mContext, getString(R.string.create_folder_fail), Toast.LENGTH_SHORT).show();
                                HSW100Util.responseFailureProc(HSFileSelectLocationActivity.this, code);
                            }
                        });
                    }
                    break;
                }
                // The dialog is closed after any branch. newName stays in its field, so the udisk
                // permission flow can retry with it.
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

    /**
     * Joins currentPath and the name with one "/". An existing entry is refused. On success it
     * opens the new folder with a trailing "/"; a failed mkdir only shows a toast.
     */
    private void createDir(String newName) {
        String newDir = "";
        if (currentPath.endsWith("/")) {
            newDir = currentPath + newName;
        } else {
            newDir = currentPath + "/" + newName;
        }
        File file = new File(newDir);
        if (file.exists()) {
            Toast.makeText(mContext, getString(R.string.create_folder_exist), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!file.exists()) {
            if (file.mkdir()) {
                Toast.makeText(mContext, getString(R.string.create_folder_success), Toast.LENGTH_SHORT).show();
                currentPath = file.getAbsolutePath() + "/";
                mPathLayout.setFilePath(currentPath);
                loadData(new File(currentPath), HSFileManager.FileTypeFilter.ALL);
            } else {
                Toast.makeText(mContext, getString(R.string.create_folder_fail), Toast.LENGTH_SHORT).show();
            }
        }
        reNameDialog.dismiss();
    }

    /**
     * Removes H100 entries whose double_backup_status is 2, 3, 6 or 7, or whose file_attr is 6, 8
     * or 17. The index steps back after each removal, so the element that moves into that slot is
     * checked too.
     */
    private void filtrateProtectData(HSFileItemSet mData) {
        for (int i = 0; i < mData.getFileItems().size(); i++) {
            HSFileItemForOperation itemForOperation = mData.getFileItems().get(i);
            HSFileItem item = itemForOperation.getFileItem();
            if (item.getDouble_backup_status() == 2 || item.getDouble_backup_status() == 3 || item.getDouble_backup_status() == 7 ||
                    item.getDouble_backup_status() == 6 || item.getFile_attr() == 6 || item.getFile_attr() == 8 || item.getFile_attr() == 17) {
                mData.getFileItems().remove(i);
                i--;
            }
        }
    }

    /**
     * 离线下载时，选择从手机选择种子文件，需要过滤掉不是种子文件的内容
     */
    private void keepBtData() {
        // Keeps folders and torrent files and removes every other file. After the loop, i equals
        // the remaining count, so i == 0 means nothing is left and the empty view is shown.
        int i;
        for (i = 0; i < mData.getFileItems().size(); i++) {
            HSFileItemForOperation itemForOperation = mData.getFileItems().get(i);
            if (!HSTypeResource.get().isBtFile(itemForOperation.getFileItem().getExtraName())) {
                if (!itemForOperation.getFileItem().isDirectory()) {
                    mData.getFileItems().remove(i);
                    i--;
                }
            }
        }
        if (i == 0) {
            LoadNoData();
        }
    }

    /**
     * Writable folders use createDir. On API 21+ the stored tree URI is used instead. Without one,
     * the picker opens with request code 5001; a "primary" URI or a failed
     * FileUtil.createDocDirectory shows a toast. On success it opens the new folder with UD_ALL.
     * Below API 21, a read-only folder gets no change.
     */
    private void createUDir(String newName) {
        File file = new File(currentPath);
        if (file.canWrite()) {
            createDir(newName);
        } else if (android.os.Build.VERSION.SDK_INT >= 21) {
            String diskUri = JalvoraSharedPreference.getInstance().getDiskUri();
            if (diskUri == null) {
                HSApplication.showRequestPermission(this, 5001);
                return;
            } else if (diskUri.contains("primary")) {
                Toast.makeText(this, getString(R.string.no_path), Toast.LENGTH_SHORT).show();
                return;
            }
            if (FileUtil.createDocDirectory(new File(currentPath), newName) == null) {
                Toast.makeText(this, getString(R.string.no_path), Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(mContext, getString(R.string.create_folder_success), Toast.LENGTH_SHORT).show();
            currentPath = file + "/" + newName;
            mPathLayout.setFilePath(currentPath);
            loadData(new File(currentPath), HSFileManager.FileTypeFilter.UD_ALL);
            reNameDialog.dismiss();
        }
    }

    /**
     * Only logs the reason codes 2 and 3. Handler message 2000 is routed here with that what
     * value.
     */
    private void handleFailed(Message msg) {
        switch (msg.what) {
            case 2:
                Log.e(TAG, "FAILED_REASON_FOLDER_HAS_EXIST: ");
                break;
            case 3:
                Log.e(TAG, "FAILED_REASON_READ_ONLY_FILE_SYSTEM: ");
                break;
        }
    }

    /**
     * True when currentPath equals rootPath. If a disk was entered but no folder opened,
     * currentPath is first set to diskPath and isFileClick to true, so this step happens once.
     */
    boolean isRoot() {
        if (isDiskClick && !isFileClick) {
            currentPath = diskPath;
            isFileClick = true;
        }
        if (currentPath.equals(rootPath)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resumes flows that waited on a picker or a settings screen. 5002 resumes the udisk copy,
     * 5001 the udisk folder creation, 5006 the download permission check, and 3333 the H100 phone
     * download. A cancelled picker for 5002 or 5006 clears isOperate and shows the button again.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5002: {
                if (resultCode != RESULT_OK || data == null) {
                    isOperate = false;
                    rlUpload.setVisibility(View.VISIBLE);
                    setRightBtn(0, R.string.cancel);
                    break;
                }
                Uri uri = data.getData();
                // Only the read and write grant flags from the result are kept, and the permission
                // is taken as persistable. The URI is then stored, so later isWrite and createUDir
                // calls skip the picker.
                int modeFlags = (data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                getContentResolver().takePersistableUriPermission(uri, modeFlags);
                JalvoraSharedPreference.getInstance().setDiskUri(uri.toString());
                helper.CheckIsCover();
            }
            break;
            case 5001:
                if (resultCode != RESULT_OK || data == null) {
                    break;
                }
                Uri uri = data.getData();
                int modeFlags = (data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                getContentResolver().takePersistableUriPermission(uri, modeFlags);
                JalvoraSharedPreference.getInstance().setDiskUri(uri.toString());
                createUDir(newName);
                break;
            case 5006:
                if (resultCode != RESULT_OK || data == null) {
                    isOperate = false;
                    rlUpload.setVisibility(View.VISIBLE);
                    setRightBtn(0, R.string.cancel);
                    break;
                }
                uri = data.getData();
                modeFlags = (data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                getContentResolver().takePersistableUriPermission(uri, modeFlags);
                JalvoraSharedPreference.getInstance().setDiskUri(uri.toString());
                isWrite(fileItemsList.get(0).getFileItem().getFileName(), 5006);
                break;
            case 3333:
                if (resultCode == RESULT_OK) {
                    h100DownloadToMobile(fileItemsList);
                }
                break;
        }
    }

    /**
     * Both receivers are unregistered here. The event receiver field is also cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mEventNoticeReceiver != null) {
            unregisterReceiver(mEventNoticeReceiver);
            mEventNoticeReceiver = null;
        }
        unregisterReceiver(mHssdCardChangeReceiver);
    }

    /**
     * The top bar's left button walks back one level like the back key; the right button leaves
     * the screen.
     */
    @Override
    public void onTopBarClickLeft() {
        goBack();
    }

    @Override
    public void onTopBarClickRight() {
        backToSourceView();
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }

    /**
     * Goes up one folder. W100 jobs block it. At the root the screen closes. Local and udisk
     * reload the parent. W100 and H100 go back to the disk list when the parent is the root,
     * otherwise W100 reloads the parent and H100 restores its cached listing. The breadcrumb stack
     * is popped to match.
     */
    private void goBack() {
        if ((sourceDeviceNameId == R.string.w100 || destDeviceNameId == R.string.w100) && isOperate) {
            Toast.makeText(mContext, getString(R.string.is_operate_tip), Toast.LENGTH_SHORT).show();
            return;

        } else {
            if (isRoot()) {
                finish();
                return;
            }
            switch (destDeviceNameId) {
                case R.string.local:
                case R.string.udisk: {
                    if (isOperate) {
                        Toast.makeText(mContext, getString(R.string.is_operate_tip), Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        // Local and udisk paths keep a trailing "/" unless they are the root. For
                        // example, "/sdcard/DCIM/" goes up to "/sdcard/", or to "/sdcard" when
                        // that is rootPath.
                        File parentFile = new File(currentPath).getParentFile();
                        loadData(parentFile, HSFileManager.FileTypeFilter.ALL);
                        mData.getFileItems().clear();
                        currentPath = rootPath.equals(parentFile.getAbsolutePath()) ? rootPath : parentFile.getAbsolutePath() + "/";
                        mPathLayout.setConvertFilePath(currentPath);
                    }
                }
                break;
                case R.string.w100:
                case R.string.h100: {
                    File parentFile = new File(currentPath).getParentFile();
                    if (destDeviceNameId == R.string.w100) {
                        // At the disk's top folder, with disks listed, the view returns to the
                        // disk list and the whole breadcrumb stack is cleared.
                        if (rootPath.equals(parentFile.getAbsolutePath()) && mMountediskList.size() > 0) {
                            mLoadLayout.setVisibility(View.GONE);
                            mListView.setVisibility(View.GONE);
                            mExternalListView.setVisibility(View.VISIBLE);
                            mLoadDataTipsLayout.setVisibility(View.GONE);
                            mPathLayout.setVisibility(View.GONE);
                            llNavi.setVisibility(View.GONE);
                            llDiskRootPath.removeAllViews();
                            mLinearTopNavi.removeAllViews();
                            mTopNaviInfoStack.clear();
                            btns.setVisibility(View.GONE);
                            rlUpload.setVisibility(View.GONE);
                            lloperation.setVisibility(View.GONE);
                            setRightBtn(0, 0);
                        } else {
                            loadData(parentFile, HSFileManager.FileTypeFilter.W_ALL);
                            mData.getFileItems().clear();
                        }

                        currentPath = rootPath.equals(parentFile.getAbsolutePath()) ? rootPath : parentFile.getAbsolutePath() + "/";
                        mPathLayout.setConvertFilePath(currentPath);
                        // 从导航列表移除
                        backTopNavi();
                    } else {
                        // H100 returns to the disk list and highlights the disk that was opened.
                        if (rootPath.equals(parentFile.getAbsolutePath()) && mMountediskList.size() > 0) {
                            mLoadLayout.setVisibility(View.GONE);
                            mListView.setVisibility(View.GONE);
                            mExternalListView.setVisibility(View.VISIBLE);
                            mLoadDataTipsLayout.setVisibility(View.GONE);
                            mPathLayout.setVisibility(View.GONE);
                            llNavi.setVisibility(View.GONE);
                            llDiskRootPath.removeAllViews();
                            mLinearTopNavi.removeAllViews();
                            mTopNaviInfoStack.clear();
                            btns.setVisibility(View.GONE);
                            rlUpload.setVisibility(View.GONE);
                            lloperation.setVisibility(View.GONE);
                            setRightBtn(0, 0);
                            doListViewAnim();
                        } else {
                            // The parent's listing comes from the cache stack and no request is
                            // sent. If the cache is empty, the list is left unchanged.
                            CacheData data = CacheDataManager.getCopyAndMoveIns().popData();
                            if (data != null) {
                                mData.getFileItems().clear();
                                mData.setFileItems(data.getFileItems());
                                clickItemPosition = data.getSelectItemPosition();
                                int firstCompleteVisPosition = data.getPosition();
                                try {
                                    // The 18dp offset is applied only when the current device is
                                    // R.string.device_h100 and the general cache is empty;
                                    // otherwise the offset is 0. If the cast or scroll throws, a
                                    // plain scroll to the row is used.
                                    int offset = (HSApplication.CURRENT_DEVICE == R.string.device_h100) && (CacheDataManager.getAllIns().getCacheCount() == 0) ? DensityUtil.dip2px(HSApplication.getContext(), 18) : 0;
                                    ((LinearLayoutManager) mListView.getLayoutManager()).scrollToPositionWithOffset(firstCompleteVisPosition, offset);
                                } catch (Exception e) {
                                    mListView.scrollToPosition(firstCompleteVisPosition);
                                }
                                doRecyclerViewAnim(clickItemPosition);
                                mH100FileListAdapter.notifyDataSetChanged();
                                if (fastScroller != null) {
                                    fastScroller.onAdapterDataChange(mData.getFileItems().size(), currentPath);
                                }
                            }


                        }

                        currentPath = rootPath.equals(parentFile.getAbsolutePath()) ? rootPath : parentFile.getAbsolutePath() + "/";
                        mPathLayout.setConvertFilePath(currentPath);
                        backTopNavi();
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * 更新 顶部导航view
     */
    private void backTopNavi() {
        // Pops the top breadcrumb and rebuilds the scroll row from index 1, leaving index 0 in
        // llDiskRootPath. An empty stack pops nothing.
        mLinearTopNavi.removeAllViews();
        if (mTopNaviInfoStack.size() > 0) {
            mTopNaviInfoStack.pop();
        }
        if (mTopNaviInfoStack.size() > 1) {
            for (int index = 1; index < mTopNaviInfoStack.size(); index++) {
                mLinearTopNavi.addView(mTopNaviInfoStack.get(index).getView());
            }
        }
        setTitle(currentPath);
    }

    /**
     * Notifies whichever of the local or W100 adapters exists; the H100 adapter is not touched
     * here.
     */
    public void refreshData() {
        if (mFileAdapter != null)
            mFileAdapter.notifyDataSetChanged();
        else if (mWDeviceFileListAdapter != null)
            mWDeviceFileListAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the center title for a path. When ToolUtils.islastIndexEquals is true, the last
     * character is dropped first. The root shows the device name from
     * HSApplication.CURRENT_DEVICE. Below the root it shows the folder label from StringUtil for
     * W100 or H100, and an empty title for other destinations.
     */
    private void setTitle(String rootPath) {

        if (ToolUtils.islastIndexEquals(rootPath)) {
            rootPath = rootPath.substring(0, rootPath.length() - 1);
        }
        String folderName;
        if (rootPath.equals(this.rootPath)) {
            if (HSApplication.CURRENT_DEVICE == R.string.device_h90) {
                folderName = getString(R.string.device_h90);
            } else if (HSApplication.CURRENT_DEVICE == R.string.device_h101) {
                folderName = getString(R.string.device_h101);
            } else {
                folderName = getString(R.string.device_h100);
            }
        } else if (destDeviceNameId == R.string.w100) {
            folderName = StringUtil.getDiskName(rootPath, FileUtil.getFileName(rootPath));
        } else if (destDeviceNameId == R.string.h100) {
            folderName = StringUtil.covertSystemFileName(mContext, rootPath, null);
        } else {
            folderName = "";
        }
        setCenterTitle(folderName);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back keep their default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Below the root, back goes up one folder through goBack and returns false.
        if (((keyCode == KeyEvent.KEYCODE_BACK) && (!isRoot()))) {
            goBack();
            return false;
        }
        // At the root, a running local or udisk job keeps the screen open and consumes the key.
        if ((isOperate && (destDeviceNameId == R.string.udisk)) || (isOperate && (destDeviceNameId == R.string.local))) {  // 设备类型为外部磁盘或SD卡，且在操作时无法取消
            Toast.makeText(mContext, getString(R.string.is_operate_tip), Toast.LENGTH_SHORT).show();
            return true;
        }
        // Otherwise RESULT_OK is set with the original intent before the screen finishes.
        setResult(RESULT_OK, intent);
        finish();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * For the admin user, or an empty user name, disables every action while currentPath is
     * exactly a Users folder on disk_a1, disk_b1, disk_a2 or disk_b2. For example,
     * "/drives/disk_a1/Users/" disables them and "/drives/disk_a1/Users/docs" enables them. Other
     * users always get them enabled, except llPath, which that branch leaves unchanged.
     */
    private void showBottomChoosePath() {
        HSDeviceManager deviceManager = HSDeviceManager.getInstance();
        com.jalvora.histor.login.deviceinfo.HSDeviceBean deviceInfo = deviceManager.getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        String userName = deviceInfo.getUserName();
        if (("admin".equals(userName) || "".equals(userName)) && currentPath != null) {
            if ((currentPath.startsWith("/drives/disk_a1/Users") || currentPath.startsWith("/drives/disk_b1/Users") || currentPath.startsWith("/drives/disk_a2/Users") || currentPath.startsWith("/drives/disk_b2/Users")) && (currentPath.endsWith("Users/") || currentPath.endsWith("Users"))) {
                cancel.setEnabled(false);
                confirm.setEnabled(false);
                btnUpload.setEnabled(false);
                llPath.setEnabled(false);
                ivOperate.setEnabled(false);
                tvChoosePath.setEnabled(false);
            } else {
                cancel.setEnabled(true);
                confirm.setEnabled(true);
                btnUpload.setEnabled(true);
                llPath.setEnabled(true);
                ivOperate.setEnabled(true);
                tvChoosePath.setEnabled(true);
            }
        } else {
            cancel.setEnabled(true);
            confirm.setEnabled(true);
            btnUpload.setEnabled(true);
            ivOperate.setEnabled(true);
            tvChoosePath.setEnabled(true);
        }
    }

    @Override
    public void onPosition(int position) {
    }

    /**
     * Highlights one row after the next layout pass. The listener removes itself on first call, so
     * it runs once. A row that is not on screen has no view holder and gets no highlight.
     */
    private void doRecyclerViewAnim(final int pos) {
        mListView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        mListView.getViewTreeObserver().removeOnPreDrawListener(this);
                        RecyclerView.ViewHolder viewHolder = mListView.findViewHolderForAdapterPosition(pos);
                        if (viewHolder != null) {
                            View view = viewHolder.itemView;
                            if (view != null) {
                                RelativeLayout moveInfo = (RelativeLayout) view.findViewById(R.id.move_info);
                                ToolUtils.itemBgAnim(moveInfo);
                                clickItemPosition = -1;
                            }
                        }
                        return true;
                    }
                });
    }

    /**
     * Same one-shot highlight for the tapped disk row. It runs only if a disk was tapped, and the
     * row view comes from ToolUtils by position.
     */
    private void doListViewAnim() {
        if (clickDiskListPosition != -1) {
            mExternalListView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            mExternalListView.getViewTreeObserver().removeOnPreDrawListener(this);
                            View view = ToolUtils.getListViewByPosition(clickDiskListPosition, mExternalListView);
                            if (view != null) {
                                RelativeLayout moveInfo = view.findViewById(R.id.rl_device_file);
                                ToolUtils.itemBgAnim(moveInfo);
                                clickItemPosition = -1;
                            }
                            return true;
                        }
                    });
        }
    }
}
