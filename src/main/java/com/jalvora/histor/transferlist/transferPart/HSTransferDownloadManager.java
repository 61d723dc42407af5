/*
 * Queues downloads from a gateway's file REST endpoint to local storage and runs them one at a
 * time from a static queue whose head is the active task. saveData and addTask enqueue
 * TransferInfo entries and persist them. doDownload sends a file head to startDownload, and a
 * folder head through getFileInfo (count_dir), then getFileList (a streamed get_list that recurses
 * into subfolders), then downloadFolder and startDownloadFolder, which fetch the collected child
 * files in turn. Finish and failure callbacks update the task DAOs, post EventBus events, set
 * HSApplication.isDownloadRunning, remove the head and mostly call doDownload again through a
 * main-looper Handler.
 */
package com.jalvora.histor.transferlist.transferPart;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.EventMsgBean;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.w100.HSListBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.network.response.ResponseHandler;
import com.jalvora.histor.transferlist.transfer.TransferInfo;
import com.jalvora.histor.transferlist.transferPart.db.HSTransferFolderItemTaskDao;
import com.jalvora.histor.transferlist.transferPart.db.HSTransferInfo;
import com.jalvora.histor.transferlist.transferPart.db.HSTransferTaskDao;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okio.Buffer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载类
 */

public class HSTransferDownloadManager {
    /**
     * Static, so every instance shares it; index 0 is the task being downloaded, and the callbacks
     * remove it when that task finishes, fails or pauses. setDownloadTransferList swaps in another
     * list.
     */
    private static List<TransferInfo> transferInfoList = new ArrayList<>();
    /**
     * Tasks created by the latest saveData call, kept apart so they can be taken back out of the
     * queue when free space is short, and so only they are written to the database.
     */
    private List<TransferInfo> tempTransferInfoList = new ArrayList<>();
    /**
     * Holds the TransferInfo last reported on EventBus; the progress callbacks point it at the
     * task in progress, and the finish paths then update and post that same object.
     */
    TransferInfo info = new HSTransferInfo();
    /**
     * Subfolders found so far while listing the current folder task, across all recursion levels;
     * its size is compared with dir_count to detect the end of the listing.
     */
    private List<TransferInfo> dirTransferInfoList = new ArrayList<>();
    /**
     * Child files of the current folder task still to download, in listing order; getFileInfo
     * replaces it for each folder task, downloadFolder starts index 0 and onFinish removes the
     * finished entry. It stays null until the first folder task runs.
     */
    private List<TransferInfo> fileDirTransferInfoList;

    /**
     * Access token and gateway base URL, read from SharedPreferences; request URLs are built by
     * appending paths and query parameters to the gateway value.
     */
    private String mW100AccessToken;
    private String mSaveGateway;
    /**
     * Byte counters for the speed timer: the timer task divides their difference by 10 and then
     * moves the start to the end.
     */
    private long curStartSize = 0, curEndSize = 0;
    private long speed;
    /**
     * Bytes of child files already finished in the current folder task; each file's progress adds
     * it so the folder's bar keeps growing across files. It is reset when a listing completes.
     */
    private long transferredlength;
    /**
     * Sum of the plain file sizes picked in the latest saveData call, compared with free external
     * storage; folder sizes are left out because they are only known after count_dir.
     */
    private long totalSize;

    /**
     * Bytes of the current file already on disk, sent as the offset query parameter so the gateway
     * continues from there; isContinue is true when a file already existed at the target path.
     */
    public long offset;
    public boolean isContinue;

    boolean isToastShow = false;

    /**
     * Set once the listing has produced every expected entry, so that a failure reported by the
     * long connection after that point does not fail the folder task.
     */
    private boolean isListingDone = false;

    Timer mTimer = null;

    // 根据区间内已下载的大小估算下载速度
    TimerTask downloadTimerTask = new TimerTask() {
        @Override
        public void run() {
            // Each run takes the bytes added since the last run, divided by 10, as the speed, then
            // starts the next window at curEndSize.
            speed = (curEndSize - curStartSize) / 10;
            curStartSize = curEndSize;
            KLog.i("downloadSpeed", speed);
        }

        @Override
        public boolean cancel() {
            // Cancelling this task also cancels the whole Timer, which stops every task scheduled
            // on it; mTimer must be non-null here or a NullPointerException is thrown.
            mTimer.cancel();
            return super.cancel();
        }
    };

    /**
     * 设置下载任务队列
     */
    public void setDownloadTransferList(List<TransferInfo> list) {
        // The given list object becomes the queue itself, so later adds and removes here change
        // the caller's list too.
        transferInfoList = list;
    }

    /**
     * 保存数据到本地
     */
    public void saveData(final Context context, final List<HSFileItemForOperation> fileList, String saveFolder){
        // 默认下载路径末尾没有 / ，在这里补上
        if (saveFolder.equals(Environment.getExternalStorageDirectory() + "")) saveFolder += "/";
        // Turns selected items into queued tasks and starts the queue; returns silently when the
        // stored gateway or token is empty. Example: picking files of 10 MB and 20 MB plus one
        // folder queues three tasks, with totalSize 30 MB.
        mW100AccessToken =  (String) SharedPreferencesUtil.getParam(context, "w100AccessToken", "");
        mSaveGateway = (String) SharedPreferencesUtil.getParam(context, "saveGateway", "");
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mW100AccessToken)) {
            return;
        }

        totalSize = 0;
        tempTransferInfoList.clear();
        for (int i = 0; i < fileList.size(); i++) {
            TransferInfo info = new TransferInfo();
            HSFileItem item = fileList.get(i).getFileItem();
            // Items without a file item, and names that are empty, ".", "..", or contain a
            // separator or NUL, are skipped and never queued.
            if (item != null && isPlainName(item.getFileName())) {

                String sourcePath = item.getFilePath();
                String newSource = null;
                try {
                    // The server path is URL-encoded once here; the encoded source later goes into
                    // the download URL unchanged, and child sources are built by appending encoded
                    // segments to it.
                    newSource = URLEncoder.encode(sourcePath, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The local name comes from FileUtil.createNewFileName for the save folder, and
                // the target path joins it to saveFolder with no separator added, which is why
                // saveFolder needs its trailing slash.
                String fileName = FileUtil.createNewFileName(saveFolder, item.getFileName());
                // The id is System.nanoTime() in microseconds as a decimal string; failFolderTask
                // and the DAO updates match tasks by it.
                info.setTaskUniqueId(System.nanoTime()/1000 + "");
                info.setTargetFolder(saveFolder);
                info.setFileName(fileName);
                info.setFileSource(newSource);
                info.setTargetPath(saveFolder + fileName);
                info.setItemType(0);
                // State 3 is the same value addTask writes for tasks put back into the queue.
                info.setState(3);
                info.setFromDev(context.getString(R.string.w100));
                info.setToDev(context.getString(R.string.local));
                info.setTotalLength(item.getFileSize());
                info.setFolderName(item.getFileName());
                // Only files count toward the space check; a folder's total size is fetched from
                // count_dir when it runs and written to the database there.
                if (!item.isDirectory()) {
                    totalSize += item.getFileSize();
                    info.setFileType(TransferInfo.TASK_FILE);
                } else {
                    info.setFileType(TransferInfo.TASK_FOLDER);
                }
                transferInfoList.add(info);
                tempTransferInfoList.add(info);
            }
        }
        // 检查SD卡可用空间是否大于下载文件总和
        if (FileUtil.getSdAvailableSize(Environment.getExternalStorageDirectory().getPath()) < totalSize) {
            // When space is short, only this call's tasks are taken back out, nothing reaches the
            // database, and a dialog reports the failure.
            transferInfoList.removeAll(tempTransferInfoList);
            new CustomDialog.Builder(context)
                    .setTitle(context.getString(R.string.copy_fail_no_free))
                    .setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
            return;
        }
        if (tempTransferInfoList.size() > 0) {
            saveToDB(tempTransferInfoList);
        }
        // The queue may already hold earlier tasks, so the toast appears only when the queue is
        // empty after this call, for example when every item was skipped.
        if (transferInfoList.size() > 0) {
            // While a download is running the new tasks just wait; the running chain reaches them
            // through its own doDownload calls.
            if (!HSApplication.isDownloadRunning) {
                doDownload();
            }
        } else {
            ToastUtil.showShortToast(context.getString(R.string.w100_no_folder_download));
        }
    }

    /**
     * Asks the gateway for count_dir on the folder to learn how many subfolders and files to
     * expect and its total size, then either completes an empty folder or starts the listing. The
     * per-folder lists and isListingDone are reset first because the listing callbacks fill and
     * test them. Missing keys, a JSON error or a request failure all go to failFolderTask.
     */
    private void getFileInfo(final TransferInfo mInfo) {
        fileDirTransferInfoList = new ArrayList<>();
        dirTransferInfoList = new ArrayList<>();
        isListingDone = false;
        if (mW100AccessToken.isEmpty() || mSaveGateway.isEmpty()) {
            mW100AccessToken =  (String) SharedPreferencesUtil.getParam(HSApplication.getInstance().getApplicationContext(), "w100AccessToken", "");
            mSaveGateway = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance().getApplicationContext(), "saveGateway", "");
        }
        Map param = new HashMap<>();
        param.put("access_token", mW100AccessToken);
        param.put("action", "count_dir");
        param.put("path", mInfo.getFileSource());
        KLog.i("transfer", mInfo.getFileSource());
        HSOkHttp.getInstance().get(mSaveGateway + "/rest/1.0/file", param, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i("transferDownload", response.toString());
                {
                    try {
                        if (response.has("dir_count")
                                && response.has("file_count")
                                && response.has("total_size")) {

                            int dirCountValue = (int) response.get("dir_count");
                            int fileCountValue = (int) response.get("file_count");
                            // The code takes file_count as including directories, so files alone
                            // are the difference: file_count 7 and dir_count 2 give 5 files to
                            // expect.
                            int fileCount = fileCountValue - dirCountValue;
                            long totalSize = Long.parseLong(response.get("total_size") + "");

                            // 更新文件夹总大小
                            HSTransferTaskDao.getInstance().updateFolderTotalLength(mInfo.getTaskUniqueId(), totalSize);

                            KLog.i("transferDownload", dirCountValue + "___" + fileCountValue + "___" + fileCount + "___" + totalSize);

                            // 空文件夹
                            if (fileCountValue == 0) {
                                // With no entries at all, the freshly emptied file list makes
                                // downloadFolder complete the folder task at once; like the other
                                // follow-up steps it is posted to the main looper.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        downloadFolder();
                                    }
                                });
                                return;
                            }

                            // 获取文件夹列表
                            getFileList(mInfo, dirCountValue, fileCount, totalSize, mInfo.getTaskUniqueId());
                        } else {
                            failFolderTask(mInfo.getTaskUniqueId());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        failFolderTask(mInfo.getTaskUniqueId());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.i("transferDownload", error_msg.toString());
                failFolderTask(mInfo.getTaskUniqueId());
            }
        });
    }

    /**
     * Streams the get_list response for one folder and turns each accepted entry into a child
     * TransferInfo. Subfolders are created locally and listed by posted recursive calls that share
     * the same two lists and expected counts, so completion is judged over the whole tree; files
     * are only collected. When both counts match, the files are stored through
     * HSTransferFolderItemTaskDao and downloadFolder is posted. Credentials are reread from
     * preferences on every call.
     */
    private void getFileList(final TransferInfo mTransferInfo, final int dirCount, final int fileCount, final long totalFileSize, final String folderId) {
        final HSDirParseJsonManager parseJsonManager = new HSDirParseJsonManager();
        mW100AccessToken =  (String) SharedPreferencesUtil.getParam(HSApplication.getInstance().getApplicationContext(), "w100AccessToken", "");
        mSaveGateway = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance().getApplicationContext(), "saveGateway", "");
        String url = mSaveGateway + "/rest/1.0/file?access_token=" + mW100AccessToken + "&action=get_list&path=" + mTransferInfo.getFileSource();
        HSLongConnectOKHttp.getInstance().load(null, url, new ResponseHandler() {
            @Override
            public void onFinish() {
                KLog.i("transfer", "finish");
            }

            @Override
            public void onProgress(Buffer buffer) {
                if (null != buffer) {
                    if (buffer.size() > 0) {
                        // ISO-8859-1 maps every byte to exactly one char, so no byte is lost or
                        // replaced when a chunk ends inside a multi-byte sequence; the parser
                        // receives each chunk through appendString and returns a list that this
                        // loop turns into tasks.
                        String content = buffer.readString(Charset.forName("iso-8859-1"));
                        KLog.i("transfer" , content);
                        final List<HSListBean> listBeans = parseJsonManager.appendString(content);
                        if (null != listBeans && listBeans.size() > 0) {
                            KLog.i("transfer" ,"listBeans: " + listBeans.size());
                            for (HSListBean bean : listBeans) {
                                // A name with a separator or a dot segment would make the local
                                // target path point outside the folder being downloaded, so such
                                // entries are skipped.
                                if (!isPlainName(bean.getName())) {
                                    KLog.i("transfer", "skip entry: " + bean.getName());
                                    continue;
                                }
                                final TransferInfo info = new HSTransferInfo();
                                info.setTaskUniqueId(System.nanoTime()/1000 + "");
                                info.setFileName(bean.getName());
                                info.setModifyDate(String.valueOf(bean.getMtime()));
                                // The child source appends the encoded "/name" to the parent's
                                // already encoded source; URLEncoder turns "/" into %2F, so a
                                // parent source %2Fa and a child b.txt give %2Fa%2Fb.txt.
                                info.setFileSource(mTransferInfo.getFileSource() + encodePath("/" + bean.getName()));
                                info.setTargetPath(mTransferInfo.getTargetPath() + "/" + bean.getName());
                                info.setTargetFolder(mTransferInfo.getTargetPath() + "/");
                                // folderName carries the queue task id of the top folder, not a
                                // name; startDownloadFolder copies it into the task id so progress
                                // events are reported under the folder task.
                                info.setFolderName(folderId);
                                info.setFolderTotalLength(totalFileSize);

                               // Each subfolder is counted, created on disk before its contents
                               // arrive, and listed through a posted call that passes on the same
                               // expected counts and folder id.
                               if (bean.getIsdir() == 1) {
                                   dirTransferInfoList.add(info);
                                   KLog.i("transfer" ,info.getTargetPath());

                                   createFolder(info.getTargetPath());
                                   new Handler(Looper.getMainLooper()).post(new Runnable() {
                                       @Override
                                       public void run() {
                                           getFileList(info, dirCount, fileCount, totalFileSize, folderId);
                                       }
                                   });

                               } else {
                                   fileDirTransferInfoList.add(info);
                               }
                            }

                            KLog.i("transfer" ,"fileDirTransferInfoList: " + fileDirTransferInfoList.size());
                            KLog.i("transfer" ,"dirTransferInfoList: " + dirTransferInfoList.size());
                            // The counts cover all nesting levels: with dir_count 2 and 5 expected
                            // files, downloading starts only after two subfolders and five files
                            // have been seen across every listing.
                            if (fileDirTransferInfoList.size() == fileCount && dirTransferInfoList.size() == dirCount) {

                                isListingDone = true;
                                HSLongConnectOKHttp.getInstance().cancel();
                                // Children are stored through the folder item DAO so that onFinish
                                // can mark each one with state 4 by its own id.
                                new HSTransferFolderItemTaskDao().insertAll(fileDirTransferInfoList);

                                KLog.i("transfer" ,"startDownload : " + fileDirTransferInfoList.size());
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // transferredlength is reset before the first child file
                                        // starts, so progress counts only this folder's files.
                                        transferredlength = 0;
                                        downloadFolder();
                                    }
                                });
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                KLog.i("transfer" ,errorMsg);
                // Once the listing is complete, failures from the long connection are ignored;
                // before that, the folder task is failed.
                if (!isListingDone) {
                    failFolderTask(folderId);
                }
            }
       });
    }

    /**
     * 判断名称是否为单级文件名（不含路径分隔符，且不是 . 或 ..）
     */
    private static boolean isPlainName(String name) {
        // Accepts only a single path segment: null, empty, "." and "..", and names containing '/',
        // the platform separator or a NUL char are rejected. For example "notes.txt" passes, while
        // "a/b.txt" and ".." fail.
        return name != null && !name.isEmpty()
                && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0
                && name.indexOf('\0') < 0;
    }

    /**
     * URL-encodes one value as UTF-8; if encoding throws, the value is returned unencoded.
     */
    private static String encodePath(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return value;
        }
    }

    /**
     * Marks a folder task failed (state 5 and an ERROR_TASK event) and moves on, but only when the
     * id matches the queue head, so a late callback for a task already removed cannot drop the
     * task now running. The running flag is cleared and doDownload is posted for the next task.
     */
    private void failFolderTask(String taskId) {
        if (transferInfoList.isEmpty() || !taskId.equals(transferInfoList.get(0).getTaskUniqueId())) {
            return;
        }
        HSTransferTaskDao.getInstance().updateTask(taskId, 5);
        transferInfoList.remove(0);
        EventMsgBean bean = new EventMsgBean();
        bean.setMsgKey("ERROR_TASK");
        bean.setMsgValue(taskId);
        EventBus.getDefault().post(bean);
        HSApplication.isDownloadRunning = false;
        HSApplication.calculateIsTaskRunning();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                doDownload();
            }
        });
    }

    /**
     * 新建文件夹
     */
    private boolean createFolder(String path) {
        // 创建目标文件夹
        File destDirFolder = new File(path);
        // Returns false both when the path already exists and when mkdirs fails; mkdirs also
        // creates missing parents. The separator appended below only changes the path that is
        // logged.
        if (destDirFolder.exists()) {
            KLog.i("transfer", "创建目录" + path + "失败，目标目录已经存在");
            return false;
        }
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        if (destDirFolder.mkdirs()) {
            KLog.i("transfer", "创建目录" + path + "成功！");
            return true;
        } else {
            KLog.i("transfer", "创建目录" + path + "失败！");
            return false;
        }
    }

    /**
     * 添加下载任务
     */
    public void addTask(Context context, List<TransferInfo> list) {
        // Requeues tasks that already exist in the database: each is appended and its stored state
        // set to 3. The running flag is set before the post, so a second call arriving before
        // doDownload runs does not start another chain. Returns silently when the stored gateway
        // or token is empty.
        mW100AccessToken =  (String) SharedPreferencesUtil.getParam(context, "w100AccessToken", "");
        mSaveGateway = (String) SharedPreferencesUtil.getParam(context, "saveGateway", "");
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mW100AccessToken)) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            transferInfoList.add(list.get(i));
            HSTransferTaskDao.getInstance().updateTask(list.get(i).getTaskUniqueId(), 3);
        }

        if (!HSApplication.isDownloadRunning) {
            HSApplication.isDownloadRunning = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    doDownload();
                }
            });
        }
    }

    /**
     * 保存任务到数据库
     */
    public void saveToDB(List<TransferInfo> list) {
        // Inserts the tasks through HSTransferTaskDao; saveData calls it with only the tasks it
        // created.
        HSTransferTaskDao.getInstance().insertAll(list);
    }

    /**
     * 执行下载任务
     */
    public void doDownload() {
        // Starts the queue head without removing it; the head leaves the queue only in the finish,
        // pause and failure callbacks. Files go straight to startDownload, folders to getFileInfo.
        // An empty queue does nothing and leaves the running flag as it is. Credentials are reread
        // when either is empty.
        if (ToolUtils.isEmpty(mW100AccessToken) || ToolUtils.isEmpty(mSaveGateway)) {
            mW100AccessToken =  (String) SharedPreferencesUtil.getParam(HSApplication.getInstance().getApplicationContext(), "w100AccessToken", "");
            mSaveGateway = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance().getApplicationContext(), "saveGateway", "");
        }
        if (!transferInfoList.isEmpty()) {
            HSApplication.isDownloadRunning = true;
            HSApplication.calculateIsTaskRunning();
            if (TransferInfo.TASK_FILE.equals(transferInfoList.get(0).getFileType())) {
                startDownload(transferInfoList.get(0));
            } else {

                // 先创建目标文件夹，空文件夹也会被创建
                createFolder(transferInfoList.get(0).getTargetPath());
                getFileInfo(transferInfoList.get(0));
            }
        }
    }

    /**
     * 下载文件夹中的文件
     */
    private void downloadFolder(){
        // Starts the first remaining child file of the current folder task or, once none remain,
        // completes the head task: state 4, progress 100, finish time, event and database update,
        // then removal and a posted doDownload. A null list, before any folder task has run, does
        // nothing.
        if (null != fileDirTransferInfoList && fileDirTransferInfoList.size() > 0) {
            KLog.i("transfer" , "fileID : " + fileDirTransferInfoList.get(0).getTaskUniqueId());
            HSApplication.isDownloadRunning = true;
            HSApplication.calculateIsTaskRunning();
            startDownloadFolder(fileDirTransferInfoList.get(0));

        } else if (null != fileDirTransferInfoList && fileDirTransferInfoList.size() == 0) {
            // The shared info field is pointed at the head task, which here is the folder task
            // itself.
            info = transferInfoList.get(0);
            info.setState(4);
            info.setFinishTime(String.valueOf(System.currentTimeMillis()));
            info.setProgress(100);
            EventBus.getDefault().post(info);
            HSTransferTaskDao.getInstance().updateTask(info.getTaskUniqueId(), 4);

            transferInfoList.remove(0);

            // 修改状态
            HSApplication.isDownloadRunning = false;
            HSApplication.calculateIsTaskRunning();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    doDownload();
                }
            });
        }
    }
    /**
     * 开始下载
     */
    private void startDownloadFolder(final TransferInfo mInfo) {
        // The child's own id is saved first because the progress callback overwrites the id on
        // this same object with the folder id, and the folder item DAO must still update the
        // child.
        final String childId = mInfo.getTaskUniqueId();

        final String fileName = mInfo.getFileName();
        final String targetFolder = mInfo.getTargetFolder();

        // 断点续传
        String url;
        // Resumes a partial file: if the target exists, its length becomes the offset sent to the
        // gateway; the two URLs differ only in that value.
        File temporaryFile = new File(mInfo.getTargetPath());
        if (temporaryFile.exists()) {
            isContinue = true;
            offset = temporaryFile.length();
            url = mSaveGateway + "/rest/1.0/file?access_token=" + mW100AccessToken + "&action=download&path=" + mInfo.getFileSource() + "&offset=" + offset;
        } else {
            isContinue = false;
            offset = 0;
            url = mSaveGateway + "/rest/1.0/file?access_token=" + mW100AccessToken + "&action=download&path=" + mInfo.getFileSource() + "&offset=" + 0;
        }
        KLog.i("transfer", "path:" + mInfo.getFileSource() + ", offset:" + offset);

        HSOkHttp.getInstance().download(url, targetFolder, fileName, new DownloadResponseHandler() {
            @Override
            public void onProgressWithSpeed(long downloadSize, long totalSize, long speed) {
                info = mInfo;
                info.setTaskUniqueId(info.getFolderName());
                if (isContinue) {
                    info.setTransferLength(downloadSize + offset + transferredlength);
                    info.setTotalLength(mInfo.getFolderTotalLength());
                    info.setNetworkSpeed(speed);
                    // Progress covers the whole folder: bytes of this file plus the finished
                    // files, over the folder total. Example: total 100 MB, 30 MB finished, 5 MB
                    // fetched with no partial file gives 35%; with 2 MB already on disk the resume
                    // branch gives (5+2+30)/(100+2), about 36.3%.
                    float progress = (float) (downloadSize + offset + transferredlength) / (mInfo.getFolderTotalLength() + offset) * 100;
                    info.setProgress(progress);

                } else {
                    info.setTransferLength(downloadSize + transferredlength);
                    info.setNetworkSpeed(speed);
                    info.setTotalLength(mInfo.getFolderTotalLength());
                    float progress = (float) (downloadSize + transferredlength) / (mInfo.getFolderTotalLength()) * 100;
                    info.setProgress(progress);
                }

                EventBus.getDefault().post(info);
                HSApplication.isDownloadRunning = true;
                HSApplication.calculateIsTaskRunning();
            }

            @Override
            public void onFinish(File file) {
                KLog.i("transfer", "taskFinish");
                HSApplication.isDownloadRunning = false;
                HSApplication.calculateIsTaskRunning();
                // 下载成功后保存的文件
                if (file != null) {
                    // The full length on disk, including any resumed part, is added to the
                    // finished bytes used by the next child's progress.
                    transferredlength = transferredlength + file.length();
                    new HSTransferFolderItemTaskDao().updateTask(childId, 4);
                    info.setState(4);
                    info.setFinishTime(String.valueOf(System.currentTimeMillis()));
                    FileUtil.updateGallery(file.getAbsolutePath());
                    // The child is removed by object, then the next one starts directly, or the
                    // folder task completes when none are left.
                    fileDirTransferInfoList.remove(mInfo);

                    if (fileDirTransferInfoList != null && fileDirTransferInfoList.size() != 0) {
                        downloadFolder();

                    } else {
                        info.setProgress(100);
                        EventBus.getDefault().post(info);
                        // Once the progress callback has run, info's id is the folder id, so this
                        // marks the folder task done before it is removed from the queue head.
                        HSTransferTaskDao.getInstance().updateTask(info.getTaskUniqueId(), 4);
                        transferInfoList.remove(0);
                        doDownload();
                    }
                }
            }

            @Override
            public void onFailure(String error_msg) {
                // Failures are told apart only by message text. "Socket closed" or "recvfrom
                // failed" pause the task with state 2, drop the queue head, post STOP_RUNNING_TASK
                // and start the next task.
                if (error_msg.contains("Socket closed") || error_msg.contains("recvfrom failed")) {

                    // 下载任务暂停
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 2);
                    if (transferInfoList != null && transferInfoList.size() > 0) {
                        transferInfoList.remove(0);
                    }

                    EventMsgBean bean = new EventMsgBean();
                    bean.setMsgKey("STOP_RUNNING_TASK");
                    bean.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(bean);

                    HSApplication.isDownloadRunning = false;
                    HSApplication.calculateIsTaskRunning();

                    KLog.i("transferError", "error_msg: " + error_msg.toString());
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            doDownload();
                        }
                    });

                } else if (error_msg.contains("connection abort")) {

                    // 下载等待网络
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 9);

                    // On "connection abort" the task gets state 9 and a WATING_NETWORK event, but
                    // the queue head stays and no next task is started, so the head is still first
                    // when doDownload runs again.
                    EventMsgBean bean = new EventMsgBean();
                    bean.setMsgKey("WATING_NETWORK");
                    bean.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(bean);

                    HSApplication.isDownloadRunning = false;
                    HSApplication.calculateIsTaskRunning();

                } else if (error_msg.contains("timeout")){

                    // 错误任务
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);

                    // On "timeout" the task gets state 5 and an ERROR_TASK event, the head is
                    // removed and the next task is posted.
                    EventMsgBean bean = new EventMsgBean();
                    bean.setMsgKey("ERROR_TASK");
                    bean.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(bean);
                    if (transferInfoList.size() > 0) {
                        transferInfoList.remove(0);
                    }

                    HSApplication.isDownloadRunning = false;
                    HSApplication.calculateIsTaskRunning();

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            doDownload();
                        }
                    });

                } else {
                    // 错误任务
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
                    // Any other message sets state 5 and posts ERROR_TASK, but neither removes the
                    // head nor starts another task.
                    EventMsgBean bean = new EventMsgBean();
                    bean.setMsgKey("ERROR_TASK");
                    bean.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(bean);

                    HSApplication.isDownloadRunning = false;
                    HSApplication.calculateIsTaskRunning();

                    KLog.i("transferError", "error_msg: " + error_msg.toString());
                }
            }

            @Override
            public void onProgress(long progress, long total) {

            }
        });
    }

    /**
     * Downloads one plain file, resuming from a partial file at the target path when one exists.
     * Progress adds the offset to both counts; finish marks the task with state 4 and removes it
     * by object; every failure pauses the task with state 2, removes it and posts doDownload,
     * whatever the message says.
     */
    private void startDownload(final TransferInfo mInfo) {

        final String fileName = mInfo.getFileName();
        final String targetFolder = mInfo.getTargetFolder();

        // 断点续传
        File temporaryFile = new File(mInfo.getTargetPath());
        if (temporaryFile.exists()) {
            isContinue = true;
            offset = temporaryFile.length();
        } else {
            isContinue = false;
            offset = 0;
        }
        String url = mSaveGateway + "/rest/1.0/file?access_token=" + mW100AccessToken + "&action=download&path=" + mInfo.getFileSource() + "&offset=" + offset;
        HSOkHttp.getInstance().download(url, targetFolder, fileName, new DownloadResponseHandler() {
            @Override
            public void onProgress(long progress, long total) {
            }

            @Override
            public void onProgressWithSpeed(long downloadSize, long totalSize, long speed) {
                info = mInfo;
                if (isContinue) {
                    info.setTransferLength(downloadSize + offset);
                    info.setFileName(mInfo.getFileName());
                    info.setTotalLength(totalSize + offset);
                    info.setNetworkSpeed(speed);
                    // The resume branch treats totalSize as the bytes still to come. Example: 40
                    // MB already on disk and 30 MB of a remaining 60 MB fetched gives
                    // (30+40)/(60+40) = 70%.
                    float progress = (float) (downloadSize + offset) / (totalSize + offset) * 100;
                    info.setProgress(progress);

                } else {
                    info.setTransferLength(downloadSize);
                    info.setFileName(mInfo.getFileName());
                    info.setNetworkSpeed(speed);
                    info.setTotalLength(totalSize);
                    info.setProgress((float) downloadSize / (totalSize) * 100);
                }

                EventBus.getDefault().post(info);
                HSApplication.isDownloadRunning = true;
                HSApplication.calculateIsTaskRunning();
            }

            @Override
            public void onFinish(File file) {
                HSApplication.isDownloadRunning = false;
                HSApplication.calculateIsTaskRunning();
                // 下载成功后保存的文件
                if (file != null) {
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 4);
                    info.setFileName(mInfo.getFileName());
                    info.setState(4);
                    info.setFinishTime(String.valueOf(System.currentTimeMillis()));
                    info.setProgress(100);
                    EventBus.getDefault().post(info);
                    FileUtil.updateGallery(file.getAbsolutePath());
                    // Removal is by object rather than by index, and doDownload is called directly
                    // here, not posted.
                    transferInfoList.remove(mInfo);
                    doDownload();
                }
            }

            @Override
            public void onFailure(String error_msg) {
                // Both branches set state 2, remove the task, post STOP_RUNNING_TASK and clear the
                // running flag; the next task is posted after either.
                if (error_msg.contains("Socket closed") || error_msg.contains("connection abort")) {

                    // 下载任务暂停
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 2);
                    transferInfoList.remove(mInfo);

                    EventMsgBean bean = new EventMsgBean();
                    bean.setMsgKey("STOP_RUNNING_TASK");
                    bean.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(bean);

                    HSApplication.isDownloadRunning = false;
                    HSApplication.calculateIsTaskRunning();

                    KLog.i("transferError", "error_msg: " + error_msg.toString());

                } else {
                    // 其他错误同样暂停任务
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 2);
                    transferInfoList.remove(mInfo);
                    EventMsgBean bean = new EventMsgBean();
                    bean.setMsgKey("STOP_RUNNING_TASK");
                    bean.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(bean);

                    HSApplication.isDownloadRunning = false;
                    HSApplication.calculateIsTaskRunning();

                    KLog.i("transferError", "error_msg: " + error_msg.toString());
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        doDownload();
                    }
                });
            }
        });
    }

    /**
     * 暂停当前等待任务
      */
    public void pauseWaitingTask(TransferInfo info) {
        // Pauses a task that has not started: state 2 in the database and removal from the queue,
        // without touching the running request.
        HSTransferTaskDao.getInstance().updateTask(info.getTaskUniqueId(), 2);
        transferInfoList.remove(info);
    }

    /**
     * 暂停当前执行任务
     */
    public void pauseRunningTask(){
        // 暂停任务
        HSOkHttp.getInstance().cancel();
    }

    /**
     * 暂停所有任务
     */
    public void pauseAllTask(){

    }

    /**
     * 开始所有任务
     */
    public void startAllTask(){

    }

    /**
     * 删除队列中等待任务
     */
    public void deleteWaitingTask(TransferInfo info) {
        // Removes the task from the queue only; no database row is changed here.
        transferInfoList.remove(info);
    }

    /**
     * 删除执行的任务
     */
    public void deleteRunningTask(TransferInfo info){
        // 取消当前请求
        HSOkHttp.getInstance().cancel();

    }
}
