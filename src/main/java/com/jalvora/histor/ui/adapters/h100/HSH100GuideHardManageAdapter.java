/*
 * Adds no behavior of its own: rows, expansion and formatting all come from
 * HSHardDiskManagementAdapter. Its LoadInterface adds no methods, so a screen implementing it
 * passes the parent's instanceof check.
 */
package com.jalvora.histor.ui.adapters.h100;

import android.content.Context;

import com.jalvora.histor.bean.h100.HSHardDiskManagementBeanList;

/**
 * The two disk slots of the H100 set-up guide, an empty slot marked as such: the disk management
 * rows, with their details and format button.
 */
public class HSH100GuideHardManageAdapter extends HSHardDiskManagementAdapter {

    public HSH100GuideHardManageAdapter(Context context, HSHardDiskManagementBeanList data) {
        super(context, data);
    }

    public interface LoadInterface extends HSHardDiskManagementAdapter.LoadInterface {
    }
}
