/*
 * Adds a fixed position, set in the constructor, to the download callback so a handler can tell
 * which item its progress and result belong to.
 */
package com.jalvora.histor.network.response;

/**
 * A download callback that remembers which list position it downloads for.
 */
public abstract class DownloadResponseHandlerWithPosition extends DownloadResponseHandler {

    private final int position;

    public DownloadResponseHandlerWithPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
