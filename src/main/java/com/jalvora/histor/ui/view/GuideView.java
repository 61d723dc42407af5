/*
 * Shows a full-screen, non-cancelable dialog that dims everything except an oval cut around a
 * target view, with an optional hint view beside the oval. The Builder gathers target, hint, side
 * and padding, and create() calls the private constructor. The constructor reads the target's
 * screen position and size once, so the target must already be laid out. The overlay is a
 * FrameLayout that paints the dim colour and then erases the oval, and the hint is added to it
 * with margins computed from the oval. Callers must dismiss the dialog themselves.
 */
package com.jalvora.histor.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 引导层: dims the whole screen except an oval around the target view, and shows a hint view
 * next to it. Built with GuideView.Builder once the target has been laid out.
 */
public class GuideView extends Dialog {
    /** Where the hint goes, relative to the target. */
    public static final int DIRECTION_LEFT = 10;
    public static final int DIRECTION_RIGHT = 20;
    public static final int DIRECTION_TOP = 30;
    public static final int DIRECTION_BOTTOM = 40;

    private GuideView(Context context, final View target, View hintView, int direction, int ovalPadding) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        int[] location = new int[2];
        // Screen coordinates are used directly as positions inside the full-screen layer, which
        // lines up when the layer's top-left is the screen's top-left.
        target.getLocationOnScreen(location);
        // The oval's bounds are the target's rectangle grown by ovalPadding on each side; e.g. a
        // 100x50 view at (40, 300) with padding 10 gives left 30, top 290, right 150, bottom 360.
        final RectF oval = new RectF(location[0] - ovalPadding, location[1] - ovalPadding,
                location[0] + target.getWidth() + ovalPadding, location[1] + target.getHeight() + ovalPadding);
        FrameLayout layer = new FrameLayout(context) {
            private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

            {
                // FrameLayout skips onDraw by default; this makes the override run.
                setWillNotDraw(false);
                // A software layer gives the view its own buffer, so CLEAR erases only the dim
                // colour just drawn there and leaves a see-through hole.
                setLayerType(LAYER_TYPE_SOFTWARE, null);
                clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }

            @Override
            protected void onDraw(Canvas canvas) {
                // Alpha 0xB0 is 176 of 255, roughly 69% black over the screen.
                canvas.drawColor(Color.argb(0xB0, 0, 0, 0));
                canvas.drawOval(oval, clear);
            }
        };
        if (hintView != null) {
            // Detached first because a view that has a parent cannot be added again.
            if (hintView.getParent() != null) {
                ((ViewGroup) hintView.getParent()).removeView(hintView);
            }
            // The hint keeps its own layout size when it has one; otherwise it wraps its content.
            ViewGroup.LayoutParams given = hintView.getLayoutParams();
            int height = given != null ? given.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    given != null ? given.width : ViewGroup.LayoutParams.WRAP_CONTENT, height);
            switch (direction) {
                case DIRECTION_TOP:
                    int hintHeight = height;
                    // Placing the hint above the oval needs its height, so a wrap-content hint is
                    // measured up front, within its fixed width or at most the screen width.
                    if (hintHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                        hintView.measure(params.width > 0
                                        ? View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY)
                                        : View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        hintHeight = hintView.getMeasuredHeight();
                    }
                    // The hint's bottom meets the oval's top, clamped at the screen top, and a
                    // MATCH_PARENT height (-1) counts as 0; e.g. oval.top 500 and height 120 give
                    // margin 380, while height 600 gives 0.
                    params.topMargin = (int) Math.max(0, oval.top - Math.max(hintHeight, 0));
                    break;
                case DIRECTION_BOTTOM:
                    // The hint's top starts at the oval's bottom edge; its left stays at 0.
                    params.topMargin = (int) oval.bottom;
                    break;
                case DIRECTION_LEFT:
                    params.topMargin = (int) oval.top;
                    // The right margin is the distance from the oval's left edge to the screen's
                    // right edge, e.g. 1080 - 700 = 380 px.
                    params.rightMargin = (int) (context.getResources().getDisplayMetrics().widthPixels - oval.left);
                    break;
                // DIRECTION_RIGHT and any unknown value land here: the top is aligned with the
                // oval and the left edge sits at the oval's right side.
                default:
                    params.topMargin = (int) oval.top;
                    params.leftMargin = (int) oval.right;
                    break;
            }
            layer.addView(hintView, params);
        }
        setContentView(layer);
        // Not cancelable, so the back key does not close the guide.
        setCancelable(false);
    }

    /**
     * Screen density, for turning dp values such as the oval padding into pixels.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static class Builder {
        private Context context;
        private View targetView;
        private View hintView;
        /**
         * Bottom unless set otherwise.
         */
        private int direction = DIRECTION_BOTTOM;
        /**
         * In pixels; 0 makes the oval fit the target's bounds exactly.
         */
        private int ovalPadding;

        public Builder(Context context) {
            this.context = context;
        }

        /** The target is looked up in the activity the builder was made with. */
        public Builder setTargetView(int viewId) {
            // Requires the builder's context to be an Activity, otherwise the cast throws; the
            // view is looked up now, not at create().
            this.targetView = ((Activity) context).findViewById(viewId);
            return this;
        }

        public Builder setHintView(View hintView) {
            this.hintView = hintView;
            return this;
        }

        public Builder setHintViewDirection(int direction) {
            this.direction = direction;
            return this;
        }

        public Builder setTransparentOvalPadding(int padding) {
            this.ovalPadding = padding;
            return this;
        }

        /**
         * The target must be non-null and laid out by now, because the constructor reads its
         * position and size immediately.
         */
        public GuideView create() {
            return new GuideView(context, targetView, hintView, direction, ovalPadding);
        }
    }
}
