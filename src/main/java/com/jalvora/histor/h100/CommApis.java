package com.jalvora.histor.h100;

import com.socks.library.KLog;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfo;

/**
 * The app's view of the TUTK IOTC session with the device: which way the session runs
 * (getInfo(): 0 P2P, 1 relay, 2 LAN, -1 no session) and the phone's NAT type (natType; above 1
 * the uploads over the tunnel are slowed down by the callers), both as IOTC_Session_Check reports
 * them.
 */
public class CommApis {

    public static final int MODE_NONE = -1;

    /** NAT type of the phone's network as IOTC reports it; 0 while unknown. */
    public static int natType = 0;

    private volatile boolean initialized;
    private volatile int sid = -1;

    public void initIOTC() {
        int ret = IOTCAPIs.IOTC_Initialize2(0);
        initialized = ret >= 0;
        KLog.d("CommApis", "IOTC_Initialize2: " + ret);
    }

    /** Opens the info session with the device of uid (after the tunnel is up); blocks while IOTC connects. */
    public void start(String uid, boolean afterTunnel) {
        stopSess();
        if (!initialized || uid == null) {
            return;
        }
        int newSid = IOTCAPIs.IOTC_Connect_ByUID(uid);
        KLog.d("CommApis", "IOTC_Connect_ByUID " + uid + " (tunnel " + afterTunnel + "): " + newSid);
        if (newSid < 0) {
            return;
        }
        sid = newSid;
        getInfo();
    }

    /** Stops a connect still waiting and closes the session. */
    public void stopSess() {
        IOTCAPIs.IOTC_Connect_Stop();
        if (sid >= 0) {
            IOTCAPIs.IOTC_Session_Close(sid);
        }
        sid = -1;
    }

    /** How the session with the device runs now, -1 without a session. */
    public int getInfo() {
        int current = sid;
        if (current < 0) {
            return MODE_NONE;
        }
        St_SInfo info = new St_SInfo();
        int ret = IOTCAPIs.IOTC_Session_Check(current, info);
        if (ret < 0) {
            KLog.d("CommApis", "IOTC_Session_Check " + current + ": " + ret);
            return MODE_NONE;
        }
        natType = info.NatType;
        return info.Mode;
    }
}
