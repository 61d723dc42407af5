/*
 * Draws a pill-shaped progress bar: a grey rounded track over the whole view, then a blue rounded
 * fill from the left for the clamped 0-100 progress. setProgress stores the value and triggers
 * onDraw.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向进度条: a rounded bar filled from the left by the progress (0-100).
 */
public class CustomHorProgressbar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mProgress;

    public CustomHorProgressbar(Context context) {
        this(context, null);
    }

    public CustomHorProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Clamped to 0-100, so out-of-range values draw an empty or a full bar.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height as corner radius makes both ends semicircles.
        float radius = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        mPaint.setColor(0xFFE6EAF2);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // Only the right edge moves, reusing the track rectangle; e.g. width 200 px at progress 25
        // gives a fill 50 px wide.
        mRect.right = getWidth() * mProgress / 100f;
        mPaint.setColor(0xFF51A3FF);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }
}
