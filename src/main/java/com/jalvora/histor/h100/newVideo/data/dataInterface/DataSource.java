/*
 * Base contract for a video list source: the caller binds and unbinds it, reads its items and
 * frame list, and registers one callback that hears success, failure or no change.
 */
package com.jalvora.histor.h100.newVideo.data.dataInterface;

import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;

import java.util.List;

/**
 * Class Note: 数据源接口
* */
public interface DataSource {
    void onBind(int position);
    void onUnBind();
    List<HSFileItemForOperation> getData();
    List<HSFrameListBean> getFrameData();
    void setOnDataSourceReceivedDataCallback(OnDataResourceReceivedData receivedDataCallback);
    public static final int onBindDefault = 0;
    /**
     * Each callback carries the sending source's type number, for example 1 from
     * LocalVideoDataSource and 4 from FilteredVideoDataSource.
     */
    public interface OnDataResourceReceivedData {
        void onDataReceiveFailed(int sourceType);
        void onDataReceiveSuccess(int sourceType);
        void onDataNotChanged(int sourceType);
    }
}
