/*
 * Calls the device's login category over OkHttp and reads the address from HSDeviceManager's saved
 * HTTP gateway on every request. Status and deploy calls run asynchronously and report only
 * through EventBus, while diskDiagnose reports through a SimpleCallback. getDeployStatus keeps one
 * streaming call in deployStatusCall, cuts its bytes into frames and posts each frame's code;
 * cancelDeployStatusCall ends it without an error event. Replies arrive on OkHttp's background
 * threads, not the main thread.
 */
package com.jalvora.histor.login;

import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.socks.library.KLog;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSource;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H90/H101 activation calls on the login category (before any user exists, so without token).
 * Every answer is posted on EventBus as a Message: H90StatusMessage for get_device_status,
 * H90DeployMessage for deploy/recovery, a plain Message per frame of the get_deploy_status stream.
 * -500: the request failed; -503: the status stream broke (the device reboots or left the network).
 */
public class H90ActivateHttp {

    private static final String TAG = "H90ActivateHttp";
    private OkHttpClient client;
    /**
     * The one open get_deploy_status call, kept so that it can be cancelled; each getDeployStatus
     * replaces it.
     */
    private Call deployStatusCall;

    /**
     * @param timeout ms; 0 keeps the connection open (status stream)
     */
    public H90ActivateHttp(int timeout) {
        // In OkHttp a timeout of 0 means no timeout, which lets the status stream stay open
        // indefinitely.
        client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
    }

    private Call newCall(String action) {
        // The action string goes into the URL as is, so extra parameters can ride along with it,
        // as recoverySystem does.
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)
                + "/rest/1.1/login?action=" + action;
        KLog.i(TAG, url);
        // Request.Builder.url throws IllegalArgumentException for a URL it cannot parse; every
        // caller catches that and reports -500.
        return client.newCall(new Request.Builder().url(url).build());
    }

    /**
     * system_status 0 activated, 1 needs install, 2 no disk, 3 installing, 4/5 system to recover.
     */
    public void getStatus() {
        try {
            newCall("get_device_status").enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    EventBus.getDefault().post(new H90StatusMessage(-500));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    H90StatusMessage message;
                    try {
                        // A reply without code throws JSONException and is reported as -500; the
                        // other fields fall back to -1 when absent.
                        JSONObject json = new JSONObject(response.body().string());
                        message = new H90StatusMessage(json.getInt("code"));
                        message.system_status = json.optInt("system_status", -1);
                        message.network_status = json.optInt("network_status", -1);
                        message.disk_form = json.optInt("disk_form", -1);
                    } catch (JSONException e) {
                        message = new H90StatusMessage(-500);
                    }
                    EventBus.getDefault().post(message);
                }
            });
        } catch (IllegalArgumentException e) {
            EventBus.getDefault().post(new H90StatusMessage(-500));
        }
    }

    public void deploySystem() {
        deploy("deploy_system");
    }

    public void recoverySystem() {
        // Gives the URL query action=deploy_system&mode=1.
        deploy("deploy_system&mode=1");
    }

    private void deploy(String action) {
        try {
            newCall(action).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    EventBus.getDefault().post(new H90DeployMessage(-500));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    int code;
                    try {
                        // A reply without a numeric code counts as -500, the same as a failed
                        // request.
                        code = new JSONObject(response.body().string()).getInt("code");
                    } catch (JSONException e) {
                        code = -500;
                    }
                    EventBus.getDefault().post(new H90DeployMessage(code));
                }
            });
        } catch (IllegalArgumentException e) {
            EventBus.getDefault().post(new H90DeployMessage(-500));
        }
    }

    /**
     * Long connection: the device sends one --myboundary frame per install step (-2601 format,
     * -2602 download, -2603 install, -2604 reboot, 0 done, -26xx failures).
     */
    public void getDeployStatus() {
        // Only one status stream runs at a time, so the old one is cancelled before a new one
        // starts.
        cancelDeployStatusCall();
        try {
            deployStatusCall = newCall("get_deploy_status");
        } catch (IllegalArgumentException e) {
            EventBus.getDefault().post(new Message(-500));
            return;
        }
        deployStatusCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call also fails here; only a failure not caused by
                // cancelDeployStatusCall is reported as -503.
                if (!call.isCanceled()) {
                    EventBus.getDefault().post(new Message(-503));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BufferedSource source = response.body().source();
                Buffer buffer = new Buffer();
                StringBuilder pending = new StringBuilder();
                try {
                    while (source.read(buffer, 8192) != -1) {
                        // ISO-8859-1 maps each byte to one char, so a read that ends in the middle
                        // of a frame cannot break a character.
                        pending.append(buffer.readString(Charset.forName("iso-8859-1")));
                        int end;
                        // Every '}' ends a frame, and text after it waits in pending until its own
                        // '}' arrives. Example: a read ending in {"code":-26 posts nothing, and
                        // the next read bringing 01} completes the frame and posts -2601.
                        while ((end = pending.indexOf("}")) >= 0) {
                            String frame = pending.substring(0, end + 1);
                            pending.delete(0, end + 1);
                            try {
                                // splitToJson drops the boundary and any header lines before the
                                // brace.
                                int code = new JSONObject(FileSystemParser.splitToJson(frame)).getInt("code");
                                EventBus.getDefault().post(new Message(code));
                            } catch (JSONException e) {
                                // A frame that is not valid JSON is logged and skipped, and the
                                // stream carries on.
                                KLog.e(TAG, "bad frame " + frame);
                            }
                        }
                    }
                } catch (IOException e) {
                    // A broken stream posts -503 unless the call was cancelled here; a stream that
                    // the device ends normally posts nothing.
                    if (!call.isCanceled()) {
                        EventBus.getDefault().post(new Message(-503));
                    }
                } finally {
                    // Releases the connection whether the stream ended, broke or was cancelled.
                    response.close();
                }
            }
        });
    }

    public void cancelDeployStatusCall() {
        if (deployStatusCall != null) {
            deployStatusCall.cancel();
            deployStatusCall = null;
        }
    }

    /**
     * Disk diagnosis of an H90 that failed to install; the reply (with errcode) is handed on as is.
     */
    public void diskDiagnose(final SimpleCallback callback) {
        try {
            newCall("disk_diagnose").enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onFail(e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String body = response.body().string();
                    try {
                        // Only checks that the body is JSON: an error code inside it still goes to
                        // onSuc, and a body that is not JSON goes to onFail as raw text.
                        new JSONObject(body);
                        callback.onSuc(body);
                    } catch (JSONException e) {
                        callback.onFail(body);
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            callback.onFail(e.toString());
        }
    }

    public interface SimpleCallback {
        void onSuc(String json);

        void onFail(String err);
    }

    public static class Message {
        /**
         * EventBus delivers by class, so a subscriber to H90StatusMessage or H90DeployMessage gets
         * only those replies, while a subscriber to Message gets all three kinds.
         */
        public int code;

        public Message(int code) {
            this.code = code;
        }
    }

    public static class H90StatusMessage extends Message {
        /**
         * Stays -1 when the reply left the field out or the request failed.
         */
        public int system_status = -1;
        public int network_status = -1;
        public int disk_form = -1;

        public H90StatusMessage(int code) {
            super(code);
        }
    }

    public static class H90DeployMessage extends Message {
        public H90DeployMessage(int code) {
            super(code);
        }
    }
}
