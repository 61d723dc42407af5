/*
 * Pages one whole reply: queryMatched copies the reply's items into cacheList, showData shows the
 * first pagesize of them and sets the title and count, and loadMoreData appends the next page each
 * time the base asks for more. cacheList stays the full reply and fileItems holds only the rows
 * shown, so getDataCount reports the full total. needRestart allows one silent reload after a
 * disconnect and is armed again by each reply. h100IsNewVersion decides the filter every folder
 * query uses.
 */
package com.jalvora.histor.ui.filebrowser.h100;

import android.content.Context;
import android.view.View;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.h100.FileCache.HSFileCacheManager;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.ui.filebrowser.common.HSH100AllBaseBrowser;
import com.jalvora.histor.utils.StringUtil;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;

/**
 * All files of an H100 whose firmware lists folders in one reply: the disks first, then each
 * folder as the shared H100 all-files page shows it. The folder list arrives whole through
 * queryMatched and is shown a page at a time.
 */
public class HSH100FileBrowser extends HSH100AllBaseBrowser {

    public HSH100FileBrowser(Context context) {
        super(context);
        initView();
        // The context must implement IDiskStatusChange, or this cast throws.
        callBackDiskStatusChange = (IDiskStatusChange) context;
        // Arms the one automatic reload that queryFailed may make after a disconnect.
        needRestart = true;
    }

    @Override
    public void onResume() {
        // The disk list is fetched on the first resume; later resumes bring it back at the root.
        if (!onResume) {
            callBackViewChange.setTitle(mContext.getString(R.string.all));
            loadDiskData();
            onResume = true;
        } else if (mDiskList.size() > 0 && currentPath.equals(rootPath)) {
            showDiskView();
        }
        HSFileCacheManager.getInstance().initDocCheck(mContext);
    }

    /**
     * Both reload paths and the disconnect retry take their filter from here, so folder queries
     * always match the firmware kind detected.
     */
    private HSFileManager.FileTypeFilter listFilter() {
        return h100IsNewVersion ? HSFileManager.FileTypeFilter.NEW_H_ALL : HSFileManager.FileTypeFilter.H_ALL;
    }

    @Override
    public void resetDataRefresh() {
        // "/" shows the disk list, not a folder, so there is nothing to reload.
        if (!currentPath.equals("/")) {
            loadData(new File(currentPath), listFilter());
        }
    }

    /**
     * Pull-to-refresh reload: like resetDataRefresh but through loadDataWithoutLoadstart, and
     * likewise skipped at "/".
     */
    @Override
    protected void refreshBecauseOfSwipeRefresh() {
        if (!currentPath.equals("/")) {
            loadDataWithoutLoadstart(new File(currentPath), listFilter());
        }
    }

    @Override
    public void queryMatched() {
        super.queryMatched();
        // Every reply re-arms the disconnect retry, so each later disconnect again gets one retry.
        needRestart = true;
        // A new list holding the reply's items, so later changes to mData's own list do not alter
        // the pages being served.
        cacheList = new ArrayList<>(mData.getFileItems());
        KLog.e(TAG, "queryMatched " + cacheList.size());
        // An empty folder ends here: loading state is cleared, fileItems is emptied so no old rows
        // remain, and the no-data view with a count of 0 replaces showData.
        if (cacheList.size() == 0) {
            LoadFinish();
            isRefreshing = false;
            fileItems = new ArrayList<>();
            loadNoData(R.mipmap.load_no_data, R.string.load_no_data);
            callBackViewChange.setFileCount(0);
            callBackViewChange.editDisable(false);
            return;
        }
        showData();
    }

    @Override
    public void queryFailed(boolean isDisconnect) {
        super.queryFailed(isDisconnect);
        // One automatic retry after a broken connection, then the failure view.
        if (isDisconnect && needRestart && !currentPath.equals("/")) {
            // Cleared before the reload, so a second disconnect goes to the failure view instead
            // of retrying again.
            needRestart = false;
            loadDataWithoutLoadstart(new File(currentPath), listFilter());
        } else {
            loadDataFail(false);
        }
    }

    @Override
    protected void loadMoreData() {
        // Appends the next page of the cached reply after the rows already shown.
        int shown = fileItems.size();
        // Example: 40 rows shown, pagesize 30, 55 cached: end is 55 and rows 40..54 are added.
        // With all 55 shown, end equals shown and nothing happens.
        int end = Math.min(shown + pagesize, cacheList.size());
        if (shown >= end) {
            return;
        }
        for (int i = shown; i < end; i++) {
            fileItems.add(cacheList.get(i));
        }
        mFileListAdapter.refresh(fileItems);
        // Receives the whole cached reply, not only the rows shown.
        getCategoryFilePath(cacheList);
    }

    @Override
    protected void showData() {
        LoadFinish();
        setSwipRefreshLayoutRefreshing(false);
        isRefreshing = false;
        // A fresh first page: rows from an earlier folder are dropped, and at most pagesize rows
        // show until loadMoreData adds more.
        fileItems = new ArrayList<>();
        for (int i = 0; i < cacheList.size() && i < pagesize; i++) {
            fileItems.add(cacheList.get(i));
        }
        mExternalDeviceList.setVisibility(View.GONE);
        mFileRecycler.setVisibility(View.VISIBLE);
        mLoadDataTipsLayout.setVisibility(View.GONE);
        mFileListAdapter.refresh(fileItems);

        // The root gets the all-files title, the disk's own folder its disk name after the disk
        // bean is passed to the context, and any other folder its converted folder name.
        if (currentPath.equals(rootPath)) {
            callBackViewChange.setTitle(mContext.getString(R.string.all));
        } else if (currentPath.equals(diskPath) && diskListBean != null) {
            callBackDiskStatusChange.sendDiskBean(diskListBean);
            callBackViewChange.setTitle(StringUtil.getHDiskName(mContext, diskListBean));
        } else {
            callBackViewChange.setTitle(StringUtil.covertSystemFileName(mContext, currentPath, new File(currentPath).getName()));
        }
        // The count is the full reply size, not the rows shown, and it is left unchanged at the
        // disk's own folder.
        if (!currentPath.equals(diskPath)) {
            callBackViewChange.setFileCount(cacheList.size());
        }
        getCategoryFilePath(cacheList);
        callBackViewChange.editDisable(false);
    }

    @Override
    public int getDataCount() {
        return cacheList.size();
    }
}
