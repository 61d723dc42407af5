/*
 * Runs a repeated request-latency test over one connection channel chosen by type: 1 or 2 use the
 * smart channel (baseone or mqtt), 3 the tutk connection, 4 the orbweb connection, and 5 a
 * gray-switch query. run calls startTest every two seconds. Each call times one request through
 * getSpace, which fills the requireFailInfo created for that attempt, and writes a speed record.
 * Every three attempts make a round. The round's average is stored in ConnectDevice's shared map
 * under the mode name plus round number, and selectBestMode compares it with another mode's
 * average for the same round. After totalCount rounds the loop stops and clears
 * HSApplication.isNeedTestSpeed.
 */
package com.jalvora.histor.utils;

import com.jalvora.histor.bean.HSFeedBackBean;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.constants.RequestConstans;
import com.jalvora.histor.feedback.HSGraySwitchManager;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.ConnectDevice;
import com.jalvora.histor.h100.ZenvivioConnect;
import com.jalvora.histor.h100.TutkConnect;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.Http;
import com.jalvora.histor.ui.receivers.HSNetChangeReceiver;
import com.socks.library.KLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class CounterRunnable implements Runnable {

    private int totalCount;//不可变

    private int reqCount = 0;

    private int count = 0;

    private int currentType = -1;

    private int type;

    /**
     * Holds the durations of the current round's three attempts, indexed by reqCount; zeroed
     * entries are left out of the average.
     */
    private long[] longs = new long[3];

    private static final int reqTotalCount = 3;

    private SimpleDateFormat dateFomat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private HSFeedBackBean.RequireFailInfo requireFailInfo;

    private boolean isSupportSpeed;

    private OkHttpClient client;

    private String smartType;

    private OkHttpClient baseOneClient;


    public CounterRunnable(int count, int type) {
        this.totalCount = count;
        this.type = type;
        // Both the firmware check and the smart channel name are fixed at construction, so later
        // changes in baseone availability do not change which key the averages are stored under.
        this.isSupportSpeed = HSH100Util.isH100NewVersion(null, "V1.20.1_Build_181212");
        smartType = ToolUtils.isCanUseBaseOne() ? "baseone" : "mqtt";
    }

    @Override
    public void run() {
        try {
            // The first attempt waits 30 seconds; an interrupt during any sleep lands in the catch
            // and ends the test.
            Thread.sleep(30 * 1000);
            while (true) {
                if (startTest()) {
                    count++;
                    KLog.d("testSpeed", "停止" + count + "轮次");
                    // count is only increased after startTest has already stored and compared
                    // results, so round keys start at smartType+"0" or CONNECT_MODE+"0".
                    if (count == totalCount) {
                        HSApplication.isNeedTestSpeed = false;
                        FileUtil.writeConent2File("**********", FileConstants.MQTT_REQUIRE_FAIL_PATH, RequestConstans.ReportType.MQTT_REQUIRE_FAIL);
                        break;
                    }
                    Thread.sleep(30 * 1000);
                }
                Thread.sleep(2 * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
            KLog.e("testSpeed", e.toString());
        }
    }

    private boolean startTest() {
        HSFeedBackBean.SpeedInfo speedInfo = new HSFeedBackBean.SpeedInfo();
        requireFailInfo = new HSFeedBackBean.RequireFailInfo();
        speedInfo.setBeginTime(dateFomat.format(new Date()));
        requireFailInfo.setReqSendTime(dateFomat.format(new Date()));
        long startTime = System.currentTimeMillis();

        getSpace();

        long endTime = System.currentTimeMillis();
        longs[reqCount] = endTime - startTime;

        // Samples above the 15 second timeout or below 30 ms are zeroed so they are left out of
        // getAverage; the log lines below still print the raw elapsed time.
        if (longs[reqCount] > 15 * 1000 || longs[reqCount] < 30) {
            longs[reqCount] = 0;
        }
        if (type == 3 || type == 4) {
            if (type == 3) {
                // If the tutk or orbweb connection mode changed since the previous attempt,
                // reqCount goes back to 0 so a round does not mix attempts from different modes.
                if (currentType != TutkConnect.getInstance().mCommApis.getInfo()) {
                    currentType = TutkConnect.getInstance().mCommApis.getInfo();
                    reqCount = 0;
                }
                KLog.d("testSpeed", "tutk连接模式: " + currentType);
            } else if (type == 4) {
                if (currentType != ZenvivioConnect.getInstance().connectType) {
                    currentType = ZenvivioConnect.getInstance().connectType;
                    reqCount = 0;
                }
                KLog.d("testSpeed", "orbweb连接模式: " + currentType);
            }

            speedInfo.setCostTime(longs[reqCount] + "ms");
            speedInfo.setConnectMode(HSApplication.CONNECT_MODE);
            speedInfo.setCurrentType(ToolUtils.getConnectType());

            KLog.d("testSpeed", HSApplication.CONNECT_MODE + " 请求耗时：" + (endTime - startTime) + "ms");
            reqCount++;
        } else if (type == 5) {
            speedInfo.setConnectMode("gray");
            speedInfo.setCostTime(longs[reqCount] + "ms");
            speedInfo.setCurrentType(null);
            KLog.w("testSpeed", smartType + " 请求耗时：" + (endTime - startTime) + "ms");
            reqCount++;
        } else {
            speedInfo.setConnectMode(smartType);
            speedInfo.setCostTime(longs[reqCount] + "ms");
            speedInfo.setCurrentType(null);
            KLog.w("testSpeed", smartType + " 请求耗时：" + (endTime - startTime) + "ms");
            reqCount++;
        }


        speedInfo.setNetState(HSNetChangeReceiver.getNetState());
        speedInfo.setRequestId(reqCount);
        speedInfo.setErrMsg(requireFailInfo.getReqFailReason());
        FileUtil.writeSpeed2File(speedInfo);
        // Only the third attempt of a round triggers averaging and comparison; the earlier two
        // return false so run just waits two seconds.
        if (reqCount == reqTotalCount) {
            saveAverageSpeed();
            selectBestMode();
            reqCount = 0;
            return true;
        } else {
            return false;
        }
    }


    private void getSpace() {
        try {
            if (type == 1 || type == 2) {
                requireFailInfo.setConnectMode(smartType);
                requireFailInfo.setCurrentType(null);
                if (isSupportSpeed) {
                    if (ToolUtils.isCanUseBaseOne()) {
                        getBaseOneRequire();
                    } else {
                        ToolUtils.testMqttSpeed(requireFailInfo);
                        KLog.d("testSpeed", "mqtt新端口测试");
                    }
                } else {
                    getRequire();
                }
            } else if (type == 3 || type == 4) {
                requireFailInfo.setConnectMode(HSApplication.CONNECT_MODE);
                requireFailInfo.setCurrentType(ToolUtils.getConnectType());
                getRequire();
            } else if (type == 5) {
                requireFailInfo.setConnectMode("gray");
                requireFailInfo.setCurrentType(null);
                HSGraySwitchManager.Companion.getInstance().query();
            }

            requireFailInfo.setReqRevTime(dateFomat.format(new Date()));
            requireFailInfo.setRequestId(reqCount);
            // Reached only when the request returned without throwing; the receive time is
            // likewise set only on success.
            requireFailInfo.setResultType("success");
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are recorded rather than rethrown, so a failed request still counts as a
            // timed attempt in startTest.
            requireFailInfo.setReqFailReason(e.toString());
            requireFailInfo.setResultType("fail");

        }
        requireFailInfo.setNetState(HSNetChangeReceiver.getNetState());
        FileUtil.writeRequireFail2File(requireFailInfo);
    }

    private void getRequire() throws Exception {
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String h100Token = ToolUtils.getH100Token();
        if (saveGateWay != null && saveGateWay.length() > 0) {
            String url = saveGateWay + "/rest/1.0/quota?action=get_space&access_token="
                    + h100Token;

            // The client is built once and reused across attempts; its 15 second timeouts line up
            // with the 15 second cap applied to samples.
            if (client == null) {
                client = new OkHttpClient().newBuilder()
                        .retryOnConnectionFailure(true) //断开重连
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(15, TimeUnit.SECONDS)
                        .build();
            }
            Request request = new Request.Builder().url(url).build();
            client.newCall(request).execute();
        }
    }

    private void getBaseOneRequire() throws Exception {
        String h100Token = ToolUtils.getH100Token();
        // Addresses the device by its configured IP and port and names the target through
        // PROXY_TARGET with the current serial number.
        String url = "https://" + FileConstants.deviceIp + ":" + FileConstants.devicePort
                + "/rest/1.0/quota?action=get_space&access_token="
                + h100Token + "&PROXY_TARGET=" + HSDeviceInfo.CURRENT_SN;

        if (baseOneClient == null) {
            baseOneClient = new OkHttpClient().newBuilder()
                    .retryOnConnectionFailure(true) //断开重连
                    .sslSocketFactory(HSOkHttp.getInstance().createSSLSocketFactory())
                    .hostnameVerifier(Http.DO_NOT_VERIFY)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();

        }
        Request request = new Request.Builder().url(url).build();
        baseOneClient.newCall(request).execute();
    }

    /**
     * Averages only nonzero entries: {120, 0, 180} gives 300/2 = 150, and all zeros gives 0.
     */
    private long getAverage(long[] lon) {
        long sum = 0;
        int count = 0;
        for (long i : lon) {
            if (i != 0) {
                sum += i;
                count++;
            }
        }
        return count != 0 ? sum / count : 0;
    }

    private void saveAverageSpeed() {
        // A round whose samples were all discarded stores nothing, so selectBestMode later finds
        // its key missing and returns early.
        if (getAverage(longs) == 0) {
            return;
        }
        if (type == 5) {
            return;
        }
        if (type == 1 || type == 2) {
            ConnectDevice.getInstance().concurrentHashMap.put(smartType + count, getAverage(longs));
        } else {
            ConnectDevice.getInstance().concurrentHashMap.put(HSApplication.CONNECT_MODE + count, getAverage(longs));
        }

    }

    private void selectBestMode() {
        if (type == 5) {
            return;
        }
        // The comparison needs both the smart-channel and the direct-mode averages for the same
        // round number, which are written by separate instances with different types; whichever
        // finishes second does the comparison.
        if (!ConnectDevice.getInstance().concurrentHashMap.containsKey(smartType + count)
                || !ConnectDevice.getInstance().concurrentHashMap.containsKey(HSApplication.CONNECT_MODE + count)) {
            return;
        }
        long mqttTime = ConnectDevice.getInstance().concurrentHashMap.get(smartType + count);
        long h100Time = ConnectDevice.getInstance().concurrentHashMap.get(HSApplication.CONNECT_MODE + count);
        KLog.e("testSpeed", smartType + "平均耗时：" + mqttTime + "ms");
        KLog.e("testSpeed", HSApplication.CONNECT_MODE + "平均耗时：" + h100Time + "ms");

        HSFeedBackBean.AnrInfo anrInfo = new HSFeedBackBean.AnrInfo();
        String message;
        // Only a strictly faster direct mode counts as better, and only then, with mqtt as the
        // smart channel, is the persistent mqtt server flag turned off; ties are reported as
        // worse.
        if (h100Time < mqttTime) {
            if ("mqtt".equals(smartType)) {
                SharedPreferencesUtil.setPersistentData(HSApplication.getInstance(), "open_mqtt_server", false);
            }
            message = "Speed test results: " + HSApplication.CONNECT_MODE + " " + ToolUtils.getConnectType() + " " + h100Time + "ms Better than " + smartType + " " + mqttTime + "ms";
        } else {
            message = "Speed test results: " + HSApplication.CONNECT_MODE + " " + ToolUtils.getConnectType() + " " + h100Time + "ms Worse than " + smartType + " " + mqttTime + "ms";
        }
        anrInfo.setMessage(message);
        FileUtil.writeConent2File(anrInfo, FileConstants.MQTT_SPEED_PATH, RequestConstans.ReportType.MQTT_SPEED);

    }
}
