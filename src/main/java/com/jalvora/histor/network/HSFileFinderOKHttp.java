/*
 * Runs HTTP GET requests whose response bodies are read and discarded, with each body wrapped in a
 * ProgressResponseBody tied to the caller's ResponseHandler, and reports finish or failure on the
 * caller's Handler thread. One shared instance holds a base client carrying HSTokenInterceptor and
 * HSMqttFilterInterceptor. Each load derives a per-call client from it that adds the progress
 * network interceptor and, when ToolUtils.isCanUseBaseOne() is true, rewrites the HTTP gateway to
 * the HTTPS one and applies HSOkHttp's SSL settings. Enqueued calls are tracked in mCalls until
 * MyCallback posts their outcome or cancel() stops them. getNewToken logs in again synchronously,
 * and TokenInterceptor uses it to replay a request whose JSON body reports code -1004.
 */
package com.jalvora.histor.network;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.body.ProgressResponseBody;
import com.jalvora.histor.network.mqtt.HSMqttFilterInterceptor;
import com.jalvora.histor.network.response.ResponseHandler;
import com.jalvora.histor.utils.AESEncryptor;
import com.jalvora.histor.utils.HSLogUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Intended for use through getInstance, so the gateway values, the base client and the call list
 * below are shared by every caller.
 */
public class HSFileFinderOKHttp {
    /**
     * Per-call clients are made with newBuilder, so they share this client's dispatcher, and
     * cancel(Context) can still see calls started by load.
     */
    private OkHttpClient client;
    private static HSFileFinderOKHttp instance;
    /**
     * Calls enqueued by load. MyCallback removes them on the Handler thread, and cancel() removes
     * them when it cancels them.
     */
    private ArrayList<Call> mCalls;
    /**
     * Both gateways are read once, when the instance is created, so the rewrite in load uses the
     * values current at that time.
     */
    private String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
    private String httpsGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTPS);

    public static HSFileFinderOKHttp getInstance() {
        // Lazily creates the single instance on first use; every later call returns that same
        // object.
        if (instance == null) {
            instance = new HSFileFinderOKHttp();
        }
        return instance;
    }

    public HSFileFinderOKHttp() {
        mCalls = new ArrayList<Call>();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // In OkHttp a connect timeout of 0 means no connect timeout at all, while reads give up
        // after 60 seconds without data.
        client = builder.retryOnConnectionFailure(true)
                .addInterceptor(new HSTokenInterceptor(0))
                .addInterceptor(new HSMqttFilterInterceptor(true))
                .connectTimeout(0, TimeUnit.MILLISECONDS)
                .readTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                .build();
    }


    /**
     * get request
     */
    public void load(final String url, final ResponseHandler responseHandler) {
        // Passes a null context, so the request carries no tag and can only be stopped through
        // cancel(), not cancel(Context).
        load(null, url, responseHandler);
    }

    /**
     * get request
     */
    public void load(Context context, final String url, final ResponseHandler responseHandler) {
        // Works on a copy so that the failure message below still shows the URL exactly as the
        // caller passed it.
        String mUrl = url;
        // For example, with isCanUseBaseOne() true and a url that starts with the saved HTTP
        // gateway, that prefix is swapped for the HTTPS gateway before the request is built.
        if (ToolUtils.isCanUseBaseOne() && mUrl.contains(saveGateWay)) {
            mUrl = mUrl.replace(saveGateWay, httpsGateWay);
        }
        // Request.Builder.url throws IllegalArgumentException for a malformed or non-HTTP URL,
        // which leaves request null.
        Request request = null;
        try {
            if (context == null) {
                request = new Request.Builder()
                        .url(mUrl)
                        .build();
            } else {
                request = new Request.Builder()
                        .url(mUrl)
                        .tag(context)
                        .build();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The failure is reported at once on the calling thread, and nothing is enqueued or added
        // to mCalls.
        if (request == null) {
            responseHandler.onFailure("invalid url: " + url);
            return;
        }
        Call newCall = null;
        // Both branches add the same progress interceptor; only this one also sets HSOkHttp's
        // socket factory and hostname verifier for the HTTPS gateway.
        if (ToolUtils.isCanUseBaseOne()) {
            OkHttpClient client = this.client.newBuilder()
                    .sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory())
                    .hostnameVerifier(HSOkHttp.DO_NOT_VERIFY)
                    .addNetworkInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // As a network interceptor this wraps the raw body, so when MyCallback
                            // reads the body, the bytes pass through ProgressResponseBody with
                            // this call's handler.
                            Response originalResponse = chain.proceed(chain.request());
                            return originalResponse.newBuilder()
                                    .body(new ProgressResponseBody(originalResponse.body(), responseHandler))
                                    .build();
                        }
                    })
                    .build();
            newCall = client.newCall(request);
        } else {
            newCall = client.newBuilder()
                    .addNetworkInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Response originalResponse = chain.proceed(chain.request());
                            return originalResponse.newBuilder()
                                    .body(new ProgressResponseBody(originalResponse.body(), responseHandler))
                                    .build();
                        }
                    })
                    .build().newCall(request);
        }
        // Added before enqueue so that cancel() can find the call even while it is still queued.
        mCalls.add(newCall);
        // new Handler() binds to the calling thread's Looper, so load must run on a thread that
        // has one, and all outcomes arrive on that thread.
        newCall.enqueue(new MyCallback(new Handler(), responseHandler));
    }

    /**
     * cancel request
     */
    public void cancel(Context context) {
        // The context must be non-null, because equals is called on it; calls built without a tag
        // never match.
        if (client != null) {
            for (Call call : client.dispatcher().queuedCalls()) {
                if (context.equals(call.request().tag()))
                    call.cancel();
            }
            for (Call call : client.dispatcher().runningCalls()) {
                if (context.equals(call.request().tag()))
                    call.cancel();
            }
        }
    }

    /**
     * cancel loading
     */
    public void cancel() {
        if (client != null) {
            // After a removal the next element shifts into the same index, so index is stepped
            // back to visit it.
            for (int index = 0; index < mCalls.size(); index++) {
                Call call = mCalls.get(index);
                if (call != null) {
                    call.cancel();
                    mCalls.remove(index);
                    index--;
                }
            }
        }
    }


    /**
     * 重新登录获取新的accessToken
     */
    public String getNewToken() {
        // Performs a blocking login, so it must not be called on Android's main thread.
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String userName = "admin";
        String passWord = (String) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "password", "");
        try {
            // If decryption throws, the password key is left out of the JSON body, and the login
            // is sent with user_name only.
            passWord = AESEncryptor.decrypt(FileConstants.H100_SEED, passWord);
        } catch (Exception e) {
            e.printStackTrace();
            passWord = null;
        }
        if (gateway.endsWith(":80")) {
            gateway = gateway.replace("http:", "https:").replace(":80", ":20443");
        }
        if (gateway.endsWith(FileConstants.H100TUTKPORTHTTP)) {
            gateway = gateway.replace("http:", "https:").replace(FileConstants.H100TUTKPORTHTTP, FileConstants.H100TUTKPORTHTTPS);
        }
        String result = null;
        Map map = new HashMap();
        map.put("user_name", userName);
        if (null != passWord) map.put("password", passWord);
        String json = new Gson().toJson(map);
        String url = gateway + "/rest/1.1/login?action=login";
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // A fresh client without the class's interceptors, so this login call never passes back
        // through a token interceptor.
        OkHttpClient mClient = builder.sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory()).build();
        Request.Builder rBuilder = new Request.Builder();
        Request mRequest = rBuilder.url(url).post(requestBody).build();
        Response response;
        try {
            response = mClient.newCall(mRequest).execute();
            result = response.body().string();
            JSONObject jsonObject = null;
            jsonObject = new JSONObject(result);
            // The key is the literal "access_token code"; if it is absent, or the body is not
            // JSON, the method returns null.
            if (jsonObject.has("access_token code")) {
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100AccessToken", jsonObject.getString("access_token code"));
                long time = jsonObject.getLong("time");
                long currentTmp = System.currentTimeMillis() / 1000;
                // Stores the server time minus the local time, in seconds; for example, a time of
                // 1000 against a local 990 stores "10".
                long leadTime = time - currentTmp;
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100LeadTime", String.valueOf(leadTime));
                // The value returned is the MD5 of the stored token concatenated with time,
                // followed by ":" and time, as in "<md5>:1000".
                String token = ToolUtils.md5Encrypt(jsonObject.getString("access_token code") + time);
                result = token + ":" + time;
            } else {
                result = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }


    /**
     * Reads the whole body as a string, and therefore has to rebuild every response it passes on
     * with a new body holding that content.
     */
    class TokenInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            MediaType mediaType = response.body().contentType();
            // string() consumes the body, which is why each branch below either creates a new body
            // or makes a new call.
            String content = response.body().string();
            String url = request.url().toString();
            String errorCode = null;
            try {
                JSONObject jsonObject = null;
                jsonObject = new JSONObject(content);
                if (jsonObject.has("code")) {
                    errorCode = jsonObject.getString("code");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // getDevice(CURRENT_SN) must return a device; a retry is only tried while that device
            // is flagged as logged in.
            boolean isLogin = (HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN).getIsLogin() == 1) ? true : false;
            Response mResponse = null;
            if (isTokenExpired(errorCode) && isLogin) {//根据和服务端的约定判断token过期
                String oldToken = null;
                try {
                    // 13 is the length of "access_token=", and the next 43 characters are taken as
                    // the old token. If the URL is too short, substring throws and the token from
                    // ToolUtils.getH100Token is used instead.
                    oldToken = url.substring(url.indexOf("access_token=") + 13, url.indexOf("access_token=") + 13 + 43);
                } catch (Exception e) {
                    e.printStackTrace();
                    oldToken = ToolUtils.getH100Token();
                }
                String newToken = HSFileFinderOKHttp.this.getNewToken();
                if (newToken != null) {
                    Request build = null;
                    // With an empty token parameter, the new value is inserted directly after
                    // "access_token=" instead of replacing text.
                    if ("".equals(oldToken)) {
                        build = chain.request()
                                .newBuilder()
                                .url(request.url().toString().replace("access_token=", "access_token=" + newToken))
                                .build();
                    } else {
                        build = chain.request()
                                .newBuilder()
                                .url(request.url().toString().replace(oldToken, newToken))
                                .build();
                    }
                    // The replayed request's response is returned in place of the first one.
                    mResponse = chain.proceed(build);
                } else {
                    // If login fails, the caller receives the original response content unchanged.
                    ResponseBody build = ResponseBody.create(mediaType, content);
                    mResponse = response.newBuilder().body(build).build();
                }
            } else {
                ResponseBody build = ResponseBody.create(mediaType, content);
                mResponse = response.newBuilder().body(build).build();
            }
            return mResponse;
        }

        private boolean isTokenExpired(String errorCode) {
            if ("-1004".equals(errorCode)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Moves every outcome onto the Handler's thread and removes the call from mCalls there, so the
     * list is only changed there and in cancel().
     */
    private class MyCallback implements Callback {
        private Handler mHandler;
        private ResponseHandler mResponseHandler;

        public MyCallback(Handler handler, ResponseHandler mResponseHandler) {
            this.mHandler = handler;
            this.mResponseHandler = mResponseHandler;
        }

        @Override
        public void onFailure(final Call call, final IOException e) {
            HSLogUtil.e("onFailure", e);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCalls.remove(call);
                    mResponseHandler.onFailure(e.toString());
                }
            });
        }

        @Override
        public void onResponse(final Call call, final Response response) throws IOException {
            ResponseBody body = response.body();
            try {
                if (response.isSuccessful()) {
                    if (body != null) {
                        // Reads the body in 8 KB chunks and throws the data away; reading it is
                        // what drives the ProgressResponseBody wrapper.
                        InputStream in = body.byteStream();
                        byte[] buffer = new byte[8192];
                        while (in.read(buffer) != -1) {
                        }
                    }
                    // onFinish is posted only after the whole body has been read without error.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCalls.remove(call);
                            mResponseHandler.onFinish();
                        }
                    });
                } else {
                    HSLogUtil.e("onResponse fail status=" + response.code());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCalls.remove(call);
                            mResponseHandler.onFailure("fail status=" + response.code());
                        }
                    });
                }
            } catch (IOException e) {
                // A read error part way through is reported as a failure, so the handler gets
                // onFailure instead of onFinish.
                onFailure(call, e);
            } finally {
                // Runs on every path, including after a read error, so the body is always closed.
                if (body != null) {
                    body.close();
                }
            }
        }
    }

}
