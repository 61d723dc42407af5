/*
 * Subclasses receive onEvent for every event type FileObserver reports on the given path, and
 * nothing is reported until startWatching is called.
 */
package com.jalvora.histor.backup;

import android.os.FileObserver;

/**
 * Base of the backup folder watchers: a FileObserver on one directory for every event.
 */
public abstract class BaseObserver extends FileObserver {

    public BaseObserver(String path) {
        super(path, FileObserver.ALL_EVENTS);
    }
}
