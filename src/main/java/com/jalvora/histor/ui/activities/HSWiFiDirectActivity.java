/*
 * Checks whether WLAN is on and, if it is, broadcasts a peer-discovery request and waits for the
 * outcome. The outcome arrives in one of two ways: an ACTION_CONNECT_SUCCEED broadcast to the
 * receiver, or the stored is_p2p_connected flag, which TimeoutRunnable reads four seconds later.
 * On success the screen shows the connected state and closes itself two seconds later. On timeout
 * it shows the pull-to-refresh area so the user can retry Connect. If WLAN was off, tapping the
 * device row turns it on and retries one second later.
 */
package com.jalvora.histor.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalvora.histor.R;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

public class HSWiFiDirectActivity extends Activity {

    private TextView mTitle, tv_device_name, tv_device_status, tv_connect_succeed, tv_wlan_settings;
    private LinearLayout mBack, ll_device;
    private SwipeRefreshLayout swipe_layout;
    /**
     * Holds whether the Wi-Fi state was WIFI_STATE_ENABLED at the last Connect call. The device
     * row's click handler acts only while this is false.
     */
    private boolean IsWifiP2pEnabled = false;
    private static String TAG = "xjj";
    private String mSerialNum;
    /**
     * Any broadcast carrying this action, received while the receiver is registered, moves the
     * screen to the success state.
     */
    public static final String ACTION_CONNECT_SUCCEED ="connect_succeed";
    /**
     * Timer multiplies its seconds argument by this unit, so timeout 4 gives a 4000 ms wait and
     * succeed_time_count 2 gives a 2000 ms wait.
     */
    private final int SLEEPUNIT = 1000;
    private final int CONNECTION_SUCCEED = 0;
    private final int CONNECTION_FAILED = 1;
    private final int timeout = 4;
    private final int succeed_time_count = 2;
    private final IntentFilter intentFilter = new IntentFilter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_direct);
        // Defaults to an empty string when nothing is stored. The value is shown as the device
        // name and used in the network-name toast.
        mSerialNum = (String) SharedPreferencesUtil.getParam(this,"serialNum","");
        initView();
        // Called after initView because Connect hides and updates views that initView looks up.
        Connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        intentFilter.addAction(ACTION_CONNECT_SUCCEED);
        // Registered on resume so that success broadcasts arriving while the screen is visible
        // reach SucceedConnected.
        registerReceiver(receiver, intentFilter);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void initView() {
        mBack = (LinearLayout) findViewById(R.id.base_act_left_btn);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle = (TextView) findViewById(R.id.base_act_center_title);
        mTitle.setText(getResources().getString(R.string.wifi_direct_title));

        tv_device_name = (TextView) findViewById(R.id.tv_name);
        tv_device_name.setText(mSerialNum);
        tv_device_status = (TextView) findViewById(R.id.tv_status);

        swipe_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        swipe_layout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Keeps the refresh spinner visible for 500 ms, then hides it and retries the
                // whole Connect sequence.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipe_layout.setRefreshing(false);
                        Connect();
                    }
                }, 500);
            }
        });

        tv_connect_succeed = (TextView) findViewById(R.id.tv_success);
        tv_wlan_settings = (TextView) findViewById(R.id.tv_goto_wlan_setting);
        tv_wlan_settings.setText(Html.fromHtml("<u>" + getString(R.string.wlan_settings) + "</u>"));
        tv_wlan_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the network name, built as DIRECT- plus the serial number, then opens the
                // system Wi-Fi picker and closes this screen.
                Toast toast = Toast.makeText(HSWiFiDirectActivity.this, "WiFi名称： DIRECT-" + mSerialNum + " \n 密码已自动粘贴至剪贴板", Toast.LENGTH_LONG);
                toast.show();

                startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
                finish();
            }
        });

        ll_device = (LinearLayout) findViewById(R.id.ll_device);
        ll_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only when Wi-Fi was off at the last check. Connect is re-run after 1 second
                // (1 × 1000 ms) and reads the Wi-Fi state again from scratch.
                if (!IsWifiP2pEnabled) {
                    toggleWiFi(HSWiFiDirectActivity.this, true);
                    tv_device_status.setText("WLAN已打开，即将自动直连");
                    Timer(1, new Runnable() {
                        @Override
                        public void run() {
                            Connect();
                        }
                    });
                }
            }
        });
    }

    private void toggleWiFi(Context context, boolean enabled) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(enabled);
    }


    /**
     * Resets the retry and success views before each attempt, so a retry never shows stale
     * results.
     */
    private void Connect() {

        swipe_layout.setVisibility(View.GONE);
        tv_connect_succeed.setVisibility(View.GONE);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        IsWifiP2pEnabled = (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED);
        Log.d(TAG, "IsWifiEnabled=" + IsWifiP2pEnabled);

        if (IsWifiP2pEnabled) {
            // No reply is read here. The outcome is checked by TimeoutRunnable through the
            // is_p2p_connected preference, or comes in as ACTION_CONNECT_SUCCEED.
            sendBroadcast(new Intent("android.net.wifi.p2p.DISCOVER"));
            tv_device_status.setText(getString(R.string.p2p_connecting));
            Timer(timeout, TimeoutRunnable);
        } else {
            tv_device_status.setText(getString(R.string.p2p_wlan_closed_tips));
        }
    }

    private void SucceedConnected() {

        tv_device_status.setText(getString(R.string.p2p_connected));
        tv_connect_succeed.setVisibility(View.VISIBLE);
        swipe_layout.setVisibility(View.GONE);
        // Closes the screen two seconds after success, so the connected message stays readable
        // briefly.
        Timer(succeed_time_count, SuccessRunnable);
    }

    private Runnable SuccessRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
    /**
     * Runs four seconds after a discovery request. If the stored flag is false, it shows the
     * timeout text and reveals the swipe layout for a manual retry; if true, it takes the same
     * success path as the broadcast.
     */
    private Runnable TimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!(boolean) SharedPreferencesUtil.getParam(HSWiFiDirectActivity.this, "is_p2p_connected", false)) {
                tv_device_status.setText(getString(R.string.p2p_timeout));
                tv_connect_succeed.setVisibility(View.GONE);
                swipe_layout.setVisibility(View.VISIBLE);
            } else {
                SucceedConnected();
            }
        }
    };

    /**
     * The new Handler posts to the calling thread's looper (the main thread for every caller
     * here), after seconds × SLEEPUNIT milliseconds.
     */
    private void Timer(int seconds, Runnable Timecountdown_runnable) {
        new Handler().postDelayed(Timecountdown_runnable, seconds * SLEEPUNIT);
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (ACTION_CONNECT_SUCCEED.equals(intent.getAction())) {
                SucceedConnected();
            }
        }
    };
}
