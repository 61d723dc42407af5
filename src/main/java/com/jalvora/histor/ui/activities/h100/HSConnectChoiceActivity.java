/*
 * Offers three ways to reach a device that the LAN search missed, and each choice only starts the
 * next guide screen. Only the wired choice finishes this screen, because it starts the search
 * over. The Wi-Fi and address choices leave this screen on the back stack, so the user can return
 * to it. The shared tip layout is reused here: its second button and its sub-tip become the extra
 * choices.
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
 * The new (red light) H device was not found on the LAN: the user picks how to connect it again:
 * by cable (search again, HSHDeviceConnectActivity), over Wi-Fi (HSNoWifiActivity, then the
 * wireless setup), or by typing its address (HSWirelessConfigureIPActivity).
 */
public class HSConnectChoiceActivity extends HSHDeviceGuideBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_tip);
        setCenterTitle(getString(R.string.search_device));
        ((TextView) findViewById(R.id.tv_tip)).setText(R.string.sadp_fail_retry_message);
        Button btnWired = (Button) findViewById(R.id.btn_next);
        btnWired.setText(R.string.wired_connect);
        btnWired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HSConnectChoiceActivity.this, HSHDeviceConnectActivity.class));
                // Closing here means the back button cannot return to this failure screen once a
                // fresh search starts.
                finish();
            }
        });
        Button btnWireless = (Button) findViewById(R.id.btn_second);
        btnWireless.setVisibility(View.VISIBLE);
        btnWireless.setText(R.string.wireless_connect);
        btnWireless.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HSConnectChoiceActivity.this, HSNoWifiActivity.class));
            }
        });
        TextView tvEnterIp = (TextView) findViewById(R.id.tv_sub_tip);
        tvEnterIp.setText(R.string.enter_ip_address);
        tvEnterIp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HSConnectChoiceActivity.this, HSWirelessConfigureIPActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session for this screen; onPause ends it, so the session covers
        // only the time the screen is visible.
        MobclickAgent.onResume(this);
        // Sets the guide's bottom progress back to 0 whenever this screen comes to the front.
        setBottomProgress(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
