/*
 * Lets the user enter the device's IP address and checks that it can be reached before moving on.
 * The confirm button locks the input and starts HSW100Util.isHIpReachable, and the outcome comes
 * back through handleResult via the PingIPHandler built on this activity. On success the address
 * and four gateway URLs built from it are stored in the H100 preferences and a search-finished
 * flag is set. The stored light status then picks the next screen: password setup or login.
 */
package com.jalvora.histor.ui.activities.h100;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.HSLoginV3Activity;
import com.jalvora.histor.login.HSSetPwdV4Activity;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 输入连接ip
 */
public class HSWirelessConfigureIPActivity extends HSHDeviceGuideBaseActivity implements HSW100Util.PingIPInterface{

    private EditText etInputIP;
    private Button btnConfirm;
    /**
     * Read once in onCreate; it is used only to pick the progress step in onResume.
     */
    private int lightStatus; // 灯光状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wireless_connect_ip);
        setCenterTitle(getString(R.string.enter_ip_address));
        initView();
        lightStatus = (int) SharedPreferencesUtil.getH100Param(this, "light_status", 0);
        // img belongs to the base activity and is looked up after initView.
        img = findViewById(R.id.img);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // RED_LIGHT shows progress step 1 and WHITE_LIGHT step 0. Any other value leaves the progress bar
        // unchanged.
        if (lightStatus == HSHDeviceGuideActivity.RED_LIGHT) {
            setBottomProgress(1);
        } else if (lightStatus == HSHDeviceGuideActivity.WHITE_LIGHT) {
            setBottomProgress(0);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        etInputIP = findViewById(R.id.et_input_ip);
        btnConfirm = findViewById(R.id.btn_confirm);

        etInputIP.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled as soon as the field holds any text; it is not disabled
                // again if the text is cleared.
                if (!TextUtils.isEmpty(etInputIP.getText().toString())) {
                    btnConfirm.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the check starts, so repeated taps do not start
                // more checks.
                btnConfirm.setEnabled(false);
                gotoHSH100SetPasswordActivity();
            }
        });
    }

    /**
     * 检测输入的IP是否可达
     */
    private void gotoHSH100SetPasswordActivity() {
        loadStart();
        HSW100Util.isHIpReachable(etInputIP.getText().toString(), 300, new HSW100Util.PingIPHandler(this));
    }

    private void loadStart() {
        etInputIP.setEnabled(false);
        btnConfirm.setEnabled(false);
    }

    @Override
    public void handleResult(boolean connectSucceed) {
        // On failure the field is unlocked, but the button stays disabled until the text changes
        // and onTextChanged enables it.
        if (!connectSucceed) {
            ToastUtil.showShortToast(getString(R.string.network_not_available));
            etInputIP.setEnabled(true);
            return;
        }
        String ip = etInputIP.getText().toString();
        SharedPreferencesUtil.setH100Param(this, "h100IpAddress", ip);

        //H100处理
        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(),"saveGateway","http://" + ip + ":80");
        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(),"httpsSaveGateway","https://"+ ip + ":20443");
        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(),"iQiySaveGateway","http://"+ ip + ":46736");
        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(),"BTSaveGateway","http://"+ ip + ":6800");

        // The static flag records that the device address is now known.
        HSApplication.isH100SearchFinished = true;
        etInputIP.setEnabled(true);
        btnConfirm.setEnabled(true);
        // The light status is read again instead of using the field, so the current stored value
        // decides the next screen. Values other than RED_LIGHT or WHITE_LIGHT open nothing.
        int lightStatus = (int) SharedPreferencesUtil.getH100Param(this, "light_status", 0);
        if (lightStatus == HSHDeviceGuideActivity.RED_LIGHT) {
            startActivity(new Intent(this, HSSetPwdV4Activity.class));
        } else if (lightStatus == HSHDeviceGuideActivity.WHITE_LIGHT) {
            Intent intent = new Intent(this, HSLoginV3Activity.class);
            intent.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD);
            startActivity(intent);
        }
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }


}
