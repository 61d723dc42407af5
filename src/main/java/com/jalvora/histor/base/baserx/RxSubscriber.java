/*
 * Adapts RxJava's DisposableObserver so subclasses handle a stream through four abstract hooks:
 * onNext, onError and onComplete forward straight to doNext, doError and doComplete, and onStart
 * runs doStart once the subscription is set up, before any of the other hooks.
 */
package com.jalvora.histor.base.baserx;

import android.content.Context;

import io.reactivex.observers.DisposableObserver;

public abstract class RxSubscriber<T> extends DisposableObserver<T> {

    private Context mContext;
    private String msg;
    private boolean showDialog = false;

    protected abstract void doNext(T t);

    protected abstract void doError(Throwable e);

    protected abstract void doComplete();

    protected abstract void doStart();

    public RxSubscriber(Context mContext, String msg, boolean showDialog) {
        this.mContext = mContext;
        this.msg = msg;
        this.showDialog = showDialog;
    }

    /**
     * Fills in a fixed prompt message.
     */
    public RxSubscriber(Context mContext, boolean showDialog) {
        this(mContext, "提示信息", showDialog);
    }

    @Override
    public void onNext(T t) {
        doNext(t);
    }

    @Override
    public void onError(Throwable e) {
        doError(e);
    }

    @Override
    public void onComplete() {
        doComplete();
    }


    @Override
    protected void onStart() {
        // Calling super first keeps DisposableObserver's own start behavior ahead of the subclass
        // hook.
        super.onStart();
        doStart();
    }
}
