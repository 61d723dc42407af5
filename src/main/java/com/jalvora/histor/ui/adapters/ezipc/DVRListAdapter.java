/*
 * Shows a list of DVRs in a RecyclerView, where each row holds a nested two-column grid of that
 * DVR's channels, driven by its own DVRChanelListAdapter. Callers pass the list in with
 * setDvrBeanList, then call updateSpecificDVR or deleteSpecificDVR to redraw or drop one entry.
 * The list is kept by reference, so getShowingList returns the very object the caller passed in.
 * Each holder keeps the DVRBean it last bound. Taps on the row's delete button or on any nested
 * channel go, together with that bean, to the single OnDVRItemManipulateListener. The edit toggle
 * writes the bean's isEdit flag, so the state survives rebinding.
 */
package com.jalvora.histor.ui.adapters.ezipc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.ezipc.DVRBean;
import com.jalvora.histor.bean.ezipc.DVRChanelBean;
import com.jalvora.histor.ui.adapters.ezipc.interfaces.IDVRList;
import com.jalvora.histor.ui.adapters.ezipc.interfaces.OnDVRChannelItemManipulateListener;
import com.jalvora.histor.ui.adapters.ezipc.interfaces.OnDVRItemManipulateListener;

import java.util.ArrayList;
import java.util.List;

public class DVRListAdapter extends RecyclerView.Adapter implements IDVRList {

    /**
     * Starts empty, so getItemCount is 0 until a list is set. It is replaced wholesale by
     * setDvrBeanList, and deleteSpecificDVR removes from whatever list was handed in, so that list
     * must support remove.
     */
    private List<DVRBean> dvrBeanList = new ArrayList<>();
    private Context context;
    /**
     * Read by the holders' click handlers at click time, so setting it after holders exist still
     * takes effect; while it is null, taps are ignored.
     */
    private OnDVRItemManipulateListener listener;


    public DVRListAdapter(Context context) {
        this.context = context;
    }

    public void setDvrBeanList(List<DVRBean> dvrBeanList) {
        this.dvrBeanList = dvrBeanList;
        notifyDataSetChanged();
    }

    /**
     * Matches with equals, which is reference identity unless DVRBean overrides it. Only the first
     * match is rebound; if nothing matches, no notification is sent.
     */
    public void updateSpecificDVR(DVRBean specificDvr) {
        for (int i = 0; i < dvrBeanList.size(); i++) {
            if (dvrBeanList.get(i).equals(specificDvr)) {
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Removes the first equal bean and redraws every row. A bean that is not in the list still
     * triggers the full refresh.
     */
    public void deleteSpecificDVR(DVRBean specificDvr) {
        dvrBeanList.remove(specificDvr);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.dvr_item_layout, viewGroup, false);
        return new DVRItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever creates DVRItemHolder.
        DVRBean dvrBean = dvrBeanList.get(i);
        ((DVRItemHolder) viewHolder).bindView(dvrBean);
    }

    @Override
    public int getItemCount() {
        return dvrBeanList.size();
    }

    @Override
    public void setOnItemManipulateListener(OnDVRItemManipulateListener listener) {
        this.listener = listener;
    }

    @Override
    public List<DVRBean> getShowingList() {
        return dvrBeanList;
    }

    /**
     * dvr item holder
     */
    class DVRItemHolder extends RecyclerView.ViewHolder {

        /**
         * Reassigned on every bindView. The constructor's click handlers read this field when
         * tapped, so a recycled holder reports the bean it currently shows, not the one it showed
         * when created.
         */
        DVRBean dvrBean;
        TextView dvrNameTv;
        TextView dvrStateTv;
        TextView editTv;
        RecyclerView recyclerView;
        TextView deleteDVRTv;
        TextView dvrProtocolTv;

        DVRChanelListAdapter dvrChanelListAdapter;
        OnDVRChannelItemManipulateListener channelItemManipulateListener;


        @SuppressLint("SetTextI18n")
        public DVRItemHolder(@NonNull View itemView) {
            super(itemView);
            dvrNameTv = itemView.findViewById(R.id.dvr_name);
            dvrStateTv = itemView.findViewById(R.id.dvr_state);
            editTv = itemView.findViewById(R.id.edit_tv);
            recyclerView = itemView.findViewById(R.id.dvr_recyclerView);
            deleteDVRTv = itemView.findViewById(R.id.delete_dvr);
            dvrProtocolTv = itemView.findViewById(R.id.dvr_protocol);

            // Added in the constructor, which runs once per holder, so rebinding does not stack
            // extra decorations.
            recyclerView.addItemDecoration(new ItemDecoration());
            deleteDVRTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDVRItemDeleteClicked(dvrBean);
                    }
                }
            });

            //create channel list adapter
            dvrChanelListAdapter = new DVRChanelListAdapter(context);

            // Bridges nested-channel callbacks to the outer listener and adds the owning DVR. Note
            // the renames: the name-text-view click goes to onDVRChannelItemNameEditTextClicked
            // and the detective-image click goes to onDVRChannelItemDetectClicked.
            channelItemManipulateListener = new OnDVRChannelItemManipulateListener() {
                @Override
                public void onDVRChannelItemClicked(DVRChanelBean dvrChanelBean) {
                    if (listener != null)
                        listener.onDVRChannelItemClicked(dvrBean, dvrChanelBean);
                }

                @Override
                public void onDVRChannelItemDeleteButtonClicked(DVRChanelBean dvrChanelBean) {
                    if (listener != null)
                        listener.onDVRChannelItemDeleteButtonClicked(dvrBean, dvrChanelBean);
                }

                @Override
                public void onDVRChannelItemNameTextViewClicked(DVRChanelBean dvrChanelBean) {
                    if (listener != null)
                        listener.onDVRChannelItemNameEditTextClicked(dvrBean, dvrChanelBean);
                }

                @Override
                public void onDVRChannelItemDetectiveImageViewClicked(DVRChanelBean dvrChanelBean) {
                    if (listener != null)
                        listener.onDVRChannelItemDetectClicked(dvrBean, dvrChanelBean);
                }

                @Override
                public void onAddChannelItemClicked() {
                    if (listener != null)
                        listener.onDVRAddChannelClicked(dvrBean);
                }
            };

            dvrChanelListAdapter.setOnItemManipulateListener(channelItemManipulateListener);
            // Two columns, and every position has span size 1, so channels fill two per row.
            // Because sizes never vary, the span index cache can be enabled.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context.getApplicationContext(), 2);
            GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int pos) {
                    return 1;
                }
            };
            spanSizeLookup.setSpanIndexCacheEnabled(true);
            gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(dvrChanelListAdapter);

            editTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reverseDVREditState();
                }
            });

        }


        /**
         * Stores the bean first, so click handlers see it, then syncs the nested adapter and the
         * edit controls to dvrBean.isEdit. For example, sn "A1" shows as "DVR-A1".
         */
        public void bindView(DVRBean dvrBean) {
            this.dvrBean = dvrBean;
            int protocol = dvrBean.getProtocol();
            dvrProtocolTv.setText(getProtocolString(protocol));
            dvrChanelListAdapter.setChanelBeansAndEdit(dvrBean.getChannels(), dvrBean.isEdit);
            editTv.setText(dvrBean.isEdit ? R.string.finish : R.string.edit);
            deleteDVRTv.setVisibility(dvrBean.isEdit ? View.VISIBLE : View.GONE);
            dvrNameTv.setText("DVR-" + dvrBean.getSn());
        }

        /**
         * Flips the flag on the shared bean and updates only this row's views and nested adapter,
         * without notifying the outer adapter. A later rebind reads the same flag, so the row
         * stays as it was left.
         */
        private void reverseDVREditState() {
            dvrBean.isEdit = !dvrBean.isEdit;
            editTv.setText(dvrBean.isEdit ? R.string.finish : R.string.edit);
            dvrChanelListAdapter.setEdit(dvrBean.isEdit);
            deleteDVRTv.setVisibility(dvrBean.isEdit ? View.VISIBLE : View.GONE);
        }

        /**
         * Maps 1 to the ONVIF string and 2 to the RTSP string; every other value, 0 included,
         * falls to the hik string.
         */
        private String getProtocolString(int protocol) {
            if (protocol == 1) {
                return context.getString(R.string.onvif_protocol);
            } else if (protocol == 2) {
                return context.getString(R.string.rtsp_protocol);
            } else {
                return context.getString(R.string.hik_protocol);
            }
        }
    }
}
