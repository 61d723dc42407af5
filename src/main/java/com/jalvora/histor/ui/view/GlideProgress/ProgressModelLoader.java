/*
 * Gives Glide a fetcher per String URL that reports download progress. Each call builds its own
 * OkHttp client with a ProgressInterceptor, whose listener posts the byte counts to the handler,
 * and hands that client and the URL to MqttFetcher.
 */
package com.jalvora.histor.ui.view.GlideProgress;

import android.os.Handler;
import android.os.Message;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.ui.view.GlideForMqtt.MqttFetcher;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * Loads a picture URL with OkHttp and reports the download to the handler: message what 1 with
 * arg1 = bytes read and arg2 = total size (both in KiB, so large files fit an int).
 */
public class ProgressModelLoader implements StreamModelLoader<String> {
    /**
     * May be null, in which case progress reports are dropped.
     */
    private final Handler handler;

    public ProgressModelLoader(Handler handler) {
        this.handler = handler;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(String model, int width, int height) {
        // A new client per request, so each fetch reports to this loader's handler; fetches do not
        // share a connection pool.
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory())
                .hostnameVerifier(HSOkHttp.DO_NOT_VERIFY)
                .addInterceptor(new ProgressInterceptor(new ProgressListener() {
                    @Override
                    public void progress(long current, long max, boolean done) {
                        if (handler == null) {
                            return;
                        }
                        // Runs on OkHttp's reading thread; sendMessage delivers the message on the
                        // handler's own thread.
                        Message message = handler.obtainMessage(1);
                        // Bytes are divided down to KiB before the int cast; e.g. 1,572,864 bytes
                        // read gives arg1 = 1536.
                        message.arg1 = (int) (current / 1024);
                        // At least 1: an unknown length (-1) or one under 1 KiB gives 0 after the
                        // division, which becomes 1, so a receiver can divide by arg2.
                        message.arg2 = (int) Math.max(1, max / 1024);
                        handler.sendMessage(message);
                    }
                }))
                .build();
        return new MqttFetcher(client, new GlideUrl(model));
    }
}
