/*
 * Settings menu for the W100. The storage, account and safe-eject rows open their screens
 * directly. The Wi-Fi, mode and band rows first read the current value from the device's config
 * endpoint and start their screen only when that read succeeds, passing the value as extras. The
 * gateway and token are read once in onCreate, so a change made while this screen is open is not
 * seen until it is created again. Subclasses change two hooks: supportsFrequency shows the band
 * row and wifiSettingClass picks the Wi-Fi list screen.
 */
package com.jalvora.histor.ui.activities.w100;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.w100.HSModeData;
import com.jalvora.histor.bean.w100.HSWifiFrequencyData;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * W100 settings (side menu, firmware before V1.0.5): shows the battery brief passed as "battery"
 * and opens the W100 settings screens with the values they need, read from the device first
 * (current Wi-Fi for the WLAN screen, mode list for the work mode, frequencies for the band).
 */
public class HSWDeviceSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once from shared preferences in onCreate. It is empty when no W100 gateway is saved,
     * and the click handler treats that as offline.
     */
    protected String saveGateway;
    /**
     * Sent as access_token on every config read, used as stored even when empty.
     */
    protected String w100AccessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_base);
        initBaseActivity();
        setCenterTitle(R.string.w100);
        getLayoutInflater().inflate(R.layout.activity_wdevice_setting, (android.view.ViewGroup) findViewById(R.id.container), true);
        saveGateway = (String) SharedPreferencesUtil.getParam(this, "saveGateway", "");
        w100AccessToken = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        String battery = getIntent().getStringExtra("battery");
        TextView tvBattery = (TextView) findViewById(R.id.tv_battery);
        // A missing or empty "battery" extra hides the row instead of showing it blank.
        if (TextUtils.isEmpty(battery)) {
            tvBattery.setVisibility(View.GONE);
        } else {
            tvBattery.setText(battery);
        }
        findViewById(R.id.tv_wifi_setting).setOnClickListener(this);
        findViewById(R.id.tv_work_pattern).setOnClickListener(this);
        findViewById(R.id.tv_wifi_frequency).setOnClickListener(this);
        findViewById(R.id.tv_storage).setOnClickListener(this);
        findViewById(R.id.tv_safe_eject).setOnClickListener(this);
        findViewById(R.id.tv_account).setOnClickListener(this);
        // The band switch exists from V1.0.5 on.
        findViewById(R.id.tv_wifi_frequency).setVisibility(supportsFrequency() ? View.VISIBLE : View.GONE);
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

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    /**
     * Hook for subclasses; false here keeps the band row hidden. It is called from onCreate, so an
     * override must not depend on fields that the subclass's own onCreate sets.
     */
    protected boolean supportsFrequency() {
        return false;
    }

    /**
     * The Wi-Fi list screen of this firmware.
     */
    protected Class<?> wifiSettingClass() {
        return HSWifiSettingActivity.class;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // These three rows need no read from the device, so they open even when no gateway is
        // saved.
        if (id == R.id.tv_storage) {
            startActivity(new Intent(this, W100StorageManageActivity.class));
            return;
        }
        if (id == R.id.tv_account) {
            startActivity(new Intent(this, HSW100AccountActivity.class));
            return;
        }
        if (id == R.id.tv_safe_eject) {
            Intent intent = new Intent(this, HSSafeEjectDiskSettingActivity.class);
            intent.putExtra("isW100Device", true);
            startActivity(intent);
            return;
        }
        // Every row from here on reads from the device, so an empty gateway stops here with the
        // offline toast.
        if (TextUtils.isEmpty(saveGateway)) {
            ToastUtil.showShortToast(R.string.w100_offline);
            return;
        }
        if (id == R.id.tv_wifi_setting) {
            openWifiSetting();
        } else if (id == R.id.tv_work_pattern) {
            openModeSetting();
        } else if (id == R.id.tv_wifi_frequency) {
            openFrequencySetting();
        }
    }

    /**
     * Builds the query map that every config read shares: the token plus the action name.
     */
    private Map<String, Object> params(String action) {
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", w100AccessToken);
        params.put("action", action);
        return params;
    }

    private void openWifiSetting() {
        // Nothing opens until the read returns. A failed read is only reported through HSW100Util,
        // with the application context.
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", params("get_current_wifi"), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (isFinishing()) {
                    return;
                }
                Intent intent = new Intent(HSWDeviceSettingActivity.this, wifiSettingClass());
                // A reply without an ssid passes an empty string.
                intent.putExtra("currentWifiSsid", response.optString("ssid", ""));
                startActivity(intent);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, errorMsg);
            }
        });
    }

    private void openModeSetting() {
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", params("get_wifi_mode"), new GsonResponseHandler<HSModeData>() {
            @Override
            public void onSuccess(int statusCode, HSModeData modeData) {
                // A null parsed reply starts nothing and shows nothing.
                if (isFinishing() || modeData == null) {
                    return;
                }
                Intent intent = new Intent(HSWDeviceSettingActivity.this, HSModeSettingActivity.class);
                intent.putExtra("currentMode", modeData.getCurrent_mode());
                // A null mode list becomes an empty one, so the mode screen always gets a list.
                // The list is copied into an ArrayList, because putStringArrayListExtra requires
                // that type.
                intent.putStringArrayListExtra("modeListStr", modeData.getMode_list() == null
                        ? new ArrayList<String>() : new ArrayList<>(modeData.getMode_list()));
                startActivity(intent);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, errorMsg);
            }
        });
    }

    private void openFrequencySetting() {
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", params("get_wifi_frequency"), new GsonResponseHandler<HSWifiFrequencyData>() {
            @Override
            public void onSuccess(int statusCode, HSWifiFrequencyData data) {
                // Without a frequency list the band screen does not open at all, unlike the mode
                // row, which accepts a missing list.
                if (isFinishing() || data == null || data.getFrequency_list() == null) {
                    return;
                }
                Intent intent = new Intent(HSWDeviceSettingActivity.this, HSWifiFrequencyModeActivity.class);
                intent.putExtra("currentFrequency", data.getCurrent_frequency());
                // The list is copied into an ArrayList and passed as Serializable, so its elements
                // must be serializable as well for the extra to be written.
                intent.putExtra("frequencyList", (Serializable) new ArrayList<>(data.getFrequency_list()));
                startActivity(intent);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // Same failure handling as the other two reads.
                HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, errorMsg);
            }
        });
    }
}
