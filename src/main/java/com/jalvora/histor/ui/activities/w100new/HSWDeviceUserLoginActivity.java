/*
 * Shows a password screen for logging into the W100 device as admin or guest, picked by the "user"
 * intent extra, and posts the credentials to the gateway's REST login endpoint. onCreate builds
 * the views, then initData fits the labels, image and focus listener to the role. The confirm
 * button calls W100UserLogin, which shows the loading overlay and hands off to userLogin. A reply
 * carrying a token stores login flags, the token and the encrypted password, opens event
 * connections, registers a W100 device and restarts MainActivity in a cleared task, while error
 * codes become toasts. The load flag, set by loadStart and cleared by loadFinish, blocks leaving
 * the screen while a request is running.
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

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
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

public class HSWDeviceUserLoginActivity extends HSHDeviceGuideBaseActivity {

    private LinearLayout root;
    private TextView tvTitle;
    private TextView tvTip;
    private EditText etPassword;
    private ImageView imgDelPwd;
    private Button btnConfirm;
    private CheckBox cbPasswprd;

    private RelativeLayout mLoadLayout;
    private ImageView mLoadImg;


    private TextView mLoadText;
    private AnimationDrawable animation;
    private String user;

    /**
     * True from loadStart until loadFinish; onKeyDown and onTopBarClickLeft read it to refuse
     * leaving the screen mid-request.
     */
    private Boolean load = false;

    /**
     * Built in initData and attached to etPassword there; it shows the delete icon only while the
     * field has focus and holds text.
     */
    private View.OnFocusChangeListener focusChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w100_login);
        setCenterTitle(getString(R.string.input_password));
        initView();
        initData();

    }

    private void initView() {
        root = (LinearLayout) findViewById(R.id.root);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        img = (ImageView) findViewById(R.id.img);
        // Clears the image source so that only the role-specific background set in initData is
        // drawn.
        img.setImageResource(0);

        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        mLoadImg = (ImageView) findViewById(R.id.load_img);
        mLoadText = (TextView) findViewById(R.id.load_tv);

        cbPasswprd = (CheckBox) findViewById(R.id.cb_show_password);
        cbPasswprd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Swapping the transformation method resets the selection, so the caret position
                // is saved here and restored afterwards to keep the cursor where the user was
                // typing.
                int index = etPassword.getSelectionEnd();
                if (isChecked) {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                etPassword.setSelection(index);
            }
        });

        imgDelPwd = (ImageView) findViewById(R.id.img_del_pwd);
        imgDelPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the delete icon together with clearing the text.
                etPassword.setText("");
                imgDelPwd.setVisibility(View.GONE);
            }
        });

        etPassword = (EditText) findViewById(R.id.et_password);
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
                // Whitespace-only input counts as empty: the delete icon is hidden and the method
                // returns early, so the confirm button keeps whatever enabled state it had before.
                if (s.toString().trim().length() == 0) {
                    imgDelPwd.setVisibility(View.GONE);
                    return;
                } else {
                    imgDelPwd.setVisibility(View.VISIBLE);
                }
                // Reached only with non-blank text, so the confirm button is enabled here.
                if (!TextUtils.isEmpty(s.toString())) {
                    btnConfirm.setEnabled(true);

                } else {
                    btnConfirm.setEnabled(false);

                }
            }
        });


        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the role string read from the intent in initData.
                W100UserLogin(user);
            }
        });

        // Both keyboard callbacks registered here do nothing; the image resizing happens in
        // onActivitySoftKeyboardOpened and onActivitySoftKeyboardClosed below.
        new SoftKeyboardStateWatcher(root, this).addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {

            }

            @Override
            public void onSoftKeyboardClosed() {

            }
        });
        // Pan mode moves the window up to keep the focused field visible instead of resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }
    /**
     * The overlay is shown with an empty message, and any role other than exactly "admin" is sent
     * as "guest".
     */
    private void W100UserLogin(String user) {
        loadStart("");
        if (user.equals("admin")) {
            userLogin(HSWDeviceUserLoginActivity.this, "admin", etPassword.getText().toString());
        } else {
            userLogin(HSWDeviceUserLoginActivity.this, "guest", etPassword.getText().toString());
        }


    }

    private void initData() {
        // Role chosen by the launching screen; any value other than "admin" gets the guest title,
        // hint and image.
        user = getIntent().getStringExtra("user");
        if (user.equals("admin")) {
            tvTitle.setText(getString(R.string.admin_login));
            tvTip.setText(getString(R.string.admin_login_tip));
            etPassword.setHint(getString(R.string.input_admin_pwd));
            img.setBackgroundResource(R.mipmap.g_admin);

        } else {
            tvTitle.setText(getString(R.string.guest_login));
            tvTip.setText("");
            etPassword.setHint(getString(R.string.input_wifi_password));
            img.setBackgroundResource(R.mipmap.g_guest);

        }

        focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Switches on the view id, so only et_password reacts even if the listener is
                // attached to other views.
                switch (view.getId()) {
                    case R.id.et_password: {
                        if (hasFocus && !"".equals(etPassword.getText().toString())) {
                            imgDelPwd.setVisibility(View.VISIBLE);
                        } else {
                            imgDelPwd.setVisibility(View.GONE);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        };
        etPassword.setOnFocusChangeListener(focusChangeListener);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that no child view consumes hides the keyboard whenever a view has focus, and
        // the method returns the hide result instead of calling super.
        if (getCurrentFocus() != null) {
            InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
            return manager.hideSoftInputFromWindow(HSWDeviceUserLoginActivity.this.getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onTopBarClickLeft() {
        // The top-bar back button is ignored while a login request is pending.
        if (!load)
            finish();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {
        // Opens MainActivity in a fresh task, so this screen and everything below it leave the
        // back stack.
        Intent intent = new Intent(HSWDeviceUserLoginActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


    @Override
    public void onActivitySoftKeyboardOpened(int height) {
        if (img != null) {
            // Records the image's measured size before shrinking it, so
            // onActivitySoftKeyboardClosed can restore it; img and these size fields come from the
            // base activity.
            imgOriginalHeight = img.getMeasuredHeight();
            imgOriginalWidth = img.getMeasuredWidth();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Scale is the share of screen height left above the keyboard: for a 2000 px screen
            // and an 800 px keyboard it is 0.6, so a 300x300 image becomes 180x180, centred.
            float scale = (dm.heightPixels - height) / (float) dm.heightPixels;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (imgOriginalWidth * scale), (int) (imgOriginalHeight * scale));
            layoutParams.gravity = Gravity.CENTER;
            img.setLayoutParams(layoutParams);
            root.requestLayout();
        }
    }

    @Override
    public void onActivitySoftKeyboardClosed() {
        if (img != null) {
            // Restores the size saved when the keyboard opened.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imgOriginalWidth, imgOriginalHeight);
            layoutParams.gravity = Gravity.CENTER;
            img.setLayoutParams(layoutParams);
            root.requestLayout();
        }
    }

    public void userLogin(final Context context, final String user, final String password) {

        // Gateway base URL saved earlier; when it is empty, no request is sent and only the
        // loading overlay is dismissed in the else branch.
        String saveGatewayHttps = (String) SharedPreferencesUtil.getParam(context, "saveGatewayHttps", "");

        Map<String, String> paramMapKey = new HashMap<>();
        paramMapKey.put("action", "login");
        // Mode "0" means admin and "1" means guest; these travel as request parameters, while the
        // JSON body carries user_name and password.
        if (user.equals("admin")) {
            paramMapKey.put("mode", "0");
        } else {
            paramMapKey.put("mode", "1");
        }


        JSONObject object = new JSONObject();
        try {
            object.put("user_name", user);
            object.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (saveGatewayHttps.length() != 0 && saveGatewayHttps != null) {
            // Appends the REST login path to the saved gateway base URL.
            String urlH100FirmwareVersion = saveGatewayHttps + "/rest/1.1/login";

            HSW100OKHttps.getInstance().post(context, urlH100FirmwareVersion, paramMapKey, object.toString(), new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // loadFinish runs first on every reply, so the overlay is cleared whichever
                    // branch follows.
                    loadFinish();
                    KLog.e("dev login", "onSuccess: =====" + statusCode);
                    try {
                        // The success key contains a space; the "code" key is checked only when
                        // this key is absent, and a reply with neither key changes nothing.
                        if(response.has("access_token code")){
                            String accessTokenCode = (String) response.get("access_token code");
                            SharedPreferencesUtil.setParam(context, "isLogin", true);
                            SharedPreferencesUtil.setParam(context, "isOnline", true);
                            SharedPreferencesUtil.setParam(context, "isW100Add", true);
                            SharedPreferencesUtil.setParam(context, "w100AccessToken", accessTokenCode);
                            try {
                                // The password is stored encrypted under "w100_new_password"; if
                                // encryption throws, the error is only logged and login continues
                                // without saving it.
                                String encrypt = AESEncryptor.encrypt("<AES_PASSWORD_SEED>", password);
                                SharedPreferencesUtil.setParam(context, "w100_new_password", encrypt);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            KLog.e("dev accessTokenCode", "onSuccess: token received");

                            // Every role gets the long connection; admin also opens the event
                            // notice connection and sets the device time, and the saved identity
                            // "0" or "1" mirrors the mode value.
                            HSEventService.getEventManager().buildLongConnection();
                            if(user.equals("admin")){
                                SharedPreferencesUtil.setParam(context, "identity", "0");
                                HSEventService.getEventManager().eventNoticeConnection();
                                HSW100Util.setSystemTime(context);
                            }else{
                                SharedPreferencesUtil.setParam(context, "identity", "1");
                            }
                            HSW100Util.getFirmwareVersion();


                            // The fixed serial "W100" becomes the current SN and is also saved
                            // persistently; a clone of the bean, a separate object from the one
                            // given to replaceDevice, is added to HSDeviceManager and made
                            // current. If cloning fails, that step is skipped and MainActivity
                            // still starts.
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
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // The launch is tagged with is_from_w100_login=true.
                            intent.putExtra("is_from_w100_login", true);

                            context.startActivity(intent);




                        }else if(response.has("code")){
                            String msg = (String) response.get("msg");
                            int code = (int)response.get("code");
                            switch (code){
                                case -1:
                                    ToastUtil.showShortToast(context.getString(R.string.operation_fail));
                                    break;
                                case -1002:
                                    // Code -1002 clears all saved preferences, sets
                                    // HSApplication.bAdminStopShare and restarts MainActivity in a
                                    // fresh task.
                                    Intent intent = new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    SharedPreferencesUtil.clearAllData(context);
                                    HSApplication.bAdminStopShare = true;
                                    context.startActivity(intent);
                                    break;
                                case -1100:
                                    ToastUtil.showShortToast(context.getString(R.string.h100_not_activated));

                                    break;
                                case -1103:
                                    // A remaining_time of 0 shows the too-many-attempts message;
                                    // otherwise the count is formatted into wrong_password, for
                                    // example 3 remaining tries.
                                    int times = response.getInt("remaining_time");
                                    if(times == 0){
                                        ToastUtil.showShortToast(context.getString(R.string.password_error_too_munch));
                                    }else{
                                        ToastUtil.showShortToast(String.format(context.getString(R.string.wrong_password), times));

                                    }
                                    break;
                                case -1104:
                                    ToastUtil.showShortToast(context.getString(R.string.password_error_too_munch));

                                    break;
                                case -1107:
                                    ToastUtil.showShortToast(context.getString(R.string.guest_not_active));
                                    break;
                                default:
                                    ToastUtil.showShortToast(context.getString(R.string.operation_fail));
                                    break;

                            }
                        }

                    } catch (JSONException e) {
                        // A JSONException, such as a missing remaining_time, is only logged; the
                        // overlay has already been dismissed.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    loadFinish();
                    KLog.e("dev login", "onFailure: =====" + statusCode + "error_msg" + error_msg);
                    // The network-error toast always shows; a message containing "404" adds a
                    // second toast about the older W100 login.
                    ToastUtil.showShortToast(R.string.net_error);
                    if (error_msg.contains("404")) {
                        ToastUtil.showShortToast(context.getString(R.string.old_w100_login_tip));
                    }

                }
            });
        } else {
            loadFinish();
        }


    }

    /**
     * Disables the confirm button and the password field so that no second request can start while
     * one is pending.
     */
    private void loadStart(String loadMessage) {
        load = true;
        mLoadLayout.setVisibility(View.VISIBLE);
        btnConfirm.setEnabled(false);
        etPassword.setEnabled(false);

        mLoadImg.setImageResource(0);
        mLoadImg.setBackgroundResource(R.drawable.loading);

        // The loading drawable must be an AnimationDrawable for this cast; an animation that is
        // already running is stopped so start() replays it from the beginning.
        animation = (AnimationDrawable) mLoadImg.getBackground();
        mLoadText.setText(loadMessage);
        if (animation.isRunning()) {//检测帧动画是否在运行，如果在运行，要先停止该动画。
            animation.stop();
        }
        animation.start();
    }

    /**
     * Re-enables the button and the field unconditionally and stops the animation that loadStart
     * created; it is only called from userLogin after loadStart.
     */
    private void loadFinish() {
        load = false;
        mLoadLayout.setVisibility(View.GONE);
        btnConfirm.setEnabled(true);
        etPassword.setEnabled(true);
        if (animation.isRunning()) {
            animation.stop();
        }
    }

    @Override
    public void onTopBarClickRightSecond() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Resets the base activity's bottom progress to 0 on every resume.
        setBottomProgress(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 点击空白处软件盘隐藏
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checks only on ACTION_DOWN, and the event is always passed on to super afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 隐藏键盘
     */
    private boolean isShouldHideInput(View view, MotionEvent event) {
        // Returns true only when the focused view is an EditText and the touch lies outside its
        // on-window rectangle; the comparisons are strict, so with left=40 a touch at x=40 hides
        // the keyboard while x=41 keeps it.
        if (view != null && (view instanceof EditText)) {
            int[] leftTop = {0, 0};
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard open if the user forced it open explicitly.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Skipping super while loading keeps the back key from finishing the activity.
            if (load) {//加载中屏蔽返回键
                return false;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
