/*
 * Handles the four buttons of the no-device screen. The QR button opens the capture screen, but
 * first asks for the camera permission when the system requires it at runtime and it is missing.
 * In that case the capture screen starts from onRequestPermissionsResult only if the grant comes
 * back. The LAN search opens the scan screen only while Wi-Fi is connected, and otherwise offers a
 * dialog that leads to the system Wi-Fi settings. The protocol and policy links open bundled HTML
 * pages in HSWebViewActivity.
 */
package com.jalvora.histor.ui.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jalvora.histor.R;
import com.jalvora.histor.login.HSCaptureV3Activity;
import com.jalvora.histor.login.HSNetScanV3Activity;
import com.jalvora.histor.ui.activities.HSWebViewActivity;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.utils.HSWIFIUtil;
import com.jalvora.histor.utils.PermissionUtil;

/**
 * Main's home when no device has been added: add one by scanning its QR code or by searching the
 * LAN, and read the user protocol / privacy policy. The same choices as HSNoDeviceActivity.
 */
public class HSNoDeviceFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code matched in onRequestPermissionsResult. No other request is made from this
     * fragment.
     */
    private static final int PERMISSION_CAMERA = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here (false), because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.new_no_device, container, false);
        view.findViewById(R.id.btn_qr_code).setOnClickListener(this);
        view.findViewById(R.id.btn_net_scan).setOnClickListener(this);
        view.findViewById(R.id.tv_protocol).setOnClickListener(this);
        view.findViewById(R.id.tv_policy).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_qr_code) {
            // Below Android M the camera permission is granted at install, so the capture screen
            // opens at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !PermissionUtil.hasPermission(getActivity(), Manifest.permission.CAMERA)) {
                // The fragment's own requestPermissions sends the answer to this fragment's
                // onRequestPermissionsResult. A denial does nothing further, and a later tap asks
                // again.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
            } else {
                startActivity(new Intent(getActivity(), HSCaptureV3Activity.class));
            }
        } else if (id == R.id.btn_net_scan) {
            // A new HSWIFIUtil is built on each tap, so the check reflects the connection at that
            // moment.
            if (new HSWIFIUtil(getActivity()).isConnectWifi()) {
                startActivity(new Intent(getActivity(), HSNetScanV3Activity.class));
            } else {
                showOpenWifiDialog();
            }
        } else if (id == R.id.tv_protocol) {
            // Both pages load from the app's assets, and the title is passed alongside as the
            // "title" extra.
            openWeb("file:///android_asset/privacy/user_protocol.html", getString(R.string.user_protocol));
        } else if (id == R.id.tv_policy) {
            openWeb("file:///android_asset/privacy/privacy_policy.html", getString(R.string.privacy_policy));
        }
    }

    private void openWeb(String url, String title) {
        Intent intent = new Intent(getActivity(), HSWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    private void showOpenWifiDialog() {
        new CustomDialog.Builder(getActivity())
                .setMessage(R.string.open_wifi_tip)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegTextColor(ContextCompat.getColor(getActivity(), R.color.C919bb0))
                .setPositiveButton(getString(R.string.go_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system Wi-Fi settings through the action string. The user has
                        // to come back and tap search again; nothing retries on its own.
                        startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, so its length is checked
        // before reading the first entry.
        if (requestCode == PERMISSION_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(getActivity(), HSCaptureV3Activity.class));
        }
    }
}
