/*
 * Lists the device's disks from a quota request, then browses the folders of the chosen disk in a
 * RecyclerView, with pull-to-refresh, a loading animation, and error or empty tips. loadDiskData
 * fetches the disks, splits them into internal and external groups, sorts each group, and shows
 * them through showDiskView. Tapping a disk goes through showDiskData into loadData with a
 * file-type filter, and subclasses render the result in showData. Entering a folder pushes a
 * CacheData snapshot of the lists and positions, so goBack can pop it and restore the parent
 * without a request. Edit-mode selections are mirrored into the application-wide operation list,
 * whose size is reported to callBackViewChange.
 */
package com.jalvora.histor.ui.filebrowser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.h100.Cache.CacheData;
import com.jalvora.histor.h100.Cache.CacheDataManager;
import com.jalvora.histor.interfaces.DiskBean;
import com.jalvora.histor.interfaces.IItemClick;
import com.jalvora.histor.interfaces.IShowBdAddView;
import com.jalvora.histor.interfaces.ShowDiskDataAbs;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.ui.activities.HSFileActivity;
import com.jalvora.histor.ui.adapters.HSBdAdapter;
import com.jalvora.histor.ui.adapters.h100.HSH100DiskListAdapter;
import com.jalvora.histor.ui.core.common.DiskComparator;
import com.jalvora.histor.ui.view.SuperSwipeRefreshLayout;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.jalvora.histor.utils.BdPanUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class HSBdpanBaseBrowser extends HSFileBrowser implements ShowDiskDataAbs {
    /**
     * Reset to false by both loadData variants before the inherited load starts.
     */
    public boolean isReceive = false;
    /**
     * Set when a pull-to-refresh begins; while it is true, the row click listener ignores taps, so
     * a list being reloaded cannot be navigated.
     */
    public boolean isRefreshing = false;
    /**
     * The tapped position indexes mDiskList, which is the same list object the disk adapter
     * displays, so the row and the bean match. After the disk opens, the CacheData stack is
     * emptied, so goBack cannot restore folders from a previously opened disk.
     */
    AdapterView.OnItemClickListener diskOnItemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            diskListBean = mDiskList.get(position);
            HSBdpanBaseBrowser.this.showDiskData(diskListBean);
            CacheDataManager.getAllIns().clearData();

            // UPLOAD_CLICK_FROM changes only for mounted internal disks (external_disk 0): 1 for a
            // share disk, 2 for disk_a or disk_b. Any other type keeps the previous value.
            String diskStatus = diskListBean.getStatus();
            if ("mounted".equals(diskStatus) && diskListBean.getExternal_disk() == 0) {
                if ("share".equals(diskListBean.getDisk_type())) {  // share盘
                    HSApplication.UPLOAD_CLICK_FROM = 1;
                } else if (DISK_A.equals(diskListBean.getDisk_type()) || DISK_B.equals(diskListBean.getDisk_type())) {
                    HSApplication.UPLOAD_CLICK_FROM = 2;
                }
            }

        }
    };
    protected boolean onResume = false;
    protected String title = null;
    protected boolean isSlidingToLast = false;
    /**
     * Guards the single automatic retry in the failure handler of loadDiskData; it is set before
     * that retry is issued.
     */
    protected boolean needRestart;
    protected IShowBdAddView iShowBdAddView;
    protected IItemClick itemClick;
    protected String h100AccessToken;
    protected HSFileActivity activity = null;
    protected Activity mContext = null;
    protected HSH100DiskList.DiskListBean diskListBean;
    protected HSH100DiskListAdapter mH100DiskListAdapter;
    protected RecyclerView mFileRecycler;
    protected HSBdAdapter mFileListAdapter;
    protected VerticalRecyclerViewFastScroller fastScroller;
    public HSFileManager.FileTypeFilter mFileTypeFilter;
    protected ImageView mLoadImg;
    protected RelativeLayout mLoadDataTipsLayout;
    protected ImageView imgLoadTip;
    protected TextView tvLoadTip;
    protected TextView tvReload;
    /**
     * Computed once in initView from the device version. It decides whether fast scrolling is set
     * up, whether showDiskData uses H_ALL_BAIDU or H_ALL, and whether goBack under NEW_H_ALL uses
     * the cache stack.
     */
    protected boolean h100IsNewVersion;
    protected RelativeLayout mLoadLayout;
    protected ListView mExternalDeviceList;
    /**
     * Path of the opened disk and the first currentPath; rootPath becomes its parent, so isRoot
     * turns true one level above the disk.
     */
    protected String diskPath;
    protected String saveGateway;
    /**
     * Rows of the disk list: internal disks first, then external ones, each group sorted by
     * DiskComparator. The adapter holds this very list, so it is cleared and refilled in place and
     * never replaced.
     */
    protected List<HSH100DiskList.DiskListBean> mDiskList = new ArrayList<>();
    protected ArrayList<HSH100DiskList.DiskListBean> mInternalDiskList = new ArrayList<>();
    protected ArrayList<HSH100DiskList.DiskListBean> mExternalDiskList = new ArrayList<>();
    protected int mCurrentCount;
    /**
     * Holds the path of the folder now shown; it is rebuilt or reassigned on every navigation
     * step.
     */
    protected HSFileItem mkDirsfileItem;
    /**
     * isRoot compares currentPath with rootPath as strings, so both must use the same form for the
     * root check in goBack to stop navigation. Paths from File.getAbsolutePath have no trailing
     * slash.
     */
    protected String rootPath = "/";
    protected String currentPath = "/";
    protected Boolean isCancel = false;
    protected int pagesize = 500;//一次请求的数量
    protected ArrayList<HSFileItemForOperation> fileItems = new ArrayList<>(); //fileItems 是用于显示的数据
    protected ArrayList<HSFileItemForOperation> cacheList = new ArrayList<>(); //cacheList 是用于显示的缓存数据
    protected boolean isEdit = false;
    protected String TAG = getClass().getSimpleName();
    private String DISK_A = "disk_a";   //官方挂载的磁盘
    private String DISK_B = "disk_b";   //官方挂载的磁盘
    private TextView textView;
    private ImageView imageView;
    private AnimationDrawable animaition;
    /**
     * A failure with this code goes to HSH100Util.responseFailureProc instead of the retry or the
     * failure tip.
     */
    private int ERRCODE_TOKEN_INVALID = -1004;
    /**
     * Row restored from a CacheData in goBack for the highlight animation; -1 means none, and
     * doAnim sets it back to -1 once it has animated.
     */
    private int selectItemPosition = -1;

    /**
     * The context is cast to Activity without a check, so it must be one. IShowBdAddView and
     * IItemClick are taken only when the same object implements them; otherwise they stay null and
     * their calls are skipped.
     */
    public HSBdpanBaseBrowser(Context context) {
        super(context);
        mContext = (Activity) context;
        if (context instanceof IShowBdAddView) {
            iShowBdAddView = (IShowBdAddView) context;
        }
        if (context instanceof IItemClick) {
            itemClick = (IItemClick) context;
        }
    }

    /**
     * Only valid after initView has created swipeRefreshLayout.
     */
    protected void setEnabled(boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
    }

    SuperSwipeRefreshLayout swipeRefreshLayout;

    /**
     * Looks the layout up in mView, so mView must already be inflated. The header has to be built
     * before any pull callback fires, because the callbacks write to textView and imageView. The
     * list variant's id starts disabled.
     */
    private void initSwipeRefreshLayout(int swipeRefreshId) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout = null;
        }
        swipeRefreshLayout = (SuperSwipeRefreshLayout) mView.findViewById(swipeRefreshId);
        swipeRefreshLayout.setIsIndexAll(false);//不支持全部索引时为false
        swipeRefreshLayout.setHeaderView(createHeaderView());// add headerView

        swipeRefreshLayout.setTargetScrollWithLayout(true);
        if (swipeRefreshId == R.id.swipe_refresh_list) {
            swipeRefreshLayout.setEnabled(false);
        }
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullEnable(boolean enable) {
                // enable is true once the pull passes the release point: the header then shows
                // release-to-refresh with the up arrow, otherwise pull-to-refresh with the down
                // arrow.
                textView.setText(enable ? mContext.getString(R.string.release_to_refresh) : mContext.getString(R.string.pull_to_refresh));
                imageView.setImageBitmap(null);
                imageView.setBackgroundResource(R.drawable.translucent);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(enable ? R.mipmap.refresh_up : R.mipmap.refresh_down);
            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onRefresh() {
                // Set before the subclass reload, so taps during the reload are dropped.
                // queryMatched and queryFailed here only stop the spinner.
                isRefreshing = true;
                refreshBecauseOfSwipeRefresh();
                //开始刷新
                textView.setText(mContext.getString(R.string.refreshing));
                imageView.setImageBitmap(null);
                imageView.setBackgroundResource(R.drawable.animation_refreshing_list);
                // The background resource is an animation list, so getBackground returns an
                // AnimationDrawable. Stopping a running one before start makes it restart from its
                // first frame.
                animaition = (AnimationDrawable) imageView.getBackground();
                animaition.setOneShot(false);   //循环播放
                if (animaition.isRunning()) {
                    animaition.stop();
                }
                animaition.start();
            }
        });
    }

    /**
     * 创建头部
     */
    private View createHeaderView() {
        // Inflated without a parent; the refresh layout attaches it as its header.
        View headerView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_swipe_refresh_header, null);
        textView = (TextView) headerView.findViewById(R.id.msg);
        textView.setText(mContext.getString(R.string.pull_to_refresh));
        imageView = (ImageView) headerView.findViewById(R.id.img);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.refresh_down);
        return headerView;
    }

    @Override
    public int getDataCount() {
        return cacheList.size();
    }

    /**
     * Subclass hook run from onRefresh after isRefreshing is set.
     */
    protected abstract void refreshBecauseOfSwipeRefresh();

    /**
     * Set by setCheckBoxVisible. When false, hideDiskView and setEdit keep pulling disabled, and
     * file taps under H_BAIDU show no toast.
     */
    private boolean supportSwipeRefresh = true;

    /**
     * Must run before the other view methods: it inflates mView, builds both adapters over
     * mDiskList and fileItems, and creates swipeRefreshLayout, which LoadStart and setEdit use
     * without null checks. The token is read only here, while loadDiskData reads the gateway again
     * on every call.
     */
    protected void initView() {
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        //检测当前版本是否支持新UI
        h100IsNewVersion = HSH100Util.isH100NewVersion(mContext, "V1.1.0_Build_170913");

        mView = LayoutInflater.from(mContext).inflate(R.layout.h100_device_bd_file_browser, null);
        mExternalDeviceList = (ListView) mView.findViewById(R.id.external_device_list);
        mFileRecycler = (RecyclerView) mView.findViewById(R.id.files_recycler_card);
        mLoadLayout = (RelativeLayout) mView.findViewById(R.id.rl_data_loading);
        mLoadImg = (ImageView) mView.findViewById(R.id.iv_load);//数据加载动画
        mLoadLayout.setVisibility(View.GONE);
        // The adapter gets mDiskList itself, so loadDiskData only needs clear, addAll and
        // notifyDataSetChanged to update the rows.
        mH100DiskListAdapter = new HSH100DiskListAdapter(mContext, mDiskList);
        mExternalDeviceList.setAdapter(mH100DiskListAdapter);
        mExternalDeviceList.setOnItemClickListener(diskOnItemClick);
        // 1.create LayoutManager
        mFileRecycler.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        // 2.create and set Adapter
        mFileListAdapter = new HSBdAdapter(mContext, fileItems, isEdit, mFileTypeFilter);
        // fileItems is handed over here once; later code assigns new lists to the field and passes
        // them on with refresh, as setAllSelected and setEdit do.
        mFileRecycler.setAdapter(mFileListAdapter);
        mFileListAdapter.setClickListener(onItemClick);
        mFileListAdapter.setLongClickListener(onItemLongClick);
        // 3.Item 尺寸固定
        mFileRecycler.setHasFixedSize(true);

        if (h100IsNewVersion) {
            // 4.快速滑动
            fastScroller = (VerticalRecyclerViewFastScroller) mView.findViewById(R.id.fastscroller);
            if (fastScroller != null) {
                fastScroller.setRecyclerView(mFileRecycler);
                // setOnScrollListener fills a separate single slot, so the listener added below
                // with addOnScrollListener runs alongside the fast scroller's.
                mFileRecycler.setOnScrollListener(fastScroller.getOnScrollListener());
            }
        }
        mLoadDataTipsLayout = (RelativeLayout) mView.findViewById(R.id.rl_load_tips);
        imgLoadTip = (ImageView) mView.findViewById(R.id.img_load_tip);
        tvLoadTip = (TextView) mView.findViewById(R.id.tv_load_tip);
        tvReload = (TextView) mView.findViewById(R.id.tv_reload);
        initSwipeRefreshLayout(R.id.swipe_refresh);
        mFileRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Scroll events can still arrive after the activity is destroyed, and Glide.with
                // on a destroyed activity throws, so the handler returns first.
                if (mContext == null || mContext.isDestroyed())
                    return;
                // Image loads pause only while a fling settles and resume on idle or drag; the add
                // view is shown only when scrolling is idle.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (iShowBdAddView != null) {
                            iShowBdAddView.showBdAddView(true);
                        }
                        Glide.with(mContext).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        if (iShowBdAddView != null) {
                            iShowBdAddView.showBdAddView(false);
                        }
                        Glide.with(mContext).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        if (iShowBdAddView != null) {
                            iShowBdAddView.showBdAddView(false);
                        }
                        Glide.with(mContext).pauseRequests();
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps only the latest vertical delta, not a running total.
                scrollOffset = dy;
            }
        });
    }

    @Override
    protected void loadData(File file, HSFileManager.FileTypeFilter filter) {
        fileItems = new ArrayList<>();
        mFileRecycler.removeAllViews();
        cacheList = new ArrayList<>();
        LoadStart();
        mSortMode = null;
        isReceive = false;
        KLog.e(TAG, "loadData  " + file.getAbsolutePath());
        super.loadData(file, filter);
    }

    /**
     * Same load without new lists or the loading screen, so the current rows stay visible while
     * the inherited loader runs.
     */
    protected void loadDataWithoutLoadstart(File file, HSFileManager.FileTypeFilter filter) {
        mSortMode = null;
        isReceive = false;
        KLog.e(TAG, "loadData  " + file.getAbsolutePath());
        super.loadData(file, filter);
    }

    /**
     * Shows the loader, then returns without a request when either the gateway or the token is
     * empty.
     */
    public void loadDiskData() {
        LoadStart();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(saveGateway) || ToolUtils.isEmpty(h100AccessToken))
            return;
        KLog.d("AllBrowser", "开始请求");
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_space");
        // The get_space reply is parsed as HSH100DiskList.
        String baseUrl = saveGateway + "/rest/1.0/quota";

        //剩余空间计算模式
        if (HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
            params.put("mode", "1");
        }

        HSH100OKHttp.getInstance().get(baseUrl, params, new GsonResponseHandler<HSH100DiskList>() {
            @Override
            public void onSuccess(int statusCode, HSH100DiskList hSH100DiskList) {
                // Emptied in place because the adapter holds mDiskList.
                if (mDiskList.size() > 0) {
                    mDiskList.clear();
                    mInternalDiskList.clear();
                    mExternalDiskList.clear();
                }
                List<HSH100DiskList.DiskListBean> diskBeans = hSH100DiskList.getDisk_list();
                if (diskBeans.size() > 0) {
                    for (int i = 0; i < diskBeans.size(); i++) {
                        KLog.e(TAG, diskBeans.get(i).toString());
                        String status = diskBeans.get(i).getStatus();
                        int external_disk = diskBeans.get(i).getExternal_disk();
                        // Unmounted disks are dropped; every other status is kept and split by
                        // external_disk, 0 going to the internal group.
                        if (!Constants.DISK_STATUS_UMOUNTED.equals(status)) {
                            if (external_disk == 0) {
                                mInternalDiskList.add(diskBeans.get(i));
                            } else {
                                mExternalDiskList.add(diskBeans.get(i));
                            }
                        }
                    }

                    // Sorting each group before joining keeps every internal disk ahead of every
                    // external one. For example, two internal disks and one external disk give
                    // rows 0 and 1 internal in comparator order and row 2 external.
                    Collections.sort(mInternalDiskList, new DiskComparator());
                    Collections.sort(mExternalDiskList, new DiskComparator());
                    mDiskList.addAll(mInternalDiskList);
                    mDiskList.addAll(mExternalDiskList);

                    mLoadLayout.setVisibility(View.GONE);
                    showDiskView();
                } else {
                    // An empty disk list shows the no-disk tip, which has no reload button.
                    loadNoData(R.mipmap.no_disk, R.string.no_disk);
                }
            }

            @Override
            public void onFailure(int i, String error_msg) {
                KLog.e("jwfonFailure", i + "  error_msg   " + error_msg);
                // A token failure goes to the shared handler. Other errors show the reload tip,
                // except a first "unexpected end of stream": since needRestart is set before the
                // call, that error is retried once.
                if (i != ERRCODE_TOKEN_INVALID) {
                    if (error_msg.contains("unexpected end of stream") && !needRestart) {
                        needRestart = true;
                        loadDiskData();
                        KLog.e("jwfrestart  2222");
                        return;
                    }
                    loadDataFail(true);
                } else {
                    HSH100Util.responseFailureProc(mContext, i);
                }
            }
        });
    }

    @Override
    public void showDiskView() {
        mExternalDeviceList.setVisibility(View.VISIBLE);
        mLoadDataTipsLayout.setVisibility(View.GONE);
        mH100DiskListAdapter.notifyDataSetChanged();
        this.callBackViewChange.shouldHideView(true);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * Switches back to folder mode. In edit mode the enabled state is left as setEdit set it;
     * otherwise pulling follows supportSwipeRefresh.
     */
    public void hideDiskView() {
        mExternalDeviceList.setVisibility(View.GONE);
        mFileRecycler.setVisibility(View.VISIBLE);
        this.callBackViewChange.shouldHideView(false);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            if (!isEdit) {
                if (supportSwipeRefresh) {//部分类可能不支持 swipeRefresh
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        }
    }

    @Override
    public void showDiskData(DiskBean diskBean) {
        if (diskBean == null) {
            return;
        }
        // The cast assumes the bean came from this class's disk list.
        this.diskListBean = (HSH100DiskList.DiskListBean) diskBean;
        String status = diskBean.getStatus();
        if (Constants.DISK_STATUS_MOUNTED.equals(status)
                || Constants.DISK_STATUS_ONLY_READ.equals(status)
                || "share".equals(diskBean.getDisk_type())) {//挂载盘
            this.callBackViewChange.shouldHideView(false);
            this.diskPath = diskBean.getDisk_path();
            currentPath = diskPath;
            if (fileNavi != null) {
                fileNavi.setNaviPath();
            }
            this.callBackViewChange.setTitle(mContext.getString(R.string.choose_upload_file));
            mkDirsfileItem = new HSFileItem();
            mkDirsfileItem.setFilePath(diskPath);
            // A disk path of "/" has no parent, so rootPath keeps its earlier value.
            File parentFile = new File(diskPath).getParentFile();
            if (parentFile != null) {
                rootPath = parentFile.getAbsolutePath();
            }
            // 加载数据
            if (h100IsNewVersion) {
                loadData(new File(diskPath), HSFileManager.FileTypeFilter.H_ALL_BAIDU);
            } else {
                loadData(new File(diskPath), HSFileManager.FileTypeFilter.H_ALL);
            }
        }
    }

    /**
     * Shows the failure tip and sends -1 as the file count to the host. The reload button hides
     * the tip and calls the no-argument resetDataRefresh, not the JSON overload below.
     */
    protected void loadDataFail(boolean showReload) {
        mExternalDeviceList.setVisibility(View.GONE);
        mFileRecycler.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.load_fail);
        tvLoadTip.setText(mContext.getString(R.string.load_data_fail));
        callBackViewChange.setFileCount(-1);
        tvReload.setVisibility(View.VISIBLE);
        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLoadDataTipsLayout.setVisibility(View.GONE);
                resetDataRefresh();
            }
        });

    }

    /**
     * Inserts a folder from a JSON reply without reloading; the object must be a JSONObject. For
     * example, path /a/new with mtime 1000 gives the name "new" and a modify date of 1000000 ms.
     * The item goes first in fileItems but last in cacheList, and the count sent is cacheList's
     * size.
     */
    public void resetDataRefresh(Object object) {
        JSONObject mkdirJson = (JSONObject) object;
        String path = mkdirJson.optString("path");

        HSFileItem mkDirFileItem = new HSFileItem();
        mkDirFileItem.setFilePath(path);
        mkDirFileItem.setModifyDate(mkdirJson.optLong("mtime") * 1000);
        // lastIndexOf gives -1 when there is no slash, so the whole path becomes the name.
        mkDirFileItem.setFileName(path.substring(path.lastIndexOf("/") + 1));
        mkDirFileItem.setFile_attr(0);
        mkDirFileItem.setDouble_backup_status(0);
        mkDirFileItem.setMenuFileType(1);
        mkDirFileItem.setDirectory(true);
        mkDirFileItem.setWriteable(true);

        HSFileItemForOperation hsFileItemForOperation = new HSFileItemForOperation();
        hsFileItemForOperation.setFileItem(mkDirFileItem);
        fileItems.add(0, hsFileItemForOperation);
        cacheList.add(hsFileItemForOperation);

        LoadFinish();
        mLoadDataTipsLayout.setVisibility(View.GONE);
        callBackViewChange.setFileCount(cacheList.size());

        mFileListAdapter.notifyDataSetChanged();
    }

    /**
     * Empty state: the caller supplies the image and text, and the reload button stays hidden.
     */
    protected void loadNoData(int resId, int strId) {
        mExternalDeviceList.setVisibility(View.GONE);//隐藏盘
        mFileRecycler.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(resId);
        tvLoadTip.setText(mContext.getString(strId));
        tvReload.setVisibility(View.GONE);
    }

    @TargetApi(17)
    public void LoadStart() {
        cacheList = new ArrayList<>();
        //数据加载动画开始
        callBackViewChange.setFileCount(0);
        mLoadDataTipsLayout.setVisibility(View.GONE);
        mExternalDeviceList.setVisibility(View.GONE);
        mFileRecycler.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        mLoadImg.setVisibility(View.VISIBLE);
        if (mContext!=null && mContext.isFinishing()==false) {
            Glide.with(mContext)
                    .load(R.mipmap.loading).asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(mLoadImg);
        }
        callBackViewChange.setFileCount(-101); //加载动画
    }

    /**
     * Ends loading by switching to folder mode through hideDiskView; setImageResource(0) clears
     * the GIF from the view.
     */
    public void LoadFinish() {
        //数据加载动画结束
        hideDiskView();
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
    }

    /**
     * With the new version, fileItems is first rebuilt from cacheList, so all loaded entries are
     * covered. Every item gets isSelect, but items join the shared list only when isSelectAll is
     * false, and the condition below excludes some of them; when it is true, the shared list is
     * cleared instead. For example, a file plus a writeable item with attr 8 both become selected,
     * but only the file is added.
     */
    public void setAllSelected(boolean isSelectAll, boolean isSelect) {
        if (h100IsNewVersion) {
            fileItems = new ArrayList<>();
            fileItems.addAll(cacheList);
        }
        if (fileItems != null) {
            for (int i = 0; i < fileItems.size(); i++) {
                HSFileItem fileItem = fileItems.get(i).getFileItem();
                fileItems.get(i).getFileItem().setSelected(isSelect);
                if (!isSelectAll) {
                    // Excluded: writeable items with attr 8 or 7, folders while SUPPORT_MAX_TASK
                    // is false, and any item with attr 17.
                    if ((fileItem.isWriteable() && (fileItem.getFile_attr() == 8 || fileItem.getFile_attr() == 7) || (fileItem.isDirectory() && !BdPanUtil.SUPPORT_MAX_TASK || fileItem.getFile_attr() == 17))) {
                        //do nothing
                    } else {
                        HSApplication.getInstance().addFileItem(fileItems.get(i));
                    }
                } else {
                    HSApplication.getInstance().clearFileItem();
                }
            }
            mFileListAdapter.refresh(fileItems, isEdit);
        }
        callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
    }

    /**
     * Stops at root. Otherwise it cancels any pending long-connection request and moves
     * currentPath to its parent before deciding what to show.
     */
    public void goBack() {
        if (isRoot())  //已到根目录
            return;
        HSLongConnectOKHttp.getInstance().cancel();
        if (fastScroller != null && h100IsNewVersion) {
            fastScroller.onKeyDownBack();
        }
        File parentFile = new File(currentPath).getParentFile();
        if (parentFile == null) return;
        currentPath = parentFile.getAbsolutePath();
        KLog.e(TAG, "currentPath:"+currentPath);
        KLog.e(TAG, "rootPath:"+rootPath);
        // Under NEW_H_ALL, reaching rootPath means leaving the disk, so the disk list is requested
        // instead of a folder.
        if (mFileTypeFilter == HSFileManager.FileTypeFilter.NEW_H_ALL) {
            if (currentPath.equals(rootPath)) {
                callBackViewChange.shouldHideView(true);
                loadDiskData();
                // loadDiskData has just shown the loader through LoadStart; it is hidden again at
                // once, while the request is still pending.
                mLoadLayout.setVisibility(View.GONE);
                callBackViewChange.setTitle(mContext.getString(R.string.all));
            } else {
                mkDirsfileItem = new HSFileItem();
                mkDirsfileItem.setFilePath(currentPath);

                hideDiskView();
                callBackViewChange.setTitle(mContext.getString(R.string.choose_upload_file));
                // mH100PathStack follows navigation: OnItemClick pushes each folder entered and
                // goBack pops one. The size check keeps pop away from an empty stack.
                if (HSApplication.mH100PathStack.size() > 0) {
                    HSApplication.mH100PathStack.pop();
                }
                if (h100IsNewVersion) {
                    //有缓存数据的时候，取缓存.
                    CacheData pop = CacheDataManager.getAllIns().popData();
                    if (pop != null) {
                        cacheList = pop.getCacheList();
                        fileItems = pop.getFileItems();
                        selectItemPosition = pop.getSelectItemPosition();
                        showData();
                        int position = pop.getPosition();
                        try {
                            // scrollToPositionWithOffset puts the saved row at the top; the catch
                            // falls back to a plain scrollToPosition.
                            LinearLayoutManager layoutManager = (LinearLayoutManager) mFileRecycler.getLayoutManager();
                            layoutManager.scrollToPositionWithOffset(position, 0);
                        } catch (Exception e) {
                            mFileRecycler.scrollToPosition(position);
                        }
                        selectItemAnim();
                    } else {
                        loadData(new File(currentPath), HSFileManager.FileTypeFilter.NEW_H_ALL);
                    }
                } else {
                    loadData(new File(currentPath), HSFileManager.FileTypeFilter.H_ALL);
                }
            }
        } else {
            // Same restore path for other filters, except the title is the folder name and the
            // cache stack is used whatever the version.
            mkDirsfileItem = new HSFileItem();
            mkDirsfileItem.setFilePath(currentPath);

            hideDiskView();
            if (HSApplication.mH100PathStack.size() > 0) {
                HSApplication.mH100PathStack.pop();
            }
            if (currentPath.equals("/")) {
                callBackViewChange.setTitle("/");
            } else {
                callBackViewChange.setTitle(parentFile.getName());
            }
            //有缓存数据的时候，取缓存.
            CacheData pop = CacheDataManager.getAllIns().popData();
            if (pop != null) {
                cacheList = pop.getCacheList();
                fileItems = pop.getFileItems();
                selectItemPosition = pop.getSelectItemPosition();
                showData();
                int position = pop.getPosition();
                try {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mFileRecycler.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(position, 0);
                } catch (Exception e) {
                    mFileRecycler.scrollToPosition(position);
                }
                selectItemAnim();
            } else {
                loadData(new File(currentPath), mFileTypeFilter);
            }
        }
    }

    /**
     * 返回到上层后，对高亮路径或上次点击的item 显示highlight动画
     */
    protected void selectItemAnim() {
        if (!TextUtils.isEmpty(HSApplication.HIGHLIGHT_PATH)) {
            int posotion = -1;
            for (int i = 0; i < fileItems.size(); i++) {
                if (HSApplication.HIGHLIGHT_PATH.equals(fileItems.get(i).getFileItem().getFilePath())) {
                    posotion = i;
                    break;
                }
            }
            if (posotion != -1) {
                mFileRecycler.scrollToPosition(posotion + 1);
                doAnim(posotion + 1);
            }
        } else if (selectItemPosition != -1) {
            doAnim(selectItemPosition);
        }
    }

    /**
     * Waits for the next pre-draw so the restored rows are laid out before the holder is looked
     * up. The listener removes itself first, so it runs once. If the row is not bound yet, nothing
     * animates, and selectItemPosition and HIGHLIGHT_PATH keep their values.
     */
    private void doAnim(final int pos) {
        ViewTreeObserver observer = mFileRecycler.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mFileRecycler.getViewTreeObserver().removeOnPreDrawListener(this);
                RecyclerView.ViewHolder holder = mFileRecycler.findViewHolderForAdapterPosition(pos);
                if (holder == null || holder.itemView == null) {
                    return true;
                }
                RelativeLayout relativeItem = (RelativeLayout) holder.itemView.findViewById(R.id.rl_bd_card);
                ToolUtils.itemBgAnim(relativeItem);

                selectItemPosition = -1;
                HSApplication.HIGHLIGHT_PATH = "";
                return true;
            }
        });

    }

    /**
     * Subclass hook that renders the current lists; goBack calls it right after restoring a
     * snapshot.
     */
    protected abstract void showData();

    @Override
    public boolean isRoot() {
        KLog.i("rootpath", "currentPath:"+currentPath + "  rootPath: "+rootPath);
        return currentPath.equals(rootPath);
    }

    @Override
    protected void refreshListAdapter() {
    }

    @Override
    protected void refreshGridAdapter() {

    }

    /**
     * LinearLayoutManager that catches exceptions thrown during layout, such as RecyclerView's
     * IndexOutOfBoundsException when the data changed without a matching notify. That layout pass
     * is skipped instead of crashing.
     */
    private class WrapContentLinearLayoutManager extends LinearLayoutManager {

        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException ie) {
                ie.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns early for a negative position (getChildAdapterPosition gives NO_POSITION, -1, for a
     * detached view), an empty list, a null item, attr 8 or 17, or an empty path.
     */
    protected void OnItemClick(View view, List<HSFileItemForOperation> fileItems, int position) {

        if (position < 0) {
            return;
        }
        if (fileItems.size() == 0) {
            return;
        }
        if (fileItems.size() < position) {
            return;
        }
        HSFileItemForOperation hsFileItemForOperation = fileItems.get(position);
        if (hsFileItemForOperation == null) {
            return;
        }
        HSFileItem fileItem = hsFileItemForOperation.getFileItem();
        if (fileItem == null) {
            return;
        }

        int file_attr = fileItem.getFile_attr();//获取当前节点的属性
        //file_attr 为8 ，不可进入
        if (file_attr == 8 || file_attr == 17) {//8:挂载的磁盘，17:百度云
            return;
        } else {
            String filePath = fileItem.getFilePath();
            if (ToolUtils.isEmpty(filePath)) {
                return;
            }
            // Outside edit mode, a folder tap navigates into it and a file tap at most shows a
            // toast.
            if (!isEdit) {//非编辑模式
                if (fileItem.isDirectory()) {//文件夹
                    mkDirsfileItem = fileItem;
                    String lastPath = currentPath;
                    currentPath = filePath;
                    KLog.e(TAG, "currentPath:"+currentPath);
                    if (fileNavi != null) {
                        fileNavi.setNaviPath();
                    }
                    HSApplication.mH100PathStack.push(fileItem);
                    if (mFileTypeFilter == HSFileManager.FileTypeFilter.H_BAIDU) {
                        //百度网盘显示当前目录名
                        callBackViewChange.setTitle(fileItem.getFileName());
                    } else {
                        callBackViewChange.setTitle(mContext.getString(R.string.choose_upload_file));
                    }
                    // Snapshot of the folder being left, taken before loadData swaps in new lists,
                    // so the saved lists remain the parent's. The position is the first fully
                    // visible row; if that lookup fails, the tapped row is used for both
                    // positions.
                    CacheData data = new CacheData();
                    data.setPath(lastPath);
                    data.setCacheList(cacheList);
                    data.setFileItems(this.fileItems);
                    data.setSelectItemPosition(position);
                    int pos = position;
                    try {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) mFileRecycler.getLayoutManager();
                        pos = layoutManager.findFirstCompletelyVisibleItemPosition();
                    }catch (Exception e) {}
                    data.setPosition(pos);
                    CacheDataManager.getAllIns().pushData(data);
                    // The snapshot and the path stack are pushed before the load, so goBack always
                    // has the matching parent.
                    loadData(new File(currentPath), mFileTypeFilter);
                    if (itemClick != null) {
                        itemClick.onItemClick();
                    }
                } else {//文件
                    // The toast appears only under H_BAIDU and while supportSwipeRefresh is true.
                    if (mFileTypeFilter == HSFileManager.FileTypeFilter.H_BAIDU) {
                        if (supportSwipeRefresh){
                            ToastUtil.showShortToast(R.string.file_can_not_read_online);
                        }
                    }
                }
            } else {//编辑模式,设置checkBox 选中
                // In edit mode, writeable items with attr 8, 7 or 17, and folders while
                // SUPPORT_MAX_TASK is false, cannot be toggled.
                if ((fileItem.getFile_attr() == 8 || fileItem.getFile_attr() == 7 || fileItem.getFile_attr() == 17)
                        && fileItem.isWriteable()) {
                    return;
                } else if (fileItem.isDirectory() && !BdPanUtil.SUPPORT_MAX_TASK) {
                    return;
                }
                // The toggle is mirrored into the shared operation list; when that list becomes
                // empty, the host is told to leave edit mode.
                fileItem.setSelected(!fileItem.isSelected());
                mFileListAdapter.notifyItemChanged(position);
                if (fileItem.isSelected()) {
                    HSApplication.getInstance().addFileItem(hsFileItemForOperation);
                } else {
                    HSApplication.getInstance().removeFileItem(hsFileItemForOperation);
                }
                callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
                if (HSApplication.getInstance().getmDataForOperation().getFileItems().size() == 0) {
                    callBackViewChange.quitEdit();
                }
            }
        }
    }

    /**
     * Also sets supportSwipeRefresh, so checkbox visibility and permission to pull change
     * together.
     */
    public void setCheckBoxVisible(boolean state) {
        mFileListAdapter.setCheckboxState(state);
        supportSwipeRefresh = state;
    }

    public Boolean getEdit() {
        return isEdit;
    }

    /**
     * Edit mode always disables pulling; leaving it enables pulling again only when
     * supportSwipeRefresh is true.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
        mFileListAdapter.refresh(fileItems, isEdit);
        if (isEdit) {
            swipeRefreshLayout.setEnabled(false);
        } else if (supportSwipeRefresh) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * Closes the fast scroller first, then resolves the row's adapter position; taps during a pull
     * refresh are dropped.
     */
    View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (fastScroller != null && h100IsNewVersion) {
                fastScroller.onKeyDownBack();//关闭正在显示的fastScroller
            }
            if (!isRefreshing) {
                int i = mFileRecycler.getChildAdapterPosition(view);
                OnItemClick(view, fileItems, i);
            }

        }
    };

    /**
     * A long press enters edit mode and toggles the row. Only files join the shared operation
     * list; folders only show as selected. notifyDataSetChanged redraws every row, because setEdit
     * switched the adapter to edit mode.
     */
    private void setLongClick(List<HSFileItemForOperation> operationList, int position) {
        if (position < 0) {
            return;
        }
        HSFileItemForOperation hsFileItemForOperation = operationList.get(position);
        if (hsFileItemForOperation == null) {
            return;
        }
        HSFileItem fileItem = hsFileItemForOperation.getFileItem();
        if (fileItem == null) {
            return;
        }
        if (fileItem.isDirectory() && !BdPanUtil.SUPPORT_MAX_TASK) {
            return;
        }
        setEdit(true);
        fileItem.setSelected(!fileItem.isSelected());
        mFileListAdapter.notifyDataSetChanged();
        if (!fileItem.isDirectory()) {//仅文件可以选择 分享
            if (fileItem.isSelected()) {
                HSApplication.getInstance().addFileItem(operationList.get(position));
            } else {
                HSApplication.getInstance().removeFileItem(operationList.get(position));
            }
        }
        callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
    }

    View.OnLongClickListener onItemLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            int i = mFileRecycler.getChildAdapterPosition(view);
            setLongClick(fileItems, i);
            // Returning true consumes the long click, so no click follows when the finger lifts.
            return true;
        }
    };

    /**
     * Written by the scroll listener with the last dy only.
     */
    private int scrollOffset = 0;

    public VerticalRecyclerViewFastScroller getFastScroll() {
        return fastScroller;
    }

    @Override
    public void queryFailed(boolean isTimeout) {
        KLog.i("zyq", "queryFailed");
        setSwipRefreshLayoutRefreshing(false);
    }


    @Override
    public void queryMatched() {
        KLog.i("zyq", "queryMatched");
        swipeRefreshLayout.setRefreshing(false);
    }

    protected void setSwipRefreshLayoutRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }


    public String getCurrentPath() {
        return currentPath;
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    /**
     * Moves the point where goBack stops; isRoot compares it with currentPath as a string.
     */
    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public void setResume(boolean onResume) {
        this.onResume = onResume;
    }

    /**
     * Subclass hook; pagesize holds the count asked for in one request.
     */
    protected abstract void loadMoreData();
}
