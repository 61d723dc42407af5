/*
 * Adapts a shared list of cast devices into rows that show an icon and a name. HDMI rows turn
 * themselves off while the device is online, and DLNA rows follow the adapter-wide enable flag.
 * Each bind stores the row's position as the view tag. The click listener attached at creation
 * reads that tag back and passes the position to the registered OnItemClickListener.
 */
package com.jalvora.histor.dlna.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.dlna.entity.ClingDevice;

import java.util.List;

public class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.DeviceViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied, so remove changes the caller's list too.
     */
    private List<ClingDevice> devices;
    /**
     * Read when a row view is created and when a DLNA row is bound, so setEnable affects rows
     * inflated or DLNA rows bound afterwards.
     * HDMI rows reset their own enabled state on every bind.
     */
    boolean enable = true;

    public void setOnClickListener(DevicesAdapter.OnItemClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private OnItemClickListener onClickListener = null;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public DevicesAdapter(Context context, List<ClingDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_cast_screen_device, parent, false);
        DeviceViewHolder deviceViewHolder = new DeviceViewHolder(view);
        // A new row starts with the flag's value at the moment it is inflated; onBindViewHolder
        // may change it afterwards.
        view.setEnabled(enable);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    // The tag holds the position from the most recent bind, so the position
                    // reported is the one the row was last bound at.
                    onClickListener.onItemClick(view, (int) view.getTag());
                }
            }
        });
        return deviceViewHolder;
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder handler, final int position) {

      ClingDevice device = devices.get(position);
        // Cast type 1: HDMI device, disabled while it is online
        if (device.getCastType() == 1){
            handler.tvDeviceName.setText(device.getDeviceName());
            handler.imgDevice.setImageResource(R.mipmap.hdmi_icon);
            // An online HDMI device (isOnline 1) cannot be clicked; any other value makes the row
            // clickable again.
            if(device.getIsOnline()==1){
                handler.itemView.setEnabled(false);
            }else {
                handler.itemView.setEnabled(true);
            }
        }else {
            handler.imgDevice.setImageResource(R.mipmap.dlna_icon);
            handler.itemView.setEnabled(enable);
            // The DLNA name comes from the wrapped device's friendly name, so getDevice() must not
            // be null for non-HDMI entries.
            handler.tvDeviceName.setText(device.getDevice().getDetails().getFriendlyName());
        }
        // Boxed as an Integer; the click handler casts it back to int.
        handler.itemView.setTag(position);
    }

    @Override

    public int getItemCount() { return devices.size(); }

    public void remove(ClingDevice device) {
        // Null or absent devices are ignored. A full notifyDataSetChanged rebinds every row, so
        // the position tags on later rows stay correct after the shift.
        if (device != null && devices.contains(device)) {
            devices.remove(device);
            notifyDataSetChanged();
        }
    }

    /**
     * Does not notify the adapter; rows already on screen keep their state until they are rebound.
     */
    public void setEnable(boolean enable) {
        this.enable= enable;
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgDevice;

        private TextView tvDeviceName;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            imgDevice = (ImageView) itemView.findViewById(R.id.imgDevice);
            tvDeviceName = (TextView) itemView.findViewById(R.id.tvDeviceName);
        }
    }

}
