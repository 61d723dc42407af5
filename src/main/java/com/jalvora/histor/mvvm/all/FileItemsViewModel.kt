/*
 * Backs a file browser screen for a device's disk. It lists a folder, tracks which entries are
 * selected for edit actions, and runs rename, new-folder, download, share, decompress-progress and
 * protect/restore requests on them. loadPath first looks for a stacked CacheData entry that
 * matches the current path and sort mode, which saveCache pushed when the user went deeper;
 * otherwise it streams the listing from AllRepository in pieces. fileItems is the shared list:
 * fileItemChanged recounts it, getCategoryFilePath rebuilds the image, audio and video lists from
 * it off the main thread, and selectFileItems holds the subset the bottom menu acts on. Results
 * reach the view through the MutableLiveData fields, and setting their value requires the main
 * thread.
 */
package com.jalvora.histor.mvvm.all

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalvora.histor.R
import com.jalvora.histor.bean.HSFileItem
import com.jalvora.histor.bean.HSFileItemForOperation
import com.jalvora.histor.bean.h100.HSH100DiskList
import com.jalvora.histor.constants.Constants
import com.jalvora.histor.filesmodel.HSApplication
import com.jalvora.histor.filesmodel.HSFileManager
import com.jalvora.histor.filesmodel.HSTypeResource
import com.jalvora.histor.filesmodel.common.FileServiceManager
import com.jalvora.histor.h100.Cache.CacheData
import com.jalvora.histor.h100.Cache.CacheDataManager
import com.jalvora.histor.h100.FileCache.HSFileCacheManager
import com.jalvora.histor.interfaces.Callback
import com.jalvora.histor.login.deviceinfo.HSDeviceManager
import com.jalvora.histor.mvvm.base.BaseViewModel
import com.jalvora.histor.mvvm.base.UIState
import com.jalvora.histor.mvvm.base.getString
import com.jalvora.histor.mvvm.base.isMirror
import com.jalvora.histor.mvvm.base.isPathValid
import com.jalvora.histor.mvvm.base.isReadOnly
import com.jalvora.histor.mvvm.base.getOneFileLimit
import com.jalvora.histor.mvvm.base.handleBottomState
import com.jalvora.histor.mvvm.base.moreFileMultiOperateOnclick
import com.jalvora.histor.mvvm.bean.OperateBean
import com.jalvora.histor.mvvm.repository.AllRepository
import com.jalvora.histor.mvvm.repository.OperateManager
import com.jalvora.histor.network.response.DownloadResponseHandler
import com.jalvora.histor.transferlist.onlinedecompress.DecompressManager
import com.jalvora.histor.utils.FileUtil
import com.jalvora.histor.utils.HandlerUtils
import com.jalvora.histor.utils.OfflineSpaceUtil
import com.jalvora.histor.utils.RegexUtil
import com.jalvora.histor.utils.ShareImageUtil
import com.jalvora.histor.utils.SharedPreferencesUtil
import com.jalvora.histor.utils.ToastUtil
import com.jalvora.histor.utils.ToolUtils
import com.socks.library.KLog
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class FileItemsViewModel : BaseViewModel(), LifecycleObserver {

    /**
     * Emits the list position plus one of the entry whose decompress progress changed, so the view
     * can redraw that row.
     */
    var operateTagDecompress = MutableLiveData<Int>()
    /**
     * Bottom-menu description for the current selection, built by moreFileOperateOnClick.
     */
    var operateTag = MutableLiveData<OperateBean>()

    /**
     * Entries of the folder being shown. loadPath fills it, createFolder inserts into it and
     * deleteSuc removes from it.
     */
    var fileItems = arrayListOf<HSFileItemForOperation>()
    /**
     * Change counter, incremented by fileItemChanged after the counts below are recomputed.
     */
    var fileItemChanged = MutableLiveData<Int>()

    /**
     * Counts of directories, of mirror directories among them, and of non-directories in
     * fileItems. fileItemChanged recomputes all three.
     */
    var dirNum = 0
    var mirrorNum = 0
    var fileNum = 0

    /**
     * Entries picked in edit mode. Each one also has isSelected set on its HSFileItem, and
     * changeSelect, selectAll and deSelectAll keep the two in step.
     */
    var selectFileItems = arrayListOf<HSFileItemForOperation>()
    val selectFileItemsChanged = MutableLiveData<Int>()

    var isEdit = MutableLiveData<Boolean>()
    /**
     * When true, a non-empty listing from loadPath switches edit mode on by itself.
     */
    var isExport = false
    var currentPath = MutableLiveData<String>()
    var diskPath = MutableLiveData<String>()
    /**
     * When its status equals the read-only disk constant, moreFileOperateOnClick offers a fixed,
     * reduced menu.
     */
    var disk: HSH100DiskList.DiskListBean? = null

    var sortMode = MutableLiveData<HSFileManager.SortMode>()
    /**
     * When false, selectAll skips mirror entries and counts them as unselectable.
     */
    var showMirror = false
    var newFileFolder = MutableLiveData<HSFileItem>()
    var uiState = MutableLiveData<UIState>()

    /**
     * Adapter position and pixel top of the first visible row. They are restored from a cache hit
     * in loadPath so the list can scroll back.
     */
    var position = 0
    var offset = 0
    var isAct = true
    var selectPos = -1
    /**
     * Reset to 0 by loadPath and recomputed on every selectAll.
     */
    var unSelectableNum = 0//选中了不可操作的文件
    /**
     * Set by the view so the web document callbacks drop their progress and finish messages and
     * most failure messages.
     */
    var isCancel = false
    /**
     * Share limit in bytes: 100 * 1024 * 1024 = 104857600.
     */
    private val size100 = 100 * 1024 * 1024

    //根据路径获取所有文件
    fun loadPath(path: String? = currentPath.value) {

        //重置参数
        position = 0
        offset = 0
        selectPos = -1
        unSelectableNum = 0

        //从缓存取数据
        val cacheDataManager = CacheDataManager.getAllIns()
        // The stack is searched from its bottom. A hit restores the saved list, scroll position
        // and selected row without any network call.
        for ((index, data) in cacheDataManager.dataStack.withIndex()) {
            // Matches on currentPath and sort mode together, so a changed sort misses the cache
            // and forces a fresh load.
            if (currentPath.value == data.path && sortMode.value == data.sortMode) {
                uiState.value = UIState.FINISH
                fileItems.clear()
                fileItems.addAll(data.fileItems)
                position = data.position
                offset = data.offset
                selectPos = data.selectItemPosition
                //弹出该缓存及其之后的缓存
                for (i in index until cacheDataManager.dataStack.size) {
                    // pop takes from the top, so popping size minus index times removes the hit
                    // and every entry pushed after it. With 5 entries and a hit at index 2, three
                    // are popped and indexes 0 and 1 remain. The return right after keeps the loop
                    // from iterating the changed stack.
                    cacheDataManager.dataStack.pop()
                }
                KLog.e(TAG, "取出：${data.path}, ${fileItems.size}")
                fileItemChanged()
                getCategoryFilePath()
                return
            }
        }
        //从H100获取数据
        if (path.isPathValid()) {
            // Stays LOADING until the first piece, count or failure arrives.
            uiState.value = UIState.LOADING
            // The listener keeps the requested path, so each callback can drop results that arrive
            // after the user has moved to another folder.
            AllRepository.loadPath(path, object : ReceiveListener(path) {

                override fun onReceive(piece: ArrayList<HSFileItemForOperation>) {
                    super.onReceive(piece)
                    if (this.path == currentPath.value) {
                        // super.onReceive increments count, so count is 1 only on the first piece.
                        // That piece replaces the old list and later pieces are appended to it.
                        if (count == 1) {
                            fileItems.clear()
                            KLog.e(TAG, "onReceive")
                        }
                        fileItems.addAll(piece)
                        fileItemChanged()
                        getCategoryFilePath()
                    }
                    uiState.value = UIState.FINISH
                }

                // An empty folder reports 0 here and shows EMPTY instead of a list.
                override fun onReceiveCount(count: Int) {
                    if (this.path != currentPath.value) return
                    if (count == 0) {
                        fileItems.clear()
                        uiState.value = UIState.EMPTY
                    } else {
                        uiState.value = UIState.FINISH
                        if (isExport) isEdit.value = true
                    }
                }

                override fun onFail(code: Int) {
                    if (this.path != currentPath.value) return
                    fileItems.clear()
                    // Code 1192977 maps to NO_AUTH; every other failure code shows FAIL.
                    uiState.value = if (code == 1192977) UIState.NO_AUTH else UIState.FAIL
                }

            })
        } else {
            // A path that fails isPathValid is shown as FAIL and no request is made.
            uiState.value = UIState.FAIL
        }
    }

    /**
     * Recounts from scratch on each call, so it has to run after every change to fileItems to keep
     * dirNum, mirrorNum and fileNum right. A mirror directory is counted in both dirNum and
     * mirrorNum.
     */
    private fun fileItemChanged() {
        dirNum = 0
        mirrorNum = 0
        fileNum = 0
        for (it in fileItems) {
            val fileItem = it.fileItem
            if (fileItem.isDirectory) {
                dirNum++
                if (fileItem.isMirror()) {
                    mirrorNum++
                }
            } else {
                fileNum++
            }
        }
        // Incremented through a safe call, so it only emits once the counter already holds a
        // value.
        fileItemChanged.value = fileItemChanged.value?.plus(1)
    }

    //选中或取消选择
    fun changeSelect(pos: Int) {
        // Toggles the entry at pos. An index past the end, or a read-only entry, leaves the
        // selection unchanged.
        if (pos >= fileItems.size) return
        val fileItem = fileItems[pos]
        if (fileItem.fileItem.isReadOnly()) return
        if (fileItem.fileItem.isSelected) {
            fileItem.fileItem.isSelected = false
            selectFileItems.remove(fileItem)
        } else {
            fileItem.fileItem.isSelected = true
            selectFileItems.add(fileItem)
        }
        selectFileItemsChanged.value = selectFileItemsChanged.value?.plus(1)
        //当前使用头部更新数据--已选多少
        moreFileOperateOnClick()
    }

    //取消全选
    private fun deSelectAll() {
        // Clears the flag on every selected entry before emptying the list, so no entry keeps
        // isSelected after edit mode ends.
        for (item in selectFileItems) {
            item.fileItem.isSelected = false
        }
        selectFileItems.clear()
        selectFileItemsChanged.value = selectFileItemsChanged.value?.plus(1)

    }

    //全选
    fun selectAll() {
        // Starts from an empty selection, so repeated calls add no duplicates. For example, 10
        // entries with 2 read-only and 1 mirror while showMirror is false give 7 selected and
        // unSelectableNum 3.
        selectFileItems.clear()
        unSelectableNum = 0
        for (item in fileItems) {
            if (item.fileItem.isReadOnly()) {
                unSelectableNum++
                continue
            }
            if (!showMirror && item.fileItem.isMirror()) {
                unSelectableNum++
                continue
            }
            item.fileItem.isSelected = true
            selectFileItems.add(item)
        }
        selectFileItemsChanged.value = selectFileItemsChanged.value?.plus(1)
        //update Header
        moreFileOperateOnClick()
    }

    //退出编辑模式
    fun quitEdit() {
        // deSelectAll runs first so the flags are cleared while the list still holds the entries.
        deSelectAll()
        isEdit.value = false
    }

    /**
     * Replaces selectFileItems with a filtered list. Entries that cannotDelete accepts are dropped
     * and entries that canDelete accepts are kept, and either case makes the result true. Any
     * other entry is kept without changing the result, so a selection where neither check matches
     * returns false and stays the same.
     */
    fun prepareSelectFileItem(): Boolean {
        val selectFileItem = arrayListOf<HSFileItemForOperation>()
        var isUnableToDel = false
        selectFileItems.forEach {
            if (cannotDelete(it)) {
                isUnableToDel = true
                return@forEach
            }
            if (canDelete(it)) {
                selectFileItem.add(it)
                isUnableToDel = true
                return@forEach
            }
            selectFileItem.add(it)
        }
        selectFileItems = selectFileItem
        return isUnableToDel
    }

    /**
     * Only a non-writable entry whose double_backup_status is 1 matches.
     */
    private fun canDelete(it: HSFileItemForOperation): Boolean {
        if (!it.fileItem.isCanWrite) {
            if (it.fileItem.double_backup_status == 1) {//未隐藏-保护中、可删除
                return true
            }
        }
        return false
    }

    /**
     * A non-writable entry matches on double_backup_status 2, 3, 6 or 7, or on file_attr 1, 3, 5,
     * 6, 11 or 12. A directory with file_attr 14 matches whatever its write flag is.
     */
    private fun cannotDelete(it: HSFileItemForOperation): Boolean {
        if (!it.fileItem.isCanWrite) {
            if (it.fileItem.double_backup_status == 2) {//恢复进行中
                return true
            }
            if (it.fileItem.double_backup_status == 3) {//保护进行中
                return true
            }
            if (it.fileItem.double_backup_status == 6) {//隐藏中-恢复进行中-不可删除
                return true
            }
            if (it.fileItem.double_backup_status == 7) {//隐藏中-保护进行中-不可删除
                return true
            }
            if (it.fileItem.file_attr == 1 ||
                it.fileItem.file_attr == 3 ||
                it.fileItem.file_attr == 11 ||//file_attr:11,隐藏文件/夹
                it.fileItem.file_attr == 5 ||
                it.fileItem.file_attr == 12 ||
                it.fileItem.file_attr == 6
            ) {
                return true
            }
        }
        if (it.fileItem.isDirectory) {
            if (it.fileItem.file_attr == 14) {//不支持的类型
                return true
            }
        }
        return false
    }

    /**
     * Callback base for paged loads. Subclasses must call super.onReceive so that count reflects
     * how many pieces have arrived for path.
     */
    abstract class ReceiveListener(val path: String?) {
        var count = 0
        open fun onReceive(piece: ArrayList<HSFileItemForOperation>) {
            count++
        }

        abstract fun onReceiveCount(count: Int)
        abstract fun onFail(code: Int = 0)
    }

    //返回上一级目录
    fun loadBack() {
        // Clearing category stops a running getCategoryFilePath scan at its next item before the
        // path changes.
        category = false
        val file = File(currentPath.value)
        val parent = file.parentFile
        // Only sets currentPath. loadPath reads the new value through its default argument.
        currentPath.value = parent.absolutePath
    }

    //缓存数据和参数
    fun saveCache(recyclerView: RecyclerView, selectPos: Int, currentFileItem: HSFileItem) {
        val cacheDataManager = CacheDataManager.getAllIns()
        // Stores a copy of the list, so later edits to fileItems leave the cached snapshot alone;
        // the entries themselves are shared.
        val data = CacheData()
        data.path = currentPath.value
        data.fileItems = arrayListOf()
        data.fileItems.addAll(fileItems)
        data.sortMode = sortMode.value
        data.fileItem = currentFileItem
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        // getChildAt(0) is the first attached row. Its adapter position and top edge (negative
        // when partly scrolled off) are what loadPath restores. With no child attached, position
        // and offset keep the defaults of CacheData.
        val firstChild = layoutManager.getChildAt(0)
        if (firstChild != null) {
            data.position = layoutManager.getPosition(firstChild)
            data.offset = firstChild.top
        }
        data.selectItemPosition = selectPos
        // Pushed on top, so the deepest folder is the one popped first when loadPath matches it on
        // the way back.
        cacheDataManager.pushData(data)
    }

    //改变排序
    fun changeSortName() {
        // Toggles name order: only NAME_UP turns into NAME_DOWN, and any other stored mode,
        // including a time mode, becomes NAME_UP. The preference and the LiveData are both
        // updated.
        val sortMode = SharedPreferencesUtil.getH100Param(HSApplication.getContext(), "file_sort_mode", "SORT_TYPE_BY_NAME_UP") as HSFileManager.SortMode
        if (sortMode == HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP) {
            SharedPreferencesUtil.setH100Param(HSApplication.getContext(), "file_sort_mode", HSFileManager.SortMode.SORT_TYPE_BY_NAME_DOWN)
            this.sortMode.value = HSFileManager.SortMode.SORT_TYPE_BY_NAME_DOWN
        } else {
            SharedPreferencesUtil.setH100Param(HSApplication.getContext(), "file_sort_mode", HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP)
            this.sortMode.value = HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP
        }
    }

    //改变排序
    fun changeSortTime() {
        // Toggles time order: TIME_DOWN becomes TIME_UP, and any other mode, including the name
        // modes, becomes TIME_DOWN.
        val sortMode = SharedPreferencesUtil.getH100Param(HSApplication.getContext(), "file_sort_mode", "SORT_TYPE_BY_NAME_UP") as HSFileManager.SortMode
        if (sortMode == HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN) {
            SharedPreferencesUtil.setH100Param(HSApplication.getContext(), "file_sort_mode", HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP)
            this.sortMode.value = HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP
        } else {
            SharedPreferencesUtil.setH100Param(HSApplication.getContext(), "file_sort_mode", HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN)
            this.sortMode.value = HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN
        }
    }

    //重命名
    fun rename(hsFileOperation: HSFileItemForOperation?, newName: String) {
        // Renames the first selected entry whatever hsFileOperation is. hsFileOperation only picks
        // what follows a success.
        viewModelScope.launch {
            try {
                val fileItem = selectFileItems[0].fileItem
                val newPath = AllRepository.rename(fileItem, newName)
                if (hsFileOperation != null) {
                    ToastUtil.showShortToast(R.string.rename_file_success)
                    // When hsFileOperation is given, success triggers the restore request for the
                    // first selected entry instead of updating that entry locally.
                    sendProtectRestroeOneFileReq()
                } else if (selectFileItems.size > 0) {
                    ToastUtil.showShortToast(R.string.rename_file_success)
                    val fileItem = selectFileItems[0].fileItem
                    // Updates the entry in place, using the returned path and its last segment as
                    // the name.
                    fileItem.filePath = newPath
                    fileItem.fileName = FileUtil.getFileName(newPath)
                }
            } catch (e: Exception) {
                // Any exception from the repository shows the failure toast. Edit mode is left in
                // either case.
                ToastUtil.showShortToast(R.string.rename_file_fail)
            }
            quitEdit()
        }
    }

    //新建文件夹
    fun createFolder(newName: String?) {
        //第一次输入文件名，或者删除所有文件名进行创建文件夹,
        if (newName.isNullOrEmpty()) {
            ToastUtil.showShortToast(R.string.name_not_null)
            return
        }
        // Names longer than 64 characters are refused before any request is sent.
        if (newName.length > 64) {
            ToastUtil.showShortToast(R.string.tip_create_folder)
            return
        }

        /**
         * 名称中不能含有非法字符
         */
        if (RegexUtil.isReName(newName)) {
            ToastUtil.showShortToast(getString(R.string.name_tip) + RegexUtil.rename)
            return
        }

        /**
         * 不能以.开头命名文件夹
         */
        val substring = newName.substring(0, 1)
        // substring(0, 1) cannot fail here because the empty case returned above.
        if (".".equals(substring)) {
            ToastUtil.showShortToast(R.string.rename_no_point)
            return
        }
        // Creates the folder inside currentPath. The callback builds the new entry from the
        // server's reply instead of reloading the list.
        FileServiceManager.getInstance(HSApplication.getContext())
            .mkdirByH100(currentPath.value, newName, object : FileServiceManager.CreateFolderCallBack {
                override fun createFolderSuccess(any: Any) {
                    ToastUtil.showShortToast(getString(R.string.create_folder_success))
                    val jsonObject = any as JSONObject
                    val path = jsonObject.optString("path")
                    val fileItem = HSFileItem()
                    fileItem.filePath = path
                    // mtime comes in seconds and is stored in milliseconds; for example, 1000
                    // becomes 1000000.
                    fileItem.modifyDate = jsonObject.optLong("mtime") * 1000
                    // The name is the text after the last slash, so "/disk/docs/New" gives "New".
                    // A path with no slash gives index 0 and the whole path.
                    val index = path.lastIndexOf("/") + 1
                    val fileName = path.substring(index)
                    fileItem.fileName = fileName
                    fileItem.file_attr = 0
                    fileItem.double_backup_status = 0
                    fileItem.menuFileType = 1
                    fileItem.isDirectory = true
                    fileItem.setWriteable(true)

                    val fileItemForOperation = HSFileItemForOperation()
                    fileItemForOperation.fileItem = fileItem

                    //创建成功后，添加文件夹
                    fileItems.add(0, fileItemForOperation)
                    fileItemChanged()
                    newFileFolder.value = fileItem
                }

                override fun createFolderFail(code: Int) {
                    ToastUtil.showShortToast(getString(R.string.create_folder_fail))
                }
            })
    }

    //删除成功刷新文件列表
    fun deleteSuc() {
        // Removes by equality every entry in the current selection, so prepareSelectFileItem's
        // filtering decides what disappears from the list. quitEdit then clears the selection.
        fileItems.removeAll(selectFileItems)
        fileItemChanged()
        quitEdit()
    }

    //设置下载
    val handler: HandlerUtils.HandlerHolder by lazy {
        // Message 9900 from the download helpers ends edit mode.
        HandlerUtils.HandlerHolder(object : HandlerUtils.OnReceiveMessageListener {
            override fun handlerMessage(msg: Message) {
                if (msg.what == 9900) {
                    quitEdit()
                }
            }
        })
    }
    /**
     * Holds the last download task built by download; it is run right after being stored.
     */
    var downloadRunnable: Runnable? = null
    fun download(activity: Activity?, op: String) {
        // Total bytes of the selection. It is checked against free space only for the album
        // target.
        var size: Long = 0
        for (item in selectFileItems) {
            size += item.fileItem.fileSize
        }
        // op is compared with localized strings, so the caller must pass the exact text of one of
        // the two menu items; any other text does nothing.
        if (getString(R.string.download_to_loacal_album) == op) {
            if (OfflineSpaceUtil.isHasSpace(activity, size)) {
                val phone = File(HSApplication.HIKBOX_PHOTO)
                // The album folder is created when missing. If mkdir fails, nothing is downloaded
                // and a failure toast shows.
                if (phone.exists()) {
                    downloadRunnable = Runnable {
                        OfflineSpaceUtil.h100DownloadToMobile(
                                activity,
                                selectFileItems,
                                null,
                                HSApplication.HIKBOX_PHOTO,
                                handler)
                    }
                    downloadRunnable?.run()
                } else if (phone.mkdir()) {
                    downloadRunnable = Runnable {
                        OfflineSpaceUtil.h100DownloadToMobile(
                                activity,
                                selectFileItems,
                                null,
                                HSApplication.HIKBOX_PHOTO,
                                handler)
                    }
                    downloadRunnable?.run()
                } else {
                    ToastUtil.showShortToast(R.string.operation_fail)
                }
            }
        } else if (getString(R.string.add_to_downloaded) == op) {
            downloadRunnable = Runnable { OfflineSpaceUtil.h100DownloadToOfflineSpace(activity, selectFileItems, handler) }
            downloadRunnable?.run()
        }
    }

    //分享
    fun share(activity: Activity?) {
        val cachePath = HSApplication.CACHE
        if (selectFileItems.size > 0) {
            var fileNameToShare = arrayListOf<String>()//用来取不重复的文件名
            var needShare = arrayListOf<String>()
            var urlListToShare = arrayListOf<HSFileItem>()

            var realShareSize = 0L

            //get url list to share
            for (item in selectFileItems) {
                // Picks a file name not yet taken in the cache folder, then loops while the name
                // is already in fileNameToShare.
                var fileName = FileUtil.createNewFileName(cachePath, item.fileItem.fileName)
                do {
                    fileName = FileUtil.createNewFileName(fileName)
                } while (fileNameToShare.contains(fileName))
                var filePath: String? = null
                try {
                    // The file path is URL-encoded so it can go into the query string of the
                    // download URL.
                    filePath = URLEncoder.encode(item.fileItem.filePath, "UTF-8")
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }

                val saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)
                val h100Token = ToolUtils.getH100Token()
                // Without an HTTP gateway the method returns at once and nothing is shared, even
                // for entries already processed.
                if (!saveGateway.isNullOrEmpty()) {
                    val url = "$saveGateway/rest/1.0/file?access_token=$h100Token&action=download&path=$filePath"
                    needShare.add(url)
                    // The download URL is written onto the shared HSFileItem, so it stays on that
                    // entry after sharing.
                    item.fileItem.setFileUrl(url)
                    urlListToShare.add(item.fileItem)

                    realShareSize += item.fileItem.fileSize
                } else {
                    return
                }
            }

            //limit share size
            if (needShare.size > 0) {
                // Sizes are summed over the whole selection, so two 60 MiB files together exceed
                // size100 and nothing is shared.
                if (realShareSize > size100) {
                    ToastUtil.showShortToast(R.string.too_large_file_tip)
                } else {
                    val shareImageUtil = ShareImageUtil(activity)
                    shareImageUtil.checkAll(urlListToShare)
                }
            }

        } else {
            ToastUtil.showShortToast(R.string.select_no_file_tip)
        }
    }

    /**
     * Cleared by loadBack so that a running scan stops early. It is volatile so the worker thread
     * sees the change.
     */
    @Volatile
    var category = false
    var imageList = arrayListOf<String>()
    var audioList = arrayListOf<HSFileItem>()
    var videoList = arrayListOf<HSFileItem>()
    /**
     * Generation number: each scan takes the next value, and only the newest scan may publish its
     * lists.
     */
    private var categoryScan = 0

    fun getCategoryFilePath() {
        // The public lists are emptied at once and stay empty until the worker's results are
        // posted.
        imageList.clear()
        videoList.clear()
        audioList.clear()
        category = true
        val scan = ++categoryScan
        // The worker reads a copy of fileItems, so later changes on the main thread do not disturb
        // its loop.
        val items = ArrayList(fileItems)
        val images = arrayListOf<String>()
        val audios = arrayListOf<HSFileItem>()
        val videos = arrayListOf<HSFileItem>()
        Thread {
            try {
                val saveGateway = HSDeviceManager.getInstance()
                    .getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)
                if (items.size > 0) {
                    for (i in 0 until items.size) {
                        if (!category) break
                        val item = items[i]
                        if (item.fileItem != null) {
                            val fileItem = item.fileItem
                            val suffix = fileItem.extraName
                            if (HSTypeResource.get().isImageFile(suffix)) {
                                images.add(fileItem.filePath)
                            } else if (HSTypeResource.get().isAudioFile(suffix) || HSTypeResource.get().isVideoFile(suffix)) {
                                // Audio and video entries become streaming entries whose path is a
                                // download URL on the HTTP gateway, while images keep their device
                                // path.
                                val h100Token = ToolUtils.getH100Token()
                                val path = saveGateway + "/rest/1.0/file?access_token=" + h100Token + "&action=download&path=" + URLEncoder.encode(
                                    fileItem.filePath,
                                    "UTF-8"
                                )
                                val file = HSFileItem()
                                file.filePath = path
                                file.fileName = fileItem.fileName
                                file.fileSize = fileItem.fileSize
                                file.modifyDate = fileItem.modifyDate
                                if (HSTypeResource.get().isAudioFile(suffix)) {
                                    audios.add(file)
                                } else if (HSTypeResource.get().isVideoFile(suffix)) {
                                    videos.add(file)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
            // Results are handed over on the main thread. Older scans, and scans cut short when
            // category went false, also reach this point, but only the matching generation is
            // published.
            Handler(Looper.getMainLooper()).post {
                if (scan == categoryScan) {
                    imageList = images
                    audioList = audios
                    videoList = videos
                }
            }
        }.start()
    }

    //下载Web文档并展示
    var docMessage = MutableLiveData<Message>()
    /**
     * Downloads a document and reports through docMessage. A message with what 101 carries the
     * local path in obj, 102 carries a percent in arg1, and 103 carries -1118 or -1 in arg1.
     */
    fun downloadWebDoc(docUrl: String, fileItem: HSFileItem) {
        AllRepository.downloadWebDoc("downLoadTag", docUrl, fileItem, object : DownloadResponseHandler() {
            override fun onFinish(download_file: File) {
                if (isCancel) return
                // The finished file is handed to the file cache before the view is told.
                HSFileCacheManager.getInstance().onDownloadFinish(fileItem, download_file)
                val msg = Message()
                msg.what = 101
                msg.obj = download_file.path
                val handler = Handler(Looper.getMainLooper())
                // Posted to the main looper because LiveData.value may only be set on the main
                // thread.
                handler.post { docMessage.value = msg }
            }

            override fun onProgressWithSpeed(currentBytes: Long, totalBytes: Long, netSpeed: Long) {

            }

            override fun onProgress(currentBytes: Long, totalBytes: Long) {
                if (isCancel) return
                // The percent is rounded and clamped to 0..100; for example, 512 of 2048 bytes
                // gives 25.
                var progress = Math.round(currentBytes.toFloat() / totalBytes * 100)
                progress = if (progress < 0) 0 else if (progress > 100) 100 else progress
                val msg = Message()
                msg.what = 102
                msg.arg1 = progress
                val handler = Handler(Looper.getMainLooper())
                handler.post { docMessage.value = msg }
            }

            override fun onFailure(error_msg: String) {
                // An error text containing -1118 is reported even when isCancel is set, and it is
                // set on docMessage directly rather than posted.
                if (error_msg.contains("-1118")) {
                    val msg = Message()
                    msg.what = 103
                    msg.arg1 = -1118
                    docMessage.value = msg
                    return
                }
                if (isCancel) return
                val msg = Message()
                msg.what = 103
                msg.arg1 = -1
                val handler = Handler(Looper.getMainLooper())
                handler.post { docMessage.value = msg }
            }
        })
    }

    /**
     * Builds the bottom menu for the current selection. An empty selection leaves operateTag as it
     * was.
     */
    private fun moreFileOperateOnClick() {
        if (selectFileItems.isEmpty()) return
        val bean = OperateBean()
        bean.setOperateText(arrayOf<String>())
        bean.operateState = HashMap()
        // On a read-only disk only details and cancel are offered. Copy stays enabled, move and
        // download are disabled, and more is enabled only for a single selection.
        if (disk?.status == Constants.DISK_STATUS_ONLY_READ) {
            bean.setOperateText(arrayOf(getString(R.string.view_details), getString(R.string.cancel)))
            bean.operateState[OperateBean.OPERATE_BOTTOM.COPY] = OperateBean.OPERATE_BOTTOM_VISIBLE.ENABLE
            bean.operateState[OperateBean.OPERATE_BOTTOM.MOVE] = OperateBean.OPERATE_BOTTOM_VISIBLE.DISABLE
            bean.operateState[OperateBean.OPERATE_BOTTOM.DOWNLOAD] = OperateBean.OPERATE_BOTTOM_VISIBLE.DISABLE
            if (selectFileItems.size == 1) {
                bean.operateState[OperateBean.OPERATE_BOTTOM.MORE] = OperateBean.OPERATE_BOTTOM_VISIBLE.ENABLE
            } else {
                bean.operateState[OperateBean.OPERATE_BOTTOM.MORE] = OperateBean.OPERATE_BOTTOM_VISIBLE.DISABLE
            }
            operateTag.value = bean
            return
        }
        // Otherwise the menu text depends on whether one entry or several are picked, and
        // handleBottomState sets the button states.
        if (selectFileItems.size == 1) {
            bean.setOperateText(getOneFileLimit(selectFileItems))
            operateTag.value = handleBottomState(selectFileItems, bean)
        } else {
            bean.setOperateText(moreFileMultiOperateOnclick(selectFileItems))
            operateTag.value = handleBottomState(selectFileItems, bean)
        }
    }

    //获取压缩文件进度状态
    fun getDecompressProgress() {
        // Registers a progress listener. Each update is matched to the listed entry with the same
        // path, and other entries are left alone.
        DecompressManager.getInstance().setDecomperssInf { bean ->
            for (i in fileItems.indices) {
                if (bean.path == fileItems[i].fileItem.filePath) {
                    // A non-zero st marks the entry with file_attr 13. An st of 0 or -1 sets it
                    // back to 0 further down.
                    if (bean.st != 0) {
                        fileItems[i].fileItem.file_attr = 13
                    }
                    // Progress is nc/tc as a percent, so nc 3 of tc 4 gives 75. A zero tc, or nc
                    // above tc, gives 0.
                    if (bean.nc <= bean.tc && bean.tc != 0L) {
                        fileItems[i].fileItem.zipProgress = bean.nc.toFloat() / bean.tc * 100
                    } else {
                        fileItems[i].fileItem.zipProgress = 0f
                    }
                    KLog.e("ZIP_progress", fileItems[i].fileItem.zipProgress)
                    // Position plus one: the first row sends 1.
                    operateTagDecompress.value = i + 1
                    if (bean.st == 0 || -1 == bean.st) {
                        fileItems[i].fileItem.file_attr = 0
                    }
                    // The unpacked folder is put beside the zip: the list is read again.
                    if (bean.st == 0) loadPath()
                    break
                }
            }
        }
    }

    /**
     * Precondition: at least one entry is selected, since selectFileItems[0] is read before the
     * request is sent.
     */
    fun sendProtectOneFileReq() {
        val selectFileItem = selectFileItems[0]
        OperateManager.getInstance().sendProtectOneFileReq(selectFileItem.fileItem.filePath, object : Callback<Any> {
            override fun onSuccess(bean: Any) {
                if (selectFileItems.size > 0) {
                    // Success marks the first selected entry with double_backup_status 1, which
                    // canDelete treats as deletable when the entry is not writable.
                    selectFileItems[0].fileItem.double_backup_status = 1
                }
                selectFileItemsChanged.value = selectFileItemsChanged.value?.plus(1)

                quitEdit()
            }

            override fun onFail() {
                ToastUtil.showShortToast(R.string.protect_file_start_fail)
                quitEdit()
            }

        })
    }

    fun sendProtectCloseOneFileReq() {
        val selectFileItem = selectFileItems[0]
        OperateManager.getInstance().sendProtectCloseOneFileReq(selectFileItem.fileItem.filePath, object : Callback<Any> {
            override fun onSuccess(bean: Any) {
                if (selectFileItems.size > 0) {
                    // Success sets double_backup_status back to 0.
                    selectFileItems[0].fileItem.double_backup_status = 0
                }
                selectFileItemsChanged.value = selectFileItemsChanged.value?.plus(1)

                quitEdit()
            }

            override fun onFail() {
                quitEdit()
            }
        })
    }

    /**
     * A null path falls back to the first selected entry, which then has to exist.
     */
    fun sendProtectMergeFileReq(path: String?) {
        var path = path
        //未传路径时使用选中的第一个文件
        if (path == null) {
            path = selectFileItems[0].fileItem.filePath
        }
        if (path != null) {
            OperateManager.getInstance().sendProtectMergeFileReq(path, object : Callback<Any> {
                override fun onSuccess(bean: Any) {
                    if (selectFileItems.size > 0) {
                        // The list is reloaded only while something is still selected. quitEdit
                        // runs afterwards in both outcomes.
                        loadPath(currentPath.value)
                    }
                    quitEdit()
                }

                override fun onFail() {
                    ToastUtil.showShortToast(R.string.protect_file_restore_fail)
                    quitEdit()
                }

            })
        }
    }

    fun sendProtectRestroeOneFileReq() {
        val selectFileItem = selectFileItems[0]
        OperateManager.getInstance().sendProtectRestroeOneFileReq(selectFileItem.fileItem.filePath, object : Callback<Any> {
            override fun onSuccess(bean: Any) {
                // Only a JSONObject reply with code 0 counts as success. Any other reply leaves
                // edit mode and the list untouched.
                if (bean is JSONObject && bean.getInt("code") == 0) {
                    // 恢复成功
                    quitEdit()
                    // Edit mode is left before the reload, so loadPath starts with an empty
                    // selection.
                    loadPath(currentPath.value)
                    ToastUtil.showShortToast(R.string.protect_file_restore_success)
                }
            }

            override fun onFail() {
                quitEdit()
            }
        })
    }

    companion object {
        /**
         * Log tag used with KLog in loadPath.
         */
        const val TAG = "FileItemsViewModel"
    }

}
