/*
 * Receives download results: the file and its Image variant, optionally with a placeholder file,
 * or the failure.
 */
package com.jalvora.histor.subscaleview.strategy;

import java.io.File;

public interface ImageCallback {

    void onSuc(File file, ImageDownloader.Image image);

    void onSuc(File file, File holder, ImageDownloader.Image image);

    void onFail(Exception e);

}
