// Stand-in for the Zenvivio/Orbweb IoT SDK (com.zenvivio.liborbwebiot), not served here: the answer to a SID query.
package com.zenvivio.liborbwebiot.request;

public interface SIDRequestListener {

    /** response is the reply body (a JSON string when the server answered); httpCode -1 when none answered. */
    void onRequestResponse(Object api, Object response, int httpCode);
}
