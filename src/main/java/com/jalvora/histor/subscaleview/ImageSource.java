/*
 * Describes one picture source for SubsamplingScaleImageView. Each of the four static factories
 * sets exactly one of uri, bitmap and resource. tilingDisabled and dimensions can then be chained
 * to adjust the source, and the view reads it back through the package-private getters. For a
 * bitmap source the size always comes from the bitmap itself.
 */
package com.jalvora.histor.subscaleview;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Where SubsamplingScaleImageView takes a picture from: a file path or URI, a drawable resource,
 * or a bitmap (cachedBitmap: one the caller keeps using). dimensions gives the picture's size
 * before it is decoded.
 */
public final class ImageSource {
    private final Uri uri;
    private final Bitmap bitmap;
    private final Integer resource;
    private final boolean cached;
    /**
     * Defaults to true. The view decodes a tiled source no larger than the screen's longer side,
     * and an untiled one up to its own texture limit.
     */
    private boolean tile = true;
    /**
     * Stays 0 for uri and resource sources until dimensions is called. The view treats 0 as
     * unknown and then takes the size from the decode.
     */
    private int sWidth;
    private int sHeight;

    private ImageSource(Uri uri, Bitmap bitmap, Integer resource, boolean cached) {
        this.uri = uri;
        this.bitmap = bitmap;
        this.resource = resource;
        this.cached = cached;
        if (bitmap != null) {
            sWidth = bitmap.getWidth();
            sHeight = bitmap.getHeight();
        }
    }

    /** A path ("/sdcard/a.jpg") or a URI ("file:///…", "content://…"). */
    public static ImageSource uri(String uri) {
        if (uri == null) {
            throw new NullPointerException("Uri must not be null");
        }
        if (!uri.contains("://")) {
            if (uri.startsWith("/")) {
                uri = uri.substring(1);
            }
            uri = "file:///" + uri;
        }
        return new ImageSource(Uri.parse(uri), null, null, false);
    }

    public static ImageSource resource(int resId) {
        return new ImageSource(null, null, resId, false);
    }

    public static ImageSource bitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("Bitmap must not be null");
        }
        return new ImageSource(null, bitmap, null, false);
    }

    public static ImageSource cachedBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("Bitmap must not be null");
        }
        return new ImageSource(null, bitmap, null, true);
    }

    /** Decode the picture whole instead of in tiles. */
    public ImageSource tilingDisabled() {
        tile = false;
        return this;
    }

    public ImageSource dimensions(int sWidth, int sHeight) {
        // Ignored for bitmap sources, whose size the constructor already took from the bitmap.
        if (bitmap == null) {
            this.sWidth = sWidth;
            this.sHeight = sHeight;
        }
        return this;
    }

    Uri getUri() {
        return uri;
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    Integer getResource() {
        return resource;
    }

    boolean isCached() {
        return cached;
    }

    boolean getTile() {
        return tile;
    }

    int getSWidth() {
        return sWidth;
    }

    int getSHeight() {
        return sHeight;
    }
}
