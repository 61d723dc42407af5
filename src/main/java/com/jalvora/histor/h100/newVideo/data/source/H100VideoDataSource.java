/*
 * Backs a video list with data that loads on demand from a gateway. A frame request fills
 * headerIdList with one placeholder per file slot and mFrameList with frames, each covering a run
 * of those placeholders; this object is registered as the file manager's frame listener. As the
 * visible position changes, handleData finds the first frame not yet requested and starts a
 * category request. Returned file lists are matched into the placeholders by insertData on a
 * single background thread. Deletions go to the gateway one request at a time and are then pruned
 * from headerIdList locally, with both lists swapped and edited under a lock on context.
 */
package com.jalvora.histor.h100.newVideo.data.source;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.filesmodel.h100i.HSDynamicDataManager;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;
import com.jalvora.histor.filesmodel.h100i.local.HSLocalDataSource;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategoryData;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategoryDataListener;
import com.jalvora.histor.filesmodel.h100i.remote.HSReqLocCalculator;
import com.jalvora.histor.h100.newVideo.data.dataInterface.DataSource;
import com.jalvora.histor.h100.newVideo.data.dataInterface.IH100VideoDataSource;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class H100VideoDataSource implements IH100VideoDataSource, HSFileManager.OnFrameReceive,
        HSDynamicDataManager.OnDataHandled {

    /**
     * H100i的帧列表.
     */
    protected ArrayList<HSFrameListBean> mFrameList;

    /**
     * Also the lock object for every swap or edit of headerIdList and mFrameList. It is cast to
     * Activity to post callbacks to the UI thread, so it must be an Activity whenever a data
     * callback is set.
     */
    protected Context context;
    /**
     * Chooses how entries are matched and identified: time mode uses dates, and any other mode
     * uses names.
     */
    protected int mode;
    /**
     * Created by the first loadCurrentData call and later given the current lists and mode, since
     * frameReceived can replace both lists.
     */
    protected HSReqLocCalculator reqLocCalculator;

    /**
     * One entry per file slot in display order. An entry starts without a file item and is filled
     * and marked loaded by insertData; frames refer to runs of it through their start index and
     * count.
     */
    protected ArrayList<HSFileItemForOperation> headerIdList;
    protected HSFileManager.FileTypeFilter fileTypeFilter;
    /**
     * A single thread, so insertData batches are applied one at a time in the order they are
     * submitted.
     */
    protected final ExecutorService executorService;
    /**
     * 索引列表.
     */
    private LinkedHashMap<String, Integer> mNameHeaderList;
    DataSource.OnDataResourceReceivedData dataReceivedCallback;
    IH100VideoDataSource.OnDataSourceReceivedFrame frameReceiveCallback;
    protected HSFileManager mFileManager;
    protected HSDynamicDataManager mDynamicDataManager;
    private boolean isBinded = false;
    /**
     * 是否有爱奇艺功能，默认是false没有加载爱奇艺
     */
    boolean hasIqiyi = false;

    /**
     * Uses time mode and the H_VIDEO filter, so getSourceType reports 0 for instances built this
     * way.
     */
    public H100VideoDataSource(Context context) {
        this(context, HSModeType.TimeMode.getModeType(), HSFileManager.FileTypeFilter.H_VIDEO);
    }

    /**
     * Registers this object as the file manager's frame listener and creates the background thread
     * used by insertData. The gateway and token are read once here and reused by deleteFile, while
     * getHloadedVideo reads the gateway and token again on each call.
     */
    public H100VideoDataSource(Context context, int mode, HSFileManager.FileTypeFilter videoFileType) {
        this.mode = mode;
        this.context = context;
        this.fileTypeFilter = videoFileType;
        mNameHeaderList = new LinkedHashMap<>();
        mFrameList = new ArrayList<>();
        headerIdList = new ArrayList<>();
        mFileManager = new HSFileManager(context, null);
        mFileManager.setmOnFrameReceive(this);
        executorService = Executors.newSingleThreadExecutor();
        mDynamicDataManager = new HSDynamicDataManager(headerIdList, mFrameList, mode);
        mDynamicDataManager.setAlbumId("0000");
        unloadDataManager = new HSUnloadDataManager(context, HSFileManager.FileTypeFilter.H_VIDEO, mode);
        h100AccessToken = ToolUtils.getH100Token();
        this.saveGateway = (String) SharedPreferencesUtil.getH100Param(context.getApplicationContext(), "saveGateway", "");

    }

    public void loadVideoData(int type, HSFileManager.FileTypeFilter filter, String fromDate, HSFileItemForOperation from1, HSFileItemForOperation from2) {
        mFileManager.queryH100iData(type, filter, fromDate, from1, from2);
    }

    /**
     * Builds download URLs for entries whose file item has a video extension. For gateway g and
     * path "/v/a b.mp4" the URL is g + "/rest/1.0/file?access_token=" + token +
     * "&action=download&path=%2Fv%2Fa+b.mp4". The list is empty when no gateway is saved.
     * Placeholders without a file item are skipped, an item whose URL fails to build is dropped,
     * and each copy carries only the name, size and modify date besides the URL.
     */
    @Override
    public List<HSFileItem> getHloadedVideo() {
        List<HSFileItem> hdvideoList = new ArrayList<>();
        String new_gateway = (String) SharedPreferencesUtil.getH100Param(context, "saveGateway", "");
        if (new_gateway != null && new_gateway.length() > 0) {
            for (int k = 0; k < headerIdList.size(); k++) {
                HSFileItem fileItem = headerIdList.get(k).getFileItem();
                if (fileItem != null) {
                    String fileType = fileItem.getExtraName();
                    String fullUrl = "";
                    if (HSTypeResource.get().isVideoFile(fileType)) {
                        try {
                            fullUrl = new_gateway + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                            HSFileItem item = new HSFileItem();
                            item.setFilePath(fullUrl);
                            item.setFileName(fileItem.getFileName());
                            item.setFileSize(fileItem.getFileSize());
                            item.setModifyDate(fileItem.getModifyDate());
                            hdvideoList.add(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return hdvideoList;
    }

    @Override
    public void setOnDataSourceReceivedDataCallback(DataSource.OnDataResourceReceivedData onDataReceived) {
        this.dataReceivedCallback = onDataReceived;
    }

    @Override
    public void setIsHasIqiyi(boolean isHasAqc) {
        this.hasIqiyi = isHasAqc;
    }

    @Override
    public boolean getIsHasIqiyi() {
        return this.hasIqiyi;
    }

    /**
     * Puts a directory entry with path "fake" and extension "iqiyifolder" at index 0 of the given
     * list, which moves each existing item one index later.
     */
    protected void add0FolderforIqiyi(List<HSFileItem> listForIqiyi) {
        HSFileItem folder = new HSFileItem();
        folder.setFileName(context.getString(R.string.iqiyi_video));
        folder.setDirectory(true);
        folder.setFile_attr(1);
        folder.setFilePath("fake");
        folder.setExtraName("iqiyifolder");
        listForIqiyi.add(0, folder);
    }

    @Override
    public void setOnDataSourceReceivedFrameCallback(OnDataSourceReceivedFrame callback) {
        this.frameReceiveCallback = callback;
    }

    @Override
    public void setOnFileDeleteCallback(OnFileDeleteCallback callback) {
        this.fileDeleteCallback = callback;
    }

    /**
     * Stores the mode and asks the file manager for the frame list. A forced update passes the
     * cached frame modification time, which is looked up for time mode and album "0000" whatever
     * mode is requested; otherwise -1 is passed.
     */
    @Override
    public void h100iloadFrame(boolean forcedUpdate, int mode, String pathHeader, HSFileManager.FileTypeFilter filter) {
        this.mode = mode;
        long modifyTime = -1l;
        if (forcedUpdate) {
            modifyTime = HSLocalDataSource.getInstance(null).getFrameMTime(HSH100Util.getType(filter), HSModeType.TimeMode.getModeType(), "0000");
        }
        mFileManager.getH100iFrame(forcedUpdate, mode, pathHeader, modifyTime, filter);
    }

    /**
     * Starts a request for the frame that owns the entry at firstVisibleIndex, unless that frame
     * is already marked requested. It returns without action when either list is empty or the
     * index is outside headerIdList. Example: entry 12 lies in frame 3, frame 3 is not requested,
     * so loadCurrentData(12) runs.
     */
    @Override
    public void handleData(int firstVisibleIndex) {
        KLog.i("zyqfv", "handleData   Postion = " + firstVisibleIndex);
        List<HSFileItemForOperation> fileDatas = getData();
        ArrayList<HSFrameListBean> localFrames = getFrameData();
        if ((localFrames == null) || (localFrames.size() <= 0)) {
            return;
        }
        if ((fileDatas == null) || (fileDatas.size() <= 0)) {
            return;
        }
        if (firstVisibleIndex >= fileDatas.size() || firstVisibleIndex < 0) {
            return;
        }
        // Each entry records the index of the frame that contains it, and that frame's requested
        // flag stops the same range from being asked for again.
        int listPos = fileDatas.get(firstVisibleIndex).getFrameListIndex();
        if (!localFrames.get(listPos).isRequested()) {
            loadCurrentData(firstVisibleIndex);

        }
    }

    /**
     * 请求给定范围内第一个未请求的帧.
     */
    @Override
    public void handleData(int postion, int endPostion) {
        List<HSFileItemForOperation> fileDatas = getData();
        ArrayList<HSFrameListBean> localFrames = getFrameData();
        if ((localFrames == null) || (localFrames.size() <= 0)) {
            return;
        }
        if ((fileDatas == null) || (fileDatas.size() <= 0)) {
            return;
        }
        if (endPostion >= fileDatas.size() || endPostion < 0 || postion >= fileDatas.size() || postion < 0) {
            return;
        }
        // Maps both positions to their frames and walks the frames between them. The first frame
        // not yet requested is fetched through handleData(int) at that frame's start index, so at
        // most one request starts per call. Example: positions 5 and 40 lie in frames 1 and 4;
        // frame 1 is requested and frame 2 is not, so frame 2 is fetched.
        int startFrameIndex = fileDatas.get(postion).getFrameListIndex();
        int endFrameIndex = fileDatas.get(endPostion).getFrameListIndex();
        // An end frame past mFrameList would make the loop read beyond the list, so the call is
        // dropped instead.
        if (localFrames.size() <= 0 || endFrameIndex >= localFrames.size()) {
            return;
        }
        for (int i = startFrameIndex; i <= endFrameIndex; ++i) {
            if (!localFrames.get(i).isRequested()) {
                handleData(localFrames.get(i).getStartIndex());
                return;
            }
        }
    }

    /**
     * Returns the live list, so callers see entries filled by insertData and removed by deletions.
     */
    @Override
    public ArrayList<HSFileItemForOperation> getData() {
        return headerIdList;
    }

    @Override
    public LinkedHashMap<String, Integer> getNameHeaderList() {
        return mNameHeaderList;
    }


    @Override
    public HSFileManager.FileTypeFilter getVideoFileTypeFilter() {
        return fileTypeFilter;
    }

    @Override
    public void setVideoFileTypeFilter(HSFileManager.FileTypeFilter videoFileTypeFilter) {

    }

    @Override
    public ArrayList<HSFrameListBean> getFrameData() {
        return mFrameList;
    }

    @Override
    public void onBind(int type) {
        this.isBinded = true;
    }

    @Override
    public void onUnBind() {
        this.isBinded = false;
    }

    /**
     * 用来判断数据是否加载完成
     */
    @Override
    public boolean checkDataIsDone(List<HSFileItemForOperation> handleSelectList) {
        return unloadDataManager.checkDataIsDone(handleSelectList);
    }

    /**
     * Built for H_VIDEO whatever filter was passed to the constructor.
     */
    HSUnloadDataManager unloadDataManager;

    /**
     * Registers the listener before the update starts, then hands the manager the current lists.
     */
    @Override
    public void updateUnloadedData(HSFileManager.FileOperationType fileOperationType, HSUnloadDataManager.OnDataUpdate onDataUpdate) {
        unloadDataManager.setOnDataUpdate(onDataUpdate);
        unloadDataManager.updateUnloadData(fileOperationType, headerIdList, mFrameList);
    }

    @Override
    public void setDeleteCancel(boolean isCancel) {
        this.isDelCancel = isCancel;
    }

    @Override
    public void cancelUpdateData(boolean isHiloader) {
        unloadDataManager.cancelUpdateData();
    }

    /**
     * Read once at construction and put into every delete request.
     */
    String h100AccessToken;
    private String saveGateway;

    OnFileDeleteCallback fileDeleteCallback;
    /**
     * When set, doDelete ignores every later response, which also stops the chain of remaining
     * delete requests.
     */
    boolean isDelCancel;
    List<HSFileItemForOperation> fileItemsList;
    List<HSFileItemForOperation> deletedList;
    List<Map<String, String>> deleteParams = new ArrayList<>();
    /**
     * delCount plus delFailCount is the position of the next deleteParams and fileItemsList entry
     * to handle; delAmount is the total number queued.
     */
    int delCount;
    int delFailCount;
    int delAmount;

    /**
     * Queues one delete request per selected item but sends only the first; each response in
     * doDelete sends the next, so requests reach the gateway strictly one after another. Nothing
     * is sent and no callback fires when no gateway was saved at construction, and a path that
     * fails to encode is sent unencoded. Example: three items give three deleteParams entries,
     * delAmount 3, and the first request uses entry 0.
     */
    @Override
    public void deleteFile(List<HSFileItemForOperation> selectFileItem) {
        this.fileItemsList = selectFileItem;
        if (saveGateway != null && saveGateway.length() > 0) {
            delCount = 0;
            delFailCount = 0;
            delAmount = 0;
            delAmount = selectFileItem.size();
            deletedList = new ArrayList<>();
            if (deleteParams.size() > 0) {
                deleteParams.clear();
            }
            for (int i = 0; i < selectFileItem.size(); i++) {
                String filePath = selectFileItem.get(i).getFileItem().getFilePath();
                Log.e("w100 filepath: ", filePath);
                Map<String, String> params = new HashMap<>();
                params.put("access_token", h100AccessToken);
                params.put("action", "delete");
                try {
                    filePath = URLEncoder.encode(filePath, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
                params.put("path", filePath);
                deleteParams.add(params);
            }
            if (deleteParams.size() > 0) {
                doDelete(deleteParams.get(0));
            }

        }
    }

    /**
     * Sends one delete request to the gateway's file endpoint. A reply with code 0 counts as
     * deleted, any other code counts as failed, and a transport failure also counts as failed.
     */
    private void doDelete(Map<String, String> param) {
        HSH100OKHttp.getInstance().get(context, saveGateway + "/rest/1.0/file", param, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                if (!isDelCancel) {
                    Log.d("jwfdelete", "onSuccess: " + data.toString());
                    // A reply without a code field changes no counter and sends nothing further,
                    // so the remaining queued deletes stay unsent.
                    if (data.has("code")) {
                        try {
                            int code = (int) data.get("code");
                            if (code == 0) {
                                // Before the increment, the sum is the position of the item this
                                // reply belongs to, because requests go out in list order; only
                                // confirmed deletions are collected for local pruning.
                                if ((delCount + delFailCount) < fileItemsList.size()) {
                                    deletedList.add(fileItemsList.get(delCount + delFailCount));
                                }
                                delCount++;
                                // After the increment, the sum points at the next queued entry.
                                // Example: with delAmount 3, one success and one failure give a
                                // sum of 2, so entry 2 is sent next.
                                if (delCount + delFailCount < delAmount) {
                                    doDelete(deleteParams.get(delCount + delFailCount));
                                }
                                // The local list is pruned once every request has been answered,
                                // while the listener below receives the running counts after each
                                // reply.
                                if (delCount == delAmount) {
                                    updateDataWithoutRequest(deletedList, null, HSFileManager.FileOperationType.DEL);
                                }
                                if (((delCount + delFailCount) == delAmount) && (delFailCount > 0)) {
                                    updateDataWithoutRequest(deletedList, null, HSFileManager.FileOperationType.DEL);
                                }
                                if (fileDeleteCallback != null) {
                                    fileDeleteCallback.onFileDeleteSuccess(getSourceType(), delCount, delFailCount, delAmount);
                                }
                            } else {
                                delFailCount++;
                                if (delCount + delFailCount < delAmount) {
                                    doDelete(deleteParams.get(delCount + delFailCount));
                                }
                                if (delFailCount == delAmount) {
                                    updateDataWithoutRequest(deletedList, null, HSFileManager.FileOperationType.DEL);
                                }
                                if (((delCount + delFailCount) == delAmount) && (delFailCount > 0)) {
                                    updateDataWithoutRequest(deletedList, null, HSFileManager.FileOperationType.DEL);

                                }
                                if (fileDeleteCallback != null) {
                                    fileDeleteCallback.onFileDeleteFail(getSourceType(), delCount, delFailCount, delAmount);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // A network or HTTP failure counts as a failed delete but still sends the next
            // request, so one unreachable item does not stop the rest; the status code is also
            // passed to responseFailureProc.
            @Override
            public void onFailure(int statusCode, String error_msg) {
                if (!isDelCancel) {
                    Log.d("jwfdelete", "onFailure: statusCode" + statusCode + "error_msg" + error_msg.toString());
                    delFailCount++;
                    if (delCount + delFailCount < delAmount) {
                        doDelete(deleteParams.get(delCount + delFailCount));
                    }
                    if (delFailCount == delAmount) {
                        updateDataWithoutRequest(deletedList, null, HSFileManager.FileOperationType.DEL);
                    }
                    if (((delCount + delFailCount) == delAmount) && (delFailCount > 0)) {
                        updateDataWithoutRequest(deletedList, null, HSFileManager.FileOperationType.DEL);

                    }
                    if (fileDeleteCallback != null) {
                        fileDeleteCallback.onFileDeleteFail(getSourceType(), delCount, delFailCount, delAmount);
                    }
                    HSH100Util.responseFailureProc(context, statusCode);

                }
            }
        });
    }

    /**
     * Applies a rename or a deletion to headerIdList locally without a new request, then notifies
     * the data callback on whatever thread called this method.
     */
    public void updateDataWithoutRequest(List<HSFileItemForOperation> selectFileItem, String newName, HSFileManager.FileOperationType type) {
        if (type == HSFileManager.FileOperationType.RENAME) {
            if (selectFileItem != null && selectFileItem.size() > 0) {
                HSFileItemForOperation item = selectFileItem.get(0);
                if (headerIdList != null && headerIdList.size() > 0) {
                    for (int i = 0; i < headerIdList.size(); i++) {
                        HSFileItem fileItem = headerIdList.get(i).getFileItem();
                        HSFileItem selectItem = item.getFileItem();
                        if ((selectItem != null) && fileItem != null) {
                            if (selectItem.getFilePath().equals(fileItem.getFilePath())) {
                                // Keeps the directory of the old path and the old extension.
                                // Example: path "/v/clip.mp4" renamed to "trip" with extension
                                // "mp4" gives path "/v/trip.mp4" and name "trip.mp4". Only the
                                // first selected item is handled, and only the first entry with an
                                // equal path.
                                fileItem.setFilePath(item.getFileItem().getFilePath().substring(0, item.getFileItem().getFilePath().lastIndexOf("/") + 1) + newName + "." + item.getFileItem().getExtraName());
                                fileItem.setFileName(newName + "." + item.getFileItem().getExtraName());
                                break;
                            }
                        }
                    }
                }
            }
        } else if (type == HSFileManager.FileOperationType.DEL) {
            // Takes the same context lock as frameReceived and insertData, so removals cannot
            // interleave with a list swap or a background fill.
            synchronized (context) {
            if (selectFileItem != null && selectFileItem.size() > 0) {
                for (int i = 0; i < selectFileItem.size(); i++) {
                    HSFileItemForOperation deleteItem = selectFileItem.get(i);
                    if ((headerIdList != null) && (headerIdList.size() > 0) && (deleteItem != null)) {
                        for (int j = 0; j < headerIdList.size(); j++) {
                            HSFileItemForOperation operationItemForOperation = headerIdList.get(j);
                            // Time mode identifies an entry by date and index, and other modes by
                            // name and index. The inner loop stops after one removal, so each
                            // deleted item removes at most one entry.
                            if (mode == HSModeType.TimeMode.getModeType()) {
                                if (deleteItem.getDate() == operationItemForOperation.getDate() && (deleteItem.getIndex() == operationItemForOperation.getIndex())) {
                                    headerIdList.remove(j);
                                    break;
                                }
                            } else {
                                if ((deleteItem.getName() != null) && deleteItem.getName().equals(operationItemForOperation.getName()) && (deleteItem.getIndex() == operationItemForOperation.getIndex())) {
                                    headerIdList.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            }
        }
        if (dataReceivedCallback != null) {
            dataReceivedCallback.onDataReceiveSuccess(getSourceType());
        }
    }

    /**
     * 获得数据.
     */
    @Override
    public void sendData(String fromDate, HSFileItemForOperation from1, HSFileItemForOperation from2) {
        // Starts the query and marks every frame from from1's frame to from2's inclusive as
        // requested, so handleData will not ask for them again. Example: frames 4 and 6 mark
        // frames 4, 5 and 6. dataReceiveFailed clears these flags again.
        loadVideoData(mode, fileTypeFilter, fromDate, from1, from2);
        int lastPos = from1.getFrameListIndex();
        int newestPos = from2.getFrameListIndex();
        for (int i = lastPos; i < newestPos + 1; i++) {
            mFrameList.get(i).setRequested(true);
        }
    }


    /**
     * 服务器拿到数据后的回调.
     *
     * @param fileList
     */
    @Override
    public void dataReceived(ArrayList<HSFileItem> fileList, int start, int end, boolean isSameDay) {
        // Only hands off to insertData with this source's type; the matching runs later on the
        // background thread.
        insertData(getSourceType(), fileList, start, end, isSameDay);
    }

    /**
     * 服务器请求数据失败.
     *
     * @param startIndex
     * @param endIndex
     */
    @Override
    public void dataReceiveFailed(int startIndex, int endIndex) {
        // Clears the requested flag on frames startIndex through endIndex inclusive, so a later
        // handleData call can ask for them again, then reports the failure.
        for (int i = startIndex; i < endIndex + 1; i++) {
            mFrameList.get(i).setRequested(false);
        }
        if (dataReceivedCallback != null) {
            dataReceivedCallback.onDataReceiveFailed(getSourceType());
        }
    }

    @Override
    public void frameReceived(ArrayList<HSFileItemForOperation> headerList, ArrayList<HSFrameListBean> frameList) {
        // Swaps in the new lists under the lock used by insertData and deletion. The steps after
        // this run in order: handleData(0) starts loading the first frame, preNameOperation
        // rebuilds the name index from the new frames, and the lists are stored in the application
        // object before the frame listener is told of success.
        synchronized (context) {
            this.headerIdList = headerList;
            this.mFrameList = frameList;
        }
        KLog.e("zyqdata", "frameList.size() = " + frameList.size());

        if (headerIdList.size() > 0) {
            handleData(0);
        }
        preNameOperation();
        HSApplication.getInstance().setmFrameList(mFrameList);
        HSApplication.getInstance().setAllItemForOperations(headerList);
        if (frameReceiveCallback != null) {
            frameReceiveCallback.onFrameReceiveSuccess(getSourceType());
        }
    }


    /**
     * 数据的帧字段请求失败
     */
    @Override
    public void frameFailed() {
        if (frameReceiveCallback != null) {
            frameReceiveCallback.onFrameReceiveFailed(getSourceType());
        }
    }

    /**
     * 数据的帧字段返回未变化
     */
    @Override
    public void frameRefresh(boolean forcedUpdate) {
        // Keeps the current lists and tells the listener the frames did not change.
        if (frameReceiveCallback != null) {
            frameReceiveCallback.onFrameNotChanged(getSourceType());
        }
    }

    /**
     * Gives 0 for the H_VIDEO filter and 2 for any other filter; each listener call in this class
     * passes this value.
     */
    protected int getSourceType() {
        return fileTypeFilter == HSFileManager.FileTypeFilter.H_VIDEO ? 0 : 2;
    }

    /**
     * Maps each named frame to the position of its first item, which is the running sum of the
     * counts of all earlier frames, named or not. Example: counts A=3, B=2, an unnamed frame of 4,
     * then C give A→0, B→3 and C→9. A repeated name keeps its first insertion order but takes the
     * later position.
     */
    protected void preNameOperation() {
        if (mNameHeaderList == null) {
            mNameHeaderList = new LinkedHashMap<>();
        }
        mNameHeaderList.clear();
        if (mFrameList.size() == 0) {
            return;
        }
        int listSize = mFrameList.size();
        int curCount = 0;
        for (int i = 0; i < listSize; i++) {
            if (mFrameList.get(i).getName() != null) {
                mNameHeaderList.put(mFrameList.get(i).getName(), curCount);
            }
            curCount += mFrameList.get(i).getCount();
        }
    }

    /**
     * 通知Presenter数据查询完毕.
     */

    protected void notifyPresenterDataReceived(final int sourceType) {
        // Posting to the UI thread needs context to be an Activity. The callback is checked again
        // inside the runnable because it may be cleared before the post runs.
        if (dataReceivedCallback != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dataReceivedCallback != null) {
                        dataReceivedCallback.onDataReceiveSuccess(sourceType);
                    }
                }
            });
        }
    }

    /**
     * Refreshes the shared request calculator with the current lists and mode, then builds and
     * starts a category request from the given entry position.
     */
    private void loadCurrentData(int position) {
        KLog.i("zyqfv", "loadCurrentData   Postion = " + position);
        if (reqLocCalculator == null) {
            reqLocCalculator = new HSReqLocCalculator(headerIdList, mFrameList, mode);
        } else {
            reqLocCalculator.setmFrameList(mFrameList);
            reqLocCalculator.setmHeaderIdList(headerIdList);
            reqLocCalculator.setMode(mode);
        }
        HSCategoryData mLastCategoryData = new HSCategoryData(context.getApplicationContext(), reqLocCalculator, headerIdList, mFrameList);
        mLastCategoryData.setParams(HSDeviceInfo.CURRENT_SN, fileTypeFilter, mode, "0000").setPosition(position)
                .register(new HSCategoryDataListener("") {
                    @Override
                    public void onProgress(int current, int total) {
                        // Each progress step is reported to the presenter as a successful receive,
                        // posted to the UI thread.
                        notifyPresenterDataReceived(getSourceType());
                    }

                    @Override
                    public void onFailed() {
                        if (dataReceivedCallback != null) {
                            dataReceivedCallback.onDataReceiveFailed(getSourceType());
                        }
                    }

                    @Override
                    public void onFinish() {
                        KLog.e("jwfonFinish", "frameReceived headerIdList: " + headerIdList.size());
                    }
                })
                .start();

    }

    /**
     * Fills placeholders in headerIdList with the server items for frames start through end. The
     * work runs on the single executor thread and under the context lock, so it cannot overlap a
     * list swap or a local deletion, and the presenter is then told on the UI thread. When
     * mFrameList is empty nothing happens and no callback fires.
     */
    protected void insertData(final int sourceType, final ArrayList<HSFileItem> fileList, int start, final int end, final boolean isSameDay) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (context) {
                    if ((mFrameList != null) && (mFrameList.size() > 0)) {
                        int mFrameStart, mFrameEnd;
                        // Converts the frame range into an inclusive entry range. Without the flag
                        // the range runs from the start frame's start index to the end frame's
                        // last item; with the flag both ends move one later. Example: start index
                        // 10, and end frame start 15 with count 5, give 10..19, or 11..20 with the
                        // flag. If start or end lies past mFrameList, both bounds become 0.
                        if (getIsHasIqiyi()) {  //有爱奇艺转换一下位置
                            if ((start < mFrameList.size()) && (end < mFrameList.size())) {
                                mFrameStart = mFrameList.get(start).getStartIndex() + 1;
                            } else {
                                mFrameStart = 0;
                            }
                            if ((start < mFrameList.size()) && (end < mFrameList.size())) {
                                mFrameEnd = mFrameList.get(end).getStartIndex() + mFrameList.get(end).getCount();
                            } else {
                                mFrameEnd = 0;
                            }
                        } else {
                            if ((start < mFrameList.size()) && (end < mFrameList.size())) {
                                mFrameStart = mFrameList.get(start).getStartIndex();
                            } else {
                                mFrameStart = 0;
                            }
                            if ((start < mFrameList.size()) && (end < mFrameList.size())) {
                                mFrameEnd = mFrameList.get(end).getStartIndex() + mFrameList.get(end).getCount() - 1;
                            } else {
                                mFrameEnd = 0;
                            }
                        }


                        if ((fileList != null) && (fileList.size() > 0)) {
                            for (int j = mFrameStart; j < mFrameEnd + 1; j++) {
                                try {
                                    HSFileItemForOperation fileItemForOperation = headerIdList.get(j);
                                    // Time mode pairs a placeholder with the first remaining item
                                    // of the same date, and other modes compare the placeholder's
                                    // name with the item's getNameAZ value. A matched item is
                                    // removed from fileList so it cannot fill a second
                                    // placeholder, and placeholders already loaded are never
                                    // overwritten.
                                    if (mode == HSModeType.TimeMode.getModeType()) {
                                        int headerIndex = fileItemForOperation.getDate();
                                        for (int index = 0; index < fileList.size(); index++) {
                                            HSFileItem tempFileItem = fileList.get(index);
                                            if (!fileItemForOperation.isLoaded() &&
                                                    (headerIndex == tempFileItem.getDate())) {
                                                fileItemForOperation.setFileItem(tempFileItem);
                                                fileItemForOperation.setLoaded(true);
                                                fileItemForOperation.setDeleted(false);
                                                fileList.remove(index);
                                                break;
                                            }
                                        }
                                    } else {
                                        String azString = fileItemForOperation.getName();
                                        for (int index = 0; index < fileList.size(); index++) {
                                            HSFileItem tempFileItem = fileList.get(index);
                                            String sourceSring = tempFileItem.getNameAZ();
                                            if (azString != null && sourceSring != null && !fileItemForOperation.isLoaded() &&
                                                    azString.equals(sourceSring)) {
                                                fileItemForOperation.setFileItem(tempFileItem);
                                                fileItemForOperation.setLoaded(true);
                                                fileItemForOperation.setDeleted(false);
                                                fileList.remove(index);
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any exception, such as an index past the end of
                                    // headerIdList, ends the whole fill loop and leaves the later
                                    // placeholders untouched.
                                    e.printStackTrace();
                                    break;
                                }
                            }
                        }
                        // 直接将未知的删除.
                        if (isSameDay) {
                            // This step runs even when fileList was empty, so on a same-day reply
                            // each entry in range that still has no item is flagged as deleted
                            // rather than removed from the list.
                            for (int j = mFrameStart; j < mFrameEnd + 1; j++) {
                                HSFileItemForOperation fileItemForOperation = headerIdList.get(j);
                                if (fileItemForOperation.getFileItem() == null) {
                                    fileItemForOperation.setDeleted(true);
                                }
                            }
                        }
                        // Marks frames start through end requested so handleData skips them. The
                        // step is skipped when end lies past mFrameList or start is after end.
                        if (start < end + 1) {
                            if (end < mFrameList.size()) {
                                for (int m = start; m < end + 1; m++) {
                                    mFrameList.get(m).setRequested(true);
                                }
                            }

                        }

                        int headerSize = headerIdList.size();

                        // The same UI-thread post as in notifyPresenterDataReceived, issued while
                        // the context lock is still held.
                        if (dataReceivedCallback != null) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (dataReceivedCallback != null) {
                                        dataReceivedCallback.onDataReceiveSuccess(sourceType);
                                    }
                                }
                            });

                        }
                    }
                }
            }
        });

    }

}
