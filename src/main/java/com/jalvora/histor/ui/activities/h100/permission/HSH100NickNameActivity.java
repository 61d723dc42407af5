/*
 * Lets the user edit their nickname. The old name arrives as the "nickName" extra, an input filter
 * limits which characters can be typed, and the top bar's right button stays disabled until the
 * user edits the field. A text watcher switches that button and the clear icon on or off together,
 * and the field's touch listener empties the field when the user taps the icon area. Pressing the
 * right button rejects a name that is blank once trimmed. Otherwise it posts a change_user_info
 * request with the stored token to the saved HTTP gateway: code 0 shows a toast and closes, -1112
 * reports the name already exists, and anything else reports a generic failure.
 */
package com.jalvora.histor.ui.activities.h100.permission;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttps;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.DeviceNameUtils;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：修改昵称页面
 */

public class HSH100NickNameActivity extends BaseActivity {
    private EditText nickName;

    private TextView tvError;

    private RelativeLayout rlNick;

    private InputMethodManager mInputMethodManager;

    /**
     * The field's right-hand clear icon, read once from the layout and kept so the watcher can
     * show it again after it has been removed.
     */
    private Drawable mDrawable;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nickname);
        initBaseActivity();
        setCenterTitle(getString(R.string.modify_nick_name));
        setLeftBtn(0, R.string.cancel);
        setRightBtn(0, R.string.finish);
        // The watcher is attached only after the old name is set, so that setText does not fire it
        // and the button stays disabled until the user changes the text.
        setRightEnabled(false);
        nickName = (EditText) findViewById(R.id.et_nickname);
        tvError = (TextView) findViewById(R.id.nick_name_error);
        rlNick = (RelativeLayout) findViewById(R.id.rl_nickname);
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //将旧昵称显示在页面上
        nickName.setText(getIntent().getStringExtra("nickName"));
        // Puts the cursor after the last character of the old name.
        nickName.setSelection(nickName.getText().length());
        nickName.addTextChangedListener(textWatcher);
        setEditTextHintSize(nickName, getString(R.string.name_tip_hint), 14);// 设置hint 的字体大小
        // The pattern allows only characters in the range U+4E00 to U+9FA5, ASCII letters, digits
        // and underscore.
        nickName.setFilters(new InputFilter[]{DeviceNameUtils.getEditInputFilter("^[\\u4E00-\\u9FA5A-Za-z0-9_]+$")});//设置昵称规则
        ToolUtils.showSoftInputFromWindow(this, nickName);//弹出输入框

        // Touching the surrounding layout hides the keyboard, and returning false lets the touch
        // continue to other handlers.
        rlNick.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput();
                return false;
            }
        });

        //获取EditText的DrawableRight
        mDrawable = nickName.getCompoundDrawables()[2];
        nickName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the field hides the previous error message.
                tvError.setVisibility(View.GONE);
                Drawable rightDrawable = nickName.getCompoundDrawables()[2];
                if (rightDrawable == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // Treats a tap as hitting the icon when x falls past width minus right padding
                // minus icon width. For example, width 600, padding 20 and icon 40 give a
                // threshold of 540. Returning false still lets the EditText place the cursor.
                if (event.getX() > nickName.getWidth()
                        - nickName.getPaddingRight()
                        - rightDrawable.getIntrinsicWidth()) {
                    // Clearing the text also fires the watcher, which disables the finish button.
                    nickName.setText("");
                    nickName.setCompoundDrawables(null, null, null, null);
                }
                return false;
            }
        });
    }

    private void hideSoftInput() {
        // Hides the keyboard only when a view has focus and the input method is active, using the
        // layout's window token.
        if (getCurrentFocus() != null && mInputMethodManager != null && mInputMethodManager.isActive()) {
            mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(rlNick.getWindowToken(), 0);
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            KLog.d("nick" , count);
            tvError.setVisibility(View.GONE);
            // The empty check does not trim, so spaces alone enable the button. changeNickName
            // catches that case.
            if ("".equals(s.toString())) {
                nickName.setCompoundDrawables(null, null, null, null);
                setRightEnabled(false);
            } else {
                setRightEnabled(true);
                // Restores the icon kept in mDrawable. If the layout defines no right drawable,
                // this stays null and no icon appears.
                nickName.setCompoundDrawables(null, null, mDrawable, null);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause called in pairs.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        changeNickName();
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    private void changeNickName() {
        String token = ToolUtils.getH100Token();
        String action = "change_user_info";
        // Base URL of the saved HTTP gateway, with the login path added when the request is
        // posted.
        String mBaseUrl = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String name = nickName.getText().toString();
        // A blank name shows the error and disables the button. The next edit turns the button
        // back on through the watcher. The untrimmed text is what gets sent.
        if ("".equals(name.trim())) {
            tvError.setVisibility(View.VISIBLE);
            setRightEnabled(false);
            return;
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("access_token", token);
        paramsMap.put("action", action);
        paramsMap.put("new_nickname", name);
        // The same parameters go to post both as a map and as a Gson JSON string.
        String jsonStr = new Gson().toJson(paramsMap);
        HSH100OKHttps.getInstance().post(this, mBaseUrl + "/rest/1.1/login", paramsMap, jsonStr, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    // Code 0 means the change was accepted, so the page closes. Other codes keep
                    // it open so the user can try another name.
                    if (code == 0) {
                        ToastUtil.showShortToast(getString(R.string.modify_nickname_succeed));
                        finish();
                    } else if (code == -1112) {
                        ToastUtil.showShortToast(getString(R.string.name_tip_exist));//昵称已存在
                    } else {
                        ToastUtil.showShortToast(getString(R.string.edit_alias_failed));//昵称修改失败
                    }
                } catch (JSONException e) {
                    // Also reached when the response has no integer "code" field.
                    ToastUtil.showShortToast(getString(R.string.edit_alias_failed));//昵称修改失败
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorResponse) {
                ToastUtil.showShortToast(getString(R.string.edit_alias_failed));//昵称修改失败
                // After the toast, the HTTP status is passed on for shared failure handling.
                HSH100Util.responseFailureProc(HSH100NickNameActivity.this, statusCode);
            }
        });
    }


    //设置hint字体大小
    public static void setEditTextHintSize(EditText editText,String content,int dpValue){
        // The whole hint is wrapped in one AbsoluteSizeSpan with dip set to true, so dpValue is
        // read as dp, not pixels. Only the hint takes this size, not the typed text.
        SpannableString ss = new SpannableString(content);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(dpValue, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannedString(ss));
    }
}
