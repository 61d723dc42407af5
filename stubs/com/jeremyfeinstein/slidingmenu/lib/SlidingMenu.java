// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), not served here.
// Holds the content (above) view over the menu (behind) view. showMenu, or (while sliding is enabled) a
// swipe to the right that starts at the content's left margin, slides the content aside so the menu
// shows, leaving the behind offset of the content in view; a tap on that strip, or Back in the
// activity, slides it back.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;

    private final FrameLayout behind;
    private final FrameLayout above;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int shadowWidth;
    private int behindOffset;
    private float fadeDegree;
    private float offsetFadeDegree;
    private boolean slidingEnabled = true;
    private boolean menuShowing;
    private OnOpenListener onOpenListener;
    private float swipeStartX = -1;
    private boolean openedBySwipe;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        behind.setVisibility(View.INVISIBLE);
        above = new FrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                // While the menu shows, the content strip only closes it.
                return menuShowing || isSwipeToMenu(event) || super.onInterceptTouchEvent(event);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                int action = event.getActionMasked();
                if (menuShowing) {
                    // The gesture that opened the menu does not close it again.
                    if (action == MotionEvent.ACTION_UP && !openedBySwipe) {
                        showContent();
                    }
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        openedBySwipe = false;
                    }
                    return true;
                }
                return isSwipeToMenu(event) || swipeStartX >= 0 || super.onTouchEvent(event);
            }
        };
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        // Only LEFT opens on a swipe, and showMenu always slides the content to the right. The
        // library also puts a menu on the right for RIGHT or LEFT_RIGHT.
        this.mode = mode;
    }

    public void setTouchModeAbove(int mode) {
        // Any mode other than TOUCHMODE_MARGIN turns the swipe off here, whereas the library's
        // TOUCHMODE_FULLSCREEN opens the menu from anywhere on the content.
        touchModeAbove = mode;
    }

    /**
     * The shadow width and both fade degrees are stored, but nothing here draws them. The library
     * draws a shadow of this width beside the content and fades the menu as it slides.
     */
    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    /** How much of the content stays in view while the menu shows. */
    public void setBehindOffset(int px) {
        behindOffset = px;
        behind.setPadding(0, 0, px, 0);
        if (menuShowing) {
            above.setTranslationX(getWidth() - behindOffset);
        }
    }

    public void setFadeDegree(float f) {
        fadeDegree = f;
    }

    public void setOffsetFadeDegree(float f) {
        offsetFadeDegree = f;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void showMenu() {
        if (menuShowing) {
            return;
        }
        menuShowing = true;
        behind.setVisibility(View.VISIBLE);
        // The content jumps into place at once here, whereas the library animates the slide.
        above.setTranslationX(Math.max(0, getWidth() - behindOffset));
        if (onOpenListener != null) {
            onOpenListener.onOpen();
        }
    }

    public void showContent() {
        menuShowing = false;
        above.setTranslationX(0);
        behind.setVisibility(View.INVISIBLE);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void setOnOpenListener(OnOpenListener l) {
        onOpenListener = l;
    }

    /** Opens the menu on a rightward swipe that began in the left margin (TOUCHMODE_MARGIN). */
    private boolean isSwipeToMenu(MotionEvent event) {
        if (!slidingEnabled || mode != LEFT || touchModeAbove != TOUCHMODE_MARGIN) {
            return false;
        }
        float margin = 48 * getResources().getDisplayMetrics().density;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swipeStartX = event.getX() <= margin ? event.getX() : -1;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (swipeStartX >= 0 && event.getX() - swipeStartX > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    swipeStartX = -1;
                    openedBySwipe = true;
                    showMenu();
                    return true;
                }
                return false;
            default:
                swipeStartX = -1;
                return false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (menuShowing) {
            above.setTranslationX(Math.max(0, w - behindOffset));
        }
    }

    public interface OnOpenListener {
        void onOpen();
    }
}
