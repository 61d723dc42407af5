/*
 * Runs HSW100Util and HSEventManager against a MockWebServer whose base URL is stored as the
 * saveGateway preference, with a fixed W100 access token. One test reads the firmware version from
 * a get_current_wifi reply and checks that it is stored and judged new. The other opens the
 * heartbeat long connection, records the connection and heartbeat broadcasts in order, and checks
 * that the connection is reported ended and its preference reset. Both wait through waitFor, which
 * sleeps and drains the main looper so that work posted there is delivered.
 */
package com.jalvora.histor.w100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.jalvora.histor.bean.w100.HSEventBean;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The W100 calls against a local server: the firmware version read after login, and
 * the long connection that tells the screens the W100 is connected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HSW100ConnectionTest {

    /**
     * A new server per test, so responses queued in one test never reach the other.
     */
    private MockWebServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        context = RuntimeEnvironment.getApplication();
        // server.url("") ends in "/"; the slash is stripped so the stored gateway is just the
        // server's scheme, host and port.
        SharedPreferencesUtil.setParam(context, "saveGateway", server.url("").toString().replaceAll("/$", ""));
        SharedPreferencesUtil.setParam(context, "w100AccessToken", "w100token");
    }

    @After
    public void tearDown() throws Exception {
        // Stops the long connection before the server goes down, so a connection built by the
        // heartbeat test does not outlive it.
        HSEventManager.getInstance().stopDeviceLongConnection();
        server.shutdown();
    }

    @Test
    public void firmwareVersionIsReadAndOpensTheNewScreens() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ssid\":\"ROUTER-W1\",\"version\":\"V1.0.6_Build_171106\"}"));

        HSW100Util.getFirmwareVersion();
        // takeRequest blocks until the app's request arrives, which also proves the call was made
        // at all.
        RecordedRequest request = server.takeRequest();
        waitFor(new Condition() {
            public boolean met() {
                // A non-empty stored firmwareVersion is the sign that the reply was handled;
                // isNewVersion is checked only after this wait.
                return !"".equals(SharedPreferencesUtil.getParam(context, "firmwareVersion", ""));
            }
        });

        assertEquals("get_current_wifi", request.getRequestUrl().queryParameter("action"));
        assertEquals("w100token", request.getRequestUrl().queryParameter("access_token"));
        assertTrue(HSW100Util.isNewVersion(context));
    }

    @Test
    public void heartbeatConnectionReportsConnectedBatteryAndEnd() throws Exception {
        // A single heartbeat line; once this body has been read the stream ends, which is what
        // produces the final "connected false".
        server.enqueue(new MockResponse().setBody("{\"module\":\"heartbeat\",\"brief\":\"80\"}\r\n"));
        final List<String> seen = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.histor.eventNoticeConnection.longConnectionBuild");
        filter.addAction("com.histor.eventNoticeConnection.heartBeat");
        // On API 34 and later, which sdk 35 is, a runtime receiver must declare
        // RECEIVER_NOT_EXPORTED or RECEIVER_EXPORTED; not exported is enough for the app's own
        // broadcasts.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getAction().endsWith("heartBeat")) {
                    seen.add("battery " + ((HSEventBean) intent.getSerializableExtra("eventBean")).getBrief());
                } else {
                    seen.add("connected " + intent.getBooleanExtra("isLongConnectionBuild", false));
                }
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);

        HSEventManager.getInstance().buildLongConnection();
        RecordedRequest request = server.takeRequest();
        waitFor(new Condition() {
            public boolean met() {
                return seen.size() >= 3;
            }
        });

        assertEquals("get_heartbeat", request.getRequestUrl().queryParameter("action"));
        // The order is part of the check: connected before the first heartbeat, and disconnected
        // only after the stream ends.
        assertEquals("[connected true, battery 80, connected false]", seen.toString());
        // The default of true makes this meaningful: false can only come from a value the app
        // wrote.
        assertEquals(false, SharedPreferencesUtil.getParam(context, "isLongConnectionBuild", true));
    }

    private interface Condition {
        boolean met();
    }

    /**
     * Up to 100 polls 50 ms apart, about 5 s; on timeout it returns silently and leaves the
     * assertions after it to fail.
     */
    private static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.met(); i++) {
            Thread.sleep(50);
            // Runs what other threads posted to the main looper, including the broadcast
            // deliveries the receiver records.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
