/*
 * Contract for one device connection: close or restart it, look up local port mappings, the RTSP
 * endpoint, the SID and camera info, report network changes, and release it.
 */
package com.zenvivio.libm2m.manager;

public interface DeviceApi {
    void CloseConnect();
    void RestartConnect();
    Object getCameraInfo();
    int getLocalPort(int remotePort);
    int getLocalPort(int remotePort, int type);
    String getRTSPPoint();
    void getRTSPPoint(RtspCallback callback);
    String getSID();
    void onNetworkChange(int type);
    void release();

    interface RtspCallback {
        void onResult(boolean success, String rstpPoint);
    }
}
