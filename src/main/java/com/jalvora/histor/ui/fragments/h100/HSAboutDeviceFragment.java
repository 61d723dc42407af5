/*
 * Shows the about-device screen. It picks a device image from the model checks, then asks the
 * saved HTTP gateway for system info using action get_sys_info and the H100 token. Product name,
 * serial number, firmware version and memory are filled from the JSON reply, which also updates
 * the stored record for HSDeviceInfo.CURRENT_SN. The root view is inflated once and reused each
 * time the view is recreated. Request failures are passed to HSH100Util.responseFailureProc.
 */
package com.jalvora.histor.ui.fragments.h100;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToolUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于本机
 */
public class HSAboutDeviceFragment extends Fragment {
    /**
     * Built from the runtime class name, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * 产品名称
     */
    private TextView tvProductName;
    /**
     * 序列号
     */
    private TextView tvSerialNumber;
    /**
     * 固件版本
     */
    private TextView tvFirmwareVersion;
    /**
     * 存储容量
     */
    private TextView tvMemory;
    /**
     * 无线网IP
     */
    private TextView tvWlanIP;
    /**
     * 以太网址
     */
    private TextView tvAddress;

    /**
     * Kept across onCreateView calls so the layout is inflated only once; onViewCreated looks up
     * its children on this same instance.
     */
    private View rootView;
    private ImageView ivH100;

    /**
     * Row that holds tvMemory; it is hidden when the reply has no mem_size.
     */
    private RelativeLayout rlMemory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_about_decvice, container, false);
        }
        // A reused rootView may still be attached to the old container, and Android throws if a
        // view with a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvProductName = (TextView) rootView.findViewById(R.id.tvProductName);
        tvSerialNumber = (TextView) rootView.findViewById(R.id.tvSerialNumber);
        tvFirmwareVersion = (TextView) rootView.findViewById(R.id.tvFirmwareVersion);
        tvMemory = (TextView) rootView.findViewById(R.id.tvMemorySize);
        tvWlanIP = (TextView) rootView.findViewById(R.id.tvWlanIP);
        tvAddress = (TextView) rootView.findViewById(R.id.tvAddress);

        ivH100 = (ImageView) rootView.findViewById(R.id.iv_h100);
        rlMemory = (RelativeLayout) rootView.findViewById(R.id.rl_memory);

        // Must run after the lookups above, because the request callback writes into these fields.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AboutDeviceFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AboutDeviceFragment");
    }

    private void initData() {
        // The H101 check wins over H90; any other model gets the default image.
        if (StringDeviceUitl.isH101Device()) {
            ivH100.setImageResource(R.mipmap.h101_update_dev);
        } else if (StringDeviceUitl.isH90Device()) {
            ivH100.setImageResource(R.mipmap.h90_update_dev);
        } else {
            ivH100.setImageResource(R.mipmap.cg_update_dev);
        }
        final String accessToken = ToolUtils.getH100Token();
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // With no saved gateway, no request is sent and the text views keep whatever the layout
        // inflated.
        if (ToolUtils.isEmpty(saveGateWay)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("action", "get_sys_info");
        // The request goes to the gateway address plus /rest/1.0/config, with access_token and
        // action as query parameters.
        HSH100OKHttp.getInstance().get(saveGateWay + "/rest/1.0/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, org.json.JSONObject response) {
                Log.e(TAG, "onSuccess: " + response.toString());
                try {
                    // getString throws JSONException for a missing key. If any required key from
                    // here to versionID is absent, control jumps to the catch before any text is
                    // set or any record is updated.
                    String productModel = response.getString("product_model");
                    String serialNumber = response.getString("serial_number");
                    // these fields are required in the response even though unused
                    response.getString("rcode");
                    response.getString("mac");
                    response.getString("AP_mac");
                    String version = response.getString("version");
                    response.getString("versionID");
                    // When the keys are absent, version_code stays null and mem_size stays 0, and
                    // these defaults are still written to the stored device below.
                    String version_code = null;
                    int mem_size = 0;
                    if (response.has("version_code")) {
                        version_code = response.getString("version_code");
                    }
                    if (response.has("mem_size")) {
                        mem_size = response.getInt("mem_size");
                        // mem_type is read only in this branch, so a reply with mem_size but no
                        // mem_type throws here and skips the rest.
                        String mem_type = response.getString("mem_type");
                        tvMemory.setText(ToolUtils.formatMemorySize(getActivity(), mem_size) + " " + mem_type);
                    } else {
                        rlMemory.setVisibility(View.GONE);
                    }
                    tvProductName.setText(productModel);
                    tvSerialNumber.setText(serialNumber);
                    tvFirmwareVersion.setText(version);

                    // The record is updated only after every text view is filled. If no device is
                    // stored under CURRENT_SN, only the screen changes.
                    HSDeviceBean currentDevice = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                    if (currentDevice != null) {
                        currentDevice.setFirmwareVersion(version);
                        currentDevice.setVersionCode(version_code);
                        currentDevice.setMemSize(mem_size);
                        HSDeviceInfo.updateDevice(currentDevice);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                Log.e("cym onFailure: ", statusCode + " " + response);
                // Only the status code is passed on; the response body is just logged.
                HSH100Util.responseFailureProc(getActivity(), statusCode);
            }
        });
    }
}
