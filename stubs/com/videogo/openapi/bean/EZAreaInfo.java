// Stand-in for the Ezviz (EZOpenSDK) cloud SDK's login-area bean; the SDK is not served here.
package com.videogo.openapi.bean;

public class EZAreaInfo {

    private final int id;

    public EZAreaInfo(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
