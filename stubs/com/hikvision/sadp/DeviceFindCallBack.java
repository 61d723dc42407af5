// Stand-in for Hikvision's SADP device-discovery SDK (com.hikvision.sadp), not served here.
package com.hikvision.sadp;

public interface DeviceFindCallBack {

    void fDeviceFindCallBack(SADP_DEVICE_INFO info);
}
