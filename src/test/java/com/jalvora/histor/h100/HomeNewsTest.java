package com.jalvora.histor.h100;

import static com.jalvora.histor.StandInDeviceRule.texts;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.fragments.HSH100NewFragment;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Live news on the H-home: an event the device pushes on its event stream (a userlog line) is parsed
 * by H100AllEventDetector and shown in the home's latest news. The stand-in device only pushes
 * keep-alive lines, so once logged in the event stream is reconnected to a source that pushes one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class HomeNewsTest {

    private static final String NEWS = "admin uploaded beach.jpg";

    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();
    private HttpServer events;

    @Before
    public void setUp() throws Exception {
        events = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        events.createContext("/rest/1.0/event", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, 0);
                OutputStream out = exchange.getResponseBody();
                out.write(("{\"module\":\"userlog\",\"level\":\"info\",\"code\":2000,\"brief\":\"" + NEWS
                        + "\",\"user\":\"admin\",\"client\":\"phone\",\"time\":\"" + System.currentTimeMillis() / 1000
                        + "\"}\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        });
        events.start();
    }

    @After
    public void tearDown() {
        events.stop(0);
    }

    @Test
    public void pushedEventReachesTheHomesNews() throws Exception {
        MainActivity main = AppStart.scanAndLogIn(AppStart.launch(), StandInDeviceRule.USER, StandInDeviceRule.PASSWORD);
        HSDeviceManager devices = HSDeviceManager.getInstance();
        String gateway = devices.getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        devices.setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, "http://127.0.0.1:" + events.getAddress().getPort());
        H100AllEventDetector.disconnect();
        H100AllEventDetector.connect();
        devices.setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, gateway);

        View home = main.getSupportFragmentManager().findFragmentByTag(HSH100NewFragment.class.getName()).getView();
        long end = System.currentTimeMillis() + AppStart.WAIT_MS;
        while (!texts(home).contains(NEWS) && System.currentTimeMillis() < end) {
            AppStart.idle(50);
        }
        AppStart.screenshot(main, "news.png");
        assertTrue("news shown: " + texts(home), texts(home).contains(NEWS));
    }
}
