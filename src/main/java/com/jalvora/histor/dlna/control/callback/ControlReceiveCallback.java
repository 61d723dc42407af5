/*
 * Commands with data deliver it through receive instead of success; errors still arrive through
 * fail.
 */
package com.jalvora.histor.dlna.control.callback;

import com.jalvora.histor.dlna.entity.IResponse;

/**
 * 带返回数据的控制命令回调，数据（如播放进度）由 receive 送达
 */
public interface ControlReceiveCallback extends ControlCallback {

    void receive(IResponse response);
}
