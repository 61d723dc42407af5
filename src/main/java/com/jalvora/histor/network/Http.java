/*
 * Wraps one OkHttpClient so the app can send GET, form, JSON, multipart and raw-file requests to
 * the device gateway, and adds blocking helpers for uploads, downloads, size queries and token
 * login. Most asynchronous helpers stamp a request with a unique_name header holding its start
 * time in milliseconds. They store an efficiency record under that key and close it in
 * writeEffectLog when MyCallback or MyDownloadCallback fires. TokenInterceptor and CodeInterceptor
 * read each reply's JSON code to refresh tokens, reroute failing calls, or start disk-repair and
 * reactivation flows. The failure counters, needCall and the static dialogIsShow are the state
 * these paths share.
 */
package com.jalvora.histor.network;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFeedBackBean;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.feedback.HSFeedbackActivity;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.NetUtils;
import com.jalvora.histor.login.FileSystemParser;
import com.jalvora.histor.login.HSFileSystemActivity;
import com.jalvora.histor.login.HSH90InstallStep1Activity;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.body.ProgressRequestBody;
import com.jalvora.histor.network.body.ProgressResponseBody;
import com.jalvora.histor.network.body.ResponseProgressBody;
import com.jalvora.histor.network.body.SyncDownloadResponseProgressBody;
import com.jalvora.histor.network.efficiency.EfficiencyManager;
import com.jalvora.histor.network.efficiency.RequestEfficiencyBean;
import com.jalvora.histor.network.mqtt.HSMqttFilterInterceptor;
import com.jalvora.histor.network.mqtt.util.HSUrlUtil;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.IResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.network.response.RawResponseHandler;
import com.jalvora.histor.network.response.ResponseHandler;
import com.jalvora.histor.network.response.SyncDownloadProgressCallback;
import com.jalvora.histor.statistics.traffic.HSTrafficManager;
import com.jalvora.histor.ui.activities.HSWelcomeActivity;
import com.jalvora.histor.ui.activities.h101.HSRecoveryOrReuseSystemActivity;
import com.jalvora.histor.ui.activities.h101.HSRecoverySystemActivity;
import com.jalvora.histor.ui.core.common.ServerUploadManager;
import com.jalvora.histor.ui.view.NewDialog;
import com.jalvora.histor.utils.AESEncryptor;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSLogUtil;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.nio.charset.Charset;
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
import okhttp3.Callback;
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
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http interface
 */

public class Http {
    /**
     * Built once in the constructor and used by every instance method except getNewToken,
     * newRequest and the disk-repair poll, which make their own clients. download and syncDownload
     * call newBuilder on it, which in OkHttp keeps the same dispatcher, so the cancel methods
     * still reach those calls.
     */
    private OkHttpClient client;

    /**
     * cancelUpload cancels only calls whose request tag equals this string, so an upload can be
     * cancelled this way only if the caller passed this constant as the Object tag.
     */
    public static final String UPLOAD_TAG      = "upload_tag";
    /**
     * Matched by cancelDownload in the same way, through the tag given to download or
     * syncDownload.
     */
    public static final String DOWNLOAD_TAG      = "download_tag";
    /**
     * Cleared by CodeInterceptor when it starts the repair-status request and set back only by
     * that request's onFinish or onFailure, so while a poll is open further -2605 replies start
     * nothing.
     */
    private boolean needCall = true; // 保证 -2605 状态时只发起一个磁盘修复状态请求
    /**
     * Counts transport exceptions seen by TokenInterceptor while MQTT is usable; any reply other
     * than a BaseOne-offline code resets it, and passing 10 turns MQTT off and resets it.
     */
    private int mqttFailCount = 0;
    /**
     * Counts BaseOne failures, both thrown exceptions and replies with code 604; past 5, that is
     * on the sixth, BaseOne is switched off and the count restarts at 0.
     */
    private int baseOneFailCount = 0;
    /**
     * Timeouts are given in seconds and turned into milliseconds, so connect = 15 gives a 15000 ms
     * connect timeout.
     */
    Http(int connect, int read, int write){
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Application interceptors run in the order added on the way out and in reverse on the way
        // back, so a reply reaches HSMqttFilterInterceptor, then CodeInterceptor, then
        // TokenInterceptor, then the logger. Each of the two body-reading interceptors must
        // therefore rebuild the body it consumed for the next one.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true) //连接失败后是否重新连接
                .addNetworkInterceptor(new StethoInterceptor())
                .addInterceptor(loggingInterceptor)
                .addInterceptor(new TokenInterceptor())
                .addInterceptor(new CodeInterceptor())
                .addInterceptor(new HSMqttFilterInterceptor(false))
                // 设置超时时间
                .connectTimeout(connect * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(read * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(write * 1000, TimeUnit.MILLISECONDS);
        client = builder.build();
    }

    //创建信任所有证书的SSLSocketFactory
    public SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[] { new TrustAllCerts() }, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception ignored) {
        }
        return ssfFactory;
    }
    //实现X509TrustManager接口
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


    /**
     * Blocks the calling thread. Any HTTP status comes back as a Response the caller must close,
     * and only an IOException yields null. No unique_name header is set, so no efficiency record
     * is kept.
     */
    public Response getRemoteFileResponse(String baseurl) {
        Request request = new Request.Builder().url(baseurl).build();
        try {
            return client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取远程文件大小，返回码为 -2009 时返回0，失败返回-1
     * @param path 远程文件路径
     */
    public int getUploadedFileSize(String path){
        String getinfoUrl = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String accessToken = ToolUtils.getH100Token();
        // 参数
        java.util.Map<String, String> params = new HashMap<>();
        params.put("action","get_info");
        params.put("access_token", accessToken);
        params.put("path", path);
        StringBuilder urlSb = new StringBuilder(getinfoUrl).append("/rest/1.0/file");
        if(params.size()>0){
            // The first entry gets '?' and the rest '&'. HashMap iteration order is unspecified,
            // so the order of action, access_token and path in the query may vary; values are
            // appended exactly as given.
            int index = 0;
            for (java.util.Map.Entry<String, String> entry : params.entrySet()) {
                urlSb.append((index == 0) ? "?" : "&")
                        .append(entry.getKey())
                        .append("=")
                        .append(entry.getValue());
                index++;
            }
        }
        Request request = new okhttp3.Request.Builder().url(urlSb.toString()).build();
        Response response = null;

        try {
            response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                // string() reads the whole body into memory; the finally block still closes the
                // response on every return path.
                String responseStr = response.body().string();
                JSONObject responseJson = new JSONObject(responseStr);
                if (responseJson.has("code")) {
                    int code = responseJson.getInt("code");
                    if(code == -2009){
                        return 0;
                    }
                    return -1;
                } else {
                    if (responseJson.has("size")) {
                        return responseJson.getInt("size");
                    }
                }
            } else {
                return -1;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return -1;
    }

    /**
     * Passing a bare null picks the get(Context, ...) overload, because Java prefers the more
     * specific parameter type, so callbacks are delivered on the main looper.
     */
    public void get(String url, java.util.Map<String, String> params, IResponseHandler responseHandler) {
        this.get(null, url, params, responseHandler);
    }

    /**
     * Bypasses the efficiency bookkeeping and MyCallback: no unique_name header is added and
     * callBack runs on an OkHttp worker thread, not the main thread.
     */
    public void get(String url, Callback callBack) {
        Request request = new okhttp3.Request.Builder().url(url).build();
        client.newCall(request).enqueue(callBack);
    }

    /**
     * Runs the caller's prebuilt request synchronously and reports only the outcome into failInfo.
     * Any HTTP status counts as success. Any exception marks failure with e.toString() as the
     * reason, including one raised while reading the body.
     */
    public void get(Request request, HSFeedBackBean.RequireFailInfo failInfo){
        try {
            Response response = client.newCall(request).execute();
            // unique_name is read back from the request itself, so only requests built with that
            // header close an efficiency record; the body is read only to measure its length for
            // the log.
            String unique_name = request.header("unique_name");
            if(unique_name != null) {
                Http.writeEffectLog("" + response.code(), "success", response.body().string().length(), unique_name);
            }
            failInfo.setResultType("success");
        } catch (Exception e) {
            e.printStackTrace();
            failInfo.setReqFailReason(e.toString());
            String unique_name = request.header("unique_name");
            failInfo.setResultType("fail");
            if (unique_name != null) {
                // On failure the logged size is the length of the exception message, or 0 when it
                // has none.
                if(e.getMessage()!=null) {
                    Http.writeEffectLog(null, "fail", e.getMessage().length(), unique_name);
                }else {
                    Http.writeEffectLog(null, "fail", 0, unique_name);
                }
            }
        }

    }

    /**
     * Appends params to url by plain string concatenation, and the first pair always starts with
     * '?', so url is expected to carry no query of its own; values are added unencoded.
     */
    public void get(Context tag, String url, java.util.Map<String, String> params, IResponseHandler responseHandler) {
        if(params != null){
            if(params.size()>0){
                int index = 0;
                for (Map.Entry<String,String> entry : params.entrySet()){
                    if(index == 0){
                        url += "?" + entry.getKey() + "=" + entry.getValue();
                    }else {
                        url += "&" + entry.getKey() + "=" + entry.getValue();
                    }
                    index++;
                }
            }
        }
        Request request = null;
        // One timestamp serves as both the unique_name header and the efficiency-map key: a start
        // of 5000 ms gives header "5000" and key "5000", which is how the callback later finds the
        // record.
        long startTime = System.currentTimeMillis();
        try {
            if (tag==null){
                request = new okhttp3.Request.Builder().header("unique_name", startTime + "").url(url).build();
            }else {
                request = new okhttp3.Request.Builder().header("unique_name", startTime + "").url(url).tag(tag).build();
            }
        } catch (IllegalArgumentException e){
            e.printStackTrace();
            return;
        } catch (Exception e){
            e.printStackTrace();
            return;
        }

        KLog.e("testrequest", "start request: " + request + " header: " + request.header("unique_name"));

        // Recorded before enqueue so the record already exists when the callback calls
        // writeEffectLog.
        recordEfficiencyInfo(url,startTime);
        // The handler is bound to the main looper, so this overload can be called from any thread
        // and responseHandler always runs on the UI thread.
        client.newCall(request).enqueue(new MyCallback(new Handler(Looper.getMainLooper()), responseHandler));
    }

    /**
     * Blocking version. It returns the raw Response, which the caller must close, or null when
     * execution fails. The request is built outside the try, so a malformed URL throws to the
     * caller instead of returning null.
     */
    public Response get(Context tag, String url, java.util.Map<String, String> params){
        if(params != null){
            if(params.size()>0){
                int index = 0;
                for (Map.Entry<String,String> entry : params.entrySet()){
                    if(index == 0){
                        url += "?" + entry.getKey() + "=" + entry.getValue();
                    }else {
                        url += "&" + entry.getKey() + "=" + entry.getValue();
                    }
                    index++;
                }
            }
        }
        Request request = null;
        long startTime = System.currentTimeMillis();
        if (tag==null){
            request = new okhttp3.Request.Builder().header("unique_name", startTime + "").url(url).build();
        }else {
            request = new okhttp3.Request.Builder().header("unique_name", startTime + "").url(url).tag(tag).build();
        }

        recordEfficiencyInfo(url,startTime);
        try {
            return client.newCall(request).execute();
        } catch (IOException e){
            e.printStackTrace();
        } catch (IllegalArgumentException e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Unlike the Context overload, new Handler() binds to the calling thread's looper, so
     * callbacks come back on that thread. On a thread without a looper the constructor throws, the
     * catch swallows it, and responseHandler is never called.
     */
    public void get(Object tag, String url, java.util.Map<String, String> params, IResponseHandler responseHandler) {
        if(params != null){
            if(params.size()>0){
                int index = 0;
                for (Map.Entry<String,String> entry : params.entrySet()){
                    if(index == 0){
                        url += "?" + entry.getKey() + "=" + entry.getValue();
                    }else {
                        url += "&" + entry.getKey() + "=" + entry.getValue();
                    }
                    index++;
                }
            }
        }
        try {
            Request request;
            long startTime = System.currentTimeMillis();
            if (tag == null)
                request = new okhttp3.Request.Builder().header("unique_name", startTime + "").url(url).build();
            else request = new okhttp3.Request.Builder().header("unique_name", startTime + "").url(url).tag(tag).build();
            recordEfficiencyInfo(url, startTime);
            client.newCall(request).enqueue(new MyCallback(new Handler(), responseHandler));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Null resolves to post(Context, ...), the only four-argument post.
     */
    public void post(String url, java.util.Map<String, String> params, IResponseHandler responseHandler) {
        this.post(null, url, params, responseHandler);
    }

    /**
     * Sends params as an application/x-www-form-urlencoded body; null or empty params send an
     * empty form. Callbacks come back on the calling thread's looper. Any exception while building
     * or enqueuing, including a caller thread with no looper, is swallowed without notifying
     * responseHandler.
     */
    public void post(Context tag, String url, java.util.Map<String, String> params, IResponseHandler responseHandler) {
        FormBody.Builder builder = new FormBody.Builder();
        if (null != params && params.size() > 0) {
            for (java.util.Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        Request request;
        long startTime = System.currentTimeMillis();
        try {
            if (tag == null)
                request = new okhttp3.Request.Builder().header("unique_name", startTime + "").url(url).post(builder.build()).build();
            else
                request = new okhttp3.Request.Builder().header("unique_name", startTime + "").url(url).post(builder.build()).tag(tag).build();
            recordEfficiencyInfo(url, startTime);
            client.newCall(request).enqueue(new MyCallback(new Handler(), responseHandler));
        }catch (IllegalArgumentException e) {
        e.printStackTrace();
    }catch (Exception e) {
        e.printStackTrace();
    }
    }

    /**
     * Puts params in the query string and json in the body with a UTF-8 JSON content type. The
     * efficiency record is built from url without the appended query.
     */
    public void post(Context tag, String url, java.util.Map<String, String> params, String json, IResponseHandler responseHandler) {
        String requestUrl = url;
        if (params != null && params.size() > 0) {
            StringBuilder urlSb = new StringBuilder(url);
            int index = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (index == 0) {
                    urlSb.append("?").append(entry.getKey()).append("=").append(entry.getValue());
                } else {
                    urlSb.append("&").append(entry.getKey()).append("=").append(entry.getValue());
                }
                index++;
            }
            requestUrl = urlSb.toString();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = null;
        long startTime = System.currentTimeMillis();
        try {
            if (tag == null)
                request = new okhttp3.Request.Builder().header("unique_name", startTime + "").url(requestUrl).post(requestBody).build();
            else
                request = new okhttp3.Request.Builder().header("unique_name", startTime + "").url(requestUrl).post(requestBody).tag(tag).build();

            recordEfficiencyInfo(url, startTime);
            Call call = client.newCall(request);
            call.enqueue(new MyCallback(new Handler(), responseHandler));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 上传单个/多个文件
     */
    public void upload(String url, Map<String, File> files, IResponseHandler responseHandler) {
        // Null params and a Map of files route to the Context multipart overload below, which
        // reports upload progress through responseHandler.
        this.upload(null, url,null, files, responseHandler);
    }

    public void upload(String url, Map<String, String> params, Map<String, File> files, IResponseHandler responseHandler) {
        this.upload(null, url, params, files, responseHandler);
    }
    public void upload(Context tag, String url, Map<String, File> files, IResponseHandler responseHandler) {
        this.upload(tag, url, null, files, responseHandler);
    }

    /**
     * Builds a multipart/form-data body: one untyped part per param, then one
     * application/octet-stream part per file, named by its map key, with File.getName() as
     * filename. Part order follows keySet iteration. The whole body is wrapped in
     * ProgressRequestBody so responseHandler hears of bytes written. Building happens outside any
     * try, so a null File in files, or a caller thread without a looper, throws to the caller.
     */
    public void upload(Context tag, String url, Map<String, String> params, Map<String, File> files, IResponseHandler responseHandler) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        if(null!=params && params.size()>0){
            for (String key : params.keySet()) {
                builder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                        RequestBody.create(null, params.get(key)));
                Log.d("upload params: ", params.get(key));
            }
        }
        if(null!=files && !files.isEmpty()){
            for (String key : files.keySet()) {
                Log.d("jwfupload", "upload: key:" + key);
                File file = files.get(key);
                String fileName = file.getName();
                Log.d("jwfupload", "upload: fileName:" + fileName);
                Log.d("jwfupload", "upload: mediaType:" + MediaType.parse("application/octet-stream"));
                RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                builder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"" + key + "\"; filename=\"" + fileName + "\""),
                        fileBody);
            }
        }
        Request request = null;
        long startTime = System.currentTimeMillis();
        if (tag == null)
            request = new okhttp3.Request.Builder().header("unique_name", startTime + "").url(url).post(new ProgressRequestBody(builder.build(), responseHandler)).build();
        else
            request = new okhttp3.Request.Builder().header("unique_name", startTime + "").url(url).post(new ProgressRequestBody(builder.build(), responseHandler)).tag(tag).build();
        recordEfficiencyInfo(url,startTime);

        client.newCall(request).enqueue(new MyCallback(new Handler(), responseHandler));
    }

    /**
     * Sends file itself as the raw request body, not multipart, with params in the query. The
     * record uses url without that query, unlike the Object overload, which records the full URL.
     */
    public void upload(Context tag, String url, Map<String, String> params, File file, IResponseHandler responseHandler) {
        String requestUrl = url;
        if (params != null && params.size() > 0) {
            StringBuilder urlSb = new StringBuilder(url);
            int index = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (index == 0) {
                    urlSb.append("?").append(entry.getKey()).append("=").append(entry.getValue());
                } else {
                    urlSb.append("&").append(entry.getKey()).append("=").append(entry.getValue());
                }
                index++;
            }
            requestUrl = urlSb.toString();
        }
        RequestBody part = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        Request request = null;
        long startTime = System.currentTimeMillis();
        if (tag == null)
            request = new okhttp3.Request.Builder().header("unique_name", startTime + "").url(requestUrl).post(new ProgressRequestBody(part, responseHandler)).build();
        else
            request = new okhttp3.Request.Builder().header("unique_name", startTime + "").url(requestUrl).post(new ProgressRequestBody(part, responseHandler)).tag(tag).build();
        recordEfficiencyInfo(url,startTime);
        client.newCall(request).enqueue(new MyCallback(new Handler(), responseHandler));
    }


    /**
     * 上传单个/多个文件
     */
    public void upload(Object tag, String url, Map<String, File> files, IResponseHandler responseHandler) {
        // tag is typed Object here, so this resolves to the Object multipart overload.
        this.upload(tag, url, null, files, responseHandler);
    }


    /**
     * Same multipart layout as the Context overload. The only difference is the tag type, which
     * lets callers pass a String such as UPLOAD_TAG so cancelUpload can find the call.
     */
    public void upload(Object tag, String url, Map<String, String> params, Map<String, File> files, IResponseHandler responseHandler) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        if (null != params && !params.isEmpty()) {
            for (String key : params.keySet()) {
                builder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                        RequestBody.create(null, params.get(key)));
                Log.d("upload params: ", params.get(key));
            }
        }
        if (null != files && !files.isEmpty()) {
            for (String key : files.keySet()) {
                Log.d("jwfupload", "upload: key:" + key);
                File file = files.get(key);
                String fileName = file.getName();
                Log.d("jwfupload", "upload: fileName:" + fileName);
                Log.d("jwfupload", "upload: mediaType:" + MediaType.parse("application/octet-stream"));
                RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                builder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"" + key + "\"; filename=\"" + fileName + "\""),
                        fileBody);
            }
        }
        Request request = null;
        long startTime = System.currentTimeMillis();
        if (tag == null)
            request = new okhttp3.Request.Builder().header("unique_name", startTime + "").url(url).post(new ProgressRequestBody(builder.build(), responseHandler)).build();
        else
            request = new okhttp3.Request.Builder().header("unique_name", startTime + "").url(url).post(new ProgressRequestBody(builder.build(), responseHandler)).tag(tag).build();
        recordEfficiencyInfo(url, startTime);

        client.newCall(request).enqueue(new MyCallback(new Handler(), responseHandler));
    }

    /**
     * Reassigns url to include the query before recording, so the efficiency record sees the
     * parameters too.
     */
    public void upload(Object tag, String url, Map<String, String> params, File file, IResponseHandler responseHandler) {
        if (params != null && params.size() > 0) {
            StringBuilder urlSb = new StringBuilder(url);
            int index = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (index == 0) {
                    urlSb.append("?").append(entry.getKey()).append("=").append(entry.getValue());
                } else {
                    urlSb.append("&").append(entry.getKey()).append("=").append(entry.getValue());
                }
                index++;
            }
            url = urlSb.toString();
        }

        RequestBody part = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        KLog.i("上传的url", url);
        Request request = null;
        long startTime = System.currentTimeMillis();
        if (tag == null)
            request = new okhttp3.Request.Builder().header("unique_name", startTime + "").url(url).post(new ProgressRequestBody(part, responseHandler)).build();
        else
            request = new okhttp3.Request.Builder().header("unique_name", startTime + "").url(url).post(new ProgressRequestBody(part, responseHandler)).tag(tag).build();
        recordEfficiencyInfo(url, startTime);

        client.newCall(request).enqueue(new MyCallback(new Handler(), responseHandler));
    }

    // 同步上传文件
    public boolean upload(String path, File file, long suffix, boolean isoverwrite, boolean isRemainBox) {
        String baseurl = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String accessToken = ToolUtils.getH100Token();
        // 参数
        java.util.Map<String, String> params = new HashMap<>();
        if (isoverwrite)
            params.put("append", "yes");
        if (isRemainBox)
            params.put("mode", "1");
        params.put("action","upload");
        params.put("access_token", accessToken);
        params.put("path", path);
        params.put("temp_suffix", suffix+"");
        params.put("mtime", file.lastModified()+"");
        StringBuilder urlSb = new StringBuilder(baseurl).append("/rest/1.0/file");
        // The map always holds at least four entries here, so the query is always built and always
        // starts with '?'.
        if(params.size()>0){
            int index = 0;
            for (java.util.Map.Entry<String, String> entry : params.entrySet()) {
                urlSb.append((index == 0) ? "?" : "&")
                        .append(entry.getKey())
                        .append("=")
                        .append(entry.getValue());
                index++;
            }
        }
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        Request request = new Request.Builder()
                .url(urlSb.toString())
                .post(fileBody)
                .build();
        try {
            Response response = client.newCall(request).execute();
            if(response.isSuccessful()) {
                response.close();
                KLog.i("cym7","文件上传成功");
                return true;
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        return false;

    }


    /**
     * Null resolves to download(Context, ...).
     */
    public void download(String url, String filePath, String fileName, DownloadResponseHandler responseHandler) {
        this.download(null, url, filePath, fileName, responseHandler);
    }

    /**
     * Each call builds a derived client with an extra network interceptor that wraps the body in
     * ResponseProgressBody, so responseHandler receives progress. The derived client copies
     * client's interceptors and shares its dispatcher, so TokenInterceptor and CodeInterceptor
     * still apply and the cancel methods still reach it. MyDownloadCallback saves the file and
     * posts results through a Handler on the calling thread's looper.
     */
    public void download(Context tag, String url, String filePath, String fileName, DownloadResponseHandler responseHandler) {
        Request request = null;
        long startTime = System.currentTimeMillis();
        if (tag == null)
            request = new okhttp3.Request.Builder().header("unique_name", startTime + "").url(url).build();
        else
            request = new okhttp3.Request.Builder().header("unique_name", startTime + "").url(url).tag(tag).build();
        recordEfficiencyInfo(url, startTime);
        // As a network interceptor it sits below every application interceptor, so the progress
        // wrapper is applied to the body as it comes off the connection, before the interceptors
        // above read it.
        client.newBuilder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Response response = chain.proceed(request);
                return response.newBuilder().body(new ResponseProgressBody(response.body(), responseHandler)).build();
            }
        }).build().newCall(request).enqueue(new MyDownloadCallback(new Handler(), responseHandler, filePath, fileName));
    }

    /**
     * Same flow as the Context overload, for Object tags such as DOWNLOAD_TAG.
     */
    public void download(Object tag, String url, String filePath, String fileName, DownloadResponseHandler responseHandler) {
        Request request = null;
        long startTime = System.currentTimeMillis();
        if (tag == null)
            request = new okhttp3.Request.Builder().header("unique_name", startTime + "").url(url).build();
        else
            request = new okhttp3.Request.Builder().header("unique_name", startTime + "").url(url).tag(tag).build();
        recordEfficiencyInfo(url, startTime);
        client.newBuilder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Response response = chain.proceed(request);
                return response.newBuilder().body(new ResponseProgressBody(response.body(), responseHandler)).build();
            }
        }).build().newCall(request).enqueue(new MyDownloadCallback(new Handler(), responseHandler, filePath, fileName));
    }

    /**
     * 取消指定tag的请求
     */
    public void cancel(Context tag) {
        if (client == null) {
            return;
        }
        // tag must not be null, since equals is called on it. Both queued and running calls are
        // checked. OkHttp reports a cancelled enqueued call to its Callback's onFailure, so the
        // handler still gets an onFailure through MyCallback.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }

        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }

        }
    }

    /**
     * Cancels every queued and running call on the shared dispatcher, including downloads started
     * from derived clients.
     */
    public void cancel(){
        if(client != null) {
            client.dispatcher().cancelAll();
        }
    }

    /**
     * 取消上传请求
     */
    public void cancelUpload() {
        if (client == null) {
            return;
        }
        // equals is called on the constant, so calls with a null tag are skipped without throwing.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (UPLOAD_TAG.equals(call.request().tag())) {
                call.cancel();
            }

        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (UPLOAD_TAG.equals(call.request().tag())) {
                call.cancel();
            }

        }
    }

    /**
     * Same matching as cancelUpload, against DOWNLOAD_TAG.
     */
    public void cancelDownload(){
        for (Call call : client.dispatcher().queuedCalls()) {
            if (DOWNLOAD_TAG.equals(call.request().tag())) {
                call.cancel();
            }

        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (DOWNLOAD_TAG.equals(call.request().tag())) {
                call.cancel();
            }

        }
    }


    // 同步下载文件
    public File syncDownload(Object tag, String url, String filePath, String fileName, final SyncDownloadProgressCallback callback) {
        Request request;
        if (tag == null)
            request = new okhttp3.Request.Builder().url(url).build();
        else
            request = new okhttp3.Request.Builder().url(url).tag(tag).build();
        try {
            Response execute = client.newBuilder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    Response response = chain.proceed(request);
                    return response.newBuilder().body(new SyncDownloadResponseProgressBody(response.body(), callback)).build();
                }
            }).build().newCall(request).execute();
            if (execute != null && execute.isSuccessful()){
                File file = FileUtil.saveFile(execute, filePath, fileName);
                execute.close();
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }




    public final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }

    };
    /**
     * Logs in again with the current device's stored credentials and returns the new token. It
     * returns null when there is no device, no gateway, no token in the reply, or when the
     * device's isLogin is not 1. Synchronized on this Http, so concurrent callers log in one at a
     * time. Any failure of the request or of parsing is rethrown as a plain IOException, which
     * fails the original call when raised from TokenInterceptor.
     */
    public synchronized String getNewToken() throws IOException {

        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTPS);
        KLog.e("Intercept","saveGateway："+saveGateWay);


        HSDeviceBean deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (deviceBean == null) return null;

        String pwd = deviceBean.getPassword();
        String userName = deviceBean.getUserName();
        String password = null;
        try {
            // If decryption throws, password stays null and the login body is sent without a
            // password field.
            password = AESEncryptor.decrypt(FileConstants.H100_SEED, pwd);
        } catch (Exception e) {
            e.printStackTrace();
            KLog.e("Intercept", e.toString());
        }
        if (ToolUtils.isEmpty(saveGateWay)) return null;
        java.util.Map<String, String> params = new HashMap<>();
        // Only an empty stored user name is replaced with admin.
        if ("".equals(userName))
            params.put("user_name", "admin");
        else
            params.put("user_name", userName);
        if (password != null)
            params.put("password", password);
        String json = new Gson().toJson(params);
        String loginurl = "";
        // H90 and H101 devices also send the phone's clock and zone. time is in seconds, and a
        // positive offset is written as UTC%2B plus the offset, %2B being the URL encoding of '+'.
        // For example an offset of 8 gives time_zone=UTC%2B8, 0 gives UTC0 and -5 gives UTC-5.
        if (StringDeviceUitl.isH90Device() || StringDeviceUitl.isH101Device()) {
            int curtimeZone = HSW100Util.getCurrentTimeZone();

            long time = System.currentTimeMillis();
            String city = TimeZone.getDefault().getID();
            String parseTimeZone = curtimeZone > 0 ? "UTC%2B" : "UTC";
            loginurl = saveGateWay + "/rest/1.1/login?action=login&time=" + time/1000 + "&time_zone=" + parseTimeZone + curtimeZone + "&time_city=" + (city);
        }else {
            loginurl = saveGateWay + "/rest/1.1/login?action=login";
        }
        KLog.e("Intercept","tokenUrl："+loginurl);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        // The login uses a separate client that carries only HSMqttFilterInterceptor, so its reply
        // never passes through TokenInterceptor and cannot trigger another refresh.
        OkHttpClient newclient = new OkHttpClient().newBuilder().
                addInterceptor(new HSMqttFilterInterceptor(false)).
                sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory()).
                hostnameVerifier(DO_NOT_VERIFY).build();
        Request.Builder tokenBuilder = new okhttp3.Request.Builder().url(loginurl).post(requestBody);
        Request tokenrequest = tokenBuilder.build();
        Call newcall = newclient.newCall(tokenrequest);

        try {
            Response response = newcall.execute();
            String responseBody = response.body().string();
            JSONObject jsonObject = new JSONObject(responseBody);
            // A code other than "0" clears isNeedRefreshToken, which stops TokenInterceptor from
            // refreshing until a later login succeeds. It also hands the code to
            // HSH100Util.responseFailureProc on the top activity's UI thread; "0" sets the flag
            // back.
            if(jsonObject.has("code")) {
                String code = jsonObject.getString("code");
                KLog.e("Intercept","code："+code+" "+HSDeviceInfo.CURRENT_SN+HSApplication.CURRENT_DEVICE);
                if(!"0".equals(code)) {
                    HSApplication.getInstance().isNeedRefreshToken = false;
                    Activity activity = HSApplication.getInstance().lifeCycle.getTopActivity();
                    if (activity != null){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                HSH100Util.responseFailureProc(activity, code);
                            }
                        });
                    }
                } else {
                    HSApplication.getInstance().isNeedRefreshToken = true;
                }
            }
            // The token key is read exactly as written. When the device's isLogin is not 1 nothing
            // is stored and null is returned. Otherwise the token and the lead time are stored:
            // the reply's time in seconds minus the phone's seconds, so a server time of 1005
            // against a phone at 1000 s stores "5".
            if (jsonObject.has("access_token code")) {
                if (deviceBean.getIsLogin() != 1)//当前登陆用户不是此设备的活动用户 不用更新token
                    return null;
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100AccessToken", jsonObject.getString("access_token code"));
                String leadTime = String.valueOf(jsonObject.getLong("time") - System.currentTimeMillis() / 1000);
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100LeadTime", leadTime);
                return ToolUtils.getH100Token();
            }
            return null;
        } catch (Exception e){
            e.printStackTrace();
            throw new IOException();
        }

    }

    /**
     * Application interceptor that turns transport failures into fallback routes and inspects each
     * reply's JSON code. BaseOne-offline replies are counted, an expired token is refreshed and
     * the request retried once, and two device-state codes raise UI flows. It reads the body
     * fully, so every path that returns the original response replaces its body with one rebuilt
     * from bodyStr.
     */
    class TokenInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {

            Request request = null;
            Response response = null;
            String bodyStr = null;
            String url = null;
            String code = null;
            try {
                request = chain.request();
                response = chain.proceed(request);
            } catch (Exception e) {
                // Failure handling, in priority order: with isOutVisit set the call is rerouted at
                // once to the local gateway. Otherwise the BaseOne or MQTT counter is bumped, and
                // the route is turned off and the call rerouted only when that counter passes its
                // limit. Every other case rethrows the original exception to the caller.
                if(HSH100Util.isOutVisit){
                    return newRequest(request.url().toString(), request.body());
                }
                // Example with BaseOne usable: failures one to five rethrow. The sixth makes the
                // count 6, resets it and disables BaseOne. It then holds this thread for five
                // seconds in restartBaseOne, which turns BaseOne back on, and reroutes this call.
                if (ToolUtils.isCanUseBaseOne()) {
                    baseOneFailCount ++;
                    if(baseOneFailCount > 5){
                        baseOneFailCount = 0;
                        KLog.e("jdoe", "请求失败5次，关闭BaseOne");
                        SharedPreferencesUtil.setPersistentData(HSApplication.getInstance(), "open_baseone_server", false);
                        HSFeedBackBean.SpeedInfo info = new HSFeedBackBean.SpeedInfo();
                        info.setConnectMode("baseone");
                        info.setMqttStatus("false");
                        FileUtil.writeSpeed2File(info);
                        restartBaseOne();
                        return newRequest(request.url().toString(), request.body());
                    }
                }else if (ToolUtils.isCanUseMqtt()) {
                    // MQTT allows more attempts: the eleventh consecutive failure disables
                    // open_mqtt_server and reroutes, and nothing here turns MQTT back on.
                    mqttFailCount++;
                    KLog.e("TokenIntercept", "mqtt请求失败：" + mqttFailCount + e.toString() + request.url().toString());
                    if (mqttFailCount > 10) {
                        SharedPreferencesUtil.setPersistentData(HSApplication.getInstance(), "open_mqtt_server", false);
                        HSFeedBackBean.SpeedInfo info = new HSFeedBackBean.SpeedInfo();
                        info.setConnectMode("mqtt");
                        info.setMqttStatus("false");
                        FileUtil.writeSpeed2File(info);
                        mqttFailCount = 0;
                        return newRequest(request.url().toString(), request.body());
                    }
                }
                throw e;
            }
            // The content type must be captured before string(), because string() consumes and
            // closes the original body. A body that is not a JSON object, or has no code, leaves
            // code null, which matches none of the checks below.
            MediaType mediaType = response.body().contentType();
                bodyStr = response.body().string();
            KLog.e("TokenIntercept", bodyStr);
            url = request.url().toString();
            KLog.e("TokenIntercept", "url："+url);
            try {
                JSONObject json = new JSONObject(bodyStr);
                if (json.has("code")) {
                     code = json.getString("code");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Code 604 while BaseOne is usable counts as a BaseOne failure even though a reply
            // arrived; the reply itself still goes back unchanged. The lock is this interceptor
            // instance, one per Http.
            if(ToolUtils.isCanUseBaseOne() && isBaseOneOffline(code)){
                synchronized (this){
                    // baseOne代理服务请求失败次数超过5则关闭baseOne
                    baseOneFailCount ++;
                    if(baseOneFailCount > 5){
                        baseOneFailCount = 0;
                        SharedPreferencesUtil.setPersistentData(HSApplication.getInstance(), "open_baseone_server", false);
                    }
                    response = response.newBuilder().body(ResponseBody.create(mediaType, bodyStr)).build();
                }
            }else {
                // Any other reply proves the route works, so both failure counters restart at 0.
                mqttFailCount = 0;
                baseOneFailCount = 0;
                if (isTokenExpired(code)) {
                    // Serializing refreshes lets concurrent expired calls share one login. The
                    // first caller's oldToken matches the stored token, so it calls getNewToken.
                    // Later callers find the stored token already differs from the one in their
                    // URL and reuse it.
                    synchronized (this) {

                        boolean isH100Login = false;
                        HSDeviceBean deviceBean = null;
                        try {
                            // A missing device makes getIsLogin throw; the empty catch leaves
                            // isH100Login false, and the original reply is returned.
                            deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                            isH100Login = deviceBean.getIsLogin() == 1; //只有当设备内的活动用户登录时 重新会去新的token
                        } catch (Exception e) {
                        }
                        KLog.e("Intercept", "isH100Login：" + isH100Login);
                        if (isH100Login) {
                            String oldToken = "";
                            String userName = deviceBean.getUserId(); //当前登陆用户名
                            KLog.e("Intercept","userName："+userName);
                            // The old token is cut starting just after access_token=, which is 13
                            // characters long, and ending tokenLen characters past the start of
                            // that key. The cut therefore spans tokenLen minus 13 characters: 50
                            // with a user name, 43 without. If the cut throws, oldToken stays
                            // empty.
                            int tokenLen = (!ToolUtils.isEmpty(userName)) ? 63 : 56; // token位数 + userName
                            try {
                                oldToken = url.substring(url.indexOf("access_token=") + 13, url.indexOf("access_token=") + tokenLen);
                                KLog.e("Intercept", "截取旧token");
                            } catch (Exception e) {
                                e.printStackTrace();
                                KLog.w("Intercept","token截取异常："+oldToken);
                            }
                            String newToken = null;
                            // With isNeedRefreshToken false, as a failed login leaves it, newToken
                            // stays null and the expired reply goes back unchanged instead of a
                            // login being attempted.
                            if(HSApplication.getInstance().isNeedRefreshToken) {
                                newToken = ToolUtils.getH100Token();
                                if (oldToken.equals(newToken)) {//等于当前的token 就重新获取
                                    KLog.e("testHttp", "请求新token");
                                    newToken = getNewToken();
                                }
                            }
                            if (newToken != null) {
                                // oldToken is reused to hold the rewritten URL. When the old token
                                // could not be cut, the new token is inserted right after
                                // access_token=; otherwise every occurrence of the old token is
                                // replaced.
                                oldToken = "".equals(oldToken) ?
                                        url.replace("access_token=", "access_token=" + newToken) :
                                        url.replace(oldToken, newToken);
                                request = chain.request().newBuilder().url(oldToken).build();
                                // The retry goes down the rest of the chain once, and its response
                                // is returned without this interceptor reading its code, so a
                                // second -1004 does not loop.
                                response = chain.proceed(request);
                            } else {
                                // 避免response.body()已被消费
                                response = response.newBuilder().body(ResponseBody.create(mediaType, bodyStr)).build();
                            }
                        } else {
                            response = response.newBuilder().body(ResponseBody.create(mediaType, bodyStr)).build();
                        }
                    }
                } else if (isUnReactive(code)) {
                    // Codes -1100 and -1118 only trigger HSH100Util.responseFailureProc with that
                    // code on the top activity's UI thread, if one exists; the reply still reaches
                    // the caller.
                    Activity activity = HSApplication.getInstance().lifeCycle.getTopActivity();

                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                HSH100Util.responseFailureProc(activity, "-1100");
                            }
                        });
                    }
                    // 避免response.body()已被消费
                    response = response.newBuilder().body(ResponseBody.create(mediaType, bodyStr)).build();

             } else if (isExternDisk(code)) {
                // Same handling as -1100, with -1118 passed on.
                Activity activity = HSApplication.getInstance().lifeCycle.getTopActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                HSH100Util.responseFailureProc(activity, "-1118");
                            }
                        });
                    }
                    // 避免response.body()已被消费
                    response = response.newBuilder().body(ResponseBody.create(mediaType, bodyStr)).build();
                } else {
                    // 避免response.body()已被消费
                    response = response.newBuilder().body(ResponseBody.create(mediaType, bodyStr)).build();
                }
            }
            return response;
        }

        /**
         * The four code checks compare strings, so a null code from an unparsed body never
         * matches. Numeric codes are read through getString, so -1004 in the JSON arrives as
         * "-1004".
         */
        private boolean isTokenExpired(String code) {
            if (("-1004").equals(code))
                return true;
            else
                return false;
        }

        private boolean isUnReactive(String code) {
            if (("-1100").equals(code))
                return true;
            else
                return false;
        }

        private boolean isExternDisk(String code) {
            if (("-1118").equals(code))
                return true;
            else
                return false;
        }

        private boolean isBaseOneOffline(String code) {
            if (("604").equals(code))
                return true;
            else
                return false;
        }

    }

    /**
     * baseOne服务关闭后重启
     *
     */
    private void restartBaseOne(){
        // Runs on the thread of the failing call, holding it for five seconds. Only after the
        // sleep is open_baseone_server set true again and an IP lookup started; an interrupt skips
        // both and leaves BaseOne off.
        try {
            Thread.sleep(5000);
            SharedPreferencesUtil.setPersistentData(HSApplication.getInstance(), "open_baseone_server", true);
            ServerUploadManager uploadManager = new ServerUploadManager();
            uploadManager.queryIpFromServer(null);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private Response newRequest(String originalUrl, RequestBody body) throws IOException {
        String gateway = originalUrl.substring(0, originalUrl.indexOf("/rest"));
        String url = originalUrl.replace(gateway, "http://127.0.0.1" + FileConstants.H100TUTKPORTHTTP);
        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "saveGateway", "http://127.0.0.1" + FileConstants.H100TUTKPORTHTTP);
        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "httpsSaveGateway", "https://127.0.0.1" + FileConstants.H100TUTKPORTHTTPS);

        // 访问本地 使用超时时间15s
        OkHttpClient newclient = new OkHttpClient.Builder().
                connectTimeout(15 * 1000, TimeUnit.MILLISECONDS).
                readTimeout(15 * 1000, TimeUnit.MILLISECONDS).
                writeTimeout(15 * 1000, TimeUnit.MILLISECONDS).build();
        // This client has no interceptors, so the replayed reply skips token and code handling and
        // goes straight back up the chain. A request with a body is sent as POST and one without
        // as GET, whatever its original method.
        Request request = null;
        if (body != null)
            request = new Request.Builder().url(url).post(body).build();
        else request = new Request.Builder().url(url).build();
        Call call = newclient.newCall(request);
        try {
            return call.execute();
        } catch (Exception e){
            throw e;
        }


    }


    /**
     * Application interceptor that watches for code -2605. Once per open poll it starts a
     * long-lived get_disk_repair_stat request whose streamed chunks drive the recovery UI. Every
     * reply, matched or not, continues up with a body rebuilt from the string read here.
     */
    class CodeInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            MediaType mediaType = response.body().contentType();
            String bodyStr = response.body().string();
            try {
                JSONObject jsonObject = new JSONObject(bodyStr);
                if (jsonObject.has("code") && jsonObject.getInt("code") == -2605 && needCall){ // 存在并且为 -2605 时去取磁盘修复状态
                    // Cleared before the poll starts so later -2605 replies do not open a second
                    // one. getInt throws on a non-numeric code, and the catch below then simply
                    // passes the reply on.
                    needCall = false;
                    final ResponseHandler responseHandler = new ResponseHandler() {
                        @Override
                        public void onFinish() {
                            // Completion of the poll re-arms needCall so the next -2605 can start
                            // a new one; onFailure does the same and also posts connect_failed.
                            needCall = true;
                            KLog.d("YH", "onFinish : ");
                        }

                        @Override
                        public void onProgress(Buffer buffer) {
                            needCall = false;
                            // Each chunk is decoded as ISO-8859-1, one char per byte, and
                            // FileSystemParser.splitToJson extracts the JSON. Codes -5101, -5102
                            // and -5103 are repair states. If HSFileSystemActivity is on top they
                            // are posted on EventBus as failed, succeeded or in progress;
                            // otherwise that screen is started with the code. Any other code hands
                            // off to reActivate.
                            String result = buffer.readString(Charset.forName("iso-8859-1"));
                            KLog.d("YH", "result : " + result);
                            String jsonString = FileSystemParser.splitToJson(result);
                            KLog.d("YH", "jsonString : " + jsonString);
                            try {
                                JSONObject json = new JSONObject(jsonString);
                                int code = json.getInt("code");
                                Activity activity = HSApplication.getInstance().lifeCycle.getTopActivity();
                                if ( activity == null )
                                    return;
                                KLog.d("YH", "code : " + code + " activity instanceof HSFileSystemActivity  :  " + (activity instanceof HSFileSystemActivity));
                                if(code!= -5101 && code!= -5102 && code != -5103) {
                                    reActivate();
                                }else if (activity instanceof HSFileSystemActivity) {
                                    switch (code) {
                                        case -5101:
                                            EventBus.getDefault().post("recovery_file_system_failed");
                                            break;
                                        case -5102:
                                            EventBus.getDefault().post("recovery_file_system_suc");
                                            break;
                                        case -5103:
                                            EventBus.getDefault().post("recovering_file_system");
                                            break;
                                    }
                                } else {
                                    // STATE carries the repair code and from=normal marks how the
                                    // screen was opened.
                                    Intent intent = new Intent(activity, HSFileSystemActivity.class);
                                    intent.putExtra(HSFileSystemActivity.STATE, code);
                                    intent.putExtra("from", "normal");
                                    activity.startActivity(intent);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            needCall = true;
                            EventBus.getDefault().post("connect_failed");
                            KLog.d("YH", "onFailure : " + error);
                        }

                    };
                    // connectTimeout 0 means no connect timeout in OkHttp, and reads may idle up
                    // to 60 s, which fits a long streamed reply. The network interceptor wraps the
                    // body in ProgressResponseBody, which feeds responseHandler, and
                    // HSLongConnectOKHttp.MyCallback delivers on the main looper.
                    OkHttpClient longConnectHttpClient = new OkHttpClient.Builder()
                            .retryOnConnectionFailure(true) //连接失败后是否重新连接
                            .connectTimeout(0, TimeUnit.MILLISECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .addInterceptor(new HSTokenInterceptor(0))
                            .addNetworkInterceptor(new Interceptor() {
                                @Override
                                public Response intercept(Chain chain) throws IOException {
                                    Request request = chain.request();
                                    Response response = chain.proceed(request);
                                    return response.newBuilder().body(new ProgressResponseBody(response.body(), responseHandler)).build();
                                }
                            }).build();
                    // The gateway comes from the stored saveGateway, so once newRequest has
                    // switched it the poll also goes to the local port.
                    String gateWay = SharedPreferencesUtil.getH100Param(HSApplication.getContext(), "saveGateway", "");
                    String url = gateWay + "/rest/1.1/login?action=get_disk_repair_stat";
                    longConnectHttpClient.newCall(new Request.Builder().url(url).build())
                            .enqueue(new HSLongConnectOKHttp.MyCallback(new Handler(Looper.getMainLooper()), responseHandler));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // 避免response.body()已被消费
            response = response.newBuilder().body(ResponseBody.create(mediaType, bodyStr)).build();
            return response;
        }

    }


    /**
     * Turns an OkHttp result into one IResponseHandler call posted on mHandler. It reads the body
     * once on the OkHttp thread and closes the efficiency record. It then dispatches by handler
     * type to JsonResponseHandler, GsonResponseHandler or RawResponseHandler; any other type gets
     * no success callback.
     */
    private class MyCallback implements Callback {
        private Handler mHandler;
        private IResponseHandler mResponseHandler;

        public MyCallback(Handler handler, IResponseHandler responseHandler) {
            mHandler = handler;
            mResponseHandler = responseHandler;
        }

        @Override
        public void onFailure(Call call, final IOException e) {
            // The record's size is the exception message length, or 0; the handler receives status
            // 0 and e.toString().
            HSLogUtil.e("onFailure", e);
            String unique_name = call.request().header("unique_name");
            if (unique_name != null) {
                if(e.getMessage()!=null) {
                    writeEffectLog(null, "fail", e.getMessage().length(), unique_name);
                }else {
                    writeEffectLog(null, "fail", 0, unique_name);
                }
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mResponseHandler.onFailure(0, e.toString());
                }
            });
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            String unique_name = call.request().header("unique_name");
            String response_body = null;
            // string() consumes the body, so response_body is the only copy used afterwards,
            // including inside the posted runnables.
            if (response.body() != null) {
                response_body = response.body().string();
            }

            if (unique_name != null && response_body != null) {
                writeEffectLog("" + response.code(), "success", response_body.length(), unique_name);
            }
            if (response.isSuccessful()) {
                if (mResponseHandler instanceof JsonResponseHandler) {
                    // A null body ends here with no callback at all.
                    if (response_body == null) {
                        return;
                    }
                    try {
                        final JSONObject jsonBody = new JSONObject(response_body);

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((JsonResponseHandler) mResponseHandler).onSuccess(response.code(), jsonBody);
                            }
                        });
                    } catch (JSONException e) {
                        // Non-JSON text on a 2xx reply becomes onFailure with the HTTP status and
                        // the raw body.
                        final String finalResponse_body = response_body;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mResponseHandler.onFailure(response.code(), "fail parse jsonobject, body=" + finalResponse_body);
                            }
                        });
                    }
                } else if (mResponseHandler instanceof GsonResponseHandler) {
                    final String finalResponse_body = response_body;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            final Gson gson = new Gson();
                            int code = 0;
                            // The code is sliced from the raw text, not parsed: it runs from the
                            // first ':' after the first "code" up to the first comma. For
                            // {"code":-1004,"msg":"x"} the slice is -1004, so onFailure(-1004,
                            // ...) is called. If the first comma comes before "code", as in
                            // {"a":1,"code":0}, code stays 0 and Gson parsing proceeds. A body
                            // with no comma takes the HTTP status instead.
                            if(finalResponse_body.contains("code") && finalResponse_body.contains(",")) {
                                String codeText =null;
                                if(finalResponse_body.indexOf(",")>finalResponse_body.indexOf("code")) {
                                    codeText = finalResponse_body.substring(finalResponse_body.indexOf(":", finalResponse_body.indexOf("code"))+1, finalResponse_body.indexOf(",")).trim();
                                }
                                if(codeText!=null) {
                                    if(codeText.contains("-")){
                                        codeText = codeText.substring(1);
                                        code = 0 - Integer.parseInt(codeText);
                                    } else {
                                        try {
                                            code = Integer.parseInt(codeText);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                code = response.code();
                            }

                            try {
                                // Zero or positive goes to Gson with the handler's type, and
                                // onSuccess gets the HTTP status, not the parsed code. A negative
                                // code or a Gson error goes to onFailure with the parsed code.
                                if(code >= 0) {
                                    ((GsonResponseHandler) mResponseHandler).onSuccess(response.code(), gson.fromJson(finalResponse_body, ((GsonResponseHandler) mResponseHandler).getType()));
                                } else {
                                    mResponseHandler.onFailure(code, "fail parse gson, body=" + finalResponse_body);
                                }
                            } catch (Exception e) {
                                HSLogUtil.e("onResponse fail parse gson, body=" + finalResponse_body, e);
                                mResponseHandler.onFailure(code, "fail parse gson, body=" + finalResponse_body);
                            }
                        }
                    });
                } else if (mResponseHandler instanceof RawResponseHandler) {
                    final String finalResponse_body = response_body;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((RawResponseHandler) mResponseHandler).onSuccess(response.code(), finalResponse_body);
                        }
                    });
                }
            } else {
                // Non-2xx statuses reach onFailure with 0 as the code and the real status only in
                // the message, for every handler type.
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
     * Download counterpart of MyCallback. It checks the body for a JSON error code, closes the
     * efficiency record, saves through saveFile on the OkHttp thread, and posts onFinish or
     * onFailure to mHandler.
     */
    private class MyDownloadCallback implements Callback {
        private Handler mHandler;
        private DownloadResponseHandler mDownloadResponseHandler;
        private String mFileDir;
        private String mFilename;

        public MyDownloadCallback(Handler handler, DownloadResponseHandler responseHandler, String fileDir, String filename) {
            mHandler = handler;
            mDownloadResponseHandler = responseHandler;
            mFileDir = fileDir;
            mFilename = filename;
        }

        @Override
        public void onFailure(Call call, final IOException e) {
            HSLogUtil.e("onFailure", e);
            String unique_name = call.request().header("unique_name") ;
            if (unique_name != null) {
                if(e.getMessage()!=null){
                    writeEffectLog(null,"fail",e.getMessage().length(),unique_name);
                }else {
                    writeEffectLog(null,"fail",0,unique_name);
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
        public void onResponse(Call call, final Response response) throws IOException {
            String unique_name = call.request().header("unique_name");
            String response_body = null;
            if(response.body()!=null) {
                 response_body= response.body().string();
            }

            // A JSON body with a negative code is treated as a server error: onFailure("request
            // fail") is posted and no record is written for this call. Bodies that are not JSON
            // throw JSONException here and carry on.
            if (response_body!=null) {
                try {
                    JSONObject jsonObject = new JSONObject(response_body);
                    if (jsonObject.has("code") && jsonObject.getInt("code") < 0) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mDownloadResponseHandler.onFailure("request fail");
                            }
                        });
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (unique_name != null && response_body != null) {
                writeEffectLog("" + response.code(), "success", response_body.length(), unique_name);
            }
            // Non-2xx statuses post onFailure with the status in the message.
            if (response.isSuccessful()) {
                File file = null;
                try {
                    file = saveFile(response, mFileDir, mFilename);
                } catch (final IOException e) {
                    HSLogUtil.e("onResponse saveFile fail", e);
                    KLog.i("rroe", "TaskStop" + e.getMessage());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDownloadResponseHandler.onFailure("onResponse saveFile fail." + e.toString());
                        }
                    });
                }
                final File newFile = file;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadResponseHandler.onFinish(newFile);
                    }
                });
            } else {
                HSLogUtil.e("onResponse fail status=" + response.code());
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
     * Writes the response stream to fileDir/filename by one of three routes, chosen in order. It
     * goes through the storage access framework when fileDir is not writable and an Upath is
     * stored. Otherwise it appends to an existing file, or creates the directory and a new file.
     * Each stream is closed in its own try, so one failing close does not skip the rest.
     */
    private File saveFile(Response response, String fileDir, String filename) throws IOException {

        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        OutputStream outputStream = null;
        RandomAccessFile randomAccessFile = null;
        try {
            is = response.body().byteStream();
            File dir = new File(fileDir);
            File file = new File(dir, filename);
            // The storage access route needs Lollipop or later. An existing file is opened for
            // writing; otherwise a new document is created in the directory with a MIME type from
            // FileUtil.getMIMEType.
            if(!dir.canWrite() && JalvoraSharedPreference.getInstance().getUpath()!=null){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    DocumentFile directoryDocumentFile = null;
                    if (file.exists()) {
                        directoryDocumentFile = FileUtil.getDocumentFileIfAllowedToWrite(file, HSApplication.mContext);
                    } else {
                        DocumentFile documentFile = FileUtil.getDocumentFileIfAllowedToWrite(dir, HSApplication.mContext);
                        String mimeType = FileUtil.getMIMEType(filename);
                        directoryDocumentFile = documentFile.createFile(mimeType, filename);
                    }
                    outputStream = HSApplication.mContext.getContentResolver().openOutputStream(directoryDocumentFile.getUri());
                }
                KLog.d("jwfsavefile", "saveFile: ====="+is.available());
                while ((len = is.read(buf)) != -1) {
                    if(outputStream!=null){
                        outputStream.write(buf, 0, len);
                    }

                }
                KLog.d("jwfsavefile", "saveFile:+++++ "+len);
                if(outputStream != null) {
                    outputStream.flush();
                }
                return file;
            }else if(file.exists()){
                // rwd makes every content write reach storage synchronously. Seeking to the
                // current length appends, so a 1000-byte file receives the new bytes from offset
                // 1000 on.
                randomAccessFile = new RandomAccessFile(file,"rwd");
                randomAccessFile.seek(file.length());
                while ((len = is.read(buf)) != -1) {
                    randomAccessFile.write(buf, 0, len);
                }
                return file;
            }else {
                // mkdirs creates any missing parents; FileOutputStream then creates the file,
                // which is known not to exist on this route.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                fos = new FileOutputStream(file);
                KLog.d("jwfsavefile", "saveFile: ====="+is.available());
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);

                }
                KLog.d("jwfsavefile", "saveFile:+++++ "+len);
                fos.flush();
            }
            return file;

        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try{
                if (outputStream != null) outputStream.close();
            }catch (IOException e){
                e.printStackTrace();
            }

            try {
                if (randomAccessFile != null) randomAccessFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据文件名称猜测文件类型，如果猜测不到以二进制格式返回
     */
    private String guessMimeType(String filename) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(filename);
        if (null == contentTypeFor) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }


    /**
     * Asks the gateway for device status and, on code 0, offers to reactivate. system_status 4 or
     * 5 leads to HSRecoveryOrReuseSystemActivity; any other value leads to
     * HSH90InstallStep1Activity. Failures and non-zero codes are ignored. The activity is captured
     * before the request and used when the reply arrives.
     */
    public void reActivate() {
        final Activity activity = HSApplication.getInstance().lifeCycle.getTopActivity();
        if (activity == null)
            return;

        // Uses the stored saveGateway and goes through client, so this reply also passes
        // TokenInterceptor and CodeInterceptor.
        String url = SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "saveGateway", "")
                + "/rest/1.1/login?action=get_device_status&mode=1";
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                String responseBody = response.body().string();

                try {
                    JSONObject json = new JSONObject(responseBody);
                    int code = json.getInt("code");
                    if (code == 0) {
                        final Class targetActivity;
                        int status = json.getInt("system_status");
                        if (status == 4 || status == 5) {
                            targetActivity = HSRecoveryOrReuseSystemActivity.class;
                        } else {
                            targetActivity = HSH90InstallStep1Activity.class;
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog appears only on screens allowed by needShowDialog and
                                // only if none is already open; both buttons clear dialogIsShow.
                                // Re-activate marks the current device as the one being added and
                                // opens the target screen. Cancel removes the current device
                                // through HSH100Util.deleteNowDevice.
                                if (needShowDialog(activity) && !dialogIsShow) {
                                    dialogIsShow = true;
                                    String device;
                                    // CURRENT_DEVICE is compared with the R.string.device_h101
                                    // resource id; any other value gets the device_h90 label.
                                    if (HSApplication.CURRENT_DEVICE == R.string.device_h101)
                                        device = activity.getString(R.string.device_h101);
                                    else device = activity.getString(R.string.device_h90);
                                    new NewDialog.Builder(activity)
                                            .setTitle(R.string.system_abnormal)
                                            .setMessage(activity.getString(R.string.device_reactivate_tip, device))
                                            .setNegTextColor(ContextCompat.getColor(activity, R.color.ff444444))
                                            .setBtnTextSize(14)
                                            .setPositiveButton(R.string.re_activate, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialogIsShow = false;
                                                    dialog.dismiss();
                                                    HSDeviceInfo.ADDING_DEVICE = HSDeviceInfo.getCurrentDevice();
                                                    activity.startActivity(new Intent(activity, targetActivity));
                                                }
                                            })
                                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialogIsShow = false;
                                                    dialog.dismiss();
                                                    HSH100Util.deleteNowDevice(activity);
                                                }
                                            }).create().show();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Static, so shared by every Http instance. It is read and written only in runnables posted to
     * the UI thread and in dialog click handlers, which also run there.
     */
    private static boolean dialogIsShow = false;

    /**
     * Excludes the welcome, feedback and both recovery screens. It also excludes any activity
     * whose fully qualified class name contains "login", case-sensitive. Per the imports, that
     * covers HSFileSystemActivity and HSH90InstallStep1Activity, which live in a login package.
     */
    public static boolean needShowDialog(Activity activity) {
        return activity != null
                && !(activity instanceof HSWelcomeActivity)
                && !(activity instanceof HSFeedbackActivity)
                && activity.getClass() != null
                && !activity.getClass().getName().contains("login")
                && !(activity instanceof HSRecoveryOrReuseSystemActivity)
                && !(activity instanceof HSRecoverySystemActivity);
    }


    /**
     * Starts an efficiency record keyed by startTime as a string, the same value the caller puts
     * in the unique_name header. Connection mode and type are sampled now, and the API category
     * and action are parsed from url, so they reflect whatever query the caller included.
     */
    public static void recordEfficiencyInfo(String url, long startTime) {
        RequestEfficiencyBean requestEfficiencyBean = new RequestEfficiencyBean();
        requestEfficiencyBean.setStartTime(startTime);
        requestEfficiencyBean.setMqtt(false);
        requestEfficiencyBean.setConnectMode(HSApplication.CONNECT_MODE);
        requestEfficiencyBean.setConnectType(ToolUtils.getConnectType());
        requestEfficiencyBean.setApi(HSUrlUtil.parseCategory(url));
        requestEfficiencyBean.setAction(HSUrlUtil.parseAction(url));
        EfficiencyManager.mEfficiencys.put(startTime+"",requestEfficiencyBean);

    }

    /**
     * Completes and writes the record for seq_id. End time is now and duration is end minus start,
     * so a record started at 5000 and ended at 5250 logs 250 ms. errorCode is the HTTP status as
     * text on success and null on failure. messageSize also feeds the traffic monitor, tagged wifi
     * or mobile. An unknown seq_id writes nothing apart from the debug log line.
     */
    public static void writeEffectLog(String errorCode, String reason, int messageSize, String seq_id) {
        RequestEfficiencyBean requestEfficiencyBean = EfficiencyManager.mEfficiencys.get(seq_id);
        if (requestEfficiencyBean != null) {
            requestEfficiencyBean.setEndTime(System.currentTimeMillis());
            requestEfficiencyBean.setDuration(requestEfficiencyBean.getEndTime()-requestEfficiencyBean.getStartTime());
            requestEfficiencyBean.setErrorCode(errorCode);
            requestEfficiencyBean.setException(reason);
            requestEfficiencyBean.setMsgSize(messageSize);
            EfficiencyManager.getInstance().writeToFile(requestEfficiencyBean);
            HSTrafficManager.getInstance().trafficMonitor(HSApplication.mContext,
                    HSApplication.CONNECT_MODE,
                    NetUtils.isWifiNetwork(HSApplication.mContext) ? "wifi" : "mobile", messageSize);
        }
        KLog.w("jwfmessageArrived ", "收到http时间：" + FileUtil.bean2Json(requestEfficiencyBean));
    }
}
