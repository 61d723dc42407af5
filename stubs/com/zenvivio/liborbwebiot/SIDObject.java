// Stand-in for the Zenvivio/Orbweb IoT SDK's SIDObject (com.zenvivio.liborbwebiot), not served here.
// Looks up a device's node SID on the vendor's cloud, which is not on this machine: every query
// answers, on the SDK's executor, that no server replied (http code -1).
package com.zenvivio.liborbwebiot;

import android.content.Context;

import com.zenvivio.liborbwebiot.request.SIDRequestListener;
import com.zenvivio.liborbwebiot.request.c;

public class SIDObject {

    public String GET_CMD;
    public String node_token;
    public String account;
    public String clientToken;

    public SIDObject(Context ctx) {
    }

    public void setUserInfo(String userToken, String userId) {
        clientToken = userToken;
        account = userId;
    }

    public void quryNodeSID(final String deviceId, final SIDRequestListener l) {
        GET_CMD = "quryNodeSID " + deviceId;
        c.c().execute(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onRequestResponse(SIDObject.this, "no SID server reachable for " + deviceId, -1);
                }
            }
        });
    }
}
