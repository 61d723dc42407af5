/*
 * Walks a local folder on a new worker thread for each queryData call and collects matching
 * entries into a list that the caller reads with getItems once QUERY_MATCH arrives. queryData
 * swaps in a fresh list and a fresh thread. The running thread compares itself with mQueryThread
 * before each entry and again before each add, so an older walk stops adding and never reports
 * once a newer query has started. Adding to the list and replacing it both lock this object.
 */
package com.jalvora.histor.filesmodel;

import android.content.Context;
import android.os.Handler;

import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists one local folder on a worker thread. The "all" filters keep its folders and every visible file;
 * the picture, music, video and document filters keep only files of that kind and the backup filter the
 * photos and videos, of the folder and all its sub-folders. QUERY_MATCH is sent
 * on responseHandler once every entry has been added, also when the folder is empty or unreadable.
 */
public class HSQueryData {
    static final int QUERY_MATCH = 2;
    Handler responseHandler;
    Context mContext;
    File folder;
    private HSFileManager.FileTypeFilter mFileTypeFilter;
    /**
     * Each query replaces this list rather than clearing it. A caller still holding the previous
     * list keeps it as it was, because a superseded thread can no longer add to it.
     */
    private ArrayList<HSFileItemForOperation> mItems = new ArrayList<>();
    /**
     * Volatile so a walking thread sees at once that a newer query has replaced it.
     */
    private volatile Thread mQueryThread;

    public HSQueryData(Context context, Handler handler) {
        mContext = context;
        this.responseHandler = handler;
    }

    public void setFolder(File folder) {
        this.folder = folder;
    }

    /**
     * setFolder must come first. With a null folder the walk adds nothing and QUERY_MATCH is still
     * sent.
     */
    public synchronized void queryData(HSFileManager.FileTypeFilter filter) {
        mFileTypeFilter = filter;
        mItems = new ArrayList<>();
        mQueryThread = new QueryDataThread();
        mQueryThread.start();
    }

    public List<HSFileItemForOperation> getItems() {
        return mItems;
    }

    private class QueryDataThread extends Thread {
        @Override
        public void run() {
            addItems(folder);
            // A superseded thread stays silent, so the handler only hears about the latest query.
            if (this == mQueryThread) {
                responseHandler.sendEmptyMessage(QUERY_MATCH);
            }
        }
    }

    private void addItems(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Checked for every entry, so a superseded walk also stops deep in sub-folders: each
            // recursive level returns in turn.
            if (Thread.currentThread() != mQueryThread) {
                return;
            }
            if (file.isHidden()) {
                continue;
            }
            // Under a kind filter a folder never matches, so it is searched instead. Under the
            // default filter a folder matches and is listed but not entered. For example, under
            // UD_MUSIC a/b/song.mp3 is found through a and b, while the default filter lists only
            // folder a.
            if (file.isDirectory() && !matches(file)) {
                addItems(file);
            } else if (matches(file)) {
                // Takes the same lock as queryData, so a new query cannot swap the list between
                // the check and the add.
                synchronized (this) {
                    if (Thread.currentThread() != mQueryThread) {
                        return;
                    }
                    mItems.add(buildItem(file));
                }
            }
        }
    }

    private boolean matches(File file) {
        String extraName = FileUtil.getExtensionName(file.getName());
        switch (mFileTypeFilter) {
            case PICTURE:
            case UD_PICTURE:
                return !file.isDirectory() && HSTypeResource.get().isImageFile(extraName);
            case UD_MUSIC:
                return !file.isDirectory() && HSTypeResource.get().isAudioFile(extraName);
            case UD_VIDEO:
                return !file.isDirectory() && HSTypeResource.get().isVideoFile(extraName);
            case UD_DOCUMENT:
                return !file.isDirectory() && HSTypeResource.get().isDocFile(extraName);
            case BACKUP_FILE:
                return !file.isDirectory() && (HSTypeResource.get().isImageFile(extraName)
                        || HSTypeResource.get().isVideoFile(extraName));
            default:
                return true;
        }
    }

    /**
     * Folders get no extension, MIME type or size, and every item starts unselected.
     */
    private HSFileItemForOperation buildItem(File file) {
        HSFileItem fileItem = new HSFileItem();
        fileItem.setFilePath(file.getAbsolutePath());
        fileItem.setFileName(file.getName());
        fileItem.setDirectory(file.isDirectory());
        if (!file.isDirectory()) {
            fileItem.setExtraName(FileUtil.getExtensionName(file.getName()));
            fileItem.setType(FileUtil.getMIMEType(file.getName()));
            fileItem.setFileSize(file.length());
        }
        fileItem.setModifyDate(file.lastModified());
        fileItem.setCanRead(file.canRead());
        fileItem.setCanWrite(file.canWrite());
        fileItem.setSelected(false);
        HSFileItemForOperation item = new HSFileItemForOperation();
        item.setFileItem(fileItem);
        return item;
    }
}
