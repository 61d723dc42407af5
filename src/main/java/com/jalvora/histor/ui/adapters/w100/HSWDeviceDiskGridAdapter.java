/*
 * Fills a grid with one cell per W100 disk, each showing the disk's display name from
 * StringUtil.getWDiskName and an icon chosen by its disk type. getCount, getItem and getView all
 * read the list the pages hold, so the grid shows whatever is in that list once the pages notify.
 */
package com.jalvora.histor.ui.adapters.w100;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSDiskList;
import com.jalvora.histor.utils.StringUtil;

import java.util.List;

/**
 * The disks of a W100 as a grid: the disk's icon and name a cell. The page opens the tapped disk.
 */
public class HSWDeviceDiskGridAdapter extends BaseAdapter {
    private Context mContext;
    private List<HSDiskList.DiskListBean> mDiskList;

    public HSWDeviceDiskGridAdapter(Context context, List<HSDiskList.DiskListBean> diskList) {
        mContext = context;
        // Kept by reference: the pages refill this list and call notifyDataSetChanged.
        mDiskList = diskList;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as they are, but their two views are looked up again on every
        // call because no holder is kept.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_icon, parent, false);
        }
        HSDiskList.DiskListBean disk = mDiskList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_grid_name)).setText(StringUtil.getWDiskName(mContext, disk));
        ((ImageView) convertView.findViewById(R.id.iv_grid_icon)).setImageResource(getDiskIcon(disk.getDisk_type()));
        return convertView;
    }

    /**
     * Maps disk_type to an icon: "ssd", "sd", "udisk_a" and "udisk_b" each have their own, and any
     * other value, null included, falls back to disk_def.
     */
    private static int getDiskIcon(String diskType) {
        if ("ssd".equals(diskType)) {
            return R.mipmap.w100_ssd_def;
        } else if ("sd".equals(diskType)) {
            return R.mipmap.sd_def;
        } else if ("udisk_a".equals(diskType)) {
            return R.mipmap.usb_2_def;
        } else if ("udisk_b".equals(diskType)) {
            return R.mipmap.usb_3_def;
        }
        return R.mipmap.disk_def;
    }
}
