/*
 * Issues GET requests against the device gateway through one shared OkHttp client that carries
 * HSTokenInterceptor. load sends progress-wrapped requests like HSFileFinderOKHttp, but hands the
 * outcome to HSLongConnectOKHttp.MyCallback and keeps no list of calls. Cancelling therefore goes
 * through the shared dispatcher: by context tag, by exact URL, or all at once. get appends query
 * parameters, switches the URL to the HTTPS port form based on the saved HTTP gateway, and uses
 * MyIResCallback to turn the body into a JSON object, a Gson model or a raw string, depending on
 * the handler's subtype. getNewToken and TokenInterceptor carry the same re-login and replay logic
 * for responses with code -1004.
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
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.IResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.network.response.RawResponseHandler;
import com.jalvora.histor.network.response.ResponseHandler;
import com.jalvora.histor.utils.AESEncryptor;
import com.jalvora.histor.utils.HSLogUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;

import java.io.IOException;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meant to be reached through getInstance, so all callers share the same client and gateway
 * values.
 */
public class HSH100EventMessageOKHttp {
    /**
     * Base client for every request; load derives per-call clients from it with newBuilder, and
     * those share its dispatcher, which the cancel methods search.
     */
    private OkHttpClient client;
    private static HSH100EventMessageOKHttp instance;
    /**
     * Read once when the instance is created, so load's gateway rewrite uses the values current at
     * that time.
     */
    private String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
    private String httpsGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTPS);

    public static HSH100EventMessageOKHttp getInstance() {
        // Lazily creates the single instance on first use and returns the same object afterwards.
        if (instance == null) {
            instance = new HSH100EventMessageOKHttp();
        }
        return instance;
    }

    public HSH100EventMessageOKHttp() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Unlike the file-finder client, this one has no MQTT filter interceptor. A connect
        // timeout of 0 means none at all, and reads give up after 60 seconds without data.
        client = builder.retryOnConnectionFailure(true)
                .addInterceptor(new HSTokenInterceptor(0))
                .connectTimeout(0, TimeUnit.MILLISECONDS)
                .readTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * get request
     */
    public void load(final String url, final ResponseHandler responseHandler) {
        // A null context leaves the request untagged, so cancel(Context) cannot match it, although
        // cancelByUrl and cancel() still can.
        load(null, url, responseHandler);
    }

    /**
     * get request
     */
    public void load(Context context, String url, final ResponseHandler responseHandler) {
        // Overwrites the parameter itself, so a failure message below shows the rewritten URL
        // rather than the one the caller passed.
        if (ToolUtils.isCanUseBaseOne() && url.contains(saveGateWay)) {
            url = url.replace(saveGateWay, httpsGateWay);
        }
        // Request.Builder.url throws IllegalArgumentException for a malformed URL, which leaves
        // request null.
        Request request = null;
        try {
            if (context == null) {
                request = new Request.Builder()
                        .url(url)
                        .build();
            } else {
                request = new Request.Builder()
                        .url(url)
                        .tag(context)
                        .build();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reports the failure right away on the calling thread, and no call is made.
        if (request == null) {
            responseHandler.onFailure("invalid url: " + url);
            return;
        }
        // Both branches wrap the response body in a ProgressResponseBody for this handler; only
        // this one adds HSOkHttp's socket factory and hostname verifier for the HTTPS gateway.
        if (ToolUtils.isCanUseBaseOne()) {
            OkHttpClient client = this.client.newBuilder()
                    .sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory())
                    .hostnameVerifier(HSOkHttp.DO_NOT_VERIFY)
                    .addNetworkInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Response originalResponse = chain.proceed(chain.request());
                            return originalResponse.newBuilder()
                                    .body(new ProgressResponseBody(originalResponse.body(), responseHandler))
                                    .build();
                        }
                    })
                    .build();
            // new Handler() binds to the calling thread's Looper, so load must be called from a
            // thread that has one.
            client.newCall(request).enqueue(new HSLongConnectOKHttp.MyCallback(new Handler(), responseHandler));
        } else {
            client.newBuilder()
                    .addNetworkInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Response originalResponse = chain.proceed(chain.request());
                            return originalResponse.newBuilder()
                                    .body(new ProgressResponseBody(originalResponse.body(), responseHandler))
                                    .build();
                        }
                    })
                    .build()
                    .newCall(request).enqueue(new HSLongConnectOKHttp.MyCallback(new Handler(), responseHandler));
        }
    }

    /**
     * cancel request
     */
    public void cancel(Context context) {
        // The context must be non-null, since equals is called on it; it is compared with each
        // queued and running call's tag.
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
     * Compares the full URL string, query included, so it only matches a call whose URL is exactly
     * mUrl after OkHttp has parsed it and turned it back into a string.
     */
    public void cancelByUrl(String mUrl) {
        if (client != null) {
            for (Call call : client.dispatcher().queuedCalls()) {
                if (call.request().url().toString().equals(mUrl))
                    call.cancel();
            }
            for (Call call : client.dispatcher().runningCalls()) {
                if (call.request().url().toString().equals(mUrl))
                    call.cancel();
            }
        }
    }

    /**
     * cancel loading
     */
    public void cancel() {
        if (client != null) {
            // Because the per-call clients share this dispatcher, this also stops requests started
            // by load and get.
            client.dispatcher().cancelAll();
        }
    }

    /**
     * 重新登录获取新的accessToken，失败时返回null
     */
    public String getNewToken() {
        // Blocks on a network login, so it must run off Android's main thread, as it does inside
        // an interceptor.
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String userName = "admin";
        String passWord = (String) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "password", "");
        try {
            // If decryption throws, the JSON is sent without a password key.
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
        // A separate client without interceptors, so this login never passes through a token
        // interceptor again.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        OkHttpClient mClient = builder.sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory()).build();
        Request.Builder rBuilder = new Request.Builder();
        Request mRequest = rBuilder.url(url).post(requestBody).build();
        Response response;
        try {
            response = mClient.newCall(mRequest).execute();
            result = response.body().string();
            JSONObject jsonObject = null;
            jsonObject = new JSONObject(result);
            // The key is the literal "access_token code"; without it, or if the body is not JSON,
            // null is returned.
            if (jsonObject.has("access_token code")) {
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100AccessToken", jsonObject.getString("access_token code"));
                long time = jsonObject.getLong("time");
                long currentTmp = System.currentTimeMillis() / 1000;
                // The server time minus the local time, in seconds; a time of 1000 against a local
                // 990 stores "10".
                long leadTime = time - currentTmp;
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100LeadTime", String.valueOf(leadTime));
                // Returns "<md5 of token+time>:<time>", for example "<md5>:1000".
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
     * get request
     *
     * @param map             如果map值没有参数，map写成null
     * @param responseHandler 需要自定义正确的解析方式
     */
    public void get(final String url, Map<String, String> map, final IResponseHandler responseHandler) {
        get(null, url, map, responseHandler);
    }

    /**
     * get request
     *
     * @param map             如果map值没有参数，map写成null
     * @param responseHandler 需要自定义正确的解析方式
     */
    public void get(Context context, String url, Map<String, String> map, final IResponseHandler responseHandler) {
        String oldGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (oldGateWay.endsWith(":80")) {
            url = url.replace("http:", "https:").replace(":80", ":20443");
        }
        if (oldGateWay.endsWith(FileConstants.H100TUTKPORTHTTP)) {
            url = url.replace("http:", "https:").replace(FileConstants.H100TUTKPORTHTTP, FileConstants.H100TUTKPORTHTTPS);
        }
        // The url must not already contain a query, because the first pair always starts with "?".
        // Keys and values are added exactly as given, in the map's iteration order; for {a=1, b=2}
        // the url gets "?a=1&b=2".
        if (map != null && map.size() > 0) {
            int index = 0;
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (index == 0) {
                    url += "?" + entry.getKey() + "=" + entry.getValue();
                } else {
                    url += "&" + entry.getKey() + "=" + entry.getValue();
                }
                index++;
            }
        }
        Request request;
        // Unlike load, a malformed url is not caught here, so the builder's
        // IllegalArgumentException reaches the caller.
        if (context == null) {
            request = new Request.Builder()
                    .url(url)
                    .build();
        } else {
            request = new Request.Builder()
                    .url(url)
                    .tag(context)
                    .build();
        }
        // Uses the base client directly, so no progress wrapper or per-call SSL settings apply;
        // the Handler binds to the calling thread's Looper.
        client.newCall(request).enqueue(new MyIResCallback(new Handler(), responseHandler));
    }

    /**
     * Reads the body on OkHttp's thread, then posts the handler call that matches the
     * IResponseHandler subtype onto the Handler's thread.
     */
    private class MyIResCallback implements Callback {

        private Handler mHandler;
        private IResponseHandler mResponseHandler;

        public MyIResCallback(Handler handler, IResponseHandler mResponseHandler) {
            this.mHandler = handler;
            this.mResponseHandler = mResponseHandler;
        }

        @Override
        public void onFailure(final Call call, final IOException e) {
            HSLogUtil.e("onFailure", e);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Transport failures are reported with status 0, since no HTTP code exists.
                    mResponseHandler.onFailure(0, e.toString());
                }
            });
        }

        @Override
        public void onResponse(final Call call, final Response response) throws IOException {
            if (response.isSuccessful()) {
                // string() consumes the body, so it is read only once, here, and the text is
                // shared by every branch below.
                final String body = response.body().string();
                if (mResponseHandler instanceof JsonResponseHandler) {
                    try {
                        // Parsing happens before anything is posted, so invalid JSON is reported
                        // as onFailure with the HTTP code and the raw body.
                        final JSONObject jsonObject = new JSONObject(body);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((JsonResponseHandler) mResponseHandler).onSuccess(response.code(), jsonObject);
                            }
                        });
                    } catch (JSONException e) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mResponseHandler.onFailure(response.code(), "fail parse jsonobject, body=" + body);
                            }
                        });
                    }
                } else if (mResponseHandler instanceof GsonResponseHandler) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String errorCodeTmp = null;
                            int returnCode = 0;
                            // Takes the success or failure decision from the body's "code" value.
                            // If the body has no "code" or no comma, the HTTP status is used
                            // instead; for example, 200 leads to success.
                            if (body.contains("code") && body.contains(",")) {
                                // the value of "code" is read between its key and the first comma
                                if (body.indexOf(",") > body.indexOf("code")) {
                                    // For {"code":-1004,"msg":"x"} this yields "-1004". If the
                                    // first comma comes before "code", nothing is taken and
                                    // returnCode stays 0.
                                    errorCodeTmp = body.substring(body.indexOf(":", body.indexOf("code")) + 1, body.indexOf(",")).trim();
                                }
                                if (errorCodeTmp != null) {
                                    if (errorCodeTmp.contains("-")) {
                                        // Drops the first character and negates the rest, so
                                        // "-1004" gives -1004, which leads to onFailure below.
                                        returnCode = 0 - Integer.parseInt(errorCodeTmp.substring(1));
                                    } else {
                                        returnCode = Integer.parseInt(errorCodeTmp);
                                    }
                                }
                            } else {
                                returnCode = response.code();
                            }
                            try {
                                Gson gson = new Gson();
                                // Zero or positive codes parse the whole body into the handler's
                                // getType(), and success is reported with the HTTP status rather
                                // than returnCode.
                                if (returnCode >= 0) {
                                    ((GsonResponseHandler) mResponseHandler).onSuccess(response.code(), gson.fromJson(body, ((GsonResponseHandler) mResponseHandler).getType()));
                                } else {
                                    mResponseHandler.onFailure(returnCode, "fail parse gson, body=" + body);
                                }
                            } catch (Exception e) {
                                // A Gson parse error is reported with the code taken from the
                                // body, not with the HTTP status.
                                HSLogUtil.e("onResponse fail parse gson, body=" + body, e);
                                mResponseHandler.onFailure(returnCode, "fail parse gson, body=" + body);
                            }
                        }
                    });
                } else if (mResponseHandler instanceof RawResponseHandler) {
                    // Hands over the body text unchanged; an IResponseHandler of any other subtype
                    // gets no callback for a successful response.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((RawResponseHandler) mResponseHandler).onSuccess(response.code(), body);
                        }
                    });
                }
            } else {
                // Non-2xx statuses arrive with code 0, and the real status appears only in the
                // message text.
                HSLogUtil.e("onResponse fail status=" + response.code());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mResponseHandler.onFailure(0, "fail status=" + response.code());
                    }
                });
            }
        }
    }

    /**
     * Reads the whole body as a string, so every response it passes on has to be rebuilt with a
     * new body holding that content.
     */
    class TokenInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            MediaType mediaType = response.body().contentType();
            // Consuming the body here is why each branch below either creates a new body or makes
            // a new call.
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
            // getDevice(CURRENT_SN) must return a device; a replay happens only when that device
            // is flagged as logged in and the code is -1004.
            boolean isLogin = (HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN).getIsLogin() == 1) ? true : false;
            Response mResponse = null;
            if (isTokenExpired(errorCode) && isLogin) {//根据和服务端的约定判断token过期
                String oldToken = null;
                try {
                    // 13 is the length of "access_token=", and the next 43 characters are taken as
                    // the old token; if substring throws, the stored token from
                    // ToolUtils.getH100Token is used instead.
                    oldToken = url.substring(url.indexOf("access_token=") + 13, url.indexOf("access_token=") + 13 + 43);
                } catch (Exception e) {
                    e.printStackTrace();
                    oldToken = ToolUtils.getH100Token();
                }
                String newToken = HSH100EventMessageOKHttp.this.getNewToken();
                if (newToken != null) {
                    Request build = null;
                    // With an empty old token, the new value is inserted directly after
                    // "access_token=".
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
                    // The replayed request's response is returned in place of the first.
                    mResponse = chain.proceed(build);
                } else {
                    // When login fails, the original response content is passed on unchanged.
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
     * Reports only whether the status was successful, posting onFinish or onFailure onto the
     * Handler's thread without reading the body.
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
                    mResponseHandler.onFailure(e.toString());
                }
            });
        }

        @Override
        public void onResponse(final Call call, final Response response) throws IOException {
            if (response.isSuccessful()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mResponseHandler.onFinish();
                    }
                });
            } else {
                // The HTTP status goes both to the log and into the failure message.
                HSLogUtil.e("onResponse fail status=" + response.code());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mResponseHandler.onFailure("fail status=" + response.code());
                    }
                });
            }
        }
    }

}
