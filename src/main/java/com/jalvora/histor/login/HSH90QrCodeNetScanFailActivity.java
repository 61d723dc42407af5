/*
 * Failure page after the QR-bound automatic search, with three ways on. Retry restarts the
 * automatic search with the same open_tutk flag. Manual LAN scan opens only on Wi-Fi, otherwise a
 * dialog offers the system Wi-Fi settings. Manual IP entry opens the IP configuration page. Every
 * option except the dialog finishes this page.
 */
package com.jalvora.histor.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.utils.HSWIFIUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.umeng.analytics.MobclickAgent;

/**
 *  H90二维码绑定自动搜索失败页
 */
public class HSH90QrCodeNetScanFailActivity extends HSHDeviceGuideBaseActivity {

    private Button btnReconnet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h90_qrcode_netscan_fail);
        setCenterTitle(getString(R.string.search_device));
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        TextView tvDeviceTip = (TextView) findViewById(R.id.tv_device_tip);
        tvDeviceTip.setText(StringDeviceUitl.getStringByDevice(R.string.connect_fail_tip,-1));
        img = (ImageView) findViewById(R.id.img);
        // The image follows the device type; any other device keeps the image set in the layout.
        if (StringDeviceUitl.isH90Device()) {
            img.setImageResource(R.mipmap.h90_search_fail);
        }else if (StringDeviceUitl.isH101Device()){
            img.setImageResource(R.mipmap.h101_search_fail);
        }
        btnReconnet = (Button) findViewById(R.id.btn_reconnect);
        btnReconnet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoReconnect();
            }
        });
        TextView tvNetScan = (TextView) findViewById(R.id.tv_net_scan);
        tvNetScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoNetScan();
            }
        });
        TextView tvEnterIp = (TextView) findViewById(R.id.tv_enter_ip);
        tvEnterIp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoEnterIp();
            }
        });
    }

    /**
     * Reads open_tutk with default true and passes it on, so the retried search follows the same
     * SADP-then-Tutk or SADP-only path as before.
     */
    private void gotoReconnect() {
        Intent intent = new Intent(this, HSH90QrCodeNetScanActivity.class);
        boolean openTutk = getIntent().getBooleanExtra("open_tutk", true);
        intent.putExtra("open_tutk", openTutk);
        startActivity(intent);
        finish();
    }

    /**
     * The LAN scan needs Wi-Fi; without it this page stays open and shows the dialog instead of
     * navigating.
     */
    private void gotoNetScan() {
        HSWIFIUtil util = new HSWIFIUtil(this);
        if (util.isConnectWifi()) {
            startActivity(new Intent(this, HSNetScanV3Activity.class));
            finish();
        } else {
            showOpenWifiDialog();
        }
    }

    /**
     * Cancel only closes the dialog. The other button opens the system Wi-Fi settings while this
     * page stays underneath, so the user can come back and tap scan again.
     */
    private void showOpenWifiDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(R.string.h100_open_wifi_tip);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(getString(R.string.go_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Manual IP entry replaces this page.
     */
    private void gotoEnterIp() {
        startActivity(new Intent(this, HSConfigureIPV3Activity.class));
        finish();
    }
}
