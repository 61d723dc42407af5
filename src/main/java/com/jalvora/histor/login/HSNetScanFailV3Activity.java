/*
 * Failure page after a manual network scan, offering three ways on: scan again, scan a QR code, or
 * enter an IP by hand. Each choice replaces this page, except a QR scan that first has to ask for
 * permissions. The QR path needs camera and storage permission on API 23 and above, and waits for
 * the permission callback when they are missing.
 */
package com.jalvora.histor.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.utils.PermissionUtil;
import com.umeng.analytics.MobclickAgent;

/**
 *  手动搜索失败页
 */
public class HSNetScanFailV3Activity extends HSHDeviceGuideBaseActivity {

    private Button btnReconnet;

    /**
     * Request code matched in onRequestPermissionsResult to tell this request apart.
     */
    private static final int PERMISSION_SCAN = 0x115;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h100_manual_search_fail);
        setCenterTitle(getString(R.string.search_device));
        initView();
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
        TextView tvDeivceTip = (TextView) findViewById(R.id.tv_device_tip);
        tvDeivceTip.setText(R.string.net_scan_fail_tip);

        btnReconnet = (Button) findViewById(R.id.btn_reconnect);
        btnReconnet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoReconnect();
            }
        });
        TextView tvScan = (TextView) findViewById(R.id.tv_capture);
        tvScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCapture();
            }
        });
        TextView tvEnterIp = (TextView) findViewById(R.id.tv_enter_ip);
        tvEnterIp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoEnterIp();
            }
        });
    }

    private void gotoReconnect() {
        startActivity(new Intent(this, HSNetScanV3Activity.class));
        finish();
    }

    private void gotoCapture() {
        // Runtime permissions exist from API 23; below it both are granted at install, so the
        // capture page opens directly.
        if (Build.VERSION.SDK_INT >= 23) {
            // Both permissions must be held; if either is missing, both are requested and this
            // page stays open until the callback.
            if (PermissionUtil.hasPermission(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                startActivity(new Intent(this, HSCaptureV3Activity.class));
                finish();
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_SCAN);
            }
        } else {
            startActivity(new Intent(this, HSCaptureV3Activity.class));
            finish();
        }
    }

    private void gotoEnterIp() {
        startActivity(new Intent(this, HSConfigureIPV3Activity.class));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is interrupted, is ignored. Any denied
        // permission returns without navigating. When all are granted the capture page opens but
        // this page is not finished, so back returns here.
        if (requestCode == PERMISSION_SCAN && grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            startActivity(new Intent(this, HSCaptureV3Activity.class));
        }
    }

}
