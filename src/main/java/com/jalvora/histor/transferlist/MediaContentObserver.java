/*
 * Hands the handler to ContentObserver too, so onChange runs on that handler's thread. At most one
 * MEDIA_STORE_CHANGED message is left pending at a time.
 */
package com.jalvora.histor.transferlist;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

/**
 * Watches the phone's picture and video store and tells the handler (message 272) when it
 * changes, so the album backup can pick up new photos.
 */
public class MediaContentObserver extends ContentObserver {

    public static final int MEDIA_STORE_CHANGED = 272;

    private final Handler mHandler;

    public MediaContentObserver(Context context, Handler handler) {
        super(handler);
        mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // several changes in a row count once
        mHandler.removeMessages(MEDIA_STORE_CHANGED);
        // Sent without delay, so a burst only collapses when several changes arrive before the
        // handler runs.
        mHandler.sendEmptyMessage(MEDIA_STORE_CHANGED);
    }
}
