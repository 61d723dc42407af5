/*
 * Shows a swipeable strip of picture thumbnails while casting the selected picture to a DLNA
 * renderer through the inherited playFile and stop calls. Intent extras give the start position, a
 * source selector and the baby-album flag, and the picture lists come from HSApplication. For a
 * baby album, MixedDataFilterUtil loads data asynchronously and reports through EventBus; the
 * pager and the first cast are set up only when that report arrives. Page swipes and the slideshow
 * timer both end in changePic, which builds a gateway download URL and sends it to the renderer,
 * while isRequest stops cast requests from overlapping. Exiting stops playback, clears the
 * selected device, posts the current position on EventBus and finishes.
 */
package com.jalvora.histor.dlna.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.dlna.control.callback.ControlCallback;
import com.jalvora.histor.dlna.entity.IResponse;
import com.jalvora.histor.dlna.service.manager.ClingManager;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategoryData;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategoryDataListener;
import com.jalvora.histor.filesmodel.h100i.remote.HSReqLocCalculator;
import com.jalvora.histor.h100.CachePolicy.HSLoadCachePolicy;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.ui.view.CustomPicViewPager;
import com.jalvora.histor.utils.BabyAlbumDataFilterUtil;
import com.jalvora.histor.utils.HSWIFIUtil;
import com.jalvora.histor.utils.HdmiCastUtil;
import com.jalvora.histor.utils.MixedDataFilterUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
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

public class HSDlnaImageActivity extends HSCastScreenListActivity {


    private static final String tag = "zyqdf";
    private static final String leakTag = "leakTag";
    private AnimationDrawable animation;
    private ImageView ivLoad;
    private RelativeLayout rl_load;
    private RelativeLayout rl_content;
    private NetworkConnectChangedReceiver mReceiver;

    private ImageView ivBack;
    private TextView tvTitle;

    /**
     * Index of the picture being cast and shown, into whichever list is active (paths,
     * itemForOperations or imageOfBabyAlbum); page selection, the slideshow tick and baby-album
     * load events all rewrite it.
     */
    private int position = 0;
    /**
     * Data-source selector read from the intent: 0 takes titles and URLs from paths, 1 takes them
     * from file items; any other value leaves the title null and the path empty.
     */
    private int index;

    /**
     * Value of position before the latest page change; getPicPosition returns it when it cannot
     * match a baby-album picture.
     */
    private int prePos = 0;

    private List<HSFileItemForOperation> itemForOperations;
    private List<String> paths;
    private String h100AccessToken;
    private String h100saveGateway;


    private Button mBtnPpt;
    private ImageView mBtnExit;
    private ImageView mBtnChangeDevice;
    private CustomPicViewPager mViewPager;


    private FrameLayout mViewPagerContainer;
    private View mViewPageBg;

    /**
     * Read from the intent only when isBabyAlbum is set, and passed to MixedDataFilterUtil and
     * HSCategoryData.
     */
    private String albumId = null;
    private boolean isBabyAlbum;//是否是宝宝相册的图片

    /**
     * True while the loading overlay is up; clickListener ignores every click while it is set.
     */
    private boolean load;

    /**
     * Slideshow state, switched on by pptPlay and off by stopTimeTask; onPageSelected restarts the
     * timer when it is set, so a manual swipe resets the countdown.
     */
    private boolean mIsAutoPlay = false;

    private Timer timer;
    /**
     * Used as both the first delay and the repeat period of the slideshow timer, in milliseconds.
     */
    private final int PLAY_TIME = 5 * 1000;
    /**
     * Set while a cast request is in flight and cleared in both callbacks; CastPlayPic and the
     * slideshow tick do nothing while it is true.
     */
    private boolean isRequest = false;
    private BabyAlbumDataFilterUtil mBabyAlbumDataFilterUtil;
    /**
     * Filtered list from mixedDataFilterUtil; in baby-album mode the adapter count, titles and
     * URLs all index into it, except at the bench positions.
     */
    private List<HSFileItemForOperation> imageOfBabyAlbum;

    /**
     * Positions reported by mixedDataFilterUtil.getBenchList(); getBenchPos copies them into the
     * three fields below, where -1 means none. No file item is looked up at those positions, and
     * selecting one triggers a load.
     */
    private List<Integer> BenchList = new ArrayList<>();
    private MixedDataFilterUtil mixedDataFilterUtil;
    private int LeftBench = -1;
    private int RightBench = -1;
    private int Bench = -1;
    /**
     * Created on the first non-baby load in loadCurrentData and reused by every later load,
     * together with categoryData.
     */
    private HSReqLocCalculator reqLocCalculator;
    private HSCategoryData categoryData = null;
    private ArrayList<HSFrameListBean> mFrameList;

    /**
     * Created with the activity, so the adapter exists before initViewPager attaches it and before
     * any EventBus refresh arrives.
     */
    private MyPagerAdapter myPagerAdapter = new MyPagerAdapter();

    @Override
    public void onTopBarClickLeft() {
        showExitDialog();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_castscreen_picture);
        // The receiver and the EventBus subscription are both undone in onDestroy. EventBus is
        // registered before mixedDataFilterUtil.initData so that its DataChangedMessage is not
        // missed.
        registerNetWorkReceiver();
        EventBus.getDefault().register(this);
        audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // initData must run before initView, because initView branches on isBabyAlbum.
        initData();
        initView();

        // Non-baby lists are already filled, so casting starts at once; the baby-album branch
        // waits for getBabyAlbumPic.
        if (!isBabyAlbum) {
            initPlay();
        } else {
            mixedDataFilterUtil = new MixedDataFilterUtil(this, itemForOperations, mFrameList, HSModeType.TimeMode.getModeType(), albumId);
            mixedDataFilterUtil.setAimType("0");
            // The overlay stays up until getBabyAlbumPic calls loadFinish.
            loadStart();
            mixedDataFilterUtil.initData(position);
        }

    }

    /**
     * Casts the picture at position and updates the title. It does not show the overlay itself; it
     * only hides it when either callback returns.
     */
    private void initPlay() {
        final int picIndex = position;
        setFileName(picIndex);
        // Set before playFile so that a slideshow tick fired during the request skips its turn.
        isRequest = true;
        playFile(getPath(picIndex), new ControlCallback() {
            @Override
            public void success(IResponse response) {
                KLog.e("DLNA image success");
                loadFinish();
                isRequest = false;
            }

            @Override
            public void fail(IResponse response) {
                KLog.e("DLNA image fail");
                loadFinish();
                isRequest = false;

            }
        });
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        rl_load = (RelativeLayout) this.findViewById(R.id.rl_load);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivLoad = (ImageView) this.findViewById(R.id.iv_load);
        rl_content = (RelativeLayout) this.findViewById(R.id.rl_content);

        mBtnPpt = (Button) findViewById(R.id.ppt_play);
        mBtnExit = (ImageView) findViewById(R.id.btn_exit);
        mBtnChangeDevice = (ImageView) findViewById(R.id.btn_change_device);

        mBtnPpt.setOnClickListener(clickListener); // 幻灯片播放
        mBtnExit.setOnClickListener(clickListener); // 退出投屏
        mBtnChangeDevice.setOnClickListener(clickListener); // 切换播放设备

        ivBack.setOnClickListener(clickListener);

        mViewPager = (CustomPicViewPager) findViewById(R.id.class_honor_vp);
        mViewPagerContainer = (FrameLayout) findViewById(R.id.view_page_container);
        mViewPageBg = findViewById(R.id.view_page_bg);

        // For a baby album the adapter would count 0 items at this point, so getBabyAlbumPic
        // attaches it once data has arrived.
        if (!isBabyAlbum) {
            initViewPager();
        }

    }


    /**
     * Attaches the adapter and the listener and jumps to position; in baby-album mode it is called
     * from the init-finished event.
     */
    private void initViewPager() {
        // With clipping off, neighbouring pages can draw outside the pager's bounds, so they peek
        // beside the current page at the sizes RotationPageTransformer sets.
        mViewPager.setClipChildren(false);
        mViewPagerContainer.setClipChildren(false);
        mViewPager.setAdapter(myPagerAdapter);

        mViewPager.setPageTransformer(true, new RotationPageTransformer());
        // Keeps up to three pages alive on each side, so peeking neighbours are not rebuilt on
        // every swipe.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setPageMargin(105);

        // The jump is made before the listener is added, so it does not reach onPageSelected and
        // does not cast the picture a second time.
        mViewPager.setCurrentItem(this.position);
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        prePos = this.position;

        // Touches on the container, including the margins where neighbouring pages show, are
        // forwarded to the pager so swipes there scroll it.
        mViewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mViewPager.dispatchTouchEvent(event);
            }
        });

    }

    /**
     * Fetches more data when the newly selected page needs it. In baby-album mode a load happens
     * only on a bench position; in the other mode it happens only when the item at index has no
     * file item yet, through HSCategoryData.
     */
    private void loadCurrentData(int index) {
        if (isBabyAlbum) {
            if (index == LeftBench) {
                loadStart();
                mixedDataFilterUtil.loadDataInBenchFromRightToLeft(index);
            } else if (index == RightBench) {
                loadStart();
                mixedDataFilterUtil.loadDataInBenchFromLeftToRight(index);
            } else if (index == Bench) {
                // onPageSelected calls this before it updates position, so position still holds
                // the previous page and the comparison gives the swipe direction. For example,
                // position 4 and bench 5 loads left to right, and an index equal to position loads
                // nothing.
                if (index > position) {
                    loadStart();
                    mixedDataFilterUtil.loadDataInBenchFromLeftToRight(index);
                } else if (index < position) {
                    loadStart();
                    mixedDataFilterUtil.loadDataInBenchFromRightToLeft(index);
                }
            }
        } else {
            // Entries that already have a file item need no request, so the method stops here.
            if (itemForOperations.get(index) != null && itemForOperations.get(index).getFileItem() != null) {
                return;
            }

            HSFileManager.FileTypeFilter fileTypeFilter = albumId != null ? HSFileManager.FileTypeFilter.H_ALBUM : HSFileManager.FileTypeFilter.H_PICTURE;

            int sortType = HSModeType.TimeMode.getModeType();
            if (reqLocCalculator == null) {
                reqLocCalculator = new HSReqLocCalculator(itemForOperations, mFrameList, sortType);
            }
            if (categoryData == null) {
                categoryData = new HSCategoryData(HSApplication.getContext(), reqLocCalculator, itemForOperations, mFrameList);
            }
            // Each call resets the parameters and the target position on the shared loader before
            // starting it again.
            categoryData.setParams(HSDeviceInfo.CURRENT_SN, fileTypeFilter, sortType, albumId)
                    .setPosition(index)
                    .register(new HSCategoryDataListener("") {
                        @Override
                        public void onProgress(int start, int loadSize) {
                            // Each progress step redraws the pages; getItemPosition returns
                            // POSITION_NONE, so the newly filled items appear.
                            myPagerAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFinish() {
                            KLog.e("xy10", "loadCurrentData onFinish");
                        }

                        @Override
                        public void onFailed() {
                        }
                    })
                    .start();

        }

    }

    /**
     * Expects intent extras to be present; getInt gives 0 when position or index is missing.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        position = bundle.getInt("position");
        index = bundle.getInt("index");
        isBabyAlbum = bundle.getBoolean("isBabyAlbum", false);
        if (isBabyAlbum) {
            albumId = bundle.getString("album_id", null);
        }
        // These list references are handed to the loaders in onCreate and loadCurrentData, and the
        // adapter and URL builders read the same references.
        itemForOperations = HSApplication.getInstance().getItemForOperations();
        paths = HSApplication.getInstance().getPathLists();
        mFrameList = HSApplication.getInstance().getmFrameList();
        // Cached for getPath; instantiateItem reads its own fresh copies for each thumbnail.
        h100AccessToken = ToolUtils.getH100Token();
        h100saveGateway = (String) SharedPreferencesUtil.getH100Param(HSDlnaImageActivity.this, "saveGateway", "");

    }


    @RequiresApi(api = 17)
    public void loadStart() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                load = true;
                rl_load.setVisibility(View.VISIBLE);
                // Clears the foreground image so that only the animated background shows.
                ivLoad.setImageResource(0);
                ivLoad.setBackgroundResource(R.drawable.loading);
                animation = (AnimationDrawable) ivLoad.getBackground();

                // If the animation is already running, the overlay is already up and the pager is
                // already disabled, so nothing more is needed.
                if (animation.isRunning()) {
                    return;
                }

                animation.start();
                mViewPager.setEnabled(false);
            }
        });

    }


    @RequiresApi(api = 17)
    public void loadFinish() {

        if (isFinishing() || isDestroyed()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                load = false;
                rl_load.setVisibility(View.GONE);
                if (animation != null && animation.isRunning()) {
                    animation.stop();
                }
                mViewPager.setEnabled(true);
            }
        });


    }

    /**
     * Builds the result bundle for the caller and the device picker. In baby-album mode it also
     * overwrites position with the matching itemForOperations index, so position changes meaning
     * after this call.
     */
    private Bundle getDataBundle() {
        if (isBabyAlbum) {
            position = getPicPosition();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putInt("index", index);
        return bundle;
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void showExitDialog() {

        HdmiCastUtil.showExitDialog(this,  new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                exitCastScreen();

                dialog.dismiss();

            }
        });
    }

    /**
     * stop is asynchronous, and its callbacks only call loadFinish, which returns early once the
     * activity is finishing. The device is cleared and the bundle is posted before finish, so the
     * caller receives the position on the way out.
     */
    private void exitCastScreen() {
        this.stop(new ControlCallback() {
            @Override
            public void success(IResponse response) {
                KLog.e("cym7", "stop dlna success");
                loadFinish();
            }

            @Override
            public void fail(IResponse response) {
                KLog.e("cym7", "stop dlna fail");
                loadFinish();
            }
        });
        ClingManager.getInstance().cleanSelectedDevice();
        EventBus.getDefault().post(getDataBundle());
        finish();
    }

    // playType 0 plays the next picture, any other value the previous one
    private void CastPlayPic(int playType) {
        if (isRequest) {
            return;
        }
        isRequest = true;
        final int picIndex;
        if (playType == 0) {
            if (position != itemForOperations.size() - 1)
                picIndex = position + 1;
            else
                picIndex = itemForOperations.size() - 1;
        } else {
            if ((position - 1) < 1)
                picIndex = 0;
            else
                picIndex = position - 1;
        }
        // setFileName touches a TextView, so it is posted to the UI thread in case this runs off
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setFileName(picIndex);
            }
        });
        playFile(getPath(picIndex), new ControlCallback() {
            @Override
            public void success(IResponse response) {
                KLog.e("DLNA image success");
                loadFinish();
                isRequest = false;
            }

            @Override
            public void fail(IResponse response) {
                KLog.e("DLNA image fail");
                loadFinish();
                isRequest = false;

            }
        });
    }

    /**
     * Unlike CastPlayPic, it sends the request without checking isRequest. When called from
     * onPageSelected the pager is already on index, so setCurrentItem does nothing. When called
     * from the timer, the next setCurrentItem reaches onPageSelected with position already equal
     * to the page, so the picture is not cast twice.
     */
    private void changePic(int index) {
        isRequest = true;
        position = index;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setFileName(position);
                mViewPager.setCurrentItem(position);
            }
        });
        playFile(getPath(position), new ControlCallback() {
            @Override
            public void success(IResponse response) {
                KLog.e("DLNA image success");
                loadFinish();
                isRequest = false;
            }

            @Override
            public void fail(IResponse response) {
                KLog.e("DLNA image fail");
                loadFinish();
                isRequest = false;

            }
        });
    }

    /**
     * With source 0 the title is the last path segment, for example "/DCIM/IMG_1.jpg" gives
     * "IMG_1.jpg". With source 1 it is the file item's name; a bench position or an index out of
     * range clears it. Any other source value sets a null title.
     */
    public void setFileName(int index) {
        String title = null;
        if (this.index == 0) {

            if (paths != null && index < paths.size()) {
                File file = new File(paths.get(index));
                title = file.getName();
            }

        } else if (this.index == 1) {
            HSFileItem mHSFileItem = null;
            if (isBabyAlbum) {
                if (index != LeftBench && index != RightBench && index != Bench) {
                    if (imageOfBabyAlbum != null && index < imageOfBabyAlbum.size()) {
                        mHSFileItem = imageOfBabyAlbum.get(index).getFileItem();
                    }
                }
            } else {
                if (itemForOperations != null && index < itemForOperations.size()) {
                    mHSFileItem = itemForOperations.get(index).getFileItem();
                }
            }


            if (mHSFileItem == null) {
                tvTitle.setText(null);
                return;
            }
            title = mHSFileItem.getFileName();
        }

        tvTitle.setText(title);

    }

    /**
     * Builds the download URL the renderer fetches: gateway + "/rest/1.0/file?access_token=" +
     * token + "&action=download&path=" + the encoded path. A bench position, an index out of range
     * or an item without a file item gives an empty path.
     */
    private String getPath(int index) {
        String path = null;
        String tempPath = "";
        if (this.index == 1) {
            HSFileItem mHSFileItem = null;
            if (isBabyAlbum) {
                if (index != LeftBench && index != RightBench && index != Bench) {
                    if (imageOfBabyAlbum != null && index < imageOfBabyAlbum.size())
                        mHSFileItem = imageOfBabyAlbum.get(index).getFileItem();
                }
            } else {
                if (itemForOperations != null && index < itemForOperations.size()) {
                    mHSFileItem = itemForOperations.get(index).getFileItem();
                }
            }

            if (mHSFileItem != null) {
                tempPath = mHSFileItem.getFilePath();
            }
            KLog.e("xy10", "imagePath:" + tempPath);
        } else if (this.index == 0) {
            if (paths != null && index < paths.size()) {
                tempPath = paths.get(index);
            }
            KLog.e("xy10", "imagePath:" + tempPath);
        }

        try {
            // URLEncoder escapes slashes and turns spaces into plus signs, for example "/DCIM/a
            // b.jpg" becomes "%2FDCIM%2Fa+b.jpg", so the whole path fits in one query value.
            path = URLEncoder.encode(tempPath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String mHttpUrl = h100saveGateway + "/rest/1.0/file?access_token=" + h100AccessToken + "&action=download" + "&" + "path=" + path;
        // the access token is left out of the log
        KLog.e("cym7", "imagePath:" + h100saveGateway + "/rest/1.0/file?action=download&path=" + path);
        return mHttpUrl;
    }

    /**
     * Does the same lookup as getPath but returns only the encoded path, which instantiateItem
     * puts into the thumbnail URL. Source 0 reads the application's path list again here instead
     * of the cached paths field.
     */
    private String getImagePath(int index) {
        String imagePath = null;
        String tempImagePath = "";
        if (this.index == 1) {
            HSFileItem mHSFileItem = null;
            if (isBabyAlbum) {
                if (index != LeftBench && index != RightBench && index != Bench) {
                    if (imageOfBabyAlbum != null && index < imageOfBabyAlbum.size())
                        mHSFileItem = imageOfBabyAlbum.get(index).getFileItem();
                }
            } else {
                if (itemForOperations != null && index < itemForOperations.size()) {
                    mHSFileItem = itemForOperations.get(index).getFileItem();
                }
            }

            if (mHSFileItem != null) {
                tempImagePath = mHSFileItem.getFilePath();
            }

            KLog.e("xy10", "imagePath:" + tempImagePath);
        } else if (this.index == 0) {
            tempImagePath = HSApplication.getInstance().getPathLists().get(index);
            KLog.e("xy10", "imagePath:" + tempImagePath);
        }

        try {
            imagePath = URLEncoder.encode(tempImagePath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return imagePath;
    }

    /**
     * Maps the current position in the baby album list back to the position in itemForOperations.
     */
    private int getPicPosition() {
        // Scans every file item and compares file paths; if several match, the last one wins. For
        // example, imageOfBabyAlbum[2] sharing a path with itemForOperations[7] gives 7. A bench
        // position or no match leaves prePos, and a missing list or out-of-range position returns
        // position unchanged.
        int picPosition = prePos;
        if (imageOfBabyAlbum != null && position < imageOfBabyAlbum.size() && itemForOperations != null) {
            for (int i = 0; i < itemForOperations.size(); i++) {
                if (itemForOperations.get(i).getFileItem() != null) {
                    if (position != LeftBench && position != RightBench && position != Bench
                            && imageOfBabyAlbum.get(position).getFileItem().getFilePath()
                            .equals(itemForOperations.get(i).getFileItem().getFilePath())) {
                        picPosition = i;
                    }
                }
            }
        } else {
            picPosition = position;
        }
        return picPosition;
    }


    /**
     * 幻灯片播放界面的点击事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // While the overlay is up, every button is ignored, including exit and back.
            if (load) {
                return;
            }

            switch (v.getId()) {
                case R.id.btn_change_device:
                    // Choosing another device needs Wi-Fi, so without it only the open-Wi-Fi
                    // dialog is shown.
                    if (!new HSWIFIUtil(HSDlnaImageActivity.this).isConnectWifi()) {
                        HdmiCastUtil.showOpenWifiDialog(HSDlnaImageActivity.this);
                        return;
                    }
                    // getDataBundle also rewrites position in baby-album mode, as described there.
                    showCastScreenDevices(HSDlnaImageActivity.this, "image", getDataBundle(), null);
                    break;
                case R.id.btn_exit:

                    exitCastScreen();

                    break;
                case R.id.ppt_play:
                    // The same button starts and stops the slideshow, depending on mIsAutoPlay.
                    if (mIsAutoPlay) {

                        stopTimeTask();
                    } else {

                        pptPlay();
                    }
                    break;

                case R.id.iv_back:
                    showExitDialog();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 接收事件
     *
     * @param dataRequestResult
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getBabyAlbumFile(BabyAlbumDataFilterUtil.DataRequestResult dataRequestResult) {

        // The overlay is hidden first, so it goes away whatever the result code is.
        loadFinish();
        int result = dataRequestResult.getResultCode();
        KLog.e("cym7", result);
        if (result == 0) {
            // Result 0 is the initial load: getNum gives the starting position, and the pager and
            // first cast are set up only now.
            position = dataRequestResult.getNum();
            imageOfBabyAlbum = mBabyAlbumDataFilterUtil.getFilteredData();
            KLog.e("cym7", position + " " + imageOfBabyAlbum.size());
            initViewPager();
            initPlay();
        } else if (result > 0) {
            if (dataRequestResult.isEnded()) {
                //边界标志
                if (dataRequestResult.getDirection() == 0) {
                    //左侧数据到达边界
                    KLog.e("cym7", "左侧数据到达边界");
                } else if (dataRequestResult.getDirection() == 1) {
                    //右侧数据到达边界
                    KLog.e("cym7", "右侧数据到达边界");
                }
            } else {
                // Items loaded on the left are inserted before the current picture, so position
                // shifts by their count; for example, position 3 with 5 added becomes 8.
                if (dataRequestResult.getDirection() == 0) {//左侧数据加载成功
                    int leftAddSize = dataRequestResult.getNum(); //向左加载了多少条数据
                    position = position + leftAddSize;
                    KLog.e("cym7", "宝宝相册左侧数据加载成功" + " pos:" + position + " leftaddsize:" + leftAddSize);
                } else if (dataRequestResult.getDirection() == 1) {//右侧数据加载成功
                    int rightAddSize = dataRequestResult.getNum(); //向右加载了多少条数据
                    KLog.e("cym7", "宝宝相册右侧数据加载成功" + " pos:" + position + " leftaddsize:" + rightAddSize);
                }
            }
        } else {
            if (dataRequestResult.getDirection() == 0) {
                KLog.e("cym7", "宝宝相册左侧数据加载失败");
            } else if (dataRequestResult.getDirection() == 1){
                KLog.e("cym7", "宝宝相册左侧数据加载失败");
            }
        }

        // Runs for every result, so pages are rebuilt against the new indexes.
        myPagerAdapter.notifyDataSetChanged();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getBabyAlbumPic(MixedDataFilterUtil.DataChangedMessage dataChangedMessage) {
        // Handles MixedDataFilterUtil's reports. There are three cases, decided by the static
        // helpers: the initial data is finished, a later load succeeded, or a load failed.
        KLog.i(tag, "changedPosition = " + dataChangedMessage.getChangedPostion() + " , changedSize = " + dataChangedMessage.getChangedSize());
        loadFinish();
        int changedPostion = dataChangedMessage.getChangedPostion();
        int changedSize = dataChangedMessage.getChangedSize();
        KLog.e("cym7", changedPostion + " " + changedSize);

        if (MixedDataFilterUtil.isDataInitFinished(dataChangedMessage)) {
            position = changedPostion;
            imageOfBabyAlbum = mixedDataFilterUtil.getFilteredData();
            KLog.e("cym7", position + " " + imageOfBabyAlbum.size());
            // The bench positions must be known before initViewPager and initPlay, because
            // setFileName, getPath and getFileItem skip them.
            getBenchPos();
            initViewPager();
            initPlay();
        } else if (MixedDataFilterUtil.isDataLoadSucceed(dataChangedMessage)) {
            getBenchPos();
            // An insertion at or before the current picture pushes it right; for example, position
            // 6 with 4 items inserted at 2 becomes 10. Insertions after it leave position as it
            // is.
            if (changedPostion <= position) {
                position = position + changedSize;
            }
            KLog.i(tag, "数据加载成功 ,新数据集合的总数为 " + imageOfBabyAlbum.size());
            myPagerAdapter.notifyDataSetChanged();
        } else if (MixedDataFilterUtil.isDataLoadFailed(dataChangedMessage)) {
            return;
        }
    }

    /**
     * 获取Bench的位置
     */
    public void getBenchPos() {
        // Replaces BenchList with the filter util's current list and derives LeftBench, RightBench
        // and Bench from it.
        BenchList = mixedDataFilterUtil.getBenchList();

        KLog.i(tag, "benchList.size() = " + BenchList.size());

        //筛选处理当前是否有bench,并赋值给LeftBench,Bench,RightBench
        switch (BenchList.size()) {
            case 0:
                Bench = RightBench = LeftBench = -1;
                KLog.i(tag, "0 bench");
                break;
            case 1:
                RightBench = LeftBench = -1;
                Bench = BenchList.get(0);
                KLog.i(tag, "1 bench" + ",benchPosition = " + Bench);
                break;
            case 2:
                Bench = -1;
                // Two entries are ordered regardless of list order; for example, [12, 3] gives
                // LeftBench 3 and RightBench 12.
                LeftBench = (BenchList.get(0) < BenchList.get(1)) ? BenchList.get(0) : BenchList.get(1);
                RightBench = (BenchList.get(0) > BenchList.get(1)) ? BenchList.get(0) : BenchList.get(1);
                KLog.i(tag, "2 benches" + ",benchPosition : " + LeftBench + " , " + RightBench);
                break;
            default:
                // With more than two entries, the three fields keep their previous values.
                KLog.e(tag, "出现了多于两个的bench" + ",benchList.size() = " + BenchList.size());
                break;
        }
        KLog.e("cym7" + LeftBench + " " + RightBench + " " + Bench);
    }

    /**
     * Pages show thumbnails for the same list that the cast position indexes into. getCount
     * follows the same source and baby-album choice as getPath and returns 0 while that list is
     * null.
     */
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            if (1 == index) {
                if (isBabyAlbum) {
                    if (imageOfBabyAlbum != null) {
                        return imageOfBabyAlbum.size();
                    }
                } else {
                    if (itemForOperations != null)
                        return itemForOperations.size();
                }

            } else {
                if (paths != null)
                    return paths.size();
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the ImageView itself as the page key, so identity comparison
            // is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(HSDlnaImageActivity.this);
            String accessToken = ToolUtils.getH100Token();
            String saveGateway = (String) SharedPreferencesUtil.getH100Param(HSDlnaImageActivity.this, "saveGateway", "");
            String imageUrl = saveGateway + "" + "/rest/1.1/file?access_token=" + accessToken
                    + "&action=" + "get_thumbnail" + "&quality=" + 3 + "&path=" + getImagePath(position);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (getFileItem(position) != null) {
                HSLoadCachePolicy.loadSmallCache(HSDlnaImageActivity.this, getFileItem(position), imageUrl, imageView, accessToken);
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Cancels any pending Glide load on the view before it is removed, so a late result is
            // not delivered to a discarded page.
            Glide.clear(view);
            container.removeView(view);
        }

        /**
         * With source 0 there is no stored file item, so one is built from the local path and
         * marked as having a thumbnail, for the cache policy to use.
         */
        private HSFileItem getFileItem(int position) {
            HSFileItem mHSFileItem;
            if (1 == index) {
                if (isBabyAlbum) {
                    if (position == LeftBench || position == RightBench || position == Bench) {
                        return null;
                    }
                    mHSFileItem = imageOfBabyAlbum.get(position).getFileItem();
                } else {
                    mHSFileItem = itemForOperations.get(position).getFileItem();
                }


            } else {
                String path = paths.get(position);
                mHSFileItem = new HSFileItem();
                mHSFileItem.setFilePath(path);
                mHSFileItem.setIsHaveTh(true);
            }
            return mHSFileItem;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged rebuild all pages, which is
            // needed because insertions shift indexes.
            return POSITION_NONE;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mViewPagerContainer != null) {
                // Redraws the container during a scroll, so the neighbours drawn outside the
                // pager's bounds follow the motion.
                mViewPagerContainer.invalidate();
            }
        }

        @Override
        public void onPageSelected(int position) {
            KLog.e("xy10", "position:" + position);
            // prePos is saved and loadCurrentData runs while position still holds the old page,
            // which loadCurrentData relies on to pick a direction.
            if (index == 1) {
                prePos = HSDlnaImageActivity.this.position;
                loadCurrentData(position);
            }
            // Skips the page already being cast, which is the case when changePic or the timer
            // moved the pager.
            if (HSDlnaImageActivity.this.position != position) {
                setFileName(position);
                HSDlnaImageActivity.this.position = position;
                HSDlnaImageActivity.this.changePic(position);
                if (mIsAutoPlay) {
                    // Restarting the slideshow cancels the old timer, so the next automatic change
                    // comes a full period after the manual swipe.
                    pptPlay();
                }
            }


        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    /**
     * Calls stopTimeTask first so that only one timer ever runs; that also resets the button,
     * which is then restyled for the playing state.
     */
    private void pptPlay() {
        stopTimeTask();
        mViewPageBg.setVisibility(View.VISIBLE);
        mIsAutoPlay = true;
        mBtnPpt.setText(R.string.exit_ppt_play);
        mBtnPpt.setBackgroundResource(R.drawable.bg_slide_stop);
        Drawable img = getResources().getDrawable(R.mipmap.slide_play);
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        mBtnPpt.setCompoundDrawables(img, null, null, null);
        mBtnPpt.setTextColor(getResources().getColor(R.color.white));
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The tick runs on the timer thread, so it checks isFinishing before posting work
                // to the UI thread.
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KLog.i(leakTag, "定时器加载数据在主线程运行");
                        int changeIndex = -1;
                        // A tick that finds a request still pending is dropped, and the next one
                        // comes a full period later.
                        if (isRequest) {
                            return;
                        }
                        if (index == 0) {
                            // The next index wraps around; for example, size 10 and position 9
                            // gives 0.
                            if (paths != null)
                                changeIndex = (position + 1) % paths.size();
                        } else if (index == 1) {
                            if (isBabyAlbum) {
                                if (imageOfBabyAlbum != null) {
                                    changeIndex = (position + 1) % imageOfBabyAlbum.size();
                                }
                                // In baby-album mode the target may be a bench, so loading is
                                // triggered here in the same way as onPageSelected does it.
                                prePos = position;
                                loadCurrentData(changeIndex);
                            } else {
                                if (itemForOperations != null)
                                    changeIndex = (position + 1) % itemForOperations.size();
                            }

                        }

                        // -1 means the active list was null, so this tick changes nothing.
                        if (changeIndex != -1) {
                            changePic(changeIndex);
                            mViewPager.setCurrentItem(changeIndex);
                        }

                    }
                });
            }
        }, PLAY_TIME, PLAY_TIME);
    }

    private void stopTimeTask() {
        KLog.i(leakTag, "停止定时器");
        mIsAutoPlay = false;
        mViewPageBg.setVisibility(View.GONE);
        mBtnPpt.setText(R.string.ppt_play);
        mBtnPpt.setBackgroundResource(R.drawable.bg_slide_play);
        Drawable img = getResources().getDrawable(R.mipmap.slide_stop);
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        mBtnPpt.setCompoundDrawables(img, null, null, null);
        mBtnPpt.setTextColor(getResources().getColor(R.color.black));

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimeTask();
        unregisterNetWorkReceiver();
        if (mixedDataFilterUtil != null) {
            mixedDataFilterUtil.cancel();
        }
        if (categoryData != null) {
            categoryData.pause();
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * 网络监听
     */
    class NetworkConnectChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo activeNetInfo = intent
                        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (activeNetInfo != null) {
                    if (NetworkInfo.State.CONNECTED == activeNetInfo.getState() && activeNetInfo.isAvailable()) {
                        if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            netchange(true);
                        }
                    } else {
                        if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            netchange(false);
                        }
                    }
                }
            }
        }
    }

    private void netchange(boolean isConnect) {
        if (!isConnect) {
            HdmiCastUtil.showNetworkErrorDialog(this);
        }
    }


    /**
     * Must stay paired with unregisterNetWorkReceiver in onDestroy, because unregistering a
     * receiver that was never registered throws IllegalArgumentException.
     */
    private void registerNetWorkReceiver() {
        mReceiver = new NetworkConnectChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(mReceiver, filter);
    }

    private void unregisterNetWorkReceiver() {
        this.unregisterReceiver(mReceiver);
    }

    /**
     * Shrinks and fades pages by their distance from the centre, using max(minimum, 1 - |offset|).
     * An offset of 0.2 gives scale and alpha 0.8; at 0.5 the scale stops at 0.75 and the alpha at
     * 0.5. At one page width or more, both stay at those minimums, so every branch gives the same
     * result.
     */
    public static class RotationPageTransformer implements ViewPager.PageTransformer {

        private static final float MIN_SCALE = 0.75f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        public void transformPage(View page, float position) {

            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float alphaFactor = Math.max(MIN_ALPHA, 1 - Math.abs(position));

            if (position <= -1f) {

                page.setScaleX(MIN_SCALE);
                page.setScaleY(MIN_SCALE);
                page.setAlpha(MIN_ALPHA);

            } else if (position < 0) {

                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
                page.setAlpha(alphaFactor);

            } else if (position >= 0.0F && position < 1F) {

                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
                page.setAlpha(alphaFactor);

            } else if (position >= 1F) {

                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
                page.setAlpha(alphaFactor);

            }
        }
    }

}
