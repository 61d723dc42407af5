// Stand-in for the Zenvivio/Orbweb IoT SDK's ZenvivioP2PManager (com.zenvivio.liborbwebiot), not served here.
// Keeps the app's P2PManager per SID and type, starts its connect and reports the result to the
// relay/LAN listener; a manager whose connect succeeded is the online one. Through the TunnelAPIs
// stand-in no connect succeeds, so a failed manager is freed and nothing is ever online.
package com.zenvivio.liborbwebiot;

import android.content.Context;
import android.util.Log;

import com.zenvivio.m2m.P2PManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZenvivioP2PManager {

    public static boolean DEBUG;
    private static final ZenvivioP2PManager INSTANCE = new ZenvivioP2PManager();

    private final Map<String, P2PManager> managers = new HashMap<String, P2PManager>();
    private final Set<String> online = new HashSet<String>();

    public static void olog(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static ZenvivioP2PManager getInstance() {
        return INSTANCE;
    }

    /**
     * A fixed string, not the version of any SDK build.
     */
    public static String getVersion() {
        return "stand-in 1.0";
    }

    private static String key(String sid, int p2pType) {
        return sid + "#" + p2pType;
    }

    /** The connected manager of this SID, LAN (9) before relay (7); null when none is connected. */
    public synchronized P2PManager getOnLineP2PManager(String sid) {
        for (int type : new int[]{P2PManager.P2PTYPE_SPEED_HIGH, P2PManager.P2PTYPE_SPEED_NORMAL}) {
            if (online.contains(key(sid, type))) {
                return managers.get(key(sid, type));
            }
        }
        return null;
    }

    public synchronized P2PManager getP2PManager(String sid, int p2pType) {
        return managers.get(key(sid, p2pType));
    }

    /** Stops and forgets the manager of this SID and type. */
    public void freeP2PManager(String sid, int p2pType) {
        P2PManager manager;
        synchronized (this) {
            manager = managers.remove(key(sid, p2pType));
            online.remove(key(sid, p2pType));
        }
        if (manager != null) {
            manager.StopConnectHost(true);
            manager.release();
        }
    }

    public void CreateP2PManagerFromID(Context ctx, String sid, int p2pType, String serverIP,
                                       List<Integer> remotePorts, P2P_OnConnectionReadyListener relayLanListener,
                                       P2P_OnConnectionReadyListener p2pListener,
                                       P2PManager.P2P_OnConnectionLostListener lostListener) {
        CreateP2PManagerFromID(ctx, sid, p2pType, serverIP, remotePorts, relayLanListener, p2pListener,
                lostListener, null, null);
    }

    /**
     * p2pListener is never called, and account and password only reach the log line; only
     * relayLanListener hears the result.
     */
    public void CreateP2PManagerFromID(Context ctx, final String sid, final int p2pType, String serverIP,
                                       List<Integer> remotePorts, final P2P_OnConnectionReadyListener relayLanListener,
                                       P2P_OnConnectionReadyListener p2pListener,
                                       P2PManager.P2P_OnConnectionLostListener lostListener,
                                       String account, String password) {
        freeP2PManager(sid, p2pType);
        final P2PManager manager = new P2PManager(ctx, sid, p2pType, serverIP, remotePorts, lostListener);
        synchronized (this) {
            managers.put(key(sid, p2pType), manager);
        }
        olog("ZenvivioP2PManager", "connect " + sid + " type " + p2pType + " via " + serverIP
                + (account != null ? " as " + account : ""));
        manager.StartConnectHost(new P2PManager.ConnectResultListener() {
            @Override
            public void onConnectComplete(boolean bResult, HashMap<Integer, Integer> portMapping, int errorCode) {
                if (bResult) {
                    synchronized (ZenvivioP2PManager.this) {
                        online.add(key(sid, p2pType));
                    }
                } else {
                    synchronized (ZenvivioP2PManager.this) {
                        if (managers.get(key(sid, p2pType)) == manager) {
                            managers.remove(key(sid, p2pType));
                        }
                    }
                    manager.release();
                }
                if (relayLanListener != null) {
                    relayLanListener.onConnect(bResult ? 0 : (errorCode != 0 ? errorCode : -1), manager);
                }
            }
        });
    }

    public interface P2P_OnConnectionReadyListener {
        void onConnect(int errorCode, P2PManager manager);
    }
}
