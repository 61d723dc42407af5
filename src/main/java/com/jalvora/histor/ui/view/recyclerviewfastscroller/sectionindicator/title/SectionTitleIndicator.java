/*
 * Builds a single text label in a rounded blue bubble, end-aligned in the frame, and fills it from
 * the section. A file's modify time is formatted with getDatePattern in the default locale; any
 * other section shows its text. Subclasses change only the pattern.
 */
package com.jalvora.histor.ui.view.recyclerviewfastscroller.sectionindicator.title;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.ui.view.recyclerviewfastscroller.sectionindicator.SectionIndicator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Section bubble that shows, for a file, the month it was last changed ("2020-05"), otherwise the
 * section's text.
 */
public class SectionTitleIndicator extends SectionIndicator {
    /**
     * The only child; all section text goes here.
     */
    private final TextView mTitle;

    public SectionTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTitle = new TextView(context);
        mTitle.setTextColor(0xFFFFFFFF);
        mTitle.setTextSize(14);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setPadding((int) (12 * density), (int) (6 * density), (int) (12 * density), (int) (6 * density));
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(0xCC51A3FF);
        bubble.setCornerRadius(16 * density);
        mTitle.setBackground(bubble);
        // Gravity END aligns the wrap-content bubble to the frame's end edge.
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END));
    }

    /** colorRes: a colour resource. */
    public void setIndicatorTextColor(int colorRes) {
        // The id is resolved to a colour here, so passing a colour value instead of an id fails
        // the resource lookup.
        mTitle.setTextColor(getResources().getColor(colorRes));
    }

    /** The date pattern for a file's modify time. */
    protected String getDatePattern() {
        return "yyyy-MM";
    }

    @Override
    public void setSection(Object section) {
        // Only a wrapper holding a file item gets a date; one with a null file item falls through
        // to its toString.
        if (section instanceof HSFileItemForOperation && ((HSFileItemForOperation) section).getFileItem() != null) {
            long modified = ((HSFileItemForOperation) section).getFileItem().getModifyDate();
            // The modify date is taken as milliseconds since the epoch, as Date expects, and
            // formatted in the device's time zone; a new formatter is made on each call.
            mTitle.setText(new SimpleDateFormat(getDatePattern(), Locale.getDefault()).format(new Date(modified)));
        } else {
            // A null section clears the label.
            mTitle.setText(section == null ? "" : section.toString());
        }
    }
}
