package com.jalvora.histor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Picture pager that can be closed by dragging the picture vertically: the page follows the
 * finger and shrinks; released after more than a quarter of the pager's height it tells
 * IAnimClose, otherwise it springs back.
 */
public class BaseAnimCloseViewPager extends ViewPager {

    public interface IAnimClose {
        void onPictureRelease(View view);
    }

    private IAnimClose iAnimClose;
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

    /** The child that shows the current page. */
    private View getCurrentShowView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLeft() == getScrollX()) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mDraggingPicture = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - mDownY;
                if (!mDraggingPicture && ev.getPointerCount() == 1
                        && Math.abs(dy) > Math.abs(ev.getRawX() - mDownX) * 2 && Math.abs(dy) > 20) {
                    mDraggingPicture = true;
                }
                if (mDraggingPicture) {
                    View view = getCurrentShowView();
                    if (view != null) {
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
                    View view = getCurrentShowView();
                    if (view != null) {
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
