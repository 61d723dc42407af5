/*
 * Queues copy and move jobs for files on a gateway reached over HTTP, stores each job as a row in
 * a local task table, and sends the jobs to the gateway in batches. startCopy runs on a worker
 * thread and builds one row and one request entry for each selected file. It splits the entries
 * into requests of at most ten, saves the rows, and then starts doCopy on the UI thread if no send
 * loop is already running. doCopy and the batch sendCopyRequest form that loop: the head request
 * is posted, the rows are updated from the reply, the request is removed, and doCopy runs again
 * until the shared list is empty or cancelRequest sets stop. A separate loop (deleteTasks,
 * doDelete, sendDeleteRequest) works through needDeleteTasks one task at a time, and a second
 * sendCopyRequest resends one stored task through the file endpoint.
 */
package com.jalvora.histor.transferlist.internalcopy;

import android.util.Log;

import com.google.gson.Gson;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSTaskRequest;
import com.jalvora.histor.bean.h100.HSTaskResponse;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.transferlist.internalcopy.db.HSInternalTaskDao;
import com.jalvora.histor.transferlist.internalcopy.db.HSInternalTaskInfo;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HSH100InternalCopyManager {

  /**
   * Pending batch requests, each holding up to ten task entries. doCopy always sends index 0 and
   * the reply callbacks remove it, so the list works as a first-in, first-out queue shared by the
   * pool thread, the UI thread and the network callbacks.
   */
  private static List<HSTaskRequest> taskRequestLists =
      Collections.synchronizedList(new ArrayList<>());
  /**
   * Tasks waiting for a status-change request. doDelete always takes index 0, and each reply
   * removes that task before the next one is sent.
   */
  private static List<HSInternalTaskInfo> needDeleteTasks =
      Collections.synchronizedList(new ArrayList<>());
  /**
   * Gateway base URL. It is read again before every request, and a null or empty value ends the
   * current operation.
   */
  private String mSaveGateway;
  private String mH100AccessToken;
  private static HSH100InternalCopyManager mInstance;
  /**
   * Volatile because cancelRequest sets it while doCopy reads it from another thread. Once it is
   * true, the send loop ends at its next doCopy call, and it is cleared again only by startCopy.
   */
  private static volatile boolean stop = false;

  //线程池
  int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
  //线程存活时间
  int KEEP_ALIVE_TIME = 5;
  //存活时间单位
  TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
  //任务队列
  BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

  private HSH100InternalCopyManager() {
    // Threads above the core count are started only when the queue refuses a task. The unbounded
    // LinkedBlockingQueue never refuses one, so the pool runs at most NUMBER_OF_CORES threads and
    // queues the rest.
    executorService = new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES * 2, KEEP_ALIVE_TIME,
        KEEP_ALIVE_TIME_UNIT, queue, Executors.defaultThreadFactory(),
        new ThreadPoolExecutor.AbortPolicy());
  }

  /**
   * Synchronized so that callers racing on the first use get one shared instance.
   */
  public static synchronized HSH100InternalCopyManager getInstance() {
    if (mInstance == null) {
      mInstance = new HSH100InternalCopyManager();
    }
    return mInstance;
  }

  /**
   *  用户操作文件任务，登记列表
   * @param deviceSn        设备标识
   * @param deviceName      设备名
   * @param mFileItemsList  选择文件
   * @param mCurrentPath    当前路径
   * @param packageName     包名
   * @param isClean         操作类型（100 复制，101 移动）
   * @param choiceTag       选择标签
   */
  public void startCopy(final String deviceSn, final String deviceName,
      final List<HSFileItemForOperation> mFileItemsList, final String mCurrentPath,
      final String packageName, final int isClean, final String choiceTag) {
    // Token and gateway are fetched here only so the call returns early when there is no gateway;
    // sendCopyRequest fetches them again before posting.
    mH100AccessToken = ToolUtils.getH100Token();
    mSaveGateway =
        HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
    if (null == mSaveGateway || mSaveGateway.length() == 0) {
      return;
    }
    // An empty selection returns before stop is reset, so an earlier cancelRequest stays in
    // effect.
    if (null == mFileItemsList || mFileItemsList.size() <= 0) {
      return;
    }
    // Reset before any work is queued so that a previous cancelRequest does not end the new send
    // loop.
    stop = false;
    // Building the rows and inserting them into the database run on the pool, off the calling
    // thread.
    executorService.execute(new Runnable() {
      @Override
      public void run() {
        KLog.d("jwfsssss", "startCopy: " + mFileItemsList.size());
        if (mFileItemsList.size() > 0) {
          List<HSInternalTaskInfo> internalTaskLists = new ArrayList<>();
          List<HSTaskRequest.TaskListBean> taskListBeans = new ArrayList<>();
          Log.e("jwfsaveToDB", "mFileItemsList: " + mFileItemsList.size());
          for (int i = 0; i < mFileItemsList.size(); i++) {
            HSFileItemForOperation fileItemOperation = mFileItemsList.get(i);
            HSFileItem item = null;
            if (fileItemOperation != null) {
              item = fileItemOperation.getFileItem();
            }
            // Null operations and operations without a file item are skipped, so they produce
            // neither a row nor a request entry.
            if (item == null) {
              continue;
            }
            // atid ties the database row, the request entry and the reply's task status together.
            // For example, package "pkg" and nanoTime 123456789 give "pkg123456789".
            final String atid = packageName + System.nanoTime();
            setInternalTaskInfo(deviceSn, deviceName, atid, item, mCurrentPath, packageName,
                internalTaskLists, isClean, choiceTag);
            setTaskListBean(item, atid, mCurrentPath, taskListBeans, isClean,choiceTag);
          }
          // Batches go onto the shared queue before the rows are saved. A loop that is already
          // running picks them up from there.
          if (taskListBeans.size() > 0) {
            groupTaskList(taskListBeans);
          }
          KLog.e("jwfsaveToDB","internalTaskLists: "+internalTaskLists.size());
          if (internalTaskLists.size() > 0) {
            saveToDB(internalTaskLists);
          }
        }
        // istaskSending marks a running send loop. Only a call that finds it false starts doCopy;
        // otherwise the new batches wait in taskRequestLists for the running loop.
        if (!HSApplication.istaskSending) {
          HSApplication.istaskSending = true;
          // The first doCopy runs on the UI thread; after that, each reply callback calls doCopy
          // to continue the loop.
          ToolUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              doCopy(deviceSn);
            }
          });
        }
      }
    });
  }

  /**
   * 取消请求
   */
  public void cancelRequest() {
    // Sets the flag and drops all pending batches. A request already posted still gets its
    // callback, which then finds stop set and ends the loop inside doCopy.
    this.stop = true;
    synchronized (taskRequestLists) {
      taskRequestLists.clear();
    }
  }

  /**
   * Synchronized so that inserts from several startCopy workers run one at a time.
   */
  public synchronized void saveToDB(List<HSInternalTaskInfo> internalTaskLists) {
    KLog.e("jwfsaveToDB","saveToDB: "+internalTaskLists.size());
    HSInternalTaskDao.getInstance().insertAll(internalTaskLists);
  }

  /**
   * 将任务按每组十个进行分组
   *
   * @param internalTaskLists 准备传输的列表
   */
  private void groupTaskList(List<HSTaskRequest.TaskListBean> internalTaskLists) {
    // Ceiling division: 23 entries give (23 + 9) / 10 = 3 groups, holding entries 0–9, 10–19 and
    // 20–22. Only the last group can hold fewer than ten.
    int taskSize = 10;
    int taskLists = (internalTaskLists.size() + taskSize - 1) / taskSize;
    for (int i = 0; i < taskLists; i++) {
      HSTaskRequest taskRequest = new HSTaskRequest();
      // Each group is an independent copy of a range of the list built in startCopy.
      List<HSTaskRequest.TaskListBean> taskListBeans = (i == taskLists - 1) ?
          new ArrayList<>(internalTaskLists.subList(i * taskSize, internalTaskLists.size())) :
          new ArrayList<>(internalTaskLists.subList(i * taskSize, (i + 1) * taskSize));
      taskRequest.setTaskList(taskListBeans);
      taskRequestLists.add(taskRequest);
    }
  }

  /**
   * 设置请求传输的列表
   */
  private void setTaskListBean(HSFileItem item, String atid, String mCurrentPath,
      List<HSTaskRequest.TaskListBean> taskListBeans, int isClean,String choiceTag) {

    HSTaskRequest.TaskListBean taskListBean = new HSTaskRequest.TaskListBean();
    String localSrcPath = item.getFilePath();
    taskListBean.setAtid(atid);
    // 100 sets the action to copy and 101 to move; any other value leaves the action unset.
    if (isClean == 100) {
      taskListBean.setAction("copy");
    } else if (isClean == 101) {
      taskListBean.setAction("move");
    }
    // changeMode turns the choice tag into a number and returns -1 for a tag it does not know.
    taskListBean.setMode(changeMode(choiceTag));
    taskListBean.setType(1);
    taskListBean.setFrom(localSrcPath);
    // Destination is the current folder plus the file name, so "/a" and "x.txt" give "/a/x.txt".
    taskListBean.setTo(mCurrentPath + "/" + item.getFileName());
    taskListBeans.add(taskListBean);
  }

  /**
   * 设置登记内部拷贝表列表
   */
  private void setInternalTaskInfo(String deviceSn,String deviceName, String atid, HSFileItem item, String mCurrentPath, String packageName,
      List<HSInternalTaskInfo> internalTaskLists, int isClean,String choiceTag) {
    // The row mirrors the request entry: it uses the same atid, source path and destination path.
    HSInternalTaskInfo taskInfo = new HSInternalTaskInfo();
    taskInfo.setChoiceTag(choiceTag);
    taskInfo.setOperateFlag(isClean);
    taskInfo.setTaskUniqueId(atid);
    // The row starts with task id -1 and status 3. handleResponse replaces both with the gateway's
    // values when the batch reply reports code 0.
    taskInfo.setTaskId(-1);
    taskInfo.setTaskStatus(3);
    taskInfo.setTaskFileName(item.getFileName());
    taskInfo.setTaskFileExtraName(item.getExtraName());
    taskInfo.setTaskFileSize(item.getFileSize());
    String localSrcPath = item.getFilePath();
    taskInfo.setTaskFileSource(localSrcPath);
    taskInfo.setTaskFileDestination(mCurrentPath + "/" + item.getFileName());
    taskInfo.setTaskInsertTime(System.currentTimeMillis());
    // Insert, create and finish times all receive the moment the row is built.
    taskInfo.setTaskCreateTime(System.currentTimeMillis());
    taskInfo.setTaskFinishTime(System.currentTimeMillis());
    taskInfo.setTaskDevice(deviceName);
    // The modify date is stored as a string.
    taskInfo.setModifyDate(item.getModifyDate() + "");
    taskInfo.setTaskDeviceSn(deviceSn);
    internalTaskLists.add(taskInfo);
  }

  /**
   * 操作复制文件
   */
  private void doCopy(final String deviceSn) {
    // Locks the same object as cancelRequest, so reading the head cannot interleave with clearing
    // the list.
    synchronized (taskRequestLists) {
      // Clearing istaskSending here lets the next startCopy start a new loop.
      if (taskRequestLists.isEmpty() || stop) {
        HSApplication.istaskSending = false;
      } else {
        // The head stays in the list while its request is in flight; the reply callback removes
        // it.
        sendCopyRequest(deviceSn, taskRequestLists.get(0));
      }
    }
  }

  private void sendCopyRequest(final String deviceSn, final HSTaskRequest taskRequest) {
    mH100AccessToken = ToolUtils.getH100Token();
    mSaveGateway =
        HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
    // Without a gateway the loop ends and the flag is cleared. The remaining batches stay queued,
    // and the next startCopy sends them.
    if (null == mSaveGateway || mSaveGateway.length() == 0) {
      HSApplication.istaskSending = false;
      return;
    }
    Map<String, Object> params = new HashMap<>();
    params.put("access_token", mH100AccessToken);
    params.put("action", "add_multi_task");
    Gson gson = new Gson();
    String json = "";
    try {
      // The whole batch is the JSON body. If serialization throws, the body stays "".
      json = gson.toJson(taskRequest);
    } catch (Exception e) {
      e.printStackTrace();
    }
    KLog.e("jwf", json);
    // POST to the task endpoint, with token and action as parameters and the batch as the body.
    HSOkHttp.getInstance()
        .post(null, mSaveGateway + "/rest/1.1/task", params, json,
            new GsonResponseHandler<HSTaskResponse>() {
              @Override
              public void onSuccess(int statusCode, HSTaskResponse taskResponse) {
                KLog.d("jwfonSuccess", taskResponse);
                handleResponse(deviceSn, taskResponse);
                // Removes the batch by reference, so nothing happens if a cancel already dropped
                // it; doCopy then sends the next head or ends the loop.
                if (taskRequestLists.size() > 0) {
                  taskRequestLists.remove(taskRequest);
                }
                doCopy(deviceSn);
              }

              @Override
              public void onFailure(int code, String msg) {
                // On -1118 every entry of the batch is marked as an error. Taking mode from the
                // first entry covers the whole batch, because all entries come from one startCopy
                // call and share its choiceTag.
                if (code == -1118) {
                  handleErrorResponse(deviceSn, taskRequest, code,
                      taskRequest.getTaskList().get(0).getMode());
                }
                KLog.e("jwfonFailure", msg);
                // A failed batch is removed like a successful one, so this loop does not retry it.
                if (taskRequestLists.size() > 0) {
                  taskRequestLists.remove(taskRequest);
                }
                doCopy(deviceSn);
              }
            });
  }

  /**
   * 重发请求
   *
   * @param internalTaskInfo 发送的任务
   */
  public void sendCopyRequest(final HSInternalTaskInfo internalTaskInfo) {
    // Resends one stored task as a GET to the file endpoint instead of a batch POST. A missing
    // gateway makes it return without a request.
    Map<String, Object> params = new HashMap<>();
    mH100AccessToken = ToolUtils.getH100Token();
    mSaveGateway =
        HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
    if (null == mSaveGateway || mSaveGateway.length() == 0) {
      return;
    }
    // Operate flag 100 sends copy and 101 sends move; any other value sends no action.
    if (internalTaskInfo.getOperateFlag() == 100) {
      params.put("action", "copy");
    } else if (internalTaskInfo.getOperateFlag() == 101) {
      params.put("action", "move");
    }
    params.put("access_token", mH100AccessToken);
    String from = "", to = "";
    try {
      // Both paths are URL-encoded as UTF-8, which Java always supports; the catch only satisfies
      // the checked exception.
      from = URLEncoder.encode(internalTaskInfo.getTaskFileSource(), "UTF-8");
      to = URLEncoder.encode(internalTaskInfo.getTaskFileDestination(), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    params.put("from", from);
    params.put("to", to);
    params.put("atid", internalTaskInfo.getTaskUniqueId());
    params.put("mode", "" + changeMode(internalTaskInfo.getChoiceTag()));
    // A task with status 5, the status this class writes together with error tags, is resent with
    // type 0; any other task is resent with type 1.
    if (5 == internalTaskInfo.getTaskStatus()) {
      params.put("type", "0");
    } else {
      params.put("type", "1");
    }
    HSOkHttp.getInstance()
        .get(mSaveGateway + "/rest/1.1/file", params, new JsonResponseHandler() {
          @Override
          public void onSuccess(int statusCode, JSONObject response) {
            // Defaults for keys missing from the reply: task status 3 and code 0. A JSONException
            // keeps the values read before it was thrown.
            int taskId = 0, originTaskStatus = 3, taskCode = 0, mode = 0;
            String atid = null;
            try {
              if (response.has("task_id")) {
                taskId = (int) response.get("task_id");
              }
              if (response.has("atid")) {
                atid = (String) response.get("atid");
              }
              if (response.has("task_status")) {
                originTaskStatus = (int) response.get("task_status");
              }
              if (response.has("code")) {
                taskCode = (int) response.get("code");
              }
              if (response.has("mode")) {
                mode = (int) response.get("mode");
              }
              if (response.has("type")) {
                int type = (int) response.get("type");
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }

            // Codes 1001 and 1002 update the row using the reply's atid, task id, status and mode.
            // The in-memory task is then set to 3 and posted on EventBus for listeners.
            if (taskCode == 1001 || taskCode == 1002) {
              HSInternalTaskDao.getInstance()
                  .updateTaskMode(internalTaskInfo.getTaskDeviceSn(), atid, taskId,
                      originTaskStatus, System.currentTimeMillis(), System.currentTimeMillis(),
                      mode);
              internalTaskInfo.setTaskStatus(3);
              EventBus.getDefault().post(internalTaskInfo);
            }

            // -1118 and -2025 both mark the row, found by the stored atid, with status 5; they
            // store error tag -404 and -399 respectively. Any other code changes nothing.
            if (taskCode == -1118) {
              HSInternalTaskDao.getInstance()
                  .updateTaskError(internalTaskInfo.getTaskDeviceSn(),
                      internalTaskInfo.getTaskUniqueId(), taskId, 5, System.currentTimeMillis(),
                      System.currentTimeMillis(),-404,mode);
              internalTaskInfo.setErrorTag(-404);
              internalTaskInfo.setTaskStatus(5);
              EventBus.getDefault().post(internalTaskInfo);
            }

            if (taskCode == -2025) {
              HSInternalTaskDao.getInstance()
                      .updateTaskError(internalTaskInfo.getTaskDeviceSn(),
                              internalTaskInfo.getTaskUniqueId(), taskId, 5, System.currentTimeMillis(),
                              System.currentTimeMillis(),-399,mode);
              internalTaskInfo.setErrorTag(-399);
              internalTaskInfo.setTaskStatus(5);
              EventBus.getDefault().post(internalTaskInfo);
            }

          }

          @Override
          public void onFailure(int code, String msg) {
            // A transport failure is only logged; neither the row nor the in-memory task is
            // changed.
            KLog.d("jwfcopytest", "onFailure: " + msg);
          }
        });
  }

  /**
   * 处理复制文件成功响应
   */
  private void handleResponse(String deviceSn, HSTaskResponse response) {
    // A null reply leaves every row untouched.
    if (response == null) {
      return;
    }
    List<HSTaskResponse.TaskStatusBean> taskStatusBeanList = response.getTaskStatus();
    if (taskStatusBeanList != null && taskStatusBeanList.size() > 0) {
      for (int i = 0; i < taskStatusBeanList.size(); i++) {
        HSTaskResponse.TaskStatusBean taskStatusBean = taskStatusBeanList.get(i);
        // Only entries reporting code 0 update their row. The other rows keep task id -1 and
        // status 3 from setInternalTaskInfo.
        if (taskStatusBean.getCode() == 0) {
          HSInternalTaskDao.getInstance()
              .updateTask(deviceSn, taskStatusBean.getAtid(), taskStatusBean.getTaskId(),
                  taskStatusBean.getTaskStatus(), System.currentTimeMillis(),
                  System.currentTimeMillis(),taskStatusBean.getMode());
        }
      }
    }
  }

  /**
   * 出现复制文件失败响应
   */
  private void handleErrorResponse(String deviceSn, HSTaskRequest response, int code,int mode) {
    if (response == null) {
      return;
    }
    // Every entry of the failed batch gets status 5, task id -1 and error tag -404.
    List<HSTaskRequest.TaskListBean> taskListBeans = response.getTaskList();
    if (taskListBeans != null && taskListBeans.size() > 0) {
      for (int i = 0; i < taskListBeans.size(); i++) {
        HSTaskRequest.TaskListBean taskListBean = taskListBeans.get(i);
        HSInternalTaskDao.getInstance()
            .updateTaskError(deviceSn, taskListBean.getAtid(), -1, 5,
                System.currentTimeMillis(), System.currentTimeMillis(),
                -404,mode);

      }
    }
  }

  /**
   * 清除已选择取消的任务
   */
  public void cancelRequestTasks(List<HSInternalTaskInfo> cancelTasks) {
    synchronized (this) {
      if (taskRequestLists.size() > 0 && taskRequestLists != null) {
        try {
          for (int i = 0; i < cancelTasks.size(); i++) {
            // For each cancelled atid, the first matching entry is removed from each batch. For
            // example, with batches [A] and [B, C], cancelling A empties batch 0, which is
            // removed, and j steps back so that [B, C], now at index 0, is still checked.
            String atid = cancelTasks.get(i).getTaskUniqueId();
            for (int j = 0; j < taskRequestLists.size(); j++) {
              List<HSTaskRequest.TaskListBean> taskListBeanList =
                  taskRequestLists.get(j).getTaskList();
              taskListBeanList.iterator();

              for (int k = 0; k < taskListBeanList.size(); k++) {
                // break stops after one match, so at most one entry per batch is removed for each
                // atid.
                if (atid.equals(taskListBeanList.get(k).getAtid())) {
                  taskListBeanList.remove(taskListBeanList.get(k));
                  break;
                }
              }
              if (taskListBeanList.size() == 0) {
                taskRequestLists.remove(j);
                j--;
              }
            }
          }
        } catch (Exception e) {
          // An exception stops the rest of the removals; entries already removed stay removed.
          e.printStackTrace();
          KLog.e("jwfcancelRequestTasks", e.toString());
        }
      }
    }
  }

  /**
   * Marks a running delete loop. deleteTasks sets it; doDelete clears it when the queue is empty,
   * and sendDeleteRequest clears it when there is no gateway.
   */
  private boolean isdeleting = false;
  private ExecutorService executorService;

  /**
   * 删除列表任务
   */
  public void deleteTasks(List<HSInternalTaskInfo> tasks) {
    // Tasks are appended even while a loop runs, and that loop reaches them through doDelete.
    needDeleteTasks.addAll(tasks);
    if (!isdeleting) {
      isdeleting = true;
      doDelete();
    }
  }

  /**
   * 开始删除列表任务
   */
  private void doDelete() {
    if (!needDeleteTasks.isEmpty()) {
      // Sends the head; the reply callback removes it.
      sendDeleteRequest(needDeleteTasks.get(0));
    } else {
      isdeleting = false;
    }
  }

  private void sendDeleteRequest(final HSInternalTaskInfo internalTaskInfo) {
    mH100AccessToken = ToolUtils.getH100Token();
    mSaveGateway =
        HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
    if (null == mSaveGateway || mSaveGateway.length() == 0) {
      // Without a gateway the loop stops, and the tasks stay queued until the next deleteTasks
      // call.
      isdeleting = false;
      return;
    }
    Map<String, Object> params = new HashMap<>();
    params.put("access_token", mH100AccessToken);
    params.put("action", "set_task_status");
    // Sends the gateway's task id, so a row that still has -1 from setInternalTaskInfo sends "-1".
    params.put("task_id", "" + internalTaskInfo.getTaskId());
    params.put("task_status", "1");
    HSOkHttp.getInstance()
        .get(mSaveGateway + "/rest/1.1/task", params, new JsonResponseHandler() {
          @Override
          public void onSuccess(int statusCode, JSONObject response) {
            if (response.has("code")) {
              int code = 0;
              try {
                code = (int) response.get("code");
              } catch (JSONException e) {
                e.printStackTrace();
              }
              // The result is posted as a string event. A reply without a code key posts nothing,
              // but the loop still moves on.
              if (code == 0) {
                EventBus.getDefault().post("SET_STATUS_SUCCESS");
              } else {
                EventBus.getDefault().post("SET_STATUS_FAILED");
              }
              KLog.d("jwf", "code: " + code + "=============" + response.toString());
            }
            // Removes the task by equality and then sends the next one.
            needDeleteTasks.remove(internalTaskInfo);
            doDelete();
          }

          @Override
          public void onFailure(int code, String msg) {
            KLog.e("jwf", msg);
            // A failed request is also removed, so one task cannot stall the rest of the queue.
            needDeleteTasks.remove(internalTaskInfo);
            doDelete();
          }
        });
  }

  /**
   * 将字符串转换int类型模式
   */

  public static int changeMode(String mode) {
    // Unknown tags give -1. A null tag makes the string switch throw NullPointerException, so mode
    // must not be null.
    int value = -1;
    switch (mode) {
      case "operate jump":
        value = 2;
        break;
      case "operate replace":
        value = 1;
        break;
      case "operate both":
        value = 0;
        break;
    }
    return value;
  }
}
