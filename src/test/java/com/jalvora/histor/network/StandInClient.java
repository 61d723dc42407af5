/*
 * Sets up the app's stored state for a logged-in device and sends single device requests through
 * HSH100OKHttp. logIn must run first: it stores the HTTP and HTTPS gateways built from the
 * device's ports, replaces the device record with one that holds an AES-encrypted password, makes
 * that record current and fetches a token. call then puts that token into every query. Replies go
 * into an AtomicReference and are waited for through DeviceClientTest's helpers, to which handler
 * and await simply forward.
 */
package com.jalvora.histor.network;

import static org.junit.Assert.assertNotNull;

import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.utils.AESEncryptor;
import com.jalvora.histor.utils.ToolUtils;

import device.StandInDevice;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The app as logged in to a running stand-in device (the stored gateways, the device with its AES
 * password, the app's own token refresh), for the tests that call the app's client code without
 * its screens; and a device call through HSH100OKHttp.
 */
public final class StandInClient {

    private StandInClient() {
    }

    /** Stores the device's gateways and the device (admin / secret1, current firmware), logs in. */
    public static String logIn(StandInDevice device) throws Exception {
        String gateway = "http://127.0.0.1:" + device.httpPort();
        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, gateway);
        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTPS,
                "https://127.0.0.1:" + device.httpsPort());
        HSDeviceBean bean = new HSDeviceBean();
        bean.setSn("SD0000001");
        bean.setModel("H100");
        bean.setFirmwareVersion("V1.26.5_Build_190901");
        bean.setUserName("admin");
        // The password is kept encrypted with FileConstants.H100_SEED rather than in clear; it
        // must match the password the device was started with ("secret1" in StandInDeviceTest).
        bean.setPassword(AESEncryptor.encrypt(FileConstants.H100_SEED, "secret1"));
        bean.setIsLogin(1);
        HSDeviceInfo.replaceDevice(bean);
        // CURRENT_SN selects the record just stored under the same serial, so the token request
        // below is made for this device.
        HSDeviceInfo.CURRENT_SN = "SD0000001";
        // A refused login fails here with a clear message instead of surfacing later as a failed
        // call.
        assertNotNull("login refused", HSH100OKHttp.getInstance().getNewToken());
        return gateway;
    }

    /** GET (json null) or POST json to gateway + path with the action and params; the reply or the failure text. */
    public static Object call(String url, String action, String json, String... params) throws Exception {
        Map<String, Object> query = new HashMap<>();
        query.put("access_token", ToolUtils.getH100Token());
        query.put("action", action);
        // params are read as name, value pairs: ("path", "/a", "mtime", "5") adds two entries. An
        // odd count throws ArrayIndexOutOfBoundsException at the last name. A pair named
        // access_token or action replaces the value set above.
        for (int i = 0; i < params.length; i += 2) {
            query.put(params[i], params[i + 1]);
        }
        AtomicReference<Object> reply = new AtomicReference<>();
        JsonResponseHandler handler = handler(reply);
        // Only null selects GET; any other json, even an empty string, is sent as a POST body.
        if (json == null) {
            HSH100OKHttp.getInstance().get(url, query, handler);
        } else {
            HSH100OKHttp.getInstance().post(null, url, query, json, handler);
        }
        return await(reply);
    }

    /** A handler that sets the reply (JSONObject) or the failure ("status text"). */
    public static JsonResponseHandler handler(AtomicReference<Object> reply) {
        return DeviceClientTest.json(reply);
    }

    /** Runs the main looper until the result is set (the device answers on other threads). */
    public static <T> T await(AtomicReference<T> result) throws Exception {
        return DeviceClientTest.await(result);
    }
}
