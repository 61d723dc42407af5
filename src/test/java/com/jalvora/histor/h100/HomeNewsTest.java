/*
 * Two tests share the NEWS text. The first logs in through the device rule and waits until
 * H100AllEventDetector reports its stream connected. It then creates a user over the device's HTTP
 * gateway and polls the home fragment's texts until that line shows, taking a screenshot before
 * and after. The second needs no device: a bare activity's ListView, fed one RecentNewsBean
 * through RecentNewsItemAdapter, must show the bean's fields as set.
 */
package com.jalvora.histor.h100;

import static com.jalvora.histor.StandInRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.StandInDeviceRule;
import com.jalvora.histor.StandInRun;
import com.jalvora.histor.bean.h100.RecentNewsListBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.adapters.h100.RecentNewsItemAdapter;
import com.jalvora.histor.ui.fragments.HSH100NewFragment;
import com.jalvora.histor.utils.ToolUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Live news on the H-home: a line the device adds to its log (another client creates a user) comes on
 * its event stream, H100AllEventDetector parses it and the home's latest news shows it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class HomeNewsTest {

    /**
     * Both tests look for this exact text, so it has to match the log line the device writes when
     * the user "bob" from the request body below is created.
     */
    private static final String NEWS = "User bob was created";

    /**
     * As a JUnit rule it is set up before and torn down after each test; its logIn returns the
     * MainActivity the first test drives.
     */
    @Rule
    public StandInDeviceRule device = new StandInDeviceRule();

    @Test
    public void pushedEventReachesTheHomesNews() throws Exception {
        MainActivity main = device.logIn();
        // The user is created only after the stream reports connected, so the log line that
        // creation triggers is pushed on a stream already open.
        StandInRun.waitFor("the event stream", new StandInRun.Condition() {
            @Override
            public boolean met() {
                return H100AllEventDetector.hasConnected;
            }
        });
        // The home fragment is found by the tag it is added under, its class name; every text
        // check below reads from this one view.
        View home = main.getSupportFragmentManager().findFragmentByTag(HSH100NewFragment.class.getName()).getView();
        // the device's log is empty so far
        assertEquals(Arrays.asList("No news yet."), texts(home.findViewById(R.id.latest_news_nodata)));
        assertEquals(Arrays.asList("Latest news"), texts(home.findViewById(R.id.latest_news_title)));
        AppStart.screenshot(main, "news-none.png");

        // The URL is the saved HTTP gateway plus the create_user action, with the current H100
        // token sent as access_token.
        HttpURLConnection create = (HttpURLConnection) new URL(HSDeviceManager.getInstance()
                .getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP) + "/rest/1.1/login?action=create_user"
                + "&access_token=" + ToolUtils.getH100Token()).openConnection();
        // With doOutput set, writing the body makes HttpURLConnection send the request as a POST.
        create.setDoOutput(true);
        create.getOutputStream().write("{\"user_name\":\"bob\",\"password\":\"secret12\"}"
                .getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and blocks for the status; 200 means the device took
        // the new user.
        assertEquals(200, create.getResponseCode());

        // well before the stand-in's next keep-alive line (20 s on), which reloads the news too
        long end = System.currentTimeMillis() + 10000;
        // Polls for at most 10 s, idling the main looper 50 ms at a time so the event handler and
        // the news update can run; it stops as soon as the line appears.
        while (!texts(home).contains(NEWS) && System.currentTimeMillis() < end) {
            AppStart.idle(50);
        }
        AppStart.screenshot(main, "news.png");
        assertTrue("news shown: " + texts(home), texts(home).contains(NEWS));
        assertFalse(texts(home).contains("No news yet."));
    }

    @Test
    public void recentNewsRowsShowInAListView() {
        // A plain activity built by Robolectric hosts the ListView, so the adapter's rows are
        // checked without logging in.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(screen);
        screen.setContentView(list);
        RecentNewsItemAdapter adapter = new RecentNewsItemAdapter(screen);
        list.setAdapter(adapter);
        RecentNewsListBean.RecentNewsBean news = new RecentNewsListBean.RecentNewsBean();
        news.setLogMsg(NEWS);
        news.setLogUser("admin");
        news.setLogTime("1765950000");

        adapter.setObjects(Arrays.asList(news));
        // Idling runs the pending layout pass, so the list has created its row views before texts
        // reads them.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // texts returns the row's strings in view order: message, user, then the time exactly as
        // set, with no formatting applied to it.
        assertEquals(Arrays.asList(NEWS, "admin", "1765950000"), texts(list));
    }
}
