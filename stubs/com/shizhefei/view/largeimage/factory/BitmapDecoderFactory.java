// Stand-in for LargeImageView's BitmapDecoderFactory (com.shizhefei.view.largeimage.factory), not served here:
// a source of a large image, decoded down to about the size it is shown at.
package com.shizhefei.view.largeimage.factory;

import android.graphics.Bitmap;

/**
 * The library's factory supplies a BitmapRegionDecoder instead of a decoded bitmap.
 */
public interface BitmapDecoderFactory {

    /** The image, subsampled so that it is not much bigger than reqWidth x reqHeight; null if it can't be read. */
    Bitmap decode(int reqWidth, int reqHeight);
}
