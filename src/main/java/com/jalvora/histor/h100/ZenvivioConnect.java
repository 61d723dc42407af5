/*
 * Keeps the app's M2M tunnel to the current device alive through the Zenvivio SDK. The singleton
 * registers a broadcast receiver when it is first created. startConnect, changeNetWork,
 * stopConnect and the SDK uninitialise in releaseConnect are queued on one single-thread executor,
 * which creates or reuses one host per device SID in mHostList. The SDK then reports status
 * through broadcasts. On a connected type, the receiver maps the host's local ports into
 * FileConstants and loopback gateways and announces the device online. On failure, it either
 * announces offline or retries after two seconds, and logs the error. The static uid ties the
 * receiver to the device last chosen to connect.
 */
package com.jalvora.histor.h100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.constants.RequestConstans;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.mqtt.HSMqttSocketServer;
import com.jalvora.histor.ui.audio.HeartBeatJob;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.ToolUtils;
import com.zenvivio.libm2m.common.CameraInfo;
import com.zenvivio.libm2m.manager.M2MDeviceManager;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

public class ZenvivioConnect {


    private String TAG = "M2M_INFO";
    /**
     * Set by startZenvivio and changeNetWork. The receiver ignores broadcasts for any other SID.
     */
    public volatile static String uid;
    /**
     * Used for all four ports when the host has no local mapping for HTTP.
     */
    private static final int DEF_PORT = 10100;
    private static final int HTTP_PORT = 80;
    private static final int HTTPS_PORT = 20443;
    private static final int IQIYI_PORT = 46736;
    private static final int BT_PORT = 6800;
    private volatile boolean isInitSuc;
    /**
     * 当前连接类型
     */
    public int connectType = -1;
    private static volatile ZenvivioConnect instance;
    /**
     * Last handler passed to startConnect or changeNetWork. It receives 1496 on a LAN or relay
     * connection and 1497 when the device is reported offline.
     */
    private volatile Handler mHandler;
    /**
     * Set by mqtt2Zenvivio when the device accepts the restart request sent for
     * CONN_SERVER_HOST_NOT_EXIST. The next status broadcast for uid writes the repair result and
     * clears it.
     */
    private volatile boolean isRestartOrbSuc;

    /**
     * Connection types as reported in the broadcast's KEY_TYPE, each a separate bit value. Other
     * values, such as 0 or -1, are logged as offline.
     */
    private static final int LAN = 1;
    private static final int P2P_UDP = 2;
    private static final int P2P_TCP = 4;
    private static final int RELAY = 8;

    /**
     * SDK error codes named in getErrorMessage and in the receiver's switch; 3101 makes the
     * receiver return early.
     */
    private static final int CONN_SERVER_POST_UNKNOWDATA = 1001;
    private static final int CONN_SERVER_UNKNOWNROLE = 1002;
    private static final int CONN_SERVER_INVALID_SID = 1003;
    private static final int CONN_SERVER_NO_VALID_TAT = 1004;
    private static final int CONN_SERVER_HOST_NOT_EXIST = 1005;
    private static final int CONN_CLIENT_RENDEZVOUS_SERVER_ERROR = 3000;
    private static final int CONN_CLIENT_CONNECT_HOST_TIMEOUT = 3001;
    private static final int CONN_CLIENT_CONNECT_HOST_FAIL = 3002;
    private static final int CONN_DEVICE_CONNECT_SERVERING = 3101;

    public static String zenvivioVersion;
    public static String m2mVersion;
    /**
     * Remote ports each host is asked to map; setPort reads back the local port for each of them.
     */
    private static final int[] remotPortList = {HTTP_PORT, HTTPS_PORT, IQIYI_PORT, BT_PORT};
    /**
     * Holds one host per device SID, found by getCurrentHost. releaseConnect sets it to null, and
     * each add re-creates the list first if needed.
     */
    private List<M2MDeviceManager> mHostList = new ArrayList<>();
    /**
     * Created lazily by the first connect or network change. Its single thread runs queued tasks
     * one at a time, in the order they were submitted.
     */
    private ExecutorService mSingleThreadExecutor = null;
    /**
     * Time of the last restart request sent over MQTT. It is 0 until the first request, so the
     * first CONN_SERVER_HOST_NOT_EXIST sends one at once.
     */
    private static long requestTime;
    public static String cityName;
    public static String regionName;
    public static int isInternal;
    /**
     * Stays -1 until the receiver stores KEY_PINGTIME from a broadcast.
     */
    private int pingTime = -1;

    private ZenvivioConnect() {
    }

    public int getPingTime() {
        return pingTime;
    }

    public void setPingTime(int pingTime) {
        this.pingTime = pingTime;
    }

    /**
     * 单例获取对象
     *
     * @return ZenvivioConnect
     */
    public static ZenvivioConnect getInstance() {
        // Double-checked locking on the volatile instance; the receiver is registered once, when
        // the instance is first built.
        if (instance == null) {
            synchronized (ZenvivioConnect.class) {
                if (instance == null) {
                    instance = new ZenvivioConnect();
                    instance.RegisterReceiver();
                }
            }
        }
        return instance;
    }

    /**
     * 广播注册
     */
    private void RegisterReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_P2P_STATUS_CHANGE_ACTION");
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            HSApplication.mContext.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            HSApplication.mContext.registerReceiver(broadcastReceiver, filter);
        }
    }

    /**
     * 初始化orbweb
     */
    private void initZenvivio() {
        // The result is kept in isInitSuc. startZenvivio re-initialises only after a failure;
        // changeNetWork always re-initialises.
        if (HSH100Util.isChinaModel()) {
            isInitSuc = M2MDeviceManager.initializeSDKWithChina();
        } else {
            isInitSuc = M2MDeviceManager.initializeSDK();
        }
        KLog.e("Orbwebljh", "isChina："+HSH100Util.isChinaModel());
        KLog.e("Orbwebljh", "initializeSDK："+isInitSuc);
    }

    /**
     * Held only inside startZenvivio. Every return after lock.lock() unlocks first.
     */
    private Lock lock = new ReentrantLock();

    /**
     * 切换网络重新连接
     * @param context 上下文
     */
    public void changeNetWork(Context context,Handler mHandler) {
        // Stored at once, before the task runs, so status broadcasts already use the new handler.
        this.mHandler = mHandler;
        if (mSingleThreadExecutor == null) {
            mSingleThreadExecutor = Executors.newSingleThreadExecutor();
        }
        // Whether the host is new or reused, it is told the current network type; its reply
        // arrives later through the receiver.
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                initZenvivio();

                HSDeviceBean device;
                // Same choice as in startZenvivio: a device being added wins if it has a model, a
                // non-empty uuid and a valid adding model. Otherwise the device of CURRENT_SN is
                // used.
                if (HSDeviceInfo.ADDING_DEVICE != null &&
                        HSDeviceInfo.ADDING_DEVICE.getModel() != null &&
                        !TextUtils.isEmpty(HSDeviceInfo.ADDING_DEVICE.getUuid()) &&
                        HSDeviceBean.addingModelValid()) {
                    device = HSDeviceInfo.ADDING_DEVICE;
                } else {
                    device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                }
                if (device == null) {
                    return;
                }
                uid = device.getUuid();
                // Gives -1 when there is no active network; that value is passed to the host as
                // is.
                int connectMode = NetUtils.getNetworkStatus(context);
                HSApplication.isH100SearchFinished = false;
                M2MDeviceManager host = getCurrentHost(uid);
                if (host == null) {
                    CameraInfo camera = new CameraInfo();
                    camera.setSID(uid);
                    camera.setPort(remotPortList);

                    host = new M2MDeviceManager(context, camera, 15000L);
                    if (mHostList == null) {
                        mHostList = new ArrayList<>();
                    }
                    mHostList.add(host);
                }
                host.onNetworkChange(connectMode);
            }
        });
    }

    /**
     * 开始连接
     * @param context 上下文
     */
    public void startConnect(Context context,Handler mHandler) {
        // The handler is applied only when the queued task runs, after any tasks already waiting.
        if (mSingleThreadExecutor == null) {
            mSingleThreadExecutor = Executors.newSingleThreadExecutor();
        }
        mSingleThreadExecutor.execute(() -> startZenvivio(context,mHandler));
    }

    /**
     * 断开m2m连接，关闭连接
     */
    public void stopConnect() {
        // connectType is reset at once, while the close is queued behind pending tasks. Nothing is
        // closed when uid is still null or no executor exists yet. uid itself is kept, so later
        // broadcasts for it are still handled.
        connectType = -1;
        KLog.e("Orbwebljh", "Close Zenvivio："+uid);
        if (uid == null)
            return;
        if (mSingleThreadExecutor != null) {
            mSingleThreadExecutor.execute(() -> {
                M2MDeviceManager host = getCurrentHost(uid);
                if (host != null) {
                    host.CloseConnect();
                }
            });
        }
    }

    /**
     * 建立连接
     * @param context 上下文
     */
    private void startZenvivio(Context context,Handler mHandler) {
        //看Orbweb有没有初始化成功
        if (!isInitSuc) {
            initZenvivio();
        }
        this.mHandler = mHandler;
        HSDeviceBean device;
        //优先使用正在添加的设备
        if (HSDeviceInfo.ADDING_DEVICE != null &&
                HSDeviceInfo.ADDING_DEVICE.getModel() != null &&
                !TextUtils.isEmpty(HSDeviceInfo.ADDING_DEVICE.getUuid()) &&
                HSDeviceBean.addingModelValid()) {
            device = HSDeviceInfo.ADDING_DEVICE;
        } else {
            device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        }
        // With no device to connect, returns before taking the lock and leaves uid unchanged.
        if (device == null) {
            return;
        }

        lock.lock();
        uid = device.getUuid();
        KLog.e("Orbwebljh", "Zenvivio Connect："+uid);
        KLog.e("Orbwebljh", "ZenvivioVersion："+ M2MDeviceManager.getZenvivioM2MVersion());
        KLog.e("Orbwebljh", "M2MVersion"+ M2MDeviceManager.getVersion());
        HSApplication.isH100SearchFinished = false;
        M2MDeviceManager host = getCurrentHost(uid);
        if (host == null) {
            CameraInfo camera = new CameraInfo();
            camera.setSID(uid);
            camera.setPort(remotPortList);

            // A new host is only created and told the network type here; whether it connects is
            // learned later from the receiver.
            host = new M2MDeviceManager(context, camera, 15000L);
            //网络模式
            int connectMode = NetUtils.getNetworkStatus(context);
            KLog.e("Orbwebljh", "connectMode："+connectMode);
            host.onNetworkChange(connectMode);
            if (mHostList == null) {
                mHostList = new ArrayList<>();
            }
            mHostList.add(host);
        } else {
            CameraInfo cameraInfo = (CameraInfo) host.getCameraInfo();
            // A p2pType of 0 leaves the host as it is, and -1 means it dropped, so it is
            // restarted. Any other value means it is connected: ports are reapplied and the
            // connection is reported through the RELAY branch of getCurrentType, whatever its real
            // type.
            if (cameraInfo.p2pType == 0) {
                lock.unlock();
                return;
            } else if (cameraInfo.p2pType == -1) {
                //连接已断开，重新发起连接
                host.RestartConnect();
                lock.unlock();
                return;
            } else {
                //获取到端口
                setPort(host);
                getCurrentType(8);
            }
        }
        lock.unlock();
    }

    /**
     * 获取当前连接的host
     * @param uid 设备UID
     * @return 对应的host，没有则为null
     */
    private M2MDeviceManager getCurrentHost(String uid) {
        // Linear search by SID in which the first host with an equal SID wins. uid must be
        // non-null, and an absent or empty list gives null.
        M2MDeviceManager host = null;
        if (mHostList != null && mHostList.size() > 0) {
            for (M2MDeviceManager m2MDeviceManager : mHostList) {
                if (uid.equals(m2MDeviceManager.getSID())) {
                    host = m2MDeviceManager;
                    break;
                }
            }
        }
        return host;
    }

    /**
     * 连接成功后赋予端口号
     * @param host 当前连接
     */
    private void setPort(M2MDeviceManager host) {
        //赋值端口信息
        if (host.getLocalPort(HTTP_PORT) != -1) {
            //本地映射出来的端口
            FileConstants.H100TUTKPORTHTTP = ":" + host.getLocalPort(HTTP_PORT);
            // Only the HTTP mapping is tested; the other three ports are copied as the host
            // returns them. For example, an HTTP mapping of 80 to local 50000 gives ":50000".
            FileConstants.H100TUTKPORTHTTPS = ":" + host.getLocalPort(HTTPS_PORT);
            FileConstants.H100IQIYIPORT = ":" + host.getLocalPort(IQIYI_PORT);
            FileConstants.H100BTPORT = ":" + host.getLocalPort(BT_PORT);
        } else {
            //没有映射端口时使用默认端口DEF_PORT
            FileConstants.H100TUTKPORTHTTP = ":" + DEF_PORT;
            // Each port string carries its leading colon so it can be appended straight to a host
            // address.
            FileConstants.H100TUTKPORTHTTPS = ":" + DEF_PORT;
            FileConstants.H100IQIYIPORT = ":" + DEF_PORT;
            FileConstants.H100BTPORT = ":" + DEF_PORT;
        }
        //赋值到请求SDK的参数
        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, "http://127.0.0.1"
                + FileConstants.H100TUTKPORTHTTP);
        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTPS, "https://127.0.0.1"
                + FileConstants.H100TUTKPORTHTTPS);
        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.IQIYI, "http://127.0.0.1"
                + FileConstants.H100IQIYIPORT);
        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.BT, "http://127.0.0.1"
                + FileConstants.H100BTPORT);
    }

    /**
     * BroadcastReceiver
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Handles status only while SADP has not already connected the device, and only for the
        // SID in uid. A positive type applies ports and reports online, and type -1 without an
        // error reports the break and reconnects at once. A non-zero error other than 3101 logs
        // the failure and either announces offline or retries.
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }
            if (ConnectDevice.getInstance().isSadpSuccess) {
                return;
            }
            Bundle bundle = intent.getBundleExtra("P2P_STATUS_CHANGE");
            if (bundle == null) {
                return;
            }
            String sid = bundle.getString("KEY_SID");              // UID

            int error_code = bundle.getInt("KEY_ERROR_CODE");

            int p2pType = bundle.getInt("KEY_TYPE");               // p2p 连接类型

            if (!TextUtils.isEmpty(uid) && uid.equals(sid)) {
                M2MDeviceManager host = getCurrentHost(sid);
                connectType = p2pType;
                int pingTime = bundle.getInt("KEY_PINGTIME");        // ping time info
                setPingTime(pingTime);
                KLog.i(TAG, "M2M Status change SID " + sid + " -> " + p2pType + " : " + error_code + " : " + pingTime);

                // Ports are read only when a connected type is reported and the host is known.
                if (host != null && p2pType > 0) {
                    setPort(host);
                    getCurrentType(p2pType);
                }

                // A drop without an error is logged as connectBreak by getCurrentType's default
                // branch and reconnected at once, not after a delay.
                if (p2pType == -1 && error_code == 0) {
                    getCurrentType(p2pType);
                    startConnect(HSApplication.mContext,mHandler);
                }
                if (host != null) {
                    if (error_code != 0) {
                        // 3101 returns before the logging, the repair check and the type log
                        // below.
                        if (error_code == CONN_DEVICE_CONNECT_SERVERING) {
                            return;
                        }
                        //P2P连接失败：Base和Mqtt都不可用时通知离线，否则稍后重连
                        if (!ToolUtils.isCanUseBaseOne() && !ToolUtils.isCanUseMqtt() ) {
                            EventBus.getDefault().post("h100_offline");
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(1497);
                            }
                        } else {
                            // The reconnect is posted with a 2 s delay to the main looper, so the
                            // thread that delivers broadcasts is not blocked.
                            try {
                                new Handler(Looper.getMainLooper()).postDelayed(
                                        () -> startConnect(HSApplication.mContext,mHandler), 2000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        KLog.e("Orbwebljh",uid + " error: " + error_code + " message: " + getErrorMessage(error_code));
                        // Marks the search finished on every failure other than 3101, even when a
                        // retry is queued.
                        HSApplication.isH100SearchFinished = true;

                        FileUtil.ConnectError2File(getErrorMessage(error_code), p2pType, "zenvivio");
                        FileUtil.MqttError2File(null, error_code, pingTime, RequestConstans.ReportType.MQTT_DISCONN, "zenvivio",
                                "connectFail");
                        switch (error_code) {
                            case CONN_SERVER_NO_VALID_TAT:
                                break;
                            // These codes, including the unnamed 3100, are saved as a connection
                            // error and then checked by ToolUtils.
                            case 3100:
                            case CONN_CLIENT_CONNECT_HOST_TIMEOUT:
                            case CONN_CLIENT_CONNECT_HOST_FAIL:
                            case CONN_CLIENT_RENDEZVOUS_SERVER_ERROR:
                                FileUtil.saveConnectError2File(String.valueOf(error_code), false, true);
                                ToolUtils.checkHasConnError();
                                break;
                            case CONN_SERVER_HOST_NOT_EXIST:
                                //通过Mqtt请求设备重启连接，间隔不少于3小时
                                long currentTime = System.currentTimeMillis();
                                if (requestTime == 0) {
                                    requestTime = currentTime;
                                    HSMqttSocketServer.getInstance().publishData(1002);
                                } else {
                                    // Elapsed time is rounded up to whole hours, so a new request
                                    // goes out once more than two hours have passed. For example,
                                    // 2 h 1 min gives ceil(2.016) = 3 and sends, while exactly 2 h
                                    // gives 2 and is skipped.
                                    long hour = (long) Math.ceil((System.currentTimeMillis() - requestTime) / 60 / 60 / 1000f);
                                    if (hour >= 3) {
                                        requestTime = currentTime;
                                        HSMqttSocketServer.getInstance().publishData(1002);
                                    }
                                }
                                break;
                        }
                    }
                }
                // Reached by every handled broadcast except a 3101 error, so the result belongs to
                // the first status after the restart was accepted: "0" if the host is still
                // missing, otherwise "1".
                if (isRestartOrbSuc) {
                    if (error_code == CONN_SERVER_HOST_NOT_EXIST) {
                        FileUtil.writeRepair2File("0");
                    } else {
                        FileUtil.writeRepair2File("1");
                    }
                    ToolUtils.checkHasRepair();
                    isRestartOrbSuc = false;
                }
                // Types 2 and 4 are both logged as P2P; 0, -1 and any other value are logged as
                // offline.
                if (p2pType == LAN) {
                    KLog.i(TAG, "M2M connect type : LAN");
                } else if (p2pType == P2P_UDP || p2pType == P2P_TCP) {
                    KLog.i(TAG, "M2M connect type : P2P");
                } else if (p2pType == RELAY) {
                    KLog.i(TAG, "M2M connect type : RELAY");
                } else {
                    KLog.i(TAG, "M2M connect type : OFFLINE");
                }
                if (pingTime > 0) {
                    KLog.i(TAG, "M2M ping time : " + pingTime);
                }
            }
        }
    };

    /**
     * Turns a connection type into app state. LAN and relay log success, suspend the heartbeat
     * scheduler if one exists or otherwise schedule HeartBeatJob, send 1496, announce
     * "h100_online" and run a pending speed test once. P2P types only set the mode, finish the
     * search and announce online. Any other type, including -1, is logged as connectBreak, with
     * the type passed in the error-code argument.
     */
    private void getCurrentType(int p2pType) {
        switch (p2pType) {
            case RELAY:
            case LAN:
                FileUtil.MqttError2File(null, 0, getPingTime(), RequestConstans.ReportType.MQTT_DISCONN, "zenvivio",
                        "connectSuccess");
                if (HSApplication.getJobSchesuler() != null) {
                    HSApplication.getJobSchesuler().suspend();
                }else{
                    HeartBeatJob.scheduleJob();
                }
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(1496);
                }
                HSApplication.CONNECT_MODE = "zenvivio";
                KLog.e("Orbwebljh","Connect Relay Success："+uid);
                HSApplication.isH100SearchFinished = true;
                EventBus.getDefault().post("h100_online");
                // The flag is cleared first, so the speed test runs once per request.
                if (HSApplication.isNeedTestSpeed) {
                    HSApplication.isNeedTestSpeed = false;
                    ToolUtils.testSpeed(4);
                }
                HSH100Util.checkOutVisit(HSApplication.getInstance());
                break;
            case P2P_TCP:
            case P2P_UDP:
                HSApplication.CONNECT_MODE = "zenvivio";
                HSApplication.isH100SearchFinished = true;
                EventBus.getDefault().post("h100_online");
                HSH100Util.checkOutVisit(HSApplication.getInstance());
                break;
            default:
                FileUtil.MqttError2File(null, p2pType, getPingTime(), RequestConstans.ReportType.MQTT_DISCONN, "zenvivio",
                        "connectBreak");
                break;
        }


    }

    /**
     * Handles only msgType 1002, the restart request sent for CONN_SERVER_HOST_NOT_EXIST. A result
     * of 0 sets isRestartOrbSuc, any other result clears it, and other message types are ignored.
     */
    public void mqtt2Zenvivio(int msgType, int resultCode) {
        switch (msgType) {
            case 1002:
                if (resultCode == 0) {
                    isRestartOrbSuc = true;
                } else {
                    isRestartOrbSuc = false;

                }
            break;
        }
    }

    /**
     * 释放连接
     */
    public void releaseConnect() {
        // Hosts are released and the list is set to null, so a later connect starts a new list.
        // The SDK uninitialise is queued on the executor so it runs after pending tasks; it is
        // skipped when no executor exists.
        if (mHostList != null && mHostList.size() > 0) {
            for (M2MDeviceManager mHost : mHostList) {
                mHost.release();
            }
            mHostList.clear();
            mHostList = null;
        }
        if (mSingleThreadExecutor != null) {
            mSingleThreadExecutor.execute(M2MDeviceManager::uninitializeSDK);
        }
    }

    /**
     * 错误码转换为描述
     */
    private String getErrorMessage(int error_code) {
        // Names the eight known codes; any other code, such as 3100, gives
        // CONN_SERVER_UNKNOWNINFO_ERROR.
        if (error_code == CONN_SERVER_POST_UNKNOWDATA) {
            return "CONN_SERVER_POST_UNKNOWDATA";
        } else if (error_code == CONN_SERVER_UNKNOWNROLE) {
            return "CONN_SERVER_UNKNOWNROLE";
        } else if (error_code == CONN_SERVER_INVALID_SID) {
            return "CONN_SERVER_INVALID_SID";
        } else if (error_code == CONN_SERVER_NO_VALID_TAT) {
            return "CONN_SERVER_NO_VALID_TAT";
        } else if (error_code == CONN_SERVER_HOST_NOT_EXIST) {
            return "CONN_SERVER_HOST_NOT_EXIST";
        } else if (error_code == CONN_CLIENT_RENDEZVOUS_SERVER_ERROR) {
            return "CONN_CLIENT_RENDEZVOUS_SERVER_ERROR";
        } else if (error_code == CONN_CLIENT_CONNECT_HOST_TIMEOUT) {
            return "CONN_CLIENT_CONNECT_HOST_TIMEOUT";
        } else if (error_code == CONN_CLIENT_CONNECT_HOST_FAIL) {
            return "CONN_CLIENT_CONNECT_HOST_FAIL";
        }
        return "CONN_SERVER_UNKNOWNINFO_ERROR";
    }
}
