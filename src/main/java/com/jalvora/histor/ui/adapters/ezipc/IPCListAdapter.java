/*
 * Wires one OnIPCItemListener into the bound-camera adapter it extends, so every tile action goes
 * through the hosting HSIPCListActivity. Depending on the camera's status, a tap plays video, asks
 * for a login or a password, or only shows a toast. Name and detection changes are sent through
 * the host, the add tile opens the search screen, and a refresh reloads through host.loadData. A
 * delete builds a one-camera JSON array and sends it with HSIPCUtil.batchRelateIPC; the host's
 * wait stays shown until the reply arrives on the main looper. setCanDrag and
 * getUnbindHeaderPosition let the screen switch edit mode and find the add tile.
 */
package com.jalvora.histor.ui.adapters.ezipc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.jalvora.histor.R;

import com.jalvora.histor.bean.ezipc.IPCInfoListBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.ui.activities.ezipc.HSIPCListActivity;
import com.jalvora.histor.ui.activities.ezipc.HSIPCSearchActivity;
import com.jalvora.histor.ui.activities.ezipc.HSIPCSetPwdActivity;
import com.jalvora.histor.ui.adapters.ezipc.interfaces.OnIPCItemListener;
import com.jalvora.histor.ui.view.RenameDialog;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSEZCloudUtil;
import com.jalvora.histor.utils.HSIPCUtil;
import com.jalvora.histor.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The cameras bound to the H100 on the IPC list screen: the bound cameras' tiles, then the tile
 * that adds one. A camera's name and motion detection are changed through the screen, which
 * sends the change to the H100 and reloads the list; a deleted camera is unbound from the H100.
 */
public class IPCListAdapter extends IPCBindListAdapter {

    /**
     * The screen that owns the list; every action, wait and reload below goes through it.
     */
    private final HSIPCListActivity host;

    /**
     * context goes to the base adapter, while hostContext is cast to HSIPCListActivity, so any
     * other Context throws ClassCastException here.
     */
    public IPCListAdapter(Context context, List<IPCInfoListBean.IPCListBean> ipcBeans, int device, Context hostContext) {
        super(context, ipcBeans);
        host = (HSIPCListActivity) hostContext;
        setOnIPCItemListener(new OnIPCItemListener() {
            @Override
            public void onIPCItemClicked(IPCInfoListBean.IPCListBean ipcListBean) {
                // An online camera (0) plays through the EZ cloud, after a login if needed; one
                // waiting for its password (2) asks for it; offline (1) and locked (4) only say so.
                switch (ipcListBean.getStatus()) {
                    case 0:
                        // The flag is set on both paths, before either the device query or the
                        // login prompt starts.
                        HSApplication.isOpenEzvizApp = true;
                        if (HSEZCloudUtil.isLoginEZ()) {
                            HSEZCloudUtil.queryDeviceInEZ();
                        } else {
                            DialogUtil.AlertDialog(host, 0, host.getString(R.string.ipc_show_video_need_login_tip),
                                    R.string.login, R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Both flags are set before loginEZ is called, so they
                                            // are already in place when the login begins.
                                            HSApplication.isIPCLogin = true;
                                            HSApplication.isOpenEzvizApp = true;
                                            HSEZCloudUtil.loginEZ();
                                            dialog.dismiss();
                                        }
                                    });
                        }
                        break;
                    case 1:
                        ToastUtil.showShortToast(R.string.device_state_error_tip);
                        break;
                    case 2:
                        // The camera travels to the password screen as the "ipc_bean" extra.
                        host.startActivity(new Intent(host, HSIPCSetPwdActivity.class).putExtra("ipc_bean", ipcListBean));
                        break;
                    case 4:
                        ToastUtil.showShortToast(R.string.ipc_login_lock);
                        break;
                    default:
                        break;
                }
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
                        // The keyboard is closed before the dialog goes away, so it does not stay
                        // up over the list.
                        dialog.closeSoftInput();
                        dialog.dismiss();
                        // An empty name is dropped: the dialog still closes, but nothing is sent
                        // to the host.
                        if (name.length() > 0) {
                            host.editIPCName(ipcListBean.getSn(), name);
                        }
                    }
                });
                dialog.show();
            }

            @Override
            public void onIPCItemDeleteClicked(final IPCInfoListBean.IPCListBean ipcListBean) {
                DialogUtil.AlertDialog(host, R.string.delete_ipc_confirm, host.getString(R.string.delete_ipc_msg),
                        R.string.confirm, R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The dialog is closed before the unbind starts, so the host's
                                // wait shows on the list itself.
                                unbind(ipcListBean);
                            }
                        });
            }

            @Override
            public void onAddIPCItemClicked() {
                // A tap that lands while the host is closing is ignored, so no screen is started
                // over a finishing activity.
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
     * Asks the H100 to unbind the camera ("batch_relate_ipc" mode 1), then reloads the list.
     */
    private void unbind(IPCInfoListBean.IPCListBean bean) {
        // Builds an array holding this one camera's fields, with an empty verification code and
        // dev_type fixed at 0.
        JSONArray cameras = new JSONArray();
        try {
            JSONObject camera = new JSONObject();
            camera.put("ip", bean.getIp());
            camera.put("mac", bean.getMac());
            camera.put("serial_number", bean.getSn());
            camera.put("desc", bean.getDev_desc());
            camera.put("actived", bean.getActived());
            camera.put("verification_code", "");
            camera.put("dev_type", 0);
            camera.put("onvif_uuid", bean.getOnvif_uuid());
            camera.put("onvif_addr", bean.getOnvif_addr());
            camera.put("protocol", bean.getProtocol());
            camera.put("dev_channel", bean.getDev_channel());
            camera.put("channel", bean.getChannel());
            cameras.put(camera);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The wait is shown before the request and hidden only when the BATCHRELATEIPC reply
        // arrives.
        host.loadStartWithRecyclerView();
        // The handler is bound to the main looper, so the reply's UI work runs on the main thread
        // whatever thread sends it.
        HSIPCUtil.batchRelateIPC(host, cameras.toString(), "1", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any message other than the BATCHRELATEIPC reply is ignored.
                if (msg.what != HSIPCUtil.BATCHRELATEIPC) {
                    return;
                }
                host.loadFinish();
                // arg1 of 0 means the H100 accepted the unbind, so the list is reloaded; any other
                // value shows a failure toast.
                if (msg.arg1 == 0) {
                    host.loadData();
                } else {
                    ToastUtil.showShortToast(R.string.operation_fail);
                }
            }
        });
    }

    /**
     * Dragging goes with edit mode; turning it off leaves edit mode and redraws the tiles.
     */
    public void setCanDrag(boolean canDrag) {
        // Edit mode lives in the base adapter; every tile is redrawn so its edit state matches.
        setEdit(canDrag);
        notifyDataSetChanged();
    }

    /**
     * The first position after the bound cameras, where the add tile stands.
     */
    public int getUnbindHeaderPosition() {
        // Bound cameras take positions 0 to size minus 1; with 3 bound cameras the add tile is at
        // 3.
        return getBindData().size();
    }
}
