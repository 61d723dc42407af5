package com.jalvora.histor.ui.activities.w100;

/**
 * Password screen opened from the new W100 Wi-Fi settings (rows of HSNewWifiData); it joins the
 * network the same way as HSConnectWifiActivity and answers with the same result.
 */
public class HSW100NewConnectWifiActivity extends HSConnectWifiActivity {
}
