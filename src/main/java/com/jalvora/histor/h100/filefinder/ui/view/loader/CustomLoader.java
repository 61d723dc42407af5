/*
 * Three-dot loading indicator that animates with no animator object. Each onDraw derives the dot
 * radii from the wall clock and, while the view is visible, schedules the next frame, so it
 * redraws continuously until hidden.
 */
package com.jalvora.histor.h100.filefinder.ui.view.loader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载动画: three dots that grow and shrink in turn while the view is visible.
 */
public class CustomLoader extends View {
    private static final long PERIOD_MS = 900;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomLoader(Context context) {
        this(context, null);
    }

    public CustomLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF51A3FF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / 3f;
        float maxRadius = Math.min(step, getHeight()) / 3f;
        long time = System.currentTimeMillis() % PERIOD_MS;
        for (int i = 0; i < 3; i++) {
            // Dots are a third of the 900 ms cycle apart. The radius swings between 0.2 and 1.0 of
            // maxRadius: at phase π/2 the sine is 1 and the dot has its full maxRadius.
            double phase = 2 * Math.PI * (time / (double) PERIOD_MS - i / 3.0);
            float radius = (float) (maxRadius * (0.6 + 0.4 * Math.sin(phase)));
            canvas.drawCircle(step * i + step / 2, getHeight() / 2f, radius, mPaint);
        }
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
