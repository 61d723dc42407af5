/*
 * Stays idle until an anchor position arms it, then claims the gesture's move events so the finger
 * sweeps a selection instead of scrolling the list. onTouchEvent turns each move into the adapter
 * position under the finger, and notifySelectRangeChange sends only the difference from the range
 * last reported. reset clears all positions when the finger lifts, so arming has to happen during
 * the gesture it should follow.
 */
package com.jalvora.histor.ui.filebrowser;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 滑动范围选择: once setStartSelectPosition anchors it (long press, or a sideways drag in edit
 * mode), moving the finger over the grid selects the range from the anchor to the item under the
 * finger. Each change of that range is reported: items newly inside it with isSelected true, items
 * that left it with false. Lifting the finger ends the gesture.
 */
public class DragSelectTouchListener implements RecyclerView.OnItemTouchListener {

    public interface onSelectListener {
        void onSelectChange(int start, int end, boolean isSelected);
    }

    private onSelectListener selectListener;
    private boolean isActive;
    /**
     * start is the anchor and end the item last under the finger; end may lie on either side of
     * start, while lastStart and lastEnd are always stored low to high.
     */
    private int start = RecyclerView.NO_POSITION;
    private int end = RecyclerView.NO_POSITION;
    private int lastStart = RecyclerView.NO_POSITION;
    private int lastEnd = RecyclerView.NO_POSITION;

    public void setSelectListener(onSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Negative positions such as NO_POSITION are ignored. The anchor counts as already reported,
     * so the listener gets no call for it; the first call comes when the finger reaches another
     * item.
     */
    public void setStartSelectPosition(int position) {
        if (position < 0) {
            return;
        }
        isActive = true;
        start = position;
        end = position;
        lastStart = position;
        lastEnd = position;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (!isActive || rv.getAdapter() == null || rv.getAdapter().getItemCount() == 0) {
            return false;
        }
        // If the finger lifts before any move was claimed, the up event reaches only this method,
        // so the state must be reset here as well.
        if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            reset();
            return false;
        }
        // Returning true for a move makes RecyclerView send the rest of the gesture to
        // onTouchEvent instead of scrolling.
        return e.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (!isActive) {
            return;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    int position = rv.getChildAdapterPosition(child);
                    // A finger over a gap between items finds no child and keeps the old end; a
                    // report goes out only when the item under the finger changes.
                    if (position != RecyclerView.NO_POSITION && position != end) {
                        end = position;
                        notifySelectRangeChange();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
            default:
                break;
        }
    }

    /** Reports the difference between the last selected range and the new one. */
    private void notifySelectRangeChange() {
        if (selectListener == null || start == RecyclerView.NO_POSITION || end == RecyclerView.NO_POSITION) {
            return;
        }
        // Example: anchor 5, last range 5..8, finger moves to 3: the new range is 3..5, so 3..4
        // are reported selected and 6..8 unselected, two calls from one move.
        int newStart = Math.min(start, end);
        int newEnd = Math.max(start, end);
        if (lastStart == RecyclerView.NO_POSITION) {
            selectListener.onSelectChange(newStart, newEnd, true);
        } else {
            if (newStart > lastStart) {
                selectListener.onSelectChange(lastStart, newStart - 1, false);
            } else if (newStart < lastStart) {
                selectListener.onSelectChange(newStart, lastStart - 1, true);
            }
            if (newEnd > lastEnd) {
                selectListener.onSelectChange(lastEnd + 1, newEnd, true);
            } else if (newEnd < lastEnd) {
                selectListener.onSelectChange(newEnd + 1, lastEnd, false);
            }
        }
        lastStart = newStart;
        lastEnd = newEnd;
    }

    private void reset() {
        isActive = false;
        start = RecyclerView.NO_POSITION;
        end = RecyclerView.NO_POSITION;
        lastStart = RecyclerView.NO_POSITION;
        lastEnd = RecyclerView.NO_POSITION;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
