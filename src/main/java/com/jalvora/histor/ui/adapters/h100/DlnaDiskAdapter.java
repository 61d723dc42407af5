/*
 * Lists disks in a ListView, each row with a name, a DLNA state icon and a preview button, and
 * sends taps on the icon, the preview button and the whole row to one listener as the row's
 * position. getView reuses rows through a holder stored in the view's tag. It attaches fresh click
 * listeners on every call, so a recycled row always reports the position it currently shows. A
 * listener must be set before the first tap, because the click handlers call it without checking
 * for null.
 */
package com.jalvora.histor.ui.adapters.h100;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.utils.HSH100Util;

import java.util.List;

public class DlnaDiskAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<HSH100DiskList.DiskListBean> mList;
    private onItemClickListener mOnItemClickListener;
    /**
     * Holds the holder of the row most recently handled by getView. Because this field is shared
     * across calls, it only has meaning within a single getView call.
     */
    ViewHolder holder;

    /**
     * Swaps the backing list without notifying the adapter, so the caller must refresh the view
     * afterwards.
     */
    public void setList(List<HSH100DiskList.DiskListBean> mList) {

        this.mList = mList;

    }

    public DlnaDiskAdapter(Context context, List<HSH100DiskList.DiskListBean> mList) {

        this.context = context;
        this.mList = mList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        return mList.size();
    }

    @Override
    public Object getItem(int position) {

        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The item id is simply the row position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dlna_disk_list_item, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
            holder.iv_pre = (ImageView) convertView.findViewById(R.id.iv_pre);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HSH100DiskList.DiskListBean diskBean = mList.get(position);
        holder.tv_name.setText(HSH100Util.getHDiskName(context, diskBean));
        // The DLNA code picks the icon: 1 shows check_nor and 2 shows sel_check, while 0 and any
        // other value show sel_uncheck.
        switch (diskBean.getDLNA()) {
            case 1:
                holder.iv_selected.setImageResource(R.mipmap.check_nor);
                break;
            case 2:
                holder.iv_selected.setImageResource(R.mipmap.sel_check);
                break;
            case 0:
                holder.iv_selected.setImageResource(R.mipmap.sel_uncheck);
                break;
            default:
                holder.iv_selected.setImageResource(R.mipmap.sel_uncheck);
                break;
        }
        // Each call replaces the listener left over from the row's previous use with one that
        // captures the current final position.
        holder.iv_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onSelectClick(position);
            }
        });
        holder.iv_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onPreClick(position);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(position);
            }
        });
        return convertView;
    }

    private class ViewHolder {

        private TextView tv_name;

        private ImageView iv_selected;

        private ImageView iv_pre;
    }

    /**
     * Only one listener is kept; setting another replaces it for all rows, including rows already
     * shown.
     */
    public void setOnItemClickListener(onItemClickListener onItemClickListener) {

        this.mOnItemClickListener = onItemClickListener;
    }

    public interface onItemClickListener {

        void onItemClick(int position);

        void onSelectClick(int position);

        void onPreClick(int position);
    }
}
