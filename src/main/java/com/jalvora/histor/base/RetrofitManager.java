/*
 * A lazily created process-wide singleton that exposes three device API calls as Rx Observables.
 * Each call first asks HSDeviceManager for the saved HTTP gateway. The cached ApiService is reused
 * only while that gateway string stays the same; otherwise a new Retrofit instance is built on the
 * shared OkHttpClient. Requests run only when the returned Observable is subscribed.
 */
package com.jalvora.histor.base;

import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.ui.mvp.ResponseBean;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * ApiService on the device's HTTP gateway; the service is made again when the gateway changes.
 */
public class RetrofitManager {

    private static RetrofitManager instance;
    /**
     * One client with 30-second connect, read and write timeouts, shared by every rebuilt
     * ApiService, so its connection pool carries over when the gateway changes.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();
    private String baseUrl;
    private ApiService apiService;

    /**
     * Synchronized so two threads calling at the same moment for the first time still create only
     * one instance.
     */
    public static synchronized RetrofitManager getInstance() {
        if (instance == null) {
            instance = new RetrofitManager();
        }
        return instance;
    }

    /**
     * Synchronized so apiService and baseUrl are always read and replaced together; a second
     * thread never sees a new service paired with an old baseUrl.
     */
    private synchronized ApiService getApiService() {
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (apiService == null || !gateway.equals(baseUrl)) {
            apiService = new Retrofit.Builder()
                    .baseUrl(gateway + "/")
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
            baseUrl = gateway;
        }
        return apiService;
    }

    public Observable<ResponseBean> openProtectReq(String accessToken, String action, String path) {
        return getApiService().openProtectReq(accessToken, action, path);
    }

    public Observable<ResponseBean> closeProtectReq(String accessToken, String action, String path) {
        return getApiService().closeProtectReq(accessToken, action, path);
    }

    public Observable<HSH100DiskList> getDiskInfor(String accessToken, String action) {
        return getApiService().getDiskInfor(accessToken, action);
    }
}
