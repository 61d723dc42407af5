// Stand-in for the Ezviz (EZOpenSDK) cloud SDK's device-probe result; the SDK is not served here.
package com.videogo.openapi.bean;

import com.videogo.exception.BaseException;

public class EZProbeDeviceInfoResult {

    private final BaseException baseException;

    public EZProbeDeviceInfoResult(BaseException baseException) {
        this.baseException = baseException;
    }

    /** null when the probe succeeded. */
    public BaseException getBaseException() {
        return baseException;
    }

    @Override
    public String toString() {
        return "EZProbeDeviceInfoResult{baseException=" + baseException + "}";
    }
}
