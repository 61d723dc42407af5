/*
 * Lets the user rename a disk on the device. The current nickname and the disk uuid arrive as
 * intent extras, and the name field is prefilled with the nickname. Finish stays disabled until
 * the user edits the text to something non-blank. A right-side drawable in the field works as a
 * clear button and shows only while there is text. Pressing Finish first checks the name with
 * DeviceNameUtils, using the tip label's visibility as the pass/fail flag, and only then sends a
 * set_disk_nickname request to the saved HTTP gateway, closing the screen when the device answers
 * code 0.
 */
package com.jalvora.histor.ui.activities.h100;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.DeviceNameUtils;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSModifyDiskNameActivity extends BaseActivity {
    /**
     * Right-hand compound drawable captured from the layout in initView; kept so afterTextChanged
     * can put the clear icon back after it has been removed.
     */
    private Drawable mDrawable;
    private Activity mContext;
    private InputMethodManager mInputMethodManager;
    private LinearLayout llModify;
    private EditText nameEdit;
    private TextView tvTip;
    private String nickName;
    /**
     * Identifies the disk to rename; read from the "uuid" extra and sent as disk_uuid.
     */
    private String uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_device_name);
        initBaseActivity();
        mContext = HSModifyDiskNameActivity.this;
        setLeftBtn(R.mipmap.back, 0);
        setCenterTitle(mContext.getString(R.string.modify_disk_name));
        setRightBtn(0, R.string.finish);
        setLeftBtn(0, R.string.cancel);

        // initView must run before initData, because initData writes into nameEdit and setting its
        // text fires the TextWatcher registered in initView.
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        uuid = intent.getStringExtra("uuid");
        nickName = intent.getStringExtra("nickName");
        nameEdit.setText(nickName);
        // Puts the cursor after the last character of the prefilled name.
        nameEdit.setSelection(nameEdit.getText().length());
        // Runs after setText, whose TextWatcher call would already have enabled Finish for a
        // non-blank nickname; this keeps the button off until the user edits.
        setRightEnabled(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        nameEdit = (EditText) findViewById(R.id.name_edit);
        tvTip = findViewById(R.id.tv_tip);
        tvTip.setVisibility(View.GONE);
        llModify = (LinearLayout) findViewById(R.id.ll_modify_device);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Rejects typed characters outside the pattern that showTipText also uses: CJK ideographs,
        // ASCII letters, digits, underscore and hyphen.
        nameEdit.setFilters(new InputFilter[]{
                DeviceNameUtils.getEditInputFilter("^[\\u4E00-\\u9FA5A-Za-z0-9_-]+$"),
        });

        llModify.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the touch carry on to the layout's own handling, so hiding
                // the keyboard does not swallow the tap.
                hideSoftInput();
                return false;
            }
        });

        ToolUtils.showSoftInputFromWindow(this, nameEdit);
        // Index 2 is the right drawable; reading it here, right after inflation, captures the
        // clear icon declared in the layout.
        mDrawable = nameEdit.getCompoundDrawables()[2];

        nameEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tvTip.setVisibility(View.GONE);
                Drawable drawable = nameEdit.getCompoundDrawables()[2];
                if (drawable == null) return false;
                if (event.getAction() != MotionEvent.ACTION_UP) return false;
                // Hit test for the clear icon: a tap counts only if it lands within the icon's
                // width of the right padding edge. With width 600, right padding 20 and a 40 px
                // icon, taps at x above 540 clear the field.
                if (event.getX() > nameEdit.getWidth()
                        - nameEdit.getPaddingRight()
                        - drawable.getIntrinsicWidth()) {
                    // Clearing the text also runs afterTextChanged, which disables Finish.
                    nameEdit.setText("");
                    nameEdit.setCompoundDrawables(null, null, null, null);//清空
                }
                // Always false, so the EditText still handles the touch itself for focus and
                // cursor placement.
                return false;
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty: the clear icon is removed and Finish
                // disabled.
                if (s.toString().trim().length() == 0) {
                    nameEdit.setCompoundDrawables(null, null, null, null);
                    setRightEnabled(false);
                } else {
                    setRightEnabled(true);
                    nameEdit.setCompoundDrawables(null, null, mDrawable, null);
                }
            }
        });
        nameEdit.setSingleLine();
    }

    /**
     * 隐藏键盘
     */
    private void hideSoftInput() {
        if (getCurrentFocus() != null) {
            if (mInputMethodManager != null && mInputMethodManager.isActive()) {
                mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mInputMethodManager.hideSoftInputFromWindow(llModify.getWindowToken(), 0);
            }
        }
    }

    /**
     * Shows the matching error text in tvTip for an empty, too long or disallowed name; for any
     * other result tvTip is left as it is.
     */
    private void showTipText() {
        DeviceNameUtils.DEVICE_NAME_TIP tip = DeviceNameUtils.checkDeviceName(nameEdit.getText().toString(),
                "^[\\u4E00-\\u9FA5A-Za-z0-9_-]+$");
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
            default:
                break;
        }
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickRight() {
        // Hiding the tip first matters: showTipText only ever makes it visible, so the visibility
        // check below reflects this check alone and not a tip left from an earlier attempt.
        tvTip.setVisibility(View.GONE);
        showTipText();
        if (tvTip.getVisibility() == View.VISIBLE) {
            return;
        }
        // Sent exactly as typed, without trimming.
        String name = nameEdit.getText().toString();
        //修改硬盘昵称
        setDiskName(HSModifyDiskNameActivity.this, name);
    }

    public void setDiskName(final Activity context, String nickname) {
        String baseUrl = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        final String token = ToolUtils.getH100Token();
        // With no saved gateway nothing is sent and the screen stays open without a message.
        if (baseUrl != null && baseUrl.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", token);
            params.put("action", "set_disk_nickname");
            params.put("disk_nickname", nickname);
            params.put("disk_uuid", uuid);

            String url = baseUrl + "/rest/1.1/config";
            // The parameters go in the query of a GET request to the config endpoint.
            HSH100OKHttp.getInstance().get(context, url, params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        int retCode = response.getInt("code");
                        // Only code 0 counts as success; any other code, or a reply without a code
                        // (JSONException), leaves the screen open.
                        if (retCode == 0) {
                            ToastUtil.showShortToast(getString(R.string.modify_success));
                            context.finish();
                        } else {
                            ToastUtil.showShortToast(getString(R.string.modify_fail));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String content) {
                    KLog.e("modifyDisk", content);
                    ToastUtil.showShortToast(getString(R.string.modify_fail));
                }

            });
        }

    }

    @Override
    public void onTopBarClickCenter() {}
    @Override
    public void onTopBarClickRightSecond() {

    }
}
