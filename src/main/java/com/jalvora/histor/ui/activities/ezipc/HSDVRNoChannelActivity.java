/*
 * Last page of the DVR add flow, built on the shared tip layout: it names the DVR from
 * "device_data", shows the no-channel text, and its one button returns to
 * IPCDVRManagementActivity.
 */
package com.jalvora.histor.ui.activities.ezipc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.ezipc.IPCInfoListBean;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;

/**
 * The DVR ("device_data") has no camera channel to add: the user is told so and goes back to the
 * camera management.
 */
public class HSDVRNoChannelActivity extends HSHDeviceGuideBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_tip);
        setRightBtn(0, 0);
        setCenterTitle(R.string.dvr);
        IPCInfoListBean.IPCListBean device = (IPCInfoListBean.IPCListBean) getIntent().getSerializableExtra("device_data");
        TextView tvDevice = (TextView) findViewById(R.id.tv_tip);
        // A missing device only leaves the tip text unset; the page and its button still work.
        if (device != null) {
            tvDevice.setText(device.getDev_desc() + " " + device.getSn());
        }
        ((TextView) findViewById(R.id.tv_sub_tip)).setText(R.string.dvr_no_channel);
        Button btnBack = (Button) findViewById(R.id.btn_next);
        btnBack.setText(R.string.finish);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP pops the add and search screens above an existing management screen;
                // finish removes this one as well if management was not on the stack.
                startActivity(new Intent(HSDVRNoChannelActivity.this, IPCDVRManagementActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        });
    }
}
