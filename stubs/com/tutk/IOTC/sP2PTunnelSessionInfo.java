// Stand-in for the TUTK IOTC P2P tunnel SDK (com.tutk.IOTC), not served here: a tunnel session's details.
package com.tutk.IOTC;

/**
 * No fields here, unlike the SDK's class, which carries the session's details.
 */
public class sP2PTunnelSessionInfo {
}
