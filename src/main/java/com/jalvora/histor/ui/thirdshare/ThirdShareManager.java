/*
 * Queues files and folders received from other apps for upload to a storage device, choosing the
 * H100 or W100 route from the device field, which holds a string resource id used as a type tag.
 * Callers fill the task list with addFileItem and then call uploadFile. Folders are expanded by
 * the recursive getFileList into a flat file list plus a list of target folder paths; it writes
 * into shared fields that must be reset before each call. H100 batches and newer W100 batches go
 * to database-backed transfer managers. Older W100 devices get files only, posted one at a time
 * through doUpload, whose callbacks use the success and failure counters to pick the next index.
 */
package com.jalvora.histor.ui.thirdshare;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.transferlist.internalcopy.HSUploadFileManager;
import com.jalvora.histor.transferlist.transferPart.HSH100DBTransferUploadManager;
import com.jalvora.histor.transferlist.transferPart.HSTransferUploadManager;
import com.jalvora.histor.transferlist.transferPart.HSW100DBTransferUploadManager;
import com.jalvora.histor.ui.activities.h100.HSHardwareAndDeviceActivity;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.utils.DateUtils;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方分享文件上传到设备的工具类
 */

public class ThirdShareManager {

    /**
     * Items queued by the share screen; uploadFile reads them, and nothing in this class except
     * clearFileItem empties them.
     */
    private ArrayList<HSFileItemForOperation> tasks = new ArrayList<>();
    //默认设置为H100
    private int device = R.string.h100;
    private boolean login = true;
    private Callback callback;
    private static ThirdShareManager instance;
    /**
     * Rebuilt for each folder and filled by getFileList with every non-hidden file under it.
     */
    private List<HSFileItem> fileItemList;
    /**
     * Rebuilt for each folder; holds the device-side path of the folder and of each subfolder.
     */
    private List<String> folderPathList;
    private String localPath = "/";
    private String targetPath = "/";
    /**
     * failCount, cloudCount and totalNum drive the sequential W100 upload chain in doUpload.
     */
    private int failCount = 0;
    private int cloudCount = 0;
    private long cloudfileCompleteSize = 0;
    private long cloudfiletmpSize = 0; // 云上传的过程中的每个文件的总大小
    private Boolean isCancel = false;
    private int totalNum;
    private List<Map<String, String>> uploadParams = new ArrayList<>();
    private ArrayList<File> uploadFiles = new ArrayList<>();
    private List<HSFileItemForOperation> mW100FileList = new ArrayList<>();
    private List<HSFileItemForOperation> mH100FileList = new ArrayList<>();
    private boolean haveTask;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Created on the first call and reused afterwards, so the task list and counters persist
     * across screens.
     */
    public static ThirdShareManager getInstance() {
        if (instance == null) {
            instance = new ThirdShareManager();
        }
        return instance;
    }

    private ThirdShareManager() {

    }


    public void addFileItem(HSFileItemForOperation item) {
        tasks.add(item);
    }

    public void clearFileItem() {
        tasks.clear();
    }

    public ArrayList<HSFileItemForOperation> getFileItems() {
        return tasks;
    }

    public int getDevice() {
        return device;
    }

    public void setDevice(int device) {
        this.device = device;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    /*
     * 判断磁盘空间状态
     */
    public void getDiskState(Context context) {
        // Any device value other than h100 takes the W100 branch here, unlike uploadFile, which
        // requires w100 exactly.
        if (R.string.h100 == device) {
            // 获取H100可用空间
            HSUploadFileManager.getInstance().getH100AvalueDisk(context);
        } else {
            HSUploadFileManager.getInstance().getW100AvalueDisk(context);
        }
    }

    public void getPath(Context context) {
        if (R.string.h100 == device) {
            // 增量获取H100是否存在上传路径
            HSUploadFileManager.getInstance().getDefaultUploadPath(context);
        } else {
            // 查看W100是否存在上传路径
            HSUploadFileManager.getInstance().judgeW100UploadPathExist(context);
        }
    }

    public void uploadFile(Context context) {

        // Fresh lists for each run, so items from an earlier upload are not queued again.
        mH100FileList = new ArrayList<HSFileItemForOperation>();
        mW100FileList = new ArrayList<HSFileItemForOperation>();
        // A device value that is neither h100 nor w100 queues nothing and shows no message.
        if (device == R.string.h100) {
            uploadToH100(context, tasks);
        } else {
            if (device == R.string.w100) {
                uploadFileOrFolderToW100(context, tasks);
            }
        }
    }


    private void uploadToH100(Context context, List<HSFileItemForOperation> list) {
        File file;
        for (int i = 0; i < list.size(); i++) {
            String path = list.get(i).getFileItem().getFilePath();
            file = new File(path);
            if (list.get(i).getFileItem().isDirectory()) {
                fileItemList = new ArrayList<HSFileItem>();
                folderPathList = new ArrayList<String>();
                // localPath becomes the parent folder without its trailing separator. For
                // /sdcard/DCIM/Trip, the name Trip starts at index 13, so substring(0, 12) gives
                // /sdcard/DCIM.
                localPath = path.substring(0, path.lastIndexOf(file.getName()) - 1);
                // Swaps the local parent for the default upload path, so /sdcard/DCIM/Trip maps to
                // that path plus /Trip.
                targetPath = path.replace(localPath, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH);
                folderPathList.add(targetPath);
                HSFileItem fileItem = new HSFileItem();

                // Must run after the two lists above are reset, because getFileList appends to
                // those fields rather than to local lists; its return value is not used.
                getFileList(file);

                HSFileItemForOperation fileItemForOperation = new HSFileItemForOperation();

                fileItem.setFilePath(file.getPath());
                fileItem.setFileSize(file.length());
                fileItem.setFileName(file.getName());

                // The EXIF DateTime tag is preferred as the modify date, with the file's
                // last-modified time as the fallback. If reading EXIF throws, the date stays
                // unset.
                try {
                    ExifInterface exifInterface = new ExifInterface(file.getPath());
                    String time = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                    if (!ToolUtils.isEmpty(time)) {
                        fileItem.setModifyDate(Long.valueOf(DateUtils.getTime(time)));
                    } else {
                        fileItem.setModifyDate(file.lastModified());
                    }
                } catch (IOException | StackOverflowError e) {
                    e.printStackTrace();
                }

                fileItemForOperation.setFileItem(fileItem);
                fileItemForOperation.setFileItemList(fileItemList);
                fileItemForOperation.setFolderPathList(folderPathList);

                // The folder is sent as one new item that carries its file list and folder paths,
                // rather than as the original queued item.
                mH100FileList.add(fileItemForOperation);

            } else {
                // The shared localPath keeps the parent of the last item processed, and that
                // single value is passed to saveData for the whole batch.
                localPath = path.substring(0, path.lastIndexOf(file.getName()) - 1);

                mH100FileList.add(list.get(i));
            }
        }
        if (mH100FileList.size() > 0) {
            // 判断是WIFI还是GPRS
            boolean wifiOnly = SharedPreferencesUtil.getInstance().isH100WifiUploadAndDownload();
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // 是否仅允许WIFI上传下载
            if (wifiOnly) {
                if (activeNetInfo != null) {
                    // Network types other than mobile and Wi-Fi match no case, so nothing is
                    // queued and no message is shown.
                    switch (activeNetInfo.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:// GPRS网络
                        {
                            // On mobile data with the Wi-Fi-only setting, nothing is queued; the
                            // dialog offers to open the hardware settings screen.
                            CustomDialog.Builder builder = new CustomDialog.Builder(context);
                            builder.setTitle(context.getString(R.string.tip));
                            builder.setMessage(context.getString(R.string.no_wifi_tip1));
                            builder.setPositiveButton(context.getString(R.string.go_setting),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            context.startActivity(new Intent(context, HSHardwareAndDeviceActivity.class));
                                            dialog.dismiss();
                                        }
                                    });
                            builder.setNegativeButton(context.getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.create().show();
                            break;
                        }
                        case ConnectivityManager.TYPE_WIFI:// WIFI网络
                        {
                            HSH100DBTransferUploadManager upload = new HSH100DBTransferUploadManager();
                            // A global marker set to upload before the tasks are saved.
                            HSApplication.CURRENT_TASK_FRAGMENT = "upload";
                            upload.saveData(context, mH100FileList, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH, localPath);
                            ToastUtil.showShortToast(R.string.add_task_tip);
                            // The callback fires only after tasks have been saved.
                            if (callback != null) callback.onSuc();
                            break;
                        }

                    }
                } else {
                    ToastUtil.showShortToast(R.string.network_error);
                }
            } else {
                // Without the Wi-Fi-only setting, any active network queues the batch. With no
                // network at all, nothing happens and no toast is shown.
                if (activeNetInfo != null) {
                    HSH100DBTransferUploadManager upload = new HSH100DBTransferUploadManager();
                    HSApplication.CURRENT_TASK_FRAGMENT = "upload";
                    upload.saveData(context, mH100FileList, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH, localPath);
                    ToastUtil.showShortToast(R.string.add_task_tip);
                    if (callback != null) callback.onSuc();
                }

            }
        } else {
            // Reached only when the task list is empty, since every queued item adds one entry
            // above.
            ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.h100_no_folder_upload, -1));
        }
    }


    /**
     * 处理上传文件或文件夹给W100设备
     *
     * @param list
     */
    private void uploadFileOrFolderToW100(Context context, List<HSFileItemForOperation> list) {
        // The device firmware version decides whether folders can be uploaded.
        boolean newVersion = HSW100Util.isNewVersion(context);
        mW100FileList = new ArrayList<HSFileItemForOperation>();
        if (!newVersion) {
            // 老版本仅支持上传文件
            uploadToW100(context, list);
        } else {
            // 新版本支持上传文件和文件夹
            File file;
            for (int i = 0; i < list.size(); i++) {
                String path = list.get(i).getFileItem().getFilePath();
                file = new File(path);
                if (list.get(i).getFileItem().isDirectory()) {
                    fileItemList = new ArrayList<HSFileItem>();
                    folderPathList = new ArrayList<String>();
                    // Folder expansion works exactly as in uploadToH100, including the single
                    // localPath kept from the last item.
                    localPath = path.substring(0, path.lastIndexOf(file.getName()) - 1);
                    targetPath = path.replace(localPath, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH);
                    folderPathList.add(targetPath);
                    HSFileItem fileItem = new HSFileItem();

                    getFileList(file);

                    HSFileItemForOperation fileItemForOperation = new HSFileItemForOperation();

                    fileItem.setFilePath(file.getPath());
                    fileItem.setFileSize(file.length());
                    fileItem.setFileName(file.getName());
                    try {
                        ExifInterface exifInterface = new ExifInterface(file.getPath());
                        String time = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                        if (!ToolUtils.isEmpty(time)) {
                            fileItem.setModifyDate(Long.valueOf(DateUtils.getTime(time)));
                        } else {
                            fileItem.setModifyDate(file.lastModified());
                        }
                    } catch (IOException | StackOverflowError e) {
                        e.printStackTrace();
                    }
                    fileItemForOperation.setFileItem(fileItem);
                    fileItemForOperation.setFileItemList(fileItemList);
                    fileItemForOperation.setFolderPathList(folderPathList);

                    mW100FileList.add(fileItemForOperation);

                } else {
                    localPath = path.substring(0, path.lastIndexOf(file.getName()) - 1);

                    mW100FileList.add(list.get(i));
                }
            }
            if (mW100FileList.size() > 0) {

                // Unlike the H100 route, no network or Wi-Fi check is made before saving.
                HSW100DBTransferUploadManager w100TransUpload = new HSW100DBTransferUploadManager();
                HSApplication.CURRENT_TASK_FRAGMENT = "upload";
                w100TransUpload.saveData(context, mW100FileList, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH, localPath);


                ToastUtil.showShortToast(R.string.add_task_tip);
                if (callback != null) callback.onSuc();
            } else {
                ToastUtil.showShortToast(context.getString(R.string.w100_no_folder_upload));
            }
        }
    }

    private void uploadToW100(Context context, List<HSFileItemForOperation> list) {
        File file;
        // The version is read again here. When it is false, files are posted directly through
        // UploadFileToW100; when it is true, they go through HSTransferUploadManager.
        boolean newVersion = HSW100Util.isNewVersion(context);
        mW100FileList = new ArrayList<HSFileItemForOperation>();
        // 只上传文件，跳过文件夹
        for (int i = 0; i < list.size(); i++) {
            String path = list.get(i).getFileItem().getFilePath();
            file = new File(path);
            // Folders are dropped and only plain files are kept.
            if (!list.get(i).getFileItem().isDirectory()) {

                mW100FileList.add(list.get(i));
            }
        }
        if (mW100FileList.size() > 0) {
            // Some items were folders and were skipped, so the user is told while the remaining
            // files still upload.
            if (mW100FileList.size() < list.size()) {
                Toast.makeText(context, context.getString(R.string.w100_no_folder_upload), Toast.LENGTH_SHORT).show();
            }
            if (newVersion) {
                HSTransferUploadManager tup = new HSTransferUploadManager();
                tup.saveData(context, mW100FileList, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH);
                ToastUtil.showShortToast(R.string.add_task_tip);
                if (callback != null) callback.onSuc();
            } else {
                UploadFileToW100(context, mW100FileList);
                ToastUtil.showShortToast(R.string.add_task_tip);
                if (callback != null) callback.onSuc();
            }

        } else {
            // Every queued item was a folder, so nothing is uploaded.
            Toast.makeText(context, context.getString(R.string.w100_no_folder_upload), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 上传文件至W100
     *
     * @param list
     */
    private void UploadFileToW100(Context context, List<HSFileItemForOperation> list) {

        String token = (String) SharedPreferencesUtil.getParam(context, "w100AccessToken", "");
        HSFileItem fileitem;
        cloudCount = 0;
        failCount = 0;
        // Resets the counters and lists that the doUpload callbacks read to find the next file.
        totalNum = list.size();
        cloudfileCompleteSize = 0;
        uploadParams = new ArrayList<Map<String, String>>();
        uploadFiles = new ArrayList<File>();
        File file;
        Map<String, String> params;
        for (int i = 0; i < list.size(); i++) {
            fileitem = list.get(i).getFileItem();
            if (!isCancel) {
                file = new File(fileitem.getFilePath());
                String actionToken = token;
                String actionUploadType = "upload";
                String actionPath = null;
                String actionSaveDir;
                try {
                    // UTF-8 is a standard charset, so the encoded file path is expected to be
                    // filled.
                    actionSaveDir = URLEncoder.encode(fileitem.getFilePath(), "UTF-8");
                    actionPath = actionSaveDir;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The modify date is sent in whole seconds: 1700000000123 ms becomes "1700000000".
                String actionModifyTime = fileitem.getModifyDate() / 1000 + "";
                params = new HashMap<String, String>();
                params.put("access_token", actionToken);
                params.put("action", actionUploadType);
                params.put("path", actionPath);
                params.put("mtime", actionModifyTime);

                // The params and file lists stay parallel; index i in one matches index i in the
                // other.
                uploadParams.add(params);
                uploadFiles.add(file);

            } else {

                HSOkHttp.getInstance().cancel(context);
            }
        }

        // Starts the chain with the first file; each later file is started from the previous
        // request's callback. This needs at least one entry in the lists.
        doUpload(context, uploadParams.get(0), uploadFiles.get(0));

    }


    /**
     * Posts one file and, when the response arrives, starts the next one, so uploads run strictly
     * one after another.
     */
    public void doUpload(Context context, Map<String, String> params, final File file) {
        String saveGateway = (String) SharedPreferencesUtil.getParam(context, "saveGateway", "");

        // Multipart upload to the gateway address stored in preferences plus the file REST path.
        HSOkHttp.getInstance().upload(context, saveGateway + "/rest/1.0/file", params, file,
                new JsonResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        failCount++;
                        if (!isCancel) {
                            // The next index is the number of finished requests, whether they
                            // succeeded or failed. With 3 files, success, failure and success give
                            // indexes 1, 2 and then 3, and 3 stops the chain.
                            int index = cloudCount + failCount;
                            if (index < totalNum) {
                                doUpload(context, uploadParams.get(index), uploadFiles.get(index));
                            }

                        }
                    }

                    @Override
                    public void onProgress(long currentSize, long totalSize) {
                        super.onProgress(currentSize, totalSize);
                    }

                    @Override
                    public void onSuccess(int code, final JSONObject response) {
                        cloudCount++;
                        // Adds the bytes of successfully sent files.
                        cloudfileCompleteSize += file.length();
                        if (!isCancel) {
                            int index = cloudCount + failCount;
                            if (index < totalNum) {
                                // The next upload is started before the response's code field is
                                // examined.
                                doUpload(context, uploadParams.get(index), uploadFiles.get(index));
                            }
                        }
                        // A success response can still carry an error code, which is passed to
                        // HSW100Util for handling.
                        if (response.has("code")) {
                            try {
                                int errorCode = (Integer) response.get("code");
                                HSW100Util.responseFailureProc(HSApplication.getInstance(), errorCode);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
    }


    /**
     * Walks a folder depth first, appending files to fileItemList and subfolder target paths to
     * folderPathList, so each folder's path comes before its subfolders. It returns null if the
     * folder is missing or cannot be listed, and otherwise returns the shared fileItemList.
     */
    private List<HSFileItem> getFileList(File strPath) {
        File[] filelist = strPath.listFiles();
        if (!strPath.exists()) {
            return null;
        }
        if (filelist == null) {
            return null;
        }
        for (File file : filelist) {
            // Hidden files and hidden folders, together with everything inside them, are skipped.
            if (!file.isHidden()) {
                if (!file.isDirectory()) {
                    HSFileItem fileitem = new HSFileItem();
                    // 文件名
                    String fileName = file.getName();
                    // The extension is the lowercased text after the last dot: IMG_01.JPG gives
                    // jpg. A name without a dot gives the whole name lowercased, since lastIndexOf
                    // returns -1.
                    String fileExtra = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
                    fileitem.setFileName(fileName);
                    fileitem.setExtraName(fileExtra);
                    fileitem.setFilePath(file.getPath());
                    fileitem.setFileSize(file.length());
                    fileitem.setModifyDate(file.lastModified());
                    fileItemList.add(fileitem);
                } else {
                    // Also overwrites the shared targetPath with the latest subfolder.
                    targetPath = file.getPath().replace(localPath, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH);
                    folderPathList.add(targetPath);
                    getFileList(file);
                }
            }
        }
        return fileItemList;
    }

    public boolean isHaveTask() {
        return haveTask;
    }

    /**
     * Set by the share screen once it has queued at least one item.
     */
    public void setHaveTask(boolean haveTask) {
        this.haveTask = haveTask;
    }

    /**
     * Notified when files have been queued or the direct W100 upload has been started.
     */
    public interface Callback {
        void onSuc();
    }
}
