/*
 * Base class for a header that tracks one State and maps each change of state to a subclass hook.
 * The constructor asks the subclass for its content view, adds it to fill the frame, and then
 * passes it to bindView. Both calls run before the subclass's own fields are initialized, and
 * bindView receives null when no view was created.
 */
package com.jalvora.histor.h100.newVideo.pullextand;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 可下拉展开的头部：子类给出内容视图和两级高度（图标区 getContentSize、列表 getListSize），
 * 由 {@link PullExtendLayout} 根据下拉距离设置状态并调用 onPull。
 */
public abstract class ExtendLayout extends FrameLayout implements IExtendLayout {

    /**
     * Starts at NONE, which has no hook, so the first change to RESET does call onReset.
     */
    private State mState = State.NONE;

    public ExtendLayout(Context context) {
        this(context, null);
    }

    public ExtendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        View container = createLoadingView(context, attrs);
        if (container != null) {
            addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        bindView(container);
    }

    @Override
    public State getState() {
        return mState;
    }

    /**
     * Runs the hook of the new state: RESET → onReset, startShowList → onPullToRefresh,
     * beyondListHeight → onReleaseToRefresh, arrivedListHeight → onArrivedListHeight.
     */
    @Override
    public void setState(State state) {
        // Setting the current state again is ignored, so each hook runs once per real change
        // however often setState is called.
        if (mState == state) {
            return;
        }
        mState = state;
        switch (state) {
            case RESET:
                onReset();
                break;
            case startShowList:
                onPullToRefresh();
                break;
            case beyondListHeight:
                onReleaseToRefresh();
                break;
            case arrivedListHeight:
                onArrivedListHeight();
                break;
            // Other states only record the new value and call no hook.
            default:
                break;
        }
    }

    protected abstract void setRefreshing(boolean refreshing);

    protected abstract void onRefreshing();

    protected abstract void onPullToRefresh();

    protected abstract void onReleaseToRefresh();

    protected abstract void bindView(View root);

    protected abstract View createLoadingView(Context context, AttributeSet attrs);

    public abstract int getListSize();

    protected abstract void onReset();

    protected abstract void onArrivedListHeight();
}
