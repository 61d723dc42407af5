/*
 * Singleton that polls a storage device's HTTP task endpoint and keeps local copy-task records in
 * step with it. One timer sends a task-list request every second and posts each parsed HSTaskList
 * on EventBus until polling is stopped. Another path takes a batch of unfinished tasks into a
 * shared static queue and checks them one at a time: each response callback updates the DAO and
 * the task object, removes the task, then starts the next check. Each public entry point first
 * re-reads the access token and the HTTP gateway, and does nothing when the gateway is null or
 * empty.
 */
package com.jalvora.histor.transferlist.internalcopy;

import android.content.Context;

import com.jalvora.histor.bean.h100.HSTaskList;
import com.jalvora.histor.bean.h100.HSTaskStatus;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.transferlist.HSTaskManageInfo;
import com.jalvora.histor.transferlist.HSTaskService;
import com.jalvora.histor.transferlist.internalcopy.db.HSInternalTaskDao;
import com.jalvora.histor.transferlist.internalcopy.db.HSInternalTaskInfo;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HSH100TaskManager {

    /**
     * Token and gateway are re-read at every public entry point and then used by the callbacks
     * that follow.
     */
    private String mH100AccessToken;

    private String mSaveGateway;

    private Timer timer;
    private RefreshDataTask refreshDataTask;

    /**
     * True while a one-at-a-time status-check chain is running, so a second updateUndoneTask call
     * does not start a parallel chain.
     */
    private boolean isQuerying = false;

    /**
     * Keeps updateDataFromDevice from scheduling a second repeating request while one is already
     * active.
     */
    private boolean isUpdating = false;

    /**
     * Static queue of tasks still to check; the head is the task whose request is in flight, and
     * it is removed only in that request's callback.
     */
    private static List<HSTaskManageInfo> taskLists = new ArrayList<>();

    /**
     * Volatile because cancelUpdate can set it while a callback is reading it; doQueryTask checks
     * it before each next request.
     */
    private static volatile boolean stop = false;

    private HSH100TaskManager() {

    }

    private static HSH100TaskManager mInstance;

    /**
     * Lazily creates the single instance; synchronized so two threads calling together cannot each
     * create one.
     */
    public static synchronized HSH100TaskManager getInstance() {
        if (mInstance == null) {
            mInstance = new HSH100TaskManager();
        }
        return mInstance;
    }

    public void updateDataFromDevice() {
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // The token and gateway are refreshed even when polling is already running, but no second
        // timer task is started.
        if (!isUpdating) {
            // One request is sent at once, so the first list does not wait for the timer's 1000 ms
            // delay.
            sendTaskListRequest();
            isUpdating = true;
            if (timer == null) {
                timer = new Timer();
            }
            // Cancels any earlier task before scheduling, so a reused timer never runs two refresh
            // tasks.
            if (refreshDataTask != null) {
                refreshDataTask.cancel();
            }
            refreshDataTask = new RefreshDataTask();
            // First run after 1000 ms, then every 1000 ms, until stopUpdateDataFromDevice cancels
            // it.
            timer.schedule(refreshDataTask, 1000, 1000);
        }
    }

    private void sendTaskListRequest() {
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (mSaveGateway == null || mSaveGateway.length() == 0) {
            return;
        }
        Map<String, String> params = new HashMap<>(16);
        params.put("access_token", mH100AccessToken);
        params.put("action", "get_multi_task_list");
        // Asks the device to include up to 20 completed tasks along with the multi-task list.
        params.put("done_count", "20");

        HSH100OKHttp.getInstance().get(mSaveGateway + "/rest/1.1/task", params, new GsonResponseHandler<HSTaskList>() {
            @Override
            public void onSuccess(int statusCode, HSTaskList hsTaskList) {
                KLog.e("jwfonSuccesstask", hsTaskList.toString());
                EventBus.getDefault().post(hsTaskList);
            }

            @Override
            public void onFailure(int statusCode, String content) {
                KLog.e("jwfonFailuretask", content);
            }
        });
    }

    public void stopUpdateDataFromDevice() {
        isUpdating = false;
        if (refreshDataTask != null) {
            refreshDataTask.cancel();
        }
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so the field is cleared and the next
            // updateDataFromDevice builds a new one.
            timer.cancel();
            timer = null;
        }
    }

    public void updateUndoneTask(List<HSTaskManageInfo> unFinishTaskList) {
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (mSaveGateway == null || mSaveGateway.length() == 0) {
            return;
        }
        // Clears any earlier cancelUpdate, so a new batch is not blocked by an old stop request.
        stop = false;
        // If a chain is already running, the incoming list is dropped rather than appended.
        if (!isQuerying) {
            //update task list
            taskLists.addAll(unFinishTaskList);
            //query tasks state
            doQueryTask();
        }
    }

    public void cancelUpdate() {
        stop = true;
    }

    private void doQueryTask() {
        // The chain ends here when the queue is empty or stop is set, and clearing isQuerying lets
        // the next updateUndoneTask start a fresh chain.
        if (taskLists.isEmpty() || stop) {
            isQuerying = false;
            return;
        }
        isQuerying = true;
        // Reads the head without removing it, so exactly one request is outstanding per chain.
        HSTaskManageInfo taskItem = taskLists.get(0);
        getTaskStateH100(taskItem);
    }

    private void getTaskStateH100(final HSTaskManageInfo taskManageInfo) {
        // If the gateway field has since become empty, the chain stops and leaves this task at the
        // head of the queue.
        if (mSaveGateway == null || mSaveGateway.length() == 0) {
            isQuerying = false;
            return;
        }
        // Every queued item must carry an HSInternalTaskInfo, or this cast fails.
        final HSInternalTaskInfo internalTaskInfo = (HSInternalTaskInfo) taskManageInfo.getTransferInfo();
        Map<String, String> params = new HashMap<>();
        params.put("action", "get_task_status");
        params.put("atid", internalTaskInfo.getTaskUniqueId());
        params.put("access_token", mH100AccessToken);
        HSH100OKHttp.getInstance().get(mSaveGateway + "/rest/1.1/task", params, new GsonResponseHandler<HSTaskStatus>() {
            @Override
            public void onSuccess(int statusCode, HSTaskStatus taskStatus) {
                int taskId = internalTaskInfo.getTaskId();

                KLog.e("jwfgetTaskStateH100", taskId + "   TaskStatus:  " + taskStatus.getTaskStatus() + "  DoneTime: " + taskStatus.getDoneTime());
                int lastStatus = internalTaskInfo.getTaskStatus();
                // A write happens only on a change or on status 5; for example, stored id 7 and
                // status 2 against a reply of id 7 and status 2 skips the update, while a reply of
                // status 3 or 5 writes it.
                if (taskId != taskStatus.getTaskId() || lastStatus != taskStatus.getTaskStatus() || taskStatus.getTaskStatus() == 5) {
                    //update the data
                    HSInternalTaskDao.getInstance().updateTask(internalTaskInfo.getTaskDeviceSn(), internalTaskInfo.getTaskUniqueId(),
                            taskStatus.getTaskId(), taskStatus.getTaskStatus(), taskStatus.getCreateTime() * 1000L, taskStatus.getDoneTime() * 1000L,
                            taskStatus.getTotalSize(), taskStatus.getPath(), taskStatus.getMode());
                    internalTaskInfo.setTaskTotalSize(taskStatus.getTotalSize());
                    internalTaskInfo.setTaskCreateTime(taskStatus.getCreateTime() * 1000L);
                    internalTaskInfo.setTaskFinishTime(taskStatus.getDoneTime() * 1000L);
                    internalTaskInfo.setTaskId(taskStatus.getTaskId());
                    internalTaskInfo.setErrorTag(taskStatus.getErrMsg());
                    internalTaskInfo.setTaskStatus(taskStatus.getTaskStatus());
                    internalTaskInfo.setChoiceTag(HSInternalTaskDao.changeDeviceOperateMode(taskStatus.getMode()));
                    // The destination is overwritten whenever the reported path is non-empty or
                    // differs from the stored one.
                    if (!taskStatus.getPath().isEmpty() || !internalTaskInfo.getTaskFileDestination().equals(taskStatus.getPath())) {
                        internalTaskInfo.setTaskFileDestination(taskStatus.getPath());
                    }
                    EventBus.getDefault().post(internalTaskInfo);
                }
                // The task is dropped after any successful reply, changed or not, and the next
                // queued task is then checked.
                taskLists.remove(taskManageInfo);
                doQueryTask();
            }

            @Override
            public void onFailure(int statusCode, String content) {
                KLog.e("jwfgetTaskStateH100 onFailure", content);
                if (content.contains("{") && content.contains("}")) {
                    // Parses from the first brace to the end; for a body like error {"code":-1}
                    // only {"code":-1} is given to JSONObject.
                    String con = content.substring(content.indexOf("{"), content.length());
                    try {
                        JSONObject jsonObject = new JSONObject(con);
                        if (jsonObject.has("code")) {
                            if ((int) jsonObject.get("code") == -1) {
                                // While HSApplication.istaskSending is true, a code of -1 is not
                                // acted on, and the task is only removed below.
                                if (!HSApplication.istaskSending) {
                                    // the device no longer knows the task: mark it finished and send the copy request again
                                    if (internalTaskInfo.getErrorTag() == -404) {
                                        // Returning here keeps the removal and the doQueryTask
                                        // call at the end of this callback from running a second
                                        // time.
                                        taskLists.remove(taskManageInfo);
                                        doQueryTask();
                                        return;
                                    }
                                    HSInternalTaskDao.getInstance().updateTask(internalTaskInfo.getTaskDeviceSn(), internalTaskInfo.getTaskUniqueId(),
                                            internalTaskInfo.getTaskId(), 5, internalTaskInfo.getTaskCreateTime(), internalTaskInfo.getTaskFinishTime(),
                                            internalTaskInfo.getTaskTotalSize(), internalTaskInfo.getTaskFileDestination(),
                                            HSH100InternalCopyManager.changeMode(internalTaskInfo.getChoiceTag()));

                                    // Status 5 is set before sendCopyRequest and replaced with 0
                                    // after it, so that call sees 5 while EventBus listeners
                                    // receive 0.
                                    internalTaskInfo.setTaskStatus(5);
                                    HSTaskService.getH100InternalCopyManager().sendCopyRequest(internalTaskInfo);
                                    internalTaskInfo.setTaskStatus(0);
                                    EventBus.getDefault().post(internalTaskInfo);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Every other failure, including a body that cannot be parsed, drops the task and
                // moves the chain on.
                taskLists.remove(taskManageInfo);
                doQueryTask();
            }

        });
    }

    private class RefreshDataTask extends TimerTask {

        @Override
        public void run() {
            // TimerTask runs on the timer's background thread, so the request is moved to the UI
            // thread, where the other entry points also read and write the gateway and token
            // fields.
            ToolUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendTaskListRequest();
                }
            });
        }
    }

    /**
     * Sends a set_task_status request and reports the outcome only as an EventBus string; mContext
     * is not used.
     */
    public void setTaskStatus(Context mContext, int taskId, int taskStatus) {
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (mSaveGateway == null || mSaveGateway.length() == 0) {
            return;
        }
        Map<String, String> params = new HashMap<>(16);
        params.put("access_token", mH100AccessToken);
        params.put("action", "set_task_status");
        params.put("task_id", taskId + "");
        params.put("task_status", taskStatus + "");
        HSH100OKHttp.getInstance().get(mSaveGateway + "/rest/1.1/task", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject json) {
                if (json.has("code")) {
                    int code = 0;
                    try {
                        // If reading code throws, code stays 0 and the success string is posted; a
                        // reply without code posts nothing.
                        code = (int) json.get("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code == 0) {
                        EventBus.getDefault().post("SET_STATUS_SUCCESS");
                    } else {
                        EventBus.getDefault().post("SET_STATUS_FAILED");
                    }
                    KLog.d("jwf", "code: " + code + "=============" + json.toString());

                }
            }

            @Override
            public void onFailure(int statusCode, String content) {
                KLog.e("jwf", content);
            }
        });

    }


}
