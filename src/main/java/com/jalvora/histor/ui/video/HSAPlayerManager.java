/*
 * Wraps an APlayerAndroid instance as the playback presenter: the constructor builds the player,
 * applies config keys, registers listeners and binds it to the given SurfaceView. Player callbacks
 * are relayed to the IPlayerView, and buffer events become formatted speed strings. Opening a path
 * while a video is in a playback state is deferred: the path is parked in nextVideoPath and the
 * player closed, and the completion listener later posts it to PlayerHandler, which calls
 * openVideo again. Most other methods guard on a non-null player and otherwise return 0, -1, false
 * or an empty value.
 */
package com.jalvora.histor.ui.video;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.aplayer.APlayerAndroid;
import com.jalvora.histor.R;
import com.jalvora.histor.logger.XLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class HSAPlayerManager implements APlayerContract.IPlayerPresenter {
    /**
     * Message code PlayerHandler reacts to by reopening a queued path.
     */
    private static final int OPEN_VIDEO = 1;
    /**
     * Both paths are built from the external storage root and handed to the player in initConfig.
     */
    public static final String VIDEO_CACHE_DIR = Environment
            .getExternalStorageDirectory().toString() + "/histor/.videocache";
    public static final String VIDEO_CACHE_PATH = Environment
            .getExternalStorageDirectory().toString()
            + "/histor/.videocache/cache";
    private APlayerAndroid aPlayer;
    private String TAG = "PlayerManager";
    private Context mContext;
    private APlayerContract.IPlayerView playerView;
    private SurfaceView mSurfaceView;
    private String currentVideoPath;
    /**
     * Path queued by openVideo while another video is active. An empty or null value means nothing
     * is queued, and it is reset to "" once posted for opening.
     */
    private String nextVideoPath;
    /**
     * A Handler made with no Looper argument binds to the constructing thread's looper, so
     * deferred opens run on that thread.
     */
    private PlayerHandler handler;

    public HSAPlayerManager(Context context, APlayerContract.IPlayerView playerView, SurfaceView surfaceView) {
        mContext = context;
        this.playerView = playerView;
        mSurfaceView = surfaceView;
        handler = new PlayerHandler(this);
        initPlayer();
    }

    private void initPlayer() {
        // Keeps repeated calls from replacing an existing player; in this class only the
        // constructor calls it.
        if (aPlayer != null) {
            return;
        }
        aPlayer = new APlayerAndroid();
        initConfig();
        initPlayerListener();
        aPlayer.setView(mSurfaceView);
    }

    private void initConfig() {
        // Runs at construction and again before each direct open, so these keys are reapplied for
        // every video.
        aPlayer.setConfig(1115, "1");
        aPlayer.setConfig(209, "1");
        // cache directory and cache file
        aPlayer.setConfig(1110, VIDEO_CACHE_DIR);
        aPlayer.setConfig(1112, VIDEO_CACHE_PATH);
    }

    private void initPlayerListener() {
        aPlayer.setOnOpenSuccessListener(new APlayerAndroid.OnOpenSuccessListener() {
            @Override
            public void onOpenSuccess() {
                XLog.d(TAG, "onOpenSuccess  currentVideoPath  : " + currentVideoPath);
                playerView.onVideoPrepared();
            }
        });

        // The loading view and black background are hidden only once a frame is drawn, not when
        // open succeeds.
        aPlayer.setOnFirstFrameRenderListener(new APlayerAndroid.OnFirstFrameRenderListener() {
            @Override
            public void onFirstFrameRender() {
                playerView.hiddenLoading();
                playerView.hiddenBlackBackground();
            }
        });

        aPlayer.setOnPlayCompleteListener(new APlayerAndroid.OnPlayCompleteListener() {
            @Override
            public void onPlayComplete(String url) {
                XLog.d(TAG, "s   :  " + url + "   nextVideoPath  : " + nextVideoPath);
                // The queued path is posted, not opened inline, so openVideo runs later on the
                // handler's thread and goes through the same playback-state check.
                // currentVideoPath and nextVideoPath are updated right after posting, before that
                // message is handled.
                if (!TextUtils.isEmpty(nextVideoPath)) {
                    Message message = Message.obtain();
                    message.obj = nextVideoPath;
                    message.what = OPEN_VIDEO;
                    handler.sendMessage(message);
                    currentVideoPath = nextVideoPath;
                    nextVideoPath = "";
                }
                // Called whether or not a next path was queued.
                playerView.onVideoCompleted(url);
            }
        });

        aPlayer.setOnBufferListener(new APlayerAndroid.OnBufferListener() {
            @Override
            public void onBuffer(int i) {
                // If Long.valueOf cannot parse the key 105 value, the NumberFormatException is
                // caught and printed, and the view gets no update for that buffer event.
                try {
                    // config 105: current download speed
                    XLog.d(TAG, "percent : " + i + "   speed : " + aPlayer.getConfig(105));
                    playerView.onVideoBuffering(i, formatSpeed(Long.valueOf(aPlayer.getConfig(105))));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        aPlayer.setOnPlayStateChangeListener(new APlayerAndroid.OnPlayStateChangeListener() {
            @Override
            public void onPlayStateChange(int i, int i1) {
                playerView.onVideoStateChange(i, i1);
            }
        });

        aPlayer.setOnShowSubtitleListener(new APlayerAndroid.OnShowSubtitleListener() {
            @Override
            public void onShowSubtitle(String s) {
                XLog.d(TAG, "subtitleTv : " + s);
                playerView.onSubtitleRefresh(s);
            }
        });

        aPlayer.setOnSeekCompleteListener(new APlayerAndroid.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                playerView.onSeekCompleted();
            }
        });

    }

    /**
     * Uses decimal units: 1500000 gives "1.50 MB/s", 2500 gives "2.5 KB/s", 999 gives "999 B/s",
     * and zero or negative gives "0 B/s". Locale.US keeps the decimal separator a dot.
     */
    private String formatSpeed(long speed) {
        if (speed <= 0) {
            return "0 B/s";
        }
        if (speed >= 1000 * 1000) {
            return String.format(Locale.US, "%.2f MB/s", speed / 1000f / 1000f);
        } else if (speed >= 1000) {
            return String.format(Locale.US, "%.1f KB/s", speed / 1000f);
        } else {
            return String.format(Locale.US, "%d B/s", speed);
        }
    }


    @Override
    public void openVideo(String path) {
        XLog.d(TAG, "path  :  " + path + "    isInPlaybackState  :  " + isInPlaybackState());
        playerView.showLoading(mContext.getString(R.string.loading));
        playerView.showBlackBackground();
        // The loading text and black background are already shown at this point. The path then
        // waits in nextVideoPath until the completion listener posts it.
        if (isInPlaybackState()) {
            // the next video is opened once the current one has closed
            nextVideoPath = path;
            aPlayer.close();
            return;
        }

        // Set here only on a direct open; on the deferred route the completion listener sets it.
        currentVideoPath = path;

        initConfig();
        aPlayer.open(path);
    }

    @Override
    public boolean isPlaying() {
        // Compares the raw state code: 4 counts as playing here, and isPaused treats 3 as paused.
        return aPlayer != null && aPlayer.getState() == 4;
    }

    @Override
    public boolean isPaused() {
        return aPlayer != null && aPlayer.getState() == 3;
    }

    @Override
    public boolean isInPlaybackState() {
        // Codes 0, 7, 1 and 6 count as not active; every other code counts as active. This decides
        // whether openVideo defers and whether position, duration and resolution are read from the
        // player.
        return aPlayer != null && aPlayer.getState() != 0 &&
                aPlayer.getState() != 7 &&
                aPlayer.getState() != 1 &&
                aPlayer.getState() != 6;
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return aPlayer.getPosition();
        }

        return 0;
    }

    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            return aPlayer.getDuration();
        }

        // Returns -1 when not in a playback state, whereas getCurrentPosition returns 0 in that
        // case.
        return -1;
    }

    @Override
    public String getResolution() {
        if (isInPlaybackState()) {
            // Formatted as "width * height", e.g. "1920 * 1080".
            return aPlayer.getVideoWidth() + " * " + aPlayer.getVideoHeight();
        }

        return "";
    }

    @Override
    public String getNetSpeed() {
        if (aPlayer != null) {
            return formatSpeed(Long.valueOf(aPlayer.getConfig(105)));
        }

        return "";
    }

    @Override
    public String getConfig(int key) {
        if (aPlayer != null) {
            return aPlayer.getConfig(key);
        }

        return "";
    }

    @Override
    public void seekTo(int msec) {
        if (aPlayer != null) {
            aPlayer.setPosition(msec);
        }
    }

    @Override
    public void start() {
        if (aPlayer != null) {
            aPlayer.play();
        }
    }

    @Override
    public void pause() {
        // Acts only while isPlaying is true, so calling it when already paused or idle does
        // nothing.
        if (aPlayer == null || !isPlaying()) {
            return;
        }
        aPlayer.pause();
    }

    @Override
    public void stop() {
        if (aPlayer != null) {
            aPlayer.close();
        }
    }

    @Override
    public int getVideoWidth() {
        if (aPlayer != null) {
            return aPlayer.getVideoWidth();
        }

        return 0;
    }

    @Override
    public int getVideoHeight() {
        if (aPlayer != null) {
            return aPlayer.getVideoHeight();
        }

        return 0;
    }

    @Override
    public void setSpeed(String speedValue) {
        if (aPlayer != null) {
            // The speed string goes to key 104 unchanged; no parsing or range check happens here.
            aPlayer.setConfig(104, speedValue);
        }
    }

    @Override
    public ArrayList<String> getAudioTrackList() {
        ArrayList<String> audioTrackList = new ArrayList<>();

        if (aPlayer != null) {
            // config 402: audio tracks separated by ';'
            String audioTrackConfig =
                    aPlayer.getConfig(402);
            // Empty pieces are dropped, so "a;b;" gives [a, b] and an empty config gives an empty
            // list.
            String[] tracks = audioTrackConfig.split(";");
            for (int i = 0; i < tracks.length; i++) {
                if (!TextUtils.isEmpty(tracks[i])) {
                    audioTrackList.add(tracks[i]);
                }
            }
        }

        return audioTrackList;
    }

    @Override
    public void setAudioTrack(String trackIndex) {
        if (aPlayer != null) {
            aPlayer.setConfig(403, trackIndex);
        }
    }

    @Override
    public ArrayList<String> getSubtitleList() {
        ArrayList<String> subtitleList = new ArrayList<>();

        if (aPlayer != null) {
            // config 505: subtitle tracks separated by ';'
            String subtitle =
                    aPlayer.getConfig(505);
            // Same parsing as getAudioTrackList, applied to key 505.
            String[] tracks = subtitle.split(";");
            for (int i = 0; i < tracks.length; i++) {
                if (!TextUtils.isEmpty(tracks[i])) {
                    subtitleList.add(tracks[i]);
                }
            }
        }

        return subtitleList;
    }

    @Override
    public void setInternalSubtitle(String id) {
        if (aPlayer != null) {
            // An internal subtitle id and an external subtitle path go to separate keys, 506 and
            // 503.
            aPlayer.setConfig(506, id);
        }
    }

    @Override
    public void setExternalSubtitle(String path) {
        if (aPlayer != null) {
            aPlayer.setConfig(503, path);
        }
    }

    @Override
    public int getCurrentState() {
        if (aPlayer != null) {
            // The raw state code, in the numbering isInPlaybackState checks; 0 when there is no
            // player.
            return aPlayer.getState();
        }

        return 0;
    }

    @Override
    public void destroy() {
        if (aPlayer != null) {
            aPlayer.destroy();
        }
    }

    private static class PlayerHandler extends Handler {
        /**
         * The weak reference lets the manager be collected while an open message is still queued;
         * the message is then ignored.
         */
        private WeakReference<HSAPlayerManager> weakReference;

        public PlayerHandler(HSAPlayerManager playerManager) {
            weakReference = new WeakReference<>(playerManager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only OPEN_VIDEO is handled, with msg.obj carrying the queued path as a String.
            if (msg.what == OPEN_VIDEO) {
                HSAPlayerManager playerManager = weakReference.get();
                if (playerManager != null) {
                    playerManager.openVideo((String) msg.obj);
                }
            }
        }
    }

}
