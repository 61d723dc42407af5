/*
 * Queues internal copy and move jobs for a storage gateway and sends them one at a time over its
 * REST file API, recording each job as a task row through HSInternalTaskDao. startCopy builds one
 * task row and one parameter map per file, stores the rows and appends the maps to a shared list.
 * When no chain is active, it starts a worker thread that sends the first map. Each response adds
 * to a success or failure counter whose sum is the index of the next map, so requests go out in
 * list order until that sum reaches sendCount. Gateway task deletions run through their own static
 * queue, one request at a time.
 */
package com.jalvora.histor.transferlist.internalcopy;

import android.content.Context;
import android.os.Looper;

import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.transferlist.internalcopy.db.HSInternalTaskDao;
import com.jalvora.histor.transferlist.internalcopy.db.HSInternalTaskInfo;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared through getInstance, so every caller works on the same queue, counters and running flags.
 */
public class HSInternalCopyManager {
    private static HSInternalCopyManager mInstance;

    /**
     * Both values are re-read from shared preferences by startCopy, the public sendCopyRequest and
     * sendDeleteRequest, so the latest read wins for every later request in the chain.
     */
    private String mW100AccessToken;
    private String mSaveGateway;

    /**
     * sendSuccess plus sendFailed is the index in copyParamsW100 of the next map to send;
     * sendCount is how many maps the current chain will send before it resets.
     */
    private int sendSuccess;
    private int sendFailed;
    private int sendCount;
    /**
     * Ordered send queue; entries stay in place after they are sent and are only dropped together
     * by clear() when a chain ends or is stopped.
     */
    private List<Map<String, String>> copyParamsW100;
    /**
     * Static and volatile so cancelRequest can raise it from any thread; it is read only at the
     * top of the private sendCopyRequest.
     */
    private static volatile boolean stop = false;
    /**
     * True while a chain of requests is in progress; startCopy then appends to the running chain
     * instead of starting another worker.
     */
    private boolean isSendRunning = false;

    public static final String TASK_DATA_CHANGE = "taskDataChange";
    public static final String TASK_FINISH = "taskFinish";

    /**
     * Static queue of tasks waiting for a delete request; the head entry is the one currently
     * being sent.
     */
    private static List<HSInternalTaskInfo> needDeleteTasks = new ArrayList<>();
    private boolean isdeleting = false;

    /**
     * Lazily created singleton; the method lock keeps two first callers from each creating an
     * instance.
     */
    public static synchronized HSInternalCopyManager getInstance() {
        if (null == mInstance) {
            mInstance = new HSInternalCopyManager();
        }
        return mInstance;

    }

    /**
     * Locks on the manager so concurrent batches are inserted one after another.
     */
    public synchronized void saveToDB(List<HSInternalTaskInfo> list) {
        HSInternalTaskDao.getInstance().insertAll(list);

    }

    /**
     * Path is used only as the prefix of each task's unique id, and path selects the operation:
     * 100 sends action copy, 101 sends move, and any other value sends no action. If the gateway
     * preference is empty or the list is null or empty, nothing is stored or sent.
     */
    public void startCopy(final String currentSn, final String device, final Context context, final List<HSFileItemForOperation> list, final String des, final String Path, final int path) {

        mW100AccessToken = (String) SharedPreferencesUtil.getParam(context, "w100AccessToken", "");
        mSaveGateway = (String) SharedPreferencesUtil.getParam(context,"saveGateway","");
        if (null == mSaveGateway || mSaveGateway.length() == 0||null==list||list.size()<=0) {
            return;
        }

        // Starting a new batch clears any pending cancel, so a cancel raised before this call
        // never reaches the new chain.
        stop = false;
        KLog.d("jwfsssss","startCopy: "+list.size());
            if (list.size() > 0) {
                // A fresh chain resets the counters and the list; a running chain keeps its
                // counters, and the new maps go at the end. For example, with 2 of 5 maps
                // answered, adding 3 files makes sendCount 8, and the chain reaches the new maps
                // after index 4.
                if (!isSendRunning) {
                    sendSuccess = 0;
                    sendFailed = 0;
                    copyParamsW100 = new ArrayList<>();
                    sendCount = list.size();
                } else {
                    sendCount += list.size();
                    KLog.e("jwf","sendCount: "+sendCount+"  isSendRunning: "+isSendRunning);
                }
                List<HSInternalTaskInfo> internalTaskLists = new ArrayList<>();
                KLog.e("jwfsaveToDB","mFileItemsList: "+list.size());
                for (int i = 0; i < list.size(); i++) {
                    final HSFileItem item = list.get(i).getFileItem();

                    final HSInternalTaskInfo mtask = new HSInternalTaskInfo();
                    String name = "";
                    // The unique id is sent to the gateway as atid, and praseResponse passes the
                    // atid read back from the response to updateTask.
                    mtask.setTaskUniqueId(Path + System.nanoTime());
                    mtask.setOperateFlag(path);
                    mtask.setTaskId(-1);
                    mtask.setTaskStatus(3);
                    name = item.getFileName();

                    mtask.setTaskFileName(name);
                    mtask.setTaskFileExtraName(item.getExtraName());
                    mtask.setTaskFileSize(item.getFileSize());
                    mtask.setTaskFileSource(item.getFilePath());
                    mtask.setTaskFileDestination(des + "/" + item.getFileName());
                    // Insert, create and finish times all start as the moment the task is queued.
                    mtask.setTaskInsertTime(System.currentTimeMillis());
                    mtask.setTaskCreateTime(System.currentTimeMillis());
                    mtask.setTaskFinishTime(System.currentTimeMillis());
                    mtask.setTaskDevice(device);
                    mtask.setTaskDeviceSn(currentSn);

                    String from = null;
                    String to = null;
                    String source = item.getFilePath();
                    try {
                        // UTF-8 is always supported by Java, so the catch is not reached in
                        // practice. The stored destination keeps the plain path, while to carries
                        // its encoded form.
                        from = URLEncoder.encode(source, "UTF-8");
                        to = URLEncoder.encode(des + "/" + item.getFileName(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Map<String, String> params1 = new HashMap<>();
                    if (path == 100) {
                        params1.put("action", "copy");
                        mtask.setOperateFlag(100);
                    } else if (path == 101) {
                        params1.put("action", "move");
                        mtask.setOperateFlag(101);
                    }
                    params1.put("access_token", mW100AccessToken);
                    params1.put("from", from);
                    params1.put("to", to);
                    params1.put("atid", mtask.getTaskUniqueId());
                    copyParamsW100.add(params1);
                    internalTaskLists.add(mtask);
                }
                KLog.e("jwfsaveToDB","internalTaskLists: "+internalTaskLists.size());
                if(internalTaskLists.size()>0) {
                    saveToDB(internalTaskLists);
                }

            }

        // Only the first batch of a chain starts a worker; later responses drive the rest of the
        // chain from their callbacks.
        if (!isSendRunning) {
            isSendRunning = true;
            ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
            cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (this) {
                        // Gives this pooled thread a Looper so Android handlers created during the
                        // request can post to it; the replies come on the main thread, so loop()
                        // runs what was posted meanwhile and returns, and the thread is let go.
                        Looper.prepare();
                        synchronized (this) {
                            // Index 0 is the right start because a chain that was not running had
                            // its list rebuilt just above.
                            sendCopyRequest(currentSn, copyParamsW100.get(0));
                        }
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                }
            });
        }
    }

    public void cancelRequest() {
        stop = true;
    }

    /**
     * Sends one map and, from the response callbacks, sends the next one, so the whole batch is
     * driven by this method and praseResponse calling each other.
     */
    private void sendCopyRequest(final String currentSn, Map<String, String> copyParams) {
        // A cancel takes effect here, before the next send: the chain is reset and copyParamsW100
        // emptied, so any maps not yet sent are dropped.
        if (stop) {
            isSendRunning = false;
            sendSuccess = 0;
            sendFailed = 0;
            copyParamsW100.clear();
            sendCount = 0;
            return;
        }
        HSOkHttp.getInstance().get(mSaveGateway + "/rest/1.1/file", copyParams, new JsonResponseHandler() {
            @Override
            public void onSuccess(int code, JSONObject response) {
                KLog.d("jwfcopytest", "onSuccess: " + response.toString());
                praseResponse(currentSn, response);
            }

            @Override
            public void onFailure(int code, String errorResponse) {
                KLog.d("jwfcopytest", "onFailure: " + errorResponse.toString());
                sendFailed++;
                // For example, with sendCount 3 after one success and one failure, the sum 2 is
                // below 3, so the map at index 2 is sent; after its reply the sum is 3 and the
                // chain resets.
                if (sendSuccess + sendFailed < sendCount) {
                    isSendRunning = true;
                    sendCopyRequest(currentSn, copyParamsW100.get(sendSuccess + sendFailed));
                } else {
                    isSendRunning = false;
                    sendSuccess = 0;
                    sendFailed = 0;
                    copyParamsW100.clear();
                    sendCount = 0;
                }

            }
        });

    }

    /**
     * Sends a single stored task outside the queue, building its parameters from the task row. It
     * does not touch the counters or copyParamsW100, and a failure is ignored.
     */
    public void sendCopyRequest(final HSInternalTaskInfo info) {
        Map<String, String> copyParams = new HashMap<>();
        mW100AccessToken = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "w100AccessToken", "");
        mSaveGateway = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(),"saveGateway","");

        if(null != mSaveGateway && mSaveGateway.length() != 0){
                if (info.getOperateFlag() == 100) {
                    copyParams.put("action", "copy");
                } else if (info.getOperateFlag() == 101) {
                    copyParams.put("action", "move");

                }
                copyParams.put("access_token", mW100AccessToken);
                String from = null;
                String to = null;
                try {
                    from = URLEncoder.encode(info.getTaskFileSource(), "UTF-8");
                    to = URLEncoder.encode(info.getTaskFileDestination(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                copyParams.put("from", from);
                copyParams.put("to", to);
                copyParams.put("atid", info.getTaskUniqueId());


                HSOkHttp.getInstance().get(mSaveGateway + "/rest/1.1/file", copyParams, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int code, JSONObject response) {
                        KLog.d("jwfcopytest", "onSuccess: " + response.toString());
                        // The defaults apply to any field the reply leaves out; a reply without
                        // code is treated as code 0, so the row is not updated.
                        int task_id = 0;
                        int task_code;
                        String atid = null;
                        int task_status = 3;
                        try {
                            if (response.has("task_id")) {
                                task_id = (Integer) response.get("task_id");
                            }
                            if (response.has("atid")) {
                                atid = (String) response.get("atid");
                            }
                            if (response.has("task_status")) {
                                task_status = (Integer) response.get("task_status");
                            }
                            if (response.has("code")) {
                                task_code = (Integer) response.get("code");
                            } else {
                                task_code = 0;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            task_code = 0;
                        }
                        // Only codes 1001 and 1002 update the row, using the task's own device
                        // serial and the atid from the reply.
                        if (task_code == 1001 || task_code == 1002) {
                            HSInternalTaskDao.getInstance().updateTask(info.getTaskDeviceSn(), atid, task_id, task_status, System.currentTimeMillis(), System.currentTimeMillis());
                        }
                    }

                    @Override
                    public void onFailure(int code, String errorResponse) {
                    }
                });
        }

    }

    /**
     * Reads task_id, atid, task_status and code from a queue reply, then counts the task and
     * advances the chain. task_status defaults to 3, and code to 0 when it is missing.
     */
    private void praseResponse(String currentSn, JSONObject response) {
        int task_id = 0;
        int task_code = 0;
        String atid = null;
        String task_status = "3";
        try {
            if (response.has("task_id")) {
                task_id = (int) response.get("task_id");
            }
            if (response.has("atid")) {
                atid = (String) response.get("atid");
            }
            if (response.has("task_status")) {
                task_status = (int) response.get("task_status") + "";
            }
            if (response.has("code")) {
                task_code = (int) response.get("code");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Code -1 counts as a failure but still writes the reply's status to the row.
        if (task_code == -1) {
            sendFailed++;
            if (sendSuccess + sendFailed < sendCount) {
                isSendRunning = true;
                sendCopyRequest(currentSn, copyParamsW100.get(sendSuccess + sendFailed));
            } else {
                isSendRunning = false;
                sendSuccess = 0;
                sendFailed = 0;
                copyParamsW100.clear();
                sendCount = 0;
            }
            // The next map is sent before this row update is made.
            HSInternalTaskDao.getInstance().updateTask(currentSn, atid, task_id, Integer.parseInt(task_status), System.currentTimeMillis(), System.currentTimeMillis());
        } else if (task_code == 1001 || task_code == 1002) {
            sendSuccess++;
            if (sendSuccess + sendFailed < sendCount) {
                isSendRunning = true;
                sendCopyRequest(currentSn, copyParamsW100.get(sendSuccess + sendFailed));
            } else {
                isSendRunning = false;
                sendSuccess = 0;
                sendFailed = 0;
                copyParamsW100.clear();
                sendCount = 0;
            }
            HSInternalTaskDao.getInstance().updateTask(currentSn, atid, task_id, Integer.parseInt(task_status), System.currentTimeMillis(), System.currentTimeMillis());
        } else {
            sendFailed++;
            if (sendSuccess + sendFailed < sendCount) {
                isSendRunning = true;
                sendCopyRequest(currentSn, copyParamsW100.get(sendSuccess + sendFailed));
            } else {
                isSendRunning = false;
                sendSuccess = 0;
                sendFailed = 0;
                copyParamsW100.clear();
                sendCount = 0;
            }
        }
    }

    /**
     * Removes not-yet-sent maps so the chain skips them. The search starts one past the in-flight
     * index, so the request already sent is never removed. Each removal shifts later maps down and
     * lowers sendCount, keeping the counter sum pointed at the next unsent map. For example, with
     * 5 maps and index 1 in flight, cancelling index 3 leaves 4 maps, and indexes 2 and 3 (the old
     * 4) are sent next.
     */
    public void cancelRequestTasks(List<HSInternalTaskInfo> cancelRequestTasks) {
        try {
            for (int i = 0; i < cancelRequestTasks.size(); i++) {
                String taskUniqueId = cancelRequestTasks.get(i).getTaskUniqueId();
                for (int j = sendSuccess + sendFailed + 1; j < copyParamsW100.size(); j++) {
                    if (copyParamsW100.get(j).get("atid").equals(taskUniqueId)) {
                        copyParamsW100.remove(j);
                        sendCount--;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only tasks whose unique id is found in copyParamsW100 are queued for deletion, sent or not;
     * others are ignored. The isdeleting flag makes a second call join the running delete loop
     * instead of starting another.
     */
    public void deleteTasks(List<HSInternalTaskInfo> internalTasks) {
        synchronized (this) {
            try {
                for (int i = 0; i < internalTasks.size(); i++) {
                        String taskUniqueId = internalTasks.get(i).getTaskUniqueId();
                        for (int j = 0; j < copyParamsW100.size(); j++) {
                            if (copyParamsW100.get(j).get("atid").equals(taskUniqueId)) {
                                needDeleteTasks.add(internalTasks.get(i));
                                break;
                            }
                        }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(!isdeleting) {
                isdeleting = true;
                doDelete();
            }
        }
    }

    /**
     * Sends a delete for the head of the queue; each reply removes that entry and calls back here,
     * so deletes run one at a time until the queue is empty.
     */
    private void doDelete() {
        if (!needDeleteTasks.isEmpty()) {
            sendDeleteRequest(needDeleteTasks.get(0));
        } else {
            isdeleting = false;
        }
    }

    private void sendDeleteRequest(final HSInternalTaskInfo internalTaskInfo) {
        mW100AccessToken = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "w100AccessToken", "");
        mSaveGateway = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(),"saveGateway","");
        if (null == mSaveGateway || mSaveGateway.length() == 0) {
            return;
        }
        Map<String, String> deleteParams = new HashMap<>();
        deleteParams.put("access_token", mW100AccessToken);
        // Asks the gateway to set the task's status to 1 by the task id stored on the row, not by
        // its unique id.
        deleteParams.put("action", "set_task_status");
        deleteParams.put("task_id", internalTaskInfo.getTaskId() + "");
        deleteParams.put("task_status", "1");
        HSOkHttp.getInstance().get(mSaveGateway + "/rest/1.1/task", deleteParams, new JsonResponseHandler() {
            @Override
            public void onSuccess(int code, JSONObject response) {
                if (response.has("code")) {
                    try {
                        code = (Integer) response.get("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        code = 0;
                    }
                    // The reply code is only logged; success and failure both drop the entry and
                    // move on, so one failed delete does not stall the queue.
                    KLog.d("jwfsendDeleteRequest", "code: " + code + "=============" + response.toString());
                }
                needDeleteTasks.remove(internalTaskInfo);
                doDelete();
            }

            @Override
            public void onFailure(int code, String errorResponse) {
                KLog.e("jwfjwfsendDeleteRequest", errorResponse);
                needDeleteTasks.remove(internalTaskInfo);
                doDelete();
            }
        });
    }
}
