/*
 * Reuses SectionTitleIndicator's bubble and file-date formatting and changes only the pattern, so
 * a file section shows year, month and day instead of year and month. Other sections still show
 * their text.
 */
package com.jalvora.histor.ui.view.recyclerviewfastscroller;

import android.content.Context;
import android.util.AttributeSet;

import com.jalvora.histor.ui.view.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;

/**
 * Section bubble of the picture grids, which are grouped by day: shows the day ("2020/05/17").
 */
public class TimeTitleIndicator extends SectionTitleIndicator {

    public TimeTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getDatePattern() {
        return "yyyy/MM/dd";
    }
}
