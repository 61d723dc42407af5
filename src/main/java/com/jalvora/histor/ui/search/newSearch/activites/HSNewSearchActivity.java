/*
 * Runs a keyword search over a device's files, lists the results, and lets the user open a result
 * or select results for batch operations. onCreate binds the views and registers with EventBus;
 * initView builds the adapter and input handling; initData reads the folder, category and device
 * list from the intent. doSearch resets the screen, starts an HSSearchManager and a one-second
 * timer. Results come back as batches in dataReceived, then a total in dateReceiveCount, or a
 * failure in loadFail. The timer reports a failure if no batch or total arrives within the limit.
 * Edit mode is driven by edit, cancel and selectAll, and the selection is kept both in each item's
 * flag and in HSApplication's shared operation data.
 */
package com.jalvora.histor.ui.search.newSearch.activites;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.bt.BTAddFileManager;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.h100.FileCache.HSFileCacheManager;
import com.jalvora.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.jalvora.histor.interfaces.IFileMoreOnClick;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.mvvm.base.Compat;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.transferlist.onlinedecompress.DecompressBean;
import com.jalvora.histor.transferlist.onlinedecompress.DecompressManager;
import com.jalvora.histor.ui.activities.HSImageDetailActivity;
import com.jalvora.histor.ui.activities.HSOfflineDownloadActivity;
import com.jalvora.histor.ui.adapters.h100.HSFileListAdapter;
import com.jalvora.histor.ui.audio.HSIJKAudioPlayerActivity;
import com.jalvora.histor.ui.search.newSearch.interfaces.IDownloadDocListener;
import com.jalvora.histor.ui.search.newSearch.interfaces.ISearchListener;
import com.jalvora.histor.ui.search.newSearch.manager.HSSearchManager;
import com.jalvora.histor.ui.video.HSAPlayerActivity;
import com.jalvora.histor.ui.view.HSDocDownloadDialog;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.DotLoadingTextView;
import com.jalvora.histor.utils.FileOperationUtil;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.IQiYiUtil;
import com.jalvora.histor.utils.RegexUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the listener for each collaborator it wires up. HSSearchManager reports batches, totals,
 * failures and document download progress through it. DecompressManager pushes extraction
 * progress, the adapter's more button calls moreFileOnClick, and the fast scroller reports
 * positions.
 */
public class HSNewSearchActivity extends Activity implements HSFileManager.OnDataReceive, DecompressManager.DecomperessProgressInf, ISearchListener, View.OnClickListener, IFileMoreOnClick, IDownloadDocListener, VerticalRecyclerViewFastScroller.OnPositionListener {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Static, and reassigned to the newest instance in onCreate. The decompress status handler and
     * the dialog in onActivityResult build their UI from it.
     */
    public static Context mContext;
    /**
     * Filled by getCategoryFilePath just before a file is opened. Images hold plain path strings,
     * while the audio and video lists hold items converted by the search manager; each gives its
     * viewer a list plus a start position.
     */
    protected List<String> imageLists = new ArrayList<>();
    protected List<HSFileItem> mHVideoList = new ArrayList<>();
    protected List<HSFileItem> mHAudioList = new ArrayList<>();

    @BindView(R.id.llNoData)
    LinearLayout llNoData; // 当前页面没有数据时的布局

    /**
     * Only afterTextChanged acts: the clear icon tracks whether the box holds any text, so
     * clearing through the icon also hides the icon.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (!"".equals(etSearch.getText().toString())) {
                imgClear.setVisibility(View.VISIBLE);
            } else {
                imgClear.setVisibility(View.GONE);
            }
        }
    };

    @BindView(R.id.rl_loading)
    RelativeLayout rlLoading;
    @BindView(R.id.tv_search_status)
    TextView tvSearchStatus;
    @BindView(R.id.tv_dot)
    DotLoadingTextView tvDot;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.imgClear)
    ImageView imgClear;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Shown only by loadFail, and hidden again when a new search starts or the no-result view
     * appears.
     */
    @BindView(2131297208)
    RelativeLayout loadDataTipsLayout;
    private HSFileListAdapter fileListAdapter;
    @BindView(R.id.imgsearch)
    ImageView imgsearch;
    @BindView(R.id.img_search_rsult)
    ImageView imgSearchRsult;
    @BindView(R.id.tv_NoData)
    TextView tvNoData;
    @BindView(2131297209)
    ImageView loadImg;
    @BindView(R.id.llSearchStatus)
    LinearLayout llSearchStatus;


    @BindView(2131296444)
    TextView cancel;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.llTitle)
    LinearLayout llTitle;
    /**
     * Rebuilt on every search. The item click handler also uses it to convert media items, start
     * document downloads and flag a download as cancelled.
     */
    private HSSearchManager searchManager;
    private String hSaveGateway;
    /**
     * Seconds since the last result batch. Each timer tick adds one, and dataReceived and
     * stopTimer set it back to 0; reaching timeout (60 ticks at 1000 ms, one minute) without a
     * total reports failure.
     */
    private int mTime = 0;
    private int timeout = 60;
    private Timer timer;
    /**
     * Folder from the "path" extra, handed unchanged to HSSearchManager.loadData.
     */
    private String currentSearchPath;
    @BindView(2131296654)
    VerticalRecyclerViewFastScroller fastScroller;
    /**
     * Category code from the "type" extra, 4 when absent. It picks the hint and result strings and
     * the operation bar in edit mode (0 uses llVerticalOperation); only category 4 lets move be
     * enabled.
     */
    private int type;
    private boolean isEdit = false;
    private Boolean isSelectAll = false;
    /**
     * Stored lowercased; both the keyboard action and the search button convert it before calling
     * doSearch.
     */
    private String queryKeyword = "";
    /**
     * The result list. doSearch swaps in a new empty list, and dataReceived appends to it and
     * hands it to the adapter; rename, delete and protect updates edit it in place.
     */
    private List<HSFileItemForOperation> fileList = new ArrayList<>();
    /**
     * Time of the last launch from a result, checked by ToolUtils.isFastDoubleClick to drop
     * repeated taps.
     */
    private long clickTime = 0;
    /**
     * When it equals Constants.DISK_STATUS_ONLY_READ, edit, setEnabled and moreFileOnClick keep
     * the move buttons disabled; null skips those checks.
     */
    private String diskStatus = null;


    @BindView(R.id.llDownload2)
    LinearLayout llDownload2;
    @BindView(R.id.tvDownload2)
    TextView tvDownload2;
    @BindView(R.id.imgDownload2)
    ImageView imgDownload2;
    @BindView(R.id.llAdd2)
    LinearLayout llAdd2;
    @BindView(R.id.tvAdd2)
    TextView tvAdd2;
    @BindView(R.id.imgAdd2)
    ImageView imgAdd2;
    @BindView(R.id.llShare2)
    LinearLayout llShare2;
    @BindView(R.id.tvShare2)
    TextView tvShare2;
    @BindView(R.id.imgShare2)
    ImageView imgShare2;
    @BindView(R.id.llMore2)
    LinearLayout llMore2;
    @BindView(R.id.tvMore2)
    TextView tvMore2;
    @BindView(R.id.imgMore2)
    ImageView imgMore2;

    /**
     * 垂直默认操作选择
     */
    @BindView(R.id.llVerticalOperation)
    LinearLayout llVerticalOperation;

    /***
     * 下面拆分新的布局格式
     */
    @BindView(2131297069)
    LinearLayout llNewVerticalOperation;

    @BindView(R.id.llDownLoad3)
    LinearLayout llDownLoad3;
    @BindView(R.id.tvDownLoad3)
    TextView tvDownLoad3;
    @BindView(R.id.imgDownLoad3)
    ImageView imgDownLoad3;

    @BindView(2131297049)
    LinearLayout llCopy3;
    @BindView(2131297809)
    TextView tvCopy3;
    @BindView(R.id.imgCopy3)
    ImageView imgCopy3;
    @BindView(2131297067)
    LinearLayout llMove3;
    @BindView(2131297862)
    TextView tvMove3;
    @BindView(2131296807)
    ImageView imgMove3;

    @BindView(2131297065)
    LinearLayout llMore3;
    @BindView(2131297859)
    TextView tvMore3;
    @BindView(2131296804)
    ImageView imgMore3;

    /**
     * 全选
     **/
    @BindView(2131297622)
    LinearLayout llSelectHeader; // 全选
    @BindView(2131297623)
    TextView tvSelectAll;
    @BindView(2131297624)
    TextView tvSelectCount;
    /**
     * Recreated for each document that must be downloaded; the download callbacks touch it only
     * while it is showing.
     */
    private HSDocDownloadDialog docDownloadDialog;
    private InputMethodManager inputManager;
    /**
     * Set once the total arrives or the timeout fires, and cleared by each new search; once set,
     * later timer ticks post nothing.
     */
    private boolean isReceived = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_search);
        // 注册事件
        EventBus.getDefault().register(this);
        // Views must be bound before initView and initData, which read the annotated fields. The
        // EventBus registration above is paired with unregister in onDestroy.
        ButterKnife.bind(this);
        mContext = this;
        initView();
        initData();
    }

    private void initView() {
        // Top padding equal to the status bar height keeps the title bar and the selection header
        // clear of the status bar; the two replace each other in edit mode.
        findViewById(R.id.llTitle).setPadding(0, ToolUtils.getStatusBarHeight(this), 0, 0);
        findViewById(2131297622).setPadding(0, ToolUtils.getStatusBarHeight(this), 0, 0);
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is requested both through the helper and directly, and the window mode
        // keeps it visible so typing can start at once.
        ToolUtils.showSoftInputFromWindow(this, etSearch);
        inputManager.showSoftInput(etSearch, 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        etSearch.addTextChangedListener(mTextWatcher);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // The adapter starts on the current empty list; later lists reach it through refresh
        // calls.
        fileListAdapter = new HSFileListAdapter(this, fileList, queryKeyword, true);
        // The footer carries the no-more-data text. It is hidden while a search runs and shown
        // again when the total arrives or the timeout fires.
        View view = LayoutInflater.from(this).inflate(R.layout.item_footer_view, null);
        fileListAdapter.addFooterView(view);
        recyclerView.setAdapter(fileListAdapter);
        fileListAdapter.setFooterViewIsVisible(true);
        fileListAdapter.setFooterText(getString(R.string.no_more_data));
        fileListAdapter.setClickListener(onItemClick);
        fileListAdapter.setLongClickListener(onItemLongClick);
        recyclerView.setHasFixedSize(true);
        // Registers for extraction progress, which arrives in sendProgress; onDestroy removes the
        // registration.
        DecompressManager.getInstance().setDecomperssInf(this);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // 判断是否是回车键或“完成”键
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                    queryKeyword = etSearch.getText().toString().toLowerCase();
                    // The keyboard is hidden before searching so the status and results are not
                    // covered. Returning false below leaves the editor's default handling in
                    // place.
                    inputManager.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                    doSearch();
                }
                return false;
            }
        });
        // The fast scroller needs both the recycler view and its scroll listener so its handle
        // follows manual scrolling; the positions it reports go to onPosition.
        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setPositionListener(this);
        //监听recyclerview 的滚动
        recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
    }

    private void initData() {
        Intent intent = getIntent();
        currentSearchPath = intent.getStringExtra("path");
        // Without a "type" extra the screen behaves as category 4, which is also the only category
        // where move can be enabled.
        type = intent.getIntExtra("type", 4);
        // Kept in a static field and passed on to the copy, move and more actions.
        mDeiviceList = intent.getIntegerArrayListExtra("mDeiviceList");

        hSaveGateway = HSDeviceManager.getInstance()
                .getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // The hint text is chosen per category through StringUtil.getSearchHint.
        etSearch.setHint(getString(StringUtil.getSearchHint(type)));
    }


    /**
     * 开始搜索
     */
    private void doSearch() {
        // An empty keyword shows a prompt, drops old results, hides the list and cancels requests
        // tagged with this activity. It returns without starting the timer.
        if (ToolUtils.isEmpty(queryKeyword)) {
            ToastUtil.showShortToast(R.string.search_input);
            fileList.clear();
            llSearchStatus.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            HSLongConnectOKHttp.getInstance().cancel(this);
            return;
        }
        // When RegexUtil.isReName accepts the keyword, the no-result view is shown and no request
        // goes out.
        if (RegexUtil.isReName(queryKeyword)) {
            noSearchData();
            return;
        }
        //先清除数据
        if (fastScroller != null) {
            fileList.clear();
            fastScroller.onAdapterDataChange(fileList.size(), "searchActivityReset");
        }

        // Cleared so the timeout can fire for this search; dateReceiveCount or the timeout itself
        // sets it again.
        isReceived = false;
        startAnimaition();
        llSearchStatus.setVisibility(View.VISIBLE);
        llNoData.setVisibility(View.GONE);
        loadDataTipsLayout.setVisibility(View.GONE);
        tvDot.startLoading();
        tvSearchStatus.setText(getString(R.string.search_loading));
        rlLoading.setVisibility(View.VISIBLE);
        fileListAdapter.setFooterViewIsVisible(false);
        // A fresh list replaces the one the adapter last saw; dataReceived fills it and passes it
        // on through refresh.
        fileList = new ArrayList<HSFileItemForOperation>();

        // Requests still open for this activity are cancelled before a new manager is wired to
        // this activity's callbacks.
        HSLongConnectOKHttp.getInstance().cancel(this);
        searchManager = new HSSearchManager(this);
        searchManager.setISearchListener(this);
        searchManager.setOnDataReceive(this);
        searchManager.setIDownloadDocListener(this);
        // Results come back through dataReceived in batches, then through dateReceiveCount with
        // the total, or through loadFail.
        searchManager.loadData(queryKeyword, type, currentSearchPath);
        // 每秒计时，超时未收到结果则提示失败
        stopTimer();
        timer = new Timer();
        // Runs on the Timer's own thread every 1000 ms from the start, and posts its view changes
        // to the UI thread. For example, with no batch for 60 ticks and no total, mTime reaches 60
        // and the failure status appears.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mTime++;
                if (mTime >= timeout && !isReceived) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Setting the flag first keeps later ticks from posting the same
                            // update again.
                            isReceived = true;
                            ToastUtil.showShortToast(com.jalvora.histor.R.string.device_disconnected);
                            stopTimer();
                            // The failure text still reflects how many results arrived before the
                            // timeout.
                            tvSearchStatus.setText(StringUtil.getTextFailResult(HSNewSearchActivity.this, type, fileList.size()));
                            tvDot.stopLoading();
                            tvDot.setVisibility(View.GONE);
                            fileListAdapter.setFooterViewIsVisible(true);
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    /**
     * 显示无搜索结果
     */
    private void noSearchData() {
        // The timer is stopped so no timeout toast follows an empty result; the image and text
        // shown depend on type.
        stopTimer();
        llSearchStatus.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        loadDataTipsLayout.setVisibility(View.GONE);
        llNoData.setVisibility(View.VISIBLE);
        tvNoData.setText(getString(StringUtil.getSearchResultStr(type)));
        imgSearchRsult.setImageResource(StringUtil.getSearchPhotoSource(type));
    }

    @Override
    public void loadFail(int errCode) {
        // errCode is not read: every failure hides loading, status and list and shows
        // loadDataTipsLayout.
        stopAnimaition();
        stopTimer();
        llSearchStatus.setVisibility(View.GONE);
        tvDot.stopLoading();
        tvDot.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        rlLoading.setVisibility(View.GONE);
        llNoData.setVisibility(View.GONE);
        loadDataTipsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void dataReceived(ArrayList<HSFileItemForOperation> data) {
        // Each batch restarts the timeout count, so the one-minute limit applies to the gap
        // between batches, not to the whole search.
        mTime = 0;
        fileList.addAll(data);

        for (int i = 0; i < data.size(); i++) {
            // DecompressManager.initLongConnect is called once for each item whose file_attr is
            // 13, so a batch with two such items calls it twice.
            if (13 == data.get(i).getFileItem().getFile_attr()) {
                DecompressManager.getInstance().initLongConnect();
            }
        }
        stopAnimaition();
        // Select all stays disabled while batches may still arrive; dateReceiveCount enables it.
        tvSelectAll.setEnabled(false);
        // Visibility follows the accumulated list, so an empty batch after earlier results keeps
        // the list shown.
        if (fileList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            rlLoading.setVisibility(View.GONE);
            llNoData.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            rlLoading.setVisibility(View.GONE);
            llNoData.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // The adapter receives the whole accumulated list together with the keyword each time.
        fileListAdapter.refresh(fileList, queryKeyword);
        // fastScroller 数据刷新
        if (fastScroller != null) {
            fastScroller.onAdapterDataChange(fileList.size(), null);
        }
    }

    @Override
    public void dateReceiveCount(int count) {
        // Marking the search as received stops the timeout path before the timer is cancelled.
        isReceived = true;
        stopTimer();
        stopAnimaition();
        tvDot.stopLoading();
        tvDot.setVisibility(View.GONE);
        tvSelectAll.setEnabled(true);
        // count is the total reported by the search manager and only drives the status text; the
        // list and the fast scroller use the items actually received.
        if (count > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            llNoData.setVisibility(View.GONE);
            tvSearchStatus.setText(StringUtil.getTextstr(this, type, count));
            fileListAdapter.setFooterViewIsVisible(true);
        } else {
            // A total of zero shows the no-result view, which stops the timer again.
            noSearchData();
        }

        // fastScroller 数据刷新
        if (fastScroller != null) {
            fastScroller.onAdapterDataChange(fileList.size(), null);
        }
    }


    public void setEdit(boolean edit) {
        this.isEdit = edit;
        // The adapter is refreshed with the same list so rows redraw with or without their
        // selection controls.
        fileListAdapter.refresh(fileList, isEdit);
    }


    @OnClick({2131296444,// 退出搜索
            R.id.imgClear,// 清除搜索
            2131298088,// 搜索
            R.id.tv_cancel,// 取消编辑
            2131297623,// 全选
            R.id.llShare2,// 分享
            R.id.llAdd2,// 添加到云相册
            R.id.llDownload2,// 下载
            R.id.llMore2,// 更多
            R.id.llCopy3,
            R.id.llMove3,
            R.id.llDownLoad3,
            R.id.llMore3
    })
    public void onClick(View v) {
        // The flag is set for every click first; only the exit case resets it to false before
        // finishing.
        HSApplication.serarchIsFromMainActivity = true;
        switch (v.getId()) {
            // The id bound to the cancel field leaves the search screen.
            case 2131296444:
                HSApplication.serarchIsFromMainActivity = false;
                finish();
                break;
            case R.id.imgClear:
                // Clearing the text also hides the clear icon through mTextWatcher. The running
                // search is stopped by cancelling the timer and the requests tagged with this
                // activity.
                etSearch.setText("");
                stopAnimaition();
                stopTimer();
                llSearchStatus.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                HSLongConnectOKHttp.getInstance().cancel(this);
                break;
            case 2131298088:
                // Same as the keyboard action, except the keyboard is left open.
                queryKeyword = etSearch.getText().toString().toLowerCase();
                doSearch();
                break;
            case 2131297623:
                selectAll();
                break;
            case R.id.tv_cancel:
                cancel();
                break;
            case R.id.llAdd2:
                // Each batch action below reads the selection from HSApplication's shared
                // operation data, not from fileList.
                FileOperationUtil.addToAlbulm(HSNewSearchActivity.this, HSApplication.getInstance().getmDataForOperation().getFileItems(), HSPluginsRepository.ismBabyAlbumInstalled);
                break;
            case R.id.llShare2:   // share
                FileOperationUtil.shareFile(HSNewSearchActivity.this, HSApplication.getInstance().getmDataForOperation().getFileItems().size(), HSApplication.getInstance().getmDataForOperation().getFileItems());
                break;
            case R.id.ll_Copy3: // Copy
                // Copy, move and more pass the stored device list and the time mode to
                // FileOperationUtil.
                FileOperationUtil.copyTo(HSNewSearchActivity.this, R.string.copy_to, R.string.h100, type, HSApplication.getInstance().getmDataForOperation().getFileItems(), mDeiviceList, HSModeType.TimeMode.getModeType());
                break;
            // Both download entries open the same dialog for the shared selection.
            case R.id.ll_DownLoad3: // Download
            case R.id.llDownload2:
                FileOperationUtil.showDownloadDialog(HSNewSearchActivity.this, HSApplication.getInstance().getmDataForOperation().getFileItems(), null);
                break;
            case R.id.ll_Move_3:
                FileOperationUtil.moveFile(HSNewSearchActivity.this, R.string.h100, type, HSApplication.getInstance().getmDataForOperation().getFileItems(), mDeiviceList, HSModeType.TimeMode.getModeType());
                break;
            case R.id.ll_More_3: // More
            case R.id.llMore2:
                FileOperationUtil.moreFileOperateOnClick(HSNewSearchActivity.this, type, R.string.h100, null, HSApplication.getInstance().getmDataForOperation().getFileItems(), mDeiviceList, HSModeType.TimeMode.getModeType(), HSApplication.getInstance().getmDataForOperation().getFileItems().size(),
                        HSPluginsRepository.ismBabyAlbumInstalled, null);
                break;
            default:
                break;
        }
    }

    View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = recyclerView.getChildAdapterPosition(v);
            // A negative position, or one at or past the end of fileList, is ignored before get is
            // called.
            if (pos < 0) {
                return;
            }
            if (fileList.size() == 0) {
                return;
            }
            if (fileList.size() <= pos) {
                return;
            }
            HSFileItemForOperation fileItemForOperation = fileList.get(pos);
            if (fileItemForOperation == null) {
                return;
            }
            HSFileItem fileItem = fileItemForOperation.getFileItem();
            if (fileItem == null) {
                return;
            }

            // Items with file_attr 8 or 17 do nothing on a click, in either mode.
            switch (fileItem.getFile_attr()) {
                case 8:
                case 17:
                    return;
            }
            String path = fileItem.getFilePath();
            if (ToolUtils.isEmpty(path)) {
                return;
            }
            if (!isEdit) {
                if (!fileItem.isDirectory()) {
                    // The media lists are rebuilt from the current results on each file click, so
                    // the positions computed below match what the viewer receives.
                    getCategoryFilePath(fileList);
                    String extension = fileItem.getExtraName();
                    if (HSTypeResource.get().isImageFile(extension)) {
                        if (imageLists.size() == 0) {//防止该目录下没有支持的图片时，返回报错
                            return;
                        }
                        // The row position is replaced by the index in imageLists. With results
                        // [a.txt, b.jpg, c.jpg], tapping c.jpg (row 2) sends position 1; if the
                        // path occurs twice, the later index wins.
                        for (int i = 0; i < imageLists.size(); i++) {
                            if (path.equals(imageLists.get(i))) {
                                pos = i;
                            }
                        }
                        // The viewer reads the paths from HSApplication and the start index from
                        // the "position" extra.
                        HSApplication.getInstance().setPathLists(imageLists);//全局保存照片数据
                        Intent intent = new Intent(HSNewSearchActivity.this, HSImageDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", pos);
                        bundle.putBoolean("flag", true);
                        bundle.putBoolean("cloud", true);
                        bundle.putInt("device", com.jalvora.histor.R.string.h100);
                        intent.putExtras(bundle);

                        if (!ToolUtils.isFastDoubleClick(clickTime)) {
                            HSApplication.serarchIsFromMainActivity = true;
                            startActivityForResult(intent, HSImageDetailActivity.IMG_DETAIL);
                            clickTime = System.currentTimeMillis();
                        }
                    } else if (HSTypeResource.get().isAudioFile(extension)) {
                        if (mHAudioList.size() == 0) {//判断集合是否非空
                            return;
                        }
                        if (!ToolUtils.isFastDoubleClick(clickTime)) {
                            // The tapped path is URL-encoded and compared with the relative path
                            // of each converted audio item. If encoding fails the raw path is
                            // compared, and with no match pos stays the row number.
                            String encodePath = path;
                            try {
                                encodePath = URLEncoder.encode(path, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            for (int i = 0; i < mHAudioList.size(); i++) {
                                String audioPath = mHAudioList.get(i).getFilePath();
                                String relatetivePath = StringUtil.getRelativePath(audioPath);
                                if (encodePath.equals(relatetivePath)) {
                                    pos = i;
                                }
                            }
                            // The player reads the list from HSApplication; the count and position
                            // extras go with it.
                            HSApplication.getInstance().setFileItemList(mHAudioList);
                            Intent intent = new Intent(HSNewSearchActivity.this, HSIJKAudioPlayerActivity.class);
                            intent.putExtra("count", mHAudioList.size());
                            intent.putExtra("position", pos);
                            intent.putExtra("device", com.jalvora.histor.R.string.h100);
                            startActivity(intent);
                            clickTime = System.currentTimeMillis();
                        }
                    } else if (HSTypeResource.get().isVideoFile(extension)) {//视频文件
                        if (mHVideoList.size() == 0) {//判断集合是否非空
                            return;
                        }
                        // Uses the same matching as audio, but this branch neither checks nor
                        // updates clickTime.
                        String encodePath = path;
                        try {
                            encodePath = URLEncoder.encode(path, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        for (int i = 0; i < mHVideoList.size(); i++) {
                            String videoPath = mHVideoList.get(i).getFilePath();
                            String relatetivePath = StringUtil.getRelativePath(videoPath);
                            if (encodePath.equals(relatetivePath)) {
                                pos = i;
                            }
                        }
                        HSApplication.getInstance().setFileItemList(mHVideoList);
                        Intent intent = new Intent(HSNewSearchActivity.this, HSAPlayerActivity.class);
                        intent.putExtra("count", mHVideoList.size());
                        intent.putExtra("position", pos);
                        intent.putExtra("device", com.jalvora.histor.R.string.h100);
                        startActivity(intent);
                    } else if ("qsv".equals(extension)) {          //qsv文件
                        IQiYiUtil.showInvokeIQiYiDialog(HSNewSearchActivity.this, path, null);
                    } else if (HSTypeResource.get().isDocFile(extension)) {
                        // Text files above 50 * 1024 * 1024 = 52,428,800 bytes are refused; other
                        // document types have no size limit here.
                        if ("txt".equals(extension) && fileItem.getFileSize() > 50 * 1024 * 1024) {
                            ToastUtil.showShortToast(R.string.cloud_file_not_open_tip);
                        } else if (HSFileCacheManager.getInstance().isNeedDownload(fileItem)) {
                            searchManager.setCancel(false);
                            String fileName = fileItem.getFileName();
                            docDownloadDialog = new HSDocDownloadDialog(HSNewSearchActivity.this, fileName);
                            docDownloadDialog.setCancelBtnListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancelling flags the manager and cancels HSOkHttp requests
                                    // tagged with this activity before closing the dialog.
                                    searchManager.setCancel(true);
                                    HSOkHttp.getInstance().cancel(HSNewSearchActivity.this);
                                    docDownloadDialog.dismiss();
                                }
                            });
                            docDownloadDialog.show();
                            searchManager.downloadDoc(fileItem);
                        } else {
                            HSFileCacheManager.getInstance().openLocalFile(HSNewSearchActivity.this, fileItem);
                        }
                    } else if (HSTypeResource.get().isBtFile(extension) && "admin".equals(HSDeviceInfo.getCurrentDevice().getUserName())) {
                        if (HSPluginsRepository.ismBtInstalled) {
                            // Above 1024 * 1024 = 1,048,576 bytes the file is refused. Smaller
                            // ones are handed to BTAddFileManager before the offline download
                            // screen starts.
                            if (fileItem.getFileSize() > 1024 * 1024) {
                                ToastUtil.showShortToast(R.string.bt_too_big);
                            } else {

                                Intent intent = new Intent(HSNewSearchActivity.this, HSOfflineDownloadActivity.class);
                                BTAddFileManager.getInstance().setBtFileItem(fileItem);
                                BTAddFileManager.getInstance().setHaveContent(true);
                                startActivity(intent);

                            }
                        } else {
                            ToastUtil.showShortToast(com.jalvora.histor.R.string.nonsupport_file_open);
                        }
                    } else if (HSTypeResource.get().isZipFile(extension)) {
                        // The zip dialog receives the item and the value 7 as given.
                        DecompressManager.getInstance().showOperateDialog(HSNewSearchActivity.this, fileItem, 7);
                    } else {
                        ToastUtil.showShortToast(com.jalvora.histor.R.string.nonsupport_file_open);
                    }
                } else {
                    // Directories open the browsing screen from Compat.getCurrentAll at that path.
                    // The device list comes from the SharedPreferences key "deviceList", not the
                    // intent, and request code 1192977 is what onActivityResult checks.
                    HSApplication.TEMP_PATH = path;
                    ArrayList<Integer> mDeiviceAllList = SharedPreferencesUtil.getDeviceList(HSNewSearchActivity.this, "deviceList");
                    Class<?> aClass = Compat.getCurrentAll();
                    Intent intent = new Intent(HSNewSearchActivity.this, aClass);
                    intent.putExtra("PATH", HSApplication.TEMP_PATH);
                    intent.putExtra("index", 0);
                    intent.putExtra("currentItem", com.jalvora.histor.R.string.h100);
                    intent.putExtra("fromSearch", true);
                    intent.putIntegerArrayListExtra("mDeiviceList", mDeiviceAllList);
                    if (!ToolUtils.isFastDoubleClick(clickTime)) {
                        startActivityForResult(intent, 1192977);
                        clickTime = System.currentTimeMillis();
                    }
                }
            } else {
                // Writable items with file_attr 8, 7 or 17 cannot be selected; unlike
                // setLongClick, attribute 13 is not excluded here.
                if ((fileItem.getFile_attr() == 8
                        || fileItem.getFile_attr() == 7
                        || fileItem.getFile_attr() == 17)
                        && fileItem.isWriteable()) {
                    return;
                }
                // The selection lives in two places that must agree: the item's flag for drawing,
                // and HSApplication's shared list that the batch actions read.
                fileItem.setSelected(!fileItem.isSelected());
                fileListAdapter.notifyItemChanged(pos);
                if (fileItem.isSelected()) {
                    HSApplication.getInstance().addFileItem(fileList.get(pos));
                } else {
                    HSApplication.getInstance().removeFileItem(fileList.get(pos));
                }
                final int selectNum = HSApplication.getInstance().getmDataForOperation().getFileItems().size();
                SendMessageSelectCount(selectNum);
                // Deselecting the last item leaves edit mode; cancel also clears the item flags
                // and the shared list.
                if (selectNum == 0) {
                    cancel();
                    fileListAdapter.setEdit(false);
                    fileListAdapter.notifyItemChanged(pos);
                }

            }


        }
    };


    View.OnLongClickListener onItemLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int pos = recyclerView.getChildAdapterPosition(v);
            setLongClick(fileList, pos);
            // Returning true consumes the long press so no click follows it.
            return true;
        }
    };

    private void setLongClick(List<HSFileItemForOperation> myList, int pos) {
        if (pos < 0) {
            return;
        }
        HSFileItemForOperation fileItemForOperation = myList.get(pos);
        if (fileItemForOperation == null) {
            return;
        }
        HSFileItem fileItem = fileItemForOperation.getFileItem();
        if (fileItem == null) {
            return;
        }
        int file_attr = fileItem.getFile_attr();
        // The cases fall through: a writable item with file_attr 7, 8, 13 or 17 is ignored, while
        // a read-only one continues.
        switch (file_attr) {
            case 7:
            case 8:
            case 13:
            case 17:
                if (fileItem.isWriteable()) {
                    return;
                }
        }
        // Edit mode is entered before toggling, so the first long press both opens the selection
        // bar and selects the item.
        edit();
        fileItem.setSelected(!fileItem.isSelected());
        fileListAdapter.notifyItemChanged(pos);
        if (fileItem.isSelected()) {
            HSApplication.getInstance().addFileItem(myList.get(pos));
        } else {
            HSApplication.getInstance().removeFileItem(myList.get(pos));
        }
        // The header count is read back from the shared list, not from fileList.
        SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
    }


    //获得点击查看的全部文件类型
    private List<HSFileItemForOperation> resultSnapshot = new ArrayList<>();

    /**
     * Works on a copy in resultSnapshot, so the lists are built from a snapshot of the results.
     * Directories and items without an extension are skipped.
     */
    protected synchronized void getCategoryFilePath(List<HSFileItemForOperation> myList) {
        //避免出现集合元素为零的情况

        if (resultSnapshot.size() > 0) {
            // The method is synchronized, so two calls never interleave on the shared snapshot
            // field.
            resultSnapshot.clear();
        }
        resultSnapshot.addAll(myList);

        // The three lists are cleared before the empty check, so an empty result leaves all of
        // them empty and the click handlers return early.
        imageLists.clear();
        mHAudioList.clear();
        mHVideoList.clear();
        if (resultSnapshot == null || resultSnapshot.size() <= 0) {
            return;
        }
        for (int i = 0; i < resultSnapshot.size(); i++) {
            HSFileItemForOperation fileItemForOperation = resultSnapshot.get(i);
            if (fileItemForOperation == null) {
                continue;
            }
            HSFileItem fileItem = fileItemForOperation.getFileItem();
            if (fileItem == null) {
                continue;
            }
            if (fileItem.isDirectory()) {
                continue;
            }
            String extension = fileItem.getExtraName();
            if (ToolUtils.isEmpty(extension)) {
                continue;
            }
            // Images keep the path string as is; audio and video entries are converted by
            // searchManager.getHSFileItem before being stored.
            if (HSTypeResource.get().isImageFile(extension)) {
                try {
                    imageLists.add(fileItem.getFilePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (HSTypeResource.get().isAudioFile(extension)) {
                mHAudioList.add(searchManager.getHSFileItem(fileItem));
            } else if (HSTypeResource.get().isVideoFile(extension)) {
                mHVideoList.add(searchManager.getHSFileItem(fileItem));
            }
        }
    }

    private void startAnimaition() {
        // Shows the loading layout with the list hidden, then plays the loading GIF through Glide
        // with its source data cached on disk.
        rlLoading.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        Glide.with(this)
                .load(R.mipmap.loading)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(loadImg);

    }

    private void stopAnimaition() {
        rlLoading.setVisibility(View.GONE);
        // Setting resource 0 clears the image, so the GIF is no longer shown.
        loadImg.setImageResource(0);
    }

//-------------------------------------------------------------长按菜单栏----------------------------------------------

    @Override
    public void moreFileOnClick(int position, HSFileItemForOperation fileItem) {
        // Marks the tapped row and enters edit mode, then replaces the shared selection with just
        // this item.
        fileList.get(position).getFileItem().setSelected(true);
        fileListAdapter.notifyItemChanged(position);
        edit();
        if (HSApplication.getInstance().getmDataForOperation().getFileItems().size() > 0) {
            HSApplication.getInstance().clearFileItem();
        }
        HSApplication.getInstance().addFileItem(fileItem);
        SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
        // 校验长按菜单中的选项
        String[] levels = FileOperationUtil.getOneFileLimit(HSNewSearchActivity.this, type, R.string.h100, null, HSApplication.getInstance().getmDataForOperation().getFileItems());
        if (levels != null && levels.length >= 2) {
            // On a read-only disk, manageSpeacilFile(false) leaves move disabled.
            if (diskStatus != null && diskStatus.equals(Constants.DISK_STATUS_ONLY_READ)) {
                llMore3.setEnabled(true);
                tvMore3.setEnabled(true);
                imgMore3.setEnabled(true);
                manageSpeacilFile(false);
            } else {
                llMore3.setEnabled(true);
                tvMore3.setEnabled(true);
                imgMore3.setEnabled(true);
                manageSpeacilFile(true);
                // A directory with file_attr 14 cannot be moved even when the other checks allow
                // it.
                if (fileItem.getFileItem().getFile_attr() == 14 && fileItem.getFileItem().isDirectory()) {
                    imgMove3.setEnabled(false);
                    tvMove3.setEnabled(false);
                    llMove3.setEnabled(false);
                }
            }
        } else {
            llMore3.setEnabled(false);
            tvMore3.setEnabled(false);
            imgMore3.setEnabled(false);
            manageSpeacilFile(false);
        }
    }

    private void edit() {
        setEdit(true);
        llTitle.setVisibility(View.GONE);
        llSelectHeader.setVisibility(View.VISIBLE);
        // The new bar is shown first and hidden again for type 0, so exactly one operation bar is
        // visible.
        llNewVerticalOperation.setVisibility(View.VISIBLE);
        if (type == 0) {
            llVerticalOperation.setVisibility(View.VISIBLE);
            llNewVerticalOperation.setVisibility(View.GONE);
        }
        // Move starts disabled outside category 4.
        if (type != 4) {
            llMove3.setEnabled(false);
            imgMove3.setEnabled(false);
            tvMove3.setEnabled(false);
        }
        // HSApplication.isExport switches the copy label to export; cancel resets the flag.
        if (HSApplication.isExport) {
            tvCopy3.setText(getString(R.string.export));
        } else {
            tvCopy3.setText(getString(R.string.copy_to));
        }
        if (diskStatus != null && diskStatus.equals(Constants.DISK_STATUS_ONLY_READ)) {
            imgMove3.setEnabled(false);
            tvMove3.setEnabled(false);
            llMove3.setEnabled(false);
        }
    }

    private void cancel() {
        // Resets edit state in the activity and the adapter, each item's flag and the shared
        // selection, and restores the title bar. onResume, the back key, the EventBus actions and
        // turning select-all off all go through it.
        setEdit(false);
        isSelectAll = false;
        HSApplication.isExport = false;
        tvSelectAll.setText(getString(R.string.select_all));
        llTitle.setVisibility(View.VISIBLE);
        llSelectHeader.setVisibility(View.GONE);
        llNewVerticalOperation.setVisibility(View.GONE);

        llVerticalOperation.setVisibility(View.GONE);

        for (int i = 0; i < fileList.size(); i++) {
            fileList.get(i).getFileItem().setSelected(false);
        }
        fileListAdapter.setEdit(false);
        fileListAdapter.refresh(fileList, isEdit);
        if (HSApplication.getInstance().getmDataForOperation() != null && HSApplication.getInstance().getmDataForOperation().getFileItems().size() > 0) {
            HSApplication.getInstance().clearFileItem();
        }
    }

    private void selectAll() {
        // The first press selects every row and adds each one to the shared list; the second press
        // goes through cancel, which clears both.
        if (isSelectAll == false) {
            //全选
            isSelectAll = true;
            tvSelectAll.setText(getString(R.string.clear_all));
            for (int i = 0; i < fileList.size(); i++) {
                fileList.get(i).getFileItem().setSelected(true);
                HSApplication.getInstance().addFileItem(fileList.get(i));
            }
            fileListAdapter.setEdit(true);
            fileListAdapter.refresh(fileList, isEdit);
        } else {
            //取消全选
            cancel();
        }
        // Runs for both branches, so after cancel the header shows 0.
        SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
    }

    private int selectCount;

    public void SendMessageSelectCount(int count) {
        // For example, 3 of 3 selected switches the button to clear all and sets isSelectAll,
        // while 2 of 3 shows select all. With an empty list, a count of 0 also counts as all
        // selected.
        tvSelectCount.setText(getString(R.string.selected) + "(" + count + ")");
        if (count == fileList.size()) {
            tvSelectAll.setText(getString(R.string.clear_all));
            isSelectAll = true;
        } else {
            tvSelectAll.setText(getString(R.string.select_all));
            isSelectAll = false;
        }
        // Read by setEnabled to allow More on a read-only disk only for a single item.
        selectCount = count;
    }

    private static ArrayList<Integer> mDeiviceList;

    /**
     * 设置按钮的可点击
     *
     * @param bool
     */
    private void setEnabled(boolean bool) {
        // Applies one flag to the share, download, copy and more controls and makes the move,
        // download and more entries visible. Move and the read-only limit on More are handled
        // afterwards.
        tvShare2.setEnabled(bool);
        imgShare2.setEnabled(bool);
        llShare2.setEnabled(bool);

        llDownload2.setEnabled(bool);
        tvDownload2.setEnabled(bool);
        imgDownload2.setEnabled(bool);

        tvMore3.setEnabled(bool);
        tvDownLoad3.setEnabled(bool);
        tvCopy3.setEnabled(bool);
        imgDownLoad3.setEnabled(bool);
        imgCopy3.setEnabled(bool);
        imgMore3.setEnabled(bool);
        tvMore3.setEnabled(bool);
        llMore3.setEnabled(bool);

        llDownLoad3.setEnabled(bool);
        llCopy3.setEnabled(bool);

        llMove3.setVisibility(View.VISIBLE);
        llDownLoad3.setVisibility(View.VISIBLE);

        llMore3.setVisibility(View.VISIBLE);
        // On a read-only disk move is always off and More is on only for one selected item;
        // otherwise manageSpeacilFile decides move.
        if (diskStatus != null && diskStatus.equals(Constants.DISK_STATUS_ONLY_READ)) {
            imgMove3.setEnabled(false);
            tvMove3.setEnabled(false);
            llMove3.setEnabled(false);
            if (selectCount > 1) {
                llMore3.setEnabled(false);
                tvMore3.setEnabled(false);
                imgMore3.setEnabled(false);
            } else {
                llMore3.setEnabled(true);
                tvMore3.setEnabled(true);
                imgMore3.setEnabled(true);
            }
        } else {
            manageSpeacilFile(bool);
        }

    }

    private void manageSpeacilFile(boolean bool) {
        // The checks use fileList.get(0); with no results the flag is applied as given.
        if (fileList.size() > 0) {
            // Only when the main device is R.string.h100 does anything change here; for another
            // device the move buttons keep their state.
            if (HSApplication.CURRENT_MAIN_DEVICE == R.string.h100) {
                HSFileItem backfileItem = fileList.get(0).getFileItem();
                if (type == 4) {
                    // For category 4, a first path containing "Users" blocks move when file_attr
                    // is 9, 10 or 7.
                    if (backfileItem.getFilePath().contains("Users")) {
                        if (backfileItem.getFile_attr() == 9
                                || backfileItem.getFile_attr() == 10
                                || backfileItem.getFile_attr() == 7) {
                            imgMove3.setEnabled(false);
                            tvMove3.setEnabled(false);
                            llMove3.setEnabled(false);
                        } else {
                            imgMove3.setEnabled(bool);
                            tvMove3.setEnabled(bool);
                            llMove3.setEnabled(bool);
                        }
                    } else {
                        //对于只有一个文件或者文件夹并且再灾备中的话，移动按钮不可点
                        if (fileList.size() == 1 && (backfileItem.getDouble_backup_status() == 3
                                || backfileItem.getDouble_backup_status() == 2
                                || backfileItem.getDouble_backup_status() == 7
                                || backfileItem.getDouble_backup_status() == 6)) {
                            // Reached only for a single result whose double_backup_status is 2, 3,
                            // 6 or 7; with two or more results this branch is never taken.
                            imgMove3.setEnabled(false);
                            tvMove3.setEnabled(false);
                            llMove3.setEnabled(false);
                        } else {
                            imgMove3.setEnabled(bool);
                            tvMove3.setEnabled(bool);
                            llMove3.setEnabled(bool);
                        }
                    }
                } else {
                    //非我的云不允许移动,拒绝操作
                    imgMove3.setEnabled(false);
                    tvMove3.setEnabled(false);
                    llMove3.setEnabled(false);
                }
            }
        } else {
            imgMove3.setEnabled(bool);
            tvMove3.setEnabled(bool);
            llMove3.setEnabled(bool);
        }
    }

    @Override
    public void downloading(int progress) {
        // Progress from the search manager's download is shown only while the dialog is open.
        if (docDownloadDialog != null && docDownloadDialog.isShowing()) {
            docDownloadDialog.updateDownloadProgress(progress);
        }
    }

    @Override
    public void downloadFailed() {
        if (docDownloadDialog != null && docDownloadDialog.isShowing()) {
            docDownloadDialog.dismiss();
        }
        // The failure toast appears even if the dialog was already dismissed.
        ToastUtil.showShortToast(R.string.open_file_fail);
    }

    @Override
    public void downloadFinished(File file) {
        if (docDownloadDialog != null && docDownloadDialog.isShowing()) {
            docDownloadDialog.dismiss();
        }
        // The file is opened through the intent HSFileUtil.openFile builds; if starting it throws,
        // a toast says no app can open it.
        if (file != null) {
            try {
                startActivity(HSFileUtil.openFile(HSNewSearchActivity.this, file.getPath(), true));
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showShortToast(R.string.no_app_to_open_file);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    @RequiresApi(api = 21)
    public void onEventMainThread(String action) {
        // Both this method and decomperessTip subscribe to String, so each posted String reaches
        // both and unknown keys are ignored. The three actions handled here all end in cancel.
        switch (action) {
            case "cancel": //取消编辑
                cancel();
                break;
            case "refresh": //刷新
                refresh();
                break;
            case "refreshView": //刷新
                refreshView();
                break;
            default:
                break;
        }
    }

    /**
     * 刷新视图，退出编辑
     */
    private void refresh() {
        cancel();
    }

    private void refreshView() {
        cancel();
    }


    /**
     * 免请求刷新
     * @param currentDeleteList
     * @param mNewName
     * @param fileOperationType
     */
    public void noRequestRefresh(List<HSFileItemForOperation> currentDeleteList, String mNewName, HSFileManager.FileOperationType fileOperationType) {
        // Leaves edit mode, then updates the shown results locally without a new query.
        cancel();
        sendOperateData(currentDeleteList, mNewName, fileOperationType);
    }

    //发送操作数据
    public void sendOperateData(List<HSFileItemForOperation> currentDeleteList, String mNewName, HSFileManager.FileOperationType fileOperationType) {
        // Rename uses only the first item; each result with the same path gets the new name under
        // the same parent. For example, "/a/b/old.txt" renamed to "new" becomes "new.txt" at
        // "/a/b/new.txt", and directory "/a/b/dir" becomes "/a/b/new".
        if (fileOperationType == HSFileManager.FileOperationType.RENAME) {
            if (currentDeleteList != null && currentDeleteList.size() > 0) {
                HSFileItemForOperation fileItemForOperation = currentDeleteList.get(0);
                if (fileItemForOperation == null) {
                    return;
                }
                HSFileItem fileItem = fileItemForOperation.getFileItem();
                if (fileItem == null) {
                    return;
                }
                String currentPath = fileItem.getFilePath();
                if (ToolUtils.isEmpty(currentPath)) {
                    return;
                }
                if (fileList != null && fileList.size() > 0) {
                    for (int i = 0; i < fileList.size(); i++) {
                        HSFileItemForOperation fio = fileList.get(i);
                        if (fio == null) {
                            continue;
                        }
                        HSFileItem fi = fio.getFileItem();
                        if (fi == null) {
                            continue;
                        }
                        String newPath = fi.getFilePath();
                        if (ToolUtils.isEmpty(newPath)) {
                            continue;
                        }
                        if (currentPath.equals(newPath)) {
                            // Paths without a slash are left unchanged.
                            if (newPath.contains("/") && newPath.lastIndexOf("/") + 1 <= newPath.length()) {
                                String mFileName = newPath.substring(0, newPath.lastIndexOf("/") + 1); //+1 表示保留“/”
                                String newPath2 = "";
                                if (fi.isDirectory()) { //是否为文件夹
                                    newPath2 = mNewName;
                                    fi.setFileName(newPath2);
                                    fi.setFilePath(mFileName + newPath2);
                                } else {
                                    String extraName = fi.getExtraName();
                                    // Files with an empty extension take the new name as it is,
                                    // with no dot added.
                                    if ("".equals(extraName)) {    //无后缀文件
                                        newPath2 = mNewName;
                                        fi.setFileName(newPath2);
                                        fi.setFilePath(mFileName + newPath2);
                                    } else {
                                        newPath2 = mNewName + "." + fi.getExtraName();
                                        fi.setFileName(newPath2);
                                        fi.setFilePath(mFileName + newPath2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (fileOperationType == HSFileManager.FileOperationType.DEL) {
            // For each deleted path only the first matching result is removed; the inner loop
            // stops right after removing, so its indices stay valid.
            if (currentDeleteList != null && currentDeleteList.size() > 0) {
                for (int i = 0; i < currentDeleteList.size(); i++) {
                    HSFileItemForOperation fileItemForOperation = currentDeleteList.get(i);
                    if (fileItemForOperation == null) {
                        continue;
                    }
                    HSFileItem fileItem = fileItemForOperation.getFileItem();
                    if (fileItem == null) {
                        continue;
                    }
                    String currentDeleteFilePath = fileItem.getFilePath();
                    if (fileList != null && fileList.size() > 0) {
                        for (int j = 0; j < fileList.size(); j++) {
                            HSFileItemForOperation fio = fileList.get(j);
                            if (fio == null) {
                                continue;
                            }
                            HSFileItem fi = fio.getFileItem();
                            if (fi == null) {
                                continue;
                            }
                            String mFilePath = fi.getFilePath();
                            if (currentDeleteFilePath.equals(mFilePath)) {
                                fileList.remove(j);
                                break;
                            }
                        }
                    }
                }
            }
        } else if (fileOperationType == HSFileManager.FileOperationType.DATAPROTECT) {
            //备份文件加锁
            if (currentDeleteList != null && currentDeleteList.size() > 0) {
                // Protect updates use only the first item and change only directories.
                // "OpenProtectSuccess" sets double_backup_status to 1, "CloseProtectSuccess" sets
                // it to 0, and any other text changes nothing.
                HSFileItemForOperation fileItemForOperation = currentDeleteList.get(0);
                if (fileItemForOperation == null) {
                    return;
                }
                HSFileItem fileItem = fileItemForOperation.getFileItem();
                if (fileItem == null) {
                    return;
                }
                String currentPath = fileItem.getFilePath();
                if (ToolUtils.isEmpty(currentPath)) {
                    return;
                }
                if (fileList != null && fileList.size() > 0) {
                    for (int i = 0; i < fileList.size(); i++) {
                        HSFileItemForOperation fio = fileList.get(i);
                        if (fio == null) {
                            continue;
                        }
                        HSFileItem fi = fio.getFileItem();
                        if (fi == null) {
                            continue;
                        }
                        String newPath = fi.getFilePath();
                        if (currentPath.equals(newPath)) {
                            if (fi.isDirectory()) {
                                if ("OpenProtectSuccess".equals(mNewName)) {
                                    fi.setDouble_backup_status(1);
                                } else if ("CloseProtectSuccess".equals(mNewName)) {
                                    fi.setDouble_backup_status(0);
                                }
                            }
                        }
                    }
                }
            }
        }

        // The adapter redraws the whole list; once the list is empty, for example after every
        // result was deleted, the no-result view replaces it.
        fileListAdapter.refresh(fileList);

        if (fileList != null && fileList.size() == 0) {
            noSearchData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4) {//返回键
            // In edit mode, back only leaves edit mode; otherwise it also clears the shared flag
            // and closes the screen. Returning false for this key skips the default handling.
            if (!fileListAdapter.isEdit() && !isEdit) {
                HSApplication.serarchIsFromMainActivity = false;
                cancel();
                finish();
            } else {
                cancel();
            }

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return from another screen the keyboard is hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        inputManager.hideSoftInputFromWindow(etSearch.getWindowToken(), 0); //隐藏输入法
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume leaves edit mode and clears the shared selection, including after returning
        // from a viewer or a file operation.
        cancel();
    }

    private void stopTimer() {
        // Cancels the timer and resets the counter; the field keeps the cancelled Timer until
        // doSearch replaces it. With no timer yet, mTime is left as it is.
        if (timer != null) {
            mTime = 0;
            timer.cancel();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        KLog.d(TAG, "onStop: ");
        // Stops the timeout while the screen is not visible; neither onRestart nor onResume starts
        // it again.
        stopTimer();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
        // Cancels open requests and unregisters from EventBus. It then releases
        // FileOperationUtil's static share helper and context and removes the extraction listener
        // set in initView.
        HSLongConnectOKHttp.getInstance().cancel(this);
        EventBus.getDefault().unregister(this);
        if (FileOperationUtil.shareImageUtil != null) {
            FileOperationUtil.shareImageUtil.stop();
            FileOperationUtil.shareImageUtil = null;
        }
        if (FileOperationUtil.mContext != null) {
            FileOperationUtil.mContext = null;
        }
        DecompressManager.getInstance().removeDecompressInfo(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void decomperessTip(String action) {
        // EventBus delivers every posted String here; keys that are not decompress statuses
        // return before the file item is read.
        if (action == null || !action.startsWith("decomperess_status_")) {
            return;
        }
        // Reads the path of DecompressManager's current item for every status key.
        String path = DecompressManager.getInstance().getFileItem().getFilePath();
        path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
        // Each status maps to a dialog or toast built on the static mContext; keys without a case
        // do nothing.
        switch (action) {

            case "decomperess_status_error_not_space":
                DialogUtil.showZipButtonDialog(mContext, mContext.getString(R.string.decompress_error_201), "", 0);
                break;
            // A wrong password shows a toast before asking again; the auto variant asks without
            // the toast.
            case "decomperess_status_error_password":
                ToastUtil.showShortToast(mContext.getString(R.string.incorrect_password));
                DialogUtil.zipEnterPassword(mContext, DecompressManager.getInstance().getFileItem());
                break;
            case "decomperess_status_error_password_auto":
                DialogUtil.zipEnterPassword(mContext, DecompressManager.getInstance().getFileItem());
                break;
            case "decomperess_status_start":
                ToastUtil.showShortToast(mContext.getString(R.string.decompress_start));
                break;
            case "decomperess_status_not_support":
                DialogUtil.showZipButtonDialog(mContext, mContext.getString(R.string.decompress_size_file_error), "", 0);
                break;
            case "decomperess_status_overweight":
                DialogUtil.showZipButtonDialog(mContext, mContext.getString(R.string.decompress_task_overweight), "", 0);
                break;
        }

    }

    /**
     * 刷新部分数据
     *
     * @param zipBean
     */
    @Override
    public void sendProgress(DecompressBean.ZipBean zipBean) {

        // Only the first result whose path matches the zip path is updated.
        for (int i = 0; i < fileList.size(); i++) {
            if (!zipBean.getPath().equals(fileList.get(i).getFileItem().getFilePath())) {
                continue;
            }
            // A nonzero st marks the row with file_attr 13 while its progress is drawn.
            if (zipBean.getSt() != 0) {
                fileList.get(i).getFileItem().setFile_attr(13);
            }
            //解压完成刷新进度为0
            if (zipBean.getNc() <= zipBean.getTc() && zipBean.getTc() != 0) {
                // Progress is nc / tc * 100, so nc 3 of tc 12 gives 25.0. An nc above tc, or a tc
                // of 0, gives 0.
                fileList.get(i).getFileItem().setZipProgress((float) zipBean.getNc() / zipBean.getTc() * 100);
            } else {
                fileList.get(i).getFileItem().setZipProgress(0f);
            }
            KLog.e("ZIP_progress", fileList.get(i).getFileItem().getZipProgress());
            // The partial refresh with the zip payload tag redraws only that row's progress.
            fileListAdapter.notifyItemChanged(i, HSFileListAdapter.ZIP_PARTLY_REFRESH_TAG);

            // When st is 0 or -1 the attribute is set back to 0 after the row was notified, so the
            // reset shows at the next bind.
            if (zipBean.getSt() == 0 || -1 == zipBean.getSt()) {
                fileList.get(i).getFileItem().setFile_attr(0);
            }
            break;
        }

    }


    @Override
    @RequiresApi(api = 21)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the directory screen's request code 1192977 is handled. A result carrying
        // "query_fail" with that same value shows a dialog whose button dismisses it, reruns
        // doSearch with the current keyword and clears DialogUtil.unReactiveDialog.
        switch (requestCode) {
            case 1192977:
                if (data == null) {
                    return;
                }
                int queryItem = data.getIntExtra("query_fail", -1);
                if (queryItem == 1192977) {
                    DialogUtil.memoryMessage((Activity) mContext, 0, StringDeviceUitl.getStringByDevice(com.jalvora.histor.R.string.no_external_permission, -1),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                    doSearch();
                                    DialogUtil.unReactiveDialog = null;
                                }
                            });
                }

                break;
        }
    }

    /**
     * fastScroller 的赋值刷新
     *
     * @param position
     */
    @Override
    public void onPosition(int position) {

    }
}
