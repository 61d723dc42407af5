/*
 * Keeps one long-lived HTTP event stream to the gateway open and turns what it sends into EventBus
 * posts. init or connect reads the HTTP gateway address and the H100 token, then connect hands the
 * event URL to HSLongConnectOKHttp under a fixed tag. Each non-empty chunk sets the stream as
 * connected, posts a list-refresh marker, splits the text on CRLF and posts each userlog JSON line
 * as a LatestNewsMessage. Every chunk restarts a 53000 ms RxJava timer, and if the timer fires
 * first the consumer calls disconnect and then connect. The static flags hasConnected and
 * isConnnecting are shared state, changed under the class lock in connect and disconnect and also
 * set from the stream callbacks.
 */
package com.jalvora.histor.h100;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalvora.histor.h100.event.LatestNewsMessage;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.network.HSTokenInterceptor;
import com.jalvora.histor.network.response.ResponseHandler;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import okio.Buffer;

import org.greenrobot.eventbus.EventBus;

public class H100AllEventDetector {

    public static final int DEVICE_SEND_SLOT = 50000;

    /**
     * Delay in milliseconds of the reconnect timer below; at 53000 it is 3000 ms longer than
     * DEVICE_SEND_SLOT.
     */
    public static final int APP_CHECK_SLOT = 53000;

    /**
     * Code set on the message from notifyListRefresh, so subscribers can tell the refresh marker
     * from messages parsed out of the stream.
     */
    public static final int NOTIFY_LIST_REFRESH = -10000;

    private static String saveGateway;

    private static String h100AccessToken;

    private static Request request;

    /**
     * A one-shot timer that emits once after APP_CHECK_SLOT ms; each subscribe starts a fresh
     * countdown, which lets resetReconnectTimer reuse this one instance.
     */
    static Observable  observable = Observable.timer(APP_CHECK_SLOT, TimeUnit.MILLISECONDS);

    /**
     * The pending countdown subscription; it stays null until resetReconnectTimer first runs.
     */
    static Disposable disposable;

    /**
     * http长连接是否成功的标志,对外(外部)访问时应该加上volatile修饰符,保证其值在多线程中的同步性,防止脏读
     */
    public static volatile boolean hasConnected = false;

    /**
     * Set from the moment connect starts a stream until the first chunk, a failure, an exception
     * or disconnect; while set, connect refuses to open a second stream.
     */
    private static volatile boolean isConnnecting = false;

    private static String EVENT_TAG = "H100AllEventDetector";

    private static HSTokenInterceptor tokenInterceptor;

    private static OkHttpClient okHttpClient;

    private static Gson gson;

    private static String tag = "zyqlong";

    /**
     * Runs when the timer fires; disconnect clears both flags first, which is what lets connect
     * pass its guard and open a new stream.
     */
    final static Consumer consumer = o -> {
        KLog.e(tag, "超过53000毫秒没有收到推送,主动断开长连接并重连");
        disconnect();
        connect();

    };

    /**
     * A connect and read timeout of 0 means no timeout in OkHttp, so a stream built from this
     * client is never dropped for being idle. The request is only built when both the gateway and
     * the token are non-empty, but gson is created in every case, and parseJsonAndSendBroadcase
     * depends on it.
     */
    public static void init() {
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        h100AccessToken = ToolUtils.getH100Token();
        tokenInterceptor = new HSTokenInterceptor(2);
        if (saveGateway != null && !saveGateway.equals("")
                && h100AccessToken != null && !"".equals(h100AccessToken)) {
            if (okHttpClient == null) {
                okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(0, TimeUnit.MILLISECONDS)
                        .readTimeout(0, TimeUnit.MILLISECONDS)
                        .writeTimeout(15 * 1000, TimeUnit.MILLISECONDS)
                        .build();
            }
            KLog.i("zyq", "saveGateway : " + saveGateway);
            KLog.i("zyq", "h100AccessToken : ***");
            try {
                request = new Request.Builder()
                        .url(saveGateway + "/rest/1.0/event?access_token=" + h100AccessToken + "&action=get_event")
                        .build();
                // Dropping access_token from a copy of the URL keeps the token out of the log
                // line.
                KLog.i("zyq", "entire URL  : "
                        + request.url().newBuilder().removeAllQueryParameters("access_token").build().toString());
            } catch (Exception e) {
                KLog.e(tag, "创建request时发生异常");
            }
        }
        gson = new Gson();
    }


    /**
     * 停止事件长连接的超时检测，开始重置定时器进行超时检测
     */
    public static void resetReconnectTimer() {
        //如果未使用过定时任务则直接添加
        if (disposable == null) {
            KLog.i(tag, "初次设立定时任务,");
            disposable = observable.subscribe(consumer);
        }else {
            //如果已经启动过定时任务,则取消当前的定时任务,重置定时任务
            KLog.i(tag, "重置了定时任务");
            disposable.dispose();
            disposable = observable.subscribe(consumer);
        }
    }

    /**
     * 取消超时重连的定时器,供外部调用
     */
    public static void cancelReconnectTimer(){
        KLog.i(tag,"已经取消了53秒后主动断开并重连的定时器");
        if (disposable != null){
            disposable.dispose();
        }

    }

    /**
     * Returns the value of hasConnected as read after load returns, so a fresh attempt gives false
     * unless onProgress has already run. A call made while a stream is open or starting returns at
     * once without touching it.
     */
    public static boolean connect() {
        //此方法在多个线程中会有多次重复连接现象,需要使用synchronized进行同步,防止多次重复连接
        synchronized (H100AllEventDetector.class){
            if (hasConnected || isConnnecting) {
                KLog.i(tag, "是否已经建立连接" + hasConnected);
                KLog.i(tag, "是否正在连接" + isConnnecting);
                KLog.e(tag, "不应该再次尝试建立长连接,直接返回,不在建立");
                return hasConnected;
            } else {
                // disconnect only clears the flags when okHttpClient is non-null, so connect
                // creates one here if init has not run; this one has a 15 s read timeout.
                if (okHttpClient == null) {
                    tokenInterceptor = new HSTokenInterceptor(2);
                    KLog.i("zyq", "okHttpClient == null,现在初始化okHttpClient");
                    okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(0, TimeUnit.MILLISECONDS)
                            .readTimeout(15 * 1000, TimeUnit.MILLISECONDS)
                            .writeTimeout(15 * 1000, TimeUnit.MILLISECONDS)
                            .build();
                }
                if (isConnnecting) {
                    return hasConnected;
                }
                // Set while still holding the lock, so a concurrent connect on another thread sees
                // it and returns early.
                isConnnecting = true;
            }
            saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            KLog.i(tag, "saveGateWay : " + saveGateway);
            // Clearing isConnnecting on each early exit lets a later connect try again.
            if (saveGateway == null || saveGateway.equals("")) {
                isConnnecting = false;
                return false;
            }
            h100AccessToken = ToolUtils.getH100Token();
            KLog.i(tag, "token = ***");
            if (h100AccessToken == null || "".equals(h100AccessToken)) {
                //如果为空直接设置为false,返回,不在建立
                hasConnected = false;
                isConnnecting = false;
                return false;
            }
            try {
                String url = saveGateway + "/rest/1.0/event?access_token=" + h100AccessToken + "&action=get_event";
                request = new Request.Builder()
                        .url(saveGateway + "/rest/1.0/event?access_token=" + h100AccessToken + "&action=get_event")
                        .build();
                KLog.i(tag, "request已经构建");
                //不等待网关的响应直接返回hasConnected
                if (request != null) {
                    // The stream is registered under EVENT_TAG so that disconnect can cancel it by
                    // that same tag.
                    HSLongConnectOKHttp.getInstance().load(EVENT_TAG, url, new ResponseHandler() {

                        @Override
                        public void onProgress(Buffer buf) {
                            // The first non-empty chunk is what marks the stream as connected.
                            // The gateway sends UTF-8 text, and readString drains the buffer.
                            if (buf != null && buf.size() > 0) {
                                KLog.e("ZIP_request", buf.toString());
                                String json = buf.readString(Charset.forName("UTF-8"));
                                isConnnecting = false;
                                hasConnected = true;
                                //在收到消息时重置定时任务
                                resetReconnectTimer();
                                //更新一下数据
                                notifyListRefresh();
                                // One chunk may hold several lines; for example, "a\r\n{...}"
                                // splits into two items, and each is checked on its own by
                                // parseJsonAndSendBroadcase.
                                String[] s = json.split("\r\n");
                                logStringArray(s);
                                parseJsonAndSendBroadcase(s);
                                //在收到消息时重置定时任务
                                resetReconnectTimer();
                            }

                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onFailure(String msg) {
                            // No reconnect starts here; a new stream comes only from a timer that
                            // is still pending or from another call to connect.
                            isConnnecting = false;
                            hasConnected = false;
                        }
                    });
                    KLog.i(tag, "enqueued");
                }
            } catch (Exception e) {
                // hasConnected keeps whatever value it had before the exception.
                isConnnecting = false;
                KLog.e(tag, "创建长连接时发生异常");
            }
            KLog.i(tag, "Event事件长连接请求已发送");
            return hasConnected;
        }
    }

    /**
     * Only lines that start with "{" and carry module userlog, written in one of the two spacings
     * shown, are decoded. A line that fails to decode is printed and the loop goes on to the next
     * one.
     */
    private static void parseJsonAndSendBroadcase(String[] s) {
        for (String str : s ) {
            //判断是json字符串并且判断关键字module是userlog
            if (str.startsWith("{") && (str.contains("\"module\":\"userlog\"") || str.contains("\"module\" : \"userlog\""))){
                try {
                    sendBroadcast(gson.fromJson(str, LatestNewsMessage.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Cancels every call on okHttpClient as well as the tagged stream; the reconnect timer is left
     * running. It returns false in every case, and the flags are only cleared when okHttpClient
     * exists.
     */
    public static boolean disconnect() {
        if (okHttpClient != null) {
            okHttpClient.dispatcher().cancelAll();
            HSLongConnectOKHttp.getInstance().cancel(EVENT_TAG);
            synchronized (H100AllEventDetector.class) {
                hasConnected = false;
                isConnnecting = false;
            }
        }
        KLog.e(tag, "Event事件长连接已经断开");
        return false;
    }

    /**
     * Both the refresh marker and the parsed messages are posted on the default bus as the same
     * type.
     */
    private static void sendBroadcast(LatestNewsMessage message) {
        EventBus.getDefault().post(message);
        KLog.i(tag, "H100UDiskDetector发送了更新广播");
    }

    /**
     * Posted once for every non-empty chunk, before its lines are parsed.
     */
    private static void notifyListRefresh() {
        LatestNewsMessage message = new LatestNewsMessage();
        message.setCode(NOTIFY_LIST_REFRESH);
        sendBroadcast(message);
    }

    /**
     * Returns true at the first line whose code falls within 2100 to 2107 inclusive, and false if
     * no line does.
     */
    private static boolean ifshouldSendBroadcase(String[] sb) {
        EventJson eventJson = null;
        for (String s : sb) {
            try {
                eventJson = gson.fromJson(s, EventJson.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            if (eventJson != null && eventJson.getCode() >= 2100 && eventJson.getCode() <= 2107) {
                return true;
            }
        }
        return false;
    }

    private static void logStringArray(String[] sb) {
        for (String s : sb) {
            KLog.i(tag, s);
        }
    }

    /**
     * Gson fills these fields by name from an event line; code stays 0 when the line has no code.
     */
    static
    class EventJson {
        String brief;
        int code;
        String level;
        String module;

        public String getBrief() {
            return brief;
        }

        public void setBrief(String brief) {
            this.brief = brief;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getModule() {
            return module;
        }

        public void setModule(String module) {
            this.module = module;
        }

    }
}
