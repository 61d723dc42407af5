/*
 * Handles a tap on an entry of the fragment's file list. It maps the tapped view to an index in
 * the view model's fileItems, taking one off when the adapter has a header view. In edit mode the
 * tap toggles selection; otherwise folders change the view model's currentPath. Files are sent by
 * extension to the image viewer, the audio or video player, a document download or local open, the
 * offline-download screen or the decompress dialog, and anything else shows an unsupported toast.
 * The fragment's views, view model and docDownloadDialog are all reached through the fragment
 * passed in.
 */
package com.jalvora.histor.mvvm.all

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalvora.histor.R
import com.jalvora.histor.bt.BTAddFileManager
import com.jalvora.histor.filesmodel.HSApplication
import com.jalvora.histor.filesmodel.HSTypeResource
import com.jalvora.histor.h100.FileCache.HSFileCacheManager
import com.jalvora.histor.h100.smartlife.data.source.HSPluginsRepository
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo
import com.jalvora.histor.login.deviceinfo.HSDeviceManager
import com.jalvora.histor.transferlist.onlinedecompress.DecompressManager
import com.jalvora.histor.ui.activities.HSImageDetailActivity
import com.jalvora.histor.ui.activities.HSOfflineDownloadActivity
import com.jalvora.histor.ui.audio.HSIJKAudioPlayerActivity
import com.jalvora.histor.ui.video.HSAPlayerActivity
import com.jalvora.histor.ui.view.HSDocDownloadDialog
import com.jalvora.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller
import com.jalvora.histor.utils.ToastUtil
import com.jalvora.histor.utils.ToolUtils
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

internal class FileItemClickListener(val fragment: HSFileItemsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
      // getChildAdapterPosition returns -1 for a view with no bound adapter position; the list and
      // its views are looked up again on every click.
      var position =fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).getChildAdapterPosition(v)
        // With a header at adapter position 0, tapping the first file (adapter 1) gives index 0;
        // tapping the header itself gives -1 and is ignored below.
        if (fragment.adapter.haveHeaderView()) position--
        if (position >= 0 && fragment.viewModel.fileItems.size > 0) {
            val fileItem = fragment.viewModel.fileItems[position].fileItem
            if (fileItem.file_attr == 8 || fileItem.file_attr == 17) { // 这两种属性的条目不响应点击
                return
            }
            // In edit mode a tap only toggles selection through changeSelect with the
            // header-adjusted index, and nothing is opened.
            if (fragment.viewModel.isEdit.value == true) {
                fragment.viewModel.changeSelect(position)
            } else {
                fragment.requireView().findViewById<VerticalRecyclerViewFastScroller>(R.id.fast_scroller).onKeyDownBack()
                if (fileItem.isDirectory) {
                    // saveCache is called before currentPath changes, so it sees the list still
                    // showing the folder being left.
                    fragment.viewModel.saveCache(
                        fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView),
                        fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
                            .getChildAdapterPosition(v), fileItem
                    )
                    fragment.viewModel.currentPath.value = fileItem.filePath   //进入当前文件夹的下级目录
                } else {    //显示文件
                    // The type checks run in the order image, audio, video, document, isBtFile,
                    // zip, and the first match wins.
                    val extraName = fileItem.extraName
                    if (HSTypeResource.get().isImageFile(extraName)) {
                        // The last match wins; imageIndex stays 0 when the path is not in imageList.
                        var imageIndex = 0
                        for (i in 0 until fragment.viewModel.imageList.size) {
                            if (fileItem.filePath == fragment.viewModel.imageList[i]) {
                                imageIndex = i
                            }
                        }
                        // The whole image path list goes through the application object; the
                        // intent carries only the start index and flags.
                        HSApplication.getInstance().setPathLists(fragment.viewModel.imageList)
                        val intent = Intent(HSApplication.getContext(), HSImageDetailActivity::class.java)
                        val bundle = Bundle()
                        bundle.putInt("position", imageIndex)
                        bundle.putBoolean("flag", true)
                        bundle.putBoolean("cloud", true)
                        bundle.putInt("device", R.string.h100)
                        intent.putExtras(bundle)
                        fragment.startActivityForResult(intent, HSImageDetailActivity.IMG_DETAIL)
                    } else if (HSTypeResource.get().isAudioFile(extraName)) {
                        var audio_path = fileItem.filePath
                        try {
                            // A standard JVM must support UTF-8, so this does not throw there; if
                            // it did, the raw path would be used.
                            audio_path = URLEncoder.encode(audio_path, "UTF-8")
                        } catch (e: UnsupportedEncodingException) {
                            e.printStackTrace()
                        }
                        var position = 0
                        // Each audioList entry's filePath is tested for containing the encoded
                        // path, so a substring hit counts; the last hit wins and 0 is used when
                        // none matches.
                        for (i in 0 until fragment.viewModel.audioList.size) {
                            val item = fragment.viewModel.audioList[i].filePath
                            if (item.contains(audio_path)) {
                                position = i
                            }
                        }

                        //将音视频列表放在Application中
                        HSApplication.getInstance().setFileItemList(fragment.viewModel.audioList)
                        // The player gets the list from the application object set just above,
                        // with count and position as extras.
                        val intent = Intent(HSApplication.getContext(), HSIJKAudioPlayerActivity::class.java)
                        intent.putExtra("count", fragment.viewModel.audioList.size)
                        intent.putExtra("position", position)
                        intent.putExtra("device", R.string.h100)
                        fragment.startActivity(intent)
                    } else if (HSTypeResource.get().isVideoFile(extraName)) {
                        var video_path = fileItem.filePath
                        try {
                            video_path = URLEncoder.encode(video_path, "UTF-8")
                        } catch (e: UnsupportedEncodingException) {
                            e.printStackTrace()
                        }
                        // Any exception while finding the index or starting the player is printed,
                        // and the tap then does nothing.
                        try {
                            var position = 0
                            // Same substring match as for audio, over videoList.
                            for (i in 0 until fragment.viewModel.videoList.size) {
                                val item = fragment.viewModel.videoList[i].filePath
                                if (item.contains(video_path)) {
                                    position = i
                                }
                            }

                            //将音视频列表放在Application中
                            HSApplication.getInstance().setFileItemList(fragment.viewModel.videoList)
                            val intent = Intent(HSApplication.getContext(), HSAPlayerActivity::class.java)
                            intent.putExtra("count", fragment.viewModel.videoList.size)
                            intent.putExtra("position", position)
                            intent.putExtra("device", R.string.h100)
                            fragment.startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else if (HSTypeResource.get().isDocFile(extraName)) {
                        var url = ""
                        try {
                            // The download URL joins the HTTP gateway, the token and the UTF-8
                            // encoded path as query parameters.
                            url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP) +
                                    "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() +
                                    "&action=download&path=" + URLEncoder.encode(fileItem.filePath, "UTF-8")
                        } catch (e: UnsupportedEncodingException) {
                            e.printStackTrace()
                        }
                        // The limit is 50 * 1024 * 1024 = 52,428,800 bytes and applies only to
                        // txt; other document types of any size go on to the cache check.
                        if ("txt" == extraName && fileItem.fileSize > 50 * 1024 * 1024) { //文件大于50M 直接提示不支持打开
                            ToastUtil.showShortToast(R.string.cloud_file_not_open_tip)
                        } else {
                            if (HSFileCacheManager.getInstance().isNeedDownload(fileItem)) {    //判断是否需要下载
                                // Cleared before each download so a cancel from an earlier
                                // download does not carry over; DocCancelListener sets it back to
                                // true.
                                fragment.viewModel.isCancel = false
                                // A new dialog replaces the fragment's field each time, and
                                // DocCancelListener reads that field when tapped, so it dismisses
                                // the current dialog.
                                fragment.docDownloadDialog = HSDocDownloadDialog(
                                    fragment.activity, fileItem.fileName
                                )
                                // The dialog is shown before the download starts so its cancel
                                // button, which marks the view model cancelled, is available throughout.
                                fragment.docDownloadDialog.setCancelBtnListener(DocCancelListener(this))
                                fragment.docDownloadDialog.show()
                                fragment.viewModel.downloadWebDoc(url, fileItem)
                            } else {
                                // When the cache manager reports no download is needed, the file
                                // is opened directly with no dialog.
                                HSFileCacheManager.getInstance().openLocalFile(HSApplication.getContext(), fileItem)
                            }
                        }
                    } else if (HSTypeResource.get().isBtFile(extraName)) {
                        // The offline-download screen opens only when the plugin flag is set and
                        // the current device's user name is admin; every other case falls through
                        // to the unsupported toast below.
                        if (HSPluginsRepository.ismBtInstalled) {
                            val currentDevice = HSDeviceInfo.getCurrentDevice()
                            if ("admin" == currentDevice.userName) {
                                // The cap is 1024 * 1024 = 1,048,576 bytes; a larger file shows
                                // bt_too_big and returns before the unsupported toast.
                                if (fileItem.fileSize > 1024 * 1024) {
                                    ToastUtil.showShortToast(R.string.bt_too_big)
                                    return
                                }
                                val intent = Intent(HSApplication.mContext, HSOfflineDownloadActivity::class.java)
                                // The item and the content flag are set on BTAddFileManager before
                                // the activity starts.
                                BTAddFileManager.getInstance().setBtFileItem(fileItem)
                                BTAddFileManager.getInstance().setHaveContent(true)
                                fragment.startActivity(intent)
                                // Returning here skips the unsupported toast.
                                return
                            }
                        }
                        ToastUtil.showShortToast(R.string.nonsupport_file_open)
                    } else if (HSTypeResource.get().isZipFile(extraName)) {
                        DecompressManager.getInstance().showOperateDialog(fragment.activity, fileItem, 1)
                    } else {
                        ToastUtil.showShortToast(R.string.nonsupport_file_open)
                    }
                }
            }

        }
    }
}
