package com.jalvora.histor.network;

import com.jalvora.histor.network.mqtt.HSMqttFilterInterceptor;

/**
 * The main device client: HSOkHttp's requests and reply handling, on a client that follows the
 * MQTT / BaseOne routing like the other device clients and accepts the device's own certificate.
 */
public class HSH100OKHttp extends HSOkHttp {

    private static HSH100OKHttp instance;

    public static synchronized HSH100OKHttp getInstance() {
        if (instance == null) {
            instance = new HSH100OKHttp();
        }
        return instance;
    }

    public HSH100OKHttp() {
        client = client.newBuilder()
                .addInterceptor(new HSMqttFilterInterceptor(false))
                .sslSocketFactory(createSSLSocketFactory(), new TrustAllCerts())
                .hostnameVerifier(DO_NOT_VERIFY)
                .build();
    }
}
