/*
 * Account settings screen for an H100 device, covering three jobs: the gesture-password switch,
 * verifying the login password before a gesture password change, and logging out. The switch state
 * is kept in the isGestureChecked field and mirrored to the H100 shared preference of the same
 * name, and it decides whether the gesture rows are shown. The HTTP gateway read once in onCreate
 * is the base for both network calls, which POST to /rest/1.1/login with different actions. The
 * confirm dialog stores the typed password in a field before verifyPwd reads it. On a successful
 * logout the socket, online decompress connection and reconnect timer are torn down, the current
 * device is marked logged out, and the screen finishes with RESULT_OK.
 */
package com.jalvora.histor.ui.activities.h100;

import android.content.DialogInterface;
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
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.h100.H100AllEventDetector;
import com.jalvora.histor.kutil.SP;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttps;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.transferlist.onlinedecompress.DecompressManager;
import com.jalvora.histor.ui.activities.HSSettingBaseActivity;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSH100AccountActivity extends BaseActivity {
    private RelativeLayout rlModifyLoginPwd;
    private RelativeLayout rlModifyGesturePwd;
    private RelativeLayout rlSwitchAccount;
    private Switch switchGesture;
    private View lineGesture;
    private TextView tvLogout;
    /**
     * Mirrors both the switch and the stored "isGestureChecked" preference; setGestureSwitch reads
     * it to show or hide the gesture rows.
     */
    private boolean isGestureChecked;
    /**
     * HTTP gateway base URL, read once in onCreate; when it is empty, verifyPwd and logout return
     * without sending anything.
     */
    private String saveGateway;
    /**
     * Written by the confirm-password dialog immediately before verifyPwd is called, which sends
     * it as the password.
     */
    private String verifyLoginPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h100_account);

        initBaseActivity();
        setCenterTitle(getString(R.string.account_information));
        setLeftBtn(R.mipmap.back, 0);

        lineGesture = findView(R.id.lineGesture);
        rlModifyLoginPwd = (RelativeLayout) findView(R.id.rlModifyLoginPwd);
        rlModifyGesturePwd = (RelativeLayout) findView(R.id.rlModifyGesturePwd);
        rlSwitchAccount = (RelativeLayout) findView(R.id.rlSwitchAccount);
        switchGesture = (Switch) findView(R.id.switchGesture);
        tvLogout = (TextView) findView(R.id.tvLogout);
        tvLogout.setText(StringDeviceUitl.getStringByDevice(R.string.logout_account,-1));
        rlModifyLoginPwd.setOnClickListener(clickListener);
        rlModifyGesturePwd.setOnClickListener(clickListener);
        rlSwitchAccount.setOnClickListener(clickListener);
        tvLogout.setOnClickListener(clickListener);

        // The stored value comes back as an Object and is cast to boolean; false is used when
        // nothing has been saved yet.
        isGestureChecked = (boolean) SharedPreferencesUtil.getH100Param(this, "isGestureChecked", false);
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        setGestureSwitch();

        // The initial state is set before the listener is attached, so loading the saved value
        // does not fire the listener and write the preference back.
        switchGesture.setChecked(isGestureChecked);
        switchGesture.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The field is updated first because setGestureSwitch reads it; the new value is
                // then persisted so onCreate restores it next time.
                isGestureChecked = b;
                setGestureSwitch();
                SharedPreferencesUtil.setH100Param(HSH100AccountActivity.this, "isGestureChecked", b);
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
     * 设置手势密码开关
     */
    private void setGestureSwitch() {
        // The modify-gesture row and its divider line are shown together only while the gesture
        // switch is on, and removed from layout (GONE) otherwise.
        rlModifyGesturePwd.setVisibility(isGestureChecked ? View.VISIBLE : View.GONE);

        lineGesture.setVisibility(isGestureChecked ? View.VISIBLE : View.GONE);
    }

    /**
     * 验证登录密码
     */
    private void verifyPwd() {
        // Without a gateway there is no URL to post to, so the confirm dialog simply stays open.
        if (ToolUtils.isEmpty(saveGateway))
            return;

        Map params = new HashMap();
        params.put("action", "login");
        params.put("user_name", "admin");
        params.put("password", verifyLoginPwd);

        // The same map is serialized by Gson into a JSON body with action, user_name and password,
        // and is also passed as params.
        String bodystr = new Gson().toJson(params);
        HSH100OKHttps.getInstance().post(this, saveGateway + "/rest/1.1/login", params, bodystr, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    // Only code 0 closes the dialog, through the static DialogUtil.dialog; codes
                    // other than 0 and -1103 produce no feedback.
                    if (code == 0) {
                        DialogUtil.dialog.dismiss();
                    } else if (code == -1103) {//请尝试%s次
                        int remainingTime = response.getInt("remaining_time");
                        // With remaining_time 0, the too-many-errors message is shown. With
                        // remaining_time 3, the toast is the incorrect-password text, a comma, and
                        // the chance string formatted with 3.
                        if (remainingTime == 0)
                            Toast.makeText(HSH100AccountActivity.this, getString(R.string.password_error_too_munch), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(HSH100AccountActivity.this, getString(R.string.incorrect_password) + "," + getString(R.string.chance,remainingTime), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A response missing "code" or "remaining_time" lands here and is only logged,
                    // so no toast appears.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // Transport or HTTP failures are handed to the shared H100 handler along with the
                // status code.
                HSH100Util.responseFailureProc(HSH100AccountActivity.this,statusCode);
            }
        });
    }

    /**
     * 退出登录
     */
    private void logout() {
        Map params = new HashMap();
        String h100Token = ToolUtils.getH100Token();
        // Logout needs the current H100 access token; with none, nothing is sent and the button is
        // left untouched.
        if (ToolUtils.isEmpty(h100Token))
            return;

        params.put("access_token", h100Token);
        params.put("action", "logout");
        // This check comes after the params are filled but before the button is disabled, so an
        // early return leaves logout clickable.
        if (ToolUtils.isEmpty(saveGateway))
            return;

        // Disabling the button blocks repeat taps while the request is in flight; the failure
        // paths below turn it back on.
        tvLogout.setEnabled(false);
        String paramsJson = new Gson().toJson(params);
        HSH100OKHttps.getInstance().post(this, saveGateway + "/rest/1.1/login", params, paramsJson, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        //退出socket
                        H100AllEventDetector.disconnect();
                        //退出在线解压连接
                        DecompressManager.getInstance().cancelZipConnect();
                        //退出重连
                        H100AllEventDetector.cancelReconnectTimer();

                        Toast.makeText(HSH100AccountActivity.this, getString(R.string.logout_success), Toast.LENGTH_SHORT).show();

                        // Looks up the current device by CURRENT_SN, sets its login flag to 0 and
                        // writes it back.
                        HSDeviceBean bean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                        bean.setIsLogin(0);
                        HSDeviceInfo.updateDevice(bean);

                        // Music and document sort modes for the device are reset to
                        // SORT_TYPE_BY_TIME_DOWN after logout.
                        SP.deviceSet("music_file_sort_mode", HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN);
                        SP.deviceSet("doc_file_sort_mode", HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN);

                        // Clears the application-wide flag marking a pending H100 album backup
                        // task.
                        if (HSApplication.hasBackupAlbumH100Task) {
                            HSApplication.hasBackupAlbumH100Task = false;
                        }

                        // RESULT_OK tells the caller that logout completed; the left top-bar
                        // button finishes without setting a result.
                        setResult(RESULT_OK);
                        finish();
                    } else {//登出失败
                        Toast.makeText(HSH100AccountActivity.this, getString(R.string.logout_failed), Toast.LENGTH_SHORT).show();
                        // Re-enabling the button lets the user retry after the server rejects the
                        // logout.
                        tvLogout.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // Network failure also restores the button before the shared failure handler runs.
                tvLogout.setEnabled(true);
                HSH100Util.responseFailureProc(HSH100AccountActivity.this,statusCode);
            }
        });
    }

    /**
     * A single listener serves all four rows and dispatches on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rlModifyLoginPwd://修改登录密码
                    UmAppUtil.onUserClick("admin_changePassWord");
                    startActivity(HSSettingBaseActivity.createIntent(HSH100AccountActivity.this, R.string.modify_login_password));
                    break;
                case R.id.rlModifyGesturePwd://修改手势密码
                    // The View listener passed in runs when the dialog is confirmed; it reads the
                    // text from the static DialogUtil.etContent.
                    DialogUtil.showConfirmPassword(HSH100AccountActivity.this, getString(R.string.verify_login_password), getString(R.string.verify_login_password), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            verifyLoginPwd = DialogUtil.etContent.getText().toString();
                            // The single-line and 16-character limits are applied to the input
                            // field on each confirm tap, after its text has been read.
                            DialogUtil.etContent.setSingleLine();
                            DialogUtil.etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                            // An empty password shows a toast and sends no request, leaving the
                            // dialog open.
                            if (ToolUtils.isEmpty(verifyLoginPwd)) {
                                Toast.makeText(HSH100AccountActivity.this, getString(R.string.password_cannot_be_empty), Toast.LENGTH_SHORT).show();
                            } else {
                                verifyPwd();
                            }

                        }
                    });
                    break;
                // The switch-account row accepts taps but does nothing.
                case R.id.rlSwitchAccount:
                    //暂时没有做此功能

                    break;
                case R.id.tvLogout:
                    DialogUtil.confirmMessage(HSH100AccountActivity.this, 0, R.string.comfirm_logout_h100_account, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The confirmation dialog is closed before the logout request starts.
                            dialog.dismiss();
                            logout();
                        }
                    });
                    break;
            }
        }
    };

    @Override
    public void onTopBarClickLeft() {
        // Closes the screen without setting a result.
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
