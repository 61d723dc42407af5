/*
 * Callback for a document download, reporting percent progress, failure, or the finished local
 * file.
 */
package com.jalvora.histor.ui.search.newSearch.interfaces;

import java.io.File;

public interface IDownloadDocListener {
    //下载中
    void downloading(int scroll);

    //下载失败
    void downloadFailed();

    //下载完成
    void downloadFinished(File file);
}
