/*
 * Loads video items filtered by duration and date range from the H100 source, building on
 * H100VideoDataSource. A caller stores the filter with setFilterParameter. h100iloadFrame then
 * asks mFileManager for the filtered frame list, and handleData and loadVideoData fetch the items
 * behind one position through HSCategoryData. Both request paths send the same st, et, sd and ed
 * strings, and progress and failure go to the inherited presenter callbacks, tagged with
 * getSourceType.
 */
package com.jalvora.histor.h100.newVideo.data.source;

import android.content.Context;

import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategoryData;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategoryDataListener;
import com.jalvora.histor.filesmodel.h100i.remote.HSReqLocCalculator;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

public class NewFilteredVideoDataSource extends H100VideoDataSource {

    /**
     * Duration and date bounds sent with every request. They stay null until setFilterParameter
     * runs and are passed on as they are.
     */
    protected String st;
    protected String et;
    protected String sd;
    protected String ed;

    /**
     * The fileTypeFilter argument is not forwarded: FILTERED_VIDEO goes to the superclass and is
     * assigned again below, and this object is registered with mFileManager to receive
     * filtered-video frames.
     */
    public NewFilteredVideoDataSource(Context context, int mode, HSFileManager.FileTypeFilter fileTypeFilter) {
        super(context, mode, HSFileManager.FileTypeFilter.FILTERED_VIDEO);
        mFileManager.setOnFilteredVideoFrameReceive(this);
        this.fileTypeFilter = HSFileManager.FileTypeFilter.FILTERED_VIDEO;
    }

    public NewFilteredVideoDataSource(Context context) {
        super(context);
        mFileManager.setOnFilteredVideoFrameReceive(this);
        this.fileTypeFilter = HSFileManager.FileTypeFilter.FILTERED_VIDEO;
    }

    /**
     * Tag passed to notifyPresenterDataReceived and onDataReceiveFailed, so the receiver can tell
     * this source's callbacks apart.
     */
    @Override
    protected int getSourceType() {
        return 4;
    }


    /**
     * Stores mode and the four filter strings without sending a request; they take effect on the
     * next h100iloadFrame or loadVideoData.
     */
    public void setFilterParameter(int mode, String st, String et, String sd, String ed) {
        this.mode = mode;
        this.st = st;
        this.sd = sd;
        this.et = et;
        this.ed = ed;
    }

    /**
     * Requests the frame list with the stored filter strings; FILTERED_VIDEO is used in place of
     * the fileTypeFilter argument.
     */
    @Override
    public void h100iloadFrame(boolean isUpdate, int mode, String path, HSFileManager.FileTypeFilter fileTypeFilter) {
        this.mode = mode;
        mFileManager.getH100iFilteredVideoFrame(isUpdate, mode, path, -1L, HSFileManager.FileTypeFilter.FILTERED_VIDEO, st, et, sd, ed);
    }

    @Override
    public void handleData(int position) {
        KLog.i("zyqfv", "loadVidoeData   Postion = " + position);
        List<HSFileItemForOperation> dataList = getData();
        ArrayList<HSFrameListBean> framList = getFrameData();
        // Out-of-range positions and empty lists are skipped. Otherwise the item's frame-list
        // entry decides, so a frame that was already requested is not fetched again.
        if (framList != null && framList.size() > 0 && dataList != null && dataList.size() > 0 && position < dataList.size() && position >= 0) {
            if (!framList.get(dataList.get(position).getFrameListIndex()).isRequested()) {
                loadVideoData(position);
            }
        }
    }


    public void loadVideoData(int position) {
        KLog.i("zyqfv", "loadVidoeData   Postion = " + position);
        // One calculator is reused across calls, but its lists and mode are refreshed each time,
        // because headerIdList, mFrameList and mode may have changed since the last request.
        if (reqLocCalculator == null) {
            reqLocCalculator = new HSReqLocCalculator(headerIdList, mFrameList, mode);
        } else {
            reqLocCalculator.setmFrameList(mFrameList);
            reqLocCalculator.setmHeaderIdList(headerIdList);
            reqLocCalculator.setMode(mode);
        }
        new HSCategoryData(context.getApplicationContext(), reqLocCalculator, headerIdList, mFrameList)
                .setParams(HSDeviceInfo.CURRENT_SN, fileTypeFilter, mode, "0000")
                .setVideoFilterParams(st, et, sd, ed)
                .setPosition(position)
                .register(new HSCategoryDataListener("") {

                    // Every progress step, not only completion, tells the presenter that new data
                    // is available.
                    @Override
                    public void onProgress(int frameRecved, int frameTotal) {
                        notifyPresenterDataReceived(getSourceType());

                    }

                    @Override
                    public void onFailed() {
                        // A failure reaches the callback only when one is set.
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
}
