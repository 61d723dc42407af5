/*
 * Implements pull-to-refresh over one scrolling child. A header container laid out above the top
 * edge, and the target, are translated down by the pull offset, which follows the finger at half
 * speed. The offset then animates either to the header's height while refreshing or back to 0.
 * trackDrag, shared by interception and onTouchEvent, picks a pull or, where a subclass allows it,
 * a push from the first move past the touch slop, and onTouchEvent passes the distance to the
 * listener or to the push hooks. A refresh or a load-more blocks new drags until the caller ends
 * it, and subclasses add views through isDecorView, layoutDecor and applyOffsets.
 */
package com.jalvora.histor.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 下拉刷新布局: wraps one scrolling child (the target). Pulling down while the target is at its
 * top slides the header view in; pulled past the header's height, a release starts a refresh,
 * which lasts until setRefreshing(false). The listener hears the pull distance, whether a release
 * would refresh, and the refresh itself.
 */
public class SuperSwipeRefreshLayout extends ViewGroup {

    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int distance);

        void onPullEnable(boolean enable);
    }

    public interface OnPushLoadMoreListener {
        void onLoadMore();

        void onPushDistance(int distance);

        void onPushEnable(boolean enable);
    }

    /** A finger move of 2 px moves the header by 1 px. */
    private static final float DRAG_RATE = 0.5f;
    private static final int HEADER_HEIGHT_DP = 50;
    private static final int MODE_NONE = 0;
    private static final int MODE_PULL = 1;
    private static final int MODE_PUSH = 2;

    private final FrameLayout mHeadViewContainer;
    /**
     * Header height in pixels, which is also the pull distance that arms a refresh and the offset
     * held while refreshing; 50 dp is 100 px at density 2.
     */
    protected final int mTriggerDistance;
    private final int mTouchSlop;
    /**
     * Found lazily and cached: the first child that is neither the header nor another decor view.
     */
    private View mTarget;
    private OnPullRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mPullEnable;
    private boolean mTargetScrollWithLayout = true;
    /**
     * Current downward translation in pixels; 0 hides the header.
     */
    private int mPullOffset;
    /**
     * Which drag the current gesture is (none yet, pull or push); reset on each down and after
     * each lift or cancel.
     */
    private int mMode = MODE_NONE;
    /**
     * Start point of the drag; when a drag begins it is shifted by the touch slop so that the
     * distance starts near 0.
     */
    private float mInitialDownY;
    private ValueAnimator mAnimator;
    private boolean mIsIndexAll;
    private String mCurrentPath;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTriggerDistance = (int) (HEADER_HEIGHT_DP * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeadViewContainer = new FrameLayout(context);
        // Added first so that it is child 0.
        addView(mHeadViewContainer);
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        mListener = listener;
    }

    public void setHeaderView(View child) {
        if (child == null) {
            return;
        }
        // Replaces any earlier header; a null child leaves the current one in place.
        mHeadViewContainer.removeAllViews();
        mHeadViewContainer.addView(child, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Whether the target slides down with the header (true) or stays put under it. */
    public void setTargetScrollWithLayout(boolean targetScrollWithLayout) {
        mTargetScrollWithLayout = targetScrollWithLayout;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Shows or ends a refresh from code. Starting one here does not call onRefresh; ending one
     * slides the header away.
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        // Disarms the pull so that the next pull starts from not-enabled.
        mPullEnable = false;
        animateOffsetTo(refreshing ? mTriggerDistance : 0);
    }

    /** Whether the list offers the sort header (devices that index all their files). */
    public void setIsIndexAll(boolean isIndexAll) {
        mIsIndexAll = isIndexAll;
    }

    public boolean getIsShowSortView() {
        return mIsIndexAll;
    }

    /** Height of the list's first row, the sort header, or 0 while it is not laid out. */
    public int getSortViewHeight() {
        // Also returns 0 when the target is not a RecyclerView, has no layout manager, or has row
        // 0 scrolled out of view.
        if (mTarget instanceof RecyclerView && ((RecyclerView) mTarget).getLayoutManager() != null) {
            View first = ((RecyclerView) mTarget).getLayoutManager().findViewByPosition(0);
            if (first != null) {
                return first.getHeight();
            }
        }
        return 0;
    }

    /** The folder the list shows. */
    public void setCurrentPath(String currentPath) {
        mCurrentPath = currentPath;
    }

    private View getTarget() {
        if (mTarget == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Checks the header directly as well as through isDecorView, which a subclass may
                // override.
                if (child != mHeadViewContainer && !isDecorView(child)) {
                    mTarget = child;
                    break;
                }
            }
        }
        return mTarget;
    }

    /** Views the layout adds itself (header, footer), as opposed to the target. */
    protected boolean isDecorView(View child) {
        return child == mHeadViewContainer;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base View measure sets this layout's own size from the specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        View target = getTarget();
        if (target != null) {
            // The target fills the space inside the padding exactly.
            target.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDecorView(child)) {
                // Decor views span the full width, ignoring the padding, and are exactly one
                // trigger distance tall.
                child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mTriggerDistance, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        View target = getTarget();
        if (target != null) {
            target.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + target.getMeasuredWidth(),
                    getPaddingTop() + target.getMeasuredHeight());
        }
        // Sits just above the top edge, out of view until pulled.
        mHeadViewContainer.layout(0, -mTriggerDistance, width, 0);
        layoutDecor(width, getMeasuredHeight());
        // Applies the current offsets after the subclass has laid out its own views.
        applyOffsets();
    }

    /** Lays out views a subclass adds. */
    protected void layoutDecor(int width, int height) {
    }

    /** Moves the header (and the target, if it follows) by the pull offset. */
    protected void applyOffsets() {
        mHeadViewContainer.setTranslationY(mPullOffset);
        View target = getTarget();
        if (target != null) {
            // When the target stays put, the header slides over it.
            target.setTranslationY(mTargetScrollWithLayout ? mPullOffset : 0);
        }
    }

    private void setPullOffset(int offset) {
        mPullOffset = offset;
        applyOffsets();
    }

    private void animateOffsetTo(int to) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Animates from the current offset over 200 ms; the running animator is cancelled first so
        // that two never write the offset.
        mAnimator = ValueAnimator.ofInt(mPullOffset, to);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPullOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private boolean canChildScrollUp() {
        View target = getTarget();
        return target != null && target.canScrollVertically(-1);
    }

    protected boolean canChildScrollDown() {
        View target = getTarget();
        return target != null && target.canScrollVertically(1);
    }

    /** Whether pushing up at the bottom may load more; the base layout never does. */
    protected boolean canPushLoadMore() {
        return false;
    }

    /** A subclass's load-more state; while it runs no new drag starts. */
    protected boolean isLoadingMore() {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing or loading more, or with no target, touches go to the children
        // unchanged.
        if (!isEnabled() || mRefreshing || isLoadingMore() || getTarget() == null) {
            return false;
        }
        trackDrag(ev);
        // Once a mode is set, the rest of the gesture is taken from the children and comes to
        // onTouchEvent.
        return mMode != MODE_NONE;
    }

    /** Starts a pull or push once the finger has moved past the touch slop. */
    private void trackDrag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialDownY = ev.getY();
                mMode = MODE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // Decides only once per gesture; later moves keep the mode already chosen.
                if (mMode != MODE_NONE) {
                    break;
                }
                float dy = ev.getY() - mInitialDownY;
                // A pull needs a downward move beyond the slop with the target at its top.
                if (dy > mTouchSlop && !canChildScrollUp()) {
                    mMode = MODE_PULL;
                    // Moves the start by the slop so the drag begins at 0: down at 100, a slop of
                    // 8 and a move to 110 give a start of 108 and a distance of (110 - 108) * 0.5
                    // = 1.
                    mInitialDownY += mTouchSlop;
                    mPullEnable = false;
                    if (mListener != null) {
                        mListener.onPullEnable(false);
                    }
                } else if (dy < -mTouchSlop && canPushLoadMore() && !canChildScrollDown()) {
                    mMode = MODE_PUSH;
                    mInitialDownY -= mTouchSlop;
                    onPushStart();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || isLoadingMore() || getTarget() == null) {
            return false;
        }
        // Also tracks here because, when no child handled the down, the later events come straight
        // to onTouchEvent instead of through interception.
        trackDrag(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger movement; for a push the sign is flipped below so that the
                // distance is positive when moving up.
                int distance = (int) ((ev.getY() - mInitialDownY) * DRAG_RATE);
                if (mMode == MODE_PULL) {
                    // Moving back above the start keeps the header at 0 instead of a negative
                    // offset.
                    distance = Math.max(0, distance);
                    setPullOffset(distance);
                    if (mListener != null) {
                        mListener.onPullDistance(distance);
                    }
                    // Armed only beyond the header height: with a 100 px trigger, about 202 px of
                    // finger travel past the start. The listener hears only changes.
                    boolean enable = distance > mTriggerDistance;
                    if (enable != mPullEnable) {
                        mPullEnable = enable;
                        if (mListener != null) {
                            mListener.onPullEnable(enable);
                        }
                    }
                } else if (mMode == MODE_PUSH) {
                    onPushMove(Math.max(0, -distance));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mMode == MODE_PULL) {
                    // Only a lift while armed refreshes; a cancel, or a release that is not armed,
                    // slides the header back.
                    if (mPullEnable && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        mRefreshing = true;
                        // Holds the header fully shown until setRefreshing(false).
                        animateOffsetTo(mTriggerDistance);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        mPullEnable = false;
                        animateOffsetTo(0);
                    }
                } else if (mMode == MODE_PUSH) {
                    onPushRelease(ev.getActionMasked() == MotionEvent.ACTION_UP);
                }
                // Reset so the next gesture decides its mode again.
                mMode = MODE_NONE;
                break;
            default:
                break;
        }
        // Consumes every event so the rest of the gesture keeps coming here.
        return true;
    }

    /**
     * Hooks for a subclass's push: start when push mode begins, move with the upward distance as a
     * positive number, and release with whether it ended in a lift rather than a cancel.
     */
    protected void onPushStart() {
    }

    protected void onPushMove(int distance) {
    }

    protected void onPushRelease(boolean up) {
    }
}
