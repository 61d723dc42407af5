/*
 * Mutable record of one device found on the local network, filled through setters and Serializable
 * so it can be passed as a whole. isActivated is stored as a raw byte and exposed only as a
 * boolean.
 */
package com.jalvora.histor.bean.h100;

import java.io.Serializable;

/**
 * 局域网搜索（SADP 或 mDNS）找到的一台设备；isActivated 非 0 表示已激活
 */
public class SadpInfoBean implements Serializable {
    private byte isActivated;
    private String model;
    private String ipAddress;
    private String serialNo;
    private String buildVersion;

    /**
     * Any non-zero byte counts as activated, so both 1 and -1 give true; the default 0 reads as
     * not activated.
     */
    public boolean getIsActivated() {
        return isActivated != 0;
    }

    public void setIsActivated(byte isActivated) {
        this.isActivated = isActivated;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }
}
