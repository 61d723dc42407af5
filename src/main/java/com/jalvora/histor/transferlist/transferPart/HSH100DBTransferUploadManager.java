/*
 * Queues local files and folders for upload to the storage device over its HTTP gateway, stores
 * each task through the transfer DAOs, and runs the queue one task at a time. saveData or addTask
 * append TransferInfo entries to the static transferLists and call doUpload when
 * HSApplication.isUploadRunning is false. doUpload always works on the head entry, and most
 * completion paths and several failure paths remove it and call doUpload again. Single files go
 * through a get_info probe for a partial temp file, then startUpload. Folders go through
 * createFolder on a worker thread, then doFolderUpload, doFolderContinueUpload and
 * startFolderUpload, which walk the children by currentIndex. Progress and results reach the UI as
 * EventBus posts, and the shared running flag gates new starts.
 */
package com.jalvora.histor.transferlist.transferPart;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalvora.histor.R;
import com.jalvora.histor.backup.bean.ThumbnailUtil;
import com.jalvora.histor.bean.EventMsgBean;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.h100.CommApis;
import com.jalvora.histor.h100.FileCache.HSFileCacheDao;
import com.jalvora.histor.h100.babyAlbum.upload.BabyEventInf;
import com.jalvora.histor.h100.babyAlbum.upload.BabyUploadManager;
import com.jalvora.histor.logger.XLog;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.transferlist.internalcopy.db.HSInternalTaskInfo;
import com.jalvora.histor.transferlist.transfer.TransferInfo;
import com.jalvora.histor.transferlist.transferPart.db.HSTransferFolderItemTaskDao;
import com.jalvora.histor.transferlist.transferPart.db.HSTransferInfo;
import com.jalvora.histor.transferlist.transferPart.db.HSTransferTaskDao;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.jalvora.histor.utils.VideoThumbnailUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H100 数据库存储上传管理类
 */

public class HSH100DBTransferUploadManager {

    public static final String TAG = "devone_upload_task";
    /**
     * Set once by getInstance under the class lock; volatile, so the unsynchronized first check in
     * getInstance sees a fully built instance.
     */
    private static volatile HSH100DBTransferUploadManager mInstance;
    /**
     * Last task whose progress or completion was posted. The EventBus payload is this same object,
     * so it is reassigned to the current task before each post rather than copied.
     */
    private TransferInfo info = new HSTransferInfo();
    /**
     * Child entry of the running folder that last reported progress or was probed for a resume;
     * this class only assigns it and never posts it.
     */
    private TransferInfo folderItemInfo = new HSInternalTaskInfo();
    /**
     * Upload queue shared by all instances because it is static. Index 0 is the task doUpload
     * works on, and a task stays there until a completion, skip or failure path removes it.
     * setUploadTransferLists replaces the list object itself.
     */
    private static List<TransferInfo> transferLists = new ArrayList<>();
    /**
     * Children of the folder task being uploaded, as returned by createFolder; the folder steps
     * read them by currentIndex, and the list is cleared when the folder finishes.
     */
    private static List<TransferInfo> transferFolderItemLists = new ArrayList<>();
    /**
     * Gateway base URL and access token, reloaded before each request; an empty value in either
     * makes the calling method return without sending anything.
     */
    private String mSaveGateway;
    private String mH100AccessToken;
    /**
     * Bytes the device already holds for the current file, taken from the size answer of a resume
     * probe, or zero for a fresh upload; progress adds it to the bytes sent.
     */
    private long offset;
    private static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Device path under which the root folder of a folder task was actually created, set by
     * createFolder when the device answers with a path other than the one asked for; later entries
     * are rewritten under it, and it is cleared before createFolder returns.
     */
    private String newCurrentPath;
    /**
     * Device directory given to the last saveData call; plain file targets are built as this path,
     * a slash and the file name.
     */
    private String currentPath;
    /**
     * Running sum of child sizes while saveData builds one folder entry, reset to zero after each
     * folder so the next folder starts from nothing.
     */
    private long folderTotalLength;
    /**
     * Position of the folder child being probed or uploaded. It advances on a skipped or finished
     * child and returns to zero when the folder finishes, is cancelled or times out; volatile, so
     * writes are seen across threads.
     */
    private volatile int currentIndex = 0;
    /**
     * Bytes of completed children in the running folder, added to each progress report so the
     * percentage covers the whole folder.
     */
    private long folderProgressLength = 0;
    /**
     * Size reported by the latest progress callback for the current child, added to
     * folderProgressLength when that child succeeds.
     */
    private long itemLength;
    /**
     * When true, the next plain saveData call divides every top-level modify date by 1000; that
     * call sets it back to false once its entries are built.
     */
    public static boolean isFromThirdShare;

    /**
     * Posts work back onto the main thread from the folder-creation worker thread.
     */
    private Handler changeHandler = new Handler(Looper.getMainLooper());

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from building two instances.
     */
    public static HSH100DBTransferUploadManager getInstance() {
        if (mInstance == null) {
            synchronized (HSH100DBTransferUploadManager.class) {
                if (mInstance == null) {
                    mInstance = new HSH100DBTransferUploadManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Builds one TransferInfo per selected entry, stores the entries in the task table, queues
     * them, and starts the queue when nothing is uploading. newCurrentPath is the local prefix,
     * and currentPath is the device directory that replaces it in folder entries. Each folder
     * child is also stored in the folder-item table, linked by the folder's task id. New entries
     * get state 3 and item type 0.
     */
    public void saveData(Context context, List<HSFileItemForOperation> list, String currentPath, String newCurrentPath) {
        TransferInfo mInfoItem;
        List<TransferInfo> dbLists = new ArrayList<>();
        this.currentPath = currentPath;
        XLog.e(TAG, HSApplication.isUploadRunning + "保存数据" + list.size());

        // With an empty list nothing is queued and doUpload is not called.
        if (list.size() > 0) {
            mH100AccessToken = ToolUtils.getH100Token();
            mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

            // Without a gateway or a token the method returns before building anything, so the
            // selection is neither stored nor queued.
            if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                HSFileItem fileItem = list.get(i).getFileItem();
                List<HSFileItem> itemList = list.get(i).getFileItemList();
                mInfoItem = new TransferInfo();
                // The id is System.nanoTime() divided by 1000, written as a decimal string. It
                // keys every later DAO update for this task and becomes the suffix of the
                // device-side temp file used for resuming.
                mInfoItem.setTaskUniqueId(System.nanoTime()/1000+"");
                mInfoItem.setState(3);
                mInfoItem.setItemType(0);
                mInfoItem.setFileName(fileItem.getFileName());
                mInfoItem.setFileSource(fileItem.getFilePath());
                mInfoItem.setFromDev("local");
                mInfoItem.setTaskSn(HSDeviceInfo.CURRENT_SN);
                // The raw value is divided by 1000 unless the entry is an image whose value
                // already has 10 digits and the selection did not come from a third-party share.
                // For example, a 13-digit value becomes 10 digits, while a 10-digit image value is
                // kept as is.
                if (!HSTypeResource.get().isImageFile(fileItem.getExtraName())||("" + fileItem.getModifyDate()).length()!=10
                        ||isFromThirdShare) {
                    mInfoItem.setModifyDate(fileItem.getModifyDate() / 1000 + "");
                }else {
                    mInfoItem.setModifyDate(fileItem.getModifyDate() + "");
                }
                // The destination label is h90 or h100 by device model; autoStartUpload later
                // treats any label other than local as an upload.
                if (StringDeviceUitl.isH90Device()) {
                    mInfoItem.setToDev("h90");
                } else {
                    mInfoItem.setToDev("h100");
                }
                String path = null;
                // A non-null child list marks a folder entry; a plain file has none.
                if (itemList != null) {
                    String localPath = fileItem.getFilePath();
                    // The local prefix is swapped for the device directory, and the result is
                    // URL-encoded. For example, local /sdcard/A with newCurrentPath /sdcard and
                    // currentPath /dev gives /dev/A, encoded as %2Fdev%2FA. String.replace swaps
                    // every occurrence, not only the leading one.
                    String targetPath = localPath.replace(newCurrentPath, currentPath);
                    try {
                        path = URLEncoder.encode(targetPath, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    mInfoItem.setTargetPath(path);
                    // The extension field is set to the literal folder; doUpload and
                    // autoStartUpload test this exact string to choose the folder path.
                    mInfoItem.setFileExtraName("folder");
                    //此时把返回的包含路径的List添加到info中
                    mInfoItem.setFolderList(list.get(i).getFolderPathList());
                    List<TransferInfo> itemInfoList = new ArrayList<>();
                    for (int j = 0; j < itemList.size(); j++) {
                        HSFileItem item = itemList.get(j);
                        TransferInfo itemInfo = new TransferInfo();
                        itemInfo.setTaskUniqueId(System.nanoTime()/1000+"");
                        itemInfo.setFileName(item.getFileName());
                        // Each child stores the parent's task id in its folder-name field, the
                        // same id autoStartUpload later passes to queryFileTask to reload the
                        // children.
                        itemInfo.setFolderName(mInfoItem.getTaskUniqueId());
                        itemInfo.setState(3);
                        itemInfo.setItemType(0);
                        itemInfo.setTotalLength(item.getFileSize());
                        itemInfo.setFileSource(item.getFilePath());
                        itemInfo.setFromDev("local");
                        itemInfo.setTaskSn(HSDeviceInfo.CURRENT_SN);
                        // The image test checks the parent entry's extension, not the child's, so
                        // all children of one folder get the same date handling: the raw value for
                        // an image extension, the value divided by 1000 otherwise.
                        if (HSTypeResource.get().isImageFile(fileItem.getExtraName())) {
                            itemInfo.setModifyDate(item.getModifyDate() + "");
                        } else {
                            itemInfo.setModifyDate(item.getModifyDate() / 1000 + "");
                        }
                        // The child's index in the folder, matching the order in which
                        // currentIndex walks the children.
                        itemInfo.setItemPosition(j);
                        String itemLocalPath = item.getFilePath();
                        String itemTargetPath = itemLocalPath.replace(newCurrentPath, currentPath);
                        try {
                            path = URLEncoder.encode(itemTargetPath, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        itemInfo.setTargetPath(path);
                        itemInfoList.add(itemInfo);
                        folderTotalLength = folderTotalLength + item.getFileSize();
                    }
                    // The folder's length is the sum of its children's sizes, which
                    // startFolderUpload uses as the denominator for folder progress.
                    mInfoItem.setTotalLength(folderTotalLength);
                    mInfoItem.setItemList(itemInfoList);
                    mInfoItem.setTaskSn(HSDeviceInfo.CURRENT_SN);
                    folderTotalLength = 0;
                    //把文件夹下子项保存到数据库
                    saveFolderItemToDB(mInfoItem.getItemList());
                } else {
                    try {
                        // A plain file targets currentPath, a slash and its name, URL-encoded; its
                        // local directory plays no part.
                        path = URLEncoder.encode(currentPath + "/" + fileItem.getFileName(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    mInfoItem.setAlbumId("");
                    mInfoItem.setAlbumName("");
                    // Upload type 1 sends the file through the ordinary upload action in
                    // startUpload; the album variant uses type 2.
                    mInfoItem.setFileUploadType("1");
                    mInfoItem.setTotalLength(fileItem.getFileSize());
                    mInfoItem.setTargetPath(path);
                    mInfoItem.setFileExtraName(fileItem.getExtraName());
                    mInfoItem.setTaskSn(HSDeviceInfo.CURRENT_SN);
                    // The doc-cache flag makes startUpload add mode 1 and, on success, record the
                    // device path in the file cache table.
                    mInfoItem.setDocCache(fileItem.isDocCache());
                }
                // The same object goes into the in-memory queue and into the batch for the task
                // table, so the queued task and the stored row start out identical.
                transferLists.add(mInfoItem);
                dbLists.add(mInfoItem);
            }
            // The share flag is reset only here, after a non-empty list has passed the gateway
            // check.
            isFromThirdShare = false;
            if (dbLists.size() > 0) {
                saveToDB(dbLists);
            }

            // If an upload is already running, the new tasks wait; the running chain reaches them
            // because a finished task calls doUpload, which takes the next head entry.
            if (!HSApplication.isUploadRunning) {
                XLog.e(TAG, HSApplication.isUploadRunning + "保存数据" + list.size());
                doUpload();
            }
        }
    }

    /**
     * Album variant. File entries get upload type "2" with album id and name and are counted by
     * BabyUploadManager. Dates are kept unchanged.
     */
    public void saveData(Context context, List<HSFileItemForOperation> list, String currentPath, String newCurrentPath,
                         String albumId, String albumName) {
        TransferInfo mInfoItem;
        List<TransferInfo> dbLists = new ArrayList<>();
        this.currentPath = currentPath;
        XLog.e(TAG, HSApplication.isUploadRunning + "保存数据" + list.size());

        if (list.size() > 0) {
            mH100AccessToken = ToolUtils.getH100Token();
            mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

            if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                HSFileItem fileItem = list.get(i).getFileItem();
                List<HSFileItem> itemList = list.get(i).getFileItemList();
                mInfoItem = new TransferInfo();
                mInfoItem.setTaskUniqueId(System.nanoTime()/1000+"");
                mInfoItem.setState(3);
                mInfoItem.setItemType(0);
                mInfoItem.setFileName(fileItem.getFileName());
                mInfoItem.setFileSource(fileItem.getFilePath());
                mInfoItem.setFromDev("local");
                // Unlike the plain variant, modify dates pass through unchanged, for the entry and
                // for its children.
                mInfoItem.setModifyDate(fileItem.getModifyDate() + "");
                mInfoItem.setTaskSn(HSDeviceInfo.CURRENT_SN);
                if (StringDeviceUitl.isH90Device()) {
                    mInfoItem.setToDev("h90");
                } else {
                    mInfoItem.setToDev("h100");
                }
                String path = null;
                if (itemList != null) {
                    String localPath = fileItem.getFilePath();
                    String targetPath = localPath.replace(newCurrentPath, currentPath);
                    try {
                        path = URLEncoder.encode(targetPath, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    mInfoItem.setTargetPath(path);
                    mInfoItem.setFileExtraName("folder");
                    //此时把返回的包含路径的List添加到info中
                    mInfoItem.setFolderList(list.get(i).getFolderPathList());
                    List<TransferInfo> itemInfoList = new ArrayList<>();
                    for (int j = 0; j < itemList.size(); j++) {
                        HSFileItem item = itemList.get(j);
                        TransferInfo itemInfo = new TransferInfo();
                        itemInfo.setTaskUniqueId(System.nanoTime()/1000+"");
                        itemInfo.setFileName(item.getFileName());
                        itemInfo.setFolderName(mInfoItem.getTaskUniqueId());
                        itemInfo.setState(3);
                        itemInfo.setItemType(0);
                        itemInfo.setTotalLength(item.getFileSize());
                        itemInfo.setFileSource(item.getFilePath());
                        itemInfo.setFromDev("local");
                        itemInfo.setModifyDate(item.getModifyDate() + "");
                        itemInfo.setTaskSn(HSDeviceInfo.CURRENT_SN);
                        itemInfo.setItemPosition(j);
                        String itemLocalPath = item.getFilePath();
                        String itemTargetPath = itemLocalPath.replace(newCurrentPath, currentPath);
                        try {
                            path = URLEncoder.encode(itemTargetPath, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        itemInfo.setTargetPath(path);
                        itemInfoList.add(itemInfo);
                        folderTotalLength = folderTotalLength + item.getFileSize();
                    }
                    mInfoItem.setTotalLength(folderTotalLength);
                    mInfoItem.setItemList(itemInfoList);
                    mInfoItem.setTaskSn(HSDeviceInfo.CURRENT_SN);
                    folderTotalLength = 0;
                    saveFolderItemToDB(mInfoItem.getItemList());
                } else {
                    try {
                        path = URLEncoder.encode(currentPath + "/" + fileItem.getFileName(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Album id and name are set only on file entries; startUpload sends them with
                    // upload_for_share_album when the type is 2.
                    mInfoItem.setAlbumId(albumId);
                    mInfoItem.setAlbumName(albumName);
                    mInfoItem.setFileUploadType("2");
                    mInfoItem.setTotalLength(fileItem.getFileSize());
                    mInfoItem.setTargetPath(path);
                    mInfoItem.setFileExtraName(fileItem.getExtraName());
                    mInfoItem.setTaskSn(HSDeviceInfo.CURRENT_SN);
                }
                transferLists.add(mInfoItem);
                dbLists.add(mInfoItem);
            }

            if (dbLists.size() > 0) {
                // BabyUploadManager is told about the whole batch, folders included, before the
                // batch is stored.
                BabyUploadManager.addTotalUploadTask(dbLists);
                saveToDB(dbLists);
            }

            XLog.e(TAG, "isTaskRunning" + HSApplication.isTaskRunning);
            // As in the plain variant, the queue starts only when no upload is running.
            if (!HSApplication.isUploadRunning) {
                doUpload();
            }
        }
    }

    /**
     * Re-queues tasks that already exist in the task table. Each gets state 3 in memory and in the
     * table, is appended to the queue, and is counted as remaining by BabyUploadManager; nothing
     * is inserted. doUpload is posted to the main looper instead of being called directly, so it
     * runs on the main thread after this call returns.
     */
    public void addTask(Context context, List<TransferInfo> list) {
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setState(3);
            transferLists.add(list.get(i));
            HSTransferTaskDao.getInstance().updateTask(list.get(i).getTaskUniqueId(), 3);
            BabyUploadManager.addOneRemainTask(list.get(i));
        }

        // A queue holding exactly one entry posts doUpload even if the running flag is set; any
        // other size posts it only when nothing is running. For example, adding one task to an
        // empty queue always posts, while adding one to a queue of three waits for the running
        // task.
        if (transferLists != null && transferLists.size() == 1) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    doUpload();
                }
            });
        } else {
            if (!HSApplication.isUploadRunning) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        doUpload();
                    }
                });
            }
        }
    }

    /**
     * Batch insert into the task table; saveData calls it once per selection, after its loop.
     */
    private void saveToDB(List<TransferInfo> dbLists) {
        HSTransferTaskDao.getInstance().insertAll(dbLists);
    }

    /**
     * Batch insert of one folder's children into the folder-item table.
     */
    public void saveFolderItemToDB(List<TransferInfo> dbLists) {
        HSTransferFolderItemTaskDao.getInstance().insertAll(dbLists);
    }

    /**
     * 创建目录
     */
    @SuppressWarnings("unchecked")
    private TransferInfo createFolder(final TransferInfo info) {
        // Creates each folder of a folder task on the device with blocking mkdir requests, in list
        // order, and returns the same info object. It must run off the main thread; doUpload calls
        // it from a worker thread. After each success the remaining list is stored, and after the
        // last entry the list is cleared, so a task reloaded later only recreates folders not yet
        // made.
        List<String> folderList;
        folderList = info.getFolderList();
        // A null or empty folder list, as on a task whose folders were all made earlier, returns
        // the task unchanged, so doUpload goes straight to its children.
        if (folderList == null || folderList.size() == 0) {
            return info;
        }
        // A copy in the same order. Its head is removed after each success and the remainder is
        // stored, so the table holds the folders still to create.
        List<String> reverseFolderList = new ArrayList<>();
        for (int i = 0; i < folderList.size(); i++) {
            reverseFolderList.add(i, folderList.get(i));
        }

        // The latch is counted down once per entry in the finally block; the loop itself is
        // sequential, so the count is already zero when the loop ends.
        final CountDownLatch countDownLatch = new CountDownLatch(folderList.size());
        // The first entry is treated as the root; rename handling below rewrites the other entries
        // by replacing this prefix.
        final String rootFolder = folderList.get(0);
        // Local copies of token and gateway shadow the fields inside this method.
        String mH100AccessToken = ToolUtils.getH100Token();
        String mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        for (int i = 0; i < folderList.size(); i++) {
            String urlPath = folderList.get(i);
            Map<String, String> mapHead = new HashMap<>();
            mapHead.put("access_token", mH100AccessToken);
            mapHead.put("action", "mkdir");
            String path;
            try {
                XLog.e(TAG, "\u5f00\u59cb\u521b\u5efa\u6587\u4ef6\u5939\uff1a" + urlPath);
                // When ToolUtils.islastIndexEquals reports true, the last character of the path is
                // dropped before use.
                if (ToolUtils.islastIndexEquals(urlPath)) {
                    urlPath = urlPath.substring(0, urlPath.length() - 1);
                }
                // Once the root has come back under a new path, later entries are rewritten under
                // that new root plus a slash.
                if (newCurrentPath != null) {
                    urlPath = urlPath.replace(rootFolder, newCurrentPath + "/");
                }
                // On an encoding error the path parameter is null and the request still goes out.
                path = URLEncoder.encode(urlPath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                path = null;
            } catch (Exception e) {
                e.printStackTrace();
                path = null;
            }

            mapHead.put("path", path);
            // A blocking GET with action mkdir; the device answers with JSON that may carry the
            // created path.
            Response response = HSOkHttp.getInstance().get(null, mSaveGateway + "/rest/1.0/file", mapHead);
            try {
                // Any failure in this block, including a null response or body, is caught below
                // and logged, and the loop moves on to the next entry.
                String existJsonInfo = response.body().string();
                JSONObject jsonObject = new JSONObject(existJsonInfo);
                if (jsonObject.has("path")) {
                    String newPath = jsonObject.getString("path");
                    // Only the root can come back under a new path. When it does, that path
                    // replaces the task's target path, the folder list entries and every child
                    // target path, in memory and in both tables. For example, asked for /dev/A and
                    // answered /dev/A_1, a child target %2Fdev%2FA%2Fx.jpg has its encoded
                    // %2Fdev%2FA swapped for %2Fdev%2FA_1.
                    if (i == 0) {
                        if (!urlPath.equals(newPath)) {
                            this.newCurrentPath = newPath;
                            info.setTargetPath(URLEncoder.encode(this.newCurrentPath, "UTF-8"));
                            HSTransferTaskDao.getInstance().updateTargetPathTask(info.getTaskUniqueId(), info.getTargetPath());
                            for (int j = 0; j < info.getFolderList().size(); j++) {
                                String oldFolderPath = info.getFolderList().get(j);
                                String newFolderPath = oldFolderPath.replace(rootFolder, newPath + "/");
                                info.getFolderList().set(j, newFolderPath);
                            }
                            HSTransferTaskDao.getInstance().updateFolderList(info.getTaskUniqueId(), info.getFolderList());
                            for (int k = 0; k < info.getItemList().size(); k++) {
                                String oldTargetPath = info.getItemList().get(k).getTargetPath();
                                String encodedNewPath = URLEncoder.encode(this.newCurrentPath, "UTF-8");
                                String newTargetPath = oldTargetPath.replace(URLEncoder.encode(urlPath, "UTF-8"), encodedNewPath);
                                info.getItemList().get(k).setTargetPath(newTargetPath);
                            }
                            HSTransferFolderItemTaskDao.getInstance().updateFolderChildTask(info.getTaskUniqueId(), info.getItemList());
                        }
                    }
                    XLog.e(TAG, "\u521b\u5efa\u6587\u4ef6\u5939\u6210\u529f\uff1a" + newPath);
                    // Each success drops the head of the copy and stores the rest, so an
                    // interrupted task resumes with only the folders not yet created.
                    reverseFolderList.remove(0);
                    XLog.e(TAG, "\u521b\u5efa\u6587\u4ef6\u5939\u8fc7\u7a0b\u5f02\u5e38" + reverseFolderList.size() + info.getFolderList().size());
                    HSTransferTaskDao.getInstance().updateFolderList(info.getTaskUniqueId(), reverseFolderList);
                    // After the last entry the list is stored as null, which makes the next
                    // createFolder call on this task return at once.
                    if (i == info.getFolderList().size() - 1) {
                        info.setFolderList(null);
                        newCurrentPath = null;
                        HSTransferTaskDao.getInstance().updateFolderList(info.getTaskUniqueId(), info.getFolderList());
                    }
                }

            } catch (Exception e) {
                XLog.e(TAG, "\u521b\u5efa\u6587\u4ef6\u5939\u8fc7\u7a0b\u5f02\u5e38" + e.toString());
                e.printStackTrace();
            } finally {
                countDownLatch.countDown();
            }

        }

        XLog.e(TAG, "\u7ebf\u7a0b\u6c60\u6267\u884c\u5b8c\u6bd5");
        // Cleared so that the next folder task does not rewrite its paths with this task's root.
        newCurrentPath = null;
        if (countDownLatch.getCount() == 0) {
        }

        return info;
    }

    /**
     * Takes the head of the queue and starts it. A missing source file is marked failed and
     * skipped. A null current SN, a device switch or a task from another device returns with the
     * task left at the head. Folder tasks go to a worker thread for createFolder; files first ask
     * the device for a partial temp file so the upload can resume. Most completion paths call
     * doUpload again, so one call drives the queue onward.
     */
    public void doUpload() {

        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Returns without touching the queue, so queued tasks wait for a later call.
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
            XLog.e(TAG, "上传开始 + mSaveGateway", mSaveGateway);
            return;
        }
        if (transferLists == null || transferLists.size() <= 0) {
            return;
        }
        // The head is read, not removed; each exit path decides whether it leaves the queue.
        final TransferInfo mInfo = transferLists.get(0);

        File file = new File(mInfo.getFileSource());
        // A missing source is removed from the queue, stored with state 5 and error tag -399, and
        // reported as ERROR_TASK; the next task is then tried at once by a direct recursive call.
        if (!file.exists()) {
            transferLists.remove(mInfo);
            HSTransferTaskDao.getInstance().updateTaskErrorTag(mInfo.getTaskUniqueId(), 5, -399);
            mInfo.setState(5);
            EventMsgBean msgBean = new EventMsgBean();
            msgBean.setMsgKey("ERROR_TASK");
            mInfo.setErrorTag(-399);
            XLog.e(TAG, "上传源文件不存在");
            msgBean.setMsgValue(mInfo.getTaskUniqueId());
            EventBus.getDefault().post(msgBean);
            doUpload();
            return;
        }
        XLog.e(TAG, "上传开始", HSDeviceInfo.CURRENT_SN + HSApplication.isChangeDevice + mInfo.getTaskSn() + transferLists.size());

        // Both this check and the one below return with the running flag untouched and the task
        // still queued.
        if (HSDeviceInfo.CURRENT_SN == null) {
            return;
        }
        //上传数据时进行数据的过滤，防止突然切换H100设备以后上传任务执行出现错误
        if (HSApplication.isChangeDevice || !HSDeviceInfo.CURRENT_SN.equals(mInfo.getTaskSn())) {
            return;
        }

        // A folder task does not start while another upload runs; the running upload calls
        // doUpload again when it finishes.
        if ("folder".equals(mInfo.getFileExtraName())) {
            if (HSApplication.isUploadRunning) {
                return;
            }
            // Folder creation makes blocking requests, so it runs off the main thread; the running
            // flag is held for that step and, when children follow, on into them.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The flag is set on the worker thread before createFolder, so saveData and
                    // addTask queue without starting anything during folder creation.
                    HSApplication.isUploadRunning = true;
                    HSApplication.calculateIsTaskRunning();
                    final TransferInfo createdFolder = createFolder(mInfo);
                    // After folder creation the flag stays set only if children follow, so an
                    // empty folder frees the queue at once.
                    HSApplication.isUploadRunning = createdFolder.getItemList() != null && createdFolder.getItemList().size() > 0;
                    HSApplication.calculateIsTaskRunning();
                    // The children become the shared child list that the later folder steps walk.
                    transferFolderItemLists = createdFolder.getItemList();
                    // A folder with no children is complete once its folders exist: it is stored
                    // with state 4, posted with progress 100 and a finish time, and the next task
                    // is started on the main thread.
                    if (transferFolderItemLists == null || transferFolderItemLists.size() == 0) {
                        transferLists.remove(mInfo);
                        HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 4,null);
                        HSApplication.isUploadRunning = false;
                        HSApplication.calculateIsTaskRunning();
                        info = mInfo;
                        info.setProgress(100);
                        info.setState(4);
                        info.setFinishTime(String.valueOf(System.currentTimeMillis()));
                        info.setFileName(mInfo.getFileName());
                        EventBus.getDefault().post(info);
                        changeHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                doUpload();
                            }
                        });
                        return;
                    }
                    XLog.e(TAG, "\u6267\u884c\u67e5\u8be2\u6587\u4ef6\u5939\u7eed\u4f20\u4fe1\u606f\u65b9\u6cd5");
                    // The child walk starts on the main thread through changeHandler.
                    changeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            doFolderUpload(transferFolderItemLists, createdFolder);
                        }
                    });
                }
            }).start();

        } else {

            //查询设备上是否存在未完成的临时文件，用于断点续传
            Map<String, String> param = new HashMap<>();
            param.put("access_token", mH100AccessToken);
            String path = mInfo.getTargetPath();
            // The probe asks about the device-side temp file, named as the target path plus
            // .temptd_ plus the task id; the same id goes out as temp_suffix on upload, which ties
            // a partial file to its task.
            param.put("path", path + ".temptd_" + mInfo.getTaskUniqueId());
            param.put("action", "get_info");
            XLog.e(TAG, HSApplication.isUploadRunning + "\u5f00\u59cb\u662f\u5426\u7eed\u4f20" + path);
            // The task counts as running from this probe on, so saveData does not start it again.
            HSApplication.isUploadRunning = true;
            HSApplication.calculateIsTaskRunning();
            HSOkHttp.getInstance().get("upload_tag", mSaveGateway +
                    "/rest/1.0/file", param, new JsonResponseHandler() {

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (response.has("code")) {
                        try {
                            int code = response.getInt("code");
                            // Code -1118 fails the task with error tag -404 on the event, clears
                            // the running flag, drops the task and moves to the next one.
                            if (code == -1118) {
                                HSApplication.isUploadRunning = false;
                                HSApplication.calculateIsTaskRunning();
                                HSTransferTaskDao.getInstance().updateTaskErrorTag(mInfo.getTaskUniqueId(), 5, -404);
                                mInfo.setState(5);
                                EventMsgBean eventMsgBean = new EventMsgBean();
                                eventMsgBean.setMsgKey("ERROR_TASK");
                                eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                                eventMsgBean.setErrorTag(-404);
                                EventBus.getDefault().post(eventMsgBean);
                                transferLists.remove(mInfo);
                                doUpload();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A size answer means the device holds a partial temp file of that many bytes;
                    // otherwise the whole file is uploaded from the start.
                    if (response.has("size")) {
                        HSApplication.isUploadRunning = true;
                        HSApplication.calculateIsTaskRunning();
                        try {
                            long httpOffset = Long.parseLong(response.get("size").toString());
                            XLog.e(TAG, HSApplication.isUploadRunning + "\u9700\u8981\u7eed\u4f20" + httpOffset);
                            offset = httpOffset;
                            final long size = httpOffset;
                            final File upFile = new File(mInfo.getFileSource());
                            // The unsent tail is copied into a local temp file named after the
                            // task's file name; an older copy with the same name is deleted first.
                            final File fileNewTemp = new File(Environment.getExternalStorageDirectory() + "/histor/.tempUploadFile/" + mInfo.getFileName());
                            // Progress starts at the device's share; for example, 1000 of 4000
                            // bytes gives 25.
                            float progress = ((float) size / mInfo.getTotalLength()) * 100;
                            info = mInfo;
                            info.setProgress(progress);
                            // State 8 is posted once before the tail is copied; startUpload later
                            // posts state 0 with each progress report.
                            info.setState(8);
                            EventBus.getDefault().post(info);
                            if (fileNewTemp.exists()) {
                                fileNewTemp.delete();
                            }
                            // The tail is copied on a new thread, and startUpload is then posted
                            // to the main looper with the append flag set.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Copies at most totalLength minus size bytes. For example,
                                    // total 2500 and size 1000 leave 1500; a 1024-byte read leaves
                                    // 476, the next 476-byte read leaves 0, and a further read of
                                    // a file that has grown takes the else branch and stops
                                    // without writing.
                                    long allLength = mInfo.getTotalLength() - size;
                                    RandomAccessFile fin = null;
                                    BufferedOutputStream outputStream = null;
                                    try {
                                        fin = new RandomAccessFile(upFile, "r");
                                        outputStream = new BufferedOutputStream(new FileOutputStream(fileNewTemp));
                                        fin.seek(size);
                                        byte[] b = new byte[1024];
                                        int n;
                                        while (-1 != (n = fin.read(b))) {
                                            if (allLength - n >= 0) {
                                                allLength -= n;
                                                outputStream.write(b, 0, n);
                                            } else {
                                                if (allLength > 0) {
                                                    outputStream.write(b, 0, (int) allLength);
                                                }
                                                break;
                                            }
                                        }
                                    } catch (IOException e) {
                                        // A copy error is only logged; the upload still starts
                                        // with whatever reached the temp file.
                                        e.printStackTrace();
                                    } finally {
                                        try {
                                            if (fin != null) {
                                                fin.close();
                                            }
                                            if (outputStream != null) {
                                                outputStream.close();
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            XLog.e(TAG, "上传开始", "startUpload");
                                            startUpload(mInfo, true, fileNewTemp);
                                        }
                                    });
                                }
                            }).start();
                        } catch (JSONException e) {
                            // A size value that cannot be read is logged, and the callback ends
                            // here without starting an upload.
                            if (e.toString().contains("FileNotFoundException")) {
                                XLog.e(TAG, "devtwo\u7eed\u4f20\u6587\u4ef6\u672a\u627e\u5230");
                            }
                            e.printStackTrace();
                        }
                    } else {
                        // Without a partial file the offset is zero, so progress counts only the
                        // bytes sent in this request.
                        offset = 0;
                        startUpload(mInfo, false, null);
                        XLog.e(TAG, HSApplication.isUploadRunning + "\u76f4\u63a5\u4e0a\u4f20" + mInfo.getTargetPath());
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // The flag is cleared on every probe failure. Connection-type messages store
                    // state 5 and post ERROR_TASK, with error tag -401 for connect or timeout
                    // errors and -399 for an early stream end. The task stays at the head of the
                    // queue and nothing else is started here.
                    XLog.e(TAG, "断点续传Failure", error_msg.toString());
                    XLog.e(TAG, HSApplication.isUploadRunning + "续传请求失败" + error_msg.toString());
                    HSApplication.isUploadRunning = false;
                    HSApplication.calculateIsTaskRunning();
                    if (error_msg.contains("Failed to connect") || error_msg.contains("timeout")
                            || error_msg.contains("No route to host") || error_msg.contains("unexpected end of stream")) {
                        XLog.e(TAG, "查询断点续传失败", "statusCode:" + statusCode + " error_msg: " + error_msg.toString());
                        HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
                        mInfo.setState(5);
                        EventMsgBean eventMsgBean = new EventMsgBean();
                        if (error_msg.contains("Failed to connect") || error_msg.contains("timeout")) {
                            mInfo.setErrorTag(-401);
                        } else if (error_msg.contains("unexpected end of stream")) {
                            mInfo.setErrorTag(-399);
                        }
                        eventMsgBean.setMsgKey("ERROR_TASK");
                        eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                        EventBus.getDefault().post(eventMsgBean);
                    }
                }

            });
        }
    }

    /**
     * Checks whether the child at currentIndex already exists at its final path. If it does, the
     * child is skipped and the next one checked; otherwise its upload, resumed where possible,
     * begins. An index past the end means every child is on the device, so the folder is done.
     */
    private void doFolderUpload(final List<TransferInfo> transferFolderItemLists, final TransferInfo folderInfo) {
        // A null list only logs; an empty list returns at the check below without finishing the
        // folder.
        if (transferFolderItemLists == null) {
            XLog.e(TAG, "transferFolderItemLists\u4e3a\u7a7a");
            return;
        }
        if (!(transferFolderItemLists.size() > 0 && currentIndex < transferFolderItemLists.size())) {
            if (transferFolderItemLists.size() > 0) {
                // The finish path resets folderProgressLength, itemLength and currentIndex before
                // doUpload, because these per-folder counters live in fields shared by every
                // folder task.
                folderProgressLength = 0;
                itemLength = 0;
                transferLists.remove(folderInfo);
                transferFolderItemLists.clear();
                HSTransferTaskDao.getInstance().updateTask(folderInfo.getTaskUniqueId(), 4,null);
                HSApplication.isUploadRunning = false;
                HSApplication.calculateIsTaskRunning();
                info = folderInfo;
                info.setProgress(100);
                info.setState(4);
                info.setFinishTime(String.valueOf(System.currentTimeMillis()));
                EventBus.getDefault().post(info);
                currentIndex = 0;
                doUpload();
            }
            return;
        }
        final TransferInfo mInfo = transferFolderItemLists.get(currentIndex);
        //查询子项是否已经存在于设备上
        Map<String, String> param = new HashMap<>();
        param.put("access_token", mH100AccessToken);
        param.put("path", mInfo.getTargetPath());
        param.put("action", "get_info");
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        mH100AccessToken = ToolUtils.getH100Token();
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
            return;
        }
        // This probe checks the child's final path, not its temp file.
        HSOkHttp.getInstance().get("upload_tag", mSaveGateway +
                "/rest/1.0/file", param, new JsonResponseHandler() {

            @Override
            public void onSuccess(final int statusCode, JSONObject response) {
                if (response.has("size")) {
                    HSApplication.isUploadRunning = true;
                    HSApplication.calculateIsTaskRunning();
                    // The walk recurses through each callback, one request per child already on
                    // the device.
                    currentIndex = currentIndex + 1;
                    doFolderUpload(transferFolderItemLists, folderInfo);
                } else {
                    doFolderContinueUpload(transferFolderItemLists, folderInfo);
                }
            }

            @Override
            public void onFailure(final int statusCode, String error_msg) {

                // Probe failures clear the flag. Connection messages store state 5 for the child
                // only and post ERROR_TASK with the child's id; the folder keeps its place at the
                // head and currentIndex is unchanged.
                HSApplication.isUploadRunning = false;
                HSApplication.calculateIsTaskRunning();

                XLog.e(TAG, "statusCode:" + statusCode + " error_msg: " + error_msg.toString());

                if (error_msg.contains("Failed to connect") || error_msg.contains("timeout")
                        || error_msg.contains("No route to host") || error_msg.contains("unexpected end of stream")) {
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
                    mInfo.setState(5);
                    if (error_msg.contains("Failed to connect") || error_msg.contains("timeout")) {
                        mInfo.setErrorTag(-401);
                    } else if (error_msg.contains("unexpected end of stream")) {
                        mInfo.setErrorTag(-399);
                    }
                    EventMsgBean eventMsgBean = new EventMsgBean();
                    eventMsgBean.setMsgKey("ERROR_TASK");
                    eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(eventMsgBean);
                }
            }
        });
    }

    /**
     * Probes the device for a partial temp file of the child at currentIndex and runs
     * startFolderUpload with or without append. It mirrors the single-file resume in doUpload but
     * posts no state-8 event.
     */
    private void doFolderContinueUpload(final List<TransferInfo> transferFolderItemLists, final TransferInfo folderInfo) {

        if (transferFolderItemLists == null) {
            XLog.e(TAG, "transferFolderItemLists\u4e3a\u7a7a");
            return;
        }

        // An empty list returns; currentIndex is taken to be in range because doFolderUpload
        // checks the bounds before calling here.
        if (!(transferFolderItemLists.size() > 0)) {
            return;
        }
        final TransferInfo mInfo = transferFolderItemLists.get(currentIndex);
        //查询设备上是否存在未完成的临时文件，用于断点续传
        Map<String, String> param = new HashMap<>();
        param.put("access_token", mH100AccessToken);
        String path = mInfo.getTargetPath();
        // Same temp-name scheme as single files: target path, .temptd_ and the child's task id.
        param.put("path", path + ".temptd_" + mInfo.getTaskUniqueId());
        param.put("action", "get_info");
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
            return;
        }
        HSOkHttp.getInstance().get("upload_tag", mSaveGateway +
                "/rest/1.0/file", param, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                XLog.e(TAG, "断点续传Success", response.toString());
                if (response.has("size")) {

                    HSApplication.isUploadRunning = true;
                    HSApplication.calculateIsTaskRunning();

                    try {
                        long httpOffset = Long.parseLong(response.get("size").toString());
                        offset = httpOffset;
                        final long size = httpOffset;
                        final File upFile = new File(mInfo.getFileSource());
                        final File fileNewTemp = new File(Environment.getExternalStorageDirectory() + "/histor/.tempUploadFile/" + mInfo.getFileName());
                        float progress = ((float) size / mInfo.getTotalLength()) * 100;
                        folderItemInfo = mInfo;
                        folderItemInfo.setProgress(progress);
                        folderItemInfo.setState(8);

                        if (fileNewTemp.exists()) {
                            fileNewTemp.delete();
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Copies at most totalLength minus size bytes. allLength is
                                // reduced first, and a negative result trims the last write: with
                                // 300 bytes left and a 1024-byte read, allLength becomes -724 and
                                // -724 + 1024 = 300 bytes are written.
                                long allLength = mInfo.getTotalLength() - size;
                                RandomAccessFile fin = null;
                                BufferedOutputStream outputStream = null;
                                try {
                                    fin = new RandomAccessFile(upFile, "r");
                                    outputStream = new BufferedOutputStream(new FileOutputStream(fileNewTemp));
                                    fin.seek(size);
                                    byte[] b = new byte[1024];
                                    int n;
                                    while (-1 != (n = fin.read(b))) {
                                        allLength -= n;
                                        if (allLength >= 0) {
                                            outputStream.write(b, 0, n);
                                        } else {
                                            outputStream.write(b, 0, (int) allLength + n);
                                            break;
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    try {
                                        if (fin != null)
                                            fin.close();
                                        if (outputStream != null)
                                            outputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                //发送消息提醒切片数据完成
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The length argument is the child count, which
                                        // startFolderUpload uses to detect the last child.
                                        startFolderUpload(transferFolderItemLists, folderInfo, transferFolderItemLists.size(), true, fileNewTemp);
                                    }
                                });
                            }
                        }).start();
                    } catch (JSONException e) {
                        if (e.toString().contains("FileNotFoundException")) {
                            XLog.e(TAG, "\u7eed\u4f20\u6587\u4ef6\u672a\u627e\u5230");
                        }
                        e.printStackTrace();
                    }
                } else {
                    // A fresh child upload counts only its own bytes on top of the completed
                    // children.
                    offset = 0;
                    startFolderUpload(transferFolderItemLists, folderInfo, transferFolderItemLists.size(), false, null);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                XLog.e(TAG, "断点续传Failure", error_msg.toString());
                // Same handling as the doUpload probe failure, applied to the child: state 5 and
                // ERROR_TASK with the child's id, with the folder left at the head of the queue.
                HSApplication.isUploadRunning = false;
                HSApplication.calculateIsTaskRunning();
                if (error_msg.contains("Failed to connect") || error_msg.contains("timeout")
                        || error_msg.contains("No route to host") || error_msg.contains("unexpected end of stream")) {
                    XLog.e(TAG, "查询断点续传失败", "statusCode:" + statusCode + " error_msg: " + error_msg.toString());
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
                    mInfo.setState(5);
                    EventMsgBean eventMsgBean = new EventMsgBean();
                    eventMsgBean.setMsgKey("ERROR_TASK");
                    if (error_msg.contains("Failed to connect") || error_msg.contains("timeout")) {
                        mInfo.setErrorTag(-401);
                    } else if (error_msg.contains("unexpected end of stream")) {
                        mInfo.setErrorTag(-399);
                    }
                    eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(eventMsgBean);
                }
            }
        });
    }

    /**
     * Uploads the child at currentIndex, reports progress for the whole folder, and on success
     * moves to the next child or finishes the folder. length is the child count; isContinue sends
     * the local temp tail with append=yes. The request is asynchronous, and each next child is
     * posted to the main looper.
     */
    private void startFolderUpload(final List<TransferInfo> transferFolderItemLists, final TransferInfo folderInfo, final int length, boolean isContinue, final File fileNewTemp) {
        if (transferFolderItemLists.size() <= 0) {
            return;
        }

        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
            return;
        }

        final TransferInfo mInfo = transferFolderItemLists.get(currentIndex);
        XLog.e(TAG, "\u6587\u4ef6\u5939\u957f\u5ea6\uff1a" + length);
        Map<String, String> param = new HashMap<>();
        File file = null;
        if (isContinue) {
            //允许断点续传
            param.put("append", "yes");
            file = fileNewTemp;
            // On a resume, the sizes of all earlier children are added to folderProgressLength so
            // progress counts them; children of 100, 200 and 300 bytes resumed at index 2 add 300.
            for (int i = 0; i < currentIndex; i++) {
                folderProgressLength = folderProgressLength + transferFolderItemLists.get(i).getTotalLength();
            }
        } else {
            file = new File(mInfo.getFileSource());
        }
        param.put("access_token", mH100AccessToken);
        param.put("action", "upload");
        param.put("path", mInfo.getTargetPath());
        // mtime carries the date string built by saveData, and temp_suffix carries the child's id,
        // which matches the .temptd_ name the probes look for.
        param.put("mtime", mInfo.getModifyDate());
        param.put("temp_suffix", mInfo.getTaskUniqueId());

        HSOkHttp.getInstance().upload("upload_tag", mSaveGateway + "/rest/1.0/file",
                param, file, new JsonResponseHandler() {
                    @Override
                    public void onProgressWithSpeed(long transferSize, long totalSize, long networkSpeed) {
                        // Folder progress adds the bytes sent in this request, the bytes of
                        // completed children and the bytes the device already held. For example,
                        // with children of 100, 200 and 300 (total 600), resuming index 1 with 50
                        // held, folderProgressLength is 100, and 75 sent gives 225 of 600, which
                        // is 37.5 percent.
                        long totalTransferSize = transferSize + folderProgressLength + offset;
                        itemLength = totalSize;
                        info = folderInfo;
                        folderItemInfo = mInfo;
                        // State 0 is posted with the folder's totals and name, so listeners see
                        // the folder rather than the child.
                        info.setState(0);
                        info.setTransferLength(totalTransferSize);
                        info.setTotalLength(folderInfo.getTotalLength());
                        info.setNetworkSpeed(networkSpeed);
                        info.setFileName(folderInfo.getFileName());
                        float progress = ((float) totalTransferSize / folderInfo.getTotalLength()) * 100;

                        if (mSaveGateway.contains("127.0.0.1") && CommApis.natType > 1) {
                            try {
                                Thread.sleep(0);
                                info.setProgress(progress);
                                EventBus.getDefault().post(info);
                                HSApplication.isUploadRunning = true;
                                HSApplication.calculateIsTaskRunning();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        } else {

                            info.setProgress(progress);
                            EventBus.getDefault().post(info);
                            HSApplication.isUploadRunning = true;
                            HSApplication.calculateIsTaskRunning();
                        }

                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        // The flag is cleared here and set again below when another child follows.
                        HSApplication.isUploadRunning = false;
                        HSApplication.calculateIsTaskRunning();
                        currentIndex = currentIndex + 1;
                        XLog.e(TAG, "上传索引：" + mInfo.getFileName());
                        // itemLength is the size from the finished child's last progress report,
                        // so completed bytes grow by one child per success.
                        folderProgressLength = folderProgressLength + itemLength;
                        // Equality with the child count ends the folder: counters reset, the
                        // folder leaves the queue, state 4 is stored, 100 percent is posted, and
                        // the next task starts.
                        if (currentIndex == length) {
                            XLog.e(TAG, "更新数据库");
                            folderProgressLength = 0;
                            XLog.e(TAG, "上传进度：", "重置进度：" + folderProgressLength);
                            itemLength = 0;
                            transferLists.remove(folderInfo);
                            transferFolderItemLists.clear();
                            HSTransferTaskDao.getInstance().updateTask(folderInfo.getTaskUniqueId(), 4,null);
                            info.setProgress(100);
                            info.setState(4);
                            info.setFinishTime(String.valueOf(System.currentTimeMillis()));
                            info.setFileName(folderInfo.getFileName());
                            EventBus.getDefault().post(info);
                            currentIndex = 0;
                            doUpload();
                        } else {
                            // Later children always start fresh; only the child sent right after a
                            // probe can be resumed. The flag is held until the next child runs.
                            HSApplication.isUploadRunning = true;
                            HSApplication.calculateIsTaskRunning();
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    startFolderUpload(transferFolderItemLists, folderInfo, length, false, null);
                                }
                            });
                        }
                        //删除临时文件
                        File file = new File(Environment.getExternalStorageDirectory() + "/histor/.tempUploadFile/" + mInfo.getFileName());
                        // The local temp tail for this child is deleted after every success,
                        // whether or not the upload was a resume.
                        if (file.exists()) {
                            file.delete();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // The flag is cleared first. Cancel messages and an early stream end
                        // remove the folder from the queue without a table update, post an event
                        // with no key, reset the per-folder counters and start the next task.
                        HSApplication.isUploadRunning = false;
                        HSApplication.calculateIsTaskRunning();
                        XLog.e(TAG, "error_msg:" + error_msg);
                        //手动取消或者直接取消都会回调失败 避免进入错误列表
                        if (error_msg.contains("Socket closed") || error_msg.contains("Canceled")
                                || error_msg.contains("unexpected end of stream")) {
                            transferLists.remove(folderInfo);
                            EventMsgBean msgBean = new EventMsgBean();
                            msgBean.setMsgValue(folderInfo.getTaskUniqueId());
                            EventBus.getDefault().post(msgBean);
                            currentIndex = 0;
                            folderProgressLength = 0;
                            itemLength = 0;
                            doUpload();
                            return;
                        }

                        // Connect or timeout errors store state 5 for the folder, show a toast and
                        // post ERROR_TASK with the folder's id; the -401 tag goes on the child,
                        // and the next task starts.
                        if (error_msg.contains("timeout") || error_msg.contains("Failed to connect")) {
                            folderInfo.setState(5);
                            HSTransferTaskDao.getInstance().updateTask(folderInfo.getTaskUniqueId(), 5);
                            ToastUtil.showShortToast(R.string.network_timeout);
                            EventMsgBean eventMsgBean = new EventMsgBean();
                            eventMsgBean.setMsgKey("ERROR_TASK");
                            mInfo.setErrorTag(-401);
                            eventMsgBean.setMsgValue(folderInfo.getTaskUniqueId());
                            EventBus.getDefault().post(eventMsgBean);
                            transferLists.remove(folderInfo);
                            currentIndex = 0;
                            folderProgressLength = 0;
                            itemLength = 0;
                            doUpload();
                            return;
                        }
                        // Connection aborts and unreachable hosts store state 9 for the folder
                        // while setting 5 in memory, and post WATING_NETWORK. The folder stays at
                        // the head with currentIndex unchanged, and nothing further starts here.
                        if (error_msg.contains("Software caused connection abort")
                                || error_msg.contains("No route to host")) {
                            folderInfo.setState(5);
                            HSTransferTaskDao.getInstance().updateTask(folderInfo.getTaskUniqueId(), 9);
                            EventMsgBean eventMsgBean = new EventMsgBean();
                            eventMsgBean.setMsgKey("WATING_NETWORK");
                            eventMsgBean.setMsgValue(folderInfo.getTaskUniqueId());
                            EventBus.getDefault().post(eventMsgBean);
                            return;
                        }
                        // Any other failure stores state 5 and posts ERROR_TASK; the folder stays
                        // queued and nothing is started.
                        folderInfo.setState(5);
                        HSTransferTaskDao.getInstance().updateTask(folderInfo.getTaskUniqueId(), 5);
                        EventMsgBean eventMsgBean = new EventMsgBean();
                        eventMsgBean.setMsgKey("ERROR_TASK");
                        if (error_msg.contains("out of stream")) {
                            mInfo.setErrorTag(-399);
                        }
                        eventMsgBean.setMsgValue(folderInfo.getTaskUniqueId());
                        EventBus.getDefault().post(eventMsgBean);
                    }

                });

    }

    /**
     * Sends one file, or its local tail when isContinue is set, and turns the device's answer into
     * task state. Type 2 uses the album action on /rest/1.1/file with the file name as path; any
     * other type uses upload on /rest/1.0/file with the encoded target path. Progress adds offset,
     * so a resumed file reports against its full size.
     */
    private void startUpload(final TransferInfo mInfo, boolean isContinue, final File fileNewTemp) {

        //续传用临时文件进行传输单个任务 而非文件夹的目录内任务
        Map<String, String> param = new HashMap<>();
        File file;

        if (isContinue) {
            //允许断点续传
            param.put("append", "yes");
            file = fileNewTemp;
        } else {
            file = new File(mInfo.getFileSource());
        }
        String Url_post = "";
        if ("2".equals(mInfo.getFileUploadType())) {
            param.put("action", "upload_for_share_album");
            param.put("album_id", mInfo.getAlbumId());
            param.put("aname", mInfo.getAlbumName());
            param.put("path", mInfo.getFileName());
            Url_post = "/rest/1.1/file";
        } else {
            param.put("path", mInfo.getTargetPath());
            param.put("action", "upload");
            Url_post = "/rest/1.0/file";
        }
        // Doc-cache tasks add mode 1; the same flag later writes the device path into the file
        // cache table.
        if (mInfo.isDocCache()==1) {
            param.put("mode", "1");
        }
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
            return;
        }

        param.put("access_token", mH100AccessToken);
        // mtime is the date string built by saveData; temp_suffix is the task id the resume probe
        // looks for.
        param.put("mtime", mInfo.getModifyDate());
        param.put("temp_suffix", mInfo.getTaskUniqueId());
        XLog.e(TAG, HSApplication.isUploadRunning + "\u771f\u5b9e\u4e0a\u4f20\u5f00\u59cb" + mInfo.getTargetPath());

        HSOkHttp.getInstance().upload("upload_tag", mSaveGateway + Url_post,
                param, file, new JsonResponseHandler() {
                    @Override
                    public void onProgressWithSpeed(long transferSize, long totalSize, long networkSpeed) {

                        info = mInfo;
                        info.setState(0);
                        info.setTransferLength(offset + transferSize);

                        // Both values include offset. For example, offset 1000, a tail of 1500 and
                        // 750 bytes sent give a transfer of 1750, a total of 2500 and progress 70.
                        info.setTotalLength(offset + totalSize);
                        info.setNetworkSpeed(networkSpeed);
                        info.setFileName(mInfo.getFileName());
                        // offsetItem is the number of bytes still to send; under 10000 the
                        // transfer is logged in detail.
                        long offsetItem = totalSize + offset - (transferSize + offset);
                        if (offsetItem < 10000) {
                            XLog.e(TAG, mInfo.getFileName() + "-----" + (transferSize + offset) + "/" + (totalSize + offset));
                            XLog.e(TAG, HSApplication.isUploadRunning + "最后上传阶段" + mInfo.getFileName() + "-----" + (transferSize + offset) + "/" + (totalSize + offset));
                        }

                        float progress = ((float) (transferSize + offset) / (totalSize + offset)) * 100;
                        if (mSaveGateway.contains("127.0.0.1") && CommApis.natType > 1) {
                            try {
                                Thread.sleep(0);
                                info.setProgress(progress);
                                // Reports at 100 are held back; onSuccess posts the final 100
                                // together with state 4.
                                if (progress < 100) {
                                    EventBus.getDefault().post(info);
                                }
                                HSApplication.isUploadRunning = true;
                                HSApplication.calculateIsTaskRunning();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            info.setProgress(progress);
                            if (progress < 100) {
                                EventBus.getDefault().post(info);
                            }
                            HSApplication.isUploadRunning = true;
                            HSApplication.calculateIsTaskRunning();
                        }
                        // Album uploads also post a BabyEventInf with tag 323 and status true on
                        // every progress report.
                        if (mInfo.getFileUploadType() != null && "2".equals(mInfo.getFileUploadType())) {
                            BabyEventInf msg = new BabyEventInf();
                            msg.setTransferInfo(info);
                            msg.setAblumId(info.getAlbumId());
                            msg.setInfoTag(323);
                            msg.setTaskStatus(true);
                            EventBus.getDefault().post(msg);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        XLog.e(TAG, HSApplication.isUploadRunning + "上传成功反馈" + response.toString());
                        int code = 0;
                        try {
                            // A missing code leaves code at 0 after the logged exception, and that
                            // counts as success.
                            code = response.getInt("code");
                            XLog.e(TAG, HSApplication.isUploadRunning + "上传成功反馈" + mInfo.getFileName() + "-----" + response.getString("path"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Code -1110 counts as a failure despite the HTTP success: state 5 is
                        // stored, ERROR_TASK is posted, album tasks get the tag 322 event with
                        // status false, and the next task starts.
                        if(code==-1110){
                            HSApplication.isUploadRunning = false;
                            HSApplication.calculateIsTaskRunning();
                            HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
                            mInfo.setState(5);

                            EventMsgBean eventMsgBean = new EventMsgBean();
                            eventMsgBean.setMsgKey("ERROR_TASK");
                            eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                            EventBus.getDefault().post(eventMsgBean);

                            //通知相册上传失败
                            if (mInfo.getFileUploadType() != null && "2".equals(mInfo.getFileUploadType())) {
                                BabyUploadManager.deleteOneRemainTask(mInfo);
                                BabyEventInf msg = new BabyEventInf();
                                msg.setAblumId(mInfo.getAlbumId());
                                msg.setTransferInfo(mInfo);
                                msg.setInfoTag(322);
                                msg.setTaskStatus(false);
                                EventBus.getDefault().post(msg);
                            }
                            transferLists.remove(mInfo);
                            doUpload();
                            return;
                        }
                        transferLists.remove(mInfo);
                        XLog.e(TAG, "上传原图statusCode:", statusCode + mSaveGateway + mInfo.getFileName());
                        try {
                            // The device may store the file under another path; its answer
                            // replaces the target path in memory and in the table before the
                            // thumbnail and cache steps use it.
                            if (response.has("path")) {
                                mInfo.setTargetPath((String) response.get("path"));
                                HSTransferTaskDao.getInstance().updateTargetPathTask(mInfo.getTaskUniqueId(), mInfo.getTargetPath());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (mInfo.getFileUploadType() != null && "2".equals(mInfo.getFileUploadType())) {
                            // For album uploads the remaining count is decreased and a tag 322
                            // event with status true is posted.
                            BabyUploadManager.deleteOneRemainTask(info);
                            BabyEventInf msg = new BabyEventInf();
                            msg.setTransferInfo(mInfo);
                            msg.setAblumId(mInfo.getAlbumId());
                            msg.setInfoTag(322);
                            msg.setTaskStatus(true);
                            EventBus.getDefault().post(msg);
                        }

                        HSApplication.isUploadRunning = false;
                        HSApplication.calculateIsTaskRunning();
                        // updateTask stores state 4; info, the object posted, carries progress 100
                        // and the finish time.
                        HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 4);
                        info.setProgress(100);
                        info.setState(4);
                        info.setFinishTime(String.valueOf(System.currentTimeMillis()));
                        info.setFileName(mInfo.getFileName());
                        EventBus.getDefault().post(info);

                        //删除临时文件
                        File file = new File(Environment.getExternalStorageDirectory() + "/histor/.tempUploadFile/" + mInfo.getFileName());
                        if (file.exists()) {
                            file.delete();
                        }

                        //把已上传文档记录到Cache表
                        if (mInfo.isDocCache() == 1) {
                            HSDeviceBean deviceBean = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
                            if (deviceBean == null) {
                                return;
                            }
                            String userName = deviceBean.getUserName();
                            new HSFileCacheDao().updateRecord(HSDeviceInfo.CURRENT_SN, userName, mInfo.getTargetPath(), System.currentTimeMillis());
                        }

                        // After a device switch the flag is cleared and no next task is started
                        // from here.
                        if (HSApplication.isChangeDevice) {
                            HSApplication.isUploadRunning = false;
                            HSApplication.calculateIsTaskRunning();
                            return;
                        }
                        // A fresh TransferInfo carrying path, source, name and extension is handed
                        // to the thumbnail upload.
                        TransferInfo transferInfo = new TransferInfo();
                        transferInfo.setTargetPath(mInfo.getTargetPath());
                        transferInfo.setFileSource(mInfo.getFileSource());
                        transferInfo.setFileName(mInfo.getFileName());
                        transferInfo.setFileExtraName(mInfo.getFileExtraName());
                        // Images start the next task before the thumbnail call, and videos on a
                        // device with the thumbnail interface start it after; all other files only
                        // start the next task.
                        if (HSTypeResource.get().isImageFile(mInfo.getFileExtraName())) {
                            doUpload();
                            ThumbnailUtil.INSTANCE.uploadImageThumbnail(transferInfo);
                        } else {
                            if (HSTypeResource.get().isVideoFile(mInfo.getFileExtraName())
                                    && VideoThumbnailUtil.isDeviceHasVideoThumbnailInterface()) {
                                ThumbnailUtil.INSTANCE.uploadVideoThumbnail(transferInfo);
                                doUpload();
                            } else {
                                doUpload();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {


                        XLog.e(TAG, "上传原图失败", "statusCode:" + statusCode + " error_msg: " + error_msg.toString() + mSaveGateway);

                        XLog.e(TAG, HSApplication.isUploadRunning + "上传失败statusCode:" + statusCode + " error_msg: " + error_msg.toString() + mSaveGateway);

                        // Album failures are reported to UmAppUtil with the action name, then
                        // counted off and posted with tag 322 and status false before the cases
                        // below run.
                        if ("2".equals(mInfo.getFileUploadType())) {
                            UmAppUtil.onEventH100Api("upload_for_share_album", statusCode, error_msg);
                        }
                        HSApplication.isUploadRunning = false;
                        HSApplication.calculateIsTaskRunning();

                        if (mInfo.getFileUploadType() != null && "2".equals(mInfo.getFileUploadType())) {
                            BabyUploadManager.deleteOneRemainTask(mInfo);
                            BabyEventInf msg = new BabyEventInf();
                            msg.setAblumId(mInfo.getAlbumId());
                            msg.setTransferInfo(mInfo);
                            msg.setInfoTag(322);
                            msg.setTaskStatus(false);
                            EventBus.getDefault().post(msg);
                        }

                        //手动取消或者直接取消都会回调失败 避免进入错误列表
                        if (error_msg.contains("Socket closed") || error_msg.contains("Canceled")
                                || error_msg.contains("unexpected end of stream")) {
                            // Cancel-type messages store state 2, remove the task, post
                            // STOP_RUNNING_TASK and start the next task.
                            HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 2);
                            transferLists.remove(mInfo);
                            EventMsgBean msgBean = new EventMsgBean();
                            msgBean.setMsgKey("STOP_RUNNING_TASK");
                            msgBean.setMsgValue(mInfo.getTaskUniqueId());
                            EventBus.getDefault().post(msgBean);
                            doUpload();
                            return;
                        }

                        // Connect or timeout errors store state 5, show a toast, post ERROR_TASK,
                        // drop the task and start the next one.
                        if (error_msg.contains("Failed to connect") || error_msg.contains("timeout")) {
                            HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
                            mInfo.setState(5);
                            ToastUtil.showShortToast(R.string.network_timeout);
                            EventMsgBean eventMsgBean = new EventMsgBean();
                            eventMsgBean.setMsgKey("ERROR_TASK");
                            eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                            EventBus.getDefault().post(eventMsgBean);
                            transferLists.remove(mInfo);
                            doUpload();
                            return;
                        }

                        // Aborts and unreachable hosts store state 9, post WATING_NETWORK and keep
                        // the task at the head, starting nothing.
                        if (error_msg.contains("Software caused connection abort") || error_msg.contains("No route to host")) {
                            HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 9);
                            mInfo.setState(5);
                            EventMsgBean msgBean = new EventMsgBean();
                            msgBean.setMsgKey("WATING_NETWORK");
                            msgBean.setMsgValue(mInfo.getTaskUniqueId());
                            EventBus.getDefault().post(msgBean);
                            return;
                        }

                        // Other failures store state 5 and post ERROR_TASK; -399 is set only for
                        // out-of-stream messages, and the task stays queued.
                        HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
                        mInfo.setState(5);
                        EventMsgBean eventMsgBean = new EventMsgBean();
                        eventMsgBean.setMsgKey("ERROR_TASK");
                        if (error_msg.contains("out of stream")) {
                            mInfo.setErrorTag(-399);
                        }
                        XLog.e(TAG, HSApplication.isUploadRunning + "上传失败最后的elsestatusCode:" + statusCode + " error_msg: " + error_msg.toString() + mSaveGateway);
                        eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                        EventBus.getDefault().post(eventMsgBean);
                    }
                });
    }

    /**
     * 无论是暂停等待任务，还是删除等待任务，要把任务从等待列表中删除
     */
    public void pauseWaitingTask(TransferInfo info) {
        // Only the queue and the album count change; the task table is not touched here.
        BabyUploadManager.deleteOneFinishTask(info);
        transferLists.remove(info);
    }

    /**
     * 暂停正在运行的任务
     */
    public void pauseRunningTask() {
        // If the cancel reaches the upload's failure callback with a matching message, its cancel
        // branch stores state 2 and starts the next queued task.
        HSApplication.isUploadRunning = false;
        HSApplication.calculateIsTaskRunning();
        HSOkHttp.getInstance().cancelUpload();
    }

    public void pauseAllTask() {
        // Only the request is cancelled; the running flag is left as it is.
        HSOkHttp.getInstance().cancelUpload();
    }

    public void startAllTask() {
        // Starts the head of the queue. While the flag is set, a folder head returns at once, but
        // a file head is probed and uploaded regardless.
        doUpload();
    }

    /**
     * 删除等待状态任务
     */
    public void deleteWaitingTask(TransferInfo info) {
        // Removal from the queue and from the album count only; the task table is not touched
        // here.
        transferLists.remove(info);
        BabyUploadManager.deleteOneFinishTask(info);
    }

    /**
     * 删除正在运行的任务
     */
    public void deleteRunningTask(TransferInfo info) {
        // The task leaves the queue before the cancel, so a later removal in the failure callback
        // finds nothing, and its doUpload moves on to the remaining tasks.
        transferLists.remove(info);
        BabyUploadManager.deleteOneFinishTask(info);
        HSOkHttp.getInstance().cancelUpload();
        HSApplication.isUploadRunning = false;
        HSApplication.calculateIsTaskRunning();
    }

    /**
     * 设置全局参数
     */
    private static void setInitState() {
        // Resets both global flags and empties the shared upload queue and child list in place;
        // instance counters such as currentIndex are not touched.
        HSApplication.isChangeDevice = false;
        HSApplication.isUploadRunning = false;
        HSApplication.calculateIsTaskRunning();
        if (transferLists != null)
            transferLists.clear();
        if (transferFolderItemLists != null)
            transferFolderItemLists.clear();
    }

    /**
     * 切换设备以后后台自动启动断点续传服务
     */
    public static void changeDeviceAutoStart() {
        // Both managers are reset before autoStartUpload runs, so the reset cannot clear the lists
        // that autoStartUpload fills.
        setInitState();
        HSH100DBTransferDownloadManager.setInitState();
        autoStartUpload();
    }

    /**
     * 自动启动未完成的上传和下载任务
     */
    public static void autoStartUpload() {
        // Rebuilds the queues from the task table for the SN stored in preferences. With the
        // Wi-Fi-only preference on, it needs an active Wi-Fi network and the isOnline flag;
        // otherwise it needs only isOnline. Tasks in states 3, 0, 8, 5 or 9 are resumed: toDev
        // local means a download, anything else an upload, and folder uploads get their children
        // back from the folder-item table.
        boolean isBackgroundTransferKey = SharedPreferencesUtil.getInstance().isH100WifiUploadAndDownload();
        String currentSn = (String) SharedPreferencesUtil.getPersistentData(HSApplication.getInstance(), "currentSN", "");
        //判断是否仅在wifi下传输
        if (isBackgroundTransferKey) {
            ConnectivityManager cnnm = (ConnectivityManager) HSApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cnnm.getActiveNetworkInfo() != null && cnnm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI
                    && (boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "isOnline", false)) {

                List<TransferInfo> autoUploadTransferInfoList = new ArrayList<>();
                List<TransferInfo> autoDownloadTransferInfoList = new ArrayList<>();
                List<TransferInfo> autoTransferInfoList = new ArrayList<>();
                // An empty SN leaves the list empty, so nothing is started.
                if (!TextUtils.isEmpty(currentSn)) {
                    autoTransferInfoList = HSTransferTaskDao.getInstance().queryAllTasksByDeviceSN(currentSn);
                }

                XLog.e(TAG, "切换设备成功");

                for (int i = 0; i < autoTransferInfoList.size(); i++) {

                    if (!autoTransferInfoList.get(i).getToDev().equals("local")) {
                        if (autoTransferInfoList.get(i).getState() == 3
                                || autoTransferInfoList.get(i).getState() == 0
                                || autoTransferInfoList.get(i).getState() == 8
                                || autoTransferInfoList.get(i).getState() == 5
                                || autoTransferInfoList.get(i).getState() == 9) {
                            if ("folder".equals(autoTransferInfoList.get(i).getFileExtraName())) {
                                // Children are reloaded by the folder's task id, the id saveData
                                // stored in each child's folder-name field.
                                List<TransferInfo> itemInfoList = HSTransferFolderItemTaskDao.getInstance().queryFileTask(autoTransferInfoList.get(i).getTaskUniqueId());
                                autoTransferInfoList.get(i).setItemList(itemInfoList);
                            }
                            autoUploadTransferInfoList.add(autoTransferInfoList.get(i));
                        }

                    } else {
                        if (autoTransferInfoList.get(i).getState() == 3
                                || autoTransferInfoList.get(i).getState() == 0
                                || autoTransferInfoList.get(i).getState() == 8
                                || autoTransferInfoList.get(i).getState() == 5
                                || autoTransferInfoList.get(i).getState() == 9) {
                            autoDownloadTransferInfoList.add(autoTransferInfoList.get(i));
                        }
                    }
                }
                XLog.e(TAG, "上传任务查询数量" + autoUploadTransferInfoList.size());
                if (autoUploadTransferInfoList.size() > 0) {
                    // A new manager is created, but the queue is static, so setUploadTransferLists
                    // replaces the queue shared by every instance, including the one from
                    // getInstance; this instance's own fields start fresh, with currentIndex at
                    // zero.
                    HSH100DBTransferUploadManager transferUploadManager = new HSH100DBTransferUploadManager();
                    transferUploadManager.setUploadTransferLists(autoUploadTransferInfoList);
                    transferUploadManager.doUpload();
                }

                if (autoDownloadTransferInfoList.size() > 0) {
                    // Download tasks go to a new HSH100DBTransferDownloadManager in the same way.
                    HSH100DBTransferDownloadManager transferDownloadManager = new HSH100DBTransferDownloadManager();
                    transferDownloadManager.setDownloadTransferList(autoDownloadTransferInfoList);
                    transferDownloadManager.doDownload();
                }
            }

        } else {
            // Without the Wi-Fi-only preference any network is accepted, so only isOnline is
            // checked; the sorting below matches the branch above.
            if ((boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "isOnline", false)) {

                List<TransferInfo> autoUploadTransferInfoList = new ArrayList<>();
                List<TransferInfo> autoDownloadTransferInfoList = new ArrayList<>();
                List<TransferInfo> autoTransferInfoList = new ArrayList<>();
                if (!TextUtils.isEmpty(currentSn)) {
                    autoTransferInfoList = HSTransferTaskDao.getInstance().queryAllTasksByDeviceSN(currentSn);
                }
                for (int i = 0; i < autoTransferInfoList.size(); i++) {
                    if (autoTransferInfoList.get(i).getToDev().equals("local")) {
                        if (autoTransferInfoList.get(i).getState() == 3
                                || autoTransferInfoList.get(i).getState() == 0
                                || autoTransferInfoList.get(i).getState() == 8
                                || autoTransferInfoList.get(i).getState() == 5
                                || autoTransferInfoList.get(i).getState() == 9) {
                            autoDownloadTransferInfoList.add(autoTransferInfoList.get(i));
                        }
                    } else {
                        if (autoTransferInfoList.get(i).getState() == 3
                                || autoTransferInfoList.get(i).getState() == 0
                                || autoTransferInfoList.get(i).getState() == 8
                                || autoTransferInfoList.get(i).getState() == 5
                                || autoTransferInfoList.get(i).getState() == 9) {
                            if ("folder".equals(autoTransferInfoList.get(i).getFileExtraName())) {
                                List<TransferInfo> itemInfoList = HSTransferFolderItemTaskDao.getInstance().queryFileTask(autoTransferInfoList.get(i).getTaskUniqueId());
                                autoTransferInfoList.get(i).setItemList(itemInfoList);
                            }
                            autoUploadTransferInfoList.add(autoTransferInfoList.get(i));
                        }
                    }

                }

                if (autoUploadTransferInfoList.size() > 0) {
                    HSH100DBTransferUploadManager transferUploadManager = new HSH100DBTransferUploadManager();
                    transferUploadManager.setUploadTransferLists(autoUploadTransferInfoList);
                    transferUploadManager.doUpload();
                }

                if (autoDownloadTransferInfoList.size() > 0) {
                    HSH100DBTransferDownloadManager transferDownloadManager = new HSH100DBTransferDownloadManager();
                    transferDownloadManager.setDownloadTransferList(autoDownloadTransferInfoList);
                    transferDownloadManager.doDownload();
                }
            }
        }
    }

    public void setUploadTransferLists(List<TransferInfo> transferLists) {
        // Assigns the caller's list object itself as the shared queue, so later changes through
        // either reference affect both.
        HSH100DBTransferUploadManager.transferLists = transferLists;
    }
}
