// Stand-in for APlayer (com.aplayer.APlayerAndroid), a native video player SDK not served here.
// It plays through Android's own MediaPlayer: open prepares the file or URL, play/pause/seek drive it,
// and the listeners hear what happens. States: 0 ready (nothing open), 1 opening, 3 paused,
// 4 playing, 6 closing. Play-complete codes: "0x0" the end was reached, "0x1" closed or broken off,
// "0x80000001" the media could not be opened. Configs: 31 how far the media is buffered (ms; a local
// file is whole), 104 playback speed, 105 download speed (always "0": nothing is measured), 402 audio
// tracks and 505 subtitle tracks (';'-separated), 403 picks an audio track; the others are kept as given.
package com.aplayer;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Map;

public class APlayerAndroid {

    private static final String TAG = "APlayerAndroid";
    private static final int STATE_READY = 0;
    private static final int STATE_OPENING = 1;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_PLAYING = 4;
    private static final int STATE_CLOSING = 6;
    private static final int CONFIG_BUFFERED_POSITION = 31;
    private static final int CONFIG_PLAY_SPEED = 104;
    private static final int CONFIG_DOWNLOAD_SPEED = 105;
    private static final int CONFIG_AUDIO_TRACK_LIST = 402;
    private static final int CONFIG_AUDIO_TRACK = 403;
    private static final int CONFIG_SUBTITLE_LIST = 505;

    private final Map<Integer, String> configs = new HashMap<Integer, String>();
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private int state = STATE_READY;
    private String url;
    private int bufferedPercent;
    private OnOpenSuccessListener onOpenSuccessListener;
    private OnFirstFrameRenderListener onFirstFrameRenderListener;
    private OnPlayCompleteListener onPlayCompleteListener;
    private OnBufferListener onBufferListener;
    private OnPlayStateChangeListener onPlayStateChangeListener;
    private OnShowSubtitleListener onShowSubtitleListener;
    private OnSeekCompleteListener onSeekCompleteListener;

    public APlayerAndroid() {
    }

    public int setView(SurfaceView view) {
        surfaceHolder = view == null ? null : view.getHolder();
        if (surfaceHolder == null) {
            return -1;
        }
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                }
            }
        });
        return 0;
    }

    public int setConfig(int configId, String value) {
        configs.put(configId, value);
        if (mediaPlayer == null || state == STATE_OPENING) {
            return 0;
        }
        try {
            if (configId == CONFIG_PLAY_SPEED && Build.VERSION.SDK_INT >= 23) {
                PlaybackParams params = mediaPlayer.getPlaybackParams().setSpeed(Float.parseFloat(value));
                mediaPlayer.setPlaybackParams(params);
            } else if (configId == CONFIG_AUDIO_TRACK) {
                int wanted = Integer.parseInt(value);
                MediaPlayer.TrackInfo[] tracks = mediaPlayer.getTrackInfo();
                int audio = 0;
                for (int i = 0; i < tracks.length; i++) {
                    if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO && audio++ == wanted) {
                        mediaPlayer.selectTrack(i);
                    }
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "config " + configId + "=" + value + " not applied", e);
            return -1;
        }
        return 0;
    }

    public String getConfig(int configId) {
        if (configId == CONFIG_DOWNLOAD_SPEED) {
            return "0";
        }
        if (configId == CONFIG_BUFFERED_POSITION) {
            return String.valueOf(playing() ? (int) ((long) mediaPlayer.getDuration() * bufferedPercent / 100) : 0);
        }
        if (configId == CONFIG_AUDIO_TRACK_LIST) {
            return trackList(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        }
        if (configId == CONFIG_SUBTITLE_LIST) {
            return trackList(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
        }
        String value = configs.get(configId);
        return value == null ? "" : value;
    }

    /** The tracks of this type as "index:language", ';'-separated. */
    private String trackList(int type) {
        StringBuilder list = new StringBuilder();
        if (mediaPlayer == null || state == STATE_OPENING || state == STATE_READY) {
            return "";
        }
        try {
            MediaPlayer.TrackInfo[] tracks = mediaPlayer.getTrackInfo();
            int n = 0;
            for (MediaPlayer.TrackInfo track : tracks) {
                if (track.getTrackType() == type) {
                    list.append(n++).append(':').append(track.getLanguage()).append(';');
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "no track info", e);
        }
        return list.toString();
    }

    public int open(String url) {
        if (state != STATE_READY || url == null) {
            return -1;
        }
        this.url = url;
        bufferedPercent = url.startsWith("http") ? 0 : 100;
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        setState(STATE_OPENING);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                setState(STATE_PAUSED);
                if (onOpenSuccessListener != null) {
                    onOpenSuccessListener.onOpenSuccess();
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && onFirstFrameRenderListener != null) {
                    onFirstFrameRenderListener.onFirstFrameRender();
                }
                return false;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferedPercent = percent;
                if (onBufferListener != null) {
                    onBufferListener.onBuffer(percent);
                }
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete();
                }
            }
        });
        player.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(MediaPlayer mp, android.media.TimedText text) {
                if (onShowSubtitleListener != null) {
                    onShowSubtitleListener.onShowSubtitle(text == null ? "" : text.getText());
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mediaPlayer && state != STATE_OPENING) {
                    finish("0x0");
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.w(TAG, "error " + what + "/" + extra + " playing " + APlayerAndroid.this.url);
                if (mp == mediaPlayer) {
                    finish(state == STATE_OPENING ? "0x80000001" : "0x1");
                }
                return true;
            }
        });
        try {
            if (surfaceHolder != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                player.setDisplay(surfaceHolder);
            }
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot open " + url, e);
            finish("0x80000001");
            return -1;
        }
        return 0;
    }

    public int close() {
        if (state == STATE_READY) {
            return -1;
        }
        finish("0x1");
        return 0;
    }

    public int play() {
        if (state != STATE_PAUSED) {
            return -1;
        }
        mediaPlayer.start();
        setState(STATE_PLAYING);
        return 0;
    }

    public int pause() {
        if (state != STATE_PLAYING) {
            return -1;
        }
        mediaPlayer.pause();
        setState(STATE_PAUSED);
        return 0;
    }

    public void destroy() {
        if (state != STATE_READY) {
            finish("0x1");
        }
        onOpenSuccessListener = null;
        onFirstFrameRenderListener = null;
        onPlayCompleteListener = null;
        onBufferListener = null;
        onPlayStateChangeListener = null;
        onShowSubtitleListener = null;
        onSeekCompleteListener = null;
    }

    public int getState() {
        return state;
    }

    public int getPosition() {
        return playing() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return playing() ? mediaPlayer.getDuration() : 0;
    }

    public int setPosition(int msec) {
        if (!playing()) {
            return -1;
        }
        mediaPlayer.seekTo(msec);
        return 0;
    }

    public int getVideoWidth() {
        return playing() ? mediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return playing() ? mediaPlayer.getVideoHeight() : 0;
    }

    /** Whether a media is open (paused or playing). */
    private boolean playing() {
        return mediaPlayer != null && (state == STATE_PAUSED || state == STATE_PLAYING);
    }

    /** Releases the media and reports the end with this code. */
    private void finish(String code) {
        setState(STATE_CLOSING);
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        if (player != null) {
            player.release();
        }
        setState(STATE_READY);
        if (onPlayCompleteListener != null) {
            onPlayCompleteListener.onPlayComplete(code);
        }
    }

    private void setState(int newState) {
        int previous = state;
        state = newState;
        if (previous != newState && onPlayStateChangeListener != null) {
            onPlayStateChangeListener.onPlayStateChange(newState, previous);
        }
    }

    public void setOnOpenSuccessListener(OnOpenSuccessListener l) {
        onOpenSuccessListener = l;
    }

    public void setOnFirstFrameRenderListener(OnFirstFrameRenderListener l) {
        onFirstFrameRenderListener = l;
    }

    public void setOnPlayCompleteListener(OnPlayCompleteListener l) {
        onPlayCompleteListener = l;
    }

    public void setOnBufferListener(OnBufferListener l) {
        onBufferListener = l;
    }

    public void setOnPlayStateChangeListener(OnPlayStateChangeListener l) {
        onPlayStateChangeListener = l;
    }

    public void setOnShowSubtitleListener(OnShowSubtitleListener l) {
        onShowSubtitleListener = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        onSeekCompleteListener = l;
    }

    public interface OnOpenSuccessListener {
        void onOpenSuccess();
    }

    public interface OnFirstFrameRenderListener {
        void onFirstFrameRender();
    }

    public interface OnPlayCompleteListener {
        void onPlayComplete(String playRet);
    }

    public interface OnBufferListener {
        void onBuffer(int progress);
    }

    public interface OnPlayStateChangeListener {
        void onPlayStateChange(int cur, int pre);
    }

    public interface OnShowSubtitleListener {
        void onShowSubtitle(String subtitle);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete();
    }
}
