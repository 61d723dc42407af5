/*
 * Turns on the band row and swaps in HSNewWifiSettingActivity as the Wi-Fi screen; everything else
 * comes from HSWDeviceSettingActivity.
 */
package com.jalvora.histor.ui.activities.w100;

/**
 * W100 settings for firmware V1.0.5 and later: the same rows, with the saved/nearby Wi-Fi list
 * screen and the Wi-Fi band switch.
 */
public class HSNewWDeviceSettingActivity extends HSWDeviceSettingActivity {

    @Override
    protected boolean supportsFrequency() {
        return true;
    }

    @Override
    protected Class<?> wifiSettingClass() {
        return HSNewWifiSettingActivity.class;
    }
}
