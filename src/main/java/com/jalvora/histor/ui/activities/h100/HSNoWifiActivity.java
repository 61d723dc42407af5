/*
 * Shows the no-Wi-Fi step of the device setup guide, with a button that opens the system Wi-Fi
 * settings. Every time the screen resumes, including on return from those settings, it checks the
 * Wi-Fi state. As soon as Wi-Fi is on or turning on, it moves on to HSWirelessConfigureActivity.
 */
package com.jalvora.histor.ui.activities.h100;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.jalvora.histor.R;
import com.umeng.analytics.MobclickAgent;

/**
* @Des 没有Wifi状态界面
*/
public class HSNoWifiActivity extends HSHDeviceGuideBaseActivity {
    private Button btnSetWifi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_wifi);
        setCenterTitle(getString(R.string.wireless_config));
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //手动统计每个页面停留市场，正常的页面自动统计
        MobclickAgent.onResume(this);
        setBottomProgress(1);

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifiManager.getWifiState();
        // ENABLING also counts, so the user is not held here while the radio is still starting;
        // finish() removes this screen from the back stack.
        if(wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING){
            Intent intent = new Intent(HSNoWifiActivity.this,HSWirelessConfigureActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onTopBarClickCenter() {
    }

    @Override
    public void onTopBarClickRightSecond() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        //手动统计每个页面停留时长
        MobclickAgent.onPause(this);
    }

    private void initView(){
        btnSetWifi = (Button) findViewById(R.id.btn_set_wifi);
        btnSetWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              gotoSetWifi();
            }
        });
    }


    private void gotoSetWifi(){
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }
}
