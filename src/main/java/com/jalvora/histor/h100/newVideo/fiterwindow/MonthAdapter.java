/*
 * Supplies the month row of the filter window: an "all months" entry at position 0 followed by
 * twelve month names. The chosen index is kept in the shared SelectRecord.MONTH, and the row's
 * highlighting depends on the year row's choice held in the same record.
 */
package com.jalvora.histor.h100.newVideo.fiterwindow;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jalvora.histor.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthAdapter extends FilterAdapter {

    private SelectRecord record;

    public MonthAdapter(Context context, SelectRecord record) {
        super(context);
        this.record = record;
    }

    @Override
    List<String> getList() {
        int month = Calendar.getInstance().get(Calendar.MONTH);   //0-11
        List<String> list = new ArrayList<>();
        // Position 0 means no month, so positions 1 to 12 line up with the month numbers
        // VideoFilterWindow uses to build dates.
        list.add(context.getString(R.string.all_month_length));

        list.add(context.getString(R.string.Jan));
        list.add(context.getString(R.string.Feb));
        list.add(context.getString(R.string.Mar));
        list.add(context.getString(R.string.Apr));
        list.add(context.getString(R.string.May));
        list.add(context.getString(R.string.Jun));
        list.add(context.getString(R.string.Jul));
        list.add(context.getString(R.string.Aug));
        list.add(context.getString(R.string.Sep));
        list.add(context.getString(R.string.Oct));
        list.add(context.getString(R.string.Nov));
        list.add(context.getString(R.string.Dec));
        return list;
    }

    @Override
    int getSelectPosition() {
        // Position 8 is the last entry of the year row, so when it is chosen the "all months"
        // entry is reported as selected, whatever MONTH holds.
        if (record.YEAR == 8) return 0;
        return record.MONTH;
    }

    @Override
    void setSelectPosition(int position) {
        record.MONTH = position;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvItem.setText(list.get(position));
        // With year position 0, unselected months use the Cffd1d4dc text color instead of
        // ff444444. The selected month gets the same highlight in both branches.
        if (record.YEAR == 0) {
            if (position == getSelectPosition()) {
                holder.tvItem.setBackgroundResource(R.color.FFF5F7FA);
                holder.tvItem.setTextColor(context.getResources().getColor(R.color.ff51a3ff));
            } else {
                holder.tvItem.setBackgroundResource(R.color.white);
                holder.tvItem.setTextColor(context.getResources().getColor(R.color.Cffd1d4dc));
            }
        } else {
            holder.tvItem.setBackgroundResource(R.color.white);
            holder.tvItem.setTextColor(context.getResources().getColor(R.color.ff444444));
            if (position == getSelectPosition()) {
                holder.tvItem.setBackgroundResource(R.color.FFF5F7FA);
                holder.tvItem.setTextColor(context.getResources().getColor(R.color.ff51a3ff));
            }
        }

    }
}
