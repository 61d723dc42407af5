// Stand-in for the Ezviz (EZOpenSDK) cloud SDK's access token bean; the SDK is not served here.
package com.videogo.openapi.bean;

public class EZAccessToken {

    private final String accessToken;
    private final int expire;

    public EZAccessToken(String accessToken, int expire) {
        this.accessToken = accessToken;
        this.expire = expire;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getExpire() {
        return expire;
    }
}
