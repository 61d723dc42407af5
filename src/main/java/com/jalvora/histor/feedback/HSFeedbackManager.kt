/*
 * Sends a feedback report to the server as one multipart form upload. submit first fills the
 * bean's app version, phone model, message id, access token and checkId through configRequestBean.
 * buildBody then turns each field and the attached file into form parts. The upload is returned as
 * an Observable that runs on the IO scheduler and delivers on the main thread, so nothing is sent
 * until the caller subscribes.
 */
package com.jalvora.histor.feedback

import com.jalvora.histor.feedback.bean.HSFeedbackBean
import com.jalvora.histor.network.retrofit2.beans.ResultBean
import com.jalvora.histor.network.server.HSRetrofitClient
import com.jalvora.histor.network.server.HSServerService
import com.jalvora.histor.utils.ToolUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class HSFeedbackManager {

    /**
     * A new Retrofit service is created on each call; the bean is changed in place, so afterwards
     * the caller's bean carries the generated msgId and token.
     */
    fun submit(feedbackBean: HSFeedbackBean): Observable<ResultBean> {
        val service = HSRetrofitClient.getInstance().create(HSServerService::class.java)
        configRequestBean(feedbackBean)
        val body = buildBody(feedbackBean)
        return service.upload(body)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    private fun configRequestBean(feedbackBean: HSFeedbackBean) {
        feedbackBean.sourceVersion = ToolUtils.getAppVersion()
        feedbackBean.sourceModel = ToolUtils.getPhoneModel()
        feedbackBean.msgId = ToolUtils.getMsgId()
        // token = md5(sourceType + sourceId + msgType + msgId + secret)
        feedbackBean.accessToken = ToolUtils.md5Encrypt(
            feedbackBean.sourceType.toString() + feedbackBean.sourceId + feedbackBean.msgType +
                    feedbackBean.msgId + "YOUR_ACCESS_TOKEN_SECRET"
        )
        // checkId is always the msgId generated just above.
        feedbackBean.checkId = feedbackBean.msgId
    }

    private fun buildBody(feedbackBean: HSFeedbackBean): MultipartBody {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("sourceType", feedbackBean.sourceType.toString())
            .addFormDataPart("sourceModel", feedbackBean.sourceModel)
            .addFormDataPart("sourceVersion", feedbackBean.sourceVersion)
            .addFormDataPart("sourceId", feedbackBean.sourceId)
            .addFormDataPart("msgType", feedbackBean.msgType.toString())
            .addFormDataPart("msgId", feedbackBean.msgId)
            .addFormDataPart("secretVersion", feedbackBean.secretVersion.toString())
            .addFormDataPart("accessToken", feedbackBean.accessToken)
            .addFormDataPart("contact", feedbackBean.contact)
            .addFormDataPart("envInfo", feedbackBean.envInfo)
            .addFormDataPart("logType", feedbackBean.logType)
            .addFormDataPart("errorCode", feedbackBean.errorCode.toString())
            .addFormDataPart("sysModel", feedbackBean.sysModel)
            .addFormDataPart("errorMsg", feedbackBean.errorMsg)
            .addFormDataPart("checkId", feedbackBean.checkId)
        val file = feedbackBean.file
        // The file part uses the file's own name; feedbackBean.file must be set before submit,
        // because a null file throws here.
        return builder.addFormDataPart(
            "file", file!!.name,
            RequestBody.create(MediaType.parse("multipart/form-data"), feedbackBean.file)
        ).build()
    }
}
