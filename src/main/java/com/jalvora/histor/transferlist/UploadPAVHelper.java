/*
 * Queries the media store for images, videos or both on a background thread and delivers the
 * result through one of two callbacks. init stores the context, mode and album filter once. The
 * callback for that mode must be registered, and execute must be called with a Boolean first
 * argument. In mode 0 each file that qualifies becomes an HSFileItemForOperation in a flat list
 * passed to IGetImageAndVideoDataForOperateList; in other modes rows are grouped by bucket id into
 * PhotoUpImageBucket entries, which GetAlbumList receives. Both scan methods share the bucket map
 * and the flat list, and flags record which scans have run.
 */
package com.jalvora.histor.transferlist;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;

import com.jalvora.histor.backup.bean.PhotoUpImageBucket;
import com.jalvora.histor.backup.bean.PhotoUpImageItem;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.utils.DateUtils;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Traverses pictures and videos from the media store and aggregates them into albums,
 * or collects them as a flat list of files.
 */

public class UploadPAVHelper extends AsyncTask<Object, Object, Object> {
    final String TAG = getClass().getSimpleName();
    private IGetImageAndVideoDataForOperateList getBabyPhotoUpload;
    /**
     * Buckets keyed by media-store bucket id and filled by both scans, so an image and a video
     * with the same bucket id land in one bucket.
     */
    private HashMap<String, PhotoUpImageBucket> bucketList = new HashMap<String, PhotoUpImageBucket>();
    private Context context;
    private GetAlbumList getAlbumList;
    /**
     * Mode: 0 gives the flat file list, 1 images only, 2 videos only, and 3 images plus videos
     * grouped into buckets.
     */
    private int uploadWhat = 0;
    private ContentResolver cr;
    /**
     * Flat result filled only in mode 0; it is created in init, so it is null until init runs.
     */
    private List<HSFileItemForOperation> mDataList;


    /**
     * Returns a new instance on each call; an AsyncTask can be executed only once, so each query
     * needs its own helper.
     */
    public static UploadPAVHelper getHelper() {
        return new UploadPAVHelper();
    }

    /**
     * Only the first call has any effect: once context is set, later calls leave the mode, album
     * filter and resolver unchanged. chooseAlbumName must not be null, since both scans call
     * size() on it.
     */
    public void init(Context context, ArrayList<PhotoUpImageBucket> chooseAlbumName, int uploadWhat) {
        if (this.context == null) {
            this.context = context;
            this.uploadWhat = uploadWhat;
            this.chooseAlbumName = chooseAlbumName;
            this.mDataList = new ArrayList<>();
            this.cr = context.getContentResolver();
        }
    }

    /**
     * Picks the scans from uploadWhat, then copies the map's buckets into a new list. Modes 1 and
     * 2 skip a scan whose flag is already set, while modes 0 and 3 run both scans on every call.
     * isRefresh is not read. In mode 0 no bucket is ever added, so the list returned is empty and
     * doInBackground returns mDataList instead.
     */
    private List<PhotoUpImageBucket> getImagesAndVideoBucketList(boolean isRefresh) {
        if (uploadWhat == 1 && !hasBuildImagesBucketList) {
            buildImagesBucketList();
        } else if (uploadWhat == 2 && !hasBuildVideoList) {
            buildVideoBucketList();
        } else if (uploadWhat == 0) {
            buildImagesBucketList();
            buildVideoBucketList();
        } else if (uploadWhat == 3) {
            buildImagesBucketList();
            buildVideoBucketList();
        }

        // The order follows HashMap iteration, not bucket name or date.
        List<PhotoUpImageBucket> tmpList = new ArrayList<PhotoUpImageBucket>();
        Iterator<Map.Entry<String, PhotoUpImageBucket>> itr = bucketList.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, PhotoUpImageBucket> entry = itr.next();
            tmpList.add(entry.getValue());
        }
        return tmpList;

    }

    //Get pictures
    boolean hasBuildImagesBucketList = false;

    /**
     * Queries external images oldest-modified first, optionally limited to the chosen buckets.
     * Each row that passes the checks becomes a file item in mode 0, or a bucket entry in the
     * other modes.
     */
    private void buildImagesBucketList() {
        String columns[] = new String[]{
                MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        };
        //Condition
        String whereClause = chooseAlbumName.size() == 0 ? null : getAlbumName();

        //Sort order
        String orderBy = MediaStore.Images.Media.DATE_MODIFIED + " ASC";
        // An empty album list passes a null selection, which returns every image; the filter text
        // is built inline, with no selection arguments.
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, whereClause,
                null, orderBy);


        // moveToFirst fails on an empty result, so the loop is skipped and only the cursor close
        // runs.
        if (cur != null && cur.moveToFirst()) {
            // getColumnIndexOrThrow throws IllegalArgumentException if a projected column is
            // absent from the cursor.
            int photoIDIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int photoPathIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int photoNameIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            int photoSizeIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
            int bucketDisplayNameIndex = cur
                    .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketIdIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
            int dateModifiedIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);


            do {
                String _id = cur.getString(photoIDIndex);
                String path = cur.getString(photoPathIndex);
                // fileName feeds the check below: "a.jpg" passes, while ".jpg" has nothing before
                // its first dot and "README" has no dot, so both of those rows are skipped.
                String fileName = cur.getString(photoNameIndex);

                //Skip entries whose path is missing or whose name has no base name before the extension
                if (ToolUtils.isEmpty(path) || !FileUtil.isExists(path)
                        || ToolUtils.isEmpty(fileName) || !fileName.contains(".")
                        || fileName.substring(0, fileName.indexOf(".")).length() <= 0) {
                    //Not a real picture
                    continue;
                }

                fileName = cur.getString(photoNameIndex);
                long size = cur.getLong(photoSizeIndex);
                String bucketName = cur.getString(bucketDisplayNameIndex);
                String bucketId = cur.getString(bucketIdIndex);
                //Fall back to the EXIF date when date_modified is missing
                long modify = cur.getLong(dateModifiedIndex) * 1000; // the media store keeps seconds
                // The media store keeps seconds, so a stored 1700000000 becomes 1700000000000 ms.
                // Only a stored 0 triggers the EXIF lookup, and if the tag is absent the date
                // stays 0.
                if (modify == 0) {
                    try {
                        ExifInterface exif = new ExifInterface(path);
                        String str = exif.getAttribute(ExifInterface.TAG_DATETIME);
                        if (!ToolUtils.isEmpty(str))
                            modify = Long.valueOf(DateUtils.getTime(str));
                    } catch (IOException | StackOverflowError e) {
                        // Failing to read the file and StackOverflowError are caught and printed,
                        // and modify keeps its earlier value.
                        e.printStackTrace();
                    }
                }
                // The bucket is looked up before the file checks but is used only outside mode 0.
                PhotoUpImageBucket bucket = bucketList.get(bucketId);


                File file = new File(path);

                // Hidden files and paths containing UploadThumbnials are dropped in every mode,
                // before any item is built.
                if (!file.exists()) continue;
                if (file.isHidden()) continue;
                if (path.contains("UploadThumbnials")) continue;

                // Mode 0 builds a flat HSFileItem from the File and the cursor row, then skips the
                // bucket work with continue.
                if (uploadWhat == 0) {
                    HSFileItem fileItem = new HSFileItem();
                    fileItem.setFilePath(file.getPath());
                    String file_name = file.getName();
                    // The extension is the text after the last dot, lower-cased, so
                    // "Photo.Tar.JPG" gives "jpg"; with no dot, lastIndexOf returns -1 and the
                    // whole name is used.
                    int dot = file_name.lastIndexOf(".");
                    String fileName_last = file_name.substring(dot + 1).toLowerCase();
                    fileItem.setExtraName(fileName_last);
                    fileItem.setDirectory(file.isDirectory());
                    fileItem.setFileSize(file.length());
                    fileItem.setCanRead(file.canRead());
                    fileItem.setCanWrite(file.canWrite());
                    fileItem.setHide(file.isHidden());
                    fileItem.setSelected(false);
                    fileItem.setFileName(fileName);
                    fileItem.setModifyDate(modify);
                    fileItem.setFilePath(path);

                    HSFileItemForOperation info = new HSFileItemForOperation();
                    info.setFileItem(fileItem);

                    mDataList.add(info);
                    continue;
                }

                // The first row of a bucket id creates the bucket with an empty item list; later
                // rows with that id append to it.
                if (bucket == null) {
                    bucket = new PhotoUpImageBucket();
                    bucketList.put(bucketId, bucket);
                    bucket.imageList = new ArrayList<PhotoUpImageItem>();
                    bucket.bucketId = bucketId;
                    bucket.bucketName = bucketName;
                }

                // count goes up once for each item added to imageList.
                bucket.count++;
                PhotoUpImageItem imageItem = new PhotoUpImageItem();
                imageItem.setImageId(_id);
                imageItem.setFileName(fileName);
                imageItem.setSize(size);
                imageItem.setBucketId(bucketId);
                imageItem.setBucketName(bucketName);
                imageItem.setModifyDate(modify);
                imageItem.setImagePath(path);

                bucket.imageList.add(imageItem);

            } while (cur.moveToNext());
        }

        if (cur != null) {
            cur.close();
        }

        // Set even when the cursor was null or empty, so mode 1 does not rescan on a later call to
        // this helper.
        hasBuildImagesBucketList = true;
    }

    //Albums to restrict the query to
    private List<PhotoUpImageBucket> chooseAlbumName;

    /**
     * Joins one bucket_id equality test per chosen album with OR, doubling any single quote in an
     * id, and wraps the whole chain in parentheses on the last pass. Example: ids 12 and 34 give
     * (bucket_id = '12' OR bucket_id = '34'). An empty list yields an empty string, but the scans
     * pass null in that case.
     */
    private String getAlbumName() {
        String result = "";
        for (int i = 0; i < chooseAlbumName.size(); i++) {
            result = i == 0 ? result : result + " OR ";

            result = result + "bucket_id = '" + String.valueOf(chooseAlbumName.get(i).getBucketId()).replace("'", "''") + "'";

            result = i == chooseAlbumName.size() - 1 ? "(" + result + ")" : result;
        }
        return result;
    }

    /**
     * Builds the same text as getAlbumName; the video scan uses it.
     */
    private String getAlbumVideoName() {
        String result = "";
        for (int i = 0; i < chooseAlbumName.size(); i++) {
            result = i == 0 ? result : result + " OR ";

            result = result + "bucket_id = '" + String.valueOf(chooseAlbumName.get(i).getBucketId()).replace("'", "''") + "'";

            result = i == chooseAlbumName.size() - 1 ? "(" + result + ")" : result;
        }
        return result;
    }

    //Get a video
    boolean hasBuildVideoList = false;

    /**
     * Follows the image scan over external videos and adds DURATION to each item. It has no EXIF
     * fallback, sets no size on bucket items, and has no hidden-file or UploadThumbnials filter.
     */
    private void buildVideoBucketList() {
        String columns[] = new String[]{
                MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DURATION
        };

        String whereClause = chooseAlbumName.size() == 0 ? null : getAlbumVideoName();

        String orderBy = MediaStore.Video.Media.DATE_MODIFIED + " ASC";
        Cursor cur = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, whereClause,
                null, orderBy);

        if (cur != null && cur.moveToFirst()) {
            int photoIDIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int photoNameIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
            int photoPathIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            int bucketDisplayNameIndex = cur
                    .getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int bucketIdIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID);
            int dateModifiedIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);
            int durationIndex = cur
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);

            do {
                String _id = cur.getString(photoIDIndex);
                String path = cur.getString(photoPathIndex);
                String fileName = cur.getString(photoNameIndex);

                if (ToolUtils.isEmpty(path) || !FileUtil.isExists(path)
                        || ToolUtils.isEmpty(fileName) || !fileName.contains(".")
                        || fileName.substring(0, fileName.indexOf(".")).length() <= 0) {
                    //Not a real video
                    continue;
                }


                String bucketName = cur.getString(bucketDisplayNameIndex);

                File file = new File(path);
                KLog.e(TAG, file.getName());
                String bucketId = cur.getString(bucketIdIndex);
                // The media store keeps video duration in milliseconds; here it is read as an int.
                int duration = cur.getInt(durationIndex);
                // Converts seconds to milliseconds as for images; a stored 0 stays 0, since there
                // is no fallback here.
                long modify = cur.getLong(dateModifiedIndex) * 1000;
                PhotoUpImageBucket bucket = bucketList.get(bucketId);


                // In mode 0 videos go into the same flat list as images, so a mixed scan lists all
                // images first, then all videos.
                if (uploadWhat == 0) {
                    HSFileItem fileItem = new HSFileItem();
                    fileItem.setFilePath(file.getPath());
                    String file_name = file.getName();
                    int dot = file_name.lastIndexOf(".");
                    String fileName_last = file_name.substring(dot + 1).toLowerCase();
                    fileItem.setExtraName(fileName_last);
                    fileItem.setDirectory(file.isDirectory());
                    fileItem.setFileSize(file.length());
                    fileItem.setCanRead(file.canRead());
                    fileItem.setCanWrite(file.canWrite());
                    fileItem.setHide(file.isHidden());
                    fileItem.setSelected(false);
                    fileItem.setFileName(fileName);
                    fileItem.setModifyDate(modify);
                    fileItem.setFilePath(path);
                    fileItem.setVideoDuration(duration);

                    HSFileItemForOperation info = new HSFileItemForOperation();
                    info.setFileItem(fileItem);
                    mDataList.add(info);
                    continue;
                }

                if (bucket == null) {
                    bucket = new PhotoUpImageBucket();
                    bucketList.put(bucketId, bucket);
                    bucket.imageList = new ArrayList<PhotoUpImageItem>();
                    bucket.bucketId = bucketId;
                    bucket.bucketName = bucketName;
                }

                bucket.count++;
                PhotoUpImageItem imageItem = new PhotoUpImageItem();
                imageItem.setImageId(_id);
                imageItem.setFileName(fileName);
                imageItem.setBucketId(bucketId);
                imageItem.setBucketName(bucketName);
                imageItem.setModifyDate(modify);
                imageItem.setImagePath(path);
                imageItem.setVideoDuration(duration);

                bucket.imageList.add(imageItem);

            } while (cur.moveToNext());

        }
        if (cur != null) {
            cur.close();
        }

        // Like the image flag, this is set even when no rows were read, and it is checked only in
        // mode 2.
        hasBuildVideoList = true;
    }

    /**
     * This callback serves every mode other than 0; if it is unset when the task finishes,
     * onPostExecute throws NullPointerException.
     */
    public void setGetAlbumList(GetAlbumList getAlbumList) {
        this.getAlbumList = getAlbumList;
    }

    /**
     * Stores the callback for mode 0 only. Nothing is fetched here; the scan runs when the task is
     * executed.
     */
    public void getImageAndVideoDataForOperate(IGetImageAndVideoDataForOperateList getBabyPhotoUpload) {

        this.getBabyPhotoUpload = getBabyPhotoUpload;

    }

    @Override
    protected Object doInBackground(Object... objects) {
        // On API 23 and above, a denied READ_EXTERNAL_STORAGE permission returns the empty flat
        // list without querying. In modes other than 0, onPostExecute then hands GetAlbumList that
        // empty list.
        if (Build.VERSION.SDK_INT >= 23) {

            if (ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {

                return mDataList;
            }
        }

        if (uploadWhat == 0) {
            // objects[0] must be a Boolean: with no arguments the access throws
            // ArrayIndexOutOfBoundsException, and a null value throws when unboxed.
            getImagesAndVideoBucketList((Boolean) objects[0]);
            return mDataList;
        }
        return getImagesAndVideoBucketList((Boolean) objects[0]);
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Runs on the main thread; uploadWhat picks both the callback and the unchecked cast
        // applied to the result.
        if (uploadWhat == 0) {
            getBabyPhotoUpload.getBabyImageAndVideo((List<HSFileItemForOperation>) o);
        } else {
            getAlbumList.getAlbumList((List<PhotoUpImageBucket>) o);
        }
    }


    /**
     * Get a list of operational pictures and videos
     */
    public interface IGetImageAndVideoDataForOperateList {

        /**
         * Called on the main thread with the flat list of file items built in mode 0.
         */
        void getBabyImageAndVideo(List<HSFileItemForOperation> list);
    }

    /**
     * Get a collection of photo albums
     */
    public interface GetAlbumList {
        /**
         * Called on the main thread with the buckets in HashMap order; each bucket's items are in
         * ascending modified date, images before videos.
         */
        void getAlbumList(List<PhotoUpImageBucket> list);
    }
}
