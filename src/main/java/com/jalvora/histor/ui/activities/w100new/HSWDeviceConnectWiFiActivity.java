package com.jalvora.histor.ui.activities.w100new;

import com.jalvora.histor.ui.activities.w100.HSConnectWifiActivity;

/**
 * Password screen of the W100 home-network (STA) setup; it joins the network the same way as
 * HSConnectWifiActivity and returns RESULT_OK with "connected" and the joined "ssid".
 */
public class HSWDeviceConnectWiFiActivity extends HSConnectWifiActivity {
}
