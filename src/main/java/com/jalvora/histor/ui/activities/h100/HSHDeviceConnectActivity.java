/*
 * Shows the H100 device-search screen: initData starts a SADP search and schedules a 1001 timeout
 * message three seconds later on the same HandlerHolder. That handler also receives message 1000
 * with the found device's SadpInfoBean. On 1000 the screen shows success and keeps the device
 * build version. The next button then opens set-password (red light) or login (white light). On a
 * timeout with nothing found, the search is stopped and the screen is replaced by a light-specific
 * fallback screen. Both the UI and the next step depend on the "light_status" value that
 * HSHDeviceGuideActivity stores before opening this screen.
 */
package com.jalvora.histor.ui.activities.h100;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.SadpInfoBean;
import com.jalvora.histor.h100.SadpConnect;
import com.jalvora.histor.login.HSLoginV3Activity;
import com.jalvora.histor.login.HSSetPwdV4Activity;
import com.jalvora.histor.utils.DotLoadingTextView;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * H100 网关连接，搜索等待界面
 */
public class HSHDeviceConnectActivity extends HSHDeviceGuideBaseActivity implements HandlerUtils.OnReceiveMessageListener {

    /**
     * Timeout for the search: the 1001 message is posted this many milliseconds after the search
     * starts, so the device has three seconds to answer.
     */
    private static final long delayMillis = 3000;   //时间
    private ImageView ivConnect;
    private TextView tvConnect;
    private DotLoadingTextView tvDot;
    private Button btnNext;

    /**
     * Becomes true when message 1000 arrives; the 1001 timeout checks it and returns early, so a
     * found device is never followed by the failure screen.
     */
    private Boolean isSadpSearched = false;

    /**
     * Stays null when no 1000 message came or its bean was null, and is passed as-is to
     * HSH100Util.isSupportVersion.
     */
    private String version;

    /**
     * One handler carries both the search result and the delayed timeout; onDestroy clears its
     * queue and nulls it.
     */
    private HandlerUtils.HandlerHolder handler = new HandlerUtils.HandlerHolder(this);

    /**
     * Read once in initData from "light_status"; it selects the image, the bottom progress step
     * and the screen the next button opens.
     */
    private int lightStatus;


    /**
     * Runs on the handler for each message; only 1000 (device found) and 1001 (timeout) are
     * handled, and any other what value is ignored.
     */
    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                isSadpSearched = true;
                // msg.obj must be a SadpInfoBean or null; any other object would throw
                // ClassCastException here.
                SadpInfoBean bean = (SadpInfoBean) msg.obj;
                if (bean != null) {//获取SADP设备返回的版本号
                    version = bean.getBuildVersion();
                }
                tvConnect.setText(R.string.search_success);
                tvDot.stopLoading();
                //血红灯和白灯搜索成功后
                btnNext.setEnabled(true);
                btnNext.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1001:
                //当前不等于血红灯和白灯都搜索不到

                if (isSadpSearched) return;
                isSadpSearched = false;

                // The search is stopped before leaving, so the SADP connection does not keep
                // running for a screen that is closing.
                SadpConnect.getInstance().stopSadp();
                tvDot.stopLoading();


                // For any other stored value the search is stopped but this screen stays open.
                int type = (int) SharedPreferencesUtil.getH100Param(this, "light_status", 0);
                // Red light falls back to the connection choice screen and white light to the
                // white-light failure screen; both finish this screen so back does not return to a
                // dead search.
                if (type == HSHDeviceGuideActivity.RED_LIGHT) {
                    //血红灯
                    startActivity(new Intent(this, HSConnectChoiceActivity.class));
                    finish();
                } else if (type == HSHDeviceGuideActivity.WHITE_LIGHT) {
                    //白灯
                    startActivity(new Intent(this, HSGuideWhiteLightConnectFailActivity.class));
                    finish();
                }
                break;
        }

    }

    /**
     * initView must run before initData, because initData sets the image and starts the dot
     * animation on views that initView looks up.
     */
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
        // Red light passes step 1 and white light step 0, but the base setBottomProgress ignores
        // the step and hides the progress bar.
        if (lightStatus == HSHDeviceGuideActivity.RED_LIGHT) {
            setBottomProgress(1); //血红等
        } else if (lightStatus == HSHDeviceGuideActivity.WHITE_LIGHT) {
            setBottomProgress(0); //白等
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        ivConnect = (ImageView) findViewById(R.id.iv_connect);
        tvConnect = (TextView) findViewById(R.id.tv_connect);
        tvDot = (DotLoadingTextView) findViewById(R.id.tv_dot);
        btnNext = (Button) findViewById(R.id.btn_next);
        //这个界面是开始搜索状态界面
        btnNext.setVisibility(View.VISIBLE);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing if lightStatus is neither red nor white, since
                // gotoHSSetPasswordOrEnterPasswordActivity has no other branch.
                gotoHSSetPasswordOrEnterPasswordActivity();
            }
        });
    }
    /**
     * H100设置或登录密码界面
     */
    private void gotoHSSetPasswordOrEnterPasswordActivity() {
        //根据灯的状态判断是设置密码还是输入密码
        if (lightStatus == HSHDeviceGuideActivity.RED_LIGHT) {
            // Red light opens password setup; "supportDeviceName" carries the boolean
            // HSH100Util.isSupportVersion returns for the device version against
            // "V1.7.5_Build_180807".
            Intent intent = new Intent(this, HSSetPwdV4Activity.class);
            intent.putExtra("supportDeviceName", HSH100Util.isSupportVersion(version, "V1.7.5_Build_180807"));
            startActivity(intent);
            finish();
        } else if (lightStatus == HSHDeviceGuideActivity.WHITE_LIGHT) {
            // White light opens the login screen in INPUT_PASSWORD mode.
            Intent intent = new Intent(this, HSLoginV3Activity.class);
            intent.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD);
            startActivity(intent);
            finish();
        }
    }
    private void initData() {
        // The default of 0 matches neither light constant, so with no stored value no connecting
        // image is set.
        lightStatus = (int) SharedPreferencesUtil.getH100Param(this, "light_status", 0);
        if (lightStatus == HSHDeviceGuideActivity.RED_LIGHT) {
            ivConnect.setImageResource(R.mipmap.red_light_connecting);
        } else if (lightStatus == HSHDeviceGuideActivity.WHITE_LIGHT) {
            ivConnect.setImageResource(R.mipmap.white_light_connecting);
        }
        tvDot.startLoading();
        // The search starts before the timeout is queued; the timeout fires after delayMillis
        // whatever the search reports.
        SadpConnect.getInstance().searchDeviceBySadp(this, handler);
        //延迟3秒
        handler.sendEmptyMessageDelayed(1001, delayMillis);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        tvDot.stopLoading();
        // Removing pending messages stops a queued 1001 from running handlerMessage after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        SadpConnect.getInstance().stopSadp();
        handler = null;
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }


}
