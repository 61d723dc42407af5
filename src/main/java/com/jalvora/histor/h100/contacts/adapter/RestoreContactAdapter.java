package com.jalvora.histor.h100.contacts.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalvora.histor.R;
import com.jalvora.histor.h100.contacts.bean.SyncRecord;
import com.jalvora.histor.utils.ToolUtils;

import java.util.List;

/**
 * The backups of a contact list on the H100, one row each: the phone it came from, when it was
 * made and how many contacts it holds. The screen restores the tapped one.
 */
public class RestoreContactAdapter extends BaseQuickAdapter<SyncRecord, BaseViewHolder> {

    public RestoreContactAdapter(Context context, int layoutResId, List<SyncRecord> data) {
        super(layoutResId, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SyncRecord item) {
        // the device gives the backup time in seconds
        helper.setText(R.id.tv_record_time, ToolUtils.dataTransferForW100(item.getCl_backup_time() + "000", "yyyy-MM-dd HH:mm"));
        helper.setText(R.id.tv_record_count, mContext.getString(R.string.contact_local_count,
                String.valueOf(item.getCl_phone_name()), String.valueOf(item.getCl_backup_count())));
    }
}
