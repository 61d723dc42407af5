/*
 * Collects a new administrator password twice, checks it locally and sends it with user name admin
 * to the gateway address saved under saveGatewayHttps as a set_account request. On success it
 * immediately logs in with the same credentials through userLogin, which stores login flags, the
 * access token and the encrypted password, registers a W100 device and, for admin, opens the Wi-Fi
 * configuration screen. The load flag, set by loadStart and cleared by loadFinish, blocks both
 * back paths while a request runs. tvError is shared by the text watchers, checkSame and the
 * failure handlers as the single status line. initData must run before initView because initView
 * attaches the focus listener that initData builds.
 */
package com.jalvora.histor.ui.activities.w100new;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.w100.HSSuccessReturnBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.HSW100OKHttps;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.utils.AESEncryptor;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.SoftKeyboardStateWatcher;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.w100.HSEventService;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * img, imgOriginalWidth and imgOriginalHeight are not declared here, so they come from
 * HSHDeviceGuideBaseActivity, as do the top bar and soft keyboard callbacks overridden below.
 */
public class HSWDeviceSetAdminPwdActivity extends HSHDeviceGuideBaseActivity {
    private TextView tvTitle;
    private TextView tvTip;
    private LinearLayout llTip;
    private EditText etPassword;
    private EditText etRepassword;
    private ImageView imgDelPwd;
    private ImageView imgDelRePwd;
    private CheckBox cbPasswprd;
    private CheckBox cbRepasswprd;
    private Button btnConfirm;
    private LinearLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w100_pwd);
        setCenterTitle(getString(R.string.set_password));
        // The focus listener must exist before initView attaches it to the input fields
        initData();
        initView();
    }

    /**
     * Null until initData assigns it; it is shared by both password fields so each one controls
     * both clear icons.
     */
    private View.OnFocusChangeListener focusChangeListener;

    private void initView() {
        root = (LinearLayout) findViewById(R.id.root);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.set_admin_pwd));
        tvTip = (TextView) findViewById(R.id.tv_tip);
        tvTip.setText(getString(R.string.set_admin_pwd_tip));
        tvTip.setVisibility(View.VISIBLE);
        llTip = (LinearLayout) findViewById(R.id.ll_w100_connected);
        llTip.setVisibility(View.GONE);
        img = (ImageView) findViewById(R.id.img);
        // Clearing the foreground image leaves only the background drawable set on the next line
        // visible.
        img.setImageResource(0);
        img.setBackgroundResource(R.mipmap.g_mo_key_w100);
        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        mLoadImg = (ImageView) findViewById(R.id.load_img);
        mLoadText = (TextView) findViewById(R.id.load_tv);
        tvError = (TextView) findViewById(R.id.tv_error);
        tvError.setText(getString(R.string.password_constrain));
        tvError.setTextColor(getResources().getColor(R.color.grey_999999));
        cbPasswprd = (CheckBox) findViewById(R.id.cb_show_password);
        cbPasswprd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 如果选中，显示密码
                int index = etPassword.getSelectionEnd();
                if (isChecked) {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Restores the cursor position read before the switch, so toggling visibility does
                // not move the caret away from where the user was typing.
                etPassword.setSelection(index);
            }
        });
        imgDelPwd = (ImageView) findViewById(R.id.img_del_pwd);
        // The listener reads etPassword only when clicked, so it works even though etPassword is
        // looked up after it is attached.
        imgDelPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPassword.setText("");
                imgDelPwd.setVisibility(View.GONE);
            }
        });

        etPassword = (EditText) findViewById(R.id.et_password);
        etPassword.setHint(getString(R.string.input_admin_pwd));
        // Focus events arrive only after initView has finished, so the listener can safely use
        // imgDelRePwd, which is looked up further down.
        etPassword.setOnFocusChangeListener(focusChangeListener);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit resets the status line to the constraint hint in grey, which replaces
                // any earlier red error from the server or checkSame.
                tvError.setText(getString(R.string.password_constrain));
                tvError.setTextColor(getResources().getColor(R.color.gray_text));
                // Emptiness is checked on trimmed text but the match below uses the raw text; when
                // the field is empty the confirm button keeps whatever state it had. Example: both
                // fields "abcd1234" enables it; typing a further "5" here gives "abcd12345" and
                // disables it.
                if (s.toString().trim().length() == 0) {
                    imgDelPwd.setVisibility(View.GONE);
                } else {
                    imgDelPwd.setVisibility(View.VISIBLE);
                    if (s.toString().equals(etRepassword.getText().toString())) {
                        btnConfirm.setEnabled(true);
                    } else {
                        btnConfirm.setEnabled(false);
                    }
                }

            }
        });

        cbRepasswprd = (CheckBox) findViewById(R.id.cb_show_repassword);
        cbRepasswprd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 如果选中，显示密码
                int index = etRepassword.getSelectionEnd();
                if (isChecked) {
                    etRepassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etRepassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                etRepassword.setSelection(index);
            }
        });
        imgDelRePwd = (ImageView) findViewById(R.id.img_del_repwd);
        imgDelRePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etRepassword.setText("");
                imgDelRePwd.setVisibility(View.GONE);
            }
        });

        etRepassword = (EditText) findViewById(R.id.et_repassword);
        etRepassword.setOnFocusChangeListener(focusChangeListener);
        etRepassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the first field's watcher with the roles swapped, so the button follows
                // whichever field changed last.
                tvError.setText(getString(R.string.password_constrain));
                tvError.setTextColor(getResources().getColor(R.color.gray_text));
                if (s.toString().trim().length() == 0) {
                    imgDelRePwd.setVisibility(View.GONE);
                } else {
                    imgDelRePwd.setVisibility(View.VISIBLE);
                    // Compares against the other field's current text, so the button is enabled
                    // only when both strings are exactly equal, including spaces and case.
                    if (s.toString().equals(etPassword.getText().toString())) {
                        btnConfirm.setEnabled(true);
                    } else {
                        btnConfirm.setEnabled(false);
                    }
                }

            }
        });

        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first field is validated here; equality with the second field is
                // enforced only through the button's enabled state.
                String strPwd = etPassword.getText().toString();
                // Length is counted in chars: 8 to 16 inclusive passes, so "abcdefg" (7) is too
                // short and a 17-char string is too long.
                if (strPwd.length() < 8) {
                    ToastUtil.showShortToast(getString(R.string.password_length_too_short));
                    return;
                }
                if (strPwd.length() > 16) {
                    ToastUtil.showShortToast(getString(R.string.password_over_length));
                    return;
                }
                // getBytes uses the platform default charset, UTF-8 on Android, where any
                // non-ASCII character takes more than one byte. Example: "passwörd1" has 9 chars
                // but 10 bytes, so it is rejected with the format error.
                if (strPwd.getBytes().length != strPwd.length()) {
                    ToastUtil.showShortToast(getString(R.string.password_format_error));
                    return;
                }
                setW100AdminPwd(strPwd);
            }
        });

        // 获得软键盘的布局,并且添加状态监听器
        SoftKeyboardStateWatcher softKeyboardStateWatcher = new SoftKeyboardStateWatcher(root, HSWDeviceSetAdminPwdActivity.this);
        // Closing the keyboard is the only moment checkSame runs, so the red mismatch message
        // appears then rather than on every keystroke.
        softKeyboardStateWatcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardSize) {
            }

            @Override
            public void onSoftKeyboardClosed() {
                checkSame();
            }
        });

        // Panning keeps the window size fixed while the keyboard is open; the image is shrunk
        // separately in onActivitySoftKeyboardOpened.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Shows the loading overlay, which also disables both fields and the button, before the
     * request is built and sent.
     */
    private void setW100AdminPwd(String strPwd) {
        loadStart("");
        gotoCreateAdmin(strPwd);
    }

    /**
     * The body is a Gson map with user_name admin, password and, when the previous screen passed
     * one, wifi_password, sent with header action=set_account to the same /rest/1.1/login path
     * that userLogin uses.
     */
    private void gotoCreateAdmin(final String chkPwd) {
        String ip = (String) SharedPreferencesUtil.getParam(this, "saveGatewayHttps", "");
        Map headers = new HashMap<>();
        headers.put("action", "set_account");
        Map param = new HashMap<>();
        param.put("user_name", "admin");
        if (chkPwd != null) {
            param.put("password", chkPwd);
        }
        if (wifiPwd != null) {
            param.put("wifi_password", wifiPwd);
        }
        // A null map value is skipped by Gson's default settings, so a missing wifi_password
        // leaves that key out of the body.
        String strData = new Gson().toJson(param);
        // With no saved gateway address nothing is sent and no callback runs.
        if (ip == null || ip.length() == 0) {
            return;
        }
        HSW100OKHttps.getInstance().post(this, ip + "/rest/1.1/login", headers, strData, new GsonResponseHandler<HSSuccessReturnBean>() {
            @Override
            public void onSuccess(int statusCode, HSSuccessReturnBean response) {
                loadFinish();
                KLog.e("jdx set_count " + response.toString());
                // Only code 0 continues; any other code just hides the overlay. On 0 the admin is
                // marked created and activated, identity is set to "0", and login follows at once
                // with the password just set.
                if (response.getCode() == 0) {
                    try {
                        SharedPreferencesUtil.setParam(HSWDeviceSetAdminPwdActivity.this, "w100AdminCreated", true);
                        SharedPreferencesUtil.setParam(HSWDeviceSetAdminPwdActivity.this, "w100isActivated", true);
                        SharedPreferencesUtil.setParam(HSWDeviceSetAdminPwdActivity.this, "identity", "0");
                        userLogin(HSWDeviceSetAdminPwdActivity.this, "admin", chkPwd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                KLog.e("jdx set_count", "onFailure: =====" + statusCode + "  response:" + response);
                loadFinish();
                // The status line turns red before the branch runs, so the toast branches leave
                // the earlier text showing in red.
                tvError.setTextColor(getResources().getColor(R.color.Cff424f));
                // -1102 sends the user to the login screen with user admin and closes this screen;
                // the other numeric codes only change the status line.
                if (statusCode == -1102) {
                    ToastUtil.showLongToast(getString(R.string.device_activated));
                    Intent intent = new Intent(HSWDeviceSetAdminPwdActivity.this, HSWDeviceUserLoginActivity.class);
                    intent.putExtra("user", "admin");
                    startActivity(intent);
                    finish();
                } else if (statusCode == -1105) {
                    tvError.setText(getString(R.string.risk_password));
                } else if (statusCode == -1106) {
                    tvError.setText(getString(R.string.weak_password));
                } else if (statusCode == -1) {
                    tvError.setText(getString(R.string.operation_fail));
                } else if (statusCode == -2037) {
                    tvError.setText(getString(R.string.connection_must_be_ssl));
                } else if (response.contains("404")) {
                    ToastUtil.showShortToast(getString(R.string.old_w100_add_tip));
                } else {
                    ToastUtil.showShortToast(getString(R.string.net_error));
                }
                // Runs after every branch, including -1102 where this activity has already been
                // finished.
                SharedPreferencesUtil.setParam(HSWDeviceSetAdminPwdActivity.this, "w100AdminCreated", false);
            }
        });
    }

    /**
     * Public so it can be given another context; the mode header is "0" for admin and "1" for any
     * other user, and the request goes to the same login path with action=login.
     */
    public void userLogin(final Context context, final String user, final String password) {
        loadStart("");
        String ip = (String) SharedPreferencesUtil.getParam(context, "saveGatewayHttps", "");
        Map headers = new HashMap<>();
        headers.put("action", "login");
        if (user.equals("admin")) {
            headers.put("mode", "0");
        } else {
            headers.put("mode", "1");
        }
        // org.json is used here, unlike the Gson map in gotoCreateAdmin; a JSONException is only
        // printed and the body is still sent.
        JSONObject param = new JSONObject();
        try {
            param.put("user_name", user);
            param.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (ip == null || ip.length() == 0) {
            return;
        }
        HSW100OKHttps.getInstance().post(context, ip + "/rest/1.1/login", headers, param.toString(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                loadFinish();
                KLog.e("jdx login", "onSuccess: =====" + statusCode);
                try {
                    String accessTokenCode;
                    // The response key contains a space and must match exactly; its presence alone
                    // marks a successful login.
                    if (response.has("access_token code")) {
                        accessTokenCode = (String) response.get("access_token code");
                        SharedPreferencesUtil.setParam(context, "isLogin", true);
                        SharedPreferencesUtil.setParam(context, "isOnline", true);
                        SharedPreferencesUtil.setParam(context, "isW100Add", true);
                        SharedPreferencesUtil.setParam(context, "w100AccessToken", accessTokenCode);
                        try {
                            // The password is stored only in encrypted form; if encryption throws,
                            // nothing is stored under w100_new_password and the login still goes
                            // on.
                            String strPass = AESEncryptor.encrypt("AES_SEED_PLACEHOLDER", password);
                            SharedPreferencesUtil.setParam(context, "w100_new_password", strPass);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        KLog.e("jdx accessTokenCode", "onSuccess");
                        HSEventService.getEventManager().buildLongConnection();
                        // Only admin gets the event notice connection, the system time call and
                        // the Wi-Fi configuration screen; this activity is not finished here and
                        // stays in the back stack.
                        if (user.equals("admin")) {
                            SharedPreferencesUtil.setParam(context, "identity", "0");
                            HSEventService.getEventManager().eventNoticeConnection();
                            HSW100Util.setSystemTime(context);
                            Intent intent = new Intent(context, HSSTAWiFiConfigActivity.class);
                            context.startActivity(intent);
                        }
                        HSW100Util.getFirmwareVersion();
                        // The W100 device is written to the static HSDeviceInfo and persisted as
                        // currentSN before the clone, so a CloneNotSupportedException skips only
                        // the HSDeviceManager registration.
                        HSDeviceInfo.CURRENT_SN = "W100";
                        SharedPreferencesUtil.setPersistentData(context, "currentSN", HSDeviceInfo.CURRENT_SN);
                        HSDeviceBean info = new HSDeviceBean();
                        info.setSn("W100");
                        info.setModel("W100");
                        HSDeviceInfo.replaceDevice(info);
                        try {
                            HSDeviceBean w100Device = info.clone();
                            HSDeviceManager.getInstance().addDevice(w100Device);
                            HSDeviceManager.getInstance().setCurrentDevice(w100Device);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    } else if (response.has("code")) {
                        String msg = (String) response.get("msg");
                        int code = (int) response.get("code");
                        // Server error codes each map to a toast, except -1002, which resets the
                        // app.
                        switch (code) {
                            case -1100://设备未初始化
                                ToastUtil.showShortToast(context.getString(R.string.h100_not_activated));
                                break;
                            case -1107://游客未激活
                                ToastUtil.showShortToast(context.getString(R.string.guest_not_active));
                                break;
                            case -1104://密码错误次数过多
                                ToastUtil.showShortToast(context.getString(R.string.password_error_too_munch));
                                break;
                            case -1103:
                                // Example: remaining_time 3 formats wrong_password with 3; 0 shows
                                // the too-many-attempts message instead.
                                int remainingTime = (int) response.getInt("remaining_time");

                                if (remainingTime == 0) {
                                    ToastUtil.showShortToast(context.getString(R.string.password_error_too_munch));//密码错误次数过多
                                } else {
                                    ToastUtil.showShortToast(String.format(context.getString(R.string.wrong_password), remainingTime));//密码错误还剩n次
                                }
                                break;
                            // Every saved preference is cleared before MainActivity starts in a
                            // new task with the old one cleared, so the app restarts with no login
                            // state.
                            case -1002:
                                Intent intent = new Intent(context, MainActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                SharedPreferencesUtil.clearAllData(context);
                                HSApplication.bAdminStopShare = true;
                                context.startActivity(intent);
                                break;
                            // -1 falls through to the default message, as does any code not
                            // listed.
                            case -1:
                            default:
                                ToastUtil.showShortToast(context.getString(R.string.operation_fail));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                loadFinish();
                KLog.e("jdx login", "onFailure: =====" + statusCode + "error_msg" + response);
                // A 404 in the error text shows a specific tip; every other failure, status code
                // included, shows the generic network error.
                if (response.contains("404")) {
                    ToastUtil.showShortToast(context.getString(R.string.old_w100_login_tip));
                } else {
                    ToastUtil.showShortToast(getString(R.string.net_error));
                }
            }
        });
    }

    /**
     * Set from the wifi_pwd extra in initData; null when the previous screen sent none, and then
     * it is left out of the set_account body.
     */
    private String wifiPwd;

    private void initData() {
        wifiPwd = getIntent().getStringExtra("wifi_pwd");
        // The log only records whether a Wi-Fi password arrived, masking its value.
        KLog.e("上一步保存的WiFi密码：" + (wifiPwd == null ? "null" : "***"));

        // Shows the clear icon only for the focused field that has text and hides the other
        // field's icon; a field losing focus hides its own icon.
        focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                switch (v.getId()) {
                    case R.id.et_password:
                        if (hasFocus && !"".equals(etPassword.getText().toString())) {
                            imgDelPwd.setVisibility(View.VISIBLE);
                            imgDelRePwd.setVisibility(View.GONE);
                        } else {
                            imgDelPwd.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.et_repassword:
                        if (hasFocus && !"".equals(etRepassword.getText().toString())) {
                            imgDelPwd.setVisibility(View.GONE);
                            imgDelRePwd.setVisibility(View.VISIBLE);
                        } else {
                            imgDelRePwd.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Does nothing until both fields have text. Example: "abcd1234" and "abcd1243" disables the
     * button and shows the red mismatch message; equal text only re-enables it and leaves the
     * status line unchanged.
     */
    private void checkSame() {
        if (TextUtils.isEmpty(etPassword.getText()) || TextUtils.isEmpty(etRepassword.getText())) {
            return;
        }
        if (etRepassword.getText().toString().equals(etPassword.getText().toString())) {
            btnConfirm.setEnabled(true);
        } else {
            tvError.setText(getString(R.string.pwd_disaccord));
            tvError.setTextColor(getResources().getColor(R.color.Cff424f));
            btnConfirm.setEnabled(false);
        }
    }

    /**
     * Called only for touches no child view consumed; while a view has focus it hides the keyboard
     * and returns that result without calling super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null) {
            //点击空白位置 隐藏软键盘
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onTopBarClickRight() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onActivitySoftKeyboardOpened(int keyboardSize) {
        // Sizes are measured at opening so the close callback can restore them. Example: screen
        // height 2000 and keyboard 800 give ratio 0.6, so a 300x300 image becomes 180x180,
        // centred.
        if (img != null) {
            imgOriginalHeight = img.getMeasuredHeight();
            imgOriginalWidth = img.getMeasuredWidth();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float screenHeight = metrics.heightPixels;
            float actualRatio = (screenHeight - keyboardSize) / screenHeight;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (imgOriginalWidth * actualRatio), (int) (imgOriginalHeight * actualRatio));
            params.gravity = Gravity.CENTER;
            img.setLayoutParams(params);
            root.requestLayout();
        }
    }

    @Override
    public void onActivitySoftKeyboardClosed() {
        if (img != null) {
            // Reuses the width and height saved when the keyboard opened.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imgOriginalWidth, imgOriginalHeight);
            params.gravity = Gravity.CENTER;
            img.setLayoutParams(params);
            root.requestLayout();
        }
    }

    /**
     * True from loadStart until loadFinish; both the top bar left button and the hardware back key
     * are ignored while it is set.
     */
    private Boolean load = false;
    private RelativeLayout mLoadLayout;
    private ImageView mLoadImg;
    private TextView mLoadText;
    private TextView tvError;
    /**
     * Assigned in loadStart; loadFinish reads it, so it expects loadStart to have run first.
     */
    private AnimationDrawable animaition;

    @Override
    public void onTopBarClickCenter() {

    }

    /**
     * Also disables both fields and the confirm button; a running animation is stopped first so
     * start begins again from the first frame.
     */
    private void loadStart(String content) {
        load = true;
        mLoadLayout.setVisibility(View.VISIBLE);
        btnConfirm.setEnabled(false);
        etPassword.setEnabled(false);
        etRepassword.setEnabled(false);
        mLoadImg.setImageResource(0);
        mLoadImg.setBackgroundResource(R.drawable.loading);
        animaition = (AnimationDrawable) mLoadImg.getBackground();
        mLoadText.setText(content);
        if (animaition.isRunning()) {
            animaition.stop();
        }
        animaition.start();
    }

    @Override
    public void onTopBarClickLeft() {
        if (!load) {
            finish();
        }
    }

    private void loadFinish() {
        load = false;
        mLoadLayout.setVisibility(View.GONE);
        // Re-enables confirm whether or not the two fields match; the next edit or checkSame
        // updates it again.
        btnConfirm.setEnabled(true);
        etPassword.setEnabled(true);
        etRepassword.setEnabled(true);
        if (animaition.isRunning()) {
            animaition.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Sets the base screen's bottom progress to 0 each time this screen resumes.
        setBottomProgress(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onTopBarClickRightSecond() {
    }

    // 点击自动收起键盘
    // 需要重写dispatchTouchEvent方法获取点击事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts only on ACTION_DOWN, once per gesture, and then passes the event on through super
        // so the tapped view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 是否触摸在指定view上面,对某个控件过滤
    private boolean isShouldHideInput(View v, MotionEvent ev) {
        // Returns true only when the focused view is an EditText and the touch is outside its
        // bounds; the bounds are strict, so a touch exactly on an edge also counts as outside.
        if (v != null && (v instanceof EditText)) {
            // 获取控件location对象
            int location[] = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    // 获取InputMethodManager，隐藏软键盘
    private void hideSoftInput(IBinder token) {
        // A null token means no focused window, so nothing is hidden; HIDE_NOT_ALWAYS leaves a
        // keyboard that was opened explicitly showing.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // While a request runs, back returns false without calling super, so the activity is
            // not closed mid-request.
            if (load){
                return false;
            }else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
