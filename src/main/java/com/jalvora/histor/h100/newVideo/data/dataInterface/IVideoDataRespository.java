/*
 * Facade over the video sources: one source is current at a time, chosen by setCurrentDataSource
 * and reported by getCurrentSourceType. The remaining methods mirror DataSource, IVideoDataSource
 * and IH100VideoDataSource, so callers work against one object, and it also takes filter
 * parameters, the three callback types and updates that skip a request.
 */
package com.jalvora.histor.h100.newVideo.data.dataInterface;

import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;

import java.util.List;
import java.util.Map;

/**
 * Class Note: 本地数据和H100数据的接口
* */
public interface IVideoDataRespository {
    int getCurrentSourceType();

    void initData();

    void setCurrentDataSource(int sourceType);

    void stop();

    void handleData(int count);

    void handleData(int operationCode, int count);
    void setDeleteCancel(boolean isCancel);
    void cancelUpdateData(boolean update);
    /**
     * Receives the selected files, a name and the operation type; unlike updateUnloadedData it
     * takes no callback.
     */
    void updateDataWithoutRequest(List<HSFileItemForOperation> selectfiles, String name, HSFileManager.FileOperationType operationType);
    void updateUnloadedData(HSFileManager.FileOperationType operationType, HSUnloadDataManager.OnDataUpdate callback);

    boolean hasIQiYiFolder();

    void h100iloadFrame(boolean refresh, int mode, String categoryId, HSFileManager.FileTypeFilter type);

    boolean checkDataIsDone(List<HSFileItemForOperation> selectedList);
    Map<String, Integer> getNameHeaderList();
    List<HSFileItemForOperation> getData();
    List<HSFrameListBean> getFrameData();

    List<HSFileItem> getHloadedVideo();
    void setOnDataSourceReceivedDataCallback(DataSource.OnDataResourceReceivedData receivedDataCallback);
    void setOnDataSourceReceivedFrameCallback(IH100VideoDataSource.OnDataSourceReceivedFrame onDataSourceReceivedFrame);
    void setOnFileDeleteCallback(IH100VideoDataSource.OnFileDeleteCallback onFileDeleteCallback);
    /**
     * Bounds arrive as strings here, while FilteredVideoDataSource.setFilterParameter takes the
     * two length bounds as longs.
     */
    void setFilterParameter(int mode, String maxVl, String minVl, String startDate, String endDate);
    void deleteFile(List<HSFileItemForOperation> selected);
}
