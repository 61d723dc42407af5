/*
 * Lets the user switch photo and contact backup to a W100 device on and off, and switch SD card
 * and USB disk import on and off. onCreate builds the views, then initData loads the access token,
 * gateway and saved flags, and the listeners are attached. When the photo or contact switch is
 * turned on, the device's quota endpoint is queried for an SSD before the backup starts. If no SSD
 * is listed, a toast is shown and the switch is turned back off. The import switches either send
 * set_auto_backup to the device on newer firmware or, on older firmware, start a local disk load
 * and keep their state in preferences.
 */
package com.jalvora.histor.ui.activities.w100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSBackUpBean;
import com.jalvora.histor.bean.HSDiskList;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.transferlist.backup.HSPhotoBackupManager;
import com.jalvora.histor.ui.activities.HSContactRestoreActivity;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.HSBackupUtil;
import com.jalvora.histor.utils.HSW100Util;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.w100.HSImportManager;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: W100新版本支持卡和U盘备份
 */
public class W100StorageManageActivity extends BaseActivity {

    /**
     * Photo and contact backup switches; they take their initial state from the two flags below,
     * which initData reads from two different preference stores.
     */
    private Switch switchAlbum;
    private Switch switchContacts;
    private boolean isW100PhotoBackupChecked;
    private boolean isW100ContactBackupChecked;

    /**
     * The import switches use click listeners rather than checked-change listeners, so setChecked
     * calls from initSwitchData or from a failed request change the display without sending
     * another request.
     */
    private Switch switchSDCard,switchUdisk;
    /**
     * 是否是SD卡导入状态开关
     */
    private boolean isSdImportChecked;
    /**
     * 是否是Udisk导入状态开关
     */
    private boolean isUdiskImportChecked;
    /**
     * Both are read in initData with "" as the default; saveGateway is the base URL for every
     * request on this screen.
     */
    private String w100AccessToken;
    private String saveGateway;
    private HSEventNoticeReceiver mEventNoticeReceiver;

   /**
    * Last state the user clicked on each import switch, read after Android has already toggled it.
    */
   private boolean sdState = false;
   private boolean udState = false;
    private int sd_status,udisk_a_status;
    private RelativeLayout rlRevertContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezcloud_storage_manage);
        // initView must run before initData, because initData may call setChecked on the import
        // switches in the older-firmware branch.
        initView();
        initData();

        // The saved states are applied before the listeners are attached, so restoring them does
        // not start a backup.
        switchAlbum.setChecked(isW100PhotoBackupChecked);
        switchContacts.setChecked(isW100ContactBackupChecked);
        switchAlbum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HSApplication.bBackupPhoto2W100SwitchOn = isChecked;
                // 执行自动/手动备份
                if (HSApplication.bBackupPhoto2W100SwitchOn) {
                    // The flag is saved as true before the SSD check; if gotoAlbumBackup2W100
                    // finds no SSD it unchecks the switch, this listener runs again with false and
                    // saves false.
                    SharedPreferencesUtil.setParam(W100StorageManageActivity.this, "isW100PhotoBackupChecked", isChecked);
                    W100StorageManageActivity.this.gotoAlbumBackup2W100();
                } else {
                    SharedPreferencesUtil.setParam(W100StorageManageActivity.this, "isW100PhotoBackupChecked", isChecked);// 保存状态到本地
                    // Turning photo backup off also stores the current time in milliseconds under
                    // PhotoToW100Time.
                    SharedPreferencesUtil.setParam(HSApplication.getInstance(), "PhotoToW100Time", System.currentTimeMillis());
                }
            }
        });
        switchContacts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same pattern as the photo switch: a failed SSD check unchecks the switch, which
                // re-enters here with false and clears the stored flag.
                if (isChecked) {
                    JalvoraSharedPreference.setParam(W100StorageManageActivity.this, "isW100ContactBackupChecked", isChecked);// 保存状态到本地
                    W100StorageManageActivity.this.gotoContactBackup2W100();
                } else {
                    JalvoraSharedPreference.setParam(W100StorageManageActivity.this, "isW100ContactBackupChecked", isChecked);// 保存状态到本地
                }
            }
        });
        //从W100恢复联系人
        rlRevertContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //目前只从W100下载联系人
                ArrayList<Integer> device = new ArrayList<Integer>();
                // The restore screen receives a list holding one string resource ID,
                // R.string.w100, under the key "mDeiviceList", spelled as it stands.
                device.add(R.string.w100);
                Intent intent = new Intent(W100StorageManageActivity.this, HSContactRestoreActivity.class);
                Bundle bundle = new Bundle();
                bundle.putIntegerArrayList("mDeiviceList", device);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        switchSDCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sdState = switchSDCard.isChecked();
                // the app's import at start (HSWelcomeActivity) runs while either import switch is on
                SharedPreferencesUtil.setParam(W100StorageManageActivity.this, "isImportChecked", sdState || switchUdisk.isChecked());
                sendSwitchSd(sdState);
            }
        });
        switchUdisk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                udState = switchUdisk.isChecked();
                SharedPreferencesUtil.setParam(W100StorageManageActivity.this, "isImportChecked", udState || switchSDCard.isChecked());
                sendSwitchUDisk(udState);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause to be called as a pair, once each per
        // visible period.
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    private void sendSwitchSd(boolean isCheck) {
        // The device takes "1" for on and "0" for off.
        String status = isCheck?"1":"0";
        if (HSW100Util.isNewVersion(this)) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "set_auto_backup");
            params.put("status",status);
            params.put("disk_type","sd");
            // On newer firmware the device holds the state. The local preference is written only
            // after the request succeeds. On failure the switch is turned back while the
            // preference keeps its old value.
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.1/config", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    SharedPreferencesUtil.setParam(W100StorageManageActivity.this, "isSdImportChecked", isCheck);// 保存状态到本地
                }

                @Override
                public void onFailure(int code, String msg) {
                    // Reverting by setChecked does not fire the click listener, so no new request
                    // is sent; the combined flag is then recomputed. Example: SD clicked on while
                    // USB is off; if the request fails, SD goes back to off and isImportChecked
                    // becomes false.
                    switchSDCard.setChecked(!isCheck);
                    SharedPreferencesUtil.setParam(W100StorageManageActivity.this, "isImportChecked", switchSDCard.isChecked() || switchUdisk.isChecked());
                    HSW100Util.responseFailureProc(HSApplication.getInstance(), code, msg);
                }
            });
        } else {
            // Older firmware keeps the state only in the app; turning the switch on also starts
            // HSImportManager.loadDiskData for "sd" before the flag is saved.
            if (isCheck) {
                HSImportManager.loadDiskData(this,"sd");
                SharedPreferencesUtil.setParam(this, "isSdImportChecked", isCheck);// 保存状态到本地
            } else {
                SharedPreferencesUtil.setParam(this, "isSdImportChecked", isCheck);// 保存状态到本地
            }
        }
    }

    private void sendSwitchUDisk(boolean isCheck) {
        String status = isCheck?"1":"0";
        if (HSW100Util.isNewVersion(this)) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "set_auto_backup");
            params.put("status",status);
            // The device request names the USB disk "udisk_a", while the older local path below
            // passes "udisk" to loadDiskData; each value is kept as the receiving side uses it.
            params.put("disk_type","udisk_a");
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.1/config", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    SharedPreferencesUtil.setParam(W100StorageManageActivity.this, "isUdiskImportChecked", isCheck);// 保存状态到本地
                }

                @Override
                public void onFailure(int code, String msg) {
                    // Same rollback as the SD case: the switch is reverted without re-sending, and
                    // isImportChecked is recomputed from both switches.
                    switchUdisk.setChecked(!isCheck);
                    SharedPreferencesUtil.setParam(W100StorageManageActivity.this, "isImportChecked", switchUdisk.isChecked() || switchSDCard.isChecked());
                    HSW100Util.responseFailureProc(HSApplication.getInstance(), code, msg);
                }
            });
        } else {
            if (isCheck) {
                HSImportManager.loadDiskData(this,"udisk");
                SharedPreferencesUtil.setParam(this, "isUdiskImportChecked", isCheck);// 保存状态到本地
            } else {
                SharedPreferencesUtil.setParam(this, "isUdiskImportChecked", isCheck);// 保存状态到本地
            }
        }
    }

    /**
     * Asks the device for its auto-import state and sets both import switches from the reply; on
     * failure the switches are left unchanged.
     */
    private void initSwitchData() {

        Map<String, String> params = new HashMap<>();
        params.put("access_token", w100AccessToken);
        params.put("action", "get_auto_backup");
        HSOkHttp.getInstance().get(saveGateway + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    KLog.i("test5",response.toString());
                    // Any value other than "0" counts as on. getString throws if the key is
                    // absent, and since the USB status is read first, a missing udisk_a_status
                    // also skips the SD update.
                    String udisk_a_status = response.getString("udisk_a_status");
                    if(udisk_a_status.equals("0")){
                        switchUdisk.setChecked(false);
                    }else {
                        switchUdisk.setChecked(true);
                    }
                    String sd_status = response.getString("sd_status");
                    if(sd_status.equals("0")){
                        switchSDCard.setChecked(false);
                    }else {
                        switchSDCard.setChecked(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Starts contact backup only if the device reports an SSD. With an empty gateway nothing is
     * requested, and the switch and stored flag stay on. On a failed request only the shared
     * failure handler runs, and the switch also stays on.
     */
    private void gotoContactBackup2W100() {
        List<String> ssdPath = new ArrayList<String>();
        if (saveGateway != null && saveGateway.length()>0) {
            if (ssdPath.size() > 0) {
                ssdPath.clear();
            }
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "get_space");
            // get_space on the 1.0 quota endpoint returns the device's disk list, parsed into
            // HSDiskList.
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSDiskList>() {
                @Override
                public void onSuccess(int statusCode, HSDiskList response) {
                    List<HSDiskList.DiskListBean> devSDSpace = response.getDisk_list();
                    if(devSDSpace.size()>0) {
                        for (int j = 0; j < devSDSpace.size(); j++) {
                            String disk_type = devSDSpace.get(j).getDisk_type();
                            // The match ignores case: a disk_type of "ssd" becomes "SSD" and
                            // matches. The first SSD found starts the backup, and the return skips
                            // the no-SSD handling below.
                            if (disk_type.toUpperCase().equals("SSD")) {
                                HSBackupUtil.ContactBackUp(W100StorageManageActivity.this, FileConstants.DeviceName.W100, HSBackUpBean.BackUpOperate.CONTACTS_TO_W100);
                                JalvoraSharedPreference.setParam(W100StorageManageActivity.this, "isW100ContactBackupChecked", true);// 保存状态到本地
                                return;
                            }
                        }
                        // Reached when disks are listed but none is an SSD; an empty list ends the
                        // same way in the else branch.
                        ToastUtil.showShortToast(getString(R.string.no_ssd));
                        switchContacts.setChecked(false);
                    }else {
                        ToastUtil.showShortToast(getString(R.string.no_ssd));
                        switchContacts.setChecked(false);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    HSW100Util.responseFailureProc(HSApplication.getInstance(), code, msg);

                }
            });
        }
    }

    /**
     * Photo counterpart of gotoContactBackup2W100 with the same SSD check. It stores its flag with
     * SharedPreferencesUtil instead of JalvoraSharedPreference.
     */
    private void gotoAlbumBackup2W100() {
        List<String> ssdPath = new ArrayList<String>();
        if (saveGateway != null && saveGateway.length()>0) {
            if (ssdPath.size() > 0) {
                ssdPath.clear();
            }
            Map<String, String> params = new HashMap<>();
            params.put("access_token", w100AccessToken);
            params.put("action", "get_space");
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params, new GsonResponseHandler<HSDiskList>() {
                @Override
                public void onSuccess(int statusCode, HSDiskList response) {
                    List<HSDiskList.DiskListBean> devSDSpace = response.getDisk_list();
                    if(devSDSpace.size()>0) {
                        for (int j = 0; j < devSDSpace.size(); j++) {
                            String disk_type = devSDSpace.get(j).getDisk_type();
                            if (disk_type.toUpperCase().equals("SSD")) {
                                // Photo backup runs through the HSPhotoBackupManager singleton,
                                // while contact backup goes through the static
                                // HSBackupUtil.ContactBackUp.
                                HSPhotoBackupManager.getInstance().PhotoBackUp(W100StorageManageActivity.this, FileConstants.DeviceName.W100, HSBackUpBean.BackUpOperate.PHOTO_TO_W100);
                                SharedPreferencesUtil.setParam(W100StorageManageActivity.this, "isW100PhotoBackupChecked", true);// 保存状态到本地
                                return;
                            }
                        }
                        ToastUtil.showShortToast(getString(R.string.no_ssd));
                        // Unchecking here re-enters the album listener with false, which saves
                        // false and records PhotoToW100Time.
                        switchAlbum.setChecked(false);
                    }else {
                        ToastUtil.showShortToast(getString(R.string.no_ssd));
                        switchAlbum.setChecked(false);
                    }

                }

                @Override
                public void onFailure(int code, String msg) {
                    HSW100Util.responseFailureProc(HSApplication.getInstance(), code, msg);
                }
            });
        }
    }


    private void initData() {
        // The casts assume each key was stored with the matching type; the defaults are "" for
        // strings and false for flags.
        w100AccessToken = (String) SharedPreferencesUtil.getParam(this, "w100AccessToken", "");
        saveGateway = (String) SharedPreferencesUtil.getParam(this, "saveGateway", "");
        isW100PhotoBackupChecked = (Boolean) SharedPreferencesUtil.getParam(this, "isW100PhotoBackupChecked", false);
        // The contacts flag is stored through JalvoraSharedPreference, while the photo flag uses
        // SharedPreferencesUtil. Reads and writes for each flag must stay on the same store.
        isW100ContactBackupChecked = (Boolean) JalvoraSharedPreference.getParam(this, "isW100ContactBackupChecked", false);
        // On newer firmware the import switches are set later, when the get_auto_backup reply
        // arrives. Older firmware restores them at once from the locally saved flags.
        if (HSW100Util.isNewVersion(this)) {
            initSwitchData();
        } else {
            isSdImportChecked = (Boolean) SharedPreferencesUtil.getParam(this, "isSdImportChecked", false);
            isUdiskImportChecked = (Boolean) SharedPreferencesUtil.getParam(this, "isUdiskImportChecked", false);
            switchSDCard.setChecked(isSdImportChecked);
            switchUdisk.setChecked(isUdiskImportChecked);
        }
    }

    /**
     * Each cast assumes the layout gives that ID to a Switch or a RelativeLayout.
     */
    private void initView() {
        initBaseActivity();
        setCenterTitle(getString(R.string.storage_management));
        switchAlbum = (Switch) findViewById(R.id.switchAlbum);
        switchContacts = (Switch) findViewById(R.id.switchContacts);
        switchSDCard = (Switch) findViewById(R.id.sd_import_switch_bar);
        switchUdisk = (Switch) findViewById(R.id.udisk_import_switch_bar);
        rlRevertContacts = (RelativeLayout) findViewById(R.id.rlRevertContacts);

    }

    @Override
    public void onTopBarClickLeft() {
        // The left top-bar action closes the screen; the center, right and second-right actions
        // below do nothing here.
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


    private class HSEventNoticeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

}
