/*
 * Generic wrapper, so callbacks share one signature across response types.
 */
package com.jalvora.histor.dlna.entity;

/**
 * 投屏设备返回的数据
 */
public interface IResponse<T> {

    T getResponse();
}
