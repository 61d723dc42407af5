/*
 * Receives a tapped disk's more-button along with its view, and disk lists.
 */
package com.jalvora.histor.interfaces;

import android.view.View;

import java.util.List;

public interface IDiskMoreOnClick {
    void diskMoreOnClick(DiskBean diskBean, View view);
    void sendDiskList(List<? extends DiskBean> diskList, DiskBean selectDiskInfo);
}
