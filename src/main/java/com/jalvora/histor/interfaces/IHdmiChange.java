/*
 * Reports an HDMI status value on the success or the failure path.
 */
package com.jalvora.histor.interfaces;

public interface IHdmiChange {
    void hdmiStatusSucc(int hdmiStatus);
    void hdmiStatusFail(int hdmiStatus);
}
