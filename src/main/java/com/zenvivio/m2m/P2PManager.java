/*
 * Opens and tears down a peer-to-peer tunnel to one host, named by a session id and a rendezvous
 * server, through TunnelAPIs, and maps the host's remote ports to local ports. StartConnectHost
 * runs ConnectHostAsyncTask, which makes up to three connect attempts and then maps every port in
 * mPortMapList; the result reaches the ConnectResultListener in onPostExecute. A successful
 * connect records a start time, and LostConnectEvent logs the connection's duration when the
 * connection is stopped or lost. StopConnectHost removes the mappings and the connection, and
 * release cancels the task and drops the invoker, after which most methods return early. Helpers
 * also find the active IPv4 address and read or rewrite one value in the app's client.json.
 */
package com.zenvivio.m2m;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenvivio.Log.LogObject;
import com.zenvivio.liborbwebiot.ZenvivioP2PManager;
import com.zenvivio.liborbwebiot.request.c;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class P2PManager {

	/**
	 * Read once when the class loads; String.compareTo against min_sdk_version decides whether
	 * startConnClient or startConnClient2 is used and whether setConfigType is called.
	 */
	private final static String ZenvivioConnectVerion = TunnelAPIs.getM2MVersion();
	private final static String min_sdk_version = "4.2.0";
	private final static String TAG = "P2PManager";

	public final static int DEFAULT_CONNECTION_TIMEOUT_SHORT = 2000;
	public static final int DEFAULT_CONNECTION_TIMEOUT_SHORT2 = 5000;
	public final static int	 DEFAULT_CONNECTION_TIMEOUT_SHORT3 = 10000;
	public final static int	 DEFAULT_CONNECTION_TIMEOUT = 10000;
	public final static int	P2PTYPE_SPEED_HIGH = 9;
	public final static int	P2PTYPE_SPEED_NORMAL = 7;

	/**
	 * Lowest local port handed out by getLocalPortCount.
	 */
	final static private int LOCALPORT_START = 10100;

	private Context mCtx;
	private TunnelAPIs invoker = new TunnelAPIs();
	private ConnectHostAsyncTask mConnectHostAsyncTask;
	public P2P_OnConnectionLostListener mP2P_OnConnectionLostListener;
	private P2P_OnConnectionLostListener LostListener;

	public String clientP2PServerID = null;
	private ConnectResultListener mConnectResultListener = null;
	public String PeerIP = null;
	public int peerRealType = -1;
	/**
	 * start stays 0 unless a connect has succeeded and is being timed; LostConnectEvent acts only
	 * when it is above 0.
	 */
	public long start = 0, end = 0;	// used to calculate time between connection established and disconnection

	private volatile String config_path = null;
	public int errorCode = 0;

	public String strSID = null;
	private String strRDZServer = null;
	private int intP2ptype = -1;

	/**
	 * Key is a remote port; value is the mapped local port, or -1 while that port is unmapped.
	 */
	public HashMap<Integer, Integer> mPortMapList = new HashMap<Integer, Integer>();
	/**
	 * Static, so every instance draws starting ports from one counter, and successive mappings
	 * begin at different ports.
	 */
	private static int mPortCount = 0;

	private String tag = "";
	private String text = null;

	public static final String PREFIX_TAG = "pre";

	public interface P2P_OnConnectionLostListener {
		void onConnectionLost(String p2pServerId, int errorCode);
	}
	
	/**
	 * Each requested remote port starts unmapped at -1, and a port listed twice keeps a single
	 * entry. The caller's listener is wrapped so that the duration is logged before the caller
	 * hears of the loss.
	 */
	public P2PManager(Context ctx, String sid, int p2ptype, String rdz, List<Integer> a_remote_port_list, P2P_OnConnectionLostListener a_LostListener) {
		ZenvivioP2PManager.olog(TAG, "Create P2PManager: "+ TunnelAPIs.getM2MVersion() + ":" + sid);
		Log.v(TAG, "P2P Version: " + TunnelAPIs.getM2MVersion());

		mCtx = ctx;
		strSID = sid;
		intP2ptype = p2ptype;
		strRDZServer = rdz;

		mPortMapList.clear();
		for(Integer a_port : a_remote_port_list)
		{
			mPortMapList.put(a_port, -1);
		}

		LostListener = a_LostListener;
		mP2P_OnConnectionLostListener = new P2P_OnConnectionLostListener() {
			@Override
			public void onConnectionLost(String p2pServerId, int errorCode) {
				LostConnectEvent();
				if (LostListener != null)
					LostListener.onConnectionLost(p2pServerId, errorCode);
			}	
		};
	}
	
	
	public void setConnectListener(ConnectResultListener listener) {
		mConnectResultListener = listener;
	}



	
	/**
	 * Duration is in whole seconds, e.g. start 1000 ms and end 7500 ms gives 6. Zeroing start
	 * means that a later call, such as StopConnect after a loss, logs nothing more.
	 */
	private void LostConnectEvent() {
		if ( start > 0 ) {
			end = System.currentTimeMillis();
			int duration = (int) ((end - start)/1000);
			LogObject.P2PDisconnectInfo(strSID, peerRealType, errorCode, duration);
			start = 0;
			end = 0;
		}
	}
	
	public interface ConnectResultListener {
		/**
		 * Connection complete callback, will be called either on success or error.
		 * @param bResult	connect result, true for success, false for fail
		 * @param portMapping	port mapping list
		 * @param errorCode		return a error code
		 */
		public void onConnectComplete(boolean bResult, HashMap<Integer, Integer> portMapping, int errorCode);
	}

	/**
	 * Writes its results (errorCode, peer type, server id, mappings) into the outer fields, which
	 * the outer methods then read.
	 */
	private class ConnectHostAsyncTask extends AsyncTask<Integer, Integer, Boolean> {

		private long dtMili;
		private boolean mCanceled = false;

		/**
		 * Overwrites the outer fields with the values StartConnectHost passes, which are those
		 * same fields.
		 */
		public ConnectHostAsyncTask(int p2ptype, String sid, String rdz) {
			intP2ptype = p2ptype;
			strSID = sid;
			strRDZServer = rdz;

			ZenvivioP2PManager.olog(TAG, "ConnectHostAsyncTask "+strSID+" "+strRDZServer);
		}
		
		/**
		 * The flag keeps onPostExecute from logging or calling the listener once the task has been
		 * cancelled.
		 */
		@Override
		protected void onCancelled() {
			ZenvivioP2PManager.olog(TAG, "User canceled.");
			mCanceled = true;
			super.onCancelled();
		}
		
		/**
		 * Runs on the main thread after doInBackground; on success it clears errorCode and records
		 * start for the duration log.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if ( !mCanceled ) {
				if ( result ) {
					errorCode = 0;
					start = System.currentTimeMillis();
				}
				// Measured from onPreExecute, so the span covers every retry and the port mapping.
				long dtSpan = System.currentTimeMillis() - dtMili;

				LogObject.P2PConnectInfo(strSID, dtSpan, errorCode, peerRealType, intP2ptype);

				Log.v(TAG, "Take "+dtSpan+" to connect host. "+peerRealType+" "+errorCode);

				if(peerRealType == -1){
					int p2ptype = intP2ptype;
				}

				if(intP2ptype == P2PTYPE_SPEED_HIGH) {
					// add connect time to the log in high speed mode
					String strTimes = "[" + strSID + "] times " + dtSpan;
					LogObject.L(strSID, strTimes);
				}

				if ( mConnectResultListener != null ) {
					// On success the code reported is 0; otherwise it is whatever doInBackground
					// stored in errorCode.
					mConnectResultListener.onConnectComplete(result, mPortMapList,
							result ? 0 : errorCode);
				}
			}
			// Clearing the reference lets StartConnectHost start another attempt.
			mConnectHostAsyncTask = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dtMili = System.currentTimeMillis();
		}

		/**
		 * Returns true only when a connect attempt yields code 0 and every remote port gets a
		 * local mapping. Any other code becomes errorCode.
		 */
		@Override
		protected Boolean doInBackground(Integer... params) {
			ZenvivioP2PManager.olog(TAG, "doConnectToHost ");

			if ( invoker == null ) {
				return false;
			}
			// High-speed mode starts with 2000 ms; every other type starts with 10000 ms.
			int connection_timeout = 0;	// unit : millisecond
			if(intP2ptype == P2PTYPE_SPEED_HIGH){
				if ( ZenvivioConnectVerion.compareTo(min_sdk_version) < 0 ) {
					invoker.setConfigType(P2PTYPE_SPEED_HIGH);
				}
				connection_timeout = DEFAULT_CONNECTION_TIMEOUT_SHORT;
			}
			else {
				if ( ZenvivioConnectVerion.compareTo(min_sdk_version) < 0 ) {
					invoker.setConfigType(P2PTYPE_SPEED_NORMAL);
				}
				connection_timeout = DEFAULT_CONNECTION_TIMEOUT;
			}


			ZenvivioP2PManager.olog(TAG, "#####startConnClient "+strSID+" "+intP2ptype+" "+connection_timeout+" "+strRDZServer);

			String rdzServer = strRDZServer;
			String logMsg = "["+strSID+"] connect mode "+intP2ptype+" rdz "+strRDZServer;
			LogObject.L(strSID, logMsg);
			// The result is comma-separated: the first field is a numeric code, and on success the
			// second field is the server id that later tunnel calls use.
			String ret = (ZenvivioConnectVerion.compareTo(min_sdk_version) < 0) ?
					invoker.startConnClient(connection_timeout, strSID, rdzServer)
					: invoker.startConnClient2(connection_timeout, strSID, rdzServer, intP2ptype);

			// Cancellation is checked after each blocking connect call. StopConnectHost(true)
			// removes the mappings and connection the host holds while it still has its
			// tunnel; after release() it does nothing.
			if (isCancelled()) {
				StopConnectHost(true);
				return false;
			}

			String[] split = ret.split(",");

			int connClient_ret = Integer.parseInt(split[0]);
			if ( connClient_ret != 0 )
			{
				ZenvivioP2PManager.olog(TAG, "connect error "+strSID+" "+connClient_ret);
				// Codes 1003 and 1007 end the attempt at once, with no retry.
				if(connClient_ret == 1003){
					errorCode = connClient_ret;
					return false;
				}
				else if(connClient_ret == 1007){
					errorCode = connClient_ret;
					return false;
				}
				else{
					// Elapsed time counts from task start. Example: in high-speed mode with a 2000
					// ms limit, a first attempt that ends at 2300 ms stops here; otherwise the
					// retry uses 5000 ms (high speed) or 10000 ms.
					long dt2 = System.currentTimeMillis() - dtMili;
					if ( dt2 > connection_timeout && intP2ptype == P2PTYPE_SPEED_HIGH ) {
						// 如果已經達到逾時已中斷執行
						errorCode = connClient_ret;
						ZenvivioP2PManager.olog(TAG, "WL timeout "+dt2 +" > "+connection_timeout);
						return false;
					}

					if(intP2ptype == P2PTYPE_SPEED_HIGH){
						connection_timeout = DEFAULT_CONNECTION_TIMEOUT_SHORT2;
					}
					else
						connection_timeout = DEFAULT_CONNECTION_TIMEOUT_SHORT3;
					ZenvivioP2PManager.olog(TAG, "#####startConnClient1 "+strSID+" "+intP2ptype+" "+connection_timeout+" "+rdzServer);
					ret = (ZenvivioConnectVerion.compareTo(min_sdk_version) < 0) ? invoker.startConnClient(connection_timeout, strSID, rdzServer) : invoker.startConnClient2(connection_timeout, strSID, rdzServer, intP2ptype);

					if (isCancelled()) {
						StopConnectHost(true);	//使用者中斷傳遞函式
						return false;
					}

					split = ret.split(",");
					connClient_ret = Integer.parseInt(split[0]);
					// If the second attempt gives 0 or 1005, the third is skipped; 1005 then
					// reaches the failure branch and becomes errorCode.
					if ( connClient_ret != 0 && connClient_ret != 1005) {
					long dt_Out = System.currentTimeMillis() - dtMili;
					// The total elapsed time since task start is compared with the second timeout,
					// e.g. 5000 ms in high-speed mode.
					if ( dt_Out > connection_timeout && intP2ptype == P2PTYPE_SPEED_HIGH ) {
						// 如果已經達到逾時已中斷執行
						errorCode = connClient_ret;
						return false;
					}

					ZenvivioP2PManager.olog(TAG, "connect error "+strSID+" "+connClient_ret);

					// try again
					ZenvivioP2PManager.olog(TAG, "#####startConnClient2 "+strSID+" "+intP2ptype+" "+DEFAULT_CONNECTION_TIMEOUT+" "+rdzServer);
					// The third attempt always uses 10000 ms, whatever the mode, and its code is
					// final.
					ret = (ZenvivioConnectVerion.compareTo(min_sdk_version) < 0) ? invoker.startConnClient(DEFAULT_CONNECTION_TIMEOUT, strSID, rdzServer) : invoker.startConnClient2(DEFAULT_CONNECTION_TIMEOUT, strSID, rdzServer, intP2ptype);

					if (isCancelled()) {
						StopConnectHost(true);	//使用者中斷傳遞函式
						return false;
					}

					split = ret.split(",");
					connClient_ret = Integer.parseInt(split[0]);
				}
			}
			}
			boolean retval = false;

			if ( connClient_ret == 0 )
			{
				// Every later call on this connection (mapping, stop, peer queries) is keyed by
				// this server id.
				clientP2PServerID = split[1];
				peerRealType = invoker.GetClientTunnelConnType(clientP2PServerID);
				ZenvivioP2PManager.olog(TAG, "ConnectHostAsyncTask success. Nat type:"+Integer.toString(peerRealType)+" "+clientP2PServerID);
				PeerIP = invoker.GetClientTunnelPeerAddress(clientP2PServerID);
				
				// map each remote port to a local port
				for ( Map.Entry<Integer, Integer> entry : mPortMapList.entrySet() ) {
					int remote = entry.getKey().intValue();

					int ret_plt = StartPortMapping(clientP2PServerID, remote, getLocalPortCount());
					if ( ret_plt > 0 ) {
						// Replaces the -1 placeholder with the local port that was actually bound.
						entry.setValue(new Integer(ret_plt));
					}
					else {
						// set port map failed, return;
						StopConnectHost(true);
						return false;
					}
				}
				retval = true;
			}
			else
			{
				errorCode = connClient_ret;
				return false;
			}

        	return retval;
		}
	}

	/**
	 * startup connection to host
	 * @param cb	receives the connection result
	 */
	public void StartConnectHost(ConnectResultListener cb) {
		// After release the caller gets an immediate failure with error code 0.
		if ( invoker == null && cb != null ) {
			cb.onConnectComplete(false, mPortMapList, 0);
			return;
		}

		mConnectResultListener = cb;

		// Computed once per instance from the app's external files directory, and created if
		// missing; it is passed to TunnelAPIs before every start.
		if ( config_path == null ) {

			config_path = mCtx.getExternalFilesDir(null).getPath() + "/";
			// check config folder
			File f = new File(config_path);
			if ( f.exists() == false ){
				f.mkdirs();
			}
		}

		TunnelAPIs.setConfigPath(config_path);
		// The listener is already replaced above, so a second call during a running attempt
		// receives that attempt's result, and no new task starts.
		if ( mConnectHostAsyncTask != null ) {
			ZenvivioP2PManager.olog(TAG, "StartConnectHost already in progress: "+strSID);
			return;
		}
			mConnectHostAsyncTask = new ConnectHostAsyncTask(intP2ptype, strSID, strRDZServer);
			// The single Integer parameter is not read by doInBackground.
			mConnectHostAsyncTask.executeOnExecutor(c.c(), (Integer)0);

		return;
	}



public int getCurrentP2PType() {
	return intP2ptype;
}

	/**
	 * Example: counter 0 gives 10100, 29999 gives 40099, and 30000 wraps to 10100. Math.abs keeps
	 * the offset non-negative if the counter ever goes negative through int overflow.
	 */
	public static int getLocalPortCount()
	{
		int retval = LOCALPORT_START;

		/*Make portCount loop every 30000 count, so retval stays within 10100~40099*/
		retval += Math.abs(mPortCount%30000);
		mPortCount += 1;

		return retval;
	}

	/**
	 * Returns -1 both for a port that was never requested and for one that is not mapped yet.
	 */
	public int getLocalPort(int remotePort) {
		ZenvivioP2PManager.olog(TAG, "ServerID "+clientP2PServerID);

		Integer intRet = mPortMapList.get(remotePort);
		if ( intRet == null ) {
			return -1;
		}
		return intRet.intValue();
	}

	/**
	 * Probes local_port_start up to local_port_start+99 and returns the first port that
	 * addClientPortMapping accepts with 0, e.g. a start of 10105 tries 10105 to 10204. Returns 0
	 * when all fail or after release.
	 */
	public int StartPortMapping(String pID, int remotePort, int local_port_start) {

		int ret;
		if ( invoker == null ) {
			return 0;
		}

		int port = local_port_start;
		int port_end = port + 100;	// port range 100
		for (int i = port; i < port_end; i++) {
			ret = invoker.addClientPortMapping(pID, i, remotePort);

			if (ret == 0) {
				ZenvivioP2PManager.olog(TAG, "Port mapping success " + i + ">" + remotePort);
				return i; // return mapping port
			}
			else {
				Log.v(TAG, "Port mapping error " + ret + "[" + i + "]");
			}
		}
		return 0;
	}
	/**
	 * Makes a single attempt on exactly the given port; returns 0 on failure or after release.
	 */
	public int StartSpecificPortMapping(String pID, int remotePort, int specific_port) {
		int ret;
		if ( invoker == null ) {
			return 0;
		}
		ret = invoker.addClientPortMapping(pID, specific_port, remotePort);
		if (ret == 0) {
			ZenvivioP2PManager.olog(TAG, "Port mapping success " + specific_port + ">" + remotePort);
			return specific_port; // return mapping port
		}
		else {
			Log.v(TAG, "Port mapping error " + ret + "[" + specific_port + "]");
			return 0;
		}
	}


	/**
	 * Logs the duration before stopping. Returns true only when stopConnClient returns 0, and
	 * false when there is no connection.
	 */
	private boolean StopConnect() {
		int ret;
		boolean retval = false;
		if ( invoker != null ) {
			if ( clientP2PServerID != null ) {
				LostConnectEvent();
				ret = invoker.stopConnClient(clientP2PServerID);
				if ( ret == 0 ) {
					ZenvivioP2PManager.olog(TAG, "StopConnect success "+clientP2PServerID+" "+intP2ptype);
					retval = true;
				}
				else {
					Log.v(TAG, "StopConnect fail. #errorCode: " + Integer.toString(ret));
				}
			}
		}
		return retval;
	}
	
	/**
	 * Needs the server id still set, which is why StopConnectHost clears it only after the
	 * mappings are removed.
	 */
	private boolean StopPortMapping(int port) {
		int ret;
		boolean retval = false;
		if ( invoker != null ) {
			if ( clientP2PServerID == null ) {
				return false;
			}
			ret = invoker.delClientPortMapping(clientP2PServerID, port);
			if ( ret == 0 ) {
				ZenvivioP2PManager.olog(TAG, "StopPortMapping success "+clientP2PServerID+" "+port);
				retval = true;
			}
			else {
				Log.v(TAG, "StopPortMapping failed with P2PServerID:"+clientP2PServerID+", #errorCode:"+Integer.toString(ret));
			}
		}
		return retval;
	}
	/**
	 * @param bClean		true to remove the port mappings and stop the connection, false to only clear the connection state
	 */
	public void StopConnectHost(boolean bClean) {
		// With bClean true, the tunnel mappings and the connection are deleted first. In both
		// modes the server id and rendezvous server are then cleared; with false, mPortMapList
		// keeps its values.
		if ( invoker == null ) {
			return;
		}

		ZenvivioP2PManager.olog(TAG, "StopConnectHost: "+bClean);
		
		if ( strSID != null && bClean ) 
		{
			for ( Map.Entry<Integer, Integer> entry : mPortMapList.entrySet() ) {
				int remote = entry.getKey().intValue();
				int local = entry.getValue().intValue();

				if ( local > 0 ) {
					StopPortMapping(local);
				}
				// Resets to -1 even when the deletion failed.
				entry.setValue(-1);
			}
			StopConnect();
		}
	
		clientP2PServerID = null;
		strRDZServer = null;		
	}
	
	/**
	 * cancel(false) does not interrupt a blocking connect call; the task checks isCancelled when
	 * the call returns. With invoker null, later calls return early.
	 */
	public void release() {
		if ( mConnectHostAsyncTask != null ) {
			mConnectHostAsyncTask.cancel(false);
			mConnectHostAsyncTask = null;
		}
		invoker = null;
	}

	/**
	 * Only marks entries unmapped; it does not delete any mapping from the tunnel.
	 */
	public void resetPort() {
		for ( Map.Entry<Integer, Integer> entry : mPortMapList.entrySet() ) {
			int remote = entry.getKey().intValue();
			int local = entry.getValue().intValue();
			entry.setValue(-1);
		}
	}

	/**
	 * True only if every remote port has a local port above 0; an empty list gives true.
	 */
	public boolean isPortMapped() {
		for ( Map.Entry<Integer, Integer> entry : mPortMapList.entrySet() ) {
			int remote = entry.getKey().intValue();
			int local = entry.getValue().intValue();

			if ( local <= 0 ) {
				return false;
			}
		}
		return true;
	}


	/**
	 * Get Active IP address (3G or Wifi)
	 * 
	 * @return
	 *         ip address
	 */
	public static synchronized String getActiveIpAddress() {
		// Returns the first non-loopback IPv4 address of an interface that is up, in enumeration
		// order, or null when there is none or a SocketException occurs.
		try {
			Enumeration<NetworkInterface> n = NetworkInterface.getNetworkInterfaces();

			if (n == null) {
				return null;
			}
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements()) {
				NetworkInterface networkInterface = networkInterfaces.nextElement();
				if (networkInterface.isUp())
					for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if ( !inetAddress.isLoopbackAddress()) {
							if( inetAddress instanceof Inet4Address ) {
								return inetAddress.getHostAddress();
							}

						}
					}
			}
		}
		catch (SocketException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * read Json file from system
	 *
	 * @return the P2PConnectionTypeConfig value, or an empty string on error
	 */
	public String ReadJsonFile() {
		// Reads client.json from the app's private storage and expects a "P2PProxy" value whose
		// JSON text holds P2PConnectionTypeConfig. It keeps the whole file in text and the found
		// value in tag for WriteJsonFile, and returns "" on an IO or JSON error.
		StringBuilder sb = new StringBuilder();

		try{
			FileInputStream fins = mCtx.openFileInput("client.json");
			InputStreamReader isrd = new InputStreamReader(fins);
			BufferedReader buff = new BufferedReader(isrd);

			String s = "";
			while ((s = buff.readLine()) != null) {
				sb.append(s);
				Log.e(TAG, "ReadJsonFile:" + s);
			}
			buff.close();
			isrd.close();
			fins.close();

			try{

				text = new String(sb);
				JSONObject jsonObject = new JSONObject(text);
				tag = jsonObject.get("P2PProxy").toString();	//"{\"P2PConnectionTypeConfig\":1000}"

				JSONObject jsonObject2 = new JSONObject(tag);

				tag = jsonObject2.getString("P2PConnectionTypeConfig");
				return jsonObject2.getString("P2PConnectionTypeConfig");
			}catch (JSONException je) {
				Log.e(TAG, "ErrorMsg JSON format error");
			}

		}catch (IOException ioException) {
			Log.e(TAG, "Read JSON FILE IOException:" + ioException.toString());
		}
		return "";
	}

	/**
	 * Write Json file to system
	 *
	 * @param modifyText	replaces the value read by ReadJsonFile
	 */
	public void WriteJsonFile(String modifyText) {
		// Acts only after ReadJsonFile has stored a non-empty value. String.replace swaps every
		// occurrence of that value in the whole file text, e.g. with tag "1000", each "1000"
		// becomes modifyText. text and tag are not updated afterwards.
		if(text != null){
			if(tag != null){
				if(!tag.equals("")){
					String newText = text.replace(tag,modifyText); //edit

					ZenvivioP2PManager.olog(TAG, "WriteJsonFile "+newText);

					FileOutputStream fos;
					try {
						// MODE_PRIVATE replaces the file's previous contents.
						fos = mCtx.openFileOutput("client.json",
								Context.MODE_PRIVATE);
						fos.write(newText.toString().getBytes());
						fos.close();
					}catch (IOException e) {
						Log.e(TAG, e.toString());
					}
				}
			}
		}
	}
}
