// Stand-in for the Zenvivio/Orbweb IoT SDK's ZenvivioM2MSDK (com.zenvivio.liborbwebiot), not served here.
// Keeps the region and the rendezvous (RDZ) domain it is given; setupDonameAddress resolves that domain.
// The SDK's own default servers are not known here, so without a domain there is no address (getIP null).
package com.zenvivio.liborbwebiot;

import android.util.Log;

import java.net.InetAddress;

public class ZenvivioM2MSDK {

    private static final String TAG = "ZenvivioM2MSDK";
    private static final ZenvivioM2MSDK INSTANCE = new ZenvivioM2MSDK();
    private static int region;
    private static String rdzDomain;
    private volatile String ip;

    public static ZenvivioM2MSDK getInstance() {
        return INSTANCE;
    }

    /** The resolved server address, null when it did not resolve. */
    public String getIP() {
        return ip;
    }

    public void setupDonameAddress() {
        String domain = rdzDomain;
        ip = null;
        if (domain == null || domain.isEmpty()) {
            Log.w(TAG, "no server domain set (region " + region + ")");
            return;
        }
        try {
            ip = InetAddress.getByName(domain).getHostAddress();
        } catch (Exception e) {
            Log.w(TAG, "cannot resolve " + domain, e);
        }
    }

    public void releaseSDK() {
        ip = null;
    }

    public static void setRegion(int region) {
        ZenvivioM2MSDK.region = region;
    }

    public static void setRDZDomain(String domain) {
        rdzDomain = domain;
    }
}
