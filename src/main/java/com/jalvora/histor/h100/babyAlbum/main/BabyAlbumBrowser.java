/*
 * Runs the baby album screen. It fetches the album list from the device gateway and caches it
 * through HSLocalDataSource. It then restores or keeps the selected album and requests that
 * album's day frames, which fill headerIdList and mFrameList for BabyAlbumAdapter's four-column
 * grid. Frame and image callbacks from the base browser, HSFileManager, HSDynamicDataManager and
 * the local data observer all write those two shared lists; background work runs on one
 * single-thread executor and locks on the activity. State methods such as loadingState and
 * normalState switch view visibility and record currentState, and initView must run before
 * onResume starts loading.
 */
package com.jalvora.histor.h100.babyAlbum.main;

import android.animation.ArgbEvaluator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.util.Util;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.AlbumOperateBean;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.bean.h100.babyalbum.BabyInfo;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.HSDynamicDataManager;
import com.jalvora.histor.filesmodel.h100i.local.HSAlbumListBean;
import com.jalvora.histor.filesmodel.h100i.local.HSLocalDataSource;
import com.jalvora.histor.filesmodel.h100i.local.category.HSCategoryLocalData;
import com.jalvora.histor.filesmodel.h100i.local.category.HSCategoryLocalDataListener;
import com.jalvora.histor.filesmodel.h100i.local.frame.HSFrameLocalData;
import com.jalvora.histor.filesmodel.h100i.local.frame.HSFrameLocalDataListener;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategoryData;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategoryDataListener;
import com.jalvora.histor.filesmodel.h100i.remote.HSReqLocCalculator;
import com.jalvora.histor.h100.CachePolicy.HSLoadCachePolicy;
import com.jalvora.histor.h100.UserInfoManager;
import com.jalvora.histor.h100.babyAlbum.data.HSBabyAlbumBaseBrowser;
import com.jalvora.histor.h100.babyAlbum.data.adapter.ChangeBabyPopupWindowRecyclerViewAdapter;
import com.jalvora.histor.h100.babyAlbum.data.beans.AllBabyAlbumBean;
import com.jalvora.histor.h100.babyAlbum.data.beans.BabyAlbumBean;
import com.jalvora.histor.h100.babyAlbum.main.mInterfaces.BabyAlbumAppearence;
import com.jalvora.histor.h100.babyAlbum.main.mInterfaces.BabyAlbumNavigationBarSetting;
import com.jalvora.histor.h100.babyAlbum.main.mInterfaces.BabyAlbumRelatedOperation;
import com.jalvora.histor.h100.babyAlbum.main.mInterfaces.FragmentOperation;
import com.jalvora.histor.h100.babyAlbum.upload.BabyEventInf;
import com.jalvora.histor.h100.babyAlbum.upload.BabyUploadManager;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSH100OKHttps;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.transferlist.transferPart.db.HSTransferTaskDao;
import com.jalvora.histor.ui.activities.HSImageCategoryActivity;
import com.jalvora.histor.ui.activities.HSNewImageDetailActivity;
import com.jalvora.histor.ui.activities.h100.babyalbum.HSBabyInformationActivity;
import com.jalvora.histor.ui.activities.h100.babyalbum.HSImageSelectActivity;
import com.jalvora.histor.ui.filebrowser.DragSelectTouchListener;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.CustomHorProgressbar;
import com.jalvora.histor.ui.view.SuperSwipeRefreshLayout;
import com.jalvora.histor.ui.view.UploadSpringPop.BabyPopMenu;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.jalvora.histor.ui.viewholder.ShareImageHolder;
import com.jalvora.histor.utils.BabyAgeUtil;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StatusBarUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BabyAlbumBrowser extends HSBabyAlbumBaseBrowser implements HSFileManager.OnBabyAlbumDeleted,
BabyAlbumAppearence, BabyAlbumRelatedOperation, HSFileManager.OnBabyFrameReceive,
HSDynamicDataManager.OnDataHandled, VerticalRecyclerViewFastScroller.OnPositionListener,
HSLocalDataSource.LocalDataObserver, AppBarLayout.OnOffsetChangedListener {

    /**
     * Screen-state codes stored in currentState by the state methods; the list-failure handler,
     * setCurrentState's guide check and the frame callbacks branch on them. NORMAL and
     * LOADING_STATE share the value 0, and currentState starts at -1, which matches none of these
     * codes.
     */
    private static final int UPLOADING_STATE = 4;
    public static final int NORMAL = 0;
    public static final int NORMAL_STATE = 1;
    public static final int REMIND_UPLOAD_STATE = 2;
    public static final int REMIND_CREATE_STATE = 3;
    private static final int LOAD_FAIL_STATE = 5;
    private static final String tag = "zyqBaby";
    private static final int LOADING_STATE = 0;
    /**
     * Set to true when h100iLoadFrame starts a request and back to false when image data is
     * inserted or LoadFinish runs.
     */
    public Boolean load = false;
    public TextView title;
    public TextView selectAll;
    public TextView cancel;
    public TextView toolTitle;
    /**
     * While true, a tap toggles selection instead of opening the viewer, and onOffsetChanged keeps
     * pull-to-refresh disabled.
     */
    protected boolean isEdit = false;
    /**
     * Modification time of the cached album list, read only on the first onResume; -1 means
     * nothing is cached. The list reply compares the server's dbMtime with this value to decide
     * whether the cache and the selection must be rebuilt.
     */
    long albumListMTime = -1;
    /**
     * Cached frame modification time for the current album, sent with each frame request; a value
     * of 0 or more means a local frame cache exists and can be shown before the device answers.
     */
    long frameMTime = -1;
    /**
     * Counts onResume calls. It is still 0 while the first call runs and is 1 by the time that
     * call's list request answers, so the success handler restores the last browsed album only on
     * the first load.
     */
    int onResumtTime=0;
    //from = 1 创建相册返回
    //from = 2 上传图片返回
    //from = 1212 大图浏览返回
    public static final int FROM_CREATE_ALBUM = 1;
    public static final int FROM_UPLOAD_IMAGE = 2;
    public static final int FROM_IMAGE_BROWSE = 1212;
    /**
     * Static, so it is shared by every instance. onActivityResult stores the request code here,
     * the later onResume switches on it, and each successful list reply resets it to 0.
     */
    private static int from = 0;
    private static int resultCode = 0;
    private Boolean goBack = false;
    private Boolean isBacking = false;
    /**
     * Device time in seconds as text, taken from the album list; updateAlbumAge turns it into the
     * baby's age.
     */
    private String h100Timestamp;
    private boolean onResume = false;
    private String albumID = null;
    private int mode = HSModeType.TimeMode.getModeType();
    /**
     * Created once, by loadCurrentData or frameReceived, and afterwards only given the current
     * lists and mode.
     */
    private HSReqLocCalculator reqLocCalculator;
    private boolean isRefreshing = false;
    /**
     * Flat list of every image slot of the current album in display order, without header rows;
     * frame callbacks replace it as a whole and it is shared with HSApplication for the image
     * viewer.
     */
    private List<HSFileItemForOperation> headerIdList;
    /**
     * One entry per day, each with a start index into headerIdList, an item count and a requested
     * flag that keeps the same day from being fetched twice.
     */
    private ArrayList<HSFrameListBean> mFrameList;
    private BabyAlbumAdapter mH100ImageAdapter;
    private TextView sharedPersonNum;
    private boolean isSelectAll = false;
    private HSDynamicDataManager mDynamicDataManager;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;
    private CoordinatorLayout clContent;
    private RelativeLayout mLoadLayout;
    private ImageView mLoadImg;
    private TextView mLoadTv;
    private RelativeLayout headerLayout;
    private ImageView imageView;
    private TextView textView;
    SuperSwipeRefreshLayout swipeRefreshLayout;
    private AnimationDrawable animaition;
    protected LinearLayout llGetPicPro;
    protected ImageView ivGetPicPro;
    protected TextView tvGetPicPro;
    private DragSelectTouchListener touchListener;
    private float downX = 0;
    private float downY = 0;
    private boolean bScroll = true;
    private String h100AccessToken;
    private String saveGateway;
    private boolean checkAlbumListVersionDone = false;
    private RelativeLayout mLoadDataTipsLayout;
    private ImageView imgLoadTip;
    private TextView tvLoadTip;
    private TextView tvReload;
    private boolean frameChanged = false;
    /**
     * Cache key for the album list; h100iLoadLocal overwrites it with the type derived from the
     * file filter, and later cache calls use whatever value it holds then.
     */
    private int type = 6;//写死为6，babyalbum
    LinearLayout remindCreateLayout;
    Button remindCreateButton;
    private boolean isH100Online = false;
    private LinearLayout specialLayout;
    private SuperSwipeRefreshLayout specialSwipeRefreshLayout;
    /**
     * Time of the last image open; ToolUtils.isFastDoubleClick compares against it to drop a rapid
     * second tap.
     */
    private long clickTime = 0;
    TextView browserTitle;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private AppBarLayout appBarLayout;
    ImageView back;
    LinearLayout titleLayout;
    private Toolbar toolbar;
    private ImageView profilePhoto;
    private ImageView albumCover;
    private long dbMTime;
    /**
     * PicHandler only ever raises this value, so a late message with a smaller percent does not
     * move the shown progress backwards.
     */
    private int picProgress = -1; //进度条长度;
    private static AnimationDrawable picProgressAnimation;
    /**
     * True between a drag and the next idle scroll state; while set, insertData skips its second
     * grid notification.
     */
    private boolean isSliding = false;
    RelativeLayout profileContainer;
    private TextView babyName;
    private TextView babyAge;
    private TextView babyAlbumTips;
    private Button babyAlbumOperation;
    private ImageView floatingAddImg;
    long newDBMtime;
    private TextView tvUploadingTip;
    private TextView tvUploadProgress;
    private CustomHorProgressbar babyProgressbar;
    private LinearLayout llProgress;
    private BabyAlbumNavigationBarSetting navigationBarSetting;
    private boolean isFromEdit = false;
    PopupWindow changeBabyPopupWindow;
    RecyclerView changeBabyRecyclerView;
    ChangeBabyPopupWindowRecyclerViewAdapter babyPopupWindowRecyclerViewAdapter;
    CircleImageView popupWindowProfile;
    TextView popupWindowBabyName;
    PopupWindow guidePopupWindow;
    private BabyPopMenu babyPopMenu;
    private boolean isCustomAlbum = false;
    /**
     * Index into babyAlbumBeanList of the album on screen; setCurrentBabyAlbumIndex keeps
     * currentAlbum and albumID in step with it.
     */
    private int currentBabyAlbumIndex = 0;
    private Activity mContext;
    FragmentOperation fragmentOperation;
    private HSFileManager.FileTypeFilter fileTypeFilter = HSFileManager.FileTypeFilter.BABY_ALBUM;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private BabyAlbumMainActivity albumMainActivity;
    /**
     * Used by the adapter's header click, which toggles the switcher on this flag; the profile
     * container instead asks the popup whether it is showing, and both keep the flag updated.
     */
    private boolean isChangeBabyPopupShowing = false;
    private Boolean isLongConnectionBuild;
    private boolean needRestart;
    private View rvContent;
    private View mEditLayout;
    private BabyAlbumBean currentAlbum;
    private List<BabyAlbumBean> babyAlbumBeanList;
    private HSLocalDataSource localDataSource;
    /**
     * Records which menu icon onOffsetChanged applied last, so the icon is replaced only when the
     * offset crosses the halfway point.
     */
    private boolean isChanged = false;
    private int currentState = -1;
    private ArgbEvaluator evaluator = new ArgbEvaluator();
    private String previousEncodedCoverPath = "";
    /**
     * One worker thread, so visible-range calculations and insertData jobs run one at a time in
     * the order they were submitted.
     */
    private final ExecutorService executorService;

    /**
     * Handles the edit header's buttons. With isSelectAll true everything is selected, so the tap
     * clears: setAllSelected(true, false) deselects every item and drops edit mode, and
     * setEdit(true) turns edit mode back on. Otherwise setAllSelected(false, true) selects every
     * item not marked deleted and puts them all into the global selection.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.cancel) {
                albumMainActivity.cancel();
            } else if (id == R.id.select_all) {
                if (isSelectAll) {
                    selectAll.setText(R.string.select_all);
                    setAllSelected(true, false);
                    setEdit(true);
                    isSelectAll = false;
                } else {
                    selectAll.setText(R.string.clear_all);
                    setAllSelected(false, true);
                    isSelectAll = true;
                }
            }
        }
    };


    /**
     * The context must be a BabyAlbumMainActivity: mContext is only assigned in that case yet is
     * used a few lines later, and albumMainActivity is cast without a check. initView builds all
     * views before the file manager listeners are registered, and the static from is reset so an
     * earlier request code is not acted on at the first resume.
     */
    public BabyAlbumBrowser(Context context, HSFileManager.FileTypeFilter filter, String albumID, boolean isFromEdit) {
        super(context);
        if (context instanceof BabyAlbumMainActivity) {
            mContext = (BabyAlbumMainActivity) context;
            navigationBarSetting = (BabyAlbumNavigationBarSetting) mContext;
        }

        this.albumID = albumID;
        this.isFromEdit = isFromEdit;
        mViewMode = HSFileManager.ViewMode.GRIDVIEW;
        mSortMode = HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN;
        headerIdList = new ArrayList<>();
        mFrameList = new ArrayList<>();
        // Preferences file named after the current device serial;
        // saveCurrentAlbumToSharedPreferences keeps the last browsed album here.
        sharedPreferences = mContext.getSharedPreferences(HSDeviceInfo.CURRENT_SN, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        babyAlbumBeanList = new ArrayList<>();
        albumMainActivity = (BabyAlbumMainActivity) context;
        KLog.e("zyqoptm", "________________________  6");

        // Token and gateway are captured once and reused to build profile and cover download URLs;
        // the list, delete and upload requests read fresh values instead.
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        isLongConnectionBuild = (Boolean) SharedPreferencesUtil.getParam(mContext, "isLongConnectionBuild", false);
        isH100Online = (Boolean) SharedPreferencesUtil.getH100Param(mContext, "isOnline", false);
        KLog.e("zyqoptm", " ______________________ 6");
        isBacking = false;
        needRestart = true;
        KLog.e("zyqoptm", " ______________________ 6");
        initView(filter);
        KLog.e("zyqoptm", " ______________________ 6");
        mFileManager.setOnBabyFrameReceive(this);
        mFileManager.setOnBabyAlbumDeleted(this);
        // Created after initView; the scroll and data listeners set up there only reach it when
        // events arrive later.
        executorService = Executors.newSingleThreadExecutor();
        KLog.e("zyqoptm", " ______________________ 6");

        setFrom(0);


    }

    /**
     * Converts dp to pixels, rounding to nearest by adding 0.5 before truncating. At density 3.0,
     * 100 dp gives 300.5, returned as 300.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getFrom() {
        return from;
    }

    public static void setFrom(int from) {
        BabyAlbumBrowser.from = from;
    }

    public static int getResultCode() {
        return resultCode;
    }

    public static void setResultCode(int resultCode) {
        BabyAlbumBrowser.resultCode = resultCode;
    }

    public int getCurrentBabyAlbumIndex() {
        return currentBabyAlbumIndex;
    }

    /**
     * Switches the album on screen. The index must be valid for babyAlbumBeanList or get throws.
     * The method refreshes currentAlbum and albumID, recomputes the age text, points the adapter
     * at the album, publishes the index to HSApplication, updates the upload percentage and saves
     * the album so the next first load can restore it.
     */
    public void setCurrentBabyAlbumIndex(int currentBabyAlbumIndex) {
        KLog.e("zyqoptm", "setCurrentBabyAlbumIndex  begeina");

        this.currentBabyAlbumIndex = currentBabyAlbumIndex;
        currentAlbum = babyAlbumBeanList.get(currentBabyAlbumIndex);
        albumID = currentAlbum.getAlbumId();
        /**
         * 如果H100有时间戳, 通过H100时间戳更新宝宝年龄;
         */

        updateAlbumAge(h100Timestamp, currentAlbum);
        KLog.e("zyqoptm", "updateAlbumAge  after ");

        mH100ImageAdapter.setBabyAlbumBean(currentAlbum);
        //保存当前宝宝相册索引
        HSApplication.getInstance().setCurrentBabyAlbumIndex(currentBabyAlbumIndex);
        showProgressUpload(albumID);
        KLog.e("zyqoptm", "showProgressUpload  after");
        KLog.e("zyqoptm", "setCurrentBabyAlbumIndex  before save");
        saveCurrentAlbumToSharedPreferences();
        KLog.e("zyqoptm", "setCurrentBabyAlbumIndex  after save");
    }

    /**
     * Rebuilds the album's age text from its birthday and the device time. A null h100Timestamp
     * leaves the stored text as it is; any parse failure is caught and printed, also leaving it
     * unchanged.
     */
    private void updateAlbumAge(String h100Timestamp, BabyAlbumBean currentAlbum) {
        KLog.e("zyqoptm", "updateAlbumAge  before ");

        if (currentAlbum == null) {
            return;
        }
        if (h100Timestamp != null) {
            try {
                // The timestamp is in seconds and Date takes milliseconds, hence the factor 1000;
                // the day is then formatted as yyyyMMdd for BabyAgeUtil.
                long accurateTime = Long.valueOf(h100Timestamp) * 1000;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                String accurateH100Time = simpleDateFormat.format(new Date(accurateTime));
                KLog.e("zyqoptm", "BabyAgeUtil.getAgeFromIntArray   start");
                int[] ageInInt = BabyAgeUtil.getAgeFromTimeString(currentAlbum.getBirthday(), accurateH100Time);
                KLog.e("zyqoptm", "BabyAgeUtil.getAgeFromIntArray   start");
                //不显示天数
                ageInInt[2] = 0;
                String ageCount = BabyAgeUtil.getAgeFromIntArray(ageInInt);
                currentAlbum.setStrBirthday(ageCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public int getCurrentState() {
        return currentState;
    }

    /**
     * Besides storing the state, shows the guide popup once per app version. The version that last
     * showed it is kept under GuideUseBabyAlbum with default -1, so on a fresh install any version
     * code above -1 qualifies.
     */
    public void setCurrentState(int currentState) {
        this.currentState = currentState;
        int currentVersionCode = ToolUtils.getVersionCode(mContext);

        int versionRecord = (Integer) JalvoraSharedPreference.getParam(mContext, "GuideUseBabyAlbum", -1);

        if (currentVersionCode > versionRecord) {
            // getCurrentState() is read again inside the runnable, so the state at run time
            // decides. Only normal, remind-upload and uploading states show the guide and record
            // the version; in other states the record stays old and a later setCurrentState call
            // tries again.
            final Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (mContext != null && !mContext.isFinishing()) {
                        if (!mContext.isDestroyed()) {
                            if (getCurrentState() == NORMAL_STATE || getCurrentState() == REMIND_UPLOAD_STATE || getCurrentState() == UPLOADING_STATE) {
                                initGuideBabyPopupWindow();
                                int profileHeight = profilePhoto.getHeight();
                                // A y offset of minus the photo height lines the popup's top up
                                // with the photo's top, so it sits over the photo instead of below
                                // it.
                                guidePopupWindow.showAsDropDown(profilePhoto, 0, -profileHeight);
                                if (guidePopupWindow.isShowing()) {
                                    darkenBackground(0.5f);
                                }
                                JalvoraSharedPreference.setParam(mContext, "GuideUseBabyAlbum", currentVersionCode);
                            }
                        }
                    }
                }
            };
            handler.postDelayed(runnable, 10);
        }
    }

    /**
     * 根据设备获取相册列表,根据tag(dbMtime) 与本地tag(dbMtime)进行比较
     * 如果相同,直接请求frame.
     * 不同,则更新本地数据,再请求frame
     */
    private void getBabyAlbumBeanList(boolean onResume) {
        KLog.e(tag, "getBabyAlbumBeanList(" + onResume + ")");

        // onResume is true when a cached list is already on screen; a failed request then only
        // shows a toast and keeps the cached view.
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP) + "/rest/1.1/album";
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "get_share_album_list");
        HSH100OKHttp.getInstance().get(url, params, new GsonResponseHandler<AllBabyAlbumBean>() {
            @Override
            public void onSuccess(int statusCode, AllBabyAlbumBean allBabyAlbumBean) {
                setFrom(0);
                checkAlbumListVersionDone = true;
                babyAlbumBeanList = allBabyAlbumBean.getBabyAlbumBeanList();
                KLog.e(tag, "babyAlbumBeanList.size() = " + babyAlbumBeanList.size());
                HSApplication.getInstance().setBabyAlbumBeanList(babyAlbumBeanList);
                h100Timestamp = allBabyAlbumBean.getH100Time();

                newDBMtime = allBabyAlbumBean.getDbMtime();
                dbMTime = newDBMtime;
                // Same dbMtime as the cached list: the list already shown from cache is current,
                // so only frames are requested, or the create reminder is shown when there are no
                // albums. babyAlbumBeanList still takes the server copy, but no index is
                // re-selected.
                if (newDBMtime == albumListMTime) {
                    if (babyAlbumBeanList.size() == 0) {
                        remindCreateState();
                    } else {
                        h100iLoadFrame(false, mode, albumID, frameMTime, fileTypeFilter);
                    }
                    return;
                } else {
                    HSApplication.getInstance().setBabyAlbumBeanList(babyAlbumBeanList);
                    // The list changed, so the cached row for this type is replaced with the new
                    // list and its dbMtime before the selection, switcher, header and state are
                    // rebuilt.
                    HSLocalDataSource.getInstance(mContext).deleteAlbumList(type);
                    HSAlbumListBean albumListBean = new HSAlbumListBean();
                    albumListBean.setType(type);
                    albumListBean.setDbMTime(dbMTime);
                    albumListBean.setContent(allBabyAlbumBean);
                    HSLocalDataSource.getInstance(mContext).saveAlbumList(albumListBean);

                    if (babyAlbumBeanList.size() == 0) {
                        remindCreateState();
                    } else {
                        /**
                         * 首次onResume时, 恢复上次浏览的相册; 否则沿用当前索引
                         */

                        if (onResumtTime == 1) {
                            BabyAlbumBean previousAlbum = getPreviousBrowsedAlbum();
                            int previousIndex = getCurrentIndex(previousAlbum, babyAlbumBeanList);
                            setCurrentBabyAlbumIndex(previousIndex);
                        } else {
                            // Later reloads keep the current index, limited to the last entry of
                            // the new list.
                            setCurrentBabyAlbumIndex(Math.min(currentBabyAlbumIndex, babyAlbumBeanList.size() - 1));
                        }
                        //设置popupWindow的Adapter
                        babyPopupWindowRecyclerViewAdapter.setBabyAlbumBeanList(babyAlbumBeanList, currentAlbum.getAlbumId());

                        updateBabyAlbumDisplay();


                        //如果当前相册图片数量为0张, 显示上传提示
                        if (currentAlbum.getCount() == 0) {
                            remindUploadState();
                            h100iLoadFrame(false, mode, albumID, frameMTime, fileTypeFilter);
                            //否则为normal状态, 并请求frame
                        } else {
                            normalState();
                            h100iLoadFrame(false, mode, albumID, frameMTime, fileTypeFilter);
                        }
                    }
                }
            }


            @Override
            public void onFailure(int statusCode, String error_msg) {

                // Failure handling depends on what is on screen. A load-fail screen is shown
                // again; from the loading screen the choice between fail, upload reminder and
                // normal is made from the data held so far, without a toast.
                if (getCurrentState() == LOAD_FAIL_STATE) {
                    loadFailState();
                    return;
                }

                if (getCurrentState() == LOADING_STATE) {
                    if (babyAlbumBeanList != null && babyAlbumBeanList.size() == 0) {
                        loadFailState();
                    } else if (currentAlbum != null && currentAlbum.getCount() == 0 || hasHeaderIdList.size() == 0) {
                        remindUploadState();
                    } else {
                        normalState();
                    }
                    return;
                }

                ToastUtil.showShortToast(R.string.load_data_fail);

                // With a cached list already showing, the toast is the only reaction.
                if (onResume) {
                    return;
                }

                if (babyAlbumBeanList != null && babyAlbumBeanList.size() > 0) {
                    KLog.e(tag, "请求失败 babyAlbumBeanList.size() = " + babyAlbumBeanList.size());
                    if (babyAlbumBeanList.size() == 0) {
                        remindCreateState();
                    } else {
                        /**
                         * 从创建相册返回时沿用当前索引, 否则切换到第一个相册
                         */

                        if (getFrom() == BabyAlbumBrowser.FROM_CREATE_ALBUM) {
                            setCurrentBabyAlbumIndex(currentBabyAlbumIndex);
                            setFrom(0);
                        } else {
                            setCurrentBabyAlbumIndex(0);
                        }

                        //设置popupWindow的Adapter
                        babyPopupWindowRecyclerViewAdapter.setBabyAlbumBeanList(babyAlbumBeanList, currentAlbum.getAlbumId());

                        updateBabyAlbumDisplay();


                        //如果当前相册图片数量为0张, 显示上传提示
                        if (currentAlbum.getCount() == 0) {
                            remindUploadState();
                        } else {
                            normalState();
                        }
                    }
                } else {
                    loadFailState();
                }
                // Marks the album list as not confirmed by the device.
                checkAlbumListVersionDone = false;

            }
        });
    }

    /**
     * Sizes and shows the album switcher over its anchor. One entry gets a 100 dp list, two or
     * more 150 dp, none 0; at density 2.0 that is 200 or 300 px. Showing with a y offset of minus
     * the anchor height puts the popup's top level with the anchor's top.
     */
    public void showAlbumListPopupWindow(View archorView) {

        int archorViewHeight = archorView.getHeight();
        // Measured with unspecified size so the content view has a measured size before the popup
        // is first shown. dx is only logged.
        changeBabyPopupWindow.getContentView().measure(0, 0);
        int popupWindowWidth = changeBabyPopupWindow.getContentView().getWidth();
        int archorViewWidth = archorView.getWidth();
        int dx = (popupWindowWidth - archorViewWidth) / 2;
        KLog.e("zyqPop", "popupWindowWidth : " + popupWindowWidth + " , " + "archorViewWidth : " + archorViewWidth + " , " + "dx : " + dx);
        if (babyPopupWindowRecyclerViewAdapter.getItemCount() == 1) {
            ViewGroup.LayoutParams layoutParams = changeBabyRecyclerView.getLayoutParams();
            layoutParams.height = dip2px(mContext, 100);
            changeBabyRecyclerView.setLayoutParams(layoutParams);
        } else if (babyPopupWindowRecyclerViewAdapter.getItemCount() > 1) {
            ViewGroup.LayoutParams layoutParams = changeBabyRecyclerView.getLayoutParams();
            layoutParams.height = dip2px(mContext, 150);
            changeBabyRecyclerView.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = changeBabyRecyclerView.getLayoutParams();
            layoutParams.height = 0;
            changeBabyRecyclerView.setLayoutParams(layoutParams);
        }
        changeBabyPopupWindow.showAsDropDown(archorView, 0, -archorViewHeight);
        // Rows are rebound every time the switcher opens.
        babyPopupWindowRecyclerViewAdapter.notifyDataSetChanged();
    }

    public FragmentOperation getFragmentOperation() {
        return fragmentOperation;
    }

    public void setFragmentOperation(FragmentOperation fragmentOperation) {
        this.fragmentOperation = fragmentOperation;
    }

    /**
     * Builds the album switcher once. Its adapter starts with the current babyAlbumBeanList and
     * later receives lists through setBabyAlbumBeanList together with the current album id.
     * Outside touches dismiss it; tapping the profile closes it, tapping an entry switches albums,
     * and the add button closes it and starts album creation.
     */
    private void initChangeBabyPopupWindow() {
        LayoutInflater inflater = mContext.getLayoutInflater();
        View contentView = inflater.inflate(R.layout.baby_album_change_baby_popupwindow, null);
        changeBabyPopupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        changeBabyPopupWindow.setBackgroundDrawable(new ColorDrawable());
        changeBabyPopupWindow.setOutsideTouchable(true);
        changeBabyRecyclerView = contentView.findViewById(R.id.baby_list);
        ImageView arrowDown = contentView.findViewById(R.id.add_baby);
        popupWindowProfile = contentView.findViewById(R.id.current_album_profile);
        popupWindowProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBabyPopupWindow.dismiss();
                isChangeBabyPopupShowing = false;
            }
        });
        popupWindowBabyName = contentView.findViewById(R.id.current_album_name);
        changeBabyRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        babyPopupWindowRecyclerViewAdapter = new ChangeBabyPopupWindowRecyclerViewAdapter(mContext, babyAlbumBeanList);
        changeBabyRecyclerView.setAdapter(babyPopupWindowRecyclerViewAdapter);
        babyPopupWindowRecyclerViewAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBabyPopupWindow.dismiss();
                isChangeBabyPopupShowing = false;
                // The tapped row is mapped back to babyAlbumBeanList by album id instead of using
                // the adapter position directly; when no id matches, the adapter position is kept.
                int position = changeBabyRecyclerView.getChildAdapterPosition(v);
                KLog.e("zyqPop", "babyRecycler.getChildAdapterPosition(v) = " + position);
                List<BabyAlbumBean> adapterBabyAlbumbeanList = babyPopupWindowRecyclerViewAdapter.getBabyAlbumBeanList();
                KLog.e("zyqPop", "babyPopupWindowRecyclerViewAdapter.getBabyAlbumBeanList().size() = " + adapterBabyAlbumbeanList.size());
                BabyAlbumBean babyAlbumBean = adapterBabyAlbumbeanList.get(position);
                for (int i = 0; i < babyAlbumBeanList.size(); i++) {
                    if (babyAlbumBeanList.get(i).getAlbumId().equals(babyAlbumBean.getAlbumId())) {
                        position = i;
                    }
                }
                // Tapping the album already shown only closes the switcher.
                if (position == currentBabyAlbumIndex) {
                    return;
                } else {
                    // frameChanged is reset so onLocalDataReceived and loadCategoryLocalData
                    // accept cached data for the new album again, and the fragment is told to
                    // refresh before the index moves.
                    frameChanged = false;
                    getFragmentOperation().fRefresh();
                    setCurrentBabyAlbumIndex(position);
                    babyPopupWindowRecyclerViewAdapter.setBabyAlbumBeanList(babyAlbumBeanList, currentAlbum.getAlbumId());

                    //更新宝宝头像, 生日, 姓名,共享人数
                    updateBabyAlbumDisplay();

                    //如果当前相册图片数量为0张, 显示上传提示
                    if (currentAlbum.getCount() == 0) {
                        remindUploadState();
                    } else {
                        normalState();
                    }

                    // The cached frame time for the new album is read first so it can go with the
                    // device request.
                    frameMTime = HSLocalDataSource.getInstance(null).getFrameMTime(HSH100Util.getType(HSFileManager.FileTypeFilter.BABY_ALBUM),
                            HSModeType.TimeMode.getModeType(), currentAlbum.getAlbumId());
                    h100iLoadFrame(false, mode, currentAlbum.getAlbumId(), frameMTime, fileTypeFilter);
                    // The previous album's slots and days are dropped. With cached frames (time 0
                    // or more) they are shown from local storage at once; otherwise the loading
                    // screen waits for the device reply.
                    headerIdList.clear();
                    mFrameList.clear();

                    if (frameMTime >= 0) {
                        h100iLoadLocal(false, HSModeType.TimeMode.getModeType(), currentAlbum.getAlbumId(), frameMTime, HSFileManager.FileTypeFilter.BABY_ALBUM);
                    } else {
                        loadingState();
                    }


                }
            }
        });
        arrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeBabyPopupWindow.dismiss();
                isChangeBabyPopupShowing = false;
                createBabyAlbum();
            }
        });
    }

    /**
     * Builds the guide bubble showing the current album's profile photo, so currentAlbum must be
     * set. It is not focusable but closes on an outside touch or a tap on itself.
     */
    private void initGuideBabyPopupWindow() {
        LayoutInflater inflater = mContext.getLayoutInflater();
        View contentView = inflater.inflate(R.layout.baby_album_guide_popupwindow, null, false);
        guidePopupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        guidePopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(android.R.color.transparent));

        guidePopupWindow.setFocusable(false);
        guidePopupWindow.setOutsideTouchable(true);
        CircleImageView circleImageView = contentView.findViewById(R.id.iv);
        String profileUrl = null;
        try {
            // The photo path is URL-encoded because it travels as the path query parameter of the
            // download URL.
            profileUrl = URLEncoder.encode(currentAlbum.getProfilePhotoUrl(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download" + "&album_id=" + currentAlbum.getAlbumId() + "&path=" + profileUrl;

        HSLoadCachePolicy.loadBabyIcon(mContext, currentAlbum, url, circleImageView);

        // Closing restores full window alpha and clears the dim flag that darkenBackground added.
        guidePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkenBackground(1f);
                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guidePopupWindow.isShowing()) {
                    guidePopupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Sets the alpha of the whole activity window: 0.5 while the guide shows, 1 to restore.
     * FLAG_DIM_BEHIND is added on each call and cleared by the guide's dismiss listener.
     */
    private void darkenBackground(Float alpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = alpha;
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mContext.getWindow().setAttributes(lp);
    }

    /**
     * Binds the header, reminder and special-layout views. It installs a header click listener on
     * mH100ImageAdapter, so the adapter must exist; initView creates it before calling this.
     */
    private void initBabyRealatedView() {
        remindCreateButton = mView.findViewById(R.id.remind_create_operate);
        remindCreateLayout = mView.findViewById(R.id.remind_create_layout);
        specialLayout = mView.findViewById(R.id.baby_album_special_layout);
        headerLayout = mView.findViewById(R.id.rl_baby_header);
        specialSwipeRefreshLayout = mView.findViewById(R.id.special_layout_swiperefresh_layout);
        // The special layout gets its own pull-refresh header and stays disabled until
        // remindUploadState or uploadingState enables it.
        specialSwipeRefreshLayout = initSwipeRefreshLayout(R.id.special_layout_swiperefresh_layout, 1);
        specialSwipeRefreshLayout.setEnabled(false);
        albumCover = mView.findViewById(R.id.baby_album_cover);
        babyName = mView.findViewById(R.id.baby_name);
        albumCover.setColorFilter(mContext.getResources().getColor(R.color.alpha_20_black));
        babyAge = mView.findViewById(R.id.baby_age);
        sharedPersonNum = mView.findViewById(R.id.shared_person_num);
        profilePhoto = mView.findViewById(R.id.profile_photo);
        profileContainer = mView.findViewById(R.id.profile_container);
        babyAlbumTips = mView.findViewById(R.id.baby_album_tips);
        babyAlbumOperation = mView.findViewById(R.id.baby_album_operate);
        // H90 和 H100 都支持

        if (HSH100Util.isSupportVersion(mContext, FileConstants.H100_AND_H90_VERSION__CODE)) {
            // Changing the cover offers phone photos or device photos. Both pickers start with
            // request code 10002, which onActivityResult passes to uploadUserIcon. The chosen
            // option is recognised by comparing the tapped button's text with the labels.
            albumCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String mSetAlbumCover = mContext.getString(R.string.set_album_cover);
                    final String mPhotoAlbum = mContext.getString(R.string.phone_photo);
                    final String mH100Album = StringDeviceUitl.getStringByDevice(R.string.h100_album, -1);
                    final String mCancel = mContext.getString(R.string.cancel);
                    final String[] mStrings = {mSetAlbumCover, mPhotoAlbum, mH100Album, mCancel};
                    DialogUtil.showOperateDialog(mContext, mStrings, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DialogUtil.dialog.dismiss();
                            String title = ((TextView) v).getText().toString();
                            if (title.equals(mPhotoAlbum)) {
                                Intent intent = new Intent(mContext, HSImageSelectActivity.class);
                                mContext.startActivityForResult(intent, 10002);
                            } else if (title.equals(mH100Album)) {
                                Intent intent = new Intent(mContext, HSImageCategoryActivity.class);
                                intent.putExtra("from", 1);
                                mContext.startActivityForResult(intent, 10002);
                            }

                        }
                    });
                }


            });
        }
        // The profile area toggles the switcher by asking the popup whether it is showing, and
        // keeps isChangeBabyPopupShowing in step for the header listener below, which toggles by
        // that flag.
        profileContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (changeBabyPopupWindow.isShowing()) {
                    KLog.e("zyqPop", "Popup SHOWING!!");
                    changeBabyPopupWindow.dismiss();
                    isChangeBabyPopupShowing = false;
                } else {
                    KLog.e("zyqPop", "NOTSHOWING!!");
                    showAlbumListPopupWindow(view);
                    isChangeBabyPopupShowing = true;
                }
            }
        });
        mH100ImageAdapter.setOnBabyHeaderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isChangeBabyPopupShowing) {
                    showAlbumListPopupWindow(view);
                    isChangeBabyPopupShowing = true;
                } else {
                    changeBabyPopupWindow.dismiss();
                    isChangeBabyPopupShowing = false;
                }
            }
        });
        // Looked up here because initProgressView, run at the end of initView, reads its child
        // views.
        llProgress = (LinearLayout) mView.findViewById(R.id.ll_progress);
    }

    /**
     * Plain title bar used by the loading, fail and create-reminder states; it is moved down by
     * the status bar height, and its back button finishes the activity.
     */
    private void initTitleLayout() {
        titleLayout = mView.findViewById(R.id.llTitle);
        ToolUtils.setMargins(titleLayout, 0, ToolUtils.getStatusBarHeight(mContext), 0, 0);
        back = mView.findViewById(R.id.base_act_left_img);
        browserTitle = mView.findViewById(R.id.base_act_center_title);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        });
    }

    /**
     * Inflates the layout and wires every view and listener. The order matters: the adapter must
     * exist before initBabyRealatedView and the adapter listeners, initDragSelect needs
     * recyclerView, and initProgressView needs llProgress from initBabyRealatedView.
     */
    protected void initView(HSFileManager.FileTypeFilter filter) {
        mView = mInflater.inflate(R.layout.baby_album_browser, null);
        rvContent = mView.findViewById(R.id.rv_content);
        mEditLayout = mView.findViewById(R.id.edit_header);
        // The edit header is moved down by the status bar height, as the toolbar gets top padding
        // of the same height below.
        ToolUtils.setMargins(mEditLayout, 0, ToolUtils.getStatusBarHeight(mContext), 0, 0);
        title = mView.findViewById(butterknife.R.id.title);
        toolTitle = mView.findViewById(R.id.tv_title);
        cancel = mView.findViewById(R.id.cancel);
        selectAll = mView.findViewById(R.id.select_all);
        cancel.setOnClickListener(clickListener);
        selectAll.setOnClickListener(clickListener);

        clContent = mView.findViewById(R.id.cl_content);
        collapsingToolbarLayout = mView.findViewById(R.id.collapsing_toolbar_layout);
        appBarLayout = mView.findViewById(R.id.app_bar_layout);
        // Lets onOffsetChanged fade the title and switch icons as the app bar collapses.
        appBarLayout.addOnOffsetChangedListener(this);
        floatingAddImg = mView.findViewById(R.id.floating_upload_img);
        floatingAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KLog.i("zyqqqq", "clicked");
                showUploadPopupWindow();
            }
        });


        toolbar = mView.findViewById(R.id.toolbar);
        albumMainActivity.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.item_whi_back);

        toolbar.inflateMenu(R.menu.menu);

        toolbar.setPadding(0, ToolUtils.getStatusBarHeight(mContext), 0, 0);
        collapsingToolbarLayout.setTitleEnabled(false);
        // The collapsing title is off; when collapsed the toolbar shows a white scrim.
        collapsingToolbarLayout.setContentScrimColor(mContext.getResources().getColor(R.color.white));

        recyclerView = mView.findViewById(R.id.recyclerview);
        mH100ImageAdapter = new BabyAlbumAdapter(mContext, headerIdList, isFromEdit);
        mH100ImageAdapter.setHasFooter(false);
        gridLayoutManager = new GridLayoutManager(mContext.getApplicationContext(), 4);
        // Day headers, headers and the footer span all 4 columns and images take 1, so rows hold 4
        // images. A day with 6 images gives a header row, then a row of 4 and a row of 2.
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mH100ImageAdapter.getItemViewType(position) == BabyAlbumAdapter.BABY_HEADER) {
                    return 4;
                }
                if (mH100ImageAdapter.getItemViewType(position) == BabyAlbumAdapter.FOOTER) {
                    return 4;
                }
                if (mH100ImageAdapter.getItemViewType(position) == BabyAlbumAdapter.HEADER) {
                    return 4;
                }
                return 1;
            }
        };
        spanSizeLookup.setSpanIndexCacheEnabled(true);
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        recyclerView.setHasFixedSize(true);

        // Hides the floating add button while the grid is dragged and shows it again at idle;
        // settling leaves it as it is.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                switch (newState) {
                    // 闲置中
                    case RecyclerView.SCROLL_STATE_IDLE:
                        floatingAddImg.setVisibility(View.VISIBLE);
                        break;
                    // 拖拽中
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        floatingAddImg.setVisibility(View.GONE);
                        break;
                    // 惯性滑过
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });

        // Change animations are turned off on the item animator, so cells updated by
        // notifyItemRangeChanged as images arrive redraw in place without the change crossfade.
        recyclerView.setLayoutManager(gridLayoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(mH100ImageAdapter);


        VerticalRecyclerViewFastScroller fastScroller = mView.findViewById(R.id.fast_scroller);


        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setPositionListener(this);
        // setOnScrollListener fills RecyclerView's single legacy listener slot, which is separate
        // from listeners added with addOnScrollListener, so the fast scroller and the other scroll
        // listeners all receive events.
        recyclerView.setOnScrollListener(fastScroller.getOnScrollListener());

        SectionTitleIndicator sectionTitleIndicator = (SectionTitleIndicator) mView.findViewById(R.id.fast_scroller_section_title_indicator);
        sectionTitleIndicator.setIndicatorTextColor(R.color.yahei);
        fastScroller.setSectionIndicator(sectionTitleIndicator);
        // Scroller positions go to onPosition, which requests days not loaded yet.
        fastScroller.setFromBaby(true);
        BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.al_cover_def);


        initBabyRealatedView();
        swipeRefreshLayout = initSwipeRefreshLayout(R.id.swipe_refresh, 0);


        llGetPicPro = (LinearLayout) mView.findViewById(R.id.ll_get_pic_pro);
        ivGetPicPro = (ImageView) mView.findViewById(R.id.iv_get_pic_pro);
        tvGetPicPro = (TextView) mView.findViewById(R.id.tv_get_pic_pro);

        // Image tap. Outside edit mode it publishes headerIdList and mFrameList to HSApplication
        // and opens the detail viewer at the tapped slot's index, 0 if it is not found. In edit
        // mode it toggles selection, skipping header rows, items the adapter reports through
        // isContinue and deleted items, then shows the selected count.
        mH100ImageAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = recyclerView.getChildAdapterPosition(v);
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                List<HSFileItemForOperation> mlist = mH100ImageAdapter.getItemList();

                if (!isEdit) {
                    if (mH100ImageAdapter.getHeaderPositionList().contains(position)) {
                        return;
                    }
                    HSApplication.getInstance().setItemForOperations(headerIdList);
                    HSApplication.getInstance().setmFrameList(mFrameList);
                    // Adapter positions include header rows, so the tapped item is found in
                    // headerIdList by search rather than by position.
                    int imgPosition = headerIdList.indexOf(mlist.get(position));

                    Intent intent;
                    intent = new Intent(mContext, HSNewImageDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", imgPosition < 0 ? 0 : imgPosition);
                    bundle.putBoolean("flag", true);
                    bundle.putBoolean("cloud", true);
                    bundle.putBoolean("isBabyAlbum", true);
                    bundle.putString("album_id", albumID);
                    bundle.putInt("device", R.string.h100);
                    intent.putExtras(bundle);
                    // The tapped cell's drawable goes to ShareImageHolder for the viewer's shared
                    // transition; clickTime is updated only when a viewer was started.
                    if (!ToolUtils.isFastDoubleClick(clickTime)) {
                        ImageView sharedImage = (ImageView) v.findViewById(R.id.iv_image);

                        Drawable sharedDrawable = sharedImage.getDrawable();
                        ShareImageHolder shareImageHolder = ShareImageHolder.getSharedImageHolder();

                        shareImageHolder.setSharedDrawable(sharedDrawable);

                        // Letv devices and API 21 start without the shared-element transition.
                        // Both paths use request code FROM_IMAGE_BROWSE (1212).
                        if (Build.BRAND.equals("Letv") || Build.VERSION.SDK_INT == 21) {
                            mContext.startActivityForResult(intent, FROM_IMAGE_BROWSE);
                        } else {
                            ActivityOptionsCompat options = ActivityOptionsCompat.
                                    makeSceneTransitionAnimation(mContext, sharedImage, "shared_image");
                            ActivityCompat.startActivityForResult(mContext, intent, FROM_IMAGE_BROWSE, options.toBundle());
                        }
                        clickTime = System.currentTimeMillis();
                    }
                } else {

                    if (mH100ImageAdapter.getHeaderPositionList().contains(position)) {
                        return;
                    }
                    HSFileItemForOperation fio = mH100ImageAdapter.getItemList().get(position);

                    if (mH100ImageAdapter.isContinue(fio.getFileItem())) return;

                    if (fio.isDeleted()) {
                        return;
                    }

                    fio.setSelected(!fio.isSelected());
                    mH100ImageAdapter.notifySingleItemChanged(position);
                    if (fio.isSelected())
                        HSApplication.getInstance().addFileItemForOperation(fio);
                    else
                        HSApplication.getInstance().removeFileItemForOperation(fio);
                    // The count in the title and the one reported upward come from the global
                    // selection, not from the adapter.
                    int dataSize = HSApplication.getInstance().getmDataForOperation().getFileItems().size();
                    title.setText(mContext.getString(R.string.selected) + "(" + dataSize + ")");
                    callBackViewChange.SendMessageSelectCount(dataSize);
                }
            }
        });

        // Long press turns on edit mode and anchors drag selection at the pressed position, then
        // toggles that item like a tap. A position past the end of the item list returns false and
        // changes nothing.
        mH100ImageAdapter.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = recyclerView.getChildAdapterPosition(v);
                if (position >= mH100ImageAdapter.getItemlist().size()) {
                    return false;
                }
                setEdit(true);

                touchListener.setStartSelectPosition(position);

                HSFileItemForOperation fio = mH100ImageAdapter.getItemList().get(position);
                if (fio.isDeleted()) {
                    return true;
                }
                fio.setSelected(!fio.isSelected());
                mH100ImageAdapter.notifySingleItemChanged(position);
                if (fio.isSelected())
                    HSApplication.getInstance().addFileItemForOperation(fio);
                else
                    HSApplication.getInstance().removeFileItemForOperation(fio);
                int dataSize = HSApplication.getInstance().getmDataForOperation().getFileItems().size();
                title.setText(mContext.getString(R.string.selected) + "(" + dataSize + ")");
                callBackViewChange.SendMessageSelectCount(dataSize);
                return true;
            }
        });

        // Pauses Glide while dragging and resumes it when settling or idle. At idle it also works
        // out which days are visible and, on the executor, requests image data for the first day
        // not requested yet.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                switch (newState) {
                    // 闲置中
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (Util.isOnMainThread() && !mContext.isFinishing()) {
                            if (!mContext.isDestroyed()) {
                                Glide.with(mContext).resumeRequests();
                            }
                        }
                        isSliding = false;
                        if (layoutManager instanceof LinearLayoutManager) {
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                            final int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                            // With a footer the last visible position is the footer itself, so one
                            // is subtracted.
                            int lastVisibleItemPosition = mH100ImageAdapter.isHasFooter() ?
                                    linearLayoutManager.findLastVisibleItemPosition() - 1 : linearLayoutManager.findLastVisibleItemPosition();
                            final List<HSFileItemForOperation> items = mH100ImageAdapter.getItemlist();
                            if (items == null || items.size() <= 0) {
                                return;
                            }

                            // 在后台线程计算可见区域, 请求尚未加载的frame数据
                            executorService.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // An item's headerId is used as the count of header rows
                                    // before it, and 0 marks a header row; a 0 at either end
                                    // therefore steps one position inward, and an out-of-range
                                    // step is caught and printed.
                                    int firstVisibleItemDate = items.get(firstVisibleItemPosition).getHeaderId();
                                    int lastVisibleItemDate = items.get(lastVisibleItemPosition).getHeaderId();
                                    if (firstVisibleItemDate == 0) {

                                        try {
                                            // 当第一个为Header时, firstVisibleItemPosition+1
                                            firstVisibleItemDate = items.get(firstVisibleItemPosition + 1).getHeaderId();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (lastVisibleItemDate == 0) {

                                        try {
                                            // 当最后一个为Header时, lastVisibleItemPosition-1
                                            lastVisibleItemDate = items.get(lastVisibleItemPosition - 1).getHeaderId();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Adapter position minus that header count gives the
                                    // headerIdList index. Example: a header at 0, three images at
                                    // 1 to 3 with headerId 1, a second header at 4, then an image
                                    // at 5 with headerId 2, which maps to index 3.
                                    if (headerIdList != null && lastVisibleItemPosition - lastVisibleItemDate < headerIdList.size() && lastVisibleItemPosition - lastVisibleItemDate >= 0
                                            && firstVisibleItemPosition - lastVisibleItemDate < headerIdList.size() && firstVisibleItemPosition - lastVisibleItemDate >= 0) {
                                        HSFileItemForOperation firstVisibleItem = headerIdList.get(firstVisibleItemPosition - firstVisibleItemDate);
                                        HSFileItemForOperation lastVisibleItem = headerIdList.get(lastVisibleItemPosition - lastVisibleItemDate);

                                        int firstFrameIndex = firstVisibleItem.getFrameListIndex();
                                        int lastFrameIndex = lastVisibleItem.getFrameListIndex();
                                        if (mFrameList.size() <= 0 || lastFrameIndex >= mFrameList.size()) {
                                            return;
                                        }
                                        // If the visible span lies in one day, that day is
                                        // requested unless already requested. Otherwise the first
                                        // unrequested day from firstFrameIndex up to, but not
                                        // including, lastFrameIndex is requested, and only that
                                        // one. Example: visible days 2 to 5 with 2 and 3 requested
                                        // loads from day 4's start index.
                                        if (firstFrameIndex == lastFrameIndex) {
                                            if (mFrameList.get(firstFrameIndex).isRequested()) {
                                                return;
                                            }

                                            loadCurrentData(mFrameList.get(firstFrameIndex).getStartIndex());
                                        } else {
                                            int index = firstFrameIndex;
                                            while (index < lastFrameIndex) {

                                                if (mFrameList.get(index).isRequested()) {
                                                    index++;
                                                    continue;
                                                }
                                                loadCurrentData(mFrameList.get(index).getStartIndex());

                                                break;
                                            }
                                        }
                                    }

                                }

                            });

                        }
                        break;
                    // 拖拽中
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        isSliding = true;
                        if (Util.isOnMainThread() && !mContext.isDestroyed()) {
                            Glide.with(mContext).pauseRequests();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        if (Util.isOnMainThread() && !mContext.isDestroyed()) {
                            Glide.with(mContext).resumeRequests();
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
        // In edit mode, records where a touch starts and, when the finger moves mostly sideways,
        // moves the drag-select anchor to the neighbouring cell. It returns false so the event
        // still reaches the grid and the drag listener.
        mH100ImageAdapter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = MotionEventCompat.getActionMasked(event);
                int position = recyclerView.getChildAdapterPosition(v);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (isEdit) {
                            downX = event.getX();
                            downY = event.getY();
                            bScroll = true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isEdit) {
                            // isLeft is true when the finger moved towards larger x; that case
                            // anchors at position - 1, the other at position + 1.
                            boolean isLeft = event.getX() - downX > 0 ? true : false;
                            float offsetX = Math.abs(event.getX() - downX);
                            float offsetY = Math.abs(event.getY() - downY);
                            if (offsetY == 0 && offsetX == 0) {

                            } else {
                                // At least 0.5 px vertical with at most 10 px horizontal counts as
                                // scrolling and keeps the anchor. Example: dx 4, dy 20 scrolls; dx
                                // 15, dy 20 moves the anchor.
                                if (offsetY >= 0.5 && offsetX <= 10) {
                                    bScroll = true;
                                } else {
                                    bScroll = false;
                                }

                                if (!bScroll) {
                                    int touchPosition = isLeft ? position - 1 : position + 1;
                                    touchListener.setStartSelectPosition(touchPosition);
                                }

                            }
                        }
                        break;
                }
                return false;
            }
        });

        initDragSelect();


        mLoadLayout = mView.findViewById(R.id.load_layout);
        mLoadTv = mView.findViewById(R.id.load_tv);
        mLoadImg = mView.findViewById(R.id.load_iv);
        // The loading and tip layers start hidden until a state method shows one.
        mLoadLayout.setVisibility(View.GONE);

        mLoadDataTipsLayout = mView.findViewById(R.id.ll_data_tips);
        imgLoadTip = mView.findViewById(R.id.data_tips_img);
        tvLoadTip = mView.findViewById(R.id.data_tips_txt);
        tvReload = mView.findViewById(R.id.data_tips_reload);
        mLoadDataTipsLayout.setVisibility(View.GONE);

        initChangeBabyPopupWindow();
        initTitleLayout();
        initProgressView();
    }

    /**
     * Finds the upload progress bar and its two texts inside llProgress, which
     * initBabyRealatedView has already bound.
     */
    private void initProgressView() {
        babyProgressbar = llProgress.findViewById(R.id.custom_baby_upload_progress);
        llProgress = llProgress.findViewById(R.id.ll_progress);
        tvUploadingTip = llProgress.findViewById(R.id.tv_uploading);
        tvUploadProgress = llProgress.findViewById(R.id.tv_upload_progress);
    }

    /**
     * Shows how much of the album's pending upload is done. Example: total 400, remaining 100
     * gives (400 - 100) / 400 = 0.75, shown as 75%. A total of 0 returns at once, before the
     * division; visibility is left to normalState and updateDbUploadingState.
     */
    private void showProgressUpload(String albumID) {
        KLog.e("zyqoptm", "showProgressUpload  start ");

        long remainSize = BabyUploadManager.getSizeRemainUploading(albumID);
        long totalSize = BabyUploadManager.getSizeAllRemainUploading(albumID);

        if (totalSize == 0) {
            return;
        }

        float progress = (float) (totalSize - remainSize) / totalSize;
        if (llProgress != null) {
            int currentProgress = (int) (progress * 100);
            tvUploadProgress.setText(currentProgress + "%");
            babyProgressbar.setProgress(currentProgress);
        }
    }

    /**
     * Clears the selection and registers as local data observer on every call. The first call
     * starts loading: with a cached list (time 0 or more) it sends the list request and shows the
     * cache without waiting for the reply; without one it shows loading first. Later calls act on
     * the static from set by onActivityResult.
     */
    @Override
    public void onResume() {
        KLog.e("zyqopt", "Browser onResume()  STart()");
        HSApplication.getInstance().clearFileItem();

        KLog.e("zyqopt", "进入BabyAlbumBrowser onResume的读取数据库初始化");
        localDataSource = HSLocalDataSource.getInstance(mContext);
        localDataSource.addContentObserver(this);

        if (onResumtTime == 0) {
            albumListMTime = HSLocalDataSource.getInstance(null).getAlbumListMTime(type);
            KLog.e("zyqopt", "albumListMTime = " + albumListMTime);

            if (albumListMTime >= 0) {
                KLog.e("zyqopt", "开始做相册列表请求");
                getBabyAlbumBeanList(true);
                KLog.e("zyqopt", "相册列表请求结束,开始加载本地数据");
                loadAlbumLocalData();
                KLog.e("zyqopt", "加载本地数据结束");

            } else {
                loadingState();
                getBabyAlbumBeanList(false);
            }
            // Incremented before the list reply can arrive, which is what the success handler's
            // first-load check relies on.
            onResumtTime++;
        } else {
            onResumtTime++;

            KLog.e("zyqopt", "当前Browser状态" + getFrom());

            // Returning from album creation or album settings (goActivity uses request code 1 for
            // both) refreshes the header and reloads the list, whose success resets from; returns
            // from upload or the viewer only reset it.
            switch (getFrom()) {
                case FROM_CREATE_ALBUM:
                    updateAlbumAge(h100Timestamp, currentAlbum);
                    updateBabyAlbumDisplay();
                    getBabyAlbumBeanList(false);
                    break;
                case FROM_UPLOAD_IMAGE:
                    setFrom(0);
                    break;
                case FROM_IMAGE_BROWSE:
                    setFrom(0);
                    break;

            }

        }

        callBackViewChange.shouldHideView(false);
        KLog.e("zyqopt", "Browser onResume()  end");

    }

    /**
     * Fades the toolbar title from transparent to black as the app bar collapses. scrollRange is
     * the app bar height minus the toolbar height, and fraction is -verticalOffset / scrollRange
     * rounded half up to 8 places. Example: range 400 and offset -100 give 0.25, a quarter of the
     * way to black.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int scrollRange = appBarLayout.getHeight() - toolbar.getHeight();
        int startColor = ContextCompat.getColor(mContext, R.color.transparent);
        int endColor = ContextCompat.getColor(mContext, R.color.black);
        KLog.e("onOffsetChanged", "verticalOffset：" + verticalOffset);
        // Pull-to-refresh is enabled only when the app bar is fully expanded (offset 0) and edit
        // mode is off.
        if (verticalOffset == 0 && !isEdit) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
        BigDecimal startDecimal = BigDecimal.valueOf(-verticalOffset);
        BigDecimal fractionDecimal = startDecimal.divide(new BigDecimal(scrollRange), 8, RoundingMode.HALF_UP);
        float fraction = fractionDecimal.floatValue();
        Integer color = (Integer) evaluator.evaluate(fraction, startColor, endColor);
        toolTitle.setTextColor(color);
        // Past half the range, dark back and menu icons are set and, outside edit mode, a white
        // status bar; below it, white icons and a transparent bar. isChanged limits the menu icon
        // change to one per crossing, while the back icon is set on every callback.
        if (-verticalOffset > scrollRange / 2) {
            if (isChanged) {
                toolbar.getMenu().getItem(0).setIcon(R.drawable.item_bla_more);
                isChanged = false;
            }
            toolbar.setNavigationIcon(R.drawable.item_bla_back);

            if (!isEdit) {
                StatusBarUtil.setStatusBarColor(mContext, R.color.white);
            }

        } else {
            if (!isChanged) {
                toolbar.getMenu().getItem(0).setIcon(R.drawable.item_whi_more);
                isChanged = true;
            }
            toolbar.setNavigationIcon(R.drawable.item_whi_back);

            if (!isEdit) {
                StatusBarUtil.transparencyBar(mContext);
            }
        }
    }

    /**
     * Leaves edit mode: empties the global selection and cloud data when they hold items,
     * deselects every item and resets the select-all label.
     */
    public void cancel() {
        if (HSApplication.getInstance().getmDataForOperation() != null && HSApplication.getInstance().getmDataForOperation().getFileItems().size() > 0) {
            HSApplication.getInstance().clearFileItem();
        }

        if (HSApplication.getInstance().getCloudData() != null && HSApplication.getInstance().getCloudData().size() > 0) {
            HSApplication.getInstance().clearCloudData();
        }
        setAllSelected(true, false);
        setEdit(false);
        isSelectAll = false;
        selectAll.setText(R.string.select_all);
    }

    /**
     * Shows the cached list at once on the first resume, reading the cached row synchronously. No
     * cached row returns unchanged; an empty list shows loading. Otherwise the last browsed album
     * is restored, and if it has images and cached frames, frames load from local storage; an
     * album with count 0 or no cached frames shows loading until the device replies.
     */
    private void loadAlbumLocalData() {
        KLog.e(tag, "loadAlbumLocalData");
        KLog.e("zyqoptm", "加载本地数据  0");

        AllBabyAlbumBean albumListBean = HSLocalDataSource.getInstance(null).getAlbumList(type);
        KLog.e("zyqoptm", "加载本地数据  1");

        if (albumListBean == null) {
            return;
        }
        babyAlbumBeanList = albumListBean.getBabyAlbumBeanList();

        KLog.e("zyqoptm", "加载本地数据  2");

        HSApplication.getInstance().setBabyAlbumBeanList(babyAlbumBeanList);

        KLog.e("zyqoptm", "加载本地数据  3");


        h100Timestamp = albumListBean.getH100Time();

        KLog.e("zyqoptm", "加载本地数据  4");

        if (babyAlbumBeanList == null || babyAlbumBeanList.size() == 0) {
            loadingState();
            return;
        }
        HSApplication.getInstance().setBabyAlbumBeanList(babyAlbumBeanList);
        KLog.e("zyqoptm", "加载本地数据  5");
        BabyAlbumBean previousAlbum = getPreviousBrowsedAlbum();
        KLog.e("zyqoptm", "加载本地数据  60");
        int previousIndex = getCurrentIndex(previousAlbum, babyAlbumBeanList);
        KLog.e("zyqoptm", "加载本地数据  61");


        setCurrentBabyAlbumIndex(previousIndex);

        KLog.e("zyqoptm", "加载本地数据  62");

        babyPopupWindowRecyclerViewAdapter.setBabyAlbumBeanList(babyAlbumBeanList, currentAlbum.getAlbumId());
        KLog.e("zyqoptm", "frameMTime = " + frameMTime);
        if (currentAlbum.getCount() == 0) {

            loadingState();
        } else {
            KLog.e("zyqoptm", "加载本地数据  7");
            frameMTime = HSLocalDataSource.getInstance(null).getFrameMTime(HSH100Util.getType(HSFileManager.FileTypeFilter.BABY_ALBUM),
                    HSModeType.TimeMode.getModeType(), albumID);
            KLog.e("zyqoptm", "加载本地数据  8");

            if (frameMTime >= 0) {
                KLog.e("zyqoptm", "加载本地数据  9");
                loadLocalFrameData();
                KLog.e("zyqoptm", "加载本地数据  10");
            } else {

                loadingState();
                return;
            }
        }

    }

    /**
     * Reads cached frames for the album straight from localDataSource, so onResume must have set
     * that field. The map holds slots under defaultList and days under frameList. Null drops the
     * frame and list caches and shows loading; a non-empty list posts the total count on EventBus,
     * passes both lists to HSDynamicDataManager and asks localDataSource.getList for the images.
     */
    @Override
    protected void h100iLoadLocal(boolean dataLoaded, int mode, String albumId, long dbMTime, HSFileManager.FileTypeFilter fileTypeFilter) {
        KLog.e(tag, "h100iLoadLocal");
        super.h100iLoadLocal(dataLoaded, mode, albumId, dbMTime, fileTypeFilter);
        this.mode = mode;
        this.dbMTime = dbMTime;
        this.albumID = albumId;
        int type = HSH100Util.getType(fileTypeFilter);
        // Replaces the fixed album-list type with the type of this filter, and later cache calls
        // in this class use it.
        this.type = type;
        KLog.e("jwfh100iLoadLocal", "开始");
        Map<String, ArrayList> localData = localDataSource.getFrame(type, mode, albumId);
        KLog.e("jwfh100iLoadLocal", "结束1 ");
        if (localData == null) {
            HSLocalDataSource.getInstance(mContext).deleteFrame(type, mode, albumId);
            HSLocalDataSource.getInstance(mContext).deleteList(type, mode, albumId);
            loadingState();
            return;
        }
        headerIdList = localData.get("defaultList");
        mFrameList = localData.get("frameList");
        KLog.e("jwfh100iLoadLocal", "结束2 ");
        if (headerIdList.size() > 0) {
            Map<String, Integer> totalMap = new HashMap<String, Integer>();
            totalMap.put("totalCount", headerIdList.size());
            EventBus.getDefault().post(totalMap);
            if (mDynamicDataManager == null) {
                // The manager is created once; later loads only hand it the new lists and album
                // id.
                mDynamicDataManager = new HSDynamicDataManager(headerIdList, mFrameList, 0);
                mDynamicDataManager.setOnDataHandled(this);
            }
            mDynamicDataManager.setmHeaderIdList(headerIdList);
            mDynamicDataManager.setmFrameList(mFrameList);
            mDynamicDataManager.setAlbumId(albumId);
            normalState();
            localDataSource.getList(type, mode, albumId);
        } else {
            loadingState();
        }
        mH100ImageAdapter.refresh(headerIdList, albumId);
        //保存数据到全局变量中
        HSApplication.getInstance().setmFrameList(mFrameList);
        HSApplication.getInstance().setAllItemForOperations(headerIdList);


    }

    public void setIsCustomAlbum(boolean isCustomAlbum) {
        this.isCustomAlbum = isCustomAlbum;
    }

    /**
     * Drag selection reports a start, an end and a selected flag; the adapter applies the range
     * and the title shows the global count. Reaching the full headerIdList size switches the
     * button to clear-all; falling below it does not switch it back here.
     */
    private void initDragSelect() {

        touchListener = new DragSelectTouchListener();
        recyclerView.addOnItemTouchListener(touchListener);
        touchListener.setSelectListener(new DragSelectTouchListener.onSelectListener() {
            @Override
            public void onSelectChange(int start, int end, boolean isSelected) {
                mH100ImageAdapter.selectRangeChange(start, end, isSelected);
                int dataSize = HSApplication.getInstance().getmDataForOperation().getFileItems().size();
                title.setText(mContext.getString(R.string.selected) + "(" + dataSize + ")");
                callBackViewChange.SendMessageSelectCount(dataSize);
                if (dataSize == headerIdList.size()) {
                    isSelectAll = true;
                    selectAll.setText(R.string.clear_all);
                }

            }
        });

    }

    /**
     * Marks a load as running before the base class sends the frame request.
     */
    @Override
    protected void h100iLoadFrame(final boolean isRefresh, final int mode, String albumID, long dbMTime, HSFileManager.FileTypeFilter fileTypeFilter) {
        KLog.e(tag, "h100iLoadFrame(" + isRefresh + ")");
        load = true;
        super.h100iLoadFrame(isRefresh, mode, albumID, dbMTime, fileTypeFilter);

    }

    /**
     * The albumId argument is not passed on; the current albumID field is used instead.
     */
    @Override
    protected void h100iLoadData(int sortMode, HSFileManager.FileTypeFilter filter, String albumId, HSFileItemForOperation start, HSFileItemForOperation end) {
        KLog.i(tag, "loadDat");
        super.h100iLoadData(sortMode, filter, this.albumID, start, end);
    }

    @Override
    public Boolean getEdit() {
        return isEdit;
    }

    /**
     * Applies edit mode to the adapter with a full refresh so every cell redraws its selection
     * state. Edit mode hides the toolbar and add button, shows the edit header, disables
     * pull-refresh and uses a white status bar; leaving it reverses each step with a transparent
     * bar.
     */
    @Override
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        mH100ImageAdapter.setEdit(isEdit);
        mH100ImageAdapter.refresh(headerIdList, albumID);
        if (isEdit) {
            swipeRefreshLayout.setEnabled(false);
            mEditLayout.setVisibility(View.VISIBLE);
            floatingAddImg.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);

            StatusBarUtil.setStatusBarColor(mContext, R.color.white);


        } else {
            swipeRefreshLayout.setEnabled(true);
            mEditLayout.setVisibility(View.GONE);
            floatingAddImg.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);

            StatusBarUtil.transparencyBar(mContext);

        }
    }

    /**
     * The first argument works inversely: isEdit becomes !isSelected, and each item not marked
     * deleted gets fromEdit as its selected flag. Example: (false, true) selects all those items
     * and puts them into the global selection; (true, false) deselects them and empties it. The
     * title and callback then show the resulting count.
     */
    @Override
    public void setAllSelected(boolean isSelected, boolean fromEdit) {
        isEdit = !isSelected;
        if (headerIdList != null) {
            List<HSFileItemForOperation> list = new ArrayList<HSFileItemForOperation>();
            for (int i = 0; i < headerIdList.size(); i++) {
                if (headerIdList.get(i).isDeleted()) {
                    continue;
                }
                headerIdList.get(i).setSelected(fromEdit);
                list.add(headerIdList.get(i));
            }
            if (isEdit)
            {
                HSApplication.getInstance().clearFileItem();
                HSApplication.getInstance().addFileItems(list);
            } else {
                HSApplication.getInstance().clearFileItem();
            }
            mH100ImageAdapter.notifyDataSetChanged();
        }
        int dataSize = HSApplication.getInstance().getmDataForOperation().getFileItems().size();
        title.setText(mContext.getString(R.string.selected) + "(" + dataSize + ")");
        callBackViewChange.SendMessageSelectCount(dataSize);
    }

    @Override
    public int getDataCount() {
        return headerIdList.size();
    }

    /**
     * Redraws the grid from the current slots; an empty list leaves the adapter untouched.
     */
    public void refresh() {
        if (headerIdList.size() == 0) {
            return;
        }
        mH100ImageAdapter.refresh(headerIdList, albumID);
    }

    /**
     * Requests frames again with dbMTime, the last value set by h100iLoadLocal, loadLocalFrameData
     * or the list reply.
     */
    public void refreshFrame() {
        h100iLoadFrame(false, mode, albumID, dbMTime, fileTypeFilter);
    }

    /**
     * Sets up a pull-refresh layout with the custom header. A pull requests frames with isRefresh
     * true and starts a looping animation; the frame callbacks stop it and clear isRefreshing.
     */
    private SuperSwipeRefreshLayout initSwipeRefreshLayout(int swipeRefreshLayoutID, int type) {
        SuperSwipeRefreshLayout swipeRefreshLayout = (SuperSwipeRefreshLayout) mView.findViewById(swipeRefreshLayoutID);
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                // The header text is count_tip formatted with the number of slots held now.
                String refreshText = String.format(mContext.getString(R.string.count_tip), headerIdList.size());
                textView.setText(refreshText);
                h100iLoadFrame(isRefreshing, mode, albumID, frameMTime, fileTypeFilter);
                imageView.setImageBitmap(null);
                imageView.setBackgroundResource(R.drawable.animation_refreshing_list);
                animaition = (AnimationDrawable) imageView.getBackground();
                animaition.setOneShot(false);
                if (animaition.isRunning()) {
                    animaition.stop();
                }
                animaition.start();
            }

            @Override
            public void onPullEnable(boolean enable) {
                String refreshText = String.format(mContext.getString(R.string.count_tip), headerIdList.size() == 0 ? 0 : headerIdList.size());
                textView.setText(refreshText);
                imageView.setImageBitmap(null);
                imageView.setBackgroundResource(R.drawable.translucent);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(enable ? R.mipmap.refresh_up : R.mipmap.refresh_down);
            }

            @Override
            public void onPullDistance(int distance) {
            }
        });
        return swipeRefreshLayout;
    }


    /**
     * Inflates a refresh header and stores its text and image in fields. Both layouts' listeners
     * write to those fields, which point at the header made last, the one for swipe_refresh.
     */
    private View createHeaderView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_swipe_refresh_header, null);
        textView = (TextView) view.findViewById(R.id.tv);
        String refreshText = mContext.getString(R.string.pull_to_refresh);
        textView.setText(refreshText);
        imageView = (ImageView) view.findViewById(R.id.iv);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.refresh_down);
        return view;
    }


    private void loadDataFail() {
        if (isRefreshing) {
            HSLongConnectOKHttp.getInstance().cancel();
            callBackViewChange.editDisable(false);

            swipeRefreshLayout.setRefreshing(false);
            if (animaition.isRunning()) {
                animaition.stop();
            }
        }
        load = false;
        isRefreshing = false;
        rvContent.setVisibility(View.GONE);
        specialLayout.setVisibility(View.GONE);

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
                getBabyAlbumBeanList(false);
                loadingState();
                rvContent.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadNoData() {
        isRefreshing = false;

        load = false;
        rvContent.setVisibility(View.GONE);
        specialLayout.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.load_no_data);
        tvLoadTip.setText(mContext.getString(R.string.load_no_data));
        callBackViewChange.setFileCount(0);
        tvReload.setVisibility(View.GONE);
    }

    /**
     * An empty slot list switches to the upload reminder; a non-empty one changes nothing.
     */
    @Override
    public void resetDataRefresh() {
        if (headerIdList != null && headerIdList.size() == 0) {
            remindUploadState();
        }
    }

    @Override
    public void goBack() {
        goBack = true;
    }

    /**
     * Stops observing local data and cancels pending local loads.
     */
    @Override
    public void setBackState() {
        isBacking = true;
        if (localDataSource != null) {
            localDataSource.removeContentObserver(this);
            localDataSource.cancel();
        }
    }

    /**
     * Ends all loading indicators and shows the grid and the special layout together.
     */
    public void LoadFinish() {
        load = false;
        swipeRefreshLayout.setRefreshing(false);
        specialSwipeRefreshLayout.setRefreshing(false);
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
        rvContent.setVisibility(View.VISIBLE);
        specialLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    /**
     * String events from EventBus, delivered on the main thread, update isH100Online:
     * changesuccess sets it, no_network_connect and h100_offline clear it, and changenetwork or
     * any other text has no effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(String event) {
        int action = -1;
        switch (event) {
            case "changenetwork":
                action = 0;
                break;
            case "changesuccess":
                action = 1;
                break;
            case "no_network_connect":
                action = 2;
                break;
            case "h100_offline":
                action = 3;
                break;
        }
        switch (action) {
            case 0:
                break;
            case 1:
                isH100Online = true;
                break;
            case 2:
            case 3:
                isH100Online = false;
                break;
        }
    }

    /**
     * Image data for a day range; replies for an album other than the current one are dropped.
     */
    @Override
    public void dataReceived(String albumId, ArrayList<HSFileItem> hsLocalImageBeen, int startDayIndex, int endDayIndex, boolean dataLoaded) {
        KLog.i(tag, "dataRe");
        if (albumId.equals(currentAlbum.getAlbumId()))
            insertData(false, hsLocalImageBeen, startDayIndex, endDayIndex, dataLoaded);

    }

    /**
     * Fills the image slots of days startDayIndex to endDayIndex with received items, on the
     * executor and locked on mContext, the same lock frameReceived takes to swap the lists. A day
     * index past the end of mFrameList discards the reply.
     */
    private void insertData(final boolean isLocal, final ArrayList<HSFileItem> imageBeens,
                            final int startDayIndex, final int endDayIndex, final boolean dataLoaded) {
        load = false;
        KLog.e(tag, imageBeens == null ? 0 : imageBeens.size() + " startDayIndex: " + startDayIndex + "  endDayIndex: " + endDayIndex);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mContext) {
                    KLog.i(tag, "insertData");
                    if (startDayIndex >= mFrameList.size() || endDayIndex >= mFrameList.size())
                        return;
                    // Example: days starting at 0 with count 5 and at 5 with count 3,
                    // startDayIndex 0 and endDayIndex 1 give start 0 and end 5 + 3 - 1 = 7.
                    int start = mFrameList.get(startDayIndex).getStartIndex();
                    int end = mFrameList.get(endDayIndex).getStartIndex() + mFrameList.get(endDayIndex).getCount() - 1;

                    if (imageBeens != null && imageBeens.size() > 0) {
                        for (int i = start; i < end + 1; i++) {
                            HSFileItemForOperation op = headerIdList.get(i);
                            long date = op.getDate();
                            for (int j = 0; j < imageBeens.size(); j++) {
                                // Each slot not yet loaded takes the first received item with the
                                // same date; the item is removed from imageBeens so it cannot fill
                                // a second slot.
                                if (op.isLoaded()) {
                                    continue;
                                }
                                if (date == imageBeens.get(j).getDate()) {
                                    op.setLoaded(true);
                                    op.setDeleted(false);
                                    op.setFileItem(imageBeens.get(j));
                                    KLog.e("babyAlbum", ""+imageBeens.get(j).getFileName()+ "-->" + imageBeens.get(j).getPicOrVid());
                                    imageBeens.remove(j);

                                    break;
                                }
                            }
                        }
                    }
                    // Adding a slot's headerId turns a slot index into an adapter position, which
                    // counts header rows too.
                    final int changeStart = headerIdList.get(start).getHeaderId() + start;
                    final int changeEnd = headerIdList.get(end).getHeaderId() + end;
                    // When the day range is complete, slots still without an item are marked
                    // deleted and the grid range is notified.
                    if (dataLoaded) {
                        for (int i = start; i < end + 1; i++) {
                            final HSFileItemForOperation op = headerIdList.get(i);
                            if (op.getFileItem() == null) {
                                op.setDeleted(true);
                            }
                        }
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KLog.e(tag, "runOnUIThread,mH100ImageAdapter.notifyItemRangeChanged");
                                mH100ImageAdapter.notifyItemRangeChanged(changeStart, changeEnd - changeStart + 2);
                            }
                        });
                    }

                    KLog.e(tag, "dataLoaded : " + dataLoaded + " , " + "isSliding : " + isSliding);
                    // Another notification is posted unless the user is dragging, so a complete
                    // range seen at rest is notified twice. The count passed is changeEnd -
                    // changeStart + 2.
                    if (!isSliding) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KLog.e(tag, "runOnUIThread,mH100ImageAdapter.notifyItemRangeChanged");
                                mH100ImageAdapter.notifyItemRangeChanged(changeStart, changeEnd - changeStart + 2);
                            }
                        });
                    }
                    // Complete ranges are marked requested so scrolling does not fetch them again;
                    // dataReceiveFailed clears the mark.
                    if (dataLoaded) {
                        for (int i = startDayIndex; i < endDayIndex + 1; i++) {
                            mFrameList.get(i).setRequested(true);
                        }
                    }
                }

            }
        });

    }

    /**
     * Clears the requested mark for the failed days of the current album so a later scroll or
     * fast-scroll position can request them again.
     */
    @Override
    public void dataReceiveFailed(String albumId, int startDayIndex, int endDayIndex) {
        KLog.e(tag, "dataFailed");
        if (albumId.equals(currentAlbum.getAlbumId())) {
            load = false;
            for (int i = startDayIndex; i < endDayIndex + 1; i++) {
                mFrameList.get(i).setRequested(false);
            }
        }
    }

    @Override
    public void queryFailed(boolean isLoadFinish) {

    }

    @Override
    public void queryMatched() {

    }

    @Override
    protected void refreshListAdapter() {

    }

    @Override
    protected void refreshGridAdapter() {

    }

    /**
     * Device frames for the current album. Under the mContext lock both lists are replaced and
     * refresh indicators stop. With slots, a stored count of 0 becomes 1 in the cache, the total
     * is posted, and image data is requested from slot 0. Without slots, a positive stored count
     * becomes 0 and the uploading or upload-reminder view is chosen. Lists then go to
     * HSApplication and the cached frame time is read again.
     */
    @Override
    public void frameReceived(String albumId, ArrayList<HSFileItemForOperation> headerIdList, ArrayList<HSFrameListBean> frameList) {

        if (!albumId.equals(currentAlbum.getAlbumId()))
            return;

        if (getCurrentState() == LOADING_STATE) {
            normalState();
        }

        synchronized (mContext) {
            KLog.e(tag, "FrameReceive");
            this.headerIdList = headerIdList;
            this.mFrameList = frameList;

            if (isRefreshing) {
                swipeRefreshLayout.setRefreshing(false);
                if (animaition.isRunning()) {
                    animaition.stop();
                }
                isRefreshing = false;
            }
            if (specialSwipeRefreshLayout.isRefreshing()) {
                specialSwipeRefreshLayout.setRefreshing(false);
            }

            if (this.headerIdList.size() > 0) {
                if (currentAlbum.getCount() == 0) {
                    currentAlbum.setCount(1);
                    updateCurrentAlbumInfomationToDatabase(currentAlbum.getAlbumId(), currentAlbum);
                }
                normalState();

                Map<String, Integer> totalMap = new HashMap<String, Integer>();
                totalMap.put("totalCount", this.headerIdList.size());
                EventBus.getDefault().post(totalMap);
                normalState();
                if (reqLocCalculator == null) {
                    reqLocCalculator = new HSReqLocCalculator(this.headerIdList, this.mFrameList, mode);
                } else {
                    reqLocCalculator.setmHeaderIdList(this.headerIdList);
                    reqLocCalculator.setmFrameList(this.mFrameList);
                    reqLocCalculator.setMode(mode);
                }
                loadCurrentData(0);
            } else {
                if (currentAlbum.getCount() > 0) {
                    currentAlbum.setCount(0);
                    updateCurrentAlbumInfomationToDatabase(currentAlbum.getAlbumId(), currentAlbum);
                }
                // UI更新状态
                updateDbUploadingState();
                KLog.e(tag, "FrameReceived,but Frame.size() = 0");
            }
            updateBabyAlbumDisplay();
            mH100ImageAdapter.refresh(this.headerIdList, albumID);

            if (isRefreshing) {
                swipeRefreshLayout.setRefreshing(false);
                if (animaition.isRunning()) {
                    animaition.stop();
                }
                isRefreshing = false;
            }
            //保存数据到全局变量中
            HSApplication.getInstance().setmFrameList(this.mFrameList);
            HSApplication.getInstance().setAllItemForOperations(headerIdList);
            // From here on cached image callbacks are ignored and the cached category loader
            // pauses.
            frameChanged = true;
            frameMTime = HSLocalDataSource.getInstance(null).getFrameMTime(HSH100Util.getType(HSFileManager.FileTypeFilter.BABY_ALBUM),
                    mode, albumID);
        }
    }

    /**
     * Frame request failed for the current album. A loading screen turns into the upload reminder;
     * a pull refresh simply stops. Otherwise an empty album shows a toast and a filled one
     * switches to normal and redraws the header.
     */
    @Override
    public void frameFailed(String albumId) {
        if (currentAlbum == null) {
            return;
        }
        if (!albumId.equals(currentAlbum.getAlbumId()))
            return;

        if (getCurrentState() == LOADING_STATE) {
            remindUploadState();
        }
        KLog.e(tag, "frameFailed");
        if (specialSwipeRefreshLayout.isRefreshing()) {
            specialSwipeRefreshLayout.setRefreshing(false);
        }
        if (isRefreshing) {
            swipeRefreshLayout.setRefreshing(false);
            if (animaition.isRunning()) {
                animaition.stop();
            }
            isRefreshing = false;
        } else {
            isRefreshing = false;
            if (headerIdList.size() <= 0) {
                if (getCurrentState() == LOADING_STATE) {
                    remindUploadState();
                }
                ToastUtil.showShortToast(R.string.load_data_fail);
            } else {
                if (getCurrentState() == LOADING_STATE) {
                    normalState();
                }
                updateBabyAlbumDisplay();
            }
        }
    }

    /**
     * The device confirmed frames for the current album, with frameChanged telling whether they
     * differ from the cache. Indicators stop, the cached frame time is read again, and the view
     * becomes normal, or uploading or upload reminder when no days are held.
     */
    @Override
    public void frameRefresh(String albumId, boolean frameChanged) {
        if (!albumId.equals(currentAlbum.getAlbumId()))
            return;

        KLog.e(tag, "frameRefresh ,frameChanged = " + frameChanged);
        if (isRefreshing) {
            swipeRefreshLayout.setRefreshing(false);
            if (animaition.isRunning()) {
                animaition.stop();
            }
            isRefreshing = false;
        }
        if (specialSwipeRefreshLayout.isRefreshing()) {
            specialSwipeRefreshLayout.setRefreshing(false);
        }
        this.frameChanged = frameChanged;
        frameMTime = HSLocalDataSource.getInstance(null).getFrameMTime(HSH100Util.getType(HSFileManager.FileTypeFilter.BABY_ALBUM),
                mode, albumID);
        if (mFrameList.size() == 0) {
            updateDbUploadingState();
        } else {
            normalState();
        }
    }

    /**
     * Called by HSDynamicDataManager with the first and last slot to load; it requests their
     * images and marks every day between their frames as requested.
     */
    @Override
    public void sendData(String albumId, HSFileItemForOperation start, HSFileItemForOperation end) {
        KLog.e(tag, "sendDatt");
        h100iLoadData(mode, fileTypeFilter, albumId, start, end);
        int startFrameIndex = start.getFrameListIndex();
        int endFrameIndex = end.getFrameListIndex();
        for (int i = startFrameIndex; i < endFrameIndex + 1; i++) {
            mFrameList.get(i).setRequested(true);
        }
    }

    /**
     * After a delete or remove, drops the affected slots from headerIdList, matched by date and
     * index, at most one slot per entry. Other operation types only reach the empty check, and an
     * empty list shows the upload reminder.
     */
    @Override
    public void sendOperateData(List<HSFileItemForOperation> list, String albumId, HSFileManager.FileOperationType operationType) {
        if ((operationType == HSFileManager.FileOperationType.DEL || operationType == HSFileManager.FileOperationType.REMOVE)
                && list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                HSFileItemForOperation operation = list.get(i);
                if (headerIdList != null && headerIdList.size() > 0) {
                    for (int j = 0; j < headerIdList.size(); j++) {
                        if (operation.getDate() == headerIdList.get(j).getDate()
                                && operation.getIndex() == headerIdList.get(j).getIndex()) {
                            headerIdList.remove(j);
                            break;
                        }
                    }
                }
            }
        }
        if (headerIdList != null && headerIdList.size() == 0) {
            remindUploadState();
        }
    }

    /**
     * A fast-scroller position is turned into a slot index (position minus header count) and then
     * into a day, which is requested if it is not yet. Example: position 5 with headerId 2 gives
     * slot 3.
     */
    @Override
    public void onPosition(int position) {
        List<HSFileItemForOperation> itemlist = mH100ImageAdapter.getItemlist();
        if (itemlist != null && itemlist.size() > 0) {
            int headerId = itemlist.get(position).getHeaderId();
            if (headerIdList != null) {
                int index = position - headerId;
                if (index < headerIdList.size() && index >= 0) {
                    int frameListIndex = headerIdList.get(index).getFrameListIndex();
                    if (!mFrameList.get(frameListIndex).isRequested()) {
                        loadCurrentData(index);
                    }
                }
            }
        }
    }

    /**
     * Writes the current album's name, age, shared member count, profile photo in the header and
     * switcher, and cover. Nothing happens without an album or once the activity is destroyed. The
     * toolbar title is reset to transparent and onOffsetChanged recolours it as the app bar moves.
     */
    @SuppressLint("NewApi")
    private void updateBabyAlbumDisplay() {

        if (currentAlbum == null || mContext.isDestroyed()) {
            return;
        }

        if (currentAlbum != null) {
            String profileUrl = null;
            try {
                profileUrl = URLEncoder.encode(currentAlbum.getProfilePhotoUrl(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download" + "&album_id=" + currentAlbum.getAlbumId() + "&path=" + profileUrl;

            HSLoadCachePolicy.loadBabyIcon(mContext, currentAlbum, url, profilePhoto);
            HSLoadCachePolicy.loadBabyIcon(mContext, currentAlbum, url, popupWindowProfile);
            babyName.setText(currentAlbum.getName());
            toolTitle.setText(currentAlbum.getName());
            toolTitle.setTextColor(mContext.getResources().getColor(R.color.transparent));
            popupWindowBabyName.setText(currentAlbum.getName());
            if (currentAlbum.getStrBirthday() != null) {
                babyAge.setText(currentAlbum.getStrBirthday());
            }
            sharedPersonNum.setText(String.format(mContext.getString(R.string.shared_member_account), "" + currentAlbum.getSharedNum()));

            if (Build.VERSION.SDK_INT >= 17/*android.os.Build.VERSION_CODES.JELLY_BEAN_MR1*/ && !mContext.isDestroyed()) {
                UserInfoManager.getInstance().showRectUserIcon(mContext, currentAlbum.getCoverUrl(), "album_id", currentAlbum.getAlbumId(), R.mipmap.al_cover_def, albumCover);
            }
        }
    }

    /**
     * No albums: the global index becomes -1, album content is hidden behind the title bar and the
     * create prompt, and the navigation buttons are hidden and disabled. The create button checks
     * the cached online flag when tapped, not when set up.
     */
    @Override
    public void remindCreateState() {
        HSApplication.getInstance().setCurrentBabyAlbumIndex(-1);
        KLog.e(tag, "进入 remindCreateState");

        remindCreateLayout.setVisibility(View.VISIBLE);
        remindCreateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isCreateAlbumOnline = (Boolean) SharedPreferencesUtil.getH100Param(mContext, "isOnline", false);
                if (isCreateAlbumOnline)
                    createBabyAlbum();
                else
                    ToastUtil.showShortToast(R.string.device_offline);

            }
        });
        setCurrentState(REMIND_CREATE_STATE);
        clContent.setVisibility(View.GONE);
        titleLayout.setVisibility(View.VISIBLE);
        browserTitle.setVisibility(View.VISIBLE);
        collapsingToolbarLayout.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.GONE);
        rvContent.setVisibility(View.GONE);

        specialLayout.setVisibility(View.VISIBLE);
        specialSwipeRefreshLayout.setEnabled(false);

        floatingAddImg.setVisibility(View.INVISIBLE);

        navigationBarSetting.setSelectItemEnabled(false);
        navigationBarSetting.setNavigationBarButtonsVisible(false);

    }

    /**
     * The album has no images: the header shows with the upload tip and the special layout with
     * pull-refresh replaces the grid. Item selection is disabled. The operate button gets its text
     * and listener but stays hidden, leaving the floating add button as the visible entry.
     */
    @Override
    public void remindUploadState() {

        KLog.e(tag, "进入 remindUploadState");

        setCurrentState(REMIND_UPLOAD_STATE);

        titleLayout.setVisibility(View.GONE);
        browserTitle.setVisibility(View.GONE);

        remindCreateLayout.setVisibility(View.GONE);
        clContent.setVisibility(View.VISIBLE);
        collapsingToolbarLayout.setVisibility(View.VISIBLE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.GONE);
        rvContent.setVisibility(View.GONE);
        specialLayout.setVisibility(View.VISIBLE);
        specialSwipeRefreshLayout.setEnabled(true);

        albumCover.setVisibility(View.VISIBLE);

        updateBabyAlbumDisplay();

        toolbar.setTitle("");
        babyName.setVisibility(View.VISIBLE);
        babyAge.setVisibility(View.VISIBLE);
        sharedPersonNum.setVisibility(View.VISIBLE);
        profilePhoto.setVisibility(View.VISIBLE);
        floatingAddImg.setVisibility(View.VISIBLE);

        String remindUploadText = String.format(mContext.getString(R.string.remind_upload_photo_message));
        babyAlbumTips.setText(remindUploadText);
        floatingAddImg.setVisibility(View.VISIBLE);
        babyAlbumOperation.setVisibility(View.GONE);
        babyAlbumOperation.setText(mContext.getText(R.string.add));
        babyAlbumOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUploadPopupWindow();
            }
        });

        navigationBarSetting.setSelectItemEnabled(false);
        navigationBarSetting.setNavigationBarButtonsVisible(true);

    }

    /**
     * Like the upload reminder but without the tip or add buttons; updateDbUploadingState chooses
     * it when the album has no images but uploads are pending.
     */
    @Override
    public void uploadingState(int state) {
        KLog.e(tag, "进入 uploadingState");
        setCurrentState(UPLOADING_STATE);

        titleLayout.setVisibility(View.GONE);
        browserTitle.setVisibility(View.GONE);

        remindCreateLayout.setVisibility(View.GONE);
        clContent.setVisibility(View.VISIBLE);
        collapsingToolbarLayout.setVisibility(View.VISIBLE);
        mLoadLayout.setVisibility(View.GONE);
        toolbar.setTitle("");
        mLoadDataTipsLayout.setVisibility(View.GONE);
        rvContent.setVisibility(View.GONE);
        specialLayout.setVisibility(View.VISIBLE);
        specialSwipeRefreshLayout.setEnabled(true);
        albumCover.setVisibility(View.VISIBLE);

        updateBabyAlbumDisplay();

        babyName.setVisibility(View.VISIBLE);
        babyAge.setVisibility(View.VISIBLE);
        sharedPersonNum.setVisibility(View.VISIBLE);
        profilePhoto.setVisibility(View.VISIBLE);

        babyAlbumOperation.setVisibility(View.GONE);

        navigationBarSetting.setSelectItemEnabled(false);
        navigationBarSetting.setNavigationBarButtonsVisible(true);
    }

    /**
     * Shows the grid below the album header and is the one state that enables item selection. The
     * upload bar shows only while the album still has bytes left to upload.
     */
    @Override
    public void normalState() {
        KLog.e(tag, "进入 normalState");

        setCurrentState(NORMAL_STATE);
        titleLayout.setVisibility(View.GONE);
        browserTitle.setVisibility(View.GONE);
        remindCreateLayout.setVisibility(View.GONE);
        clContent.setVisibility(View.VISIBLE);
        collapsingToolbarLayout.setVisibility(View.VISIBLE);
        toolbar.setTitle("");
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.GONE);
        rvContent.setVisibility(View.VISIBLE);
        specialLayout.setVisibility(View.GONE);

        updateBabyAlbumDisplay();

        navigationBarSetting.setSelectItemEnabled(true);
        navigationBarSetting.setNavigationBarButtonsVisible(true);


        if (BabyUploadManager.getSizeRemainUploading(albumID) == 0) {
            llProgress.setVisibility(View.GONE);
        } else {
            llProgress.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Hides everything but the title bar and the animated loading image, and disables editing.
     * Glide is skipped when the activity is finishing or destroyed.
     */
    @Override
    @SuppressLint("NewApi")
    public void loadingState() {
        setCurrentState(LOADING_STATE);
        titleLayout.setVisibility(View.VISIBLE);
        browserTitle.setVisibility(View.GONE);
        remindCreateLayout.setVisibility(View.GONE);
        clContent.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.GONE);
        callBackViewChange.editDisable(false);
        rvContent.setVisibility(View.GONE);
        specialLayout.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        if (mContext != null && !mContext.isFinishing()) {
            if (!mContext.isDestroyed()) {
                Glide.with(mContext).load(R.mipmap.loading).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
            }
        }
        floatingAddImg.setVisibility(View.GONE);
    }

    /**
     * Shows the failure tip; its reload button shows loading and requests the album list again.
     */
    @Override
    public void loadFailState() {
        setCurrentState(LOAD_FAIL_STATE);
        titleLayout.setVisibility(View.VISIBLE);
        browserTitle.setVisibility(View.GONE);
        remindCreateLayout.setVisibility(View.GONE);
        clContent.setVisibility(View.GONE);
        rvContent.setVisibility(View.GONE);
        toolbar.setTitle("");
        specialLayout.setVisibility(View.GONE);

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
                loadingState();
                getBabyAlbumBeanList(false);
                rvContent.setVisibility(View.VISIBLE);

            }
        });
        floatingAddImg.setVisibility(View.GONE);
    }

    /**
     * Opens the baby information screen with from 2, which also sends the current album id.
     */
    @Override
    public void gotoSettings() {
        goActivity(2);
    }

    /**
     * Works only when HSApplication holds at least one album. It stops observing local data and
     * cancels local loads before showing the upload menu, which is built once with tension 30 and
     * friction 6.5 and then reused.
     */
    @Override
    public void showUploadPopupWindow() {

        if (HSApplication.getInstance().getBabyAlbumBeanList() != null && HSApplication.getInstance().getBabyAlbumBeanList().size() > 0) {
            if (localDataSource != null) {
                localDataSource.removeContentObserver(this);
                localDataSource.cancel();
            }
            if (babyPopMenu == null) {
                BabyPopMenu.Builder builder = new BabyPopMenu.Builder()
                        .attachToActivity(mContext)
                        .tension(30.0)
                        .friction(6.5);

                babyPopMenu = new BabyPopMenu(builder);
                babyPopMenu.showBabyUpload();
            } else {
                babyPopMenu.showBabyUpload();
            }
        }
    }

    /**
     * On devices other than H90, firmware below V1.6.0 counts as old; a version that fails to
     * compare is printed and counts as not old. When getCreater() returns "0" on firmware that is
     * not old, deletion is refused with a toast; otherwise a confirm dialog names the album.
     */
    @Override
    public void deleteCurrentBabyAlbum() {
        boolean isOldSystemH100 = false;

        if (!StringDeviceUitl.isH90Device()) {
            HSDeviceBean deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
            if (deviceBean != null) {
                String version = deviceBean.getFirmwareVersion();
                try {
                    if (HSH100Util.compareVersion(version, "V1.6.0") < 0) {
                        isOldSystemH100 = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }


        if (currentAlbum.getCreater().equals("0") && !isOldSystemH100) {
            ToastUtil.showShortToast(mContext.getText(R.string.baby_album_no_delete_album_permission));
            return;
        }
        String deleteTip = mContext.getResources().getString(R.string.album_deleted_share_tip);
        String deleteAlbumTitle = mContext.getResources().getString(R.string.delete_album_title);
        deleteTip = String.format(deleteTip, currentAlbum.getName());
        deleteAlbumTitle = String.format(deleteAlbumTitle, currentAlbum.getName());
        new CustomDialog.Builder(mContext)
                .setMessage(deleteTip)
                .setTitle(deleteAlbumTitle)
                .setPositiveButton(mContext.getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        doDeleteCurrentBaybAlbumRequest();
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create().show();

    }

    /**
     * Reads the cached online flag at call time; offline shows a toast instead of opening the
     * creation screen.
     */
    @Override
    public void createBabyAlbum() {
        boolean isCreateAlbumOnline = (Boolean) SharedPreferencesUtil.getH100Param(mContext, "isOnline", false);
        if (isCreateAlbumOnline)
            goActivity(FROM_CREATE_ALBUM);
        else
            ToastUtil.showShortToast(R.string.device_offline);
    }

    /**
     * Every call uses request code FROM_CREATE_ALBUM, so onActivityResult and onResume treat
     * returns from creation and from settings alike; only from 2 adds the album id.
     */
    private void goActivity(int from) {
        Intent intent = new Intent(mContext, HSBabyInformationActivity.class);
        intent.putExtra("from", from);
        if (from == 2) {
            intent.putExtra("albumId", this.albumID);
        }
        mContext.startActivityForResult(intent, FROM_CREATE_ALBUM);
    }

    /**
     * A reply with code -3011 shows the no-permission toast; any other reply, including one whose
     * code is missing or unreadable, counts as success. Success posts a BabyEventInf with tag 324,
     * reloads the list, drops pending uploads and transfer tasks for the album and deletes its
     * cached frames and list.
     */
    private void doDeleteCurrentBaybAlbumRequest() {
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP) + "/rest/1.1/album";
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "delete_baby_album");
        params.put("album_id", currentAlbum.getAlbumId());
        HSH100OKHttp.getInstance().get(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                if (response.has("code")) {
                    try {
                        if (response.getInt("code") == -3011) {
                            ToastUtil.showShortToast(mContext.getText(R.string.baby_album_no_delete_album_permission));
                            return;
                        }
                    } catch (Exception e) {
                    }
                }
                ToastUtil.showShortToast(mContext.getText(R.string.delete_success));

                BabyEventInf babyEventInf = new BabyEventInf();
                babyEventInf.setInfoTag(324);
                EventBus.getDefault().post(babyEventInf);
                getBabyAlbumBeanList(false);
                BabyUploadManager.updateDeleteRemainTask(currentAlbum.getAlbumId());
                HSTransferTaskDao.getInstance().deleteAllBabyTaskByID(currentAlbum.getAlbumId());
                HSLocalDataSource.getInstance(mContext).deleteFrame(type, mode, albumID);
                HSLocalDataSource.getInstance(mContext).deleteList(type, mode, albumID);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e("zyqDele", error_msg + " " + statusCode);
                ToastUtil.showShortToast(R.string.delete_fail);
            }
        });
    }

    /**
     * Empty album: pending uploads give the uploading view with the progress bar, none give the
     * upload reminder without it.
     */
    private void updateDbUploadingState() {
        if (BabyUploadManager.getSizeRemainUploading(albumID) != 0) {
            uploadingState(0);
            llProgress.setVisibility(View.VISIBLE);
        } else {
            remindUploadState();
            llProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void removeSelectedPhotosFromCurrentBabyAlbum() {
        showConfirmRemoveDialog();
    }

    /**
     * The negative button, labelled delete, only closes the dialog; the positive button, labelled
     * remove, sends the request.
     */
    private void showConfirmRemoveDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);

        builder.setTitle("");
        builder.setMessage(mContext.getString(R.string.del_toast));
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.setNegativeButton(mContext.getString(R.string.delete), clickListener);
        DialogInterface.OnClickListener
                positiveClickListener
                = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doRemovePhotosRequest();
                dialog.dismiss();

            }
        };
        builder.setPositiveButton(mContext.getString(R.string.remove), positiveClickListener);
        builder.setCancleAble(true);
        builder.create().show();
    }

    /**
     * Builds the path list from the global selection, URL-encoding each file path; an item whose
     * path fails to encode is left out. The JSON body goes to remove_from_share_album, and success
     * reloads the album list, which leads to fresh frames.
     */
    private void doRemovePhotosRequest() {
        AlbumOperateBean operateBean = new AlbumOperateBean();
        for (HSFileItemForOperation operateItem : HSApplication.getInstance().getmDataForOperation().getFileItems()) {
            AlbumOperateBean.PathListBean pathListBean = new AlbumOperateBean.PathListBean();
            try {
                pathListBean.setPath(URLEncoder.encode(operateItem.getFileItem().getFilePath(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                continue;
            }
            operateBean.getPath_list().add(pathListBean);
        }

        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP) + "/rest/1.1/album";
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "remove_from_share_album");
        params.put("album_id", currentAlbum.getAlbumId());
        HSH100OKHttp.getInstance().post(mContext, url, params, new Gson().toJson(operateBean), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                getBabyAlbumBeanList(false);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                ToastUtil.showShortToast(R.string.delete_fail);
            }
        });


    }

    public LinearLayout getLlProgress() {
        return llProgress;
    }

    public void setLlProgress(LinearLayout llProgress) {
        this.llProgress = llProgress;
    }

    public BabyPopMenu getBabyPopMenu() {
        return babyPopMenu;
    }

    public void setBabyPopMenu(BabyPopMenu babyPopMenu) {
        this.babyPopMenu = babyPopMenu;
    }

    /**
     * Stores the request code and result in the statics for the next onResume. For request code 1,
     * result 1 selects the first album, and returned babyInfo is merged by album id into the list
     * and saved to the cache when it is the current album; the extra is removed after use.
     * Otherwise 10002 with RESULT_OK passes the picked path to uploadUserIcon.
     */
    protected void onActivityResult(int requestCode, int result, Intent back) {
        KLog.e(tag, "onA" + requestCode + " " + result);
        from = requestCode;
        resultCode = result;


        if (from == FROM_CREATE_ALBUM) {

            if (resultCode == 1) {
                if (babyAlbumBeanList.size() > 0) {
                    setCurrentBabyAlbumIndex(0);
                }
            }
            if (back == null) {
                return;
            }
            // back.getExtras() must hold babyInfo here; the name and birth are read right away.
            BabyInfo babyInfo = (BabyInfo) back.getExtras().get("babyInfo");
            KLog.e(tag, "babyInfo Name : " + babyInfo.getName() + ",Birth : " + babyInfo.getBirth());

            if (babyAlbumBeanList != null && babyAlbumBeanList.size() > 0) {
                for (BabyAlbumBean babyAlbumBean : babyAlbumBeanList) {
                    String albumId = babyAlbumBean.getAlbumId();
                    String contentID = babyInfo.getAlbum_id();

                    if (albumId.equals(contentID)) {
                        babyAlbumBean.setName(babyInfo.getName());
                        babyAlbumBean.setBirthday(babyInfo.getBirth());
                        babyAlbumBean.setProfilePhotoUrl(babyInfo.getPic_url2());

                        if (currentAlbum.getAlbumId().equals(babyAlbumBean.getAlbumId())) {
                            currentAlbum = babyAlbumBean;
                            updateCurrentAlbumInfomationToDatabase(currentAlbum.getAlbumId(), currentAlbum);
                        }
                    }
                }
            }
            back.removeExtra("babyInfo");


        } else {
            if (result == Activity.RESULT_OK) {
                if (requestCode == 10002) {
                    String path = (String) back.getSerializableExtra("data");
                    uploadUserIcon(path);
                }
            }
        }
    }

    /**
     * Sends the picked image as the album's new cover. An empty path, a missing file or an empty
     * gateway returns without a request. Both outcomes close the uploading dialog and delete the
     * file at FileConstants.tempPath; success stores the returned path as the cover URL and shows
     * it.
     */
    private void uploadUserIcon(String path) {
        if (ToolUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        String token = ToolUtils.getH100Token();
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        if (url == null || url.length() <= 0) {
            return;
        }
        DialogUtil.showUploadlingDialog(mContext, mContext.getString(R.string.uploading_album_cover));
        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        params.put("action", "set_share_album_cover");
        params.put("album_id", currentAlbum.getAlbumId());
        HSH100OKHttps.getInstance().upload(mContext, url + "/rest/1.1/album", params, file, new JsonResponseHandler() {


            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (DialogUtil.uploadingDialog.isShowing()) {
                    DialogUtil.uploadingDialog.dismiss();
                }
                File f = new File(FileConstants.tempPath);
                if (f != null && f.exists()) {
                    f.delete();
                }
                String backUrl = response.optString("path");
                if (Build.VERSION.SDK_INT >= 17/*android.os.Build.VERSION_CODES.JELLY_BEAN_MR1*/ && !mContext.isDestroyed()) {
                    currentAlbum.setCoverUrl(backUrl);
                    UserInfoManager.getInstance().showRectUserIcon(mContext, backUrl, "album_id", currentAlbum.getAlbumId(), R.mipmap.al_cover_def, albumCover);
                }

            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                File f = new File(FileConstants.tempPath);
                if (f != null && f.exists()) {
                    f.delete();
                }
                if (DialogUtil.uploadingDialog.isShowing()) {
                    DialogUtil.uploadingDialog.dismiss();
                }
                ToastUtil.showShortToast(R.string.album_cover_upload_fail);

            }

            @Override
            public void onProgressWithSpeed(long l, long l1, long l2) {

            }
        });

    }

    /**
     * The current album no longer exists on the device. It is removed from the list (an
     * out-of-range index is caught), the selection falls back to index 0, and the header and state
     * are rebuilt; an album with images has its frames requested with time -1. Cached frames and
     * list for albumID are deleted last.
     */
    @Override
    public void onAlbumDeleted() {
        LoadFinish();
        ToastUtil.showShortToast(mContext.getText(R.string.baby_album_doesnot_exit));
        int currentIndex = currentBabyAlbumIndex;
        currentBabyAlbumIndex = 0;
        if (babyAlbumBeanList != null) {
            try {
                babyAlbumBeanList.remove(currentIndex);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            HSApplication.getInstance().setBabyAlbumBeanList(babyAlbumBeanList);
        }
        if (babyAlbumBeanList == null || babyAlbumBeanList.size() == 0) {
            remindCreateState();
        } else {
            setCurrentBabyAlbumIndex(currentBabyAlbumIndex);
            babyPopupWindowRecyclerViewAdapter.setBabyAlbumBeanList(babyAlbumBeanList, currentAlbum.getAlbumId());

            //更新宝宝头像, 生日, 姓名,共享人数
            updateBabyAlbumDisplay();

            //如果当前相册图片数量为0张, 显示上传提示
            if (currentAlbum != null) {
                if (currentAlbum.getCount() == 0) {
                    remindUploadState();
                    //有图片则为normal状态, 并重新请求frame
                } else if (currentAlbum.getCount() > 0) {
                    normalState();
                    if (currentAlbum != null && currentAlbum.getAlbumId() != null) {
                        h100iLoadFrame(false, mode, currentAlbum.getAlbumId(), -1, fileTypeFilter);
                    }
                }

            }


        }

        HSLocalDataSource.getInstance(mContext).deleteFrame(type, mode, albumID);
        HSLocalDataSource.getInstance(mContext).deleteList(type, mode, albumID);
    }

    /**
     * 将当前浏览的相册保存到SP中
     */
    private void saveCurrentAlbumToSharedPreferences() {

        KLog.e("zyqoptm", "保存当前相册inde 0");
        // The whole current album is saved as JSON under babyAlbum plus the serial, in the file
        // named by the serial; commit writes before returning.
        Gson gson = new Gson();
        String jsonStr = gson.toJson(currentAlbum);
        editor.putString("babyAlbum" + HSDeviceInfo.CURRENT_SN, jsonStr);
        editor.commit();
        KLog.e("zyqSP", "SAVED JSON " + jsonStr);
        KLog.e("zyqoptm", "保存当前相册inde 1");

    }

    /**
     * 从SP中读取上次浏览的相册
     */
    private BabyAlbumBean getPreviousBrowsedAlbum() {
        // Reads the key written by saveCurrentAlbumToSharedPreferences; the result can be null,
        // which getCurrentIndex handles.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(HSDeviceInfo.CURRENT_SN, Context.MODE_PRIVATE);
        String jsonStr = sharedPreferences.getString("babyAlbum" + HSDeviceInfo.CURRENT_SN, "");
        KLog.e("zyqSP", "READ JSON FROM SP " + jsonStr);

        Gson gson = new Gson();
        return gson.fromJson(jsonStr, BabyAlbumBean.class);
    }

    /**
     * Index of the entry with the same album id as the saved album, or 0 when there is no saved
     * album, it has no id, or no entry matches. Example: a saved id equal to the third entry's
     * gives 2.
     */
    private int getCurrentIndex(BabyAlbumBean previousAlbum, List<BabyAlbumBean> adapterBabyAlbumbeanList) {
        if (previousAlbum == null) {
            return 0;
        }
        if (previousAlbum.getAlbumId() == null || previousAlbum.getAlbumId().equals("")) {
            return 0;
        }

        for (int i = 0; i < adapterBabyAlbumbeanList.size(); i++) {
            if (adapterBabyAlbumbeanList.get(i).getAlbumId().equals(previousAlbum.getAlbumId())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Replaces every cached entry with the given id by the changed album, then deletes the cached
     * row and saves it again with the current dbMTime.
     */
    private void updateCurrentAlbumInfomationToDatabase(String currentAlbumID, BabyAlbumBean changedBabyAlbumBean) {


        AllBabyAlbumBean albumListBean = HSLocalDataSource.getInstance(null).getAlbumList(type);

        if (albumListBean != null) {
            List<BabyAlbumBean> babyAlbumBeanList = albumListBean.getBabyAlbumBeanList();
            if (babyAlbumBeanList != null) {
                for (int i = 0; i < babyAlbumBeanList.size(); i++) {
                    if (babyAlbumBeanList.get(i).getAlbumId().equals(currentAlbumID)) {
                        babyAlbumBeanList.set(i, changedBabyAlbumBean);
                    }
                }
            }
        }
        HSLocalDataSource.getInstance(mContext).deleteAlbumList(type);
        HSAlbumListBean albumListBeans = new HSAlbumListBean();
        albumListBeans.setType(type);
        albumListBeans.setDbMTime(dbMTime);
        albumListBeans.setContent(albumListBean);
        HSLocalDataSource.getInstance(mContext).saveAlbumList(albumListBeans);
    }

    /**
     * Asynchronous counterpart of h100iLoadLocal used by the first resume; results arrive in
     * onFinish. Null drops the frame and list caches, sets dbMTime to 1 and shows loading. With
     * slots, the total is posted, the view becomes normal and cached images load; the adapter and
     * HSApplication get the lists in both non-null cases.
     */
    private void loadLocalFrameData() {
        KLog.e("jwfloadLocalFrameData", "开始1 ");
        HSFrameLocalData localData = new HSFrameLocalData();
        localData.setParams(type, mode, albumID).register(new HSFrameLocalDataListener("") {
            @Override
            public void onFinish(Map<String, ArrayList> localData) {
                if (localData != null) {
                    headerIdList = localData.get("defaultList");
                    mFrameList = localData.get("frameList");
                    // The calculator exists only after an earlier load and then just receives the
                    // new lists.
                    if (reqLocCalculator != null) {
                        reqLocCalculator.setmHeaderIdList(headerIdList);
                        reqLocCalculator.setmFrameList(mFrameList);
                    }
                } else {
                    HSLocalDataSource.getInstance(mContext).deleteFrame(type, mode, albumID);
                    HSLocalDataSource.getInstance(mContext).deleteList(type, mode, albumID);
                    dbMTime = 1;
                    loadingState();
                    return;
                }
                KLog.e("jwfh100iLoadLocal", "结束2 ");
                if (headerIdList.size() > 0) {
                    Map<String, Integer> totalMap = new HashMap<String, Integer>();
                    totalMap.put("totalCount", headerIdList.size());
                    EventBus.getDefault().post(totalMap);
                    normalState();
                    loadCategoryLocalData();
                } else {
                    loadingState();
                }
                mH100ImageAdapter.refresh(headerIdList, albumID);
                HSApplication.getInstance().setmFrameList(mFrameList);
                HSApplication.getInstance().setAllItemForOperations(headerIdList);
            }

            @Override
            public void onFailed() {
            }

        }).start();
    }

    /**
     * Loads cached image data into the current lists. Each progress call redraws the grid when the
     * range is in bounds. Once device frames arrived (frameChanged) the loader pauses itself; a
     * failure shows loading and requests data from the device starting at slot 0.
     */
    private void loadCategoryLocalData() {


        final HSCategoryLocalData categoryLocalData = new HSCategoryLocalData(mContext, headerIdList, mFrameList);
        categoryLocalData.setParams(type, mode, albumID).register(new HSCategoryLocalDataListener("") {
            @Override
            public void onProgress(int startIndex, int endIndex) {
                if (frameChanged) {
                    categoryLocalData.pause();
                }
                if (headerIdList.size() > 0 && startIndex < headerIdList.size() && endIndex < headerIdList.size()) {
                    mH100ImageAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailed() {
                loadingState();
                loadCurrentData(0);
            }
        }).start();
    }

    /**
     * Requests image data from the device starting at slot startIndex, giving the calculator the
     * current lists and mode; each progress call redraws the grid when the range is in bounds.
     */
    private void loadCurrentData(int startIndex) {
        if (reqLocCalculator == null) {
            reqLocCalculator = new HSReqLocCalculator(headerIdList, mFrameList, mode);
        } else {
            reqLocCalculator.setmHeaderIdList(headerIdList);
            reqLocCalculator.setmFrameList(mFrameList);
            reqLocCalculator.setMode(mode);
        }

        new HSCategoryData(mContext.getApplicationContext(), reqLocCalculator, headerIdList, mFrameList)
                .setParams(HSDeviceInfo.CURRENT_SN, fileTypeFilter, mode, albumID).setPosition(startIndex)
                .register(new HSCategoryDataListener("") {
                    @Override
                    public void onProgress(int startIndex, int endIndex) {
                        KLog.i("zyqbb", "startIndex = " + startIndex + " , " + "endIndex = " + endIndex);
                        KLog.i("zyqbb", headerIdList.size());
                        if (headerIdList.size() > 0 && startIndex < headerIdList.size() && endIndex < headerIdList.size()) {
                            mH100ImageAdapter.notifyDataSetChanged();
                        }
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

    @Override
    public boolean isRoot() {
        return true;
    }

    public void onDestroy() {


    }

    /**
     * Cached image data for the current lists is inserted like device data, but only until device
     * frames have arrived (frameChanged).
     */
    @Override
    public void onLocalDataReceived(boolean isLocal, ArrayList<HSFileItem> hsLocalImageBeen, int startDayIndex, int endDayIndex, boolean dataLoaded) {
        KLog.e(tag, "onLoaclDataReceived");
        if (!frameChanged) {
            insertData(isLocal, hsLocalImageBeen, startDayIndex, endDayIndex, dataLoaded);
        }
    }

    /**
     * No cached images: the loading screen shows and the dynamic data manager, if created, handles
     * data from slot 0.
     */
    @Override
    public void onNoLocalData() {
        KLog.e(tag, "onNoLoacalData");
        loadingState();
        if (mDynamicDataManager != null)
            mDynamicDataManager.handleData(0);
    }

    /**
     * Handles thumbnail conversion progress, holding only a weak reference to the browser. Message
     * 11 carries the state in arg1 and the percent as text in obj: state 1 shows the running
     * animation and percent and clears getPicProFinish; state 0 shows the finished banner once and
     * hides it after 3 seconds.
     */
    public class PicHandler extends Handler {
        private WeakReference<BabyAlbumBrowser> WeakReference;

        private PicHandler(BabyAlbumBrowser browser) {
            this.WeakReference = new WeakReference<>(browser);
        }

        @Override
        public void handleMessage(Message msg) {
            if (WeakReference.get() == null) {
                return;
            }
            switch (msg.what) {
                case 11: {
                    int state = msg.arg1;
                    // obj must be the text of an integer; Integer.valueOf throws otherwise.
                    int percent = Integer.valueOf(msg.obj.toString());

                    if (percent > picProgress) {
                        picProgress = percent;
                    }
                    if (state == 1) {
                        llGetPicPro.setVisibility(View.VISIBLE);
                        ivGetPicPro.setImageResource(0);
                        ivGetPicPro.setBackgroundResource(R.drawable.pic_loading);
                        //获取Anima
                        picProgressAnimation = (AnimationDrawable) ivGetPicPro.getBackground();
                        if (picProgressAnimation.isRunning()) {
                            picProgressAnimation.stop();
                        }
                        picProgressAnimation.start();
                        tvGetPicPro.setText(mContext.getString(R.string.get_thumb_convert_process) + " " + picProgress + " %");
                        SharedPreferencesUtil.setH100Param(mContext, "getPicProFinish", false);
                    } else if (state == 0) {
                        boolean getPicProFinish = (Boolean) SharedPreferencesUtil.getH100Param(mContext, "getPicProFinish", false);
                        if (getPicProFinish == false) {
                            llGetPicPro.setVisibility(View.VISIBLE);
                            ivGetPicPro.setImageResource(0);
                            ivGetPicPro.setBackgroundResource(R.mipmap.refresh_suc);
                            tvGetPicPro.setText(mContext.getString(R.string.get_thumb_convert_process_finish));

                            // Timer runs its task on its own thread, so hiding the banner is
                            // posted back with runOnUiThread.
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    mContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            llGetPicPro.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }, 3000);
                            // Further state-0 messages then skip the banner until a state-1
                            // message clears the flag.
                            SharedPreferencesUtil.setH100Param(mContext, "getPicProFinish", true);


                        }
                    }
                    break;
                }
            }
        }
    }
}
