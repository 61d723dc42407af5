/*
 * Binds a list of Wi-Fi entries to rows showing the network name, a saved/connected status, a lock
 * icon, a signal-strength icon and a highlight for the current network. The `position` field holds
 * the explicitly selected row, set through setSelectedPosition. While it stays negative, the row
 * whose MAC matches the connecting or connected MAC is highlighted instead. Taps on a row's forget
 * button are passed to the hosting Context when it implements ForgetClickListener, with the row
 * index carried in the button's tag.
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

public class NewWifiListAdapter extends BaseAdapter {
    /**
     * Not set through the constructor; getView takes it from the Context each time a row is bound.
     */
    private ForgetClickListener mListener;
    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list, and the adapter keeps that
     * same reference. Changes the caller makes to the list appear after notifyDataSetChanged.
     */
    private List<HSNewWifiData.ListBean> list = new ArrayList<>();

    /**
     * Redraws every row so the highlight moves to the given index. A negative value brings back
     * the fallback matching by connecting or connected MAC.
     */
    public void setSelectedPosition(int position){
        this.position = position;
        notifyDataSetChanged();
    }
    /**
     * -1 means nothing is selected explicitly; getView compares this with each row index.
     */
    private int position = -1;
    /**
     * The list must be non-null, because getCount calls size on it.
     */
    public NewWifiListAdapter(Context context, List<HSNewWifiData.ListBean> list){
         this.context = context;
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
        // The row index serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // The child views are looked up once per inflated row and cached in the tag. Recycled rows
        // read them back from the tag.
        if (convertView == null){
            vh = new ViewHolder();
            // Passing the parent with attachToRoot false lets the row take its layout params from
            // the ListView without being added to it here.
            convertView = LayoutInflater.from(context).inflate(R.layout.w100_new_savewifi_item,parent,false);
            vh.tvWifiName = (TextView) convertView.findViewById(R.id.tvWifiName);
            vh.tvForgetWifi = (TextView) convertView.findViewById(R.id.tv_forget_wifi);
            vh.imgWifiLock = (ImageView) convertView.findViewById(R.id.imgWifiLock);
            vh.imgWifiSigal = (ImageView) convertView.findViewById(R.id.imgWifiSigal);
            vh.imgCurrentWifi = (ImageView) convertView.findViewById(R.id.imgCurrentWifi);
            vh.tvWifiStatus =  (TextView) convertView.findViewById(R.id.tv_wifi_status);
            convertView.setTag(vh);
        }else {
            vh = (ViewHolder) convertView.getTag();
        }
        HSNewWifiData.ListBean data = list.get(position);
        String ssid = data.getSsid();
        String bssid = data.getMac();
        String mac_connecting = data.getMac_connecting();
        String mac_connected = data.getMac_connected();
        // Only entries with save_flag 1 show the status text. It defaults to "saved" and switches
        // to "connected" when this entry's MAC equals the connected MAC. The else branch hides the
        // text again on recycled rows.
        if (data.getSave_flag() == 1 ){
            vh.tvWifiStatus.setVisibility(View.VISIBLE);
            vh.tvWifiStatus.setText(R.string.w100_have_saved_wifi);
            // getMac must be non-null here and in the highlight checks below, since equals is
            // called on it.
            if (bssid.equals(mac_connected)){
                vh.tvWifiStatus.setText(R.string.connected);
            }
        }else {
            vh.tvWifiStatus.setVisibility(View.GONE);
        }
        vh.tvWifiName.setText(ssid);
        // Only the exact string "OPEN" drops the lock icon. Any other auth type shows the lock,
        // and getAuth_type must be non-null.
        if (data.getAuth_type().equals("OPEN")){
            vh.imgWifiLock.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_selector));
        }else {
            vh.imgWifiLock.setImageResource(R.mipmap.cg_wifi_lock);
        }
        // Signal buckets: 0 to -50 gives icon4, -51 to -70 gives icon3, -71 to -80 gives icon2 and
        // -81 to -100 gives icon1. For example, -65 fails the first range and matches the second,
        // so it gets icon3. Positive values and values below -100 get icon0.
        int intensity = data.getSignal_intensity();
        if (intensity <= 0&&intensity >= -50){
            vh.imgWifiSigal.setImageResource(R.mipmap.cg_wifi_wifi_icon4);
        }else if (intensity < -50&&intensity>=-70){
            vh.imgWifiSigal.setImageResource(R.mipmap.cg_wifi_wifi_icon3);
        }else if (intensity < -70&&intensity>=-80){
            vh.imgWifiSigal.setImageResource(R.mipmap.cg_wifi_wifi_icon2);
        }else if (intensity < -80&&intensity >= -100){
            vh.imgWifiSigal.setImageResource(R.mipmap.cg_wifi_wifi_icon1);
        }else {
            vh.imgWifiSigal.setImageResource(R.mipmap.cg_wifi_wifi_icon0);
        }

        // An explicit selection takes priority over MAC matching. Once a row is selected, the
        // connecting and connected rows lose their highlight. Every branch sets both the selected
        // state and the icon visibility, because rows are recycled.
        if (this.position == position){
            vh.tvWifiName.setSelected(true);
            vh.imgCurrentWifi.setVisibility(View.VISIBLE);
        }else if (this.position < 0 && bssid.equals(mac_connecting) ){
            vh.tvWifiName.setSelected(true);
            vh.imgCurrentWifi.setVisibility(View.VISIBLE);
        }else if (this.position < 0 && bssid.equals(mac_connected)){
            vh.tvWifiName.setSelected(true);
            vh.imgCurrentWifi.setVisibility(View.VISIBLE);
        }else {
            vh.tvWifiName.setSelected(false);
            vh.imgCurrentWifi.setVisibility(View.GONE);
        }
        // The click handler reads the index from the tag, so a recycled row reports its current
        // position rather than the one it was first bound with.
        vh.tvForgetWifi.setTag(position);
        // When the Context does not implement the interface, no click listener is attached by this
        // bind.
        if (context instanceof ForgetClickListener){
            mListener = (ForgetClickListener)context;
            vh.tvForgetWifi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.ForgetOnClick((Integer) v.getTag(),v);
                }
            });
        }
        return convertView;
    }


    class ViewHolder{
        TextView tvWifiName;
        TextView tvForgetWifi;
        ImageView imgWifiLock;
        ImageView imgWifiSigal;
        ImageView imgCurrentWifi;
        TextView tvWifiStatus;
    }

    /**
     * Implemented by the hosting Context. It receives the row index and the tapped forget view.
     */
    public interface ForgetClickListener{
        void ForgetOnClick(int position,View view);
    }
}
