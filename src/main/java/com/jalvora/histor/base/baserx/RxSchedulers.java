/*
 * Transformer used with compose so that a chain subscribes on the io pool and delivers onNext,
 * onError and onComplete on the Android main thread.
 */
package com.jalvora.histor.base.baserx;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Work on the io threads, results on the main thread.
 */
public class RxSchedulers {

    public static <T> ObservableTransformer<T, T> obToMain() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // subscribeOn decides where the upstream subscription runs, here Schedulers.io.
                // observeOn moves only the downstream callbacks onto the main looper.
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
