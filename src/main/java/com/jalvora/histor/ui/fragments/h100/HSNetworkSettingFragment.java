/*
 * Shows two address lines in the shared tip layout and sends one get_eth_info request to the
 * config endpoint of the saved HTTP gateway as soon as the view is built. The reply fills the
 * lines from its ip and wlan0_ip fields. The button opens the settings activity on the page named
 * by R.string.to_connect. The text views must be bound before loadAddresses runs, because the
 * callback writes to them.
 */
package com.jalvora.histor.ui.fragments.h100;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.HSSettingBaseActivity;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.ToolUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings page "network configuration": the device's wired and Wi-Fi addresses (get_eth_info),
 * and the way to its Wi-Fi list (the settings page "to connect").
 */
public class HSNetworkSettingFragment extends Fragment {

    private TextView tvWired;
    private TextView tvWireless;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_screen_tip, container, false);
        tvWired = (TextView) view.findViewById(R.id.tv_tip);
        tvWireless = (TextView) view.findViewById(R.id.tv_sub_tip);
        Button btnWifi = (Button) view.findViewById(R.id.btn_next);
        btnWifi.setText(R.string.wlan_settings);
        btnWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(HSSettingBaseActivity.createIntent(getActivity(), R.string.to_connect));
            }
        });
        // Runs on every view creation, so coming back to the page after its view was destroyed
        // fetches the addresses again.
        loadAddresses();
        return view;
    }

    private void loadAddresses() {
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // With no saved gateway, nothing is requested and both lines keep the layout's text.
        if (TextUtils.isEmpty(gateway)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "get_eth_info");
        HSH100OKHttp.getInstance().get(gateway + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Drops replies that arrive once the fragment is detached, when its views and
                // activity are gone.
                if (!isAdded()) {
                    return;
                }
                // optString gives an empty string for a missing field, so a reply without ip shows
                // just "LAN: ".
                tvWired.setText("LAN: " + response.optString("ip"));
                tvWireless.setText("WLAN: " + response.optString("wlan0_ip"));
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                if (isAdded()) {
                    HSH100Util.responseFailureProc(getActivity(), statusCode);
                }
            }
        });
    }
}
