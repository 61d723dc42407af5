/*
 * Keeps one OkHttpClient with 30 second connect and read timeouts and builds Retrofit service
 * proxies on it, aimed at the device's saved HTTP gateway.
 */
package com.jalvora.histor.loader;

import com.jalvora.histor.login.deviceinfo.HSDeviceManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the album services on the device's current HTTP gateway.
 */
public class RetrofitFirstAlbumServiceManager {

    private static RetrofitFirstAlbumServiceManager instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Synchronized so that two threads cannot make two instances.
     */
    public static synchronized RetrofitFirstAlbumServiceManager getInstance() {
        if (instance == null) {
            instance = new RetrofitFirstAlbumServiceManager();
        }
        return instance;
    }

    public <T> T create(Class<T> service) {
        // The gateway is read again on every create, so a service made after the gateway changes
        // goes to the new address, while one made earlier keeps the old address.
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        return new Retrofit.Builder()
                .baseUrl(gateway + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }
}
