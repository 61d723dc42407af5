/*
 * Holds one MediaPlayer and a copy of the play list, opens tracks by index and reports every
 * change as a PlayerEvent to the bound pages. A page binds, turns the IBinder into the service
 * with getService, registers with addCallback and starts playback with firstPlay. next, previous
 * and playWithTime all end in open, which replaces the player and prepares the new track
 * asynchronously. The player's listeners and a metadata thread report back through sendEvent,
 * which always delivers on the main thread, and EventBus token messages pause device tracks until
 * the page re-opens them.
 */
package com.jalvora.histor.ui.audio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 后台音乐播放服务：播放 HSApplication 的文件列表（本地路径或设备下载地址），按循环方式切歌，
 * 并把播放事件交给绑定的页面。循环方式：0 列表循环，1 单曲循环，2 随机。
 * 事件类型：7 准备好，14 跳转完成，21 播放出错（what/extra），28 播放完，35 歌曲信息变化，42 无法播放。
 */
public class HSAudioPlayerService extends Service {
    private static final String TAG = "wzy6";

    public static final int EVENT_PREPARED = 7;
    public static final int EVENT_SEEK_COMPLETE = 14;
    public static final int EVENT_ERROR = 21;
    public static final int EVENT_COMPLETION = 28;
    public static final int EVENT_INFO_CHANGED = 35;
    public static final int EVENT_AUDIO_ERROR = 42;

    /**
     * Values of repeatType: in next, 1 repeats the track only when it ends by itself, and in next
     * and previous 2 picks a random other track.
     */
    private static final int REPEAT_NONE = 0;
    private static final int REPEAT_CURRENT = 1;
    private static final int REPEAT_ALL = 2;

    private final LocalBinder binder = new LocalBinder();
    /**
     * Every event is posted through this handler, so callbacks run on the UI thread even when
     * raised from the artist thread or a network reply.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventCallback> callbacks = new ArrayList<>();
    /**
     * Filled by firstPlay as a copy of the app's list; later changes to the app's list reach it
     * only at the next firstPlay.
     */
    private final List<HSFileItem> mediaList = new ArrayList<>();
    private final Random random = new Random();

    private MediaPlayer player;
    /**
     * True only between onPrepared and the next release or error; every player query and command
     * checks it because MediaPlayer throws IllegalStateException in other states.
     */
    private boolean prepared;
    private int currentIndex;
    private int repeatType = REPEAT_NONE;
    private boolean pause;
    private int bufferPercent;
    /** Position to restore once the re-opened track is prepared, 0 when none */
    private int playTime;
    /**
     * Marks playTime as a position to restore after prepare; a finished seek or the start of a new
     * track clears it.
     */
    private boolean needSeek;
    /**
     * Set by the token event for device tracks and cleared only by playWithTime(int).
     */
    private boolean tokenInvalid;
    private boolean noExternalPermission;
    /** The current track's artist tag, null until read or when it has none */
    private volatile String artist;

    public interface EventCallback {
        void onEvent(PlayerEvent event);

        void update();
    }

    public static class PlayerEvent {
        private int eventType;
        private int what;
        private int extra;

        public int getEventType() {
            return eventType;
        }

        public void setEventType(int eventType) {
            this.eventType = eventType;
        }

        public int getWhat() {
            return what;
        }

        public void setWhat(int what) {
            this.what = what;
        }

        public int getExtra() {
            return extra;
        }

        public void setExtra(int extra) {
            this.extra = extra;
        }
    }

    public class LocalBinder extends Binder {
        HSAudioPlayerService getService() {
            return HSAudioPlayerService.this;
        }
    }

    public static HSAudioPlayerService getService(IBinder binder) {
        if (binder instanceof LocalBinder) {
            return ((LocalBinder) binder).getService();
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The check keeps this instance from registering twice, which EventBus would reject with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        releasePlayer();
        callbacks.clear();
        // Clears the app-wide reference only while it still points at this instance, so a newer
        // instance that was set meanwhile is kept.
        if (HSApplication.getmService() == this) {
            HSApplication.setmService(null);
        }
        super.onDestroy();
    }

    /**
     * The heartbeat reports an expired token: playback stops until the page re-opens the track.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenEvent(String event) {
        // Local tracks are ignored, since only device URLs depend on the token.
        if ("token_invalid".equals(event) && isDeviceMedia(getCurrentMedia())) {
            tokenInvalid = true;
            if (isPlaying()) {
                // Saves the position before pausing so that playWithTime() with no argument
                // resumes from it; the user's pause flag is left unchanged.
                playTime = getTime();
                pause();
            }
        }
    }

    // ---------------------------------------------------------------- callbacks

    public void addCallback(Context context) {
        // Keeps only contexts that implement EventCallback, and never adds the same one twice.
        if (context instanceof EventCallback && !callbacks.contains(context)) {
            callbacks.add((EventCallback) context);
        }
    }

    public void removeCallback(Context context) {
        callbacks.remove(context);
    }

    public boolean hasCallback() {
        return !callbacks.isEmpty();
    }

    private void sendEvent(final int type, final int what, final int extra) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callbacks.isEmpty()) {
                    return;
                }
                // Iterates a copy so a page can add or remove callbacks inside onEvent; each page
                // gets its own event object carrying the same values.
                for (EventCallback callback : new ArrayList<>(callbacks)) {
                    // Each page hands its event back to the pool when done
                    PlayerEvent event = PlayerEventPoll.getEvent();
                    event.setEventType(type);
                    event.setWhat(what);
                    event.setExtra(extra);
                    callback.onEvent(event);
                }
            }
        });
    }

    // ---------------------------------------------------------------- list

    public List<HSFileItem> getCurrentMediaList() {
        return mediaList;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public HSFileItem getCurrentMedia() {
        if (currentIndex < 0 || currentIndex >= mediaList.size()) {
            return null;
        }
        return mediaList.get(currentIndex);
    }

    public String getTitle() {
        HSFileItem item = getCurrentMedia();
        if (item == null || item.getFileName() == null) {
            return "";
        }
        String name = item.getFileName();
        // Strips only the last extension, so "song.live.mp3" gives "song.live"; a name like ".mp3"
        // is kept whole because dot is 0.
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public String getArtist() {
        // Falls back to the localized unknown-singer text while the tag is still being read, or
        // when the tag is null or empty.
        return TextUtils.isEmpty(artist) ? getString(R.string.unknown_singer) : artist;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    // ---------------------------------------------------------------- playback

    /**
     * Takes the app's current file list and starts the track at index from its beginning.
     */
    public void firstPlay(int index) {
        mediaList.clear();
        // The index refers to this fresh copy, and open reports EVENT_AUDIO_ERROR when it is out
        // of range.
        mediaList.addAll(HSApplication.getInstance().getFileItemList());
        playTime = 0;
        needSeek = false;
        open(index);
    }

    /**
     * Re-opens the current track and continues where it was (after a token or network loss).
     */
    public void playWithTime() {
        // A position saved by the token event takes priority over the live one, which is 0 anyway
        // once the player is released or unprepared.
        playWithTime(playTime > 0 ? playTime : getTime());
    }

    /**
     * Re-opens the current track and continues at time (ms) once it is prepared.
     */
    public void playWithTime(int time) {
        playTime = Math.max(time, 0);
        needSeek = playTime > 0;
        tokenInvalid = false;
        open(currentIndex);
    }

    public boolean isNeedSeek() {
        return needSeek;
    }

    public int getPlayTime() {
        return playTime;
    }

    /**
     * next(): at the end of a track, per repeat type; next(true): the user's next, always another
     * track except with a single-track list.
     */
    public void next() {
        next(false);
    }

    public void next(boolean byUser) {
        if (mediaList.isEmpty()) {
            return;
        }
        int index;
        // When a track ends by itself, repeat type 1 plays it again; a user's next still moves on,
        // and repeat type 2 always draws another track.
        if (repeatType == REPEAT_CURRENT && !byUser) {
            index = currentIndex;
        } else if (repeatType == REPEAT_ALL) {
            index = randomOtherIndex();
        } else {
            // Wraps around: with 3 tracks and currentIndex 2, the next index is 0.
            index = (currentIndex + 1) % mediaList.size();
        }
        playTime = 0;
        needSeek = false;
        open(index);
    }

    public void previous(boolean byUser) {
        if (mediaList.isEmpty()) {
            return;
        }
        int index;
        if (repeatType == REPEAT_ALL) {
            index = randomOtherIndex();
        } else {
            // Adding the size keeps the result non-negative: with 3 tracks and currentIndex 0 it
            // gives (0 - 1 + 3) % 3 = 2.
            index = (currentIndex - 1 + mediaList.size()) % mediaList.size();
        }
        playTime = 0;
        needSeek = false;
        open(index);
    }

    private int randomOtherIndex() {
        if (mediaList.size() <= 1) {
            // With a single track there is no other to pick, so the same track plays again.
            return currentIndex;
        }
        // Draws from size - 1 slots and skips the current one: with 5 tracks and currentIndex 2,
        // draws 0 to 3 map to 0, 1, 3 and 4, so every other track is equally likely.
        int index = random.nextInt(mediaList.size() - 1);
        return index >= currentIndex ? index + 1 : index;
    }

    private void open(int index) {
        // An invalid index leaves currentIndex and the running player untouched and only reports
        // EVENT_AUDIO_ERROR.
        if (index < 0 || index >= mediaList.size()) {
            KLog.e(TAG, "no track at " + index);
            sendEvent(EVENT_AUDIO_ERROR, 0, 0);
            return;
        }
        // currentIndex is updated before anything can fail, so getCurrentMedia names this track
        // even if its source cannot be opened.
        currentIndex = index;
        noExternalPermission = false;
        artist = null;
        releasePlayer();
        bufferPercent = 0;
        final HSFileItem item = mediaList.get(index);
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The service neither starts nor seeks here; a page receiving EVENT_PREPARED can
                // read isNeedSeek and getPlayTime to decide.
                prepared = true;
                if (!needSeek) {
                    // Without a pending seek, any leftover playTime is dropped, so a later
                    // playWithTime() uses the live position.
                    playTime = 0;
                }
                sendEvent(EVENT_PREPARED, 0, 0);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                sendEvent(EVENT_COMPLETION, 0, 0);
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // Any finished seek, whether from setTime or a restore, clears the pending
                // restore.
                needSeek = false;
                playTime = 0;
                sendEvent(EVENT_SEEK_COMPLETE, 0, 0);
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercent = percent;
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                KLog.e(TAG, "play error " + what + "," + extra);
                prepared = false;
                onPlayError(item, what, extra);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            player.setDataSource(item.getFilePath());
            player.prepareAsync();
            // Sent before preparing finishes so pages can show the new title at once; the artist
            // follows in a second EVENT_INFO_CHANGED from readArtist.
            sendEvent(EVENT_INFO_CHANGED, 0, 0);
            readArtist(item);
        } catch (Exception e) {
            KLog.e(TAG, "cannot open " + e);
            // On failure the new player is freed again, and with player null the play, pause and
            // time calls do nothing.
            releasePlayer();
            sendEvent(EVENT_AUDIO_ERROR, 0, 0);
        }
    }

    /**
     * Reads the track's artist tag off the main thread (a device track is read over the network),
     * keeps it on the item (the cast screen shows it from there) and tells the pages when it is the
     * current track's.
     */
    private void readArtist(final HSFileItem item) {
        new Thread() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    if (item.getFilePath().startsWith("http")) {
                        // HTTP sources go through the overload that takes headers, here an empty
                        // map.
                        retriever.setDataSource(item.getFilePath(), new HashMap<String, String>());
                    } else {
                        retriever.setDataSource(item.getFilePath());
                    }
                    String tag = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                    item.setArtist(tag);
                    // The user may have switched tracks during the read; a tag for an older item
                    // stays on that item and is not shown as the current artist.
                    if (item == getCurrentMedia()) {
                        artist = tag;
                        sendEvent(EVENT_INFO_CHANGED, 0, 0);
                    }
                } catch (Exception e) {
                    KLog.e(TAG, "no artist read " + e);
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        KLog.e(TAG, "release retriever " + e);
                    }
                }
            }
        }.start();
    }

    /**
     * For a device file the device is asked why: -1118 means no permission for that disk.
     */
    private void onPlayError(HSFileItem item, final int what, final int extra) {
        String path = item.getFilePath();
        if (!isDeviceMedia(item)) {
            sendEvent(EVENT_ERROR, what, extra);
            return;
        }
        String gateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // Takes the part after "path=" as the device path, so "...&path=/music/a.mp3" gives
        // "/music/a.mp3"; isDeviceMedia has already ensured that "path=" is present.
        String url = gateway + "/rest/1.0/file?access_token=" + ToolUtils.getH100Token() + "&action=get_info&path="
                + path.substring(path.indexOf("path=") + 5);
        HSH100OKHttp.getInstance().get(url, null, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // The flag is set before the error event goes out, so a page that reads
                // isNoExternalPermission on EVENT_ERROR sees the device's answer.
                noExternalPermission = response.optInt("code", 0) == -1118;
                sendEvent(EVENT_ERROR, what, extra);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                sendEvent(EVENT_ERROR, what, extra);
            }
        });
    }

    private static boolean isDeviceMedia(HSFileItem item) {
        // A device track is an HTTP URL carrying a path= query; any other path counts as local.
        return item != null && item.getFilePath() != null && item.getFilePath().startsWith("http")
                && item.getFilePath().contains("path=");
    }

    private void releasePlayer() {
        prepared = false;
        if (player != null) {
            try {
                // reset and release may throw in some player states; the exception is logged and
                // the reference is dropped anyway.
                player.reset();
                player.release();
            } catch (IllegalStateException e) {
                KLog.e(TAG, "release " + e);
            }
            player = null;
        }
    }

    public void play() {
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
            sendEvent(EVENT_INFO_CHANGED, 0, 0);
        }
    }

    public void pause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            sendEvent(EVENT_INFO_CHANGED, 0, 0);
        }
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    /**
     * The user's pause flag: set when the page pauses, cleared when it plays again.
     */
    public boolean getPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    public int getTime() {
        // Returns 0 while no track is prepared, which playWithTime() relies on when no position
        // was saved.
        if (player == null || !prepared) {
            return 0;
        }
        return player.getCurrentPosition();
    }

    public void setTime(int time) {
        if (player != null && prepared) {
            player.seekTo(Math.max(time, 0));
        } else {
            // Before prepare, the target is stored as a pending restore for the page to apply
            // after EVENT_PREPARED.
            playTime = Math.max(time, 0);
            needSeek = playTime > 0;
        }
    }

    public long getLength() {
        if (player == null || !prepared) {
            return 0;
        }
        // MediaPlayer reports -1 when the duration is unknown, as with some streams, and this
        // clamps it to 0.
        return Math.max(player.getDuration(), 0);
    }

    /**
     * Buffered share as a whole fraction of the length: 1 once fully buffered, else 0.
     */
    public long getBufferPercentage() {
        return bufferPercent / 100;
    }

    public boolean isTokenInvalid() {
        return tokenInvalid;
    }

    public boolean isNoExternalPermission() {
        return noExternalPermission;
    }
}
