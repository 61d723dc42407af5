/*
 * Draws an animated check mark. check() runs a 0→1 animator over 800 ms, stores each value in
 * mFraction and redraws. onDraw spends the first half of that range sweeping the circle and the
 * second half tracing the tick. When the animator ends, the fraction is forced to 1 so the final
 * frame is complete, and the listener is called if the host context implements OnViewDrawFinished.
 */
package com.jalvora.histor.h100.filefinder.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

/**
 * 完成对勾: check() draws a circle and then a tick stroke by stroke; when the drawing is complete
 * the listener is told.
 */
public class CheckView extends View {

    public interface OnViewDrawFinished {
        void viewDrawFinished();
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mDrawn = new Path();
    /**
     * Set only when setOnViewDrawFinished receives a context that implements the interface.
     * Otherwise it stays null and the end of the animation calls nothing.
     */
    private OnViewDrawFinished mListener;
    private float mFraction;

    public CheckView(Context context) {
        this(context, null);
    }

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(0xFF51A3FF);
    }

    /** The context (the screen) is the listener. */
    public void setOnViewDrawFinished(Context context) {
        if (context instanceof OnViewDrawFinished) {
            mListener = (OnViewDrawFinished) context;
        }
    }

    public void check() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins the fraction to exactly 1 so the last frame shows the whole circle and
                // tick, whatever value the final update delivered.
                mFraction = 1;
                invalidate();
                if (mListener != null) {
                    mListener.viewDrawFinished();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The stroke scales with the view: a 64 px view gets 4 px, and it is never under 2. The
        // radius of 32 − 4 = 28 leaves the stroke's outer edge at 30, inside the bounds.
        float stroke = Math.max(2, size / 16);
        mPaint.setStrokeWidth(stroke);
        float r = size / 2 - stroke;
        // first half: the circle, second half: the tick
        canvas.drawArc(size / 2 - r, size / 2 - r, size / 2 + r, size / 2 + r, -90,
                360 * Math.min(1, mFraction * 2), false, mPaint);
        if (mFraction > 0.5f) {
            Path tick = new Path();
            tick.moveTo(size * 0.28f, size * 0.52f);
            tick.lineTo(size * 0.44f, size * 0.68f);
            tick.lineTo(size * 0.74f, size * 0.36f);
            PathMeasure measure = new PathMeasure(tick, false);
            mDrawn.reset();
            // At fraction 0.75 the segment is (0.75 − 0.5) × 2 = half the tick's length. mDrawn is
            // reset first because getSegment adds to the destination path, so earlier frames'
            // segments would otherwise pile up.
            measure.getSegment(0, measure.getLength() * (mFraction - 0.5f) * 2, mDrawn, true);
            canvas.drawPath(mDrawn, mPaint);
        }
    }
}
