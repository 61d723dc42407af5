/*
 * Failure screen of the wireless setup, with two ways forward. Retrying starts
 * HSWirelessConfigureActivity again and closes this screen, so repeated failures do not pile up
 * failure screens on the back stack. Entering the address opens HSWirelessConfigureIPActivity on
 * top and keeps this screen to return to.
 */
package com.jalvora.histor.ui.activities.h100;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.umeng.analytics.MobclickAgent;

/**
 * The wireless setup did not find the device: try the wireless setup again, or type the device's
 * address (HSWirelessConfigureIPActivity).
 */
public class HSWiredlessConfigureFailActivity extends HSHDeviceGuideBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_light_connect_fail);
        setCenterTitle(getString(R.string.wireless_config));
        ((TextView) findViewById(R.id.tv_device_tip)).setText(StringDeviceUitl.getStringByDevice(R.string.connect_fail_tip, -1));
        findViewById(R.id.btn_reconnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HSWiredlessConfigureFailActivity.this, HSWirelessConfigureActivity.class));
                finish();
            }
        });
        findViewById(R.id.tv_enter_ip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HSWiredlessConfigureFailActivity.this, HSWirelessConfigureIPActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session, paired with the call in onPause.
        MobclickAgent.onResume(this);
        // Each return to this screen sets the guide's bottom progress back to 0.
        setBottomProgress(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
