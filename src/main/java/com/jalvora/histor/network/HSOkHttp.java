/*
 * Wraps one shared OkHttpClient as a lazy singleton and offers asynchronous and blocking GET, form
 * POST, JSON POST, multipart and raw-file upload, and download helpers. Every asynchronous request
 * stamps a "unique_name" header with its start time in milliseconds. The same value goes to
 * Http.recordEfficiencyInfo, and MyCallback or MyDownloadCallback later read the header back for
 * Http.writeEffectLog. Results are posted to an Android Handler so that handlers run on a looper
 * thread rather than on OkHttp's worker thread. Request tags let cancel, cancelUpload and
 * cancelDownload find queued and running calls. TokenInterceptor and getNewToken handle server
 * codes carried in JSON bodies and re-login, and both update the shared noExternalPermission flag.
 */
package com.jalvora.histor.network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.logger.XLog;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.body.ProgressRequestBody;
import com.jalvora.histor.network.body.ResponseProgressBody;
import com.jalvora.histor.network.body.SyncDownloadResponseProgressBody;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.IResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.network.response.RawResponseHandler;
import com.jalvora.histor.network.response.SyncDownloadProgressCallback;
import com.jalvora.histor.utils.AESEncryptor;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSLogUtil;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.File;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HSOkHttp {

    /**
     * Tag values that cancelUpload and cancelDownload compare with equals, so callers must pass
     * these exact objects or equal strings as the tag for those calls to be cancellable.
     */
    public static final String UPLOAD_TAG = "upload_tag";
    public static final String DOWNLOAD_TAG = "download_tag";
    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static HSOkHttp instance;
    /**
     * Kept as a field so setConnectTime can rebuild the client from it; the builder is mutated in
     * place by the client initializer, so it already holds the 30-second read and write timeouts.
     */
    private OkHttpClient.Builder builder = new OkHttpClient.Builder();
    protected OkHttpClient client = builder.connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
            .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
            .writeTimeout(30 * 1000, TimeUnit.MILLISECONDS)
            .build();
    /**
     * Set to true when a server reply carries code -1118 and false otherwise, either in
     * syncDownload or in TokenInterceptor's isExternDisk check; it keeps its last value between
     * requests.
     */
    private boolean noExternalPermission;

    public boolean isNoExternalPermission() {
        return noExternalPermission;
    }

    /**
     * Synchronized on the class, so two threads calling this at the same time cannot create two
     * instances.
     */
    public static synchronized HSOkHttp getInstance() {
        if (instance == null) {
            instance = new HSOkHttp();
        }
        return instance;
    }

    public static boolean isSaveGateWayLegal(String saveGateway) {
        if (saveGateway == null || saveGateway.equals("")) {
            return false;
        }
        boolean isLegal = saveGateway.trim().charAt(0) != '/';
        return isLegal;
    }

    /**
     * Only the connect timeout changes, because the new client is built from the same builder and
     * keeps its 30-second read and write timeouts. Requests already in flight keep running on the
     * client they were started with.
     */
    public void setConnectTime(long timeout) {
        client = builder.connectTimeout(timeout, TimeUnit.MILLISECONDS).build();
    }

    /*
     * 不做SSL校验
     */
    public SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new TrustAllCerts()}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception ignored) {
        }
        return ssfFactory;
    }

    public class TrustAllCerts implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    public static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };


    public void get(
            String url, Map<String, ?> param,
            IResponseHandler responseHandler) {
        get(null, url,param,responseHandler);
    }


    public void get(
            Object tag, String url, Map<String, ?> param,
            IResponseHandler responseHandler) {
        if(!isSaveGateWayLegal(url)){
            return;
        }
        if (param != null && param.size() > 0) {
            int markNum = 0;
            for (Map.Entry<String, ?> entry : param.entrySet()) {
                markNum++;
                if (markNum == 1) {
                    url += "?" + entry.getKey() + "=" + entry.getValue();
                } else {
                    url += "&" + entry.getKey() + "=" + entry.getValue();
                }
            }
        }
        // One millisecond timestamp serves both as the header value and as the key passed to
        // Http.recordEfficiencyInfo. Two requests started in the same millisecond therefore share
        // a key.
        long ts_start = System.currentTimeMillis();
        Request request;
        if (tag == null) {
            request = new Request.Builder().header("unique_name", "" + ts_start).url(url).build();
        } else {
            request = new Request.Builder().header("unique_name", "" + ts_start).url(url).tag(tag).build();
        }
        Http.recordEfficiencyInfo(url, ts_start);
        // The handler is bound to the main looper, so the IResponseHandler callbacks run on the UI
        // thread.
        client.newCall(request).enqueue(new MyCallback(new Handler(Looper.getMainLooper()), responseHandler));
    }

    /**
     * Blocking variant: it runs on the caller's thread, skips the gateway check and the efficiency
     * record, and returns null when execute throws. A non-null response is returned unread, so the
     * caller must consume or close it.
     */
    public Response get(
            Context context,String url,Map<String, String> param ){
        if (param != null && param.size() > 0) {
            int markNum = 0;
            for (Map.Entry<String, String> entry : param.entrySet()) {
                markNum++;
                if (markNum == 1) {
                    url += "?" + entry.getKey() + "=" + entry.getValue();
                } else {
                    url += "&" + entry.getKey() + "=" + entry.getValue();
                }
            }
        }
        long ts_start = System.currentTimeMillis();
        Request request;
        if (context == null){
            request = new Request.Builder().header("unique_name", "" + ts_start).url(url).build();
        } else {
            request = new Request.Builder().header("unique_name", "" + ts_start).url(url).tag(context).build();
        }
        Response response = null;
        try {
              response = client.newCall(request).execute();
        }catch (IOException e){
            e.printStackTrace();
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

        return response;
    }




    public void post(
            String url, Map<String, String> param,
            IResponseHandler responseHandler) {
        post(null,url,param,responseHandler);
    }

    /**
     * 发送参数为表单的post请求
     */
    public void post(
            Context context,String url, Map<String, String> param,
            IResponseHandler responseHandler) {
        // Builds a url-encoded form body from every entry. A null or empty map sends an empty
        // form, and the handler receives the result on the main thread through MyCallback.
        if(!isSaveGateWayLegal(url)){
            return;
        }
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (param != null && param.size() > 0) {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        long ts_start = System.currentTimeMillis();
        Request request;
        if(context==null){
            request = new Request.Builder().header("unique_name", "" + ts_start).url(url).post(formBuilder.build()).build();
        } else {
            request = new Request.Builder().header("unique_name", "" + ts_start).url(url).post(formBuilder.build()).tag(context).build();
        }
        Http.recordEfficiencyInfo(url, ts_start);
        client.newCall(request).enqueue(new MyCallback(new Handler(Looper.getMainLooper()), responseHandler));
    }

    /**
     * 发送参数为json字符串的post请求
     */
    public void post(
            Object context,String url,Map<String, ?> param,
            String json, IResponseHandler responseHandler) {
        if(!isSaveGateWayLegal(url)){
            return;
        }

        // The params go into the query string in the same way as in get, and the json string alone
        // becomes the body with type application/json; charset=utf-8.
        if (param != null && param.size() > 0) {
            int markNum = 0;
            for (Map.Entry<String, ?> entry : param.entrySet()) {
                markNum++;
                if (markNum == 1) {
                    url += "?" + entry.getKey() + "=" + entry.getValue();
                } else {
                    url += "&" + entry.getKey() + "=" + entry.getValue();
                }
            }
        }

        Request request;
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        long ts_start = System.currentTimeMillis();
        if (context == null){
            request = new Request.Builder()
                    .header("unique_name", "" + ts_start)
                    .url(url)
                    .post(body)
                    .build();
        }
        else {
            request = new Request.Builder()
                    .header("unique_name", "" + ts_start)
                    .url(url)
                    .post(body)
                    .tag(context)
                    .build();
        }
        Http.recordEfficiencyInfo(url, ts_start);
        client.newCall(request).enqueue(new MyCallback(new Handler(Looper.getMainLooper()), responseHandler));
    }

    /**
     * These overloads fill the missing tag or params with null and all delegate to the
     * five-argument multipart upload.
     */
    public void upload(String url, Map<String, File> files, IResponseHandler responseHandler) {
        upload(null, url, null, files, responseHandler);
    }

    public void upload(String url, Map<String, String> param, Map<String, File> files, IResponseHandler responseHandler) {
        upload(null, url, param, files, responseHandler);
    }

    public void upload(Object tag, String url, Map<String, File> files, IResponseHandler responseHandler) {
        upload(tag, url, null, files, responseHandler);
    }

    public void upload(Object tag, String url, Map<String, String> param, Map<String, File> files,
                       IResponseHandler responseHandler) {
        if(!isSaveGateWayLegal(url)){
            return;
        }
        // Each plain param becomes a part with only a Content-Disposition name header and a body
        // with no media type. Each file becomes a part named by its map key, with filename set to
        // File.getName() and content type application/octet-stream.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (param != null && !param.isEmpty()) {
            for (String key : param.keySet()) {
                builder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                        RequestBody.create(null, param.get(key)));
            }

        }
        if (files != null && !files.isEmpty()) {
            for (String key : files.keySet()) {
                File file = files.get(key);
                String fileName = file.getName();
                MediaType mediaType = MediaType.parse("application/octet-stream");
                RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                builder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"" + key + "\"; filename=\"" + fileName + "\""),
                        fileBody);
            }
        }
        Request request;
        long ts_start = System.currentTimeMillis();
        // The whole multipart body is wrapped in ProgressRequestBody together with the same
        // handler that MyCallback later receives.
        if (tag == null){
            request = new Request.Builder()
                    .header("unique_name", "" + ts_start)
                    .url(url)
                    .post(new ProgressRequestBody(builder.build(), responseHandler))
                    .build();
        }
        else {
            request = new Request.Builder()
                    .header("unique_name", "" + ts_start)
                    .url(url)
                    .post(new ProgressRequestBody(builder.build(), responseHandler))
                    .tag(tag)
                    .build();
        }
        Http.recordEfficiencyInfo(url, ts_start);
        client.newCall(request).enqueue(new MyCallback(new Handler(Looper.getMainLooper()), responseHandler));
    }

    /**
     * Unlike the multipart overload, this sends the single file as the raw request body, and the
     * params travel only in the query string.
     */
    public void upload(Object tag, String url, Map<String, ?> parm, File file, IResponseHandler responseHandler) {
        if(!isSaveGateWayLegal(url)){
            return;
        }
        if (parm != null && parm.size() > 0) {
            int markNum = 0;
            for (Map.Entry<String, ?> entry : parm.entrySet()) {
                markNum++;
                if (markNum == 1) {
                    url += "?" + entry.getKey() + "=" + entry.getValue();
                } else {
                    url += "&" + entry.getKey() + "=" + entry.getValue();
                }
            }
        }

        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        KLog.i("上传的url", url);
        Request request;
        long ts_start = System.currentTimeMillis();
        if (tag == null){
            request = new Request.Builder()
                    .header("unique_name", "" + ts_start)
                    .url(url)
                    .post(new ProgressRequestBody(fileBody, responseHandler))
                    .build();
        }
        else {
            request = new Request.Builder()
                    .header("unique_name", "" + ts_start)
                    .url(url)
                    .post(new ProgressRequestBody(fileBody, responseHandler))
                    .tag(tag)
                    .build();
        }
        Http.recordEfficiencyInfo(url, ts_start);
        client.newCall(request).enqueue(new MyCallback(new Handler(Looper.getMainLooper()), responseHandler));
    }

    public void download(
            String url, String fileDir, String fileName,
            DownloadResponseHandler responseHandler) {
        download(null,url,fileDir,fileName,responseHandler);
    }

    /**
     * Callbacks are posted through new Handler(), which binds to the looper of the thread calling
     * download rather than to the main looper. The calling thread must therefore have a Looper, or
     * the Handler constructor throws.
     */
    public void download(
            Object context,String url, final String fileDir, final String fileName,
            final DownloadResponseHandler downloadResponseHandler) {
        if(!isSaveGateWayLegal(url)){
            return;
        }
        Request request;
        long ts_start = System.currentTimeMillis();
        if (context == null){
            request = new Request.Builder().header("unique_name", "" + ts_start).url(url).build();
        } else {
            request = new Request.Builder().header("unique_name", "" + ts_start).url(url).tag(context).build();
        }
        Http.recordEfficiencyInfo(url, ts_start);
        // A derived client is built per download; newBuilder shares the original client's
        // dispatcher, so the cancel methods still find these calls. The network interceptor swaps
        // the body for ResponseProgressBody, so progress is reported while saveFile reads the
        // stream in MyDownloadCallback.
        client.newBuilder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response originalResponse = chain.proceed(chain.request());
                        return originalResponse.newBuilder()
                                .body(new ResponseProgressBody(originalResponse.body(), downloadResponseHandler))
                                .build();
                    }
                })
                .build()
                .newCall(request)
                .enqueue(new MyDownloadCallback(new Handler(), downloadResponseHandler, fileDir, fileName));
    }

    /**
     * Blocking download that returns the saved file, or null for a JSON reply, a non-2xx status or
     * any exception. It skips the gateway check and uses an application interceptor that wraps the
     * body in SyncDownloadResponseProgressBody for the callback.
     */
    public File syncDownload(
            Object context,String url, final String fileDir, final String fileName,
            final SyncDownloadProgressCallback callback) {
        Request request;
        long ts_start = System.currentTimeMillis();
        if (context == null) {
            request = new Request.Builder().header("unique_name", "" + ts_start).url(url).build();
        } else {
            request = new Request.Builder().header("unique_name", "" + ts_start).url(url).tag(context).build();
        }
        Http.recordEfficiencyInfo(url, ts_start);
        try {
            Response response = client.newBuilder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Response originalResponse = chain.proceed(chain.request());
                            ResponseBody responseBody = new SyncDownloadResponseProgressBody(originalResponse.body(), callback);
                            return originalResponse.newBuilder().body(responseBody).build();
                        }
                    })
                    .build()
                    .newCall(request)
                    .execute();
            if (response != null && response.isSuccessful()) {
                // Only a Content-Type header exactly equal to "application/json" counts as a JSON
                // reply. A value with parameters, such as "application/json; charset=utf-8", falls
                // through to saveFile.
                if (MediaType.parse("application/json").toString().equals(response.headers().get("Content-Type"))) {
                    String head = response.body().string();
                    XLog.e("cym7 share Download", "下载了json内容" + head, "head"+head);
                    try {
                        JSONObject jsonObject = new JSONObject(head);
                        //{"code":-1118}
                        if (jsonObject.getInt("code") == -1118) {
                            // The only side effect of a JSON reply is this flag: -1118 sets it,
                            // any other integer code clears it, and a body without a numeric code
                            // leaves it unchanged because the JSONException is caught.
                            noExternalPermission = true;
                        } else {
                            noExternalPermission = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
                return saveFile(response, fileDir, fileName);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks at both the dispatcher's waiting and running calls and cancels those whose request tag
     * equals obj. obj must not be null, since equals is called on it.
     */
    public void cancel(Object obj) {
        if (client != null) {
            for (Call call : client.dispatcher().queuedCalls()) {
                if (obj.equals(call.request().tag()))
                    call.cancel();
            }
            for (Call call : client.dispatcher().runningCalls()) {
                if (obj.equals(call.request().tag()))
                    call.cancel();
            }
        }

    }

    /**
     * Cancels every queued and running call on the dispatcher, whatever its tag.
     */
    public void cancel() {
        if (client != null) {
            client.dispatcher().cancelAll();
        }
    }

    public void cancelUpload() {
        if (client != null) {
            for (Call call : client.dispatcher().queuedCalls()) {
                if (UPLOAD_TAG.equals(call.request().tag()))
                    call.cancel();
            }
            for (Call call : client.dispatcher().runningCalls()) {
                if (UPLOAD_TAG.equals(call.request().tag()))
                    call.cancel();
            }
        }
    }


    public void cancelDownload() {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (DOWNLOAD_TAG.equals(call.request().tag()))
                call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (DOWNLOAD_TAG.equals(call.request().tag()))
                call.cancel();
        }
    }
    /**
     * Adapts OkHttp's Callback to IResponseHandler. It reads the body once on the worker thread,
     * logs the result, and then chooses the success path by the handler's runtime type:
     * JsonResponseHandler, GsonResponseHandler or RawResponseHandler. A handler of any other type
     * gets no success call.
     */
    private class MyCallback implements okhttp3.Callback {
        private Handler mHandler;
        private IResponseHandler mResponseHandler;

        public MyCallback(Handler handler, IResponseHandler responseHandler) {
            mHandler = handler;
            mResponseHandler = responseHandler;
        }

        @Override
        public void onFailure(Call call, final IOException e) {
            XLog.e("liuzf_task","内容Fail"+e.toString());
            HSLogUtil.e("onFailure",e);
            // The header is always present on requests built by this class. It is checked anyway
            // so that requests built elsewhere skip the efficiency log instead of passing null.
            // The logged length is the exception message length, or 0 when there is no message.
            String uniquename = call.request().header("unique_name");
            KLog.i("lhy", "=========== response_body: " + e);
            if( uniquename != null){
                if(e.getMessage() != null){
                    Http.writeEffectLog(null,"fail",e.getMessage().length(),uniquename);
                } else {
                    Http.writeEffectLog(null,"fail",0,uniquename);
                }
            }

            // Transport failures always report status 0 with the exception's toString() as the
            // message.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mResponseHandler.onFailure(0,e.toString());
                }
            });
        }

        @Override
        public void onResponse(final Call call, final Response response) throws IOException {
            String response_body = null;
            String uniquename = call.request().header("unique_name");
            // string() reads and closes the body, so the text is kept in response_body and every
            // branch below uses that copy. The efficiency log is written only when both the header
            // and a body exist.
            if(response.body()!= null) {
                response_body = response.body().string();
            }
            if(uniquename != null) {
                if(response_body != null)
                    Http.writeEffectLog("" + response.code(),"success",response_body.length(),uniquename);
            }
            XLog.e("liuzf_task","内容Successs"+response_body);
            if (response.isSuccessful()) {
                final String body = response_body;
                KLog.i("lhy", "=========== response_body: " + response_body);
                // A JSON parse failure becomes onFailure carrying the HTTP status and the raw
                // body. The JSONObject is built before posting, so the parse happens on the worker
                // thread.
                if (mResponseHandler instanceof JsonResponseHandler) {
                    if (response_body != null) {
                        try {
                            final JSONObject jsonObject = new JSONObject(response_body);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((JsonResponseHandler) mResponseHandler).onSuccess(response.code(), jsonObject);
                                }
                            });
                        } catch (JSONException e) {
                            HSLogUtil.e("onResponse fail parse jsonobject, body="+response_body);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mResponseHandler.onFailure(response.code(), "fail parse jsonobject, body=" + body);
                                }
                            });
                        }
                    }

                } else if (mResponseHandler instanceof GsonResponseHandler) {
                    // The app-level result code is cut from the raw text instead of parsed as
                    // JSON. A negative code means failure, and any code of 0 or more deserializes
                    // the body with Gson into the handler's getType(). onSuccess always receives
                    // the HTTP status, not the extracted code.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int code = 0;

                            try {
                                // Example: for {"code":-1004,"msg":"x"}, "code" is found at index
                                // 2, the colon after it at 7 and the first comma at 13.
                                // substring(8, 13) gives "-1004", so code becomes -1004 and
                                // onFailure(-1004, ...) is called. If the first comma comes before
                                // "code", strCode stays null and code stays 0, which counts as
                                // success.
                                if(body.contains("code") && body.contains(",")){
                                    String strCode = null;
                                    if(body.indexOf(",") > body.indexOf("code"))
                                    {
                                        strCode = body.substring(body.indexOf(":", body.indexOf("code"))+1,body.indexOf(",")).trim();
                                    }

                                    if(strCode != null) {
                                        if(strCode.contains("-"))
                                        {
                                            // A leading minus is removed and the rest is negated.
                                            // Any other non-numeric text throws
                                            // NumberFormatException, which the catch below reports
                                            // as onFailure with whatever code already held,
                                            // normally 0.
                                            code = 0-Integer.parseInt(strCode.substring(1));
                                        }
                                        else{
                                            code = Integer.parseInt(strCode);
                                        }
                                    }
                                }
                                else{
                                    // When the body has no "code" or no comma, the HTTP status,
                                    // such as 200, is used instead. It is never negative, so this
                                    // path always tries Gson.
                                    code = response.code();
                                }
                                KLog.i("jwf", "========= GsonResponseHandler retCode = " + code);
                                Gson gson = new Gson();
                                if( code >= 0) {
                                    Log.i("jwf", "========= GsonResponseHandler onSuccess");
                                    ((GsonResponseHandler) mResponseHandler).onSuccess(response.code(), gson.fromJson(body, ((GsonResponseHandler) mResponseHandler).getType()));
                                }
                                else
                                {
                                    KLog.i("jwf", "========= GsonResponseHandler onFailure");
                                    mResponseHandler.onFailure(code, "fail parse gson, body=" + body);
                                }
                            }catch (Exception e){
                                KLog.i("jwf", "========= GsonResponseHandler onFailure " + e.toString());
                                HSLogUtil.e("onResponse fail parse gson, body="+body,e);
                                mResponseHandler.onFailure(code, "fail parse gson, body=" + body);
                            }
                        }
                    });

                } else if (mResponseHandler instanceof RawResponseHandler) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((RawResponseHandler) mResponseHandler).onSuccess(response.code(), body);
                        }
                    });
                }
            } else {
                HSLogUtil.e("onResponse fail status="+response.code());
                // Any non-2xx status is reported with code 0, and the status appears only inside
                // the message text.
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
     * Adapts OkHttp's Callback to DownloadResponseHandler. A JSON body is treated as a server
     * error reply, while any other successful body is written to mFileDir/mFilename through
     * saveFile. Every result is posted through mHandler.
     */
    private class MyDownloadCallback implements okhttp3.Callback {
        private Handler mHandler;
        private DownloadResponseHandler mDownloadResponseHandler;
        private String mFileDir;
        private String mFilename;

        public MyDownloadCallback(
                Handler handler, DownloadResponseHandler responseHandler,
                String fileDir, String filename) {
            mHandler = handler;
            mDownloadResponseHandler = responseHandler;
            mFileDir = fileDir;
            mFilename = filename;
        }

        @Override
        public void onFailure(Call call, final IOException e) {
            HSLogUtil.e("onFailure",e);
            XLog.e("liuzf_task","内容Fail"+e.toString());
            KLog.i("lhy", "=========== response_body: " + e);
            String uniquename = call.request().header("unique_name");
            if( uniquename != null){
                if(e.getMessage() != null){
                    Http.writeEffectLog(null,"fail",e.getMessage().length(),uniquename);
                } else {
                    Http.writeEffectLog(null,"fail",0,uniquename);
                }
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDownloadResponseHandler.onFailure(e.toString());

                }
            });
        }

        @Override
        public void onResponse(final Call call, final Response response) throws IOException {
            KLog.i("lhy", "=========== response_body: " + response);
            // The JSON check runs before the status check and matches only an exact
            // "application/json" header. Code -1118 and code -2009 each map to their own failure
            // message, and JSON without those codes continues to the status check below.
            if (MediaType.parse("application/json").toString().equals(response.headers().get("Content-Type"))) {
                String head = response.body().string();
                XLog.e("liuzf_task","下载了json内容"+head);
                try {
                    JSONObject jsonObject = new JSONObject(head);
                    //{"code":-1118}
                    if (jsonObject.getInt("code") == -1118) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mDownloadResponseHandler.onFailure("outstorage_primission -1118");
                            }
                        });
                        return;
                    }
                    if (jsonObject.getInt("code") == -2009){
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mDownloadResponseHandler.onFailure("file not exist -2009");
                            }
                        });
                        return;
                    }
                } catch (JSONException e) {
                    // A JSON body that cannot be parsed or has no integer "code" is reported as
                    // "fail status=" plus the HTTP status.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDownloadResponseHandler.onFailure("fail status=" + response.code());
                        }
                    });
                    e.printStackTrace();
                    return;
                }

            }
            if (response.isSuccessful()) {
                XLog.e("liuzf_task","内容Successs"+response.body().contentLength());
                final File file;
                try {
                    // saveFile reads the body, which is wrapped by ResponseProgressBody through
                    // the network interceptor. Progress callbacks therefore happen while this call
                    // runs. Any exception it throws becomes onFailure, and onFinish is not called.
                    file = saveFile(response, mFileDir, mFilename);
                } catch (Exception e) {
                    HSLogUtil.e("onResponse saveFile fail",e);
                    KLog.i("jiangwz","TaskStop"+e.getMessage());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDownloadResponseHandler.onFailure("onResponse saveFile fail."+e.toString());
                        }
                    });

                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadResponseHandler.onFinish(file);
                    }
                });
            } else {
                HSLogUtil.e("onResponse fail status="+response.code());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadResponseHandler.onFailure("fail status=" + response.code());
                    }
                });
            }

        }
    }

    /**
     * Exceptions from FileUtil.saveFile propagate to the caller: MyDownloadCallback turns them
     * into onFailure, and syncDownload turns them into a null return.
     */
    private File saveFile(Response response, String fileDir, String filename) throws IOException {

        return FileUtil.saveFile(response, fileDir, filename);

    }

    /**
     * Looks the path's extension up in the JVM's file-name map and falls back to
     * application/octet-stream when the extension is unknown.
     */
    private String guessMimeType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(path);
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }

    /**
     * Plain blocking GET with no header, tag or efficiency record. It returns null on IOException,
     * and the caller owns the returned response and must close it.
     */
    public Response getRemoteFileResponse(String url) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Asks the HTTP gateway for the file's info and returns its "size". For example, {"size":1024}
     * yields 1024. A reply with code -2009 yields 0, any other code yields -1, and -1 is also
     * returned for an empty gateway, a non-2xx status, an I/O or JSON error, or JSON carrying
     * neither key.
     */
    public int getUploadedFileSize(final String remoteFilePath) {
        String uploadFileUrl = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if(uploadFileUrl!=null && !uploadFileUrl.equals("")){
            String action = "get_info";
            String access_token = ToolUtils.getH100Token();

            Map<String, String> param = new HashMap<>();

            param.put("action",action);
            param.put("access_token",access_token);
            param.put("path",remoteFilePath);

            String url = uploadFileUrl+"/rest/1.0/file";
            if (param != null && param.size() > 0) {
                int markNum = 0;
                for (Map.Entry<String, String> entry : param.entrySet()) {
                    markNum++;
                    if (markNum == 1) {
                        url += "?" + entry.getKey() + "=" + entry.getValue();
                    } else {
                        url += "&" + entry.getKey() + "=" + entry.getValue();
                    }
                }
            }

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            Response response = null;
            try {
                response = client.newCall(request).execute();
                // The finally block closes the response on every path, including the early returns
                // inside this block.
                if (response.isSuccessful()){
                    String uploadFileSize = response.body().string();
                    JSONObject jsonObj = new JSONObject(uploadFileSize);
                    if (jsonObj.has("code")) {
                        int retcode = jsonObj.getInt("code");
                        if (retcode == -2009) {
                            return 0;
                        }
                        return -1;
                    } else if (jsonObj.has("size")) {
                        return jsonObj.getInt("size");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }finally {
                if (response != null) {
                    response.close();
                }
            }
        }

        return -1;
    }

    /**
     * Blocking raw-body upload of one file to the gateway's file endpoint; it returns true only on
     * a 2xx status. The truncate flag adds append=yes, isLocalMode adds mode=1, and the append
     * value is sent as temp_suffix.
     */
    public boolean upload(String path, File file, long append, boolean truncate, boolean isLocalMode) {

        String uploadFileUrl = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String action = "upload";
        String access_token = ToolUtils.getH100Token();

        Map<String, String> param = new HashMap<>();
        if (truncate == true) {
            param.put("append","yes");
        }
        if (isLocalMode == true){
            param.put("mode","1");
        }
        param.put("action",action);
        param.put("access_token",access_token);
        param.put("path",path);
        param.put("temp_suffix",""+append);
        // lastModified() is in milliseconds since the epoch, and it is 0 when the file does not
        // exist.
        param.put("mtime",""+file.lastModified());

        String url = uploadFileUrl+"/rest/1.0/file";
        if (param != null && param.size() > 0) {
            int markNum = 0;
            for (Map.Entry<String, String> entry : param.entrySet()) {
                markNum++;
                if (markNum == 1) {
                    url += "?" + entry.getKey() + "=" + entry.getValue();
                } else {
                    url += "&" + entry.getKey() + "=" + entry.getValue();
                }
            }
        }
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);

        Request request = new Request.Builder()
                .url(url)
                .post(fileBody)
                .build();

        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                KLog.i("cym7","文件上传成功");
                response.close();
                // On success the local file is deleted after the response is closed, so callers
                // must not expect it to exist once this returns true.
                file.delete();
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }



    /**
     * Application-level interceptor that inspects each JSON reply's "code". On -1004 it may
     * re-login and replay the request with a new access_token. On -1100 and -1118 it runs
     * HSH100Util failure handling on the top activity, and -1118 also sets noExternalPermission.
     * When the network call itself fails, it can reroute the request to the local address through
     * newRequest.
     */
    class TokenInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            String newToken;
            RequestBody body;
            Response response = null;
            Request request = null;
            try{
                request = chain.request();
                response = chain.proceed(request);
            }catch (Exception e){
                // Only when HSH100Util.isOutVisit is set is the failed request repeated through
                // newRequest with the same URL and body; otherwise the original exception
                // propagates. Either way this branch returns at once and skips the code checks
                // below.
                if (HSH100Util.isOutVisit == true){
                    body = request.body();
                    response = newRequest(request.url().toString(), body);
                }else {
                    throw e;
                }
                return response;
            }
            // Reading the body with string() consumes it. That is why every branch below that
            // keeps this response rebuilds it with ResponseBody.create from the saved text and
            // type; returning the original would hand downstream an already consumed body.
            MediaType sMediaType = response.body().contentType();
            String content = response.body().string();
            KLog.e("Intercept", content);

            String url = request.url().toString();
            KLog.e("HSH100OkHttp", "Intercept : " + url);

            // Stays null when the body is not a JSON object or has no "code". Then no check below
            // matches, and the response passes through with its rebuilt body.
            String code = null;

            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(content);
                if (jsonObj != null && jsonObj.has("code") == true) {
                    code = jsonObj.getString("code");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isTokenExpired(code)) {
                String oldToken = "";
                boolean isLogin = true;
                HSDeviceBean deviceBean = null;
                // A missing device bean or any exception from its getters means not logged in, so
                // the expired reply is returned unchanged.
                try {
                    deviceBean =HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                    if (deviceBean.getIsLogin()==1){
                        isLogin = true;
                    }else {
                        isLogin = false;
                    }
                } catch (Exception e) {
                    isLogin = false;
                }
                KLog.e("Intercept", "isH100Login：" + isLogin);
                if (isLogin) {
                    String userName = deviceBean.getUserId();
                    KLog.e("Intercept", "userName：" + userName);
                    // 13 is the length of "access_token=", so the slice starts right after that
                    // key. It is 43 characters long, or 50 when the user id is not empty. If the
                    // slice is out of range, the cached token from ToolUtils.getH100Token() is
                    // used instead.
                    int forward = 13;
                    int back = 56;
                    if (!ToolUtils.isEmpty(userName)){
                         back = 63;
                    }
                    try {
                        oldToken = url.substring(url.indexOf("access_token=") + forward, url.indexOf("access_token=") + back);
                    } catch (Exception e) {
                        e.printStackTrace();
                        oldToken = ToolUtils.getH100Token();
                    }
                    // isNeedRefreshToken gates the re-login. getNewToken sets it false after a
                    // non-zero login code, so later expired replies are passed through without
                    // another login until something sets the flag true again.
                    if (HSApplication.getInstance().isNeedRefreshToken) {
                        newToken = getNewToken();
                    } else {
                        newToken = null;
                    }
                    // With no old token, the new one is inserted right after "access_token=";
                    // otherwise String.replace swaps every occurrence of the old token in the URL.
                    // The rebuilt request is proceeded on the same chain, and its fresh response
                    // is returned as it is.
                    if (newToken != null) {
                        if ("".equals(oldToken)) {
                            url = url.replace("access_token=", "access_token=" + newToken);
                        } else {
                            url = url.replace(oldToken, newToken);
                        }

                        Request.Builder builder = chain.request().newBuilder().url(url);
                        Request newRequest = builder.build();
                        response = chain.proceed(newRequest);

                    } else {
                        response = response.newBuilder().body(ResponseBody.create(sMediaType, content)).build();
                    }
                } else {
                    response = response.newBuilder().body(ResponseBody.create(sMediaType, content)).build();
                }
            } else if (isUnReactive(code)) {
                // The failure handling is posted to the UI thread of whichever activity is on top
                // at that moment. If no activity is on top, it is skipped, and the rebuilt
                // response is still returned.
                final Activity activity = HSApplication.getInstance().lifeCycle.getTopActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HSH100Util.responseFailureProc(activity, "-1100");
                    }
                });
                response = response.newBuilder().body(ResponseBody.create(sMediaType, content)).build();
            } else if (isExternDisk(code)) {
                // isExternDisk is reached only when the code is neither -1004 nor -1100, because
                // the checks form an else-if chain. noExternalPermission is therefore left
                // unchanged on those two codes.
                final Activity activity = HSApplication.getInstance().lifeCycle.getTopActivity();
                if (activity!=null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HSH100Util.responseFailureProc(activity, "-1118");
                        }
                    });
                }
                response = response.newBuilder().body(ResponseBody.create(sMediaType, content)).build();
            } else {
                 response = response.newBuilder().body(ResponseBody.create(sMediaType, content)).build();
            }
            return response;
        }

        // 根据Response，判断Token是否失效
        private boolean isTokenExpired(String code) {
            // Codes are compared as strings, so "-1004" matches but a JSON value such as -1004.0
            // would not, since getString keeps its text form.
            boolean isExpired = false;
            if ("-1004".equals(code)) {
                isExpired = true;
            }
            return isExpired;
        }

        private boolean isUnReactive(String code) {
            boolean isExpired = false;
            if ("-1100".equals(code)) {
                isExpired = true;
            }
            return isExpired;
        }

        // 没有外部存储权限时置位标记
        private boolean isExternDisk(String code) {
            // Besides answering the question, this updates the shared noExternalPermission flag on
            // every call: true for "-1118" and false for anything else, including null.
            boolean isDisk = false;
            if ("-1118".equals(code)) {
                isDisk = true;
                noExternalPermission = true;
            } else {
                noExternalPermission = false;
            }
            return isDisk;
        }
    }

    /**
     * Retries a request against the local address built from FileConstants.H100TUTKPORTHTTP, using
     * a throwaway client with 15-second timeouts. A body means POST and no body means GET.
     * Exceptions are rethrown.
     */
    private Response newRequest(String url, RequestBody body) throws IOException {
        Response response = null;
        String localUrl = "http://127.0.0.1" + FileConstants.H100TUTKPORTHTTP;
        try{
            url = url.replace(url.substring(0, url.indexOf("/rest")), localUrl);

            // Both stored gateways are switched to the local address before the retry is sent, so
            // later requests built from the stored gateways also go local, even if this retry
            // fails.
            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "saveGateway", localUrl);
            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "httpsSaveGateway", "https://127.0.0.1" + FileConstants.H100TUTKPORTHTTPS);

            OkHttpClient temClient = new OkHttpClient.Builder()
                    .connectTimeout(15 * 1000, TimeUnit.MILLISECONDS)
                    .readTimeout(15 * 1000, TimeUnit.MILLISECONDS)
                    .writeTimeout(15 * 1000, TimeUnit.MILLISECONDS)
                    .build();

            Request request;
            if (body!=null) {
                request= new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();
            }else{
                request = new Request.Builder()
                        .url(url)
                        .build();
            }
            response = temClient.newCall(request).execute();
        }catch (Exception e){
            throw e;
        }
        return response;
    }

    /**
     * 刷新token,将新的access_token填充到本地已缓存的值中
     */
    public synchronized String getNewToken() {
        // Synchronized on the singleton, so concurrent interceptors run at most one login at a
        // time. It logs in through the HTTPS gateway with the stored credentials, saves the
        // returned token and the server's clock offset, and returns the refreshed token. It
        // returns null when there is no device, no gateway, no token in the reply, or any
        // exception.
        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTPS);
        KLog.e("Intercept", "saveGateway：" + saveGateway);
        String loginUrl;
        Map<String, String> parm = null;
        String password = "";
        String userName = "";
        String aesPassword = "";
        HSDeviceBean deviceBean = null;
        deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (deviceBean == null) {
            return null;
        }
        aesPassword = deviceBean.getPassword();
        userName = deviceBean.getUserName();

        try {
            // If decryption fails, the password is left out of the login JSON entirely rather than
            // sent as an empty string.
            password = AESEncryptor.decrypt(FileConstants.H100_SEED,aesPassword);
        } catch (Exception e) {
            e.printStackTrace();
            KLog.e("Intercept", e.toString());
            password = null;
        }

        if (ToolUtils.isEmpty(saveGateway)) {
            return null;
        }
        parm = new HashMap<>();
        // An empty stored user name falls back to "admin", while a null one is put into the map as
        // null.
        if ("".equals(userName)){
            parm.put("user_name", "admin");
        }else {
            parm.put("user_name", userName);
        }
        if(password!=null) {
            parm.put("password", password);
        }
        Gson gson = new Gson();
        String json = gson.toJson(parm);
        // These device types also send the current time in whole seconds, the time-zone offset and
        // the default time-zone ID. %2B is the URL-encoded '+', so an offset of 8 gives "UTC%2B8",
        // while -5 gives "UTC-5" and 0 gives "UTC0".
        if(StringDeviceUitl.isH90Device() || StringDeviceUitl.isH101Device())
        {
            int mTimeZone = HSW100Util.getCurrentTimeZone();
            long now = System.currentTimeMillis();
            loginUrl = saveGateway + "/rest/1.1/login?action=login&time=" + String.valueOf(now/1000);
            if(mTimeZone > 0)
                loginUrl += "&time_zone=" + "UTC%2B" + mTimeZone;
            else
                loginUrl += "&time_zone=" + "UTC" + mTimeZone;

            loginUrl += "&time_city=" + TimeZone.getDefault().getID();

        }else{
            loginUrl = saveGateway + "/rest/1.1/login?action=login";
        }

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        OkHttpClient temClient = new OkHttpClient().newBuilder()
                .sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory())
                .hostnameVerifier(HSOkHttp.DO_NOT_VERIFY)
                .build();

        try {
            Request request = new Request.Builder()
                    .url(loginUrl)
                    .post(body)
                    .build();
            Response response = temClient.newCall(request).execute();
            String httpResponse;

            httpResponse = response.body().string();

            JSONObject jsonObj = new JSONObject(httpResponse);
            if (jsonObj.has("code")) {
                final String code = jsonObj.getString("code");
                KLog.e("Intercept", "code：" + code);

              // Any non-"0" login code turns off further automatic refresh and hands the code to
              // HSH100Util.responseFailureProc on the top activity. "0" turns refresh back on. A
              // reply without "code" leaves the flag unchanged.
              if (!  "0".equals(code)) {
                HSApplication.getInstance().isNeedRefreshToken = false;
                final Activity activity = HSApplication.getInstance().lifeCycle.getTopActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HSH100Util.responseFailureProc(activity, code);
                    }
                });
            } else {
                HSApplication.getInstance().isNeedRefreshToken = true;
            }

            }
            // The token is read from the key "access_token code" exactly as the code spells it.
            // Without that key, the method falls through and returns null.
            if (jsonObj.has("access_token code")) {

                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100AccessToken", jsonObj.getString("access_token code"));
                // Stores the server's clock lead in seconds. For example, a server "time" of 1000
                // against a local 990 seconds stores "10".
                String loginTime = String.valueOf(jsonObj.getLong("time") - System.currentTimeMillis() / 1000);
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100LeadTime", loginTime);
                String newAccessToken = ToolUtils.getH100Token();
                return newAccessToken;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
