/*
 * Keeps one process-wide list of discovered renderers, with one wrapper per library Device. All
 * methods synchronize on the instance, so the registry listener's threads and the screens can use
 * the list together. Returning the same wrapper on add and remove lets listeners compare entries
 * by identity.
 */
package com.jalvora.histor.dlna.entity;

import org.fourthline.cling.model.meta.Device;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 已发现的 DLNA 设备，每个 UPnP 设备对应一个 ClingDevice，加入和移除时返回同一个对象
 */
public class ClingDeviceList {

    private static ClingDeviceList INSTANCE = null;

    private final List<ClingDevice> mClingDeviceList = new ArrayList<>();

    private ClingDeviceList() {
    }

    public static synchronized ClingDeviceList getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ClingDeviceList();
        }
        return INSTANCE;
    }

    /**
     * 返回设备对应的列表项，没有时新建并加入
     */
    public synchronized ClingDevice addDevice(Device device) {
        // Adding a device that is already known returns the existing wrapper, so a repeated add
        // does not create a duplicate entry.
        ClingDevice clingDevice = getClingDevice(device);
        if (clingDevice == null) {
            clingDevice = new ClingDevice(device);
            mClingDeviceList.add(clingDevice);
        }
        return clingDevice;
    }

    /**
     * 移除设备对应的列表项并返回它，没有时返回 null
     */
    public synchronized ClingDevice removeDevice(Device device) {
        ClingDevice clingDevice = getClingDevice(device);
        if (clingDevice != null) {
            mClingDeviceList.remove(clingDevice);
        }
        return clingDevice;
    }

    public synchronized ClingDevice getClingDevice(Device device) {
        for (ClingDevice clingDevice : mClingDeviceList) {
            // Matching uses Device.equals, and entries without a device are skipped, so they can
            // never be found or removed through this list.
            if (clingDevice.getDevice() != null && clingDevice.getDevice().equals(device)) {
                return clingDevice;
            }
        }
        return null;
    }

    public synchronized Collection<ClingDevice> getClingDeviceList() {
        // Returns a copy, so callers can iterate without holding the lock and without seeing later
        // changes.
        return new ArrayList<>(mClingDeviceList);
    }

    /**
     * Empties the list but keeps the instance, so later adds go into the same object.
     */
    public synchronized void destroy() {
        mClingDeviceList.clear();
    }
}
