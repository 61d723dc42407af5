/*
 * Builds an implicit crop intent for the source photo and starts it. Both files are passed as
 * content URIs from this app's FileProvider, with read and write grants. The cropper writes a
 * square JPEG to the target file, and an Activity caller gets the outcome in onActivityResult
 * under requestCode.
 */
package com.jalvora.histor.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Asks a cropping app to cut a square from a photo (an album cover); the result is written to
 * the target file and the screen hears of it under requestCode.
 */
public class PhotoUtils {

    /**
     * Side in pixels of the square the cropper is asked for, sent as both outputX and outputY.
     */
    private static final int OUTPUT_SIZE = 300;

    public static void photoZoom(Context context, File source, File target, int requestCode) {
        // The cropper only writes the file, so its folder must exist first.
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        // The authority must match the provider in the manifest, and the file must lie under that
        // provider's paths, or getUriForFile throws IllegalArgumentException.
        Uri input = FileProvider.getUriForFile(context, "com.jalvora.histor.fileProvider", source);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(input, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", OUTPUT_SIZE);
        intent.putExtra("outputY", OUTPUT_SIZE);
        intent.putExtra("scale", true);
        // With return-data false the image comes back only in the output file, not as a bitmap in
        // the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        Uri output = FileProvider.getUriForFile(context, "com.jalvora.histor.fileProvider", target);
        intent.putExtra("output", output);
        // Putting the output URI in the clip data makes the grant flags cover it too, so the
        // cropper may write there.
        intent.setClipData(ClipData.newRawUri("output", output));
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // A non-Activity context needs NEW_TASK to start an activity, and no result comes back
            // from it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
