/*
 * Tracks upload tasks for shared baby albums and sends photo and video paths to the album endpoint
 * in pages. Static maps keyed by album id plus task sn hold two views: the remaining tasks, which
 * shrink as tasks are removed, and all tasks of the current batch, which back total-size figures.
 * The static add and delete methods edit both views. The singleton's instance side sends one
 * album's paths at a time, 50 per request, each page after the previous response, queues other
 * albums' items until the run ends, and then posts a BabyEventInf tagged BABY_ADD_ALBUM.
 */
package com.jalvora.histor.h100.babyAlbum.upload;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.AlbumOperateBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.transferlist.transfer.TransferInfo;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class BabyUploadManager {

    public static BabyUploadManager mInstance;

    /**
     * Lazily creates the one shared instance with double-checked locking; the instance holds the
     * paging state, while the task maps are static and shared.
     */
    public static BabyUploadManager getInstance() {
        if (mInstance == null) {
            synchronized (BabyUploadManager.class) {
                if (mInstance == null) {
                    mInstance = new BabyUploadManager();
                }

            }
        }
        return mInstance;
    }

    /**
     * 按相册id和sn记录的剩余上传任务
     */
    private static HashMap<String, List<TransferInfo>> ablumHashMap = new HashMap<>();

    /**
     * All tasks added for an album and sn since the totals were last cleared; entries leave only
     * on finish, album delete or a full clear, so this map backs total-size figures while
     * ablumHashMap holds what is still pending.
     */
    private static HashMap<String, List<TransferInfo>> ablumAllHashMap = new HashMap<>();


    /**
     * 向宝宝共享相册添加图片和视频广播
     */
    public static final int BABY_ADD_ALBUM = 321;
    /**
     * Values for BabyEventInf's info tag; this class posts only BABY_ADD_ALBUM itself.
     */
    public static final int BABY_TASK_UPDATE = 322;
    public static final int BABY_UPDATE_PROGRESS = 323;
    public static final int BABY_DELETE_ALBUM = 324;


    /**
     * Looks only in the all-tasks map and matches by task unique id, so a task still counts here
     * after leaving the remaining map; the argument's unique id must be non-null. Key example:
     * album "7" with sn "X1" gives "7X1".
     */
    public static boolean containsTransforTask(TransferInfo transferInfo) {
        String key = transferInfo.getAlbumId() + transferInfo.getTaskSn();
        if (ablumAllHashMap.containsKey(key)) {
            List<TransferInfo> currentListTansForInfo = ablumAllHashMap.get(key);
            for (TransferInfo info : currentListTansForInfo) {
                if (info.getTaskUniqueId().equals(transferInfo.getTaskUniqueId())) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }


    /**
     * 截止上传到宝宝相册剩余任务的文件总大小
     *
     * @param ablumId
     * @return
     */
    public static long getSizeRemainUploading(String ablumId) {
        long size = 0;
        // The sn comes from the persisted "currentSN" value, defaulting to empty, so only tasks
        // whose sn matches the stored current sn are summed; with no entry for the key the size is
        // 0.
        String currentSn = (String) SharedPreferencesUtil.getPersistentData(HSApplication.getInstance().getApplicationContext(), "currentSN", "");
        String uniqueKey = ablumId + currentSn;
        if (ablumHashMap.containsKey(uniqueKey)) {
            List<TransferInfo> listTransferinfo = ablumHashMap.get(uniqueKey);
            for (int i = 0; i < listTransferinfo.size(); i++) {
                size += listTransferinfo.get(i).getTotalLength();
            }
        }
        return size;
    }


    /**
     * 截止上传到宝宝相册的所有任务的文件总大小
     *
     * @param ablumId
     * @return
     */
    public static long getSizeAllRemainUploading(String ablumId) {
        String currentSn = (String) SharedPreferencesUtil.getPersistentData(HSApplication.getInstance().getApplicationContext(), "currentSN", "");
        String uniqueKey = ablumId + currentSn;
        long size = 0;
        if (ablumAllHashMap.containsKey(uniqueKey)) {
            // Once this album's remaining list exists and is empty, the batch counts as done: the
            // entire totals map, for every key, is emptied and 0 returned. Example: totals of 10
            // and 5 bytes with an empty remaining list yield 0 rather than 15. If the remaining
            // key is absent, the totals are still summed.
            if (ablumHashMap.containsKey(uniqueKey) && ablumHashMap.get(uniqueKey).size() == 0) {
                ablumAllHashMap.clear();
                return 0;
            }
            List<TransferInfo> listTransferinfo = ablumAllHashMap.get(uniqueKey);
            for (int i = 0; i < listTransferinfo.size(); i++) {
                size += listTransferinfo.get(i).getTotalLength();
            }
        }
        return size;
    }


    public static void addTotalUploadTask(List<TransferInfo> listTransferInfo) {
        // Requires a non-empty list whose items share album and sn, since the key comes from the
        // first item only; an empty list throws IndexOutOfBoundsException.
        String uniqueKey = listTransferInfo.get(0).getAlbumId() + listTransferInfo.get(0).getTaskSn();
        if (ablumHashMap.containsKey(uniqueKey)) {
            List<TransferInfo> currentListTansForInfo = ablumHashMap.get(uniqueKey);
            currentListTansForInfo.addAll(listTransferInfo);
            ablumHashMap.put(uniqueKey, currentListTansForInfo);
        } else {
            // Stores the caller's list itself, so later changes by either side show in the other;
            // the totals map below gets its own copy, so removing a remaining task leaves the
            // totals untouched.
            ablumHashMap.put(uniqueKey, listTransferInfo);
        }
        if (ablumAllHashMap.containsKey(uniqueKey)) {
            List<TransferInfo> currentAllListTansForInfo = ablumAllHashMap.get(uniqueKey);
            currentAllListTansForInfo.addAll(listTransferInfo);
            ablumAllHashMap.put(uniqueKey, currentAllListTansForInfo);
        } else {
            List<TransferInfo> temp = new ArrayList<>();
            for (int i = 0; i < listTransferInfo.size(); i++) {
                temp.add(i, listTransferInfo.get(i));
            }
            ablumAllHashMap.put(uniqueKey, temp);
        }
    }


    /**
     * 用DB数据恢复剩余任务
     *
     * @param list
     */
    public static void addUploadTaskFromDB(List<TransferInfo> list) {
        // Replaces any remaining list for that key with the given list and leaves the totals map
        // as it is; the list must be non-empty for the same reason as in addTotalUploadTask.
        String uniqueKey = list.get(0).getAlbumId() + list.get(0).getTaskSn();
        ablumHashMap.put(uniqueKey, list);

    }


    public static void deleteOneRemainTask(TransferInfo transferInfo) {
        String uniqueKey = transferInfo.getAlbumId() + transferInfo.getTaskSn();
        if (ablumHashMap.containsKey(uniqueKey)) {
            List<TransferInfo> currentListTansForInfo = ablumHashMap.get(uniqueKey);
            // List.remove(Object) finds the entry through TransferInfo's equals; the totals map is
            // not touched, so the total size still counts this task.
            currentListTansForInfo.remove(transferInfo);
            ablumHashMap.put(uniqueKey, currentListTansForInfo);
        }
    }


    /**
     * Unlike deleteOneRemainTask, also drops the task from the totals, so it no longer counts
     * toward getSizeAllRemainUploading.
     */
    public static void deleteOneFinishTask(TransferInfo transferInfo) {
        String uniqueKey = transferInfo.getAlbumId() + transferInfo.getTaskSn();
        if (ablumHashMap.containsKey(uniqueKey)) {
            List<TransferInfo> currentListTansForInfo = ablumHashMap.get(uniqueKey);
            currentListTansForInfo.remove(transferInfo);
            ablumHashMap.put(uniqueKey, currentListTansForInfo);
        }
        if (ablumAllHashMap.containsKey(uniqueKey)) {
            List<TransferInfo> currentListTansForInfo = ablumAllHashMap.get(uniqueKey);
            currentListTansForInfo.remove(transferInfo);
            ablumAllHashMap.put(uniqueKey, currentListTansForInfo);
        }
    }


    /**
     * 添加一个剩余任务，已存在同一任务时替换
     *
     * @param transferInfo
     */
    public static void addOneRemainTask(TransferInfo transferInfo) {
        // A task with the same unique id is removed and the new one appended, so a replaced task
        // moves to the end of its list; otherwise it is simply appended. Both maps get the same
        // treatment, and a new key starts a one-item list.
        String uniqueKey = transferInfo.getAlbumId() + transferInfo.getTaskSn();
        if (ablumHashMap.containsKey(uniqueKey)) {
            List<TransferInfo> currentAllListTansForInfo = ablumHashMap.get(uniqueKey);
            if (currentAllListTansForInfo.size() > 0) {
                boolean replaced = false;
                for (int i = 0; i < currentAllListTansForInfo.size(); i++) {
                    if (transferInfo.getTaskUniqueId().equals(currentAllListTansForInfo.get(i).getTaskUniqueId())) {
                        currentAllListTansForInfo.remove(i);
                        currentAllListTansForInfo.add(transferInfo);
                        replaced = true;
                        break;
                    }
                }
                if (!replaced) {
                    currentAllListTansForInfo.add(transferInfo);
                }
            } else {
                currentAllListTansForInfo.add(transferInfo);
            }
            ablumHashMap.put(uniqueKey, currentAllListTansForInfo);
        } else {
            List<TransferInfo> list = new ArrayList<>();
            list.add(transferInfo);
            ablumHashMap.put(uniqueKey, list);
        }

        if (ablumAllHashMap.containsKey(uniqueKey)) {
            List<TransferInfo> currentListTansForInfo = ablumAllHashMap.get(uniqueKey);
            if (currentListTansForInfo.size() > 0) {
                boolean replaced = false;
                for (int i = 0; i < currentListTansForInfo.size(); i++) {
                    if (transferInfo.getTaskUniqueId().equals(currentListTansForInfo.get(i).getTaskUniqueId())) {
                        currentListTansForInfo.remove(i);
                        currentListTansForInfo.add(transferInfo);
                        replaced = true;
                        break;
                    }
                }
                if (!replaced) {
                    currentListTansForInfo.add(transferInfo);
                }
            } else {
                currentListTansForInfo.add(transferInfo);
            }
            ablumAllHashMap.put(uniqueKey, currentListTansForInfo);
        } else {
            List<TransferInfo> list = new ArrayList<>();
            list.add(transferInfo);
            ablumAllHashMap.put(uniqueKey, list);
        }

    }

    /**
     * 移除当前sn下该相册的所有任务记录
     */
    public static void updateDeleteRemainTask(String ablumId) {
        // Uses the stored current sn, so tasks for this album recorded under other sns stay.
        String currentSn = (String) SharedPreferencesUtil.getPersistentData(HSApplication.getInstance().getApplicationContext(), "currentSN", "");
        String uniqueKey = ablumId + currentSn;
        if (ablumHashMap.containsKey(uniqueKey)) {
            ablumHashMap.remove(uniqueKey);
        }
        if (ablumAllHashMap.containsKey(uniqueKey)) {
            ablumAllHashMap.remove(uniqueKey);
        }
    }

    public static void deleteAllCurrentTask() {
        if (ablumAllHashMap == null || ablumHashMap == null) {
            return;
        }
        ablumAllHashMap.clear();
        ablumHashMap.clear();
    }

    private String mH100AccessToken;
    private String mSaveGateway;
    private int pageTage = 0;
    /**
     * Paths sent per request; finishCount advances by this after every response, whether the page
     * succeeded or failed.
     */
    private int pageSize = 50;
    /**
     * Pending paths for one album. Items for that album added while a run is paging join that run.
     */
    private List<HSFileItemForOperation> operateList = new Vector<>();
    /**
     * Offset into operateList of the next page to send; reset to 0 when a run ends.
     */
    private int finishCount;
    private boolean isFirstAdd = false;
    /**
     * True while a run's pages are in flight; new items for the sending album then only join
     * operateList.
     */
    private boolean isSending = false;
    /**
     * Set when a page of the current run fails, so the run's end reports a failure.
     */
    private boolean isPageFailed = false;
    /**
     * Album of the current run; items for any other album wait in waitingMap until that run ends.
     */
    private String sendingAlbumId;
    /**
     * Items per album waiting for the current run to end; insertion order decides which album runs
     * next, and later items for an album already waiting join its list.
     */
    private final Map<String, List<HSFileItemForOperation>> waitingMap = new LinkedHashMap<>();

    /**
     * 分页上传图片和视频到宝宝相册 - 图片和视频添加到宝宝相册逻辑
     *
     * @param context
     * @param uploadPicAndVideoList
     */
    public void addBabyPicAndVideoFromOperate(Context context, List<HSFileItemForOperation> uploadPicAndVideoList, String albumId) {
        if (uploadPicAndVideoList.size() < 0 || albumId == null) {
            return;
        }
        // While another album is sending, the items are parked under their own album instead of
        // joining operateList, which is always posted with the current album's id.
        if (sendingAlbumId != null && !sendingAlbumId.equals(albumId)) {
            List<HSFileItemForOperation> waitingList = waitingMap.get(albumId);
            if (waitingList == null) {
                waitingList = new ArrayList<>();
                waitingMap.put(albumId, waitingList);
            }
            waitingList.addAll(uploadPicAndVideoList);
            return;
        }
        sendingAlbumId = albumId;
        // 加入集合
        operateList.addAll(uploadPicAndVideoList);
        // A run already paging reaches these items, because each response compares finishCount
        // with operateList's current size.
        if (isSending) {
            return;
        }
        isSending = true;
        // 发向服务器
        sendRequest(context, albumId);

    }

    /**
     * 分页，一批批的上传到服务器
     *
     * @param ablum_id
     */
    public void sendRequest(final Context context, final String ablum_id) {
        // The page body is built from finishCount before the gateway check; token and gateway are
        // fetched again for every page.
        AlbumOperateBean albumOperateBean = convertToBeanPartially(operateList);
        Type type = new TypeToken<AlbumOperateBean>() {
        }.getType();
        String jsonStr = new Gson().toJson(albumOperateBean, type);

        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        mH100AccessToken = ToolUtils.getH100Token();

        // With no gateway, the run ends, so the next call starts one for any album. operateList
        // and finishCount stay as they are, so that call resends from the same offset.
        if (TextUtils.isEmpty(mSaveGateway)) {
            isSending = false;
            sendingAlbumId = null;
            return;
        }

        // Album id and action travel as headers; the body holds only the path list.
        Map<String, String> headMaps = new HashMap<String, String>();
        headMaps.put("access_token", mH100AccessToken);
        headMaps.put("action", "insert_into_share_album");
        headMaps.put("album_id", ablum_id);

        // Each following page is posted only from the previous page's callback, so pages go out
        // one at a time and in order.
        HSH100OKHttp.getInstance().post(context, mSaveGateway + "/rest/1.1/album", headMaps, jsonStr, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                // Example with 120 items: pages 0 to 50, 50 to 100 and 100 to 120 are sent; after
                // the third response finishCount is 150, not below 120, so the run ends.
                finishCount += pageSize;
                if (finishCount < operateList.size()) {
                    // 添加到宝宝相册
                    sendRequest(context, ablum_id);
                } else {
                    // Clearing the list and offset before startNextWaiting lets the next album's
                    // run begin at offset 0 on an empty list.
                    operateList.clear();
                    finishCount = 0;

                    BabyEventInf babyEventInf = new BabyEventInf();
                    babyEventInf.setInfoTag(BABY_ADD_ALBUM);
                    // A page that failed earlier in the run makes this false even when the last
                    // page succeeded, and it also suppresses the success toast.
                    babyEventInf.setQueSuccess(!isPageFailed);
                    EventBus.getDefault().post(babyEventInf);
                    if (!isPageFailed) {
                        ToastUtil.showShortToast(R.string.add_baby_photo_success);
                    }
                    isPageFailed = false;
                    startNextWaiting(context);
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                UmAppUtil.onEventH100Api("insert_into_share_album",statusCode,response);
                // A failed page is not retried; paging goes on, and the final event reports the
                // run as failed.
                isPageFailed = true;
                finishCount += pageSize;
                if (finishCount < operateList.size()) {
                    // 添加到宝宝相册
                    sendRequest(context, ablum_id);
                } else {
                    operateList.clear();
                    finishCount = 0;
                    isPageFailed = false;

                    BabyEventInf babyEventInf = new BabyEventInf();
                    babyEventInf.setInfoTag(BABY_ADD_ALBUM);
                    babyEventInf.setQueSuccess(false);
                    EventBus.getDefault().post(babyEventInf);
                    startNextWaiting(context);

                }
            }
        });

    }

    /**
     * Clears the run flags before handing the oldest waiting album to
     * addBabyPicAndVideoFromOperate, so that call starts a fresh run instead of being queued again
     * or merged; later albums stay queued and run in turn as each run ends.
     */
    private void startNextWaiting(Context context) {
        isSending = false;
        sendingAlbumId = null;
        if (waitingMap.isEmpty()) {
            return;
        }
        String nextAlbumId = waitingMap.keySet().iterator().next();
        List<HSFileItemForOperation> nextList = waitingMap.remove(nextAlbumId);
        addBabyPicAndVideoFromOperate(context, nextList, nextAlbumId);
    }

    /**
     * Builds the body for the slice from finishCount up to the smaller of finishCount plus
     * pageSize and the list size. Null items and null paths are skipped and paths are URL-encoded
     * as UTF-8, so a page can hold fewer than pageSize entries while finishCount still advances by
     * the full pageSize.
     */
    private AlbumOperateBean convertToBeanPartially(List<HSFileItemForOperation> operateList) {
        AlbumOperateBean albumOperateBean = new AlbumOperateBean();
        List<HSFileItemForOperation> partialList;
        if (finishCount + pageSize > operateList.size()) {
            partialList = operateList.subList(finishCount, operateList.size());
        } else {
            partialList = operateList.subList(finishCount, finishCount + pageSize);
        }
        for (HSFileItemForOperation hsFileItemForOperation : partialList) {
            AlbumOperateBean.PathListBean pathListBean = new AlbumOperateBean.PathListBean();
            try {
                if (hsFileItemForOperation == null || hsFileItemForOperation.getFileItem() == null || hsFileItemForOperation.getFileItem().getFilePath() == null) {
                    KLog.e("Tester", "出错了");
                    continue;
                }
                pathListBean.setPath(URLEncoder.encode(hsFileItemForOperation.getFileItem().getFilePath(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                continue;
            }
            albumOperateBean.getPath_list().add(pathListBean);
        }

        return albumOperateBean;
    }


}
