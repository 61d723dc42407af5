/*
 * Callbacks for an IPC list: taps on a row, its detect control, its name and its delete control
 * each pass that item's bean, while adding and refreshing concern no single item and take no
 * arguments.
 */
package com.jalvora.histor.ui.adapters.ezipc.interfaces;

import com.jalvora.histor.bean.ezipc.IPCInfoListBean;

public interface OnIPCItemListener {
    void onIPCItemClicked(IPCInfoListBean.IPCListBean ipcListBean);

    void onIPCItemDetectiveClicked(IPCInfoListBean.IPCListBean ipcListBean);

    void onIPCItemNameClicked(IPCInfoListBean.IPCListBean ipcListBean);

    void onIPCItemDeleteClicked(IPCInfoListBean.IPCListBean ipcListBean);

    void onAddIPCItemClicked();

    void onRefreshIPCItem();
}
