/*
 * Loads video lists from the local cache: h100iloadFrame reads stored frame records for the
 * current type, mode and album and replaces the inherited headerIdList and mFrameList. When the
 * list is non-empty, both are published to HSApplication and the category load starts, whose
 * progress notifies the presenter. Paged results from HSLocalDataSource arrive through
 * onLocalDataReceived and go to the superclass's insertData; empty or failed loads report failure
 * with source type 1.
 */
package com.jalvora.histor.h100.newVideo.data.source;

import android.content.Context;

import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.local.HSLocalDataSource;
import com.jalvora.histor.filesmodel.h100i.local.category.HSCategoryLocalDao;
import com.jalvora.histor.filesmodel.h100i.local.category.HSCategoryLocalData;
import com.jalvora.histor.filesmodel.h100i.local.category.HSCategoryLocalDataListener;
import com.jalvora.histor.filesmodel.h100i.local.frame.HSFrameLocalDao;
import com.jalvora.histor.filesmodel.h100i.local.frame.HSFrameLocalData;
import com.jalvora.histor.filesmodel.h100i.local.frame.HSFrameLocalDataListener;
import com.jalvora.histor.h100.newVideo.data.dataInterface.DataSource;
import com.jalvora.histor.h100.newVideo.data.dataInterface.ILocalDataSource;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.utils.HSH100Util;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class Note: 本地数据源，用于处理从本地获取到数据的类
* */

public class LocalVideoDataSource extends H100VideoDataSource implements ILocalDataSource, HSLocalDataSource.LocalDataObserver {

    private LinkedHashMap<String, Integer> mNameHeaderList;

    /**
     * Album key passed, with type and mode, to both local loaders and to the cache deletions on
     * failure.
     */
    private String albumId = "0000";

    /**
     * Numeric type derived from the file-type filter by HSH100Util.getType in the constructor.
     */
    private int type;

    private String albumID;

    /**
     * Kept alongside the superclass copy because the failure paths here call it directly.
     */
    DataSource.OnDataResourceReceivedData dataReceivedCallback;

    HSLocalDataSource localDataSource;

    public LocalVideoDataSource(Context context, int videoDataSourceType, HSFileManager.FileTypeFilter videoDataType) {
        super(context, videoDataSourceType, videoDataType);
        setVideoFileTypeFilter(videoDataType);
        this.type = HSH100Util.getType(videoDataType);
        this.albumID = albumId;
        localDataSource = HSLocalDataSource.getInstance(context);
    }



    @Override
    protected int getSourceType() {
        return 1;
    }

    @Override
    public void h100iloadFrame(boolean refresh, int mode, String categoryId, HSFileManager.FileTypeFilter type) {
        // All four arguments are ignored; the load uses this object's type, the inherited mode and
        // albumId.
        loadLocalFrameData();
    }

    @Override
    public void handleData(int count) {
        KLog.i("zyqfv", "LocalVideoDataSource handleData position: " + count);
        super.handleData(count);
    }

    @Override
    public void setOnDataSourceReceivedDataCallback(DataSource.OnDataResourceReceivedData receivedDataCallback) {
        this.dataReceivedCallback = receivedDataCallback;
        // Set in both places so the superclass and this class notify the same listener.
        super.setOnDataSourceReceivedDataCallback(receivedDataCallback);
    }

    @Override
    public void onLocalDataReceived(boolean getMore, ArrayList<HSFileItem> mDatas, int counts, int wholeCounts, boolean more) {
        // getMore is not forwarded; the stored type goes with the items and counts.
        super.insertData(type, mDatas, counts, wholeCounts, more);
    }

    @Override
    public void onNoLocalData() {
        // Called without a null check, so a data callback must be registered before local loading
        // starts.
        dataReceivedCallback.onDataReceiveFailed(getSourceType());
    }

    /**
     * 加载本地的全部的frame记录，成功后再加载分类数据
     */
    private void loadLocalFrameData() {
        KLog.e("jwfloadLocalFrameData", "开始1 ");
        HSFrameLocalData frameLocalData = new HSFrameLocalData();
        // Parameters are set and the listener registered before start, so the result reaches the
        // listener.
        frameLocalData.setParams(type, mode, albumId);
        HSFrameLocalDataListener frameLocalDataListener = new HSFrameLocalDataListener("") {

            @Override
            public void onFailed() {
                // Drops the cached frame and category records for the current device SN, type,
                // mode and album, then reports frame failure with type 1.
                HSFrameLocalDao.getInstance().deleteFrame(HSDeviceInfo.CURRENT_SN, type, mode, albumId);
                HSCategoryLocalDao.getInstance().delete(HSDeviceInfo.CURRENT_SN, type, mode, albumId);
                frameReceiveCallback.onFrameReceiveFailed(1);
            }

            @Override
            public void onFinish(Map<String, ArrayList> result) {
                if (result != null) {
                    // The map's "defaultList" and "frameList" entries replace the whole lists
                    // rather than appending to them.
                    headerIdList = result.get("defaultList");
                    mFrameList = result.get("frameList");
                    preNameOperation();
                    if(frameReceiveCallback != null) {
                        frameReceiveCallback.onFrameReceiveSuccess(1);
                    }
                    KLog.e("jwfloadLocalFrameData", "结束1 ");

                    // Only a non-empty list starts the category load and is stored in
                    // HSApplication; an empty one reports a data failure instead.
                    if (headerIdList.size() > 0) {
                        loadCategoryLocalData();
                        HSApplication.getInstance().setmFrameList(mFrameList);
                        HSApplication.getInstance().setAllItemForOperations(headerIdList);
                    } else {
                        dataReceivedCallback.onDataReceiveFailed(getSourceType());
                    }
                } else {
                    // A null map is handled the same way as onFailed.
                    HSFrameLocalDao.getInstance().deleteFrame(HSDeviceInfo.CURRENT_SN, type, mode, albumId);
                    HSCategoryLocalDao.getInstance().delete(HSDeviceInfo.CURRENT_SN, type, mode, albumId);
                    frameReceiveCallback.onFrameReceiveFailed(1);
                }
            }
        };
        frameLocalData.register(frameLocalDataListener).start();
    }

    /**
     * 加载本地所有的年、月、日期相关记录
     */
    private void loadCategoryLocalData() {
        HSCategoryLocalDataListener dataListener = new HSCategoryLocalDataListener(""){
            @Override
            public void onProgress(int index, int counts) {
                // Each progress step notifies the presenter, so the list refreshes as categories
                // are filled in.
                notifyPresenterDataReceived(getSourceType());
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailed() {
                    dataReceivedCallback.onDataReceiveFailed(getSourceType());
            }
        };
        // Built from the lists assigned in onFinish, so it must run after them; loadLocalFrameData
        // calls it only from there.
        HSCategoryLocalData categoryLocalData = new HSCategoryLocalData(context, headerIdList, mFrameList);
        categoryLocalData.setParams(type, mode, albumId);
        categoryLocalData.register(dataListener).start();
    }
}
