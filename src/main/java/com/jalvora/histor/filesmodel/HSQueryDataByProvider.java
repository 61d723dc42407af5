/*
 * Lists media files from the Android MediaStore on a background thread and reports completion
 * through a Handler. queryData starts a worker thread. The thread builds a selection for the
 * chosen filter in query(), walks the returned cursor and turns each row's path into an
 * HSFileItemForOperation via setFileItem, which appends to the shared mItems list. queryData
 * returns that list at once, still empty, so the caller should read it (or getItems) only after
 * the handler receives QUERY_MATCH. The album variant selects images by bucket id instead of by
 * file type.
 */
package com.jalvora.histor.filesmodel;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;

import androidx.legacy.app.ActivityCompat;

import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.ToolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HSQueryDataByProvider {
    private static final String TAG = "HSQueryDataByProvider";

    static final int FINISHED = 1;
    /**
     * The `what` value sent on responseHandler when a worker thread has finished filling mItems,
     * whether or not any rows were found.
     */
    static final int QUERY_MATCH = 2;
    /**
     * sendEmptyMessage is called from the worker thread, and the Handler delivers the message on
     * its own Looper's thread.
     */
    Handler responseHandler;
    private HSFileManager.FileTypeFilter mFileTypeFilter;
    /**
     * Filled by the worker thread through addFileItem and replaced by a new empty list on every
     * queryData call; read it only after QUERY_MATCH.
     */
    private ArrayList<HSFileItemForOperation> mItems;


    private QueryDataThread mQueryDataThread;

    File folder;
    Context mContext;

    /**
     * Bucket id of an image album, used only by QueryAlbumDataThread as the bound BUCKET_ID
     * argument.
     */
    private String albumId;
    private QueryAlbumDataThread queryAlbumDataThread;

    /**
     * Resolved once in the constructor and used by query() and by QueryAlbumDataThread.
     */
    private ContentResolver contentResolver;
    public HSQueryDataByProvider(Context context, Handler handler) {
        mContext = context;
        this.responseHandler = handler;
        contentResolver = mContext.getContentResolver();
    }

    public HSQueryDataByProvider(Context context, String albumId, Handler handler) {
        mContext = context;
        this.albumId = albumId;
        this.responseHandler = handler;
        contentResolver = mContext.getContentResolver();
    }

    public void setFolder(File folder) {
        this.folder = folder;
    }

    /**
     * Returns the list at once, still empty, while QueryDataThread fills it in the background;
     * wait for QUERY_MATCH before reading it.
     */
    public ArrayList<HSFileItemForOperation> queryData(HSFileManager.FileTypeFilter filter) {
        mFileTypeFilter = filter;
        mItems = new ArrayList<>();

        mQueryDataThread = new QueryDataThread();
        mQueryDataThread.start();
        return mItems;
    }
    /**
     * Same contract as queryData(filter), but it runs QueryAlbumDataThread, which acts only on the
     * ALBUM_NAME filter and lists images whose BUCKET_ID equals albumId.
     */
    public ArrayList<HSFileItemForOperation> queryData(HSFileManager.FileTypeFilter filter, String albumId) {
        mFileTypeFilter = filter;
        this.albumId = albumId;
        mItems = new ArrayList<>();

        queryAlbumDataThread = new QueryAlbumDataThread();
        queryAlbumDataThread.start();
        return mItems;
    }

    /**
     * Runs query() for mFileTypeFilter, adds one item per cursor row, closes the cursor and sends
     * QUERY_MATCH. The eight cases differ only in the filter passed to query(), and the order of
     * the two column lookups has no effect.
     */
    private class QueryDataThread extends Thread {
        Cursor cursor;

        @Override
        public void run() {
            switch (mFileTypeFilter) {
                case PICTURE: {
                    cursor = query(HSFileManager.FileTypeFilter.PICTURE);
                    int dataIndex = -1;
                    int idIndex = -1;
                    // A null cursor, for example when the storage permission is missing, still
                    // sends QUERY_MATCH, so the handler sees an empty list.
                    if (cursor == null) {
                        responseHandler.sendEmptyMessage(QUERY_MATCH);
                        return;
                    }
                    // moveToFirst returns false on an empty result, which skips the loop but still
                    // closes the cursor and sends QUERY_MATCH; the column indexes are looked up
                    // once per query, not per row.
                    if (cursor.moveToFirst()) {

                        // DATA holds the absolute file path that setFileItem opens as a
                        // java.io.File, and _ID becomes the item id.
                        dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                        idIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                        do {
                            String filePath = cursor.getString(dataIndex);
                            int id = cursor.getInt(idIndex);
                            setFileItem(filePath, null, id);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    responseHandler.sendEmptyMessage(QUERY_MATCH);
                    break;
                }
                case PICTURE_AND_VIDEO: {
                    cursor = query(HSFileManager.FileTypeFilter.PICTURE_AND_VIDEO);
                    int dataIndex = -1;
                    int idIndex = -1;
                    if (cursor == null) {
                        responseHandler.sendEmptyMessage(QUERY_MATCH);
                        return;
                    }
                    if (cursor.moveToFirst()) {
                        dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                        idIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                        do {
                            String filePath = cursor.getString(dataIndex);
                            int id = cursor.getInt(idIndex);
                            setFileItem(filePath, null, id);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    responseHandler.sendEmptyMessage(QUERY_MATCH);
                    break;
                }
                case IQIYI: {
                    cursor = query(HSFileManager.FileTypeFilter.IQIYI);
                    int dataIndex = -1;
                    int idIndex = -1;
                    if (cursor == null) {
                        responseHandler.sendEmptyMessage(QUERY_MATCH);
                        return;
                    }
                    if (cursor.moveToFirst()) {
                        dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                        idIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                        do {
                            String filePath = cursor.getString(dataIndex);
                            int id = cursor.getInt(idIndex);
                            setFileItem(filePath, null, id);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    responseHandler.sendEmptyMessage(QUERY_MATCH);
                    break;
                }
                case MUSIC: {
                    cursor = query(HSFileManager.FileTypeFilter.MUSIC);
                    int dataIndex = -1;
                    int idIndex = -1;
                    if (cursor == null) {
                        responseHandler.sendEmptyMessage(QUERY_MATCH);
                        return;
                    }
                    if (cursor.moveToFirst()) {
                        idIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
                        dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                        do {
                            int id = cursor.getInt(idIndex);
                            String filePath = cursor.getString(dataIndex);
                            setFileItem(filePath, null, id);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    responseHandler.sendEmptyMessage(QUERY_MATCH);
                    break;
                }
                case VIDEO: {
                    cursor = query(HSFileManager.FileTypeFilter.VIDEO);
                    int dataIndex = -1;
                    int idIndex = -1;
                    if (cursor == null) {
                        responseHandler.sendEmptyMessage(QUERY_MATCH);
                        return;
                    }
                    if (cursor.moveToFirst()) {
                        idIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
                        dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                        do {
                            int id = cursor.getInt(idIndex);
                            String filePath = cursor.getString(dataIndex);
                            setFileItem(filePath, null, id);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    responseHandler.sendEmptyMessage(QUERY_MATCH);
                    break;
                }
                case DOCUMENT: {
                    cursor = query(HSFileManager.FileTypeFilter.DOCUMENT);
                    int dataIndex = -1;
                    int idIndex = -1;
                    if (cursor == null) {
                        responseHandler.sendEmptyMessage(QUERY_MATCH);
                        return;
                    }
                    if (cursor.moveToFirst()) {
                        idIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
                        dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                        do {
                            int id = cursor.getInt(idIndex);
                            String filePath = cursor.getString(dataIndex);
                            setFileItem(filePath, null, id);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    responseHandler.sendEmptyMessage(QUERY_MATCH);
                    break;
                }
                case SUBTITLE: {
                    cursor = query(HSFileManager.FileTypeFilter.SUBTITLE);
                    int dataIndex = -1;
                    int idIndex = -1;
                    if (cursor == null) {
                        responseHandler.sendEmptyMessage(QUERY_MATCH);
                        return;
                    }
                    if (cursor.moveToFirst()) {
                        idIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
                        dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                        do {
                            int id = cursor.getInt(idIndex);
                            String filePath = cursor.getString(dataIndex);
                            setFileItem(filePath, null, id);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    responseHandler.sendEmptyMessage(QUERY_MATCH);
                    break;
                }
                case ALBUM_NAME: {
                    // query() has no branch for ALBUM_NAME, so this query runs with a null
                    // projection and a null selection on the external Files table, sorted newest
                    // first.
                    cursor = query(HSFileManager.FileTypeFilter.ALBUM_NAME);
                    int dataIndex = -1;
                    int idIndex = -1;
                    if (cursor == null) {
                        responseHandler.sendEmptyMessage(QUERY_MATCH);
                        return;
                    }
                    if (cursor.moveToFirst()) {
                        idIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
                        dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                        do {
                            int id = cursor.getInt(idIndex);
                            String filePath = cursor.getString(dataIndex);
                            setFileItem(filePath, null, id);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    responseHandler.sendEmptyMessage(QUERY_MATCH);
                    break;
                }
            }


        }
    }


    /**
     * For ALBUM_NAME this queries the images table directly rather than through query(), with the
     * bucket id passed as a bound argument.
     */
    private class QueryAlbumDataThread extends Thread {
        Cursor cursor;
        @Override
        public void run() {
            // The filter stored by queryData(filter, albumId) picks the case, and only ALBUM_NAME
            // has one.
            switch (mFileTypeFilter) {
                case ALBUM_NAME: {
                    Uri picUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                    int dataIndex = -1;
                    int idIndex = -1;

                    String[] pic_projection = {
                            "_id",
                            MediaStore.Images.ImageColumns.BUCKET_ID,
                            MediaStore.Images.ImageColumns.DATA};

                    // String.valueOf turns a null albumId into the text "null", which then serves
                    // as the bucket id compared in the selection.
                    cursor = contentResolver.query(picUri,
                            pic_projection,
                            MediaStore.Images.ImageColumns.BUCKET_ID + " = ?",
                            new String[]{String.valueOf(albumId)},
                            "date_modified DESC");
                    if (cursor == null) {
                        return;
                    }
                    if (cursor.moveToFirst()) {
                        // The projection's "_id" and Images DATA columns have the same names as
                        // the Files constants used for these lookups.
                        idIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
                        dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                        do {
                            String filePath = cursor.getString(dataIndex);
                            int id = cursor.getInt(idIndex);
                            setFileItem(filePath, null, id);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    responseHandler.sendEmptyMessage(QUERY_MATCH);
                    break;
                }
            }


        }
    }

    /**
     * Builds an HSFileItem from the file system rather than from cursor columns, so size, dates
     * and read/write flags come from java.io.File. Every caller in this class passes a null
     * artistName, so setArtist is skipped for them.
     */
    private void setFileItem(String filePath, String artistName, int id) {
        File file = new File(filePath);
        long time = file.lastModified();
        // File.lastModified returns 0 when the file does not exist or cannot be read, so rows
        // whose indexed path no longer resolves are dropped here.
        if (time == 0) return;
        HSFileItem fileItem = new HSFileItem();
        fileItem.setId(id);
        fileItem.setFilePath(filePath);
        fileItem.setModifyDate(time);

        // Extension and MIME type are both derived from the file name by FileUtil; the MIME type
        // stored by the provider is not read.
        String extraName = FileUtil.getExtensionName(file.getName());
        String type = FileUtil.getMIMEType(file.getName());
        fileItem.setType(type);

        fileItem.setFileName(file.getName());
        if (!ToolUtils.isEmpty(artistName)) {
            fileItem.setArtist(artistName);
        }
        fileItem.setFileName(file.getName());
        fileItem.setExtraName(extraName);
        fileItem.setDirectory(file.isDirectory());
        fileItem.setFileSize(file.length());
        fileItem.setModifyDate(file.lastModified());
        fileItem.setCanRead(file.canRead());
        fileItem.setCanWrite(file.canWrite());
        fileItem.setSelected(false);

        if (!(file.isHidden()) && !file.isDirectory()) {//不添加隐藏文件和目录
            HSFileItemForOperation item = new HSFileItemForOperation();
            item.setFileItem(fileItem);
            addFileItem(item);
        }
    }

    /**
     * Builds the MediaStore selection for a filter and runs it against the external Files table,
     * newest first. PICTURE uses bound ? arguments, while the other handled filters inline their
     * patterns through getType, so selectionArgs stays null for them. Returns null when the read
     * permission is missing, and the caller must close a non-null cursor.
     */
    public Cursor query(HSFileManager.FileTypeFilter fileTypeFilter) {
        Cursor cursor = null;

        // The Files table spans all media kinds on external storage, so one URI serves every
        // filter.
        Uri uri = MediaStore.Files.getContentUri("external");

        String[] projection = null;
        String selection = null;
        String sortOrder = "date_modified DESC";
        String[] selectionArgs = null;

        String tfCardPath = "";
        // A non-empty HSApplication.TFCARD adds a second root prefix to the getType selection;
        // when it is empty, only internalPath is searched.
        if (!HSApplication.TFCARD.equals("")) {
            tfCardPath = HSApplication.TFCARD;
        }
        // Primary shared storage root; every getType pattern built in this method must also match
        // this prefix or the card prefix.
        String internalPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        switch (fileTypeFilter) {
            case PICTURE:
                // Seven values for seven placeholders: six MIME types, then the DCIM path plus "%"
                // for the LIKE, so only pictures under DCIM are listed.
                String[] mime_types = {
                        "image/jpg", "image/png", "image/gif", "image/bmp", "image/jpeg", "image/ico",
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "%"
                };
                // The parentheses keep the six OR'd MIME tests together, so the DCIM path
                // condition applies to all of them.
                String mimeTypeSelection =
                        "("
                                + MediaStore.Files.FileColumns.MIME_TYPE
                                + "=?"
                                + " OR "
                                + MediaStore.Files.FileColumns.MIME_TYPE
                                + "=?"
                                + " OR "
                                + MediaStore.Files.FileColumns.MIME_TYPE
                                + "=?"
                                + " OR "
                                + MediaStore.Files.FileColumns.MIME_TYPE
                                + "=?"
                                + " OR "
                                + MediaStore.Files.FileColumns.MIME_TYPE
                                + "=?"
                                + " OR "
                                + MediaStore.Files.FileColumns.MIME_TYPE
                                + "=?"
                                + ")"
                                + " AND "
                                + MediaStore.Files.FileColumns.DATA
                                + " like ? ";

                projection = new String[]{
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.DATA
                };
                selection = mimeTypeSelection;

                selectionArgs = mime_types;

                break;

            case DOCUMENT:
                String[] type = {".pdf", ".txt", ".ppt", ".pptx", ".doc", ".docx", ".xls", ".xlsx"};
                selection = getType(type, internalPath, tfCardPath);

                projection = new String[]{
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.DATA,
                };
                break;
            case MUSIC:
                String[] audiotype = {".mp3", ".wav", ".wma", ".m4a"};
                selection = getType(audiotype, internalPath, tfCardPath);
                projection = new String[]{
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.DATA,
                };
                break;

            case VIDEO:
                String[] videoType = {".wmv", ".avi", ".mkv", ".mp4",
                        ".mov", ".rmvb", ".m4v", ".flv", ".vob"};
                selection = getType(videoType, internalPath, tfCardPath);
                projection = new String[]{
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.DATA,
                };
                break;
            case IQIYI:
                String[] iQIYI = {".qsv"};
                selection = getType(iQIYI, internalPath, tfCardPath);
                projection = new String[]{
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.DATA,
                };
                break;
            case PICTURE_AND_VIDEO:
                // The extension list comes from HSTypeResource rather than from a local array.
                String[] picType = HSTypeResource.get().getPicAndVideoType();
                selection = getType(picType, internalPath, tfCardPath);
                projection = new String[]{
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.DATA,
                };
                break;
            case SUBTITLE:
                String[] subType = {".srt"};
                selection = getType(subType, internalPath, tfCardPath);
                // SUBTITLE also projects the audio ARTIST column, although the worker thread reads
                // only _ID and DATA.
                projection = new String[]{
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Files.FileColumns.DATA,
                };
                break;
        }
        // From API 23 on, READ_EXTERNAL_STORAGE is granted at run time, so without it the query is
        // skipped and null is returned; earlier versions grant it at install.
        if (Build.VERSION.SDK_INT >= 23) {
            if (PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(mContext,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {

                cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
            }
        } else {
            cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        }

        return cursor;
    }

    /**
     * Joins one clause per extension, each requiring the path to end with the extension and start
     * with a root. SQL AND binds tighter than OR, so no parentheses are needed. Example: {".mp3",
     * ".wav"} with internalPath "/storage/emulated/0" and no card gives: _data LIKE '%.mp3' AND
     * _data like '/storage/emulated/0%' OR _data LIKE '%.wav' AND _data like
     * '/storage/emulated/0%'.
     */
    private String getType(String[] strings, String internalPath, String itfPath) {
        String back = "";
        for (int i = 0; i < strings.length; i++) {
            if (i != 0) {
                back += " OR ";
            }
            back += "" + MediaStore.MediaColumns.DATA + " LIKE '%" + strings[i] + "'"
                    + " AND " + MediaStore.MediaColumns.DATA + " like '" + internalPath + "%'";
        }
        // The card clauses repeat the same extensions with the card prefix, each joined by a
        // leading OR after the internal clauses.
        if (!itfPath.equals("")) {
            for (int j = 0; j < strings.length; j++) {
                back += " OR ";
                back += "" + MediaStore.MediaColumns.DATA + " LIKE '%" + strings[j] + "'"
                        + " AND " + MediaStore.MediaColumns.DATA + " like '" + itfPath + "%'";
            }
        }
        return back;
    }


    /**
     * Called from the worker thread through setFileItem; it appends to whichever list mItems holds
     * at that moment.
     */
    public void addFileItem(HSFileItemForOperation item) {
        mItems.add(item);
    }

    /**
     * The same list that queryData returned, complete only once QUERY_MATCH has arrived.
     */
    public List<HSFileItemForOperation> getItems() {
        return mItems;
    }


}
