/*
 * Shows one album's pictures from the H100 storage device full screen, one per page, and runs
 * every file action through the device's HTTP gateway. onCreate reads the intent extras, takes
 * itemForOperations and mFrameList from the HSApplication singleton, and then builds the pager
 * adapter; onPageSelected keeps the `position` field in step with the pager and asks
 * HSCategoryData for frame segments not yet loaded. The click handlers for collect, delete,
 * remove, rename, download, share and cast all work on itemForOperations.get(position), so
 * `position` is the state they share. Rename and delete first send a get_info permission check,
 * then post a message to mHandler, and handlerMessage opens the dialog. Download progress also
 * goes through mHandler, and every way out passes through prepareResultCode.
 */
package com.jalvora.histor.ui.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.transition.TransitionSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.SharedElementCallback;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.AlbumOperateBean;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.bean.h100.HSImageInfoBean;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.dlna.ui.HSCastScreenListActivity;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.HSTypeResource;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategoryData;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategoryDataListener;
import com.jalvora.histor.filesmodel.h100i.remote.HSReqLocCalculator;
import com.jalvora.histor.h100.FileCache.HSFileCacheManager;
import com.jalvora.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.jalvora.histor.interfaces.IHdmiChange;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.DownloadResponseHandler;
import com.jalvora.histor.network.response.DownloadResponseHandlerWithPosition;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.subscaleview.SubsamplingScaleImageView;
import com.jalvora.histor.transferlist.transferPart.HSH100DBTransferDownloadManager;
import com.jalvora.histor.ui.activities.h100.HSHardwareAndDeviceActivity;
import com.jalvora.histor.ui.view.BaseAnimCloseViewPager;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.HSSharePicDialog;
import com.jalvora.histor.ui.view.NewCustomViewPager;
import com.jalvora.histor.ui.view.RenameDialog;
import com.jalvora.histor.ui.view.SlideDetailsLayout;
import com.jalvora.histor.ui.view.TouchImageView;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSWIFIUtil;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.HdmiCastUtil;
import com.jalvora.histor.utils.RegexUtil;
import com.jalvora.histor.utils.SSIVUtil;
import com.jalvora.histor.utils.ShareImageUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the cast-screen list activity so it can call showCastScreenDevices, init and destroy for
 * casting. It also implements the single-tap listener, which toggles the header and footer, and
 * the HandlerUtils receiver, so messages sent through mHandler reach handlerMessage.
 */
public class HSNewImageDetailActivity extends HSCastScreenListActivity implements TouchImageView.OnSingleTapListener, HandlerUtils.OnReceiveMessageListener {
    private String TAG = getClass().getSimpleName();

    ////////////////////////////////////////////////////////////////////////////
    public final static int REQUEST_CAST_SCREEN = 1;
    /**
     * Message codes posted after a get_info permission check passes, one for rename and one for
     * delete; handlerMessage turns them into rename(device) and deleteH100BigImageFile.
     */
    public final static int PROTECT_FILE_STATUE_RENAME = 10001;
    public final static int PROTECT_FILE_STATUE_DELETE = 10002;

    private com.jalvora.histor.ui.view.NewCustomViewPager.ViewPagerAdapter viewPagerAdapter;
    private com.jalvora.histor.ui.view.NewCustomViewPager mViewPager;
    private HSFileManager mFileManager;

    private List<HSFileItemForOperation> itemForOperations;
    private ArrayList<HSFrameListBean> mFrameList;

    /**
     * Points to the same list as itemForOperations once initData has run in H100 mode. The adapter
     * tags each page with its list element, so findViewWithTag(pathsForTag.get(position)) finds
     * the view of the current page. It stays null when device is not R.string.h100.
     */
    private List<HSFileItemForOperation> pathsForTag; // viewPager tag 值, 操作图片路径
    private String extraName;
    private String h100AccessToken;
    private String h100saveGateway;
    private int device;
    /**
     * Holds R.string.h100 as a device marker when launched for H100, otherwise -1; goActivity
     * passes it to the file location picker.
     */
    private int currentItem = -1;
    /**
     * Index of the page on screen within itemForOperations. onPageSelected and the cast results
     * update it, and it is decremented when the last item is deleted or removed.
     */
    private int position;
    /**
     * Set by onPageSelected and cleared in onPageScrolled once the scroll stops at offset 0, so
     * the per-page setup there runs once per page change and not on every scroll frame.
     */
    public boolean newPageSelected;

    /**
     * Transition name used as the key in the shared-element map, so the caller's thumbnail and
     * this screen's image animate as one element.
     */
    public final static String SHARED_IMAGE = "shared_image";//跳转绑定标志
    public final static int IMG_DETAIL = 1212;

    private String albumId;
    private boolean isSearch;

    private boolean cloud;
    private boolean isCustomAlbum;
    private boolean isBabyAlbum;
    private boolean isInitCastScreen;
    private String role;//用户角色

    private LinearLayout mFooter;
    private LinearLayout innerFooter;
    private View mHeader;//头部
    private RelativeLayout rlShowPic;
    private RelativeLayout rlDownloadPic;
    private boolean isRefresh;
    private Boolean isShare = false;
    private ImageView ivClose;
    private Button btnShowPic;
    private Button btnDownloadPic;
    private ImageView imgBack;
    private TextView tvTitle;

    public ImageView imgInfor;
    public ImageView imgCast;
    private View lineCast;

    private LinearLayout collect;
    private ImageView imgCollect;

    private LinearLayout llDelete;
    private LinearLayout llRemove;
    private LinearLayout llDownload;
    private LinearLayout llCollect;
    private LinearLayout llMore;
    private ImageView imgDel;
    private ImageView imgDownload;
    private ImageView imgShare;
    private TextView tvShare;

    /**
     * Message code for the share download; arg1 carries progress 0 to 100, 101 for finished or -1
     * for failure.
     */
    private static final int SHAREPIC = 22222;
    /**
     * Set when iv_close is tapped. The original-image download callbacks check it first and then
     * drop their progress, finish and failure updates.
     */
    private Boolean isCancel = false;
    private Bitmap mBitmap = null;
    /**
     * Folder for original-image downloads and for saveFile; doFinish deletes the whole folder when
     * the screen closes.
     */
    private String downloadDir = HSApplication.CACHE;
    /**
     * Non-null while the rename dialog is open. rename returns early when it is set, so repeated
     * messages cannot stack dialogs; confirm and cancel reset it to null.
     */
    private RenameDialog builder = null;
    /**
     * Same guard for the delete confirmation dialog in deleteH100BigImageFile; it is reset when
     * either button is tapped.
     */
    private CustomDialog.Builder deleteCustomBulder = null;
    /**
     * Becomes true after any change the server accepts; in search mode prepareResultCode then
     * returns RESULT_OK to the caller.
     */
    private boolean isOperate;
    private HSReqLocCalculator reqLocCalculator;
    /**
     * Set when the share download dialog is cancelled; the share download callbacks then return at
     * once, so a late finish does not open the share chooser.
     */
    private Boolean isCancelPicShare = false;

    @Override
    public void onTopBarClickRight() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {

    }


    /**
     * Message code for original-image progress; arg1 is 0 to 100, 101 for done or -1 for failure,
     * and arg2 is the index of the page that started the download.
     */
    private static final int REFRESH_PROGRESS = 44;
    private HSSharePicDialog sharePicDialog;
    private ShareImageUtil shareImageUtil;
    /**
     * Starts at the sentinel -200, meaning nothing changed. Successful operations set it to -1,
     * the value of RESULT_OK, and prepareResultCode turns an untouched -200 into 100001.
     * finishAfterTransition hands it to setResult.
     */
    private int resultCode = -200;//返回代码
    /**
     * Follows changes to the system auto-rotate switch while this screen exists. It is registered
     * in onCreate and unregistered in onDestroy; onResume runs the same check again, so
     * orientation is right after returning from elsewhere.
     */
    private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // The default 0 means a missing setting is treated as auto-rotate off, which locks the
            // screen to NOSENSOR.
            boolean rotation = Settings.System.getInt(getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
            if (rotation) {
                //开启了重力感应监听和旋转屏幕
                KLog.e("zyqorien", "允许屏幕自动旋转");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                //系统的自动旋转功能被关闭了,不再跟随传感器旋转
                KLog.e("zyqorien", "屏幕不允许旋转了");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            }
        }
    };

    /**
     * Routes messages from network callbacks to handlerMessage, which runs the dialog and view
     * updates for progress, sharing and the permission-checked rename and delete.
     */
    HandlerUtils.HandlerHolder mHandler = new HandlerUtils.HandlerHolder(this);


    /**
     * Order matters here: the window feature is requested before setContentView, views are bound
     * before initData uses them, and the extras are read before initData, because it depends on
     * device, position and isBabyAlbum. EventBus registration lets onImgFail and getCastScreenFile
     * receive events.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 设置你的变换属性
         */
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.activity_image_detail_new);
        initBaseActivity();
        initView();
        EventBus.getDefault().register(this);
        // Token and gateway are read once and reused to build URLs for the original-image
        // download, sharing, collecting and renaming. deleteFile, getInfor and
        // deleteH100BigImageFile read fresh values on each call.
        h100AccessToken = ToolUtils.getH100Token();
        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        HSDeviceBean deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        // role is the current user's name on the device. deleteFile and showRemoveAlbumDialog
        // compare it with the picture's uploader in baby albums; it is an empty string when the
        // device or user name is unknown.
        if (deviceBean != null && deviceBean.getUserName() != null) {
            role = deviceBean.getUserName();
        } else {
            role = "";
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            device = extras.getInt("device");
            albumId = extras.getString("album_id");
            isSearch = extras.getBoolean("isSearch");
            isCustomAlbum = extras.getBoolean("isCustomAlbum", false);
            isBabyAlbum = extras.getBoolean("isBabyAlbum", false);
            Log.e(TAG, "onCreate: " + device);
            // Only H100 mode fills itemForOperations and mFrameList from the application
            // singleton. With any other device value both stay null: initData's collect-icon
            // lookup falls into its catch, and clickListener returns at its null check.
            if (device == R.string.h100) {
                currentItem = R.string.h100;
                itemForOperations = HSApplication.getInstance().getItemForOperations();
                mFrameList = HSApplication.getInstance().getmFrameList();
            }
            cloud = extras.getBoolean("cloud", false);
            // With no position extra, the first page is opened.
            position = extras.getInt("position", 0);
        }
        // Both lists are created here, before initData, because the original-image download code
        // adds to them; they are declared further down the class.
        downloadpaths = new ArrayList<>();
        downloadpositions = new ArrayList<>();

        // notifyForDescendants is true, so changes under the rotation setting URI also reach
        // rotationObserver.
        getContentResolver().registerContentObserver(Settings.System
                .getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);

        initData();
        // Maps the shared-element name to the image view of the current page, so the enter and
        // return transitions animate from and to the picture actually on screen, even after
        // paging.
        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {

                List<HSFileItemForOperation> paths = pathsForTag;
                // When the list is missing or position is out of range, it returns without
                // touching sharedElements, so the framework's default mapping stays in place.
                if (pathsForTag == null || pathsForTag.size() <= position) {
                    return;
                }
                ViewGroup childView = (ViewGroup) mViewPager.findViewWithTag(paths.get(position));
                if (childView == null) {
                    return;
                }
                View imgView = childView.findViewById(R.id.touch_image);
                // Clearing before the put leaves only the current image as a shared element. If
                // the image view is missing, the map stays empty and no shared-element animation
                // runs.
                sharedElements.clear();
                //共享元素使用集合
                if (imgView == null) {
                    return;
                }
                SSIVUtil.valid = false;
                sharedElements.put(SHARED_IMAGE, imgView);
            }

            @Override
            public void onSharedElementStart(List<String> sharedElementNames,
                                             List<View> sharedElements,
                                             List<View> sharedElementSnapshots) {
                super.onSharedElementStart(sharedElementNames, sharedElements,
                        sharedElementSnapshots);
                // Enter and exit use the same transition set built from the views taking part, so
                // opening and closing animate alike.
                getWindow().setSharedElementEnterTransition(buildTransition(sharedElements));
                getWindow().setSharedElementExitTransition(buildTransition(sharedElements));
            }

            private TransitionSet buildTransition(List<View> views) {
                TransitionSet set = new TransitionSet();

                // With no shared views, an empty set is returned, which gives no shared-element
                // animation instead of animating nothing.
                if (views == null || views.size() == 0) {
                    return set;
                }
                // Fade, transform and bounds changes plus a scale-type change for the subsampling
                // image view are combined, so its position, size and scaling move together.
                set.addTransition(new SSIVUtil.MyFade());
                set.addTransition(new SSIVUtil.MyChangeTransform());
                set.addTransition(new SSIVUtil.MyChangeBounds());
                set.addTransition(new SSIVUtil.ChangeSSIVScaleType());
                return set;

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the rotationObserver check, because the auto-rotate setting may have changed
        // while this screen was in the background.
        boolean rotation = Settings.System.getInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        if (rotation) {
            //开启了重力感应监听和旋转屏幕
            KLog.e("zyqorien", "允许屏幕自动旋转");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            //系统的自动旋转功能被关闭了,不再跟随传感器旋转
            KLog.e("zyqorien", "屏幕不允许旋转了");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
        // Paired with onPause so the analytics library can measure how long this screen was
        // active.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Builds three URL-encoded paths, previous, current and next, and repeats the edge item at the
     * ends. For 5 items at position 0 it sends [p0, p0, p1]; at position 4 it sends [p3, p4, p4];
     * a single item gives [p0, p0, p0]. The list goes to HdmiCastUtil with count 3 and the
     * callback that opens the cast screen.
     */
    public void hdmiPreLoad(IHdmiChange iHdmiChange) {
        List<String> list = new ArrayList<>();
        //获取前置预加载图片
        try {
            if (position == 0) {
                HSFileItem fileItem = itemForOperations.get(0).getFileItem();
                list.add(URLEncoder.encode(fileItem.getFilePath(), "UTF-8"));
                list.add(URLEncoder.encode(fileItem.getFilePath(), "UTF-8"));
            } else {
                list.add(URLEncoder.encode(itemForOperations.get(position - 1).getFileItem().getFilePath(), "UTF-8"));
                //当前图片
                list.add(URLEncoder.encode(itemForOperations.get(position).getFileItem().getFilePath(), "UTF-8"));
            }
            //获取后置预加载图片
            if (position == itemForOperations.size() - 1) {
                HSFileItem lastFileItem = itemForOperations.get(itemForOperations.size() - 1).getFileItem();
                list.add(URLEncoder.encode(lastFileItem.getFilePath(), "UTF-8"));
            } else {
                list.add(URLEncoder.encode(itemForOperations.get(position + 1).getFileItem().getFilePath(), "UTF-8"));
            }

        } catch (UnsupportedEncodingException e) {
            // If encoding fails part way, the shorter list is still sent, because the send below
            // is outside the try.
            e.printStackTrace();
        }
        KLog.e("xy10", "sendPreLoadCtrl");
        HdmiCastUtil.sendPreLoadCtrl(this, position, list, 3, iHdmiChange);
    }

    /**
     * Binds the header, footer and overlay views and attaches the shared clickListener. The pager
     * gets the page-change listener, this activity as single-tap listener, and a close hook that
     * runs prepareResultCode when a drag-to-close gesture is released.
     */
    private void initView() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgInfor = (ImageView) findViewById(R.id.imgInfor);
        imgCast = (ImageView) findViewById(R.id.imgCast);
        lineCast = findViewById(R.id.line);
        imgCollect = (ImageView) findViewById(R.id.collect);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvShare = (TextView) findViewById(R.id.tv_share);
        imgBack.setOnClickListener(clickListener);
        imgInfor.setOnClickListener(clickListener);
        imgCast.setOnClickListener(clickListener);
        mHeader = findViewById(R.id.image_header);
        mFooter = (LinearLayout) findViewById(R.id.image_footer);
        mViewPager = (NewCustomViewPager) findViewById(R.id.image_pager);

        ivClose = (ImageView) findViewById(R.id.iv_close);
        rlShowPic = (RelativeLayout) findViewById(R.id.rl_show_pic);
        rlDownloadPic = (RelativeLayout) findViewById(R.id.rl_download_pic);
        btnShowPic = (Button) findViewById(R.id.btn_show_pic);
        btnDownloadPic = (Button) findViewById(R.id.btn_download_pic);
        btnShowPic.setOnClickListener(clickListener);
        btnDownloadPic.setOnClickListener(clickListener);
        ivClose.setOnClickListener(clickListener);


        findViewById(R.id.llShareLayout).setVisibility(View.VISIBLE);
        // Two different views are bound: `collect` is R.id.llCollect, the clickable item handled
        // in the switch, while the llCollect field is R.id.collectlayout, whose visibility
        // initData toggles.
        collect = (LinearLayout) findViewById(R.id.llCollect);
        llDelete = (LinearLayout) findViewById(R.id.deletelayout);
        llRemove = (LinearLayout) findViewById(R.id.removelayout);
        llDownload = (LinearLayout) findViewById(R.id.downloadlayout);
        llCollect = (LinearLayout) findViewById(R.id.collectlayout);
        llMore = (LinearLayout) findViewById(R.id.morelayout);
        imgDel = (ImageView) findViewById(R.id.delete);
        imgShare = (ImageView) findViewById(R.id.iv_share);
        imgDownload = (ImageView) findViewById(R.id.download);
        innerFooter = (LinearLayout) findViewById(R.id.footer_edit_operate);
        collect.setOnClickListener(clickListener);

        // Listeners go on these container ids, and the switch in clickListener matches the same
        // ids.
        findViewById(R.id.llShare).setOnClickListener(clickListener);
        findViewById(R.id.llDelete).setOnClickListener(clickListener);
        findViewById(R.id.llRemove).setOnClickListener(clickListener);
        findViewById(R.id.llDownload).setOnClickListener(clickListener);
        findViewById(R.id.llMore).setOnClickListener(clickListener);

        mViewPager.addOnPageChangeListener(pageChangeListener);

        mViewPager.setOnSingleTapListener(this);
        mViewPager.setIAnimClose(new BaseAnimCloseViewPager.IAnimClose() {
            @Override
            public void onPictureRelease(View view) {
                HSNewImageDetailActivity.this.prepareResultCode();
            }
        });
    }

    /**
     * Picks the toolbar set: regular albums show collect, download and more, while baby albums
     * show remove, delete and download, with their own icons and share label. In H100 mode it then
     * builds the adapter, sets the tag list, jumps to the start page and sets the title and
     * collect icon.
     */
    private void initData() {
        if (!isBabyAlbum) {
            llCollect.setVisibility(View.VISIBLE);
            llRemove.setVisibility(View.GONE);
            llDelete.setVisibility(View.GONE);
            llDownload.setVisibility(View.VISIBLE);
            llMore.setVisibility(View.VISIBLE);
        } else {
            llCollect.setVisibility(View.GONE);
            llRemove.setVisibility(View.VISIBLE);
            llDelete.setVisibility(View.VISIBLE);
            llDownload.setVisibility(View.VISIBLE);
            llMore.setVisibility(View.GONE);
            tvShare.setText(R.string.baby_album_share_baby);
            imgDownload.setImageResource(R.drawable.button_baby_download);
            imgDel.setImageResource(R.drawable.button_baby_delete);
            imgShare.setImageResource(R.drawable.button_baby_share);
        }
        if (device == R.string.h100) {//创建adpter里面封装了各种处理
            viewPagerAdapter = mViewPager.new ViewPagerAdapter(itemForOperations, this, h100AccessToken);
            viewPagerAdapter.setAlbumId(albumId);
            pathsForTag = itemForOperations;
        }
        //然后开始赋值和更新
        mViewPager.setAdapter(viewPagerAdapter);
        mViewPager.setCurrentItem(position);
        setFileName();//设置当前选择图片的文件名
        showPic();
        //更新当前选择图片的收藏状态
        try {
            if (itemForOperations.get(position).getFileItem().getIsCollect() == 1) {//已收藏！
                imgCollect.setImageResource(R.mipmap.pre_collect_che);
            } else {
                imgCollect.setImageResource(R.mipmap.pre_collect_def);
            }
        } catch (Exception e) {
            imgCollect.setImageResource(R.mipmap.pre_collect_def);
        }
    }

    /**
     * Paths reported by image-load failure events, each stored once; judgeShowDetail tests the
     * current page against them.
     */
    private List<String> failPaths = new ArrayList<>();

    /**
     * Runs on the main thread, as ThreadMode.MAIN requests. It records the failed path once and
     * re-checks the current page, because the failure may belong to the image now on screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImgFail(HSImageDetailActivity.FailImgPath failImgPath) {
        if (!failPaths.contains(failImgPath.path)) {
            failPaths.add(failImgPath.path);
        }
        judgeShowDetail();
    }

    /**
     * First makes the info, cast and footer controls visible again, then hides them if the current
     * page's URL-encoded path contains any failed path. The test is a substring match on the
     * encoded form, so failure paths must be reported in that same encoding to match.
     */
    private void judgeShowDetail() {//加载失败的图片隐藏详情和操作栏
        imgInfor.setVisibility(View.VISIBLE);
        lineCast.setVisibility(View.VISIBLE);
        imgCast.setVisibility(View.VISIBLE);
        innerFooter.setVisibility(View.VISIBLE);
        // No page exists at this index, for example after a removal, so the controls are left
        // visible.
        if (position >= pathsForTag.size()) {
            return;
        }
        String path;
        try {
            path = URLEncoder.encode(pathsForTag.get(position).getFileItem().getFilePath(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        for (String pathFail : failPaths) {
            if (path.contains(pathFail)) {
                imgInfor.setVisibility(View.INVISIBLE);
                lineCast.setVisibility(View.INVISIBLE);
                imgCast.setVisibility(View.INVISIBLE);
                innerFooter.setVisibility(View.INVISIBLE);
                // For a failed page it closes and locks the details panel, shrinks and disables
                // the image to half size, shows the delete tip and hides the show-original
                // buttons, because there is no picture to act on.
                View contentView = mViewPager.findViewWithTag(pathsForTag.get(position));
                if (contentView != null) {
                    SlideDetailsLayout slideDetailsLayout = contentView.findViewById(R.id.slideDetailLayout);
                    slideDetailsLayout.smoothClose(false);
                    slideDetailsLayout.setEnabled(false);
                    SubsamplingScaleImageView imageView = contentView.findViewById(R.id.touch_image);
                    imageView.setScaleX(0.5f);
                    imageView.setScaleY(0.5f);
                    imageView.setEnabled(false);
                    contentView.findViewById(R.id.tv_delete_tip).setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.rl_show_pic).setVisibility(View.GONE);
                    rlShowPic.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 设置文件名称
     */
    public void setFileName() {
        // Only H100 mode sets a title. Baby albums show the modify date, converted from
        // milliseconds to seconds before formatting; other albums show the file name and leave the
        // old title when the name is empty. Out-of-range positions and null entries return without
        // a change.
        if (device == R.string.h100) {
            HSFileItem fileItem;
            if (itemForOperations != null) {
                if (position < 0 || itemForOperations.size() <= position) {
                    return;
                }
                HSFileItemForOperation mode = itemForOperations.get(position);
                if (mode == null) return;
                fileItem = mode.getFileItem();
                if (fileItem == null) return;
                if (isBabyAlbum) {
                    tvTitle.setText(ToolUtils.parseTimeToYMD(fileItem.getModifyDate() / 1000, "yyyy.MM.dd HH:mm"));
                } else {
                    if (!ToolUtils.isEmpty(fileItem.getFileName())) {
                        tvTitle.setText(fileItem.getFileName());
                    }
                }
            }
        }
    }

    /**
     * 还原大图效果：收起相邻页面的详情
     */
    private void resumeLargeImage(final int position) {
        // After 20 ms, so the pager has settled, it closes the details panels of the neighbours at
        // position-1 and position+1, so swiping back shows the full image and not an open panel.
        // Each neighbour is bounds-checked on its own; at position 0 of 3 only index 1 is checked.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (position - 1 >= 0 && position - 1 < pathsForTag.size()) {
                    View contentView = mViewPager.findViewWithTag(pathsForTag.get(position - 1));
                    if (contentView != null) {
                        SlideDetailsLayout slideDetailsLayout = (SlideDetailsLayout) contentView.findViewById(R.id.slideDetailLayout);
                        if (slideDetailsLayout.getStatus() != SlideDetailsLayout.Status.CLOSE) {
                            slideDetailsLayout.smoothClose(false);
                        }
                    }
                }
                if (position + 1 >= 0 && position + 1 < pathsForTag.size()) {
                    View contentView = mViewPager.findViewWithTag(pathsForTag.get(position + 1));
                    if (contentView != null) {
                        SlideDetailsLayout slideDetailsLayout = (SlideDetailsLayout) contentView.findViewById(R.id.slideDetailLayout);
                        if (slideDetailsLayout.getStatus() != SlideDetailsLayout.Status.CLOSE) {
                            slideDetailsLayout.smoothClose(false);
                        }
                    }
                }
            }
        }, 20);
    }

    /**
     * 更新当前viewpager里面的在前面的View变量，用于关闭activity时候的属性动画
     *
     * @param position 目标位置
     */
    public void updateCurrentImageView(final int position) {
        // Refreshes the collect icon for the page, then hands the page's image view to the pager
        // for the close animation. If the tagged page view is not attached yet, it re-posts itself
        // for the next animation frame and tries again. Any exception, such as an index out of
        // range, is printed and ends the attempt.
        try {
            HSFileItem fileItem = itemForOperations.get(position).getFileItem();
            if (fileItem != null) {
                if (fileItem.getIsCollect() == 0) {
                    //未收藏！
                    imgCollect.setImageResource(R.mipmap.pre_collect_def);
                } else {
                    //已收藏！
                    imgCollect.setImageResource(R.mipmap.pre_collect_che);
                }
            }
            List<HSFileItemForOperation> paths = pathsForTag;
            View childView = mViewPager.findViewWithTag(paths.get(position));
            if (childView == null) {
                ViewCompat.postOnAnimation(mViewPager, new Runnable() {
                    @Override
                    public void run() {
                        updateCurrentImageView(position);
                    }
                });
                return;
            }
            View imgView = childView.findViewById(R.id.touch_image);
            mViewPager.setCurrentShowView(imgView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示、下载按钮
     */
    private void showPic() {
        // Both show-original overlays are hidden each time this runs, so onSingleTap and page
        // changes leave them closed.
        rlShowPic.setVisibility(View.GONE);
        rlDownloadPic.setVisibility(View.GONE);
    }

    /**
     * 加载当前数据数据
     */
    private void loadCurrentData(int position) {
        // Chooses the category filter: baby albums use BABY_ALBUM, album id "0000" uses H_PICTURE,
        // and other albums use H_ALBUM. The starting value is overwritten in every branch. The
        // request asks for the segment starting at the given index, and each progress callback
        // refreshes the adapter so newly loaded items show up.
        HSFileManager.FileTypeFilter type = HSFileManager.FileTypeFilter.BABY_ALBUM;
        if (isBabyAlbum) {
            type = HSFileManager.FileTypeFilter.BABY_ALBUM;
        } else {
            if ("0000".equals(albumId)) {
                type = HSFileManager.FileTypeFilter.H_PICTURE;
                KLog.e("jwftype", "-------------0");
            } else {
                type = HSFileManager.FileTypeFilter.H_ALBUM;
                KLog.e("jwftype", "-------------5");
            }
        }
        // The calculator is built on first use and then reused by later segment loads, so every
        // request works from the same item and frame lists.
        if (reqLocCalculator == null)
            reqLocCalculator = new HSReqLocCalculator(itemForOperations, mFrameList, HSModeType.TimeMode.getModeType());
        HSCategoryData cateData = new HSCategoryData(getApplicationContext(), reqLocCalculator, itemForOperations, mFrameList)
                .setParams(HSDeviceInfo.CURRENT_SN, type, HSModeType.TimeMode.getModeType(), albumId)
                .setPosition(position)
                .register(new HSCategoryDataListener("") {
                    @Override
                    public void onProgress(int offset, int count) {
                        viewPagerAdapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onFailed() {
                    }
                    @Override
                    public void onFinish() {
                    }
                });
        cateData.start();

    }

    /**
     * Toggles the header and footer with a 300 ms alpha fade. Hiding also closes both
     * show-original overlays, while showing runs showPic, which leaves them hidden too.
     */
    @Override
    public void onSingleTap() {
        if (mHeader.getVisibility() == View.VISIBLE) {
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(300);
            mHeader.startAnimation(animation);
            mFooter.startAnimation(animation);
            mHeader.setVisibility(View.GONE);
            mFooter.setVisibility(View.GONE);
            rlShowPic.setVisibility(View.GONE);
            rlDownloadPic.setVisibility(View.GONE);
        } else {
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(300);
            mHeader.startAnimation(animation);
            mFooter.startAnimation(animation);
            mHeader.setVisibility(View.VISIBLE);
            mFooter.setVisibility(View.VISIBLE);
            showPic();
        }
    }
    //////////////////////////////////////////////////////////////////////////////////////


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Does the per-page setup once scrolling has fully stopped after a selection: it closes
        // the neighbours' details, refreshes the current image view, gives the pager the new item
        // view and resets the original-image download state for a closed panel. The callback's own
        // position parameter, the page index, is used throughout.
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (positionOffset == 0f && newPageSelected) {
                newPageSelected = false;
                resumeLargeImage(position);
                updateCurrentImageView(position);
                mViewPager.setNewMotionEvent(true);
                mViewPager.setItemView(mViewPager.findViewWithTag(pathsForTag.get(position)));
                mViewPager.checkRlDownloadPic(SlideDetailsLayout.Status.CLOSE);
            }
        }

        @Override
        public void onPageSelected(int selected) {
            newPageSelected = true;
            position = selected;
            isShare = false;
            if (mViewPager.getAdapter() != null && device == R.string.h100) {
                if (position >= itemForOperations.size()) {
                    return;
                }
                HSFileItem fileItem = itemForOperations.get(position).getFileItem();
                if (fileItem != null) {
                    if (fileItem.getIsCollect() == 0) {
                        imgCollect.setImageResource(R.mipmap.pre_collect_def);
                    } else {
                        imgCollect.setImageResource(R.mipmap.pre_collect_che);
                    }
                    setFileName();
                }
                //当前分段未请求则加载，否则预加载相邻分段
                int frameListIndex = itemForOperations.get(position).getFrameListIndex();
                if (frameListIndex < mFrameList.size()) {
                    if (!mFrameList.get(frameListIndex).isRequested()) {
                        loadCurrentData(mFrameList.get(frameListIndex).getStartIndex());
                    } else {
                        int next = frameListIndex + 1;
                        if (next < mFrameList.size() && !mFrameList.get(next).isRequested()) {
                            loadCurrentData(mFrameList.get(next).getStartIndex());
                        }
                        int previous = frameListIndex - 1;
                        if (previous >= 0 && previous < mFrameList.size() && !mFrameList.get(previous).isRequested()) {
                            loadCurrentData(mFrameList.get(previous).getStartIndex());
                        }
                    }
                }
            }
            // Re-checks whether this page failed to load and resets the details panel to closed.
            // Only the first and last pages fetch file details when selected; other pages fetch
            // them when imgInfor is tapped.
            judgeShowDetail();
            showPic();
            mViewPager.setStatus(SlideDetailsLayout.Status.CLOSE);
            if (selected == 0 || position == itemForOperations.size() - 1) {
                getInfor();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


    /**
     * Single listener for every toolbar and overlay button. A null list or a null entry at
     * position ends it at once. Back is handled before the file item null check, so it still works
     * for entries without a file item.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemForOperations == null) {
                return;
            }
            if (itemForOperations.get(position) == null) {
                return;
            }
            HSFileItem fileItem = itemForOperations.get(position).getFileItem();
            if (view.getId() == R.id.imgBack) {
                isShare = false;
                prepareResultCode();
                return;
            }
            if (fileItem == null) return;
            switch (view.getId()) {
                case R.id.imgInfor://显示图片的详细信息
                    UmAppUtil.onEventDetailInfo(1);
                    // Looks up the current page view, requests its details and toggles its details
                    // panel open; the details fill in when the request returns.
                    View childView = mViewPager.findViewWithTag((pathsForTag.get(position)));
                    SlideDetailsLayout slideDetailsLayout = (SlideDetailsLayout) childView.findViewById(R.id.slideDetailLayout);
                    getInfor();
                    slideDetailsLayout.smoothChange(true);
                    break;
                case R.id.imgCast://投屏
                    // Sets up casting once per activity; isInitCastScreen also tells onDestroy to
                    // call destroy. The media type comes from the extension: images give index 1,
                    // videos give 2, and anything else keeps the image default. Wi-Fi is required;
                    // after a device is picked, neighbours are preloaded and the HDMI screen opens
                    // for a result.
                    if (!isInitCastScreen) {
                        init();
                        isInitCastScreen = true;
                    }
                    String castExtraName = itemForOperations.get(position).getFileItem().getExtraName();
                    String type = "image";
                    int index = 1;
                    if (HSTypeResource.get().isImageFile(castExtraName)) {
                        type = "image";
                        index = 1;
                    } else if (HSTypeResource.get().isVideoFile(castExtraName)) {
                        type = "video";
                        index = 2;
                    }
                    if (!new HSWIFIUtil(HSNewImageDetailActivity.this).isConnectWifi()) {
                        HdmiCastUtil.showOpenWifiDialog(HSNewImageDetailActivity.this);
                        return;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putInt("position", mViewPager.getCurrentItem());
                    bundle.putInt("index", index);
                    bundle.putString("album_id", albumId);
                    bundle.putBoolean("isBabyAlbum", isBabyAlbum);
                    showCastScreenDevices(HSNewImageDetailActivity.this, type, bundle, new HdmiCastUtil.onCastListClickListener() {
                        @Override
                        public void onCastListClick() {
                            hdmiPreLoad(new IHdmiChange() {
                                @Override
                                public void hdmiStatusSucc(final int ret) {
                                    Intent intent = new Intent(HSNewImageDetailActivity.this, HSScreencastHdmiPicActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("position", mViewPager.getCurrentItem());
                                    bundle.putInt("index", 1);
                                    bundle.putInt("resid", ret);
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, REQUEST_CAST_SCREEN);
                                }

                                @Override
                                public void hdmiStatusFail(final int ret) {
                                    HdmiCastUtil.handleErrorCode(ret);
                                }
                            });
                        }
                    });
                    break;
                // Downloads the original into downloadDir under the last path segment, with
                // "/drives" removed from the path first; "/drives/sda1/photos/a.jpg" becomes
                // "a.jpg". The handler carries the index of the page that started the download, so
                // its progress cannot change the button of another page.
                case R.id.btn_show_pic://显示按钮
                    UmAppUtil.onLookPic("lookPhoto_original");
                    if (device == R.string.h100) { //H100设备
                        rlShowPic.setVisibility(View.GONE);
                        rlDownloadPic.setVisibility(View.VISIBLE);
                        btnDownloadPic.setText("0 %");
                        isCancel = false;
                        String path = null;
                        try {
                            path = URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        final String h100ImgUrl = h100saveGateway + "/rest/1.0" + "/file" +
                                "?access_token=" + h100AccessToken + "&action=download&path=" + path;
                        Log.e("cym---", "H100 pic path:" + path);
                        File dirFile = new File(downloadDir);
                        if (!dirFile.exists()) {
                            dirFile.mkdir();
                        }
                        downloadpositions.add(position);
                        String filePath = fileItem.getFilePath();
                        filePath = filePath.replace("/drives", "");
                        String nameH100 = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                        try {
                            HSH100OKHttp.getInstance().download(h100ImgUrl, downloadDir, nameH100, new DownloadResponseHandlerWithPosition(position) {
                                @Override
                                public void onFinish(File downloadFile) {
                                    if (isCancel) {
                                        return;
                                    }
                                    isCancel = false;
                                    sendProgress(101, this.getPosition());
                                    // The Integer cast selects List.remove(Object), so the page
                                    // index is removed by value; remove(int) would remove by list
                                    // index.
                                    downloadpositions.remove((Integer) this.getPosition());
                                    downloadpaths.add(h100ImgUrl);
                                    viewPagerAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onProgress(long progress, long total) {
                                    if (isCancel) {
                                        return;
                                    }
                                    // Percent is progress over total times 100, rounded: 512 of
                                    // 2048 bytes gives 25. With a total of 0 the float division
                                    // yields NaN, and Math.round(NaN) returns 0.
                                    int progreValue = Math.round(progress / (float) total * 100);
                                    sendProgress(progreValue, this.getPosition());
                                }

                                @Override
                                public void onProgressWithSpeed(long progress, long total, long speed) {

                                }

                                @Override
                                public void onFailure(String error_msg) {
                                    if (isCancel) {
                                        return;
                                    }
                                    isCancel = false;
                                    sendProgress(-1, this.getPosition());
                                    downloadpositions.remove((Integer) this.getPosition());
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Sets isCancel so later download callbacks are ignored, and restores the
                // show-original button. Requests on HSOkHttp tagged with this activity are
                // cancelled.
                case R.id.iv_close: // 取消下载
                    isCancel = true;
                    rlDownloadPic.setVisibility(View.GONE);
                    rlShowPic.setVisibility(View.VISIBLE);
                    HSOkHttp.getInstance().cancel(HSNewImageDetailActivity.this);
                    break;
                // Flips the state: a collected item sends mode "0" and any other state sends "1".
                // The icon changes at once, before the server replies, and imgCollect then sends
                // the request and updates the file item.
                case R.id.llCollect://收藏夹
                    MobclickAgent.onEvent(HSApplication.mContext, "collect");
                    String mode = "";
                    if (fileItem.getIsCollect() == 1) {
                        mode = "0";
                    } else {
                        mode = "1";
                    }
                    if ("1".equals(mode)) {
                        imgCollect.setImageResource(R.mipmap.pre_collect_che);
                    } else {
                        imgCollect.setImageResource(R.mipmap.pre_collect_def);
                    }
                    KLog.d("collect", "点击了收藏按钮");
                    imgCollect(mode);
                    break;
                // Opens the location picker in CUT mode with the current item added to the
                // app-wide selection.
                case R.id.llCut://剪切
                    UmAppUtil.onEventMove(1);
                    goActivity(HSFileManager.FileOperationType.CUT);
                    break;
                // Custom albums get a choice between deleting from the device and removing from
                // the album; otherwise deleteFile starts the permission-checked delete.
                case R.id.llDelete://删除
                    UmAppUtil.onEventDelete(1);
                    if (isCustomAlbum) {
                        showDeleteAlbumDialog(fileItem);
                        return;
                    }
                    deleteFile(fileItem);
                    break;
                // Offers saving to the local photo folder or to the offline space. Each choice
                // checks free space against the file size, creates the target folder if needed
                // (one level only) and queues the transfer. Cancel matches neither text and only
                // closes the dialog.
                case R.id.llDownload:
                    final String[] items = new String[]{getString(R.string.download_to_loacal_album), getString(R.string.add_to_downloaded), getString(R.string.cancel)};
                    DialogUtil.showOperateDialog(HSNewImageDetailActivity.this, items, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogUtil.dialog.dismiss();
                            String itemText = ((TextView) view).getText().toString();
                            List<HSFileItemForOperation> operations = new ArrayList<>();
                            HSFileItemForOperation fileItemForOperation = new HSFileItemForOperation();
                            // The file item is read again at tap time, so it matches the page
                            // shown when the menu item is chosen.
                            HSFileItem fileItem = itemForOperations.get(position).getFileItem();
                            fileItemForOperation.setFileItem(fileItem);
                            operations.add(fileItemForOperation);
                            if (getString(R.string.download_to_loacal_album).equals(itemText)) {
                                UmAppUtil.onEventDownload(1, "album");
                                if (isHasSpace(HSNewImageDetailActivity.this, fileItem.getFileSize())) {
                                    File file = new File(HSApplication.HIKBOX_PHOTO);
                                    if (file.exists()) {
                                        h100DownloadToMobile(HSNewImageDetailActivity.this, operations, HSApplication.HIKBOX_PHOTO);
                                    } else {
                                        if (file.mkdir()) {
                                            h100DownloadToMobile(HSNewImageDetailActivity.this, operations, HSApplication.HIKBOX_PHOTO);
                                        } else {
                                            ToastUtil.showShortToast(R.string.operation_fail);
                                        }
                                    }
                                }
                            } else if (getString(R.string.add_to_downloaded).equals(itemText)) {
                                UmAppUtil.onEventDownload(1, "offline_space");
                                if (isHasSpace(HSNewImageDetailActivity.this, fileItem.getFileSize())) {
                                    File file = new File(HSApplication.OFFLINE_SPACE);
                                    if (file.exists()) {
                                        h100DownloadToMobile(HSNewImageDetailActivity.this, operations, HSApplication.OFFLINE_SPACE);
                                    } else {
                                        if (file.mkdir()) {
                                            h100DownloadToMobile(HSNewImageDetailActivity.this, operations, HSApplication.OFFLINE_SPACE);
                                        } else {
                                            ToastUtil.showShortToast(R.string.operation_fail);
                                        }
                                    }
                                }
                            }
                        }
                    });
                    break;
                case R.id.llMore:
                    String[] menuItems;
                    if ((device != R.string.h100)) {
                        menuItems = new String[]{getString(R.string.copy_to), getString(R.string.rename), getString(R.string.cancel)};
                    } else {
                        menuItems = new String[]{getString(R.string.add_to_album), getString(R.string.copy_to), getString(R.string.rename), getString(R.string.delete), getString(R.string.cancel)};
                    }
                    DialogUtil.showOperateDialog(HSNewImageDetailActivity.this, menuItems, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogUtil.dialog.dismiss();
                            String itemText = ((TextView) view).getText().toString();
                            // Dispatch compares the tapped text with string resources, so a label
                            // not present in menuItems never matches.
                            if (getString(R.string.add_to_album).equals(itemText)) {
                                // The app-wide selection is cleared first, so the add-to-album
                                // screen receives only the current item; the baby-album screen is
                                // chosen when that plugin is installed.
                                HSApplication.getInstance().clearFileItem();
                                HSApplication.getInstance().addFileItem(itemForOperations.get(position));
                                Intent intent = null;
                                if (HSPluginsRepository.ismBabyAlbumInstalled) {
                                    UmAppUtil.onEventAddtoBabyAblum(1);
                                    intent = new Intent(HSNewImageDetailActivity.this, HSBabyImageAddedToAlbumActivity.class);
                                } else {
                                    UmAppUtil.onEventAddtoAblum(1);
                                    intent = new Intent(HSNewImageDetailActivity.this, HSImageAddedToAlbumActivity.class);
                                }
                                startActivity(intent);
                            } else if (getString(R.string.copy_to).equals(itemText)) {
                                UmAppUtil.onEventCopy(1);
                                goActivity(HSFileManager.FileOperationType.COPY);
                            } else if (getString(R.string.move_to).equals(itemText)) {
                                UmAppUtil.onEventMove(1);
                                goActivity(HSFileManager.FileOperationType.CUT);
                            } else if (getString(R.string.rename).equals(itemText)) {
                                UmAppUtil.onEventRename(1);
                                // Only H100 checks the server first. A passing check posts
                                // PROTECT_FILE_STATUE_RENAME, and handlerMessage opens the rename
                                // dialog. With no gateway nothing happens.
                                if (device == R.string.h100) {
                                    String h100Token = ToolUtils.getH100Token();
                                    String gateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                                    Map headParams = new HashMap();
                                    if (gateWay != null && gateWay.length() > 0) {
                                        String path = null;
                                        try {
                                            path = URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        headParams.put("access_token", h100Token);
                                        headParams.put("action", "get_info");
                                        headParams.put("path", path);
                                        HSH100OKHttp.getInstance().get(gateWay + "/rest/1.0" + "/file", headParams, new JsonResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, JSONObject response) {
                                                // 只有目录可写且备份状态为0或1时才允许重命名
                                                int writeablestatue = response.optInt("writeable");
                                                int doublebackupstatue = response.optInt("double_backup_status");
                                                if (writeablestatue == 0) {
                                                    Toast.makeText(HSNewImageDetailActivity.this, getString(R.string.protect_file_cannot_write_tip), Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                if (doublebackupstatue == 0 || doublebackupstatue == 1) {
                                                    //允许被写入
                                                } else {
                                                    Toast.makeText(HSNewImageDetailActivity.this, getString(R.string.protect_file_cannot_write_tip), Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                mHandler.sendEmptyMessage(PROTECT_FILE_STATUE_RENAME);
                                            }

                                            @Override
                                            public void onFailure(int statusCode, String error_msg) {
                                                Toast.makeText(HSNewImageDetailActivity.this, getString(R.string.rename_fail), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                            } else if (getString(R.string.delete).equals(itemText)) {
                                if (isCustomAlbum) {
                                    showDeleteAlbumDialog(fileItem);
                                } else {
                                    deleteFile(fileItem);
                                }
                            }
                        }
                    });
                    break;
                // isShare blocks a second share while one is running. Only cloud items with a
                // known gateway are shared: the download URL, with album_id added for baby albums,
                // is stored in the file item and ShareImageUtil does the rest, clearing isShare
                // through onFinish.
                case R.id.llShare://分享图片
                    UmAppUtil.onEventShare(1);
                    if (isShare) {
                        Toast.makeText(HSNewImageDetailActivity.this, getString(R.string.share_cloud_img_tip), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    isShare = true;
                    isCancelPicShare = false;
                    if (cloud && h100saveGateway != null && h100saveGateway.length() > 0) {

                        String path = null;
                        try {
                            path = URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String h100ImgUrl;
                        if (!isBabyAlbum) {
                            h100ImgUrl = h100saveGateway + "/rest/1.0" + "/file?access_token=" + h100AccessToken + "&action=download&path=" + path;
                        } else {
                            h100ImgUrl = h100saveGateway + "/rest/1.0" + "/file?access_token=" + h100AccessToken + "&action=download&album_id=" + albumId + "&path=" + path;
                        }
                        fileItem.setFileUrl(h100ImgUrl);
                        fileItem.getFileName();
                        // The limit is 100 * 1024 * 1024 = 104,857,600 bytes, so a 120 MB file
                        // stops here with a toast before any download starts.
                        if (fileItem.getFileSize() > 100 * 1024 * 1024) {
                            ToastUtil.showShortToast(R.string.too_large_file_tip);
                            return;
                        }
                        List<HSFileItem> fileItems = new ArrayList<>();
                        fileItems.add(fileItem);
                        shareImageUtil = new ShareImageUtil(HSNewImageDetailActivity.this);
                        shareImageUtil.setListener(new ShareImageUtil.onShareListener() {
                            @Override
                            public void onShare() {
                                isShare = true;
                            }

                            @Override
                            public void onFinish() {
                                isShare = false;
                            }
                        });
                        shareImageUtil.checkAll(fileItems);
                    }
                    break;
                // Removes the picture from the album without deleting it from the device;
                // showRemoveAlbumDialog checks uploader permission first.
                case R.id.llRemove://移除相册
                    showRemoveAlbumDialog(fileItem);
                    break;
            }
        }
    };

    /**
     * Opens the delete confirmation, unless one is already open or the activity is finishing.
     * Confirm sends action=delete for the item at position at tap time. When the server returns
     * code 0, the item leaves the list and position is adjusted: an empty list finishes with
     * RESULT_OK, and a removed last item moves back one page.
     */
    private void deleteH100BigImageFile() {
        String h100Token = ToolUtils.getH100Token();
        String gateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // The map is created here but filled only in the confirm handler, which captures it along
        // with the token and gateway read above.
        Map headParams = new HashMap();
        if (gateWay != null && gateWay.length() > 0) {
            if (deleteCustomBulder != null) {
                return;
            }

            if (isFinishing()) {
                return;
            }
            deleteCustomBulder = new CustomDialog.Builder(this);
            deleteCustomBulder.setMessage(getString(R.string.delete_file_tip))
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HSFileItem fileItem = itemForOperations.get(position).getFileItem();
                            if (fileItem == null) return;
                            String path = fileItem.getFilePath();
                            Log.d("jwfrenametest", "goActivity copy: filePath " + path);
                            Log.e("h100 filepath: ", path);
                            headParams.put("access_token", h100Token);
                            headParams.put("action", "delete");
                            try {
                                path = URLEncoder.encode(path, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                // On an encoding failure the path parameter is sent as null.
                                path = null;
                            }
                            headParams.put("path", path);
                            HSH100OKHttp.getInstance().get(HSNewImageDetailActivity.this, gateWay + "/rest/1.0" + "/file", headParams, new JsonResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    Log.d("jwfdelete", "onSuccess: " + response.toString());
                                    if (response.has("code")) {
                                        try {
                                            int status = (int) response.get("code");
                                            if (status == 0) {//删除成功
                                                isOperate = true;
                                                resultCode = -1;
                                                // remove(int) removes by index. Example: with 3
                                                // items, deleting position 2 leaves size 2, which
                                                // equals position, so position becomes 1. Deleting
                                                // position 1 of 3 keeps position 1, which now shows
                                                // the former third item.
                                                itemForOperations.remove(position);
                                                if (itemForOperations.size() == 0) {//相册为空
                                                    setResult(RESULT_OK);
                                                    finish();
                                                } else if (position == itemForOperations.size()) {
                                                    position--;
                                                    setFileName();
                                                    viewPagerAdapter.notifyDataSetChanged();
                                                    updateCurrentImageView(position);
                                                } else if (position >= 0 && position < itemForOperations.size()) {
                                                    setFileName();
                                                    viewPagerAdapter.notifyDataSetChanged();
                                                    updateCurrentImageView(position);
                                                }
                                            } else {
                                                CustomDialog.Builder builder = new CustomDialog.Builder(HSNewImageDetailActivity.this);
                                                builder.setTitle(getString(R.string.delete_file_fail));
                                                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                builder.create().show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String error_msg) {
                                    Log.d("jwfdelete", "onFailure: statusCode" + statusCode + "error_msg" + error_msg.toString());
                                    // Status -1004 is passed to HSH100Util.responseFailureProc;
                                    // any other failure shows a dialog, but only while the
                                    // activity is still alive.
                                    if (statusCode == -1004) {
                                        HSH100Util.responseFailureProc(HSNewImageDetailActivity.this, statusCode);
                                    } else {
                                        if (!isFinishing()) {
                                            CustomDialog.Builder builder = new CustomDialog.Builder(HSNewImageDetailActivity.this);
                                            builder.setTitle(getString(R.string.delete_file_fail));
                                            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.create().show();
                                        }
                                    }
                                }
                            });
                            // The dialog closes and the guard resets right after the request is
                            // sent, not when it returns, so a new delete dialog can open while the
                            // request is still running.
                            dialog.dismiss();
                            deleteCustomBulder = null;
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!isFinishing()) {
                        dialog.dismiss();
                        deleteCustomBulder = null;
                    }
                }
            }).create().show();
        }
    }


    /**
     * Packs the progress value and the page that started the download into one message for
     * handlerMessage.
     */
    private void sendProgress(int progressValue, int pagePosition) {
        Message message = new Message();
        message.what = REFRESH_PROGRESS;
        message.arg1 = progressValue;
        message.arg2 = pagePosition;
        mHandler.sendMessage(message);
    }


    /**
     * Fills the details panel of the current page from the picture info. With isLoadFail, the
     * error layout replaces the content. Each row is hidden when its source value is empty. The
     * whole body is in one try, so a missing page view or a null infoBean skips the update without
     * error.
     */
    private void showDetaiMessage
            (HSFileItem fileItem, HSImageInfoBean infoBean, String path, String
                    name, String mTime, boolean isLoadFail) {
        try {
            ViewGroup childView = (ViewGroup) mViewPager.findViewWithTag((pathsForTag.get(position)));
            if (isLoadFail) {
                ScrollView scrollView = (ScrollView) childView.findViewById(R.id.sl_Content);
                RelativeLayout errorRl = (RelativeLayout) childView.findViewById(R.id.rl_error);
                scrollView.setVisibility(View.GONE);
                errorRl.setVisibility(View.VISIBLE);
                return;
            }
            TextView infotv = (TextView) childView.findViewById(R.id.info);
            TextView pathTv = (TextView) childView.findViewById(R.id.path);
            TextView dateFirst = (TextView) childView.findViewById(R.id.date);
            TextView mTimeTv = (TextView) childView.findViewById(R.id.mTime);
            TextView camera = (TextView) childView.findViewById(R.id.camera);
            TextView isoTv = (TextView) childView.findViewById(R.id.iso);
            TextView size = (TextView) childView.findViewById(R.id.size);
            TextView length = (TextView) childView.findViewById(R.id.length);
            TextView address = (TextView) childView.findViewById(R.id.address);
            TextView babyTagTv = (TextView) childView.findViewById(R.id.baby_tag);
            pathTv.setText(getString(R.string.img_path) + StringUtil.covertPath(this, path));
            pathTv.setVisibility(View.VISIBLE);
            if (isBabyAlbum) {
                infotv.setText(getString(R.string.file_name) + name);
                infotv.setVisibility(View.VISIBLE);
            } else {
                infotv.setVisibility(View.GONE);
            }

            if (ToolUtils.isEmpty(infoBean.getDate())) {
                dateFirst.setVisibility(View.GONE);
            } else {
                dateFirst.setVisibility(View.VISIBLE);
                dateFirst.setText(getString(R.string.img_time) + infoBean.getDate());
            }

            if (ToolUtils.isEmpty(mTime)) {
                mTimeTv.setVisibility(View.GONE);
            } else {
                mTimeTv.setVisibility(View.VISIBLE);
                mTimeTv.setText(getString(R.string.img_mTime) + mTime);
            }
            if (ToolUtils.isEmpty(infoBean.getManufacturer())) {
                camera.setVisibility(View.GONE);
            } else {
                camera.setVisibility(View.VISIBLE);
                camera.setText(getString(R.string.img_model) + infoBean.getManufacturer() + " " + infoBean.getMode());
            }
            // The exposure row shows when any of ISO, exposure or aperture is present; all three
            // are printed in that one line.
            if (ToolUtils.isEmpty(infoBean.getIso()) && ToolUtils.isEmpty(infoBean.getExposure()) && ToolUtils.isEmpty(infoBean.getAperture())) {
                isoTv.setVisibility(View.GONE);
            } else {
                isoTv.setVisibility(View.VISIBLE);
                isoTv.setText(getString(R.string.exposure_time) + infoBean.getExposure() + " " + infoBean.getAperture() + " " + getString(R.string.img_iso) + " " + infoBean.getIso());
            }

            if (ToolUtils.isEmpty(infoBean.getAddress())) {
                address.setVisibility(View.GONE);
            } else {
                address.setVisibility(View.VISIBLE);
                address.setText(getString(R.string.address_info) + infoBean.getAddress());
            }

            if (ToolUtils.isEmpty(infoBean.getWidth()) || ToolUtils.isEmpty(infoBean.getLength())) {
                size.setVisibility(View.GONE);
            } else {
                size.setVisibility(View.VISIBLE);
                size.setText(getString(R.string.dimensions) + infoBean.getWidth() + "*" + infoBean.getLength());
            }

            if (ToolUtils.isEmpty(infoBean.getSize())) {
                length.setVisibility(View.GONE);
            } else {
                try {
                    length.setVisibility(View.VISIBLE);
                    // The size is parsed as a float byte count for formatting; a value that does
                    // not parse hides the row and does not crash.
                    length.setText(getString(R.string.img_size) + ToolUtils.formatSize(this, Float.parseFloat(infoBean.getSize())) + getString(R.string.original_image));
                } catch (Exception e) {
                    e.printStackTrace();
                    length.setVisibility(View.GONE);
                }
            }
            // The uploader line prefers the relation from the info response, falls back to the
            // item's uploader, and is hidden when both are empty.
            if (ToolUtils.isEmpty(infoBean.getRelation())) {
                if (ToolUtils.isEmpty(fileItem.getPicUploader())) {
                    babyTagTv.setVisibility(View.GONE);
                } else {
                    babyTagTv.setVisibility(View.VISIBLE);
                    babyTagTv.setText(String.format(getString(R.string.added_to), fileItem.getPicUploader(), ToolUtils.paserStimeToYMD(fileItem.getAddTime())));
                }
            } else {
                babyTagTv.setVisibility(View.VISIBLE);
                babyTagTv.setText(String.format(getString(R.string.added_to), infoBean.getRelation(), ToolUtils.paserStimeToYMD(fileItem.getAddTime())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Video pages show the name, path, modify time, size and uploader or relation, and hide the
     * date, camera, lens, dimension and address rows. The modify date is milliseconds, divided by
     * 1000 and cast to int before formatting.
     */
    private void showVideoInformation(HSFileItem fileItem, String relation, String path, String name) {
        try {
            ViewGroup childView = (ViewGroup) mViewPager.findViewWithTag((pathsForTag.get(position)));
            if (childView == null) return;
            TextView infotv = (TextView) childView.findViewById(R.id.info);
            TextView tvPath = (TextView) childView.findViewById(R.id.path);
            TextView tvDate = (TextView) childView.findViewById(R.id.date);
            TextView tvMTime = (TextView) childView.findViewById(R.id.mTime);
            TextView tvCamera = (TextView) childView.findViewById(R.id.camera);
            TextView tvLens = (TextView) childView.findViewById(R.id.iso);
            TextView size = (TextView) childView.findViewById(R.id.size);
            TextView length = (TextView) childView.findViewById(R.id.length);
            TextView address = (TextView) childView.findViewById(R.id.address);
            TextView babyTagTv = (TextView) childView.findViewById(R.id.baby_tag);
            infotv.setText(getString(R.string.file_name) + name);
            tvPath.setText(getString(R.string.img_path) + StringUtil.covertPath(this, path));
            tvDate.setVisibility(View.GONE);
            tvCamera.setVisibility(View.GONE);
            tvLens.setVisibility(View.GONE);
            size.setVisibility(View.GONE);
            address.setVisibility(View.GONE);
            if (ToolUtils.isEmpty(fileItem.getPicUploader())) {
                babyTagTv.setVisibility(View.GONE);
            } else {
                babyTagTv.setVisibility(View.VISIBLE);
                if (!ToolUtils.isEmpty(relation)) {//如果有关系名称就显示关系名称
                    babyTagTv.setText(String.format(getString(R.string.added_to), relation, ToolUtils.paserStimeToYMD(fileItem.getAddTime())));
                } else {
                    babyTagTv.setText(String.format(getString(R.string.added_to), fileItem.getPicUploader(), ToolUtils.paserStimeToYMD(fileItem.getAddTime())));
                }
            }
            if (fileItem.getModifyDate() != 0) {
                tvMTime.setVisibility(View.VISIBLE);
                tvMTime.setText(getString(R.string.img_mTime) + ToolUtils.paserStimeToYMD((int) (fileItem.getModifyDate() / 1000)));
            } else {
                tvMTime.setVisibility(View.GONE);
            }
            if (fileItem.getFileSize() == 0) {
                length.setVisibility(View.GONE);
            } else {
                try {
                    length.setVisibility(View.VISIBLE);
                    length.setText(getString(R.string.img_size) + ToolUtils.formatSize(this, fileItem.getFileSize()));
                } catch (Exception e) {
                    e.printStackTrace();
                    length.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the URL on a new thread and decodes it with inSampleSize 2, half the width and
     * height, so a quarter of the pixels. The result is saved through saveFile, which also starts
     * sharing. The returned value is whatever mBitmap held when the thread started; the decoded
     * bitmap goes to saveFile, not to the caller.
     */
    private Bitmap GetUrlBitmap(final String sUrl, final String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL urlImg = new URL(sUrl);
                    HttpURLConnection conn = (HttpURLConnection) urlImg.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = 2;
                    mBitmap = BitmapFactory.decodeStream(is, null, opts);
                    is.close();
                    saveFile(mBitmap, name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return mBitmap;
    }

    /**
     * 保存文件
     *
     * @param bm       图片
     * @param fileName 文件名
     * @throws IOException
     */
    public void saveFile(Bitmap bm, String fileName) throws IOException {
        File file = new File(downloadDir);
        if (!file.exists()) {
            file.mkdir();
        }
        file = new File(downloadDir + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
        SharePicToOther(downloadDir + fileName);
    }

    /**
     * 重命名
     *
     * @param device 设备类型
     */
    private void rename(final int device) {
        HSFileItem fileItem = itemForOperations.get(position).getFileItem();
        String name = fileItem.getFileName();
        if (builder != null) {
            return;
        }
        builder = new RenameDialog(HSNewImageDetailActivity.this, name, RenameDialog.TYPE_RENAME);
        builder.show();
        builder.setConfirmBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = builder.getFilename();
                if (TextUtils.isEmpty(newName)) {
                    Toast.makeText(HSNewImageDetailActivity.this, getString(R.string.name_not_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (newName.length() > 64) {
                    Toast.makeText(HSNewImageDetailActivity.this, R.string.tip_rename, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (RegexUtil.isReName(newName)) {
                    Toast.makeText(HSNewImageDetailActivity.this, getString(R.string.name_tip) + RegexUtil.rename, Toast.LENGTH_SHORT).show();
                    return;
                }
                // substring(0, 1) is safe here because an empty name was rejected above.
                if (newName.substring(0, 1).equals(".")) {
                    Toast.makeText(HSNewImageDetailActivity.this, getString(R.string.rename_no_point), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (device == R.string.h100) {
                    HSFileItem fileItem = itemForOperations.get(position).getFileItem();
                    if (fileItem == null) return;
                    // Compares the new name with the current name without its extension, since the
                    // extension is re-added; entering the same base name shows a toast and sends
                    // no request.
                    String originName = FileUtil.getFileNameNoEx(fileItem.getFileName());
                    if (originName.equals(newName)) {
                        Toast.makeText(HSNewImageDetailActivity.this, getString(R.string.rename_file_fail_tip), Toast.LENGTH_SHORT).show();
                    } else {
                        if (h100saveGateway != null && h100saveGateway.length() > 0) {
                            Map headParams = new HashMap();
                            headParams.put("access_token", h100AccessToken);
                            headParams.put("action", "rename");
                            String oldPath = fileItem.getFilePath();
                            // Keeps the folder and the old extension. Example: "/a/b/old.jpg"
                            // renamed to "trip" becomes "/a/b/trip.jpg"; both paths are then
                            // URL-encoded.
                            String extname = oldPath.substring(oldPath.lastIndexOf(".") + 1, oldPath.length());
                            String newPath = null;
                            try {
                                newPath = URLEncoder.encode(oldPath.substring(0, oldPath.lastIndexOf("/") + 1) + newName + "." + extname, "UTF-8");
                                oldPath = URLEncoder.encode(oldPath, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            headParams.put("old_name", oldPath);
                            headParams.put("new_name", newPath);


                            HSH100OKHttp.getInstance().get(HSNewImageDetailActivity.this, h100saveGateway +
                                    "/rest/1.0" + "/file", headParams, new JsonResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, JSONObject response) {
                                    Log.d("jwfrename", "onSuccess: " + response.toString());
                                    // A "code" key in the reply means an error, and only -2009
                                    // shows a toast. A reply without "code" counts as success: the
                                    // title, path and name of the item are updated in place and
                                    // the result is set to RESULT_OK.
                                    if (response.has("code")) {
                                        try {
                                            int status = (int) response.get("code");
                                            if(status == -2009){
                                                Toast.makeText(HSNewImageDetailActivity.this, getString(R.string.rename_file_fail), Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Toast.makeText(HSNewImageDetailActivity.this, getString(R.string.rename_file_success), Toast.LENGTH_SHORT).show();
                                        isOperate = true;
                                        resultCode = -1;
                                        setResult(RESULT_OK);
                                        isRefresh = true;
                                        tvTitle.setText(newName + "." + extname);
                                        HSFileItem renamedItem = itemForOperations.get(position).getFileItem();
                                        if (renamedItem == null) return;
                                        String path = renamedItem.getFilePath();
                                        renamedItem.setFilePath(path.substring(0, path.lastIndexOf("/") + 1) + newName + "." + extname);
                                        renamedItem.setFileName(newName + "." + extname);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String error_msg) {
                                    Log.d("jwfrename", "onFailure: statusCode" + statusCode + "error_msg" + error_msg.toString());
                                    if (statusCode == -1004) {
                                        HSH100Util.responseFailureProc(HSNewImageDetailActivity.this, statusCode);
                                    } else {
                                        Toast.makeText(HSNewImageDetailActivity.this, getString(R.string.rename_file_fail), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                }
                builder.closeSoftInput();
                builder.dismiss();
                builder = null;
            }
        });
        builder.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.closeSoftInput();
                builder.dismiss();
                builder = null;
            }
        });
    }

    /**
     * 图片选择
     *
     * @param type 操作类型
     */
    private void goActivity(HSFileManager.FileOperationType type) {
        if (device == R.string.h100) {
            HSApplication.getInstance().addFileItem(itemForOperations.get(position));
        }
        ToolUtils.gotoFileSelectLocation(HSNewImageDetailActivity.this, HSApplication.mDeiviceList, currentItem, null, isRefresh, type, 1);
    }

    /**
     * copy file
     *
     * @param oldPath 源文件路径
     * @param newPath 目标文件路径
     */
    public int copyFile(String oldPath, String newPath) {
        try {
            InputStream inStream = new FileInputStream(oldPath); //读入原文件
            OutputStream fs = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, length);
            }
            inStream.close();
            fs.close();
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    /**
     * 删除文件
     *
     * @param fileItem 要删除的文件
     */
    private void deleteFile(final HSFileItem fileItem) {
        if (isBabyAlbum && !role.equals(fileItem.getPicUploader())) {
            ToastUtil.showShortToast(getString(R.string.baby_album_no_permission));
            return;
        }
        String h100Token = ToolUtils.getH100Token();
        String gateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        Map headParams = new HashMap();
        if (gateWay != null && gateWay.length() > 0) {
            String path = null;
            try {
                path = URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            headParams.put("access_token", h100Token);
            headParams.put("action", "get_info");
            headParams.put("path", path);
            HSH100OKHttp.getInstance().get(gateWay + "/rest/1.0" + "/file", headParams, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    int writeablestatue = response.optInt("writeable");
                    int doublebackupstatue = response.optInt("double_backup_status");
                    if (writeablestatue == 0) {
                        Toast.makeText(HSNewImageDetailActivity.this, getString(R.string.protect_file_cannot_delete_one_tip), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (doublebackupstatue == 0 || doublebackupstatue == 1) {
                        //允许被删除
                    } else {
                        Toast.makeText(HSNewImageDetailActivity.this, getString(R.string.protect_file_cannot_delete_one_tip), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mHandler.sendEmptyMessage(PROTECT_FILE_STATUE_DELETE);
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    Toast.makeText(HSNewImageDetailActivity.this, getString(R.string.delete_fail), Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    /**
     * Offers a real delete from the device on the button labelled delete, and removal from this
     * album on the button labelled remove; the dialog can be dismissed without either.
     */
    private void showDeleteAlbumDialog(final HSFileItem fileItem) {
        CustomDialog.Builder builder = new CustomDialog.Builder(HSNewImageDetailActivity.this);
        builder.setTitle("");
        builder.setMessage(getString(R.string.del_toast));
        builder.setNegativeButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteFile(fileItem);//删除操作
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.remove), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doH100Remove(fileItem);
                dialog.dismiss();
            }
        });
        builder.setCancleAble(true);
        builder.create().show();
    }

    /**
     * Applies the same uploader check as deleteFile before asking to confirm removal from the
     * album.
     */
    private void showRemoveAlbumDialog(final HSFileItem fileItem) {
        if (isBabyAlbum && !role.equals(fileItem.getPicUploader())) {
            ToastUtil.showShortToast(getString(R.string.baby_album_no_permission));
            return;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(HSNewImageDetailActivity.this);
        builder.setTitle("");
        builder.setMessage(getString(R.string.remove_file_tip));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doH100Remove(fileItem);
                dialog.dismiss();
            }
        });
        builder.setCancleAble(true);
        builder.create().show();
    }

    /**
     * Sends a JSON body holding one URL-encoded path in path_list, with album_id in the
     * parameters; baby albums use the shared-album action. On code 0 the list and position change
     * as after a delete. A missing "code" throws a JSONException, which is caught; a non-zero code
     * shows nothing.
     */
    private void doH100Remove(HSFileItem fileItem) {
        AlbumOperateBean albumOperateBean = convertToBean(fileItem);
        Type type = new TypeToken<AlbumOperateBean>() {
        }.getType();
        Gson gson = new Gson();
        String rb = gson.toJson(albumOperateBean, type);
        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String accessToken = ToolUtils.getH100Token();
        // With no gateway it returns before any request, so nothing changes.
        if (TextUtils.isEmpty(saveGateway)) {
            return;
        }
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("access_token", accessToken);
        headParams.put("album_id", albumId);
        if (isBabyAlbum) {
            headParams.put("action", "remove_from_share_album");
        } else {
            headParams.put("action", "remove_from_album");
        }
        HSH100OKHttp.getInstance().post(this, saveGateway + "/rest/1.1" + "/album", headParams, rb, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int code = (int) response.get("code");
                    if (code == 0) {
                        isOperate = true;
                        resultCode = -1;
                        itemForOperations.remove(position);
                        if (itemForOperations.size() == 0) {//相册为空
                            setResult(RESULT_OK);
                            finish();
                        } else if (position == itemForOperations.size()) {
                            position--;
                            setFileName();
                            viewPagerAdapter.notifyDataSetChanged();
                            updateCurrentImageView(position);
                        } else if (position >= 0 && position < itemForOperations.size()) {
                            setFileName();
                            viewPagerAdapter.notifyDataSetChanged();
                            updateCurrentImageView(position);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e("lvjinhui", error_msg);
            }
        });
    }

    /**
     * Adds to the list returned by getPath_list, so the bean must give a non-null list at
     * construction; an encoding failure leaves that entry's path unset.
     */
    private AlbumOperateBean convertToBean(HSFileItem fileItem) {
        AlbumOperateBean albumOperateBean = new AlbumOperateBean();
        AlbumOperateBean.PathListBean pathListBean = new AlbumOperateBean.PathListBean();
        try {
            pathListBean.setPath(URLEncoder.encode(fileItem.getFilePath(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        albumOperateBean.getPath_list().add(pathListBean);
        return albumOperateBean;
    }


    /**
     * Receives a Bundle posted on the default EventBus by the cast screen and moves the pager to
     * its position. Any Bundle posted on that bus reaches this method, and a missing key reads as
     * 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getCastScreenFile(Bundle bundle) {
        int position = bundle.getInt("position");
        if (position != this.position) {
            this.position = position;
            mViewPager.setCurrentItem(this.position);
        }
    }


    /**
     * 准备回给上一个页面的RequestCode
     */
    private void prepareResultCode() {
        if (!isSearch) {
            if (resultCode == -200) resultCode = 100001;
            doFinish();
        } else {
            if (isOperate) {
                setResult(RESULT_OK);
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * 收藏信息接口
     */
    private void imgCollect(final String mode) {
        if (h100saveGateway == null || h100saveGateway.length() == 0) {
            return;
        }
        HSFileItem fileItem = itemForOperations.get(position).getFileItem();
        fileItem.setIsCollect(Integer.parseInt(mode));
        String path = null;
        try {
            path = URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Map headParams = new HashMap();
        headParams.put("access_token", h100AccessToken);
        headParams.put("action", "set_pic_collect_mode");
        headParams.put("path", path);
        headParams.put("mode", mode);
        HSH100OKHttp.getInstance().get(h100saveGateway + "/rest/1.1" + "/album", headParams, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                collect.setClickable(true);
                if (response.has("code")) {
                    try {
                        if ("0".equals(response.getString("code"))) {
                            isOperate = true;
                            resultCode = -1;
                            //收藏和取消收藏
                            if ("1".equals(mode)) {
                                imgCollect.setImageResource(R.mipmap.pre_collect_che);
                                fileItem.setIsCollect(1);
                            } else {
                                imgCollect.setImageResource(R.mipmap.pre_collect_def);
                                fileItem.setIsCollect(0);
                                if ("3".equals(albumId) && itemForOperations.size() > 0) {
                                    itemForOperations.remove(position);
                                    if (itemForOperations.size() == 0) {//收藏夹为空
                                        setResult(RESULT_OK);
                                        finish();
                                    } else if (position == itemForOperations.size()) {
                                        position--;
                                        setFileName();
                                        viewPagerAdapter.notifyDataSetChanged();
                                        updateCurrentImageView(position);
                                    } else if (position >= 0 && position < itemForOperations.size()) {
                                        setFileName();
                                        viewPagerAdapter.notifyDataSetChanged();
                                        updateCurrentImageView(position);
                                    }
                                }
                            }
                        } else {
                            ToastUtil.showLongToast(R.string.operation_fail);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                collect.setClickable(true);
            }
        });
    }

    /**
     * 分享图片的时候弹出dialog
     */
    private void showSharePicDialog(final HSFileItem fileItem, final String fileurl, final String fileName) {
        sharePicDialog = new HSSharePicDialog(this, fileName);
        sharePicDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消下载图片
                isShare = false;
                isCancelPicShare = true;
                HSOkHttp.getInstance().cancel(HSNewImageDetailActivity.this);
                sharePicDialog.dismiss();
            }
        });
        sharePicDialog.setRetryBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新下载
                sharePicDialog.showReDownload();
                downloadPicToShare(fileItem, fileurl, fileName);
            }
        });
        sharePicDialog.show();
    }

    /**
     * Saves under FILE_CACHE/sn/userName followed by the file's parent folder. For
     * "/drives/a/b.jpg" the parent is "/drives/a", so the folder is FILE_CACHE + "/" + sn + "/" +
     * userName + "//drives/a". An old file with the item's name is deleted first. Progress is
     * clamped to 0–100, finish posts 101, and the path goes to SharePicToOther.
     */
    public void downloadPicToShare(final HSFileItem fileItem, String url, final String fileName) {
        String sn = HSDeviceInfo.CURRENT_SN;
        HSDeviceBean bean = HSDeviceManager.getInstance().getDeviceBySn(sn);
        String userName = "";
        if (bean != null) {
            userName = bean.getUserName();
        }

        String saveDir = fileItem.getFilePath().substring(0, fileItem.getFilePath().lastIndexOf("/"));
        saveDir = HSApplication.FILE_CACHE + "/" + sn + "/" + userName + "/" + saveDir;

        final File dir = new File(saveDir + "/" + fileItem.getFileName());
        if (dir.exists()) {
            dir.delete();
        }

        HSOkHttp.getInstance().download(HSNewImageDetailActivity.this, url, saveDir, fileName,
                new DownloadResponseHandler() {
                    @Override
                    public void onFinish(final File downloadFile) {
                        if (isCancelPicShare) {
                            return;
                        }
                        HSFileCacheManager.getInstance().onDownloadFinish(fileItem, downloadFile);
                        Message message = new Message();
                        message.what = SHAREPIC;
                        message.arg1 = 101;
                        mHandler.sendMessage(message);
                        SharePicToOther(downloadFile.getAbsolutePath());
                    }

                    @Override
                    public void onProgress(long progress, long total) {
                        if (isCancelPicShare) {
                            return;
                        }
                        int progreesValue = Math.round(progress / (float) total * 100);
                        if (progreesValue < 0) {
                            progreesValue = 0;
                        } else if (progreesValue > 100) {
                            progreesValue = 100;
                        }
                        Message message = new Message();
                        message.what = SHAREPIC;
                        message.arg1 = progreesValue;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onProgressWithSpeed(long progress, long total, long speed) {

                    }

                    @Override
                    public void onFailure(String error_msg) {
                        if (isCancelPicShare) {
                            return;
                        }
                        isShare = false;
                        Message message = new Message();
                        message.what = SHAREPIC;
                        message.arg1 = -1;
                        mHandler.sendMessage(message);
                        Log.e("download", "onFailure: " + error_msg.toString());
                        ToastUtil.showShortToast(getString(R.string.download_fail));
                    }
                });
    }

    /**
     * 分享图片到其他地方
     */

    public void SharePicToOther(String pathname) {
        if (isShare) {
            FileUtil.getMimeType(pathname);
            ArrayList<String> pathLists = new ArrayList<>();
            pathLists.add(pathname);
            startActivity(Intent.createChooser(ShareImageUtil.makeShareIntent(pathLists), getString(R.string.share)));
            isShare = false;
        }
    }

    /**
     * URLs of completed original downloads and the page indexes with a download still running;
     * both are created in onCreate.
     */
    private List<String> downloadpaths;
    private List<Integer> downloadpositions;


    public String getExtraName() {
        return extraName;
    }

    public void setExtraName(String extraName) {
        this.extraName = extraName;
    }


    /**
     * Ignores messages once the activity is finishing. For original-image progress, -1 restores
     * the show button, progress text changes only for the page that started the download, and 101
     * hides both overlays. Share messages update sharePicDialog only while it is showing. The two
     * permission codes open the delete or rename dialog.
     */
    @Override
    public void handlerMessage(Message msg) {
        if (isFinishing()) {
            return;
        }
        switch (msg.what) {
            case REFRESH_PROGRESS:
                if (msg.arg1 == -1) {
                    isCancel = false;
                    rlShowPic.setVisibility(View.VISIBLE);
                    rlDownloadPic.setVisibility(View.GONE);
                } else {
                    int currentPosition = msg.arg2;
                    int progressValue = msg.arg1;
                    // Example: a download starts on page 3 and the user moves to page 4; messages
                    // with arg2 = 3 no longer change the button text, but 101 still hides both
                    // overlays.
                    if (currentPosition == position && progressValue > 0) {
                        btnDownloadPic.setText(String.valueOf(progressValue) + " %");
                    }
                    if (progressValue == 101) {
                        isCancel = false;
                        rlDownloadPic.setVisibility(View.GONE);
                        rlShowPic.setVisibility(View.GONE);
                    }
                }
                break;
            case SHAREPIC:
                int progreesValue = msg.arg1;
                if (progreesValue == -1) {
                    if (sharePicDialog.isShowing()) {
                        sharePicDialog.downloadError();
                    }
                } else if (progreesValue == 101) {
                    if (sharePicDialog.isShowing()) {
                        sharePicDialog.dismiss();
                    }
                } else {
                    if (sharePicDialog.isShowing()) {
                        sharePicDialog.updateDownloadProgress(progreesValue);
                    }
                }
                break;
            case PROTECT_FILE_STATUE_DELETE:
                deleteH100BigImageFile();
                break;
            case PROTECT_FILE_STATUE_RENAME:
                rename(device);
                break;
        }
    }

    /**
     * Releases what onCreate and later actions set up: the cast session if one was started, the
     * GIF animator, the rotation observer, the app-wide path list and the EventBus registration.
     */
    @Override
    protected void onDestroy() {
        if (isInitCastScreen) {
            destroy();
        }
        if (SSIVUtil.GifTarget.animator != null) {
            SSIVUtil.GifTarget.animator.cancel();
        }
        super.onDestroy();
        getContentResolver().unregisterContentObserver(rotationObserver);
        HSApplication.getInstance().clearPathList();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onTopBarClickLeft() {
        isShare = false;
        prepareResultCode();
    }

    /**
     * Deletes the original-image cache folder before the return transition, so downloads made on
     * this screen are gone when it closes.
     */
    private void doFinish() {
        FileUtil.deleteDirectory(downloadDir);
        ActivityCompat.finishAfterTransition(this);
    }

    /**
     * Returns the final page index, so the caller can scroll its grid, plus is_anim. is_anim is
     * true only if the current page's image view exists and is not tagged "NO_ANIM". setResult
     * runs before super so the caller receives this intent.
     */
    @Override
    public void finishAfterTransition() {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        List<HSFileItemForOperation> paths = pathsForTag;
        boolean isAnim = false;
        if (pathsForTag != null && position < pathsForTag.size()) {
            ViewGroup childView = (ViewGroup) mViewPager.findViewWithTag(paths.get(position));
            if (childView != null) {
                View imgView = childView.findViewById(R.id.touch_image);
                if (imgView != null && !"NO_ANIM".equals((String) imgView.getTag(R.id.is_anim))) {
                    isAnim = true;
                }
            }
        }

        intent.putExtra("is_anim", isAnim);
        setResult(resultCode, intent);
        super.finishAfterTransition();
    }

    /**
     * Back runs prepareResultCode, which sets the result and starts finishing, and then the
     * default key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            prepareResultCode();
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * H100 only. Items whose picOrVid is "1" ask the album endpoint for video info with album_id;
     * other items ask the file endpoint for picture info, adding album_id only when picOrVid is
     * "0". Video failures still show basic info; picture failures, or replies that do not parse,
     * show the error layout.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public void getInfor() {
        KLog.e("getInfo", "获取文件详细信息：" + device);
        if (device == R.string.h100) {
            final HSFileItem fileItem = itemForOperations.get(position).getFileItem();
            if (fileItem == null) {
                return;
            }
            KLog.e("getInfo", "获取文件详细信息：" + fileItem.getFileName());
            final String pathH100 = fileItem.getFilePath();
            final String nameH100 = pathH100.substring(pathH100.lastIndexOf("/") + 1, pathH100.length());
            Log.d("jwfrenametest", "goActivity copy: nameH100 " + nameH100 + "   pathW100  " + pathH100);
            String h100Token = ToolUtils.getH100Token();
            String gateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            Map headParams = new HashMap();
            if (gateWay != null && gateWay.length() > 0) {
                String path = null;
                try {
                    path = URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                headParams.put("access_token", h100Token);
                headParams.put("path", path);
                if ("1".equals(fileItem.getPicOrVid())) {//视频信息
                    headParams.put("action", "get_movie_information");
                    headParams.put("album_id", albumId);
                    HSH100OKHttp.getInstance().get(gateWay + "/rest/1.1" + "/album", headParams, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            try {
                                String relation = response.getString("relation");
                                showVideoInformation(fileItem, relation, pathH100, nameH100);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showVideoInformation(fileItem, null, pathH100, nameH100);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            KLog.e("videoInformation", error_msg);
                            showVideoInformation(fileItem, null, pathH100, nameH100);
                        }
                    });
                } else {//图片信息
                    headParams.put("action", "get_picture_information");
                    if ("0".equals(fileItem.getPicOrVid())) {
                        headParams.put("album_id", albumId);
                    }
                    HSH100OKHttp.getInstance().get(gateWay + "/rest/1.1" + "/file", headParams, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            try {
                                String jsonString = response.toString();
                                HSImageInfoBean imageInfoBean = new Gson().fromJson(jsonString, HSImageInfoBean.class);
                                String mTime = ToolUtils.paserStimeToYMD(imageInfoBean.getMtime(), "yyyy-MM-dd HH:mm");
                                if (!ToolUtils.isEmpty(imageInfoBean.getDate())) {
                                    // Cuts the date at its last colon, dropping the final field:
                                    // "12:30:45" becomes "12:30". A date without a colon makes
                                    // substring throw, and the catch below shows the error layout.
                                    imageInfoBean.setDate(imageInfoBean.getDate().substring(0, imageInfoBean.getDate().lastIndexOf(":")));
                                }
                                showDetaiMessage(fileItem, imageInfoBean, pathH100, nameH100, mTime, false);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                showDetaiMessage(fileItem, null, pathH100, nameH100, null, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                                showDetaiMessage(fileItem, null, pathH100, nameH100, null, true);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            HSH100Util.responseFailureProc(HSNewImageDetailActivity.this, statusCode);
                            showDetaiMessage(fileItem, null, pathH100, nameH100, null, true);
                        }
                    });
                }
            }
        }
    }

    /**
     * Result 2 from the cast screen moves the pager to the page it returns, with the current page
     * as default. Request 3333 comes from the no-Wi-Fi dialog's settings button; on RESULT_OK the
     * current item is queued into OFFLINE_SPACE.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onActivityResult(int requestCode, int resultCode1, Intent data) {
        super.onActivityResult(requestCode, resultCode1, data);
        if (requestCode == REQUEST_CAST_SCREEN) {
            if (resultCode1 == 2) {
                int position = data.getIntExtra("position", this.position);
                if (position != this.position) {
                    this.position = position;
                    mViewPager.setCurrentItem(this.position);
                }
            }
            return;
        } else if (requestCode == 3333) {
            if (resultCode1 == RESULT_OK) {
                List<HSFileItemForOperation> operations = new ArrayList<>();
                HSFileItemForOperation fileItemForOperation = new HSFileItemForOperation();
                HSFileItem fileItem = itemForOperations.get(position).getFileItem();
                fileItemForOperation.setFileItem(fileItem);
                operations.add(fileItemForOperation);
                h100DownloadToMobile(HSNewImageDetailActivity.this, operations, HSApplication.OFFLINE_SPACE);
            }
            return;
        }
        if (resultCode1 == RESULT_OK) {
            return;
        }
    }


    /**
     * 下载存储空间是否足够
     *
     * @param length 下载文件的大小，单位字节
     */
    public static boolean isHasSpace(Context context, final long length) {
        String path = Environment.getExternalStorageDirectory().getPath();
        // 获取sd卡可用空间
        long sdAvailble = FileUtil.getSdAvailableSize(path);
        if (sdAvailble < length) {
            new CustomDialog.Builder(context)
                    .setTitle(context.getString(R.string.copy_fail_no_free))
                    .setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * download file
     *
     * @param list     要下载的文件
     * @param savePath 保存路径
     */
    public void h100DownloadToMobile(Context mContext, List<HSFileItemForOperation> list, String savePath) {
        boolean isH100WifiFile = SharedPreferencesUtil.getInstance().isH100WifiUploadAndDownload();
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (isH100WifiFile) {//仅在WiFi下传输
            if (networkInfo != null) {
                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        //移动网络,弹出提示框
                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                        builder.setTitle(mContext.getString(R.string.tip));
                        builder.setMessage(mContext.getString(R.string.no_wifi_tip1));
                        builder.setPositiveButton(mContext.getString(R.string.go_setting), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivityForResult(new Intent(mContext, HSHardwareAndDeviceActivity.class), 3333);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        //wifi,直接下载文件
                        new HSH100DBTransferDownloadManager().saveData(mContext, list, savePath);
                        ToastUtil.showShortToast(R.string.add_task_tip);
                        break;
                }
            }
        } else {
            if (networkInfo != null) {
                new HSH100DBTransferDownloadManager().saveData(mContext, list, savePath);
                ToastUtil.showShortToast(R.string.add_task_tip);
            }
        }
    }

    /**
     * Stops the running share helper and drops it, so a later share builds a new one.
     */
    public void stop() {
        if (shareImageUtil != null) {
            shareImageUtil.stop();
            shareImageUtil = null;
        }
    }

}
