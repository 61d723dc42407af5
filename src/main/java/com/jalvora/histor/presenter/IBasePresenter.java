package com.jalvora.histor.presenter;

/**
 * mvp 接口抽取类
 *
 */

public interface IBasePresenter<T extends IBaseView> {

    /**
     * Binds present with ui.
     */
    void start();

}
