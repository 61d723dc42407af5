// Stand-in for the TUTK IOTC SDK (com.tutk.IOTC), not served here: what IOTC_Session_Check tells of a
// session (Mode: 0 P2P, 1 relay, 2 LAN; the NAT type of this side).
package com.tutk.IOTC;

public class St_SInfo {

    /**
     * Only Mode and NatType are kept; the SDK's St_SInfo carries more about the session.
     */
    public byte Mode;
    public byte NatType;
}
