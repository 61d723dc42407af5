/*
 * Shows the files of an H100 device either as a ListView or as a four-column grid RecyclerView,
 * where pictures are grouped under per-day headers, and lets the user open or select them. The
 * constructor reads the access token, gateway and online flags, and initView must then build the
 * views before any load result arrives. A load started through h100LoadDataByFrame ends in
 * queryMatched or queryFailed: the first sorts mData and either refreshes the list adapter or runs
 * sortData, which rebuilds the shared headerIdList for the grid. Outside edit mode a tap opens an
 * image, audio, video or document, and documents are first downloaded into a cache. In edit mode a
 * tap toggles selection, which is mirrored into the HSApplication selection set, and the new count
 * is sent through callBackViewChange.
 */
package com.jalvora.histor.ui.filebrowser.h100;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.HSLoadProgressBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.h100.FileCache.HSFileCacheManager;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.ui.activities.HSFileActivity;
import com.jalvora.histor.ui.activities.HSImageDetailActivity;
import com.jalvora.histor.ui.adapters.h100.HSH100FileRecycleAdapter;
import com.jalvora.histor.ui.audio.HSIJKAudioPlayerActivity;
import com.jalvora.histor.ui.core.common.FileComparator;
import com.jalvora.histor.ui.filebrowser.DragSelectTouchListener;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.video.HSAPlayerActivity;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.HSDocDownloadDialog;
import com.jalvora.histor.ui.view.SuperSwipeRefreshLayout;
import com.jalvora.histor.ui.viewholder.ShareImageHolder;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.IQiYiUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Browser for one H100 file category. The fileTypeFilter passed to initView decides whether grid
 * items are grouped by day. Taps reach it from two places: the ListView calls onItemClick and
 * onItemLongClick on this class, and the grid adapter uses the anonymous listeners set up in
 * initView.
 */
public class HSH100BaseBrowser extends HSFileBrowser implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Message code that the download callbacks in DownloadWebDoc put in msg.what, so docHandler
     * ignores any other message.
     */
    private static final int DOWNLOADDOC = 22222;

    private View rvContent;
    private DragSelectTouchListener touchListener;
    /**
     * Shared across all picture groups: tapping a group header in edit mode sets every item of
     * that group to the opposite of this flag and then flips it.
     */
    private boolean isSelect;

    private GridLayoutManager gridLayoutManager;
    private HSH100FileRecycleAdapter mFileRecyclerAdapter;
    private RecyclerView recyclerView;
    private View lvContent;
    private ListView listView;
    /**
     * When true, taps toggle selection instead of opening files, and the grid touch listener
     * tracks drags for range selection.
     */
    protected boolean isEdit = false;
    /**
     * Set by goBack() and cleared each time a document is about to be opened.
     */
    private Boolean goBack = false;
    /**
     * Once setBackState sets this, queryFailed and queryMatched return at once, so late load
     * results leave the views alone. In this class it is reset only by the constructor.
     */
    private Boolean isBacking = false;
    /**
     * True from a pull-to-refresh until its result is handled. While it is set,
     * h100LoadDataByFrame skips the loading overlay, and result handlers stop the header animation
     * instead of calling LoadFinish.
     */
    private boolean isRefreshing = false;
    private HSFileManager.FileTypeFilter fileTypeFilter;


    /**
     * Set by LoadStart and cleared by LoadFinish and loadNoData.
     */
    private Boolean load = false;
    private RelativeLayout mLoadLayout;
    private TextView mLoadTv;
    private ImageView mLoadImg;

    private ImageView imgLoadTip;
    private TextView tvLoadTip;
    private TextView tvReload;
    private RelativeLayout mLoadDataTipsLayout;
    /**
     * Holds the PicHandler built in the constructor; messages with what 11 drive the
     * thumbnail-conversion banner.
     */
    protected Handler handler;
    /**
     * Turns the download callbacks' messages into updates of docDownloadDialog.
     */
    private Handler docHandler;

    /**
     * The hosting HSFileActivity. It is static because the static PicHandler and its timer need it
     * for strings, preferences and runOnUiThread without holding the browser itself.
     */
    protected static Activity mContext;
    private HSDocDownloadDialog docDownloadDialog;
    private boolean bScroll = true;
    /**
     * Touch-down coordinates, recorded only in edit mode and compared on each move to tell a
     * sideways drag from a vertical scroll.
     */
    private float downX = 0;
    private float downY = 0;
    /**
     * Set when the user cancels a document download; every download callback checks it, so events
     * that arrive after the cancel are dropped.
     */
    private Boolean isCancel = false;

    /**
     * Starts from the "isOnline" H100 preference and is then updated by onMainThread; audio
     * playback requires it to be true.
     */
    private boolean isH100Online = false;
    private AnimationDrawable animaition;
    private int start;
    private int end;
    /**
     * The last sort key passed to a load; pull-to-refresh, the automatic retry and the reload link
     * reuse it.
     */
    private String sortord;
    /**
     * Backing list of the grid adapter. The same object is handed to the adapter in initView, so
     * sortData must refill it in place rather than replace it. getDataCount reports its size.
     */
    private List<HSFileItemForOperation> headerIdList;
    private TextView textView;
    private ImageView imageView;
    SuperSwipeRefreshLayout swipeRefreshLayout;

    /**
     * Static views of the thumbnail-conversion banner, assigned in initView and used by the static
     * PicHandler.
     */
    protected static LinearLayout llGetPicPro;
    protected static ImageView ivGetPicPro;
    protected static TextView tvGetPicPro;
    private static AnimationDrawable picProgressAnimation;
    /**
     * Highest conversion progress seen so far; it stays at -1 until the first message and never
     * decreases.
     */
    private static int picProgress = -1;
    protected PicHandler picHandler;

    /**
     * Token and gateway are read once in the constructor and joined into every download URL built
     * by the click handlers.
     */
    private String h100AccessToken;
    private String saveGateway;

    /**
     * These three lists are rebuilt on each tap that opens an image, audio or video file.
     */
    private List<String> mHimageList;
    private List<HSFileItem> mHAudioList;
    private List<HSFileItem> mHVideoList;

    /**
     * Time of the last accepted image or audio launch; ToolUtils.isFastDoubleClick compares
     * against it to suppress repeated launches.
     */
    private long clickTime = 0;
    private Boolean isLongConnectionBuild;
    /**
     * Allows one automatic reload after a disconnect in queryFailed; queryMatched sets it again.
     */
    private boolean needRestart;

    protected HSH100BaseBrowser(Context context) {
        super(context);
        // Every branch checks isShowing, so progress, finish or error messages that arrive after
        // the dialog was dismissed or cancelled change nothing.
        docHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DOWNLOADDOC) {
                    // arg1: -1 download failed, 101 download finished, otherwise progress percent
                    int progress = msg.arg1;
                    if (progress == -1) {
                        if (docDownloadDialog.isShowing()) {
                            docDownloadDialog.downloadError();
                        }
                    } else if (progress == 101) {
                        if (docDownloadDialog.isShowing()) {
                            docDownloadDialog.dismiss();
                        }
                    } else if (docDownloadDialog.isShowing()) {
                        docDownloadDialog.updateDownloadProgress(progress);
                    }
                }
            }
        };
        // The cast requires the context to be an HSFileActivity; any other context throws
        // ClassCastException here.
        mContext = (HSFileActivity) context;
        // Starting in list mode makes initView install the list's swipe layout first.
        mViewMode = HSFileManager.ViewMode.LISTVIEW;
        //设置排序方式
        mSortMode = HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN;
        headerIdList = new ArrayList<>();
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Both flags are read from preferences once. Only isH100Online is updated later, by
        // onMainThread.
        isLongConnectionBuild = (Boolean) SharedPreferencesUtil.getParam(mContext, "isLongConnectionBuild", false);
        isH100Online = (Boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "isOnline", false);
        isBacking = false;

        // Starting true means the first disconnect during a non-refresh load triggers one
        // automatic reload before a failure screen is shown.
        needRestart = true;

        // PicHandler holds this browser only weakly, so pending banner messages do not keep it
        // alive.
        handler = new PicHandler(this);
    }

    /**
     * Builds both the list and the grid inside the inflated layout and wires every listener. It
     * must run before any load result, setEdit or pull-to-refresh, because those all touch the
     * views assigned here. It also stores the filter that sortData uses for grouping.
     */
    protected void initView(HSFileManager.FileTypeFilter fileTypeFilter) {
        this.fileTypeFilter = fileTypeFilter;

        mView = mInflater.inflate(R.layout.w100_file_browser, null);


        lvContent = mView.findViewById(R.id.lv_content);
        rvContent = mView.findViewById(R.id.rv_content);
        listView = (ListView) mView.findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // The ListView shows the superclass's mH100FileListAdapter, and its taps go to
        // handleItemClick and handleItemLongClick.
        listView.setAdapter(mH100FileListAdapter);

        recyclerView = (RecyclerView) mView.findViewById(R.id.recycle_view);

        // The adapter gets the headerIdList reference itself, so refilling that list and calling
        // refresh is how the grid changes.
        mFileRecyclerAdapter = new HSH100FileRecycleAdapter(mContext, fileTypeFilter, headerIdList);
        gridLayoutManager = new GridLayoutManager(mContext, 4);
        // Items of view type 1 span the whole row and every other item takes one cell. For
        // example, a header followed by six photos gives a full header row, then a row of four
        // photos, then a row of two.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mFileRecyclerAdapter.getItemViewType(position) == 1
                        ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        // Turning off change animations keeps notifySingleItemChanged from cross-fading a cell
        // each time its selection toggles.
        recyclerView.setLayoutManager(gridLayoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(mFileRecyclerAdapter);
        // Picks which of the two swipe layouts handles pull-to-refresh. Later mode switches
        // reinstall it in refreshListAdapter and sortData.
        if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
            initSwipeRefreshLayout(R.id.swipe_refresh_list);
        } else {
            initSwipeRefreshLayout(R.id.swipe_refresh);
        }

        //显示图片缓存进度
        llGetPicPro = (LinearLayout) mView.findViewById(R.id.ll_get_pic_pro);
        ivGetPicPro = (ImageView) mView.findViewById(R.id.iv_get_pic_pro);
        tvGetPicPro = (TextView) mView.findViewById(R.id.tv_get_pic_pro);

        // Tap handler for grid cells. The adapter position indexes mData directly in list mode and
        // the adapter's own item list in grid mode, where header rows are ignored.
        mFileRecyclerAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = recyclerView.getChildAdapterPosition(v);
                List<HSFileItemForOperation> itemList = mFileRecyclerAdapter.getItemList();
                if (!isEdit) {
                    HSFileItem item;
                    if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
                        item = mData.getFileItems().get(position).getFileItem();
                    } else {
                        if (mFileRecyclerAdapter.getHeaderPositionList().contains(position)) {
                            return;
                        }
                        item = mFileRecyclerAdapter.getItemList().get(position).getFileItem();
                    }
                    String extName = item.getExtraName();
                    if (HSTypeResource.get().isImageFile(extName)) {
                        // Collects the paths of every image in mData, hands them to the
                        // application and finds the tapped image's index in them. If no path
                        // matches, the adapter position is sent unchanged.
                        getmHimageList();
                        HSApplication.getInstance().setPathLists(mHimageList);
                        for (int i = 0; i < mHimageList.size(); i++) {
                            if (mHimageList.get(i).equals(item.getFilePath())) {
                                position = i;
                                break;
                            }
                        }
                        Intent intent = new Intent(mContext, HSImageDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        bundle.putBoolean("flag", true);
                        bundle.putBoolean("cloud", true);
                        bundle.putInt("device", R.string.h100);
                        intent.putExtras(bundle);
                        // Launches only if enough time has passed since the last accepted launch;
                        // clickTime is updated only when a launch goes ahead.
                        if (!ToolUtils.isFastDoubleClick(clickTime)) {
                            ImageView shareIv = (ImageView) v.findViewById(R.id.iv_image);
                            Drawable drawable = shareIv.getDrawable();
                            // The drawable currently shown in the tapped cell is stored in the
                            // ShareImageHolder singleton before the detail screen starts.
                            ShareImageHolder.getSharedImageHolder().setSharedDrawable(drawable);

                            // On Build.BRAND "Letv" or on API level 21 exactly, the screen starts
                            // without a shared-element transition. Elsewhere it uses a scene
                            // transition on the "shared_image" name with request code 1212.
                            if (Build.BRAND.equals("Letv") || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                                mContext.startActivityForResult(intent, HSImageDetailActivity.IMG_DETAIL);
                            } else {
                                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mContext, shareIv, "shared_image");
                                ActivityCompat.startActivityForResult(mContext, intent, 1212, options.toBundle());
                            }
                            clickTime = System.currentTimeMillis();
                        }
                    } else if (HSTypeResource.get().isAudioFile(extName)) {
                        //点击音乐进入iPlayer播放器播放，有或许后续加上音频的信息
                        if (!ToolUtils.isFastDoubleClick(clickTime)) {
                            // The index is found by comparing each audio entry's path with a
                            // download URL built the same way as below, so a match needs the
                            // entries to hold such URLs. The loop keeps the last match. If
                            // encoding fails, filePath stays null, nothing matches, and the
                            // adapter position is used.
                            mHAudioList = HSH100BaseBrowser.this.getHAudio();
                            HSApplication.getInstance().setFileItemList(mHAudioList);
                            int index = position;
                            String filePath = null;
                            try {
                                // The URL is the gateway, then "/rest/1.0/file?access_token=" and
                                // the token, then "&action=download&path=" and the path
                                // URL-encoded as UTF-8. For example, the path "/a b.mp3" becomes
                                // "%2Fa+b.mp3".
                                filePath = saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + URLEncoder.encode(item.getFilePath(), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            for (int i = 0; i < mHAudioList.size(); i++) {
                                if (mHAudioList.get(i).getFilePath().equals(filePath)) {
                                    index = i;
                                }
                            }
                            // Audio plays only if the device is flagged online and an active
                            // network exists; otherwise a dialog explains and offers only a
                            // confirm button.
                            if (isH100Online && isNetworkAvailable()) {
                                Intent intent = new Intent(mContext, HSIJKAudioPlayerActivity.class);
                                intent.putExtra("count", mHAudioList.size());
                                intent.putExtra("position", index);
                                intent.putExtra("device", R.string.h100);
                                mContext.startActivity(intent);
                            } else {
                                // The dialog's single button just dismisses it; the tap still
                                // counts as handled and updates clickTime.
                                new CustomDialog.Builder(mContext)
                                        .setMessage(StringDeviceUitl.getStringByDevice(R.string.h100_offline_or_no_net, -1))
                                        .setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                            }
                            clickTime = System.currentTimeMillis();
                        }
                    } else if (HSTypeResource.get().isVideoFile(extName)) {
                        //编写视频播放逻辑
                        mHVideoList = HSH100BaseBrowser.this.getHVideo();
                        // Video follows the same index lookup as audio, but it has no online or
                        // network check and no fast-double-click guard.
                        HSApplication.getInstance().setFileItemList(mHVideoList);
                        int index = position;
                        String filePath = null;
                        try {
                            filePath = saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + URLEncoder.encode(item.getFilePath(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        for (int i = 0; i < mHVideoList.size(); i++) {
                            if (mHVideoList.get(i).getFilePath().equals(filePath)) {
                                index = i;
                            }
                        }

                        Intent intent = new Intent(mContext, HSAPlayerActivity.class);
                        intent.putExtra("count", mHVideoList.size());
                        intent.putExtra("position", index);
                        intent.putExtra("device", R.string.h100);
                        mContext.startActivity(intent);
                    } else if (HSTypeResource.get().isDocFile(extName)) {
                        // With no saved gateway, a document tap does nothing.
                        if (TextUtils.isEmpty(saveGateway)) {
                            return;
                        }
                        String docUrl = null;
                        try {
                            docUrl = saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + URLEncoder.encode(item.getFilePath(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        goBack = false;
                        // Text files over 50 * 1024 * 1024 = 52,428,800 bytes are refused with a
                        // toast. Other document types have no size limit here.
                        if (extName.equals("txt") && item.getFileSize() > 50 * 1024 * 1024) {
                            Toast.makeText(mContext, mContext.getString(R.string.cloud_file_not_open_tip), Toast.LENGTH_SHORT).show();
                        } else if (HSFileCacheManager.getInstance().isNeedDownload(item)) {
                            isCancel = false;
                            DownloadWebDoc(docUrl, item);
                        } else {
                            HSFileCacheManager.getInstance().openLocalFile(mContext, item);
                        }
                    } else if (extName.equals("qsv")) {
                        // Files with the extension "qsv" are passed by path to
                        // IQiYiUtil.showInvokeIQiYiDialog.
                        IQiYiUtil.showInvokeIQiYiDialog(mContext, item.getFilePath(), null);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.nonsupport_file_open), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // In edit mode a tap flips the item's selected flag and adds it to or removes
                    // it from the application-wide selection, so that set stays in step with the
                    // flags shown.
                    if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
                        HSFileItem item = mData.getFileItems().get(position).getFileItem();
                        item.setSelected(!item.isSelected());
                        mFileAdapter.notifyDataSetChanged();
                        if (item.isSelected()) {
                            HSApplication.getInstance().addFileItem(mData.getFileItems().get(position));
                        } else {
                            HSApplication.getInstance().removeFileItem(mData.getFileItems().get(position));
                        }
                    } else if (mViewMode == HSFileManager.ViewMode.GRIDVIEW) {
                        // Header rows cannot be selected by a plain tap in grid mode.
                        if (mFileRecyclerAdapter.getHeaderPositionList().contains(position)) {
                            return;
                        }
                        HSFileItem item = mFileRecyclerAdapter.getItemList().get(position).getFileItem();
                        item.setSelected(!item.isSelected());
                        mFileRecyclerAdapter.notifySingleItemChanged(position);
                        if (item.isSelected()) {
                            HSApplication.getInstance().addFileItem(mFileRecyclerAdapter.getItemList().get(position));
                        } else {
                            HSApplication.getInstance().removeFileItem(mFileRecyclerAdapter.getItemList().get(position));
                        }
                    }
                    // The count sent is the size of the application selection set, not a count of
                    // flags in the visible list.
                    callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
                }
            }
        });
        // A long press enters edit mode, makes the pressed cell the drag-select anchor and toggles
        // it like a tap in edit mode.
        mFileRecyclerAdapter.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = recyclerView.getChildAdapterPosition(v);
                List<HSFileItemForOperation> itemList = mFileRecyclerAdapter.getItemList();
                setEdit(true);
                // The anchor is set before the toggle, so a drag that follows starts its range at
                // this cell.
                touchListener.setStartSelectPosition(position);
                if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
                    HSFileItem item = mData.getFileItems().get(position).getFileItem();
                    item.setSelected(!item.isSelected());
                    mFileAdapter.notifyDataSetChanged();
                    if (item.isSelected()) {
                        HSApplication.getInstance().addFileItem(mData.getFileItems().get(position));
                    } else {
                        HSApplication.getInstance().removeFileItem(mData.getFileItems().get(position));
                    }
                } else if (mViewMode == HSFileManager.ViewMode.GRIDVIEW) {
                    HSFileItem item = mFileRecyclerAdapter.getItemList().get(position).getFileItem();
                    item.setSelected(!item.isSelected());
                    mFileRecyclerAdapter.notifySingleItemChanged(position);
                    if (item.isSelected()) {
                        HSApplication.getInstance().addFileItem(mFileRecyclerAdapter.getItemList().get(position));
                    } else {
                        HSApplication.getInstance().removeFileItem(mFileRecyclerAdapter.getItemList().get(position));
                    }
                }
                callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
                return true;
            }
        });

        // Glide requests pause while a fling settles and resume when scrolling stops or the user
        // drags, so thumbnails are not fetched for rows that are only flying past.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:     //停止滚动
                        Glide.with(HSApplication.mContext).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:    //拖动滚动
                        Glide.with(HSApplication.mContext).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:     //惯性滚动
                        Glide.with(HSApplication.mContext).pauseRequests();
                        break;
                }
            }

        });
        // Only acts in edit mode. It records the touch-down point and, on each move, decides
        // whether the gesture is a sideways drag-select or a vertical scroll. It returns false, so
        // the event still reaches the cell's click handling and the drag-select listener.
        mFileRecyclerAdapter.setOnTouchListener(new View.OnTouchListener() {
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
                            boolean isRight = event.getX() - downX > 0;
                            float dx = Math.abs(event.getX() - downX);
                            float dy = Math.abs(event.getY() - downY);
                            if (dy == 0 && dx == 0) {
                                break;
                            }
                            // A move with dy below 0.5 px or dx above 10 px counts as sideways.
                            // For example, dx 12 and dy 30 gives bScroll false, while dx 3 and dy
                            // 20 keeps scrolling.
                            if (dy < 0.5 || dx > 10) {
                                bScroll = false;
                            } else {
                                bScroll = true;
                            }
                            if (!bScroll) {
                                if (isRight) {
                                    // A rightward drag moves the anchor one position back from the
                                    // touched cell, and a leftward drag moves it one position
                                    // forward.
                                    position -= 1;
                                    touchListener.setStartSelectPosition(position);
                                } else {
                                    position += 1;
                                    touchListener.setStartSelectPosition(position);
                                }
                            }
                            break;
                        } else {
                            break;
                        }
                    default:
                        break;
                }

                return false;
            }
        });
        // Needs recyclerView to be assigned already, because it attaches the drag listener to it.
        initDragSelect();
        // The loading overlay and the tips layout start hidden; LoadStart, loadDataFail and
        // loadNoData show them.
        mLoadLayout = (RelativeLayout) mView.findViewById(R.id.loading_rl);
        mLoadTv = (TextView) mView.findViewById(R.id.load_tv);
        mLoadImg = (ImageView) mView.findViewById(R.id.loading_gif);
        mLoadLayout.setVisibility(View.GONE);

        mLoadDataTipsLayout = (RelativeLayout) mView.findViewById(R.id.rl_load_data_tips);
        imgLoadTip = (ImageView) mView.findViewById(R.id.iv_load_tips_bg);
        tvLoadTip = (TextView) mView.findViewById(R.id.tv_tips);
        tvReload = (TextView) mView.findViewById(R.id.tv_reload);
        mLoadDataTipsLayout.setVisibility(View.GONE);
    }

    /**
     * Attaches the range-selection touch listener. Each reported range is applied to the adapter,
     * and the count sent comes from the adapter's getSelectedSize rather than from the application
     * selection set.
     */
    private void initDragSelect() {
        touchListener = new DragSelectTouchListener();
        recyclerView.addOnItemTouchListener(touchListener);
        touchListener.setSelectListener(new DragSelectTouchListener.onSelectListener() {
            @Override
            public void onSelectChange(int begin, int end, boolean isSelected) {
                mFileRecyclerAdapter.selectRangeChange(begin, end, isSelected);
                callBackViewChange.SendMessageSelectCount(mFileRecyclerAdapter.getSelectedSize());
            }
        });
    }


    /**
     * Keeps the paging bounds and sort key of the last page request after the superclass has
     * started it.
     */
    @Override
    protected void loadDataByPage(int start, int end, String sortord, HSFileManager.FileTypeFilter fileTypeFilter) {
        super.loadDataByPage(start, end, sortord, fileTypeFilter);
        this.start = start;
        this.end = end;
        this.sortord = sortord;
    }

    /**
     * Shows the loading overlay only for loads that are not a pull-to-refresh, because a refresh
     * animates its own header. The sort key is kept for later reloads.
     */
    @Override
    protected void h100LoadDataByFrame(boolean loadNew, String sortord, HSFileManager.FileTypeFilter fileTypeFilter) {
        super.h100LoadDataByFrame(loadNew, sortord, fileTypeFilter);
        if (!isRefreshing) {
            LoadStart();
        }
        this.sortord = sortord;

    }

    /**
     * Refreshes whichever adapter matches the current mode, and turns pull-to-refresh off for as
     * long as edit mode lasts. It needs initView to have run, since swipeRefreshLayout is used
     * unconditionally.
     */
    @Override
    public void setEdit(boolean edit) {
        isEdit = edit;
        if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
            mH100FileListAdapter.refresh(mData, isEdit, false);
        } else {
            mFileRecyclerAdapter.setEdit(edit);
            mFileRecyclerAdapter.refresh(headerIdList);
        }
        if (edit) {
            swipeRefreshLayout.setEnabled(false);
        } else {
            swipeRefreshLayout.setEnabled(true);
        }
    }


    @Override
    public Boolean getEdit() {
        return isEdit;
    }

    @Override
    public void setAllSelected(boolean isAll, boolean selected) {
        // isEdit becomes !isAll. For example, isAll false with selected true selects every item
        // and puts all of mData in the application set, while isAll true empties that set. The
        // selected flag is applied to every item either way.
        isEdit = !isAll;
        if (mData != null) {
            for (int i = 0; i < mData.getFileItems().size(); i++) {
                mData.getFileItems().get(i).getFileItem().setSelected(selected);
            }
            if (isEdit) {
                HSApplication.getInstance().clearFileItem();
                HSApplication.getInstance().addFileItems(mData.getFileItems());
            } else {
                HSApplication.getInstance().clearFileItem();

            }
            if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
                mH100FileListAdapter.notifyDataSetChanged();
            } else {
                mFileRecyclerAdapter.notifyDataSetChanged();
            }
        }
        callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
    }

    /**
     * Counts the grouped grid list, which stays at 0 until sortData has finished at least once.
     */
    @Override
    public int getDataCount() {
        return headerIdList.size();
    }

    /**
     * Handles ListView taps and uses the same open-or-toggle rules as the grid tap handler. pos is
     * -1 in list mode so the header checks below never match. In grid mode pos is the item's
     * header id and is subtracted from the position.
     */
    private void handleItemClick(View view, int position) {
        int pos = 0;
        //ListView
        HSFileItem item;
        if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
            item = mData.getFileItems().get(position).getFileItem();
            pos = -1;
        } else {   //GridView
            Log.d("jwfposition", "handleItemClick: " + position);
            pos = mFileRecyclerAdapter.getItemlist().get(position).getFileItem().getHeaderId();
            // Headers are numbered from 1 in order, so an item of group 2 has two header rows
            // before it. For example, adapter position 7 with header id 2 becomes index 5 in
            // headerIdList.
            position -= pos;
            item = headerIdList.get(position).getFileItem();
        }
        if (!isEdit) {
            String extName = item.getExtraName();
            if (HSTypeResource.get().isImageFile(extName)) {
                // In grid mode an image whose header id is 0 is ignored.
                if (mViewMode == HSFileManager.ViewMode.GRIDVIEW && pos == 0) {
                    return;
                }
                // This path launches the detail screen with a plain startActivityForResult, with
                // no transition and no fast-double-click guard.
                getmHimageList();

                HSApplication.getInstance().setPathLists(mHimageList);
                int imageIndex = position;
                for (int i = 0; i < mHimageList.size(); i++) {
                    if (mHimageList.get(i).equals(item.getFilePath())) {
                        imageIndex = i;
                        break;
                    }
                }

                Intent intent = new Intent(mContext, HSImageDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("position", imageIndex);
                bundle.putBoolean("flag", true);
                bundle.putBoolean("cloud", true);
                bundle.putInt("device", R.string.h100);
                intent.putExtras(bundle);
                mContext.startActivityForResult(intent, HSImageDetailActivity.IMG_DETAIL);
            } else if (HSTypeResource.get().isAudioFile(extName)) {
                // Same audio lookup and online check as the grid handler, without the
                // fast-double-click guard.
                mHAudioList = HSH100BaseBrowser.this.getHAudio();
                HSApplication.getInstance().setFileItemList(mHAudioList);
                int index = position;
                String filePath = null;
                try {
                    filePath = saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + URLEncoder.encode(item.getFilePath(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < mHAudioList.size(); i++) {
                    if (mHAudioList.get(i).getFilePath().equals(filePath)) {
                        index = i;
                    }
                }
                if (isH100Online && isNetworkAvailable()) {
                    Intent intent = new Intent(mContext, HSIJKAudioPlayerActivity.class);
                    intent.putExtra("count", mHAudioList.size());
                    intent.putExtra("position", index);
                    intent.putExtra("device", R.string.h100);

                    mContext.startActivity(intent);
                } else {
                    new CustomDialog.Builder(mContext)
                            .setMessage(StringDeviceUitl.getStringByDevice(R.string.h100_offline_or_no_net,-1))
                            .setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            } else if (HSTypeResource.get().isVideoFile(extName)) {
                //编写视频播放逻辑
                mHVideoList = HSH100BaseBrowser.this.getHVideo();
                // Video is handled the same way as in the grid handler.
                HSApplication.getInstance().setFileItemList(mHVideoList);
                int index = position;
                String filePath = null;
                try {
                    filePath = saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + URLEncoder.encode(item.getFilePath(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < mHVideoList.size(); i++) {
                    if (mHVideoList.get(i).getFilePath().equals(filePath)) {
                        index = i;
                    }
                }
                Intent intent = new Intent(mContext, HSAPlayerActivity.class);
                intent.putExtra("count", mHVideoList.size());
                intent.putExtra("position", index);
                intent.putExtra("device", R.string.h100);
                mContext.startActivity(intent);
            } else if (HSTypeResource.get().isDocFile(extName)) {
                // The document rules here, with the gateway check, the 52,428,800-byte text limit
                // and the cache decision, match the grid handler.
                if (TextUtils.isEmpty(saveGateway)) {
                    return;
                }
                String docUrl = null;
                try {
                    docUrl = saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + URLEncoder.encode(item.getFilePath(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                goBack = false;
                if (extName.equals("txt") && item.getFileSize() > 50 * 1024 * 1024) {
                    Toast.makeText(mContext, mContext.getString(R.string.cloud_file_not_open_tip), Toast.LENGTH_SHORT).show();
                } else if (HSFileCacheManager.getInstance().isNeedDownload(item)) {
                    isCancel = false;
                    DownloadWebDoc(docUrl, item);
                } else {
                    HSFileCacheManager.getInstance().openLocalFile(mContext, item);
                }
            } else if (extName.equals("qsv")) {
                IQiYiUtil.showInvokeIQiYiDialog(mContext, item.getFilePath(), null);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.nonsupport_file_open), Toast.LENGTH_SHORT).show();
            }
        } else {
            // In list mode only the flag changes, and the whole list adapter is notified.
            if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
                item.setSelected(!item.isSelected());
                mH100FileListAdapter.notifyDataSetChanged();
            } else {
                // In grid mode the tapped cell also becomes the drag-select anchor.
                touchListener.setStartSelectPosition(position);
                if (fileTypeFilter == HSFileManager.FileTypeFilter.H_PICTURE) {
                    // With the picture filter and pos 0, the tap acts on a whole day group. The
                    // header label at index headerId - 1 swaps between the select-all and cancel
                    // strings. Every item with the same header id is set to !isSelect. The method
                    // then returns before the application selection and count are updated.
                    if (pos == 0) {
                        if (mFileRecyclerAdapter.getHeaderSelectArray().get(item.getHeaderId() - 1).getText().equals(mContext.getResources().getString(R.string.select_all))) {
                            mFileRecyclerAdapter.getHeaderSelectArray().get(item.getHeaderId() - 1).setText(mContext.getResources().getString(R.string.cancel));
                        } else {
                            mFileRecyclerAdapter.getHeaderSelectArray().get(item.getHeaderId() - 1).setText(mContext.getResources().getString(R.string.select_all));
                        }
                        for (int i = 0; i < headerIdList.size(); i++) {
                            if (item.getHeaderId() == headerIdList.get(i).getFileItem().getHeaderId()) {
                                item = headerIdList.get(i).getFileItem();
                                item.setSelected(!isSelect);
                            }
                        }
                        isSelect = !isSelect;
                        mFileRecyclerAdapter.refresh(headerIdList);
                        return;
                    } else {
                        item.setSelected(!item.isSelected());
                        mFileRecyclerAdapter.refresh(headerIdList);
                    }
                } else {
                    item.setSelected(!item.isSelected());
                    mFileRecyclerAdapter.notifySingleItemChanged(position);
                }
            }
            // The application selection is updated from mData at the converted position.
            if (item.isSelected()) {
                HSApplication.getInstance().addFileItem(mData.getFileItems().get(position));
            } else {
                HSApplication.getInstance().removeFileItem(mData.getFileItems().get(position));
            }
            callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
        }

    }


    /**
     * Rebuilds mHimageList with the file path of every image in mData, in mData's current sorted
     * order, so indexes match the order the detail screen receives.
     */
    private void getmHimageList() {
        mHimageList = new ArrayList<>();
        for (int i = 0; i < mData.getFileItems().size(); i++) {
            HSFileItemForOperation item = mData.getFileItems().get(i);
            HSFileItem fileItem = item.getFileItem();
            String extName = fileItem.getExtraName();
            if (HSTypeResource.get().isImageFile(extName)) {
                try {
                    mHimageList.add(item.getFileItem().getFilePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a progress dialog with a cancel button and works out the cache path. It removes any
     * old copy there and downloads through HSOkHttp. Its callbacks report to docHandler through
     * DOWNLOADDOC messages and open the finished file.
     */
    private void DownloadWebDoc(String downLoadUrl, HSFileItem item) {
        docDownloadDialog = new HSDocDownloadDialog(mContext, item.getFileName());
        docDownloadDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCancel = true;
                // Cancellation passes the same mContext that the download call below receives, and
                // isCancel keeps any callback still in flight from acting.
                HSOkHttp.getInstance().cancel(mContext);
                docDownloadDialog.dismiss();
            }
        });
        docDownloadDialog.show();
        //如果本地有同名文件,先删除。否则无发下载
        String sn = HSDeviceInfo.CURRENT_SN;
        final HSDeviceBean device = HSDeviceManager.getInstance().getDeviceBySn(sn);

        // If no device is known for the current serial, the user name stays empty and the path
        // gets an empty segment.
        String userName = "";
        if (device != null) {
            userName = device.getUserName();
        }
        // Takes the directory part up to the last '/'. For example, "/docs/work/a.pdf" gives
        // "/docs/work". A path without '/' would make substring throw.
        String fileDir = item.getFilePath().substring(0, item.getFilePath().lastIndexOf("/"));
        // The cache path is FILE_CACHE, then "/", the serial, "/", the user name, "/" and the
        // remote directory. Because the directory starts with '/', this joins with "//".
        final String cacheDir = HSApplication.FILE_CACHE + "/" + sn + "/" + userName + "/" + fileDir;
        final File file = new File(cacheDir + "/" + item.getFileName());
        if (file.exists()) {
            file.delete();
        }

        // Each callback first checks isCancel, so nothing reaches the dialog or opens a file after
        // the user cancels.
        HSOkHttp.getInstance().download(mContext, downLoadUrl, cacheDir, item.getFileName(), new DownloadResponseHandler() {

            @Override
            public void onFinish(File downloadFile) {
                if (!isCancel) {
                    // The cache manager records the finished file before it is opened, and later
                    // taps use that record to choose between downloading and opening the local
                    // copy.
                    HSFileCacheManager.getInstance().onDownloadFinish(item, downloadFile);
                    Message msg = new Message();
                    msg.what = DOWNLOADDOC;
                    msg.arg1 = 101;
                    docHandler.sendMessage(msg);

                    try {
                        // If no installed app can open the file, the launch throws and the user
                        // gets a toast instead of a crash.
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
                    // For example, 3,000,000 of 12,000,000 bytes gives 25. A total of 0 gives NaN,
                    // which rounds to 0, or Infinity, which rounds to Integer.MAX_VALUE and is
                    // clamped to 100. Clamping keeps -1 and 101 free for failure and finish.
                    int percent = Math.round(((float) currentBytes / totalBytes) * 100);
                    if (percent < 0) {
                        percent = 0;
                    } else if (percent > 100) {
                        percent = 100;
                    }
                    Message msg = new Message();
                    msg.what = DOWNLOADDOC;
                    msg.arg1 = percent;
                    docHandler.sendMessage(msg);
                }
            }

            @Override
            public void onProgressWithSpeed(long currentBytes, long totalBytes, long lastTimeConsume) {

            }

            // Posts -1, which turns the dialog into its error state, and shows a toast as well.
            @Override
            public void onFailure(String error_msg) {
                if (!isCancel) {
                    Message msg = new Message();
                    msg.what = DOWNLOADDOC;
                    msg.arg1 = -1;
                    docHandler.sendMessage(msg);
                    Log.e("download", "onFailure: " + error_msg.toString());
                    Toast.makeText(mContext, mContext.getString(R.string.open_file_fail), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Handles ListView long presses. The position conversion and the header-id-0 image rule are
     * the same as in handleItemClick. It then enters edit mode and toggles the item, mirroring it
     * into the application selection.
     */
    private void handleItemLongClick(int position) {
        HSFileItem item;
        if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
            item = mData.getFileItems().get(position).getFileItem();
        } else {   //GridView
            Log.d("jwfposition", "handleItemClick: " + position);
            int pos = mFileRecyclerAdapter.getItemlist().get(position).getFileItem().getHeaderId();
            position -= pos;
            item = headerIdList.get(position).getFileItem();
            String extName = item.getExtraName();
            if (HSTypeResource.get().isImageFile(extName)) {
                if (pos == 0) {
                    return;
                }
            }
        }
        // Edit mode is switched on before the toggle, so the adapter refresh inside setEdit
        // happens first and the single-item notify follows.
        setEdit(true);
        item.setSelected(!item.isSelected());
        if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {
            mH100FileListAdapter.notifyDataSetChanged();
        } else {
            mFileRecyclerAdapter.notifySingleItemChanged(position);
        }
        if (item.isSelected()) {
            HSApplication.getInstance().addFileItem(mData.getFileItems().get(position));
        } else {
            HSApplication.getInstance().removeFileItem(mData.getFileItems().get(position));
        }
        callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
    }

    /**
     * Swaps in the swipe layout with the given id and gives it a fresh header view, so the
     * textView and imageView fields always belong to the active layout. It requires mView to be
     * inflated.
     */
    private void initSwipeRefreshLayout(int id) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout = null;
        }
        swipeRefreshLayout = (SuperSwipeRefreshLayout) mView.findViewById(id);
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                // isRefreshing is set before the load, so the overridden h100LoadDataByFrame skips
                // the loading overlay and result handlers take their refresh branches.
                h100LoadDataByFrame(isRefreshing, sortord, fileTypeFilter);
                textView.setText(mContext.getString(R.string.refreshing));
                imageView.setImageBitmap(null);
                imageView.setBackgroundResource(R.drawable.animation_refreshing_list);
                // This is the only place animaition is assigned, and isRefreshing becomes true
                // only here, so the refresh branches elsewhere can stop it safely.
                animaition = (AnimationDrawable) imageView.getBackground();
                animaition.setOneShot(false);
                // Stopping before starting makes the animation restart from its first frame on
                // each refresh.
                if (animaition.isRunning()) {
                    animaition.stop();
                }
                animaition.start();
            }

            @Override
            public void onPullDistance(int distance) {
            }

            // Switches the header between the release and pull prompts and arrows as the pull
            // crosses the layout's trigger distance.
            @Override
            public void onPullEnable(boolean enable) {
                textView.setText(enable ? mContext.getString(R.string.release_to_refresh) : mContext.getString(R.string.pull_to_refresh));
                imageView.setImageBitmap(null);
                imageView.setBackgroundResource(R.drawable.translucent);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(enable ? R.mipmap.refresh_up : R.mipmap.refresh_down);

            }
        });
    }

    /**
     * Inflates with the context of swipeRefreshLayout, so the field must already hold the new
     * layout, as initSwipeRefreshLayout ensures. It stores the header's text and image views for
     * the pull callbacks.
     */
    private View createHeaderView() {
        View headerView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_swipe_refresh_header, null);
        textView = (TextView) headerView.findViewById(R.id.header_text);
        textView.setText(mContext.getString(R.string.pull_to_refresh));
        imageView = (ImageView) headerView.findViewById(R.id.image_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.refresh_down);
        return headerView;
    }


    /**
     * Reacts to a failed load unless the browser is going back. A disconnect during a refresh
     * cancels the long connection and stops the header. A disconnect during a normal load is
     * retried once through needRestart and otherwise shows the failure screen, as any other
     * failure does.
     */
    @Override
    public void queryFailed(boolean isDisconnect) {
        if (isBacking) {
            return;
        } else if (isDisconnect) { //如果是断开
            // isRefreshing is left true on this path, so the next load again takes the refresh
            // branches.
            if (isRefreshing) {
                HSLongConnectOKHttp.getInstance().cancel();
                callBackViewChange.editDisable(false);
                swipeRefreshLayout.setRefreshing(false);
                if (animaition.isRunning()) {
                    animaition.stop();
                }
                KLog.e("jwfqueryfail", isDisconnect);
            } else if (needRestart) {
                needRestart = false;
                h100LoadDataByFrame(isRefreshing, sortord, fileTypeFilter);
                KLog.e("jwfrestart  2222");
            } else {
                loadDataFail();
            }
        } else {
            loadDataFail();
        }
    }

    /**
     * Handles a successful load unless the browser is going back. It sorts mData by the current
     * sort mode and updates the count. It then shows the no-data screen, refreshes the list
     * directly, or hands grid layout to sortData, which completes the refresh or loading state
     * asynchronously.
     */
    @Override
    public void queryMatched() {
        if (isBacking) {
            return;
        }
        // Re-arms the single automatic retry after each successful load.
        needRestart = true;
        Log.d("lvjihui", "HSH100BaseBrowser--queryMatched");
        callBackViewChange.editDisable(false);
        callBackViewChange.setFileCount(mData.getFileItems().size());
        mLoadDataTipsLayout.setVisibility(View.GONE);
        // An empty result ends any refresh and shows the no-data screen.
        if (mData.getFileItems().size() == 0) {
            if (isRefreshing) {
                swipeRefreshLayout.setRefreshing(false);
                if (animaition.isRunning()) {
                    animaition.stop();
                }
                isRefreshing = false;
            }
            loadNoData();
        } else {
            // Sorting first means both the list and sortData's groups follow the chosen sort
            // order.
            keepCurrentMode();
            if (isRefreshing) {
                //获取到数据之后显示到列表中
                if (mViewMode == HSFileManager.ViewMode.LISTVIEW) {   //在ListView模式下
                    swipeRefreshLayout.setRefreshing(false);
                    if (animaition.isRunning()) {
                        animaition.stop();
                    }
                    isRefreshing = false;
                    lvContent.setVisibility(View.VISIBLE);
                    rvContent.setVisibility(View.GONE);
                    mH100FileListAdapter.refresh(mData, false, true);
                } else {                  // GridView模式，需要对SortMode进行排序
                    // In grid mode sortData clears isRefreshing and stops the header when it
                    // finishes.
                    sortData();
                }
            } else {
                // 在GridView模式下且不是刷新，需要对于已加载的图片数据进行排序
                if (mViewMode == HSFileManager.ViewMode.GRIDVIEW) {
                    // Grid results are grouped again even when this is not a refresh.
                    sortData();
                } else {
                    //如果处于ListView模式下且不是刷新
                    lvContent.setVisibility(View.VISIBLE);
                    // List mode that is not a refresh shows the list, hides the progress text and
                    // ends the loading overlay.
                    rvContent.setVisibility(View.GONE);
                    mH100FileListAdapter.refresh(mData, false, true);
                    mLoadTv.setVisibility(View.GONE);
                    LoadFinish();
                }
            }


        }
    }

    /**
     * Ends any refresh and shows the failure screen with a reload link.
     */
    private void loadDataFail() {
        if (isRefreshing) {
            HSLongConnectOKHttp.getInstance().cancel();
            callBackViewChange.editDisable(false);
            swipeRefreshLayout.setRefreshing(false);
            if (animaition.isRunning()) {
                animaition.stop();
            }
        }
        // Clearing isRefreshing here makes the reload link take the non-refresh path, with the
        // loading overlay.
        isRefreshing = false;
        lvContent.setVisibility(View.GONE);
        rvContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.load_fail);
        tvLoadTip.setText(mContext.getString(R.string.load_data_fail));
        callBackViewChange.setFileCount(0);
        tvReload.setVisibility(View.VISIBLE);
        // A new listener is set on each failure and replaces the previous one.
        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLoadDataTipsLayout.setVisibility(View.GONE);
                h100LoadDataByFrame(isRefreshing, sortord, fileTypeFilter);
            }
        });
    }

    /**
     * 没有数据的时候
     */
    private void loadNoData() {
        // Shows the no-data screen and disables the activity's edit button, which relies on
        // mContext being an HSFileActivity.
        load = false;
        lvContent.setVisibility(View.GONE);
        rvContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.load_no_data);
        tvLoadTip.setText(mContext.getString(R.string.load_no_data));
        callBackViewChange.setFileCount(0);
        tvReload.setVisibility(View.GONE);
        ((HSFileActivity) mContext).edit.setEnabled(false);
    }


    /**
     * Sorts mData in place with FileComparator for the four name and time modes; any other sort
     * mode leaves the order unchanged.
     */
    private void keepCurrentMode() {
        HSFileManager.SortMode sortMode = getSortMode();
        switch (sortMode) {
            case SORT_TYPE_BY_NAME_UP:
                Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP));
                break;
            case SORT_TYPE_BY_NAME_DOWN:
                Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_NAME_DOWN));
                break;
            case SORT_TYPE_BY_TIME_DOWN:
                Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN));
                break;
            case SORT_TYPE_BY_TIME_UP:
                Collections.sort(mData.getFileItems(), new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_TIME_UP));
                break;
        }
    }

    /**
     * Always reports itself as the root, so this browser never has a parent level.
     */
    @Override
    public boolean isRoot() {
        return true;
    }

    @Override
    public void resetDataRefresh() {
    }

    /**
     * Switching to list mode reinstalls the list's swipe layout and shows the list container,
     * unless a refresh is in progress, which keeps the current layout until it ends.
     */
    @Override
    protected void refreshListAdapter() {
        if (!isRefreshing) {
            initSwipeRefreshLayout(R.id.swipe_refresh_list);
            lvContent.setVisibility(View.VISIBLE);
            rvContent.setVisibility(View.GONE);
        }
        mH100FileListAdapter.refresh(mData, false, true);

    }

    /**
     * Grid mode always rebuilds the groups and the grid through sortData.
     */
    @Override
    protected void refreshGridAdapter() {
        sortData();
    }

    @Override
    public void goBack() {
        goBack = true;
    }

    /**
     * After this call, load results are ignored.
     */
    @Override
    public void setBackState() {
        isBacking = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        handleItemClick(view, position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        handleItemLongClick(position);
        return true;
    }

    /**
     * Groups mData for the grid on a background thread and installs the result on the main thread.
     * With the picture filter, header ids are given in order of each day's first appearance,
     * starting at 1; for example, days D1, D1, D2, D1 get ids 1, 1, 2, 1. Other filters set every
     * header id to 0. The result keeps mData's order.
     */
    protected void sortData() {
        new AsyncTask<Object, Object, List<HSFileItemForOperation>>() {

            @Override
            protected List<HSFileItemForOperation> doInBackground(Object... objects) {
                // The groups are built in a separate list here; onPostExecute refills headerIdList
                // in place on the main thread, since getDataCount and the click handlers index
                // into that same object.
                List<HSFileItemForOperation> result = new ArrayList<>();
                int id = 1;
                List<HSFileItemForOperation> data = mData.getFileItems();
                // Maps each formatted day string to its header id and is rebuilt from scratch on
                // every run.
                mHeaderIdMap = new LinkedHashMap<>();
                ListIterator<HSFileItemForOperation> iterator = data.listIterator();
                while (iterator.hasNext()) {
                    if (fileTypeFilter == HSFileManager.FileTypeFilter.H_PICTURE) {
                        HSFileItemForOperation itemForOperation = iterator.next();
                        // The day key is the modify date formatted as "yyyy/MM/dd", so items from
                        // the same calendar day share one header.
                        String s = ToolUtils.parseTimeToYMD(itemForOperation.getFileItem().getModifyDate(), "yyyy/MM/dd");
                        if (!mHeaderIdMap.containsKey(s)) {

                            itemForOperation.getFileItem().setHeaderId(id);
                            mHeaderIdMap.put(s, id);
                            id++;
                        } else {
                            itemForOperation.getFileItem().setHeaderId(mHeaderIdMap.get(s));
                        }
                        result.add(itemForOperation);
                    } else {
                        HSFileItemForOperation itemForOperation = iterator.next();
                        itemForOperation.getFileItem().setHeaderId(0);
                        result.add(itemForOperation);
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<HSFileItemForOperation> list) {
                super.onPostExecute(list);
                // Refilling rather than replacing keeps the adapter and getDataCount pointing at
                // the same list.
                headerIdList.clear();
                headerIdList.addAll(list);
                // A refresh only stops the header and switches to the grid. A normal load also
                // installs the grid's swipe layout and ends the loading overlay.
                if (isRefreshing) {
                    mFileRecyclerAdapter.refresh(headerIdList);
                    swipeRefreshLayout.setRefreshing(false);
                    if (animaition.isRunning()) {
                        animaition.stop();
                    }
                    isRefreshing = false;
                    lvContent.setVisibility(View.GONE);
                    rvContent.setVisibility(View.VISIBLE);
                } else {
                    initSwipeRefreshLayout(R.id.swipe_refresh);
                    lvContent.setVisibility(View.GONE);
                    rvContent.setVisibility(View.VISIBLE);
                    mFileRecyclerAdapter.refresh(headerIdList);
                    mLoadTv.setVisibility(View.GONE);
                    KLog.e("jwfsortdata", headerIdList.size());
                    LoadFinish();
                }
            }
        }.execute();
    }

    /**
     * Shows the loading overlay with an animated GIF and tells the activity to disable editing.
     * Both list and grid stay hidden until a result arrives.
     */
    public void LoadStart() {
        load = true;
        mLoadDataTipsLayout.setVisibility(View.GONE);
        callBackViewChange.editDisable(true);
        lvContent.setVisibility(View.GONE);
        rvContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        // The GIF is loaded through Glide with SOURCE disk caching, so it is cached in its
        // original form.
        Glide.with(mContext).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    /**
     * Clearing the image with resource 0 stops the GIF before the overlay is hidden.
     */
    public void LoadFinish() {
        load = false;
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }


    /**
     * Receives posted String events on the main thread. "changesuccess" marks the device online,
     * "no_network_connect" and "h100_offline" mark it offline, and other strings change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(String data) {

        switch (data) {
            case "changenetwork":
                break;
            case "changesuccess":

                isH100Online = true;
                break;
            case "no_network_connect":
            case "h100_offline":

                isH100Online = false;
                break;
        }
    }

    /**
     * Shows "loaded/total(percent%)". For example, 37 of 120 gives 30.83, which rounds to
     * "37/120(31%)". A total of 0 shows 0%.
     */
    @Override
    public void setLoadProgress(HSLoadProgressBean progress) {
        mLoadTv.setVisibility(View.VISIBLE);
        int total = progress.getTotalCount();
        int current = progress.getLoadedCount();
        int percent = 0;
        if (total != 0) {
            percent = Math.round(((float) current / total) * 100);
            KLog.e("jwftesttime", "3      " + percent);
        } else {
            percent = 0;
        }
        mLoadTv.setText(current + "/" + total + "(" + percent + "%)");
    }

    /**
     * True only if an active network exists and reports itself available.
     */
    private boolean isNetworkAvailable() {
        NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return null != info && info.isAvailable();
    }


    /**
     * Static handler that reaches the browser through a weak reference and ignores messages once
     * it is gone. Messages with what 11 carry the failure flag in arg1 and the progress in obj.
     * Flag 1 shows the animated in-progress banner. Flag 0 shows the finished banner once and
     * hides it after 3000 ms.
     */
    public static class PicHandler extends Handler {
        private WeakReference<HSH100BaseBrowser> weakReference;

        /**
         * Private, so instances are created only inside this class, as the browser's constructor
         * does.
         */
        private PicHandler(HSH100BaseBrowser h100BaseBrowser) {
            weakReference = new WeakReference<>(h100BaseBrowser);
        }

        @Override
        public void handleMessage(Message msg) {
            HSH100BaseBrowser h100BaseBrowser = weakReference.get();
            if (h100BaseBrowser != null) {
                if (msg.what == 11) {
                    int failure = msg.arg1;
                    // obj must be text that parses as an integer; anything else throws
                    // NumberFormatException.
                    int progress = Integer.valueOf(msg.obj.toString());
                    // Only increases are kept. For example, 40 followed by 35 still shows 40.
                    if (progress > picProgress) {
                        picProgress = progress;
                    }
                    // Marking the preference false on each progress message lets the finished
                    // banner appear again at the end of the next conversion.
                    if (failure == 1) {
                        llGetPicPro.setVisibility(View.VISIBLE);
                        ivGetPicPro.setImageResource(0);
                        ivGetPicPro.setBackgroundResource(R.drawable.pic_loading);
                        picProgressAnimation = (AnimationDrawable) ivGetPicPro.getBackground();
                        if (picProgressAnimation.isRunning()) {
                            picProgressAnimation.stop();
                        }
                        picProgressAnimation.start();
                        tvGetPicPro.setText(mContext.getString(R.string.get_thumb_convert_process) + " " + picProgress + " %");
                        SharedPreferencesUtil.setH100Param(mContext, "getPicProFinish", false);
                    } else if (failure == 0) {
                        // The finished banner appears only while the preference is false, and the
                        // preference is set true right after, so it shows once per conversion.
                        if (!(Boolean) SharedPreferencesUtil.getH100Param(mContext, "getPicProFinish", false)) {
                            llGetPicPro.setVisibility(View.VISIBLE);
                            ivGetPicPro.setImageResource(0);
                            ivGetPicPro.setBackgroundResource(R.mipmap.refresh_suc);

                            tvGetPicPro.setText(mContext.getString(R.string.get_thumb_convert_process_finish));
                            // The Timer runs on its own thread, so the banner is hidden through
                            // runOnUiThread after 3000 ms.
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
                            SharedPreferencesUtil.setH100Param(mContext, "getPicProFinish", true);
                        }
                    }
                }
            }
        }
    }
}
