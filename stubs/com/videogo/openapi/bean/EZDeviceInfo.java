// Stand-in for the Ezviz (EZOpenSDK) cloud SDK's device bean; the SDK is not served here.
package com.videogo.openapi.bean;

public class EZDeviceInfo {

    private final String deviceSerial;
    private String deviceName;

    public EZDeviceInfo(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceName(String name) {
        this.deviceName = name;
    }

    @Override
    public String toString() {
        return "EZDeviceInfo{deviceSerial=" + deviceSerial + ", deviceName=" + deviceName + "}";
    }
}
