/*
 * Lets the user view and switch the W100 device's Wi-Fi working mode through the device's local
 * REST config endpoint. The gateway URL, access token and other connection values come from shared
 * preferences, while the current mode and the list of mode names come from the launching intent.
 * On every resume the activity asks the device for its current mode and redraws the list. Tapping
 * a non-router mode sends set_wifi_mode and, on success, marks that row and offers to open the
 * connect screen. The current SSID is fetched once at creation and forwarded to the Wi-Fi and
 * router screens.
 */
package com.jalvora.histor.ui.activities.w100;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.w100.HSModeData;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSModeSettingActivity extends HSWDeviceSettingBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ModeListAdapter mModeListAdapter;
    private ListView mModeListView;
    /**
     * Stays false until a set_wifi_mode call returns code 0. While it is false, getView marks the
     * row equal to currentMode; once it is true, getView marks the adapter's selectItem instead.
     * Nothing resets it, so it stays true for the life of this activity instance.
     */
    private boolean isItemClick = false;

    private View currentWlan;
    private View rlCurrentWifi;
    private TextView tvCurrrentWifi;

    /**
     * Starts empty, so the SSID extra passed to the Wi-Fi and router screens is an empty string
     * until get_current_wifi returns an ssid.
     */
    private String currentWifiSsid = "";

    /********SharedPreferences*************/
    //联网使用的access_token
    private String w100AccessToken;
    //局域网访问网址
    private String saveGateway;
    //w100的密码
    private String password;
    //w100序列号
    private String serialNum;
    //w100的mac地址
    private String mac;
    //当前模式
    private String currentMode;
    //模式列表
    private ArrayList<String> modeListStr;

    @Override
    protected int getContentView() {
        return R.layout.activity_mode_setting;
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.work_pattern));

        // Each preference is read with an empty-string default. An empty saveGateway makes
        // loadCurrentWlan and onItemClick return without sending anything.
        w100AccessToken = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = (String) SharedPreferencesUtil.getParam(this, "saveGateway", "");
        password = (String) SharedPreferencesUtil.getParam(this, "password", "");
        serialNum = (String) SharedPreferencesUtil.getParam(this, "serialNum","");
        mac = (String) SharedPreferencesUtil.getParam(this, "mac", "");
        Intent intent = getIntent();
        // modeListStr backs every adapter call (size and get), so the launching intent is expected
        // to supply it. currentMode is only a starting value until loadCurrentMode overwrites it.
        currentMode = intent.getStringExtra("currentMode");
        modeListStr = intent.getStringArrayListExtra("modeListStr");

        initView();
        initData();

        // The adapter is built here, before onResume first runs loadCurrentMode, because that
        // request's success callback calls notifyDataSetChanged on it.
        mModeListAdapter = new ModeListAdapter();
        mModeListView.setAdapter(mModeListAdapter);
        mModeListView.setOnItemClickListener(this);
        rlCurrentWifi.setOnClickListener(this);
    }

    private void initView (){
        mModeListView = (ListView) findViewById(R.id.mode_list);
        currentWlan = findViewById(R.id.current_wlan);
        rlCurrentWifi = findViewById(R.id.rl_current_wifi);
        tvCurrrentWifi = (TextView)findViewById(R.id.tv_current_wifi);
    }

    private void initData () {
        loadCurrentWlan();
    }

    //获取当前连接的WLAN
    private void loadCurrentWlan () {
        // With no gateway URL there is no device address to query, so the WLAN row keeps the
        // visibility the layout gives it.
        if (saveGateway == null || saveGateway.length() <= 0) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", w100AccessToken);
        params.put("action", "get_current_wifi");
        // Requests go to <gateway>/rest/1.0/config with the token and action as parameters. The
        // same endpoint serves get_current_wifi, get_wifi_mode and set_wifi_mode.
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A response may carry an ssid, a code, or both. Each key is handled on its own,
                // so the row is shown whenever an ssid is present, even if a code is also there.
                if (response.has("ssid")) {
                    try {
                        String ssid = (String) response.get("ssid");
                        currentWifiSsid =  ssid;
                        currentWlan.setVisibility(View.VISIBLE);
                        tvCurrrentWifi.setText(currentWifiSsid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Any code value, zero included, is handed to HSW100Util.responseFailureProc.
                if (response.has("code")) {
                    try {
                        int code = (int) response.get("code");
                        HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String str) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below for the analytics session.
        MobclickAgent.onResume(this);
        // Runs on every resume, not only the first, so coming back from the connect or Wi-Fi
        // screens re-reads the mode from the device.
        loadCurrentMode();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    //获取当前模式
    private void loadCurrentMode () {
        Map<String, Object> modeParams = new HashMap<>();
        modeParams.put("access_token", w100AccessToken);
        modeParams.put("action", "get_wifi_mode");
        // The body is parsed into HSModeData. Only current_mode is used; the returned mode list is
        // logged but does not replace modeListStr.
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", modeParams, new GsonResponseHandler<HSModeData>() {

            @Override
            public void onSuccess(int statusCode, HSModeData hsModeData) {
                Log.d("jwfgetmode", "onSuccess: " + hsModeData.getCurrent_mode()+"----"+hsModeData.getMode_list());
                currentMode = hsModeData.getCurrent_mode();
                // The new currentMode changes the checkmark only while isItemClick is false. After
                // a successful switch, the mark follows selectItem instead.
                mModeListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, String str) {
                Log.d("jwfgetmode", "onFailure: " + str.toString());
                // Unlike the other two requests, failures here are passed on, with status and
                // body, to responseFailureProc.
                HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, str);
            }
        });
    }

    @Override
    protected void setBackBtnClick() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_current_wifi:
                Intent intent = new Intent(HSModeSettingActivity.this, HSWifiSettingActivity.class);
                // A null or empty SSID becomes an empty string, so the Wi-Fi screen always
                // receives the extra.
                if (currentWifiSsid != null && currentWifiSsid.length() > 0) {
                    intent.putExtra("currentWifiSsid", currentWifiSsid);
                } else {
                    intent.putExtra("currentWifiSsid", "");
                }
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Same guard as loadCurrentWlan: with no gateway, a tap does nothing, not even opening the
        // router screen.
        if (saveGateway == null || saveGateway.length() <= 0) {
            return;
        }
        // The router entry sends no set_wifi_mode request from this screen. It only opens
        // HSRouterWifiActivity with the current SSID.
        if("router".equals(modeListStr.get(position))){
            Intent intent = new Intent(this, HSRouterWifiActivity.class);
            intent.putExtra("currentWifiSsid", currentWifiSsid);
            startActivity(intent);
        }else {
            Map<String, Object> modeParams = new HashMap<>();
            modeParams.put("access_token", w100AccessToken);
            modeParams.put("action", "set_wifi_mode");
            // The mode string is sent exactly as it appears in modeListStr.
            modeParams.put("mode", modeListStr.get(position));
            Log.d("jwfsetmode", "onSuccess: " + modeListStr.get(position));
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", modeParams, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    Log.d("jwfsetmode", "onSuccess: " + response.toString());
                    if (response.has("code")) {
                        try {
                            int code = (int) response.get("code");
                            //成功
                            if (code == 0) {
                                mModeListAdapter.setSelectItem(position);
                                isItemClick = true;
                                mModeListAdapter.notifyDataSetChanged();

                                CustomDialog.Builder builder = new CustomDialog.Builder(HSModeSettingActivity.this);
                                builder.setTitle(getString(R.string.connect_device_wlan));
                                builder.setMessage(getString(R.string.mode_toggle_tip));
                                builder.setPositiveButton(getString(R.string.confirm),
                                        new android.content.DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                Intent intent = new Intent(HSModeSettingActivity.this, HSW100ConnectActivity.class);
                                                startActivity(intent);
                                                dialog.dismiss();
                                            }
                                        });
                                builder.create().show();

                            } else {
                                // Any non-zero code leaves the selection unchanged and only shows
                                // a short failure toast.
                                Toast.makeText(HSModeSettingActivity.this, getString(R.string.setting_mode_fail),
                                        Toast.LENGTH_SHORT).show();
                            }
                            // Runs for every code, success included, after the dialog or toast has
                            // been shown.
                            HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String str) {
                }
            });
        }
    }

    class ModeListAdapter extends BaseAdapter {

        /**
         * Index of the row set by the last successful set_wifi_mode. -1 means none, and the value
         * is read only once isItemClick is true.
         */
        private int selectItem = -1;

        @Override
        public int getCount() {
            return modeListStr.size();
        }

        @Override
        public Object getItem(int position) {
            return modeListStr.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so each branch below sets VISIBLE or GONE explicitly and a
            // reused row never keeps another position's checkmark.
            if (convertView == null) {
                convertView = LayoutInflater.from(HSModeSettingActivity.this).inflate(R.layout.mode_list_item, null);
            }
            TextView mode = (TextView) convertView.findViewById(R.id.mode);
            TextView tipText = (TextView) convertView.findViewById(R.id.tv_tip);
            final ImageView choiceBox = (ImageView) convertView.findViewById(R.id.choice_box);
            // Example: with list ["router", "a", "b"] and currentMode "a", row 1 is marked. After
            // set_wifi_mode for row 2 returns 0, selectItem is 2 and only row 2 is marked, even if
            // a later loadCurrentMode sets currentMode back to "a".
            if (isItemClick == false) {
                if (currentMode.equals(modeListStr.get(position))) {
                    choiceBox.setVisibility(View.VISIBLE);
                } else {
                    choiceBox.setVisibility(View.GONE);
                }
            }
            if (isItemClick == true) {
                if (selectItem == position) {
                    choiceBox.setVisibility(View.VISIBLE);
                } else {
                    choiceBox.setVisibility(View.GONE);
                }
            }

            // Only the exact string "router" gets the router title and the w100_direct_mode_tip
            // text. Every other entry shares the point-to-point title and the w100_router_mode_tip
            // text, so two non-router modes show identical labels.
            if (modeListStr.get(position).equals("router")) {
                mode.setText(getString(R.string.router_mode));
            } else {
                mode.setText(getString(R.string.point_to_point_mode));
            }
            if (modeListStr.get(position).equals("router")) {
                tipText.setText(getString(R.string.w100_direct_mode_tip));
            } else {
                tipText.setText(getString(R.string.w100_router_mode_tip));
            }
            return convertView;
        }
    }
}
