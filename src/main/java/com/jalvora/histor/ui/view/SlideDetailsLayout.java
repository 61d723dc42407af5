/*
 * Stacks two children vertically, each the full size of the layout, and slides both by one shared
 * vertical offset. The offset runs from 0, where the front is shown, to minus the second child's
 * height, where the second child is shown. Interception decides when a vertical drag belongs to
 * the layout, and onTouchEvent moves the offset with the finger. On release, animateTo settles the
 * offset at an end, and the status changes only when that move finishes. The first two children
 * are taken once after inflation, so they are expected from XML.
 */
package com.jalvora.histor.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 上拉查看详情: holds the front view (the picture) and, below it, the details view. Dragging the
 * front up (when it lets the layout intercept) pulls the details in; released beyond a fifth of
 * the details' height it opens, otherwise it falls back. Dragging the open details down closes
 * them. The listener hears when each open or close animation starts and ends.
 */
public class SlideDetailsLayout extends ViewGroup {

    public enum Status {
        CLOSE, OPEN
    }

    public interface OnSlideDetailsListener {
        void onAnimatorStart(Status status);

        void onAnimatorEnd(Status status);
    }

    /**
     * Fraction of the details' height that a drag must pass to switch state; for details 1000 px
     * tall this is 200 px.
     */
    private static final float THRESHOLD = 0.2f;

    private final int touchSlop;
    private View frontView;
    private View behindView;
    private OnSlideDetailsListener listener;
    /**
     * Resting state; it keeps its old value while an animation runs and changes only once that
     * animation completes.
     */
    private Status status = Status.CLOSE;
    private boolean intercept = true;
    /**
     * Shared translation of all children, always kept within openOffset()..0 by setOffset.
     */
    private float offset;
    private float downX;
    private float downY;
    private boolean dragging;
    private ValueAnimator animator;

    public SlideDetailsLayout(Context context) {
        this(context, null);
    }

    public SlideDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideDetailsListener(OnSlideDetailsListener listener) {
        this.listener = listener;
    }

    /** Whether a drag on the front may open the details (false while the picture is zoomed). */
    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public Status getStatus() {
        return status;
    }

    /** Opens closed details and closes open ones. */
    public void smoothChange(boolean smooth) {
        animateTo(status == Status.CLOSE ? Status.OPEN : Status.CLOSE, smooth);
    }

    public void smoothClose(boolean smooth) {
        animateTo(Status.CLOSE, smooth);
    }

    /**
     * The offset at which the details fill the layout: minus their measured height, or 0 without a
     * second child, in which case every offset clamps to 0.
     */
    private float openOffset() {
        return behindView == null ? 0 : -behindView.getMeasuredHeight();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Taken once after inflation; children added later are not picked up.
        frontView = getChildAt(0);
        behindView = getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes as given, whatever the mode, and gives every child exactly the
        // layout's size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(exactWidth, exactHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child sits below the one before it, so the details start just under the bottom
            // edge and need a negative offset to come into view.
            child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
        // Applies the current offset after placing the children, so a relayout shows them at the
        // dragged or open position.
        applyOffset();
    }

    private void setOffset(float value) {
        // Clamps to openOffset()..0; with details 1000 px tall, -1200 becomes -1000 and 50 becomes
        // 0.
        offset = Math.max(openOffset(), Math.min(0, value));
        applyOffset();
    }

    private void applyOffset() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || behindView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                float dx = ev.getX() - downX;
                // Only a mostly vertical move beyond the touch slop counts.
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    // When closed, an upward drag is taken only if interception is allowed and the
                    // front cannot scroll any further down.
                    if (status == Status.CLOSE && dy < 0 && intercept && !frontView.canScrollVertically(1)) {
                        dragging = true;
                    } else if (status == Status.OPEN && dy > 0 && !behindView.canScrollVertically(-1)) {
                        dragging = true;
                    }
                }
                break;
            default:
                break;
        }
        // Once true, the rest of the gesture comes to onTouchEvent; the next down resets it.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || behindView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child handled the down.
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float base = status == Status.OPEN ? openOffset() : 0;
                // The offset follows the finger from the down point, measured from the resting
                // offset, so the distance moved before interception is included.
                setOffset(base + ev.getY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Distance from the resting offset: closed, with details 1000 px tall and the
                // offset at -250, this gives 250, which is above 200 px, so the target becomes
                // OPEN.
                float moved = Math.abs(offset - (status == Status.OPEN ? openOffset() : 0));
                boolean change = moved > behindView.getMeasuredHeight() * THRESHOLD;
                // A cancel is handled like a lift here, so it can also switch the state.
                Status target = change ? (status == Status.OPEN ? Status.CLOSE : Status.OPEN) : status;
                animateTo(target, true);
                return true;
            default:
                return true;
        }
    }

    private void animateTo(final Status target, boolean smooth) {
        if (animator != null) {
            // Cancelling also runs the old animator's onAnimationEnd, so its target becomes the
            // status and its end is reported before this start.
            animator.cancel();
        }
        final float end = target == Status.OPEN ? openOffset() : 0;
        if (listener != null) {
            listener.onAnimatorStart(target);
        }
        // Without animation the offset jumps, the status updates and both callbacks fire in order.
        if (!smooth) {
            setOffset(end);
            status = target;
            if (listener != null) {
                listener.onAnimatorEnd(target);
            }
            return;
        }
        // Starts from the current offset, so after a release the views move on from where the
        // finger left them.
        animator = ValueAnimator.ofFloat(offset, end);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The status changes only here, after the last update has placed the offset at the
                // end value.
                status = target;
                if (listener != null) {
                    listener.onAnimatorEnd(target);
                }
            }
        });
        animator.start();
    }
}
