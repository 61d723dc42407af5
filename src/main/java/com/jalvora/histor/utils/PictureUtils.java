/*
 * Writes bitmaps to JPEG files, and turns a decoded photo upright by reading the orientation tag
 * from its file.
 */
package com.jalvora.histor.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.socks.library.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saving thumbnails, and turning a decoded photo upright by its EXIF orientation.
 */
public class PictureUtils {

    /** Saves the bitmap as a JPEG dir/name; nothing for a null bitmap. */
    public static void saveImageToSD(Bitmap bitmap, String dir, String name) {
        if (bitmap == null) {
            return;
        }
        // A folder that could not be made shows up as the IOException from FileOutputStream below,
        // which is logged and swallowed.
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(folder, name));
            // Quality 90 out of 100; an existing file of that name is overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
        } catch (IOException e) {
            KLog.e("PictureUtils", "saveImageToSD: " + e.getMessage());
        } finally {
            // Closing in finally releases the file even when compress or flush failed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The bitmap rotated as the photo file's EXIF orientation says. */
    public static Bitmap reviewPicRotate(Bitmap bitmap, String path) {
        int degree = 0;
        try {
            // A file with no orientation tag reads as ORIENTATION_NORMAL, so degree stays 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three rotation values are mapped; any other tag value leaves degree 0, and
            // the bitmap comes back unchanged.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (IOException e) {
            // A file that cannot be read also gives the bitmap back unrotated.
            return bitmap;
        }
        if (degree == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Returns a new bitmap, with width and height swapped for 90 and 270; the input bitmap is
        // left as it is, and filtering smooths the rotated pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
