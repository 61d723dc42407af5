/*
 * Orders disks alphabetically by their disk type text, ignoring case.
 */
package com.jalvora.histor.ui.core.common;

import com.jalvora.histor.interfaces.DiskBean;

import java.util.Comparator;

public class DiskComparator implements Comparator<DiskBean> {

    @Override
    public int compare(DiskBean diskBean1, DiskBean diskBean2) {
        // Compares each disk type's toString, lowercased in the default locale.
        return diskBean1.getDisk_type().toString().toLowerCase().compareTo(diskBean2.getDisk_type().toString().toLowerCase());
    }
}
