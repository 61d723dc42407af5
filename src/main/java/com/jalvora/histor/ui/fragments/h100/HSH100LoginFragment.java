/*
 * Builds its page from the shared tip layout: the tip line shows the user name stored for the
 * device under HSDeviceInfo.CURRENT_SN, and the single button opens HSLoginV3Activity. Nothing is
 * fetched from the network, and the name is read only when the view is created, so it changes only
 * when the view is rebuilt.
 */
package com.jalvora.histor.ui.fragments.h100;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.login.HSLoginV3Activity;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;

/**
 * Settings page "H100 login": shows who is logged in to the current device and logs in again
 * with the device's password screen (HSLoginV3Activity), staying in the settings afterwards.
 */
public class HSH100LoginFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_screen_tip, container, false);
        // If no device is stored for the current serial number, the tip stays empty instead of
        // failing.
        HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        ((TextView) view.findViewById(R.id.tv_tip)).setText(device == null ? "" : device.getUserName());
        // Only one line of text is needed here, so the second tip line is taken out of the layout.
        view.findViewById(R.id.tv_sub_tip).setVisibility(View.GONE);
        Button btnLogin = (Button) view.findViewById(R.id.btn_next);
        btnLogin.setText(R.string.login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HSLoginV3Activity.class);
                intent.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD);
                intent.putExtra("jumpToMain", false);
                startActivity(intent);
            }
        });
        return view;
    }
}
