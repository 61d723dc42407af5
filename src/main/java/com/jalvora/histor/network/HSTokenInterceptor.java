package com.jalvora.histor.network;

import android.app.Activity;

import com.google.gson.Gson;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.utils.AESEncryptor;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class HSTokenInterceptor implements Interceptor {
    /**
     * Kept on the instance and only ever raised, so the maxRetry budget is shared by all calls
     * through this interceptor rather than reset for each call.
     */
    private int retryNum = 0;
    public int maxRetry = 0;
    /**
     * Counts failures while MQTT is usable. Successful calls do not reset it; only the fallback
     * after the eleventh failure does.
     */
    private int mqttFailCount = 0;

    public HSTokenInterceptor(int retry){
        maxRetry = retry;
    }
    @Override
    public Response intercept(final Interceptor.Chain chain) throws IOException{
        Response newRes;
        Request originalRequest = null;
        // only a request resent with a refreshed token is retried
        Request retryRequest = null;
        try {
            originalRequest = chain.request();
            // try the request
            newRes = chain.proceed(originalRequest);
        }catch (Exception e){
            // isOutVisit takes priority: the failed request is resent at once through newRequest
            // to the loopback gateway.
            if(HSH100Util.isOutVisit){
                return newRequest(originalRequest.url().toString(),originalRequest.body());
            }else if(ToolUtils.isCanUseMqtt()){
                mqttFailCount++;
                KLog.e("Intercept","mqtt请求失败：" + mqttFailCount + e.toString());
                // The first ten failures are rethrown. The eleventh resets the counter, stores
                // open_mqtt_server as false and resends the request through newRequest.
                if(mqttFailCount > 10){
                    mqttFailCount = 0;
                    SharedPreferencesUtil.setPersistentData(
                            HSApplication.getInstance()
                            ,"open_mqtt_server"
                            ,false
                    );
                    return newRequest(originalRequest.url().toString(),originalRequest.body());
                }else{
                    throw e;
                }
            }else{
                throw e;
            }
        }
        //get the MediaType
        MediaType mediaType = newRes.body().contentType();
        //get the response content
        String json = newRes.body().string();
        //获取url
        String originalUrl = originalRequest.url().toString();

        String code = null;
        try {
            // A body that isn't a JSON object leaves code null, and the response then passes
            // through unchanged.
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("code")) {
                code = jsonObject.getString("code");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isTokenExpired(code)) {
            // The lock makes concurrent expired calls refresh one at a time. Combined with the
            // token comparison below, a thread that waited finds the stored token already renewed
            // and reuses it instead of logging in again.
            synchronized (this) {
                boolean isLogin = false;

                HSDeviceBean deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                // A missing device, or any error while reading it, counts as not logged in, and
                // the original response is returned.
                try {
                    if (deviceBean.getIsLogin() == 1) {
                        isLogin = true;
                    }
                } catch (Exception e) {
                    isLogin = false;
                }
                if (isLogin) {
                    String oldToken = "";
                    String newToken = null;
                    String userId = deviceBean.getUserId();
                    // the token in the url is longer when the device has a user id
                    int tokenLength = 56;
                    // With a user id, the slice after the 13-character access_token= prefix is 50
                    // characters long instead of 43.
                    if (!ToolUtils.isEmpty(userId)) {
                        tokenLength = 63;
                    }
                    try {
                        // If the URL is too short for that slice, the stored token is used as
                        // oldToken.
                        oldToken = originalUrl.substring(originalUrl.indexOf("access_token=") + 13, originalUrl.indexOf("access_token=") + tokenLength);
                    } catch (Exception e) {
                        e.printStackTrace();
                        oldToken = ToolUtils.getH100Token();
                    }
                    // Refreshing stays off once a login has answered -1103, because getNewToken
                    // then clears isNeedRefreshToken. newToken stays null in that case and the
                    // original response is returned.
                    if (HSApplication.getInstance().isNeedRefreshToken) {
                        String token = ToolUtils.getH100Token();
                        // A token in the URL equal to the stored one means no newer token has been
                        // saved yet, so a login is done. Otherwise another call has already stored
                        // a newer token, and that token is reused.
                        if (oldToken.equals(token)) {
                            KLog.e("testHttp", "请求新token");
                            newToken = getNewToken();
                        } else {
                            newToken = token;
                        }
                    }
                    if (null != newToken) {
                        String newUrl;
                        // With nothing to replace, the new token is inserted directly after
                        // access_token=.
                        if ("".equals(oldToken)) {
                            newUrl = originalUrl.replace("access_token=", "access_token=" + newToken);
                        } else {
                            newUrl = originalUrl.replace(oldToken, newToken);

                        }
                        //produce the new response
                        retryRequest = chain.request().newBuilder().url(newUrl).build();
                        // This second response is returned as it is, without its code being
                        // checked again.
                        newRes = chain.proceed(retryRequest);
                    } else {
                        //reset response body's content

                        newRes = newRes.newBuilder().body(ResponseBody.create(mediaType, json)).build();
                    }
                } else {
                    //reset response body's content

                    newRes = newRes.newBuilder().body(ResponseBody.create(mediaType, json)).build();
                }
            }
        } else if (isExternDisk(code)) {//U盘被拔出
            // The notice runs on the top Activity's UI thread. With no Activity it is dropped, and
            // the response is still returned either way.
            Activity activity = HSApplication.getInstance().lifeCycle.getTopActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HSH100Util.responseFailureProc(activity,"-1118");
                    }
                });
            }
            newRes = newRes.newBuilder().body(ResponseBody.create(mediaType, json)).build();
        } else {
            //reset response body's content
            newRes = newRes.newBuilder().body(ResponseBody.create(mediaType, json)).build();
        }
        // Example: maxRetry 2, retryNum 0, and a resent call answering 500 each time give two
        // repeats here. After that retryNum is 2, and later calls through this interceptor get no
        // repeats.
        int i = retryNum;
        while (!newRes.isSuccessful() && i < maxRetry && retryRequest != null) {
            i++;
            retryNum = i;
            newRes = chain.proceed(retryRequest);
        }
        return newRes;
    }

    /**
     * 获取新的token
     * @return
     */
    private synchronized String getNewToken() throws IOException{
        //获取当前设备连接

        String gateWay = HSDeviceManager.getInstance()
                .getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTPS);

        HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);

        // With no current device no login is attempted, and the caller keeps the original
        // response.
        if (device == null) return null;
        //获取加密密码，需要进行解密
        String passwordUser = device.getPassword(); //获取上次登入保存在本地的密码;
        String userName = device.getUserName(); //获取当前登录用户名;
        String accountData = null;
        //解密
        try {

            // A failed decryption only leaves accountData null, so the login goes out without a
            // password.
            accountData = AESEncryptor.decrypt(FileConstants.H100_SEED, passwordUser);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //请求时会发出流的数据
        Map<String, String> loginInfo = new HashMap<String, String>();
        // An empty user name falls back to admin.
        if ("".equals(userName)) {
            loginInfo.put("user_name", "admin");
        } else {
            loginInfo.put("user_name", userName);
        }
        if (accountData != null) {
            loginInfo.put("password", accountData);
        }
        String loginU = new Gson().toJson(loginInfo);
        String loginUrl = "";

            // H90 and H101 devices also receive the current time in seconds, the time-zone offset
            // and the default time-zone ID as query parameters. %2B encodes "+", so an offset of 8
            // gives UTC%2B8, 0 gives UTC0 and -5 gives UTC-5.
            if (StringDeviceUitl.isH90Device() || StringDeviceUitl.isH101Device()) {
                loginUrl = gateWay + "/rest/1.1" + "/login?action=login";
                int offset = HSW100Util.getCurrentTimeZone();
                long timeStamp = System.currentTimeMillis();
                String timeZone = offset > 0 ? "UTC%2B" : "UTC";
                String timeZoneCity = TimeZone.getDefault().getID();
                String time = null;
                String zone = null;
                String city = null;
                time = timeStamp / 1000 + "";
                zone = timeZone + offset;
                city = timeZoneCity;
                loginUrl = loginUrl + "&time=" + time + "&time_zone=" + zone + "&time_city=" + city;
            } else {
                loginUrl = gateWay + "/rest/1.1" + "/login?action=login";
            }

        //将数据添加到流内，这些数据放在RequestBody中
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), loginU);
        //构建OkHttpClient,并设置SSLSocketFactory和HostnameVerifier
        OkHttpClient okHttpClient = new OkHttpClient();

        // A fresh client without this interceptor, so the login response is not itself checked for
        // -1004.
        OkHttpClient oc = okHttpClient.newBuilder()
                .sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory())
                .hostnameVerifier(HSH100OKHttp.DO_NOT_VERIFY)
                .build();
        //构建Request,将RequestBody作为Post方法的参数传入
        final Request request = new Request.Builder()
                .url(loginUrl)
                .post(requestBody)
                .build();
        try {

            String bodyString = oc.newCall(request).execute().body().string();


            JSONObject jsonObject = new JSONObject(bodyString);
            if (jsonObject.has("code")) {
                String code = jsonObject.getString("code");
                // The -1103 check runs before the token check, so refreshing is switched off
                // application-wide even when no token comes back.
                if ("-1103".equals(code)) {//验证失败不再进行token刷新请求
                    HSApplication.getInstance().isNeedRefreshToken = false;
                }
            }
            if (jsonObject.has("access_token code")) {
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100AccessToken", jsonObject.getString("access_token code"));
                String time = jsonObject.getString("time");
                // Lead time is server seconds minus device seconds, e.g. time "1000" against a
                // clock of 990 seconds stores "10".
                String leadTime = String.valueOf(Long.parseLong(time) - System.currentTimeMillis() / 1000);
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100LeadTime", leadTime);
                // Returns whatever ToolUtils.getH100Token() yields after the new token and lead
                // time are saved.
                return ToolUtils.getH100Token();
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a non-JSON body, becomes a bare IOException that propagates
            // out of intercept to the caller.
            throw new IOException();
        }
    }

    /**
     * Moves the request to the loopback gateway and saves that gateway as saveGateway and
     * httpsSaveGateway.
     */
    private Response newRequest(String url,RequestBody body)throws IOException{
        String tUrl = url;
        String prefixUrl = "";

        prefixUrl = tUrl.substring(0,tUrl.indexOf("/rest"));
        tUrl = tUrl.replace(prefixUrl,"http://127.0.0.1"+FileConstants.H100TUTKPORTHTTP);

        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "saveGateway", "http://127.0.0.1"+FileConstants.H100TUTKPORTHTTP);
        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "httpsSaveGateway", "https://127.0.0.1"+FileConstants.H100TUTKPORTHTTPS);
        // A plain client with 15-second timeouts and no interceptors, so this call is not
        // intercepted again.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15000, TimeUnit.MILLISECONDS)
                .readTimeout(15000, TimeUnit.MILLISECONDS)
                .writeTimeout(15000, TimeUnit.MILLISECONDS)
                .build();
        Request request = null;
        // A request with a body is resent as POST and one without a body as GET. The original's
        // method and headers are not carried over.
        if(body != null){
            request = new Request.Builder()
                    .url(tUrl)
                    .post(body)
                    .build();
        }else {
            request = new Request.Builder()
                    .url(tUrl)
                    .build();
        }
        Response response = null;
        try{
            response = okHttpClient.newCall(request).execute();
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }
        return response;
    }

    private boolean isTokenExpired(String code){
        if("-1004".equals(code)){
            return true;
        }else{
            return false;
        }
    }

    private boolean isExternDisk(String code){
        if("-1118".equals(code)){
            return true;
        }else{
            return false;
        }
    }
}
