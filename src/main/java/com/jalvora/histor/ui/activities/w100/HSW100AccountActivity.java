/*
 * Drives the W100 account settings screen. A gesture-password switch is stored as the
 * "isGestureChecked" preference and shows or hides the row for changing the gesture password. That
 * row first asks for the login password and checks it with a POST to the saved gateway. Logout
 * clears the login flag and the access token, stops the device long connection and restarts
 * MainActivity in a new task. The "identity" preference decides whether the change-login-password
 * row responds, and the click listener reads it again on each click.
 */
package com.jalvora.histor.ui.activities.w100;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.network.HSH100OKHttps;
import com.jalvora.histor.network.response.HSW100OKHttps;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.w100.HSEventManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSW100AccountActivity extends BaseActivity {

    private View lineGesture;
    private RelativeLayout rlModifyLoginPwd, rlModifyGesturePwd, rlSwitchAccount;
    private Switch switchGesture;
    private TextView tvLogout;

    /**
     * Mirrors the switch state and the stored "isGestureChecked" flag; setGestureSwitch reads it
     * to decide row visibility.
     */
    private boolean isGestureChecked;
    /**
     * Cached "identity" preference; the value "1" makes the change-login-password row inert.
     */
    private String identity;
    private String saveGateway;//保存的http服务url
    /**
     * Text captured from the confirm dialog when its button is pressed, then sent by verifyPwd as
     * the password field.
     */
    private String verifyLoginPwd;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w100_account);
        initBaseActivity();

        mContext=this;
        setCenterTitle(getString(R.string.account_information));
        setLeftBtn(R.mipmap.back, 0);

        lineGesture = findView(R.id.lineGesture);
        rlModifyLoginPwd = (RelativeLayout) findView(R.id.rlModifyLoginPwd);
        rlModifyGesturePwd = (RelativeLayout) findView(R.id.rlModifyGesturePwd);
        rlSwitchAccount = (RelativeLayout) findView(R.id.rlSwitchAccount);
        switchGesture = (Switch) findView(R.id.switchGesture);
        tvLogout = (TextView) findView(R.id.tvLogout);

        rlModifyLoginPwd.setOnClickListener(clickListener);
        rlModifyGesturePwd.setOnClickListener(clickListener);
        rlSwitchAccount.setOnClickListener(clickListener);
        tvLogout.setOnClickListener(clickListener);

        isGestureChecked = (Boolean) SharedPreferencesUtil.getH100Param(this, "isGestureChecked", false);
        identity = (String) SharedPreferencesUtil.getParam(this, "identity", "");
        if (identity.equals("1")) {
            // This must come after setOnClickListener, because setting a click listener makes a
            // View clickable again; reversing the order would re-enable the row.
            rlModifyLoginPwd.setFocusable(false);
            rlModifyLoginPwd.setClickable(false);
        }
        // Matches row visibility to the stored flag before the switch is shown.
        setGestureSwitch();
        // The switch is set before the listener is attached, so restoring the stored value does
        // not write it back or fire the callback.
        switchGesture.setChecked(isGestureChecked);
        switchGesture.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Updates the field first, then visibility, then persists, so the next onCreate
                // restores the same state.
                isGestureChecked = isChecked;
                setGestureSwitch();
                SharedPreferencesUtil.setH100Param(HSW100AccountActivity.this, "isGestureChecked", isChecked);
            }
        });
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

    /**
     * One listener is shared by every clickable row. The local identity shadows the field so each
     * click re-reads the preference.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String identity;
            switch (v.getId()) {
                case R.id.rlModifyGesturePwd:
                    // The callback reads the shared static DialogUtil.etContent. An empty entry
                    // only shows a toast and leaves the dialog open; otherwise verifyPwd runs and
                    // closes the dialog only on success.
                    DialogUtil.showConfirmPassword(HSW100AccountActivity.this, getString(R.string.verify_login_password), getString(R.string.verify_login_password), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            verifyLoginPwd = DialogUtil.etContent.getText().toString();
                            DialogUtil.etContent.setSingleLine();
                            DialogUtil.etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                            if (ToolUtils.isEmpty(verifyLoginPwd)) {
                                Toast.makeText(HSW100AccountActivity.this, getString(R.string.password_cannot_be_empty), Toast.LENGTH_SHORT).show();
                            } else {
                                verifyPwd();
                            }
                        }
                    });
                    break;
                case R.id.rlModifyLoginPwd:
                case R.id.rl_manmage_password:
                    identity = (String) SharedPreferencesUtil.getParam(HSW100AccountActivity.this, "identity", "");
                    // Navigation happens only while the W100 long connection is online and
                    // identity is "0"; otherwise the click does nothing.
                    if (HSApplication.isW100NewLongConnectOnline && identity.equals("0")) {
                        Intent intent = new Intent(mContext, HSW100ModifyPwdActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.tvLogout:
                    // Logout is local only and runs after the user confirms; the dialog is
                    // dismissed before the activity is replaced.
                    DialogUtil.confirmMessage(HSW100AccountActivity.this, 0, R.string.comfirm_logout_w100_account, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            //退出账号
                            w100NewLogout();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 切换手势密码时，控制手势后面的修改按钮的显示与隐藏
     */
    private void setGestureSwitch() {
        // The row and its divider line are toggled together so no orphan separator remains.
        rlModifyGesturePwd.setVisibility(isGestureChecked ? View.VISIBLE : View.GONE);
        lineGesture.setVisibility(isGestureChecked ? View.VISIBLE : View.GONE);
    }

    /**
     * 修改手势密码时，校验登录密码
     */
    private void verifyPwd() {
        saveGateway = (String) SharedPreferencesUtil.getParam(mContext, "saveGatewayHttps", "");
        // With no saved gateway URL it returns without a request, so the dialog stays open and
        // shows no message.
        if (ToolUtils.isEmpty(saveGateway)) {
            return;
        }
        // The same map is passed both as a map and serialized to JSON, and post receives both
        // forms.
        String url = saveGateway + "/rest/1.1/login";
        Map<String, String> map = new HashMap<>();
        map.put("action", "login");
        map.put("user_name", "admin");
        map.put("password", verifyLoginPwd);
        Gson gson = new Gson();
        String loginString = gson.toJson(map);
        HSH100OKHttps.getInstance().post(this, url, map, loginString, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    // Code 0 closes the shared DialogUtil.dialog. Code -1103 reads remaining_time:
                    // 0 means too many attempts, any other value is shown as the chances left,
                    // e.g. 3 gives "incorrect password,<chance text with 3>". Other codes give no
                    // feedback.
                    if (code == 0) {//成功
                        DialogUtil.dialog.dismiss();
                    } else if (code == -1103) {//返回code异常
                        int remainingTime = response.getInt("remaining_time");
                        if (remainingTime == 0) {//登录过于频繁
                            Toast.makeText(HSW100AccountActivity.this, getString(R.string.password_error_too_munch), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(HSW100AccountActivity.this, getString(R.string.incorrect_password) + "," + getString(R.string.chance,remainingTime), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                // Transport failures are mapped to user messages by HSH100Util from the status
                // code alone.
                HSH100Util.responseFailureProc(HSW100AccountActivity.this, statusCode);
            }
        });
    }

    //w100退出
    private void w100NewLogout() {
        // The login flag and token are cleared before the connection stops and MainActivity
        // starts, so the new task starts logged out.
        SharedPreferencesUtil.setParam(mContext, "isLogin", false);
        SharedPreferencesUtil.setParam(mContext,"w100AccessToken","");
        HSEventManager.getInstance().stopDeviceLongConnection();
        //跳转到首页
        Intent intent = new Intent(mContext, MainActivity.class);
        // NEW_TASK with CLEAR_TASK drops the whole back stack, so Back cannot return to this
        // logged-out screen.
        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Asks the gateway to delete the account with a GET carrying access_token and
     * action=delete_account. It returns early without a token or gateway URL. The logout text is
     * disabled while the request is pending and re-enabled on failure or on a non-zero code. On
     * code 0 it clears isLogin and finishes.
     */
    private void logout() {
        String uploadUrl = (String) SharedPreferencesUtil.getParam(mContext, "saveGatewayHttps", "");
        String accessToken = (String) SharedPreferencesUtil.getParam(HSW100AccountActivity.this, "w100AccessToken", "");
        Map<String, String> attributes = new HashMap<>();
        if (ToolUtils.isEmpty(accessToken)) {
            return;
        }
        attributes.put("access_token", accessToken);
        attributes.put("action", "delete_account");
        if (ToolUtils.isEmpty(uploadUrl)) {
            return;
        }
        uploadUrl = uploadUrl + "/rest/1.1/login";
        tvLogout.setEnabled(false);
        HSW100OKHttps.getInstance().get(this, uploadUrl, attributes, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {//退出成功
                        Toast.makeText(HSW100AccountActivity.this, getString(R.string.logout_success), Toast.LENGTH_SHORT).show();
                        //退出成功后更新登录状态
                        SharedPreferencesUtil.setParam(HSW100AccountActivity.this, "isLogin", false);
                        finish();
                    } else {
                        Toast.makeText(HSW100AccountActivity.this, getString(R.string.logout_failed), Toast.LENGTH_SHORT).show();
                        tvLogout.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                tvLogout.setEnabled(true);
                HSW100Util.responseFailureProc(HSW100AccountActivity.this, statusCode);
            }
        });
    }

    @Override
    public void onTopBarClickLeft() {
        // The top-bar back arrow just closes this screen; the other top-bar callbacks do nothing.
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
