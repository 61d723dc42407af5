/*
 * Shows static about-us text on the shared settings layout. The tip layout is inflated into the
 * container, and its two text lines get the about text and the download address from
 * FileConstants. The primary button is removed, so the back arrow is the screen's only action.
 */
package com.jalvora.histor.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.ui.core.base.BaseActivity;

/**
 * About us (side menu): who makes the app and where to get it.
 */
public class HSAboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_base);
        initBaseActivity();
        setCenterTitle(R.string.about_us);
        getLayoutInflater().inflate(R.layout.activity_screen_tip, (android.view.ViewGroup) findViewById(R.id.container), true);
        ((TextView) findViewById(R.id.tv_tip)).setText(R.string.about_us_content);
        ((TextView) findViewById(R.id.tv_sub_tip)).setText(FileConstants.APP_DOWNLOAD_URL);
        // GONE rather than INVISIBLE, so the hidden button takes no space below the text.
        findViewById(R.id.btn_next).setVisibility(View.GONE);
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
