/*
 * Guides the user through giving the device the phone's Wi-Fi password. The current network name
 * is filled in read-only, and the connect button starts the EZOpenSDK Wi-Fi configuration on a
 * background thread while the Handler runs a repeated SADP search on the main thread. The loop
 * alternates message 992 (start a search, schedule 1001 three seconds later) and 1001 (stop the
 * search, count down, schedule 992 two seconds later). It ends when message 1000 arrives or the
 * counter runs out. The first 1000 opens the password-setting screen, and running out opens the
 * failure screen. The flags isConnecting and isSadpSearched are shared by the listeners, the
 * Handler and onResume, so the UI is not reset mid-connection and a result is handled only once.
 */
package com.jalvora.histor.ui.activities.h100;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.SadpInfoBean;
import com.jalvora.histor.h100.SadpConnect;
import com.jalvora.histor.login.HSSetPwdV4Activity;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.utils.DotLoadingTextView;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSWIFIUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.hikvision.wifi.configuration.DeviceDiscoveryListener;
import com.hikvision.wifi.configuration.DeviceInfo;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.videogo.openapi.EZOpenSDK;

/**
 * 无线配置设置
 */
public class HSWirelessConfigureActivity extends HSHDeviceGuideBaseActivity {

    private TextView tvConnect;
    private DotLoadingTextView tvDot;

    private EditText etWifiName;
    private EditText etWifiPassWord;

    private Button btnConnect;

    private LinearLayout content;
    /**
     * 设备搜索剩余次数
     */
    private int time = 12;

    private String serialNo;
    private HSWIFIUtil hswifiUtil; // WIFI获取工具
    private EZOpenSDK mEZOpenSDK;
    private boolean isSadpSearched; // 是否搜索到了设备
    private boolean isConnecting; // 是否正在连接
    private ImageView imgDelPwd;

    /**
     * 键盘弹起时内容滚动的偏距
     */
    private int keyboardOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_configure);
        setCenterTitle(getString(R.string.wireless_config));
        mEZOpenSDK = EZOpenSDK.getInstance();
        hswifiUtil = new HSWIFIUtil(getBaseContext());
        // The serial number is read from the H100 preferences, with a single space as the default.
        serialNo = (String) SharedPreferencesUtil.getH100Param(getBaseContext(), "h100SerialNum", " ");
        initView();
        // The keyboard starts hidden when the screen opens; dispatchTouchEvent switches the mode
        // to adjust-resize on the first touch.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The static ADDING_DEVICE bean is saved with the state so it can be put back if the
        // process is recreated.
        outState.putSerializable("adding_device", HSDeviceInfo.ADDING_DEVICE);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        HSDeviceBean device = (HSDeviceBean) savedInstanceState.getSerializable("adding_device");
        // The restored bean replaces ADDING_DEVICE only when it has both a model and a serial
        // number, so an incomplete bean never overwrites the static.
        if (device != null && !TextUtils.isEmpty(device.getModel()) && !TextUtils.isEmpty(device.getSn())) {
            HSDeviceInfo.ADDING_DEVICE = device;
        }
    }

    private void initView() {
        tvConnect = findViewById(R.id.tv_connect_status);
        // img is not declared here; it is a field of the base activity, which this screen fills
        // with the configuration animation.
        img = findViewById(R.id.img);
        tvDot = findViewById(R.id.tv_dot);

        etWifiName = findViewById(R.id.et_wifi_name);
        // The name comes from the network the phone is on now and the field is disabled, so the
        // SDK always receives that network's name.
        etWifiName.setText(new HSWIFIUtil(this).getCurrentWifiName());
        etWifiName.setEnabled(false);

        etWifiPassWord = findViewById(R.id.et_wifi_password);

        btnConnect = findViewById(R.id.btn_connect);

        content = findViewById(R.id.content);
        AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.h100_wifi_config);
        img.setImageDrawable(animationDrawable);
        animationDrawable.start();

        CheckBox checkBoxShowPassword = findViewById(R.id.cb_show_password);
        imgDelPwd = findViewById(R.id.img_del_pwd);
        checkBoxShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The cursor position is taken before the transformation method is swapped and set
                // back afterwards, so the cursor stays where it was.
                int editTextPosition = etWifiPassWord.getSelectionEnd();
                if (isChecked) {
                    // 显示密码
                    etWifiPassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // 隐藏密码
                    etWifiPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                etWifiPassWord.setSelection(editTextPosition);
            }
        });

        imgDelPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also runs afterTextChanged, which hides the icon again for the
                // empty text.
                etWifiPassWord.setText("");
                imgDelPwd.setVisibility(View.GONE);
            }
        });


        etWifiPassWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text that is only whitespace counts as empty: the clear icon is hidden and the
                // connect button keeps whatever state it had.
                if (editable.toString().trim().length() == 0) {
                    imgDelPwd.setVisibility(View.GONE);
                } else {
                    imgDelPwd.setVisibility(View.VISIBLE);
                    // editable is the field's own text, so the equality always holds and the
                    // button is enabled exactly when no connection is running.
                    if (editable.toString().equals(etWifiPassWord.getText().toString()) && !isConnecting) {
                        btnConnect.setEnabled(true);
                    } else {
                        btnConnect.setEnabled(false);
                    }
                }

            }
        });


        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoConnect();
            }
        });
    }

    /**
     * 开始连接网络
     */
    private void gotoConnect() {
        // loadStart locks the inputs before the flags are reset, and message 992 then starts the
        // first SADP round at once, while the SDK configuration runs in parallel.
        loadStart();
        isConnecting = true;
        // Twelve rounds of 3 s search plus 2 s pause put the twelfth 1001 at 3 + 11 × 5 = 58 s, so
        // the failure screen appears about a minute after the tap.
        time = 12;
        isSadpSearched = false;
        handler.sendEmptyMessage(992);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The name and password are read on the worker thread; loadStart has already
                    // disabled the password field, so its text does not change during the run.
                    mEZOpenSDK.startConfigWifi(HSWirelessConfigureActivity.this, etWifiName.getText().toString(), etWifiPassWord.getText().toString(), new DeviceDiscoveryListener() {
                        @Override
                        public void onDeviceLost(DeviceInfo info) {
                            // The SDK listener only logs; finding the device depends on the SADP
                            // messages handled by the Handler.
                            KLog.e("mEZOpenSDK", info);
                        }

                        @Override
                        public void onDeviceFound(DeviceInfo info) {
                            KLog.e("mEZOpenSDK", info);
                        }

                        @Override
                        public void onError(String e, int i) {
                            KLog.e("mEZOpenSDK", e, i);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Setting the counter to zero makes the next 1001 drop it to -1 and open the
                    // failure screen, about 3 s after the error.
                    time = 0;
                }
            }
        }).start();
    }

    private void loadStart() {
        etWifiPassWord.setEnabled(false);
        imgDelPwd.setClickable(false);
        tvDot.startLoading();
        tvConnect.setText(R.string.h100_net_connect);
        btnConnect.setEnabled(false);
    }

    private void loadFinish() {
        etWifiPassWord.setEnabled(true);
        imgDelPwd.setClickable(true);
        tvDot.stopLoading();
        // The connect button stays disabled after a run; onResume enables it again when the user
        // comes back to this screen.
        btnConnect.setEnabled(false);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A found device (1000) stops the SDK Wi-Fi configuration before being handled.
            if (mEZOpenSDK != null && msg.what == 1000)
                mEZOpenSDK.stopConfigWiFi();

            switch (msg.what) {
                case 992:
                    // The Handler is passed to the search so that its results arrive here as
                    // messages.
                    SadpConnect.getInstance().searchDeviceBySadp(HSWirelessConfigureActivity.this, handler);
                    handler.sendEmptyMessageDelayed(1001, 3000);
                    break;
                case 1001:
                    // Once a device has been found, 1001 returns without stopping the search or
                    // scheduling another 992, which ends the loop.
                    if (isSadpSearched) {
                        return;
                    } else {
                        SadpConnect.getInstance().stopSadp();
                    }
                    time--;
                    // Example: starting from 12, the twelfth 1001 drops time to 0, stops the SDK
                    // configuration and opens the failure screen.
                    if (time <= 0) {
                        if (mEZOpenSDK != null)
                            mEZOpenSDK.stopConfigWiFi();
                        isConnecting = false;
                        loadFinish();
                        startActivity(new Intent(HSWirelessConfigureActivity.this, HSWiredlessConfigureFailActivity.class));
                        return;
                    }
                    // After this 2 s pause, 992 starts the next 3 s search round.
                    handler.sendEmptyMessageDelayed(992, 2000);
                    break;
                case 1000: // 搜索到设备
                    // The search is stopped on every 1000, but only the first one opens the next
                    // screen; later 1000 messages are ignored because isSadpSearched is set.
                    SadpConnect.getInstance().stopSadp();

                    if (!isSadpSearched) {
                        SadpInfoBean sadpInfoBean = (SadpInfoBean) msg.obj;
                        String mBuildVersion = null;
                        // A null bean leaves the version null, and that null is passed to the
                        // version check.
                        if(sadpInfoBean!=null){
                             mBuildVersion = sadpInfoBean.getBuildVersion();
                        }
                        isSadpSearched = true;
                        isConnecting = false;
                        loadFinish();
                        // 按固件版本判断是否支持设置设备名
                        Intent intent = new Intent(HSWirelessConfigureActivity.this, HSSetPwdV4Activity.class);
                        // The device's build version is compared with this fixed firmware version,
                        // and the boolean result tells the next screen whether setting a device
                        // name is supported.
                        intent.putExtra("supportDeviceName", HSH100Util.isSupportVersion(mBuildVersion, "V1.7.5_Build_180807"));
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        setBottomProgress(1);
        // While a connection is running, returning to the screen leaves the loading state as it
        // is; otherwise the status text and inputs are reset.
        if (isConnecting) {
            return;
        }
        tvConnect.setText(R.string.device_connect_wifi);
        etWifiPassWord.setEnabled(true);
        imgDelPwd.setClickable(true);
        btnConnect.setEnabled(true);
        etWifiPassWord.setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the SDK, the animation and the search, and removing pending 992/1001 messages,
        // keeps the loop from running on after the activity is gone.
        if (mEZOpenSDK != null)
            mEZOpenSDK.stopConfigWiFi();

        tvDot.stopLoading();
        SadpConnect.getInstance().stopSadp();
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onTopBarClickCenter() {
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickRight() {
        Intent intent = new Intent(HSWirelessConfigureActivity.this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes the guide screens, leaving MainActivity as the only
        // activity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onTopBarClickRightSecond() {
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch sets adjust-resize, so after the first touch the layout is resized when the
        // keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onActivitySoftKeyboardOpened(int y) {
        //键盘弹起
        keyboardOffset = y - 300;
        // The content is scrolled by the keyboard position minus 300 px; for y = 800 it scrolls by
        // 500, and closing the keyboard scrolls back by the same stored offset.
        content.scrollBy(0, keyboardOffset);
    }

    @Override
    public void onActivitySoftKeyboardClosed() {
        //键盘关闭
        content.scrollBy(0, -keyboardOffset);
    }
}
