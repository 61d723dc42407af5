/*
 * Public fields describing one device to connect to and the outcome of the last attempt. Callers
 * set them directly or through the two setters.
 */
package com.zenvivio.libm2m.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The device a M2MDeviceManager connects to: its SID (or the device id and user that look the SID
 * up), the device ports to map through the tunnel, optional tunnel credentials, and the state of
 * the last connection attempt (errorCode, p2pType).
 */
public class CameraInfo {
    public String sid;
    public String deviceID;
    public String userToken;
    public String userID;
    public String account;
    public String password;
    public List<Integer> remotePorts;
    public int errorCode;
    public int p2pType;

    public void setSID(String sid) {
        this.sid = sid;
    }

    /**
     * Builds a new list from the array, replacing any earlier ports. An empty array gives an empty
     * list, and a null array throws.
     */
    public void setPort(int[] ports) {
        remotePorts = new ArrayList<>();
        for (int port : ports) {
            remotePorts.add(port);
        }
    }
}
