/*
 * Casts one track of an audio list to an HDMI device and mirrors that device's playback on this
 * screen. After the intent extras are loaded, onCreate asks the device to play the current file. A
 * successful answer supplies resId, which every later pause, resume, seek, switch, volume and exit
 * command carries. It also starts H90ProcessUpdateManager, whose progress arrives as EventBus
 * events that drive the seek bar, the time labels and the move to the next track. The loading
 * overlay sets load, which blocks all button clicks until each command answers. Repeat mode is
 * saved under "AudioRepeatType", and leaving posts the current position and progress back over
 * EventBus.
 */
package com.jalvora.histor.ui.activities;

import android.animation.ValueAnimator;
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.EventHdmiProcessBean;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.h90.HdmiCastBean;
import com.jalvora.histor.dlna.service.manager.ClingManager;
import com.jalvora.histor.dlna.ui.HSCastScreenListActivity;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h90.H90ProcessUpdateManager;
import com.jalvora.histor.interfaces.IHdmiCallback;
import com.jalvora.histor.ui.view.VerticalSeekBar;
import com.jalvora.histor.utils.HSWIFIUtil;
import com.jalvora.histor.utils.HdmiCastUtil;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.VideoLengthUtil;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 投屏HDMI接口协议,投放音频界面
 */
public class HSScreencastHdmiAudioActivity extends HSCastScreenListActivity {

    /**
     * Index into fileItems of the track now cast; getAudioPath, setFileName and the switch
     * commands all read it, so it must be changed before they run.
     */
    private int position = 0;
    private List<HSFileItem> fileItems = new ArrayList<>();
    private boolean isPlaying;

    private ImageView ivPlayPause, ivPrevious, ivNext, ivRepeatType, ivExit, ivBack, ivCd;
    private ImageView mBtnChangeDevice;
    private TextView tvTitle, tvSinger;
    private int maxVolume;
    /**
     * Playback position and track length, both in seconds: every display multiplies them by
     * MILLISECOND, and both are replaced by device answers and progress events.
     */
    private int progress;
    private int totleTime;

    /**
     * Seek-bar scale: progress is shown as a percentage of totleTime rather than in seconds.
     */
    private static int SEEEKBAR_PLAY_TIME_MAX = 100;
    private AudioManager audioMgr;
    private SeekBar sbPlayTime;
    private VerticalSeekBar sbVolume;
    private TextView tvPlayTime, tvTotalTime;
    private static int MILLISECOND = 1000;
    private int mRepeatType = 0;// 播放模式 0:全部循环，默认 1:单曲循环 2:随机播放
    /**
     * True while the loading overlay is shown; onClickListener ignores every button while it is
     * set, so only one command runs at a time.
     */
    private boolean load;

    private RelativeLayout rlLoad;
    private ImageView ivLoad;
    private RelativeLayout rlContent;
    private AnimationDrawable animation;
    /**
     * Device session id, taken from the first successful play answer (or from a -4000 error); it
     * stays 0 until then, and every later control command sends it.
     */
    private int resId;
    private boolean isRequesting = false;//是否正在请求接口
    private HSScreencastHdmiAudioActivity.NetworkConnectChangedReceiver mReceiver;
    /**
     * Last value produced by valueAnimator, kept so the disc can continue from the same angle when
     * the animator is restarted on older systems.
     */
    private int currentValue;
    private static int LEVEL_MAX = 10000;//唱片图层级的最大值
    private static int ANIMATION_DURATION_CYCLE = 25 * MILLISECOND;//唱片动画一个周期的时间
    private static int ANIMATION_VALUE = 720;
    /**
     * Counts 0 to 720 and drives the disc drawable's level; initView sets its timing and listener,
     * and each successful play or switch starts it.
     */
    private ValueAnimator valueAnimator = ValueAnimator.ofInt(0, ANIMATION_VALUE);
    /**
     * Set only by playComplete and cleared by onNextClick once the next index is chosen, so
     * single-track repeat replays only after a natural finish.
     */
    private boolean isPlayComplete = false;//是否播放完成

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initView, because the view set-up reads fileItems, isPlaying
        // and mRepeatType. audioMgr and maxVolume must exist before initView sets the volume bar's
        // maximum.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_castscreen_audio);
        initData();
        KLog.e("xy10", "fileItems " + fileItems.size());
        KLog.e("xy10", "isPlaying " + isPlaying);
        KLog.e("xy10", "position " + position);
        KLog.e("xy10", "progress " + progress);
        KLog.e("xy10", "totleTime " + totleTime);
        audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        initView();
        String filePath = getAudioPath();
        registerNetWorkReceiver();
        // Converts seconds into the percentage the play command takes, for example progress 45 and
        // totleTime 180 give 45 * 100 / 180 = 25, and a zero length starts at 0.
        int curProgress = totleTime == 0 ? 0 : progress * SEEEKBAR_PLAY_TIME_MAX / totleTime;
        KLog.e("xy10", "curProgress:" + curProgress);
        // The play request is sent before this activity registers with EventBus, so progress
        // events only reach setSeekBarProcess after registration.
        startCastPlay(filePath, curProgress, 2);
        //注册事件
        EventBus.getDefault().register(this);
    }

    private void initView() {
        ivPrevious = findViewById(R.id.iv_previous);
        ivNext = findViewById(R.id.iv_next);
        ivPlayPause = findViewById(R.id.iv_playPause);
        ivRepeatType = findViewById(R.id.iv_play_mode);
        sbPlayTime = findViewById(R.id.sb_play_progress);
        sbVolume = findViewById(R.id.sb_volume);
        tvPlayTime = findViewById(R.id.tv_play_time);
        tvTotalTime = findViewById(R.id.tv_total_time);
        ivExit = findViewById(R.id.btn_exit);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvSinger = findViewById(R.id.tv_singer);
        ivCd = findViewById(R.id.iv_cd);
        rlLoad = findViewById(R.id.rl_load);
        ivLoad = findViewById(R.id.loadimg);
        rlContent = findViewById(R.id.rl_content);
        mBtnChangeDevice = findViewById(R.id.btn_change_device);
        ivPrevious.setOnClickListener(onClickListener);
        ivNext.setOnClickListener(onClickListener);
        ivPlayPause.setOnClickListener(onClickListener);
        ivRepeatType.setOnClickListener(onClickListener);
        ivExit.setOnClickListener(onClickListener);
        ivBack.setOnClickListener(onClickListener);
        mBtnChangeDevice.setOnClickListener(onClickListener);

        // Title and artist are set from the list before any device answer, so the labels match the
        // chosen track while the overlay shows.
        setFileName();
        // The icon follows the isPlaying extra until the first device answer replaces it in
        // updateView.
        if (isPlaying) {
            ivPlayPause.setImageResource(R.mipmap.pause_big);
        } else {
            ivPlayPause.setImageResource(R.mipmap.play_big);
        }
        switch (mRepeatType) {
            case 0:
                ivRepeatType.setImageResource(R.mipmap.list_play);
                break;
            case 1:
                ivRepeatType.setImageResource(R.mipmap.solo_play);
                break;
            case 2:
                ivRepeatType.setImageResource(R.mipmap.random_play);
                break;
            default:
                ivRepeatType.setImageResource(R.mipmap.list_play);
                break;
        }
        // The bar and both time labels start at zero; updateView fills them once the device
        // reports the real position.
        sbPlayTime.setMax(SEEEKBAR_PLAY_TIME_MAX);
        sbPlayTime.setProgress(0);
        tvPlayTime.setText(VideoLengthUtil.stringForTime(0));
        tvTotalTime.setText(VideoLengthUtil.stringForTime(0));
        // The volume bar uses the local music stream's range, 0 to maxVolume, while the device
        // gets percentages.
        sbVolume.setMax(maxVolume);
        sbPlayTime.setOnSeekBarChangeListener(onPlaySeekBarChangeListener);
        sbVolume.setOnSeekBarChangeListener(onVolumeSeekBarChangeListener);

        valueAnimator.setDuration(ANIMATION_DURATION_CYCLE);//设置动画持续时间
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);//设置动画重复播放次数 = 重放次数+1
        valueAnimator.setInterpolator(new LinearInterpolator());//匀速线性插值器（加速器：是做加速运动，如由慢变快）
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentValue = (int) animation.getAnimatedValue();
                // Maps the animator's 0..720 range onto the drawable's 0..10000 levels, for
                // example 360 becomes 360 * 10000 / 720 = 5000, so one 25-second cycle sweeps the
                // full level range.
                ivCd.getDrawable().setLevel(currentValue * LEVEL_MAX / ANIMATION_VALUE);
            }
        });
        // The overlay stays up, and clicks stay blocked, until startCastPlay's callback calls
        // loadFinish.
        loadStart();
    }

    /**
     * 获取文件路径
     */
    private String getAudioPath() {
        String filePath = null;
        // Returns null when position is outside the list. Otherwise it returns the text after the
        // first "path=" in the item's stored path, since the device is sent a plain path.
        if (fileItems != null && fileItems.size() > position) {
            String fileUri = fileItems.get(position).getFilePath();//path=/mnt/usb/sdb1/1111111111111.flac
            filePath = fileUri.substring(fileUri.indexOf("path=") + 5, fileUri.length());
        }
        return filePath;
    }

    private void initData() {
        Bundle data = getIntent().getExtras();
        // Requires the intent to carry extras; getExtras() returning null would fail on this line.
        boolean fromWindowPlayer = data.getBoolean("fromWindowPlayer");
        if (fromWindowPlayer) {//从小窗口启动
            // When started from the small player, the index and list come from the playback
            // service, which replaces the field's empty list. Otherwise the application's file
            // list is appended to it.
            position = HSApplication.getmService().getCurrentIndex();
            fileItems = HSApplication.getmService().getCurrentMediaList();
        } else {
            position = data.getInt("position");
            fileItems.addAll(HSApplication.getInstance().getFileItemList());
        }
        // progress and totaltime are in seconds, the same keys and units that getDataBundle and
        // onChangeDeviceClick write back.
        progress = data.getInt("progress");
        isPlaying = data.getBoolean("isPlaying");
        totleTime = data.getInt("totaltime");
        //音频播放模式
        mRepeatType = (int) JalvoraSharedPreference.getParam(this, "AudioRepeatType", 0);
    }

    /**
     * 开始加载数据
     */
    public void loadStart() {
        load = true;
        rlLoad.setVisibility(View.VISIBLE);
        // Clears the foreground image so the animated loading drawable set as background is
        // visible, then keeps a handle to it so loadFinish can stop it.
        ivLoad.setImageResource(0);
        ivLoad.setBackgroundResource(R.drawable.loading);
        animation = (AnimationDrawable) ivLoad.getBackground();
        // Skips start when the animation is already running, so repeated loadStart calls are
        // harmless.
        if (animation.isRunning()) {
            return;
        } else {
            animation.start();
        }
    }

    /**
     * 结束加载数据
     */
    public void loadFinish() {
        load = false;
        rlLoad.setVisibility(View.GONE);
        // animation is null until loadStart has run, hence the check.
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
    }

    /**
     * startCastPlay 开始播放
     *
     * @param filePath  文件路径
     * @param curProgress 当前进度
     */
    private void startCastPlay(String filePath, int curProgress, int mediaType) {
        //设置filename
        setFileName();
        // curProgress is a percentage of the track, not seconds. The callback must run loadFinish
        // on every path, because clicks stay blocked while load is true.
        HdmiCastUtil.sendPlayCtrl(filePath, curProgress, mediaType, 0,
                new IHdmiCallback<HdmiCastBean>() {
                    @Override
                    public void onSuccess(int code, HdmiCastBean data) {
                        // Code 0 is the only success. The device's resId is stored here and handed
                        // to H90ProcessUpdateManager before startProcessUpdate, so progress
                        // polling uses the right session.
                        if (code == 0) {
                            isPlaying = true;
                            loadFinish();
                            valueAnimator.start();
                            KLog.e("xy10", "startProcessUpdate");
                            resId = data.getResid();
                            updateView(data);
                            H90ProcessUpdateManager.getInstance().setResId(resId);//设置当前resId
                            H90ProcessUpdateManager.getInstance().startProcessUpdate(HSScreencastHdmiAudioActivity.this, 2);
                        } else {
                            // A non-zero code still ends loading first, because handleError may
                            // start a new switch that shows the overlay again.
                            loadFinish();
                            handleError(code, data);
                        }
                    }

                    @Override
                    public void onFail(int errCode, String error) {
                        KLog.e("xy10", "===startCastPlay error:" + error);
                        // On transport failure only the overlay is removed; the screen keeps its
                        // previous state and resId.
                        loadFinish();
                    }
                });
    }

    private void handleError(int code, HdmiCastBean data) {
        // The shared handler runs first for every code. Then -4000 adopts the returned resId and
        // advances with onNextClick, and -4001 or -4002 close the screen; other codes only get the
        // shared handling.
        HdmiCastUtil.handleErrorCode(code);
        if (code == -4000) {
            resId = data.getResid();
            onNextClick();
        }
        if (code == -4001 || code == -4002) {
            finish();
        }
    }

    /**
     * updateView 更新界面
     */
    private void updateView(HdmiCastBean data) {
        // Takes length, position and volume from a device answer. Callers set isPlaying before
        // this, and its last branch syncs the icon and the progress manager's message type (0
        // while playing, 1 otherwise).
        totleTime = data.getTotal_len();
        progress = data.getProgress();
        int sbProgress;
        if(totleTime == 0){
            sbProgress = 0;
            sbPlayTime.setProgress(sbProgress);
        }else{
            // Example: progress 60 of totleTime 240 gives 60 * 100 / 240 = 25 on the bar.
            sbProgress = progress * SEEEKBAR_PLAY_TIME_MAX / totleTime;
            sbPlayTime.setProgress(sbProgress);
        }
        KLog.e("xy10","bean.getVolume()="+data.getVolume());
        // The device reports volume as 0 to 100 and the local stream uses 0 to maxVolume; with 60
        // and a maximum of 15, both the bar and the phone stream get 60 * 15 / 100 = 9.
        int realVolume = data.getVolume() * sbVolume.getMax() / 100;
        sbVolume.setProgress(realVolume);
        setMediaVolume(realVolume);
        KLog.e("xy10", "resId:" + resId);
        KLog.e("xy10", "totleTime:" + totleTime);
        KLog.e("xy10", "progress:" + progress);
        KLog.e("xy10", "sbProgress:" + sbProgress);
        KLog.e("xy10", "isPlaying:" + isPlaying);
        if (tvPlayTime != null) {
            tvPlayTime.setText(VideoLengthUtil.stringForTime(progress * MILLISECOND));
        }
        if (tvTotalTime != null) {
            tvTotalTime.setText(VideoLengthUtil.stringForTime(totleTime * MILLISECOND));
        }
        if (isPlaying) {
            H90ProcessUpdateManager.getInstance().changeMessageType(0);
            ivPlayPause.setImageResource(R.mipmap.pause_big);
        } else {
            ivPlayPause.setImageResource(R.mipmap.play_big);
            H90ProcessUpdateManager.getInstance().changeMessageType(1);
        }
    }

    /**
     * 设置标题
     */
    public void setFileName() {
        // The title is only set when position is in range, but the artist label is always set
        // because getArtist falls back to the unknown-singer text.
        if (fileItems != null && fileItems.size() > position) {
            tvTitle.setText(fileItems.get(position).getFileName());
        }
        tvSinger.setText(getArtist(position));
    }

    String getArtist(int position) {
        // An empty artist or the literal "<unknown>" is replaced with the localized unknown-singer
        // text and written back into the list item, so later lookups return it directly.
        if (fileItems != null && fileItems.size() > position && position >= 0) {
            String name = fileItems.get(position).getArtist();//艺术家
            if (!TextUtils.isEmpty(name)) {
                if (name.equals("<unknown>")) {
                    name = getString(R.string.unknown_singer);
                    fileItems.get(position).setArtist(name);
                }
            } else {
                name = getString(R.string.unknown_singer);
                fileItems.get(position).setArtist(name);
            }
            return name;
        } else {
            return getString(R.string.unknown_singer);
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void onChangeDeviceClick() {
        //判断wifi
        HSWIFIUtil wifiUtil = new HSWIFIUtil(this);
        // Changing device needs Wi-Fi; without it only the open-Wi-Fi dialog is shown.
        if (!wifiUtil.isConnectWifi()) {
            HdmiCastUtil.showOpenWifiDialog(HSScreencastHdmiAudioActivity.this);
            return;
        }
        // Passes the current state under the same keys initData reads, so the next screen can
        // resume at the same track and second.
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putBoolean("isPlaying", isPlaying);
        bundle.putInt("progress", progress);
        bundle.putInt("totaltime", totleTime);
        HSScreencastHdmiAudioActivity.this.showCastScreenDevices(HSScreencastHdmiAudioActivity.this, "audio", bundle, null);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every button, including exit and back, is ignored while a command is loading.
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
                case R.id.iv_play_mode:
                    onPlayModeClick();
                    break;
                case R.id.btn_exit:
                    exitCastScreen();
                    break;
                case R.id.iv_back:
                    showExitDialog();
                    break;
                case R.id.btn_change_device:
                    onChangeDeviceClick();
                    break;
                default:
                    break;
            }
        }
    };

    private void resetView() {
        // Zeroes the time labels and bar before a switch, so the old track's position is not shown
        // while the new one loads.
        tvPlayTime.setText(VideoLengthUtil.stringForTime(0));
        tvTotalTime.setText(VideoLengthUtil.stringForTime(0));
        sbPlayTime.setProgress(0);
    }

    //接收处理方法
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setSeekBarProcess(EventHdmiProcessBean bean) {
        // Only events with media type 2, the same value passed in every command here, are handled,
        // and a reported position of 0 is ignored.
        if (bean.getMedia_type() == 2 && bean.getCur_process() > 0) {
            progress = bean.getCur_process();
            totleTime = bean.getTotal_len();
            setProgressUpdate(bean.getCur_process());
        }
    }

    /**
     * 设置音频进度
     */
    private void setProgressUpdate(int seconds) {
        // A known length reached or passed counts as finished, for example seconds 200 with
        // totleTime 200 calls playComplete instead of updating the bar.
        if (totleTime != 0 && seconds >= totleTime) {
            //播放完成
            playComplete();
        } else {
            if (sbPlayTime != null) {
                if (totleTime > 0) {
                    // Example: 90 seconds of 360 gives 100 * 90 / 360 = 25; an unknown length of 0
                    // keeps the bar at 0 and avoids dividing by zero.
                    sbPlayTime.setProgress(SEEEKBAR_PLAY_TIME_MAX * seconds / totleTime);
                } else {
                    sbPlayTime.setProgress(0);
                }
            }
            if (tvPlayTime != null) {
                tvPlayTime.setText(VideoLengthUtil.stringForTime(seconds * MILLISECOND));
            }
            if (tvTotalTime != null) {
                tvTotalTime.setText(VideoLengthUtil.stringForTime(totleTime * MILLISECOND));
            }
        }
    }

    private void playComplete() {
        if (tvPlayTime != null) {
            tvPlayTime.setText(VideoLengthUtil.stringForTime(totleTime * MILLISECOND));
        }
        if (tvTotalTime != null) {
            tvTotalTime.setText(VideoLengthUtil.stringForTime(totleTime * MILLISECOND));
        }
        // Fills the bar to its maximum and sets the flag before onNextClick, so getNextIndex can
        // see that the track finished on its own.
        sbPlayTime.setProgress(SEEEKBAR_PLAY_TIME_MAX);
        isPlayComplete = true;
        onNextClick();
    }

    SeekBar.OnSeekBarChangeListener onPlaySeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            KLog.e("xy10", "onProgressChanged b:" + b);//人为拖动进度条，为true
            KLog.e("xy10", "onProgressChanged i:" + i);
            // Runs for both drags and code calls to setProgress, turning the percentage back into
            // a time, for example 50 of a 240-second track gives 50 * 240 * 1000 / 100 = 120000
            // ms.
            tvPlayTime.setText(VideoLengthUtil.stringForTime(i * totleTime * MILLISECOND / SEEEKBAR_PLAY_TIME_MAX));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            KLog.e("xy10", "onStartTrackingTouch");
            // Message type 1 is set while the finger is down, the same value used when paused; it
            // is set back to 0 only when the seek succeeds.
            H90ProcessUpdateManager.getInstance().changeMessageType(1);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            KLog.e("xy10", "onStopTrackingTouch");
            int progress = seekBar.getProgress();
            // Converts the bar percentage back to seconds for the device, for example 25 of 180
            // seconds gives 45; integer division drops any remainder.
            progress = progress * totleTime / SEEEKBAR_PLAY_TIME_MAX;
            loadStart();
            // The seek is sent with the current resId, and a successful seek always leaves the
            // device playing, so the icon switches to pause.
            HdmiCastUtil.sendSetProgressCtrl(progress, resId, 2, new IHdmiCallback<HdmiCastBean>() {
                @Override
                public void onSuccess(int code, HdmiCastBean data) {
                    loadFinish();
                    if (code == 0) {
                        isPlaying = true;
                        ivPlayPause.setImageResource(R.mipmap.pause_big);//跳转成功后更新按钮
                        H90ProcessUpdateManager.getInstance().changeMessageType(0);
                    } else {
                        handleError(code, data);
                    }
                }

                @Override
                public void onFail(int errCode, String error) {
                    KLog.e("xy10", "===sendSetProgressCtrl error:" + error);
                    loadFinish();
                }
            });
        }
    };

    SeekBar.OnSeekBarChangeListener onVolumeSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            KLog.e("xy10", "onProgressChanged b:" + b);//人为拖动进度条，为true
            KLog.e("xy10", "onProgressChanged i:" + i);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            KLog.e("xy10", "onStartTrackingTouch");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            KLog.e("xy10", "onStopTrackingTouch");
            int progress = seekBar.getProgress();
            // Scales the local level to the device's 0 to 100 range, for example 10 of 15 gives 10
            // * 100 / 15 = 66 after integer division.
            int realProgress = progress * 100 / maxVolume;
            // The phone's stream is set to the raw bar value, while the device gets the
            // percentage.
            setMediaVolume(progress);
            HdmiCastUtil.sendSetVolumeCtrl(realProgress, resId);
        }
    };

    @Override
    protected void showExitDialog() {
        // The exit only runs when the dialog's button is pressed; dismissing the dialog in any
        // other way keeps casting.
        HdmiCastUtil.showExitDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitCastScreen();
                dialog.dismiss();
            }
        });
    }

    private void exitCastScreen() {
        // Tells the device to stop and ends progress polling. It then clears the chosen device,
        // posts the current state for whichever screen listens, and marks the playback service as
        // not paused. onDestroy sends the same exit command once more after finish.
        HdmiCastUtil.sendExitCtrl(resId, 2);
        H90ProcessUpdateManager.getInstance().endProcessUpdate();
        ClingManager.getInstance().cleanSelectedDevice();
        EventBus.getDefault().post(getDataBundle());
        HSApplication.getmService().setPause(false);
        finish();
    }

    /**
     * Uses the same keys and second-based units as the incoming extras.
     */
    private Bundle getDataBundle() {
        Bundle mData = new Bundle();
        mData.putInt("position", position);
        mData.putBoolean("isPlaying", isPlaying);
        mData.putInt("progress", progress);
        mData.putInt("totaltime", totleTime);
        return mData;
    }

    private void onPreviousClick() {
        // The display is reset and clicks are blocked before the index moves, then the new title
        // is shown before the device answers.
        resetView();
        loadStart();
        position = getPreIndex();
        KLog.e("xy10", "file path:" + fileItems.get(position).getFilePath());
        String filePath = getAudioPath();
        setFileName();
        // The third argument is 1 here and 0 in onNextClick. The current resId is passed so the
        // device can swap the track inside the same session.
        HdmiCastUtil.sendSwitchCtrl(filePath, 2, 1, resId, 0, new IHdmiCallback<HdmiCastBean>() {
            @Override
            public void onSuccess(int code, HdmiCastBean data) {
                if (code == 0) {
                    isPlaying = true;
                    loadFinish();
                    valueAnimator.start();
                    updateView(data);
                } else {
                    loadFinish();
                    handleError(code, data);
                }
            }

            @Override
            public void onFail(int errCode, String error) {
                KLog.e("xy10", "===sendSwitchCtrl error:" + error);
                loadFinish();
            }
        });
    }

    private Random random;

    /**
     * Needs a non-empty list: both the modulo and Random.nextInt would throw on size 0.
     */
    private int getPreIndex() {
        int listLength = fileItems.size();
        int index = 0;
        switch (mRepeatType) {
            // Repeat-all and single-track modes both step back with wraparound, for example
            // position 0 of 5 gives (0 + 5 - 1) % 5 = 4.
            case 0:
                //列表循环
                index = (position + listLength - 1) % listLength;
                break;

            case 1:
                //单曲循环
                index = (position + listLength - 1) % listLength;
                break;

            case 2:
                //随机播放
                if (random == null) {
                    random = new Random();
                }
                // Random mode may pick the same index again; the Random instance is created on
                // first use and shared with getNextIndex.
                index = random.nextInt(listLength);
                break;

            default:
                index = 0;
                break;
        }
        return index;
    }

    /**
     * Has the same non-empty requirement as getPreIndex; repeat-all wraps forward, for example
     * position 4 of 5 gives 0.
     */
    private int getNextIndex() {
        int listLength = fileItems.size();
        int index = 0;
        switch (mRepeatType) {
            case 0:
                //列表循环
                index = (position + 1) % listLength;
                break;

            // Single-track repeat keeps the index only after playComplete; a manual next press
            // still advances.
            case 1:
                //单曲循环
                index = isPlayComplete ? position : (position + 1) % listLength;//播放完成时重复当前曲目,手动切换时播放下一首
                break;

            case 2:
                //随机播放
                if (random == null) {
                    random = new Random();
                }
                // Each random pick is independent, so any track, including the current one, can
                // come next.
                index = random.nextInt(listLength);
                break;

            default:
                index = 0;
                break;
        }
        return index;
    }

    private void onNextClick() {
        resetView();
        loadStart();
        // The index is chosen before the completion flag is cleared; swapping these two lines
        // would stop single-track repeat from replaying.
        position = getNextIndex();
        isPlayComplete = false;
        KLog.e("xy10", "file path:" + fileItems.get(position).getFilePath());
        String filePath = getAudioPath();
        setFileName();
        // On success the animator restarts and updateView takes the new length, position and
        // volume; errors go through handleError, which can call this method again for code -4000.
        HdmiCastUtil.sendSwitchCtrl(filePath, 2, 0, resId, 0, new IHdmiCallback<HdmiCastBean>() {
            @Override
            public void onSuccess(int code, HdmiCastBean data) {
                if (code == 0) {
                    isPlaying = true;
                    loadFinish();
                    valueAnimator.start();
                    updateView(data);
                } else {
                    loadFinish();
                    handleError(code, data);
                }
            }

            @Override
            public void onFail(int errCode, String error) {
                KLog.e("xy10", "===sendSwitchCtrl error:" + error);
                loadFinish();
            }
        });
    }

    private void onPlayPauseClick() {
        // isRequesting is only cleared here, in the resume callbacks; while it is true a press is
        // only logged.
        if (!isRequesting) {
            if (isPlaying) {
                // Pausing shows no loading overlay, and any answer counts as success: the icon,
                // state and message type switch to paused.
                HdmiCastUtil.sendPauseCtrl(resId, 2, new IHdmiCallback<HdmiCastBean>() {
                    @Override
                    public void onSuccess(int code, HdmiCastBean data) {
                        ivPlayPause.setImageResource(R.mipmap.play_big);
                        isPlaying = false;
                        H90ProcessUpdateManager.getInstance().changeMessageType(1);
                        //暂停
                        if (Build.VERSION.SDK_INT >= 19) {
                            // Pausing the animator needs API 19; older systems cancel it instead,
                            // and resume restarts it from currentValue.
                            valueAnimator.pause();
                        } else {
                            valueAnimator.cancel();
                        }
                    }

                    @Override
                    public void onFail(int errCode, String error) {
                        KLog.e("xy10", "===sendPauseCtrl error:" + error);
                        //暂停接口失败，不做UI处理
                    }
                });
            } else {
                // Resuming shows the overlay, so other buttons are blocked until the device
                // answers.
                loadStart();
                HdmiCastUtil.sendRecoverysCtrl(resId, 2, new IHdmiCallback<HdmiCastBean>() {
                    @Override
                    public void onSuccess(int code, HdmiCastBean data) {
                        loadFinish();
                        ivPlayPause.setImageResource(R.mipmap.pause_big);
                        H90ProcessUpdateManager.getInstance().changeMessageType(0);
                        isPlaying = true;
                        isRequesting = false;
                        //恢复播放
                        if (Build.VERSION.SDK_INT >= 19) {
                            // On API 19 and later the animator resumes where it paused.
                            valueAnimator.resume();
                        } else {
                            //重新动画
                            valueAnimator.setIntValues(currentValue, ANIMATION_VALUE);
                            // On older systems the range starts from the saved currentValue so the
                            // disc does not jump back to 0, and the cancelled animator's settings
                            // are applied again.
                            valueAnimator.setDuration(ANIMATION_DURATION_CYCLE);//设置动画持续时间
                            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);//设置动画重复播放次数 = 重放次数+1
                            valueAnimator.setInterpolator(new LinearInterpolator());//匀速线性插值器（加速器：是做加速运动，如由慢变快）
                            valueAnimator.start();
                        }
                    }

                    @Override
                    public void onFail(int errCode, String error) {
                        KLog.e("xy10", "===sendRecoverysCtrl error:" + error);
                        //恢复接口失败，不做UI处理
                        isRequesting = false;
                    }
                });
            }
        } else {
            KLog.e("xy10", "===提示正在请求中,不可点击");
        }
    }

    private void onPlayModeClick() {
        //切换播放模式并保存
        switch (mRepeatType) {
            // Modes cycle 0 to 1 to 2 and back to 0, each with its own icon; an unknown value is
            // left as it is and saved again unchanged.
            case 0://列表循环
                ivRepeatType.setImageResource(R.mipmap.solo_play);
                mRepeatType = 1;
                break;

            case 1://单曲循环
                ivRepeatType.setImageResource(R.mipmap.random_play);
                mRepeatType = 2;
                break;

            case 2://随机播放
                ivRepeatType.setImageResource(R.mipmap.list_play);
                mRepeatType = 0;
                break;

            default:
                break;
        }
        // Saved under the key initData reads, so the chosen mode is used the next time this screen
        // opens.
        JalvoraSharedPreference.setParam(this, "AudioRepeatType", mRepeatType);
    }

    @Override
    protected void onDestroy() {
        // Stops the disc animation, the network receiver, progress polling and EventBus delivery.
        // It then sends the exit command, so the device is told to stop whether the screen closes
        // by exit, by error or by the system.
        super.onDestroy();
        valueAnimator.cancel();
        unregisterNetWorkReceiver();
        H90ProcessUpdateManager.getInstance().endProcessUpdate();
        //取消事件
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        HdmiCastUtil.sendExitCtrl(resId, 2);
    }

    //实现广播接收者监听网络的改变
    class NetworkConnectChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to connectivity broadcasts and only to Wi-Fi entries; other network
            // types are ignored.
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    // A Wi-Fi network counts as up only when it is both connected and available;
                    // any other Wi-Fi state reports a loss.
                    if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                            netchange(true);
                        }
                        info.getType();
                    } else {
                        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                            netchange(false);
                        }
                        info.getType();
                    }
                }
            }
        }
    }

    private void netchange(boolean flag) {
        // Only a loss is acted on, by showing the network error dialog; reconnection needs no
        // action here.
        if (!flag) {
            HdmiCastUtil.showNetworkErrorDialog(this);
        }
    }

    private void registerNetWorkReceiver() {
        // Registered once in onCreate and unregistered in onDestroy, so the pair must stay
        // matched.
        mReceiver = new HSScreencastHdmiAudioActivity.NetworkConnectChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, filter);
    }

    private void unregisterNetWorkReceiver() {
        // Must run at most once per registration; unregisterReceiver throws for a receiver that is
        // not registered.
        unregisterReceiver(mReceiver);
    }

    /**
     * The top-bar callbacks are overridden with empty bodies, so top-bar taps do nothing on this
     * screen.
     */
    @Override
    public void onTopBarClickLeft() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    @Override
    public void onTopBarClickRight() {

    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change the phone's music stream by one step, move the volume bar, and send
        // the new level as a percentage. For example 7 of 15 becomes 8, sent as 8 * 100 / 15 = 53.
        // Returning true stops the key from reaching super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                KLog.e("xy10 KEYCODE_VOLUME_UP", "getMediaVolume():" + getMediaVolume());
                addMediaVolume(getMediaVolume());
                sbVolume.setProgress(getMediaVolume());
                HdmiCastUtil.sendSetVolumeCtrl(getMediaVolume() * 100 / maxVolume, resId);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                KLog.e("xy10 KEYCODE_VOLUME_DOWN", "getMediaVolume():" + getMediaVolume());
                cutMediaVolume(getMediaVolume());
                sbVolume.setProgress(getMediaVolume());
                HdmiCastUtil.sendSetVolumeCtrl(getMediaVolume() * 100 / maxVolume, resId);
                return true;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置音量
     */
    @Override
    protected void setMediaVolume(int volume) {
        // FLAG_PLAY_SOUND makes the system play its volume-change sound.
        audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
    }

    @Override
    protected int getMediaVolume() {
        return audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void addMediaVolume(int mediaVolume) {
        // Adds stepVolume and clamps to maxVolume, so at the top the volume stays at the maximum.
        int newMediaVolume = mediaVolume + stepVolume;
        if (newMediaVolume >= maxVolume) {
            newMediaVolume = maxVolume;
        }
        setMediaVolume(newMediaVolume);
    }

    @Override
    protected void cutMediaVolume(int mediaVolume) {
        // Subtracts stepVolume and clamps at 0, so the stream never goes below silent.
        int newMediaVolume = mediaVolume - stepVolume;
        if (newMediaVolume <= 0) {
            newMediaVolume = 0;
        }
        setMediaVolume(newMediaVolume);
    }

    /**
     * Step used by the volume keys, in local stream units.
     */
    private int stepVolume = 1;
}
