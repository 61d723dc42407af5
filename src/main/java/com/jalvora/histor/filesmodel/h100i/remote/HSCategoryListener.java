/*
 * Callbacks HSCategoryData posts on the UI thread for progress, finish and failure.
 */
package com.jalvora.histor.filesmodel.h100i.remote;

public interface HSCategoryListener {
    void onProgress(int start, int end);

    void onFinish();

    void onFailed();
}
