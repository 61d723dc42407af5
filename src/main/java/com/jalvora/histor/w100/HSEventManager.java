/*
 * Keeps the W100's streaming HTTP replies open as OkHttp calls, reads each reply line by line and
 * turns its JSON lines into app broadcasts or listener callbacks. One singleton holds one Call per
 * kind of connection. The heartbeat and event connections start only when no live call of their
 * kind exists, and they clear their own field when they end so they can be built again. Copy and
 * move progress accumulates in HSApplication's counters (file count, completed sizes, fail count),
 * which fileEnded advances once per file, so a run of several files sums into one running total.
 * Callbacks run on OkHttp's threads, so the listeners are called off the main thread.
 */
package com.jalvora.histor.w100;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalvora.histor.bean.HSBackUpBean;
import com.jalvora.histor.bean.w100.HSEventBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.socks.library.KLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;

/**
 * The W100's long connections. Each reply is an endless stream of JSON objects, one a line:
 * - buildLongConnection: /rest/1.0/event?action=get_heartbeat. While it is open the W100 counts
 *   as connected ("com.histor.eventNoticeConnection.longConnectionBuild" with
 *   isLongConnectionBuild true, false once it ends); each line is a heartbeat whose brief is the
 *   battery level ("...heartBeat").
 * - eventNoticeConnection (administrator): /rest/1.0/event?action=get_event; a line whose module
 *   is "disk_unmounted" or "disk_gray" is broadcast as "...diskUnmounted" / "...diskShowGray"
 *   with the event (its brief is the disk's path).
 * - copyOrMoveConnection: an old-firmware copy or move of one file; lines carry "size" (bytes of
 *   the file done so far) until a line with "code" ends it (0 done, negative failed).
 * - importConnection: a disk import (backup_mobile_to_local); lines carry "size" (bytes done of
 *   the whole import) until a line with "code" ends it.
 */
public class HSEventManager {

    private static final String TAG = "HSEventManager";
    private static final String ACTION_PREFIX = "com.histor.eventNoticeConnection.";

    private static HSEventManager instance;

    /**
     * A read timeout of 0 disables it, so a stream that stays quiet between lines is never cut by
     * the client. Connecting still fails after 15 seconds.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.SECONDS)
            .build();
    private final Gson gson = new Gson();

    /**
     * Each field holds the latest call of its kind, and the stop methods cancel through it.
     * heartBeatCall and eventCall are changed under this object's lock and reset to null when
     * their connection ends. copyCall and importCall are only ever replaced by the next call.
     */
    private Call heartBeatCall;
    private Call eventCall;
    private Call copyCall;
    private Call importCall;
    /**
     * Only one listener of each kind is kept, and setting a new one replaces the old. They are
     * read from callback threads without a lock.
     */
    private OnProgressChangeListener progressChangeListener;
    private ImportListener importListener;

    /**
     * The method is synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized HSEventManager getInstance() {
        if (instance == null) {
            instance = new HSEventManager();
        }
        return instance;
    }

    /**
     * A screen starting a run of copies, moves or transfers; the run has no copy/move action
     * until copyOrMoveConnection names one.
     */
    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        progressChangeListener = listener;
        HSApplication.getInstance().setAction(null);
    }

    public void setOnImportListener(ImportListener listener) {
        importListener = listener;
    }

    /**
     * 建立长连接
     */
    public synchronized void buildLongConnection() {
        // A call that exists and is not cancelled means a heartbeat connection is running or
        // starting, so no second one is opened. A call that was cancelled but has not finished yet
        // is replaced.
        if (heartBeatCall != null && !heartBeatCall.isCanceled()) {
            return;
        }
        Request request = eventRequest("get_heartbeat");
        // eventRequest returns null when there is no saved gateway or token. Nothing is started
        // then, and the field keeps its old value.
        if (request == null) {
            return;
        }
        heartBeatCall = client.newCall(request);
        heartBeatCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                KLog.e(TAG, "heartbeat connection: " + e.getMessage());
                // A failure before any reply, including a cancel, still ends the connection, which
                // clears the field and broadcasts the disconnected state.
                onConnectionEnded(call);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A refused or bodyless reply returns here, but the finally block still closes
                    // it and broadcasts the disconnected state.
                    if (!response.isSuccessful() || response.body() == null) {
                        return;
                    }
                    // The W100 counts as connected only once a successful reply has arrived,
                    // before any heartbeat line has been read.
                    setConnected(true);
                    BufferedSource source = response.body().source();
                    String line;
                    // readUtf8Line blocks until the next line arrives and returns null at the end
                    // of the stream. The loop therefore lasts as long as the device keeps the
                    // reply open, and a cancel surfaces as the IOException caught below.
                    while ((line = source.readUtf8Line()) != null) {
                        HSEventBean bean = parseEvent(line);
                        if (bean != null) {
                            // Lines that are not JSON objects, such as blank lines, give a null
                            // bean and are skipped.
                            broadcastEvent("heartBeat", bean);
                        }
                    }
                } catch (IOException e) {
                    KLog.e(TAG, "heartbeat stream: " + e.getMessage());
                } finally {
                    response.close();
                    // This runs on every way the stream ends: normal end, read error, cancel or
                    // refused reply. It frees buildLongConnection to open a new connection.
                    onConnectionEnded(call);
                }
            }
        });
    }

    /**
     * 启动事件监听（管理员）
     */
    public synchronized void eventNoticeConnection() {
        if (eventCall != null && !eventCall.isCanceled()) {
            return;
        }
        Request request = eventRequest("get_event");
        if (request == null) {
            return;
        }
        eventCall = client.newCall(request);
        eventCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                KLog.e(TAG, "event connection: " + e.getMessage());
                // An event connection's failure only frees the field. Unlike the heartbeat, it
                // never changes the connected state.
                clearCall(call);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        return;
                    }
                    BufferedSource source = response.body().source();
                    String line;
                    while ((line = source.readUtf8Line()) != null) {
                        // Each line is parsed twice: as a JSONObject to read its module, and as an
                        // HSEventBean to send. If either parse fails the line is skipped, and
                        // modules other than the two below are ignored.
                        JSONObject json = parseJson(line);
                        HSEventBean bean = parseEvent(line);
                        if (json == null || bean == null) {
                            continue;
                        }
                        String module = json.optString("module");
                        if ("disk_unmounted".equals(module)) {
                            broadcastEvent("diskUnmounted", bean);
                        } else if ("disk_gray".equals(module)) {
                            broadcastEvent("diskShowGray", bean);
                        }
                    }
                } catch (IOException e) {
                    KLog.e(TAG, "event stream: " + e.getMessage());
                } finally {
                    response.close();
                    clearCall(call);
                }
            }
        });
    }

    /**
     * Runs one copy or move; progress, the file name and failures go to the progress listener.
     * With buildNext the listener is asked for the next file once this one ends.
     */
    public void copyOrMoveConnection(final Request request, final boolean buildNext) {
        // The query parameters drive the run's state. For a URL ending in ?action=X&from=/d/f.jpg,
        // the app's action becomes X and sendOperatingFile gets /d/f.jpg. A missing action stores
        // null.
        HSApplication.getInstance().setAction(request.url().queryParameter("action"));
        final String path = request.url().queryParameter("from");
        if (progressChangeListener != null && path != null) {
            progressChangeListener.sendOperatingFile(path);
        }
        // The field is overwritten without a lock, so only the most recent copy or move can be
        // cancelled by stopDeviceLongConnection.
        copyCall = client.newCall(request);
        copyCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                KLog.e(TAG, "copy/move: " + e.getMessage());
                // A connect failure counts as a failed file with 0 bytes, so the run of files
                // still advances.
                fileEnded(false, 0, buildNext);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // done keeps the last size the device reported. That is this file's bytes so far,
                // not a total for the run.
                long done = 0;
                boolean success = false;
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        BufferedSource source = response.body().source();
                        String line;
                        while ((line = source.readUtf8Line()) != null) {
                            JSONObject json = parseJson(line);
                            if (json == null) {
                                continue;
                            }
                            if (json.has("size")) {
                                done = json.optLong("size");
                                HSApplication app = HSApplication.getInstance();
                                // The current total is the bytes of earlier files plus this file's
                                // latest size. For example, earlier files of 5000 bytes and a line
                                // with size 1200 give 6200. Because each size is absolute for the
                                // file, every line replaces this file's share rather than adding
                                // to it.
                                app.setCurCompleteSize(app.getPreCompleteSize() + done);
                                if (progressChangeListener != null) {
                                    progressChangeListener.sendProgress(app.getFileCount(), app.getCurCompleteSize());
                                }
                            }
                            if (json.has("code")) {
                                // Code 0 means success. Any other code, or a code that is not an
                                // int (read as -1), means failure. Breaking stops reading, so
                                // anything after the code line is ignored.
                                success = json.optInt("code", -1) == 0;
                                break;
                            }
                        }
                    }
                } catch (IOException e) {
                    KLog.e(TAG, "copy/move stream: " + e.getMessage());
                } finally {
                    response.close();
                }
                // fileEnded is reached exactly once per call, after the reply is closed: on
                // success, on a refused reply, on a broken stream, and on a stream that ends
                // without a code (counted as failed).
                fileEnded(success, done, buildNext);
            }
        });
    }

    /**
     * Commits one file to the run's counters, whether or not a listener is set. The count goes up
     * by one, the file's last size is added to the earlier total, and the current total is reset
     * to that sum. For example, pre 5000, size 1200 and count 2 become count 3, pre 6200 and cur
     * 6200. A failed file still adds the bytes it reported.
     */
    private void fileEnded(boolean success, long size, boolean buildNext) {
        HSApplication app = HSApplication.getInstance();
        app.setFileCount(app.getFileCount() + 1);
        app.setPreCompleteSize(app.getPreCompleteSize() + size);
        app.setCurCompleteSize(app.getPreCompleteSize());
        if (!success) {
            app.setFileFailCount(app.getFileFailCount() + 1);
        }
        // The field is read once so that the null check and all three calls use the same listener,
        // even if setOnProgressChangeListener runs in the meantime.
        OnProgressChangeListener listener = progressChangeListener;
        if (listener == null) {
            return;
        }
        if (!success) {
            listener.sendFailMessage(app.getFileFailCount());
        }
        listener.sendProgress(app.getFileCount(), app.getCurCompleteSize());
        if (buildNext) {
            listener.buildNextConnect(app.getFileCount());
        }
    }

    /**
     * Runs a disk import; its progress (from the bean's total size) goes to the import listener.
     */
    public void importConnection(Request request, final HSBackUpBean backUpBean) {
        // The same bean object is changed and sent again on every update, so the listener always
        // receives one instance carrying the latest state.
        importCall = client.newCall(request);
        importCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                KLog.e(TAG, "import: " + e.getMessage());
                // State -1 marks the import as failed, and the bean is sent once with it.
                backUpBean.setState(-1);
                sendImport(backUpBean);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean ended = false;
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        backUpBean.setState(-1);
                        sendImport(backUpBean);
                        return;
                    }
                    BufferedSource source = response.body().source();
                    String line;
                    while ((line = source.readUtf8Line()) != null) {
                        JSONObject json = parseJson(line);
                        if (json == null) {
                            continue;
                        }
                        if (json.has("size")) {
                            long done = json.optLong("size");
                            backUpBean.setCompleteSize(done);
                            long total = backUpBean.getTotalSize();
                            // Percent done is capped at 99 until the final code line. A total of 0
                            // or less gives 0 instead of dividing by zero. For example, total 2000
                            // with done 1500 gives 75, and done 2000 still gives 99.
                            backUpBean.setProgress(total > 0 ? (int) Math.min(99, done * 100 / total) : 0);
                            sendImport(backUpBean);
                        }
                        if (json.has("code")) {
                            if (json.optInt("code", -1) == 0) {
                                // On success the bean is filled to its total and 100 percent, even
                                // if the last size line reported less.
                                backUpBean.setCompleteSize(backUpBean.getTotalSize());
                                backUpBean.setProgress(100);
                            } else {
                                backUpBean.setState(-1);
                            }
                            sendImport(backUpBean);
                            ended = true;
                            break;
                        }
                    }
                } catch (IOException e) {
                    KLog.e(TAG, "import stream: " + e.getMessage());
                } finally {
                    response.close();
                }
                // The stream ended or broke without a code line, so the import is reported as
                // failed once. The refused-reply path returns inside the try and never reaches
                // this point, so it is not reported twice.
                if (!ended) {
                    backUpBean.setState(-1);
                    sendImport(backUpBean);
                }
            }
        });
    }

    private void sendImport(HSBackUpBean bean) {
        if (importListener != null) {
            importListener.sendImportMsg(bean);
        }
    }

    /**
     * 断开心跳与事件长连接
     */
    public synchronized void stopLongConnection() {
        // Cancelling makes each call end through its failure or stream-error path, which clears
        // its field. The heartbeat also broadcasts disconnected. Because isCanceled is already
        // true, a build method may start a new call before then.
        if (heartBeatCall != null) {
            heartBeatCall.cancel();
        }
        if (eventCall != null) {
            eventCall.cancel();
        }
    }

    /**
     * 断开与设备的所有连接（退出登录时）
     */
    public synchronized void stopDeviceLongConnection() {
        // Used when logging out: it also cancels the latest copy or move and the import. A
        // cancelled copy still reaches fileEnded as a failed file, and an import is reported with
        // state -1.
        stopLongConnection();
        if (copyCall != null) {
            copyCall.cancel();
        }
        if (importCall != null) {
            importCall.cancel();
        }
    }

    /**
     * The gateway and token are read from SharedPreferences with an empty default. If either is
     * empty the result is null, so neither long connection starts before a login has saved them.
     */
    private Request eventRequest(String action) {
        Context context = HSApplication.getContext();
        String saveGateway = (String) SharedPreferencesUtil.getParam(context, "saveGateway", "");
        String token = (String) SharedPreferencesUtil.getParam(context, "w100AccessToken", "");
        if (TextUtils.isEmpty(saveGateway) || TextUtils.isEmpty(token)) {
            return null;
        }
        return new Request.Builder()
                .url(saveGateway + "/rest/1.0/event?access_token=" + token + "&action=" + action)
                .build();
    }

    /**
     * The field is only reset when the ending call is still the current one, so an older call that
     * finishes after a new one started keeps the new call's reference.
     */
    private synchronized void onConnectionEnded(Call call) {
        if (heartBeatCall == call) {
            heartBeatCall = null;
        }
        setConnected(false);
    }

    private synchronized void clearCall(Call call) {
        if (eventCall == call) {
            eventCall = null;
        }
    }

    /**
     * The connected state is kept in three places at once: the static flag, the saved preference
     * and the broadcast bundle.
     */
    private void setConnected(boolean connected) {
        HSApplication.isW100NewLongConnectOnline = connected;
        SharedPreferencesUtil.setParam(HSApplication.getContext(), "isLongConnectionBuild", connected);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isLongConnectionBuild", connected);
        HSW100Util.sendEventBroadcast(bundle, ACTION_PREFIX + "longConnectionBuild");
    }

    private void broadcastEvent(String action, HSEventBean bean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("eventBean", bean);
        HSW100Util.sendEventBroadcast(bundle, ACTION_PREFIX + action);
    }

    /**
     * Checking for a leading brace rejects blank lines, arrays and plain text without an
     * exception. Malformed objects also give null, and so does a null line.
     */
    private JSONObject parseJson(String line) {
        if (line == null || !line.trim().startsWith("{")) {
            return null;
        }
        try {
            return new JSONObject(line.trim());
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Gson only runs on lines that already parsed as a JSON object. Fields are mapped by
     * HSEventBean's own declaration.
     */
    private HSEventBean parseEvent(String line) {
        if (parseJson(line) == null) {
            return null;
        }
        return gson.fromJson(line.trim(), HSEventBean.class);
    }

    /**
     * Called from OkHttp threads. In sendProgress, currentNum is the number of files finished so
     * far; during a file that count does not include it yet.
     */
    public interface OnProgressChangeListener {
        void sendProgress(int currentNum, long tmpCompleteSize);

        void sendOperatingFile(String sourceFileName);

        void buildNextConnect(int fileNum);

        void sendFailMessage(int failCount);
    }

    public interface ImportListener {
        void sendImportMsg(HSBackUpBean backUpBean);
    }
}
