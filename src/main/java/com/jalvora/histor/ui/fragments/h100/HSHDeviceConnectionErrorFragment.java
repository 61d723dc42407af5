/*
 * Shows the device connection failure screen, filling its tip with a device-specific string from
 * StringDeviceUitl, and reports page start and end to Umeng analytics while the screen is visible.
 */
package com.jalvora.histor.ui.fragments.h100;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jalvora.histor.R;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.umeng.analytics.MobclickAgent;

public class HSHDeviceConnectionErrorFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connectiong_error, container, false);
        TextView tvTip = view.findViewById(R.id.tv_device_tip);
        // The tip is chosen once at creation from the current device and is not refreshed
        // afterward.
        tvTip.setText(StringDeviceUitl.getStringByDevice(R.string.connect_fail_tip_share, -1));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DeviceConnectionErrorFragment"); //统计页面
    }

    /**
     * Uses the same page name as onResume so the start and end events match up.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DeviceConnectionErrorFragment"); //统计页面
    }
}
