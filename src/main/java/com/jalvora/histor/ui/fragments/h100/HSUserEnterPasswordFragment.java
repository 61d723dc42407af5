/*
 * Runs the sign-in screen for a device reached through its gateway: the user types a name and
 * password, and a background thread posts a login request to the gateway. Gateway codes that
 * signal failure are shown under the fields. On success, the token and device details are written
 * to preferences and to the shared static HSDeviceInfo.ADDING_DEVICE. The QR-code info is then
 * fetched, with retries, before the device is registered and the app moves on. The call order is
 * performPasswordCheck, runCheckPassword, then checkSuccess or checkFailure on the UI thread, then
 * getQrCodeInfo, and finally jumpToNextPage.
 */
package com.jalvora.histor.ui.fragments.h100;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.H100AllEventDetector;
import com.jalvora.histor.h100.smartlife.HSPluginUtil;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.mqtt.HSMqttFilterInterceptor;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.HSWebViewActivity;
import com.jalvora.histor.ui.activities.HSWelcomeActivity;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.ui.audio.HSAudioPlayerService;
import com.jalvora.histor.utils.AESEncryptor;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.SoftKeyboardStateWatcher;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HSUserEnterPasswordFragment extends Fragment {

    private EditText etName;
    private EditText etPwd;
    private CheckBox cbPasswprd;
    private Button btnLogIn;
    private LinearLayout content;
    private TextView tvPasswordError;
    private Drawable drawableDelPassword;
    private Drawable drawableDelUserName;
    private ShowSoftInputHandler handler;
    private ImageView imgIcon;
    private TextView tvDeviceName;
    private TextView tvDeviceSn;
    /**
     * Pixels the content was scrolled up when the keyboard opened, kept so the same distance can
     * be scrolled back when it closes.
     */
    private int keyboardOffset;
    private ScrollView scrollView;
    private TextView tvProtocol;
    private TextView tvPolicy;
    /**
     * Set once jumpToNextPage has navigated, so later QR-code callbacks or retries cannot start a
     * second navigation.
     */
    private boolean isLeave = false;
    /**
     * True while a login request is running; the text watchers check it so typing cannot re-enable
     * the login button during the request.
     */
    private boolean isLogging;
    private TextView tvForgetPwd;
    private TextView tvNoAcount;
    /**
     * Maximum number of extra QR-code requests: with 2, one first call plus two retries gives at
     * most three requests before moving on anyway.
     */
    private final int QR_CODE_RETRY_COUNT = 2;
    /**
     * Counts QR-code retries for this fragment instance; it is never reset, so the retry budget
     * covers the whole life of the fragment.
     */
    private int getQrCodeRetryCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_enter_password, container, false);

        rootView.findViewById(R.id.rl_user_name).setVisibility(View.VISIBLE);
        // Keeps the keyboard hidden when the screen first appears, so neither field is focused
        // automatically.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        content = rootView.findViewById(R.id.content);
        imgIcon = rootView.findViewById(R.id.img);
        etName = (EditText)rootView.findViewById(R.id.input_user_name);
        etPwd = (EditText) rootView.findViewById(R.id.input_pwd);
        cbPasswprd = (CheckBox) rootView.findViewById(R.id.cb_show_password);
        btnLogIn = (Button) rootView.findViewById(R.id.btn_log_in);
        handler = new ShowSoftInputHandler(this);
        tvPasswordError = (TextView) rootView.findViewById(R.id.password_error);
        tvDeviceName = rootView.findViewById(R.id.tv_device_name);
        tvDeviceSn = rootView.findViewById(R.id.tv_device_sn);
        tvProtocol = rootView.findViewById(R.id.tv_protocol);
        tvPolicy = rootView.findViewById(R.id.tv_policy);
        tvForgetPwd = rootView.findViewById(R.id.tv_forget_pwd);
        tvNoAcount = rootView.findViewById(R.id.tv_no_account);
        scrollView = rootView.findViewById(R.id.sv);

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard when the scroll area is touched while a view has focus.
                // Returning the hide result as true consumes that touch, so it does not also
                // scroll.
                if (getActivity().getCurrentFocus() != null) {
                    return ((InputMethodManager) getActivity().getSystemService(Context
                            .INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(
                                    rootView.getWindowToken
                                            (), 0);
                }
                return false;
            }
        });

        // Fills the device labels before the rest of the setup; it may reload ADDING_DEVICE from
        // preferences first.
        initDeviceName();

        if (StringDeviceUitl.isH90Device()) {
            imgIcon.setImageResource(R.mipmap.h90);
        } else if (StringDeviceUitl.isH101Device()) {
            imgIcon.setImageResource(R.mipmap.h101_update_dev);
        } else {
            imgIcon.setImageResource(R.mipmap.h100);
        }
        // The right-hand clear icons are captured from the layout here, before the
        // setCompoundDrawables(null, ...) calls below remove them. Without this order they could
        // not be shown again when text is typed.
        drawableDelPassword = etPwd.getCompoundDrawables()[2];
        drawableDelUserName = etName.getCompoundDrawables()[2];

        new SoftKeyboardStateWatcher(rootView, getActivity()).addSoftKeyboardStateListener(new SoftKeyboardStateWatcher
                .SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                // Scrolls up by the keyboard height less 300 px. For example, a 900 px keyboard
                // scrolls the content up by 600 px, and closing scrolls it back by the same stored
                // 600.
                keyboardOffset = keyboardHeightInPx - 300;
                content.scrollBy(0, keyboardOffset);

            }

            @Override
            public void onSoftKeyboardClosed() {
                content.scrollBy(0, -keyboardOffset);
            }
        });

        //清除用户名输入框
        etName.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of the compound drawables is the right-hand one, which exists only while
                // the field has text and focus.
                Drawable drawable = etName.getCompoundDrawables()[2];
                //如果右边没有图片，不再处理
                if (drawable == null)
                    return false;
                //如果不是抬起事件，不再处理
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                // A tap counts as hitting the clear icon when its x lies in the icon's strip at
                // the right edge. For example, with width 600, right padding 20 and a 48 px icon,
                // any x above 532 clears the field.
                if (event.getX() > etName.getWidth()
                        - etName.getPaddingRight()
                        - drawable.getIntrinsicWidth()) {
                    etName.setText("");
                    etName.setHint(R.string.input_user_name);
                    etName.setCompoundDrawables(null, null, null, null);
                }
                // Returning false lets the EditText still handle the touch normally, such as
                // placing the cursor or taking focus.
                return false;
            }
        });
        // Starts with no clear icon, because the field is empty until the user types.
        etName.setCompoundDrawables(null, null, null, null);

        //清除密码输入框
        etPwd.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable drawable = etPwd.getCompoundDrawables()[2];
                //如果右边没有图片，不再处理
                if (drawable == null)
                    return false;
                //如果不是抬起事件，不再处理
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                if (event.getX() > etPwd.getWidth()
                        - etPwd.getPaddingRight()
                        - drawable.getIntrinsicWidth()) {
                    etPwd.setText("");
                    etPwd.setHint(R.string.please_input_password);
                    etPwd.setCompoundDrawables(null, null, null, null);
                }
                return false;
            }
        });
        etPwd.setCompoundDrawables(null, null, null, null);

        // Clearing either field disables login at once. Filling one enables login only when the
        // other field is also non-empty and no request is running.
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the previous gateway error message.
                tvPasswordError.setText("");
                String str = s.toString();
                if (str.length() > 0) {
                    if (!isLogging && !ToolUtils.isEmpty(etPwd.getText().toString())) {
                        btnLogIn.setEnabled(true);
                    }
                    etName.setCompoundDrawables(null, null, drawableDelUserName, null);
                    etName.invalidate();

                } else {
                    btnLogIn.setEnabled(false);
                    etName.setCompoundDrawables(null, null, null, null);
                    etName.invalidate();
                }
            }
        });
        //输入框文字变化事件
        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                tvPasswordError.setText("");
                String str = s.toString();
                if (str.length() > 0) {
                    if (!isLogging && !ToolUtils.isEmpty(etName.getText().toString())) {
                        btnLogIn.setEnabled(true);
                    }
                    // The show-password checkbox is visible only while the password has text.
                    cbPasswprd.setVisibility(View.VISIBLE);
                    etPwd.setCompoundDrawables(null, null, drawableDelPassword, null);
                    etPwd.invalidate();

                } else {
                    btnLogIn.setEnabled(false);
                    cbPasswprd.setVisibility(View.GONE);
                    etPwd.setCompoundDrawables(null, null, null, null);
                    etPwd.invalidate();
                }
            }
        });
        //焦点改变事件
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                switch (v.getId()) {
                    case R.id.input_pwd:
                        if (hasFocus && !"".equals(etPwd.getText().toString())) {
                            etPwd.setCompoundDrawables(null, null, drawableDelPassword, null);
                            etName.setCompoundDrawables(null, null, null, null);
                        } else {
                            etPwd.setCompoundDrawables(null, null, null, null);
                        }
                        break;
                    case R.id.input_user_name:
                        if (hasFocus && !"".equals(etName.getText().toString())) {
                            etPwd.setCompoundDrawables(null, null, null, null);
                            etName.setCompoundDrawables(null, null, drawableDelUserName, null);
                        } else {
                            etName.setCompoundDrawables(null, null, null, null);
                        }
                        break;
                }
            }
        };
        etName.setOnFocusChangeListener(listener);
        etPwd.setOnFocusChangeListener(listener);
        btnLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the button and the password field are locked before the request starts.
                // Every finishing path of runCheckPassword re-enables them, except its early
                // returns when the fragment has left its activity.
                btnLogIn.setEnabled(false);
                etPwd.setEnabled(false);
                performPasswordCheck(etName.getText().toString(), etPwd.getText().toString());
            }
        });
        tvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HSWebViewActivity.class);
                intent.putExtra("url", "file:///android_asset/privacy/user_protocol.html");
                intent.putExtra("title", getString(R.string.user_protocol));
                startActivity(intent);
            }
        });
        tvPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HSWebViewActivity.class);
                intent.putExtra("url", "file:///android_asset/privacy/privacy_policy.html");
                intent.putExtra("title", getString(R.string.privacy_policy));
                startActivity(intent);
            }
        });
        tvForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showForgetPwdDialog();
            }
        });
        tvNoAcount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showNoAccountDialog();
            }
        });

        cbPasswprd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the transformation method moves the cursor, so the selection end is
                // saved first and restored afterwards.
                int index = etPwd.getSelectionEnd();
                if (isChecked) {
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                etPwd.setSelection(index);
            }
        });
        // Hands the device image to the guide activity; onDestroyView passes null again so the
        // activity does not keep the view.
        if (getActivity() instanceof HSHDeviceGuideBaseActivity) {
            ((HSHDeviceGuideBaseActivity)(getActivity())).setImg(imgIcon);
        }
        return rootView;
    }

    private void showForgetPwdDialog() {

        // Shows a bottom dialog whose only wired control is the close icon, which dismisses
        // DialogUtil.dialog.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_forget_pwd, null);
        DialogUtil.showBottomDialog(getActivity(), dialogView);
        ImageView ivClose = dialogView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogUtil.dialog.dismiss();

            }
        });
    }

    private void showNoAccountDialog() {

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_account, null);
        DialogUtil.showBottomDialog(getActivity(), dialogView);
        ImageView ivClose = dialogView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogUtil.dialog.dismiss();

            }
        });
    }

    /**
     * Fills the device name and serial labels from ADDING_DEVICE. When that bean is empty, it
     * reloads the saved "currentSN", looks up the current device, and falls back to a new blank
     * bean so the field is never null. If the bean is still empty, the labels keep their layout
     * text.
     */
    private void initDeviceName() {
        if (HSDeviceBean.isEmpty(HSDeviceInfo.ADDING_DEVICE)) {
            HSDeviceInfo.CURRENT_SN = (String) SharedPreferencesUtil.getPersistentData(HSApplication.getInstance(),
                    "currentSN", "");

            HSDeviceInfo.ADDING_DEVICE = HSDeviceInfo.getCurrentDevice();
            if (HSDeviceInfo.ADDING_DEVICE == null) {
                HSDeviceInfo.ADDING_DEVICE = new HSDeviceBean();
            }

            if (HSDeviceBean.isEmpty(HSDeviceInfo.ADDING_DEVICE)) {

                return;
            }

        }

        // The label is the string resource named by HSApplication.CURRENT_DEVICE, a dash, then the
        // serial number.
        String sn = getString(HSApplication.CURRENT_DEVICE) + "-" + HSDeviceInfo.ADDING_DEVICE.getSn();

        // With no device name, the model-and-serial text becomes the main label and the serial
        // line is blanked; otherwise the name leads and the model-and-serial text goes below it.
        if (TextUtils.isEmpty(HSDeviceInfo.ADDING_DEVICE.getDeviceName())) {
            tvDeviceName.setText(sn);
            tvDeviceSn.setText("");

        } else {
            tvDeviceName.setText(HSDeviceInfo.ADDING_DEVICE.getDeviceName());
            tvDeviceSn.setText(sn);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name matches the one in onPause, so the analytics start and end calls pair up.
        MobclickAgent.onPageStart("UserEnterPasswordFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserEnterPasswordFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending ShowSoftInputHandler messages so none arrive after the views are gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (getActivity() instanceof HSHDeviceGuideBaseActivity) {
            ((HSHDeviceGuideBaseActivity)(getActivity())).setImg(null);
        }
    }


    /**
     * Starts the login on a plain background thread because runCheckPassword makes a blocking
     * network call; all UI updates go back through runOnUiThread.
     */
    private void performPasswordCheck(final String userName, final String password) {
        tvPasswordError.setText("");
        new Thread() {
            @Override
            public void run() {
                runCheckPassword(userName, password);
            }
        }.start();
    }

    /**
     * Builds and sends the blocking login POST to the saved HTTPS gateway, then routes the result.
     * A response containing "access_token code" goes to checkSuccess; any other successful
     * response goes to checkFailure; an HTTP error or exception shows a network toast. Must not
     * run on the UI thread.
     */
    private void runCheckPassword(String userName, String password) {
        isLogging = true;

        String h100saveGateWay = (String) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(),
                "httpsSaveGateway", "");
        Map<String, String> params = new HashMap<>();
        Map<String, String> bodyMap = new HashMap<>();
        params.put("action", "login");
        // An empty user name is sent as "admin"; the name actually sent is later stored on
        // ADDING_DEVICE.
        String loginName = ToolUtils.isEmpty(userName) ? "admin" : userName;
        bodyMap.put("user_name", loginName);
        // A null password is left out of the JSON body rather than sent as null.
        if (null != password) {
            bodyMap.put("password", password);
        }
        // Without a saved gateway there is nowhere to send the request, so the inputs are unlocked
        // and a network toast is shown instead.
        if (ToolUtils.isEmpty(h100saveGateWay)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showShortToast(R.string.network_not_available);
                    etPwd.setEnabled(true);
                    btnLogIn.setEnabled(true);
                }
            });
            return;
        }
        String bodyString = new Gson().toJson(bodyMap);
        TimeZone timeZone = TimeZone.getDefault();
        // Uses the short standard-time display name, for example "GMT+08:00", which has exactly 9
        // characters.
        String timezoneGmt = timeZone.getDisplayName(false, TimeZone.SHORT);
        // An abbreviation of three letters or fewer that does not start with GMT is rebuilt from
        // the raw zone offset. For example, -28800000 ms gives sign "-", 8 hours and 0 minutes,
        // which becomes "GMT-08:00".
        if (!timezoneGmt.startsWith("GMT") && !(timezoneGmt.length() > 3)) {
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            int offset = cal.get(Calendar.ZONE_OFFSET);
            timezoneGmt = String.format(Locale.US, "GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60 / 60 / 1000, Math.abs(offset) / 60 / 1000 % 60);
        }
        // Anything that is still not 9 characters, such as a plain "GMT" or a longer abbreviation,
        // is replaced by "GMT+08:00".
        if (timezoneGmt.length() != 9) {
            timezoneGmt = "GMT+08:00";
        }

        // The zone ID, such as a region/city name, is sent as time_city unless it is a GMT or UTC
        // based ID, in which case an empty value is sent.
        String city = timeZone.getID();
        if (city.contains("GMT") || city.contains("UTC")) {
            city = "";
        }


        // The request time is sent in whole seconds since the epoch, matching the seconds used
        // below for h100LeadTime.
        String url = h100saveGateWay + "/rest/1.1/login" + "?action=" + "login" + "&" + "time" + "=" + (System
                .currentTimeMillis() / 1000) + "&" + "time_zone" + "=" + ToolUtils.getTimeZone(timezoneGmt) +
                "&" + "time_city" + "=" + city;
        KLog.e("loginUrl", url);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyString);
        // A client is built for each login, with 15 second connect, read and write timeouts and
        // the shared SSL socket factory.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().sslSocketFactory(HSOkHttp.getInstance()
                .createSSLSocketFactory())
                .connectTimeout(15000, TimeUnit.MILLISECONDS)
                .readTimeout(15000, TimeUnit.MILLISECONDS)
                .writeTimeout(15000, TimeUnit.MILLISECONDS)
                .hostnameVerifier(HSH100OKHttp.DO_NOT_VERIFY)
                .addInterceptor(new HSMqttFilterInterceptor(false))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        try {
            // Skips the call when the fragment has already left its activity, since getActivity()
            // is needed for every result path.
            if ((getActivity() == null) || !isAdded() || isDetached()) {
                return;
            }
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                if ((getActivity() == null) || !isAdded() || isDetached()) {
                    return;
                }
                // The body is read once here; non-JSON text throws, and the catch handles it like
                // a network failure.
                String jsonString = response.body().string();

                final JSONObject jsonObject = new JSONObject(jsonString);
                if (jsonObject.has("time_zone")) {
                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100TimeZone", jsonObject
                            .getString("time_zone"));
                }

                if (jsonObject.has("user_id")) {
                    HSDeviceInfo.ADDING_DEVICE.setUserId(jsonObject.getString("user_id"));
                }
                if (jsonObject.has("nickname")) {
                    HSDeviceInfo.ADDING_DEVICE.setNickName(jsonObject.getString("nickname"));
                }
                HSDeviceInfo.ADDING_DEVICE.setUserName(loginName);

                if (jsonObject.has("access_token code")) {
                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100AccessToken", jsonObject
                            .getString("access_token code"));
                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "deviceType",
                            HSApplication.CURRENT_DEVICE);
                    // Stores the gateway clock minus the phone clock in seconds. For example, a
                    // server time of 1000 with local 990 stores "10".
                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100LeadTime", String.valueOf(jsonObject.getLong
                            ("time") - System.currentTimeMillis() / 1000));

                    HSApplication.getInstance().isNeedRefreshToken = true;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // checkSuccess runs on the UI thread because it touches views and
                            // starts the QR-code fetch that leads to navigation.
                            checkSuccess(password);
                            SharedPreferencesUtil.setH100Param(getActivity(), "versionCode", HSWelcomeActivity
                                    .getVersionCode(getActivity()));
                        }
                    });

                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkFailure(jsonObject);
                        }
                    });

                }
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShortToast(R.string.network_not_available);
                        etPwd.setEnabled(true);
                        btnLogIn.setEnabled(true);
                    }
                });
            }
        } catch (Exception e) {
            // Failures from the request, body reading or JSON parsing all end here, with the
            // inputs unlocked and a network toast shown.
            isLogging = false;
            e.printStackTrace();
            if ((getActivity() == null) || !isAdded() || isDetached()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    etPwd.setEnabled(true);
                    btnLogIn.setEnabled(true);
                    ToastUtil.showShortToast(R.string.network_not_available);
                }
            });
        }
        // Reached after every path that did not return early, including success, so the inputs are
        // always unlocked once the request finishes.
        isLogging = false;
        if ((getActivity() == null) || !isAdded() || isDetached()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                etPwd.setEnabled(true);
                btnLogIn.setEnabled(true);
            }
        });

    }

    /**
     * Asks the gateway's config endpoint for QR-code info using the saved "saveGateway" and token,
     * and stores the returned identity fields before moving on. Missing info, or a failed request,
     * retries up to QR_CODE_RETRY_COUNT times and then moves on anyway. If the gateway or token is
     * empty it returns without any callback.
     */
    protected void getQrCodeInfo() {
        String saveGateWay = (String) SharedPreferencesUtil.getH100Param(getActivity(), "saveGateway", "");
        String accessToken = ToolUtils.getH100Token();
        if (TextUtils.isEmpty(saveGateWay) || TextUtils.isEmpty(accessToken)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("action", "get_qrcode_info");
        String getQtCodeInfoUrl = saveGateWay + "/rest/1.1/config";
        HSH100OKHttp.getInstance().get(null, getQtCodeInfoUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("hs6 qrcode_info: ", response.toString());
                if (getActivity() == null || !isAdded() || isDetached() || getActivity().isDestroyed() || getActivity
                        ().isFinishing()) {
                    return;
                }

                try {
                    // Gateway code -2004 skips reading the QR-code fields and goes straight on.
                    if (response.has("code") && (int)(response.get("code")) == -2004) {
                        jumpToNextPage();
                        return;
                    }
                    // All six fields must be present before any of them are stored; a partial
                    // answer counts as missing and uses a retry.
                    if (response.has("v") && response.has("sn") && response.has("vn") && response.has
                            ("mac") && response.has("model") && response.has("info")) {

                        try {
                            // Only the first 21 characters of info are kept. A shorter string or a
                            // non-string value throws, and the catch still moves on.
                            String info = ((String) response.get("info")).substring(0, 21);
                            String uuid = ((HSHDeviceGuideBaseActivity) getActivity()).getUidV(info);
                            String sn = (String) response.get("sn");
                            SharedPreferencesUtil.setH100Param(getActivity(), "h100SerialNum", sn);//设备的固件序列号
                            SharedPreferencesUtil.setH100Param(getActivity(), "h100UUid", uuid);//设备的固件uid
                            SharedPreferencesUtil.setH100Param(getActivity(), "h100v", (String) response.get("v"));
                            SharedPreferencesUtil.setH100Param(getActivity(), "h100mac", (String) response.get("mac"));
                            SharedPreferencesUtil.setH100Param(getActivity(), "h100model", (String) response.get("model"));
                            SharedPreferencesUtil.setH100Param(getActivity(), "h100info", info);
                            SharedPreferencesUtil.setH100Param(getActivity(), "h100uid_t", "A");

                            // The stored vn gets the last two characters of the serial number in
                            // front of it, via getH100Vn.
                            String vn = getH100Vn(sn, (String) response.get("vn"));
                            SharedPreferencesUtil.setH100Param(getActivity(), "h100vn",vn);

                            // Only a device already known under the adding serial gets the new
                            // model, uuid, version and MAC; otherwise only the preferences are
                            // written.
                            HSDeviceBean deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.ADDING_DEVICE.getSn());
                            if (deviceBean != null) {
                                deviceBean.setModel((String) response.get("model"));
                                deviceBean.setUuid(uuid);
                                deviceBean.setV((String) response.get("v"));
                                deviceBean.setVn(vn);
                                deviceBean.setMac((String)response.get("mac"));
                                deviceBean.setInfo(info);
                                HSDeviceInfo.updateDevice(deviceBean);
                            }
                            jumpToNextPage();
                        } catch (Exception e) {
                            e.printStackTrace();
                            jumpToNextPage();
                        }

                    } else {
                        // The count goes up after the new asynchronous request is started. With a
                        // limit of 2, the third missing answer stops retrying and moves on.
                        if (getQrCodeRetryCount < QR_CODE_RETRY_COUNT) {
                            getQrCodeInfo();
                            getQrCodeRetryCount++;
                        } else {
                            jumpToNextPage();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (getActivity() == null || !isAdded() || isDetached()) {
                    return;
                }
                if (getQrCodeRetryCount < QR_CODE_RETRY_COUNT) {
                    getQrCodeInfo();
                    getQrCodeRetryCount++;
                } else {
                    jumpToNextPage();
                }
            }
        });
    }

    /**
     * Puts the last two characters of sn in front of vn. For example, sn "AB1234" and vn "7" give
     * "347". An sn shorter than two characters throws StringIndexOutOfBoundsException.
     */
    private String getH100Vn(String sn, String vn) {
        int length = sn.length();
        String code = sn.substring(length - 2, length);
        return code + vn;
    }

    /**
     * Registers a copy of ADDING_DEVICE with the device manager and makes it current, then leaves
     * this screen once. It opens MainActivity as a fresh task when the activity intent is missing
     * or its "jumpToMain" extra is true or absent; otherwise it resumes playback and finishes the
     * activity.
     */
    private void jumpToNextPage() {
        if (!HSDeviceBean.isEmpty(HSDeviceInfo.ADDING_DEVICE)) {
            try {
                // A clone is registered so later edits to the shared ADDING_DEVICE do not change
                // the stored entry.
                HSDeviceBean deviceBean = HSDeviceInfo.ADDING_DEVICE.clone();
                HSDeviceManager.getInstance().addDevice(deviceBean);
                HSDeviceManager.getInstance().updateUserName(deviceBean);
                HSDeviceManager.getInstance().setCurrentDevice(deviceBean);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

        }


        // isLeave makes navigation one-shot, because several QR-code callbacks can reach this
        // method.
        if (isLeave || getActivity().isFinishing()) {
            return;
        }

        isLeave = true;
        isLogging = false;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                etPwd.setEnabled(true);
                btnLogIn.setEnabled(true);
            }
        });
        ToastUtil.showShortToast(R.string.device_connect_success);
        if (getActivity().getIntent()
                == null || getActivity().getIntent().getBooleanExtra("jumpToMain", true)) {
            Intent i = new Intent(getActivity(), MainActivity.class);
            // NEW_TASK with CLEAR_TASK empties the back stack, so MainActivity becomes its only
            // screen.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra("is_from_login", true);
            getActivity().startActivity(i);
        } else {
            resumePlay();
            getActivity().finish();
        }
    }

    /**
     * Restarts playback only when the audio service exists and has no callback set, and resumes
     * the job scheduler if it was suspended.
     */
    private void resumePlay() {
        if (HSApplication.getmService() != null) {

            HSAudioPlayerService mService = HSApplication.getmService();
            if (!mService.hasCallback()) {
                mService.playWithTime();
                if (HSApplication.getJobSchesuler() != null && HSApplication.getJobSchesuler().suspendFlag) {
                    HSApplication.getJobSchesuler().resume();
                }
            }
        }
    }

    /**
     * Runs on the UI thread after a successful login. It saves the encrypted password, marks the
     * device as logged in, and makes it the current, persisted device. It then starts the
     * module-version and QR-code requests and reconnects the event detector. An empty serial stops
     * it after the login flags are set.
     */
    private void checkSuccess(String password) {
        tvPasswordError.setText("");
        try {
            // If encryption throws, the error is only logged and the password is not saved, but
            // the login flags below are still set.
            String aesPass = AESEncryptor.encrypt(com.jalvora.histor.constants.FileConstants.H100_SEED, password);
            SharedPreferencesUtil.setH100Param(getActivity(), "password", aesPass);
            HSDeviceInfo.ADDING_DEVICE.setPassword(aesPass);

        } catch (Exception e) {
            e.printStackTrace();
            KLog.e("EnterPassword", e.toString());
        }
        HSDeviceInfo.ADDING_DEVICE.setIsLogin(1);
        SharedPreferencesUtil.setH100Param(HSApplication.getContext(), "isOnline", true);
        SharedPreferencesUtil.setIFH100FirstScanedAndLogin(HSApplication.getContext(),true);

        if (TextUtils.isEmpty(HSDeviceInfo.ADDING_DEVICE.getSn())) {
            return;
        }
        HSDeviceInfo.CURRENT_SN = HSDeviceInfo.ADDING_DEVICE.getSn();

        HSDeviceInfo.replaceDevice(HSDeviceInfo.ADDING_DEVICE);

        // 存送默认插件
        HSPluginUtil.prepareDefaultData(HSApplication.getContext());

        SharedPreferencesUtil.setPersistentData(getActivity(), "currentSN", HSDeviceInfo.CURRENT_SN);

        HSH100Util.getH100ModuleVersion(HSDeviceInfo.ADDING_DEVICE.getSn());

        // The QR-code request is what eventually calls jumpToNextPage, so navigation happens only
        // when the serial number is present.
        getQrCodeInfo();

        // The checkOutVisit step is skipped when CONNECT_MODE is "sadp".
        if (!"sadp".equals(HSApplication.CONNECT_MODE)) {
            HSH100Util.checkOutVisit(HSApplication.getContext());
        }
        // Disconnects before connecting so any existing detector connection is dropped before a
        // new one starts.
        H100AllEventDetector.disconnect();
        H100AllEventDetector.connect();
    }

    /**
     * Turns a gateway error code into a message shown under the fields. -1103 reports the
     * remaining_time count, or the too-many message when it is 0. -1104, -1111 and -2605 map to
     * their own strings, and anything else gives a generic failure. -1100 instead clears the saved
     * gateway and restarts at MainActivity.
     */
    private void checkFailure(JSONObject jsonObject) {

        if (jsonObject != null) {
            try {
                String toastMsg;
                if (jsonObject.has("code") && jsonObject.getInt("code") == -1103) {
                    if (jsonObject.getInt("remaining_time") == 0) {
                        toastMsg = getString(R.string.password_error_too_munch);
                    } else {
                        // For example, remaining_time 3 fills the wrong_password format with 3.
                        toastMsg = String.format(getString(R.string.wrong_password), jsonObject.getInt("remaining_time"));
                    }

                } else if (jsonObject.has("code") && jsonObject.getInt("code") == -1100) {
                    ToastUtil.showLongToast(getString(R.string.h100_not_activated));

                    HSDeviceManager.getInstance().clearSaveGateway();
                    Intent i = new Intent(getActivity(), MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getActivity().startActivity(i);
                    return;
                } else if (jsonObject.has("code") && jsonObject.getInt("code") == -1104) {
                    toastMsg = getString(R.string.password_error_too_munch);
                } else if (jsonObject.has("code") && jsonObject.getInt("code") == -1111) {
                    toastMsg = getString(R.string.user_name_not_exist);
                } else if (jsonObject.has("code") && jsonObject.getInt("code") == -2605) {
                    toastMsg = getString(R.string.not_act_retry);
                } else {
                    toastMsg = getString(R.string.operation_fail);

                }
                // This already runs on the UI thread via runOnUiThread, so the message is set
                // right away.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvPasswordError.setText(toastMsg);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Re-enables login even when reading the code threw a JSONException.
            btnLogIn.setEnabled(true);
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showLongToast(R.string.operation_fail);
                }
            });

        }
    }


    /**
     * Moves focus to the password field when a name is already typed, otherwise to the name field,
     * puts the cursor at the start and asks for the keyboard. It holds the fragment through a
     * WeakReference so a queued message cannot keep a destroyed fragment in memory.
     */
    private static class ShowSoftInputHandler extends Handler {
        private WeakReference<HSUserEnterPasswordFragment> fragmentWeakReference;

        private ShowSoftInputHandler(HSUserEnterPasswordFragment fragment) {
            this.fragmentWeakReference = new WeakReference<HSUserEnterPasswordFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            HSUserEnterPasswordFragment fragment = fragmentWeakReference.get();
            // Nothing happens if the fragment has been collected or its views were never set up.
            if (fragment == null || fragment.etName == null || fragment.etPwd == null) {
                return;
            }
            View view;
            if (fragment.etName.getText().length() > 0) {
                fragment.etPwd.requestFocus();
                fragment.etPwd.setSelection(0);
                view = fragment.etPwd;
            } else {
                fragment.etName.requestFocus();
                fragment.etName.setSelection(0);
                view = fragment.etName;
            }
            InputMethodManager inputMgr = (InputMethodManager) fragment.getActivity().getApplicationContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }


}
