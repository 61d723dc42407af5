/*
 * Runs the screen that connects the phone to a W100 device over Wi-Fi and shows progress, success
 * or timeout. When the scanned SSID contains "ROUTER-", it joins that network with the stored
 * password as WPA and starts a one-second timer; otherwise it sends a broadcast and waits. Results
 * come back as plain strings on the default EventBus. Success starts a two-tick countdown that
 * opens MainActivity in a cleared task. The timer thread and the UI thread share count, allCount,
 * getResult and isToHome.
 */
package com.jalvora.histor.ui.activities.w100;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvora.histor.R;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.w100.HSWifiAutoConnectManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HSW100ConnectActivity extends Activity implements View.OnClickListener{

    //连接失败
    public static final String ACTION_CONNECT_FAILED = "connect_failed";
    //连接成功
    public static final String ACTION_CONNECT_SUCCEED = "connect_succeed";

    /**
     * Loaded once in onCreate; password is also shown in the Wi-Fi settings toast.
     */
    private String serialNum, password;
    private TextView tvTitle,tvSsid,tvConnectStatus,tvTip1,tvTip2;
    private Button btnToWlan;
    private ImageView imgBack,imgConnectStatus,imgRefresh;
    /**
     * One Timer is created lazily and reused; countTask is replaced on each schedule and the
     * previous one is cancelled first.
     */
    private Timer timer;
    private CountTask countTask;
    private Animation rotateAnimation;
    /**
     * Seconds left before jumping home, set to 2 on success and decremented on the UI thread.
     */
    private int allCount;
    /**
     * Ticks counted by the connecting task, reset to 0 only when it passes 15.
     */
    private int count;
    private View llContent,llRefresh;
    /**
     * Set true by either event and back to false on refresh; tells the connecting timer that a
     * result already arrived.
     */
    private boolean getResult = false;
    /**
     * Becomes true only on success and is copied into each new CountTask, choosing its mode.
     */
    private boolean isToHome = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w100_connect);
        serialNum = (String) SharedPreferencesUtil.getParam(this,"serialNum","");
        password = (String) SharedPreferencesUtil.getParam(this,"password","");
        // Registration comes before connecting, so result events posted during the attempt are
        // received; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        initView();
        initConnect();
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

    private void initView(){
        tvTitle = (TextView) findViewById(R.id.tv_title);
        llContent = findViewById(R.id.ll_content);
        tvSsid = (TextView) findViewById(R.id.tv_ssid);
        tvConnectStatus = (TextView) findViewById(R.id.tv_connect_status);
        tvTip1 = (TextView) findViewById(R.id.tip1);
        tvTip2 = (TextView) findViewById(R.id.tip2);
        imgBack = (ImageView) findViewById(R.id.img_back);
        imgConnectStatus = (ImageView) findViewById(R.id.img_connect_status);
        btnToWlan = (Button) findViewById(R.id.btn_to_wlan);
        imgRefresh = (ImageView) findViewById(R.id.img_refresh);
        llRefresh = findViewById(R.id.ll_refresh);
        tvTitle.setText(getString(R.string.wlan_connect_title));
        imgBack.setOnClickListener(this);
        btnToWlan.setOnClickListener(this);
        imgRefresh.setOnClickListener(this);
    }

    private void initConnect(){
        tvTip1.setText(getString(R.string.about_time_tip));
        tvTip2.setText(getString(R.string.about_wait_tip));
        tvConnectStatus.setText(getString(R.string.wlan_connecting));
        imgConnectStatus.setImageResource(R.mipmap.wifi_connecting);
        connectW100();
    }

    private void connectW100() {
        // A null or non-ROUTER SSID falls back to a direct connection labelled with the serial
        // number.
        String w100Ssid = HSW100Util.getW100Ssid(this,serialNum);
        if (w100Ssid != null) {
            if (w100Ssid.contains("ROUTER-")) {//探到的ssid为ROUTER前缀
                tvSsid.setText(w100Ssid);
                //进行连接
                connectRouterWifi(w100Ssid);
            } else {
                tvSsid.setText(serialNum);
                //进行直接连接
                connectDirect();
            }
        } else {
            tvSsid.setText(serialNum);
            connectDirect();
        }
    }

    private void connectRouterWifi(String ssid) {
        String password = (String) SharedPreferencesUtil.getParam(this,"password","");
        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        HSWifiAutoConnectManager wifiConnectManager = new HSWifiAutoConnectManager(wifiManager);
        // The cipher type is always WPA here, whatever the network uses.
        wifiConnectManager.connect(ssid, password,
                HSWifiAutoConnectManager.WifiCipherType.WIFICIPHER_WPA);
        //倒计时
        if (timer == null) {
            timer = new Timer();
        }
        if (countTask != null) {
            countTask.cancel();
        }
        countTask = new CountTask(isToHome);
        // First tick after 1 s, then every 1 s; the connecting task reports a timeout on its 16th
        // tick if no result came.
        timer.schedule(countTask, 1000, 1000);
    }

    private void connectDirect() {
        // No timer is started on this path, so the timeout view appears only through a failure
        // event.
        Intent intent = new Intent("android.net.wifi.p2p.SCANTOCONNECT");
        this.sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_to_wlan:
                // Shows the expected network name pattern and password, opens system Wi-Fi
                // settings and closes this screen.
                Toast.makeText(this, getString(R.string.w100_WiFi_name) + " DIRECT(ROUTER)-" + serialNum + " \n"+ getString(R.string.w100_WiFi_pwd) + password, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                finish();
                break;
            case R.id.img_refresh:
                // One 1 s turn repeated 15 more times gives 16 turns, about 16 s; fillAfter keeps
                // the final angle. The result flag is cleared before reconnecting.
                rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
                LinearInterpolator lin = new LinearInterpolator();
                rotateAnimation.setInterpolator(lin);
                rotateAnimation.setDuration(1000);//设置动画持续时间
                rotateAnimation.setRepeatCount(15);//设置重复次数
                rotateAnimation.setFillAfter(true);//动画执行完后是否停留在执行完的状态
                imgRefresh.startAnimation(rotateAnimation);
                tvConnectStatus.setText(getString(R.string.restart_connect));
                getResult = false;
                connectW100();
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(String action) {
        switch (action) {
            case ACTION_CONNECT_SUCCEED:
                //连接成功 结束动画
                getResult = true;
                Log.d("jwf", "onEventMainThread:返回连接成功 ");
                setConnectSuccessView();
                break;
            case ACTION_CONNECT_FAILED:
                //连接失败 显示超时界面
                getResult = true;
                Log.d("jwf", "onEventMainThread:返回连接失败 ");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setConnectTimeoutView();
                    }
                });
                break;
            default:
                break;
        }
    }

    //连接成功
    private void setConnectSuccessView() {
        // Hides the retry controls and stops any refresh spin before the countdown starts.
        llContent.setBackgroundResource(R.mipmap.w100_background_blue);
        tvConnectStatus.setText(getString(R.string.wlan_connect_success));
        imgConnectStatus.setImageResource(R.mipmap.wifi_success);
        tvTip1.setText(getString(R.string.device_connect_success));
        tvTip1.setTextAppearance(this,R.style.text_16_63bcfe);
        tvTip2.setTextAppearance(this,R.style.text_14_c0d1dc);
        btnToWlan.setVisibility(View.GONE);
        llRefresh.setVisibility(View.GONE);
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        //开始倒计时2秒后跳转
        if (timer == null) {
            timer = new Timer();
        }
        if (countTask != null) {
            countTask.cancel();
        }
        isToHome = true;
        // With allCount 2 the first tick shows 1 and the second reaches 0 and opens MainActivity,
        // about 2 s after success.
        allCount = 2;
        countTask = new CountTask(isToHome);
        timer.schedule(countTask, 1000, 1000);
    }

    //已超过十五秒连接超时
    private void setConnectTimeoutView() {
        // Shows the settings button and refresh control so the user can retry or connect by hand.
        llContent.setBackgroundResource(R.mipmap.w100_background_red);
        tvConnectStatus.setText(getString(R.string.wlan_connect_failed));
        imgConnectStatus.setImageResource(R.mipmap.wifi_time_out);
        btnToWlan.setVisibility(View.VISIBLE);
        llRefresh.setVisibility(View.VISIBLE);
        tvTip1.setText(getString(R.string.question_about_connect));
        tvTip1.setTextAppearance(this,R.style.text_15_999999);
        tvTip2.setText(getString(R.string.about_4G_tip));
        tvTip2.setTextAppearance(this,R.style.text_12_c4c3c3);
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * TimerTask with two modes fixed at construction: counting down to MainActivity, or watching
     * for a connection timeout.
     */
    private class CountTask extends TimerTask {
        boolean isToHome = false;
        public CountTask(boolean isToHome) {
            this.isToHome = isToHome;
        }

        @Override
        public void run() {
            // Runs on the Timer thread and is incremented in both modes.
            ++count;
            if (isToHome) {
                //回到首页
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The "%d" in back_to_home is replaced as text with the remaining count,
                        // not formatted.
                        --allCount;
                        tvTip2.setText(getString(R.string.back_to_home).replace("%d", "" + allCount));
                        if (allCount == 0) {
                            //跳转到首页
                            allCount = 0;
                            // Inside the Runnable, cancel() refers to the enclosing CountTask and
                            // stops further ticks.
                            cancel();
                            Intent intent = new Intent(HSW100ConnectActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("is_from_w100_login", true);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                // Cancelling stops future ticks, but this run still reaches the timeout check
                // below.
                if(getResult){
                    cancel();
                }
                //连接中状态
                Log.d("jwf", "run w100connect: " + count);
                // count above 15 means the 16th tick, about 16 s in; the timeout view appears only
                // if no result arrived, and the task stops either way.
                if(count>15){
                    count = 0;
                    if(!getResult){
                        HSW100ConnectActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setConnectTimeoutView();
                            }
                        });
                    }
                    cancel();
                    Log.d("jwf", "runqqqq:w100connect " + count);
                }
            }
        }
    }
}
