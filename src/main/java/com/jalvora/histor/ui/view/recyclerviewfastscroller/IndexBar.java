/*
 * Draws a column of index letters and turns touches on it into letter callbacks for a name-sorted
 * list. Letters come from setNavigators, and the bar only draws and takes touches while
 * sortModeChange has set name mode. The list's scroll states drive its visibility: scrolling shows
 * it at once. Two seconds after the list or a touch comes to rest, it fades out through the shared
 * mHider runnable.
 */
package com.jalvora.histor.ui.view.recyclerviewfastscroller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.bean.h100.HSModeType;

import java.util.ArrayList;
import java.util.List;

/**
 * 字母索引条 for lists sorted by name: one letter per name group, top to bottom. Touching or
 * sliding over it reports the letter under the finger (start, each change, end). It shows while
 * the list scrolls and fades out when it rests; sorted by time it shows nothing.
 */
public class IndexBar extends View {

    /**
     * Called from onTouchEvent. A press calls start, then changed. Each move to a new letter calls
     * both again. Release or cancel calls end with the letter under the finger.
     */
    public interface OnTouchingLetterChangeListener {
        void onTouchingLetterChanged(String s);

        void onTouchingStart(String s);

        void onTouchingEnd(String s);
    }

    /**
     * How long the bar stays fully visible after scrolling or touching stops.
     */
    private static final long HIDE_DELAY_MS = 2000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> mNavigators = new ArrayList<>();
    private OnTouchingLetterChangeListener mListener;
    private boolean mNameMode;
    /**
     * Index of the highlighted letter; -1 while no finger is down.
     */
    private int mChoose = -1;
    /**
     * A single instance, so removeCallbacks can cancel a pending fade before a new one is posted.
     */
    private final Runnable mHider = new Runnable() {
        @Override
        public void run() {
            hideScrollbar();
        }
    };

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setNavigators(ArrayList<String> navigators) {
        mNavigators.clear();
        // Copied into this bar's own list, so later changes to the caller's list do not show until
        // the list is set again.
        mNavigators.addAll(navigators);
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangeListener listener) {
        mListener = listener;
    }

    /** Letters are shown only when the list is sorted by name. */
    public void sortModeChange(int mode) {
        mNameMode = mode == HSModeType.NameMode.getModeType() || mode == HSModeType.NameModeReverseOrder.getModeType();
        invalidate();
    }

    public void hideScrollbar() {
        animate().alpha(0f).setDuration(300).start();
    }

    private void showScrollbar() {
        // Cancels both a pending fade and one already running, then jumps back to full alpha.
        removeCallbacks(mHider);
        animate().cancel();
        setAlpha(1f);
    }

    public void onRecyclerViewScrollStateChange(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // Clearing first keeps only one fade pending, so it comes two seconds after the last
            // stop.
            removeCallbacks(mHider);
            postDelayed(mHider, HIDE_DELAY_MS);
        } else {
            showScrollbar();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In time mode, or with no letters, nothing is drawn and onTouchEvent lets touches
        // through.
        if (!mNameMode || mNavigators.isEmpty()) {
            return;
        }
        // Each letter gets an equal slice of the height and is centred in it.
        float cell = (float) getHeight() / mNavigators.size();
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        for (int i = 0; i < mNavigators.size(); i++) {
            mPaint.setColor(i == mChoose ? 0xFF51A3FF : 0xFF666666);
            float y = cell * i + cell / 2 - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(mNavigators.get(i), getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mNameMode || mNavigators.isEmpty()) {
            return false;
        }
        // The finger's share of the height picks the letter. Height 260 with 26 letters gives 10
        // px each, so y 55 gives 5.5, cut to 5, the sixth letter. The clamp keeps a finger dragged
        // above or below the bar on the first or last letter.
        int index = (int) (event.getY() / getHeight() * mNavigators.size());
        index = Math.max(0, Math.min(mNavigators.size() - 1, index));
        String letter = mNavigators.get(index);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                showScrollbar();
                mChoose = index;
                if (mListener != null) {
                    mListener.onTouchingStart(letter);
                    mListener.onTouchingLetterChanged(letter);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving within the same letter reports nothing.
                if (index != mChoose) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onTouchingStart(letter);
                        mListener.onTouchingLetterChanged(letter);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                if (mListener != null) {
                    mListener.onTouchingEnd(letter);
                }
                // The fade is scheduled on release; pressing again cancels it through
                // showScrollbar.
                postDelayed(mHider, HIDE_DELAY_MS);
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }
}
