package com.jalvora.histor.network;

import com.jalvora.histor.network.mqtt.HSMqttFilterInterceptor;

import java.io.IOException;

import okhttp3.Response;

/**
 * The main device client: HSOkHttp's requests and reply handling, on a client that follows the
 * MQTT / BaseOne routing like the other device clients, logs in again when the token has expired (-1004)
 * and, like the other device clients, accepts any certificate and host name, since the device presents a
 * self-signed certificate and is reached by its LAN address.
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
                .addInterceptor(new HSTokenInterceptor(0) {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // a download's body is the file itself, which the token check would read as a reply
                        if ("download".equals(chain.request().url().queryParameter("action"))) {
                            return chain.proceed(chain.request());
                        }
                        return super.intercept(chain);
                    }
                })
                .addInterceptor(new HSMqttFilterInterceptor(false))
                .sslSocketFactory(createSSLSocketFactory(), new TrustAllCerts())
                .hostnameVerifier(DO_NOT_VERIFY)
                .build();
    }
}
