/*
 * Shared top-level helpers: checks on paths, fragments and file items, app-context lookups, and
 * media classification of a selection. judgeFileType counts image and video items to pick one of
 * the constants below, and geneateHSFileItemForOperation wraps a partial copy of a file item in a
 * fresh HSFileItemForOperation.
 */
package com.jalvora.histor.mvvm.base

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.jalvora.histor.bean.HSFileItem
import com.jalvora.histor.bean.HSFileItemForOperation
import com.jalvora.histor.filesmodel.HSApplication
import com.jalvora.histor.filesmodel.HSTypeResource
import com.jalvora.histor.h100.smartlife.data.source.HSPluginsRepository
import com.jalvora.histor.utils.SharedPreferencesUtil

/**
 * True only for non-null strings starting with a slash; "" and "a/b" give false.
 */
fun String?.isPathValid(): Boolean {
    return this != null && startsWith("/")
}

fun AppCompatActivity.getCurrentFragment(): Fragment? {
    // First added, visible fragment in manager order, or null when none.
    return supportFragmentManager.fragments.firstOrNull {
        it != null && it.isAdded && it.isVisible
    }
}

fun Fragment.isAlive() : Boolean {
    return activity != null && isAdded && !isDetached
}

/**
 * True only when file_attr is 7, 8, 13 or 17 and isWriteable also holds.
 */
fun HSFileItem.isReadOnly(): Boolean {
    return (file_attr == 8 || file_attr == 7 || file_attr == 17 || file_attr == 13) && isWriteable
}

/**
 * Files never match; directories match when double_backup_status is 2, 3, 6 or 7.
 */
fun HSFileItem.isMirror(): Boolean {
    return isDirectory && (double_backup_status == 2 || double_backup_status == 3 || double_backup_status == 7
            || double_backup_status == 6)
}

/**
 * Uses the application context, so it works outside any activity.
 */
fun getString(resId: Int): String {
    return HSApplication.getContext().getString(resId)
}

fun getDeviceList(): ArrayList<Int> {
    return SharedPreferencesUtil.getDeviceList(HSApplication.getContext(), "deviceList");
}

const val pic = 1
const val video = 2
const val picAndVideo = 3
const val ipcVideo = 6

// Returns pic, video, picAndVideo, ipcVideo or 0 for the given selection
fun judgeFileType(fileItemForOperationList: List<HSFileItemForOperation>): Int {
    // Example: 2 images and 1 video gives picAndVideo with the album plugin installed, else 0.
    var imageNum = 0
    var videoNum = 0
    val ismBabyAlbumInstalled = HSPluginsRepository.ismBabyAlbumInstalled
    for (h100Position in fileItemForOperationList.indices) {
        val fileItem = fileItemForOperationList[h100Position].fileItem
        if (fileItem != null) {
            if (HSTypeResource.get().isImageFile(fileItem.extraName)) {
                imageNum++
            }
            if (HSTypeResource.get().isVideoFile(fileItem.extraName)) {
                videoNum++
            }
            // A video with file_attr 6 ends the scan at once with ipcVideo.
            if (fileItem.file_attr == 6) {
                if (HSTypeResource.get().isVideoFile(fileItem.extraName)) {
                    return ipcVideo
                }
            }
        }
    }
    // An empty list returns pic, since 0 equals the size.
    if (imageNum == fileItemForOperationList.size) {
        return pic
    } else if (videoNum == fileItemForOperationList.size) {
        return if (ismBabyAlbumInstalled) {
            video
        } else {
            0
        }
    } else if (imageNum + videoNum == fileItemForOperationList.size) {
        return if (ismBabyAlbumInstalled) {
            picAndVideo
        } else {
            0
        }
    }
    return 0
}

/**
 * Stops at the first non-image; an empty list returns false.
 */
fun isAllImage(fileItemForOperationList: List<HSFileItemForOperation>): Boolean {
    var isAllImage = false
    for (h100Position in fileItemForOperationList.indices) {
        val fileItem = fileItemForOperationList[h100Position].fileItem
        isAllImage = HSTypeResource.get().isImageFile(fileItem.extraName)
        if (!isAllImage) {
            return isAllImage
        }
    }
    return isAllImage
}

/**
 * Copies status, readability, directory flag, name, path and size; date becomes createDate via
 * toLong, other fields keep defaults.
 */
fun geneateHSFileItemForOperation(hsFileItemForOperation: HSFileItemForOperation): HSFileItemForOperation {
    val fileItem = HSFileItem()
    fileItem.double_backup_status = hsFileItemForOperation.fileItem.double_backup_status
    fileItem.isCanRead = hsFileItemForOperation.fileItem.isCanRead
    fileItem.createDate = hsFileItemForOperation.fileItem.date.toLong()
    fileItem.isDirectory = hsFileItemForOperation.fileItem.isDirectory
    fileItem.fileName = hsFileItemForOperation.fileItem.fileName
    fileItem.filePath = hsFileItemForOperation.fileItem.filePath
    fileItem.fileSize = hsFileItemForOperation.fileItem.fileSize
    val newfileItemForOperation = HSFileItemForOperation()
    newfileItemForOperation.fileItem = fileItem
    return newfileItemForOperation
}
