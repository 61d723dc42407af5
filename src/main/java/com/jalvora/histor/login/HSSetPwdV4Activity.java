/*
 * submit validates the optional name and the password in a fixed order and shows the first failure
 * in tvError. It then calls createAdmin, which posts to the HTTPS gateway saved for the device
 * being added. The reply, whether success or failure, re-enables the button. A created or already
 * existing admin leads to gotoLogin, and on create_admin success the typed name is stored on
 * HSDeviceInfo.ADDING_DEVICE. The bottom progress shows 1 on every resume.
 */
package com.jalvora.histor.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttps;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.utils.DeviceNameUtils;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Activates a new H device: the user sets the administrator password (and, when
 * "supportDeviceName", the device's name), which is sent to the device as create_admin. Once the
 * admin exists the user logs in with it (HSLoginV3Activity, password input).
 */
public class HSSetPwdV4Activity extends HSHDeviceGuideBaseActivity {

    /** The device answers -1102 when its admin already exists. */
    private static final int CODE_ADMIN_EXISTS = -1102;

    private EditText etDeviceName;
    private EditText etPassword;
    private EditText etConfirmPassword;
    private TextView tvError;
    private Button btnConfirm;
    private boolean supportDeviceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd_v4);
        setCenterTitle(getString(R.string.set_admin_pwd));
        img = findViewById(R.id.img);
        supportDeviceName = getIntent().getBooleanExtra("supportDeviceName", false);
        etDeviceName = (EditText) findViewById(R.id.et_device_name);
        etDeviceName.setVisibility(supportDeviceName ? View.VISIBLE : View.GONE);
        // The filter keeps typed characters to what the REG1 rule allows; checkDeviceName in
        // submit checks the whole name with the same rule.
        etDeviceName.setFilters(new android.text.InputFilter[]{DeviceNameUtils.getEditInputFilter(DeviceNameUtils.REG1)});
        etPassword = (EditText) findViewById(R.id.et_password);
        etConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
        tvError = (TextView) findViewById(R.id.tv_error);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        setBottomProgress(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void submit() {
        // The password is not trimmed, unlike the name, so spaces count toward its length and must
        // match the confirmation.
        String password = etPassword.getText().toString();
        String name = etDeviceName.getText().toString().trim();
        // The name is checked only when its field is shown and something was typed; an empty name
        // passes and is not sent.
        if (supportDeviceName && !TextUtils.isEmpty(name)) {
            DeviceNameUtils.DEVICE_NAME_TIP tip = DeviceNameUtils.checkDeviceName(name, DeviceNameUtils.REG1);
            if (!DeviceNameUtils.DEVICE_NAME_TIP.NAME_LEGAL.equals(tip)) {
                tvError.setText(DeviceNameUtils.getTip(tip));
                return;
            }
        }
        if (TextUtils.isEmpty(password)) {
            tvError.setText(R.string.password_cannot_be_empty);
            return;
        }
        // Lengths from 8 to 16 inclusive pass; for example, 7 characters are rejected and 16
        // accepted.
        if (password.length() < 8 || password.length() > 16) {
            tvError.setText(R.string.password_length_invalid);
            return;
        }
        if (!password.equals(etConfirmPassword.getText().toString())) {
            tvError.setText(R.string.pwd_disaccord);
            return;
        }
        // The error line is cleared only once every check has passed.
        tvError.setText("");
        // A name typed into a hidden field is never sent.
        createAdmin(password, supportDeviceName ? name : "");
    }

    private void createAdmin(String password, final String name) {
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTPS);
        // Without a saved HTTPS gateway no request is made and the network message shows.
        if (TextUtils.isEmpty(gateway)) {
            tvError.setText(R.string.network_not_available);
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The action travels as a request parameter, while the body carries the admin user name,
        // the password and the optional name.
        params.put("action", "create_admin");
        JSONObject body = new JSONObject();
        try {
            body.put("user_name", "admin");
            body.put("password", password);
            if (!TextUtils.isEmpty(name)) {
                body.put("name", name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The button stays disabled during the request; both callbacks enable it again.
        btnConfirm.setEnabled(false);
        HSH100OKHttps.getInstance().post(this, gateway + "/rest/1.1/login", params, body.toString(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A reply that arrives after the screen is finishing is ignored.
                if (isFinishing()) {
                    return;
                }
                btnConfirm.setEnabled(true);
                // A reply without a code counts as 0, that is, as success.
                int code = response.optInt("code", 0);
                KLog.e("create_admin", "code " + code);
                // "Admin already exists" is treated as success, so a device that already has its
                // admin goes straight on to the login.
                if (code == 0 || code == CODE_ADMIN_EXISTS) {
                    if (!TextUtils.isEmpty(name)) {
                        HSDeviceInfo.ADDING_DEVICE.setDeviceName(name);
                    }
                    gotoLogin();
                } else {
                    tvError.setText(R.string.setting_fail);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                if (isFinishing()) {
                    return;
                }
                btnConfirm.setEnabled(true);
                // The failure path compares its statusCode with the same -1102, so an admin-exists
                // answer reported as a failure also leads to the login.
                if (statusCode == CODE_ADMIN_EXISTS) {
                    gotoLogin();
                } else {
                    tvError.setText(R.string.setting_fail);
                }
            }
        });
    }

    /**
     * The device now has its admin: it counts as set up (white light) and the user logs in.
     */
    private void gotoLogin() {
        SharedPreferencesUtil.setH100Param(this, "light_status", 10001);
        Intent intent = new Intent(this, HSLoginV3Activity.class);
        intent.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD);
        intent.putExtra("bottom_rect_num", 2);
        startActivity(intent);
        // Finished so that Back from the login does not return to this password page.
        finish();
    }
}
