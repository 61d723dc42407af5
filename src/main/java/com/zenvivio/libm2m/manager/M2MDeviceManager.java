/*
 * Runs the connection lifecycle for one camera. When only a device ID is known, it first resolves
 * the SID, then asks the shared P2P manager singleton to create a high-speed connection. After a
 * failure or a lost connection, it reconnects through a delayed Handler message. Results come back
 * through listeners: the relay/LAN listener either refreshes the online manager or hands off to
 * handleConnectError, the lost listener reschedules, and the SID listener stores the SID and
 * connects. Every type or error change goes to the app as a broadcast Intent. No attempt goes
 * ahead until onNetworkChange reports a type of 0 or more, because networkType starts at -2.
 */
package com.zenvivio.libm2m.manager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zenvivio.Log.LogObject;
import com.zenvivio.Log.LogPackage;
import com.zenvivio.Log.PingTool;
import com.zenvivio.libm2m.common.CameraInfo;
import com.zenvivio.liborbwebiot.ZenvivioM2MSDK;
import com.zenvivio.liborbwebiot.ZenvivioP2PManager;
import com.zenvivio.liborbwebiot.SIDObject;
import com.zenvivio.liborbwebiot.request.SIDRequestListener;
import com.zenvivio.m2m.P2PManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class M2MDeviceManager implements DeviceApi {
    /**
     * Null until known; while null, retryConnect resolves it through sidObject from the device ID.
     * It is also the key used to look up and free P2P managers.
     */
    private String deviceSid = null;
	private String rtspPoint = null;
	private Context context = null;;
	private String logTag;
	/**
	 * Set just before CreateP2PManagerFromID and cleared by the relay/LAN callback or stopConnect;
	 * while it is true, tryConnectDevice refuses to start another attempt.
	 */
	private boolean connecting;
	private CameraInfo cameraInfo;
	/**
	 * Counts failed callbacks in a row, is reset to 0 on any success, and is only logged.
	 */
	private long retryCount = 0;
	/**
	 * -2 means no network notice has arrived yet and -1 means no network; tryConnectDevice refuses
	 * any negative value.
	 */
	private int networkType = -2;
	/**
	 * Per-instance switch checked before scheduling and before connecting. It is set by configure,
	 * by RestartConnect and by onNetworkChange with a type of 0 or more.
	 */
	private boolean connectEnabled;
    /**
     * Static and shared by every instance. CloseConnect stops reconnecting only for its own
     * instance, through connectEnabled, until a RestartConnect or a network change sets it back.
     */
    public static boolean enableReconnect = true;
    private SIDObject sidObject = null;
    /**
     * Created lazily by the first scheduleConnect with the SID known at that moment; the SID
     * listener updates its SID once the SID is resolved.
     */
    private connectHandler connectHandler = null;
    /**
     * Start of the current timeout window. It is reset on network change, restart, stopConnect and
     * connection loss, and is also the base of the reported connection time.
     */
    private long startTime = -1;
    /**
     * -1 from the two-argument constructor means no overall timeout; a positive value is the time
     * from startTime after which scheduleConnect gives up.
     */
    private long timeoutMillis = -1;
	private long lastNetworkChangeTime = 0;
	/**
	 * Blocks a second RestartConnect until doRestartConnect has scheduled its connect.
	 */
	private boolean restarting = false;

    private static ZenvivioP2PManager getP2PInstance(){
        return ZenvivioP2PManager.getInstance();
    }
    
    /**
     * Runs CloseConnect on a pool thread so that freeing managers does not block the caller of
     * release.
     */
    private class CloseTask extends AsyncTask<Void, Void, Void>
    {
		@Override
		protected Void doInBackground(Void... arg0) {
            CloseConnect();
			return null;
		}
    }

    /**
     * Receives the result of the attempt started by tryConnectDevice and is the only callback that
     * clears connecting. It stores the error code that the lost listener later checks, and each
     * failure goes to handleConnectError to decide on a retry.
     */
    private ZenvivioP2PManager.P2P_OnConnectionReadyListener relayLanListener =  new ZenvivioP2PManager.P2P_OnConnectionReadyListener() {
        @Override
        public void onConnect(int error_code, P2PManager manager) {
            Log.i(logTag ,"Relay/LAN onConnect : " + error_code);
            cameraInfo.errorCode = error_code;
            connecting = false;
            if(error_code == 0){
                retryCount = 0;
                getOnlineP2PManager();
            }else {
                retryCount++;
                handleConnectError(error_code,manager);
            }
        }
    };

    /**
     * On success it refreshes the reported type. A failure here is only counted: it neither clears
     * connecting nor schedules a retry.
     */
    private ZenvivioP2PManager.P2P_OnConnectionReadyListener p2pListener =  new ZenvivioP2PManager.P2P_OnConnectionReadyListener() {
        @Override
        public void onConnect(int error_code, P2PManager manager) {
            Log.i(logTag ,"P2P onConnect : " + error_code);
            if(error_code == 0){
                retryCount = 0;
                getOnlineP2PManager();
            }else {
                retryCount++;
            }

        }
    };

    private P2PManager.P2P_OnConnectionLostListener connectionLostListener  = new P2PManager.P2P_OnConnectionLostListener() {

        @Override
        public void onConnectionLost(String SID, int errorCode) {
            LogObject.L(SID,
                    "[" + SID + "] onConnectionLost : " + errorCode + " errorcode " + cameraInfo.errorCode);

            P2PManager p2p = M2MDeviceManager.this.getOnlineP2PManager();

            // A negative stored error code, such as -1 from a failed attempt, means the failure
            // was already handled, so no reconnect is started.
            if(cameraInfo.errorCode < 0){
                return ;
            }

            // The loss counts as a disconnect only when no manager for this SID is still online.
            // Otherwise the refresh above has already broadcast the remaining type.
            if(p2p == null){
                startTime = System.currentTimeMillis();
                if(enableReconnect && connectEnabled){
                    // Reconnect ...
                    scheduleConnect(1000, networkType);
                }else {
                    cameraInfo.p2pType = -1;
                    broadcastStatus(cameraInfo.errorCode);
                }
            }
        }
    };

    private SIDRequestListener sidRequestListener = new SIDRequestListener() {
        @Override
        public void onRequestResponse(Object api, Object sid, int error_code) {
            // The body is read as JSON with status and message. If it does not parse, the raw text
            // becomes the message and status stays 0, so a 200 response with a non-JSON body is
            // broadcast as error -1.
            int status = 0;
            String message = "";
            try {
                JSONObject object = new JSONObject((String)sid);
                status =  object.getInt("status");
                message =  object.getString("message");
            } catch (JSONException e) {
                message = (String)sid;
                status = 0;
            }
            // Any HTTP code other than 200 is logged with the request details and broadcast with
            // that code as the error.
            if(error_code != 200){
                String error_msg = "status : " + status  + ", msg : " + message;
                LogObject.L(deviceSid,error_msg);
                LogObject.HttpConnectInfo(sidObject.GET_CMD, sidObject.node_token,
                        sidObject.account, sidObject.clientToken, error_msg);
                broadcastStatus(error_code,message);
                return;
            }
            // Status 1 carries the SID in message. Copying it into the handler keeps later delayed
            // messages from being dropped as not matching.
            if(status == 1){
                deviceSid = message;
                if(connectHandler != null){
                    connectHandler.sid = message;
                }
                tryConnectDevice();
            }else {
                broadcastStatus(-1,message);
            }
        }
    };

    public M2MDeviceManager(Context context ,CameraInfo cameraInfo){
        configure(context ,cameraInfo);
    }

    /**
     * A timeout of 6000 ms or more also replaces the 30 s retry delay of several errors with
     * timeout/1000 seconds; for example, 20000 gives 20 s retries.
     */
    public M2MDeviceManager(Context context ,CameraInfo cameraInfo,long timeout){
        timeoutMillis = timeout;
       configure(context ,cameraInfo);
    }

    public void CloseConnect() {
        connectEnabled = false;
        // A closed host is not connecting: -1 lets a caller that restarts on -1 restart it.
        cameraInfo.p2pType = -1;
        stopConnect();
    }

    /**
     * Does nothing before the SID is known or while a restart is running. It sets the static
     * enableReconnect back to true for all instances, then frees and reschedules on a new thread.
     */
    public void RestartConnect() {
        if(deviceSid == null){
            return;
        }
        if(restarting){
            return;
        }
        restarting = true;
        enableReconnect = true;
        connectEnabled = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                doRestartConnect();
            }
        }).start();
    }

    public Object getCameraInfo() {
		return cameraInfo;
	}

	/**
	 * Maps a device port to a local port through whichever manager is online for this SID, or
	 * returns -1 when none is online.
	 */
	public int getLocalPort(int remote_port) {
        P2PManager manager =  getP2PInstance().getOnLineP2PManager(deviceSid);
        if(manager!=null){
            int port = manager.getLocalPort(remote_port);
            Log.i(logTag ,remote_port + " mapping to "+port);
            return port;
        }
        return -1;
    }

	/**
	 * Asks for the manager of one given P2P type instead of the online one.
	 */
	public int getLocalPort(int remote_port ,int p2p_type) {
		P2PManager manager =  getP2PInstance().getP2PManager(deviceSid ,p2p_type);
        if(manager!=null){
            int port = manager.getLocalPort(remote_port);
            Log.i(logTag ,remote_port + " mapping to "+port);
            return port;
        }
        return -1;
    }

    public String getRTSPPoint() {
        return rtspPoint;
    }

    /**
     * Calls back at once, on the calling thread, with success true and the stored endpoint, even
     * when that endpoint is null.
     */
    public void getRTSPPoint(final RtspCallback callback) {
        callback.onResult(true,rtspPoint);
	}

    /**
     * Reads cameraInfo.sid, which the SID listener does not update; that listener sets only
     * deviceSid.
     */
    public String getSID() {
        return cameraInfo.sid;
    }

	/**
	 * A repeat of the same type within 300 ms of the previous call is ignored. For example, type 1
	 * at t=0 and again at t=200 ms drops the second call, while a repeat at t=500 ms counts as a
	 * change and forces a reconnect.
	 */
	public void onNetworkChange(int type) {

        boolean changed = false;
        boolean firsttime = false;
        if(networkType == -2){
            firsttime = true;
        }

        long current = System.currentTimeMillis();

        if(type != networkType){
            Log.w(logTag, "onNetworkChange " + networkType + " -> " + type);
            changed = true;
        }else {
            Log.w(logTag, "onNetworkChange time " + (current - lastNetworkChangeTime));
            if(lastNetworkChangeTime > 0 && current - lastNetworkChangeTime < 300){
                changed = false;
            }else {
                changed = true;
            }
        }

        // Updated even for ignored calls, so a stream of repeats each less than 300 ms apart is
        // ignored throughout.
        lastNetworkChangeTime = current;

        if(!changed){
            return;
        }
        String message = "[" + deviceSid + "] onNetworkChange : " +networkType + " -> " + type;
        LogObject.L(deviceSid,message);

        networkType = type;

        startTime = System.currentTimeMillis();

        // Frees any existing managers unless the reported type is already -1.
        if(cameraInfo.p2pType != -1){
            stopConnect();
        }
        // A negative type leaves the connection stopped with no new attempt. The first notice
        // connects after 1 ms and later ones wait 3 s.
        if(type > -1){
            connectEnabled = true;
            ZenvivioM2MSDK instance = ZenvivioM2MSDK.getInstance();
            if(instance.getIP() != null){
                PingTool.getInstance().StartPingWithAddress(instance.getIP());
            }
            if(firsttime){
                scheduleConnect(1,type);
            }else {
                scheduleConnect(3000,type);
            }
        }
    }

	public void release(){
		new CloseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

    public static String getZenvivioM2MVersion(){
        return ZenvivioP2PManager.getVersion();
    }
	
	public static String getVersion(){
		return  "1.2.17";
	}
	
	/**
	 * Resolves the server address and starts pinging it. It returns whether an address was
	 * obtained, and getServerIp needs that address before any connect.
	 */
	public static boolean initializeSDK(){
        ZenvivioM2MSDK instance = ZenvivioM2MSDK.getInstance();
        instance.setupDonameAddress();
        PingTool.getInstance().StartPingWithAddress(instance.getIP());
        showVersion();
		return instance.getIP() != null;	
	}

    public static boolean initializeSDKWithChina(){
        ZenvivioM2MSDK.setRegion(1);
        return initializeSDK();
    }

	public static boolean initializeSDKRDZ(String domain){
		ZenvivioM2MSDK.setRDZDomain(domain);
		return initializeSDK();
	}
    @Deprecated
    public static void setNetworkType(int networktype){
    }

	public static void uninitializeSDK(){
        ZenvivioM2MSDK.getInstance().releaseSDK();
	}

	public static void showVersion(){
		Log.i("ZenvivioSDK" ,  "ZenvivioSDK Version : " + getZenvivioM2MVersion() +" - " + getVersion() );
	}
	private void broadcastStatus(int error){
		broadcastStatus(error, null);
	}
	/**
	 * Without a context it only logs. Otherwise the bundle holds the SID, the current p2pType and
	 * the error, plus the message if given and the average ping when above 0. For a type above 0
	 * it adds the milliseconds since startTime; for example, startTime 1000 and now 3500 gives
	 * 2500.
	 */
	private void broadcastStatus(int error , String msg){
		String error_msg = "["+deviceSid+"]" +" change status : " +cameraInfo.p2pType;
		if(cameraInfo.p2pType == -1 ){
			error_msg = error_msg + " error " + error;
		}
		LogObject.L(deviceSid , error_msg);
		if(context == null){
			Log.e("M2MDeviceManager" ,  error_msg + " App context is null...");
			return;
		}
        Intent intent = new Intent("BROADCAST_P2P_STATUS_CHANGE_ACTION");
		Bundle bundle = new Bundle();
		bundle.putString("KEY_SID",deviceSid);
		bundle.putInt("KEY_TYPE",cameraInfo.p2pType);
		bundle.putInt("KEY_ERROR_CODE",error);
        if(msg != null){
            bundle.putString("KEY_ERROR_MSG",msg);
        }

        if(PingTool.getInstance().mAvg > 0){
            bundle.putInt("KEY_PINGTIME",PingTool.getInstance().mAvg);
        }
        if(cameraInfo.p2pType > 0){
            int connection_time = (int)(System.currentTimeMillis() - startTime);
            bundle.putInt("KEY_CONNECTION_TIME",connection_time);
        }
        intent.putExtra("P2P_STATUS_CHANGE",bundle);
        context.sendBroadcast(intent);
	}
	/**
	 * Without a SID, a SIDObject is prepared with the user token and ID so that retryConnect can
	 * resolve the SID from the device ID; with a SID, sidObject stays null. The shared log version
	 * is filled in only while it is empty.
	 */
	private void configure(Context context ,CameraInfo cameraInfo){
		if(LogPackage.M2MVersion.equals("")){
            LogPackage.M2MVersion = M2MDeviceManager.getVersion();
        }
        ZenvivioP2PManager.DEBUG = false;
		getP2PInstance();
        if(cameraInfo.sid == null){
            logTag = "M2MDeviceManager " + cameraInfo.deviceID;
            sidObject = new SIDObject(context);
            sidObject.setUserInfo(cameraInfo.userToken, cameraInfo.userID);
        }else {
            logTag = "M2MDeviceManager " + cameraInfo.sid;
        }
		this.context = context;
		this.cameraInfo = cameraInfo;
        deviceSid = cameraInfo.sid;
        Log.i(logTag ,"new Object");
        connectEnabled = true;
        startTime = System.currentTimeMillis();
	}

    /**
     * Frees both the high-speed and normal-speed managers. If either existed, it reports type -1
     * with error 3101, then connects again after 200 ms on the last known network type. restarting
     * is cleared only after scheduling, so a RestartConnect during this run is ignored.
     */
    private void doRestartConnect(){
        int type = 0;
        P2PManager lan =  getP2PInstance().getP2PManager(deviceSid, P2PManager.P2PTYPE_SPEED_HIGH);
        if(lan != null){
            type = 1;
            getP2PInstance().freeP2PManager(deviceSid, P2PManager.P2PTYPE_SPEED_HIGH);
        }
        P2PManager relay =  getP2PInstance().getP2PManager(deviceSid, P2PManager.P2PTYPE_SPEED_NORMAL);
        if(relay != null){
            type = 1;
            getP2PInstance().freeP2PManager(deviceSid, P2PManager.P2PTYPE_SPEED_NORMAL);
        }
        if(type != 0){
            cameraInfo.p2pType = -1;
            cameraInfo.errorCode = 3101;
            broadcastStatus(cameraInfo.errorCode);
        }

        startTime = System.currentTimeMillis();
        scheduleConnect(200,networkType);
        restarting = false;
    }

    /**
     * Returns whole seconds of timeoutMillis when it is at least 6000, otherwise the default; for
     * example, 45000 gives 45 and 5000 gives defval.
     */
    private int getTimeoutSeconds(int defval){
        if(timeoutMillis >= 6000){
            return (int) (timeoutMillis / 1000);
        }
        return defval;
    }

    private void logError(String message, int error_code){
        String error_msg = message+" ("+error_code+")";
        Log.e(logTag,error_msg);
    }

    /**
     * Chooses the retry delay from the error: 6 s by default, 3 s for 3001 and 3002, and the
     * timeout-derived value (30 s by default) for -3, 1005, 3000, 3011 and 3012. Errors -1, 3100
     * and 3900 end the attempt with type -1 and no retry.
     */
    private void handleConnectError(int error,P2PManager p2PManager){
        int connect_retry_sec =  6;
        String sid = null;

        if(p2PManager != null)
            sid = p2PManager.strSID;
        if(sid == null){
            sid = deviceSid + ", (manager = null)";
        }
        logError(sid,error);

        switch (error){
            case -1:
                cameraInfo.p2pType = -1;
                broadcastStatus(error);
                return;
            case -3:
                connect_retry_sec = getTimeoutSeconds(30);
                break;
            case 1005:
            case 3000:
            case 3011:
            case 3012:
                connect_retry_sec = getTimeoutSeconds(30);
                break;
            case 3001:
            case 3002:
                connect_retry_sec = 3;
                break;
            case 3100:
            case 3900:
                cameraInfo.p2pType = -1;
                broadcastStatus(error);
                return;
        }
        // With no overall timeout, each failure is also broadcast as type -1 before the retry.
        // With a timeout, the failure stays quiet until scheduleConnect finds the window exceeded.
        if(timeoutMillis <= 0){
            cameraInfo.p2pType = -1;
            broadcastStatus(error);
        }
        if(enableReconnect && connectEnabled){
            Log.e(logTag, "error : " + error +" retry ...");
            scheduleConnect(connect_retry_sec * 1000, networkType);
        }else {
            cameraInfo.p2pType = -1;
            broadcastStatus(error);
        }
    }
	/**
	 * Replaces any pending connect message with one due after delay ms. Once the timeout window
	 * has passed, it reports type -1 with the stored error and schedules nothing. A network type
	 * of -1 or a disabled instance still removes the pending message but posts none, which cancels
	 * a queued retry.
	 */
	private void scheduleConnect(int delay ,int m_network_type) {
        if(timeoutMillis > 0){
            long current = System.currentTimeMillis();
            Log.i(logTag ,"used time "+(current - startTime) + ",  set timeout "+timeoutMillis);
            if(current - startTime > timeoutMillis){
                cameraInfo.p2pType = -1;
                broadcastStatus(cameraInfo.errorCode);
                return;
            }
        }
        boolean connectEnabled = this.connectEnabled;
        if(m_network_type == -1){
            connectEnabled = false;
            Log.w(logTag, "network_type not ready --> " + m_network_type);
        }

        if(connectHandler == null){
            // The handler uses the calling thread's looper if it has one, otherwise the main
            // looper; a plain Thread such as the restart thread has none. Later calls reuse this
            // handler.
            Looper looper = Looper.myLooper();
            if(looper == null){
                looper = Looper.getMainLooper();
            }
            connectHandler = new connectHandler(looper,deviceSid);
        }

        if(connectHandler != null){
            connectHandler.removeMessages(200);
            if(connectEnabled)
                connectHandler.sendEmptyMessageDelayed(200, delay);
        }
	}
    /**
     * Handler entry point. While the SID is unknown it only requests it, and the SID listener then
     * calls tryConnectDevice itself.
     */
    private void retryConnect(){
        if(deviceSid == null){
            sidObject.quryNodeSID(cameraInfo.deviceID,sidRequestListener);
        }else {
            tryConnectDevice();
        }
    }
    private void tryConnectDevice(){
        if(!connectEnabled){
            return;
        }
        int m_network_type = networkType;
        String error_msg = "[" + deviceSid + "] error : ";
        if(m_network_type < 0){
            error_msg = error_msg + "client disconnected internet. ";
            Log.w(logTag,"client disconnected internet."+m_network_type);
            LogObject.L(deviceSid,error_msg);
            return ;
        }
        if(connecting){
            error_msg = error_msg + "manager is running...";
            LogObject.L(deviceSid,error_msg);
            Log.w(logTag, "manager is running...");
            return ;
        }
        String serverIP = getServerIp();
        if(serverIP == null){
            return;
        }
        Log.i(logTag, "onConnectDevice   Try connect ... " + retryCount + " times. network " + m_network_type);
        List<Integer> remoteports = cameraInfo.remotePorts;
        if(remoteports == null){
            remoteports = new ArrayList<Integer>();
        }
        // Marks the attempt as running and broadcasts type 0 with error 0 before the asynchronous
        // create call, so receivers see the attempt begin.
        connecting = true;
        cameraInfo.p2pType = 0;
        cameraInfo.errorCode = 0;
        broadcastStatus(0);
        if(cameraInfo.account == null || cameraInfo.password == null){
            getP2PInstance().CreateP2PManagerFromID(context, deviceSid,
                    P2PManager.P2PTYPE_SPEED_HIGH,
				serverIP, remoteports, relayLanListener, p2pListener, connectionLostListener);
        }else {
            // When cameraInfo.remotePorts is not null, this adds to that same list, so the port
            // stays in it for later attempts.
            if(!remoteports.contains(9001)){
                remoteports.add(9001);
            }
            getP2PInstance().CreateP2PManagerFromID(context, deviceSid,
                    P2PManager.P2PTYPE_SPEED_HIGH,
                    serverIP, remoteports, relayLanListener, p2pListener, connectionLostListener,
                    cameraInfo.account,cameraInfo.password);
        }
    }

    private P2PManager getOnlineP2PManager(){
        return fetchP2PManager(0);
    }
    /**
     * A type above 0 asks for that specific manager, and 0 asks for the online one. The reported
     * p2pType follows the manager's peerRealType, or becomes -1 when there is none, and a
     * broadcast goes out on every call even if nothing changed.
     */
    private P2PManager fetchP2PManager(int sa_type){
        P2PManager manager;
        if(sa_type > 0){
            manager = getP2PInstance().getP2PManager(deviceSid,sa_type);
        }else {
            manager = getP2PInstance().getOnLineP2PManager(deviceSid);
        }
        if(manager != null){
            int update_type = manager.peerRealType;
            if(cameraInfo.p2pType != update_type){
                Log.i(logTag,"p2pType " + cameraInfo.p2pType + " -> "+update_type);
                cameraInfo.p2pType = update_type;
            }
        }else {
            cameraInfo.p2pType = -1;
        }
        broadcastStatus(cameraInfo.errorCode);
        return manager;
    }
	/**
	 * Frees both managers. It always clears connecting and restarts the timeout window, but
	 * broadcasts type -1 with error 3101 only when something was freed.
	 */
	private void stopConnect(){
        boolean stop = false;
        P2PManager relayManager =  getP2PInstance().getP2PManager(deviceSid,P2PManager.P2PTYPE_SPEED_HIGH);
        if(relayManager != null){
            stop = true;
            getP2PInstance().freeP2PManager(deviceSid,P2PManager.P2PTYPE_SPEED_HIGH);
        }
        relayManager =  getP2PInstance().getP2PManager(deviceSid,P2PManager.P2PTYPE_SPEED_NORMAL);
        if(relayManager != null){
            stop = true;
            getP2PInstance().freeP2PManager(deviceSid,P2PManager.P2PTYPE_SPEED_NORMAL);
        }
        startTime = System.currentTimeMillis();
        connecting = false;
        if(stop){
            cameraInfo.p2pType = -1;
            cameraInfo.errorCode = 3101;
            broadcastStatus(cameraInfo.errorCode);
        }
    }

    /**
     * Runs retryConnect for message 200, the only message scheduleConnect posts.
     */
    private class connectHandler extends Handler {
        private String sid = null;
        public connectHandler(Looper looper,String sid){
            super(looper);
            this.sid = sid;
        }
        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped once deviceSid no longer equals the SID this handler holds.
            if(!TextUtils.equals(sid, M2MDeviceManager.this.deviceSid)){
                Log.e(logTag, "not my msg");
                return ;
            }
            switch (msg.what)
            {
                case 200:
                    retryConnect();
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Null means initializeSDK has not obtained an address. The failure is broadcast with error
     * 3100, and tryConnectDevice then drops the attempt without scheduling a retry.
     */
    private String getServerIp(){
        String domain = ZenvivioM2MSDK.getInstance().getIP();;
        if(domain == null){
            Log.w("ZenvivioSDK", "M2M DNS error. need call api initializeSDK");
            cameraInfo.p2pType = -1;
            cameraInfo.errorCode = 3100;
            broadcastStatus(cameraInfo.errorCode);
        }
        return domain;
    }
}
