/*
 * Fetches image data for Glide as an InputStream through an OkHttp call factory. loadData runs the
 * request synchronously on the calling thread and keeps both the call and the body stream in
 * fields. cleanup later closes that stream and cancels the call, and cancel can stop a call
 * already in flight from another thread.
 */
package com.jalvora.histor.ui.view.GlideForMqtt;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.socks.library.KLog;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * MQTT请求数据载体
 */
public class MqttFetcher implements DataFetcher<InputStream> {
    private final Call.Factory client;//OkHttp 请求工厂
    private InputStream stream;
    /**
     * Volatile because cancel may run on a different thread than loadData, which assigns this just
     * before executing.
     */
    private volatile Call mqttCall;
    private GlideUrl url;
    private boolean isCancelled;

    public MqttFetcher(Call.Factory client, GlideUrl url) {
        this.client = client;
        this.url = url;
    }

    @Override
    public InputStream loadData(Priority priority) {
        Request request = new Request.Builder()
                .url(url.toStringUrl())
                .build();

        Response response = null;
        try {
            mqttCall = client.newCall(request);
            KLog.d("MqttFetcher", "请求开始：" + url);
            response = mqttCall.execute();//同步请求图片
            KLog.e("MqttFetcher", "请求成功：" + url);
            // A non-2xx status becomes an IOException, so it takes the same path as a network
            // failure: it is logged and null is returned instead of a stream.
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }
            // The stream stays tied to the open response and is released in cleanup, so it must be
            // read before cleanup runs.
            stream = response.body().byteStream();
        } catch (IOException e) {
            e.printStackTrace();
            KLog.e("MqttFetcher", "请求失败：" + url);
            return null;
        }
        return stream;
    }

    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                stream.close();
                stream = null;
            } catch (IOException e) {
                // Ignored
                stream = null;
            }
        }
        if (mqttCall != null) {
            mqttCall.cancel();
        }
    }

    /**
     * 唯一性id
     */
    @Override
    public String getId() {
        return url.toStringUrl();
    }

    /**
     * 取消请求
     */
    @Override
    public void cancel() {
        isCancelled = true;
        KLog.w("MqttFetcher", "cancel()：" +url.toStringUrl());
        if (mqttCall != null) {
            mqttCall.cancel();
        }
    }

}
