/*
 * Adjusts the popup before each drop-down show so that a popup of MATCH_PARENT height ends at the
 * bottom of the screen, below its anchor.
 */
package com.jalvora.histor.ui.view;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * PopupWindow whose showAsDropDown also works on Android 7+: there a MATCH_PARENT popup would
 * cover the whole screen instead of hanging below its anchor, so its height is limited to the
 * space under the anchor.
 */
public class SupportPopupWindow extends PopupWindow {

    public SupportPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    @Override
    public void showAsDropDown(View anchor) {
        fitBelow(anchor);
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        fitBelow(anchor);
        super.showAsDropDown(anchor, xoff, yoff);
    }

    private void fitBelow(View anchor) {
        // Applies only on API level N and above, and only while the height is still MATCH_PARENT;
        // after setHeight it is a fixed number, so later shows reuse it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getHeight() == ViewGroup.LayoutParams.MATCH_PARENT) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
            // The space from the anchor's visible bottom to the bottom of the screen: a 2000 px
            // screen and an anchor bottom at 300 px give 1700 px.
            setHeight(screenHeight - visibleFrame.bottom);
        }
    }
}
