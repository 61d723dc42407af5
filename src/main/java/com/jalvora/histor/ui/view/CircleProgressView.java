/*
 * setProgress and setStatus store their value and invalidate. onDraw then sizes the stroke from
 * the view, draws the full track, and draws the progress arc over it clockwise from the top.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度: a grey ring with an arc for the progress (0-100). The arc is blue while the task is
 * fine (setStatus(true)) and red when it failed (setStatus(false)).
 */
public class CircleProgressView extends View {
    private static final int COLOR_TRACK = 0xFFE0E0E0;
    private static final int COLOR_NORMAL = 0xFF51A3FF;
    private static final int COLOR_ERROR = 0xFFFF5A5A;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;
    private boolean mNormal = true;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: 150 draws as 100 and -5 as 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setStatus(boolean normal) {
        mNormal = normal;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the shorter side and at least 2 px: a 120 px view gets a 10
        // px stroke.
        float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 12f);
        mPaint.setStrokeWidth(stroke);
        // Insetting by half the stroke keeps the thick ring inside the view's bounds.
        mOval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        mPaint.setColor(COLOR_TRACK);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(mNormal ? COLOR_NORMAL : COLOR_ERROR);
        // The arc starts at -90 degrees, the top; progress 25 sweeps 90 degrees.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);
    }
}
