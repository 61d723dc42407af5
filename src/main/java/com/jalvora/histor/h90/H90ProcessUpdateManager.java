/*
 * Polls the device gateway's HDMI endpoint about once a second for cast playback progress and
 * posts each reading to the default EventBus on the main thread. startProcessUpdate sends one GET
 * through this singleton's own OkHttp client, and the response callback starts a one-shot 1000 ms
 * RxJava timer whose tick calls startProcessUpdate again with the stored activity, which forms the
 * polling loop. The iscasting flag keeps a second request from starting while one is outstanding.
 * messageType and resId go out as query parameters, and endProcessUpdate cancels calls, disposes
 * the timer and resets the shared state.
 */
package com.jalvora.histor.h90;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.jalvora.histor.bean.EventHdmiProcessBean;
import com.jalvora.histor.bean.h90.HdmiCastBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.response.IResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class H90ProcessUpdateManager {

    /**
     * Applied to connect, read and write timeouts alike, 15000 ms each.
     */
    private static final int HTTP_REQUEST_TIMEOUT = 15 * 1000;
    /**
     * Delay in milliseconds between one gateway answer and the next progress request.
     */
    private static final int PROCESS_REQUEST_INTER = 1000;

    public final static int CAST_MESSAGE_TYPE_PROCESS = 0;
    public final static int CAST_MESSAGE_TYPE_NULL = 1;

    /**
     * Stays -1 until changeMessageType is called, and endProcessUpdate resets it; it is sent as
     * message_type, and progress events are posted only when it equals CAST_MESSAGE_TYPE_PROCESS.
     */
    private int messageType = -1;

    private OkHttpClient okHttpClient;

    private Disposable disposable;
    private Handler mHandler;
    private Observable observable;
    /**
     * Set while a GET is in flight, so startProcessUpdate returns at once and timer ticks or
     * outside calls never stack a second request; both response callbacks and endProcessUpdate
     * clear it.
     */
    private boolean iscasting;

    /**
     * Kept between polls so the timer callback can pass the same activity back in; it is finished
     * when the gateway answers -4001 or -4002.
     */
    private Activity mContext;

    /**
     * Sent as the resid parameter, so -1 goes out as "-1" until setResId is called.
     */
    private int resId = -1;

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * guarantees it is built once.
     */
    private static final class LazyHolder {
        private static final H90ProcessUpdateManager INSTANCE = new H90ProcessUpdateManager();
    }

    public final static H90ProcessUpdateManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * The timer is built once and reused, because each subscribe to Observable.timer starts a
     * fresh 1000 ms countdown; the handler is bound to the main looper so sendMessage delivers on
     * the UI thread.
     */
    private H90ProcessUpdateManager() {
        observable = Observable.timer(PROCESS_REQUEST_INTER, TimeUnit.MILLISECONDS);
        mHandler = new Handler(Looper.getMainLooper());
        init();
    }

    private void init() {
        createHttpClient();
    }

    /**
     * Builds the client only when it is null, so after endProcessUpdate drops it, the next
     * startProcessUpdate makes a new one; the Stetho interceptor exposes the requests to the
     * Stetho network inspector.
     */
    private void createHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(HTTP_REQUEST_TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(HTTP_REQUEST_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(HTTP_REQUEST_TIMEOUT, TimeUnit.MILLISECONDS)
                    .addNetworkInterceptor(new StethoInterceptor())
                    .build();
        }
    }

    /**
     * Disposing the earlier subscription first keeps at most one countdown pending, so two
     * responses cannot start two parallel polling chains.
     */
    private void startTimer(final int mediaType) {
        if (observable == null) {
            observable = Observable.timer(PROCESS_REQUEST_INTER, TimeUnit.MILLISECONDS);
        }
        if (disposable != null) {
            disposable.dispose();
        }
        startSubscribe(mediaType);
    }

    /**
     * The timer emits once after 1000 ms on RxJava's computation scheduler, and that tick starts
     * the next poll with the activity saved in mContext.
     */
    private void startSubscribe(final int mediaType) {
        disposable = observable.subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                startProcessUpdate(mContext, mediaType);
            }
        });
    }

    /**
     * Cancelling the dispatcher stops queued and running calls, and MyCallback drops cancelled
     * failures, so no timer is restarted from them; clearing iscasting lets the next
     * startProcessUpdate run.
     */
    public void endProcessUpdate() {
        if (okHttpClient != null) {
            okHttpClient.dispatcher().cancelAll();
            okHttpClient = null;
        }
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        if (mContext != null) {
            mContext = null;
        }
        messageType = -1;
        iscasting = false;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void changeMessageType(int type) {
        messageType = type;
    }


    /**
     * Example: with messageType 0 and resId 7, startProcessUpdate(activity, 2) requests gateway +
     * "/rest/1.0/hdmi" with message_type=0, type=2, resid=7 and action=get_progress, and the next
     * poll starts about a second after the answer.
     */
    public void startProcessUpdate(Activity activity, int mediaType) {
        KLog.e("wh", "===send message  messageType ==" + messageType);
        if (iscasting) return;
        iscasting = true;
        mContext = activity;
        createHttpClient();
        String httpGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String token = ToolUtils.getH100Token();
        Map<String, String> params = createParams(token, mediaType);
        String uri = httpGateWay + "/rest/1.0/hdmi";
        H90ProcessUpdateManager.getInstance().get(uri, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int i, JSONObject jsonObject) {
                iscasting = false;
                // Only answers that carry a code field restart the timer, so a JSON body without
                // code ends the loop until startProcessUpdate is called again.
                if (jsonObject.has("code")) {
                    int errorCode = jsonObject.optInt("code");
                    // Code 0 carries progress, code 1 is an empty message that is only logged, and
                    // -4001 or -4002 finishes the activity; each of these still reschedules below.
                    if (errorCode == 0) {
                        if (messageType == CAST_MESSAGE_TYPE_PROCESS) {
                            Gson gson = new Gson();
                            // The whole response object is mapped onto HdmiCastBean, and
                            // sendMessage reads progress and total_len from it.
                            HdmiCastBean hdmiCastBean = gson.fromJson(jsonObject.toString(), HdmiCastBean.class);
                            sendMessage(hdmiCastBean, mediaType);
                        }
                    } else if (errorCode == 1) {
                        KLog.e("wh", "===空消息返回");
                    } else if (errorCode == -4002 || errorCode == -4001) {
                        if (mContext != null) mContext.finish();
                    }
                    startTimer(mediaType);
                }
            }

            @Override
            public void onFailure(int i, String errorMsg) {
                // A failed or unparseable request still schedules the next poll, so transient
                // gateway errors do not stop the loop.
                startTimer(mediaType);
                iscasting = false;
                KLog.e("wh", "get process fail error_msg" + errorMsg);
            }
        });
    }

    /**
     * Built in a HashMap, so the order of keys in the query string is not fixed; messageType and
     * resId are read at call time.
     */
    private Map<String, String> createParams(String token, int mediaType) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("message_type", String.valueOf(messageType));
        params.put("type", String.valueOf(mediaType));
        params.put("action", "get_progress");
        params.put("resid", resId + "");
        return params;
    }

    /**
     * Responses arrive on an OkHttp worker thread, so the event is built and posted on the main
     * looper so EventBus subscribers receive it on the UI thread.
     */
    private void sendMessage(final HdmiCastBean hdmiCastBean, final int mediaType) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                EventHdmiProcessBean eventHdmiProcessBean = new EventHdmiProcessBean();
                eventHdmiProcessBean.setMedia_type(mediaType);
                eventHdmiProcessBean.setCur_process(hdmiCastBean.getProgress());
                eventHdmiProcessBean.setTotal_len(hdmiCastBean.getTotal_len());
                EventBus.getDefault().post(eventHdmiProcessBean);
            }
        });
    }


    public void get(String url, Map<String, String> params, IResponseHandler handler) {
        get(null, url, params, handler);
    }


    /**
     * Each entry is joined onto the URL, the first with '?' and the rest with '&', so {a=1, b=2}
     * becomes url?a=1&b=2. If the builder rejects the URL, no request is sent and the handler gets
     * no callback. A non-null context becomes the request tag.
     */
    public void get(Context context, String url, Map<String, String> params, IResponseHandler handler) {
        // Append the parameters to the URL as a query string
        if (params != null && params.size() > 0) {
            int i = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (i == 0) {
                    url += ("?" + entry.getKey() + "=" + entry.getValue());
                } else {
                    url += ("&" + entry.getKey() + "=" + entry.getValue());
                }
                i++;
            }
        }

        Request request = null;
        try {
            if (context == null) {
                request = new Request.Builder().url(url).build();
            } else {
                request = new Request.Builder().url(url).tag(context).build();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (request != null) {
            // Uses this singleton's client field, which startProcessUpdate creates just before
            // calling get.
            Call call = okHttpClient.newCall(request);
            call.enqueue(new MyCallback(handler));
        }
    }

    /**
     * Adapts OkHttp's callback to IResponseHandler; both methods run on an OkHttp worker thread.
     */
    private class MyCallback implements Callback {

        private IResponseHandler mResponseHandler;

        public MyCallback(IResponseHandler rh) {
            mResponseHandler = rh;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // Calls cancelled by endProcessUpdate end here without notifying the handler.
            if (call.isCanceled()) return;
            mResponseHandler.onFailure(0, e.toString());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // A 2xx body is parsed as a JSONObject only for a JsonResponseHandler, and other
            // handler types get no callback; a body that is not JSON goes to onFailure with the
            // HTTP code and the raw body; a non-2xx status goes to onFailure with 0 and the status
            // in the message.
            if (response.isSuccessful()) {
                String rstStr = response.body().string();
                if (mResponseHandler instanceof JsonResponseHandler) {
                    try {
                        JSONObject jo = new JSONObject(rstStr);
                        ((JsonResponseHandler) mResponseHandler).onSuccess(response.code(), jo);
                    } catch (JSONException e) {
                        mResponseHandler.onFailure(response.code(), "fail parse jsonobject, body=" + rstStr);
                    }
                }
            } else {
                mResponseHandler.onFailure(0, "fail status=" + response.code());
            }
        }
    }
}
