/*
 * Rounds a bitmap's corners for Glide. The source is drawn through a BitmapShader as a rounded
 * rectangle onto a same-size bitmap taken from Glide's pool or newly created. Square patches are
 * then redrawn over every corner the CornerType leaves sharp. The result goes back to Glide as a
 * pooled resource.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Glide transformation that rounds the corners of a picture with the given radius (px): all four,
 * or only the one the CornerType names (the outer corner of a cell in a picture grid).
 */
public class RoundCornersTransformation implements Transformation<Bitmap> {

    public enum CornerType {
        ALL, LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM
    }

    private final BitmapPool mBitmapPool;
    private final int mRadius;
    private final CornerType mCornerType;

    public RoundCornersTransformation(Context context, int radius, CornerType cornerType) {
        // The pool comes from the Glide instance and supplies and later takes back the output
        // bitmaps.
        mBitmapPool = Glide.get(context).getBitmapPool();
        mRadius = radius;
        mCornerType = cornerType;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int width = source.getWidth();
        int height = source.getHeight();
        // A pooled bitmap of this exact size is reused when available; null means a new one is
        // allocated.
        Bitmap bitmap = mBitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The output has the source's size, so the shader maps source pixels one to one.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Only pixels inside the rounded rectangle are painted, so corners left out of it stay
        // empty.
        canvas.drawRoundRect(new RectF(0, 0, width, height), mRadius, mRadius, paint);
        // Square off the corners that stay sharp.
        float r = mRadius;
        // ALL skips all four patches, and LEFT_TOP keeps only the top-left round. With r 16 on
        // 200×100, the patches are (184,0)-(200,16), (0,84)-(16,100) and (184,84)-(200,100).
        if (mCornerType != CornerType.LEFT_TOP && mCornerType != CornerType.ALL) {
            canvas.drawRect(0, 0, r, r, paint);
        }
        if (mCornerType != CornerType.RIGHT_TOP && mCornerType != CornerType.ALL) {
            canvas.drawRect(width - r, 0, width, r, paint);
        }
        if (mCornerType != CornerType.LEFT_BOTTOM && mCornerType != CornerType.ALL) {
            canvas.drawRect(0, height - r, r, height, paint);
        }
        if (mCornerType != CornerType.RIGHT_BOTTOM && mCornerType != CornerType.ALL) {
            canvas.drawRect(width - r, height - r, width, height, paint);
        }
        // Wrapped with the pool so Glide can return the bitmap to it when the resource is
        // released.
        return BitmapResource.obtain(bitmap, mBitmapPool);
    }

    @Override
    public String getId() {
        // The id includes the radius and corner type, so Glide's cache keeps differently rounded
        // results apart.
        return "RoundCornersTransformation(radius=" + mRadius + ", cornerType=" + mCornerType.name() + ")";
    }
}
