/*
 * Shows the screen for a failed IPC search, with the tip text and image chosen by a firmware check
 * on the H100 and by the "device" intent extra. The reconnect button restarts HSIPCSearchActivity
 * with that same extra and closes this screen. The right top-bar action opens the device list
 * instead.
 */
package com.jalvora.histor.ui.activities.ezipc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSIPCUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.umeng.analytics.MobclickAgent;

/**
 * 搜索IPC失败
 */
public class HSIPCSearchFailActivity extends HSHDeviceGuideBaseActivity {

    private TextView tvTip;
    private Button btnReconnet;
    private boolean h100NewVersion = false;
    private ImageView iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_search_fail);
        setCenterTitle(getString(R.string.search_device));
        initView();
        // The version flag is only used to pick which form of the tip to show.
        h100NewVersion = HSH100Util.isH100NewVersion(this, FileConstants.VERSION_H100_Second_IPC);
        if (h100NewVersion) {
            String ipc = StringDeviceUitl.getStringByDevice(R.string.ipc_search_fail_tip, -1);
            // The tip string must contain a "3": the text is cut just before the first "3", so
            // only the part ahead of it is shown.
            tvTip.setText(ipc.substring(0, ipc.indexOf("3")));
        } else {
            tvTip.setText(StringDeviceUitl.getStringByDevice(R.string.ipc_search_fail_tip, -1));
        }
        // This must stay after the version branch because it overrides both the tip and the image.
        // A missing extra defaults to 0, which keeps the IPC wording. The value 1 switches to the
        // DVR image and a tip naming the current device.
        if (getIntent().getIntExtra("device", 0) == 1) {
            iv.setImageResource(R.mipmap.dvr_gray);
            tvTip.setText(getString(R.string.dvr_search_fail_tip, getString(HSApplication.CURRENT_DEVICE)));
        }
    }

    private void initView(){
        tvTip = (TextView) findViewById(R.id.tv_tip);
        // This text is replaced in onCreate right after initView returns.
        tvTip.setText(StringDeviceUitl.getStringByDevice(R.string.ipc_search_fail_tip,-1));
        btnReconnet = (Button) findViewById(R.id.btn_reconnect);
        btnReconnet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoReconnect();
            }
        });
        this.iv = (ImageView) findViewById(R.id.iv);
    }

    private void gotoReconnect(){
        // Passing the same "device" value on makes the retry search for the same kind of device.
        // Finishing here keeps this screen out of the back stack.
        startActivity(new Intent(HSIPCSearchFailActivity.this, HSIPCSearchActivity.class).putExtra("device",getIntent().getIntExtra("device",0)));
        finish();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {
        HSIPCUtil.goToDeviceListManageActivity(this);
        finish();
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        setBottomProgress(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
