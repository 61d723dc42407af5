/*
 * Reads two extras to shape one tip screen: "isStaMode", which defaults to true, picks the title
 * and tip text, and "ssid" fills or hides the sub-tip line. Both the Finish button and the back
 * key go to goHome, which starts MainActivity in a fresh task.
 */
package com.jalvora.histor.ui.activities.w100new;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;

/**
 * Last step of the W100 network setup: the W100 now works on the network "ssid" (home Wi-Fi when
 * "isStaMode", else its own direct hotspot). The phone has to join that network; Finish returns to
 * the main screen, which reconnects to the device.
 */
public class HSWDeviceModifyWiFiTipActivity extends HSHDeviceGuideBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_tip);
        setLeftBtn(0, 0);
        boolean isStaMode = getIntent().getBooleanExtra("isStaMode", true);
        String ssid = getIntent().getStringExtra("ssid");
        setCenterTitle(isStaMode ? R.string.connect_home_wifi : R.string.wifi_direct_title);
        ((TextView) findViewById(R.id.tv_tip)).setText(isStaMode ? R.string.w100_router_connect_tip : R.string.w100_router_mode_tip);
        TextView tvSsid = (TextView) findViewById(R.id.tv_sub_tip);
        // An empty or missing ssid hides the sub-tip line rather than leaving it blank.
        if (TextUtils.isEmpty(ssid)) {
            tvSsid.setVisibility(View.GONE);
        } else {
            tvSsid.setText(ssid);
        }
        Button btnFinish = (Button) findViewById(R.id.btn_next);
        btnFinish.setText(R.string.finish);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
    }

    /**
     * Shared by the Finish button and onBackPressed.
     */
    private void goHome() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK drops every activity of the setup flow, so back from
        // the main screen cannot return into it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The setup cannot be stepped back once the device has switched networks.
        goHome();
    }
}
