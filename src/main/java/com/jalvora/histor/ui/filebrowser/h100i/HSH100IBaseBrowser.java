/*
 * Shows one category of files from a storage device as a scrolling list. Rows first come from a
 * locally cached frame, and fresh frames are then requested from the file manager. h100iLoadLocal
 * records mode, albumId, dbMTime and type and starts loadLocalFrameData. Its result fills
 * headerIdList (one entry per row) and mFrameList (groups of rows), and those fill the adapter.
 * Row details then load through loadCategoryLocalData and loadCurrentData. The fresh frames arrive
 * in frameReceived, frameFailed or frameRefresh. Scroll-idle, index-bar touches and fast-scroller
 * positions each call loadCurrentData for the rows shown. Taps open players or download documents;
 * in edit mode, taps toggle selections held by HSApplication.
 */
package com.jalvora.histor.ui.filebrowser.h100i;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.util.Util;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.filesmodel.h100i.local.category.HSCategoryLocalDao;
import com.jalvora.histor.filesmodel.h100i.local.category.HSCategoryLocalData;
import com.jalvora.histor.filesmodel.h100i.local.category.HSCategoryLocalDataListener;
import com.jalvora.histor.filesmodel.h100i.local.frame.HSFrameLocalDao;
import com.jalvora.histor.filesmodel.h100i.local.frame.HSFrameLocalData;
import com.jalvora.histor.filesmodel.h100i.local.frame.HSFrameLocalDataListener;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategoryData;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategoryDataListener;
import com.jalvora.histor.filesmodel.h100i.remote.HSReqLocCalculator;
import com.jalvora.histor.h100.FileCache.HSFileCacheManager;
import com.jalvora.histor.kutil.SP;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.ui.activities.HSFileActivity;
import com.jalvora.histor.ui.adapters.h100.HSH100IBaseAdapter;
import com.jalvora.histor.ui.audio.HSIJKAudioPlayerActivity;
import com.jalvora.histor.ui.core.common.FileComparator;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.video.HSAPlayerActivity;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.HSDocDownloadDialog;
import com.jalvora.histor.ui.view.SuperSwipeRefreshLayout;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.IndexBar;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.IQiYiUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives frame callbacks from HSFileManager through the registration made in the constructor,
 * and scroll positions from the fast scroller through onPosition. The fields below are shared by
 * those callbacks and the UI listeners, so any load path that replaces headerIdList or mFrameList
 * must also update the adapter, reqLocCalculator and the name index.
 */
public class HSH100IBaseBrowser extends HSFileBrowser implements HSFileManager.OnFrameReceive, VerticalRecyclerViewFastScroller.OnPositionListener{
    protected RecyclerView recyclerView;
    protected HSH100IBaseAdapter mH100IBaseAdapter;
    /**
     * Reassigned by initSwipeRefreshLayout, which looks the view up again and installs a fresh
     * header and listener each time.
     */
    SuperSwipeRefreshLayout swipeRefreshLayout;
    private TextView textView;
    private ImageView imageView;
    private AnimationDrawable animaition;
    /**
     * Set by pull-to-refresh and onResume before a frame request, and passed along as the isUpdate
     * flag. It is cleared when local frames finish loading, when frameReceived or frameRefresh
     * runs, and in loadDataFail.
     */
    private boolean isRefreshing;
    protected boolean isEdit = false;
    private Boolean goBack = false;
    private Boolean isBacking = false;
    protected Activity mContext;
    protected HSFileManager.FileTypeFilter fileTypeFilter;
    private String albumId = null;
    private Boolean load = false;
    private Boolean isCancel = false;
    /**
     * Seeded from the stored "isOnline" preference and then updated by EventBus channel messages.
     * Together with isNetworkAvailable, it decides whether audio playback starts.
     */
    private boolean isH100Online = false;

    /**
     * Integer mode taken from HSModeType. Time modes hide the index bar, and name modes let
     * preNameOperation feed it letters. The value is also part of the key for the cached frame and
     * category data.
     */
    protected int mode;
    /**
     * Modification time of the cached frame for the current type, mode and album. It stays -1
     * until the first load, and is set to 1 whenever the local cache for those parameters is
     * deleted.
     */
    private long dbMTime = -1;
    private boolean isSliding = false;
    /**
     * True while the pinned folder's own listing is shown, so addIQiYiDir is not called for it.
     * goBack resets it to false.
     */
    private boolean hideIqiyi = false;
    /**
     * Set by frameReceived and frameRefresh. While it is true, a running local category load
     * pauses at its next progress callback.
     */
    private boolean frameChanged = false;
    /**
     * Numeric category derived from the filter by HSH100Util.getType. It is -1 until
     * h100iLoadLocal or h100iLoadFrame runs.
     */
    private int type = -1;
    private View llContent;
    private ImageView mLoadImg;
    private RelativeLayout mLoadLayout;
    private TextView mLoadTv;
    private RelativeLayout mLoadDataTipsLayout;
    private ImageView imgLoadTip;
    private TextView tvLoadTip;
    private TextView tvReload;
    //快速滚动
    private VerticalRecyclerViewFastScroller fastScroller;
    private IndexBar indexBar;
    /**
     * One entry per visible row, in adapter order. Load paths replace it as a whole; rename,
     * delete and addIQiYiDir edit it in place. Each entry's getFrameListIndex points into
     * mFrameList.
     */
    protected List<HSFileItemForOperation> headerIdList;
    /**
     * Groups of consecutive rows. Each group supplies a start row, a row count and an optional
     * name, and preNameOperation and the scroll listener read these.
     */
    private ArrayList<HSFrameListBean> mFrameList;
    private PopupWindow mOperationInfoDialog;
    private View mLetterHintView;
    /**
     * Maps a group name to the row position of that group's first row, in frame order.
     * preNameOperation rebuilds it and the index bar reads it.
     */
    private LinkedHashMap<String, Integer> mNameHeaderList;
    /**
     * Created lazily by the first loadCurrentData call, using the lists current at that moment.
     * Later loads hand it new lists through its setters.
     */
    private HSReqLocCalculator reqLocCalculator;
    private String h100AccessToken;
    private String saveGateway;

    private List<HSFileItem> mHAudioList;
    private List<HSFileItem> mHVideoList;
    /**
     * Passed to ToolUtils.isFastDoubleClick to ignore rapid repeated audio taps. It is updated
     * only after a tap that passes that check.
     */
    private long clickTime = 0; //记录第一次点击的时间
    /**
     * Adapter position of the last tapped or long-pressed row; it may be -1 when the view is no
     * longer bound.
     */
    protected int selectItemPosition = -1;

    private HSDocDownloadDialog docDownloadDialog;
    /**
     * Message code for document download updates. arg1 carries 0 to 100 for progress, 101 when
     * done and -1 on failure.
     */
    private static final int DOWNLOADDOC = 22222;

    private Boolean isLongConnectionBuild;

    private boolean needRestart;

    /**
     * Defaults to a list view sorted by time, newest first. It reads the access token and HTTP
     * gateway once; these are later used to build document download URLs.
     */
    protected HSH100IBaseBrowser(Context context){
        super(context);
        // The cast requires the context to be an HSFileActivity. loadNoData relies on the same
        // cast to reach the activity's edit control.
        mContext = (HSFileActivity) context;
        mViewMode = HSFileManager.ViewMode.LISTVIEW;
        mSortMode = HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN;
        headerIdList = new ArrayList<>();
        mFrameList = new ArrayList<>();
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        isLongConnectionBuild = (Boolean) SharedPreferencesUtil.getParam(mContext,"isLongConnectionBuild", false);
        isH100Online = (Boolean)SharedPreferencesUtil .getH100Param(HSApplication.getInstance(),"isOnline", false);
        isBacking = false;
        needRestart = true;
        // Registers this browser so that frame results from the file manager reach frameReceived,
        // frameFailed and frameRefresh.
        mFileManager.setmOnFrameReceive(this);
    }

    /**
     * Must run before any load: load callbacks touch llContent, the adapter, indexBar,
     * fastScroller and the tip layouts that are found here. The adapter starts with the current
     * headerIdList, and later lists reach it only through refresh.
     */
    protected void initView(HSFileManager.FileTypeFilter fileTypeFilter) {
        this.fileTypeFilter = fileTypeFilter;
        mView = mInflater.inflate(R.layout.h100i_base_browser, null);
        llContent = mView.findViewById(R.id.ll_content);
        llContent.setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) mView.findViewById(R.id.rv_list);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(manager);
        mH100IBaseAdapter = new HSH100IBaseAdapter(mContext, headerIdList, isEdit, fileTypeFilter);
        recyclerView.setAdapter(mH100IBaseAdapter);

        //快速滚动
        fastScroller = (VerticalRecyclerViewFastScroller) mView.findViewById(R.id.fast_scroller);
        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setPositionListener(this);
        // The fast scroller's listener is installed with setOnScrollListener. The listener added
        // further down with addOnScrollListener runs as well, so both react to scrolling.
        recyclerView.setOnScrollListener(fastScroller.getOnScrollListener());
        indexBar = (IndexBar) mView.findViewById(R.id.name_sidebar);
        SectionTitleIndicator indicator = (SectionTitleIndicator) mView.findViewById(R.id.fast_scroller_section_title_indicator);
        fastScroller.setSectionIndicator(indicator);
        indexBar.setOnTouchingLetterChangedListener(new IndexBar.OnTouchingLetterChangeListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                showLetterHintDialog(letter);
                // Position of the first row of the touched letter's group.
                int index = mNameHeaderList.get(letter);
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                mLayoutManager.scrollToPositionWithOffset(mNameHeaderList.get(letter), 0);
                // The scroll uses the unshifted position, but when the pinned folder row sits at
                // position 0 of a video list the details request uses that position plus one. For
                // example, a group at 5 scrolls to row 5 and requests details from row 6.
                if (fileTypeFilter == HSFileManager.FileTypeFilter.H_VIDEO && ToolUtils.hasIQiYiFolder(mContext.getApplicationContext())) {
                    index++;
                }
                // Requests details only once both lists hold data and the index is a valid row.
                if (mFrameList != null && mFrameList.size() > 0 && headerIdList != null && headerIdList.size() > 0) {
                    if (index < headerIdList.size() && index >= 0) {
                        loadCurrentData(index);
                    }
                }
            }

            @Override
            public void onTouchingStart(String letter) {
                showLetterHintDialog(letter);
            }

            @Override
            public void onTouchingEnd(String letter) {
                hideLetterHintDialog();
            }
        });
        //下拉刷新
        initSwipeRefreshLayout(R.id.swipe_refresh_list);

        mLoadLayout = (RelativeLayout) mView.findViewById(R.id.load_Layout);
        mLoadTv = (TextView) mView.findViewById(R.id.load_tv);
        mLoadImg = (ImageView) mView.findViewById(R.id.load_img);
        mLoadLayout.setVisibility(View.GONE);

        mLoadDataTipsLayout = (RelativeLayout) mView.findViewById(R.id.loadDataTips_Layout);
        imgLoadTip = (ImageView) mView.findViewById(R.id.img_load_tip);
        tvLoadTip = (TextView) mView.findViewById(R.id.tv_load_tip);
        tvReload = (TextView) mView.findViewById(R.id.tv_reload);
        mLoadDataTipsLayout.setVisibility(View.GONE);

        mH100IBaseAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position may be RecyclerView.NO_POSITION (-1), which handleItemClick
                // rejects.
                int position = recyclerView.getChildAdapterPosition(view);
                selectItemPosition = position;
                handleItemClick(view, position);
            }
        });
        mH100IBaseAdapter.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int position = recyclerView.getChildAdapterPosition(view);
                selectItemPosition = position;
                handleItemLongClick(position);
                return true;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager viewLayoutManager = recyclerView
                        .getLayoutManager();
                // Lets the index bar react to every scroll state change.
                indexBar.onRecyclerViewScrollStateChange(newState);
                switch (newState) {
                    // When scrolling stops, image loading resumes and details are requested for
                    // each group that overlaps the visible rows.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        KLog.i("jwf", "视图已经停止滑动");
                        isSliding = false;
                        // Glide.with needs the main thread and an activity that is not finishing.
                        if (Util.isOnMainThread() && !mContext.isFinishing()) {
                            Glide.with(mContext).resumeRequests();
                        }
                        if (viewLayoutManager instanceof LinearLayoutManager) {
                            LinearLayoutManager linearManager = (LinearLayoutManager) viewLayoutManager;
                            // Worked example: visible rows 0 to 12 with the pinned folder present
                            // give realIndex 1. If row 1 is in frame 0 and row 12 is in frame 2,
                            // the loop requests the start rows of frames 0 and 1, each plus one;
                            // frame 2, where the end row lies, is not requested.
                            int startIndex = linearManager.findFirstVisibleItemPosition();
                            int endIndex = linearManager.findLastVisibleItemPosition();
                            int realIndex = startIndex;
                            if (fileTypeFilter == HSFileManager.FileTypeFilter.H_VIDEO && ToolUtils.hasIQiYiFolder(mContext.getApplicationContext())) {
                                realIndex = realIndex + 1;
                            }
                            if (mFrameList != null && mFrameList.size() > 0 && headerIdList != null && headerIdList.size() > 0) {
                                if (endIndex < headerIdList.size() && endIndex >= 0 && realIndex < headerIdList.size() && realIndex >= 0) {
                                    int req_por_start = headerIdList.get(realIndex).getFrameListIndex();
                                    int req_por_end = headerIdList.get(endIndex).getFrameListIndex();
                                    // The end frame index must exist in mFrameList before its
                                    // entries are read.
                                    if (mFrameList.size() > 0 && req_por_end < mFrameList.size()) {
                                        // Both visible ends in one frame: one request for that
                                        // frame's first row, shifted past the pinned row when it
                                        // is present.
                                        if (req_por_start == req_por_end) {
                                            if (fileTypeFilter == HSFileManager.FileTypeFilter.H_VIDEO
                                                    && ToolUtils.hasIQiYiFolder(mContext.getApplicationContext())) {
                                                loadCurrentData(mFrameList.get(req_por_start).getStartIndex() + 1);
                                            } else {
                                                loadCurrentData(mFrameList.get(req_por_start).getStartIndex());
                                            }
                                        } else {
                                            for (int index = req_por_start; index < req_por_end; index++) {
                                                if (fileTypeFilter == HSFileManager.FileTypeFilter.H_VIDEO && ToolUtils.hasIQiYiFolder(mContext.getApplicationContext())) {
                                                    loadCurrentData(mFrameList.get(index).getStartIndex() + 1);
                                                } else {
                                                    loadCurrentData(mFrameList.get(index).getStartIndex());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;

                    // Dragging marks the list as sliding, and image requests are resumed here too.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        isSliding = true;
                        if (Util.isOnMainThread() && !mContext.isFinishing()) {
                            Glide.with(mContext).resumeRequests();
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
    }


    //快速滚动，显示字母
    private void showLetterHintDialog(String mLetter) {
        // The popup is created on the first letter and reused until hideLetterHintDialog drops it,
        // so each touch sequence builds a new one.
        if (mOperationInfoDialog == null) {
            mLetterHintView = mInflater.inflate(R.layout.dialog_letter_hint, null);
            mOperationInfoDialog = new PopupWindow(mLetterHintView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            mOperationInfoDialog.setOutsideTouchable(true);
        }
        TextView tv = (TextView) mLetterHintView.findViewById(R.id.dialog_letter_hint_textview);
        tv.setText(mLetter);
        // Showing is posted to the decor view so it runs after the current UI work. The null check
        // covers a hide that runs before the post executes.
        mContext.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (mOperationInfoDialog != null) {
                    mOperationInfoDialog.showAtLocation((View) mContext.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                }
            }
        });
    }

    //隐藏字母弹框
    private void hideLetterHintDialog() {
        // Drops the popup reference so the next touch creates a new popup.
        mOperationInfoDialog.dismiss();
        mOperationInfoDialog = null;
    }

    /**
     * @param mode 分类模式
     * @param albumId 如果是按相册分类的按钮，且按增序的条件下需要传入该参数，其在GUID是0000
     * @param dbMTime 当前数据库中的修改时间。由本地数据得到
     */

    @Override
    protected void h100iLoadLocal(boolean isUpdate, int mode, String albumId, long dbMTime, HSFileManager.FileTypeFilter fileTypeFilter) {
        // Records the parameters that later callbacks reuse, then reads the cached frame. The type
        // comes from the filter argument, not from the field, so the caller can switch categories
        // with this call.
        this.mode = mode;
        this.dbMTime = dbMTime;
        this.albumId = albumId;
        this.type = HSH100Util.getType(fileTypeFilter);
        loadLocalFrameData();
    }

    @Override
    protected void h100iLoadData(int start, HSFileManager.FileTypeFilter fileTypeFilter, String path, HSFileItemForOperation item,
                         HSFileItemForOperation endItem) {
    }

    /**
     * @param mode 分类模式
     * @param albumId 如果是按相册分类的按钮，且按增序的条件下需要传入该参数，其在GUID是0000
     * @param dbMTime 当前数据库中的修改时间。由本地数据得到
     */

    @Override
    protected void h100iLoadFrame(boolean isUpdate, int mode, String albumId, long dbMTime, HSFileManager.FileTypeFilter fileTypeFilter) {
        // Delegates to the parent first, then records the same parameters. frameReceived reads
        // type, mode and albumId when it looks up the new dbMTime.
        super.h100iLoadFrame(isUpdate, mode, albumId, dbMTime, fileTypeFilter);
        this.mode = mode;
        this.albumId = albumId;
        this.dbMTime = dbMTime;
        this.type = HSH100Util.getType(fileTypeFilter);
    }

    //1.加载本地帧数据，得到头部数据
    private void loadLocalFrameData() {
        // Step 1. It loads the cached frame for type, mode and albumId, shows its rows, and then
        // requests fresh frames. A failure or a null result wipes the cached frame and category
        // data for these parameters and requests frames from scratch with dbMTime 1.
        KLog.e("jwfloadLocalFrameData", "开始1 ");
        new HSFrameLocalData().setParams(type, mode, albumId).register(new HSFrameLocalDataListener("") {
            @Override
            public void onFailed() {
                HSFrameLocalDao.getInstance().deleteFrame(HSDeviceInfo.CURRENT_SN, type, mode, albumId);
                HSCategoryLocalDao.getInstance().delete(HSDeviceInfo.CURRENT_SN, type, mode, albumId);
                dbMTime = 1;
                h100iLoadFrame(false, mode, albumId, dbMTime, fileTypeFilter);
            }

            @Override
            public void onFinish(Map<String, ArrayList> headAndTailData) {
                if (headAndTailData != null) {
                    // The listener's map carries the rows under "defaultList" and the groups under
                    // "frameList".
                    headerIdList = (ArrayList<HSFileItemForOperation>) headAndTailData.get("defaultList");
                    mFrameList = (ArrayList<HSFrameListBean>) headAndTailData.get("frameList");
                    // The calculator exists only after the first loadCurrentData, and it must
                    // follow the new lists.
                    if (reqLocCalculator != null) {
                        reqLocCalculator.setmHeaderIdList(headerIdList);
                        reqLocCalculator.setmFrameList(mFrameList);
                    }
                    // The fresh frame request is sent even when the cache held rows, so cached
                    // rows appear first and newer data arrives later in frameReceived.
                    h100iLoadFrame(false, mode, albumId, dbMTime, fileTypeFilter);
                    KLog.e("jwfloadLocalFrameData", "结束1 ");
                    // With no cached rows, loadNoData decides the display, and the adapter refresh
                    // and category loading below are skipped.
                    if (headerIdList == null || headerIdList.size() <= 0) {
                        loadNoData();
                        return;
                    }
                    // The file count is reported before addIQiYiDir runs, so it counts data rows
                    // only. Cached category data then fills row details through
                    // loadCategoryLocalData.
                    llContent.setVisibility(View.VISIBLE);
                    callBackViewChange.setFileCount(headerIdList.size());
                    mH100IBaseAdapter.refresh(headerIdList, isEdit);
                    mLoadDataTipsLayout.setVisibility(View.GONE);
                    callBackViewChange.editDisable(false);
                    //加载本地旧数据
                    loadCategoryLocalData();
                    // The pinned folder row is inserted into the same list after the adapter
                    // refresh.
                    if (!hideIqiyi) {
                        addIQiYiDir(headerIdList);
                    }
                    if (isRefreshing) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (animaition != null && animaition.isRunning()) {
                            animaition.stop();
                        }
                        isRefreshing = false;
                    }
                    //快速滚动
                    if (fastScroller != null) {
                        // The fast scroller and index bar are told the new row count and sort
                        // mode.
                        fastScroller.onAdapterDataChange(headerIdList.size(), "");
                        fastScroller.sortModeChange(mode);
                    }
                    indexBar.sortModeChange(mode);
                    // Time modes hide the index bar. Name modes leave its visibility unchanged.
                    if (mode == HSModeType.TimeMode.getModeType() || mode == HSModeType.TimeModeOrder.getModeType()) {
                        indexBar.setVisibility(View.GONE);
                    } else if (mode == HSModeType.NameMode.getModeType() || mode == HSModeType.NameModeReverseOrder.getModeType()) {

                    }
                    // Rebuilds the letter-to-row map. Navigators are set only when at least one
                    // group has a name.
                    preNameOperation();
                    if (mNameHeaderList.size() > 0) {
                        indexBar.setNavigators(new ArrayList<String>(mNameHeaderList.keySet()));
                    }
                    // Publishes the lists application-wide; setAllSelected and other screens read
                    // selections and items through HSApplication.
                    HSApplication.getInstance().setmFrameList(mFrameList);
                    HSApplication.getInstance().setAllItemForOperations(headerIdList);
                } else {
                    // A null map is handled exactly like onFailed.
                    HSFrameLocalDao.getInstance().deleteFrame(HSDeviceInfo.CURRENT_SN, type, mode, albumId);
                    HSCategoryLocalDao.getInstance().delete(HSDeviceInfo.CURRENT_SN, type, mode, albumId);
                    dbMTime = 1;
                    h100iLoadFrame(false, mode, albumId, dbMTime, fileTypeFilter);
                }
            }
        }).start();
    }

    //2.加载本地分类数据，是某一帧的任务
    private void loadCategoryLocalData() {
        // Step 2. It fills row details from locally cached category data for the current lists. If
        // that fails, loadCurrentData requests details from the network, starting at the first
        // data row.
        final HSCategoryLocalData categoryLocalData = new HSCategoryLocalData(mContext, headerIdList, mFrameList);
        categoryLocalData.setParams(type, mode, albumId).register(new HSCategoryLocalDataListener("") {

            @Override
            public void onProgress(int start, int end) {
                // The pause comes before this range is notified, so the rows already loaded still
                // redraw.
                if (frameChanged) {
                    categoryLocalData.pause();
                }
                // The range is inclusive: start 10 and end 19 notify 10 rows.
                mH100IBaseAdapter.notifyItemRangeChanged(start, end - start + 1);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailed() {
                // Row 0 holds the pinned folder in video lists that have one, so data starts at
                // row 1.
                int startIndex = 0;
                if (fileTypeFilter == HSFileManager.FileTypeFilter.H_VIDEO
                        && ToolUtils.hasIQiYiFolder(mContext.getApplicationContext())) {
                    startIndex = 1;
                }
                loadCurrentData(startIndex);
            }
        }).start();
    }
    //是某一帧的任务
    private void loadCurrentData(int startIndex) {
        // Requests details for rows starting at startIndex, and each progress range redraws those
        // rows. Every call starts a new HSCategoryData that shares the single calculator.
        if (reqLocCalculator == null) {
            reqLocCalculator = new HSReqLocCalculator(headerIdList, mFrameList, mode);
        }
        HSCategoryData categoryData = new HSCategoryData(mContext.getApplicationContext(), reqLocCalculator, headerIdList, mFrameList);
        categoryData.setParams(HSDeviceInfo.CURRENT_SN, fileTypeFilter, mode, albumId).setPosition(startIndex).register(new HSCategoryDataListener("") {

            @Override
            public void onProgress(int start, int end) {
                // Same inclusive range as in the local load: end minus start plus one rows.
                mH100IBaseAdapter.notifyItemRangeChanged(start, end - start + 1);
            }

            @Override
            public void onFinish() {
                KLog.e("jwfonFinish", "frameReceived headerIdList: " + headerIdList.size());

            }

            @Override
            public void onFailed() {

            }


        }).start();
    }


    /**
     * Outside a refresh, the pull header is rebuilt and the list is shown. The adapter always gets
     * the current rows with edit mode off.
     */
    @Override
    protected void refreshListAdapter() {
        if (!isRefreshing) {
            initSwipeRefreshLayout(R.id.swipe_refresh_list);
            llContent.setVisibility(View.VISIBLE);
        }

        mH100IBaseAdapter.refresh(headerIdList, false);
    }

    @Override
    protected void refreshGridAdapter() {

    }

    @Override
    public void setEdit(boolean isEdit) {
        // The adapter redraws for the new mode. Pull-to-refresh is disabled while editing and
        // enabled again afterwards.
        this.isEdit = isEdit;
        mH100IBaseAdapter.refresh(headerIdList, this.isEdit);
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
     * isEdit becomes the inverse of enableEdit. Every selectable row gets isAllSelect, and the
     * HSApplication selection is refilled when editing or cleared otherwise.
     */
    @Override
    public void setAllSelected(boolean enableEdit, boolean isAllSelect) {
        this.isEdit = !enableEdit;
        if (headerIdList != null && headerIdList.size() > 0) {
            List<HSFileItemForOperation> tmpList = new ArrayList<>();
            for (int i = 0; i < headerIdList.size(); i++) {
                // Deleted rows and a directory at row 0, which is where the pinned folder sits,
                // are left untouched and kept out of the selection.
                if (headerIdList.get(i).isDeleted() || (i == 0 && headerIdList.get(0).getFileItem() != null && headerIdList.get(0).getFileItem().isDirectory())) {

                } else {
                    headerIdList.get(i).setSelected(isAllSelect);
                    tmpList.add(headerIdList.get(i));
                }
            }
            if (isEdit) {
                HSApplication.getInstance().clearFileItem();
                HSApplication.getInstance().addFileItems(tmpList);
            } else {
                HSApplication.getInstance().clearFileItem();
            }
            mH100IBaseAdapter.notifyDataSetChanged();
        }
        // The pinned folder is excluded from the count: 21 rows give 20. An empty list gives 0.
        if (fileTypeFilter == HSFileManager.FileTypeFilter.H_VIDEO && ToolUtils.hasIQiYiFolder(mContext.getApplicationContext())) {
            callBackViewChange.setFileCount(headerIdList.size() == 0 ? 0 : headerIdList.size() - 1);
        } else {
            callBackViewChange.setFileCount(headerIdList.size());
        }
        // The selection count shown comes from HSApplication, not from this list.
        callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
    }

    @Override
    public int getDataCount() {
        return headerIdList.size();
    }

    /**
     * Outside edit mode, a tap opens the file according to its extension. In edit mode, it toggles
     * the row's selection and keeps HSApplication in step.
     */
    private void handleItemClick(View view, int position) {
        if (position < 0) {
            return;
        }
        HSFileItemForOperation itemForOperation = headerIdList.get(position);
        HSFileItem fileItem = itemForOperation.getFileItem();
        // When no row matches in the searches below, subPosition keeps the tapped row position.
        if (!isEdit) {//非编辑状态
            int subPosition = position;
            // Placeholder rows without a file item do nothing when tapped.
            if (fileItem == null) {
                return;
            }
            if (fileItem.isDirectory()) {
                // The pinned folder is recognised by its display name. Entering it cancels the
                // long connection and hides the pinned row in the listing it opens.
                if (mContext.getString(R.string.iqiyi_video).equals(fileItem.getFileName())) {
                    HSLongConnectOKHttp.getInstance().cancel();
                    hideIqiyi = true;
                    this.fileTypeFilter = HSFileManager.FileTypeFilter.H_IQIYI;
                    // Reads the cache time for this type in time mode under album "0000", as
                    // stored by the frame DAO.
                    dbMTime = HSFrameLocalDao.getInstance().getFrameMTime(HSDeviceInfo.CURRENT_SN, HSH100Util.getType(fileTypeFilter),
                            HSModeType.TimeMode.getModeType(), "0000");
                    // The new filter is passed so h100iLoadLocal derives the matching type.
                    h100iLoadLocal(isRefreshing, mode, albumId, dbMTime, HSFileManager.FileTypeFilter.H_IQIYI);
                    return;
                } else {
                    // Other directories only log and then fall through to the extension checks
                    // below.
                    KLog.e("wzy6", mContext.getString(R.string.video_list_error));
                }
            }

            String extra = fileItem.getExtraName();
            if (HSTypeResource.get().isAudioFile(extra)) {
                // Repeated taps within the double-click window are ignored.
                if (!ToolUtils.isFastDoubleClick(clickTime)) {
                    // The playlist holds every audio row as a download URL, and it is published
                    // through HSApplication for the player.
                    mHAudioList = getHloadedAudio();
                    HSApplication.getInstance().setFileItemList(mHAudioList);
                    String mFilePath = null;
                    try {
                        // The tapped file is found by comparing its encoded path with the path
                        // part of each playlist URL; the last match wins.
                        mFilePath = URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; i < mHAudioList.size(); i++) {
                        if (getRelativePath(mHAudioList.get(i).getFilePath()).equals(mFilePath)) {
                            subPosition = i;
                        }
                    }
                    // Playback needs both the device marked online and an active network;
                    // otherwise a confirm-only dialog explains why.
                    if (isH100Online && isNetworkAvailable()) {
                        MobclickAgent.onEvent(HSApplication.mContext, "music_play");
                        Intent intent = new Intent();
                        intent.putExtra("count", mHAudioList.size());
                        intent.putExtra("position", subPosition);
                        intent.putExtra("device", R.string.h100);
                        intent.setClass(mContext, HSIJKAudioPlayerActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                        String dialogMessage = StringDeviceUitl.getStringByDevice(R.string.h100_offline_or_no_net, -1);
                        CustomDialog dialog = builder.setMessage(dialogMessage).setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();
                        dialog.show();
                    }
                    clickTime = System.currentTimeMillis();
                }
            } else if (HSTypeResource.get().isVideoFile(extra)) {
                // The playlist is built the same way as for audio but keeps size, date and length.
                // The row position is first reduced by one for the pinned row, and the path search
                // below replaces it when a match is found.
                mHVideoList = getHloadedVideo();
                if (ToolUtils.hasIQiYiFolder(mContext.getApplicationContext())) {
                    subPosition = subPosition - 1;
                }
                HSApplication.getInstance().setFileItemList(mHVideoList);
                // Publishes every video row and every row without a file item.
                HSApplication.getInstance().setAllItemForOperations(getHloadedAllVideo());
                String mFilePath = null;
                try {
                    mFilePath = URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                for (int i=0; i< mHVideoList.size(); i++) {
                    if (getRelativePath(mHVideoList.get(i).getFilePath()).equals(mFilePath)) {
                        subPosition = i;
                    }
                }

                MobclickAgent.onEvent(HSApplication.mContext,"video_play");
                Intent intent = new Intent();
                intent.putExtra("count", mHVideoList.size());
                intent.putExtra("position", subPosition);
                intent.putExtra("device",R.string.h100);
                intent.putExtra("index", 2);
                intent.setClass(mContext, HSAPlayerActivity.class);
                mContext.startActivity(intent);
            } else if (HSTypeResource.get().isDocFile(extra)) {
                // Documents need the gateway read in the constructor; without it the tap does
                // nothing.
                if (TextUtils.isEmpty(saveGateway)) {
                    return;
                }
                String url = null;
                try {
                    url = saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path="
                            + URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                goBack = false;
                // Text files larger than 50 MiB (52,428,800 bytes) are refused with a toast.
                if(extra.equals("txt")){
                    if(fileItem.getFileSize()>50*1024*1024){
                        Toast.makeText(mContext, mContext.getString(R.string.cloud_file_not_open_tip), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The cache manager decides whether to download again or open the cached copy.
                if (HSFileCacheManager.getInstance().isNeedDownload(fileItem)) {
                    // Resetting the flag lets the callbacks of the new download update the dialog.
                    isCancel = false;
                    DownloadWebDoc(url, fileItem);
                } else {
                    HSFileCacheManager.getInstance().openLocalFile(mContext, fileItem);
                }
            } else if (extra.equals("qsv")) {
                // The "qsv" extension is handed to IQiYiUtil's dialog with the file path.
                IQiYiUtil.showInvokeIQiYiDialog(mContext, fileItem.getFilePath(), null);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.nonsupport_file_open), Toast.LENGTH_SHORT).show();
            }
        } else {
            // In edit mode, directories, including the pinned folder, cannot be selected, while
            // rows without a file item can.
            if (fileItem == null || !fileItem.isDirectory()) {
                itemForOperation.setSelected(!itemForOperation.isSelected());
                mH100IBaseAdapter.notifyDataSetChanged();
                if (itemForOperation.isSelected()) {
                    HSApplication.getInstance().addFileItemForOperation(itemForOperation);
                } else {
                    HSApplication.getInstance().removeFileItemForOperation(itemForOperation);
                }
                callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
                // Deselecting the last item leaves edit mode.
                if (HSApplication.getInstance().getmDataForOperation().getFileItems().size() == 0) {
                    //隐藏工具条
                    callBackViewChange.quitEdit();
                }
            }
        }
    }

    /**
     * Builds a playlist of download URLs for all audio rows, in list order. The list is empty when
     * the device has no HTTP gateway. The token is read fresh for each URL, and a row whose URL
     * cannot be built is skipped.
     */
    public List<HSFileItem> getHloadedAudio() {
        List<HSFileItem> alist = new ArrayList<>();
        //先从该设备信息中获取url；
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (url != null && url.length() > 0) {
            for(int a=0;a<headerIdList.size();a++){
                HSFileItemForOperation itemForOperation = headerIdList.get(a);
                HSFileItem item = itemForOperation.getFileItem();
                if (item!= null) {
                    String extra = item.getExtraName();
                    if (HSTypeResource.get().isAudioFile(extra)) {
                        try {
                            String fileUrl = url + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path="
                                    + URLEncoder.encode(item.getFilePath(), "UTF-8");
                            HSFileItem f = new HSFileItem();
                            f.setFilePath(fileUrl);
                            f.setFileName(item.getFileName());
                            alist.add(f);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return alist;
    }

    /**
     * Keeps rows whose item is a video, plus rows that are null or have no file item, in list
     * order.
     */
    private List<HSFileItemForOperation> getHloadedAllVideo(){
        List<HSFileItemForOperation> alist = new ArrayList<>();
        for(int a=0;a<headerIdList.size();a++){
            HSFileItemForOperation rowItem = headerIdList.get(a);
            if (rowItem != null) {
                HSFileItem item = rowItem.getFileItem();
                if (item!= null) {
                    String extra = item.getExtraName();
                    if (HSTypeResource.get().isVideoFile(extra)) {
                        alist.add(rowItem);
                    }
                } else {
                    alist.add(rowItem);
                }
            } else {
                alist.add(rowItem);
            }

        }
        return alist;
    }

    /**
     * Like getHloadedAudio, but for video rows, and it also copies size, modify date and video
     * length into each entry.
     */
    private List<HSFileItem> getHloadedVideo() {
        List<HSFileItem> alist = new ArrayList<>();
        //先从该设备信息中获取url；
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (url != null && url.length() > 0) {
            for (int a = 0; a < headerIdList.size(); a++) {
                HSFileItemForOperation itemForOperation = headerIdList.get(a);
                HSFileItem item = itemForOperation.getFileItem();
                if (item!= null) {
                    String extra = item.getExtraName();
                    if (HSTypeResource.get().isVideoFile(extra)) {
                        try {
                            String fileUrl = url + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=download&path="
                                    + URLEncoder.encode(item.getFilePath(), "UTF-8");
                            HSFileItem f = new HSFileItem();
                            f.setFilePath(fileUrl);
                            f.setFileName(item.getFileName());
                            f.setFileSize(item.getFileSize());
                            f.setModifyDate(item.getModifyDate());
                            f.setVideoLength(item.getVideoLength());
                            alist.add(f);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return alist;
    }

    /**
     * Shows a cancellable progress dialog and downloads the file into the local cache. Each
     * callback posts a DOWNLOADDOC message so the dialog updates through handler. On success, the
     * file is opened with a matching app.
     */
    private void DownloadWebDoc(final String url, final HSFileItem fileItem){
        docDownloadDialog=new HSDocDownloadDialog(mContext,fileItem.getFileName());
        docDownloadDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before cancelling, so any callback that still arrives is
                // ignored.
                isCancel = true;
                HSOkHttp.getInstance().cancel(mContext);
                docDownloadDialog.dismiss();
            }
        });
        docDownloadDialog.show();

        String deviceSn=HSDeviceInfo.CURRENT_SN;
        HSDeviceBean deviceBean = HSDeviceManager.getInstance().getDeviceBySn(deviceSn);
        // The user segment of the cache path is empty when the device bean is unknown.
        String userName="";
        if(deviceBean!=null){
            userName = deviceBean.getUserName();
        }
        //云盘缓存的路径  为sn/user/path,  其中path为云盘路径去掉文件名
        String remotePath=fileItem.getFilePath().substring(0,fileItem.getFilePath().lastIndexOf("/"));
        // Example: path "/docs/r.pdf", serial S and user u give remotePath "/docs" and cachePath
        // FILE_CACHE + "/S/u//docs". An older file with the same name there is deleted before the
        // download.
        String cachePath=HSApplication.FILE_CACHE+"/"+deviceSn+"/"+userName+"/"+remotePath;
        //local absPath: sn/user/cloudPath/cloudFileName
        File cacheFile=new File(cachePath+"/"+fileItem.getFileName());
        if(cacheFile.exists()){
            cacheFile.delete();
        }
        HSOkHttp.getInstance().download(mContext, url, cachePath, fileItem.getFileName(), new DownloadResponseHandler() {

            @Override
            public void onFinish(File download_file) {
                if(!isCancel){
                    // The cache manager records the download, and progress 101 closes the dialog
                    // before the viewer starts. If no app can open the file, a toast is shown.
                    HSFileCacheManager.getInstance().onDownloadFinish(fileItem,download_file);
                    Message msg=new Message();
                    msg.what= DOWNLOADDOC;
                    msg.arg1=101;
                    handler.sendMessage(msg);
                    try{
                        Intent openPdfFile = HSFileUtil.openFile(mContext, download_file.getPath(), true);
                        mContext.startActivity(openPdfFile);
                    }catch(Exception e){
                        e.printStackTrace();
                        Toast.makeText(mContext, mContext.getString(R.string.no_app_to_open_file), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgress(long currBytes, long totalBytes) {
                if(!isCancel){
                    // Example: 3,000 of 12,000 bytes gives 25. An unknown or zero total yields 0
                    // or 100 after clamping, which keeps 101 and -1 free for done and failure.
                    int progress=Math.round((float)(currBytes )/totalBytes*100);
                    if (progress < 0) {
                        progress = 0;
                    } else if (progress > 100) {
                        progress = 100;
                    }
                    Message msg=new Message();
                    msg.what= DOWNLOADDOC;
                    msg.arg1=progress;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onProgressWithSpeed(long currBytes, long totalBytes,long speed){

            }

            @Override
            public void onFailure(String message) {
                if(!isCancel) {
                    Message msg=new Message();
                    msg.what= DOWNLOADDOC;
                    // -1 switches the dialog to its error state, and a toast reports the failure.
                    msg.arg1=-1;
                    handler.sendMessage(msg);
                    KLog.e("download", "onFailure: " + message.toString());
                    Toast.makeText(mContext, mContext.getString(R.string.open_file_fail), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates the browser. Updates
     * are dropped once the activity is finishing, and the dialog is touched only while it is
     * showing.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(!mContext.isFinishing()){
                if (Util.isOnMainThread()) {
                    switch(msg.what){
                        case DOWNLOADDOC:
                            int progress=msg.arg1;
                            // -1 shows the error state, 101 dismisses the dialog, and any other
                            // value is progress.
                            if (progress == -1) {
                                if(docDownloadDialog.isShowing()){
                                    docDownloadDialog.downloadError();
                                }

                            } else if (progress == 101) {
                                if(docDownloadDialog.isShowing()){
                                    docDownloadDialog.dismiss();
                                }

                            } else {
                                if(docDownloadDialog.isShowing()){
                                    docDownloadDialog.updateDownloadProgress(progress);
                                }

                            }
                            break;
                    }
                }
            }


        }
    };

    /**
     * A long press enters edit mode and toggles the row, except on the pinned folder.
     */
    private void handleItemLongClick(int position) {
        HSFileItemForOperation itemForOperation = headerIdList.get(position);
        // A row without a file item throws here; the exception is caught and the row is handled
        // like any other.
        try {
            if (mContext.getString(R.string.iqiyi_video).equals(itemForOperation.getFileItem().getFileName())) {
                return;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Deleted rows keep their state, but edit mode is still entered.
        if (!itemForOperation.isDeleted()) {
            itemForOperation.setSelected(!itemForOperation.isSelected());
        }
        // setEdit refreshes the adapter and disables pull-to-refresh before the selection is
        // synced.
        setEdit(true);
        mH100IBaseAdapter.notifyDataSetChanged();
        if (itemForOperation.isSelected()) {
            HSApplication.getInstance().addFileItemForOperation(itemForOperation);
        } else {
            HSApplication.getInstance().removeFileItemForOperation(itemForOperation);
        }
        callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
    }


    /**
     * textView and imageView are replaced by createHeaderView on every call. onRefresh sets
     * isRefreshing before requesting frames, so the frame callbacks end the refresh.
     */
    private void initSwipeRefreshLayout(int resId) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout = null;
        }
        // The layout must be found before createHeaderView, which takes its context from it.
        swipeRefreshLayout = (SuperSwipeRefreshLayout) mView.findViewById(resId);
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                isRefreshing = true;
                h100iLoadFrame(isRefreshing, mode, albumId, dbMTime, fileTypeFilter);
                textView.setText(mContext.getString(R.string.refreshing));
                imageView.setImageBitmap(null);
                imageView.setBackgroundResource(R.drawable.animation_refreshing_list);
                animaition = (AnimationDrawable) imageView.getBackground();
                animaition.setOneShot(false);
                // Stopping a running animation before start makes it restart from its first frame.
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
                // The arrow and text follow whether releasing now would refresh.
                textView.setText(enable ? mContext.getString(R.string.release_to_refresh) : mContext.getString(R.string.pull_to_refresh));
                imageView.setImageBitmap(null);
                imageView.setBackgroundResource(R.drawable.translucent);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(enable ? R.mipmap.refresh_up : R.mipmap.refresh_down);
            }
        });
    }

    /**
     * Builds the pull header in its idle state: the pull text and the down arrow.
     */
    private View createHeaderView() {
        View view = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_swipe_refresh_header, null);
        textView = (TextView) view.findViewById(R.id.textview_search_hint);
        textView.setText(mContext.getString(R.string.pull_to_refresh));
        imageView = (ImageView) view.findViewById(R.id.imgview_loading);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.refresh_down);
        return view;
    }

    /**
     * 增加IQIYI文件夹
     */
    private void addIQiYiDir(List<HSFileItemForOperation> datas) {
        // Does nothing unless ToolUtils reports the folder, and only video lists get it. Many
        // index calculations add or subtract one because this row occupies position 0.
        if (!ToolUtils.hasIQiYiFolder(mContext.getApplicationContext())) return;
        synchronized (this) {
            //将爱奇艺视频文件夹放在第一项
            if (datas != null && this.fileTypeFilter == HSFileManager.FileTypeFilter.H_VIDEO) {
                // An existing pinned row is recognised by its name, path "fake" and extension
                // "iqiyifolder", so repeated calls never add a second one.
                boolean exists = false;
                if(datas.size() > 0){
                    HSFileItem file = datas.get(0).getFileItem();
                    if(file != null && file.getFileName().equals(mContext.getString(R.string.iqiyi_video))
                            && file.getFilePath().equals("fake") && file.getExtraName().equals("iqiyifolder")){
                        exists = true;
                    }
                }

                if(!exists){
                    HSFileItemForOperation fileItemForOperation = new HSFileItemForOperation();
                    HSFileItem f = new HSFileItem();
                    f.setFileName(mContext.getString(R.string.iqiyi_video));
                    f.setDirectory(true);
                    f.setFile_attr(1);
                    f.setFilePath("fake");
                    f.setExtraName("iqiyifolder");
                    fileItemForOperation.setFileItem(f);
                    datas.add(0, fileItemForOperation);
                }
            }
        }
    }

    /**
     * Stops any running refresh and shows the failure tip. Its reload button hides the tip and
     * requests frames again with the current parameters.
     */
    private void loadDataFail() {
        if (isRefreshing) {
            HSLongConnectOKHttp.getInstance().cancel();
            callBackViewChange.editDisable(false);
            swipeRefreshLayout.setRefreshing(false);
            if (animaition != null && animaition.isRunning()) {
                animaition.stop();
            }
        }
        isRefreshing = false;

        llContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.load_fail);
        tvLoadTip.setText(mContext.getString(R.string.load_data_fail));
        callBackViewChange.setFileCount(0);
        tvReload.setVisibility(View.VISIBLE);
        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLoadDataTipsLayout.setVisibility(View.GONE);
                h100iLoadFrame(isRefreshing, mode, albumId, dbMTime, fileTypeFilter);
            }
        });
    }

    /**
     * A video list with the pinned folder still shows that single row. Other categories show the
     * empty tip, and music and documents get an upload button instead of reload.
     */
    private void loadNoData() {
        if (this.fileTypeFilter == HSFileManager.FileTypeFilter.H_VIDEO
                && ToolUtils.hasIQiYiFolder(mContext.getApplicationContext())) {
            // The pinned row is not re-added while its own listing is shown.
            if (!hideIqiyi) {
                addIQiYiDir(headerIdList);
            }
            mH100IBaseAdapter.refresh(headerIdList, isEdit);
            llContent.setVisibility(View.VISIBLE);
            mLoadDataTipsLayout.setVisibility(View.GONE);
        } else {
            load = false;
            llContent.setVisibility(View.GONE);
            mLoadLayout.setVisibility(View.GONE);
            mLoadDataTipsLayout.setVisibility(View.VISIBLE);
            imgLoadTip.setImageResource(R.mipmap.load_no_data);
            tvLoadTip.setText(mContext.getString(R.string.load_no_data));
            callBackViewChange.setFileCount(0);
            if (this.fileTypeFilter == HSFileManager.FileTypeFilter.H_MUSIC || this.fileTypeFilter == HSFileManager.FileTypeFilter.H_DOCUMENT) {
                tvLoadTip.setText(mContext.getString(R.string.empty_upload));
                tvReload.setText(mContext.getString(R.string.upload_file));
                tvReload.setOnClickListener(getUploadClickListener());
                tvReload.setVisibility(View.VISIBLE);
            } else {
                tvReload.setVisibility(View.GONE);
            }
            // Turns off the activity's edit control while the list is empty.
            HSFileActivity fileActivity = (HSFileActivity) mContext;
            fileActivity.edit.setEnabled(false);
        }
    }

    /**
     * EventBus delivers channel strings on the main thread. Unknown strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(String channel) {
        switch (channel) {
            case "h100_offline":
                onEventCallback(3);
                break;
            case "no_network_connect":
                onEventCallback(2);
                break;
            case "changenetwork":
                onEventCallback(0);
                break;
            case "changesuccess":
                onEventCallback(1);
                break;
        }
    }

    // 0: 网络切换, 1: 切换成功, 2: 无网络, 3: 设备离线
    private void onEventCallback(int value) {
        // Only codes 1, 2 and 3 change the online flag; 0 leaves it as it is.
        switch (value) {
            case 3:
                isH100Online = false;
                break;
            case 2:
                isH100Online = false;
                break;

            case 0:

                break;
            case 1:
                isH100Online = true;
                break;
        }
    }

    /**
     * Uses the legacy active-network check from ConnectivityManager.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        if (net != null && net.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the text after the path parameter. Example: "…&action=download&path=%2Fm%2Fa.mp3"
     * gives "%2Fm%2Fa.mp3", which matches URLEncoder output for "/m/a.mp3".
     */
    private String getRelativePath(String url){
        String[] nameArray = url.split("&action=download&path=");
        return nameArray[1];
    }


    //接口回调
    @Override
    public void sendOperateData(List<HSFileItemForOperation> list, String data, HSFileManager.FileOperationType fileOperationType) {
        // A rename updates the first row with the same path, keeping its folder and extension.
        // Example: "/music/old.mp3" with data "new" becomes "/music/new.mp3", named "new.mp3".
        if (fileOperationType == HSFileManager.FileOperationType.RENAME) {
            if (list == null || list.size() <= 0) return;
            HSFileItemForOperation renamedItem = list.get(0);
            if (headerIdList == null || headerIdList.size() <= 0) return;
            for (int a = 0; a < headerIdList.size(); a++) {
                HSFileItemForOperation rowItem = headerIdList.get(a);
                HSFileItem dataItem = rowItem.getFileItem();
                HSFileItem sourceItem = renamedItem.getFileItem();
                if (sourceItem != null && dataItem != null) {
                    if (sourceItem.getFilePath().equals(dataItem.getFilePath())) {
                        if (dataItem != null) {
                            dataItem.setFilePath(renamedItem.getFileItem().getFilePath().substring(0, renamedItem.getFileItem().getFilePath().lastIndexOf("/") + 1)
                                    + data + "." + renamedItem.getFileItem().getExtraName());
                            dataItem.setFileName(data + "." + renamedItem.getFileItem().getExtraName());
                        }
                        break;
                    }
                }
            }
        } else if (fileOperationType == HSFileManager.FileOperationType.DEL) {
            // For each deleted item, the first matching row is removed. Time modes match on date
            // and index, other modes on name and index. An item with a null name never matches in
            // name modes.
            if (list != null && list.size() > 0) {
                for (int a = 0; a < list.size(); a++) {
                    HSFileItemForOperation deletedItem = list.get(a);
                    if (headerIdList != null && headerIdList.size() > 0&&deletedItem!=null) {
                        for (int b = 0; b < headerIdList.size(); b++) {
                            HSFileItemForOperation rowItem = headerIdList.get(b);

                            if(mode==HSModeType.TimeMode.getModeType()||mode==HSModeType.TimeModeOrder.getModeType()){
                                if(deletedItem.getDate()==rowItem.getDate()&&deletedItem.getIndex()==rowItem.getIndex()){
                                    headerIdList.remove(b);
                                    break;
                                }
                            }else {
                                if (deletedItem.getName()!=null&&deletedItem.getName().equals(rowItem.getName())&&deletedItem.getIndex()==rowItem.getIndex()) {
                                    headerIdList.remove(b);
                                    break;
                                }
                            }


                        }
                    }
                }
            }
            // A list left empty switches to the no-data display.
            if (headerIdList.size() == 0) {
                loadNoData();
            }
        }
    }


    /**
     * Every resume marks a refresh and requests fresh frames; the frame callbacks end the refresh
     * state.
     */
    @Override
    public void onResume() {
        super.onResume();
        isRefreshing = true;
        h100iLoadFrame(isRefreshing, mode, albumId, dbMTime, fileTypeFilter);
    }

    /**
     * Shows the loading overlay with an animated GIF and disables editing. LoadFinish hides the
     * overlay but does not re-enable editing.
     */
    public void LoadStart() {
        load = true;
        mLoadDataTipsLayout.setVisibility(View.GONE);
        callBackViewChange.editDisable(true);
        llContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    public void LoadFinish() {
        load = false;
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
    }

    /**
     * At root nothing changes apart from the goBack flag. Leaving the pinned folder restores the
     * video filter and shows the pinned row again, reads the cache time, reloads the local rows
     * and scrolls to the top.
     */
    @Override
    public void goBack() {
        this.goBack = true;
        if (isRoot()) {
            return;
        }
        hideIqiyi = false;
        this.fileTypeFilter = HSFileManager.FileTypeFilter.H_VIDEO;
        // When the device reports support for the given version, the cache time for the current
        // mode is used; otherwise the time-mode cache time is used.
        if (HSH100Util.isSupportVersion(mContext, "V1.26.5")) {
            dbMTime = HSFrameLocalDao.getInstance().getFrameMTime(HSDeviceInfo.CURRENT_SN, HSH100Util.getType(fileTypeFilter),
                    mode, "0000");
        } else {
            dbMTime = HSFrameLocalDao.getInstance().getFrameMTime(HSDeviceInfo.CURRENT_SN, HSH100Util.getType(fileTypeFilter),
                    HSModeType.TimeMode.getModeType(), "0000");
        }
        //返回 刷新列表数据
        resetDataRefresh();
        recyclerView.scrollToPosition(0);
    }

    @Override
    public boolean isRoot() {
        // Only the pinned folder's own listing (H_IQIYI) is not root.
        boolean value = false;
        if (!fileTypeFilter.equals(HSFileManager.FileTypeFilter.H_IQIYI)) {
            value = true;
        }
        return value;
    }

    @Override
    public void setBackState() {
        isBacking = true;
    }

    /**
     * 重新加载本地数据
     */
    @Override
    public void resetDataRefresh() {
        // Reloads cached rows for the current parameters, and a fresh frame request follows.
        h100iLoadLocal(isRefreshing, mode, albumId, dbMTime, fileTypeFilter);
    }

    /**
     * Cancels pending long-connection work and switches to name order. When the device supports
     * it, the direction toggles on each call: from time order the first call gives NAME_UP
     * (NameMode), the next NAME_DOWN (NameModeReverseOrder). Music and document choices are stored
     * per device, and the list reloads with the new mode's cache time.
     */
    @Override
    public void sortByName() {
        HSLongConnectOKHttp.getInstance().cancel();
        mode = HSModeType.NameMode.getModeType();
        if (HSH100Util.isSupportVersion(mContext, "V1.26.5")) {
            if (mSortMode == HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP) {
                mSortMode = HSFileManager.SortMode.SORT_TYPE_BY_NAME_DOWN;
            } else {
                mSortMode = HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP;
            }
            setModeBySortMode();
            if (fileTypeFilter == HSFileManager.FileTypeFilter.H_MUSIC) {
                SP.deviceSet("music_file_sort_mode", mSortMode);
            } else if (fileTypeFilter == HSFileManager.FileTypeFilter.H_DOCUMENT) {
                SP.deviceSet("doc_file_sort_mode", mSortMode);
            }
            // fileItems belongs to the parent browser and is sorted with the same comparator mode.
            Collections.sort(fileItems, new FileComparator(mSortMode));
        }
        dbMTime = HSFrameLocalDao.getInstance().getFrameMTime(HSDeviceInfo.CURRENT_SN, type, mode, albumId);
        h100iLoadLocal(isRefreshing, mode, albumId, dbMTime, fileTypeFilter);
    }

    /**
     * Same flow for time order. From the constructor's TIME_DOWN, the first supported call gives
     * TIME_UP, mapped to TimeModeOrder, and the next returns to TIME_DOWN (TimeMode).
     */
    @Override
    public void sortTime() {
        HSLongConnectOKHttp.getInstance().cancel();
        mode = HSModeType.TimeMode.getModeType();
        if (HSH100Util.isSupportVersion(mContext, "V1.26.5")) {
            if (mSortMode == HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN) {
                mSortMode = HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP;
            } else {
                mSortMode = HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN;
            }
            setModeBySortMode();
            if (fileTypeFilter == HSFileManager.FileTypeFilter.H_MUSIC) {
                SP.deviceSet("music_file_sort_mode", mSortMode);
            } else if (fileTypeFilter == HSFileManager.FileTypeFilter.H_DOCUMENT) {
                SP.deviceSet("doc_file_sort_mode", mSortMode);
            }
            Collections.sort(fileItems, new FileComparator(mSortMode));
        }
        dbMTime = HSFrameLocalDao.getInstance().getFrameMTime(HSDeviceInfo.CURRENT_SN, type, mode, albumId);
        h100iLoadLocal(isRefreshing, mode, albumId, dbMTime, fileTypeFilter);
    }

    /**
     * During a refresh, the spinner stops and a toast appears if the stored online flag is false.
     * Outside a refresh, the failure screen appears only when no rows are shown.
     */
    @Override
    public void frameFailed() {
        if (isRefreshing) {
            HSLongConnectOKHttp.getInstance().cancel();
            callBackViewChange.editDisable(false);
            swipeRefreshLayout.setRefreshing(false);
            if (animaition != null && animaition.isRunning()) {
                animaition.stop();
            }
            Boolean isOnline =  (Boolean) SharedPreferencesUtil .getH100Param(mContext,"isOnline", false);
            if(!isOnline){
                ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.h100_offline_or_no_net,-1));
            }

        } else {
            if (headerIdList.size() <= 0) {
                loadDataFail();
            }
        }
    }

    @Override
    public synchronized void dataReceived(ArrayList<HSFileItem> persons, int algumId, int off, boolean desCursor) {
    }

    @Override
    public void dataReceiveFailed(int algumId, int off) {

    }

    /**
     * Fresh frames replace both lists, and the display is rebuilt the same way as after a local
     * load. The parameter shadows the field, but both refer to the same list after the first
     * assignment.
     */
    @Override
    public void frameReceived(ArrayList<HSFileItemForOperation> headerIdList, ArrayList<HSFrameListBean> mFrameList) {
        this.headerIdList = headerIdList;
        this.mFrameList = mFrameList;
        // The cache time is reread for the current type, mode and album after the frame arrives.
        dbMTime = HSFrameLocalDao.getInstance().getFrameMTime(HSDeviceInfo.CURRENT_SN, type, mode, albumId);
        if (reqLocCalculator != null) {
            reqLocCalculator.setmHeaderIdList(this.headerIdList);
            reqLocCalculator.setmFrameList(this.mFrameList);
        }
        // The pinned row is added before counting, so the count subtracts it: 31 rows give 30.
        if (!hideIqiyi) {
            addIQiYiDir(headerIdList);
        }
        if (headerIdList.size() > 0) {
            llContent.setVisibility(View.VISIBLE);
            if (fileTypeFilter == HSFileManager.FileTypeFilter.H_VIDEO
                    && ToolUtils.hasIQiYiFolder(mContext.getApplicationContext())) {
                callBackViewChange.setFileCount(headerIdList.size() == 0 ? 0 : headerIdList.size() - 1);
            } else {
                callBackViewChange.setFileCount(headerIdList.size());
            }
            mH100IBaseAdapter.refresh(headerIdList, isEdit);
            mLoadDataTipsLayout.setVisibility(View.GONE);
            // Details are requested from the first data row: 1 when the pinned row is present,
            // otherwise 0.
            loadCurrentData(fileTypeFilter == HSFileManager.FileTypeFilter.H_VIDEO
                    && ToolUtils.hasIQiYiFolder(mContext.getApplicationContext())? 1:0);
            callBackViewChange.editDisable(false);
        } else {
            loadNoData();
        }
        if (isRefreshing){
            swipeRefreshLayout.setRefreshing(false);
            if (animaition != null && animaition.isRunning()) {
                animaition.stop();
            }
            isRefreshing = false;
        }
        if (fastScroller != null){
            fastScroller.onAdapterDataChange(headerIdList.size(),"");
            fastScroller.sortModeChange(mode);
        }
        indexBar.sortModeChange(mode);
        if (mode == HSModeType.TimeMode.getModeType() || mode == HSModeType.TimeModeOrder.getModeType()) {
            indexBar.setVisibility(View.GONE);
        }
        // Rebuilds the letter map from the new groups, and navigators are set only if any group
        // has a name.
        preNameOperation();
        if (mNameHeaderList.size() > 0) {
            indexBar.setNavigators(new ArrayList<String>(mNameHeaderList.keySet()));
        }
        HSApplication.getInstance().setmFrameList(mFrameList);
        HSApplication.getInstance().setAllItemForOperations(headerIdList);
        // Tells a running local category load to pause at its next progress.
        frameChanged = true;
    }

    @Override
    public void frameRefresh(boolean frameChanged) {
        // Ends the refresh UI and stores whether the frame changed, which controls pausing of
        // local category loads.
        if (isRefreshing){
            swipeRefreshLayout.setRefreshing(false);
            if (animaition != null && animaition.isRunning()) {
                animaition.stop();
            }
            isRefreshing = false;
        }
        this.frameChanged = frameChanged;
    }


    /**
     * Running totals give each named group its first row. Example: A with 3 rows, B with 5, an
     * unnamed group with 2 and C with 4 give A→0, B→3, C→10. A repeated name keeps its first place
     * in the order but takes the later position. The pinned row is not counted.
     */
    private void preNameOperation() {
        if (mNameHeaderList == null) {
            mNameHeaderList = new LinkedHashMap<>();
        }
        mNameHeaderList.clear();
        // An empty frame list leaves the map empty, so no navigators are set.
        if (mFrameList.size() == 0) return;
        int count = 0;
        for(int index = 0; index < mFrameList.size(); index++) {
            if(mFrameList.get(index).getName()!=null){
                mNameHeaderList.put(mFrameList.get(index).getName(), count);
            }
            count += mFrameList.get(index).getCount();
        }
    }

    @Override
    public void onPosition(int index) {
        if (fileTypeFilter == HSFileManager.FileTypeFilter.H_VIDEO && ToolUtils.hasIQiYiFolder(mContext.getApplicationContext())) {
            index = index + 1;
        }
        if (mFrameList != null && mFrameList.size() > 0 && headerIdList != null && headerIdList.size() > 0) {
            if (index < headerIdList.size() && index >=0) {
                loadCurrentData(index);
            }
        }
    }

    //数量查询回调接口
    @Override
    public void queryMatched() {

    }

    @Override
    public void queryFailed(boolean hasRequest) {
    }

    /**
     * An empty or null text removes the footer. Any other text shows it.
     */
    public void setFooterViewText(String footerText){
        if(!TextUtils.isEmpty(footerText)){
            mH100IBaseAdapter.setHasFooter(true);
            mH100IBaseAdapter.setFooterText(footerText);
        }else {
            mH100IBaseAdapter.setHasFooter(false);
        }
    }

    /**
     * Maps the stored sort direction to the integer mode that is sent with frame and category
     * requests.
     */
    public void setModeBySortMode() {
        switch (mSortMode) {
            case SORT_TYPE_BY_NAME_UP://按照名称顺序
                mode = HSModeType.NameMode.getModeType();
                break;
            case SORT_TYPE_BY_NAME_DOWN://按照名称逆序
                mode = HSModeType.NameModeReverseOrder.getModeType();
                break;
            case SORT_TYPE_BY_TIME_DOWN://按照创建时间顺序
                mode = HSModeType.TimeMode.getModeType();
                break;
            case SORT_TYPE_BY_TIME_UP://按照创建时间逆序
                mode = HSModeType.TimeModeOrder.getModeType();
                break;
        }
    }
}
