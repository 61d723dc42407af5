/*
 * Draws a percentage gauge: a grey 270° track with a coloured arc over it and the value as centred
 * text. setValue clamps the value and redraws; onDraw sizes everything from the view's smaller
 * side.
 */
package com.jalvora.histor.ui.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 仪表盘: a 270° gauge whose arc shows a percentage (CPU, memory …), with the value in the
 * middle. The arc turns orange above 60 and red above 85.
 */
public class CircleProgress extends View {
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    /**
     * Always 0–100 after setValue; starts at 0.
     */
    private int mValue;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(int value) {
        mValue = Math.max(0, Math.min(100, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Uses the smaller side, so a non-square view draws in its top-left square.
        float size = Math.min(getWidth(), getHeight());
        float stroke = Math.max(2, size / 12f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(stroke);
        // Inset by half the stroke so the thick line stays inside the view. A 240 px side gives
        // stroke 20 and an oval from 10 to 230.
        mOval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        mPaint.setColor(0xFFE6EAF2);
        canvas.drawArc(mOval, START_ANGLE, SWEEP_ANGLE, false, mPaint);
        // The limits are strict: 60 stays blue, 61 turns orange and 86 turns red.
        int color = mValue > 85 ? 0xFFFF5A5A : mValue > 60 ? 0xFFFFA031 : 0xFF51A3FF;
        mPaint.setColor(color);
        // The sweep is computed in float, so 50 gives 135° and 33 gives 89.1°. The arc starts at
        // 135°, lower left, and runs clockwise.
        canvas.drawArc(mOval, START_ANGLE, SWEEP_ANGLE * mValue / 100, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(size / 5);
        mPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // Offsetting by half of ascent plus descent centres the glyphs on the middle rather than
        // the baseline.
        canvas.drawText(mValue + "%", size / 2, size / 2 - (metrics.ascent + metrics.descent) / 2, mPaint);
    }
}
