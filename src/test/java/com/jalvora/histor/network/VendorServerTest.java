/*
 * Points the vendor server domain at a MockWebServer before each test through
 * HSRetrofitUrlManager.putDomain, then checks the requests two callers build and the reply one of
 * them gets. The gray switch query is checked only on the request side: its path, the missing
 * domain-name header and its JSON body with head and body objects. queryServer is checked through
 * an RxJava TestObserver, with the main looper idled while the test waits for a value or an error.
 */
package com.jalvora.histor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvora.histor.feedback.HSGraySwitchManager;
import com.jalvora.histor.network.retrofit2.QueryServerBean;
import com.jalvora.histor.network.server.HSRetrofitClient;
import com.jalvora.histor.network.server.HSRetrofitUrlManager;
import com.jalvora.histor.network.server.HSWebServerManager;

import io.reactivex.observers.TestObserver;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The vendor server calls of the connection set-up go where the developer screen points the
 * domain, carry the signed head, and their replies reach the connection code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VendorServerTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // Because of the /test/ base, the recorded path proves the registered domain was joined
        // with the call's relative API path.
        HSRetrofitUrlManager.getInstance().putDomain(HSRetrofitClient.DOMAIN, server.url("/test/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void graySwitchQueryGoesToTheChosenServer() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\": 200, \"msg\": \"ok\", \"data\": {\"switch\": 1}}"));

        HSGraySwitchManager.Companion.getInstance().query();

        RecordedRequest request = server.takeRequest();
        assertEquals("/test/api/v1/gray/switch", request.getPath());
        // The domain-name header is asserted absent from the request the server actually receives.
        assertNull(request.getHeader(HSRetrofitUrlManager.DOMAIN_NAME));
        // The request body is one JSON object whose head and body parts are checked separately
        // below.
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals(2, body.getJSONObject("body").getInt("switchType"));
        assertEquals(107, body.getJSONObject("head").getInt("msgType"));
    }

    @Test
    public void baseOneAllocationReplyReachesTheSubscriber() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\": 200, \"msg\": \"ok\", \"data\": "
                + "{\"proxyServerHost\": \"proxy.example\", \"proxyPort\": 30443, \"allocateStatus\": 0}}"));

        TestObserver<QueryServerBean> observer = new HSWebServerManager().queryServer().test();
        long end = System.currentTimeMillis() + 10000;
        // The loop stops on the first value or error, or after ten seconds. assertNoErrors then
        // reports any error, and values().get(0) fails if nothing came.
        while (observer.valueCount() == 0 && observer.errorCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        observer.assertNoErrors();
        QueryServerBean bean = observer.values().get(0);
        assertEquals(200, bean.getCode());
        assertEquals("proxy.example", bean.getData().proxyServerHost);
        assertEquals(30443, bean.getData().proxyPort);
        JSONObject head = new JSONObject(server.takeRequest().getBody().readUtf8()).getJSONObject("head");
        // Only the accessToken's length, 32, is asserted, not its value.
        assertEquals(32, head.getString("accessToken").length());
    }
}
