/*
 * Scans MediaStore for images and then videos on a background thread, and groups the files that
 * pass its filters into PhotoUpImageBucket objects keyed by bucket id. Callers create it with
 * getHelper, call init with a Context and the chosen albums, register a GetAlbumList callback,
 * then execute it with one Boolean refresh flag. doInBackground runs the image scan, which then
 * runs the video scan. onPostExecute hands the bucket list to the callback unless the task was
 * cancelled. An empty album choice scans every bucket; otherwise both queries are limited to the
 * chosen bucket ids.
 */
package com.jalvora.histor.backup.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.jalvora.histor.backup.bean.AlbumInfo;
import com.jalvora.histor.backup.bean.PhotoUpImageBucket;
import com.jalvora.histor.backup.bean.PhotoUpImageItem;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 相册的助手类
 */
public  class PhotoUpAlbumHelper extends AsyncTask<Object, Object, Object> {
    final String TAG = PhotoUpAlbumHelper.class.getSimpleName();
    private ContentResolver cr;
    /**
     * Buckets from both scans share this map, so one bucket id can collect images and videos
     * together.
     */
    private HashMap<String, PhotoUpImageBucket> bucketList = new HashMap<>();
    private List<AlbumInfo> chooseAlbumName;
    private GetAlbumList getAlbumList;
    /**
     * Set once a scan finishes, so later non-refresh calls to getImagesBucketList reuse the map
     * instead of querying again.
     */
    private boolean hasBuildImagesBucketList = false;


    /**
     * Returns a fresh instance on every call, since an AsyncTask can be executed only once.
     */
    public static PhotoUpAlbumHelper getHelper() {
        PhotoUpAlbumHelper instance = new PhotoUpAlbumHelper();
        return instance;
    }

    /**
     * 初始化，给当前Context赋值
     */
    public void init(Context context, ArrayList<AlbumInfo> chooseAlbum) {
        // 保存当前选择的相册
        chooseAlbumName = chooseAlbum;
        // Both cr and chooseAlbumName are read by the background scans, so init must run before
        // execute.
        cr = context.getContentResolver();
    }

    /**
     * 得到图片工作集合
     */
    private void buildImagesBucketList() {
        String columns[] = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        };
        String where = null;
        // Zero chosen albums leaves the selection null, which makes the query return every image
        // in external storage.
        int albumSize = chooseAlbumName.size();
        if (albumSize == 0) {
            // 没选择相册
            where = null;
        } else {
            where = getAlbumName();
        }
        Cursor cur = null;
        try {

            // Rows come back oldest modification first, so each bucket's imageList holds its
            // images in that order, followed by any videos from the later scan.
            cur = cr.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns,
                    where,
                    null,
                    MediaStore.Images.Media.DATE_MODIFIED + " ASC");
            if (cur != null && cur.moveToFirst()) {
                //获取指定列的索引
                int photoIDIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int photoPathIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int photoNameIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                int photoSizeIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                int bucketDisplayName = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int bucketId = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                int dateModifiedIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
                int takenTime = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);

                // 文件id
                String _id;
                // 文件path
                String path;
                // 文件name
                String name;
                // 文件aize
                long size;
                // 文件夹name
                String bucketName;
                // 文件夹id
                String _bucketId;
                // 文件最后修改日期
                long modifyDate;
                // 照片拍摄日期
                long taken_time;

                // A continue inside this do-while jumps to the moveToNext condition, so filtered
                // rows still advance the cursor.
                do {
                    // 获取指定列的值
                    _id = cur.getString(photoIDIndex);
                    path = cur.getString(photoPathIndex);
                    name = cur.getString(photoNameIndex);

                    //过滤
                    if (ToolUtils.isEmpty(path) || !FileUtil.isExists(path)) {
                        continue;
                    }
                    //过滤掉<不传>
                    if (ToolUtils.isEmpty(name) || !name.contains(".") || name.substring(0, name.indexOf(".")).length() <= 0) {
                        continue;
                    }

                    size = cur.getLong(photoSizeIndex);
                    bucketName = cur.getString(bucketDisplayName);
                    _bucketId = cur.getString(bucketId);
                    modifyDate = cur.getLong(dateModifiedIndex);
                    taken_time = cur.getLong(takenTime);
                    PhotoUpImageBucket bucket = bucketList.get(_bucketId);
                    File file=new File(path);
                    //过滤掉隐藏文件
                    if(!file.exists()||file.isHidden()||path.contains("UploadThumbnials")){
                        continue;
                    }

                    // The first row seen for a bucket id creates the bucket and fixes its display
                    // name; later rows only add items.
                    if (bucket == null) {
                        bucket = new PhotoUpImageBucket();
                        bucketList.put(_bucketId, bucket);
                        bucket.imageList = new ArrayList<PhotoUpImageItem>();
                        bucket.bucketId = _bucketId;
                        bucket.bucketName = bucketName;
                    }
                    // count tracks how many items this bucket has received and rises together with
                    // imageList.
                    bucket.count++;
                    PhotoUpImageItem imageItem = new PhotoUpImageItem();
                    imageItem.setImageId(_id);
                    imageItem.setFileName(name);
                    imageItem.setSize(size);
                    imageItem.setBucketId(_bucketId);
                    imageItem.setBucketName(bucketName);
                    imageItem.setModifyDate(modifyDate);
                    imageItem.setTakenTime(taken_time);
                    imageItem.setImagePath(path);

                    bucket.imageList.add(imageItem);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        hasBuildImagesBucketList = true;

        // Videos are added into the same map after the images; this call is the only place the
        // video scan is started.
        buildVideoBucketList();
    }

    /**
     * Builds an OR of bucket_id tests, doubling single quotes in each id and wrapping the whole in
     * parentheses on the last pass. Ids "12" and "34" give (bucket_id = '12' OR bucket_id = '34').
     * An empty list would give an empty string, but callers only use it when albums were chosen.
     */
    private String getAlbumName() {
        String where = "";
        for (int i = 0; i < chooseAlbumName.size(); i++) {
            if (i != 0) {
                where += " OR ";
            }
            // 转义单引号，避免拼接的查询条件被破坏
            where += "bucket_id = '" + String.valueOf(chooseAlbumName.get(i).getBucketId()).replace("'", "''") + "'";
            if (i == chooseAlbumName.size() - 1) {
                where = "(" + where + ")";
            }
        }
        return where;
    }

    /**
     * Produces the same selection as getAlbumName, for use against the video table.
     */
    private String getAlbumVideoName() {
        String where = "";
        for (int i = 0; i < chooseAlbumName.size(); i++) {
            if (i != 0) {
                where += " OR ";
            }
            // 转义单引号，避免拼接的查询条件被破坏
            where += "bucket_id = '" + String.valueOf(chooseAlbumName.get(i).getBucketId()).replace("'", "''") + "'";
            if (i == chooseAlbumName.size() - 1) {
                where = "(" + where + ")";
            }
        }
        return where;
    }

    /**
     * 得到视频工作集合
     */
    private void buildVideoBucketList() {
        // SIZE is not requested here, so video items keep whatever size PhotoUpImageItem starts
        // with.
        String columns[] = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME
        };
        String where = null;
        int albumSize = chooseAlbumName.size();
        if (albumSize == 0) {
            // 没选择相册
            where = null;
        } else {
            where = getAlbumVideoName();
        }

        // This query is outside any try, so an exception here propagates out of doInBackground.
        // The sort uses the Images DATE_MODIFIED constant, which names the same date_modified
        // column.
        Cursor cur = cr.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                columns,
                where,
                null,
                MediaStore.Images.Media.DATE_MODIFIED + " ASC");
        //获取指定列的索引
        if (cur == null) {
            return;
        }
        if (cur.moveToFirst()) {
            int photoIDIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int photoDisplayNameIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
            int photoPathIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            int bucketDisplayName = cur.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int bucketId = cur.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID);
            int dateModifiedIndex = cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);
            int takenTime = cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN);

            // 文件id
            String _id;

            // 文件name
            String name;
            // 文件path
            String path;
            // 文件夹name
            String bucketName;
            // 文件夹id
            String _bucketId;
            // 文件最后修改日期
            long modifyDate;
            // 照片拍摄日期
            long taken_time;

            do {
                // 获取指定列的值
                _id = cur.getString(photoIDIndex);
                name = cur.getString(photoDisplayNameIndex);
                path = cur.getString(photoPathIndex);

                //过滤
                if (ToolUtils.isEmpty(path) || !FileUtil.isExists(path)) {
                    continue;
                }
                //过滤掉<不传>
                if (ToolUtils.isEmpty(name) || !name.contains(".") || name.substring(0, name.indexOf(".")).length() <= 0) {
                    continue;
                }

                bucketName = cur.getString(bucketDisplayName);
                _bucketId = cur.getString(bucketId);
                modifyDate = cur.getLong(dateModifiedIndex);
                taken_time = cur.getLong(takenTime);

                PhotoUpImageBucket bucket = bucketList.get(_bucketId);
                if (bucket == null) {
                    bucket = new PhotoUpImageBucket();
                    bucketList.put(_bucketId, bucket);
                    bucket.imageList = new ArrayList<PhotoUpImageItem>();
                    bucket.bucketId = _bucketId;
                    bucket.bucketName = bucketName;
                }
                bucket.count++;
                PhotoUpImageItem imageItem = new PhotoUpImageItem();
                imageItem.setImageId(_id);
                imageItem.setFileName(name);
                imageItem.setBucketId(_bucketId);
                imageItem.setBucketName(bucketName);
                imageItem.setModifyDate(modifyDate);
                imageItem.setTakenTime(taken_time);
                imageItem.setImagePath(path);
                bucket.imageList.add(imageItem);
            } while (cur.moveToNext());
        }
        cur.close();
        hasBuildImagesBucketList = true;
    }


    /**
     * data element
     */
    private List<PhotoUpImageBucket> getImagesBucketList(boolean refresh) {
        // Rebuilds when refresh is true or when no scan has run yet. The map is not cleared first,
        // so a refresh on a helper that already scanned adds each file again to its existing
        // bucket.
        if (refresh || (!refresh && !hasBuildImagesBucketList)) {
            buildImagesBucketList();
        }
        // Copies the bucket values into a new list; the order follows HashMap iteration, not names
        // or dates.
        List<PhotoUpImageBucket> tmpList = new ArrayList<PhotoUpImageBucket>();
        Iterator<Map.Entry<String, PhotoUpImageBucket>> itr = bucketList.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, PhotoUpImageBucket> entry = (Map.Entry<String, PhotoUpImageBucket>) itr.next();
            // 加入所有相册
            tmpList.add(entry.getValue());
        }
        return tmpList;
    }


    /**
     * Receives the finished bucket list on the main thread from onPostExecute.
     */
    public interface GetAlbumList {
        void getAlbumList(List<PhotoUpImageBucket> bucketList);
    }

    public void setGetAlbumList(GetAlbumList getAlbumList) {
        this.getAlbumList = getAlbumList;
    }


    @Override
    protected Object doInBackground(Object... objects) {
        KLog.w(TAG, "开始本地相册查询");
        // objects[0] must be a Boolean refresh flag. It is unboxed by the cast, so a missing or
        // null argument throws.
        return getImagesBucketList((boolean) objects[0]);
    }

    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);
        // When cancelled, no callback is made.
        if (this.isCancelled()) {
            KLog.w(TAG, "暂停本地相册查询");
            return;
        }
        KLog.w(TAG, "本地相册查询完成");
        // getAlbumList must be set with setGetAlbumList before the task finishes, because it is
        // called without a null check.
        getAlbumList.getAlbumList((List<PhotoUpImageBucket>) object);
    }
}
