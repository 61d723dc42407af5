/*
 * Runs H90ActivateHttp against a MockWebServer whose address is stored as the saveGateway setting,
 * and collects every H90ActivateHttp.Message the class posts on the default EventBus into a list.
 * setUp must store the gateway and register this subscriber before any request, because the
 * results only come back through the bus. tearDown unregisters the subscriber so that a later
 * test's messages never reach this instance. awaitMessages polls the list, since the messages
 * arrive after the call has returned.
 */
package com.jalvora.histor.network;

import static org.junit.Assert.assertEquals;

import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.H90ActivateHttp;
import com.jalvora.histor.utils.SharedPreferencesUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * H90/H101 activation: device status and the step-by-step deploy stream reach the install screens
 * as EventBus messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class H90ActivateHttpTest {

    private MockWebServer server;
    /**
     * CopyOnWriteArrayList lets onMessage add entries while awaitMessages reads size() and get()
     * on the test thread.
     */
    private final List<H90ActivateHttp.Message> messages = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onMessage(H90ActivateHttp.Message message) {
        messages.add(message);
    }

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "saveGateway",
                server.url("").toString().replaceAll("/$", ""));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        server.shutdown();
    }

    private void awaitMessages(int count) throws InterruptedException {
        // Waits at most ten seconds in 10 ms steps, then asserts the exact count, so both too few
        // and too many messages fail.
        long end = System.currentTimeMillis() + 10000;
        while (messages.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(count, messages.size());
    }

    @Test
    public void deviceStatusArrivesAsStatusMessage() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\": 0, \"system_status\": 1, \"network_status\": 0}"));

        new H90ActivateHttp(60000).getStatus();

        awaitMessages(1);
        H90ActivateHttp.H90StatusMessage status = (H90ActivateHttp.H90StatusMessage) messages.get(0);
        assertEquals(0, status.code);
        assertEquals(1, status.system_status);
        assertEquals(0, status.network_status);
        assertEquals("/rest/1.1/login?action=get_device_status", server.takeRequest().getPath());
    }

    @Test
    public void deployStreamGivesOneMessagePerStepAndALostDeviceGivesMinus503() throws Exception {
        String frames = "--myboundary\r\n{\"code\": -2601}--myboundary\r\n{\"code\": -2602}"
                + "--myboundary\r\n{\"code\": -2603}";
        // The 14-byte boundary "--myboundary\r\n" is cut into 7-byte chunks, so the three codes
        // only arrive if the reader joins frames across chunk edges.
        server.enqueue(new MockResponse().setChunkedBody(new Buffer().writeUtf8(frames), 7));
        H90ActivateHttp longHttps = new H90ActivateHttp(0);

        longHttps.getDeployStatus();
        awaitMessages(3);
        assertEquals(-2601, messages.get(0).code);
        assertEquals(-2602, messages.get(1).code);
        assertEquals(-2603, messages.get(2).code);

        // The same instance is pointed at loopback port 1, where nothing in the test listens; its
        // second call reads the new gateway, fails to connect, and must post -503 as the fourth
        // message.
        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "saveGateway", "http://127.0.0.1:1");
        longHttps.getDeployStatus();
        awaitMessages(4);
        assertEquals(-503, messages.get(3).code);
    }
}
