/*
 * Lists files below a DocumentFile tree on a background thread and signals the caller with
 * Uri_QUERY_MATCH. setDocumentFile must set the root before queryData, which starts
 * QueryDataThread and returns the still-empty result list. The typed filters walk the tree
 * recursively through query() and keep only files whose extension HSTypeResource accepts. UD_ALL
 * lists only the root's direct children, folders included. Items reach a list through addFileItem,
 * which routes each one to the list captured by the thread that produced it.
 */
package com.jalvora.histor.filesmodel;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;

import java.util.ArrayList;
import java.util.List;

public class HSQueryDataByUri {
    private static final String TAG = "HSQueryDataByUri";
    /**
     * Codes 3 and 4 differ from the 1 and 2 used by HSQueryDataByProvider, so one handler
     * receiving both can tell the sources apart.
     */
    static final int Uri_FINISHED = 3;
    static final int Uri_QUERY_MATCH = 4;
    private Handler responseHandler;
    private Context mContext;
    private DocumentFile documentFile;
    private HSFileManager.FileTypeFilter mFileTypeFilter;

    private ArrayList<HSFileItemForOperation> mItems;


    private QueryDataThread mQueryDataThread;

    private HSTypeResource mTypeResource;

    /**
     * The application's type resource picks each item's icon and decides which extensions count as
     * image, audio, video or document.
     */
    public HSQueryDataByUri(Context context, Handler handler) {
        mContext = context;
        this.responseHandler = handler;
        mTypeResource = HSApplication.getInstance().getTypeResource();
    }

    public DocumentFile getDocumentFile() {
        return documentFile;
    }

    public void setDocumentFile(DocumentFile documentFile) {
        this.documentFile = documentFile;
    }

    public ArrayList<HSFileItemForOperation> queryData(HSFileManager.FileTypeFilter filter) {
        mFileTypeFilter = filter;
        mItems = new ArrayList<>();

        mQueryDataThread = new QueryDataThread();
        mQueryDataThread.start();
        return mItems;
    }

    /**
     * Depth-first walk: a subfolder is fully listed before its later siblings, so results follow
     * listFiles order with each folder's contents inlined. Every file gets a full HSFileItem, but
     * only those matching fileTypeFilter are added, and a null listFiles result ends that branch
     * without items.
     */
    private void query(DocumentFile file, HSFileManager.FileTypeFilter fileTypeFilter) {

        DocumentFile[] files = file.listFiles();
        String extraName = "";
        long size;
        if (files != null) {
            for (DocumentFile f : files) {
                if (f.isDirectory()) {
                    query(f, fileTypeFilter);
                } else {
                    HSFileItem fileItem = new HSFileItem();
                    fileItem.setDocumentFile(f);
                    fileItem.setFileName(f.getName());
                    fileItem.setModifyDate(f.lastModified());
                    fileItem.setType(f.getType());
                    fileItem.setDirectory(f.isDirectory());
                    fileItem.setParentFile(f.getParentFile());
                    fileItem.setUri(f.getUri());
                    fileItem.setSelected(false);

                    if (f.isDirectory()) {//是文件夹
                        extraName = "folder";
                        size = -1;
                    } else {
                        // Text after the last dot, lowercased: "Photo.JPG" gives "jpg"; a name
                        // with no dot gives lastIndexOf -1, so the whole name, e.g. "readme",
                        // becomes the extension.
                        extraName = f.getName().substring(f.getName().lastIndexOf(".") + 1).toLowerCase();
                        Log.e("----extraName", "setFileItem: " + extraName);
                        size = f.length();
                    }
                    // The path field holds the URI string, because a DocumentFile entry need not
                    // correspond to a file-system path.
                    fileItem.setFilePath(f.getUri() + "");
                    fileItem.setFileSize(size);
                    fileItem.setExtraName(extraName);
                    fileItem.setIconId(mTypeResource.getBitMap(extraName));

                    HSFileItemForOperation item = new HSFileItemForOperation();
                    item.setFileItem(fileItem);

                    // filtering follows the requested type, also in nested folders
                    switch (fileTypeFilter) {
                        case UD_PICTURE:
                            if (mTypeResource.isImageFile(extraName)) {
                                addFileItem(item);
                            }
                            break;
                        case UD_MUSIC:
                            if (mTypeResource.isAudioFile(extraName)) {
                                addFileItem(item);
                            }
                            break;
                        case UD_VIDEO:
                            if (mTypeResource.isVideoFile(extraName)) {
                                addFileItem(item);
                            }
                            break;
                        case UD_DOCUMENT:
                            if (mTypeResource.isDocFile(extraName)) {
                                addFileItem(item);
                            }
                            break;
                    }
                }
            }
        }
    }

    private class QueryDataThread extends Thread {
        /**
         * Filter and list are captured when the thread object is built on the caller's thread, so
         * a later queryData call that replaces mFileTypeFilter and mItems cannot change what this
         * run filters or where its items go.
         */
        private final HSFileManager.FileTypeFilter filter = mFileTypeFilter;
        private final ArrayList<HSFileItemForOperation> items = mItems;

        @Override
        public void run() {
            // Each branch sends Uri_QUERY_MATCH only after its walk has returned, so the captured
            // list is complete when the message arrives.
            switch (filter) {
                case UD_PICTURE: {
                    query(documentFile, HSFileManager.FileTypeFilter.UD_PICTURE);
                    responseHandler.sendEmptyMessage(Uri_QUERY_MATCH);
                    break;
                }
                case UD_MUSIC: {
                    query(documentFile, HSFileManager.FileTypeFilter.UD_MUSIC);
                    responseHandler.sendEmptyMessage(Uri_QUERY_MATCH);
                    break;
                }
                case UD_VIDEO: {
                    query(documentFile, HSFileManager.FileTypeFilter.UD_VIDEO);
                    responseHandler.sendEmptyMessage(Uri_QUERY_MATCH);
                    break;
                }
                case UD_DOCUMENT: {
                    query(documentFile, HSFileManager.FileTypeFilter.UD_DOCUMENT);
                    responseHandler.sendEmptyMessage(Uri_QUERY_MATCH);
                    break;
                }
                case UD_ALL: {
                    setFileItem(documentFile);
                    responseHandler.sendEmptyMessage(Uri_QUERY_MATCH);
                    break;
                }
            }
        }
    }

    /**
     * Lists one level only, with no recursion and no type filtering; folders get the extension
     * "folder" and size -1. A root that is not a directory adds nothing.
     */
    private void setFileItem(DocumentFile file) {
        if (file.isDirectory()) {
            DocumentFile[] files = file.listFiles();
            for (DocumentFile f : files) {

                HSFileItem fileItem = new HSFileItem();
                fileItem.setDocumentFile(f);
                fileItem.setFileName(f.getName());
                fileItem.setModifyDate(f.lastModified());
                fileItem.setType(f.getType());
                fileItem.setDirectory(f.isDirectory());
                fileItem.setParentFile(f.getParentFile());
                fileItem.setUri(f.getUri());
                Log.d("----getType", "setFileItem: " + f.getType());

                long size;
                String extraName = "";
                if (f.isDirectory()) {//是文件夹
                    extraName = "folder";
                    size = -1;
                } else {
                    extraName = f.getName().substring(f.getName().lastIndexOf(".") + 1).toLowerCase();
                    Log.e("----extraName", "setFileItem: " + extraName);
                    size = f.length();
                }
                fileItem.setFilePath(f.getUri() + "");
                fileItem.setFileSize(size);
                fileItem.setExtraName(extraName);
                fileItem.setIconId(mTypeResource.getBitMap(extraName));
                mTypeResource.isImageFile(extraName);
                Log.e("-----udisk item---", fileItem.getFileName() + " " + fileItem.getUri() + "类型:" + fileItem.getType());

                HSFileItemForOperation item = new HSFileItemForOperation();
                item.setFileItem(fileItem);

                addFileItem(item);

            }
        }
    }

    /**
     * Items produced on a QueryDataThread go to the list that thread captured; calls from any
     * other thread go to the current mItems.
     */
    public void addFileItem(HSFileItemForOperation item) {
        Thread current = Thread.currentThread();
        if (current instanceof QueryDataThread) {
            ((QueryDataThread) current).items.add(item);
        } else {
            mItems.add(item);
        }
    }

    /**
     * Returns the list of the latest queryData call, which its thread fills until Uri_QUERY_MATCH
     * is sent.
     */
    public List<HSFileItemForOperation> getItems() {
        return mItems;
    }


}
