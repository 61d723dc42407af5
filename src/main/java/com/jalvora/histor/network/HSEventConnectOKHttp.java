/*
 * Runs HTTP GET requests on OkHttp and reports the outcome to a ResponseHandler on the thread that
 * started them. load builds a client for each call from the shared one and wraps each response
 * body in a ProgressResponseBody. MyCallback drains that body before posting onFinish, or posts
 * onFailure. TokenInterceptor retries a request once with a new access token when the server
 * returns a given error code; it gets the token from getNewToken, which logs in to the stored HTTP
 * gateway synchronously. Calls can be cancelled by the Context tag passed to load, or all at once.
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
import com.jalvora.histor.network.response.ResponseHandler;
import com.jalvora.histor.utils.AESEncryptor;
import com.jalvora.histor.utils.HSLogUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;

import java.io.IOException;
import java.io.InputStream;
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

public class HSEventConnectOKHttp {

    /**
     * Created on the first getInstance call.
     */
    private static HSEventConnectOKHttp instance;
    private OkHttpClient client;

    public static HSEventConnectOKHttp getInstance() {
        if (instance == null) {
            instance = new HSEventConnectOKHttp();
        }
        return instance;
    }

    public HSEventConnectOKHttp(){
        // In OkHttp, zero timeouts mean no time limit for connecting or reading. Every request
        // passes through HSTokenInterceptor.
        client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .addInterceptor(new HSTokenInterceptor(0))
                .connectTimeout(0, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .build();
    }

    // get传递参数
    public void load(String url,final ResponseHandler responseHandler){
        load(null,url,responseHandler);
    }
    public void load(Context context,String url,final ResponseHandler responseHandler){
        // Tagging with the context lets cancel(Context) find the call later; a null context leaves
        // the request untagged.
        Request request = context==null?new Request.Builder().url(url).build():new Request.Builder().url(url).tag(context).build();
        // newBuilder shares the base client's dispatcher and connection pool, so calls made here
        // are still reached by both cancel methods. The network interceptor is added only to this
        // derived client.
        Call call = client.newBuilder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response originalResponse = chain.proceed(chain.request());
                        return originalResponse.newBuilder()
                                .body(new ProgressResponseBody(originalResponse.body(), responseHandler))
                                .build();
                    }
                }).build().newCall(request);
        // new Handler() binds to the calling thread's Looper, so load must be called on a thread
        // that has a Looper, and every ResponseHandler callback runs on that thread.
        call.enqueue(new MyCallback(new Handler(),responseHandler));
    }

    private class MyCallback implements Callback{

        private Handler mHandler;
        private ResponseHandler mResponseHandler;

        public MyCallback(Handler handler, ResponseHandler responseHandler) {
            mHandler = handler;
            mResponseHandler = responseHandler;
        }

        @Override
        public void onFailure(Call call, final IOException e) {
            HSLogUtil.e("onFailure",e);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mResponseHandler.onFailure(e.toString());
                }
            });
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            // Reads the body to the end and discards it, which pulls every byte through the
            // ProgressResponseBody wrapper. onFinish is posted only after the body is fully read
            // and closed. A read error is reported through onFailure instead, and onFinish is
            // skipped.
            if (response.isSuccessful()){
                try {
                    InputStream in = response.body().byteStream();
                    byte[] buf = new byte[8192];
                    while (in.read(buf) != -1) {
                    }
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mResponseHandler.onFinish();
                    }
                });
            } else{
                // Non-2xx responses are closed unread. The status code stays readable after close
                // and goes into the failure message.
                response.close();
                HSLogUtil.e("onResponse fail status="+response.code());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mResponseHandler.onFailure("fail status="+response.code());
                    }
                });
            }
        }
    }
    /**
     * Cancels queued and running calls whose tag equals the context. context must be non-null, and
     * untagged calls never match.
     */
    public void cancel(Context context) {
        if (client == null) {
            return;
        }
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

    /**
     * Cancels every queued and running call on the shared dispatcher, including calls made through
     * load.
     */
    public void cancel() {
        if (client != null) {
            client.dispatcher().cancelAll();
        }
    }


    /**
     * Reads the whole response body to find a code field, so the response it returns must be
     * rebuilt with a new body holding the same content and media type. When the code is -1004 and
     * the current device is marked as logged in, it asks getNewToken for a token, swaps it into
     * the URL, proceeds once more and returns that second response. Otherwise it returns the
     * rebuilt first response.
     */
    class TokenInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            MediaType mediaType = response.body().contentType();
            String content = response.body().string();
            String originUrl = request.url().toString();

            String code = null;
            try {
                // A body that is not a JSON object, or has no code field, leaves code null, which
                // never triggers a refresh.
                JSONObject object = new JSONObject(content);
                if (object.has("code")) {
                    code = object.getString("code");
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            boolean isLogin = false;
            if (HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN).getIsLogin() == 1) {
                isLogin = true;
            }
            Response res = null;
            if (isTokenExpired(code) && isLogin) {
                String oldToken = "";
                try {
                    // Takes the 53 characters after access_token= in the URL as the old token. If
                    // the substring call throws, the token stored by ToolUtils.getH100Token is
                    // used instead.
                    oldToken = originUrl.substring(originUrl.indexOf("access_token=") + "access_token=".length(), originUrl.indexOf("access_token=") + "access_token=".length() + 53);
                } catch (Exception e){
                    e.printStackTrace();
                    oldToken = ToolUtils.getH100Token();
                }

                String newToken = getNewToken();
                if (newToken != null) {
                    String newUrl = "";
                    // With no old token, the new token is inserted right after access_token=.
                    // Otherwise every occurrence of the old token in the URL is replaced.
                    if ("".equals(oldToken)) {
                        newUrl = originUrl.replace("access_token=", "access_token=" + newToken);
                    } else {
                        newUrl = originUrl.replace(oldToken, newToken);
                    }
                    Request newRequest = chain.request().newBuilder().url(newUrl).build();
                    // try the request again
                    res = chain.proceed(newRequest);
                } else {
                    // Without a new token, the original response is passed on with its buffered
                    // body.
                    res = response.newBuilder().body(ResponseBody.create(mediaType, content)).build();
                }
            } else {
                res = response.newBuilder().body(ResponseBody.create(mediaType, content)).build();
            }
            return res;
        }

        private boolean isTokenExpired(String code) {
            if ("-1004".equals(code)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Logs in synchronously to the stored HTTP gateway. It returns md5(token + serverTime), a
     * colon and serverTime, or null on any failure or when the reply lacks the token field. It
     * blocks on the network, so it must run off Android's main thread. The stored password is
     * decrypted with a fixed seed; if that fails, the password field is left out of the login
     * body.
     */
    public String getNewToken() {
        String saveGateWay =  HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String password = (String) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "password", "");
        try {
            password  = AESEncryptor.decrypt("Hikstor_H100_Password_Seed", password);
        } catch (Exception e) {
            e.printStackTrace();
            password = null;
        }
        // switch plain HTTP gateway ports to their HTTPS counterparts
        if (saveGateWay.endsWith(":80")) {
            saveGateWay = saveGateWay.replace("http:", "https:").replace(":80", ":20443");
        }
        if (saveGateWay.endsWith(FileConstants.H100TUTKPORTHTTP)) {
            saveGateWay = saveGateWay.replace("http:", "https:").replace(FileConstants.H100TUTKPORTHTTP, FileConstants.H100TUTKPORTHTTPS);
        }
        Map<String, String> params = new HashMap<>();
        params.put("user_name", "admin");
        if (password != null) {
            params.put("password",  password);
        }
        String jsonStr = new Gson().toJson(params);
        String httpUrl = saveGateWay + "/rest/1.1/login?action=login";
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        String result = null;
        // A separate client with default settings plus the SSL socket factory from HSOkHttp, so
        // the login call does not pass through the shared client's interceptors.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory())
                .build();
        Request request = new Request.Builder()
                .url(httpUrl)
                .post(body)
                .build();
        try {
            Response execute = client.newCall(request).execute();
            result = execute.body().string();
            JSONObject object = new JSONObject(result);
            if (object.has("access_token code")) {
                String  accessToken = object.getString("access_token code");
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100AccessToken", accessToken);
                // Lead time is server seconds minus local seconds, stored as a string: a server
                // time of 1000 and a local time of 990 store "10".
                long serverTime = object.getLong("time");
                long localTime = System.currentTimeMillis() / 1000;
                String leadTime = String.valueOf(serverTime - localTime);
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100LeadTime", leadTime);
                // For token abc at server time 1000, this returns the md5 of abc1000 followed by
                // :1000.
                String s = ToolUtils.md5Encrypt(accessToken + serverTime);
                return s + ":" + serverTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
