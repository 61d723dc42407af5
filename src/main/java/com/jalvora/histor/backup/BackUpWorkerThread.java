/*
 * Runs a WeChat backup on its own thread. It uploads the files from a map of backup type to file
 * list to the device's /rest/1.1/file endpoint, one file at a time. For each file, run() calls
 * checkContinue(), which either starts a fresh upload or asks the device how much of an earlier
 * attempt it holds and then uploads only the remaining tail. run() then polls the volatile
 * isUploading flag until an HTTP callback, a retry or a state change clears it. Shared fields such
 * as fileItem, backupState, progress and offsetSize describe the file in flight and are reset
 * before each one. Most state changes go through updateViewStatus(), which saves the state with
 * HSHBackupDao, posts a refresh event on EventBus, and then either stops the loop (states 2, 3, 4,
 * 6, 8, 9) or schedules a retry five seconds later (state 5).
 */
package com.jalvora.histor.backup;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalvora.histor.R;
import com.jalvora.histor.backup.bean.ThumbnailUtil;
import com.jalvora.histor.backup.bean.WechatBackupBean;
import com.jalvora.histor.backup.bean.WechatBackupUtil;
import com.jalvora.histor.bean.HSBackUpBean;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.logger.XLog;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100BackupOKHttp;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.statistics.backup.HSBackupTriggerManager;
import com.jalvora.histor.transferlist.backup.h100andH90.BackupInfo;
import com.jalvora.histor.transferlist.backup.impl.HSHBackupDao;
import com.jalvora.histor.transferlist.transfer.TransferInfo;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToolUtils;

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
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance makes one pass over its map. Other code can change backupState through
 * refreshBackupState() while the pass runs, and a state of 6 set that way is seen by
 * checkContinue() before the next attempt and by the failure callbacks.
 */
public class BackUpWorkerThread extends Thread {

    public static final String TAG = "liuzf_wechat_task";

    /**
     * Keyed by backup type. run() iterates each list through a copy, and init() seeds
     * remainTaskCount with the sum of the list sizes.
     */
    private Map<WechatBackupBean.BackupType, List<HSFileItem>> wechatBackUpMap;
    /**
     * The file currently in flight. The HTTP callbacks, updateBackupDB(), updateTransferring() and
     * the temp-file naming all read it, so run() must set it before calling checkContinue().
     */
    private HSFileItem fileItem;
    /**
     * run() sets this true before each file and then blocks while it stays true. Success, a
     * missing file and the stop states clear it; state 5 sets it true again so run() keeps waiting
     * through retries of the same file.
     */
    private volatile boolean isUploading = false;
    /**
     * Codes used in this class: 0 while uploading, 2 when the master switch is off or the server
     * returns -2040, 4 when all files are done, 5 for a failure that is retried, 6 for a manual
     * stop, 8 for a mobile network while mobile backup is disabled, and 9 when offline. Code 3 is
     * only preserved and re-reported.
     */
    private int backupState;
    private String uuid;
    private String deviceSn;
    private String userName;
    private String h100AccessToken;
    private String h100SaveGateway;
    /**
     * URL-encoded name of the WeChat backup folder. init() computes it once and doUploadH100() and
     * doCheckContinue() send it as dir_name.
     */
    private String encodeDirName;
    /**
     * Starts at the total file count and drops by one after each file that finishes without a
     * stop. It is also stored as the total count in the database record and in progress events, so
     * those show how many files remain.
     */
    private AtomicInteger remainTaskCount = new AtomicInteger(0);
    /**
     * Folder for the tail copies made when resuming. Each copy is named after the source file and
     * is deleted when that file's upload succeeds.
     */
    private String tempFile = Environment.getExternalStorageDirectory() + "/histor/.tempBackupFile/";

    /**
     * Percentage from 0 to 100 of the whole file, counting the bytes the device already held
     * before a resume.
     */
    private int progress = 0;
    private long mNetSpeed;
    /**
     * Bytes of the current file known to be on the device, including offsetSize.
     */
    private long h100FileCompleteSize = 0;
    /**
     * Set from the size the device reports in doCheckContinue(). The progress callbacks add it so
     * a resumed upload reports against the full file.
     */
    private long offsetSize = 0;  // 续传文件已上传的偏移值
    /**
     * Passed to every database query and record, so resume state and status are kept separately
     * per backup type.
     */
    private int type;
    /**
     * Runs the five-second retries. updateViewStatus() cancels it on any stop state, which
     * discards a pending retry.
     */
    private Timer timer = new Timer();
    /**
     * Set by the stop states. It makes run() skip the count decrement for the current file and
     * throw at the start of the next one.
     */
    private volatile boolean interrupt = false;

    /**
     * Keeps a reference to the caller's map rather than a copy; the file count is taken from it
     * when run() starts.
     */
    BackUpWorkerThread(Map<WechatBackupBean.BackupType, List<HSFileItem>> map, int type) {
        wechatBackUpMap = map;
        this.type = type;
    }

    /**
     * Only assigns the field, with no database write or event. Its effect appears later, where the
     * code compares backupState with 6 or 3.
     */
    void refreshBackupState(int state) {
        backupState = state;
    }

    @Override
    public void run() {
        // If no current device exists, init() returns early, leaving the device fields and
        // remainTaskCount as they were, and the loop still runs.
        init();
        try {
            for (Map.Entry<WechatBackupBean.BackupType, List<HSFileItem>> entry : wechatBackUpMap.entrySet()) {
                // Iterates a copy, so later changes to the caller's list do not alter this pass.
                List<HSFileItem> entryFileList = new ArrayList<>(entry.getValue());
                for (int i = 0; i < entryFileList.size(); i++) {
                    //当前是否是开启状态
                    if (!WechatBackupUtil.INSTANCE.judgeTypeIsOpen(entry.getKey())) {
                        // The break abandons the rest of this type's files without counting them
                        // and goes on to the next type.
                        XLog.e(TAG, "当前类型不存在", entry.getKey());
                        isUploading = false;
                        break;
                    }
                    // Checked before each file, so a stop raised during the previous file ends the
                    // thread through the catch below.
                    if (interrupt) {
                        throw new InterruptedException();
                    }
                    fileItem = entryFileList.get(i);
                    isUploading = true;
                    // checkContinue() returns once a request is issued, and the result arrives
                    // through callbacks. The wait loop below therefore holds the thread until
                    // isUploading is cleared.
                    checkContinue();
                    while (isUploading) {
                        try {
                            // An InterruptedException here is only printed, so only clearing
                            // isUploading ends this wait, not Thread.interrupt().
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // A stopped file is not counted as done; the next iteration then throws and
                    // ends the thread.
                    if(interrupt){
                        continue;
                    }
                    remainTaskCount.getAndDecrement();  //当前文件执行完毕，跳到下一个对象，计数递减
                }
            }
        } catch (InterruptedException e) {
            // Clears the flag so that it does not stay set after the thread ends.
            interrupt = false;
            XLog.e(TAG, Thread.currentThread().getName() + "线程被中断" + isInterrupted() + "是否活跃" + isAlive());
        }
    }

    /**
     * 备份前的准备工作
     */
    private void init() {
        HSDeviceBean deviceBean = HSDeviceInfo.getCurrentDevice();
        if (deviceBean == null) {
            return;
        }
        deviceSn = deviceBean.getSn();
        userName = deviceBean.getUserName();
        h100AccessToken = ToolUtils.getH100Token();
        String wechatDirName = ToolUtils.getWechatBackupName();
        uuid = ToolUtils.getMyUUID(HSApplication.getInstance());
        try {
            // Encoded once per run, because every file in the run goes into the same folder.
            encodeDirName = URLEncoder.encode(wechatDirName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        progress = 0;
        h100FileCompleteSize = 0;
        offsetSize = 0;
        mNetSpeed = 0;
        // Example: two types with 3 and 2 files give a starting count of 5.
        remainTaskCount.getAndSet(taskCount());
    }

    /**
     * 断点续传检查
     */
    private void checkContinue() {
        // Clears the per-file counters, so values from the previous file or a failed attempt do
        // not leak into the database or events. Timer retries also re-enter here for the same
        // file.
        progress = 0;
        h100FileCompleteSize = 0;
        offsetSize = 0;
        mNetSpeed = 0;
        //手动停止服务
        if (backupState == 6) {
            // updateViewStatus(6) clears isUploading and sets interrupt, which ends the loop.
            updateViewStatus(6);
            return;
        }
        File checkFile = new File(fileItem.getFilePath());
        if (!checkFile.exists()) {
            // A source file that no longer exists counts as done, so the final completion still
            // fires when the last file is gone.
            currentUploadSuccess();
            XLog.e(TAG,"checkData不存在" + fileItem.getFilePath());
            return;
        }
        // There is one record per device, user and type. A resume happens only when that record's
        // path matches this file, ignoring case, and it holds a nonzero suffix saved by an earlier
        // updateBackupDB().
        BackupInfo backupInfo = HSHBackupDao.getInstance().query(deviceSn, userName, type);
        boolean isNeedContinue = backupInfo != null && backupInfo.getFilePath() != null
                && backupInfo.getFilePath().equalsIgnoreCase(fileItem.getFilePath())
                && backupInfo.getTaskUniqueId() != 0;
        if (isNeedContinue) {
            XLog.e(TAG,"checkData续传" + fileItem.getFilePath());
            doCheckContinue();
        } else {
            XLog.e(TAG,"checkData直接上传" + fileItem.getFilePath());
            doUploadH100(checkFile, false);
        }
    }

    /**
     * backup to H100
     *
     * @param appendFile 是否是续传
     */
    private void doUploadH100(File uploadFile, boolean appendFile) {
        if (!uploadFile.exists()) {
            // Returns without any request, so clearing the flag is what lets run() move on.
            isUploading = false;
            return;
        }
        // parpareStartBackup() has already reported the blocking state; for states 2, 8 and 9 that
        // report cleared isUploading and set interrupt.
        if (parpareStartBackup()) return;
        String fileNameEncoded = null;
        try {
            fileNameEncoded = URLEncoder.encode(fileItem.getFileName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Read again on each attempt, so timer retries use the current token and gateway.
        h100AccessToken = ToolUtils.getH100Token();
        h100SaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(h100AccessToken) || TextUtils.isEmpty(h100SaveGateway) || !uploadFile.exists()) {
            // State 5 keeps isUploading true and schedules a retry of this same file five seconds
            // later.
            backupState = 5;
            updateViewStatus(backupState);
            return;
        }
        //初始化请求参数
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "wechat_backup_upload");
        params.put("file_name", fileNameEncoded);
        params.put("dir_name", encodeDirName);
        params.put("mtime", "" + fileItem.getModifyDate());
        params.put("stime", "" + fileItem.getModifyDate());
        params.put("ctime", "" + fileItem.getModifyDate());
        params.put("file_size", "" + fileItem.getFileSize());
        params.put("uuid", uuid);
        params.put("sub_dir", fileItem.getFolderName());
        params.put("sub_dir_uuid", fileItem.getFolderPath());
        params.put("type", "" + fileItem.getFileBackupType());

        // Sent as temp_suffix and saved in the backup record. A resume reads the saved value back
        // and sends it again in doCheckContinue() and in the appended upload.
        long temp_suffix = 0;
        //判断续传标志
        if (appendFile) {
            params.put("append", "yes");
            BackupInfo backupInfo = HSHBackupDao.getInstance().query(deviceSn, userName, type);
            if (null != backupInfo) {
                params.put("temp_suffix", "" + backupInfo.getTaskUniqueId());
                temp_suffix = backupInfo.getTaskUniqueId();
            }
        } else {
            // A fresh upload gets a new microsecond value; for example, 123456789000 ns gives
            // 123456789.
            temp_suffix = System.nanoTime() / 1000;
            params.put("temp_suffix", "" + temp_suffix);
        }

        //恢复备份状态
        if (backupState != 6 && backupState != 3)
            backupState = 0;
        //新增任务收录之前更新任务状态
        updateBackupDB(backupState, temp_suffix);

        XLog.d(TAG, "doUploadH100: " + params.toString());
        HSBackupTriggerManager.getInstance().backupTriggerMonitor("wechat_backup", HSBackupTriggerManager.TRIGGER);
        HSH100BackupOKHttp.getInstance().upload("wechat_backup_flag",
                h100SaveGateway + "/rest/1.1/file",
                params,
                uploadFile,
                new JsonResponseHandler() {
                    @Override
                    public void onProgress(long progress, long total) {
                        super.onProgress(progress, total);
                        // Guards the division below against a zero total.
                        if (total != 0) {
                            h100FileCompleteSize = offsetSize + progress;
                            // Example: offsetSize 600 with 200 of 400 tail bytes sent gives
                            // (200+600)/(400+600)*100 = 80, and a complete size of 800.
                            BackUpWorkerThread.this.progress = Math.round((float) (progress + offsetSize) / (total + offsetSize) * 100);
                            updateTransferring();
                        }
                    }

                    @Override
                    public void onProgressWithSpeed(long progress, long total, long speed) {
                        super.onProgressWithSpeed(progress, total, speed);
                        // Keeps the last nonzero speed, so a zero sample does not blank the
                        // displayed rate.
                        if (speed != 0) {
                            mNetSpeed = speed;
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        XLog.e(TAG, "onSuccess  " + response.toString());
                        // Removes any tail copy for this file name, whether or not this upload was
                        // a resume.
                        File tempFile = new File(BackUpWorkerThread.this.tempFile + fileItem.getFileName());
                        if (tempFile.exists()) tempFile.delete();  //上传完成后删除续传临时文件
                        // A "path" field is taken as success. currentUploadSuccess() clears
                        // isUploading, so run() goes on to the next file while the thumbnail
                        // upload starts.
                        if (response.has("path")) {
                            currentUploadSuccess();
                            try {
                                String absolutePath = response.get("path").toString();
                                TransferInfo transferInfo = new TransferInfo();
                                transferInfo.setTargetPath(absolutePath);
                                transferInfo.setFileSource(fileItem.getFilePath());
                                transferInfo.setFileName(fileItem.getFileName());

                                String fileName = fileItem.getFileName();
                                // Takes the text after the last dot in lower case; a name without
                                // a dot yields the whole name.
                                String fileType = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
                                if (HSTypeResource.get().isImageFile(fileType)) {
                                    ThumbnailUtil.INSTANCE.uploadImageThumbnail(transferInfo);
                                } else if (HSTypeResource.get().isVideoFile(fileType)) {
                                    ThumbnailUtil.INSTANCE.uploadVideoThumbnail(transferInfo);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                backupState = 5;
                                updateViewStatus(backupState);
                            }

                        } else {
                            backupState = 5;
                            updateViewStatus(backupState);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        XLog.e(TAG, "statusCode= " + statusCode + "  error_msg=  " + response);
                        XLog.e(TAG, "backupState=" + backupState);
                        // Checked in order: a manual stop is reported again, status -2040 becomes
                        // state 2, a state of 3 is reported again, and anything else becomes state
                        // 5 with a retry.
                        if (backupState == 6) {
                            updateViewStatus(backupState);
                        } else {
                            if (statusCode == -2040) {
                                backupState = 2;
                                updateViewStatus(backupState);
                            } else if (backupState == 3) {
                                updateViewStatus(backupState);
                            } else {
                                backupState = 5;
                                updateViewStatus(backupState);
                            }
                        }
                    }
                });
    }

    /**
     * 断点续传
     */
    private void doCheckContinue() {
        // Clears isUploading itself when the backup cannot start, so run() leaves the wait for
        // this file.
        if (parpareStartBackup()) {
            isUploading = false;
            return;
        }
        // check file for continue backup
        File file = new File(fileItem.getFilePath());
        h100AccessToken = ToolUtils.getH100Token();
        h100SaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(h100AccessToken) || TextUtils.isEmpty(h100SaveGateway) || !file.exists()) {
            backupState = 5;
            updateViewStatus(backupState);
            return;
        }

        String fileNameEncoded = null;
        try {
            fileNameEncoded = URLEncoder.encode(fileItem.getFileName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Map<String, Object> param = new HashMap<>();
        param.put("access_token", h100AccessToken);
        param.put("action", "wechat_backup_upload");
        param.put("file_name", fileNameEncoded);
        param.put("dir_name", encodeDirName);
        param.put("mtime", "" + fileItem.getModifyDate());
        param.put("stime", "" + fileItem.getModifyDate());
        param.put("ctime", "" + fileItem.getModifyDate());
        param.put("file_size", "" + fileItem.getFileSize());
        param.put("uuid", uuid);
        param.put("sub_dir", fileItem.getFolderName());
        param.put("sub_dir_uuid", fileItem.getFolderPath());

        // Not null here, because checkContinue() calls this method only after finding a matching
        // record.
        BackupInfo backupInfo = HSHBackupDao.getInstance().query(deviceSn, userName, type);
        long suffix = backupInfo.getTaskUniqueId();
        param.put("temp_suffix", "" + suffix);
        // Mode 3 with the saved temp_suffix asks the device about the partial file. The "size" in
        // the reply is used as the number of bytes it already holds.
        param.put("mode", "3");
        param.put("type", "" + fileItem.getFileBackupType());

        if (backupState != 6 && backupState != 3)
            backupState = 0;

        XLog.d(TAG, "doUploadH100: " + param.toString());

        // Sent as a post with an empty body; only the parameters matter.
        HSH100BackupOKHttp.getInstance().post("wechat_backup_flag",
                h100SaveGateway + "/rest/1.1/file",
                param,
                "",
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        if (response.has("path")) {
                            // State 0 goes to the default case of updateViewStatus(), so it only
                            // saves the state and posts a refresh.
                            backupState = 0;
                            updateViewStatus(backupState);
                            try {
                                long size = response.getLong("size");
                                // A size of 0 means nothing is held, so the file is uploaded from
                                // the start with a new suffix; otherwise only the bytes after the
                                // reported size are sent.
                                if (0 == size) {
                                    doUploadH100(new File(fileItem.getFilePath()), false);
                                    offsetSize = 0;
                                } else {
                                    offsetSize = size;
                                    uploadContinueFile(size);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            backupState = 5;
                            updateViewStatus(backupState);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        if (backupState == 6) {
                            updateViewStatus(backupState);
                        } else {
                            if (statusCode == -2040) {
                                backupState = 2;
                                updateViewStatus(backupState);
                            } else if (backupState == 3) {
                                updateViewStatus(backupState);
                            } else {
                                backupState = 5;
                                updateViewStatus(backupState);
                            }
                        }
                        XLog.e(TAG, "statusCode= " + statusCode + "  error_msg=  " + response);
                    }
                });
    }

    /**
     * Copies the part of the source file after offSet into the temp folder on a new thread. It
     * then posts doUploadH100(destFile, true) to the main looper, which uploads that copy with
     * append set.
     */
    private void uploadContinueFile(long offSet) {
        if (!new File(fileItem.getFilePath()).exists()) {
            isUploading = false;
            return;
        }
        final File sourceFile = new File(fileItem.getFilePath());
        // Deleting an earlier copy first ensures the tail is written into an empty file.
        final File destFile = new File(tempFile + fileItem.getFileName());
        if (destFile.exists()) {
            destFile.delete();
        }
        destFile.getParentFile().mkdirs();
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start_flag = offSet; // 从已上传的偏移处开始读文件
                // Example: a 2500-byte source with offset 1000 gives 1500 bytes to copy.
                long length_flag = sourceFile.length() - offSet; // 读取文件内容的长度
                RandomAccessFile randomAccessFile = null;
                BufferedOutputStream random_os = null;
                try {
                    randomAccessFile = new RandomAccessFile(sourceFile, "r");
                    random_os = new BufferedOutputStream(new
                            FileOutputStream(destFile));
                    randomAccessFile.seek(start_flag);
                    int r_byteRead = 0;
                    byte[] r_byte = new byte[1024];
                    // Reads in 1024-byte blocks. When a block exceeds the bytes still needed, only
                    // the remainder is written; for 1500 bytes, that is 1024 bytes and then 476
                    // bytes.
                    while (-1 != (r_byteRead = randomAccessFile.read(r_byte)))
                        if ((length_flag - r_byteRead) < 0) {
                            random_os.write(r_byte, 0, (int) length_flag);
                            break;
                        } else {
                            random_os.write(r_byte, 0, r_byteRead);
                            length_flag = length_flag - r_byteRead;
                        }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (null != randomAccessFile)
                            randomAccessFile.close();
                        if (null != random_os)
                            random_os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The upload request is therefore built and issued on the main thread rather than
                // on this copy thread.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        doUploadH100(destFile, true);
                    }
                });
            }
        }).start();
    }

    /**
     * 一个文件备份成功后重置变量
     */
    private void currentUploadSuccess() {
        // Clears the wait in run(). A count of 1 means this is the last file, because run()
        // decrements only after this returns; with 3 files, the third success sees 1.
        isUploading = false;
        if (remainTaskCount.get() == 1) {
            updateBackupSuccess();
        }
    }

    /**
     * 统计任务总数
     */
    private int taskCount() {
        // Sums the list sizes across every type; an empty map yields 0.
        int count = 0;
        for (Map.Entry<WechatBackupBean.BackupType, List<HSFileItem>> entry : wechatBackUpMap.entrySet()) {
            count += entry.getValue().size();
        }
        return count;
    }

    /**
     * backup inform_log code is 2143
     */
    private void sendInform_log() {
        // Uses the token and gateway from the last attempt, skips the report if either is empty,
        // and only logs the reply.
        if (TextUtils.isEmpty(h100AccessToken) || TextUtils.isEmpty(h100SaveGateway)) return;
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "inform_log");
        params.put("code", "2143");
        params.put("client", ToolUtils.getPhoneName());
        HSH100OKHttp.getInstance().get(h100SaveGateway + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                XLog.e(TAG,response.toString());
            }

            @Override
            public void onFailure(int statusCode, String response) {
                XLog.e(TAG,"error_msg= " + response);
            }
        });
    }

    /**
     * Writes the current file's path, size, progress, speed and remaining count with the given
     * state. The suffix is set only when it is nonzero.
     */
    private void updateBackupDB(int backupState, long suffix) {
        BackupInfo info = new BackupInfo();
        info.setDeviceSerialNum(deviceSn);
        info.setUser(userName);
        info.setState(backupState);
        info.setTitle(HSApplication.getInstance().getString(R.string.wechat_backup));
        info.setDetail(HSApplication.getInstance().getString(R.string.local) + "-" + StringDeviceUitl.getStringByDevice(R.string.h100, -1));
        info.setFilePath(fileItem.getFilePath());
        info.setFileSize(fileItem.getFileSize());
        info.setTotalCount(remainTaskCount.get());
        info.setProgress(progress);
        info.setNetSpeed(mNetSpeed);
        info.setCompleteSize(h100FileCompleteSize);
        info.setType(type);
        if (suffix != 0) {
            info.setTaskUniqueId(suffix);
        }
        HSHBackupDao.getInstance().updateBackupData(info);
    }

    /**
     * Called from each progress callback; it posts a snapshot of the current file's progress on
     * EventBus.
     */
    private void updateTransferring() {
        HSBackUpBean mBackUpBean = new HSBackUpBean();
        mBackUpBean.setFilePath(fileItem.getFilePath());
        mBackUpBean.setProgress(progress);
        mBackUpBean.setState(backupState);
        mBackUpBean.setNetworkSpeed(mNetSpeed);
        mBackUpBean.setTotalSize(fileItem.getFileSize());
        mBackUpBean.setCompleteSize(h100FileCompleteSize);
        mBackUpBean.setTotalCount(remainTaskCount.get());
        mBackUpBean.setBackUpOperate(HSBackUpBean.BackUpOperate.WECHAT_BACK_UP);
        EventBus.getDefault().post(mBackUpBean);
    }

    /**
     * 将定时任务放入到子线程中
     */
    private void timerRefresh() {
        // The master switch is read once, when the retry is scheduled; the online flag is read
        // when the task fires.
        boolean isChecked = WechatBackupUtil.INSTANCE.initBackupBean().getWechatAllStatus();
        // Only state 5 schedules a retry; all other states return without one.
        if (backupState == 5) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    boolean isOnline = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "isOnline", false);
                    if (isChecked) {
                        if (isOnline) {
                            XLog.e(TAG,"timerRefresh   autoBackup");
                            // Runs on the timer thread and retries the same fileItem. It resumes
                            // if the saved record matches this file.
                            checkContinue();
                        } else {
                            backupState = 9;
                            updateViewStatus(backupState);
                        }
                    } else {
                        backupState = 2;
                        updateViewStatus(backupState);
                    }
                }
            }, 5 * 1000);
        }
    }

    /**
     * 上传前的准备工作：备份开关、在线状态、连接方式等进行判断
     *
     * @return 是否不能开始上传
     */
    private boolean parpareStartBackup() {
        WechatBackupBean bean = WechatBackupUtil.INSTANCE.initBackupBean();
        // Also refreshes the app-wide Wi-Fi flag before the checks.
        HSApplication.bH100ConnectedIsWifi = HSH100Util.isWifiConnnected(HSApplication.mContext);
        boolean isOnline = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "isOnline", false);
        // Checks the master switch first, then the online flag, then mobile network against the
        // mobile switch. It returns true with state 2, 9 or 8 respectively.
        if (bean.getWechatAllStatus()) {
            if (isOnline) {
                //判断连接和网络状态,是否停止
                if (ToolUtils.isMoblieNetwork(HSApplication.getContext()) && !bean.getWechatMobileStatus()) {
                    backupState = 8;
                    updateViewStatus(backupState);
                    return true;
                }
            } else {
                backupState = 9;
                updateViewStatus(backupState);
                return true;
            }
        } else {
            backupState = 2;
            updateViewStatus(backupState);
            return true;
        }
        return false;
    }

    /**
     * 上传完所有的文件后，通知UI更新
     */
    private void updateBackupSuccess() {
        // Sends the completion log first, then saves state 4 with the completion time.
        sendInform_log();
        BackupInfo info = new BackupInfo();
        info.setDeviceSerialNum(deviceSn);
        info.setUser(userName);
        info.setState(4);
        info.setType(type);
        // Uses the pattern year.month.day, two spaces, then hours:minutes.
        info.setCompleteTime(ToolUtils.dateToString(System.currentTimeMillis(), "yyyy.MM.dd  HH:mm"));
        HSHBackupDao.getInstance().updateBackupData(info);
        EventBus.getDefault().post("refresh_h100_Backup_WeChat_State");
    }

    /**
     * H100更新布局
     */
    public void updateViewStatus(final int state) {
        XLog.e(TAG, state);
        // Saves the state and posts the same refresh string for every code before acting on it.
        HSHBackupDao.getInstance().updateBackupState(deviceSn, userName, state, 4);
        EventBus.getDefault().post("refresh_h100_Backup_WeChat_State");
        // These states end the pass: the wait is released, interrupt makes run() stop at the next
        // file, and pending retries are cancelled.
        switch (state) {
            case 2:
            case 3:
            case 4:
            case 6:
            case 8:
            case 9:
                XLog.e(TAG,"线程中断");
                isUploading = false;
                interrupt = true;
                timer.cancel();
                XLog.e(TAG,isAlive());
                break;
            case 5:
                // Keeps run() waiting on the current file while the retry is scheduled.
                isUploading = true;
                XLog.e(TAG,"网络异常定时重试");
                timerRefresh();
                break;
            default:
                break;
        }
    }
}
