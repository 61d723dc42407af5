/*
 * Shows the videos of a connected device in a two-column grid, acting as the passive view of a
 * VideoListContract presenter that it builds itself. onCreate reads the device index and device
 * list from the launching Intent, builds every view in initView, creates a VideoListPresenter over
 * a VideoDataRepository, and then calls presenter.start(). From then on the presenter drives the
 * screen back through the View callbacks, such as showLoadingData, onFrameReceived,
 * onDataReceived, showNoData, loadDataFail and the delete-dialog methods. Taps, long presses,
 * scroll states, sort choices and menu picks flow the other way into presenter methods. State
 * shared across these paths includes the sort mode (saved per device serial and mirrored in the
 * sort buttons, index bar and fast scroller), the isEdit flag that switches between browsing and
 * drag multi-select, and a horizontal play-history header that is reloaded whenever a "saveRecord"
 * string arrives on the EventBus.
 */
package com.jalvora.histor.h100.newVideo.videolist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.util.Util;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.VideoRecordBean;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.h100.newVideo.data.VideoDataRepository;
import com.jalvora.histor.h100.newVideo.data.adapter.FilteredVideoAdapter;
import com.jalvora.histor.h100.newVideo.data.adapter.NewVideoAdapter;
import com.jalvora.histor.h100.newVideo.data.adapter.VideoRecordAdapter;
import com.jalvora.histor.h100.newVideo.fiterwindow.VideoFilterWindow;
import com.jalvora.histor.h100.newVideo.helper.VideoRecordHelper;
import com.jalvora.histor.h100.newVideo.pullextand.ExtendListHeader;
import com.jalvora.histor.h100.newVideo.pullextand.PullExtendLayout;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.transferlist.internalcopy.HSUploadFileManager;
import com.jalvora.histor.ui.activities.HSOfflineDownloadActivity;
import com.jalvora.histor.ui.filebrowser.DragSelectTouchListener;
import com.jalvora.histor.ui.video.HSAPlayerActivity;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.HSDeleteDialog;
import com.jalvora.histor.ui.view.RenameDialog;
import com.jalvora.histor.ui.view.SuperSwipeRefreshLayout;
import com.jalvora.histor.ui.view.SupportPopupWindow;
import com.jalvora.histor.ui.view.UploadSpringPop.PopMenu;
import com.jalvora.histor.ui.view.UploadSpringPop.PopMenuItem;
import com.jalvora.histor.ui.view.UploadSpringPop.PopMenuItemListener;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.IndexBar;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.jalvora.histor.utils.AudioUtils;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.FileOperationUtil;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSWIFIUtil;
import com.jalvora.histor.utils.RegexUtil;
import com.jalvora.histor.utils.ShareAndDownloadFileUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StoreageHelper;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.UmAppUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoActivity extends Activity implements VideoListContract.View, IFileMoreOnClick {
    /**
     * Touch-down coordinates, recorded on ACTION_DOWN only in edit mode; ACTION_MOVE measures the
     * finger's travel against them to tell a vertical scroll from a sideways drag-select.
     */
    protected float downX = 0;
    protected float downY = 0;
    LinearLayout llMove3;
    TextView tvMove3;
    ImageView imgMove3;
    /**
     * True while the current edit-mode gesture counts as a scroll. ACTION_MOVE sets it to moveY >=
     * 0.5 && moveX <= 10, so it turns false once the finger moves more than 10 px sideways, and
     * that false value starts a drag selection.
     */
    protected boolean bScroll = true;
    LinearLayout llMore3;
    LinearLayout llCopy3;
    TextView tvCopy3;
    ImageView imgCopy3;
    LinearLayout llDwonLoad3;
    ImageView imgDwonLoad3;
    TextView tvDwonLoad3;
    TextView tvMore3;
    ImageView imgMore3;
    /**
     * Prefix of the shared-preferences key for the saved sort mode. HSDeviceInfo.CURRENT_SN is
     * appended on every read and write, so each device keeps its own mode under "video_sort_mode"
     * followed by its serial.
     */
    public static final String spName = "video_sort_mode";
    private final String tag = "zyqvideoMVP";
    /**
     * Set when the user starts dragging the list and cleared when scrolling goes idle.
     * onDataReceived skips notifyDataSetChanged while it is true, so data that arrives mid-drag is
     * only drawn on the next refresh.
     */
    private boolean isSliding = false;
    /**
     * Counts onResume calls. Only the first resume, while the value is still 0, schedules the
     * delayed hide of the index-bar scrollbar.
     */
    int onResumeTime = 0;
    /**
     * Set on an item's ACTION_UP when that touch closed the filter window, so the click that
     * follows is swallowed instead of opening the item. The click handler clears it, and so does
     * any new ACTION_DOWN or ACTION_MOVE.
     */
    private boolean ignoreClick = false;
    private Boolean load = false;
    /**
     * True from the start of a pull refresh until stopRefreshing or loadDataFail clears it.
     */
    private boolean isRefreshing = false;
    ImageView imgMore;
    HSDeleteDialog delDialog;
    TextView clearHistory;
    RecyclerView videoRecordRecyclerView;
    VideoRecordAdapter videoRecordAdapter;
    /**
     * Play-history entries shown in the header row. parseJasonToList replaces the whole reference,
     * and the header click handler always reads the current list by adapter position.
     */
    private List<VideoRecordBean> videoRecordBeanList;
    ExtendListHeader listHeader;
    /**
     * Drag-select helper attached to the grid. Its start position comes from a long press or from
     * a sideways move in edit mode, and its range callback marks items in the adapter.
     */
    protected DragSelectTouchListener touchListener;
    /**
     * Type filter handed to NewVideoAdapter when it is built; nothing in this class changes it
     * afterwards.
     */
    protected HSFileManager.FileTypeFilter fileTypeFilter = HSFileManager.FileTypeFilter.H_VIDEO;
    private FilteredVideoAdapter filteredVideoAdapter;
    private AnimationDrawable animaition;
    private View mLetterHintView;
    private PopupWindow mOperationInfoDialog;
    private RelativeLayout rlSortView;
    private View llRight;
    private boolean isEdit;
    /**
     * Current sort mode, as an HSModeType value. initFilterRelatedView loads it from preferences
     * and setMode overwrites it; on devices that are not version-supported, the sort buttons also
     * assign it directly.
     */
    int mode;
    private View mView;
    private View llContent;
    /**
     * Detects the end of a grid list. On each scroll-state change, if the last visible position
     * equals itemCount - 1 and at least one child is attached, it passes that last index to the
     * presenter. For example, with 20 items and item 19 on screen it calls
     * onRecyclerViewScrolledToBottom(19).
     */
    private RecyclerView.OnScrollListener filterModeOnScrollerListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            GridLayoutManager layoutManager = (GridLayoutManager) view.getLayoutManager();
            int itemCount = view.getAdapter().getItemCount();
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            int childCount = view.getChildCount();
            int lastPosition = itemCount - 1;
            // childCount > 0 rules out an empty list. There itemCount - 1 is -1, and
            // findLastVisibleItemPosition also returns -1 (RecyclerView.NO_POSITION), so the two
            // positions would match.
            if (lastVisiblePosition == lastPosition && childCount > 0) {
                KLog.e(tag, "滑动到了底部,应该加载更多");
                presenter.onRecyclerViewScrolledToBottom(lastPosition);
            }
        }
    };
    // 默认设备所在的下标
    private int currentDevice;
    /**
     * Device list taken from the Intent's "mDeiviceList" extra. It is null when the extra is
     * absent, and the presenter reads it through getDeDeiviceList.
     */
    private ArrayList<Integer> mDeiviceList;

    private TextView selectall;
    private TextView cancel;
    private ImageView mMusic;
    private RelativeLayout mSelectHeader;
    private RelativeLayout mTitleHeader;
    private LayoutInflater mInflater;
    private RecyclerView rvExtendHeader;
    /**
     * Label and icon inside the swipe-refresh header. createHeaderView assigns them, and the pull
     * callbacks swap their text and images as the pull moves through its stages.
     */
    private TextView textView;
    private ImageView imageView;
    private RelativeLayout mLoadLayout;
    private ImageView mLoadImg;
    private TextView mLoadTv;


    // empty
    private RelativeLayout mLoadDataTipsLayout;
    private ImageView imgLoadTip;
    private TextView tvLoadTip;
    private TextView tvReload;


    private ImageView search;
    private RelativeLayout filterSort;
    private TextView tvFilterVideo;
    private TextView tvSortByTime;
    private TextView tvSortByName;
    private TextView tvFileType;
    /**
     * Filter and sort popup. Its select listener is the presenter itself, and several touch
     * handlers close it before doing anything else.
     */
    VideoFilterWindow videoFilterWindow;
    private SupportPopupWindow sortPop;
    private View sortView;
    private Activity mContext;
    private IndexBar indexBar;
    private TextView selectcount;
    /**
     * Created in initView and set to null in onDestroy. Listeners that may fire late therefore
     * check it for null before calling it.
     */
    VideoListContract.Presenter presenter;
    private PopupWindow moreOperatePop;
    private TextView mBack;
    private PullExtendLayout pullExtendLayout;
    private ExtendListHeader extendHeader;
    /**
     * Kept disabled from creation onward, and disabled again on entering edit mode; refresh by
     * pulling normally goes through pullExtendLayout's own listener.
     */
    SuperSwipeRefreshLayout swipeRefreshLayout;

    private VerticalRecyclerViewFastScroller fastScroller;
    private TextView tvTitle;
    private RecyclerView recyclerView;
    /**
     * Main grid adapter. It is given presenter.getData() and is refreshed together with the isEdit
     * flag whenever the edit state changes or a new frame of data arrives.
     */
    private NewVideoAdapter mH100IBaseAdapter;
    private String newName;
    private PopMenu mPopMenu;
    LinearLayout llNewVerticalOperation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        KLog.e(tag, "onCreate");
        ButterKnife.bind(this);
        // Registered before any event can arrive, so onMainThread sees "saveRecord" posts.
        // onDestroy unregisters it, so the bus holds no reference to this activity after it is
        // destroyed.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        // Index of the current device. It defaults to 0 when the extra is missing,
        // getAimDeviceType returns it, and showRenameFileDialog compares it with R.string.h100
        // before sending a rename.
        currentDevice = intent.getIntExtra("currentItem", 0);
        mDeiviceList = intent.getIntegerArrayListExtra("mDeiviceList");
        // Starts as an empty list; initListHeaderRelatedView then replaces it with the stored
        // history.
        videoRecordBeanList = new ArrayList<>();
        // initView has to run before presenter.start(), because the presenter is created inside
        // initView.
        initView();
        presenter.start();
        new Handler();
        HSH100Util.offlineToast(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        KLog.e(tag, "onNewIntent");
    }

    @Override
    protected void onResume() {
        super.onResume();
        KLog.e(tag, "onResume");
        MobclickAgent.onResume(this);
        HSOfflineDownloadActivity.jumpToBtByClipboard(VideoActivity.this);
        // Refreshes the background-music icon. The next statement casts the presenter to
        // ShareAndDownloadFileUtil.onShouldQuitEditModeListener, so the presenter must implement
        // that interface or every resume throws a ClassCastException.
        isPlayingMusic();
        ((ShareAndDownloadFileUtil.onShouldQuitEditModeListener) presenter).onFileActivityCancel();
        //onResume，控制滚动条隐藏
        if (onResumeTime == 0) {
            // The index bar is only visible in the two name modes. In those modes the first resume
            // hides its scrollbar after 2000 ms.
            if (mode == HSModeType.NameMode.getModeType() || mode == HSModeType.NameModeReverseOrder.getModeType()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        indexBar.hideScrollbar();
                    }
                }, 2000);
            }
        }
        onResumeTime++;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(String event) {
        // Only the "saveRecord" string is handled; any other String posted on the bus is ignored.
        // The history is read again from storage, and the header is shown with the fresh list or
        // hidden when no records remain.
        if ("saveRecord".equals(event)) {
            // 更新UI
            parseJasonToList();
            if (videoRecordBeanList != null && videoRecordBeanList.size() > 0) {
                listHeader.setRecord(true);
                videoRecordAdapter.refresh(videoRecordBeanList);
            } else {
                listHeader.setRecord(false);
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop() runs before the reference is cleared, so the presenter can release its work while
        // this view still exists.
        if (presenter != null) {
            presenter.stop();
            presenter = null;
        }
        EventBus.getDefault().unregister(this);
    }


    /**
     * Activity结果返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        KLog.i("zyqUtil", "");
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on unchanged, and the presenter decides what to do from requestCode.
        presenter.onViewActivityForResult(requestCode, resultCode, data);

    }

    private void initView() {
        mInflater = LayoutInflater.from(this);
        mContext = this;
        mView = mInflater.inflate(R.layout.new_video_activity, null);
        // A touch anywhere on the root view first closes an open filter window and consumes that
        // touch. Otherwise it returns false, so normal handling goes on.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KLog.i(tag, "Activity root View onTouchEvent");
                if (videoFilterWindow != null && videoFilterWindow.isShowing()) {
                    videoFilterWindow.dismiss();
                    return true;
                }

                return false;
            }
        });
        setContentView(mView);
        llContent = mView.findViewById(R.id.ll_content);
        llContent.setVisibility(View.VISIBLE);
        initLoadingDataView();
        // Right after the content is made visible, showLoadingData hides it again and shows the
        // loading GIF until the presenter reports data or an empty or failed state.
        showLoadingData();
        VideoDataRepository repository = new VideoDataRepository(this);
        // The presenter must exist before the init methods below, which pass it as a listener and
        // read presenter.getData().
        presenter = new VideoListPresenter(repository, this);
        // Order matters here. initFilterRelatedView loads mode and builds videoFilterWindow, and
        // initRecyclerViewRelatedView then passes that window to the pull layout and calls
        // setMode(mode). initSwipeRefreshLayout, inside it, must also run before createHeaderView
        // uses swipeRefreshLayout.
        initFilterRelatedView();


        initRecyclerViewRelatedView();

        initTopTitleView();
        initTopTitleMoreView();
        initUploadFilePopupMenu();
        initBottomBar();
        initDeleteDialog();
        initListHeaderRelatedView();
        isPlayingMusic();

    }

    /**
     * Lets AudioUtils decide whether mMusic is shown. It is called at the end of initView and on
     * every resume, so the icon follows background playback.
     */
    private void isPlayingMusic() {
        AudioUtils.showBackgroundMusicIcon(this, mMusic);
    }


    /**
     * 头部，播放记录相关配置
     */
    private void initListHeaderRelatedView() {
        listHeader = (ExtendListHeader) findViewById(R.id.extend_header);
        clearHistory = listHeader.getTvClearHistory();
        clearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KLog.e("zyqpl", "清除历史记录按钮被点击了");
                // Deletes every stored record and hides the header. videoRecordBeanList and the
                // adapter keep their old contents until the next "saveRecord" event reloads them.
                VideoRecordHelper.deleteAll(VideoActivity.this);
                listHeader.setRecord(false);
            }
        });
        videoRecordRecyclerView = listHeader.getRecyclerView();

        parseJasonToList();

        // The header is shown only when at least one record exists; a null result from obtainAll
        // counts as empty.
        if (videoRecordBeanList != null && videoRecordBeanList.size() > 0) {
            listHeader.setRecord(true);
        } else {
            listHeader.setRecord(false);
        }
        videoRecordAdapter = new VideoRecordAdapter(getContext(), videoRecordBeanList);
        videoRecordRecyclerView.setAdapter(videoRecordAdapter);

        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        videoRecordRecyclerView.setLayoutManager(manager);
        videoRecordAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KLog.e("zyqpl", "头部item被点击");
                // getChildAdapterPosition maps the tapped card back to its index in
                // videoRecordBeanList.
                int position = videoRecordRecyclerView.getChildAdapterPosition(v);
                VideoRecordBean bean = videoRecordBeanList.get(position);
                Intent intent = new Intent(VideoActivity.this, HSAPlayerActivity.class);
                // The player opens with the stored file item, plus a flag marking it as launched
                // from the history row.
                intent.putExtra("singleFileItem", bean.getFileItem());
                intent.putExtra("isFromVideoRecord", true);
                startActivity(intent);
            }
        });
    }


    private void initFilterRelatedView() {
        // The saved mode is read per device serial and defaults to 0 when nothing has been stored
        // yet.
        mode = (Integer) SharedPreferencesUtil.getH100Param(HSApplication.getContext(), spName + HSDeviceInfo.CURRENT_SN, 0);
        filterSort = (RelativeLayout) findViewById(R.id.filter_sort);

        videoFilterWindow = new VideoFilterWindow(getContext(), mode);
        // This cast requires the presenter to implement VideoFilterWindow.OnSelectListener.
        videoFilterWindow.setOnSelectListener((VideoFilterWindow.OnSelectListener) presenter);
        tvFilterVideo = (TextView) findViewById(R.id.tv_filter);


        tvFilterVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoFilterWindow.showWindow(0, v);


            }
        });
        tvSortByTime = (TextView) findViewById(R.id.tv_sort_time);
        tvSortByName = (TextView) findViewById(R.id.tv_sort_name);

        tvSortByTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sort presses are ignored while the device is offline.
                if (HSH100Util.isOffline(mContext)) return;
                // Version-supported devices get a toggle. Pressing time sort while mode is
                // TimeMode saves TimeModeOrder and shows the up arrow; from any other mode it
                // saves TimeMode with the down arrow. This branch does not assign mode, so the
                // next press compares against whatever setMode last stored.
                if (HSH100Util.isSupportVersion(mContext, "V1.26.5")) {
                    if (mode == HSModeType.TimeMode.getModeType()) {
                        SharedPreferencesUtil.setH100Param(HSApplication.getContext(), spName + HSDeviceInfo.CURRENT_SN, HSModeType.TimeModeOrder.getModeType());
                        videoFilterWindow.setRecordMode(HSModeType.TimeModeOrder.getModeType());
                        Drawable timeUp = getResources().getDrawable(R.drawable.sort_time_up);
                        timeUp.setBounds(0, 0, timeUp.getMinimumWidth(), timeUp.getMinimumHeight());
                        tvSortByTime.setCompoundDrawables(timeUp, null, null, null);
                    } else {
                        SharedPreferencesUtil.setH100Param(HSApplication.getContext(), spName + HSDeviceInfo.CURRENT_SN, HSModeType.TimeMode.getModeType());
                        videoFilterWindow.setRecordMode(HSModeType.TimeMode.getModeType());
                        Drawable timeDown = getResources().getDrawable(R.drawable.sort_time_down);
                        timeDown.setBounds(0, 0, timeDown.getMinimumWidth(), timeDown.getMinimumHeight());
                        tvSortByTime.setCompoundDrawables(timeDown, null, null, null);
                    }
                } else {
                    // Devices that are not version-supported get no toggle and no saved
                    // preference: mode is set to TimeMode directly.
                    mode = HSModeType.TimeMode.getModeType();
                    videoFilterWindow.setRecordMode(HSModeType.TimeMode.getModeType());
                }


                //选择. 切换 排序方式，更改图标
                Drawable nameUp = getResources().getDrawable(R.drawable.sort_name_up);
                // The name button goes back to its default up icon, so only the active sort shows
                // a chosen direction.
                nameUp.setBounds(0, 0, nameUp.getMinimumWidth(), nameUp.getMinimumHeight());
                tvSortByName.setCompoundDrawables(nameUp, null, null, null);
                tvSortByTime.setSelected(true);
                tvSortByName.setSelected(false);
                // onSelect runs last, after the window's record mode, the icons and the selected
                // states are all set.
                videoFilterWindow.onSelect();

            }
        });

        tvSortByName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HSH100Util.isOffline(mContext)) {
                    return;
                }
                // Name sort toggles the same way: from NameMode it saves NameModeReverseOrder with
                // the down icon, and from any other mode it saves NameMode with the up icon.
                if (HSH100Util.isSupportVersion(mContext, "V1.26.5")) {
                    if (mode == HSModeType.NameMode.getModeType()) {
                        SharedPreferencesUtil.setH100Param(HSApplication.getContext(), spName + HSDeviceInfo.CURRENT_SN, HSModeType.NameModeReverseOrder.getModeType());
                        videoFilterWindow.setRecordMode(HSModeType.NameModeReverseOrder.getModeType());
                        Drawable nameDown = getResources().getDrawable(R.drawable.sort_name_down);
                        nameDown.setBounds(0, 0, nameDown.getMinimumWidth(), nameDown.getMinimumHeight());
                        tvSortByName.setCompoundDrawables(nameDown, null, null, null);
                    } else {
                        SharedPreferencesUtil.setH100Param(HSApplication.getContext(), spName + HSDeviceInfo.CURRENT_SN, HSModeType.NameMode.getModeType());
                        videoFilterWindow.setRecordMode(HSModeType.NameMode.getModeType());
                        Drawable nameUp = getResources().getDrawable(R.drawable.sort_name_up);
                        nameUp.setBounds(0, 0, nameUp.getMinimumWidth(), nameUp.getMinimumHeight());
                        tvSortByName.setCompoundDrawables(nameUp, null, null, null);
                    }

                } else {
                    // Devices that are not version-supported are put straight into NameMode, with
                    // no saved preference.
                    mode = HSModeType.NameMode.getModeType();
                    videoFilterWindow.setRecordMode(HSModeType.NameMode.getModeType());
                }


                // The time button goes back to its default down icon while name sort is active.
                Drawable timeDown = getResources().getDrawable(R.drawable.sort_time_down);
                timeDown.setBounds(0, 0, timeDown.getMinimumWidth(), timeDown.getMinimumHeight());
                tvSortByTime.setCompoundDrawables(timeDown, null, null, null);
                tvSortByName.setSelected(true);
                tvSortByTime.setSelected(false);
                videoFilterWindow.onSelect();
            }

        });

        // Restores the startup icons from the saved mode. TimeMode gets the time-down icon and
        // TimeModeOrder the time-up icon; NameMode gets name-up, and any other value,
        // NameModeReverseOrder included, falls into the last branch with name-down.
        videoFilterWindow.setRecordMode(mode);
        if (mode == HSModeType.TimeMode.getModeType()) {
            Drawable timeDown = getResources().getDrawable(R.drawable.sort_time_down);
            timeDown.setBounds(0, 0, timeDown.getMinimumWidth(), timeDown.getMinimumHeight());
            tvSortByTime.setCompoundDrawables(timeDown, null, null, null);
            tvSortByTime.setSelected(true);
            tvSortByName.setSelected(false);
        } else if (mode == HSModeType.TimeModeOrder.getModeType()) {
            Drawable timeUp = getResources().getDrawable(R.drawable.sort_time_up);
            timeUp.setBounds(0, 0, timeUp.getMinimumWidth(), timeUp.getMinimumHeight());
            tvSortByTime.setCompoundDrawables(timeUp, null, null, null);
            tvSortByTime.setSelected(true);
            tvSortByName.setSelected(false);
        } else if (mode == HSModeType.NameMode.getModeType()) {
            Drawable nameUp = getResources().getDrawable(R.drawable.sort_name_up);
            nameUp.setBounds(0, 0, nameUp.getMinimumWidth(), nameUp.getMinimumHeight());
            tvSortByName.setCompoundDrawables(nameUp, null, null, null);
            tvSortByName.setSelected(true);
            tvSortByTime.setSelected(false);
        } else {
            Drawable nameDown = getResources().getDrawable(R.drawable.sort_name_down);
            nameDown.setBounds(0, 0, nameDown.getMinimumWidth(), nameDown.getMinimumHeight());
            tvSortByName.setCompoundDrawables(nameDown, null, null, null);
            tvSortByName.setSelected(true);
            tvSortByTime.setSelected(false);

        }
    }

    private void initDeleteDialog() {
        delDialog = new HSDeleteDialog(this);
        // Cancel stops the running delete through the presenter before it closes. This single
        // dialog is reused for every delete, and showDeleteingDialog resets it each time.
        delDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.cancelSelectedFileDeleting();
                delDialog.dismiss();
            }
        });
    }

    private void initBottomBar() {
        llNewVerticalOperation = (LinearLayout) findViewById(R.id.track_skip_operation);

        //底部按钮。 导航栏
        llMove3 = (LinearLayout) findViewById(R.id.llMove3);
        // Move starts disabled, and setBottomButtonEnabledState does not touch it. Copy, download
        // and more are enabled and disabled together by that method.
        llMove3.setEnabled(false);
        tvMove3 = (TextView) findViewById(R.id.tvMove3);
        imgMove3 = (ImageView) findViewById(R.id.imgMove3);
        imgMove3.setEnabled(false);
        tvMove3.setEnabled(false);
        llMore3 = (LinearLayout) findViewById(R.id.llMore3);
        // The bottom-bar buttons only forward to the presenter, which works on the current
        // selection.
        llMore3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onBottomMoreClicked();
            }
        });
        llCopy3 = (LinearLayout) findViewById(R.id.llCopy3);
        llCopy3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                presenter.onBottomCopyClicked();
            }

        });
        llDwonLoad3 = (LinearLayout) findViewById(R.id.llDwonLoad3);
        llDwonLoad3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onBottomDownloadClicked();
            }
        });
        tvCopy3 = (TextView) findViewById(R.id.tvCopy3);
        imgCopy3 = (ImageView) findViewById(R.id.imgCopy3);
        tvDwonLoad3 = (TextView) findViewById(R.id.tvDownLoad3);
        imgDwonLoad3 = (ImageView) findViewById(R.id.imgDownLoad3);
        tvMore3 = (TextView) findViewById(R.id.tvMore3);
        imgMore3 = (ImageView) findViewById(R.id.imgMore3);

    }


    private void initLoadingDataView() {
        // Three areas share the screen: the content, this loading layout and the tip panel. Both
        // of the last two start hidden, and the show and hide methods below choose which of the
        // three is visible.
        mLoadLayout = (RelativeLayout) mView.findViewById(R.id.rl_loaddata_fileactivity);
        mLoadTv = (TextView) mView.findViewById(R.id.load_tv);
        mLoadImg = (ImageView) mView.findViewById(R.id.load_img);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout = (RelativeLayout) mView.findViewById(R.id.rl_load_data);
        imgLoadTip = (ImageView) mView.findViewById(R.id.img_load);
        tvLoadTip = (TextView) mView.findViewById(R.id.tv_load);
        tvReload = (TextView) mView.findViewById(R.id.tv_reload);
        mLoadDataTipsLayout.setVisibility(View.GONE);
    }

    private void initRecyclerViewRelatedView() {
        recyclerView = (RecyclerView) mView.findViewById(R.id.rv_list);

        // The adapter holds the presenter's data list, so the presenter must already exist. isEdit
        // is still false at this point.
        mH100IBaseAdapter = new NewVideoAdapter(mContext, presenter.getData(), isEdit, fileTypeFilter);
        mH100IBaseAdapter.setHasFooter(false);
        recyclerView.setAdapter(mH100IBaseAdapter);


        // Two columns; getSpanSize below returns 1 for normal items and 2 for a full-width footer.
        final GridLayoutManager manager = new GridLayoutManager(mContext.getApplicationContext(), 2);
        GridLayoutManager.SpanSizeLookup mSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a footer, only the last position spans both columns. For example, with
                // getItemCount() of 10, position 9 gets span 2 and positions 0 to 8 get 1. The
                // footer is switched off above, so every item currently spans 1.
                if (mH100IBaseAdapter.isHasFooter()) {
                    if (position == mH100IBaseAdapter.getItemCount() - 1) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
                return 1;

            }
        };
        // The span-index cache is usable because span sizes depend only on the position and the
        // footer flag.
        mSpanSizeLookup.setSpanIndexCacheEnabled(true);
        manager.setSpanSizeLookup(mSpanSizeLookup);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(manager);
        initPullExtend(manager);
        fastScroller = (VerticalRecyclerViewFastScroller) mView.findViewById(2131296654);
        // The fast scroller's drag position goes to the presenter, and its own scroll listener
        // keeps the thumb in step with the list.
        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setPositionListener(new VerticalRecyclerViewFastScroller.OnPositionListener() {
            @Override
            public void onPosition(int position) {
                presenter.onFastScollerOnPosition(position);
            }
        });
        recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
        indexBar = (IndexBar) mView.findViewById(R.id.name_sidebar);

        SectionTitleIndicator sectionTitleIndicator = (SectionTitleIndicator) (mView.findViewById(R.id.fast_scroller_section_title_indicator));
        fastScroller.setSectionIndicator(sectionTitleIndicator);
        // Letter index: touch start and letter change show the letter in a centered popup, a
        // change also asks the presenter to move recyclerView to that letter, and touch end
        // dismisses the popup.
        indexBar.setOnTouchingLetterChangedListener(new IndexBar.OnTouchingLetterChangeListener() {

            @Override

            public void onTouchingLetterChanged(String letter) {

                showLetterHintDialog(letter);

                presenter.onIndexBarTouchingLetterChanged(letter, recyclerView);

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
        // The swipe-refresh wrapper is set up here, after the grid and adapter exist.
        initSwipeRefreshLayout(R.id.swipe_refresh_list);
        // An ACTION_UP on the list closes an open filter window. Returning false keeps scrolling
        // and the item touch listeners working.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KLog.e(tag, "recyclerView onTOuch");
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (videoFilterWindow != null && videoFilterWindow.isShowing()) {
                        KLog.e(tag, "dismiss");
                        videoFilterWindow.dismiss();
                    }
                }
                return false;
            }
        });

        // Clicks are handled in a fixed order. An open filter window is closed first; then a click
        // flagged by ignoreClick is dropped once; only after that is the item opened, and only
        // while the phone has a network connection.
        mH100IBaseAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KLog.i(tag, "onCLick");
                if (videoFilterWindow != null && videoFilterWindow.isShowing()) {
                    KLog.e(tag, "dismiss");
                    videoFilterWindow.dismiss();
                } else if (ignoreClick) {
                    // 本次抬起只用于收起弹出框，忽略点击
                    ignoreClick = false;
                } else {
                    if (HSWIFIUtil.isConnectNetwork(VideoActivity.this)) {
                        int position = recyclerView.getChildAdapterPosition(v);
                        KLog.e("zyqTouch", " position : " + position);
                        // A negative position (NO_POSITION) means the view is no longer bound to
                        // an adapter item, so the click is dropped.
                        if (position < 0) {
                            return;
                        }
                        if (presenter != null) {
                            presenter.onRecyclerViewItemClicked(v, position, isEdit, mContext);
                        }
                    } else {
                        ToastUtil.showShortToast(getString(R.string.phone_network_error));
                    }
                }
            }
        });
        // Per-item touch tracker that feeds edit-mode drag selection and the ignoreClick flag. It
        // always returns false, so click and long-click still fire.
        mH100IBaseAdapter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = MotionEventCompat.getActionMasked(event);
                final int position = recyclerView.getChildAdapterPosition(v);
                KLog.e("zyqTouch", "action : " + action + " , position : " + position);
                switch (action) {
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        ignoreClick = false;
                        if (isEdit) {
                            // A positive dx means a rightward drag. The drag anchor goes one
                            // position before the touched item for rightward moves and one after
                            // for leftward moves. Example: touching position 5 and moving 20 px
                            // right with 0.3 px vertical travel gives moveX 20 > 10, so bScroll is
                            // false and the start position is 4.
                            final boolean direction = event.getX() - downX > 0;
                            float moveY = Math.abs(event.getY() - downY);
                            float moveX = Math.abs(event.getX() - downX);

                            // When there is no movement on either axis, bScroll keeps its last
                            // value.
                            if (!(moveY == 0 && moveX == 0)) {

                                bScroll = moveY >= 0.5 && moveX <= 10;
                                if (!bScroll) {
                                    touchListener.setStartSelectPosition(direction ? position - 1 : position + 1);
                                }
                            }

                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        ignoreClick = false;
                        if (isEdit) {
                            downX = event.getX();
                            downY = event.getY();
                            bScroll = true;
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        // When this release closes the filter window, the click that the same
                        // release triggers afterwards is marked to be ignored.
                        if (videoFilterWindow != null && videoFilterWindow.isShowing()) {
                            KLog.e(tag, "dismiss");
                            videoFilterWindow.dismiss();
                            KLog.i(tag, "收起了弹出框");
                            // 随后的点击事件只用于收起弹出框
                            ignoreClick = true;

                        }
                        break;
                }


                return false;

            }
        });
        // Created here, before the long-click listener below uses it to set the anchor.
        touchListener = new DragSelectTouchListener();
        recyclerView.addOnItemTouchListener(touchListener);
        // Each range change updates the adapter's marks. The count shown is then read from the
        // shared HSApplication operation list, not counted from start and end.
        touchListener.setSelectListener(new DragSelectTouchListener.onSelectListener() {
            @Override
            public void onSelectChange(int start, int end, boolean isSelected) {
                KLog.e("zyqTouch", start + " " + end + " " + isSelected);
                mH100IBaseAdapter.selectRangeChange(start, end, isSelected);
                showCurrentSelectedVideoAmount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());

            }
        });
        mH100IBaseAdapter.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // While the filter window is open, a long press is consumed and does nothing.
                if (videoFilterWindow.isShowing()) {
                    return true;
                }

                int position = recyclerView.getChildAdapterPosition(view);
                KLog.e("zyqTouch", " position : " + position);
                // The drag anchor is set to the pressed item before the presenter enters selection
                // mode, so a drag that follows extends from that item.
                touchListener.setStartSelectPosition(position);
                presenter.onRecyclerViewItemLongClicked(position);

                return true;
            }
        });


        recyclerView.addOnItemTouchListener(touchListener);


        // Scroll state drives the index bar, Glide and the presenter. Idle clears isSliding and
        // hands the layout manager to the presenter; dragging sets isSliding.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                RecyclerView.LayoutManager mLayoutManager = view.getLayoutManager();
                indexBar.onRecyclerViewScrollStateChange(scrollState);
                switch (scrollState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        KLog.i("jwf", "视图已经停止滑动");
                        isSliding = false;
                        // Glide is only called on the main thread while the activity is not
                        // finishing, since Glide.with rejects a destroyed activity.
                        if (Util.isOnMainThread() && !mContext.isFinishing()) {
                            Glide.with(mContext).resumeRequests();
                        }
                        if (presenter != null) {
                            presenter.onRecyclerViewStataChangedToIdle(mLayoutManager);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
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


        // Applies the mode loaded in initFilterRelatedView, now that the fast scroller and index
        // bar both exist.
        setMode(mode);

    }

    /**
     * Only swaps the reference; callers must hand the new list to the adapter themselves, as
     * onMainThread does.
     */
    private void parseJasonToList() {

        videoRecordBeanList = VideoRecordHelper.obtainAll(this);


    }


    /**
     * 下拉刷新相关
     *
     * @param manager
     */
    private void initPullExtend(final GridLayoutManager manager) {
        // The pull layout is given the filter window and the grid's layout manager. Its refresh
        // listener marks the refresh as running and asks the presenter to reload.
        pullExtendLayout = (PullExtendLayout) mView.findViewById(R.id.pull_layout);
        pullExtendLayout.setPopupWindow(videoFilterWindow);
        pullExtendLayout.setGridLayoutManager(manager);
        extendHeader = (ExtendListHeader) mView.findViewById(R.id.extend_header);
        rvExtendHeader = extendHeader.getRecyclerView();
        rvExtendHeader.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        pullExtendLayout.setOnRefreshListener(new PullExtendLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                UmAppUtil.onVideoClick("video_play_soon");
                pullExtendLayout.setRefreshing(true);
                isRefreshing = true;
                if (presenter != null) {
                    presenter.onRefresh();
                }
            }
        });

    }

    private void initUploadFilePopupMenu() {
        // Builds the spring upload menu attached to this activity. Storage and available-disk data
        // are requested while the menu is built.
        PopMenu.Builder builder = new PopMenu.Builder().attachToActivity(this);
        StoreageHelper.getStorageData(this);
        HSUploadFileManager.getInstance().getH100AvalueDiskNoTip(VideoActivity.this);

        builder.tension(30.0).friction(6.5);
        // Items are added in the order image, video, music, document, all. The clicked position
        // goes to the presenter together with the Intent's device list.
        builder.addMenuItem(new PopMenuItem(mContext.getString(R.string.img), getResources().getDrawable(R.drawable.bg_upload_pic_seletor)))
                .addMenuItem(new PopMenuItem(mContext.getString(R.string.video), getResources().getDrawable(R.drawable.bg_upload_vid_seletor)))
                .addMenuItem(new PopMenuItem(mContext.getString(R.string.music), getResources().getDrawable(R.drawable.bg_upload_mus_seletor)))
                .addMenuItem(new PopMenuItem(mContext.getString(R.string.doc), getResources().getDrawable(R.drawable.bg_upload_doc_seletor)))
                .setOnItemClickListener(new PopMenuItemListener() {
                    @Override
                    public void onItemClick(PopMenu popMenu, int position) {
                        presenter.onUploadFileMenuItemClicked(position, getIntent().getIntegerArrayListExtra("mDeiviceList"));
                    }
                });
        builder.addMenuItem(new PopMenuItem(mContext.getString(R.string.all), getResources().getDrawable(R.drawable.bg_upload_all_seletor)));
        mPopMenu = builder.build();

    }

    private void initTopTitleMoreView() {
        // Dropdown under the more icon with upload, task-list and multi-select entries. Phone
        // upload is hidden, and the divider lines are shown.
        View view = getLayoutInflater().inflate(R.layout.pupuwindow_more_operate, null);
        moreOperatePop = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        moreOperatePop.setOutsideTouchable(true);
        moreOperatePop.setFocusable(true);
        moreOperatePop.setBackgroundDrawable(new ColorDrawable(0));//只有这样才能点击返回外部可以关闭窗口
        TextView imgUpload = (TextView) view.findViewById(R.id.tvUpload);

        TextView tvTask = (TextView) view.findViewById(R.id.tvTask);
        TextView tvMultipleChoice = (TextView) view.findViewById(R.id.tvMultiple_choice);
        tvMultipleChoice.setVisibility(View.VISIBLE);
        LinearLayout phoneUpload = (LinearLayout) view.findViewById(R.id.phoneUpload);
        phoneUpload.setVisibility(View.GONE);
        View foldLine = view.findViewById(R.id.folderLine);
        View selectLine = view.findViewById(R.id.selectLine);
        foldLine.setVisibility(View.VISIBLE);
        selectLine.setVisibility(View.VISIBLE);
        imgUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.uploadFile();
            }
        });
        tvTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.toTaskList();
            }
        });
        tvMultipleChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Multi-select is refused with a toast when the presenter has no items.
                if (presenter.getData().size() == 0) {
                    ToastUtil.showShortToast(R.string.no_data_to_operate);
                } else {
                    presenter.selectFile();
                }

            }
        });
    }

    private void initTopTitleView() {
        // Two headers share the top. The title header is used while browsing, and the select
        // header (cancel, select all, count) in edit mode; setEdit swaps them.
        mSelectHeader = (RelativeLayout) findViewById(R.id.header_select);
        mTitleHeader = (RelativeLayout) findViewById(R.id.header_title);

        tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(getString(R.string.video));
        mBack = (TextView) findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.onTopBackClicked();
                }
            }
        });
        search = (ImageView) findViewById(R.id.search);
        search.setVisibility(View.VISIBLE);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    // Search receives the device list read again from the launching Intent.
                    presenter.search(getIntent().getIntegerArrayListExtra("mDeiviceList"));
                }
            }
        });
        imgMore = (ImageView) findViewById(R.id.img_more);
        imgMore.setVisibility(View.VISIBLE);
        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onTopMoreClicked();
                }
            }
        });


        mMusic = (ImageView) findViewById(R.id.iv_music);
        mMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioUtils.goToPlayActivityIfAlreadyHaveService(VideoActivity.this);
            }
        });
        // Starts hidden; isPlayingMusic, called later in initView and on resume, decides whether
        // it shows.
        mMusic.setVisibility(View.GONE);

        cancel = (TextView) findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onTopCancelClicked();
                }
            }
        });
        selectall = (TextView) findViewById(R.id.select_all);
        selectall.setVisibility(View.VISIBLE);
        selectall.setText(getString(R.string.select_all));
        selectall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onSelectAllClicked();
                }
            }
        });
        selectcount = (TextView) findViewById(R.id.selectcount);

    }

    /**
     * Finds the swipe-refresh layout, keeps it disabled and gives it a custom header. The header
     * text and icon follow the pull: pull to refresh, then release to refresh past the threshold,
     * then a looping refreshing animation.
     */
    private void initSwipeRefreshLayout(int swipeRefreshLayoutLayoutRes) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout = null;
        }
        swipeRefreshLayout = (SuperSwipeRefreshLayout) mView.findViewById(swipeRefreshLayoutLayoutRes);
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                presenter.onRefresh();
                textView.setText(mContext.getString(R.string.refreshing));
                imageView.setImageBitmap(null);
                imageView.setBackgroundResource(R.drawable.animation_refreshing_list);
                // The background set just above is an AnimationDrawable. It is made to loop and is
                // restarted from its first frame if it was already running.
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
                textView.setText(enable ? mContext.getString(R.string.video_release_to_refresh) : mContext.getString(R.string.pull_to_refresh));
                imageView.setImageBitmap(null);

                imageView.setBackgroundResource(R.drawable.translucent);

                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(enable ? R.mipmap.refresh_up : R.mipmap.refresh_down);
            }
        });
    }

    /**
     * Must run after swipeRefreshLayout is assigned, since its context is used for inflation. It
     * also assigns the textView and imageView fields that the pull callbacks use.
     */
    private View createHeaderView() {

        View headerView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_swipe_refresh_header, null);
        textView = (TextView) headerView.findViewById(R.id.swipe_refresh_textview);
        textView.setText(mContext.getString(R.string.pull_to_refresh));
        imageView = (ImageView) headerView.findViewById(R.id.swipe_refresh_iamgeview);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.refresh_down);
        return headerView;
    }

    /**
     * The popup is created lazily and reused while the finger stays on the index bar.
     * hideLetterHintDialog drops it, so the next touch builds a new one.
     */
    private void showLetterHintDialog(String letter) {

        if (mOperationInfoDialog == null) {

            mLetterHintView = mInflater.inflate(R.layout.dialog_letter_hint, null);

            mOperationInfoDialog = new PopupWindow(mLetterHintView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);

            mOperationInfoDialog.setOutsideTouchable(true);

        }

        ((TextView) mLetterHintView.findViewById(R.id.dialog_letter_hint_textview)).setText(letter);

        // Showing is posted to the decor view so that it runs after the current layout pass. The
        // null check covers a hide that ran before the posted task.
        mContext.getWindow().getDecorView().post(new Runnable() {

            @Override

            public void run() {

                if (mOperationInfoDialog != null)

                    mOperationInfoDialog.showAtLocation((View) mContext.getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);

            }

        });

    }


    private void hideLetterHintDialog() {

        // Requires that showLetterHintDialog ran since the last hide, because the popup is
        // dereferenced here without a null check.
        mOperationInfoDialog.dismiss();

        mOperationInfoDialog = null;

    }

    @Override
    public ArrayList<Integer> getDeDeiviceList() {
        return mDeiviceList;
    }


    @Override
    public int getAimDeviceType() {
        return currentDevice;
    }

    @Override
    public void setPresenter(VideoListContract.Presenter presenter) {
        this.presenter = presenter;
    }


    /**
     * 设置空的表现形式
     *
     * @param origin
     */
    @Override
    public void showNoData(int origin) {
        // origin 0 and 1 hide the filter and sort bar. origin 4 hides the upload button and shows
        // the plain no-data text. Any other value keeps the default empty-upload text and button.
        // Then the panel replaces the content and loading views, and its button opens the upload
        // menu.
        tvLoadTip.setText(getString(R.string.empty_upload));
        tvReload.setVisibility(View.VISIBLE);
        switch (origin) {
            case 0:
            case 1:
                filterSort.setVisibility(View.GONE);
                break;
            case 4:
                tvReload.setVisibility(View.GONE);
                tvLoadTip.setText(R.string.load_no_data);
                break;
        }
        load = false;
        llContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.load_no_data);
        tvReload.setText(getString(R.string.upload_file));
        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUploadFilePopupMenu();
            }
        });

    }

    @Override
    public void showLoadingData() {
        // Only the loading area stays visible while the GIF plays.
        mLoadDataTipsLayout.setVisibility(View.GONE);
        llContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);

    }

    @Override
    public void loadDataFail() {
        isRefreshing = false;
        llContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.load_fail);
        tvLoadTip.setText(mContext.getString(R.string.load_data_fail));
        tvReload.setVisibility(View.VISIBLE);
        // Reload hides the tip panel, shows the loading view again and asks the presenter to
        // refresh.
        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLoadDataTipsLayout.setVisibility(View.GONE);
                showLoadingData();
                if (presenter != null) {
                    presenter.onRefresh();
                }
            }
        });
    }

    @Override
    public void showCurrentSelectedVideoAmount(int amount) {
        // For example, an amount of 3 shows the selected label followed by "(3)".
        selectcount.setText(getString(R.string.selected) + "(" + amount + ")");

    }

    @Override
    public void onBackPressed() {
        // Back goes to the presenter instead of closing the screen. super.onBackPressed is not
        // called, and the only finish() in this class is in goBack.
        if (presenter != null) {
            presenter.goBack();
        }
    }

    @Override
    public void goBack() {
        finish();
    }

    @Override
    public void setBottomButtonEnabledState(boolean enabled) {
        // All nine views of the copy, download and more buttons follow the same flag.
        llCopy3.setEnabled(enabled);
        tvCopy3.setEnabled(enabled);
        imgCopy3.setEnabled(enabled);
        llDwonLoad3.setEnabled(enabled);
        tvDwonLoad3.setEnabled(enabled);
        imgDwonLoad3.setEnabled(enabled);
        llMore3.setEnabled(enabled);
        tvMore3.setEnabled(enabled);
        imgMore3.setEnabled(enabled);
    }

    /**
     * 切换编辑状态
     *
     * @param isEdit
     */
    @Override
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        // The adapter is refreshed with the new flag before the headers and bars are swapped.
        mH100IBaseAdapter.refresh(presenter.getData(), this.isEdit);
        // Entering edit mode shows the operation bar and the select header, closes the pull
        // header, and disables pull refresh and the filter and sort buttons. Leaving it restores
        // the title header and those controls and resets the select-all state to zero. The swipe
        // refresh stays disabled either way.
        if (this.isEdit) {
            llNewVerticalOperation.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setEnabled(false);
            mSelectHeader.setVisibility(View.VISIBLE);
            mTitleHeader.setVisibility(View.GONE);

            pullExtendLayout.closeHeader();

            tvFilterVideo.setEnabled(false);
            tvSortByName.setEnabled(false);
            tvSortByTime.setEnabled(false);
            pullExtendLayout.setPullRefreshEnabled(false);
            KLog.i(tag, "pullExtendLayout disabled");
        } else {
            llNewVerticalOperation.setVisibility(View.GONE);
            mTitleHeader.setVisibility(View.VISIBLE);
            mSelectHeader.setVisibility(View.GONE);

            pullExtendLayout.setPullRefreshEnabled(true);
            tvFilterVideo.setEnabled(true);
            tvSortByName.setEnabled(true);
            tvSortByTime.setEnabled(true);
            quitSelectAll();

        }
    }


    @Override
    public void setMode(int mode) {
        // Stores the mode and passes it to the fast scroller. Name modes show the letter index
        // bar; time modes and unknown values hide it, and an unknown value reaches the index bar
        // as TimeMode.
        this.mode = mode;
        fastScroller.sortModeChange(mode);

        if (mode == HSModeType.TimeMode.getModeType()) {
            indexBar.sortModeChange(HSModeType.TimeMode.getModeType());
            fastScroller.sortModeChange(mode);
            indexBar.setVisibility(View.GONE);

        } else if (mode == HSModeType.TimeModeOrder.getModeType()) {
            indexBar.sortModeChange(HSModeType.TimeModeOrder.getModeType());
            fastScroller.sortModeChange(mode);
            indexBar.setVisibility(View.GONE);

        } else if (mode == HSModeType.NameMode.getModeType()) {
            indexBar.sortModeChange(HSModeType.NameMode.getModeType());
            fastScroller.sortModeChange(mode);
            indexBar.setVisibility(View.VISIBLE);

        } else if (mode == HSModeType.NameModeReverseOrder.getModeType()) {
            indexBar.sortModeChange(HSModeType.NameModeReverseOrder.getModeType());
            fastScroller.sortModeChange(mode);
            indexBar.setVisibility(View.VISIBLE);

        } else {
            indexBar.sortModeChange(HSModeType.TimeMode.getModeType());
            fastScroller.sortModeChange(mode);
            indexBar.setVisibility(View.GONE);

        }
    }

    @Override
    public void setFilteredVideoFooterState(int state) {
        filteredVideoAdapter.setCurrentFooterState(state);
    }

    @Override
    public void enterSelectAll() {
        KLog.i(tag, "进入全选状态");
        selectall.setText(getString(R.string.clear_all));
        // The count shows the full data size, so it assumes that every item is now selected.
        selectcount.setText(getString(R.string.selected) + "(" + presenter.getData().size() + ")");
        mH100IBaseAdapter.notifyDataSetChanged();
    }

    @Override
    public void quitSelectAll() {
        KLog.i(tag, "退出全选状态");
        selectall.setText(getString(R.string.select_all));
        // The counter is reset to "(0)" and every item is redrawn unselected.
        selectcount.setText(getString(R.string.selected) + "(0)");
        mH100IBaseAdapter.notifyDataSetChanged();
    }

    @Override
    public void showMoreOperationDialog(String[] list) {
        // The tapped entry is identified by comparing its text with localized labels, so the list
        // must hold those same strings. Rename and view details act on the first entry of the
        // shared operation list.
        DialogUtil.showOperateDialog(VideoActivity.this, list, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dialog.dismiss();
                String label = ((TextView) v).getText().toString();
                // For rename, the current file name is read from the first selected item and
                // passed to the presenter.
                if (getString(R.string.rename).equals(label)) {
                    String oldName = HSApplication.getInstance().getmDataForOperation()
                            .getFileItems().get(0).getFileItem().getFileName();
                    presenter.renameSelectedFile(oldName);

                } else if (getString(R.string.delete).equals(label)) {

                    presenter.onDeleteButtonClicked();

                } else if (getString(R.string.shared).equals(label)) {

                    presenter.onMoreShareClicked();

                } else if (getString(R.string.add_to_baby_album).equals(label)) {

                    presenter.onMoreAddToBabyAlbumClicked();

                } else if (getString(R.string.cancel).equals(label)) {

                } else if (getString(R.string.view_details).equals(label)) {

                    FileOperationUtil.fileDetails(VideoActivity.this, HSApplication.getInstance()
                            .getmDataForOperation().getFileItems().get(0).getFileItem());
                }
            }
        });
    }

    @Override
    public boolean isVideoFilterPopupWindowShowing() {
        return videoFilterWindow.isShowing();
    }

    @Override
    public void showMorePopupWindow() {
        moreOperatePop.showAsDropDown(imgMore);

    }

    @Override
    public void hideMorePopupWindow() {
        if (moreOperatePop.isShowing()) {
            moreOperatePop.dismiss();
        }
    }

    @Override
    public void showVideoFilterPopupWindow() {

    }

    @Override
    public void showUploadFilePopupMenu() {
        // Shown only when not already open, so a repeated tap does not open it twice.
        if (!mPopMenu.isShowing()) {
            mPopMenu.show();
        }
    }

    @Override
    public void adapterNotifyDataSetChanged() {
        mH100IBaseAdapter.notifyDataSetChanged();
    }

    @Override
    public void stopRefreshing() {
        // Both refresh indicators are stopped, whichever one started the refresh.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        pullExtendLayout.setRefreshing(false);
        isRefreshing = false;
    }

    @Override
    public void onFrameReceived() {
        // Reveals the content and filter bar, ends the pull refresh, rebinds the adapter to
        // presenter.getData() and tells the fast scroller the new item count.
        llContent.setVisibility(View.VISIBLE);
        filterSort.setVisibility(View.VISIBLE);
        pullExtendLayout.setRefreshing(false);
        mH100IBaseAdapter.refresh(presenter.getData(), isEdit);

        KLog.e("zyqvrfs", "fastScroller.onAdapterDataChange  " + presenter.getData().size());
        if (fastScroller != null) {
            KLog.e("zyqvrfs", "fastScroller.onAdapterDataChange  " + presenter.getData().size());
            fastScroller.onAdapterDataChange(presenter.getData().size(), "video");
        }
        // The index bar only gets new letters when name headers exist; they are taken in the
        // key-set order of the presenter's map.
        if (presenter.getNameHeaderList().size() > 0) {
            indexBar.setNavigators(new ArrayList<String>(presenter.getNameHeaderList().keySet()));
        }
    }

    @Override
    public void onDataReceived() {
        KLog.e("zyqvrfs", "isSlideing : " + isSliding);
        // Updates that arrive during a drag are not drawn until a later refresh.
        if (!isSliding) {
            mH100IBaseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void moreFileOnClick(int position, HSFileItemForOperation fbi) {
        // The row's more button hands only the item to the presenter, which picks the operations
        // to offer.
        presenter.onListItemMoreClicked(fbi);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showCurrentVideoAmount(int amount) {

    }

    @Override
    public void showRenameFileDialog(final String filename) {
        // A new dialog is built for each rename and prefilled with the current name.
        final RenameDialog builder = new RenameDialog(getContext(), false, filename, 10002);
        builder.show();
        builder.setConfirmBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newName = builder.getFilename();
                // Checks run in order and stop at the first failure, leaving the dialog open:
                // empty, longer than 64 characters, rejected by RegexUtil.isReName, starting with
                // a dot. For example, a 70-character name fails on length before the pattern check
                // runs.
                if (TextUtils.isEmpty(newName)) {
                    ToastUtil.showShortToast(R.string.name_not_null);
                    return;
                } else if (newName.length() > 64) {// 最大长度64
                    ToastUtil.showShortToast(R.string.tip_rename);
                    return;
                } else if (RegexUtil.isReName(newName)) {
                    ToastUtil.showShortToast(getString(R.string.name_tip) + RegexUtil.rename);
                    return;
                } else if (newName.substring(0, 1).equals(".")) {
                    ToastUtil.showShortToast(R.string.rename_no_point);
                    return;
                } else {
                    // A rename is sent only when currentDevice equals R.string.h100. A new name
                    // equal to the old name without its extension is refused and keeps the dialog
                    // open. For any other currentDevice value the dialog closes without renaming.
                    if (currentDevice == R.string.h100) {
                        if (FileUtil.getFileNameNoEx(filename).equals(newName)) {
                            ToastUtil.showShortToast(R.string.rename_file_fail_tip);
                            return;
                        }
                        presenter.renameSelectedFile(newName);
                    }
                }

                builder.closeSoftInput();
                builder.dismiss();
            }
        });
        builder.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.closeSoftInput();
                builder.dismiss();
            }
        });
    }

    @Override
    public void showDeleteConfirmDialog() {
        // A fresh dialog is built each time. The positive button passes the confirmation to the
        // presenter and then closes.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getString(R.string.delete_file_tip));
        builder.setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                presenter.onDeleteConfirmDialogPositiveButtonClicked();

                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
        KLog.i(tag, "显示确认删除对话框");
    }

    @Override
    public void updateDeleteProgress(int current, int deleted, int total) {
        // Percentage of current over total, truncated. With current 1 and total 3, the rate is
        // 33.33 and progress is 33. With total 0 the rate is infinite or NaN, and the int cast
        // turns that into Integer.MAX_VALUE or 0.
        double rate = current * 1.0 / total * 100;
        int progress = (int) rate;
        // Updates apply only while the dialog is showing, so progress that arrives after dismissal
        // is dropped.
        if (delDialog.isShowing()) {
            delDialog.updateDelProgress(progress);
            delDialog.updateDelCount(current, total);
        }
    }

    @Override
    public void showDeleteingDialog(int count) {
        // Reset to 0 of count before showing, because the same dialog instance is reused for every
        // delete.
        delDialog.updateDelProgress(0);
        delDialog.updateDelCount(0, count);
        delDialog.show();
        KLog.i(tag, "删除进度对话框显示了" + "0" + "/" + count);
    }

    @Override
    public void showPleaseSelectFileToast() {

    }

    @Override
    public void hideDeletingDialog() {
        // Dismissed only when showing, so repeated hide calls do nothing.
        if (delDialog.isShowing()) {
            delDialog.dismiss();
        }
    }

    @Override
    public void showDataLoadingDialog() {
        // Cancel stops the pending loading of selected data and closes the shared
        // DialogUtil.dialog.
        DialogUtil.showCancelDialog(this, getString(R.string.data_loading), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.cancelSelectedUnloadedDataLoading();
                DialogUtil.dialog.dismiss();
            }
        });
    }

    @Override
    public void showDeleteFail() {
        // The failure state goes onto the open delete dialog; if it is already closed, nothing is
        // shown.
        if (delDialog.isShowing()) {
            delDialog.delFail();
        }
    }

    @Override
    public void showDeleteError() {
        if (delDialog.isShowing()) {
            delDialog.delError();
        }

    }

    @Override
    public void showAllDeleteSuccess() {
        ToastUtil.showShortToast(R.string.delete_success);
    }

    @Override
    public void showDataLoadFailed() {
        // The message is chosen in order: no phone network gives the network error; network
        // present with the stored "isOnline" flag true gives load failed; otherwise a
        // device-connect failure text from StringDeviceUitl is shown.
        if (!HSWIFIUtil.isConnectNetwork(this)) {
            ToastUtil.showShortToast(getString(R.string.phone_network_error));
        } else {
            if ((Boolean) SharedPreferencesUtil.getH100Param(this, "isOnline", false)) {
                ToastUtil.showLongToast(R.string.load_data_fail);
            } else {
                ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.device_connect_fail, -1));
            }
        }
    }

    @Override
    public void hideLoadingData() {
        // Shows the content area only, hiding both the loading view and the tip panel.
        mLoadDataTipsLayout.setVisibility(View.GONE);
        llContent.setVisibility(View.VISIBLE);
        mLoadLayout.setVisibility(View.GONE);
    }

    @Override
    public void showDataLoadFailedToast() {
        // Ends any running refresh first, then picks the same message as showDataLoadFailed.
        stopRefreshing();
        if (!HSWIFIUtil.isConnectNetwork(this)) {
            ToastUtil.showShortToast(getString(R.string.phone_network_error));
        } else {
            if ((Boolean) SharedPreferencesUtil.getH100Param(this, "isOnline", false)) {
                ToastUtil.showLongToast(R.string.load_data_fail);
            } else {
                ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.device_connect_fail, -1));
            }
        }
    }

    @Override
    public void hideVideoFilterPopupWindow() {
        // Dismissed only when showing, so the presenter can call this at any time.
        if (videoFilterWindow.isShowing()) {
            KLog.e(tag, "dismiss");
            videoFilterWindow.dismiss();
        }
    }


}
