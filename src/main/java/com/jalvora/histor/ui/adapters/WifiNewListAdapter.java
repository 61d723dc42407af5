/*
 * Binds a list of Wi-Fi scan entries to rows that show the network name, a lock icon for anything
 * not open, a signal-strength icon and a marker on the highlighted row. Rows are recycled through
 * a ViewHolder kept in each view's tag. The highlighted row comes from setSelectedPosition once a
 * choice is made. Until then it is any row whose MAC equals the entry's connecting or connected
 * MAC.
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
import com.jalvora.histor.bean.w100.HSNewWifiData;

import java.util.ArrayList;
import java.util.List;

public class WifiNewListAdapter extends BaseAdapter {
    private Context context;
    private List<HSNewWifiData.ListBean> list = new ArrayList<>();
    /**
     * Stays -1 until a row is chosen, and getView falls back to the MAC match while it is
     * negative.
     */
    private int position = -1;

    /**
     * Redraws every row so the old highlight is cleared along with the new one being set.
     */
    public void setSelectedPosition(int position) {
        this.position = position;
        notifyDataSetChanged();
    }

    public WifiNewListAdapter(Context context,List<HSNewWifiData.ListBean> list) {
        this.context = context;
        // The caller's list is kept as is, so changes to it show up once notifyDataSetChanged
        // runs.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // New rows are inflated and have their child views looked up once; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wifi, parent, false);
            holder.tvWifiName = convertView.findViewById(R.id.tvWifiName);
            holder.imgWifiLock = convertView.findViewById(R.id.imgWifiLock);
            holder.imgWifiSigal = convertView.findViewById(R.id.imgWifiSigal);
            holder.imgCurrentWifi = convertView.findViewById(R.id.imgCurrentWifi);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HSNewWifiData.ListBean bean = list.get(position);
        String name = bean.getSsid();
        String mac = bean.getMac();
        String connectMac = bean.getMac_connecting();
        String connectMac1 = bean.getMac_connected();
        holder.tvWifiName.setText(name);
        // Only the exact auth type "OPEN" gets the unlocked drawable, and any other value shows
        // the lock.
        if(bean.getAuth_type().equals("OPEN")){
            holder.imgWifiLock.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_selector));
        }else{
            holder.imgWifiLock.setImageResource(R.mipmap.cg_wifi_lock);
        }
        // Bands run from strongest to weakest: 0 to -50 is icon4, -51 to -70 icon3, -71 to -80
        // icon2, -81 to -100 icon1, and anything above 0 or below -100 is icon0. For example, -65
        // fails the first test and passes the second, so it shows icon3.
        int level = bean.getSignal_intensity();
        if (level <= 0 && level >= -50) {
            holder.imgWifiSigal.setImageResource(R.mipmap.cg_wifi_wifi_icon4);
        } else if (level < -50 && level >= -70) {
            holder.imgWifiSigal.setImageResource(R.mipmap.cg_wifi_wifi_icon3);
        } else if (level < -70 && level >= -80) {
            holder.imgWifiSigal.setImageResource(R.mipmap.cg_wifi_wifi_icon2);
        } else if (level < -80 && level >= -100) {
            holder.imgWifiSigal.setImageResource(R.mipmap.cg_wifi_wifi_icon1);
        } else {
            holder.imgWifiSigal.setImageResource(R.mipmap.cg_wifi_wifi_icon0);
        }
        // Highlight the chosen row, or, with no choice made, the network being connected or already connected
        if (this.position == position || (this.position <0 && mac.equals(connectMac))|| (this.position <0 && mac.equals(connectMac1))) {
            holder.tvWifiName.setSelected(true);
            holder.imgCurrentWifi.setVisibility(View.VISIBLE);
        }else {
            holder.tvWifiName.setSelected(false);
            holder.imgCurrentWifi.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches one row's child views so recycled rows skip the findViewById calls.
     */
    class ViewHolder {
        TextView tvWifiName;
        ImageView imgWifiLock;
        ImageView imgCurrentWifi;
        ImageView imgWifiSigal;
    }
}
