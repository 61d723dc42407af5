/*
 * Supplies the duration row and keeps the chosen position in SelectRecord.TIME.
 */
package com.jalvora.histor.h100.newVideo.fiterwindow;

import android.content.Context;

import com.jalvora.histor.R;

import java.util.Arrays;
import java.util.List;

public class TimeAdapter extends FilterAdapter {

    private SelectRecord record;

    public TimeAdapter(Context context, SelectRecord record) {
        super(context);
        this.record = record;
    }

    @Override
    List<String> getList() {
        // Order matters, because positions 0 to 4 map to the ranges in
        // VideoFilterWindow.toFilterArgs. For example, position 2 is the 5-to-30 label and becomes
        // st 300 and et 1800.
        return Arrays.asList(context.getString(R.string.all_time_length), String.format(context.getString(R.string.less_than_mins), "5"), String.format(context.getString(R.string.time_length_option), "5", "30"), String.format(context.getString(R.string.time_length_option), "30", "60"), String.format(context.getString(R.string.more_than_mins), "60"));
    }

    @Override
    public int getSelectPosition() {
        return record.TIME;
    }

    @Override
    void setSelectPosition(int position) {
        record.TIME = position;
    }
}
