/*
 * Decodes parts of one image: init takes a Context and Uri and returns a Point, decodeRegion
 * returns a Bitmap for a source Rect at a sample size, and isReady and recycle manage the decoder.
 */
package com.jalvora.histor.subscaleview.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import androidx.annotation.NonNull;

public interface ImageRegionDecoder {

    @NonNull
    Point init(Context context, @NonNull Uri uri) throws Exception;

    @NonNull
    Bitmap decodeRegion(@NonNull Rect sRect, int sampleSize);

    boolean isReady();

    void recycle();
}
