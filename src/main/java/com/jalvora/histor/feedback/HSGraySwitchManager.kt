/*
 * Builds and sends a request asking the server for a switch value of a given type, for the device
 * being added or else the current device. One instance is created lazily under a lock. Both query
 * overloads create a bean with a fresh head and body, fill it through configRequestBean and send
 * it as JSON from buildBody. query(code) returns an Observable that runs on the IO scheduler and
 * delivers on the main thread, while query() sends synchronously with type 2 and ignores the
 * response.
 */
package com.jalvora.histor.feedback

import android.text.TextUtils
import com.google.gson.Gson
import com.jalvora.histor.feedback.bean.HSGraySwitchBean
import com.jalvora.histor.feedback.bean.HSGraySwitchResultBean
import com.jalvora.histor.filesmodel.HSApplication
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo
import com.jalvora.histor.login.deviceinfo.HSDeviceManager
import com.jalvora.histor.network.server.HSRetrofitClient
import com.jalvora.histor.network.server.HSServerService
import com.jalvora.histor.utils.StringToSixthUtils
import com.jalvora.histor.utils.ToolUtils
import com.socks.library.KLog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.IOException
import kotlin.LazyThreadSafetyMode

class HSGraySwitchManager private constructor() {

    companion object {
        /**
         * SYNCHRONIZED makes concurrent first calls share one instance.
         */
        val instance: HSGraySwitchManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            HSGraySwitchManager()
        }
    }

    fun query(code: Int): Observable<HSGraySwitchResultBean> {
        val bean = HSGraySwitchBean()
        bean.head = HSGraySwitchBean.HeadBean()
        bean.body = HSGraySwitchBean.BodyBean()
        val service = HSRetrofitClient.getInstance().create(HSServerService::class.java)
        configRequestBean(bean, code)
        return service.queryGraySwitch(buildBody(bean)).subscribeOn(Schedulers.io()) //订阅者执行的线程
            .observeOn(AndroidSchedulers.mainThread()) //观察者执行的线程
    }

    @Throws(IOException::class)
    fun query() {
        val bean = HSGraySwitchBean()
        bean.head = HSGraySwitchBean.HeadBean()
        bean.body = HSGraySwitchBean.BodyBean()
        val service = HSRetrofitClient.getInstance().create(HSServerService::class.java)
        configRequestBean(bean, 2)
        service.baseOneSwitch(buildBody(bean)).execute()
    }

    /**
     * 配置头
     *
     * @param graySwitchBean
     */
    private fun configRequestBean(graySwitchBean: HSGraySwitchBean, code:Int) {
        // Both query methods set head and body before calling this, so none of the ?. assignments
        // is skipped.
        graySwitchBean.head?.sourceModel = ToolUtils.getPhoneModel()
        graySwitchBean.head?.sourceVersion = ToolUtils.getAppVersion()
        graySwitchBean.head?.sourceId = ToolUtils.getUUID(HSApplication.mContext)
        graySwitchBean.head?.msgId = ToolUtils.getMsgId()
        // The token hashes sourceType, sourceId, msgType and msgId with a fixed suffix, the same
        // scheme HSFeedbackManager uses.
        graySwitchBean.head?.accessToken = ToolUtils.md5Encrypt(
            graySwitchBean.head?.sourceType.toString() + graySwitchBean.head?.sourceId
                    + graySwitchBean.head?.msgType
                    + graySwitchBean.head?.msgId
                    + "YOUR_ACCESS_TOKEN_SECRET"
        )
        graySwitchBean.body?.clientVersionCode =
            StringToSixthUtils.encode(ToolUtils.getAppVersion())
        // A device being added wins when it has a non-empty serial; otherwise the current device
        // is used. Example: with ADDING_DEVICE null, deviceSn becomes CURRENT_SN.
        if (HSDeviceInfo.ADDING_DEVICE != null && !TextUtils.isEmpty(HSDeviceInfo.ADDING_DEVICE.sn)) {
            graySwitchBean.body?.deviceModel =
                HSDeviceManager.getInstance().getDeviceType(HSDeviceInfo.ADDING_DEVICE.sn) ?: ""
            graySwitchBean.body?.deviceSn = HSDeviceInfo.ADDING_DEVICE.sn
            KLog.e("jwfGraySwitch", "请求灰度" + HSDeviceInfo.ADDING_DEVICE.sn)
        } else {
            graySwitchBean.body?.deviceModel =
                HSDeviceManager.getInstance().getDeviceType(HSDeviceInfo.CURRENT_SN) ?: ""
            graySwitchBean.body?.deviceSn = HSDeviceInfo.CURRENT_SN
            KLog.e("jwfGraySwitch", "请求灰度" + HSDeviceInfo.CURRENT_SN)
        }
        graySwitchBean.body?.deviceVersionCode = StringToSixthUtils.encode(ToolUtils.getFirmareVersion())
        // The code argument is sent as switchType; query() passes 2.
        graySwitchBean.body?.switchType = code
    }


    /**
     * Serializes the whole bean, head and body, with a new Gson and logs the payload before
     * wrapping it as a UTF-8 JSON body.
     */
    private fun buildBody(graySwitchBean: HSGraySwitchBean): RequestBody {
        val MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8")
        val data = Gson().toJson(graySwitchBean)
        KLog.e("jwfGraySwitch", "请求灰度：$data")
        return RequestBody.create(MEDIA_TYPE_JSON, data)
    }

}
