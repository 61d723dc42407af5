/*
 * Two progress hooks for a blocking download, the second adding a network speed figure.
 */
package com.jalvora.histor.network.response;

/**
 * Progress of a synchronous download (SyncDownloadResponseProgressBody).
 */
public interface SyncDownloadProgressCallback {

    void onProgress(long currentBytes, long totalBytes);

    void onProgressWithSpeed(long currentBytes, long totalBytes, long networkSpeed);
}
