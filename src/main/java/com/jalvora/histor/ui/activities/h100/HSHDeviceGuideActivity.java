/*
 * Asks the user which light the H100 shows and starts the matching setup flow. Tapping either
 * lantern image first checks Wi-Fi. With Wi-Fi, the choice is written to "light_status" and the
 * next screen opens: the connection choice screen for red, the search screen for white. Without
 * Wi-Fi, a dialog offers to open the system Wi-Fi settings. The stored value must be written
 * before the next screen starts, because HSHDeviceConnectActivity reads it in initData.
 */
package com.jalvora.histor.ui.activities.h100;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.utils.HSWIFIUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * H100引导界面
 */
public class HSHDeviceGuideActivity extends HSHDeviceGuideBaseActivity {

    /**
     * Selects the red-light flow: 1 opens the search screen directly, 2 opens
     * HSConnectChoiceActivity2. The shown code only ever assigns 2.
     */
    private static int VERSION = 2;//标识

    private LinearLayout llRedLantern;  //血红灯
    private LinearLayout llWhiteLantern;  //白灯
    /**
     * Stored under "light_status" and read back by HSHDeviceConnectActivity.
     */
    public static final int RED_LIGHT = 10000;
    /**
     * RED_LIGHT and WHITE_LIGHT are the only values setLightStatus writes; readers compare the
     * stored int against these exact numbers.
     */
    public static final int WHITE_LIGHT = 10001;
    private ImageView ivRedLantern;
    private ImageView ivWhiteLantern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView is the base override, so this layout is placed inside the shared guide
        // frame.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hdevice_guide);
        setCenterTitle(getString(R.string.add_device)); //添加设备
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        //有白灯和血红的时候进度条会切换
        setBottomProgress(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        llRedLantern = (LinearLayout) findViewById(R.id.ll_red_lantern);
        llWhiteLantern = (LinearLayout) findViewById(R.id.ll_white_lantern);
        ivRedLantern = (ImageView) findViewById(R.id.iv_red_lantern);
        //进行加载gif动图animated-gif
        Glide.with(this).load(R.mipmap.h100_guide_red_lantern).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ivRedLantern);
        ivWhiteLantern = (ImageView) findViewById(R.id.iv_white_lantern);

        // Both images share one listener that branches on the clicked view's id; the lantern
        // LinearLayouts get no listener.
        ivRedLantern.setOnClickListener(onClickListener);
        ivWhiteLantern.setOnClickListener(onClickListener);
    }

    /**
     * 点击监听
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_red_lantern:
                    //血红灯点击打开红灯界面
                    if (VERSION == 1) {
                        // The two VERSION checks are separate ifs, not else-if, so with a value of
                        // 1 or 2 exactly one branch runs.
                        if (new HSWIFIUtil(getBaseContext()).isConnectWifi()) {
                            // The status is saved before starting the next screen so it is already
                            // stored when that screen reads it.
                            setLightStatus(RED_LIGHT);
                            gotoHSHDeviceConnectActivity();

                        } else {
                            showOpenWifiDialog();
                        }
                    }
                    if (VERSION == 2) {
                        if (new HSWIFIUtil(getBaseContext()).isConnectWifi()) {
                            setLightStatus(RED_LIGHT);
                            goToConnectChoiceActivity2();
                        } else {
                            showOpenWifiDialog();
                        }
                    }

                    break;
                case R.id.iv_white_lantern:
                    //打开点击按钮打开指引界面
                    if (new HSWIFIUtil(getBaseContext()).isConnectWifi()) {
                        // White light stores its status and opens the search screen, the same
                        // target as gotoHSHDeviceConnectActivity.
                        setLightStatus(WHITE_LIGHT);
                        whiteLightClick();
                    } else {
                        showOpenWifiDialog();
                    }
                    break;
            }
        }
    };

    //进入搜索设备界面
    private void gotoHSHDeviceConnectActivity() {
        Intent intent = new Intent(this, HSHDeviceConnectActivity.class);
        startActivity(intent);
    }

    //提示打开wifi，可跳转到wifi设置
    private void showOpenWifiDialog() {
        // The dialog does not close this screen; after returning from settings the user must tap a
        // lantern again.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(R.string.h100_open_wifi_tip);

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(getString(R.string.go_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This action string is the standard system action for the Wi-Fi settings screen.
                Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                startActivity(wifiSettingsIntent);
                dialog.dismiss();

            }
        });

        builder.create().show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTopBarClickRight() {
        finish();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    private void setLightStatus(int type) {
        // Persists the chosen light through SharedPreferencesUtil under "light_status", the key
        // the search screen reads.
        SharedPreferencesUtil.setH100Param(this, "light_status", type);
    }
    private void goToConnectChoiceActivity2() {
        Intent intent = new Intent(this, HSConnectChoiceActivity2.class);
        startActivity(intent);
    }
    private void whiteLightClick() {
        Intent intent = new Intent(this, HSHDeviceConnectActivity.class);
        startActivity(intent);
    }
}
