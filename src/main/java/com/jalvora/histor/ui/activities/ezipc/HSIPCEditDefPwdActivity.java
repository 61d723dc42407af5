/*
 * Uses the shared account form for the default camera account. Loading starts at once while the
 * stored account is fetched, and the base handler ends it when a reply arrives. Only the user name
 * from the reply is filled in, and the password is left for the user to type.
 */
package com.jalvora.histor.ui.activities.ezipc;

import android.os.Bundle;
import android.os.Message;

import com.jalvora.histor.R;
import com.jalvora.histor.utils.HSIPCUtil;
import com.jalvora.histor.utils.ToastUtil;

import org.json.JSONObject;

/**
 * Camera settings: changes the default camera account the storage device tries on new cameras
 * (shown first as stored on the device, get_default_account; saved with ipc_set_default_account).
 */
public class HSIPCEditDefPwdActivity extends HSIPCAccountBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle(R.string.ipc);
        loadStart();
        HSIPCUtil.getIPCDefPwd(this, handler);
    }

    @Override
    protected void submit(String user, String password) {
        HSIPCUtil.setIPCDefPwd(this, user, password, handler);
    }

    @Override
    protected void onReply(Message msg) {
        if (msg.what == HSIPCUtil.GETIPCDEFPWD) {
            if (msg.arg1 == 0 && msg.obj instanceof JSONObject) {
                etUser.setText(((JSONObject) msg.obj).optString("username", ""));
            }
        } else if (msg.what == HSIPCUtil.SETIPCDEFPWD) {
            if (msg.arg1 == 0) {
                ToastUtil.showShortToast(R.string.operation_success);
                finish();
            } else {
                // A reply of -2405 shows the password-format text and any other non-zero code the
                // generic failure; the screen stays open for another try.
                showError(getString(msg.arg1 == -2405 ? R.string.ipc_pwd_format_error : R.string.setting_fail));
            }
        }
    }
}
