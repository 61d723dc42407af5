/*
 * OkHttp interceptor that wraps every response body in a ProgressResponseBody reporting to the
 * given listener. It first picks a route. If ToolUtils.isCanUseBaseOne() holds,
 * HSH100Util.isOutVisit is false and HSCgiManager.useBaseOne accepts the URL, the request is
 * rewritten by HSUrlUtil.replaceURL and run on a separate client. Otherwise it continues down the
 * chain unchanged.
 */
package com.jalvora.histor.ui.view.GlideProgress;

import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.mqtt.util.HSCgiManager;
import com.jalvora.histor.network.mqtt.util.HSUrlUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 更新传送
 */

public class ProgressInterceptor implements Interceptor {
    private ProgressListener progressListener;
    private volatile OkHttpClient client;

    public ProgressInterceptor(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response;

        String url = request.url().toString();
        // The URL is passed through HSUrlUtil.parseUrlParams only for this check; the request
        // itself is not changed here.
        url = HSUrlUtil.parseUrlParams(url);
        boolean isVideoPicUrl = HSCgiManager.getInstance().useBaseOne(url);
        //设备支持切换
        boolean isCanUseBaseOne = ToolUtils.isCanUseBaseOne() && !HSH100Util.isOutVisit;
        if (isCanUseBaseOne && isVideoPicUrl) {
            response = useBaseOne(request);
        } else {
            // Proceeding keeps any later interceptors and the original client's settings.
            response = chain.proceed(chain.request());
        }
        final Response finalResponse = response;
        return finalResponse.newBuilder()
                .body(new ProgressResponseBody(finalResponse.body(), progressListener))
                .build();
    }

    private Response useBaseOne(Request request) throws IOException {
        Response response;
        String url = request.url().toString();
        url = HSUrlUtil.replaceURL(url);

        request = request.newBuilder()
                .url(url)
                .build();
        KLog.e("Intercept", HSApplication.CONNECT_MODE + "：" + url);
        // Built on first use and then reused; calls made with it bypass the outer chain and its
        // later interceptors.
        if (client == null) {
            client = new OkHttpClient().newBuilder()
                    .retryOnConnectionFailure(true)
                    .sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory())
                    .hostnameVerifier(HSOkHttp.DO_NOT_VERIFY)
                    .build();
        }

        response = client.newCall(request).execute();
        return response;
    }

}
