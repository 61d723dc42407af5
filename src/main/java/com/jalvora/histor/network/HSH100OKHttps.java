/*
 * One shared HTTPS client built from the inherited client, with certificate and host-name checks
 * replaced by TrustAllCerts and DO_NOT_VERIFY. Unlike HSH100OKHttp, it adds no interceptors.
 */
package com.jalvora.histor.network;

/**
 * Device client for the HTTPS gateway (port 20443): the device's self-signed certificate is
 * accepted and the host name is not checked.
 */
public class HSH100OKHttps extends HSOkHttp {

    private static HSH100OKHttps instance;

    public static synchronized HSH100OKHttps getInstance() {
        if (instance == null) {
            instance = new HSH100OKHttps();
        }
        return instance;
    }

    public HSH100OKHttps() {
        client = client.newBuilder()
                .sslSocketFactory(createSSLSocketFactory(), new TrustAllCerts())
                .hostnameVerifier(DO_NOT_VERIFY)
                .build();
    }
}
