/*
 * Shows the list of download tasks reported by the device gateway and keeps it current by polling.
 * onViewCreated builds two OkHttp clients, then getIQiYiPath asks the HTTP gateway for a data
 * path. On success it starts a Timer that, on the UI thread, calls initList every REFRESH_INTERVAL
 * to fetch the task status from a second gateway address. The poll callbacks share retryCount and
 * timeOutCount: a success resets both, a failure increments them, and once RETRY_LIMIT is reached
 * the timer stops and an error view replaces the list. iQiYiGet builds each GET request and
 * IQiYiCallback routes the response to the handler by its type.
 */
package com.jalvora.histor.ui.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.IQiYiDownloadBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.IResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.network.response.RawResponseHandler;
import com.jalvora.histor.ui.adapters.h100.IQiYiDownloadAdapter;
import com.jalvora.histor.utils.HSLogUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HSTaskManageriQiyDownloadFragment extends Fragment {

    /**
     * Created on the first successful poll; later polls only pass new data to it through refresh.
     */
    private IQiYiDownloadAdapter adapter;
    RecyclerView rvTransfer;
    LinearLayout llNoData;
    private LinearLayout errorLayout;
    private ImageView imgLoadTip;
    private TextView tvLoadTip;
    private TextView tvReload;
    private ImageView mLoadImg;
    private RelativeLayout mLoadLayout;
    private TextView tvLoad;

    /**
     * Created only after the data path is known; cancelled either in onDestroyView or when
     * retryCount reaches RETRY_LIMIT.
     */
    private Timer timer;
    /**
     * Counts consecutive failed polls, since any success sets it back to 0; the timer tick
     * compares it against RETRY_LIMIT.
     */
    private int retryCount;
    private OkHttpClient client;
    private OkHttpClient pathClient;
    private String dataPath;
    private static final int RETRY_LIMIT = 10;
    /**
     * Static and non-final, so each onViewCreated overwrites it for every instance; it serves as
     * both the poll period and the poll client's timeouts.
     */
    private static int REFRESH_INTERVAL = 2000;
    /**
     * Counts failed polls whose error text names SocketTimeoutException; at the retry limit, 5 or
     * more of them select the timeout message instead of the generic one.
     */
    private int timeOutCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_iqiy_download , container, false);
        rvTransfer = view.findViewById(R.id.rv_transfer);
        llNoData = view.findViewById(R.id.ll_no_data);
        errorLayout = view.findViewById(R.id.error_layout);

        View loadingView = view.findViewById(R.id.loading_view);
        // The loading view is made visible at once, before any request is sent.
        loadingView.setVisibility(View.VISIBLE);
        imgLoadTip = view.findViewById(R.id.load_tip_img);
        // setBackground exists only from API 16; older releases need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imgLoadTip.setBackground(null);
        } else {
            imgLoadTip.setBackgroundDrawable(null);
        }
        tvLoadTip = view.findViewById(R.id.load_tip_tv);
        tvReload = view.findViewById(R.id.reload_tv);
        tvLoad = view.findViewById(R.id.load_tv);
        mLoadLayout = view.findViewById(R.id.load_layout);
        mLoadImg = view.findViewById(R.id.load_img);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        REFRESH_INTERVAL = isConnectByTutk() ? 10000 : 2000;
        client = new OkHttpClient.Builder()
                .connectTimeout(REFRESH_INTERVAL, TimeUnit.MILLISECONDS)
                .readTimeout(REFRESH_INTERVAL, TimeUnit.MILLISECONDS)
                .writeTimeout(REFRESH_INTERVAL, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        // The single path lookup gets longer timeouts than a poll: 15000 or 10000 ms on the same
        // condition.
        int pathTimeout = isConnectByTutk() ? 15000 : 10000;
        pathClient = new OkHttpClient.Builder()
                .connectTimeout(pathTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(pathTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(pathTimeout, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        initData();
    }

    private void initData() {
        getIQiYiPath();
    }

    /**
     * The parameter shadows the field and reaches only the adapter's constructor, so a path that
     * changes after the first success is not passed on.
     */
    private void initList(String dataPath) {
        if (getActivity() == null) {
            return;
        }

        // Uses the IQIYI gateway type, not the HTTP type used for the path lookup. When it is
        // empty the method returns without counting a failure, so the timer keeps ticking without
        // ever hitting the limit.
        final String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.IQIYI);
        if (TextUtils.isEmpty(saveGateWay)) return;

        iQiYiGet(client, null, saveGateWay + "/taskStatus", null, new GsonResponseHandler<IQiYiDownloadBean>() {
            @Override
            public void onSuccess(int statusCode, IQiYiDownloadBean downloadBean) {
                // The request is asynchronous, so the fragment may have been removed by the time
                // this runs; the guard keeps views from being touched then.
                if (!isAdded() || isDetached()) return;
                // Resetting both counters makes the limit count only an unbroken run of failures.
                retryCount = 0;
                timeOutCount = 0;
                loadFinish();
                KLog.e("wzy6", "get iqiyi taskStatus success");
                // The first success wires up the adapter and layout manager and hides the empty
                // view; after that, each success only replaces the adapter's data.
                if (adapter == null) {
                    adapter = new IQiYiDownloadAdapter(getActivity(), downloadBean.getData().getAll(), dataPath);
                    rvTransfer.setAdapter(adapter);
                    rvTransfer.setLayoutManager(new LinearLayoutManager(getActivity()));
                    llNoData.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.refresh(downloadBean.getData().getAll());
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                if (!isAdded() || isDetached()) return;
                KLog.e("wzy6", "get iqiyi taskStatus fail" + statusCode + error);
                // Timeouts are recognised by text, because IQiYiCallback passes
                // IOException.toString(), for example "java.net.SocketTimeoutException: timeout".
                if (error.contains("java.net.SocketTimeoutException")) {
                    timeOutCount++;
                }
                // Every failure counts here, timeouts included, so timeOutCount never exceeds
                // retryCount.
                retryCount++;
            }
        });
    }

    private boolean isConnectByTutk() {
        return (SharedPreferencesUtil.getH100Param(getActivity(), "saveGateway", "") != null)
                && (((String) SharedPreferencesUtil.getH100Param(getActivity(), "saveGateway", "")).contains("127.0.0.1"));
    }

    /**
     * Shows the error layout with the given image and message; the reload text stays hidden, so
     * nothing on this screen restarts polling.
     */
    private void loadNetError(int imgId, int tvId) {
        if (!isAdded() || isDetached()) return;
        llNoData.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(imgId);
        tvLoadTip.setText(getString(tvId));
        tvReload.setVisibility(View.GONE);
    }

    /**
     * Starts the animated loading image and hides both the error and no-data views.
     */
    private void loadStart() {
        llNoData.setVisibility(View.GONE);
        Glide.with(this).load(R.mipmap.loading).asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
        tvLoad.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Setting resource 0 clears the animated image before the loading layout is hidden.
     */
    public void loadFinish() {
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here stops further ticks, which would otherwise keep calling getActivity()
        // and touching views after the view is gone.
        if (timer != null) timer.cancel();
    }

    private void getIQiYiPath() {
        loadStart();
        // An empty HTTP gateway ends the flow at once with the no-data view, and no timer is
        // started.
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(saveGateWay)) {
            loadFinish();
            llNoData.setVisibility(View.VISIBLE);
            return;
        }

        String h100Token = ToolUtils.getH100Token();
        Map<String, String> params = new HashMap<>();
        // Both values become query parameters through iQiYiGet.
        params.put("access_token", h100Token);
        params.put("action", "get_iqiyi_datapath");

        iQiYiGet(pathClient, null, saveGateWay + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("wzy6 get_iqiyi_datapath onSuccess: ", statusCode + " " + response);
                if (!isAdded() || isDetached()) return;
                try {
                    // get throws JSONException when the response has no "datapath" key; the catch
                    // below handles that.
                    dataPath = (String) response.get("datapath");
                    // Each tick hops onto the UI thread because initList and the limit branch both
                    // update views.
                    TimerTask timerTask = new TimerTask() {
                        public void run() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The check reads counters that earlier asynchronous callbacks
                                    // have set, so several requests can be in flight before the
                                    // limit is seen.
                                    if (retryCount >= RETRY_LIMIT) {
                                        if (timer != null) timer.cancel();
                                        loadFinish();
                                        rvTransfer.setVisibility(View.GONE);
                                        // For example, 10 failures that include 6 timeouts show
                                        // network_timeout, while 4 timeouts show network_error.
                                        if (timeOutCount >= 5) {
                                            loadNetError(R.mipmap.net_abnormal, R.string.network_timeout);
                                        } else {
                                            loadNetError(R.mipmap.net_abnormal, R.string.network_error);
                                        }
                                    } else {
                                        initList(dataPath);
                                    }
                                }
                            });
                        }
                    };
                    timer = new Timer();
                    // A delay of 0 sends the first poll at once; after that a poll goes out every
                    // 2000 or 10000 ms.
                    timer.schedule(timerTask, 0, REFRESH_INTERVAL);
                } catch (JSONException e) {
                    KLog.e("wzy6 get_iqiyi_datapath onFailure: ", e.toString());
                    e.printStackTrace();
                    loadFinish();
                    llNoData.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int rspCode, String errorMsg) {
                KLog.e("wzy6 get_iqiyi_datapath onFailure: ", rspCode + " " + errorMsg);
                if (!isAdded() || isDetached()) return;
                loadFinish();
                // The path lookup is tried only once: any failure goes straight to the error view,
                // with timeouts again detected by the exception text.
                if (errorMsg.contains("java.net.SocketTimeoutException")) {
                    loadNetError(R.mipmap.net_abnormal, R.string.network_timeout);
                } else {
                    loadNetError(R.mipmap.net_abnormal, R.string.network_error);
                }
            }
        });
    }

    /**
     * 爱奇艺网络访问工具（修改url）.
     */
    public void iQiYiGet(OkHttpClient httpClient, Context fromContext, String url, Map<String, String> params, IResponseHandler responseHandler) {

        // The query string is built by hand, "?" before the first entry and "&" before the rest,
        // in HashMap iteration order. For example, {access_token=t, action=get_iqiyi_datapath} may
        // become "?action=get_iqiyi_datapath&access_token=t".
        if (params != null && params.size() > 0) {
            int i = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (i == 0) {
                    url = url + "?" + entry.getKey() + "=" + entry.getValue();
                } else {
                    url = url + "&" + entry.getKey() + "=" + entry.getValue();
                }
                i++;
            }
        }

        Request request;
        // The context, when given, is stored as the request tag; both calls in this class pass
        // null.
        if (fromContext == null) {
            request = new Request.Builder().url(url).build();
        } else {
            request = new Request.Builder().url(url).tag(fromContext).build();
        }

        // new Handler() binds to the calling thread's looper. Both callers here run on the main
        // thread, so every response handler runs there.
        httpClient.newCall(request).enqueue(new IQiYiCallback(new Handler(), responseHandler));
    }

    /**
     * OkHttp calls these methods on its own thread. The body is read there, and the handler call
     * is posted through mHandler.
     */
    public static class IQiYiCallback implements Callback {
        private Handler mHandler;
        private IResponseHandler mResponseHandler;

        public IQiYiCallback(Handler handler, IResponseHandler responseHandler) {
            mHandler = handler;
            mResponseHandler = responseHandler;
        }

        @Override
        public void onFailure(Call call, final IOException e) {
            HSLogUtil.e("onFailure", e);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Transport errors always report code 0, and the message is the exception's
                    // toString, which initList matches against.
                    mResponseHandler.onFailure(0, e.toString());
                }
            });
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            if (response.isSuccessful()) {
                // The body is read once, here, and decoded with the platform default charset
                // before being shared by all branches.
                final String response_body = new String(response.body().bytes());
                KLog.i("lhy", "=========== response_body: " + response_body);
                // JSON is parsed before posting, so a body that is not valid JSON becomes
                // onFailure carrying the HTTP status.
                if (mResponseHandler instanceof JsonResponseHandler) {
                    final JSONObject jsonBody;
                    try {
                        jsonBody = new JSONObject(response_body);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((JsonResponseHandler) mResponseHandler).onSuccess(response.code(), jsonBody);
                            }
                        });
                    } catch (JSONException e) {
                        HSLogUtil.e("onResponse fail parse jsonobject, body=" + response_body);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mResponseHandler.onFailure(response.code(), "fail parse jsonobject, body=" + response_body);
                            }
                        });
                    }
                } else if (mResponseHandler instanceof GsonResponseHandler) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Stays 0, which counts as success, when "code" and a comma are
                            // present but no value is extracted.
                            int retCode = 0;
                            // Reads the numeric "code" value by position, not as JSON. It starts
                            // after the first colon following "code" and stops at the first comma.
                            // For {"code": -3, ...} that yields "-3", so retCode is -3 and the
                            // failure path runs.
                            if (response_body.contains("code") && response_body.contains(",")) {
                                String retcodeStr = null;

                                int colonIndex = response_body.indexOf(":", response_body.indexOf("code"));
                                // The first comma in the whole body must come after that colon;
                                // otherwise retcodeStr stays null and retCode remains 0.
                                if (colonIndex >= 0 && response_body.indexOf(",") > colonIndex) {
                                    retcodeStr = response_body.substring(colonIndex + 1, response_body.indexOf(",")).trim();
                                }

                                if (retcodeStr != null) {
                                    // A leading minus is removed and the rest negated, so "-3"
                                    // gives -3.
                                    if (retcodeStr.contains("-")) {
                                        retCode = 0 - Integer.parseInt(retcodeStr.substring(1));
                                    } else {
                                        retCode = Integer.parseInt(retcodeStr);
                                    }
                                }
                            } else {
                                // Without "code" or a comma, the HTTP status is used; it is a
                                // success status in this branch, so the body is treated as
                                // success.
                                retCode = response.code();
                            }

                            Log.i("jwf", "========= GsonResponseHandler retCode = " + retCode);

                            try {
                                Gson gson = new Gson();
                                // A non-negative code deserialises the body into the handler's
                                // declared type; a negative one reports failure with that code.
                                if (retCode >= 0) {
                                    Log.i("jwf", "========= GsonResponseHandler onSuccess");
                                    ((GsonResponseHandler) mResponseHandler).onSuccess(response.code(),
                                            gson.fromJson(response_body, ((GsonResponseHandler) mResponseHandler).getType()));
                                } else {
                                    Log.i("jwf", "========= GsonResponseHandler onFailure");
                                    mResponseHandler.onFailure(retCode, "fail parse gson, body=" + response_body);
                                }
                            } catch (Exception e) {
                                Log.i("jwf", "========= GsonResponseHandler onFailure " + e.toString());
                                HSLogUtil.e("onResponse fail parse gson, body=" + response_body, e);
                                mResponseHandler.onFailure(retCode, "fail parse gson, body=" + response_body);
                            }
                        }
                    });
                } else if (mResponseHandler instanceof RawResponseHandler) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((RawResponseHandler) mResponseHandler).onSuccess(response.code(), response_body);
                        }
                    });
                }
            } else {
                // A non-success HTTP status reaches the handler as code 0, with the real status
                // only in the message, so initList counts it as a non-timeout failure.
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
}
