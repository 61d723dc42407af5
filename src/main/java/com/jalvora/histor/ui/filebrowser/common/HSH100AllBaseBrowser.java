/*
 * Drives a file browser for a networked disk device. It first lists the device's disks, then walks
 * the folders of a chosen disk, opens media, documents and other files, and keeps an edit-mode
 * selection. Control enters through loadDiskData, or through showDiskData for one disk, and each
 * folder change calls loadData. Listing results go into cacheList and fileItems, and fileItems is
 * what the RecyclerView shows behind a header row, so every adapter position is the list index
 * plus one. When h100IsNewVersion is set, entering a folder pushes a CacheData snapshot that
 * goBack pops to restore the parent without a new request. initView must run before any other
 * method because every loading and display path uses the views it binds.
 */
package com.jalvora.histor.ui.filebrowser.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.bt.BTAddFileManager;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.h100.Cache.CacheData;
import com.jalvora.histor.h100.Cache.CacheDataManager;
import com.jalvora.histor.h100.FileCache.HSFileCacheManager;
import com.jalvora.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.jalvora.histor.interfaces.AllIView;
import com.jalvora.histor.interfaces.DiskBean;
import com.jalvora.histor.interfaces.IDiskStatusChange;
import com.jalvora.histor.interfaces.ShowDiskDataAbs;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.transferlist.dataprotect.HSH100ProtectTaskManager;
import com.jalvora.histor.transferlist.onlinedecompress.DecompressManager;
import com.jalvora.histor.ui.activities.HSImageDetailActivity;
import com.jalvora.histor.ui.activities.HSOfflineDownloadActivity;
import com.jalvora.histor.ui.adapters.h100.HSFileListAdapter;
import com.jalvora.histor.ui.adapters.h100.HSH100DiskListAdapter;
import com.jalvora.histor.ui.audio.HSIJKAudioPlayerActivity;
import com.jalvora.histor.ui.core.common.DiskComparator;
import com.jalvora.histor.ui.core.common.FileComparator;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.video.HSAPlayerActivity;
import com.jalvora.histor.ui.view.HSDocDownloadDialog;
import com.jalvora.histor.ui.view.SuperSwipeRefreshLayout;
import com.jalvora.histor.ui.view.SupportPopupWindow;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.jalvora.histor.utils.DensityUtil;
import com.jalvora.histor.utils.FileSortNameComparator;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.IQiYiUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.socks.library.KLog;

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
 * Besides browsing, the class receives the handler's messages, so progress and result messages
 * posted from DownloadWebDoc's callbacks reach the dialog through handlerMessage. Subclasses
 * supply showData, refreshBecauseOfSwipeRefresh and loadMoreData.
 */
public abstract class HSH100AllBaseBrowser extends HSFileBrowser implements ShowDiskDataAbs,HandlerUtils.OnReceiveMessageListener{


    /**
     * The hosting activity seen through AllIView. loadDataFail and loadNoData call its noDisplayed
     * before showing their tip screens.
     */
    private AllIView allIView;

    /**
     * Log tag set to the concrete subclass's simple name, so log lines show which browser produced
     * them.
     */
    protected String TAG = getClass().getSimpleName();
    protected boolean onResume = false;

    /**
     * The same object as the constructor's Context, cast to Activity. It is used to inflate
     * layouts, read strings, start viewer activities and scope Glide requests.
     */
    protected Activity mContext = null;
    /**
     * Device access token, read in initView and again before each disk-list request. It is placed
     * unencoded in the access_token query parameter of every download URL built here.
     */
    protected String h100AccessToken;
    /**
     * HTTP base address of the device gateway. The quota request and the file download URLs are
     * built by appending "/rest/1.0/..." to it. An empty value makes loadDiskData fail at once and
     * makes document opening return silently.
     */
    protected String saveGateway;
    /**
     * Set once in initView from a firmware version check. When true, the NEW_H_ALL filter is used,
     * the fast scroller is attached, folder navigation is cached in CacheDataManager, and
     * cacheList becomes the source for counts, sorting and select-all.
     */
    protected boolean h100IsNewVersion;

    /**
     * Parent directory of the opened disk's mount path, set in showDiskData. When goBack reaches
     * it and isBTDir is false, the disk list is shown again. Both paths start as "/", so before
     * any disk is opened isRoot is true and goBack does nothing.
     */
    protected String rootPath = "/";
    /**
     * The folder being shown. OnItemClick, goBack, openZipFile and showDiskData move it before
     * they call loadData with it, and isRoot compares it with rootPath by plain string equality.
     */
    protected String currentPath = "/";
    /**
     * Mount path of the opened disk. When goBack lands on this path, the title shows the disk name
     * and the disk bean is re-sent to the host instead of a folder name.
     */
    protected String diskPath;

    /**
     * The rows of the disk list: internal disks first, then external ones, each group in
     * DiskComparator order. The adapter was built with this same list object, so it is cleared and
     * refilled in place rather than replaced.
     */
    protected List<HSH100DiskList.DiskListBean> mDiskList = new ArrayList<>();

    /**
     * Staging lists for the two disk groups. They are refilled from each successful quota response
     * and then appended to mDiskList.
     */
    protected ArrayList<HSH100DiskList.DiskListBean> mInternalDiskList = new ArrayList<>();
    protected ArrayList<HSH100DiskList.DiskListBean> mExternalDiskList = new ArrayList<>();

    protected ListView mExternalDeviceList;

    protected HSH100DiskListAdapter mH100DiskListAdapter;
    /**
     * The disk currently opened. goBack re-sends it to the host when returning to the disk's top
     * folder.
     */
    protected HSH100DiskList.DiskListBean diskListBean;

    protected RecyclerView mFileRecycler;
    protected HSFileListAdapter mFileListAdapter;

    protected RelativeLayout mLoadDataTipsLayout;
    protected ImageView imgLoadTip;
    protected TextView tvLoadTip;
    protected TextView tvReload;

    /**
     * Full paths of the image files in the current listing, in list order. OnItemClick searches it
     * to find the index passed to the image viewer. getCategoryFilePath refills it on a background
     * thread.
     */
    protected List<String> imageLists = new ArrayList<>();
    /**
     * Video entries whose file path is a full download URL rather than a device path. OnItemClick
     * compares the encoded path after "&action=download&path=" to find the tapped video's index.
     */
    protected List<HSFileItem> mHVideoList = new ArrayList<>();
    /**
     * Audio counterpart of mHVideoList, built and searched the same way for the audio player.
     */
    protected List<HSFileItem> mHAudioList = new ArrayList<>();

    protected boolean isSlidingToLast = false;
    protected RelativeLayout mLoadLayout;
    protected ImageView mLoadImg;
    protected SuperSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set when the user cancels the document download dialog. The download callbacks check it so
     * that a cancelled transfer neither updates the dialog nor opens the file. OnItemClick clears
     * it before each new document download.
     */
    protected Boolean isCancel = false;
    protected String title = null;
    protected int mCurrentCount;
    protected int pagesize = 500;

    /**
     * Folder in which a new directory would be created. mkDirs hands it to the host. It is updated
     * on every folder change: showDiskData, entering a folder, and goBack.
     */
    protected HSFileItem mkDirsfileItem;

    /**
     * Rows shown in the RecyclerView, header excluded, so index i sits at adapter position i + 1.
     * Loads, sorts and select-all replace it with new list objects, which is why each change is
     * followed by an adapter refresh that passes the current list.
     */
    protected ArrayList<HSFileItemForOperation> fileItems = new ArrayList<>();
    /**
     * Complete listing of the current folder. LoadStart and loadData reset it to a new empty list.
     * New-version code rebuilds fileItems from it for select-all and sorting and reports its size
     * as the file count.
     */
    protected ArrayList<HSFileItemForOperation> cacheList = new ArrayList<>();
    /**
     * Edit mode flag. When true, taps toggle selection instead of opening items, and
     * pull-to-refresh is kept disabled.
     */
    protected boolean isEdit = false;
    /**
     * Reset to false at the start of every folder load.
     */
    public boolean isReceive = false;
    /**
     * Time of the last image or audio launch. ToolUtils.isFastDoubleClick compares against it so a
     * quick second tap does not start the viewer twice.
     */
    private long clickTime = 0;

    /**
     * Receives the disk bean whenever a disk is opened or goBack returns to a disk's top folder.
     */
    protected IDiskStatusChange callBackDiskStatusChange;
    /**
     * Progress dialog of the document download in flight. handlerMessage updates or closes it.
     */
    protected HSDocDownloadDialog docDownloadDialog;
    /**
     * Set by the first "unexpected end of stream" failure of the disk request. While it stays
     * true, later failures go to loadDataFail instead of retrying, so that error causes at most
     * one extra request.
     */
    protected boolean needRestart;
    /**
     * When true, reaching rootPath in goBack keeps showing a folder listing instead of returning
     * to the disk list.
     */
    private boolean isBTDir = false;
    /**
     * Adapter position of the item last opened, or -1. After goBack restores a folder,
     * selectItemAnim flashes that row, and doRecyclerViewAnim resets the field to -1 once the row
     * has been found.
     */
    private int selectItemPosition = -1;
    /**
     * Index of the disk row last opened, or -1. doListViewAnim flashes that row when goBack
     * returns to the disk list, then resets it.
     */
    private int diskPosition = -1;

    /**
     * Set to true when a pull-to-refresh starts. While it is true, item clicks are ignored so a
     * tap cannot act on rows that are being replaced.
     */
    public boolean isRefreshing = false;

    /**
     * Created lazily by showSortPop on the first tap of the sort control, then reused.
     */
    private SupportPopupWindow sortPop;
    View llSortName, llSortTime;
    /**
     * Records the last sort chosen in the popup, name or time.
     */
    private int modeType = HSModeType.TimeMode.getModeType();
    private ImageView imageView;
    private TextView textView;
    private AnimationDrawable animaition;

    /**
     * Vertical delta of the most recent onScrolled call. A nonzero value means the list actually
     * moved, which the idle handler requires before it snaps the sort header.
     */
    private int scrollOffset = 0;

    /**
     * Attached only when h100IsNewVersion is set, so it stays null otherwise; callers check for
     * null before using it.
     */
    protected VerticalRecyclerViewFastScroller fastScroller;
    private View footerView;

    /**
     * Posts the download progress messages created in DownloadWebDoc back to this object's
     * handlerMessage.
     */
    protected HandlerUtils.HandlerHolder handler = new HandlerUtils.HandlerHolder(this);

    /**
     * The context must be an Activity that also implements AllIView; otherwise one of the two
     * casts throws ClassCastException here.
     */
    public HSH100AllBaseBrowser(Context context) {
        super(context);
        mContext = (Activity) context;
        allIView = (AllIView) context;
    }

    /**
     * Turns pull-to-refresh on or off. swipeRefreshLayout exists only after initView has run.
     */
    protected void setEnabled(boolean canScroll) {
        swipeRefreshLayout.setEnabled(canScroll);
    }

    /**
     * Binds the pull-to-refresh container from mView, so mView must already be inflated. It
     * installs the custom header and a listener that updates that header's text and icon during
     * the pull. The R.id.swipe_refresh_list layout starts disabled; initView passes
     * R.id.swipe_refresh, which stays enabled.
     */
    private void initSwipeRefreshLayout(int resId) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout = null;
        }
        swipeRefreshLayout = (SuperSwipeRefreshLayout) mView.findViewById(resId);
        swipeRefreshLayout.setIsIndexAll(true);
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        if (resId == R.id.swipe_refresh_list) {
            swipeRefreshLayout.setEnabled(false);
        }
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                // Set before the subclass reload starts, so clicks arriving during the reload are
                // dropped in onItemClick.
                isRefreshing = true;
                refreshBecauseOfSwipeRefresh();
                textView.setText(mContext.getString(R.string.refreshing));
                imageView.setImageBitmap(null);
                // Replaces the arrow with a looping frame animation. Stopping a running animation
                // first lets start() begin again from the first frame.
                imageView.setBackgroundResource(R.drawable.animation_refreshing_list);
                animaition = (AnimationDrawable) imageView.getBackground();
                animaition.setOneShot(false);
                if (animaition.isRunning()) {
                    animaition.stop();
                }
                animaition.start();
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullEnable(boolean enable) {
                // enable is true once the pull has passed the release threshold. The header then
                // shows the release text with the up arrow, and otherwise the pull text with the
                // down arrow. Setting the translucent background removes the refresh animation
                // that onRefresh left as the background.
                textView.setText(enable ? mContext.getString(R.string.release_to_refresh) : mContext.getString(R.string.pull_to_refresh));
                imageView.setImageBitmap(null);
                imageView.setBackgroundResource(R.drawable.translucent);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(enable ? R.mipmap.refresh_up : R.mipmap.refresh_down);
            }
        });
    }

    /**
     * Inflates the refresh header and keeps its text and image views in fields so the refresh
     * listener can change them later. It inflates with swipeRefreshLayout's context, so that field
     * must already be assigned.
     */
    private View createHeaderView() {
        View view = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_swipe_refresh_header, null);
        textView = (TextView) view.findViewById(R.id.text);
        textView.setText(mContext.getString(R.string.pull_to_refresh));
        imageView = (ImageView) view.findViewById(R.id.image);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.refresh_down);
        return view;
    }

    /**
     * Opens or closes the sort popup under the adapter's sort view, creating it on first use.
     * Before showing it, the row for the current mode is marked: NAME_UP marks name, TIME_DOWN
     * marks time, and NAME_DOWN, TIME_UP or null mark neither.
     */
    View.OnClickListener mSortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (sortPop == null) {
                showSortPop();
            }
            if (sortPop.isShowing()) {
                sortPop.dismiss();
            } else {
                HSFileManager.SortMode mode = getSortMode();
                if (mode == HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP) {
                    llSortName.setSelected(true);
                    llSortTime.setSelected(false);
                } else if (mode == HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN) {
                    llSortName.setSelected(false);
                    llSortTime.setSelected(true);
                } else {
                    llSortName.setSelected(false);
                    llSortTime.setSelected(false);
                }
                sortPop.showAsDropDown(mFileListAdapter.getSortView());
            }
        }
    };

    /**
     * Handles the two rows of the sort popup. Each row reports the choice through UmAppUtil,
     * re-sorts through sortByName or sortTime, records the mode and closes the popup.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_sort_name:
                    UmAppUtil.onEventSort("name");
                    sortByName();
                    modeType = HSModeType.NameMode.getModeType();
                    setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP);
                    sortPop.dismiss();
                    break;
                case R.id.ll_sort_time:
                    UmAppUtil.onEventSort("time");
                    sortTime();
                    modeType = HSModeType.TimeMode.getModeType();
                    setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN);
                    sortPop.dismiss();
                    break;
            }
        }
    };

    /**
     * Opens the tapped disk. The CacheData stack is cleared so goBack cannot restore folders from
     * a previously opened disk, and the row index is kept so doListViewAnim can flash it when the
     * user comes back.
     */
    AdapterView.OnItemClickListener diskOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            diskListBean = mDiskList.get(position);
            showDiskData(diskListBean);
            CacheDataManager.getAllIns().clearData();
            diskPosition = position;
            // Remember which internal space the upload was started from
            if ("mounted".equals(diskListBean.getStatus()) && diskListBean.getExternal_disk() == 0) {
                // Only mounted internal disks change UPLOAD_CLICK_FROM: "share" sets 1, "disk_a"
                // or "disk_b" sets 2. The second case also resets the adapter's file show status
                // to 0.
                if ("share".equals(diskListBean.getDisk_type())) {
                    UmAppUtil.onUserClick("share_space");
                    HSApplication.UPLOAD_CLICK_FROM = 1;
                } else if ("disk_a".equals(diskListBean.getDisk_type())
                        || "disk_b".equals(diskListBean.getDisk_type())) {
                    HSApplication.UPLOAD_CLICK_FROM = 2;
                    mFileListAdapter.setFileShowStatus(0);
                }
            }
        }
    };


    /**
     * Builds the sort popup once, full width and as tall as its content. Because it is focusable
     * and touchable outside, a tap elsewhere closes it. Any touch that reaches the root view also
     * closes it, and returning false leaves that touch unconsumed.
     */
    private void showSortPop() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popwindow_sort_wrapper, null);

        llSortName = view.findViewById(R.id.ll_sort_name);
        llSortTime = view.findViewById(R.id.ll_sort_time);

        llSortName.setOnClickListener(onClickListener);
        llSortTime.setOnClickListener(onClickListener);

        sortPop = new SupportPopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        sortPop.setOutsideTouchable(true);
        sortPop.setFocusable(true);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (sortPop.isShowing()) {
                    sortPop.dismiss();
                }

                return false;
            }
        });
    }

    /**
     * Reads the token and gateway, decides h100IsNewVersion, inflates mView, and wires the disk
     * list, the file RecyclerView with its header and footer, the tip layout and pull-to-refresh.
     * Every other method depends on the fields set here.
     */
    protected void initView() {
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        h100IsNewVersion = HSH100Util.isH100NewVersion(mContext, "V1.1.0_Build_170913");

        mView = LayoutInflater.from(mContext).inflate(R.layout.h100_device_all_file_browser, null);
        mExternalDeviceList = (ListView) mView.findViewById(R.id.external_device_list);
        mFileRecycler = (RecyclerView) mView.findViewById(R.id.recycler_all_file_list);

        mLoadLayout = (RelativeLayout) mView.findViewById(R.id.load_date_layout);
        mLoadImg = (ImageView) mView.findViewById(R.id.load_image);
        mLoadLayout.setVisibility(View.GONE);

        mH100DiskListAdapter = new HSH100DiskListAdapter(mContext, mDiskList);
        mExternalDeviceList.setAdapter(mH100DiskListAdapter);
        mExternalDeviceList.setOnItemClickListener(diskOnItemClick);

        // Uses the inner layout manager below, which catches layout exceptions instead of letting
        // them propagate.
        mFileRecycler.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        // The adapter starts with the fileItems list that exists now. Later code that replaces
        // fileItems passes the new list to refresh.
        mFileListAdapter = new HSFileListAdapter(mContext, fileItems, isEdit);
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_sort_view, null);
        // The header holds the sort control and occupies adapter position 0. This is why click
        // handlers subtract one and why getChildAdapterPosition values start at 1 for data rows.
        mFileListAdapter.addHeadView(view);
        footerView = LayoutInflater.from(mContext).inflate(R.layout.item_footer_view, null);
        mFileListAdapter.addFooterView(footerView);
        mFileListAdapter.setFooterViewIsVisible(true);
        mFileListAdapter.setSortClickListener(mSortClickListener);
        mFileRecycler.setAdapter(mFileListAdapter);
        mFileListAdapter.setClickListener(onItemClick);
        mFileListAdapter.setLongClickListener(onItemLongClick);

        mFileRecycler.setHasFixedSize(true);

        // The fast scroller is wired only for new firmware. The scroll listener added further down
        // is an additional listener, so both receive scroll events.
        if (h100IsNewVersion) {
            fastScroller = (VerticalRecyclerViewFastScroller) mView.findViewById(R.id.fast_scroller);
            if (mFileRecycler != null) {
                fastScroller.setRecyclerView(mFileRecycler);
                mFileRecycler.setOnScrollListener(fastScroller.getOnScrollListener());
            }
        }
        mLoadDataTipsLayout = (RelativeLayout) mView.findViewById(R.id.load_data_tips_layout);
        imgLoadTip = (ImageView) mView.findViewById(R.id.img_load_tip);
        tvLoadTip = (TextView) mView.findViewById(R.id.tv_load_tip);
        tvReload = (TextView) mView.findViewById(R.id.tv_reload);

        initSwipeRefreshLayout(R.id.swipe_refresh);
        mFileRecycler.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (null == mContext || mContext.isDestroyed()) {
                    return;
                }
                // Glide requests pause while the list is settling from a fling and resume when it
                // is dragged or idle, so thumbnails are not requested for rows that fly past.
                switch (newState) {

                    case RecyclerView.SCROLL_STATE_IDLE:
                        Glide.with(mContext).resumeRequests();

                        // Snap the sort header either fully open or fully hidden
                        if(scrollOffset != 0) {
                            if (swipeRefreshLayout.getIsShowSortView()) {
                                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                                if(layoutManager instanceof LinearLayoutManager) {
                                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                                    int firstVisiblePos = linearLayoutManager.findFirstVisibleItemPosition();
                                    if (firstVisiblePos == 0) {
                                        View firstVisiableChildView = linearLayoutManager.findViewByPosition(firstVisiblePos);
                                        if (firstVisiableChildView != null) {
                                            int top = firstVisiableChildView.getTop();
                                            // Example with a sort view 100 px tall. If top is -60,
                                            // then 60 > 50 and scrollBy(0, 40) hides the remaining
                                            // 40 px. If top is -30, scrollBy(0, -30) scrolls back
                                            // until the header is fully shown.
                                            if (-top > swipeRefreshLayout.getSortViewHeight() / 2) {
                                                recyclerView.scrollBy(0, swipeRefreshLayout.getSortViewHeight() + top);
                                            } else {
                                                recyclerView.scrollBy(0, top);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Glide.with(mContext).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Glide.with(mContext).pauseRequests();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the latest delta is kept; the idle branch needs to know only whether it is
                // nonzero.
                scrollOffset = dy;
            }
        });

    }


    /**
     * Starts a fresh folder load. fileItems and cacheList become new empty lists, the loading
     * screen is shown and mSortMode is cleared before the path and filter go to
     * HSFileBrowser.loadData. The adapter still holds the old list until it is refreshed, and
     * removeAllViews only drops the child views.
     */
    @Override
    protected void loadData(final File path, HSFileManager.FileTypeFilter h100Type) {
        fileItems = new ArrayList<>();
        mFileRecycler.removeAllViews();
        cacheList = new ArrayList<>();
        LoadStart();
        mSortMode = null;
        isReceive = false;
        KLog.e(TAG, "loadData  " + path.getAbsolutePath());
        super.loadData(path, h100Type);
    }

    /**
     * Same reset of mSortMode and isReceive as loadData, but it keeps both lists and skips the
     * loading screen, so the current rows stay visible while the reload runs.
     */
    protected void loadDataWithoutLoadstart(final File path, HSFileManager.FileTypeFilter h100Type) {
        mSortMode = null;
        isReceive = false;
        KLog.e(TAG, "loadData  " + path.getAbsolutePath());
        super.loadData(path, h100Type);
    }

    /**
     * Requests the disk list with action get_space from the gateway's quota endpoint. Missing
     * gateway or token fails immediately, with a reload button that calls this method again. The
     * mode=1 parameter is sent only when HSH100Util.isSupportVersion accepts V1.10.0.
     */
    public void loadDiskData() {
        LoadStart();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        h100AccessToken = ToolUtils.getH100Token();

        if (ToolUtils.isEmpty(saveGateway) || ToolUtils.isEmpty(h100AccessToken)) {
            loadDataFail(true);
            return;
        }
        KLog.d("AllBrowser", "\u5f00\u59cb\u8bf7\u6c42: " + saveGateway);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "get_space");
        if(HSH100Util.isSupportVersion(mContext,"V1.10.0")){
            params.put("mode", "1");
        }

        HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSH100DiskList>() {
            @Override
            public void onSuccess(int statusCode, HSH100DiskList response) {

                // The three lists are always filled together below, so a non-empty mDiskList is
                // enough to tell that all of them need clearing.
                if (mDiskList.size() > 0) {
                    mDiskList.clear();
                    mInternalDiskList.clear();
                    mExternalDiskList.clear();
                }

                List<HSH100DiskList.DiskListBean> disk_list = response.getDisk_list();

                // Example: internal A mounted, external B mounted, C unmounted gives internal [A],
                // external [B] and mDiskList [A, B]. If every disk is unmounted, mDiskList stays
                // empty but the disk view is still shown. Only an empty disk_list shows the
                // no-disk screen.
                if (disk_list.size() > 0) {
                    for (int i = 0; i < disk_list.size(); i++) {
                        KLog.e(TAG, disk_list.get(i).toString());

                        String status = disk_list.get(i).getStatus();
                        int isExternal = disk_list.get(i).getExternal_disk();
                        if (!Constants.DISK_STATUS_UMOUNTED.equals(status)) {
                            if (isExternal == 0) {
                                mInternalDiskList.add(disk_list.get(i));
                            } else {
                                mExternalDiskList.add(disk_list.get(i));
                            }
                        }
                    }

                    Collections.sort(mInternalDiskList, new DiskComparator());
                    Collections.sort(mExternalDiskList, new DiskComparator());

                    mDiskList.addAll(mInternalDiskList);
                    mDiskList.addAll(mExternalDiskList);

                    mLoadLayout.setVisibility(View.GONE);
                    showDiskView();

                } else {
                    loadNoData(R.mipmap.no_disk, R.string.no_disk);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e("AllBrowser",statusCode + "  error_msg   " + error_msg);
                // A -1004 status goes to HSH100Util.responseFailureProc. Any other status shows
                // the failure screen, unless it is the first cut-off stream, which is retried.
                if (statusCode == -1004) {
                    HSH100Util.responseFailureProc(mContext, statusCode);
                } else {
                    // Retry once when the connection was cut off
                    if (error_msg.contains("unexpected end of stream") && !needRestart) {
                        needRestart = true;
                        loadDiskData();
                        KLog.e("jwfrestart  2222");

                    } else {
                        loadDataFail(true);
                    }
                }
            }
        });

    }

    /**
     * Builds the footer text from two counts, leaving out any count that is zero. Example: 3
     * folders and 0 files shows only the folder string. 3 and 5 joins both strings with
     * R.string.key_dh. 0 and 0 clears the footer.
     */
    protected void setFooterViewFileNum(int dirNum, int fileNum) {
        String dirStr = dirNum == 0 ? "" : HSApplication.getContext().getString(R.string.dir_num, dirNum);
        String fileStr = fileNum == 0 ? "" : HSApplication.getContext().getString(R.string.file_num, fileNum);
        if (TextUtils.isEmpty(dirStr) && TextUtils.isEmpty(fileStr)) {
            mFileListAdapter.setFooterText("");
        } else if (!TextUtils.isEmpty(dirStr) && !TextUtils.isEmpty(fileStr)) {
            mFileListAdapter.setFooterText(dirStr + HSApplication.getContext().getString(R.string.key_dh) + fileStr);
        } else {
            mFileListAdapter.setFooterText(dirStr + fileStr);
        }
    }

    /**
     * Brings the disk list to the front and asks the host to hide its file-level views.
     * Pull-to-refresh is hidden, stopped and disabled because the disk list has no refresh.
     */
    @Override
    public void showDiskView() {

        mExternalDeviceList.setVisibility(View.VISIBLE);
        mLoadDataTipsLayout.setVisibility(View.GONE);
        mH100DiskListAdapter.notifyDataSetChanged();
        callBackViewChange.shouldHideView(true);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * Reverse of showDiskView. Pull-to-refresh is re-enabled only outside edit mode, so a refresh
     * cannot start while items are selected.
     */
    @Override
    public void hideDiskView() {
        mExternalDeviceList.setVisibility(View.GONE);
        mFileRecycler.setVisibility(View.VISIBLE);
        callBackViewChange.shouldHideView(false);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            if (!isEdit) {
                swipeRefreshLayout.setEnabled(true);
            }
        }
    }


    /**
     * Opens a disk whose status is mounted or read-only, or whose type is share. Any other disk
     * only updates the adapter's bean and leaves the screen as it is. For a mount path of /mnt/a,
     * currentPath and diskPath become /mnt/a and rootPath becomes /mnt, so going up from /mnt/a
     * reaches rootPath and shows the disk list again.
     */
    @Override
    public void showDiskData(DiskBean diskBean) {
        if (diskBean == null) {
            return;
        }
        // The cast requires the bean to be a HSH100DiskList.DiskListBean.
        diskListBean = (HSH100DiskList.DiskListBean) diskBean;

        mFileListAdapter.setDiskListBean(diskListBean);

        if (Constants.DISK_STATUS_MOUNTED.equals(diskBean.getStatus()) ||
                Constants.DISK_STATUS_ONLY_READ.equals(diskBean.getStatus()) || "share".equals(diskBean.getDisk_type())) {

            callBackViewChange.shouldHideView(false);
            callBackDiskStatusChange.sendDiskBean(diskBean);
            diskPath = diskBean.getDisk_path();
            currentPath = diskPath;
            if(fileNavi!= null){
                fileNavi.setNaviPath();
            }


            callBackViewChange.setTitle(StringUtil.getHDiskName(mContext, diskBean));

            // A new directory created right after opening the disk goes into the disk's top
            // folder.
            mkDirsfileItem = new HSFileItem();
            mkDirsfileItem.setFilePath(diskPath);

            File pathReportFile = new File(diskPath);
            // A mount path with no parent, such as "/", leaves rootPath unchanged.
            File parentFile = pathReportFile.getParentFile();
            if (null != parentFile) {
                rootPath = parentFile.getAbsolutePath();
            }


            if (h100IsNewVersion) {
                loadData(new File(currentPath), HSFileManager.FileTypeFilter.NEW_H_ALL);
            } else {
                loadData(new File(currentPath), HSFileManager.FileTypeFilter.H_ALL);


            }

        }
    }


    /**
     * Shows HSApplication.TEMP_PATH using the NEW_H_ALL filter whatever the firmware. currentPath,
     * the path stack and the CacheData stack are not touched, so isRoot and goBack still act on
     * the folder shown before.
     */
    public void openFileByPath() {
        String filePath = HSApplication.TEMP_PATH;

        File pathReportFile = new File(filePath);
        String updateTitle = pathReportFile.getName();

        callBackViewChange.setTitle(StringUtil.covertSystemFileName(mContext, filePath, updateTitle));

        loadData(new File(filePath), HSFileManager.FileTypeFilter.NEW_H_ALL);

    }

    /**
     * Jumps straight to a folder path; it pushes neither the path stack nor a CacheData snapshot.
     * The title is the text after the last "/", so "/mnt/a/x" gives "x", and a path without "/"
     * gives the whole string because lastIndexOf returns -1.
     */
    public void openZipFile(String path) {

        currentPath = path;
        if(fileNavi!= null){
            fileNavi.setNaviPath();
        }
        String title = path.substring(path.lastIndexOf("/") + 1, path.length());
        callBackViewChange.setTitle(StringUtil.covertSystemFileName(mContext, path, title));

        if (h100IsNewVersion) {
            loadData(new File(currentPath), HSFileManager.FileTypeFilter.NEW_H_ALL);
        } else {
            loadData(new File(currentPath), HSFileManager.FileTypeFilter.H_ALL);
        }
    }

    /**
     * Replaces every view with the failure tip, resets the file count to 0 and shows a reload
     * button. On tap, isDoubleDiskExist is called first. Then true reruns LoadStart and
     * loadDiskData, and false calls the no-argument resetDataRefresh. Each call installs a new
     * listener that replaces the previous one.
     */
    protected void loadDataFail(boolean loadDiskList) {
        allIView.noDisplayed();

        mExternalDeviceList.setVisibility(View.GONE);
        mFileRecycler.setVisibility(View.GONE);

        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.load_fail);
        tvLoadTip.setText(mContext.getString(R.string.load_data_fail));
        callBackViewChange.setFileCount(0);

        tvReload.setVisibility(View.VISIBLE);
        tvReload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLoadDataTipsLayout.setVisibility(View.GONE);
                HSH100ProtectTaskManager.getInstance().isDoubleDiskExist(mContext);

                if (loadDiskList) {
                    LoadStart();
                    loadDiskData();
                } else {
                    resetDataRefresh();
                }
            }
        });
    }

    /**
     * Adds a newly created folder described by a JSONObject; any other object type throws
     * ClassCastException. "path" gives the path and, after the last "/", the name. "mtime" is in
     * seconds, so 42 becomes 42000 ms. The attribute and backup status are set to 0 and the item
     * is marked a writable directory.
     */
    public void resetDataRefresh(Object object) {
        JSONObject jsonObject = (JSONObject) object;
        String opArgPath = jsonObject.optString("path");
        HSFileItem newDirFileItem = new HSFileItem();
        newDirFileItem.setFilePath(opArgPath);
        long modify_time = jsonObject.optLong("mtime");
        newDirFileItem.setModifyDate(modify_time * 1000);

        String fileOrDirName = opArgPath.substring(opArgPath.lastIndexOf("/") + 1);
        newDirFileItem.setFileName(fileOrDirName);
        newDirFileItem.setFile_attr(0);
        newDirFileItem.setDouble_backup_status(0);
        newDirFileItem.setMenuFileType(1);
        newDirFileItem.setDirectory(true);
        newDirFileItem.setWriteable(true);
        HSFileItemForOperation fileItemForOperation = new HSFileItemForOperation();
        fileItemForOperation.setFileItem(newDirFileItem);

        // The new folder goes to the top of the shown rows and to the end of cacheList, and the
        // count then comes from cacheList.
        fileItems.add(0, fileItemForOperation);
        cacheList.add(fileItemForOperation);

        LoadFinish();
        mLoadDataTipsLayout.setVisibility(View.GONE);
        callBackViewChange.setFileCount(cacheList.size());
        mFileListAdapter.refresh(fileItems);
        // Adapter position 1 maps to fileItems index 0, the folder just inserted, so outside edit
        // mode it is opened at once as if tapped.
        OnItemClick(null, fileItems, 1);
    }

    /**
     * Passes the folder in which new directories should be created to the host.
     */
    public void mkDirs() {
        callBackViewChange.sendFilePath(mkDirsfileItem);

    }

    /**
     * Like loadDataFail, but it shows the caller's image and text, hides the reload button and
     * leaves the file count unchanged.
     */
    protected void loadNoData(int imgRes, int tipRes) {
        allIView.noDisplayed();

        mExternalDeviceList.setVisibility(View.GONE);
        mFileRecycler.setVisibility(View.GONE);

        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(imgRes);
        tvLoadTip.setText(mContext.getString(tipRes));
        tvReload.setVisibility(View.GONE);
    }

    /**
     * Shows the loading layer over everything else and resets cacheList and the file count to
     * empty. The animated gif loads only when the activity is not finishing, because the Glide
     * request is tied to that activity.
     */
    @TargetApi(17)
    public void LoadStart() {
        cacheList = new ArrayList<>();
        callBackViewChange.setFileCount(0);
        mLoadDataTipsLayout.setVisibility(View.GONE);
        mExternalDeviceList.setVisibility(View.GONE);
        mFileRecycler.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        mLoadImg.setVisibility(View.VISIBLE);
        if (mContext != null && !mContext.isFinishing()) {
            Glide.with(mContext).load(R.mipmap.loading).asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
        }
    }

    /**
     * Shows the file list and pull-to-refresh through hideDiskView, and clears the loading gif by
     * setting resource 0.
     */
    public void LoadFinish() {
        hideDiskView();
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
    }

    /**
     * For new firmware, fileItems is rebuilt from the full cacheList so select-all covers every
     * entry. It is re-sorted locally only when isSupportVersion rejects V1.10.0. Each row's
     * selected flag follows isAllSelected. Afterwards the host gets the size of the
     * application-wide selection.
     */
    @Override
    public void setAllSelected(boolean isCancel, boolean isAllSelected) {

        if (h100IsNewVersion) {
            fileItems = new ArrayList<>();
            fileItems.addAll(cacheList);

            if (!HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                keepCurrentMode();
            }
        }

        if (fileItems != null) {
            for (int i = 0; i < fileItems.size(); i++) {

                HSFileItem fileItem = fileItems.get(i).getFileItem();
                fileItems.get(i).getFileItem().setSelected(isAllSelected);

                // With isCancel false, each row is added to the application-wide selection
                // whatever isAllSelected is, except writable rows with attribute 8, 7, 13 or 17,
                // which only get the flag. With isCancel true the selection is cleared once per
                // row.
                if (!isCancel) {

                    if (!(fileItem.isWriteable() &&
                            (fileItem.getFile_attr() == 8 ||
                                    fileItem.getFile_attr() == 7 ||
                                    fileItem.getFile_attr() == 13 ||
                                    fileItem.getFile_attr() == 17))) {

                        HSApplication.getInstance().addFileItem(fileItems.get(i));
                    }

                } else {
                    HSApplication.getInstance().clearFileItem();
                }
            }
            mFileListAdapter.refresh(fileItems, isEdit);

            if (h100IsNewVersion) {
                getCategoryFilePath(fileItems);
            }
        }
        callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
    }

    /**
     * Re-sorts fileItems with the current mode; a null mode leaves the order unchanged. NAME_UP
     * goes through FileSortNameComparator, which returns the list that replaces fileItems. The
     * other three modes sort in place with FileComparator.
     */
    protected void keepCurrentMode() {
        HSFileManager.SortMode mode = getSortMode();
        if (mode == null) {
            return;
        }
        switch (mode) {
            case SORT_TYPE_BY_NAME_UP:
                fileItems = FileSortNameComparator.sortName(fileItems, mode);
                break;
            case SORT_TYPE_BY_NAME_DOWN:
                Collections.sort(fileItems, new FileComparator(mode));
                break;
            case SORT_TYPE_BY_TIME_DOWN:
                Collections.sort(fileItems, new FileComparator(mode));
                break;
            case SORT_TYPE_BY_TIME_UP:
                Collections.sort(fileItems, new FileComparator(mode));
                break;
        }
    }

    /**
     * Moves one folder up. At rootPath nothing happens. Otherwise the new folder is either the
     * disk list, a listing restored from the CacheData stack, or a fresh load.
     */
    @Override
    public void goBack() {
        if (isRoot()) {
            return;
        }

        // Cancels pending HSLongConnectOKHttp requests before leaving the folder.
        HSLongConnectOKHttp.getInstance().cancel();
        if (null != fastScroller && h100IsNewVersion) {
            fastScroller.onKeyDownBack();
        }

        // Example: /mnt/a/docs gives parent /mnt/a. If that equals diskPath, the title shows the
        // disk name. Going up from /mnt/a to rootPath /mnt shows the disk list. A path with no
        // parent leaves everything unchanged.
        File file = new File(currentPath);
        File parentFile = file.getParentFile();
        if (parentFile == null) {
            return;
        }

        currentPath = parentFile.getAbsolutePath();
        swipeRefreshLayout.setCurrentPath(currentPath);
        if (currentPath.equals(rootPath) && !isBTDir) {
            callBackViewChange.shouldHideView(true);
            callBackViewChange.setTitle(mContext.getString(R.string.all));
            showDiskView();
            doListViewAnim();
            mLoadLayout.setVisibility(View.GONE);
        } else {
            mkDirsfileItem = new HSFileItem();
            mkDirsfileItem.setFilePath(currentPath);
            hideDiskView();
            if (currentPath.equals(diskPath)) {
                callBackDiskStatusChange.sendDiskBean(diskListBean);
                callBackViewChange.setTitle(StringUtil.getHDiskName(mContext, diskListBean));
            } else {

                callBackViewChange.setTitle(StringUtil.covertSystemFileName(mContext, parentFile.getAbsolutePath(), parentFile.getName()));

            }
            // Matches the push made when a folder is entered. The size check keeps an empty stack
            // from being popped, which can happen after openZipFile, since it pushes nothing.
            if (HSApplication.mH100PathStack.size() > 0) {
                HSApplication.mH100PathStack.pop();
            }
            if (h100IsNewVersion) {
                // The snapshot pushed when this folder's child was opened. It restores both lists
                // and the row to highlight, asks the subclass to render them, then scrolls back to
                // the first row that was fully visible. An empty stack falls through to a fresh
                // load.
                CacheData data = CacheDataManager.getAllIns().popData();
                if (null != data) {
                    cacheList = data.getCacheList();
                    fileItems = data.getFileItems();
                    selectItemPosition = data.getSelectItemPosition();
                    showData();
                    int position = data.getPosition();
                    int offset = 0;

                    try {
                        // Back at the top level of an H100 disk, keep the sort header out of view
                        if (HSApplication.CURRENT_DEVICE == R.string.device_h100
                                && CacheDataManager.getAllIns().getCacheCount() == 0) {
                            offset = DensityUtil.dip2px(HSApplication.getContext(), 18.0F);
                        }
                        ((LinearLayoutManager) mFileRecycler.getLayoutManager()).scrollToPositionWithOffset(position, offset);
                    } catch (Exception e) {
                        // If the layout manager cast fails, the list scrolls to the saved position
                        // without the header offset.
                        mFileRecycler.scrollToPosition(position);
                    }
                    mFileListAdapter.setCurrentPath(currentPath);
                    selectItemAnim();
                } else {
                    loadData(new File(currentPath), HSFileManager.FileTypeFilter.NEW_H_ALL);
                }
            } else {
                loadData(new File(currentPath), HSFileManager.FileTypeFilter.H_ALL);
            }
        }

    }

    /**
     * Applies two highlights after a restore. The first row whose path equals HIGHLIGHT_PATH is
     * scrolled into view and tinted. The row at selectItemPosition is flashed.
     */
    protected void selectItemAnim() {
        if (!TextUtils.isEmpty(HSApplication.HIGHLIGHT_PATH)) {
            int pos = -1;
            for (int i = 0; i < fileItems.size(); i++) {
                if (HSApplication.HIGHLIGHT_PATH.equals(fileItems.get(i).getFileItem().getFilePath())) {
                    pos = i;
                    break;
                }
            }
            // Adapter positions are shifted by one for the header view
            if (pos != -1) {
                mFileRecycler.scrollToPosition(pos + 1);
                doBTRecyclerViewAnim(pos + 1);
            }

        }

        if (this.selectItemPosition != -1) {
            doRecyclerViewAnim(selectItemPosition);
        }

    }

    /**
     * Waits for the next pre-draw, after layout, so that the view holder at pos exists. The
     * listener removes itself and runs once. If the row is not bound yet, nothing happens and
     * selectItemPosition stays set.
     */
    private void doRecyclerViewAnim(final int pos) {
        mFileRecycler.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mFileRecycler.getViewTreeObserver().removeOnPreDrawListener(this);

                RecyclerView.ViewHolder viewHolder = mFileRecycler.findViewHolderForAdapterPosition(pos);
                if (null != viewHolder) {
                    View view = viewHolder.itemView;
                    if (null != view) {
                        ToolUtils.itemBgAnim((RelativeLayout) view.findViewById(R.id.rl_file_item));

                        selectItemPosition = -1;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Disk-list counterpart of doRecyclerViewAnim. It looks up the row at diskPosition on the next
     * pre-draw, flashes it and resets diskPosition. With -1 it registers nothing.
     */
    private void doListViewAnim() {
        if (diskPosition != -1) {
            mExternalDeviceList.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    mExternalDeviceList.getViewTreeObserver().removeOnPreDrawListener(this);

                    View view = ToolUtils.getListViewByPosition(diskPosition, mExternalDeviceList);
                    if (null != view) {

                        ToolUtils.itemBgAnim((RelativeLayout) view.findViewById(R.id.rl_disk));
                        diskPosition = -1;
                    }

                    return true;
                }
            });
        }

    }

    /**
     * Unlike doRecyclerViewAnim, it sets a fixed background color instead of running an animation,
     * and it leaves selectItemPosition alone.
     */
    private void doBTRecyclerViewAnim(final int pos) {
        mFileRecycler.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mFileRecycler.getViewTreeObserver().removeOnPreDrawListener(this);

                RecyclerView.ViewHolder viewHolder = mFileRecycler.findViewHolderForAdapterPosition(pos);
                if (null != viewHolder) {
                    View view = viewHolder.itemView;
                    if (null != view) {
                        ((RelativeLayout) view.findViewById(R.id.rl_file_item)).setBackgroundColor(HSApplication.getContext().getResources().getColor(R.color.C_f3f7ff));
                    }
                }
                return true;
            }
        });
    }

    /**
     * Compares strings exactly, so "/mnt" and "/mnt/" differ. goBack always produces paths from
     * File.getAbsolutePath, which carries no trailing separator.
     */
    @Override
    public boolean isRoot() {

        KLog.i("rootpath", "currentPath:" + currentPath + "  rootPath: " + rootPath);

        if (currentPath.equals(rootPath)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens or toggles the row at an adapter position. Example with 3 rows: positions 1 to 3 map
     * to indices 0 to 2. Position 0 (header) and -1 (RecyclerView.NO_POSITION) are rejected by the
     * position check, and the footer's position 4 is rejected by the size check.
     */
    protected void OnItemClick(View view, List<HSFileItemForOperation> mData, int position) {

        if (mData.size() == 0) {
            return;
        }

        if (mData.size() < position) {
            return;
        }

        if (position <= 0) {
            return;
        }

        HSFileItemForOperation fileItemForOperation = mData.get(position - 1);
        if (fileItemForOperation == null) {
            return;
        }

        HSFileItem fileItem = fileItemForOperation.getFileItem();

        if (fileItem == null) {
            return;
        }
        int fileAttr = fileItem.getFile_attr();

        // Rows with attribute 8 or 17 are not opened or entered.
        if (fileAttr == 8 || fileAttr == 17) {

            return;
        }
        String filePath = fileItem.getFilePath();

        if (ToolUtils.isEmpty(filePath)) {
            return;
        }

        if (!isEdit) {
            if (fileItem.isDirectory()) {
                // Entering a folder records it for mkDirs, moves currentPath, pushes the item on
                // the path stack and updates the title. The previous path is kept for the
                // CacheData snapshot.
                mkDirsfileItem = fileItem;
                String preFilePath;
                preFilePath = currentPath;
                currentPath = filePath;
                if(fileNavi!= null){
                    fileNavi.setNaviPath();
                }
                HSApplication.mH100PathStack.push(fileItem);

                callBackViewChange.setTitle(StringUtil.covertSystemFileName(mContext, filePath, fileItem.getFileName()));

                if (h100IsNewVersion) {
                    // Cache the current listing so goBack can restore it without reloading
                    CacheData data = new CacheData();
                    data.setPath(preFilePath);
                    data.setCacheList(cacheList);
                    data.setFileItems(fileItems);
                    data.setSelectItemPosition(position);
                    // Saves the first completely visible row so goBack can scroll back to it. If
                    // the layout manager cast fails, the tapped position is saved instead. The
                    // tapped position is also saved as the row to flash on return.
                    int pos = position;

                    try {
                        pos = ((LinearLayoutManager) mFileRecycler.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    } catch (Exception e) {

                    }

                    data.setPosition(pos);
                    CacheDataManager.getAllIns().pushData(data);
                    loadData(new File(currentPath), HSFileManager.FileTypeFilter.NEW_H_ALL);
                } else {
                    loadData(new File(currentPath), HSFileManager.FileTypeFilter.H_ALL);
                }

            } else {
                String fileExtraName = fileItem.getExtraName();

                if (HSTypeResource.get().isImageFile(fileExtraName)) {
                    // An empty list, for example while getCategoryFilePath's thread is still
                    // filling it, returns without opening. The index passed is that of the last
                    // path equal to this file. With no match, the adapter position is passed
                    // unchanged.
                    if (imageLists.size() == 0) {
                        return;
                    }
                    int listPosition = position;
                    for (int i = 0; i < imageLists.size(); i++) {
                        if (filePath.equals(imageLists.get(i))) {
                            listPosition = i;
                        }
                    }

                    HSApplication.getInstance().setPathLists(imageLists);
                    Intent intent = new Intent(mContext, HSImageDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", listPosition);
                    bundle.putBoolean("flag", true);
                    bundle.putBoolean("cloud", true);
                    bundle.putInt("device", R.string.h100);
                    intent.putExtras(bundle);

                    // The viewer starts only if the last launch was not too recent, and only then
                    // are the click time and the row to flash updated.
                    if (!ToolUtils.isFastDoubleClick(clickTime)) {
                        mContext.startActivityForResult(intent, HSImageDetailActivity.IMG_DETAIL);
                        selectItemPosition = position;
                        clickTime = System.currentTimeMillis();
                    }


                } else if (HSTypeResource.get().isAudioFile(fileExtraName)) {
                    if (mHAudioList.size() == 0) {
                        return;
                    }
                    if (!ToolUtils.isFastDoubleClick(clickTime)) {
                        try {
                            // Encoding turns the device path into the same form as the text after
                            // "&action=download&path=" in the list URLs. For example, "/a b.mp3"
                            // becomes "%2Fa+b.mp3", which matches getRelativePath's result for
                            // that entry.
                            filePath = URLEncoder.encode(filePath, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // listPosition starts as the adapter position and is replaced by the index of the
                        // matching list entry. With several matches the last one wins.
                        int listPosition = position;
                        String itemPath;
                        for (int i = 0; i < mHAudioList.size(); i++) {
                            itemPath = mHAudioList.get(i).getFilePath();
                            itemPath = getRelativePath(itemPath);
                            if (filePath.equals(itemPath)) {
                                listPosition = i;
                            }
                        }
                        HSApplication.getInstance().setFileItemList(mHAudioList);
                        Intent intent = new Intent(mContext, HSIJKAudioPlayerActivity.class);
                        intent.putExtra("count", mHAudioList.size());
                        intent.putExtra("position", listPosition);
                        intent.putExtra("device", R.string.h100);
                        mContext.startActivity(intent);
                        selectItemPosition = position;
                        clickTime = System.currentTimeMillis();
                    }
                } else if (HSTypeResource.get().isVideoFile(fileExtraName)) {
                    if (mHVideoList.size() == 0) {
                        return;
                    }

                    try {
                        filePath = URLEncoder.encode(filePath, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Same index lookup as the audio branch against mHVideoList. Here the player
                    // starts without the double-tap check.
                    int listPosition = position;
                    String itemPath;
                    for (int i = 0; i < mHVideoList.size(); i++) {
                        itemPath = mHVideoList.get(i).getFilePath();
                        itemPath = getRelativePath(itemPath);
                        if (filePath.equals(itemPath)) {
                            listPosition = i;
                        }
                    }
                    HSApplication.getInstance().setFileItemList(mHVideoList);
                    Intent intent = new Intent(mContext, HSAPlayerActivity.class);
                    intent.putExtra("count", mHVideoList.size());
                    intent.putExtra("position", listPosition);
                    intent.putExtra("device", R.string.h100);
                    mContext.startActivity(intent);
                    selectItemPosition = position;
                } else if ("qsv".equals(fileExtraName)) {
                    IQiYiUtil.showInvokeIQiYiDialog(mContext, filePath, null);
                } else if (HSTypeResource.get().isDocFile(fileExtraName)) {
                    // The document URL repeats the gateway download form with the token field and
                    // the encoded device path.
                    if (TextUtils.isEmpty(saveGateway)) {
                        return;
                    }
                    String url = null;
                    try {
                        url = saveGateway + "/rest/1.0/file?" + "access_token=" + h100AccessToken +
                                "&action=download&path=" + URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                     // A txt file larger than 50 * 1024 * 1024 = 52,428,800 bytes is refused with
                     // a toast and not downloaded.
                     if ("txt".equals(fileExtraName) && fileItem.getFileSize() > 50 * 1024 * 1024) {

                        Toast.makeText(mContext, mContext.getString(R.string.cloud_file_not_open_tip), Toast.LENGTH_SHORT).show();

                    } else {
                        // HSFileCacheManager decides whether the local copy can be opened directly
                        // or must be fetched first. isCancel is cleared so an earlier cancel does
                        // not suppress this download's callbacks.
                        boolean isNeedDownload = HSFileCacheManager.getInstance().isNeedDownload(fileItem);
                        if (isNeedDownload) {
                            isCancel = false;
                            DownloadWebDoc(url, fileItem);
                        } else {
                            HSFileCacheManager.getInstance().openLocalFile(mContext, fileItem);
                        }
                        selectItemPosition = position;
                    }
                } else if (HSTypeResource.get().isBtFile(fileExtraName)) {
                    // Opening a BT file needs the plugin flag and a current device user named
                    // "admin". Files larger than 1 * 1024 * 1024 = 1,048,576 bytes are refused.
                    if (!HSPluginsRepository.ismBtInstalled || !"admin".equals(HSDeviceInfo.getCurrentDevice().getUserName())) {
                        Toast.makeText(mContext, mContext.getString(R.string.nonsupport_file_open), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (fileItem.getFileSize() > 1 * 1024 * 1024) {
                        ToastUtil.showShortToast(R.string.bt_too_big);
                        return;
                    }
                    Intent intent = new Intent(mContext, HSOfflineDownloadActivity.class);
                    // The item is stored in BTAddFileManager, flagged as having content, before
                    // the offline download screen starts.
                    BTAddFileManager.getInstance().setBtFileItem(fileItem);
                    BTAddFileManager.getInstance().setHaveContent(true);

                    mContext.startActivity(intent);
                    selectItemPosition = position;
                } else if (HSTypeResource.get().isZipFile(fileExtraName)) {
                    DecompressManager.getInstance().showOperateDialog(mContext, fileItem, 1);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.nonsupport_file_open), Toast.LENGTH_SHORT).show();
                }

            }
        } else {
            // In edit mode, writable rows with attribute 8, 7 or 17 cannot be toggled. Other rows
            // flip their flag and join or leave the application-wide selection.
            if ((fileItem.isWriteable() &&
                    (fileItem.getFile_attr() == 8 ||
                            fileItem.getFile_attr() == 7 ||
                            fileItem.getFile_attr() == 17))) {
                return;
            }

            fileItem.setSelected(!fileItem.isSelected());
            // The position already counts the header, so it is passed to the adapter unchanged.
            mFileListAdapter.notifyItemChanged(position);
            if (fileItem.isSelected()) {
                HSApplication.getInstance().addFileItem(fileItemForOperation);
            } else {
                HSApplication.getInstance().removeFileItem(fileItemForOperation);
            }
            callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());

            // Deselecting the last selected row leaves edit mode through the host.
            if (HSApplication.getInstance().getmDataForOperation().getFileItems().size() == 0) {
                callBackViewChange.quitEdit();
            }
        }
    }

    /**
     * Refreshes the adapter with the new flag and disables pull-to-refresh while editing.
     */
    @Override
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        mFileListAdapter.refresh(fileItems, this.isEdit);
        if (isEdit) {
            swipeRefreshLayout.setEnabled(false);
        } else {
            swipeRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public Boolean getEdit() {
        return isEdit;
    }

    /**
     * getChildAdapterPosition returns -1 for a view no longer bound to an item, which OnItemClick
     * rejects. When a pull-to-refresh is running the click is dropped, though the fast scroller is
     * still told to close first.
     */
    View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != fastScroller && h100IsNewVersion) {
                fastScroller.onKeyDownBack();
            }
            if (isRefreshing) {
                return;
            }
            int position = mFileRecycler.getChildAdapterPosition(v);
            OnItemClick(v, fileItems, position);
        }
    };
    /**
     * A long press enters edit mode with the pressed row toggled.
     */
    View.OnLongClickListener onItemLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = mFileRecycler.getChildAdapterPosition(v);
            setLongClick(fileItems, position);
            // Returning true consumes the long press, so no click follows when the finger lifts.
            return true;
        }
    };

    /**
     * Enters edit mode and toggles one row. Position 0 (header) and -1 are rejected; no upper
     * bound is checked. Writable rows with attribute 8, 7, 13 or 17 are refused. Long-pressing a
     * row that is already selected deselects it but leaves edit mode on.
     */
    private void setLongClick(List<HSFileItemForOperation> mData, int position) {

        if (position <= 0) {
            return;
        }

        HSFileItemForOperation fileItemForOperation = mData.get(position - 1);

        if (fileItemForOperation == null) {
            return;
        }

        HSFileItem fileItem = fileItemForOperation.getFileItem();
        if (fileItem == null) {
            return;
        }
        int fileAttr = fileItem.getFile_attr();
        if (fileAttr == 8
                || fileAttr == 7
                || fileAttr == 13
                || fileAttr == 17) {

            if (fileItem.isWriteable()) {
                return;
            }
        }


        setEdit(true);
        fileItem.setSelected(!fileItem.isSelected());
        mFileListAdapter.refresh(fileItems);
        if (fileItem.isSelected()) {
            HSApplication.getInstance().addFileItem(fileItemForOperation);
        } else {
            HSApplication.getInstance().removeFileItem(fileItemForOperation);
        }
        callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());

    }

    /**
     * Applies a finished RENAME, DEL or DATAPROTECT to the shown rows and, for new firmware, to
     * cacheList. Then it updates the count, rebuilds the media lists and refreshes the adapter.
     */
    @Override
    public void sendOperateData(List<HSFileItemForOperation> data, String sendData, HSFileManager.FileOperationType type) {
        // Rename uses only the first item. In fileItems a file keeps its extension: "/d/a.mp4"
        // renamed to "b" becomes "b.mp4" at "/d/b.mp4". A directory or an extensionless file takes
        // sendData as given.
        if (type == HSFileManager.FileOperationType.RENAME) {

            if (data != null && data.size() > 0) {
                HSFileItemForOperation fileItemForOperation = data.get(0);

                if (fileItemForOperation == null) {
                    return;
                }

                HSFileItem fileItem = fileItemForOperation.getFileItem();

                if (fileItem == null) {
                    return;
                }

                String filePath = fileItem.getFilePath();
                if (ToolUtils.isEmpty(filePath)) {
                    return;
                }

                if (fileItems != null) {
                    if (fileItems.size() > 0) {
                        for (int i = 0; i < fileItems.size(); i++) {

                            HSFileItemForOperation listItemForOperation = fileItems.get(i);

                            if (listItemForOperation == null) {
                                continue;
                            }
                            HSFileItem listFileItem = listItemForOperation.getFileItem();
                            if (listFileItem == null) {
                                continue;
                            }
                            String listFilePath = listFileItem.getFilePath();
                            if (ToolUtils.isEmpty(listFilePath)) {
                                continue;
                            }

                            if (filePath.equals(listFilePath)) {

                                if (listFilePath.contains("/")) {
                                    if (listFilePath.lastIndexOf("/") + 1 > listFilePath.length()) {
                                        continue;
                                    }
                                    // The prefix keeps the trailing slash: "/d/a.mp4" gives "/d/".
                                    String pathPre = listFilePath.substring(0, listFilePath.lastIndexOf("/") + 1);
                                    String newFileName = sendData;
                                    if (listFileItem.isDirectory()) {
                                        newFileName = sendData;
                                    } else {
                                        if (!"".equals(listFileItem.getExtraName())) {
                                            newFileName = sendData + "." + listFileItem.getExtraName();
                                        }
                                    }
                                    listFileItem.setFileName(newFileName);
                                    listFileItem.setFilePath(pathPre + newFileName);

                                }

                            }
                        }
                    }
                }
                if (h100IsNewVersion) {
                    if (cacheList != null) {
                        if (cacheList.size() > 0) {
                            for (int i = 0; i < cacheList.size(); i++) {

                                HSFileItemForOperation listItemForOperation = cacheList.get(i);

                                if (listItemForOperation == null) {
                                    continue;
                                }
                                HSFileItem listFileItem = listItemForOperation.getFileItem();
                                if (listFileItem == null) {
                                    continue;
                                }
                                String listFilePath = listFileItem.getFilePath();
                                if (ToolUtils.isEmpty(listFilePath)) {
                                    continue;
                                }

                                // In cacheList the matching row's name and path become sendData
                                // exactly, without adding the extension.
                                if (filePath.equals(listFilePath)) {
                                    listFileItem.setFileName(sendData);
                                    if (listFilePath.contains("/")) {
                                        if (listFilePath.lastIndexOf("/") + 1 > listFilePath.length()) {
                                            continue;
                                        }
                                        String pathPre = listFilePath.substring(0, listFilePath.lastIndexOf("/") + 1);
                                        listFileItem.setFilePath(pathPre + sendData);

                                    }

                                }
                            }
                        }
                    }
                }
            }
        } else if (type == HSFileManager.FileOperationType.DEL) {

            // Each deleted item is removed from fileItems at its first matching path. For new
            // firmware it is also removed from cacheList wherever a row's path matches.
            if (data != null && data.size() > 0) {
                for (int pos = 0; pos < data.size(); pos++) {
                    HSFileItemForOperation fileItemForOperation = data.get(pos);

                    if (fileItemForOperation == null) {
                        continue;
                    }
                    HSFileItem fileItem = fileItemForOperation.getFileItem();
                    if (fileItem == null) {
                        continue;
                    }
                    String filePath = fileItem.getFilePath();
                    if (fileItems != null) {
                        if (fileItems.size() > 0) {
                            for (int i = 0; i < fileItems.size(); i++) {

                                HSFileItemForOperation listItemForOperation = fileItems.get(i);

                                if (listItemForOperation == null) {
                                    continue;
                                }
                                HSFileItem listFileItem = listItemForOperation.getFileItem();
                                if (listFileItem == null) {
                                    continue;
                                }
                                String listFilePath = listFileItem.getFilePath();

                                if (filePath.equals(listFilePath)) {
                                    fileItems.remove(i);
                                    break;
                                }
                            }
                        }
                    }

                    if (h100IsNewVersion) {
                        if (cacheList != null) {
                            if (cacheList.size() > 0) {
                                for (int j = 0; j < cacheList.size(); j++) {

                                    HSFileItemForOperation listItemForOperation = cacheList.get(j);

                                    if (listItemForOperation == null) {
                                        continue;
                                    }
                                    HSFileItem listFileItem = listItemForOperation.getFileItem();
                                    if (listFileItem == null) {
                                        continue;
                                    }
                                    String listFilePath = listFileItem.getFilePath();

                                    if (filePath.equals(listFilePath)) {
                                        cacheList.remove(j);
                                    }
                                }
                            }
                        }
                    }

                }
            }
            // When the shown rows run out, new firmware refills them from cacheList if it still
            // has entries. Otherwise, and always for older firmware, the no-data screen is shown
            // with a zero count.
            if (fileItems.size() == 0) {
                if (h100IsNewVersion) {
                    if (cacheList.size() > 0) {
                        fileItems.addAll(cacheList);
                    } else {
                        loadNoData(R.mipmap.load_no_data, R.string.load_no_data);
                        callBackViewChange.setFileCount(0);
                    }
                } else {
                    loadNoData(R.mipmap.load_no_data, R.string.load_no_data);
                    callBackViewChange.setFileCount(0);
                }

            }
        } else if (type == HSFileManager.FileOperationType.DATAPROTECT) {
            // Only a directory with the same path changes: "OpenProtectSuccess" sets backup status
            // 1, "CloseProtectSuccess" sets 0, and any other value leaves it as it was.
            if (data != null && data.size() > 0) {
                HSFileItemForOperation fileItemForOperation = data.get(0);

                if (fileItemForOperation == null) {
                    return;
                }

                HSFileItem fileItem = fileItemForOperation.getFileItem();

                if (fileItem == null) {
                    return;
                }

                String filePath = fileItem.getFilePath();
                if (ToolUtils.isEmpty(filePath)) {
                    return;
                }

                if (fileItems != null) {
                    if (fileItems.size() > 0) {
                        for (int i = 0; i < fileItems.size(); i++) {

                            HSFileItemForOperation listItemForOperation = fileItems.get(i);

                            if (listItemForOperation == null) {
                                continue;
                            }
                            HSFileItem listFileItem = listItemForOperation.getFileItem();
                            if (listFileItem == null) {
                                continue;
                            }
                            String listFilePath = listFileItem.getFilePath();
                            if (filePath.equals(listFilePath) && listFileItem.isDirectory()) {

                                if ("OpenProtectSuccess".equals(sendData)) {
                                    listFileItem.setDouble_backup_status(1);
                                } else if ("CloseProtectSuccess".equals(sendData)) {
                                    listFileItem.setDouble_backup_status(0);
                                }
                            }
                        }
                    }
                }
                if (h100IsNewVersion) {
                    if (cacheList != null) {
                        if (cacheList.size() > 0) {
                            for (int j = 0; j < cacheList.size(); j++) {

                                HSFileItemForOperation listItemForOperation = cacheList.get(j);

                                if (listItemForOperation == null) {
                                    continue;
                                }
                                HSFileItem listFileItem = listItemForOperation.getFileItem();
                                if (listFileItem == null) {
                                    continue;
                                }
                                String listFilePath = listFileItem.getFilePath();
                                if (filePath.equals(listFilePath) && listFileItem.isDirectory()) {
                                    if ("OpenProtectSuccess".equals(sendData)) {
                                        listFileItem.setDouble_backup_status(1);
                                    } else if ("CloseProtectSuccess".equals(sendData)) {
                                        listFileItem.setDouble_backup_status(0);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The count and media lists come from cacheList for new firmware and from fileItems
        // otherwise, matching the list each branch treats as complete.
        if (h100IsNewVersion) {
            callBackViewChange.setFileCount(cacheList.size());

            getCategoryFilePath(cacheList);
        } else {
            callBackViewChange.setFileCount(fileItems.size());
            getCategoryFilePath(fileItems);
        }
        mFileListAdapter.refresh(fileItems);
    }


    /**
     * Clears the three media lists on the calling thread, then a new thread refills them from
     * videolist. Image paths are added as they are. Audio and video become new items whose path is
     * a download URL and which carry the name, size and date. Directories and files without an
     * extension are skipped. The method's lock covers only the clearing and starting the thread,
     * not the loop.
     */
    protected synchronized void getCategoryFilePath(List<HSFileItemForOperation> videolist) {
        imageLists.clear();
        mHAudioList.clear();
        mHVideoList.clear();


        // Collects image paths and audio/video download URLs for the viewers in the background
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (videolist != null) {
                                if (videolist.size() > 0) {
                                    for (int i = 0; i < videolist.size(); i++) {
                                        HSFileItemForOperation fileItemForOperation = videolist.get(i);
                                        if (fileItemForOperation == null) {
                                            continue;
                                        }
                                        HSFileItem fileItem = fileItemForOperation.getFileItem();
                                        if (fileItem == null) {
                                            continue;
                                        }
                                        if (fileItem.isDirectory()) {
                                            continue;
                                        } else {
                                            String fileExtraName = fileItem.getExtraName();
                                            if (ToolUtils.isEmpty(fileExtraName)) {
                                                continue;
                                            }

                                            if (HSTypeResource.get().isImageFile(fileExtraName)) {
                                                try {
                                                    imageLists.add(fileItem.getFilePath());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (HSTypeResource.get().isAudioFile(fileExtraName)) {
                                                String url = null;
                                                try {
                                                    // The URL reads the token afresh from ToolUtils
                                                    // rather than from the field, together with the
                                                    // current saveGateway.
                                                    url = saveGateway + "/rest/1.0/file?" + "access_token=" + ToolUtils.getH100Token() +
                                                            "&action=download&path=" + URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }

                                                HSFileItem fileItemForAudio = new HSFileItem();
                                                fileItemForAudio.setFilePath(url);
                                                fileItemForAudio.setFileName(fileItem.getFileName());
                                                fileItemForAudio.setFileSize(fileItem.getFileSize());
                                                fileItemForAudio.setModifyDate(fileItem.getModifyDate());
                                                mHAudioList.add(fileItemForAudio);

                                            } else if (HSTypeResource.get().isVideoFile(fileExtraName)) {
                                                String url = null;
                                                try {
                                                    url = saveGateway + "/rest/1.0/file?" + "access_token=" + ToolUtils.getH100Token() +
                                                            "&action=download&path=" + URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                                                } catch (UnsupportedEncodingException e) {
                                                    e.printStackTrace();
                                                }

                                                HSFileItem fileItemForVideo = new HSFileItem();
                                                fileItemForVideo.setFilePath(url);
                                                fileItemForVideo.setFileName(fileItem.getFileName());
                                                fileItemForVideo.setFileSize(fileItem.getFileSize());
                                                fileItemForVideo.setModifyDate(fileItem.getModifyDate());
                                                mHVideoList.add(fileItemForVideo);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        ).start();
        // The adapter refresh does not wait for the thread, so the lists may still be filling when
        // a tap arrives.
        mFileListAdapter.refresh(fileItems);
    }

    // Returns the encoded file path part of a download URL
    protected String getRelativePath(String audioUrl) {

        // Precondition: the URL contains "&action=download&path=", as the media URLs built in
        // getCategoryFilePath do. Otherwise parts has one element and parts[1] throws. Example:
        // "...file?access_token=T&action=download&path=%2Fa%2Fb.mp3" gives "%2Fa%2Fb.mp3".
        String[] parts = audioUrl.split("&action=download&path=");
        audioUrl = parts[1];

        return audioUrl;
    }

    /**
     * Downloads a document into the local cache with a cancellable progress dialog, then opens it.
     * Cancelling sets isCancel, cancels this context's HSOkHttp requests and closes the dialog.
     * The user name stays empty when no device matches the current serial number.
     */
    protected void DownloadWebDoc(String url, final HSFileItem fileItem) {

        docDownloadDialog = new HSDocDownloadDialog(mContext, fileItem.getFileName());
        docDownloadDialog.setCancelBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isCancel = true;
                HSOkHttp.getInstance().cancel(mContext);
                docDownloadDialog.dismiss();
            }
        });
        docDownloadDialog.show();

        String currentSn = HSDeviceInfo.CURRENT_SN;

        String userName = "";

        HSDeviceBean device = HSDeviceManager.getInstance().getDeviceBySn(currentSn);
        if (device != null) {
            userName = device.getUserName();
        }
        // Precondition: the path contains "/". Example: "/mnt/disk_a/docs/a.txt" gives parentPath
        // "/mnt/disk_a/docs". Its leading slash makes a double separator in fileCachePath, which
        // java.io.File collapses.
        String parentPath = fileItem.getFilePath().substring(0, fileItem.getFilePath().lastIndexOf("/"));
        // Example: serial S, user u and parent "/mnt/a/docs" give FILE_CACHE + "/S/u//mnt/a/docs".
        // Any existing copy at that path plus the file name is deleted first, so the download
        // writes a fresh file.
        String fileCachePath = HSApplication.FILE_CACHE + "/" + currentSn + "/" + userName + "/" + parentPath;

        File file = new File(fileCachePath + "/" + fileItem.getFileName());
        if (file.exists()) {
            file.delete();
        }
        // Callbacks do not touch the dialog directly. Each one posts a message with code 22222,
        // and handlerMessage applies it.
        HSOkHttp.getInstance().download(mContext, url, fileCachePath, fileItem.getFileName(), new DownloadResponseHandler() {
            @Override
            public void onFinish(File downloadFile) {

                // After a cancel, the downloaded file is neither recorded with the cache manager
                // nor opened. Code 101 closes the dialog before the viewer starts. If no activity
                // can open the file, a toast is shown.
                if (!isCancel) {
                    HSFileCacheManager.getInstance().onDownloadFinish(fileItem, downloadFile);
                    Message msg = new Message();
                    msg.what = 22222;
                    msg.arg1 = 101;
                    handler.sendMessage(msg);
                    try {
                        Intent intent = HSFileUtil.openFile(mContext, downloadFile.getPath(), true);
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, mContext.getString(R.string.no_app_to_open_file), Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                if (!isCancel) {
                    // Example: 512 of 2048 bytes gives 25. If totalBytes is 0, 0/0 is NaN and
                    // rounds to 0, while a positive count over 0 is infinite, rounds to
                    // Integer.MAX_VALUE and is clamped to 100. The clamp keeps progress from
                    // clashing with the 101 and -1 codes.
                    int progress = Math.round((float) currentBytes / (float) totalBytes * 100);
                    if (progress < 0) {
                        progress = 0;
                    } else if (progress > 100) {
                        progress = 100;
                    }
                    Message msg = new Message();
                    msg.what = 22222;
                    msg.arg1 = progress;
                    handler.sendMessage(msg);
                }

            }

            @Override
            public void onProgressWithSpeed(long bytesWritten, long startTime, long totalBytes) {

            }

            @Override
            public void onFailure(String errMsg) {
                // An error message containing "-1118" closes the dialog and goes to
                // HSH100Util.responseFailureProc even after a cancel. Other failures mark the
                // dialog as failed only if it was not cancelled.
                if (errMsg.contains("-1118")) {
                    Message msg = new Message();
                    msg.what = 22222;
                    msg.arg1 = -1118;
                    handler.sendMessage(msg);
                    HSH100Util.responseFailureProc(mContext, "-1118");
                } else {
                    if (!isCancel) {
                        Message msg = new Message();
                        msg.what = 22222;
                        msg.arg1 = -1;
                        handler.sendMessage(msg);
                        Log.e("download", "onFailure: " + errMsg.toString());
                    }
                }

            }
        });
    }

    /**
     * Messages arriving after the activity is finishing or destroyed are dropped. Messages with
     * code 22222 are posted only from DownloadWebDoc's callbacks, after docDownloadDialog has been
     * assigned, and the dialog changes only while it is showing.
     */
    @Override
    public void handlerMessage(Message msg) {
        if (null == mContext || mContext.isFinishing() || mContext.isDestroyed()) {
            return;
        }
        // arg1: -1 failed, 101 finished, -1118 rejected, otherwise download progress
        if (msg.what == 22222) {
            int progress = msg.arg1;
            if (progress == -1) {
                if (docDownloadDialog.isShowing()) {
                    docDownloadDialog.downloadError();
                }
            } else if (progress == 101 || progress == -1118) {
                if (docDownloadDialog.isShowing()) {
                    docDownloadDialog.dismiss();
                }
            } else {
                if (docDownloadDialog.isShowing()) {
                    docDownloadDialog.updateDownloadProgress(progress);
                }

            }
        }
    }

    /**
     * For new firmware that isSupportVersion accepts at V1.10.0, repeated taps alternate NAME_UP
     * and NAME_DOWN, save the mode under "file_sort_mode" and reload the folder. fileItems is
     * empty in that branch when the adapter is refreshed, so the rows clear until the load
     * finishes. Older new firmware sorts cacheList by name locally, and other devices sort
     * fileItems in place.
     */
    @Override
    public void sortByName() {
        if (h100IsNewVersion) {
            fileItems = new ArrayList<>();
            if(HSH100Util.isSupportVersion(mContext,"V1.10.0")){
                if (mSortMode == HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP) {
                    mSortMode = HSFileManager.SortMode.SORT_TYPE_BY_NAME_DOWN;
                    SharedPreferencesUtil.setH100Param(mContext, "file_sort_mode", mSortMode);
                } else {
                    mSortMode = HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP;
                    SharedPreferencesUtil.setH100Param(mContext, "file_sort_mode", mSortMode);
                }
                // loadData sets mSortMode to null, so the saved preference, read back in
                // getSortMode, is what keeps the choice.
                loadData(new File(currentPath), HSFileManager.FileTypeFilter.NEW_H_ALL);
            }else {

                setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP);
                fileItems = FileSortNameComparator.sortName(cacheList, mSortMode);
            }
        } else {
            setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP);
            Collections.sort(fileItems, new FileComparator(mSortMode));
        }
        mFileListAdapter.refresh(fileItems);
        getCategoryFilePath(fileItems);
    }

    /**
     * Time counterpart of sortByName. Supported firmware alternates TIME_DOWN and TIME_UP, saves
     * the mode and reloads. Older new firmware sorts cacheList in place and copies it into a fresh
     * fileItems. Other devices sort fileItems in place.
     */
    @Override
    public void sortTime() {
        if (h100IsNewVersion) {
            fileItems = new ArrayList<>();
            if(HSH100Util.isSupportVersion(mContext,"V1.10.0")){
                if (mSortMode == HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN) {
                    mSortMode = HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP;
                    SharedPreferencesUtil.setH100Param(mContext, "file_sort_mode", mSortMode);
                } else {
                    mSortMode = HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN;
                    SharedPreferencesUtil.setH100Param(mContext, "file_sort_mode", mSortMode);
                }
                loadData(new File(currentPath), HSFileManager.FileTypeFilter.NEW_H_ALL);
            }else {
                setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN);
                Collections.sort(cacheList, new FileComparator(mSortMode));
                fileItems.addAll(cacheList);
            }

        } else {
            setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN);
            Collections.sort(fileItems, new FileComparator(mSortMode));
        }
        mFileListAdapter.refresh(fileItems);
        getCategoryFilePath(fileItems);


    }

    /**
     * On firmware that supports V1.10.0, the mode is read from preferences each time and a null
     * result becomes NAME_UP. Otherwise mSortMode is returned as the last sort or load left it,
     * which is null right after loadData.
     */
    @Override
    public HSFileManager.SortMode getSortMode() {
        if(HSH100Util.isSupportVersion(mContext,"V1.10.0")) {
            mSortMode = (HSFileManager.SortMode) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "file_sort_mode", "SORT_TYPE_BY_NAME_UP");
            if(mSortMode == null){
                mSortMode = HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP;
            }
        }
        return mSortMode;
    }

    /**
     * Hands the current rows and the flag to the adapter's refreshMirror.
     */
    public void refreshHSFileListAdapter(boolean isRefresh) {
        mFileListAdapter.refreshMirror(fileItems, isRefresh);
    }

    public VerticalRecyclerViewFastScroller getFastScroll() {
        return fastScroller;
    }



    /**
     * Stops the refresh indicator after a query failure; the isFailure argument is not used.
     */
    @Override
    public void queryFailed(boolean isFailure) {
        KLog.i("zyq", "queryFailed");
        setSwipRefreshLayoutRefreshing(false);
    }

    /**
     * Stops the refresh indicator once a query has matched.
     */
    @Override
    public void queryMatched() {
        KLog.i("zyq", "queryMatched");
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Called from the pull listener after isRefreshing is set. The implementation reloads the
     * current folder.
     */
    abstract protected void refreshBecauseOfSwipeRefresh();

    abstract protected void loadMoreData();

    /**
     * Shows or hides the pull-to-refresh spinner; it needs initView to have run.
     */
    protected void setSwipRefreshLayoutRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }


    /**
     * Only stores the path. The caller must load it, and isRoot and goBack use the new value from
     * then on.
     */
    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * Changes the level at which goBack returns to the disk list and at which isRoot reports true.
     */
    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    /**
     * When set, goBack keeps a folder listing at rootPath instead of showing the disk list.
     */
    public void setBTStatue(boolean isBTDir) {
        this.isBTDir = isBTDir;
    }

    /**
     * Reports the adapter's file show status, which diskOnItemClick resets to 0 for "disk_a" and
     * "disk_b".
     */
    @Override
    public int getShowFileStatus() {
        return mFileListAdapter.getShowFileStatus();
    }

    /**
     * No-op; this browser refreshes its single list adapter directly.
     */
    @Override
    protected void refreshGridAdapter() {}

    @Override
    protected void refreshListAdapter() {}

    /**
     * Called by goBack after cacheList, fileItems and selectItemPosition are restored from a
     * CacheData snapshot. The implementation must render fileItems.
     */
    abstract protected void showData();

    // Swallows the RecyclerView inconsistency crash when the data changes during layout
    private class WrapContentLinearLayoutManager extends LinearLayoutManager {



        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        /**
         * Runs the normal layout pass and logs any IndexOutOfBoundsException or other exception
         * instead of letting it propagate out of layout.
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {

                e.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }



    }
}
