/*
 * A builder-style loader: setParams and register return this, and start() runs run() on a new
 * thread. run() asks HSLocalDataSource for the frame map, then posts one runnable to the UI
 * thread. That runnable delivers the result to each listener not yet removed. Registration belongs
 * before start(), because the UI runnable reads the plain list without locking.
 */
package com.jalvora.histor.filesmodel.h100i.local.frame;

import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.h100i.local.HSLocalDataSource;
import com.jalvora.histor.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the frame list cached in frame_table for one view (type, mode, album id) of the current
 * device on a worker thread. Listeners get onFinish with the parsed frame map ("defaultList",
 * "frameList") on the UI thread, or onFailed when nothing is cached; listeners dropped by
 * HSFrameLocal.removeTask() in the meantime get nothing.
 */
public class HSFrameLocalData implements Runnable {
    private int type;
    private int mode;
    private String albumId;
    private List<HSFrameLocalDataListener> listeners = new ArrayList<>();

    public HSFrameLocalData setParams(int type, int mode, String albumId) {
        this.type = type;
        this.mode = mode;
        this.albumId = albumId;
        return this;
    }

    public HSFrameLocalData register(HSFrameLocalDataListener l) {
        if (l != null) {
            listeners.add(l);
        }
        return this;
    }

    public void start() {
        // the data source holds a Handler: create it on the main thread before the worker reads
        HSLocalDataSource.getInstance(HSApplication.getInstance());
        new Thread(this).start();
    }

    @Override
    public void run() {
        // The read happens off the UI thread. The result is final so the posted runnable can use
        // it.
        final Map<String, ArrayList> frame = HSLocalDataSource.getInstance(HSApplication.getInstance()).getFrame(type, mode, albumId);
        ToolUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (HSFrameLocalDataListener l : listeners) {
                    // Checked on the UI thread right before delivery, so a screen closed while the
                    // read ran gets nothing.
                    if (l.isRemoved()) {
                        continue;
                    }
                    // A null map means nothing is cached, and every live listener then gets
                    // onFailed.
                    if (frame != null) {
                        l.onFinish(frame);
                    } else {
                        l.onFailed();
                    }
                }
            }
        });
    }
}
