/*
 * Queues local files for upload to the gateway and runs them one at a time. saveData and addTask
 * append TransferInfo entries to the static transferLists, record them through HSTransferTaskDao,
 * and start doUpload when no upload is flagged as running. doUpload takes the head of the list and
 * hands it to startUpload. The HTTP callbacks of startUpload post progress and outcome objects on
 * EventBus, update the stored task state, remove the entry and call doUpload again, so the queue
 * drains by chaining. The pause and delete methods remove entries or cancel the request in flight,
 * and isAllPaused decides whether the cancellation callback continues the chain.
 */
package com.jalvora.histor.transferlist.transferPart;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.EventMsgBean;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.CommApis;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.transferlist.transfer.TransferInfo;
import com.jalvora.histor.transferlist.transferPart.db.HSTransferInfo;
import com.jalvora.histor.transferlist.transferPart.db.HSTransferTaskDao;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Lazily created singleton whose queue, current task id and pause flag are static, so they are
 * shared by every caller and outlive the instance field.
 */
public class HSTransferUploadManager {

    private static final String BIG_THUMBNIALS_PATH = Environment.getExternalStorageDirectory() + "/histor/.temp/UploadThumbnails/high/";
    private static final String SMALL_THUMBNIALS_PATH = Environment.getExternalStorageDirectory() + "/histor/.temp/UploadThumbnails/low/";

    /**
     * Gateway base URL and access token, read from SharedPreferences by saveData and addTask, or
     * by doUpload when null; startUpload uses them as the request URL prefix and the access_token
     * parameter.
     */
    private String mSaveGateway;
    private String mW100AccessToken;
    private Context mContext;
    private HSTransferTaskDao mHsTransferTaskDao;
    /**
     * Upload queue in which index 0 is the task being uploaded or next to upload; entries leave it
     * on success, failure, pause or delete, and setUploadTransferLists replaces the whole list.
     */
    private static List<TransferInfo> transferLists = new ArrayList<>();
    /**
     * Holds just the entries built by the latest saveData call, so only those are inserted into
     * the database.
     */
    private List<TransferInfo> tempTransferList = new ArrayList<>();
    private static HSTransferUploadManager mInstance;
    /**
     * Added to both sent and total bytes in progress callbacks; e.g. offset 400 with 100 of 600
     * bytes sent gives transfer length 500, total 1000 and progress 50.
     */
    public long offset;
    /**
     * Set by doUpload to the id of the task it starts.
     */
    private static String taskUniqueId = "";
    /**
     * Set by pauseAllTask and cleared by doUpload; onFailure reads it to decide whether a
     * cancelled upload moves on to the next task.
     */
    private static boolean isAllPaused = false;
    /**
     * Replaced by the current task in each progress callback; onSuccess updates and posts this
     * field, so it carries whichever task last reported progress.
     */
    TransferInfo info = new HSTransferInfo();

    /**
     * Creates the single instance on first call and returns the same one afterwards.
     */
    public static HSTransferUploadManager getInstance() {
        if (mInstance == null) {
            synchronized (HSTransferUploadManager.class) {
                if (mInstance == null) {
                    mInstance = new HSTransferUploadManager();
                }
            }
        }
        return mInstance;
    }

    public void setUploadTransferLists(List<TransferInfo> uploadTransferLists) {
        HSTransferUploadManager.transferLists = uploadTransferLists;
    }

    /**
     * Builds a TransferInfo with state 3 for each file, queues it in both lists, stores the new
     * ones and starts uploading if nothing is flagged as running. Returns early when the list is
     * empty or either stored credential is empty, though mContext is still replaced.
     */
    public void saveData(Context context, List<HSFileItemForOperation> mLists, String mTargetPath) {
        mContext = context;


        if (mLists.size() > 0) {

            mW100AccessToken = (String) SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
            mSaveGateway = (String) SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
            if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mW100AccessToken)) {
                return;
            }
            tempTransferList = new ArrayList<>();
            for (int i = 0; i < mLists.size(); i++) {
                HSFileItem temp = mLists.get(i).getFileItem();

                // 1.将数据构造一份内部数据 TransferInfo
                TransferInfo tempTransferInfo = new TransferInfo();
                // The id is the nanosecond clock divided down to microseconds, stored as text.
                tempTransferInfo.setTaskUniqueId("" + System.nanoTime() / 1000); // 任务唯一标示ID,用于操作任务
                tempTransferInfo.setState(3);//设置走到这一步,任务自动变为等待状态
                tempTransferInfo.setItemType(0); // 任务行的类型
                tempTransferInfo.setFileName(temp.getFileName()); // 文件名字
                tempTransferInfo.setFileExtraName(temp.getExtraName()); // 扩展名
                tempTransferInfo.setTotalLength(temp.getFileSize()); // 文件总长度
                tempTransferInfo.setFileSource(temp.getFilePath()); // 文件来源
                tempTransferInfo.setFromDev(context.getString(R.string.local)); // 文件来源设备(本地)
                // Integer division drops the milliseconds, e.g. 1699 becomes "1".
                tempTransferInfo.setModifyDate("" + temp.getModifyDate() / 1000); // 修改时间 秒
                tempTransferInfo.setToDev(context.getString(R.string.w100)); // 文件目的地
                String url = null;
                try {
                    // URLEncoder form-encodes the whole path, slashes included, so "/a b" becomes
                    // "%2Fa+b"; if encoding throws, url stays null and null is stored as the
                    // target path.
                    url = URLEncoder.encode(mTargetPath + "/" + temp.getFileName(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                tempTransferInfo.setTargetPath(url); // 文件目的地路径(也就是要上传到哪里)

                transferLists.add(tempTransferInfo);
                tempTransferList.add(tempTransferInfo);

            }
            // An empty temp list skips the database insert but still reaches the upload check.
            if (tempTransferList.size() > 0) {
                saveToDB(tempTransferList); //存数据库
            }
            //执行上传线程
            if (!HSApplication.getInstance().isUploadRunning) {
                doUpload();
            }

        }
    }

    /**
     * Re-queues existing tasks at the end of the queue, marks each as state 3 in the database,
     * then posts doUpload to the main thread. Does nothing when either stored credential is empty.
     */
    public void addTask(Context context, List<TransferInfo> tempLists) {
        mContext = context;
        mW100AccessToken = (String) SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
        mSaveGateway = (String) SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
        if (ToolUtils.isEmpty(mSaveGateway) || ToolUtils.isEmpty(mW100AccessToken)) {
            return;
        }
        for (int i = 0; i < tempLists.size(); i++) {
            transferLists.add(tempLists.get(i));
            HSTransferTaskDao.getInstance().updateTask(tempLists.get(i).getTaskUniqueId(), 3);//将数据库的状态变为等待状态
        }

        //执行上传线程
        KLog.i("devtag", HSApplication.getInstance().isTaskRunning);
        // With exactly one queued entry upload starts regardless of the running flag; otherwise it
        // starts only when no upload is flagged as running, so the head task is not restarted
        // while in flight.
        if (transferLists != null && transferLists.size() == 1) { //说明执行此任务时上载列表中只有这一条任务
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    doUpload();
                }
            });
        } else {
            if (!HSApplication.getInstance().isUploadRunning) { //当前有任务正在执行上传，那么此任务会加入列表中排队，所以直接将任务等待状态跟新即可
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        doUpload();
                    }
                });
            }
        }


    }

    public void saveToDB(List<TransferInfo> transferInfos) {
        HSTransferTaskDao.getInstance().insertAll(transferInfos);
    }

    /**
     * Reloads credentials only when a field is null, as when this instance has not run saveData or
     * addTask. An empty queue changes nothing, leaving the running flag as the last callback set
     * it.
     */
    public void doUpload() {
        if (mW100AccessToken == null || mSaveGateway == null) {
            mW100AccessToken = (String) SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
            mSaveGateway = (String) SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
        }

        if (!transferLists.isEmpty()) {

            TransferInfo mInfo = transferLists.get(0);
            taskUniqueId = mInfo.getTaskUniqueId();
            isAllPaused = false;
            HSApplication.getInstance().isUploadRunning = true;
            HSApplication.getInstance().calculateIsTaskRunning();
            // The head stays queued until a callback removes it, so another doUpload call before
            // then starts the same task again.
            startUpload(mInfo, false, null);

        }
    }

    /**
     * Posts one file to the gateway's /rest/1.0/file endpoint with token, encoded target path and
     * mtime. With isAppend the given srcFile is sent with append=yes instead of the task's source
     * file; doUpload always passes false.
     */
    private void startUpload(final TransferInfo mInfo, boolean isAppend, File srcFile) {
        Map<String, String> params = new HashMap<>();
        File postFile;

        if (isAppend) {
            params.put("append", "yes");
            postFile = srcFile;

        } else {
            postFile = new File(mInfo.getFileSource());
        }

        params.put("access_token", mW100AccessToken);
        params.put("action", "upload");
        params.put("path", mInfo.getTargetPath());
        params.put("mtime", mInfo.getModifyDate());

        HSOkHttp.getInstance().upload(mContext, mSaveGateway + "/rest/1.0/file", params, postFile, new JsonResponseHandler() {

            @Override
            public void onProgressWithSpeed(long sendBytes, long totalBytes, long perSpeed) {

                info = mInfo;
                info.setState(0);//上传时让状态变为正在执行状态
                info.setTransferLength(offset + sendBytes);
                info.setTotalLength(offset + totalBytes);
                info.setNetworkSpeed(perSpeed);
                info.setFileName(mInfo.getFileName());
                float progress = ((float) (sendBytes + offset) / (float) (totalBytes + offset)) * 100;
                //本地网关且natType大于1时,进度提示放慢
                if (mSaveGateway.contains("127.0.0.1") && CommApis.natType > 1) {
                    try {
                        Thread.sleep(50);
                        info.setProgress(progress);
                        // Progress at or above 99 is not posted, so the last event a listener sees
                        // for a finished task is the 100 posted by onSuccess.
                        if (progress < 99) {
                            EventBus.getDefault().post(info);
                        }
                        HSApplication.getInstance().isUploadRunning = true;
                        HSApplication.getInstance().calculateIsTaskRunning();
                        KLog.i("上传进度：", progress);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    info.setProgress(progress);
                    if (progress < 99) {
                        EventBus.getDefault().post(info);
                    }
                    HSApplication.getInstance().isUploadRunning = true;
                    HSApplication.getInstance().calculateIsTaskRunning();
                    KLog.i("上传进度：", progress);
                }

            }

            @Override
            public void onSuccess(int statusCodeInt, JSONObject response) {
                // The finished task is removed before doUpload so the next call starts the
                // following entry; the completion event posts the info field, not mInfo.
                transferLists.remove(mInfo);//从集合中删除这一项任务
                HSApplication.getInstance().isUploadRunning = false;
                HSApplication.getInstance().calculateIsTaskRunning();
                HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 4);//将数据库的状态变为完成状态
                //完成之后要通知adapter
                info.setProgress(100.0f);
                info.setState(4);//上传完成时让状态变为完成状态
                info.setFinishTime(String.valueOf(System.currentTimeMillis()));
                info.setFileName(mInfo.getFileName());
                EventBus.getDefault().post(info);

                doUpload();
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

                KLog.i("devtag上传原图失败", "statusCode:" + statusCode + " error_msg: " + error_msg.toString());
                HSApplication.getInstance().isUploadRunning = false;
                HSApplication.getInstance().calculateIsTaskRunning();
                // A cancelled request, from pause or delete, drops the task and, unless all tasks
                // are paused, moves on without changing its stored state.
                if (error_msg.contains("Socket closed") || error_msg.contains("Canceled")) {
                    transferLists.remove(mInfo);//从集合中删除这一项任务
                    EventMsgBean mStopTask = new EventMsgBean();
                    mStopTask.setMsgKey("STOP_RUNNING_TASK");
                    mStopTask.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(mStopTask);

                    // pauseAllTask sets the flag before cancelling, so the chain stops here; a
                    // single pause or delete goes on to the next entry.
                    if (!isAllPaused) {
                        doUpload();
                    }
                } else if (error_msg.contains("timeout")) {
                    //事件
                    mInfo.setState(5);//事件驱动之后要修改adapter中的状态
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);//将数据库的状态变为错误状态
                    ToastUtil.showShortToast(R.string.network_timeout);
                    EventMsgBean info = new EventMsgBean();
                    info.setMsgKey("ERROR_TASK");
                    info.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(info);
                    transferLists.remove(mInfo);
                    doUpload();
                } else if (error_msg.contains("Failed to connect")) {
                    //事件
                    mInfo.setState(5);//事件驱动之后要修改adapter中的状态
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);//将数据库的状态变为错误状态
                    EventMsgBean info = new EventMsgBean();
                    info.setMsgKey("ERROR_TASK");
                    info.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(info);

                    ToastUtil.showShortToast(R.string.network_error);
                    transferLists.remove(mInfo);
                    doUpload();

                } else {
                    //事件
                    mInfo.setState(5);//事件驱动之后要修改adapter中的状态
                    HSTransferTaskDao.getInstance().updateTask(mInfo.getTaskUniqueId(), 5);//将数据库的状态变为错误状态
                    EventMsgBean info = new EventMsgBean();
                    info.setMsgKey("ERROR_TASK");
                    info.setMsgValue(mInfo.getTaskUniqueId());
                    EventBus.getDefault().post(info);

                    ToastUtil.showShortToast(R.string.network_error);
                    transferLists.remove(mInfo);
                    doUpload();

                }
            }

        });
    }

    /**
     * Only drops the entry from the queue and leaves its stored state as it was; List.remove
     * matches it through TransferInfo's equals.
     */
    public void pauseWaitingTask(TransferInfo info) {
        transferLists.remove(info);
    }

    /**
     * Clears the running flags and cancels the HTTP client's requests; the task's entry stays
     * queued unless the failure callback takes the cancellation branch and removes it.
     */
    public void pauseRunningTask() {
        HSApplication.getInstance().isUploadRunning = false;
        HSApplication.getInstance().calculateIsTaskRunning();
        HSOkHttp.getInstance().cancel();
    }

    /**
     * The flag is set before cancelling so that the cancellation branch in onFailure does not
     * start the next task.
     */
    public void pauseAllTask() {
        isAllPaused = true;
        HSOkHttp.getInstance().cancel();
    }

    /**
     * Restarts from the head of the current queue; tasks removed by pausing must be re-added
     * through addTask to be included.
     */
    public void startAllTask() {
        doUpload();
    }


    public void deleteWaitingTask(TransferInfo info) {
        transferLists.remove(info);
    }

    /**
     * Removes the entry first, then cancels; a later removal in the cancellation branch finds
     * nothing and leaves the list unchanged.
     */
    public void deleteRunningTask(TransferInfo info) {
        transferLists.remove(info);
        HSOkHttp.getInstance().cancel();
    }

}
