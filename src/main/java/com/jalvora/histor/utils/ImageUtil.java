/*
 * Saves a bitmap as a PNG in the share folder under the external cache and returns that file. It
 * returns null when the bitmap is null or writing fails.
 */
package com.jalvora.histor.utils;

import android.graphics.Bitmap;

import com.jalvora.histor.filesmodel.HSApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a made-up picture (a QR code card) to a file that can be shared.
 */
public class ImageUtil {

    /** The bitmap as a PNG in the app's share cache, or null when it could not be written. */
    public static File bitMap2File(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(HSApplication.getContext().getExternalCacheDir(), "share");
        dir.mkdirs();
        // The millisecond timestamp gives each call its own file name, so earlier shared images
        // are not overwritten.
        File file = new File(dir, "qrcode_" + System.currentTimeMillis() + ".png");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
