/*
 * Single callback reporting a change kind together with the affected source type.
 */
package com.jalvora.histor.h100.newVideo.data.dataInterface;

/**
 * Class Note: 数据源发生改变的监听器
* */
public interface OnDataSourceChangedListener {
    void onDataSourceChanged(int dataSourceChangeType, int sourceType);
}
