/*
 * Takes one Wi-Fi network picked on another screen, lets the user type its password with an
 * optional show toggle, and posts a connect_wifi request to the W100 gateway. The gateway address
 * and access token come from shared preferences, which must already hold them. A reply that
 * carries save_flag counts as success: the network's MAC is saved as "connectedWifiMac" and the
 * result goes back to the caller. Any other reply, or a network failure, shows a toast and
 * re-enables the button. Back from the top bar returns RESULT_CANCELED.
 */
package com.jalvora.histor.ui.activities.w100;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.w100.HSNewWifiData;
import com.jalvora.histor.bean.w100.HSWifiData;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.socks.library.KLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Password screen for a Wi-Fi network the W100 should join. Started for a result with the network
 * as the "listBean" extra; it posts connect_wifi to the W100 and, once the device reports the
 * network saved (save_flag in the reply), returns RESULT_OK with "connected" = true and "ssid".
 */
public class HSConnectWifiActivity extends HSHDeviceGuideBaseActivity {

    /**
     * The picked network, always held as the HSWifiData row type, whichever list it came from.
     */
    private HSWifiData.ListBean wifi;
    private EditText etPassword;
    private Button btnConnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_wifi_pwd);
        setRightBtn(0, 0);
        setCenterTitle(R.string.input_password);
        // toWifi returns null for a missing or unknown extra, and then the screen closes before it
        // touches any view.
        wifi = toWifi(getIntent().getSerializableExtra("listBean"));
        if (wifi == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_ssid)).setText(wifi.getSsid());
        etPassword = (EditText) findViewById(R.id.et_password);
        ((CheckBox) findViewById(R.id.cb_show_pwd)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switches between plain and masked text. The cursor is then moved to the end,
                // since changing the transformation method can move it.
                etPassword.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                etPassword.setSelection(etPassword.getText().length());
            }
        });
        btnConnect = (Button) findViewById(R.id.btn_connect);
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = etPassword.getText().toString();
                // An empty password is refused here, and no request is sent.
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showShortToast(R.string.password_cannot_be_empty);
                    return;
                }
                connectWifi(password);
            }
        });
    }

    /**
     * The callers pass either list's row type; both carry the fields connect_wifi sends.
     */
    private static HSWifiData.ListBean toWifi(Serializable extra) {
        if (extra instanceof HSWifiData.ListBean) {
            return (HSWifiData.ListBean) extra;
        }
        if (extra instanceof HSNewWifiData.ListBean) {
            // Copies channel, SSID, auth type, MAC and save flag into a fresh HSWifiData row.
            HSNewWifiData.ListBean bean = (HSNewWifiData.ListBean) extra;
            HSWifiData.ListBean wifi = new HSWifiData.ListBean();
            wifi.setChannel(bean.getChannel());
            wifi.setSsid(bean.getSsid());
            wifi.setAuth_type(bean.getAuth_type());
            wifi.setMac(bean.getMac());
            wifi.setSave_flag(bean.getSave_flag());
            return wifi;
        }
        // Any other type, including null, gives null, and the screen then closes.
        return null;
    }

    private void connectWifi(String password) {
        // Without a saved gateway there is no device to send to, so nothing is sent. An empty
        // token, by contrast, is still sent as it is.
        String saveGateway = (String) SharedPreferencesUtil.getParam(this, "saveGateway", "");
        String w100AccessToken = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        if (TextUtils.isEmpty(saveGateway)) {
            ToastUtil.showShortToast(R.string.connected_fail);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", w100AccessToken);
        params.put("action", "connect_wifi");
        // A fresh copy carries the password, so the stored wifi row stays without it. Gson
        // serializes this copy as the JSON body.
        HSWifiData.ListBean connectWifi = new HSWifiData.ListBean();
        connectWifi.setChannel(wifi.getChannel());
        connectWifi.setSsid(wifi.getSsid());
        connectWifi.setAuth_type(wifi.getAuth_type());
        connectWifi.setMac(wifi.getMac());
        connectWifi.setSave_flag(wifi.getSave_flag());
        connectWifi.setPassword(password);
        // The button stays disabled, labelled "connecting", until a callback calls resetButton or
        // the screen finishes, so a second tap cannot post a second request.
        btnConnect.setEnabled(false);
        btnConnect.setText(R.string.connecting);
        HSOkHttp.getInstance().post(this, saveGateway + "/rest/1.0/config", params, new Gson().toJson(connectWifi), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.d("connect_wifi", "ssid " + wifi.getSsid() + " reply has save_flag: " + response.has("save_flag"));
                if (isFinishing()) {
                    return;
                }
                // Only the presence of save_flag matters, not its value.
                if (response.has("save_flag")) {
                    SharedPreferencesUtil.setParam(HSConnectWifiActivity.this, "connectedWifiMac", wifi.getMac());
                    Intent data = new Intent();
                    data.putExtra("connected", true);
                    data.putExtra("ssid", wifi.getSsid());
                    setResult(RESULT_OK, data);
                    finish();
                    return;
                }
                int code = 0;
                try {
                    // A missing code counts as 0, and a code that is not an integer is logged and
                    // also leaves 0. For example, code -2026 shows the wrong-password toast, while
                    // 0 or any other code shows the generic failure.
                    code = response.has("code") ? response.getInt("code") : 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ToastUtil.showShortToast(code == -2026 ? R.string.incorrect_password : R.string.connected_fail);
                resetButton();
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                if (isFinishing()) {
                    return;
                }
                ToastUtil.showShortToast(R.string.connected_fail);
                resetButton();
            }
        });
    }

    /**
     * Makes the button usable again after a failure and gives it the confirm label.
     */
    private void resetButton() {
        btnConnect.setEnabled(true);
        btnConnect.setText(R.string.confirm);
    }

    @Override
    public void onTopBarClickLeft() {
        // The explicit cancel result lets the caller tell a back press from a joined network.
        setResult(RESULT_CANCELED);
        finish();
    }
}
