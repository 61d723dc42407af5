/*
 * Declares the presenter/view pair for video playback. IPlayerPresenter gives the screen control
 * of the player and lets it query the player. IPlayerView receives UI updates and playback
 * callbacks from the presenter. HSAPlayerManager implements the presenter and holds an IPlayerView
 * to report into.
 */
package com.jalvora.histor.ui.video;

import android.graphics.Point;

import java.util.ArrayList;

public class APlayerContract {
    /**
     * HSAPlayerManager implements this. Speed, audio track and subtitle choices travel as strings
     * and are written straight into player config keys.
     */
    interface IPlayerPresenter {
        void openVideo(String path);

        boolean isPlaying();

        boolean isPaused();

        boolean isInPlaybackState();

        int getCurrentPosition();

        int getDuration();

        String getResolution();

        String getNetSpeed();

        String getConfig(int key);

        void seekTo(int position);

        void start();

        void pause();

        void stop();

        int getVideoWidth();

        int getVideoHeight();

        void setSpeed(String speedValue);

        ArrayList<String> getAudioTrackList();

        void setAudioTrack(String trackIndex);

        ArrayList<String> getSubtitleList();

        void setInternalSubtitle(String id);

        void setExternalSubtitle(String path);

        int getCurrentState();

        void destroy();
    }

    /**
     * Of these, HSAPlayerManager calls only showLoading, showBlackBackground, hiddenLoading,
     * hiddenBlackBackground, onVideoPrepared, onVideoCompleted, onVideoBuffering,
     * onVideoStateChange, onSubtitleRefresh and onSeekCompleted.
     */
    interface IPlayerView {
        void setVolume(int volume, int maxVolume, boolean init);

        void setBrightness(float brightness, boolean init);

        int getVolume();

        int getMaxVolume();

        float getBrightness();

        Point getGestureRootWidthAndHeight();

        void hiddenBlackBackground();

        void showBlackBackground();

        /**
         * HSAPlayerManager.openVideo passes the localized loading text here, not a speed value.
         */
        void showLoading(String networkSpeed);

        void hiddenLoading();

        void onVideoPrepared();

        void onVideoCompleted(String path);

        /**
         * percent comes straight from the player's buffer callback, and networkSpeed arrives
         * already formatted, such as "2.5 KB/s".
         */
        void onVideoBuffering(int percent, String networkSpeed);

        boolean getScreenLockEnable();

        void setPosition(int position, boolean animation);

        void hiddenOverLayout();

        void showOverLayout();

        boolean isOverLayoutShowing();

        void showPauseView();

        void hiddenPauseView();

        /**
         * Receives the two state codes from the player's state-change callback unchanged, in the
         * order the player reports them.
         */
        void onVideoStateChange(int prevState, int currentState);

        void onSubtitleRefresh(String text);

        void hiddenSpeedOrTrack();

        boolean isSpeedOrTrackShowing();

        void onSubtitleSwitchClick(boolean open);

        void onAudioTrackClick(int index);

        void onInternalSubtitleSet(String track);

        void onExternalSubtitleSet(String path);

        void onGestureModeChange(int showState);

        void onSeekCompleted();

    }
}
