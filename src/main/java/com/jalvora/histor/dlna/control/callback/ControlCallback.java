/*
 * Gets the result of one cast command; ClingPlayControl passes null to both methods.
 */
package com.jalvora.histor.dlna.control.callback;

import com.jalvora.histor.dlna.entity.IResponse;

/**
 * 投屏控制命令（播放、暂停、停止、跳转、音量）的结果回调
 */
public interface ControlCallback {

    void success(IResponse response);

    void fail(IResponse response);
}
