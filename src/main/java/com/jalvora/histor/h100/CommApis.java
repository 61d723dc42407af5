package com.jalvora.histor.h100;

import com.socks.library.KLog;

/**
 * The app's view of the TUTK IOTC session with the device: which way the tunnel runs
 * (getInfo(): 0 P2P, 1 relay, 2 LAN, -1 no session) and the phone's NAT type (natType; above 1
 * the uploads over the tunnel are slowed down by the callers).
 *
 * The IOTC library itself is not available here (see the P2PTunnelAPIs stand-in, where no TUTK
 * session can be opened), so start() finds no session: getInfo() stays -1 and natType 0
 * (unknown).
 */
public class CommApis {

    public static final int MODE_NONE = -1;

    /** NAT type of the phone's network as IOTC reports it; 0 while unknown. */
    public static int natType = 0;

    private boolean initialized;
    private String uid;
    private int mode = MODE_NONE;

    public void initIOTC() {
        initialized = true;
    }

    /** Opens the info session with the device of uid (after the tunnel is up). */
    public synchronized void start(String uid, boolean afterTunnel) {
        this.uid = uid;
        if (!initialized || uid == null) {
            mode = MODE_NONE;
            return;
        }
        // no IOTC session can be opened without the TUTK network
        mode = MODE_NONE;
        KLog.d("CommApis", "start " + uid + " (tunnel " + afterTunnel + "): no IOTC session");
    }

    public synchronized void stopSess() {
        uid = null;
        mode = MODE_NONE;
    }

    /** How the session with the device runs, -1 without a session. */
    public synchronized int getInfo() {
        return mode;
    }
}
