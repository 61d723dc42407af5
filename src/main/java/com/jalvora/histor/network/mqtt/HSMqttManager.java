/*
 * Owns the single Paho asynchronous client. connect() builds it from the stored broker address,
 * subscribes to the app's own topic and then starts HSMqttSocketServer. Incoming payloads go to
 * the callback that HSMqttSocketServer registers through setCallback. The bridge sends its data
 * back out through publish(), which targets the topic of whichever device is current. Nothing is
 * published or delivered before connect has succeeded and a callback is set; messages that arrive
 * earlier are dropped.
 */
package com.jalvora.histor.network.mqtt;

import android.os.Handler;

import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * MQTT tunnel to the device (firmware V1.10.0_Build_181212 and later): the app's client id is
 * GID_ANDROID_APP@@@&lt;phone id&gt;, it listens on its own p2p topic (the "source" of every
 * request header, see HSMqttUtil.buildBean) and publishes the bridged requests of
 * HSMqttSocketServer to the current device's p2p topic. The broker is the setting "mqtt_server".
 */
public class HSMqttManager {

    private static final String TAG = "jwfHSMqttManager";
    public static final String MQTT_SERVER_KEY = "mqtt_server";
    public static final String DEFAULT_MQTT_SERVER = "tcp://mqtt.nas-vendor.example:1883";
    /**
     * Topics are this prefix plus a client id, for example the prefix, then GID_ANDROID_APP@@@,
     * then the phone id.
     */
    private static final String TOPIC_PREFIX = "histor/p2p/";
    /**
     * QoS 1 delivers each message at least once, so the receiving side may see a duplicate.
     */
    private static final int QOS = 1;
    private static HSMqttManager instance;
    private MqttAsyncClient client;
    private IMqttMessageCallback callback;

    public static synchronized HSMqttManager getInstance() {
        if (instance == null) {
            instance = new HSMqttManager();
        }
        return instance;
    }

    /**
     * Uses the same id string as the client id passed to MqttAsyncClient, so the app listens on
     * the topic named after itself.
     */
    private String appTopic() {
        return TOPIC_PREFIX + "GID_ANDROID_APP@@@" + ToolUtils.getUUID(HSApplication.mContext);
    }

    /**
     * Read on every publish, so changing CURRENT_SN redirects later requests to the new device
     * without reconnecting.
     */
    private String deviceTopic() {
        return TOPIC_PREFIX + "GID_DEVICE@@@" + HSDeviceInfo.CURRENT_SN;
    }

    /**
     * Connects to the broker; once connected the local bridge (HSMqttSocketServer) is started and
     * the handler gets FileConstants.MQTT_SEARCH_SUCCESS, else MQTT_SEARCH_FAIL.
     */
    public synchronized void connect(final Handler handler) {
        // Returns at once only when the client is already connected; any other state builds a new
        // client.
        if (isMqttConnect()) {
            return;
        }
        try {
            // The broker comes from persistent settings under MQTT_SERVER_KEY and falls back to
            // DEFAULT_MQTT_SERVER when none is stored.
            String server = (String) SharedPreferencesUtil.getPersistentData(HSApplication.mContext, MQTT_SERVER_KEY, DEFAULT_MQTT_SERVER);
            // A malformed server string makes this constructor throw IllegalArgumentException,
            // which the catch below turns into MQTT_SEARCH_FAIL.
            client = new MqttAsyncClient(server, "GID_ANDROID_APP@@@" + ToolUtils.getUUID(HSApplication.mContext), new MemoryPersistence());
            client.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectionLost(Throwable cause) {
                    KLog.e(TAG, "connectionLost " + cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    // Only the payload is passed on; the topic is ignored, and messages that
                    // arrive while no callback is set are dropped.
                    if (callback != null) {
                        callback.messageArrived(message);
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }

                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    // A clean session means the broker forgets subscriptions, so after an
                    // automatic reconnect the app topic must be subscribed again. The first
                    // connect subscribes in onSuccess instead.
                    if (reconnect) {
                        try {
                            client.subscribe(appTopic(), QOS);
                        } catch (MqttException e) {
                            KLog.e(TAG, "resubscribe " + e);
                        }
                    }
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            options.setAutomaticReconnect(true);
            // Paho takes both values in seconds: 10 s to establish the connection, and a
            // keep-alive ping every 60 s.
            options.setConnectionTimeout(10);
            options.setKeepAliveInterval(60);
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    try {
                        // A failed subscribe is only logged; the bridge still starts and success
                        // is still reported, so replies would then never arrive.
                        client.subscribe(appTopic(), QOS);
                    } catch (MqttException e) {
                        KLog.e(TAG, "subscribe " + e);
                    }
                    // The local bridge starts only after the broker accepted the connection, so it
                    // never publishes into a client that is not connected.
                    HSMqttSocketServer.getInstance().connect();
                    if (handler != null) {
                        // These callbacks run on a Paho thread; sendEmptyMessage moves the result
                        // onto the handler's own thread.
                        handler.sendEmptyMessage(FileConstants.MQTT_SEARCH_SUCCESS);
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    KLog.e(TAG, "connect failed " + exception);
                    if (handler != null) {
                        handler.sendEmptyMessage(FileConstants.MQTT_SEARCH_FAIL);
                    }
                }
            });
        } catch (MqttException | IllegalArgumentException e) {
            KLog.e(TAG, "connect " + e);
            if (handler != null) {
                handler.sendEmptyMessage(FileConstants.MQTT_SEARCH_FAIL);
            }
        }
    }

    public boolean isMqttConnect() {
        return client != null && client.isConnected();
    }

    public void setCallback(HSMqttSocketServer callback) {
        this.callback = callback;
    }

    /**
     * Publishes nothing and only logs while disconnected, so the caller gets no error for a lost
     * request.
     */
    public void publish(byte[] payload) {
        if (!isMqttConnect()) {
            KLog.e(TAG, "publish while not connected");
            return;
        }
        try {
            // Messages are not retained, so a device that is offline at this moment never receives
            // them.
            client.publish(deviceTopic(), payload, QOS, false);
        } catch (MqttException e) {
            KLog.e(TAG, "publish " + e);
        }
    }
}
