/*
 * Lets the user enter a new account name and password and sends a create_user request to the saved
 * gateway. Text watchers, a shared focus listener and touch listeners all act on the same two
 * fields, their right-hand clear icons, the two error labels and the top-bar finish button. The
 * button is enabled only while the name has at least five characters, the password is not empty
 * and no request is in flight. On a zero reply code it copies an invite text with the credentials
 * to the clipboard, sets result 2 and closes. Other reply codes show messages under the name or
 * password field.
 */
package com.jalvora.histor.ui.activities.h100.permission;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.GuestPermissionBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttpsSelfMade;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSH100CreateUserActivity extends BaseActivity implements HandlerUtils.OnReceiveMessageListener {
    /**
     * Static field, assigned in initView. It is read by handlerMessage and by every listener
     * below.
     */
    private static EditText inputUserName;
    private EditText editTextInput;
    private CheckBox cbPasswprd;
    /**
     * Delay in milliseconds before the keyboard is raised, passed to sendEmptyMessageDelayed at
     * the end of initView.
     */
    private static final int SOFT_INPUT_DELAY = 100;
    /**
     * Delivers delayed messages back to handlerMessage. Pending messages are dropped in onDestroy.
     */
    HandlerUtils.HandlerHolder handler = new HandlerUtils.HandlerHolder(this);
    private TextView tvError;
    private TextView userNameError;
    /**
     * The right-hand clear icons taken from the layout in initView. They are reattached whenever
     * the matching field has text.
     */
    private Drawable drawableDelUserName;
    private Drawable drawableDelPassword;
    /**
     * Minimum name length that enables the finish button: "alice" (5 characters) passes, "bob" (3)
     * does not.
     */
    private static final int USER_NAME_LOWER_BOUND = 5;
    private String h100AccessToken;
    private String h100saveGateway;
    /**
     * True from createUser until either network callback runs. The text watchers check it so that
     * typing during a request cannot re-enable the button.
     */
    private boolean isLogging;
    /**
     * Snapshot of both fields, taken when finish is pressed. It is used by createUser and
     * recordToClipBoard.
     */
    private String userName, passWord;

    private Switch switchPerm;
    private RelativeLayout rlExternal;

    @Override
    public void handlerMessage(Message msg) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputUserName.requestFocus();
        imm.showSoftInput(inputUserName, InputMethodManager.SHOW_IMPLICIT);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_user);
        initBaseActivity();
        setLeftBtn(R.mipmap.back, 0);
        setRightEnabled(false);
        // Token and gateway are read once here. Every later request uses these values.
        h100AccessToken = ToolUtils.getH100Token();
        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        initView();
    }


    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        userNameError = findViewById(R.id.user_name_error);
        tvError = findViewById(R.id.tv_error);
        tvError.setText(getString(R.string.password_constrain));

        switchPerm = findViewById(R.id.switch_external);
        inputUserName = findViewById(R.id.input_user_name);
        editTextInput = findViewById(R.id.input_pwd);
        cbPasswprd = (CheckBox) findViewById(R.id.cb_show_password);
        rlExternal = findViewById(R.id.rl_out_perm);
        switchPerm.setChecked(true);

        // Index 2 of getCompoundDrawables is the right-hand drawable. Both icons must be saved
        // before they are cleared below, or they could not be shown again.
        drawableDelPassword = editTextInput.getCompoundDrawables()[2];
        drawableDelUserName = inputUserName.getCompoundDrawables()[2];
        inputUserName.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable drawable = inputUserName.getCompoundDrawables()[2];
                //如果右边没有图片，不再处理
                if (drawable == null)
                    return false;
                //如果不是抬起事件，不再处理
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                // A tap counts as hitting the clear icon when it lands in the strip made of the
                // icon width plus the right padding. For example, with width 600, padding 20 and
                // icon 48, any x above 532 clears the field. Returning false lets the EditText
                // still handle the touch normally.
                if (event.getX() > inputUserName.getWidth() - inputUserName.getPaddingRight() - drawable.getIntrinsicWidth()) {
                    inputUserName.setText("");
                    inputUserName.setHint(R.string.account_hint1);
                    inputUserName.setCompoundDrawables(null, null, null, null);
                }
                return false;
            }
        });
        // The field starts empty, so the clear icon is hidden until text is typed.
        inputUserName.setCompoundDrawables(null, null, null, null);
        editTextInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable drawable = editTextInput.getCompoundDrawables()[2];
                //如果右边没有图片，不再处理
                if (drawable == null)
                    return false;
                //如果不是抬起事件，不再处理
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                if (event.getX() > editTextInput.getWidth() - editTextInput.getPaddingRight() - drawable.getIntrinsicWidth()) {
                    editTextInput.setText("");
                    editTextInput.setHint(R.string.password_hint1);
                    editTextInput.setCompoundDrawables(null, null, null, null);
                }
                return false;
            }
        });
        editTextInput.setCompoundDrawables(null, null, null, null);

        inputUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                userNameError.setVisibility(View.INVISIBLE);
                // Any text shows the clear icon, and an empty field hides it and disables the
                // button.
                if (s.toString().length() > 0) {
                    inputUserName.setCompoundDrawables(null, null, drawableDelUserName, null);
                    inputUserName.invalidate();
                } else {
                    setRightEnabled(false);
                    inputUserName.setCompoundDrawables(null, null, null, null);
                    inputUserName.invalidate();
                }
                // Enables finish only when the password is non-empty, the name has at least 5
                // characters and no request is running. Password strength is not checked here,
                // only at focus loss and on click.
                if (!(ToolUtils.isEmpty(editTextInput.getText().toString())) && inputUserName.getText().toString().length() >= USER_NAME_LOWER_BOUND && !isLogging) {
                    setRightEnabled(true);
                } else {
                    setRightEnabled(false);
                }
            }
        });


        editTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tvError.setVisibility(View.INVISIBLE);
                // Mirrors the name watcher from the password side. With "alice" and "x" typed and
                // no request pending, the button becomes enabled.
                if (s.toString().length() > 0) {
                    if (inputUserName.getText().toString().length() >= USER_NAME_LOWER_BOUND && !isLogging) {
                        setRightEnabled(true);
                    } else {
                        setRightEnabled(false);
                    }
                    editTextInput.setCompoundDrawables(null, null, drawableDelPassword, null);
                    editTextInput.invalidate();
                } else {
                    setRightEnabled(false);
                    editTextInput.setCompoundDrawables(null, null, null, null);
                    editTextInput.invalidate();
                }
            }
        });
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // One listener serves both fields and branches on the view id. A field that gains
                // focus with text shows its own clear icon and hides the other field's icon.
                switch (v.getId()) {
                    case R.id.input_user_name:
                        if (!"".equals(inputUserName.getText().toString()) && hasFocus) {
                            editTextInput.setCompoundDrawables(null, null, null, null);
                            inputUserName.setCompoundDrawables(null, null, drawableDelUserName, null);
                        } else {
                            inputUserName.setCompoundDrawables(null, null, null, null);
                        }
                        break;
                    case R.id.input_pwd:

                        // Leaving the password field with a password that ToolUtils rejects shows
                        // the hint and disables finish.
                        if (!ToolUtils.isPasswordValid(editTextInput.getText().toString()) && !hasFocus) {
                            setRightEnabled(false);
                            tvError.setVisibility(View.VISIBLE);
                            tvError.setText(R.string.password_hint);
                        }

                        if (!"".equals(editTextInput.getText().toString()) && hasFocus) {
                            editTextInput.setCompoundDrawables(null, null, drawableDelPassword, null);
                            inputUserName.setCompoundDrawables(null, null, null, null);
                        } else {
                            editTextInput.setCompoundDrawables(null, null, null, null);
                        }
                        // Entering the password field while the name is shorter than 5 characters
                        // shows the name hint and disables finish.
                        if (inputUserName.getText().toString().length() < USER_NAME_LOWER_BOUND
                                && hasFocus) {
                            setRightEnabled(false);
                            userNameError.setVisibility(View.VISIBLE);
                            userNameError.setText(R.string.account_hint);
                        }
                        break;
                }

            }
        };
        inputUserName.setOnFocusChangeListener(listener);
        editTextInput.setOnFocusChangeListener(listener);
        // 显示隐藏密码
        cbPasswprd.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The caret position is saved because swapping the transformation method can move
                // it. It is restored after the swap.
                int index = editTextInput.getSelectionEnd();
                if (isChecked) {
                    editTextInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    editTextInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                editTextInput.setSelection(index);
            }
        });
        // The delay gives the name field time to be laid out before focus and the keyboard are
        // requested.
        handler.sendEmptyMessageDelayed(0, SOFT_INPUT_DELAY);
        setRightBtn(0, R.string.finish);
        setRightEnabled(false);
        setCenterTitle(getString(R.string.create_user));

        //不支持CDN版本则隐藏对外权限
        if (!HSH100Util.isSupportCDNVersion()) {
            // When this flag is false the external-permission row is hidden. createUser tests the
            // same flag before adding permit, so the switch only takes effect when it is visible.
            rlExternal.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the request from the userName and passWord snapshot. The nickname is set to the user
     * name, and the query carries the token and action while the JSON body carries the account
     * data.
     */
    private void createUser() {
        Map<String, String> query = new HashMap<>();
        Map<String, String> body = new HashMap<>();
        query.put("access_token", h100AccessToken);
        query.put("action", "create_user");
        body.put("user_name", userName);
        body.put("nickname", userName);
        body.put("password", passWord);


        if (HSH100Util.isSupportCDNVersion()) {
            GuestPermissionBean.PermBean permBean = new GuestPermissionBean.PermBean();
            // The switch defaults to checked in initView, so external_disk is 1 unless the user
            // turns it off. permit is stored as a JSON string inside the body map, so it appears
            // as an escaped string within the outer JSON.
            permBean.setExternal_disk(switchPerm.isChecked() ? 1 : 0);
            body.put("permit", new Gson().toJson(permBean));
        }

        Gson gson = new Gson();
        isLogging = true;
        String bodyString = gson.toJson(body);
        // The argument 30 * 1000 gives a 30 000 ms limit. Both callbacks clear isLogging and
        // restore the inputs that onTopBarClickRight disabled.
        HSH100OKHttpsSelfMade
                .getInstance(30 * 1000)
                .post(this, h100saveGateway + "/rest/1.1/login", query, bodyString, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        KLog.e("wzy6", response.toString());
                        // isLogging is cleared before the isFinishing check, so the flag is reset
                        // even when the views are no longer touched.
                        isLogging = false;
                        if (isFinishing()) {
                            return;
                        }
                        try {
                            // Inputs are re-enabled first so the user can retry after any error
                            // code. On code 0 the activity finishes right after anyway.
                            setRightEnabled(true);
                            editTextInput.setEnabled(true);
                            inputUserName.setEnabled(true);
                            // Code 0 means success. The listed negative codes show name or
                            // password messages, and 1024 is formatted into the user-count
                            // message. Any other code gets a generic failure toast.
                            int code = response.getInt("code");
                            if (code == 0) {
                                recordToClipBoard();
                                setResult(2);
                                finish();
                            } else if (code == -1107) {
                                userNameError.setVisibility(View.VISIBLE);
                                userNameError.setText(R.string.user_name_ocupied);
                            } else if (code == -1108) {
                                userNameError.setVisibility(View.VISIBLE);
                                userNameError.setText(String.format(getString(R.string.user_count_out_of_limit), 1024));
                            } else if (code == -1109) {
                                userNameError.setVisibility(View.VISIBLE);
                                userNameError.setText(R.string.user_name_invalid);
                            } else if (code == -1105) {
                                tvError.setVisibility(View.VISIBLE);
                                tvError.setText(R.string.password_hint);
                                ToastUtil.showShortToast(R.string.risk_password);
                            } else if (code == -1106) {
                                tvError.setVisibility(View.VISIBLE);
                                tvError.setText(R.string.password_hint);
                                ToastUtil.showShortToast(R.string.weak_password);
                            } else {
                                ToastUtil.showShortToast(R.string.operation_fail);
                            }

                        } catch (JSONException e) {
                            // Reached when the reply has no integer "code" field.
                            tvError.setVisibility(View.VISIBLE);
                            ToastUtil.showShortToast(R.string.operation_fail);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String ex) {
                        KLog.e("wzy6", ex);
                        isLogging = false;
                        if (isFinishing()) {
                            return;
                        }
                        inputUserName.setEnabled(true);
                        editTextInput.setEnabled(true);
                        setRightEnabled(true);
                        // A timeout is recognised only by this class name appearing in the error
                        // text. Any other failure gets the generic toast.
                        if (ex.contains("java.net.SocketTimeoutException")) {
                            ToastUtil.showShortToast(R.string.network_timeout);
                        } else {
                            ToastUtil.showShortToast(R.string.operation_fail);
                        }
                        // The status code is passed to the shared failure handler after the toast
                        // has been shown.
                        HSH100Util.responseFailureProc(HSH100CreateUserActivity.this, statusCode);
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending keyboard message so handlerMessage cannot run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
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

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {
        // An invalid password stops the request here, before the fields are disabled, so the user
        // can still edit it.
        if (!ToolUtils.isPasswordValid(editTextInput.getText().toString())) {
            setRightEnabled(false);
            tvError.setVisibility(View.VISIBLE);
            tvError.setText(R.string.password_hint);
            return;
        }
        // Fields and button are disabled and the values captured before the request starts. The
        // callbacks in createUser re-enable them.
        setRightEnabled(false);
        inputUserName.setEnabled(false);
        editTextInput.setEnabled(false);
        userName = inputUserName.getText().toString();
        passWord = editTextInput.getText().toString();
        MobclickAgent.onEvent(HSApplication.mContext, "create_user_number");
        createUser();
    }


    @Override
    public void onTopBarClickRightSecond() {

    }

    private void recordToClipBoard() {
        // The current device's nickname, together with the new name and password, fills the invite
        // template copied to the clipboard.
        String nickName = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN).getNickName();
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboardManager.setText(String.format(getString(R.string.invite_copy_plain), nickName, userName, passWord));

        ToastUtil.showShortToast(getString(R.string.copy_user_name_password));

    }

}
