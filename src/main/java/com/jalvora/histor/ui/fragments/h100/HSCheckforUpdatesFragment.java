/*
 * Check-for-updates screen for a W100 or an H100, chosen by the static
 * HSSettingBaseActivity.mDevice. On view creation it asks a saved W100 gateway for the current
 * Wi-Fi to set isWifiMode. It then sets the device image and an initial firmware version, and for
 * an H100 it refreshes that version through get_sys_info. The refresh callback stores the new
 * version and posts VERSION to a handler, which redraws tvVersion only while the fragment is still
 * added. Tapping the manual-update row combines the device type, the W100 version check,
 * isWifiMode and the router check to decide which screen to open.
 */
package com.jalvora.histor.ui.fragments.h100;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.HSSettingBaseActivity;
import com.jalvora.histor.ui.activities.w100.HSNewWifiSettingActivity;
import com.jalvora.histor.ui.activities.w100.HSRouterWifiActivity;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UpdateUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新
 */
public class HSCheckforUpdatesFragment extends Fragment {

    private RelativeLayout rlManualUpdate;
    private View rootView;
    private ImageView ivImg;
    private TextView tvVersion;
    /**
     * Shown in tvVersion. It is set on view creation, then replaced by the get_sys_info reply just
     * before VERSION is posted.
     */
    private String firmwareVersion;

    /**
     * Stays -1 until loadCurrentWlan gets a reply, and goes back to -1 after a failed request. The
     * click handler acts only on 0 or 1, so a tap at -1 on the newer-W100 path opens nothing.
     */
    private int isWifiMode = -1;/*是否开启了WLAN 0表示否，1表示是*/
    /**
     * Message code for the handler; it has the value 11 and is the only case the handler acts on.
     */
    public static final int VERSION = 0X0B;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_check_for_updates, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Called for every device type, but its result is used only in the W100 branch of the
        // click handler.
        loadCurrentWlan();

        rlManualUpdate = (RelativeLayout) rootView.findViewById(R.id.rlManualUpdate);
        rlManualUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Device values other than W100 and H100 make the tap do nothing.
                if (HSSettingBaseActivity.mDevice.equals("W100")) {
                    Boolean b = HSW100Util.isNewW100Version(getActivity(), "V1.0.5");
                    // When isNewW100Version reports true for "V1.0.5", the choice depends on WLAN
                    // state: 1 opens manual update, 0 opens the new Wi-Fi settings.
                    if (b) {
                        if (isWifiMode == 1) {
                            startActivity(HSSettingBaseActivity.createIntent(getActivity(), R.string.manual_update, "W100"));
                        } else if (isWifiMode == 0) {
                            Intent mIntent = new Intent(getActivity(), HSNewWifiSettingActivity.class);
                            startActivity(mIntent);
                        }
                    } else {
                        // On the other path, manual update opens only when
                        // UpdateUtil.isW100Router() is true; otherwise the router Wi-Fi screen
                        // opens with an empty currentWifiSsid.
                        if (UpdateUtil.isW100Router()) {
                            startActivity(HSSettingBaseActivity.createIntent(getActivity(), R.string.manual_update, "W100"));
                        } else {
                            Intent mIntent = new Intent(getActivity(), HSRouterWifiActivity.class);
                            mIntent.putExtra("currentWifiSsid", "");
                            startActivity(mIntent);
                        }
                    }
                } else if (HSSettingBaseActivity.mDevice.equals("H100")) {
                    startActivity(HSSettingBaseActivity.createIntent(getActivity(), R.string.manual_update, "H100"));
                }
            }
        });

        ivImg = (ImageView) rootView.findViewById(R.id.iv_img);
        tvVersion = (TextView) rootView.findViewById(R.id.tv_version);
        if (HSSettingBaseActivity.mDevice.equals("W100")) {
            ivImg.setImageResource(R.mipmap.cg_update_dev_w100);
            // The W100 version comes from preferences and defaults to an empty string.
            firmwareVersion = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "firmwareVersion", "");
        } else if (HSSettingBaseActivity.mDevice.equals("H100")) {
            if(StringDeviceUitl.isH101Device()){
                ivImg.setImageResource(R.mipmap.h101_update_dev);
            }else if (StringDeviceUitl.isH90Device()) {
                ivImg.setImageResource(R.mipmap.h90_update_dev);
            }else{
                ivImg.setImageResource(R.mipmap.cg_update_dev);
            }
            // The H100 version starts from the cached device record. If no record exists,
            // firmwareVersion keeps its earlier value until the network reply arrives.
            HSDeviceBean currentDevice = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
            if(currentDevice!=null){
                firmwareVersion=currentDevice.getFirmwareVersion();
            }
            getH100FirmareVersion();
        }
        // Shows the cached value right away; the fresh value comes later through the handler.
        tvVersion.setText(firmwareVersion);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CheckforUpdatesFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CheckforUpdatesFragment");
    }

    private void loadCurrentWlan() {
        // The W100 gateway and token come from the general preferences, not from the
        // HSDeviceManager gateway the H100 path uses.
        final String saveGateway = (String) SharedPreferencesUtil.getParam(getActivity(), "saveGateway", "");
        final String w100AccessToken = (String) SharedPreferencesUtil.getParam(getActivity(), "w100AccessToken", "");
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("access_token", w100AccessToken);
            params.put("action", "get_current_wifi");
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", params, new JsonResponseHandler() {

                @Override
                public void onSuccess(int statusCode, org.json.JSONObject response) {
                    try {
                        // A present, non-empty ssid means WLAN is on (1); a missing or empty ssid
                        // gives 0. Checking has first keeps getString from throwing on a missing
                        // key.
                        if (response.has("ssid") && !response.getString("ssid").equals("")) {
                            isWifiMode = 1;
                        } else {
                            isWifiMode = 0;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    isWifiMode = -1;
                    HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, response);
                }
            });
        }
    }

    public void getH100FirmareVersion() {
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        final String accessToken = ToolUtils.getH100Token();
        // Both the token and the gateway must be non-empty; otherwise no request is sent and the
        // cached version stays on screen.
        if (ToolUtils.isEmpty(accessToken) || TextUtils.isEmpty(saveGateWay)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("action", "get_sys_info");
        HSH100OKHttp.getInstance().get(saveGateWay + "/rest/1.0/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.e("cym onSuccess: ", response.toString());
                try {
                    // version is required and a missing one ends in the catch. version_code and
                    // mem_size are optional and default to null and 0 before being saved to the
                    // current device.
                    String version = response.getString("version");
                    firmwareVersion = version;
                    String version_code = null;
                    if (response.has("version_code")) {
                        version_code = response.getString("version_code");
                    }
                    int mem_size = 0;
                    if (response.has("mem_size")) {
                        mem_size = response.getInt("mem_size");
                    }
                    HSDeviceBean currentDevice = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                    if (currentDevice != null) {
                        currentDevice.setFirmwareVersion(version);
                        currentDevice.setVersionCode(version_code);
                        currentDevice.setMemSize(mem_size);
                        HSDeviceInfo.updateDevice(currentDevice);
                    }
                    // The UI is updated through the handler rather than directly, so handleMessage
                    // can drop the update if the fragment has left its activity.
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = VERSION;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                Log.e("cym onFailure: ", statusCode + " " + response);
                HSH100Util.responseFailureProc(getActivity(), statusCode);
            }
        });
    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that builds the
     * fragment. As an anonymous inner class it holds a reference to the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops a reply that arrives after the fragment is detached or removed, before
            // tvVersion is touched.
            if (isDetached() || !isAdded()) {
                return;
            }
            switch (msg.what) {
                case VERSION:
                    tvVersion.setText(firmwareVersion);
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears queued VERSION messages. A request still in flight can post another one
        // afterwards, which the isAdded check then ignores.
        handler.removeCallbacksAndMessages(null);
    }
}
