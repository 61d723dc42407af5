/*
 * Sets a new password on an IPC under the fixed username "admin". There are two password fields,
 * each with a show/hide toggle and a clear icon, and spaces are stripped as the user types. On
 * confirm, the entry must match its repeat, be 8 to 16 characters and use only single-byte
 * characters before HSIPCUtil.setIPCDefPwd is called with the handler. Results come back as
 * messages on that handler, which hides the loading overlay and moves on to the next screen. While
 * loading, the inputs are disabled and both the back key and the top-bar left action are ignored.
 */
package com.jalvora.histor.ui.activities.ezipc;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.SadpInfoBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSIPCUtil;
import com.jalvora.histor.utils.SoftKeyboardStateWatcher;
import com.jalvora.histor.utils.ToastUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改默认密码
 */
public class HSIPCSetDefPwdActivity extends HSHDeviceGuideBaseActivity {

    private TextView tvTip;
    private LinearLayout llTip;
    private ImageView mLoadImg;
    private TextView mLoadText;
    private RelativeLayout mLoadLayout;
    /**
     * True from loadStart until loadFinish; onTopBarClickLeft and onKeyDown read it to block
     * leaving mid-operation.
     */
    private Boolean load = false;
    private TextView tvError;
    private CheckBox cbPasswprd;
    private ImageView imgDelPwd;
    private EditText etPassword;
    private CheckBox cbRepasswprd;
    private ImageView imgDelRePwd;
    private EditText etRepassword;
    private Button btnConfirm;
    private ScrollView sv;
    private LinearLayout root;
    /**
     * Stored when the keyboard opens so the same distance can be scrolled back when it closes.
     */
    private int keyboardScrollOffset;
    private View.OnFocusChangeListener focusChangeListener;

    private String IPCBindList;
    /**
     * Its size is the number of results case 112 waits for; the counters below are compared
     * against it.
     */
    private List<SadpInfoBean> selectinfoList = new ArrayList<>();
    private String username;

    private String BIND = "0";
    private AnimationDrawable animaition;
    private int countSuc = 0;//操作成功数量
    private int countOperate = 0;//操作数量
    /**
     * Runs on the main thread. Each case reads the result code from arg1, where 0 is success.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        @TargetApi(17)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops results that arrive after the screen is finishing or destroyed, so no toast or
            // navigation is started from a dead activity; isDestroyed needs API 17, hence the
            // annotation.
            if (HSIPCSetDefPwdActivity.this.isFinishing() || HSIPCSetDefPwdActivity.this.isDestroyed()) {
                return;
            }
            switch (msg.what) {
                // Counts one result per message. Example with three items, two successes and one
                // -2402: countSuc stops at 2, but countOperate reaches 3, so the screen still
                // leaves for the device list after the error toast.
                case 112:
                    KLog.e("code: " + msg.arg1 + " \nmsg: " + msg.obj.toString());
                    countOperate++;
                    if (msg.arg1 == 0) {
                        countSuc++;
                        if (countSuc == selectinfoList.size()) {
                            loadFinish();
                            HSIPCUtil.goToDeviceListManageActivity(HSIPCSetDefPwdActivity.this);
                            finish();
                        }
                    } else if (msg.arg1 == -2402) {
                        ToastUtil.showShortToast(R.string.bind_ipc_max_error);
                    } else {
                        ToastUtil.showShortToast(R.string.operation_fail);
                    }
                    if (countOperate == selectinfoList.size()) {//全部操作完成
                        loadFinish();
                        HSIPCUtil.goToDeviceListManageActivity(HSIPCSetDefPwdActivity.this);
                        finish();
                    }
                    break;
                // A single result: loading is cleared either way, and only success leaves for the
                // device list.
                case 120:
                    loadFinish();
                    if (msg.arg1 == 0) {
                        HSIPCUtil.goToDeviceListManageActivity(HSIPCSetDefPwdActivity.this);
                        finish();
                    } else {
                        ToastUtil.showShortToast(R.string.operation_fail);
                    }
                    break;
                // On success the next screen depends on the firmware check: HSIPCAddActivity when
                // it passes, otherwise HSIPCSearchActivity. This activity is not finished in any
                // branch. An arg1 of -2405 gets a format-error toast instead of the generic
                // failure toast.
                case 116:
                    loadFinish();
                    if (msg.arg1 == 0) {
                        ToastUtil.showShortToast(getString(R.string.operation_success));
                        if (HSH100Util.isH100NewVersion(HSIPCSetDefPwdActivity.this, "V1.7.5_Build_180807")){ // 跳转到添加界面
                            startActivity(new Intent(HSIPCSetDefPwdActivity.this, HSIPCAddActivity.class));
                        } else {
                            startActivity(new Intent(HSIPCSetDefPwdActivity.this, HSIPCSearchActivity.class));
                        }
                    } else if (msg.arg1 == -2405) {
                        ToastUtil.showShortToast(getString(R.string.ipc_pwd_format_error));
                    } else {
                        ToastUtil.showShortToast(getString(R.string.operation_fail));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_set_def_pwd);
        setCenterTitle(getString(R.string.set_password));
        initView();
        initData();

    }

    private void initView() {
        root = (LinearLayout) findViewById(R.id.root);
        sv = (ScrollView) findViewById(R.id.sv);
        // Touching the scroll area while any view has focus hides the keyboard. It returns whether
        // the keyboard was actually hidden, so that touch is consumed rather than scrolling.
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    return imm.hideSoftInputFromWindow(sv.getWindowToken(), 0);
                }
                return false;
            }
        });
        tvTip = (TextView) findViewById(R.id.tv_tip);
        llTip = (LinearLayout) findViewById(R.id.ll_tip);
        img = (ImageView) findViewById(R.id.img);
        // Clearing the foreground image lets the background drawable show; initData replaces that
        // background per device.
        img.setImageResource(0);
        img.setBackgroundResource(R.mipmap.no_ipc);

        mLoadLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        mLoadImg = (ImageView) findViewById(R.id.loading_img);
        mLoadText = (TextView) findViewById(R.id.load_tv);

        tvError = (TextView) findViewById(R.id.tv_error);
        tvError.setText(getString(R.string.password_hint));
        tvError.setTextColor(getResources().getColor(R.color.C919bb0));

        cbPasswprd = (CheckBox) findViewById(R.id.cb_show_password);
        cbPasswprd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the transformation method moves the cursor, so the previous end of the
                // selection is put back afterwards.
                int selectionEnd = etPassword.getSelectionEnd();
                if (isChecked) {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                etPassword.setSelection(selectionEnd);

            }
        });
        imgDelPwd = (ImageView) findViewById(R.id.img_del_pwd);
        imgDelPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPassword.setText("");
                imgDelPwd.setVisibility(View.GONE);
            }
        });
        etPassword = (EditText) findViewById(R.id.et_password);
        etPassword.setHint(getString(R.string.input_bind_pwd));
        etPassword.setOnFocusChangeListener(focusChangeListener);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removes every space as it is typed or pasted: "ab c" splits into "ab" and "c"
                // and becomes "abc". The setText call fires this watcher again, but the new text
                // has no spaces, so it stops there. The cursor goes back to start, where the edit
                // began.
                if (s.toString().contains(" ")) {
                    String[] parts = s.toString().split(" ");
                    String withoutSpaces = "";
                    for (int i = 0; i < parts.length; i++) {
                        withoutSpaces += parts[i];
                    }
                    etPassword.setText(withoutSpaces);
                    etPassword.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit resets the hint line to its neutral grey text. Confirm is enabled only
                // when this field is not blank and the repeat field is not empty.
                tvError.setText(getString(R.string.password_hint));
                tvError.setTextColor(getResources().getColor(R.color.C919bb0));
                if (s.toString().trim().length() == 0) {
                    imgDelPwd.setVisibility(View.GONE);
                    btnConfirm.setEnabled(false);
                } else {
                    imgDelPwd.setVisibility(View.VISIBLE);
                    btnConfirm.setEnabled(true);
                    if (s.toString().length() > 0 && etRepassword.getText().toString().length() > 0) {
                        btnConfirm.setEnabled(true);
                    } else {
                        btnConfirm.setEnabled(false);
                    }
                }
            }
        });
        // The repeat field mirrors the password field: visibility toggle, clear icon and space
        // stripping.
        cbRepasswprd = (CheckBox) findViewById(R.id.cb_show_repassword);
        cbRepasswprd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int selectionEnd = etRepassword.getSelectionEnd();
                if (isChecked) {
                    etRepassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etRepassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                etRepassword.setSelection(selectionEnd);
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
                if (s.toString().contains(" ")) {
                    String[] parts = s.toString().split(" ");
                    String withoutSpaces = "";
                    for (int i = 0; i < parts.length; i++) {
                        withoutSpaces += parts[i];
                    }
                    etRepassword.setText(withoutSpaces);
                    etRepassword.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                tvError.setText(getString(R.string.password_hint));
                tvError.setTextColor(getResources().getColor(R.color.C919bb0));
                // A blank repeat field hides its clear icon and disables confirm.
                if (s.toString().trim().length() == 0) {
                    imgDelRePwd.setVisibility(View.GONE);
                    btnConfirm.setEnabled(false);
                } else {
                    imgDelRePwd.setVisibility(View.VISIBLE);
                    if (s.toString().length() > 0 && etRepassword.getText().toString().length() > 0) {
                        btnConfirm.setEnabled(true);
                    } else {
                        btnConfirm.setEnabled(false);
                    }
                }
            }
        });

        SpannableString first = new SpannableString(getString(R.string.repeat_password));
        // Size 14 in dip (second argument true) applies to the whole hint, so the hint keeps that
        // size whatever the field's own text size is.
        AbsoluteSizeSpan firstbigSpan = new AbsoluteSizeSpan(14, true);
        first.setSpan(firstbigSpan, 0, first.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString ss = new SpannedString(first);
        etRepassword.setHint(ss);

        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and only the first failure is toasted: a mismatch, then
                // fewer than 8 characters, then more than 16, then any multi-byte character. With
                // Android's default UTF-8, "ab测试12345" has 9 characters but 13 bytes, so it fails
                // the last check.
                if (!etRepassword.getText().toString().equals(etPassword.getText().toString())) {
                    ToastUtil.showShortToast(getString(R.string.pwd_disaccord));
                } else {
                    String pwd = etPassword.getText().toString().trim();
                    if (pwd.length() < 8) {
                        ToastUtil.showShortToast(getString(R.string.password_length_too_short));
                    } else if (pwd.length() > 16) {
                        ToastUtil.showShortToast(getString(R.string.password_over_length));
                    } else if (pwd.getBytes().length != pwd.length()) {
                        ToastUtil.showShortToast(getString(R.string.password_format_error));
                    } else {
                        setIPCDefPwd(pwd);
                    }
                }
            }
        });


        new SoftKeyboardStateWatcher(root, this).addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                // Example: an 800 px keyboard scrolls root up by 500 px. A keyboard shorter than
                // 300 px gives a negative offset, which scrolls down; closing always reverses the
                // stored value.
                keyboardScrollOffset = keyboardHeightInPx - 300;
                root.scrollBy(0, keyboardScrollOffset);
            }

            @Override
            public void onSoftKeyboardClosed() {
                root.scrollBy(0, -keyboardScrollOffset);
            }
        });

        // Pan mode keeps the window from resizing, so the manual scroll above is the only layout
        // shift when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private void setIPCDefPwd(String pwd) {
        // Disables the inputs and shows the overlay before the call, so the user cannot confirm
        // twice; the handler's cases undo this through loadFinish.
        loadStart("");
        HSIPCUtil.setIPCDefPwd(this, username, pwd, handler);
    }

    private void initData() {
        // The account name is fixed; only the password comes from the user.
        username = "admin";
        IPCBindList = getIntent().getStringExtra("IPCBindList");
        // Firmware that passes this version check hides the tip; older firmware shows it.
        if (HSH100Util.isH100NewVersion(this, "V1.7.5_Build_180807")){
            tvTip.setVisibility(View.GONE);
        } else {
            tvTip.setVisibility(View.VISIBLE);
        }
        // Picks the device picture by the current device's string id. Any device other than H100
        // or H101 gets the H90 picture.
        if (HSApplication.CURRENT_DEVICE == R.string.device_h100) {
            img.setImageResource(0);
            img.setBackgroundResource(R.mipmap.m_de_h100_ipc);
        } else if (HSApplication.CURRENT_DEVICE == R.string.device_h101) {
            img.setImageResource(0);
            img.setBackgroundResource(R.mipmap.m_de_h101_ipc);
        }else {
            img.setImageResource(0);
            img.setBackgroundResource(R.mipmap.m_de_h90_ipc);
        }

        focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only a focused, non-empty field shows its clear icon. Focusing one field hides
                // the other field's icon, so at most one icon is visible through this path.
                switch (v.getId()){
                    case R.id.et_password:
                        if (hasFocus && !"".equals(etPassword.getText().toString())){
                            imgDelPwd.setVisibility(View.VISIBLE);
                            imgDelRePwd.setVisibility(View.GONE);
                        }else {
                            imgDelPwd.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.et_repassword:
                        if (hasFocus && !"".equals(etRepassword.getText().toString())){
                            imgDelPwd.setVisibility(View.GONE);
                            imgDelRePwd.setVisibility(View.VISIBLE);
                        }else {
                            imgDelRePwd.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        };
        // 监听器在此才创建，需重新设置到输入框
        etPassword.setOnFocusChangeListener(focusChangeListener);
        etRepassword.setOnFocusChangeListener(focusChangeListener);


    }

    private void checkSame() {
        // Does nothing while either field is empty. When both are filled, it enables confirm if
        // they match and shows the mismatch text in red otherwise.
        if (!TextUtils.isEmpty(etPassword.getText()) && !TextUtils.isEmpty(etRepassword.getText())) {
            if (etRepassword.getText().toString().equals(etPassword.getText().toString())) {
                btnConfirm.setEnabled(true);
            } else {
                tvError.setText(getString(R.string.pwd_disaccord));
                tvError.setTextColor(getResources().getColor(R.color.Cfe5753));
                btnConfirm.setEnabled(false);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity itself hide the keyboard when a view has focus, and the
        // touch is consumed; with no focus, default handling runs.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onTopBarClickLeft() {
        // While the password request is in progress the top-bar back action does nothing.
        if (!load) {
            finish();
        }
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {
        Intent intent = new Intent(this, MainActivity.class);
        // Clear-top plus single-top returns to an existing MainActivity instance and removes the
        // screens above it, rather than stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    private void loadStart(String pro) {
        load = true;
        mLoadLayout.setVisibility(View.VISIBLE);
        btnConfirm.setEnabled(false);
        etPassword.setEnabled(false);
        etRepassword.setEnabled(false);
        // The overlay shows an animated GIF, with the source data cached on disk by Glide.
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    private void loadFinish() {
        load = false;
        mLoadLayout.setVisibility(View.GONE);
        // Confirm and both fields are re-enabled whatever the fields contain.
        btnConfirm.setEnabled(true);
        etPassword.setEnabled(true);
        etRepassword.setEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        setBottomProgress(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes every queued message, so a result that is posted before onStop runs but not yet
        // handled is discarded.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断点击位置是否在EditText之外
     *
     * @param v
     * @param event
     * @return
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true only for an EditText touched outside its window bounds, and false for null
        // or any other view. The comparisons are strict, so a touch exactly on an edge counts as
        // outside. Example: a 300x80 field at (100, 200) counts as inside only for 100<x<400 and
        // 200<y<280.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取InputMethodManager，隐藏软键盘
     *
     * @param token
     */
    private void hideSoftInput(IBinder token) {
        // A null token is ignored. HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly on
        // screen.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While loading, the back key returns false without calling super, so the default back
            // handling never runs and the screen stays open.
            if (load) {
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Left empty; keyboard scrolling is handled by the SoftKeyboardStateWatcher set up in
     * initView.
     */
    @Override
    public void onActivitySoftKeyboardOpened(int previousHeight) {
    }

    @Override
    public void onActivitySoftKeyboardClosed() {
    }
}
