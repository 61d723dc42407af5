/*
 * BrowseRegistryListener passes the same object on add and on remove, so the screen can match
 * entries by identity.
 */
package com.jalvora.histor.dlna.listener;

import com.jalvora.histor.dlna.entity.IDevice;

/**
 * 投屏设备列表变化（发现或移除设备）的回调，在 UPnP 线程上调用
 */
public interface DeviceListChangedListener {

    void onDeviceAdded(IDevice device);

    void onDeviceRemoved(IDevice device);
}
