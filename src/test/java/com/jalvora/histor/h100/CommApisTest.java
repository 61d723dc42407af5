package com.jalvora.histor.h100;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.network.mqtt.HSMqttManager;
import com.jalvora.histor.network.mqtt.HSMqttSocketServer;
import com.jalvora.histor.network.mqtt.util.HSMqttUtil;

import com.zenvivio.libm2m.common.CameraInfo;
import com.zenvivio.libm2m.manager.M2MDeviceManager;
import com.zenvivio.m2m.P2PManager;
import com.zenvivio.m2m.TunnelAPIs;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The TUTK session view (CommApis) as the tunnel connect holds it: it asks IOTC for a session with the
 * device's UID and reports what IOTC answers; with no TUTK server here (the stand-in) the connect waits for
 * the servers, stopSess ends that wait, and no session (mode -1) and no NAT type are reported. A Zenvivio
 * host closed while its connect is queued starts no connect until the network changes; one freed while its
 * connect waits for the peer takes no connection when the peer answers. A request the MQTT bridge takes
 * on its HTTP port is published to the device as the bytes the app sent.
 */
@RunWith(RobolectricTestRunner.class)
public class CommApisTest {

    @Test
    public void aConnectNoDeviceAnswersLeavesNoSessionAndStopSessEndsIt() throws Exception {
        final CommApis apis = TutkConnect.getInstance().mCommApis;
        Thread start = new Thread(new Runnable() {
            @Override
            public void run() {
                apis.start("ANDINDEVICD0000001ST", true);
            }
        });
        start.start();
        start.join(500);
        assertTrue("start() waits for IOTC's connect", start.isAlive());
        assertEquals(CommApis.MODE_NONE, apis.getInfo());

        apis.stopSess();
        start.join(2000);
        assertFalse("stopSess ends the connect", start.isAlive());
        assertEquals(CommApis.MODE_NONE, apis.getInfo());
        assertEquals(0, CommApis.natType);

        CameraInfo camera = new CameraInfo();
        camera.setSID("ANDINDEVICD0000001ST");
        M2MDeviceManager host = new M2MDeviceManager(RuntimeEnvironment.getApplication(), camera, 15000L);
        host.onNetworkChange(1);
        host.CloseConnect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("no connect attempt (3100: no server) after CloseConnect", 0, camera.errorCode);
        host.onNetworkChange(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("a network change connects it again", 3100, camera.errorCode);
    }

    @Test
    public void aFailedTunnelConnectRetriesWithoutStoppingItsRetry() throws Exception {
        // the device's LAN address is known, so a tunnel connect that fails is tried again 2 s later
        HSDeviceInfo.ADDING_DEVICE.setModel("H100");
        HSDeviceInfo.ADDING_DEVICE.setUuid("ANDINDEVICD0000002ST");
        FileConstants.deviceIp = "192.168.1.20";
        TutkConnect tutk = TutkConnect.getInstance();
        tutk.searchDeviceByTutk(new Handler(Looper.getMainLooper()));
        Thread.sleep(300);
        tutk.stopConnect();
        Thread.sleep(2700);
        assertTrue("the retry connects", tutk.isRunning());
        assertFalse("the retry's search goes on", HSApplication.isH100SearchFinished);

        FileConstants.deviceIp = null;
        tutk.stopConnect();
        Thread.sleep(300);
        tutk.mCommApis.stopSess();
    }

    @Test
    public void aHostFreedWhileItsConnectWaitsTakesNoConnectionAfterIt() throws Exception {
        // a tunnel whose peer answers late
        final CountDownLatch answer = new CountDownLatch(1);
        final AtomicInteger connects = new AtomicInteger();
        TunnelAPIs late = new TunnelAPIs() {
            @Override
            public String startConnClient2(int timeoutMs, String sid, String rdzServer, int p2pType) {
                connects.incrementAndGet();
                try {
                    answer.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return "0,SRV0000003";
            }
        };
        P2PManager host = new P2PManager(RuntimeEnvironment.getApplication(), "ANDINDEVICD0000003ST",
                P2PManager.P2PTYPE_SPEED_NORMAL, "rdz.example", Arrays.asList(80), null);
        ReflectionHelpers.setField(host, "invoker", late);
        host.StartConnectHost(null);
        AsyncTask<?, ?, ?> connect = ReflectionHelpers.getField(host, "mConnectHostAsyncTask");
        long end = System.currentTimeMillis() + 5000;
        while (connects.get() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // the app frees the host (CloseConnect, another connect) while the peer has not answered
        host.StopConnectHost(true);
        host.release();
        answer.countDown();
        end = System.currentTimeMillis() + 5000;
        while (connect.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertEquals(AsyncTask.Status.FINISHED, connect.getStatus());
        assertEquals(1, connects.get());
        assertNull("the freed host takes no connection", host.clientP2PServerID);
    }

    @Test
    public void aRequestTheMqttBridgeTakesIsPublishedAsItsBytes() throws Exception {
        // the broker's side: each HTTP request part published, by its packId
        final Map<Integer, byte[]> published = new TreeMap<>();
        MqttAsyncClient broker = new MqttAsyncClient("tcp://127.0.0.1:1883", "app", new MemoryPersistence()) {
            @Override
            public boolean isConnected() {
                return true;
            }

            @Override
            public IMqttDeliveryToken publish(String topic, byte[] payload, int qos, boolean retained) {
                if (HSMqttUtil.parseSubHeader(payload).getType() == 1) {
                    synchronized (published) {
                        published.put(HSMqttUtil.parseHeader(payload).getPackId(), HSMqttUtil.cutRestPayload(payload));
                    }
                }
                return null;
            }
        };
        ReflectionHelpers.setField(HSMqttManager.getInstance(), "client", broker);
        HSMqttSocketServer bridge = HSMqttSocketServer.getInstance();
        bridge.connect();
        long end = System.currentTimeMillis() + 5000;
        while (!bridge.serverSocketConnect() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }

        // an upload whose body holds every byte value
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        request.write("POST /rest/1.0/file?action=upload HTTP/1.1\r\nContent-Length: 256\r\n\r\n".getBytes("US-ASCII"));
        for (int i = 0; i < 256; i++) {
            request.write(i);
        }
        Socket app = new Socket(InetAddress.getLoopbackAddress(), bridge.getHttpSocketPort());
        OutputStream out = app.getOutputStream();
        out.write(request.toByteArray());
        out.flush();
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        end = System.currentTimeMillis() + 5000;
        while (sent.size() < request.size() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            sent.reset();
            synchronized (published) {
                for (byte[] part : published.values()) {
                    sent.write(part);
                }
            }
        }
        app.close();
        assertArrayEquals(request.toByteArray(), sent.toByteArray());
    }
}
