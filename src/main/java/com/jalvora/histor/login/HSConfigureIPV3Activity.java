/*
 * The flow runs in this order: the confirm tap pings the typed address, and handleResult (the ping
 * callback) saves the gateways and starts the SADP search. After SEARCH_TIME, identify picks the
 * search answer for that address and fills HSDeviceInfo.ADDING_DEVICE. A device that is not known
 * to be activated is then asked for its status through H90ActivateHttp, whose reply comes back
 * over EventBus to onMessage, which picks the screen. The input stays disabled from the tap until
 * a failure or a status answer re-enables it.
 */
package com.jalvora.histor.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.SadpInfoBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.SadpConnect;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.ui.activities.h101.HSRecoveryOrReuseSystemActivity;
import com.jalvora.histor.ui.activities.h101.HSRecoverySystemActivity;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Add a device by typing its LAN address (when the search found nothing). The address is pinged;
 * if it answers, it becomes the device's gateways (as a found device's would), the LAN search
 * (SADP) names the device at that address (serial, model, version, as the chooser takes them) and
 * the device's activation state decides the next screen: set the admin password, install or
 * recover the system (H90/H101), or log in. "whiteLight" says the H100 guide already knows the device is set up.
 */
public class HSConfigureIPV3Activity extends HSHDeviceGuideBaseActivity implements HSW100Util.PingIPInterface {

    /** get_device_status answers -1100 from a device whose admin is not created yet. */
    private static final int CODE_NOT_ACTIVATED = -1100;
    /** How long the LAN search runs before its answers are read, as HSNetScanV3Activity waits. */
    private static final int SEARCH_TIME = 3000;

    private EditText etInputIP;
    private Button btnConfirm;
    private boolean whiteLight;
    private H90ActivateHttp activateHttp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wireless_connect_ip);
        setCenterTitle(getString(R.string.enter_ip_address));
        whiteLight = getIntent().getBooleanExtra("whiteLight", false);
        etInputIP = (EditText) findViewById(R.id.et_input_ip);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        // Stays disabled until the field holds some non-blank text.
        btnConfirm.setEnabled(false);
        etInputIP.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed, so a field of spaces alone keeps the button disabled.
                btnConfirm.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a second tap cannot start another ping while one runs; every path
                // that ends without leaving the screen enables it again.
                setInputEnabled(false);
                // The handler wraps this activity and reports the ping's outcome through
                // handleResult.
                HSW100Util.isHIpReachable(etInputIP.getText().toString().trim(), 300,
                        new HSW100Util.PingIPHandler(HSConfigureIPV3Activity.this));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so a status answer that arrives while the
        // screen is stopped is not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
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

    private void setInputEnabled(boolean enabled) {
        etInputIP.setEnabled(enabled);
        btnConfirm.setEnabled(enabled);
    }

    @Override
    public void handleResult(boolean connectSucceed) {
        if (!connectSucceed) {
            ToastUtil.showShortToast(getString(R.string.network_not_available));
            setInputEnabled(true);
            return;
        }
        // The field is disabled since the tap, so this is the same address that was pinged.
        final String ip = etInputIP.getText().toString().trim();
        SharedPreferencesUtil.setH100Param(this, "h100IpAddress", ip);
        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, "http://" + ip + ":80");
        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTPS, "https://" + ip + ":20443");
        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.IQIYI, "http://" + ip + ":46736");
        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.BT, "http://" + ip + ":6800");
        HSApplication.CONNECT_MODE = "sadp";
        // The search only starts here; identify reads its answers SEARCH_TIME ms later from the
        // main-thread Handler.
        SadpConnect.getInstance().searchDeviceBySadp();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed run is never cancelled, which is why identify first checks
                // isFinishing.
                identify(ip);
            }
        }, SEARCH_TIME);
    }

    /**
     * The device being added is the one the LAN search found at this address; without one the
     * address is asked again.
     */
    private void identify(String ip) {
        if (isFinishing()) {
            return;
        }
        SadpInfoBean found = null;
        // The list is read under its own lock. Answers without a model are skipped, and if several
        // answers carry this address, the last one wins.
        synchronized (SadpConnect.getInstance().infoList) {
            for (SadpInfoBean bean : SadpConnect.getInstance().infoList) {
                if (ip.equals(bean.getIpAddress()) && !TextUtils.isEmpty(bean.getModel())) {
                    found = bean;
                }
            }
        }
        if (found == null) {
            ToastUtil.showShortToast(getString(R.string.get_info_error));
            setInputEnabled(true);
            return;
        }
        if (HSDeviceInfo.ADDING_DEVICE == null) {
            HSDeviceInfo.ADDING_DEVICE = new HSDeviceBean();
        }
        HSDeviceInfo.ADDING_DEVICE.setSn(found.getSerialNo());
        HSDeviceInfo.ADDING_DEVICE.setModel(found.getModel());
        HSDeviceInfo.ADDING_DEVICE.setDeviceVersion(found.getBuildVersion());
        setDeviceType(found.getModel());
        // an activated device goes to the login, as the chooser sends it; else its status decides
        if (whiteLight || found.getIsActivated()) {
            setInputEnabled(true);
            gotoLogin();
            return;
        }
        // Created once and reused for later confirms on this screen.
        if (activateHttp == null) {
            activateHttp = new H90ActivateHttp(15000);
        }
        // The answer arrives as an H90StatusMessage on EventBus and is handled in onMessage.
        activateHttp.getStatus();
    }

    /**
     * The device's activation state, from get_device_status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(H90ActivateHttp.H90StatusMessage message) {
        if (isFinishing()) {
            return;
        }
        setInputEnabled(true);
        // With code -1100 the password is set; with -500 a toast shows and the screen stays; any
        // other non-zero code goes to the login. With code 0, system_status decides: 0 set
        // password, 1 and 3 install steps, 2 no disk, 4 recover or reuse, 5 recover, anything else
        // login.
        if (message.code == CODE_NOT_ACTIVATED) {
            gotoSetPwd();
        } else if (message.code != 0) {
            // Devices without the status call (H100) go on to the login, which reports a device
            // that still needs activating itself.
            if (message.code == -500) {
                ToastUtil.showShortToast(getString(R.string.request_fail));
                return;
            }
            gotoLogin();
        } else if (message.system_status == 0) {
            gotoSetPwd();
        } else if (message.system_status == 1) {
            startActivity(new Intent(this, HSH90InstallStep1Activity.class));
        } else if (message.system_status == 2) {
            // The gateways saved in handleResult are cleared and the screen stays, so another
            // address can be typed.
            HSDeviceManager.getInstance().clearSaveGateway();
            ToastUtil.showShortToast(getString(R.string.no_disk));
        } else if (message.system_status == 3) {
            Intent intent = new Intent(this, HSH90InstallStep2Activity.class);
            intent.putExtra("type", HSH90InstallStep2Activity.Companion.getTYPE_CONTINUE());
            startActivity(intent);
        } else if (message.system_status == 4) {
            Intent intent = new Intent(this, HSRecoveryOrReuseSystemActivity.class);
            // Passes disk_form from the message under the extra name "disk_from".
            intent.putExtra("disk_from", message.disk_form);
            startActivity(intent);
        } else if (message.system_status == 5) {
            Intent intent = new Intent(this, HSRecoverySystemActivity.class);
            intent.putExtra("type", HSH90InstallStep2Activity.Companion.getTYPE_CONTINUE());
            startActivity(intent);
        } else {
            gotoLogin();
        }
    }

    /** The device type the login and the screens after it name the device by, from its model. */
    static void setDeviceType(String model) {
        // The model is matched as a substring in this order, and any other model counts as an
        // H100. It must not be null; identify passes only a non-empty one.
        if (model.contains("H90")) {
            HSApplication.CURRENT_DEVICE = R.string.device_h90;
        } else if (model.contains("H101")) {
            HSApplication.CURRENT_DEVICE = R.string.device_h101;
        } else if (model.contains("W100")) {
            HSApplication.CURRENT_DEVICE = R.string.device_w100;
        } else {
            HSApplication.CURRENT_DEVICE = R.string.device_h100;
        }
    }

    private void gotoSetPwd() {
        // The set-password path stores 10000 here; the login paths store 10001, as
        // HSSetPwdV4Activity does once the admin exists.
        SharedPreferencesUtil.setH100Param(this, "light_status", 10000);
        startActivity(new Intent(this, HSSetPwdV4Activity.class));
    }

    private void gotoLogin() {
        SharedPreferencesUtil.setH100Param(this, "light_status", 10001);
        // Unlike the password screen's gotoLogin, this does not finish, so Back from the login
        // returns to this address screen.
        Intent intent = new Intent(this, HSLoginV3Activity.class);
        intent.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD);
        startActivity(intent);
    }

    /**
     * The top bar's centre and second-right taps do nothing on this screen.
     */
    @Override
    public void onTopBarClickCenter() {
    }

    @Override
    public void onTopBarClickRightSecond() {
    }
}
