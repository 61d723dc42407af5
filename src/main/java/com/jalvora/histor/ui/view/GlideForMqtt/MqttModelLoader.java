/*
 * Plugs an OkHttp client into Glide for GlideUrl models. The Factory builds one shared client with
 * HSMqttFilterInterceptor, and each build() wraps that client in an MqttModelLoader. Every image
 * request then gets an MqttFetcher that runs the URL through the shared client. Width and height
 * are not used here.
 */
package com.jalvora.histor.ui.view.GlideForMqtt;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.jalvora.histor.network.mqtt.HSMqttFilterInterceptor;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * MQTT 模式图片加载: picture URLs go through an OkHttp client whose HSMqttFilterInterceptor sends
 * them the way the current connection mode needs (direct, baseone or MQTT).
 */
public class MqttModelLoader implements StreamModelLoader<GlideUrl> {
    /**
     * Typed as Call.Factory rather than OkHttpClient, so any call factory can be passed in;
     * MqttFetcher receives it unchanged.
     */
    private final Call.Factory client;

    public MqttModelLoader(Call.Factory client) {
        this.client = client;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        return new MqttFetcher(client, model);
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * volatile together with the double check below makes every thread see a fully built
         * client, and builds it at most once per process.
         */
        private static volatile Call.Factory internalClient;

        private static Call.Factory getInternalClient() {
            // The first check skips locking once the client exists; the second, under the lock,
            // stops two threads that both saw null from building two clients.
            if (internalClient == null) {
                synchronized (Factory.class) {
                    if (internalClient == null) {
                        // Uses a 15-second connect timeout and retries on connection failure. The
                        // interceptor is added as an application interceptor, so it sees each
                        // request once, ahead of OkHttp's own retries and redirects.
                        internalClient = new OkHttpClient.Builder()
                                .connectTimeout(15, TimeUnit.SECONDS)
                                .retryOnConnectionFailure(true)
                                .addInterceptor(new HSMqttFilterInterceptor(false))
                                .build();
                    }
                }
            }
            return internalClient;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new MqttModelLoader(getInternalClient());
        }

        /**
         * Nothing to release: the shared client stays for later factories.
         */
        @Override
        public void teardown() {
        }
    }
}
