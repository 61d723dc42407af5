/*
 * Polls a device gateway's bdpan REST endpoint for transfer-task progress, turns each reply into
 * HSBdTaskInfo objects and publishes them on EventBus, and also sends batch delete/clear requests
 * and single-task operate requests to the same endpoint. One shared instance holds the list type,
 * two poll flags and a consecutive-failure count. A code 0 poll reply schedules the next poll one
 * second later through a Handler and a Runnable, which loops back into getTaskList. Other failures
 * reschedule until three in a row, then stop and post TASK_DATA_REQUEST_FAIL. Login-related codes
 * clear stored login info, stop polling and post LOGOUT_BD_PAN; polling restarts only through
 * startGetTaskStatus.
 */
package com.jalvora.histor.transferlist.internalcopy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.EventMsgBean;
import com.jalvora.histor.bean.EventTaskBean;
import com.jalvora.histor.bean.HSBdTaskInfo;
import com.jalvora.histor.bean.HSBdTaskManageInfo;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttps;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.utils.BdPanUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A lazily created single instance whose fields are shared by the poll loop and the batch and
 * operate requests. Batch response handlers read taskListType when the reply arrives, not when the
 * request was sent.
 */
public class HSBdTaskManager {
    private static HSBdTaskManager mInstance = null;
    /**
     * Both are re-read at the start of each request method, so they hold the values from the
     * latest call.
     */
    private String mH100AccessToken;
    private String mSaveGateway;

    /**
     * Set once a poll has been issued and cleared by both response handlers; while it is true,
     * startUpdataTaskStatus sends nothing, so that path has at most one poll in flight.
     */
    private boolean isUpdating = false;
    /**
     * Cleared by stopUpdateTaskStatus. A runnable posted afterwards by a late code 0 reply then
     * does nothing, because startUpdataTaskStatus checks this flag first.
     */
    private boolean enableRequest = true;
    /**
     * Consecutive failed polls allowed; any code 0 reply resets the count, so only three failures
     * in a row stop polling.
     */
    private static int REQUEST_FAIL_MAX_TIMES = 3;
    /**
     * Optional key in the poll reply; when present its int value becomes the EventTaskBean message
     * count.
     */
    public static final String FILE_COUNT = "file_cnt";
    /**
     * Sent as the "status" parameter; the poll always uses QUERY_ALL_TASK, and the next three
     * values choose the clear message keys.
     */
    public static final int QUERY_ALL_TASK = 0;
    public static final int PROCESSING_TASK = 1;
    public static final int FINISH_TASK = 2;
    public static final int FAIL_TASK = 3;
    /**
     * Sent as the "type" parameter; TASK_LIST_DOWNLOAD also selects the "down" message key for
     * poll results.
     */
    public static final int TASK_LIST_UPLOAD = 1;
    public static final int TASK_LIST_DOWNLOAD = 2;
    public static final int DELETE_TASK = 1;
    public static final int CLEAR_TASK = 2;

    /**
     * LOGOUT_BD_PAN and TASK_DATA_REQUEST_FAIL are posted to EventBus as plain Strings; the rest
     * are message keys carried inside EventMsgBean.
     */
    public static String LOGOUT_BD_PAN = "LOGOUT_BD_PAN";
    public static String CLEAR_PROCESSING_STATUS_SUCCESS = "CLEAR_PROCESSING_STATUS_SUCCESS";
    public static String CLEAR_PROCESSING_STATUS_FAIL = "CLEAR_PROCESSING_STATUS_FAIL";
    public static String CLEAR_FAIL_STATUS_SUCCESS = "CLEAR_FAIL_STATUS_SUCCESS";
    public static String CLEAR_FAIL_STATUS_FAIL = "CLEAR_FAIL_STATUS_FAIL";
    public static String CLEAR_FINISH_STATUS_FAIL = "CLEAR_FINISH_STATUS_FAIL";
    public static String CLEAR_FINISH_STATUS_SUCCESS = "CLEAR_FINISH_STATUS_SUCCESS";
    public static String DELETE_STATUS_FAIL = "DELETE_STATUS_FAIL";
    public static String DELETE_STATUS_SUCCESS = "DELETE_STATUS_SUCCESS";
    public static String TASK_DATA_REQUEST_FAIL = "TASK_DATA_REQUEST_FAIL";

    /**
     * Read by getTaskList when a poll is sent and by the batch handlers when a reply arrives.
     */
    private int taskListType = TASK_LIST_DOWNLOAD;
    private int totalFailTimes = 0;

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized HSBdTaskManager getInstance() {
        if (mInstance == null) {
            mInstance = new HSBdTaskManager();
        }
        return mInstance;
    }

    public int getTaskListType() {
        return taskListType;
    }

    /**
     * Affects the next poll; a poll already sent keeps its captured type for the message key.
     */
    public void setTaskListType(int taskListType) {
        this.taskListType = taskListType;
    }

    /**
     * Resets both flags so a poll starts even after stopUpdateTaskStatus or a halted chain. A poll
     * that is already queued is removed first.
     */
    public void startGetTaskStatus() {
        KLog.e("wh", "===startGetTaskStatus");
        mHandler.removeCallbacks(runnable);
        enableRequest = true;
        isUpdating = false;
        // Sends one poll now; every later poll comes from the runnable that the response handlers
        // schedule.
        startUpdataTaskStatus();
    }


    /**
     * Reached both from startGetTaskStatus and from the runnable, so the flag check is what keeps
     * a stopped or busy loop from issuing another request.
     */
    private void startUpdataTaskStatus() {
        KLog.e("wh", "===isUpdating" + isUpdating);

        if (enableRequest && !isUpdating) {
            getTaskList(QUERY_ALL_TASK);
            // Marks a poll as outstanding; onSuccess and onFailure clear it before deciding
            // whether to reschedule.
            isUpdating = true;
        }
    }

    /**
     * Also called on a device-network error, after three failures and on logout. Resetting
     * totalFailTimes lets the next start count from zero, and removeCallbacksAndMessages(null)
     * drops everything queued on this handler.
     */
    public void stopUpdateTaskStatus() {
        KLog.e("wh", "===stopUpdateTaskStatus");
        enableRequest = false;
        isUpdating = false;
        totalFailTimes = 0;
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs the delayed runnable; posting and removing it is how the one-second poll cadence is
     * kept.
     */
    private Handler mHandler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            startUpdataTaskStatus();
        }
    };

    /**
     * quest_code is sent as "status"; the only shown caller passes QUERY_ALL_TASK.
     */
    private void getTaskList(int quest_code) {
        // Captured so the message key matches the type that was requested even if setTaskListType
        // runs before the reply.
        final int curType = taskListType;
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        long opId = BdPanUtil.getOpId(HSApplication.getInstance());
        // With no HTTP gateway no request is sent and no callback runs, so nothing reschedules the
        // poll.
        if (mSaveGateway == null || mSaveGateway.length() == 0) {
            return;
        }
        Map params = new HashMap();
        params.put("access_token", mH100AccessToken);
        params.put("action", "task_progress");
        params.put("op_id", opId + "");
        params.put("type", curType + "");
        params.put("status", quest_code + "");
        KLog.e("wh", "===getTaskList  curType =" + curType);
        HSH100OKHttps.getInstance().get(mSaveGateway + "/rest/1.0/bdpan", params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                List<HSBdTaskInfo> transferInfoList = null;
                // Cleared first so any reschedule below can start a new poll.
                isUpdating = false;
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        // A successful reply restarts the failure count from zero.
                        totalFailTimes = 0;//正常返回0
                        EventTaskBean chooseBean = new EventTaskBean();
                        if (response.has(FILE_COUNT)) {
                            chooseBean.setMsgCount(response.getInt(FILE_COUNT));
                        }
                        // The parsed infos are stamped with taskListType as read at this point.
                        transferInfoList = parseContentData(response.toString(), taskListType);
                        chooseBean.setTransferInfoLists(transferInfoList);
                        if (curType == TASK_LIST_DOWNLOAD) {//离线下载
                            chooseBean.setMsgKey("down");
                        } else {
                            chooseBean.setMsgKey("upload");
                        }
                        EventBus.getDefault().post(chooseBean);
                        // Only this line and checkFailTimes keep the poll loop going; every other
                        // branch ends it.
                        mHandler.postDelayed(runnable, 1000);//请求成功再次请求
                    } else if (code == -4111) {
                        ToastUtil.showShortToast(R.string.config_file_error);
                        BdPanUtil.clearLoginInfo(HSApplication.getContext());
                        gotoBdLoginActivity();
                    } else if (code == -4115) {//session过期
                        ToastUtil.showShortToast(R.string.log_invalid);
                        BdPanUtil.clearLoginInfo(HSApplication.getContext());
                        gotoBdLoginActivity();
                    } else if (code == -4124) {//设备外网连接失败
                        ToastUtil.showShortToast(R.string.device_network_error);
                        stopUpdateTaskStatus();
                        EventBus.getDefault().post(TASK_DATA_REQUEST_FAIL);
                    } else {
                        // Any other nonzero code counts as one failure toward the limit.
                        totalFailTimes++;
                        checkFailTimes();
                    }
                } catch (JSONException e) {
                    KLog.e("wh", "JSONException==" + e.getMessage());
                    totalFailTimes++;
                    checkFailTimes();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseBody) {
                KLog.e("wh", "network   onFailure==" + responseBody);
                isUpdating = false;
                totalFailTimes++;
                checkFailTimes();
            }
        });
    }

    /**
     * Worked example: after failures 1 and 2 the poll is retried in one second; the third reaches
     * 3, stops polling (resetting the count to 0) and posts TASK_DATA_REQUEST_FAIL.
     */
    private void checkFailTimes() {
        if (totalFailTimes >= REQUEST_FAIL_MAX_TIMES) {
            stopUpdateTaskStatus();
            EventBus.getDefault().post(TASK_DATA_REQUEST_FAIL);
        } else {
            mHandler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Builds the request body {"list":[{"task_id":n},...]}; entries that are null or have no task
     * info are skipped, and an empty input gives an empty list array. If a JSONException occurs
     * before "list" is added, the body is "{}".
     */
    private String collectTaskIds(List<HSBdTaskManageInfo> deVector) {
        JSONObject object = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (HSBdTaskManageInfo info : deVector) {
                if (info == null || info.getBdTaskInfo() == null) {
                    continue;
                }
                JSONObject item = new JSONObject();
                item.put("task_id", info.getBdTaskInfo().getTaskId());
                array.put(item);
            }
            object.put("list", array);
        } catch (JSONException e) {
            KLog.e("wh", "JSONException==" + e.getMessage());
        }
        return object.toString();
    }


    /**
     * method and type are sent as the "method" and "status" parameters, and the task ids go in the
     * POST body. The outcome is posted as an EventMsgBean with DELETE_STATUS_SUCCESS or
     * DELETE_STATUS_FAIL, and its value is taskListType.
     */
    public void deleteOrClearTask(Context activity, List<HSBdTaskManageInfo> deVector, int method, int type) {

        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        long opId = BdPanUtil.getOpId(HSApplication.getInstance());
        if (mSaveGateway == null || mSaveGateway.length() == 0) {
            return;
        }
        if (deVector.size() > BdPanUtil.MAX_TASK_NUIM) {
            deVector = deVector.subList(0, 100);
        }
        String task_id_list = collectTaskIds(deVector);

        Map params = new HashMap();
        params.put("access_token", mH100AccessToken);
        params.put("action", "batch");
        params.put("type", taskListType + "");
        params.put("op_id", opId + "");
        params.put("method", method + "");
        params.put("status", type + "");

        // Unlike the poll, this uses post and passes the caller's Context along with the JSON
        // body.
        HSH100OKHttps.getInstance().post(activity, mSaveGateway + "/rest/1.0/bdpan", params, task_id_list, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A reply without a "code" key posts no event, neither success nor failure.
                if (response.has("code")) {
                    try {
                        int code = (int) response.get("code");
                        if (code == 0) {
                            EventMsgBean bean = new EventMsgBean();
                            bean.setMsgKey(DELETE_STATUS_SUCCESS);
                            bean.setMsgValue(taskListType + "");
                            EventBus.getDefault().post(bean);
                        } else if (code == -4111) {
                            ToastUtil.showShortToast(R.string.config_file_error);
                            BdPanUtil.clearLoginInfo(HSApplication.getContext());
                            gotoBdLoginActivity();
                            deleteFail();
                        } else if (code == -4115) {//session过期
                            ToastUtil.showShortToast(R.string.log_invalid);
                            BdPanUtil.clearLoginInfo(HSApplication.getContext());
                            gotoBdLoginActivity();
                            deleteFail();
                        } else if (code == -4124) {//设备外网连接失败
                            ToastUtil.showShortToast(R.string.device_network_error);
                            deleteFail();
                        } else {
                            deleteFail();
                        }
                    } catch (JSONException e) {
                        KLog.e("wh", "JSONException==" + e.getMessage());
                        deleteFail();
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, String responseBody) {
                deleteFail();
            }
        });

    }

    /**
     * Carries taskListType as read when the failure is handled.
     */
    private void deleteFail() {
        EventMsgBean bean = new EventMsgBean();
        bean.setMsgKey(HSBdTaskManager.DELETE_STATUS_FAIL);
        bean.setMsgValue(taskListType + "");
        EventBus.getDefault().post(bean);
    }

    /**
     * Same batch request as deleteOrClearTask, with no cap on the number of ids. The success and
     * failure keys depend on status, and a failure toast is shown for generic errors and transport
     * failures.
     */
    public void clearTasks(Activity activity, List<HSBdTaskManageInfo> deVector, int method, int status) {
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        long opId = BdPanUtil.getOpId(HSApplication.getInstance());
        if (mSaveGateway == null || mSaveGateway.length() == 0) {
            return;
        }

        String task_id_list = collectTaskIds(deVector);
        Map params = new HashMap();
        params.put("access_token", mH100AccessToken);
        params.put("action", "batch");
        params.put("op_id", opId + "");
        params.put("type", taskListType + "");
        params.put("status", status + "");
        params.put("method", method + "");
        HSH100OKHttps.getInstance().post(activity, mSaveGateway + "/rest/1.0/bdpan", params, task_id_list, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (response.has("code")) {
                    try {
                        int code = (int) response.get("code");
                        if (code == 0) {
                            EventMsgBean bean = new EventMsgBean();
                            // Example: status 2 (FINISH_TASK) gives CLEAR_FINISH_STATUS_SUCCESS. A
                            // status outside 1 to 3 sets no key, and the bean is posted anyway.
                            if (status == PROCESSING_TASK) {
                                bean.setMsgKey(CLEAR_PROCESSING_STATUS_SUCCESS);
                            } else if (status == FINISH_TASK) {
                                bean.setMsgKey(CLEAR_FINISH_STATUS_SUCCESS);
                            } else if (status == FAIL_TASK) {
                                bean.setMsgKey(CLEAR_FAIL_STATUS_SUCCESS);
                            }

                            bean.setMsgValue(taskListType + "");
                            EventBus.getDefault().post(bean);
                        } else if (code == -4111) {
                            ToastUtil.showShortToast(R.string.config_file_error);
                            BdPanUtil.clearLoginInfo(HSApplication.getContext());
                            gotoBdLoginActivity();
                            clearFail(status);
                        } else if (code == -4115) {//session过期
                            ToastUtil.showShortToast(R.string.log_invalid);
                            BdPanUtil.clearLoginInfo(HSApplication.getContext());
                            gotoBdLoginActivity();
                            clearFail(status);
                        } else if (code == -4124) {//设备外网连接失败
                            KLog.e("wh11", "====response = CODE_DEVICE_NETWORK_ERROR");
                            ToastUtil.showShortToast(R.string.device_network_error);
                            clearFail(status);
                        } else {
                            ToastUtil.showShortToast(R.string.clear_task_fail);
                            clearFail(status);
                        }
                    } catch (JSONException e) {
                        KLog.e("wh", "JSONException==" + e.getMessage());
                        clearFail(status);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String responseBody) {
                ToastUtil.showShortToast(R.string.clear_task_fail);
                clearFail(status);
            }
        });
    }

    /**
     * Chooses the failure key from status in the same way as the success branch, so subscribers
     * can tell which clear failed.
     */
    private void clearFail(int status) {
        EventMsgBean bean = new EventMsgBean();
        if (status == PROCESSING_TASK) {
            bean.setMsgKey(CLEAR_PROCESSING_STATUS_FAIL);
        } else if (status == FINISH_TASK) {
            bean.setMsgKey(CLEAR_FINISH_STATUS_FAIL);
        } else if (status == FAIL_TASK) {
            bean.setMsgKey(CLEAR_FAIL_STATUS_FAIL);
        }
        bean.setMsgValue(taskListType + "");
        EventBus.getDefault().post(bean);
    }

    /**
     * Holds the info from the most recent setTaskStatus call; the failure toasts read it when a
     * reply arrives.
     */
    private HSBdTaskInfo mTransferInfo = null;

    /**
     * Sends a task_operate GET for one task, with the method taken from switchStatus of the task's
     * current state. Failures show a toast chosen by that state.
     */
    public void setTaskStatus(Context activity, HSBdTaskInfo info) {
        mTransferInfo = info;
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        long opId = BdPanUtil.getOpId(HSApplication.getInstance());
        if (mSaveGateway == null || mSaveGateway.length() == 0) {
            return;
        }
        // Example: a task in state 4 sends method 2; a state outside 6, 4 or 3 sends -1.
        int command = switchStatus(info.getStates());
        Map params = new HashMap();
        params.put("access_token", mH100AccessToken);
        params.put("op_id", opId + "");
        params.put("action", "task_operate");
        params.put("method", (command) + "");
        params.put("task_id", (info.getTaskId()) + "");

        HSH100OKHttps.getInstance().get(mSaveGateway + "/rest/1.0/bdpan", params, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (response.has("code")) {
                    try {
                        int code = (int) response.get("code");
                        // On code 0, builds an HSBdTaskInfo from the top-level reply with the same
                        // field rules as parseContentData, except that isdir is not read.
                        if (code == 0) {

                            HSBdTaskInfo transferInfo = new HSBdTaskInfo();
                            if (!response.isNull("task_id")) {
                                transferInfo.setTaskId((int) response.get("task_id"));
                            }
                            if (!response.isNull("name")) {
                                transferInfo.setName((String) response.get("name"));
                            }

                            if (!response.isNull("ctime")) {
                                // Times arrive as JSON strings and are parsed to long; a numeric
                                // value here would fail the String cast.
                                long ctime = Long.parseLong((String) response.get("ctime"));
                                transferInfo.setCtime(ctime);
                            }

                            if (!response.isNull("mtime")) {
                                long mtime = Long.parseLong((String) response.get("mtime"));
                                transferInfo.setMtime(mtime);
                            }

                            if (!response.isNull("status")) {
                                int status = (int) response.get("status");
                                transferInfo.setStates(status);

                                // The weight order by status is 3, 4, 1, 6, then everything else,
                                // giving weights 5 down to 1.
                                if (status == 3) {
                                    transferInfo.setWeight(5);
                                } else if (status == 4) {
                                    transferInfo.setWeight(4);
                                } else if (status == 1) {
                                    transferInfo.setWeight(3);
                                } else if (status == 6) {
                                    transferInfo.setWeight(2);
                                } else {
                                    transferInfo.setWeight(1);
                                }
                            }

                            if (!response.isNull("err_info")) {
                                String extension = (String) response.get("err_info");
                                transferInfo.setErrorcode(extension);
                            }

                            if (!response.isNull("category")) {
                                transferInfo.setCategory((int) response.get("category"));
                            }

                            if (!response.isNull("speed")) {
                                transferInfo.setSpeed((int) response.get("speed"));
                            }

                            if (!response.isNull("current_size")) {
                                transferInfo.setCurrentSize(Long.parseLong((String) response.get("current_size")));
                            }

                            if (!response.isNull("size")) {
                                transferInfo.setTotalsize(Long.parseLong((String) response.get("size")));
                            }

                            if (!response.isNull("size") && !response.isNull("current_size")) {
                                String current_size_str = (String) response.get("current_size");
                                String size_str = (String) response.get("size");

                                long current_size = Long.parseLong(current_size_str);
                                long total_size = Long.parseLong(size_str);
                                // Progress is set only when both sizes are positive, which also
                                // avoids dividing by a zero total.
                                if (current_size > 0 && total_size > 0) {
                                    int progress = getPercent(current_size, total_size);
                                    transferInfo.setProgress(progress);
                                }
                            }
                            transferInfo.setType(taskListType);
                        } else if (code == -4111) {
                            ToastUtil.showShortToast(R.string.config_file_error);
                            BdPanUtil.clearLoginInfo(HSApplication.getContext());
                            gotoBdLoginActivity();
                        } else if (code == -4115) {//session过期
                            ToastUtil.showShortToast(R.string.log_invalid);
                            BdPanUtil.clearLoginInfo(HSApplication.getContext());
                            gotoBdLoginActivity();
                        } else if (code == -4124) {//设备外网连接失败
                            ToastUtil.showShortToast(R.string.device_network_error);
                        } else {

                            showOpriteFailToast(mTransferInfo);
                        }
                    } catch (JSONException e) {
                        KLog.e("wh", "JSONException==" + e.getMessage());
                        showOpriteFailToast(mTransferInfo);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String responseBody) {
                showOpriteFailToast(mTransferInfo);
            }
        });
    }

    /**
     * The parameter shadows the field of the same name. Example: state 4 shows start_fail; states
     * other than 3, 4 and 6 show no toast.
     */
    private void showOpriteFailToast(HSBdTaskInfo mTransferInfo) {
        if (mTransferInfo.getStates() == 3) {
            ToastUtil.showShortToast(R.string.pause_fail);
        } else if (mTransferInfo.getStates() == 4) {
            ToastUtil.showShortToast(R.string.start_fail);
        } else if (mTransferInfo.getStates() == 6) {
            ToastUtil.showShortToast(R.string.reload_fail_please_try);
        }

    }

    // Maps the current task state to the operate method sent to the device
    private int switchStatus(int states) {
        // Any state other than 6, 4 or 3 leaves -1, which setTaskStatus still sends unchanged as
        // "method".
        int status = -1;
        if (states == 6) {
            status = 4;
        } else if (states == 4) {
            status = 2;
        } else if (states == 3) {
            status = 1;
        } else {
            status = -1;
        }
        return status;
    }

    /**
     * Opens no screen itself: it stops polling, then posts LOGOUT_BD_PAN for EventBus subscribers.
     */
    private void gotoBdLoginActivity() {
        stopUpdateTaskStatus();
        EventBus.getDefault().post(LOGOUT_BD_PAN);
    }

    /**
     * Re-parses the serialized reply. A missing "task_list" gives an empty list, and each array
     * element must be a JSONObject. Integer fields are cast from ints, while times and sizes are
     * parsed from strings.
     */
    private List<HSBdTaskInfo> parseContentData(String jsonStr, int taskType) throws JSONException {
        List<HSBdTaskInfo> dePosList = new ArrayList<>();
        JSONObject listObject = new JSONObject(jsonStr);
        JSONObject object;
        if (listObject.has("task_list")) {
            JSONArray array = (JSONArray) listObject.get("task_list");
            HSBdTaskInfo transferInfo;
            for (int i = 0; i < array.length(); i++) {
                object = (JSONObject) array.get(i);
                transferInfo = new HSBdTaskInfo();
                // Each field is set only when present and non-null, so absent fields keep
                // HSBdTaskInfo's defaults.
                if (!object.isNull("task_id")) {
                    transferInfo.setTaskId((int) object.get("task_id"));
                }
                if (!object.isNull("name")) {
                    transferInfo.setName((String) object.get("name"));
                }

                if (!object.isNull("ctime")) {
                    long ctime = Long.parseLong((String) object.get("ctime"));
                    transferInfo.setCtime(ctime);
                }

                if (!object.isNull("mtime")) {
                    long mtime = Long.parseLong((String) object.get("mtime"));
                    transferInfo.setMtime(mtime);
                }

                // Same status-to-weight mapping as setTaskStatus: 3→5, 4→4, 1→3, 6→2, other→1.
                if (!object.isNull("status")) {
                    int status = (int) object.get("status");
                    transferInfo.setStates(status);
                    if (status == 3) {
                        transferInfo.setWeight(5);
                    } else if (status == 4) {
                        transferInfo.setWeight(4);
                    } else if (status == 1) {
                        transferInfo.setWeight(3);
                    } else if (status == 6) {
                        transferInfo.setWeight(2);
                    } else {
                        transferInfo.setWeight(1);
                    }

                }
                if (!object.isNull("err_info")) {
                    String errinfo = (String) object.get("err_info");
                    transferInfo.setErrorcode(errinfo);
                }

                if (!object.isNull("category")) {
                    transferInfo.setCategory((int) object.get("category"));
                }
                if (!object.isNull("speed")) {
                    transferInfo.setSpeed((int) object.get("speed"));
                }

                if (!object.isNull("current_size")) {
                    transferInfo.setCurrentSize(Long.parseLong((String) object.get("current_size")));
                }
                // isdir is read only here, not in the task_operate reply.
                if (!object.isNull("isdir")) {
                    transferInfo.setIsdir((int) object.get("isdir"));
                }
                if (!object.isNull("size")) {
                    transferInfo.setTotalsize(Long.parseLong((String) object.get("size")));
                }

                // Example: current_size "512" and size "2048" give progress 25; a current_size of
                // "0" leaves progress unset.
                if (!object.isNull("size") && !object.isNull("current_size")) {
                    String current_size_str = (String) object.get("current_size");
                    String size_str = (String) object.get("size");

                    long current_size = Long.parseLong(current_size_str);
                    long total_size = Long.parseLong(size_str);
                    if (current_size > 0 && total_size > 0) {
                        int progress = getPercent(current_size, total_size);
                        transferInfo.setProgress(progress);
                    }
                }

                // Stamps every entry with the caller's type rather than a value from the reply.
                transferInfo.setType(taskType);

                dePosList.add(transferInfo);
            }
        }
        return dePosList;
    }

    /**
     * Divides in doubles so the ratio is not truncated to 0, then truncates the percentage: 999 of
     * 1000 gives 99, not 100.
     */
    private int getPercent(long current_size, long total_size) {
        double cur = current_size;
        double total = total_size;
        return (int) ((cur / total) * 100);
    }

}
