/*
 * Fetches folder listings from the H100 device through a query that reports back by handler
 * messages, downloads a document into a cache folder built from the current device serial and
 * user, and passes disk-list and rename requests on to suspend functions in AllNetwork.
 */
package com.jalvora.histor.mvvm.repository

import android.os.Handler
import android.os.Message

import com.jalvora.histor.bean.HSFileItem
import com.jalvora.histor.bean.HSFileItemForOperation
import com.jalvora.histor.bean.h100.HSH100DiskList
import com.jalvora.histor.constants.FileConstants
import com.jalvora.histor.filesmodel.HSApplication
import com.jalvora.histor.filesmodel.HSFileManager
import com.jalvora.histor.filesmodel.HSQueryDataByNet
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo
import com.jalvora.histor.login.deviceinfo.HSDeviceManager
import com.jalvora.histor.mvvm.all.FileItemsViewModel
import com.jalvora.histor.mvvm.network.AllNetwork
import com.jalvora.histor.network.HSOkHttp
import com.jalvora.histor.network.response.DownloadResponseHandler
import com.jalvora.histor.utils.HandlerUtils

import java.io.File

object AllRepository {


    /**
     * Shared by all calls: each loadPath replaces both the listener and the handler built from it,
     * so only the latest query's listener is held here.
     */
    private var listener: HandlerUtils.OnReceiveMessageListener? = null
    private var handler: Handler? = null

    /**
     * Sets up a net query for the given folder on the H100 device and asks for all pages under the
     * NEW_H_ALL filter; results reach receiveListener only through the message listener built
     * below.
     */
    fun loadPath(path: String?, receiveListener: FileItemsViewModel.ReceiveListener) {
        // Query results arrive as handler messages identified by their what code
        listener = object : HandlerUtils.OnReceiveMessageListener {
            override fun handlerMessage(msg: Message) {
                when (msg.what) {
                    // One code delivers the item list and one delivers a count in arg1; the other
                    // three codes report failure, and only 1192977 is passed on to onFail.
                    3003 -> receiveListener.onReceive(msg.obj as ArrayList<HSFileItemForOperation>)
                    3004 -> receiveListener.onReceiveCount(msg.arg1)
                    444 -> receiveListener.onFail()
                    1192977 -> receiveListener.onFail(1192977)
                    2016 -> receiveListener.onFail()
                }
            }
        }
        handler = HandlerUtils.HandlerHolder(listener)

        val queryDataByNet: HSQueryDataByNet = HSQueryDataByNet(HSApplication.getContext(), handler)

        queryDataByNet.setFolder(path)
        queryDataByNet.setDevice(FileConstants.DeviceName.H100)

        queryDataByNet.queryAllPageData(HSFileManager.FileTypeFilter.NEW_H_ALL)
    }

    fun downloadWebDoc(downLoadTag: String, docUrl: String, fileItem: HSFileItem, handler: DownloadResponseHandler) {
        val currentSN = HSDeviceInfo.CURRENT_SN
        val device = HSDeviceManager.getInstance().getDeviceBySn(currentSN)
        // The user name falls back to an empty string when no device matches the current serial.
        val user: String = if (device != null) device.userName else ""
        val mVirtualPath: String = fileItem.filePath
        val lastPath: String = fileItem.filePath

        // Keeps the part of filePath before its last slash, so "docs/a/x.txt" gives "docs/a",
        // which is then added after the cache root, serial and user name.
        val lastFolder = mVirtualPath.substring(0, lastPath.lastIndexOf("/"))
        val downLoadPath = HSApplication.FILE_CACHE + "/" + currentSN + "/" + user + "/" + lastFolder
        val dstFileItem = File(downLoadPath + "/" + fileItem.fileName)
        // Any earlier copy at the destination is removed before the download is started.
        if (dstFileItem.exists()) {
            dstFileItem.delete()
        }

        HSOkHttp.getInstance().download(downLoadTag, docUrl, downLoadPath, fileItem.fileName, handler)
    }

    suspend fun getDiskList(): HSH100DiskList? {
        return AllNetwork.getDiskList()
    }

    suspend fun rename(fileItem: HSFileItem, newName: String): String {
        return AllNetwork.rename(fileItem, newName)
    }
}
