/*
 * Shows a text telling the user how to reset the device by hand. The page sends nothing to the
 * device, and only the back arrow does anything.
 */
package com.jalvora.histor.ui.activities.h100;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.StringDeviceUitl;

/**
 * Restore default settings (hardware settings): the device is reset with its own reset button,
 * which this page explains; the device API has no remote reset.
 */
public class HSResetDefaultsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_base);
        initBaseActivity();
        setCenterTitle(R.string.reset_default_setting);
        getLayoutInflater().inflate(R.layout.activity_screen_tip, (android.view.ViewGroup) findViewById(R.id.container), true);
        ((TextView) findViewById(R.id.tv_tip)).setText(StringDeviceUitl.getStringByDevice(R.string.reset_defaults_tip, -1));
        findViewById(R.id.tv_sub_tip).setVisibility(View.GONE);
        // There is no action button, because the reset is done on the device itself.
        findViewById(R.id.btn_next).setVisibility(View.GONE);
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
