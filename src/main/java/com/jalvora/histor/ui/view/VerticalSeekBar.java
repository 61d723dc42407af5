/*
 * Draws and drives a stock SeekBar standing upright. Measuring and sizing pass swapped width and
 * height to the parent, and drawing rotates the canvas a quarter turn. Touch handling turns the
 * finger's Y into progress itself, so the listener is kept here to be called directly.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * 竖直拖动条 (volume): a SeekBar turned upright, bottom = 0 and top = max. A drag reports
 * onProgressChanged with fromUser true, like the horizontal one.
 */
public class VerticalSeekBar extends AppCompatSeekBar {
    /**
     * Held because onTouchEvent reports start, change and stop itself rather than through the
     * parent's touch handling.
     */
    private SeekBar.OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        mListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent lays out track and thumb along what it takes to be the width, so it is given
        // the height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured with the specs swapped, then the result is swapped back, so the bar's long side
        // ends up as the view's height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // After turning -90° and shifting by the height, the parent's left-to-right bar runs from
        // bottom to top inside the view.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-running the size pass places the thumb for the new progress in the rotated layout.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so the touch passes on to other views.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            // A press only starts tracking; the thumb moves on the first move or on release.
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int available = getHeight() - getPaddingTop() - getPaddingBottom();
                // Y is measured upward from the bottom padding. With height 200 and paddings of 10
                // and 10, available is 180. A touch at y 100 gives (200 - 10 - 100) / 180 = 0.5,
                // which with max 100 is progress 50. Touches above or below the track clamp to max
                // or 0.
                float fraction = available <= 0 ? 0 : (getHeight() - getPaddingBottom() - event.getY()) / available;
                int progress = Math.round(Math.max(0, Math.min(1, fraction)) * getMax());
                // Listeners hear of a change only when the rounded progress differs from the
                // current one.
                if (progress != getProgress()) {
                    super.setProgress(progress);
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                    if (mListener != null) {
                        mListener.onProgressChanged(this, progress, true);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setPressed(false);
                    if (mListener != null) {
                        mListener.onStopTrackingTouch(this);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
            default:
                break;
        }
        // Returns true so the view keeps receiving the rest of the gesture.
        return true;
    }
}
