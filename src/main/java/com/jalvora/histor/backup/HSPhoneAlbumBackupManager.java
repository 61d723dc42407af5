package com.jalvora.histor.backup;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.backup.api.BackupApi;
import com.jalvora.histor.backup.bean.AlbumInfo;
import com.jalvora.histor.backup.bean.PhotoUpImageBucket;
import com.jalvora.histor.backup.bean.PhotoUpImageItem;
import com.jalvora.histor.backup.common.AlbumManager;
import com.jalvora.histor.backup.common.ImageComparator;
import com.jalvora.histor.backup.common.PhotoUpAlbumHelper;
import com.jalvora.histor.bean.HSBackUpBean;
import com.jalvora.histor.bean.h100.HSBackupCheckRequest;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.logger.XLog;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100BackupOKHttp;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.service.AlbumBackupIntentService;
import com.jalvora.histor.statistics.backup.HSBackupTriggerManager;
import com.jalvora.histor.transferlist.backup.h100andH90.BackupInfo;
import com.jalvora.histor.transferlist.backup.impl.HSHBackupDao;
import com.jalvora.histor.ui.audio.HeartBeatJob;
import com.jalvora.histor.utils.CompressUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.PictureUtils;
import com.jalvora.histor.utils.SDCardUtils;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.VideoThumbnailUtil;
import com.socks.library.KLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HSPhoneAlbumBackupManager {

    private final String TAG = getClass().getSimpleName();
    /**
     * Upload queue; each step works on the item at index 0 and removes it once it is uploaded,
     * missing locally, or reported by the device as already present.
     */
    private final Vector<PhotoUpImageItem> totalList = new Vector<>();
    /**
     * Percentage 0..100 for the current file, including any resumed offset; set in onProgress and
     * saved by updateBackupDB.
     */
    private int progress = 0;
    /**
     * Bytes of the current file counted as done: offsetSize plus the bytes sent in this request.
     */
    private long h100FileCompleteSize = 0;
    /**
     * Single timer created in the constructor; timerRefresh schedules delayed retries on it, and
     * the IllegalStateException that Timer.schedule throws on a cancelled timer is caught there.
     */
    private Timer timer;

    /**
     * Path of the item being uploaded, shown in progress events and saved in the task record.
     */
    private String filePath;

    /**
     * Device serial and user name key every HSHBackupDao query and update; setBackupState and
     * autoBackup refresh them from the current device.
     */
    private String deviceSerialNum;

    private String userName;

    /**
     * The token and gateway are re-read before each check or upload request; thumbnail uploads and
     * sendInform_log reuse the last values stored here.
     */
    private String h100AccessToken;

    private String h100SaveGateway;

    /**
     * Whether album backup is switched on. autoBackup reads it from the stored task record, while
     * doCheckContinue and doUploadH100 re-read it from SharedPreferences, so switching it off
     * takes effect before the next file.
     */
    private volatile boolean isH100PhotoBackupChecked;

    /**
     * Album loader task; queryAblums cancels a running one before starting a new one.
     */
    private PhotoUpAlbumHelper photoUpAlbumHelper;

    //------------------校验相关属性
    private Vector<PhotoUpImageItem> checkList = new Vector<>();
    /**
     * Together with checkList above, these hold the per-item Camera check: checkList is what gets
     * checked, and needBackup is what the device reported missing. needBackup is sorted and
     * appended to totalList once both the check and the time-node phase are done.
     */
    private Vector<PhotoUpImageItem> needBackup = new Vector<>();

    /**
     * Last status written to the task record. With 6, callbacks only refresh the view; 4 is stored
     * on completion, 5 on error, 8 when off Wi-Fi without flowBackUp, and 9 when offline.
     */
    private int backupState;

    /**
     * Number of time-node responses received; the time-node phase is complete when it equals the
     * bucket count.
     */
    private int index = 0;
    /**
     * True while the per-item Camera check runs, which keeps the time-node completion from
     * starting the upload; sendCheckBackup clears it and then starts the upload itself.
     */
    private volatile boolean isChecked = false;
    /**
     * Set when the last time-node response arrives; the per-item check only merges its results and
     * starts the upload if this is already set.
     */
    private volatile boolean isGetTimeNodeCompelete = false;
    /**
     * Allows one retry after a timeout. The flag is shared by the time-node, check and upload
     * phases and is reset only in autoBackup and in the album-list callback, so a second timeout
     * anywhere in the same pass ends in updateErrorStatus.
     */
    private volatile boolean isReTry = false;
    /**
     * Set by startBackup so that a later completion callback in the same pass doesn't start
     * uploadCheckBackup a second time.
     */
    private volatile boolean isStartBackup = false;

    /**
     * Position in checkList of the next item to send to sendCheckBackup.
     */
    private int checkIndex = 0;

    /**
     * True from the start of an upload request until its success or failure callback;
     * uploadCheckBackup and doUploadH100 refuse to start another upload meanwhile.
     */
    private volatile boolean isUploading = false;

    /**
     * Bytes of the current file the device already holds, taken from the resume check; progress
     * adds it so that a resumed file reports against its full size.
     */
    private volatile long offsetSize = 0;

    /**
     * Created on the first resume and reused to copy the remaining bytes off the calling thread.
     */
    private ExecutorService executorService;

    //------------------校验相关属性


    private HSBackUpBean bean = new HSBackUpBean();

    /**
     * Reused task record written by updateBackupDB and updateBackupSuccess; only the fields set
     * there change.
     */
    private BackupInfo backupInfo = new BackupInfo();

    private static HSPhoneAlbumBackupManager mInstance;

    private long mNetSpeed;//网速

    /**
     * Size of the current file; set from the item before upload and replaced during progress by
     * offsetSize plus the request length.
     */
    private long h100FileSize;

    /**
     * Set by autoBackup when the firmware passes the version check; only then does
     * uploadCheckBackup resume a stored task instead of restarting the file.
     */
    private boolean isNewVersion = false;

    /**
     * Pass counters used in log lines: total queued, files done, and lists of uploaded and
     * repeated paths.
     */
    private AlbumBackTest test;

    public static final String TEST = "AlbumBackTest";

    /**
     * Output folders for the large and small compressed copies made before thumbnail upload.
     */
    private static final String BIG_THUMBNIALS_PATH = Environment.getExternalStorageDirectory() + "/histor/UploadThumbnials/.high/";
    private static final String SMALL_THUMBNIALS_PATH = Environment.getExternalStorageDirectory() + "/histor/UploadThumbnials/.low/";

    /**
     * Creates the instance on first use, checking again inside a lock on the class before
     * constructing it.
     */
    public static HSPhoneAlbumBackupManager getInstance() {
        if (mInstance == null) {
            synchronized (HSPhoneAlbumBackupManager.class) {
                if (mInstance == null) {
                    mInstance = new HSPhoneAlbumBackupManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Private, so instances come only from getInstance; creates the retry timer.
     */
    private HSPhoneAlbumBackupManager() {
        timer = new Timer();
    }

    public int getBackupState() {
        return backupState;
    }

    /**
     * Stores a state set from outside and reacts to it: 0 restarts the pass through autoBackup, 6
     * cancels the running backup request, and other values are only persisted. Every branch clears
     * the running-task flag. When no device matches the current serial, only the field changes.
     */
    public void setBackupState(int state) {
        this.backupState = state;
        KLog.e(TAG, "setBackupState   backupState=  " + state);
        HSDeviceBean bean = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if (bean == null) {
            return;
        }
        deviceSerialNum = bean.getSn();
        userName = bean.getUserName();
        // The state is persisted first and then autoBackup reloads everything; autoBackup can
        // proceed only because hasBackupAlbumH100Task was cleared just before.
        if (state == 0) {
            HSApplication.hasBackupAlbumH100Task = false;
            updateViewStatus();
            autoBackup();
        } else if (state == 6) {
            HSApplication.hasBackupAlbumH100Task = false;
            // Cancels the request in flight; any failure callback that follows sees state 6 and
            // only refreshes the view.
            HSH100BackupOKHttp.getInstance().cancel();
            updateViewStatus();
            XLog.e(TEST, "停止备份");
        } else {
            HSApplication.hasBackupAlbumH100Task = false;
            updateViewStatus();
        }
    }

    /**
     * Starts uploading totalList when the switch is on and this pass hasn't started yet. The
     * online flag, together with Wi-Fi or the flowBackUp setting, chooses between
     * uploadCheckBackup and writing state 8 or 9. The test counters are reset to the queue size
     * even when nothing starts.
     */
    public void startBackup(Context context) {
        KLog.e(TAG, "startBackup");
        test = AlbumBackTest.INSTANCE;
        XLog.e(TEST, "备份前校验完成，共有" + totalList.size() + "张图片需要备份");
        test.setAll(totalList.size());
        test.setCur(0);
        boolean isOnline = (Boolean) SharedPreferencesUtil.getH100Param(context, "isOnline", false);
        // isStartBackup makes this run once per pass, since both the time-node completion and the
        // check completion can call here.
        if (isH100PhotoBackupChecked && !isStartBackup) {
            if (isOnline) {
                if (HSApplication.bH100ConnectedIsWifi || (Boolean) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "flowBackUp", false)) {
                    HSApplication.hasBackupAlbumH100Task = true;
                    isStartBackup = true;
                    uploadCheckBackup();
                } else {
                    HSApplication.hasBackupAlbumH100Task = false;
                    backupState = 8;
                    updateViewStatus();
                }
            } else {
                backupState = 9;
                updateViewStatus();
            }
        }
    }


    //备份前校验，进行备份或者停止备份方法调用
    public void autoBackup() {
        // Entry point for a pass. It clears every flag, counter and list so nothing from an
        // earlier or failed pass is mixed in, then decides from the stored record and the network
        // settings whether to load albums.
        XLog.w(TEST, "尝试备份");
        isChecked = false;
        index = 0;
        checkIndex = 0;
        isGetTimeNodeCompelete = false;
        isReTry = false;
        isStartBackup = false;
        isUploading = false;
        needBackup.clear();
        checkList.clear();
        totalList.clear();
        HSDeviceBean bean = HSDeviceInfo.getCurrentDevice();
        // Without a current device the pass stops after the reset and writes no state.
        if (bean == null) {
            return;
        }
        // Decides whether a stored partial upload may later be resumed.
        if (HSH100Util.isH100NewVersion(null, "V1.22.0_Build_190417")) {
            isNewVersion = true;
        }
        deviceSerialNum = bean.getSn();
        userName = bean.getUserName();

        // Type 0 selects the album-backup record; when the record is missing, the switch keeps its
        // value from before.
        BackupInfo info = HSHBackupDao.getInstance().query(deviceSerialNum, userName, 0);
        if (info != null) {
            isH100PhotoBackupChecked = info.isBackupSwitchState();
        }
        boolean isOnline = (Boolean) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "isOnline", false);
        // Refreshes the shared Wi-Fi flag that startBackup, doUploadH100 and doCheckContinue read
        // later.
        HSApplication.bH100ConnectedIsWifi = HSH100Util.isWifiConnnected(HSApplication.mContext);
        XLog.e(TEST, "isH100PhotoBackupChecked = " + isH100PhotoBackupChecked);
        XLog.e(TEST, "hasBackupAlbumH100Task = " + HSApplication.hasBackupAlbumH100Task);
        XLog.e(TEST, "isH100Online = " + isOnline);
        // A pass runs only when the switch is on and no album task is flagged; otherwise nothing
        // is written.
        if (isH100PhotoBackupChecked && !HSApplication.hasBackupAlbumH100Task) {
            if (isOnline) {
                if (!HSApplication.bH100ConnectedIsWifi  && !(Boolean) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "flowBackUp", false)) {
                    backupState = 8;
                    updateViewStatus();
                } else {
                    // With no stored record, one is created with state 3 and the pass ends there;
                    // albums load on a later call, once the record exists.
                    if (info == null) {
                        backupState = 3;
                        info = new BackupInfo();
                        info.setType(0);
                        info.setTitle(HSApplication.getInstance().getString(R.string.phone_photo));
                        info.setDetail(HSApplication.getInstance().getString(R.string.local) + "-" + StringDeviceUitl.getStringByDevice(R.string.h100, -1));
                        info.setDeviceSerialNum(deviceSerialNum);
                        info.setUser(userName);
                        info.setState(backupState);
                        HSHBackupDao.getInstance().add(info);
                    } else {
                        //开始备份，检测此时状态，若为停止则只需更改状态不进行操作，其他状态进行操作
                        backupState = info.getState();
                        // A stored state of 6 leaves everything idle; any other stored state marks
                        // the task as running and loads albums.
                        if (backupState != 6) {
                            XLog.e(TEST, "开始备份");
                            HSApplication.hasBackupAlbumH100Task = true;
                            queryAblums();
                            updateViewStatus();
                        }
                    }
                }
            } else {
                backupState = 9;
                updateViewStatus();
            }
        }
    }

    //查询所有相册信息
    private void queryAblums() {
        // Loads the selected albums asynchronously; the helper's callback resets the pass state
        // again and hands the buckets to autoBackupChooseAlbum.
        KLog.e(TAG, "queryAblums");
        ArrayList<AlbumInfo> albumInfos = AlbumManager.getInstance().getSelectAlbums();//选中的相册list
        // Having no selected album counts as a finished backup, and the record gets state 4
        // through updateBackupSuccess.
        if (albumInfos == null || albumInfos.size() == 0) {
            //未选中任何相册，直接视为备份完成
            updateBackupSuccess();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without storage read permission on API 23 and later, this returns with no state
            // written and hasBackupAlbumH100Task still set by autoBackup.
            if (ActivityCompat.checkSelfPermission(HSApplication.mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        try {
            // Cancels a loader that is still running, so two album lists can't both feed the pass.
            if (photoUpAlbumHelper != null && photoUpAlbumHelper.getStatus() != AsyncTask.Status.FINISHED) {
                photoUpAlbumHelper.cancel(true);
            }
            photoUpAlbumHelper = new PhotoUpAlbumHelper();
            photoUpAlbumHelper.init(HSApplication.getInstance(), albumInfos);
            photoUpAlbumHelper.setGetAlbumList(new PhotoUpAlbumHelper.GetAlbumList() {
                @Override
                public void getAlbumList(List<PhotoUpImageBucket> photoUpImageBukits) {
                    // Repeats autoBackup's reset so the time-node phase starts from zero counters
                    // and empty lists when the album list arrives.
                    isChecked = false;
                    index = 0;
                    checkIndex = 0;
                    isGetTimeNodeCompelete = false;
                    isReTry = false;
                    isStartBackup = false;
                    isUploading = false;
                    needBackup.clear();
                    checkList.clear();
                    totalList.clear();
                    // A null list stops the pass with no state written.
                    if (photoUpImageBukits == null) {
                        return;
                    }
                    //查询完成，开始备份前校验
                    autoBackupChooseAlbum(photoUpImageBukits);
                    XLog.e(TEST, "选择了" + photoUpImageBukits.size() + "个相册");
                    for (PhotoUpImageBucket p:photoUpImageBukits) {
                        XLog.e(TEST, "相册名：" + p.bucketName + "， 图片数： " + p.getImageList().size());
                    }

                }
            });
            photoUpAlbumHelper.execute(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //备份前校验
    public void autoBackupChooseAlbum(List<PhotoUpImageBucket> photoUpImageBukits) {
        // Checks the switch, the online flag and the network rule again before the time-node
        // phase, since they may have changed while albums loaded. Failing the network rule clears
        // the task flag and writes state 8; being offline writes 9.
        index = 0;
        totalList.clear();
        isStartBackup = false;
        boolean isOnline = (Boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "isOnline", false);
        if (isH100PhotoBackupChecked) {
            if (isOnline) {
                if (HSApplication.bH100ConnectedIsWifi || (Boolean) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "flowBackUp", false)) {
                    XLog.e(TEST, "开始备份前校验");
                    getAlbumsTimeNode(photoUpImageBukits);
                } else {
                    HSApplication.hasBackupAlbumH100Task = false;
                    backupState = 8;
                    updateViewStatus();
                }
            } else {
                backupState = 9;
                updateViewStatus();
            }
        }
    }

    /**
     * Requests one time node per bucket and builds totalList from the answers. Each callback
     * increments index, and whichever response brings index up to the bucket count finishes the
     * phase. With buckets A, B and C, the third response in any order sets isGetTimeNodeCompelete
     * and, if no per-item check is running, starts the upload when totalList is non-empty or
     * reports success otherwise.
     */
    private void getAlbumsTimeNode(List<PhotoUpImageBucket> photoUpImageBukits) {
        KLog.e(TAG, "autoBackupChooseAlbum totalList= " + totalList.size());
        int count = photoUpImageBukits.size();
        // An empty bucket list counts as a completed backup.
        if (count == 0) {
            updateBackupSuccess();
            return;
        }
        for (int i = 0; i < photoUpImageBukits.size(); i++) {
            PhotoUpImageBucket photoUpImageBukit = photoUpImageBukits.get(i);
            List<PhotoUpImageItem> itemList = photoUpImageBukit.getImageList();
            // Responses may arrive in any order. The callback closes over this iteration's bucket
            // and item list and uses the returned bucket only for its name and first item path.
            BackupApi.getInstance().getTimeNode(photoUpImageBukit, new BackupApi.TimeNodeCallback() {
                @Override
                public void onSuccess(Object o, long timeNode) {
                    index++;
                    PhotoUpImageBucket subPhotoUpImageBukit = (PhotoUpImageBucket) o;
                    KLog.e(TAG, "BucketName= " + photoUpImageBukit.getBucketName() + "  timeNode = " + timeNode + "  subDir = " + subPhotoUpImageBukit.getBucketName());

                    String dcimPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM;
                    String path    = subPhotoUpImageBukit.getImageList().get(0).getImagePath();

                    KLog.e(TAG, "path= " + path);
                    // The Camera branch applies only when the returned bucket's first item path
                    // equals the DCIM directory path and its name is Camera; other buckets go to
                    // the name match below.
                    if (dcimPath.equals(path) && "Camera".equals(subPhotoUpImageBukit.getBucketName())) {
                        // A zero time node sends every Camera item through the one-by-one device
                        // check instead of the date filter; checkList takes all the items and
                        // doCheckBackup starts the chain.
                        if (timeNode == 0) {
                            isChecked = true;
                            checkIndex = 0;
                            needBackup.clear();
                            checkList.clear();

                            checkList.addAll(itemList);
                            // When this is the last response, the check chain starts the upload
                            // itself once it ends.
                            if (index == count) {
                                isGetTimeNodeCompelete = true;
                            }
                            doCheckBackup();
                        } else {
                            // Keeps the items modified at or after the time node, sorted with
                            // ImageComparator.
                            List<PhotoUpImageItem> list = getBackupList(itemList, timeNode);
                            if (list.size() > 0) {
                                totalList.addAll(list);
                            }
                            KLog.e(TAG, "index= " + index + "  count = " + count + "  isChecked = " + isChecked);
                            if (count == index) {
                                isGetTimeNodeCompelete = true;
                                if (!isChecked) {
                                    if (totalList.size() > 0) {
                                        KLog.e(TAG, "autoBackupChooseAlbum   backupState= " + backupState);
                                        KLog.e(TAG, "autoBackupChooseAlbum===============");
                                        startBackup(HSApplication.getInstance());
                                    } else {
                                        updateBackupSuccess();
                                    }
                                }
                            }
                        }
                    } else if (photoUpImageBukit.getBucketName() != null && photoUpImageBukit.getBucketName().equals(subPhotoUpImageBukit.getBucketName())) {
                        List<PhotoUpImageItem> list = getBackupList(itemList, timeNode);
                        if (list.size() > 0) {
                            totalList.addAll(list);
                        }
                        KLog.e(TAG, "index= " + index + "  count = " + count + "  isChecked = " + isChecked);
                        if (count == index) {
                            isGetTimeNodeCompelete = true;
                            if (!isChecked) {
                                // If the per-item check finished before this last response, its
                                // results weren't merged yet, so they are sorted and appended
                                // here.
                                if (needBackup.size() > 0) {
                                    Collections.sort(needBackup, new ImageComparator());
                                    totalList.addAll(needBackup);
                                }
                                if (totalList.size() > 0) {
                                    KLog.e(TAG, "autoBackupChooseAlbum   backupState= " + backupState);
                                    KLog.e(TAG, "autoBackupChooseAlbum===============");
                                    startBackup(HSApplication.getInstance());
                                } else {
                                    updateBackupSuccess();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFail(int statusCode, String errorMsg) {
                    // Any time-node failure clears the task flag. With state 6 only the view is
                    // refreshed; a first timeout restarts the whole pass through autoBackup;
                    // anything else ends in updateErrorStatus.
                    HSApplication.hasBackupAlbumH100Task = false;
                    KLog.e(TAG, "时间节点异常 autoBackupChooseAlbum  backupState= " + backupState + "  statusCode=" + statusCode + "  error_msg= " + errorMsg);
                    if (backupState == 6) {
                        updateViewStatus();
                    } else {
                        if (errorMsg.contains("timeout")) {
                            if (!isReTry) {
                                isReTry = true;
                                XLog.e(TEST, "备份前校验失败，重新校验");
                                autoBackup();
                            }else {
                                updateErrorStatus();
                                XLog.e(TEST, "备份前校验失败" + errorMsg);
                            }
                        } else {
                            updateErrorStatus();
                            XLog.e(TEST, "备份前校验失败" + errorMsg);
                        }
                    }
                }
            });
        }
    }


    //按时间节点筛选并排序
    private List<PhotoUpImageItem> getBackupList(List<PhotoUpImageItem> list, long startTime) {
        // Filters by modify date, inclusive. With startTime 1000, items dated 999, 1000 and 1500
        // yield the last two, which are then sorted with ImageComparator. Empty input gives an
        // empty list.
        List<PhotoUpImageItem> resultList = new ArrayList<>();
        for (int j = 0; j < list.size(); j++) {
            PhotoUpImageItem item = list.get(j);
            if (item.getModifyDate() >= startTime) {
                resultList.add(item);
            }
        }
        Collections.sort(resultList, new ImageComparator());
        return resultList;
    }

    /****************************断点续传开始**************************************/
    private void doCheckContinue() {
        // Asks the device how much of the head item it already holds under the stored task id,
        // sending mode 3 and temp_suffix. A size of 0 restarts the file with doUploadH100; any
        // other size resumes from that offset through uploadContinueFile. When the task flag,
        // online, upload-running or network guard fails, it returns without writing a state.
        boolean isOnline = (Boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "isOnline", false);
        isH100PhotoBackupChecked = SharedPreferencesUtil.getInstance().getH100BackupSwitchStatus();
        // An empty queue means the pass is done, so state 4 is set and success is reported.
        if (totalList.size() == 0) {
            backupState = 4;
            updateBackupSuccess();
            return;
        }
        if (!HSApplication.hasBackupAlbumH100Task || !isOnline || isUploading || (!HSApplication.bH100ConnectedIsWifi  && !(Boolean) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "flowBackUp", false))) {
            return;
        }
        if (!isH100PhotoBackupChecked) {
            return;
        }
        PhotoUpImageItem photoInfo = totalList.get(0);
        File file = new File(photoInfo.getImagePath());

        String backupName = null;//目的文件夹
        String phoneUnique = null;
        String rootStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Items under primary external storage go to the phone-UUID folder; any other path uses
        // the SD card UUID and a folder named after the phone.
        if (photoInfo.getImagePath().contains(rootStoragePath)) {
            phoneUnique = ToolUtils.getMyUUID(HSApplication.getInstance());   //手机唯一标识uuid
            backupName = ToolUtils.getAlbumBackupName();
        } else {
            phoneUnique = SDCardUtils.getSdUuid(HSApplication.getInstance()); //SD卡的uuid
            backupName = HSApplication.getInstance().getString(R.string.from)
                    + " " + ToolUtils.getPhoneName() + HSApplication.getInstance().getString(R.string.fromtoSD);
        }
        String fileName = null;
        String dirName = null;
        // Folder and file names are URL-encoded as UTF-8; UTF-8 is a charset Java always supports,
        // so the catch doesn't run in practice.
        try {
            dirName = URLEncoder.encode(backupName, "UTF-8");
            fileName = URLEncoder.encode(file.getName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String subDirName = photoInfo.getBucketName();//相册名
        h100AccessToken = ToolUtils.getH100Token();
        h100SaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        // A missing token or gateway ends the pass as an error, which may schedule a retry.
        if (TextUtils.isEmpty(h100AccessToken) || TextUtils.isEmpty(h100SaveGateway)) {
            updateErrorStatus();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "backup_upload");
        params.put("file_name", fileName);
        params.put("dir_name", dirName);
        params.put("mtime", photoInfo.getModifyDate() + "");
        params.put("stime", photoInfo.getTakenTime() + "");
        params.put("ctime", photoInfo.getTakenTime() + "");
        params.put("file_size", photoInfo.getSize() + "");
        params.put("uuid", phoneUnique);
        params.put("sub_dir", subDirName);
        params.put("sub_dir_uuid", photoInfo.getBucketId());
        // Reuses, as temp_suffix, the task id stored when the interrupted upload began.
        long taskUniqueId = HSHBackupDao.getInstance().query(deviceSerialNum, userName, 0).getTaskUniqueId();
        params.put("temp_suffix", taskUniqueId + "");
        params.put("mode", "3");

        KLog.e(TAG, "fileName= " + file.getName());
        // A missing local file is counted as done and dropped from the queue, and then the next
        // item is checked.
        if (!file.exists()) {
            test.incCur();
            XLog.i(TEST, "本地图片不存在， fileName= " + file.getName() + " 进度 " + test.getCur() + " / " + test.getAll());
            totalList.remove(0);
            uploadCheckBackup();
            return;
        }
        h100FileSize = photoInfo.getSize();
        filePath = photoInfo.getImagePath();

        KLog.d(TAG, "doUploadH100: " + params.toString());
        HSH100BackupOKHttp.getInstance().post(null, h100SaveGateway + "/rest/1.1/file", params, "", new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A response without path is treated as an error.
                if (response.has("path")) {
                    try {
                        long size = response.getLong("size");
                        // Zero means nothing usable is stored, so the head item is uploaded fresh
                        // and offsetSize is cleared.
                        if (0 == size) {
                            //断点续传校验，获取到的文件大小为0，则开始新上传，移动到doUploadH100上进行上传
                            if (totalList.size() > 0) {
                                PhotoUpImageItem photoInfo = totalList.get(0);
                                File file = new File(photoInfo.getImagePath());
                                doUploadH100(file, false);
                            }
                            offsetSize = 0;
                        } else {
                            // offsetSize is set before the copy so progress during the resumed
                            // upload counts the bytes already stored.
                            offsetSize = size;
                            uploadContinueFile(photoInfo, size);//大小不为0，上传断开文件
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    updateErrorStatus();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // With state 6 only the view is refreshed; any other failure, including a timeout,
                // goes straight to updateErrorStatus without the single retry that the other
                // phases use.
                if (backupState == 6) {
                    updateViewStatus();
                } else {
                    updateErrorStatus();
                }
                KLog.e(TAG, "statusCode= " + statusCode + "  error_msg=  " + error_msg);
            }
        });
    }

    /**
     * Copies the bytes from offsetSize to the end of the original into a temp file on a pool
     * thread, then posts doUploadH100 with append to the main looper. For a 5000-byte file with
     * offset 3000, 2000 bytes are copied: first 1024, then 976, and the next read returns -1.
     */
    private void uploadContinueFile(PhotoUpImageItem photoInfo, long offsetSize) {
        //把未上传的部分写入临时文件，再以续传方式上传
        File originFile = new File(photoInfo.getImagePath());
        // The temp file is named after the item so that doUploadH100's success handler can find
        // and delete it by the same name; an old copy is removed first.
        File tempFile = new File(Environment.getExternalStorageDirectory() + "/histor/.tempBackupFile/" + photoInfo.getFileName());
        if (tempFile.exists()) {
            tempFile.delete();
        }
        tempFile.getParentFile().mkdirs();
        if (executorService == null) {
            executorService = Executors.newCachedThreadPool();
        }
        executorService.execute(() -> {
            RandomAccessFile raf = null;
            BufferedOutputStream bos = null;
            try {
                // The remaining length is fixed from the file size at this moment, so bytes
                // appended to the original later are not copied.
                long fileSize = originFile.length() - offsetSize;
                raf = new RandomAccessFile(originFile, "r");
                bos = new BufferedOutputStream(new FileOutputStream(tempFile));
                //首先移动文件指针到上次读取到的位置
                raf.seek(offsetSize);
                byte[] buf = new byte[1024];
                int len;
                while (-1 != (len = raf.read(buf))) {
                    fileSize -= len;
                    // A negative count means the last read went past that length, so only fileSize
                    // + len bytes of it are written. With 2000 remaining and two 1024-byte reads,
                    // the second leaves -48 and writes 976.
                    if (fileSize < 0) {
                        //长度为负说明已经读到头了
                        bos.write(buf, 0, (int) (fileSize + len));
                        break;
                    } else {
                        bos.write(buf, 0, len);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (null != raf) {
                        raf.close();
                    }
                    if (null != bos) {
                        bos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The upload is started from the main looper rather than from the pool thread.
            new Handler(Looper.getMainLooper()).post(() -> doUploadH100(tempFile, true));
        });
    }


    /**
     * Uploads one file for the head item of totalList. The file is either the original or the temp
     * tail from uploadContinueFile, and isContinue adds append and reuses the stored task id.
     * Times, size and album come from the head item, not from the file. On success the head is
     * removed, thumbnails start, and uploadCheckBackup checks the next item.
     */
    private void doUploadH100(File file, boolean isContinue) {

        boolean isOnline = (Boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "isOnline", false);
        isH100PhotoBackupChecked = SharedPreferencesUtil.getInstance().getH100BackupSwitchStatus();
        if (totalList.size() == 0) {
            backupState = 4;
            updateBackupSuccess();
            return;
        }
        // When a guard fails, the state is reported by cause: the network rule gives 8 and offline
        // gives 9. A stored 4 reports success, and 6 or 2 only refresh the view. Any other state,
        // such as 0 while an upload is running, is written as an error.
        if (!HSApplication.hasBackupAlbumH100Task || !isOnline || isUploading || (!HSApplication.bH100ConnectedIsWifi && !(Boolean) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "flowBackUp", false))) {
            if (isH100PhotoBackupChecked) {
                if (isOnline) {
                    if (!HSApplication.bH100ConnectedIsWifi && !(Boolean) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "flowBackUp", false)) {
                        HSApplication.hasBackupAlbumH100Task = false;
                        backupState = 8;
                        updateViewStatus();
                    } else if (backupState == 4) {
                        updateBackupSuccess();
                    } else if (backupState == 6) {
                        updateViewStatus();
                    } else if (backupState == 2) {
                        HSApplication.hasBackupAlbumH100Task = false;
                        updateViewStatus();
                    } else {
                        updateErrorStatus();
                        XLog.e(TEST, "状态值有误");
                        XLog.e(TEST, "hasBackupAlbumH100Task: " + HSApplication.hasBackupAlbumH100Task);
                        XLog.e(TEST, "isUploading: " + isUploading);
                    }
                } else {
                    backupState = 9;
                    updateViewStatus();
                }
            }
            return;
        }
        if (!isH100PhotoBackupChecked) {
            return;
        }

        PhotoUpImageItem photoInfo = totalList.get(0);

        String backupName = null;//目的文件夹
        String phoneUnique = null;
        String rootStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (photoInfo.getImagePath().contains(rootStoragePath)) {
            phoneUnique = ToolUtils.getMyUUID(HSApplication.getInstance());   //手机唯一标识uuid
            backupName = ToolUtils.getAlbumBackupName();
        } else {
            phoneUnique = SDCardUtils.getSdUuid(HSApplication.getInstance()); //SD卡的uuid
            backupName = HSApplication.getInstance().getString(R.string.from)
                    + " " + ToolUtils.getPhoneName() + HSApplication.getInstance().getString(R.string.fromtoSD);
        }
        String fileName = null;
        String dirName = null;
        try {
            dirName = URLEncoder.encode(backupName, "UTF-8");
            fileName = URLEncoder.encode(file.getName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String subDirName = photoInfo.getBucketName();//相册名
        h100AccessToken = ToolUtils.getH100Token();
        h100SaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        if (TextUtils.isEmpty(h100AccessToken) || TextUtils.isEmpty(h100SaveGateway)) {
            updateErrorStatus();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "backup_upload");
        params.put("file_name", fileName);
        params.put("dir_name", dirName);
        params.put("mtime", photoInfo.getModifyDate() + "");
        params.put("stime", photoInfo.getTakenTime() + "");
        params.put("ctime", photoInfo.getTakenTime() + "");
        params.put("file_size", photoInfo.getSize() + "");
        params.put("uuid", phoneUnique);
        params.put("sub_dir", subDirName);
        params.put("sub_dir_uuid", photoInfo.getBucketId());

        // Stays 0 for an append so that updateBackupDB keeps the stored id. A fresh upload gets a
        // new id from System.nanoTime() / 1000, which is saved and later sent back as temp_suffix
        // when resuming.
        long taskUniqueId = 0;
        if (isContinue) {
            //续传
            params.put("append", "yes");
            BackupInfo info = HSHBackupDao.getInstance().query(deviceSerialNum, userName, 0);
            // Without a stored record an append can't name its task, so nothing is sent and no
            // state changes.
            if (info == null) {
                return;
            }
            params.put("temp_suffix", info.getTaskUniqueId() + "");
        } else {
            taskUniqueId = System.nanoTime() / 1000;
            params.put("temp_suffix", taskUniqueId + "");
        }

        KLog.e(TAG, "fileName= " + file.getName());
        // For a resume this checks the temp file; if it is missing, the item is dropped like any
        // missing file.
        if (!file.exists()) {
            test.incCur();
            XLog.i(TEST, "本地图片不存在， fileName= " + file.getName() + " 进度 " + test.getCur() + " / " + test.getAll());
            totalList.remove(0);
            uploadCheckBackup();
            return;
        }
        h100FileSize = photoInfo.getSize();
        filePath = photoInfo.getImagePath();

        // State 6 is kept so that a stop isn't overwritten by the start of an upload; otherwise
        // the record shows 0 while sending.
        if (this.backupState != 6)
            this.backupState = 0;
        updateBackupDB(this.backupState, taskUniqueId);
        // Set before the request so uploadCheckBackup and doUploadH100 won't start a second upload
        // while this one runs.
        isUploading = true;
        KLog.d(TAG, "doUploadH100: " + params.toString());
        HSBackupTriggerManager.getInstance().backupTriggerMonitor("phone_photos_backup", HSBackupTriggerManager.TRIGGER);
        HSH100BackupOKHttp.getInstance().upload(null, h100SaveGateway + "/rest/1.1/file", params, file, new JsonResponseHandler() {
            @Override
            public void onProgress(long currentLength, long totalLength) {
                super.onProgress(currentLength, totalLength);
                // Progress counts only while the state is 0. Resuming with offsetSize 4000, a
                // 6000-byte request and 1000 bytes sent gives a total of 10000, 5000 done, and
                // progress round(5000 / 10000 * 100) = 50.
                if (backupState == 0 && totalLength != 0) {
                    h100FileSize = offsetSize + totalLength;
                    h100FileCompleteSize = offsetSize + currentLength;
                    progress = Math.round(((currentLength + offsetSize) * 1.0f) / (totalLength + offsetSize) * 100);
                    updateTransferring();
                }
            }

            @Override
            public void onProgressWithSpeed(long currentLength, long totalLength, long speed) {
                super.onProgressWithSpeed(currentLength, totalLength, speed);
                if (speed != 0)//为了保持上传进度速度和速度显示正常。
                    mNetSpeed = speed;
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e(TAG, "onSuccess  " + response.toString());
                isUploading = false;
                // The temp tail, if any, is deleted by the head item's name before the head is
                // removed.
                if (totalList.size() > 0) {
                    //删除临时文件
                    File tempFile = new File(Environment.getExternalStorageDirectory() + "/histor/.tempBackupFile/" + totalList.get(0).getFileName());
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                }

                if (response.has("path")) {
                    try {
                        if (totalList.size() > 0) {
                            totalList.remove(0);
                        }
                        test.incCur();
                        // A path uploaded twice in one pass goes to the repeat list for the log.
                        if (test.getList().contains(file.getAbsolutePath())) {
                            test.getRepeatList().add(file.getAbsolutePath());
                        } else {
                            test.getList().add(file.getAbsolutePath());
                        }
                        XLog.i(TEST, "单张图片备份完成， fileName= " + file.getName() + "，进度 " + test.getCur() + " / " + test.getAll() + "，图片时间戳 " + photoInfo.getModifyDate());

                        // Thumbnail work runs in the background using the response path; the next
                        // item is checked straight after.
                        uploadThumbnail(file, photoInfo, response);
                        uploadCheckBackup();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    updateErrorStatus();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e(TAG, "statusCode= " + statusCode + "  error_msg=  " + error_msg);
                KLog.e(TAG, "backupState=" + backupState);
                XLog.e(TEST, "单张图片备份失败， fileName= " + file.getName() + " 进度 " + test.getCur() + " / " + test.getAll());
                XLog.e(TEST, error_msg);
                isUploading = false;
                // With state 6 only the view refreshes. A first timeout re-checks the same head
                // item and a second fails the pass. Status -2040 clears the task flag and writes
                // state 2; other codes end in updateErrorStatus.
                if (backupState == 6) {
                    updateViewStatus();
                } else {
                    if (error_msg.contains("timeout")) {
                        if (!isReTry) {
                            isReTry = true;
                            uploadCheckBackup();
                        } else {
                            updateErrorStatus();
                        }
                    } else {
                        if (statusCode == -2040) {
                            HSApplication.hasBackupAlbumH100Task = false;
                            backupState = 2;
                            updateViewStatus();
                        } else {
                            updateErrorStatus();
                            KLog.e(TAG, "onFailure =====");
                        }
                    }
                }
            }
        });
    }

    /**
     * Chooses the thumbnail route from the lowercased text after the last dot, so a name without a
     * dot uses the whole name. Images get two compressed copies written on a new thread and
     * uploaded from the main looper. Videos get one thumbnail when the device supports it. The
     * path from the upload response names the stored file the thumbnails belong to.
     */
    private void uploadThumbnail(File file, PhotoUpImageItem photoInfo, JSONObject response) throws JSONException {
        String tempPath = response.get("path").toString();
        String tempFileName = file.getName();
        String prefix = tempFileName.substring(tempFileName.lastIndexOf(".") + 1).toLowerCase();
        if (HSTypeResource.get().isImageFile(prefix)) {
            String path = file.getAbsolutePath();
            String fileName = file.getName();
            String bigPath = BIG_THUMBNIALS_PATH + fileName;
            String smallPath = SMALL_THUMBNIALS_PATH + fileName;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PictureUtils.saveImageToSD(CompressUtil.process(path, 800, 100), BIG_THUMBNIALS_PATH, fileName);
                    File bigImage = new File(bigPath);
                    PictureUtils.saveImageToSD(CompressUtil.process(path, 300, 30), SMALL_THUMBNIALS_PATH, fileName);
                    File smallImage = new File(smallPath);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // If either copy is missing, neither is uploaded.
                            if (bigImage.exists() && smallImage.exists()) {
                                KLog.e("压缩图片存在:", bigImage.exists() + "||||" + smallImage.exists());
                                doUploadThumbnail(bigImage, true, tempPath);
                                doUploadThumbnail(smallImage, false, tempPath);
                            }
                        }
                    });
                }
            }).start();
        } else if (HSTypeResource.get().isVideoFile(prefix)) {
            // Without the device interface, no video thumbnail is made.
            if (VideoThumbnailUtil.isDeviceHasVideoThumbnailInterface()) {
                String videoFilePath = photoInfo.getImagePath();
                Handler mainHandler = new Handler(Looper.getMainLooper());
                VideoThumbnailUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        KLog.i("video-tn", "videoFilePath : " + videoFilePath);
                        final File video = VideoThumbnailUtil.getThumbnail(HSApplication.mContext, videoFilePath);
                        if (video != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String path;
                                    try {
                                        // Reads path again and falls back to the value taken
                                        // earlier if that fails.
                                        path = response.getString("path");
                                    } catch (JSONException e) {
                                        path = tempPath;
                                        e.printStackTrace();
                                    }
                                    VideoThumbnailUtil.uploadVideoThumbnail(HSApplication.mContext, video, path);
                                }
                            });
                        }
                    }
                });
            }
        }
    }


    /**
     * Sends one thumbnail for the file at path: quality 1 for the large copy and 3 for the small
     * one. It uses the token and gateway left by the last request and only logs the result. It
     * goes through HSOkHttp, a different client from the one that setBackupState and cancel
     * cancel.
     */
    private void doUploadThumbnail(File file, boolean isHight, String path) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "upload_thumbnail");
        params.put("access_token", h100AccessToken);
        if (isHight) {
            params.put("quality", "1");
        } else {
            params.put("quality", "3");
        }
        params.put("path", path);
        HSOkHttp.getInstance().upload(null, h100SaveGateway + "/rest/1.1/file", params, file, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e(TAG, isHight + "--- " + file.getName() + "===" + response.toString());

            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e("thumb-fail", isHight + error_msg);
            }
        });
    }
/****************************断点续传结束**************************************/

    private void updateTransferring() {
        // Fills the reused bean with the current file's progress, sizes, speed, state and
        // remaining count and posts it on EventBus. The count still includes the file being sent,
        // because it is removed only on success.
        if (bean == null) {
            bean = new HSBackUpBean();
        }
        bean.setFilePath(filePath);
        bean.setProgress(progress);
        bean.setState(backupState);
        bean.setNetworkSpeed(mNetSpeed);
        bean.setTotalSize(h100FileSize);
        bean.setCompleteSize(h100FileCompleteSize);
        bean.setTotalCount(totalList.size());
        bean.setBackUpOperate(HSBackUpBean.BackUpOperate.PHOTO_TO_H100);
        EventBus.getDefault().post(bean);
    }

    /**
     * Ends the pass with state 5: clears the task flag, saves the state, and posts the refresh
     * string to listeners; timerRefresh may then schedule another pass.
     */
    private void updateErrorStatus() {
        HSApplication.hasBackupAlbumH100Task = false;
        backupState = 5;
        HSHBackupDao.getInstance().updateBackupState(deviceSerialNum, userName, backupState, 0);
        EventBus.getDefault().post("refresh_h100_Backup_State");
        KLog.e(TAG, "updateErrorStatus");
        timerRefresh();
    }

    /**
     * Marks the pass finished: reports to the device, notifies the test hook, clears the task
     * flag, and writes state 4 with a completion time into the reused record. The backupState
     * field itself is left as it is; only the stored record gets 4.
     */
    private void updateBackupSuccess() {
        // Uses the token and gateway cached by the last request; with none cached it sends
        // nothing.
        sendInform_log();//统计
        XLog.e(TEST, "所有图片备份完成");
        if (AlbumBackTest.INSTANCE.getShow() != null) {
            AlbumBackTest.INSTANCE.getShow().invoke("所有图片备份完成");
        }
        HSApplication.hasBackupAlbumH100Task = false;
        if (backupInfo == null) {
            backupInfo = new BackupInfo();
        }
        backupInfo.setDeviceSerialNum(deviceSerialNum);
        backupInfo.setUser(userName);
        backupInfo.setState(4);
        backupInfo.setType(0);
        backupInfo.setCompleteTime(ToolUtils.dateToString(System.currentTimeMillis(), "yyyy.MM.dd  HH:mm"));
        HSHBackupDao.getInstance().updateBackupData(backupInfo);
        EventBus.getDefault().post("refresh_h100_Backup_State");
    }

    /**
     * Saves the current backupState for this device and user and posts the refresh string; callers
     * set the state first.
     */
    private void updateViewStatus() {
        KLog.e(TAG, "updateViewStatus: deviceSerialNum = " + deviceSerialNum + "  userName= " + userName + " backupState=" + backupState);
        HSHBackupDao.getInstance().updateBackupState(deviceSerialNum, userName, backupState, 0);
        EventBus.getDefault().post("refresh_h100_Backup_State");
    }


    /**********************重复校验***************************/
    private void sendCheckBackup(PhotoUpImageItem photoInfo) {
        // Asks the device whether one Camera item exists, sending its name and times as a
        // one-element JSON list; a non-empty list in the reply means the item is missing, so it
        // goes to needBackup. Each reply advances checkIndex and calls doCheckBackup, so items go
        // one request at a time. After the last item it clears isChecked and, if the time-node
        // phase is complete, merges needBackup and starts the upload or reports success.
        List<HSBackupCheckRequest.ListBean> arrayList = new ArrayList<>();
        HSBackupCheckRequest request = new HSBackupCheckRequest();
        HSBackupCheckRequest.ListBean bean = new HSBackupCheckRequest.ListBean();
        bean.setFileName(photoInfo.getFileName());
        bean.setStime(photoInfo.getTakenTime());
        bean.setCtime(photoInfo.getTakenTime());
        bean.setMtime(photoInfo.getModifyDate());
        arrayList.add(bean);
        request.setList(arrayList);
        h100AccessToken = ToolUtils.getH100Token();
        h100SaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        // A missing token or gateway ends the chain without writing a state.
        if (TextUtils.isEmpty(h100AccessToken) || TextUtils.isEmpty(h100SaveGateway)) {
            return;
        }
        // Unlike uploadCheckBackup, no sub_dir is sent, and the folder is the phone-UUID one for
        // every item.
        String backupName = ToolUtils.getAlbumBackupName();//目的文件夹
        String phoneUnique = ToolUtils.getMyUUID(HSApplication.getInstance());   //手机唯一标识uuid
        String dirName = null;
        try {
            dirName = URLEncoder.encode(backupName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "check_backup_upload");
        params.put("dir_name", dirName);
        params.put("uuid", phoneUnique);
        params.put("sub_dir_uuid", photoInfo.getBucketId());
        //json格式转换
        Gson gson = new Gson();
        String json = gson.toJson(request);

        HSH100BackupOKHttp.getInstance().post(null, h100SaveGateway + "/rest/1.1/file", params, json, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                checkIndex++;
                KLog.e(TAG, "sendCheckBackupfileName= " + photoInfo.getFileName() + "  " + response.toString());
                List<HSBackupCheckRequest.ListBean> list = gson.fromJson(response.toString(), HSBackupCheckRequest.class).getList();
                if (list != null && list.size() > 0) {//校验成功，需要上传
                    needBackup.add(photoInfo);
                }
                if (checkIndex < checkList.size()) {
                    doCheckBackup();
                } else {
                    isChecked = false;
                    KLog.e(TAG, "sendCheckBackup 校验完成");
                    // If time-node responses are still outstanding, the last of them merges
                    // needBackup instead.
                    if (isGetTimeNodeCompelete) {
                        if (needBackup.size() > 0) {
                            Collections.sort(needBackup, new ImageComparator());
                            totalList.addAll(needBackup);
                        }
                        if (totalList.size() == 0) {//图片本来就有备份过
                            updateBackupSuccess();
                        } else {
                            //开始备份
                            startBackup(HSApplication.getInstance());
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                if (backupState == 6) {
                    updateViewStatus();
                } else {
                    // A first timeout resends the same item, since checkIndex only advances on
                    // success.
                    if (error_msg.contains("timeout")) {
                        if (!isReTry) {
                            isReTry = true;
                            doCheckBackup();
                        } else {
                            updateErrorStatus();
                        }
                    } else {
                        updateErrorStatus();
                    }
                }
            }
        });
    }

    /**
     * Sends the item at checkIndex if one remains; a null entry stops the chain.
     */
    private void doCheckBackup() {
        if (checkList.size() > 0 && checkIndex < checkList.size()) {
            PhotoUpImageItem photoInfo = checkList.get(checkIndex);
            if (photoInfo != null)
                sendCheckBackup(photoInfo);
        }
    }

    /**
     * Only in state 5, schedules one autoBackup 5000 ms later on the shared timer. The switch and
     * online values are read now and captured, so the task acts on them as they were when it was
     * scheduled; if offline, it writes state 9 instead.
     */
    private void timerRefresh() {
        boolean bh100AutoBackup = SharedPreferencesUtil.getInstance().getH100BackupSwitchStatus();
        boolean isH100Online = (Boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "isOnline", false);
        KLog.e(TAG, "isH100PhotoBackupChecked =" + bh100AutoBackup + "  isH100Online = " + isH100Online);
        if (backupState == 5) {
            TimerTask time = new TimerTask() {
                public void run() {
                    if (bh100AutoBackup) {
                        if (isH100Online) {
                            KLog.e(TAG, "timerRefresh   autoBackup");
                            autoBackup();
                        } else {
                            backupState = 9;
                            updateViewStatus();
                        }
                    }
                }
            };
            try {
                timer.schedule(time, 5000);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports code 2140 with the phone name to the device's config endpoint, using the token and
     * gateway cached by the last check or upload; it is skipped when either is empty. The reply is
     * only logged.
     */
    private void sendInform_log() {
        if (TextUtils.isEmpty(h100AccessToken) || TextUtils.isEmpty(h100SaveGateway)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "inform_log");
        params.put("code", "2140");
        params.put("client", ToolUtils.getPhoneName());
        HSH100OKHttp.getInstance().get(h100SaveGateway + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e(TAG, response.toString());
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e(TAG, "error_msg= " + error_msg);
            }
        });
    }

    /**
     * Copies the upload fields into the reused record and saves it; a taskUniqueId of 0 leaves the
     * id set earlier in place, so appends keep the id of the original upload.
     */
    private void updateBackupDB(int backupState, long taskUniqueId) {
        if (backupInfo == null) {
            backupInfo = new BackupInfo();
        }
        backupInfo.setDeviceSerialNum(deviceSerialNum);
        backupInfo.setUser(userName);
        backupInfo.setState(backupState);
        backupInfo.setTitle(HSApplication.getInstance().getString(R.string.phone_photo));
        backupInfo.setDetail(HSApplication.getInstance().getString(R.string.local) + "-" + StringDeviceUitl.getStringByDevice(R.string.h100, -1));
        backupInfo.setFilePath(filePath);
        backupInfo.setFileSize(h100FileSize);
        backupInfo.setTotalCount(totalList.size());
        backupInfo.setProgress(progress);
        backupInfo.setNetSpeed(mNetSpeed);
        backupInfo.setCompleteSize(h100FileCompleteSize);
        backupInfo.setType(0);
        if (taskUniqueId != 0) {
            backupInfo.setTaskUniqueId(taskUniqueId);
        }
        HSHBackupDao.getInstance().updateBackupData(backupInfo);
    }

    /**
     * Drives the upload queue: asks the device about the head item, drops it and recurses when the
     * reply list is empty, and otherwise starts its upload. It returns at once while an upload
     * runs; an empty queue sets state 4 and reports success.
     */
    private void uploadCheckBackup() {
        if (isUploading) return;
        if (totalList.size() == 0) {
            backupState = 4;
            updateBackupSuccess();
            return;
        }
        PhotoUpImageItem photoInfo = totalList.get(0);
        List<HSBackupCheckRequest.ListBean> arrayList = new ArrayList<>();
        HSBackupCheckRequest request = new HSBackupCheckRequest();
        HSBackupCheckRequest.ListBean bean = new HSBackupCheckRequest.ListBean();
        bean.setFileName(photoInfo.getFileName());
        bean.setStime(photoInfo.getTakenTime());
        bean.setCtime(photoInfo.getTakenTime());
        bean.setMtime(photoInfo.getModifyDate());
        arrayList.add(bean);
        request.setList(arrayList);
        h100AccessToken = ToolUtils.getH100Token();
        h100SaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        // A missing token or gateway returns without writing a state or clearing the task flag.
        if (TextUtils.isEmpty(h100AccessToken) || TextUtils.isEmpty(h100SaveGateway)) {
            return;
        }
        String backupName = ToolUtils.getAlbumBackupName();//目的文件夹
        String phoneUnique = ToolUtils.getMyUUID(HSApplication.getInstance());   //手机唯一标识uuid
        String dirName = null;
        try {
            dirName = URLEncoder.encode(backupName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "check_backup_upload");
        params.put("dir_name", dirName);
        params.put("uuid", phoneUnique);
        params.put("sub_dir", photoInfo.getBucketName());
        params.put("sub_dir_uuid", photoInfo.getBucketId());
        //json格式转换
        Gson gson = new Gson();
        String json = gson.toJson(request);

        HSH100BackupOKHttp.getInstance().post(null, h100SaveGateway + "/rest/1.1/file", params, json, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e(TAG, "sendCheckBackupfileName= " + photoInfo.getFileName() + "  " + response.toString());
                List<HSBackupCheckRequest.ListBean> list = gson.fromJson(response.toString(), HSBackupCheckRequest.class).getList();
                if (list != null && list.size() > 0) {//校验成功，需要上传
                    KLog.e(TAG, "该上传的图片校验完成");
                    BackupInfo info = HSHBackupDao.getInstance().query(deviceSerialNum, userName, 0);

                    // Re-reads the head after the reply; the record's task id then picks a fresh
                    // upload when it is 0, or a resume otherwise.
                    if (info == null || totalList.size() <= 0) return;
                    PhotoUpImageItem photoInfo = totalList.get(0);
                    File file = new File(photoInfo.getImagePath());
                    if (0 == info.getTaskUniqueId()) {
                        doUploadH100(file, false);
                    } else {
                        //存在未完成的上传任务，新版本支持续传
                        if (isNewVersion) {
                            doCheckContinue();
                        } else {
                            //不是最新版本，不支持续传，只有重新开始上传
                            KLog.e("backup-dev", "版本过低，不支持续传");
                            doUploadH100(file, false);
                        }
                    }

                } else {
                    //已有备份
                    KLog.e(TAG, "该图片已存在");
                    // The item is already on the device: it is removed from the total count and
                    // from the queue, and the next head is checked.
                    test.decAll();
                    XLog.i(TEST, "上传时单张图片校验已存在，fileName= " + photoInfo.getFileName() + " 进度 " + test.getCur() + " / " + test.getAll() + "，图片时间戳 " + photoInfo.getModifyDate());
                    totalList.remove(photoInfo);
                    uploadCheckBackup();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                if (backupState == 6) {
                    updateViewStatus();
                } else {
                    if (error_msg.contains("timeout")) {
                        if (!isReTry) {
                            isReTry = true;
                            // A first timeout re-checks the same head item, since nothing was
                            // removed.
                            uploadCheckBackup();
                        } else {
                            updateErrorStatus();
                            XLog.e(TEST, "上传时单张图片校验失败，fileName= " + photoInfo.getFileName());
                            XLog.e(TEST, error_msg);
                        }
                    } else {
                        updateErrorStatus();
                        XLog.e(TEST, "上传时单张图片校验失败，fileName= " + photoInfo.getFileName());
                        XLog.e(TEST, error_msg);
                    }
                }
            }
        });
    }

    /**
     * Stops album backup from outside: clears the task flag, cancels the backup HTTP client, stops
     * the service and unregisters the content observer. backupState and the stored record are left
     * unchanged, and any exception is only printed.
     */
    public void cancel() {
        try {
            HSApplication.hasBackupAlbumH100Task = false;
            HSH100BackupOKHttp.getInstance().cancel();
            AlbumBackupIntentService.stopBackupService();
            HeartBeatJob.unregisterContentObserver(HSApplication.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
