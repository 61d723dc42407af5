/*
 * Activity that acts as a phone-side remote control for video played on a cast device. It takes a
 * playlist and index from intent extras and from lists held by HSApplication. It casts the current
 * path through HdmiCastUtil and keeps the resource id from the first successful reply for every
 * later switch, seek, pause, resume, volume and exit command. Progress events arriving through
 * EventBus move the seek bar, and playback advances to the next item once progress reaches the
 * total length. For baby albums a MixedDataFilterUtil filters the items, loads bench indices on
 * demand and reports back through EventBus, so casting waits for those messages. Views are bound
 * before loadStart runs, and EventBus is registered before the filter's init so its first message
 * has a subscriber.
 */
package com.jalvora.histor.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.EventHdmiProcessBean;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.bean.h90.HdmiCastBean;
import com.jalvora.histor.dlna.service.manager.ClingManager;
import com.jalvora.histor.dlna.ui.HSCastScreenListActivity;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategoryData;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategoryDataListener;
import com.jalvora.histor.filesmodel.h100i.remote.HSReqLocCalculator;
import com.jalvora.histor.h90.H90ProcessUpdateManager;
import com.jalvora.histor.interfaces.IHdmiCallback;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.ui.view.VerticalSeekBar;
import com.jalvora.histor.utils.HSWIFIUtil;
import com.jalvora.histor.utils.HdmiCastUtil;
import com.jalvora.histor.utils.MixedDataFilterUtil;
import com.jalvora.histor.utils.VideoLengthUtil;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclass of HSCastScreenListActivity that leaves its top-bar callbacks empty and overrides its
 * exit dialog and its media-volume hooks, which act on the phone's STREAM_MUSIC.
 */
public class HSScreencastHdmiVideoActivity extends HSCastScreenListActivity {

    private final static String tag = "zyqdf";

    private ImageView ivPrevious, ivNext, ivPlayPause;
    private ImageView ivExit, ivBack;
    private TextView tvTitle;
    private SeekBar mSeekBar;
    private TextView tvPlayTime, videoTotalTime;
    private ImageView mBtnChangeDevice;
    private RelativeLayout mLoadLayout;
    private ImageView ivLoad;
    /**
     * Resource id returned by the device. It stays 0 until a successful play reply or a -4000
     * reply supplies one, and it is passed to every later control call, to the progress updater
     * and to the exit call.
     */
    private int hdmiResId = 0;
    /**
     * Selects the item source. 0 reads fileItems and 2 reads the operations list or its baby-album
     * filtered copy. 1 or any other value yields no path, and previous and next do nothing.
     */
    private int dataFromType;
    /**
     * Index into whichever list dataFromType selects. In a baby album it indexes videoOfBabyAlbum,
     * and getVideoPosition maps it back to the full list before it is reported on exit.
     */
    private int position = 0;
    private boolean isPlaying = false;
    /**
     * curProgress and totaltime share one unit. onCreate turns them into a start percentage, and
     * progress events and play replies overwrite them.
     */
    private int maxVolume, curProgress, totaltime;

    private List<HSFileItem> fileItems;
    private List<HSFileItemForOperation> mHSFileItemForOperations;
    /**
     * Filtered baby-album list taken from mixedDataFilterUtil once its init has finished. It is
     * null before that, so every lookup in it checks for null and range first.
     */
    private List<HSFileItemForOperation> videoOfBabyAlbum;
    private VerticalSeekBar sbVolume;
    private AudioManager audioMgr;
    /**
     * Amount the volume keys move the phone stream per press.
     */
    protected int stepVolume = 1;

    private NetworkConnectChangedReceiver mReceiver;
    private AnimationDrawable animation;
    private boolean load;
    /**
     * Set while a pause or resume request is in flight so a second tap is ignored. Both callbacks
     * of that request clear it.
     */
    private boolean isRequesting = false;
    /**
     * Seek bar range. A bar value maps to time as value * totaltime / 1000, and time maps back as
     * 1000 * progress / totaltime.
     */
    private static final int VIDEO_SEEKBAR_MAX = 1000;
    /**
     * The device exchanges volume as a 0-100 percentage, while the local bar and stream use
     * 0..maxVolume.
     */
    private static final int VOLUME_SEEKBAR_MAX = 100;
    /**
     * Declared as Long so that 1000 * progress in setProgressUpdate is computed in long arithmetic
     * and cannot overflow int.
     */
    private static final Long VIDEO_PROCESS_CALCULATE_BASE = 1000L;
    private HSReqLocCalculator reqLocCalculator;
    private ArrayList<HSFrameListBean> frameList;
    private String albumId = null;
    private boolean isBabyAlbum;//是否为宝宝相册

    private boolean isSingleItem = false;
    private HSFileItem mFileItem = null;
    private MixedDataFilterUtil mixedDataFilterUtil;
    /**
     * Bench indices reported by the filter. getBenchPos copies up to two of them into the fields
     * below, where -1 means none and never equals a valid index.
     */
    private List<Integer> BenchList = new ArrayList<Integer >();
    private int LeftBench = -1;
    private int RightBench = -1;
    private int Bench = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_castscreen_video);

        // maxVolume is read before initView, which uses it as the volume bar's maximum.
        audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        initData();
        // initView must run before loadStart, which touches mLoadLayout, ivLoad and both seek
        // bars.
        initView();
        setFileName();
        // Registration comes before mixedDataFilterUtil.initData so that the init-finished
        // DataChangedMessage is delivered to getBabyAlbumVideo.
        EventBus.getDefault().register(this);
        registerNetWorkReceiver();
        String filePath = getVideoFilePath();
        loadStart();
        // The start offset is a whole percentage: progress 30 with totaltime 120 gives 3000 / 120
        // = 25. A zero totaltime leaves it at 0, so there is no division by zero.
        int process = 0;
        if ( totaltime != 0){
             process = (curProgress * 100) / totaltime;
        }
        if (!isBabyAlbum) {
            // Plain lists are cast at once with media type 1, the same type setSeekBarProcess
            // accepts.
            startCastPlay(filePath, process, 1);
        } else {
            // For a baby album nothing is cast here. getBabyAlbumVideo casts once the filter
            // reports init finished, using the position the filter chose.
            mixedDataFilterUtil = new MixedDataFilterUtil(this,mHSFileItemForOperations, frameList, HSModeType.TimeMode.getModeType(),albumId);
            mixedDataFilterUtil.setAimType("1");//Video.
            loadStart();
            mixedDataFilterUtil.initData(position);
        }
    }

    /**
     * Returns the path to send to the device for the current position, or null when there is no
     * item there. Single items and source 2 are URL-encoded as UTF-8, so "/a b/c.mp4" becomes
     * "%2Fa+b%2Fc.mp4"; source 0 paths are sent unencoded. If encoding fails, a single item keeps
     * its raw path and source 2 returns null.
     */
    private String getVideoFilePath() {
        String filePath = null;
        if (isSingleItem){
            if (mFileItem != null){
                filePath = mFileItem.getFilePath();
                try {
                    filePath = URLEncoder.encode(mFileItem.getFilePath(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                KLog.e("wh", "videoPath =====" + filePath);
            }
        }
        else {
            switch (dataFromType) {
                case 0:

                    if (fileItems != null && position < fileItems.size()) {
                        // For a stored path ending in "?path=/v/1.mp4" the result is "/v/1.mp4".
                        // The offset 5 is the length of "path=".
                        filePath = fileItems.get(position).getFilePath();
                        // keep only the part after "path="
                        filePath = filePath.substring(filePath.indexOf("path=") + 5,
                                filePath.length());
                    }
                    break;
                case 1:
                    break;
                case 2:

                    // Cleared first so that a bench or out-of-range index leaves mFileItem null
                    // and the method returns null. Baby-album callers take null to mean they must
                    // wait for loaded data.
                    mFileItem = null;
                    if (isBabyAlbum) {
                        // Bench indices hold no file item, so they are skipped along with indices
                        // past the end of the list.
                        if (position != LeftBench && position != RightBench && position != Bench && videoOfBabyAlbum != null && position < videoOfBabyAlbum.size()) {
                            mFileItem = videoOfBabyAlbum.get(position).getFileItem();
                        }
                    } else {
                        if (mHSFileItemForOperations != null && position < mHSFileItemForOperations.size()) {
                            mFileItem = mHSFileItemForOperations.get(position).getFileItem();
                        }
                    }

                    if (mFileItem != null) {
                        try {
                            filePath = URLEncoder.encode(mFileItem.getFilePath(), "UTF-8");
                            KLog.e("wh", "video filePath:=====" + filePath);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        KLog.e("wh", "video filePath is null :=====");
                    }
                    break;
            }
        }


        return filePath;
    }

    /**
     * Reads position, progress, totaltime, index, isSingleItem, isBabyAlbum and album_id from the
     * extras. The playlists and frame list come from the HSApplication singleton rather than from
     * the intent.
     */
    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras is used without a null check, so the launching intent has to carry extras.
        position = bundle.getInt("position");
        curProgress = bundle.getInt("progress");
        totaltime = bundle.getInt("totaltime");
        dataFromType = bundle.getInt("index");
        isSingleItem = bundle.getBoolean("isSingleItem");
        if (isSingleItem){
            mFileItem = (HSFileItem) bundle.getSerializable("singleFileItem");
        }
        mHSFileItemForOperations = HSApplication.getInstance().getAllItemForOperations();
        frameList = HSApplication.getInstance().getmFrameList();
        fileItems = HSApplication.getInstance().getFileItemList();
        isBabyAlbum = bundle.getBoolean("isBabyAlbum", false);
        if (isBabyAlbum) {
            albumId = bundle.getString("album_id", null);
        }
    }

    /**
     * On init finished, this adopts the position chosen by the filter and starts playback. On a
     * later load, items inserted at or before the current index shift it. For example, position 5
     * with 3 items added at 2 becomes 8. When the loaded bench is where the user stands, the video
     * now there is titled and cast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getBabyAlbumVideo(MixedDataFilterUtil.DataChangedMessage dataChangedMessage) {
        KLog.i("zyqdf", "changedPosition = " + dataChangedMessage.getChangedPostion() + " , " + "changedSize = " + dataChangedMessage.getChangedSize());
        // Every message hides the spinner started in onCreate or dynamicLoadData, including
        // failure messages.
        loadFinish();
        int changedPosition = dataChangedMessage.getChangedPostion();
        int changedSize = dataChangedMessage.getChangedSize();
        KLog.e("cym7",changedPosition + " " +changedSize);
        if (MixedDataFilterUtil.isDataInitFinished(dataChangedMessage)) {
            position = changedPosition;
            videoOfBabyAlbum = mixedDataFilterUtil.getFilteredData();
            KLog.e("cym7",position + " " +videoOfBabyAlbum.size());
            // Bench indices are refreshed before any lookup because getVideoFilePath and
            // setFileName skip any position equal to a bench.
            getBenchPos();
            int process = 0;
            if ( totaltime != 0){
                process = (curProgress * 100) / totaltime;
            }
            startCastPlay(getVideoFilePath(), process, 1);
         }
        else if (MixedDataFilterUtil.isDataLoadSucceed(dataChangedMessage)) {
            getBenchPos();
            // This is compared before the shift below, because position changes when the insertion
            // is at or before it.
            boolean onLoadedBench = changedPosition == position;
            if (changedPosition <= position) {
                position = position + changedSize;
            }
            String loadedPath = getVideoFilePath();
            // A switch is sent only when the user was standing on the bench that just loaded and a
            // path now exists there. Loads elsewhere only shift the index.
            if (onLoadedBench && loadedPath != null) {
                setFileName();
                loadStart();
                switchCastPlay(loadedPath);
            }
        }
        else if (MixedDataFilterUtil.isDataLoadFailed(dataChangedMessage)) {
        }
    }

    /**
     * Copies the filter's bench list into the fields. With no benches all three become -1. With
     * one, Bench is set. With two, they are ordered into LeftBench and RightBench, so [9, 3] gives
     * LeftBench 3 and RightBench 9. With more than two, the fields keep their previous values and
     * only a log is written.
     */
    public void getBenchPos(){
        BenchList = mixedDataFilterUtil.getBenchList();
        KLog.i("zyqdf", "benchList.size() = " + BenchList.size());
        switch (BenchList.size()) {
            case 0:
                LeftBench = RightBench = Bench = -1 ;
                KLog.i("zyqdf", "0 bench");
                break;
            case 1:
                LeftBench = RightBench = -1;
                Bench = BenchList.get(0);
                KLog.i("zyqdf", "1 bench,benchPosition = " + Bench);
                break;
            case 2:
                Bench = -1;
                LeftBench = (BenchList.get(0) < BenchList.get(1)) ? BenchList.get(0) : BenchList.get(1);
                RightBench = (BenchList.get(0) > BenchList.get(1)) ? BenchList.get(0) : BenchList.get(1);
                KLog.i("zyqdf", "2 benches,benchPosition : " + LeftBench + " , " + RightBench);
                break;
            default:
                KLog.e("zyqdf", "出现了多于两个的bench,benchList.size() = " + BenchList.size());
                break;
        }
        KLog.e("cym7" + LeftBench + " " + RightBench + " " + Bench);
    }

    /**
     * Called with the target index before position is updated, so position still holds the old
     * index. In a baby album the two-bench case loads LeftBench right to left and RightBench left
     * to right. A single Bench is loaded in the direction of the move, and nothing loads for an
     * unchanged or non-bench index. Otherwise a category request for videos at pos is started.
     */
    private void dynamicLoadData(int pos) {

        if (isBabyAlbum) {
            if (pos == LeftBench) {
                loadStart();
                mixedDataFilterUtil.loadDataInBenchFromRightToLeft(pos);
            } else if (pos == RightBench) {
                loadStart();
                mixedDataFilterUtil.loadDataInBenchFromLeftToRight(pos);
            } else if (pos == Bench) {
                if (pos > position) {
                    loadStart();
                    mixedDataFilterUtil.loadDataInBenchFromLeftToRight(pos);
                } else if (pos < position) {
                    loadStart();
                    mixedDataFilterUtil.loadDataInBenchFromRightToLeft(pos);
                }
            }
        } else {
            // The calculator is built once over the shared lists and reused by every later
            // request.
            if (reqLocCalculator == null) {
                reqLocCalculator = new HSReqLocCalculator(mHSFileItemForOperations, frameList,
                        HSModeType.TimeMode.getModeType());
            }
            new HSCategoryData(getApplicationContext(), reqLocCalculator, mHSFileItemForOperations, frameList)
                    .setParams(HSDeviceInfo.CURRENT_SN, HSFileManager.FileTypeFilter.VIDEO, HSModeType.TimeMode.getModeType(), "0000").setPosition(pos)
                    .register(new CategoryDataLister("videoload")).start();
        }
    }

    /**
     * Listener whose progress, finish and failure callbacks are empty, so nothing in this activity
     * reacts to the result of a request started in dynamicLoadData.
     */
    private class CategoryDataLister extends HSCategoryDataListener {
        public CategoryDataLister(Object obj) {
            super(obj);
        }

        @Override
        public void onProgress(int cursor, int current) {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onFailed() {
        }
    }

    /**
     * 开始投射到电视
     *
     * @param filePath
     */
    private void startCastPlay(final String filePath, int progress, int mediaType) {
        // progress is the start percentage and mediaType is 1 for every call in this activity.
        HdmiCastUtil.sendPlayCtrl(filePath, progress, mediaType, 0, new IHdmiCallback<HdmiCastBean>() {
            @Override
            public void onSuccess(int code, HdmiCastBean bean) {
                if (code == 0) {
                    KLog.e("wh", "startCastPlay  onSuccess");
                    isPlaying = true;
                    // The resid from the reply is kept for every later control and is handed to
                    // the progress updater started below.
                    hdmiResId = bean.getResid();
                    loadFinish();
                    // isPlaying is set first so initPlayStatus shows the pause icon and selects
                    // message type 0.
                    initPlayStatus(bean);
                    H90ProcessUpdateManager.getInstance().setResId(hdmiResId);
                    H90ProcessUpdateManager.getInstance().startProcessUpdate(HSScreencastHdmiVideoActivity.this, 1);
                    setFileName();
                } else {
                    loadFinish();
                    // Non-zero codes go to handleError, which may skip to the next item or close
                    // the activity.
                    handleError(code, bean);
                }
            }

            @Override
            public void onFail(int code, String message) {
                // A transport failure only hides the spinner; isPlaying and hdmiResId keep their
                // previous values.
                loadFinish();
            }
        });
    }

    /**
     * After HdmiCastUtil.handleErrorCode, -4000 adopts the reply's resid and advances through
     * onNextClick, so consecutive -4000 replies move forward one item each. -4001 and -4002 close
     * the activity. Any other code gets only the shared handling.
     */
    private void handleError(int code, HdmiCastBean bean) {
        HdmiCastUtil.handleErrorCode(code);
        if (code == -4000) {
            hdmiResId = bean.getResid();
            onNextClick();
        }
        if (code == -4001 || code == -4002) {
            finish();
        }
    }

    /**
     * Shows the loading overlay and locks both seek bars until loadFinish. The isRunning check
     * keeps a repeated call from restarting the animation.
     */
    private void loadStart() {
        load = true;
        mLoadLayout.setVisibility(View.VISIBLE);
        ivLoad.setImageResource(0);
        ivLoad.setBackgroundResource(R.drawable.loading);
        mSeekBar.setEnabled(false);
        sbVolume.setEnabled(false);
        animation = (AnimationDrawable) ivLoad.getBackground();
        if (animation.isRunning()) {
            return;
        }
        animation.start();
    }

    private void loadFinish() {
        load = false;
        mSeekBar.setEnabled(true);
        sbVolume.setEnabled(true);
        mLoadLayout.setVisibility(View.GONE);
        // The null check covers the case where animation has never been assigned.
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
    }

    /**
     * totaltime is taken from the reply before setProgressUpdate, which compares against it and
     * divides by it. That call can itself advance to the next item when the reported progress has
     * reached the total. Message type 0 means playing and 1 means paused, matching the pause and
     * resume handlers.
     */
    private void initPlayStatus(HdmiCastBean bean) {
        totaltime = bean.getTotal_len();
        if (isPlaying) {
            H90ProcessUpdateManager.getInstance().changeMessageType(0);
            ivPlayPause.setImageResource(R.mipmap.pause_big);
        } else {
            ivPlayPause.setImageResource(R.mipmap.play_big);
            H90ProcessUpdateManager.getInstance().changeMessageType(1);
        }

        setProgressUpdate(bean.getProgress());
        setSbVolume(bean.getVolume());
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_previous:
                    onPreviousClick();
                    break;
                case R.id.iv_next:
                    onNextClick();
                    break;
                case R.id.iv_playPause:
                    onPlayPauseClick();
                    break;
                case R.id.btn_change_device:
                    // Without Wi-Fi only a dialog is shown. Otherwise the device chooser receives
                    // position, play state, progress and totaltime under the keys this activity
                    // reads at start.
                    HSWIFIUtil wifiUtil = new HSWIFIUtil(HSScreencastHdmiVideoActivity.this);
                    boolean isWiFiConnecting = wifiUtil.isConnectWifi();
                    if (!isWiFiConnecting) {
                        HdmiCastUtil.showOpenWifiDialog(HSScreencastHdmiVideoActivity.this);
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putBoolean("isPlaying", isPlaying);
                    bundle.putInt("progress", curProgress);
                    bundle.putInt("totaltime", totaltime);
                    showCastScreenDevices(HSScreencastHdmiVideoActivity.this, "video", bundle, null);
                    break;

                case R.id.btn_exit:
                    exitCastScreen();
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
     * Called only from onCreate, before any cast, where isPlaying is still false, so the play icon
     * is shown first.
     */
    private void initView() {
        ivPrevious = (ImageView) findViewById(R.id.iv_previous);
        ivNext = (ImageView) findViewById(R.id.iv_next);
        ivPlayPause = (ImageView) findViewById(R.id.iv_playPause);
        mSeekBar = (SeekBar) findViewById(R.id.sb_play_progress);
        sbVolume = (VerticalSeekBar) findViewById(R.id.sb_volume);
        tvPlayTime = (TextView) findViewById(R.id.tv_play_time);
        videoTotalTime = (TextView) findViewById(R.id.tv_total_time);
        mBtnChangeDevice = (ImageView) findViewById(R.id.btn_change_device);
        mLoadLayout = (RelativeLayout) findViewById(R.id.load_layout);
        ivLoad = (ImageView) findViewById(R.id.iv_load);
        ivExit = (ImageView) findViewById(R.id.btn_exit);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        mBtnChangeDevice.setOnClickListener(onClickListener);
        ivPrevious.setOnClickListener(onClickListener);
        ivNext.setOnClickListener(onClickListener);
        ivPlayPause.setOnClickListener(onClickListener);
        ivExit.setOnClickListener(onClickListener);
        ivBack.setOnClickListener(onClickListener);

        if (isPlaying) {
            ivPlayPause.setImageResource(R.mipmap.pause_big);
        } else {
            ivPlayPause.setImageResource(R.mipmap.play_big);
        }
        // The bar and both time labels start at zero until the first reply fills them.
        mSeekBar.setMax(VIDEO_SEEKBAR_MAX);
        mSeekBar.setProgress(0);
        tvPlayTime.setText(VideoLengthUtil.stringForTime(0));
        videoTotalTime.setText(VideoLengthUtil.stringForTime(0));
        // The volume bar uses the phone stream's range rather than 0-100; setSbVolume and the
        // volume listener convert between the two.
        sbVolume.setMax(maxVolume);

        sbVolume.setOnSeekBarChangeListener(onVolumeSeekBarChangeListener);
        mSeekBar.setOnSeekBarChangeListener(onPlaySeekBarChangeListener);
    }

    /**
     * Converts the device's 0-100 volume to the bar's range and also applies it to the phone's
     * music stream. For example, 50 with maxVolume 15 gives 750 / 100 = 7.
     */
    private void setSbVolume(int volume) {
        volume = (volume * sbVolume.getMax()) / VOLUME_SEEKBAR_MAX;
        sbVolume.setProgress(volume);
        setMediaVolume(volume);
    }

    @Override
    public void onTopBarClickLeft() {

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

    /**
     * Mirrors the lookup in getVideoFilePath over the same sources. A bench position or an
     * out-of-range index leaves the previous title in place, and any exception is printed and
     * swallowed.
     */
    public void setFileName() {
        if (isSingleItem){
            if (mFileItem != null){
                tvTitle.setText(mFileItem.getFileName());
            }
        }
        else {
            try {
                switch (dataFromType) {
                    case 0:
                        if (fileItems != null && position < fileItems.size()) {
                            tvTitle.setText(fileItems.get(position).getFileName());
                        }
                        break;
                    case 1:
                        break;
                    case 2:
                        if (isBabyAlbum) {
                            if (videoOfBabyAlbum != null && position < videoOfBabyAlbum.size()) {
                                if (position != LeftBench && position != RightBench && position != Bench)
                                tvTitle.setText(videoOfBabyAlbum.get(position).getFileItem().getFileName());
                            }
                        } else {
                            if (mHSFileItemForOperations != null && position < mHSFileItemForOperations.size()) {
                                tvTitle.setText(mHSFileItemForOperations.get(position).getFileItem().getFileName());
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as the back icon instead of finishing at once.
        showExitDialog();
    }

    private void switchCastScreen() {
        // Any orientation other than landscape, including unspecified, switches to landscape.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void showExitDialog() {
        HdmiCastUtil.showExitDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                // Confirming the dialog runs the full exit sequence and then dismisses the dialog.
                exitCastScreen();
                dialog.dismiss();
            }
        });
    }

    /**
     * The device is told to stop and the progress updater is ended. The result bundle is then
     * posted to EventBus subscribers, the selected device is cleared and the activity finishes.
     */
    private void exitCastScreen() {
        HdmiCastUtil.sendExitCtrl(hdmiResId, 1);
        H90ProcessUpdateManager.getInstance().endProcessUpdate();
        EventBus.getDefault().post(getDataBundle());
        ClingManager.getInstance().cleanSelectedDevice();
        HSScreencastHdmiVideoActivity.this.finish();
    }

    private Bundle getDataBundle() {
        // For a baby album the position field itself is rewritten to the index in the full
        // operations list, and that index is what gets reported.
        if (isBabyAlbum) {
            position = getVideoPosition();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putBoolean("isPlaying", isPlaying);
        // Stored under "process" and multiplied by 1000, the same factor applied before values go
        // to VideoLengthUtil.stringForTime.
        bundle.putInt("process", curProgress * 1000);
        bundle.putInt("totaltime", totaltime);
        bundle.putInt("index", dataFromType);
        return bundle;
    }

    /**
     * Maps the baby-album index to the full list by comparing file paths across the whole list;
     * the last match wins. If videoOfBabyAlbum[2] has the same path as operation 7, the result is
     * 7. With no list, an index out of range, a bench index or no match, the current position is
     * returned unchanged.
     */
    private int getVideoPosition() {
        int position = this.position;
        if (videoOfBabyAlbum != null && position < videoOfBabyAlbum.size() && mHSFileItemForOperations != null) {
            for (int i = 0; i < mHSFileItemForOperations.size(); i++) {
                if (mHSFileItemForOperations.get(i).getFileItem() != null) {
                    if (this.position != LeftBench && this.position != RightBench && this.position != Bench) {
                        if (videoOfBabyAlbum.get(this.position).getFileItem().getFilePath().equals(mHSFileItemForOperations.get(i).getFileItem().getFilePath())) {
                            position = i;
                        }
                    }
                }
            }
        }
        return position;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setSeekBarProcess(EventHdmiProcessBean processBean) {
        // Only media type 1 events with positive progress are used, so a zero report does not
        // reset the bar. The event also replaces totaltime.
        if (processBean.getMedia_type() == 1) {
            if (processBean.getCur_process() > 0) {
                curProgress = processBean.getCur_process();
                totaltime = processBean.getTotal_len();

                setProgressUpdate(curProgress);
            }
        }
    }

    /**
     * Positive progress that has reached totaltime counts as the end of the video. Both labels
     * then show the total and onNextClick advances. Otherwise the bar is set to 1000 * pross /
     * totaltime, so 45 of 180 gives 250. Zero progress never counts as the end, even while
     * totaltime is 0.
     */
    private void setProgressUpdate(int pross) {
        boolean nextOrPre = pross > 0 && pross >= totaltime;
        if (nextOrPre) {
            if (tvPlayTime != null) {
                tvPlayTime.setText(VideoLengthUtil.stringForTime(totaltime * 1000));
            }
            if (videoTotalTime != null) {
                videoTotalTime.setText(VideoLengthUtil.stringForTime(totaltime * 1000));
            }
            onNextClick();
        } else {
            if (null != mSeekBar) {
                if (pross > 0 && pross >= totaltime) {
                    mSeekBar.setProgress(VIDEO_SEEKBAR_MAX);
                } else {
                    // With totaltime still 0 the bar is left where it is rather than dividing by
                    // zero.
                    if ( totaltime >0)
                        mSeekBar.setProgress((int) (VIDEO_PROCESS_CALCULATE_BASE * pross / totaltime));
                }
            }

            if (tvPlayTime != null) {
                tvPlayTime.setText(VideoLengthUtil.stringForTime(pross * 1000));
            }
            if (videoTotalTime != null) {
                videoTotalTime.setText(VideoLengthUtil.stringForTime(totaltime * 1000));
            }
        }
    }

    SeekBar.OnSeekBarChangeListener onPlaySeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Bar value to play position: 500 with totaltime 240 gives 120000 / 1000 = 120.
            int playPosition = (seekBar.getProgress() * totaltime) / VIDEO_SEEKBAR_MAX;
            // Both seek bars stay locked until the reply arrives.
            loadStart();
            HdmiCastUtil.sendSetProgressCtrl(playPosition, hdmiResId, 1, new IHdmiCallback<HdmiCastBean>() {
                @Override
                public void onSuccess(int code, HdmiCastBean bean) {
                    KLog.e("wh", "onStopTrackingTouch  onSuccess");
                    loadFinish();
                    if (code == 0) {
                        // A successful seek is treated as playing even if playback was paused
                        // before, and the updater's message type returns to 0.
                        isPlaying = true;
                        H90ProcessUpdateManager.getInstance().changeMessageType(0);
                        ivPlayPause.setImageResource(R.mipmap.pause_big);
                    } else {
                        handleError(code, bean);
                    }
                }

                @Override
                public void onFail(int code, String message) {
                    KLog.e("wh", "===sendSetProgressCtrl fali error:" + message);
                    loadFinish();
                }
            });
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            KLog.e("wh", "onStartTrackingTouch ");
            // During the drag the updater uses type 1, the paused type; only the success branch
            // above sets it back to 0.
            H90ProcessUpdateManager.getInstance().changeMessageType(1);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The label follows the drag only while totaltime is known and the label no longer
            // reads "00:00:00".
            if (totaltime > 0 && !"00:00:00".equals(tvPlayTime.getText().toString())) {
                tvPlayTime.setText(VideoLengthUtil.stringForTime(progress * totaltime));
            }
        }
    };

    SeekBar.OnSeekBarChangeListener onVolumeSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int value = seekBar.getProgress();
            // Bar value to device percentage: 7 with maxVolume 15 gives 700 / 15 = 46. Only the
            // device volume changes on release; the phone stream is left alone here.
            int percent = (int) (value * VOLUME_SEEKBAR_MAX / maxVolume);
            HdmiCastUtil.sendSetVolumeCtrl(percent, hdmiResId);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };

    /**
     * Moves to the previous item, wrapping from the first to the last. The cast starts here unless
     * the new index is a bench.
     */
    private void onPreviousClick() {
        int size;
        if (isSingleItem){
            size = (mFileItem != null)? 1 : -1;
        }
        else {
            switch (dataFromType) {
               case 0:
                   size = (fileItems != null) ? fileItems.size() : -1;
                   break;
               case 1:
                   size = -1;
                   break;
               case 2:
                   if (isBabyAlbum) {
                       size = (videoOfBabyAlbum != null && position < videoOfBabyAlbum.size()) ? videoOfBabyAlbum.size() : -1;
                   } else {
                       size = (mHSFileItemForOperations != null && position < mHSFileItemForOperations.size()) ? mHSFileItemForOperations.size() : -1;
                   }

                   break;
               default:
                   size = -1;
                   break;
           }
        }
        // -1 marks no usable list, an unsupported source or an index past the end, and 0 marks an
        // empty list. Both leave everything unchanged.
        if (size ==-1) {

            return;
        }
        if (size == 0) {

            return;
        }

        // Adding size keeps the dividend non-negative, because Java's % keeps the sign of the
        // dividend: position 0 with size 5 gives 4 % 5 = 4.
        final int newPosition = (position + size - 1) % size;
        if (dataFromType == 2 ) {
            // dynamicLoadData runs before position is reassigned, so a single bench's load
            // direction is judged against the old index.
            dynamicLoadData(newPosition);
        }
        position = newPosition;
        // In a baby album the new position may be a bench. In that case the path is null and the
        // loaded data is cast later through getBabyAlbumVideo.
        final String newPath = getVideoFilePath();
        setFileName();
        loadStart();
        // The labels and bar are zeroed while the new item loads.
        resetView();
        if (isBabyAlbum && newPath == null) {
            return;
        }

        HdmiCastUtil.sendSwitchCtrl(newPath, 1, 1, hdmiResId, 0, new IHdmiCallback<HdmiCastBean>() {  //切换，不限播放、暂停状态。
            @Override
            public void onSuccess(int code, HdmiCastBean bean) {
                if (code == 0) {
                    isPlaying = true;
                    loadFinish();
                    H90ProcessUpdateManager.getInstance().setResId(hdmiResId);
                    H90ProcessUpdateManager.getInstance().startProcessUpdate(HSScreencastHdmiVideoActivity.this, 1);
                    initPlayStatus(bean);
                } else {
                    loadFinish();
                    handleError(code, bean);
                }
            }

            @Override
            public void onFail(int code, String message) {
                KLog.e("xy10", "===sendSwitchCtrl error:" + message);
                loadFinish();
            }
        });
    }

    /**
     * Zeroes both time labels and the seek bar while a new item loads.
     */
    private void resetView() {
        tvPlayTime.setText(VideoLengthUtil.stringForTime(0));
        videoTotalTime.setText(VideoLengthUtil.stringForTime(0));
        mSeekBar.setProgress(0);
    }

    /**
     * Moves forward with wraparound, so position 4 of 5 becomes 0. Position must be inside its
     * list for size to be set, which keeps the modulus from being zero for non-negative indices.
     */
    private void onNextClick() {
        int size;
        int newPosition;
        if (isSingleItem){
            size = (mFileItem != null)? 1 : -1;
            newPosition = (position + 1) % 1;// single item: always index 0
        }
        else {
            switch (dataFromType) {
                case 0:
                    if (fileItems != null && position < fileItems.size()) {
                        size = fileItems.size();
                        newPosition = (position + 1) % fileItems.size();
                    } else {
                        size = -1;
                        newPosition = -1;
                    }
                    break;
                case 1:
                    size = -1;
                    newPosition = -1;
                    break;
                case 2:
                    if (isBabyAlbum) {
                        size = (videoOfBabyAlbum != null && position < videoOfBabyAlbum.size()) ? videoOfBabyAlbum.size() : -1;
                        newPosition = (position + 1) % size;
                    } else {
                        size = (mHSFileItemForOperations != null && position < mHSFileItemForOperations.size()) ? mHSFileItemForOperations.size() : -1;
                        newPosition = (position + 1) % size;
                    }
                    break;
                default:
                    size = -1;
                    newPosition = -1;
                    break;
            }
        }

        if (size == -1) {
            return;
        }

        // Called before position changes, for the same reason as in onPreviousClick.
        if (dataFromType == 2) {
            dynamicLoadData(newPosition);
        }
        position = newPosition;
        final String newPath = getVideoFilePath();
        setFileName();
        loadStart();
        resetView();
        // A bench index has no path yet; getBabyAlbumVideo switches to it once the filter reports
        // the bench loaded.
        if (isBabyAlbum && newPath == null) {
            return;
        }
        switchCastPlay(newPath);
    }

    /**
     * Switches the running cast to newPath under the current hdmiResId, which a successful reply
     * does not replace; only a -4000 reply does. On success the resid is set on the updater again,
     * the updater is restarted and the play state is refreshed from the reply.
     */
    private void switchCastPlay(String newPath) {
        HdmiCastUtil.sendSwitchCtrl(newPath, 1, 1, hdmiResId, 0, new IHdmiCallback<HdmiCastBean>() {
            @Override
            public void onSuccess(int code, HdmiCastBean bean) {
                if (code == 0) {
                    isPlaying = true;
                    loadFinish();
                    H90ProcessUpdateManager.getInstance().setResId(hdmiResId);
                    H90ProcessUpdateManager.getInstance().startProcessUpdate(HSScreencastHdmiVideoActivity.this, 1);
                    initPlayStatus(bean);
                } else {
                    loadFinish();
                    handleError(code, bean);
                }
            }

            @Override
            public void onFail(int code, String message) {
                loadFinish();
            }
        });
    }

    /**
     * Toggles between pause and resume. The icon, message type and isPlaying change only in a
     * success callback, and both callbacks clear isRequesting; without that, every later tap would
     * only be logged.
     */
    private void onPlayPauseClick() {
        if (!isRequesting) {
            isRequesting = true;
            if (isPlaying) {
                loadStart();
                HdmiCastUtil.sendPauseCtrl(hdmiResId, 1, new IHdmiCallback<HdmiCastBean>() {
                    @Override
                    public void onSuccess(int code, HdmiCastBean bean) {
                        ivPlayPause.setImageResource(R.mipmap.play_big);
                        H90ProcessUpdateManager.getInstance().changeMessageType(1);
                        isPlaying = false;
                        isRequesting = false;
                        loadFinish();
                    }

                    @Override
                    public void onFail(int code, String message) {
                        isRequesting = false;
                        loadFinish();
                    }
                });
            } else {
                loadStart();
                HdmiCastUtil.sendRecoverysCtrl(hdmiResId, 1, new IHdmiCallback<HdmiCastBean>() {
                    @Override
                    public void onSuccess(int code, HdmiCastBean bean) {
                        ivPlayPause.setImageResource(R.mipmap.pause_big);
                        H90ProcessUpdateManager.getInstance().changeMessageType(0);
                        isPlaying = true;
                        isRequesting = false;
                        loadFinish();
                    }

                    @Override
                    public void onFail(int code, String message) {
                        isRequesting = false;
                        loadFinish();
                    }
                });
            }
        } else {
            KLog.e("wh", "===requesting ,cannot click");
        }
    }

    /**
     * Ends the updater and unregisters the receiver registered in onCreate. It also leaves
     * EventBus, cancels the filter, which exists only for baby albums, and sends exit with the
     * last resid.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        H90ProcessUpdateManager.getInstance().endProcessUpdate();
        unregisterNetWorkReceiver();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mixedDataFilterUtil != null) {
            mixedDataFilterUtil.cancel();
        }
        HdmiCastUtil.sendExitCtrl(hdmiResId, 1);
    }

    /**
     * Only a lost connection shows the dialog; a regained connection changes nothing.
     */
    private void netchange(boolean flag) {
        if (!flag) {
            HdmiCastUtil.showNetworkErrorDialog(this);
        }
    }

    /**
     * Reacts only to Wi-Fi networks. Connected and available counts as up, and any other state
     * counts as down. A broadcast without network info is ignored.
     */
    class NetworkConnectChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String actionString = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(actionString)) {
                NetworkInfo net = (NetworkInfo) intent
                        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (net == null) {
                    return;
                }
                if (NetworkInfo.State.CONNECTED == net.getState()
                        && net.isAvailable()) {
                    if (net.getType() == ConnectivityManager.TYPE_WIFI) {
                        netchange(true);
                    }
                } else {
                    if (net.getType() == ConnectivityManager.TYPE_WIFI) {
                        netchange(false);
                    }
                }
            }
        }
    }

    /**
     * Registered once in onCreate and removed in onDestroy through unregisterNetWorkReceiver.
     */
    private void registerNetWorkReceiver() {

        mReceiver = new NetworkConnectChangedReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, mFilter);
    }

    private void unregisterNetWorkReceiver() {
        unregisterReceiver(mReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys move the phone stream by stepVolume, mirror it on the bar and send the
        // device a percentage: 7 of 15 raised to 8 sends 800 / 15 = 53. Returning true consumes
        // the key so the default volume handling does not run, while other keys go to the
        // superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                addMediaVolume(getMediaVolume());
                sbVolume.setProgress(getMediaVolume());
                HdmiCastUtil.sendSetVolumeCtrl(getMediaVolume() * VOLUME_SEEKBAR_MAX / maxVolume, hdmiResId);
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                cutMediaVolume(getMediaVolume());
                sbVolume.setProgress(getMediaVolume());
                HdmiCastUtil.sendSetVolumeCtrl(getMediaVolume() * VOLUME_SEEKBAR_MAX / maxVolume, hdmiResId);
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected int getMediaVolume() {
        return audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void addMediaVolume(int currentVolume) {
        currentVolume = currentVolume + stepVolume;
        // Clamped at maxVolume, so a press at 15 of 15 leaves the volume at 15.
        currentVolume = (currentVolume >= maxVolume) ? maxVolume : currentVolume;
        setMediaVolume(currentVolume);
    }

    @Override
    protected void cutMediaVolume(int currentVolume) {
        currentVolume = currentVolume - stepVolume;
        // Clamped at 0, so a press at 0 leaves the volume at 0.
        currentVolume = (currentVolume <= 0) ? 0 : currentVolume;
        setMediaVolume(currentVolume);
    }

    @Override
    protected void setMediaVolume(int currentVolume) {
        // FLAG_PLAY_SOUND plays the system feedback tone each time the volume is set.
        audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_PLAY_SOUND);
    }


}
