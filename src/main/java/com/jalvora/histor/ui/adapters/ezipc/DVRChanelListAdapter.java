/*
 * Lays out the DVR's channels followed by one extra add tile, so the count is always the channel
 * count plus one and the last position is the add tile. The screen supplies the channels and the
 * edit flag through setChanelBeansAndEdit or setEdit, both of which redraw everything, and it
 * receives actions through the listener. Each click handler checks isEdit and the listener at
 * click time, so tiles bound before a mode switch act on the current mode.
 */
package com.jalvora.histor.ui.adapters.ezipc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.ezipc.DVRChanelBean;
import com.jalvora.histor.ui.adapters.ezipc.interfaces.IDVRChannelList;
import com.jalvora.histor.ui.adapters.ezipc.interfaces.OnDVRChannelItemManipulateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels of one DVR, two a row, followed by the tile that adds a channel. Outside edit mode
 * a tap opens the channel; in edit mode its name, motion detection and delete button act.
 */
public class DVRChanelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IDVRChannelList {
    /**
     * View types: ITEM for a channel tile, ADD for the trailing add tile.
     */
    private static final int ITEM = 0;
    private static final int ADD = 1;

    private Context context;
    /**
     * Never null, because setChanelBeansAndEdit replaces null with an empty list; the count and
     * view-type logic both read its size.
     */
    private List<DVRChanelBean> chanelBeans = new ArrayList<>();
    private boolean isEdit;
    private OnDVRChannelItemManipulateListener listener;

    public DVRChanelListAdapter(Context context) {
        this.context = context;
    }

    /**
     * channels is the DVR's channel list; null shows no channel.
     */
    public void setChanelBeansAndEdit(List<DVRChanelBean> channels, boolean isEdit) {
        this.chanelBeans = channels == null ? new ArrayList<DVRChanelBean>() : channels;
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    /**
     * Changes only the mode and keeps the channel list as it is.
     */
    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    @Override
    public void setOnItemManipulateListener(OnDVRChannelItemManipulateListener itemManipulateListener) {
        this.listener = itemManipulateListener;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 channels, positions 0 to 2 are ITEM and position 3, equal to the size, is ADD; an
        // empty list yields just the add tile at 0.
        return position == chanelBeans.size() ? ADD : ITEM;
    }

    @Override
    public int getItemCount() {
        // The extra one is the add tile, which is present even when there are no channels.
        return chanelBeans.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ADD) {
            return new AddHolder(LayoutInflater.from(context).inflate(R.layout.ipc_add, parent, false));
        }
        return new ChanelHolder(LayoutInflater.from(context).inflate(R.layout.ipc_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch by holder class matches getItemViewType, so chanelBeans is only indexed below
        // its size.
        if (holder instanceof ChanelHolder) {
            ((ChanelHolder) holder).bindView(chanelBeans.get(position));
        } else {
            ((AddHolder) holder).bindView();
        }
    }

    class AddHolder extends RecyclerView.ViewHolder {
        View ll;
        TextView tv;

        AddHolder(View itemView) {
            super(itemView);
            ll = itemView.findViewById(R.id.ll_add_ipc);
            tv = itemView.findViewById(R.id.tv_add_ipc);
            // The listener is attached once per holder and read at click time, so a listener set
            // after the tile was created still receives the tap.
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddChannelItemClicked();
                    }
                }
            });
        }

        void bindView() {
            tv.setText(R.string.new_add);
            // No channel is added while the channels are being edited.
            ll.setEnabled(!isEdit);
        }
    }

    class ChanelHolder extends RecyclerView.ViewHolder {
        /**
         * The bean bound last; the click handlers read it, so a recycled holder reports the
         * channel it now shows.
         */
        DVRChanelBean bean;
        TextView name;
        TextView state;
        ImageView image;
        ImageView delete;
        View grid;
        View rlSwitch;
        ImageView ivSwitch;
        TextView tvSwitch;
        View protocol;

        ChanelHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.ipc_name);
            state = itemView.findViewById(R.id.state);
            image = itemView.findViewById(R.id.img);
            delete = itemView.findViewById(R.id.delete);
            grid = itemView.findViewById(R.id.grid);
            rlSwitch = itemView.findViewById(R.id.rl_switch);
            ivSwitch = itemView.findViewById(R.id.iv_switch);
            tvSwitch = itemView.findViewById(R.id.tv_switch);
            protocol = itemView.findViewById(R.id.ipc_protocol);
            // A tile tap opens the channel only outside edit mode, while the name, switch and
            // delete taps below act only inside it, so one tap never triggers both.
            grid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isEdit && listener != null) {
                        listener.onDVRChannelItemClicked(bean);
                    }
                }
            });
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEdit && listener != null) {
                        listener.onDVRChannelItemNameTextViewClicked(bean);
                    }
                }
            });
            ivSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEdit && listener != null) {
                        listener.onDVRChannelItemDetectiveImageViewClicked(bean);
                    }
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEdit && listener != null) {
                        listener.onDVRChannelItemDeleteButtonClicked(bean);
                    }
                }
            });
        }

        void bindView(DVRChanelBean bean) {
            this.bean = bean;
            name.setText(bean.getChanelName());
            // The name is enabled only in edit mode, the same mode in which its tap reaches
            // onDVRChannelItemNameTextViewClicked.
            name.setEnabled(isEdit);
            // The protocol label is always hidden for DVR channels.
            protocol.setVisibility(View.GONE);
            // Same states as the camera tiles: 0 online, any other value offline.
            if (bean.getStatus() == 0) {
                state.setVisibility(View.GONE);
                image.setImageResource(R.mipmap.ipc_nor);
            } else {
                state.setVisibility(View.VISIBLE);
                state.setText(R.string.off_line);
                image.setImageResource(R.mipmap.ipc_offline);
            }
            // 0 shows the motion switch on, 1 off.
            tvSwitch.setText(R.string.ipc_dynamic_monitoring);
            ivSwitch.setImageResource(bean.getDetectOption() == 0 ? R.mipmap.switch_on : R.mipmap.switch_off);
            // The motion switch and the delete button appear only in edit mode, matching the
            // isEdit checks in their click handlers.
            rlSwitch.setVisibility(isEdit ? View.VISIBLE : View.GONE);
            delete.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        }
    }
}
