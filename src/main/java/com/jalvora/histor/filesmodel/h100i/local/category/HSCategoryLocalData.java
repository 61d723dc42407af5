/*
 * Loads the cached list pages of one type, mode and album on a shared executor, and fills in place
 * the placeholder items and frames it is given, in the shapes HSParseUtil.parseFrame produces.
 * Callers construct it with those lists, call setParams, optionally priority and register, and
 * then start; the constructor already adds it to HSCategoryLocal so that removeTask can pause it.
 * run takes the first page and then the rest, parses each with HSParseUtil.parseList, and matches
 * files onto slots by date or name. Listeners hear onProgress after each page and then onFinish,
 * or onFailed when no page is cached, on the UI thread.
 */
package com.jalvora.histor.filesmodel.h100i.local.category;

import android.content.Context;

import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.filesmodel.h100i.local.HSParseUtil;
import com.jalvora.histor.filesmodel.task.PriorityRunnable;
import com.jalvora.histor.filesmodel.task.XExecutor;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HSCategoryLocalData implements Runnable {

    private String albumId;
    private int type;
    private int mode;
    private int priority;
    private PriorityRunnable priorityRunnable;
    private XExecutor executor;
    private List<HSFileItemForOperation> mData;
    private ArrayList<HSFrameListBean> mFrameList;
    /**
     * Thresholds for the pause taken after each page, compared with sub in insertData.
     */
    private static final int range5000 = 5000;
    private static final int range10000 = 10000;
    private static final int range50000 = 50000;
    /**
     * Keyed by each listener's tag, so registering a second listener with an equal tag replaces
     * the first.
     */
    private Map<Object, HSCategoryLocalDataListener> listeners;

    /**
     * Set by pause from another thread and read by run between pages; volatile makes that write
     * visible to the worker thread.
     */
    private volatile boolean stop = false;

    private Context mContext;

    /**
     * mData and mFrameList are kept by reference and changed in place, so the caller sees loaded
     * items without any copy being handed back.
     */
    public HSCategoryLocalData(Context context, List<HSFileItemForOperation> mData, ArrayList<HSFrameListBean> mFrameList) {
        this.mContext = context;
        this.mData = mData;
        this.mFrameList = mFrameList;
        this.priority = 0;
        listeners = new HashMap<>();
        this.executor = HSCategoryLocal.getInstance().getThreadPool().getExecutor();
        HSCategoryLocal.getInstance().addCategoryData(this);
    }

    /**
     * run reads these three fields, so this must be called before start.
     */
    public HSCategoryLocalData setParams(int type, int mode, String albumId) {
        this.type = type;
        this.mode = mode;
        this.albumId = albumId;
        return this;
    }

    public HSCategoryLocalData priority(int priority) {
        this.priority = priority;
        return this;
    }

    public HSCategoryLocalData register(HSCategoryLocalDataListener l) {
        if (l != null) {
            listeners.put(l.tag, l);
        }
        return this;
    }

    public void unRegister(HSCategoryLocalDataListener l) {
        listeners.remove(l.tag);
    }

    /**
     * Each call wraps the task in a new PriorityRunnable, which pause later tries to remove from
     * the executor.
     */
    public void start() {
        priorityRunnable = new PriorityRunnable(priority, this);
        executor.execute(priorityRunnable);
    }

    /**
     * A failed removal leads to setting stop, which makes run skip the pages it has not yet
     * inserted; run still reaches taskFinish afterwards.
     */
    public void pause() {
        boolean isRemove = executor.remove(priorityRunnable);
        KLog.e("jwfpause", "categoryLocal remove:  " + isRemove);
        if (!isRemove) {
            stop = true;
            boolean isRemove2 = executor.remove(priorityRunnable);
            KLog.e("jwfpause", "categoryLocal remove again:  " + isRemove2);
        }
    }

    @Override
    public void run() {

        // The first cached page decides the outcome: if there is none, onFailed is sent and no
        // further query runs.
        HSListBean listBean = HSCategoryLocalDao.getInstance().getFirstItem(HSDeviceInfo.CURRENT_SN, type, mode, albumId);
        if (listBean != null) {
            insertData(listBean);
            KLog.e("jwf", "取出剩余数据");
            List<HSListBean> firstItem = HSCategoryLocalDao.getInstance().getRestItem(HSDeviceInfo.CURRENT_SN, type, mode, albumId);
            KLog.e("jwf", "剩余数据已取出");
            if (firstItem != null && firstItem.size() > 0) {
                for (int i = 0; i < firstItem.size(); i++) {
                    // The loop keeps going after stop is set, but inserts nothing more.
                    if (!stop) {
                        HSListBean itemBean = firstItem.get(i);
                        insertData(itemBean);
                    }
                }
            }
            // onFinish is sent once the cached pages are in, also when the first page is the
            // only one.
            taskFinish();
        } else {
            taskFailed();
        }


    }

    /**
     * Listener calls are posted to the UI thread, so listeners are invoked there and not on the
     * executor thread.
     */
    private void taskProgress(final int startIndex, final int endIndex) {
        ToolUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (HSCategoryLocalDataListener l : listeners.values()) {
                    l.onProgress(startIndex, endIndex);
                }
            }
        });
    }

    private void taskFinish() {
        ToolUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (HSCategoryLocalDataListener l : listeners.values()) {
                    l.onFinish();
                }
            }
        });
    }


    private void taskFailed() {
        ToolUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (HSCategoryLocalDataListener l : listeners.values()) {
                    l.onFailed();
                }
            }
        });
    }


    /**
     * Synchronized on this task, so two inserts by the same task never interleave; the sleep at
     * the end also holds this lock.
     */
    private synchronized void insertData(HSListBean itemForOperationBean) {
        String content = itemForOperationBean.getContent();
        List<HSFileItem> itemList = null;
        if (content != null) {
            itemList = HSParseUtil.parseList(content);
        }

        // The page's day range indexes mFrameList, and each frame's startIndex and count turn that
        // range into a slot range in mData.
        int startDayIndex = itemForOperationBean.getStartDayIndex();
        int endDayIndex = itemForOperationBean.getEndDayIndex();
        // A page whose range lies past the end of mFrameList is dropped without a progress report.
        // A startDayIndex equal to the size passes this check, but the inner checks below then
        // fail and both slot indexes stay 0.
        if (startDayIndex > mFrameList.size() || endDayIndex >= mFrameList.size()) {
            KLog.e("jwfimagetest", "startDayIndex: " + startDayIndex + "  endDayIndex: " + endDayIndex + "  mFrameList.size(): " + mFrameList.size());
            return;
        }
        int startIndex = 0;
        int endIndex = 0;
        // For type 1, when the ToolUtils folder check for the context holds, the slot range is
        // shifted up by one. A frame at start 10 with count 5 gives slots 11 to 15 here and 10 to
        // 14 in the other branch.
        if (type == 1 && ToolUtils.hasIQiYiFolder(mContext)) {
            if (startDayIndex < mFrameList.size() && endDayIndex < mFrameList.size()) {
                startIndex = mFrameList.get(startDayIndex).getStartIndex() + 0 + 1;
                endIndex = mFrameList.get(endDayIndex).getStartIndex() + mFrameList.get(endDayIndex).getCount();
            }
        } else {
            if (startDayIndex < mFrameList.size() && endDayIndex < mFrameList.size()) {
                startIndex = mFrameList.get(startDayIndex).getStartIndex();
                endIndex = mFrameList.get(endDayIndex).getStartIndex() + mFrameList.get(endDayIndex).getCount() - 1;
            }
        }

        KLog.e("jwfimage123", "startIndex: " + startIndex + "    endIndex:  " + endIndex);
        HSFileItem item;
        if (itemList != null && itemList.size() > 0) {
            // Each parsed file fills the first unloaded slot in range that has the same date, then
            // stops, so two files dated D take the first two unloaded D slots in order. A file
            // with no free matching slot is dropped.
            if (HSModeType.TimeMode.getModeType() == mode || HSModeType.TimeModeOrder.getModeType() == mode) {//按照时间模式
                for (int i = 0; i < itemList.size(); i++) {
                    item = itemList.get(i);
                    for (int k = startIndex; k < endIndex + 1 && k < mData.size(); k++) {
                        HSFileItemForOperation itemForOperation = mData.get(k);
                        int date = itemForOperation.getDate();
                        if (!itemForOperation.isLoaded() && date == item.getDate()) {
                            itemForOperation.setFileItem(item);
                            itemForOperation.setLoaded(true);
                            itemForOperation.setDeleted(false);
                            break;
                        }
                    }
                }
            } else {//按照名称模式
                for (int i = 0; i < itemList.size(); i++) {
                    item = itemList.get(i);
                    String nameAZ = item.getNameAZ();
                    for (int k = startIndex; k < endIndex + 1 && k < mData.size(); k++) {
                        HSFileItemForOperation itemForOperation = mData.get(k);
                        String name = itemForOperation.getName();
                        // Uses the same first-free-slot rule, matching the slot's name against the
                        // file's nameAZ; a slot or file without a name never matches.
                        if (name != null && nameAZ != null && !itemForOperation.isLoaded()) {
                            if (name.equals(nameAZ)) {
                                itemForOperation.setFileItem(item);
                                itemForOperation.setLoaded(true);
                                itemForOperation.setDeleted(false);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // A dataLoaded value of 1 marks the page as complete. Any slot in range still without a
        // file item is flagged deleted, and the frames in the day range are marked requested only
        // when no slot was left empty.
        if (itemForOperationBean.getDataLoaded() == 1) {
            boolean setRequested = true;
            for (int i = startIndex; i < endIndex + 1 && i < mData.size(); i++) {
                HSFileItemForOperation itemForOperation = mData.get(i);
                if (itemForOperation.getFileItem() == null) {
                    itemForOperation.setDeleted(true);
                    KLog.e("jwfimage11111", "  i: " + i + " itemForOperation: " + itemForOperation.toString());
                    setRequested = false;
                }
            }
            KLog.e("jwfimage", "setRequested: " + startDayIndex + "  endDayIndex  " + endDayIndex);
            // The index bounds here rely on the earlier check that endDayIndex is below
            // mFrameList.size().
            for (int i = startDayIndex; i < endDayIndex + 1 && mFrameList.size() > 0; i++) {
                if (setRequested) {
                    mFrameList.get(i).setRequested(true);
                } else {
                    mFrameList.get(i).setRequested(false);
                }
            }
        }

        // Progress reports the slot range even when the page held no files.
        taskProgress(startIndex, endIndex);
        // Sleeps 1 s when sub is above 5000 and below 10000, 10 s from 10000 to below 50000, and
        // 20 s at 50000 or more; otherwise the next page follows at once. An interrupt only ends
        // the sleep early.
        int sub = startIndex - endIndex;
        if (sub > range5000 && sub < range10000) {
            try {
                TimeUnit.MILLISECONDS.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (sub < range50000 && sub >= range10000) {
            try {
                TimeUnit.MILLISECONDS.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (sub >= range50000) {
            try {
                TimeUnit.MILLISECONDS.sleep(20000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
