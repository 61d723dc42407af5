/*
 * Keeps a device heartbeat running while the app is connected to an H100 in "sadp" or "tutk" mode,
 * and backs up the phone album when the media store changes. JobScheduler starts the service
 * through scheduleJob; onStartJob then starts a worker thread that runs the run() loop, opens the
 * event detector and registers the gallery observer. The worker posts a heartbeat request, sleeps,
 * and repeats. On failure it reports the device offline and calls suspend(), and the loop then
 * blocks in wait() until resume() refreshes the mode settings and calls notify(). EventBus strings
 * "h100_offline" and "h100_online" drive reconnect and teardown on the main thread.
 */
package com.jalvora.histor.ui.audio;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.jalvora.histor.backup.HSPhoneAlbumBackupManager;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.ConnectDevice;
import com.jalvora.histor.h100.H100AllEventDetector;
import com.jalvora.histor.h100.TutkConnect;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSTokenInterceptor;
import com.jalvora.histor.transferlist.MediaContentObserver;
import com.jalvora.histor.transferlist.onlinedecompress.DecompressManager;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Description:使用JobScheduler实现定时延时任务
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class HeartBeatJob extends JobService implements Runnable, HandlerUtils.OnReceiveMessageListener {
    private JobParameters mJobParameters;
    private Thread mThread;
    /**
     * Heartbeat interval for "sadp" mode. It is also the fallback used whenever the connect mode
     * is not "tutk".
     */
    public final static int SUSPEND_TIME_MILLISECONDS = 60000;//任务执行间隔
    /**
     * Heartbeat interval for "tutk" mode. It is also the tutk client's connect and read timeout.
     */
    public final static int TUTK_SUSPEND_TIME_MILLISECONDS = 5000;

    public final static int RECONNECT_TIME_MILLISECONDS = 10000;//重连等待间隔
    /**
     * Written by suspend() without the monitor and read by the worker inside it. The volatile
     * modifier lets the worker see a suspend set from another thread.
     */
    public volatile boolean suspendFlag = false;
    private OkHttpClient tutkClient;
    private OkHttpClient sadpClient;
    /**
     * Counts the recursive retries of one heartbeat. run() resets it to 0 before each send.
     */
    private int retryNum = 0;
    private volatile int maxRetry;
    public boolean isRunning = false;

    private HSDeviceBean hsDeviceBean;
    private static final String tag = "zyq";
    /**
     * Chosen per mode in onStartJob and again in resume(). This lets a mode switch take effect at
     * the next wake-up.
     */
    private volatile int sleepTime;

    /**
     * Passed to TutkConnect and to the media observer. Its messages come back to handlerMessage.
     */
    private Handler handler = new HandlerUtils.HandlerHolder(this);


    private static final Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    /**
     * Static, so that unregisterContentObserver can remove the observer without an instance of the
     * job.
     */
    private static ContentObserver mObserver;

    @Override
    public boolean onStartJob(JobParameters params) {
        isRunning = true;
        EventBus.getDefault().register(this);
        HSApplication.setHeartBeatJob(this);
        // In tutk mode the loop waits 5000 ms between beats and allows 1 retry. In any other mode
        // it waits 60000 ms and allows 2 retries.
        sleepTime = "tutk".equals(HSApplication.CONNECT_MODE) ? TUTK_SUSPEND_TIME_MILLISECONDS : SUSPEND_TIME_MILLISECONDS;
        maxRetry = "tutk".equals(HSApplication.CONNECT_MODE) ? 1 : 2;
        // The heartbeat runs on its own thread because sendHeartbeatPackage makes blocking OkHttp
        // calls.
        mThread = new Thread(this);
        mThread.start();
        H100AllEventDetector.connect();
        hsDeviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        listenDB();
        KLog.e("lvjinhui", "心跳开始");
        return false;
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            // On message 272 the media store is flagged as changed. An automatic album backup
            // starts unless an H100 album backup task is already flagged.
            case 272:
                KLog.d("HSAlbumBackupService", "listenDB 图库已改变");
                HSApplication.MediaStoreIsChange = true;
                if (! HSApplication.hasBackupAlbumH100Task) {
                    HSPhoneAlbumBackupManager.getInstance().autoBackup();
                }
                break;
        }
    }

    @Override
    public void run() {
        try {
            while (true) {
                if (hsDeviceBean == null) {
                    continue;
                }
                boolean isLogin = hsDeviceBean.getIsLogin() == 1;
                // The wait is done under this object's monitor, the same one the synchronized
                // resume() takes before calling notify(). The loop blocks while the device is not
                // logged in or the heartbeat is suspended, and rechecks both after every wake-up.
                synchronized (this) {
                    while (!isLogin || suspendFlag) {
                        wait();
                        HSDeviceBean bean = hsDeviceBean;
                        isLogin = bean != null && bean.getIsLogin() == 1;
                    }
                }
                // Modes other than "sadp" and "tutk" skip the send and the sleep, so the loop goes
                // straight round again.
                if ("sadp".equals(HSApplication.CONNECT_MODE) ||
                        "tutk".equals(HSApplication.CONNECT_MODE)) {
                    retryNum = 0;
                    //循环去发送消息
                    KLog.d("lvjinhui", "发送心跳包");
                    sendHeartbeatPackage();
                    Thread.sleep(sleepTime);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onStopJob(JobParameters params) {
        isRunning = false;
        EventBus.getDefault().unregister(this);
        // Interrupts the worker thread. EventBus is unregistered first so that no more offline or
        // online events arrive after the job is gone.
        stop();
        KLog.e("lvjinhui", "Job被销毁");
        return false;
    }

    /**
     * description  向H100发送心跳包
     */
    private void sendHeartbeatPackage() {

        String token = ToolUtils.getH100Token();
        //posturl
        String gatway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // The URL is built before the emptiness check. With an empty gateway or token the method
        // returns without any network call.
        String url = gatway + "/rest/1.1/config?access_token=" + token + "&action=upload_speed_test&time=0";
        if (ToolUtils.isEmpty(gatway) || ToolUtils.isEmpty(token)) {
            return;
        }

        //请求体
        Map<String, String> param = new HashMap<>();
        param.put("time", "0");
        String jsonString = new Gson().toJson(param);

        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                jsonString);

        // Each mode keeps its own lazily built client. The tutk client has 5000 ms timeouts and
        // interceptor argument 0; the sadp client has 10000 ms timeouts and argument 2.
        if ("tutk".equals(HSApplication.CONNECT_MODE)) {
            if (tutkClient == null)
                tutkClient = new OkHttpClient.Builder()
                        .retryOnConnectionFailure(true)
                        .addInterceptor(new HSTokenInterceptor(0))
                        .connectTimeout(TUTK_SUSPEND_TIME_MILLISECONDS, TimeUnit.MILLISECONDS)
                        .readTimeout(TUTK_SUSPEND_TIME_MILLISECONDS, TimeUnit.MILLISECONDS)
                        .build();
        } else {
            if (sadpClient == null) {
                sadpClient = new OkHttpClient.Builder()
                        .retryOnConnectionFailure(true)
                        .addInterceptor(new HSTokenInterceptor(2))
                        .connectTimeout(RECONNECT_TIME_MILLISECONDS, TimeUnit.MILLISECONDS)
                        .readTimeout(RECONNECT_TIME_MILLISECONDS, TimeUnit.MILLISECONDS)
                        .build();
            }
        }


        Request request = new Request
                .Builder()
                .url(url)
                .post(requestBody)
                .build();

        try {
            Response response;
            if ("tutk".equals(HSApplication.CONNECT_MODE))
                response = tutkClient.newCall(request).execute();
            else
                response = sadpClient.newCall(request).execute();
            KLog.i(tag, "心跳请求返回");
            if (response.isSuccessful()) {
                String back = response.body().string();
                JSONObject object = new JSONObject(back);
                // A body whose "code" is "-1004" posts "token_invalid" and returns early, so the
                // online flag is left unchanged. Any other successful body marks the device
                // online.
                if (object.has("code") && "-1004".equals(object.getString("code"))) {
                    EventBus.getDefault().post("token_invalid");
                    KLog.i(tag, "TOKEN失活");
                    return;
                }
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(),
                        "isOnline", true);

            } else {
                // An HTTP error status starts a TUTK device search in tutk mode. In other modes it
                // posts "h100_offline" and stores offline. In every case the heartbeat is then
                // suspended.
                if ("tutk".equals(HSApplication.CONNECT_MODE))
                    TutkConnect.getInstance().searchDeviceByTutk(handler);
                else {
                    EventBus.getDefault().post("h100_offline");
                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(),
                            "isOnline", false);
                }
                suspend();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions are retried by calling this method recursively. For example, sadp with
            // maxRetry 2 makes up to 3 attempts and tutk makes up to 2, after which the same
            // offline handling as an error status runs.
            if (retryNum < maxRetry) {
                retryNum++;
                KLog.e("lvjihui", "重试次数" + retryNum);
                sendHeartbeatPackage();
            } else {
                if ("tutk".equals(HSApplication.CONNECT_MODE))
                    TutkConnect.getInstance().searchDeviceByTutk(handler);
                else {
                    EventBus.getDefault().post("h100_offline");
                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(),
                            "isOnline", false);
                }
                suspend();
            }

        }

    }

    /**
     * description  暂停
     */
    public void suspend() {
        // Sets the flag only, with no notify. The worker sees it at the check after the current
        // send returns.
        suspendFlag = true;
        KLog.e("lvjinhui", "暂停心跳");
    }

    /**
     * description  唤醒心跳
     */
    public synchronized void resume() {
        suspendFlag = false;
        sleepTime = "tutk".equals(HSApplication.CONNECT_MODE) ? TUTK_SUSPEND_TIME_MILLISECONDS : SUSPEND_TIME_MILLISECONDS;
        maxRetry = "tutk".equals(HSApplication.CONNECT_MODE) ? 1 : 2;
        hsDeviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        H100AllEventDetector.connect();
        notify();
        KLog.e("lvjinhui", "唤醒心跳");
    }



    public void stop() {
        // Nulling the field after interrupt means a second stop() is a no-op.
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    private void listenDB() {
        mObserver = new MediaContentObserver(getApplicationContext(), handler);
        // 注册一个ContentObserver
        registerContentObserver();
    }

    private void registerContentObserver() {
        try {
            // Registered with notifyForDescendants false, so only changes reported on these two
            // external content URIs reach the observer.
            getContentResolver().registerContentObserver(imageUri, false, mObserver);
            getContentResolver().registerContentObserver(videoUri, false, mObserver);
            KLog.e("HSAlbumBackupService 已注册图库监听");
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 取消ContentObserver
     */
    public static void unregisterContentObserver(Context context) {
        if (mObserver != null) {
            context.getContentResolver().unregisterContentObserver(mObserver);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(String eventString) {
        // The first block stores offline and starts a reconnect. The second block, tested on the
        // same string, disconnects the event detector and cancels the zip connection.
        if ("h100_offline".equals(eventString)) {
            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(),
                    "isOnline", false);
            KLog.e("lvjinhui", "触发重新连接");
            ConnectDevice.getInstance().startConnect();
        }

        if ("h100_offline".equals(eventString)) {
            H100AllEventDetector.disconnect();
            DecompressManager.getInstance().cancelZipConnect();
            KLog.i(tag, "收到H100离线消息");
            KLog.e("lvjinhui", "收到H100离线");
        } else if ("h100_online".equals(eventString)) {
            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(),
                    "isOnline", true);
            H100AllEventDetector.connect();
            DecompressManager.getInstance().initLongConnect();
            KLog.e("lvjinhui", "收到H100在线");
        }
    }


    public static void scheduleJob() {
        try {
            // Scheduling is posted to the main looper, so the try block here only catches errors
            // raised while posting.
            new Handler(Looper.getMainLooper())
                    .post(() -> {
                        ComponentName name = new ComponentName(HSApplication.mContext, HeartBeatJob.class);
                        // Job id 1 with at least 1000 ms delay and any network type. Scheduling
                        // again with the same id replaces the pending job rather than adding a
                        // second one.
                        JobInfo.Builder builder = new JobInfo.Builder(1, name);
                        builder.setMinimumLatency(1000L);
                        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                        JobScheduler jobScheduler = (JobScheduler) HSApplication.mContext.getSystemService(JOB_SCHEDULER_SERVICE);

                        if (null != jobScheduler) {
                            jobScheduler.schedule(builder.build());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
