/*
 * Keeps one bitmap and its source size, rotation, zoom and pan as shared state. Each frame it
 * draws the bitmap through a matrix built from them, unless a matrix was set from outside.
 * setImage resets zoom and pan, bumps loadId and queues work on one decoder thread shared by every
 * instance. deliver decodes there and posts the result back to the main thread, where showBitmap
 * swaps it in. Touch events feed the scale and gesture detectors, whose callbacks change zoom and
 * pan through setZoom and clampPan.
 */
package com.jalvora.histor.subscaleview;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.socks.library.KLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Zoomable picture view. The picture is decoded off the main thread, sampled down to what the
 * screen can show (ImageSource.tilingDisabled decodes it as large as a texture allows, for deep
 * zoom), turned by its EXIF orientation, and fitted into the view. Pinch and double tap zoom up to
 * MAX_SCALE times the fitted size, a drag pans the zoomed picture, and a single tap is a click.
 * While a preview source is given it is shown until the full picture is decoded.
 */
public class SubsamplingScaleImageView extends View {
    public static final int ORIENTATION_USE_EXIF = -1;
    public static final int ORIENTATION_0 = 0;
    public static final int ORIENTATION_90 = 90;
    public static final int ORIENTATION_180 = 180;
    public static final int ORIENTATION_270 = 270;

    private static final String TAG = "SubsamplingScaleImageView";
    /**
     * Zoom is clamped to the range 1 to MAX_SCALE, and a double tap jumps to half of it, 2.
     */
    private static final float MAX_SCALE = 4f;
    /**
     * Longest side, in px, that an untiled source is sampled down to.
     */
    private static final int MAX_TEXTURE = 4096;
    /**
     * One thread for every instance, so decodes run one after another in the order setImage queued
     * them.
     */
    private static final ExecutorService DECODER = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    /** The picture on screen; read by SSIVUtil. */
    private Bitmap bitmap;
    /**
     * When true, the bitmap belongs to the caller and is never recycled here when it is replaced.
     */
    private boolean bitmapIsCached;
    /**
     * A shown preview may be replaced by a later preview or by the full picture. Once a full
     * picture is shown, late previews are dropped.
     */
    private boolean bitmapIsPreview;
    private int orientation = ORIENTATION_0;
    /** Rotation of the picture on screen, from the orientation setting or EXIF. */
    private int rotation;
    private int sWidth;
    private int sHeight;
    /** Zoom relative to the fitted size (1 = fitted) and pan of the picture centre, in px. */
    private float zoom = 1f;
    private float panX;
    private float panY;
    private Matrix drawMatrix;
    /**
     * Incremented by each setImage. Decodes carry the value they started with and are dropped once
     * it no longer matches.
     */
    private int loadId;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (bitmap == null) {
                    return false;
                }
                // The 1.01 threshold leaves room for float error after pinching back to fitted.
                // Above it the tap zooms out to fitted, centred; otherwise it zooms to 2 around
                // the tapped point.
                if (zoom > 1.01f) {
                    setZoom(1f, getWidth() / 2f, getHeight() / 2f);
                } else {
                    setZoom(MAX_SCALE / 2, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At fitted size the picture has no room to pan, and returning false leaves the
                // drag unhandled.
                if (zoom <= 1.01f) {
                    return false;
                }
                // distanceX is the previous position minus the new one, so subtracting it moves
                // the picture with the finger.
                panX -= distanceX;
                panY -= distanceY;
                clampPan();
                invalidate();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is relative to the previous event, so multiplying builds up the
                // whole pinch. setZoom clamps the product.
                setZoom(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /** ORIENTATION_0/90/180/270, or ORIENTATION_USE_EXIF to read it from the file. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        // With ORIENTATION_USE_EXIF the rotation stays as it was until a decode reads the file's
        // EXIF.
        if (orientation != ORIENTATION_USE_EXIF) {
            rotation = orientation;
        }
        invalidate();
    }

    public void setImage(ImageSource imageSource) {
        setImage(imageSource, null);
    }

    /** Shows previewSource (if any) while imageSource is decoded. */
    public void setImage(final ImageSource imageSource, final ImageSource previewSource) {
        // Bumping loadId first makes any decode still queued or posted for an earlier image drop
        // its result.
        final int id = ++loadId;
        drawMatrix = null;
        zoom = 1f;
        panX = 0;
        panY = 0;
        sWidth = imageSource.getSWidth();
        sHeight = imageSource.getSHeight();
        // A bitmap source needs no decoding and is shown at once with the current rotation.
        // Returning here skips both the preview and the decoder.
        if (imageSource.getBitmap() != null) {
            showBitmap(imageSource.getBitmap(), imageSource.isCached(), false, rotation);
            return;
        }
        if (previewSource != null && previewSource.getBitmap() != null) {
            showBitmap(previewSource.getBitmap(), previewSource.isCached(), true, rotation);
        }
        final Context context = getContext();
        // The screen's longer side in px is the size a tiled decode samples down to; for example,
        // 2340 on a 1080 × 2340 display.
        final int reqSize = Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        DECODER.execute(new Runnable() {
            @Override
            public void run() {
                // Decoded before the full picture on the same thread, so it can show first. Bitmap
                // previews were already shown above.
                if (previewSource != null && previewSource.getBitmap() == null) {
                    deliver(id, context, previewSource, reqSize, true);
                }
                deliver(id, context, imageSource, imageSource.getTile() ? reqSize : MAX_TEXTURE, false);
            }
        });
    }

    /** Decodes a source on the decoder thread and shows it, unless a newer image was set. */
    private void deliver(final int id, Context context, ImageSource source, int maxSize, final boolean preview) {
        // Skips the decode entirely when a newer setImage came while this one was queued.
        if (id != loadId) {
            return;
        }
        try {
            final int[] size = new int[2];
            final Bitmap decoded = decode(context, source, maxSize, size);
            // Read on the decoder thread because it opens the file. A fixed orientation setting is
            // used as it stands.
            final int exifRotation = orientation == ORIENTATION_USE_EXIF ? readExifRotation(source.getUri()) : orientation;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, since a newer image or the full picture
                    // may have arrived during the decode. A null decode leaves the previous
                    // picture on screen.
                    if (id != loadId || decoded == null || (preview && bitmap != null && !bitmapIsPreview)) {
                        return;
                    }
                    // A full picture always sets the source size from the bounds. A preview only
                    // fills it when nothing else gave it, so a preview's smaller size never hides
                    // the real one.
                    if (!preview || sWidth == 0) {
                        sWidth = size[0];
                        sHeight = size[1];
                    }
                    showBitmap(decoded, false, preview, exifRotation);
                }
            });
        } catch (Exception | OutOfMemoryError e) {
            KLog.e(TAG, "decode failed: " + e);
        }
    }

    private void showBitmap(Bitmap newBitmap, boolean cached, boolean preview, int newRotation) {
        // The old bitmap is recycled only when a different bitmap replaces it and it does not
        // belong to the caller.
        if (bitmap != null && bitmap != newBitmap && !bitmapIsCached) {
            bitmap.recycle();
        }
        bitmap = newBitmap;
        bitmapIsCached = cached;
        bitmapIsPreview = preview;
        rotation = newRotation;
        // Falls back to the bitmap's own size when no size is known yet. A full cached bitmap
        // always supplies its size.
        if (sWidth == 0 || !preview && cached) {
            sWidth = newBitmap.getWidth();
            sHeight = newBitmap.getHeight();
        }
        invalidate();
    }

    private static Bitmap decode(Context context, ImageSource source, int maxSize, int[] outSize) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the header, to learn the full size without allocating pixels.
        bounds.inJustDecodeBounds = true;
        if (source.getResource() != null) {
            BitmapFactory.decodeResource(context.getResources(), source.getResource(), bounds);
        } else {
            InputStream in = open(context, source.getUri());
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }
        }
        outSize[0] = bounds.outWidth;
        outSize[1] = bounds.outHeight;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits. For example, 6000 px against a
        // maxSize of 2340 tries 6000 and 3000, then stops at inSampleSize 4, giving 1500.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > maxSize) {
            options.inSampleSize *= 2;
        }
        if (source.getResource() != null) {
            return BitmapFactory.decodeResource(context.getResources(), source.getResource(), options);
        }
        // The stream is opened a second time because the bounds pass has already consumed the
        // first one.
        InputStream in = open(context, source.getUri());
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        // File URIs are opened directly by path; every other scheme goes through the
        // ContentResolver.
        InputStream in = ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                ? new java.io.FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }

    private static int readExifRotation(Uri uri) {
        // EXIF is only read from file URIs. Content URIs and resources are treated as unrotated.
        if (uri == null || !ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return ORIENTATION_0;
        }
        try {
            int exif = new ExifInterface(uri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Mirrored and transposed EXIF values fall to the default and are shown unrotated.
            switch (exif) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return ORIENTATION_90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return ORIENTATION_180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return ORIENTATION_270;
                default:
                    return ORIENTATION_0;
            }
        } catch (IOException e) {
            return ORIENTATION_0;
        }
    }

    /** Width of the picture's source, before sampling and rotation. */
    public int getSWidth() {
        return sWidth;
    }

    public int getSHeight() {
        return sHeight;
    }

    /** The rotation applied to the picture: 0, 90, 180 or 270. */
    public int getRequiredRotation() {
        return rotation;
    }

    /** True while the picture is shown at its fitted size. */
    public boolean isOriginalScale() {
        // Uses the same 1.01 tolerance as the gesture checks.
        return zoom <= 1.01f;
    }

    /** Replaces the matrix the picture is drawn with until the next gesture or picture. */
    public void setDrawMatrix(Matrix matrix) {
        drawMatrix = matrix;
    }

    public Matrix getDrawMatrix() {
        // Returns a copy of an outside matrix, so callers cannot change what is drawn. Otherwise a
        // fresh matrix is built from zoom and pan.
        return drawMatrix != null ? new Matrix(drawMatrix) : computeMatrix();
    }

    private float fitScale() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return 1f;
        }
        // At 90 or 270 degrees the bitmap's width and height swap on screen. For example, a 4000 ×
        // 3000 bitmap rotated 90 in a 1080 × 1920 view fits at min(1080/3000, 1920/4000) = 0.36.
        boolean sideways = rotation == ORIENTATION_90 || rotation == ORIENTATION_270;
        float w = sideways ? bitmap.getHeight() : bitmap.getWidth();
        float h = sideways ? bitmap.getWidth() : bitmap.getHeight();
        return Math.min(getWidth() / w, getHeight() / h);
    }

    private Matrix computeMatrix() {
        Matrix matrix = new Matrix();
        if (bitmap == null) {
            return matrix;
        }
        float scale = fitScale() * zoom;
        // The order matters: centre the bitmap on the origin, rotate it about its middle, scale
        // it, then move its middle to the view centre plus pan.
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postRotate(rotation);
        matrix.postScale(scale, scale);
        matrix.postTranslate(getWidth() / 2f + panX, getHeight() / 2f + panY);
        return matrix;
    }

    /** Size of the picture on screen at the current zoom: {width, height}. */
    private float[] shownSize() {
        boolean sideways = rotation == ORIENTATION_90 || rotation == ORIENTATION_270;
        float scale = fitScale() * zoom;
        float w = (sideways ? bitmap.getHeight() : bitmap.getWidth()) * scale;
        float h = (sideways ? bitmap.getWidth() : bitmap.getHeight()) * scale;
        return new float[]{w, h};
    }

    private void setZoom(float newZoom, float focusX, float focusY) {
        // Clamped first, so factor is the real change. When a limit is already reached, factor is
        // 1 and the pan is left unchanged.
        newZoom = Math.max(1f, Math.min(MAX_SCALE, newZoom));
        float factor = newZoom / zoom;
        // keep the point under the focus where it is
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The focus point's offset from the picture centre scales by factor. For example, zooming
        // from 1 to 2 with the focus 100 px right of centre and no pan gives panX = (0 - 100) × 2
        // + 100 = -100, so that point stays under the finger.
        panX = (panX + cx - focusX) * factor - cx + focusX;
        panY = (panY + cy - focusY) * factor - cy + focusY;
        zoom = newZoom;
        // Any matrix set from outside is dropped, so the new zoom is what gets drawn.
        drawMatrix = null;
        clampPan();
        invalidate();
    }

    private void clampPan() {
        if (bitmap == null) {
            panX = panY = 0;
            return;
        }
        float[] size = shownSize();
        // The centre may move at most half of the overflow each way. A picture no larger than the
        // view stays centred.
        float maxX = Math.max(0, (size[0] - getWidth()) / 2);
        float maxY = Math.max(0, (size[1] - getHeight()) / 2);
        panX = Math.max(-maxX, Math.min(maxX, panX));
        panY = Math.max(-maxY, Math.min(maxY, panY));
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (bitmap == null || isOriginalScale()) {
            return false;
        }
        float maxX = Math.max(0, (shownSize()[0] - getWidth()) / 2);
        // A negative direction asks whether more picture lies to the left, which holds while panX
        // is still below maxX. The 0.5 px margin absorbs float leftovers.
        return direction < 0 ? panX < maxX - 0.5f : panX > -maxX + 0.5f;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (bitmap == null || isOriginalScale()) {
            return false;
        }
        float maxY = Math.max(0, (shownSize()[1] - getHeight()) / 2);
        return direction < 0 ? panY < maxY - 0.5f : panY > -maxY + 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Keeps parents from taking the touch during a pinch or while a zoomed picture is dragged.
        // The lock is released on up or cancel.
        if (event.getPointerCount() > 1 || !isOriginalScale()) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Always consumed, so the detectors see the whole gesture from its down event.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new view size changes the fitted scale, so the pan is clamped again.
        clampPan();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(bitmap, getDrawMatrix(), bitmapPaint);
    }
}
