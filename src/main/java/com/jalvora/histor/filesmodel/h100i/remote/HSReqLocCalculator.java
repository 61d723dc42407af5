/*
 * Chooses which run of item groups to request next so that the list item at a given position gets
 * loaded. Groups come from mFrameList, each with a start index into mHeaderIdList and an item
 * count; in time mode a group is matched by date, otherwise by name. calcRequestLocation gathers
 * neighbouring groups not yet requested, keeping their total near perPage, and returns the first
 * and last item of that run. It marks those groups requested, so later calls skip them. The
 * setters change the lists, mode and offset used by later calls.
 */
package com.jalvora.histor.filesmodel.h100i.remote;

import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.bean.h100.HSModeType;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :请求位置计算类,计算location位置
 */

public class HSReqLocCalculator {

    // 每页的最小数量
    private static final int minNum = 100;
    // 每页的总数量
    private static final int perPage = 250;
    /**
     * Items are addressed as group start index plus num, and each item's frameListIndex must point
     * into mFrameList.
     */
    private List<HSFileItemForOperation> mHeaderIdList;
    private ArrayList<HSFrameListBean> mFrameList;
    private int mode;
    private String albumId;
    /**
     * Added to every group start index before looking up mHeaderIdList, e.g. start index 10 with
     * num 2 reads item 12.
     */
    private int num;

    public HSReqLocCalculator(List<HSFileItemForOperation> headerIdList, ArrayList<HSFrameListBean> frameList, int mode) {
        num = 0;
        albumId = null;
        this.mHeaderIdList = headerIdList;
        this.mFrameList = frameList;
        this.mode = mode;
    }

    public void setmHeaderIdList(List<HSFileItemForOperation> headerIdList) {
        this.mHeaderIdList = headerIdList;
    }

    public void setmFrameList(ArrayList<HSFrameListBean> frameList) {
        this.mFrameList = frameList;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Returns null when either list is empty, position is past the end, no group matches the item,
     * or no unrequested neighbours can form a range.
     */
    public HSReqLocBean calcRequestLocation(int position) {
        HSReqLocBean bean = null;
        if (mHeaderIdList.size() == 0 || mFrameList.size() == 0) {
            return bean;
        }
        if (position >= mHeaderIdList.size()) {
            return bean;
        }

        HSFileItemForOperation pt = mHeaderIdList.get(position);

        HSFrameListBean currentDay = null;
        int currentFrameIndex = -1;
        int currentNum = 0;
        for (int i = 0; i < mFrameList.size(); i++) {
            if (mode == HSModeType.TimeMode.getModeType()) { // 如果是时间模式，就比较日期
                if (pt.getDate() == mFrameList.get(i).getDate()) {
                    currentFrameIndex = i;
                    currentDay = mFrameList.get(i);
                    currentNum = currentDay.getCount();
                    break;
                }
            } else { // 如果是其他模式，就比较名字
                // Compares names with null treated as equal to null.
                if (pt.getName() == null ? mFrameList.get(i).getName() == null : pt.getName().equals(mFrameList.get(i).getName())) {
                    currentFrameIndex = i;
                    currentDay = mFrameList.get(i);
                    currentNum = currentDay.getCount();
                    break;
                }
            }
        }

        // 当前分组已经被请求过了
        if (currentDay != null && currentDay.isRequested()) {
            KLog.e("jwfcurrentDay", currentDay);
            // The item's own group is already loaded, so a neighbouring run is chosen instead:
            // first backward, ending at the group just before it, otherwise forward.
            int startFrame = -1, endFrame = -1;

            if (currentFrameIndex > 0) {
                endFrame = currentFrameIndex - 1;
                int perFrameFileNum = 0;
                // Walks back to index 1, as index 0 is never visited, stopping at a requested
                // group. E.g. with groups 4, 3, 2 unrequested and counts 100, 100, 80 the sums are
                // 100, 200, 280, so the run is groups 3 to 4.
                for (int i = currentFrameIndex - 1; i > 0; i--) {
                    HSFrameListBean frame = mFrameList.get(i);
                    if (frame.isRequested()) {  // 判断是否已经请求过
                        break;
                    }
                    perFrameFileNum += frame.getCount();
                    if (perFrameFileNum <= perPage) {
                        startFrame = i;
                    } else {
                        // 一个分组都放不下时，从超出的分组开始
                        if (startFrame < 0) {
                            startFrame = i;
                        }
                        break;
                    }
                }
                if (startFrame >= 0 && endFrame >= 0) {
                    try {
                        // The start item is the first item of startFrame and the end item the last
                        // of endFrame; an index outside mHeaderIdList throws, is caught and leaves
                        // bean null.
                        int startNum = mFrameList.get(startFrame).getStartIndex();
                        HSFileItemForOperation startHf = mHeaderIdList.get(startNum + num);
                        int endNum = mFrameList.get(endFrame).getStartIndex();
                        // The end item is endFrame's last item.
                        HSFileItemForOperation endHf = mHeaderIdList.get(endNum + mFrameList.get(endFrame).getCount() - 1 + num);
                        bean = new HSReqLocBean();
                        bean.setStartItem(startHf);
                        bean.setEndItem(endHf);
                        setRequestStatus(bean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A range is looked for here only when no backward range was found.
            if (bean == null && currentFrameIndex + 1 < mFrameList.size()) {
                int sum2 = 0;
                boolean flag = false;
                // Takes consecutive unrequested groups while the total stays at or below perPage;
                // if even the first one is larger, startFrame and endFrame keep their values from
                // the backward scan.
                for (int i = currentFrameIndex + 1; i < mFrameList.size(); i++) {
                    HSFrameListBean frame = mFrameList.get(i);
                    if (frame.isRequested()) { // 判断是否已经请求过
                        break;
                    }
                    sum2 += frame.getCount();
                    if (sum2 > perPage) {
                        break;
                    }
                    if (!flag) {
                        startFrame = i;
                        flag = true;
                    }
                    endFrame = i;
                }

                // 后面没有可请求的分组时，沿用前面计算出的范围
                if (endFrame >= 0 && startFrame >= 0) {
                    try {
                        int startNum = mFrameList.get(startFrame).getStartIndex();
                        HSFileItemForOperation startHf = mHeaderIdList.get(startNum + num);
                        int endNum = mFrameList.get(endFrame).getStartIndex();
                        HSFileItemForOperation endHf = mHeaderIdList.get(endNum + mFrameList.get(endFrame).getCount() - 1 + num);
                        bean = new HSReqLocBean();
                        bean.setStartItem(startHf);
                        bean.setEndItem(endHf);
                        setRequestStatus(bean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return bean;
        }

        // Here the group is not loaded yet, or no group matched; when none matched,
        // currentFrameIndex is -1, this index stays -1 and null is returned below.
        int perBeforeFrameIndex = currentFrameIndex;
        if (currentFrameIndex > 0) {
            int beforeFileNum = currentNum;
            // Extends backward from the current group while the running total including it stays
            // at or below perPage, never reaching index 0.
            for (int i = currentFrameIndex - 1; i > 0; i--) {
                HSFrameListBean frame = mFrameList.get(i);
                if (frame.isRequested()) {  // 判断是否已经请求过
                    break;
                }
                beforeFileNum += frame.getCount();
                if (beforeFileNum > perPage) {
                    break;
                }
                perBeforeFrameIndex = i;
            }
        }

        int lastDay = currentFrameIndex;
        int perFrameFileNum = currentNum;
        // 如果该分组中内容小于每页数量，就结合后一分组内容请求
        if (perFrameFileNum <= perPage) {
            for (int i = currentFrameIndex + 1; i < mFrameList.size(); i++) {
                HSFrameListBean frame = mFrameList.get(i);
                if (frame.isRequested()) { // 判断是否已经请求过
                    break;
                }
                perFrameFileNum += frame.getCount();
                lastDay = i;
                // The group that crosses perPage is still included, and scanning goes on past
                // perPage while the total before that group is at most minNum. E.g. counts 150
                // then 120 give 270, and since 150 exceeds minNum the run ends with the 120 group;
                // counts 80 then 200 continue, as 80 does not exceed minNum.
                if (perFrameFileNum > perPage && (perFrameFileNum - frame.getCount()) > minNum) {
                    break;
                }
            }
        }

        if (lastDay < 0 || perBeforeFrameIndex < 0) {
            return bean;
        }
        try {
            int startNum = mFrameList.get(perBeforeFrameIndex).getStartIndex();
            HSFileItemForOperation startHf = mHeaderIdList.get(startNum + num);
            int endNum = mFrameList.get(lastDay).getStartIndex();
            // Example: last group start index 40, count 5 and num 0 give end item 44.
            HSFileItemForOperation endHf = mHeaderIdList.get(endNum + mFrameList.get(lastDay).getCount() - 1 + num);
            bean = new HSReqLocBean();
            bean.setStartItem(startHf);
            bean.setEndItem(endHf);
            setRequestStatus(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;

    }

    /**
     * bean 请求的网络的上下限
     *
     * @param bean 设置是否已经被请求过了
     */
    private synchronized void setRequestStatus(HSReqLocBean bean) {
        // Marks every group from the start item's frameListIndex through the end item's,
        // inclusive, as requested; if start exceeds end nothing is marked. Relies on those indexes
        // being positions in mFrameList.
        int startDay = bean.getStartItem().getFrameListIndex();
        int endDay = bean.getEndItem().getFrameListIndex();
        KLog.e("jwfimage", "setRequested: " + startDay + "  endDayIndex  " + endDay);

        for (int i = startDay; i < endDay + 1; i++) {
            if (mFrameList.size() > 0) {
                mFrameList.get(i).setRequested(true);
            }
        }
    }
}
