/*
 * Holds the context, view and model references. setVM must run before the presenter uses mView or
 * mModel, and onDestroy disposes every subscription in mRxManage.
 */
package com.jalvora.histor.base.baseui;

import android.content.Context;

import com.jalvora.histor.base.baserx.RxManager;

/**
 * Presenter of an MVP screen: it asks the model (E) and shows the results on the view (T). Its
 * subscriptions end with the screen.
 */
public abstract class BasePresenter<T, E> {

    public Context mContext;
    public E mModel;
    public T mView;
    public RxManager mRxManage = new RxManager();

    public void setVM(T v, E m) {
        this.mView = v;
        this.mModel = m;
    }

    public void onDestroy() {
        mRxManage.clear();
    }
}
