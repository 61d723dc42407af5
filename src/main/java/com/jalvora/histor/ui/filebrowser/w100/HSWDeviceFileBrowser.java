/*
 * Shows the folders and files of a network storage device: first a list of its mounted disks
 * fetched from the gateway's quota endpoint, then the contents of a chosen disk and its
 * subfolders. The gateway address and access token read from shared preferences feed every request
 * and every download URL built here. Navigation state lives in currentPath, diskPath, rootPath
 * (the parent of the disk path) and the isDiskClick/isFileClick pair, which goBack, isRoot and
 * onResume read to decide between the disk list and a folder listing. Folder loads go through the
 * inherited loadData, whose results arrive in queryMatched or queryFailed; taps then open images,
 * audio, video or downloaded documents, or in edit mode toggle the shared selection.
 */
package com.jalvora.histor.ui.filebrowser.w100;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSDiskList;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.interfaces.DiskBean;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.ShowDiskDataAbs;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.ui.activities.HSFileActivity;
import com.jalvora.histor.ui.activities.HSImageDetailActivity;
import com.jalvora.histor.ui.adapters.w100.HSWDeviceDiskGridAdapter;
import com.jalvora.histor.ui.adapters.w100.HSWDeviceDiskListAdapter;
import com.jalvora.histor.ui.audio.HSIJKAudioPlayerActivity;
import com.jalvora.histor.ui.core.common.FileComparator;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.video.HSAPlayerActivity;
import com.jalvora.histor.ui.view.HSDocDownloadDialog;
import com.jalvora.histor.ui.view.PathHorizontalLayout;
import com.jalvora.histor.ui.viewholder.ShareImageHolder;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToolUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves both as the file browser and as the ShowDiskDataAbs callback for disk selection. The
 * hosting context must be an HSFileActivity that also implements IDiskStatusChange, because the
 * constructor casts it to both and a mismatch throws ClassCastException.
 */
public class HSWDeviceFileBrowser extends HSFileBrowser implements ShowDiskDataAbs {

    private AnimationDrawable animaition;

    private ListView mListView;
    private GridView mGridView;
    private PathHorizontalLayout mPathLayout;
    private LinearLayout mContent;
    private RelativeLayout mLoadLayout;
    private TextView mLoadTv;
    private ImageView mLoadImg;
    private RelativeLayout mLoadDataTipsLayout;
    private ImageView imgLoadTip;
    private TextView tvLoadTip;
    private TextView tvReload;

    /**
     * Paths of the image items in the current listing, in sorted order; rebuilt by each non-empty
     * queryMatched and handed to the image viewer so its position index lines up with this list.
     */
    private List<String> imageLists;

    /**
     * False until the first onResume, which is the only call that starts the disk-list request;
     * later resumes only redisplay what is already loaded.
     */
    private boolean onResume = false;

    private HSFileActivity activity = null;

    private String w100AccessToken;
    private String saveGateway;
    private HSWDeviceDiskListAdapter mDeviceDiskListAdapter;
    private HSWDeviceDiskGridAdapter mDeviceDiskGridAdapter;
    private HSDiskList.DiskListBean diskListBean;
    /**
     * Folder being shown; it starts at "/" and becomes a disk path or subfolder path as the user
     * navigates.
     */
    private String currentPath="/";
    /**
     * Parent folder of the chosen disk path; reaching it means the user has left the disk, so the
     * disk list is shown again instead of a folder.
     */
    private String rootPath="/";
    private String diskPath;

    /**
     * Disks shown in the disk list, internal disks first then external; both disk adapters are
     * built over this same list instance, so refilling it and notifying is enough to update them.
     */
    private List<HSDiskList.DiskListBean> mDiskList = new ArrayList<HSDiskList.DiskListBean>();

    private ArrayList<HSDiskList.DiskListBean> mInternalDiskList = new ArrayList<HSDiskList.DiskListBean>();
    private ArrayList<HSDiskList.DiskListBean> mExternalDiskList = new ArrayList<HSDiskList.DiskListBean>();

    private LinearLayout mExternalDevice;
    private GridView mExternalDeviceGrid;
    private ListView mExternalDeviceList;
    /**
     * isFileClick and isDiskClick record whether the last navigation was into a folder or onto a
     * disk; onResume, isRoot and goBack branch on the pair.
     */
    private boolean isFileClick = false;
    private boolean isDiskClick = false;
    private Boolean load = false;
    private Boolean goBack = false;
    private List<HSFileItem> mWVideoList;
    private List<HSFileItem> mWAudioList;
    /**
     * Folder that mkDirs reports as the target for a new folder; set to the disk root when a disk
     * opens and to each folder the user enters.
     */
    private HSFileItem mkDirsfileItem;
    /**
     * Stays false until a quota response with at least one disk arrives; until then showDiskView
     * only tells the host to hide its views and does not show the disk list.
     */
    private boolean hasDiskView = false;
    /**
     * Set when the user cancels a document download so that any later download callbacks are
     * ignored.
     */
    private Boolean isCancel = false;
    /**
     * Time of the last image launch, passed to the double-click guard so two fast taps open the
     * viewer once.
     */
    private long clickTime = 0L;

    private IDiskStatusChange diskStatusChange;
    /**
     * Message code for document download updates; arg1 carries 0 to 100 for progress, 101 for
     * finished and -1 for failure.
     */
    private static final int DOWNLOADDOC = 22222;
    private HSDocDownloadDialog docDownloadDialog;

    /**
     * Handler built with no Looper argument binds to the looper of the thread that constructs this
     * browser, so dialog updates posted from download callbacks run on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case DOWNLOADDOC:
                    int progress = msg.arg1;
                    // The sentinels -1 and 101 sit outside the 0 to 100 range that onProgress
                    // clamps to, so they never collide with a real progress value; each branch
                    // checks isShowing so a dismissed dialog is left alone.
                    if (progress == -1) {
                        if (docDownloadDialog.isShowing()) {
                            docDownloadDialog.downloadError();
                        }
                    } else if (progress == 101) {
                        if (docDownloadDialog.isShowing()) {
                            docDownloadDialog.dismiss();
                        }
                    } else {
                        if (docDownloadDialog.isShowing()) {
                            docDownloadDialog.updateDownloadProgress(progress);
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Requires the context to be an HSFileActivity implementing IDiskStatusChange. Views are
     * inflated before anything else, then list view and name ascending order are set as defaults
     * and the gateway and token are read once; if they change later this browser keeps the old
     * values.
     */
    public HSWDeviceFileBrowser(Context context) {
        super(context);
        this.activity = (HSFileActivity) context;
        this.diskStatusChange = (IDiskStatusChange) context;
        initView();
        this.mViewMode = HSFileManager.ViewMode.LISTVIEW;
        this.mSortMode = HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP;
        w100AccessToken = (String) SharedPreferencesUtil.getParam(mContext, "w100AccessToken", "");
        saveGateway = (String) SharedPreferencesUtil.getParam(mContext, "saveGateway", "");

        // Both disk adapters share mDiskList, so only one list needs updating.
        mDeviceDiskListAdapter = new HSWDeviceDiskListAdapter(mContext, mDiskList);
        mDeviceDiskGridAdapter = new HSWDeviceDiskGridAdapter(mContext, mDiskList);

    }

    /**
     * Inflates the layout and caches its child views; the loading layout and the tips layout start
     * hidden so only the loading calls decide when they appear.
     */
    private void initView() {
        this.mView = mInflater.inflate(R.layout.wdevice_file_browser, null);

        mPathLayout = (PathHorizontalLayout) mView.findViewById(R.id.path_layout);
        mExternalDevice = (LinearLayout) mView.findViewById(R.id.external_device);
        mContent = (LinearLayout) mView.findViewById(R.id.content);

        mExternalDeviceList = (ListView) mView.findViewById(R.id.external_device_list);
        mExternalDeviceGrid = (GridView) mView.findViewById(R.id.external_device_grid);

        mListView = (ListView) mView.findViewById(R.id.content_list);
        mGridView = (GridView) mView.findViewById(R.id.content_grid);

        mLoadLayout = (RelativeLayout) mView.findViewById(R.id.load_layout);
        mLoadTv = (TextView) mView.findViewById(R.id.load_tv);
        mLoadImg = (ImageView) mView.findViewById(R.id.load_img);
        mLoadLayout.setVisibility(View.GONE);

        mLoadDataTipsLayout = (RelativeLayout) mView.findViewById(R.id.load_data_tips_layout);
        imgLoadTip = (ImageView) mView.findViewById(R.id.img_load_tip);
        tvLoadTip = (TextView) mView.findViewById(R.id.tv_load_tip);
        tvReload = (TextView) mView.findViewById(R.id.tv_reload);
        mLoadDataTipsLayout.setVisibility(View.GONE);
    }

    /**
     * Resets the file count, hides the disk list, content and tips, and shows the loading area
     * with an animated GIF; the area is hidden again by loadFinish, loadNoData, loadDataFail or a
     * quota response.
     */
    public void loadStart() {
        callBackViewChange.setFileCount(0);
        load = true;
        mLoadDataTipsLayout.setVisibility(View.GONE);
        mExternalDevice.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);

        // asGif with DiskCacheStrategy.SOURCE caches the original GIF bytes, which Glide 3 needs
        // to replay an animated resource from disk.
        Glide.with(mContext)
                .load(R.mipmap.loading)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mLoadImg);

    }

    /**
     * Clears the spinner image so the GIF stops, hides the loading area, and through hideDiskView
     * shows the folder content.
     */
    public void loadFinish() {
        load = false;
        hideDiskView();
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
    }

    /**
     * Reuses the loading area as an offline notice: the offline icon replaces the spinner, the
     * text is not clickable, and the host is told there are no files and editing is disabled.
     */
    public void CloudOffline() {
        load = false;
        mExternalDevice.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        mLoadImg.setImageResource(R.mipmap.offline);
        mLoadImg.setBackgroundResource(0);
        mLoadTv.setText(mContext.getString(R.string.w100_offline));
        mLoadTv.setClickable(false);
        mLoadTv.setTextColor(mView.getResources().getColor(R.color.common_sub_text));

        callBackViewChange.setFileCount(0);
        callBackViewChange.editDisable(true);
    }

    /**
     * Switches edit mode and redraws both file adapters so checkboxes appear or vanish whichever
     * view is showing.
     */
    @Override
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        mWDeviceFileGridAdapter.refresh(mData, this.isEdit);
        mWDeviceFileListAdapter.refresh(mData, this.isEdit, false);
    }

    @Override
    public Boolean getEdit() {
        return this.isEdit;
    }

    /**
     * Hands the current target folder to the host; before any disk is opened mkDirsfileItem is
     * still null.
     */
    public void mkDirs() {
        callBackViewChange.sendFilePath(mkDirsfileItem);
    }

    /**
     * Reloads the folder being shown; at the starting path "/" nothing has been opened, so nothing
     * is reloaded.
     */
    @Override
    public void resetDataRefresh() {
        if (!this.currentPath.equals("/")) {
            loadData(new File(this.currentPath), HSFileManager.FileTypeFilter.W_ALL);
            mPathLayout.setFilePath(this.currentPath);
        }

    }

    /**
     * Expects a JSONObject with "path" and "mtime" describing a newly created folder. The name is
     * the text after the last slash, so "/mnt/sda1/New" becomes "New". The item is built as a
     * writable directory and inserted directly, avoiding a round trip to the server.
     */
    public void resetDataRefresh(Object obj) {

        JSONObject jsonObject = (JSONObject) obj;
        String path = jsonObject.optString("path");
        HSFileItem fileItem = new HSFileItem();
        fileItem.setFilePath(path);
        fileItem.setModifyDate(jsonObject.optLong("mtime") * 1000);//时间要乘1000
        fileItem.setFileName(path.substring(path.lastIndexOf("/") + 1));
        fileItem.setFile_attr(0);
        fileItem.setDouble_backup_status(0);
        fileItem.setMenuFileType(1);
        fileItem.setDirectory(true);
        fileItem.setWriteable(true);

        HSFileItemForOperation operation = new HSFileItemForOperation();
        operation.setFileItem(fileItem);

        // The new folder goes at the top without re-sorting, and both file adapters are
        // notified.
        mData.getFileItems().add(0, operation);

        hideDiskView();
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.GONE);

        toggleMode();
        mWDeviceFileListAdapter.notifyDataSetChanged();
        mWDeviceFileGridAdapter.notifyDataSetChanged();


    }

    /**
     * Selects or clears every item. isSelectAll true turns edit mode off, in which case each pass
     * clears the shared selection; otherwise every item is added to it. Afterwards the host gets
     * the size of the shared selection, which is read even when mData is null.
     */
    @Override
    public void setAllSelected(boolean isSelectAll, boolean status) {
        this.isEdit = !isSelectAll;
        if (mData != null) {
            for (int i = 0; i < mData.getFileItems().size(); i++) {
                mData.getFileItems().get(i).getFileItem().setSelected(status);

                // Because this runs inside the loop, clearing happens once per item in the
                // not-editing case; with an empty listing nothing is added or cleared.
                if (this.isEdit) {
                    HSApplication.getInstance().addFileItem(mData.getFileItems().get(i));
                } else {
                    HSApplication.getInstance().clearFileItem();
                }
            }
            mWDeviceFileListAdapter.refresh(mData, isEdit, false);
            mWDeviceFileGridAdapter.refresh(mData, isEdit);
        }

        callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
    }

    @Override
    public int getDataCount() {
        return this.mData.getFileItems().size();
    }

    /**
     * Shows the loading spinner before the inherited load starts, so every folder load, including
     * those from goBack and taps, begins with the same loading state.
     */
    @Override
    protected void loadData(File file, HSFileManager.FileTypeFilter flag) {
        loadStart();
        super.loadData(file, flag);
    }

    /**
     * Requests disk space details from the gateway and fills the disk lists. It first sets the
     * title to the "all" string and needs a saved gateway; without one it returns before any
     * request, so neither callback runs.
     */
    public void loadDiskData() {

        callBackViewChange.setTitle(mContext.getString(R.string.all));

        if (saveGateway != null && saveGateway.length() > 0) {

        } else {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", w100AccessToken);
        params.put("action", "get_space");

        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/" + "quota",
                params, new GsonResponseHandler<HSDiskList>() {

                    @Override
                    public void onSuccess(int code, HSDiskList message) {

                        // Clearing all three lists before refilling stops a repeated response from
                        // adding duplicate disks.
                        if (mDiskList.size() > 0) {

                            mDiskList.clear();
                            mInternalDiskList.clear();
                            mExternalDiskList.clear();
                        }
                        mLoadLayout.setVisibility(View.GONE);
                        List<HSDiskList.DiskListBean> disk_list = message.getDisk_list();
                        // Unmounted disks are skipped; the rest are split by the external_disk
                        // flag, where 0 means internal and any other value external.
                        if (disk_list.size() > 0) {
                            for (int i = 0; i < disk_list.size(); i++) {
                                int external_disk = disk_list.get(i).getExternal_disk();
                                String diskStatus = disk_list.get(i).getStatus();
                                if (Constants.DISK_STATUS_UMOUNTED.equals(diskStatus)) {
                                    continue;
                                } else if (external_disk == 0) {
                                    mInternalDiskList.add(disk_list.get(i));
                                } else {
                                    mExternalDiskList.add(disk_list.get(i));
                                }
                            }

                            // Internal disks are listed ahead of external ones regardless of their
                            // order in the response.
                            mDiskList.addAll(mInternalDiskList);
                            mDiskList.addAll(mExternalDiskList);


                            mDeviceDiskListAdapter.notifyDataSetChanged();
                            mDeviceDiskGridAdapter.notifyDataSetChanged();

                            // Set even if every disk was unmounted, in which case an empty disk
                            // list is shown.
                            hasDiskView = true;
                            showDiskView();
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.no_external_edevice), Toast.LENGTH_LONG).show();
                        }

                    }

                    // The shared helper processes the error code and message, then the load-failed
                    // tip replaces the loading area.
                    @Override
                    public void onFailure(int code, String message) {
                        HSW100Util.responseFailureProc(HSApplication.getInstance(), code, message);
                        loadDataFail();
                    }
                });
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    /**
     * The first resume shows the spinner and fetches disks. Later resumes redisplay the disk list
     * only when disks are known and either nothing has been opened or the user is at rootPath;
     * inside a folder the folder view is kept.
     */
    @Override
    public void onResume() {
        if (!this.onResume) {
            loadStart();
            loadDiskData();
            this.onResume = true;
        } else {
            if (mDiskList.size() > 0) {
                if (!isDiskClick && !isFileClick) {
                    showDiskView();
                } else {
                    if (currentPath.equals(rootPath)) {
                        showDiskView();
                    }
                }
            }
        }
    }

    /**
     * Each sort method reorders the shared item list in place and rebinds the view; none of them
     * changes mSortMode, so the next queryMatched sorts again by mSortMode. sortTime and
     * sortReverseTime use the same comparators as sortByTime and sortByTimeZ.
     */
    @Override
    public void sortByName() {
        Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP));
        toggleMode();
    }

    @Override
    public void sortByNameZ() {
        Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_NAME_DOWN));
        toggleMode();
    }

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
        Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP));
        toggleMode();
    }

    @Override
    public void sortReverseTime() {
        Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN));
        toggleMode();
    }

    /**
     * Flips between list and grid and rebinds the file views; the disk list picks up the new mode
     * the next time showDiskView runs.
     */
    public void setViewMode() {

        if (this.mViewMode == HSFileManager.ViewMode.LISTVIEW) {
            this.mViewMode = HSFileManager.ViewMode.GRIDVIEW;
        } else {
            this.mViewMode = HSFileManager.ViewMode.LISTVIEW;
        }
        toggleMode();
    }

    /**
     * Only stores the mode; it is applied by the sort in the next queryMatched.
     */
    @Override
    public void setSortMode(HSFileManager.SortMode sortMode) {
        this.mSortMode = sortMode;
    }

    @Override
    public HSFileManager.SortMode getSortMode() {
        return this.mSortMode;
    }

    /**
     * Opens a disk only when its status is mounted; any other status leaves the state unchanged.
     * It marks a disk navigation, points currentPath, diskPath and the new-folder target at the
     * disk root, derives rootPath, then starts the folder load.
     */
    @Override
    public void showDiskData(DiskBean disk) {
        diskListBean = (HSDiskList.DiskListBean) disk;
        if (Constants.DISK_STATUS_MOUNTED.equals(disk.getStatus())) {
            callBackViewChange.shouldHideView(false);
            isDiskClick = true;
            isFileClick = false;

            this.diskPath = disk.getDisk_path();
            currentPath = diskPath;

            if (fileNavi != null) {
                fileNavi.setNaviPath();
            }

            mkDirsfileItem = new HSFileItem();
            mkDirsfileItem.setFilePath(diskPath);

            // For a disk path "/mnt/sda1", rootPath becomes "/mnt", so going back from the disk
            // root lands on rootPath and brings back the disk list.
            rootPath = new File(diskPath).getParentFile().getAbsolutePath();
            loadData(new File(disk.getDisk_path()), HSFileManager.FileTypeFilter.W_ALL);
        }
    }

    @Override
    public HSFileManager.ViewMode getViewMode() {
        return mViewMode;
    }

    /**
     * Shows the view for the current mode and binds the file adapter and click listeners to it.
     * When grid is chosen the list view's adapter is detached as well; when list is chosen the
     * grid keeps its adapter but is hidden.
     */
    @Override
    protected void toggleMode() {
        switch (this.mViewMode) {
            case GRIDVIEW:
                this.mGridView.setVisibility(View.VISIBLE);
                this.mGridView.setAdapter(mWDeviceFileGridAdapter);
                this.mGridView.setOnItemClickListener(new FileItemClickListener());
                this.mGridView.setOnItemLongClickListener(new FileItemLongClickListener());
                this.mListView.setVisibility(View.GONE);
                this.mListView.setAdapter(null);
                break;

            case LISTVIEW:
                this.mListView.setVisibility(View.VISIBLE);
                this.mListView.setAdapter(mWDeviceFileListAdapter);
                this.mListView.setOnItemClickListener(new FileItemClickListener());
                this.mListView.setOnItemLongClickListener(new FileItemLongClickListener());
                this.mGridView.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * The isError flag is not looked at; every failed query shows the same load-failed tip.
     */
    @Override
    public void queryFailed(boolean isError) {
        loadDataFail();
    }

    /**
     * Handles a completed folder load. It updates the count and title, shows an empty notice when
     * there are no items, and otherwise sorts by mSortMode, refreshes the visible adapter,
     * rebuilds the image path list, hides the loader and rebuilds the video and audio lists the
     * tap handler uses.
     */
    @Override
    public void queryMatched() {
        callBackViewChange.setFileCount(mData.getFileItems().size());
        if (diskListBean != null) {
            // At the disk root the title is the disk's display name; in a subfolder it is the
            // folder's last path part, so "/mnt/sda1/Photos" gives "Photos".
            if (currentPath.equals(diskPath)) {
                callBackViewChange.setTitle(StringUtil.getWDiskName(mContext, diskListBean));
            } else {
                callBackViewChange.setFileCount(mData.getFileItems().size());
                callBackViewChange.setTitle(new File(currentPath).getAbsoluteFile().getName());
            }
        }

        mLoadDataTipsLayout.setVisibility(View.GONE);

        // An empty folder shows the no-data tip and returns early, so imageLists and the media
        // lists keep the previous folder's contents.
        if (mData.getFileItems().size() == 0) {
            loadNoData(R.mipmap.load_no_data, R.string.load_no_data);
            return;
        }

        this.toggleMode();
        Log.d("jwf111111", "queryMatched: " + mData.getFileItems().size());
        // Sorting happens after the adapter is bound; the notify below is what redraws the rows in
        // the new order.
        Collections.sort(mData.getFileItems(), new FileComparator(mSortMode));
        if (this.mViewMode == HSFileManager.ViewMode.LISTVIEW) {
            mWDeviceFileListAdapter.notifyDataSetChanged();
        } else {
            mWDeviceFileGridAdapter.notifyDataSetChanged();
        }

        // Built after sorting so an image's index here matches its order among the images on
        // screen, which the image viewer relies on.
        imageLists = new ArrayList<String>();
        for (int i = 0; i < mData.getFileItems().size(); i++) {
            HSFileItemForOperation operation = mData.getFileItems().get(i);
            HSFileItem fileItem = operation.getFileItem();
            String fileExtra = fileItem.getExtraName();

            if (HSTypeResource.get().isImageFile(fileExtra)) {
                try {
                    imageLists.add(operation.getFileItem().getFilePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        loadFinish();

        mWVideoList = getWVideo();
        mWAudioList = getWAudio();

    }

    /**
     * Replaces the disk list, content and loader with the failure tip and sets the file count to
     * 0; the reload link stays hidden.
     */
    private void loadDataFail() {
        mExternalDevice.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);

        imgLoadTip.setImageResource(R.mipmap.load_fail);
        tvLoadTip.setText(mContext.getString(R.string.load_data_fail));

        callBackViewChange.setFileCount(0);
        tvReload.setVisibility(View.GONE);
    }

    /**
     * Shows the given image and text resources in the tips area, with the reload link hidden, and
     * clears the load flag and the file count.
     */
    private void loadNoData(int resid, int refid) {
        load = false;
        mExternalDevice.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(resid);
        tvLoadTip.setText(mContext.getString(refid));
        tvReload.setVisibility(View.GONE);

        callBackViewChange.setFileCount(0);
    }

    /**
     * Shows the folder content area in place of the disk list and tells the host to show its views
     * again.
     */
    @Override
    public void hideDiskView() {
        mExternalDevice.setVisibility(View.GONE);
        mContent.setVisibility(View.VISIBLE);
        callBackViewChange.shouldHideView(false);
    }

    /**
     * Shows the disk list in the list or grid form that matches the current view mode, binding the
     * matching adapter and a disk tap listener; either way the host is told to hide its views.
     */
    @Override
    public void showDiskView() {

        if (hasDiskView) {
            mExternalDevice.setVisibility(View.VISIBLE);
            mContent.setVisibility(View.GONE);
            mLoadDataTipsLayout.setVisibility(View.GONE);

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
            callBackViewChange.shouldHideView(true);
        }
    }

    /**
     * A long press always enters edit mode and toggles the pressed item, adding it to or removing
     * it from the shared selection, then reports the new selection count. Returning true consumes
     * the event so no normal click follows.
     */
    private class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                       long id) {
            setEdit(true);
            HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();
            fileItem.setSelected(!fileItem.isSelected());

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
            callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());

            return true;
        }
    }

    /**
     * Outside edit mode, taps open files by type or enter folders; in edit mode they only toggle
     * selection. Any tap marks the navigation as a file click.
     */
    private class FileItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            isFileClick = true;
            isDiskClick = !isFileClick;

            if (!isEdit) {
                HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();

                if (!fileItem.isDirectory()) {
                    String extra = fileItem.getExtraName();
                    String path = fileItem.getFilePath();

                    if (HSTypeResource.get().isImageFile(extra)) {
                        // Starts at the adapter position and takes the last matching path in
                        // imageLists; with one match per path, a listing of a folder, photo.jpg
                        // and b.png puts b.png at index 1 although its row position is 2.
                        int index = position;
                        for (int i = 0; i < imageLists.size(); i++) {
                            if (imageLists.get(i).equals(fileItem.getFilePath())) {
                                index = i;
                            }
                        }
                        HSApplication.getInstance().setPathLists(imageLists);

                        Intent intent = new Intent(mContext, HSImageDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", index < 0 ? 0 : index);
                        bundle.putBoolean("flag", true);
                        bundle.putBoolean("cloud", true);
                        bundle.putInt("device", R.string.w100);
                        intent.putExtras(bundle);
                        // Clicks within the guard window after the last launch are ignored. The
                        // tapped thumbnail's drawable is stored in the shared holder before launch
                        // so the viewer can show it at once.
                        if (!ToolUtils.isFastDoubleClick(clickTime)) {
                            ImageView ivScan = (ImageView) view.findViewById(R.id.file_image);
                            Drawable drawable = ivScan.getDrawable();
                            ShareImageHolder.getSharedImageHolder().setSharedDrawable(drawable);
                            // Letv devices and API 21 get a plain launch without the
                            // shared-element transition; all others animate the thumbnail under
                            // the name "shared_image" and start for result with request code 1212.
                            if (Build.BRAND.equals("Letv") || Build.VERSION.SDK_INT == 21) {
                                mContext.startActivity(intent);
                            } else {
                                ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                        activity, ivScan, "shared_image");
                                ActivityCompat.startActivityForResult(activity, intent, 1212, optionsCompat.toBundle());
                            }
                            clickTime = System.currentTimeMillis();
                        }
                    } else if (HSTypeResource.get().isAudioFile(extra)) {
                        // The path is rebuilt as the gateway download URL with the file path
                        // URL-encoded, and the index is taken from the audio list entry whose path
                        // equals that URL; with no match the index stays the row position. If
                        // encoding fails, the raw file path is compared instead.
                        int index = position;
                        try {
                            path = saveGateway + "/rest/1.0/" + "file?"
                                    + "access_token=" + w100AccessToken + "&action=download"
                                    + "&path=" + URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        for (int j = 0; j < mWAudioList.size(); j++) {
                            if (mWAudioList.get(j).getFilePath().equals(path)) {
                                index = j;
                            }
                        }
                        HSApplication.getInstance().setFileItemList(mWAudioList);

                        Intent intent = new Intent(mContext, HSIJKAudioPlayerActivity.class);
                        intent.putExtra("count", mWAudioList.size());
                        intent.putExtra("position", index);
                        mContext.startActivity(intent);
                    } else if (HSTypeResource.get().isVideoFile(extra)) {
                        // Same lookup as for audio, against the video list, and the player is also
                        // told the device string resource.
                        int index = position;
                        try {
                            path = saveGateway + "/rest/1.0/" + "file?"
                                    + "access_token=" + w100AccessToken + "&action=download"
                                    + "&path=" + URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        for (int j = 0; j < mWVideoList.size(); j++) {
                            if (mWVideoList.get(j).getFilePath().equals(path)) {
                                index = j;
                            }
                        }
                        HSApplication.getInstance().setFileItemList(mWVideoList);

                        Intent openFile1 = new Intent(mContext, HSAPlayerActivity.class);
                        openFile1.putExtra("count", mWVideoList.size());
                        openFile1.putExtra("position", index);
                        openFile1.putExtra("device", R.string.w100);
                        mContext.startActivity(openFile1);
                    } else {
                        String ruUrl;
                        if (HSTypeResource.get().isDocFile(extra)) {
                            try {
                                ruUrl =
                                        saveGateway + "/rest/1.0/" + "file?"
                                                + "access_token=" + w100AccessToken + "&action=download"
                                                + "&path=" + URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                return;
                            }
                            goBack = false;
                            isCancel = false;
                            // Text files larger than 50 * 1024 * 1024 = 52,428,800 bytes are
                            // refused with a toast rather than downloaded; other document types
                            // have no size limit here.
                            if (extra.equals("txt") && fileItem.getFileSize() > 50 * 1024 * 1024) {
                                Toast.makeText(mContext, mContext.getString(R.string.cloud_file_not_open_tip), Toast.LENGTH_SHORT).show();
                            } else {
                                DownloadWebDoc(ruUrl, fileItem.getFileName());
                            }

                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.nonsupport_file_open), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Entering a folder updates the new-folder target and currentPath before the
                    // load, so navigation and goBack see the new folder even while it is still
                    // loading.
                    mkDirsfileItem = mData.getFileItems().get(position).getFileItem();
                    currentPath = mData.getFileItems().get(position).getFileItem().getFilePath();

                    if (fileNavi != null) {
                        fileNavi.setNaviPath();
                    }
                    callBackViewChange.setTitle(mData.getFileItems().get(position).getFileItem().getFileName());
                    loadData(new File(currentPath), HSFileManager.FileTypeFilter.W_ALL);
                }
            } else {
                // Edit mode toggles the tapped item and keeps the shared selection in step with
                // it, then reports the new count.
                HSFileItem fileItem = mData.getFileItems().get(position).getFileItem();
                fileItem.setSelected(!fileItem.isSelected());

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
                callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
            }
        }
    }

    /**
     * Opens the tapped disk; positions map directly onto mDiskList because both disk adapters are
     * built over that list.
     */
    class DiskItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            diskListBean = mDiskList.get(position);
            showDiskData(diskListBean);
        }

    }

    /**
     * Downloads a document into the app cache and opens it. A new dialog is created on each call,
     * and the cancel button sets isCancel before calling HSOkHttp's cancel with this context, so
     * callbacks that still arrive afterwards are ignored.
     */
    private void DownloadWebDoc(String url, String fileName) {

        docDownloadDialog = new HSDocDownloadDialog(mContext, fileName);

        docDownloadDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCancel = true;
                HSOkHttp.getInstance().cancel(mContext);
                docDownloadDialog.dismiss();
            }
        });

        docDownloadDialog.show();

        // The file is saved under HSApplication.CACHE with its original name.
        String downloadFilePath = HSApplication.CACHE;

        HSOkHttp.getInstance().download(mContext, url, downloadFilePath, fileName, new DownloadResponseHandler() {
            @Override
            public void onFinish(File file) {

                // On success, the 101 message dismisses the dialog and the file is opened with an
                // intent from HSFileUtil; if building or starting that intent throws, a toast says
                // no app can open the file.
                if (!isCancel) {
                    android.os.Message message = new android.os.Message();
                    message.what = DOWNLOADDOC;
                    message.arg1 = 101;
                    handler.sendMessage(message);

                    try {
                        Intent intent = HSFileUtil.openFile(mContext, file.getPath(), true);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, mContext.getString(R.string.no_app_to_open_file), Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onProgress(long currentBytes, long totleBytes) {
                if (!isCancel) {
                    // For example, 512 of 2048 bytes gives round(25.0) = 25. A total of 0 gives
                    // NaN when current is also 0, which rounds to 0, or Infinity otherwise, which
                    // rounds to Integer.MAX_VALUE and is clamped to 100.
                    int progress = Math.round((float) currentBytes / totleBytes * 100);
                    if (progress < 0) {
                        progress = 0;
                    } else if (progress > 100) {
                        progress = 100;
                    }
                    android.os.Message mHandlerMessag = new android.os.Message();
                    mHandlerMessag.what = DOWNLOADDOC;
                    mHandlerMessag.arg1 = progress;
                    handler.sendMessage(mHandlerMessag);
                }
            }

            // Speed updates are not used; onProgress alone drives the dialog.
            @Override
            public void onProgressWithSpeed(long currentBytes, long totleBytes, long speedBytes) {
            }

            // Unless cancelled, sends -1 so the dialog shows its error state, logs the message and
            // shows a toast.
            @Override
            public void onFailure(String error) {
                if (!isCancel) {
                    android.os.Message mHandlerMessag = new android.os.Message();
                    mHandlerMessag.what = DOWNLOADDOC;
                    mHandlerMessag.arg1 = -1;
                    handler.sendMessage(mHandlerMessag);
                    Log.e("download", "onFailure: " + error.toString());
                    Toast.makeText(mContext, mContext.getString(R.string.open_file_fail), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Moves up one folder. isRoot runs first and may move currentPath to the disk root. A parent
     * equal to rootPath, or an empty parent path, counts as rootPath, which reloads the disk list
     * and reports the current disk to the host; any other parent is loaded as a folder.
     */
    @Override
    public void goBack() {
        goBack = true;
        if (isRoot()) {
            return;
        }
        File file = new File(currentPath);
        File parentFile = file.getParentFile();
        // For example, with rootPath "/mnt": from "/mnt/sda1/a" the parent "/mnt/sda1" becomes
        // currentPath, while from "/mnt/sda1" the parent equals rootPath and the disk list
        // returns.
        if (ToolUtils.isEmpty(parentFile.getAbsolutePath()) || rootPath.equals(parentFile.getAbsolutePath())) {
            currentPath = rootPath;
        } else {
            currentPath = parentFile.getAbsolutePath();
        }
        mPathLayout.setFilePath(currentPath);
        if (currentPath.equals(rootPath)) {
            callBackViewChange.shouldHideView(true);
            loadDiskData();
            mLoadLayout.setVisibility(View.GONE);
            callBackViewChange.setTitle(activity.getString(R.string.all));
            diskStatusChange.sendDiskBean(diskListBean);
        } else {
            callBackViewChange.setTitle(parentFile.getName());
            loadData(parentFile, HSFileManager.FileTypeFilter.W_ALL);
            // hideDiskView shows the content area, which is hidden again at once so only the
            // loading spinner from loadData shows until queryMatched finishes.
            hideDiskView();
            mContent.setVisibility(View.GONE);
        }

        // Resets the navigation flags for the new position: at rootPath both are cleared, at the
        // disk root it counts as a disk navigation and the disk name becomes the title, and deeper
        // folders count as a file navigation.
        if (parentFile.getAbsolutePath().equals(rootPath)) {
            isFileClick = false;
            isDiskClick = false;
            callBackViewChange.setTitle(activity.getString(R.string.all));
        } else if (currentPath.equals(diskPath)) {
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

    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * Reports whether currentPath equals rootPath, but first, right after a disk was opened and
     * before any folder tap, it moves currentPath to the disk root and marks a file navigation, so
     * calling it changes state.
     */
    @Override
    public boolean isRoot() {
        if (isDiskClick && !isFileClick) {
            currentPath = diskPath;
            isFileClick = true;
        }
        if (currentPath.equals(rootPath)) {
            return true;
        }
        return false;
    }

    /**
     * Both adapter refresh hooks do nothing here; redraws go through toggleMode and the adapters'
     * notify and refresh calls.
     */
    @Override
    protected void refreshGridAdapter() {

    }

    @Override
    protected void refreshListAdapter() {

    }

}
