/*
 * Runs HSH100OKHttp against a MockWebServer that is started for each test and shut down after it.
 * Each call gets a handler that stores its outcome in an AtomicReference, and await runs the main
 * looper until that is set, so every check follows a callback delivered on the main thread. The
 * tests cover query building and headers, status and parse failures, Gson beans and negative
 * codes, JSON posts and raw uploads with progress, cancelling by tag, and downloads to a file.
 */
package com.jalvora.histor.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The main device client (HSH100OKHttp = HSOkHttp's requests) against a local server: how a call
 * is written on the wire and how each reply reaches the handlers on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DeviceClientTest {

    /**
     * Holds the upload source and the download folder, and JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MockWebServer server;
    private String gateway;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // server.url("") ends with a slash, which is stripped so paths like /rest/1.1/config can
        // be added without a double slash.
        gateway = server.url("").toString().replaceAll("/$", "");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Robolectric runs posted main-thread work only when the looper is idled, so the loop idles it
     * and sleeps 10 ms until the reference is set or 10 seconds pass.
     */
    static <T> T await(AtomicReference<T> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no callback", result.get());
        return result.get();
    }

    /**
     * Success stores the JSONObject and failure stores a String of status and message, so a test
     * tells them apart by type.
     */
    static JsonResponseHandler json(final AtomicReference<Object> result) {
        return new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                result.set(response);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                result.set(statusCode + " " + errorMsg);
            }
        };
    }

    @Test
    public void getWritesParamsInTheQueryAndHandsTheJsonReplyOver() throws Exception {
        // The server hands out the enqueued responses in order, one per request.
        server.enqueue(new MockResponse().setBody("{\"code\": 0, \"default_disk\": 1}"));
        // LinkedHashMap keeps insertion order, and the exact query string checked below depends on
        // it.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("access_token", "abc:1700000000");
        params.put("action", "get_default_disk");
        AtomicReference<Object> result = new AtomicReference<>();

        HSH100OKHttp.getInstance().get(gateway + "/rest/1.1/config", params, json(result));

        JSONObject reply = (JSONObject) await(result);
        assertEquals(1, reply.getInt("default_disk"));
        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        // Parameters appear in map order, and the colon in the token is sent unescaped.
        assertEquals("/rest/1.1/config?access_token=abc:1700000000&action=get_default_disk", request.getPath());
        // Every request must carry a unique_name header, though its value is not checked.
        assertNotNull(request.getHeader("unique_name"));
    }

    @Test
    public void badStatusAndNonJsonRepliesEndInOnFailure() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("<html>busy</html>"));
        AtomicReference<Object> first = new AtomicReference<>();
        AtomicReference<Object> second = new AtomicReference<>();

        HSH100OKHttp.getInstance().get(gateway + "/rest/1.0/file", new HashMap<String, String>(), json(first));
        // A 500 reaches onFailure with status 0 and the message "fail status=500", not with 500.
        assertEquals("0 fail status=500", await(first));
        HSH100OKHttp.getInstance().get(gateway + "/rest/1.0/file", new HashMap<String, String>(), json(second));
        // A 200 whose body is not JSON fails with the real status and a message that starts "fail
        // parse jsonobject".
        assertTrue(((String) await(second)).startsWith("200 fail parse jsonobject"));
    }

    @Test
    public void gsonRepliesBecomeBeansAndNegativeCodesFail() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"disk_list\": [{\"disk_uuid\": \"disk_a1\", \"status\": \"mounted\"}]}"));
        // This body is valid JSON across a line break, and its code -1004 makes the call fail with
        // that code as the status even though HTTP returned 200.
        server.enqueue(new MockResponse().setBody("{\"code\": -1004,\n\"msg\": \"token\"}"));
        final AtomicReference<Object> first = new AtomicReference<>();
        final AtomicReference<Object> second = new AtomicReference<>();
        GsonResponseHandler<HSH100DiskList> disks = new GsonResponseHandler<HSH100DiskList>() {
            @Override
            public void onSuccess(int statusCode, HSH100DiskList response) {
                first.set(response);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // Failure stores an Integer, so a failing first call would make the HSH100DiskList
                // cast below throw.
                first.set(statusCode);
            }
        };
        GsonResponseHandler<HSH100DiskList> expired = new GsonResponseHandler<HSH100DiskList>() {
            @Override
            public void onSuccess(int statusCode, HSH100DiskList response) {
                second.set(response);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                second.set(statusCode);
            }
        };

        HSH100OKHttp.getInstance().get(gateway + "/rest/1.0/quota", new HashMap<String, String>(), disks);
        // The disk_list array becomes the bean's list, with disk_uuid kept.
        assertEquals("disk_a1", ((HSH100DiskList) await(first)).getDisk_list().get(0).getDisk_uuid());
        HSH100OKHttp.getInstance().get(gateway + "/rest/1.0/quota", new HashMap<String, String>(), expired);
        assertEquals(-1004, await(second));
    }

    @Test
    public void postSendsTheJsonBodyAndUploadSendsTheRawFile() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\": 0}"));
        server.enqueue(new MockResponse().setBody("{\"code\": 0, \"path\": \"/drives/a.bin\"}"));
        Map<String, Object> params = new HashMap<>();
        params.put("action", "add_multi_task");
        AtomicReference<Object> posted = new AtomicReference<>();
        File file = folder.newFile("a.bin");
        byte[] bytes = new byte[100000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        Files.write(file.toPath(), bytes);
        final AtomicReference<Object> uploaded = new AtomicReference<>();
        // progress[0] keeps the last bytes sent and progress[1] the total, both written from
        // onProgress.
        final long[] progress = new long[2];

        // The params go into the query and the string is sent as the raw JSON body.
        HSH100OKHttp.getInstance().post(null, gateway + "/rest/1.1/task", params, "{\"list\":[]}", json(posted));
        await(posted);
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        // Even for a POST the params sit in the query, which leaves the body for the JSON string.
        assertEquals("/rest/1.1/task?action=add_multi_task", post.getPath());
        assertEquals("application/json; charset=utf-8", post.getHeader("Content-Type"));
        assertEquals("{\"list\":[]}", post.getBody().readUtf8());

        // The upload also puts params in the query, and its body is the file's bytes as they are,
        // not multipart.
        HSH100OKHttp.getInstance().upload(null, gateway + "/rest/1.0/file", params, file, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                uploaded.set(response);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                uploaded.set(errorMsg);
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                progress[0] = currentBytes;
                progress[1] = totalBytes;
            }
        });
        assertEquals("/drives/a.bin", ((JSONObject) await(uploaded)).getString("path"));
        RecordedRequest upload = server.takeRequest();
        assertEquals("application/octet-stream", upload.getHeader("Content-Type"));
        assertArrayEquals(bytes, upload.getBody().readByteArray());
        // After all 100000 bytes are sent, the last progress report is 100000 of 100000.
        assertEquals(bytes.length, progress[1]);
        assertEquals(bytes.length, progress[0]);
    }

    @Test
    public void cancelStopsTheCallsOfItsTagAndLeavesUntaggedOnes() throws Exception {
        // The first request never gets a reply, so only cancel can end it. The second answers
        // after 300 ms, so it is still open while cancel runs.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        server.enqueue(new MockResponse().setBody("{\"code\": 0}").setHeadersDelay(300, TimeUnit.MILLISECONDS));
        AtomicReference<Object> tagged = new AtomicReference<>();
        AtomicReference<Object> untagged = new AtomicReference<>();
        Object page = new Object();

        HSH100OKHttp.getInstance().get(page, gateway + "/rest/1.0/file", new HashMap<String, String>(), json(tagged));
        // takeRequest blocks until the server has the request, so both calls are in flight before
        // cancel.
        server.takeRequest();
        HSH100OKHttp.getInstance().get(gateway + "/rest/1.0/quota", new HashMap<String, String>(), json(untagged));
        server.takeRequest();
        HSH100OKHttp.getInstance().cancel(page);

        // The cancelled call ends in onFailure, and only its type is checked, not the message.
        assertTrue(await(tagged) instanceof String);
        assertEquals(0, ((JSONObject) await(untagged)).getInt("code"));
    }

    @Test
    public void downloadSavesTheBytesAndReportsAMissingFile() throws Exception {
        // The client must save the octet-stream body as a file and read the JSON one as an error.
        server.enqueue(new MockResponse().setBody("picture-bytes").setHeader("Content-Type", "application/octet-stream"));
        server.enqueue(new MockResponse().setBody("{\"code\": -2009}").setHeader("Content-Type", "application/json"));
        AtomicReference<Object> saved = new AtomicReference<>();
        AtomicReference<Object> missing = new AtomicReference<>();
        String dir = folder.newFolder("dl").getPath();

        // The bytes are written under dir with the given name, and that File is passed to
        // onFinish.
        HSH100OKHttp.getInstance().download(gateway + "/rest/1.0/file?action=download&path=a.jpg", dir, "a.jpg", download(saved));
        File file = (File) await(saved);
        assertEquals("picture-bytes", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        HSH100OKHttp.getInstance().download(gateway + "/rest/1.0/file?action=download&path=b.jpg", dir, "b.jpg", download(missing));
        // Code -2009 comes to onFailure as "file not exist" followed by the code.
        assertEquals("file not exist -2009", await(missing));
    }

    /**
     * Progress callbacks are ignored, and only onFinish's file or onFailure's message is stored.
     */
    static DownloadResponseHandler download(final AtomicReference<Object> result) {
        return new DownloadResponseHandler() {
            @Override
            public void onFinish(File downloadFile) {
                result.set(downloadFile);
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
            }

            @Override
            public void onProgressWithSpeed(long currentBytes, long totalBytes, long networkSpeed) {
            }

            @Override
            public void onFailure(String errorMsg) {
                result.set(errorMsg);
            }
        };
    }
}
