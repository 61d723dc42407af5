/*
 * Draws a progress background: the whole bounds in white, then a light-blue strip from the left
 * edge whose width is the set percentage of the bounds. setCurrentValue clamps the value and asks
 * for a redraw.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Row background that shows a running job's progress: white, with the part done (0-100) tinted
 * from the left.
 */
public class CustomHorDrawable extends Drawable {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mCurrentValue;

    public CustomHorDrawable(Context context) {
    }

    public void setCurrentValue(float currentValue) {
        // Clamped to 0-100, e.g. 130 becomes 100 and -5 becomes 0, so the strip never leaves the
        // bounds.
        mCurrentValue = Math.max(0, Math.min(100, currentValue));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawRect(bounds, mPaint);
        mPaint.setColor(0xFFE3F0FF);
        // Strip width is width * value / 100; e.g. bounds 300 px wide at value 40 give a strip
        // ending 120 px right of bounds.left.
        canvas.drawRect(bounds.left, bounds.top, bounds.left + bounds.width() * mCurrentValue / 100f,
                bounds.bottom, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
