// Stand-in for LargeImageView (com.shizhefei.view.largeimage), not served here.
// Shows the drawable it is given, fitted into the view and centred; an image from a decoder factory is
// decoded off the main thread to about the view's size, with the default drawable shown meanwhile.
package com.shizhefei.view.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.shizhefei.view.largeimage.factory.BitmapDecoderFactory;

public class LargeImageView extends View {

    private Drawable mDrawable;
    private BitmapDecoderFactory pendingFactory;

    public LargeImageView(Context context) {
        super(context);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LargeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImage(Drawable drawable) {
        pendingFactory = null;
        show(drawable);
    }

    public void setImage(final BitmapDecoderFactory factory, Drawable defaultDrawable) {
        pendingFactory = factory;
        show(defaultDrawable);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int width = getWidth() > 0 ? getWidth() : metrics.widthPixels;
        final int height = getHeight() > 0 ? getHeight() : metrics.heightPixels;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The whole image is decoded once, subsampled to the view's size, and cannot be
                // zoomed or panned. The library decodes the visible tiles at full detail and lets
                // the user zoom and pan.
                final Bitmap bitmap = factory.decode(width, height);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A later setImage call wins over this decode.
                        if (bitmap != null && pendingFactory == factory) {
                            pendingFactory = null;
                            show(new BitmapDrawable(getResources(), bitmap));
                        }
                    }
                });
            }
        }, "LargeImageView-decode").start();
    }

    private void show(Drawable drawable) {
        if (mDrawable != null) {
            mDrawable.setCallback(null);
        }
        mDrawable = drawable;
        if (drawable != null) {
            // Lets animated drawables (GIFs) redraw this view.
            drawable.setCallback(this);
        }
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = mDrawable;
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        int imageWidth = drawable.getIntrinsicWidth();
        int imageHeight = drawable.getIntrinsicHeight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (imageWidth <= 0 || imageHeight <= 0) {
            drawable.setBounds(left, top, left + viewWidth, top + viewHeight);
        } else {
            float scale = Math.min(viewWidth / (float) imageWidth, viewHeight / (float) imageHeight);
            int width = Math.round(imageWidth * scale);
            int height = Math.round(imageHeight * scale);
            left += (viewWidth - width) / 2;
            top += (viewHeight - height) / 2;
            drawable.setBounds(left, top, left + width, top + height);
        }
        drawable.draw(canvas);
    }
}
