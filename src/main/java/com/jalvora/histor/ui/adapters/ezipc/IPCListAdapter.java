package com.jalvora.histor.ui.adapters.ezipc;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jalvora.histor.bean.ezipc.IPCInfoListBean;
import com.jalvora.histor.ui.activities.ezipc.HSIPCListActivity;
import com.jalvora.histor.ui.activities.ezipc.HSIPCSearchActivity;
import com.jalvora.histor.ui.adapters.ezipc.interfaces.OnIPCItemListener;
import com.jalvora.histor.ui.view.RenameDialog;

import java.util.List;

/**
 * The cameras bound to the H100 on the IPC list screen: the bound cameras' tiles, then the tile
 * that adds one. A camera's name and motion detection are changed through the screen, which
 * sends the change to the H100 and reloads the list.
 */
public class IPCListAdapter extends IPCBindListAdapter {

    private final HSIPCListActivity host;

    public IPCListAdapter(Context context, List<IPCInfoListBean.IPCListBean> ipcBeans, int device, Context hostContext) {
        super(context, ipcBeans);
        host = (HSIPCListActivity) hostContext;
        setOnIPCItemListener(new OnIPCItemListener() {
            @Override
            public void onIPCItemClicked(IPCInfoListBean.IPCListBean ipcListBean) {
            }

            @Override
            public void onIPCItemDetectiveClicked(IPCInfoListBean.IPCListBean ipcListBean) {
                // Toggles detection: 0 sends "1", any other value sends "0".
                host.setDetectOpts(ipcListBean.getSn(), ipcListBean.getDetect_opts() == 0 ? "1" : "0");
            }

            @Override
            public void onIPCItemNameClicked(final IPCInfoListBean.IPCListBean ipcListBean) {
                final RenameDialog dialog = new RenameDialog(host, ipcListBean.getDev_desc(), RenameDialog.TYPE_RENAME);
                dialog.setConfirmBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = dialog.getFilename();
                        dialog.closeSoftInput();
                        dialog.dismiss();
                        if (name.length() > 0) {
                            host.editIPCName(ipcListBean.getSn(), name);
                        }
                    }
                });
                dialog.show();
            }

            @Override
            public void onIPCItemDeleteClicked(IPCInfoListBean.IPCListBean ipcListBean) {
            }

            @Override
            public void onAddIPCItemClicked() {
                if (!host.isFinishing()) {
                    host.startActivity(new Intent(host, HSIPCSearchActivity.class));
                }
            }

            @Override
            public void onRefreshIPCItem() {
                host.loadData();
            }
        });
    }

    /**
     * Dragging goes with edit mode; turning it off leaves edit mode and redraws the tiles.
     */
    public void setCanDrag(boolean canDrag) {
        setEdit(canDrag);
        notifyDataSetChanged();
    }

    /**
     * The first position after the bound cameras, where the add tile stands.
     */
    public int getUnbindHeaderPosition() {
        return getBindData().size();
    }
}
