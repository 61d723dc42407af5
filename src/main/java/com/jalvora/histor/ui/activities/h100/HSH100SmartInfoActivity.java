/*
 * Lists disk SMART details for the device in a ListView. It does not fetch anything itself. It
 * reads the HSSmartInfo object held by the application singleton and hands it to an adapter, so
 * that object must be set before this screen opens. The left top-bar button just finishes the
 * screen, with no result.
 */
package com.jalvora.histor.ui.activities.h100;

import android.os.Bundle;
import android.widget.ListView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.HSSmartInfo;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.ui.adapters.h100.HSH100SmartInfoAdapter;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class HSH100SmartInfoActivity extends BaseActivity {
    private ListView lv_smart_info;
    private HSH100SmartInfoAdapter hsh100SmartInfoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h100_smart_info);
        initBaseActivity();
        setCenterTitle(getString(R.string.disk_smart_info));
        initView();
        initData();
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
        lv_smart_info = (ListView) findViewById(R.id.lv_smart_info);
    }

    private void initData() {
        // Whatever was last stored on the application object is shown. A later change to that
        // object does not refresh this list, because the adapter is built only once, in onCreate.
        HSSmartInfo hsSmartInfo = HSApplication.getInstance().getHsSmartInfo();
        hsh100SmartInfoAdapter = new HSH100SmartInfoAdapter(this, hsSmartInfo);
        lv_smart_info.setAdapter(hsh100SmartInfoAdapter);
    }
    @Override
    public void onTopBarClickLeft() {
        // Closes without setting a result, unlike the sharing screens.
        finish();
    }
    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }
}
