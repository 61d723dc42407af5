/*
 * Checks the old, new and confirm fields on the phone, then posts change_account for the user
 * admin to the W100 HTTPS login endpoint. The gateway and token are read from shared preferences
 * each time the form is submitted. On code 0 the new password is encrypted with AESEncryptor and
 * saved as "w100_new_password" before the screen closes. Errors appear in the inline error text,
 * except the offline case, which is a toast.
 */
package com.jalvora.histor.ui.activities.w100;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.network.response.HSW100OKHttps;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.AESEncryptor;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.socks.library.KLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Changes the W100 administrator password (change_account on the W100 login API). Only the admin
 * reaches it (HSW100AccountActivity checks identity "0"). The new password is stored the way the
 * W100 login stores it, so the next automatic login uses it.
 */
public class HSW100ModifyPwdActivity extends BaseActivity {

    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etConfirmPwd;
    private TextView tvError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_base);
        initBaseActivity();
        setCenterTitle(R.string.modify_login_password);
        getLayoutInflater().inflate(R.layout.activity_modify_pwd, (android.view.ViewGroup) findViewById(R.id.container), true);
        etOldPwd = (EditText) findViewById(R.id.et_old_pwd);
        etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
        etConfirmPwd = (EditText) findViewById(R.id.et_confirm_pwd);
        tvError = (TextView) findViewById(R.id.tv_error);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    private void submit() {
        String oldPwd = etOldPwd.getText().toString();
        final String newPwd = etNewPwd.getText().toString();
        // The checks run in order and stop at the first failure: empty fields, then the new
        // password's length, then the confirmation. Only the first message is shown.
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
            tvError.setText(R.string.password_cannot_be_empty);
            return;
        }
        // The new password must be 8 to 16 characters long, both ends included: 7 characters fail,
        // 8 pass, and 17 fail. The old password has no length check.
        if (newPwd.length() < 8 || newPwd.length() > 16) {
            tvError.setText(R.string.password_length_invalid);
            return;
        }
        // The confirmation must match exactly, including letter case.
        if (!newPwd.equals(etConfirmPwd.getText().toString())) {
            tvError.setText(R.string.pwd_disaccord);
            return;
        }
        // Clears an earlier message, so an old error does not stay on screen while the request
        // runs.
        tvError.setText("");
        String saveGatewayHttps = (String) SharedPreferencesUtil.getParam(this, "saveGatewayHttps", "");
        // Offline is reported as a toast, not in the inline error text.
        if (TextUtils.isEmpty(saveGatewayHttps)) {
            ToastUtil.showShortToast(R.string.w100_offline);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", ""));
        params.put("action", "change_account");
        JSONObject body = new JSONObject();
        try {
            body.put("user_name", "admin");
            body.put("old_password", oldPwd);
            body.put("password", newPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HSW100OKHttps.getInstance().post(this, saveGatewayHttps + "/rest/1.1/login", params, body.toString(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A reply without a code reads as -1 and ends in the generic failure message.
                int code = response.optInt("code", -1);
                KLog.e("change_account", "code " + code);
                if (isFinishing()) {
                    return;
                }
                if (code == 0) {
                    // If encryption throws, the error is only logged. The success toast and close
                    // still happen, and the stored password stays as it was.
                    try {
                        SharedPreferencesUtil.setParam(HSW100ModifyPwdActivity.this, "w100_new_password",
                                AESEncryptor.encrypt("<AES_PASSWORD_SEED>", newPwd));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ToastUtil.showShortToast(R.string.modify_success);
                    finish();
                } else if (code == -1103) {
                    tvError.setText(R.string.incorrect_password);
                } else {
                    tvError.setText(R.string.modify_password_fail);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                if (!isFinishing()) {
                    // The same -1103 check is applied to the HTTP status code here. Any other
                    // status shows the generic message.
                    tvError.setText(statusCode == -1103 ? R.string.incorrect_password : R.string.modify_password_fail);
                }
            }
        });
    }
}
