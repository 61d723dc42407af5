/*
 * Shows one folder of the device's full file tree as a paged list, with disk entries at the root.
 * A load starts in loadData or resetDataRefreshWithoutLoadstart, which set isFirstLoad. The file
 * manager then calls dataReceived with batches that pile up in cacheList, and showData copies up
 * to one page of them into fileItems, the list the adapter shows. Later pages move from cacheList
 * to fileItems through loadMoreData, fired by a drag at the end of the list or by the fast
 * scroller nearing it. dateReceiveCount reports the total and handles an empty folder, and
 * sendProgress updates the decompress progress of a shown item in place.
 */
package com.jalvora.histor.ui.filebrowser.h100i;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.h100.FileCache.HSFileCacheManager;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.transferlist.onlinedecompress.DecompressBean;
import com.jalvora.histor.transferlist.onlinedecompress.DecompressManager;
import com.jalvora.histor.ui.activities.HSFileActivity;
import com.jalvora.histor.ui.adapters.h100.HSFileListAdapter;
import com.jalvora.histor.ui.filebrowser.common.HSH100AllBaseBrowser;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.StringUtil;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;

public class HSH100IAllBrowser extends HSH100AllBaseBrowser implements HSFileManager.OnDataReceive,
        VerticalRecyclerViewFastScroller.OnPositionListener, DecompressManager.DecomperessProgressInf, HSFileListAdapter.ChangeListener {

    /**
     * Taken from getFastScroll in each constructor; showData passes it the cacheList size and
     * current path, and only the one-argument constructor registers this browser as its position
     * listener.
     */
    private VerticalRecyclerViewFastScroller fastScroller;
    //call for first load dat
    boolean isFirstLoad = true;
    private String TAG = this.getClass().getSimpleName();
    /**
     * Set only by the five-argument constructor. Together with isFromSearch and isFromTask it
     * makes the root title show fileName instead of the "all" string; isBT also does so when the
     * count reported for the root is zero.
     */
    private boolean isBT = false;
    /**
     * Also makes the special count value in dateReceiveCount end the activity with a result
     * instead of showing a dialog.
     */
    private boolean isFromSearch = false;
    /**
     * Also puts the adapter into edit status 1 when the browser is built.
     */
    private boolean isFromTask = false;
    private String fileName = "";

    public HSH100IAllBrowser(Context context) {
        super(context);

        // The context must be an Activity that implements IDiskStatusChange; both casts throw
        // ClassCastException otherwise.
        mContext = (Activity) context;
        initView();
        callBackDiskStatusChange = (IDiskStatusChange) context;
        fastScroller = getFastScroll();
        needRestart = true;
        mFileManager.setmOnDataReceive(this);
        fastScroller.setPositionListener(this);
        mFileListAdapter.setChangeListener(this);
        // Decompress progress for this browser arrives in sendProgress; the five-argument
        // constructor does not make this registration.
        DecompressManager.getInstance().setDecomperssInf(this);

        // Loads the next page when a drag starts while the last adapter item is visible and the
        // last scroll moved down. onScrolled records that direction in isSlidingToLast, so a drag
        // at the end after scrolling up loads nothing.
        mFileRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && linearLayoutManager.findLastVisibleItemPosition() == (linearLayoutManager.getItemCount() - 1) && isSlidingToLast) {
                    KLog.e(TAG, "loadMoreData");
                    loadMoreData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    isSlidingToLast = true;
                } else {
                    isSlidingToLast = false;
                }
            }
        });

    }

    public HSH100IAllBrowser(Context context, boolean isFromSearch, boolean isBT, boolean isFromTask, String fileName) {
        super(context);
        mContext = (Activity) context;
        this.isBT = isBT;
        this.isFromSearch = isFromSearch;
        this.isFromTask = isFromTask;
        this.fileName = fileName;
        initView();
        callBackDiskStatusChange = (IDiskStatusChange) context;
        fastScroller = getFastScroll();
        needRestart = true;
        mFileManager.setmOnDataReceive(this);
        mFileListAdapter.setChangeListener(this);
        if (isFromTask) {
            mFileListAdapter.setEditStatus(1);
        }
        // Same end-of-list paging rule as the one-argument constructor.
        mFileRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && linearLayoutManager.findLastVisibleItemPosition() == (linearLayoutManager.getItemCount() - 1) && isSlidingToLast) {
                    KLog.e(TAG, "loadMoreData");
                    loadMoreData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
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
        // Goes through loadDataWithoutLoadstart, which here skips LoadStart and the list and view
        // clearing done by loadData. isFirstLoad still makes the first new batch replace the old
        // lists.
        resetDataRefreshWithoutLoadstart();
    }

    @Override
    public void onResume() {
        // The first resume sets the title and loads the disk list; later resumes only bring back
        // the disk view when disks are known and the browser is at the root.
        if (!onResume) {
            callBackViewChange.setTitle(mContext.getString(R.string.all));

            loadDiskData();
            onResume = true;
        } else {
            if (mDiskList.size() > 0 && currentPath.equals(rootPath)) {
                showDiskView();
            }
        }
        HSFileCacheManager.getInstance().initDocCheck(mContext);
        selectItemAnim();
    }

    @Override
    protected void loadData(File f, HSFileManager.FileTypeFilter fileType) {

        // Both lists start empty and isFirstLoad is set before super.loadData, so batches for the
        // new folder are not appended to the old folder's items; the adapter and swipe layout get
        // the new path first.
        fileItems = new ArrayList<>();
        mFileRecycler.removeAllViews();
        cacheList = new ArrayList<>();
        LoadStart();
        isReceive = false;
        KLog.e(TAG, "loadData  " + f.getAbsolutePath());
        mFileListAdapter.setCurrentPath(f.getAbsolutePath());
        swipeRefreshLayout.setCurrentPath(f.getAbsolutePath());
        isFirstLoad = true;
        super.loadData(f, fileType);

    }

    @Override
    public void resetDataRefresh() {
        if (cacheList != null && cacheList.size() != 0) {
            cacheList = new ArrayList<>();
        }
        Log.e(TAG, "resetDataRefresh: " + currentPath);
        // The "/" path is not reloaded; both refresh methods return without a request there.
        if (!currentPath.equals("/")) {
            loadData(new File(currentPath), HSFileManager.FileTypeFilter.NEW_H_ALL);
        }
    }

    public void resetDataRefreshWithoutLoadstart() {
        // isFirstLoad is the only list state reset here, so dataReceived drops the old lists when
        // the first new batch arrives.
        isFirstLoad = true;
        Log.e(TAG, "resetDataRefresh: " + currentPath);
        if (!currentPath.equals("/")) {
            loadDataWithoutLoadstart(new File(currentPath), HSFileManager.FileTypeFilter.NEW_H_ALL);
        }
    }

    @Override
    public void loadDataWithoutLoadstart(File f, HSFileManager.FileTypeFilter fileType) {
        isReceive = false;
        KLog.e(TAG, "loadData  " + f.getAbsolutePath());
        super.loadDataWithoutLoadstart(f, fileType);

    }

    @Override
    protected void loadMoreData() {
        // Copies the next page from cacheList into fileItems, or the rest if less than a page is
        // left. With a page size of 50, 50 items shown and 120 cached, it adds items 50 to 99; the
        // next call adds 100 to 119, and after that a call adds nothing. Inserted ranges are
        // notified one position past the fileItems index, the same offset sendProgress uses.
        mCurrentCount = fileItems.size();
        if (mCurrentCount + pagesize <= cacheList.size()) {
            for (int i = mCurrentCount; i < mCurrentCount + pagesize; i++) {
                fileItems.add(cacheList.get(i));
            }
            mFileListAdapter.notifyItemRangeInserted(mCurrentCount + 1, fileItems.size() - mCurrentCount);
            getCategoryFilePath(cacheList);
        } else {
            for (int i = mCurrentCount; i < cacheList.size(); i++) {
                fileItems.add(cacheList.get(i));
            }
            mFileListAdapter.notifyItemRangeInserted(mCurrentCount + 1, fileItems.size() - mCurrentCount);
            getCategoryFilePath(cacheList);
        }
    }

    /**
     * Fills fileItems from cacheList, starting at the current fileItems size. A full cache fills up
     * to one page; a smaller cache is copied to its end.
     */
    private void initData() {
        // Trace: with a page size of 50 and a first batch of 30, this copies items 0 to 29; if a
        // second batch brings cacheList to 80, showData calls it again and it copies items 30 to
        // 49.
        if (pagesize <= cacheList.size()) {
            for (int i = fileItems.size(); i < pagesize; i++) {
                fileItems.add(cacheList.get(i));
            }
        } else {
            for (int i = fileItems.size(); i < cacheList.size(); i++) {
                fileItems.add(cacheList.get(i));
            }
        }
    }

    @Override
    public void dataReceived(ArrayList<HSFileItemForOperation> list) {
        //The first batch of a new load starts with fresh lists.
        if (isFirstLoad) {
            cacheList = new ArrayList<>();
            fileItems = new ArrayList<>();
            isFirstLoad = false;
        }
        KLog.e(TAG, "dataReceived: " + list.size());
        if (list != null && list.size() != 0) {
            // Later batches of the same load are appended here, and an empty batch still reaches
            // showData, so the loading state ends.
            cacheList.addAll(list);
        }
        showData();
    }

    @Override
    protected void showData() {
        LoadFinish();
        KLog.i("zyq", "dataReceived");
        setSwipRefreshLayoutRefreshing(false);
        isRefreshing = false;
        // In export mode the view is told the data is still incomplete; dateReceiveCount sends
        // true once the total arrives.
        if (HSApplication.isExport) {
            callBackViewChange.sendAllDataIsReceive(false);
        }

        if (fastScroller != null) {
            fastScroller.onAdapterDataChange(cacheList.size(), currentPath);
        }

        // fileItems is filled here only up to the first page. Larger results are shown page by
        // page through loadMoreData.
        if (fileItems.size() < pagesize) {
            initData();
            if (currentPath.equals(diskPath)) {
                if (diskListBean != null) {
                    callBackDiskStatusChange.sendDiskBean(diskListBean);
                }
            }
        }

        mFileRecycler.setVisibility(View.VISIBLE);
        mLoadDataTipsLayout.setVisibility(View.GONE);
        // The adapter gets the whole fileItems list on each batch, not only the new range.
        mFileListAdapter.refresh(fileItems);

        // Title: at the root, fileName when browsing from BT, search or a task and the "all"
        // string otherwise; at the disk path, the disk name when diskListBean is set; anywhere
        // else, a name built from the folder's last path segment.
        if (currentPath.equals(rootPath)) {
            if (isBT || isFromSearch || isFromTask) {
                callBackViewChange.setTitle(fileName);
            } else {
                callBackViewChange.setTitle(mContext.getString(R.string.all));
            }
        } else if (currentPath.equals(diskPath)) {
            if (diskListBean != null) {
                callBackDiskStatusChange.sendDiskBean(diskListBean);
                callBackViewChange.setTitle(StringUtil.getHDiskName(mContext, diskListBean));
            }
        } else {
            callBackViewChange.setTitle(StringUtil.covertSystemFileName(mContext, currentPath, new File(currentPath).getName()));
        }
        getCategoryFilePath(fileItems);
        callBackViewChange.editDisable(false);
        if (HSApplication.isExport) {
            setAllSelected(false, true);
        }

        // Attribute 13 is the value sendProgress gives an item while its decompress status is
        // non-zero. Each shown item that has it calls initLongConnect, so the call repeats once
        // per such item.
        for (HSFileItemForOperation _info : fileItems) {
            if (13 == _info.getFileItem().getFile_attr()) {
                DecompressManager.getInstance().initLongConnect();
            }
        }

    }

    @Override
    public void dateReceiveCount(int setFileCount) {
        // Called with the total count after the batches; it stops the refresh spinner and sets
        // isReceive before reporting the count.
        KLog.e(TAG + "dateReceiveCount  " + cacheList.size());
        KLog.i("zyq", "dataReceiveCount");
        setSwipRefreshLayoutRefreshing(false);
        isReceive = true;

        if (isBT && setFileCount == 0 && currentPath.equals(rootPath)) {
            callBackViewChange.setTitle(fileName);
        }
        if (!TextUtils.isEmpty(HSApplication.HIGHLIGHT_PATH)) {
            selectItemAnim();
        }

        if (isReceive) {
            if (HSApplication.isExport) {
                callBackViewChange.sendAllDataIsReceive(true);
            }

            // At the disk path the disk bean is sent in place of a file count.
            if (currentPath.equals(diskPath)) {
                callBackDiskStatusChange.sendDiskBean(diskListBean);
            } else {
                callBackViewChange.setFileCount(setFileCount);
            }
        }


        // A zero or negative count shows the empty view, sets the count to 0 and drops both lists,
        // so later paging and footer counts see nothing.
        if (setFileCount <= 0) {
            loadNoData(R.mipmap.load_no_data, R.string.load_no_data);
            callBackViewChange.setFileCount(0);
            callBackViewChange.editDisable(false);//如果是空目录，不可编辑
            cacheList = new ArrayList<>();
            fileItems = new ArrayList<>();
        }

        //检测设备外部权限是否开启
        if (setFileCount == 1192977) {
            // For this count value, a browser opened from search returns RESULT_OK with
            // "query_fail" set to the same value and finishes. Inside HSFileActivity it shows a
            // dialog with the no_external_permission text, and its button recreates the activity.
            // Other hosts get neither.
            if (isFromSearch) {
                Intent intent = new Intent();
                intent.putExtra("query_fail", 1192977);
                mContext.setResult(Activity.RESULT_OK, intent);
                mContext.finish();
            } else if (mContext instanceof HSFileActivity) {
                DialogUtil.memoryMessage(mContext, 0, StringDeviceUitl.getStringByDevice(R.string.no_external_permission, -1), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.recreate();
                        dialog.dismiss();
                        DialogUtil.unReactiveDialog = null;
                    }
                });
            }
        }
    }


    /**
     * Counts folders and files over all of cacheList, not only the shown page, and writes them to
     * the footer. Folders with double backup status 2, 3, 6 or 7 count only while the adapter
     * shows mirrors. Example: 3 plain folders, 1 folder of status 2 and 5 files give 3 folders and
     * 5 files with mirrors hidden, and 4 and 5 with them shown.
     */
    private void showFileCount() {
        int files = 0;
        int root = 0;
        for (HSFileItemForOperation item : cacheList) {
            HSFileItem hsFileItem = item.getFileItem();
            if (hsFileItem.isDirectory()) {
                if (hsFileItem.getDouble_backup_status() == 2
                        || hsFileItem.getDouble_backup_status() == 3
                        || hsFileItem.getDouble_backup_status() == 7
                        || hsFileItem.getDouble_backup_status() == 6) {
                    if (mFileListAdapter.isShowMirror()) {//显示镜像或者私有文件夹中的root值加一
                        root++;
                    }
                } else {
                    root++;
                }
            } else {
                files++;
            }
        }
        setFooterViewFileNum(root, files);
    }

    @Override
    public void onChange() {
        showFileCount();
    }

    @Override
    public int getDataCount() {
        // Returns the loaded total, which can exceed the number of items shown.
        return cacheList.size();
    }

    @Override
    public void queryFailed(boolean auth) {
        KLog.i("zyq", "queryFailed");
        // Stops the refresh spinner and shows the load-failure view.
        setSwipRefreshLayoutRefreshing(false);
        loadDataFail(false);
    }

    @Override
    public void onPosition(int postion) {
        // Loads more when the fast scroller lands in the last nine positions of a list longer than
        // 10. With 30 adapter items, positions 21 to 29 trigger it and position 20 does not.
        int num = mFileListAdapter.getItemCount();
        if (postion <= num - 1 && num > 10 && postion > num - 10) {
            KLog.e(TAG, "loadMoreData");
            loadMoreData();
        }
    }


    @Override
    public void sendProgress(DecompressBean.ZipBean zipBean) {
        // Updates only the first shown item whose path matches the archive; items still waiting in
        // cacheList are not touched.
        for (int i = 0; i < fileItems.size(); i++) {
            if (zipBean.getPath().equals(fileItems.get(i).getFileItem().getFilePath())) {

                if (zipBean.getSt() != 0) {
                    fileItems.get(i).getFileItem().setFile_attr(13);
                }
                // Progress is nc as a percentage of tc, and 0 when tc is 0 or nc exceeds tc. With
                // nc 3 and tc 4 it is 75.
                if (zipBean.getNc() > zipBean.getTc() || zipBean.getTc() == 0) {
                    fileItems.get(i).getFileItem().setZipProgress(0);
                } else {
                    fileItems.get(i).getFileItem().setZipProgress(((float) zipBean.getNc() / (float) zipBean.getTc()) * 100);
                }
                KLog.e("ZIP_progress", fileItems.get(i).getFileItem().getZipProgress());


                // Notifies a partial change with the zip tag at i + 1, the adapter position used
                // for fileItems index i.
                mFileListAdapter.notifyItemChanged(i + 1, HSFileListAdapter.ZIP_PARTLY_REFRESH_TAG);

                // Statuses 0 and -1 reset the attribute to 0 after the notify call, so the next
                // showData does not call initLongConnect for this item.
                if (0 == zipBean.getSt() || -1 == zipBean.getSt()) {
                    fileItems.get(i).getFileItem().setFile_attr(0);
                }
                break;
            }
        }
    }
}
