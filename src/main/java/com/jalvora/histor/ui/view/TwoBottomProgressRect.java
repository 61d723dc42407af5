/*
 * Shows a two-segment step indicator as a horizontal row of plain views whose background colors
 * mark which steps are done. init builds the segments and starts with none filled, and setStatus
 * recolors them.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvora.histor.R;

/**
 * @Description 底部进度矩形, two steps: the BottomProgressRect of the two-step guides.
 */
public class TwoBottomProgressRect extends LinearLayout {
    private static final int COUNT = 2;
    private View[] views = new View[COUNT];

    public TwoBottomProgressRect(Context context) {
        super(context);
        init();
    }

    public TwoBottomProgressRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        int gap = (int) (2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < COUNT; i++) {
            views[i] = new View(getContext());
            // Zero width with a weight of 1 splits the row equally; 2 dp margins on each side
            // leave 4 dp between the segments.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            params.setMargins(gap, 0, gap, 0);
            addView(views[i], params);
        }
        // Starts with both segments in the unfilled color.
        setStatus(0);
    }

    /**
     * @param progress how many of the two segments are filled, 0..2
     */
    public void setStatus(int progress) {
        for (int i = 0; i < COUNT; i++) {
            // Segments whose index is below progress get the solid color: 1 fills only the first,
            // 2 or more fills both, and 0 or less fills none.
            views[i].setBackgroundColor(getResources().getColor(
                    i < progress ? R.color.bottom_progress_solid : R.color.bottom_progress));
        }
    }
}
