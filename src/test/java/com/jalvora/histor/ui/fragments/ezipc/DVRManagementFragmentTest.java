/*
 * Runs three Robolectric checks of camera screens against a local MockWebServer, which setUp makes
 * the app's HTTP gateway before each test and tearDown shuts down after it. The first test loads
 * the DVR fragment into a bare activity and polls the main looper until the adapter fills from one
 * enqueued bound-list reply. It then checks the request path and how the entries were grouped. The
 * second test puts a device into the static device info, lets an empty search reply open the
 * failure screen and reads its hints, then restores the static state in finally. The third test
 * takes the bind screen's retry dialog through a stop and a restart.
 */
package com.jalvora.histor.ui.fragments.ezipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.AppStart;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.ezipc.DVRBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.mqtt.util.HSCgiManager;
import com.jalvora.histor.ui.activities.ezipc.HSEZH100BindActivity;
import com.jalvora.histor.ui.activities.ezipc.HSIPCSearchActivity;
import com.jalvora.histor.ui.activities.ezipc.HSIPCSearchFailActivity;
import com.jalvora.histor.ui.adapters.ezipc.DVRListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The DVR tab of the camera management lists the bound DVRs from the device's bound list, each
 * with its own channels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DVRManagementFragmentTest {

    /**
     * Created and started fresh in setUp for each test, so each test's enqueued replies and
     * recorded requests are its own.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // the app's crash handler ends the process on any thread's exception
        Thread.setDefaultUncaughtExceptionHandler(null);
        // as the app does at start: which device calls go over MQTT or BaseOne
        HSCgiManager.getInstance().parseMqttXml(RuntimeEnvironment.getApplication());
        HSCgiManager.getInstance().parseBaseOneXml(RuntimeEnvironment.getApplication());
        // The server must be started before url() is called, because the URL carries the port it
        // bound.
        server = new MockWebServer();
        server.start();
        // The root URL from server.url("") ends in a slash, and the regex strips that one trailing
        // slash before the URL is saved as the HTTP gateway.
        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP,
                server.url("").toString().replaceAll("/$", ""));
    }

    @After
    public void tearDown() throws Exception {
        // Releases the server after each test, including failed ones.
        server.shutdown();
    }

    @Test
    public void boundDvrChannelsAreGroupedUnderTheirDvr() throws Exception {
        // Four bound-list entries. The assertions expect only DVR1 to be shown, holding its two
        // entries (both dev_type 1 and bind 1), while IPC9 (dev_type 0) and DVR2 (bind 0) are left
        // out.
        server.enqueue(new MockResponse().setBody("{\"list\":["
                + "{\"sn\":\"DVR1\",\"dev_type\":1,\"bind\":1,\"channel\":1,\"dev_channel\":1,\"channel_name\":\"Door\"},"
                + "{\"sn\":\"DVR1\",\"dev_type\":1,\"bind\":1,\"channel\":2,\"dev_channel\":2,\"channel_name\":\"Yard\"},"
                + "{\"sn\":\"IPC9\",\"dev_type\":0,\"bind\":1,\"channel\":3},"
                + "{\"sn\":\"DVR2\",\"dev_type\":1,\"bind\":0,\"channel\":4}]}"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DVRManagementFragment fragment = new DVRManagementFragment();
        // commit() is asynchronous, so the fragment's view exists only once the main looper runs,
        // which awaitView does.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();

        DVRListAdapter adapter = (DVRListAdapter) ((RecyclerView) awaitView(host)).getAdapter();
        // Polls for up to 10 seconds. Each pass runs the main looper's pending tasks, so a reply
        // handled off the main thread can reach the adapter, then sleeps 10 ms. If the list stays
        // empty, the assertions below fail.
        long end = System.currentTimeMillis() + 10000;
        while (adapter.getShowingList().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // takeRequest waits up to 10 seconds and returns null if no request came, which fails the
        // test here. The query string is cut off so that only the path is compared.
        assertEquals("/rest/1.1/plug", server.takeRequest(10, TimeUnit.SECONDS).getPath().split("\\?")[0]);
        List<DVRBean> dvrs = adapter.getShowingList();
        assertEquals(1, dvrs.size());
        assertEquals("DVR1", dvrs.get(0).getSn());
        assertEquals(2, dvrs.get(0).getChannels().size());
    }

    @Test
    public void emptyCameraSearchShowsNumberedHints() throws Exception {
        // a device whose firmware knows the second camera generation: the tip is cut before its "3"
        HSDeviceBean device = new HSDeviceBean();
        device.setSn("SD0000001");
        device.setModel("H100");
        device.setFirmwareVersion("V1.26.5_Build_190901");
        // replaceDevice adds the device to the static device info and CURRENT_SN selects it. Both
        // outlive the test, hence the cleanup in finally.
        HSDeviceInfo.replaceDevice(device);
        HSDeviceInfo.CURRENT_SN = "SD0000001";
        // as the stand-in device answers: no camera on its network
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"\",\"list\":[]}"));
        try {
            // The search screen starts with the int extra "device" set to 0. The empty list from
            // the server is expected to lead it to the failure screen.
            Activity search = Robolectric.buildActivity(HSIPCSearchActivity.class, new Intent(
                    RuntimeEnvironment.getApplication(), HSIPCSearchActivity.class).putExtra("device", 0)).setup().get();
            Activity fail = AppStart.open(search, HSIPCSearchFailActivity.class);

            String tip = ((TextView) fail.findViewById(R.id.tv_tip)).getText().toString();
            // Exactly two numbered hints: the text starts with "1. ", has "2. " at the start of a
            // new line, and contains no "3." anywhere.
            assertTrue(tip, tip.startsWith("1. ") && tip.contains("\n2. "));
            assertFalse(tip, tip.contains("3."));
        } finally {
            HSDeviceInfo.deleteDevice("SD0000001");
            HSDeviceInfo.CURRENT_SN = "";
        }
    }

    @Test
    public void accountCheckGoesOnWhenItsReplyComesWhileTheScreenIsAway() throws Exception {
        ActivityController<HSEZH100BindActivity> bind = Robolectric.buildActivity(HSEZH100BindActivity.class).setup();
        // no Ezviz cloud here: the device probe ends in the dialog that offers a retry
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 seconds for the first dialog. If none appears, getLatestDialog stays null
        // and the click below throws.
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Dialog first = ShadowDialog.getLatestDialog();
        // The positive button starts the retried probe.
        first.findViewById(R.id.positiveButton).performClick();
        // the user leaves (home button) while the retried probe answers, then comes back
        Thread.sleep(300);
        // Pause then stop, followed by restart, start and resume: the lifecycle of leaving with
        // the home button and coming back. The idle afterwards runs whatever was posted in the
        // meantime.
        bind.pause().stop();
        bind.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog again = ShadowDialog.getLatestDialog();
        // A new dialog, not the first one, must be showing after the return.
        assertTrue("the retried step's reply is shown on return", again != first && again.isShowing());
    }

    /**
     * Runs the main looper once so the committed transaction creates the fragment's view, then
     * returns the list view, or null if it was not inflated.
     */
    private static android.view.View awaitView(Activity host) {
        shadowOf(Looper.getMainLooper()).idle();
        return host.findViewById(R.id.recyclerView);
    }
}
