/*
 * Shows the backup settings screen with two master switches, one for photos and one for contacts,
 * each above a list of target devices whose rows carry their own switches. The shared deviceLists
 * holds string resource IDs for the targets present right now. The U disk entry is added at start
 * and by the card-change receiver, and the W100 entry follows the long-connection broadcast and
 * the stored identity. Both adapters read that list, and every list change is followed by
 * notifyDataSetChanged on both. Switch states are read from and written back to two preference
 * stores. Turning a row on starts a backup after checking for an SSD on W100, or for a granted U
 * disk URI, which may only be finished in onActivityResult.
 */
package com.jalvora.histor.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSBackUpBean;
import com.jalvora.histor.bean.HSDiskList;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.transferlist.backup.HSPhotoBackupManager;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.ui.receivers.HSSDCardChangeReceiver;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.utils.HSBackupUtil;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the check listener itself so both master switches go to one onCheckedChanged, which
 * tells them apart by view id; row switches use their own anonymous listeners instead.
 */
public class HSBackupSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private boolean isOnlyWifi = false;
    /**
     * Loaded from preferences in initData; only the two master values are applied to switches,
     * while each row re-reads its own key in getView.
     */
    private boolean isPhotoBackupChecked, isUDiskPhotoBackupChecked;
    private boolean isContactBackupChecked, isUDiskContactBackupChecked;
    private ListView mPhotoListView,mContactListView;
    private Switch mPhotoSwitchBar, mContactSwitchBar;
    private HSEventNoticeReceiver mEventNoticeReceiver;
    /**
     * Stored identity string, refreshed on each refreshView call; "0" is the only value that lists
     * W100 and lets its row switches query the device.
     */
    private String identity;
    /**
     * String resource IDs of the targets now available, in insertion order; each ID is both the
     * row label and the key the row switch dispatches on, and every add is guarded by contains or
     * runs once on the empty list, so no ID appears twice.
     */
    private ArrayList<Integer> deviceLists;
    private RelativeLayout mContactRestore;
    private static final int GET_CLOUD_INFO = 0x00;
    private HSSDCardChangeReceiver mHssdCardChangeReceiver;
    /**
     * Token and gateway base URL read once in initView and sent with each W100 quota request; an
     * empty gateway makes the W100 row handlers return before any request.
     */
    private String w100AccessToken;
    private String saveGateway;
    private boolean isW100PhotoBackupChecked,isW100ContactBackupChecked;
    private ContactAdapter mContactAdapter;
    private PhotoAdapter mPhotoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_setting);
        initBaseActivity();
        setCenterTitle(getString(R.string.storage_management));
        initView();
        // Created before isInsertUDisk and before either receiver is registered, since all of them
        // write into it.
        deviceLists = new ArrayList<>();
        // Adds the U disk entry before initData creates the adapters, so the first layout already
        // shows it without a notify.
        isInsertUDisk();
        /*是否有长链接*/
        mEventNoticeReceiver = new HSEventNoticeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.histor.eventNoticeConnection.longConnectionBuild");
        // With a null permission and a null scheduler, onReceive runs on the main thread, so
        // refreshView can touch the list and adapters directly.
        registerReceiver(mEventNoticeReceiver, filter, null, null);
        // Registers the card-change receiver that keeps the U disk entry in step with inserts and
        // removals while the screen is open.
        registerReceiver();
        // Runs after the device list is built and both receivers are registered; it creates the
        // adapters and, through refreshView, reads identity before any row handler can use it.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are reported to the analytics agent as a pair.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    private void initView() {
        mPhotoSwitchBar = findViewById(R.id.photo_switch_bar);
        mContactSwitchBar = findViewById(R.id.contact_switch_bar);
        mPhotoListView = findViewById(R.id.photo_backup_device_listview);
        mContactListView = findViewById(R.id.contact_backup_device_listview);
        mContactRestore = findViewById(R.id.contact_restore);
        /*photo 切换监听器*/
        mPhotoSwitchBar.setOnCheckedChangeListener(this);
        /*联系人 切换监听器*/
        mContactSwitchBar.setOnCheckedChangeListener(this);
        // Opens the contact restore screen with the current device IDs; with no target present the
        // click does nothing.
        mContactRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceLists.size() > 0) {
                    Intent intent = new Intent(HSBackupSettingActivity.this, HSContactRestoreActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putIntegerArrayList("mDeiviceList", deviceLists);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        // Read once here; a token or gateway changed later is not seen until the activity is
        // created again.
        w100AccessToken = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = (String) SharedPreferencesUtil.getParam(this, "saveGateway", "");
    }

    @Override
    public void onTopBarClickLeft() {
        finish();
    }

    @Override
    public void onTopBarClickCenter() {

    }

    @Override
    public void onTopBarClickRight() {

    }

    @Override
    public void onTopBarClickRightSecond() {

    }

    private void initData() {

        isPhotoBackupChecked = (boolean) JalvoraSharedPreference.getParam(this, "isPhotoBackupChecked", false);
        isW100PhotoBackupChecked = (boolean) SharedPreferencesUtil.getParam(this, "isW100PhotoBackupChecked", false);
        isUDiskPhotoBackupChecked = (boolean) JalvoraSharedPreference.getParam(this, "isUDiskPhotoBackupChecked", false);
        isContactBackupChecked = (boolean) JalvoraSharedPreference.getParam(this, "isContactBackupChecked", false);
        isW100ContactBackupChecked = (boolean) JalvoraSharedPreference.getParam(this, "isW100ContactBackupChecked", false);
        isUDiskContactBackupChecked = (boolean) JalvoraSharedPreference.getParam(this, "isUDiskContactBackupChecked", false);
        mPhotoAdapter = new PhotoAdapter();
        mPhotoListView.setAdapter(mPhotoAdapter);
        mContactAdapter = new ContactAdapter();
        mContactListView.setAdapter(mContactAdapter);
        // setChecked fires onCheckedChanged only when the stored value differs from the switch's
        // current state; a stored true therefore runs the handler, which shows the list and writes
        // the same value back.
        mPhotoSwitchBar.setChecked(isPhotoBackupChecked);
        mContactSwitchBar.setChecked(isContactBackupChecked);
        // The last stored long-connection state decides whether W100 is listed at start; later
        // changes arrive through HSEventNoticeReceiver.
        refreshView((boolean) SharedPreferencesUtil.getParam(this, "isLongConnectionBuild", false));
    }

    /**
     * Receives the long-connection broadcast registered in onCreate and passes its flag to
     * refreshView; a missing extra counts as false, which drops W100 from the list.
     */
    class HSEventNoticeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            // Only the long-connection action is registered, so it is the single case handled.
            switch (action) {
                case "com.histor.eventNoticeConnection.longConnectionBuild":
                    boolean isLongConnectionBuild = intent.getBooleanExtra("isLongConnectionBuild", false);
                    refreshView(isLongConnectionBuild);
                    break;
            }
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Handles only the two master switches; row switches have their own listeners set in the
        // adapters.
        switch (buttonView.getId()){
            /*照片 switch*/
            case R.id.photo_switch_bar:
                // Turning on only reveals the list; each row then shows the state it reads from
                // preferences, which an earlier off may have reset to false.
                if(isChecked){
                    mPhotoListView.setVisibility(View.VISIBLE);
                }else {
                    /*重置所有设备备份为关闭状态*/
                    mPhotoListView.setVisibility(View.GONE);
                    // Turning the master switch off clears both per-device keys; turning it on
                    // restores none of them. The W100 photo key lives in SharedPreferencesUtil and
                    // every other backup key in JalvoraSharedPreference. Writes must use the same
                    // store that initData reads from.
                    SharedPreferencesUtil.setParam(this,"isW100PhotoBackupChecked",isChecked);
                    JalvoraSharedPreference.setParam(this,"isUDiskPhotoBackupChecked",isChecked);
                }
                /*总开关备份是否开启*/
                JalvoraSharedPreference.setParam(this, "isPhotoBackupChecked", isChecked);
                break;
                /*联系人 switch*/
            case R.id.contact_switch_bar:
                if(isChecked){
                    mContactListView.setVisibility(View.VISIBLE);
                }else {
                /*重置所有设备备份为关闭状态*/
                    mContactListView.setVisibility(View.GONE);
                    // All contact keys, the W100 one included, live in JalvoraSharedPreference.
                    JalvoraSharedPreference.setParam(this,"isW100ContactBackupChecked",isChecked);
                    JalvoraSharedPreference.setParam(this,"isUDiskContactBackupChecked",isChecked);
                }
                /*总开关备份是否开启*/
                JalvoraSharedPreference.setParam(this, "isContactBackupChecked", isChecked);
                break;
        }
    }

    /*U盘是否插入*/
    private void isInsertUDisk() {
        // Runs once from onCreate on the empty list, so the U disk entry is added at most once
        // here; it needs both the application flag and a stored U disk path.
        if (HSApplication.isInsertUDisk && JalvoraSharedPreference.getInstance().getUpath() != null)
            deviceLists.add(R.string.udisk);
    }

    /*判断U盘是否插入*/
    private boolean isUDiskExist(){
        // Same test as isInsertUDisk, used when a U disk row is switched on to decide whether to
        // start a backup at once.
        if(HSApplication.isInsertUDisk && JalvoraSharedPreference.getInstance().getUpath() != null)
            return true;
        else
            return false;
    }

    /*根据长连接状态刷新W100设备*/
    private void refreshView(boolean isBuildLong) {
        // Re-read on every call and kept in the field, so the row handlers use the value from the
        // latest refresh.
        identity = (String) SharedPreferencesUtil.getParam(this, "identity", "");

        // W100 is listed only while the long connection is up and identity is "0". Example: with
        // [udisk] listed, a broadcast with true and identity "0" gives [udisk, w100]; a later
        // false gives [udisk] again.
        if (isBuildLong && identity.equals("0")) {
            // The contains guard keeps repeated broadcasts from adding a second W100 row and skips
            // needless refreshes.
            if (!deviceLists.contains(R.string.w100)) {
                deviceLists.add(R.string.w100);
                // The null checks cover calls made before initData creates the adapters; both
                // lists are notified because they share deviceLists.
                if (mPhotoAdapter != null)
                    mPhotoAdapter.notifyDataSetChanged();
                if (mContactAdapter != null)
                    mContactAdapter.notifyDataSetChanged();
            }
        } else {
            if (deviceLists.contains(R.string.w100)) {
                // The cast selects remove(Object), removing the entry equal to the ID; the bare
                // int would call remove(int) and treat the ID as an index.
                deviceLists.remove((Integer) R.string.w100);
                if (mPhotoAdapter != null)
                    mPhotoAdapter.notifyDataSetChanged();
                if (mContactAdapter != null)
                    mContactAdapter.notifyDataSetChanged();
            }
        }
    }
    /*photo 适配器*/
    class PhotoAdapter extends BaseAdapter {
        /**
         * Row count and items come straight from the shared deviceLists, so any change there shows
         * after notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            return deviceLists.size();
        }

        @Override
        public Object getItem(int position) {
            return deviceLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call and its switch gets a fresh listener below, so no
            // state carries over between rows.
            View view = LayoutInflater.from(HSBackupSettingActivity.this).inflate(R.layout.backup_list_item, null);
            TextView deviceName = view.findViewById(R.id.device_name);
            Switch switchBar = view.findViewById(R.id.switch_bar);
            String backupTo = HSApplication.mContext.getString(R.string.backup_to_device);
            // The label joins the backup-to text with the device name taken from the same resource
            // ID the row dispatches on.
            deviceName.setText(backupTo + " " + getString(deviceLists.get(position)));
            int deviceId = deviceLists.get(position);
            switch (deviceId) {
                case R.string.w100:
                    // Row switches are seeded from the stored preferences, which the handlers
                    // below write.
                    switchBar.setChecked((boolean) SharedPreferencesUtil.getParam(HSBackupSettingActivity.this, "isW100PhotoBackupChecked", false));
                    break;
                case R.string.udisk:
                    switchBar.setChecked((boolean) JalvoraSharedPreference.getParam(HSBackupSettingActivity.this, "isUDiskPhotoBackupChecked", false));
                    break;
            }
            // The listener is attached after seeding, so setChecked above does not fire it; every
            // later toggle does, including the setChecked(false) calls made inside it.
            switchBar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // position is captured from getView and the ID is read again at toggle
                        // time, so it reflects deviceLists as it is then.
                        int deviceId = deviceLists.get(position);
                        switch (deviceId) {
                            case R.string.w100:
                                // Only identity "0" may start a W100 backup; any other value gets
                                // the no-permission dialog.
                                if (identity.equals("0")) {
                                    List<HSDiskList.DiskListBean> diskListBeans = new ArrayList<>();
                                    // With no stored gateway the handler returns at once: no
                                    // request is sent, no key is written and the switch stays on.
                                    if (saveGateway == null || saveGateway.length() <= 0) {
                                        return;
                                    }
                                    if (diskListBeans.size() > 0)
                                        diskListBeans.clear();
                                    Map<String, String> GET_params = new HashMap<>();
                                    GET_params.put("access_token", w100AccessToken);
                                    GET_params.put("action", "get_space");
                                    // Asks the W100 quota endpoint for its disks; backup starts
                                    // only if one reports type SSD.
                                    HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/quota", GET_params, new GsonResponseHandler<HSDiskList>() {
                                        @Override
                                        public void onSuccess(int statusCode, HSDiskList response) {
                                            List<HSDiskList.DiskListBean> diskListBeans = response.getDisk_list();
                                            // The first disk whose type upper-cases to "SSD"
                                            // starts the photo backup and stores true, so "ssd"
                                            // matches too. If none match, a toast is shown and the
                                            // switch is turned off, which runs this listener with
                                            // false and stores false.
                                            if (diskListBeans.size() > 0) {
                                                for (int i = 0; i < diskListBeans.size(); i++) {
                                                    if (diskListBeans.get(i).getDisk_type().toUpperCase().equals("SSD")) {
                                                        HSPhotoBackupManager.getInstance().PhotoBackUp(HSBackupSettingActivity.this, FileConstants.DeviceName.W100, HSBackUpBean.BackUpOperate.PHOTO_TO_W100);
                                                        SharedPreferencesUtil.setParam(HSBackupSettingActivity.this, "isW100PhotoBackupChecked", true);
                                                        return;
                                                    }
                                                }
                                                ToastUtil.showShortToast(HSBackupSettingActivity.this.getString(R.string.no_ssd));
                                                switchBar.setChecked(false);
                                            } else {
                                                ToastUtil.showShortToast(HSBackupSettingActivity.this.getString(R.string.no_ssd));
                                                switchBar.setChecked(false);
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, String error_msg) {
                                            // On a failed request the helper handles the error;
                                            // the switch is left on and no key is written here.
                                            HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, error_msg);
                                        }
                                    });
                                } else {
                                    CustomDialog.Builder builder = new CustomDialog.Builder(HSBackupSettingActivity.this);
                                    builder.setTitle(getString(R.string.no_permission));
                                    // Confirming turns the switch off, which runs the off branch
                                    // and stores false for this row.
                                    builder.setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(android.content.DialogInterface dialog, int id) {
                                            switchBar.setChecked(false);
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                                break;
                            case R.string.udisk:
                                /*判断U盘是否存在*/
                                if(isUDiskExist()){
                                    // From Lollipop on, the backup needs a saved U disk URI;
                                    // without one the folder picker is requested with code 5002,
                                    // and onActivityResult starts the photo backup once a URI
                                    // comes back.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        /*判断是否保存了U盘的URI*/
                                        if (JalvoraSharedPreference.getInstance().getDiskUri() != null)
                                            HSBackupUtil.PhotoBackUp(HSBackupSettingActivity.this, FileConstants.DeviceName.UDISK, HSBackUpBean.BackUpOperate.PHOTO_TO_UDISK);
                                        else
                                            HSApplication.showRequestPermission(HSBackupSettingActivity.this, 5002);
                                    } else {
                                        HSBackupUtil.PhotoBackUp(HSBackupSettingActivity.this, FileConstants.DeviceName.UDISK, HSBackUpBean.BackUpOperate.PHOTO_TO_UDISK);
                                    }
                                }
                                // The key is stored as true even when no U disk is found or the
                                // URI request is still pending.
                                JalvoraSharedPreference.setParam(HSBackupSettingActivity.this, "isUDiskPhotoBackupChecked", isChecked);
                                break;
                        }
                    } else {
                        // Turning a row off only clears its key; nothing here stops a backup
                        // already started.
                        int deviceId = deviceLists.get(position);
                        switch (deviceId) {
                            case R.string.w100:
                                SharedPreferencesUtil.setParam(HSBackupSettingActivity.this, "isW100PhotoBackupChecked", isChecked);
                                break;
                            case R.string.udisk:
                                JalvoraSharedPreference.setParam(HSBackupSettingActivity.this, "isUDiskPhotoBackupChecked", isChecked);
                                break;
                        }
                    }
                }
            });
            return view;
        }
    }

    /**
     * Returns the ConnectivityManager type constant of the active network, or -1 when there is
     * none.
     */
    public int getNetType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.getType();
        }
        return -1;
    }

    /*contact 适配器*/
    class ContactAdapter extends BaseAdapter {
        /**
         * Mirrors PhotoAdapter over the same deviceLists, but for contacts, with every key kept in
         * JalvoraSharedPreference.
         */
        @Override
        public int getCount() {
            return deviceLists.size();
        }

        @Override
        public Object getItem(int position) {
            return deviceLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(HSBackupSettingActivity.this).inflate(R.layout.backup_list_item, null);
            TextView deviceName = view.findViewById(R.id.device_name);
            Switch switchBar = view.findViewById(R.id.switch_bar);
            String backupTo = HSApplication.mContext.getString(R.string.backup_to_device);
            deviceName.setText(backupTo + " " + getString(deviceLists.get(position)));
            int deviceId = deviceLists.get(position);
            switch (deviceId) {
                case R.string.w100:
                    switchBar.setChecked((boolean) JalvoraSharedPreference.getParam(HSBackupSettingActivity.this, "isW100ContactBackupChecked", false));
                    break;
                case R.string.udisk:
                    switchBar.setChecked((boolean) JalvoraSharedPreference.getParam(HSBackupSettingActivity.this, "isUDiskContactBackupChecked", false));
                    break;
            }
            // Same order as the photo rows: the switch is seeded first and the listener attached
            // after, so seeding does not fire it.
            switchBar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        int deviceId = deviceLists.get(position);
                        switch (deviceId) {
                            case R.string.w100:
                                // Same checks as the photo W100 path: identity "0", then a
                                // non-empty gateway, then an SSD in the quota reply.
                                if (identity.equals("0")) {
                                    List<HSDiskList.DiskListBean> diskListBeans = new ArrayList<>();
                                    if (saveGateway == null || saveGateway.length() <= 0) {
                                        return;
                                    }
                                    if (diskListBeans.size() > 0)
                                        diskListBeans.clear();
                                    Map<String, String> GET_params = new HashMap<>();
                                    GET_params.put("access_token", w100AccessToken);
                                    GET_params.put("action", "get_space");
                                    HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/quota", GET_params, new GsonResponseHandler<HSDiskList>() {
                                        @Override
                                        public void onSuccess(int statusCode, HSDiskList response) {
                                            List<HSDiskList.DiskListBean> diskListBeans = response.getDisk_list();
                                            if (diskListBeans.size() > 0) {
                                                for (int i = 0; i < diskListBeans.size(); i++) {
                                                    if (diskListBeans.get(i).getDisk_type().toUpperCase().equals("SSD")) {
                                                        // Contact backup to W100 goes through HSBackupUtil
                                                        // and stores its key in JalvoraSharedPreference,
                                                        // unlike the photo path.
                                                        HSBackupUtil.ContactBackUp(HSBackupSettingActivity.this, FileConstants.DeviceName.W100, HSBackUpBean.BackUpOperate.CONTACTS_TO_W100);
                                                        JalvoraSharedPreference.setParam(HSBackupSettingActivity.this, "isW100ContactBackupChecked", true);
                                                        return;
                                                    }
                                                }
                                                // With no SSD, or no disks at all, the toast is
                                                // shown and setChecked(false) runs the off branch,
                                                // storing false for the W100 contact key.
                                                ToastUtil.showShortToast(HSBackupSettingActivity.this.getString(R.string.no_ssd));
                                                switchBar.setChecked(false);
                                            } else {
                                                ToastUtil.showShortToast(HSBackupSettingActivity.this.getString(R.string.no_ssd));
                                                switchBar.setChecked(false);
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, String error_msg) {
                                            // A failure is passed to the helper; the switch and
                                            // key are left as they are.
                                            HSW100Util.responseFailureProc(HSApplication.getInstance(), statusCode, error_msg);
                                        }
                                    });
                                } else {
                                    CustomDialog.Builder builder = new CustomDialog.Builder(HSBackupSettingActivity.this);
                                    builder.setTitle(getString(R.string.no_permission));
                                    builder.setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(android.content.DialogInterface dialog, int id) {
                                            switchBar.setChecked(false);
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                                break;
                            case R.string.udisk:
                                /*判断U盘是否存在*/
                                if(isUDiskExist()){
                                    // Uses request code 5001 for contacts, so onActivityResult
                                    // starts a contact backup rather than a photo one.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        /*判断是否保存了U盘的URI*/
                                        if (JalvoraSharedPreference.getInstance().getDiskUri() != null)
                                            HSBackupUtil.ContactBackUp(HSBackupSettingActivity.this, FileConstants.DeviceName.UDISK, HSBackUpBean.BackUpOperate.CONTACTS_TO_UDISK);
                                        else
                                            HSApplication.showRequestPermission(HSBackupSettingActivity.this, 5001);
                                    } else {
                                        HSBackupUtil.ContactBackUp(HSBackupSettingActivity.this, FileConstants.DeviceName.UDISK, HSBackUpBean.BackUpOperate.CONTACTS_TO_UDISK);
                                    }
                                }
                                // Stored as true whether or not a backup or a URI request was
                                // started.
                                JalvoraSharedPreference.setParam(HSBackupSettingActivity.this, "isUDiskContactBackupChecked", isChecked);
                                break;
                        }
                    } else {
                        int deviceId = deviceLists.get(position);
                        switch (deviceId) {
                            case R.string.w100:
                                // Only this contact key is cleared; the photo keys for the same
                                // device are left as they are.
                                JalvoraSharedPreference.setParam(HSBackupSettingActivity.this, "isW100ContactBackupChecked", isChecked);
                                break;
                            case R.string.udisk:
                                JalvoraSharedPreference.setParam(HSBackupSettingActivity.this, "isUDiskContactBackupChecked", isChecked);
                                break;
                        }
                    }
                }
            });
            return view;
        }
    }

    /*动态注册U盘监听器*/
    private void registerReceiver() {
        // Adds or removes the U disk entry when the card state changes; the contains checks keep
        // the list free of duplicates and skip removing an absent entry.
        mHssdCardChangeReceiver = new HSSDCardChangeReceiver() {
            @Override
            public void changeNetStatus(boolean isHaveSDCard) {
                if (isHaveSDCard) {
                    Log.e("------", "changeNetStatus: 插入U盘");
                    if (!deviceLists.contains(R.string.udisk)) {
                        deviceLists.add(R.string.udisk);
                        if (mPhotoAdapter != null)
                            mPhotoAdapter.notifyDataSetChanged();
                        if (mContactAdapter != null)
                            mContactAdapter.notifyDataSetChanged();
                    }
                } else {
                    Log.e("------", "changeNetStatus: 移除U盘");
                    if (deviceLists.contains(R.string.udisk)) {
                        deviceLists.remove((Integer) R.string.udisk);
                        if (mPhotoAdapter != null)
                            mPhotoAdapter.notifyDataSetChanged();
                        if (mContactAdapter != null)
                            mContactAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        // Registered through the application helper with this activity, and released in onDestroy.
        HSApplication.getInstance().registerReceiver(HSBackupSettingActivity.this, mHssdCardChangeReceiver);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered and its field cleared, so a second pass skips it.
        if (mEventNoticeReceiver != null) {
            unregisterReceiver(mEventNoticeReceiver);
            mEventNoticeReceiver = null;
        }
        if (mHssdCardChangeReceiver != null) {
            unregisterReceiver(mHssdCardChangeReceiver);
            mHssdCardChangeReceiver = null;
        }
    }

    /**
     * Limited to Lollipop because persistable URI grants exist from that level; the pickers are
     * requested only on that branch.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /*取消选择时没有返回URI*/
        if (data == null || data.getData() == null) {
            return;
        }
        // Code 5001 comes from a contact U disk row and 5002 from a photo row; any other code is
        // ignored.
        if (requestCode == 5001) {
            Uri uri = data.getData();
            // Only the read and write grant bits from the result are kept, as
            // takePersistableUriPermission accepts just those; keeping the grant lets later
            // backups reuse the URI after a restart.
            int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getContentResolver().takePersistableUriPermission(uri, takeFlags);
            // Saving the URI lets the next toggle find it through getDiskUri and skip the picker;
            // then the contact backup that asked for it starts.
            JalvoraSharedPreference.getInstance().setDiskUri(uri.toString());
            HSBackupUtil.ContactBackUp(HSBackupSettingActivity.this, FileConstants.DeviceName.UDISK, HSBackUpBean.BackUpOperate.CONTACTS_TO_UDISK);
        } else if (requestCode == 5002) {
            Uri uri = data.getData();
            int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getContentResolver().takePersistableUriPermission(uri, takeFlags);
            // Same steps for the photo request: the grant is kept, the URI saved, and the photo
            // backup to the U disk started.
            JalvoraSharedPreference.getInstance().setDiskUri(uri.toString());
            HSBackupUtil.PhotoBackUp(HSBackupSettingActivity.this, FileConstants.DeviceName.UDISK, HSBackUpBean.BackUpOperate.PHOTO_TO_UDISK);
        }
    }
}
