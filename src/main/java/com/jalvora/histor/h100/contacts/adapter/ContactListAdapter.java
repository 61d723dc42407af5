package com.jalvora.histor.h100.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvora.histor.R;
import com.jalvora.histor.h100.contacts.bean.ContactBean;
import com.jalvora.histor.utils.ToolUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The contact lists on the H100 to sync the phone's contacts into: name, creation time and a check
 * mark. A tap flips the list's mark and posts the list on the EventBus, where the screen keeps a
 * single one checked.
 */
public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ViewHolder> {
    private Context mContext;
    private List<ContactBean> mData;

    public ContactListAdapter(Context context, List<ContactBean> data) {
        mContext = context;
        // Kept by reference: the screen refills this list and notifies.
        mData = data;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_contact_choose, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ContactBean contact = mData.get(position);
        holder.name.setText(contact.getCl_name());
        String created = contact.getCl_create_time();
        // the device gives the creation time in seconds
        holder.time.setText(created == null ? "" : ToolUtils.dataTransferForW100(created + "000", "yyyy-MM-dd HH:mm"));
        holder.check.setImageResource(contact.isChecked() ? R.drawable.choose_file_selector : R.drawable.unchoose_file_selector);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contact.setChecked(!contact.isChecked());
                EventBus.getDefault().post(contact);
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView time;
        ImageView check;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_contact_name);
            time = itemView.findViewById(R.id.tv_contact_time);
            check = itemView.findViewById(R.id.iv_contact_check);
        }
    }
}
