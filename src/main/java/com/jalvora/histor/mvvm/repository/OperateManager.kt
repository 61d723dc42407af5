/*
 * Sends protect-file and failed-file requests to the device's HTTP gateway and reports each
 * outcome through a Callback. Every method reads the gateway address and the H100 token, returns
 * early when the address is empty, URL-encodes a path, and issues a GET with access_token and
 * action parameters. Four methods share the /rest/1.1/config endpoint with action pair_backup and
 * differ only in the parameter key and in how they read the reply's "code" field. The last one
 * queries /rest/1.1/file with action get_fail_file, and replies reach the caller as the raw
 * JSONObject.
 */
package com.jalvora.histor.mvvm.repository

import com.jalvora.histor.R
import com.jalvora.histor.bean.HSFileItemForOperation
import com.jalvora.histor.interfaces.Callback
import com.jalvora.histor.login.deviceinfo.HSDeviceManager
import com.jalvora.histor.network.HSH100OKHttp
import com.jalvora.histor.network.response.JsonResponseHandler
import com.jalvora.histor.utils.ToastUtil
import com.jalvora.histor.utils.ToolUtils

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import org.json.JSONException
import org.json.JSONObject

/**
 * One shared instance comes from getInstance, and the private constructor blocks any other
 * construction.
 */
class OperateManager private constructor() {

    companion object {
        /**
         * Volatile makes a written instance visible to threads that read it outside the lock.
         */
        @Volatile
        private var INSTANCE: OperateManager? = null

        /**
         * Double-checked: the unlocked read returns at once after the first creation, and the
         * second read inside synchronized stops two racing threads from each creating an instance.
         */
        fun getInstance(): OperateManager {
            return INSTANCE ?: synchronized(this) {
                val instance = INSTANCE
                        ?: OperateManager()
                INSTANCE = instance
                instance
            }
        }

    }

    /**
     * Asks the device to start protecting one file; only code 0 counts as success, and a toast
     * shows success or failure whenever the reply has a code.
     */
    fun sendProtectOneFileReq(protect_file: String, callBack: Callback<Any>) {
        val mDevice = HSDeviceManager.getInstance()
        val mDeviceUrl = mDevice.getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)
        val mSessionKey = ToolUtils.getH100Token()

        val url = "/rest/1.1/config"

        // With no gateway address the method returns without calling callBack, so the caller gets
        // neither onSuccess nor onFail.
        if (ToolUtils.isEmpty(mDeviceUrl)) {
            return
        }

        var new_protect_file: String? = null
        try {
            // URLEncoder turns spaces into "+" and slashes into "%2F", so "my docs/a.txt" becomes
            // "my+docs%2Fa.txt".
            new_protect_file = URLEncoder.encode(protect_file, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }


        val params = hashMapOf<String, String>()
        params["access_token"] = mSessionKey
        params["action"] = "pair_backup"
        params["set_protect_file"] = new_protect_file!!

        // The gateway address is put in front of the endpoint path, so the request goes to
        // whichever host getSaveGateWay returned for HTTP.
        HSH100OKHttp.getInstance()
                .get(mDeviceUrl + url, params, object : JsonResponseHandler() {
                    override fun onSuccess(statusCode: Int, response: JSONObject) {
                        try {
                            // A reply without an integer "code" throws JSONException, which is
                            // reported as onFail with no toast.
                            if (response.getInt("code") == 0) {
                                callBack.onSuccess(response)
                                ToastUtil.showShortToast(R.string.protect_file_start_success)
                            } else {
                                callBack.onFail(); ToastUtil.showShortToast(R.string.protect_file_start_fail)
                            }
                        } catch (e: JSONException) {
                            callBack.onFail()
                            e.printStackTrace()
                        }

                    }

                    // Transport or HTTP failures call onFail with no toast, unlike a nonzero code.
                    override fun onFailure(statusCode: Int, error_msg: String) {
                        callBack.onFail()
                    }
                })
    }

    /**
     * Asks the device to stop protecting one file through remove_protect_file; only failure shows
     * a toast, and success is silent.
     */
    fun sendProtectCloseOneFileReq(protect_close_file: String, callBack: Callback<Any>) {
        val mDevice = HSDeviceManager.getInstance()
        val mDeviceUrl = mDevice.getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)
        val mSessionKey = ToolUtils.getH100Token()

        val url = "/rest/1.1/config"

        if (ToolUtils.isEmpty(mDeviceUrl)) {
            return
        }

        var new_protect_file: String? = null
        try {
            new_protect_file = URLEncoder.encode(protect_close_file, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }


        val params = hashMapOf<String, String>()
        params["access_token"] = mSessionKey
        params["action"] = "pair_backup"
        params["remove_protect_file"] = new_protect_file!!

        HSH100OKHttp.getInstance()
                .get(mDeviceUrl + url, params, object : JsonResponseHandler() {
                    override fun onSuccess(statusCode: Int, response: JSONObject) {
                        try {
                            if (response.getInt("code") == 0) {
                                callBack.onSuccess(response)
                            } else {
                                callBack.onFail(); ToastUtil.showShortToast(R.string.protect_file_close_fail)
                            }
                        } catch (e: JSONException) {
                            callBack.onFail()
                            e.printStackTrace()
                        }

                    }

                    override fun onFailure(statusCode: Int, error_msg: String) {
                        callBack.onFail()
                    }
                })
    }

    /**
     * Requests a merge through merge_protect_file: code 0 succeeds with a toast, code 1 also
     * counts as success but silently, and any other code fails with a toast.
     */
    fun sendProtectMergeFileReq(protect_file: String, callBack: Callback<Any>) {
        val mDevice = HSDeviceManager.getInstance()
        val mDeviceUrl = mDevice.getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)
        val mSessionKey = ToolUtils.getH100Token()

        val url = "/rest/1.1/config"

        if (ToolUtils.isEmpty(mDeviceUrl)) {
            return
        }

        var new_protect_file: String? = null
        try {
            new_protect_file = URLEncoder.encode(protect_file, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }


        val params = hashMapOf<String, String>()
        params["access_token"] = mSessionKey
        params["action"] = "pair_backup"
        params["merge_protect_file"] = new_protect_file!!

        HSH100OKHttp.getInstance()
                .get(mDeviceUrl + url, params, object : JsonResponseHandler() {
                    override fun onSuccess(statusCode: Int, response: JSONObject) {
                        try {
                            val code = response.getInt("code")
                            if (code == 0) {
                                callBack.onSuccess(response)
                                ToastUtil.showShortToast(R.string.protect_file_restore_success)
                            } else if (code == 1)
                                callBack.onSuccess(response)
                            else {
                                callBack.onFail()
                                ToastUtil.showShortToast(R.string.protect_file_restore_fail)
                            }
                        } catch (e: JSONException) {
                            callBack.onFail()
                            e.printStackTrace()
                        }

                    }

                    override fun onFailure(statusCode: Int, error_msg: String) {
                        callBack.onFail()
                    }
                })
    }

    /**
     * Sends recover_protect_file; unlike the other config requests, this one does not check the
     * reply's code, so any parsed reply goes to onSuccess.
     */
    fun sendProtectRestroeOneFileReq(protect_restore_file: String, callBack: Callback<Any>) {
        val mDevice = HSDeviceManager.getInstance()
        val mDeviceUrl = mDevice.getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)
        val mSessionKey = ToolUtils.getH100Token()

        val url = "/rest/1.1/config"

        if (ToolUtils.isEmpty(mDeviceUrl)) {
            return
        }

        var new_protect_file: String? = null
        try {
            new_protect_file = URLEncoder.encode(protect_restore_file, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }


        val params = hashMapOf<String, String>()
        params["access_token"] = mSessionKey
        params["action"] = "pair_backup"
        params["recover_protect_file"] = new_protect_file!!

        HSH100OKHttp.getInstance()
                .get(mDeviceUrl + url, params, object : JsonResponseHandler() {
                    override fun onSuccess(statusCode: Int, response: JSONObject) {
                        callBack.onSuccess(response)

                    }

                    override fun onFailure(statusCode: Int, error_msg: String) {
                        callBack.onFail()
                    }
                })
    }

    /**
     * Asks /rest/1.1/file for the failure state of the item's path, using the same token and
     * gateway as the protect requests.
     */
    fun getFileErrorStatusReq(hsFileItemForOperation: HSFileItemForOperation, callBack: Callback<Any>) {
        val mDevice = HSDeviceManager.getInstance()
        val mDeviceUrl = mDevice.getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)
        val mSessionKey = ToolUtils.getH100Token()

        val url = "/rest/1.1/file"

        if (ToolUtils.isEmpty(mDeviceUrl)) {
            return
        }

        var virtual_path: String? = ""
        try {
            val file_path = hsFileItemForOperation.fileItem.filePath
            virtual_path = URLEncoder.encode(file_path, "UTF-8")

        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }


        val params = hashMapOf<String, String>()
        params["access_token"] = mSessionKey
        params["action"] = "get_fail_file"
        params["path"] = virtual_path!!

        HSH100OKHttp.getInstance()
                .get(mDeviceUrl + url, params, object : JsonResponseHandler() {
                    override fun onSuccess(statusCode: Int, response: JSONObject) {
                        // Every parsed reply is passed on unchecked, and the callback is left to
                        // interpret its fields.
                        callBack.onSuccess(response)

                    }

                    override fun onFailure(statusCode: Int, error_msg: String) {
                        callBack.onFail()
                    }
                })
    }
}
