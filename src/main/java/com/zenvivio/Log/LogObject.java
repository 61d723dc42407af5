/*
 * Formats P2P connection events into single info lines on the Android log. Every method is static
 * and keeps no state except what it reads from LogPackage's shared M2MVersion.
 */
package com.zenvivio.Log;

import android.util.Log;

/**
 * Writes the P2P connection log: free text per SID, connect and disconnect records, and failed
 * SID requests, all to the Android log under the tag "LogObject".
 */
public class LogObject {
    private static final String TAG = "LogObject";

    /**
     * The SID is prefixed in brackets; L("S1", "up") logs "[S1] up".
     */
    public static void L(String sid, String message) {
        Log.i(TAG, "[" + sid + "] " + message);
    }

    /**
     * @param spanMillis time taken to connect, in ms
     * @param p2pType    the tunnel type that was asked for
     */
    public static void P2PConnectInfo(String sid, long spanMillis, int errorCode, int peerType, int p2pType) {
        // A LogPackage is filled only to build the line, and it is neither stored nor returned.
        // peerType goes into p2pType and p2pType into p2pMode, so "peer type" in the line is the
        // peer and "mode" is the requested tunnel.
        LogPackage record = new LogPackage();
        record.cid = sid;
        record.connect_time = spanMillis;
        record.error_code = errorCode;
        record.p2pType = peerType;
        record.p2pMode = p2pType;
        record.timestamp = System.currentTimeMillis() / 1000;
        // M2MVersion is static, so every connect line shows whatever value was last set for all
        // records. It is empty until something sets it.
        Log.i(TAG, "connect [" + record.cid + "] time " + record.connect_time + " ms, error " + record.error_code
                + ", peer type " + record.p2pType + ", mode " + record.p2pMode + ", M2M " + LogPackage.M2MVersion);
    }

    /**
     * @param duration how long the connection lasted, in seconds
     */
    public static void P2PDisconnectInfo(String sid, int peerType, int errorCode, int duration) {
        LogPackage record = new LogPackage();
        record.cid = sid;
        record.p2pType = peerType;
        record.error_code = errorCode;
        record.spend_time = duration;
        record.timestamp = System.currentTimeMillis() / 1000;
        Log.i(TAG, "disconnect [" + record.cid + "] after " + record.spend_time + " s, error " + record.error_code
                + ", peer type " + record.p2pType);
    }

    public static void HttpConnectInfo(String command, String nodeToken, String account, String clientToken, String message) {
        // One line per failed SID request, with the command, account and message.
        Log.i(TAG, "SID request " + command + " for " + account + " failed: " + message);
    }
}
