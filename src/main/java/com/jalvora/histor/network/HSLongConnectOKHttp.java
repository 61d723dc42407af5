/*
 * Sends GET requests to the device gateway over OkHttp. Asynchronous loads deliver results to a
 * ResponseHandler through a Handler, and syncLoad blocks while the body goes to a callback
 * wrapper. Every call starts from one shared client that carries the token and MQTT-filter
 * interceptors. When ToolUtils.isCanUseBaseOne() is true, the saved HTTP gateway in the URL is
 * replaced by the HTTPS one and a derived client with a custom SSL socket factory is used.
 * Requests can be tagged so the cancel methods can match them, and tagList holds the tags that the
 * bare cancel() must leave running. Timing records keyed by a unique_name header go into
 * EfficiencyManager.mEfficiencys and are completed by MyCallback.
 */
package com.jalvora.histor.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.h100i.remote.HSResponseCallBack;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.body.HSCategoryResResponseBody;
import com.jalvora.histor.network.body.ProgressResponseBody;
import com.jalvora.histor.network.efficiency.EfficiencyManager;
import com.jalvora.histor.network.efficiency.RequestEfficiencyBean;
import com.jalvora.histor.network.mqtt.HSMqttFilterInterceptor;
import com.jalvora.histor.network.mqtt.util.HSUrlUtil;
import com.jalvora.histor.network.response.ResponseHandler;
import com.jalvora.histor.utils.AESEncryptor;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSLogUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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

public class HSLongConnectOKHttp {

    /**
     * Created lazily by getInstance, which hands back the same object on every later call.
     */
    private static HSLongConnectOKHttp instance = null;
    /**
     * Clients built from it with newBuilder() share its dispatcher, so the cancel methods, which
     * only query client.dispatcher(), also see calls made through the per-request clients.
     */
    private OkHttpClient client;

    /**
     * Field initializers run before the constructor body, so HSMqttFilterInterceptor always
     * receives true here.
     */
    private boolean isLongHttp = true;
    /**
     * Read once when the instance is built. The load methods search URLs for this exact substring
     * and swap it for httpsGateWay, so later gateway changes in HSDeviceManager are not picked up
     * by this object.
     */
    private String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
    private String httpsGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTPS);

    /**
     * Holds the tags added by load(Object, ...). cancel() spares calls whose tag is listed here,
     * cancel(Context) and cancel(String) remove one entry, and cancelAll empties it. Access is
     * wrapped in a synchronized list because loads and cancels may come from different threads.
     */
    List<Object> tagList = Collections.synchronizedList(new ArrayList<Object>());

    public HSLongConnectOKHttp(){
        // A connect timeout of 0 disables the connect limit in OkHttp. Only the 60-second read
        // timeout bounds a stalled request.
        client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .addInterceptor(new HSTokenInterceptor(0))
                .addInterceptor(new HSMqttFilterInterceptor(isLongHttp))
                .connectTimeout(0, TimeUnit.MILLISECONDS)
                .readTimeout(60000,TimeUnit.MILLISECONDS)
                .build();
    }

    public static HSLongConnectOKHttp getInstance() {
        if(instance==null){
            instance=new HSLongConnectOKHttp();
        }
        return instance;
    }

    /**
     * Passes a null tag, so the request is never added to tagList and cannot be matched by either
     * tag-based cancel.
     */
    public void load(String url,ResponseHandler responseHandler){
        load(null,url,responseHandler);
    }

    public void load(Context context, String url, Map<String, String> map, final ResponseHandler responseHandler) {

        int i = 0;
        if(map!=null&&map.size()>0){
            Iterator entries = map.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                if(i==0){
                    url = url + "?" + key + "=" + value;
                }else{
                    url = url + "&" + key + "=" + value;
                }
                i++;
            }
        }

        Request request = null;
        // Swaps only the first-found gateway substring wherever it occurs. This runs before the
        // Request is built, so the HTTPS client below receives an HTTPS gateway URL.
        if (ToolUtils.isCanUseBaseOne() && url.contains(saveGateWay)) {// https
            url = url.replace(saveGateWay, httpsGateWay);
        }
        // Request.Builder.url rejects malformed URLs with IllegalArgumentException. In that case
        // the handler gets onFailure and nothing is enqueued.
        try {
            if(context == null){
                request = new Request.Builder().url(url).build();
            }else{
                request = new Request.Builder().url(url).tag(context).build();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            responseHandler.onFailure(e.toString());
            return;
        }catch (Exception e){
            e.printStackTrace();
            responseHandler.onFailure(e.toString());
            return;
        }

        // A fresh derived client is built for each call, because the network interceptor must
        // capture this call's responseHandler.
        if(ToolUtils.isCanUseBaseOne()) {// https
            OkHttpClient httpsClient = client.newBuilder().sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory()).hostnameVerifier(HSOkHttp.DO_NOT_VERIFY).
                    addNetworkInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            // Wraps the body in ProgressResponseBody, so reading it reports to the
                            // same responseHandler that MyCallback later notifies.
                            okhttp3.Response originalResponse = chain.proceed(chain.request());
                            return originalResponse.newBuilder().body(
                                    new ProgressResponseBody(originalResponse.body(), responseHandler))
                                    .build();
                        }
                    }).build();
            // new Handler() binds to the calling thread's Looper, so callbacks return to the
            // thread that called load. That thread needs a Looper, unlike load(Object, ...), which
            // always posts to the main thread.
            httpsClient.newCall(request).enqueue(new MyCallback(new Handler(),responseHandler));
        }else {
            client.newBuilder().addNetworkInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    okhttp3.Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder().body(
                            new ProgressResponseBody(originalResponse.body(), responseHandler))
                            .build();
                }
            }).build().newCall(request).enqueue(new MyCallback(new Handler(),responseHandler));
        }
    }

    /**
     * The start time in milliseconds serves as both the unique_name header and the mEfficiencys
     * key. Two loads started in the same millisecond share one key, and the later record replaces
     * the earlier one.
     */
    public void load(Object obj, String url, final ResponseHandler responseHandler) {
        long unique_name = System.currentTimeMillis();
        Request request = null;
        if (ToolUtils.isCanUseBaseOne() && url.contains(saveGateWay)) {
            url = url.replace(saveGateWay, httpsGateWay);
        }
        try {
            if(obj==null){
                request = new Request.Builder().header("unique_name",""+unique_name).url(url).build();
            }else{
                request = new Request.Builder().header("unique_name",""+unique_name).url(url).tag(obj).build();
                // Registering the tag keeps this call alive through cancel(). Only cancel(obj) or
                // cancelAll stops it.
                tagList.add(obj);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return;
        }catch (Exception e){
            e.printStackTrace();
            return;
        }

        KLog.e("jwfLONGH100OkHttp",url);

        // Only the start time and request descriptors are filled here. MyCallback adds the end
        // time, duration and outcome once the call finishes.
        RequestEfficiencyBean requestEfficiencyBean = new RequestEfficiencyBean();
        requestEfficiencyBean.setStartTime(unique_name);
        requestEfficiencyBean.setMqtt(false);
        requestEfficiencyBean.setConnectMode(HSApplication.CONNECT_MODE);
        requestEfficiencyBean.setConnectType(ToolUtils.getConnectType());
        requestEfficiencyBean.setApi(HSUrlUtil.parseCategory(url));
        requestEfficiencyBean.setAction(HSUrlUtil.parseAction(url));
        // The key is the same string that was placed in the header, which lets MyCallback recover
        // this record from call.request().
        EfficiencyManager.mEfficiencys.put(""+unique_name,requestEfficiencyBean);

        KLog.e("xy Bdpan:","request:"+request);

        if(ToolUtils.isCanUseBaseOne()) {// https
            OkHttpClient httpsClient = client.newBuilder().sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory()).hostnameVerifier(HSOkHttp.DO_NOT_VERIFY).
                    addNetworkInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            okhttp3.Response originalResponse = chain.proceed(chain.request());
                            return originalResponse.newBuilder().body(
                                    new ProgressResponseBody(originalResponse.body(), responseHandler))
                                    .build();
                        }
                    }).build();
            // Callbacks are always posted to the main looper, whichever thread called load.
            httpsClient.newCall(request).enqueue(new MyCallback(new Handler(Looper.getMainLooper()),responseHandler));
        }else {
            client.newBuilder().addNetworkInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    okhttp3.Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder().body(
                            new ProgressResponseBody(originalResponse.body(), responseHandler))
                            .build();
                }
            }).build().newCall(request).enqueue(new MyCallback(new Handler(Looper.getMainLooper()),responseHandler));
        }
    }

    /**
     * Blocks the calling thread until the call completes, so it must not run on the main thread.
     * The Response returned by execute is discarded, and results reach responseCallBack only
     * through the HSCategoryResResponseBody wrapper. Request-building errors are rethrown as
     * IOException, and network errors from execute propagate unchanged.
     */
    public void syncLoad(Context context,String url, final HSResponseCallBack responseCallBack) throws IOException {

        Request request = null;
        if (ToolUtils.isCanUseBaseOne() && url.contains(saveGateWay)) {// https
            url = url.replace(saveGateWay, httpsGateWay);
        }
        try {
            if(context == null){
                request = new Request.Builder().url(url).build();
            }else{
                request = new Request.Builder().url(url).tag(context).build();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new IOException(e);
        }catch (Exception e){
            e.printStackTrace();
            throw new IOException(e);
        }

        if(ToolUtils.isCanUseBaseOne()) {// https

            OkHttpClient httpsClient = client.newBuilder().sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory()).hostnameVerifier(HSOkHttp.DO_NOT_VERIFY).
                    addNetworkInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            okhttp3.Response originalResponse = chain.proceed(chain.request());
                            return originalResponse.newBuilder().body(
                                    new HSCategoryResResponseBody(originalResponse.body(), responseCallBack))
                                    .build();
                        }
                    }).build();
            httpsClient.newCall(request).execute();
        }else {
            client.newBuilder().addNetworkInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    okhttp3.Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder().body(
                            new HSCategoryResResponseBody(originalResponse.body(), responseCallBack))
                            .build();
                }
            }).build().newCall(request).execute();
        }
    }

    /**
     * Cancels queued and running calls whose tag equals context and drops context from tagList.
     * context must be non-null because equals is called on it.
     */
    public void cancel(Context context) {
        if(client == null){
            return;
        }
        tagList.remove(context);
        List<Call> calls = client.dispatcher().queuedCalls();
        for (Call call : calls) {
            // Queued and running calls are separate lists in the dispatcher, so both must be
            // scanned to stop a call at any stage.
            if (context.equals(call.request().tag())) {
                call.cancel();
            }
        }
        calls = client.dispatcher().runningCalls();
        for (Call call : calls) {
            if (context.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Matches calls whose tag equals url. Only load(Object, ...) with a String argument produces
     * such tags.
     */
    public void cancel(String url) {

        if(client == null){
            return;
        }

        tagList.remove(url);
        List<Call> calls = client.dispatcher().queuedCalls();
        for (Call call : calls) {
            if (url.equals(call.request().tag())) {
                call.cancel();
            }
        }
        calls = client.dispatcher().runningCalls();
        for (Call call : calls) {
            if (url.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Cancels every call whose tag is not in tagList. Untagged calls are always cancelled, because
     * load(Object, ...) never adds null. Context-tagged calls from load(Context, url, map, ...)
     * are cancelled too, since they are never registered.
     */
    public void cancel() {

        if(client != null){
            List<Call> calls = client.dispatcher().queuedCalls();
            for (Call call : calls) {
                if(!tagList.contains(call.request().tag())){
                    call.cancel();
                }
            }
            List<Call> runningCalls = client.dispatcher().runningCalls();
            for (Call call : runningCalls) {
                if(!tagList.contains(call.request().tag())){
                    call.cancel();
                }
            }
        }
    }

    /**
     * Unlike cancel(), this stops every call regardless of tag, and it resets tagList so no stale
     * tags remain.
     */
    public void cancelAll() {
        if(client != null){
            tagList.clear();
            client.dispatcher().cancelAll();
        }
    }


    /**
     * Retries a request once with a refreshed access token when the JSON body's "code" is "-1004"
     * and the current device is logged in. Every other response is passed through with its body
     * rebuilt.
     */
    class TokenInterceptor implements Interceptor{

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            okhttp3.Response originalResponse = chain.proceed(request);
            // string() consumes the body, so each return path that reuses originalResponse
            // rebuilds it from content to stay readable downstream.
            MediaType mediaType = originalResponse.body().contentType();
            String content= originalResponse.body().string();

            String url = request.url().toString();
            String resultCode = null;
            // Non-JSON bodies leave resultCode null, which isTokenExpired treats as not expired.
            try {
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject.has("code")) {
                    resultCode = jsonObject.getString("code");
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            boolean isLogin = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN).getIsLogin()==1?true:false;

            okhttp3.Response response = null;
            if (isTokenExpired(resultCode) && isLogin) {
                String code = null;
                // The old token is cut from 13 characters after "access_token=" (the length of
                // that marker) up to token_length from the marker's start. This yields 43
                // characters with 56 and 50 with 63. If the URL is too short and substring throws,
                // the stored token from ToolUtils.getH100Token() is used instead.
                int token_length = 56;

                if(HSH100Util.isH100NewVersion(HSApplication.mContext,"V1.4.0_Build_180114")){
                    token_length = 63;
                }

                try {
                    String tmpTimeStamp = url.substring(url.indexOf("access_token=")+13,url.indexOf("access_token=")+token_length);
                    code = tmpTimeStamp;
                }catch (Exception e){
                    e.printStackTrace();
                    code = ToolUtils.getH100Token();
                }

                String newTimeStamp = getNewToken();
                if(newTimeStamp != null) {
                    String newUrl;
                    // With an empty old token, the new value is inserted right after
                    // "access_token=". Otherwise every occurrence of the old token in the URL is
                    // replaced.
                    if("".equals(code)) {
                        newUrl = url.replace("access_token=", "access_token=" + newTimeStamp);
                    }else {
                        newUrl = url.replace(code, newTimeStamp);
                    }
                    Request newRequest = chain.request().newBuilder()
                            .url(newUrl)
                            .build();
                    // The retry's response is returned as is, without checking its code again, so
                    // at most one refresh happens per request.
                    response = chain.proceed(newRequest);
                }else{
                    // If the refresh returns null, the original response content goes back to the
                    // caller unchanged.
                    response = originalResponse.newBuilder()
                            .body(ResponseBody.create(mediaType, content))
                            .build();
                }
            } else {
                response = originalResponse.newBuilder()
                        .body(ResponseBody.create(mediaType, content))
                        .build();
            }
            return response;
        }

        /**
         * Only the exact string "-1004" counts as expired. null and any other code return false.
         */
        private boolean isTokenExpired(String resultCode) {
            if ("-1004".equals(resultCode)){
                return true;
            }
            return false;
        }
    }

    /**
     * Logs in as "admin" with the stored, AES-decrypted password and POSTs JSON to the gateway's
     * login path. On success it stores the access token and clock offset and returns md5(token +
     * time) + ":" + time. It returns null on any failure or when the expected key is absent.
     */
    public String getNewToken(){
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String password = (String) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "password", "");

        String decryptPsw = null;
        try {
            decryptPsw = AESEncryptor.decrypt(FileConstants.H100_SEED,password);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(url.endsWith(":80")){
            url = url.replace("http:","https:").replace(":80",":20443");
        }
        // The same scheme and port switch applies when the gateway ends with the TUTK HTTP port
        // constant.
        if(url.endsWith(FileConstants.H100TUTKPORTHTTP)){
            url = url.replace("http:","https:").replace(FileConstants.H100TUTKPORTHTTP,FileConstants.H100TUTKPORTHTTPS);
        }

        Map<String,String> longinParam =new HashMap<>();
        longinParam.put("user_name","admin");
        // If decryption failed, the password field is omitted and the JSON carries only user_name.
        if(decryptPsw!=null)
            longinParam.put("password",decryptPsw);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(longinParam);

        String loginUrl = url+"/rest/1.1/login?action=login";

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON,jsonStr);
        // A brand-new client with default settings plus the SSL socket factory. None of this
        // class's interceptors or timeouts apply to the login call.
        OkHttpClient newClietn = new OkHttpClient().newBuilder().sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory()).build();

        Request request = new Request.Builder().url(loginUrl).post(requestBody).build();
        okhttp3.Response response = null;

        String result = null;
        try {
            response = newClietn.newCall(request).execute();
            result = response.body().string();

            JSONObject jsonObject = new JSONObject(result);
            // Success requires the response to contain the key "access_token code". The user_id,
            // if present, is saved to the current device record before the token is stored.
            if (jsonObject.has("access_token code")) {
                if(jsonObject.has("user_id")){
                    HSDeviceBean deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                    deviceBean.setUserId(jsonObject.getString("user_id"));
                    HSDeviceInfo.updateDevice(deviceBean);
                }

                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100AccessToken", (String) jsonObject.getString("access_token code"));
                // time is in seconds, as the comparison with currentTimeMillis()/1000 shows. With
                // time 1000 and a local clock of 990 s, h100LeadTime is stored as "10".
                long time = jsonObject.getLong("time");
                String leadTime = String.valueOf(time - System.currentTimeMillis()/1000);
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100LeadTime", leadTime);
                String timeStamp = ToolUtils.md5Encrypt(jsonObject.getString("access_token code")+time)+":"+time;
                return timeStamp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs on an OkHttp worker thread. It completes the matching efficiency record there and then
     * posts the outcome to mHandler, so ResponseHandler methods run on that Handler's thread.
     */
    public static class MyCallback implements Callback {

        private Handler mHandler;
        private ResponseHandler mResponseHandler;

        public MyCallback(Handler handler, ResponseHandler responseHandler) {
            this.mHandler = handler;
            this.mResponseHandler = responseHandler;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            KLog.e("testrequest", "onFailure: " + call.request());

            // Requests from load(Context, url, map, ...) and load(Object, ...) failures before
            // enqueue carry no record, so only header-bearing calls update timing.
            String unicName = call.request().header("unique_name");

            RequestEfficiencyBean requestEfficiencyBean = null;
            if(unicName!=null){
                requestEfficiencyBean = EfficiencyManager.mEfficiencys.get(unicName);
            }

            if(requestEfficiencyBean!=null){
                requestEfficiencyBean.setEndTime(System.currentTimeMillis());
                requestEfficiencyBean.setException("fail");
                requestEfficiencyBean.setErrorCode(null);
                // Both endpoints are wall-clock milliseconds. With start 1000 and end 1250, the
                // duration is 250.
                requestEfficiencyBean.setDuration(requestEfficiencyBean.getEndTime()-requestEfficiencyBean.getStartTime());
                EfficiencyManager.getInstance().writeToFile(requestEfficiencyBean);
            }

            // The Handler is used so ResponseHandler.onFailure never runs on OkHttp's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mResponseHandler.onFailure(e.toString());
                }
            });
        }

        @Override
        public void onResponse(Call call, okhttp3.Response response) throws IOException {

            String unicName = call.request().header("unique_name");
            KLog.e("testrequest", "onResponse: " + call.request()+" header: "+unicName);

            RequestEfficiencyBean requestEfficiencyBean = null;
            if(unicName!=null){
               requestEfficiencyBean= EfficiencyManager.mEfficiencys.get(unicName);
            }

            if(requestEfficiencyBean!=null){
                requestEfficiencyBean.setEndTime(System.currentTimeMillis());
                requestEfficiencyBean.setDuration(requestEfficiencyBean.getEndTime()-requestEfficiencyBean.getStartTime());
                requestEfficiencyBean.setException("success");
                // The HTTP status is recorded as the error code even for successful responses, and
                // a failed attempt records "fail" with a null code.
                requestEfficiencyBean.setErrorCode(""+response.code());
                EfficiencyManager.getInstance().writeToFile(requestEfficiencyBean);
            }

            // isSuccessful covers status codes 200 to 299. onFinish carries no body, so any data
            // reaches the handler only through the ProgressResponseBody wrapper.
            if (response.isSuccessful()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mResponseHandler.onFinish();
                    }
                });
            }else{
                HSLogUtil.e("onResponse fail status=" + response.code());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Non-2xx statuses go to onFailure as "fail status=<code>", for example
                        // "fail status=404".
                        mResponseHandler.onFailure("fail status=" + response.code());
                    }
                });
            }
        }
    }
}
