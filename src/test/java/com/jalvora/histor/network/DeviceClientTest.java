/*
 * Tests the HTTP device client and the transfer and copy managers built on it against a local
 * MockWebServer under Robolectric. Each test queues replies, or installs a Dispatcher that answers
 * by the action and path query parameters, starts a call, then idles the main looper until a
 * callback fills an AtomicReference or a recorded list reaches the expected state. Replies reach
 * the handlers on the main looper, so await and every waiting loop must keep idling it or no
 * callback ever runs. The transfer tests share loggedInToTheServer, which points the saved gateway
 * at the server, and startAgainLater, which also marks the device online and sets the Wi-Fi only
 * flag. HSApplication.isUploadRunning is global state that several tests set and wait on.
 */
package com.jalvora.histor.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.transferlist.internalcopy.HSInternalCopyManager;
import com.jalvora.histor.transferlist.transfer.TransferInfo;
import com.jalvora.histor.transferlist.transferPart.HSH100DBTransferDownloadManager;
import com.jalvora.histor.transferlist.transferPart.HSH100DBTransferUploadManager;
import com.jalvora.histor.transferlist.transferPart.UploadBySocket;
import com.jalvora.histor.transferlist.transferPart.db.HSTransferTaskDao;
import com.jalvora.histor.utils.SharedPreferencesUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The main device client (HSH100OKHttp = HSOkHttp's requests) against a local server: how a call
 * is written on the wire and how each reply reaches the handlers on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DeviceClientTest {

    /**
     * Holds the phone-side files and download folders; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MockWebServer server;
    private String gateway;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // server.url("") ends in a slash; removing it lets paths be appended as gateway +
        // "/rest/..." with a single slash between them.
        gateway = server.url("").toString().replaceAll("/$", "");
    }

    @After
    public void tearDown() throws Exception {
        // Shutting down after each test frees the port and drops any replies a test queued but
        // never used.
        server.shutdown();
    }

    /**
     * Each pass runs every ready main-looper task, where replies are handed over, then sleeps 10
     * ms so client threads can post more; after 10 seconds it fails with no callback. Only a
     * handler that stores a non-null value ends the wait.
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
     * Success stores the JSONObject and failure stores "statusCode errorMsg" as a String, so a
     * test tells the two apart by type, for example "0 fail status=500".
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
        server.enqueue(new MockResponse().setBody("{\"code\": 0, \"default_disk\": 1}"));
        // A LinkedHashMap keeps insertion order, so the query string order checked below is fixed.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("access_token", "abc:1700000000");
        params.put("action", "get_default_disk");
        AtomicReference<Object> result = new AtomicReference<>();

        HSH100OKHttp.getInstance().get(gateway + "/rest/1.1/config", params, json(result));

        JSONObject reply = (JSONObject) await(result);
        assertEquals(1, reply.getInt("default_disk"));
        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        // Params go into the query in map order, and the colon in the token value reaches the path
        // unencoded.
        assertEquals("/rest/1.1/config?access_token=abc:1700000000&action=get_default_disk", request.getPath());
        // Only the presence of the unique_name header is checked, not its value.
        assertNotNull(request.getHeader("unique_name"));
    }

    @Test
    public void badStatusAndNonJsonRepliesEndInOnFailure() throws Exception {
        // Queued replies are served in order, one per request: first a bare 500, then a 200 whose
        // body is HTML.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("<html>busy</html>"));
        AtomicReference<Object> first = new AtomicReference<>();
        AtomicReference<Object> second = new AtomicReference<>();

        HSH100OKHttp.getInstance().get(gateway + "/rest/1.0/file", new HashMap<String, String>(), json(first));
        // The 500 reaches onFailure with status 0, not 500; the HTTP status shows only in the
        // message.
        assertEquals("0 fail status=500", await(first));
        HSH100OKHttp.getInstance().get(gateway + "/rest/1.0/file", new HashMap<String, String>(), json(second));
        // A 200 whose body is not JSON is reported with status 200 and a message starting "fail
        // parse jsonobject".
        assertTrue(((String) await(second)).startsWith("200 fail parse jsonobject"));
    }

    @Test
    public void gsonRepliesBecomeBeansAndNegativeCodesFail() throws Exception {
        // Parsed by Gson into HSH100DiskList, whose first entry carries disk_uuid disk_a1.
        server.enqueue(new MockResponse().setBody("{\"disk_list\": [{\"disk_uuid\": \"disk_a1\", \"status\": \"mounted\"}]}"));
        // HTTP 200 with code -1004 in the body still ends in onFailure, with -1004 passed as
        // statusCode.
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
                // Storing the Integer code on failure lets the test tell a failure from a parsed
                // bean.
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
        // Each byte is i cast to byte, so values wrap every 256 and any reordered, dropped or
        // extra byte shows up in the array compare.
        byte[] bytes = new byte[100000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        Files.write(file.toPath(), bytes);
        final AtomicReference<Object> uploaded = new AtomicReference<>();
        final long[] progress = new long[2];

        // A null tag; params go into the query string, and the string argument is sent as the JSON
        // body.
        HSH100OKHttp.getInstance().post(null, gateway + "/rest/1.1/task", params, "{\"list\":[]}", json(posted));
        await(posted);
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals("/rest/1.1/task?action=add_multi_task", post.getPath());
        assertEquals("application/json; charset=utf-8", post.getHeader("Content-Type"));
        assertEquals("{\"list\":[]}", post.getBody().readUtf8());

        // The file goes out as the raw request body, not as a form, and progress is reported
        // through onProgress.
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
        // Only the last progress report is kept; both counts must equal the 100000 bytes, so the
        // final report marks the whole file as sent.
        assertEquals(bytes.length, progress[1]);
        assertEquals(bytes.length, progress[0]);
    }

    @Test
    public void cancelStopsTheCallsOfItsTagAndLeavesUntaggedOnes() throws Exception {
        // The first reply never comes, so the tagged call hangs until it is cancelled; the second
        // arrives 300 ms late, so the untagged call is still in flight when cancel runs.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        server.enqueue(new MockResponse().setBody("{\"code\": 0}").setHeadersDelay(300, TimeUnit.MILLISECONDS));
        AtomicReference<Object> tagged = new AtomicReference<>();
        AtomicReference<Object> untagged = new AtomicReference<>();
        Object page = new Object();

        HSH100OKHttp.getInstance().get(page, gateway + "/rest/1.0/file", new HashMap<String, String>(), json(tagged));
        // takeRequest blocks until each call has reached the server, so cancel acts on calls
        // already in flight, not on ones still queued.
        server.takeRequest();
        HSH100OKHttp.getInstance().get(gateway + "/rest/1.0/quota", new HashMap<String, String>(), json(untagged));
        server.takeRequest();
        HSH100OKHttp.getInstance().cancel(page);

        // The cancelled call ends in onFailure, whose String is the proof, while the untagged call
        // still receives its code 0.
        assertTrue(await(tagged) instanceof String);
        assertEquals(0, ((JSONObject) await(untagged)).getInt("code"));
    }

    @Test
    public void downloadSavesTheBytesAndReportsAMissingFile() throws Exception {
        // A binary reply is saved as the file; the JSON reply with code -2009 is reported instead
        // of being written to disk.
        server.enqueue(new MockResponse().setBody("picture-bytes").setHeader("Content-Type", "application/octet-stream"));
        server.enqueue(new MockResponse().setBody("{\"code\": -2009}").setHeader("Content-Type", "application/json"));
        AtomicReference<Object> saved = new AtomicReference<>();
        AtomicReference<Object> missing = new AtomicReference<>();
        String dir = folder.newFolder("dl").getPath();

        HSH100OKHttp.getInstance().download(gateway + "/rest/1.0/file?action=download&path=a.jpg", dir, "a.jpg", download(saved));
        File file = (File) await(saved);
        assertEquals("picture-bytes", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        HSH100OKHttp.getInstance().download(gateway + "/rest/1.0/file?action=download&path=b.jpg", dir, "b.jpg", download(missing));
        // A -2009 body is turned into the message "file not exist -2009" rather than a saved file.
        assertEquals("file not exist -2009", await(missing));
    }

    @Test
    public void aFolderUploadRunsOnceWhenFilesAreAddedWhileItRuns() throws Exception {
        // the device makes each folder as asked, has no part of any file yet and takes each upload
        final List<String> probes = Collections.synchronizedList(new ArrayList<String>());
        final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
        // mkdir echoes the requested path; get_info lookups and uploads are recorded by path, and
        // everything else answers code 0 with that path.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                HttpUrl url = request.getRequestUrl();
                String path = url.queryParameter("path");
                if ("mkdir".equals(url.queryParameter("action"))) {
                    return new MockResponse().setBody("{\"path\": \"" + path + "\"}");
                }
                if ("get_info".equals(url.queryParameter("action"))) {
                    probes.add(path);
                } else if ("upload".equals(url.queryParameter("action"))) {
                    uploads.add(path);
                }
                return new MockResponse().setBody("{\"code\": 0, \"path\": \"" + path + "\"}");
            }
        });
        Context app = loggedInToTheServer();
        File phone = folder.newFolder("phone");
        String home = "/drives/disk_a1/Users/admin";
        // trip is created as a phone folder holding a.txt and c.txt; folderPathList names where it
        // goes on the device, home/trip.
        HSFileItemForOperation trip = upload(new File(phone, "trip"));
        trip.setFileItemList(new ArrayList<HSFileItem>());
        trip.getFileItemList().add(upload(new File(phone, "trip/a.txt")).getFileItem());
        trip.getFileItemList().add(upload(new File(phone, "trip/c.txt")).getFileItem());
        trip.setFolderPathList(new ArrayList<String>(Collections.singletonList(home + "/trip")));
        HSH100DBTransferUploadManager manager = HSH100DBTransferUploadManager.getInstance();

        // the folder is made, and a file is saved before the folder's first file starts
        manager.saveData(app, Collections.singletonList(trip), home, phone.getPath());
        // Waits up to 5 seconds for the first request to reach the server; the 300 ms and 200 ms
        // sleeps then place the b.txt save while the folder is being sent.
        server.takeRequest(5, TimeUnit.SECONDS);
        Thread.sleep(300);
        manager.saveData(app, Collections.singletonList(upload(new File(phone, "b.txt"))), home, phone.getPath());
        Thread.sleep(200);
        // and another one as soon as no upload is marked running after the folder's first file is sent
        boolean added = false;
        long end = System.currentTimeMillis() + 10000;
        // Runs the main looper one task at a time rather than idling it, so the loop can act
        // between two tasks; it ends once d.txt is uploaded and the flag is clear, or after 10
        // seconds.
        while (!(uploads.contains(home + "/d.txt") && !HSApplication.isUploadRunning) && System.currentTimeMillis() < end) {
            // When no main task is ready it sleeps 5 ms, letting client threads post their
            // replies.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // added makes sure d.txt is saved only once, at the first pass where a.txt has gone
            // out and isUploadRunning reads false.
            if (!added && uploads.contains(home + "/trip/a.txt") && !HSApplication.isUploadRunning) {
                added = true;
                manager.saveData(app, Collections.singletonList(upload(new File(phone, "d.txt"))), home, phone.getPath());
            }
        }

        // Counting by path means a folder that ran twice would show 2 lookups or 2 uploads for its
        // files.
        assertEquals("the folder's first file is looked up once", 1, Collections.frequency(probes, home + "/trip/a.txt"));
        assertEquals("its next file is sent without a look-up", 0, Collections.frequency(probes, home + "/trip/c.txt"));
        assertEquals(1, Collections.frequency(uploads, home + "/trip/a.txt"));
        assertEquals(1, Collections.frequency(uploads, home + "/trip/c.txt"));
        assertEquals("the added files follow, each once", 1, Collections.frequency(uploads, home + "/b.txt"));
        assertEquals(1, Collections.frequency(uploads, home + "/d.txt"));
    }

    @Test
    public void aFolderWhoseFilesAreAllOnTheDeviceEndsAndTheNextUploadStarts() throws Exception {
        // the device already holds the folder's one file
        final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                HttpUrl url = request.getRequestUrl();
                String path = url.queryParameter("path");
                if ("mkdir".equals(url.queryParameter("action"))) {
                    return new MockResponse().setBody("{\"path\": \"" + path + "\"}");
                }
                // A size of 3 matches the three bytes upload() writes, so x.txt counts as already
                // on the device and is not sent.
                if ("get_info".equals(url.queryParameter("action")) && path.endsWith("/old/x.txt")) {
                    return new MockResponse().setBody("{\"size\": 3}");
                }
                if ("upload".equals(url.queryParameter("action"))) {
                    uploads.add(path);
                }
                return new MockResponse().setBody("{\"code\": 0, \"path\": \"" + path + "\"}");
            }
        });
        Context app = loggedInToTheServer();
        File phone = folder.newFolder("phone");
        String home = "/drives/disk_a1/Users/admin";
        HSFileItemForOperation old = upload(new File(phone, "old"));
        old.setFileItemList(new ArrayList<HSFileItem>());
        old.getFileItemList().add(upload(new File(phone, "old/x.txt")).getFileItem());
        old.setFolderPathList(new ArrayList<String>(Collections.singletonList(home + "/old")));
        List<HSFileItemForOperation> picked = new ArrayList<>();
        picked.add(old);
        // y.txt comes after the folder in the same batch, so it shows whether the batch goes on
        // once the folder is done.
        picked.add(upload(new File(phone, "y.txt")));

        // A new manager rather than getInstance, so nothing queued by other tests' singleton takes
        // part.
        new HSH100DBTransferUploadManager().saveData(app, picked, home, phone.getPath());
        long end = System.currentTimeMillis() + 10000;
        while (!(uploads.contains(home + "/y.txt") && !HSApplication.isUploadRunning) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Comparing against a one-element list proves x.txt was never uploaded and y.txt went out
        // exactly once.
        assertEquals("the file after the folder is sent, the folder's file is not", Collections.singletonList(home + "/y.txt"), uploads);
    }

    @Test
    public void aSocketUploadSendsTheFileAsTheRawBodyItDeclares() throws Exception {
        // a server on the port the upload goes to
        MockWebServer device = new MockWebServer();
        device.enqueue(new MockResponse().setBody("{\"code\": 0}"));
        // start(8080) throws if that port is already taken on the machine running the test.
        device.start(8080);
        try {
            File file = folder.newFile("a.bin");
            // A short body mixing zero bytes and dash characters, compared byte for byte with what
            // the server received.
            byte[] bytes = new byte[]{0, 1, 2, 3, '-', '-'};
            Files.write(file.toPath(), bytes);
            UploadBySocket.uploadFile("127.0.0.1", "/rest/1.0/file?action=upload", file);
            RecordedRequest upload = device.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("application/octet-stream", upload.getHeader("Content-Type"));
            assertArrayEquals(bytes, upload.getBody().readByteArray());
        } finally {
            device.shutdown();
        }
    }

    @Test
    public void anAlbumFolderSendsItsFilesIntoTheFolderTheDeviceMadeForIt() throws Exception {
        // the device already holds a "trip" folder, so it makes "trip(1)" and says so
        final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                HttpUrl url = request.getRequestUrl();
                String path = url.queryParameter("path");
                if ("mkdir".equals(url.queryParameter("action"))) {
                    // For example a mkdir of home/trip answers home/trip(1), so the file must go
                    // to home/trip(1)/a.txt, not home/trip/a.txt.
                    return new MockResponse().setBody("{\"path\": \"" + path.replace("/trip", "/trip(1)") + "\"}");
                }
                if ("upload".equals(url.queryParameter("action"))) {
                    uploads.add(path);
                }
                return new MockResponse().setBody("{\"code\": 0}");
            }
        });
        Context app = loggedInToTheServer();
        File phone = folder.newFolder("phone");
        String home = "/drives/disk_a1/Users/admin";
        HSFileItemForOperation trip = folderWithOneFile(phone, "trip", home);

        // The saveData form with two more strings is the album form this test exercises.
        new HSH100DBTransferUploadManager().saveData(app, Collections.singletonList(trip), home, phone.getPath(), "7", "Trip");
        long end = System.currentTimeMillis() + 10000;
        while (!(uploads.size() > 0 && !HSApplication.isUploadRunning) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Collections.singletonList(home + "/trip(1)/a.txt"), uploads);
    }

    @Test
    public void anUnfinishedFolderIsSentWhenTransfersStartAgainWithoutTheWifiOnlySetting() throws Exception {
        final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                HttpUrl url = request.getRequestUrl();
                if ("upload".equals(url.queryParameter("action"))) {
                    uploads.add(url.queryParameter("path"));
                }
                return new MockResponse().setBody("{\"code\": 0, \"path\": \"" + url.queryParameter("path") + "\"}");
            }
        });
        Context app = startAgainLater(false);
        File phone = folder.newFolder("phone");
        String home = "/drives/disk_a1/Users/admin";
        // a folder and an album's folder are saved while another upload runs, so they wait; then the
        // device connects again
        HSApplication.isUploadRunning = true;
        new HSH100DBTransferUploadManager().saveData(app, Collections.singletonList(folderWithOneFile(phone, "trip", home)),
                home, phone.getPath());
        new HSH100DBTransferUploadManager().saveData(app, Collections.singletonList(folderWithOneFile(phone, "party", home)),
                home, phone.getPath(), "7", "Party");
        // Starts waiting transfers again the way a reconnect does, with the Wi-Fi only setting
        // off.
        HSH100DBTransferUploadManager.changeDeviceAutoStart();

        long end = System.currentTimeMillis() + 10000;
        // Waits for both uploads, more than one entry in the list, and for no upload to be marked
        // running.
        while (!(uploads.size() > 1 && !HSApplication.isUploadRunning) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The plain folder and the album's folder are sent in the order they were saved.
        assertEquals(Arrays.asList(home + "/trip/a.txt", home + "/party/a.txt"), uploads);
    }

    @Test
    public void wifiOnlyTransfersDoNotStartAgainOverMobileData() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\": 0}"));
        Context app = startAgainLater(true);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is a connected mobile one, which the Wi-Fi only setting should
        // refuse.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        File phone = folder.newFolder("phone");
        // the file is saved while another upload runs, so it waits; then the device connects again
        HSApplication.isUploadRunning = true;
        new HSH100DBTransferUploadManager().saveData(app, Collections.singletonList(upload(new File(phone, "y.txt"))),
                "/drives/disk_a1/Users/admin", phone.getPath());
        HSH100DBTransferUploadManager.changeDeviceAutoStart();
        shadowOf(Looper.getMainLooper()).idle();

        // takeRequest returns null when nothing arrives within 1 second, so the queued reply
        // staying unused is what passes.
        assertNull("nothing is sent over mobile data", server.takeRequest(1, TimeUnit.SECONDS));
    }

    /** A phone folder holding a.txt, picked for upload into home. */
    private static HSFileItemForOperation folderWithOneFile(File phone, String name, String home) throws Exception {
        // upload() makes the folder because its name has no dot, then writes three bytes to
        // name/a.txt inside it.
        HSFileItemForOperation picked = upload(new File(phone, name));
        picked.setFileItemList(new ArrayList<HSFileItem>());
        picked.getFileItemList().add(upload(new File(phone, name + "/a.txt")).getFileItem());
        picked.setFolderPathList(new ArrayList<String>(Collections.singletonList(home + "/" + name)));
        return picked;
    }

    /** The app, logged in to the local server as the device SD0000001. */
    private Context loggedInToTheServer() {
        Context app = RuntimeEnvironment.getApplication();
        // Stores the token value "code" for the device calls.
        SharedPreferencesUtil.setH100Param(app, "h100AccessToken", "code");
        // Points the saved HTTP gateway at the local server, so the managers' requests reach it.
        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, gateway);
        // CURRENT_SN is a static field, so it stays set after this test returns.
        HSDeviceInfo.CURRENT_SN = "SD0000001";
        return app;
    }

    /** The device this phone uses, marked online, with the "transfer over Wi-Fi only" setting as given. */
    private Context startAgainLater(boolean wifiOnly) {
        Context app = loggedInToTheServer();
        // Adds the saved current device and its online flag to the login above; wifiOnly sets the
        // Wi-Fi only transfer setting.
        SharedPreferencesUtil.setPersistentData(app, "currentSN", "SD0000001");
        SharedPreferencesUtil.setH100Param(app, "isOnline", true);
        SharedPreferencesUtil.getInstance().setIsH100WifiUploadAndDownload(wifiOnly);
        return app;
    }

    @Test
    public void aFolderWhoseListingBreaksOffFailsAndTheNextDownloadRuns() throws Exception {
        // the device counts the folder's one file, but its listing breaks off
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String action = request.getRequestUrl().queryParameter("action");
                if ("count_dir".equals(action)) {
                    // count_dir reports one file of 3 bytes, get_list drops the connection, and
                    // any other request is answered as the download with the bytes abc.
                    return new MockResponse().setBody("{\"dir_count\": 0, \"file_count\": 1, \"total_size\": 3}");
                }
                if ("get_list".equals(action)) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
                }
                return new MockResponse().setBody("abc").setHeader("Content-Type", "application/octet-stream");
            }
        });
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.setH100Param(app, "h100AccessToken", "code");
        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, gateway);
        // Gives external storage 1000 blocks with 800 free and 800 available, so space queries
        // made during the download get nonzero values.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 800, 800);
        File phone = folder.newFolder("phone");
        HSFileItemForOperation trip = upload(new File(phone, "trip"));
        // trip is marked a directory, so it is downloaded as a folder; notes.txt stays a plain
        // file.
        trip.getFileItem().setDirectory(true);
        HSFileItemForOperation notes = upload(new File(phone, "notes.txt"));

        new HSH100DBTransferDownloadManager().saveData(app, Arrays.asList(trip, notes), folder.newFolder("dl").getPath() + "/");
        Map<String, Integer> states = new HashMap<>();
        long end = System.currentTimeMillis() + 10000;
        // State 5 is the failed state and 4 the downloaded state, as the assertion messages below
        // say; the loop waits for both or 10 seconds.
        while (!(Integer.valueOf(5).equals(states.get("trip")) && Integer.valueOf(4).equals(states.get("notes.txt")))
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            // Every pass rereads all saved tasks and keys them by file name, so each name keeps
            // its latest state.
            for (TransferInfo task : HSTransferTaskDao.getInstance().queryAllTasks()) {
                states.put(task.getFileName(), task.getState());
            }
        }
        assertEquals("the folder is failed", Integer.valueOf(5), states.get("trip"));
        assertEquals("the file after it is downloaded", Integer.valueOf(4), states.get("notes.txt"));
        // The file must hold abc, the dispatcher's default reply, which shows the download after
        // the failed folder really ran.
        assertEquals("abc", new String(Files.readAllBytes(new File(folder.getRoot(), "dl/notes.txt").toPath()), "UTF-8"));
    }

    @Test
    public void aSocketUploadThatCannotConnectReportsItsFailure() throws Exception {
        // nothing listens on the port the upload goes to
        assertFalse(UploadBySocket.uploadFile("127.0.0.1", "/rest/1.0/file?action=upload", folder.newFile("a.bin")));
    }

    @Test
    public void aW100CopyBatchLeavesNoThreadBehindOnceItsReplyIsIn() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\": 1001, \"task_id\": 7, \"task_status\": 3}"));
        Context app = RuntimeEnvironment.getApplication();
        // This client reads the keys saveGateway and w100AccessToken, not the H100 token set
        // elsewhere.
        SharedPreferencesUtil.setParam(app, "saveGateway", gateway);
        SharedPreferencesUtil.setParam(app, "w100AccessToken", "code");
        HSFileItem item = new HSFileItem();
        item.setFilePath("/drives/ssd/a.txt");
        item.setFileName("a.txt");
        item.setExtraName("txt");
        HSFileItemForOperation picked = new HSFileItemForOperation();
        picked.setFileItem(item);

        HSInternalCopyManager.getInstance().startCopy("SD0000001", "W100", app,
                Collections.singletonList(picked), "/drives/ssd/Photos", "phone-uuid", 100);
        // Waits up to 5 seconds for the batch request, then checks it asked for the copy action.
        RecordedRequest copy = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("copy", copy.getRequestUrl().queryParameter("action"));
        long end = System.currentTimeMillis() + 5000;
        // Gives the copy threads up to 5 seconds to end once the reply is in, idling the main
        // looper meanwhile.
        while (copyThreads() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("the thread that sent the batch is let go", 0, copyThreads());
    }

    /** The threads that run a part of HSInternalCopyManager's batch. */
    private static int copyThreads() {
        // A thread is counted once, at the first frame whose class name starts with
        // HSInternalCopyManager's, which also matches its nested and anonymous classes.
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(HSInternalCopyManager.class.getName())) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    /** A phone file (a few bytes) or folder, as the upload picker hands it over. */
    static HSFileItemForOperation upload(File file) throws Exception {
        // A name with a dot becomes a three-byte file and any other name a directory, so a file's
        // parent folder must already exist. The size is file.length(), 3 for files, and the
        // extension is always txt.
        if (file.getName().contains(".")) {
            Files.write(file.toPath(), new byte[]{1, 2, 3});
        } else {
            file.mkdirs();
        }
        HSFileItem item = new HSFileItem();
        item.setFilePath(file.getPath());
        item.setFileName(file.getName());
        item.setFileSize(file.length());
        item.setModifyDate(file.lastModified());
        item.setExtraName("txt");
        HSFileItemForOperation operation = new HSFileItemForOperation();
        operation.setFileItem(item);
        return operation;
    }

    /**
     * onFinish stores the saved File and onFailure the message, so tests tell the two apart by
     * type; progress reports are ignored.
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
