/*
 * Edits the current device's name. It first loads the name through DeviceNameUtils and falls back
 * to the device's serial number when the reply's code is not 0. The field accepts only CJK
 * ideographs, ASCII letters, digits and underscore. A right-side drawable clears the text, and
 * both that icon and the Finish button appear only while the text is non-blank. Finish shows a
 * validation tip, and a legal name is sent to the device. On success the local device records are
 * updated, the bean is posted on EventBus, and the screen closes.
 */
package com.jalvora.histor.ui.activities.h100;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.interfaces.Callback;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.DeviceNameUtils;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HSModifyDeviceNameActivity extends BaseActivity{
    private Context mContext;
    private EditText nameEdit;
    /**
     * Name loaded from the device; onTopBarClickRight uses its own local of the same name instead.
     */
    private String name = "";
    /**
     * The clear icon from the layout, saved here so it can be put back after it is removed.
     */
    private Drawable mDrawable ;
    private TextView tvTip;
    private LinearLayout llModify;
    private InputMethodManager mInputMethodManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_device_name);
        initBaseActivity();
        mContext = this;
        setLeftBtn(R.mipmap.back, 0);
        setCenterTitle(mContext.getString(R.string.modify_device_name));
        setRightBtn(0, R.string.finish);
        setLeftBtn(0, R.string.cancel);
        initView();
        initData();
    }

    private void initData() {
        DeviceNameUtils.getDeviceName(mContext, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                // A reply without "code" is ignored, leaving the field empty.
                if (object.has("code")) {
                    try {
                        if(isDestroyed()||isFinishing()) return;
                        if (object.getInt("code") == 0){
                            name = object.getString("name");
                            nameEdit.setText(name);
                            nameEdit.setSelection(nameEdit.getText().length());
                            // Runs after setText, whose watcher just enabled Finish, so an
                            // unchanged name can't be submitted.
                            setRightEnabled(false);
                        } else {
                            //如果没有，则制定默认设备名
                            name = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN).getSn();
                            nameEdit.setText(name);
                            nameEdit.setSelection(nameEdit.getText().length());
                            setRightEnabled(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFail() {

            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        nameEdit = findViewById(R.id.name_edit);

        tvTip = findViewById(R.id.tv_tip);
        tvTip.setVisibility(View.GONE);

        llModify = findViewById(R.id.ll_modify_device);
        mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The same pattern blocks typed characters here and is used for validation in showTipText
        // and onTopBarClickRight.
        InputFilter filter = DeviceNameUtils.getEditInputFilter("^[\\u4E00-\\u9FA5A-Za-z0-9_]+$");
        nameEdit.setFilters(new InputFilter[]{filter});

        // Returning false lets the touch carry on to child views after the keyboard is hidden.
        llModify.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput();
                return false;
            }


        });

        ToolUtils.showSoftInputFromWindow(this, nameEdit);

        // Index 2 is the right drawable in Android's left, top, right, bottom order.
        mDrawable= nameEdit.getCompoundDrawables()[2];

        nameEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tvTip.setVisibility(View.GONE);
                Drawable drawableRight = nameEdit.getCompoundDrawables()[2];
                if (drawableRight == null) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap hits the icon when it lands inside the icon's width from the right
                    // padding edge, e.g. width 600, padding 20, icon 48 means x > 532.
                    if (event.getX() > nameEdit.getWidth() - nameEdit.getPaddingRight() - drawableRight.getIntrinsicWidth()) {
                        // Setting empty text also fires the watcher, which disables Finish.
                        nameEdit.setText("");
                        nameEdit.setCompoundDrawables(null,null,null,null);
                    }
                }
                return false;
            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only text such as "  " counts as empty after trim.
                if(editable.toString().trim().length() == 0){
                    nameEdit.setCompoundDrawables(null,null,null,null);
                    setRightEnabled(false);
                    nameEdit.invalidate();
                }else{
                    setRightEnabled(true);
                    nameEdit.setCompoundDrawables(null,null,mDrawable,null);
                    nameEdit.invalidate();
                }
            }
        });
        nameEdit.setFocusable(true);
        nameEdit.setSingleLine();
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.requestFocus();

    }

    /**
     * Hides the keyboard only when some view has focus and the input manager reports active, using
     * the container's window token.
     */
    private void hideSoftInput() {
        if (getCurrentFocus() != null) {
            if (mInputMethodManager != null) {
                //强制隐藏键盘
                if (mInputMethodManager.isActive()) {
                    mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mInputMethodManager.hideSoftInputFromWindow(llModify.getWindowToken(), 0);
                }

            }
        }
    }


    /**
     * Maps the check result to a tip; any other result, including NAME_LEGAL, leaves the tip as it
     * was.
     */
    private void showTipText() {
        DeviceNameUtils.DEVICE_NAME_TIP tip = DeviceNameUtils.checkDeviceName(nameEdit.getText().toString(), "^[\\u4E00-\\u9FA5A-Za-z0-9_]+$");
        switch (tip) {
            case NAME_NULL:
                tvTip.setVisibility(View.VISIBLE);
                tvTip.setText(getString(R.string.name_tip_null));
                break;
            case NAME_LARGE:
                tvTip.setVisibility(View.VISIBLE);
                tvTip.setText(getString(R.string.name_tip_large));
                break;
            case NAME_SPECAIL:
                tvTip.setVisibility(View.VISIBLE);
                tvTip.setText(getString(R.string.name_tip_speacil));
                break;
            case NAME_EXIST:
                tvTip.setVisibility(View.VISIBLE);
                tvTip.setText(getString(R.string.name_tip_exist));
                break;
        }
    }


    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickLeft() {
        // Closes without saving anything.
        finish();
    }

    @Override
    public void onTopBarClickRight() {
        showTipText();
        String name = nameEdit.getText().toString();
        // The tip is shown first, and the same check then decides whether the rename request is
        // sent.
        if (DeviceNameUtils.checkDeviceName(name, "^[\\u4E00-\\u9FA5A-Za-z0-9_]+$").equals(DeviceNameUtils.DEVICE_NAME_TIP.NAME_LEGAL)) {
            DeviceNameUtils.setDeviceName(mContext, nameEdit.getText().toString(), new Callback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject object) {
                    if(isDestroyed()||isFinishing()) return;
                    // On success the name goes to the current device bean, HSDeviceInfo and
                    // HSDeviceManager, and the bean is posted so subscribers can refresh before
                    // the screen closes.
                    nameEdit.setText(name);
                    ToastUtil.showShortToast(getString(R.string.name_set_success));
                    HSDeviceBean bean = HSDeviceInfo.getCurrentDevice();
                    bean.setDeviceName(name);
                    HSDeviceInfo.updateDevice(bean);
                    HSDeviceManager.getInstance().updateDeviceName(bean);
                    EventBus.getDefault().post(bean);
                    finish();
                }

                @Override
                public void onFail() {

                }
            });

        }
    }

    @Override
    public void onTopBarClickRightSecond() {

    }


}
