// Stand-in for the TUTK IOTC SDK (com.tutk.IOTC), a native library not served here: the IOTC session
// calls. There is no TUTK server or device on this machine: a connect by UID waits for the servers as a
// real one does (SERVER_WAIT_MS, or until IOTC_Connect_Stop) and then answers that no device is online,
// so no session is ever opened and IOTC_Session_Check knows none.
package com.tutk.IOTC;

import android.util.Log;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class IOTCAPIs {

    /** How long a connect waits for the TUTK servers before it gives up (also the tunnel's connect). */
    static final long SERVER_WAIT_MS = 10 * 1000;

    /** The stand-in's own answers: 0 done, below 0 an error. */
    private static final int NO_ERROR = 0;
    private static final int NOT_INITIALIZED = -1;
    private static final int NO_DEVICE_ONLINE = -2;
    private static final int CONNECT_STOPPED = -3;
    private static final int NO_SUCH_SESSION = -4;

    private static final String TAG = "IOTCAPIs";
    private static volatile boolean initialized;
    private static final Set<CountDownLatch> connecting = new CopyOnWriteArraySet<>();

    /**
     * udpPort is ignored; only the initialized flag is set, which the later calls check.
     */
    public static int IOTC_Initialize2(int udpPort) {
        initialized = true;
        return NO_ERROR;
    }

    /** The session id, or a negative error: here "no device online" once the servers' wait is over. */
    public static int IOTC_Connect_ByUID(String uid) {
        if (!initialized) {
            return NOT_INITIALIZED;
        }
        CountDownLatch stop = new CountDownLatch(1);
        connecting.add(stop);
        try {
            if (stop.await(SERVER_WAIT_MS, TimeUnit.MILLISECONDS)) {
                return CONNECT_STOPPED;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return CONNECT_STOPPED;
        } finally {
            connecting.remove(stop);
        }
        Log.w(TAG, "connect " + uid + ": no TUTK server answered on this machine");
        return NO_DEVICE_ONLINE;
    }

    /** Ends the connects still waiting. */
    public static void IOTC_Connect_Stop() {
        for (CountDownLatch stop : connecting) {
            stop.countDown();
        }
    }

    /** No session is ever opened here, so every session id is unknown. */
    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        return initialized ? NO_SUCH_SESSION : NOT_INITIALIZED;
    }

    /**
     * Does nothing here.
     */
    public static void IOTC_Session_Close(int sid) {
    }
}
