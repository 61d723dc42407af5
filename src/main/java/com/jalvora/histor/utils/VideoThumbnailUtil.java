/*
 * Produces and caches JPEG thumbnails for video files and can upload one to the device.
 * getThumbnail returns the file whose path HSCachePolicyDao recorded earlier, if that file still
 * exists. Otherwise generateThumbnail grabs a frame, first through Glide and, when that yields
 * nothing, through a shared MediaMetadataRetriever. It writes the frame under
 * histor/.temp/VideoThumbnails on external storage and records the path. ensureThumbNailsGenerated
 * runs this for a whole file set on a single-thread executor, one video after another.
 * uploadVideoThumbnail deletes the local file after a successful upload, so the next getThumbnail
 * regenerates it.
 */
package com.jalvora.histor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.HSFileItemSet;
import com.jalvora.histor.bean.h100.HSCachePolicyInfo;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.CachePolicy.HSCachePolicyDao;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.socks.library.KLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class VideoThumbnailUtil {
    public static boolean isShouldShowThumbNail = true;
    //driving the retriever to get the video thumbnail.
    private static MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    private static String thumbnailFilePath = Environment.getExternalStorageDirectory() + "/histor/.temp/VideoThumbnails/";
    private static File dir = new File(thumbnailFilePath);
    private static String tag = "zyqtn";
    /**
     * Counts thumbnails whose path was saved and recorded, for logging only.
     */
    private static int num = 0;
    /**
     * Single thread, so batches from ensureThumbNailsGenerated and tasks from execute run strictly
     * one after another.
     */
    private static ExecutorService executorService = Executors.newSingleThreadExecutor();

    public static void ensureThumbNailsGenerated(final Context context, final HSFileItemSet videoSet) {
        // A null set or null item list submits nothing; the work runs asynchronously, so this
        // returns before any thumbnail exists.
        if (videoSet == null || videoSet.getFileItems() == null) {
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                for (HSFileItemForOperation fileItemForOperation : videoSet.getFileItems()) {
                    String videoFilePath = fileItemForOperation.getFileItem().getFilePath();
                    //为每个视频生成缩略图
                    getThumbnail(context, videoFilePath);
                }
            }
        };
        executorService.execute(task);
    }

    public static void execute(Runnable task) {
        executorService.execute(task);
    }

    public static boolean isInSystemAlbum(String path) {
        String externalPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        // Substring match, not prefix: any path that contains the DCIM directory path anywhere
        // counts.
        if (path.contains(externalPath)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据传入的视频文件路径,获得本地的视频缩略图的File.
     */
    public static File getThumbnail(Context context, String videoFilePath) {
        //1.先判断以前是否有过此视频的缩略图的缓存.
        String thumbNailFilePath = getThumbnailFilePath(context, videoFilePath);
        // A recorded path whose file has since been deleted, for example after a successful
        // upload, falls through to regeneration, as does no record at all or an empty one.
        if (thumbNailFilePath != null && !thumbNailFilePath.equals("")) {
            KLog.i("zyqtb", videoFilePath + "之前已经生成过缩略图,即在本地层级成功地显示过");
            File videoThumbNailFile = new File(thumbNailFilePath);
            if (videoThumbNailFile.exists()) {
                KLog.i("zyqtb", videoFilePath + "视频缩略图文件存在,则证明可以直接返回");
                return videoThumbNailFile;
            }
            KLog.i("zyqtb", "重新生成");
            return generateThumbnail(context, videoFilePath);
        }
        return generateThumbnail(context, videoFilePath);
    }

    /**
     * 该方法用于获取视频缩略图文件,并将存放路径留存.
     *
     * @return 本地生成的视频缩略图文件.
     */
    private static File generateThumbnail(Context context, String videoFilePath) {
        File fileReturn = null;
        try {
            // getFirstFrame can return null; then getAbsolutePath throws, the catch returns null
            // and no path is recorded, so the next call tries again.
            fileReturn = getFirstFrame(context, videoFilePath);
            // 这里最好也要判断下本地操作是否成功。
            setThumbnailFilePath(context, videoFilePath, fileReturn.getAbsolutePath());
        } catch (Exception e) {
            return fileReturn;
        }

        // Reached only when a frame was saved and its path inserted.
        num++;
        KLog.i("zyqtn", "调用了generateThumbnail    " + num);
        return fileReturn;
    }

    /**
     * 该方法用于获取第一帧图.
     *
     * @throws Exception
     */
    private static File getFirstFrame(Context context, String videoPath) throws Exception {
        //首先通过Glide进行获取缩略图
        File videoThumbnail = getVideoThumbnailByGlide(context, videoPath);
        // The retriever is tried only on a null result; unchecked exceptions inside
        // getVideoThumbnailByGlide escape it and end the whole attempt in generateThumbnail's
        // catch.
        if (videoThumbnail != null) {
            return videoThumbnail;
        } else {
            KLog.e(tag, "通过Glide获取视频缩略图失败了,改为使用AndroidMediaMetadataRetriever获取缩略图");
            //通过Glide若生成失败了,那么则通过AndroidMediaDataRetriever进行生成.
            return getSpecificFrame(context, videoPath, 0.0f);
        }
    }

    private static File getVideoThumbnailByGlide(Context context, String videoFilePath) {
        File fileReturn = null;
        try {
            FutureTarget<Bitmap> bitmapTest = Glide.with(HSApplication.getInstance())
                    .load(videoFilePath)
                    .asBitmap()
                    .into(-1, -1);
            Bitmap bitmap = bitmapTest.get();
            if (bitmap == null) {
                return null;
            } else {
                // The name is the absolute video path with slashes turned into underscores plus a
                // suffix, so /sdcard/a.mp4 becomes _sdcard_a.mp4thumbnail.jpg; both extraction
                // routes use this rule and so write the same file.
                String videoFileName = new File(videoFilePath).getAbsolutePath().replace('/', '_') + "thumbnail.jpg";
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                fileReturn = new File(dir, videoFileName);
                if (!fileReturn.exists()) {
                    fileReturn.createNewFile();
                }
                OutputStream os = new BufferedOutputStream(
                        new FileOutputStream(fileReturn));
                // Writes JPEG at quality 50; FileOutputStream truncates, so an earlier thumbnail
                // under the same name is replaced.
                boolean compressSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
                os.close();
                KLog.e(tag, videoFileName + "通过Glide方式获取的视频缩略图大小为" + fileReturn.length() / 1024 + "kB");
                return fileReturn;
            }
        } catch (Exception e) {
            KLog.e(tag, videoFilePath + "通过Glide方式获取的视频缩略图爆出了异常" + e.toString());
            try {
                // Rethrowing inside the try sorts the exception by type. IOException,
                // InterruptedException and ExecutionException end here, and the method returns
                // fileReturn, which is null unless the failure came after the file was created.
                // Unchecked exceptions propagate to the caller.
                throw e;
            } catch (IOException e1) {

            } catch (InterruptedException e1) {
                e1.printStackTrace();
            } catch (ExecutionException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            return fileReturn;
        }
    }

    /**
     * 该方法用于获取特定时长的缩略图.
     *
     * @param context
     * @param videoPath      视频的绝对路径
     * @param percentOfTotal 要拾取的时长的帧数在总视频时长中的百分比.
     * @return
     * @throws Exception
     */
    private static File getSpecificFrame(Context context, String videoPath, float percentOfTotal) throws Exception {
        File videoThumbnailFile = null;
        try {
            KLog.e(tag, "初始化File的时间  " + System.currentTimeMillis());
            File videoFile = new File(videoPath);
            KLog.e(tag, "File初始化完成的时间  " + System.currentTimeMillis());
            retriever.setDataSource(videoFile.getAbsolutePath());
            KLog.e(tag, "retriever.setDataSource完成的时间  " + System.currentTimeMillis());
            String durationString = retriever.extractMetadata
                    (MediaMetadataRetriever.METADATA_KEY_DURATION);
            KLog.e(tag, "retriever.extractMetadata完成的时间  " + System.currentTimeMillis());
            long videoDuration = Long.parseLong(durationString);
            KLog.e(tag, "视频时长为" + videoDuration);
            // Duration metadata is in milliseconds while getFrameAtTime expects microseconds,
            // hence the factor 1000. A 60000 ms video with percentOfTotal 0.5 gives 30000000, i.e.
            // 30 s; getFirstFrame passes 0.0f, so from there the stamp is always 0.
            int msStamp = (int) (videoDuration * percentOfTotal * 1000);
            //以下为转存本地视频缩略图文件
            Bitmap bitmap = retriever.getFrameAtTime(msStamp, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (bitmap == null) {
                KLog.e(tag, "根据MediaMetaDataRetriever获取到的bitmap为空!!!!!!!!");
                return null;
            } else {
                String fileName = videoFile.getAbsolutePath().replace('/', '_') + "thumbnail.jpg";

                if (!dir.exists()) {
                    dir.mkdirs();
                }
                videoThumbnailFile = new File(dir, fileName);

                if (!videoThumbnailFile.exists()) {
                    videoThumbnailFile.createNewFile();
                }

                OutputStream os = new BufferedOutputStream(
                        new FileOutputStream(videoThumbnailFile));
                boolean compressSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
                os.close();
                KLog.i(tag, videoPath + "根据AndroidMediaDataRetriever获取到的视频缩略图大小为" + videoThumbnailFile.length() / 1024 + "kB");
                return videoThumbnailFile;
            }
        } catch (Exception e) {
            KLog.e(tag, videoPath + "在使用AndroidMetaDataRetriever获取的过程中抛出了异常" + e.toString());
            try {
                // Only IOException is absorbed, returning the file if it was already created.
                // Unchecked failures propagate to generateThumbnail, such as a missing duration
                // (NumberFormatException from parseLong) or a rejected data source.
                throw e;
            } catch (IOException e1) {
                e.printStackTrace();

            }
            return videoThumbnailFile;
        }
    }

    /**
     * 该方法返回此功能是否为设备具备.
     */
    public static boolean isDeviceHasVideoThumbnailInterface() {
        return true;
    }

    public static void uploadVideoThumbnail(Context context, final File file, final String videoFilePath) {
        // The gateway address is read here but checked only after the callback is built; a null or
        // empty address or token skips the upload without invoking the callback.
        String deviceIP = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String url = deviceIP + "/rest/1.1/file";
        Map<String, String> params = new HashMap<String, String>();
        String token = ToolUtils.getH100Token();

        params.put("access_token", token);
        params.put("action", "moviethumb_upload");
        params.put("path", videoFilePath);

        JsonResponseHandler callback = new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i(tag, videoFilePath + "视频缩略图上传成功");
                // Deleting the local copy leaves the recorded path pointing at a missing file,
                // which getThumbnail treats as a cue to regenerate.
                if (file.exists()) {
                    file.delete();
                    KLog.i(tag, videoFilePath + "视频缩略图已经被删除");

                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                Log.i(tag, statusCode + "   " + errorMsg);
                Log.i(tag, videoFilePath + "视频缩略图上传失败!!!");
            }
        };
        if ((deviceIP == null) || (token == null) || "".equals(deviceIP)
                || "".equals(token)) {
            return;
        }
        HSH100OKHttp.getInstance().upload(context, url, params,
                file, callback);
    }

    public static String getThumbnailFilePath(Context context, String videoFilePath) {
        // Returns the image path stored for this exact video path, or null without a record;
        // getThumbnail treats an empty path like no record.
        HSCachePolicyInfo info = HSCachePolicyDao.getInstance().queryByPath(videoFilePath);
        if (info != null) {
            Log.i("zyqtb", "获取到的视频缩略图文件的本地路径为" + info.getImageUrl());
            return info.getImageUrl();
        } else {
            return null;
        }
    }

    private static void setThumbnailFilePath(Context context, String videoFilePath, String absolutePath) {
        // Records the thumbnail path under the video path through HSCachePolicyDao, for
        // getThumbnailFilePath to read back.
        HSCachePolicyDao.getInstance().insert(videoFilePath, absolutePath, "0");
    }
}
