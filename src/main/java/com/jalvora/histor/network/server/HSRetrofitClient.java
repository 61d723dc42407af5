/*
 * Lazily builds one Retrofit for the vendor server on first use and returns that same one
 * afterwards. Its OkHttp client gets the URL manager's interceptor, so requests carrying the
 * Domain-Name header can be redirected; all other requests go to BASE_URL.
 */
package com.jalvora.histor.network.server;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit of the vendor server (feedback, gray switch, BaseOne allocation, location, speed
 * statistics). Requests naming the domain DOMAIN go where HSRetrofitUrlManager points it (the
 * developer screen switches between the official and the test server).
 */
public class HSRetrofitClient {

    /**
     * Key used in the Domain-Name header of every HSServerService call; putDomain must register a
     * URL under this same key for the switch to apply.
     */
    public static final String DOMAIN = "hikstorage";
    public static final String BASE_URL = "https://api.nas-vendor.example/";
    private static Retrofit retrofit;

    /**
     * Timeouts and the interceptor are fixed when the first call builds the client; later calls
     * reuse them unchanged.
     */
    public static synchronized Retrofit getInstance() {
        if (retrofit == null) {
            OkHttpClient.Builder builder = HSRetrofitUrlManager.getInstance().with(new OkHttpClient.Builder())
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS);
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(builder.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
