/*
 * Connects Glide image loading to LargeImageView. Three Glide targets put a loaded drawable, an
 * animated GIF or an image file into the view, helped by two static utilities. ImageTarget shows
 * small images directly and streams large ones to a region decoder. FileTarget always decodes from
 * the file. GifTarget keeps the view redrawing with an endless ValueAnimator, which checks through
 * the reflective getDrawable helper that the view still holds its GIF. ImageTarget and FileTarget
 * report a failed load by posting the path part of their model string on the default EventBus.
 */
package com.jalvora.histor.utils;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.ui.activities.HSImageDetailActivity;
import com.shizhefei.view.largeimage.LargeImageView;
import com.shizhefei.view.largeimage.factory.FileBitmapDecoderFactory;
import com.shizhefei.view.largeimage.factory.InputStreamBitmapDecoderFactory;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

public class HSLargeImageUtil {

    public static final String TAG = "HSLargeImageUtil";

    /**
     * Reads the private mDrawable field of the view by reflection; falls back to a translucent drawable.
     */
    public static Drawable getDrawable(LargeImageView largeImageView) {
        Drawable ret = null;
        try {
            Class<?> targetClass = largeImageView.getClass();
            // getDeclaredField searches only the runtime class itself, not its superclasses. So
            // for a subclass of LargeImageView this throws NoSuchFieldException and the
            // translucent fallback is returned.
            Field field = targetClass.getDeclaredField("mDrawable");
            field.setAccessible(true);
            ret = (Drawable) field.get(largeImageView);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            ret = HSApplication.getContext().getResources().getDrawable(R.drawable.translucent);
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
            ret = HSApplication.getContext().getResources().getDrawable(R.drawable.translucent);
        }
        return ret;
    }

    /**
     * Depth-first search that returns true as soon as any descendant can scroll in the given
     * direction (negative for up, positive for down, as in View.canScrollVertically). Nested
     * groups recurse, so a scrollable grandchild counts. If no descendant can scroll, or v is not
     * a ViewGroup, the result is v's own answer.
     */
    public static boolean canScrollVertically(View v, int derictial) {
        boolean ret = false;
        if (v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;
            for (int i = 0; i < (viewGroup).getChildCount(); i++) {
                View view = viewGroup.getChildAt(i);
                if (view instanceof ViewGroup) {
                    // The recursive call ends by asking the child group itself, so a scrollable
                    // container whose children cannot scroll still returns true here.
                    if (canScrollVertically(view, derictial)) {
                        ret = true;
                        return ret;
                    }
                } else {
                    if (view.canScrollVertically(derictial)) {
                        ret = true;
                        return ret;
                    }
                }
            }
        }
        ret = v.canScrollVertically(derictial);
        return ret;
    }

    /**
     * Glide target for a decoded drawable. placeHolder goes to the view along with a large image's
     * stream decoder, and model, when set, supplies the path reported on failure. Constructors
     * leave unset fields null, which turns those features off.
     */
    public static class ImageTarget extends SimpleTarget<GlideDrawable> {
        final LargeImageView liv;
        private Drawable placeHolder;
        private String model;

        public ImageTarget(LargeImageView liv) {
            this.liv = liv;
        }

        public ImageTarget(LargeImageView liv,Drawable placeHolder) {
            this.liv = liv;
            this.placeHolder = placeHolder;
        }

        public ImageTarget(LargeImageView liv, String model) {
            this.liv = liv;
            this.model = model;
        }

        public ImageTarget(LargeImageView liv,Drawable placeHolder, String model) {
            this.liv = liv;
            this.placeHolder = placeHolder;
            this.model = model;
        }

        @Override
        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
            DisplayMetrics dm = HSApplication.getContext().getResources().getDisplayMetrics();
            // Both sides are pixel counts. A 1080x1920 screen holds 2,073,600 pixels, so a
            // 4000x3000 picture (12,000,000) takes the stream branch, while an image of equal or
            // smaller area is set directly.
            long screenPix = dm.widthPixels * dm.heightPixels;
            long pictureSize = resource.getIntrinsicHeight() * resource.getIntrinsicWidth();
            // Images larger than the screen are decoded region by region from a stream
            if (screenPix>=pictureSize) {
                liv.setImage(resource);
            }else {
                // HSPicConvertUtil turns the already decoded drawable back into a stream, which is
                // what InputStreamBitmapDecoderFactory takes; placeHolder, possibly null, is
                // passed with it.
                InputStream is = HSPicConvertUtil.drawable2InputStream(resource);
                liv.setImage(new InputStreamBitmapDecoderFactory(is), placeHolder);
            }
        }

        @Override
        public void onLoadStarted(Drawable placeholder) {
            // A null placeholder leaves whatever the view already shows in place instead of
            // clearing it.
            if (placeholder != null) {
                liv.setImage(placeholder);
            }
        }

        @Override
        public void onLoadFailed(Exception e, Drawable drawable) {
            if (drawable != null)
                liv.setImage(drawable);
            if (model != null) {
                // The reported path is everything after the first "path=" in model. For a model
                // ending in "path=/sdcard/a.jpg" the event carries "/sdcard/a.jpg" to FailImgPath
                // subscribers.
                HSImageDetailActivity.FailImgPath failImgPath = new HSImageDetailActivity.FailImgPath(model.substring(model.indexOf("path=") + 5));
                EventBus.getDefault().post(failImgPath);
            }
        }
    }

    /**
     * Glide target for animated GIFs. The GIF animates itself once started; the ValueAnimator held
     * here only forces the view to redraw, and the target keeps at most one such animator.
     */
    public static class GifTarget extends SimpleTarget<GifDrawable> {
        private LargeImageView imageView;
        private ValueAnimator valueAnimator;


        public GifTarget(LargeImageView imageView) {
            this.imageView = imageView;
            // Ties redrawing to window attachment. Detaching cancels the animator but keeps the
            // reference, so a later reattach finds it not started and starts it again.
            imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (valueAnimator != null && !valueAnimator.isStarted()) {
                        valueAnimator.start();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (valueAnimator != null) {
                        valueAnimator.cancel();
                    }
                }
            });
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
            // Clearing or destroying the target cancels and drops the animator, so it stops
            // invalidating a view that no longer shows this GIF.
            stopAnimator();
        }

        @Override
        public void onDestroy() {
            stopAnimator();
        }

        private void stopAnimator() {
            if (valueAnimator != null) {
                valueAnimator.cancel();
                valueAnimator = null;
            }
        }

        @Override
        public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
            imageView.setImage(resource);
            resource.start();
            // Keeps redrawing the view so the GIF frames are shown
            stopAnimator();
            final GifDrawable gif = resource;
            // Only the update callbacks matter, not the values 0 to 20. With INFINITE repeat, the
            // one-second cycle restarts until something cancels it.
            valueAnimator = ValueAnimator.ofInt(0, 20).setDuration(1000);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame reads the view's drawable again by reflection. Once the view
                    // holds a different drawable, or the helper returns its translucent fallback,
                    // the loop cancels itself.
                    if (getDrawable(imageView) != gif) {
                        animation.cancel();
                        return;
                    }
                    imageView.invalidate();
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Glide target for an image file, which is always handed to the view as a file-backed region
     * decoder. model is protected, so subclasses can read it.
     */
    public static class FileTarget extends SimpleTarget<File> {
        private LargeImageView liv;
        private Drawable placeHolder;
        protected String model;


        public FileTarget(LargeImageView liv, Drawable placeHolder, String model) {
            this.liv = liv;
            this.placeHolder = placeHolder;
            this.model = model;
        }

        @Override
        public void onLoadStarted(Drawable drawable) {
            if (drawable != null)
                liv.setImage(drawable);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            // A fixed pic_fail_def mipmap is shown in place of the errorDrawable argument. The
            // path after "path=" in model is then posted, as in ImageTarget.
            liv.setImage(HSApplication.getContext().getResources().getDrawable(R.mipmap.pic_fail_def));
            if (model != null) {
                HSImageDetailActivity.FailImgPath failImgPath = new HSImageDetailActivity.FailImgPath(model.substring(model.indexOf("path=") + 5));
                EventBus.getDefault().post(failImgPath);
            }
        }

        @Override
        public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
            // EXIF reading sits in a guard that also catches StackOverflowError, so a malformed
            // file only logs a trace and still reaches setImage below.
            try {
                ExifInterface exifInterface = new ExifInterface(resource.getAbsolutePath());
                String time = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            } catch (Exception | StackOverflowError e) {
                e.printStackTrace();
            }
            // Unlike ImageTarget there is no size check: every file goes through
            // FileBitmapDecoderFactory, with placeHolder passed alongside.
            liv.setImage(new FileBitmapDecoderFactory(resource), placeHolder);
        }

    }

}
