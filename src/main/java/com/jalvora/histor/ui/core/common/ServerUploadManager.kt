/*
 * Uploads diagnostic log files kept on the device and queries server settings, storing the answers
 * in shared static state for other code to read. Crash, connection-error and MQTT reports each
 * stamp the bean with the device UUID and submit it through HSFeedbackManager; each deletes its
 * file under its own rule, and sendSavedReports feeds every file in the three log folders into
 * them. queryIpFromServer reads a gray switch, records which of two connection modes is enabled in
 * persistent preferences and, when the switch is on, calls requestBaseOne on the main thread.
 * requestBaseOne stores the proxy host and port in FileConstants, which speedTest later reads to
 * build its URL, and reports the outcome to the caller's Handler. All requests are asynchronous
 * subscriptions, so every method returns before its result arrives.
 */
package com.jalvora.histor.ui.core.common

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper

import com.jalvora.histor.constants.FileConstants
import com.jalvora.histor.constants.RequestConstans
import com.jalvora.histor.feedback.HSFeedbackManager
import com.jalvora.histor.feedback.HSGraySwitchManager
import com.jalvora.histor.feedback.bean.HSFeedbackBean
import com.jalvora.histor.feedback.bean.HSGraySwitchResultBean
import com.jalvora.histor.feedback.bean.HSLogType
import com.jalvora.histor.feedback.bean.HSSysModel
import com.jalvora.histor.feedback.bean.getStringValue
import com.jalvora.histor.feedback.bean.getValue
import com.jalvora.histor.filesmodel.HSApplication
import com.jalvora.histor.h100.ConnectDevice
import com.jalvora.histor.h100.ZenvivioConnect
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo
import com.jalvora.histor.network.HSOkHttp
import com.jalvora.histor.network.Http
import com.jalvora.histor.network.retrofit2.QueryServerBean
import com.jalvora.histor.network.retrofit2.beans.LocationBean
import com.jalvora.histor.network.retrofit2.beans.ResultBean
import com.jalvora.histor.network.server.HSWebServerManager
import com.jalvora.histor.bean.SpeedCollectionSpeed
import com.jalvora.histor.utils.FileUtil
import com.jalvora.histor.utils.SharedPreferencesUtil
import com.jalvora.histor.utils.ToolUtils
import com.zenvivio.libm2m.manager.M2MDeviceManager
import com.socks.library.KLog

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class ServerUploadManager {

    var TAG = "ServerUploadManager"

    /**
     * Submits one crash file as a FATAL report. The file is deleted only when the server answers
     * code 200, so a rejected or failed upload leaves it on disk, where a later sendSavedReports
     * call submits it again.
     */
    fun sendCrashReportsToServer(mFeedbackBean: HSFeedbackBean) {
        KLog.d(TAG, "sendCrashReportsToServer: ")
        ToolUtils.writeTestLog("1、文件名称：${mFeedbackBean.file?.name}")
        ToolUtils.writeTestLog("2、上传文件时间：${ToolUtils.getCurrentTime()}")
        // The sourceId is overwritten on every call, so each report carries this installation's
        // UUID whatever the caller set.
        mFeedbackBean.sourceId = ToolUtils.getMyUUID(HSApplication.mContext)
        mFeedbackBean.logType = getValue(HSLogType.FATAL)
        val hsFeedbackManager = HSFeedbackManager()
        hsFeedbackManager.submit(mFeedbackBean)
            .subscribe({ bean: ResultBean ->
                KLog.d(TAG, "成功: code " + bean.code + " msg: " + bean.msg)
                ToolUtils.writeTestLog("接口请求成功：${bean.msg}")
                if (bean.code == 200) {
                    ToolUtils.writeTestLog("3、文件上传成功时间：${ToolUtils.getCurrentTime()}")
                    mFeedbackBean.file?.delete()
                } else {
                    ToolUtils.writeTestLog("文件上传失败时间：${ToolUtils.getCurrentTime()}")
                }
            }, {
            KLog.e(TAG, "失败: ${it.message}")
            ToolUtils.writeTestLog("接口请求失败：${it.message}")
            ToolUtils.writeTestLog("文件上传失败时间：${ToolUtils.getCurrentTime()}")
        })
    }

    /**
     * Unlike the crash and MQTT uploads, the connection-error file is deleted in every branch
     * (code 200, any other code, or a request error), so each file gets exactly one attempt.
     * envInfo takes the serial current at submit time, not the one current when the log was
     * written.
     */
    fun sendConnErrorToServer(mFeedbackBean: HSFeedbackBean) {
        KLog.d(TAG, "sendConnErrorToServer: ")
        mFeedbackBean.sourceId = ToolUtils.getMyUUID(HSApplication.mContext)
        mFeedbackBean.logType = getValue(HSLogType.CONNERROR)
        mFeedbackBean.envInfo = HSDeviceInfo.CURRENT_SN
        var hsFeedbackManager = HSFeedbackManager()
        hsFeedbackManager.submit(mFeedbackBean).subscribe(
            { bean: ResultBean ->
                KLog.d(TAG, "成功: code " + bean.code + " msg: " + bean.msg)
                if (bean.code == 200) {
                    mFeedbackBean.file?.delete()
                } else {
                    KLog.d(
                        TAG,
                        "失败: code " + bean.code + " msg: " + bean.msg
                    )
                    mFeedbackBean.file?.delete()
                }
            },
            {
                mFeedbackBean.file?.delete()
                KLog.e(TAG, "失败: ${it.message}")
            }
        )
    }

    /**
     * logType is not set here, so the caller must set it before calling; sendSavedReports sets
     * ERROR with the MQTT sysModel. The file is kept on a non-200 code or an error, so it is
     * retried on a later pass.
     */
    fun sendMqttToServer(mFeedbackBean: HSFeedbackBean) {
        KLog.d(TAG, "sendMqttErrorToServer: ")
        mFeedbackBean.sourceId = ToolUtils.getMyUUID(HSApplication.mContext)
        mFeedbackBean.envInfo = HSDeviceInfo.CURRENT_SN
        KLog.d(TAG, mFeedbackBean.logType)
        var hsFeedbackManager = HSFeedbackManager()
        hsFeedbackManager.submit(mFeedbackBean)
            .subscribe(
                { bean: ResultBean ->
                    KLog.d(TAG, "成功: code " + bean.code + " msg: " + bean.msg)
                    if (bean.code == 200) {
                        mFeedbackBean.file?.delete()
                    } else {
                        KLog.d(
                            TAG,
                            "失败: code " + bean.code + " msg: " + bean.msg
                        )
                    }
                },
                {
                    KLog.e(TAG, "失败: ${it.message}")
                }
            )
    }

    /** Hands the crash, connection-error and MQTT logs that earlier runs wrote to the upload. */
    fun sendSavedReports() {
        // listFiles returns null when the folder is missing, and the ?. then skips it. Each file
        // gets its own bean and its own request. A file stays in its folder until its response
        // arrives, so a second call before then submits it again.
        File(FileConstants.CRASH_PATH).listFiles()?.forEach { sendCrashReportsToServer(HSFeedbackBean().apply { file = it }) }
        File(FileConstants.CONN_ERROR_PATH).listFiles()?.forEach { sendConnErrorToServer(HSFeedbackBean().apply { file = it }) }
        File(FileConstants.MQTT_ERROR_PATH).listFiles()?.forEach {
            // Both logType and sysModel are set here because sendMqttToServer sets neither.
            sendMqttToServer(HSFeedbackBean().apply { file = it; logType = getValue(HSLogType.ERROR); sysModel = getStringValue(HSSysModel.MQTT) })
        }
    }

    /**
     * On code 200, copies isInternal, cityName and regionName from the response into the shared
     * connection fields. The two M2M library versions are read at the same moment. A non-200 code
     * or an error leaves every previous value in place.
     */
    fun queryLocationFromServer() {
        KLog.d(TAG, "sendMqttErrorToServer: ")
        var hsWebServerManager = HSWebServerManager()
        hsWebServerManager.submit()
            .subscribe(
                { bean: LocationBean ->
                    if (bean.code == 200) {
                        KLog.d(TAG, "成功: code " + bean.code + " msg: " + bean.msg)
                        ZenvivioConnect.isInternal = bean.data.isInternal
                        ZenvivioConnect.cityName = bean.data.cityName
                        ZenvivioConnect.regionName = bean.data.regionName
                        ZenvivioConnect.m2mVersion = M2MDeviceManager.getVersion()
                        ZenvivioConnect.zenvivioVersion = M2MDeviceManager.getZenvivioM2MVersion()
                    } else {
                        KLog.d(
                            TAG,
                            "失败: code " + bean.code + " msg: " + bean.msg
                        )
                    }
                },
                {
                    KLog.e(TAG, "失败: ${it.message}")
                }
            )
    }

    /**
     * Calls the gray-switch query with 2. The two preferences always end up opposite:
     * open_baseone_server is true and open_mqtt_server false only when the response has code 200
     * and a switch of 1. Any other switch, any other code, or an error sets the reverse. The
     * handler may be null and is passed on to requestBaseOne unchanged.
     */
    fun queryIpFromServer(handler: Handler?) {
        KLog.d("liming","queryIpFromServer")
        HSGraySwitchManager.instance.query(2)
            .subscribe(
                { bean: HSGraySwitchResultBean ->
                    if (bean.code == 200) {
                        KLog.e("xyzGraySwitch", "BaseOneGraySwitch成功${bean.data?.switch}")
                        //1:连接BaseOne服务
                        if (bean.data?.switch == 1) {
                            SharedPreferencesUtil.setPersistentData(HSApplication.getInstance(), "open_baseone_server",true)
                            SharedPreferencesUtil.setPersistentData(HSApplication.getInstance(), "open_mqtt_server",false)
                            // Posting to the main looper makes requestBaseOne and testSpeed(5)
                            // start on the main thread, whichever thread the subscription delivers
                            // on.
                            Handler(Looper.getMainLooper()).post(Runnable {
                                requestBaseOne(handler)
                                ToolUtils.testSpeed(5)
                            })
                        } else {
                            SharedPreferencesUtil.setPersistentData(HSApplication.getInstance(), "open_baseone_server",false)
                            SharedPreferencesUtil.setPersistentData(HSApplication.getInstance(), "open_mqtt_server",true)
                        }
                    } else {
                        KLog.e("xyzGraySwitch", "BaseOneGraySwitch失败" + bean.code + bean.msg)
                        SharedPreferencesUtil.setPersistentData(HSApplication.getInstance(), "open_baseone_server",false)
                        SharedPreferencesUtil.setPersistentData(HSApplication.getInstance(), "open_mqtt_server",true)
                    }
                },
                {
                    KLog.e(TAG, "失败: ${it.message}")
                    SharedPreferencesUtil.setPersistentData(HSApplication.getInstance(), "open_baseone_server",false)
                    SharedPreferencesUtil.setPersistentData(HSApplication.getInstance(), "open_mqtt_server",true)
                    // Only the request-error path writes a disconnect log here, with code 2000; a
                    // non-200 answer changes the preferences but logs nothing.
                    recordDisLog(it.message , 2000 , "connectFail")
                }
            )
    }

    /**
     * Writes a disconnect entry only when ConnectDevice asks for logs and the connect mode is not
     * "sadp". The report type is always MQTT_DISCONN under "baseone", and logType labels the
     * entry, for example connectFail. The one-second sleep blocks whichever thread calls this
     * before the mode is checked.
     */
    fun recordDisLog(message: String?, code: Int, logType: String) {
        if (!ConnectDevice.getInstance().isNeedWriteLog) return
        Thread.sleep(1000)
        if (!"sadp".equals(HSApplication.CONNECT_MODE)) {
            FileUtil.MqttError2File(message, code, RequestConstans.ReportType.MQTT_DISCONN, "baseone", logType)
        }
    }

    /**
     * The Disposable returned by the upload subscription further down is not kept, which is the
     * lint check suppressed here.
     */
    @SuppressLint("CheckResult")
    fun speedTest() {
        // Returns without any request when the connection mode is unavailable or there is no
        // current device.
        KLog.d(TAG, "iscanuseBaseOne    :   ${ToolUtils.isCanUseBaseOne()}")
        if (!ToolUtils.isCanUseBaseOne()){
            return
        }
        if (HSDeviceInfo.getCurrentDevice()==null ) return
        // 请求地址
        val access_token = ToolUtils.getH100Token()
        val deviceIp = FileConstants.deviceIp
        val devicePort = FileConstants.devicePort
        val currentDevice = HSDeviceInfo.getCurrentDevice()
        val url = "https://$deviceIp:$devicePort" + "/rest/1.1/config?action=get_baseone_speed&access_token=$access_token&product_model=${currentDevice.model}&requestId=${ToolUtils.getMsgId()}&PROXY_TARGET=${HSDeviceInfo.CURRENT_SN}"
        val builder = OkHttpClient()
            .newBuilder()
            .retryOnConnectionFailure(true)
        // The !! throws on the calling thread, before the worker thread starts, if no socket
        // factory is returned.
        val sslSocketFactory =
            HSOkHttp.getInstance().createSSLSocketFactory()!!
        val client = builder
            .sslSocketFactory(sslSocketFactory)
            .hostnameVerifier(Http.DO_NOT_VERIFY)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
        val request: Request = Request.Builder()
            .url(url)
            .build()
        // execute() blocks until the response arrives, so the call runs on its own thread, and the
        // method returns at once.
        Thread {
            try {
                // a and h bracket the round trip on the phone's clock, while the device reports
                // its own receive and send times; these four become stages A, D, E and H.
                val a = System.currentTimeMillis()
                val response: Response = client.newCall(request).execute()
                val h = System.currentTimeMillis()
                // An empty or non-JSON body, or a missing key below, throws a JSONException that
                // the catch only prints, so nothing is uploaded.
                val jsonObject: JSONObject = JSONObject(if (response.body() != null) response.body()!!.string() else "")
                // The body is parsed before this check, so a non-200 reply with a non-JSON body
                // also ends in the catch; a parsed non-200 reply uploads nothing.
                if (response.code() == 200) {
                    KLog.d(TAG,"a : $a" + " d: " + jsonObject.getLong("deviceReceiveTime") + "   e : " + jsonObject.getLong("deviceSendTime") + "  h : " + h)
                    // All four slots are filled. They share serial, model, action and the
                    // requestId echoed in the response, and differ only in stage and timestamp.
                    var records = arrayOfNulls<SpeedCollectionSpeed.SpeedBody.SpeedRecords>(4)
                    records[0] = SpeedCollectionSpeed.SpeedBody.SpeedRecords()
                    records[0]?.deviceSn = HSDeviceInfo.getCurrentDevice().sn
                    records[0]?.deviceModel = HSDeviceInfo.getCurrentDevice().model
                    records[0]?.requestId = jsonObject.getString("requestId")
                    records[0]?.action = "get_baseone_speed"
                    records[0]?.stage = "A"
                    records[0]?.timestamp = a
                    records[1] = SpeedCollectionSpeed.SpeedBody.SpeedRecords()
                    records[1]?.deviceSn = HSDeviceInfo.getCurrentDevice().sn
                    records[1]?.deviceModel = HSDeviceInfo.getCurrentDevice().model
                    records[1]?.requestId = jsonObject.getString("requestId")
                    records[1]?.action = "get_baseone_speed"
                    records[1]?.stage = "D"
                    records[1]?.timestamp = jsonObject.getLong("deviceReceiveTime")
                    records[2] = SpeedCollectionSpeed.SpeedBody.SpeedRecords()
                    records[2]?.deviceSn = HSDeviceInfo.getCurrentDevice().sn
                    records[2]?.deviceModel = HSDeviceInfo.getCurrentDevice().model
                    records[2]?.requestId = jsonObject.getString("requestId")
                    records[2]?.action = "get_baseone_speed"
                    records[2]?.stage = "E"
                    records[2]?.timestamp = jsonObject.getLong("deviceSendTime")
                    records[3] = SpeedCollectionSpeed.SpeedBody.SpeedRecords()
                    records[3]?.deviceSn = HSDeviceInfo.getCurrentDevice().sn
                    records[3]?.deviceModel = HSDeviceInfo.getCurrentDevice().model
                    records[3]?.requestId = jsonObject.getString("requestId")
                    records[3]?.action = "get_baseone_speed"
                    records[3]?.stage = "H"
                    records[3]?.timestamp = h
                    var hsWebServerManager = HSWebServerManager()
                    // The upload result is only logged; no retry and no state change follow.
                    hsWebServerManager.speedTestUpload(records).subscribe {
                        KLog.d(
                            TAG,
                            "test: code " + it?.code + " msg: " + it?.msg
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * Asks for the proxy address and reports to the handler: message 1752 when the address is
     * allocated, 1753 when the request fails or returns a non-200 code.
     */
    fun requestBaseOne(handler: Handler?) {
        val hsWebServerManager = HSWebServerManager()
        hsWebServerManager.queryServer().subscribe(
            { bean: QueryServerBean ->
                if (ConnectDevice.getInstance().isSadpSuccess) return@subscribe
                if (bean.code == 200) {
                    KLog.d(TAG, "成功: code " + bean.code + " msg: " + bean.msg)
                    // Host and port are stored before the handler check, so even with a null
                    // handler a later speedTest uses them.
                    FileConstants.deviceIp = bean.data.proxyServerHost
                    FileConstants.devicePort = bean.data.proxyPort
                    KLog.d(
                        TAG,
                        "成功: code " + FileConstants.deviceIp + " " + FileConstants.devicePort
                    )
                    // With a null handler only the address is stored: no message, no event, no
                    // log.
                    if (handler != null) {
                        // allocateStatus 0 is the online case. Any other status only writes a
                        // connectFail log with code 2003.
                        if (bean.data.allocateStatus == 0) {
                            handler.sendEmptyMessage(1752)
                            EventBus.getDefault().post("h100_online")
                            HSApplication.bH100ConnectedIsWifi = true
                            // When logging is off, it returns after the online flags are set, so
                            // no speed test is scheduled and no success log is written.
                            if (!ConnectDevice.getInstance().isNeedWriteLog) return@subscribe
                            Thread.sleep(1000)
                            // The speed test runs on the handler's looper 60 000 ms later, and
                            // speedTest checks its own guards again at that time.
                            handler.postDelayed({
                                speedTest()
                            },60 * 1000L)
                            // The success entry is written only outside "sadp" mode, and
                            // testSpeed(2) runs only when isNeedTestSpeed is set.
                            if (!"sadp".equals(HSApplication.CONNECT_MODE)) {
                                //记录一次连接成功的log
                                if (HSApplication.isNeedTestSpeed) {
                                    ToolUtils.testSpeed(2)
                                }
                                // Records the connection success with a null message, the response
                                // code (200 on this path) and the label connectSuccess, matching
                                // the connectFail entries written on failure.
                                FileUtil.MqttError2File(null, bean.code, RequestConstans.ReportType.MQTT_DISCONN, "baseone", "connectSuccess")
                            }
                        } else {
                            recordDisLog(bean.msg, 2003, "connectFail")
                        }
                    }
                } else {
                    KLog.d(
                        TAG,
                        "失败: code " + bean.code + " msg: " + bean.msg
                    )
                    if (handler != null) {
                        handler.sendEmptyMessage(1753)
                        // The failure log keeps the server's own code, while transport errors use
                        // 3000 and a non-zero allocateStatus uses 2003, so the three kinds of
                        // failure can be told apart in the log.
                        recordDisLog(bean.msg, bean.code, "connectFail")
                    }
                }
            },
            {
                KLog.e(TAG, "失败: ${it.message}")
                // The SADP check comes after the error is logged, so the error is logged even when
                // it is then ignored.
                if (ConnectDevice.getInstance().isSadpSuccess) return@subscribe
                if (handler != null) {
                    handler.sendEmptyMessage(1753)
                    recordDisLog(it.message, 3000, "connectFail")
                }
            }
        )
    }
}
