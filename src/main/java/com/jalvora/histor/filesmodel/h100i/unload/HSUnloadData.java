/*
 * Loads one span of file entries from the device's HTTP gateway on a worker thread and fills
 * matching placeholder entries in shared lists that the caller owns and that are changed in place.
 * The caller builds the task, calls setParams and optionally priority and register, then calls
 * start, which queues it on the shared executor. run builds a request URL from reqLocBean, mode
 * and the file type, and streams the response body chunk by chunk into HSDataParseManager, which
 * reports parsed batches back. Each batch is matched to unloaded placeholders by date or by name
 * within the frames' index span, and listeners are notified on the UI thread. When the stream
 * ends, placeholders left empty are marked deleted; after an IO error the request is retried once
 * before failure is reported.
 */
package com.jalvora.histor.filesmodel.h100i.unload;

import android.content.Context;

import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.local.category.HSCategoryLocalDao;
import com.jalvora.histor.filesmodel.h100i.local.category.HSListBean;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategory;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategoryDataListener;
import com.jalvora.histor.filesmodel.h100i.remote.HSDataParseListener;
import com.jalvora.histor.filesmodel.h100i.remote.HSDataParseManager;
import com.jalvora.histor.filesmodel.h100i.remote.HSReqLocBean;
import com.jalvora.histor.filesmodel.h100i.remote.HSResponseCallBack;
import com.jalvora.histor.filesmodel.task.PriorityRunnable;
import com.jalvora.histor.filesmodel.task.XExecutor;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * run executes on a pool thread, and every listener callback is posted to the UI thread through
 * ToolUtils.runOnUiThread.
 */
public class HSUnloadData implements Runnable {
    /**
     * Placeholders are addressed by absolute position, and each frame's startIndex and count index
     * into this list.
     */
    private List<HSFileItemForOperation> allFileItemForOperations;
    /**
     * Each frame holds a start index and a count into allFileItemForOperations, plus a requested
     * flag that setRequestStatus writes.
     */
    private List<HSFrameListBean> mFrameList;
    private HSReqLocBean reqLocBean;
    private Context mContext;
    /**
     * Only false is ever assigned here, and it is then passed on to setRequestStatus.
     */
    private boolean requested = false;
    /**
     * Keyed by the listener's tag, so registering a second listener with the same tag replaces the
     * first.
     */
    private Map<Object, HSCategoryDataListener> listeners;
    /**
     * Written by pause or stop on the caller's thread and read on the worker thread, so it is
     * volatile; once it is set, later batches are dropped, but finish and failure notices still go
     * out.
     */
    private volatile boolean stop = false;
    private int mode;
    private int type;
    private String albumId;
    private HSFileManager.FileTypeFilter fileTypeFilter;
    private int priority;
    /**
     * st, et, sd and ed appear only in the filtered-video URL (type 7) and are not assigned in
     * this class.
     */
    protected String st;
    protected String et;
    protected String sd;
    protected String ed;
    private XExecutor executor;
    private PriorityRunnable priorityRunnable;
    /**
     * Selected copies whose file item checkData refreshes from the matching entry in
     * allFileItemForOperations.
     */
    private List<HSFileItemForOperation> selectFileItemForOperations;

    /**
     * All three lists are kept by reference, and the executor comes from HSCategory's thread pool,
     * so every task shares it.
     */
    public HSUnloadData(Context context, List<HSFileItemForOperation> allFileItemForOperations, List<HSFileItemForOperation>
            selectFileItemForOperations, List<HSFrameListBean> mFrameList) {
        this.mContext = context;
        this.allFileItemForOperations = allFileItemForOperations;
        this.selectFileItemForOperations = selectFileItemForOperations;
        this.mFrameList = mFrameList;
        priority = 0;
        listeners = new HashMap<>();
        executor = HSCategory.getInstance().getThreadPool().getExecutor();
    }

    /**
     * This must be called before start: without a reqLocBean, run only logs and notifies no
     * listener. mode chooses date or name bounds, and fileTypeFilter chooses the endpoint.
     */
    public HSUnloadData setParams(HSFileManager.FileTypeFilter fileTypeFilter, int mode,String albumId , HSReqLocBean reqLocBean) {
        this.fileTypeFilter = fileTypeFilter;
        this.mode = mode;
        this.albumId = albumId;
        this.reqLocBean = reqLocBean;
        return this;
    }

    /**
     * Read only when start builds the PriorityRunnable, so changing it after start has no effect.
     */
    public HSUnloadData priority(int priority) {
        this.priority = priority;
        return this;
    }

    public HSUnloadData register(HSCategoryDataListener listener) {
        if (listener != null) {
            listeners.put(listener.tag, listener);
        }
        return this;
    }

    /**
     * If the runnable is still queued, the executor removes it and run never executes; otherwise,
     * such as when it is already running, the stop flag makes the remaining batches be skipped.
     */
    public void pause() {
        boolean remove = executor.remove(priorityRunnable);
        if (!remove) {
            stop = true;
        }
    }

    /**
     * The flag does not interrupt syncLoad: the response keeps streaming, but insertData is no
     * longer called.
     */
    public void stop() {
        stop = true;
    }

    public void unRegister(HSCategoryDataListener listener) {
        listeners.remove(listener.tag);
    }

    /**
     * Each call builds a new PriorityRunnable and overwrites the field, so pause can only remove
     * the most recent one.
     */
    public void start() {
        priorityRunnable = new PriorityRunnable(priority, this);
        executor.execute(priorityRunnable);
    }

    @Override
    public void run() {
        if (reqLocBean != null) {
            String url = getUrl(reqLocBean);
            // getUrl returns null only when the saved HTTP gateway host is null or empty.
            if (url == null) {
                KLog.e("jwf", "url异常");
                taskFailed();
                return;
            }
            // The first attempt and the retry share this listener, so both feed the same
            // placeholders.
            final HSDataParseListener parseListener = new HSDataParseListener() {
                @Override
                public void onProgress(ArrayList<HSFileItem> list, String content) {
                    /**
                     * 更新任务进度
                     */
                    if (list == null) {
                        // A null batch ends the task without running checkData, so no placeholder
                        // is marked deleted.
                        taskFinish();
                        return;
                    }
                    KLog.e("jwf", list.size());
                    // Progress events are also skipped when stopped, because taskProgress is
                    // called only from insertData.
                    if (!stop) {
                        insertData(list);
                    }
                }

                @Override
                public void onFailed() {
                    /**
                     * 任务失败，恢复任务状态，通知监听者
                     */
                    taskFailed();
                }

                @Override
                public void onFinish() {
                    /**
                     * 请求完成，检查数据，然后通知页面展示
                     */
                    KLog.e("jwf", "请求完成");
                    // checkData finishes before taskFinish posts onFinish, so listeners see the
                    // deleted flags and the refreshed selected items.
                    checkData();
                    taskFinish();
                }

                @Override
                public void onEmpty() {
                }
            };
            // The parser receives raw body chunks through appendString and reports to
            // parseListener.
            final HSDataParseManager hsDataParseManager = new HSDataParseManager(parseListener);
            try {
                // syncLoad blocks this worker thread until the response ends or throws, and each
                // body chunk goes to the parser as it arrives.
                HSLongConnectOKHttp.getInstance().syncLoad(mContext, url, new HSResponseCallBack() {
                    @Override
                    public void dataProgress(String responseBody) {
                        hsDataParseManager.appendString(responseBody, false);
                    }
                });
            } catch (IOException e) {
                KLog.e("jwf", "io异常");
                // The frames' request flags are cleared before the single retry, which starts a
                // new parser.
                requested = false;
                setRequestStatus(requested);
                // A fresh parser instance is used, so the retry does not reuse the first attempt's
                // parser.
                final HSDataParseManager retryParseManager = new HSDataParseManager(parseListener);
                // 失败后重试一次
                try {
                    HSLongConnectOKHttp.getInstance().syncLoad(mContext, url, new HSResponseCallBack() {
                        @Override
                        public void dataProgress(String responseBody) {
                            retryParseManager.appendString(responseBody, false);
                        }
                    });
                } catch (IOException e1) {
                    e1.printStackTrace();
                    KLog.e("jwf", "io再次异常"+e1.toString());
                    // A second failure clears the frames' request flags and notifies listeners.
                    taskFailed();
                }
            }
        }else {
            KLog.e("jwf", "计算请求位置失败");
        }
    }

    /**
     * Example: with time mode m, type 0, start date 1500, end date 1600 and end count 42, the
     * result is host +
     * "/rest/1.1/file?access_token=<token>&action=get_class_list&type=0&mode=m&start_local=1500&start_num=0&end_local=1600&end_num=42".
     */
    private String getUrl(HSReqLocBean bean) {
        String access_token = ToolUtils.getH100Token();
        String url = null;
        String host = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (host == null || host.length() == 0) {
            return null;
        }
        // This also stores the type in the field that parseToBean reads.
        type = getType(fileTypeFilter);
        String startLocal = null, endLocal = null;
        // Time modes send the bounds as decimal dates; name modes send UTF-8 URL-encoded names.
        if (mode == HSModeType.TimeMode.getModeType() || mode == HSModeType.TimeModeOrder.getModeType()) {
            startLocal = "" + bean.getStartItem().getDate();
            endLocal = "" + bean.getEndItem().getDate();
        } else if (mode == HSModeType.NameMode.getModeType() || mode == HSModeType.NameModeReverseOrder.getModeType()) {
            try {
                startLocal = URLEncoder.encode(bean.getStartItem().getName(), "UTF-8");
                endLocal = URLEncoder.encode(bean.getEndItem().getName(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // start_num is always 0, and end_num is the end item's count.
        int data_count = bean.getEndItem().getCount();

        // Types 5 to 7 use their own actions; type 6 sends no mode, and every other type goes to
        // get_class_list with its type number.
        if (type == 7) {
            url = host + "/rest/1.1/file?access_token=" + access_token + "&action=movie_sift_list"
                    + "&st=" + st + "&et=" + et + "&sd=" + sd + "&ed=" + ed + "&mode=" + mode
                    + "&start_local=" + startLocal + "&start_num=" + 0 + "&end_local=" + endLocal + "&end_num=" + data_count;
        } else if (type == 6) {
            url = host + "/rest/1.1/album?access_token=" + access_token + "&action=get_share_album_photo_list"
                    + "&album_id=" + albumId + "&start_local=" + startLocal + "&start_num=" + 0
                    + "&end_local=" + endLocal + "&end_num=" + data_count;
        } else if (type == 5) {
            url = host + "/rest/1.1/album?access_token=" + access_token + "&action=get_album_photo_list"
                    + "&album_id=" + albumId + "&mode=" + mode + "&start_local=" + startLocal + "&start_num=" + 0
                    + "&end_local=" + endLocal + "&end_num=" + data_count;
        } else url = host + "/rest/1.1/file?access_token=" + access_token + "&action=get_class_list"
                + "&type=" + type + "&mode=" + mode + "&start_local=" + startLocal + "&start_num=" + 0
                + "&end_local=" + endLocal + "&end_num=" + data_count;
        return url;
    }

    /**
     * The filter is mapped to the numeric type the server expects; null or an unlisted filter
     * gives 0, the same as H_PICTURE.
     */
    protected int getType(HSFileManager.FileTypeFilter fileTypeFilter) {
        int type = 0;
        if (fileTypeFilter == HSFileManager.FileTypeFilter.H_PICTURE) {
            type = 0;
        } else if (fileTypeFilter == HSFileManager.FileTypeFilter.H_VIDEO) {
            type = 1;
        } else if (fileTypeFilter == HSFileManager.FileTypeFilter.H_MUSIC) {
            type = 2;
        } else if (fileTypeFilter == HSFileManager.FileTypeFilter.H_DOCUMENT) {
            type = 3;
        } else if (fileTypeFilter == HSFileManager.FileTypeFilter.H_IQIYI) {
            type = 4;
        } else if (fileTypeFilter == HSFileManager.FileTypeFilter.H_ALBUM) {
            type = 5;
        } else if (fileTypeFilter == HSFileManager.FileTypeFilter.BABY_ALBUM) {
            type = 6;
        } else if (fileTypeFilter == HSFileManager.FileTypeFilter.FILTERED_VIDEO) {
            type = 7;
        }
        return type;
    }

    private static final int RANGE5000 = 5000;

    private static final int RANGE10000 = 10000;

    private static final int RANGE50000 = 50000;

    /**
     * This is synchronized with checkData and setRequestStatus on this instance, so the lists are
     * not scanned while they are being changed.
     */
    private synchronized void insertData(ArrayList<HSFileItem> list) {
        /**
         * 赋值，通知页面变化
         */
        int startIndex = 0;
        int endIndex = 0;
        int startDayIndex = reqLocBean.getStartItem().getFrameListIndex();
        int endDayIndex = reqLocBean.getEndItem().getFrameListIndex();
        if (startDayIndex <= mFrameList.size() && endDayIndex < mFrameList.size()) {
            // For video when an iQiyi folder exists, the span shifts by one. Example: start and
            // end frames with startIndex 10 and count 5 give 11..15 here, and 10..14 otherwise.
            if (fileTypeFilter == HSFileManager.FileTypeFilter.H_VIDEO && ToolUtils.hasIQiYiFolder(mContext)) {
                if (startDayIndex < mFrameList.size() && endDayIndex < mFrameList.size()) {
                    startIndex = mFrameList.get(startDayIndex).getStartIndex() + 1;
                    endIndex = mFrameList.get(endDayIndex).getStartIndex() + mFrameList.get(endDayIndex).getCount();
                }
            } else {
                if (startDayIndex < mFrameList.size() && endDayIndex < mFrameList.size()) {
                    startIndex = mFrameList.get(startDayIndex).getStartIndex();
                    endIndex = mFrameList.get(endDayIndex).getStartIndex() + mFrameList.get(endDayIndex).getCount() - 1;
                }
            }
            KLog.e("jwfimage123", "startIndex: " + startIndex + "    endIndex:  " + endIndex);
            if (list != null && list.size() > 0) {
                // In time modes, each item fills the first unloaded placeholder in the span with
                // an equal date, then breaks. Two items dated 100 with placeholders 10 and 11
                // dated 100 fill 10, then 11, because 10 is already loaded. This also keeps
                // retried batches from overwriting loaded entries.
                if (mode == HSModeType.TimeMode.getModeType() || mode == HSModeType.TimeModeOrder.getModeType()) {
                    for (int pos = 0; pos < list.size(); pos++) {
                        HSFileItem fileItem = list.get(pos);
                        // The list size also bounds the scan, so a frame that reaches past the end
                        // cannot throw.
                        for (int i = startIndex; i < endIndex + 1 && i < allFileItemForOperations.size(); i++) {
                            HSFileItemForOperation itemForOperation = allFileItemForOperations.get(i);
                            int itemForOperationDate = itemForOperation.getDate();
                            if (!itemForOperation.isLoaded() && itemForOperationDate == fileItem.getDate()) {
                                itemForOperation.setFileItem(fileItem);
                                itemForOperation.setLoaded(true);
                                itemForOperation.setDeleted(false);
                                break;
                            }
                        }
                    }
                } else {
                    for (int pos = 0; pos < list.size(); pos++) {
                        HSFileItem fileItem = list.get(pos);
                        // Name modes compare the item's getNameAZ with the placeholder's getName;
                        // a null on either side never matches.
                        String name = fileItem.getNameAZ();
                        for (int i = startIndex; i < endIndex + 1 && i < allFileItemForOperations.size(); i++) {
                            HSFileItemForOperation itemForOperation = allFileItemForOperations.get(i);
                            String itemForOperationName = itemForOperation.getName();
                            if (itemForOperationName != null && name != null && !itemForOperation.isLoaded()) {
                                if (itemForOperationName.equals(name)) {
                                    itemForOperation.setFileItem(fileItem);
                                    itemForOperation.setLoaded(true);
                                    itemForOperation.setDeleted(false);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Progress is posted with the computed span even when the batch is empty.
            taskProgress(startIndex, endIndex);
            int difference = startIndex - endIndex;
            if (difference > RANGE5000 && difference < RANGE10000) {
                try {
                    TimeUnit.MILLISECONDS.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (difference >= RANGE10000 && difference < RANGE50000) {
                try {
                    TimeUnit.MILLISECONDS.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (difference >= RANGE50000) {
                try {
                    TimeUnit.MILLISECONDS.sleep(20000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }else {
            KLog.e("jwfimagetest", "startDayIndex: " + startDayIndex + "  endDayIndex: " + endDayIndex + "  mFrameList.size(): " + mFrameList.size());
        }
    }

    /**
     * Runs once the stream ends: every placeholder in the frames' span that has no file item is
     * marked deleted. This span always uses the unshifted bounds, whatever the iQiyi case.
     */
    private synchronized void checkData() {
        KLog.e("jwftestcheck", "========6666");
        int startDayIndex = reqLocBean.getStartItem().getFrameListIndex();
        int endDayIndex = reqLocBean.getEndItem().getFrameListIndex();
        int startIndex = mFrameList.get(startDayIndex).getStartIndex();
        int endIndex = mFrameList.get(endDayIndex).getStartIndex() + mFrameList.get(endDayIndex).getCount() - 1;
        for (int i = startIndex; i < endIndex + 1 && i < allFileItemForOperations.size(); i++) {
            HSFileItemForOperation itemForOperation = allFileItemForOperations.get(i);
            HSFileItem fileItem = itemForOperation.getFileItem();
            if (fileItem == null) {
                itemForOperation.setDeleted(true);
                KLog.e("jwfimage11111", "i: " + i + " itemForOperation: " + itemForOperation.toString());
            }
        }

        // Only selected items whose frame index equals the start frame are refreshed; getPosition
        // indexes allFileItemForOperations, and a position past its end is skipped.
        for (int j = 0; j < selectFileItemForOperations.size(); j++) {
            int mPosition = selectFileItemForOperations.get(j).getFrameListIndex();
            if (mPosition == startDayIndex) {
                HSFileItemForOperation itemForOperation = selectFileItemForOperations.get(j);
                int allItemPos = itemForOperation.getPosition();
                if (allItemPos < allFileItemForOperations.size()) {
                    HSFileItemForOperation bean = allFileItemForOperations.get(allItemPos);
                    itemForOperation.setFileItem(bean.getFileItem());
                }
            }
        }
        KLog.e("jwftestcheck", "========6");
    }

    /**
     * Sets the requested flag on each frame from the start frame to the end frame inclusive.
     */
    private synchronized void setRequestStatus(boolean requested) {
        /**
         * true 请求中
         * false 请求失败
         */
        int startIndex = reqLocBean.getStartItem().getFrameListIndex();
        int endIndex = reqLocBean.getEndItem().getFrameListIndex();
        KLog.e("jwfimage", "setRequested: " + startIndex + "  endDayIndex  " + endIndex + "  requested  " + requested);
        // Example: frame indexes 3 and 5 update frames 3, 4 and 5.
        for (int i = startIndex; i < endIndex + 1; i++) {
            mFrameList.get(i).setRequested(requested);
        }
    }

    /**
     * The span is captured in final values, and the listener map is iterated later on the UI
     * thread.
     */
    private void taskProgress(final int startIndex, final int endIndex) {
        ToolUtils.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Iterator iterator = listeners.values().iterator();
                        while (iterator.hasNext()) {
                            HSCategoryDataListener category = (HSCategoryDataListener) iterator.next();
                            category.onProgress(startIndex, endIndex);
                        }
                    }
                });
    }

    private void taskFinish() {
        ToolUtils.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Iterator iterator = listeners.values().iterator();
                        while (iterator.hasNext()) {
                            HSCategoryDataListener category = (HSCategoryDataListener) iterator.next();
                            category.onFinish();
                        }
                    }
                });
    }

    /**
     * The frame flags are cleared synchronously on the worker thread before onFailed is posted to
     * the UI thread.
     */
    private void taskFailed() {
        requested = false;
        setRequestStatus(requested);
        ToolUtils.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Iterator iterator = listeners.values().iterator();
                        while (iterator.hasNext()) {
                            HSCategoryDataListener category = (HSCategoryDataListener) iterator.next();
                            category.onFailed();
                        }
                    }
                });
    }

    /**
     * 更新数据库的内容
     *
     * @param isLoaded 数据是否加载完成
     * @param content  需要保存的内容
     */
    private void updateDatabase(boolean isLoaded, String content) {
        HSListBean hsListBean = parseToBean(isLoaded, content);
        HSCategoryLocalDao.getInstance().saveList(hsListBean);
    }

    /**
     * Packs the current type, mode, album id and frame bounds with the content; isLoaded true is
     * stored as 1, false as 0.
     */
    private HSListBean parseToBean(boolean isLoaded, String content) {
        HSListBean hsListBean = new HSListBean();
        hsListBean.setType(type);
        hsListBean.setMode(mode);
        hsListBean.setAlbumId(albumId);
        hsListBean.setDataLoaded(isLoaded ? 1 : 0);
        hsListBean.setStartDayIndex(reqLocBean.getStartItem().getFrameListIndex());
        hsListBean.setEndDayIndex(reqLocBean.getEndItem().getFrameListIndex());
        hsListBean.setContent(content);
        return hsListBean;
    }
}
