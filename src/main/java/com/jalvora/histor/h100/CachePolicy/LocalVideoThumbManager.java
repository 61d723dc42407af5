/*
 * Produces video thumbnails as JPEG files under a fixed folder on external storage, named by each
 * item's modification date. On a Flyme ROM only, generateVideoThumb skips items whose file already
 * exists and hands the rest to a ten-thread pool. Each task takes a frame with one shared
 * MediaMetadataRetriever and writes it to disk. A separate method looks a thumbnail up in the
 * MediaStore by video id and decodes the file that its row points to.
 */
package com.jalvora.histor.h100.CachePolicy;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;

import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.utils.OSUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalVideoThumbManager {
    /**
     * File names are this folder plus the modification date plus ".jpg"; for a date of 1500 the
     * file is thumbnailFilePath + "1500.jpg", so two items with the same date map to one file.
     */
    public static String thumbnailFilePath = Environment.getExternalStorageDirectory() + "/histor/temp/VideoThumb/";//缩略图存放路径
    /**
     * One instance serves all pool threads, so getSpecificBitmap takes a lock on it around each
     * use.
     */
    private MediaMetadataRetriever retriever;
    private ExecutorService executorService;

    public LocalVideoThumbManager() {
        executorService = Executors.newFixedThreadPool(10);
        retriever = new MediaMetadataRetriever();
    }

    /**
     * 从MediaStore中获取缩略图 返回bitmap
     *
     * @param context
     * @param videoId
     * @param data
     */
    private Bitmap getThumbBitmapByProvide(Context context, long videoId, String data) {
        Bitmap bitmap = null;
        try {
            String columns[] = new String[]{MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};
            ContentResolver cr = context.getApplicationContext().getContentResolver();
            // The id is concatenated into the selection, and the first matching row's DATA column
            // gives the thumbnail path; no row or any exception leaves the result null.
            String where = MediaStore.Video.Thumbnails.VIDEO_ID + "=" + videoId;

            Cursor cursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, columns, where, null, null);
            if (cursor.moveToFirst()) {
                String path = cursor.getString(cursor
                        .getColumnIndex(MediaStore.MediaColumns.DATA));
                bitmap = BitmapFactory.decodeFile(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * 生成视频缩略图
     * 为防止重复生成缩略图，首先判断需要生成缩略图的资源是否已经存在，
     * 存在则do nothing
     */
    private void generateVideoThumb(List<HSFileItemForOperation> items) {
        if (OSUtils.getRomType().equals(OSUtils.ROM_TYPE.FLYME)) {
            for (final HSFileItemForOperation item : items) {
                final HSFileItem hsFileItem = item.getFileItem();

                // This check runs before queuing, and getSpecificBitmap repeats it, because
                // another task may have written the same file by the time this one runs.
                final File thumbnail = new File(thumbnailFilePath + hsFileItem.getModifyDate() + ".jpg");
                if (thumbnail.exists()) {
                    continue;
                }
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        getSpecificBitmap(hsFileItem, 0);
                    }
                };
                executorService.execute(runnable);

            }
        }
    }

    /**
     * 获取bitmap  从filepath/thumbnailpath
     * 同时将bitmap压缩为jpg格式后存储在本地
     *
     * @param item 多媒体资源
     * @param time 视频即时数  默认为0
     */
    private Bitmap getSpecificBitmap(HSFileItem item, long time) {
        File videoFile;
        Bitmap bitmap = null;
        File videoThumbPathFile = new File(thumbnailFilePath);
        String videoThumbPathDir = thumbnailFilePath + item.getModifyDate() + ".jpg";
        File videoThumbFile = new File(videoThumbPathDir);
        // An existing file makes this return null without opening the video, the same result as
        // when no frame can be read.
        if (videoThumbFile.exists()) {
            return null;
        }
        try {
            if (!videoThumbPathFile.exists()) {
                videoThumbPathFile.mkdirs();
            }
            videoFile = new File(item.getFilePath());
            // setDataSource and getFrameAtTime run as one unit on the shared retriever, so another
            // thread cannot switch its source between the two calls.
            synchronized (retriever) {
                retriever.setDataSource(videoFile.getAbsolutePath());
                bitmap = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            }
            if (bitmap == null) {
                return null;
            }
            FileOutputStream fos = new FileOutputStream(videoThumbFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
