/*
 * Draws one row per scanned network from a list the screen owns. Each row shows the SSID, a lock
 * icon unless the auth type is "OPEN", and a signal icon from five strength bands. The row whose
 * MAC matches the connecting or connected MAC is marked. Rows are recycled through a tag-held
 * ViewHolder, and every shown value is set again on each bind, so a recycled row never keeps the
 * previous network's icons or mark.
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
import com.jalvora.histor.bean.w100.HSWifiData;

import java.util.List;

/**
 * The Wi-Fi networks a W100 has scanned. The network being joined, or else the joined one, is
 * marked; taps reach the screen through the list's item click listener.
 */
public class WifiListAdapter extends BaseAdapter {
    private Context context;
    private List<HSWifiData.ListBean> list;

    public WifiListAdapter(Context context, List<HSWifiData.ListBean> list) {
        this.context = context;
        // Kept by reference: the screens refill this list and call notifyDataSetChanged.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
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
        HSWifiData.ListBean bean = list.get(position);
        holder.tvWifiName.setText(bean.getSsid());
        // Only the exact string "OPEN" counts as open; any other auth type, null included, shows
        // the lock.
        if ("OPEN".equals(bean.getAuth_type())) {
            holder.imgWifiLock.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_selector));
        } else {
            holder.imgWifiLock.setImageResource(R.mipmap.cg_wifi_lock);
        }
        // Same signal bands as the other Wi-Fi lists: 0..-50, -51..-70, -71..-80, -81..-100.
        int level = bean.getSignal_intensity();
        // A level outside every band, such as 5 or -105, falls through to icon0.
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
        String mac = bean.getMac();
        // Checking mac for null first keeps equals from being called on null; a network with a
        // null MAC is never marked.
        boolean current = mac != null && (mac.equals(bean.getMac_connecting()) || mac.equals(bean.getMac_connected()));
        // Selection and the current-network icon are both set on every bind, so a recycled row
        // loses the mark when its new network is not the current one.
        holder.tvWifiName.setSelected(current);
        holder.imgCurrentWifi.setVisibility(current ? View.VISIBLE : View.GONE);
        return convertView;
    }

    class ViewHolder {
        TextView tvWifiName;
        ImageView imgWifiLock;
        ImageView imgCurrentWifi;
        ImageView imgWifiSigal;
    }
}
