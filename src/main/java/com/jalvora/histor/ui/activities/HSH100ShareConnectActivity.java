/*
 * Runs the search step of adding an H100. initData starts the searches, and their outcomes arrive
 * as messages on MessageHandler. The handler sets a failure flag for each path, then calls
 * getDeviceName on success or gotoFail on failure. On Wi-Fi, a SADP timeout message hands over to
 * startTutkConnect. Whether the name lookup succeeds or fails, stopLoad runs and enables Next,
 * which opens the login screen in password mode. gotoFail reads the TUTK-side and MQTT-side flags,
 * and isLeave stops it from navigating twice. onDestroy stops the searches and clears any pending
 * messages.
 */
package com.jalvora.histor.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.ZenvivioConnect;
import com.jalvora.histor.h100.SadpConnect;
import com.jalvora.histor.h100.TutkConnect;
import com.jalvora.histor.login.HSLoginV3Activity;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.network.mqtt.HSMqttManager;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.ui.core.common.ServerUploadManager;
import com.jalvora.histor.utils.DeviceNameUtils;
import com.jalvora.histor.utils.DotLoadingTextView;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks for the H100 being added: by SADP on Wi-Fi, else by Zenvivio or TUTK plus MQTT and a server
 * IP query. A name lookup then enables Next; only the TUTK and MQTT paths both failing go to login
 * with NOT_CONNECT.
 */
public class HSH100ShareConnectActivity extends HSHDeviceGuideBaseActivity {

    /**
     * How long SADP may search on Wi-Fi before the timeout message switches the search to TUTK or
     * Zenvivio plus MQTT.
     */
    private static final long delayMillis = 3000;
    private ImageView ivConnect;
    private TextView tvConnect;
    private DotLoadingTextView tvDot;
    private Button btnNext;
    /**
     * Receives every search result. It holds the activity only weakly and is set to null in
     * onDestroy.
     */
    private MessageHandler handler = new MessageHandler(this);
    /**
     * sadp是否有搜到设备
     */
    private boolean isSadpSearched;
    private boolean isTutkRunning;
    /**
     * Set once gotoFail has started the login screen, so later failure messages do nothing.
     */
    private boolean isLeave;
    /**
     * Set when either TUTK or Zenvivio fails; gotoFail leaves the screen only when this and
     * isMqttFailed are both true.
     */
    private boolean isTutkFailed;
    /**
     * Set on an MQTT or BASEONE failure, or when the name lookup done after their success fails.
     */
    private boolean isMqttFailed;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hdevice_connect);
        setCenterTitle(getString(R.string.search_device));
        initView();
        initData();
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
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }

    private void initView() {
        ivConnect = (ImageView) findViewById(R.id.iv_connect);
        tvConnect = (TextView) findViewById(R.id.tv_connect);
        tvConnect.setText(R.string.searching_device);
        tvDot = (DotLoadingTextView) findViewById(R.id.tv_dot);
        btnNext = (Button) findViewById(R.id.btn_next);
        // Next is shown from the start, and stopLoad enables it once a name lookup has finished,
        // whether or not it succeeded.
        btnNext.setVisibility(View.VISIBLE);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到输入密码联网界面
                goToEnterPasswordActivity();
            }
        });
    }


    private void initData() {
        ivConnect.setImageResource(R.mipmap.white_light_connecting);
        tvDot.startLoading();
        ToolUtils.stopEasyConnRunning();
        // 配网中为移动网络（流量），则不搜sadp，搜tutk+mqtt
        if (ToolUtils.isMoblieNetwork(this)) {
            // Zenvivio and TUTK are alternatives; MQTT and the server IP query run alongside either
            // one.
            if (HSH100Util.isZenviVioSupport()) {
                ZenvivioConnect.getInstance().startConnect(this, handler);
            } else {
                TutkConnect.getInstance().searchDeviceByTutk(handler);
            }
            HSMqttManager.getInstance().connect(handler);
            new ServerUploadManager().queryIpFromServer(handler);
        } else {
            // 配网中为wifi，则进行局域网搜索
            startSadpConnect();
        }
    }

    // 如有序列号，搜sadp
    private void startSadpConnect() {
        // With no stored serial number, nothing is started and no timeout is posted, so this path
        // sends no result message at all.
        String serialNumber = (String) SharedPreferencesUtil.getH100Param(this, "h100SerialNum", "");
        if (!TextUtils.isEmpty(serialNumber)) {
            SadpConnect.getInstance().searchDeviceBySadp(this, handler);
            // The timeout is posted right after the search starts; if SADP succeeds first, the
            // handler ignores the timeout through isSadpSearched.
            handler.sendEmptyMessageDelayed(FileConstants.SADP_SEARCH_FAIL, delayMillis);
        }
    }

    // 如有uuid，搜tutk+mqtt
    private void startTutkConnect() {
        // With no stored uuid, no search starts here either, so no success or failure message
        // follows the SADP timeout.
        String tutkUUid = (String) SharedPreferencesUtil.getH100Param(this, "h100UUid", "");
        if (!TextUtils.isEmpty(tutkUUid)) {
            if (!HSH100Util.isZenviVioSupport()) {
                isTutkRunning = false;
                // Any earlier TUTK session is stopped before the new search begins, so the two
                // never run together.
                if (TutkConnect.getInstance().isRunning()) {
                    TutkConnect.getInstance().stopConnect();
                }
                TutkConnect.getInstance().searchDeviceByTutk(handler);
            } else {
                ZenvivioConnect.getInstance().startConnect(this, handler);
            }
            HSMqttManager.getInstance().connect(handler);
            new ServerUploadManager().queryIpFromServer(handler);
        }
    }

    private void goToEnterPasswordActivity() {
        // 跳转到输入密码界面
        Intent intent = new Intent(this, HSLoginV3Activity.class);
        intent.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD);
        startActivity(intent);
        // finish drops this screen, so pressing Back on the login screen does not return here.
        finish();
    }

    private static class MessageHandler extends Handler {
        private WeakReference<HSH100ShareConnectActivity> activity;

        public MessageHandler(HSH100ShareConnectActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been garbage-collected, late results from the connectors are
            // dropped.
            final HSH100ShareConnectActivity activity = this.activity.get();
            if (activity == null) {
                return;
            }
            Intent intent = new Intent(activity, HSLoginV3Activity.class);
            switch (msg.what) {
                case FileConstants.SADP_SEARCH_SUCCESS: {
                    activity.isSadpSearched = true;
                    activity.getDeviceName();
                    break;
                }
                case FileConstants.SADP_SEARCH_FAIL://sadp超时
                    // A timeout that arrives after a SADP success is ignored, so the fallback runs
                    // only when SADP found nothing within delayMillis.
                    if (activity.isSadpSearched) {
                        break;
                    }
                    activity.isSadpSearched = false;
                    SadpConnect.getInstance().stopSadp();
                    activity.startTutkConnect();
                    break;
                // A Zenvivio failure counts as a TUTK-side failure for gotoFail.
                case FileConstants.ZENVIVIO_SEARCH_FAIL:
                    activity.isTutkFailed = true;
                    activity.gotoFail();
                    break;
                case FileConstants.ZENVIVIO_SEARCH_SUCCESS:
                    activity.getDeviceName();
                    break;
                case FileConstants.BASEONE_SEARCH_SUCCESS:
                    // On BASEONE success, a name lookup runs first. If it fails, this counts as an
                    // MQTT-side failure. If it succeeds, getDeviceName runs, which looks up the
                    // name again and then enables Next.
                    DeviceNameUtils.getDeviceName(activity, new com.jalvora.histor.interfaces.Callback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            activity.getDeviceName();
                        }

                        @Override
                        public void onFail() {
                            activity.isMqttFailed = true;
                            activity.gotoFail();
                        }
                    });
                    break;
                case FileConstants.MQTT_SEARCH_FAIL:
                case FileConstants.BASEONE_SEARCH_FAIL:
                    activity.isMqttFailed = true;
                    activity.gotoFail();
                    break;
                case FileConstants.TUTK_SEARCH_SUCCESS:
                    activity.isTutkRunning = false;
                    activity.getDeviceName();
                    break;
                case FileConstants.TUTK_SEARCH_FAIL:
                    activity.isTutkFailed = true;
                    activity.gotoFail();
                    break;
                case FileConstants.MQTT_SEARCH_SUCCESS:
                    // Same as the BASEONE success case: if this lookup fails, it counts against
                    // the MQTT side.
                    DeviceNameUtils.getDeviceName(activity, new com.jalvora.histor.interfaces.Callback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            activity.getDeviceName();
                        }

                        @Override
                        public void onFail() {
                            activity.isMqttFailed = true;
                            activity.gotoFail();
                        }
                    });
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tvDot.stopLoading();
        SadpConnect.getInstance().stopSadp();
        // The TUTK session is stopped only while the app-wide search-finished flag is false; once
        // that flag is set, a running session is left as it is.
        if (TutkConnect.getInstance().isRunning() && !HSApplication.isH100SearchFinished) {
            KLog.e("devlog", "tutk正在运行");
            TutkConnect.getInstance().stopConnect();
        }
        // Clearing pending messages, such as a queued SADP timeout, keeps them from running
        // against the destroyed activity.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    private void stopLoading() {
        tvDot.stopLoading();
    }

    /**
     * 获取设备名
     */
    private void getDeviceName() {
        DeviceNameUtils.getDeviceName(this, new com.jalvora.histor.interfaces.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // The isFinishing check stops a late callback from updating a screen that is
                // already closing.
                if (!isFinishing()) {
                    stopLoad();
                    // 更新数据
                    try {
                        // getString throws when "name" is missing, so a response without a name
                        // leaves an empty device name, the same as a failed lookup.
                        String deviceName = data.getString("name");
                        HSDeviceInfo.ADDING_DEVICE.setDeviceName(deviceName);
                    } catch (JSONException e) {
                        HSDeviceInfo.ADDING_DEVICE.setDeviceName("");
                    }
                }
            }

            @Override
            public void onFail() {
                // A failed lookup still enables Next, with an empty device name, so the user can
                // go on without one.
                if (!isFinishing()) {
                    // 清空设备名
                    HSDeviceInfo.ADDING_DEVICE.setDeviceName("");
                    stopLoad();
                }
            }
        });
    }

    private void stopLoad() {
        btnNext.setEnabled(true);
        tvConnect.setText(R.string.search_success);
        stopLoading();
    }

    private void gotoFail() {
        if (isLeave || isFinishing()) {
            return;
        }
        // 公网不可以，MQTT不可以跳到登录界面
        if (isTutkFailed && isMqttFailed) {
            // isLeave is set before the activity starts, so any further failure message already in
            // the queue returns early.
            isLeave = true;
            stopLoading();
            Intent intent = new Intent(this, HSLoginV3Activity.class);
            intent.putExtra("type", HSLoginV3Activity.ShareState.NOT_CONNECT);
            stopLoading();
            startActivity(intent);
            finish();
        }
    }
}
