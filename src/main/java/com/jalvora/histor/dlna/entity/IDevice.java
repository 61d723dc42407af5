/*
 * Lets the cast code handle a target without knowing the concrete device type.
 */
package com.jalvora.histor.dlna.entity;

/**
 * 一个投屏目标，包着具体的设备对象（DLNA 时为 UPnP 设备）
 */
public interface IDevice<T> {

    T getDevice();
}
