/*
 * Hosts a header and a list in a vertical LinearLayout and lets the user pull the header down
 * while the list's first row is fully shown. A negative top padding hides the header, and a pull
 * moves the whole layout with scrollTo, one header pixel per two finger pixels, telling the header
 * its offset and state. onInterceptTouchEvent decides when a gesture becomes a pull, and
 * onTouchEvent then moves the header through pullHeader. On release, release picks where the
 * header settles and whether onRefresh fires. Every settle, including those from setRefreshing and
 * closeHeader, is animated by smoothScrollTo.
 */
package com.jalvora.histor.h100.newVideo.pullextand;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;

import com.jalvora.histor.h100.newVideo.fiterwindow.VideoFilterWindow;

/**
 * 视频列表的下拉容器：子视图为头部（{@link ExtendLayout}）和列表。列表在顶部时下拉先露出刷新图标，
 * 超过图标区一半松手即刷新；继续下拉到列表高度则停住显示最近播放列表。
 */
public class PullExtendLayout extends LinearLayout implements IPullToExtend {

    /** Finger travel per pixel of header travel */
    private static final float OFFSET_RADIO = 2.0f;
    /**
     * Length in milliseconds of every settle animation in smoothScrollTo.
     */
    private static final int SCROLL_DURATION = 200;

    /**
     * The first ExtendLayout child found in onFinishInflate; while it is null, pulling is off and
     * most methods return early.
     */
    private ExtendLayout mHeaderLayout;
    private ExtendLayout mFooterLayout;
    /**
     * Lets isReadyForPull see whether the list is at its top; without it the list always counts as
     * at the top.
     */
    private GridLayoutManager mGridLayoutManager;
    /**
     * While this window is showing, no pull starts.
     */
    private VideoFilterWindow mPopupWindow;
    private OnRefreshListener mRefreshListener;

    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    /**
     * Set by setRefreshing; release reads it so that a second pull during a refresh does not call
     * onRefresh again.
     */
    private boolean mIsRefreshing = false;
    /**
     * True once a move has been claimed as a pull; onInterceptTouchEvent returns it, which takes
     * the rest of the gesture away from the list.
     */
    private boolean mIsBeingDragged = false;
    private float mDownY = -1;
    private float mLastY = -1;
    /**
     * Part of a pixel left over from the last pullHeader, carried into the next one so that slow
     * drags still add up.
     */
    private float mPullRemainder = 0;
    private final int mTouchSlop;
    /**
     * Only one settle animation runs at a time, because smoothScrollTo cancels the previous one.
     */
    private ValueAnimator mAnimator;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullExtendLayout(Context context) {
        this(context, null);
    }

    public PullExtendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first ExtendLayout child becomes the header; later ones are ignored.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ExtendLayout && mHeaderLayout == null) {
                mHeaderLayout = (ExtendLayout) child;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The header sits above the top edge until pulled
        if (mHeaderLayout != null) {
            // The header is made as tall as its full list, and a top padding of minus that height
            // keeps it just above the visible area, so a pull of N pixels shows its bottom N
            // pixels.
            int headerHeight = mHeaderLayout.getListSize();
            if (mHeaderLayout.getLayoutParams().height != headerHeight) {
                mHeaderLayout.getLayoutParams().height = headerHeight;
                // A layout param changed during a size change takes effect only on a new layout
                // pass, so one is requested after the current pass ends.
                post(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                    }
                });
            }
            setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), getPaddingBottom());
        }
    }

    public void setGridLayoutManager(GridLayoutManager gridLayoutManager) {
        mGridLayoutManager = gridLayoutManager;
    }

    public void setPopupWindow(VideoFilterWindow popupWindow) {
        mPopupWindow = popupWindow;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    @Override
    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    @Override
    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
    }

    @Override
    public boolean isPullRefreshEnabled() {
        // Pulling needs a header as well as the flag.
        return mPullRefreshEnabled && mHeaderLayout != null;
    }

    @Override
    public boolean isPullLoadEnabled() {
        return mPullLoadEnabled && mFooterLayout != null;
    }

    @Override
    public ExtendLayout getHeaderExtendLayout() {
        return mHeaderLayout;
    }

    @Override
    public ExtendLayout getFooterExtendLayout() {
        return mFooterLayout;
    }

    /**
     * Starts or ends the refresh look; when it ends the header closes unless the list is shown.
     */
    public void setRefreshing(boolean refreshing) {
        // Recorded even when there is no header, so release still sees it.
        mIsRefreshing = refreshing;
        if (mHeaderLayout == null) {
            return;
        }
        mHeaderLayout.setRefreshing(refreshing);
        if (refreshing) {
            mHeaderLayout.onRefreshing();
        } else if (mHeaderLayout.getState() != IExtendLayout.State.arrivedListHeight) {
            closeHeader();
        }
    }

    public void closeHeader() {
        if (mHeaderLayout == null) {
            return;
        }
        // The state goes back to RESET only when the close animation reaches its end; if another
        // scroll cancels it first, the state stays as it was.
        smoothScrollTo(0, new Runnable() {
            @Override
            public void run() {
                mHeaderLayout.setState(IExtendLayout.State.RESET);
            }
        });
    }

    /**
     * The list can be pulled only when its first row is fully visible
     */
    private boolean isReadyForPull() {
        if (!isPullRefreshEnabled()) {
            return false;
        }
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            return false;
        }
        // With no layout manager or an empty list there is nothing to scroll, so the list counts
        // as being at its top.
        if (mGridLayoutManager == null || mGridLayoutManager.getItemCount() == 0) {
            return true;
        }
        return mGridLayoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    private int pulledDistance() {
        // Pulling down scrolls the content to a negative Y, so this is the header's visible
        // height: a scrollY of -120 gives 120.
        return -getScrollY();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Until a drag starts, this is measured from the down point, so small moves add up
                // until they pass the touch slop.
                float deltaY = ev.getY() - mLastY;
                if (Math.abs(deltaY) > mTouchSlop && isReadyForPull()
                        && (deltaY > 0 || pulledDistance() > 0)) {
                    mIsBeingDragged = true;
                    // The next delta is measured from here, so the slop distance is not added to
                    // the pull.
                    mLastY = ev.getY();
                }
                break;
            default:
                // Up, cancel and other actions drop the claim, so the next gesture starts
                // unclaimed.
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                // The gesture keeps coming here only when a pull could start.
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getY() - mLastY;
                mLastY = ev.getY();
                if (isReadyForPull()) {
                    // The header moves half as far as the finger: a 40 px drag opens it 20 px.
                    pullHeader(deltaY / OFFSET_RADIO);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The header settles when the gesture was a pull or when the header was left open.
                if (mIsBeingDragged || pulledDistance() > 0) {
                    mIsBeingDragged = false;
                    release();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private void pullHeader(float delta) {
        if (mHeaderLayout == null) {
            return;
        }
        int listSize = mHeaderLayout.getListSize();
        // Clamped between closed and fully open. Example: at 10 px open with 0.3 carried and a
        // delta of 0.5, the target is 10.8, so the header goes to 10 and 0.8 is carried.
        float target = Math.max(0, Math.min(listSize, pulledDistance() + mPullRemainder + delta));
        int distance = (int) target;
        mPullRemainder = target - distance;
        scrollTo(0, -distance);
        mHeaderLayout.onPull(-distance);
        // States are checked from the top down: full list height, then past the icon area, then
        // any opening; at 0 the state is left unchanged.
        if (distance >= listSize) {
            mHeaderLayout.setState(IExtendLayout.State.arrivedListHeight);
        } else if (distance > mHeaderLayout.getContentSize()) {
            mHeaderLayout.setState(IExtendLayout.State.beyondListHeight);
        } else if (distance > 0) {
            mHeaderLayout.setState(IExtendLayout.State.startShowList);
        }
    }

    /**
     * On release: past the list height the list stays shown; past half the icon area a refresh
     * starts with the icon shown; otherwise the header closes.
     */
    private void release() {
        final int distance = pulledDistance();
        // && binds tighter than ||, so the list stays shown when the header reached the list
        // height, or when it had arrived there and is still open beyond the icon area.
        if (distance >= mHeaderLayout.getListSize() || mHeaderLayout.getState() == IExtendLayout.State.arrivedListHeight
                && distance > mHeaderLayout.getContentSize()) {
            smoothScrollTo(mHeaderLayout.getListSize(), null);
            mHeaderLayout.setState(IExtendLayout.State.arrivedListHeight);
        } else if (distance >= mHeaderLayout.getContentSize() * ExtendListHeader.refreshThreshold && !mIsRefreshing) {
            smoothScrollTo(mHeaderLayout.getContentSize(), null);
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh();
            }
        } else if (mIsRefreshing && distance > 0) {
            // While a refresh is already running, the icon stays shown and onRefresh is not called
            // again.
            smoothScrollTo(mHeaderLayout.getContentSize(), null);
        } else {
            closeHeader();
        }
    }

    private void smoothScrollTo(int distance, final Runnable end) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // The animation starts from the current offset, so an interrupted animation or a released
        // drag carries on without a jump.
        mAnimator = ValueAnimator.ofInt(pulledDistance(), distance);
        mAnimator.setDuration(SCROLL_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                scrollTo(0, -value);
                if (mHeaderLayout != null) {
                    mHeaderLayout.onPull(-value);
                }
                // The end action runs on the last frame; a cancelled animation never reaches it.
                if (end != null && animation.getAnimatedFraction() >= 1f) {
                    end.run();
                }
            }
        });
        mAnimator.start();
    }
}
