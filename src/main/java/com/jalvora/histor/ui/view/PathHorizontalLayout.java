/*
 * Turns a path into a horizontally scrolling row of segment labels. The three public setters
 * convert the raw path with a StringUtil method. showPath then rebuilds the row from the converted
 * string and posts a scroll to its end.
 */
package com.jalvora.histor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvora.histor.utils.StringUtil;

/**
 * 路径栏: shows a folder path as a row of segments ("Disk 1 > photos > 2020"), scrolled so the
 * deepest folder is visible. Device roots are shown by their display names.
 */
public class PathHorizontalLayout extends HorizontalScrollView {
    private static final String SEPARATOR = " > ";
    /**
     * HorizontalScrollView holds one child, so all segments go into this row.
     */
    private LinearLayout mSegments;

    public PathHorizontalLayout(Context context) {
        this(context, null);
    }

    public PathHorizontalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mSegments = new LinearLayout(context);
        mSegments.setOrientation(LinearLayout.HORIZONTAL);
        mSegments.setGravity(Gravity.CENTER_VERTICAL);
        addView(mSegments);
    }

    /** A local or device path; its root and system folders get their display names. */
    public void setFilePath(String path) {
        // Uses StringUtil.covertPath.
        showPath(StringUtil.covertPath(getContext(), path));
    }

    /** A device path whose disk directory is replaced by the disk's display name. */
    public void setConvertFilePath(String path) {
        // Uses StringUtil.convertFilePath.
        showPath(StringUtil.convertFilePath(getContext(), path));
    }

    /** The path chosen as an upload/copy destination. */
    public void setConvertChooseFilePath(String path) {
        // Uses the same conversion as setFilePath.
        showPath(StringUtil.covertPath(getContext(), path));
    }

    private void showPath(String displayPath) {
        // Old segments are cleared first, so each call replaces the row, and a null path leaves
        // the bar empty.
        mSegments.removeAllViews();
        if (displayPath == null) {
            return;
        }
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        // Leading, trailing or doubled slashes give empty parts that are skipped, e.g. "/a//b/"
        // shows "a > b".
        for (String segment : displayPath.split("/")) {
            if (segment.length() == 0) {
                continue;
            }
            // A child already present means a name was added before, so separators only ever go
            // between names.
            if (mSegments.getChildCount() > 0) {
                TextView separator = new TextView(getContext());
                separator.setText(SEPARATOR);
                separator.setTextColor(0xFF999999);
                mSegments.addView(separator);
            }
            TextView name = new TextView(getContext());
            name.setText(segment);
            name.setTextColor(0xFF444444);
            name.setPadding(padding, padding, padding, padding);
            mSegments.addView(name);
        }
        // Posted because the new labels have no width until the next layout; scrolling right away
        // would use the old width.
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(FOCUS_RIGHT);
            }
        });
    }
}
