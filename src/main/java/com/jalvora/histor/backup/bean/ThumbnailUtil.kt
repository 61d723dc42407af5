/*
 * Generates and uploads thumbnails for files in the transfer list. For an image,
 * uploadImageThumbnail compresses the source twice on an IO thread and writes a large and a small
 * copy into two local folders. Then, on the main thread, it hands each copy to doUploadThumbnail,
 * which posts it with the token, target path and a quality flag to the gateway's file endpoint,
 * and deletes the local copy once the upload succeeds. For a video, uploadVideoThumbnail builds
 * one thumbnail through VideoThumbnailUtil and passes it to that helper's own upload. Both methods
 * register their stream with the one shared RxManager, keyed by the source path.
 */
package com.jalvora.histor.backup.bean

import android.os.Environment
import com.jalvora.histor.base.baserx.RxManager
import com.jalvora.histor.filesmodel.HSApplication
import com.jalvora.histor.login.deviceinfo.HSDeviceManager
import com.jalvora.histor.network.HSOkHttp
import com.jalvora.histor.network.response.JsonResponseHandler
import com.jalvora.histor.transferlist.transfer.TransferInfo
import com.jalvora.histor.utils.CompressUtil
import com.jalvora.histor.utils.PictureUtils
import com.jalvora.histor.utils.ToolUtils
import com.jalvora.histor.utils.VideoThumbnailUtil
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.io.File

object ThumbnailUtil {

    private var rxManager: RxManager? = RxManager()
    /**
     * Each thumbnail is saved under the file's own name, so the upload step rebuilds its path by
     * appending fileName to one of these folders.
     */
    private val BIG_THUMBNIALS_PATH = Environment.getExternalStorageDirectory().toString() + "/histor/UploadThumbnials/.high/"//客户端大缩略图的保存位置
    private val SMALL_THUMBNIALS_PATH = Environment.getExternalStorageDirectory().toString() + "/histor/UploadThumbnials/.low/"//客户端小缩略图的保存位置

    fun uploadImageThumbnail(info: TransferInfo) {
        // Emits only when the source exists and has a name; otherwise nothing is emitted and no
        // upload runs.
        rxManager!!.sPecAdd(info.fileSource, Observable.create(ObservableOnSubscribe<TransferInfo> { mInfo ->
            val bigThumbnailSrc = info.fileSource
            val fileName = info.fileName
            if (File(bigThumbnailSrc).exists() && fileName != null) {
                // The large copy uses arguments 800 and 100f and the small copy uses 300 and 30f.
                // Both must be written before onNext, because the subscriber reads them back from
                // disk.
                PictureUtils.saveImageToSD(CompressUtil.process(bigThumbnailSrc, 800, 100f), BIG_THUMBNIALS_PATH, fileName)
                PictureUtils.saveImageToSD(CompressUtil.process(bigThumbnailSrc, 300, 30f), SMALL_THUMBNIALS_PATH, fileName)
                mInfo.onNext(info)
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            val bigThumbnial = BIG_THUMBNIALS_PATH + it.fileName
            val smallThumbnial = SMALL_THUMBNIALS_PATH + it.fileName
            val mBigFile = File(bigThumbnial)
            val mSmallFile = File(smallThumbnial)
            // These are two independent uploads to the same target, so one may succeed while the
            // other fails.
            doUploadThumbnail(mBigFile, true, info)
            doUploadThumbnail(mSmallFile, false, info)
        })
    }

    fun uploadVideoThumbnail(mInfo: TransferInfo) {
        //缩略图的生成和请求操作
        val fileSource = mInfo.fileSource
        rxManager!!.sPecAdd(mInfo.fileSource, Observable.create(ObservableOnSubscribe<File> {
            val activity = HSApplication.getInstance().lifeCycle.topActivity
            val file = VideoThumbnailUtil.getThumbnail(activity, fileSource)
            // Emits only when a thumbnail was generated and the source file is still present.
            if (file != null && File(fileSource).exists()) {
                it.onNext(file)
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { it ->
            if (it != null) {
                // The top activity is fetched again here rather than reused from the IO step.
                val activity = HSApplication.getInstance().lifeCycle.topActivity
                val targetPath = mInfo.targetPath
                VideoThumbnailUtil.uploadVideoThumbnail(activity, it, targetPath)
            }
        })
    }

    /**
     * Returns without sending anything when no HTTP gateway or token is available, so the local
     * file stays.
     */
    internal fun doUploadThumbnail(file: File, isBigQuality: Boolean, transferInfo: TransferInfo) {
        val h100Token = ToolUtils.getH100Token()
        val saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)
        if (ToolUtils.isEmpty(saveGateWay) || ToolUtils.isEmpty(h100Token)) {
            return
        }
        val paramMap = HashMap<String, String>()
        paramMap.put("action", "upload_thumbnail")
        paramMap.put("access_token", h100Token)
        // Quality "1" marks the large thumbnail and "3" the small one.
        if (isBigQuality) {
            paramMap.put("quality", "1")
        } else {
            paramMap.put("quality", "3")
        }
        val targetPath = transferInfo.targetPath
        paramMap.put("path", targetPath)
        HSOkHttp.getInstance().upload("upload_tag", saveGateWay + "/rest/1.1/file", paramMap, file, object : JsonResponseHandler() {
            override fun onSuccess(statusCode: Int, response: JSONObject) {
                // The local copy is removed only after a successful upload; on failure it stays in
                // the folder and nothing is reported.
                if (file.exists()) {
                    file.delete()
                }
            }

            override fun onFailure(statusCode: Int, error_msg: String) {}
        })
    }

}
