/*
 * Receives load progress: current amount, total, and whether loading finished.
 */
package com.jalvora.histor.ui.view.GlideProgress;

/**
 * 请求进度监听
 */

public interface ProgressListener {
    public void progress(long current, long max, boolean done);
}
