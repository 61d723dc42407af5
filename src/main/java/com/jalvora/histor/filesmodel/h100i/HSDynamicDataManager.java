/*
 * Works out which frames of file data to request next around the visible header item, and passes
 * those bounds to a listener. handleData queues calcRequestLocation on a cached thread pool. That
 * method finds the matching frame in mFrameList, chooses neighbouring unrequested frames in the
 * frame list, and turns the frames' start indexes (shifted by num) into start and end items of
 * mHeaderIdList. It reports each range through OnDataHandled. cancelHandleData shuts the pool
 * down, after which handleData no longer queues any work.
 */
package com.jalvora.histor.filesmodel.h100i;

import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HSDynamicDataManager {
    private List<HSFileItemForOperation> mHeaderIdList;
    private ArrayList<HSFrameListBean> mFrameList;
    private final ExecutorService executorService;
    private OnDataHandled mOnDataHandled;
    /**
     * Compared with HSModeType.TimeMode.getModeType() to decide whether header items match frames
     * by date or by name.
     */
    private int mode;
    private String albumId = null;
    /**
     * Upper bound on the summed counts of unrequested frames gathered in one direction; the
     * first-load path can go past it to reach minNum.
     */
    private int perPage = 250;
    private int minNum = 100;
    /**
     * Offset added to every frame start index to get a position in mHeaderIdList; for example,
     * start index 10 with num 2 reads header item 12.
     */
    private int num = 0;

    public HSDynamicDataManager(List<HSFileItemForOperation> headerIdList, ArrayList<HSFrameListBean> mFrameList, int mode) {
        this.mHeaderIdList = headerIdList;
        this.mFrameList = mFrameList;
        this.mode = mode;
        // A cached pool, so overlapping handleData calls can run on separate threads at once.
        executorService = Executors.newCachedThreadPool();
    }

    public void setOnDataHandled(OnDataHandled mOnDataHandled) {
        this.mOnDataHandled = mOnDataHandled;
    }

    public void setmHeaderIdList(List<HSFileItemForOperation> mHeaderIdList) {
        this.mHeaderIdList = mHeaderIdList;
    }

    public void setmFrameList(ArrayList<HSFrameListBean> mFrameList) {
        this.mFrameList = mFrameList;
    }

    public void removeNum(int num) {
        this.num = num;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void handleData(int currentIndex) {
        KLog.e("jwfhandleData", "线程:" + Thread.currentThread().getName() + " currentIndex: " + currentIndex);
        // Once cancelHandleData has shut the pool down, later calls are dropped here instead of
        // being rejected by execute.
        if (!executorService.isShutdown()) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    calcRequestLocation(currentIndex);
                }
            });
        }
    }

    private void calcRequestLocation(int currentIndex) {
        KLog.e("jwfhandleData", "线程:" + Thread.currentThread().getName());
        // An empty list or an index past the end sends nothing. An unmatched item leaves index at
        // -1 and goes to the else branch, where firstIndex stays -1, so nothing is sent either.
        if (mHeaderIdList.size() > 0 && mFrameList.size() > 0 && currentIndex < mHeaderIdList.size()) {
            HSFrameListBean frameListBean = null;
            int frameListBeanCount = 0;
            HSFileItemForOperation bean = mHeaderIdList.get(currentIndex);
            int index = -1;
            for (int i = 0; i < mFrameList.size(); i++) {
                // In name mode, a null name matches only a frame whose name is also null.
                if (mode == HSModeType.TimeMode.getModeType() ? bean.getDate() == mFrameList.get(i).getDate() : (bean.getName() == null ? mFrameList.get(i).getName() == null : bean.getName().equals(mFrameList.get(i).getName()))) {
                    frameListBean = mFrameList.get(i);
                    frameListBeanCount = frameListBean.getCount();
                    index = i;
                    break;
                }
            }
            //如果当前显示，则请求前面的250条数据。
            if (frameListBean != null && frameListBean.isRequested()) {
                int firstIndex = -1;
                boolean canRequest = false;
                int previousStart = -1;
                int leftFrameListBeanCount = 0;
                if (index > 0) {
                    previousStart = index - 1;
                    // Walks backwards over unrequested frames, keeping the earliest one whose
                    // running total stays within perPage; the loop condition j > 0 stops it at
                    // frame 1.
                    for (int j = index - 1; j > 0; j--) {
                        frameListBean = mFrameList.get(j);
                        if (!frameListBean.isRequested()) {
                            leftFrameListBeanCount += frameListBean.getCount();
                            if (leftFrameListBeanCount <= perPage) {
                                firstIndex = j;
                                canRequest = true;
                            } else {
                                // 单个分组已超过每页数量时，仍然请求该分组
                                if (!canRequest) {
                                    firstIndex = j;
                                }
                                break;
                            }
                        } else {
                            // Stopping at an already requested frame marks where the preceding
                            // loaded data ends.
                            previousStart = j;
                            break;
                        }
                    }
                }
                // previousStart is set whenever index > 0, so this only tests whether the backward
                // walk picked a frame.
                if (firstIndex >= 0 && previousStart >= 0) {
                    try {
                        // Frame start indexes are offset by num to get positions in mHeaderIdList.
                        // The end item is the one just before the first item of the current
                        // frame.
                        HSFileItemForOperation startItem = mHeaderIdList.get(mFrameList.get(firstIndex).getStartIndex() + num);
                        // With num 0 and a current frame starting at 40, the range ends at header
                        // item 39.
                        HSFileItemForOperation endItem = mHeaderIdList.get(mFrameList.get(index).getStartIndex() - 1 + num);
                        if (mOnDataHandled != null) {
                            mOnDataHandled.sendData(albumId, startItem, endItem);
                        }
                    } catch (Exception e) {
                        // Out-of-range positions from stale frame data land here and skip this
                        // request.
                        e.printStackTrace();
                    }
                }
                canRequest = false;
                // 后面没有可请求的分组时，沿用前面计算出的范围
                int endIndex = previousStart;
                leftFrameListBeanCount = 0;
                // Starting from firstIndex means a range can still be sent when no later frame
                // qualifies but the backward walk found one.
                int latterStart = firstIndex;
                if (index + 1 < mFrameList.size()) {
                    int j;
                    for (j = index + 1; j < mFrameList.size(); j++) {
                        frameListBean = mFrameList.get(j);
                        if (!frameListBean.isRequested()) {
                            leftFrameListBeanCount += frameListBean.getCount();
                            if (leftFrameListBeanCount <= perPage) {
                                if (!canRequest) {
                                    canRequest = true;
                                    latterStart = j;
                                }
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                        // Reached only after a frame was accepted, so endIndex stays on the last
                        // frame that fit within perPage.
                        endIndex = j;
                    }
                    if (endIndex >= 0 && latterStart >= 0) {
                        try {
                            HSFileItemForOperation startItem = mHeaderIdList.get(mFrameList.get(latterStart).getStartIndex() + num);
                            // The end item is the last file of the endIndex frame: start index
                            // plus count minus one, plus num.
                            HSFileItemForOperation endItem = mHeaderIdList.get(mFrameList.get(endIndex).getStartIndex() + mFrameList.get(endIndex).getCount() - 1 + num);
                            if (mOnDataHandled != null) {
                                mOnDataHandled.sendData(albumId, startItem, endItem);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // For a current frame that is not yet requested, the range is built around it,
                // seeded with its own count (zero when no frame matched).
                int count = 0;
                count += frameListBeanCount;
                int firstIndex = index;
                if (index > 0) {
                    int previousCount = count;
                    for (int j = index - 1; j > 0; j--) {
                        frameListBean = mFrameList.get(j);
                        if (!frameListBean.isRequested()) {
                            previousCount += frameListBean.getCount();
                            if (previousCount <= perPage) {
                                firstIndex = j;
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
                int lastIndex = index;
                int leftFrameListBeanCount = count;
                // A current frame that already exceeds perPage is requested alone, without later
                // frames.
                if (leftFrameListBeanCount <= perPage) {
                    int j = index + 1;
                    if (j < mFrameList.size()) {
                        while (j < mFrameList.size()) {
                            frameListBean = mFrameList.get(j);
                            if (!frameListBean.isRequested()) {
                                count += frameListBean.getCount();
                                // Stops only after passing perPage and once the earlier total
                                // exceeds minNum. With perPage 250 and minNum 100, counts 80 and
                                // 200 give 280 with 80 before it, so the walk goes on. A further
                                // 50 gives 330 with 280 before it, so it stops there with that
                                // frame included.
                                if ((count > perPage) && ((count - frameListBean.getCount()) > minNum)) {
                                    lastIndex = j;
                                    break;
                                } else {
                                    // Frames are added even when the total is over perPage, as
                                    // long as the earlier total is still at most minNum.
                                    lastIndex = j;
                                }
                            } else {
                                break;
                            }
                            j++;
                        }
                    }
                }
                // firstIndex is -1 only when no frame matched, so this is the case that blocks
                // sending an unmatched item's range.
                if (lastIndex >= 0 && firstIndex >= 0) {
                    try {
                        HSFileItemForOperation startItem = mHeaderIdList.get(mFrameList.get(firstIndex).getStartIndex() + num);
                        HSFileItemForOperation endItem = mHeaderIdList.get(mFrameList.get(lastIndex).getStartIndex() + mFrameList.get(lastIndex).getCount() - 1 + num);
                        if (mOnDataHandled != null) {
                            mOnDataHandled.sendData(albumId, startItem, endItem);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * shutdown lets queued and running calculations finish, so sendData may still be called after
     * this returns.
     */
    public void cancelHandleData() {
        if (null != executorService) {
            executorService.shutdown();
        }
        // Also cancels the shared long-connection client, ending requests that sendData may have
        // started.
        HSLongConnectOKHttp.getInstance().cancel();
    }

    /**
     * Called from a pool thread, not the thread that called handleData; startItem and endItem are
     * inclusive bounds within mHeaderIdList.
     */
    public interface OnDataHandled {
        /**
         * 请求指定范围的数据
         *
         * @param albumId   相册id
         * @param startItem 开始位置文件
         * @param endItem   结束位置文件
         */
        void sendData(String albumId, HSFileItemForOperation startItem, HSFileItemForOperation endItem);
    }

}
