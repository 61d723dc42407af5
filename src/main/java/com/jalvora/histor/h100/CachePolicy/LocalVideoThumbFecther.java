/*
 * Gives Glide a JPEG stream of a local video's opening frame. loadData takes a frame near time
 * zero from the item's file path with a MediaMetadataRetriever, compresses it to an in-memory
 * JPEG, and keeps the stream so that cleanup can close it. getId gives Glide the file path as the
 * identity of the data. The retriever is created with the fetcher and released after the first
 * extraction attempt.
 */
package com.jalvora.histor.h100.CachePolicy;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import androidx.annotation.RequiresApi;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.jalvora.histor.bean.HSFileItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class LocalVideoThumbFecther implements DataFetcher<InputStream> {

    private HSFileItem hsFileItem;
    private InputStream inputStream;
    private boolean isCancelled = false;
    private MediaMetadataRetriever retriever;

    public LocalVideoThumbFecther(HSFileItem hsFileItem) {
        retriever = new MediaMetadataRetriever();
        this.hsFileItem = hsFileItem;

    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        inputStream = generateVideoThumb(hsFileItem);
        return inputStream;
    }

    @Override
    public void cleanup() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                inputStream = null;
            }
        }
    }

    @Override
    public String getId() {
        if (hsFileItem != null) {
            return hsFileItem.getFilePath();
        } else return null;
    }

    @Override
    public void cancel() {
        isCancelled = true;
    }

    @RequiresApi(api = 10)
    private InputStream generateVideoThumb(HSFileItem item) {
        File file;
        try {
            file = new File(item.getFilePath());
            retriever.setDataSource(file.getAbsolutePath());
            // Any failure here, including a null frame reaching compress, is caught, so the method
            // returns whatever inputStream already held, which is null on a first call.
            Bitmap bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Quality 10 keeps the in-memory thumbnail small at the cost of image detail.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 10, byteArrayOutputStream);
            inputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return inputStream;
    }
}
