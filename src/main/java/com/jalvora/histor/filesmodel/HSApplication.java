/*
 * Holds process-wide state as public static fields that any screen reads and writes directly.
 * Per-instance lists are filled by one screen and read by the next through getInstance().
 * attachBaseContext sets instance and mContext early; onCreate then swaps in the application
 * context and builds the rest, so the main-thread Handler and screenWidth are valid only after
 * onCreate. The folder paths come from static initializers when the class loads, and makeFolders
 * creates them. The list setters turn null into an empty list, so those getters never return null.
 */
package com.jalvora.histor.filesmodel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.HSFileItemSet;
import com.jalvora.histor.bean.h100.AllUserBean;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.bean.h100.HSSmartInfo;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.feedback.bean.HSFeedbackBean;
import com.jalvora.histor.h100.babyAlbum.data.beans.BabyAlbumBean;
import com.jalvora.histor.h100.H100AllEventDetector;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.ui.audio.HSAudioPlayerService;
import com.jalvora.histor.ui.audio.HeartBeatJob;
import com.jalvora.histor.network.mqtt.util.HSCgiManager;
import com.jalvora.histor.ui.core.common.CrashHandler;
import com.jalvora.histor.ui.core.common.ServerUploadManager;
import com.jalvora.histor.ui.receivers.HSSDCardChangeReceiver;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import cn.jpush.android.api.JPushInterface;

/**
 * The application: the shared state of the screens (current device, connect mode, transfer and
 * backup flags, the files picked for an operation, the album and frame lists handed between
 * screens), the app's folders on the phone, the activity lifecycle tracker, and the holders of
 * the heartbeat job and the audio service.
 *
 * onCreate, in order: the instance and context, the screen width, the phone's folders, the
 * settings that decide the current device, the crash handler, the push SDK, and the lifecycle
 * tracker. (The vendor server starts at the official address, HSRetrofitClient.BASE_URL, which
 * is what startOfficialServer says.)
 */
public class HSApplication extends Application {

    private static final String TAG = "HSApplication";

    /**
     * Set in attachBaseContext and again in onCreate; null only before the process attaches the
     * application.
     */
    private static HSApplication instance;
    public static Context mContext;
    /**
     * Created in onCreate; getDelivery returns null before that.
     */
    private static Handler mDelivery;
    /**
     * Stored by setHeartBeatJob, and null until that is called.
     */
    private static HeartBeatJob mHeartBeatJob;
    /**
     * Stored by setmService, and null until that is called.
     */
    private static HSAudioPlayerService mService;

    // ------------------------------------------------------------ folders on the phone
    /** 手机存储根目录 */
    public static String SD = Environment.getExternalStorageDirectory().getAbsolutePath();
    /** 可移除的外置SD卡根目录，没有时为空串 */
    public static String TFCARD = "";
    /** 手机相册目录（备份的来源） */
    public static String PHOTO = SD + "/DCIM";
    /** 下载到手机相册的目录 */
    public static String HIKBOX_PHOTO = SD + "/DCIM/Histor";
    /** 离线空间（下载到手机的文件） */
    public static String OFFLINE_SPACE = SD + "/histor/Download";
    /**
     * Fixed from the external storage root when the class loads, so these are absolute paths that
     * never follow a later change of storage.
     */
    public static String CACHE = SD + "/histor/.cache";
    public static String FILE_CACHE = SD + "/histor/.fileCache";
    public static String CONTACT_PATH = SD + "/histor/Contacts";
    public static String CONTACT_TEMP_PATH = SD + "/histor/.contactTemp";
    /**
     * Relative to SD; getDownloadCachePath prefixes SD to form the absolute path.
     */
    private static final String DOWNLOAD_CACHE = "/histor/.downloadCache";

    // ------------------------------------------------------------ servers and versions
    /** 萤石云存储接口地址（旧版云存储接口；代码中没有它的地址，此处为占位地址） */
    public static String Cloud = "https://ezcloud.example/api/cloud/";
    public static boolean startOfficialServer = true;
    /** 本应用所带TUTK库的版本，设备更高时提示更新应用 */
    public static String APP_TUTK = "3.1.10";
    /** W100支持检查更新的固件版本 */
    public static String VERSION_W100_HAS_CHECKUPDATE = FileConstants.STANDARD_FIRMWARE_VERSION;
    /** 每次获取的萤石设备数 */
    public static int IPCLISTCOUNT = 20;

    // ------------------------------------------------------------ EventBus messages
    public static final String REFRESH_DATA = "refresh_data";
    public static final String EJECT_SUCCESS_REFRESH = "eject_success_refresh";
    public static final String REFRESH_DISK_LIST_DATA = "refresh_disk_list_data";
    public static final String REFRESH_DISK_LIST_WITHOUT_DATA = "refresh_disk_list_without_data";

    // ------------------------------------------------------------ current device and connection
    /** 当前H系列设备（R.string.device_h90 / device_h100 / device_h101 / device_w100） */
    public static int CURRENT_DEVICE;
    /** 主界面当前设备（R.string.h100 / w100 / udisk，0为无） */
    public static int CURRENT_MAIN_DEVICE;
    /** sadp、tutk、zenvivio，未连接时为null */
    public static String CONNECT_MODE;
    public static ArrayList<Integer> mDeiviceList = new ArrayList<>();
    public static boolean isChangeDevice;
    public static boolean isH100SearchFinished;
    public static boolean isH100HaveNetWork;
    public static boolean bH100ConnectedIsWifi;
    public static boolean isNeedTestSpeed = true;
    public static boolean isW100NewLongConnectOnline;
    public static boolean bAdminStopShare;
    public static boolean isForeground;
    public static boolean isAppHasNewVersion;
    public static boolean isUpdateDialogShow;
    public static boolean isH100DoingUpdate;
    public static String DeviceDoingUpdate;
    public static boolean isH100Update;
    public static boolean isH100Restart;
    public static boolean isW100Update;
    public static boolean isW100Restart;
    public static boolean isInsertUDisk;
    public static boolean IS_FORM_EXTERNAL_DEVICE;
    public static String H100_MajorDisk_Path;
    public static Map<String, String> diskNickMap = new HashMap<>();
    public static String uuid_key = "uuid_key";
    /**
     * Pixels, read once in onCreate; rotating the screen does not update it.
     */
    public static int screenWidth;

    // ------------------------------------------------------------ Ezviz
    public static boolean isEZOpenSDKUseAbroad;
    public static boolean isIPCLogin;
    public static boolean isOpenEzvizApp;

    // ------------------------------------------------------------ transfers and backups
    public static boolean isUploadRunning;
    public static boolean isDownloadRunning;
    public static boolean isTaskRunning;
    public static boolean istaskSending;
    public static boolean hasBackupAlbumH100Task;
    public static boolean MediaStoreIsChange;
    public static boolean bBackupPhoto2W100;
    public static boolean bBackupPhoto2H100;
    public static boolean bBackupPhoto2Ez;
    public static boolean bBackupPhoto2W100SwitchOn;
    public static boolean bBackupPhoto2H100SwitchOn;
    public static boolean bBackupContact2W100;
    public static boolean bBackupContact2H100;
    public static boolean bBackupContact2Ez;
    public static boolean traffic_allow_dialog;
    public static boolean useMobile;
    public static boolean useMobileForVideo;

    // ------------------------------------------------------------ browsing state shared by screens
    public static String TEMP_PATH = "";
    public static String HIGHLIGHT_PATH = "";
    public static String DEFALUT_UPLOAD_PATH = "";
    public static String CHOOSE_DEFALUT_UPLOAD_PATH = "";
    public static String CHOOSE_H100_DEFALUT_UPLOAD_PATH = "";
    public static String CURRENT_TASK_FRAGMENT;
    public static int UPLOAD_CLICK_FROM;
    public static Stack<HSFileItem> mH100PathStack = new Stack<>();
    public static HSFileItemSet mData = new HSFileItemSet();
    public static String imageContext;
    public static boolean isExport;
    public static boolean fromBaby;
    public static boolean serarchIsFromMainActivity;
    public static boolean isSelectDestFromOfflineDownload;
    public static boolean isSelectBtFromOfflineDownload;
    public static boolean isSelectDestFromThirdShare;
    /**
     * A boxed Boolean; showRequestPermission resets it to false on each call and sets it true only
     * on cancel.
     */
    public static Boolean isPermissionCancel = false;

    // ------------------------------------------------------------ instance state
    public BaseActivityLifeCycle lifeCycle;
    public HSTypeResource mTypeResource;
    /** 登录后可刷新token；设备返回认证失败时置为false */
    public boolean isNeedRefreshToken = true;

    /**
     * The user's picked items for the next operation. The field is final, so screens share one set
     * and empty it with clearFileItem rather than replacing it.
     */
    private final HSFileItemSet mDataForOperation = new HSFileItemSet();
    private List<HSFileItemForOperation> allItemForOperations = new ArrayList<>();
    private List<HSFileItemForOperation> itemForOperations = new ArrayList<>();
    private ArrayList<HSFrameListBean> mFrameList = new ArrayList<>();
    /**
     * final, so getCloudData always hands out the same live list that addCloudItem and
     * clearCloudData change.
     */
    private final List<Map<String, Object>> cloudData = new ArrayList<>();
    private List<HSFileItem> fileItemList = new ArrayList<>();
    private List<String> pathLists = new ArrayList<>();
    private List<BabyAlbumBean> babyAlbumBeanList = new ArrayList<>();
    /**
     * The setter does not check the index; getCurrentBabyAblumId returns null for any index
     * outside the list.
     */
    private int currentBabyAlbumIndex;
    private AllUserBean.UserListBean userBean;
    private HSSmartInfo hsSmartInfo;
    /** 当前W100复制/移动的操作（copy、move），无时为null */
    private String action;
    private int fileCount;
    private int fileFailCount;
    private long preCompleteSize;
    private long curCompleteSize;

    /**
     * null only before attachBaseContext; after that, always this process's application.
     */
    public static HSApplication getInstance() {
        return instance;
    }

    /**
     * The Application itself during attachBaseContext, then the application context from onCreate
     * on.
     */
    public static Context getContext() {
        return mContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 清单中的广播接收者可能在onCreate之前创建，其字段已要用到应用上下文
        instance = this;
        // The Application object serves as the context until onCreate switches to
        // getApplicationContext().
        mContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mContext = getApplicationContext();
        // Bound to the main looper, so posts from any thread run on the main thread.
        mDelivery = new Handler(Looper.getMainLooper());
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        mTypeResource = HSTypeResource.get();

        // An empty string means no removable card was found; TFCARD is not among the folders
        // makeFolders creates.
        TFCARD = findRemovableCard();
        makeFolders();

        // 当前设备：序列号与设备类型在登录或切换设备时保存
        HSDeviceInfo.CURRENT_SN = (String) SharedPreferencesUtil.getPersistentData(this, "currentSN", "");
        // Defaults are an empty serial and type 0 when nothing was saved; the cast needs the saved
        // value to be an Integer.
        CURRENT_DEVICE = (Integer) SharedPreferencesUtil.getH100Param(this, "deviceType", 0);

        // crash reports go to the vendor server: each as it is written, and those left by earlier runs now
        CrashHandler.getInstance().init(this).setOnCrashListener(new CrashHandler.OnCrashListener() {
            @Override
            public void onCrash(Context context, String crashFile) {
                // The listener reports only a crash that left a file; a null path sends nothing.
                if (crashFile != null) {
                    HSFeedbackBean report = new HSFeedbackBean();
                    report.setFile(new File(crashFile));
                    new ServerUploadManager().sendCrashReportsToServer(report);
                }
            }
        });
        new ServerUploadManager().sendSavedReports();
        // MQTT/BaseOne转发所用的cgi表，每个设备请求都要查
        HSCgiManager.getInstance().parseMqttXml(this);
        HSCgiManager.getInstance().parseBaseOneXml(this);

        // Debug logging is turned off before init, so init starts with it off.
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        lifeCycle = BaseActivityLifeCycle.init(this);
        // isForeground starts false in a new process and turns true only when an activity comes to
        // the front.
        lifeCycle.addFrontBackListener(new BaseActivityLifeCycle.FrontBackListener() {
            @Override
            public void onBackToFront(Activity activity, long delta) {
                isForeground = true;
            }

            @Override
            public void onFrontToBack() {
                isForeground = false;
            }
        });
        // the device event stream's parser, before HeartBeatJob or the login connects it
        H100AllEventDetector.init();
        KLog.d(TAG, "onCreate " + HSDeviceInfo.CURRENT_SN);
    }

    /**
     * The removable card is the second app folder on external storage, above its "/Android".
     */
    private String findRemovableCard() {
        // getExternalFilesDirs gives the app folder on each external volume, primary first, so a
        // second non-null entry is a secondary volume. An entry can be null when its volume is
        // unavailable. For example, /storage/1A2B-3C4D/Android/data/pkg/files gives
        // /storage/1A2B-3C4D. A path with no /Android/ after its first character gives "".
        File[] dirs = getExternalFilesDirs(null);
        if (dirs != null && dirs.length > 1 && dirs[1] != null) {
            String path = dirs[1].getAbsolutePath();
            int index = path.indexOf("/Android/");
            return index > 0 ? path.substring(0, index) : "";
        }
        return "";
    }

    private void makeFolders() {
        // TFCARD and PHOTO are not created here, only the app's own folders.
        String[] folders = {HIKBOX_PHOTO, OFFLINE_SPACE, CACHE, FILE_CACHE, CONTACT_PATH, CONTACT_TEMP_PATH,
                getDownloadCachePath()};
        for (String folder : folders) {
            File file = new File(folder);
            // Each missing folder is made with its parents; a failure is only logged, and onCreate
            // carries on.
            if (!file.exists() && !file.mkdirs()) {
                KLog.w(TAG, "cannot create " + folder);
            }
        }
    }

    /**
     * Built on each call from the current SD, so an assignment to SD after class loading changes
     * this result.
     */
    public static String getDownloadCachePath() {
        return SD + DOWNLOAD_CACHE;
    }

    /**
     * Posts work to the main thread.
     */
    public static Handler getDelivery() {
        return mDelivery;
    }

    public static HeartBeatJob getJobSchesuler() {
        return mHeartBeatJob;
    }

    public static void setHeartBeatJob(HeartBeatJob job) {
        mHeartBeatJob = job;
    }

    public static HSAudioPlayerService getmService() {
        return mService;
    }

    public static void setmService(HSAudioPlayerService service) {
        mService = service;
    }

    /**
     * 文件类型对应的图标
     */
    public static int getFileIconId(String extraName) {
        // Goes through HSTypeResource.get() directly, so it works even before mTypeResource is
        // set.
        return HSTypeResource.get().getBitMap(extraName);
    }

    public HSTypeResource getTypeResource() {
        return mTypeResource;
    }

    /**
     * Call after changing isUploadRunning or isDownloadRunning; isTaskRunning does not follow them
     * on its own.
     */
    public static void calculateIsTaskRunning() {
        isTaskRunning = isUploadRunning || isDownloadRunning;
    }

    /**
     * Registers an activity's receiver for U-disk / SD card mounts and ejects; the activity
     * unregisters it itself.
     */
    public void registerReceiver(Context context, HSSDCardChangeReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // These media broadcasts carry the volume as a file URI, and a filter with no data scheme
        // matches no intent that has data, so without this line none of them would arrive.
        filter.addDataScheme("file");
        // Registered on the given context rather than the application, so its lifetime is that
        // context's.
        context.registerReceiver(receiver, filter);
    }

    /**
     * Asks the user to pick the U disk's root folder, which grants writing to it; the answer
     * comes to the activity's onActivityResult under requestCode. Cancelling sets
     * isPermissionCancel.
     */
    public static void showRequestPermission(final Context context, final int requestCode) {
        // Cleared before the dialog shows, so a cancel from an earlier prompt no longer counts.
        isPermissionCancel = false;
        new CustomDialog.Builder(context)
                .setTitle(context.getString(R.string.udisk_permission_tip))
                .setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isPermissionCancel = false;
                        // ACTION_OPEN_DOCUMENT_TREE lets the user choose a folder; the chosen tree
                        // URI comes back in the result data.
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        // With a context that is not an Activity, confirming only closes the
                        // dialog and starts nothing.
                        if (context instanceof Activity) {
                            ((Activity) context).startActivityForResult(intent, requestCode);
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isPermissionCancel = true;
                    }
                }).create().show();
    }

    public void showToast(String msg) {
        // Uses the application context, so no activity is needed, but Toast needs a thread with a
        // Looper, such as one reached through getDelivery().
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    // ------------------------------------------------------------ files picked for an operation

    public HSFileItemSet getmDataForOperation() {
        // The live set, not a copy; changes by a caller change the shared selection.
        return mDataForOperation;
    }

    public void addFileItem(HSFileItemForOperation item) {
        mDataForOperation.addFile(item);
    }

    public void addFileItems(List<HSFileItemForOperation> items) {
        mDataForOperation.addAllFile(items);
    }

    /**
     * Identical to addFileItems.
     */
    public void addAllFileItem(List<HSFileItemForOperation> items) {
        mDataForOperation.addAllFile(items);
    }

    public void removeFileItem(HSFileItemForOperation item) {
        mDataForOperation.removeFile(item);
    }

    public void clearFileItem() {
        mDataForOperation.clearFileItems();
    }

    /**
     * Adds a selected item once, however often its selection is reported.
     */
    public void addFileItemForOperation(HSFileItemForOperation item) {
        // Duplicates are judged by contains, so what counts as the same item depends on
        // HSFileItemSet and the item's equality.
        if (!mDataForOperation.contains(item)) {
            mDataForOperation.addFile(item);
        }
    }

    /**
     * Identical to removeFileItem.
     */
    public void removeFileItemForOperation(HSFileItemForOperation item) {
        mDataForOperation.removeFile(item);
    }

    public List<HSFileItemForOperation> getAllItemForOperations() {
        return allItemForOperations;
    }

    public void setAllItemForOperations(List<HSFileItemForOperation> items) {
        // A non-null list is kept as given, not copied, so the caller and the application share
        // it.
        allItemForOperations = items == null ? new ArrayList<HSFileItemForOperation>() : items;
    }

    public List<HSFileItemForOperation> getItemForOperations() {
        return itemForOperations;
    }

    public void setItemForOperations(List<HSFileItemForOperation> items) {
        itemForOperations = items == null ? new ArrayList<HSFileItemForOperation>() : items;
    }

    public ArrayList<HSFrameListBean> getmFrameList() {
        return mFrameList;
    }

    public void setmFrameList(ArrayList<HSFrameListBean> frameList) {
        // As with the other setters, the given list itself is kept.
        mFrameList = frameList == null ? new ArrayList<HSFrameListBean>() : frameList;
    }

    // ------------------------------------------------------------ cloud, player and viewer lists

    public List<Map<String, Object>> getCloudData() {
        return cloudData;
    }

    public void addCloudItem(Map<String, Object> item) {
        cloudData.add(item);
    }

    public void clearCloudData() {
        cloudData.clear();
    }

    public List<HSFileItem> getFileItemList() {
        return fileItemList;
    }

    public void setFileItemList(List<HSFileItem> list) {
        // As with the other setters, the given list itself is kept.
        fileItemList = list == null ? new ArrayList<HSFileItem>() : list;
    }

    public void clearFileItemList() {
        // Replaces the list instead of clearing it, so a list already handed out by
        // getFileItemList keeps its contents.
        fileItemList = new ArrayList<>();
    }

    public List<String> getPathLists() {
        return pathLists;
    }

    public void setPathLists(List<String> list) {
        pathLists = list == null ? new ArrayList<String>() : list;
    }

    public void setPicPathLists(List<String> list) {
        // Identical to setPathLists.
        setPathLists(list);
    }

    public void clearPathList() {
        // Replaces the list instead of clearing it, so a list handed out earlier keeps its
        // entries.
        pathLists = new ArrayList<>();
    }

    // ------------------------------------------------------------ baby albums, users

    public List<BabyAlbumBean> getBabyAlbumBeanList() {
        return babyAlbumBeanList;
    }

    public void setBabyAlbumBeanList(List<BabyAlbumBean> list) {
        babyAlbumBeanList = list == null ? new ArrayList<BabyAlbumBean>() : list;
    }

    public int getCurrentBabyAlbumIndex() {
        return currentBabyAlbumIndex;
    }

    public void setCurrentBabyAlbumIndex(int index) {
        currentBabyAlbumIndex = index;
    }

    /**
     * The id of the baby album shown, null when there is none at the current index.
     */
    public String getCurrentBabyAblumId() {
        // For example, index 2 with two albums, or index -1, gives null rather than an exception.
        if (currentBabyAlbumIndex < 0 || currentBabyAlbumIndex >= babyAlbumBeanList.size()) {
            return null;
        }
        return babyAlbumBeanList.get(currentBabyAlbumIndex).getAlbumId();
    }

    public AllUserBean.UserListBean getUserBean() {
        return userBean;
    }

    public void setUserBean(AllUserBean.UserListBean userBean) {
        this.userBean = userBean;
    }

    public HSSmartInfo getHsSmartInfo() {
        return hsSmartInfo;
    }

    public void setHsSmartInfo(HSSmartInfo hsSmartInfo) {
        this.hsSmartInfo = hsSmartInfo;
    }

    // ------------------------------------------------------------ W100 copy / move progress

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public int getFileFailCount() {
        return fileFailCount;
    }

    public void setFileFailCount(int fileFailCount) {
        this.fileFailCount = fileFailCount;
    }

    public long getPreCompleteSize() {
        return preCompleteSize;
    }

    public void setPreCompleteSize(long preCompleteSize) {
        this.preCompleteSize = preCompleteSize;
    }

    public long getCurCompleteSize() {
        return curCompleteSize;
    }

    public void setCurCompleteSize(long curCompleteSize) {
        this.curCompleteSize = curCompleteSize;
    }
}
