/*
 * Runs the automatic device search after QR binding and leaves for the device chooser with one
 * SadpInfoBean, or for a failure page. Every search component posts its result to one
 * MessageHandler, and the flag fields hold the state that its message cases share. On a mobile
 * network SADP is skipped. Otherwise SADP runs first, and a 3000 ms timeout message (1001) either
 * starts the Tutk or Zenvivio search, MQTT and the server IP query, or opens the scan failure page
 * when open_tutk is false. gotoChooseDevice and gotoFail share isLeave, so whichever of them
 * leaves first wins.
 */
package com.jalvora.histor.login;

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
import com.jalvora.histor.bean.h100.SadpInfoBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.ZenvivioConnect;
import com.jalvora.histor.h100.SadpConnect;
import com.jalvora.histor.h100.TutkConnect;
import com.jalvora.histor.interfaces.Callback;
import com.jalvora.histor.network.mqtt.HSMqttManager;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.ui.core.common.ServerUploadManager;
import com.jalvora.histor.utils.DeviceNameUtils;
import com.jalvora.histor.utils.DotLoadingTextView;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *  H90二维码绑定自动搜索页
 */
public class HSH90QrCodeNetScanActivity extends HSHDeviceGuideBaseActivity {

    private TextView tvConnect;
    private DotLoadingTextView tvDot;
    private Button btnNext;
    private ImageView ivConnect;
    /**
     * Set once a navigation starts; gotoChooseDevice and gotoFail both return early when it is
     * true, so a result that arrives later cannot open a second page.
     */
    private boolean isLeave;
    /**
     * Taken from the "open_tutk" extra, default true; when false, a SADP timeout goes to the scan
     * failure page instead of starting the remote searches.
     */
    private boolean openTutk = true; // 是否需要Tutk搜索
    /**
     * Set by message 1000; the 1001 timeout returns at once when it is true, so a device found by
     * SADP is not followed by a Tutk search.
     */
    private boolean isSadpSearched;
    private boolean isTutkRunning;
    /**
     * gotoFail leaves only once both this and isMqttFailed are true; one side failing alone keeps
     * the page waiting for the other.
     */
    private boolean isTutkFailed; // tutk报错
    private boolean isMqttFailed; // mqtt报错

    /**
     * Every search component gets this handler, so all results arrive on the main thread in the
     * order they are posted; it is cleared and nulled in onDestroy.
     */
    private MessageHandler handler = new MessageHandler(this);
    private static final int GOTO_CHOOSE_DEVICE = 1;
    /**
     * Delay from starting SADP to the 1001 timeout message.
     */
    private static final long delayMillis = 3000;

    /**
     * Starts empty. Message 1000 replaces it with the SADP result, and the other success codes
     * fill it from the saved h100 model and serial number. It is the only element of the list sent
     * to the chooser.
     */
    private SadpInfoBean bean = new SadpInfoBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h90_qrcode_netscan);
        setCenterTitle(getString(R.string.search_device));
        // The failure page passes this extra back on retry, so a retried search keeps the same
        // mode.
        openTutk = getIntent().getBooleanExtra("open_tutk", true);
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

    private void initView() {
        tvConnect = (TextView) findViewById(R.id.tv_connect);
        tvConnect.setText(R.string.searching_device1);
        tvDot = (DotLoadingTextView) findViewById(R.id.tv_dot);
        btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setVisibility(View.GONE);
        ivConnect= (ImageView) findViewById(R.id.iv_connect);
        if (StringDeviceUitl.isH90Device()) {
            ivConnect.setImageResource(R.mipmap.h90_search);
        }else if (StringDeviceUitl.isH101Device()){
            ivConnect.setImageResource(R.mipmap.h101_search);
        }
    }

    /**
     * On a mobile network SADP is skipped. Zenvivio or Tutk starts (never both), together with MQTT
     * and the server IP query, and all of them post to the same handler. On other networks SADP
     * runs first.
     */
    private void initData() {
        tvDot.startLoading();
        ToolUtils.stopEasyConnRunning();
        if (ToolUtils.isMoblieNetwork(this)) {
            if (HSH100Util.isZenviVioSupport()) {
                ZenvivioConnect.getInstance().startConnect(this, handler);
            } else {
                TutkConnect.getInstance().searchDeviceByTutk(handler);
            }
            HSMqttManager.getInstance().connect(handler);
            new ServerUploadManager().queryIpFromServer(handler);
        } else {
            startSadpConnect();
        }
    }

    /**
     * Does nothing when no serial number is saved; in that case neither SADP nor the 1001 timeout
     * is started, so no later message comes from this path.
     */
    private void startSadpConnect() {
        String sn = (String) SharedPreferencesUtil.getH100Param(this, "h100SerialNum", "");
        if (!TextUtils.isEmpty(sn)) {
            SadpConnect.getInstance().searchDeviceBySadp(this, handler);
            // Posted even if SADP answers quickly; if 1000 arrives first, isSadpSearched turns
            // this timeout into a no-op.
            handler.sendEmptyMessageDelayed(1001, delayMillis);
        }
    }

    /**
     * Fallback after a SADP timeout; it needs a saved uuid, and with an empty one nothing starts.
     * It picks Zenvivio when supported, else Tutk, stopping any Tutk search already running before
     * starting a new one. MQTT and the server IP query then post to the same handler.
     */
    private void startTutkConnect() {
        String uuid = (String) SharedPreferencesUtil.getH100Param(this, "h100UUid", "");
        if (!TextUtils.isEmpty(uuid)) {
            if (!HSH100Util.isZenviVioSupport()) {
                isTutkRunning = false;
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

    /**
     * Static and weakly referenced so queued delayed messages do not hold the activity; once the
     * activity is collected, incoming messages are dropped.
     */
    private static class MessageHandler extends Handler {

        private WeakReference<HSH90QrCodeNetScanActivity> activity;

        public MessageHandler(HSH90QrCodeNetScanActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HSH90QrCodeNetScanActivity a = activity.get();
            if (a != null) {
                switch (msg.what) {
                    case GOTO_CHOOSE_DEVICE:
                        a.gotoChooseDevice();
                        break;
                    // Mark the Tutk side as failed; gotoFail leaves only when MQTT has failed too.
                    case 1497:
                    case 2001:
                        a.isTutkFailed = true;
                        a.gotoFail();
                        break;
                    // Tutk success: the bean is built from the saved model and serial number,
                    // marked not activated, and the chooser is reached through a
                    // GOTO_CHOOSE_DEVICE message rather than a direct call.
                    case 2000:
                        a.isTutkRunning = false;
                        a.bean.setModel((String) SharedPreferencesUtil.getH100Param(a, "h100model", ""));
                        a.bean.setSerialNo((String) SharedPreferencesUtil.getH100Param(a, "h100SerialNum", ""));
                        a.bean.setIsActivated((byte) 0);
                        sendEmptyMessage(GOTO_CHOOSE_DEVICE);
                        break;
                    case 1496:
                        a.bean.setModel((String) SharedPreferencesUtil.getH100Param(a, "h100model", ""));
                        a.bean.setSerialNo((String) SharedPreferencesUtil.getH100Param(a, "h100SerialNum", ""));
                        a.bean.setIsActivated((byte) 0);
                        sendEmptyMessage(GOTO_CHOOSE_DEVICE);
                        break;
                    // These codes first look up the device name. On success the bean is filled
                    // from saved params and the chooser opens directly; on failure the MQTT side
                    // counts as failed.
                    case 2008:
                    case 1752:
                        DeviceNameUtils.getDeviceName(a, new com.jalvora.histor.interfaces.Callback<JSONObject>() {

                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                a.bean.setModel((String) SharedPreferencesUtil.getH100Param(a, "h100model", ""));
                                a.bean.setSerialNo((String) SharedPreferencesUtil.getH100Param(a, "h100SerialNum", ""));
                                a.bean.setIsActivated((byte) 0);
                                a.gotoChooseDevice();
                            }

                            @Override
                            public void onFail() {
                                a.isMqttFailed = true;
                                a.gotoFail();
                            }
                        });
                        break;
                    // Mark the MQTT side as failed; together with isTutkFailed this decides
                    // whether gotoFail leaves.
                    case 217:
                    case 1753:
                        a.isMqttFailed = true;
                        a.gotoFail();
                        break;
                    case 1000: // SADP搜索到设备
                        a.isSadpSearched = true;
                        a.bean = (SadpInfoBean) msg.obj;
                        // The chooser opens 2000 ms after the SADP result; the 1001 timeout that
                        // fires in between is ignored through isSadpSearched.
                        sendEmptyMessageDelayed(GOTO_CHOOSE_DEVICE, 2000);
                        break;
                    case 1001: // SADP搜索超时
                        if (a.isSadpSearched) {
                            return;
                        }
                        // With Tutk allowed, SADP is stopped and the remote searches start.
                        // Otherwise the scan failure page opens, carrying openTutk so its retry
                        // button restarts the same mode.
                        if (a.openTutk) {
                            a.isSadpSearched = false;
                            SadpConnect.getInstance().stopSadp();
                            a.startTutkConnect();
                        } else {
                            // The timeout is delayed, so the activity may already be finishing
                            // when it arrives.
                            if (a.isFinishing()) {
                                return;
                            }
                            Intent intent = new Intent(a, HSH90QrCodeNetScanFailActivity.class);
                            intent.putExtra("open_tutk", a.openTutk);
                            a.stopLoading();
                            a.startActivity(intent);
                            a.finish();
                        }
                        break;
                }
            }
        }
    }

    // 跳转到设备列表页
    private void gotoChooseDevice() {
        // Shared leave guard with gotoFail; for example, if 2000 and then 1496 both post
        // GOTO_CHOOSE_DEVICE, only the first call opens the chooser.
        if (isLeave || isFinishing()) {
            return;
        }
        isLeave = true;
        stopLoading();
        List<SadpInfoBean> lists = new ArrayList<>();
        lists.add(bean);
        Intent intent = new Intent(this, HSChooseDeviceV3Activity.class);
        // ArrayList implements Serializable, so the single-element list can travel as one extra.
        intent.putExtra("device_data", (Serializable) lists);
        intent.putExtra("info_should_save", false); // 扫码绑定的，不需要保存信息
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // SADP is always stopped here. Tutk is stopped only while running and while
        // HSApplication.isH100SearchFinished is false. Pending messages, including the 1001
        // timeout and delayed chooser jumps, are removed so none fires after destroy.
        super.onDestroy();
        tvDot.stopLoading();
        SadpConnect.getInstance().stopSadp();
        if (TutkConnect.getInstance().isRunning() && !HSApplication.isH100SearchFinished) {
            KLog.e("sampleuser", "tutk正在运行");
            TutkConnect.getInstance().stopConnect();
        }
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    private void stopLoading() {
        tvDot.stopLoading();
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }

    /**
     * Called after each failure and returns until both sides have failed. Example: 1497 sets
     * isTutkFailed while isMqttFailed is still false, so it returns; a later 217 sets
     * isMqttFailed, and the login page then opens in the NOT_CONNECT state.
     */
    private void gotoFail() {
        if (isLeave || isFinishing()) {
            return;
        }
        if (isTutkFailed && isMqttFailed) { // 所有都失败了，跳转到失败页面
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
