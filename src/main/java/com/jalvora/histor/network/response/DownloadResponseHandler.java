/*
 * Gives download callers four hooks to implement: two forms of progress, one of them with a speed
 * figure, and then the end, either the saved File or a failure message.
 */
package com.jalvora.histor.network.response;

import java.io.File;

/**
 * Callback of a file download: progress while the body is read (ResponseProgressBody), then the
 * saved file or the reason of the failure.
 */
public abstract class DownloadResponseHandler {

    public abstract void onFinish(File downloadFile);

    public abstract void onProgress(long currentBytes, long totalBytes);

    public abstract void onProgressWithSpeed(long currentBytes, long totalBytes, long networkSpeed);

    public abstract void onFailure(String errorMsg);
}
