/*
 * Offers the choice of which device to add and routes each choice. The W100 row opens the W100
 * confirm screen. The H100 row first needs a WiFi connection and no H device already stored; only
 * then does it open the network scan. Without WiFi it shows a dialog that can open the system WiFi
 * settings. The QR-code text closes this screen, and the top bar's right button restarts the app
 * at MainActivity.
 */
package com.jalvora.histor.ui.activities.w100new;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.login.HSNetScanV3Activity;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSWIFIUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Screen with two device rows and a QR-code text, all wired up in initView. It inherits the
 * top-bar callbacks and the bottom progress bar from HSHDeviceGuideBaseActivity.
 */
@Deprecated
public class HSManualAddDeviceActivity extends HSHDeviceGuideBaseActivity {

    private LinearLayout llW100;
    private LinearLayout llH100;
    private TextView tvQrcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_add_device);

        setCenterTitle(getString(R.string.add_device));
        initView();
        initData();
    }

    private void initView() {
        llW100 = (LinearLayout) findViewById(R.id.ll_add_w100);
        llH100 = (LinearLayout) findViewById(R.id.ll_add_h100);
        tvQrcode = (TextView) findViewById(R.id.tv_qrcode);

        // Tapping the QR-code text only finishes this screen, which returns to whatever screen
        // started it.
        tvQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        llW100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HSManualAddDeviceActivity.this, HSWDeviceConfirmOpenActivity.class));
            }
        });

        llH100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                h100ManualSearchClick();
            }
        });
    }

    private void initData() {

    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK wipes the whole back stack, so MainActivity becomes
        // the only activity left and Back cannot return into the add-device flow.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts an analytics session for this screen; onPause closes it, so the two calls must
        // stay paired.
        MobclickAgent.onResume(this);
        setBottomProgress(0);
    }

    // 手动搜索H100
    private void h100ManualSearchClick() {
        // Checks run in a fixed order: WiFi first, then the stored-device check. Without WiFi the
        // user gets the settings dialog, whether or not a device is stored.
        if(new HSWIFIUtil(this).isConnectWifi()) {
            if(!hasHDevice()) {
                startActivity(new Intent(this, HSNetScanV3Activity.class));
            } else {
                ToastUtil.showLongToast(R.string.delete_current_device);
            }
        } else {
            showOpenWifiDialog();
        }
    }

    // 提示用户去手动打开WiFi
    private void showOpenWifiDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(R.string.h100_open_wifi_tip);
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(getString(R.string.go_setting),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // startActivity throws ActivityNotFoundException when nothing handles the
                        // WiFi-settings action. Catching it lets the dialog still dismiss.
                        try {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    // 是否已添加H盒子
    private boolean hasHDevice() {
        // Counts as added only when both the H100 token and the stored H100 gateway are non-empty.
        // Example: a token with an empty gateway gives false, so the scan screen opens.
        return (!TextUtils.isEmpty(ToolUtils.getH100Token())) &&
                (!TextUtils.isEmpty((String) SharedPreferencesUtil.getH100Param(this, "saveGateway", "")));
    }

    private void showMustWifiConnectWarning() {
        // One-button dialog showing the wifi_config text. Its button closes the dialog through
        // DialogUtil's shared static dialog field.
        DialogUtil.showOneButtonDialog(this, getString(R.string.wifi_config), null,  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dialog.dismiss();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
