/*
 * Controls a video that is being cast to a DLNA renderer: it starts playback, pauses and resumes
 * it, seeks, sets the volume, moves through a list of videos and stops. Playback commands go
 * through inherited methods that take callbacks. The screen reads its list, start index and resume
 * time from intent extras and from the application singleton, and builds a gateway download URL
 * for the current item. Once a play succeeds, a Timer polls the renderer every 500 ms; each report
 * updates curProgress, totalTime and isPlaying, and reaching the end moves to the next video. For
 * baby-album browsing, a MixedDataFilterUtil filters the list first, and playback starts only when
 * its EventBus event arrives; bench positions trigger loading instead of playing. On exit, a
 * Bundle with the current state is posted to EventBus and the screen finishes.
 */
package com.jalvora.histor.dlna.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.dlna.control.callback.ControlCallback;
import com.jalvora.histor.dlna.control.callback.ControlReceiveCallback;
import com.jalvora.histor.dlna.entity.ClingPositionResponse;
import com.jalvora.histor.dlna.entity.IResponse;
import com.jalvora.histor.dlna.service.manager.ClingManager;
import com.jalvora.histor.dlna.util.Utils;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategoryData;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategoryDataListener;
import com.jalvora.histor.filesmodel.h100i.remote.HSReqLocCalculator;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.VerticalSeekBar;
import com.jalvora.histor.utils.BabyAlbumDataFilterUtil;
import com.jalvora.histor.utils.HSWIFIUtil;
import com.jalvora.histor.utils.HdmiCastUtil;
import com.jalvora.histor.utils.MixedDataFilterUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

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
 * DLNA视频投屏界面
 */
public class HSDlnaVideoActivity extends HSCastScreenListActivity {
    /**
     * Log tag used for the bench and filter-change messages; most other log calls pass their own
     * literal tag.
     */
    private static final String tag = "zyqdf";
    /**
     * The progress bar is a 0..100 percentage scale, not a time scale. Times convert as time * 100
     * / totalTime, so 30 of 120 gives 25.
     */
    private static final int VIDEO_SEEKBAR_MAX = 100;
    /**
     * Registered in onCreate and unregistered in onDestroy; it only reacts to Wi-Fi connectivity
     * broadcasts.
     */
    private HSDlnaVideoActivity.NetworkConnectChangedReceiver mReceiver;
    private ImageView ivPrevious, ivNext, ivPlayPause;
    //播放进度
    private SeekBar mSeekBar;
    //音量
    private VerticalSeekBar sbVolume;
    //播放时间
    private TextView tvPlayTime;
    //视频总时长
    private TextView videoTotalTime;
    private TextView tvTitle;
    private RelativeLayout rl_load;
    private ImageView ivLoad;
    private AnimationDrawable animation;
    private ImageView btnChangeDevice;
    private ImageView ivExit;
    private ImageView ivBack;
    /**
     * Index into the active list: fileItems when index is 0, and videoOfBabyAlbum or
     * mHSFileItemForOperations when index is 2. In single-item mode next/previous keep it at 0.
     */
    private int position = 0;
    /**
     * Current playback time in the unit that Utils.getIntTime returns and the "progress" extra
     * carries. While a seek is pending it holds the seek target, not the reported time.
     */
    private int curProgress = 0;
    /**
     * Duration of the current video. 0 means unknown: the bar is then not scaled, the total label
     * shows "--:--:--", and end-of-video detection is off.
     */
    private int totalTime = 0;
    /**
     * Copy of the application's file list, read only when index is 0.
     */
    private List<HSFileItem> fileItems = new ArrayList<HSFileItem>();
    private boolean isPlaying = false;
    /**
     * Polling timer; getTVProgress cancels any previous one first, so at most one poller runs.
     */
    private Timer timer;
    /**
     * Shared with the filter utility, the location calculator and HSCategoryData for list loading.
     */
    private ArrayList<HSFrameListBean> frameList = null;
    private List<HSFileItemForOperation> mHSFileItemForOperations = null;
    /**
     * Selects the source list: 0 uses fileItems and 2 uses the operation lists. With any other
     * value there is no title and no path (getVideoPath returns null).
     */
    private int index; //category index
    /**
     * True while the loading overlay is up; onClick ignores every button tap while it is set.
     */
    private boolean load;

    //该常量为获取TV端播放进度的频率
    private final int QUERY_TIME = 500;
    // prePos 上一个播放的视频在mHSFileItemForOperations中的位置
    private int prePos = 0;

    //标识进度是否设置完成（true：已经设置完成，false：正在设置）
    private boolean isSeekComplete = true;
    //进度条拖动的时候不可重绘
    private boolean isDrag = false;
    //单文件传递的文件对象
    private HSFileItem mFileItem;
    /**
     * When true only mFileItem is played, and next/previous treat the list as having one entry.
     */
    private boolean isSingleItem = false;
    //宝宝相册相关
    private String albumId = null;
    private boolean isBabyAlbum;
    private BabyAlbumDataFilterUtil mBabyAlbumDataFilterUtil;

    /**
     * Created lazily in dynamicLoadData for the non-album list and reused afterwards.
     */
    private HSReqLocCalculator reqLocCalculator;

    /**
     * Created lazily together with reqLocCalculator; onDestroy pauses it.
     */
    private HSCategoryData categoryData = null;
    /**
     * Filtered album list from mixedDataFilterUtil. Entries at LeftBench, RightBench or Bench are
     * skipped for title, path and length.
     */
    private List<HSFileItemForOperation> videoOfBabyAlbum;
    private MixedDataFilterUtil mixedDataFilterUtil;
    /**
     * Bench positions reported by the filter; getBenchPos copies them into LeftBench, RightBench
     * and Bench, where -1 means there is none.
     */
    private List<Integer> BenchList = new ArrayList<>();
    private int LeftBench = -1;
    private int RightBench = -1;
    private int Bench = -1;

    /**
     * Read by the poller to decide whether a reported time can replace curProgress.
     */
    public boolean isSeekComplete() {
        return isSeekComplete;
    }

    public void setSeekComplete(boolean seekComplete) {
        isSeekComplete = seekComplete;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_castscreen_video);
        registerNetWorkReceiver();
        EventBus.getDefault().register(this);

        audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        initData();
        initView();
        //判断是否为宝宝相册视频浏览
        if (!isBabyAlbum) {
            //普通视频列表,则播放
            initPlay();
        } else {
            //宝宝相册
            //初始化过滤工具类对象
            mixedDataFilterUtil = new MixedDataFilterUtil(this, mHSFileItemForOperations, frameList, HSModeType.TimeMode.getModeType(), albumId);
            mixedDataFilterUtil.setAimType("1");
            //显示加载等待框
            loadStart();
            //初始化过滤数据
            mixedDataFilterUtil.initData(position);
        }
    }

    /**
     * Starts the current item at curProgress, which on first entry is the "progress" extra, so a
     * video resumes where the previous screen left it.
     */
    private void initPlay() {
        setFileName();
        startCastPlay(getVideoPath(), curProgress);
        prePos = position;
    }

    /**
     * Shows the loader and sends the file to the renderer. On success it records the start time,
     * refreshes the view and starts the poller. The loader is hidden later, by the poller's first
     * positive report or by a completed seek. On failure only the loader is hidden.
     */
    private void startCastPlay(String filePath, int time) {
        loadStart();
        playFile(filePath, new ControlCallback() {
            @Override
            public void success(IResponse response) {
                KLog.e("cym7 ", "dlna video success");
                isPlaying = true;
                curProgress = time;
                // A non-zero start marks a seek as pending, so the first positive poll calls
                // setPlayTime(curProgress). For example, starting at 90 resumes the renderer at 90
                // instead of keeping its own 0.
                if (time > 0) {
                    setSeekComplete(false);
                } else {
                    setSeekComplete(true);
                }
                updateView();
                getTVProgress();

            }

            @Override
            public void fail(IResponse response) {
                KLog.e("cym7 ", "dlna video fail");
                loadFinish();

            }
        });
    }

    /**
     * 加载框开始
     */
    private void loadStart() {
        // Posted to the UI thread because it is also called from control callbacks. load is set
        // first, so taps are blocked even if the early return below is taken.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                load = true;
                rl_load.setVisibility(View.VISIBLE);
                // Clears the foreground image so the animated background drawable is visible.
                ivLoad.setImageResource(0);  //清除上一次加载的图片
                ivLoad.setBackgroundResource(R.drawable.loading);
                animation = (AnimationDrawable) ivLoad.getBackground();
                // A running animation means an earlier loadStart is still in effect, and the seek
                // bars are already disabled.
                if (animation.isRunning()) {
                    return;
                }
                animation.start();
                mSeekBar.setEnabled(false);
                sbVolume.setEnabled(false);
            }
        });
    }

    /**
     * 加载框结束
     */
    private void loadFinish() {
        // Clears load so buttons respond again. animation stays null until loadStart has run once,
        // hence the null check.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                load = false;
                rl_load.setVisibility(View.GONE); //隐藏加载框
                if (animation != null) {
                    if (animation.isRunning()) {
                        animation.stop();
                    }
                }
                mSeekBar.setEnabled(true);
                sbVolume.setEnabled(true);
            }
        });
    }

    /**
     * Redraws the play/pause icon, the title, the progress and the volume from the shared fields
     * on the UI thread. Through setProgressUpdate this can also start the next video once the end
     * is reached.
     */
    private void updateView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPlaying) {
                    ivPlayPause.setImageResource(R.mipmap.pause_big);
                } else {
                    ivPlayPause.setImageResource(R.mipmap.play_big);
                }
                setFileName();
                setProgressUpdate(curProgress);
                setVolumeProgress(getMediaVolume());
            }
        });
    }

    /**
     * isDrag is shared by both bars, so a drag on either one suspends automatic updates of this
     * bar.
     */
    private void setVolumeProgress(int volume) {
        if (!isDrag) {
            sbVolume.setProgress(volume);
        }
    }

    /**
     * Binds the views and listeners. The bar's first position comes from the progress and total
     * time read in initData.
     */
    private void initView() {

        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivPrevious = (ImageView) findViewById(R.id.iv_previous);
        ivNext = (ImageView) findViewById(R.id.iv_next);
        ivPlayPause = (ImageView) findViewById(R.id.iv_playPause);
        mSeekBar = (SeekBar) findViewById(R.id.sb_play_progress);
        sbVolume = (VerticalSeekBar) findViewById(R.id.sb_volume);
        tvPlayTime = (TextView) findViewById(R.id.tv_play_time);
        videoTotalTime = (TextView) findViewById(R.id.tv_total_time);
        rl_load = (RelativeLayout) findViewById(R.id.rl_load);
        ivLoad = (ImageView) findViewById(R.id.iv_load);
        btnChangeDevice = findViewById(R.id.btn_change_device);
        ivExit = findViewById(R.id.btn_exit);
        ivBack = findViewById(R.id.iv_back);

        int orientation = this.getResources().getConfiguration().orientation;
        ivPrevious.setOnClickListener(onClickListener);
        ivNext.setOnClickListener(onClickListener);
        ivPlayPause.setOnClickListener(onClickListener);
        ivExit.setOnClickListener(onClickListener);
        ivBack.setOnClickListener(onClickListener);
        btnChangeDevice.setOnClickListener(onClickListener);

        if (isPlaying) {
            ivPlayPause.setImageResource(R.mipmap.pause_big);
        } else {
            ivPlayPause.setImageResource(R.mipmap.play_big);
        }
        mSeekBar.setMax(VIDEO_SEEKBAR_MAX);
        if (totalTime == 0) {
            mSeekBar.setProgress(0);
        } else {
            // Multiplying before dividing keeps integer precision: progress 45 of 180 gives 45 *
            // 100 / 180 = 25.
            int setProcess = curProgress * VIDEO_SEEKBAR_MAX / totalTime;
            mSeekBar.setProgress(setProcess);
        }

        sbVolume.setMax(maxVolume);


        mSeekBar.setOnSeekBarChangeListener(onPlaySeekBarChangeListener);
        sbVolume.setOnSeekBarChangeListener(onVolumeSeekBarChangeListener);
    }

    private void initData() {
        // Missing int extras read as 0 and a missing isBabyAlbum reads as false, so by default the
        // screen starts at the first item of category 0.
        Bundle bundle = getIntent().getExtras();
        position = bundle.getInt("position");
        curProgress = bundle.getInt("progress");
        totalTime = bundle.getInt("totaltime");
        index = bundle.getInt("index");
        isSingleItem = bundle.getBoolean("isSingleItem");
        if (isSingleItem) {
            mFileItem = (HSFileItem) bundle.getSerializable("singleFileItem");
        }

        isBabyAlbum = bundle.getBoolean("isBabyAlbum", false);
        if (isBabyAlbum) {
            albumId = bundle.getString("album_id", null);
        }

        // The lists come from the application singleton, which the calling screen fills; only
        // fileItems is copied here.
        frameList = HSApplication.getInstance().getmFrameList();
        fileItems.addAll(HSApplication.getInstance().getFileItemList());
        mHSFileItemForOperations = HSApplication.getInstance().getAllItemForOperations();
        // Resets the no-progress timestamp so the poller's 40-second window starts fresh for this
        // screen.
        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "DlnaReceiveTime", 0L);
    }

    //获取过滤视频结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getBabyAlbumFile(BabyAlbumDataFilterUtil.DataRequestResult event) {
        // Result code 0 means the initial filter is done and getNum is the start position. A
        // positive code means an incremental load: a load on the left side (direction 0) shifts
        // position by the number of items added, so it still points at the same video. A negative
        // code means failure and is only logged.
        loadFinish();
        int resultNum = event.getResultCode();
        KLog.e("cym7", resultNum);
        if (resultNum == 0) {
            //获取过滤成功
            position = event.getNum();
            videoOfBabyAlbum = mBabyAlbumDataFilterUtil.getFilteredData();
            KLog.e("cym7", (position + " " + videoOfBabyAlbum.size()));
            //设置当前title
            initPlay();
        } else if (resultNum > 0) {
            //成功(加载). 考虑结果方向和是否已到达边界
            if (event.isEnded()) {
                //已达边界
                if (event.getDirection() == 0) {
                    KLog.e("cym7", "左侧数据到达边界");
                } else if (event.getDirection() == 1) {
                    KLog.e("cym7", "右侧数据到达边界");
                }
            } else {
                //未达边界
                //加载成功
                if (event.getDirection() == 0) {
                    int leftSize = event.getNum();
                    // For example, position 3 with 5 items prepended on the left becomes 8.
                    position += leftSize;
                    KLog.e("cym7", "宝宝相册左侧数据加载成功 pos:" + position + " leftaddsize:" + leftSize);
                } else if (event.getDirection() == 1) {
                    int rightSize = event.getNum();
                    KLog.e("cym7", "宝宝相册右侧数据加载成功 pos:" + position + " leftaddsize:" + rightSize);
                }
            }
        } else {
            //失败
            if (event.getDirection() == 0) {
                KLog.e("cym7", "宝宝相册左侧数据加载失败");
            } else if (event.getDirection() == 1) {
                KLog.e("cym7", "宝宝相册左侧数据加载失败");
            }
        }
    }

    // 获取过滤视频结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getBabyAlbumVideo(MixedDataFilterUtil.DataChangedMessage event) {
        // Filter events: when initialisation finishes, the filtered list and benches are taken and
        // playback starts at the changed position. When a dynamic load succeeds, the benches are
        // recomputed, and if the insertion point is at or before the current item, position shifts
        // by the inserted count.
        KLog.i(tag, "changedPosition = " + event.getChangedPostion() + " , changedSize = " + event.getChangedSize());
        // Hides the loader shown in onCreate or in dynamicLoadData, whatever the outcome.
        loadFinish();
        int changedPosition = event.getChangedPostion();
        int changedSize = event.getChangedSize();
        KLog.e("cym7", changedPosition + " " + changedSize);
        if (MixedDataFilterUtil.isDataInitFinished(event)) {
            //获取过滤视频
            position = changedPosition;
            videoOfBabyAlbum = mixedDataFilterUtil.getFilteredData();
            KLog.e("cym7", position + " " + videoOfBabyAlbum.size());
            getBenchPos();
            initPlay();

        } else if (MixedDataFilterUtil.isDataLoadSucceed(event)) {
            //动态加载数据成功
            //获取过滤视频
            getBenchPos();
            // For example, position 4 with 3 items inserted at 2 becomes 7, so the same video
            // stays current.
            if (changedPosition <= position) {
                //向左加载数据
                position += changedSize;
            }
        } else {
            MixedDataFilterUtil.isDataLoadFailed(event);
        }
    }

    /**
     * Turns the filter's bench list into fields. For one bench, its position goes in Bench. For
     * two, the smaller goes in LeftBench and the larger in RightBench; for example [9, 2] gives
     * Left 2 and Right 9. For an empty list all three are set to -1. For more than two, the
     * previous values are kept and only a log is written.
     */
    public void getBenchPos() {
        BenchList = mixedDataFilterUtil.getBenchList();
        KLog.i(tag, "benchList.size() = " + BenchList.size());
        switch (BenchList.size()) {
            case 0:
                //当前处在没有需要插入bench的情况
                Bench = -1;
                LeftBench = -1;    //左部Bench的position
                RightBench = -1;    //右部Bench的position
                KLog.i(tag, "0 bench");
                break;
            case 1:
                Bench = BenchList.get(0);  //仅有一个需要插入的bench的position
                LeftBench = -1;
                RightBench = -1;
                KLog.i(tag, "1 bench,benchPosition = " + Bench);
                break;
            case 2:
                //需要同时插入左右两个bench
                Bench = -1;
                LeftBench = BenchList.get(0) < BenchList.get(1) ? BenchList.get(0) : BenchList.get(1);
                RightBench = BenchList.get(0) > BenchList.get(1) ? BenchList.get(0) : BenchList.get(1);
                KLog.i(tag, "2 benches,benchPosition : " + LeftBench + " , " + RightBench);
                break;
            default:
                KLog.e(tag, "出现了多于两个的bench,benchList.size() = " + BenchList.size());
                break;
        }
        KLog.e("cym7" + LeftBench + " " + RightBench + " " + Bench);
    }


    /**
     * Sets the title from the active list. An out-of-range position, a bench position or a null
     * file item leaves the previous title on screen.
     */
    public void setFileName() {
        if (isSingleItem) {
            // 单文件播放时
            if (null != mFileItem) {
                tvTitle.setText(mFileItem.getFileName());
            }
        } else {
            switch (index) {
                case 0:
                    if (null != fileItems && position < fileItems.size()) {
                        tvTitle.setText(fileItems.get(position).getFileName());
                    }
                    break;
                case 2:
                    if (isBabyAlbum) {
                        //宝宝相册
                        if (videoOfBabyAlbum != null && position < videoOfBabyAlbum.size()) {
                            if (position != LeftBench && position != RightBench && position != Bench) {
                                if (videoOfBabyAlbum.get(position).getFileItem() != null) {
                                    tvTitle.setText(videoOfBabyAlbum.get(position).getFileItem().getFileName());
                                }
                            }
                        }
                    } else {
                        //从图库过来播放普通视频
                        if (null != mHSFileItemForOperations && position < mHSFileItemForOperations.size()) {
                            if (mHSFileItemForOperations.get(position).getFileItem() != null) {
                                tvTitle.setText(mHSFileItemForOperations.get(position).getFileItem().getFileName());
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //获取当前播放视频的路径，主要用于拼接视频地址
    private String getVideoPath() {

        String filePath = null;
        if (isSingleItem) {
            if (null != mFileItem) {
                filePath = mFileItem.getFilePath();
                try {
                    // UTF-8 is supported on every Java platform, so this catch does not run in
                    // practice; in this branch the raw path set just above would remain.
                    filePath = URLEncoder.encode(mFileItem.getFilePath(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String token = ToolUtils.getH100Token();
                String gatewayAddress = (String) SharedPreferencesUtil.getH100Param(HSDlnaVideoActivity.this,
                        "saveGateway", "");
                filePath = gatewayAddress + "/rest/1.0/file?access_token=" + token + "&action=download&path=" + filePath;
            }
        } else {
            HSFileItem videoFileItem = null;
            switch (index) {
                case 0:
                    if (null != fileItems && position < fileItems.size()) {
                        filePath = fileItems.get(position).getFilePath();
                    }
                    break;
                case 2:
                    if (isBabyAlbum) {
                        //宝宝相册
                        if (position != LeftBench && position != RightBench && position != Bench) {
                            if (videoOfBabyAlbum != null && position < videoOfBabyAlbum.size()) {
                                videoFileItem = videoOfBabyAlbum.get(position).getFileItem();
                            }
                        }
                    } else {
                        //从图库过来播放普通视频
                        if (null != mHSFileItemForOperations && position < mHSFileItemForOperations.size()) {
                            videoFileItem = mHSFileItemForOperations.get(position).getFileItem();
                        }
                    }

                    if (videoFileItem != null) {
                        try {
                            filePath = URLEncoder.encode(videoFileItem.getFilePath(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String token = ToolUtils.getH100Token();
                        String gatewayAddress = (String) SharedPreferencesUtil.getH100Param(HSDlnaVideoActivity.this,
                                "saveGateway", "");
                        filePath = gatewayAddress + "/rest/1.0/file?access_token=" + token + "&action=download&path=" + filePath;
                    }
                    break;
                default:
                    break;
            }
        }
        //日志中隐藏访问令牌
        KLog.e("cym7", "video filePath:" + (filePath == null ? null
                : filePath.replaceAll("access_token=[^&]*", "access_token=***")));
        return filePath;
    }

    /**
     * Returns the current item's length using the same list selection as getVideoPath, or -1 when
     * no item applies. The long is cast to int, so values beyond int range are truncated.
     */
    private int getVideoLength() {
        int length = -1;
        if (isSingleItem) {
            if (null != mFileItem) {
                long videoLength = mFileItem.getVideoLength();
                length = (int) videoLength;
            }
        } else {
            switch (index) {
                case 0:
                    if (null != fileItems && position < fileItems.size()) {
                        long videoLength = fileItems.get(position).getVideoLength();
                        length = (int) videoLength;
                    }
                    break;
                case 2:
                    HSFileItem videoFileItem = null;
                    if (isBabyAlbum) {
                        //宝宝相册
                        if (position != LeftBench && position != RightBench && position != Bench) {
                            if (videoOfBabyAlbum != null && position < videoOfBabyAlbum.size()) {
                                videoFileItem = videoOfBabyAlbum.get(position).getFileItem();
                            }
                        }
                    } else {
                        //从图库过来播放普通视频
                        if (null != mHSFileItemForOperations && position < mHSFileItemForOperations.size()) {
                            videoFileItem = mHSFileItemForOperations.get(position).getFileItem();
                        }
                    }

                    if (videoFileItem != null) {
                        long videoLength = videoFileItem.getVideoLength();
                        length = (int) videoLength;
                    }
                    break;
                default:
                    break;
            }
        }
        KLog.e("cym7", "videoLength:" + length);
        return length;
    }

    /**
     * 动态加载视频列表数据
     *
     * @param pos
     */
    private void dynamicLoadData(int pos) {
        //宝宝相册：目标位置为bench时加载bench中的数据
        if (isBabyAlbum) {
            // Album mode: a target on a bench shows the loader and asks the filter to fill that
            // bench. A left bench loads right to left and a right bench left to right. Any other
            // target needs no load here.
            if (pos == LeftBench) {
                loadStart();
                //加载左侧bench
                mixedDataFilterUtil.loadDataInBenchFromRightToLeft(pos);
            } else if (pos == RightBench) {
                loadStart();
                //加载右侧bench
                mixedDataFilterUtil.loadDataInBenchFromLeftToRight(pos);
            } else if (pos == Bench) {
                //判断插入Bench的位置与现在查看的视频位置的关系
                if (pos > position) {
                    loadStart();
                    //加载右侧bench
                    mixedDataFilterUtil.loadDataInBenchFromLeftToRight(pos);
                } else if (pos < position) {
                    loadStart();
                    //加载左侧bench
                    mixedDataFilterUtil.loadDataInBenchFromRightToLeft(pos);
                }
            }
        } else {
            //非宝宝相册的正常模式
            if (reqLocCalculator == null) {
                reqLocCalculator = new HSReqLocCalculator(mHSFileItemForOperations, frameList, HSModeType.TimeMode.getModeType());
            }
            if (categoryData == null) {
                categoryData = new HSCategoryData(getApplicationContext(), reqLocCalculator, mHSFileItemForOperations, frameList);
            }
            categoryData.setParams(HSDeviceInfo.CURRENT_SN
                            , HSFileManager.FileTypeFilter.VIDEO
                            , HSModeType.TimeMode.getModeType()
                            , "0000")
                    .setPosition(pos)
                    .register(new HSDlnaVideoActivity.CategoryDataLister("videoload"))
                    .start();
        }


    }

    /**
     * 加载数据的监听器
     */
    private class CategoryDataLister extends HSCategoryDataListener {

        /**
         * The tag "videoload" goes to the base listener; all three callbacks below are empty, so
         * this screen takes no action when the load finishes, fails or reports progress.
         */
        public CategoryDataLister(Object tag) {
            super(tag);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onFailed() {
        }

        @Override
        public void onProgress(int current, int total) {
        }

    }

    /**
     * Packs the playback state for the next screen. In album mode position is first mapped back to
     * an index in mHSFileItemForOperations, and this also overwrites the field position itself.
     */
    private Bundle getDataBundle() {
        if (isBabyAlbum) {
            position = getVideoPosition();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putBoolean("isPlaying", isPlaying);
        bundle.putInt("progress", curProgress);
        bundle.putInt("totaltime", totalTime);
        bundle.putInt("index", index);
        return bundle;
    }

    /**
     * @return 返回该视频在视频列表中的位置
     */
    private int getVideoPosition() {
        // Scans the full list for the entry whose path equals the current album item's path; the
        // last match wins. With no match, or on a bench, it returns prePos. If the album list is
        // not ready or position is out of its range, position is returned as it is.
        int pos = prePos;
        if (videoOfBabyAlbum != null && position < videoOfBabyAlbum.size() && mHSFileItemForOperations != null) {
            for (int i = 0; i < mHSFileItemForOperations.size(); i++) {
                if (mHSFileItemForOperations.get(i).getFileItem() != null) {
                    if (position != LeftBench && position != RightBench && position != Bench) {
                        if (videoOfBabyAlbum.get(position).getFileItem().getFilePath()
                                .equals(mHSFileItemForOperations.get(i).getFileItem().getFilePath())) {
                            pos = i;
                        }
                    }
                }
            }
        } else {
            pos = position;
        }
        return pos;
    }


    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it asks for confirmation through the exit
        // dialog.
        showExitDialog();

    }

    @Override
    protected void showExitDialog() {
        // Confirming the dialog stops the cast and closes the screen; dismissing it leaves
        // playback untouched.
        HdmiCastUtil.showExitDialog(this, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitCastScreen();
                dialog.dismiss();
            }
        });
    }


    /**
     * Sends stop but does not wait for its callback: the device selection is cleared, the state
     * bundle is posted to EventBus and the screen finishes right away. The bundle is built before
     * finish so it holds the final position and progress.
     */
    private void exitCastScreen() {
        stop(new ControlCallback() {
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

    private void setProgressUpdate(int progress) {
        // End of video: this requires a known duration, and onNext/onPrevious reset totalTime to
        // 0, so this branch cannot fire again for the new video until its duration arrives. Both
        // labels show the full duration before onNextClick advances.
        if (progress >= totalTime && totalTime > 0) {
            //播放结束,进行下一集
            isPlaying = false;
            if (null != tvPlayTime) {
                tvPlayTime.setText(Utils.getStringTime(totalTime));
            }
            if (null != videoTotalTime) {
                videoTotalTime.setText(Utils.getStringTime(totalTime));
            }
            onNextClick();
        } else {
            //用户拖来拖动时暂时不重置SeekBar
            if (null != mSeekBar) {
                // Within this else branch, progress >= totalTime can only hold when totalTime is 0
                // or less, since a positive totalTime was handled above.
                if (progress >= totalTime) {
                    mSeekBar.setProgress(VIDEO_SEEKBAR_MAX);
                } else if (totalTime > 0) {
                    // For example, progress 60 of 240 gives 60 * 100 / 240 = 25; the bar is left
                    // alone while the user drags.
                    long rate = progress * VIDEO_SEEKBAR_MAX / totalTime;
                    if (!isDrag) {
                        mSeekBar.setProgress((int) rate);
                    }
                }
            }
            if (null != tvPlayTime) {
                tvPlayTime.setText(Utils.getStringTime(progress));
            }
            if (null != videoTotalTime) {
                if (totalTime > 0) {
                    videoTotalTime.setText(Utils.getStringTime(totalTime));
                } else {
                    videoTotalTime.setText("--:--:--");
                }
            }
        }
    }

    /**
     * isSeekComplete stays false until the renderer confirms the seek. Until then, curProgress holds
     * the seek's place, and the poller resends the seek to it.
     */
    private void setPlayTime(final int time) {
        loadStart();
        // The flag and the target are set before the request, so a poll that lands before the
        // reply resends this seek instead of taking the old reported time. If the request fails,
        // the flag stays false and the next positive poll tries again.
        isSeekComplete = false;
        curProgress = time;
        setProgress(time, new ControlCallback() {
            @Override
            public void success(IResponse response) {
                KLog.e("cym7", "set progress success");
                loadFinish();
                isSeekComplete = true;
                updateView();
            }

            @Override
            public void fail(IResponse response) {
                KLog.e("cym7", "set progress fail");
                loadFinish();

            }
        });
    }

    /**
     * All buttons are ignored while the loader is up. Change device first checks Wi-Fi and shows a
     * prompt if it is off. Otherwise it opens the device list with the current state bundle.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (load) {
                return;
            }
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
                    HSWIFIUtil hsWIFIUtil = new HSWIFIUtil(HSDlnaVideoActivity.this);
                    boolean isConnectWifi = hsWIFIUtil.isConnectWifi();
                    if (!isConnectWifi) {
                        HdmiCastUtil.showOpenWifiDialog(HSDlnaVideoActivity.this);
                    } else {
                        showCastScreenDevices(HSDlnaVideoActivity.this, "video", getDataBundle(), null);
                    }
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
     * Steps back with wrap-around. The count comes from the active list and stays -1 when that
     * list is missing or the position is out of range; -1 or 0 aborts. Progress and duration are
     * reset to 0 before playing, so stale values from the old video cannot trigger end detection.
     */
    private void onPreviousClick() {
        isShowErrorDialog = false;
        // Clearing the no-progress timestamp restarts the 40-second window for the new video.
        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "DlnaReceiveTime", 0L);
        int count = -1;
        if (isSingleItem) {
            if (null != mFileItem) {
                count = 1;
            }
        } else {
            switch (index) {
                case 0:
                    if (null != fileItems) {
                        count = fileItems.size();
                    }
                    break;
                case 2:
                    if (isBabyAlbum) {
                        //宝宝相册
                        if (null != videoOfBabyAlbum && position < videoOfBabyAlbum.size()) {
                            count = videoOfBabyAlbum.size();
                        }
                    } else {
                        //从图库过来播放普通视频
                        if (mHSFileItemForOperations != null && position < mHSFileItemForOperations.size()) {
                            count = mHSFileItemForOperations.size();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        if (-1 == count || 0 == count) {
            return;
        }
        // Adding count before subtracting keeps the result non-negative: position 0 of 5 gives (0
        // + 5 - 1) % 5 = 4.
        int position = (this.position + count - 1) % count;

        //动态加载视频列表数据
        if (index == 2) {
            // In category 2, prePos keeps the old index, and the bench check in dynamicLoadData
            // runs while the field position is still the old index.
            prePos = this.position;
            dynamicLoadData(position);
        }
        this.position = position;
        // 把时间设置为0，最新回调会传过来
        curProgress = 0;
        totalTime = 0;
        mSeekBar.setProgress(0);
        updateView();
        startCastPlay(getVideoPath(), 0);

    }

    /**
     * Steps forward with wrap-around using the same list selection as onPreviousClick; for
     * example, position 4 of 5 gives (4 + 1) % 5 = 0. The count is set only when position < size,
     * so with a non-negative position it is never 0 at the modulo. This is also reached
     * automatically from setProgressUpdate at the end of a video.
     */
    private void onNextClick() {
        isShowErrorDialog = false;
        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "DlnaReceiveTime", 0L);
        int count = -1;
        int position = -1;
        if (isSingleItem) {
            if (null != mFileItem) {
                count = 1;
                position = (this.position + 1) % count;
            }
        } else {
            switch (index) {
                case 0:
                    if (null != fileItems && this.position < fileItems.size()) {
                        count = fileItems.size();
                        position = (this.position + 1) % fileItems.size();
                    }
                    break;
                case 2:
                    if (isBabyAlbum) {
                        //宝宝相册
                        if (null != videoOfBabyAlbum && this.position < videoOfBabyAlbum.size()) {
                            count = videoOfBabyAlbum.size();
                            position = (this.position + 1) % count;
                        }
                    } else {
                        //从图库过来播放普通视频
                        if (mHSFileItemForOperations != null && this.position < mHSFileItemForOperations.size()) {
                            count = mHSFileItemForOperations.size();
                            position = (this.position + 1) % count;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        if (-1 == count) {
            return;
        }
        //动态加载视频列表数据
        if (index == 2) {
            prePos = this.position;
            dynamicLoadData(position);
        }
        this.position = position;
        // 把时间设置为0，最新回调会传过来
        curProgress = 0;
        totalTime = 0;
        mSeekBar.setProgress(0);
        updateView();
        startCastPlay(getVideoPath(), 0);


    }

    //判断控制按钮请求是否执行中
    private boolean isRequesting = false;

    /**
     * Toggles playback from the last known isPlaying. A successful pause also stops the poller. A
     * successful play sends the current video's path again and restarts polling.
     */
    private void onPlayPauseClick() {
        if (!isRequesting) {  //非请求中则可执行操作
            isRequesting = true;
            if (isPlaying) {
                pause(new ControlCallback() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void success(IResponse response) {
                        KLog.e("cym7", "dlna pause success");
                        loadFinish();
                        isPlaying = false;
                        isRequesting = false;
                        updateView();
                        stopTimeTask();

                    }

                    @Override
                    public void fail(IResponse response) {
                        KLog.e("cym7", "dlna pause fail");
                        loadFinish();
                        isRequesting = false;

                    }
                });
            } else {
                play(getVideoPath(), new ControlCallback() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void success(IResponse response) {
                        KLog.e("cym7", "dlna play success");
                        loadFinish();
                        isPlaying = true;
                        isRequesting = false;
                        updateView();
                        getTVProgress();
                    }

                    @Override
                    public void fail(IResponse response) {
                        KLog.e("cym7", "dlna play fail");
                        loadFinish();
                        isRequesting = false;
                    }
                });
            }
        } else {
            KLog.e("cym7", "===提示正在请求中,不可点击");
        }


    }


    /**
     * Seeks only on release: the percentage is turned back into a time, for example 25 of a 200
     * total gives 50. With an unknown duration (0), every release seeks to 0.
     */
    SeekBar.OnSeekBarChangeListener onPlaySeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // 设置进度
            isDrag = false;
            int curTime = seekBar.getProgress() * totalTime / VIDEO_SEEKBAR_MAX;
            setPlayTime(curTime);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isDrag = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
        }
    };

    /**
     * On release the bar value is turned into a percentage of maxVolume for the renderer: 6 of 15
     * gives 40. Only a confirmed change is copied to the bar and to the local media volume, on the
     * UI thread.
     */
    SeekBar.OnSeekBarChangeListener onVolumeSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isDrag = false;
            final int curProcess = seekBar.getProgress();
            final int volumePercent = curProcess * 100 / maxVolume;
            KLog.e("cym7", "seek volume:" + curProcess + " " + volumePercent + " " + maxVolume);
            setVolume(volumePercent, new ControlCallback() {
                @Override
                public void success(IResponse response) {
                    KLog.e("cym7", "set volume success");
                    loadFinish();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setVolumeProgress(curProcess);
                            setMediaVolume(curProcess);
                        }
                    });
                }

                @Override
                public void fail(IResponse response) {
                    KLog.e("cym7", "set volume fail");
                    loadFinish();
                }
            });
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isDrag = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // A user change also marks a drag, which holds off automatic updates of both bars
            // until the finger is released.
            if (fromUser) {
                isDrag = true;
            }
        }
    };


    @Override
    protected void onDestroy() {
        // Stops polling, drops the network receiver, cancels the filter and pauses any category
        // load, then leaves EventBus, so no late event or tick reaches this screen.
        super.onDestroy();
        stopTimeTask();
        unregisterNetWorkReceiver();
        if (null != mixedDataFilterUtil) {
            mixedDataFilterUtil.cancel();
        }
        if (null != categoryData) {
            categoryData.pause();
        }
        EventBus.getDefault().unregister(this);

    }


    /**
     * Starts polling immediately and then every QUERY_TIME ms. TimerTask runs on the timer's own
     * thread, so each tick moves to the UI thread before querying the renderer's position.
     */
    private void getTVProgress() {
        stopTimeTask();

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks that fire after the screen starts finishing are dropped.
                if (isFinishing())
                    return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        getPositionInfo(new ControlReceiveCallback() {
                            @Override
                            public void receive(IResponse response) {
                                ClingPositionResponse resp = (ClingPositionResponse) response;
                                int curTime = Utils.getIntTime(resp.getResponse().getRelTime());
                                int total = Utils.getIntTime(resp.getResponse().getTrackDuration());
                                // A positive position means the renderer is playing. If a seek is
                                // still pending (isSeekComplete false), it is sent again to its
                                // place, kept in curProgress, instead of accepting the reported
                                // time.
                                if (curTime > 0) {
                                    if (isSeekComplete()) {
                                        loadFinish();
                                        curProgress = curTime;
                                    } else {
                                        //如果没有收到seek回应，则执行setPlayTime
                                        setPlayTime(curProgress);
                                    }
                                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(),
                                            "DlnaReceiveTime", 0L);
                                } else {
                                    // Tracks how long the renderer has reported no position. The
                                    // first zero report stores the current time under
                                    // "DlnaReceiveTime". Once more than 40,000 ms have passed
                                    // since then, the loader is hidden. Any positive report resets
                                    // the value to 0, and so do next, previous and initData.
                                    long currentTimeMillis = System.currentTimeMillis();
                                    long receiveLastTime = (Long)
                                            SharedPreferencesUtil.getH100Param(HSApplication.getInstance(),
                                                    "DlnaReceiveTime", 0L);
                                    if (receiveLastTime == 0) {
                                        KLog.e("记录第一次获取不到播放进度的时间");
                                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(),
                                                "DlnaReceiveTime", currentTimeMillis);
                                    } else if (currentTimeMillis > receiveLastTime + 40 * 1000) {
                                        KLog.e("超过40s获取不到播放进度");
                                        loadFinish();
                                    }
                                }
                                // A zero duration keeps the previous total, so a brief gap in
                                // reports does not turn off end detection or blank the total
                                // label.
                                if (total > 0) {//仅在收到TV端总时长时更新
                                    totalTime = total;
                                }
                                //同步播放暂停状态
                                getDlnaCurrentState();
                                //更新视频进度
                                updateView();
                            }

                            @Override
                            public void fail(IResponse response) {

                            }

                            @Override
                            public void success(IResponse response) {

                            }
                        });
                    }
                });


            }
        }, 0, QUERY_TIME);
    }

    private static CustomDialog ErrorDialog;
    private boolean isShowErrorDialog = false;

    /**
     * Built once per process, since the field is static, and cleared on confirm. isShowErrorDialog
     * blocks it from showing again until next or previous resets the flag.
     */
    private void showDlnaErrorDialog() {
        if (ErrorDialog == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage(R.string.mirror_fail);
            builder.setNegativeButton(getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(),
                                    "DlnaReceiveTime", 0L);
                            dialog.dismiss();
                            ErrorDialog = null;
                        }
                    });
            ErrorDialog = builder.create();
        }
        if (!ErrorDialog.isShowing() && !isShowErrorDialog) {
            isShowErrorDialog = true;
            ErrorDialog.show();
        }
    }


    /**
     * Copies the last action state from the base class into isPlaying: 1 means playing and 2 means
     * paused. Other values leave isPlaying unchanged.
     */
    private void getDlnaCurrentState() {
        int lastActionState = getDlnaState();
        switch (lastActionState) {
            case 1://play
                isPlaying = true;
                break;
            case 2://Pause
                isPlaying = false;
                break;
            default:
                break;
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so the field is set to null and getTVProgress
     * creates a new one.
     */
    private void stopTimeTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Reacts only to Wi-Fi network info. A Wi-Fi network that is connected and available reports
     * true, and any other Wi-Fi state reports false. Other network types and broadcasts without
     * network info are ignored.
     */
    class NetworkConnectChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo info = intent
                        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    if (NetworkInfo.State.CONNECTED == info.getState()
                            && info.isAvailable()) {
                        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                            netchange(true);
                        }
                    } else {
                        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                            netchange(false);
                        }
                    }
                }

            }
        }
    }

    /**
     * Only a lost Wi-Fi connection shows the network error dialog; reconnecting does nothing here.
     */
    private void netchange(boolean hasNet) {
        if (!hasNet) {
            HdmiCastUtil.showNetworkErrorDialog(this);
        }
    }

    /**
     * Paired with unregisterNetWorkReceiver in onDestroy; the same mReceiver instance must be
     * passed to both.
     */
    private void registerNetWorkReceiver() {

        mReceiver = new NetworkConnectChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, filter);


    }

    private void unregisterNetWorkReceiver() {
        unregisterReceiver(mReceiver);
    }


    @Override
    public void onTopBarClickLeft() {
        showExitDialog();
    }

    @Override
    public void onTopBarClickRight() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickCenter() {
    }

}
