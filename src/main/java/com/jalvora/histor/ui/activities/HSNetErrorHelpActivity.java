/*
 * A help screen that explains a connection failure, with the title and tip text chosen by the
 * "isPhoneError" intent extra.
 */
package com.jalvora.histor.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.core.base.BaseActivity;

public class HSNetErrorHelpActivity extends BaseActivity {

    private TextView tvErrorTips;
    private boolean isPhoneError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_error_help);
        initBaseActivity();
        // initData must run before initView, because initView reads isPhoneError.
        initData();
        initView();
    }

    private void initView() {
        tvErrorTips = (TextView) findView(R.id.tv_error_tips);
        // When the extra is absent it is false, so the device-not-connected text is shown.
        if (!isPhoneError) {
            setCenterTitle(getString(R.string.help_problem_unconnect_device));
            tvErrorTips.setText(getString(R.string.help_tip_unconnect_device));
        } else {
            setCenterTitle(getString(R.string.help_network_problem_phone));
            tvErrorTips.setText(getString(R.string.help_tip_unconnect_phone));
        }

    }

    private void initData() {
        isPhoneError = getIntent().getBooleanExtra("isPhoneError", false);
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
