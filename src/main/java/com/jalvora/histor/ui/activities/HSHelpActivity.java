/*
 * Reuses the shared settings layout and tip layout as a two-button menu. Both text lines are
 * hidden, and each button calls openTopic with a flag that HSNetErrorHelpActivity receives as the
 * boolean extra "isPhoneError".
 */
package com.jalvora.histor.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.core.base.BaseActivity;

/**
 * Help (side menu): the two troubleshooting topics, each opened in HSNetErrorHelpActivity (device
 * cannot be reached / the phone's network has a problem).
 */
public class HSHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_base);
        initBaseActivity();
        setCenterTitle(R.string.help);
        getLayoutInflater().inflate(R.layout.activity_screen_tip, (android.view.ViewGroup) findViewById(R.id.container), true);
        // GONE rather than INVISIBLE, so the hidden lines take no room above the buttons.
        findViewById(R.id.tv_tip).setVisibility(View.GONE);
        findViewById(R.id.tv_sub_tip).setVisibility(View.GONE);
        Button btnDevice = (Button) findViewById(R.id.btn_next);
        btnDevice.setText(R.string.help_problem_unconnect_device);
        btnDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false picks the device-unreachable topic, and the phone-network button below
                // passes true.
                openTopic(false);
            }
        });
        Button btnPhone = (Button) findViewById(R.id.btn_second);
        btnPhone.setVisibility(View.VISIBLE);
        btnPhone.setText(R.string.help_network_problem_phone);
        btnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTopic(true);
            }
        });
    }

    /**
     * Each tap starts the topic screen with only this one extra set.
     */
    private void openTopic(boolean isPhoneError) {
        Intent intent = new Intent(this, HSNetErrorHelpActivity.class);
        intent.putExtra("isPhoneError", isPhoneError);
        startActivity(intent);
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
