package com.jalvora.histor.h100.newVideo.data.dataInterface;

/**
 * Class Note: 用户处理过滤视频时候获取footer的状态
* */

public interface FilteredVideoFooterStateChangedListener {
    /**
     * 当过滤数据的时候，footer会发生状态改变
     * @param state
     */
    void onFooterStateChanged(int state);
}
