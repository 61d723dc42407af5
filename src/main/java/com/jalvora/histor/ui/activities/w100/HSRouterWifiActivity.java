/*
 * Lets the user choose a Wi-Fi network for a gateway device to join, by calling the device's REST
 * config endpoint at the saved gateway address with the saved access token. onCreate reads the
 * token, gateway, password and serial from shared preferences and the current SSID from the
 * launching intent, binds the list, then loadData shows the loading overlay and fetches the
 * network list. Tapping an open or saved network posts a connect request at once; other networks
 * open HSConnectWifiActivity for a password, and a connected result reloads the list. The connect
 * button instead switches the device to router mode and sends the user to the system Wi-Fi
 * settings. loadStart and loadFinish toggle the shared overlay, animation and connect button
 * around each request.
 */
package com.jalvora.histor.ui.activities.w100;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.w100.HSWifiData;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.adapters.WifiListAdapter;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSRouterWifiActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    private String w100AccessToken;
    private String saveGateway;
    private String password;
    private String serialNum;
    private TextView tvTip;
    private TextView tvConnect;
    private TextView tvMessage;
    private ListView lvWifiList;
    /**
     * Backing list shared by reference with mWifiListAdapter; it is cleared and refilled in place
     * so the adapter sees new rows after notifyDataSetChanged, and onItemClick indexes it by row
     * position.
     */
    private List<HSWifiData.ListBean> list = new ArrayList<>();
    private WifiListAdapter mWifiListAdapter;
    private ImageView mLoadImg;
    private AnimationDrawable animaition;
    private Boolean load = false;
    /**
     * Same object as this, set in onCreate; the network callbacks cast it to Activity to check
     * isFinishing before building dialogs.
     */
    private Context mContext;
    private RelativeLayout mLoadLayout;
    private TextView mLoadText;
    private String currentWifiSsid;
    /**
     * Request code for the password screen launched from onItemClick; onActivityResult reacts only
     * to results that carry it.
     */
    private static final int REQUEST_CODE = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_wifi);
        initBaseActivity();
        setCenterTitle(R.string.choose_wifi);
        setLeftBtn(R.mipmap.back, 0);
        // Each preference falls back to an empty string, and loadWifiList and connectWifi send
        // nothing unless saveGateway is non-empty.
        w100AccessToken = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = (String) SharedPreferencesUtil.getParam(this, "saveGateway", "");
        password = (String) SharedPreferencesUtil.getParam(this, "password", "");
        serialNum = (String) SharedPreferencesUtil.getParam(this, "serialNum", "");
        // Read before initView, which uses it to decide whether the connect button starts out
        // enabled.
        currentWifiSsid = getIntent().getStringExtra("currentWifiSsid");
        mContext = this;
        // initView must run before loadData, because loadStart uses the overlay views and
        // tvConnect that initView looks up.
        initView();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics agent can record time spent on this
        // screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    @Override
    public void onTopBarClickLeft() {
        // The top-bar back button closes the screen without sending any request.
        finish();
    }

    @Override
    public void onTopBarClickRight() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }

    private void initView() {
        tvTip = (TextView) findViewById(R.id.tvTip);
        tvConnect = (TextView) findViewById(R.id.tvConnect);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        lvWifiList = (ListView) findViewById(R.id.lv_wifi_list);

        mLoadImg = (ImageView) findViewById(R.id.load_img);
        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        mLoadText = (TextView) findViewById(R.id.load_text);

        // 如果当前连接有wifi，那么列表tip不显示，并且连接按钮可点
        if (!currentWifiSsid.isEmpty()) {
            tvTip.setVisibility(View.GONE);
            tvConnect.setEnabled(true);
        } else {
            // With no SSID the button stays disabled; loadWifiList can enable it later when a
            // listed entry's mac matches its connected or connecting mac.
            tvConnect.setEnabled(false);
        }
        mWifiListAdapter = new WifiListAdapter(this, list);
        lvWifiList.setAdapter(mWifiListAdapter);
        lvWifiList.setOnItemClickListener(this);

        tvConnect.setOnClickListener(this);
    }

    /**
     * Fetches the device's scanned networks with a GET carrying access_token and
     * action=get_wifi_list, and sends nothing when no gateway address is saved.
     */
    private void loadWifiList() {
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "get_wifi_list");
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", params, new GsonResponseHandler<HSWifiData>() {
                @Override
                public void onSuccess(int statusCode, HSWifiData data) {
                    // The overlay is hidden first on both success and failure, so it does not stay
                    // up after either response.
                    loadFinish();
                    // Clearing and refilling in place keeps the adapter's list reference valid;
                    // for example, a refresh that returns 5 entries after an earlier 8 leaves
                    // exactly 5 rows.
                    if (list.size() > 0) {
                        list.clear();
                    }
                    list.addAll(data.getList());
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            Log.d("jwflist", "getAuth_type: " + list.get(i).getAuth_type());
                            String mac = list.get(i).getMac();
                            String mac_connected = list.get(i).getMac_connected();
                            String mac_connecting = list.get(i).getMac_connecting();
                            // An entry counts as active when its own mac equals the connected or
                            // connecting mac it reports; any match hides the tip and enables the
                            // connect button, while no match leaves both as they were.
                            if (mac.equals(mac_connected) || mac.equals(mac_connecting)) {
                                tvTip.setVisibility(View.GONE);
                                tvConnect.setEnabled(true);
                            }
                        }
                    }
                    // Notified once after the loop, so the list redraws a single time with every
                    // entry.
                    mWifiListAdapter.notifyDataSetChanged();


                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    Log.d("jwfwifilist", "onFailure: " + error_msg);
                    loadFinish();
                    // On failure the connect button is disabled whatever initView set, and the
                    // status code and message go to the shared W100 failure handler.
                    tvConnect.setEnabled(false);
                    Toast.makeText(mContext, getString(R.string.fail_to_get), Toast.LENGTH_LONG).show();
                    HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, error_msg);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only tvConnect is handled: it asks the device to switch its Wi-Fi mode to router.
        switch (v.getId()) {
            case R.id.tvConnect:
                Map<String, String> params = new HashMap<>();
                params.put("access_token", w100AccessToken);
                params.put("action", "set_wifi_mode");
                params.put("mode", "router");
                HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        Log.d("jwfsetmode", "onSuccess: " + response.toString());
                        if (response.has("code")) {
                            try {

                                int code = (int) response.get("code");
                                // Code 0 means the mode change was accepted; any other value shows
                                // the failure toast instead of the dialog.
                                if (code == 0) {
                                    // Dialogs are built only while the activity is not finishing,
                                    // since the response can arrive after the user has left.
                                    if (!((Activity) mContext).isFinishing()) {
                                        ClipboardManager cmb = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                        // The stored device password goes on the clipboard, and
                                        // the dialog names the network as ROUTER- followed by the
                                        // serial number and shows that password; with serial 123
                                        // the name reads ROUTER-123.
                                        cmb.setText(password);
                                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                                        builder.setTitle(getString(R.string.connect_device_wlan));
                                        builder.setTitle(getString(R.string.w100_router_connect_tip) + "\n" + getString(R.string.w100_WiFi_name) + "ROUTER-" + serialNum + "\n" + getString(R.string.w100_WiFi_pwd) + password);
                                        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Confirming opens the system Wi-Fi settings and
                                                // finishes this screen, so returning from settings
                                                // does not land back here.
                                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                                startActivity(intent);

                                                dialog.dismiss();
                                                finish();
                                            }
                                        });

                                        builder.create().show();
                                    }
                                } else {
                                    Toast.makeText(mContext, getString(R.string.setting_mode_fail), Toast.LENGTH_SHORT).show();
                                }

                                // The code goes to the shared W100 handler on both branches,
                                // including code 0.
                                HSW100Util.responseFailureProc(HSApplication.getInstance(), code);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {

                    }
                });

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Indexes list directly, which matches the adapter rows because the adapter was built on
        // this same list.
        final HSWifiData.ListBean listBean = list.get(position);
        String auth_type = listBean.getAuth_type();
        int save_flag = listBean.getSave_flag();
        // Open networks and networks the device has saved (save_flag 1) connect at once; an entry
        // with another auth type and save_flag 0 goes to the password screen instead.
        if (auth_type.equals("OPEN") || save_flag == 1) {
            loadStart(getString(R.string.connecting));
            connectWifi(listBean);
        } else {
            //此wifi没有记住密码，需要输入密码连接
            Intent intent = new Intent(HSRouterWifiActivity.this, HSConnectWifiActivity.class);
            Bundle bundle = new Bundle();
            // The entry travels as a Serializable extra, so ListBean must remain Serializable.
            bundle.putSerializable("listBean", listBean);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * Posts a JSON body describing the chosen network to the config endpoint with
     * action=connect_wifi, then shows one of three dialogs depending on the reply.
     */
    private void connectWifi(final HSWifiData.ListBean listBean) {
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "connect_wifi");
            // A new ListBean is filled with only channel, ssid, auth type, mac, save flag and
            // password; its other fields keep their defaults in the serialized body.
            HSWifiData.ListBean connectWifi = new HSWifiData.ListBean();
            connectWifi.setChannel(listBean.getChannel());
            connectWifi.setSsid(listBean.getSsid());
            connectWifi.setAuth_type(listBean.getAuth_type());
            connectWifi.setMac(listBean.getMac());
            connectWifi.setSave_flag(listBean.getSave_flag());
            // A null password becomes an empty string, so the body always carries a password
            // value.
            String password = listBean.getPassword() == null ? "" : listBean.getPassword();
            connectWifi.setPassword(password);
            Log.d("jwftoJson1", "onItemClick: " + connectWifi.getSignal_intensity());
            Gson gson = new Gson();
            String toJson = gson.toJson(connectWifi);
            // the request body carries the wifi password, so only the ssid is logged
            Log.d("jwftoJson1", "onItemClick: " + connectWifi.getSsid());
            HSOkHttp.getInstance().post(HSRouterWifiActivity.this, saveGateway + "/rest/1.0/config", params, toJson, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    Log.d("jwfconnectwifi", "onSuccess:response  " + response + "=====" + statusCode);
                    // A save_flag key in the reply is treated as success: the network's mac is
                    // saved to preferences, and confirming the dialog refreshes the list, whose
                    // success callback then hides the overlay.
                    if (response.has("save_flag")) {
                        SharedPreferencesUtil.setParam(mContext, "connectedWifiMac", listBean.getMac());
                        if (!((Activity) mContext).isFinishing()) {
                            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                            builder.setTitle(getString(R.string.connected_success));
                            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    loadStart(getString(R.string.refresh));
                                    loadWifiList();
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    }
                    // A code key is checked on its own, separately from save_flag: -2026 shows the
                    // incorrect-password dialog and any other code shows the generic failure
                    // dialog, and both confirm buttons only hide the overlay.
                    if (response.has("code")) {
                        try {
                            int code = (int) response.get("code");
                            if (code == -2026) {
                                if (!((Activity) mContext).isFinishing()) {
                                    CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                                    builder.setTitle(getString(R.string.incorrect_password));
                                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            loadFinish();
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }

                            } else {
                                if (!((Activity) mContext).isFinishing()) {
                                    CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                                    builder.setTitle(getString(R.string.connected_fail));
                                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            loadFinish();
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                            }

                            // After the dialog is shown, the code is also passed to the shared
                            // W100 handler, whatever its value.
                            HSW100Util.responseFailureProc(HSApplication.getInstance(), code);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // On a transport failure the overlay stays up until the user confirms the
                    // failure dialog.
                    Log.d("jwfconnectwifi", "onFailure: =====" + error_msg.toString());
                    if (!((Activity) mContext).isFinishing()) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                        builder.setTitle(getString(R.string.connected_fail));
                        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadFinish();
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
            });
        }
    }

    /**
     * Initial load from onCreate: shows the overlay with the loading text, then fetches the list.
     */
    private void loadData() {
        loadStart(getString(R.string.loading));
        loadWifiList();
    }

    /**
     * Shows the overlay, disables the connect button and restarts the frame animation; the button
     * stays disabled until something later enables it, such as a matching entry in loadWifiList or
     * a connected result.
     */
    private void loadStart(String content) {
        load = true;
        mLoadLayout.setVisibility(View.VISIBLE);
        tvConnect.setEnabled(false);

        // The image source is cleared and the loading drawable is set as the background, and the
        // AnimationDrawable is read back from it each time, so animaition refers to the current
        // background.
        mLoadImg.setImageResource(0);
        mLoadImg.setBackgroundResource(R.drawable.loading);
        animaition = (AnimationDrawable) mLoadImg.getBackground();
        mLoadText.setText(content);

        // Stopping a running animation before start makes it play again from the first frame.
        if (animaition.isRunning()) {
            animaition.stop();
        }
        animaition.start();
    }

    /**
     * Hides the overlay and shows the list; loadStart must have run first, because animaition is
     * assigned only there.
     */
    private void loadFinish() {
        load = false;
        mLoadLayout.setVisibility(View.GONE);
        lvWifiList.setVisibility(View.VISIBLE);
        if (animaition.isRunning()) {
            animaition.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && data != null) {
            boolean connected = data.getBooleanExtra("connected", false);
            if (connected) {
                loadStart(getString(R.string.loading));
                loadWifiList();
                // Enabled right after loadStart disabled it, so the button can be used while the
                // refresh is still running.
                tvConnect.setEnabled(true);
            }
        }
    }
}
