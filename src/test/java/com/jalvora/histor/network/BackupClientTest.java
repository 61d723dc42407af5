package com.jalvora.histor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.jalvora.histor.network.response.JsonResponseHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The backup client as the WeChat backup worker calls it, from its own thread (no looper): the
 * resume probe and the upload reach the device and their replies come on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BackupClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public MockWebServer server = new MockWebServer();

    @Test
    public void callsFromAPlainThreadAnswerOnTheMainThread() throws Exception {
        final String gateway = server.url("").toString().replaceAll("/$", "");
        final File file = folder.newFile("chat.jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        server.enqueue(new MockResponse().setBody("{\"code\": 0, \"path\": \"/wechat/chat.jpg\", \"size\": 0}"));
        server.enqueue(new MockResponse().setBody("{\"code\": 0, \"path\": \"/wechat/chat.jpg\"}"));
        final AtomicReference<Object> probed = new AtomicReference<>();
        final AtomicReference<Object> uploaded = new AtomicReference<>();
        final Map<String, Object> params = new HashMap<>();
        params.put("action", "wechat_backup_upload");
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                HSH100BackupOKHttp.getInstance().post(HSH100BackupOKHttp.WECHAT_BACKUP_TAG, gateway + "/rest/1.1/file",
                        params, "", onMainThread(probed));
                HSH100BackupOKHttp.getInstance().upload(HSH100BackupOKHttp.WECHAT_BACKUP_TAG, gateway + "/rest/1.1/file",
                        params, file, onMainThread(uploaded));
            }
        });
        worker.start();
        worker.join();

        assertEquals("/wechat/chat.jpg", ((JSONObject) DeviceClientTest.await(probed)).getString("path"));
        assertEquals("/wechat/chat.jpg", ((JSONObject) DeviceClientTest.await(uploaded)).getString("path"));
        server.takeRequest();
        RecordedRequest upload = server.takeRequest();
        assertTrue(upload.getPath().contains("action=wechat_backup_upload"));
        assertEquals(3, upload.getBodySize());
    }

    /** Hands the reply over only when it comes on the main thread. */
    private static JsonResponseHandler onMainThread(final AtomicReference<Object> result) {
        return new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                result.set(Looper.myLooper() == Looper.getMainLooper() ? response : "reply off the main thread");
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                result.set(statusCode + " " + errorMsg);
            }
        };
    }
}
