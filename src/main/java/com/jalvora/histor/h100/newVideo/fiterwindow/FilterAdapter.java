/*
 * Base adapter for one row of filter choices. A subclass supplies the labels and stores the
 * selected index, and the adapter builds each choice as a plain centered TextView. A tap writes
 * the new index through setSelectPosition, rebinds every item so the old highlight clears, and
 * then passes the position to the listener.
 */
package com.jalvora.histor.h100.newVideo.fiterwindow;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.h100.newVideo.helper.UIHelper;

import java.util.List;

/**
 * 视频筛选窗口中一行可选项（时长、年份、月份）：点中的一项高亮，点击时记下位置并通知窗口
 */
public abstract class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    protected Context context;
    protected List<String> list;
    private OnClickListener onClickListener;

    public FilterAdapter(Context context) {
        this.context = context;
        // getList is called from the base constructor, before the subclass's field initializers
        // and constructor body run, so it must not depend on them. The list reference is taken
        // only once, here.
        this.list = getList();
    }

    abstract List<String> getList();

    abstract int getSelectPosition();

    abstract void setSelectPosition(int position);

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UIHelper.dip2px(30)));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(UIHelper.dip2px(12), 0, UIHelper.dip2px(12), 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvItem.setText(list.get(position));
        // Selection is matched by position, so an index of -1 or one past the end highlights
        // nothing.
        if (position == getSelectPosition()) {
            holder.tvItem.setBackgroundResource(R.color.FFF5F7FA);
            holder.tvItem.setTextColor(context.getResources().getColor(R.color.ff51a3ff));
        } else {
            holder.tvItem.setBackgroundResource(R.color.white);
            holder.tvItem.setTextColor(context.getResources().getColor(R.color.ff444444));
        }
    }

    @Override
    public int getItemCount() {
        // A null list from getList shows an empty row rather than failing.
        return list == null ? 0 : list.size();
    }

    public interface OnClickListener {
        void OnClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvItem;

        public ViewHolder(View itemView) {
            super(itemView);
            tvItem = (TextView) itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION is returned while the item is being removed or the data awaits a
                    // new layout; taps at such moments are ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    setSelectPosition(position);
                    // Every item is rebound because only the subclass knows which position was
                    // selected before.
                    notifyDataSetChanged();
                    if (onClickListener != null) {
                        onClickListener.OnClick(position);
                    }
                }
            });
        }
    }
}
