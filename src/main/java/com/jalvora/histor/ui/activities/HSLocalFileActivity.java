/*
 * Lets the user pick local files in one category (all, images, video, music or documents) and hand
 * the selection to one of three flows: upload tasks to the main device (the w100 or h100 branch),
 * pictures added to the feedback list, or photos added to a baby album. onCreate reads the intent
 * extras and builds a single file browser for the category, shown as the only page of the pager.
 * It also starts asynchronous quota requests that fill the mounted-disk lists used later for the
 * free-space check. The browser reports selection counts, file totals, navigation and titles back
 * through the interface callbacks, which switch the headers, footers and breadcrumb bar. The
 * selection itself lives in the shared operation data held by HSApplication, and the upload path
 * arrives later through a string EventBus event or from the path chooser's result. Each finishing
 * path runs through backToSourceView, which sets result 34 and closes the screen unless a
 * confirmation dialog is still open.
 */
package com.jalvora.histor.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.SharedElementCallback;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSDiskList;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.HSFileItemSet;
import com.jalvora.histor.bean.NaviInfo;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.feedback.FeedbackPictureManager;
import com.jalvora.histor.feedback.bean.FeedbackPictureBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.h100.babyAlbum.data.beans.BabyAlbumBean;
import com.jalvora.histor.interfaces.AllIView;
import com.jalvora.histor.interfaces.IFileNavi;
import com.jalvora.histor.interfaces.IViewChange;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.transferlist.internalcopy.HSUploadFileManager;
import com.jalvora.histor.transferlist.transferPart.HSH100DBTransferUploadManager;
import com.jalvora.histor.transferlist.transferPart.HSTransferUploadManager;
import com.jalvora.histor.transferlist.transferPart.HSW100DBTransferUploadManager;
import com.jalvora.histor.ui.activities.h100.HSHardwareAndDeviceActivity;
import com.jalvora.histor.ui.adapters.HSFileRecyclerAdapter;
import com.jalvora.histor.ui.adapters.LocalRecyclerAdapter;
import com.jalvora.histor.ui.adapters.h100.HSH100FileRecycleAdapter;
import com.jalvora.histor.ui.adapters.h100.HSH100ImageAdapter;
import com.jalvora.histor.ui.filebrowser.HSAllFileBrowser;
import com.jalvora.histor.ui.filebrowser.HSDocFileBrowser;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.filebrowser.HSImageFileBrowser;
import com.jalvora.histor.ui.filebrowser.HSMusicFileBrowser;
import com.jalvora.histor.ui.filebrowser.HSVideoFileBrowser;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.HSViewPager;
import com.jalvora.histor.ui.view.SupportPopupWindow;
import com.jalvora.histor.utils.DateUtils;
import com.jalvora.histor.utils.DensityUtil;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen is both the host and the listener of its file browser: it implements the view-change
 * and all-view callbacks the browser calls, plus the feedback manager's query for whether it was
 * opened from a screenshot.
 */
public class HSLocalFileActivity extends Activity implements IViewChange, AllIView, FeedbackPictureManager.ActivityInfoInf {
    private View lloperation;
    private View llVerticalOperation;
    private LinearLayout llCopy, llRename, llCut, llDelete, llShare;
    private LinearLayout llBottomOperate;
    private TextView cancel, selectall, selectcount;
    private RelativeLayout mTitleHeader, mSelectHeader;
    private View mEditFooter;
    private TextView tvTitle, mBack;
    private HSAllFileBrowser mAllFileBrowser;
    private HSImageFileBrowser mImageFileBrowser;
    /**
     * Static, so it is shared with anything that reads it after this screen closes. onCreate
     * resets it to 0 and uses it as the pager index, while chooseUploadPath overwrites it with a
     * device string resource id taken from mDeiviceList.
     */
    public static int currentItem;
    /**
     * Device string resource ids passed in by the caller and indexed by pager position. onCreate
     * calls contains on it right away, so the intent must carry this extra or startup fails.
     */
    public static ArrayList<Integer> mDeiviceList;
    private HSVideoFileBrowser mVideoFileBrowser;
    private HSMusicFileBrowser mMusicFileBrowser;
    private ImageView mMusic,mCancel,ivShare;
    private TextView tvShare;
    private String w100AccessToken;
    private String h100AccessToken;
    /**
     * downloadDir starts as the application cache directory, and doFinish deletes that whole
     * directory when the screen closes. diskStatus is compared with the read-only constant when
     * edit mode opens.
     */
    private String saveGateway, downloadDir = HSApplication.CACHE, diskStatus;
    /**
     * Bytes free on the disk that holds the chosen upload path, recomputed by localToWUpLoad and
     * localToHUpLoad. It keeps its earlier value (0 at first) when no mounted disk matches the
     * path.
     */
    private long availableSpace;
    private HSDocFileBrowser mDocFileBrowser;
    public ImageView edit;

    private AbsListView absListView;
    private RecyclerView recyclerView;
    private boolean isEdit;
    private View llRight;
    /**
     * Last count reported by SendMessageSelectCount. The back key and the upload button state
     * after a path choice both read it.
     */
    private int selectCount;
    private int currentId;
    private Intent intent;
    private List<HSFileItemForOperation> fileItemsList;
    /**
     * Views bound by ButterKnife.bind in onCreate. They stay null until that call, and ButterKnife
     * requires the bound fields to be non-private.
     */
    @BindView(2131297056)
    LinearLayout llDiskRootPath;
    @BindView(2131297068)
    LinearLayout llNavi;
    @BindView(2131297234)
    LinearLayout mLinearTopNavi;
    @BindView(2131297236)
    HorizontalScrollView mTopNaviScroll;
    private int categoryIndex;
    private String currentPath = "/";
    private long parentMenuId;
    private boolean newVersion;
    /**
     * totalSize is the byte total that sendProgress divides by. showDiskAndSsd and the handler's
     * directory-size messages add to it, and each upload method resets or recomputes it.
     * currentByte is the highest byte count reported so far for the file being sent.
     */
    private long totalSize, currentByte;
    /**
     * Scratch lists filled by the recursive getFileList. Each upload method creates new ones
     * before expanding each selected folder, so every folder task owns its own lists.
     */
    private List<String> folderPathList;
    private List<HSFileItem> fileItemList;
    private int modeType = HSModeType.TimeMode.getModeType();
    private View llSortName, llSortTime;
    /**
     * Parallel lists built by UploadFileToW100: the entry at index i in each list describes the
     * same file. doUpload reads them at index cloudCount + failCount.
     */
    private List<Map<String, String>> uploadParams = new ArrayList<Map<String, String>>();
    private ArrayList<File> uploadFiles = new ArrayList<File>();
    private int totalNum;
    private ImageView imgShare2, imgCopy2, imgDelete2;
    private TextView tvShare2, tvCopy2, tvDelete2;
    private View llShare2, llCopy2, llDelete2, llAdd2;
    private ImageView imgShare1, imgCopy1, imgDelete1, imgMove1;
    private TextView tvShare1, tvCopy1, tvDelete1, tvMove;
    private View llShare1, llCopy1, llDelete1, llMove1;
    /**
     * Request code for the device settings screen opened from the mobile-data dialog; an OK result
     * runs the h100 upload again.
     */
    public static final int WIFI_TRANSFER = 3333;

    private List<HSFileItemForOperation> mW100FileList = new ArrayList<HSFileItemForOperation>();
    private List<HSFileItemForOperation> mH100FileList = new ArrayList<HSFileItemForOperation>();
    private FrameLayout returnTarget;
    /**
     * localPath is the parent directory of the last selected item handled, and targetPath is a
     * path where that prefix is replaced by the chosen upload path. Both are shared with
     * getFileList while it recurses.
     */
    private String localPath = "/";
    private String targetPath = "/";
    private boolean h100IsNewVersion;
    /**
     * Counters for the sequential w100 upload chain; their sum is the index of the next file to
     * send.
     */
    private int failCount = 0, cloudCount = 0;
    private long cloudfileCompleteSize = 0, cloudfiletmpSize = 0;
    /**
     * While mobileDialogShow is true, backToSourceView does nothing, so the screen stays open
     * until the dialog's button clears the flag.
     */
    private Boolean isCancel = false, isOperate = false, mobileDialogShow = false;
    private View rlSortView;
    private RelativeLayout rllUpload;
    private String choosePath = "";
    /**
     * Filled by the quota responses. Only disks whose status is "mounted" get in, with internal
     * disks ahead of external ones in mMountediskList. These lists are only appended to.
     */
    private ArrayList<HSDiskList.DiskListBean> mMountediskList = new ArrayList<>();
    private ArrayList<HSDiskList.DiskListBean> mExternalMountediskList = new ArrayList<>();
    private ArrayList<HSDiskList.DiskListBean> mInternalDiskList = new ArrayList<>();
    private TextView tvSort;
    /**
     * The message code sendProgress uses to pass a progress percentage to mHandler.
     */
    private static final int SHAREPIC = 0x56CE;
    private TextView tvFileType;
    private static final String TAG = "HSLocalFileActivity";
    @BindView(2131297256)
    ImageView imgMore;
    private String newName;
    private View sortView, copyLine, shareLine;
    private SupportPopupWindow sortPop;
    /**
     * Extras returned by a viewer on reenter; the shared-element callback reads them once and then
     * sets the field to null.
     */
    private Bundle mReenterState;

    private HSFileItemSet mData;

    private HSViewPager mViewPager;
    private Activity mContext;
    /**
     * After initData this holds one browser for categories 0 to 4, and the pager shows the views
     * in mViews. Every mFileBrowsers.get(mViewPager.getCurrentItem()) therefore resolves to index
     * 0.
     */
    private ArrayList<HSFileBrowser> mFileBrowsers = new ArrayList<>();
    /**
     * Captured once, when the activity object is constructed.
     */
    final List<Map<String, Object>> cloudData = HSApplication.getInstance().getCloudData();
    private ProgressBar progressBar;
    private int screenWidth;
    //FEEDBACK
    private RelativeLayout mFeedbackHeader;
    private TextView feedbackBack, feedbackCount, feedbackCancel, tvAddFeedbackPhoto;
    private Button mBtnUpload;
    /**
     * Time of the last accepted upload-button click, used for the 1500 ms debounce in the click
     * listener.
     */
    private long lastClickTime = 0;
    private RelativeLayout rlFeedbackPicture;
    private RelativeLayout rlBabyUpload;
    private Button btnAddBabyPhoto;
    /**
     * The album id read from HSApplication in the baby flow; an empty value stops the upload
     * before it starts.
     */
    private String babyAblumId = "";
    private String alblumName;
    private boolean fromBaby = false;
    private boolean fromScreenShot = false;
    private TextView tvChoosePath, tvChooseTip;
    private LinearLayout llPath;
    /**
     * Set to false when the h100 path finds no usable network. backToSourceView then shows the
     * network error instead of the task-added message.
     */
    private boolean isUploadSuccess = true;
    /**
     * Page views for the pager adapter, in the same order as mFileBrowsers.
     */
    private ArrayList<View> mViews  = new ArrayList<>();



    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // 设置window属性
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.activity_local_file);
        fromBaby = getIntent().getBooleanExtra("fromBabyPhotos", false);
        fromScreenShot = getIntent().getBooleanExtra("ScreenShotPath", false);

        // Registered here and unregistered in onDestroy, so onEventMainThread only receives events
        // while the activity exists.
        EventBus.getDefault().register(this);
        // Binding must follow setContentView because it looks up views in the inflated layout. The
        // bound fields are used right below.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        categoryIndex = intent.getIntExtra("index", 0);
        // Only the all-files browser (index 0) drives the breadcrumb bar, so every other category
        // hides it.
        if (categoryIndex != 0) {
            llNavi.setVisibility(View.GONE);
        }
        currentId = intent.getIntExtra("currentItem", 0);
        mDeiviceList = intent.getIntegerArrayListExtra("mDeiviceList");
        mData = HSApplication.mData;
        w100AccessToken = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = (String) SharedPreferencesUtil.getParam(this, "saveGateway", "");
        h100AccessToken = ToolUtils.getH100Token();
        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Resets the static page index; the single page sits at position 0 whatever an earlier
        // screen left in this field.
        currentItem = 0;

        // The version checks only run for devices in the passed list, so newVersion and
        // h100IsNewVersion stay false otherwise.
        if (mDeiviceList.contains(R.string.w100)) {
            newVersion = HSW100Util.isNewVersion(this);
        }
        if (mDeiviceList.contains(R.string.h100)) {
            h100IsNewVersion = HSH100Util.isH100NewVersion(this, "V1.1.0_Build_170913");
        }
        // Order matters: initView sets llPath, selectall and the headers, initView1 sets llShare1
        // and tvSort, and initView2 uses those. initData needs tvChoosePath from initView2 and
        // tvTitle from initView.
        initView();
        initView1();
        initView2();
        // The shared list of selected items; later methods read it again before acting, because
        // the browser changes it as the user selects.
        fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
        initData();
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(currentItem);
        // When the user comes back from a viewer, this maps the name "shared_image" to the view
        // the return animation should land on.
        ActivityCompat.setExitSharedElementCallback(mContext, new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                Bundle reenterState = getReenterState();
                if (reenterState != null) {
                    // The viewer's position counts only content items, so the header rows of a
                    // grid must be added back before asking for the view holder.
                    int startingPosition = reenterState.getInt(
                            "position", 0);
                    // Clear all shared elements
                    sharedElements.clear(); //这个方法无论是否又没有recyclerView都要执行
                    //如果recyclerView不为空
                    if (recyclerView != null) {
                        List<Integer> list;
                        if (recyclerView.getAdapter() instanceof HSFileRecyclerAdapter) {
                            list = ((HSFileRecyclerAdapter) recyclerView
                                    .getAdapter()).getHeaderPositionList();
                        } else if (recyclerView.getAdapter() instanceof LocalRecyclerAdapter) {
                            list = ((LocalRecyclerAdapter) recyclerView
                                    .getAdapter()).getHeaderPositionList();
                        } else if (recyclerView.getAdapter() instanceof HSH100ImageAdapter) {
                            list = ((HSH100ImageAdapter) recyclerView
                                    .getAdapter()).getHeaderPositionList();
                        } else if (recyclerView.getAdapter() instanceof HSH100FileRecycleAdapter) {
                            list = ((HSH100FileRecycleAdapter) recyclerView
                                    .getAdapter()).getHeaderPositionList();
                        } else {
                            list = ((HSFileRecyclerAdapter) recyclerView
                                    .getAdapter()).getHeaderPositionList();
                        }
                        // Each header at or before the running position pushes it one further.
                        // Example: headers at 0 and 5 with position 3: 0<=3 gives 4, then 5<=4
                        // fails, so the result is 4. With headers at 0 and 3: 3 becomes 4, then 5.
                        int j = 0;
                        while (j < list.size() && list.get(j) <= startingPosition) {
                            j++;
                            startingPosition++;
                        }
                        // Expects the holder at that adapter position to be laid out;
                        // onActivityReenter scrolls to it and delays the transition for that
                        // reason.
                        ImageView imageView = (ImageView) recyclerView
                                .findViewHolderForAdapterPosition(startingPosition).itemView
                                .findViewById(R.id.iv_image);
                        sharedElements.put("shared_image", imageView);
                        // Cleared so the mapping runs once per return, not on later exits.
                        setReenterState(null);
                    } else {
                        // In list mode there is no grid cell, so the return animation targets the
                        // fixed returnTarget frame.
                        sharedElements.put("shared_image", returnTarget);
                        setReenterState(null);
                    }
                }
            }
        });
        // Swiping is off, because there is only one page.
        mViewPager.setScroll(false);

        // Triggers the browser's first load directly, since no fragment lifecycle drives it.
        mFileBrowsers.get(currentItem).onResume();

        setGrayView();
    }

    private void initView2() {
        rllUpload = (RelativeLayout) findViewById(R.id.rll_img_upload);

        rlBabyUpload = (RelativeLayout) findViewById(R.id.rl_baby_upload);
        rlFeedbackPicture = (RelativeLayout) findViewById(R.id.rl_feedback_picture);
        mFeedbackHeader = (RelativeLayout) findViewById(R.id.feedback_style_header);
        tvChooseTip = (TextView) findViewById(R.id.tv_choose_tip);
        btnAddBabyPhoto = (Button) findViewById(R.id.tv_add_baby_photo);
        tvAddFeedbackPhoto = (TextView) findViewById(R.id.tv_add_feedback_photo);
        tvChoosePath = (TextView) findViewById((R.id.tv_choose_path));

        mBtnUpload = (Button) findViewById(R.id.btn_upload);
        feedbackBack = (TextView) findViewById(R.id.feedback_style_back);
        feedbackCount = (TextView) findViewById(R.id.feedback_style_selectcount);
        feedbackCancel = (TextView) findViewById(R.id.feedback_style_cancel);
        feedbackBack.setOnClickListener(onClickListener);
        feedbackCancel.setOnClickListener(onClickListener);
        tvChoosePath.setOnClickListener(onClickListener);
        // llPath comes from initView, which onCreate runs earlier.
        llPath.setOnClickListener(onClickListener);
        mBtnUpload.setOnClickListener(onClickListener);
        btnAddBabyPhoto.setOnClickListener(onClickListener);
        tvAddFeedbackPhoto.setOnClickListener(onClickListener);
        // The footer depends on where the screen was opened from, and the title header is the
        // starting state.
        showBottomView();
        showHeaderView(true);

        selectall.setText(getString(R.string.select_all));
    }

    private void showBottomView() {
        // The three footers are mutually exclusive. fromBaby is checked first, so it wins when
        // both flags are set.
        if (fromBaby) {
            rllUpload.setVisibility(View.GONE);
            rlBabyUpload.setVisibility(View.VISIBLE);
            rlFeedbackPicture.setVisibility(View.GONE);
        } else if (fromScreenShot) {
            rllUpload.setVisibility(View.GONE);
            rlBabyUpload.setVisibility(View.GONE);
            rlFeedbackPicture.setVisibility(View.VISIBLE);
        } else {
            rllUpload.setVisibility(View.VISIBLE);
            rlBabyUpload.setVisibility(View.GONE);
            rlFeedbackPicture.setVisibility(View.GONE);
        }
    }

    private void showHeaderView(boolean isShow) {
        // Opened from a screenshot, the feedback header stays up no matter what isShow asks for.
        if (fromScreenShot) {
            mTitleHeader.setVisibility(View.GONE);
            mSelectHeader.setVisibility(View.GONE);
            mFeedbackHeader.setVisibility(View.VISIBLE);
        } else if (isShow) {
            mTitleHeader.setVisibility(View.VISIBLE);
            mSelectHeader.setVisibility(View.GONE);
            mFeedbackHeader.setVisibility(View.GONE);
        } else {
            mTitleHeader.setVisibility(View.GONE);
            mSelectHeader.setVisibility(View.VISIBLE);
            mFeedbackHeader.setVisibility(View.GONE);
        }
    }

    private void setGrayView() {
        // Sharing is offered only for images (category 1), where the sort bar is hidden. Other
        // categories hide share and show the sort label.
        if (categoryIndex == 1) {
            llShare1.setVisibility(View.VISIBLE);
            shareLine.setVisibility(View.VISIBLE);
            rlSortView.setVisibility(View.GONE);
        } else {
            llShare1.setVisibility(View.GONE);
            shareLine.setVisibility(View.GONE);
            tvSort.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        llBottomOperate = (LinearLayout) findViewById(R.id.llBottomOperate);
        // The bottom operation bar starts hidden. Edit mode, SendMessageSelectCount and
        // shouldHideView decide later which bar appears.
        llBottomOperate.setVisibility(View.GONE);
        returnTarget = (FrameLayout) findViewById(R.id.returnTarget);
        lloperation = findViewById(R.id.lloperation);
        llVerticalOperation = findViewById(R.id.llVerticalOperation);
        llPath = (LinearLayout) findViewById(R.id.ll_path);

        mViewPager = (HSViewPager) findViewById(R.id.viewpager_content);
        mSelectHeader = (RelativeLayout) findViewById(R.id.header_select);
        mTitleHeader = (RelativeLayout) findViewById(R.id.header);
        mEditFooter = findViewById(R.id.llEdit);
        tvTitle = (TextView) findViewById(R.id.title);
        llRight = findViewById(R.id.llRight);
        edit = (ImageView) findViewById(R.id.edit);
        edit.setVisibility(View.VISIBLE);

        mBack = (TextView) findViewById(R.id.back);
        mMusic = (ImageView) findViewById(R.id.img_music);

        mMusic.setVisibility(View.GONE);
        cancel = (TextView) findViewById(R.id.cancel);
        selectall = (TextView) findViewById(R.id.selectall);
        selectcount = (TextView) findViewById(R.id.selectcount);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setProgress(0);
        mCancel = (ImageView) findViewById(R.id.progress_cancel);

        llCopy = (LinearLayout) findViewById(R.id.llCopy);
        llRename = (LinearLayout) findViewById(R.id.llRename);
        llCut = (LinearLayout) findViewById(R.id.llCut);
        llDelete = (LinearLayout) findViewById(R.id.llDelete);
        llShare = (LinearLayout) findViewById(R.id.llShareLayout);
        ivShare = (ImageView) findViewById(R.id.iv_share);
        tvShare = (TextView) findViewById(R.id.tv_share);

        // All controls share one listener, which switches on the view id.
        edit.setOnClickListener(onClickListener);
        mBack.setOnClickListener(onClickListener);
        mMusic.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
        selectall.setOnClickListener(onClickListener);
        llDelete.setOnClickListener(onClickListener);
        llShare.setOnClickListener(onClickListener);
        llRename.setOnClickListener(onClickListener);
        llCopy.setOnClickListener(onClickListener);
        llCut.setOnClickListener(onClickListener);
        mCancel.setOnClickListener(onClickListener);
    }

    private void initView1() {
        llShare1 = findViewById(R.id.llShare1);
        llCopy1 = findViewById(R.id.llCopy1);
        llMove1 = findViewById(R.id.llMove1);
        tvMove = (TextView) findViewById(R.id.tvMove);
        imgMove1 = (ImageView) findViewById(R.id.imgMove1);
        moveLine = findViewById(R.id.moveLine);
        llDelete1 = findViewById(R.id.llDelete1);
        tvShare1 = (TextView) findViewById(R.id.tvShare);
        tvCopy1 = (TextView) findViewById(R.id.tvCopy);
        tvDelete1 = (TextView) findViewById(R.id.tvDelete);
        imgShare1 = (ImageView) findViewById(R.id.imgShare1);
        imgCopy1 = (ImageView) findViewById(R.id.imgCopy1);
        imgDelete1 = (ImageView) findViewById(R.id.imgDelete1);
        llShare2 = findViewById(R.id.llShare2);
        llCopy2 = findViewById(R.id.llCopy2);
        llDelete2 = findViewById(R.id.llDelete2);
        llAdd2 = findViewById(R.id.llAdd2);
        tvShare2 = (TextView) findViewById(R.id.tvShare2);
        tvCopy2 = (TextView) findViewById(R.id.tvCopy2);
        tvDelete2 = (TextView) findViewById(R.id.tvDelete2);
        imgShare2 = (ImageView) findViewById(R.id.imgShare2);
        imgCopy2 = (ImageView) findViewById(R.id.imgCopy2);
        imgDelete2 = (ImageView) findViewById(R.id.imgDelete2);
        shareLine = findViewById(R.id.shareLine);
        copyLine = findViewById(R.id.copyLine);
        rlSortView = findViewById(R.id.rlSortView);
        tvFileType = (TextView) findViewById(R.id.tvFileType);
        tvSort = (TextView) findViewById(R.id.tvSort);
        // This screen never adds, so the add item is hidden and copy is shown instead.
        llAdd2.setVisibility(View.GONE);
        llCopy2.setVisibility(View.VISIBLE);

        tvSort.setOnClickListener(onClickListener);
        llShare1.setOnClickListener(onClickListener);
        llCopy1.setOnClickListener(onClickListener);
        llMove1.setOnClickListener(onClickListener);
        llDelete1.setOnClickListener(onClickListener);
        llShare2.setOnClickListener(onClickListener);
        llCopy2.setOnClickListener(onClickListener);
        llDelete2.setOnClickListener(onClickListener);
    }

    private void initData() {
        // Which device is main decides both how the default upload path is resolved and which
        // quota request fills mMountediskList. If it is neither device, no disk list is loaded.
        if (HSApplication.CURRENT_MAIN_DEVICE == R.string.w100) {
            HSUploadFileManager.getInstance().judgeW100UploadPathExist(this);
            showDiskAndSsd();
        } else if (HSApplication.CURRENT_MAIN_DEVICE == R.string.h100) {
            HSUploadFileManager.getInstance().getDefaultUploadPath(this);
            showH100Disk();
        }

        // Until a default-path event reaches onEventMainThread, the path label stays gray and
        // disabled and shows the selecting text.
        tvChoosePath.setText(mContext.getString(R.string.selectting_upload_path));
        tvChoosePath.setEnabled(false);
        tvChoosePath.setTextColor(getResources().getColor(R.color.gray));

        mFileBrowsers.clear();
        // categoryIndex must be 0 to 4. Any other value leaves mFileBrowsers empty, and every later
        // get(currentItem) would fail.
        switch (categoryIndex) {
            // Only the all-files browser gets fileNavi, so the breadcrumb methods run for category
            // 0 alone.
            case 0:
                tvTitle.setText(getString(R.string.all));
                llShare1.setVisibility(View.GONE);
                mAllFileBrowser = new HSAllFileBrowser(this);
                mAllFileBrowser.setFileNavi(fileNavi);
                mFileBrowsers.add(mAllFileBrowser);
                mViews.add(mAllFileBrowser.getView());
                break;
            case 1:
                tvTitle.setText(getString(R.string.img));
                llShare1.setVisibility(View.VISIBLE);
                // Opened from a screenshot, the image browser is built with the extra argument 1
                // instead of the two-argument constructor.
                if (fromScreenShot) {
                    mImageFileBrowser = new HSImageFileBrowser(this, mData, 1);
                } else {
                    mImageFileBrowser = new HSImageFileBrowser(this, mData);
                }
                mViews.add(mImageFileBrowser.getView());
                mFileBrowsers.add(mImageFileBrowser);
                break;
            case 2:
                tvTitle.setText(getString(R.string.video));
                llShare1.setVisibility(View.GONE);
                mVideoFileBrowser = new HSVideoFileBrowser(this);
                mFileBrowsers.add(mVideoFileBrowser);
                mViews.add(mVideoFileBrowser.getView());
                break;
            case 3:
                tvTitle.setText(getString(R.string.music));
                llShare1.setVisibility(View.GONE);
                mMusicFileBrowser = new HSMusicFileBrowser(this);
                mFileBrowsers.add(mMusicFileBrowser);
                mViews.add(mMusicFileBrowser.getView());
                break;
            case 4:
                tvTitle.setText(getString(R.string.doc));
                llShare1.setVisibility(View.GONE);
                mDocFileBrowser = new HSDocFileBrowser(this);
                mFileBrowsers.add(mDocFileBrowser);
                mViews.add(mDocFileBrowser.getView());
                break;
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch with isRefresh reloads the current list and leaves edit mode.
        if (intent.getBooleanExtra("isRefresh", false)) {
            refresh();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the share and sort visibility for the category each time the screen returns to
        // the front.
        setGrayView();
        MobclickAgent.onResume(this);
    }

    /**
     * Adds one breadcrumb for a path. The browser root goes into llDiskRootPath, labelled internal
     * storage when it equals HSApplication.SD and SD card otherwise; every deeper folder goes into
     * mLinearTopNavi. Each crumb is also pushed on mTopNaviInfoStack, so the stack bottom is the
     * root crumb. The cast on index 0 limits this to category 0.
     */
    private void addToNaviList(String path) {
        View curView = LayoutInflater.from(this).inflate(R.layout.file_navi_item, null);
        TextView tvCurView = (TextView) curView.findViewById(R.id.tv_text);
        String rootPath = ((HSAllFileBrowser) mFileBrowsers.get(0)).getRootPath();
        if( path.equals(rootPath) ){
            if( HSApplication.SD.equals(path) ){
                tvCurView.setText(getString(R.string.internal_storage));
                curView.setTag(rootPath);
                llDiskRootPath.addView(curView);
                mTopNaviInfoStack.push(new NaviInfo(curView, 0));
            }else{
                tvCurView.setText(getString(R.string.sd_card));
                curView.setTag(rootPath);
                llDiskRootPath.addView(curView);
                mTopNaviInfoStack.push(new NaviInfo(curView, 0));
            }
        }else{
            path.endsWith("/");
            // the last character is always dropped
            path = path.substring(0, path.length() - 1);
            // Example: "/sdcard/DCIM/" becomes "/sdcard/DCIM", and the crumb shows its file name
            // "DCIM" with the full path as its tag.
            tvCurView.setText(FileUtil.getFileName(path));
            curView.setTag(path);
            mTopNaviInfoStack.push(new NaviInfo(curView, 0));
            mLinearTopNavi.addView(curView);
        }
        // Crumbs are created disabled while the browser is in edit mode, so selecting does not
        // navigate.
        curView.setEnabled(!mAllFileBrowser.getEdit());
        curView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops crumbs until the top one carries the clicked tag, then rebuilds the bar and
                // reloads the browser at that path. Example: with stack root, A, B, clicking A
                // pops B.
                while (!getCurrentPath().equals(view.getTag())) {
                    mTopNaviInfoStack.pop();
                }
                reloadNaviViews((String)view.getTag());
            }
        });
        // Keeps the newest, rightmost crumb in view.
        autoMoveToRight();
    }

    /**
     * 使HorizontalScrollView中最右边的view滚动到最右边
     */
    private void autoMoveToRight() {
        // Posted so the scroll runs after layout has measured the crumb just added.
        mTopNaviScroll.post(new Runnable() {
            @Override
            public void run() {
                mTopNaviScroll.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * The all-files browser calls this after entering a folder; it shows the bar and adds a crumb
     * for the browser's new path.
     */
    IFileNavi fileNavi = new IFileNavi() {
        @Override
        public void setNaviPath() {
            llNavi.setVisibility(View.VISIBLE);
            currentPath = mAllFileBrowser.getCurrentPath();
            addToNaviList(currentPath);
        }
    };

    public String getCurrentPath() {
        // The tag of the top crumb is the folder shown; "/" when the stack is empty.
        return mTopNaviInfoStack.size() > 0 ? (String) mTopNaviInfoStack.peek().getView().getTag()
                : "/";
    }

    /**
     * Rebuilds both crumb containers from the stack (index 0 in the root container, the rest in
     * the top bar), then points the browser at path and reloads its data.
     */
    public void reloadNaviViews(String path) {
        llDiskRootPath.removeAllViews();
        mLinearTopNavi.removeAllViews();
        if ( mTopNaviInfoStack.size() > 0) {
            for (int i = 0; i < mTopNaviInfoStack.size(); i++) {
                if( 0 == i ){
                    llDiskRootPath.addView(mTopNaviInfoStack.get(i).getView());
                } else {
                    mLinearTopNavi.addView(mTopNaviInfoStack.get(i).getView());
                }
            }
        }
        mAllFileBrowser.setCurrentPath(path);
        mAllFileBrowser.resetDataRefresh();
    }

    private Stack<NaviInfo> mTopNaviInfoStack = new Stack<>();

    /**
     * Moves one folder up. The browser's path is set from the top crumb before the pop, so its own
     * goBack starts from the folder being left. Example: stack root, A, B: the browser starts at
     * B, B is popped, and the bar is rebuilt with A only. The root crumb container is left as is.
     */
    private void goBack() {
        if (mTopNaviInfoStack.size() == 0)
            return;

        mLinearTopNavi.removeAllViews();
        mAllFileBrowser.setCurrentPath(getCurrentPath());
        mAllFileBrowser.goBack();
        if (mTopNaviInfoStack.size() > 0) {
            mTopNaviInfoStack.pop();
        }

        if ( mTopNaviInfoStack.size() > 1 ) {
            for( int i = 1; i < mTopNaviInfoStack.size(); i++ ){
                mLinearTopNavi.addView(mTopNaviInfoStack.get(i).getView());
            }
        }
    }

    private void ensureFeedback() {
        FeedbackPictureBean feedbackPictureBean;
        fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
        // At most the first four selected items are taken, and the rest are dropped without a
        // message. Each is rejected if it exceeds 10 * 1024 * 1024 = 10485760 bytes or has an
        // extension the feedback type list refuses, and counted as a duplicate if its path is
        // already in the feedback list.
        if (0 != fileItemsList.size()) {
            int sizeFailCount = 0;
            int typeFailCount = 0;
            int maxCount = 4;//最大4张
            for (int i = 0; i < fileItemsList.size() && i < maxCount; i++) {
                HSFileItemForOperation fileItem = fileItemsList.get(i);
                feedbackPictureBean = new FeedbackPictureBean();
                feedbackPictureBean.setPath(fileItem.getFileItem().getFilePath());
                feedbackPictureBean.setSize(fileItem.getFileItem().getFileSize());

                // The extension is the text after the last dot: "a/b.png" gives "png". A path
                // without a dot yields the whole path.
                String extraName = feedbackPictureBean.getPath().substring(feedbackPictureBean.getPath().lastIndexOf(".") + 1, feedbackPictureBean.getPath().length());
                //大于10mb
                if (feedbackPictureBean.getSize() > 10 * 1024 * 1024 || !HSTypeResource.get().isFeedbackPicType(extraName)) {
                    sizeFailCount++;
                } else {
                    //校验重复
                    boolean isRepeat = false;
                    List<FeedbackPictureBean> feedbackPictureBeanList = FeedbackPictureManager.getFeedList();
                    for (int j = 0; j < feedbackPictureBeanList.size(); j++) {
                        if (feedbackPictureBeanList.get(j).getPath().equals(feedbackPictureBean.getPath())) {
                            isRepeat = true;
                        }
                    }
                    if (isRepeat) {
                        typeFailCount++;
                    } else {
                        FeedbackPictureManager.getFeedList().add(feedbackPictureBean);
                    }
                }
            }
            if (sizeFailCount > 0) {
                // Both checks are summed into one toast each, so the user sees how many items
                // failed for each reason.
                ToastUtil.showShortToast(String.format(getString(R.string.feedback_picture_check_fail_tip), sizeFailCount));
            }
            if (typeFailCount > 0) {
                ToastUtil.showShortToast(String.format(getString(R.string.feedback_picture_check_fail_tip1), typeFailCount));
            }

        }

        // The shared selection is cleared and the screen closes with result 34. No success toast
        // appears, because false is passed.
        HSApplication.getInstance().getmDataForOperation().getFileItems().clear();
        backToSourceView(false);
    }

    private void ensureUploadPathAndCount() {
        fileItemsList = HSApplication.getInstance().getmDataForOperation().getFileItems();
        // An empty selection only shows a toast and the screen stays open.
        if (0 != fileItemsList.size()) {
            if (fromBaby) {
                int position = HSApplication.getInstance().getCurrentBabyAlbumIndex();
                // Without an album list or a current album id, the method returns without a
                // message and the screen stays open.
                if (HSApplication.getInstance().getBabyAlbumBeanList() == null) {
                    return;
                }
                BabyAlbumBean bean = HSApplication.getInstance().getBabyAlbumBeanList().get(position);
                babyAblumId = HSApplication.getInstance().getCurrentBabyAblumId();
                if ("".equals(babyAblumId)) {
                    return;
                }
                alblumName = bean.getName();
                ensureUploadFile(HSApplication.CURRENT_MAIN_DEVICE);
                backToSourceView(true);
            } else {
                //判断上传路径是否存在
                if (HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH.equals(getString(R.string.select_upload_path))) {
                    ToastUtil.showShortToast(R.string.no_available_upload_path);
                } else {
                    ensureUploadFile(HSApplication.CURRENT_MAIN_DEVICE);
                    // backToSourceView does nothing while a space or network dialog that
                    // ensureUploadFile opened is showing; the dialog's buttons close the screen
                    // later.
                    backToSourceView(true);
                }
            }
        } else {
            ToastUtil.showShortToast(R.string.select_no_file_tip);
        }
    }

    /**
     * Opens the path chooser with request code 33, passing the device list, the device id for the
     * current page and the current path. onActivityResult reads the choice back.
     */
    private void chooseUploadPath(String choosePath) {
        Intent intent = new Intent(HSLocalFileActivity.this, HSUploadChoosePathActivity.class);
        Bundle bundle = new Bundle();
        currentItem = mDeiviceList.get(mViewPager.getCurrentItem());
        bundle.putIntegerArrayList("mDeiviceList", mDeiviceList);
        bundle.putInt("currentItem", mDeiviceList.get(mViewPager.getCurrentItem()));
        bundle.putInt("preItem", mDeiviceList.get(0));
        bundle.putString("choosePath", choosePath);
        bundle.putSerializable("type", HSFileManager.FileOperationType.COPY);
        intent.putExtras(bundle);
        startActivityForResult(intent, 33);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.edit:
                    // Operation buttons start disabled, and SendMessageSelectCount enables them
                    // once the count is above 0.
                    setEnabled(false);
                    tvSort.setEnabled(false);
                    lloperation.setVisibility(View.VISIBLE);
                    showHeaderView(false);
                    mEditFooter.setVisibility(View.VISIBLE);
                    mViewPager.setScroll(false);
                    mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(true);
                    mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
                    //只读盘
                    if (diskStatus != null && diskStatus.equals(Constants.DISK_STATUS_ONLY_READ)) {
                        llDelete1.setVisibility(View.GONE);
                        copyLine.setVisibility(View.GONE);
                    } else {
                        llDelete1.setVisibility(View.VISIBLE);
                        copyLine.setVisibility(View.VISIBLE);
                    }
                    edit();
                    break;
                case R.id.back:
                    // At the browser root, back closes the screen and returns the page index.
                    // Deeper, category 0 also pops the breadcrumb bar through goBack, and other
                    // categories only tell the browser to go up.
                    if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
                        intent = new Intent();
                        intent.putExtra("currentItem", mViewPager.getCurrentItem());
                        setResult(Activity.RESULT_OK, intent);
                        doFinish();
                    } else {
                        if (categoryIndex == 0) {
                            goBack();
                        } else {
                            mFileBrowsers.get(mViewPager.getCurrentItem()).goBack();
                        }
                    }

                    break;
                case R.id.cancel:
                    cancel();
                    break;
                case R.id.selectall:
                    selecAll();
                    break;
                case R.id.tvSort:
                    // The sort popup is built on first use and reused after that.
                    if (sortPop == null) {
                        showSortPop();
                    }
                    if (sortPop.isShowing()) {
                        sortPop.dismiss();
                    } else {
                        // Highlights the row for the browser's current mode; any mode other than
                        // name-ascending or time-descending highlights neither.
                        HSFileManager.SortMode sortMode = mFileBrowsers.get(mViewPager.getCurrentItem()).getSortMode();
                        if (sortMode == HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP) {
                            llSortName.setSelected(true);
                            llSortTime.setSelected(false);
                        } else if (sortMode == HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN) {
                            llSortName.setSelected(false);
                            llSortTime.setSelected(true);
                        } else {
                            llSortName.setSelected(false);
                            llSortTime.setSelected(false);
                        }
                        sortPop.showAsDropDown(tvSort);
                    }
                    break;
                // These ids belong to rows inside the sort popup, which showSortPop wires to this
                // listener.
                case R.id.rl_name:
                    mFileBrowsers.get(mViewPager.getCurrentItem()).sortByName();
                    modeType = HSModeType.NameMode.getModeType();
                    mFileBrowsers.get(mViewPager.getCurrentItem()).setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP);
                    sortPop.dismiss();
                    break;
                case R.id.rl_time:
                    mFileBrowsers.get(mViewPager.getCurrentItem()).sortTime();
                    modeType = HSModeType.TimeMode.getModeType();
                    mFileBrowsers.get(mViewPager.getCurrentItem()).setSortMode(HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN);
                    sortPop.dismiss();
                    break;
                case R.id.feedback_style_back:
                    // Closes without setting a result, unlike the cancel button, which goes
                    // through backToSourceView and sets 34.
                    HSLocalFileActivity.this.finish();
                    break;
                case R.id.feedback_style_cancel:
                    backToSourceView(false);
                    break;
                case R.id.btn_upload:
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    // Clicks within 1500 ms of the last accepted one are ignored. Example:
                    // accepted at 10000, a click at 11200 (diff 1200) is dropped, and one at 11600
                    // (diff 1600) goes through. The baby add button below has no such check.
                    if (currentTime - lastClickTime > 1500) {
                        lastClickTime = currentTime;
                        ensureUploadPathAndCount();
                    }
                    break;
                case R.id.tv_add_feedback_photo:
                    ensureFeedback();
                    break;
                case R.id.tv_choose_path:
                case R.id.ll_path:
                    chooseUploadPath(choosePath);
                    break;
                case R.id.tv_add_baby_photo:
                    ensureUploadPathAndCount();
                    break;
                default:
                    break;
            }
        }
    };

    private void edit() {
        lloperation.setVisibility(View.VISIBLE);
        // In export mode the copy action is relabelled as export.
        if (HSApplication.isExport) {
            tvCopy1.setText(getString(R.string.export));
        } else {
            tvCopy1.setText(getString(R.string.copy_to));
        }

        switch (categoryIndex) {
            case 0:
                mAllFileBrowser.setEdit(true);
                break;
            case 1:
                // Images use the vertical operation bar in place of the horizontal one.
                llVerticalOperation.setVisibility(View.VISIBLE);
                lloperation.setVisibility(View.GONE);

                mImageFileBrowser.setEdit(true);
                break;
            case 2:

                mVideoFileBrowser.setEdit(true);
                break;
            case 3:
                mMusicFileBrowser.setEdit(true);
                break;
            case 4:
                mDocFileBrowser.setEdit(true);
                break;
        }

    }

    private Boolean isSelectAll = false;

    /**
     * First press selects everything and changes the label to clear-all. The second press runs
     * cancel, which also clears the shared selection and leaves edit mode.
     */
    private void selecAll() {
        if (!isSelectAll) {
            mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(false, true);
            selectall.setText(getString(R.string.clear_all));
            isSelectAll = true;
        } else {
            cancel();
        }
    }

    private void showSortPop() {
        sortView = getLayoutInflater().inflate(R.layout.popuwindow_sort, null);
        llSortName = sortView.findViewById(R.id.rl_name);
        llSortTime = sortView.findViewById(R.id.rl_time);
        llSortName.setOnClickListener(onClickListener);
        llSortTime.setOnClickListener(onClickListener);
        sortPop = new SupportPopupWindow(sortView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sortPop.setOutsideTouchable(true);
        sortPop.setFocusable(true);

        // Any touch on the popup content dismisses it; returning false lets the touched row still
        // get its click.
        sortView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (sortPop.isShowing()) {
                    sortPop.dismiss();
                }
                return false;
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onEventMainThread(String event) {
        // REFRESH_DATA reloads the list. A default-path event enables the path label and takes the
        // resolved path as choosePath, showing the placeholder text unchanged or a readable form
        // built by StringUtil.
        if (event.equals(HSApplication.REFRESH_DATA)) {
            refresh();
        } else if (event.equals("GET_DEFALUT_PATH_SUCCESS") || event.equals("GET_W100_DEFALUT_PATH_SUCCESS")) {
            tvChoosePath.setTextColor(getResources().getColor(R.color.bule_51a3ff));
            tvChoosePath.setEnabled(true);
            choosePath = HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH;
            if (HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH.equals(mContext.getString(R.string.select_upload_path))) {
                tvChoosePath.setText(mContext.getString(R.string.select_upload_path));
            } else {
                tvChoosePath.setText(StringUtil.getFileNamePath(mContext, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH));
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The visible list or grid is looked up lazily on the first touch after shouldHideView
        // sets both references to null.
        if (null == absListView && null == recyclerView)
            findVisibleAbsListView();
        return super.dispatchTouchEvent(ev);
    }

    private void findVisibleAbsListView() {
        findVisibleAbsListView((ViewGroup) mFileBrowsers.get(mViewPager.getCurrentItem()).getView());
    }

    /**
     * In grid mode the browser's RecyclerView is taken directly. The search for a list still runs
     * depth-first and stops at the first visible AbsListView whose adapter has at least one item.
     * Any earlier list's scroll listener is removed first.
     */
    private void findVisibleAbsListView(ViewGroup v) {
        int item = mViewPager.getCurrentItem();
        if (mFileBrowsers.get(item).getViewMode() == HSFileManager.ViewMode.GRIDVIEW) {
            recyclerView = mFileBrowsers.get(item).getRecyclerView();
        } else {
            recyclerView = null;
        }
        if (absListView != null) {
            absListView.setOnScrollListener(null);
            absListView = null;
        }

        for (int i = 0; i < v.getChildCount(); i++) {
            if (absListView != null)
                return;

            View child = v.getChildAt(i);

            if (child instanceof AbsListView) {
                if (child.getVisibility() == View.VISIBLE && v.getVisibility() == View.VISIBLE) {
                    AbsListView lv = (AbsListView) child;
                    // the listview must have an adapter with data
                    if (lv.getAdapter() != null && lv.getAdapter().getCount() != 0) {
                        absListView = lv;
                    }
                }
            } else if (child instanceof ViewGroup) {
                findVisibleAbsListView((ViewGroup) child);
            }
        }
    }

    /**
     * Leaves edit mode, reloads the current browser and clears its selection. The disk view is
     * shown only when the browser is at its root.
     */
    private void refresh() {
        showHeaderView(true);
        mEditFooter.setVisibility(View.GONE);
        lloperation.setVisibility(View.GONE);
        llVerticalOperation.setVisibility(View.GONE);
        mViewPager.setScroll(false);
        isSelectAll = false;
        isEdit = false;
        tvSort.setEnabled(true);
        selectall.setText(getString(R.string.select_all));
        mFileBrowsers.get(mViewPager.getCurrentItem()).resetDataRefresh();
        mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
        //刷新时是否显示盘视图
        if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
            mFileBrowsers.get(mViewPager.getCurrentItem()).showDiskView();
        } else {
            mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
        }
    }

    private void cancel() {

        // Clears the shared selection and cloud data only when they hold items, and always drops
        // the export flag, before resetting the headers and the browser's edit state.
        if (HSApplication.getInstance().getmDataForOperation() != null && HSApplication.getInstance().getmDataForOperation().getFileItems().size() > 0) {
            HSApplication.getInstance().clearFileItem();
        }
        if (HSApplication.getInstance().getCloudData() != null && HSApplication.getInstance().getCloudData().size() > 0) {
            HSApplication.getInstance().clearCloudData();
        }
        HSApplication.isExport = false;

        isEdit = false;
        tvSort.setEnabled(true);
        lloperation.setVisibility(View.GONE);
        llVerticalOperation.setVisibility(View.GONE);

        showHeaderView(true);
        mEditFooter.setVisibility(View.GONE);
        mViewPager.setScroll(false);

        mFileBrowsers.get(mViewPager.getCurrentItem()).setAllSelected(true, false);
        mFileBrowsers.get(mViewPager.getCurrentItem()).setEdit(false);
        isSelectAll = false;
        selectall.setText(getString(R.string.select_all));
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case WIFI_TRANSFER:
                // OK from the device settings screen means the user may have allowed mobile
                // transfers, so the h100 upload is tried again.
                if (resultCode == Activity.RESULT_OK) {
                    localToHUpLoad();
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    refresh();
                }
                break;
            case 33:
                // A chosen path enables upload only when something is selected. Any other result,
                // or no data, restores the default path, or the placeholder text when no default
                // exists.
                if (null != data && resultCode == HSUploadFileManager.RESULT_CHOOSE_PATH) {
                    choosePath = data.getStringExtra("choosePath");
                    if (selectCount > 0) {
                        mBtnUpload.setEnabled(true);
                    } else {
                        mBtnUpload.setEnabled(false);
                    }
                    if (choosePath != null && !choosePath.equals("")) {
                        tvChoosePath.setText(StringUtil.getFileNamePath(mContext, choosePath));
                    }
                } else {
                    if (HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH.equals(mContext.getString(R.string.select_upload_path))) {
                        tvChoosePath.setText(mContext.getString(R.string.select_upload_path));
                    } else {
                        tvChoosePath.setText(StringUtil.getFileNamePath(mContext, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH));
                        choosePath = HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH;
                    }
                }
                break;
        }
    }

    /**
     * Returns the adapter position of the item matching filePath, or -1. The match depends on the
     * device of the current page: w100 compares with the download or thumbnail URL prefix plus the
     * item path, ezcloud compares with the map's "fileUrl", and the rest compare the plain path.
     * absListView must be set.
     */
    private int getIndex(String filePath) {
        for (int i = 0; i < absListView.getAdapter().getCount(); i++) {
            switch (mDeiviceList.get(mViewPager.getCurrentItem())) {
                case R.string.h100:
                    String h100AccessToken = ToolUtils.getH100Token();;
                    String saveGatewayH100Http = (String) SharedPreferencesUtil.getParam(this, "saveGatewayHttp", "");
                    String u = saveGatewayH100Http + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=";
                    if (HSW100Util.isNewVersion(this)) {
                        u = saveGatewayH100Http + "/rest/1.1/file?access_token=" + h100AccessToken + "&action=get_thumbnail&quality=1&path=";
                    }
                    if (filePath.equals(((HSFileItemForOperation) absListView.getAdapter().getItem(i)).getFileItem().getFilePath())) {
                        return i;
                    }
                    break;
                case R.string.w100:
                    String w100AccessToken = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
                    String saveGatewayW100Http = (String) SharedPreferencesUtil.getParam(this, "saveGatewayHttp", "");
                    String photoUrl = saveGatewayW100Http + "/rest/1.0/file?access_token=" + w100AccessToken + "&action=download&path=";
                    if (HSW100Util.isNewVersion(this)) {
                        photoUrl = saveGatewayW100Http + "/rest/1.1/file?access_token=" + w100AccessToken + "&action=get_thumbnail&quality=1&path=";
                    }

                    if (filePath.equals(photoUrl + ((HSFileItemForOperation) absListView.getAdapter().getItem(
                            i)).getFileItem().getFilePath())) {
                        return i;
                    }
                    break;
                case R.string.ezcloud:
                    if (filePath.equals(((Map) absListView.getAdapter().getItem(i)).get("fileUrl").toString())) {
                        return i;
                    }
                    break;
                default:
                    if (filePath.equals(((HSFileItemForOperation) absListView.getAdapter().getItem(i)).getFileItem().getFilePath())) {
                        return i;
                    }
                    break;
            }
        }
        return -1;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Both branches run cancel first. With a selection in edit mode, back only leaves edit
            // mode. Otherwise, at the root, it returns the page index, cancels requests on the
            // long-connection client and closes; deeper, it goes up one folder. Returning false
            // consumes nothing extra.
            if ((mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit() || isEdit) && selectCount > 0) {
                cancel();
            } else {
                cancel();
                if (mFileBrowsers.get(mViewPager.getCurrentItem()).isRoot()) {
                    Intent intent = new Intent();
                    intent.putExtra("currentItem", mViewPager.getCurrentItem());
                    setResult(Activity.RESULT_OK, intent);
                    mFileBrowsers.get(mViewPager.getCurrentItem()).setBackState();
                    //取消所有的网络请求
                    HSLongConnectOKHttp.getInstance().cancel();
                    doFinish();
                } else {
                    if (categoryIndex == 0) {
                        goBack();
                    } else {
                        mFileBrowsers.get(mViewPager.getCurrentItem()).goBack();
                    }
                }
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void doFinish() {
        finish();
        // The cache directory is deleted after finish is requested, on the UI thread.
        FileUtil.deleteDirectory(downloadDir);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setEnabled(boolean flag) {
        tvShare1.setEnabled(flag);
        tvCopy1.setEnabled(flag);
        tvDelete1.setEnabled(flag);
        imgShare1.setEnabled(flag);
        imgCopy1.setEnabled(flag);
        imgDelete1.setEnabled(flag);
        llShare1.setEnabled(flag);
        llCopy1.setEnabled(flag);
        llMove1.setEnabled(flag);
        imgMove1.setEnabled(flag);
        tvMove.setEnabled(flag);
        mBtnUpload.setEnabled(flag);

        //feedback
        tvAddFeedbackPhoto.setEnabled(flag);

        //baby
        btnAddBabyPhoto.setEnabled(flag);

        // Move stays visible only in category 0 and when currentId is h100 or w100. This method
        // hides it in all other cases and never shows it again.
        if (categoryIndex == 0) {
            if (currentId != R.string.h100 && currentId != R.string.w100) {
                llMove1.setVisibility(View.GONE);
                moveLine.setVisibility(View.GONE);
            }
        } else {
            llMove1.setVisibility(View.GONE);
            moveLine.setVisibility(View.GONE);
        }
        llDelete1.setEnabled(flag);

        tvShare2.setEnabled(flag);
        tvCopy2.setEnabled(flag);
        tvDelete2.setEnabled(flag);
        imgShare2.setEnabled(flag);
        imgCopy2.setEnabled(flag);
        imgDelete2.setEnabled(flag);
        llShare2.setEnabled(flag);
        llCopy2.setEnabled(flag);
        llDelete2.setEnabled(flag);


    }

    /**
     * The browser calls this whenever its selection changes. A count above 0 enables the actions,
     * and while the browser is in edit mode the edit header, footer and operation bar are applied
     * again.
     */
    @Override
    public void SendMessageSelectCount(int count) {
        if (count > 0) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
        if (mFileBrowsers.get(mViewPager.getCurrentItem()).getEdit()) {
            selectall.setText(getString(R.string.select_all));
            showHeaderView(false);
            mEditFooter.setVisibility(View.VISIBLE);
            showBottomView();
            tvSort.setEnabled(false);
            if (categoryIndex == 1) {
                lloperation.setVisibility(View.GONE);
                llVerticalOperation.setVisibility(View.VISIBLE);
            } else {
                llVerticalOperation.setVisibility(View.GONE);
                lloperation.setVisibility(View.VISIBLE);
                if (HSApplication.isExport) {
                    tvCopy1.setText(getString(R.string.export));
                } else {
                    tvCopy1.setText(getString(R.string.copy_to));
                    llDelete1.setVisibility(View.VISIBLE);
                }
            }
            mViewPager.setScroll(false);
            mFileBrowsers.get(mViewPager.getCurrentItem()).hideDiskView();
        }
        selectCount = count;
        // Example: a count of 3 gives "selected(3)" in the header and "confirm(3)" on the feedback
        // button; 0 shows plain "confirm".
        selectcount.setText(getString(R.string.selected) + "(" + selectCount + ")");
        if (selectCount == 0) {
            tvAddFeedbackPhoto.setText(getString(R.string.confirm));
        } else {
            tvAddFeedbackPhoto.setText(getString(R.string.confirm) + "(" + selectCount + ")");
        }
        if (categoryIndex == 1) {
            // Sharing images is allowed for up to 9 items; at 10 or more the share item is grayed
            // out and made unclickable.
            if (selectCount > 9) {
                ivShare.setImageResource(R.mipmap.share_dis);
                tvShare.setTextColor(getResources().getColor(R.color.dis_text));
                llShare1.setClickable(false);
            } else {
                ivShare.setImageResource(R.mipmap.share);
                tvShare.setTextColor(getResources().getColor(R.color.black));
                llShare1.setClickable(true);
            }
        }
    }

    @Override
    public void shouldHideView(boolean hide) {
        // Hiding clears the breadcrumbs and their stack and hides sort, more, edit and the
        // operation bar. Showing restores the bar, and the edit button for category 0. Either way
        // the cached list and grid are dropped, so the next touch looks them up again.
        if (hide) {
            llNavi.setVisibility(View.GONE);
            llDiskRootPath.removeAllViews();
            mLinearTopNavi.removeAllViews();
            mTopNaviInfoStack.clear();
            showBottomView();
            rlSortView.setVisibility(View.GONE);
            imgMore.setVisibility(View.GONE);
            edit.setVisibility(View.GONE);
            imgMore.setVisibility(View.GONE);
            lloperation.setVisibility(View.GONE);
        } else {
            showBottomView();
            lloperation.setVisibility(View.VISIBLE);
            if (categoryIndex == 0) {
                imgMore.setVisibility(View.GONE);
                edit.setVisibility(View.VISIBLE);
            }
            setGrayView();
        }
        recyclerView = null;
        absListView = null;
    }

    @Override
    public void setFileCount(int to) {
        // -100 means loading is still in progress and shows the loading text in place of a count.
        if (to == -100) {
            rlSortView.setVisibility(View.VISIBLE);
            tvFileType.setText(getString(R.string.loading_data));
        } else {
            if (categoryIndex != 1) {
                rlSortView.setVisibility(View.VISIBLE);
            } else {
                rlSortView.setVisibility(View.GONE);
            }
            String content = null;
            switch (categoryIndex) {
                case 0:
                    // In category 0 the local and udisk pages show capacity text; any other device
                    // shows the file count.
                    switch (mDeiviceList.get(mViewPager.getCurrentItem())) {
                        case R.string.local:
                            content = ToolUtils.getLocalCapacity();
                            break;
                        case R.string.udisk:
                            content = ToolUtils.getUDiskCapacity();
                            break;
                        default:
                            content = getString(R.string.file_total, to);
                            break;
                    }
                    break;
                case 1:
                    content = getString(R.string.image_total, to);
                    break;
                case 2:
                    content = getString(R.string.video_total, to);
                    break;
                case 3:
                    content = getString(R.string.music_total, to);
                    break;
                case 4:
                    content = getString(R.string.doc_total, to);
                    break;

            }
            tvFileType.setText(content);
        }
    }

    @Override
    public void editDisable(boolean flag) {
        if (flag) {
            edit.setVisibility(View.VISIBLE);
        } else {
            edit.setVisibility(View.GONE);
        }
        // The more button is clickable only while edit is hidden.
        imgMore.setClickable(!flag);
    }

    @Override
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            // The title width is the screen width minus twice the right-side container, keeping it
            // centred. Example: 1080 px screen and a 200 px container give 680 px. Empty titles
            // are ignored.
            int width = screenWidth - (llRight.getWidth() * 2);
            tvTitle.setWidth(width);
            tvTitle.setText(title);
        }
    }

    @Override
    public void sendFilePath(HSFileItem fileItem) {
        this.fileItem = fileItem;

    }

    HSFileItem fileItem;

    @Override
    public void sendCloudPath(long menuId) {
        parentMenuId = menuId;
    }

    @Override
    public void sendAllDataIsReceive(boolean flag) {
        // false shows a cancellable loading dialog. true closes it and switches to export mode:
        // the copy action becomes export, delete is hidden and the select header is shown.
        if (!flag) {
            DialogUtil.showCancelDialog(this, getString(R.string.data_loading), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dialog.dismiss();
                }
            });
        } else {
            if ((DialogUtil.dialog != null) && (DialogUtil.dialog.isShowing())) {
                DialogUtil.dialog.dismiss();
            }
            isEdit = true;
            HSApplication.isExport = true;
            tvSort.setEnabled(false);
            lloperation.setVisibility(View.VISIBLE);
            tvCopy1.setText(getString(R.string.export));
            llDelete1.setVisibility(View.GONE);
            copyLine.setVisibility(View.GONE);
            showHeaderView(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The percentage is round(completeSize / totalSize * 100), capped at 100. Example: 3,000,000
     * of 4,000,000 bytes gives 75. With totalSize 0 nothing is sent. It goes through mHandler so
     * the bar is updated on the thread that owns the handler.
     */
    public void sendProgress(int totalNum, long completeSize) {
        if (totalSize != 0) {
            int tmpProgress = Math.round((float) completeSize / totalSize * 100);
            if (tmpProgress > 100) {
                tmpProgress = 100;
            }
            Message msg = new Message();
            msg.what = SHAREPIC;
            msg.arg1 = tmpProgress;
            msg.arg2 = totalNum;
            mHandler.sendMessage(msg);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                ToastUtil.showShortToast(R.string.rename_file_success);
                refresh();
            } else if (msg.what == SHAREPIC) {
                progressBar.setProgress(msg.arg1);
            } else if (msg.obj instanceof Bundle) {
                totalSize += ((Bundle) msg.obj).getLong("dirSize");
            }
        }
    };

    private String h100saveGateway;
    private View moveLine;

    public Bundle getReenterState() {
        return mReenterState;
    }

    public void setReenterState(Bundle mReenterState) {
        this.mReenterState = mReenterState;
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // A viewer that returns no data leaves the list as it was.
        if (null == data) {
            return;
        }
        mReenterState = new Bundle(data.getExtras());
        int startingPosition = mReenterState.getInt("position", 0);
        // In grid mode the position is moved past header rows as in the exit callback, the grid
        // scrolls there, and the enter transition waits until the next pre-draw, so the shared
        // view exists when the animation starts.
        if (null != data && recyclerView != null) {
            int j = 0;
            List<Integer> list;
            if (recyclerView.getAdapter() instanceof HSFileRecyclerAdapter) {
                list = ((HSFileRecyclerAdapter) recyclerView.getAdapter()).getHeaderPositionList();
            } else if (recyclerView.getAdapter() instanceof LocalRecyclerAdapter) {
                list = ((LocalRecyclerAdapter) recyclerView.getAdapter()).getHeaderPositionList();
            } else if (recyclerView.getAdapter() instanceof HSH100ImageAdapter) {
                list = ((HSH100ImageAdapter) recyclerView.getAdapter()).getHeaderPositionList();
            } else if (recyclerView.getAdapter() instanceof HSH100FileRecycleAdapter) {
                list = ((HSH100FileRecycleAdapter) recyclerView.getAdapter()).getHeaderPositionList();
            } else {
                list = ((HSFileRecyclerAdapter) recyclerView.getAdapter()).getHeaderPositionList();
            }
            while (j < list.size() && list.get(j) <= startingPosition) {
                j++;
                startingPosition++;
            }
            recyclerView.scrollToPosition(startingPosition);
            ActivityCompat.postponeEnterTransition(mContext);
            recyclerView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            recyclerView.getViewTreeObserver()
                                    .removeOnPreDrawListener(this);
                            recyclerView.requestLayout();
                            ActivityCompat.startPostponedEnterTransition(
                                    mContext);
                            return true;
                        }
                    });
        } else if (null != data && absListView != null) {
            //处理数据的跳转
            if (data.getBooleanExtra("isDelete", false)) {
                refresh();
            }
            // In list mode the viewer returns the image path ("H100_pic_path" for h100 pages). A
            // path that getIndex finds replaces the returned position.
            String filePath = data.getStringExtra("pic_path");
            //H100情况处理
            if (mDeiviceList.get(mViewPager.getCurrentItem()).equals(R.string.h100)) {
                filePath = data.getStringExtra("H100_pic_path");
            }
            int targetPosition = startingPosition;
            if (!TextUtils.isEmpty(filePath)) {
                if (getIndex(filePath) != -1) {
                    targetPosition = getIndex(filePath);
                }
            }

            final int finalTargetPosition = targetPosition;
            // After 100 ms the list jumps only when the target is outside the visible range. first
            // and last count as outside, so an item at either edge is still reselected.
            absListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (absListView == null) {
                        findVisibleAbsListView();
                    }
                    if (absListView != null) {
                        int first = absListView.getFirstVisiblePosition();
                        int last = absListView.getLastVisiblePosition();
                        if (finalTargetPosition <= first || finalTargetPosition >= last) {
                            absListView.setSelection(finalTargetPosition);
                        }
                        KLog.e("cym onActivityResult: " , "absListView" + finalTargetPosition + " " + first + " " + last);
                    }
                }
            }, 100);
        }
    }

    /**
     * Sums the local size of the current selection: folders through FileUtil.getFolderSize and
     * files by their length.
     */
    private long caculateSize() {
        long mAppsSize = 0l;
        for (int i = 0; i < fileItemsList.size(); i++) {
            String path = fileItemsList.get(i).getFileItem().getFilePath();
            File file = new File(path);
            if (file.isDirectory()) {
                mAppsSize += FileUtil.getFolderSize(file);
            } else {
                mAppsSize += file.length();
            }
        }
        return mAppsSize;
    }

    private void ensureUploadFile(int TranType) {
        // Only w100 and h100 queue uploads; any other main device does nothing here.
        switch (TranType) {
            case R.string.w100:
                localToWUpLoad();
                break;
            case R.string.h100:
                localToHUpLoad();
                break;
        }
    }

    private void localToWUpLoad() {
        for (int i = 0; i < mMountediskList.size(); i++) {
            // The disk whose path appears in the chosen upload path gives the free space (total
            // minus used). If several match, the last one wins. Example: total 500 and used 200
            // give 300, so a 300-byte selection is refused.
            if (HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH.contains(mMountediskList.get(i).getDisk_path())) {
                availableSpace = mMountediskList.get(i).getTotal_space() - mMountediskList.get(i).getUsed();
            }
        }
        // totalSize is recomputed here from the current selection, with folders counted
        // recursively. The check is strict: equal sizes are refused.
        totalSize = caculateSize();
        if (availableSpace > totalSize) {
            uploadFileOrFolderToW100(fileItemsList);
        } else {
            // The space dialog keeps the screen open until its confirm button closes it without
            // the success toast.
            mobileDialogShow = true;
            CustomDialog.Builder builder = new CustomDialog.Builder(HSLocalFileActivity.this);
            builder.setTitle(String.format(getString(R.string.w100_no_space), StringUtil.getDiskName(HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH)));
            builder.setMessage("");
            builder.setPositiveButton(getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            isOperate = false;
                            dialog.dismiss();
                            mobileDialogShow = false;
                            backToSourceView(false);
                        }
                    });
            builder.create().show();
        }
    }

    private void localToHUpLoad() {
        boolean isShareDir = false;
        for (int i = 0; i < mMountediskList.size(); i++) {
            if (HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH.contains(mMountediskList.get(i).getDisk_path())) {
                availableSpace = mMountediskList.get(i).getTotal_space() - mMountediskList.get(i).getUsed();
                if ("share".equals(mMountediskList.get(i).getDisk_type())) {
                    isShareDir = true;
                }
            }
        }
        //宝宝相册路径判断  空间为0时也无法做校验
        if (fromBaby || mMountediskList.size() == 0) {
            isShareDir = true;
        }
        long totaltransfleSize = caculateSize();
        if (isShareDir) {
            uploadToH100(fileItemsList);
        } else {
            if (availableSpace > totaltransfleSize) {
                uploadToH100(fileItemsList);
            } else {
                mobileDialogShow = true;
                CustomDialog.Builder builder = new CustomDialog.Builder(HSLocalFileActivity.this);
                builder.setTitle(String.format(getString(R.string.w100_no_space), StringUtil.getDiskName(HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH)));
                builder.setMessage("");
                builder.setPositiveButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                isOperate = false;
                                dialog.dismiss();
                                mobileDialogShow = false;
                                backToSourceView(false);
                            }
                        });
                builder.create().show();
                isUploadSuccess = true;
            }
        }
    }

    /**
     * Sends only plain files; folders are dropped with a toast. New-version devices queue the
     * files through the transfer manager, and older ones start the direct upload chain.
     */
    private void uploadToW100(List<HSFileItemForOperation> fileItemsList) {
        boolean newVersion = HSW100Util.isNewVersion(this);
        if (newVersion) {
            lloperation.setVisibility(View.GONE);
        }
        mW100FileList = new ArrayList<>();
        totalSize = 0L;
        for (int i = 0; i < fileItemsList.size(); i++) {
            String path = fileItemsList.get(i).getFileItem().getFilePath();
            File file = new File(path);
            if (!fileItemsList.get(i).getFileItem().isDirectory()) {
                mW100FileList.add(fileItemsList.get(i));
                totalSize += file.length();
            }
        }

        if (mW100FileList.size() > 0) {
            if (mW100FileList.size() < fileItemsList.size()) {
                Toast.makeText(mContext, getString(R.string.w100_no_folder_upload), Toast.LENGTH_SHORT).show();
            }
            if (newVersion) {
                HSTransferUploadManager h100Manager = new HSTransferUploadManager();
                h100Manager.saveData(mContext, mW100FileList, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH);
            } else {
                UploadFileToW100(mW100FileList);
            }

        } else {
            Toast.makeText(mContext, getString(R.string.w100_no_folder_upload), Toast.LENGTH_SHORT).show();
            isOperate = false;
        }
    }

    /**
     * Old-version devices go to uploadToW100, which takes files only. New-version devices expand
     * each selected folder into a task carrying its files and remote folder paths, and every task
     * is saved through the w100 transfer database manager.
     */
    private void uploadFileOrFolderToW100(List<HSFileItemForOperation> fileItemsList) {
        boolean newVersion = HSW100Util.isNewVersion(this);
        if (newVersion) {
            lloperation.setVisibility(View.GONE);
        }
        mW100FileList = new ArrayList<>();
        totalSize = 0L;

        if (!newVersion) {
            uploadToW100(fileItemsList);
        } else {
            for (int i = 0; i < fileItemsList.size(); i++) {
                String path = fileItemsList.get(i).getFileItem().getFilePath();
                File file = new File(path);
                if (fileItemsList.get(i).getFileItem().isDirectory()) {
                    fileItemList = new ArrayList<>();
                    folderPathList = new ArrayList<>();
                    // The parent directory without its trailing slash. Example:
                    // "/sdcard/DCIM/Camera" gives "/sdcard/DCIM", and with the upload path "/up"
                    // the target becomes "/up/Camera".
                    localPath = path.substring(0, path.lastIndexOf(file.getName()) - 1);

                    //替换地址
                    targetPath = path.replace(localPath, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH);
                    folderPathList.add(targetPath);
                    HSFileItem item = new HSFileItem();
                    // Fills the fresh fileItemList and folderPathList made above; it must run
                    // after they are reset.
                    getFileList(file);
                    HSFileItemForOperation fileItemForOperation = new HSFileItemForOperation();
                    item.setFilePath(file.getPath());
                    item.setFileSize(file.length());
                    item.setFileName(file.getName());
                    // The modify date comes from the EXIF date when present, otherwise from the
                    // last-modified time. On an IOException no date is set.
                    try {
                        ExifInterface exifInterface = new ExifInterface(file.getPath());
                        String datatime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                        if (!ToolUtils.isEmpty(datatime)) {
                            item.setModifyDate(DateUtils.getTime(datatime));
                        } else {
                            item.setModifyDate(file.lastModified());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (StackOverflowError e) {
                        e.printStackTrace();
                    }
                    fileItemForOperation.setFileItem(item);
                    fileItemForOperation.setFileItemList(fileItemList);
                    fileItemForOperation.setFolderPathList(folderPathList);

                    mW100FileList.add(fileItemForOperation);
                } else {
                    localPath = path.substring(0, path.lastIndexOf(file.getName()) - 1);
                    mW100FileList.add(fileItemsList.get(i));
                }
                // For a folder this adds the length of the folder entry itself, not of its
                // contents.
                totalSize += file.length();
            }
            if (mW100FileList.size() > 0) {


                HSW100DBTransferUploadManager h100Manager = new HSW100DBTransferUploadManager();
                HSApplication.CURRENT_TASK_FRAGMENT = "upload";
                // localPath at this point is the parent of the last item in the loop.
                h100Manager.saveData(mContext, mW100FileList, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH, localPath);
                isOperate = true;
            } else {
                ToastUtil.showShortToast(getString(R.string.w100_no_folder_upload));
                isOperate = false;
            }
        }
    }

    /**
     * Expands folders as in the w100 folder path, then chooses by network. With the wifi-only
     * preference, mobile data opens a dialog and wifi saves the tasks; any other type or no
     * network marks the upload as failed. Without the preference, any active network saves them.
     */
    private void uploadToH100(List<HSFileItemForOperation> fileItemsList) {
        mH100FileList = new ArrayList<>();
        totalSize = 0L;

        for (int i = 0; i < fileItemsList.size(); i++) {
            String path = fileItemsList.get(i).getFileItem().getFilePath();
            File file = new File(path);

            if (fileItemsList.get(i).getFileItem().isDirectory()) {
                fileItemList = new ArrayList<>();
                folderPathList = new ArrayList<>();
                localPath = path.substring(0, path.lastIndexOf(file.getName()) - 1);

                //替换地址
                targetPath = path.replace(localPath, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH);
                folderPathList.add(targetPath);
                HSFileItem item = new HSFileItem();
                getFileList(file);
                HSFileItemForOperation fileItemForOperation = new HSFileItemForOperation();
                item.setFilePath(file.getPath());
                item.setFileSize(file.length());
                item.setFileName(file.getName());
                try {
                    ExifInterface exifInterface = new ExifInterface(file.getPath());
                    String datatime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
                    if (!ToolUtils.isEmpty(datatime)) {
                        item.setModifyDate(DateUtils.getTime(datatime));
                    } else {
                        item.setModifyDate(file.lastModified());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (StackOverflowError e) {
                    e.printStackTrace();
                }
                fileItemForOperation.setFileItem(item);
                fileItemForOperation.setFileItemList(fileItemList);
                fileItemForOperation.setFolderPathList(folderPathList);

                mH100FileList.add(fileItemForOperation);
            } else {
                localPath = path.substring(0, path.lastIndexOf(file.getName()) - 1);
                mH100FileList.add(fileItemsList.get(i));
            }
            totalSize += file.length();
        }
        if (mH100FileList.size() > 0) {
            isUploadSuccess = true;
            boolean isH100WifiUploadAndDownload = SharedPreferencesUtil.getInstance().isH100WifiUploadAndDownload();
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (isH100WifiUploadAndDownload) {
                //判断网络状态  移动数据时弹框提示，wifi时直接上传
                if (info != null) {
                    switch (info.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:
                            mobileDialogShow = true;
                            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                            builder.setTitle(getString(R.string.tip));
                            builder.setMessage(getString(R.string.no_wifi_tip1));
                            builder.setPositiveButton(getString(R.string.go_setting),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The settings screen's OK result reaches
                                            // onActivityResult as WIFI_TRANSFER, which runs
                                            // localToHUpLoad again.
                                            startActivityForResult(new Intent(HSLocalFileActivity.this, HSHardwareAndDeviceActivity.class), WIFI_TRANSFER);
                                            dialog.dismiss();
                                            mobileDialogShow = false;
                                        }
                                    });
                            builder.setNegativeButton(getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            isOperate = false;
                                            dialog.dismiss();
                                            mobileDialogShow = false;
                                            backToSourceView(false);
                                        }
                                    });
                            builder.create().show();
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            HSH100DBTransferUploadManager h100Manager = new HSH100DBTransferUploadManager();
                            HSApplication.CURRENT_TASK_FRAGMENT = "upload";
                            // Baby-album uploads also pass the album id and name to the transfer
                            // manager.
                            if (fromBaby) {

                                h100Manager.saveData(mContext, mH100FileList, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH, localPath, babyAblumId, alblumName);
                            } else {
                                h100Manager.saveData(mContext, mH100FileList, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH, localPath);

                            }
                            break;
                        default:
                            isUploadSuccess = false;
                    }
                } else {
                    isUploadSuccess = false;
                }
            } else {
                // Without the wifi-only preference, any active network saves the tasks at once.
                // With no active network nothing is saved, and the caller shows the network error.
                if (info != null) {
                    HSH100DBTransferUploadManager h100Manager = new HSH100DBTransferUploadManager();
                    HSApplication.CURRENT_TASK_FRAGMENT = "upload";

                    if (fromBaby) {
                        h100Manager.saveData(mContext, mH100FileList, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH, localPath, babyAblumId, alblumName);
                    } else {
                        h100Manager.saveData(mContext, mH100FileList, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH, localPath);

                    }
                    backToSourceView(true);
                } else {
                    isUploadSuccess = false;
                }
            }
            isOperate = true;
        } else {
            ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.h100_no_folder_upload, -1));
            isOperate = false;
        }
    }

    /**
     * Recursively adds every non-hidden file under file to fileItemList and the remote path of
     * each subfolder to folderPathList. Each folder's path is added before its contents, so
     * parents come before children. The extension is lowercased: "IMG.JPG" gives "jpg". A missing
     * or unreadable folder returns null.
     */
    private List<HSFileItem> getFileList(File file) {
        File[] files = file.listFiles();
        if (!file.exists()) {
            return null;
        }
        if (files == null) {
            return null;
        }

        for (File child : files) {
            if (!child.isHidden()) {
                if (!child.isDirectory()) {
                    HSFileItem fileItem = new HSFileItem();
                    String filename = child.getName();
                    String extension = filename.substring(filename
                            .lastIndexOf(".") + 1).toLowerCase();
                    fileItem.setFileName(filename);
                    fileItem.setExtraName(extension);
                    fileItem.setFilePath(child.getPath());
                    fileItem.setFileSize(child.length());
                    fileItem.setModifyDate(child.lastModified());
                    fileItemList.add(fileItem);
                } else {
                    //替换地址
                    targetPath = child.getPath().replace(localPath, HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH);
                    folderPathList.add(targetPath);
                    getFileList(child);
                }
            }
        }
        return fileItemList;
    }

    //w100云端上传
    public void UploadFileToW100(List<HSFileItemForOperation> fileItems) {
        // Nothing happens without a saved gateway. The counters and progress are reset, then one
        // parameter map and one file are built per item. The chain starts with the first, and each
        // completion starts the next.
        if (saveGateway != null && saveGateway.length() > 0) {
            cloudCount = 0;
            failCount = 0;
            totalNum = fileItems.size();
            cloudfileCompleteSize = 0;
            currentByte = 0;
            sendProgress(cloudCount, cloudfileCompleteSize);
            uploadParams = new ArrayList<Map<String, String>>();
            uploadFiles = new ArrayList<File>();
            List<HSFileItemForOperation> imageList = new ArrayList<>();
            for (int i = 0; i < fileItems.size(); i++) {
                HSFileItem fileItem = fileItems.get(i).getFileItem();
                if (!isCancel) {
                    String path = fileItem.getFilePath();
                    File file = new File(path);
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("access_token", w100AccessToken);
                    param.put("action", "upload");
                    String path_encode = null;
                    try {
                        // The remote path is the chosen upload path plus "/" plus the file name,
                        // URL-encoded as UTF-8. If encoding fails, the value stays null and is sent
                        // that way.
                        path_encode = URLEncoder.encode(HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH + "/"
                                + file.getName(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    param.put("path", path_encode);
                    // mtime is sent in whole seconds: 12345 ms gives "12".
                    param.put("mtime", fileItem.getModifyDate() / 1000 + "");
                    uploadParams.add(param);
                    uploadFiles.add(file);
                } else {
                    HSOkHttp.getInstance().cancel(mContext);
                }
                String extraName = fileItem.getExtraName();
                if (HSTypeResource.get().isImageFile(extraName)) {
                    imageList.add(fileItems.get(i));
                }
            }
            doUpload(uploadParams.get(0), uploadFiles.get(0));
        }
    }

    /**
     * Uploads one file to the gateway's file endpoint. The callbacks advance the chain with index
     * cloudCount + failCount. Example with 3 files: index 0 succeeds (1+0), index 1 fails (1+1),
     * index 2 is sent, and then 3 is not below 3, so the chain stops.
     */
    public void doUpload(Map<String, String> params, final File file) {
        String url = saveGateway + "/rest/1.0/file";

        HSOkHttp.getInstance().upload(this, url, params, file, new JsonResponseHandler() {
            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                super.onProgress(currentBytes, totalBytes);

                if (!isCancel) {
                    // Progress is counted only when bytes grow, so the sum of finished files plus
                    // the current file's bytes never goes backwards within a file.
                    if (currentByte < currentBytes) {
                        currentByte = currentBytes;
                        cloudfiletmpSize = cloudfileCompleteSize + currentBytes;
                        sendProgress(cloudCount, cloudfiletmpSize);
                    }
                } else {
                    HSOkHttp.getInstance().cancel(mContext);

                }
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                cloudCount++;
                currentByte = 0;
                // The finished file's full length is added to the completed total before progress
                // is reported.
                cloudfileCompleteSize = cloudfileCompleteSize + file.length();
                if (!isCancel) {
                    sendProgress(cloudCount, cloudfileCompleteSize);
                    int i = cloudCount + failCount;
                    if (i < totalNum) {
                        doUpload(uploadParams.get(i), uploadFiles.get(i));
                    }
                } else {
                    HSOkHttp.getInstance().cancel(mContext);

                }
                // Any code in a successful response is handed to the shared w100 failure handler.
                if (response.has("code")) {
                    try {
                        int code = (Integer) response.get("code");
                        HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String errorResponse) {
                failCount++;
                currentByte = 0;
                if (!isCancel) {
                    sendProgress(cloudCount, cloudfileCompleteSize);
                    int i = cloudCount + failCount;
                    if (i < totalNum) {
                        doUpload(uploadParams.get(i), uploadFiles.get(i));
                    }
                } else {
                    HSOkHttp.getInstance().cancel(mContext);

                }
            }
        });
    }

    //h100添加盘的处理
    private void showH100Disk() {
        // Requests the h100 quota list; devices that pass the version check also get mode 1.
        // Mounted disks are sorted into internal and external lists and appended to
        // mMountediskList, internal first. Failures are ignored, so the disk lists stay empty.
        if (h100saveGateway != null && h100saveGateway.length() > 0) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", h100AccessToken);
            params.put("action", "get_space");
            params.put("action", "get_space");
            if (HSH100Util.isSupportVersion(mContext, "V1.10.0")) {
                params.put("mode", "1");
            }

            HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSDiskList>() {
                @Override
                public void onSuccess(int statusCode, HSDiskList response) {
                    List<HSDiskList.DiskListBean> disk_list = response.getDisk_list();
                    if (null != disk_list && disk_list.size() > 0) {
                        if (disk_list.size() > 0) {
                            for (int i = 0; i < disk_list.size(); i++) {
                                String status = disk_list.get(i).getStatus();
                                int external_disk = disk_list.get(i).getExternal_disk();
                                if (status.equals("mounted")) {
                                    if (external_disk == 1) {
                                        mExternalMountediskList.add(disk_list.get(i));
                                    } else {
                                        mInternalDiskList.add(disk_list.get(i));
                                    }
                                }
                            }
                            mMountediskList.addAll(mInternalDiskList);
                            mMountediskList.addAll(mExternalMountediskList);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorResponse) {

                }
            });
        }
    }

    /**
     * Sends a count_dir request for the URL-encoded path to the h100 gateway. Both callbacks have
     * empty bodies.
     */
    private void getPublicDirSize(String path) {
        if (h100saveGateway != null && h100saveGateway.length() > 0) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", h100AccessToken);
            params.put("action", "count_dir");
            String path_encode = null;
            try {
                path_encode = URLEncoder.encode(path, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.put("path", path_encode);
            HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {

                }

                @Override
                public void onFailure(int statusCode, String errorResponse) {

                }
            });
        }
    }

    private void showDiskAndSsd() {
        if (saveGateway != null && saveGateway.length() > 0) {

            // The starting totalSize is the sum of the selected file sizes. Each selected folder's
            // size arrives later through getDirSize and mHandler.
            List<HSFileItemForOperation> fileItems = HSApplication.getInstance().getmDataForOperation().getFileItems();
            totalNum = fileItems.size();
            for (int i = 0; i < fileItems.size(); i++) {
                HSFileItem fileItem = fileItems.get(i).getFileItem();
                if (fileItem.isDirectory()) {
                    String path = fileItem.getFilePath();
                    getDirSize(path);
                } else {
                    totalSize += fileItem.getFileSize();
                }
            }
            if (saveGateway != null && saveGateway.length() > 0) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("access_token", w100AccessToken);
                params.put("action", "get_space");
                // Same mounted-disk sorting as the h100 quota request. Failures are passed to the
                // shared w100 failure handler.
                HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSDiskList>() {
                    @Override
                    public void onSuccess(int statusCode, HSDiskList response) {
                        List<HSDiskList.DiskListBean> disk_list = response.getDisk_list();
                        if (null != disk_list && disk_list.size() > 0) {
                            for (int i = 0; i < disk_list.size(); i++) {
                                String status = disk_list.get(i).getStatus();
                                int external_disk = disk_list.get(i).getExternal_disk();
                                if (status.equals("mounted")) {
                                    if (external_disk == 1) {
                                        mExternalMountediskList.add(disk_list.get(i));
                                    } else {
                                        mInternalDiskList.add(disk_list.get(i));
                                    }
                                }
                            }
                            mMountediskList.addAll(mInternalDiskList);
                            mMountediskList.addAll(mExternalMountediskList);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorResponse) {
                        HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, errorResponse);
                    }
                });
            }
        }
    }

    /**
     * Asks the w100 gateway for a folder's total size. A "total_size" value is posted to mHandler
     * as a Bundle, so the addition to totalSize happens on the handler's thread. Any "code" goes
     * to the failure handler.
     */
    private void getDirSize(String path) {
        if (saveGateway != null && saveGateway.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "count_dir");
            String path_encode = null;
            try {
                path_encode = URLEncoder.encode(path, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.put("path", path_encode);

            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    long dirSize;
                    if (response.has("total_size")) {
                        try {
                            dirSize = Long.valueOf(response.get("total_size").toString());
                            Message m = new Message();
                            Bundle data = new Bundle();
                            data.putLong("dirSize", dirSize);
                            m.obj = data;
                            mHandler.sendMessage(m);
                            Log.e(TAG, "dirSize111: " + dirSize);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (response.has("code")) {
                        try {
                            int code = (Integer) response.get("code");
                            if (code == -2029) {
                                Log.e(TAG, "onSuccess: " + code);
                            } else if (code == -1) {
                                Log.e(TAG, "onSuccess: " + code);
                            }
                            HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, String errorResponse) {

                }
            });
        }

    }

    /**
     * Skipped while a dialog is open. Otherwise it shows the task-added or network-error toast
     * when isSucess is true, sets result 34 and closes.
     */
    private void backToSourceView(boolean isSucess) {
        if (!mobileDialogShow) {
            if (isSucess) {
                if (!isUploadSuccess) {
                    ToastUtil.showShortToast(R.string.network_anomaly);
                } else {
                    ToastUtil.showShortToast(R.string.add_task_tip);
                }
            }
            Intent intent = new Intent();
            setResult(34, intent);
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // When the upload button comes within 20 dp of the path view, it is re-laid out 44 dp
            // high at the parent end with a 20 dp margin and disabled. Example: at density 3, 20
            // dp is 60 px, so a 40 px gap triggers this.
            if ((mBtnUpload.getLeft() - llPath.getRight()) < DensityUtil.dip2px(this, 20)) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(this, 44));
                layoutParams.setMarginEnd(DensityUtil.dip2px(this, 20));
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.ll_path);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                layoutParams.addRule(RelativeLayout.ALIGN_RIGHT);
                mBtnUpload.setEnabled(false);
                mBtnUpload.setLayoutParams(layoutParams);
            }
        }
    }

    PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions are taken modulo the view count; with one page every position maps to the
            // single browser view.
            container.addView(mViews.get(position % mViews.size()), 0);
            return mViews.get(position % mViews.size());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViews.get(position % mViews.size()));
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

    };

    @Override
    public boolean getActivityInfo_2() {
        return fromScreenShot;
    }

    /**
     * Interface callback with an empty body on this screen.
     */
    @Override
    public void noDisplayed() {

    }

    /**
     * Interface callback with an empty body; edit mode ends here through cancel and refresh.
     */
    @Override
    public void quitEdit() {

    }
}
