/*
 * All the work happens in onTouchEvent. A down event records the finger's raw position, and move
 * events decide whether a vertical picture drag has begun and then move and scale currentShowView.
 * An up or cancel event either reports the release or animates the view back. During a picture
 * drag the events are consumed and never reach ViewPager, so no paging happens at the same time.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Picture pager that can be closed by dragging the picture vertically: the shown picture
 * (setCurrentShowView) follows the finger and shrinks; released after more than a quarter of the
 * pager's height it tells IAnimClose, otherwise it springs back. setBack(false) turns this off.
 */
public class BaseAnimCloseViewPager extends ViewPager {

    public interface IAnimClose {
        /**
         * The listener receives the dragged view still moved and scaled; nothing here resets it,
         * so the listener continues from that state.
         */
        void onPictureRelease(View view);
    }

    private IAnimClose iAnimClose;
    private View currentShowView;
    private boolean canBack = true;
    private boolean newMotionEvent;
    /**
     * Raw screen coordinates are stored, so the drag distance does not change while the picture
     * itself moves.
     */
    private float mDownX;
    private float mDownY;
    private boolean mDraggingPicture;

    public BaseAnimCloseViewPager(Context context) {
        super(context);
    }

    public BaseAnimCloseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIAnimClose(IAnimClose iAnimClose) {
        this.iAnimClose = iAnimClose;
    }

    /** The picture view of the page now shown; it is the one that moves while dragged. */
    public void setCurrentShowView(View currentShowView) {
        this.currentShowView = currentShowView;
    }

    /** Whether dragging the picture may close the viewer. */
    public void setBack(boolean canBack) {
        this.canBack = canBack;
    }

    /**
     * After the page changed under a finger, the next touch event starts a new drag from where
     * the finger is, instead of continuing the one that began on the old page.
     */
    public void setNewMotionEvent(boolean newMotionEvent) {
        this.newMotionEvent = newMotionEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canBack) {
            return super.onTouchEvent(ev);
        }
        // The first non-down event after setNewMotionEvent(true) resets the start point and the
        // drag state, just as a down event would.
        if (newMotionEvent && ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            newMotionEvent = false;
            mDownX = ev.getRawX();
            mDownY = ev.getRawY();
            mDraggingPicture = false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                newMotionEvent = false;
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mDraggingPicture = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - mDownY;
                // A drag starts only with one finger, when vertical travel is over 20 px and more
                // than twice the horizontal travel: dy 30 with dx 10 starts one, dy 30 with dx 16
                // does not.
                if (!mDraggingPicture && ev.getPointerCount() == 1
                        && Math.abs(dy) > Math.abs(ev.getRawX() - mDownX) * 2 && Math.abs(dy) > 20) {
                    mDraggingPicture = true;
                }
                if (mDraggingPicture) {
                    View view = currentShowView;
                    if (view != null) {
                        // The picture shrinks with distance relative to the pager height, down to
                        // half size: with height 2000, dy 500 gives 0.75 and dy 1000 or more gives
                        // 0.5. Math.max(1, ...) avoids dividing by 0 before layout.
                        float scale = Math.max(0.5f, 1 - Math.abs(dy) / Math.max(1, getHeight()));
                        view.setTranslationY(dy);
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDraggingPicture) {
                    mDraggingPicture = false;
                    View view = currentShowView;
                    if (view != null) {
                        // If released more than a quarter of the height away (500 px for height
                        // 2000), the listener is told. Without a listener, or below that distance,
                        // the view springs back in 200 ms.
                        if (Math.abs(ev.getRawY() - mDownY) > getHeight() / 4f && iAnimClose != null) {
                            iAnimClose.onPictureRelease(view);
                        } else {
                            view.animate().translationY(0).scaleX(1).scaleY(1).setDuration(200).start();
                        }
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
