/*
 * Combines device fields parsed from an mDNS TXT record with an IP address that is set separately.
 * The only setter is setIpAddress, so all other fields come from parsing. isCompleted reports
 * whether all four required values are present.
 */
package com.jalvora.histor.bean.h100;

import android.text.TextUtils;

/**
 * 通过 mDNS（Bonjour）找到的设备：TXT 记录中的 JSON，加上从 A 记录得到的 IP 地址
 */
public class NsdInfoBean {
    private String ipAddress;
    private String activated;
    private String deviceDescription;
    private String deviceSN;
    private String softwareVersion;

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getActivated() {
        return activated;
    }

    public String getDeviceDescription() {
        return deviceDescription;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    /**
     * 地址、激活状态、型号和序列号都已解析到时才算完整
     */
    public boolean isCompleted() {
        // TextUtils.isEmpty treats both null and an empty string as missing. softwareVersion is
        // not required, so an entry without it still counts as complete.
        return !TextUtils.isEmpty(ipAddress)
                && !TextUtils.isEmpty(activated)
                && !TextUtils.isEmpty(deviceDescription)
                && !TextUtils.isEmpty(deviceSN);
    }
}
