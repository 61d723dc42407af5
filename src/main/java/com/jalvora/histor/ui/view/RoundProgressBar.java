/*
 * Draws a circular progress indicator sized to the smaller side of the view: a full ring as the
 * track, a clockwise arc from the top for the progress, and the percentage text in the centre.
 * setProgress clamps the value and asks for a redraw, and onDraw works out all the geometry again
 * each frame from the current size.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条: a ring filled clockwise by the progress (0-100) with the percentage in its middle.
 */
public class RoundProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Clamps to 0..100, so 150 draws as 100% and -5 draws as 0%.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The ring is a tenth of the side but never thinner than 2 px; a 200 px view gets a 20 px
        // ring.
        float stroke = Math.max(2, size / 10f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        // The oval is inset by half the stroke, so a stroke centred on its edge stays inside the
        // square at the view's top-left.
        mOval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        mPaint.setColor(0xFFDDE3EE);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(0xFF51A3FF);
        // Starts at -90 degrees, the top, and sweeps clockwise; 25% gives 360 * 25 / 100 = 90
        // degrees.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(size / 4);
        mPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent lowers the baseline
        // enough to centre the glyphs vertically; the text keeps the progress arc's color.
        canvas.drawText(mProgress + "%", size / 2, size / 2 - (metrics.ascent + metrics.descent) / 2, mPaint);
    }
}
