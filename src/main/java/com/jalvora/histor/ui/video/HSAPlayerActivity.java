/*
 * Plays one video in a full-screen surface, either a single item or one entry of a shared file
 * list, with gesture, speed, audio-track and subtitle controls, casting to a TV, and a resume
 * record for each video. Playback goes through an APlayerContract.IPlayerPresenter built in
 * activityInit, and the presenter calls back into the IPlayerView methods here. Those methods post
 * ViewHandler messages, so their widget changes run on the handler's looper. Startup runs
 * loadData, which turns intent extras into the mVideoPath URL, then initView, then openVideo;
 * onVideoPrepared starts a once-a-second position refresh and applies the saved record for that
 * path. Network, device and token events arrive as EventBus strings in onMainThread, and playback
 * failures end up in the READ_FRAME_ERROR case. Records are saved on pause, on each change of item
 * and on destroy, and only the five most recent are kept.
 */
package com.jalvora.histor.ui.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.VideoRecordBean;
import com.jalvora.histor.bean.h100.HSFrameListBean;
import com.jalvora.histor.bean.h100.HSModeType;
import com.jalvora.histor.dlna.ui.HSCastScreenListActivity;
import com.jalvora.histor.feedback.FeedbackPictureManager;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.remote.HSCategoryData;
import com.jalvora.histor.filesmodel.h100i.remote.HSReqLocCalculator;
import com.jalvora.histor.h100.NetUtils;
import com.jalvora.histor.h100.newVideo.helper.UIHelper;
import com.jalvora.histor.h100.newVideo.helper.VideoRecordHelper;
import com.jalvora.histor.kutil.DarkToast;
import com.jalvora.histor.logger.XLog;
import com.jalvora.histor.login.HSLoginV3Activity;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.statistics.traffic.HSTrafficManager;
import com.jalvora.histor.ui.activities.HSFileActivity;
import com.jalvora.histor.ui.receivers.HSPhoneStateListener;
import com.jalvora.histor.ui.receivers.HSSDCardChangeReceiver;
import com.jalvora.histor.ui.receivers.HSScreenStateListener;
import com.jalvora.histor.ui.receivers.HSSmsStateListener;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.utils.AudioUtils;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.HSWIFIUtil;
import com.jalvora.histor.utils.HdmiCastUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.jalvora.histor.utils.VideoLengthUtil;
import com.jalvora.histor.utils.VideoURLUtil;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc: 这是播放页面  可以播放视频 也可以投影投射到电视上  也可以对播放器的速度进行调整
 */

public class HSAPlayerActivity extends HSCastScreenListActivity implements APlayerContract.IPlayerView, FeedbackPictureManager.ActivityInfoInf {
    /**
     * Also read by ViewHandler, through the activity reference, for its log lines.
     */
    private String TAG = "APlayerActivity";
    //当前播放位置
    private int currentPosition;
    //视频播放视频时长
    private int duration;
    /**
     * Message codes handled by ViewHandler. The player callbacks and the buffering Timer thread
     * post them, so the view updates they cause happen on the handler's looper.
     */
    private static final int VIDEO_PREPARED = 0x01;
    private static final int VIDEO_COMPLETED = 0x02;
    private static final int VIDEO_BUFFERING = 0x03;
    private static final int VIDEO_BUFFERING_END = 0x04;
    private static final int VIDEO_STATE_CHANGE = 0x05;
    /**
     * A self-rescheduling tick: each handling posts the next copy one second later. Callers
     * usually remove pending copies before sending, because two copies would run two loops side by
     * side.
     */
    private static final int REFRESH_POSITION = 0x06;
    /**
     * Posted for completion codes other than "0x0" and "0x1", and by the buffering watchdog when
     * buffering stalls.
     */
    private static final int READ_FRAME_ERROR = 0x07;
    /**
     * A one-shot message: the handler does not post it again. Each buffering callback below 100
     * percent moves it to ten seconds after that callback.
     */
    private static final int AUTO_REFRESH_NET_SPEED = 0x08;
    private static final int SHOW_OVERLAY = 0x09;
    private static final int HIDDEN_OVERLAY = 0x0A;
    private static final int REFRESH_SUBTITLE = 0x0B;
    /**
     * Sent 4000 ms after a "no_network_connect" event. Any other EventBus string cancels it before
     * it fires.
     */
    private static final int NO_NETWORK = 0x64;

    /**
     * Milliseconds until HIDDEN_OVERLAY hides the bars. Every click and every showOverLayout call
     * restarts this countdown.
     */
    private static final int AUTO_HIDDEN_TIME = 5000;
    /**
     * Milliseconds from the latest buffering callback until the loading text is refreshed with
     * getNetSpeed.
     */
    private static final int AUTO_REFRESH_NET_SPEED_TIME = 10000;

    //当前视频属性
    private HSFileItem mFileItem;
    /**
     * Copy of getAllItemForOperations taken in loadData. dynamicLoadData passes it, together with
     * frameList, to the HSReqLocCalculator and HSCategoryData it builds.
     */
    private List<HSFileItemForOperation> headerIdList;
    private ArrayList<HSFrameListBean> frameList;
    private String videoLength;
    /**
     * Also hides the cast button and its divider in initView. A failed local video opened from
     * this list closes the page.
     */
    private boolean isTransferList = false;//是否是从中转站过来播放
    private boolean isFromVideoList = false;//是否是从视频模块跳转时
    /**
     * A string resource id used as the source kind and compared with R.string.h100, ezcloud, w100
     * and udisk. Single items default to R.string.h100 and list items to 0.
     */
    private int device;
    /**
     * True when the intent carried singleFileItem. It hides prev and next and is passed on in the
     * cast bundle.
     */
    private boolean isSingleItem = false;
    /**
     * Makes the inherited init() run only on the first press of the cast button.
     */
    private boolean isInitCastScreen = false;
    private HSPhoneStateListener mPhoneStateListener;
    private HSSmsStateListener mSmsStateListener;
    private HSScreenStateListener mScreenStateListener;
    /**
     * handleTokenInvalid sets this so the re-login dialog opens only once. onResume checks it
     * after returning from the login page and rebuilds the URL with the new token before
     * reopening.
     */
    private boolean isTokenInvalid = false;
    /**
     * Index of the current item in getFileItemList or in getAllItemForOperations, depending on
     * isFromVideoList.
     */
    private int position;

    /**
     * True from the first buffering callback below 100 percent until a callback at 100,
     * preparation or completion. Resuming shows the loading view while it is set, and a new
     * watchdog Timer is started only when it is false.
     */
    private boolean isBuffering = false;
    /**
     * Kept up to date by EventBus network messages. While false, judgeNetworkStatus refuses to
     * open device videos and the offline toast is not shown.
     */
    private boolean hasNetwork = true;
    /**
     * Cleared when the server reports the file missing or returns code -1118, so later pauses and
     * onDestroy do not write the record back. onVideoPrepared sets it again.
     */
    private boolean needSaveRecord = true;
    /**
     * Cleared by the back actions. The pause that onPause triggers while the page is leaving then
     * does not bring up the centre play button.
     */
    private boolean needShowMidPlaying = true;
    private boolean isCompleted = false;//是否自动播放自然结束
    /**
     * Set in READ_FRAME_ERROR and cleared in onVideoPrepared. The delayed NO_NETWORK message and
     * the "changenetwork" event only show their screens while it is set.
     */
    private boolean hasError = false;
    /**
     * While true, showOverLayout keeps the bars hidden, and the orientation stays pinned to the
     * side it was locked on.
     */
    private boolean screenLockEnable = false;

    /**
     * Full-screen detail dialog built by showInfo. VIDEO_PREPARED updates its resolution and
     * length views only while the dialog is showing.
     */
    private Dialog mDialog;
    /**
     * A new Timer is created for each buffering episode, because a cancelled java.util.Timer
     * cannot schedule tasks again. The cancel calls are wrapped in try blocks.
     */
    private Timer timer = new Timer();
    /**
     * Written in onVideoBuffering and read on the Timer thread, so it is volatile.
     */
    private volatile int bufferPercent;

    /**
     * Holds the tag string of the chosen speed view and is compared with each tag in
     * refreshAllSpeedView. reset() puts it back to "1.0".
     */
    private String currentSpeed = "1.0";// 当前播放速度
    /**
     * Loaded lazily from VideoRecordHelper.obtainAll. saveRecord sorts it newest first and cuts it
     * to five entries, and saveRecordToDisk writes it back.
     */
    private List<VideoRecordBean> recordBeanList;
    private HSSDCardChangeReceiver mHSSdCardChangeReceiver;

    /**
     * HTTP gateway base used to build every download URL. onMainThread replaces it, along with the
     * URL prefix, when the stored gateway changes.
     */
    private String originalSaveGateWay;

    /**
     * Created in activityInit as HSAPlayerManager, with this activity as its view. All playback
     * control goes through it.
     */
    APlayerContract.IPlayerPresenter playerManager;
    /**
     * A playable URL or a local path. Gateway videos take the form gateway +
     * /rest/1.0/file?access_token=...&action=download&path=...[&album_id=...], and other code
     * splits on path= to get the relative part.
     */
    private String mVideoPath;

    private AudioManager audioManager = null;
    /**
     * Acquired in onResume and released in onPause, so the screen stays lit while the page is in
     * front.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Set when the presenter lists at least one audio track. The track button appears only in
     * landscape and only when this is set.
     */
    private boolean needShowTrack = false;
    private int currentAudioTrack = 0;
    /**
     * Subtitle choices saved into the record. Setting the internal one clears the external one,
     * and the other way round.
     */
    private String currentInternalSubtitle = "";
    private String currentExternalSubtitle = "";

    /**
     * Built on the first dynamicLoadData call and reused after that.
     */
    private HSReqLocCalculator reqLocCalculator;

    /**
     * Follows the "h100_offline" and "h100_online" events. While it is false, judgeNetworkStatus
     * stops playback and read errors show the offline toast.
     */
    private boolean isH100Online = true;

    SurfaceView aPlayerSurface;
    View background;
    View line;
    GestureDetector gestureDetector;
    PlayerGestureHelper gestureHelper;
    ViewHandler viewHandler;
    TextView fileLength;
    TextView resolutionTv;

    // header
    TextView title;
    TextView episode;
    ImageView info;
    View back;//返回

    //在玩家的屏幕顶部显示的view
    RelativeLayout overlayTop;
    RelativeLayout gestureRoot;
    LinearLayout volumeLayout;
    SeekBar volumeSeekBar;
    TextView volumeText;
    LinearLayout brightLayout;
    SeekBar brightTv;
    RelativeLayout progressLayout;
    TextView progressTv;

    ImageView castScreen;

    LottieAnimationView screenLock;
    //在玩家的屏幕底部显示的view
    LinearLayout playerOverlay;
    FrameLayout playerOverlayTime;
    TextView playTime;//播放的时间
    SeekBar playerSeekBar;//视频播放时间的进度
    TextView durationTv;//视频的时长
    TextView positionAndDuration;//竖屏的时候的播放时间和时长

    LottieAnimationView startPause;
    FrameLayout play;
    ImageView playNextIv;
    TextView playNextTv;
    FrameLayout noMoreVideo;
    TextView noMoreTv;

    ImageView prev;
    ImageView next;
    ImageView switchScreen;
    TextView speed;
    TextView audioTrack;
    TextView subtitleTv;
    SubtitleChooseView subtitleChooseView;
    TextView subtitleText;

    RelativeLayout loadLayout;
    LottieAnimationView load_img;
    TextView load_tv;

    RelativeLayout warningLayout;
    TextView goOn;

    RelativeLayout networkLayout;
    TextView retry;
    ImageView networkBack;

    LinearLayout horizontalSpeed;
    TextView speed75H, speed100H, speed125H, speed150H, speed200H;
    LinearLayout verticalSpeed;
    TextView speed75V, speed100V, speed125V, speed150V, speed200V;
    TrackView trackView;

    /**
     * Slide-in detail panels. Landscape uses the horizontal one, which slides on X; portrait uses
     * the vertical one, which slides on Y.
     */
    LinearLayout llHorizontalDetail, llVerticalDetail;//视频详情 水平和垂直

    /**
     * Shared handler for the overlay buttons. Every press first restarts the auto-hide countdown,
     * so the bars stay up for five seconds after any click.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            viewHandler.removeMessages(HIDDEN_OVERLAY);
            viewHandler.sendEmptyMessageDelayed(HIDDEN_OVERLAY, AUTO_HIDDEN_TIME);
            switch (view.getId()) {
                case R.id.back_touch:
                    // Cleared before finish, so the pause that onPause triggers does not show the
                    // centre play button while the page is leaving.
                    needShowMidPlaying = false;
                    //退出视频播放界面
                    finish();
                    break;
                case R.id.retry:
                    // Does nothing without a network. Off Wi-Fi, a device video goes back to the
                    // mobile-data warning; otherwise the no-network layout is hidden and the same
                    // URL is opened again.
                    if (NetUtils.isNetworkAvailable(HSAPlayerActivity.this))//链接网络
                    {
                        if (!NetUtils.isWifiNetwork(HSAPlayerActivity.this) && VideoURLUtil.isHInnerVideo(mVideoPath)) {
                            showWarning();
                        } else {
                            networkLayout.setVisibility(View.GONE);
                            playerManager.openVideo(mVideoPath);
                        }
                    }
                    break;
                case R.id.player_network_back:
                    finish();
                    break;
                case R.id.speed:
                    hiddenOverLayout();
                    // Landscape slides the vertical panel in from 240 dp to the right. Portrait
                    // slides the horizontal panel up from 375 dp below.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
                        verticalSpeed.setVisibility(View.VISIBLE);
                        translationXAnimate(verticalSpeed, UIHelper.dip2px(240), 0, true);
                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        horizontalSpeed.setVisibility(View.VISIBLE);
                        translationYAnimate(horizontalSpeed, UIHelper.dip2px(375), 0, true);
                    }
                    break;
                case R.id.go_on:
                    // useMobileForVideo is an application-wide static. After this press, onCreate
                    // and the gateway-change handling no longer stop later videos in this process
                    // with the mobile-data warning.
                    HSApplication.useMobileForVideo = true;
                    warningLayout.setVisibility(View.GONE);
                    goOnPlay();
                    break;

                case R.id.player_cast_screen://播放页面点击了 投放到电视的按钮

                    //首先隐藏顶部控划条
                    hiddenOverLayout();
                    //初始化投屏
                    if (!isInitCastScreen) {
                        init();
                        isInitCastScreen = true;
                    }
                    HSWIFIUtil hsWifiUtil = new HSWIFIUtil(HSAPlayerActivity.this);
                    boolean wifi = hsWifiUtil.isConnectWifi();
                    if (wifi) {//连接了wifi  ，才可以进入投屏图标
                        // The bundle gives the cast page the presenter's current position and
                        // duration, the list position, and the source index (2 for the video list,
                        // else 0, the same value loadData reads from the intent). It also carries
                        // the single-item flag and the file item.
                        Bundle bundle = new Bundle();
                        bundle.putInt("progress", playerManager.getCurrentPosition());
                        bundle.putInt("totaltime", playerManager.getDuration());
                        bundle.putInt("position", position);
                        if (isFromVideoList) {
                            bundle.putInt("index", 2);
                        } else {
                            bundle.putInt("index", 0);
                        }
                        bundle.putBoolean("isSingleItem", isSingleItem);
                        bundle.putSerializable("singleFileItem", mFileItem);
                        //在点击电视图标的时候显示投屏到那个电视
                        showCastScreenDevices(HSAPlayerActivity.this, "video", bundle, null);
                    } else {
                        //没连接wifi  显示让用户开启wifi的弹窗
                        HdmiCastUtil.showOpenWifiDialog(HSAPlayerActivity.this);
                    }
                    break;
                case R.id.player_overlay_info:
                    UmAppUtil.onEventDetailInfo(2);
                    hiddenOverLayout();
                    showInfoView(false);
                    break;
                case R.id.mid_play_button:
                    // When the presenter reports state 0, the centre button moves to the next item
                    // instead of resuming. From pause it resumes, and shows the loading view first
                    // if a buffer was still filling.
                    if (playerManager.getCurrentState() == 0) {//失败了 切换到下集进行播放
                        onPreviousOrNextClick(1);
                        play.setVisibility(View.GONE);
                    } else if (playerManager.isPaused()) {
                        if (isBuffering) {
                            showLoading(getString(R.string.loading));
                        }
                        play.setVisibility(View.GONE);
                        playerManager.start();
                    }
                    break;
                case R.id.prev:
                    onPreviousOrNextClick(-1);
                    UmAppUtil.onPreVideoClick();
                    break;
                case R.id.next:
                    onPreviousOrNextClick(1);
                    UmAppUtil.onNextVideoClick();
                    break;
                case R.id.iv_next:
                    onPreviousOrNextClick(1);
                    break;
                case R.id.iv_screen_rotate:
                    // The centre button is hidden and shown again 300 ms later while the lock is
                    // toggled.
                    if (play.getVisibility() == View.VISIBLE) {
                        play.setVisibility(View.GONE);
                        viewHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                play.setVisibility(View.VISIBLE);
                            }
                        }, 300);
                    }
                    // Unlocking plays the open animation, brings the bars back and hands
                    // orientation back to the sensor. Locking hides the bars at once but still
                    // schedules HIDDEN_OVERLAY, which hides the lock icon five seconds later. It
                    // then pins the orientation to the sensor variant of the current side.
                    if (screenLockEnable) {
                        screenLockEnable = false;
                        screenLock.setAnimation("lock_open.json");
                        screenLock.playAnimation();
                        viewHandler.sendEmptyMessage(SHOW_OVERLAY);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    } else {
                        screenLockEnable = true;
                        screenLock.setAnimation("lock_close.json");
                        screenLock.playAnimation();
                        viewHandler.removeMessages(HIDDEN_OVERLAY);
                        overlayTop.setVisibility(View.GONE);//上方的view控件
                        playerOverlay.setVisibility(View.GONE);//下方的view控件
                        playerOverlayTime.setVisibility(View.GONE);//时间线控件
                        viewHandler.sendEmptyMessageDelayed(HIDDEN_OVERLAY, AUTO_HIDDEN_TIME);
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        }
                    }
                    break;
                case R.id.switch_screen:
                    // Only an explicit landscape request flips to portrait. Any other requested
                    // value, including the SENSOR values set by the lock or by the rotation
                    // observer, flips to landscape.
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    break;
                case R.id.lottieAnimationView:
                    // With presenter state 0, this button reopens the current URL from scratch.
                    // While playing it hides loading, pauses and plays the toggle animation; while
                    // paused it resumes the same way as the centre button.
                    if (playerManager.getCurrentState() == 0) {
                        playerManager.openVideo(mVideoPath);
                        return;
                    }
                    if (playerManager.isPlaying()) {
                        hiddenLoading();
                        pause();
                        startPause.playAnimation();
                    } else if (playerManager.isPaused()) {
                        if (isBuffering) {
                            showLoading(getString(R.string.loading));
                        }
                        play.setVisibility(View.GONE);
                        playerManager.start();
                    }
                    break;
                case R.id.track:
                    hiddenOverLayout();
                    // The track and subtitle panels slide in from 300 dp to the right;
                    // hiddenSpeedOrTrack slides them back out.
                    translationXAnimate(trackView, UIHelper.dip2px(300), 0, true);
                    trackView.setVisibility(View.VISIBLE);
                    break;
                case R.id.subtitle:
                    hiddenOverLayout();
                    translationXAnimate(subtitleChooseView, UIHelper.dip2px(300), 0, true);
                    subtitleChooseView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Each speed view carries its speed as a string tag. A press on a different speed sends it to
     * the presenter, shows a toast and closes both panels. A press on the current speed only
     * copies its label onto the speed button.
     */
    private View.OnClickListener speedOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (!currentSpeed.equals(v.getTag())) {
                    currentSpeed = (String) v.getTag();// 保存当前速度
                    if (!"1.0".equals(currentSpeed)) {
                        // 只有速度不是1.0时才需要提示
                        new DarkToast(HSAPlayerActivity.this).toast(String.format(getResources().getString(R.string.change_speed_tips), currentSpeed));
                    } else {
                        // 切回1.0速度
                        new DarkToast(HSAPlayerActivity.this).toast(getResources().getString(R.string.change_to_normal_speed));
                    }
                    // The speed goes to the presenter as a percentage string: "1.25" gives 1.25 *
                    // 100 = 125 and is sent as "125", and "0.75" is sent as "75".
                    playerManager.setSpeed(String.valueOf((int) (Float.valueOf(currentSpeed) * 100)));// 设置速度
                    // 刷新多有View的选中状态
                    refreshAllSpeedView();
                    verticalSpeed.setVisibility(View.GONE);
                    horizontalSpeed.setVisibility(View.GONE);
                }
                // Also runs for a repeated press, so the speed button label always matches the
                // pressed view. Exceptions from the tag cast or from the presenter are only
                // printed.
                speed.setText(((TextView) v).getText()); // 在外面也显示当前速度
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Follows the system auto-rotate setting. A value of 1 lets the sensor choose the orientation;
     * any other value, including 0 when the setting is missing, fixes it with NOSENSOR. Either
     * call replaces whatever orientation the screen lock requested.
     */
    private ContentObserver rotationObserver = new ContentObserver(new Handler()) {   // 内容观察者，监听系统屏幕旋转的状态
        @Override
        public void onChange(boolean selfChange) {
            int rotation = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            if (rotation == 1) { //（--->0  禁止屏幕旋转, --->1 允许屏幕旋转）
                XLog.e("zyqorien", "允许屏幕自动旋转");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                XLog.e("zyqorien", "屏幕不允许旋转了");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            }
        }
    };

    /**
     * Every kind of focus loss, transient, duckable or permanent, pauses through pause(), which
     * may show the centre button. Regaining focus calls the presenter's start directly.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS:
                    // 暂停或减低音频
                    if (playerManager != null) {
                        pause();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    // 恢复音频播放
                    if (playerManager != null) {
                        playerManager.start();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Static and holding only a weak reference, so delayed messages such as the one-second
     * position tick do not keep a finished activity reachable; onDestroy also removes every
     * pending message. It is created in activityInit on the main thread, so it handles messages on
     * the main looper.
     */
    private static class ViewHandler extends Handler {
        private WeakReference<HSAPlayerActivity> weakReference;


        public ViewHandler(HSAPlayerActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (weakReference == null) return;
            HSAPlayerActivity activity = weakReference.get();
            switch (msg.what) {
                // Formats the duration into videoLength for the detail views and refreshes the
                // dialog if it is open. It writes the start position and the duration, then
                // refreshes the side detail panel only when one is already open, because
                // showInfoView(true) returns if both panels are gone.
                case VIDEO_PREPARED:
                    //视频时长
                    activity.videoLength = VideoLengthUtil.stringForTime(activity.playerManager.getDuration());

                    // fileLength and resolutionTv may point at a side panel's views instead of the
                    // dialog's, because showInfoView(View) reassigns them.
                    if (activity.mDialog != null && activity.mDialog.isShowing()) {
                        activity.resolutionTv.setText(activity.playerManager.getResolution());
                        activity.fileLength.setText(VideoLengthUtil.stringForTime(activity.playerManager.getDuration()));
                    }

                    activity.playTime.setText(VideoLengthUtil.stringForTime(activity.playerManager.getCurrentPosition()));
                    activity.durationTv.setText(VideoLengthUtil.stringForTime(activity.duration));
                    activity.showInfoView(true);
                    activity.showOverLayout();
                    break;
                case VIDEO_COMPLETED://视频播放结束了

                    // msg.obj is true for a normal end and false otherwise. Only true changes the
                    // UI.
                    activity.playNextOrNoMore((boolean) msg.obj);

                    break;
                case VIDEO_BUFFERING://视频正在缓冲
                    activity.showLoading(String.valueOf(msg.obj));
                    break;
                case VIDEO_BUFFERING_END://视频缓冲结束了
                    activity.hiddenLoading();
                    break;
                case VIDEO_STATE_CHANGE:
                    // arg1 is the new state and arg2 the previous one, both passed from
                    // onVideoStateChange. State 4 hides the centre button and loads the start
                    // animation; state 3 right after 4 shows the centre button, unless the page is
                    // leaving, and loads the pause animation. The animation plays only while the
                    // bottom bar is visible; otherwise it is only set.
                    if (msg.arg1 == 4)//视频开始播放了
                    {
                        //暂停
                        activity.play.setVisibility(View.GONE);
                        if (activity.playerOverlay.getVisibility() == View.VISIBLE) {
                            activity.startPause.setAnimation("start.json");
                            activity.startPause.playAnimation();
                        } else {
                            activity.startPause.setAnimation("start.json");
                        }
                    } else if (msg.arg1 == 3 && msg.arg2 == 4)//暂停label
                    {
                        //开始
                        if (activity.needShowMidPlaying) {
                            activity.play.setVisibility(View.VISIBLE);
                            activity.playNextIv.setImageResource(R.drawable.start_play_btn);
                            activity.playNextTv.setVisibility(View.GONE);
                        }
                        if (activity.playerOverlay.getVisibility() == View.VISIBLE) {
                            activity.startPause.setAnimation("pause.json");
                            activity.startPause.playAnimation();
                        } else {
                            activity.startPause.setAnimation("pause.json");
                        }
                    }
                    break;
                case REFRESH_POSITION:
                    //当前的播放时长
                    activity.currentPosition = activity.playerManager.getCurrentPosition();
                    activity.viewHandler.sendEmptyMessageDelayed(REFRESH_POSITION, 1000);
                    // While the duration is not yet positive, the bars and texts are set to zero
                    // and the duration is read from the presenter again. A stream whose length
                    // arrives late is therefore picked up on a later tick.
                    if (activity.duration <= 0)//如果视频时长小于0  设置文字为0:00
                    {
                        activity.playTime.setText(VideoLengthUtil.stringForTime(0));
                        activity.playerSeekBar.setProgress(0);
                        activity.playerSeekBar.setSecondaryProgress(0);
                        activity.duration = activity.playerManager.getDuration();
                        //0:00 / 0:00
                        activity.positionAndDuration.setText(VideoLengthUtil.stringForTime(0) + " / " + VideoLengthUtil.stringForTime(-1));
                    } else {
                        // Presenter config 31 is parsed as an int and scaled against the duration
                        // exactly like the position, to fill the secondary bar.
                        int progress = Integer.parseInt(activity.playerManager.getConfig(31));
                        //mediaplayer 当前进度条
                        activity.playerSeekBar.setProgress((int) Math.ceil((1000f / activity.duration) * activity.currentPosition));
                        //如果第二进度条达到了 1000  那就设置为1000
                        int secondaryProgress = (int) Math.ceil((1000f / activity.duration) * progress);

                        // Values above 980 snap to 1000, so a stream that is almost fully loaded
                        // shows a full secondary bar. 985 becomes 1000 and 980 stays 980.
                        if (secondaryProgress > 980) {
                            secondaryProgress = 1000;
                        }
                        activity.playerSeekBar.setSecondaryProgress(secondaryProgress);
                        activity.playTime.setText(VideoLengthUtil.stringForTime(activity.currentPosition));
                        //0:28 / 15:48
                        activity.positionAndDuration.setText(VideoLengthUtil.stringForTime(activity.currentPosition) + " / " + VideoLengthUtil.stringForTime(activity.duration));
                    }
                    break;

                // The checks run in order and only the first that applies acts. First, a device
                // video with no network shows the no-network screen. Second, an offline device
                // gets a toast. Third, an expired token brings up the re-login dialog, unless
                // connected through ZENVIVIO. Fourth, the server is asked whether the file still
                // exists. After that, local videos opened from the transfer list close the page.
                // Anything else reopens, but only on Wi-Fi or when mobile data is allowed.
                case READ_FRAME_ERROR://网络错误  视频读取失败  视频取不到流
                {
                    // Puts the speed button back to its default label. Setting hasError lets the
                    // delayed no-network message and network-change handling show their screens.
                    activity.speed.setText(activity.getResources().getString(R.string.speed));
                    activity.hasError = true;
                    // 读取失败 ， 判读内网还是外网，显示网络异常或者H100无法找到
                    if (!NetUtils.isNetworkAvailable(activity) && VideoURLUtil.isHInnerVideo(activity.mVideoPath))//无网络
                    {
                        activity.showNoNetwork();
                    } else if (!activity.isH100Online) {//h100不在线
                        new DarkToast(activity).toast(R.string.device_fff_line);
                    } else if (VideoURLUtil.isHInnerVideo(activity.mVideoPath) && !NetUtils.isConnectByZENVIVIO(activity) && !AudioUtils.isTokenValid()) {
                        activity.handleTokenInvalid();
                    } else if (VideoURLUtil.isHInnerVideo(activity.mVideoPath)) {

                        // The relative path is everything after the first "path=" in the URL. For
                        // an album URL it still carries the trailing &album_id part.
                        String relativePath = activity.mVideoPath.split("path=")[1];

                        //发送该请求  判断文件是否依然存在
                        activity.queryIfFileExists(relativePath).subscribe(new Observer<Integer>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Integer code) {

                                // Codes -2005 and -2009 delete the saved record for this relative
                                // path, stop further saves, post "saveRecord", and show the
                                // not-exist text on a black background. Code -1118 opens the
                                // permission dialog. -1 and every other code show the generic
                                // play-error text.
                                if (code == -2005 || code == -2009) {
                                    XLog.i(activity.TAG, "文件确实不存在");
                                    activity.needSaveRecord = false;
                                    VideoRecordHelper.deleteSpecificPathVideoRecord(activity, relativePath);
                                    EventBus.getDefault().post("saveRecord");
                                    activity.noMoreTv.setText(R.string.cur_video_not_exist);
                                    activity.noMoreVideo.setVisibility(View.VISIBLE);
                                    //显示黑色背景
                                    activity.showBlackBackground();
                                    //隐藏loading
                                    activity.hiddenLoading();
                                } else if (code == -1118) {
                                    activity.needSaveRecord = false;
                                    activity.showDialogNoExternalPermission();
                                } else {
                                    activity.noMoreTv.setText(R.string.file_play_error);
                                    activity.noMoreVideo.setVisibility(View.VISIBLE);
                                    //显示黑色背景
                                    activity.showBlackBackground();
                                    //隐藏loading
                                    activity.hiddenLoading();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    } else if (VideoURLUtil.isLocalVideo(activity.mVideoPath)) {
                        if (activity.isTransferList) {
                            activity.finish();
                        }
                    } else if (NetUtils.isWifiNetwork(activity) || (!NetUtils.isWifiNetwork(activity) && HSApplication.useMobileForVideo)) {
                        activity.goOnPlay();
                    }
                }
                break;
                case AUTO_REFRESH_NET_SPEED:
                    // Refreshes the loading text only while it is visible, so a tick that arrives
                    // after buffering has ended changes nothing. The message does not post itself
                    // again.
                    if (activity.load_tv.getVisibility() == View.VISIBLE) {
                        XLog.d(activity.TAG, "  AUTO_REFRESH_NET_SPEED  :  " + activity.playerManager.getNetSpeed());
                        activity.load_tv.setText(activity.playerManager.getNetSpeed());
                    }
                    break;
                case NO_NETWORK://无网络
                    // Shows the no-network layout only if playback has already failed. A network
                    // drop during healthy playback leaves the screen as it is.
                    if (activity.hasError) {
                        activity.showNoNetwork();
                    }
                    break;
                case SHOW_OVERLAY:
                    activity.showOverLayout();
                    break;
                case HIDDEN_OVERLAY:
                    activity.hiddenOverLayout();
                    break;
                case REFRESH_SUBTITLE:
                    // The text comes from onSubtitleRefresh and is set here, on the handler's
                    // looper.
                    activity.subtitleText.setText((String) msg.obj);
                    break;
            }
        }
    }

    /**
     * EventBus registration and activityInit run before the path checks, so after an early finish
     * onDestroy still has a presenter to destroy and a registration to undo. An empty path, or a
     * device video without a saved gateway, closes the page. Without any network a device video
     * shows the retry layout and never reaches openVideo. In the mobile-data warning case the
     * layout is shown and openVideo still runs below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hsaplayer);

        EventBus.getDefault().register(this);

        XLog.d(TAG, "onCreate");

        //隐藏上下左右的虚拟按键，视频全屏化
        hideBottomUIMenu();

        //界面初始化
        activityInit();

        // loadData leaves mVideoPath empty when a single-item extra has no file item, or when the
        // file list is empty or shorter than position.
        if (TextUtils.isEmpty(mVideoPath)) {
            XLog.e(TAG, " mVideoPath  is  null ");
            finish();
            return;
        }

        //保存网关地址为空的话，就finish退出
        if (VideoURLUtil.isHInnerVideo(mVideoPath)) {
            if (TextUtils.isEmpty(originalSaveGateWay)) {
                XLog.e(TAG, "data error ---> no saveGateWay");
                finish();
                return;
            }
        }

        //当在h100模式下  无网络的时候
        if (!NetUtils.isNetworkAvailable(this) && VideoURLUtil.isHInnerVideo(mVideoPath)) {
            showNoNetwork();
            return;
        } else {
            //非wifi且是内网视频播放
            if (!NetUtils.isWifiNetwork(this) && VideoURLUtil.isHInnerVideo(mVideoPath) && !HSApplication.useMobileForVideo) {
                showWarning();
            } else {
                if (!NetUtils.isWifiNetwork(this) && VideoURLUtil.isHInnerVideo(mVideoPath) && HSApplication.useMobileForVideo) {
                    new DarkToast(this).toast(R.string.mobile_network_warning);
                }
            }
        }
        playerManager.openVideo(mVideoPath);
        UmAppUtil.onVideoClick("video_play");

        // The visible display frame leaves out the status bar. onConfigurationChanged uses these
        // sizes to place subtitles in portrait.
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);//获取到取出通知栏后界面的高和宽
        windowHeight = rect.height();
        windowWidth = rect.width();

        //开始流量统计
        HSTrafficManager.getInstance().startTimerTask();
    }

    /**
     * Creates the wake lock once and acquires it on every resume; onPause releases it. When
     * isTokenInvalid is set because the re-login dialog was shown, a token that is still invalid
     * brings the dialog back. Otherwise the gateway URL is rebuilt with the current token and
     * reopened, and a suspended job scheduler is resumed.
     */
    @Override
    @SuppressLint("WakelockTimeout")
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (wakeLock == null) {
            PowerManager pm = null;
            try {
                pm = (PowerManager) getSystemService(POWER_SERVICE);
                wakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE), HSAPlayerActivity.class.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        wakeLock.acquire();
        if (isTokenInvalid) {
            if (VideoURLUtil.isHInnerVideo(mVideoPath)) {
                // 内网检测token是否失效
                if (!AudioUtils.isTokenValid()) {
                    // 当前token失效后，不要播放视频了
                    isTokenInvalid = false;
                    // The flag was cleared just above, so the guard in handleTokenInvalid lets the
                    // dialog open again.
                    handleTokenInvalid();
                    return;
                }

            }


            // 当前token没过期，可以播放
            if (ToolUtils.isEmpty(HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP))) {
                XLog.e(TAG, "saveGateway is empty");
                finish();
                return;
            } else {
                // Only device videos carry a token in their URL, so only they are rebuilt.
                // getRelativePath keeps everything after &action=download&path=, and the current
                // token is put in front of it.
                if (VideoURLUtil.isHInnerVideo(mVideoPath)) {
                    if (mFileItem.getAlbumId() != null) {
                        mVideoPath = originalSaveGateWay + "/rest/1.0/file" + "?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + getRelativePath(mVideoPath) + "&album_id=" + mFileItem.getAlbumId();
                    } else {
                        mVideoPath = originalSaveGateWay + "/rest/1.0/file" + "?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + getRelativePath(mVideoPath);
                    }
                }
                playerManager.openVideo(mVideoPath);
                isTokenInvalid = false;
                // Resumes the shared job scheduler only when it exists and its suspendFlag is set.
                if (HSApplication.getJobSchesuler() != null) {
                    if (HSApplication.getJobSchesuler().suspendFlag) {
                        HSApplication.getJobSchesuler().resume();
                    }
                }
            }
        }
    }

    /**
     * Saves the record first, using the position last stored by the one-second tick, then releases
     * the wake lock and pauses. pause() may show the centre play button unless a back action has
     * cleared needShowMidPlaying.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        //保存记录
        saveRecordToDisk();

        //释放wakeLock
        if (wakeLock != null) {
            wakeLock.release();
        }
        if (playerManager != null) {
            pause();
        }

    }

    /**
     * Closes the detail dialog and slides out every open panel, then adapts the layout to the new
     * orientation. Landscape shows the combined time text, the track and subtitle buttons, and 22
     * sp subtitles without padding. Portrait shows separate time texts and hides those buttons;
     * when the video size is known, it lifts the subtitles to the bottom of the letterboxed
     * picture in 14 sp.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        hideDialog();//隐藏视频详情对话框
        translationXAnimate(verticalSpeed, 0, UIHelper.dip2px(240), false);
        translationYAnimate(horizontalSpeed, 0, UIHelper.dip2px(300), false);
        translationYAnimate(llVerticalDetail, 0, UIHelper.dip2px(300), false);
        translationXAnimate(llHorizontalDetail, 0, UIHelper.dip2px(300), false);
        translationXAnimate(trackView, 0, UIHelper.dip2px(300), false);
        translationXAnimate(subtitleChooseView, 0, UIHelper.dip2px(300), false);
        int width = playerManager.getVideoWidth();
        int height = playerManager.getVideoHeight();
        XLog.d(TAG, "width : " + width + "  windowWidth  : " + windowWidth);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showTrackAndSubtitle();
            background.setBackground(getResources().getDrawable(R.mipmap.def_vid_horizon));
            playTime.setVisibility(View.GONE);
            durationTv.setVisibility(View.GONE);
            subtitleText.setPadding(0, 0, 0, 0);
            subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            positionAndDuration.setVisibility(View.VISIBLE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            background.setBackground(getResources().getDrawable(R.mipmap.def_vid));
            playTime.setVisibility(View.VISIBLE);
            durationTv.setVisibility(View.VISIBLE);
            positionAndDuration.setVisibility(View.GONE);
            audioTrack.setVisibility(View.GONE);
            subtitleTv.setVisibility(View.GONE);
            if (width > 0 && height > 0) {
                // Height of the video when fitted to the full window width. A 1920x1080 video on a
                // 1080-wide window gives 1080 * 1080 / 1920 = 607; with windowHeight 2160 the
                // bottom padding is (2160 - 607) / 2 = 776, half of the empty space.
                int h = windowWidth * height / width;
                if (h < windowHeight) {
                    subtitleText.setPadding(0, 0, 0, (windowHeight - h) / 2);
                    subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                }
            }
        }


    }

    /**
     * The track button also needs at least one audio track. The subtitle button is shown every
     * time this runs.
     */
    private void showTrackAndSubtitle() {
        if (needShowTrack) {
            audioTrack.setVisibility(View.VISIBLE);
        }
        subtitleTv.setVisibility(View.VISIBLE);
    }

    /**
     * Visible display size, taken once in onCreate. onVideoPrepared uses the decor view's size
     * instead, in local variables with the same names.
     */
    private int windowHeight;
    private int windowWidth;

    /**
     * loadData must run before initView, because initView reads mFileItem, isSingleItem and
     * isTransferList. The service object held by HSApplication is told to stopSelf and cleared
     * before the player is built. viewHandler is created before showOverLayout, which posts to it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void activityInit() {
        loadData();
        initView();
        if (audioManager == null)
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (HSApplication.getmService() != null) {
            HSApplication.getmService().stopSelf();
            HSApplication.setmService(null);
        }
        playerManager = new HSAPlayerManager(this, this, aPlayerSurface);
        gestureHelper = new PlayerGestureHelper(this, playerManager);

        gestureDetector = new GestureDetector(this, gestureHelper.getOnGestureListener());
        gestureDetector.setIsLongpressEnabled(true);
        gestureDetector.setOnDoubleTapListener(gestureHelper.getOnDoubleTapListener());
        gestureRoot.setClickable(true);
        // On ACTION_UP, a progress gesture is committed with one seekTo to the gesture's end
        // position. The mode then returns to idle, which hides the popups. The event still goes on
        // to the detector, so taps and double taps are recognised.
        gestureRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP)//手指离开屏幕
                {
                    if (gestureHelper.getCurMode() == PlayerGestureHelper.PROGRESS_MODE)//如果是手势快进模式
                    {
                        playerManager.seekTo(gestureHelper.getEndPosition());
                    }
                    gestureHelper.setCurMode(PlayerGestureHelper.IDLE_MODE);
                    //重置界面显示模式
                    onGestureModeChange(PlayerGestureHelper.IDLE_MODE);
                }
                // 如果发生了别的触摸事件，如第二只手指放上去了  onTouchEvent可以处理所有的事件，gestureDetector只能处理单点触摸事件
                return gestureDetector.onTouchEvent(event);
            }
        });
        viewHandler = new ViewHandler(this);
        showOverLayout();//显示上下的视频控制view
        registerListener();
        registerAudioFocus();
        registerReceiver();
    }

    /**
     * Looks up every view, wires the shared click listeners, sets the seek bar range to 0..1000
     * and applies the saved subtitle switch. Single items hide prev and next, and videos from the
     * transfer list hide casting.
     */
    private void initView() {

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);// 设置该activity全屏


        aPlayerSurface = findViewById(R.id.aplayer_surface);
        background = findViewById(R.id.black_background);
        overlayTop = findViewById(R.id.player_overlay_top);
        title = findViewById(R.id.player_overlay_title);
        if (mFileItem != null) {
            title.setText(mFileItem.getFileName());
        }

        episode = findViewById(R.id.player_overlay_episode);
        castScreen = findViewById(R.id.player_cast_screen);
        info = findViewById(R.id.player_overlay_info);
        back = findViewById(R.id.back_touch);
        line = findViewById(R.id.line);
        back.setOnClickListener(onClickListener);
        castScreen.setOnClickListener(onClickListener);
        info.setOnClickListener(onClickListener);
        gestureRoot = findViewById(R.id.root_layout);
        volumeLayout = findViewById(R.id.gesture_volume_layout);
        volumeText = findViewById(R.id.gesture_iv_player_volume);
        volumeSeekBar = findViewById(R.id.volume_seekbar);
        brightLayout = findViewById(R.id.gesture_bright_layout);
        brightTv = findViewById(R.id.gesture_tv_bright_percentage);
        progressLayout = findViewById(R.id.gesture_progress_layout);
        progressTv = findViewById(R.id.gesture_tv_progress_time);
        screenLock = findViewById(R.id.iv_screen_rotate);

        screenLock.setOnClickListener(onClickListener);

        playerOverlay = findViewById(R.id.player_overlay);
        playerOverlayTime = findViewById(R.id.fl_player_overlay);
        playTime = findViewById(R.id.player_overlay_time);
        playerSeekBar = findViewById(R.id.player_overlay_seekbar);
        playerSeekBar.setMax(1000);
        durationTv = findViewById(R.id.player_overlay_length);
        startPause = findViewById(R.id.lottieAnimationView);
        play = findViewById(R.id.mid_play_button);
        playNextIv = findViewById(R.id.mid_play_next);
        playNextTv = findViewById(R.id.play_next_tv);
        noMoreVideo = findViewById(R.id.no_more_video);
        noMoreTv = findViewById(R.id.no_more_tv);
        prev = findViewById(R.id.prev);
        next = findViewById(R.id.next);
        switchScreen = findViewById(R.id.switch_screen);
        speed = findViewById(R.id.speed);
        subtitleTv = findViewById(R.id.subtitle);
        speed.setOnClickListener(onClickListener);
        subtitleTv.setOnClickListener(onClickListener);
        audioTrack = findViewById(R.id.track);
        audioTrack.setOnClickListener(onClickListener);
        startPause.setOnClickListener(onClickListener);
        play.setOnClickListener(onClickListener);
        prev.setOnClickListener(onClickListener);
        next.setOnClickListener(onClickListener);
        switchScreen.setOnClickListener(onClickListener);
        positionAndDuration = findViewById(R.id.position_duration);
        // Dragging only previews the new time: the time texts follow the thumb. The position tick
        // and the auto-hide stop when the touch starts and restart on release, and a single seekTo
        // is sent on release.
        playerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //当前视频的时间
                long duration = playerManager.getDuration();
                // The duration is a long, so duration * progress is computed in long before the
                // division. For example, progress 250 of a 600000 ms video gives 150000.
                int position = (int) (duration * seekBar.getProgress() / 1000L);
                playTime.setText(VideoLengthUtil.stringForTime(position));
                positionAndDuration.setText(VideoLengthUtil.stringForTime(position) + " / " + VideoLengthUtil.stringForTime(HSAPlayerActivity.this.duration));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                viewHandler.removeMessages(REFRESH_POSITION);
                viewHandler.removeMessages(HIDDEN_OVERLAY);
                // The thumb drawable is swapped while the bar is touched and restored on release.
                seekBar.setThumb(ContextCompat.getDrawable(HSAPlayerActivity.this, R.drawable.layer_cycle_7));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                long duration = playerManager.getDuration();
                int position = (int) (duration * seekBar.getProgress() / 1000L);
                playerManager.seekTo(position);
                seekBar.setThumb(ContextCompat.getDrawable(HSAPlayerActivity.this, R.drawable.shape_cycle_7));
                viewHandler.sendEmptyMessageDelayed(REFRESH_POSITION, 1000);
                viewHandler.sendEmptyMessageDelayed(HIDDEN_OVERLAY, AUTO_HIDDEN_TIME);
            }
        });
        loadLayout = findViewById(R.id.loading_layout);
        load_img = findViewById(R.id.load_img);
        load_tv = findViewById(R.id.loading_text);
        warningLayout = findViewById(R.id.warning_layout);
        goOn = findViewById(R.id.go_on);
        goOn.setOnClickListener(onClickListener);
        networkLayout = findViewById(R.id.no_network_layout);
        retry = findViewById(R.id.retry);
        retry.setOnClickListener(onClickListener);
        networkBack = findViewById(R.id.player_network_back);
        networkBack.setOnClickListener(onClickListener);

        horizontalSpeed = findViewById(R.id.horizontal_speed);
        speed75H = horizontalSpeed.findViewById(R.id.speed75);
        speed100H = horizontalSpeed.findViewById(R.id.speed100);
        speed125H = horizontalSpeed.findViewById(R.id.speed125);
        speed150H = horizontalSpeed.findViewById(R.id.speed150);
        speed200H = horizontalSpeed.findViewById(R.id.speed200);
        speed75H.setOnClickListener(speedOnClickListener);
        speed100H.setOnClickListener(speedOnClickListener);
        speed125H.setOnClickListener(speedOnClickListener);
        speed150H.setOnClickListener(speedOnClickListener);
        speed200H.setOnClickListener(speedOnClickListener);
        verticalSpeed = findViewById(R.id.vertical_speed);
        speed75V = verticalSpeed.findViewById(R.id.speed75);
        speed100V = verticalSpeed.findViewById(R.id.speed100);
        speed125V = verticalSpeed.findViewById(R.id.speed125);
        speed150V = verticalSpeed.findViewById(R.id.speed150);
        speed200V = verticalSpeed.findViewById(R.id.speed200);
        speed75V.setOnClickListener(speedOnClickListener);
        speed100V.setOnClickListener(speedOnClickListener);
        speed125V.setOnClickListener(speedOnClickListener);
        speed150V.setOnClickListener(speedOnClickListener);
        speed200V.setOnClickListener(speedOnClickListener);
        trackView = (TrackView) findView(R.id.track_view);
        trackView.setPlayerView(this);
        subtitleChooseView = findViewById(R.id.subtitle_choose_view);
        subtitleChooseView.setPlayerView(this);
        subtitleText = findViewById(R.id.subtitle_text);
        subtitleText.getPaint().setFakeBoldText(true);
        // The subtitle switch is a stored preference that is on by default.
        boolean isSubtitleOn = (boolean) SharedPreferencesUtil.getH100Param(this, "subtitle_switch", true);
        if (isSubtitleOn) {
            subtitleText.setVisibility(View.VISIBLE);
        } else {
            subtitleText.setVisibility(View.GONE);
        }

        llHorizontalDetail = findViewById(R.id.ll_horizontal_detail);
        llVerticalDetail = findViewById(R.id.ll_vertical_detail);

        if (isSingleItem) {
            prev.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
        }
        if (isTransferList) {
            castScreen.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
    }

    /**
     * On API 17 and 18 a plain visibility value is set. From API 19 the navigation and status bars
     * are hidden in sticky immersive mode, where a swipe shows them for a moment before they hide
     * again. Below API 17 nothing changes.
     */
    protected void hideBottomUIMenu() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN//全屏
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Clears the position, duration, completion flag, speed and audio-track state before another
     * item opens.
     */
    private void reset() {
        currentPosition = 0;
        duration = 0;
        isCompleted = false;
        currentSpeed = "1.0";
        needShowTrack = false;
        currentAudioTrack = 0;
    }

    /**
     * Turns intent extras and the shared lists into mFileItem, position and mVideoPath. There are
     * three sources: a singleFileItem extra, the getFileItemList list indexed by position, or,
     * when index is 2, the getAllItemForOperations list. Every gateway URL built here has the form
     * gateway + /rest/1.0/file?access_token=TOKEN&action=download&path=PATH, with an optional
     * &album_id, and the token comes from ToolUtils.getH100Token at this moment.
     */
    private void loadData() {
        XLog.d(TAG, "loadData");

        //当前视频进度为0
        currentPosition = 0;
        isCompleted = false;

        headerIdList = HSApplication.getInstance().getAllItemForOperations();
        frameList = HSApplication.getInstance().getmFrameList();
        //获取保存的网关 HTTP
        originalSaveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        Intent intent = getIntent();
        isTransferList = intent.getBooleanExtra("isTransferList", false);
        // Index 2 selects the video-list source. Any other value, including a missing extra, uses
        // the file list.
        if (intent.getIntExtra("index", 0) == 2)
            isFromVideoList = true;
        else
            isFromVideoList = false;
        // The source kind defaults to R.string.h100 here; the list branch below reads it again
        // with a default of 0.
        device = intent.getIntExtra("device", R.string.h100);
        if (intent.hasExtra("singleFileItem")) {

            //单个文件播放
            isSingleItem = true;

            //获得视频文件属性
            mFileItem = (HSFileItem) intent.getSerializableExtra("singleFileItem");
            XLog.d(TAG, "is   singleFileItem     mFileItem == " + (mFileItem == null));

            if (mFileItem == null) return;

            //拿到文件路径
            mVideoPath = mFileItem.getFilePath();

            //是否从视频记录跳转过来
            if (intent.getBooleanExtra("isFromVideoRecord", false))//是否来自于视频记录
            {
                // Coming from a record, local paths are used as they are. Device URLs are rebuilt
                // from the part after path=, so the stored token is replaced by the current one.
                // Any other path is URL-encoded and wrapped as a new gateway URL.
                if (VideoURLUtil.isLocalVideo(mVideoPath)) {
                    XLog.e("wh", "singleFileItem mVideoPath" + mVideoPath);
                } else if (VideoURLUtil.isHInnerVideo(mVideoPath)) {
                    mVideoPath = mVideoPath.split("path=")[1];
                    if (mFileItem.getAlbumId() != null) {
                        // 兼容专辑视频
                        mVideoPath = originalSaveGateWay + "/rest/1.0/file" + "?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + mVideoPath + "&album_id=" + mFileItem.getAlbumId();
                    } else {
                        mVideoPath = originalSaveGateWay + "/rest/1.0/file" + "?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + mVideoPath;
                    }
                } else {
                    try {
                        mVideoPath = originalSaveGateWay + "/rest/1.0/file" + "?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + URLEncoder.encode(mVideoPath, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // Outside the record flow, a path that is not already an http URL is URL-encoded
                // in UTF-8 and wrapped with the gateway and token. For example, "a/b c" becomes
                // "a%2Fb+c".
                if (!mVideoPath.startsWith("http")) {
                    XLog.e("wh","encode  path =  "+mVideoPath);
                    try {
                        mVideoPath = URLEncoder.encode(mVideoPath, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    //视频播放的地址
                    if (mFileItem.getAlbumId() != null) {
                        // 兼容专辑视频
                        mVideoPath = originalSaveGateWay + "/rest/1.0/file" + "?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + mVideoPath + "&album_id="
                                + mFileItem.getAlbumId();
                    } else {
                        mVideoPath = originalSaveGateWay + "/rest/1.0/file" + "?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + mVideoPath;
                    }
                }
            }
            XLog.d(TAG, "mVideoPath  == " + maskToken(mVideoPath));
        } else {

            //视频在列表中的位置
            position = intent.getIntExtra("position", 0);
            device = intent.getIntExtra("device", 0);

            XLog.d(TAG, "isFromVideoList  == " + isFromVideoList);
            if (!isFromVideoList) {
                // An empty list leaves mFileItem and mVideoPath null, and onCreate then finishes
                // on the empty path.
                if (HSApplication.getInstance().getFileItemList().size() == 0) return;
                //恢复视频列表
                if (position < HSApplication.getInstance().getFileItemList().size()) {
                    mFileItem = HSApplication.getInstance().getFileItemList().get(position);
                }
                if (mFileItem != null)
                    mVideoPath = mFileItem.getFilePath();

            } else {
                // For the video list, the raw file path is always encoded and wrapped with the
                // gateway read right now.
                List<HSFileItemForOperation> allItems = HSApplication.getInstance().getAllItemForOperations();
                if (allItems == null || allItems.size() == 0) {
                    //没有数据   直接finish
                    finish();
                    return;
                }
                mFileItem = allItems.get(position).getFileItem();
                if (mFileItem != null) {

                    String gate = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                    try {
                        //视频播放的地址
                        mVideoPath = gate + "/rest/1.0/file" + "?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + URLEncoder.encode(mFileItem.getFilePath(), "UTF-8");
                        XLog.e("wh", "====path==" + maskToken(mVideoPath));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            }

            XLog.d(TAG, "mVideoPath  == " + maskToken(mVideoPath));

        }
    }

    // 日志中隐藏access_token
    private static String maskToken(String text) {
        // Replaces the value after access_token= up to the next & or double quote, so
        // "?access_token=abc&action=download" is logged as "?access_token=***&action=download".
        // Null passes through unchanged.
        return text == null ? null : text.replaceAll("access_token=[^&\"]*", "access_token=***");
    }

    /**
     * Updates only the in-memory record list; saveRecordToDisk writes it. Local, surveillance and
     * invalid paths are skipped. An existing matching record is reused, otherwise a new one is
     * appended. A finished video stores play time 0 and the watched flag, so the next open starts
     * from the beginning.
     */
    public void saveRecord() {
        if (mFileItem == null)
            return;
        if (mVideoPath == null)
            return;
        if (!VideoURLUtil.isValidPath(mVideoPath))
            return;

        //本地视频不需要保存记录
        if (VideoURLUtil.isLocalVideo(mVideoPath))
            return;

        //监控视频不保存记录
        if (VideoURLUtil.isSurveillanceVideo(this, mVideoPath))
            return;
        if (recordBeanList == null) {
            recordBeanList = VideoRecordHelper.obtainAll(this);
        }
        VideoRecordBean recordBean;
        //开始校验记录路径是否已经存在集合中
        int index = checkSamePath();
        if (index < 0) {
            recordBean = new VideoRecordBean();
            recordBeanList.add(recordBean);
        } else {
            recordBean = recordBeanList.get(index);
        }

        //云端视频 必须设置文件id
        if (VideoURLUtil.isCloudVideo(mVideoPath)) {
            recordBean.setId(mFileItem.getId());
        }
        // The stored path is the full URL, token included. For device videos, matching later
        // ignores everything before &path=.
        recordBean.setPath(mVideoPath);
        if (currentPosition < 0) {
            currentPosition = 0;
        }
        if (duration < 0) {
            duration = 0;
        }
        if (isCompleted) {
            recordBean.setIfWatchFinished(true);
            recordBean.setPlayTime(0);
        } else {
            recordBean.setPlayTime(currentPosition);
            recordBean.setIfWatchFinished(false);
        }
        recordBean.setVideoName(mFileItem.getFileName());
        recordBean.setTotalTime(duration);
        if (audioManager == null)
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null)
            recordBean.setStreamVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The window's brightness override, -1 until a gesture or a record sets it.
        recordBean.setScreenBrightness(getWindow().getAttributes().screenBrightness);
        recordBean.setModifyTime(System.currentTimeMillis());
        recordBean.setFileItem(mFileItem);
        recordBean.setAudioTrack(currentAudioTrack);
        recordBean.setInternalSubtitle(currentInternalSubtitle);
        recordBean.setExternalSubtitle(currentExternalSubtitle);

        XLog.d(TAG, "recordBean  : " + maskToken(new Gson().toJson(recordBean)));
        //按播放时间倒序
        Collections.sort(recordBeanList, new Comparator<VideoRecordBean>() {
            @Override
            public int compare(VideoRecordBean videoRecordBean, VideoRecordBean otherRecordBean) {
                if (videoRecordBean.getModifyTime() == otherRecordBean.getModifyTime())
                    return 0;
                return videoRecordBean.getModifyTime() < otherRecordBean.getModifyTime() ? 1 : -1;
            }
        });

        //最多只显示5条
        if (recordBeanList.size() > 5)
            recordBeanList = recordBeanList.subList(0, 5);

    }

    /**
     * Two device URLs match when their parts after &path= are equal, so a record still matches
     * after the token or gateway in front of that part has changed. Any other pair must match as
     * full strings. Returns the first matching index, or -1.
     */
    private int checkSamePath() {
        for (int i = 0; i < recordBeanList.size(); i++) {
            if (VideoURLUtil.isHInnerVideo(recordBeanList.get(i).getPath()) && VideoURLUtil.isHInnerVideo(mVideoPath)) {
                if (recordBeanList.get(i).getPath().split("&path=")[1].equals(mVideoPath.split("&path=")[1]))
                    return i;
            }
            if (mVideoPath.equals(recordBeanList.get(i).getPath()))
                return i;
        }
        return -1;
    }

    /**
     * Skipped while needSaveRecord is false. It writes the whole list and then posts "saveRecord";
     * this activity's own onMainThread also receives that string, which cancels any pending
     * NO_NETWORK message.
     */
    public void saveRecordToDisk() {
        if (!needSaveRecord)
            return;
        saveRecord();
        VideoRecordHelper.insertAll(this, recordBeanList);
        EventBus.getDefault().post("saveRecord");
    }

    /**
     * Called from onVideoPrepared. The first matching record restores brightness, volume, a
     * non-zero play position, a non-zero audio track and the subtitle choice. Playback starts
     * whether or not a record was found.
     */
    public void applyRecordFromDisk() {
        if (recordBeanList == null) {
            recordBeanList = VideoRecordHelper.obtainAll(this);
        }
        for (int i = 0; i < recordBeanList.size(); i++) {
            // A record matches by the same rules as checkSamePath, or, for a cloud record, by file
            // id.
            if ((VideoURLUtil.isHInnerVideo(recordBeanList.get(i).getPath()) && VideoURLUtil.isHInnerVideo(mVideoPath) && recordBeanList.get(i).getPath().split("&path=")[1].equals(mVideoPath.split("&path=")[1])) || (recordBeanList.get(i).getPath().equals(mVideoPath)) || (VideoURLUtil.isCloudVideo(recordBeanList.get(i).getPath()) && (mFileItem.getId() == recordBeanList.get(i).getId()))) {
                //找到路径一样的记录 快速退出本次for循环
                final VideoRecordBean videoRecord = recordBeanList.get(i);
                XLog.d(TAG, "applyRecordFromDisk  :  " + maskToken(new Gson().toJson(videoRecord)));
                // setBrightness with true also moves the brightness popup bar. The volume call
                // passes false, so only the stream volume changes.
                setBrightness(videoRecord.getScreenBrightness(), true);
                setVolume(videoRecord.getStreamVolume(), 0, false);
                // A play time of 0, which finished records store, leaves playback at the
                // beginning.
                if (videoRecord.getPlayTime() != 0) {
                    playerManager.seekTo(videoRecord.getPlayTime());
                }
                if (videoRecord.getAudioTrack() != 0) {
                    currentAudioTrack = videoRecord.getAudioTrack();
                    playerManager.setAudioTrack(String.valueOf(currentAudioTrack));
                    trackView.setCurrentAudioTrack(currentAudioTrack);
                }
                if (!TextUtils.isEmpty(videoRecord.getInternalSubtitle())) {
                    playerManager.setInternalSubtitle(videoRecord.getInternalSubtitle());
                    subtitleChooseView.setCurrentInternalSubtitle(videoRecord.getInternalSubtitle());
                } else if (!TextUtils.isEmpty(videoRecord.getExternalSubtitle())) {
                    // For an external subtitle, only the chooser is marked here.
                    subtitleChooseView.setCurrentExternalSubtitle(videoRecord.getExternalSubtitle());
                } else {
                    // With no stored subtitle, the first internal track "0" is selected if the
                    // presenter lists any subtitles.
                    if (playerManager.getSubtitleList().size() > 0) {
                        currentInternalSubtitle = "0";
                        playerManager.setInternalSubtitle("0");
                        subtitleChooseView.setCurrentInternalSubtitle("0");
                    }
                }
                break;
            }
        }
        // Runs after the loop, so playback also starts for a video without a record.
        playerManager.start();
    }

    /**
     * 暂停
     */
    private void pause() {

        // The centre button shows the start icon without the next-video caption.
        // needShowMidPlaying hides it while the page is leaving.
        playerManager.pause();
        if (needShowMidPlaying) {
            play.setVisibility(View.VISIBLE);
            playNextIv.setImageResource(R.drawable.start_play_btn);
            playNextTv.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新所有SpeedView
     */
    private void refreshAllSpeedView() {
        // Walks both speed panels child by child, and every child must be a TextView tagged with
        // its speed string. The selected child gets the blue colour, a dot drawable on the left
        // with a 20 dp gap, and 78 dp right padding instead of 50.
        for (int i = 0; i < verticalSpeed.getChildCount(); i++) {
            TextView tv = (TextView) verticalSpeed.getChildAt(i);
            if (currentSpeed.equals(tv.getTag())) {

                tv.setTextColor(getResources().getColor(R.color.C_6BB1FF));

                Drawable drawable = getResources().getDrawable(R.drawable.blue_selected_point);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                tv.setCompoundDrawables(drawable, null, null, null);//只放左边
                tv.setCompoundDrawablePadding(UIHelper.dip2px(20f));
                tv.setPadding(UIHelper.dip2px(50f), UIHelper.dip2px(15f), UIHelper.dip2px(78f), UIHelper.dip2px(15f));
            } else {
                tv.setCompoundDrawables(null, null, null, null);
                tv.setTextColor(getResources().getColor(R.color.c_ff999999));
                tv.setPadding(UIHelper.dip2px(50f), UIHelper.dip2px(15f), UIHelper.dip2px(50f), UIHelper.dip2px(15f));
            }
        }
        for (int i = 0; i < horizontalSpeed.getChildCount(); i++) {
            TextView tv = (TextView) horizontalSpeed.getChildAt(i);
            if (currentSpeed.equals(tv.getTag())) {
                tv.setTextColor(getResources().getColor(R.color.C_6BB1FF));

                Drawable drawable = getResources().getDrawable(R.drawable.blue_selected_point);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                tv.setCompoundDrawables(drawable, null, null, null);//只放左边
                tv.setCompoundDrawablePadding(UIHelper.dip2px(20f));
                tv.setPadding(UIHelper.dip2px(50f), UIHelper.dip2px(15f), UIHelper.dip2px(78f), UIHelper.dip2px(15f));
            } else {
                tv.setCompoundDrawables(null, null, null, null);
                tv.setTextColor(getResources().getColor(R.color.c_ff999999));
                tv.setPadding(UIHelper.dip2px(50f), UIHelper.dip2px(15f), UIHelper.dip2px(50f), UIHelper.dip2px(15f));
            }
        }
    }

    /**
     * Builds the full-screen detail dialog. With isDismiss true it acts only while a dialog is
     * showing: it closes that dialog and builds a fresh one. With false it always builds a new
     * one. The path, size and date rules for each source are the same as in showInfoView(View).
     */
    @SuppressLint("SetTextI18n")
    private void showInfo(boolean isDismiss) {
        // 需要关闭时，仅在对话框正在显示时先关闭再重新显示
        if (isDismiss) {
            if (mDialog == null || !mDialog.isShowing()) {
                return;
            }
            mDialog.dismiss();//先消失
        }
        String path = mFileItem.getFilePath();
        String fileName = mFileItem.getFileName();
        String time = ToolUtils.isEmpty(String.valueOf(mFileItem.getModifyDate())) ? "" : ToolUtils.dateToString(mFileItem.getModifyDate(), "yyyy-MM-dd HH:mm:ss");
        String fileSize = HSFileUtil.formatFromSizeByByte(mFileItem.getFileSize());
        String url = "";
        // For device items the stored path is URL-decoded. If it is a full URL, it is cut to what
        // follows the last "&path=", whose six characters are skipped.
        if (device == R.string.h100) {
            try {
                url = URLDecoder.decode(mFileItem.getFilePath(), "UTF-8");
                if (url.contains("&path=")) {
                    url = url.substring(url.lastIndexOf("&path=") + 6, url.length());
                }
                path = StringUtil.covertPath(this, url);
                if (!ToolUtils.isEmpty(String.valueOf(mFileItem.getModifyDate()))) {
                    time = ToolUtils.dateToString(mFileItem.getModifyDate(), "yyyy-MM-dd HH:mm:ss");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // For this source, the file URL is shown as the path and the size is formatted with
        // formatEZCLoudFromSize.
        if (device == R.string.ezcloud) {
            path = mFileItem.getFileUrl();
            fileSize = HSFileUtil.formatEZCLoudFromSize(mFileItem.getFileSize());
        }
        if (device == R.string.w100) {
            try {
                url = URLDecoder.decode(mFileItem.getFilePath(), "UTF-8");
                // Adding 6 skips the six characters of "drives", so the shown path starts right
                // after that word.
                path = url.substring(url.lastIndexOf("drives") + 6, url.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!ToolUtils.isEmpty(String.valueOf(mFileItem.getModifyDate()))) {
                time = ToolUtils.dateToString(mFileItem.getModifyDate(), "yyyy-MM-dd HH:mm:ss");
            }
        }
        View view = LayoutInflater.from(this).inflate(R.layout.video_full_screen_dialog, null);
        ImageView close = view.findViewById(R.id.close);
        TextView tv_date = view.findViewById(R.id.date);
        fileLength = view.findViewById(R.id.file_length);
        resolutionTv = view.findViewById(R.id.resolution);
        if (TextUtils.isEmpty(playerManager.getResolution())) {
            resolutionTv.setText(getString(R.string.video_resolution) + getString(R.string.obtaining1));
        } else {
            resolutionTv.setText(getString(R.string.video_resolution) + playerManager.getResolution());
        }
        String tip;
        // Paths that do not start with http get the creation-date label; http URLs get the
        // file-date label.
        if (!mVideoPath.startsWith("http")) {//非外网的视频才拿创建 日期为文件日期
            tip = getString(R.string.create_date);
        } else {
            tip = getString(R.string.file_data);
        }
        String itemLength = calculateVideoLength(mFileItem.getVideoLength());
        // Prefers the player's formatted duration. The item's stored length is used while none is
        // known yet, or while it still holds the default text.
        if (TextUtils.isEmpty(videoLength)) {
            videoLength = itemLength;
        } else {
            if (videoLength.equals(getString(R.string.video_length_default)))
                videoLength = itemLength;
        }
        fileLength.setText(getString(R.string.video_length) + videoLength);
        TextView tvFileType = view.findViewById(R.id.tv_file_type);
        // The extension is what follows the last dot, in lower case. A name without a dot gives
        // the whole name.
        String extension = mFileItem.getFileName().substring(mFileItem.getFileName().lastIndexOf(".") + 1).toLowerCase();
        tvFileType.setText(getString(R.string.video_type) + extension);
        tv_date.setText(ToolUtils.isEmpty(time) ? "" : tip + time);
        TextView tv_info = view.findViewById(R.id.info);
        tv_info.setText(ToolUtils.isEmpty(fileName) ? "" + getString(R.string.file_name) : getString(R.string.file_name) + fileName);
        TextView tv_parameters = view.findViewById(R.id.parameters);
        tv_parameters.setText(getString(R.string.file_size) + fileSize);
        TextView tv_path = view.findViewById(R.id.path);
        tv_path.setText(getString(R.string.img_path) + StringUtil.covertPath(this, path));

        // The dialog is shown only when it has a window, and the close button is wired in that
        // same branch.
        mDialog = new Dialog(this, R.style.Dialog);
        mDialog.setContentView(view);
        Window window = mDialog.getWindow();
        mDialog.setCanceledOnTouchOutside(false);
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.alpha = 0.70f; //全屏
            mDialog.onWindowAttributesChanged(lp);
            mDialog.show();
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
    }

    /**
     * With isClearView true this is a refresh: it returns unless a detail panel is already open,
     * and otherwise slides the panel for the current orientation in again and refills it. With
     * false, as from the info button, it always opens one.
     */
    private void showInfoView(boolean isClearView) {

        //参数为true 且两个视频信息控件已经被隐藏了  那就不显示
        if (isClearView && llHorizontalDetail.getVisibility() == View.GONE && llVerticalDetail.getVisibility() == View.GONE) {
            return;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            llHorizontalDetail.setVisibility(View.VISIBLE);
            translationXAnimate(llHorizontalDetail, UIHelper.dip2px(300), 0, true);
            showInfoView(llHorizontalDetail);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)// 竖屏
        {
            llVerticalDetail.setVisibility(View.VISIBLE);
            translationYAnimate(llVerticalDetail, UIHelper.dip2px(300), 0, true);
            showInfoView(llVerticalDetail);
        }
    }

    /**
     * Fills a detail panel with the name, length, size, resolution, type, path and time. It also
     * points fileLength and resolutionTv at this panel's views, replacing whatever the dialog set.
     */
    private void showInfoView(View view) {
        String path = mFileItem.getFilePath();
        String fileName = mFileItem.getFileName();
        String time = ToolUtils.isEmpty(String.valueOf(mFileItem.getModifyDate())) ? "" : ToolUtils.dateToString(mFileItem.getModifyDate(), "yyyy-MM-dd HH:mm:ss");
        String fileSize = HSFileUtil.formatFromSizeByByte(mFileItem.getFileSize());
        String url = "";
        if (device == R.string.h100) {
            try {
                url = URLDecoder.decode(mFileItem.getFilePath(), "UTF-8");
                if (url.contains("&path=")) {
                    url = url.substring(url.lastIndexOf("&path=") + 6, url.length());
                }
                path = StringUtil.covertPath(this, url);
                if (!ToolUtils.isEmpty(String.valueOf(mFileItem.getModifyDate()))) {
                    time = ToolUtils.dateToString(mFileItem.getModifyDate(), "yyyy-MM-dd HH:mm:ss");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (device == R.string.ezcloud) {
            path = mFileItem.getFileUrl();
            fileSize = HSFileUtil.formatEZCLoudFromSize(mFileItem.getFileSize());
        }
        if (device == R.string.w100) {
            try {
                url = URLDecoder.decode(mFileItem.getFilePath(), "UTF-8");
                path = url.substring(url.lastIndexOf("drives") + 6, url.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!ToolUtils.isEmpty(String.valueOf(mFileItem.getModifyDate()))) {
                time = ToolUtils.dateToString(mFileItem.getModifyDate(), "yyyy-MM-dd HH:mm:ss");
            }
        }

        TextView tv_name = view.findViewById(R.id.name);
        fileLength = view.findViewById(R.id.length);
        TextView tv_size = view.findViewById(R.id.size);
        resolutionTv = view.findViewById(R.id.dimen);
        TextView tv_type = view.findViewById(R.id.type);
        TextView tv_path = view.findViewById(R.id.path);
        TextView tv_time = view.findViewById(R.id.time);

        tv_name.setText(TextUtils.isEmpty(fileName) ? "" : fileName);
        String itemLength = calculateVideoLength(mFileItem.getVideoLength());
        if (TextUtils.isEmpty(videoLength)) {
            videoLength = itemLength;
        } else {
            if (videoLength.equals(getString(R.string.video_length_default)))
                videoLength = itemLength;
        }

        fileLength.setText(videoLength);
        tv_size.setText(fileSize);
        if (TextUtils.isEmpty(playerManager.getResolution())) {
            resolutionTv.setText(R.string.obtaining1);
        } else {
            resolutionTv.setText(playerManager.getResolution());
        }
        tv_type.setText(mFileItem.getFileName().substring(mFileItem.getFileName().lastIndexOf(".") + 1).toLowerCase());
        tv_path.setText(StringUtil.covertPath(this, path));
        tv_time.setText(TextUtils.isEmpty(time) ? "" : time);
    }

    /**
     * The stored length is in seconds, and -1 marks it as unknown. 125 becomes 125000 ms for
     * stringForTime.
     */
    private String calculateVideoLength(long videoLength) {
        if (videoLength == -1) {
            return getString(R.string.video_length_default);
        }
        return VideoLengthUtil.stringForTime((int) (videoLength * 1000));
    }

    /**
     * direction is -1 or 1. Bounds are checked first, with a toast at either end of the list.
     * Before switching, it saves the current record, resets the playback state and marks 1.0 as
     * the selected speed. The file-list branch wraps device paths with the current token; the
     * video-list branch asks dynamicLoadData for more items and skips empty slots.
     */
    private void onPreviousOrNextClick(int direction) {
        XLog.d(TAG, "onPreviousOrNextClick  :  " + direction);
        int fileListSize;
        if (!isFromVideoList) {
            if (HSApplication.getInstance().getFileItemList().size() == 0) {
                XLog.e(TAG, "==fileItems size = " + HSApplication.getInstance().getFileItemList().size());
                return;
            }
            fileListSize = HSApplication.getInstance().getFileItemList().size();
        } else {
            fileListSize = HSApplication.getInstance().getAllItemForOperations().size();
        }

        // 判断上下集
        if ((position + direction) >= fileListSize) {
            new DarkToast(this).toast(R.string.last_video);
            return;
        } else if ((position + direction) < 0) {
            new DarkToast(this).toast(R.string.first_video);
            return;
        }
        noMoreVideo.setVisibility(View.GONE);
        saveRecordToDisk();
        reset();
        refreshAllSpeedView();//时间速率设为1.0X

        if (!isFromVideoList) {
            //getFileItemList 上次保存的列表
            List<HSFileItem> list = HSApplication.getInstance().getFileItemList();
            // After the range check, the modulo leaves the sum unchanged: position 3, 10 items and
            // direction 1 give (3 + 10 + 1) % 10 = 4.
            position = (position + fileListSize + direction) % fileListSize;
            mFileItem = list.get(position);//获取到当前的文件
            XLog.i(TAG, "视频模块收到了传来的整个视频列表,所点击的fileItem.getFilePath = " + maskToken(mFileItem.getFilePath()));
            mVideoPath = mFileItem.getFilePath();

            // Paths that are not device URLs are used as stored. Device URLs keep their encoded
            // relative path and get the current token, plus album_id when the item has one.
            mVideoPath = !VideoURLUtil.isHInnerVideo(mVideoPath) ? mVideoPath : mFileItem.getAlbumId() != null ?
                    originalSaveGateWay + "/rest/1.0/file" + "?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + getRelativePath(mVideoPath) + "&album_id="
                            + mFileItem.getAlbumId() : originalSaveGateWay + "/rest/1.0/file" + "?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + getRelativePath(mVideoPath);
            title.setText(mFileItem.getFileName());

            // When the device cannot be reached, judgeNetworkStatus stops the player and shows a
            // message instead of opening the video.
            if (!judgeNetworkStatus(mVideoPath)) return;
            playerManager.openVideo(mVideoPath);
        } else {
            // 由于headerIdList item增多,需要动态加载
            dynamicLoadData(this.position);
            List<HSFileItemForOperation> allItems = HSApplication.getInstance().getAllItemForOperations();
            position = (position + fileListSize + direction) % fileListSize;

            HSFileItemForOperation item = allItems.get(position);
            // A missing item or file item is skipped by recursing in the same direction. Each step
            // moves position by one, and the range check at the top stops the walk at either end
            // of the list.
            if (item == null || item.getFileItem() == null) {
                onPreviousOrNextClick(direction);
                return;
            }
            mFileItem = item.getFileItem();
            //拿到当前视频的地址
            mVideoPath = mFileItem.getFilePath();
            String url = null;
            if (mFileItem.getAlbumId() != null) {
                // 兼容专辑视频
                try {
                    // With an album id, device URLs reuse their relative path and any other path
                    // is encoded. Without one, the raw file path is encoded.
                    url = originalSaveGateWay + "/rest/1.0/file" + "?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + (VideoURLUtil.isHInnerVideo(mVideoPath) ? getRelativePath(mVideoPath) : URLEncoder.encode(mVideoPath, "UTF-8"))
                            + "&album_id=" + mFileItem.getAlbumId();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    url = originalSaveGateWay + "/rest/1.0/file" + "?access_token=" + ToolUtils.getH100Token() + "&action=download&path=" + URLEncoder.encode(mFileItem.getFilePath(), "UTF-8");//加密

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            XLog.d(TAG, "mVideoPath  :  " + mVideoPath);
            mVideoPath = url;
            title.setText(mFileItem.getFileName());
            if (!judgeNetworkStatus(mVideoPath)) return;

            playerManager.openVideo(mVideoPath);
        }

    }

    //加密后的路径
    private String getRelativePath(String urlPath) {
        // Returns everything after "&action=download&path=", including any trailing parameters
        // such as &album_id. The URL must contain that marker.
        return urlPath.split("&action=download&path=")[1];
    }

    // 由于headerIdList item增多,需要动态加载
    private void dynamicLoadData(int newIndex) {
        // Creates the location calculator once from the header and frame lists in time mode. Each
        // call then starts a fresh HSCategoryData for the requested index, with
        // HSDeviceInfo.CURRENT_SN and the video filter.
        if (reqLocCalculator == null) {
            reqLocCalculator = new HSReqLocCalculator(headerIdList, frameList, HSModeType.TimeMode.getModeType());
        }
        HSCategoryData hsProvider = new HSCategoryData(getApplicationContext(), reqLocCalculator, headerIdList, frameList);
        hsProvider.setParams(HSDeviceInfo.CURRENT_SN, HSFileManager.FileTypeFilter.VIDEO, HSModeType.TimeMode.getModeType(), "0000").setPosition(newIndex).start();
    }

    /**
     * 注册内容监听 横竖屏 播放状态
     */
    private void registerListener() {
        // 监听系统屏幕旋转的状态
        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);
        // Every phone call state, including a return to idle, pauses playback that is running. An
        // incoming SMS or the screen turning off does the same. None of these listeners resumes
        // playback.
        mPhoneStateListener = new HSPhoneStateListener(this);//设置电话的监听 电话如果打进来 则视频立刻暂停

        mPhoneStateListener.register(new HSPhoneStateListener.CallStateListener() {
            @Override
            public void onCallOUT() {
                if (playerManager != null && playerManager.isPlaying()) {
                    pause();
                }
            }

            @Override
            public void onCallIDLE() {
                if (playerManager != null && playerManager.isPlaying()) {
                    pause();
                }

            }

            @Override
            public void onCallOFFHOOK() {
                if (playerManager != null && playerManager.isPlaying()) {
                    pause();
                }

            }

            @Override
            public void onCallRING() {
                if (playerManager != null && playerManager.isPlaying()) {
                    pause();
                }

            }
        });

        mSmsStateListener = new HSSmsStateListener(this);
        mSmsStateListener.register(new HSSmsStateListener.MessageListener() {
            @Override
            public void onReceived() {
                if (playerManager != null && playerManager.isPlaying()) {
                    pause();
                }
            }
        });

        mScreenStateListener = new HSScreenStateListener(this);
        mScreenStateListener.register(new HSScreenStateListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {


            }

            @Override
            public void onScreenOff() {
                if (playerManager != null && playerManager.isPlaying()) {
                    pause();
                }
            }

            @Override
            public void onUserPresent() {


            }


        });
    }

    /**
     * Requests lasting focus on the music stream. afChangeListener then handles later focus
     * changes, and onDestroy abandons the request.
     */
    private void registerAudioFocus() {
        if (audioManager == null) {
            audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        // Request audio focus for playback
        audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * The callback receives false when storage is removed. Only a udisk source closes the page;
     * other sources keep playing. Registration goes through HSApplication, and onDestroy removes
     * the receiver with unregisterReceiver.
     */
    private void registerReceiver() {
        mHSSdCardChangeReceiver = new HSSDCardChangeReceiver() {
            @Override
            public void changeNetStatus(boolean flag) {
                if (flag) {
                    XLog.e("HSIJKVideoPlayerActivity", "flag ==true");
                } else {
                    // 本地视频中的udisk拔盘 关闭播放
                    if (device == R.string.udisk) {
                        finish();
                    }
                }
            }
        };

        HSApplication.getInstance().registerReceiver(this, mHSSdCardChangeReceiver);
    }

    /**
     * Receives plain strings from EventBus on the main thread. Any string other than
     * "no_network_connect" cancels a pending NO_NETWORK, so a follow-up message within four
     * seconds, such as a network change, keeps the no-network screen from appearing. Only device
     * videos react any further.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(String message) {
        XLog.e(TAG, "onMainThread" + message);
        if (!"no_network_connect".equals(message)) {
            if (viewHandler != null)
                viewHandler.removeMessages(NO_NETWORK);//移除播放失败的逻辑
        }

        if (!VideoURLUtil.isHInnerVideo(mVideoPath)) return;
        switch (message) {
            case "changenetwork":
                XLog.e(TAG, "CHANGE_NETWEORK");
                // Marks the network as gone. The changing-network loading text appears only if
                // playback has already failed.
                hasNetwork = false;
                if (hasError) {
                    showLoading(getString(R.string.network_changing));
                }
                break;
            case "changesuccess":
                XLog.e(TAG, "CHANGE_NETWEORK_SUCCESS");
                hasNetwork = true;
                String newSaveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
                // The new gateway replaces the old prefix in both the URL and the file item, so
                // base A followed by the same path becomes base B followed by that path. Playback
                // then restarts, unless mobile data is not allowed off Wi-Fi; in that case
                // playback pauses behind the warning.
                if (!TextUtils.isEmpty(newSaveGateway) && !newSaveGateway.equals(originalSaveGateWay)) {
                    XLog.e(TAG, "saveGateway has changed");
                    String newPath = mVideoPath.replace(originalSaveGateWay, newSaveGateway);
                    originalSaveGateWay = newSaveGateway;
                    mFileItem.setFilePath(newPath);
                    mVideoPath = newPath;
                    if (!NetUtils.isWifiNetwork(this)) {
                        if (HSApplication.useMobileForVideo) {
                            new DarkToast(this).toast(R.string.mobile_network_warning);
                            goOnPlay();
                        } else {
                            pause();
                            showWarning();
                        }
                    } else {
                        goOnPlay();
                    }

                } else {
                    XLog.e(TAG, "saveGateway is same");
                }

                break;
            case "no_network_connect":
                hasNetwork = false;

                if (viewHandler != null)
                    viewHandler.sendEmptyMessageDelayed(NO_NETWORK, 4000);

                break;
            case "h100_offline":
                XLog.e(TAG, "H100_OFFLINE");
                isH100Online = false;
                // The offline toast appears only while playback has failed, is not yet playing, or
                // is buffering, and only while the network is thought to be up, so a lost network
                // does not also bring the offline toast.
                if (hasError || (!playerManager.isInPlaybackState() || isBuffering)) {
                    if (hasNetwork) {
                        hiddenLoading();
                        new DarkToast(this).toast(R.string.device_fff_line);
                    }
                }
                break;
            case "h100_online":
                isH100Online = true;
                break;
            case "token_invalid":
                // The position ticks stop and playback pauses before the re-login dialog opens.
                if (viewHandler != null && playerManager != null) {
                    viewHandler.removeMessages(REFRESH_POSITION);
                    pause();
                }
                XLog.e(TAG, "TOKEN INVALID");

                handleTokenInvalid();
                break;
            case "ScreenShotMessage":
                volumeLayout.setVisibility(View.GONE);
                brightLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                // 继续执行default，打印日志
            default:
                XLog.e(TAG, "未处理的消息 : " + message);
                break;
        }
    }

    /**
     * Shows the re-login dialog once per invalid-token episode; isTokenInvalid stays set until
     * onResume handles it after the login page. Re-login opens the login page for the current
     * device without jumping to the main page, and cancel closes the player. Nothing is shown
     * while the activity is finishing, and errors from show are only printed.
     */
    private void handleTokenInvalid() {
        XLog.e(TAG, "token失效");
        if (isTokenInvalid) {
            return;
        }
        isTokenInvalid = true;
        // 显示重新登录提示框
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(R.string.confirm_relogin);

        builder.setPositiveButton(R.string.re_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent jumpIntent = new Intent(HSAPlayerActivity.this, HSLoginV3Activity.class);
                jumpIntent.putExtra("from", "expired");
                jumpIntent.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD);
                jumpIntent.putExtra("jumpToMain", false);
                HSDeviceInfo.ADDING_DEVICE = HSDeviceInfo.getCurrentDevice();
                HSAPlayerActivity.this.startActivity(jumpIntent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                HSAPlayerActivity.this.finish();
            }
        });
        try {
            if (!isFinishing()) {
                builder.create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * super.onDestroy runs first. Then the record is saved and the presenter destroyed, after
     * which everything registered in onCreate and activityInit is released: EventBus, the timer,
     * pending handler messages, the rotation observer, audio focus, the phone, SMS and screen
     * listeners, and the storage receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //保存当前播放的记录
        saveRecordToDisk();
        //释放播放管理器
        playerManager.destroy();
        EventBus.getDefault().unregister(this);
        timer.cancel();
        // Removing every message stops the position loop, and keeps any delayed hide or no-network
        // message from reaching a destroyed activity.
        viewHandler.removeCallbacksAndMessages(null);
        getContentResolver().unregisterContentObserver(rotationObserver);
        if (audioManager != null) {
            audioManager.abandonAudioFocus(afChangeListener);
        }
        //移除屏幕监听
        if (mScreenStateListener != null) {
            mScreenStateListener.unregister();
        }
        mScreenStateListener = null;
        //移除电话监听
        if (mPhoneStateListener != null) {
            mPhoneStateListener.unregister();
        }
        mPhoneStateListener = null;
        //移除短信状态监听
        if (mSmsStateListener != null) {
            mSmsStateListener.unregister();
        }
        mSmsStateListener = null;
        //移除SD卡状态监听广播
        if (mHSSdCardChangeReceiver != null) {
            unregisterReceiver(mHSSdCardChangeReceiver);
        }
        mHSSdCardChangeReceiver = null;

        //停止流量统计
        HSTrafficManager.getInstance().stopTimerTask();
    }


    /**
     * Presenter callback for when a video is ready to play. It resets the error and position
     * state, reads the duration, ends the buffering watchdog, enables seeking, and loads the audio
     * tracks and subtitles into their choosers. It then posts VIDEO_PREPARED, restarts the
     * position loop, and applies the saved record, which can seek before playback starts.
     */
    @Override
    public void onVideoPrepared() {
        XLog.d(TAG, "onVideoPrepared ");
        needSaveRecord = true;//需要保存播放记录
        hasError = false;//视频开始准备的时候 没有错误
        currentPosition = 0;
        //获取视频的时长
        duration = playerManager.getDuration();
        isCompleted = false;//自动播放自然结束
        playerSeekBar.setEnabled(true);
        try {
            // A new Timer is made for each buffering episode, so this cancel only ends the current
            // watchdog.
            timer.cancel();//关闭播放缓冲进度的定时器
        } catch (Exception e) {
            e.printStackTrace();
        }
        isBuffering = false;//不在缓冲
        // With an empty list needShowTrack stays false, so the track button stays hidden in
        // landscape.
        ArrayList<String> list = playerManager.getAudioTrackList();//拿到声音的集合
        if (list.size() > 0) {
            needShowTrack = true;
            trackView.initData(list);
        }
        int width = playerManager.getVideoWidth();
        int height = playerManager.getVideoHeight();
        int windowWidth = getWindow().getDecorView().getWidth();
        int windowHeight = getWindow().getDecorView().getHeight();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            subtitleText.setPadding(0, 0, 0, 0);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (width > 0 && height > 0) {
                // A 1280x720 video on a 1080x2340 decor view gives h = 1080 * 720 / 1280 = 607, so
                // the bottom padding is (2340 - 607) / 2 = 866.
                int h = windowWidth * height / width;
                if (h < windowHeight) {
                    subtitleText.setPadding(0, 0, 0, (windowHeight - h) / 2);
                }
            }
        }
        ArrayList<String> subtitleList = playerManager.getSubtitleList();
        // The chooser receives the internal subtitle list together with the URL and starts on
        // entry "0". applyRecordFromDisk may replace this choice right after.
        subtitleChooseView.setInnerList(subtitleList, mVideoPath);
        subtitleChooseView.setCurrentInternalSubtitle("0");
        viewHandler.sendEmptyMessage(VIDEO_PREPARED);

        viewHandler.removeMessages(REFRESH_POSITION);
        viewHandler.sendEmptyMessage(REFRESH_POSITION);//开始刷新播放进度

        //拿到当前的播放记录，然后播放数据
        applyRecordFromDisk();
    }

    /**
     * "0x0" is a normal end: the record will be saved as watched with position 0, and
     * VIDEO_COMPLETED with true offers the next item or the no-more text. "0x1" posts
     * VIDEO_COMPLETED with false, which the handler does not act on. Any other code posts
     * READ_FRAME_ERROR for the network and file checks. In every case the bars reset, seeking is
     * disabled, the watchdog and position loop stop, and the background turns black.
     */
    @Override
    public void onVideoCompleted(String code) {
        XLog.d(TAG, "onVideoCompleted   :  " + code);
        //视频播放结束UI相关变更
        videoCompletedUIChange();
        playerSeekBar.setEnabled(false);
        try {
            //暂停进度条
            timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isBuffering = false;
        viewHandler.removeMessages(REFRESH_POSITION);
        showBlackBackground();
        switch (code) {
            case "0x0":
                //播放正常结束
                Message message = Message.obtain();
                message.what = VIDEO_COMPLETED;
                currentPosition = 0;
                isCompleted = true;
                message.obj = true;
                viewHandler.sendMessage(message);
                break;
            case "0x1":
                //播放并没有正常结束 , 网络或IO原因结束播放
                Message message2 = Message.obtain();
                message2.what = VIDEO_COMPLETED;
                message2.obj = false;
                viewHandler.sendMessage(message2);
                break;
            default:
                hiddenLoading();//隐藏视频缓冲的view
                Message message3 = Message.obtain();
                message3.what = READ_FRAME_ERROR;
                message3.obj = true;
                viewHandler.sendMessage(message3);//告诉message 网络错误 防盗链失败、视频文件不存在、读取视频帧失败
                break;
        }
        // saveRecord only updates the list here. The update reaches disk on the next
        // saveRecordToDisk call, such as the one in onPause.
        if (needSaveRecord) {
            saveRecord();
        }
        hiddenSpeedOrTrack();
    }

    /**
     * The time texts are set from stringForTime(-1), the same value the position tick uses for an
     * unknown duration. The seek bars go to zero, and the toggle gets the pause animation without
     * playing it.
     */
    private void videoCompletedUIChange() {
        playTime.setText(VideoLengthUtil.stringForTime(-1));
        durationTv.setText(VideoLengthUtil.stringForTime(-1));
        positionAndDuration.setText(VideoLengthUtil.stringForTime(-1) + " / " + VideoLengthUtil.stringForTime(-1));
        speed.setText(getResources().getString(R.string.speed));
        playerSeekBar.setProgress(0);
        playerSeekBar.setSecondaryProgress(0);
        startPause.setAnimation("pause.json");
    }

    /**
     * Passes the new and previous state in arg1 and arg2, so the VIDEO_STATE_CHANGE case updates
     * the buttons on the handler's looper.
     */
    @Override
    public void onVideoStateChange(int state, int preState) {
        XLog.d(TAG, "onVideoStateChange   currentState : " + state + "   preState : " + preState);
        Message message = Message.obtain();
        message.what = VIDEO_STATE_CHANGE;
        message.arg1 = state;
        message.arg2 = preState;
        viewHandler.sendMessage(message);
    }

    /**
     * Restarts the position loop one second after a seek, because touch and gesture seeks removed
     * it.
     */
    @Override
    public void onSeekCompleted() {
        viewHandler.sendEmptyMessageDelayed(REFRESH_POSITION, 1000);
    }

    /**
     * Starts a stall watchdog on the first callback of a buffering episode. Below 100 percent it
     * shows the loading view with the reported speed; at 100 it ends buffering and restarts the
     * position loop one second later.
     */
    @Override
    public void onVideoBuffering(final int percent, String netSpeed) {
        XLog.d(TAG, "onVideoBuffering   percent : " + percent + "   speed : " + netSpeed);
        bufferPercent = percent;
        if (!isBuffering) {
            timer = new Timer();
            // Ticks once a second on the Timer thread. A tick with an unchanged bufferPercent adds
            // one to the count, and any change resets it. Stuck at 40 from the start, the first
            // tick records 40 and the tick at 61 seconds posts READ_FRAME_ERROR, after which the
            // Timer cancels itself.
            timer.schedule(new TimerTask() {
                int oldPercent = -1;
                int num = 0;

                @Override
                public void run() {
                    if (oldPercent == bufferPercent) {
                        num++;
                        if (num > 60) {
                            viewHandler.sendEmptyMessage(READ_FRAME_ERROR);
                            timer.cancel();
                        }
                    } else {
                        num = 0;
                        oldPercent = bufferPercent;
                    }
                }
            }, 0, 1000);
        }
        if (percent < 100) {
            isBuffering = true;
            Message message = Message.obtain();
            message.obj = netSpeed;
            message.what = VIDEO_BUFFERING;

            // Position ticks stop while buffering so the bar holds still. The speed refresh moves
            // to ten seconds after this callback.
            viewHandler.removeMessages(REFRESH_POSITION);
            viewHandler.sendMessage(message);
            viewHandler.removeMessages(AUTO_REFRESH_NET_SPEED);
            viewHandler.sendEmptyMessageDelayed(AUTO_REFRESH_NET_SPEED, AUTO_REFRESH_NET_SPEED_TIME);
        } else {
            try {
                timer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            isBuffering = false;
            viewHandler.sendEmptyMessage(VIDEO_BUFFERING_END);
            viewHandler.removeMessages(REFRESH_POSITION);
            viewHandler.sendEmptyMessageDelayed(REFRESH_POSITION, 1000);
        }
    }

    @Override
    public void showBlackBackground() {
        background.setVisibility(View.VISIBLE);
    }

    @Override
    public void hiddenBlackBackground() {
        background.setVisibility(View.GONE);
    }


    /**
     * Hides the centre button and the no-more text, shows the loading layout with the given text,
     * and restarts the loading animation from the beginning.
     */
    @Override
    public void showLoading(String speed) {
        //显示正在读取的UI提示  速度传入
        play.setVisibility(View.GONE);//隐藏播放按钮
        noMoreVideo.setVisibility(View.GONE);//隐藏 已经看了最后一部电影了
        loadLayout.setVisibility(View.VISIBLE);
        load_tv.setVisibility(View.VISIBLE);
        load_tv.setText(speed);
        load_img.cancelAnimation();
        load_img.playAnimation();


    }


    @Override
    public void hiddenLoading() {
        load_img.cancelAnimation();
        loadLayout.setVisibility(View.GONE);
        load_tv.setVisibility(View.GONE);
    }//隐藏视频缓冲的view

    /**
     * The top bar stands for all three bars, because they are shown and hidden together.
     */
    @Override
    public boolean isOverLayoutShowing() {
        return overlayTop.getVisibility() == View.VISIBLE;//是否显示了控制条
    }

    /**
     * The lock icon is always shown, and while the screen is locked the three bars stay hidden.
     * Each call restarts the five-second auto-hide.
     */
    @Override
    public void showOverLayout() {
        screenLock.setVisibility(View.VISIBLE);
        if (screenLockEnable) {
            overlayTop.setVisibility(View.GONE);
            playerOverlay.setVisibility(View.GONE);
            playerOverlayTime.setVisibility(View.GONE);

        } else {
            overlayTop.setVisibility(View.VISIBLE);
            playerOverlay.setVisibility(View.VISIBLE);
            playerOverlayTime.setVisibility(View.VISIBLE);
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showTrackAndSubtitle();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            subtitleTv.setVisibility(View.GONE);
            audioTrack.setVisibility(View.GONE);
        }
        viewHandler.removeMessages(HIDDEN_OVERLAY);
        viewHandler.sendEmptyMessageDelayed(HIDDEN_OVERLAY, AUTO_HIDDEN_TIME);
    }

    /**
     * Also hides the lock icon and cancels the pending auto-hide, since nothing is left to hide.
     */
    @Override
    public void hiddenOverLayout() {
        overlayTop.setVisibility(View.GONE);
        playerOverlay.setVisibility(View.GONE);
        playerOverlayTime.setVisibility(View.GONE);
        screenLock.setVisibility(View.GONE);
        viewHandler.removeMessages(HIDDEN_OVERLAY);
    }

    @Override
    public boolean getScreenLockEnable() {
        return screenLockEnable;
    }

    /**
     * Size of the touch layer. Before the first layout pass both values are 0.
     */
    @Override
    public Point getGestureRootWidthAndHeight() {
        return new Point(gestureRoot.getWidth(), gestureRoot.getHeight());
    }

    /**
     * Idle hides all three popups, and every other mode shows only its own. The progress popup
     * stays hidden once seeking is disabled, as after a video ends.
     */
    @Override
    public void onGestureModeChange(int mode) {
        switch (mode) {
            case PlayerGestureHelper.IDLE_MODE:
                volumeLayout.setVisibility(View.GONE);
                brightLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                break;
            case PlayerGestureHelper.VOLUME_MODE:
                volumeLayout.setVisibility(View.VISIBLE);
                break;
            case PlayerGestureHelper.BRIGHTNESS_MODE:
                brightLayout.setVisibility(View.VISIBLE);
                break;
            case PlayerGestureHelper.PROGRESS_MODE:
                if (playerSeekBar.isEnabled())
                    progressLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Returns the window's brightness override. The platform value -1 means no override is set.
     */
    @Override
    public float getBrightness() {
        return getWindow().getAttributes().screenBrightness;
    }

    @Override
    public int getVolume() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        return 0;
    }

    /**
     * Falls back to 1 rather than 0 when no AudioManager is available.
     */
    @Override
    public int getMaxVolume() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager != null) {
            return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        return 1;
    }

    /**
     * volume is an absolute index on the music stream and is applied with flags 0, so no system
     * volume UI appears. percent only moves the popup bar, and only when setText is true.
     */
    @Override
    public void setVolume(int volume, int percent, boolean setText) {
        if (setText) {
            volumeSeekBar.setProgress(percent);
        }

        if (audioManager != null)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * Sets the window's brightness override. With setText, the popup bar gets brightness * 100, so
     * 0.5 shows 50 and the no-override value -1 gives -100.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void setBrightness(float brightness, boolean setText) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = brightness;
        getWindow().setAttributes(params);

        if (setText) {
            brightTv.setProgress((int) (params.screenBrightness * 100));
        }
    }


    /**
     * Preview during a gesture seek. It stops the position loop so ticks do not overwrite the
     * preview, then shows the time and the per-mille bar: 590000 of 600000 ms gives ceil(983.3) =
     * 984, which snaps to 1000. With a duration of 0 the factor is infinite: position 0 gives NaN,
     * which casts to 0, and a positive position casts to Integer.MAX_VALUE and snaps to 1000.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void setPosition(int position, boolean setText) {
        progressTv.setText(VideoLengthUtil.stringForTime(position));
        viewHandler.removeMessages(REFRESH_POSITION);
        int seekProgress = (int) Math.ceil((1000f / duration) * position);
        if (seekProgress > 980) {
            seekProgress = 1000;
        }
        playerSeekBar.setProgress(seekProgress);
        playTime.setText(VideoLengthUtil.stringForTime(position));
        positionAndDuration.setText(VideoLengthUtil.stringForTime(position) + " / " + VideoLengthUtil.stringForTime(duration));
    }

    /**
     * True while any of the six slide-in panels is visible: the two speed panels, the track panel,
     * the subtitle panel and the two detail panels.
     */
    @Override
    public boolean isSpeedOrTrackShowing() {
        return verticalSpeed.getVisibility() == View.VISIBLE || horizontalSpeed.getVisibility() == View.VISIBLE || trackView.getVisibility() == View.VISIBLE || subtitleChooseView.getVisibility() == View.VISIBLE
                || llVerticalDetail.getVisibility() == View.VISIBLE || llHorizontalDetail.getVisibility() == View.VISIBLE;
    }

    /**
     * Slides every panel out. Each translation helper skips panels that are already gone and sets
     * GONE when its 350 ms animation ends. The bars are shown again at once, without waiting for
     * the animations.
     */
    @Override
    public void hiddenSpeedOrTrack() {
        translationXAnimate(verticalSpeed, 0, UIHelper.dip2px(240), false);
        translationYAnimate(horizontalSpeed, 0, UIHelper.dip2px(300), false);
        translationYAnimate(llVerticalDetail, 0, UIHelper.dip2px(300), false);
        translationXAnimate(llHorizontalDetail, 0, UIHelper.dip2px(300), false);
        translationXAnimate(trackView, 0, UIHelper.dip2px(300), false);
        translationXAnimate(subtitleChooseView, 0, UIHelper.dip2px(300), false);
        showOverLayout();
    }

    /**
     * The presenter takes the track as a string; the number is kept so the record can save it.
     */
    @Override
    public void onAudioTrackClick(int track) {
        playerManager.setAudioTrack(String.valueOf(track));
        currentAudioTrack = track;
    }

    /**
     * The saved state holds only one kind of subtitle at a time, so setting one empties the other.
     */
    @Override
    public void onInternalSubtitleSet(String start) {
        playerManager.setInternalSubtitle(start);
        currentInternalSubtitle = start;
        currentExternalSubtitle = "";
    }

    @Override
    public void onExternalSubtitleSet(String codePage) {
        playerManager.setExternalSubtitle(codePage);
        currentExternalSubtitle = codePage;
        currentInternalSubtitle = "";
    }

    @Override
    public void onSubtitleSwitchClick(boolean open) {
        if (open) {
            subtitleText.setVisibility(View.VISIBLE);
        } else {
            subtitleText.setVisibility(View.GONE);
        }
    }

    /**
     * Posted to the handler, so the text view is changed on its looper.
     */
    @Override
    public void onSubtitleRefresh(String text) {
        Message message = viewHandler.obtainMessage();
        message.obj = text;
        message.what = REFRESH_SUBTITLE;
        viewHandler.sendMessage(message);
    }

    @Override
    public void showPauseView() {
        play.setVisibility(View.VISIBLE);//显示了播放按钮
        playNextIv.setImageResource(R.drawable.start_play_btn);
        playNextTv.setVisibility(View.GONE);//不显示 请重新播放之类的文字
    }

    @Override
    public void hiddenPauseView() {
        play.setVisibility(View.GONE);//隐藏播放按钮
    }

    /**
     * Animates translationX from from to to over 350 ms. With isShow true it only animates, and
     * the caller makes the view visible. With isShow false it skips views that are already gone
     * and sets GONE when the animation ends, leaving the view at the off-screen offset that the
     * next slide-in starts from.
     */
    private void translationXAnimate(final View view, int from, int to, boolean isShow) {
        if (!isShow && view.getVisibility() == View.GONE) {
            return;
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX", from, to);
        objectAnimator.setDuration(350);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        if (!isShow) {
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.GONE);//移动到了最开始的位置 隐藏
                }
            });
        }
        objectAnimator.start();
    }

    /**
     * The same as translationXAnimate on the Y axis, used for the portrait panels.
     */
    private void translationYAnimate(final View view, int from, int to, boolean isShow) {
        if (!isShow && view.getVisibility() == View.GONE) {
            return;
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", from, to);
        objectAnimator.setDuration(350);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        if (!isShow) {
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.GONE);
                }
            });
        }
        objectAnimator.start();
    }

    /**
     * This method and showNoNetwork each show one of these two layouts, hide the other one, and
     * hide the loading layout.
     */
    private void showWarning() {//显示警告
        loadLayout.setVisibility(View.GONE);//隐藏缓冲的动画
        warningLayout.setVisibility(View.VISIBLE);//显示提示打开wifi的界面
        networkLayout.setVisibility(View.GONE);//隐藏没有网络
    }

    private void showNoNetwork() {//没网络
        networkLayout.setVisibility(View.VISIBLE);
        warningLayout.setVisibility(View.GONE);
        loadLayout.setVisibility(View.GONE);
    }

    /**
     * Only device videos are checked. Without a network it hides loading, shows the retry layout,
     * stops the player and returns false. With the device offline it stops the player and shows a
     * toast. Every other URL passes.
     */
    private boolean judgeNetworkStatus(String url) {
        if (VideoURLUtil.isHInnerVideo(url)) {
            if (!hasNetwork) {  // 没有网络直接提示
                hiddenLoading();
                showNoNetwork();
                playerManager.stop();
                return false;
            } else if (!isH100Online) {
                hiddenLoading();
                playerManager.stop();
                new DarkToast(this).toast(R.string.device_fff_line);
                return false;
            }
        }
        return true;
    }

    /**
     * Shows loading and reopens the current URL. Any resume position comes back from the record
     * list through onVideoPrepared and applyRecordFromDisk; currentPosition is only logged here.
     */
    private void goOnPlay() {
        XLog.e(TAG, "goOnPlay,  currentPosition ==" + currentPosition);
        showLoading(getString(R.string.loading));
        playerManager.openVideo(mVideoPath);
    }

    /**
     * A cold Observable: the GET with action=get_info runs on each subscribe. A response with code
     * -2009, -2005 or -1118 emits that code and completes, and any other response emits -1. A JSON
     * error emits -1 and then the error. A failed request completes without a value, so the
     * subscriber changes nothing.
     */
    private Observable<Integer> queryIfFileExists(String relativePath) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {

            @Override
            public void subscribe(final ObservableEmitter<Integer> e) {
                String url = originalSaveGateWay + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=get_info&path=" + relativePath;
                HSH100OKHttp.getInstance().get(HSAPlayerActivity.this, url, null, new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {

                        if (response.has("code")) {
                            try {
                                int code = response.getInt("code");
                                if (code == -2009 || code == -2005 || code == -1118) {
                                    e.onNext(code);
                                    e.onComplete();
                                }
                            } catch (JSONException e1) {
                                e.onNext(-1);
                                e1.printStackTrace();
                                e.onError(e1);
                            }
                        }
                        e.onNext(-1);
                        e.onComplete();

                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        e.onComplete();
                    }


                });

            }
        });
    }

    /**
     * Shows a message dialog. Its button reloads the device list from preferences, opens the file
     * page with CLEAR_TOP at index 0 on the h100 entry, clears the shared dialog reference and
     * closes the player.
     */
    private void showDialogNoExternalPermission() {
        DialogUtil.memoryMessage(this, 0, StringDeviceUitl.getStringByDevice(R.string.no_external_permission, -1), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface unReactiveDialog, int which) {
                HSApplication.mDeiviceList = SharedPreferencesUtil.getDeviceList(HSAPlayerActivity.this, "deviceList");
                Intent intentJumpTo = new Intent(HSAPlayerActivity.this, HSFileActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentJumpTo.putExtra("index", 0);
                intentJumpTo.putExtra("currentItem", R.string.h100);
                intentJumpTo.putIntegerArrayListExtra("mDeiviceList", HSApplication.mDeiviceList);
                HSAPlayerActivity.this.startActivityForResult(intentJumpTo, 0x02);
                unReactiveDialog.dismiss();
                DialogUtil.unReactiveDialog = null;
                HSAPlayerActivity.this.finish();
            }
        });
    }


    /**
     * Cleared before leaving, so the pause in onPause does not flash the centre play button.
     */
    @Override
    public void onBackPressed() {
        needShowMidPlaying = false;
        super.onBackPressed();
    }

    /**
     * Reports the screen-lock state to FeedbackPictureManager through ActivityInfoInf.
     */
    @Override
    public boolean getActivityInfo_2() {
        return screenLockEnable;
    }

    /**
     * Only a normal end acts. If the current index is the last one in the active list, the no-more
     * text appears. Otherwise the centre button switches to the next icon and shows its caption.
     */
    private void playNextOrNoMore(boolean playCompleted) {
        int totalSize = !isFromVideoList ? HSApplication.getInstance().getFileItemList().size() : HSApplication.getInstance().getAllItemForOperations().size();

        if (playCompleted) {//播放已经结束了
            if (position + 1 >= totalSize)//最后一部
            {
                noMoreVideo.setVisibility(View.VISIBLE);
                noMoreTv.setText(R.string.no_more_videos);
            } else {
                play.setVisibility(View.VISIBLE);
                playNextIv.setImageResource(R.drawable.next_play_btn);
                playNextTv.setVisibility(View.VISIBLE);
            }
        }
    }
}
