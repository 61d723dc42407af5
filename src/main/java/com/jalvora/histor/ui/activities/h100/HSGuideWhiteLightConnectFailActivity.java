/*
 * Failure screen of the device setup guide, shown when connecting does not succeed. It offers two
 * ways forward. The reconnect button opens HSHDeviceConnectActivity again, and the enter-IP text
 * opens HSConfigureIPV3Activity with the "whiteLight" extra set to true. Neither path finishes
 * this screen, so it stays on the back stack beneath whichever screen is opened. Each time it is
 * resumed, the guide's bottom progress is reset to 0.
 */
package com.jalvora.histor.ui.activities.h100;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.login.HSConfigureIPV3Activity;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.umeng.analytics.MobclickAgent;

/**
 * 显示配置H100 添加Wifi的指导信息连接失败界面 。
 */

public class HSGuideWhiteLightConnectFailActivity extends HSHDeviceGuideBaseActivity {

    private Button btnReconnet;
    private TextView tvEnterIp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_light_connect_fail);

        setCenterTitle(getString(R.string.search_device));
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every resume, not just on creation, so returning here from a later step puts the
        // progress indicator back at 0; the connect-success screen in this package sets it to 5.
        setBottomProgress(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        TextView tvTip = ((TextView) findViewById(R.id.tv_device_tip));
        tvTip.setText(StringDeviceUitl.getStringByDevice(R.string.connect_fail_tip, -1));
        btnReconnet = (Button) findViewById(R.id.btn_reconnect);
        tvEnterIp = (TextView) findViewById(R.id.tv_enter_ip);
        tvEnterIp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HSGuideWhiteLightConnectFailActivity.this, HSConfigureIPV3Activity.class);
                // The boolean extra travels with the intent to the IP entry screen; nothing else
                // is attached.
                intent.putExtra("whiteLight", true);

                startActivity(intent);
            }
        });
        btnReconnet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoReconnect();
            }
        });
    }

    private void gotoReconnect() {
        // A plain intent with no flags, so the connect screen is pushed on top of this one.
        Intent intent = new Intent(HSGuideWhiteLightConnectFailActivity.this, HSHDeviceConnectActivity.class);
        startActivity(intent);
    }

    /**
     * Top-bar center and second-right taps do nothing on this screen.
     */
    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }
}
