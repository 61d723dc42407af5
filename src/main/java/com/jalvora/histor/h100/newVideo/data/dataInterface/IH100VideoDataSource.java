/*
 * Adds to IVideoDataSource the operations of the device-backed sources: loading a frame list,
 * paging through data with handleData, deleting selected files with a cancel flag, updating data
 * not yet uploaded, and callback types for frame loading and deletion results.
 */
package com.jalvora.histor.h100.newVideo.data.dataInterface;

import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.HSUnloadDataManager;

import java.util.List;

/**
 * Class Note: H100的数据接口，继承IVideoDataSource
 * 有加载frame、删除文件、更新未上传数据等方法
* */

public interface IH100VideoDataSource extends IVideoDataSource{
    /**
     * FilteredVideoDataSource ignores refresh and categoryId and restarts from page one;
     * LocalVideoDataSource ignores every argument and reads its local frame cache.
     */
    void h100iloadFrame(boolean refresh, int mode, String categoryId, HSFileManager.FileTypeFilter type);
    void handleData(int count);
    void handleData(int operationCode, int count);
    void setOnDataSourceReceivedFrameCallback(OnDataSourceReceivedFrame onDataSourceReceivedFrame);
    boolean checkDataIsDone(List<HSFileItemForOperation> selectedList);
    void setOnFileDeleteCallback(OnFileDeleteCallback onFileDeleteCallback);
    void deleteFile(List<HSFileItemForOperation> selected);
    void setDeleteCancel(boolean isCancel);
    void cancelUpdateData(boolean update);
    void updateUnloadedData(HSFileManager.FileOperationType operationType, HSUnloadDataManager.OnDataUpdate callback);
    public void setIsHasIqiyi(boolean hasIqiyi);
    public boolean getIsHasIqiyi();
    public interface OnDataSourceReceivedFrame{
        void onFrameNotChanged(int sourceType);
        void onFrameReceiveFailed(int sourceType);
        void onFrameReceiveSuccess(int sourceType);
    }
    public interface OnFileDeleteCallback{
        /**
         * Both outcomes carry the same four counts, so a listener can report progress or a summary
         * from either.
         */
        void onFileDeleteFail(int count, int success, int failed, int total);
        void onFileDeleteSuccess(int count, int success, int failed, int total);
    }
}
