/*
 * Drives a pull-down header that first grows a refresh indicator and then slides a list, or an
 * empty-state view, into place as the user drags. onPull turns the scroll distance into scale,
 * alpha and translation: the first containerHeight pixels feed the ExtendPoint indicator, and the
 * next listHeight - containerHeight pixels move the list, the text row and the empty view down.
 * The arrivedListHeight flag is set by onArrivedListHeight and cleared by onReset. While it is
 * set, onPull hides the indicator unless a refresh is running. bindView must have filled the view
 * fields before any other method here touches them.
 */
package com.jalvora.histor.h100.newVideo.pullextand;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.h100.newVideo.helper.UIHelper;
import com.socks.library.KLog;

public class ExtendListHeader extends ExtendLayout {
    private static final String tag = "zyqpl";
    private LinearLayout llContent;
    /**
     * Once true, pulls no longer move the indicator unless a refresh is running; only
     * onArrivedListHeight sets it and only onReset clears it.
     */
    boolean arrivedListHeight = false;

    /**
     * Sizes in dp: the indicator band alone, and the full header including the list.
     */
    public final static int icontainerHeight = 120;
    public final static int ilistHeader = 192;

    /**
     * Converted to pixels once at class load; every distance in onPull is measured against these
     * two values.
     */
    public final static float containerHeight = UIHelper.dip2px(icontainerHeight);
    public final static float listHeight = UIHelper.dip2px(ilistHeader);
    public final static float refreshThreshold = 0.5f;//下拉刷新的阈值百分比
    public LinearLayout noRecord;

    public ExtendListHeader(Context context) {
        super(context);
    }

    public ExtendListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setRefreshing(boolean val) {
        // ExtendPoint reads this flag only inside setPercent, so its text and animation switch on
        // the next change of percent.
        mExpendPoint.setRefreshing(val);
    }

    @Override
    protected void onRefreshing() {
    }

    @Override
    protected void onPullToRefresh() {
    }

    @Override
    protected void onReleaseToRefresh() {
    }

    private ExtendPoint mExpendPoint;
    private RecyclerView mRecyclerView;
    public TextView tvClearHistory;
    private RelativeLayout textContainer;

    public TextView getTvClearHistory() {
        return tvClearHistory;
    }

    @Override
    protected void bindView(View root) {
        // The views are looked up on this layout; each must exist in the inflated header, since
        // onPull, setRecord and onReset use them without null checks.
        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        tvClearHistory = (TextView) findViewById(R.id.tv_clear_history);
        mExpendPoint = (ExtendPoint) findViewById(R.id.expend_point);
        textContainer =(RelativeLayout) findViewById(R.id.extend_header_text_container);
        noRecord = (LinearLayout) findViewById(R.id.no_record);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setRecord(boolean record) {
        // Shows the list when there are records; otherwise the empty-state view takes its place.
        if (record) {
            noRecord.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            noRecord.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected View createLoadingView(Context context, AttributeSet attrs) {
        // Inflated without a parent, so whoever receives the view decides how it is attached.
        View container = LayoutInflater.from(context).inflate(
                R.layout.extend_header, null);
        return container;
    }

    @Override
    public int getContentSize() {
        // Float pixel sizes are truncated to int here.
        return (int) containerHeight;
    }

    @Override
    public int getListSize() {
        return (int) listHeight;
    }

    @Override
    public void onPull(int scrollValue) {
        KLog.i(tag, "offset : " + scrollValue + " , listHeight : " + listHeight + " , arrivedListHeight : " + arrivedListHeight);
        // Until the list has fully opened, the indicator is always shown and tracks the pull.
        if (!arrivedListHeight) {
            mExpendPoint.setVisibility(View.VISIBLE);
            // scrollValue may be negative, so only its magnitude counts; percent stays at or below
            // 1 while the pull is inside the indicator band, and offset is the distance past that
            // band.
            float percent = Math.abs(scrollValue) / containerHeight;
            int offset = Math.abs(scrollValue) - (int) containerHeight;
            if (percent <= 1.0f) {//滑动出来的高度小于容纳图标的高度   120
                mExpendPoint.setPercent(percent);//设置图标比例
                KLog.i(tag, "offset = " + scrollValue +
                        " , mExpendPoint.getHeight()/ 2 = " + mExpendPoint.getHeight() / 2 +
                        " , translationY = " + (-Math.abs(scrollValue) / 2 + mExpendPoint.getHeight() / 2));
                // Integer division: the indicator rises by half the pull, shifted by half its own
                // height, so it stays centred in the revealed band. E.g. with containerHeight 240,
                // scrollValue -120 gives percent 0.5 and translationY -60 + height/2.
                mExpendPoint.setTranslationY(-Math.abs(scrollValue) / 2 + mExpendPoint.getHeight() / 2);
                // The list, text row and empty view stay a full band above their place until the
                // indicator band is fully revealed.
                mRecyclerView.setTranslationY(-containerHeight);
                textContainer.setTranslationY(-containerHeight);
                noRecord.setTranslationY(-containerHeight);
            } else {//开始滑动
                // Fraction of the list travel, capped at 1. E.g. with containerHeight 240,
                // listHeight 384 and scrollValue -312: offset 72, listPercent 72/144 = 0.5.
                float listPercent = Math.min(1.0f, offset / (listHeight - containerHeight));
                KLog.i(tag, "offset = " + scrollValue +
                        " , translationY = " + ((-(int) containerHeight / 2) +
                        mExpendPoint.getHeight() / 2 +
                        (((int) containerHeight) * listPercent) / 2));
                mExpendPoint.setTranslationY((-(int) containerHeight / 2) +
                        mExpendPoint.getHeight() / 2 +
                        (((int) containerHeight) * listPercent) / 2);//移动百分之50
                mExpendPoint.setPercent(1.0f);
                // Fades the indicator out over the first half of the list travel; at listPercent
                // 0.5 the alpha is already 0.
                mExpendPoint.setAlpha(Math.max(1.0f - listPercent * 2, 0.0f));
                // Slides the content from -containerHeight to 0; at listPercent 0.5 with
                // containerHeight 240 it sits at -120.
                mRecyclerView.setTranslationY(-(1 - listPercent) * containerHeight);
                textContainer.setTranslationY(-(1 - listPercent) * containerHeight);
                noRecord.setTranslationY(-(1 - listPercent) * containerHeight);
            }
        } else {
            // After the list has opened, the indicator keeps its place and turns invisible unless
            // a refresh is running, in which case it moves as in the first mode.
            mExpendPoint.setVisibility(View.VISIBLE);
            float percent = Math.abs(scrollValue) / containerHeight;
            int offset = Math.abs(scrollValue) - (int) containerHeight;
            if (percent <= 1.0f) {//滑动出来的高度小于容纳图标的高度   120
                mExpendPoint.setPercent(percent);//设置图标比例
                KLog.i(tag, "offset = " + scrollValue +
                        " , mExpendPoint.getHeight()/ 2 = " + mExpendPoint.getHeight() / 2 +
                        " , translationY = " + (-Math.abs(scrollValue) / 2 + mExpendPoint.getHeight() / 2));
                if (mExpendPoint.isRefreshing()) {
                    mExpendPoint.setTranslationY(-Math.abs(scrollValue) / 2 + mExpendPoint.getHeight() / 2);
                } else {
                    mExpendPoint.setAlpha(0);
                }
                mRecyclerView.setTranslationY(-containerHeight);
                textContainer.setTranslationY(-containerHeight);
                noRecord.setTranslationY(-containerHeight);
            } else {//开始滑动
                float listPercent = Math.min(1.0f, offset / (listHeight - containerHeight));
                KLog.i(tag, "offset = " + scrollValue +
                        " , translationY = " + ((-(int) containerHeight / 2) +
                        mExpendPoint.getHeight() / 2 +
                        (((int) containerHeight) * listPercent) / 2));
                if (!mExpendPoint.isRefreshing()) {
                    mExpendPoint.setAlpha(0);
                } else {
                    mExpendPoint.setTranslationY((-(int) containerHeight / 2) +
                            mExpendPoint.getHeight() / 2 +
                            (((int) containerHeight) * listPercent) / 2);//移动百分之50
                    mExpendPoint.setPercent(1.0f);
                    mExpendPoint.setAlpha(Math.max(1.0f - listPercent * 2, 0.0f));
                }
                mRecyclerView.setTranslationY(-(1 - listPercent) * containerHeight);
                textContainer.setTranslationY(-(1 - listPercent) * containerHeight);
                noRecord.setTranslationY(-(1 - listPercent) * containerHeight);

            }
        }
    }

    @Override
    protected void onReset() {
        mExpendPoint.setVisibility(View.VISIBLE);
        mExpendPoint.setAlpha(1.0f);
        mExpendPoint.setTranslationY(0.0f);
        mRecyclerView.setTranslationY(0.0f);
        // Puts onPull back into its first mode for the next pull.
        arrivedListHeight = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        KLog.e(tag, "ExtendHeader的onTouchEvent");
        switch(ev.getAction()){
            // On a down press, asks the parents not to intercept and consumes the event so the
            // rest of the gesture reaches this view; other actions are not handled here.
            case MotionEvent.ACTION_DOWN:
                KLog.e(tag, "ExtendHeader调用disallow");
                requestDisallowInterceptTouchEvent(true);
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onArrivedListHeight() {
        // Switches onPull into its second mode until onReset.
        arrivedListHeight = true;
    }
}
