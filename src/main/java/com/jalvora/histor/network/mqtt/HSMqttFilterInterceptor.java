/*
 * An OkHttp interceptor that decides, request by request, whether to rewrite the URL for the
 * baseone route or the mqtt route, or to pass the request through unchanged. intercept asks
 * HSCgiManager whether the parsed URL is eligible for each route and checks global flags in
 * ToolUtils and HSH100Util, and baseone takes precedence whenever it is enabled. Both route
 * helpers rewrite the URL through HSUrlUtil. When the request has a unique_name header, they also
 * tag the matching RequestEfficiencyBean with the chosen mode. The isLongHttp flag, fixed at
 * construction, decides whether baseone requests continue down the chain or go through a separate
 * client.
 */
package com.jalvora.histor.network.mqtt;

import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.efficiency.EfficiencyManager;
import com.jalvora.histor.network.efficiency.RequestEfficiencyBean;
import com.jalvora.histor.network.mqtt.util.HSCgiManager;
import com.jalvora.histor.network.mqtt.util.HSUrlUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HSMqttFilterInterceptor implements Interceptor {


    /**
     * Fixed at construction; it feeds HSUrlUtil.replaceURL on the mqtt path and chooses chain
     * versus private client on the baseone path.
     */
    private boolean isLongHttp;
    /**
     * Built on the first baseone request when isLongHttp is false, then reused; volatile so other
     * threads see the assigned instance.
     */
    private volatile OkHttpClient client;

    public HSMqttFilterInterceptor(boolean isLongHttp) {
        this.isLongHttp = isLongHttp;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        // HSCgiManager is asked about this parsed form, while the raw url string is used for the
        // fixed-host check below.
        String requestUrl = HSUrlUtil.parseUrlParams(url);
        boolean mqttMode = HSCgiManager.getInstance().useMqtt(requestUrl);
        boolean baseoneMode = HSCgiManager.getInstance().useBaseOne(requestUrl);
        // Both routes are off whenever HSH100Util.isOutVisit is true, so such requests always
        // reach the pass-through branch.
        boolean canUseBaseOne = ToolUtils.isCanUseBaseOne() && !HSH100Util.isOutVisit;
        boolean canUseMqtt = ToolUtils.isCanUseMqtt() && !HSH100Util.isOutVisit;
        // Once baseone is enabled the mqtt check is never reached, so a URL that only useMqtt
        // accepts goes out unchanged at the end.
        if (canUseBaseOne) {
            if (baseoneMode) {
                return useBaseOne(chain, request);
            }
        } else if (canUseMqtt) {
            if (mqttMode) {
                // useMqtt only rewrites the request; unlike baseone it always continues down this
                // same chain.
                request = useMqtt(request);
                return chain.proceed(request);
            }
        } else {
            // With neither route available, requests to this one fixed host fail at once with an
            // IOException and are never sent.
            if(url.contains("http://128.0.0.1:5566")){
                throw new IOException();
            }
            return chain.proceed(request);
        }
        // Reached when a route is enabled but the URL is not eligible for it; the original request
        // is sent as is.
        return chain.proceed(request);
    }

    /**
     * 以baseone方式发送请求，非长连接时使用单独的客户端
     */
    private Response useBaseOne(Chain chain, Request request) throws IOException {
        String replaceURL = HSUrlUtil.replaceURL(request.url().toString());
        Request.Builder builder = request.newBuilder();
        Request routedRequest = builder.url(replaceURL).build();
        // unique_name is the key into EfficiencyManager.mEfficiencys; without it no statistics
        // bean is updated.
        String uniqueName = routedRequest.header("unique_name");
        KLog.e("Intercept", HSApplication.CONNECT_MODE + "：" + replaceURL);
        RequestEfficiencyBean requestEfficiencyBean = null;
        if (uniqueName != null) {
            requestEfficiencyBean = EfficiencyManager.mEfficiencys.get(uniqueName);
        }
        if (requestEfficiencyBean != null) {
            requestEfficiencyBean.setMqtt(true);
            requestEfficiencyBean.setConnectMode("baseone");
            requestEfficiencyBean.setConnectType(null);
        }
        if (isLongHttp) {
            return chain.proceed(routedRequest);
        } else {
            // The first use builds a client with 15 second connect and write timeouts and a 20
            // second read timeout, retrying on connection failure.
            if (client == null) {
                KLog.e("Intercept", "client为空");
                client = new OkHttpClient().newBuilder()
                        .retryOnConnectionFailure(true)
                        .sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory())
                        .hostnameVerifier(HSOkHttp.DO_NOT_VERIFY)
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .writeTimeout(15, TimeUnit.SECONDS).build();
            }
            // Runs synchronously on a separate client, so the interceptors after this one in the
            // current chain never see this request.
            return client.newCall(routedRequest).execute();
        }
    }

    private Request useMqtt(Request request) {
        String speedTestTag = request.header("speed_test_tag");
        // Both the speed_test_tag header, which may be null, and isLongHttp shape the rewritten
        // URL.
        String url = HSUrlUtil.replaceURL(isLongHttp, request.url().toString(), speedTestTag);
        Request.Builder builder = request.newBuilder();
        Request routedRequest = builder.url(url).build();
        String uniqueName = routedRequest.header("unique_name");
        KLog.e("Intercept", HSApplication.CONNECT_MODE + "：" + url);
        RequestEfficiencyBean requestEfficiencyBean = null;
        if (uniqueName != null) {
            requestEfficiencyBean = EfficiencyManager.mEfficiencys.get(uniqueName);
        }
        if (requestEfficiencyBean != null) {
            requestEfficiencyBean.setMqtt(true);
            requestEfficiencyBean.setConnectMode("mqtt");
            requestEfficiencyBean.setConnectType(null);
        }
        // The caller passes this rewritten request to chain.proceed.
        return routedRequest;
    }
}
