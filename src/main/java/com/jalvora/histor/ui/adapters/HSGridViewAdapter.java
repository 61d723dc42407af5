/*
 * Fills a grid from two parallel arrays: icons holds drawable resource ids and names holds labels,
 * matched by position. getCount stops at the shorter array, so extra entries in either are never
 * shown. getView reuses recycled cells through a ViewHolder kept in the view's tag.
 */
package com.jalvora.histor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvora.histor.R;

/**
 * The category grid of a device page: one icon and its name a cell, paired by index. The page
 * opens the category of the tapped position.
 */
public class HSGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private int[] icons;
    private String[] names;

    public HSGridViewAdapter(Context context, int[] icons, String[] names) {
        this.mContext = context;
        this.icons = icons;
        this.names = names;
    }

    @Override
    public int getCount() {
        // Example: 6 icons and 5 names give 5 cells, which keeps getView from indexing past the
        // end of names.
        return Math.min(icons.length, names.length);
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled cell, so one is inflated, and its two
        // views are looked up once and stored as the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_icon, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = convertView.findViewById(R.id.iv_grid_icon);
            holder.tvName = convertView.findViewById(R.id.tv_grid_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.ivIcon.setImageResource(icons[position]);
        holder.tvName.setText(names[position]);
        return convertView;
    }

    class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
    }
}
