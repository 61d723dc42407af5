/*
 * Moves files and folders from a device's HTTP gateway to local storage, one queued task at a
 * time. saveData or addTask fills the static queue transferInfoList and calls doDownload, which
 * acts only on the head entry: a file goes to startDownload, and a folder goes through getFileInfo
 * (count_dir), then getFileList (a streamed get_list that recurses into subfolders), then
 * downloadFolder and startDownloadFolder for each collected file. Success and failure callbacks
 * remove the finished entry and call doDownload again, usually through a main-looper Handler. The
 * global HSApplication.isDownloadRunning flag keeps a second download from starting while one is
 * active, and the shared info field carries the task whose progress was last posted.
 */
package com.jalvora.histor.transferlist.transferPart;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.EventMsgBean;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.w100.HSListBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.logger.XLog;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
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

public class HSH100DBTransferDownloadManager {
    /**
     * Token and gateway are read again before every request, because the device or login can
     * change between queued tasks.
     */
    private String mH100AccessToken;
    private String mSaveGateway;
    /**
     * Set when the local target file already exists, so the progress callbacks add the resumed
     * offset to the byte counts reported by the stream.
     */
    public boolean isContinue;

    /**
     * Holds the task whose progress was last posted. The progress callbacks replace it with the
     * running task, and the finish handlers mark and post it.
     */
    TransferInfo info = new HSTransferInfo();
    /**
     * Written by the timer tasks as the byte difference between two samples divided by 10.
     */
    private long speed;
    boolean isToastShow = false;
    /**
     * Cancelled together with downloadTimerTask in its cancel override, so it must be set before
     * that cancel is called.
     */
    Timer mTimer = null;
    /**
     * Plain files found anywhere under the folder task being processed. getFileInfo recreates the
     * list, getFileList fills it, downloadFolder downloads its head, and each finished file is
     * removed until the list is empty.
     */
    private List<TransferInfo> fileDirTransferInfoList;
    /**
     * Subfolders seen during the recursive listing. Only its size is compared with the dir_count
     * the server reported.
     */
    private List<TransferInfo> dirTransferInfoList = new ArrayList<>();
    /**
     * Byte counter at the previous timer sample. The timer moves it up to curEndSize after each
     * speed calculation.
     */
    private long curStartSize = 0;
    private long curEndSize = 0;
    /**
     * Static, so every instance shares one queue. The element at index 0 is the task being
     * processed, and it stays in the list until a callback removes it.
     */
    private static List<TransferInfo> transferInfoList = new ArrayList<>();

    /**
     * Sum of the sizes of plain files added by saveData on this instance. It is compared with free
     * external storage before downloading starts.
     */
    private long totalSize;
    /**
     * Bytes of folder children already finished in the current folder task. It is reset to 0
     * before the first child starts and added to every folder progress value.
     */
    private long transferredlength;
    /**
     * Length of the partial local file when a download resumes, sent as the offset query
     * parameter. It is 0 for a fresh download.
     */
    public long offset;

    /**
     * Empties the shared queue and clears the device-change and running flags, then lets
     * HSApplication recompute its overall running state from them.
     */
    public static void setInitState() {
        transferInfoList.clear();
        HSApplication.isChangeDevice = false;
        HSApplication.isDownloadRunning = false;
        HSApplication.calculateIsTaskRunning();
    }

    /**
     * Replaces the static queue with the caller's list object itself, so later adds and removes
     * here also change that list.
     */
    public void setDownloadTransferList(List<TransferInfo> list) {
        transferInfoList = list;
    }

    /**
     * Builds one TransferInfo per selected item under targetPath, saves the batch to the task
     * table, checks free space against the plain-file sizes, and starts the queue if nothing is
     * running. Nothing is queued when the gateway or token is empty.
     */
    public void saveData(final Context context, List<HSFileItemForOperation> fileItems, String targetPath) {
        String targetFolder = targetPath;
        List<TransferInfo> list = new ArrayList<>();
        // The storage root is joined to the file name, so it gets a trailing slash:
        // "/storage/emulated/0" becomes "/storage/emulated/0/". Any other targetPath is joined to
        // the name exactly as given.
        if (targetPath.equals(Environment.getExternalStorageDirectory() + "")) {
            targetFolder = targetPath + "/";
        }
        XLog.e("zhangs_task", HSApplication.isDownloadRunning + "保存数据" + fileItems.size(), "路径" + targetPath);
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (!(ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken))) {
            for (int i = 0; i < fileItems.size(); i++) {
                TransferInfo info = new TransferInfo();
                HSFileItem fileItem = fileItems.get(i).getFileItem();
                // Items with no file item or no name are skipped, so the queue and the DB can hold
                // fewer entries than were selected.
                if (fileItem != null && fileItem.getFileName() != null) {
                    String path = fileItem.getFilePath();

                    String filePath = null;
                    try {
                        // The device path goes into the gateway URL already percent-encoded. UTF-8
                        // is a charset every Java platform must support, so the catch is not
                        // expected to run; if it did, the source would stay null.
                        filePath = URLEncoder.encode(path, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    //文件名称条重判断
                    final String songName = FileUtil.createNewFileName(targetFolder, fileItem.getFileName());
                    // The nanoTime value divided by 1000 gives a microsecond count from an
                    // arbitrary origin. It is used only as an id string, not as a time.
                    String taskId = "" + System.nanoTime() / 1000;
                    info.setTaskUniqueId(taskId);
                    info.setTargetFolder(targetFolder);
                    info.setFileName(songName);
                    info.setFileSource(filePath);
                    info.setTargetPath(targetFolder + songName);
                    info.setItemType(0);
                    // New tasks are stored with state 3, the same value addTask writes when it
                    // queues tasks again.
                    info.setState(3);
                    // CURRENT_DEVICE is compared with string resource ids. Any device that matches
                    // neither id is recorded as "h100".
                    if (HSApplication.CURRENT_DEVICE == R.string.device_h100) {
                        info.setFromDev("h100");
                    } else if (HSApplication.CURRENT_DEVICE == R.string.device_h90) {
                        info.setFromDev("h90");
                    } else {
                        info.setFromDev("h100");
                    }

                    // The second album check below decides the final value: a non-empty id is
                    // kept, and otherwise it becomes "", which startDownload treats as having no
                    // album.
                    String albumId = fileItem.getAlbumId();
                    if (albumId != null && !albumId.equals("")) {
                        info.setAlbumId(fileItem.getAlbumId());
                    }
                    info.setToDev("local");
                    info.setTotalLength(fileItem.getFileSize());
                    info.setFolderName(fileItem.getFileName());
                    // Integer division of the stored modify date, so 1234567 becomes "1234".
                    info.setModifyDate(fileItem.getModifyDate() / 1000 + "");
                    info.setFileExtraName(fileItem.getExtraName());
                    if (!TextUtils.isEmpty(fileItem.getAlbumId())) {
                        info.setAlbumId(fileItem.getAlbumId());
                    } else {
                        info.setAlbumId("");
                    }
                    // Only plain files add to totalSize, because a folder's size is not known
                    // until count_dir answers for it.
                    if (!fileItem.isDirectory()) {

                        totalSize += fileItem.getFileSize();
                        info.setFileType(TransferInfo.TASK_FILE);
                    } else {
                        info.setFileType(TransferInfo.TASK_FOLDER);
                        info.setFileExtraName("folder");
                    }
                    // The entry goes to the shared queue, which drives downloading, and to the
                    // local list, which is only written to the DB.
                    transferInfoList.add(info);
                    list.add(info);
                }
            }
            if (list.size() > 0) {
                saveToDB(list);
            }

            // The check runs after the tasks are already queued and saved. When space is short,
            // the dialog is shown and doDownload is not called here, but the entries stay in the
            // queue and the table.
            if (FileUtil.getSdAvailableSize(Environment.getExternalStorageDirectory().getPath()) < totalSize) {
                CustomDialog.Builder builder = new CustomDialog.Builder(context);
                builder.setTitle(context.getString(R.string.copy_fail_no_free));
                builder.setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                // When a download is already running, the new entries are picked up later by the
                // doDownload calls made from its callbacks.
                if (transferInfoList.size() > 0 && !HSApplication.isDownloadRunning) {
                    XLog.e("zhangs_task", HSApplication.isDownloadRunning + "doDownload" + transferInfoList.size(), "路径" + targetPath);
                    doDownload();
                }
            }

        }
    }

    /**
     * Samples throughput: with curStartSize 1000 and curEndSize 21000, speed becomes 2000 and the
     * next interval is measured from 21000.
     */
    class MyTask extends TimerTask {

        @Override
        public void run() {
            speed = (curEndSize - curStartSize) / 10;
            curStartSize = curEndSize;
            KLog.i("downloadSpeed", speed);

        }
    }

    /**
     * Does the same sampling as MyTask. Its cancel also stops mTimer, so cancelling this task ends
     * the scheduling timer as well.
     */
    TimerTask downloadTimerTask = new TimerTask() {

        @Override
        public void run() {
            speed = (curEndSize - curStartSize) / 10;
            curStartSize = curEndSize;
            KLog.i("downloadSpeed", speed);
        }

        @Override
        public boolean cancel() {
            mTimer.cancel();
            return super.cancel();
        }
    };

    /**
     * Asks the gateway for the folder's directory count, file count and total size, then either
     * finishes an empty folder or starts the recursive listing. Both child lists are reset here,
     * so they only ever describe the folder at the head of the queue.
     */
    private void getFileInfo(final TransferInfo mInfo) {
        fileDirTransferInfoList = new ArrayList<>();
        dirTransferInfoList = new ArrayList<>();
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (!(ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken))) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", mH100AccessToken);
            params.put("action", "count_dir");
            params.put("path", mInfo.getFileSource());
            KLog.i("ls", mInfo.getFileSource());
            XLog.e("zhangs_task", HSApplication.isDownloadRunning, "文件夹信息获取" + mInfo.getTargetPath(), mInfo.getFileSource());
            HSOkHttp.getInstance().get("download_tag", mSaveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.i("lsDownload", response.toString());
                    try {
                        // The gateway reports a missing path as code -2009. The folder task is
                        // marked with state 5 and error tag -399, removed from the head of the
                        // queue, and the next task is scheduled.
                        if (response.has("code") && response.getInt("code") == -2009) {
                            EventMsgBean eventMsgBean = new EventMsgBean();
                            HSTransferTaskDao.getInstance().updateTaskErrorTag(mInfo.getTaskUniqueId(), 5, -399);

                            eventMsgBean.setErrorTag(-399);
                            eventMsgBean.setMsgKey("ERROR_TASK");
                            eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                            if (transferInfoList.size() > 0) {
                                transferInfoList.remove(0);
                            }
                            EventBus.getDefault().post(eventMsgBean);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    doDownload();
                                }
                            });
                            return;
                        }
                        // All three keys must be present; otherwise this callback neither advances
                        // the queue nor reports an error.
                        if (response.has("dir_count") && response.has("file_count") && response.has("total_size")) {
                            Object dirCountValue = response.get("dir_count");
                            Object fileCountValue = response.get("file_count");
                            // The casts expect org.json to have parsed the counts as Integer
                            // values.
                            int dirCount = (int) dirCountValue;
                            int fileCount = (int) fileCountValue;
                            // The code treats file_count as also counting directories: dir_count 2
                            // and file_count 7 give 5 plain files, which is the number getFileList
                            // waits for.
                            fileCount = fileCount - dirCount;
                            //设置文件夹的大小，用于在传输列表中显示文件夹大小
                            long folder_total_size = Long.parseLong(response.get("total_size").toString());
                            HSTransferTaskDao.getInstance().updateFolderTotalLength(mInfo.getTaskUniqueId(), folder_total_size);
                            KLog.i("lsDownload", dirCount + "___" + (fileCount + dirCount) + "___" + fileCount + "___" + folder_total_size);
                            // An empty folder goes straight to downloadFolder, which finds no
                            // children and completes the head task.
                            if (dirCount + fileCount == 0) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        downloadFolder();
                                    }
                                });
                            } else {
                                getFileList(mInfo, dirCount, fileCount, folder_total_size, mInfo.getTaskUniqueId());
                                XLog.e("zhangs_task", HSApplication.isDownloadRunning, "循环获取子文件夹信息" + mInfo.getTargetPath(), mInfo.getFileSource());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // A failed count request fails the head folder with error tag -401 and moves on.
                // When the queue is already empty, nothing is done.
                @Override
                public void onFailure(int statusCode, String responseBody) {
                    if (transferInfoList.size() > 0) {
                        EventMsgBean eventMsgBean = new EventMsgBean();
                        HSTransferTaskDao.getInstance().updateTaskErrorTag(mInfo.getTaskUniqueId(), 5, -401);
                        eventMsgBean.setErrorTag(-401);
                        eventMsgBean.setMsgKey("ERROR_TASK");
                        eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                        transferInfoList.remove(0);
                        EventBus.getDefault().post(eventMsgBean);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                doDownload();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Streams the folder's listing. It creates local subfolders and lists them recursively, and it
     * collects plain files into fileDirTransferInfoList. Once the collected counts match the
     * totals from count_dir, the files are saved and downloading starts. dirCount, fileCount,
     * totalFileSize and folderId always refer to the top-level folder task, not to the subfolder
     * being listed.
     */
    private void getFileList(final TransferInfo mTransferInfo, final int dirCount, final int fileCount, final long totalFileSize, final String folderId) {
        // One parser per listing call takes the body chunks as they arrive and returns the entries
        // it can build from them.
        final HSDirParseJsonManager parseJsonManager = new HSDirParseJsonManager();
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (!(ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken))) {
            // The source path is already percent-encoded, so it is added to the query without
            // further encoding.
            String path = mSaveGateway + "/rest/1.0/file?access_token=" + mH100AccessToken + "&action=get_list&path=" + mTransferInfo.getFileSource();
            HSLongConnectOKHttp.getInstance().load(null, path, new ResponseHandler() {
                @Override
                public void onProgress(Buffer source) {
                    if (source != null && source.size() > 0) {
                        // ISO-8859-1 maps every byte to exactly one char, so a chunk that ends in
                        // the middle of a multi-byte UTF-8 name still turns into chars without
                        // loss.
                        String body = source.readString(Charset.forName("iso-8859-1"));
                        KLog.i("ls", body);
                        List<HSListBean> listBeans = parseJsonManager.appendString(body);
                        if (listBeans != null && listBeans.size() > 0) {
                            KLog.i("ls", "listBeans: " + listBeans.size());
                            for (final HSListBean listBean : listBeans) {
                                // Names that are empty, "." or "..", or that contain a path
                                // separator or NUL are dropped, so every target path built below
                                // stays a direct child of the folder being filled.
                                if (!isPlainEntryName(listBean.getName())) {
                                    KLog.i("ls", "skip entry: " + listBean.getName());
                                    continue;
                                }
                                final TransferInfo info = new HSTransferInfo();
                                String taskId = "" + System.nanoTime() / 1000;
                                info.setTaskUniqueId(taskId);
                                info.setFileName(listBean.getName());
                                info.setModifyDate(String.valueOf(listBean.getMtime()));
                                // The raw name is used for the local path, while the encoded name
                                // is appended to the parent's already-encoded source path. For
                                // example, "a b.jpg" becomes "a+b.jpg" in the URL.
                                String encodedName = listBean.getName();
                                try {
                                    encodedName = URLEncoder.encode(listBean.getName(), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                info.setFileSource(mTransferInfo.getFileSource() + "/" + encodedName);
                                info.setTargetPath(mTransferInfo.getTargetPath() + "/" + listBean.getName());
                                info.setTargetFolder(mTransferInfo.getTargetPath() + "/");
                                // folderName on a child holds the top-level folder's task id. The
                                // folder progress callback later copies it into the task id, so
                                // the transfer list updates the folder row.
                                info.setFolderName(folderId);
                                info.setFolderTotalLength(totalFileSize);
                                // A subfolder is created locally right away and listed in a later
                                // main-looper turn. Its entries go into the same shared lists,
                                // which is why the completion check compares them with the totals
                                // for the whole tree.
                                if (listBean.getIsdir() == 1) {
                                    dirTransferInfoList.add(info);
                                    KLog.i("ls", info.getTargetPath());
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
                            KLog.i("ls", "fileDirTransferInfoList: " + fileDirTransferInfoList.size());
                            KLog.i("ls", "dirTransferInfoList: " + dirTransferInfoList.size());
                            // Completion happens only when both lists reach the count_dir totals
                            // exactly. A count that is never reached leaves the folder waiting
                            // here.
                            if (fileDirTransferInfoList.size() == fileCount && dirTransferInfoList.size() == dirCount) {
                                // Closing the long connection ends the stream. The failure
                                // callback below receives the resulting cancellation message and
                                // ignores it.
                                HSLongConnectOKHttp.getInstance().cancel();
                                HSTransferFolderItemTaskDao transferFolderItemTaskDao = new HSTransferFolderItemTaskDao();
                                // Saves every collected child in the folder item table, so
                                // startDownloadFolder can later mark each one finished by its own
                                // id.
                                transferFolderItemTaskDao.insertAll(fileDirTransferInfoList);
                                KLog.i("ls", "startDownload : " + fileDirTransferInfoList.size());
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Progress for the first child must start from zero bytes
                                        // finished in this folder.
                                        transferredlength = 0;
                                        downloadFolder();
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    KLog.i("ls", errorMsg);
                    // A listing cancelled once everything is collected also ends here; only a
                    // failure of the folder at the head of the queue fails it, as count_dir does.
                    if (!errorMsg.contains("Canceled") && !errorMsg.contains("Socket closed")
                            && transferInfoList.size() > 0 && folderId.equals(transferInfoList.get(0).getTaskUniqueId())) {
                        EventMsgBean eventMsgBean = new EventMsgBean();
                        HSTransferTaskDao.getInstance().updateTaskErrorTag(folderId, 5, -401);
                        eventMsgBean.setErrorTag(-401);
                        eventMsgBean.setMsgKey("ERROR_TASK");
                        eventMsgBean.setMsgValue(folderId);
                        transferInfoList.remove(0);
                        EventBus.getDefault().post(eventMsgBean);
                        doDownload();
                    }
                }

                @Override
                public void onFinish() {
                    KLog.i("ls", "finish");
                }
            });
        }
    }

    /**
     * Accepts a listing entry name only if it is usable as one path segment: "photo.jpg" passes,
     * while "..", "a/b", "a\b" and names containing NUL are rejected. The File.separatorChar test
     * also covers platforms whose separator is neither slash.
     */
    private static boolean isPlainEntryName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.indexOf(File.separatorChar) < 0 && name.indexOf('\0') < 0;
    }

    /**
     * Creates the directory and any missing parents. It returns false when something already
     * exists at that path, including a regular file. Callers in this class ignore the result.
     */
    private boolean createFolder(String path) {
        File file = new File(path);
        //判断目标目录是否存在
        if (file.exists()) {
            KLog.i("ls", "创建目录" + path + "失败，目标目录已经存在");
            return false;
        }

        // The trailing separator is only added to the logged path; the File object was already
        // built from the original path.
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }

        //创建目录
        if (file.mkdirs()) {
            KLog.i("ls", "创建目录" + path + "成功！");
            return true;
        } else {
            KLog.i("ls", "创建目录" + path + "失败！");
            return false;
        }
    }

    /**
     * Queues tasks that were saved earlier, marks each one with state 3 in the DB, and schedules
     * doDownload when idle. Tasks already in the queue are not checked for, so adding one twice
     * queues it twice.
     */
    public void addTask(final Context context, List<TransferInfo> list) {
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (!(ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken))) {
            // Nothing is queued when the gateway or token is empty.
            for (int i = 0; i < list.size(); i++) {
                transferInfoList.add(list.get(i));
                HSTransferTaskDao.getInstance().updateTask(list.get(i).getTaskUniqueId(), 3);
            }
            if (!HSApplication.isDownloadRunning) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        doDownload();
                    }
                });
            }
        }
    }

    /**
     * The parameter hides the static queue of the same name; only the given batch is inserted.
     */
    public void saveToDB(List<TransferInfo> transferInfoList) {
        HSTransferTaskDao.getInstance().insertAll(transferInfoList);
    }

    /**
     * The single entry point that advances the queue. It returns at once when credentials are
     * missing, the queue is empty or a download is running. Otherwise it starts the head entry
     * without removing it; the matching callback removes it later.
     */
    public void doDownload() {
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)
                || transferInfoList.isEmpty() || HSApplication.isDownloadRunning) {
            return;
        }

        // Any file type other than TASK_FILE is handled as a folder.
        if (TransferInfo.TASK_FILE.equals(transferInfoList.get(0).getFileType())) {
            XLog.e("zhangs_task", HSApplication.isDownloadRunning, "文件的下载" + transferInfoList.get(0));
            startDownload(transferInfoList.get(0));
        } else {
            XLog.e("zhangs_task", HSApplication.isDownloadRunning, "文件夹的下载" + transferInfoList.get(0));
            // The folder's own directory is created before counting, so subfolder creation and
            // child downloads have a parent to write into.
            createFolder(transferInfoList.get(0).getTargetPath());
            getFileInfo(transferInfoList.get(0));
        }
    }

    /**
     * Starts the next collected child file. When none are left, it completes the head folder task
     * with state 4 and progress 100, removes it, clears the running flag and schedules the next
     * task.
     */
    private void downloadFolder() {
        if (fileDirTransferInfoList != null && fileDirTransferInfoList.size() > 0) {
            KLog.i("ls", "fileID : " + fileDirTransferInfoList.get(0).getTaskUniqueId());
            startDownloadFolder(fileDirTransferInfoList.get(0));
            XLog.e("zhangs_task", HSApplication.isDownloadRunning, "文件夹下载开始" + fileDirTransferInfoList.size(), fileDirTransferInfoList.get(0).getFileSource());
        } else {
            XLog.e("zhangs_task", HSApplication.isDownloadRunning, "文件夹中无文件，继续下一个" + fileDirTransferInfoList.size(), transferInfoList.get(0).getFileSource());
            // info is pointed at the head task itself, so the posted event and the DB update
            // describe the folder.
            info = transferInfoList.get(0);
            info.setState(4);
            info.setFinishTime(System.currentTimeMillis() + "");
            info.setProgress(100);
            EventBus.getDefault().post(info);
            HSTransferTaskDao.getInstance().updateTask(info.getTaskUniqueId(), 4);
            transferInfoList.remove(0);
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
     * Downloads one folder child into its target folder, resuming from the local file's length if
     * the file exists. Progress events are posted under the parent folder's id, with values that
     * count bytes across the whole folder.
     */
    private void startDownloadFolder(final TransferInfo mInfo) {
        // Kept before any callback runs, because the progress callback overwrites the task id on
        // this same object with the parent folder's id.
        final String childId = mInfo.getTaskUniqueId();
        HSApplication.isDownloadRunning = true;
        HSApplication.calculateIsTaskRunning();
        String fileName = mInfo.getFileName();
        String folderPath = mInfo.getTargetFolder();
        File file = new File(mInfo.getTargetPath());
        String url;
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Without credentials, the flag is cleared and the folder's queue stays as it is, with
        // nothing scheduled.
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mH100AccessToken)) {
            HSApplication.isDownloadRunning = false;
            HSApplication.calculateIsTaskRunning();
            return;
        }
        if (file.exists()) {
            XLog.e("zhangs_task", HSApplication.isDownloadRunning, "续下载开始" + mInfo.getTargetPath(), "&offset=" + offset);
            isContinue = true;
            // Resume point: a 4096-byte partial file produces "&offset=4096", and the server sends
            // only the remaining bytes.
            offset = file.length();
            url = mSaveGateway + "/rest/1.0/file?access_token=" + mH100AccessToken + "&action=download&path=" + mInfo.getFileSource() + "&offset=" + offset;
        } else {
            XLog.e("zhangs_task", HSApplication.isDownloadRunning, "直接下载开始" + mInfo.getTargetPath(), "&offset=" + offset);
            //直接下载
            isContinue = false;
            offset = 0;
            url = mSaveGateway + "/rest/1.0/file?access_token=" + mH100AccessToken + "&action=download&path=" + mInfo.getFileSource() + "&offset=0";
        }
        // 日志中隐藏访问令牌
        KLog.i("ls", "url:" + url.replace(mH100AccessToken, "***"));
        HSOkHttp.getInstance().download("download_tag", url, folderPath, fileName,
                new DownloadResponseHandler() {
                    // On finish, the file's length is added to the folder total and the child row
                    // is marked with state 4. The child is removed from the list, and then either
                    // the next child starts or, when none are left, the folder task completes and
                    // the queue advances. After any progress callback, info is this same child
                    // object, now carrying the folder id, so the folder row is the one updated.
                    @Override
                    public void onFinish(File downloadFile) {
                        HSApplication.isDownloadRunning = false;
                        HSApplication.calculateIsTaskRunning();
                        XLog.e("zhangs_task", HSApplication.isDownloadRunning, "下载完成" + mInfo.getTargetPath(), "文件大小" + downloadFile.length());
                        if (downloadFile != null) {
                            transferredlength += downloadFile.length();
                            HSTransferFolderItemTaskDao taskDao = new HSTransferFolderItemTaskDao();
                            taskDao.updateTask(childId, 4);
                            info.setState(4);
                            info.setFinishTime(System.currentTimeMillis() + "");
                            FileUtil.updateGallery(downloadFile.getAbsolutePath());
                            // Removal is by object identity or equals, not by position, so the
                            // finished child is taken out wherever it sits in the list.
                            fileDirTransferInfoList.remove(mInfo);
                            if (fileDirTransferInfoList == null || fileDirTransferInfoList.size() == 0) {

                                info.setProgress(100);
                                EventBus.getDefault().post(info);
                                HSTransferTaskDao.getInstance().updateTask(info.getTaskUniqueId(), 4);
                                // The head of the queue is still the folder task, so removing
                                // index 0 retires it.
                                if (transferInfoList.size() != 0) {
                                    transferInfoList.remove(0);
                                }
                                doDownload();

                            } else {
                                downloadFolder();
                            }
                        }
                    }

                    @Override
                    public void onProgressWithSpeed(long currentBytes, long totalBytes, long speed) {
                        // The child object itself becomes info and its task id is changed to the
                        // folder id from folderName. From this point, mInfo.getTaskUniqueId()
                        // returns the folder id.
                        info = mInfo;
                        info.setTaskUniqueId(info.getFolderName());
                        if (isContinue) {
                            info.setTransferLength(offset + currentBytes + transferredlength);
                            info.setTotalLength(mInfo.getFolderTotalLength());
                            info.setNetworkSpeed(speed);
                            // The resumed bytes are added to both the numerator and the
                            // denominator. With a folder total of 1000, 400 bytes finished, offset
                            // 200 and 100 current bytes, this gives 700 / 1200 * 100, about 58.3.
                            float progress = (float) (currentBytes + offset + transferredlength) / (mInfo.getFolderTotalLength() + offset) * 100;
                            info.setProgress(progress);
                        } else {
                            info.setTransferLength(transferredlength + currentBytes);
                            info.setNetworkSpeed(speed);
                            info.setTotalLength(mInfo.getFolderTotalLength());
                            // Example: folder total 1000, 400 finished and 100 current gives 50. A
                            // folder total of 0 yields a float Infinity or NaN here rather than an
                            // exception.
                            float progress = (float) (currentBytes + transferredlength) / mInfo.getFolderTotalLength() * 100;
                            info.setProgress(progress);
                        }

                        // Logs only the last percent, when progress lies strictly between 99 and
                        // 100.
                        if (info.getProgress() < 100 && info.getProgress() > 99) {
                            XLog.e("zhangs_task", HSApplication.isDownloadRunning, "下载最后阶段" + mInfo.getTargetPath(), mInfo.getTransferLength() + "/" + mInfo.getTotalLength());
                        }
                        EventBus.getDefault().post(info);
                        // The flag is set again on every tick, so it stays true even if another
                        // path cleared it while bytes were still arriving.
                        HSApplication.isDownloadRunning = true;
                        HSApplication.calculateIsTaskRunning();
                    }

                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {
                    }

                    // Branches on the error text: exact matches first, then substrings, so a
                    // message containing both "Socket closed" and "timeout" takes the pause
                    // branch. The id used here is the child's id if no progress arrived yet, and
                    // the folder's id otherwise.
                    @Override
                    public void onFailure(String error_msg) {
                        XLog.e("zhangs_task", HSApplication.isDownloadRunning, "文件下载失败" + mInfo.getTargetPath(), "error_msg" + error_msg);
                        HSApplication.isDownloadRunning = false;
                        HSApplication.calculateIsTaskRunning();
                        // The child is missing on the device. The task is marked with error tag
                        // -399, the head of the queue is removed, and the next task is scheduled.
                        if (error_msg.equals("file not exist -2009")) {
                            HSTransferTaskDao.getInstance().updateTaskErrorTag(mInfo.getTaskUniqueId(), 5, -399);
                            EventMsgBean eventMsgBean = new EventMsgBean();
                            eventMsgBean.setMsgKey("ERROR_TASK");
                            eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                            transferInfoList.remove(0);
                            eventMsgBean.setErrorTag(-399);
                            EventBus.getDefault().post(eventMsgBean);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    doDownload();
                                }
                            });

                        } else if (error_msg.equals("outstorage_primission -1118")) {
                            // Same handling as the missing-file case, but with error tag -404.
                            HSTransferTaskDao.getInstance().updateTaskErrorTag(mInfo.getTaskUniqueId(), 5, -404);
                            EventMsgBean eventMsgBean = new EventMsgBean();
                            eventMsgBean.setMsgKey("ERROR_TASK");
                            eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                            transferInfoList.remove(0);
                            eventMsgBean.setErrorTag(-404);
                            EventBus.getDefault().post(eventMsgBean);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    doDownload();
                                }
                            });
                        } else if (error_msg.contains("Socket closed") || error_msg.contains("recvfrom failed")) {
                            // A closed socket marks the task with state 2 and sends
                            // STOP_RUNNING_TASK. The next task is scheduled unless a device change
                            // is in progress, and then that flag is cleared.
                            HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 2);
                            if (transferInfoList != null && transferInfoList.size() > 0) {
                                transferInfoList.remove(0);
                            }
                            EventMsgBean eventMsgBean = new EventMsgBean();
                            eventMsgBean.setMsgKey("STOP_RUNNING_TASK");
                            eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                            EventBus.getDefault().post(eventMsgBean);
                            KLog.i("lisi", "error_msg: " + error_msg.toString());
                            if (!HSApplication.isChangeDevice) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        doDownload();
                                    }
                                });
                            }
                            HSApplication.isChangeDevice = false;
                        } else if (error_msg.contains("connection abort")) {
                            // A connection abort only marks the task with state 9 and sends
                            // WATING_NETWORK. The queue keeps the folder and nothing is scheduled.
                            HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 9);
                            EventMsgBean eventMsgBean = new EventMsgBean();
                            eventMsgBean.setMsgKey("WATING_NETWORK");
                            eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                            EventBus.getDefault().post(eventMsgBean);

                        } else if (error_msg.contains("timeout") || error_msg.contains("Failed to connect")) {
                            // Timeouts and refused connections fail the folder with error tag -401
                            // and move on to the next task.
                            HSTransferTaskDao.getInstance().updateTaskErrorTag(mInfo.getTaskUniqueId(), 5, -401);
                            EventMsgBean eventMsgBean = new EventMsgBean();
                            eventMsgBean.setMsgKey("ERROR_TASK");
                            eventMsgBean.setErrorTag(-401);
                            eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                            if (transferInfoList.size() > 0) {
                                transferInfoList.remove(0);
                            }
                            EventBus.getDefault().post(eventMsgBean);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    doDownload();
                                }
                            });
                        } else {
                            // Any other error marks the task with state 5 and posts ERROR_TASK,
                            // but it neither removes the queue head nor schedules another task.
                            HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
                            EventMsgBean eventMsgBean = new EventMsgBean();
                            eventMsgBean.setMsgKey("ERROR_TASK");
                            eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                            EventBus.getDefault().post(eventMsgBean);
                            XLog.e("zhangs_task", HSApplication.isDownloadRunning, "文件下载失败其他异常" + mInfo.getTargetPath(), "error_msg" + error_msg);
                        }
                    }
                }
        );
    }

    /**
     * Downloads a single queued file, resuming from the local file's length when it exists. It
     * reuses the token and gateway that doDownload fetched just before, so it must only be called
     * from there.
     */
    private void startDownload(final TransferInfo mInfo) {
        HSApplication.isDownloadRunning = true;
        HSApplication.calculateIsTaskRunning();
        String fileName = mInfo.getFileName();
        String folderPath = mInfo.getTargetFolder();
        File file = new File(mInfo.getTargetPath());
        String url;

        // A partial file at the target path is resumed, not replaced.
        if (file.exists()) {
            XLog.e("zhangs_task", HSApplication.isDownloadRunning, "续传" + mInfo.getTargetPath());
            //续传
            isContinue = true;
            offset = file.length();
            url = mSaveGateway + "/rest/1.0/file?access_token=" + mH100AccessToken + "&action=download&path=" + mInfo.getFileSource() + "&offset=" + offset;
        } else {
            XLog.e("zhangs_task", HSApplication.isDownloadRunning, "非续传" + mInfo.getTargetPath());
            //直接下载
            isContinue = false;
            offset = 0;
            url = mSaveGateway + "/rest/1.0/file?access_token=" + mH100AccessToken + "&action=download&path=" + mInfo.getFileSource() + "&offset=0";
        }
        // An album id is added only when non-empty; saveData always stores "" when there is none.
        if (mInfo.getAlbumId() != null && !mInfo.getAlbumId().equals("")) {
            url = url + "&album_id=" + mInfo.getAlbumId();
        }

        HSOkHttp.getInstance().download("download_tag", url, folderPath, fileName,
                new DownloadResponseHandler() {
                    // Progress on a resumed download adds the offset to both sides, because
                    // totalBytes counts only the bytes still to be sent.
                    @Override
                    public void onProgressWithSpeed(final long currentBytes, final long totalBytes, final long speed) {
                        info = mInfo;
                        if (isContinue) {
                            info.setTransferLength(offset + currentBytes);
                            info.setFileName(mInfo.getFileName());
                            // Example: offset 4096, totalBytes 6000 and currentBytes 1000 give a
                            // transfer length of 5096 of 10096, and progress 5096 / 10096 * 100,
                            // about 50.5.
                            info.setTotalLength(offset + totalBytes);
                            info.setNetworkSpeed(speed);
                            float progress = (float) (currentBytes + offset) / (totalBytes + offset) * 100;
                            KLog.i("lisi", currentBytes + "/" + totalBytes + "=" + progress);
                            info.setProgress(progress);
                        } else {
                            info.setTransferLength(currentBytes);
                            info.setFileName(mInfo.getFileName());
                            info.setNetworkSpeed(speed);
                            info.setTotalLength(totalBytes);
                            // totalBytes of 0 produces a float NaN or Infinity, not an exception.
                            float progress = (float) (currentBytes) / totalBytes * 100;
                            KLog.i("lisi", currentBytes + "/" + totalBytes + "=" + progress);
                            info.setProgress(progress);
                        }

                        if (info.getProgress() < 100 && info.getProgress() > 99) {
                            XLog.e("zhangs_task", HSApplication.isDownloadRunning, "下载最后阶段" + mInfo.getTargetPath(), mInfo.getTransferLength() + "/" + mInfo.getTotalLength());
                        }
                        EventBus.getDefault().post(info);
                        HSApplication.isDownloadRunning = true;
                        HSApplication.calculateIsTaskRunning();
                    }

                    // On finish, the running flag is cleared and the file length stored in the DB
                    // is checked against the last transfer length reported by progress. On a match
                    // the task is marked with state 4; otherwise it fails with error tag -273. In
                    // both cases the task leaves the queue and the next one starts right away.
                    @Override
                    public void onFinish(File downloadFile) {
                        XLog.e("zhangs_task", HSApplication.isDownloadRunning, "下载完成" + mInfo.getTargetPath(), downloadFile.length());
                        HSApplication.isDownloadRunning = false;
                        HSApplication.calculateIsTaskRunning();
                        KLog.i("lisi", "finish");


                        // The stored total is the size recorded when the task was saved, so a
                        // resumed file matches only when offset plus the bytes received equal that
                        // size.
                        long length = HSTransferTaskDao.getInstance().queryTaskTotalLength(mInfo.getTaskUniqueId());
                        // The compared value comes from info, which the progress callback last set
                        // to this task.
                        if (length == info.getTransferLength()) {
                            HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 4);
                            info.setFileName(mInfo.getFileName());
                            info.setState(4);
                            info.setFinishTime(System.currentTimeMillis() + "");
                            info.setProgress(100);
                            EventBus.getDefault().post(info);
                            FileUtil.updateGallery(downloadFile.getAbsolutePath());
                            transferInfoList.remove(mInfo);
                            doDownload();
                        } else {
                            //因文件大小不对，下载失败
                            HSTransferTaskDao.getInstance().updateTaskErrorTag(mInfo.getTaskUniqueId(), 5, -273);
                            EventMsgBean eventMsgBean = new EventMsgBean();
                            eventMsgBean.setMsgKey("ERROR_TASK");
                            eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                            eventMsgBean.setErrorTag(-273);
                            EventBus.getDefault().post(eventMsgBean);
                            transferInfoList.remove(mInfo);
                            // The wrong-sized file is deleted, so a retry finds no local file and
                            // starts from offset 0 instead of resuming from bad data.
                            downloadFile.delete();
                            doDownload();
                        }
                    }

                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {
                    }

                    // Uses the same error branches as the folder download, but most branches
                    // remove this task by object instead of by position. The final branch also
                    // removes it and schedules the next task.
                    @Override
                    public void onFailure(String error_msg) {
                        XLog.e("zhangs_task", HSApplication.isDownloadRunning, "下载失败" + mInfo.getTargetPath(), error_msg);
                        HSApplication.isDownloadRunning = false;
                        // After setInitState or a deletion has emptied the queue, the failure is
                        // dropped without events or rescheduling.
                        if (transferInfoList.size() == 0) {
                            return;
                        }
                        // This branch removes index 0, which is this task whenever it is still at
                        // the head of the queue.
                        if (error_msg.equals("file not exist -2009")) {
                            HSTransferTaskDao.getInstance().updateTaskErrorTag(mInfo.getTaskUniqueId(), 5, -399);
                            EventMsgBean eventMsgBean = new EventMsgBean();
                            eventMsgBean.setMsgKey("ERROR_TASK");
                            eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                            transferInfoList.remove(0);
                            eventMsgBean.setErrorTag(-399);
                            EventBus.getDefault().post(eventMsgBean);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    doDownload();
                                }
                            });

                        } else if (error_msg.equals("outstorage_primission -1118")) {
                            // A permission error fails this task with error tag -404 and continues
                            // with the next one.
                            transferInfoList.remove(mInfo);
                            HSTransferTaskDao.getInstance().updateTaskErrorTag(mInfo.getTaskUniqueId(), 5, -404);
                            EventMsgBean eventMsgBean = new EventMsgBean();
                            eventMsgBean.setMsgKey("ERROR_TASK");
                            eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                            eventMsgBean.setErrorTag(-404);
                            EventBus.getDefault().post(eventMsgBean);
                            HSApplication.calculateIsTaskRunning();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    doDownload();
                                }
                            });

                        } else if (error_msg.contains("Socket closed") || error_msg.contains("recvfrom failed")) {
                            // A closed socket pauses the task with state 2. The next task is
                            // scheduled unless a device change is in progress, and the flag is
                            // reset either way.
                            transferInfoList.remove(mInfo);
                            KLog.i("lisi", error_msg.toString());
                            HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 2);
                            EventMsgBean eventMsgBean = new EventMsgBean();
                            eventMsgBean.setMsgKey("STOP_RUNNING_TASK");
                            eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                            EventBus.getDefault().post(eventMsgBean);
                            HSApplication.calculateIsTaskRunning();
                            KLog.i("lisi", "error_msg: " + error_msg.toString());
                            // During a device change the queue is not advanced here.
                            if (!HSApplication.isChangeDevice) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        doDownload();
                                    }
                                });
                            }
                            HSApplication.isChangeDevice = false;
                        } else if (error_msg.contains("connection abort")) {
                            // The task stays queued with state 9 and no next task is scheduled.
                            HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 9);
                            EventMsgBean eventMsgBean = new EventMsgBean();
                            eventMsgBean.setMsgKey("WATING_NETWORK");
                            eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                            EventBus.getDefault().post(eventMsgBean);
                            HSApplication.calculateIsTaskRunning();
                        } else if (error_msg.contains("timeout") || error_msg.contains("Failed to connect")) {
                            // Timeouts and refused connections fail this task with error tag -401
                            // and move on.
                            HSTransferTaskDao.getInstance().updateTaskErrorTag(mInfo.getTaskUniqueId(), 5, -401);
                            EventMsgBean eventMsgBean = new EventMsgBean();
                            eventMsgBean.setMsgKey("ERROR_TASK");
                            eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                            eventMsgBean.setErrorTag(-401);
                            transferInfoList.remove(mInfo);
                            EventBus.getDefault().post(eventMsgBean);
                            HSApplication.calculateIsTaskRunning();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    doDownload();
                                }
                            });

                        } else {
                            // Unlike the folder path, an unknown error here still removes the task
                            // and advances the queue.
                            XLog.e("zhangs_task", HSApplication.isDownloadRunning, "下载失败原因其他" + mInfo.getTargetPath(), error_msg);
                            HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);
                            transferInfoList.remove(mInfo);
                            EventMsgBean eventMsgBean = new EventMsgBean();
                            eventMsgBean.setMsgKey("ERROR_TASK");
                            eventMsgBean.setMsgValue(mInfo.getTaskUniqueId());
                            EventBus.getDefault().post(eventMsgBean);
                            HSApplication.calculateIsTaskRunning();
                            KLog.i("lisi", "error_msg: " + error_msg.toString());
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    doDownload();
                                }
                            });

                        }
                    }
                }
        );
    }

    /**
     * Has an empty body; starting is done through saveData, addTask and doDownload.
     */
    public void startAllTask() {

    }

    /**
     * Pauses a queued task that has not started: its DB state becomes 2 and it is removed from the
     * queue by equals.
     */
    public void pauseWaitingTask(TransferInfo info) {
        HSTransferTaskDao.getInstance().updateTask(info.getTaskUniqueId(), 2);
        transferInfoList.remove(info);
    }

    /**
     * Only cancels the HTTP download. What happens to the queue is decided by the download's
     * onFailure handler, based on the message the cancellation produces.
     */
    public void pauseRunningTask() {
        HSOkHttp.getInstance().cancelDownload();
    }

    /**
     * Does the same as pauseRunningTask: it cancels the active download and leaves waiting entries
     * in the queue.
     */
    public void pauseAllTask() {
        HSOkHttp.getInstance().cancelDownload();
    }

    /**
     * Removes the task from the in-memory queue only; its DB row is left unchanged here.
     */
    public void deleteWaitingTask(TransferInfo info) {
        transferInfoList.remove(info);
    }

    /**
     * The argument is not used. Cancelling the active download hands the cleanup to its failure
     * handler.
     */
    public void deleteRunningTask(TransferInfo info) {
        HSOkHttp.getInstance().cancelDownload();
    }

}
