/*
 * Keeps one shared HTTPS client whose connect, read and write timeouts all equal the millisecond
 * timeout passed to getInstance.
 */
package com.jalvora.histor.network;

import java.util.concurrent.TimeUnit;

/**
 * HTTPS device client with the caller's own timeout (user creation / reset wait for the device).
 */
public class HSH100OKHttpsSelfMade extends HSOkHttp {

    private static HSH100OKHttpsSelfMade instance;
    /**
     * Kept only so that getInstance can tell whether the cached client matches the requested
     * timeout.
     */
    private long timeout;

    public static synchronized HSH100OKHttpsSelfMade getInstance(long timeout) {
        // A different timeout replaces the shared instance: getInstance(30000) followed by
        // getInstance(60000) builds a new client, while a caller still holding the 30000 one keeps
        // using it.
        if (instance == null || instance.timeout != timeout) {
            instance = new HSH100OKHttpsSelfMade(timeout);
        }
        return instance;
    }

    public HSH100OKHttpsSelfMade(long timeout) {
        this.timeout = timeout;
        client = client.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .sslSocketFactory(createSSLSocketFactory(), new TrustAllCerts())
                .hostnameVerifier(DO_NOT_VERIFY)
                .build();
    }
}
