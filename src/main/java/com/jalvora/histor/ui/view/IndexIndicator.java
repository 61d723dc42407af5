/*
 * Shows a two-step indicator as "1 label → 2 action" in one centered row. Both step texts stay
 * empty until init or next runs. Each call to show rewrites both texts and both colors, so init
 * and next can be called in any order and repeated, e.g. to go back to step 1.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvora.histor.R;

/**
 * 步骤指示器 of the admin screens: step 1 verifies the admin password, step 2 is the action
 * (named by the caller). init shows step 1 as current, next moves on to step 2.
 */
public class IndexIndicator extends LinearLayout {
    /**
     * The current step is drawn in blue and the other step and the arrow in grey.
     */
    private static final int COLOR_CURRENT = 0xFF51A3FF;
    private static final int COLOR_OTHER = 0xFF999999;

    private final TextView mFirst;
    private final TextView mSecond;

    public IndexIndicator(Context context) {
        this(context, null);
    }

    public IndexIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mFirst = new TextView(context);
        mSecond = new TextView(context);
        TextView arrow = new TextView(context);
        // The arrow character is padded with two spaces on each side.
        arrow.setText("  \u2192  ");
        arrow.setTextColor(COLOR_OTHER);
        addView(mFirst);
        addView(arrow);
        addView(mSecond);
    }

    public void init(String action) {
        show(action, 1);
    }

    public void next(String action) {
        show(action, 2);
    }

    /**
     * current is 1 or 2; any other value greys out both steps.
     */
    private void show(String action, int current) {
        // The step-1 label is read again from resources on every call.
        mFirst.setText("1 " + getContext().getString(R.string.verify_login_password));
        mSecond.setText("2 " + action);
        mFirst.setTextColor(current == 1 ? COLOR_CURRENT : COLOR_OTHER);
        mSecond.setTextColor(current == 2 ? COLOR_CURRENT : COLOR_OTHER);
    }
}
