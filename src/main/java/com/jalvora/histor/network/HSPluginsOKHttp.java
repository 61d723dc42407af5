/*
 * Fetches URL contents with GET through a shared OkHttp client and reports the result to a
 * ResponseHandler on the thread that started the load. getInstance caches one object, whose
 * constructor reads the HTTP and HTTPS gateways once and builds the base client with
 * HSTokenInterceptor and HSMqttFilterInterceptor. load moves the URL to the HTTPS gateway when
 * ToolUtils.isCanUseBaseOne() is true, derives a per-call client that wraps the response body in
 * ProgressResponseBody, and enqueues the call. cancel stops calls either by Context tag or all at
 * once. getNewToken logs in synchronously to get and store a fresh access token, which
 * TokenInterceptor uses to resend a request whose response carries code -1004.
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

public class HSPluginsOKHttp {

    /**
     * Base client. Every client derived from it in load through newBuilder shares its dispatcher,
     * and that is why both cancel methods reach those calls.
     */
    private OkHttpClient client;
    /**
     * Both gateways are read only in the constructor. Because the instance is cached, a gateway
     * change after the first getInstance is not seen by load.
     */
    private String saveGateWay;
    private String httpsGateWay;
    private static HSPluginsOKHttp instance;

    public HSPluginsOKHttp(){
        this.saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        this.httpsGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTPS);
        // Application interceptors run in the order they are added, so HSTokenInterceptor wraps
        // HSMqttFilterInterceptor; with maxRetry 0 it never repeats a call. A connect timeout of 0
        // means no connect timeout in OkHttp, while reads give up after 20 seconds.
        client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .addInterceptor(new HSTokenInterceptor(0))
                .addInterceptor(new HSMqttFilterInterceptor(true))
                .connectTimeout(0,  TimeUnit.MILLISECONDS)
                .readTimeout(20000,  TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Creates the instance lazily on the first call, and the first caller's gateway settings are
     * then kept for every later caller.
     */
    public static HSPluginsOKHttp getInstance(){
        if (instance == null)
            instance = new HSPluginsOKHttp();
        return instance;
    }

    /*
     * okHttp回调处理
     */
    private class MyCallback implements Callback {
        /**
         * Handler whose thread receives every ResponseHandler callback, because OkHttp invokes
         * this Callback on one of its own background threads.
         */
        private Handler mHandler;
        private ResponseHandler mResponseHandler;

        public MyCallback(Handler handler, ResponseHandler responseHandler) {
            mHandler = handler;
            mResponseHandler = responseHandler;
        }

        @Override
        public void onFailure(Call call, final IOException e) {
            HSLogUtil.e("onFailure", e);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mResponseHandler.onFailure(e.toString());
                }
            });
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            // Only success or failure is reported and the body is not read here. A 2xx answer
            // reaches the handler as onFinish alone, and any other status, e.g. 404, becomes
            // onFailure("fail status=404").
            if (response.isSuccessful()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mResponseHandler.onFinish();
                    }
                });
            } else {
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

    /**
     * Variant without a Context: the request carries no context tag, so cancel(Context) never
     * matches it.
     */
    public void load(String url, ResponseHandler responseHandler) {
        load(null, url, responseHandler);
    }

    /*
     * 获取URL的内容（get请求）
     */
    public void load(Context context, final String url, final ResponseHandler responseHandler) {
        // When isCanUseBaseOne() is true, a URL containing the HTTP gateway gets the HTTPS gateway
        // in its place. URLs for other hosts pass unchanged.
        String withUrl = url;
        if(ToolUtils.isCanUseBaseOne()){
            if (withUrl.contains(saveGateWay))
                withUrl = withUrl.replace(saveGateWay, httpsGateWay);
        }
        Request request = null;
        try {
            // The context becomes the request tag that cancel(Context) compares against.
            if (context == null) {
                request = new Request.Builder()
                        .url(withUrl)
                        .build();
            } else {
                request = new Request.Builder()
                        .url(withUrl)
                        .tag(context)
                        .build();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Request.Builder.url throws for a malformed URL, which leaves request null. That failure
        // is reported at once on the calling thread, not through a Handler.
        if (request == null) {
            responseHandler.onFailure("invalid url: " + withUrl);
            return;
        }
        // Same check as above, so a rewritten HTTPS URL always gets HSOkHttp's SSL socket factory
        // and HSOkHttp.DO_NOT_VERIFY as its hostname verifier. new Handler() in both branches
        // binds to the calling thread's Looper, so load must run on a thread that has one, and
        // results come back to that thread.
        if (ToolUtils.isCanUseBaseOne()) {
            client.newBuilder()
                    .sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory())
                    .hostnameVerifier(HSOkHttp.DO_NOT_VERIFY)
                    .addNetworkInterceptor(new Interceptor() {
                        @Override public Response intercept(Chain chain) throws IOException {
                            // As a network interceptor this sees the raw response and hands its
                            // body, together with responseHandler, to ProgressResponseBody. The
                            // caller then reads that wrapper instead of the raw body.
                            Response originalResponse = chain.proceed(chain.request());
                            return originalResponse.newBuilder()
                                    .body(new ProgressResponseBody(originalResponse.body(), responseHandler))
                                    .build();
                        }
                    })
                    .build()
                    .newCall(request)
                    .enqueue(new HSLongConnectOKHttp.MyCallback(new Handler(), responseHandler));
        } else {
            // Plain path: no URL rewrite and no custom SSL setup, but the same
            // ProgressResponseBody wrapping.
            client.newBuilder()
                    .addNetworkInterceptor(new Interceptor() {
                        @Override public Response intercept(Chain chain) throws IOException {
                            Response originalResponse = chain.proceed(chain.request());
                            return originalResponse.newBuilder()
                                    .body(new ProgressResponseBody(originalResponse.body(), responseHandler))
                                    .build();
                        }
                    })
                    .build()
                    .newCall(request)
                    .enqueue(new HSLongConnectOKHttp.MyCallback(new Handler(), responseHandler));
        }
    }

    /**
     * 根据tag取消请求
     * @param context
     */
    public void cancel(Context context){
        // context must be non-null, since equals is called on it. Both the queued and the running
        // lists are scanned because a call moves from the first to the second once it is
        // dispatched.
        if(client != null) {
            for (Call call : client.dispatcher().queuedCalls()) {
                if (context.equals(call.request().tag())) {
                    call.cancel();
                }
            }
            for (Call call : client.dispatcher().runningCalls()) {
                if (context.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }

    /**
     * 取消request
     */
    public void cancel(){
        if(client != null){
            // Stops every call on the shared dispatcher, including those enqueued through clients
            // derived in load.
            client.dispatcher().cancelAll();
        }
    }

    /**
     * 获取新的token
     * @return String
     */
    public String getNewToken(){
        //获取当前设备连接
        String gateWay = HSDeviceManager.getInstance()
                    .getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        //获取加密密码，需要进行解密
        String accountData = null;
        //从Preferences中获取上次登入保存在本地的密码
        String passwordUser = (String)
                SharedPreferencesUtil.getH100Param(
                        HSApplication.getInstance(),
                        "password"
                        ,""
                );
        //解密
        String plusH100PasswordSeed = FileConstants.H100_SEED;
        // A failed decryption only leaves accountData null, and the login is then sent without a
        // password field.
        try {
            accountData = AESEncryptor.decrypt(plusH100PasswordSeed,passwordUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (gateWay.endsWith(":80")) {
            gateWay = gateWay.replace("http:", "https:").replace(":80", ":20443");
        }
        if (gateWay.endsWith(FileConstants.H100TUTKPORTHTTP)) {
            gateWay = gateWay.replace("http:", "https:").replace(FileConstants.H100TUTKPORTHTTP, FileConstants.H100TUTKPORTHTTPS);
        }
        //请求时会发出流的数据
        Map<String, String> loginInfo = new HashMap<>();
        // This method always logs in with the user name admin.
        loginInfo.put("user_name", "admin");
        if (accountData != null) {
            loginInfo.put("password", accountData);
        }
        String loginU = new Gson().toJson(loginInfo);
        //将数据添加到流内，这些数据放在RequestBody中
        String loginUrl = gateWay + "/rest/1.1" + "/login?action=login";
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), loginU);
        //构建OkHttpClient,并设置SSLSocketFactory
        OkHttpClient okHttpClient = new OkHttpClient();
        // A client built from a fresh OkHttpClient carries none of the base client's interceptors,
        // so this login does not pass through HSTokenInterceptor.
        OkHttpClient oc = okHttpClient.newBuilder()
                .sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory())
                .build();
        //构建Request,将RequestBody作为Post方法的参数传入
        final Request request = new Request.Builder()
                .url(loginUrl)
                .post(requestBody)
                .build();
        try {
            // Blocks the calling thread. Any network, empty-body or JSON error is caught below and
            // yields null.
            String bodyString = oc.newCall(request).execute().body().string();
            JSONObject jsonObject = new JSONObject(bodyString);
            if (jsonObject.has("access_token code")) {
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100AccessToken", jsonObject.getString("access_token code"));
                // Example: a server time of 1000 and a device clock of 990 seconds store
                // h100LeadTime as "10", the server's lead over the local clock in seconds.
                long time = jsonObject.getLong("time");
                long currentTime = System.currentTimeMillis() / 1000;
                String leadTime = String.valueOf(time - currentTime);
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100LeadTime", leadTime);
                // Returns md5Encrypt of the token text followed by the time, then ":" and the time
                // again, e.g. md5Encrypt("abc1000") + ":1000".
                return ToolUtils.md5Encrypt(
                        jsonObject.getString("access_token code") + time) + ":" + time;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the response, and when its code is -1004 while the current device is logged in, swaps
     * the access_token in the URL for one from getNewToken and sends the request once more.
     */
    class TokenInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            // try the request
            Response proceed = chain.proceed(originalRequest);
            //get the MediaType
            MediaType mediaType = proceed.body().contentType();
            //get the response content
            String json = proceed.body().string();
            //获取url
            String originalUrl = originalRequest.url().toString();

            String code = null;
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("code")) {
                    code = jsonObject.getString("code");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Response newRes;
            boolean isLogin = false;

            if (HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN).getIsLogin() == 1) {
                isLogin = true;
            }
            if (isTokenExpired(code) && isLogin) {
                String oldToken = "";
                try {
                    // "access_token=" is 13 characters long, so this slice is the 43 characters
                    // after it. If the URL is too short for the slice, the stored token is used
                    // instead.
                    oldToken = originalUrl.substring(originalUrl.indexOf("access_token=") + 13, originalUrl.indexOf("access_token=") + 56);
                } catch (Exception e) {
                    e.printStackTrace();
                    oldToken = ToolUtils.getH100Token();
                }
                String newToken = getNewToken();
                if (null != newToken) {
                    String newUrl;
                    // An empty old token leaves nothing to replace, so the new token is inserted
                    // right after access_token=.
                    if ("".equals(oldToken)) {
                        newUrl = originalUrl.replace("access_token=", "access_token=" + newToken);
                    } else {
                        newUrl = originalUrl.replace(oldToken, newToken);
                    }
                    //produce the new response
                    newRes = chain.proceed(chain.request().newBuilder().url(newUrl).build());
                }else{
                    //reset response body's content
                    newRes = proceed.newBuilder().body(ResponseBody.create(mediaType, json)).build();
                }
            }else {
                //reset response body's content
                newRes = proceed.newBuilder().body(ResponseBody.create(mediaType, json)).build();
            }
            return newRes;

        }
        /**
         * Only the code string -1004 counts as expired. A null code, from a non-JSON body or a
         * missing code field, does not.
         */
        private boolean isTokenExpired(String code){
            if("-1004".equals(code)){
                return true;
            }else{
                return false;
            }
        }
    }

}
