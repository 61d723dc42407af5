/*
 * Hosts a single download-list fragment in the settings layout's container. It also reports the
 * screen's resume and pause to MobclickAgent for usage statistics.
 */
package com.jalvora.histor.ui.activities;

import android.os.Bundle;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.ui.fragments.HSTaskManageriQiyDownloadFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * Download tasks of the iQiyi plug-in (from the iQiyi web screen): hosts the iQiyi download list,
 * which queries and cancels the device's iQiyi downloads itself.
 */
public class HSTaskManagerIQiyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_base);
        initBaseActivity();
        setCenterTitle(R.string.iqiyi_video);
        // Added only on a fresh start. After recreation the fragment manager restores the earlier
        // fragment itself, and replacing it again would discard the restored fragment and its
        // state for a new one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, new HSTaskManageriQiyDownloadFragment())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below. Together the two mark the span in which this screen
        // is visible for MobclickAgent.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }
}
