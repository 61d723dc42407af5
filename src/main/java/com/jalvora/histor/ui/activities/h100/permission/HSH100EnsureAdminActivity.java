/*
 * Confirms the deletion of a user by first checking an administrator password typed into a field
 * against a password decrypted from the current device's stored record, then asking for
 * confirmation in a dialog and posting a delete_user action to the device's gateway. onCreate
 * reads the target user name from the launching intent, loads the token and gateway, decrypts the
 * stored password and builds the views. The top-bar confirm button drives the check, then the
 * dialog, then the request, in that order. The isLoading flag and the field's enabled state are
 * shared by the text watcher and the request callbacks, so confirm stays off while a request runs.
 * On a zero response code the activity returns OPERATION_SUCCESS to its caller and closes.
 */
package com.jalvora.histor.ui.activities.h100.permission;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttpsSelfMade;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.ui.view.IndexIndicator;
import com.jalvora.histor.utils.AESEncryptor;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除用户需要验证管理员用户
 */
public class HSH100EnsureAdminActivity extends BaseActivity {
    /**
     * Delay in milliseconds before the handler focuses the field and asks for the keyboard; it is
     * passed to sendEmptyMessageDelayed in onCreate.
     */
    private static final int SOFT_INPUT_DELAY = 100;

    /**
     * Static so the static ShowSoftInputHandler can reach the field without holding the activity
     * strongly; it is reassigned on every initView call.
     */
    private static EditText editTextInput;
    private RelativeLayout rlEditText;
    private IndexIndicator indexIndicator;
    private CheckBox cbPasswprd;

    private String userName;
    /**
     * Plain-text administrator password decrypted in onCreate; it stays null when decryption
     * throws, and onTopBarClickRight then skips the comparison.
     */
    private String password;

    private TextView tvError;
    private String h100AccessToken;
    private String h100saveGateway;
    /**
     * True from the moment deleteUser sends the request until either callback runs;
     * afterTextChanged reads it so that typing cannot re-enable confirm mid-request.
     */
    private boolean isLoading;
    private Context mContext;

    // 删除用户成功时返回的结果码
    public static final int OPERATION_SUCCESS = 2;

    private ShowSoftInputHandler handler;
    /**
     * Right-hand clear icon, captured before the field's drawables are removed in initView, so
     * afterTextChanged can put it back once text exists.
     */
    private Drawable mDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ensure_admin);
        mContext = this;
        initBaseActivity();
        setLeftBtn(R.mipmap.back,0);
        cbPasswprd = (CheckBox) findViewById(R.id.cb_show_password);
        rlEditText = (RelativeLayout) findViewById(R.id.rl_password);
        indexIndicator = (IndexIndicator) findViewById(R.id.index_indicator);
        indexIndicator.init(getString(R.string.delete_user));
        userName = getIntent().getStringExtra("userName");
        // Confirm starts disabled; afterTextChanged enables it once the field holds at least one
        // character.
        setRightEnabled(false);
        h100AccessToken = ToolUtils.getH100Token();
        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        // 获取密码库中密码
        String passwordAes = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN).getPassword();
        try {
            // Decrypts the stored value with the constant seed; on any exception the trace is
            // printed and password is left null.
            password = AESEncryptor.decrypt(com.jalvora.histor.constants.FileConstants.H100_SEED, passwordAes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
        // The handler requests focus and the keyboard again 100 ms later, after initView's
        // immediate attempt.
        handler = new ShowSoftInputHandler(this);
        handler.sendEmptyMessageDelayed(0, SOFT_INPUT_DELAY);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        setCenterTitle(R.string.delete_user);
        setRightBtn(0,R.string.confirm);
        tvError = (TextView) findViewById(R.id.tv_error);
        editTextInput = (EditText) findViewById(R.id.input_pwd);
        // Index 2 of getCompoundDrawables is the right-hand drawable, taken while the layout still
        // supplies it.
        mDrawable = editTextInput.getCompoundDrawables()[2];
        // 进入界面弹出键盘
        ToolUtils.showSoftInputFromWindow(this, editTextInput);
        // 显示删除图标
        editTextInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable drawable = editTextInput.getCompoundDrawables()[2];
                // 如果右边没有图片，不再处理
                if (drawable == null)
                    return false;
                // 如果不是抬起事件，不再处理
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                // A tap counts as hitting the clear icon when its x lies in the rightmost band of
                // icon width plus right padding; for example, width 600, padding 20 and icon 40
                // give x > 540. Clearing the text also fires afterTextChanged, which disables
                // confirm.
                if (event.getX() > editTextInput.getWidth() - editTextInput.getPaddingRight() - drawable.getIntrinsicWidth()) {
                    editTextInput.setText("");
                    editTextInput.setHint(R.string.input_administrator_password);
                    editTextInput.setCompoundDrawables(null, null, null, null);
                }
                // Returning false lets the EditText still handle the touch itself, so focus and
                // caret placement behave as usual.
                return false;
            }
        });
        // The field starts empty, so no clear icon is shown; mDrawable already holds the icon for
        // later.
        editTextInput.setCompoundDrawables(null, null, null, null);
        editTextInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides the wrong-password message shown by onTopBarClickRight.
                tvError.setVisibility(View.GONE);
                // 输入内容大于0,完成按钮可点击
                if (s.toString().length() > 0) {
                    // While a delete request is running, confirm stays disabled even when the
                    // field has text.
                    if (!isLoading)
                        setRightEnabled(true);
                    editTextInput.setCompoundDrawables(null, null, mDrawable, null);
                    editTextInput.invalidate();
                } else {
                    setRightEnabled(false);
                    editTextInput.setCompoundDrawables(null, null, null, null);
                    editTextInput.invalidate();
                }
            }
        });

        // 显示或隐藏密码
        cbPasswprd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The caret position is saved before the transformation method is swapped and
                // restored afterwards, so toggling visibility keeps the cursor where it was.
                int selectionEnd = editTextInput.getSelectionEnd();
                if (isChecked) {
                    // 显示为文本
                    editTextInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // 显示为密码
                    editTextInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                editTextInput.setSelection(selectionEnd);
            }
        });
    }

    /**
     * 删除用户
     */
    private void deleteUser(String userName, String adminPassword) {
        // The access token, action and administrator password go into the parameter map, while the
        // JSON body carries only the user name.
        Map<String, String> postParams = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        postParams.put("access_token", h100AccessToken);
        postParams.put("action", "delete_user");
        // 注意: user_name字段的名字是:user_name，不是user_id
        params.put("user_name", userName);
        postParams.put("password", adminPassword);
        Gson gson = new Gson();
        final String requestData = gson.toJson(params);
        // Locks the field and confirm until a callback clears isLoading and then calls
        // restoreInput or finishes.
        isLoading = true;
        editTextInput.setEnabled(false);
        setRightEnabled(false);
        HSH100OKHttpsSelfMade.getInstance(30000L)
                .post(mContext, h100saveGateway + "/rest/1.1/login", postParams, requestData, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject json) {
                        KLog.e("deleteUser", json.toString());
                        isLoading = false;
                        try {
                            editTextInput.setEnabled(true);
                            // A code of 0 means success: the result is set before finish so the
                            // caller's onActivityResult sees OPERATION_SUCCESS. Any other code
                            // shows a failure toast and returns to the password step.
                            if (json.getInt("code") == 0) {
                                setResult(OPERATION_SUCCESS);
                                finish();
                            } else {
                                ToastUtil.showShortToast(mContext.getString(R.string.operation_fail));
                                restoreInput();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            editTextInput.setEnabled(true);
                            restoreInput();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        KLog.e("deleteUser", response);
                        isLoading = false;
                        // Timeouts are recognised by the exception class name appearing in the
                        // response text, and they get their own message.
                        if (response.contains("java.net.SocketTimeoutException"))
                            ToastUtil.showShortToast(R.string.network_timeout);
                        else
                            ToastUtil.showShortToast(R.string.operation_fail);
                        editTextInput.setEnabled(true);
                        restoreInput();
                        // The status code is handed to the shared failure handler after the local
                        // UI has been restored.
                        HSH100Util.responseFailureProc(mContext, statusCode);
                    }
                });
    }

    /**
     * Undoes the second step shown by onTopBarClickRight: it brings the password row back, resets
     * the indicator to its first step, and enables confirm only if the field still has text.
     */
    private void restoreInput() {
        rlEditText.setVisibility(View.VISIBLE);
        indexIndicator.init(getString(R.string.delete_user));
        setRightEnabled(editTextInput.getText().length() > 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the resume event to the analytics agent; onPause does the same for pause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 软键盘延迟弹出Handler
     */
    private static class ShowSoftInputHandler extends Handler {
        /**
         * Holds the activity weakly so a pending delayed message does not keep a closed activity
         * alive; handleMessage does nothing once the activity has been collected.
         */
        private WeakReference<HSH100EnsureAdminActivity> mActivityReference;

        private ShowSoftInputHandler(HSH100EnsureAdminActivity activity) {
            mActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivityReference.get() != null && editTextInput != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) mActivityReference.get().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                editTextInput.requestFocus();
                inputMethodManager.showSoftInput(editTextInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickLeft() {
        // Closes without setting a result, so the caller does not see OPERATION_SUCCESS.
        finish();
    }

    @Override
    public void onTopBarClickRight() {
        try {
            final String inputPassword = editTextInput.getText().toString();
            // A mismatch shows the error and disables confirm until the next edit. When password
            // is null the comparison is skipped and the flow goes straight to confirmation.
            if (password != null&&!password.equals(inputPassword)) {
                tvError.setVisibility(View.VISIBLE);
                setRightEnabled(false);
            } else {
                // Second step: the input row is hidden and the indicator advances before the
                // confirmation dialog opens.
                rlEditText.setVisibility(View.GONE);
                indexIndicator.next(getString(R.string.delete_user));
                DialogUtil.confirmMessage(this, 0, R.string.delete_user_message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed text is sent as the administrator password; whenever a stored
                        // password was decrypted, it equals that password.
                        deleteUser(userName, inputPassword);
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling returns to the first step without clearing the typed
                        // password.
                        indexIndicator.init(getString(R.string.delete_user));
                        rlEditText.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTopBarClickRightSecond() {

    }
}
