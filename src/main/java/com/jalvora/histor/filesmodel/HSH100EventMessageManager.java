/*
 * Fetches event messages and recent log entries from the stored HTTP gateway and reposts them on
 * the default EventBus as lists of RecentNewsListBean.RecentNewsBean. startH100EventMessageThread
 * runs H100EventMessageThread, which reads the H100 token and gateway and then, on the main
 * looper, opens a streaming load of the event endpoint. Each chunk that reaches onProgress is cut
 * into brace-delimited JSON objects by parseEventData, converted, and posted. getRecentNews is a
 * single GET of the user log from the config endpoint and posts the returned list unchanged. Both
 * paths send no request when no gateway is stored, so subscribers then receive nothing rather than
 * an empty list.
 */
package com.jalvora.histor.filesmodel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.jalvora.histor.bean.h100.HSH100EventMessageBean;
import com.jalvora.histor.bean.h100.RecentNewsListBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100EventMessageOKHttp;
import com.jalvora.histor.network.HSH100OKHttps;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.ResponseHandler;
import com.jalvora.histor.transferlist.transferPart.HSDirParseJsonManager;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import okio.Buffer;

import org.greenrobot.eventbus.EventBus;

public class HSH100EventMessageManager {
    /**
     * Delimiters that parseEventData uses to cut JSON objects out of a chunk; the scan is flat, so
     * a piece runs from a "{" to the next "}" whatever lies between.
     */
    private static String STR_BRACKETL = "{";
    private static String STR_BRACKETR = "}";
    private static HSH100EventMessageManager mInstance;
    private H100EventMessageThread mH100EventMessageThread;
    private Timer timer;
    private boolean isUpdating = false;
    private String mH100AccessToken;
    private String mSaveGateway;

    /**
     * Lazily creates the single shared manager; the method itself is synchronized, so concurrent
     * first calls still create only one instance.
     */
    public static synchronized HSH100EventMessageManager getInstance() {
        if (mInstance == null) {
            synchronized (HSH100EventMessageManager.class) {
                if (mInstance == null) {
                    mInstance = new HSH100EventMessageManager();
                }
            }
        }
        return mInstance;
    }

    @SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
        }
    };

    /**
     * The first call starts a new thread; later calls invoke run() directly, so the token and
     * gateway lookup runs on the caller's thread, while the load itself is posted to the main
     * looper in both cases.
     */
    public void startH100EventMessageThread(Context context) {
        if (mH100EventMessageThread == null) {
            mH100EventMessageThread = new H100EventMessageThread();
            mH100EventMessageThread.start();
        } else {
            mH100EventMessageThread.run();
        }
    }


    /**
     * Sends the current H100 token with action get_user_log to the 1.1 config endpoint and also
     * keeps the token and gateway in fields; a null or empty log list in the response posts
     * nothing, and a non-empty one is posted as is.
     */
    private void getRecentNews() {
        mH100AccessToken = ToolUtils.getH100Token();
        mSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (mSaveGateway == null || mSaveGateway.length() == 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mH100AccessToken);
        params.put("action", "get_user_log");
        HSH100OKHttps.getInstance().get(mSaveGateway + "/rest/1.1/config", params, new GsonResponseHandler<RecentNewsListBean>() {
            @Override public void onSuccess(int statusCode, RecentNewsListBean bean) {
                List<RecentNewsListBean.RecentNewsBean> recentNewsList = bean.getLogList();
                if (recentNewsList != null && recentNewsList.size() > 0) {
                    KLog.e("PortectSuccessTask", bean.toString());
                    EventBus.getDefault().post(recentNewsList);
                }
            }

            @Override public void onFailure(int statusCode, String error_msg) {
                KLog.e("PortectFailuretask", error_msg.toString());
            }
        });
    }


    /**
     * Keeps each piece from a "{" to the next "}" that names module, level and brief, converted
     * with Gson; the loop runs at most min(count of "{", count of "}") times and shortens result
     * past each cut "}", so every pass sees the next piece. Returns null only for null or empty
     * input.
     */
    private List<HSH100EventMessageBean> parseEventData(String result) {
        if (result == null || result.length() == 0){
            return null;
        }
        int bracketLNum = 0;
        int bracketRNum = 0;
        bracketLNum = stringNumbers(result, STR_BRACKETL);
        bracketRNum = stringNumbers(result, STR_BRACKETR);
        bracketLNum = bracketLNum <= bracketRNum ? bracketLNum : bracketRNum;
        List<HSH100EventMessageBean> eventBeanList = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < bracketLNum; i++) {
            int startIndex = result.indexOf(STR_BRACKETL);
            int endIndex = result.indexOf(STR_BRACKETR);
            // A "}" found before the next "{" closes no object in this text, so everything up to
            // it is dropped and both indices are found again; e.g. for x}{a}{b the first pass
            // drops x} and cuts {a}, and the second finds no "}" in {b and stops.
            if (endIndex <= startIndex){
                result = result.substring(endIndex + STR_BRACKETR.length());
                startIndex = result.indexOf(STR_BRACKETL);
                endIndex = result.indexOf(STR_BRACKETR);
            }
            // A segment is taken when its closing brace lies within the text, including a chunk
            // ending exactly at "}".
            if (startIndex < 0 || endIndex < 0 || startIndex >= result.length() || (endIndex + STR_BRACKETR.length()) > result.length() || ((endIndex + STR_BRACKETR.length()) < startIndex))
                break;
            String eventJsonStr = result.substring(startIndex, endIndex + STR_BRACKETR.length());
            // A piece is converted only when all three field names appear in its text; other
            // pieces are skipped but still consumed.
            if (eventJsonStr.contains("module") && eventJsonStr.contains("level") && eventJsonStr.contains("brief")) {
                HSH100EventMessageBean eventMessageBean = gson.fromJson(eventJsonStr, HSH100EventMessageBean.class);
                eventBeanList.add(eventMessageBean);
            }
            result = result.substring(endIndex + STR_BRACKETR.length());
        }
        return eventBeanList;
    }

    /**
     * Counts non-overlapping occurrences of str by finding it and cutting the text after each
     * match, e.g. "{a{b{" with "{" gives 3; the loop ends through the return once indexOf finds no
     * more matches.
     */
    private int stringNumbers(String result, String str) {
        int nastedNum = 0;
        int length = result.length();
        while (length >= 0) {
            int index = result.indexOf(str);
            if (index < 0)
                return nastedNum;
            nastedNum++;
            int index2 = result.indexOf(str) + str.length();
            length = length - index2;

            result = result.substring(result.indexOf(str) + str.length());
        }
        return nastedNum;
    }

    private class H100EventMessageThread extends Thread {
        private final HSDirParseJsonManager parseJsonManager;

        public H100EventMessageThread() {
            parseJsonManager = new HSDirParseJsonManager();
        }
        /**
         * Builds the event URL with the token in its query string; when either the gateway or the
         * token is missing, nothing is requested and nothing is posted.
         */
        @Override public void run() {
            final String accessToken = ToolUtils.getH100Token();
            String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            if (saveGateway != null && saveGateway.length() > 0 && accessToken != null && accessToken.length() > 0) {
                final String url = saveGateway + "/rest/1.0/event?access_token=" + accessToken + "&action=get_event";
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override public void run() {
                        HSH100EventMessageOKHttp.getInstance().load(url, new ResponseHandler() {
                            @Override public void onProgress(Buffer buffer) {
                                if (buffer != null && buffer.size() > 0){
                                    // readUtf8 consumes the bytes in the buffer, so each callback
                                    // parses only the data that arrived since the previous one,
                                    // and parseEventData keeps no text between calls.
                                    String result = buffer.readUtf8();
                                    KLog.d("RecentNews", "readUtf8: " + result);
                                    List<HSH100EventMessageBean> eventBeanList = parseEventData(result);
                                    KLog.d("RecentNews", "eventBeanList size: " + eventBeanList.size());
                                    List<RecentNewsListBean.RecentNewsBean> listBeans = new ArrayList<>();
                                    if (eventBeanList.size() > 0) {
                                        for (int i = 0; i < eventBeanList.size(); i++) {
                                            // Events with code 0 are left out; every other event
                                            // is copied field by field, with brief becoming the
                                            // log message, into the same bean type that
                                            // getRecentNews posts, so subscribers handle both
                                            // sources alike.
                                            if (eventBeanList.get(i).getCode() != 0) {
                                                RecentNewsListBean.RecentNewsBean bean = new RecentNewsListBean.RecentNewsBean();
                                                int code = eventBeanList.get(i).getCode();
                                                bean.setLogCode(code);
                                                bean.setLogClient(eventBeanList.get(i).getClient());
                                                bean.setLogLevel(eventBeanList.get(i).getLevel());
                                                bean.setLogMsg(eventBeanList.get(i).getBrief());
                                                bean.setLogTime(eventBeanList.get(i).getTime());
                                                bean.setLogUser(eventBeanList.get(i).getUser());
                                                listBeans.add(bean);
                                            }
                                        }
                                        // The list is posted once per chunk, holding every
                                        // qualifying event of that chunk.
                                        if (listBeans.size() > 0) {
                                            EventBus.getDefault().post(listBeans);
                                        }
                                    }
                                }
                            }

                            // Neither the end of the stream nor a failure is passed on to
                            // subscribers.
                            @Override public void onFinish() {

                            }

                            @Override public void onFailure(String error) {

                            }

                        });
                    }
                });

            }
        }
    }
}
