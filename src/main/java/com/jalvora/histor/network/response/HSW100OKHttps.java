/*
 * Lazily creates one shared client whose inherited OkHttp client is rebuilt with its own SSL
 * socket factory and host name verifier.
 */
package com.jalvora.histor.network.response;

import com.jalvora.histor.network.HSOkHttp;

/**
 * Client of the W100 HTTPS gateway (saveGatewayHttps): the device's self-signed certificate is
 * accepted and the host name is not checked.
 */
public class HSW100OKHttps extends HSOkHttp {

    private static HSW100OKHttps instance;

    public static synchronized HSW100OKHttps getInstance() {
        if (instance == null) {
            instance = new HSW100OKHttps();
        }
        return instance;
    }

    public HSW100OKHttps() {
        // newBuilder starts from the inherited client's configuration, so everything else it was
        // set up with carries over and only the TLS handling is replaced.
        client = client.newBuilder()
                .sslSocketFactory(createSSLSocketFactory(), new TrustAllCerts())
                .hostnameVerifier(DO_NOT_VERIFY)
                .build();
    }
}
