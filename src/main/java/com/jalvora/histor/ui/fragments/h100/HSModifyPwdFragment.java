/*
 * Checks the three password fields locally, then posts the old and new password as a JSON body to
 * the login endpoint of the saved HTTP gateway. The token from ToolUtils.getH100Token and the
 * action go as request parameters. The reply code decides the outcome: 0 stores the new password
 * encrypted in the device record and closes the hosting activity, while other codes or a transport
 * failure write an error under the fields. submit relies on the views bound in onCreateView.
 */
package com.jalvora.histor.ui.fragments.h100;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttps;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.utils.AESEncryptor;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings page "modify login password": the logged-in user changes his own password
 * (change_user_info with the old and the new password). The new one replaces the stored one, so
 * the silent re-login keeps working.
 */
public class HSModifyPwdFragment extends Fragment {

    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etConfirmPwd;
    private TextView tvError;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_modify_pwd, container, false);
        etOldPwd = (EditText) view.findViewById(R.id.et_old_pwd);
        etNewPwd = (EditText) view.findViewById(R.id.et_new_pwd);
        etConfirmPwd = (EditText) view.findViewById(R.id.et_confirm_pwd);
        tvError = (TextView) view.findViewById(R.id.tv_error);
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return view;
    }

    /**
     * The checks run in this order, and the first one that fails sets tvError and stops: empty
     * fields first, then the new password's length, then the confirmation.
     */
    private void submit() {
        String oldPwd = etOldPwd.getText().toString();
        final String newPwd = etNewPwd.getText().toString();
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
            tvError.setText(R.string.password_cannot_be_empty);
            return;
        }
        // Length is counted in chars and must be 8 to 16 inclusive: 8 and 16 pass, 7 and 17 fail.
        if (newPwd.length() < 8 || newPwd.length() > 16) {
            tvError.setText(R.string.password_length_invalid);
            return;
        }
        // An empty confirmation with a valid new password ends here as a mismatch.
        if (!newPwd.equals(etConfirmPwd.getText().toString())) {
            tvError.setText(R.string.pwd_disaccord);
            return;
        }
        // Clears any earlier error before the request, so an old message does not stay on screen
        // while it runs.
        tvError.setText("");
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Without a saved gateway address, no request is built and only a toast is shown.
        if (TextUtils.isEmpty(gateway)) {
            ToastUtil.showShortToast(R.string.network_not_available);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "change_user_info");
        Map<String, String> body = new HashMap<>();
        body.put("password", oldPwd);
        body.put("new_password", newPwd);
        HSH100OKHttps.getInstance().post(getActivity(), gateway + "/rest/1.1/login", params, new Gson().toJson(body), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // The reply can arrive after the fragment has left its activity, when getActivity
                // would be null and the views gone, so such replies are dropped.
                if (!isAdded()) {
                    return;
                }
                // A reply without a code reads as -1 and goes to the generic failure branch; code
                // -1103 selects the incorrect-password message.
                int code = response.optInt("code", -1);
                if (code == 0) {
                    // The password is saved before the activity finishes, so the stored one
                    // matches the new one.
                    savePassword(newPwd);
                    ToastUtil.showShortToast(R.string.modify_success);
                    getActivity().finish();
                } else if (code == -1103) {
                    tvError.setText(R.string.incorrect_password);
                } else {
                    tvError.setText(R.string.modify_password_fail);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                if (isAdded()) {
                    tvError.setText(R.string.modify_password_fail);
                    HSH100Util.responseFailureProc(getActivity(), statusCode);
                }
            }
        });
    }

    /**
     * Stores the password, encrypted with AESEncryptor under FileConstants.H100_SEED, in the
     * current device's record. With no record nothing is saved. An encryption or update error is
     * only printed, so the success toast still follows.
     */
    private void savePassword(String password) {
        HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (device == null) {
            return;
        }
        try {
            device.setPassword(AESEncryptor.encrypt(FileConstants.H100_SEED, password));
            HSDeviceInfo.updateDevice(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
