/*
 * Lists the Wi-Fi networks reported by the gateway device, shows the connected network in a
 * separate header, and lets the user rescan, forget the connected network, or connect to another.
 * Each request goes to saveGateway plus "/rest/1.0/config" with the stored access token and an
 * action name. loadStart and loadFinish wrap each request in a loading overlay with an animation.
 * The list field is shared with WifiListAdapter, so it is changed in place and the adapter is then
 * notified. The connected network's MAC is kept in shared preferences under "connectedWifiMac";
 * loadWifiList and connectWifi write it and forgetWifi reads it. Secured networks that are not
 * saved go through HSConnectWifiActivity, and a "connected" result from that screen triggers a
 * reload.
 */
package com.jalvora.histor.ui.activities.w100;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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

public class HSWifiSettingActivity extends HSWDeviceSettingBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView mWifiList;
    private WifiListAdapter mWifiListAdapter;
    /**
     * The same instance is handed to WifiListAdapter and is only cleared and refilled, never
     * replaced, so the adapter always sees the current contents.
     */
    private List<HSWifiData.ListBean> list = new ArrayList<>();
    private RelativeLayout mLoadLayout;
    private ImageView mLoadImg;
    private View mConnectLayout;
    private String currentWifiSsid;
    private String saveGateway;
    private TextView mConnectedWifiSsid;
    private TextView mLoadText;
    private Boolean load = false;
    /**
     * Taken from load_img's background in loadStart. loadFinish dereferences it, so loadFinish
     * must only run after some loadStart.
     */
    private AnimationDrawable animaition;
    private String w100AccessToken;
    private ImageView mScan;
    /**
     * Request code used to match the result from the password screen in onActivityResult.
     */
    private static final int REQUEST_CODE = 111;
    private ImageView mRightArrow;

    @Override
    protected int getContentView() {
        return R.layout.activity_wifi_setting;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.wlan_connected));
        w100AccessToken = (String) SharedPreferencesUtil.getParam(HSWifiSettingActivity.this, "w100AccessToken", "");
        saveGateway = (String) SharedPreferencesUtil.getParam(HSWifiSettingActivity.this, "saveGateway", "");
        Intent intent = getIntent();
        // Must be present, because initView calls length() on it.
        currentWifiSsid = intent.getStringExtra("currentWifiSsid");
        initView();
        // Runs after initView because loadStart uses the views that initView looks up.
        loadData();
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
        mConnectLayout = findViewById(R.id.connect_layout);
        mConnectedWifiSsid = (TextView) findViewById(R.id.connected_wifi_ssid);
        mWifiList = (ListView) findViewById(R.id.wifi_list);
        mLoadImg = (ImageView) findViewById(R.id.load_img);
        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        mLoadText = (TextView) findViewById(R.id.load_text);
        mScan = (ImageView) findViewById(R.id.scan);
        mScan.setOnClickListener(this);
        mConnectLayout.setOnClickListener(this);
        mWifiList.setOnItemClickListener(this);
        // A non-empty SSID shows the header at once, before the list arrives. An empty SSID leaves
        // the header as the layout defines it.
        if (currentWifiSsid.length() > 0) {
            mConnectLayout.setVisibility(View.VISIBLE);
            mConnectedWifiSsid.setText(currentWifiSsid);
        }
    }

    private void loadData() {
        loadStart(getString(R.string.loading));
        loadWifiList();
    }

    private void loadStart(String text) {
        load = true;
        mLoadLayout.setVisibility(View.VISIBLE);
        // Clears the foreground image so the background animation can be seen. The background is
        // set again and the drawable fetched again on each call.
        mLoadImg.setImageResource(0);
        mLoadImg.setBackgroundResource(R.drawable.loading);
        animaition = (AnimationDrawable) mLoadImg.getBackground();
        mLoadText.setText(text);
        // Stopping a running animation before start() makes it restart from its first frame.
        if (animaition.isRunning()) {
            animaition.stop();
        }
        animaition.start();
    }

    private void loadFinish() {
        load = false;
        mLoadLayout.setVisibility(View.GONE);
        if (animaition.isRunning()) {
            animaition.stop();
        }
    }

    @Override
    protected void setBackBtnClick() {
        finish();
    }

    private void loadWifiList() {
        // Without a stored gateway address no request is sent.
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "get_wifi_list");
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", params, new GsonResponseHandler<HSWifiData>() {
                @Override
                public void onSuccess(int statusCode, HSWifiData response) {
                    loadFinish();
                    // A null or empty list leaves the previous contents and the adapter untouched.
                    List<HSWifiData.ListBean> newList = response.getList();
                    if (newList != null && newList.size() > 0) {
                        list.clear();
                        list.addAll(newList);
                        // Move the currently connected network out of the list into the header
                        for (int i = 0; i < list.size(); i++) {
                            Log.d("jwflist", "getAuth_type: " + list.get(i).getAuth_type());
                            String mac = list.get(i).getMac();
                            if (mac.equals(list.get(i).getMac_connected())) {
                                SharedPreferencesUtil.setParam(HSWifiSettingActivity.this, "connectedWifiMac", mac);
                                mConnectLayout.setVisibility(View.VISIBLE);
                                mConnectedWifiSsid.setText(list.get(i).getSsid());
                                list.remove(i);
                                break;
                            }
                        }
                        // The adapter is created on the first non-empty result. Later results
                        // refill the same list object, so a notify is enough.
                        if (mWifiListAdapter == null) {
                            mWifiListAdapter = new WifiListAdapter(HSWifiSettingActivity.this, list);
                            mWifiList.setAdapter(mWifiListAdapter);
                        } else {
                            mWifiListAdapter.notifyDataSetChanged();
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    Log.d("jwfwifilist", "onFailure: " + responseString);
                    loadFinish();
                    Toast.makeText(HSWifiSettingActivity.this, getString(R.string.fail_to_get), Toast.LENGTH_LONG).show();
                    // Hands the HTTP status and body to the shared failure handler after the
                    // toast.
                    HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, responseString);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.scan:
                // The scan button reruns the same load as the initial one.
                loadStart(getString(R.string.loading));
                loadWifiList();
                break;
            case R.id.connect_layout:
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getString(R.string.cancel_connect_wifi));
                builder.setPositiveButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The overlay is shown and the request is sent before this dialog
                                // closes. The request finishes asynchronously and loadFinish is
                                // called in its callbacks.
                                loadStart(getString(R.string.to_cancel_the));
                                forgetWifi(dialog);
                                dialog.dismiss();

                            }
                        });

                builder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();

                break;

        }
    }

    private void forgetWifi(final DialogInterface dialog) {
        // MAC stored by loadWifiList or connectWifi. If it is empty, or there is no gateway,
        // nothing is sent.
        String connectedWifiMac = (String) SharedPreferencesUtil.getParam(HSWifiSettingActivity.this, "connectedWifiMac", "");
        if (saveGateway != null && saveGateway.length() > 0 && connectedWifiMac != null && connectedWifiMac.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "forget_wifi");
            // The body is built by string concatenation as {"mac":"<stored mac>"}.
            String json = "{\"mac\":\"" + connectedWifiMac + "\"}";
            Log.d("jwfforgetwifi", "onClick:json " + json);
            HSOkHttp.getInstance().post(this, saveGateway + "/rest/1.0/config", params, json, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    loadFinish();
                    Log.d("jwfforgetwifi", "onSuccess: " + response + "=====" + statusCode);
                    if (response.has("code")) {
                        try {
                            int code = (int) response.get("code");
                            // Code 0 hides the header and confirms with a toast, and -1 shows a
                            // failure toast. Other codes show nothing here. Every code is then
                            // passed to responseFailureProc.
                            if (code == 0) {
                                Log.d("jwfforgetwifi", "code: " + code);
                                mConnectLayout.setVisibility(View.GONE);
                                Toast.makeText(HSWifiSettingActivity.this, getString(R.string.cancel_success), Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            } else if (code == -1) {
                                Log.d("jwfforgetwifi", "code: " + code);
                                dialog.dismiss();
                                Toast.makeText(HSWifiSettingActivity.this, getString(R.string.cancel_fail), Toast.LENGTH_LONG).show();
                            }
                            HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    loadFinish();
                    Log.d("jwfforgetwifi", "onFailure: " + "=====" + responseString.toString());
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the shared list, which no longer contains the connected network, so
        // it matches what the adapter shows.
        final HSWifiData.ListBean listBean = list.get(position);
        String authType = listBean.getAuth_type();
        int saveFlag = listBean.getSave_flag();
        // Open or already saved networks connect directly; others need a password first
        if (authType.equals("OPEN") || saveFlag == 1) {
            loadStart(getString(R.string.connecting));
            connectWifi(listBean);
        } else {
            Intent intent = new Intent(this, HSConnectWifiActivity.class);
            Bundle extras = new Bundle();
            extras.putSerializable("listBean",listBean);
            intent.putExtras(extras);
            // The result comes back in onActivityResult under REQUEST_CODE.
            startActivityForResult(intent,REQUEST_CODE);
        }
    }


    private void connectWifi(final HSWifiData.ListBean listBean) {
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "connect_wifi");
            // Only the listed fields are copied into a fresh bean, so Gson serializes just these.
            // With Gson's default settings, fields left null, such as signal intensity, are left
            // out of the JSON.
            HSWifiData.ListBean requestBean = new HSWifiData.ListBean();
            requestBean.setChannel(listBean.getChannel());
            requestBean.setSsid(listBean.getSsid());
            requestBean.setAuth_type(listBean.getAuth_type());
            requestBean.setMac(listBean.getMac());
            requestBean.setSave_flag(listBean.getSave_flag());
            // A null password is sent as an empty string, so the key is always present in the
            // body.
            requestBean.setPassword(listBean.getPassword()==null?"":listBean.getPassword());
            Log.d("jwftoJson1", "onItemClick: " + requestBean.getSignal_intensity());
            Gson gson = new Gson();
            String json = gson.toJson(requestBean);
            HSOkHttp.getInstance().post(this, saveGateway + "/rest/1.0/config", params, json, new JsonResponseHandler() {

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    Log.d("jwfconnectwifi", "onSuccess:response  " + response + "=====" + statusCode);
                    // A "save_flag" key counts as success. The MAC is stored and a dialog appears,
                    // and confirming it keeps the overlay up while the list reloads.
                    if (response.has("save_flag")) {
                        SharedPreferencesUtil.setParam(HSWifiSettingActivity.this, "connectedWifiMac", listBean.getMac());
                        CustomDialog.Builder builder = new CustomDialog.Builder(HSWifiSettingActivity.this);
                        builder.setTitle(getString(R.string.connected_success));
                        builder.setPositiveButton(getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadStart(getString(R.string.refresh));
                                        loadWifiList();
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    }
                    // This check runs separately from the save_flag check above. Code -2026 shows
                    // the incorrect-password dialog, and any other code shows the generic failure
                    // dialog.
                    if (response.has("code"))
                        try {
                            int code = (int) response.get("code");
                            // -2026: wrong Wi-Fi password
                            if (code == -2026) {
                                CustomDialog.Builder builder = new CustomDialog.Builder(HSWifiSettingActivity.this);
                                builder.setTitle(getString(R.string.incorrect_password));
                                builder.setPositiveButton(getString(R.string.confirm),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The overlay from onItemClick stays up until the
                                                // user confirms this dialog.
                                                loadFinish();
                                                dialog.dismiss();
                                            }
                                        });
                                builder.create().show();
                            } else {
                                CustomDialog.Builder builder = new CustomDialog.Builder(HSWifiSettingActivity.this);
                                builder.setTitle(getString(R.string.connected_fail));
                                builder.setPositiveButton(getString(R.string.confirm),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                loadFinish();
                                                dialog.dismiss();
                                            }
                                        });
                                builder.create().show();
                            }
                            // Every returned code is also passed to the shared response handler.
                            HSW100Util.responseFailureProc(HSApplication.getInstance(), code);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    Log.d("jwfconnectwifi", "onFailure: " + "=====" + responseString.toString());
                    // A transport-level failure shows the same failure dialog as an error code,
                    // and the overlay is removed only when the user confirms.
                    CustomDialog.Builder builder = new CustomDialog.Builder(HSWifiSettingActivity.this);
                    builder.setTitle(getString(R.string.connected_fail));
                    builder.setPositiveButton(getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    loadFinish();
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }


            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE:
                // A missing result Intent counts as not connected. resultCode is not checked; only
                // the "connected" extra decides whether the list reloads.
                boolean isConnected = data != null && data.getBooleanExtra("connected", false);
                if (isConnected) {
                    loadStart(getString(R.string.loading));
                    loadWifiList();
                }
                break;
        }
    }

}
