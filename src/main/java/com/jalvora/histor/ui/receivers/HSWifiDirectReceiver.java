/*
 * Pairs over Wi-Fi Direct with the peer whose device name equals the saved serialNum, and tracks
 * whether that link stays up. A DISCOVER or SCANTOCONNECT broadcast starts peer discovery. The
 * peer list listener picks the matching peer and connects as client, then asks for connection
 * info. SCANTOCONNECT also starts a one second CountTask and a shared background thread that
 * rediscovers every five seconds, and either of them posts "connect_failed" through EventBus when
 * it gives up. Connection change broadcasts save the connected flag. On a lost link they renew the
 * channel and re-arm rediscovery. On a link with a group owner they post "connect_succeed", save
 * the gateway and start login or the long connection. The static flags coordinate the thread,
 * CountTask and onReceive across instances.
 */
package com.jalvora.histor.ui.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.ui.activities.HSWiFiDirectActivity;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.w100.HSEventManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Description: WiFi P2P
 */

public class HSWifiDirectReceiver extends BroadcastReceiver {
    public static final String WIFI_P2P_CANCELCONNECT = "android.net.wifi.p2p.CANCELCONNECT";
    public static final String WIFI_P2P_SCANTOCONNECT = "android.net.wifi.p2p.SCANTOCONNECT";
    public static final String DISCOVER = "android.net.wifi.p2p.DISCOVER";
    /**
     * How many times the rediscovery thread wakes before it stops.
     */
    private final int ITIMEOUT = 3;
    /**
     * Time in milliseconds that the rediscovery thread sleeps between wakes.
     */
    private final int IREDISCOERTIME = 5 * 1000;

    private WifiP2pManager mManager;
    /**
     * When non-null, discovery and connect use this manager instead of mManager.
     */
    private WifiP2pManager mScanManager;
    private HSWiFiDirectActivity activity;
    private Timer timer;
    private CountTask countTask;
    /**
     * Tick counter for CountTask, reset to zero whenever a new task is scheduled.
     */
    private int count;
    /**
     * Replaced on every SCANTOCONNECT and every lost link, so callbacks always go through the
     * latest channel.
     */
    private WifiP2pManager.Channel mChannel;
    /**
     * Holds only the most recent peer list, and is cleared before each refill.
     */
    private List peers = new ArrayList();
    /**
     * These fields are static and shared by every instance. thread is replaced only once its loop
     * has ended, so at most one rediscovery loop runs at a time. Later scan requests reset the
     * flags it reads.
     */
    private static Thread thread;
    /**
     * Written by onReceive, CountTask and the thread. While it is true, the thread keeps
     * rediscovering, and a timeout posts "connect_failed".
     */
    private static boolean bReDiscover = false;
    /**
     * Once set, the rediscovery loop ends on its next check.
     */
    private static boolean bTimeOut = false;
    private static int iTimes = 0;

    /**
     * Uses the application context's P2P service, with a channel on the main Looper so its
     * callbacks arrive on the main thread.
     */
    public HSWifiDirectReceiver() {
        mManager = (WifiP2pManager) HSApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_P2P_SERVICE);
        mChannel = mManager.initialize(HSApplication.getInstance(), Looper.getMainLooper(), null);
    }

    /**
     * The activity must be an HSWiFiDirectActivity or the cast throws. mChannel ends up as the
     * channel initialised from mManager, and mScanManager is used with it.
     */
    public HSWifiDirectReceiver(WifiP2pManager Manager, WifiP2pManager.Channel Channel, Activity activity) {
        mScanManager = Manager;
        mChannel = Channel;
        mManager = (WifiP2pManager) HSApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_P2P_SERVICE);
        mChannel = mManager.initialize(HSApplication.getInstance(), Looper.getMainLooper(), null);
        this.activity = (HSWiFiDirectActivity) activity;
    }

    /**
     * Starts discovery on mScanManager if set, else on mManager. On success it asks for the
     * current peers, which go to mPeerListListerner. Failures are ignored, and retries come only
     * from the rediscovery thread or a new broadcast.
     */
    private void discoverP2PList() {
        if (mScanManager != null) {
            Log.d("dev1", "mScanManager not null");
            mScanManager.discoverPeers(mChannel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    mScanManager.requestPeers(mChannel, mPeerListListerner);
                }

                @Override
                public void onFailure(int reason) {

                }
            });
        } else {
            Log.d("dev1", "mManager not null? " + (mManager == null));
            mManager.discoverPeers(mChannel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    mManager.requestPeers(mChannel, mPeerListListerner);
                }

                @Override
                public void onFailure(int reason) {

                }
            });
        }
    }

    /**
     * Uses push button WPS. A groupOwnerIntent of 0, the lowest on the 0 to 15 scale, asks for
     * this device to be the client. After a successful connect it asks for connection info, which
     * goes to mInfoListener.
     */
    private void createConnect(String address, String name) {
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = address;
        config.wps.setup = WpsInfo.PBC;
        config.groupOwnerIntent = 0;
        Log.i("dev1", "44========== address = " + address);
        if (mScanManager != null) {
            mScanManager.connect(mChannel, config, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    Log.d("dev1", "441=============createConnect onSuccess: " + address);

                    Log.d("dev1", "441=============createConnect requestConnectionInfo");
                    mScanManager.requestConnectionInfo(mChannel,
                            mInfoListener);
                }

                @Override
                public void onFailure(int reason) {
                    Log.d("dev1", "onFailure: " + reason);
                }
            });
        } else {
            mManager.connect(mChannel, config, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    mManager.requestConnectionInfo(mChannel,
                            mInfoListener);
                }

                @Override
                public void onFailure(int reason) {
                    Log.d("dev1", "onFailure: " + reason);
                }
            });
        }
    }

     /**
      * A null group owner address clears saveGateway, so the lost link path in onReceive finds no
      * old gateway to probe.
      */
     final WifiP2pManager.ConnectionInfoListener mInfoListener = new WifiP2pManager.ConnectionInfoListener() {

        @Override
        public void onConnectionInfoAvailable(WifiP2pInfo minfo) {
            if (minfo.groupOwnerAddress == null) {
                Log.i("dev1", "55============minfo.groupOwnerAddress == null  minfo: " + minfo.toString());
                SharedPreferencesUtil.setParam(HSApplication.getInstance(), "saveGateway", "");
            }
        }
    };

     final WifiP2pManager.PeerListListener mPeerListListerner = new WifiP2pManager.PeerListListener() {
        // Read once when the receiver instance is created, so a serial number saved later is not
        // seen by this instance.
        final String serialNum = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "serialNum", "");
        boolean bNetup = false;

        @Override
        public void onPeersAvailable(WifiP2pDeviceList peerList) {
            // With no serial number there is nothing to match, and the stored peer list is left
            // unchanged.
            if (TextUtils.isEmpty(serialNum)) {
                return;
            }
            peers.clear();
            Collection<WifiP2pDevice> collection = peerList.getDeviceList();
            peers.addAll(collection);

            WifiP2pDevice targetDevice = null;
            // Walks the devices in the collection's order and keeps the first one whose name
            // matches. Only non-matching devices are logged.
            for (int index = 0; index < collection.size(); index++) {
                WifiP2pDevice device = (WifiP2pDevice) peers.get(index);
                if (serialNum.equals(device.deviceName)) {
                    targetDevice = device;
                    break;
                }
                Log.d("dev1", "targetDevice = " + device);
            }

            // At most one connect is started for each peer list delivered.
            if (targetDevice != null) {
                Log.i("dev1", "22============PeerListListener targetDevice: " + targetDevice);
                // 配对连接
                createConnect(targetDevice.deviceAddress, targetDevice.deviceName);
            }

        }
    };


    @Override
    public void onReceive(Context context, Intent intent) {
        // Maps the four handled actions to case numbers. Any other action leaves -1 and does
        // nothing.
        String action = intent.getAction();
        int actionType = -1;
        switch (action) {
            case DISCOVER:
                actionType = 0;
                break;
            case WIFI_P2P_SCANTOCONNECT:
                actionType = 1;
                break;
            case WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION:
                actionType = 2;
                break;
            case WIFI_P2P_CANCELCONNECT:
                actionType = 3;
                break;
        }
        switch (actionType) {
            // 相当于扫描点击事件
            case 0:
                discoverP2PList();
                Log.d("dev3", "discover p2p in receiver");
                break;
            case 1: {
                String identity = (String) SharedPreferencesUtil.getParam(context, "identity", "");
                String randomCode = (String) SharedPreferencesUtil.getParam(context, "randomCode", "");
                String passWord = (String) SharedPreferencesUtil.getParam(context, "password", "");
                final String serialNum = (String) SharedPreferencesUtil.getParam(context, "serialNum", "");
                final String ssid = HSW100Util.getSsidList(context, serialNum);
                // Each scan request gets a fresh manager and channel, replacing the ones set by
                // the constructor.
                mScanManager = (WifiP2pManager) HSApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_P2P_SERVICE);
                mChannel = mScanManager.initialize(context, Looper.getMainLooper(), null);
                // 搜寻附近的P2P设备
                discoverP2PList();
                // One Timer is kept for the instance. Cancelling the old task first means only one
                // CountTask counts, and its first tick comes after one second, then one every
                // second.
                if (timer == null) {
                    timer = new Timer();
                }
                if (countTask != null) {
                    countTask.cancel();
                }
                countTask = new CountTask();
                count = 0;
                timer.schedule(countTask, 1000, 1000);

                // Resets the shared flags, so a thread that is already running starts a new round
                // of attempts from iTimes 0.
                bReDiscover = true;
                bTimeOut = false;
                iTimes = 0;

                Log.i("dev1", "11 ------- bReDiscover = " + bReDiscover);
                // A new thread starts only when none is alive. A live thread keeps the ssid
                // captured by the request that started it.
                if (null == thread || !thread.isAlive()) {
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (!bTimeOut) {
                                try {
                                    Thread.sleep(IREDISCOERTIME);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                iTimes++;
                                Log.e("dev1", "00 in Timer------- bReDiscover = " + bReDiscover + " iTimes: " + iTimes);
                                // With a null ssid, or one containing "ROUTER-", the loop neither
                                // rediscovers nor times out. iTimes still grows, and the loop ends
                                // only when CountTask sets bTimeOut.
                                if (null == ssid) {
                                    continue;
                                }
                                if (ssid != null && ssid.contains("ROUTER-")) {
                                    continue;
                                }

                                // Example: wakes at 5 s (iTimes 1) and 10 s (iTimes 2) rediscover
                                // if bReDiscover is set. The wake at 15 s (iTimes 3) stops, and
                                // posts "connect_failed" if bReDiscover is still set.
                                if (iTimes < ITIMEOUT) {
                                    if (bReDiscover) {
                                        Log.e("dev1", "22============discover & peer again! ");
                                        discoverP2PList();
                                    }
                                } else {
                                    if (bReDiscover) {
                                        EventBus.getDefault().post("connect_failed");
                                    }
                                    bReDiscover = false;
                                    bTimeOut = true;

                                    // Cancels CountTask so it does not post a second
                                    // "connect_failed" later.
                                    if (countTask != null ) {
                                        countTask.cancel();
                                    }
                                    break;
                                }
                            }
                        }
                    });
                    thread.start();
                } else if (thread.isAlive()) {

                }
            } break;
            case 2: {
                // Connection change broadcasts carry these extras. This path reads networkInfo
                // unconditionally, and reads p2pinfo only when connected.
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                WifiP2pInfo p2pinfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
                // Stores whether the P2P link is connected for other readers of the preferences.
                SharedPreferencesUtil.setParam(context, "is_p2p_connected", networkInfo.isConnected());
                if (!networkInfo.isConnected()) {
                    Log.i("dev2WifiDirectReceiver", "直连断开");
                    String savedGateway = (String) SharedPreferencesUtil.getParam(context, "saveGateway", "");
                    Log.i("dev2", "savedGateway : " + savedGateway);
                    if (null != savedGateway && savedGateway.length() > 0) {
                        // The gateway is saved as "http:/" plus the InetAddress text, which starts
                        // with a slash when no host name is set, plus ":80". Cutting the first 7
                        // and last 3 characters leaves the bare IP.
                        String ipAddress = savedGateway.substring(7, (savedGateway.length() - 3));
                        boolean bReachable = HSW100Util.isIpReachable(ipAddress, 500);
                        Log.e("dev2", "ip: " + ipAddress + ", bReachable = " + bReachable);
                        // If the old gateway still answers within 500 ms, the link is treated as
                        // up, and no notice or reset follows.
                        if (bReachable) {
                            return;
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isLongConnectionBuild", false);
                    // Tells listeners of this action that the long connection is no longer built.
                    sendEventBroadcast(bundle, "com.histor.eventNoticeConnection.longConnectionBuild");

                    if (mScanManager != null) {
                        // A new channel replaces the lost one. Setting bReDiscover only re-arms a
                        // thread that is already running, and does not start one.
                        mChannel = mScanManager.initialize(context, Looper.getMainLooper(), null);
                    } else {
                        mChannel = mManager.initialize(context, Looper.getMainLooper(), null);
                    }
                    bReDiscover = true;
                    Log.i("dev1", "33 ------- bReDiscover = " + bReDiscover);
                } else {
                    Log.i("dev1", "直连已连接");
                    // Only a link with a group owner address counts as established.
                    if (p2pinfo.groupOwnerAddress != null) {

                        EventBus.getDefault().post("connect_succeed");
                        // Stops CountTask, and clears bReDiscover so the thread neither
                        // rediscovers nor posts a failure at its timeout.
                        if (countTask != null) {
                            countTask.cancel();
                        }
                        bReDiscover = false;
                        Log.i("dev1", "22 ------- bReDiscover = " + bReDiscover);
                        Log.i("dev1", "wifip2pinfo: " + p2pinfo.toString());
                        // Stores the owner address in the form that the substring step on the lost
                        // link path expects.
                        SharedPreferencesUtil.setParam(HSApplication.getInstance(), "saveGateway", "http:/" + p2pinfo.groupOwnerAddress + ":" + 80);
                        SharedPreferencesUtil.setParam(HSApplication.getInstance(), "saveGatewayHttp", "http:/" + p2pinfo.groupOwnerAddress + ":" + 80);

                        String randomCode = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "randomCode", "");
                        String identity = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "identity", "");
                        String w100AccessToken = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "w100AccessToken", "");
                        try {
                            // Blocks the thread that delivers the broadcast for 100 ms before
                            // adminCreated is read.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        boolean adminCreated = (boolean) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "adminCreated", false);
                        // With a saved token, builds the long connection, and identity "0" also
                        // starts event notices. Without a token, a non-"0" identity logs in with
                        // randomCode, and identity "0" creates root only while adminCreated is
                        // false.
                        if (w100AccessToken != null && w100AccessToken.length() > 0) {
                            // 建立长连接
                            HSEventManager.getInstance().buildLongConnection();
                            if ("0".equals(identity)) {
                                // 启动事件监听
                                HSEventManager.getInstance().eventNoticeConnection();
                            }
                        } else {
                            // pc登陆
                            if (!"0".equals(identity)) {
                                HSW100Util.userLogin(HSApplication.getInstance(), randomCode);
                            }
                            // 是否激活，首次建立Root账户，调拦截
                            else if (!adminCreated) {
                                HSW100Util.createRoot(HSApplication.getInstance(), randomCode);
                            }
                        }
                        // Only identity "0" syncs the time.
                        if ("0".equals(identity)) {
                            // 校准手机时间和W100时间一致
                            HSW100Util.setSystemTime(HSApplication.getInstance());
                        }
                        // 保存固件版本号
                        HSW100Util.getFirmwareVersion();
                    }
                }
            }break;
        }
    }

    /**
     * count lives in the receiver and is reset when it passes 15 and when a new task is scheduled.
     * Example: ticks 1 to 15 only count, and tick 16, about 16 s in, posts "connect_failed". Each
     * new task starts counting from zero.
     */
    private class CountTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's thread, sharing count and the static flags with onReceive and
            // the rediscovery thread.
            count++;
            Log.d("dev1", "run: " + count);
            if (count > 15) {
                bReDiscover = false;
                bTimeOut = true;
                EventBus.getDefault().post("connect_failed");
                count = 0;
                cancel();
                Log.d("dev1", "runqqqq: " + count);
            }
        }
    }

    /**
     * 发送事件监听广播
     *
     * @param bundle
     * @param action
     */
    public void sendEventBroadcast(Bundle bundle, String action) {
        // Sends an implicit broadcast through the application context, with the bundle as its
        // extras.
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setAction(action);
        HSApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * 发送连接成功广播
     *
     */
    public void sendSuccessBroadcast() {
        // Uses an Intent broadcast with the action "connect_succeed", unlike the EventBus post of
        // the same string in onReceive.
        Intent intentConnect = new Intent("connect_succeed");
        HSApplication.getInstance().sendBroadcast(intentConnect);
    }
}
