/*
 * Shows a folder listing that arrives in batches through the HSFileManager.OnDataReceive
 * callbacks, and pages it into the list. loadData and loadDataWithoutLoadstart start a query and
 * set isFirstLoad. Each dataReceived drops batches that belong to another folder, removes
 * protected entries, appends the rest to cacheList and calls showData, which fills the first page
 * of fileItems. loadMoreData copies later pages from cacheList into fileItems when a drag starts
 * at the list's end or when the fast scroller nears the end. dateReceiveCount closes a query with
 * the total count, and queryFailed closes it with the failure view.
 */
package com.jalvora.histor.ui.filebrowser;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.h100.Cache.CacheDataManager;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.jalvora.histor.utils.HSH100Util;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;

public class HSBdpanFileBrowser extends HSBdpanBaseBrowser implements HSFileManager.OnDataReceive, VerticalRecyclerViewFastScroller.OnPositionListener {

    private VerticalRecyclerViewFastScroller fastScroller;
    private String TAG = getClass().getSimpleName();
    private String fileName = "";
    /**
     * When true, the next batch to pass the path check replaces cacheList and fileItems instead of
     * appending to them; set before each load and cleared by that first batch.
     */
    boolean isFirstLoad=true;

    public HSBdpanFileBrowser(Context context, HSFileManager.FileTypeFilter fileTypeFilter) {
        super(context);
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        mContext = (Activity) context;
        mFileTypeFilter = fileTypeFilter;
        initView();
        fastScroller = getFastScroll();
        HSApplication.getInstance().clearFileItem();
        needRestart = true;
        mFileManager.setmOnDataReceive(this);
        fastScroller.setPositionListener(this);
        // onScrolled records whether the last scroll moved down (dy > 0); a drag that starts with
        // the last row visible after a downward scroll loads the next page.
        mFileRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1 && isSlidingToLast) {
                    KLog.e(TAG, "loadMoreData");
                    loadMoreData();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    isSlidingToLast = true;
                } else {
                    isSlidingToLast = false;
                }
            }
        });
    }

    /**
     * Unlike the other constructor, this one stores a file name, sets no type filter, leaves the
     * application's file items alone and does not listen for fast-scroller positions, so here
     * paging follows drags only.
     */
    public HSBdpanFileBrowser(Context context, boolean refresh, String filename) {
        super(context);
        mContext = (Activity) context;
        this.fileName = filename;
        initView();
        fastScroller = getFastScroll();
        needRestart = true;
        mFileManager.setmOnDataReceive(this);
        mFileRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1 && isSlidingToLast) {
                    KLog.e(TAG, "loadMoreData");
                    loadMoreData();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    isSlidingToLast = true;
                } else {
                    isSlidingToLast = false;
                }
            }
        });
    }

    @Override
    protected void refreshBecauseOfSwipeRefresh() {
        resetDataRefreshWithoutLoadstart();
    }

    @Override
    public void onResume() {
        KLog.d(TAG, "onResume:" + onResume);
        KLog.d(TAG, "mFileTypeFilter:" + mFileTypeFilter);
        // Loads only while onResume is false, then sets it, so later resumes keep the current
        // listing. H_BAIDU restarts at rootPath with the shared cache cleared; any other filter
        // sets the "all" title and loads disk data.
        if (!onResume) {
            if (mFileTypeFilter == HSFileManager.FileTypeFilter.H_BAIDU) {
                currentPath = rootPath;
                if (null != fileNavi) {
                    fileNavi.setNaviPath();
                }
                CacheDataManager.getAllIns().clearData();
                loadData(new File(currentPath), mFileTypeFilter);
            } else {
                callBackViewChange.setTitle(mContext.getString(R.string.all));
                loadDiskData();
            }
            onResume = true;
        }
    }

    @Override
    public void onResume(String filePath, String rootPath) {
        KLog.d(TAG, "onResume:" + onResume);
        KLog.d(TAG, "mFileTypeFilter:" + mFileTypeFilter);
        // Same once-only guard, but the caller picks both the start folder and the root; for
        // filters other than H_BAIDU nothing loads, though the flag is still set.
        if (!onResume) {
            if (mFileTypeFilter == HSFileManager.FileTypeFilter.H_BAIDU) {
                currentPath = filePath;
                this.rootPath = rootPath;
                if (null != fileNavi) {
                    fileNavi.setNaviPath();
                }
                CacheDataManager.getAllIns().clearData();
                loadData(new File(currentPath), mFileTypeFilter);
            }
            onResume = true;
        }
    }

    /**
     * Fresh lists plus isFirstLoad make the first batch of the new query replace everything;
     * isReceive stays false until dateReceiveCount reports.
     */
    @Override
    protected void loadData(File file, HSFileManager.FileTypeFilter fileTypeFilter) {
        fileItems = new ArrayList<>();
        mFileRecycler.removeAllViews();
        cacheList = new ArrayList<>();
        LoadStart();
        isReceive=false;
        KLog.e(TAG, "loadData  " + file.getAbsolutePath());
        isFirstLoad=true;
        super.loadData(file, fileTypeFilter);
    }

    @Override
    public void resetDataRefresh() {
        if (cacheList != null && cacheList.size() != 0) {
            cacheList = new ArrayList<>();
        }
        Log.e(TAG, "resetDataRefresh: " + currentPath);
        // The shared CacheDataManager is cleared only when the root folder is refreshed.
        if (currentPath.equals(rootPath)) {
            CacheDataManager.getAllIns().clearData();
        }
        if (mFileTypeFilter == HSFileManager.FileTypeFilter.H_BAIDU) {
            loadData(new File(currentPath), HSFileManager.FileTypeFilter.H_BAIDU);
        } else {
            // Outside H_BAIDU the path "/" is never reloaded; otherwise the filter depends on
            // whether HSH100Util.isSupportVersion accepts "V1.10.0".
            if (!currentPath.equals("/")) {
                if(HSH100Util.isSupportVersion(mContext,"V1.10.0")){
                    loadData(new File(currentPath), HSFileManager.FileTypeFilter.H_ALL_BAIDU);
                }else {
                    loadData(new File(currentPath), HSFileManager.FileTypeFilter.NEW_H_ALL);
                }
            }
        }
    }


    /**
     * Swipe-refresh path: unlike resetDataRefresh, it keeps cacheList and the shared cache, skips
     * the loading state, and outside H_BAIDU always uses NEW_H_ALL.
     */
    public void resetDataRefreshWithoutLoadstart() {
        isFirstLoad=true;
        Log.e(TAG, "resetDataRefresh: " + currentPath);
        if (mFileTypeFilter == HSFileManager.FileTypeFilter.H_BAIDU) {
            this.loadDataWithoutLoadstart(new File(currentPath), HSFileManager.FileTypeFilter.H_BAIDU);
        } else {
            if (!currentPath.equals("/")) {
                this.loadDataWithoutLoadstart(new File(currentPath), HSFileManager.FileTypeFilter.NEW_H_ALL);
            }
        }
    }

    @Override
    public void loadDataWithoutLoadstart(File file, HSFileManager.FileTypeFilter fileTypeFilter) {
        isReceive = false;
        KLog.e(TAG, "loadData  " + file.getAbsolutePath());
        super.loadDataWithoutLoadstart(file, fileTypeFilter);
    }

    /**
     * Appends the next page from cacheList, starting at the adapter's row count. With a page size
     * of 50, 100 rows shown and 130 cached, the else branch adds indices 100 to 129 and notifies
     * (100, 30).
     */
    @Override
    protected void loadMoreData() {
        mCurrentCount = mFileListAdapter.getItemCount();
        if (mCurrentCount + pagesize <= cacheList.size()) {
            for (int i = mCurrentCount; i < mCurrentCount + pagesize; i++) {
                fileItems.add(cacheList.get(i));
            }
            mFileListAdapter.notifyItemRangeInserted(mCurrentCount, fileItems.size() - mCurrentCount);
        } else {
            for (int i = mCurrentCount; i < cacheList.size(); i++) {
                fileItems.add(cacheList.get(i));
            }
            mFileListAdapter.notifyItemRangeInserted(mCurrentCount, fileItems.size() - mCurrentCount);
        }
    }

    /**
     * With at least pagesize entries cached, appends the first pagesize of them; otherwise it
     * appends only the entries past those already shown. For example, with a page size of 50, 3
     * rows shown and 7 cached, it adds indices 3 to 6.
     */
    private void initData() {
        if (pagesize <= cacheList.size()) {
            for (int i = 0; i < pagesize; i++) {
                fileItems.add(cacheList.get(i));
            }
        } else {
            for (int i = fileItems.size(); i < cacheList.size(); i++) {
                fileItems.add(cacheList.get(i));
            }
        }
    }

    @Override
    public void dataReceived(ArrayList<HSFileItemForOperation> files) {
        if (files != null && files.size() != 0) {
            // Only the first entry is checked: a batch whose path does not start with currentPath
            // belongs to an earlier folder and is dropped. Null or empty batches skip this check.
            String path = files.get(0).getFileItem().getFilePath();
            if (!TextUtils.isEmpty(currentPath)) {
                // A doubled leading slash is cut to one, so "//a" becomes "/a", both for this test
                // and in currentPath itself.
                if (currentPath.startsWith("//")) {
                    currentPath = currentPath.substring(1);
                }
                if (!path.startsWith(currentPath)) {
                    return;
                }
            }
        }
        LoadFinish();
        if(isFirstLoad){
            cacheList = new ArrayList<>();
            fileItems = new ArrayList<>();
            isFirstLoad=false;
        }
        filtrateProtectData(files);
        if (files == null || files.size() == 0) {
        } else {
            cacheList.addAll(files);
        }
        showData();
    }

    /**
     * The first page is filled here while no rows are shown or the whole cache fits in one page;
     * larger sets grow through loadMoreData.
     */
    @Override
    protected void showData() {
        LoadFinish();
        KLog.i("zyq", "dataReceived");
        setSwipRefreshLayoutRefreshing(false);
        isRefreshing = false;
        // In export mode the receiver first hears that the data is incomplete, and at the end
        // every row is deselected.
        if (HSApplication.isExport) {
            callBackViewChange.sendAllDataIsReceive(false);
        }
        if (fastScroller != null) {
            fastScroller.onAdapterDataChange(cacheList.size(), currentPath);
        }
        if (fileItems.isEmpty() || cacheList.size() <= pagesize) {
            initData();
        }
        mFileRecycler.setVisibility(View.VISIBLE);
        mLoadDataTipsLayout.setVisibility(View.GONE);
        mFileListAdapter.notifyDataSetChanged();
        mFileListAdapter.refresh(fileItems);
        callBackViewChange.setFileCount(fileItems.size());
        callBackViewChange.editDisable(false);
        if (HSApplication.isExport) {
            setAllSelected(false, true);
        }
    }

    /**
     * Ends a query with the reported total. Both 0 and -1 show the no-data view; for -1 the count
     * passed on stays -1.
     */
    @Override
    public void dateReceiveCount(int totalCount) {
        KLog.e(TAG + "dateReceiveCount  " + cacheList.size());
        KLog.i("zyq", "dataReceiveCount");
        setSwipRefreshLayoutRefreshing(false);
        isReceive = true;
        callBackViewChange.sendAllDataIsReceive(true);
        callBackViewChange.setFileCount(totalCount);
        if (totalCount == 0) {
            loadNoData(R.mipmap.load_no_data, R.string.load_no_data);
            callBackViewChange.setFileCount(0);
            callBackViewChange.editDisable(false);
        } else if (totalCount == -1) {
            loadNoData(R.mipmap.load_no_data, R.string.load_no_data);
            callBackViewChange.editDisable(false);
        }
    }

    /**
     * Removes entries in place by their backup status (2, 3, 6, 7) or file attribute (8, 17); i
     * steps back after each removal so the entry that slides into the freed index is checked too.
     */
    private void filtrateProtectData(ArrayList<HSFileItemForOperation> files) {
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                HSFileItem item = files.get(i).getFileItem();
                if (item.getDouble_backup_status() == 2 || item.getDouble_backup_status() == 3 || item.getDouble_backup_status() == 7 || item.getDouble_backup_status() == 6 || item.getFile_attr() == 8 || item.getFile_attr() == 17) {
                    files.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * The failed flag is ignored; any failure stops the refresh indicator and shows the failure
     * view.
     */
    @Override
    public void queryFailed(boolean failed) {
        KLog.i("zyq", "queryFailed");
        setSwipRefreshLayoutRefreshing(false);
        loadDataFail(false);
    }

    /**
     * Positions past the last row are ignored. With more than 10 rows, a position in the last nine
     * loads a page: with 50 rows, positions 41 to 49 load and 40 does not.
     */
    @Override
    public void onPosition(int position) {
        int itemCount = mFileListAdapter.getItemCount();
        if (position > itemCount - 1) {
            //不处理
        } else {
            if (itemCount > 10 && position > itemCount - 10) {
                KLog.e(TAG, "loadMoreData");
                loadMoreData();
            }
        }
    }

}
