/*
 * Fills a ListView with the entries of the smart_info list in HSSmartInfo. Each row shows a name,
 * the raw value after ": ", and a status label whose text and color depend on the status string.
 */
package com.jalvora.histor.ui.adapters.h100;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.HSSmartInfo;

public class HSH100SmartInfoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private HSSmartInfo mData;
    private Context mContext;
    /**
     * A single field reused by every getView call; it is reassigned each time from a new inflation
     * or the recycled view's tag.
     */
    ViewHolder holder;

    public HSH100SmartInfoAdapter(Context mContext, HSSmartInfo mData) {
        this.inflater = LayoutInflater.from(mContext);
        this.mData = mData;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // Row count equals the list size, and getItemId returns the position itself.
        return mData.getSmart_info().size();
    }

    @Override
    public Object getItem(int position) {
        return mData.getSmart_info().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new layout is inflated only when there is no view to recycle; the holder is stored as
        // the tag so later calls skip the findViewById lookups.
        if (convertView == null) {
            //使用自定义的item_info布局
            convertView = inflater.inflate(R.layout.item_info, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvValue = (TextView) convertView.findViewById(R.id.tv_value);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Returns the unfilled view when the list is empty.
        if ( mData.getSmart_info().size()==0){return convertView;}
        HSSmartInfo.SmartInfoBean bean = (HSSmartInfo.SmartInfoBean) mData.getSmart_info().get(position);
        holder.tvName.setText(bean.getName() );
        holder.tvValue.setText(": "+bean.getRaw_value());
        // A status other than the three matched strings keeps the "normal" text and leaves the
        // color the recycled view already had.
        int status = R.string.normal;
        switch (bean.getStatus()){
            case "normal":
                status = R.string.normal;
                holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.add_title_text_color));
                break;
            case "warning":
                status = R.string.warning;
                holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.c_ffa92d));
                break;
            case "error":
                status = R.string.error;
                holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.warning_text));
                break;
        }
        holder.tvStatus.setText(mContext.getString(status) );


        return convertView;
    }

    private class ViewHolder {
        private TextView tvName, tvValue, tvStatus;
    }
}
