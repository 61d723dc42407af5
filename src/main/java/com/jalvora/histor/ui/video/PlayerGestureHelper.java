/*
 * Turns touch gestures on the player into seeking, volume and brightness changes, and tap actions.
 * The caller takes the two listeners from the getters and feeds them events. onDown records the
 * gesture area's size and arms firstTap. The first onScroll of a gesture then picks a mode from
 * its direction and start X and saves the starting value. Later scrolls compute a new value from
 * that saved start. curMode and endPosition stay set after the gesture ends, for the caller to
 * read or reset.
 */
package com.jalvora.histor.ui.video;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.socks.library.KLog;

public class PlayerGestureHelper {
    public static final int IDLE_MODE = 0;
    public static final int VOLUME_MODE = 1;
    public static final int BRIGHTNESS_MODE = 2;
    public static final int PROGRESS_MODE = 3;

    private int mWidth;
    private int mHeight;
    /**
     * Not cleared in onDown: a first scroll that is vertical and starts in the middle band (3/7 to
     * 4/7 of the width) keeps the previous mode.
     */
    private int curMode;
    private boolean firstTap = false;
    /**
     * Values saved on a gesture's first scroll; later scrolls adjust from them rather than from
     * the live player values.
     */
    private int curPosition;
    private int endPosition;
    private int curDuration;
    private float curBrightness;
    private int maxVolume;
    private int curVolume;

    private GestureDetector.OnGestureListener onGestureListener;
    private GestureDetector.OnDoubleTapListener onDoubleTapListener;
    private APlayerContract.IPlayerView playerView;
    private APlayerContract.IPlayerPresenter playerManager;

    public PlayerGestureHelper(APlayerContract.IPlayerView view, APlayerContract.IPlayerPresenter manager) {
        playerView = view;
        playerManager = manager;
        init();
    }

    private void init() {
        onGestureListener = new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                firstTap = true;
                KLog.d("YH", "OnGestureListener  pointerCount :  " + e.getPointerCount());
                Point widthAndHeight = playerView.getGestureRootWidthAndHeight();
                mWidth = widthAndHeight.x;
                mHeight = widthAndHeight.y;

                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (playerView.getScreenLockEnable()) {
                    // A locked screen consumes the scroll without acting.
                    return true;
                }
                if (e1 == null || e2 == null)
                    return false;
                // Despite the names, endX and endY come from the down event, so volume and
                // brightness follow the total drag since the touch began.
                float endX = e1.getX();
                float endY = e1.getY();
                float curY = e2.getY();
                if (firstTap) {
                    // A mostly horizontal first step chooses seeking wherever the finger starts.
                    if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                        curMode = PROGRESS_MODE;
                        curPosition = playerManager.getCurrentPosition();
                        endPosition = curPosition;
                        curDuration = playerManager.getDuration();
                    } else if (endX > mWidth * 4d / 7d) {
                        curMode = VOLUME_MODE;
                        maxVolume = playerView.getMaxVolume();
                        curVolume = playerView.getVolume();
                    } else if (endX < mWidth * 3d / 7d) {
                        curMode = BRIGHTNESS_MODE;
                        curBrightness = playerView.getBrightness();
                        // A stored brightness of 0 or less starts from 0.5, and one just above
                        // zero from 0.01.
                        if(curBrightness<=0) {
                            curBrightness = 0.5f;
                        }else if(curBrightness<0.01f){
                            curBrightness = 0.01f;
                        }
                    }
                    playerView.onGestureModeChange(curMode);
                    firstTap = false;
                }
                if (curMode == PROGRESS_MODE) {
                    float distance;
                    // A full-width swipe seeks 4 minutes on videos longer than a minute and 60 s
                    // otherwise. Example: width 1000 px, 10-minute video, a 10 px move right gives
                    // distanceX -10, distance -2400, so endPosition grows by 2400 ms.
                    if (curDuration > 60 * 1000) {
                        distance = distanceX / mWidth * (4 * 60 * 1000);
                    } else {
                        distance = distanceX / mWidth * (60 * 1000);
                    }
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        // The int cast truncates each step, and the result is clamped to
                        // 0..curDuration; the flag passed on tells whether the target is after the
                        // start.
                        endPosition = (int) (endPosition - distance);
                        if (endPosition > curDuration) {
                            endPosition = curDuration;
                        } else if (endPosition < 0) {
                            endPosition = 0;
                        }
                        playerView.showOverLayout();
                        playerView.setPosition(endPosition, endPosition > curPosition);
                    }
                } else if (curMode == VOLUME_MODE) {
                    if (Math.abs(distanceY) > Math.abs(distanceX)) {
                        // Example: height 1000 px, maxVolume 15, finger 200 px above its start
                        // gives 3 steps added to the saved volume before clamping to 0..maxVolume.
                        int volume = (int) ((endY - curY) / mHeight * maxVolume);
                        volume = curVolume + volume;
                        if (volume > maxVolume) {
                            volume = maxVolume;
                        } else if (volume < 0) {
                            volume = 0;
                        }
                        int current = volume * 100 / maxVolume;
                        playerView.setVolume(volume, current,true);
                    }
                } else if (curMode == BRIGHTNESS_MODE) {
                    if (Math.abs(distanceY) > Math.abs(distanceX)) {
                        // A drag over the full height changes brightness by 1.0; the result is
                        // clamped to 0.01..1.
                        float brightness = (endY - curY) / mHeight;
                        brightness = curBrightness + brightness;
                        if (brightness > 1f) {
                            brightness = 1f;
                        } else if(brightness < 0.01f){
                            brightness = 0.01f;
                        }
                        playerView.setBrightness(brightness,true);
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        };
        onDoubleTapListener = new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Closing the speed or track panel takes priority and works even when the screen
                // is locked.
                if (playerView.isSpeedOrTrackShowing()) {
                    playerView.hiddenSpeedOrTrack();
                    return true;
                }
                if (playerView.isOverLayoutShowing()) {
                    playerView.hiddenOverLayout();
                } else {
                    playerView.showOverLayout();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (playerView.getScreenLockEnable()) {
                    return true;
                }
                // When neither playing nor paused, a double tap does nothing.
                if (playerManager.isPlaying()) {
                    playerView.showPauseView();
                    playerManager.pause();
                } else if (playerManager.isPaused()) {
                    playerView.hiddenPauseView();
                    playerManager.start();
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        };
    }

    public int getCurMode() {
        return curMode;
    }

    public void setCurMode(int curMode) {
        this.curMode = curMode;
    }

    public GestureDetector.OnGestureListener getOnGestureListener() {
        return onGestureListener;
    }

    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return onDoubleTapListener;
    }

    public int getEndPosition() {
        return endPosition;
    }
}
