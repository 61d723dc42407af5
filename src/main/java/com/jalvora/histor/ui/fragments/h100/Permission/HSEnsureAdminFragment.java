/*
 * Shows a screen where the user re-enters the administrator password of the current device before
 * a reset, and checks it against the stored password. When the view is created, the stored value
 * is decrypted once into a field, the input widgets are wired up, and a delayed handler message
 * brings up the keyboard. While the user types, the fragment enables or disables the hosting
 * activity's right-hand button and shows or hides a clear icon. The activity calls
 * isPasswordCorrect to check the typed text.
 */
package com.jalvora.histor.ui.fragments.h100.Permission;

import android.annotation.SuppressLint;
import android.app.Fragment;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.ui.activities.h100.permission.HSH100ResetUserActivity;
import com.jalvora.histor.utils.AESEncryptor;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.ToolUtils;

public class HSEnsureAdminFragment extends Fragment implements HandlerUtils.OnReceiveMessageListener{
    private static final int SOFT_INPUT_DELAY = 100;
    @BindView(R.id.input_pwd)
    EditText editTextInput;
    @BindView(R.id.tv_error)
    TextView tvError;
    @BindView(R.id.cb_show_password)
    CheckBox cbPasswprd;
    private Drawable mDrawable;

    private Unbinder unbinder;

    /**
     * Decrypted stored password, or null when decryption threw an exception.
     */
    private String password;
    /**
     * True only when decryption failed on a non-null, non-empty stored value; any such entry is
     * then rejected.
     */
    private boolean passwordUnreadable;
    private HSH100ResetUserActivity activity;

    private HandlerUtils.HandlerHolder handler = new HandlerUtils.HandlerHolder(this);
    private View view ;

    /**
     * Runs after the SOFT_INPUT_DELAY message posted in onViewCreated; the null check covers views
     * already unbound by onDestroyView.
     */
    @Override
    public void handlerMessage(Message message) {
        if (editTextInput != null) {
            InputMethodManager imm = (InputMethodManager) HSApplication.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            editTextInput.requestFocus();
            imm.showSoftInput(editTextInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached across calls and bound only once; onDestroyView clears it so
        // the next call inflates and binds again.
        if(view == null){
            view = inflater.inflate(R.layout.fragment_ensure_admin, container, false);
            unbinder = ButterKnife.bind(this, view);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String passwordEncryptText = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN).getPassword();
        try {
            password = AESEncryptor.decrypt(com.jalvora.histor.constants.FileConstants.H100_SEED, passwordEncryptText);
        } catch (Exception e) {
            e.printStackTrace();
            password = null;
            // A missing or empty stored value leaves this false, so isPasswordCorrect does not
            // reject every input for that case.
            passwordUnreadable = passwordEncryptText != null && !passwordEncryptText.isEmpty();
        }
        initView();
        handler.sendEmptyMessageDelayed(0, SOFT_INPUT_DELAY);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be HSH100ResetUserActivity; any other activity throws ClassCastException
        // here.
        activity = (HSH100ResetUserActivity)context;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        ToolUtils.showSoftInputFromWindow(activity,editTextInput);
        // The right-hand drawable from the layout must be saved before it is cleared below,
        // because afterTextChanged restores it from this field.
        mDrawable = editTextInput.getCompoundDrawables()[2];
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
                // Hit test for the clear icon: with width 600, right padding 20 and icon width 48,
                // only touches with x above 532 clear the text.
                if (event.getX() > editTextInput.getWidth() - editTextInput.getPaddingRight()
                        - drawable.getIntrinsicWidth())
                {
                    editTextInput.setText("");
                    editTextInput.setHint(R.string.input_administrator_password);
                    editTextInput.setCompoundDrawables(null, null, null, null);
                }
                // Returning false lets the EditText still handle the touch, for example to place
                // the cursor or take focus.
                return false;
            }
        });

        // The clear icon stays hidden until there is text to clear.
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
                if(activity == null){
                    return;
                }
                tvError.setVisibility(View.GONE);
                // Any non-empty text enables the activity's right button; the length of the text
                // is not checked here.
                if(s.toString().length() >  0){
                    activity.setRightEnabled(true);
                    editTextInput.setCompoundDrawables(null,null,mDrawable,null);
                    editTextInput.invalidate();
                }else{
                    activity.setRightEnabled(false);
                    editTextInput.setCompoundDrawables(null,null,null,null);
                    editTextInput.invalidate();
                }
            }
        });

        cbPasswprd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The cursor position is saved before the transformation method changes and
                // restored after, so toggling visibility does not move the caret.
                int index = editTextInput.getSelectionEnd();
                if (isChecked) {
                    //切換為明文顯示
                    editTextInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //切換為密文顯示
                    editTextInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                editTextInput.setSelection(index);
            }
        });

    }

    /**
     * Fails when the stored value was unreadable, or when a decrypted password exists and differs
     * exactly (case-sensitive) from the input. When password is null and the stored value was
     * empty or absent, any input passes. On failure it shows the error and disables the right
     * button.
     */
    public boolean isPasswordCorrect(){
        if(passwordUnreadable || (password != null && password.equals(editTextInput.getText().toString()) != true)){
            tvError.setVisibility(View.VISIBLE);
            activity.setRightEnabled(false);
            return false;
        }else{
            activity.setRightBtn(0, R.string.finish);
            return true;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ButterKnife unbinding nulls the bound view fields, which is why the handler callback
        // checks editTextInput.
        unbinder.unbind();
        view = null;
        System.gc();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending keyboard message so it cannot run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
