/*
 * Adds a bottom footer and push-to-load-more to the pull-to-refresh layout by filling in the base
 * class's hooks. The footer sits just below the layout and, like the list, is translated up by
 * mPushOffset. The base class's drag tracking calls onPushStart, onPushMove and onPushRelease, and
 * this class turns those calls into listener calls and the loading state. While mLoadMore is true
 * the base class starts no new drag.
 */
package com.jalvora.histor.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * SuperSwipeRefreshLayout that also loads more: pushing up while the target is at its bottom
 * slides the footer view in, and a release past the footer's height calls onLoadMore, which lasts
 * until setLoadMore(false).
 */
public class SuperSwipeRefreshCanLoadMoreLayout extends SuperSwipeRefreshLayout {
    private final FrameLayout mFooterViewContainer;
    private SuperSwipeRefreshLayout.OnPushLoadMoreListener mPushListener;
    private boolean mLoadMore;
    private boolean mPushEnable;
    private int mPushOffset;
    private ValueAnimator mAnimator;

    public SuperSwipeRefreshCanLoadMoreLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshCanLoadMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooterViewContainer = new FrameLayout(context);
        // Added after the base constructor's header and reported as a decor view, so it is never
        // taken as the scrolling target.
        addView(mFooterViewContainer);
    }

    public void setOnPushLoadMoreListener(SuperSwipeRefreshLayout.OnPushLoadMoreListener listener) {
        mPushListener = listener;
    }

    public void setFooterView(View child) {
        if (child == null) {
            return;
        }
        // Only one footer is kept at a time; a null child leaves the current one in place.
        mFooterViewContainer.removeAllViews();
        mFooterViewContainer.addView(child, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Shows or ends loading more from code; only a push calls onLoadMore. */
    public void setLoadMore(boolean loadMore) {
        mLoadMore = loadMore;
        // Disarms the push so that a later push starts from not-enabled.
        mPushEnable = false;
        animatePushTo(loadMore ? mTriggerDistance : 0);
    }

    @Override
    protected boolean isDecorView(View child) {
        return super.isDecorView(child) || child == mFooterViewContainer;
    }

    @Override
    protected boolean canPushLoadMore() {
        // Push mode is only offered while a listener is set, which is why the push hooks below
        // call it without a null check.
        return mPushListener != null;
    }

    @Override
    protected boolean isLoadingMore() {
        return mLoadMore;
    }

    @Override
    protected void layoutDecor(int width, int height) {
        // The footer has the header's height and sits just below the bottom edge, hidden until it
        // is translated up.
        mFooterViewContainer.layout(0, height, width, height + mTriggerDistance);
    }

    @Override
    protected void applyOffsets() {
        super.applyOffsets();
        if (mFooterViewContainer == null) {
            return;
        }
        mFooterViewContainer.setTranslationY(-mPushOffset);
        // While pushed, every non-decor child moves up with the footer, replacing the base class's
        // translation; at 0 the base value stays.
        if (mPushOffset > 0) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (!isDecorView(child)) {
                    child.setTranslationY(-mPushOffset);
                }
            }
        }
    }

    private void setPushOffset(int offset) {
        mPushOffset = offset;
        applyOffsets();
    }

    private void animatePushTo(int to) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Runs from the current push offset; the earlier animator is cancelled first so that only
        // one writes the offset.
        mAnimator = ValueAnimator.ofInt(mPushOffset, to);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPushOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onPushStart() {
        mPushEnable = false;
        mPushListener.onPushEnable(false);
    }

    @Override
    protected void onPushMove(int distance) {
        setPushOffset(distance);
        mPushListener.onPushDistance(distance);
        // Arms load-more once the footer is fully out: with a 100 px trigger distance, 101 arms
        // and 100 does not. The listener hears only changes.
        boolean enable = distance > mTriggerDistance;
        if (enable != mPushEnable) {
            mPushEnable = enable;
            mPushListener.onPushEnable(enable);
        }
    }

    @Override
    protected void onPushRelease(boolean up) {
        // Only a lift with the push armed loads more, and the footer then stays shown until
        // setLoadMore(false).
        if (mPushEnable && up) {
            mLoadMore = true;
            animatePushTo(mTriggerDistance);
            mPushListener.onLoadMore();
        } else {
            mPushEnable = false;
            animatePushTo(0);
        }
    }
}
