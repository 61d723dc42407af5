/*
 * Runs a full-screen audio player that starts and binds HSAudioPlayerService, mirrors its state in
 * the on-screen controls, and reacts to phone calls, storage removal, network changes and token
 * expiry. onCreate takes the play list from the application-wide HSApplication list, or the
 * service's current media when opened from the window player, checks connectivity, and then binds.
 * onServiceConnected starts playback at position, applies the saved repeat mode and launches a 50
 * ms progress loop. Service events come in through onEvent and EventBus strings through
 * onMainThread, and both update shared flags (h100DeviceState, isH100Online, isNeedReload,
 * playingTime) that the click handlers check before calling the service. Files that isH100Audio
 * accepts play only on a non-mobile network, or on mobile data once the user agrees.
 */
package com.jalvora.histor.ui.audio;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.dlna.ui.HSCastScreenListActivity;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.HSLoginV3Activity;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.mvvm.base.Compat;
import com.jalvora.histor.statistics.traffic.HSTrafficManager;
import com.jalvora.histor.ui.receivers.HSPhoneStateListener;
import com.jalvora.histor.ui.receivers.HSSDCardChangeReceiver;
import com.jalvora.histor.ui.receivers.HSScreenStateListener;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.utils.AudioUtils;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSWIFIUtil;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.HdmiCastUtil;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements EventCallback so the bound service can deliver PlayerEvents to onEvent, and
 * OnReceiveMessageListener so delayed messages posted on mHandler arrive at handlerMessage.
 */
public class HSIJKAudioPlayerActivity extends HSCastScreenListActivity implements HSAudioPlayerService.EventCallback, HandlerUtils.OnReceiveMessageListener {

    /**
     * Message id posted on mHandler 2000 ms after a "no_network_connect" event. Any other EventBus
     * string removes it first, and if it is delivered, handlerMessage marks the device offline.
     */
    private static final int NO_NETWORK = 2000;
    /**
     * Values of h100DeviceState. The play, next and previous clicks act only in H100_NORMAL (or an
     * unknown value) and show a toast otherwise.
     */
    private static final int H100_NORMAL = 0;
    private static final int H100_OFFLINE = 1;
    private static final int H100_CHANGING_NETWORK = 2;
    /**
     * Error code compared against event.getWhat() in onError. It gets its own recovery branch
     * instead of the generic MediaPlayer toasts.
     */
    private static final int MEDIA_ERROR_IJK_PLAYER = -10000;
    // 循环模式：列表循环、单曲循环、随机
    private static final int REPEAT_NONE = 0;
    /**
     * These values are stored under the "AudioRepeatType" preference and passed to the service.
     * onRepeatClick cycles them 0 → 1 → 2 → 0, with the icons m_cycle, m_single_cycle and
     * m_random.
     */
    private static final int REPEAT_CURRENT = 1;
    private static final int REPEAT_ALL = 2;
    /**
     * Frame animation on the loading image, assigned in loadStart. initView calls loadStart, so it
     * is set before loadFinish dereferences it.
     */
    private AnimationDrawable animation;
    /**
     * True between loadStart and loadFinish. The error and offline paths check it so they hide the
     * loading overlay only while it is shown.
     */
    private boolean load = false;

    private ImageView mPlayPause;

    private RelativeLayout rlWarningLayout;
    private TextView tvWarningText;
    private TextView tvGoOn;

    private RelativeLayout rlNoNetworkLayout;
    private TextView tvCheckNetwork;
    private TextView tvRetry;

    private TextView mTitle;
    private TextView mArtist;

    private TextView mPlayTime;
    private TextView mLength;
    private SeekBar mTimeline;

    private RelativeLayout mLoadLayout;
    private ImageView mLoadImg;

    private ImageView mRepeat;
    private ImageView ivCast;
    private View lineCast;
    private RelativeLayout rlBack;
    private HSAudioPlayerService mService;

    /**
     * True while the user drags the seek bar, so the progress loop does not move the thumb out
     * from under the finger.
     */
    private boolean bTrackTouched = false;
    private boolean isSeekComplete = true;  //标记seek是否完成
    /**
     * Device state for H100 audio, driven by the EventBus strings in onMainThread and by
     * h100Offline.
     */
    private int h100DeviceState = H100_NORMAL;
    /**
     * Set true in onCreate and on "changesuccess", and false in h100Offline. When false, clicks on
     * H100 audio only show the offline toast.
     */
    private boolean isH100Online = false;
    /**
     * Set once the SD card receiver is created, so onDestroy unregisters only a receiver that
     * exists.
     */
    private boolean isReceiverRegistered;
    private HSPhoneStateListener mPhoneStateListener;
    private HSScreenStateListener mScreenStateListener;
    private HSSDCardChangeReceiver mHssdCardChangeReceiver;
    /**
     * Holds the result of bindService, which means a binding was requested, not that
     * onServiceConnected has run yet. It stops connectService from binding twice and is cleared by
     * disconnectService and playInWindowPlayer.
     */
    private boolean isServiceConnected = false;
    /**
     * Set after a network change or the device going offline. onPlayPauseClick then restarts from
     * playingTime instead of resuming, and goOnPlay keeps a user-paused track paused.
     */
    private boolean isNeedReload = false;
    /**
     * Last playback position taken from mService.getTime() before an interruption, in the same
     * milliseconds unit that millisToString formats. onCompletion resets it to 0, so the next
     * track does not inherit it.
     */
    private int playingTime = 0;
    private boolean isTransferList = false;
    private boolean isPreloadSuc;
    /**
     * Set while the re-login dialog is up, so handleTokenInvalid shows only one dialog. onResume
     * checks it to retry playback after the user returns.
     */
    private boolean isTokenInvalid;
    /**
     * String resource id from the "device" extra. It is compared with R.string.udisk for storage
     * removal and with the h100/h90/h101 ids to decide whether casting is offered.
     */
    private int device;
    private Intent serviceIntent;
    /**
     * Delivers delayed messages to handlerMessage, and only NO_NETWORK is handled there. onDestroy
     * clears all of its pending messages.
     */
    private HandlerUtils.HandlerHolder mHandler = new HandlerUtils.HandlerHolder(this);
    /**
     * Set by any onError and cleared by onPrepared. While it is set, network-change and offline
     * states also show a toast and disable the seek bar.
     */
    private boolean hasErrored;
    /**
     * The parent's cast support is initialised on the first cast click. onDestroy calls destroy()
     * only when that happened.
     */
    private boolean isInitCastScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audio_player);

        // The HTTP gateway is read up front because an inner-drive path with an empty gateway
        // makes the screen close further down.
        String originalSaveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        Intent intent = getIntent();
        // Read here, before initView, because initView uses it to decide whether the cast button
        // is shown. loadData reads the same extra again.
        fromWindowPlayer = intent.getBooleanExtra("fromWindowPlayer", false);

        //解决音频播放第一次双击无任何操作闪退的问题
        if (!fromWindowPlayer && HSApplication.getInstance().getFileItemList().size() == 0) {
            KLog.e("wzy6", "data error ---> double click");
            finish();
            return;
        }

        // Must be read before initView, which compares it with device ids to show or hide casting.
        device = intent.getIntExtra("device", 0);

        // initView must run first because loadData writes into mTitle, mArtist and mLength, which
        // initView looks up.
        initView();
        loadData();

        mPhoneStateListener = new HSPhoneStateListener(this);
        // Every call state except idle pauses a playing service and shows the play icon, so
        // playback stops for outgoing, ringing and answered calls.
        mPhoneStateListener.register(new HSPhoneStateListener.CallStateListener() {
            @Override
            public void onCallOUT() {
                if (null != mService && mService.isPlaying()) {
                    mService.pause();
                }
                mPlayPause.setImageResource(R.mipmap.m_play);
            }

            @Override
            public void onCallIDLE() {
                // getPause() is the explicit pause flag that onPlayPauseClick sets. When a call
                // ends, playback resumes only if the user had not paused it before the call.
                if (null != mService && !mService.getPause()) {
                    if (null != mService && !mService.isPlaying()) {
                        mService.play();
                    }
                    mPlayPause.setImageResource(R.mipmap.m_pause);
                } else {
                    if (null != mService && mService.isPlaying()) {
                        mService.pause();
                    }
                    mPlayPause.setImageResource(R.mipmap.m_play);
                }
            }

            @Override
            public void onCallOFFHOOK() {
                if (null != mService && mService.isPlaying()) {
                    mService.pause();
                }
                mPlayPause.setImageResource(R.mipmap.m_play);
            }

            @Override
            public void onCallRING() {
                if (null != mService && mService.isPlaying()) {
                    mService.pause();
                }
                mPlayPause.setImageResource(R.mipmap.m_play);
            }
        });

        //屏幕状态回调不做处理
        mScreenStateListener = new HSScreenStateListener(this);
        // All three screen callbacks are empty, so registering only keeps the listener alive until
        // onDestroy unregisters it.
        mScreenStateListener.register(new HSScreenStateListener.ScreenStateListener() {
            @Override
            public void onUserPresent() {
            }

            @Override
            public void onScreenOff() {
            }

            @Override
            public void onScreenOn() {
            }
        });
        registerReceiver();
        // A single intent is reused for startService, bindService and stopService, so all three
        // target the same service.
        serviceIntent = new Intent(this, HSAudioPlayerService.class);
        EventBus.getDefault().register(this);
        isH100Online = true;

        String audioPath = getAudioPath();

        // Inner-drive paths need the HTTP gateway to be streamed. Without it the screen closes
        // before any binding.
        if (isHInnerVideo(audioPath) && ToolUtils.isEmpty(originalSaveGateWay)) {
            KLog.e("wzy6", "originalSaveGateWay is empty");
            finish();
            return;
        }

        // Connectivity gate for H100 audio. With no network it shows the no-network panel, pauses
        // any existing shared service and returns without binding. On mobile data without prior
        // consent it shows the warning. Otherwise, including all non-H100 audio, it binds at once.
        if (!isNetworkAvailable() && isH100Audio(audioPath)) { // 无网络
            showNoNetwork();
            if (null != HSApplication.getmService()) {
                // Adopts the application-wide service so later clicks and onResume reach it even
                // though this screen has not bound it.
                mService = HSApplication.getmService();
                HSApplication.getmService().pause();
            }
            return;
        } else if (!isWifiNetwork() && isH100Audio(audioPath) && !HSApplication.useMobile) { // 非WIFI网络
            showWarning();
        } else {
            connectService();
        }

        final List<String> temp = new ArrayList<>();
        for (int i = 0; i < fileItems.size(); i++) {
            final String filePath = fileItems.get(i).getFilePath();
            // Keeps the text after the first "path=". When the marker is missing, indexOf gives
            // -1, so the substring starts at index -1 + 5 = 4.
            final String substring = filePath.substring(filePath.indexOf("path=") + 5, filePath.length());
            temp.add(substring);
        }

        // Started here and stopped in onDestroy.
        HSTrafficManager.getInstance().startTimerTask();


    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs after returning from the re-login screen, or when the service itself reports an
        // invalid token.
        if (isTokenInvalid || (null != mService && mService.isTokenInvalid())) {
            if (isH100Audio(getAudioPath()) && !AudioUtils.isTokenValid()) {
                // Cleared before calling handleTokenInvalid, because that method returns early
                // while the flag is set. Otherwise the dialog would not reappear while the token
                // is still invalid.
                isTokenInvalid = false;
                handleTokenInvalid();
                return;
            }
            if (null != mService) {
                // Resumes from the saved position when one was taken, otherwise lets the service
                // choose the start point.
                if (playingTime > 0) {
                    mService.playWithTime(playingTime);
                } else {
                    mService.playWithTime();
                }
            }
            isTokenInvalid = false;

            //token有效时恢复下载
            if (HSApplication.getJobSchesuler() != null && HSApplication.getJobSchesuler().suspendFlag) {
                HSApplication.getJobSchesuler().resume();
            }
        }
        // With no service yet, for example after onCreate stopped at the no-network panel or the
        // warning, the same three-way connectivity gate is applied again.
        if (null == mService) {
            final String audioPath = getAudioPath();
            if (!isNetworkAvailable() && isH100Audio(audioPath)) {
                showNoNetwork();

            } else if (!isWifiNetwork() && isH100Audio(audioPath) && !HSApplication.useMobile) {
                showWarning();
            } else {
                connectService();
            }
        } else {
            // On every return with a bound service that is not playing, playback restarts from
            // playingTime, or through playWithTime() when no position was saved.
            if (!mService.isPlaying()) {
                if (playingTime > 0) {
                    mService.playWithTime(playingTime);
                } else {
                    mService.playWithTime();
                }
            }

            // The repeat mode is re-read from preferences so the icon and the service agree after
            // the screen returns. Any stored value outside 0–2 falls back to REPEAT_NONE.
            final int repeatType = (int) JalvoraSharedPreference.getParam(HSIJKAudioPlayerActivity.this, "AudioRepeatType", REPEAT_NONE);
            switch (repeatType) {
                case REPEAT_NONE:
                    mRepeat.setImageResource(R.mipmap.m_cycle);
                    mService.setRepeatType(REPEAT_NONE);
                    break;
                case REPEAT_CURRENT:
                    mRepeat.setImageResource(R.mipmap.m_single_cycle);
                    mService.setRepeatType(REPEAT_CURRENT);
                    break;
                case REPEAT_ALL:
                    mRepeat.setImageResource(R.mipmap.m_random);
                    mService.setRepeatType(REPEAT_ALL);
                    break;
                default:
                    mRepeat.setImageResource(R.mipmap.m_cycle);
                    mService.setRepeatType(REPEAT_NONE);
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * In window mode the path comes from the shared service's current media, otherwise from
     * fileItems at position. Any exception, such as a null service or a position outside the list,
     * yields null, which isH100Audio and isHInnerVideo treat as not H100.
     */
    private String getAudioPath() {
        String audioPath = null;
        try {
            audioPath = fromWindowPlayer ? HSApplication.getmService().getCurrentMedia().getFilePath() : fileItems.get(position).getFilePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return audioPath;
    }

    private void registerReceiver() {
        isReceiverRegistered = true;
        // When storage is reported as unmounted and this screen plays from the device id
        // R.string.udisk, it unbinds and stops the service and closes. Other devices ignore the
        // event.
        mHssdCardChangeReceiver = new HSSDCardChangeReceiver() {
            @Override
            public void changeNetStatus(boolean isMounted) {
                if (!isMounted) {
                    if (device == R.string.udisk) {
                        disconnectService();
                        finish();
                    }
                }
            }
        };
        HSApplication.getInstance().registerReceiver(this, mHssdCardChangeReceiver);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(String msg) {
        // Any message other than "no_network_connect" cancels a pending NO_NETWORK, so a
        // no-network report followed within 2 s by another event never marks the device offline.
        // The cancel happens before the H100 check, so it also applies to other audio.
        if (!msg.equals("no_network_connect")) {
            mHandler.removeMessages(NO_NETWORK);
        }
        final String audioPath = getAudioPath();
        // All of the handling below applies only to H100 audio. Other files ignore these events
        // apart from the cancellation above.
        if (!isH100Audio(audioPath)) {
            return;
        }
        switch (msg) {
            case "changenetwork":
                KLog.e("wzy6", "CHANGE_NETWEORK");
                // While the network changes, the current position is saved and isNeedReload is
                // set, so the next resume restarts the stream at playingTime.
                h100DeviceState = H100_CHANGING_NETWORK;
                if (hasErrored) {
                    mTimeline.setEnabled(false);
                    ToastUtil.showShortToast(getString(R.string.network_changing));
                }
                if (null != mService && mService.getTime() > 0) {
                    playingTime = mService.getTime();
                }
                isNeedReload = true;
                break;

            case "changesuccess":
                KLog.e("wzy6", "CHANGE_NETWEORK_SUCCESS");
                // Back online. On mobile data without consent it shows the warning instead of
                // playing. Otherwise it hides the overlays and goOnPlay restarts playback.
                isH100Online = true;
                h100DeviceState = H100_NORMAL;
                mTimeline.setEnabled(true);
                if (!isWifiNetwork()) {
                    if (HSApplication.useMobile) {
                        ToastUtil.showShortToast(getString(R.string.mobile_network_warning));
                        loadFinish();
                        goOnPlay();
                    } else {
                        showWarning();
                    }
                } else {
                    loadFinish();
                    goOnPlay();
                }
                break;
            case "h100_offline":
                h100Offline();
                break;

            case "token_invalid":
                // This branch and "ZENVIVIO_RECONNECT_SUCCESS" skip mService when it is null,
                // since the service may not be bound yet.
                if (null != mService && mService.getTime() > 0) {
                    playingTime = mService.getTime();
                }
                if (null != mService) {
                    mService.pause();
                }
                handleTokenInvalid();
                break;

            case "no_network_connect":
                // The offline state is delayed by 2 s so that a follow-up event such as
                // "changenetwork" can cancel it first.
                mHandler.sendEmptyMessageDelayed(NO_NETWORK, 2000);
                break;

            case "ZENVIVIO_RECONNECT_SUCCESS":
                if (null == mService) {
                    break;
                }
                if (mService.getTime() > 0) {
                    playingTime = mService.getTime();
                }
                // Restarts at the saved position only when an HTTP gateway is available again.
                if (!ToolUtils.isEmpty(HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP))) {
                    mService.playWithTime(playingTime);
                }
                break;
        }
    }

    /**
     * Shows a re-login dialog for an expired token, at most once while isTokenInvalid is set.
     * Re-login opens the login screen with "expired" and leaves the flag set, so onResume retries
     * playback afterwards. Cancel stops the progress loop, unbinds and stops the shared service,
     * clears HSApplication's reference and closes the screen.
     */
    private void handleTokenInvalid() {
        KLog.e("wzy6", "token失效");
        if (isTokenInvalid) {
            return;
        }
        isTokenInvalid = true;
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(R.string.confirm_relogin);
        builder.setPositiveButton(R.string.re_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(HSIJKAudioPlayerActivity.this, HSLoginV3Activity.class);
                intent.putExtra("from", "expired");
                intent.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD);
                intent.putExtra("jumpToMain", false);
                // The current device is recorded in HSDeviceInfo.ADDING_DEVICE before the login
                // screen starts.
                HSDeviceInfo.ADDING_DEVICE = HSDeviceInfo.getCurrentDevice();
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                handler.removeCallbacks(runnable);
                if (null != HSApplication.getmService()) {
                    disconnectService();
                    HSApplication.setmService(null);
                }
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Returns true for an http URL whose part after "&action=download&path=" decodes to a path
     * under /drives/ but not /drives/ssd. For example,
     * ...&action=download&path=%2Fdrives%2Fusb1%2Fa.mp3 decodes to /drives/usb1/a.mp3 and gives
     * true, while /drives/ssd/a.mp3 gives false. Only the text after the first marker is examined.
     */
    private boolean isHInnerVideo(String audioPath) {
        if (null != audioPath && audioPath.startsWith("http") && audioPath.contains("&action=download&path=")) {
            final String[] split = audioPath.split("&action=download&path=");
            try {
                final String path = URLDecoder.decode(split[1], "UTF-8");
                return path.startsWith("/drives/") && !path.startsWith("/drives/ssd");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Marks the device offline, keeps the current position for a later reload and hides the
     * loading spinner if it is showing.
     */
    private void h100Offline() {
        KLog.e("wzy6", "H100_OFFLINE");
        isH100Online = false;
        if (null != mService && mService.getTime() > 0) {
            playingTime = mService.getTime();
        }
        if (load) {
            loadFinish();
        }
        isNeedReload = true;
        h100DeviceState = H100_OFFLINE;
    }

    /**
     * Only shows the no-network panel. It hides neither the loading overlay nor the warning.
     */
    private void showNoNetwork() {
        rlNoNetworkLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Pauses the shared service and adopts it into mService before showing the mobile-data
     * warning, so playback does not continue on mobile data while the user decides.
     */
    private void showWarning() {
        if (null != HSApplication.getmService()) {
            mService = HSApplication.getmService();
            HSApplication.getmService().pause();
        }
        loadFinish();
        rlWarningLayout.setVisibility(View.VISIBLE);
        rlNoNetworkLayout.setVisibility(View.GONE);
    }

    /**
     * False when there is no active network or it reports itself unavailable.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * Any active network that is not TYPE_MOBILE counts, so Ethernet gives true. No active network
     * gives false.
     */
    private boolean isWifiNetwork() {
        final ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        final NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.getType() != ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Called after consent or a network recovery. If nothing is bound yet, it binds, and
     * onServiceConnected starts playback. If bound, it keeps a user-paused track paused after a
     * network change and hides the spinner. Otherwise it resumes at playingTime.
     */
    private void goOnPlay() {
        loadStart();

        if (!isServiceConnected) {
            connectService();
        } else {
            if (null != mService) {
                if (mService.getPause() && isNeedReload) {
                    loadFinish();
                    mPlayPause.setImageResource(R.mipmap.m_play);
                } else {
                    mPlayPause.setImageResource(R.mipmap.m_pause);
                    mService.playWithTime(playingTime);
                }
            }
        }
    }

    /**
     * startService runs before bindService, and bindService gets no BIND_AUTO_CREATE flag, so the
     * service is a started service that keeps running after unbinding until stopService.
     */
    private void connectService() {
        if (!isServiceConnected) {
            startService(serviceIntent);
            isServiceConnected = bindService(serviceIntent, mServiceConnection, 0);
        }
    }

    /**
     * Does nothing while mService is null, so the service is neither unbound nor stopped in that
     * case. Otherwise it detaches the callback, unbinds if bound, and stops the service.
     */
    private void disconnectService() {
        if (mService == null) {
            return;
        }
        mService.removeCallback(this);

        if (isServiceConnected) {
            isServiceConnected = false;
            unbindService(mServiceConnection);
        }
        stopService(serviceIntent);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Takes the service instance from the binder. If that yields null, the connection is
            // logged and ignored, leaving the controls inert.
            mService = HSAudioPlayerService.getService(service);
            if (mService == null) {
                KLog.e("wzy6", "AudioService Connected failed");
                return;
            }
            KLog.e("wzy6", "AudioService Connected");
            mService.addCallback(HSIJKAudioPlayerActivity.this);
            // Publishes the service so other screens and later instances of this one can reach the
            // same player.
            HSApplication.setmService(mService);

            if (mService != null) {
                // In window mode the service is already playing the current track, so only the
                // storage permission is checked. Otherwise playback starts at the list position
                // from the intent.
                if (fromWindowPlayer) {
                    KLog.e("wzy6", "onConnected: fromWindowPlayer");
                    if (mService.isNoExternalPermission()) {
                        showDialogNoExternalPermission();
                    }
                } else {
                    mService.firstPlay(position);
                }
                // Starts the progress loop. The seek listener is attached only now, so a drag made
                // before binding does not reach a missing service.
                handler.postDelayed(runnable, 50);
                mTimeline.setOnSeekBarChangeListener(mTimelineListener);

                // 设置循环模式  读取sp
                final int repeatType = (int) JalvoraSharedPreference.getParam(HSIJKAudioPlayerActivity.this, "AudioRepeatType", REPEAT_NONE);
                switch (repeatType) {
                    case REPEAT_NONE:
                        mRepeat.setImageResource(R.mipmap.m_cycle);
                        mService.setRepeatType(REPEAT_NONE);
                        break;
                    case REPEAT_CURRENT:
                        mRepeat.setImageResource(R.mipmap.m_single_cycle);
                        mService.setRepeatType(REPEAT_CURRENT);
                        break;
                    case REPEAT_ALL:
                        mRepeat.setImageResource(R.mipmap.m_random);
                        mService.setRepeatType(REPEAT_ALL);
                        break;
                    default:
                        mRepeat.setImageResource(R.mipmap.m_cycle);
                        mService.setRepeatType(REPEAT_NONE);
                        break;
                }

                // 跟随服务判断 暂停或播放  相关图标变化
                if (mService.isPlaying()) {
                    mPlayPause.setImageResource(R.mipmap.m_pause);
                } else {
                    mPlayPause.setImageResource(R.mipmap.m_play);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            KLog.e("wzy6", "AudioService Disconnected");
            mService = null;
            HSApplication.setmService(null);
        }
    };


    /**
     * Looks up the views, routes every button to onClickListener, decides whether casting is
     * offered, starts the loading animation and pads the back bar by the status bar height.
     */
    private void initView() {
        //播放暂停按钮
        mPlayPause = (ImageView) findViewById(R.id.play_pause);

        //中间文件名和艺术家
        mTitle = (TextView) findViewById(R.id.title);
        mArtist = (TextView) findViewById(R.id.artist);

        //上下首按钮
        ImageView mNext = (ImageView) findViewById(R.id.next);
        ImageView mPrevious = (ImageView) findViewById(R.id.previous);

        //循环模式
        mRepeat = (ImageView) findViewById(R.id.repeat);

        //滑动条及时间
        mPlayTime = (TextView) findViewById(R.id.time);
        mLength = (TextView) findViewById(R.id.length);
        mTimeline = (SeekBar) findViewById(R.id.timeline);

        //窗口和关闭按钮
        ImageView window = (ImageView) findViewById(R.id.window);
        ImageView ivClose = (ImageView) findViewById(R.id.close);

        //开启加载显示
        mLoadLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        mLoadImg = (ImageView) findViewById(R.id.BufferImg);

        //流量警告框
        rlWarningLayout = (RelativeLayout) findViewById(R.id.warning_layout);
        tvWarningText = (TextView) findViewById(R.id.warning_text);
        tvGoOn = (TextView) findViewById(R.id.go_on);


        //无网络
        rlNoNetworkLayout = (RelativeLayout) findViewById(R.id.no_network_layout);
        tvCheckNetwork = (TextView) findViewById(R.id.check_network);
        tvRetry = (TextView) findViewById(R.id.retry);

        ivCast = (ImageView) findViewById(R.id.cast);
        lineCast = findViewById(R.id.line_cast);

        tvGoOn.setOnClickListener(onClickListener);
        tvRetry.setOnClickListener(onClickListener);
        window.setOnClickListener(onClickListener);
        ivClose.setOnClickListener(onClickListener);

        mPlayPause.setOnClickListener(onClickListener);
        mNext.setOnClickListener(onClickListener);
        mPrevious.setOnClickListener(onClickListener);
        mRepeat.setOnClickListener(onClickListener);
        ivCast.setOnClickListener(onClickListener);

        //h100和h90文件可以投影
        if ((device == R.string.h100 || device == R.string.device_h90 || device == R.string.device_h101 || (fromWindowPlayer && null != HSApplication.getmService()
                && isH100Audio(HSApplication.getmService().getCurrentMedia().getFilePath()))) && !isTransferList) {
            ivCast.setVisibility(View.VISIBLE);
            lineCast.setVisibility(View.VISIBLE);
        } else {
            ivCast.setVisibility(View.GONE);
            lineCast.setVisibility(View.GONE);
        }
        // The spinner stays up until onPrepared, an error path or a connectivity panel calls
        // loadFinish. Calling it here also ensures animation is set.
        loadStart();
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        if (null != rlBack) {
            rlBack.setPadding(0, ToolUtils.getStatusBarHeight(this), 0, 0);
        }
    }

    /**
     * Routes each control. The audio path is read once per click, and it decides whether the H100
     * online and network-state checks apply.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String audioPath = getAudioPath();
            switch (v.getId()) {
                case R.id.window:
                    // Unbinds without stopping the service, so playback continues after this
                    // screen closes.
                    playInWindowPlayer();
                    finish();
                    break;
                case R.id.close:
                    // Close stops playback entirely: the progress loop ends, the service is
                    // unbound and stopped, and the shared reference is cleared.
                    handler.removeCallbacks(runnable);
                    if (null != HSApplication.getmService()) {
                        disconnectService();
                        HSApplication.setmService(null);
                    }
                    finish();
                    break;
                case R.id.retry:
                    // Retry acts only with a network. It binds for Wi-Fi or non-H100 audio, and
                    // for H100 audio on mobile data it shows the warning again.
                    if (isNetworkAvailable()) {
                        if (isWifiNetwork() || !isH100Audio(audioPath)) {
                            loadStart();
                            connectService();
                        } else {
                            showWarning();
                        }
                    }
                    break;
                case R.id.go_on:
                    // Consent is stored process-wide in HSApplication.useMobile, so later
                    // mobile-data checks no longer show the warning.
                    HSApplication.useMobile = true;
                    goOnPlay();
                    break;
                case R.id.play_pause:
                    // H100 audio is forwarded only when the device is online and in normal state.
                    // The offline toast appears only after an error has occurred, but an
                    // unreachable device (isH100Online false) always shows it.
                    if (isH100Audio(audioPath)) {
                        if (isH100Online) {
                            switch (h100DeviceState) {
                                case H100_NORMAL:
                                    onPlayPauseClick();
                                    break;
                                case H100_OFFLINE:
                                    if (hasErrored)
                                        ToastUtil.showShortToast(getString(R.string.device_fff_line));
                                    break;
                                case H100_CHANGING_NETWORK:
                                    ToastUtil.showShortToast(getString(R.string.network_changing));
                                    break;
                                default:
                                    onPlayPauseClick();
                                    break;
                            }
                        } else {
                            ToastUtil.showShortToast(getString(R.string.device_fff_line));
                        }
                    } else {
                        onPlayPauseClick();
                    }
                    break;
                case R.id.next:
                    if (isH100Audio(audioPath)) {
                        if (isH100Online) {
                            switch (h100DeviceState) {
                                case H100_NORMAL:
                                    onNextClick(v);
                                    // Reads title, artist and length from the service right after
                                    // the track change is requested.
                                    refreshInfo();
                                    break;
                                case H100_OFFLINE:
                                    ToastUtil.showShortToast(getString(R.string.device_fff_line));
                                    break;
                                case H100_CHANGING_NETWORK:
                                    ToastUtil.showShortToast(getString(R.string.network_changing));
                                    break;
                                default:
                                    onNextClick(v);
                                    refreshInfo();
                                    break;
                            }
                        } else {
                            ToastUtil.showShortToast(getString(R.string.device_fff_line));
                        }
                    } else {
                        onNextClick(v);
                        refreshInfo();
                    }
                    break;
                case R.id.previous:
                    if (isH100Audio(audioPath)) {
                        if (isH100Online) {
                            switch (h100DeviceState) {
                                case H100_NORMAL:
                                    onPreviousClick(v);
                                    refreshInfo();
                                    break;
                                case H100_OFFLINE:
                                    ToastUtil.showShortToast(getString(R.string.device_fff_line));
                                    break;
                                case H100_CHANGING_NETWORK:
                                    ToastUtil.showShortToast(getString(R.string.network_changing));
                                    break;
                                default:
                                    onPreviousClick(v);
                                    refreshInfo();
                                    break;
                            }
                        } else {
                            ToastUtil.showShortToast(getString(R.string.device_fff_line));
                        }
                    } else {
                        onPreviousClick(v);
                        refreshInfo();
                    }
                    break;
                case R.id.repeat:
                    onRepeatClick();
                    break;
                case R.id.cast:
                    // The parent's cast support is initialised once, on the first cast click.
                    if (!isInitCastScreen) {
                        init();
                        isInitCastScreen = true;
                    }
                    HSWIFIUtil hswifiUtil = new HSWIFIUtil(HSIJKAudioPlayerActivity.this);
                    // Casting needs Wi-Fi and a service known both locally and application-wide.
                    // The current progress, length, play state and position go to the device list,
                    // and the progress is also kept in playingTime.
                    if (hswifiUtil.isConnectWifi()) {
                        if (null == mService || null == HSApplication.getmService()) {
                            break;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putInt("progress", mService.getTime());
                        bundle.putInt("totaltime", (int) HSApplication.getmService().getLength());
                        bundle.putBoolean("isPlaying", mService.isPlaying());
                        bundle.putBoolean("fromWindowPlayer", fromWindowPlayer);
                        bundle.putInt("position", position);
                        showCastScreenDevices(HSIJKAudioPlayerActivity.this, "audio", bundle, null);
                        playingTime = mService.getTime();
                    } else {
                        HdmiCastUtil.showOpenWifiDialog(HSIJKAudioPlayerActivity.this);
                    }
                    break;
            }
        }
    };

    /**
     * This screen's own copy of the application-wide file list, filled in loadData. The shared
     * list is cleared in onDestroy.
     */
    private List<HSFileItem> fileItems = new ArrayList<>();
    /**
     * position indexes fileItems and is what firstPlay receives. possibleSeek is the clamped
     * progress written by the progress loop.
     */
    int possibleSeek, position;
    boolean fromWindowPlayer = false;

    /**
     * New媒体控制盘相关
     */
    SeekBar.OnSeekBarChangeListener mTimelineListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            bTrackTouched = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            bTrackTouched = false;
            if (null != mService) {
                mService.setTime(seekBar.getProgress());
            }
        }
    };

    // 初始数据：取播放序号position和文件列表，或从窗口播放器读取歌曲信息
    private void loadData() {
        final Intent intent = getIntent();
        // Read after initView has already used isTransferList for the cast button.
        isTransferList = intent.getBooleanExtra("isTransferList", false);
        fromWindowPlayer = intent.getBooleanExtra("fromWindowPlayer", false);

        //初始化id值和时间
        if (fromWindowPlayer) {
            KLog.e("wzy6", "loadData: fromWindowPlayer");
            // In window mode the labels come from the shared service, if there is one, and the
            // spinner is hidden because the track is already loaded.
            if (null != HSApplication.getmService()) {
                mTitle.setText(HSApplication.getmService().getTitle());
                mArtist.setText(HSApplication.getmService().getArtist());
                // The length goes through a string and back to a long before it is formatted.
                mLength.setText(millisToString(Long.valueOf("" + HSApplication.getmService().getLength()), false));
            }
            if (load) {
                loadFinish();
            }
        } else {
            if (HSApplication.getInstance().getFileItemList().size() != 0) {
                // Position defaults to 0 when the extra is missing. The list is copied so that
                // clearing the shared list later does not empty this screen's copy.
                position = intent.getIntExtra("position", 0);
                fileItems.clear();
                fileItems.addAll(HSApplication.getInstance().getFileItemList());
            } else {
                KLog.e("wzy6", "data error ---> double click");
                finish();
            }
        }
    }

    // 下一首按钮事件
    public void onNextClick(View v) {
        // Does nothing until the service is bound.
        if (null == mService) {
            return;
        }
        mService.next(true);
    }

    public void onPreviousClick(View v) {
        if (null == mService) {
            return;
        }
        mService.previous(true);
    }

    /**
     * When unbound, it applies the same connectivity gate as onCreate instead of playing. When
     * bound, it toggles play and pause and records the user's choice in the service's pause flag,
     * which the call-idle handler reads.
     */
    private void onPlayPauseClick() {
        if (mService == null) {
            String audioPath = getAudioPath();
            if (!isNetworkAvailable() && isH100Audio(audioPath)) {
                showNoNetwork();
            } else if (!isWifiNetwork() && isH100Audio(audioPath) && !HSApplication.useMobile) {
                showWarning();

            } else {
                connectService();
            }
            return;
        }

        if (mService.isPlaying()) {
            mPlayPause.setImageResource(R.mipmap.m_play);
            mService.pause();
            mService.setPause(true);
        } else {
            // After a network change, the stream is first restarted at playingTime, and then
            // play() runs as on a normal resume.
            if (isNeedReload) {//网络改变后重新加载
                mService.setPause(false);
                mService.playWithTime(playingTime);
                isNeedReload = false;
            }
            mPlayPause.setImageResource(R.mipmap.m_pause);
            mService.play();
            mService.setPause(false);
        }
    }

    /**
     * Advances the repeat mode one step. A value outside 0–2 is left unchanged but is still
     * written back to preferences.
     */
    private void onRepeatClick() {
        if (null == mService) {
            return;
        }
        int repeatType = mService.getRepeatType();
        switch (repeatType) {
            case REPEAT_NONE:
                mService.setRepeatType(REPEAT_CURRENT);
                mRepeat.setImageResource(R.mipmap.m_single_cycle);
                break;
            case REPEAT_CURRENT:
                mService.setRepeatType(REPEAT_ALL);
                mRepeat.setImageResource(R.mipmap.m_random);
                break;
            case REPEAT_ALL:
                mService.setRepeatType(REPEAT_NONE);
                mRepeat.setImageResource(R.mipmap.m_cycle);
                break;
        }
        //保存循环模式
        JalvoraSharedPreference.setParam(this, "AudioRepeatType", mService.getRepeatType());
    }

    /**
     * 记录播放进度
     */
    public void savePosition() {
        // Stores the service's current time under "position_in_song" in the "surrentPosition"
        // preferences. It needs a bound service.
        SharedPreferences sharedPreferences = getSharedPreferences("surrentPosition", 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong("position_in_song", mService.getTime());
        edit.apply();
    }

    @Override
    protected void onDestroy() {
        // The parent's cast support is torn down only when the cast button initialised it.
        if (isInitCastScreen) {
            destroy();
        }
        super.onDestroy();
        if (null != mService) {
            mService.removeCallback(this);
        }
        if (mScreenStateListener != null) {
            mScreenStateListener.unregister();
            mScreenStateListener = null;
        }
        if (mPhoneStateListener != null) {
            mPhoneStateListener.unregister();
            mPhoneStateListener = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacks(runnable);
        // Clears the application-wide file list, so a later launch that is not from the window
        // player finds an empty list and closes at once.
        HSApplication.getInstance().clearFileItemList();
        if (isReceiverRegistered) {
            unregisterReceiver(mHssdCardChangeReceiver);
        }
        EventBus.getDefault().unregister(this);
        HSTrafficManager.getInstance().stopTimerTask();
    }

    @Override
    public void update() {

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
     * Main-thread handler that runs only the progress loop, separate from mHandler.
     */
    Handler handler = new Handler();
    /**
     * Refreshes the seek bar and elapsed time every 50 ms while it keeps re-posting itself. The
     * loop starts in onServiceConnected and is removed by the close button, the cancel button of
     * the token dialog, playInWindowPlayer and onDestroy.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                final long length = mService.getLength();
                mTimeline.setMax((int) length);
                // When getPlayTime() is not positive, the progress is clamped so a negative time
                // such as -30 shows as 0.
                if (mService.getPlayTime() <= 0) {
                    possibleSeek = mService.getTime();
                    if (possibleSeek < 0) {
                        possibleSeek = 0;
                    }
                    if (!bTrackTouched) {
                        mTimeline.setProgress(possibleSeek);
                        // The buffered mark is getBufferPercentage() times the length, for example
                        // 0.5 × 200000 = 100000.
                        mTimeline.setSecondaryProgress((int) (mService.getBufferPercentage() * length));
                    }
                    mPlayTime.setText(millisToString(mService.getTime(), false));
                } else {
                    if (!bTrackTouched) {
                        mTimeline.setProgress((int) mService.getTime());
                        mTimeline.setSecondaryProgress((int) (mService.getBufferPercentage() * length));
                    }
                    mPlayTime.setText(millisToString(mService.getTime(), false));
                }
                handler.postDelayed(runnable, 50);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        playInWindowPlayer();
        finish();
    }

    /**
     * Only detaches: it stops the progress loop, removes the event callback and unbinds, leaving
     * the started service running.
     */
    private void playInWindowPlayer() {
        handler.removeCallbacks(runnable);
        if (null != mService) {
            mService.removeCallback(this);
        }
        if (isServiceConnected) {
            isServiceConnected = false;
            unbindService(mServiceConnection);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getCastScreenFile(final Bundle bundle) {
        final int tempPosition = bundle.getInt("position");
        final int playTime = bundle.getInt("process");
        KLog.e("position: " + position + " playtime:" + playTime);
        if (tempPosition != position) {
            position = tempPosition;
            if (null != mService) {
                mService.firstPlay(position);
                mService.setTime(playTime);
            }
        }
    }

    @Override
    public void onEvent(HSAudioPlayerService.PlayerEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getEventType()) {
            case 7:
                // 页面更新播放信息，歌名、时间等
                onPrepared();
                break;
            case 28:
                onCompletion();
                break;
            case 35:
                // 刷新歌曲信息
                refreshInfo();
                break;
            case 21:
                onError(event);
                break;
            case 14:
                onSeekCompleted();
                break;
            case 42:
                onAudioError();
                break;
        }
        PlayerEventPoll.returnEvent(event);
    }

    /**
     * Shows the audio error toast and hides the spinner if it is showing.
     */
    private void onAudioError() {
        ToastUtil.showShortToast(R.string.audio_error);
        if (load) {
            loadFinish();
        }
    }

    private void refreshInfo() {
        // Without a service, only the play icon is shown.
        if (null == mService) {
            mPlayPause.setImageResource(R.mipmap.m_play);
            return;
        }
        mTimeline.setMax((int) mService.getLength());
        mTitle.setText(mService.getTitle());
        mArtist.setText(mService.getArtist());
        mLength.setText(millisToString(mService.getLength(), false));
        // 暂停动画
        if (mService.isPlaying()) {
            mPlayPause.setImageResource(R.mipmap.m_pause);
        } else {
            mPlayPause.setImageResource(R.mipmap.m_play);
        }
    }

    private void onCompletion() {
        // Clears the saved position so the next track does not seek to the finished one's time.
        playingTime = 0;
        endReached();
    }

    /**
     * hasErrored is set for every error. The what codes are handled first and each returns. The
     * extra code is consulted only when what matches none of them, for example what -38 with extra
     * 0 falls through to the generic file error.
     */
    private void onError(HSAudioPlayerService.PlayerEvent event) {
        final int what = event.getWhat();
        final int extra = event.getExtra();
        KLog.e("wzy6", "Error: " + what + "," + extra);
        hasErrored = true;
        switch (what) {
            case MEDIA_ERROR_IJK_PLAYER:
                // With the device offline, it only shows the toast and keeps the previous
                // playingTime.
                if (!isH100Online) {
                    ToastUtil.showShortToast(R.string.device_fff_line);
                    return;
                }
                if (mService.getTime() > 0) {
                    playingTime = mService.getTime();
                }
                if (load) {
                    loadFinish();
                }
                // An expired token gives the re-login dialog, except on the local loopback gateway
                // checked by isConnectByZENVIVIO. Other H100 errors only check the storage
                // permission, and non-H100 audio is retried through goOnPlay.
                if (isH100Audio(getAudioPath()) && !isConnectByZENVIVIO() && !AudioUtils.isTokenValid()) {
                    handleTokenInvalid();
                } else if (isH100Audio(getAudioPath())) {
                    if (null != mService && mService.isNoExternalPermission()) {
                        showDialogNoExternalPermission();
                    }
                } else {
                    goOnPlay();
                }
                return;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                ToastUtil.showShortToast(R.string.media_error_unknown);
                return;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                ToastUtil.showShortToast(R.string.media_error_server_died);
                return;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                ToastUtil.showShortToast(R.string.media_error_not_valid_for_progressive_playback);
                return;
        }

        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                ToastUtil.showShortToast(R.string.media_error_io);
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                ToastUtil.showShortToast(R.string.media_error_malformed);
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT: /*timeout*/
                ToastUtil.showShortToast(R.string.media_error_time_out);
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                ToastUtil.showShortToast(R.string.media_error_unsupported);
                break;

            default:
                if (load) {
                    loadFinish();
                }
                ToastUtil.showShortToast(R.string.file_play_error);
                break;
        }
    }

    /**
     * The service is stopped before the dialog appears. Its button rebuilds the device list from
     * preferences, opens the main screen with FLAG_ACTIVITY_CLEAR_TOP on index 0 and the h100 tab,
     * and closes this screen.
     */
    private void showDialogNoExternalPermission() {
        if (null != HSApplication.getmService()) {
            disconnectService();
            HSApplication.setmService(null);
        }
        DialogUtil.memoryMessage(HSIJKAudioPlayerActivity.this, 0, StringDeviceUitl.getStringByDevice(R.string.no_external_permission, -1), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != HSApplication.getmService()) {
                    disconnectService();
                    HSApplication.setmService(null);
                }
                HSApplication.mDeiviceList = SharedPreferencesUtil.getDeviceList(HSIJKAudioPlayerActivity.this, "deviceList");
                Intent intent = new Intent(HSIJKAudioPlayerActivity.this, Compat.getCurrentAll()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("index", 0);
                intent.putExtra("currentItem", R.string.h100);
                intent.putIntegerArrayListExtra("mDeiviceList", HSApplication.mDeiviceList);
                startActivityForResult(intent, 2);
                dialog.dismiss();
                DialogUtil.unReactiveDialog = null;
                HSIJKAudioPlayerActivity.this.finish();
            }
        });
    }

    /**
     * Shows the spinner and hides both the warning and the no-network panels. The background is
     * reset on each call and animation is re-read from it.
     */
    public void loadStart() {
        load = true;
        mLoadLayout.setVisibility(View.VISIBLE);

        rlWarningLayout.setVisibility(View.GONE);
        rlNoNetworkLayout.setVisibility(View.GONE);

        mLoadImg.setImageResource(0);
        mLoadImg.setBackgroundResource(R.drawable.loading);
        animation = (AnimationDrawable) mLoadImg.getBackground();
        // 动画正在运行则先停止，再重新开始
        if (animation.isRunning()) {
            animation.stop();
        }
        animation.start();
    }

    /**
     * Hides the spinner and both panels. It stops the animation only if it is running.
     */
    public void loadFinish() {
        load = false;
        mLoadLayout.setVisibility(View.GONE);
        rlWarningLayout.setVisibility(View.GONE);
        rlNoNetworkLayout.setVisibility(View.GONE);
        if (animation.isRunning()) {
            animation.stop();
        }
    }

    private void onSeekCompleted() {
        isSeekComplete = true;
    }

    /**
     * Once a track is prepared, the spinner is hidden, the labels are refreshed and playback
     * starts. When the service reports that a seek is needed, it jumps to playingTime.
     */
    private void onPrepared() {
        hasErrored = false;
        loadFinish();
        refreshInfo();
        mService.play();
        mService.setPause(false);
        if (isNeedSeek()) {
            mService.setTime(playingTime);
        }
        mPlayPause.setImageResource(R.mipmap.m_pause);
    }

    private boolean isNeedSeek() {
        return null != mService && mService.isNeedSeek();
    }

    private void endReached() {
        if (null != mService) {
            boolean isPlayedBySD = true;
            // A completion reported at time 0 is treated as a track that never played, and the
            // spinner is hidden.
            if (mService.getTime() == 0) {
                if (load) {
                    loadFinish();
                }
                isPlayedBySD = false;
            }
            // 单曲循环且未播放过时不切换
            if (mService.getRepeatType() != REPEAT_CURRENT || isPlayedBySD) {
                playNextSong();
            }
        }
    }

    // 播完下一首
    private void playNextSong() {
        // An offline H100 device only gets a toast. Otherwise isNeedReload is cleared and the
        // service moves on with next().
        if (isH100Audio(getAudioPath()) && !isH100Online) {
            ToastUtil.showShortToast(getString(R.string.device_fff_line));
            KLog.e("wzy6", " H100音乐播放异常: H100离线");
        } else {
            isNeedReload = false;
            mService.next();
        }
    }

    /**
     * 格式化时间字符串
     */
    private String millisToString(long millis, boolean text) {
        boolean negative = millis < 0;
        millis = java.lang.Math.abs(millis);

        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;

        String time;
        // Locale.US keeps ASCII digits in the "00" pattern whatever the device locale is.
        DecimalFormat format = (DecimalFormat) NumberFormat
                .getInstance(Locale.US);
        format.applyPattern("00");
        if (text) {
            if (hours > 0) {
                time = (negative ? "-" : "") + hours + "h"
                        + format.format(min) + "min";
            } else if (min > 0) {
                time = (negative ? "-" : "") + min + "min";
            } else {
                time = (negative ? "-" : "") + sec + "s";
            }
        } else {
            if (hours > 0) {
                time = (negative ? "-" : "") + hours + ":"
                        + format.format(min) + ":" + format.format(sec);
            } else {
                time = (negative ? "-" : "") + min + ":" + format.format(sec);
            }
        }
        return time;
    }

    /**
     * Same test as isHInnerVideo, plus an early false for a null or empty path. It decides whether
     * the H100 network, online and token rules apply.
     */
    private boolean isH100Audio(String audioPath) {
        if (TextUtils.isEmpty(audioPath)) return false;
        if (audioPath.startsWith("http") && audioPath.contains("&action=download&path=")) {
            final String[] split = audioPath.split("&action=download&path=");
            try {
                final String path = URLDecoder.decode(split[1], "UTF-8");
                return path.startsWith("/drives/") && !path.startsWith("/drives/ssd");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean isConnectByZENVIVIO() {
        return HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP) != null && HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP).contains("127.0.0.1") && HSH100Util.isZenviVioSupport();
    }

    @Override
    public void handlerMessage(Message msg) {
        // The delayed offline report from "no_network_connect" arrives here if no other EventBus
        // string cancelled it within 2 s.
        if (msg.what == NO_NETWORK) {
            h100Offline();
        }
    }
}
