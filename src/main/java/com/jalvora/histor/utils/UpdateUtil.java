/*
 * Checks a device gateway for new firmware, starts a streamed firmware download, restarts the
 * device and compares firmware version strings, for two device families: W100 calls take the
 * gateway and token from SharedPreferencesUtil, H100 calls from HSDeviceManager and ToolUtils.
 * Results reach the caller's Handler as Messages whose what is CHECKVERSION, UPDATE_PROGRESS or
 * DEVICERESTART, with a code in arg1 and a reply or text in obj. The two download starters share
 * the static okHttpClient and isEnd: each reads the open response body in a loop and passes every
 * chunk to spliteToJson, which cuts it at the boundary marker and hands each JSON object to
 * parseJsonToBean for progress and the final result. A final H100 success schedules restartH100
 * ten seconds later on the main thread, and stopLongConnect cancels the download calls. Flags in
 * HSApplication mark a running update or restart; a call sets them at its start and some of its
 * outcomes clear them.
 */
package com.jalvora.histor.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.HttpPool;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.socks.library.KLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the class keeps no per-instance state, only the shared client and end
 * flag below.
 */
public class UpdateUtil {

    /**
     * Message.what for firmware check replies: obj is the JSONObject on success or the error
     * string on failure, and arg1 is the HTTP status code in both cases.
     */
    public final static int CHECKVERSION = 11;
    /**
     * Message.what for download messages: a transport failure has arg1 -1 and arg2 -1, a progress
     * message has a percent from 0 to 100 in arg2, and a final result has the reply's code in arg1
     * and its msg in obj.
     */
    public final static int UPDATE_PROGRESS = 12;

    /**
     * Message.what for restart replies: arg1 is the reply's code, or -1 with obj "-1" when the
     * request failed.
     */
    public final static int DEVICERESTART = 13;

    /**
     * Rebuilt by every startH100Update or startW100Update call, so it refers to the client of the
     * latest download, and stopLongConnect can only cancel calls made through that client.
     */
    static OkHttpClient okHttpClient;
    /**
     * Shared by both download read loops: each loop sets it false when its response arrives and
     * stops once parseJsonToBean sets it true, so it holds one value for whichever download
     * touched it last.
     */
    private static boolean isEnd;

    /**
     * Marker between JSON objects in the download body; findIndex also compiles it as a regular
     * expression, which matches it literally since it holds only letters and hyphens.
     */
    private static String boundary = "--myboundary";// 定义boundary
    /**
     * Compared with the first and last character of a piece of text to decide whether it is a
     * whole JSON object.
     */
    private static String STR_BRACKETL = "{";
    private static String STR_BRACKETR = "}";

    /**
     * 检查W100固件是否需要更新
     *
     * @param context
     * @param handler
     */
    public static void checkW100NeedUpdate(Context context, Handler handler) {

        // Both values default to "", so with no saved gateway the request is skipped and the
        // handler receives no message at all.
        String gateway = (String) SharedPreferencesUtil.getParam(context, "saveGateway",
                "");
        String w100AccessToken = (String) SharedPreferencesUtil.getParam(context, "w100AccessToken",
                "");
        Map<String, String> parent = new HashMap<String, String>();
        if (gateway != null && gateway.length() > 0) {
            parent.put("access_token", w100AccessToken);
            parent.put("action", "check_new_firmver");
            // The map goes to HSOkHttp as the request parameters access_token and action; the
            // reply arrives later through JsonResponseHandler, not through this method's return.
            HSOkHttp.getInstance().get(context, gateway + "/rest/1.1/config",
                    parent, new JsonResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {

                            KLog.e("onSuccess: ", statusCode + " " + response.toString());

                            Message message = Message.obtain();
                            message.what = CHECKVERSION;
                            message.obj = response;
                            message.arg1 = statusCode;
                            // The handler is used without a null check, so callers must pass one.
                            handler.sendMessage(message);

                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {

                            KLog.e("onFailure: ", statusCode + " " + error_msg);
                            Message message = Message.obtain();
                            message.what = CHECKVERSION;
                            message.obj = error_msg;
                            message.arg1 = statusCode;
                            handler.sendMessage(message);
                        }
                    });


        }
    }
	
    /**
     * Same flow and reply messages as checkW100NeedUpdate, but against /rest/1.1/update with
     * action get_update_version_desc; replies of both methods carry CHECKVERSION, so the handler
     * cannot tell them apart by what.
     */
    public static void checkNewW100NeedUpdate(final Context context, final Handler handler) {

        String gateway = (String) SharedPreferencesUtil.getParam(context, "saveGateway",
                "");
        String w100AccessToken = (String) SharedPreferencesUtil.getParam(context, "w100AccessToken",
                "");
        Map<String, String> parent = new HashMap<String, String>();
        if (gateway != null && gateway.length() > 0) {
            parent.put("access_token", w100AccessToken);
            parent.put("action", "get_update_version_desc");
            HSOkHttp.getInstance().get(context, gateway + "/rest/1.1/update",
                    parent, new JsonResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {

                            KLog.e("onSuccess: ", statusCode + " " + response.toString());

                            Message message = Message.obtain();
                            message.what = CHECKVERSION;
                            message.obj = response;
                            message.arg1 = statusCode;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {

                            KLog.e("onFailure: ", statusCode + " " + error_msg);
                            Message message = Message.obtain();
                            message.what = CHECKVERSION;
                            message.obj = error_msg;
                            message.arg1 = statusCode;
                            handler.sendMessage(message);

                        }
                    });

        }
    }

    /**
     * H100 form of the version check: the gateway is the HTTP address saved in HSDeviceManager and
     * the token comes from ToolUtils.getH100Token.
     */
    public static void checkH100NeedUpdate(final Context context, final Handler handler) {
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String w100AccessToken = ToolUtils.getH100Token();
        Map<String, String> parent = new HashMap<String, String>();
        if (gateway != null && gateway.length() > 0) {
            parent.put("access_token", w100AccessToken);
            parent.put("action", "get_update_version_desc");
            String oldVersion = "";
            HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
            if (null != device) {
               oldVersion =  device.getFirmwareVersion();
            }
			
            // Sent through HttpPool rather than HSOkHttp; the reply is delivered as CHECKVERSION
            // exactly as in the W100 checks.
            HttpPool.getInstance(30, 30, 30).
                    get(context, gateway + "/rest/1.1/update",
                            parent, new JsonResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {

                                    KLog.e("onSuccess: ", statusCode + " " + response.toString());

                                    Message message = Message.obtain();
                                    message.what = CHECKVERSION;
                                    message.obj = response;
                                    message.arg1 = statusCode;
                                    handler.sendMessage(message);
                                }

                                @Override
                                public void onFailure(int statusCode, String error_msg) {

                                    KLog.e("onFailure: ", statusCode + " " + error_msg);
                                    Message message = Message.obtain();
                                    message.what = CHECKVERSION;
                                    message.obj = error_msg;
                                    message.arg1 = statusCode;
                                    handler.sendMessage(message);
                                    // After the handler message, the status code also goes to
                                    // HSH100Util.responseFailureProc, so the shared H100 failure
                                    // handling runs for this request.
                                    HSH100Util.responseFailureProc(context,statusCode);
                                }
                            });
        }
    }



    /**
     * Sends the same request as checkH100NeedUpdate and reports the same CHECKVERSION messages and
     * failure handling.
     */
    public static void getH100NewVersion(final Context context, final Handler handler) {
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String w100AccessToken = ToolUtils.getH100Token();
        Map<String, String> parent = new HashMap<String, String>();
        if (gateway != null && gateway.length() > 0) {
            parent.put("access_token", w100AccessToken);
            parent.put("action", "get_update_version_desc");
            String oldVersion = "";
            HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
            if (null != device) {
                oldVersion =  device.getFirmwareVersion();
            }
            HttpPool.getInstance(30, 30, 30).
                    get(context, gateway + "/rest/1.1/update",
                            parent, new JsonResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {

                                    KLog.e("onSuccess: ", statusCode + " " + response.toString());

                                    Message message = Message.obtain();
                                    message.what = CHECKVERSION;
                                    message.obj = response;
                                    message.arg1 = statusCode;
                                    handler.sendMessage(message);
                                }

                                @Override
                                public void onFailure(int statusCode, String error_msg) {

                                    KLog.e("onFailure: ", statusCode + " " + error_msg);
                                    Message message = Message.obtain();
                                    message.what = CHECKVERSION;
                                    message.obj = error_msg;
                                    message.arg1 = statusCode;
                                    handler.sendMessage(message);
                                    HSH100Util.responseFailureProc(context,statusCode);
                                }
                            });
        }
    }

    /**
     * H100设备重启  1:reboot; 0:盒子的uboot;
     *
     * @param context
     */
    public static void restartH100(final Context context, final Handler handler) {
        // Set before the gateway check; in this method only a reply with code 0 clears it, so an
        // empty gateway, a failed request or a nonzero code leaves it true.
        HSApplication.isH100Restart = true;
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String w100AccessToken = ToolUtils.getH100Token();
        Map<String, String> parent = new HashMap<String, String>();
        if (gateway != null && gateway.length() > 0) {
            parent.put("access_token", w100AccessToken);

            parent.put("action", "set_power");
            parent.put("power_mode", "1");//{0: 进入uboot, 1:重启动}
            HSH100OKHttp.getInstance().get(context, gateway + "/rest/1.1/config",
                    parent, new JsonResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {

                            KLog.e("onSuccess: ", statusCode + " " + response.toString());

                            // A reply without "code" sends no message, so the handler only hears
                            // of replies that carry one.
                            if (response.has("code")) {
                                try {
                                    int code = (int) response.get("code");
                                    String msg = (String) response.get("msg");
                                    if (code == 0) {

                                        // The toast's device name is chosen H101 first, then H90,
                                        // and H100 for any other device.
                                        if (StringDeviceUitl.isH101Device()){
                                            ToastUtil.showShortToast(context.getString(R.string.device_h101) + context.getString(R.string.update_success));
                                        } else if (StringDeviceUitl.isH90Device()){
                                            ToastUtil.showShortToast(context.getString(R.string.device_h90) + context.getString(R.string.update_success));
                                        }else {
                                            ToastUtil.showShortToast(context.getString(R.string.device_h100) + context.getString(R.string.update_success));
                                        }
                                        KLog.e("setH100Power success: ", code + " " + msg);
                                        HSApplication.isH100Restart = false;
                                        // On success the current device's check-update time is set
                                        // to the string "0" and written back through
                                        // HSDeviceInfo.updateDevice; with no current device only
                                        // the preference below is reset.
                                        HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                                        if (device != null) {
                                            device.setCheckUpdateTime(String.valueOf(0));
                                            HSDeviceInfo.updateDevice(device);
                                        }
                                        //update finish,query firmware immediately
                                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), HSDeviceInfo.CURRENT_SN+ "H100QueryFirmwareTime", 0L);
                                    } else {
                                        KLog.e("setH100Power: ", code + " " + msg);
                                    }
                                    // Sent for every code, zero or not, with the code in arg1 and
                                    // msg in obj.
                                    Message message = Message.obtain();
                                    message.what = DEVICERESTART;
                                    message.arg1 = code;
                                    message.obj = msg;
                                    // The null check is needed because parseJsonToBean calls this
                                    // method with a null handler after a finished download.
                                    if (handler != null){
                                        handler.sendMessage(message);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {

                            KLog.e("onFailure: ", statusCode + " " + error_msg);
                            Message message = Message.obtain();
                            message.what = DEVICERESTART;
                            message.arg1 = -1;
                            message.obj = "" + -1;
                            if (handler != null){
                                handler.sendMessage(message);
                            }
                            // Like the H100 checks, a failed restart also runs
                            // HSH100Util.responseFailureProc with the status code.
                            HSH100Util.responseFailureProc(context,statusCode);
                        }
                    });


        }
    }

    /**
     * W100设备重启  1:reboot; 0:盒子的uboot;
     *
     * @param context
     */
    public static void restartW100(final Context context, final Handler handler) {
        // W100 restart over HSOkHttp with gateway and token from preferences: unlike restartH100
        // there is no toast or device reset, and the handler is used without a null check, so it
        // must not be null.
        HSApplication.isW100Restart = true;
        String gateway = (String) SharedPreferencesUtil.getParam(context, "saveGateway",
                "");
        String w100AccessToken = (String) SharedPreferencesUtil.getParam(context, "w100AccessToken",
                "");
        Map<String, String> parent = new HashMap<String, String>();
        if (gateway != null && gateway.length() > 0) {
            parent.put("access_token", w100AccessToken);

            parent.put("action", "set_power");
            parent.put("power_mode", "1");//{0: 进入uboot, 1:重启动}
            HSOkHttp.getInstance().get(context, gateway + "/rest/1.1/config",
                    parent, new JsonResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {

                            KLog.e("onSuccess: ", statusCode + " " + response.toString());

                            if (response.has("code")) {
                                try {
                                    int code = (int) response.get("code");
                                    String msg = (String) response.get("msg");
                                    if (code == 0) {

                                        KLog.e("setW100Power success: ", code + " " + msg);
                                        // Only code 0 clears the restart flag; a nonzero code or a
                                        // failed request leaves it set.
                                        HSApplication.isW100Restart = false;
                                    } else {
                                        KLog.e("setW100Power: ", code + " " + msg);
                                    }
                                    Message message = Message.obtain();
                                    message.what = DEVICERESTART;
                                    message.arg1 = code;
                                    message.obj = msg;
                                    handler.sendMessage(message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {

                            KLog.e("onFailure: ", statusCode + " " + error_msg);
                            Message message = Message.obtain();
                            message.what = DEVICERESTART;
                            message.arg1 = -1;
                            message.obj = "" + -1;
                            handler.sendMessage(message);
                        }
                    });


        }
    }

    /**
     * H100开始升级
     *
     * @param context
     */
    public static void startH100Update(final Context context, final Handler handler) {
        // Cleared on transport failure (a stream that ends or times out without a final "code"
        // included), or when parseJsonToBean sees a final "code".
        HSApplication.isH100Update = true;

        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String w100AccessToken = ToolUtils.getH100Token();

        if (gateway != null && gateway.length() > 0) {

            // A connect timeout of 0 means OkHttp never gives up connecting, while each read that
            // waits more than 15 s fails; streamEnded treats such a failure as the end of the
            // stream.
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(0, TimeUnit.MILLISECONDS)
                    .readTimeout(15000, TimeUnit.MILLISECONDS)
                    .build();

            // The token and action go into the URL string directly, not through a parameter map as
            // in the other requests.
            Request request = new Request.Builder().url(gateway + "/rest/1.1/config" + "?access_token=" + w100AccessToken + "&action=dl_new_firmver").build();
            String oldVersion = "";
            HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
            if (null != device) {
                oldVersion = device.getFirmwareVersion();
            }

            // enqueue runs the callbacks on an OkHttp worker thread, so all results reach the UI
            // through the handler, and parseJsonToBean posts its restart to the main looper.
            okHttpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, final IOException e) {

                    KLog.e("H100Update onFailure", e.toString());
                    // The failed action is reported to UmAppUtil with code -1 before the flag is
                    // cleared and the handler is told.
                    UmAppUtil.onEventH100Api("dl_new_firmver", -1, "");
                    HSApplication.isH100Update = false;
                    Message message = Message.obtain();
                    message.what = UPDATE_PROGRESS;
                    message.arg1 = -1;
                    message.arg2 = -1;
                    message.obj = "" + -1;
                    // The handler may be null here, unlike in startW100Update.
                    if (handler != null) {
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {


                    KLog.e("cym onResponse", response.toString());

                    BufferedSource bufferedSource = response.body().source();

                    isEnd = false;
                    // exhausted() blocks until at least one byte is buffered or the body ends, and
                    // buffer() then exposes the bytes read. Each pass hands all buffered text to
                    // spliteToJson. The loop ends when parseJsonToBean sets isEnd after a reply
                    // carrying "code", or when the body ends or fails first; that is reported as
                    // onFailure does, but not after a cancel by stopLongConnect, which keeps
                    // isH100Update so that the screen starts the download again when reopened.
                    while (!isEnd) {
                        if (bufferedSource != null) {

                            if (streamEnded(bufferedSource)) {
                                break;
                            }

                            // buffer() is the source's own buffer and readUtf8 empties it, so each
                            // pass takes exactly the bytes buffered so far; an object cut across
                            // two reads reaches spliteToJson in two calls.
                            Buffer buffer = bufferedSource.buffer();

                            if (buffer != null && buffer.size() > 0) {
                                String result = buffer.readUtf8();

                                KLog.e("cym onResponse: ", result);

                                spliteToJson(result, context, handler, H100);
                            }
                        }
                    }
                    // Closing the response frees the connection whether the loop ended on a
                    // result, at the end of the body or on a failed read.
                    response.close();
                    if (!isEnd && !call.isCanceled()) {
                        onFailure(call, new IOException("dl_new_firmver ended without a result"));
                    }
                }
            });


        }
    }

    /**
     * exhausted() of a download stream, with a read that fails (a read timeout, a cancel) taken as
     * the end of the stream.
     */
    private static boolean streamEnded(BufferedSource source) {
        try {
            return source.exhausted();
        } catch (IOException e) {
            KLog.e("dl_new_firmver", e.toString());
            return true;
        }
    }

    /**
     * Works only on the text it is given and keeps nothing between calls: a piece that does not
     * both start with '{' and end with '}' is logged or skipped, never joined with the next chunk.
     * Pieces go to parseJsonToBean in the order they appear, and the method calls itself on the
     * remaining text until no boundary is left. Text holding a boundary but lacking either brace
     * is dropped without a log.
     */
    private static void spliteToJson(String result, Context context, Handler handler, String deviceType) {
        // The count of boundaries picks the branch: none means the text must be one whole object,
        // one or more means it is split.
        int numbers = stringNumbers(result, boundary);
        if (numbers == 0) {
            // The read loops pass only nonempty text, and every recursive call passes text
            // starting with the boundary or '{', so charAt(length - 1) always has a character.
            String key = String.valueOf(result.charAt(result.length() - 1));
            if (result.startsWith(STR_BRACKETL) && key.equals(STR_BRACKETR)) {
                parseJsonToBean(result, context, handler, deviceType);
            } else {
                KLog.e("jwfspliteToJson", "numbers: " + numbers + " result: " + result);
            }
        } else {
            if (result.contains(STR_BRACKETL) && result.contains(STR_BRACKETR)) {

                if (result.startsWith(boundary)) {
                    // With one boundary that opens the text, the object after it is parsed when
                    // the text ends in '}'; "--myboundary{b}" gives "{b}".
                    if (numbers == 1) {
                        String key = String.valueOf(result.charAt(result.length() - 1));
                        if (key.equals(STR_BRACKETR)) {
                            parseJsonToBean(result.substring(result.indexOf(STR_BRACKETL), result.length()), context, handler, deviceType);
                        }
                    } else {
                        // Start of the second boundary; a count of two or more ensures it exists,
                        // so findIndex does not fall back to 0. In
                        // "--myboundary{a}--myboundary{b}" it is 15, temp is "{a}", and the
                        // recursion gets "--myboundary{b}".
                        int boundaryIndex = findIndex(result, boundary, 2);
                        String temp = result.substring(result.indexOf(STR_BRACKETL), boundaryIndex);
                        String key = String.valueOf(temp.charAt(temp.length() - 1));
                        // A piece is parsed only if its last character before the next boundary is
                        // '}', so a line break between the object and the boundary keeps it from
                        // being parsed.
                        if (key.equals(STR_BRACKETR)) {
                            parseJsonToBean(temp, context, handler, deviceType);
                        }


                        spliteToJson(result.substring(boundaryIndex, result.length()), context, handler, deviceType);
                    }
                } else if (result.startsWith(STR_BRACKETL)) {

                    // Text before the first boundary. For "{a}--myboundary{b}", temp is "{a}" and
                    // rest is "--myboundary{b}", from which the recursion receives "{b}".
                    String temp = result.substring(0, result.indexOf(boundary));
                    String key = String.valueOf(temp.charAt(temp.length() - 1));
                    if (key.equals(STR_BRACKETR)) {
                        parseJsonToBean(temp, context, handler, deviceType);
                    }

                    String rest = result.substring(result.indexOf(boundary), result.length());
                    if (rest.contains(STR_BRACKETL)) {
                        spliteToJson(rest.substring(rest.indexOf(STR_BRACKETL), rest.length()), context, handler, deviceType);
                    }
                } else {
                    // Leading text that is neither boundary nor '{' (a line break, the end of an
                    // object cut in the last chunk) is skipped up to whichever of them comes first.
                    spliteToJson(result.substring(Math.min(result.indexOf(STR_BRACKETL), result.indexOf(boundary))), context, handler, deviceType);
                }
            }
        }

    }

    /**
     * Counts non-overlapping occurrences of key by cutting str after each match, with length
     * following the length of what remains. "--myboundary{a}--myboundary{b}" with the boundary
     * gives 2. The key must be non-empty.
     */
    public static int stringNumbers(String str, String key) {
        int count = 0;
        int length = str.length();
        while (true) {
            if (length >= 0) {
                if (str.indexOf(key) < 0)
                    return count;

                count++;
                length = length - str.indexOf(key) - key.length();
                str = str.substring(str.indexOf(key) + key.length());
            } else
                return count;

        }
    }

    /**
     * Returns the start index of the count-th match of pattern, read as a regular expression, or 0
     * when there are fewer matches; since 0 is also the index of a match at the very start,
     * callers must know the match exists. findIndex("--myboundary{a}--myboundary{b}", boundary, 2)
     * is 15.
     */
    public static int findIndex(String str, String pattern, int count) {
        Matcher mx = Pattern.compile(pattern).matcher(str);
        int result = 0;
        int offset = 0;
        while (mx.find()) {
            if (count == ++offset) {
                result = mx.start();
                break;
            }
        }
        return result;
    }

    /**
     * Device tags passed by the two download loops; as constant strings they can serve as switch
     * labels in parseJsonToBean.
     */
    private static final String H100 = "H100";
    private static final String W100 = "W100";

    /**
     * Handles one JSON object from the download stream. A reply with "code" is final: it clears
     * the update flags, sets isEnd and sends the code and msg. A reply that also carries nowdl and
     * totaldl then sends a progress message; a reply lacking either raises JSONException at
     * json.get, which the catch absorbs, so a final reply without counters sends only its result.
     * Text that is not valid JSON is printed by printStackTrace and otherwise ignored.
     */
    private static void parseJsonToBean(String result, Context context, Handler handler, String deviceType) {
        try {
            JSONObject json = null;
            json = new JSONObject(result);

            // Stays -1 for progress-only replies, so their messages carry arg1 -1 and differ from
            // a transport failure by arg2, which holds a percent rather than -1.
            int code = -1;
            if (json.has("code")) {
                code = (int) json.get("code");
                String msg = (String) json.get("msg");
                if (code == 0) {
                    switch (deviceType) {
                        case H100:
                            HSApplication.isH100Update = false;
                            KLog.i("jwzUpdate", "dl_success");
                            HSApplication.isH100DoingUpdate = false;
                            HSApplication.DeviceDoingUpdate = "";
                            // This runs on an OkHttp worker thread, which has no Looper, so the
                            // outer post moves to the main thread, where the no-argument Handler
                            // then binds to the main looper for the 10 s delay.
                            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {

                                @Override
                                public void run() {
                                    new android.os.Handler().postDelayed(new Runnable() {  //延迟10秒钟再去重启盒子
                                        @Override
                                        public void run() {
                                            // Passing null makes restartH100 skip its handler
                                            // messages; it still shows its toast and resets the
                                            // device's check times.
                                            restartH100(HSApplication.getInstance(), null);
                                        }
                                    }, 10000);
                                }
                            });
                            break;
                        // A W100 success only clears its flag and schedules no restart.
                        case W100:
                            HSApplication.isW100Update = false;
                            break;
                    }

                } else {
                    KLog.e("startH100Update error: ", code + " " + msg);
                    //dl_new_firmver 下载失败
                    switch (deviceType) {
                        case H100:
                            HSApplication.isH100Update = false;
                            break;
                        case W100:
                            HSApplication.isW100Update = false;
                            break;
                    }
                }

                // This is set for success and failure alike. It is the only way the read loops in
                // startH100Update and startW100Update end with a result.
                isEnd = true;

                // arg2 is not set here, so a final result carries its code in arg1 and leaves arg2
                // unset.
                Message message = Message.obtain();
                message.what = UPDATE_PROGRESS;
                message.arg1 = code;
                message.obj = msg;
                if (null != handler) {
                    handler.sendMessage(message);
                }
            }

            int nowdl = (int) json.get("nowdl");
            int totaldl = (int) json.get("totaldl");

            // A totaldl of 0 sends no progress message, which also avoids dividing by zero.
            if (totaldl != 0) {

                // The multiplication is done in long so a large nowdl cannot overflow int: nowdl
                // 30,000,000 of totaldl 60,000,000 gives 3,000,000,000 / 60,000,000 = 50, while
                // 30,000,000 * 100 in int would exceed 2,147,483,647.
                long rawPercent = nowdl * 100L / totaldl;

                // The division has already truncated, so Math.round only turns the value into an
                // int: 999 of 1000 bytes gives 99, not 100.
                int percent = Math.round(rawPercent);

                // Clamped to 0..100, so a nowdl above totaldl still shows 100 and a negative
                // counter shows 0.
                if (percent < 0) {
                    percent = 0;
                } else if (percent > 100) {
                    percent = 100;
                }

                Message message = Message.obtain();
                message.what = UPDATE_PROGRESS;
                message.arg1 = code;
                message.arg2 = percent;

                KLog.i("jwzUpdate", "f:" + rawPercent + "   code :" + code + "  percent:" + percent);
                // obj holds both sizes as text from ToolUtils.formatSize, separated by " / ".
                message.obj = ToolUtils.formatSize(context, nowdl) + " / " + ToolUtils.formatSize(context, totaldl);

                if (null != handler) {
                    handler.sendMessage(message);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始更新
     *
     * @param context
     */
    public static void startW100Update(final Context context, final Handler handler) {
        // W100 form of startH100Update: token and gateway come from preferences and chunks are
        // tagged W100. isW100Update is cleared by parseJsonToBean when a final code arrives; the
        // transport failure path below only sends the -1 message.
        HSApplication.isW100Update = true;
        String w100AccessToken = (String) SharedPreferencesUtil.getParam(context, "w100AccessToken",
                "");
        String gateway = (String) SharedPreferencesUtil.getParam(context, "saveGateway",
                "");
        if (gateway != null && gateway.length() > 0) {

            // Same timeouts as startH100Update, replacing the shared client.
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(0, TimeUnit.MILLISECONDS)
                    .readTimeout(15000, TimeUnit.MILLISECONDS)
                    .build();

            Request request = new Request.Builder().url(gateway + "/rest/1.1/config" + "?access_token=" + w100AccessToken + "&action=dl_new_firmver").build();

            okHttpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, final IOException e) {

                    KLog.e("W100Update onFailure", e.toString());
                    Message message = Message.obtain();
                    message.what = UPDATE_PROGRESS;
                    message.arg1 = -1;
                    message.arg2 = -1;
                    message.obj = "" + -1;
                    // The handler is used without a null check, so callers must pass one.
                    handler.sendMessage(message);
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {

                    KLog.e("cym onResponse", response.toString());

                    BufferedSource bufferedSource = response.body().source();

                    isEnd = false;
                    // Same end and failure report as in startH100Update.
                    while (!isEnd) {

                        if (streamEnded(bufferedSource)) {
                            break;
                        }

                        Buffer buffer = bufferedSource.buffer();

                        if (buffer != null && buffer.size() > 0) {
                            String result = buffer.readUtf8();

                            KLog.e("cym onResponse: ", result);

                            spliteToJson(result, context, handler, W100);

                        }
                    }
                    response.close();
                    if (!isEnd && !call.isCanceled()) {
                        onFailure(call, new IOException("dl_new_firmver ended without a result"));
                    }
                }
            });
        }
    }

    /**
     * Cancels every queued and running call of the client built by the latest start call; a body
     * read then fails, streamEnded returns true and the read loop exits, and because the call is
     * cancelled the loop itself reports no failure.
     */
    public static void stopLongConnect() {
        if (okHttpClient != null) {
            okHttpClient.dispatcher().cancelAll();
        }
    }

    /**
     * Sends set_power with the given power_mode and reports only through isW100Restart, never a
     * message; power must not be null. Only "1" sets the flag, which a nonzero code or a failed
     * request clears and a code 0 leaves set.
     */
    public static void setW100Power(final Context context, String power) {
        if (power.equals("1")) {
            HSApplication.isW100Restart = true;
        }
        String gateway = (String) SharedPreferencesUtil.getParam(context, "saveGateway",
                "");
        String w100AccessToken = (String) SharedPreferencesUtil.getParam(context, "w100AccessToken",
                "");
        Map<String, String> parent = new HashMap<String, String>();
        if (gateway != null && gateway.length() > 0) {
            parent.put("access_token", w100AccessToken);
            parent.put("action", "set_power");
            parent.put("power_mode", power);//{0: 进入uboot, 1:重启动}
            HSOkHttp.getInstance().get(context, gateway + "/rest/1.1/config",
                    parent, new JsonResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {

                            KLog.e("onSuccess: ", statusCode + " " + response.toString());

                            if (response.has("code")) {
                                try {
                                    int code = (int) response.get("code");
                                    String msg = (String) response.get("msg");
                                    if (code == 0) {
                                        KLog.e("setW100Power success: ", code + " " + msg);


                                    } else {
                                        KLog.e("setW100Power: ", code + " " + msg);
                                        HSApplication.isW100Restart = false;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {

                            KLog.e("onFailure: ", statusCode + " " + error_msg);
                            HSApplication.isW100Restart = false;

                        }
                    });


        }
    }

    /**
     * True when the current Wi-Fi SSID is "ROUTER-" followed by the saved serialNum, with or
     * without the double quotes that WifiInfo.getSSID puts around UTF-8 names on newer Android
     * versions.
     */
    public static boolean isW100Router() {


        String mCurrentSsid = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(),
                "serialNum", "");
        WifiManager wifiManager = (WifiManager) HSApplication.getInstance().getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        WifiInfo winfo = wifiManager.getConnectionInfo();

        String newSSID = winfo.getSSID();

        if (newSSID.equals("ROUTER-" + mCurrentSsid) || newSSID.equals("\"" + ("ROUTER-" + mCurrentSsid) + "\"")) {//5.0->android版本管理机制差异
            return true;

        } else {
            return false;
        }

    }

    /**
     * Same test as isW100Router with the "DIRECT-" prefix.
     */
    public static boolean isW100DirectConnect() {


        String mCurrentSsid = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(),
                "serialNum", "");
        WifiManager wifiManager = (WifiManager) HSApplication.getInstance().getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        WifiInfo winfo = wifiManager.getConnectionInfo();

        String newSSID = winfo.getSSID();

        if (newSSID.equals("DIRECT-" + mCurrentSsid) || newSSID.equals("\"" + ("DIRECT-" + mCurrentSsid) + "\"")) {//5.0->android版本管理机制差异

            return true;

        } else {

            return false;
        }

    }

    /**
     * @param context
     * @param netFirmwareVersion： 后台返回固件版本号V1.1.1_0123
     * @return
     */
    public static boolean isW100hasNewVersion(Context context, String netFirmwareVersion) {
        // Compares the cloud version with the firmwareVersion saved in preferences, which must
        // contain '_' or the result is false. Each is split into a version part and a build part,
        // and true is returned when one part is greater and the other is not smaller.
        String localFirmwareVersion = (String) SharedPreferencesUtil.getParam(
                context, "firmwareVersion",
                "");
        if (localFirmwareVersion != null && localFirmwareVersion.contains("_")) {

            // Local "V1.1.0_0101" splits into version "V1.1.0", before the first '_', and build
            // "0101", after the last '_'.
            String localVersion = localFirmwareVersion.substring(0, localFirmwareVersion.indexOf("_"));
            String localBuild = localFirmwareVersion.substring(localFirmwareVersion.lastIndexOf("_") + 1, localFirmwareVersion.length());

            String netVersion = null;
            String netBuild = null;
            if (netFirmwareVersion != null && netFirmwareVersion.contains("_")) {//若果云端网关固件版本号和盒子固件版本号的格式都是如：V1.1.0_0101
                netVersion = netFirmwareVersion.substring(0, netFirmwareVersion.indexOf("_"));
                netBuild = netFirmwareVersion.substring(netFirmwareVersion.lastIndexOf("_") + 1, netFirmwareVersion.length());
            }

            // Checked after the '_' form, so a string with a space overrides it: "V1.1.0 build
            // 0101" gives version "V1.1.0" and, from five characters past the last "build", the
            // trimmed build "0101".
            if (netFirmwareVersion != null && netFirmwareVersion.contains(" ")) {//若果云端网关固件版本号和盒子固件版本号的格式都是如：V1.1.0 build 0101
                netVersion = netFirmwareVersion.substring(0, netFirmwareVersion.indexOf(" "));
                netBuild = netFirmwareVersion.substring(netFirmwareVersion.lastIndexOf("build") + 5, netFirmwareVersion.length()).trim();
            }
            KLog.e("hasNewVersion: ", netVersion + " " + netBuild + "\n" +
                    localVersion + " " + localBuild);

            try {
                int result = 0;
                // Versions are compared by HSW100Util.compareVersion and builds by
                // String.compareTo, which is lexicographic: "0123" against "0101" gives '2' - '0'
                // = 2, so builds with the same number of digits compare as numbers.
                result = HSW100Util.compareVersion(netVersion, localVersion);
                int resultBuild = 0;
                // If the cloud string has neither '_' nor ' ', netBuild stays null; an exception
                // here, at the latest from compareTo on it, returns false.
                resultBuild = netBuild.compareTo(localBuild);
                KLog.e("hasNewVersion: ", result + " " + resultBuild);

                //特殊处理
                if (result > 0 && resultBuild >= 0 || resultBuild > 0 && result >= 0) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }


        }

        return false;
    }

    /**
     * <p>功能描述：判断是否有新版本更新</p>
     *
     * @param context
     * @param netFirmwareVersion： 后台返回固件版本号V1.1.1_0123 或者:0x010200
     */
    public static boolean isH100hasNewVersion(Context context, String netFirmwareVersion) {
        // Empty or null gives false. An "0x" prefix chooses a numeric comparison of version codes,
        // anything else the version-and-build comparison against the current device.
        if (TextUtils.isEmpty(netFirmwareVersion)) {
            return false;
        }
        if (netFirmwareVersion.startsWith("0x") || netFirmwareVersion.startsWith("0X")) {
            return cmpByVersionCode(netFirmwareVersion);
        } else {
            return cmpByBuild(netFirmwareVersion);
        }
    }

    /**
     * Reads both codes as hexadecimal after their first two characters: net "0x010201" is 66049
     * and local "0x010200" is 66048, so the result is true. No current device or a code that
     * Long.parseLong rejects gives false, while a device with an empty version code gives true.
     */
    public static boolean cmpByVersionCode(String netFirmwareVersion) {
        try {
            HSDeviceBean bean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
            if (bean != null) {
                if (TextUtils.isEmpty(bean.getVersionCode())) {
                    return true;//如果版本为空，认为版本比较低，要更新
                }
                long newCode = Long.parseLong(netFirmwareVersion.substring(2), 16);
                long locCode = Long.parseLong(bean.getVersionCode().substring(2), 16);
                return newCode > locCode;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }

    /**
     * Same splitting and rule as isW100hasNewVersion, with the local version taken from the
     * current device's firmware version instead of preferences; no current device, or a local
     * version without '_', gives false.
     */
    private static boolean cmpByBuild(String netFirmwareVersion) {
        HSDeviceBean bean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (bean != null) {
            String localFirmwareVersion = bean.getFirmwareVersion();
            if (localFirmwareVersion != null && localFirmwareVersion.contains("_")) {

                String localVersion = localFirmwareVersion.substring(0, localFirmwareVersion.indexOf("_"));
                String localBuild = localFirmwareVersion.substring(localFirmwareVersion.lastIndexOf("_") + 1, localFirmwareVersion.length());

                String netVersion = null;
                String netBuild = null;
                if (netFirmwareVersion != null && netFirmwareVersion.contains("_")) {//若果云端网关固件版本号和盒子固件版本号的格式都是如：V1.1.0_0101
                    netVersion = netFirmwareVersion.substring(0, netFirmwareVersion.indexOf("_"));
                    netBuild = netFirmwareVersion.substring(netFirmwareVersion.lastIndexOf("_") + 1, netFirmwareVersion.length());
                }

                if (netFirmwareVersion != null && netFirmwareVersion.contains(" ")) {//若果云端网关固件版本号和盒子固件版本号的格式都是如：V1.1.0 build 0101
                    netVersion = netFirmwareVersion.substring(0, netFirmwareVersion.indexOf(" "));
                    netBuild = netFirmwareVersion.substring(netFirmwareVersion.lastIndexOf("build") + 5, netFirmwareVersion.length()).trim();
                }
                KLog.e("hasNewVersion: ", netVersion + " " + netBuild + "\n" +
                        localVersion + " " + localBuild);

                try {
                    int result = 0;
                    result = HSW100Util.compareVersion(netVersion, localVersion);
                    int resultBuild = 0;
                    resultBuild = netBuild.compareTo(localBuild);
                    KLog.e("hasNewVersion: ", result + " " + resultBuild);

                    //特殊处理
                    if (result > 0 && resultBuild >= 0 || resultBuild > 0 && result >= 0) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }


            }
        }
        return false;
    }

    /**
     * True when HSW100Util.compareVersion of "V1.2.0" against the part of version before its first
     * '_' is positive; a version without '_' or an exception from the comparison gives false. For
     * "V1.1.9_0101" the compared part is "V1.1.9".
     */
    public static boolean isNeedForceUpdate(String version) {
        if (version != null && version.contains("_")) {

             String w100_server_version = "V1.2.0"; //决定强制更新的服务器固件版本号
		
            int result_ret  = 0;

            try {
                result_ret = HSW100Util.compareVersion(w100_server_version, version.substring(0, version.indexOf("_")));

                KLog.i("jwzUpdate", "result:" + result_ret);
                if (result_ret > 0) {
                    return true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        return false;
    }
}
