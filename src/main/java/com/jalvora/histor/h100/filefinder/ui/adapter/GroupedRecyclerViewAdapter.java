/*
 * Maps flat adapter positions to a group and an index within it. It sums each group's size
 * (header, children, footer) from the subclass's counts, recomputed on every call. getItemViewType
 * and onBindViewHolder use this mapping to choose header, footer or child, turn the position into
 * a child index, and call the matching bind method. No positions are cached, so the counts must
 * not change between a data change and its notify call, as RecyclerView requires.
 */
package com.jalvora.histor.h100.filefinder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.h100.filefinder.ui.holder.BaseViewHolder;

/**
 * A list of groups laid out one after another: each group's header (if it has one), its child
 * rows, then its footer (if it has one). Subclasses give the groups, the layouts and the binding;
 * a tap on a footer goes to the OnFooterClickListener with the footer's group.
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Returned by getItemViewType and passed back into onCreateViewHolder, which hands the same
     * value to the layout getters, so a subclass sees 1, 2 or 3 there.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_CHILD = 3;

    protected Context mContext;
    private OnFooterClickListener mOnFooterClickListener;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract int getGroupFooterLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    public void setOnFooterClickListener(OnFooterClickListener listener) {
        mOnFooterClickListener = listener;
    }

    private int countGroupItem(int groupPosition) {
        // Example: a group with a header, 3 children and no footer counts 4 rows.
        return (hasHeader(groupPosition) ? 1 : 0) + getChildrenCount(groupPosition) + (hasFooter(groupPosition) ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Sums every group's rows on each call, so each call takes time linear in the number of
        // groups.
        for (int i = 0; i < getGroupCount(); i++) {
            count += countGroupItem(i);
        }
        return count;
    }

    /**
     * The group that the row at this adapter position belongs to, or -1 past the end.
     */
    public int getGroupPositionForPosition(int position) {
        // Example: group sizes 4 and 2 cover positions 0–3 and 4–5; position 4 returns 1 and
        // position 6 returns -1.
        int start = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            start += countGroupItem(i);
            if (position < start) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The row's index inside its group: 0 for a header, children counted after it.
     */
    private int getIndexInGroup(int groupPosition, int position) {
        int start = 0;
        for (int i = 0; i < groupPosition; i++) {
            start += countGroupItem(i);
        }
        // Example: position 5 in group 1, with group 0 of size 4, gives index 1.
        return position - start;
    }

    @Override
    public int getItemViewType(int position) {
        int group = getGroupPositionForPosition(position);
        int index = getIndexInGroup(group, position);
        // The header is tested first, so a group with a header and a footer but no children gets
        // the header at index 0 and the footer at index 1.
        if (hasHeader(group) && index == 0) {
            return TYPE_HEADER;
        }
        // The footer is always the group's last row; without a footer, the last row is a child.
        if (hasFooter(group) && index == countGroupItem(group) - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_CHILD;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout getters receive only the view type, never the position, so all headers share
        // one layout, all footers another and all children a third.
        int layout;
        if (viewType == TYPE_HEADER) {
            layout = getHeaderLayout(viewType);
        } else if (viewType == TYPE_FOOTER) {
            layout = getFooterLayout(viewType);
        } else {
            layout = getChildLayout(viewType);
        }
        // Inflated with the adapter's context and attachToRoot false, since RecyclerView attaches
        // the view itself.
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        final int group = getGroupPositionForPosition(position);
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            onBindHeaderViewHolder(holder, group);
        } else if (type == TYPE_FOOTER) {
            // Set again on every bind, replacing the listener from the holder's previous use, so a
            // click reports the group of the current binding.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at click time, so a listener registered after binding still receives
                    // clicks.
                    if (mOnFooterClickListener != null) {
                        mOnFooterClickListener.onFooterClick(GroupedRecyclerViewAdapter.this, holder, group);
                    }
                }
            });
            onBindFooterViewHolder(holder, group);
        } else {
            // Subtracting the header turns the in-group index into a child index that starts at 0;
            // with a header, index 2 gives child 1.
            int child = getIndexInGroup(group, position) - (hasHeader(group) ? 1 : 0);
            onBindChildViewHolder(holder, group, child);
        }
    }

    public interface OnFooterClickListener {
        void onFooterClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition);
    }
}
