// Stand-in for the Ezviz cloud SDK's EzvizAPI (com.videogo.openapi); the SDK is not served here.
// refreshNetwork re-reads the connection, which here has no Ezviz cloud behind it, so there is nothing to refresh.
package com.videogo.openapi;

public class EzvizAPI {

    private static final EzvizAPI INSTANCE = new EzvizAPI();

    public static EzvizAPI getInstance() {
        return INSTANCE;
    }

    public void refreshNetwork() {
    }
}
