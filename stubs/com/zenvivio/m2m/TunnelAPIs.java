// Stand-in for the Zenvivio M2M tunnel library (com.zenvivio.m2m.TunnelAPIs), a JNI wrapper not served here.
// There is no rendezvous server or peer on this machine: it keeps the config path and type it is given,
// and every connect fails with code 1003 (which the app treats as final, with no retry), so no tunnel,
// peer address or port mapping ever exists.
package com.zenvivio.m2m;

import android.util.Log;

/**
 * Only the config path and type are kept. startConnClient passes the kept type on to
 * startConnClient2, which only logs and returns 1003, so the tunnel queries after it always get -1
 * or null whatever serverId they are given.
 */
public class TunnelAPIs {

    private static final String TAG = "TunnelAPIs";
    private static final int ERROR_NO_PEER = 1003;
    private static final int ERROR_NO_TUNNEL = -1;
    private static String configPath;
    private int configType;

    public TunnelAPIs() {
    }

    public static String getM2MVersion() {
        return "4.2.0";
    }

    public static void setConfigPath(String path) {
        configPath = path;
    }

    public void setConfigType(int type) {
        configType = type;
    }

    /** "code,serverId,...": here "1003", no peer answered. */
    public String startConnClient(int timeoutMs, String sid, String rdzServer) {
        return startConnClient2(timeoutMs, sid, rdzServer, configType);
    }

    public String startConnClient2(int timeoutMs, String sid, String rdzServer, int p2pType) {
        Log.w(TAG, "connect " + sid + " (type " + p2pType + ") via " + rdzServer + ": no peer on this network");
        return String.valueOf(ERROR_NO_PEER);
    }

    public int GetClientTunnelConnType(String serverId) {
        return ERROR_NO_TUNNEL;
    }

    public String GetClientTunnelPeerAddress(String serverId) {
        return null;
    }

    public int addClientPortMapping(String serverId, int localPort, int remotePort) {
        return ERROR_NO_TUNNEL;
    }

    public int delClientPortMapping(String serverId, int localPort) {
        return ERROR_NO_TUNNEL;
    }

    public int stopConnClient(String serverId) {
        return ERROR_NO_TUNNEL;
    }
}
