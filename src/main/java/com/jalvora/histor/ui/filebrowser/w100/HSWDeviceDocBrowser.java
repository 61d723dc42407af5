/*
 * Browses documents on a network storage device. It fetches the device's disk list over HTTP and
 * shows it as a list or grid. Once a mounted disk is picked, it lists that disk's folders through
 * the inherited loadData into list or grid adapters. Navigation state lives in currentPath,
 * rootPath, diskPath and the isDiskClick/isFileClick flags, which goBack, isRoot, onResume and
 * queryMatched all read to choose between the disk view and folder contents. Tapping a file
 * downloads it into the app cache behind a progress dialog fed through a Handler, then opens it
 * with an external app, while edit-mode selections are mirrored into the application-wide
 * operation list.
 */
package com.jalvora.histor.ui.filebrowser.w100;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSDiskList;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.interfaces.DiskBean;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.ShowDiskDataAbs;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.ui.adapters.w100.HSWDeviceDiskGridAdapter;
import com.jalvora.histor.ui.adapters.w100.HSWDeviceDiskListAdapter;
import com.jalvora.histor.ui.core.common.FileComparator;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.view.HSDocDownloadDialog;
import com.jalvora.histor.ui.view.PathHorizontalLayout;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * W100文档模块;
 */
public class HSWDeviceDocBrowser extends HSFileBrowser implements ShowDiskDataAbs {
    private TextView tvReload;
    private TextView tvLoadTip;
    private RelativeLayout mLoadDataTipsLayout;
    private ImageView imgLoadTip;
    /**
     * Both start as "/". showDiskData resets rootPath to the parent of the chosen disk's path
     * (disk path /mnt/sda1 gives /mnt), so currentPath equal to rootPath means the disk list
     * level.
     */
    private String currentPath = "/", rootPath = "/";
    /**
     * The chosen disk's path with a trailing slash, e.g. /mnt/sda1/. currentPath must carry the
     * same trailing slash for the equality checks in queryMatched and goBack to match it.
     */
    private String diskPath;

    private HSWDeviceDiskListAdapter mDeviceDiskListAdapter;
    private HSWDeviceDiskGridAdapter mDeviceDiskGridAdapter;
    private HSDiskList.DiskListBean diskListBean;
    /**
     * Disks shown in the disk view, with the external_disk 0 entries first and the others after.
     * DiskItemClickListener indexes this list directly, so its order must match the adapters built
     * from it.
     */
    private List<HSDiskList.DiskListBean> mDiskList = new ArrayList<>();
    /**
     * Scratch lists that loadDiskData uses only while splitting a response by the external_disk
     * flag.
     */
    private ArrayList<HSDiskList.DiskListBean> mInternalDiskList = new ArrayList<>();
    private ArrayList<HSDiskList.DiskListBean> mExternalDiskList = new ArrayList<>();

    /**
     * Both are read once from shared preferences in the constructor, so later changes to the
     * stored values are not seen by this instance.
     */
    private String w100AccessToken;
    private String saveGateway;
    private PathHorizontalLayout mPathLayout;
    private ListView mExternalDeviceList;//设备列表;
    private GridView mExternalDeviceGrid;//设备列表;
    private LinearLayout mExternalDevice;
    private LinearLayout mContent; // 内容;

    private RelativeLayout mLoadLayout; // 加载布局;
    private ImageView mLoadImg;
    private AnimationDrawable animaition;
    private TextView mLoadTv;

    private ListView mListView; // 文件列表;
    private GridView mGridView; // 文件网格;

    private boolean onResume = false;
    /**
     * When set, one flag is always the negation of the other, except at the root level, where
     * goBack clears both. isRoot and onResume use them to tell a disk root from a subfolder.
     */
    private boolean isFileClick = false, isDiskClick = false; //文件被点击,硬盘被点击;
    private Boolean load = false;// 是否加载完成中;
    private Boolean isCancel = false, goBack = false; // 是否被取消;
    /**
     * Becomes true after the first disk list response with a non-empty list. Until then,
     * showDiskView only passes false to shouldHideView.
     */
    private boolean hasDiskView = false;
    private HSDocDownloadDialog docDownloadDialog;
    /**
     * Message.what for download updates. arg1 carries a progress of 0 to 100, -1 for failure or
     * 101 for completion, so the completion marker can never collide with a clamped percentage.
     */
    private static final int DOWNLOADDOC = 22222;//进度条

    private IDiskStatusChange diskStatusChange;

    /**
     * The context must implement IDiskStatusChange, otherwise the cast throws ClassCastException
     * during construction.
     */
    public HSWDeviceDocBrowser(Context context) {
        super(context);
        diskStatusChange = (IDiskStatusChange) context;
        initView();
        mViewMode = HSFileManager.ViewMode.LISTVIEW;//默认列表;
        mSortMode = HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP;//默认名称排序;

        w100AccessToken = (String) SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
        saveGateway = (String) SharedPreferencesUtil.getParam(mContext, "saveGateway", "");
    }

    /**
     * 初始化界面;
     */
    private void initView() {
        mView = mInflater.inflate(R.layout.wdevice_file_browser, null);
        mPathLayout = mView.findViewById(R.id.path_layout);
        mExternalDevice = mView.findViewById(R.id.external_device);
        mContent = mView.findViewById(R.id.content);

        mExternalDeviceList = mView.findViewById(R.id.external_device_list);
        mExternalDeviceGrid = mView.findViewById(R.id.external_device_grid);
        mListView = mView.findViewById(R.id.content_list);
        mGridView = mView.findViewById(R.id.content_grid);
        // 加载布局;
        mLoadLayout = mView.findViewById(R.id.load_layout);
        mLoadTv = mView.findViewById(R.id.load_tv);
        mLoadImg = mView.findViewById(R.id.load_img);
        // Both overlay layouts start hidden. loadStart, loadDataFail, loadNoData and CloudOffline
        // switch between them and the content.
        mLoadLayout.setVisibility(View.GONE);


        //加载数据异常;
        mLoadDataTipsLayout = mView.findViewById(R.id.ll_tip_layout);
        imgLoadTip = mView.findViewById(R.id.img_load_tip);
        tvLoadTip = mView.findViewById(R.id.tv_load_tip);
        tvReload = mView.findViewById(R.id.tv_reload);
        mLoadDataTipsLayout.setVisibility(View.GONE);
    }

    /**
     * 加载数据中;
     */
    public void loadStart() {
        // Resets the host's file count to zero and hides every other layout, so only the loading
        // GIF is visible. load stays true until loadFinish, loadNoData or CloudOffline clears it.
        callBackViewChange.setFileCount(0);//隐藏完成;
        load = true; // 加载中;
        mLoadDataTipsLayout.setVisibility(View.GONE);

        mExternalDevice.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE); // 内容;
        mLoadLayout.setVisibility(View.VISIBLE); // 加载布局;
        // The SOURCE strategy keeps the original GIF data in Glide's disk cache, so later loads of
        // the same resource read it from disk.
        Glide.with(mContext).load(R.mipmap.loading).asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mLoadImg);
    }

    /**
     * 加载完成;
     */
    public void loadFinish() {
        load = false; // 加载完成;
        // hideDiskView makes the content layout visible, so the finished listing replaces both the
        // spinner and the disk view.
        hideDiskView();
        // Removes the GIF so the hidden ImageView holds no drawable.
        mLoadImg.setImageResource(0); // 设置为空;
        mLoadLayout.setVisibility(View.GONE);
    }


    /**
     * 加载数据失败;
     */
    private void loadDataFail() {
        // Unlike loadNoData, this leaves load unchanged. The reload text is hidden, so the failure
        // view offers no retry.
        mExternalDevice.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE); // 内容;
        mLoadLayout.setVisibility(View.GONE);

        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.load_fail);
        tvLoadTip.setText(mContext.getString(R.string.load_data_fail));
        callBackViewChange.setFileCount(0);//隐藏完成;
        tvReload.setVisibility(View.GONE);
    }


    /**
     * 加载无数据的问题显示;
     */
    public void loadNoData(int imgResource, int strResource) {
        // Shows the tips layout with the caller's image and string resources, e.g. load_no_data
        // from queryMatched when a folder is empty.
        load = false; // 加载完成;
        mExternalDevice.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE); // 内容;
        mLoadLayout.setVisibility(View.GONE); // 加载布局;

        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(imgResource);
        tvLoadTip.setText(mContext.getString(strResource));
        callBackViewChange.setFileCount(0);

        tvReload.setVisibility(View.GONE);
    }


    /**
     * 设备离线;
     */
    public void CloudOffline() {
        // Reuses the loading layout rather than the tips layout. It replaces the GIF with a static
        // offline image and shows non-clickable text in the secondary colour.
        load = false; // 加载完成;
        mExternalDevice.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE); // 内容;
        mLoadLayout.setVisibility(View.VISIBLE); // 加载布局;

        mLoadImg.setImageResource(R.mipmap.offline);
        mLoadImg.setBackgroundResource(0);
        mLoadTv.setText(mContext.getString(R.string.w100_offline)); // 文字;
        mLoadTv.setClickable(false); // 不可点击;
        mLoadTv.setTextColor(mView.getResources().getColor(R.color.common_sub_text)); // 字体颜色;
        callBackViewChange.setFileCount(0);
    }

    /**
     * 设置是否编辑模式
     */
    @Override
    public void setEdit(boolean edit) {
        // Both adapters are refreshed whatever the view mode, so switching modes later shows the
        // same edit state.
        isEdit = edit;
        mWDeviceFileGridAdapter.refresh(mData, isEdit);
        mWDeviceFileListAdapter.refresh(mData, isEdit, false);
    }

    @Override
    public Boolean getEdit() {
        return isEdit;
    }

    /**
     * 重置数据返回刷新;
     */
    @Override
    public void resetDataRefresh() {
        // At the root level nothing is reloaded, because that level shows the disk list rather than a folder.
        if (!currentPath.equals(rootPath)) {
            loadData(new File(currentPath), HSFileManager.FileTypeFilter.W_DOCUMENT);
            mPathLayout.setFilePath(currentPath);
        }
    }

    /**
     * 设置全部选择/不选择
     */
    @Override
    public void setAllSelected(boolean selectAll, boolean value) {
        // With selectAll false, edit mode stays on and every item is added to the operation list.
        // With selectAll true, edit mode turns off and that list is cleared. Only value sets each
        // item's selected flag.
        isEdit = !selectAll;
        if (mData != null) {
            for (int i = 0; i < mData.getFileItems().size(); i++) {
                mData.getFileItems().get(i).getFileItem().setSelected(value);
                if (isEdit) {
                    HSApplication.getInstance().addFileItem(mData.getFileItems().get(i));
                } else {
                    HSApplication.getInstance().clearFileItem();
                }
            }
            mWDeviceFileListAdapter.refresh(mData, isEdit, false);
            mWDeviceFileGridAdapter.refresh(mData, isEdit);
        }
        // This is sent even when mData is null, so the host always gets the current size of the
        // operation list.
        callBackViewChange.SendMessageSelectCount(HSApplication.getInstance()
                .getmDataForOperation().getFileItems().size());
    }

    @Override
    public int getDataCount() {
        // Expects mData to be loaded, since it is read without a null check.
        return mData.getFileItems().size();
    }

    @Override
    protected void refreshListAdapter() {

    }

    @Override
    protected void refreshGridAdapter() {

    }

    @Override
    protected void loadData(File folder, HSFileManager.FileTypeFilter filter) {
        // Every folder load first switches to the spinner, and the inherited loadData then lists
        // the folder with the given filter.
        loadStart();
        super.loadData(folder, filter);
    }

    //获取硬盘列表(内置硬盘在前,外接硬盘在后);
    public void loadDiskData() {
        // Nothing is requested when no gateway address is stored, which leaves whatever loadStart
        // showed on screen.
        if(saveGateway!=null&&saveGateway.length()>0){
            Map<String, String> map = new HashMap<>();
            // The query sends the stored access token and action get_space to the gateway's quota
            // endpoint.
            map.put("access_token", w100AccessToken);
            map.put("action", "get_space");
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/quota", map, new GsonResponseHandler<HSDiskList>() {
                @Override
                public void onSuccess(int statusCode, HSDiskList response) {
                    // mDiskList is always the concatenation of the two split lists, so when it is
                    // empty they are empty too. Without this clear, a reload from goBack would
                    // append duplicates.
                    if (mDiskList.size() > 0) {
                        mDiskList.clear();
                        mInternalDiskList.clear();
                        mExternalDiskList.clear();
                    }
                    // 加载完成;
                    // 展示;
                    mLoadLayout.setVisibility(View.GONE);
                    Log.d("jwfgetspace", "onSuccess: fielBrowser statusCode " + statusCode + "  response " + response.toString() + "saveGateway: " + saveGateway);
                    List<HSDiskList.DiskListBean> response1 = response.getDisk_list();

                    // A null disk_list ends here with the spinner already hidden and no other view
                    // shown.
                    if (response1 != null) {
                        Log.d("jwfgetspace", "onSuccess: fielBrowser mDiskList " + mDiskList.size() + " saveGateway: " + saveGateway);
                        if (response1.size() > 0) {
                            for (int i = 0; i < response1.size(); i++) {
                                // Example: A with external_disk 0, B with 1, and C with 0 but
                                // status DISK_STATUS_UMOUNTED give mDiskList [A, B]. C is dropped,
                                // and A leads because external_disk 0 entries are added first.
                                int external_disk = response1.get(i).getExternal_disk();
                                String status = response1.get(i).getStatus();
                                if(!Constants.DISK_STATUS_UMOUNTED.equals(status)){
                                    if (external_disk == 0) {
                                        mInternalDiskList.add(response1.get(i));
                                    } else {
                                        mExternalDiskList.add(response1.get(i));
                                    }
                                }
                            }
                            mDiskList.addAll(mInternalDiskList);
                            mDiskList.addAll(mExternalDiskList);
                            // New adapters are built on each response. showDiskView attaches the
                            // one that matches mViewMode.
                            mDeviceDiskListAdapter = new HSWDeviceDiskListAdapter(mContext, mDiskList);
                            mDeviceDiskGridAdapter = new HSWDeviceDiskGridAdapter(mContext, mDiskList);
                            // If every disk was filtered out, the flag is still set and the disk
                            // view shows an empty list. The toast below fires only when the
                            // response list itself is empty.
                            hasDiskView = true;
                            showDiskView();
                        } else {

                            Toast.makeText(mContext, mContext.getString(R.string.w100_no_sd), Toast.LENGTH_LONG).show();

                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    Log.d("jwfgetspace", "onFailure:statusCode  fielBrowser " + statusCode + "response" + error_msg.toString());
                    // After the shared failure handling, the failure tips layout replaces the
                    // spinner.
                    HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, error_msg);
                    loadDataFail();
                }
            });
        }

    }

    @Override
    public void showDiskData(DiskBean diskBean) {
        // The cast expects a bean taken from this browser's disk list.
        diskListBean = (HSDiskList.DiskListBean) diskBean;
        // A disk whose status is not mounted only updates diskListBean; no title, path or load
        // change follows.
        if (Constants.DISK_STATUS_MOUNTED.equals(diskBean.getStatus())) {
            callBackViewChange.setTitle(StringUtil.getWDiskName(mContext, diskBean));
            isDiskClick = true;
            isFileClick = !isDiskClick;
            // Example: disk path /mnt/sda1 gives diskPath /mnt/sda1/. File drops the trailing
            // slash, so the parent is /mnt, and both rootPath and currentPath become /mnt until
            // isRoot moves currentPath to diskPath.
            diskPath = diskBean.getDisk_path() + "/";
            currentPath = (new File(diskPath).getParentFile()).getAbsolutePath();
            rootPath = currentPath;
            mPathLayout.setFilePath(diskPath);
            // Loads the disk path without the trailing slash. queryMatched later titles the
            // listing with the disk name.
            loadData(new File(diskBean.getDisk_path()), HSFileManager.FileTypeFilter.W_DOCUMENT);
        }
    }

    public void setCurrentPath(String path) {
        // Overwrites only the path and leaves rootPath, diskPath and the click flags as they are,
        // so the caller must keep them consistent.
        currentPath = path;
    }

    @Override
    public void onResume() {
        // The first resume shows the spinner and requests the disk list. Later resumes only
        // restore the disk view, and only when disks were loaded.
        if (!onResume) {
            loadStart();
            loadDiskData();
            onResume = true;
        } else {
            if (mDiskList.size() > 0) {
                // With a disk or file opened, the disk view comes back only if navigation is at
                // rootPath, so an open folder keeps its listing.
                if(isDiskClick||isFileClick){
                    if(currentPath.equals(rootPath)){
                        showDiskView();
                    }
                }else{
                    showDiskView();
                }

            }
        }
    }

    /**
     * 按名称排序
     */
    @Override
    public void sortByName() {
        // The sort methods reorder mData in place without changing mSortMode. queryMatched
        // re-sorts by mSortMode, so a one-off order lasts only until the next load.
        Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP));
        toggleMode();
    }

    /**
     * 按名称排序
     */

    @Override
    public void sortByNameZ() {
        Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_NAME_DOWN));
        toggleMode();
    }

    /**
     * 按时间排序
     */
    @Override
    public void sortByTime() {
        Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP));
        toggleMode();
    }

    @Override
    public void sortByTimeZ() {
        Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN));
        toggleMode();
    }

    @Override
    public void sortTime() {
        // Uses the same comparator as sortByTime, so the two produce the same order;
        // sortReverseTime likewise matches sortByTimeZ.
        Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP));
        toggleMode();
    }

    @Override
    public void sortReverseTime() {
        Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN));
        toggleMode();
    }

    public void setViewMode() {
        // Only the file views are rebuilt here. The disk view follows the new mode the next time
        // showDiskView runs.
        if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
            mViewMode = HSFileManager.ViewMode.GRIDVIEW;
        } else {
            mViewMode = HSFileManager.ViewMode.LISTVIEW;
        }
        toggleMode();
    }

    @Override
    public void setSortMode(HSFileManager.SortMode sortMode) {
        // Only stored here; it takes effect at the next sort in queryMatched.
        this.mSortMode = sortMode;
    }

    @Override
    public HSFileManager.SortMode getSortMode() {
        return mSortMode;
    }

    @Override
    public HSFileManager.ViewMode getViewMode() {
        return mViewMode;
    }

    /**
     * 列表和网格切换
     */
    @Override
    protected void toggleMode() {
        // Fresh click listeners are attached on each call. Grid mode also detaches the list
        // adapter, while list mode leaves the grid adapter attached but hidden.
        switch (mViewMode) {
            case LISTVIEW:
                mListView.setVisibility(View.VISIBLE);
                mListView.setAdapter(mWDeviceFileListAdapter);
                mListView.setOnItemClickListener(new FileItemClickListener());
                mListView.setOnItemLongClickListener(new FileItemLongClickListener());
                mGridView.setVisibility(View.GONE);
                break;
            case GRIDVIEW:
                mGridView.setVisibility(View.VISIBLE);
                mGridView.setAdapter(mWDeviceFileGridAdapter);
                mGridView.setOnItemClickListener(new FileItemClickListener());
                mGridView.setOnItemLongClickListener(new FileItemLongClickListener());
                mListView.setVisibility(View.GONE);
                mListView.setAdapter(null);
                break;
        }
    }

    @Override
    public void queryFailed(boolean ifHasMedia) {
        loadDataFail();
    }

    @Override
    public void queryMatched() {
        // Titles change only when a disk was picked and the folder has items. A disk root sends
        // its bean to the host and shows the disk name. diskPath itself shows the document title,
        // and deeper folders show their own name and item count.
        mLoadDataTipsLayout.setVisibility(View.GONE);
        if (diskListBean != null) {
            if (mData.getFileItems().size() > 0) {
                if (isDiskClick) {
                    diskStatusChange.sendDiskBean(diskListBean);
                    callBackViewChange.setTitle(StringUtil.getWDiskName(mContext, diskListBean));
                } else {
                    if (currentPath.equals(diskPath)) {
                        callBackViewChange.setTitle(mContext.getString(R.string.doc));
                    } else {
                        callBackViewChange.setFileCount(mData.getFileItems().size());
                        callBackViewChange.setTitle(new File(currentPath).getAbsoluteFile().getName());
                    }
                }
            }
        }
        // An empty folder shows the no-data tips instead of the list and leaves the adapters
        // untouched.
        if (mData.getFileItems().size() == 0) {
            loadNoData(R.mipmap.load_no_data, R.string.load_no_data);
        } else {
            toggleMode();
            // The adapter is attached first and notified after sorting, so the visible view
            // redraws in mSortMode order.
            Collections.sort(mData.getFileItems(), new FileComparator(mSortMode));
            if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
                mWDeviceFileListAdapter.notifyDataSetChanged();
            } else {
                mWDeviceFileGridAdapter.notifyDataSetChanged();
            }
            loadFinish();
        }
    }

    @Override
    public void hideDiskView() {
        // Switches from the disk view to content and passes false to shouldHideView, the opposite
        // of showDiskView.
        mExternalDevice.setVisibility(View.GONE);
        mContent.setVisibility(View.VISIBLE); // 内容;

        callBackViewChange.shouldHideView(false);
    }

    @Override
    public void showDiskView() {
        // Without a loaded disk list, nothing is shown here and the host only gets
        // shouldHideView(false).
        if (hasDiskView) {
            mExternalDevice.setVisibility(View.VISIBLE);
            mLoadDataTipsLayout.setVisibility(View.GONE);
            mContent.setVisibility(View.GONE); // 内容;
            // Only the disk view matching mViewMode gets an adapter and a listener; the other one
            // is hidden.
            if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
                mExternalDeviceList.setVisibility(View.VISIBLE);
                mExternalDeviceList.setAdapter(mDeviceDiskListAdapter);
                mExternalDeviceList.setOnItemClickListener(new DiskItemClickListener());
                mExternalDeviceGrid.setVisibility(View.GONE);
            } else {
                mExternalDeviceGrid.setVisibility(View.VISIBLE);
                mExternalDeviceGrid.setAdapter(mDeviceDiskGridAdapter);
                mExternalDeviceGrid.setOnItemClickListener(new DiskItemClickListener());
                mExternalDeviceList.setVisibility(View.GONE);
            }
            callBackViewChange.shouldHideView(true);
        } else {
            callBackViewChange.shouldHideView(false);
        }
    }

    /**
     * 下载文档到缓存目录后打开
     */

    private void DownloadWebDoc(String url, String name) {
        // Creates a new dialog for each download. Its cancel button sets isCancel, cancels
        // HSOkHttp calls for mContext and closes the dialog, after which all three download
        // callbacks skip their work.
        docDownloadDialog = new HSDocDownloadDialog(mContext, name);
        docDownloadDialog.setCancelBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isCancel = true;
                HSOkHttp.getInstance().cancel(mContext);
                docDownloadDialog.dismiss();
            }

        });
        docDownloadDialog.show();
        // Downloads into the application cache directory under the file's own name, and the file
        // is opened from there.
        String destFileDir = HSApplication.CACHE;
        HSOkHttp.getInstance().download(mContext, url, destFileDir, name,
                new DownloadResponseHandler() {

                    @Override
                    public void onFinish(File file) {
                        if (!isCancel) {
                            // Completion goes through the handler with arg1 101, so the dialog is
                            // dismissed on the handler's thread.
                            Message message = new Message();
                            message.what = DOWNLOADDOC;
                            message.arg1 = 101;
                            handler.sendMessage(message);

                            try {
                                // Any exception while building or starting the viewer intent, such
                                // as no app handling the type, becomes a short toast.
                                Intent intent = HSFileUtil.openFile(mContext, file.getPath(), true);
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, mContext.getString(R.string.no_app_to_open_file), Toast.LENGTH_SHORT).show();
                            }

                        }

                    }

                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {
                        // 此为百分比
                        if (!isCancel) {
                            // Example: 512 of 2048 bytes gives 25. With totalBytes 0, the float
                            // division yields NaN, which rounds to 0, or infinity, which rounds to
                            // Integer.MAX_VALUE and is clamped to 100.
                            int progress = Math.round(currentBytes / (float) totalBytes * 100);
                            if (progress < 0) {
                                progress = 0;
                            } else if (progress > 100) {
                                progress = 100;
                            }
                            Message message = new Message();
                            message.what = DOWNLOADDOC;
                            message.arg1 = progress;
                            handler.sendMessage(message);
                        }

                    }

                    @Override
                    public void onFailure(String error_msg) {
                        if (!isCancel) {
                            Message message = new Message();
                            message.what = DOWNLOADDOC;
                            // -1 makes the handler switch the dialog to its error state, and the
                            // toast below is shown as well.
                            message.arg1 = -1;
                            handler.sendMessage(message);
                            Log.e("download", "onFailure: " + error_msg.toString());

                            Toast.makeText(mContext, mContext.getString(R.string.open_file_fail), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onProgressWithSpeed(long currentBytes, long totalBytes, long speed) {

                    }
                });
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this browser.
     * Download callbacks post here, so the dialog is only touched on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case DOWNLOADDOC:

                    switch (msg.arg1) {
                        case -1:
                            // Each branch checks isShowing, so messages that arrive after a cancel
                            // or dismiss leave the dialog alone.
                            if (docDownloadDialog.isShowing()) {
                                docDownloadDialog.downloadError();
                            }
                            break;
                        case 101:
                            if (docDownloadDialog.isShowing()) {
                                docDownloadDialog.dismiss();
                            }
                            break;
                        default:
                            if (docDownloadDialog.isShowing()) {
                                docDownloadDialog.updateDownloadProgress(msg.arg1);
                            }

                            break;
                    }

                    break;

                default:
                    break;
            }
        }

    };

    /**
     * 返回进入上一层目录
     */
    @Override
    public void goBack() {
        // isRoot may first move currentPath to diskPath, so the parent computed below is taken
        // from the disk root.
        goBack = true;
        if (isRoot())
            return;
        File parentFile = (new File(currentPath)).getParentFile();
        // Going up from a disk root reaches rootPath. With disks loaded, the disk list is
        // requested again and its response shows it; otherwise the parent folder is listed as
        // ordinary content.
        if (parentFile.getAbsolutePath().equals(rootPath)) {
            if(mDiskList.size()>=1){
                loadDiskData();
                mLoadLayout.setVisibility(View.GONE);
                callBackViewChange.setTitle(mContext.getString(R.string.doc));
            }else{
                loadData(parentFile, HSFileManager.FileTypeFilter.W_DOCUMENT);
                hideDiskView();
                // hideDiskView has just made the content visible, so it is hidden again. The
                // spinner from loadStart stays until loadFinish.
                mContent.setVisibility(View.GONE); // 内容;
            }
        } else {
            loadData(parentFile, HSFileManager.FileTypeFilter.W_DOCUMENT);
            hideDiskView();
            mContent.setVisibility(View.GONE); // 内容;
        }

        // Example: from /mnt/sda1/docs/ the parent is /mnt/sda1, so currentPath becomes /mnt/sda1/
        // and equals diskPath. From /mnt/sda1/ the parent /mnt equals rootPath and is stored
        // without a slash.
        currentPath = parentFile.getAbsolutePath().equals(rootPath) ? rootPath : parentFile.getAbsolutePath() + "/";
        mPathLayout.setFilePath(currentPath);
        if (parentFile.getAbsolutePath().equals(rootPath)) {
            isFileClick = false;
            isDiskClick = false;
            callBackViewChange.setTitle(mContext.getString(R.string.doc));
        } else {
            if (currentPath.equals(diskPath)) {
                isDiskClick = true;
                isFileClick = !isDiskClick;
                diskStatusChange.sendDiskBean(diskListBean);
                callBackViewChange.setTitle(StringUtil.getWDiskName(mContext, diskListBean));
            } else {
                isDiskClick = false;
                isFileClick = !isDiskClick;
                callBackViewChange.setFileCount(mData.getFileItems().size());
                callBackViewChange.setTitle(parentFile.getName());
            }
        }
    }

    @Override
    public boolean isRoot() {
        // After showDiskData, a disk root still has currentPath equal to rootPath, so it is moved
        // to diskPath here. Without this, a freshly opened disk would count as the root level and
        // goBack would do nothing.
        if (isDiskClick && !isFileClick) {
            currentPath = diskPath;
        }
        return currentPath.equals(rootPath) ? true : false;
    }

    private class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // 进入编辑模式
            setEdit(true);
            // A long press enters edit mode and toggles the pressed item, mirroring it into the
            // operation list. Returning true consumes the press, so no click follows.
            HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();
            fileItem.setSelected(!fileItem.isSelected());
            File file = new File(fileItem.getFilePath());
            // The parent folder path is stored without a trailing slash, so it does not equal
            // diskPath even inside the disk root.
            currentPath = file.getParentFile().getAbsolutePath();
            if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
                mWDeviceFileListAdapter.notifyDataSetChanged();
            } else {
                mWDeviceFileGridAdapter.notifyDataSetChanged();
            }
            if (fileItem.isSelected()) {
                HSApplication.getInstance().addFileItem(mData.getFileItems().get(position));
            } else {
                HSApplication.getInstance().removeFileItem(mData.getFileItems().get(position));
            }
            callBackViewChange.SendMessageSelectCount(HSApplication.getInstance()
                    .getmDataForOperation().getFileItems().size());
            return true;
        }

    }

    private class FileItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A plain tap marks navigation as below a disk root. In edit mode, it only toggles the
            // item's selection.
            isFileClick = true;
            isDiskClick = !isFileClick;
            if (!isEdit) {
                // 如果是文件夹,获取其子文件夹信息,显示列表;
                HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();
                if (!fileItem.isDirectory()) { // 不是文件夹;
                    String fileName = mData.getFileItems().get(position).getFileItem().getFilePath();
                    File file = new File(fileName);
                    currentPath = file.getParentFile().getAbsolutePath();
                    // Uri.encode keeps '/' unescaped, so the path keeps its separators while other
                    // reserved characters are percent-encoded.
                    String url = saveGateway + "/rest/1.0/file?access_token=" + w100AccessToken
                            + "&action=download&path=" + Uri.encode(fileItem.getFilePath(), "/");
                    goBack = false;
                    // Cleared before each download so a cancel from an earlier dialog does not
                    // silence this download's callbacks.
                    isCancel = false; // 下载无取消;
                    if ((fileItem.getExtraName()).equals("txt")) {
                        // Only txt files have a size limit. 50 * 1024 * 1024 is 52,428,800 bytes,
                        // and larger files get a toast instead of a download.
                        if (fileItem.getFileSize() > 50 * 1024 * 1024) {
                            Toast.makeText(mContext, mContext.getString(R.string.cloud_file_not_open_tip), Toast.LENGTH_SHORT).show();
                        }else{
                            DownloadWebDoc(url, fileItem.getFileName());
                        }

                    }else{
                        DownloadWebDoc(url, fileItem.getFileName());
                    }
                } else { // 是文件夹点击;
                    callBackViewChange.setTitle(mData.getFileItems().get(position).getFileItem().getFileName());
                    // Folder paths get a trailing slash so goBack and queryMatched can compare
                    // them with diskPath.
                    currentPath = mData.getFileItems().get(position).getFileItem().getFilePath() + "/";
                    mPathLayout.setFilePath(currentPath);
                    loadData(new File(currentPath), HSFileManager.FileTypeFilter.W_DOCUMENT);
                    Log.d("currFolder", "onItemClick: " + currentPath);

                }
            } else { // 编辑模式;

                // Edit mode does the same toggle and operation-list bookkeeping as the long press,
                // without calling setEdit.
                HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();
                fileItem.setSelected(!fileItem.isSelected());
                File file = new File(fileItem.getFilePath());
                currentPath = file.getParentFile().getAbsolutePath();
                if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
                    mWDeviceFileListAdapter.notifyDataSetChanged();
                } else {
                    mWDeviceFileGridAdapter.notifyDataSetChanged();
                }
                if (fileItem.isSelected()) {
                    HSApplication.getInstance().addFileItem(mData.getFileItems().get(position));
                } else {
                    HSApplication.getInstance().removeFileItem(mData.getFileItems().get(position));
                }
                callBackViewChange.SendMessageSelectCount(HSApplication.getInstance()
                        .getmDataForOperation().getFileItems().size());

            }
        }
    }

    class DiskItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes mDiskList directly. This works because both disk adapters were
            // built from this list in the same order.
            diskListBean = mDiskList.get(position);
            showDiskData(diskListBean);
        }
    }


}
