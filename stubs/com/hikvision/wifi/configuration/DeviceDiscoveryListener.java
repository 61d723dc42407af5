// Stand-in for the Hikvision Wi-Fi configuration library (com.hikvision.wifi.configuration), not served here.
package com.hikvision.wifi.configuration;

public interface DeviceDiscoveryListener {

    void onDeviceFound(DeviceInfo info);

    void onDeviceLost(DeviceInfo info);

    void onError(String msg, int code);
}
