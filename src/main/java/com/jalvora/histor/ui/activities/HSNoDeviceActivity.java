/*
 * The screen shown when no device is available. It offers a QR-code scanner that needs the camera
 * permission, a network scan that needs Wi-Fi, and the user protocol and privacy policy pages,
 * which are bundled HTML assets opened in HSWebViewActivity. The bound fields are filled by
 * ButterKnife.bind in onCreate. Pressing back twice within 2 seconds ends traffic monitoring and
 * exits the process.
 */
package com.jalvora.histor.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.HSCaptureV3Activity;
import com.jalvora.histor.login.HSNetScanV3Activity;
import com.jalvora.histor.statistics.traffic.HSTrafficManager;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.utils.HSWIFIUtil;
import com.jalvora.histor.utils.PermissionUtil;
import com.umeng.analytics.MobclickAgent;

public class HSNoDeviceActivity extends Activity {


    @BindView(R.id.btn_qr_code)
    Button btnQrCode;
    @BindView(R.id.btn_net_scan)
    Button btnNetScan;
    @BindView(R.id.tv_protocol)
    TextView tvProtocol;
    @BindView(R.id.tv_policy)
    TextView tvPolicy;
    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and always shows
     * the exit toast.
     */
    private long mExitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_no_device);
        // Must follow setContentView, because binding looks the views up in the inflated layout.
        ButterKnife.bind(this);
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
    protected void onDestroy() {
        super.onDestroy();
    }


    @OnClick({R.id.btn_qr_code, R.id.btn_net_scan, R.id.tv_policy, R.id.tv_protocol})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_qr_code:
                // Runtime permissions exist only from Android M; on older versions the camera
                // permission is granted at install, so the scanner opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
                        // Request code 1 is matched in onRequestPermissionsResult, which opens the
                        // scanner once the permission is granted.
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                    } else {
                        intent = new Intent(this, HSCaptureV3Activity.class);
                        startActivity(intent);
                    }
                }else {
                    intent = new Intent(this, HSCaptureV3Activity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_net_scan:
                goToNetScan();
                break;
            case R.id.tv_protocol:
                intent = new Intent(this, HSWebViewActivity.class);
                intent.putExtra("url", "file:///android_asset/privacy/user_protocol.html");
                intent.putExtra("title", getString(R.string.user_protocol));
                startActivity(intent);
                break;
            case R.id.tv_policy:
                intent = new Intent(this, HSWebViewActivity.class);
                intent.putExtra("url", "file:///android_asset/privacy/privacy_policy.html");
                intent.putExtra("title", getString(R.string.privacy_policy));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到搜索
     */
    private void goToNetScan() {
        // Only a Wi-Fi connection counts; on mobile data the dialog asks the user to turn on
        // Wi-Fi.
        if (new HSWIFIUtil(this).isConnectWifi()) {
            Intent intent = new Intent(this, HSNetScanV3Activity.class);
            startActivity(intent);
        } else {
            showOpenWifiDialog();
        }
    }

    /**
     * 没打开wifi的弹窗
     */
    private void showOpenWifiDialog() {
        new CustomDialog.Builder(this)
                .setMessage(R.string.open_wifi_tip)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegTextColor(ContextCompat.getColor(this,R.color.C919bb0))
                .setPositiveButton(getString(R.string.go_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This action string is the platform's Wi-Fi settings screen.
                        Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                        startActivity(wifiSettingsIntent);
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as from a cancelled request, does nothing; any denied entry
        // returns without opening the scanner.
        if (requestCode == 1 && (grantResults.length > 0) ) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED)
                    return;
            }
            Intent intent = new Intent(this,  HSCaptureV3Activity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // For example, a first press at 10000 ms stores 10000; a second press at 11500 gives
            // 1500, which exits, while one at 12500 gives 2500, which shows the toast again and
            // resets the time.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                MobclickAgent.onEvent(HSApplication.mContext,"safe_withdrawing");
                Toast.makeText(this, getString(R.string.exit_app_tip), Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                //流量监控结束
                if(HSTrafficManager.hasPermissionToReadNetworkStats(HSApplication.mContext)){
                    HSTrafficManager.getInstance().trafficMonitorEnd(HSApplication.mContext);
                }
                finish();
                // Terminates the whole process, not just this screen.
                System.exit(0);
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
