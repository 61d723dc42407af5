/*
 * Starts the app as a restart after a failed run and checks that the three reports that run left
 * are uploaded to the log endpoint. RestartedApp writes a crash report, a connection error and an
 * MQTT error before the normal start-up, with the server address pointed at a MockWebServer. The
 * server is created and filled in @BeforeClass so it exists when the application is created. The
 * test reads the three requests, keys them by their logType field and waits for the crash file to
 * be deleted after its upload.
 */
package com.jalvora.histor.ui.core.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.constants.RequestConstans;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.network.server.HSRetrofitClient;
import com.jalvora.histor.network.server.HSRetrofitUrlManager;
import com.jalvora.histor.utils.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The reports a run leaves (a crash, a failed connection, a remote-channel break) are handed to the
 * vendor server's log upload when the app starts next, at the address the app's settings give.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = CrashAndConnectionReportsTest.RestartedApp.class)
public class CrashAndConnectionReportsTest {

    /**
     * Static because RestartedApp.onCreate reads the server's URL and stores the crash file's path
     * before the test method runs.
     */
    static MockWebServer server;
    static String crashReport;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MockWebServer();
        // One reply per expected report; a further request would find no reply queued.
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setBody("{\"code\": 200, \"msg\": \"ok\"}"));
        }
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void reportsOfTheLastRunGoToTheLogUpload() throws Exception {
        Map<String, String> uploads = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            // takeRequest returns null once WAIT_MS passes, which the next line turns into a
            // failure.
            RecordedRequest request = server.takeRequest(AppStart.WAIT_MS, TimeUnit.MILLISECONDS);
            assertNotNull("three reports uploaded", request);
            assertEquals("/api/v1/log/upload", request.getPath());
            String body = request.getBody().readUtf8();
            // Keying by logType makes the order of the uploads irrelevant.
            uploads.put(part(body, "logType"), body);
        }

        assertTrue(uploads.get("fatal").contains("IllegalStateException: the run before"));
        // The 3100 written as the connection error code reappears in that upload as errorCode.
        assertTrue(uploads.get("ZenvivioServerConnectError").contains("\"errorCode\":3100"));
        assertEquals("mqtt", part(uploads.get("error"), "sysModel"));
        assertTrue(uploads.get("error").contains("connectFail"));
        long end = System.currentTimeMillis() + AppStart.WAIT_MS;
        // The file may be deleted only after the upload, so its absence is polled for up to
        // WAIT_MS.
        while (new File(crashReport).exists() && System.currentTimeMillis() < end) {
            AppStart.idle(20);
        }
        assertFalse("an uploaded crash report is deleted", new File(crashReport).exists());
    }

    /** The value of a form field of a multipart body. */
    private static String part(String body, String name) {
        // With a part header ending in name="logType" followed by a blank line and then the value
        // fatal, the search skips any further header lines up to the first CRLF CRLF, steps past
        // its 4 characters, and returns text up to the next CRLF: "fatal".
        int start = body.indexOf("name=\"" + name + "\"");
        start = body.indexOf("\r\n\r\n", start) + 4;
        return body.substring(start, body.indexOf("\r\n", start));
    }

    /** The app started again after a run that crashed and lost its connections. */
    public static class RestartedApp extends HSApplication {
        /**
         * The reports are written before super.onCreate, so they already exist when the normal
         * start-up runs.
         */
        @Override
        public void onCreate() {
            // the phone's storage is there (Robolectric reports it removed unless told)
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // the vendor server as the developer screen points it
            HSRetrofitUrlManager.getInstance().putDomain(HSRetrofitClient.DOMAIN, server.url("/").toString());
            // The saved crash file's path is kept so the test can check the file is gone after its
            // upload.
            crashReport = CrashHandler.getInstance().saveCrashInfo2File(
                    "java.lang.IllegalStateException: the run before\n\tat com.jalvora.histor.Somewhere.run(Somewhere.java:1)");
            FileUtil.saveConnectError2File("3100", false, true);
            // Written with MQTT_DISCONN and the text connectFail, which the test finds in the
            // upload whose logType is error.
            FileUtil.MqttError2File(null, 3000, RequestConstans.ReportType.MQTT_DISCONN, "baseone", "connectFail");
            super.onCreate();
        }
    }
}
