/*
 * Loads one range of file metadata from the device over HTTP and fills the matching placeholder
 * entries in a list shared with the caller. A caller builds an instance, sets fields through the
 * chained setters, registers listeners and calls start, which queues this Runnable by priority on
 * the executor from HSCategory. run asks the shared HSReqLocCalculator for the frame range at
 * position, builds a URL and feeds each response line to an HSDataParseManager. Parsed batches
 * arrive in onProgress, where matching entries are marked loaded, progress is posted to listeners
 * on the UI thread and the raw content is saved through HSCategoryLocalDao. On finish, entries in
 * the range still without a file item are marked deleted.
 */
package com.jalvora.histor.filesmodel.h100i.remote;

import android.content.Context;

import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.local.category.HSCategoryLocalDao;
import com.jalvora.histor.filesmodel.h100i.local.category.HSListBean;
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HSCategoryData implements Runnable {

    /**
     * Only ever assigned false; it is passed to setRequestStatus to clear the requested flag on
     * the frames of this range.
     */
    private boolean requested = false;// 是否已经请求

    /**
     * Flat list of placeholders; frames in mFrameList point into it by start index and count.
     */
    private List<HSFileItemForOperation> mData;
    /**
     * Frames grouping mData entries; each has a start index into mData, a count and a requested
     * flag.
     */
    private ArrayList<HSFrameListBean> mFrameList;

    private String sn;
    /**
     * st, et, sd and ed are used only for type 7, where getUrl copies them unchanged into the
     * movie_sift_list query.
     */
    protected String st;
    protected String et;
    protected String sd;
    protected String ed;

    /**
     * Set by getUrl through getType; parseToBean reads it, so it stays 0 until a URL has been
     * built.
     */
    private int type;
    private int mode;
    private String albumId;
    private int priority;

    private int position;
    private HSFileManager.FileTypeFilter fileTypeFilter;
    private Context mContext;
    private PriorityRunnable priorityRunnable;
    private XExecutor executor;
    /**
     * Keyed by listener tag, so registering a second listener with an equal tag replaces the
     * first.
     */
    private Map<Object, HSCategoryDataListener> listeners;
    /**
     * Computed in run; insertData, checkData, setRequestStatus and parseToBean all read its start
     * and end items, so they rely on run having set it first.
     */
    private HSReqLocBean reqLocBean;

    /**
     * Thresholds for the delta value in insertData, which picks a pause of 1, 10 or 20 seconds
     * after a batch.
     */
    private static final int range5000 = 5000;
    private static final int range10000 = 10000;
    private static final int range50000 = 50000;

    /**
     * Shared with other tasks; run locks on it so that setting album, mode and num and computing
     * the location form one step.
     */
    private HSReqLocCalculator reqLocCalculator;

    /**
     * Takes the executor from the HSCategory singleton and registers this instance there, so
     * HSCategory.removeTask will pause it.
     */
    public HSCategoryData(Context context, HSReqLocCalculator reqLocCalculator, List<HSFileItemForOperation> data, ArrayList<HSFrameListBean> framelist) {
        this.mContext = context;
        this.mData = data;
        mFrameList = framelist;
        priority = 0;
        this.reqLocCalculator = reqLocCalculator;
        listeners = new HashMap<>();
        executor = HSCategory.getInstance().getThreadPool().getExecutor();
        HSCategory.getInstance().addCategoryData(this);
    }

    /**
     * Setters return this for chaining; they only take effect if called before start, because run
     * and getUrl read these fields.
     */
    public HSCategoryData setParams(String sn, HSFileManager.FileTypeFilter fileTypeFilter, int mode, String albumId) {
        this.sn = sn;
        this.fileTypeFilter = fileTypeFilter;
        this.mode = mode;
        this.albumId = albumId;
        return this;
    }

    public HSCategoryData setVideoFilterParams(String st, String et, String sd, String ed) {
        this.st = st;
        this.sd = sd;
        this.et = et;
        this.ed = ed;
        return this;
    }

    public HSCategoryData setPosition(int position) {
        this.position = position;
        return this;
    }

    /**
     * Read only in start when the PriorityRunnable is built, so it must be set before start.
     */
    public HSCategoryData priority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * 注册数据加载过程的回调监听
     * @param hsCategoryDataListener
     */
    public HSCategoryData register(HSCategoryDataListener hsCategoryDataListener) {
        // A null listener is ignored.
        if (hsCategoryDataListener != null) {
            listeners.put(hsCategoryDataListener.tag, hsCategoryDataListener);
        }
        return this;
    }

    /**
     * If the queued runnable can still be removed from the executor, run never executes; otherwise
     * stop is set, which skips insertData for later batches while the request keeps going and
     * batches are still saved to the database.
     */
    public void pause() {
        if (!executor.remove(priorityRunnable)) {
            stop = true;
        }
    }

    public void stop() {
        stop = true;
    }

    public void unRegister(HSCategoryDataListener hsCategoryDataListener) {
        // The argument must not be null; every listener stored under an equal tag is removed.
        listeners.remove(hsCategoryDataListener.tag);
    }

    /**
     * 加入执行队列
     */
    public void start() {
        // A new PriorityRunnable is made on each call, and pause removes only the most recent one.
        priorityRunnable = new PriorityRunnable(priority, this);
        executor.execute(priorityRunnable);
    }

    /**
     * Volatile because pause or stop can be called from another thread while run works on a pool
     * thread.
     */
    private volatile boolean stop = false;

    @Override
    public void run() {
        synchronized (reqLocCalculator) {
            reqLocCalculator.setAlbumId(albumId);
            reqLocCalculator.setMode(mode);
            // With the video filter and the iQiYi folder present, num is 1, matching the one-entry
            // shift that insertData and checkData apply to the window.
            if (fileTypeFilter == HSFileManager.FileTypeFilter.H_VIDEO && ToolUtils.hasIQiYiFolder(mContext)) {
                reqLocCalculator.setNum(1);
            } else {
                reqLocCalculator.setNum(0);
            }
            reqLocBean = reqLocCalculator.calcRequestLocation(position);
        }
        // If the calculator returns null, the task ends with only a log line and no listener is
        // told.
        if (reqLocBean != null) {
            final String url = getUrl(reqLocBean);
            // getUrl returns null when the HTTP gateway is missing or empty; taskFailed then
            // clears the requested flags and sends onFailed.
            if (null == url) {
                KLog.e("jwf", "url异常");
                taskFailed();
            } else {
                // One listener serves both the first attempt and the retry, so either response
                // reports the same way.
                final HSDataParseListener parseListener = new HSDataParseListener() {
                    @Override
                    public void onFinish() {
                        KLog.e("jwf", "请求完成");
                        // checkData runs before taskFinish so the deleted marks exist before
                        // listeners get onFinish.
                        checkData();
                        taskFinish(true, null);
                    }

                    @Override
                    public void onFailed() {
                        taskFailed();
                    }

                    @Override
                    public void onEmpty() {

                    }

                    @Override
                    public void onProgress(ArrayList<HSFileItem> itemList, String content) {
                        // A null batch is treated as the end: taskFinish saves with dataLoaded 1
                        // and sends onFinish.
                        if (itemList == null) {
                            taskFinish(true, null);
                        } else {
                            KLog.e("jwf", itemList.size());
                            // After a stop, batches no longer touch mData, but updateDatabase
                            // still stores their content with dataLoaded 0.
                            if (!stop) {
                                insertData(itemList);
                            }
                            updateDatabase(false, content);
                        }
                    }
                };
                final HSDataParseManager dataParseManager = new HSDataParseManager(parseListener);

                try {
                    // Each response line is handed to the parser, which reports back through
                    // parseListener.
                    HSLongConnectOKHttp.getInstance().syncLoad(
                            mContext,
                            url, new HSResponseCallBack() {
                                @Override
                                public void dataProgress(String line) {
                                    dataParseManager.appendString(line, false);
                                }
                            }
                    );
                } catch (IOException e) {
                    // On an IO error, the frames are marked as not requested, then the load is
                    // tried once more. A second failure marks them again and tells the listeners.
                    KLog.e("jwf", "io异常");
                    requested = false;
                    setRequestStatus(requested);
                    // A fresh parser for the retry, so nothing appended to the first parser
                    // carries over into the second response.
                    final HSDataParseManager retryParseManager = new HSDataParseManager(parseListener);
                    try {
                        HSLongConnectOKHttp.getInstance().syncLoad(
                                mContext,
                                url, new HSResponseCallBack() {
                                    @Override
                                    public void dataProgress(String line) {
                                        retryParseManager.appendString(line, false);
                                    }
                                }
                        );
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        KLog.e("jwf", "io再次异常" + e1.toString());
                        taskFailed();
                    }
                }
            }
        } else {
            KLog.e("jwf", "计算请求位置失败");
        }
    }

    /**
     * Besides building the URL, sets the type field from fileTypeFilter; start_num is always 0 and
     * end_num is the end item's count.
     */
    private String getUrl(HSReqLocBean bean) {
        String baseUrl = null;
        String url = null;
        String token = ToolUtils.getH100Token();
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        if (saveGateWay == null || saveGateWay.length() == 0) {
            return null;
        } else {
            baseUrl = saveGateWay;
        }

        // If mode matches neither the time nor the name pair, both stay null and the string "null"
        // is written into the query.
        String startLocal = null;
        String endLocal = null;
        type = getType(fileTypeFilter);

        // 按排序模式获取起止位置：时间模式用日期，名称模式用名字
        if (mode == HSModeType.TimeMode.getModeType() || mode == HSModeType.TimeModeOrder.getModeType()) {
            // Time modes send the raw date numbers, e.g. dates 20 and 10 give start_local=20 and
            // end_local=10; name modes send URL-encoded names.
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

        int endNum = bean.getEndItem().getCount();

        if (type == 7) { // 筛选视频
            url = baseUrl + "/rest/1.1/file?access_token=" + token + "&action=movie_sift_list" + "&st=" + st + "&et=" + et + "&sd=" + sd
                    + "&ed=" + ed + "&mode=" + mode + "&start_local=" + startLocal + "&start_num=" + 0 + "&end_local=" + endLocal
                    + "&end_num=" + endNum;
        } else if (type == 6) { // 宝宝相册
            url = baseUrl + "/rest/1.1/album?access_token=" + token + "&action=get_share_album_photo_list&album_id=" + albumId
                    + "&start_local=" + startLocal + "&start_num=" + 0 + "&end_local=" + endLocal + "&end_num=" + endNum;
        } else if (type == 5) { // 相册
            url = baseUrl + "/rest/1.1/album?access_token=" + token + "&action=get_album_photo_list&album_id=" + albumId + "&mode=" + mode
                    + "&start_local=" + startLocal + "&start_num=" + 0 + "&end_local=" + endLocal + "&end_num=" + endNum;
        } else { // 除相册、宝宝相册外的分类
            // Types 0 to 4 land here, e.g. H_MUSIC gives type 2 and the query
            // action=get_class_list&type=2.
            url = baseUrl + "/rest/1.1/file?access_token=" + token + "&action=get_class_list" + "&type=" + type + "&mode=" + mode
                    + "&start_local=" + startLocal + "&start_num=" + 0 + "&end_local=" + endLocal + "&end_num=" + endNum;
        }
        return url;
    }

    /**
     * 获取请求类型
     * H_MUSIC,:音乐  H_DOCUMENT,:文档  IQIYI,:新建的爱奇艺   H_ALBUM,：H100i的相册
     * @param fileTypeFilter
     * @return
     */
    protected int getType(HSFileManager.FileTypeFilter fileTypeFilter) {
        int type = 0;
        if (fileTypeFilter == HSFileManager.FileTypeFilter.H_PICTURE) { // 图片
            type = 0;
        } else if (fileTypeFilter == HSFileManager.FileTypeFilter.H_VIDEO) { // 视频
            type = 1;
        } else if (fileTypeFilter == HSFileManager.FileTypeFilter.H_MUSIC) { // 音乐
            type = 2;
        } else if (fileTypeFilter == HSFileManager.FileTypeFilter.H_DOCUMENT) { // 文档
            type = 3;
        } else if (fileTypeFilter == HSFileManager.FileTypeFilter.H_IQIYI) { // 爱奇艺
            type = 4;
        } else if (fileTypeFilter == HSFileManager.FileTypeFilter.H_ALBUM) { // 相册
            type = 5;
        } else if (fileTypeFilter == HSFileManager.FileTypeFilter.BABY_ALBUM) { // 宝宝相册
            type = 6;
        } else if (fileTypeFilter == HSFileManager.FileTypeFilter.FILTERED_VIDEO) { // 筛选视频
            type = 7;
        }
        return type;
    }

    /**
     * 进度更新、数据填充
     *
     * @param itemList
     */
    private synchronized void insertData(ArrayList<HSFileItem> itemList) {
        // Day indexes are frame positions in mFrameList; the frames between them map to an
        // inclusive window of mData.
        int startDayIndex = reqLocBean.getStartItem().getFrameListIndex();
        int endDayIndex = reqLocBean.getEndItem().getFrameListIndex();
        // Returns without changes if either frame index is past the list; a startDayIndex equal to
        // the size passes here, but the checks below then leave both window indexes at 0.
        if (startDayIndex > mFrameList.size() || endDayIndex >= mFrameList.size()) {
            KLog.e("jwfimagetest", "startDayIndex: " + startDayIndex + "  endDayIndex: " + endDayIndex + "  mFrameList.size(): " + mFrameList.size());
            return;
        }
        int startIndex = 0;
        int endIndex = 0;

        // Example: a start frame at 10 and an end frame at 10 with count 4 give the window 10 to
        // 13; with the iQiYi shift it becomes 11 to 10 + 4 = 14.
        if (fileTypeFilter == HSFileManager.FileTypeFilter.H_VIDEO && ToolUtils.hasIQiYiFolder(mContext)) {
            if (startDayIndex < mFrameList.size() && endDayIndex < mFrameList.size()) {
                startIndex = mFrameList.get(startDayIndex).getStartIndex() + 1;// iqiyi文件算作多一个文件
                endIndex = mFrameList.get(endDayIndex).getStartIndex() + mFrameList.get(endDayIndex).getCount();
            }
        } else {
            if (startDayIndex < mFrameList.size() && endDayIndex < mFrameList.size()) {
                startIndex = mFrameList.get(startDayIndex).getStartIndex();
                endIndex = mFrameList.get(endDayIndex).getStartIndex() + mFrameList.get(endDayIndex).getCount() - 1;
            }
        }
        KLog.e("jwfimage123", "startIndex: " + startIndex + "    endIndex:  " + endIndex);

        if (null != itemList && itemList.size() > 0) {
            // Each item fills the first not-yet-loaded entry in the window with the same date, so
            // several files with equal dates fill consecutive placeholders in order.
            if (mode == HSModeType.TimeMode.getModeType() || mode == HSModeType.TimeModeOrder.getModeType()) {
                for (int i = 0; i < itemList.size(); i++) {
                    HSFileItem item = itemList.get(i);
                    for (int j = startIndex; j < endIndex + 1 && j < mData.size(); j++) {
                        HSFileItemForOperation itemForOperation = mData.get(j);
                        if (itemForOperation.isLoaded()) {
                            continue;
                        }
                        int date = itemForOperation.getDate();
                        if (date == item.getDate()) {
                            itemForOperation.setFileItem(item);
                            itemForOperation.setLoaded(true);
                            itemForOperation.setDeleted(false);
                            break;
                        }
                    }
                }
            } else if (mode == HSModeType.NameMode.getModeType() || mode == HSModeType.NameModeReverseOrder.getModeType()) {
                // Matches the placeholder name against the item's getNameAZ; entries or items with
                // a null name are never matched.
                for (int i = 0; i < itemList.size(); i++) {
                    HSFileItem fileItem = itemList.get(i);
                    String nameAZ = fileItem.getNameAZ();
                    for (int j = startIndex; j < endIndex + 1 && j < mData.size(); j++) {
                        HSFileItemForOperation itemForOperation = mData.get(j);
                        String name = itemForOperation.getName();
                        if (name != null && nameAZ != null) {
                            if (itemForOperation.isLoaded()) {
                                continue;
                            }
                            if (name.equals(nameAZ)) {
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

        // Progress is reported with the whole window even if no entry in this batch matched.
        taskProgress(startIndex, endIndex);

        // 按填充范围大小休眠
        int delta = startIndex - endIndex;
        // Delta above 5000 and below 10000 sleeps 1 second, 10000 to 49999 sleeps 10 seconds, and
        // 50000 or more sleeps 20 seconds, all on this pool thread while it holds the lock on this
        // instance.
        if (delta > range5000 && delta < range10000) {
            try {
                TimeUnit.MILLISECONDS.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (delta >= range10000 && delta < range50000) {
            try {
                TimeUnit.MILLISECONDS.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (delta >= range50000) {
            try {
                TimeUnit.MILLISECONDS.sleep(20000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查文件是否被删除，标记itemForOperation是否被删除
     */
    private synchronized void checkData() {
        // With no frames nothing is marked.
        if (mFrameList == null || mFrameList.size() == 0) {
            return;
        }
        int startDayIndex = reqLocBean.getStartItem().getFrameListIndex();
        int endDayIndex = reqLocBean.getEndItem().getFrameListIndex();
        // Uses the same shift as insertData, e.g. start 10 and count 4 with the shift give 11 to
        // 14, the same window that insertData filled.
        int shift = (fileTypeFilter == HSFileManager.FileTypeFilter.H_VIDEO && ToolUtils.hasIQiYiFolder(mContext)) ? 1 : 0;
        int startIndex = mFrameList.get(startDayIndex).getStartIndex() + shift;
        int endIndex = mFrameList.get(endDayIndex).getStartIndex() + mFrameList.get(endDayIndex).getCount() - 1 + shift;
        for (int i = startIndex; i < endIndex + 1 && i < mData.size(); i++) {
            HSFileItemForOperation itemForOperation = mData.get(i);
            HSFileItem fileItem = itemForOperation.getFileItem();
            // No parsed item was set on this placeholder, so it is flagged deleted.
            if (fileItem == null) {
                itemForOperation.setDeleted(true);
                KLog.e("jwfimage11111", "i: " + i + " itemForOperation: " + itemForOperation.toString());
            }
        }
    }

    /**
     * Writes the flag on every frame from the start to the end day index inclusive; with an empty
     * frame list the loop does nothing.
     */
    private synchronized void setRequestStatus(boolean requested) {
        int startDayIndex = reqLocBean.getStartItem().getFrameListIndex();
        int endDayIndex = reqLocBean.getEndItem().getFrameListIndex();
        KLog.e("jwfimage", "setRequested: " + startDayIndex + "  endDayIndex  " + endDayIndex  + "  requested  " + requested);
        for (int i = startDayIndex; i < endDayIndex + 1 && mFrameList.size() > 0; i++) {
            mFrameList.get(i).setRequested(requested);
        }
    }

    /**
     * Posts through ToolUtils.runOnUiThread, so listeners get onProgress there with the inclusive
     * mData window.
     */
    private void taskProgress(final int startIndex, final int endIndex) {
        ToolUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (HSCategoryDataListener listener : listeners.values()) {
                    listener.onProgress(startIndex, endIndex);
                }
            }
        });
    }

    /**
     * isFinish only affects the saved dataLoaded flag; listeners always get onFinish.
     */
    private void taskFinish(boolean isFinish, String content) {
        updateDatabase(isFinish, content);
        ToolUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (HSCategoryDataListener listener : listeners.values()) {
                    listener.onFinish();
                }
            }
        });
    }

    /**
     * Clears the requested flag on this range's frames so they count as unrequested again, then
     * sends onFailed to every listener.
     */
    private void taskFailed() {
        requested = false;
        setRequestStatus(requested);
        ToolUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (HSCategoryDataListener listener : listeners.values()) {
                    listener.onFailed();
                }
            }
        });
    }

    /**
     * Called once per parsed batch with isFinish false, and by taskFinish with true.
     */
    private void updateDatabase(boolean isFinish, String content) {
        HSListBean bean = parseToBean(isFinish, content);
        HSCategoryLocalDao.getInstance().saveList(bean);
    }

    /**
     * Records which device, category, mode, album and frame range the content belongs to, e.g. a
     * finish call stores dataLoaded 1 and null content.
     */
    private HSListBean parseToBean(boolean isFinish, String content) {
        HSListBean bean = new HSListBean();
        bean.setSn(sn);
        bean.setType(type);
        bean.setMode(mode);
        bean.setAlbumId(albumId);
        bean.setDataLoaded(isFinish ? 1 : 0);
        bean.setStartDayIndex(reqLocBean.getStartItem().getFrameListIndex());
        bean.setEndDayIndex(reqLocBean.getEndItem().getFrameListIndex());
        bean.setContent(content);
        return bean;
    }
}
