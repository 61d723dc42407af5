/*
 * Turns two callback-based HTTP requests to the device's REST endpoints into suspend functions
 * using suspendCoroutine, so callers get either the parsed result or a thrown exception. Both
 * functions first read the saved HTTP gateway address and the H100 token. If either is empty, they
 * fail with HSIPOrTokenNullException before sending anything. getDiskList queries the quota
 * endpoint and reorders the returned disks, while rename builds the target path and sends the old
 * and new names URL-encoded to the file endpoint. Request failures resume with HSNetException,
 * which carries the status code and the error message.
 */
package com.jalvora.histor.mvvm.network

import com.jalvora.histor.bean.HSFileItem
import com.jalvora.histor.bean.h100.HSH100DiskList
import com.jalvora.histor.constants.Constants
import com.jalvora.histor.filesmodel.HSApplication
import com.jalvora.histor.login.deviceinfo.HSDeviceManager
import com.jalvora.histor.mvvm.base.HSException
import com.jalvora.histor.mvvm.base.HSIPOrTokenNullException
import com.jalvora.histor.mvvm.base.HSNetException
import com.jalvora.histor.network.HSH100OKHttp
import com.jalvora.histor.network.response.GsonResponseHandler
import com.jalvora.histor.network.response.JsonResponseHandler
import com.jalvora.histor.ui.core.common.DiskComparator
import com.jalvora.histor.utils.HSH100Util
import com.jalvora.histor.utils.ToolUtils
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Collections
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

object AllNetwork {
    /**
     * Resumes with the same response object, after its disk_list has been replaced by the filtered
     * and regrouped list.
     */
    suspend fun getDiskList() = suspendCoroutine<HSH100DiskList> { contiunation ->
        val deviceIp = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)
        val access_token = ToolUtils.getH100Token()
        if (ToolUtils.isEmpty(deviceIp) || ToolUtils.isEmpty(access_token)) {
            contiunation.resumeWithException(HSIPOrTokenNullException())
            return@suspendCoroutine
        }
        val params = HashMap<String, String>()
        params["access_token"] = access_token
        params["action"] = "get_space"
        // The mode parameter is sent only when HSH100Util reports support for version V1.10.0;
        // otherwise the request goes out without it.
        if (HSH100Util.isSupportVersion(HSApplication.getContext(), "V1.10.0")) {
            params["mode"] = "1"
        }
        HSH100OKHttp.getInstance().get(deviceIp + "/rest/1.0/quota", params, object : GsonResponseHandler<HSH100DiskList>() {
            override fun onSuccess(statusCode: Int, response: HSH100DiskList?) {
                val innerBeans = ArrayList<HSH100DiskList.DiskListBean>()
                val interiorDiskList = ArrayList<HSH100DiskList.DiskListBean>()
                val externalDiskList = ArrayList<HSH100DiskList.DiskListBean>()
                // Both response and disk_list are force-unwrapped, so a null body or a null list
                // throws NullPointerException here.
                val diskLists = response!!.disk_list
                if (diskLists!!.size > 0) {
                    // Skip unmounted disks; internal disks are listed before external ones
                    for (i in diskLists!!.indices) {
                        val status = diskLists!![i].status
                        val externaldisk = diskLists[i].external_disk
                        if (Constants.DISK_STATUS_UMOUNTED == status) {
                            continue
                        }
                        // An external_disk value of 0 puts the disk in the internal group; any
                        // other value puts it in the external group.
                        if (externaldisk == 0) {
                            interiorDiskList.add(diskLists[i])
                        } else {
                            externalDiskList.add(diskLists[i])
                        }
                    }
                    // Each group is sorted on its own with DiskComparator and then joined
                    // internal-first, so no external disk ever sorts ahead of an internal one.
                    Collections.sort<HSH100DiskList.DiskListBean>(interiorDiskList, DiskComparator())
                    Collections.sort<HSH100DiskList.DiskListBean>(externalDiskList, DiskComparator())
                    innerBeans.addAll(interiorDiskList)
                    innerBeans.addAll(externalDiskList)
                }
                // If the device returns an empty list, the assignment still runs and stores a new
                // empty list.
                response!!.disk_list=innerBeans
                contiunation.resume(response)
            }

            override fun onFailure(statusCode: Int, error_msg: String?) {
                contiunation.resumeWithException(HSNetException(statusCode, error_msg))
            }
        })
    }

    /**
     * 负责文件 重名名
     */
    suspend fun rename(fileItem: HSFileItem, newName: String) =
            suspendCoroutine<String> { contiunation ->
                val deviceIp = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)
                val access_token = ToolUtils.getH100Token()
                if (ToolUtils.isEmpty(deviceIp) || ToolUtils.isEmpty(access_token)) {
                    contiunation.resumeWithException(HSIPOrTokenNullException())
                    return@suspendCoroutine
                }
                val params = HashMap<String, String>()
                params["access_token"] = access_token
                params["action"] = "rename"
                val filePath = fileItem.filePath
                val extraName = fileItem.extraName
                // New path stays in the same directory; files keep their extension
                val newPath = if (fileItem.isDirectory) {
                    val rightIndex = filePath.lastIndexOf("/") + 1
                    val leftStr = filePath.substring(0, rightIndex)
                    leftStr + newName
                } else {
                    if ("" != extraName) {
                        val rightIndex = filePath.lastIndexOf("/") + 1
                        val leftStr = filePath.substring(0, rightIndex)
                        leftStr + newName + "." + extraName
                    } else {
                        val rightIndex = filePath.lastIndexOf("/") + 1
                        val leftStr = filePath.substring(0, rightIndex)
                        leftStr + newName
                    }
                }
                try {
                    // Both the old path and the new path are URL-encoded as UTF-8 before they are
                    // added as query parameters.
                    var encodedPath = URLEncoder.encode(filePath, "UTF-8")
                    params["old_name"] = encodedPath
                    encodedPath = URLEncoder.encode(newPath, "UTF-8")
                    params["new_name"] = encodedPath
                } catch (e: UnsupportedEncodingException) {
                    contiunation.resumeWithException(e)
                    return@suspendCoroutine
                }
                HSH100OKHttp.getInstance().get(deviceIp + "/rest/1.0/file", params, object : JsonResponseHandler() {
                    override fun onSuccess(statusCode: Int, response: JSONObject?) {
                        try {
                            // The path the device reports back becomes the result. A null
                            // response, a missing or empty path, or a JSONException from getString
                            // all end in the same HSException.
                            val path = response?.getString("path")
                            if (path.isNullOrEmpty()){
                                contiunation.resumeWithException(HSException("重命名失败"))
                            }else{
                                contiunation.resume(path)
                            }
                        } catch (e: Exception) {
                            contiunation.resumeWithException(HSException("重命名失败"))
                        }
                    }

                    // A failed request resumes with HSNetException, so the caller sees the
                    // device's status code and message instead of the rename error.
                    override fun onFailure(statusCode: Int, error_msg: String?) {
                        contiunation.resumeWithException(HSNetException(statusCode, error_msg))
                    }
                })
            }


}
