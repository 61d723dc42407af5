/*
 * Entry choice for connecting a new device, built on the same tip layout as
 * HSConnectChoiceActivity but with both tip texts hidden and no address option. Neither button
 * finishes this screen. Backing out of the cable search or the Wi-Fi steps therefore returns here,
 * where the user can choose again. Unlike the failure screen, it leaves the guide's bottom
 * progress as it is.
 */
package com.jalvora.histor.ui.activities.h100;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Guide for a new (red light) H device: connect it by cable (then search it,
 * HSHDeviceConnectActivity) or give it the home Wi-Fi (HSNoWifiActivity, then the wireless setup).
 */
public class HSConnectChoiceActivity2 extends HSHDeviceGuideBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_tip);
        setCenterTitle(getString(R.string.search_device));
        // The tip texts of the shared layout do not apply here, so only the two buttons remain.
        findViewById(R.id.tv_tip).setVisibility(View.GONE);
        findViewById(R.id.tv_sub_tip).setVisibility(View.GONE);
        Button btnWired = (Button) findViewById(R.id.btn_next);
        btnWired.setText(R.string.wired_connect);
        btnWired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HSConnectChoiceActivity2.this, HSHDeviceConnectActivity.class));
            }
        });
        Button btnWireless = (Button) findViewById(R.id.btn_second);
        btnWireless.setVisibility(View.VISIBLE);
        btnWireless.setText(R.string.wireless_connect);
        btnWireless.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HSConnectChoiceActivity2.this, HSNoWifiActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session; onPause ends it.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
