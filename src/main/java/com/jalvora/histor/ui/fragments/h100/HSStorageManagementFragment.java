/*
 * Builds the backup settings screen for the connected storage device: phone album backup, a second
 * backup set driven by a WechatBackupBean, contact backup, SD card and U disk auto-backup, and
 * dual-disk data protection. onActivityCreated finds the views, restores local switch states from
 * SharedPreferencesUtil, and then starts asynchronous requests (getVersion, getBackUpSwitchStatus,
 * isDoubleDiskExist) whose callbacks fill in text and switch states. getVersion can chain into
 * getPhoneUuidExist and getBackPath, and getBackPath hands the returned device path to
 * updateBackupPath, which renders it with a clickable last segment. Clicking that segment stores
 * fileParentPath and opens the rename dialog. Confirming the dialog sends a rename request and
 * then reloads the path. A single OnCheckedChangeListener routes every switch by view id, and the
 * server-backed switches act only on user presses, so programmatic rollbacks do not send requests
 * again.
 */
package com.jalvora.histor.ui.fragments.h100;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.backup.HSPhoneAlbumBackupManager;
import com.jalvora.histor.backup.WechatBackupDataManager;
import com.jalvora.histor.backup.bean.WechatBackupBean;
import com.jalvora.histor.backup.bean.WechatBackupUtil;
import com.jalvora.histor.bean.HSBackUpBean;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSQueryDataByNet;
import com.jalvora.histor.login.HSBackupV3Activity;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.service.AlbumBackupIntentService;
import com.jalvora.histor.ui.activities.HSContactRestoreActivity;
import com.jalvora.histor.ui.activities.HSOfflineDownloadActivity;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.activities.h100.AlbumsActivity;
import com.jalvora.histor.ui.activities.h100.HSH100ConnectSuccessActivity;
import com.jalvora.histor.ui.activities.h100.ProtectSettingActivity;
import com.jalvora.histor.ui.activities.h100.WXChooseTypeActivity;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.ui.view.RenameDialog;
import com.jalvora.histor.utils.DensityUtil;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.HSBackupUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.PermissionUtil;
import com.jalvora.histor.utils.RegexUtil;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.StringUtil;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSStorageManagementFragment extends Fragment {
    /**
     * Log tag taken from the runtime class name, used by the Log and KLog calls.
     */
    private final String TAG = this.getClass().getSimpleName();
    public static final int IMAGE_REQUEST_CODE = 0x102;
    /**
     * Value of the "from" argument that puts the screen into guide mode: it shows llGuide, resets
     * the backup switches and changes the old-firmware warning text in getVersion.
     */
    public static final int GUIDE = 1001;
    private View rootView;
    private LinearLayout llPhoneBackup;
    private LinearLayout llSdBackup;
    private Button btnNext;
    private View rlChooseAlbum;
    private View rlSDCard;
    private Switch switchAlbum;
    private Switch switchFlow;
    private TextView tvBackPath;
    private TextView tvBackupMessage;
    private TextView tvToast;
    private Switch switchContacts;
    private Switch switchSDCard;
    private Switch switchUdisk;
    /**
     * Full device path returned by get_backup_upload_path. renameH100File sends it as old_name,
     * and the tvBackPath click handler cuts it at the last "/" to get the parent folder.
     */
    private String backupPath;
    /**
     * Last segment of the displayed album path text, set in updateBackupPath and passed to rename
     * as the dialog's starting name.
     */
    private String fileName;
    private ScrollView scrollView;
    private RelativeLayout rlRevertContacts;
    private Bundle bundle;
    private RelativeLayout rlDataProtect;
    private ArrayList<HSFileItemForOperation> mItems = new ArrayList<>();
    /**
     * Starts as "/" and is replaced by the disk_path of a mounted disk_a or disk_a1 entry in
     * isDoubleDiskExist; rootPathDiskB does the same for disk_b or disk_b1.
     */
    private String rootPathDiskA = "/";
    private String rootPathDiskB = "/";
    /**
     * Set to true by isDoubleDiskExist when two mounted disk entries are counted. It decides
     * whether tapping rlDataProtect opens ProtectSettingActivity or only shows a tip, and whether
     * setDataProtect updates the label after turning protection off.
     */
    private boolean isDoubleExist = false;
    /**
     * Mirrors the server value, 0 or 1. It is set to 100 after the server rejects a change, so the
     * next user toggle realigns the value and sends the request again (off after confirmation).
     */
    private int data_protect;
    private TextView tvDataProtection,tvData;
    /**
     * 1 or 0 as last read from or sent to the server for the SD card, or 100 after
     * setBackUpSwitchStatus saw a rejection or failure; udisk_a_status follows the same rule for
     * "udisk_a".
     */
    private int sd_status;
    private int udisk_a_status;
    private Switch switchDataProtection;
    private HSQueryDataByNet queryDataByNet;
    /**
     * In-memory copy of the "flowBackUp" preference, refreshed in onActivityCreated and whenever
     * the album switch is turned on.
     */
    private boolean isUseFlowBackup = false;
    private LinearLayout llSettingPage;
    private LinearLayout llGuide;
    /**
     * Token read once in onActivityCreated and used only by renameH100File. The other requests
     * call ToolUtils.getH100Token() again each time.
     */
    private String h100AccessToken;
    /**
     * HTTP gateway base URL, also read once in onActivityCreated. Request paths such as
     * "/rest/1.1/config" are appended to it, and getBackUpSwitchStatus, setDataProtect,
     * isDoubleDiskExist and getBackPath return early without a request when it is empty.
     */
    private String saveGateway;
    /**
     * True only after get_uuid_backup_upload_uuid answered code 0 with type 1; any other answer
     * sets it to false.
     */
    private boolean uuidExist = false;
    /**
     * Gson serialization of the last get_space response. The data protection row passes it to
     * ProtectSettingActivity as the "disk_infor" extra.
     */
    private String hsDiskList;
    private ImageView ivMoreProtect;

    /**
     * Shared by the rlChooseAlbum row and by every Clickable span that updateBackupPath creates,
     * so it dispatches on the id of the view that was clicked.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rlChooseAlbum:
                    Intent intent = new Intent(HSApplication.getInstance(), AlbumsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tvBackPath:
                    // Keeps everything up to and including the last "/":
                    // "/mnt/disk_a/Backup/Phone" gives "/mnt/disk_a/Backup/". renameH100File later
                    // appends the new name to this prefix, so the prefix must be set before rename
                    // is called.
                    fileParentPath = backupPath.substring(0, backupPath.lastIndexOf("/") + 1);
                    rename(fileName,true);
                    break;
            }
        }
    };



        /**
         * Below API level 23, stores the attaching activity in HSApplication.mContext. Later code
         * reads that field to fetch the "flowBackUp" preference, to check for a mobile network and
         * to test whether the host is an HSBackupV3Activity.
         */
        @Override
        public void onAttach(Activity mContext) {
            super.onAttach(mContext);
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                super.onAttach(mContext);
                HSApplication.mContext = mContext;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.fragment_storage_management, container, false);

            }
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            unbinder = ButterKnife.bind(this,rootView);
            return rootView;
        }

        /**
         * Depends on rootView from onCreateView and on the ButterKnife fields, which are used at
         * the end of this method. The network requests started here finish later, on their
         * callbacks.
         */
        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            bundle = getArguments();
            scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
            switchAlbum = (Switch) rootView.findViewById(R.id.switchAlbum);
            switchFlow = (Switch) rootView.findViewById(R.id.switchFlow);
            tvBackPath = (TextView) rootView.findViewById(R.id.tvBackPath);
            tvToast = (TextView) rootView.findViewById(R.id.tv_toast);
            switchContacts = (Switch) rootView.findViewById(R.id.switchContacts);
            switchSDCard = (Switch) rootView.findViewById(R.id.switchSDCard);
            switchUdisk = (Switch) rootView.findViewById(R.id.switchUdisk);
            switchDataProtection = (Switch) rootView.findViewById(R.id.switchDataProtection);
            rlRevertContacts = (RelativeLayout) rootView.findViewById(R.id.rlRevertContacts);
            rlDataProtect = (RelativeLayout) rootView.findViewById(R.id.rlDataProtect);
            tvDataProtection = (TextView)rootView.findViewById(R.id.tvDataProtection);
            tvData = (TextView)rootView.findViewById(R.id.tvData);
            llSettingPage = (LinearLayout) rootView.findViewById(R.id.ll_setting_page);
            llGuide = (LinearLayout) rootView.findViewById(R.id.ll_guide);
            llSdBackup = (LinearLayout) rootView.findViewById(R.id.ll_sd_backup);
            llPhoneBackup = (LinearLayout) rootView.findViewById(R.id.ll_backup);
            btnNext = (Button) rootView.findViewById(R.id.btn_next);
            rlChooseAlbum = (View) rootView.findViewById(R.id.rlChooseAlbum);
            tvBackupMessage = (TextView) rootView.findViewById(R.id.tvBackupMessage);
            tvToast = (TextView) rootView.findViewById(R.id.tv_toast);
            ivMoreProtect = (ImageView) rootView.findViewById(R.id.img_more);
            rlSDCard = rootView.findViewById(R.id.rlSDCard);

            // Swaps the literal word "Backup" in the layout's text for the localized my_backup
            // string in both messages.
            tvBackupMessage.setText(tvBackupMessage.getText().toString().replace("Backup",getActivity().getString(R.string.my_backup)));
            tvToast.setText(tvToast.getText().toString().replace("Backup",getActivity().getString(R.string.my_backup)));
            rlChooseAlbum.setOnClickListener(clickListener);
            // An empty user name or "admin" keeps the SD/U disk backup section and its message
            // visible; any other user hides them. tvToast is hidden in both branches.
            String name = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN).getUserName();
            if (!"admin".equals(name) && !"".equals(name)) {
                tvToast.setVisibility(View.GONE);
                llSdBackup.setVisibility(View.GONE);
                tvBackupMessage.setVisibility(View.GONE);
            } else {
                tvToast.setVisibility(View.GONE);
                llSdBackup.setVisibility(View.VISIBLE);
                tvBackupMessage.setVisibility(View.VISIBLE);
            }

            // H90 and H101 devices have no SD card row, and their bottom button reads "confirm".
            if (StringDeviceUitl.isH90Device()||StringDeviceUitl.isH101Device()) {
                rlSDCard.setVisibility(View.GONE);
                btnNext.setText(R.string.confirm);
            } else {
                rlSDCard.setVisibility(View.VISIBLE);
            }

            // The listener is attached now, but the switch stays disabled until isDoubleDiskExist
            // counts two mounted disks.
            switchDataProtection.setOnCheckedChangeListener(changeListener);
            switchDataProtection.setEnabled(false);
            rlDataProtect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With two disks, opens the protection settings screen and passes the quota
                    // JSON. Otherwise a dialog explains that protection needs both disks.
                    if (isDoubleExist) {
                        Intent intent = new Intent(getActivity(),ProtectSettingActivity.class);
                        intent.putExtra("disk_infor",hsDiskList);
                        startActivity(intent);
                    } else {
                        DialogUtil.showZipButtonDialog(getActivity(), getString(R.string.protect_setting_open_tip), "", 1);
                    }

                }
            });
            saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            h100AccessToken = ToolUtils.getH100Token();

            // The stored state is applied before the listener is attached, so restoring it does
            // not fire the album case (analytics, path refresh, starting the backup service).
            // switchFlow and switchContacts follow the same order.
            boolean switchStatus = SharedPreferencesUtil.getInstance().getH100BackupSwitchStatus();
            switchAlbum.setChecked(switchStatus);
            switchAlbum.setOnCheckedChangeListener(changeListener);
            Boolean isFlowUseBackup = (Boolean) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "flowBackUp", false);

             isUseFlowBackup = isFlowUseBackup.booleanValue();
             switchFlow.setChecked(isUseFlowBackup);
           switchFlow.setOnCheckedChangeListener(changeListener);

            llPhoneBackup.setVisibility(switchStatus ? View.VISIBLE : View.GONE);
            boolean isH100Checked = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "isH100ContactsChecked", false);
            switchContacts.setChecked(isH100Checked);
            switchContacts.setOnCheckedChangeListener(changeListener);

            // Guide mode. switchAlbum already has its listener here, so setChecked(false) runs the
            // album-off branch when the stored state was on: it clears "flowBackUp", unchecks
            // switchFlow and cancels HSPhoneAlbumBackupManager. The stored switch state and the
            // second backup set's key are then reset as well.
            if (bundle != null && bundle.getInt("from") == GUIDE) {
                llGuide.setVisibility(View.VISIBLE);
                switchAlbum.setChecked(false);
                WechatBackupUtil.INSTANCE.initFirst();
                SharedPreferencesUtil.setH100ContactParam(HSApplication.getContext(),"wechat_backup_key","");
                SharedPreferencesUtil.getInstance().setH100BackupSwitchStatus(false,0);
                if (isH100Checked){
                    // Runs the contact backup again only when the contacts switch was stored as
                    // checked, and either the API level is 23 or higher with WRITE_CONTACTS
                    // granted, or the API level is below 23.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)&&(PermissionUtil.hasPermission(HSApplication.getInstance(), Manifest.permission.WRITE_CONTACTS))||
                            (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)){
                        HSBackupUtil.ContactBackUp(HSApplication.getInstance(), FileConstants.DeviceName.H100, HSBackUpBean.BackUpOperate.CONTACTS_TO_H100);
                        switchContacts.setChecked(true);
                    }
                }
                btnNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaves the guide either to HSH100ConnectSuccessActivity, when the
                        // current device is the one tagged R.string.device_h100, or to
                        // MainActivity in a fresh task flagged "is_from_login".
                        if (HSApplication.CURRENT_DEVICE == R.string.device_h100){
                            startActivity(new Intent(getActivity(), HSH100ConnectSuccessActivity.class));
                        }else{
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("is_from_login", true);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                // Outside guide mode the settings page is shown, except on H90 and H101 devices.
                if (StringDeviceUitl.isH90Device()||StringDeviceUitl.isH101Device()){
                    llSettingPage.setVisibility(View.GONE);
                }else{
                    llSettingPage.setVisibility(View.VISIBLE);
                }
                llGuide.setVisibility(View.GONE);
            }

            // Asynchronous. Its callback decides whether the album path is fetched and which
            // sections stay visible for the reported firmware version.
            getVersion();
            rlRevertContacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoRevertContacts();
                }
            });
            // These two requests run in parallel with getVersion. Their callbacks set the SD/U
            // disk switches and the data protection enablement.
            getBackUpSwitchStatus();
            isDoubleDiskExist();
            // Attached after getBackUpSwitchStatus has been started. Even so, its later setChecked
            // calls are filtered out by the isPressed guard in changeListener.
            switchSDCard.setOnCheckedChangeListener(changeListener);
            switchUdisk.setOnCheckedChangeListener(changeListener);
            HSH100Util.offlineToast(getActivity());

            // The second backup set's switches are driven through @OnClick, not a checked-change
            // listener, so these setChecked calls only restore the display and send nothing.
            wechatBackupBean = WechatBackupUtil.INSTANCE.initBackupBean();
            switchAlbumWechat.setChecked(wechatBackupBean.getWechatAllStatus());
            switchFlowWechat.setChecked(wechatBackupBean.getWechatMobileStatus());
            // With that backup set off, its chooser row and its backup section start hidden.
            if (!wechatBackupBean.getWechatAllStatus()){
                rlChooseAlbumWechat.setVisibility(View.GONE);
                llBackupWechat.setVisibility(View.GONE);
            }
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }

        /**
         * Re-reads the bean on every resume so that imgStorageManagementWechat shows the currently
         * stored type text instead of the copy read in onActivityCreated.
         */
        @Override
        public void onResume() {
            super.onResume();
            // Passes the activity to HSOfflineDownloadActivity.jumpToBtByClipboard on every
            // resume.
            HSOfflineDownloadActivity.jumpToBtByClipboard(getActivity());
            // Page tracking is paired: onPageStart here, onPageEnd under the same name in onPause.
            MobclickAgent.onPageStart("StorageManagementFragment");
            wechatBackupBean = WechatBackupUtil.INSTANCE.initBackupBean();
            imgStorageManagementWechat.setText(wechatBackupBean.getWechatTypeShow());
        }

        @Override
        public void onPause() {
            super.onPause();
            MobclickAgent.onPageEnd("StorageManagementFragment");
        }

        /**
         * Asks the device for get_sys_info, stores version, version_code and mem_size in the
         * current HSDeviceBean, and then uses the firmware version to choose between fetching the
         * backup paths and hiding features. It returns without a request when no gateway is saved.
         */
        private void getVersion(){
            String token = ToolUtils.getH100Token();
            String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

            if (ToolUtils.isEmpty(saveGateWay)){
                return;
            }
            final Map<String,String> parameter = new HashMap<>();
            parameter.put("access_token",token);
            parameter.put("action","get_sys_info");
            HSH100OKHttp.getInstance().get(saveGateWay+"/rest/1.0/config",parameter, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    Log.e(TAG, "onSuccess: "+response.toString() );
                    try {
                        // "version" is required: if it is missing, getString throws, the catch
                        // logs it, and none of the view updates below run. version_code stays null
                        // and mem_size stays 0 when the device does not send them.
                        String version = response.getString("version");
                        String version_code = null;
                        if (response.has("version_code")){
                            version_code = response.getString("version_code");
                        }
                        int mem_size = 0;
                        if (response.has("mem_size")){
                            mem_size = response.getInt("mem_size");
                        }
                        HSDeviceBean deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                        if(deviceBean != null) {
                            deviceBean.setFirmwareVersion(version);
                            deviceBean.setVersionCode(version_code);
                            deviceBean.setMemSize(mem_size);
                            HSDeviceInfo.updateDevice(deviceBean);
                        }
                        // The album switch is off: the path text is blanked and gets bottom
                        // padding only. When it is on and V1.2.0 is supported, getPhoneUuidExist
                        // runs and then fetches the path itself.
                        if(!SharedPreferencesUtil.getInstance().getH100BackupSwitchStatus()) {
                            tvBackPath.setText("");
                            tvBackPath.setPadding(0,0,0,60);
                        }else{
                            if (HSH100Util.isSupportVersion(getActivity(),"V1.2.0")){
                                getPhoneUuidExist();
                            }
                        }
                        // Same rule for the second backup set, except that its path is fetched
                        // only where V1.26.0 is supported.
                        if(!wechatBackupBean.getWechatAllStatus()) {
                            tvBackPathWechat.setText("");
                            tvBackPathWechat.setPadding(0,0,0,60);
                        }else{
                            if (HSH100Util.isSupportVersion(getActivity(),"V1.26.0")){
                                getBackPath(false);
                            }
                        }

                        // Three firmware tiers by isSupportVersion. With V1.26.0 supported,
                        // everything stays. With only V1.2.0 supported, the second backup set is
                        // hidden. With neither, that set is hidden too, the album switch can no
                        // longer be clicked, and tvBackPath shows a warning in place of a path.
                        if (HSH100Util.isSupportVersion(getActivity(),"V1.2.0")){
                            if(!HSH100Util.isSupportVersion(getActivity(),"V1.26.0")){
                                wechatSetting.setVisibility(View.GONE);
                                tvBackPathWechat.setVisibility(View.GONE);
                            }

                        }else{
                            wechatSetting.setVisibility(View.GONE);
                            switchAlbum.setClickable(false);
                            tvBackPath.setVisibility(View.VISIBLE);
                            tvBackPath.setPadding(DensityUtil.dip2px(getActivity(),20),16,DensityUtil.dip2px(getActivity(),20),60);
                            tvBackPath.setTextColor(HSApplication.getInstance().getResources().getColor(R.color.warning_text));
                            // The warning wording depends on whether the screen was opened from
                            // the guide.
                            if(bundle != null && bundle.getInt("from") == GUIDE) {
                                tvBackPath.setText(HSApplication.getInstance().getString(R.string.guide_old_firmware_version_message));
                            }else {
                                tvBackPath.setText(HSApplication.getInstance().getString(R.string.setting_old_firmware_version));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    Log.e("cym onFailure: ",statusCode+" "+error_msg);
                    HSH100Util.responseFailureProc(HSApplication.getInstance(),statusCode);
                }
            });
        }

    /**
     * Asks whether the device holds a backup upload record for this phone's uuid. It stores the
     * answer in a persistent preference and in uuidExist, and then calls getBackPath(true) in
     * every branch where "code" was read, so the path is shown whether or not the record exists.
     */
    private void getPhoneUuidExist(){
        String token = ToolUtils.getH100Token();
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        if (ToolUtils.isEmpty(saveGateWay)){
            return;
        }
        ToolUtils.getAlbumBackupName();
        final Map<String,String> parameter = new HashMap<>();
        parameter.put("access_token",token);
        parameter.put("action","get_uuid_backup_upload_uuid");
        parameter.put("uuid",ToolUtils.getMyUUID(HSApplication.getInstance()));
        HSH100OKHttp.getInstance().get(saveGateWay+"/rest/1.1/file",parameter, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // The answer can arrive after the activity has gone. In that case nothing is
                    // stored and no view is touched.
                    if(getActivity()==null)
                        return;
                    if(getActivity().isFinishing() ||getActivity().isDestroyed()) {
                        return;
                    }
                    if (response.getInt("code") == 0){
                        // A missing "type" defaults to -1, which is treated the same as "no
                        // record".
                        int type = -1;
                        if (response.has("type")){
                            type = response.getInt("type");
                        }
                        // Only type 1 makes the album switch clickable again. That undoes the
                        // setClickable(false) from getVersion's old-firmware branch.
                        if(type == 1) {
                            SharedPreferencesUtil.setPersistentData(HSApplication.getInstance(), SharedPreferencesUtil.genarteQueKey("uuid_key"),true);
                            switchAlbum.setClickable(true);
                            getBackPath(true);
                            uuidExist = true;
                        }else{
                            SharedPreferencesUtil.setPersistentData(HSApplication.getInstance(), SharedPreferencesUtil.genarteQueKey("uuid_key"),false);
                            uuidExist = false;
                            getBackPath(true);
                        }
                    }else {
                        SharedPreferencesUtil.setPersistentData(HSApplication.getInstance(), SharedPreferencesUtil.genarteQueKey("uuid_key"),false);
                        uuidExist = false;
                        getBackPath(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Log.e("cym onFailure: ",statusCode+" "+error_msg);
                HSH100Util.responseFailureProc(HSApplication.getInstance(),statusCode);

            }
        });
    }

        /**
         * Releases the ButterKnife bindings. rootView itself is kept, so the next onCreateView
         * reuses it and binds again.
         */
        @Override
        public void onDestroyView() {
            super.onDestroyView();
            unbinder.unbind();
        }


        /**
         * ButterKnife click handler. For the two switches, a click arrives after the switch has
         * toggled, so isChecked() already holds the new state.
         */
        @OnClick({R.id.imgStorageManagementWechat,R.id.switchAlbumWechat, R.id.switchFlowWechat,R.id.tvBackPathWechat, R.id.rlChooseAlbumWechat})
        public void onViewClicked(View view) {
            switch (view.getId()) {
                case R.id.switchAlbumWechat:
                    // The new state is saved in the bean and also through
                    // setH100BackupSwitchStatus with the type argument 4, where the album switch
                    // uses 0.
                    wechatBackupBean.setWechatAllStatus(switchAlbumWechat.isChecked());
                    WechatBackupUtil.INSTANCE.saveBackupBean(wechatBackupBean);
                    SharedPreferencesUtil.getInstance().setH100BackupSwitchStatus(switchAlbumWechat.isChecked(),4);
                    if (switchAlbumWechat.isChecked()){
                        llBackupWechat.setVisibility(View.VISIBLE);
                        rlChooseAlbumWechat.setVisibility(View.VISIBLE);
                        tvBackPathWechat.setVisibility(View.VISIBLE);
                        tvBackPathWechat.setPadding(DensityUtil.dip2px(getActivity(),20),16,DensityUtil.dip2px(getActivity(),20),60);
                        // Fetches the upload path at once and starts the backup manager 1000 ms
                        // later on the main looper.
                        getBackPath(false);
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WechatBackupDataManager.getInstance().startWechatBackup();
                            }
                        },1000);
                    }else {
                        // Turning this set off also clears its mobile-network option in both the
                        // bean and the switch, saves the bean, and sets the manager's state to 3.
                        llBackupWechat.setVisibility(View.GONE);
                        rlChooseAlbumWechat.setVisibility(View.GONE);
                        tvBackPathWechat.setText("");
                        tvBackPathWechat.setPadding(0,0,0,60);
                        wechatBackupBean.setWechatMobileStatus(false);
                        switchFlowWechat.setChecked(false);
                        WechatBackupUtil.INSTANCE.saveBackupBean(wechatBackupBean);
                        WechatBackupDataManager.getInstance().setBackupState(3);
                    }
                    break;
                case R.id.tvBackPathWechat:
                    // No path has been loaded yet, so there is nothing to rename.
                    if (weChatPath == null){
                        return;
                    }
                    // Same parent-folder cut as for the album path; the isBackup flag false makes
                    // renameH100File use weChatPath as old_name.
                    fileParentPath = weChatPath.substring(0, weChatPath.lastIndexOf("/") + 1);
                    rename(fileNameWechat,false);
                    break;
                case R.id.rlChooseAlbumWechat:
                    Intent intent = new Intent(HSApplication.getInstance(), WXChooseTypeActivity.class);
                    startActivity(intent);
                    break;
                case R.id.switchFlowWechat:
                    // The mobile-network option is saved first. The manager's state changes only
                    // while the phone is on a mobile network: 0 when the option is on, 2 when it
                    // is off.
                    if (switchFlowWechat.isChecked()) {
                        wechatBackupBean.setWechatMobileStatus(true);
                    } else {
                        wechatBackupBean.setWechatMobileStatus(false);

                    }
                    WechatBackupUtil.INSTANCE.saveBackupBean(wechatBackupBean);
                    if (ToolUtils.isMoblieNetwork(HSApplication.mContext)) {
                        if (switchFlowWechat.isChecked()) {
                            WechatBackupDataManager.getInstance().setBackupState(0);
                        } else {
                            WechatBackupDataManager.getInstance().setBackupState(2);
                        }
                    } break;
                default:
                    break;
            }
        }
        /**
         * Parent folder with a trailing "/", set by whichever path click happened last.
         * renameH100File builds the new path from it, so it must be set before rename is called.
         */
        private String fileParentPath;
    private WechatBackupBean wechatBackupBean;
    /**
     * Device path for the second backup set from get_wechat_backup_upload_path. It stays null
     * until that request succeeds, and the path click handler checks for that.
     */
    private String weChatPath;
    /**
     * Displayed last segment of weChatPath, used as the rename dialog's starting text.
     */
    private String fileNameWechat;

        /**
         * 重命名文件
         */
    private void rename(final String filename,boolean isBackup) {

            final RenameDialog builder = new RenameDialog(getActivity(),true,filename,RenameDialog.TYPE_RENAME);
            builder.show();


            builder.setConfirmBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = builder.getFilename();
                    if (TextUtils.isEmpty(name)) {
                        ToastUtil.showShortToast(R.string.name_not_null);
                        return;
                    }
                    if (name.length() > 64) {
                        ToastUtil.showShortToast(R.string.tip_rename);
                        return;
                    }
                    if(RegexUtil.isReName(name)){
                        ToastUtil.showShortToast(getString(R.string.name_tip)+ RegexUtil.rename);
                        return;
                    }
                    // The name is known to be non-empty here, so taking its first character cannot
                    // go out of range.
                    String start = name.substring(0, 1);
                    if(start.equals(".")){
                        ToastUtil.showShortToast(R.string.rename_no_point);
                        return;
                    }
                    if (FileUtil.getFileNameNoEx(filename).equals(name)) {
                        ToastUtil.showShortToast(R.string.rename_file_fail_tip);
                        return;
                    }
                    // The dialog closes as soon as the request is sent. Success or failure is
                    // reported later by toast from renameH100File.
                    renameH100File(name,isBackup);
                    builder.closeSoftInput();
                    builder.dismiss();
                }
            });
            builder.setCancelBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.closeSoftInput();
                    builder.dismiss();
                }
            });
        }

        /**
         * 重命名
         *
         * @param name
         */
        private void renameH100File(String name,final boolean isBackup) {
            final Map<String, String> parameter = new HashMap<>();
            parameter.put("access_token", h100AccessToken);
            parameter.put("action", "rename");
            String newPath = fileParentPath + name;
            KLog.e(TAG, "newPath= " + newPath + " backupPath = "+backupPath);
            String oldName = null,newName = null;
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
            try {
                newName = URLEncoder.encode(newPath, "UTF-8");
                if (isBackup){
                    oldName = URLEncoder.encode(backupPath, "UTF-8");
                }else{
                    oldName = URLEncoder.encode(weChatPath,"UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            parameter.put("old_name", oldName);
            parameter.put("new_name", newName);
            HSH100OKHttp.getInstance().get(HSApplication.getInstance(), saveGateway + "/rest/1.0/file", parameter, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.e(TAG, "renameH100File   onSuccess " + response.toString());
                    // Any reply that contains "code" is treated as an error: -2009 and -2041 show
                    // the rename-failed toast, and other codes go to responseFailureProc. A reply
                    // without "code" counts as success, and getBackPath reloads the matching path
                    // so that the new name is shown.
                    if(response.has("code")) {
                        try {
                            int code = (int)response.get("code");
                            if(code == -2009) {
                                ToastUtil.showShortToast(R.string.rename_file_fail);
                            }else if(code == -2041) {
                                ToastUtil.showShortToast(R.string.rename_file_fail);
                            } else {
                                HSH100Util.responseFailureProc(HSApplication.getInstance(), code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.showShortToast(R.string.rename_file_success);
                        getBackPath(isBackup);
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    Log.d(TAG, "onFailure: statusCode" + statusCode + "error_msg" + error_msg.toString());
                    // -1004 goes to the shared failure handler without the rename toast; every
                    // other failure code shows the rename-failed toast.
                    if (statusCode == -1004){
                        HSH100Util.responseFailureProc(HSApplication.getInstance(),statusCode);
                        return;
                    }
                    ToastUtil.showShortToast(R.string.rename_file_fail);
                }
            });
        }

        /**
         * Fetches the upload path for the album (isBackup true) or for the second backup set
         * (false), using the folder name from ToolUtils and the phone's uuid. It sends nothing
         * without a gateway or a uuid. On code 0 it stores "path" and calls updateBackupPath;
         * other codes leave the view unchanged.
         */
        private void getBackPath(final boolean isBackup){
            String dirName = "";
            if (isBackup){
                dirName = ToolUtils.getAlbumBackupName();
            }else{
                dirName = ToolUtils.getWechatBackupName();
            }
            String uuid = ToolUtils.getMyUUID(HSApplication.getInstance());
            if (ToolUtils.isEmpty(saveGateway) || ToolUtils.isEmpty(uuid)){
                return;
            }
            String backName = null;
            try {
                // backName stays null only if UTF-8 encoding were unavailable.
                backName = URLEncoder.encode(dirName,"UTF-8");
            }  catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            final Map<String,String> parameter = new HashMap<>();
            parameter.put("access_token",ToolUtils.getH100Token());
            if (isBackup) {
                parameter.put("action", "get_backup_upload_path");
            }else{
                parameter.put("action","get_wechat_backup_upload_path");
            }
            parameter.put("uuid",uuid);
            parameter.put("dir_name",backName);
            HSH100OKHttp.getInstance().get(saveGateway+"/rest/1.1/file",parameter, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.e(TAG,"getBackPath  onSuccess  "+response.toString());
                    if (response.has("code")){
                        try {
                            int code = response.getInt("code");
                            if (code == 0){
                                if (isBackup) {
                                    // optString returns "" when "path" is missing, so
                                    // updateBackupPath then works on an empty path.
                                    backupPath = response.optString("path");
                                }else{
                                    weChatPath = response.optString("path");
                                }
                                Log.e(TAG, "onSuccess: backupPath = "+backupPath );
                                updateBackupPath(isBackup);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.e(TAG,error_msg);
                    HSH100Util.responseFailureProc(HSApplication.getInstance(),statusCode);

                }
            });
        }

        /**
         * Turns the stored device path into display text through StringUtil.covertPath and puts
         * the back_path label in front. It records the clickable last segment as the rename
         * default and shows the result in the matching TextView. An exception anywhere in this
         * method is caught, and the view keeps its previous text.
         */
        private void updateBackupPath(boolean isBackup){
            try {
                String showDesc = "";
                if (isBackup) {
                    showDesc = StringUtil.covertPath(getActivity(),backupPath);
                }else{
                    showDesc = StringUtil.covertPath(getActivity(),weChatPath);
                }
                showDesc =  HSApplication.getInstance().getString(R.string.back_path)+showDesc;
                SpannableString spanStr = new SpannableString(showDesc);
                // Only the last path segment is clickable. With "Path:" + "Disk A/Backup/Phone",
                // start points past the last "/", so "Phone" is underlined and kept as the rename
                // default. With no "/", the whole text, label included, is used.
                int start = showDesc.lastIndexOf("/") + 1;
                int end = showDesc.length();
                if (isBackup) {
                    fileName = showDesc.substring(start);
                }else{
                    fileNameWechat = showDesc.substring(start);
                }
                // The link span and the underline cover the same range, so the underline marks
                // exactly the part that can be tapped.
                spanStr.setSpan(new Clickable(clickListener), start, end , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanStr.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (isBackup) {
                    tvBackPath.setVisibility(View.VISIBLE);
                    tvBackPath.setText(spanStr);
                    tvBackPath.setPadding(DensityUtil.dip2px(getActivity(), 20), 16, DensityUtil.dip2px(getActivity(), 20), 60);
                    // LinkMovementMethod is needed for touches on the TextView to reach
                    // ClickableSpan.onClick. Without it, the path would be styled but not
                    // clickable.
                    tvBackPath.setMovementMethod(LinkMovementMethod.getInstance());
                }else{
                    tvBackPathWechat.setVisibility(View.VISIBLE);
                    tvBackPathWechat.setText(spanStr);
                    tvBackPathWechat.setPadding(DensityUtil.dip2px(getActivity(), 20), 16, DensityUtil.dip2px(getActivity(), 20), 60);
                    tvBackPathWechat.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Opens the contact restore screen with a device list that holds only the R.string.h100
         * entry.
         */
        private void gotoRevertContacts(){
            ArrayList<Integer> mDeiviceList = new ArrayList<>();
            mDeiviceList.add(R.string.h100);
            Intent intent = new Intent(HSApplication.getInstance(),HSContactRestoreActivity.class);
            Bundle bundle = new Bundle();
            bundle.putIntegerArrayList("mDeiviceList",mDeiviceList);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        /**
         * Handles the WRITE_CONTACTS request that switchContacts makes with request code 1. On
         * denial it shows the missing-permission dialog and unchecks the switch. When all
         * permissions are granted, it stores the checked state and starts the contact backup.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode,permissions,grantResults);
            if (!PermissionUtil.hasAllPermissionsGranted(grantResults)){
                PermissionUtil.showMissingPermissionDialog(HSApplication.getInstance());
                switchContacts.setChecked(false);

            }else {
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isH100ContactsChecked", true);
                HSBackupUtil.ContactBackUp(HSApplication.getInstance(), FileConstants.DeviceName.H100, HSBackUpBean.BackUpOperate.CONTACTS_TO_H100);
            }
        }

        /**
         * One listener for all switches, dispatched by view id. The album, flow and contacts cases
         * also run on programmatic setChecked calls. The SD, U disk and data protection cases
         * return early unless the switch is pressed.
         */
        CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch (buttonView.getId()) {
                    case R.id.switchAlbum:
                        // Each album change is reported to analytics, stored with type 0, and the
                        // path text is rebuilt from the current backupPath.
                        UmAppUtil.onBackUpSwitchClick("backup_file",isChecked?"open":"close");
                        SharedPreferencesUtil.getInstance().setH100BackupSwitchStatus(isChecked,0);
                        updateBackupPath(true);
                        if(isChecked) {
                            llPhoneBackup.setVisibility(View.VISIBLE);
                                // When V1.2.0 is supported, the uuid check runs again and then
                                // fetches the path.
                                if (HSH100Util.isSupportVersion(getActivity(),"V1.2.0")){
                                    getPhoneUuidExist();
                                }
                            tvBackPath.setVisibility(View.VISIBLE);
                            Boolean isFlowUseBackup = (Boolean) SharedPreferencesUtil.getH100Param(HSApplication.mContext, "flowBackUp", false);
                            isUseFlowBackup = isFlowUseBackup.booleanValue();
                            switchFlow.setChecked(isUseFlowBackup);
                            // The backup service starts 1000 ms after the switch is turned on,
                            // posted to the main looper.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                        AlbumBackupIntentService.startService();
                                }
                            },1000);
                        }else{
                            // Turning the album off also forces mobile-network backup off.
                            // Unchecking switchFlow here runs its own case, which stores false
                            // again. The path text is cleared, and the running album backup is
                            // cancelled.
                            llPhoneBackup.setVisibility(View.GONE);
                            SharedPreferencesUtil.setH100Param(HSApplication.mContext, "flowBackUp", false);
                            switchFlow.setChecked(false);
                            tvBackPath.setText("");
                            tvBackPath.setPadding(0,0,0,60);
                            HSPhoneAlbumBackupManager.getInstance().cancel();
                        }
                        break;
                    case R.id.switchFlow:
                        // The preference is saved on every change. The backup manager's state
                        // changes only while the phone is on a mobile network.
                        UmAppUtil.onBackUpSwitchClick("backup_Cellulartraffic",isChecked?"open":"close");
                        SharedPreferencesUtil.setH100Param(HSApplication.mContext, "flowBackUp", isChecked);
                        if (ToolUtils.isMoblieNetwork(HSApplication.mContext)){
                            if (isChecked){
                                //仅移动网络开关打开时，自动续传
                                if (HSPhoneAlbumBackupManager.getInstance().getBackupState() == 0 ){
                                    HSPhoneAlbumBackupManager.getInstance().setBackupState(2);
                                }
                                HSPhoneAlbumBackupManager.getInstance().setBackupState(0);
                            }else {
                                HSPhoneAlbumBackupManager.getInstance().setBackupState(2);
                            }
                        }
                        break;
                    case R.id.switchContacts:
                        // Inside an HSBackupV3Activity, only checking the switch does anything:
                        // unchecking stores nothing in this branch. From API level 23 the
                        // WRITE_CONTACTS permission is checked first.
                        if(HSApplication.mContext instanceof HSBackupV3Activity) {
                            if (isChecked){
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

                                    if (PermissionUtil.hasPermission(HSApplication.getInstance(), Manifest.permission.WRITE_CONTACTS)){
                                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isH100ContactsChecked", isChecked);
                                        if(isChecked) {
                                            HSBackupUtil.ContactBackUp(HSApplication.getInstance(), FileConstants.DeviceName.H100, HSBackUpBean.BackUpOperate.CONTACTS_TO_H100);
                                        }
                                    }else {
                                        // Request code 1 is answered in
                                        // onRequestPermissionsResult, which stores the choice and
                                        // starts the backup only if the permission is granted.
                                        requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS},1);
                                    }
                                }else {
                                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isH100ContactsChecked", isChecked);

                                    if(isChecked) {
                                      HSBackupUtil.ContactBackUp(HSApplication.getInstance(), FileConstants.DeviceName.H100, HSBackUpBean.BackUpOperate.CONTACTS_TO_H100);
                                    }
                                }
                            }


                        } else {
                            // In any other host both states are stored, and checking also starts
                            // the contact backup.
                            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isH100ContactsChecked", isChecked);

                            if(isChecked) {
                                HSBackupUtil.ContactBackUp(HSApplication.getInstance(), FileConstants.DeviceName.H100, HSBackUpBean.BackUpOperate.CONTACTS_TO_H100);
                            }
                        }
                        break;

                    case R.id.switchSDCard:
                        // Only a user press is sent. The setChecked calls from
                        // getBackUpSwitchStatus and the rollbacks in setBackUpSwitchStatus leave
                        // isPressed false and stop here, so they do not trigger a new request.
                        if (!buttonView.isPressed()) {
                            return;
                        }
                        if (isChecked) {
                            sd_status = 1;
                        } else {
                            sd_status = 0;
                        }
                        // The switch already shows the new state before the server answers.
                        // setBackUpSwitchStatus flips it back if the request is rejected or fails.
                        setBackUpSwitchStatus(sd_status, "sd");
                        UmAppUtil.onBackUpSwitchClick("backup_SD",isChecked?"open":"close");
                        break;

                    case R.id.switchUdisk:
                        if (!buttonView.isPressed()) {
                            return;
                        }
                        if (isChecked) {
                            udisk_a_status = 1;
                        } else {
                            udisk_a_status = 0;
                        }
                        // Same press-only flow as the SD card, sent with the disk type "udisk_a".
                        setBackUpSwitchStatus(udisk_a_status, "udisk_a");
                        UmAppUtil.onBackUpSwitchClick("backup_UPan",isChecked?"open":"close");
                        break;

                    case R.id.switchDataProtection:
                        if (!buttonView.isPressed()) {
                            return;
                        }
                        // Turning protection on sends 1 at once, without asking for confirmation.
                        if (isChecked) {
                            // A value of 100 is left by a rejected request. The toggle
                            // realigns the value and sends it again.
                            if (data_protect == 100) {
                                data_protect = 1;
                                setDataProtect();
                            } else if (data_protect == 0) {
                                data_protect = 1;
                                setDataProtect();
                            }
                        } else {
                            // A value of 100 is left by a rejected request, so protection is still on.
                            if (data_protect == 100) {
                                data_protect = 1;
                            }
                            // The confirmation dialog needs an attached activity. When detached,
                            // the switch stays off and nothing is sent.
                            if (isDetached() || !isAdded()) {
                                return;
                            }
                            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
                            builder.setTitle("");
                            builder.setMessage(HSApplication.getInstance().getString(R.string.close_all_protect_tip));
                            // Cancel puts the switch back on. That setChecked is not a press, so
                            // the guard above ignores it and no request is sent.
                            builder.setNegativeButton(HSApplication.getInstance().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    data_protect = 1;
                                    switchDataProtection.setChecked(true);
                                    dialog.dismiss();
                                }
                            });
                            // Confirm sends 0 only when the last known value is 1; the 100 case
                            // was already reset to 1 above.
                            builder.setPositiveButton(HSApplication.getInstance().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (data_protect == 1) {
                                        data_protect = 0;
                                        setDataProtect();
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                        break;
                }
            }
        };

        /**
         * Sends status "1" or "0" for "sd" or "udisk_a". If the server rejects it or the request
         * fails, the matching switch is flipped back and its status set to 100.
         */
        private void setBackUpSwitchStatus(final int status, final String disk_type) {
            String token = ToolUtils.getH100Token();
            if (ToolUtils.isEmpty(token)){
                return;
            }
            Map<String, String> parameter = new HashMap<>();
            parameter.put("access_token", token);
            parameter.put("action", "set_auto_backup");
            parameter.put("status", status + "");
            parameter.put("disk_type",disk_type);
            HSOkHttp.getInstance().get(saveGateway + "/rest/1.1/config", parameter, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {

                    try {
                        int code = response.getInt("code");
                        // A non-zero code undoes the optimistic toggle and marks the status 100.
                        // The flip is programmatic, so the isPressed guard stops it from sending
                        // again.
                        if (code != 0) {
                            if (disk_type.equals("udisk_a")){
                                udisk_a_status = 100;
                                switchUdisk.setChecked(switchUdisk.isChecked()?false:true);
                            }else if (disk_type.equals("sd")){
                                sd_status = 100;
                                switchSDCard.setChecked(switchSDCard.isChecked()?false:true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // A transport failure is rolled back the same way as a rejection, and the
                    // failure code is also passed to the shared handler.
                    if (disk_type.equals("udisk_a")){
                        udisk_a_status = 100;
                        switchUdisk.setChecked(!switchUdisk.isChecked());
                    }else if (disk_type.equals("sd")){
                        sd_status = 100;
                        switchSDCard.setChecked(!switchSDCard.isChecked());
                    }
                    HSH100Util.responseFailureProc(HSApplication.getInstance(),statusCode);

                }
            });

        }

        /**
         * Reads the SD and U disk auto-backup states from the device and reflects them in the
         * switches. These setChecked calls are not presses, so the listener sends nothing.
         */
        private void getBackUpSwitchStatus() {

            if (ToolUtils.isEmpty(saveGateway)) {
                return;
            }
            Map<String, String> parameter = new HashMap<>();
            parameter.put("access_token", ToolUtils.getH100Token());
            parameter.put("action", "get_auto_backup");
            HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.1/config", parameter, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {

                    try {
                        int code = response.getInt("code");
                        if (code == 0) {
                            // If either status key is missing, getInt throws, the catch logs it,
                            // and both switches keep their state.
                            udisk_a_status = response.getInt("udisk_a_status");
                            sd_status = response.getInt("sd_status");
                            switchSDCard.setChecked(sd_status == 1 ? true : false);
                            switchUdisk.setChecked(udisk_a_status == 1 ? true : false);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    HSH100Util.responseFailureProc(HSApplication.getInstance(),statusCode);

                }
            });
        }

        /**
         * 设置双盘数据保护
         */
        private void setDataProtect() {

            if (ToolUtils.isEmpty(saveGateway)) {
                return;
            }
            Map<String, String> parameter = new HashMap<>();
            parameter.put("access_token", ToolUtils.getH100Token());
            parameter.put("action", "double_backup");
            parameter.put("data_protect", data_protect + "");
            HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/config", parameter, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {

                    try {
                        int code = response.getInt("code");
                        if (code == 0) {
                            // The UI update is skipped once the fragment is detached; data_protect
                            // keeps the value that was sent.
                            if (isDetached() || !isAdded()){
                                return;
                            }
                            if (data_protect == 1){
                                tvDataProtection.setText(HSApplication.getInstance().getString(R.string.open_data_protection));
                            }else if (data_protect == 0 && isDoubleExist){
                                tvDataProtection.setText(HSApplication.getInstance().getString(R.string.open_data_protection));
                            }
                            switchDataProtection.setChecked(data_protect == 1? true : false);

                        } else {
                            data_protect = 100;
                            switchDataProtection.setChecked(switchDataProtection.isChecked() ? false : true);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    HSH100Util.responseFailureProc(HSApplication.getInstance(),statusCode);

                }
            });
        }

        /**
         * 是否双盘
         */
        private void isDoubleDiskExist() {

            if (saveGateway == null || saveGateway.length() <= 0) {
                return;
            }
            Map<String, String> parameter = new HashMap<>();
            parameter.put("access_token", ToolUtils.getH100Token());
            parameter.put("action", "get_space");

            HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/quota", parameter, new GsonResponseHandler<HSH100DiskList>() {
                @Override
                public void onSuccess(int statusCode, HSH100DiskList response) {
                    Gson gson = new Gson();
                    // The raw response is kept as JSON so the protection settings screen can
                    // receive it as an intent extra.
                    hsDiskList = gson.toJson(response);

                    List<HSH100DiskList.DiskListBean> disk_list = response.getDisk_list();
                    int isDoubleDisk = 0;
                    if (disk_list.size() > 0) {
                        for (int i = 0; i < disk_list.size(); i++) {
                            String disk_type = disk_list.get(i).getDisk_type();
                            String status = disk_list.get(i).getStatus();
                            // Each mounted entry also overwrites the matching root path field, so
                            // the last such entry in the list wins.
                            if ((disk_type.equals("disk_a") || disk_type.equals("disk_a1")) && status.equals("mounted")) {
                                rootPathDiskA = disk_list.get(i).getDisk_path();
                                isDoubleDisk++;
                            }
                            if ((disk_type.equals("disk_b") || disk_type.equals("disk_b1")) && status.equals("mounted")) {
                                rootPathDiskB = disk_list.get(i).getDisk_path();
                                isDoubleDisk++;
                            }
                        }
                    }
                    // The disk root paths and hsDiskList are stored even when detached; the flag,
                    // the stored preference and the views are updated only while the fragment is
                    // attached.
                    if (isDetached() || !isAdded()){
                        return;
                    }
                    // Fewer than two mounted disks: the flag and the "H100ProtectIsDoubleDisk"
                    // preference are cleared, the text is greyed out, and the switch and arrow are
                    // disabled. Two or more enable them.
                    if (isDoubleDisk<2) { // 不是双盘
                        isDoubleExist = false;
                        ivMoreProtect.setEnabled(false);
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "H100ProtectIsDoubleDisk", false);
                        rlDataProtect.setBackgroundColor(HSApplication.mContext.getResources().getColor(R.color.white));
                        tvData.setTextColor(getResources().getColor(R.color.C999999));
                        switchDataProtection.setEnabled(false);
                    } else { // 双盘
                        ivMoreProtect.setEnabled(true);
                        isDoubleExist = true;
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "H100ProtectIsDoubleDisk", true);
                        switchDataProtection.setEnabled(true);
                        tvData.setTextColor(getResources().getColor(R.color.C444444));
                        rlDataProtect.setBackgroundColor(HSApplication.mContext.getResources().getColor(R.color.white));
                    }

                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    HSH100Util.responseFailureProc(HSApplication.getInstance(),statusCode);
                }
            });
        }

        /**
         * A span that forwards its tap to the given listener and paints the text in a1_blue_color.
         * super.updateDrawState is not called, so the span itself adds no underline;
         * updateBackupPath adds an UnderlineSpan separately.
         */
        class Clickable extends ClickableSpan {
            private View.OnClickListener mListener;
            public Clickable(View.OnClickListener listener) {
                super();
                mListener = listener;
            }
            @Override
            public void onClick(View view) {
                // The view passed on is the TextView that holds the span, so clickListener sees
                // that TextView's id.
                mListener.onClick(view);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.a1_blue_color));
            }
        }
        /**
         * ButterKnife fills these fields in onCreateView and clears them on unbind in
         * onDestroyView, so they are only valid while the view exists.
         */
        @BindView(R.id.tvBackPathWechat)
        TextView tvBackPathWechat;
        @BindView(R.id.rlChooseAlbumWechat)
        RelativeLayout rlChooseAlbumWechat;
        @BindView(R.id.switchAlbumWechat)
        Switch switchAlbumWechat;
        @BindView(R.id.switchFlowWechat)
        Switch switchFlowWechat;
        @BindView(R.id.imgStorageManagementWechat)
        TextView imgStorageManagementWechat;
        @BindView(R.id.ll_backup_wechat)
        LinearLayout llBackupWechat;
        @BindView(R.id.wechat_setting)
        LinearLayout wechatSetting;
        @BindView(R.id.tvStorageManagementWechat)
        TextView tvStorageManagementWechat;
    /**
     * Returned by ButterKnife.bind in onCreateView; onDestroyView calls unbind on it.
     */
    Unbinder unbinder;
}
