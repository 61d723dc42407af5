// Stand-in for the Hikvision Wi-Fi configuration library's found-device bean, not served here.
// The stand-in configuration finds no device, so nothing creates one; the app only logs it.
package com.hikvision.wifi.configuration;

public class DeviceInfo {
}
