/*
 * Lets the user set a new password for a named account and sends it to the current device's
 * gateway. The host activity supplies the user name and nick name and owns the right-hand action
 * button. This fragment switches that button on and off as text is typed and while a request runs.
 * The activity calls resetPassword, which checks the input and hands off to resetUser to build
 * headers and a JSON body and post them. A zero result code copies the new credentials to the
 * clipboard and closes the activity; other codes show an error line or a toast.
 */
package com.jalvora.histor.ui.fragments.h100.Permission;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttpsSelfMade;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.h100.permission.HSH100ResetUserActivity;
import com.jalvora.histor.utils.AESEncryptor;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the handler listener so a delayed message can raise the keyboard after the view is
 * set up.
 */
public class HSResetUserFragment extends Fragment implements HandlerUtils.OnReceiveMessageListener{

    @BindView(R.id.input_pwd)
    EditText editTextInput;
    @BindView(R.id.tv_account)
    TextView tvAccount;
    @BindView(R.id.cb_show_password)
    CheckBox cbPasswprd;
    @BindView(R.id.tv_error)
    TextView tvError;


    /**
     * Inflated once and reused, so later onCreateView calls return the same view and only rebind
     * it.
     */
    private View view;
    private String userName;
    private String userNickName;
    /**
     * True from the moment a request starts until either callback runs, so typing cannot re-enable
     * the action button mid-request.
     */
    private boolean isLoading;
    private Context mContext;
    private HSH100ResetUserActivity activity;
    /**
     * The clear icon from the layout, captured before it is removed so it can be put back whenever
     * the field has text.
     */
    private Drawable mDrawable;
    private Unbinder unbinder;
    /**
     * Holds exactly the text that was sent, so the clipboard message matches what the server
     * accepted.
     */
    private String passWord;

    /**
     * Built with this fragment as its listener; the message sent at the end of initView lands in
     * handlerMessage.
     */
    private HandlerUtils.HandlerHolder handler = new HandlerUtils.HandlerHolder(this);

    /**
     * Ignores the message contents, focuses the field and asks the input method to show the
     * keyboard; skipped if unbinding has already nulled the field.
     */
    @Override
    public void handlerMessage(Message msg) {
        if (editTextInput != null)
        {
            InputMethodManager imm = (InputMethodManager) HSApplication.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            editTextInput.requestFocus();
            imm.showSoftInput(editTextInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must be HSH100ResetUserActivity, otherwise this cast throws ClassCastException.
        activity = (HSH100ResetUserActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null){
            view = inflater.inflate(R.layout.fragment_reset_user,container,false);
        }
        unbinder = ButterKnife.bind(this,view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both values come from the activity and must be set before this fragment's view is
        // created.
        userName = activity.getUserName();
        userNickName = activity.getNickName();
        initView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(){
        if(userName!=null){
            // Shown as nick name with the user name in brackets, e.g. "Home" and "user1" give
            // "Home(user1)"; with no user name the layout text stays.
            tvAccount.setText(userNickName+"("+userName+")");
        }
        ToolUtils.showSoftInputFromWindow(activity, editTextInput);
        // Index 2 is the right-hand compound drawable.
        mDrawable = editTextInput.getCompoundDrawables()[2];
        editTextInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable draw = editTextInput.getCompoundDrawables()[2];
                if (draw == null) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // A release counts as hitting the icon when x lies past width minus right
                        // padding minus icon width, e.g. 600 - 20 - 40 = 540, so x = 560 clears
                        // the field. Returning false lets the EditText still handle the touch.
                        if (event.getX() > (editTextInput.getWidth() - editTextInput.getPaddingRight() - draw.getIntrinsicWidth())) {
                            // Clearing the text also fires afterTextChanged, which disables the
                            // action button.
                            editTextInput.setText("");
                            editTextInput.setHint(R.string.password_hint);
                            editTextInput.setCompoundDrawables(null, null, null, null);
                        }
                        break;
                }
                return false;
            }
        });
        // Hidden until the user types something.
        editTextInput.setCompoundDrawables(null, null, null, null);
        editTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides a previous error message.
                tvError.setVisibility(View.GONE);
                if (s.toString().length() > 0) {
                    if (!isLoading) {
                        // While a request is running the button is left as it is.
                        activity.setRightEnabled(true);
                    }
                    editTextInput.setCompoundDrawables(null, null, mDrawable, null);
                    editTextInput.invalidate();
                } else {
                    activity.setRightEnabled(false);
                    editTextInput.setCompoundDrawables(null, null, null, null);
                    editTextInput.invalidate();
                }
            }
        });
        cbPasswprd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the transformation method moves the cursor, so the selection end is
                // saved and restored around it.
                int index = editTextInput.getSelectionEnd();
                if (isChecked) {
                    editTextInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    editTextInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                editTextInput.setSelection(index);
            }
        });
        // The keyboard request runs 100 ms later through handlerMessage; onDestroy removes it if
        // it is still pending.
        handler.sendEmptyMessageDelayed(0,100);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 重置用户密码
     */
    private void resetUser() {
        // Gateway base URL for HTTP; the request goes to its /rest/1.1/login path.
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        com.jalvora.histor.login.deviceinfo.HSDeviceBean deviceInfo = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        String passWordSeed = deviceInfo.getPassword();
        String passwordSoft = "";
        // The device's stored password is decrypted with AES; if that throws, passwordSoft stays
        // empty and the request is still sent.
        try {
            passwordSoft = AESEncryptor.decrypt(com.jalvora.histor.constants.FileConstants.H100_SEED, passWordSeed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> headersMap = new HashMap<>();
        // Token, action name and device password travel as headers, while the target user and the
        // new password go in the JSON body.
        headersMap.put("access_token", ToolUtils.getH100Token());
        headersMap.put("action", "reset_user_password");
        headersMap.put("password", passwordSoft);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("user_name", userName);
        passWord = editTextInput.getText().toString();
        paramsMap.put("password", passWord);
        Gson gson = new Gson();
        String json = gson.toJson(paramsMap);
        // Set before posting so afterTextChanged leaves the button alone until a callback clears
        // it.
        isLoading = true;
        // Uses a 30000 ms timeout.
        HSH100OKHttpsSelfMade.getInstance(30000L).
                post(mContext, url + "/rest/1.1/login", headersMap, json, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        KLog.e("ResetUser",response.toString());
                        isLoading = false;
                        // Once the activity is finishing, UI updates are skipped.
                        if (activity.isFinishing()){
                            return;
                        }
                        // The field and button are re-enabled before the code is read, so every
                        // failure path leaves the user able to retry.
                        editTextInput.setEnabled(true);
                        activity.setRightEnabled(true);
                        try {
                            int code = response.getInt("code");
                            // Only code 0 counts as success.
                            if (code == 0) {
                                recordToClipBoard();
                                activity.finish();
                            } else {
                                editTextInput.setEnabled(true);
                                tvError.setTextColor(getResources().getColor(R.color.Cff424f));
                                if (code == -1103) {
                                    ToastUtil.showShortToast(getString(R.string.admin_password_out_of_date));
                                    // Passes -1004 to the shared failure handling, not the
                                    // response code.
                                    HSH100Util.responseFailureProc(mContext, -1004);
                                } else if (code == -1105) {
                                    tvError.setText(getString(R.string.risk_password));
                                    tvError.setVisibility(View.VISIBLE);
                                } else if (code == -1106) {
                                    tvError.setText(getString(R.string.weak_password));
                                    tvError.setVisibility(View.VISIBLE);
                                } else if (code == -1) {
                                    tvError.setText(getString(R.string.operation_fail));
                                    tvError.setVisibility(View.VISIBLE);
                                } else {
                                    // Any code not listed above gets the generic network toast.
                                    ToastUtil.showShortToast(getString(R.string.net_error));
                                }
                            }
                        } catch (JSONException e) {
                            // A body without an integer "code" is reported as a failed operation.
                            e.printStackTrace();
                            tvError.setText(getString(R.string.operation_fail));
                            tvError.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        KLog.e("ResetUser",error_msg);
                        isLoading = false;
                        if (activity.isFinishing()){
                            return;
                        }
                        editTextInput.setEnabled(true);
                        activity.setRightEnabled(true);
                        // A timeout is recognised only by the exception class name appearing in
                        // the error text.
                        if(error_msg.contains("java.net.SocketTimeoutException")){
                            ToastUtil.showShortToast(R.string.network_timeout);
                        }else {
                            ToastUtil.showShortToast(R.string.operation_fail);
                        }
                        // Runs for every failure, after the toast.
                        HSH100Util.responseFailureProc(mContext, statusCode);
                    }
                });

    }

    /**
     * 记录到剪贴板并显示Toast
     */
    private void recordToClipBoard() {
        // Takes the device name from the device with the CURRENT_SN key, the same device used in
        // resetUser.
        com.jalvora.histor.login.deviceinfo.HSDeviceBean deviceInfo = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        String deviceName = deviceInfo.getNickName();
        // The arguments go in the order device name, user name, password, which must match the
        // placeholders in invite_copy_plain.
        String presentationMsg = String.format(getString(R.string.invite_copy_plain), deviceName,userName, passWord);
        ClipboardManager cmb = (ClipboardManager) HSApplication.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(presentationMsg);
        ToastUtil.showShortToast(getString(R.string.copy_password));
    }

    /**
     * 重置密码
     */
    public void resetPassword() {
        // Invalid input shows the password rules as a red error and disables the button. Valid
        // input disables the button and the field, which stay locked until a response callback
        // re-enables them.
        String newPwd = editTextInput.getText().toString();
        if (!ToolUtils.isPasswordValid(newPwd)) {
            activity.setRightEnabled(false);
            tvError.setVisibility(View.VISIBLE);
            tvError.setText(R.string.password_hint);
            tvError.setTextColor(getResources().getColor(R.color.Cff424f));
        } else {
            activity.setRightEnabled(false);
            editTextInput.setEnabled(false);
            resetUser();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views; the cached view itself is kept for reuse.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending keyboard message so it cannot fire after destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
