/*
 * Searches file sources for a keyword, shows the merged hits in one list, and lets the user browse
 * into a found folder or open a found file. doSearch resets the lists and both counters, then
 * starts the W100, H100 and U disk searches that are available, adding one to searchDeviceNum for
 * each. Each reply reaches mHandler or an HTTP callback, adds a header row and its hits to
 * allFiles, adds one to receiveDeviceNum, and calls isReceiveData, which ends the spinner and
 * picks the list or the empty view once the two counts match. Tapping a folder switches to browse
 * mode: isParent turns false, the source's path stack grows, and listings come from a background
 * thread (local, U disk) or from HSFileManager through queryMatched (W100, H100). Back presses pop
 * those stacks and list the folder again, and isFirst marks the level where the next step returns
 * to the search results. File-system walkers are registered in walkThreads, so a new search or a
 * folder tap makes older walks stop adding rows.
 */
package com.jalvora.histor.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.HSFileItemSet;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.HSFileManager.FileTypeFilter;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.filesmodel.h100i.HSH100IParseJsonManager;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.network.response.ResponseHandler;
import com.jalvora.histor.transferlist.onlinedecompress.DecompressManager;
import com.jalvora.histor.ui.activities.HSImageDetailActivity;
import com.jalvora.histor.ui.audio.HSIJKAudioPlayerActivity;
import com.jalvora.histor.ui.video.HSAPlayerActivity;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSApiUtil;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.IQiYiUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import okio.Buffer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 搜索界面
 */

public class HSSearchActivity extends Activity implements HSFileManager.OnFileSetUpdated {

    private static final String TAG = "HSSearchActivity" ;

    private TextView cancel;
    private ImageView imgClear;
    private EditText editText;
    private RecyclerView recyclerView;
    private View llNoData;
    private View rlLoading;
    private ImageView imgLoading;
    private final int page = 1;
    final int pageSize = 10;
    private Context mContext;
    private InputMethodManager inputManager;
    /**
     * Written by the background threads in SearchCloudMenu and doCloudSearch just before each
     * POST, so these hold only the latest cloud request.
     */
    private String url = "";
    private String param;

    /**
     * Sent as the accessToken form field of both cloud requests.
     */
    private String accessToken;
    /**
     * The tokens and gateways below are read once in onCreate, so a change in preferences is seen
     * only when the activity is created again.
     */
    private String w100AccessToken;
    private String h100AccessToken;
    /**
     * saveGateway is the base for the W100 search and for W100 document downloads, while
     * saveGatewayHttp is the base for W100 audio and video URLs.
     */
    private String saveGateway;
    private String saveGatewayHttp;
    /**
     * H100 HTTP gateway from HSDeviceManager; when it is empty, doHSearch counts H100 as answered
     * without sending a request.
     */
    private String hSaveGateway;
    /**
     * Gates the W100 search in doSearch and W100 back navigation in onBackPressed.
     */
    private Boolean isLongConnectionBuild;
    /**
     * Gates the H100 search in doSearch.
     */
    private boolean isH100Online;
    /**
     * True while the list shows merged search results; a folder tap clears it and doSearch sets it
     * again, and onBackPressed exits the activity only while it is true.
     */
    private boolean isParent = true;
    /**
     * True when the browse view sits at the first folder opened from the results, so the next back
     * press, or a RESULT_OK from a viewer, runs doSearch again instead of moving up a level.
     */
    private boolean isFirst = false;
    private int searchDeviceNum = 0;//设备数量：本地、外接U盘、W100、H100
    /**
     * Result handlers, HTTP callbacks and cloud parsing add to this count; isReceiveData ends
     * loading when it equals searchDeviceNum.
     */
    private int receiveDeviceNum = 0;//设备收到的搜索数量
    /**
     * While true, the search-completion handlers add no header rows and no hits to allFiles, so
     * late search replies stay out of a folder listing.
     */
    private boolean isClick = false;//是否点击搜索

    /**
     * A new instance is made by each doHSearch, built with the 1968 and 1984 codes that mHandler
     * treats as an H100 batch and as H100 done.
     */
    private HSH100IParseJsonManager parseJsonManager ;

    /**
     * Pushed by doSearch as the bottom entry of the W100 and H100 path stacks.
     */
    private String rootWpath = "";
    private String rootHpath = "";
    private String rootpath ;
    /**
     * U disk root from preferences; doUSearch walks from it and is skipped when it is empty.
     */
    private String rootUpath ;

    /**
     * File path of the first W100 or H100 folder opened from the results; when the joined stack
     * path equals it again, isFirst is set so the next back runs the search again.
     */
    private String wLastBackPath;
    private String hLastBackPath;

    private String path = "";
    private int type = 4;

    /**
     * Holds the R.string id of the source being browsed, or -1 after doSearch; getFiles and
     * queryMatched stamp it on listed items as their file type, and back and viewer results branch
     * on it.
     */
    private int mDevice = 0;//本地、外接U盘、W100、WEB数据
    /**
     * Full path of the first local or U disk folder opened from the results, pushed whole as that
     * stack's first entry and compared with the joined path to set isFirst.
     */
    private String localParentPath;
    private String udiskParentPath;
    /**
     * Each stack holds path pieces from the bottom up, and the get*PathString methods join them in
     * push order; pushing "/sd/a" and then "/b" gives "/sd/a/b".
     */
    private Stack<String> nowPathStack;//本地文件缓存目录集合
    private Stack<String> nowWPathStack;//W100文件缓存目录集合
    private Stack<String> nowUPathStack;//外接U盘文件缓存目录集合
    private Stack<String> nowHPathStack;//H100文件缓存目录集合
    /**
     * mFileManager fills mData when queried, and queryMatched copies mData's items into allFiles
     * after each W100 or H100 folder query.
     */
    private HSFileManager mFileManager;
    private HSFileItemSet mData;
    /**
     * Static, so it is shared by every instance of this activity; it is passed on unchanged to the
     * image viewer.
     */
    private static ArrayList<Integer> mDeiviceList;
    /**
     * Lower-cased text of the search box, set only when the editor action fires; search() matches
     * it as a substring of file names.
     */
    private String queryKeyword;

    private static final int SEARCH_CLOUD_MENU = 0;
    private static final int SEARCH_CLOUD_SUBFILE = 4;
    private static final int QUERY_LOCAL_SUBDIRECTORY_FINSH = 10003;
    /**
     * Besides serving as mHandler what codes, the two SEARCHING_ values are the keys of
     * walkThreads and the type argument of search().
     */
    private static final int SEARCHING_LOCAL_DATA = 100005;//本地文件搜索中
    private static final int SEARCHING_UDISK_DATA = 100006;//U盘文件搜索中
    private static final int Local_SEARCH_TO_COMPLETE = 100007;//本地搜索完成
    private static final int UDISK_SEARCH_TO_COMPLETE = 100008;//U盘搜索完成
    private static final int QUERY_UDISK_SUBDIRECTORY_FINSH = 1004;

    /**
     * Per-source hit lists; only localFiles and udiskFiles are written by walker threads, and
     * those writes and their clearing happen under the walkThreads lock.
     */
    private List<HSFileItem> localFiles = new ArrayList<>();
    private List<HSFileItem> wFiles = new ArrayList<>();
    private List<HSFileItem> cloudFiles = new ArrayList<>();
    private List<HSFileItem> udiskFiles = new ArrayList<>();
    private List<HSFileItem> hFiles = new ArrayList<>();
    /**
     * The adapter's own backing list, handed over by reference in initView, so it is always
     * cleared and refilled in place and followed by notifyDataSetChanged.
     */
    private List<HSFileItem> allFiles = new ArrayList<>();
    /**
     * Size of hFiles before the latest H100 batch is appended, so that only the new rows are
     * copied into allFiles.
     */
    private int h100size = 0;
    private HSSearchAdapter searchAdapter;
    /**
     * Reset by doSearch and set by the first H100 batch.
     */
    private boolean isReceiveH100Data = false;
    /**
     * The thread currently walking for each search type; a walk whose thread is no longer listed
     * here adds nothing and its completion is ignored.
     */
    private final Map<Integer, Thread> walkThreads = new HashMap<>();
    /**
     * Main-thread receiver for results produced off the main thread; each case is one source's
     * reply or one folder listing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1984: // H100 搜索失败或结束
                    // An H100 failure, or the end of its stream, counts as that source having
                    // answered.
                    receiveDeviceNum++;
                    isReceiveData();
                    break;
                case 1968: // H100 搜索结果
                    ArrayList<HSFileItem> h100Items = (ArrayList<HSFileItem>) (msg.obj);
                    // The H100 header row is inserted once, before the first non-null batch, so
                    // later batches only append.
                    if (hFiles.size() == 0 && h100Items != null) {
                        HSFileItem item = new HSFileItem();
                        item.setHeaderId(1);
                        item.setFileType(R.string.h100);
                        item.setType(StringDeviceUitl.getStringByDevice(R.string.h100,-1));
                        hFiles.add(0, item);
                    }
                    h100size = hFiles.size();
                    if (h100Items != null) {
                        hFiles.addAll(h100Items);
                    }
                    // Only the batch flagged dataLoaded counts H100 as answered; earlier batches
                    // show their rows while the counters still wait.
                    boolean isLastFinsh = msg.getData().getBoolean("dataLoaded");
                    if (isReceiveH100Data == false) {
                        isReceiveH100Data = true;
                    }

                    if (isLastFinsh) {
                        receiveDeviceNum++;
                    }

                    // With 1 the header has just been added, so copying starts at 0 to include it.
                    // Example: a first batch of 3 gives a header, h100size 1, hFiles size 4, and
                    // rows 0 to 3 copied; a second batch of 2 gives h100size 4 and copies rows 4
                    // and 5.
                    int copyStart = h100size == 1 ? 0 : h100size;
                    for (int i = copyStart; i < hFiles.size(); i++) {
                        allFiles.add(hFiles.get(i));
                    }

                    isReceiveData();
                    break;
                // getJSONObjectData counts the cloud reply itself when it parses code and msg; an
                // empty obj means doCloudSearch already counted the failure on its thread.
                case SEARCH_CLOUD_MENU:
                    if (cloudFiles.size() != 0) {
                        cloudFiles.clear();
                    }
                    if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                        cloudFiles = getJSONObjectData(msg.obj);
                        // A header row and the hits go in only when there are hits and no folder
                        // is being browsed.
                        if (!isClick && cloudFiles.size() > 0) {
                            HSFileItem item = new HSFileItem();
                            item.setHeaderId(1);
                            item.setFileType(R.string.ezcloud);
                            item.setType(getString(R.string.ezcloud));
                            cloudFiles.add(0, item);
                            allFiles.addAll(cloudFiles);
                        }
                    }
                    isReceiveData();
                    break;
                // Reply of SearchCloudMenu, a folder listing: there is no header row and no
                // counter check, each item is stamped as a cloud item, and refreshSubdir shows
                // them.
                case SEARCH_CLOUD_SUBFILE:
                    if (cloudFiles.size() != 0) {
                        cloudFiles.clear();
                    }
                    cloudFiles = getJSONObjectData(msg.obj);
                    for (int i = 0; i < cloudFiles.size(); i++) {
                        cloudFiles.get(i).setFileType(R.string.ezcloud);
                    }
                    allFiles.addAll(cloudFiles);
                    KLog.e(TAG, "mHandler 萤石云子目录文件数量： " + allFiles.size());
                    refreshSubdir();
                    break;
                case Local_SEARCH_TO_COMPLETE:
                    // msg.obj is the walker that finished; if walkThreads no longer lists it for
                    // this type, because a newer search or a folder tap cleared the map, its
                    // completion is dropped without counting.
                    if (msg.obj != walkThreads.get(SEARCHING_LOCAL_DATA)) {
                        break;
                    }
                    receiveDeviceNum++;
                    // Header and hits are added only in results mode; the header row goes first so
                    // the hits show under it.
                    if (!isClick && localFiles.size() > 0) {
                        HSFileItem item = new HSFileItem();
                        item.setHeaderId(1);
                        item.setFileType(R.string.local);
                        item.setType(getString(R.string.local));
                        localFiles.add(0, item);
                        allFiles.addAll(localFiles);
                    }
                    isReceiveData();
                    break;
                case UDISK_SEARCH_TO_COMPLETE:
                    // Same rule as the local case: a completion from a walker that is no longer
                    // registered is ignored.
                    if (msg.obj != walkThreads.get(SEARCHING_UDISK_DATA)) {
                        break;
                    }
                    receiveDeviceNum++;
                    if (!isClick && udiskFiles.size() > 0) {
                        HSFileItem item = new HSFileItem();
                        item.setHeaderId(1);
                        item.setFileType(R.string.udisk);
                        item.setType(getString(R.string.udisk));
                        udiskFiles.add(0, item);
                        allFiles.addAll(udiskFiles);
                    }
                    isReceiveData();
                    break;
                case QUERY_LOCAL_SUBDIRECTORY_FINSH:
                    // A folder listing from queryData replaces the whole list; removeAllViews
                    // drops the old child views before the adapter is told to refresh.
                    stopAnimaition();
                    allFiles.clear();
                    recyclerView.removeAllViews();
                    allFiles.addAll((List) msg.obj);
                    KLog.e(TAG, "mHandler 本地子目录文件数量： " + allFiles.size());
                    refreshSubdir();
                    break;

                case QUERY_UDISK_SUBDIRECTORY_FINSH:
                    // Same handling as the local listing, for a U disk folder.
                    stopAnimaition();
                    allFiles.clear();
                    recyclerView.removeAllViews();
                    allFiles.addAll((List) msg.obj);
                    KLog.e(TAG, "mHandler U盘子目录文件数量： " + allFiles.size());
                    refreshSubdir();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Pads the title bar down by the status bar height so its content starts below the status
        // bar.
        findViewById(R.id.llTitle).setPadding(0, ToolUtils.getStatusBarHeight(this), 0, 0);
        initView();
        mContext = this;
        // Registered here and unregistered in onDestroy; decomperessTip receives the String
        // events.
        EventBus.getDefault().register(this);
        w100AccessToken = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = (String) SharedPreferencesUtil.getParam(this, "saveGateway", "");
        h100AccessToken = ToolUtils.getH100Token();
        hSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        saveGatewayHttp = (String) SharedPreferencesUtil.getParam(this, "saveGatewayHttp", "");
        isLongConnectionBuild = (Boolean) SharedPreferencesUtil.getParam(this, "isLongConnectionBuild", false);
        Intent intent = getIntent();
        // Device list from the caller, kept in the static field and forwarded to the image viewer.
        mDeiviceList = intent.getIntegerArrayListExtra("mDeiviceList");
        path = intent.getStringExtra("path");

        type = intent.getIntExtra("type", 4);
        // H100 search runs only when this stored online flag is true.
        isH100Online = (Boolean) SharedPreferencesUtil.getH100Param(this, "isOnline", false);
    }

    private void initView() {
        // Stack objects are created here once and reused; searches and back presses clear and
        // refill them instead of replacing them.
        rootpath = HSApplication.SD;
        rootUpath = JalvoraSharedPreference.getInstance().getUpath();
        nowPathStack = new Stack<>();
        nowWPathStack = new Stack<>();
        nowUPathStack = new Stack<>();
        nowHPathStack = new Stack<>();
        // Asks for the soft keyboard to be shown when the window gets focus, so typing can start
        // at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        editText = (EditText) findViewById(R.id.et_search);
        inputManager = (InputMethodManager) editText.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        cancel = findViewById(R.id.tv_cancel);
        imgClear = findViewById(R.id.imgClear);
        recyclerView = findViewById(R.id.recyclerView);
        llNoData = findViewById(R.id.llNoData);
        rlLoading = findViewById(R.id.rl_loading);
        imgLoading = findViewById(R.id.img_loading);
        cancel.setOnClickListener(listener);
        imgClear.setOnClickListener(listener);
        editText.addTextChangedListener(mTextWatcher);
        mData = new HSFileItemSet();
        mFileManager = new HSFileManager(this, mData);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets allFiles itself, so rows change only through that list.
        searchAdapter = new HSSearchAdapter(this, allFiles);
        recyclerView.setAdapter(searchAdapter);
        searchAdapter.setClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A view that is no longer bound gives a negative position, so such a click is
                // ignored.
                final int position = recyclerView.getChildAdapterPosition(v);
                if (position < 0) {
                    return;
                }
                if (allFiles.size() > 0) {
                    HSFileItem fileItem = allFiles.get(position);
                    if (fileItem == null)
                        return;
                    int type = fileItem.getFileType();
                    // Items from the four device sources and from the cloud all go to
                    // setOnclickItem; items with any other file type do nothing.
                    if (type == R.string.local || type == R.string.udisk || type == R.string.w100 || type == R.string.h100) {
                        setOnclickItem(fileItem, type);
                    } else if (type == R.string.ezcloud) {
                        setOnclickItem(fileItem, type);
                    }
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL comes with the Enter key and IME_ACTION_DONE with the keyboard's done
                // key; returning false leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                    // The keyword is lower-cased once here, and the keyboard is hidden before the
                    // search starts.
                    queryKeyword = editText.getText().toString().toLowerCase();
                    inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    doSearch();
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so MobclickAgent can time each visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void loadData(File newWPath, FileTypeFilter filter) {
        // Sets this activity as listener before each query so HSFileManager reports back through
        // queryMatched or queryFailed, with the items placed in mData.
        mFileManager.setmOnFileSetUpdated(this);
        mFileManager.query(newWPath.getAbsolutePath(), filter);
    }

    /**
     * 判断是否加载完毕
     */
    private void isLoadLoadOver() {
        // Once all started sources have answered, the spinner stops and an empty result shows the
        // no-data view; whenever rows exist the list is shown and refreshed, even mid-search.
        KLog.e(TAG, "isReceiveData " + " searchDeviceNum: " + searchDeviceNum + " receiveDeviceNum: " + receiveDeviceNum);
        if (searchDeviceNum == receiveDeviceNum) {
            stopAnimaition();
            if (allFiles.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                llNoData.setVisibility(View.VISIBLE);
            }
        }
        if (allFiles.size() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            llNoData.setVisibility(View.GONE);
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 判断数据是否接收完毕(主目录)
     */
    private void isReceiveData() {
        // Called after every search reply. While sources are still pending, the list appears and
        // the spinner stops as soon as any row exists; when the counts match, the spinner stops
        // and the list or the empty view is chosen. Example: two sources started, the first
        // returns 3 rows (2 vs 1, list shown), then the second returns none (2 vs 2, list stays).
        if (searchDeviceNum != receiveDeviceNum) {
            if (allFiles.size() != 0) {
                stopAnimaition();
                recyclerView.setVisibility(View.VISIBLE);
                llNoData.setVisibility(View.GONE);
                searchAdapter.notifyDataSetChanged();
            }
        } else {
            stopAnimaition();
            if (allFiles.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                llNoData.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                llNoData.setVisibility(View.GONE);
                searchAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 子目录数据接收
     */
    private void refreshSubdir() {
        // Used for folder listings, which leave the counters alone; an empty folder hides the list
        // and shows the no-data view.
        if (allFiles.size() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            searchAdapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
            llNoData.setVisibility(View.VISIBLE);
        }
    }

    private List<HSFileItem> getJSONObjectData(Object obj) {
        // Parses a cloud reply with code, msg and data; a reply whose code and msg parse counts
        // the cloud as answered, code "200" yields items, and any other code shows msg as a toast.
        // A JSON error before the code check returns an empty list without counting, and one
        // inside data returns the items parsed before it.
        KLog.e(TAG, "getJSONObjectData  " + obj.toString());
        List<HSFileItem> files = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(obj.toString());
            String code = object.getString("code");
            String msg = object.getString("msg");
            if (code.equals("200")) {
                receiveDeviceNum++;
                KLog.e(TAG, "doCloudSearch-->receiveDeviceNum:  " + receiveDeviceNum);
                JSONArray e = object.getJSONArray("data");
                if (e.length() > 0) {
                    for (int i = 0; i < e.length(); ++i) {
                        HSFileItem item = new HSFileItem();
                        item.setId(e.getJSONObject(i).getLong("id"));
                        String name = e.getJSONObject(i).getString("name");
                        item.setFileName(name);
                        String extraName = FileUtil.getExtensionName(name);
                        item.setExtraName(extraName);
                        // These numeric fields arrive as strings and are converted; a non-numeric
                        // value throws, ending the loop through the catch below.
                        item.setMenuFileType(Integer.valueOf(e.getJSONObject(i).getString("menuFileType")));
                        item.setParentMenuId(Long.valueOf(e.getJSONObject(i).getString("parentMenuId")));
                        item.setModifyDate(Long.valueOf(e.getJSONObject(i).getString("updateTime")));
                        // The server's fileUrl becomes the item's file path, and the item's own
                        // URL field is set empty.
                        item.setFilePath(e.getJSONObject(i).getString("fileUrl"));
                        item.setFileUrl("");
                        item.setFileType(R.string.ezcloud);
                        item.setFileSize(e.getJSONObject(i).getInt("fileSize"));
                        // The numeric fileType is kept as its decimal string in the item's type
                        // field.
                        int fileType = Integer.valueOf(e.getJSONObject(i).getInt("fileType"));
                        item.setType(String.valueOf(fileType));
                        files.add(item);
                    }
                }
            } else {
                receiveDeviceNum++;
                HSApplication.getInstance().showToast(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return files;
    }


    /**
     * 搜萤石云目录
     */
    public void SearchCloudMenu(final long menuId) {
        // Runs the blocking POST on a new thread and hands the reply to mHandler as
        // SEARCH_CLOUD_SUBFILE. If the POST throws, the message goes out with the default what of
        // 0 and no obj, so mHandler reads it as an empty SEARCH_CLOUD_MENU reply.
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                try {
                    url = HSApplication.Cloud + "menu/search?";
                    param = "accessToken=" + accessToken + "&menuId=" + menuId;
                    msg.obj = HSApiUtil.Post(url, param);
                    msg.what = SEARCH_CLOUD_SUBFILE;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    mHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 查询w100子目录文件
     *
     * @param path
     * @param filter
     */
    private void queryWsubFile(String path, FileTypeFilter filter) {
        // Empties the shown list so only the spinner is visible while waiting; the listing arrives
        // through queryMatched, which refills allFiles.
        if (allFiles.size() != 0) {
            allFiles.clear();
            recyclerView.removeAllViews();
        }
        startAnimaition();
        File dir = new File(path);
        loadData(dir, filter);
    }

    private void startAnimaition() {
        // Hides the list and the empty view while loading; Glide plays the loading GIF into
        // imgLoading until stopAnimaition clears it.
        rlLoading.setVisibility(View.VISIBLE);
        llNoData.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        Glide.with(HSSearchActivity.this).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgLoading);
    }

    /**
     * 停止加载动画
     */
    private void stopAnimaition() {
        rlLoading.setVisibility(View.GONE);
        // Resource 0 clears the image, so the GIF is no longer shown.
        imgLoading.setImageResource(0);
    }

    private void setOnclickItem(HSFileItem fileItem, int type) {
        // Cancels the long-connection request before anything else so H100 stream handling stops
        // while the user browses.
        HSLongConnectOKHttp.getInstance().cancel();
        // A tap made from the results marks this step as the first level.
        if (isParent) {
            isFirst = true;
        } else {
            isFirst = false;
        }
        mDevice = type;
        // isClick keeps late search replies from adding rows to the folder listing that follows.
        isClick = true;
        KLog.e(TAG, "setOnclickItem  " + getString(mDevice));
        List<HSFileItem> localPictruePaths = new ArrayList<>();
        if (fileItem.isDirectory()) {
            startAnimaition();
            // Clearing walkThreads under its lock stops running walkers from adding, drops their
            // completions, and empties their lists in one step.
            synchronized (walkThreads) {
                walkThreads.clear();
                localFiles.clear();
                udiskFiles.clear();
            }
            wFiles.clear();
            hFiles.clear();
            cloudFiles.clear();
            allFiles.clear();
            recyclerView.removeAllViews();
            // Each source keeps its own path stack; a tap from the results seeds it with the first
            // folder, and later taps add "/name".
            switch (mDevice) {
                case R.string.w100:
                    File wcurrent_file = new File(fileItem.getFilePath());
                    // From the results, the parent path is pushed first and "/name" after it, e.g.
                    // "/data/music" then "/rock" joins to "/data/music/rock", which is also
                    // wLastBackPath; deeper taps push only "/name".
                    String wParentPath = wcurrent_file.getParentFile().getAbsolutePath();
                    if (isParent) {
                        isParent = false;
                        isFirst = true;
                        wLastBackPath = fileItem.getFilePath();
                        nowWPathStack.push(wParentPath);
                    } else {
                        isFirst = false;
                    }
                    nowWPathStack.push("/" + fileItem.getFileName());
                    queryWsubFile(getWPathString(), FileTypeFilter.W_ALL);
                    break;
                case R.string.h100:
                    File hcurrent_file = new File(fileItem.getFilePath());
                    // Same stacking as W100, with hLastBackPath marking the first opened folder.
                    String hParentPath = hcurrent_file.getParentFile().getAbsolutePath();
                    if (isParent) {
                        isParent = false;
                        isFirst = true;
                        hLastBackPath = fileItem.getFilePath();
                        nowHPathStack.push(hParentPath);
                    } else {
                        isFirst = false;
                    }
                    nowHPathStack.push("/" + fileItem.getFileName());
                    queryWsubFile(getHPathString(), FileTypeFilter.H_ALL);
                    break;
                case R.string.udisk:
                    // From the results the folder's full path is pushed as one entry; deeper taps
                    // push "/name", and queryData lists the joined path off the main thread.
                    if (isParent) {
                        isParent = false;
                        isFirst = true;
                        udiskParentPath = fileItem.getFilePath();
                        nowUPathStack.push(udiskParentPath);
                    } else {
                        isFirst = false;
                        nowUPathStack.push("/" + fileItem.getFileName());
                    }
                    queryData(getUPathString(), QUERY_UDISK_SUBDIRECTORY_FINSH);
                    break;
                case R.string.local:
                    // Same rule as the U disk case, with localParentPath as the first entry.
                    if (isParent) {
                        localParentPath = fileItem.getFilePath();
                        isParent = false;
                        isFirst = true;
                        nowPathStack.push(localParentPath);
                    } else {
                        isFirst = false;
                        nowPathStack.push("/" + fileItem.getFileName());
                    }
                    KLog.e(TAG, "hFiles:" + hFiles.size() + "allFiles: " + allFiles.size());
                    queryData(getPathString(), QUERY_LOCAL_SUBDIRECTORY_FINSH);
                    break;
            }
        } else { //File
            // Files are opened by extension: image, audio, video, document, archive or the qsv
            // type; anything else shows a toast.
            String extraName = fileItem.getExtraName();
            if (HSTypeResource.get().isImageFile(extraName)) {
                List<String> pictruePaths = new ArrayList<>();
                List<HSFileItemForOperation> resultList = new ArrayList<>();
                HSFileItemForOperation fileItemForOperation = new HSFileItemForOperation();
                Intent intent = new Intent(HSSearchActivity.this, HSImageDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSearch", true);
                // Cloud passes the file item itself, W100 and H100 pass the remote path, and local
                // and U disk pass the local path; every case but cloud also stores the path list
                // in HSApplication.
                switch (mDevice) {
                    case R.string.ezcloud:
                        fileItemForOperation.setFileItem(fileItem);
                        resultList.add(fileItemForOperation);
                        bundle.putSerializable("data", (Serializable) resultList);
                        bundle.putInt("device", R.string.ezcloud);
                        bundle.putBoolean("flag", true);
                        bundle.putBoolean("cloud", true);
                        break;
                    case R.string.w100:
                        if (isParent) {
                            isFirst = true;
                        } else {
                            isFirst = false;
                        }
                        fileItemForOperation.setFileItem(fileItem);
                        pictruePaths.add(fileItem.getFilePath());
                        bundle.putSerializable("data", (ArrayList<String>) pictruePaths);
                        bundle.putInt("device", R.string.w100);
                        bundle.putBoolean("flag", true);
                        bundle.putBoolean("cloud", true);
                        HSApplication.getInstance().setPathLists(pictruePaths);
                        break;
                    case R.string.h100:
                        if (isParent) {
                            isFirst = true;
                        } else {
                            isFirst = false;
                        }
                        fileItemForOperation.setFileItem(fileItem);
                        pictruePaths.add(fileItem.getFilePath());
                        bundle.putSerializable("data", (ArrayList<String>) pictruePaths);
                        bundle.putInt("device", R.string.h100);
                        bundle.putBoolean("flag", true);
                        bundle.putBoolean("cloud", true);
                        HSApplication.getInstance().setPathLists(pictruePaths);
                        break;
                    case R.string.udisk:
                        if (isParent) {
                            isFirst = true;
                        } else {
                            isFirst = false;
                        }
                        pictruePaths.add(fileItem.getFilePath());
                        fileItemForOperation.setFileItem(fileItem);
                        resultList.add(fileItemForOperation);
                        bundle.putStringArrayList("data", (ArrayList<String>) pictruePaths);
                        bundle.putInt("device", R.string.udisk);
                        HSApplication.getInstance().setPathLists(pictruePaths);
                        break;
                    case R.string.local:
                        if (isParent) {
                            isFirst = true;
                        } else {
                            isFirst = false;
                        }
                        pictruePaths.add(fileItem.getFilePath());
                        bundle.putStringArrayList("data", (ArrayList<String>) pictruePaths);
                        bundle.putInt("device", R.string.local);
                        HSApplication.getInstance().setPathLists(pictruePaths);
                        break;
                }
                // The viewer always opens at index 0 of a one-item list; onActivityResult reacts
                // to the returned resultCode without checking request code 1212.
                bundle.putInt("position", 0);
                bundle.putBoolean("flag", true);
                bundle.putIntegerArrayList("mDeiviceList", mDeiviceList);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1212);
            } else if (HSTypeResource.get().isAudioFile(extraName)) {
                if (localPictruePaths.size() != 0) {
                    localPictruePaths.clear();
                }
                if (mDevice == R.string.w100) {
                    try {
                        // W100 audio plays from a download URL on saveGatewayHttp with the path
                        // URL-encoded, e.g. "/a b.mp3" becomes "%2Fa+b.mp3"; an encoding failure
                        // leaves the list empty.
                        String wUrl = saveGatewayHttp + "/rest/1.0/file?access_token=" + w100AccessToken + "&action=download&path=" + URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                        HSFileItem item = new HSFileItem();
                        item.setFilePath(wUrl);
                        item.setFileName(fileItem.getFileName());
                        localPictruePaths.add(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (mDevice == R.string.h100) {
                    try {
                        // H100 audio builds the same kind of URL on hSaveGateway with the H100
                        // token.
                        String hUrl = hSaveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                        HSFileItem item = new HSFileItem();
                        item.setFilePath(hUrl);
                        item.setFileName(fileItem.getFileName());
                        localPictruePaths.add(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Local, U disk and cloud items are passed as they are.
                    localPictruePaths.add(fileItem);
                }
                // The same list is stored in HSApplication and also sent as the data extra, with
                // count telling the player how many items it holds.
                HSApplication.getInstance().setFileItemList(localPictruePaths);
                Intent intent = new Intent(HSSearchActivity.this, HSIJKAudioPlayerActivity.class);
                intent.putExtra("position", 0);
                intent.putExtra("count", localPictruePaths.size());
                intent.putExtra("device", mDevice);
                intent.putExtra("data", (Serializable) localPictruePaths);
                startActivity(intent);
            } else if (HSTypeResource.get().isVideoFile(extraName)) {
                if (localPictruePaths.size() != 0) {
                    localPictruePaths.clear();
                }
                if (mDevice == R.string.w100) {
                    try {
                        // Video URLs are built like the audio ones, but also copy size and modify
                        // date into the new item.
                        String wUrl = saveGatewayHttp + "/rest/1.0/file?access_token=" + w100AccessToken + "&action=download&path=" + URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                        HSFileItem item = new HSFileItem();
                        item.setFilePath(wUrl);
                        item.setFileName(fileItem.getFileName());
                        item.setFileSize(fileItem.getFileSize());
                        item.setModifyDate(fileItem.getModifyDate());
                        localPictruePaths.add(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (mDevice == R.string.h100) {
                    try {
                        String hUrl = hSaveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                        HSFileItem item = new HSFileItem();
                        item.setFilePath(hUrl);
                        item.setFileName(fileItem.getFileName());
                        item.setFileSize(fileItem.getFileSize());
                        item.setModifyDate(fileItem.getModifyDate());
                        localPictruePaths.add(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    localPictruePaths.add(fileItem);
                }
                HSApplication.getInstance().setFileItemList(localPictruePaths);
                Intent intent = new Intent(HSSearchActivity.this, HSAPlayerActivity.class);
                intent.putExtra("position", 0);
                intent.putExtra("data", (Serializable) localPictruePaths);
                intent.putExtra("device", mDevice);
                startActivity(intent);
            } else if (HSTypeResource.get().isDocFile(extraName)) {
                // 50 * 1024 * 1024 is 52,428,800 bytes; txt files larger than that are refused for
                // every source before any download.
                if (extraName.equals("txt") && (fileItem.getFileSize() > 50 * 1024 * 1024)) {//如果是txt且容量大于50M
                    Toast.makeText(HSSearchActivity.this, getString(R.string.cloud_file_not_open_tip), Toast.LENGTH_SHORT).show();
                } else {
                    if (mDevice == R.string.ezcloud) {
                        // Cloud documents open only as txt under 51,200 bytes; such a file is
                        // downloaded to the cache and then opened.
                        if (extraName.equals("txt") && (fileItem.getFileSize() < 50 * 1024)) {//如果是txt且容量小于50k
                            DownloadWebDoc(fileItem.getFilePath(), fileItem.getFileName());
                        } else {
                            Toast.makeText(HSSearchActivity.this, getString(R.string.cloud_file_not_open_tip), Toast.LENGTH_SHORT).show();
                        }
                    } else if (mDevice == R.string.w100) {
                        try {
                            // W100 documents download through saveGateway, and H100 ones through
                            // hSaveGateway, before being opened.
                            String wUrl = saveGateway + "/rest/1.0/file?access_token=" + w100AccessToken + "&action=download&path=" + URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                            DownloadWebDoc(wUrl, fileItem.getFileName());
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else if (mDevice == R.string.h100) {
                        try {
                            String hUrl = hSaveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                            DownloadWebDoc(hUrl, fileItem.getFileName());
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Local and U disk documents open in place through the intent
                        // HSFileUtil.openFile builds; a toast shows when starting it throws.
                        Intent openOffice = HSFileUtil.openFile(HSSearchActivity.this, fileItem.getFilePath(), true);
                        try {
                            startActivity(openOffice);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(HSSearchActivity.this, getString(R.string.no_app_to_open_file), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else if (HSTypeResource.get().isZipFile(extraName)) {

                // Archives go to the DecompressManager dialog; decomperessTip later shows the
                // status messages for the item DecompressManager holds.
                DecompressManager.getInstance().showOperateDialog(mContext,fileItem,7);

            } else if ("qsv".equals(extraName)) {
                // A file with the qsv extension opens a dialog that gets the file path and the
                // current source.
                IQiYiUtil.showInvokeIQiYiDialog(this, fileItem.getFilePath(), null, mDevice);
            } else {
                Toast.makeText(HSSearchActivity.this, getString(R.string.nonsupport_file_open), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 下载文档
     */
    public void DownloadWebDoc(String path, String name) {
        // Downloads into HSApplication.CACHE under the given name and opens the finished file; a
        // failure is only logged, and the cancel button deletes that cache folder.
        String savePath = HSApplication.CACHE;//获取文件夹路径
        HSOkHttp.getInstance().download(path, savePath, name, new DownloadResponseHandler() {
            @Override
            public void onProgress(long totalSize, long currentSize) {
            }

            @Override
            public void onFinish(File downloadFile) {
                Intent intent = HSFileUtil.openFile(HSSearchActivity.this, downloadFile.getPath(), true);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(HSSearchActivity.this, getString(R.string.no_app_to_open_file), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String error_msg) {
                Log.e("download", "onFailure: " + error_msg.toString());
            }

            @Override
            public void onProgressWithSpeed(long totalSize, long currentSize, long currentSpeed) {
            }
        });
    }

    private void doSearch() {
        // Back to results mode: isClick false lets replies add rows again, and mDevice -1 means no
        // source is being browsed.
        isClick = false;
        mDevice = -1;
        // An empty keyword only shows a prompt; isClick and mDevice have already been reset.
        if (ToolUtils.isEmpty(queryKeyword)) {
            HSApplication.getInstance().showToast(getString(R.string.search_input));
            return;
        }

        isParent = true;
        isFirst = false;
        startAnimaition();
        // Both counters restart before any source starts, since each start adds to searchDeviceNum
        // and each reply to receiveDeviceNum.
        receiveDeviceNum = 0;//设备收到的搜索数量
        searchDeviceNum = 0;//设备数量：本地、外接U盘、W100、H100
        // Clearing walkThreads under its lock makes any walker still running from an earlier
        // search stop adding and have its completion ignored.
        synchronized (walkThreads) {
            walkThreads.clear();
            udiskFiles.clear();
            localFiles.clear();
        }
        wFiles.clear();
        hFiles.clear();
        cloudFiles.clear();
        allFiles.clear();
        recyclerView.removeAllViews();

        // The W100 stack restarts at rootWpath, and W100 counts as one more source before its
        // request goes out.
        if (isLongConnectionBuild) {
            if (nowWPathStack != null) {
                nowWPathStack.clear();
            }
            nowWPathStack.push(rootWpath);
            searchDeviceNum++;
            KLog.e(TAG, "doWSearch-->searchDeviceNum:  " + searchDeviceNum);
            doWSearch();
        }
        if (isH100Online) {
            if (nowHPathStack != null) {
                nowHPathStack.clear();
            }
            nowHPathStack.push(rootHpath);
            searchDeviceNum++;
            KLog.e(TAG, "doHSearch-->searchDeviceNum:  " + searchDeviceNum);
            // H100 batch tracking restarts so the first batch of this search adds a fresh header
            // row.
            h100size = 0;
            isReceiveH100Data = false;
            doHSearch();
        }

        // U disk search is always attempted; doUSearch itself skips when no U disk root is known.
        doUSearch();
    }

    private void search(String path, int type) {
        // Runs on a walker thread as a depth-first walk and returns as soon as it finds another
        // thread registered for its type, so a cleared or replaced entry stops the walk at the
        // next folder.
        synchronized (walkThreads) {
            if (walkThreads.get(type) != Thread.currentThread()) {
                return;
            }
        }
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    if (f != null) {
                        // && binds tighter than ||, so this reads: not hidden, and the keyword is
                        // a substring of ToolUtils.getPingYin of the name or of the name itself.
                        if (!f.isHidden() && ToolUtils.getPingYin(f.getName()).indexOf(queryKeyword)>-1 || !f.isHidden() && f.getName().indexOf(queryKeyword) > -1) {
                            HSFileItem fileItem = new HSFileItem();
                            fileItem.setFilePath(f.getAbsolutePath());
                            fileItem.setModifyDate(f.lastModified());
                            String fileName = f.getName();
                            String mimeTye = FileUtil.getMIMEType(f.getName());
                            fileItem.setType(mimeTye);
                            fileItem.setFileName(fileName);
                            String extraName = FileUtil.getExtensionName(f.getName());
                            fileItem.setExtraName(extraName);
                            fileItem.setDirectory(f.isDirectory());
                            fileItem.setFileSize(f.length());
                            fileItem.setModifyDate(f.lastModified());
                            fileItem.setCanRead(f.canRead());
                            fileItem.setCanWrite(f.canWrite());
                            // Checked again under the lock right before the add, so after doSearch
                            // or a folder tap clears walkThreads under the same lock, this walk
                            // cannot add to the freshly cleared lists.
                            synchronized (walkThreads) {
                                if (walkThreads.get(type) != Thread.currentThread()) {
                                    return;
                                }
                                if (type == SEARCHING_LOCAL_DATA) {
                                    fileItem.setFileType(R.string.local);
                                    localFiles.add(fileItem);
                                } else if (type == SEARCHING_UDISK_DATA) {
                                    fileItem.setFileType(R.string.udisk);
                                    udiskFiles.add(fileItem);
                                }
                            }
                        }
                        // Folders are entered whether or not they matched, so both a matching
                        // folder and its matching children can appear; hidden folders are never
                        // entered.
                        if (f.isDirectory() && !f.isHidden()) {
                            search(path + "/" + f.getName(), type);
                        }
                    }
                }
            }
        }
    }

    private void searchFile(final String path, final int type, final int typeFile) {
        // The walker sends its completion with itself as obj, so mHandler can tell it apart from a
        // newer walker of the same type.
        Thread walker = new Thread(new Runnable() {
            @Override
            public void run() {
                search(path, type);
                if (typeFile == Local_SEARCH_TO_COMPLETE) {
                    mHandler.obtainMessage(Local_SEARCH_TO_COMPLETE, Thread.currentThread()).sendToTarget();
                } else if (typeFile == UDISK_SEARCH_TO_COMPLETE) {
                    mHandler.obtainMessage(UDISK_SEARCH_TO_COMPLETE, Thread.currentThread()).sendToTarget();
                }
            }
        });
        // Registered before start, so the walker's first check in search finds itself; starting it
        // first could let that check see no entry and end the walk at once.
        synchronized (walkThreads) {
            walkThreads.put(type, walker);
        }
        walker.start();
    }

    /**
     * 搜索本地文件
     */
    private void doLocalSearch() {
        // Clears the local stack, counts local as one more source and starts its walker.
        if (nowPathStack != null) {
            nowPathStack.clear();
        }
        searchDeviceNum += 1;
        KLog.e(TAG, "doLocalSearch-->searchDeviceNum:  " + searchDeviceNum);
        searchFile("", SEARCHING_LOCAL_DATA, Local_SEARCH_TO_COMPLETE);
    }

    /**
     * 搜索U盘
     */
    private void doUSearch() {
        // Skipped when no U disk root is stored, so it adds nothing to searchDeviceNum.
        if (!ToolUtils.isEmpty(rootUpath)) {
            if (nowUPathStack != null) {
                nowUPathStack.clear();
            }
            searchDeviceNum += 1;
            KLog.e(TAG, "doUSearch-->searchDeviceNum:  " + searchDeviceNum);
            searchFile(rootUpath, SEARCHING_UDISK_DATA, UDISK_SEARCH_TO_COMPLETE);
        }
    }

    private void queryData(final String path, final int type) {
        // Lists one folder on a new thread and posts the list to mHandler under the given what
        // code, where it replaces allFiles.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = type;
                msg.obj = getFiles(path);
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 本地、U盘文件
     */
    private List<HSFileItem> getFiles(String path) {
        // Returns an empty list for a missing path or a plain file; each entry is built into an
        // item stamped with mDevice, and only the non-hidden ones are kept.
        List<HSFileItem> records = new ArrayList<>();
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            return records;
        }
        File files[] = new File(path).listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                HSFileItem fileItem = new HSFileItem();
                fileItem.setFileName(f.getName());
                fileItem.setFilePath(f.getPath());
                fileItem.setFileSize(f.length());
                fileItem.setDirectory(f.isDirectory());
                String extraName = FileUtil.getExtensionName(f.getName());
                fileItem.setExtraName(extraName);
                fileItem.setModifyDate(f.lastModified());//设置文件时间
                fileItem.setFileType(mDevice);
                if (!f.isHidden()) {
                    records.add(fileItem);
                }
            }
        }
        return records;
    }

    /**
     * 搜w100文件
     */
    private void doWSearch() {
        // Sends action=search with the URL-encoded keyword to the W100 file endpoint on
        // saveGateway.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", w100AccessToken);
        params.put("action", "search");
        try {
            params.put("keywd", URLEncoder.encode(queryKeyword, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/file", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e(TAG, "doWSearch " + response.toString());
                try {
                    // Any successful reply counts W100 as answered, even one without search_list.
                    receiveDeviceNum += 1;
                    KLog.e(TAG, "doWSearch-->receiveDeviceNum:  " + receiveDeviceNum);
                    if (response.has("search_list")) {
                        JSONArray jarr = response.getJSONArray("search_list");
                        if (jarr.length() > 0) {
                            for (int i = 0; i < jarr.length(); i++) {
                                JSONObject object = jarr.getJSONObject(i);
                                HSFileItem item = new HSFileItem();
                                String filePath = object.getString("path").toString();
                                item.setFilePath(filePath);
                                String fileName = new File(filePath).getName();
                                item.setFileName(fileName);
                                String suffix = FileUtil.getExtensionName(fileName);
                                item.setExtraName(suffix);
                                item.setFileSize(object.getInt("size"));
                                // mtime arrives in seconds and is scaled to milliseconds, e.g. 90
                                // becomes 90000.
                                item.setModifyDate(object.getLong("mtime") * 1000);
                                // isdir 0 means a file; any other value marks a folder.
                                if (object.getInt("isdir") == 0) {
                                    item.setDirectory(false);
                                } else {
                                    item.setDirectory(true);
                                }
                                item.setFileType(R.string.w100);
                                wFiles.add(item);
                            }
                            // Header and hits join allFiles only in results mode; in browse mode
                            // the parsed rows stay in wFiles.
                            if (!isClick) {
                                HSFileItem listItem = new HSFileItem();
                                listItem.setHeaderId(1);
                                listItem.setFileType(R.string.w100);
                                listItem.setType(getString(R.string.w100));
                                wFiles.add(0, listItem);
                                allFiles.addAll(wFiles);
                            }
                        }
                    }
                    isReceiveData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // A failed request still counts W100 as answered, so the loading state can end.
                receiveDeviceNum += 1;
                isReceiveData();
                Log.e(TAG, "doWSearch-->onFailure: 状态码：" + statusCode + "错误信息：" + errorMsg);
            }
        });
    }

    /**
     * 搜H100
     */
    private void doHSearch() {
        // Built fresh for each search with the what codes mHandler handles for H100 batches and
        // for H100 done.
        parseJsonManager = new HSH100IParseJsonManager(null, 1968, 1984, 2302);
        // With no H100 gateway the source counts as answered at once.
        if (ToolUtils.isEmpty(hSaveGateway)) {
            receiveDeviceNum += 1;
            isReceiveData();
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", h100AccessToken);
            params.put("action", "search");
            try {
                params.put("keywd", URLEncoder.encode(queryKeyword, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            HSLongConnectOKHttp.getInstance().load(this, hSaveGateway + "/rest/1.1/file", params, new ResponseHandler() {
                @Override
                public void onFinish() {
                    KLog.e("ljhqueryData");
                }

                @Override
                public void onProgress(Buffer buffer) {
                    if (buffer != null && buffer.size() > 0) {
                        // ISO-8859-1 reads each byte as one char with nothing lost, even when a
                        // multi-byte character is split between two chunks.
                        String str = buffer.readString(Charset.forName("iso-8859-1"));
                        KLog.d("ljh", str);
                        parseJsonManager.appendString(mHandler, str, true);
                    }
                }

                @Override
                public void onFailure(String error) {
                    // A stream failure is posted as 1984, which counts H100 as answered.
                    Message message = Message.obtain();
                    message.what = 1984;
                    mHandler.sendMessage(message);
                }
            });
            // Called right after the request starts, so rows already in allFiles are shown while
            // H100 streams.
            isReceiveData();
        }
    }

    private void doCloudSearch() {
        // Posts the keyword with page 1 and size 10 on a new thread; an empty reply or an
        // exception is counted here and sent with no obj, which mHandler treats as an empty reply.
        if (allFiles.size() != 0) {
            cloudFiles.clear();
            allFiles.clear();
            recyclerView.removeAllViews();
        }
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                try {
                    url = HSApplication.Cloud + "file/search?";
                    // Example: the keyword "a b" gives fileName=a+b&menuId=-1&page=1&pageSize=10.
                    param = "accessToken=" + accessToken + "&fileName=" + URLEncoder.encode(queryKeyword, "UTF-8") + "&menuId=" + -1 + "&page=" + 1 + "&pageSize=" + 10;
                    msg.what = SEARCH_CLOUD_MENU;
                    String data = HSApiUtil.Post(url, param);
                    if (!TextUtils.isEmpty(data)) {
                        msg.obj = data;
                    } else {
                        receiveDeviceNum++;
                    }
                    KLog.e(TAG, "doCloudSearch-->receiveDeviceNum " + " " + receiveDeviceNum);
                } catch (Exception e) {
                    receiveDeviceNum++;
                    KLog.e(TAG, "doCloudSearch-->" + " receiveDeviceNum " + " " + receiveDeviceNum + " " + "Exception:  " + e.toString());
                    e.printStackTrace();
                }
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs when a viewer opened from here returns. With RESULT_OK, a first-level step runs the
        // search again and a deeper one lists the current folder again; with any other result only
        // isFirst is worked out again. Cloud and results mode do nothing.
        KLog.e(TAG, "onActivityResult  " + resultCode + "  isFirst:" + isFirst);
        if (resultCode == RESULT_OK) {
            if (mDevice == R.string.local) {
                if (isFirst) {
                    // isFirst is cleared before doSearch, which also puts the screen back into
                    // results mode.
                    isFirst = false;
                    doSearch();
                } else {
                    // If the current folder is the first one opened from the results, isFirst is
                    // set so the next back runs the search again.
                    if (getPathString().equals(localParentPath)) {
                        isFirst = true;
                    }
                    queryData(getPathString(), QUERY_LOCAL_SUBDIRECTORY_FINSH);
                }
            } else if (mDevice == R.string.w100) {
                if (isFirst) {
                    isFirst = false;
                    doSearch();
                } else {
                    if (getWPathString().equals(wLastBackPath)) {
                        isFirst = true;
                    }
                    queryWsubFile(getWPathString(), FileTypeFilter.W_ALL);
                }
            } else if (mDevice == R.string.h100) {
                if (isFirst) {
                    isFirst = false;
                    doSearch();
                } else {
                    if (getHPathString().equals(hLastBackPath)) {
                        isFirst = true;
                    }
                    queryWsubFile(getHPathString(), FileTypeFilter.H_ALL);
                }
            } else if (mDevice == R.string.udisk) {
                if (isFirst) {
                    isFirst = false;
                    doSearch();
                } else {
                    if (getUPathString().equals(udiskParentPath)) {
                        isFirst = true;
                    }
                    queryData(getUPathString(), QUERY_UDISK_SUBDIRECTORY_FINSH);
                }
            }

        } else {
            if (mDevice == R.string.local) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    if (getPathString().equals(localParentPath)) {
                        isFirst = true;
                    }
                }
            } else if (mDevice == R.string.w100) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    if (getWPathString().equals(wLastBackPath)) {
                        isFirst = true;
                    }
                }
            } else if (mDevice == R.string.h100) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    // Checks that an H100 folder was ever opened before comparing against its
                    // path.
                    if (hLastBackPath != null) {
                        if (getHPathString().equals(hLastBackPath)) {
                            isFirst = true;
                        }
                    }
                }
            } else if (mDevice == R.string.udisk) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    if (getUPathString().equals(udiskParentPath)) {
                        isFirst = true;
                    }
                }
            }
        }
    }


    private String getPathString() {
        // Copies the stack and pops the copy, putting each entry in front, so the real stack is
        // unchanged; e.g. entries "/sd/a", "/b", "/c" in push order give "/sd/a/b/c", and an empty
        // stack gives an empty string.
        Stack<String> newStack = new Stack<>();
        newStack.addAll(nowPathStack);
        String path = "";
        while (newStack.size() != 0) {
            path = newStack.pop() + path;
        }
        return path;
    }

    private String getUPathString() {
        // Same join as getPathString, over the U disk stack.
        Stack<String> newStack = new Stack<>();
        newStack.addAll(nowUPathStack);
        String path = "";
        while (newStack.size() != 0) {
            path = newStack.pop() + path;
        }
        return path;
    }

    private String getWPathString() {
        // Same join, over the W100 stack.
        Stack<String> newStack = new Stack<>();
        newStack.addAll(nowWPathStack);
        String path = "";
        while (newStack.size() != 0) {
            path = newStack.pop() + path;
        }
        return path;
    }

    private String getHPathString() {
        // Same join, over the H100 stack.
        Stack<String> newStack = new Stack<>();
        newStack.addAll(nowHPathStack);
        String path = "";
        while (newStack.size() != 0) {
            path = newStack.pop() + path;
        }
        return path;
    }


    @Override
    public void onBackPressed() {
        // Cancels the long-connection request before handling back, so stream handling stops.
        HSLongConnectOKHttp.getInstance().cancel();
        if (isParent) {//主目录，直接退出
            super.onBackPressed();
        } else {
            // At the first opened folder, back returns to the results by running the search again.
            if (isFirst) {
                doSearch();
            } else {
                if (mDevice == R.string.local) {
                    // An empty stack ends the activity; otherwise one level is popped, isFirst is
                    // set if that reaches the first opened folder, and the folder is listed again.
                    // Example: "/sd/a" and "/b" pop to "/sd/a", which equals localParentPath.
                    if (nowPathStack.empty()) {
                        nowPathStack.clear();
                        super.onBackPressed();
                    } else {
                        nowPathStack.pop();
                        if (getPathString().equals(localParentPath)) {
                            isFirst = true;
                        }
                        queryData(getPathString(), QUERY_LOCAL_SUBDIRECTORY_FINSH);
                    }
                } else if (mDevice == R.string.udisk) {
                    if (nowUPathStack.empty()) {
                        nowUPathStack.clear();
                        super.onBackPressed();
                    } else {
                        nowUPathStack.pop();
                        if (getUPathString().equals(udiskParentPath)) {
                            isFirst = true;
                        }
                        queryData(getUPathString(), QUERY_UDISK_SUBDIRECTORY_FINSH);
                    }
                } else if (mDevice == R.string.w100) {
                    // W100 back is handled only when the long-connection flag is set; otherwise
                    // back does nothing in this state.
                    if (isLongConnectionBuild) {
                        if (nowWPathStack.empty()) {
                            nowWPathStack.clear();
                            super.onBackPressed();
                        } else {
                            nowWPathStack.pop();
                            if (getWPathString().equals(wLastBackPath)) {
                                isFirst = true;
                            }
                            queryWsubFile(getWPathString(), FileTypeFilter.W_ALL);
                        }
                    }
                } else if (mDevice == R.string.h100) {
                    if (nowHPathStack.empty()) {
                        nowHPathStack.clear();
                        super.onBackPressed();
                    } else {
                        nowHPathStack.pop();
                        KLog.e(TAG, "onBackPressed  " + getHPathString());
                        if (getHPathString().equals(hLastBackPath)) {
                            isFirst = true;
                        }
                        queryWsubFile(getHPathString(), FileTypeFilter.H_ALL);
                    }
                } else {
                    // Any other source, such as the cloud, simply leaves the activity.
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * HSFileManager reports a failed folder query here; nothing is changed on screen.
     */
    @Override
    public void queryFailed(boolean isNetWorkError) {

    }

    /**
     * HSFileManager's success callback; only W100 and H100 folders are listed through it, so
     * local, U disk and cloud are ignored.
     */
    @Override
    public void queryMatched() {
        if (mDevice == R.string.local || mDevice == R.string.udisk || mDevice == R.string.ezcloud) {

        } else {
            // Items from mData replace allFiles, each stamped with mDevice so a later tap routes
            // to the same source.
            if (allFiles.size() != 0) {
                hFiles.clear();
                wFiles.clear();
                allFiles.clear();
                recyclerView.removeAllViews();
            }
            stopAnimaition();
            for (int i = 0; i < mData.getFileItems().size(); i++) {
                HSFileItem item = mData.getFileItems().get(i).getFileItem();
                item.setFileType(mDevice);
                allFiles.add(item);
            }
            KLog.e(TAG, "queryMatched 查询到的数据：  " + allFiles.size());
            refreshSubdir();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Receives String events on the main thread and turns each known decompress status into a
     * dialog or toast for the item DecompressManager holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void decomperessTip(String tip) {
        // Keys that are not decompress statuses return before the file item is read.
        if (tip == null || !tip.startsWith("decomperess_status_")) {
            return;
        }
        HSFileItem fileItem = DecompressManager.getInstance().getFileItem();
        String path = fileItem.getFilePath();
        // Name between the last '/' and the last '.', e.g. "/sd/x/photos.zip" gives "photos".
        String zipName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
        // The status string maps to a code first and the code to a message; an unknown status
        // keeps -1 and shows nothing.
        int type = -1;
        switch (tip) {
            case "decomperess_status_not_support":
                type = 0;
                break;
            case "decomperess_status_error_not_space":
                type = 1;
                break;
            case "decomperess_status_overweight":
                type = 2;
                break;
            case "decomperess_status_error_password":
                type = 3;
                break;
            case "decomperess_status_error_password_auto":
                type = 4;
                break;
            case "decomperess_status_exist":
                type = 5;
                break;
        }
        switch (type) {
            case 0:
                DialogUtil.showZipButtonDialog(mContext, mContext.getString(R.string.decompress_size_file_error), "", 0);
                break;
            case 1:
                DialogUtil.showZipButtonDialog(mContext, mContext.getString(R.string.decompress_error_201), "", 0);
                break;
            case 2:
                DialogUtil.showZipButtonDialog(mContext, mContext.getString(R.string.decompress_task_overweight), "", 0);
                break;
            // A wrong password shows a toast and asks again; case 4 asks without the toast.
            case 3:
                ToastUtil.showShortToast(mContext.getString(R.string.incorrect_password));
                DialogUtil.zipEnterPassword(mContext, DecompressManager.getInstance().getFileItem());
                break;
            case 4:
                DialogUtil.zipEnterPassword(mContext, DecompressManager.getInstance().getFileItem());
                break;
            case 5:
                ToastUtil.showShortToast(mContext.getString(R.string.decompress_is_working_tip2));
                break;
        }
    }

    /**
     * Cancel closes the screen and deletes the whole HSApplication.CACHE folder where
     * DownloadWebDoc saves documents; the clear icon empties the search box.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    finish();
                    FileUtil.deleteDirectory(HSApplication.CACHE);
                    break;
                case R.id.imgClear:
                    editText.setText("");
                    break;
            }
        }
    };

    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear icon shows only while the box has text; typing does not start a search,
            // only the editor action does.
            if (!"".equals(editText.getText().toString())) {
                imgClear.setVisibility(View.VISIBLE);

            } else {
                imgClear.setVisibility(View.GONE);
            }
        }
    };
}
