/*
 * Shows the external disks of a device in a list and lets the user safely eject one. Each time the
 * screen resumes, getDiskInformation asks the gateway's quota endpoint for the disk list, keeps
 * only external disks that are mounted or unmounting, and refreshes the adapter. Tapping an
 * enabled row asks for confirmation, marks the row as ejecting and sends one eject request per
 * disk sharing that row's disk type. Each successful eject schedules another disk-list fetch after
 * a random delay. A broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * watches the long connection and shows an offline dialog that closes the screen.
 */
package com.jalvora.histor.ui.activities.w100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSDiskList;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: HSSafeEjectDiskSettingActivity
 * @Description: 安全弹出磁盘界面
 * 在这个界面通过/rest/1.0/quota获得磁盘的相关信息
 * 再根据disk_type/status来获得磁盘状态进行相应的处理
 */
public class HSSafeEjectDiskSettingActivity extends HSWDeviceSettingBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Both token and saveGateway are fixed once in onCreate and sent by every quota and eject
     * request; an empty gateway silently disables both requests.
     */
    private String token;
    private String saveGateway;
    private String TAG = getClass().getSimpleName();
    private HSEventNoticeReceiver mEventNoticeReceiver;
    /**
     * Backs the visible rows: holds at most one disk per disk_type, the first one the server
     * listed.
     */
    private List<HSDiskList.DiskListBean> mDiskList = new ArrayList<>();
    private ListView mExternalDeviceList;
    private ExternalDeviceListAdapter externalDeviceListAdapter;
    private List<Map<String, Object>> mDiskListTemp = new ArrayList<>();
    /**
     * Holds every external disk that passed the status filter, including several with the same
     * disk_type, so one tapped row can eject all of them.
     */
    private List<HSDiskList.DiskListBean> mEjectDiskList = new ArrayList<>();
    /**
     * Read from the launching intent (false when absent); it picks the token source, the row-label
     * function and which error handler runs.
     */
    private boolean isW100Device;
    /**
     * Once set, later disconnect broadcasts show no second offline dialog for this activity
     * instance.
     */
    private boolean isDialogShowing = false;
    /**
     * Held while the delayed refresh that follows each successful eject is posted.
     */
    private Lock lock = new ReentrantLock();


    @Override
    protected int getContentView() {
        return R.layout.activity_format_setting;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.safe_withdrawing));
        // A caller that omits the extra gets the non-W100 path: token from ToolUtils and the HTTP
        // gateway from HSDeviceManager.
        isW100Device = getIntent().getBooleanExtra("isW100Device", false);

        if (isW100Device) {
            token = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
            saveGateway = (String) SharedPreferencesUtil.getParam(this, "saveGateway", "");
        } else {
            token = ToolUtils.getH100Token();
            saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        }
        // 初始化
        mExternalDeviceList = (ListView) findViewById(R.id.external_device_list);
        // The activity itself handles taps, so onItemClick's position indexes mDiskList through
        // the adapter below.
        mExternalDeviceList.setOnItemClickListener(this);
        // 注册广播接收者
        mEventNoticeReceiver = new HSEventNoticeReceiver();
        // The receiver listens for all three actions, although only the connection action leads to
        // any work in onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.histor.eventNoticeConnection.longConnectionBuild");
        intentFilter.addAction("com.histor.eventNoticeConnection.diskUnmounted");
        intentFilter.addAction("com.histor.eventNoticeConnection.diskShowGray");
        registerReceiver(mEventNoticeReceiver, intentFilter);
        externalDeviceListAdapter = new ExternalDeviceListAdapter();
        mExternalDeviceList.setAdapter(externalDeviceListAdapter);
    }

    @Override
    protected void setBackBtnClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field after unregistering keeps a repeated call from unregistering twice,
        // which Android rejects with an exception.
        if (null != mEventNoticeReceiver) {
            unregisterReceiver(mEventNoticeReceiver);
            mEventNoticeReceiver = null;
        }
    }

    /**
     * 在这个生命周期方法中来获取磁盘信息
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Fetching here rather than in onCreate refreshes the list every time the user comes back
        // to this screen.
        getDiskInformation();

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * @Title: getDiskInformation
     * @Description: 获取磁盘信息的接口
     */
    private void getDiskInformation() {
        // 通过/rest/1.0/quota获得磁盘的相关信息
        // 再把它封装到结果集合中
        final List<String> list = new ArrayList<String>();
        // With no gateway saved, no request is made and the list keeps whatever rows it already
        // had.
        if (null != saveGateway && saveGateway.length() > 0) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", token);
            params.put("action", "get_space");
            // 获取磁盘相关信息
            GsonResponseHandler<HSDiskList> handler = new GsonResponseHandler<HSDiskList>() {
                @Override
                public void onSuccess(int statusCode, HSDiskList res) {
                    // Both lists are rebuilt from scratch on each response, so disks that
                    // disappeared on the server drop out of the rows.
                    if (mDiskList.size() > 0) {
                        mDiskList.clear();
                    }
                    mEjectDiskList.clear();
                    List<HSDiskList.DiskListBean> disk_list = res.getDisk_list();
                    // A null or empty disk_list from the server is the only case that shows the
                    // no-device toast; when every disk is internal, the list just becomes empty.
                    if (null != disk_list && disk_list.size() > 0) {
                        for (int i = 0; i < disk_list.size(); i++) {
                            String disk_type = disk_list.get(i).getDisk_type();
                            String status = disk_list.get(i).getStatus();
                            // Only disks with a non-zero external_disk flag and status "mounted"
                            // or "umounting" are kept; other statuses, such as the local
                            // "mounting" marker, are dropped.
                            if (disk_list.get(i).getExternal_disk() != 0 && (status.equals("mounted") || status.equals("umounting"))) {    //外置磁盘
                                mEjectDiskList.add(disk_list.get(i));
                                // The local list de-duplicates by disk_type. For example, two
                                // mounted partitions of type "udisk_a" yield two entries in
                                // mEjectDiskList but one row in mDiskList.
                                if (!list.contains(disk_type)) {
                                    list.add(disk_type);
                                    mDiskList.add(disk_list.get(i));
                                }
                            }
                        }
                    } else {
                        Toast.makeText(HSSafeEjectDiskSettingActivity.this, getString(R.string.no_external_edevice), Toast.LENGTH_LONG).show();
                    }
                    // The adapter reads mDiskList directly, so this call alone redraws the rows
                    // with the new contents.
                    externalDeviceListAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(int statusCode, String reason) {
                    //共同的错误消息处理
                    HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, reason);
                }
            };
            // The quota request uses API version 1.0 with action get_space; any failure goes to
            // the shared W100 error handler for both device types.
            HSOkHttp.getInstance().get(this.saveGateway + "/rest/1.0/quota", params, handler);
        }
    }

    /**
     * 在点击item中显示一个dialog和根据点击条目的位置进行相应的操作
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // Rows already marked as ejecting are disabled in getView, so a second tap on them opens
        // no dialog.
        if (view.isEnabled()) {
            DialogUtil.confirmMessage(this, 0, R.string.confirm_the_eject, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String disk_type = mDiskList.get(position).getDisk_type();
                    // "mounting" is used locally as the ejecting marker; getView shows the
                    // ejecting label for it and disables the row.
                    mDiskList.get(position).setStatus("mounting");
                    externalDeviceListAdapter.notifyDataSetChanged();
                    // Every eject entry whose type matches the tapped row gets its own request.
                    // With two "udisk_a" partitions, two safe_eject_disk calls go out, each with
                    // its own disk_uuid.
                    for (int i = 0; i < mEjectDiskList.size(); i++) {
                        if (disk_type.equals(mEjectDiskList.get(i).getDisk_type())) {
                            String name;
                            // On W100 each request is labelled from the matching eject entry;
                            // otherwise all requests share the label of the tapped row.
                            if (isW100Device) {
                                name = convertDeviceName(mEjectDiskList, i);
                            } else {
                                name = getDiskName(mDiskList.get(position));
                            }
                            ejectDevice(mEjectDiskList.get(i).getDisk_uuid(), name);
                        }
                    }
                    // The view is disabled right away so it cannot be tapped again before the next
                    // refresh rebinds it.
                    view.setEnabled(false);
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * @Title: ejectDevice
     * @Description: 安全弹出磁盘的接口
     * 需要将disk_uuid传给config接口
     * 返回0或-1为正确
     */
    private void ejectDevice(String disk_uuid, final String diskName) {
        // Same gateway guard as getDiskInformation: without a gateway the row stays marked as
        // ejecting and no request is sent.
        if (null != saveGateway && saveGateway.length() > 0) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", token);
            params.put("action", "safe_eject_disk");
            params.put("disk_uuid", disk_uuid);
            // 安全弹出磁盘
            JsonResponseHandler handler = new JsonResponseHandler(diskName) {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    //检测code的取值来显示各自应对的response
                    if (response.has("code")) {
                        // Only responses with a "code" field are handled; a response without one
                        // shows nothing and leaves the row marked.
                        try {
                            int code = (int) (response.get("code"));
                            // Codes 0 and -1 both count as success and show the success toast with
                            // the disk label given to the handler.
                            if (code == 0 || code == -1) {
                                Toast.makeText(HSSafeEjectDiskSettingActivity.this, String.format(getString(R.string.eject_success), getName()),
                                        Toast.LENGTH_LONG).show();
                                //随机等待最多3秒后再调用一次 get space 的 API 去更新界面
                                try {
                                    // Under the lock, posts a new request for the disk list a
                                    // random 0 to 2999 ms later (the main thread is not held
                                    // meanwhile), so the ejected disk drops out of the rows.
                                    lock.lock();
                                    mExternalDeviceList.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // This fetch only starts a new request; the notify
                                            // right after redraws the current rows, and the rows
                                            // change once onSuccess replaces the list.
                                            getDiskInformation();
                                            externalDeviceListAdapter.notifyDataSetChanged();
                                        }
                                    }, new Random().nextInt(3000));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    lock.unlock();
                                }
                            }

                            // On W100 the parsed code reaches the shared error handler after any
                            // response, including the success codes above.
                            if (isW100Device) {
                                //共同的错误消息处理
                                HSW100Util.responseFailureProc(HSApplication.getInstance(), code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    // H100 failures also go to the H100 handler with the HTTP status; the network
                    // toast below appears on both device types.
                    if (!isW100Device) {
                        //共同的错误消息处理
                        HSH100Util.responseFailureProc(HSSafeEjectDiskSettingActivity.this, statusCode);
                    }

                    Toast.makeText(HSSafeEjectDiskSettingActivity.this, getString(R.string.network_anomaly), Toast
                            .LENGTH_LONG).show();
                }
            };
            // The eject goes to the 1.1 config endpoint, while the disk list comes from the 1.0
            // quota endpoint.
            HSOkHttp.getInstance().get(this.saveGateway + "/rest/1.1/config", params, handler);
        }
    }

    /**
     * Maps the five known H100 disk types to localized labels and appends a non-empty disk_name in
     * parentheses. For example, "udisk_a" with name "Data" becomes the usb_2 string followed by
     * "(Data)".
     */
    private String getDiskName(HSDiskList.DiskListBean diskListBean) {
        String disk_type = diskListBean.getDisk_type();
        String disk_name = diskListBean.getDisk_name();
        String disk = null;
        if (disk_type.equals("disk_a")) {
            disk = getString(R.string.disk1);
        } else if (disk_type.equals("disk_b")) {
            disk = getString(R.string.disk2);
        } else if (disk_type.equals("sd")) {
            disk = getString(R.string.sd_card);
        } else if (disk_type.equals("udisk_a")) {
            disk = getString(R.string.usb_2);
        } else if (disk_type.equals("udisk_b")) {
            disk = getString(R.string.usb_3);
        }
        if (!ToolUtils.isEmpty(disk_name)) {
            disk += "(" + disk_name + ")";
        }
        return disk;
    }

    //将磁盘名称和类型转换成显示用的设备名称
    private String convertDeviceName(List<HSDiskList.DiskListBean> list, int position) {
        // Builds the W100 label as name plus upper-cased type. With no disk_name, type "ssd"
        // becomes the internal-storage string plus "(SSD)"; any other type takes the last path
        // segment, so type "usb" and path "/mnt/usb1" give "USB1(USB)".
        String name;
        String disk_name = list.get(position).getDisk_name();
        String disk_type = list.get(position).getDisk_type().toUpperCase();
        if (null == disk_name || disk_name.length() == 0) {
            if (disk_type.equals("SSD")) {
                name = getString(R.string.internal_storage) + "(" + disk_type + ")";
            } else {
                String disk_path = list.get(position).getDisk_path();
                // The segment after the last slash is used; a path without a slash is used whole,
                // because lastIndexOf returns -1.
                disk_name = disk_path.substring(disk_path.lastIndexOf("/") + 1, disk_path.length()).toUpperCase();
                name = disk_name + "(" + disk_type + ")";
            }
        } else {
            name = disk_name + "(" + disk_type + ")";
        }
        return name;
    }

    /**
     * @Title: showOfflineDialog
     * @Description: 长连接断开时显示设备离线对话框
     */
    private void showOfflineDialog(boolean isLongConnectionBuild) {
        // Only a false connection flag opens the dialog; a true flag does nothing and does not
        // close a dialog that is already showing.
        if (!isLongConnectionBuild && !isDialogShowing) {
            isDialogShowing = true;
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(getString(R.string.w100_offline));
            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming closes the whole settings screen, since it cannot work without
                    // the device connection.
                    finish();
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }
    }

    // 外置设备列表适配器
    class ExternalDeviceListAdapter extends BaseAdapter {

        /**
         * Has the same effect as calling notifyDataSetChanged directly on the adapter.
         */
        public void refresh() {
            notifyDataSetChanged();
        }

        class ViewHolder {
            TextView mExternalDeviceName;
            TextView tvDiskStatus;
        }

        /**
         * The row count follows mDiskList, one row per distinct external disk type.
         */
        public int getCount() {
            return mDiskList.size();
        }

        public Object getItem(int position) {
            return mDiskList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles row views through a ViewHolder stored as the view's tag, so the lookups of the
         * two text views happen only when a row is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            // 重复使用convertView
            if (null == convertView) {
                // 1. 减少View的创建个数
                // 2. 实现了View重复使用的目的
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(HSSafeEjectDiskSettingActivity.this)
                        .inflate(R.layout.external_device_list_item, null);
                // 找到每个控件
                viewHolder.mExternalDeviceName = (TextView) view.findViewById(R.id.external_device_name);
                viewHolder.tvDiskStatus = (TextView) view.findViewById(R.id.tvDiskStatus);

                // 缓存
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            // The same position indexes mDiskList both here and in onItemClick, which keeps the
            // tapped row and the ejected disk in step.
            HSDiskList.DiskListBean disk = mDiskList.get(position);
            // 绑定数据
            if (isW100Device) {
                viewHolder.mExternalDeviceName.setText(convertDeviceName(mDiskList, position));
            } else {
                viewHolder.mExternalDeviceName.setText(getDiskName(disk));
            }

            // 绑定数据
            if (disk.getStatus().equals("mounting")) {
                // A row marked as ejecting is relabelled with convertDeviceName on both device
                // types, disabled and shown with the ejecting text.
                viewHolder.mExternalDeviceName.setText(convertDeviceName(mDiskList, position));
                view.setEnabled(false);
                viewHolder.tvDiskStatus.setText(getString(R.string.ejecting));
                viewHolder.tvDiskStatus.setVisibility(View.VISIBLE);
            } else {
                // A recycled view may have been disabled for an earlier ejecting row, so every
                // other row must be re-enabled and its status hidden.
                viewHolder.tvDiskStatus.setVisibility(View.GONE);
                view.setEnabled(true);
            }
            return view;
        }
    }

    /**
     * 广播接收者
     * isLongConnectionBuild 是否建联成功
     */
    class HSEventNoticeReceiver extends BroadcastReceiver {
        /**
         * Reacts only to the long-connection action; the disk-removed and grey-display actions are
         * received and then ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // 解析Intent
            String action = intent.getAction();
            // The extras bundle is read for every action but is used only by the long-connection
            // case.
            Bundle bundle = intent.getExtras();
            switch (action) {
                case "com.histor.eventNoticeConnection.longConnectionBuild": {
                    // 长连接状态
                    boolean isLongConnectionBuild = bundle.getBoolean("isLongConnectionBuild");
                    // The flag is read with getBoolean, so a broadcast that lacks it counts as
                    // disconnected and opens the offline dialog.
                    showOfflineDialog(isLongConnectionBuild);
                    break;
                }
                case "com.histor.eventNoticeConnection.diskUnmounted": {
                    // 磁盘被移除
                    break;
                }
                case "com.histor.eventNoticeConnection.diskShowGray": {
                    // 磁盘灰色显示
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }


}
