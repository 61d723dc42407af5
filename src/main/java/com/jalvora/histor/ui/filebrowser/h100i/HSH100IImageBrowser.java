/*
 * Shows the pictures of one album, or of the whole library, in a four-column grid where full-width
 * header rows separate groups of entries. On its first resume it either reads cached frames
 * through HSFrameLocalData or starts a frame load, and remote results come back through
 * frameReceived, frameFailed and frameRefresh, the file manager listener registered in each
 * constructor. headerIdList (entries) and mFrameList (frames) are replaced by each result,
 * published to HSApplication and the request-location calculator, and drive HSCategoryData loaders
 * that start for the frames in view and whose progress rebinds the matching adapter ranges. Taps
 * open a detail screen, or in edit mode toggle selection, and long press and drag selection feed
 * the same shared HSApplication selection set. In album-icon mode a tap downloads the picture
 * behind a progress dialog, and PicHandler separately shows thumbnail conversion progress.
 */
package com.jalvora.histor.ui.filebrowser.h100i;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.util.Util;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.local.category.HSCategoryLocal;
import com.jalvora.histor.filesmodel.h100i.local.category.HSCategoryLocalDao;
import com.jalvora.histor.filesmodel.h100i.local.category.HSCategoryLocalData;
import com.jalvora.histor.filesmodel.h100i.local.category.HSCategoryLocalDataListener;
import com.jalvora.histor.filesmodel.h100i.local.frame.HSFrameLocal;
import com.jalvora.histor.filesmodel.h100i.local.frame.HSFrameLocalDao;
import com.jalvora.histor.filesmodel.h100i.local.frame.HSFrameLocalData;
import com.jalvora.histor.filesmodel.h100i.local.frame.HSFrameLocalDataListener;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategoryData;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategoryDataListener;
import com.jalvora.histor.filesmodel.h100i.remote.HSReqLocCalculator;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.mqtt.HSMqttSocketServer;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.ui.activities.HSAddImageActivity;
import com.jalvora.histor.ui.activities.HSFileActivity;
import com.jalvora.histor.ui.activities.HSImageAlbumActivity;
import com.jalvora.histor.ui.activities.HSImageCategoryActivity;
import com.jalvora.histor.ui.activities.HSNewImageDetailActivity;
import com.jalvora.histor.ui.adapters.h100.HSH100ImageAdapter;
import com.jalvora.histor.ui.filebrowser.DragSelectTouchListener;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.view.HSSharePicDialog;
import com.jalvora.histor.ui.view.SuperSwipeRefreshLayout;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.jalvora.histor.ui.viewholder.ShareImageHolder;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.PhotoUtils;
import com.jalvora.histor.utils.ShareImageUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HSH100IImageBrowser extends HSFileBrowser implements HSFileManager.OnFrameReceive, VerticalRecyclerViewFastScroller.OnPositionListener, HandlerUtils.OnReceiveMessageListener {

    private final String TAG = getClass().getSimpleName();

    /**
     * Activity used for inflating, launching screens and Glide. It is set only when the
     * constructor's context is one of the listed activity types and otherwise stays null, so the
     * browser has to be built from one of those activities.
     */
    private Activity mContext;
    private List<String> mHimageList;
    private View rvContent;
    /**
     * True while multi-select editing is on. Taps then toggle selection instead of opening the
     * detail screen, and pull-to-refresh is disabled.
     */
    protected boolean isEdit = false;
    private Boolean goBack = false;
    private Boolean isBacking = false;
    private Handler mHandler;
    /**
     * Guards the initial load so that it runs on the first onResume only. Later resumes just clear
     * the shared selection and request conversion progress again.
     */
    private boolean onResume = false;
    /**
     * Display mode passed to every frame, category and stored-time lookup. The load methods set
     * it, and onResume starts from HSModeType.TimeMode.
     */
    private int mode;
    /**
     * Set to "0000" when the filter is H_PICTURE. loadNoData compares against that value to choose
     * which empty-state prompt to show.
     */
    private String albumID = null;
    /**
     * Frame time handed to the next frame load. loadLocalFrameData sets it to 1 after it discards
     * the cached rows.
     */
    private long dbMTime;
    /**
     * Frame time read from HSFrameLocalDao, or -1 when none was read. A value of -1 sends onResume
     * straight to a frame load instead of the local cache. It is reread after each frameReceived
     * and in refreshFrame.
     */
    long frameMTime = -1;
    /**
     * Set while a pull-to-refresh is in flight. The frame callbacks and loadDataFail use it to
     * stop the header spinner, and they reset it.
     */
    private boolean isRefreshing = false;
    private HSFileManager.FileTypeFilter fileTypeFilter;
    private boolean isSelect = false;
    /**
     * Edit-mode touch start point. ACTION_MOVE points are compared with it to tell vertical
     * scrolling from a horizontal drag.
     */
    private float downX = 0;
    private float downY = 0;
    private boolean bScroll = true;
    /**
     * Set once any local or remote frame result has arrived, whether it succeeded or failed.
     */
    public Boolean loadedData = false;
    /**
     * Seeded from stored preferences in the constructors, then updated by the EventBus strings
     * handled in onMainThread.
     */
    private boolean isH100Online = false;
    /**
     * Time of the last detail launch, checked by ToolUtils.isFastDoubleClick to drop repeated
     * taps.
     */
    private long clickTime = 0;
    /**
     * Highest thumbnail-conversion percent seen so far. PicHandler only ever raises it, starting
     * from -1.
     */
    private int picProgress = -1;// 图片转换进度
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    SuperSwipeRefreshLayout swipeRefreshLayout;
    private TextView textView;
    private ImageView imageView;
    private TextView tvReload;
    private TextView tvLoadTip;
    private ImageView imgLoadTip;
    private RelativeLayout mLoadDataTipsLayout;
    private AnimationDrawable animaition;
    private HSH100ImageAdapter mH100ImageAdapter;
    protected ImageView ivGetPicPro;
    protected TextView tvGetPicPro;
    protected LinearLayout llGetPicPro;

    /**
     * Flat list of file entries in display order, without header rows. An entry's headerId plus
     * its index gives its adapter position, and its frameListIndex points into mFrameList. Each
     * local or remote result replaces the whole list.
     */
    private List<HSFileItemForOperation> headerIdList;
    /**
     * Frames the entries belong to. Each frame gives the startIndex used to request its category
     * data and reports whether it was already requested.
     */
    private ArrayList<HSFrameListBean> mFrameList;
    private ImageView mLoadImg;
    private RelativeLayout mLoadLayout;
    private TextView mLoadTv;
    private DragSelectTouchListener touchListener;
    private String h100AccessToken;
    private String saveGateway;
    private boolean needRestart;
    /**
     * Receives thumbnail conversion progress requested through HSH100Util.getH100PicPro in
     * onResume.
     */
    private PicHandler handler;
    /**
     * Message code for album-icon download updates on mHandler. arg1 carries -1 for failure, 101
     * for done (with the file in obj), and 0 to 100 for progress; the clamp in onProgress keeps
     * progress from ever reading as done.
     */
    private static final int SHAREPIC = 22222;
    private static AnimationDrawable picProgressAnimation;
    private ShareImageUtil shareImageUtil;
    private boolean isSliding = false;
    /**
     * Lets the local category loader issue only its first range notification. It is reset before
     * each loadCategoryLocalData.
     */
    private boolean categoryLocalRefresh = false;
    /**
     * Numeric file type from HSH100Util.getType. Together with mode and albumID it keys the local
     * frame and category rows, and it stays -1 until a load method sets it.
     */
    private int type = -1;
    private boolean isFromEdit = false;
    /**
     * When true, a tap downloads the picture and passes it to PhotoUtils.photoZoom instead of
     * opening the detail screen.
     */
    private boolean isSelectAlbumIcon;
    private static HSSharePicDialog sharePicDialog;
    private boolean isCustomAlbum = false;
    /**
     * Set when a remote frame result replaces the lists. Once it is true, the local category
     * loader pauses itself at its next progress callback.
     */
    private boolean frameChanged = false;
    /**
     * Every HSCategoryData started by loadCurrentData, kept so that onDestroy can stop them all.
     */
    private List<HSCategoryData> categoryDataList;
    /**
     * Created lazily by loadCurrentData and shared by its loaders. Its lists are swapped whenever
     * headerIdList and mFrameList are replaced, so it follows the current lists.
     */
    private HSReqLocCalculator reqLocCalculator;
    private boolean isFromBaby = false;

    /**
     * Builds the browser for an album or the picture library. The order of the field setup
     * matters: initView reads isFromEdit, albumID and headerIdList when it creates the adapter, so
     * these are assigned before it runs.
     */
    public HSH100IImageBrowser(Context context, HSFileManager.FileTypeFilter fileTypeFilter, String albumId, boolean isFromEdit) {
        super(context);
        mHandler = new HandlerUtils.HandlerHolder(this);
        // Only these four activity types are accepted; any other context leaves mContext null.
        if (context instanceof HSImageCategoryActivity) {
            mContext = (HSImageCategoryActivity) context;
        } else if (context instanceof HSFileActivity) {
            mContext = (HSFileActivity) context;
        } else if (context instanceof HSImageAlbumActivity) {
            mContext = (HSImageAlbumActivity) context;
        } else if (context instanceof HSAddImageActivity) {
            mContext = (HSAddImageActivity) context;
        }
        // The picture-library filter uses album "0000" and reads any stored frame time, so
        // onResume can show cached frames first. Other filters keep frameMTime at -1 and go
        // straight to h100iLoadFrame.
        if (fileTypeFilter == HSFileManager.FileTypeFilter.H_PICTURE) {
            this.albumID = "0000";
            frameMTime = HSFrameLocalDao.getInstance().getFrameMTime(HSDeviceInfo.CURRENT_SN, HSH100Util.getType(fileTypeFilter), HSModeType.TimeMode.getModeType(), this.albumID);
        } else {
            this.albumID = albumId;
        }
        this.isFromEdit = isFromEdit;
        mViewMode = HSFileManager.ViewMode.GRIDVIEW;
        mSortMode = HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN;
        headerIdList = new ArrayList<HSFileItemForOperation>();
        mFrameList = new ArrayList<>();
        // Token and HTTP gateway are captured once here and reused to build download URLs in
        // album-icon mode.
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        isH100Online = (Boolean) SharedPreferencesUtil.getH100Param(mContext, "isOnline", false);
        isBacking = false;
        needRestart = true;
        // initView runs before the listener registration because it creates the views and adapter
        // that the frame callbacks update.
        initView(fileTypeFilter);
        // Routes the file manager's frame results to frameReceived, frameFailed and frameRefresh.
        mFileManager.setmOnFrameReceive(this);
        handler = new PicHandler(this);
        categoryDataList = new ArrayList<>();
    }

    /**
     * Same setup as the four-argument constructor plus isFromBaby, which only decides whether
     * loadNoData offers the upload button.
     */
    public HSH100IImageBrowser(Context context, HSFileManager.FileTypeFilter fileTypeFilter, String albumId, boolean isFromEdit, boolean isFromBaby) {
        super(context);
        mHandler = new HandlerUtils.HandlerHolder(this);
        if (context instanceof HSImageCategoryActivity) {
            mContext = (HSImageCategoryActivity) context;
        } else if (context instanceof HSFileActivity) {
            mContext = (HSFileActivity) context;
        } else if (context instanceof HSImageAlbumActivity) {
            mContext = (HSImageAlbumActivity) context;
        } else if (context instanceof HSAddImageActivity) {
            mContext = (HSAddImageActivity) context;
        }
        if (fileTypeFilter == HSFileManager.FileTypeFilter.H_PICTURE) {
            this.albumID = "0000";
            frameMTime = HSFrameLocalDao.getInstance().getFrameMTime(HSDeviceInfo.CURRENT_SN, HSH100Util.getType(fileTypeFilter), HSModeType.TimeMode.getModeType(), this.albumID);
        } else {
            this.albumID = albumId;
        }
        this.isFromEdit = isFromEdit;
        this.isFromBaby = isFromBaby;
        mViewMode = HSFileManager.ViewMode.GRIDVIEW;
        mSortMode = HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN;
        headerIdList = new ArrayList<HSFileItemForOperation>();
        mFrameList = new ArrayList<>();
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        isH100Online = (Boolean) SharedPreferencesUtil.getH100Param(mContext, "isOnline", false);
        isBacking = false;
        needRestart = true;
        initView(fileTypeFilter);
        mFileManager.setmOnFrameReceive(this);
        handler = new PicHandler(this);
        categoryDataList = new ArrayList<>();
    }

    /**
     * Album-icon picker variant. Only an HSImageCategoryActivity context is kept, albumID stays
     * null and frameMTime stays -1, so onResume always goes to h100iLoadFrame.
     */
    public HSH100IImageBrowser(Context context, HSFileManager.FileTypeFilter fileTypeFilter, boolean isSelectAlbumIcon) {
        super(context);
        mHandler = new HandlerUtils.HandlerHolder(this);
        if (context instanceof HSImageCategoryActivity) {
            mContext = (HSImageCategoryActivity) context;
        }
        // Assigned before initView so the adapter is created in its icon-selection form.
        this.isSelectAlbumIcon = isSelectAlbumIcon;
        mViewMode = HSFileManager.ViewMode.GRIDVIEW;
        mSortMode = HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN;
        headerIdList = new ArrayList<HSFileItemForOperation>();
        mFrameList = new ArrayList<>();
        h100AccessToken = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        isH100Online = (Boolean) SharedPreferencesUtil.getH100Param(mContext, "isOnline", false);
        isBacking = false;
        needRestart = true;
        initView(fileTypeFilter);
        mFileManager.setmOnFrameReceive(this);
        handler = new PicHandler(this);
        categoryDataList = new ArrayList<>();
    }

    private Handler downloadPicHandler;

    /**
     * 初始化控件
     */
    protected void initView(HSFileManager.FileTypeFilter fileTypeFilter) {
        // Inflates the layout and wires the grid, fast scroller, pull-to-refresh, click,
        // long-click and touch handlers, and drag selection. The loading and tip layouts stay
        // hidden until a load reports.
        this.fileTypeFilter = fileTypeFilter;
        mView = mInflater.inflate(R.layout.h100i_image_browser, null);
        rvContent = mView.findViewById(R.id.rv_content);
        recyclerView = (RecyclerView) mView.findViewById(R.id.rv_h100_image);

        mH100ImageAdapter = new HSH100ImageAdapter(mContext, headerIdList, isFromEdit);
        // The icon-selection adapter constructor is chosen from isSelectAlbumIcon, which is why
        // every constructor sets that flag before calling this method.
        if (isSelectAlbumIcon) {
            mH100ImageAdapter = new HSH100ImageAdapter(mContext, headerIdList, true, isFromEdit);
        } else {
            mH100ImageAdapter = new HSH100ImageAdapter(mContext, headerIdList, isFromEdit);
        }

        // Four columns; the lookup below gives header rows the full width.
        gridLayoutManager = new GridLayoutManager(mContext.getApplicationContext(), 4);

        // View type 1 marks a header row, which spans all 4 columns, and every picture cell takes
        // 1. A group of 6 pictures therefore lays out as a full-width header, a row of 4 and a row
        // of 2.
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 标题行占满一行
                if (mH100ImageAdapter.getItemViewType(position) == 1) {
                    return 4;
                } else {
                    return 1;
                }
            }
        };
        // Span indices are cached because the span size depends only on the view type at each
        // position.
        spanSizeLookup.setSpanIndexCacheEnabled(true);
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Change animations are turned off, so the frequent notifyItemRangeChanged calls from
        // category progress rebind cells in place without a cross-fade.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);

        mH100ImageAdapter.setAlbumId(albumID);
        recyclerView.setAdapter(mH100ImageAdapter);
        // The fast scroller reports the touched position to onPosition and shows section titles.
        // Its scroll listener is set here in addition to the listener added further down.
        VerticalRecyclerViewFastScroller fastScroller = (VerticalRecyclerViewFastScroller) mView.findViewById(R.id.fast_scroller);
        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setPositionListener(this);
        recyclerView.setOnScrollListener(fastScroller.getOnScrollListener());
        fastScroller.setSectionIndicator((SectionTitleIndicator) mView.findViewById(R.id.fast_scroller_section_title_indicator));
        initSwipeRefreshLayout(R.id.swipe_refresh);


        //图片转换进度
        llGetPicPro = (LinearLayout) mView.findViewById(R.id.ll_get_pic_pro);
        ivGetPicPro = (ImageView) mView.findViewById(R.id.iv_get_pic_pro);
        tvGetPicPro = (TextView) mView.findViewById(R.id.tv_get_pic_pro);

        // A tap maps the child view to its adapter position. Outside edit mode it opens the tapped
        // picture, or downloads it in icon-selection mode; inside edit mode it toggles that
        // entry's selection. Header rows are ignored in both modes.
        mH100ImageAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = recyclerView.getChildAdapterPosition(v);
                Intent intent;
                List<HSFileItemForOperation> item = mH100ImageAdapter.getItemList();
                KLog.e("jwfimage", "position:  " + position +  "   item: " + item.size());
                if (!isEdit) {
                    if (mH100ImageAdapter.getHeaderPositionList().contains(position)) {
                        return;
                    }
                    // Both lists are published to HSApplication before the detail screen starts,
                    // so the same entries and frames are shared beyond this view.
                    HSApplication.getInstance().setItemForOperations(headerIdList);
                    HSApplication.getInstance().setmFrameList(mFrameList);
                    if (item.size() > 0 && position >= 0) {
                        // The adapter list includes header rows, so the position is turned into an
                        // index in headerIdList by object lookup. -1 means the entry is not in the
                        // current list, and nothing opens.
                        int index = headerIdList.indexOf(item.get(position));
                        if (index != -1) {
                            KLog.e("jwfimage", "index:  " + index +  "   itemForOperation: " + headerIdList.get(index).toString());
                            HSApplication.imageContext = mContext.getClass().getName();
                            intent = new Intent(mContext, HSNewImageDetailActivity.class);
                            Bundle bundle = new Bundle();
                            // The detail screen receives the index into headerIdList, not the
                            // adapter position.
                            bundle.putInt("position", index);
                            bundle.putBoolean("flag", true);
                            bundle.putBoolean("cloud", true);
                            bundle.putBoolean("isCustomAlbum", isCustomAlbum);
                            bundle.putString("album_id", albumID);
                            bundle.putInt("device", R.string.h100);
                            intent.putExtras(bundle);

                            // Checked after the intent is built but before any launch. It compares
                            // against clickTime, which is updated only after a launch.
                            if (ToolUtils.isFastDoubleClick(clickTime)) {
                                return;
                            }

                            // The tapped cell's drawable is handed to ShareImageHolder so the
                            // transition named "shared_image" has an image to show.
                            ImageView imageView = (ImageView) v.findViewById(R.id.iv_image);
                            Drawable shareDrawable = imageView.getDrawable();
                            ShareImageHolder.getSharedImageHolder().setSharedDrawable(shareDrawable);
                            // Nothing opens without a saved HTTP gateway, and in that case
                            // clickTime is not updated.
                            if (saveGateway != null && saveGateway.length() > 0) {
                                String encodePicPath = null;
                                String imageName = null;
                                // Icon-selection mode builds a download URL from the gateway, the
                                // access token and the URL-encoded file path, and stores it on the
                                // file item. For example, the path "/a b.jpg" is sent as
                                // %2Fa+b.jpg. A missing file item or an empty path cancels the
                                // tap.
                                if(isSelectAlbumIcon){
                                    HSFileItem fileItem = HSApplication.getInstance().getItemForOperations().get(index).getFileItem();
                                    if(fileItem == null){
                                        return;
                                    }
                                    String filePath = fileItem.getFilePath();
                                    if(ToolUtils.isEmpty(filePath)){
                                        return;
                                    }
                                    try {
                                        encodePicPath = URLEncoder.encode(filePath, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    encodePicPath = saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download&path=" + encodePicPath;

                                    imageName = fileItem.getFileName();
                                    fileItem.setFileUrl(encodePicPath);
                                }
                                /**
                                 * 适配乐视手机
                                 */
                                if (Build.BRAND.equals("Letv") || Build.VERSION.SDK_INT == 21) {
                                    // In icon-selection mode both branches show the progress
                                    // dialog first and then start the download whose messages
                                    // update it.
                                    if(isSelectAlbumIcon){
                                        showSharePicDialog(encodePicPath, imageName);
                                        downloadPic(encodePicPath, imageName);
                                    }else{
                                        mContext.startActivityForResult(intent, HSNewImageDetailActivity.IMG_DETAIL);
                                    }
                                } else {
                                    if(isSelectAlbumIcon){
                                        showSharePicDialog(encodePicPath, imageName);
                                        downloadPic(encodePicPath, imageName);
                                    }else{
                                        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(mContext, imageView, "shared_image");//适配5.0+
                                        ActivityCompat.startActivityForResult(mContext, intent, HSNewImageDetailActivity.IMG_DETAIL, activityOptionsCompat.toBundle());
                                    }
                                }
                                clickTime = System.currentTimeMillis();
                            }
                        }
                    }

                } else {
                    // In edit mode, taps outside the adapter, on header rows, or on entries the
                    // adapter's isContinue rejects change nothing.
                    if (position < 0) {
                        return;
                    } else {
                        if (mH100ImageAdapter.getHeaderPositionList().contains(position)) {
                            return;
                        }
                        HSFileItemForOperation itemForOperation = mH100ImageAdapter.getItemList().get(position);
                        if (mH100ImageAdapter.isContinue(itemForOperation.getFileItem())) {
                            return;
                        }

                        // Deleted entries cannot be selected. Otherwise the flag flips, only that
                        // cell is rebound, and the shared HSApplication selection set is updated
                        // before its size is reported.
                        if (!itemForOperation.isDeleted()) {
                            itemForOperation.setSelected(!itemForOperation.isSelected());
                            mH100ImageAdapter.notifySingleItemChanged(position);
                            if (itemForOperation.isSelected()) {
                                HSApplication.getInstance().addFileItemForOperation(itemForOperation);
                            } else {
                                HSApplication.getInstance().removeFileItemForOperation(itemForOperation);
                            }
                            callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
                        }
                    }
                }
            }
        });

        // Long press switches into edit mode, anchors drag selection at the pressed position and
        // toggles that entry. Returning true consumes the press, so no click follows.
        mH100ImageAdapter.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int clickPosition = recyclerView.getChildAdapterPosition(v);
                setEdit(true);
                touchListener.setStartSelectPosition(clickPosition);
                HSFileItemForOperation itemForOperation = mH100ImageAdapter.getItemList().get(clickPosition);
                if (!itemForOperation.isDeleted()) {
                    itemForOperation.setSelected(!itemForOperation.isSelected());
                    mH100ImageAdapter.notifySingleItemChanged(clickPosition);
                    if (itemForOperation.isSelected()) {
                        HSApplication.getInstance().addFileItemForOperation(itemForOperation);
                    } else {
                        HSApplication.getInstance().removeFileItemForOperation(itemForOperation);
                    }
                    callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
                }
                return true;
            }
        });

        // While dragging, Glide requests are paused, and settling or idle resumes them. When
        // scrolling stops, the frames covering the visible items are requested, so category data
        // is fetched for what is on screen.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @SuppressLint("NewApi")
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Requests resume only on the main thread and for a live activity, because
                        // Glide.with rejects a destroyed activity.
                        if (Util.isOnMainThread() && !mContext.isFinishing() && !mContext.isDestroyed()) {
                            Glide.with(mContext).resumeRequests();
                        }
                        isSliding = false;
                        if (layoutManager instanceof LinearLayoutManager) {
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                            //加载可见范围的图片的时间戳，避免加载一次之后就有加载过了
                            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition(); //屏幕上第一个可见item的项数
                            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();//屏幕上最后一个可见item的项数
                            List<HSFileItemForOperation> fileItemForOperationList = mH100ImageAdapter.getItemlist();
                            if (fileItemForOperationList != null && fileItemForOperationList.size() > 0) {
                                // Adapter positions become headerIdList indices by subtracting the
                                // item's headerId. A headerId of 0 is treated as a header row, and
                                // the neighbouring item's value is taken instead. For example,
                                // first visible position 13 with headerId 2 maps to entry 11.
                                int firstIndex = fileItemForOperationList.get(firstVisibleItemPosition).getHeaderId();
                                int lastIndex = fileItemForOperationList.get(lastVisibleItemPosition).getHeaderId();
                                if (firstIndex == 0) {
                                    try {
                                        // At the list edge the neighbour may not exist; the
                                        // exception is logged and the value stays 0.
                                        firstIndex = fileItemForOperationList.get(firstVisibleItemPosition + 1).getHeaderId();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (lastIndex == 0) {
                                    try {
                                        lastIndex = fileItemForOperationList.get(lastVisibleItemPosition - 1).getHeaderId();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (headerIdList != null) {
                                    // A computed offset outside headerIdList ends the handler
                                    // without requesting anything.
                                    int lastIndexNew = lastVisibleItemPosition - lastIndex;
                                    if (lastIndexNew < headerIdList.size() && lastIndexNew >= 0) {
                                    } else {
                                        return;
                                    }
                                    int firstIndexNew = firstVisibleItemPosition - lastIndex;
                                    if (firstIndexNew < headerIdList.size() && firstIndexNew >= 0) {
                                    } else {
                                        return;
                                    }
                                    HSFileItemForOperation firstItemForOperation = headerIdList.get(firstVisibleItemPosition - firstIndex);
                                    HSFileItemForOperation lastItemForOperation = headerIdList.get(lastVisibleItemPosition - lastIndex);
                                    // The frame indices of the first and last visible entries
                                    // bound the frames to request. Each frame in between is loaded
                                    // from its startIndex, so frames 3 to 5 start three loaders.
                                    int firstFrameListIndex = firstItemForOperation.getFrameListIndex();
                                    int lastFrameListIndex = lastItemForOperation.getFrameListIndex();
                                    // mFrameList must be non-empty and contain the last frame
                                    // index before any frame is requested.
                                    if (mFrameList.size() > 0 && lastFrameListIndex < mFrameList.size()) {
                                    } else {
                                        return;
                                    }
                                    if (firstFrameListIndex == lastFrameListIndex) {
                                        loadCurrentData(mFrameList.get(firstFrameListIndex).getStartIndex());
                                    } else {
                                        for (int i = firstFrameListIndex; i <= lastFrameListIndex; i++) {
                                            loadCurrentData(mFrameList.get(i).getStartIndex());
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    // Dragging pauses image loading until the list settles or stops, and isSliding
                    // records the gesture state.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        isSliding = true;
                        if (Util.isOnMainThread() && !mContext.isFinishing()) {
                            Glide.with(mContext).pauseRequests();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        if (Util.isOnMainThread() && !mContext.isFinishing()) {
                            Glide.with(mContext).resumeRequests();
                        }
                        break;
                }
            }
        });

        mH100ImageAdapter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // In edit mode the touch start is stored on ACTION_DOWN (0). On each move the
                // gesture counts as vertical scrolling when the finger moved at least 0.5 px
                // vertically and at most 10 px horizontally. Anything else is a horizontal drag
                // that shifts the drag-select anchor one cell against the direction of movement.
                // Example: down at (100, 200) and a move to (130, 205) gives 30 px to the right,
                // so the anchor becomes the touched position minus 1.
                final int action = MotionEventCompat.getActionMasked(event);
                int vPosition = recyclerView.getChildAdapterPosition(v);
                float x2;
                float y2;
                float scrollDistance;
                float y2Distance;
                boolean right = false;
                if (action == 0) {
                    //按下
                    if (isEdit) {
                        downX = event.getX();
                        downY = event.getY();
                        bScroll = true;
                    }
                    return false;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    //移动
                    if (isEdit) {
                        x2 = event.getX();
                        y2 = event.getY();

                        scrollDistance = x2 - downX;

                        if (scrollDistance > 0) {
                            right = true;
                        }
                        //计算down到move的手指滑动距离
                        y2Distance = Math.abs(y2 - downY);
                        scrollDistance = Math.abs(scrollDistance);
                        // No movement at all leaves the scroll state unchanged.
                        if (y2Distance == 0 && scrollDistance == 0)
                            return false;
                        if (y2Distance >= 0.5 && scrollDistance <= 10)
                            bScroll = true;
                        else
                            bScroll = false;
                        if (!bScroll) {
                            if (right) {
                                touchListener.setStartSelectPosition(vPosition - 1);
                            } else {
                                touchListener.setStartSelectPosition(vPosition + 1);
                            }
                        }
                    }
                }
                // Returns false, so the event is not consumed here and keeps travelling to the
                // RecyclerView.
                return false;
            }
        });

        // touchListener is created here. The long-click and touch handlers above use it only when
        // they fire, which is after initView has returned.
        initDragSelect();

        mLoadLayout = (RelativeLayout) mView.findViewById(R.id.load_layout);
        mLoadTv = (TextView) mView.findViewById(R.id.load_tv);
        mLoadImg = (ImageView) mView.findViewById(R.id.load_img);
        // The loading layout starts hidden; LoadStart shows it.
        mLoadLayout.setVisibility(View.GONE);

        mLoadDataTipsLayout = (RelativeLayout) mView.findViewById(R.id.layout_tips);
        imgLoadTip = (ImageView) mView.findViewById(R.id.iv_loadtip);
        tvLoadTip = (TextView) mView.findViewById(R.id.tv_loadtip);
        tvReload = (TextView) mView.findViewById(R.id.tv_reload_data);
        // The tip layout starts hidden; loadNoData and loadDataFail show it.
        mLoadDataTipsLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        // The shared selection is cleared on every resume, so selections do not survive leaving
        // the screen.
        HSApplication.getInstance().clearFileItem();
        // The first resume picks the source: stored frames when a frame time was read (H_PICTURE
        // only), otherwise a frame load.
        if (!onResume) {

            if (fileTypeFilter == HSFileManager.FileTypeFilter.H_PICTURE) {
                if (frameMTime >= 0) {
                    h100iLoadLocal(false, HSModeType.TimeMode.getModeType(), albumID, frameMTime, fileTypeFilter);
                } else {
                    h100iLoadFrame(false, HSModeType.TimeMode.getModeType(), albumID, frameMTime, fileTypeFilter);
                }
            } else {
                h100iLoadFrame(false, HSModeType.TimeMode.getModeType(), albumID, frameMTime, fileTypeFilter);
            }
            onResume = true;
        }
        callBackViewChange.shouldHideView(false);

        /**
         * 取图片进度
         */
        if (!HSFileManager.FileTypeFilter.H_ALBUM.equals(fileTypeFilter) && !isFromEdit) {
            HSH100Util.getH100PicPro(mContext, handler);
        }
    }

    public void onDestroy() {
        // Pending progress messages are dropped first, so PicHandler does not touch views after
        // teardown. Then the local loaders, MQTT requests (in mqtt connect mode), Glide, every
        // started category loader and the share helper are stopped.
        handler.removeCallbacksAndMessages(null);
        HSFrameLocal.getInstance().removeTask();
        HSCategoryLocal.getInstance().removeTask();
        if ("mqtt".equals(HSApplication.CONNECT_MODE)) {
            HSMqttSocketServer.getInstance().cancelAll();
        }
        if (mContext != null && !mContext.isFinishing() && !mContext.isDestroyed()) {
            Glide.with(mContext).onDestroy();
        }
        if (categoryDataList != null && categoryDataList.size() > 0) {
            for (int i = 0; i < categoryDataList.size(); i++) {
                categoryDataList.get(i).stop();
            }
        }
        if (shareImageUtil != null) {
            shareImageUtil.stop();
            shareImageUtil = null;
        }
    }

    public void setIsCustomAlbum(boolean isCustomAlbum) {
        this.isCustomAlbum = isCustomAlbum;
    }

    private void initDragSelect() {
        touchListener = new DragSelectTouchListener();
        recyclerView.addOnItemTouchListener(touchListener);
        touchListener.setSelectListener(new DragSelectTouchListener.onSelectListener() {
            @Override
            public void onSelectChange(int start, int end, boolean isSelected) {
                // The listener reports a start-end range and the selected state. The adapter
                // applies it, and the new size of the shared selection is reported.
                mH100ImageAdapter.selectRangeChange(start, end, isSelected);
                callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
            }
        });
    }

    @Override
    protected void h100iLoadLocal(boolean isRefresh, int mode, String albumID, long frameMTime, HSFileManager.FileTypeFilter fileTypeFilter) {
        // Records the parameters that loadLocalFrameData and its callbacks read, then starts the
        // local read without calling the base class. The frame load follows from
        // loadLocalFrameData.
        this.mode = mode;
        this.dbMTime = frameMTime;
        this.albumID = albumID;
        this.type = HSH100Util.getType(fileTypeFilter);
        KLog.e("jwfh100iLoadLocal", "开始");
        loadLocalFrameData();
    }

    @Override
    protected void h100iLoadFrame(boolean isRefresh, int mode, String albumID, long frameMTime, HSFileManager.FileTypeFilter fileTypeFilter) {
        // The base class load runs first. The parameters are stored afterwards for frameReceived,
        // loadCurrentData and refreshFrame.
        super.h100iLoadFrame(isRefresh, mode, albumID, frameMTime, fileTypeFilter);
        this.mode = mode;
        this.dbMTime = frameMTime;
        this.albumID = albumID;
        this.type = HSH100Util.getType(fileTypeFilter);
    }

    @Override
    public void setEdit(boolean isEdit) {
        // Rebinds the whole list so every cell shows or hides its selection state. Pull-to-refresh
        // stays off for the whole edit session, so a reload cannot replace the lists while entries
        // are being selected.
        this.isEdit = isEdit;
        mH100ImageAdapter.setEdit(isEdit);
        mH100ImageAdapter.refresh(headerIdList);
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

    @Override
    public void setAllSelected(boolean isSelect, boolean isAllSelected) {
        // Every non-deleted entry gets isAllSelected. With isSelect false the view stays in edit
        // mode and the shared set is replaced by those entries; with isSelect true edit mode ends
        // and the shared set is emptied.
        isEdit = !isSelect;
        if (headerIdList != null) {
            List<HSFileItemForOperation> itemForOperations = new ArrayList<>();
            for (int i = 0; i < headerIdList.size(); i++) {
                if (!headerIdList.get(i).isDeleted()) {
                    headerIdList.get(i).setSelected(isAllSelected);
                    itemForOperations.add(headerIdList.get(i));
                }
            }
            if (isEdit) {
                HSApplication.getInstance().clearFileItem();
                HSApplication.getInstance().addFileItems(itemForOperations);
            } else {
                HSApplication.getInstance().clearFileItem();
            }
            mH100ImageAdapter.notifyDataSetChanged();
        }
        callBackViewChange.SendMessageSelectCount(HSApplication.getInstance().getmDataForOperation().getFileItems().size());
    }

    @Override
    public int getDataCount() {
        // Counts entries only; header rows are not in headerIdList.
        return headerIdList.size();
    }

    public void refresh() {
        // An empty list switches to the no-data tips instead of rebinding the adapter.
        if (headerIdList.size() == 0) {
            loadNoData();
            return;
        }
        mH100ImageAdapter.refresh(headerIdList);
    }

    public void refreshFrame() {
        // Shows the grid again, rereads the stored frame time for the current type, mode and
        // album, and requests a refreshing frame load with it.
        rvContent.setVisibility(View.VISIBLE);
        mLoadDataTipsLayout.setVisibility(View.GONE);
        frameMTime = HSFrameLocalDao.getInstance().getFrameMTime(HSDeviceInfo.CURRENT_SN, HSH100Util.getType(fileTypeFilter), mode, albumID);
        h100iLoadFrame(true, mode, albumID, frameMTime, fileTypeFilter);
    }

    private void initSwipeRefreshLayout(int ResId) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout = null;
        }
        // The pull header shows the entry count and an arrow. Releasing starts a refreshing frame
        // load and a looping animation, which the frame callbacks stop when isRefreshing is set.
        swipeRefreshLayout = (SuperSwipeRefreshLayout) mView.findViewById(ResId);
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before the load starts; frameReceived, frameFailed, frameRefresh and
                // loadDataFail check it to stop this animation.
                isRefreshing = true;
                textView.setText(String.format(mContext.getString(R.string.count_tip), headerIdList.size()));
                h100iLoadFrame(isRefreshing, mode, albumID, frameMTime, fileTypeFilter);
                imageView.setImageBitmap(null);
                imageView.setBackgroundResource(R.drawable.animation_refreshing_list);
                animaition = (AnimationDrawable) imageView.getBackground();
                animaition.setOneShot(false);
                // A running animation is stopped first so that start() plays it again from its
                // first frame.
                if (animaition.isRunning())
                    animaition.stop();
                animaition.start();
            }

            @Override
            public void onPullEnable(boolean enable) {
                textView.setText(String.format(mContext.getString(R.string.count_tip), headerIdList.size()));
                imageView.setImageBitmap(null);
                imageView.setBackgroundResource(R.drawable.translucent);
                imageView.setVisibility(View.VISIBLE);
                // enable chooses which arrow is shown while pulling.
                imageView.setImageResource(enable ? R.mipmap.refresh_up : R.mipmap.refresh_down);
            }

            @Override
            public void onPullDistance(int distance) {
            }
        });
    }

    private View createHeaderView() {
        // Inflated with the refresh layout's context, so swipeRefreshLayout must already be
        // assigned. It also assigns textView and imageView, which the pull listener uses.
        View v = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_swipe_refresh_header, null);
        textView = (TextView) v.findViewById(R.id.swipe_refresh_header_tv);
        textView.setText(mContext.getString(R.string.pull_to_refresh));
        imageView = (ImageView) v.findViewById(R.id.iv_animation_view);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.refresh_down);
        return v;
    }

    private void loadDataFail() {
        // During a refresh the pending long-connection request is cancelled, editing is re-enabled
        // and the spinner is stopped. In every case the grid is replaced by a failure tip with a
        // reload button that repeats the frame load with the current parameters.
        if (isRefreshing) {
            HSLongConnectOKHttp.getInstance().cancel();
            callBackViewChange.editDisable(false);
            swipeRefreshLayout.setRefreshing(false);
            if (animaition.isRunning())
                animaition.stop();
        }
        isRefreshing = false;
        rvContent.setVisibility(View.GONE);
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
                // isRefreshing is already false at this point, so the retry is a normal,
                // non-refresh load.
                h100iLoadFrame(isRefreshing, mode, albumID, frameMTime, fileTypeFilter);
                rvContent.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadNoData() {
        // Shows the empty tip and reports zero files. An album inside HSImageAlbumActivity offers
        // adding images, and the "0000" library inside HSImageCategoryActivity offers uploading
        // unless isFromBaby is set. Other cases hide the button or leave it as it was.
        rvContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.GONE);
        mLoadDataTipsLayout.setVisibility(View.VISIBLE);
        imgLoadTip.setImageResource(R.mipmap.load_no_data);
        tvLoadTip.setText(mContext.getString(R.string.load_no_data));
        callBackViewChange.setFileCount(0);
        if (!"0000".equals(albumID)) {
            if (mContext == null) {
                return;
            }
            if (mContext instanceof HSImageAlbumActivity) {
                tvReload.setVisibility(View.VISIBLE);
                tvReload.setText(R.string.add_image);
                tvLoadTip.setText(mContext.getString(R.string.empty_add_image));
                // The button delegates to the activity's own click handler, passing a null view.
                tvReload.setOnClickListener(view -> ((HSImageAlbumActivity) mContext).onClick(null));
            } else {
                tvReload.setVisibility(View.GONE);
            }
        } else {
            if (mContext == null) {
                return;
            }

            if (!isFromBaby) {
                if (mContext instanceof HSImageCategoryActivity) {
                    tvReload.setVisibility(View.VISIBLE);
                    tvLoadTip.setText(mContext.getString(R.string.empty_upload));
                    tvReload.setText(R.string.upload_file);
                    tvReload.setOnClickListener(view -> ((HSImageCategoryActivity) mContext).onClick(null));
                }
            } else {
                tvReload.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void resetDataRefresh() {
        // Only an empty list changes the display.
        if (headerIdList != null && headerIdList.size() == 0) {
            loadNoData();
        }
    }

    @Override
    public void goBack() {
        goBack = true;
    }

    @Override
    public void setBackState() {
        // Marks the browser as leaving and cancels any long-connection request in progress.
        isBacking = true;
        HSLongConnectOKHttp.getInstance().cancel();
    }

    public void LoadStart() {
        // Hides the tips and the grid, disables editing and plays the loading GIF until
        // LoadFinish.
        mLoadDataTipsLayout.setVisibility(View.GONE);
        callBackViewChange.editDisable(false);
        rvContent.setVisibility(View.GONE);
        mLoadLayout.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(R.mipmap.loading).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mLoadImg);
    }

    public void LoadFinish() {
        // Setting resource 0 clears the GIF from the view before the layout is hidden.
        mLoadImg.setImageResource(0);
        mLoadLayout.setVisibility(View.GONE);
    }

    @Override
    protected void h100iLoadData(int mNewGroupCondition, HSFileManager.FileTypeFilter mFilterOfFiles, String albumID, HSFileItemForOperation headItemData, HSFileItemForOperation currentItemData) {

    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public boolean isRoot() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(String state) {
        // EventBus string events delivered on the main thread update the online flag;
        // "changenetwork" and unknown strings leave it unchanged.
        switch (state) {
            case "changenetwork":
                break;
            case "changesuccess":
                isH100Online = true;
                break;
            case "no_network_connect":
                isH100Online = false;
                break;
            case "h100_offline":
                isH100Online = false;
                break;
        }
    }


    @Override
    protected void refreshListAdapter() {

    }

    @Override
    protected void refreshGridAdapter() {

    }

    @Override
    public synchronized void dataReceived(ArrayList<HSFileItem> fileItems, int fileLCounts, int folderCounts, boolean isSaveSuccess) {

    }

    @Override
    public void dataReceiveFailed(int errorCode, int errorType) {

    }

    @Override
    public void queryMatched() {

    }

    @Override
    public void queryFailed(boolean isCancelled) {

    }

    @Override
    public void frameReceived(ArrayList<HSFileItemForOperation> headerIdList, ArrayList<HSFrameListBean> mFrameList) {
        // Remote frame result. Both lists are replaced, the stored frame time is reread and the
        // calculator is retargeted before anything is shown. The adapter is rebound in every case,
        // and frameChanged is set so a running local category load pauses.
        loadedData = true;
        this.headerIdList = headerIdList;
        this.mFrameList = mFrameList;
        KLog.e("jwfimage11", "frameReceived mFrameList: " + this.mFrameList.toString());
        KLog.e("jwfimage1", "frameReceived headerIdList: " + this.headerIdList.size());
        frameMTime = HSFrameLocalDao.getInstance().getFrameMTime(HSDeviceInfo.CURRENT_SN, type, mode, albumID);
        if (reqLocCalculator != null) {
            reqLocCalculator.setmHeaderIdList(headerIdList);
            reqLocCalculator.setmFrameList(mFrameList);
        }
        if (this.headerIdList.size() > 0) {
            rvContent.setVisibility(View.VISIBLE);
            mLoadDataTipsLayout.setVisibility(View.GONE);
            Map<String, Object> map = new HashMap<>();
            // Subscribers receive a map with key "totalCount"; for 120 entries it holds 120.
            map.put("totalCount", this.headerIdList.size());
            EventBus.getDefault().post(map);
            // Category loading for a non-empty result starts at entry 0.
            loadCurrentData(0);
        } else {
            loadNoData();
        }
        mH100ImageAdapter.refresh(this.headerIdList);
        if (isRefreshing) {
            swipeRefreshLayout.setRefreshing(false);
            if (animaition.isRunning())
                animaition.stop();
            isRefreshing = false;
        }
        // Published after the adapter refresh, so HSApplication holds the same lists as the grid.
        HSApplication.getInstance().setmFrameList(this.mFrameList);
        HSApplication.getInstance().setAllItemForOperations(headerIdList);
        frameChanged = true;
    }


    @Override
    public void frameFailed() {
        // A failed refresh keeps the current grid, stops the spinner and warns only when stored
        // preferences say the device is offline. A failed first load shows the failure tip only if
        // no entries are displayed, so a grid already filled from cached frames stays.
        loadedData = true;
        if (isRefreshing) {
            HSLongConnectOKHttp.getInstance().cancel();
            callBackViewChange.editDisable(false);
            swipeRefreshLayout.setRefreshing(false);
            if (animaition.isRunning())
                animaition.stop();
            Boolean isOnline = (Boolean) SharedPreferencesUtil.getH100Param(mContext, "isOnline", false);
            if (!isOnline) {
                ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.h100_offline_or_no_net, -1));
            }
        } else {
            if (headerIdList.size() <= 0) {
                //文件请求失败
                loadDataFail();
                return;
            }
        }
    }

    @Override
    public void frameRefresh(boolean isRefresh) {
        // Ends any pull-to-refresh and records whether the frames changed. false lets a local
        // category load keep running.
        if (isRefreshing) {
            swipeRefreshLayout.setRefreshing(false);
            if (animaition.isRunning())
                animaition.stop();
            isRefreshing = false;
        }
        this.frameChanged = isRefresh;
    }

    @Override
    public void sendOperateData(List<HSFileItemForOperation> itemForOperationList, String category, HSFileManager.FileOperationType opType) {
        // For deletes and removals, each operated entry drops the first headerIdList entry with
        // the same date and index. Other operation types only reach the empty check. Deleting all
        // three entries of a three-entry list shows the no-data tip.
        if (opType == HSFileManager.FileOperationType.DEL || opType == HSFileManager.FileOperationType.REMOVE) {
            if (itemForOperationList != null && itemForOperationList.size() > 0) {
                for (int i = 0; i < itemForOperationList.size(); i++) {
                    HSFileItemForOperation fileItemForOperation = itemForOperationList.get(i);
                    List<HSFileItemForOperation> defaultOperationList = headerIdList;
                    if (defaultOperationList != null && defaultOperationList.size() > 0) {
                        for (int j = 0; j < headerIdList.size(); j++) {
                            if (fileItemForOperation.getDate() == headerIdList.get(j).getDate() && fileItemForOperation.getIndex() == headerIdList.get(j).getIndex()) {
                                headerIdList.remove(j);
                                // Stops at the first match, so a duplicate date and index pair
                                // loses one entry per operated item.
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (headerIdList.size() == 0) {
            loadNoData();
        }
    }

    private void loadLocalFrameData() {
        KLog.e("jwfh100iLoadLocal", "开始1 ");
        // Reads the cached frames for the current type, mode and album. On success the lists are
        // replaced, a frame load with the stored time is still started, and a non-empty list is
        // shown at once with cached category data. A null result or a failure deletes the cached
        // frame and category rows and loads frames with time 1 instead.
        new HSFrameLocalData().setParams(type, mode, albumID).register(new HSFrameLocalDataListener("") {

            @Override
            public void onFinish(Map<String, ArrayList> hashMap) {
                loadedData = true;
                if (hashMap != null) {
                    // Map keys "defaultList" and "frameList" hold the entries and the frames.
                    headerIdList = hashMap.get("defaultList");
                    mFrameList = hashMap.get("frameList");
                    h100iLoadFrame(false, mode, albumID, dbMTime, fileTypeFilter);
                    KLog.e("jwfh100iLoadLocal", "结束1 ");
                    if (reqLocCalculator != null) {
                        reqLocCalculator.setmHeaderIdList(headerIdList);
                        reqLocCalculator.setmFrameList(mFrameList);
                    }

                    if (headerIdList.size() > 0) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("totalCount", headerIdList.size());
                        EventBus.getDefault().post(map);
                        // Reset so the local category loader may issue its first range
                        // notification.
                        categoryLocalRefresh = false;
                        loadCategoryLocalData();
                        mH100ImageAdapter.refresh(headerIdList);
                        HSApplication.getInstance().setmFrameList(mFrameList);
                        HSApplication.getInstance().setAllItemForOperations(headerIdList);

                    } else {
                        loadNoData();
                    }
                } else {
                    HSFrameLocalDao.getInstance().deleteFrame(HSDeviceInfo.CURRENT_SN, type, mode, albumID);
                    HSCategoryLocalDao.getInstance().delete(HSDeviceInfo.CURRENT_SN, type, mode, albumID);
                    dbMTime = 1;
                    h100iLoadFrame(false, mode, albumID, dbMTime, fileTypeFilter);
                }

            }

            @Override
            public void onFailed() {
                HSFrameLocalDao.getInstance().deleteFrame(HSDeviceInfo.CURRENT_SN, type, mode, albumID);
                HSCategoryLocalDao.getInstance().delete(HSDeviceInfo.CURRENT_SN, type, mode, albumID);
                dbMTime = 1;
                h100iLoadFrame(false, mode, albumID, dbMTime, fileTypeFilter);
                loadedData = true;
            }
        }).start();
    }


    private void loadCategoryLocalData() {
        // Loads cached category data for the current lists. Only the first progress range reaches
        // the adapter, and the loader pauses at its next progress once frameChanged is set. A
        // failure falls back to requesting category data from entry 0.
        HSCategoryLocalData categoryLocalData = new HSCategoryLocalData(mContext, headerIdList, mFrameList);
        categoryLocalData.setParams(type, mode, albumID).register(new HSCategoryLocalDataListener("") {

            @Override
            public void onProgress(int start, int end) {
                if (frameChanged)
                    categoryLocalData.pause();
                if (!categoryLocalRefresh) {
                    if (headerIdList.size() > 0 && start < headerIdList.size() && end < headerIdList.size()) {
                        // Entry indices become adapter positions by adding headerId. Entries 0 to
                        // 7 with headerId 1 notify positions 1 to 8, a count of 8.
                        int startPosition = headerIdList.get(start).getHeaderId() + start;
                        int endPosition = headerIdList.get(end).getHeaderId() + end;
                        mH100ImageAdapter.notifyItemRangeChanged(startPosition, endPosition - startPosition + 1);
                        categoryLocalRefresh = true;
                    }
                }

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailed() {
                loadCurrentData(0);
            }
        }).start();
    }

    private void loadCurrentData(int startIndex) {
        // Starts one HSCategoryData loader at entry startIndex for the current device, filter,
        // mode and album. The calculator is created on first use from the lists of that moment.
        // Each loader is kept in categoryDataList, so repeated calls for the same frame start
        // separate loaders.
        if (reqLocCalculator == null) {
            reqLocCalculator = new HSReqLocCalculator(headerIdList, mFrameList, mode);

        }
        HSCategoryData categoryData = new HSCategoryData(mContext.getApplicationContext(), reqLocCalculator, headerIdList, mFrameList);
        categoryData.setParams(HSDeviceInfo.CURRENT_SN, fileTypeFilter, mode, albumID).setPosition(startIndex).register(new HSCategoryDataListener("") {
            @Override
            public void onProgress(int start, int end) {
                // Ranges outside headerIdList are ignored. Otherwise the same mapping applies:
                // entries 20 to 27 with headerId 3 notify positions 23 to 30.
                if (headerIdList.size() > 0 && start < headerIdList.size() && end < headerIdList.size()) {
                    int startPosition = headerIdList.get(start).getHeaderId() + start;
                    int endPosition = headerIdList.get(end).getHeaderId() + end;
                    mH100ImageAdapter.notifyItemRangeChanged(startPosition, endPosition - startPosition + 1);
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailed() {
            }
        }).start();
        categoryDataList.add(categoryData);
    }

    @Override
    public void onPosition(int index) {
        // Fast-scroller callback with an adapter position. It becomes an entry index by
        // subtracting that item's headerId, and if the entry's frame has not been requested, a
        // loader starts at that entry index. Position 50 with headerId 4 checks entry 46.
        List<HSFileItemForOperation> fileItemForOperationList = mH100ImageAdapter.getItemlist();
        if (fileItemForOperationList != null && fileItemForOperationList.size() > 0) {
            int firstIndex = fileItemForOperationList.get(index).getHeaderId();
            if (headerIdList != null) {
                int itemIndex = index - firstIndex;
                if (itemIndex < headerIdList.size() && itemIndex >= 0) {
                    int frameListIndex = headerIdList.get(itemIndex).getFrameListIndex();
                    if (!mFrameList.get(frameListIndex).isRequested()) {
                        loadCurrentData(itemIndex);
                    }
                }
            }
        }
    }

    /**
     * 下载图片
     */
    private void downloadPic(String url, String picName) {
        // In icon-selection mode an older cached file with the same name is deleted, so the file
        // handed on is freshly downloaded. Progress and results are posted to mHandler as SHAREPIC
        // messages.
        if (isSelectAlbumIcon) {
            File file = new File(HSApplication.FILE_CACHE, picName);
            if (file.exists()) {
                file.delete();
            }
        }
        String dirPath = HSApplication.FILE_CACHE;
        HSOkHttp.getInstance().download(mContext, url, dirPath, picName, new DownloadResponseHandler() {
            @Override
            public void onFinish(File downloadFile) {
                KLog.e(TAG, "图片下载完成");
                Message message = new Message();
                message.what = SHAREPIC;
                message.obj = downloadFile;
                // onProgress clamps to 100, so 101 can only mean completion.
                message.arg1 = 101;
                mHandler.sendMessage(message);
            }

            @Override
            public void onProgress(long progress, long total) {
                // Percent of bytes received, clamped to 0 to 100: 512 of 2048 rounds to 25. With a
                // total of 0 the float division gives NaN, which rounds to 0, or infinity, which
                // rounds to Integer.MAX_VALUE and is clamped to 100.
                int percent = Math.round((float) progress / total * 100.0f);
                if (percent < 0) {
                    percent = 0;
                } else if (percent > 100) {
                    percent = 100;
                }
                KLog.e(TAG, "图片下载：" + percent);
                Message message = new Message();
                message.what = SHAREPIC;
                message.arg1 = percent;
                mHandler.sendMessage(message);
            }

            @Override
            public void onProgressWithSpeed(long currentSpeed, long progress, long total) {

            }

            @Override
            public void onFailure(String error_msg) {
                Message message = new Message();
                message.what = SHAREPIC;
                // -1 tells handlerMessage to switch the dialog to its error state.
                message.arg1 = -1;
                mHandler.sendMessage(message);
                Log.e("download", "onFailure: " + error_msg.toString());
                ToastUtil.showShortToast(mContext.getString(R.string.download_fail));
            }
        });
    }

    private void showSharePicDialog(String encodePicPath, String shareImageName) {
        // Kept in a static field so handlerMessage can update it. Cancel aborts the HSOkHttp
        // requests for mContext and closes the dialog; retry asks the dialog to show its
        // re-download state.
        sharePicDialog = new HSSharePicDialog(mContext, shareImageName);
        sharePicDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HSOkHttp.getInstance().cancel(mContext);
                sharePicDialog.dismiss();
            }
        });
        sharePicDialog.setRetryBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePicDialog.showReDownload();
            }
        });
        sharePicDialog.show();
    }

    @Override
    public void handlerMessage(Message message) {
        // Applies SHAREPIC updates only while the dialog is showing, so messages that arrive after
        // a cancel are ignored. Completion closes the dialog and passes the file, the temp output
        // path and request code 102 to PhotoUtils.photoZoom.
        switch (message.what) {
            case SHAREPIC:
                int progress = message.arg1;
                if (progress == -1) {
                    if (sharePicDialog.isShowing()) {
                        sharePicDialog.downloadError();
                    }
                } else if (progress == 101) {
                    File downloadFile = (File) message.obj;
                    if (sharePicDialog.isShowing()) {
                        sharePicDialog.dismiss();
                        PhotoUtils.photoZoom(mContext, downloadFile, new File(FileConstants.tempPath), 102);
                    }
                } else {
                    if (sharePicDialog.isShowing()) {
                        sharePicDialog.updateDownloadProgress(progress);
                    }
                }
                break;
        }
    }

    /**
     * Handles thumbnail-conversion messages and drops them once the referenced browser has been
     * collected.
     */
    public class PicHandler extends Handler {
        private WeakReference<HSH100IImageBrowser> weakReference;

        private PicHandler(HSH100IImageBrowser browser) {
            weakReference = new WeakReference<>(browser);
        }

        @Override
        public void handleMessage(Message msg) {
            if (weakReference.get() == null) {
                return;
            }
            switch (msg.what) {
                // Code 11: arg1 is a state tag and obj holds the percent as text. Progress only
                // moves up, so 40 followed by 35 still shows 40.
                case 11:
                    int tag = msg.arg1;
                    int newProgress = Integer.valueOf(msg.obj.toString());
                    if (newProgress > picProgress) {
                        picProgress = newProgress;
                    }
                    // Tag 1, conversion running: the looping animation restarts with the percent,
                    // and the stored finish flag is cleared so a later tag 0 shows the finished
                    // note again.
                    if (tag == 1) {
                        llGetPicPro.setVisibility(View.VISIBLE);
                        ivGetPicPro.setImageResource(0);
                        ivGetPicPro.setBackgroundResource(R.drawable.pic_loading);
                        picProgressAnimation = (AnimationDrawable) ivGetPicPro.getBackground();
                        if (picProgressAnimation.isRunning())
                            picProgressAnimation.stop();
                        picProgressAnimation.start();
                        tvGetPicPro.setText(mContext.getString(R.string.get_thumb_convert_process) + " " + picProgress + " " + "%");
                        SharedPreferencesUtil.setH100Param(mContext, "getPicProFinish", false);
                    } else if (tag == 0) {
                        boolean getPicProFinish = (Boolean) SharedPreferencesUtil.getH100Param(mContext, "getPicProFinish", false);
                        if (!getPicProFinish) {
                            llGetPicPro.setVisibility(View.VISIBLE);
                            ivGetPicPro.setImageResource(0);
                            ivGetPicPro.setBackgroundResource(R.mipmap.refresh_suc);
                            tvGetPicPro.setText(mContext.getString(R.string.get_thumb_convert_process_finish));
                            Timer timer = new Timer();
                            TimerTask task = new TimerTask() {
                                public void run() {
                                    mContext.runOnUiThread(new Runnable() {
                                        public void run() {
                                            llGetPicPro.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            };
                            timer.schedule(task, 3000);
                            SharedPreferencesUtil.setH100Param(mContext, "getPicProFinish", true);
                        }
                    }
                    break;
            }
        }
    }
}
