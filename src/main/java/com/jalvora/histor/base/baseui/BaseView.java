/*
 * Callbacks a view implements to show loading state: start, finish, error and empty result.
 */
package com.jalvora.histor.base.baseui;

public interface BaseView {

    /**
     * 显示加载
     */
    public void loadStart();

    /**
     * 加载完成
     */
    public void loadFinish();


    /**
     * 加载错误
     */
    public void loadError();

    /**
     * 加载无数据
     */
    public void loadNoData();

}
