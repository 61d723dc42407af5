/*
 * Keeps two pools: add collects anonymous subscriptions, and sPecAdd holds at most one per key.
 * clear disposes both pools.
 */
package com.jalvora.histor.base.baserx;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Holds a screen's (or helper's) Rx subscriptions so they can all be dropped at once.
 */
public class RxManager {

    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private final Map<String, Disposable> mKeyed = new HashMap<>();

    public void add(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    /** Keeps one subscription per key: a new one for the same key ends the previous one. */
    public synchronized void sPecAdd(String key, Disposable disposable) {
        Disposable old = mKeyed.put(key, disposable);
        if (old != null && !old.isDisposed()) {
            old.dispose();
        }
    }

    /**
     * CompositeDisposable.clear disposes the subscriptions but still accepts new ones afterwards,
     * unlike dispose. The keyed subscriptions are disposed one by one and then forgotten, so a
     * later sPecAdd starts with an empty map.
     */
    public synchronized void clear() {
        mCompositeDisposable.clear();
        for (Disposable disposable : mKeyed.values()) {
            disposable.dispose();
        }
        mKeyed.clear();
    }
}
