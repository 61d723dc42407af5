/*
 * A lazily loaded singleton holding every listener made since the last removeTask. Each
 * HSFrameLocalDataListener adds itself in its constructor.
 */
package com.jalvora.histor.filesmodel.h100i.local.frame;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide register of the pending local frame loads (their listeners). removeTask() is
 * called when a browsing screen closes: every pending listener is dropped, so no result of an
 * old load reaches a closed screen.
 */
public class HSFrameLocal {

    /**
     * Guarded by this object's lock; addListener and removeTask are both synchronized.
     */
    private final List<HSFrameLocalDataListener> listeners = new ArrayList<>();

    private static class Holder {
        private static final HSFrameLocal INSTANCE = new HSFrameLocal();
    }

    public static HSFrameLocal getInstance() {
        return Holder.INSTANCE;
    }

    private HSFrameLocal() {
    }

    synchronized void addListener(HSFrameLocalDataListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeTask() {
        for (HSFrameLocalDataListener listener : listeners) {
            // The flag is set before the list is cleared, so HSFrameLocalData, which keeps its own
            // references, sees it and skips the listener.
            listener.setRemoved();
        }
        listeners.clear();
    }
}
