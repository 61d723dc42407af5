/*
 * Shows the W100's disks through the shared DeviceAdapter rows, passing it the disk list and the
 * W100 name string.
 */
package com.jalvora.histor.ui.adapters.w100;

import android.content.Context;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSDiskList;
import com.jalvora.histor.ui.adapters.DeviceAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The disks of a W100 as a list: the disk rows of the device list, named the W100's way.
 */
public class HSWDeviceDiskListAdapter extends DeviceAdapter {

    /**
     * diskList is kept by reference (the W100 pages refill their ArrayList and notify), so it
     * must be an ArrayList.
     */
    public HSWDeviceDiskListAdapter(Context context, List<HSDiskList.DiskListBean> diskList) {
        // The cast is checked while the adapter is built, so any other List type throws
        // ClassCastException here.
        super(context, (ArrayList<HSDiskList.DiskListBean>) diskList, R.string.w100);
    }
}
