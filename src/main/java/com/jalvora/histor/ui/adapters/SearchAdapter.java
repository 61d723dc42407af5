/*
 * Shows search results grouped into sections. Each element of mTotalData is a map holding "title",
 * a string resource id, and "data", a list of HSFileItem. Each element is rendered as a header
 * plus a grid backed by a fresh SearchListViewAdapter. Grid taps are forwarded to the registered
 * OnItemClickListener with that section's file list, its title id and the tapped index within the
 * grid.
 */
package com.jalvora.histor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.ui.view.CustomGridView;

import java.util.HashMap;
import java.util.List;

public class SearchAdapter extends BaseAdapter {
    private Context mContext;
    private List<HashMap<Object, Object>> mTotalData;
    private OnItemClickListener onItemClickListener;

    private String type = null;

    public SearchAdapter(Context mContext, List<HashMap<Object, Object>> mTotalData) {
        this.mContext = mContext;
        this.mTotalData = mTotalData;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Only swaps the list reference. The caller must call notifyDataSetChanged for the view to
     * redraw.
     */
    public void setData(List<HashMap<Object, Object>> totalData) {
        mTotalData = totalData;
    }

    @Override
    public int getCount() {
        return mTotalData.size();
    }

    @Override
    public Object getItem(int position) {
        return mTotalData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            // Inflated without a parent, so the row's root layout params from the XML are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_gridview,null);
            holder = new ViewHolder();
            holder.tvHeaderTitle = convertView.findViewById(R.id.tvTitile);
            holder.gridView = convertView.findViewById(R.id.gvContent);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both map keys must be present. A missing "title" unboxes null to int and throws
        // NullPointerException.
        final int title = (int) mTotalData.get(position).get("title");
        holder.tvHeaderTitle.setText(mContext.getString(title));
        final List<HSFileItem> files = (List<HSFileItem>) mTotalData.get(position).get("data");
        // A new inner adapter is created on every bind. The title id goes with it because it
        // decides how image thumbnails are fetched.
        SearchListViewAdapter adapter = new SearchListViewAdapter(mContext,title,files);
        holder.gridView.setAdapter(adapter);
        // The listener captures this bind's files and title, so a recycled row always reports the
        // section it currently shows. The inner position is the index within the grid, not this
        // row's position.
        AdapterView.OnItemClickListener l = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored until setOnItemClickListener has been called.
                if (onItemClickListener != null){
                    onItemClickListener.onItemClick(files,title,position);
                }
            }
        };
        holder.gridView.setOnItemClickListener(l);
        return convertView;
    }



    private class ViewHolder{
        private TextView tvHeaderTitle;
        private CustomGridView gridView;
    }

    public interface OnItemClickListener{
        void onItemClick(List<HSFileItem> data, int title, int position);
    }


}
