/*
 * Wraps the library's PositionInfo from a GetPositionInfo reply, so the position can travel
 * through the IResponse-based callbacks unchanged.
 */
package com.jalvora.histor.dlna.entity;

import org.fourthline.cling.support.model.PositionInfo;

/**
 * 渲染器返回的播放位置（已播放时间和总时长）
 */
public class ClingPositionResponse implements IResponse<PositionInfo> {

    private final PositionInfo positionInfo;

    public ClingPositionResponse(PositionInfo positionInfo) {
        this.positionInfo = positionInfo;
    }

    @Override
    public PositionInfo getResponse() {
        return positionInfo;
    }
}
