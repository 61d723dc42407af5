package com.jalvora.histor.h100;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.constants.RequestConstans;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.ui.audio.HeartBeatJob;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.tutk.IOTC.P2PTunnelAPIs;
import com.tutk.IOTC.sP2PTunnelSessionInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * Also serves as the callback for the P2PTunnelAPIs it creates, so status changes and session info
 * requests come back to this instance.
 */
public class TutkConnect implements P2PTunnelAPIs.IP2PTunnelCallback {
    /**
     * Padded in place with NUL characters to 64 characters by startTutk; together with password it
     * forms the 128-character buffer passed to P2PTunnelAgent_Connect.
     */
    public String username = "Tutk.com";
    public String password = "P2P Platform";
    public CommApis mCommApis;
    /**
     * 500 * 1024 = 512000, used as the tunnel buffer size and returned from
     * onTunnelSessionInfoChanged.
     */
    private final int DEFAULT_SIZE = 500 * 1024;
    private volatile P2PTunnelAPIs m_commApis;
    public volatile boolean isRunning = false;
    private volatile String Uid;
    /**
     * Session id from the last connect; while it is negative, stopPortMapping cancels the pending
     * connect by UID instead of aborting a session.
     */
    private volatile int nStart = -1;
    /**
     * -1 means no mapping; stopPortMapping resets all four indices to -1.
     */
    private volatile int m_nHttpMapIndex = -1;
    private volatile int m_nHttpsMapIndex = -1;
    private volatile int m_nIqiyiMapIndex = -1;
    private volatile int m_nBTiMapIndex = -1;
    /**
     * Each of the four local ports is raised by 4 after a successful mapping, so the next session
     * uses fresh ports, e.g. 8080 then 8084.
     */
    private int tutkHttpPort = 8080;
    private int tutkHttpsPort = 8081;
    private int iQiyiHttpPort = 8082;
    private int bTHttpPort = 8083;
    /**
     * Although named fixed, it is a cached pool, so each queued startTutk or stop can get its own
     * thread.
     */
    private ExecutorService mFixedThreadExecutor = null;
    /**
     * 使用单例模式
     */
    private static TutkConnect instance;
    /**
     * Set by the latest searchDeviceByTutk call and reused by the retry path.
     */
    private Handler handler;
    //为false时表示停止连接的操作正在进行中
    private volatile boolean isTutkStoped = true;

    /**
     * Initializes the communication layer, then creates the tunnel agent with this object as its
     * callback, points its log at histor/P2PTunnel.log on external storage and initializes it.
     */
    private TutkConnect() {
        mCommApis = new CommApis();
        mCommApis.initIOTC();
        m_commApis = new P2PTunnelAPIs(this);
        String logpathfile = Environment.getExternalStorageDirectory() + "/histor/P2PTunnel.log";
        m_commApis.P2PTunnelAgent_Set_Log_Path(logpathfile, 0);
        m_commApis.P2PTunnelAgentInitialize(6);

    }

    /**
     * Takes the UID from the device being added when it has a model, a non-empty UUID and a valid
     * adding model, else from the current device; if neither applies, the previous Uid stays. Then
     * marks the search unfinished and queues startTutk.
     */
    public void searchDeviceByTutk(Handler handler) {
        this.handler = handler;
        if (mFixedThreadExecutor == null) {
            mFixedThreadExecutor = Executors.newCachedThreadPool();
        }
        if (HSDeviceInfo.ADDING_DEVICE != null && HSDeviceInfo.ADDING_DEVICE.getModel() != null && !TextUtils.isEmpty(HSDeviceInfo.ADDING_DEVICE.getUuid()) && HSDeviceBean.addingModelValid())
            Uid = HSDeviceInfo.ADDING_DEVICE.getUuid();
        else {
            HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
            if (device != null)
                Uid = device.getUuid();
        }
        HSApplication.isH100SearchFinished = false;
        KLog.e("devlog_a", "tutk开始操作了：" + Uid);
        mFixedThreadExecutor.execute(this::startTutk);
    }

    private void stopSearch() {
        if (mCommApis != null)
            mCommApis.stopSess();
    }

    /**
     * Returns early while another stop is still running; otherwise it queues a stop that sets the
     * finished flag and runs stopPortMapping while isTutkStoped is held false.
     */
    public void stopConnect() {
        if (isTutkStoped == false)
            return;
        if (mFixedThreadExecutor == null) {
            mFixedThreadExecutor = Executors.newCachedThreadPool();
        }
        mFixedThreadExecutor.execute(() -> {
            HSApplication.isH100SearchFinished = true;
            isTutkStoped = false;
            stopPortMapping();
            isTutkStoped = true;
        });
    }


    /**
     * 停止端口映射并断开tutk连接
     */
    private synchronized void stopPortMapping() {
        // Synchronized so two stops cannot interleave. When any index is set, all four are passed
        // to StopPortMapping, unset ones included, before being reset. The session is then aborted
        // by id, or, when no id was obtained, the connect attempt for Uid is stopped.
        if (m_commApis == null)
            return;
        if (m_nHttpMapIndex >= 0 || m_nHttpsMapIndex >= 0 || m_nIqiyiMapIndex >= 0 || m_nBTiMapIndex >= 0) {
            m_commApis.P2PTunnelAgent_StopPortMapping(m_nHttpMapIndex);
            m_commApis.P2PTunnelAgent_StopPortMapping(m_nHttpsMapIndex);
            m_commApis.P2PTunnelAgent_StopPortMapping(m_nIqiyiMapIndex);
            m_commApis.P2PTunnelAgent_StopPortMapping(m_nBTiMapIndex);
            m_nHttpMapIndex = -1;
            m_nHttpsMapIndex = -1;
            m_nIqiyiMapIndex = -1;
            m_nBTiMapIndex = -1;
        }
        isRunning = false;
        KLog.e("devlog_a", "tutk停止连接");
        if (nStart >= 0) {
            m_commApis.P2PTunnelAgent_Abort(nStart);
        } else {
            m_commApis.P2PTunnelAgent_Connect_Stop(Uid);
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Lazy creation under the class lock, so the native setup in the constructor runs once, on the
     * first caller's thread.
     */
    public static TutkConnect getInstance() {
        synchronized (TutkConnect.class) {
            if (instance == null) {
                instance = new TutkConnect();
            }
            return instance;

        }
    }

    @Override
    public void onTunnelStatusChanged(int status, int events) {
        // Writes the status code to the connection error log and as an MQTT disconnect report
        // tagged tutk; nothing here reconnects.
        KLog.e("devlog_a", "tutk断线--错误码：" + status);
        FileUtil.ConnectError2File(null, status, "tutk");
        FileUtil.MqttError2File(null, status, RequestConstans.ReportType.MQTT_DISCONN, "tutk", "connectBreak");
    }

    /**
     * Runs on a pool thread. It clears the previous session, then connects with the padded
     * credentials. It returns early when there is no UID, and also when LAN discovery has already
     * succeeded, which it checks both before and after the blocking connect.
     */
    private void startTutk() {
        stopPortMapping();
        // Padding changes the fields themselves, so only the first run pads; later runs see 64
        // characters and skip the loops.
        if (username.length() < 64) {
            while (username.length() < 64)
                username += "\0";
        }
        if (password.length() < 64) {
            while (password.length() < 64)
                password += "\0";
        }

        isRunning = true;
        String PunchGroup = username + password;
        // getBytes uses the platform default charset; with this ASCII text and NUL padding, the
        // buffer is 128 bytes.
        byte[] passwordBuf = PunchGroup.getBytes();
        final int[] StartIndex = new int[1];
        KLog.e("devlog_a", Uid + "：HttpIndex-->" + m_nHttpMapIndex + "---HttpsIndex-->:" + m_nHttpsMapIndex);
        if (Uid == null)
            return;
        if (ConnectDevice.getInstance().isSadpSuccess)
            return;
        nStart = m_commApis.P2PTunnelAgent_Connect(Uid, passwordBuf, passwordBuf.length, StartIndex);
        // Releases any mappings left over before new ones are made; after stopPortMapping above,
        // the indices are normally already -1.
        if (m_nHttpMapIndex >= 0 || m_nHttpsMapIndex >= 0) {
            m_commApis.P2PTunnelAgent_StopPortMapping(m_nHttpMapIndex);
            m_commApis.P2PTunnelAgent_StopPortMapping(m_nHttpsMapIndex);
            m_commApis.P2PTunnelAgent_StopPortMapping(m_nIqiyiMapIndex);
            m_commApis.P2PTunnelAgent_StopPortMapping(m_nBTiMapIndex);
            m_nHttpMapIndex = -1;
            m_nHttpsMapIndex = -1;
            m_nIqiyiMapIndex = -1;
            m_nBTiMapIndex = -1;
        }
        KLog.e("devlog_a", "nStart --->" + nStart);
        if (ConnectDevice.getInstance().isSadpSuccess)
            return;

        if (nStart >= 0) {
            int result = m_commApis.P2PTunnel_SetBufSize(nStart, DEFAULT_SIZE);
            KLog.e("devlog_a", "P2PTunnel_SetBufSize SID[" + nStart + "], result=>" + result);
            m_nHttpMapIndex = m_commApis.P2PTunnelAgent_PortMapping(nStart, tutkHttpPort, 80);
            m_nHttpsMapIndex = m_commApis.P2PTunnelAgent_PortMapping(nStart, tutkHttpsPort, 20443);
            m_nIqiyiMapIndex = m_commApis.P2PTunnelAgent_PortMapping(nStart, iQiyiHttpPort, 46736);
            m_nBTiMapIndex = m_commApis.P2PTunnelAgent_PortMapping(nStart, bTHttpPort, 6800);
            // Success needs all four mappings; only then are the port strings and gateways pointed
            // at 127.0.0.1.
            if (m_nHttpMapIndex >= 0 && m_nHttpsMapIndex >= 0 && m_nIqiyiMapIndex >= 0 && m_nBTiMapIndex >= 0) {

                FileConstants.H100TUTKPORTHTTP = ":" + tutkHttpPort;
                FileConstants.H100TUTKPORTHTTPS = ":" + tutkHttpsPort;
                FileConstants.H100IQIYIPORT = ":" + iQiyiHttpPort;
                FileConstants.H100BTPORT = ":" + bTHttpPort;
                KLog.e("devlog_a", "P2PTunnelAgent_PortMapping(" + tutkHttpPort + ", 80)=" + m_nHttpMapIndex);

                HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, "http://" + "127.0.0.1" + FileConstants.H100TUTKPORTHTTP);
                HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTPS, "https://" + "127.0.0.1" + FileConstants.H100TUTKPORTHTTPS);
                HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.IQIYI, "http://" + "127.0.0.1" + FileConstants.H100IQIYIPORT);
                HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.BT, "http://" + "127.0.0.1" + FileConstants.H100BTPORT);
                tutkHttpPort += 4;
                tutkHttpsPort += 4;
                iQiyiHttpPort += 4;
                bTHttpPort += 4;
                // Message 2000 tells the handler the tunnel is up.
                handler.sendEmptyMessage(2000);
                HSApplication.CONNECT_MODE = "tutk";
                HSApplication.isH100SearchFinished = true;

                EventBus.getDefault().post("h100_online");
                if (HSApplication.getJobSchesuler() != null) {
                    HSApplication.getJobSchesuler().resume();
                } else {
                    HeartBeatJob.scheduleJob();
                }
                if (mCommApis != null)
                    mCommApis.start(Uid, true);
                if (HSApplication.isNeedTestSpeed) {
                    HSApplication.isNeedTestSpeed = false;
                    ToolUtils.testSpeed(3);
                }
                //如果在新的线程中，需要在子线程中自己建立looper
                Looper.prepare();
                // Looper.prepare above gives this pool thread a looper for checkOutVisit.
                // Looper.loop blocks the thread until that looper quits, and only then is
                // isRunning cleared.
                HSH100Util.checkOutVisit(HSApplication.mContext);
                Looper.loop();
                isRunning = false;
            } else {
                // While base or MQTT access is available, it retries after 2 s, and the retry
                // clears this session first. Otherwise it reports offline with message 2001 and
                // stops.
                if (ToolUtils.isCanUseBaseOne() || ToolUtils.isCanUseMqtt()) {
                    try {
                        Thread.sleep(2000);
                        searchDeviceByTutk(handler);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    EventBus.getDefault().post("h100_offline");
                    handler.sendEmptyMessage(2001);
                    stopConnect();
                }
            }
        } else {
            // A failed connect follows the same retry-or-offline rule as failed mapping; the retry
            // queues a new startTutk from this thread, which then carries on to the start call
            // below.
            if (ToolUtils.isCanUseBaseOne() || ToolUtils.isCanUseMqtt()) {
                try {
                    Thread.sleep(2000);
                    searchDeviceByTutk(handler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                EventBus.getDefault().post("h100_offline");
                handler.sendEmptyMessage(2001);
                stopConnect();
            }
        }
        // Reached on every path past the early returns, so on the success path mCommApis.start
        // runs again once the loop ends.
        if (mCommApis != null)
            mCommApis.start(Uid, true);

    }


    @Override
    public int onTunnelSessionInfoChanged(sP2PTunnelSessionInfo sP2PTunnelSessionInfo) {
        // Answers every session info change with the same 512000-byte size.
        return DEFAULT_SIZE;
    }
}
