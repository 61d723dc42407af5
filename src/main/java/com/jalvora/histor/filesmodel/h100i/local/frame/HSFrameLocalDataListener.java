/*
 * Each listener adds itself to HSFrameLocal's register as it is built, so it is tracked from
 * creation whether or not it is ever passed to HSFrameLocalData.
 */
package com.jalvora.histor.filesmodel.h100i.local.frame;

import java.util.ArrayList;
import java.util.Map;

/**
 * Receives the frame list read from the local cache: onFinish with the parsed frame map
 * ("defaultList", "frameList"), or onFailed when nothing usable is cached. A listener made
 * while a screen loads is dropped by HSFrameLocal.removeTask() when the screen closes; after
 * that isRemoved() is true and it gets no more results.
 */
public abstract class HSFrameLocalDataListener {

    /**
     * Volatile because removeTask may set it on a thread other than the UI thread that reads it.
     */
    private volatile boolean removed;

    /** The screens pass an empty tag; it is not kept. */
    public HSFrameLocalDataListener(String tag) {
        HSFrameLocal.getInstance().addListener(this);
    }

    public boolean isRemoved() {
        return removed;
    }

    void setRemoved() {
        removed = true;
    }

    public abstract void onFinish(Map<String, ArrayList> frameMap);

    public abstract void onFailed();
}
