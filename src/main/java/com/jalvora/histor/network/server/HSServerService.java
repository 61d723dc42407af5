/*
 * Declares the vendor server calls. Every method carries the Domain-Name header so
 * HSRetrofitUrlManager can redirect it, and each path is relative to whatever base that resolves
 * to. The Observable methods send their request only once subscribed.
 */
package com.jalvora.histor.network.server;

import com.jalvora.histor.feedback.bean.HSGraySwitchResultBean;
import com.jalvora.histor.network.retrofit2.QueryServerBean;
import com.jalvora.histor.network.retrofit2.beans.LocationBean;
import com.jalvora.histor.network.retrofit2.beans.ResultBean;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Vendor server API (HSRetrofitClient). Requests are {"head":…,"body":…} JSON or, for
 * feedback/logs, a multipart form; replies are {"code":200,"msg":…,"data":…}.
 */
public interface HSServerService {

    /** feedback, crash, connection and MQTT logs with their zip */
    @Headers(HSRetrofitUrlManager.DOMAIN_NAME_HEADER + HSRetrofitClient.DOMAIN)
    @POST("api/v1/log/upload")
    Observable<ResultBean> upload(@Body MultipartBody body);

    /**
     * Same endpoint as baseOneSwitch, but as an Observable for asynchronous use.
     */
    @Headers(HSRetrofitUrlManager.DOMAIN_NAME_HEADER + HSRetrofitClient.DOMAIN)
    @POST("api/v1/gray/switch")
    Observable<HSGraySwitchResultBean> queryGraySwitch(@Body RequestBody body);

    /**
     * Returns a Call, so the caller can run it synchronously with execute() or queue it with
     * enqueue().
     */
    @Headers(HSRetrofitUrlManager.DOMAIN_NAME_HEADER + HSRetrofitClient.DOMAIN)
    @POST("api/v1/gray/switch")
    Call<HSGraySwitchResultBean> baseOneSwitch(@Body RequestBody body);

    /** BaseOne proxy allocated to the device */
    @Headers(HSRetrofitUrlManager.DOMAIN_NAME_HEADER + HSRetrofitClient.DOMAIN)
    @POST("api/v1/baseone/allocate")
    Observable<QueryServerBean> queryServer(@Body RequestBody body);

    /** where the phone is (isInternal 0 = China) */
    @Headers(HSRetrofitUrlManager.DOMAIN_NAME_HEADER + HSRetrofitClient.DOMAIN)
    @POST("api/v1/location/query")
    Observable<LocationBean> queryLocation(@Body RequestBody body);

    /**
     * Takes a ready JSON body, which HSWebServerManager.speedTestUpload builds from the speed
     * records.
     */
    @Headers(HSRetrofitUrlManager.DOMAIN_NAME_HEADER + HSRetrofitClient.DOMAIN)
    @POST("api/v1/speed/upload")
    Observable<ResultBean> speedTestUpload(@Body RequestBody body);
}
