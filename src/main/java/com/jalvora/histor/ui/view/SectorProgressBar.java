/*
 * Draws a pie-style progress indicator in the square at the view's top-left: a full disc as the
 * background and, over it, a wedge from the top whose angle follows the progress. setProgress
 * clamps the value and asks for a redraw.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扇形进度: a translucent disc whose filled sector grows clockwise with the progress (0-100).
 */
public class SectorProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public SectorProgressBar(Context context) {
        this(context, null);
    }

    public SectorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Clamps to 0..100 before the angle is worked out.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        mOval.set(0, 0, size, size);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x66000000);
        canvas.drawOval(mOval, mPaint);
        mPaint.setColor(0xCCFFFFFF);
        // With useCenter true the arc is closed through the centre, which makes a wedge; 50%
        // sweeps 180 degrees clockwise from -90, the top.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, true, mPaint);
    }
}
