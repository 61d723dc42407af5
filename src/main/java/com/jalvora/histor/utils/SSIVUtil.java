/*
 * Connects Glide loads and activity transitions to SubsamplingScaleImageView. The three
 * SimpleTarget classes take a GIF, a cached file or a loaded drawable and push it into the view as
 * an ImageSource; the file and drawable targets post a FailImgPath event on failure.
 * ChangeSSIVScaleType records source and view sizes and animates the view's draw matrix through
 * MATRIX_PROPERTY toward the size held in the static viewWidth and viewHeight. The static valid
 * flag picks the style: when true the matrix, bounds and transform transitions animate and MyFade
 * returns nothing; when false only MyFade animates.
 */
package com.jalvora.histor.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatArrayEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.transition.ChangeBounds;
import android.transition.ChangeTransform;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jalvora.histor.R;
import com.jalvora.histor.subscaleview.ImageSource;
import com.jalvora.histor.subscaleview.SubsamplingScaleImageView;
import com.jalvora.histor.ui.activities.HSImageDetailActivity;
import com.socks.library.KLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class SSIVUtil {
    /**
     * Shows an animated GIF in a SubsamplingScaleImageView by re-sending the GIF's current frame
     * as a bitmap on every tick of an endless animator.
     */
    public static class GifTarget extends SimpleTarget<GifDrawable> {
        private SubsamplingScaleImageView imageView;
        /**
         * Shared by every GifTarget, so loading a new GIF cancels the ticks of the previous one.
         */
        public static ValueAnimator animator;
        public GifTarget(SubsamplingScaleImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onResourceReady(final GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
            final ImageView viewer = new ImageView(imageView.getContext());
            ((ViewGroup) imageView.getParent()).addView(viewer, new ViewGroup.LayoutParams(1,1));
            viewer.setVisibility(View.VISIBLE);
            viewer.setImageDrawable(resource);
            resource.start();
            // Cancel must come before the field is reassigned, because the old cancel listener
            // works on the static field: it strips its listeners, sets it to null and removes the
            // old helper view.
            if (animator != null) animator.cancel();
            // The 0 to 20 values are not read by the listener; the animator only serves as an
            // endless per-frame tick.
            animator = ValueAnimator.ofInt(0, 20).setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            // The first frame is shown at once so the view has an image before the first tick.
            imageView.setImage(ImageSource.cachedBitmap(resource.getFirstFrame()).tilingDisabled());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Bitmap bitmap = HSPicConvertUtil.drawable2Bitmap(resource);
                    imageView.setImage(ImageSource.cachedBitmap(bitmap).tilingDisabled());
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    animator.removeAllUpdateListeners();
                    animator.removeAllListeners();
                    animator = null;
                    ViewGroup parent = (ViewGroup) viewer.getParent();
                    if (parent != null) parent.removeView(viewer);
                }

            });
            animator.start();
        }
    }

    public static class FileTarget extends SimpleTarget<File> {
        SubsamplingScaleImageView liv;
        private File placeHolder;
        protected String model;

        public FileTarget(SubsamplingScaleImageView liv) {
            this(liv, null, null);
        }

        public FileTarget(SubsamplingScaleImageView liv, String model) {
            this(liv, null, model);
        }

        public FileTarget(SubsamplingScaleImageView liv, File placeHolder, String model) {
            this.liv = liv;
            this.placeHolder = placeHolder;
            this.model = model;
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            liv.setImage(ImageSource.resource(R.mipmap.pic_fail_def));
            if (this.model != null) {
                // Keeps the text after "path=": "x?path=/a.jpg" gives "/a.jpg"; without "path=",
                // indexOf is -1 and the substring starts at index 4.
                String path = model.substring(model.indexOf("path=") + 5);
                HSImageDetailActivity.FailImgPath imgPath = new HSImageDetailActivity.FailImgPath(path);
                EventBus.getDefault().post(imgPath);
            }

        }

        @Override
        public void onLoadStarted(Drawable placeholder) {
            // Only a file placeholder is decoded and shown while loading; the Drawable Glide
            // passes in is not used.
            if (placeHolder != null) {
                liv.setImage(ImageSource.cachedBitmap(BitmapFactory.decodeFile(placeHolder.getAbsolutePath())));
            }
        }

        @Override
        public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
            ImageSource imageSource = ImageSource.uri(resource.getAbsolutePath());
            Drawable placeHolderDrawable = null;
            // When the downloaded file decodes as a Drawable and a placeholder file exists, the
            // source gets the decoded intrinsic size and the placeholder is passed as the preview;
            // otherwise the file is shown alone.
            if ((placeHolderDrawable = Drawable.createFromPath(resource.getAbsolutePath())) != null && placeHolder != null) {
                imageSource.dimensions(placeHolderDrawable.getIntrinsicWidth(), placeHolderDrawable.getIntrinsicHeight());
                liv.setImage(imageSource, ImageSource.uri(placeHolder.getAbsolutePath()));
            } else {
                liv.setImage(imageSource);
            }

        }

    }

    public static class ImageTarget extends SimpleTarget<GlideDrawable> {
        final SubsamplingScaleImageView liv;
        private Drawable placeHolder;
        private String model;
        public ImageTarget(SubsamplingScaleImageView liv) {
            this(liv, null, null);
        }

        public ImageTarget(SubsamplingScaleImageView liv, Drawable placeHolder) {
            this(liv, placeHolder, null);
        }

        public ImageTarget(SubsamplingScaleImageView liv, String model) {
            this(liv, null, model);
        }

        public ImageTarget(SubsamplingScaleImageView liv, Drawable placeHolder, String model) {
            this.liv = liv;
            this.placeHolder = placeHolder;
            this.model = model;

        }

        @Override
        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {

            // Converts the loaded drawable to a bitmap before handing it to the view.
            Bitmap bitmap = HSPicConvertUtil.drawable2Bitmap(resource);
            liv.setImage(ImageSource.bitmap(bitmap));
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {

            // A null error drawable leaves the current image in place; the failure event is still
            // posted when a model was given.
            if (errorDrawable != null) {
                Bitmap bitmap = HSPicConvertUtil.drawable2Bitmap(errorDrawable);
                liv.setImage(ImageSource.bitmap(bitmap));
            }
            if (this.model != null) {
                String path = model.substring(model.indexOf("path=") + 5);
                HSImageDetailActivity.FailImgPath imgPath = new HSImageDetailActivity.FailImgPath(path);
                EventBus.getDefault().post(imgPath);
            }

        }

    }
    /**
     * Exposes the SSIV draw matrix as nine floats so ObjectAnimator can interpolate matrices
     * element by element; get requires getDrawMatrix to be non-null.
     */
    private static Property<SubsamplingScaleImageView, float[]> MATRIX_PROPERTY = new Property<SubsamplingScaleImageView,float[]>(
            float[].class,
            "matrix") {

        @Override
        public void set(SubsamplingScaleImageView object, float[] value) {
            Matrix matrix = new Matrix();
            matrix.setValues(value);
            object.setDrawMatrix(matrix);
            object.invalidate();
            KLog.e("ssiv",matrix);
        }

        @Override
        public float[] get(SubsamplingScaleImageView object) {
            float[] values = new float[9];
            Matrix matrix = object.getDrawMatrix();
            matrix.getValues(values);
            return values;
        }
    };
    public static class ChangeSSIVScaleType extends Transition {
        public static final String VIEW_WIDTH = "VIEW_WIDTH";
        public static final String VIEW_HEIGHT = "VIEW_HEIGHT";
        public static final String DRAWABLE_HEIGHT = "DRAWABLE_HEIGHT";
        public static final String DRAWABLE_WIDTH = "DRAWABLE_WIDTH";
        public static final String VIEW_SCALE = "VIEW_SCALE";

        public ChangeSSIVScaleType() {
            addTarget(R.id.touch_image);
        }

        @Override
        public void captureStartValues(TransitionValues transitionValues) {
            captureMatrix(transitionValues);
        }

        @Override
        public void captureEndValues(TransitionValues transitionValues) {
            captureMatrix(transitionValues);
        }

        private void captureMatrix(TransitionValues transitionValues) {
            View view = transitionValues.view;
            if (!(view instanceof SubsamplingScaleImageView)) return;
            SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) view;
            Map<String, Object> values = transitionValues.values;
            // At any rotation other than 0 or 180 the source width and height are swapped so the
            // stored sizes match the image as displayed.
            if (imageView.getRequiredRotation() == 0 || imageView.getRequiredRotation() == 180) {
                values.put(DRAWABLE_HEIGHT, (float) imageView.getSHeight());
                values.put(DRAWABLE_WIDTH, (float) imageView.getSWidth());
            } else {
                values.put(DRAWABLE_HEIGHT, (float) imageView.getSWidth());
                values.put(DRAWABLE_WIDTH, (float) imageView.getSHeight());
            }
            // View sizes include the current scale, so a view 400 wide at scaleX 0.5 is stored as
            // 200.
            values.put(VIEW_HEIGHT, imageView.getHeight() * imageView.getScaleY());
            values.put(VIEW_WIDTH, imageView.getWidth() * imageView.getScaleX());
            values.put(VIEW_SCALE, imageView.getScaleX());

        }

        @Override
        public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
            if (startValues == null || endValues == null) {
                return null;
            }
            // No animator when either capture is missing or valid is false; only the start values
            // are read below.
            if (!SSIVUtil.valid) return null;
            Matrix matrix = new Matrix();
            float dwidth = (float) startValues.values.get(DRAWABLE_WIDTH);
            float dheight = (float) startValues.values.get(DRAWABLE_HEIGHT);
            float vwidth = (float) startValues.values.get(VIEW_WIDTH);
            float vheight = (float) startValues.values.get(VIEW_HEIGHT);
            float vscale = (float) startValues.values.get(VIEW_SCALE);
            float scale;
            float dx = 0, dy = 0;
            // 从当前显示尺寸缩放到目标视图尺寸，并平移使图片居中
            if (dwidth > dheight) {
                // Wider source: scale so the displayed height, vwidth*dheight/dwidth, becomes
                // viewHeight, and shift left to centre; with dwidth 2000, dheight 1000, vwidth
                // 500, vscale 1 and viewWidth = viewHeight = 300, scale is 300/250 = 1.2 and dx is
                // -300*1*0.5 = -150.
                scale = viewHeight / (vwidth * dheight / dwidth);
                dx = -viewWidth * (dwidth / dheight - 1) * 0.5f / vscale;
            } else {
                // Taller or square source: match viewWidth and shift up; with dwidth 1000, dheight
                // 2000, vwidth 500, vscale 1 and viewWidth = viewHeight = 400, scale is 0.8 and dy
                // is -400*1*0.5 = -200, while a square source gives dy 0.
                scale = viewWidth / vwidth;
                dy = -viewHeight * (dheight / dwidth - 1) * 0.5f / vscale;
            }
            matrix.setScale(scale, scale);
            matrix.postTranslate(Math.round(dx), Math.round(dy));
            float[] float1to9 = new float[9];
            matrix.getValues(float1to9);
            // Animates the draw matrix from identity to the computed matrix; the evaluator reuses
            // the given nine-element array for each interpolated value.
            Animator animator = ObjectAnimator.ofObject((SubsamplingScaleImageView) endValues.view, MATRIX_PROPERTY, new FloatArrayEvaluator(new float[9]), new float[][]{{1, 0, 0, 0, 1, 0, 0, 0, 1},float1to9});
            return animator;
        }
    }

    /**
     * Depth-first search that is true if any descendant leaf can scroll in the deltaY direction,
     * negative meaning up as in View.canScrollVertically; nested groups are searched the same way,
     * and finally v itself is asked.
     */
    public static boolean canScrollVertically(View v, int deltaY) {
        if(v instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) v;
            for (int i=0; i< viewGroup.getChildCount(); i++) {
                View childView =viewGroup.getChildAt(i);
                if(childView instanceof ViewGroup) {
                    if (canScrollVertically(childView, deltaY)) {
                        return true;
                    }
                } else if(childView.canScrollVertically(deltaY) ){
                    return true;
                }
            }
        }
        return v.canScrollVertically(deltaY);
    }

    public static class MyChangeBounds extends ChangeBounds {
        @Override
        public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
            // Bounds and transform changes animate only while valid is true; otherwise this
            // transition contributes nothing.
            if (SSIVUtil.valid) {
                Animator a = super.createAnimator(sceneRoot, startValues, endValues);
                return a;
            }
            return null;
        }
    }
    public static class MyChangeTransform extends ChangeTransform{
        @Override
        public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
            if (SSIVUtil.valid) {
                Animator a = super.createAnimator(sceneRoot, startValues, endValues);
                return a;
            }
            return null;
        }
    }
    /**
     * Fades a view in from alpha 0 to 1 only when valid is false, the opposite case from the other
     * transitions; it records no values of its own.
     */
    public static class MyFade extends Transition {

        @Override
        public void captureStartValues(TransitionValues transitionValues) {

        }

        @Override
        public void captureEndValues(TransitionValues transitionValues) {

        }

        @Override
        public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
            if (SSIVUtil.valid || endValues == null) return null;
            Animator a = ObjectAnimator.ofFloat(endValues.view, "alpha", new float[] {0.0f, 1.0f});

            return a;
        }
    }

    /**
     * SubsamplingScaleImageView不对外提供Bitmap获取方式
     * 反射获取SubsamplingScaleImageView bitmap对象
     * */
    public static Bitmap getBitmap(SubsamplingScaleImageView subsamplingScaleImageView){
        try {
            // getDeclaredField looks only at the exact runtime class, so an instance of a subclass
            // does not find the field and null is returned, as on any access failure.
            final Field field = subsamplingScaleImageView.getClass().getDeclaredField("bitmap");
            field.setAccessible(true);
            return  (Bitmap) field.get(subsamplingScaleImageView);
        } catch ( NoSuchFieldException e ) {
            e.printStackTrace();
        } catch ( IllegalAccessException e ) {
            e.printStackTrace();
        }
        return null;
    }


   /**
    * Read by ChangeSSIVScaleType.createAnimator as the size the image should end at; nothing in
    * this class assigns them.
    */
   public static int viewWidth;
   public static int viewHeight;
   public static int drawableWidth;
   public static int drawableHeight;
   /**
    * Chooses between the matrix, bounds and transform transitions (true) and MyFade (false).
    */
   public static boolean valid;
}
