/*
 * Drives a remote audio cast through the base cast-screen activity, with a play list, transport
 * controls and seek and volume bars. onCreate reads the start index, play state and progress from
 * the intent, and takes the list from the app service or the application. It then asks to play the
 * current item. After a successful play, a Timer polls the renderer every QUERY_TIME ms; each
 * reply updates progress, duration and play state and redraws the view on the UI thread. Previous
 * and next pick indices by the persisted repeat type. The "DlnaReceiveTime" preference times how
 * long positions have been missing, so loading can end after 40 s.
 */
package com.jalvora.histor.dlna.ui;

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
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.dlna.control.callback.ControlCallback;
import com.jalvora.histor.dlna.control.callback.ControlReceiveCallback;
import com.jalvora.histor.dlna.entity.ClingPositionResponse;
import com.jalvora.histor.dlna.entity.IResponse;
import com.jalvora.histor.dlna.service.manager.ClingManager;
import com.jalvora.histor.dlna.util.Utils;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.VerticalSeekBar;
import com.jalvora.histor.utils.HSWIFIUtil;
import com.jalvora.histor.utils.HdmiCastUtil;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.socks.library.KLog;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class HSDlnaAudioActivity extends HSCastScreenListActivity {

    /**
     * Index into fileItems of the item being cast; getAudioPath, setFileName and getDataBundle all
     * read it.
     */
    private int position = 0;
    private boolean isPlaying;
    private boolean fromWindowPlayer;
    /**
     * Starts as an empty list; initData either replaces it with the service's media list or
     * appends the application's file list.
     */
    private List<HSFileItem> fileItems = new ArrayList<>();
    /**
     * True while a play or pause request is outstanding; startCastPlay and onPlayPauseClick refuse
     * to send another until a callback clears it.
     */
    private boolean isRequesting = false;
    private ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 720);
    private AnimationDrawable animation;
    /**
     * Mirrors the loading overlay; while true, onClickListener ignores every button tap.
     */
    private boolean load;
    /**
     * Index the repeat logic steps from; next and previous copy their result into position after
     * moving it.
     */
    private int mCurrentIndex;
    private int curProgress;
    private int totalTime;
    /**
     * Set by every next call, together with PrevIndex, so the following previous returns straight
     * to the item played before that next instead of stepping by repeat type.
     */
    private boolean hasPreIndex = false;
    private int PrevIndex;
    private int mPrevIndex;
    private int mNextIndex;
    /**
     * Repeat type as used by the switches below: 0 list order, 1 single repeat, 2 random;
     * persisted under "AudioRepeatType".
     */
    private int mRepeatType;
    private SecureRandom random;

    private HSDlnaAudioActivity.NetworkConnectChangedReceiver mReceiver;
    private TextView tvTitle;
    private TextView tvSinger;
    private VerticalSeekBar sbVolume;
    private SeekBar sbPlayTime;
    private ImageView ivPrevious;
    private ImageView ivNext;
    private ImageView ivPlayPause;
    private ImageView ivRepeatType;
    private TextView tvPlayTime;
    private TextView tvTotalTime;
    private ImageView mBtnChangeDevice;
    private ImageView ivExit;
    private ImageView ivBack;
    private ImageView ivCd;
    private RelativeLayout rl_load;
    private ImageView ivLoad;
    private RelativeLayout rl_content;

    /**
     * Poll period in milliseconds for the renderer's position.
     */
    private final int QUERY_TIME = 500;
    private Timer timer;
    /**
     * False while a seek is pending; the poll loop keeps re-sending the seek to curProgress until
     * a setProgress request succeeds.
     */
    private boolean isSeekComplete = true;
    /**
     * Shared by both seek bars: while the user drags either one, progress and volume updates from
     * polling leave the bars alone.
     */
    private boolean isDrag = false;
    private boolean isShowErrorDialog = false;

    public boolean isSeekComplete() {
        return isSeekComplete;
    }

    public void setSeekComplete(boolean seekComplete) {
        isSeekComplete = seekComplete;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_castscreen_audio);

        // Registered here and unregistered in onDestroy, so the network receiver lives exactly as
        // long as the activity.
        registerNetWorkReceiver();

        // maxVolume must be known before initView, which uses it as the volume bar's maximum; the
        // volume listener also divides by it.
        audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioMgr != null) {
            maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }

        // Order matters: initData fills fileItems and position before initView and setFileName
        // read them. startCastPlay runs last because loadStart touches views that initView looked
        // up.
        initData();
        initView();
        setFileName();

        startCastPlay(getAudioPath(), curProgress);
    }

    private void initView() {
        ivPrevious = findViewById(R.id.iv_previous);
        ivNext = findViewById(R.id.iv_next);
        ivPlayPause = findViewById(R.id.iv_playPause);
        ivRepeatType = findViewById(R.id.iv_play_mode);
        sbPlayTime = findViewById(R.id.sb_play_progress);
        sbVolume = findViewById(R.id.sb_volume);
        tvTitle = findViewById(R.id.tv_title);
        tvSinger = findViewById(R.id.tv_singer);
        tvPlayTime = findViewById(R.id.tv_play_time);
        tvTotalTime = findViewById(R.id.tv_total_time);
        mBtnChangeDevice = findViewById(R.id.btn_change_device);
        ivExit = findViewById(R.id.btn_exit);
        ivBack = findViewById(R.id.iv_back);
        ivCd = findViewById(R.id.iv_cd);
        rl_load = findViewById(R.id.rl_load);
        ivLoad = findViewById(R.id.iv_load);
        rl_content = findViewById(R.id.rl_content);

        ivPrevious.setOnClickListener(onClickListener);
        ivNext.setOnClickListener(onClickListener);
        ivPlayPause.setOnClickListener(onClickListener);
        ivRepeatType.setOnClickListener(onClickListener);
        ivExit.setOnClickListener(onClickListener);
        ivBack.setOnClickListener(onClickListener);
        mBtnChangeDevice.setOnClickListener(onClickListener);

        // Icons start from the play state and repeat type passed in, before any renderer reply
        // arrives.
        if (isPlaying) {
            ivPlayPause.setImageResource(R.mipmap.pause_big);
        } else {
            ivPlayPause.setImageResource(R.mipmap.play_big);
        }

        // Any repeat value outside 1 and 2 shows the list-order icon.
        switch (mRepeatType) {
            case 0:
            default:
                ivRepeatType.setImageResource(R.mipmap.list_play);
                break;
            case 1:
                ivRepeatType.setImageResource(R.mipmap.solo_play);
                break;
            case 2:
                ivRepeatType.setImageResource(R.mipmap.random_play);
                break;
        }

        // The play bar works in percent; for example curProgress 30 with totalTime 120 gives 30 *
        // 100 / 120 = 25. The zero check avoids dividing by an unknown duration.
        sbPlayTime.setMax(100);
        if (totalTime == 0) {
            sbPlayTime.setProgress(0);
        } else {
            sbPlayTime.setProgress(curProgress * 100 / totalTime);
        }
        sbVolume.setMax(maxVolume);

        sbPlayTime.setOnSeekBarChangeListener(onPlaySeekBarChangeListener);
        sbVolume.setOnSeekBarChangeListener(onVolumeSeekBarChangeListener);

    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            position = bundle.getInt("position");
            isPlaying = bundle.getBoolean("isPlaying");
            fromWindowPlayer = bundle.getBoolean("fromWindowPlayer");
            curProgress = bundle.getInt("progress");
            totalTime = bundle.getInt("totaltime");
        }

        // When opened from the window player, the service's current index and list replace
        // whatever position the bundle held.
        if (fromWindowPlayer) {
            position = HSApplication.getmService().getCurrentIndex();
            fileItems = HSApplication.getmService().getCurrentMediaList();
        } else {
            if (bundle != null) {
                position = bundle.getInt("position");
            }
            // Otherwise the application's file list is appended to the empty list created with the
            // field.
            fileItems.addAll(HSApplication.getInstance().getFileItemList());
        }
        // The repeat logic starts stepping from the item chosen here.
        mCurrentIndex = position;
        // Repeat type defaults to 0, list order, when nothing has been saved.
        mRepeatType = (int) JalvoraSharedPreference.getParam(HSDlnaAudioActivity.this, "AudioRepeatType", 0);
        //重置首次获取不到播放进度的时间，用于超时判断
        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "DlnaReceiveTime", 0L);
    }

    public void loadStart() {
        // Posted to the UI thread because control callbacks and the poll timer call it from other
        // threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                load = true;
                rl_load.setVisibility(View.VISIBLE);
                ivLoad.setImageResource(0);
                ivLoad.setBackgroundResource(R.drawable.loading);
                animation = (AnimationDrawable) ivLoad.getBackground();
                // A second call while the animation already runs returns here, so the seek bars
                // keep whatever state the first call gave them.
                if (animation.isRunning()) {
                    return;
                }
                animation.start();
                sbPlayTime.setEnabled(false);
                sbVolume.setEnabled(false);
            }
        });

    }

    public void loadFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                load = false;
                rl_load.setVisibility(View.GONE);
                // animation is null if loadStart never ran, so this call is safe to make first.
                if (animation != null) {
                    if (animation.isRunning()) {
                        animation.stop();
                    }
                }
                sbPlayTime.setEnabled(true);
                sbVolume.setEnabled(true);
            }
        });

    }

    private void startCastPlay(final String url, final int progress) {
        // A call made while another request is in flight is dropped entirely; nothing is queued.
        if (!isRequesting) {
            isRequesting = true;
            loadStart();

            playFile(url, new ControlCallback() {
                @Override
                public void success(IResponse response) {
                    KLog.e("cym7 ", "dlna audio success");
                    isPlaying = true;
                    isRequesting = false;

                    // A positive start position marks a seek as pending; the first positive
                    // position from polling then triggers setPlayTime to move the renderer there.
                    curProgress = progress;
                    if (progress > 0) {
                        setSeekComplete(false);
                    } else {
                        setSeekComplete(true);
                    }

                    updateView();
                    // Polling begins only after a successful play; on failure no timer runs and
                    // the overlay is cleared instead.
                    getTVProgress();
                }

                @Override
                public void fail(IResponse response) {
                    KLog.e("cym7 ", "dlna audio fail");
                    loadFinish();
                    isRequesting = false;
                }
            });
        }
    }

    /**
     * 更新页面显示
     */
    private void updateView() {
        // Run on the UI thread since callers include control callbacks and the Timer thread.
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
                // The volume bar follows the local media volume from the base class, not a value
                // read from the renderer.
                setVolumeProgress(getMediaVolume());
            }
        });
    }

    public void setFileName() {
        // Title is set only for a valid index; the artist line is always set, with the
        // unknown-singer text as fallback.
        if (fileItems != null && position < fileItems.size()) {
            tvTitle.setText(fileItems.get(position).getFileName());
        }
        tvSinger.setText(getArtist(position));
    }

    String getArtist(int index) {
        // An empty artist or the literal "<unknown>" becomes the localized unknown-singer text,
        // written back into the item so later calls read it directly. An index outside the list
        // returns that text without touching the list.
        if (fileItems != null && index < fileItems.size() && index >= 0) {
            String artist = fileItems.get(index).getArtist();
            if (!TextUtils.isEmpty(artist)) {
                if (artist.equals("<unknown>")) {
                    artist = getString(R.string.unknown_singer);
                    fileItems.get(index).setArtist(artist);
                }
            } else {
                artist = getString(R.string.unknown_singer);
                fileItems.get(index).setArtist(artist);
            }
            return artist;
        }
        return getString(R.string.unknown_singer);
    }

    /**
     * 获取音频路径
     */
    private String getAudioPath() {
        // Stays null when the list is null or position is past its end; that null is what
        // startCastPlay and play receive.
        String path = null;
        try {
            if (fileItems != null && position < fileItems.size()) {
                path = fileItems.get(position).getFilePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        KLog.e("cym7", "file path:" + path);
        return path;
    }

    /**
     * 更新进度条
     */
    private void setProgressUpdate(int progress) {
        // Reaching a known duration shows full time on both labels and advances with next(false),
        // which starts the following track by repeat type. For example totalTime 200 and progress
        // 200 moves on; curProgress is then reset to 0 by next.
        if (progress >= totalTime && totalTime > 0) {
            if (tvPlayTime != null) {
                tvPlayTime.setText(Utils.getStringTime(totalTime));
            }
            if (tvTotalTime != null) {
                tvTotalTime.setText(Utils.getStringTime(totalTime));
            }

            next(false);
        } else {
            if (sbPlayTime != null && totalTime > 0) {
                // Same percent mapping as initView; skipped while the user drags so the bar does
                // not jump under their finger.
                long percent = progress * 100 / totalTime;
                if (!isDrag) {
                    sbPlayTime.setProgress((int) percent);
                }
            }
            if (tvPlayTime != null) {
                tvPlayTime.setText(Utils.getStringTime(progress));
            }
            if (tvTotalTime != null) {
                if (totalTime > 0) {
                    tvTotalTime.setText(Utils.getStringTime(totalTime));
                } else {
                    // Placeholder while the duration is still unknown, as after a track change
                    // sets totalTime to 0.
                    tvTotalTime.setText("--:--:--");
                }
            }
            curProgress = progress;
        }
    }

    /**
     * Dragging either bar sets isDrag, so a drag on the play bar also holds back volume updates.
     */
    private void setVolumeProgress(int progress) {
        if (!isDrag) {
            sbVolume.setProgress(progress);
        }
    }

    private Bundle getDataBundle() {
        // Uses the same keys initData reads, so another screen can reopen this one where it left
        // off; fromWindowPlayer is not carried.
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putBoolean("isPlaying", isPlaying);
        bundle.putInt("progress", curProgress);
        bundle.putInt("totaltime", totalTime);
        return bundle;
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void showExitDialog() {
        // The cast is stopped only when the dialog's button is pressed; dismissing it any other
        // way leaves playback going.
        HdmiCastUtil.showExitDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitCastScreen();
                dialog.dismiss();
            }
        });
    }

    private void exitCastScreen() {
        // The stop request is asynchronous: the device is cleared, the state bundle posted on
        // EventBus and the activity finished without waiting for its result.
        stop( new ControlCallback() {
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

    /**
     * 设置播放进度
     */
    private void setPlayTime(int time) {
        // curProgress takes the target before the request, so while isSeekComplete is false, each
        // positive poll re-sends this same target. On failure isSeekComplete stays false, so the
        // next positive position retries the seek.
        loadStart();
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
     * previous
     *
     * @param isClick 点击切换首尾
     */
    public void previous(boolean isClick) {
        isShowErrorDialog = false;
        //切换歌曲时，重置首次获取不到播放进度的时间
        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "DlnaReceiveTime", 0L);

        // The index is chosen before position changes, since determinePreIndex checks position
        // against the list size.
        determinePreIndex(isClick);

        position = mPrevIndex;

        // Progress and duration are cleared so the bar and labels show zero and "--:--:--" until
        // polling reports the new track's duration.
        curProgress = 0;
        totalTime = 0;
        sbPlayTime.setProgress(0);

        updateView();
        // Start position 0, so no seek is marked pending for the new track.
        startCastPlay(getAudioPath(), 0);
    }

    private void determinePreIndex(boolean isClick) {

        // With no list or an out-of-range position nothing is recomputed, and previous reuses the
        // last mPrevIndex.
        if (fileItems == null || position >= fileItems.size()) {
            return;
        }
        final int size = fileItems.size();

        // Undoes the last next once: at index 3 in random mode, next picking 7 then previous
        // returns to 3. The flag is cleared, so a second previous steps by repeat type.
        if (hasPreIndex) {
            mPrevIndex = PrevIndex;
            mCurrentIndex = mPrevIndex;
            hasPreIndex = false;
            return;
        }

        switch (mRepeatType) {
            case 0://顺序播放
                // List order steps back and wraps: index 0 in a list of 5 goes to 4. An index at
                // or past size is left as it is.
                if (mCurrentIndex < size && mCurrentIndex > 0) {
                    mPrevIndex = (mCurrentIndex - 1);
                    mCurrentIndex = mPrevIndex;
                } else if (mCurrentIndex == 0) {
                    mPrevIndex = size - 1;
                    mCurrentIndex = mPrevIndex;
                }
                break;
            case 1://单曲循环
                // Single repeat moves back only on a button press; an automatic call keeps the
                // current item.
                if (isClick) {
                    if (mCurrentIndex < size && mCurrentIndex > 0) {
                        mPrevIndex = (mCurrentIndex - 1);
                        mCurrentIndex = mPrevIndex;
                    } else if (mCurrentIndex == 0) {
                        mPrevIndex = size - 1;
                        mCurrentIndex = mPrevIndex;
                    }
                } else {
                    mNextIndex = mCurrentIndex;
                    mPrevIndex = mNextIndex;
                }
                break;
            case 2://随机播放
                if (random == null) {
                    random = new SecureRandom();
                }
                // Random mode may pick the current item again; any index from 0 to size - 1 can
                // come up.
                mPrevIndex = random.nextInt(size);
                mCurrentIndex = mPrevIndex;
        }
    }

    /**
     * next
     *
     * @param isClick 点击切换首尾
     */
    public void next(boolean isClick) {
        isShowErrorDialog = false;
        //切换歌曲时，重置首次获取不到播放进度的时间
        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "DlnaReceiveTime", 0L);

        // Always records the current index for a later previous before moving, even when the click
        // handling below changes the index again.
        determineNextIndex();

        // In single repeat, determineNextIndex keeps the index, so a button press steps forward
        // here instead, wrapping: index 4 of 5 goes to 0. The other modes already advanced.
        if (isClick) {
            if (fileItems != null && position < fileItems.size()) {
                final int size = fileItems.size();

                switch (mRepeatType) {
                    case 0://顺序播放
                        //have corrected index
                        break;
                    case 1://单曲循环
                        mNextIndex = (mCurrentIndex + 1) % size;
                        mCurrentIndex = mNextIndex;
                        break;
                    case 2://随机播放
                        //have corrected index
                        break;
                }
            }
        }
        position = mNextIndex;

        curProgress = 0;
        totalTime = 0;
        sbPlayTime.setProgress(0);

        updateView();
        startCastPlay(getAudioPath(), 0);
    }

    private void determineNextIndex() {
        // Set before the guard, so even when no new index is computed, the next previous returns
        // to the recorded index.
        hasPreIndex = true;
        PrevIndex = mCurrentIndex;

        if (fileItems == null || position >= fileItems.size()) {
            return;
        }
        final int size = fileItems.size();

        switch (mRepeatType) {
            case 0://顺序播放
                // Wraps to the start: with 5 items index 4 becomes 0.
                mNextIndex = (mCurrentIndex + 1) % size;
                mCurrentIndex = mNextIndex;
                break;
            case 1://单曲循环
                // Single repeat keeps the same index, so an automatic advance at the end of a
                // track replays it.
                mPrevIndex = mCurrentIndex;
                mNextIndex = mPrevIndex;
                break;
            case 2://随机播放
                if (random == null) {
                    random = new SecureRandom();
                }
                mNextIndex = random.nextInt(size);
                mCurrentIndex = mNextIndex;
        }

    }

    /**
     * playPause
     */
    private void onPlayPauseClick() {
        //请求过程中，不可再点击
        if (!isRequesting) {
            // Claimed here and released in every callback, so a failed request does not lock the
            // button.
            isRequesting = true;
        } else {
            KLog.e("cym7", "===提示正在请求中,不可点击");
            return;
        }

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

                    // Polling stops while paused and is restarted by getTVProgress after a
                    // successful play.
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
            // Play sends the current item's path again rather than only resuming.
            play(getAudioPath(), new ControlCallback() {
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
                    isRequesting = false;

                    loadFinish();
                }
            });
        }
    }

    /**
     * repeatMode
     */
    private void onPlayModeClick() {
        // Cycles 0 to 1 to 2 and back to 0; an unexpected value is left as it is but still
        // persisted.
        switch (mRepeatType) {
            case 0:
                ivRepeatType.setImageResource(R.mipmap.solo_play);
                mRepeatType = 1;
                break;
            case 1:
                ivRepeatType.setImageResource(R.mipmap.random_play);
                mRepeatType = 2;
                break;
            case 2:
                ivRepeatType.setImageResource(R.mipmap.list_play);
                mRepeatType = 0;
                break;
        }
        JalvoraSharedPreference.setParam(HSDlnaAudioActivity.this, "AudioRepeatType", mRepeatType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops polling callbacks from reaching a destroyed activity.
        stopTimeTask();
        unregisterNetWorkReceiver();
    }

    private void getTVProgress() {
        // Cancels any earlier timer first, so only one poll loop runs at a time.
        stopTimeTask();
        timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Skips polling while the activity is finishing; the timer itself is cancelled in
                // onDestroy.
                if (isFinishing()) {
                    return;
                }
                getPositionInfo(new ControlReceiveCallback() {
                    @Override
                    public void receive(IResponse response) {
                        // The reply is cast directly, so the base class's getPositionInfo must
                        // deliver a ClingPositionResponse here.
                        ClingPositionResponse positionResponse = (ClingPositionResponse) response;
                        int progress = Utils.getIntTime(positionResponse.getResponse().getRelTime());
                        int trackDuration = Utils.getIntTime(positionResponse.getResponse().getTrackDuration());

                        // A positive position means the renderer is playing. While a seek is
                        // pending (isSeekComplete false), each such report re-sends that seek to
                        // its place, kept in curProgress, instead of taking the renderer's position.
                        // Once the seek succeeds, the reported position is adopted and the loading
                        // overlay is cleared.
                        if (progress > 0) {
                            if (isSeekComplete()) {
                                loadFinish();
                                curProgress = progress;
                            } else {
                                setPlayTime(curProgress);
                            }
                            //已获取到播放进度，重置计时
                            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "DlnaReceiveTime", 0L);
                        } else {
                            // The first non-positive report stores its time; any later one more
                            // than 40000 ms after that clears the overlay. The stored time is
                            // kept, so loadFinish repeats on each such poll until a positive
                            // position or a track change resets it.
                            long timeMillis = System.currentTimeMillis();
                            long h100Param = (long) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "DlnaReceiveTime", 0L);
                            if (h100Param == 0) {
                                KLog.e("记录第一次获取不到播放进度的时间");
                                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "DlnaReceiveTime", timeMillis);
                            } else if (timeMillis > h100Param + 40000L) {
                                KLog.e("超过40s获取不到播放进度");
                                loadFinish();
                            }
                        }

                        // A zero duration keeps the previous value, so a brief missing duration
                        // does not blank the total time.
                        if (trackDuration > 0) {
                            totalTime = trackDuration;
                        }

                        // State is read before updateView so the play/pause icon drawn matches the
                        // latest renderer state.
                        getDlnaCurrentState();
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
        }, 0, QUERY_TIME);
    }

    private void showDlnaErrorDialog() {
        if (ErrorDialog == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage(R.string.mirror_fail);
            builder.setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "DlnaReceiveTime", 0L);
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

    private static CustomDialog ErrorDialog = null;

    /**
     * 根据DLNA状态更新播放标记
     */
    private void getDlnaCurrentState() {

        // Only states 1 and 2 change the flag; any other value leaves isPlaying as it was.
        int state = getDlnaState();
        switch (state) {
            case 1://playing
                isPlaying = true;
                break;
            case 2:
                isPlaying = false;
                break;

        }
    }

    /**
     * 关闭定时任务
     */
    private void stopTimeTask() {
        // Nulling the field lets getTVProgress and later calls tell that no poll loop is running.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Taps are ignored while the loading overlay is up, which also keeps previous and next
            // from overlapping a pending play.
            if (load) {
                return;
            }

            switch (v.getId()) {
                case R.id.iv_previous:
                    previous(true);
                    break;
                case R.id.iv_playPause:
                    onPlayPauseClick();
                    break;
                case R.id.iv_next:
                    next(true);
                    break;
                case R.id.iv_play_mode:
                    onPlayModeClick();
                    break;
                case R.id.btn_change_device:
                    // Choosing another device needs Wi-Fi; without it a prompt is shown and no
                    // device list opens.
                    HSWIFIUtil wifiUtil = new HSWIFIUtil(HSDlnaAudioActivity.this);
                    if (!wifiUtil.isConnectWifi()) {
                        HdmiCastUtil.showOpenWifiDialog(HSDlnaAudioActivity.this);
                        break;
                    }
                    // The current state bundle goes to the device chooser so playback can resume
                    // from the same item and position.
                    showCastScreenDevices(HSDlnaAudioActivity.this, "audio", getDataBundle(), null);
                    break;
                case R.id.btn_exit:
                    // The exit button ends the cast at once, while back and the top bar's left
                    // button ask first.
                    exitCastScreen();
                    break;
                case R.id.iv_back:
                    showExitDialog();
                    break;
            }
        }
    };

    SeekBar.OnSeekBarChangeListener onPlaySeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {


        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isDrag = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isDrag = false;
            KLog.e("cym7", "onStopTrackingTouch");
            // Converts the percent back to time: bar 25 with totalTime 120 gives 30. With an
            // unknown duration the seek goes to 0.
            int time = seekBar.getProgress() * totalTime / 100;
            setPlayTime(time);
        }
    };

    SeekBar.OnSeekBarChangeListener onVolumeSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // A user change during the drag also sets isDrag, covering taps that change the bar
            // without a tracking start.
            if (fromUser) {
                isDrag = true;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isDrag = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isDrag = false;
            final int curProcess = seekBar.getProgress();
            // Maps the bar to a 0 to 100 renderer volume: maxVolume 15 and bar 6 give 6 * 100 / 15
            // = 40.
            int vol = curProcess * 100 / maxVolume;
            KLog.e("cym7", "seek volume:" + curProcess + " " + vol + " " + maxVolume);
            setVolume(vol, new ControlCallback() {
                @Override
                public void success(IResponse response) {
                    KLog.e("cym7", "set volume success");
                    loadFinish();
                    // On success the local media volume is set to the same bar value, on the UI
                    // thread, so the phone and the bar stay in step.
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
    };



    @Override
    public void onTopBarClickLeft() {
        // The top bar's left button behaves like back and asks before exiting.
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


    /**
     * 网络状态改变
     *
     * @param connect 是否已连接
     */
    private void netchange(boolean connect) {
        // Only a lost connection produces feedback; a restored one does nothing here.
        if (!connect) {
            HdmiCastUtil.showNetworkErrorDialog(HSDlnaAudioActivity.this);
        }

    }

    private void registerNetWorkReceiver() {
        mReceiver = new HSDlnaAudioActivity.NetworkConnectChangedReceiver();
        IntentFilter filter = new IntentFilter();
        // Listens for connectivity broadcasts; NetworkConnectChangedReceiver reports only Wi-Fi
        // changes to netchange.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, filter);
    }

    private void unregisterNetWorkReceiver() {
        unregisterReceiver(mReceiver);
    }

    class NetworkConnectChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connected and available Wi-Fi reports true; any other Wi-Fi state reports false;
            // other network types and a missing NetworkInfo are ignored.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    if (NetworkInfo.State.CONNECTED == networkInfo.getState() && networkInfo.isAvailable()) {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            netchange(true);
                        }
                    } else {

                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            netchange(false);
                        }
                    }
                }

            }

        }
    }


}
