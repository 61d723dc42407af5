/*
 * Sets up the W100's home WiFi over HTTP. onCreate reads the access token, gateway base URL,
 * password and serial number from shared preferences. A timer then polls the device's WiFi list
 * into a list that the adapter also holds. Tapping an open or already-saved network sends a
 * connect request right away; any other network goes to a password screen, whose result comes back
 * through onActivityResult. Every device call goes to <gateway>/rest/1.0/config with an action
 * parameter and is skipped when no gateway is stored. A successful connect or WiFi restart opens
 * the modify-WiFi tip screen with isStaMode and an SSID, and onDestroy cancels the timer.
 */
package com.jalvora.histor.ui.activities.w100new;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.h100.HSHDeviceGuideBaseActivity;
import com.jalvora.histor.ui.adapters.WifiListAdapter;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HSSTAWiFiConfigActivity extends HSHDeviceGuideBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView lvWifiList;
    private TextView tvTip, tvConnect, tvMessage;
    /**
     * This is the same list instance the adapter renders. Each refresh clears it and refills it in
     * place, then notifies the adapter; replacing the reference would leave the adapter showing
     * the old list.
     */
    private List<HSWifiData.ListBean> list = new ArrayList<>();
    /**
     * Request code used for the password screen. onActivityResult only reloads the list for
     * results that carry this code.
     */
    private static final int REQUEST_CODE = 111;
    private WifiListAdapter mWifiListAdapter;
    private String w100AccessToken;
    /**
     * Base URL of the device. Each request method checks that it is non-empty before building
     * <saveGateway>/rest/1.0/config.
     */
    private String saveGateway;
    private String password;
    private AnimationDrawable animaition;
    private Context mContext;
    /**
     * True while the loading overlay is shown: loadStart sets it and loadFinish clears it.
     */
    private Boolean load = false;
    private ImageView mLoadImg;
    private RelativeLayout mLoadLayout;
    private TextView mLoadText;
    /**
     * Polling timer created by loadData. stopTimeTask cancels it and sets the field to null, so
     * calling stopTimeTask twice is harmless.
     */
    private Timer Timer;
    private String serialNum;
    /**
     * SSID of the list entry whose MAC matches the connected or connecting MAC. It stays null
     * until a list load finds such an entry, and the Connect button sends it to the tip screen.
     */
    private String currentW100Wifi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sat_wifi_config);

        setCenterTitle(getString(R.string.connect_home_wifi));
        setLeftBtn(0, 0);

        // A missing preference comes back as an empty string. An empty gateway turns every device
        // request into a no-op.
        w100AccessToken = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = (String) SharedPreferencesUtil.getParam(this, "saveGateway", "");
        password = (String) SharedPreferencesUtil.getParam(this, "password", "");
        serialNum = (String) SharedPreferencesUtil.getParam(this, "serialNum", "");
        mContext = this;
        initView();
        loadData();

    }

    @Override
    public void onTopBarClickLeft() {
        // The top bar's left button is the way out of this screen, because onKeyDown does not pass
        // the back key on.
        finish();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {
        // NEW_TASK with CLEAR_TASK drops every setup screen from the back stack and leaves
        // MainActivity alone in a fresh task.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    private void initView() {
        tvTip = (TextView) findViewById(R.id.tvTip);
        tvConnect = (TextView) findViewById(R.id.tvConnect);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        lvWifiList = (ListView) findViewById(R.id.lv_wifi_list);
        mLoadImg = (ImageView) findViewById(R.id.load_img);
        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        mLoadText = (TextView) findViewById(R.id.load_text);
        mWifiListAdapter = new WifiListAdapter(this, list);

        lvWifiList.setAdapter(mWifiListAdapter);
        lvWifiList.setOnItemClickListener(this);
        tvConnect.setOnClickListener(this);
        tvMessage.setOnClickListener(this);

    }

    private void loadWifiList() {
        // Runs on every timer tick. Each success clears the shared list before adding the
        // response, so entries never pile up across polls.
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "get_wifi_list_v2");

            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", params, new GsonResponseHandler<HSWifiData>() {
                @Override
                public void onSuccess(int statusCode, HSWifiData response) {
                    // The overlay is hidden on both success and failure, so a poll never leaves
                    // the spinner showing.
                    loadFinish();
                    if (list.size() > 0) {
                        list.clear();
                    }
                    list.addAll(response.getList());
                    if (list != null && list.size() > 0) {
                        // The loop does not break, so if several entries match, the last one's
                        // SSID wins. Example: entries A (MAC m1) and B (MAC m2), with m2 as the
                        // connected MAC, set currentW100Wifi to B's SSID. They also re-enable
                        // Connect, which loadStart had disabled.
                        for (int i = 0; i < list.size(); i++) {
                            KLog.d("jwflist", "getAuth_type: " + list.get(i).getAuth_type());
                            String mac = list.get(i).getMac();
                            String connectedMac = list.get(i).getMac_connected();
                            String connectingMac = list.get(i).getMac_connecting();
                            if (mac.equals(connectedMac) || mac.equals(connectingMac)) {
                                currentW100Wifi = list.get(i).getSsid();
                                tvConnect.setEnabled(true);
                            }
                        }

                        mWifiListAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.d("jwfwifilist", "onFailure: " + error_msg);
                    loadFinish();
                    // A failed load leaves Connect disabled. The status code and message are
                    // passed on to HSW100Util.responseFailureProc.
                    tvConnect.setEnabled(false);
                    HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, error_msg);
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvConnect:
                // Connect opens the tip screen in STA mode with the SSID found by the last
                // successful list load.
                KLog.e("W100 已连接家庭WiFi:" + currentW100Wifi);
                Intent intent = new Intent(this, HSWDeviceModifyWiFiTipActivity.class);
                intent.putExtra("isStaMode", true);
                intent.putExtra("ssid", currentW100Wifi);
                startActivity(intent);

                break;

            case R.id.tvMessage:

                // The message text asks the device to restart its own WiFi; see restartW100wifi.
                restartW100wifi();

                break;
        }
    }

    /**
     * Sends set_wifi_mode_v2 with mode_v2 set to "2". Code 0 opens the tip screen with isStaMode
     * true and no ssid extra, and any other code shows a failure toast. The code is passed to
     * responseFailureProc in both cases. A response without a code key does nothing.
     */
    private void setW100StaMode() {
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", w100AccessToken);
            params.put("action", "set_wifi_mode_v2");
            params.put("mode_v2", "2");

            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.e("cym set_sta_mode", "onSuccess: " + response.toString());
                    if (response.has("code")) {
                        try {
                            // The cast expects the code field to be a JSON integer.
                            int code = (int) response.get("code");
                            if (code == 0) {
                                Intent intent = new Intent(HSSTAWiFiConfigActivity.this, HSWDeviceModifyWiFiTipActivity.class);
                                intent.putExtra("isStaMode", true);
                                startActivity(intent);

                            } else {
                                Toast.makeText(mContext, getString(R.string.setting_mode_fail), Toast.LENGTH_SHORT).show();
                            }
                            HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.e("cym set_sta_mode", "onFailure: =====" + statusCode + "error_msg" + error_msg);
                    Toast.makeText(mContext, getString(R.string.setting_mode_fail), Toast.LENGTH_SHORT).show();
                }

            });
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // OPEN networks and networks with save_flag 1 connect at once under a Connecting overlay.
        // Any other network opens the password screen with the bean serialized into the bundle.
        // getAuth_type must not be null here, because equals is called on it.
        final HSWifiData.ListBean listBean = list.get(position);
        String authType = listBean.getAuth_type();
        int saveFlag = listBean.getSave_flag();
        if (authType.equals("OPEN") || saveFlag == 1) { //直接连接
            loadStart(getString(R.string.connecting));
            connectWifi(listBean);

        } else { //需要密码
            Intent intent = new Intent(this, HSWDeviceConnectWiFiActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("listBean", listBean);
            intent.putExtras(bundle);

            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    private void connectWifi(final HSWifiData.ListBean listBean) {
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", w100AccessToken);
            params.put("action", "connect_wifi");

            // Builds a new bean with only channel, SSID, auth type, MAC, save flag and password,
            // so fields such as signal intensity keep their defaults in the JSON body. Gson leaves
            // out null fields by default; sending the empty-string fallback keeps the password key
            // in the body.
            HSWifiData.ListBean requestBean = new HSWifiData.ListBean();
            requestBean.setChannel(listBean.getChannel());
            requestBean.setSsid(listBean.getSsid());
            requestBean.setAuth_type(listBean.getAuth_type());
            requestBean.setMac(listBean.getMac());
            requestBean.setSave_flag(listBean.getSave_flag());
            requestBean.setPassword(listBean.getPassword() == null ? "" : listBean.getPassword());
            KLog.d("jwftoJson1", "onItemClick: " + requestBean.getSignal_intensity());
            String toJson = new Gson().toJson(requestBean);//注意判断是否为open时传空值，不能删除
            KLog.d("jwftoJson1", "onItemClick: " + toJson);
            // Posts the JSON body together with the access_token and action parameters to the same
            // config path that the other calls use.
            HSOkHttp.getInstance().post(this, saveGateway + "/rest/1.0/config", params, toJson, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.d("jwfconnectwifi", "onSuccess:response  " + response + "=====" + statusCode);
                    // A save_flag key in the response means success. The network's MAC is stored
                    // as connectedWifiMac, and after a one-second pause a dialog appears whose
                    // confirm button opens the tip screen in STA mode with this SSID.
                    if (response.has("save_flag")) {
                        SharedPreferencesUtil.setParam(mContext, "connectedWifiMac", listBean.getMac());
                        try {
                            Thread.sleep(1000);
                            final CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                            builder.setTitle(getString(R.string.connected_success));
                            builder.setPositiveButton(getString(R.string.confirm),
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(HSSTAWiFiConfigActivity.this, HSWDeviceModifyWiFiTipActivity.class);
                                            intent.putExtra("isStaMode", true);
                                            intent.putExtra("ssid", listBean.getSsid());
                                            startActivity(intent);
                                            dialog.dismiss();

                                        }
                                    });
                            builder.create().show();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The code key is checked separately from save_flag, so a response that
                    // carries both keys runs both branches. Code -2026 shows the
                    // incorrect-password dialog and any other code shows the connection-failed
                    // dialog. In either case the loading overlay is hidden only when the user
                    // confirms.
                    if (response.has("code")) {
                        try {
                            int code = (int) response.get("code");
                            if (code == -2026) {
                                final CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                                builder.setTitle(getString(R.string.incorrect_password));
                                builder.setPositiveButton(getString(R.string.confirm),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                loadFinish();
                                                dialog.dismiss();
                                            }
                                        });
                                builder.create().show();
                            } else {
                                final CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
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
                            HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // A request failure shows the same connection-failed dialog, which also hides
                    // the overlay on confirm.
                    KLog.d("jwfconnectwifi", "onFailure: =====" + error_msg.toString());
                    final CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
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

    //重启w100上的wifi
    private void restartW100wifi() {
        // On code 0 it shows a success toast, waits one second, then opens the tip screen with
        // isStaMode false and SSID "DIRECT-" plus the serial number; a serial of ABC123 gives
        // DIRECT-ABC123. A non-zero code or a failed request shows the failure toast.
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", w100AccessToken);
            params.put("action", "restart_wifi");

            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/config", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.e("cym restart_wifi", "success: =====" + statusCode + "response" + response.toString());
                    if (response.has("code")) {
                        int code = 0;
                        try {
                            code = (int) response.get("code");
                            if (code == 0) {
                                ToastUtil.showShortToast(getString(R.string.restart_wifi_success));
                                String w100ConnectedWifi = "DIRECT-" + serialNum;
                                KLog.e("W100已连接的直连WiFi:" + w100ConnectedWifi);

                                try {
                                    Thread.sleep(1000);

                                    Intent intent = new Intent(HSSTAWiFiConfigActivity.this, HSWDeviceModifyWiFiTipActivity.class);
                                    intent.putExtra("isStaMode", false);
                                    intent.putExtra("ssid", w100ConnectedWifi);
                                    startActivity(intent);

                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }


                            } else {
                                ToastUtil.showShortToast(getString(R.string.restart_wifi_fail));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.e("cym restart_wifi", "onFailure: =====" + statusCode + "error_msg" + error_msg);
                    ToastUtil.showShortToast(getString(R.string.restart_wifi_fail));
                }

            });
        }

    }

    private void loadData() {
        // Cancels any earlier timer first, so only one polling loop runs. The first tick comes
        // after 1000 ms and then every 10000 ms, so polls happen at 1 s, 11 s, 21 s and so on
        // until onDestroy.
        stopTimeTask();
        Timer = new Timer();
        Timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 如果正在结束Activity则结束
                if (isFinishing()) {
                    return;
                }
                // TimerTask runs on the timer's own thread, so the view changes and the request
                // are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadStart(getString(R.string.loading));
                        loadWifiList();
                    }
                });
            }
        }, 1000, 10000);

    }

    /**
     * 停止定时器任务
     */
    private void stopTimeTask() {
        if (Timer != null) {
            Timer.cancel();
            Timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the timer thread from firing every ten seconds after the screen is
        // gone.
        stopTimeTask();
    }

    /**
     * 显示加载动画
     */
    private void loadStart(String msg) {
        // Every start disables Connect. It is enabled again only when a list load finds a
        // connected or connecting entry, or when the password screen returns a connected result.
        // Clearing the image source lets the background animation show. The AnimationDrawable is
        // read back from that background, and loadFinish uses the same object.
        load = true;
        mLoadLayout.setVisibility(View.VISIBLE);
        tvConnect.setEnabled(false);
        mLoadImg.setImageResource(0);
        mLoadImg.setBackgroundResource(R.drawable.loading);
        animaition = (AnimationDrawable) mLoadImg.getBackground();
        mLoadText.setText(msg);
        if (animaition.isRunning()) {
            animaition.stop();
        }
        animaition.start();
    }

    /**
     * 停止加载动画
     */
    private void loadFinish() {
        // Also makes the list visible. It reads animaition, which only loadStart assigns, so
        // loadStart has to have run at least once before this.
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

        // A connected result from the password screen reloads the list and enables Connect at
        // once, without waiting for the list reply.
        if ((requestCode == REQUEST_CODE) && data != null && (data.getBooleanExtra("connected", false))) { //如果wifi连接成功后

            loadStart(getString(R.string.loading));
            loadWifiList();
            tvConnect.setEnabled(true);

        }

        // This check is separate from the one above. A RESULT_OK result with connected true
        // therefore both reloads the list and opens the tip screen in STA mode with the returned
        // SSID.
        if (resultCode == RESULT_OK) {
            final boolean connectSuccess = data.getBooleanExtra("connected", false);
            String w100EnteredHomeWifi = data.getStringExtra("ssid");
            KLog.e("W100已连接的家庭WiFi:" + w100EnteredHomeWifi);
            if (connectSuccess) {
                Intent intent1 = new Intent(this, HSWDeviceModifyWiFiTipActivity.class);
                intent1.putExtra("isStaMode", true);
                intent1.putExtra("ssid", w100EnteredHomeWifi);
                startActivity(intent1);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Like the other setup screens, this one sets the inherited bottom progress to 0 each time
        // it resumes.
        setBottomProgress(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 禁用返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for the back key without calling super, so the Activity's default back
        // handling in onKeyDown never runs for it. The top bar's left button is the exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
