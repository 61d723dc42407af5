/*
 * Holds one entry of the cast target list. A DLNA entry is built around a library Device, and its
 * name and online fields stay unset. An entry from the empty constructor has no device and uses
 * only the setters.
 */
package com.jalvora.histor.dlna.entity;

import org.fourthline.cling.model.meta.Device;

/**
 * 投屏列表中的一项：castType 0 为 DLNA 渲染器（包着 UPnP 设备），1 为 H90 的 HDMI 输出（只有名称和在线状态）
 */
public class ClingDevice implements IDevice<Device> {

    private Device mDevice;
    private int castType;
    private String deviceName;
    private int isOnline;

    /**
     * Leaves the device null, like an entry that has only a name and online state.
     * ClingPlayControl fails every command sent to such an entry, and ClingDeviceList lookups
     * never match it.
     */
    public ClingDevice() {
    }

    public ClingDevice(Device device) {
        this.mDevice = device;
    }

    @Override
    public Device getDevice() {
        return mDevice;
    }

    public int getCastType() {
        return castType;
    }

    public void setCastType(int castType) {
        this.castType = castType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }
}
