// Stand-in for the TUTK IOTC P2P tunnel SDK (com.tutk.IOTC), a native library not served here.
// There is no TUTK relay network on this machine: it keeps the log path and the initialisation the
// calls set, and every connect waits for its servers as a real one does (IOTCAPIs.SERVER_WAIT_MS, or
// until P2PTunnelAgent_Connect_Stop) and then fails as if no device with that UID answered,
// so no session and no port mapping ever exists.
package com.tutk.IOTC;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class P2PTunnelAPIs {

    /** Returned by a connect that found no device, and by calls that need a session. */
    private static final int ERROR_NO_DEVICE = -30005;
    private static final int ERROR_NOT_INITIALIZED = -30000;
    /** Returned by a connect that P2PTunnelAgent_Connect_Stop ended while it waited. */
    private static final int ERROR_CONNECT_STOPPED = -30022;
    private static final String TAG = "P2PTunnelAPIs";

    /**
     * The callback is kept but never called: with no session here, no tunnel status ever changes.
     */
    private final IP2PTunnelCallback callback;
    private String logPath;
    private int maxSessions;
    private final Map<String, CountDownLatch> connecting = new ConcurrentHashMap<>();

    public P2PTunnelAPIs(IP2PTunnelCallback cb) {
        callback = cb;
    }

    public interface IP2PTunnelCallback {
        void onTunnelStatusChanged(int nErrCode, int nSID);

        int onTunnelSessionInfoChanged(sP2PTunnelSessionInfo info);
    }

    /**
     * maxSize is ignored, and nothing is ever written to logPath.
     */
    public int P2PTunnelAgent_Set_Log_Path(String path, int maxSize) {
        logPath = path;
        return 0;
    }

    public int P2PTunnelAgentInitialize(int maxSessions) {
        this.maxSessions = maxSessions;
        return 0;
    }

    /** The session id, or a negative error: here "no device answered" once the servers' wait is over. */
    public int P2PTunnelAgent_Connect(String uid, byte[] authData, int authDataLength, int[] errFromDevice) {
        if (errFromDevice != null && errFromDevice.length > 0) {
            errFromDevice[0] = 0;
        }
        if (maxSessions <= 0) {
            return ERROR_NOT_INITIALIZED;
        }
        CountDownLatch stop = new CountDownLatch(1);
        connecting.put(uid, stop);
        try {
            if (stop.await(IOTCAPIs.SERVER_WAIT_MS, TimeUnit.MILLISECONDS)) {
                return ERROR_CONNECT_STOPPED;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return ERROR_CONNECT_STOPPED;
        } finally {
            connecting.remove(uid, stop);
        }
        Log.w(TAG, "connect " + uid + ": no TUTK server answered on this machine");
        return ERROR_NO_DEVICE;
    }

    public int P2PTunnel_SetBufSize(int sid, int size) {
        return ERROR_NO_DEVICE;
    }

    public int P2PTunnelAgent_PortMapping(int sid, int localPort, int remotePort) {
        return ERROR_NO_DEVICE;
    }

    public void P2PTunnelAgent_StopPortMapping(int mapIndex) {
    }

    /**
     * Does nothing and always answers 0.
     */
    public int P2PTunnelAgent_Abort(int sid) {
        return 0;
    }

    public int P2PTunnelAgent_Connect_Stop(String uid) {
        CountDownLatch stop = uid == null ? null : connecting.get(uid);
        if (stop != null) {
            stop.countDown();
        }
        return 0;
    }
}
