/*
 * Shows the original-size image at a URL in a SubsamplingScaleImageView and hides a loading
 * indicator once the image appears. In the background it fetches the unscaled file through Glide.
 * On the UI thread it decodes the file, rotates it with PictureUtils.reviewPicRotate based on the
 * file path, and sets it as a bitmap source. If there is no file or decoding fails, it falls back
 * to a normal Glide load into an ImageTarget. If that load fails too, it retries once with
 * newUrlPrefix replaced by oldUrlPrefix.
 */
package com.jalvora.histor.ui.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.subscaleview.ImageSource;
import com.jalvora.histor.subscaleview.SubsamplingScaleImageView;
import com.jalvora.histor.utils.PictureUtils;
import com.jalvora.histor.utils.SSIVUtil;

import java.io.File;

/**
 * 描述: 拿到原图缓存后旋转图片，展示图片
 */

public class ImageCacheAsyncTask extends AsyncTask<String, Void, File> {
    /**
     * Uses the application context; the context passed to the constructor is not stored.
     */
    private Context mContext = HSApplication.mContext;
    private ImageView imgLoading;
    private SubsamplingScaleImageView imageView;
    private String path;//路径

    private Bitmap bitmap;

    /**
     * Loaded in the constructor but never started in this class, only cleared and cancelled when
     * an image appears.
     */
    private Animation animation;
    /**
     * Prefixes swapped in the fallback URL when the first Glide load fails.
     */
    private String oldUrlPrefix, newUrlPrefix;

    public ImageCacheAsyncTask(Context context, SubsamplingScaleImageView imgBit, ImageView imgLoading, String path,
                               String oldUrlPrefix, String newUrlPrefix) {
        this.imageView = imgBit;
        this.imgLoading = imgLoading;
        this.path = path;
        animation = AnimationUtils.loadAnimation(mContext, R.anim.loading_rotate);
        this.oldUrlPrefix = oldUrlPrefix;
        this.newUrlPrefix = newUrlPrefix;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * 获取图片的缓存
     *
     * @param params
     * @return
     */
    @Override
    protected File doInBackground(String... params) {
        try {
            // SIZE_ORIGINAL downloads the file unscaled; get() blocks, which is allowed on this
            // background thread.
            return Glide.with(mContext).load(path).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);

        if (file != null) {
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    //回收上一次加载的大图
                    bitmap.recycle();
                    bitmap = null;
                    System.gc();
                }
            }
            try {
                // A null result or an OutOfMemoryError leaves bitmap null, which sends control to
                // the Glide fallback.
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                bitmap = null;
            }
            if (bitmap != null) {
                imgLoading.setVisibility(View.GONE);
                imgLoading.clearAnimation();
                animation.cancel();
                // The decoded bitmap is rotated from its file path before it is handed to the
                // view.
                imageView.setImage(ImageSource.bitmap(PictureUtils.reviewPicRotate(bitmap, file.getPath())));
            } else {
                loadImage();
            }
        } else {
            loadImage();
        }


    }

    private void loadImage() {
        // A transparent placeholder and dontAnimate keep the view blank until the image is ready;
        // HIGH priority puts this request ahead of lower-priority ones.
        Glide.with(mContext).load(path).dontAnimate().placeholder(R.color.transparent).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                // Every occurrence of newUrlPrefix is replaced, e.g. with newUrlPrefix "X/new" and
                // oldUrlPrefix "X/old", "X/new/f?path=p" becomes "X/old/f?path=p".
                final String retryPath = s.replace(newUrlPrefix, oldUrlPrefix);
                Glide.with(mContext).load(retryPath)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                                // If the retry also fails, the loading indicator stays visible.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                                imgLoading.setVisibility(View.GONE);
                                imgLoading.clearAnimation();
                                animation.cancel();
                                return false;
                            }
                        })
                        .into(new SSIVUtil.ImageTarget(imageView));
                // Returning true marks the first failure as handled, leaving the target to the
                // retry request.
                return true;
            }

            @Override
            public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                imgLoading.setVisibility(View.GONE);
                imgLoading.clearAnimation();
                animation.cancel();
                return false;
            }
        }).priority(Priority.HIGH).into(new SSIVUtil.ImageTarget(imageView));
    }
}
