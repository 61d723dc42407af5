/*
 * Shows a single tip on the shared tip layout, titled with the W100 name and carrying the
 * open-Wi-Fi text. Its Next button starts HSW100ConnectActivity.
 */
package com.jalvora.histor.ui.activities.w100new;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.ui.activities.w100.HSW100ConnectActivity;

/**
 * Manual W100 add, first step: asks the user to switch the W100 on and open its Wi-Fi, then goes
 * on to join the W100 hotspot (HSW100ConnectActivity).
 */
public class HSWDeviceConfirmOpenActivity extends HSHDeviceGuideBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_tip);
        setCenterTitle(R.string.w100);
        ((TextView) findViewById(R.id.tv_tip)).setText(R.string.open_wifi_tip);
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HSWDeviceConfirmOpenActivity.this, HSW100ConnectActivity.class));
                // Finishing removes this tip from the back stack, so going back from the connect
                // screen does not return here.
                finish();
            }
        });
    }
}
