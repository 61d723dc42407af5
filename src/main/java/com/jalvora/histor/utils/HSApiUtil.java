/*
 * Sends blocking form-encoded POSTs and returns the reply body as text. Every call goes through
 * one lazily built OkHttp client that all callers share. Post builds the request, runs it
 * synchronously on the calling thread, and turns any non-2xx status into an IOException.
 */
package com.jalvora.histor.utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Form posts to the cloud-storage API (HSApplication.Cloud): the body is the already joined
 * "key=value&..." text, the reply is returned as text. Blocks, so callers run it off the main
 * thread.
 */
public class HSApiUtil {

    public static final MediaType MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    private static OkHttpClient client;

    /**
     * Synchronized so that concurrent first calls build only one client; its 15-second connect and
     * 30-second read/write timeouts apply to every request.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public static String Post(String url, String param) throws IOException {
        // A null param sends an empty body instead of failing.
        RequestBody body = RequestBody.create(MEDIA_TYPE, param == null ? "" : param);
        Request request = new Request.Builder().url(url).post(body).build();
        Response response = getClient().newCall(request).execute();
        // The finally closes the response on the error path and after the body is read, which
        // releases the connection either way.
        try {
            if (!response.isSuccessful()) {
                throw new IOException("fail status=" + response.code());
            }
            return response.body() == null ? "" : response.body().string();
        } finally {
            response.close();
        }
    }
}
