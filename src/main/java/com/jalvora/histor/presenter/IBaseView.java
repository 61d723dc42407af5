package com.jalvora.histor.presenter;

/**
 * mvp 接口抽取类
 *
 */

public interface IBaseView<T> {

    /**
     * Sets the present for this view.
     */
    void setPresenter(T presenter);


}
