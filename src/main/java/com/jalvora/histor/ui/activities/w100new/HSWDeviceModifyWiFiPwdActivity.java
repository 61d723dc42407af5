/*
 * Collects a new Wi-Fi password typed twice, checks it locally, and hands it to
 * HSWDeviceSetAdminPwdActivity as the "wifi_pwd" extra. The two text watchers and checkSame share
 * one job: keeping the confirm button enabled only while both fields hold the same text. The focus
 * listener and the delete icons track which field is being edited. onCreate must run initData
 * before initView, because initView attaches the focus listener that initData builds. Touch
 * dispatch and the keyboard callbacks hide the soft keyboard on outside taps and shrink the top
 * image while the keyboard is up.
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
import com.jalvora.histor.network.response.HSW100OKHttps;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.SoftKeyboardStateWatcher;
import com.jalvora.histor.utils.ToastUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSWDeviceModifyWiFiPwdActivity extends HSHDeviceGuideBaseActivity {

    private EditText etPassword;
    private CheckBox cbPasswprd;
    private EditText etRepassword;
    private CheckBox cbRepasswprd;
    private Button btnConfirm;
    private ImageView imgDelPwd;
    private ImageView imgDelRePwd;
    /**
     * Shared by both password fields; it is built in initData and switches on the view id, so one
     * instance serves both.
     */
    private View.OnFocusChangeListener focusChangeListener;
    /**
     * Does double duty: by default it shows the password rule in grey, and checkSame turns it into
     * a red mismatch message; any edit puts the rule text back.
     */
    private TextView tvError;
    private TextView tvTitle;
    private TextView tvTip;
    private ImageView mLoadImg;
    private TextView mLoadText;
    private RelativeLayout mLoadLayout;
    private AnimationDrawable animaition;
    private LinearLayout root;

    private Boolean load = false;
    //sp保存的token和网关
    private String w100AccessToken;
    private String saveGateway;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_w100_pwd);
        this.setCenterTitle(getString(R.string.modify_wifi_pwd));
        // initData must come first, or initView would attach a null focus listener to both fields.
        initData();
        initView();
    }

    private void initView() {
        root = (LinearLayout) findViewById(R.id.root);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        tvError = (TextView) findViewById(R.id.tv_error);
        // Starts as the grey hint; the text watchers later reset it with a different grey
        // resource, so later resets may not match this starting colour exactly.
        tvError.setText(getString(R.string.wifi_password_constrain));
        tvError.setTextColor(getResources().getColor(R.color.grey_999999));
        img = (ImageView) findViewById(R.id.img);
        img.setBackgroundResource(R.mipmap.g_mo_wi_w100);

        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        mLoadImg = (ImageView) findViewById(R.id.load_im);
        mLoadText = (TextView) findViewById(R.id.load_tv);

        cbPasswprd = (CheckBox) findViewById(R.id.cb_show_password);
        // The listeners set up here and below refer to etPassword, etRepassword and btnConfirm,
        // which are found later in this method; that works because the callbacks only fire on user
        // input, after initView has returned.
        cbPasswprd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The caret position is read before the transformation is swapped and put back
                // afterwards, so toggling visibility does not move the cursor.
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
            public void onClick(View view) {
                // Clearing the text also fires afterTextChanged, which hides the icon again; the
                // explicit hide below makes the result immediate either way.
                etPassword.setText("");
                imgDelPwd.setVisibility(View.GONE);
            }
        });
        etPassword = (EditText) findViewById(R.id.et_password);
        etPassword.setOnFocusChangeListener(focusChangeListener);
        etPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The emptiness test trims whitespace, but the match test compares raw strings. So "
            // " hides the delete icon and leaves the button state unchanged, while "abc " and
            // "abc" count as different.
            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears an earlier mismatch message, so the red text shows only until
                // the user types again.
                tvError.setText(getString(R.string.wifi_password_constrain));
                tvError.setTextColor(getResources().getColor(R.color.gray_text));
                if (s.toString().trim().length() == 0) {
                    imgDelPwd.setVisibility(View.GONE);
                } else {
                    imgDelPwd.setVisibility(View.VISIBLE);
                    // Enables confirm only when the two fields are exactly equal: "abcdefgh" in
                    // both fields enables it, and "abcdefgh" against "abcdefg" disables it. Length
                    // and character rules are checked later, in saveWifiPwd.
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
            public void onClick(View view) {
                etRepassword.setText("");
                imgDelRePwd.setVisibility(View.GONE);
            }
        });
        etRepassword = (EditText) findViewById(R.id.et_repassword);
        etRepassword.setOnFocusChangeListener(focusChangeListener);
        // Mirrors the first field's watcher, comparing against etPassword instead, so an edit in
        // either field can update the button.
        etRepassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tvError.setText(getString(R.string.wifi_password_constrain));
                tvError.setTextColor(getResources().getColor(R.color.gray_text));
                if (s.toString().trim().length() == 0) {
                    imgDelRePwd.setVisibility(View.GONE);
                } else {
                    imgDelRePwd.setVisibility(View.VISIBLE);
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
            public void onClick(View view) {
                // This exact string is refused with a toast saying the password must be different,
                // before any other check runs.
                if (etPassword.getText().toString().equals("12345678")) {
                    ToastUtil.showShortToast(HSWDeviceModifyWiFiPwdActivity.this.getString(R.string.wifi_pwd_must_be_different));
                } else {
                    saveWifiPwd();
                }

            }
        });

        // When the keyboard closes, the two fields are compared again, so a mismatch is flagged in
        // red once the user stops typing rather than on every keystroke.
        SoftKeyboardStateWatcher softKeyboardStateWatcher = new SoftKeyboardStateWatcher(root, this);
        softKeyboardStateWatcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {

            }

            @Override
            public void onSoftKeyboardClosed() {
                checkSame();
            }
        });
        // Pan mode moves the window instead of resizing it; onActivitySoftKeyboardOpened handles
        // the image resizing itself.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    /**
     * Checks run in order and the first failure wins. Under 8 characters is too short, over 63 is
     * too long, and then the encoded-length test applies. For example, 7 characters is rejected as
     * too short and 64 as too long. Only a password that passes all three opens the admin password
     * screen.
     */
    private void saveWifiPwd() {
        String wifiPwd = etPassword.getText().toString();
        if (wifiPwd.length() < 8) {
            ToastUtil.showShortToast(getString(R.string.password_length_too_short));
        } else if (wifiPwd.length() > 63) {
            ToastUtil.showShortToast(getString(R.string.password_over_length));
        } else if (wifiPwd.getBytes().length != wifiPwd.length()) {
            ToastUtil.showShortToast(getString(R.string.password_format_error));
        } else {

            Intent intent = new Intent(HSWDeviceModifyWiFiPwdActivity.this, HSWDeviceSetAdminPwdActivity.class);
            // The next activity receives the password under this key; confirming it is identical
            // to the second field was already done through the button's enabled state.
            intent.putExtra("wifi_pwd", wifiPwd);
            startActivity(intent);
        }
    }


    private void changeWifiPwd() {

        w100AccessToken = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = (String) SharedPreferencesUtil.getParam(this, "saveGatewayHttps", "");
        if (saveGateway != null && saveGateway.length() > 0) {

            Map<String, String> map = new HashMap<>();
            map.put("access_token", w100AccessToken);
            map.put("action", "save_wifi_password");
            JSONObject object = new JSONObject();
            try {
                object.put("new_password", etPassword.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }


            HSW100OKHttps.getInstance().post(HSWDeviceModifyWiFiPwdActivity.this, saveGateway + "/rest/1.0/config", map, object.toString(), new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, final JSONObject response) {
                    loadFinish();
                    KLog.e("cym save_wifi_password", "onSuccess: " + response.toString());
                    if (response.has("code")) {
                        try {
                            int code = (Integer) response.get("code");
                            switch (code) {
                                case 0:
                                    Intent intent = new Intent(HSWDeviceModifyWiFiPwdActivity.this, HSSTAWiFiConfigActivity.class);
                                    startActivity(intent);
                                    break;
                                case -2018:
                                    ToastUtil.showShortToast(getString(R.string.password_over_length));
                                    break;
                                case -2020:
                                    ToastUtil.showShortToast(getString(R.string.password_length_too_short));
                                    break;
                                case -2021:
                                    ToastUtil.showShortToast(getString(R.string.password_format_error));
                                    break;
                                case -2044:
                                    ToastUtil.showShortToast(getString(R.string.wifi_pwd_must_be_different));
                                    break;
                                case -2045:
                                    ToastUtil.showShortToast(getString(R.string.password_length_invalid));
                                    break;
                                default:
                                    ToastUtil.showShortToast(getString(R.string.modify_password_fail));
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    loadFinish();
                    ToastUtil.showShortToast(getString(R.string.modify_password_fail));
                }
            });
        }

    }

    /**
     * Builds the focus listener that initView later attaches to both fields.
     */
    private void initData() {
        focusChangeListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                switch (v.getId()) {
                    case R.id.et_password:
                        // Gaining focus on a non-empty field shows its own delete icon and hides
                        // the other field's, so at most one icon is visible from focus changes.
                        // Losing focus, or having an empty field, just hides this field's icon.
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
     * Called when the keyboard closes. If either field is empty it returns without touching the
     * button or the message, so half-filled forms get no mismatch warning.
     */
    private void checkSame() {
        if (TextUtils.isEmpty(etPassword.getText()) || TextUtils.isEmpty(etRepassword.getText())) {
            return;
        }
        if (etRepassword.getText().toString().equals(etPassword.getText().toString())) {
            btnConfirm.setEnabled(true);
        } else {
            // Only this path sets the red mismatch text; the next edit in either field puts the
            // grey rule back.
            tvError.setText(getString(R.string.pwd_disaccord));
            tvError.setTextColor(getResources().getColor(R.color.Cff424f));
            btnConfirm.setEnabled(false);
        }
    }


    /**
     * While any view has focus, a touch that reaches the activity only hides the keyboard, and the
     * result of that hide is returned as whether the event was handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // 隐藏虚拟键盘
            return imm.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);

    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    /**
     * Starts MainActivity in a fresh task and clears the current one, so the whole setup flow is
     * dropped from the back stack, not just this screen.
     */
    @Override
    public void onTopBarClickRight() {
        Intent intent = new Intent(HSWDeviceModifyWiFiPwdActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * The image is scaled by the share of the screen the keyboard leaves free. The size before
     * scaling is stored, so onActivitySoftKeyboardClosed can restore it.
     */
    @Override
    public void onActivitySoftKeyboardOpened(int height) {
        if (img != null) {
            imgOriginalHeight = img.getMeasuredHeight();
            imgOriginalWidth = img.getMeasuredWidth();
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            float originHeight = dm.heightPixels;
            // For example, a 1920 px screen and a 720 px keyboard give (1920 - 720) / 1920 =
            // 0.625. A 400x300 image then becomes 250x187, since the int cast drops the .5.
            float rate = (originHeight - height) / originHeight;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (imgOriginalWidth * rate), (int) (imgOriginalHeight * rate));
            params.gravity = Gravity.CENTER;
            img.setLayoutParams(params);
            root.requestLayout();
        }

    }

    /**
     * Restores the width and height saved when the keyboard opened, centred again in its frame.
     */
    @Override
    public void onActivitySoftKeyboardClosed() {
        if (img != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imgOriginalWidth, imgOriginalHeight);
            params.gravity = Gravity.CENTER;
            img.setLayoutParams(params);
            root.requestLayout();
        }

    }

    private void loadStart(String msg) {
        load = true;
        mLoadLayout.setVisibility(View.VISIBLE);
        btnConfirm.setEnabled(false);
        etPassword.setEnabled(false);
        etRepassword.setEnabled(false);
        mLoadImg.setImageResource(0);
        mLoadImg.setBackgroundResource(R.drawable.loading);
        animaition = (AnimationDrawable) mLoadImg.getBackground();
        mLoadText.setText(msg);
        if (animaition.isRunning()) {
            animaition.stop();
        }
        animaition.start();
    }

    private void loadFinish() {
        load = false;
        mLoadLayout.setVisibility(View.GONE);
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
        // Umeng analytics session tracking; onResume and onPause are called as a pair so the
        // screen's visible time is recorded.
        MobclickAgent.onResume(this);
        setBottomProgress(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * On a press (action 0 is ACTION_DOWN), the keyboard is hidden if the focused view is an
     * EditText and the touch lands outside it. The event is then passed on as usual, so the touch
     * still reaches its target.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (0 == ev.getAction()) {
            View curV = getCurrentFocus();
            if (isShouldHideInput(curV, ev)) {
                hideSoftInput(curV.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the raw touch point with the focused view's window rectangle. Any focus that is not
     * an EditText, including none, never hides the keyboard here.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds are strict, so a touch exactly on an edge counts as outside. For example,
            // a field at left 40, top 300, 600 wide and 120 tall spans 40 to 640 by 300 to 420; a
            // touch at (100, 500) is outside, so the keyboard is hidden.
            return !((event.getX() > left) && (event.getX() < right) && (event.getY() > top) && (event.getY() < bottom));
        }
        return false;
    }

    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard open if the user brought it up explicitly; a
            // null token skips the call entirely.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
