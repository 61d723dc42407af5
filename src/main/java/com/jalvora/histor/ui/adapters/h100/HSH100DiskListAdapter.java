/*
 * getView reuses rows through a ViewHolder kept in the view's tag and rebinds every field for the
 * disk at that position, since a reused row still shows the last disk. The list is either refilled
 * in place by its owner or replaced through refresh, which turns null into an empty list so
 * getCount and getView keep working. Share disks show a text instead of their space and have no
 * more button. Other disks send the more tap to the handler, picked from the context at
 * construction or given later.
 */
package com.jalvora.histor.ui.adapters.h100;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.interfaces.IDiskMoreOnClick;
import com.jalvora.histor.utils.HSFileUtil;
import com.jalvora.histor.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The disks of the H100: icon, name, used and total space and a usage bar. The more button of an
 * external disk offers to eject it (sendDiskList); that of an internal disk offers to format it
 * (diskMoreOnClick). The handler is the screen itself when it implements IDiskMoreOnClick, or the
 * one given to setDiskMoreOnClick.
 */
public class HSH100DiskListAdapter extends BaseAdapter {
    private Context mContext;
    private List<HSH100DiskList.DiskListBean> mDiskList;
    /**
     * Null until one is found or given; while null, no more button shows and taps do nothing.
     */
    private IDiskMoreOnClick diskMoreOnClick;

    public HSH100DiskListAdapter(Context context, List<HSH100DiskList.DiskListBean> diskList) {
        mContext = context;
        // Kept by reference: the pages refill this list and call notifyDataSetChanged.
        mDiskList = diskList;
        if (context instanceof IDiskMoreOnClick) {
            diskMoreOnClick = (IDiskMoreOnClick) context;
        }
    }

    public void setDiskMoreOnClick(IDiskMoreOnClick diskMoreOnClick) {
        this.diskMoreOnClick = diskMoreOnClick;
    }

    public void refresh(List<HSH100DiskList.DiskListBean> diskList) {
        // A null list becomes an empty one, so the list shows no rows instead of failing.
        mDiskList = diskList == null ? new ArrayList<HSH100DiskList.DiskListBean>() : diskList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDiskList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDiskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id; the position serves as one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its views looked up only once; reused rows take the holder back
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.device_list_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
            holder.name = (TextView) convertView.findViewById(R.id.device_name);
            holder.capacity = (TextView) convertView.findViewById(R.id.device_capacity);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
            holder.more = (ImageView) convertView.findViewById(R.id.file_image);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final HSH100DiskList.DiskListBean disk = mDiskList.get(position);
        holder.name.setText(StringUtil.getHDiskName(mContext, disk));
        // A divider goes above the first external disk; internal disks come first.
        boolean firstExternal = disk.getExternal_disk() != 0
                && (position == 0 || mDiskList.get(position - 1).getExternal_disk() == 0);
        holder.divider.setVisibility(firstExternal ? View.VISIBLE : View.GONE);
        // A share disk shows a text for all users in place of its space, and no usage bar.
        if ("share".equals(disk.getDisk_type())) {
            holder.capacity.setText(mContext.getString(R.string.all_user_see));
            holder.progress.setVisibility(View.GONE);
        } else {
            holder.capacity.setText(HSFileUtil.formatFromSize(disk.getUsed()) + "/" + HSFileUtil.formatFromSize(disk.getTotal_space()));
            holder.progress.setVisibility(View.VISIBLE);
            // A zero total is skipped to avoid dividing by zero: used 3 of 8 gives 38.
            holder.progress.setProgress(disk.getTotal_space() == 0 ? 0
                    : Math.round(((float) disk.getUsed() / disk.getTotal_space()) * 100));
        }
        holder.icon.setBackgroundResource(getDiskIcon(disk.getDisk_type(), disk.getExternal_disk()));
        // The more button is hidden when there is no handler or the disk is the share disk.
        holder.more.setVisibility(diskMoreOnClick == null || "share".equals(disk.getDisk_type()) ? View.GONE : View.VISIBLE);
        // The listener is set on every bind, so a reused row acts on the disk it now shows.
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at tap time, since setDiskMoreOnClick can change the handler after
                // the row was drawn.
                if (diskMoreOnClick == null) {
                    return;
                }
                if (disk.getExternal_disk() != 0) {
                    // An external disk's handler is given the whole list along with the disk.
                    diskMoreOnClick.sendDiskList(mDiskList, disk);
                } else {
                    diskMoreOnClick.diskMoreOnClick(disk, v);
                }
            }
        });
        return convertView;
    }

    /**
     * Known disk types map to their own icons. For any other type, an external disk gets the USB 3
     * icon and an internal one the plain disk icon; type null with externalDisk 1 gives usb_3_def.
     */
    static int getDiskIcon(String diskType, int externalDisk) {
        if ("sd".equals(diskType)) {
            return R.mipmap.sd_def;
        } else if ("udisk_a".equals(diskType)) {
            return R.mipmap.usb_2_def;
        } else if ("udisk_b".equals(diskType)) {
            return R.mipmap.usb_3_def;
        } else if ("share".equals(diskType)) {
            return R.mipmap.public_def;
        } else if ("ssd".equals(diskType)) {
            return R.mipmap.w100_ssd_def;
        }
        return externalDisk != 0 ? R.mipmap.usb_3_def : R.mipmap.disk_def;
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView capacity;
        ProgressBar progress;
        ImageView more;
        View divider;
    }
}
