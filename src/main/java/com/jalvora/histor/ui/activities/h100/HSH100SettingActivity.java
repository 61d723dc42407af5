/*
 * Settings screen for the current storage device, shown differently for logged-in and logged-out
 * sessions, admin and guest users, and online and offline states. onCreate registers for EventBus
 * string events and caches the HTTP gateway, access token and firmware flag, then builds the views
 * and applies the stored login state. onResume refreshes the Samba state and user details from the
 * device's REST endpoints when logged in. Row clicks open sub-screens; storage and disk management
 * first query the device's space list and open only when disks are reported. The online/offline
 * events persist an "isOnline" preference and grey out or restore the rows.
 */
package com.jalvora.histor.ui.activities.h100;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.AllUserBean;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.bean.h100.UserInfoBean;
import com.jalvora.histor.h100.UserInfoManager;
import com.jalvora.histor.interfaces.UserCallBack;
import com.jalvora.histor.login.HSLoginV3Activity;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSH100OKHttps;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.HSSettingBaseActivity;
import com.jalvora.histor.ui.activities.h100.permission.HSH100UserInfoActivity;
import com.jalvora.histor.ui.activities.h100.permission.HSH100UserManagerActivity;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.BdPanUtil;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HSH100SettingActivity extends BaseActivity {
    private RelativeLayout rlH100Login, rlNetworkSettings, rlStorageMnagement, rlSamba,
            rlShareDevice, rlHardwareAndSystem, rlDeleteDevice, rlHardDiskManagement, rlUserManager,
            rlH100Info;
    /**
     * Set only by initData from the current device's stored login flag; onResume and the click
     * handlers branch on it.
     */
    private boolean isLogin = false;
    public static final String DELETE_H100 = "h100Deleted";
    private ImageView device_icon, imgUser, imgInfo, imgFile, imgShare, imagManage,
            imgNetWorkConfig, imgStorageManagement, imgHardwareAndSystem, imgDiskManagement, imgLogin,
            mLoadImg;
    private TextView tvLogin, tvNickName, tvUserName, button, tvCount,
            tvShare, tvManage, tvNetWorkConfig, tvSamba, tvFileTip,
            tvStorageManagement, tvHardwareAndSystem, tvDisk_management;
    /**
     * Shared by loadStart and loadFinish; loadFinish reads it without a null check, so it must
     * only run after loadStart has assigned it.
     */
    private AnimationDrawable animaition;
    /**
     * The gateway and token are read once in onCreate; an empty or null gateway makes each request
     * method in this class return without a request.
     */
    private String userName = "", nickName = "", h100AccessToken, saveGateway;
    private int count;
    /**
     * Replaced wholesale by each successful all-user query; its size becomes the shown people
     * count.
     */
    private List<AllUserBean.UserListBean> userList = new ArrayList<>();
    /**
     * Holds the disk list from the last space query made by this screen.
     */
    List<HSH100DiskList.DiskListBean> mDisks;
    /**
     * Result of HSH100Util.isH100NewVersion for the version string passed in onCreate; together
     * with the H90/H101 checks it picks the multi-user screens and queries.
     */
    private boolean isH100Newversion;
    private View llView;

    private RelativeLayout mLoadLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h100_setting);
        initBaseActivity();
        setCenterTitle(StringDeviceUitl.getStringByDevice(R.string.h100_setting, -1));
        setLeftBtn(R.mipmap.back, 0);
        EventBus.getDefault().register(this);
        // Gateway and token are cached here before initView and initData, because the request
        // methods called later from onResume and the clicks read these fields.
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        h100AccessToken = ToolUtils.getH100Token();
        isH100Newversion = HSH100Util.isH100NewVersion(this, "V1.4.0_Build_180114");
        // initView must run before initData, since initData writes straight into the views found
        // here.
        initView();
        initData();
    }

    /**
     * Binds every widget and attaches one shared listener to the clickable rows, which routes on
     * the view id.
     */
    private void initView() {
        rlH100Login = (RelativeLayout) findView(R.id.rlH100Login);
        rlH100Info = (RelativeLayout) findView(R.id.rlH100Info);
        device_icon = (ImageView) findView(R.id.device_icon);
        tvLogin = (TextView) findView(R.id.tvLogin);
        tvShare = (TextView) findView(R.id.tvShare);
        tvManage = (TextView) findView(R.id.tvManage);
        tvCount = (TextView) findView(R.id.user_count);
        tvNickName = (TextView) findView(R.id.tv_nick_name);
        button = (TextView) findView(R.id.btn_auto);
        tvUserName = (TextView) findView(R.id.tv_user_name);
        tvNetWorkConfig = (TextView) findView(R.id.tvNetWorkConfig);
        tvSamba = (TextView) findView(R.id.tvSamba);
        tvFileTip = (TextView) findView(R.id.tv_file_tip);
        tvStorageManagement = (TextView) findView(R.id.tvStorageManagement);
        tvHardwareAndSystem = (TextView) findView(R.id.tvHardwareAndSystem);
        tvDisk_management=(TextView)findView(R.id.tvDisk_management);
        imgLogin = (ImageView) findView(R.id.imgLogin);
        imgUser = (ImageView) findView(R.id.user_icon);
        imgInfo = (ImageView) findView(R.id.imgInfo);
        imgFile = (ImageView) findView(R.id.imgFile);
        imgShare = (ImageView) findView(R.id.imgShare);
        imagManage = (ImageView) findView(R.id.ivManage);
        imgNetWorkConfig = (ImageView) findView(R.id.imgNetWorkConfig);
        imgStorageManagement = (ImageView) findView(R.id.imgStorageManagement);
        imgHardwareAndSystem = (ImageView) findView(R.id.imgHardwareAndSystem);
        imgDiskManagement= (ImageView) findView(R.id.imgDiskManagement);
        // The loading overlay and its image are the views driven by loadStart and loadFinish.
        mLoadLayout = (RelativeLayout) findViewById(R.id.rlStorageLoadingView);
        mLoadImg = (ImageView) findViewById(R.id.imgLoading);
        llView = findView(R.id.llView);
        rlNetworkSettings = (RelativeLayout) findView(R.id.rlNetworkSettings);
        rlSamba = (RelativeLayout) findView(R.id.rlSamba);
        rlStorageMnagement = (RelativeLayout) findView(R.id.rlStorageManagement);
        rlHardwareAndSystem = (RelativeLayout) findView(R.id.rlHardwareAndSystem);
        rlDeleteDevice = (RelativeLayout) findView(R.id.rlDeleteDevice);
        rlShareDevice = (RelativeLayout) findView(R.id.rlShareDevice);
        rlHardDiskManagement = (RelativeLayout) findView(R.id.rl_hard_disk_management);
        rlUserManager = (RelativeLayout) findView(R.id.rl_Usermanager);
        rlShareDevice.setOnClickListener(clickListener);
        rlH100Login.setOnClickListener(clickListener);
        rlNetworkSettings.setOnClickListener(clickListener);
        rlSamba.setOnClickListener(clickListener);
        rlStorageMnagement.setOnClickListener(clickListener);
        rlHardwareAndSystem.setOnClickListener(clickListener);
        rlDeleteDevice.setOnClickListener(clickListener);
        rlHardDiskManagement.setOnClickListener(clickListener);
        rlUserManager.setOnClickListener(clickListener);
        rlH100Info.setOnClickListener(clickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        HSH100Util.offlineToast(this);
        // isLogin is not re-read here; it changes only when initData runs again, in onCreate or
        // after a 3001 result.
        if (isLogin) {
            getSamba();
            HSDeviceBean deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
            String firmwareVersion = deviceBean != null ? deviceBean.getFirmwareVersion() : "";
            // The full share-mode tip is shown only to the admin on firmware that supports
            // V1.25.0; everyone else sees just its first nine characters.
            if (HSH100Util.isSupportVersion(firmwareVersion, "V1.25.0") && userName.equals("admin")) {
                tvFileTip.setText(getString(R.string.lan_share_mode));
            } else {
                tvFileTip.setText(getString(R.string.lan_share_mode).substring(0, 9));
            }
            // New-version, H90 and H101 devices support several users: admin or an empty user name
            // loads the whole user list, while any other user sees only their own details and
            // loses the user-manager row.
            if (isH100Newversion || StringDeviceUitl.isH90Device()||StringDeviceUitl.isH101Device()) {
                if ("admin".equals(userName) || "".equals(userName)) {
                    getAllUserInfo();
                } else {
                    rlUserManager.setVisibility(View.GONE);
                    getUserInfo();
                }
            } else {
                // Older firmware has only the admin account, so fixed admin labels are shown and
                // no user query is made.
                rlUserManager.setVisibility(View.GONE);
                tvNickName.setText(getString(R.string.user_admin));
                tvUserName.setText("admin");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Applies the stored login state to the header and menu; run from onCreate and again after the
     * info screen returns RESULT_OK.
     */
    private void initData() {
        HSDeviceBean deviceBean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (deviceBean != null) {
            userName = deviceBean.getUserName();
            nickName = deviceBean.getNickName();
            // A login flag of 1 means logged in; any other value, or a missing device, leaves
            // isLogin false.
            isLogin = deviceBean.getIsLogin() == 1;
        }
        device_icon.setImageResource(isLogin ? R.mipmap.cg_h100_online : R.mipmap.cg_h100_offline);
        tvLogin.setText(isLogin ? getString(R.string.logged_in) : getString(R.string.click_login));
        tvUserName.setText(getString(R.string.user_name1) + userName);
        tvNickName.setText(nickName);
        // A non-empty name other than "admin" is treated as a guest; an empty name counts as
        // admin. For example "guest1" gets the guest icon and loses the user-manager, network and
        // share rows.
        if (!"admin".equals(userName) && !"".equals(userName)) {
            imgUser.setImageResource(R.mipmap.he_guest);
            button.setText(getString(R.string.user_guest));
            rlUserManager.setVisibility(View.GONE);
            rlNetworkSettings.setVisibility(View.GONE);
            rlShareDevice.setVisibility(View.GONE);
        } else {
            imgUser.setImageResource(R.mipmap.he_admin);
            button.setText(getString(R.string.user_admin1));
            rlUserManager.setVisibility(View.VISIBLE);
            rlNetworkSettings.setVisibility(View.VISIBLE);
            rlShareDevice.setVisibility(View.VISIBLE);
        }
        // The menu block under the header is shown only when logged in.
        llView.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        // The online flag comes from the preference written by onEventAccept and defaults to
        // false, so a logged-in screen starts greyed out until an online event has been stored.
        boolean isOnline = (Boolean) SharedPreferencesUtil.getH100Param(HSH100SettingActivity.this, "isOnline", false);
        if (isLogin) {
            if (isOnline) {
                online();
            } else {
                offline();
            }
        } else {
            // When logged out the login row stays tappable so the user can reach the login screen,
            // and the name line becomes the click-to-login prompt.
            rlH100Login.setClickable(true);
            tvNickName.setText(getString(R.string.click_login));
            tvUserName.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            tvLogin.setTextColor(getResources().getColor(R.color.C444444));
        }

    }

    /**
     * 获取多用户信息
     */
    private void getAllUserInfo() {
        Map<String, String> param = new HashMap<>();
        // Without a saved gateway there is no host to ask, so nothing is sent and the header keeps
        // what initData set.
        if (saveGateway == null || saveGateway.length() <= 0) {
            return;
        }
        param.put("access_token", h100AccessToken);
        param.put("action", "look_all_user");
        HSH100OKHttps.getInstance().get(HSH100SettingActivity.this, saveGateway + "/rest/1.1/login", param, new GsonResponseHandler<AllUserBean>() {
            @Override
            public void onSuccess(int statusCode, AllUserBean response) {
                // A null parsed response is ignored, leaving the previous list and count on
                // screen.
                if (null == response) {
                    return;
                }
                userList = response.getUser_list();
                count = userList.size();
                // The header nickname is taken from the first entry of the returned list.
                tvNickName.setText(userList.get(0).getNick_name());
                tvCount.setText(getString(R.string.people_count, count));
                // Every entry named "admin" has its icon loaded into the header image; other users
                // are skipped.
                for (int i = 0; i < userList.size(); i++) {
                    String user_name = userList.get(i).getUser_name();
                    if ("admin".equals(user_name)) {
                        String userIcon = response.getUser_list().get(i).getIcon();
                        // isDestroyed exists only from API 17, so the version test comes first and
                        // short-circuits; on a destroyed activity the icon load is skipped so it
                        // does not touch a dead view.
                        if (Build.VERSION.SDK_INT < 17 || isDestroyed()) {
                            continue;
                        }
                        UserInfoManager.getInstance().showRectUserIcon(HSH100SettingActivity.this, userIcon, "user_name", user_name, R.mipmap.he_admin, imgUser);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                KLog.d("lvjinhui", responseString);
            }
        });
    }

    /**
     * 获取单用户信息
     */
    private void getUserInfo() {
        // Queries only the logged-in user through UserInfoManager and writes their nickname, user
        // name and icon into the header.
        UserInfoManager.getInstance().getUserInfo(this, new UserCallBack<UserInfoBean>() {
            @Override
            public void onSuccess(UserInfoBean userInfoBean) {
                String user_name = userInfoBean.getUser_name();
                tvNickName.setText(userInfoBean.getNick_name());
                tvUserName.setText(getString(R.string.user_name1) + userInfoBean.getUser_name());
                // Same API 17 and destroyed guard as the all-user path; the text is already set
                // before the guard, so only the icon load is skipped.
                if (Build.VERSION.SDK_INT < 17 || isDestroyed()) {
                    return;
                }
                UserInfoManager.getInstance().showRectUserIcon(HSH100SettingActivity.this, userInfoBean.getIcon(), "user_name", user_name, R.mipmap.he_admin, imgUser);
            }
        });
    }

    /**
     * Shows the overlay and restarts the frame animation drawn as the image's background.
     */
    private void loadStart() {
        mLoadLayout.setVisibility(View.VISIBLE);
        // Clearing the foreground image keeps it from covering the animated background.
        mLoadImg.setImageResource(0);
        mLoadImg.setBackgroundResource(R.drawable.loading);
        animaition = (AnimationDrawable) mLoadImg.getBackground();
        // Stopping before starting makes a second call restart the animation from its first frame.
        if (animaition.isRunning()) {
            animaition.stop();
        }
        animaition.start();
    }

    /**
     * Hides the overlay and stops the animation; the caller must have run loadStart first.
     */
    private void loadFinish() {
        mLoadLayout.setVisibility(View.GONE);
        if (animaition.isRunning()) {
            animaition.stop();
        }
    }

    /**
     * 查看硬盘是否在线
     */
    private void isDiskExist() {
        if (saveGateway == null || saveGateway.length() <= 0) {
            return;
        }
        Map<String, String> paramMixedSpace = new HashMap<>();
        paramMixedSpace.put("access_token", h100AccessToken);
        paramMixedSpace.put("action", "get_space");

        HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/quota", paramMixedSpace, new GsonResponseHandler<HSH100DiskList>() {
            @Override
            public void onSuccess(int statusCode, HSH100DiskList response) {
                mDisks = response.getDisk_list();
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                HSH100Util.responseFailureProc(HSH100SettingActivity.this, statusCode);
            }
        });
    }

    /**
     * 进入存储管理
     */
    private void startToStorage() {
        // The row is disabled for the length of the request so repeated taps do not send several
        // queries; each exit path below turns it back on and hides the overlay.
        loadStart();
        rlStorageMnagement.setClickable(false);
        if (saveGateway == null || saveGateway.length() <= 0) {
            rlStorageMnagement.setClickable(true);
            loadFinish();
            return;
        }
        Map<String, String> paramMixedSpace = new HashMap<>();
        paramMixedSpace.put("access_token", h100AccessToken);
        paramMixedSpace.put("action", "get_space");
        HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/quota", paramMixedSpace, new GsonResponseHandler<HSH100DiskList>() {
            @Override
            public void onSuccess(int statusCode, HSH100DiskList response) {
                rlStorageMnagement.setClickable(true);
                loadFinish();
                mDisks = response.getDisk_list();
                // Storage settings open only when at least one disk is reported; a null or empty
                // list shows the no-disk toast instead.
                if (mDisks != null && mDisks.size() > 0) {
                    startActivity(HSSettingBaseActivity.createIntent(HSH100SettingActivity.this, R.string.storage_management));
                } else {
                    ToastUtil.showShortToast(R.string.no_available_disk);
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                rlStorageMnagement.setClickable(true);
                loadFinish();
                // Status handling for the failure is left to HSH100Util.responseFailureProc.
                HSH100Util.responseFailureProc(HSH100SettingActivity.this, statusCode);
            }
        });
    }

    /**
     * 进入硬盘管理
     */
    private void startToHardDiskManage() {
        loadStart();
        // Gateway and token are read afresh here instead of from the cached fields, and both must
        // be non-empty or the overlay is hidden and nothing is sent.
        String saveGateWay = HSDeviceManager.getInstance()
                .getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String h100Token = ToolUtils.getH100Token();
        if (TextUtils.isEmpty(saveGateWay) || TextUtils.isEmpty(h100Token)) {
            loadFinish();
            return;
        }
        Map<String, String> paramMixedSpace = new HashMap<>();
        paramMixedSpace.put("access_token", h100Token);
        paramMixedSpace.put("action", "get_space");
        HSH100OKHttp.getInstance().get(saveGateWay + "/rest/1.0/quota", paramMixedSpace, new GsonResponseHandler<HSH100DiskList>() {
            @Override
            public void onSuccess(int statusCode, HSH100DiskList response) {
                KLog.e("wzy6 get_space: ", response.getDisk_list());

                // If the activity is finishing, the callback returns at once and does no UI work,
                // including hiding the overlay.
                if (isFinishing()) {
                    return;
                }
                loadFinish();
                List<HSH100DiskList.DiskListBean> disks = response.getDisk_list();
                if (disks != null) {
                    // Opens hard-disk management on the first disk whose type is "disk_a" or
                    // "disk_b" and returns; if none matches, for example a list holding only other
                    // types, the no-disk toast is shown after the loop.
                    for (HSH100DiskList.DiskListBean disk : disks) {
                        if (disk.getDisk_type().equals("disk_a")
                                || disk.getDisk_type().equals("disk_b")) {
                            Intent intent = new Intent(HSH100SettingActivity.this, HSHardDiskManagementActivity.class);
                            startActivity(intent);
                            return;
                        }
                    }
                    ToastUtil.showShortToast(R.string.no_available_disk);
                } else {
                    ToastUtil.showShortToast(R.string.no_available_disk);
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                if (isFinishing()) {
                    return;
                }
                loadFinish();
                HSH100Util.responseFailureProc(HSH100SettingActivity.this, statusCode);
            }
        });
    }

    /**
     * 获取Samba状态
     */
    private void getSamba() {
        // Asks the device for its Samba state on the 1.1 config endpoint.
        Map<String, String> sambaParam = new HashMap<>();
        sambaParam.put("access_token", h100AccessToken);
        sambaParam.put("action", "get_samba");
        // No request is made without a gateway.
        if (ToolUtils.isEmpty(saveGateway)) {
            return;
        }
        HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.1/config", sambaParam, new JsonResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    response.getInt("code");
                    response.getInt("samba_status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                HSH100Util.responseFailureProc(HSH100SettingActivity.this, statusCode);
            }
        });
    }

    /**
     * One listener for all menu rows, chosen by view id; rows disabled by offline() do not reach
     * it.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //进入设备信息
                case R.id.rlH100Info:
                    // Logged-in users open the multi-user info screen on new-version, H90 or H101
                    // devices and the account screen otherwise; request code 3001 lets
                    // onActivityResult re-apply the login state when either returns RESULT_OK.
                    if (isLogin) {
                        if(isH100Newversion || StringDeviceUitl.isH90Device()||StringDeviceUitl.isH101Device()){
                            startActivityForResult(new Intent(HSH100SettingActivity.this, HSH100UserInfoActivity.class), 3001);
                        }else{
                            startActivityForResult(new Intent(HSH100SettingActivity.this, HSH100AccountActivity.class), 3001);
                        }
                    } else {
                        Intent loginIntent = new Intent(HSH100SettingActivity.this, HSLoginV3Activity.class);
                        loginIntent.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD);
                        // The current device is stored as the one being added before the password
                        // login screen starts.
                        HSDeviceInfo.ADDING_DEVICE = HSDeviceInfo.getCurrentDevice();
                        startActivity(loginIntent);
                    }
                    break;
                //登录
                case R.id.rlH100Login:
                    // Unlike the info row, this path starts the info screen without a request
                    // code, so its result does not refresh this screen.
                    if (isLogin) {
                        startActivity(new Intent(HSH100SettingActivity.this, HSH100UserInfoActivity.class));
                    } else {
                        Intent loginIntent = new Intent(HSH100SettingActivity.this, HSLoginV3Activity.class);
                        loginIntent.putExtra("type", HSLoginV3Activity.ShareState.INPUT_PASSWORD);
                        HSDeviceInfo.ADDING_DEVICE = HSDeviceInfo.getCurrentDevice();
                        startActivity(loginIntent);
                    }
                    break;
                //用户管理
                case R.id.rl_Usermanager:
                    //进入用户管理
                    startActivity(new Intent(HSH100SettingActivity.this, HSH100UserManagerActivity.class));
                    break;
                //进入网络设置
                case R.id.rlNetworkSettings:
                    startActivity(HSSettingBaseActivity.createIntent(HSH100SettingActivity.this, R.string.network_configuration));
                    break;
                //进入文件共享
                case R.id.rlSamba:
                    startActivity(HSSettingBaseActivity.createIntent(HSH100SettingActivity.this, R.string.file_service));
                    break;
                //存储管理
                case R.id.rlStorageManagement:
                    // Storage management opens only after the space query confirms disks.
                    startToStorage();
                    break;
                //硬件与设备
                case R.id.rlHardwareAndSystem:
                    startActivity(new Intent(HSH100SettingActivity.this, HSHardwareAndDeviceActivity.class));
                    break;
                //删除当前设备
                case R.id.rlDeleteDevice:
                    // Nothing is deleted until the user confirms the dialog.
                    DialogUtil.confirmMessage(HSH100SettingActivity.this, 0, R.string.confirm_delete_device, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // RESULT_OK is set before removal so the calling screen can see the
                            // device was deleted; the saved login info is cleared before the
                            // current device is deleted.
                            setResult(RESULT_OK);
                            BdPanUtil.clearLoginInfo(HSH100SettingActivity.this);
                            HSH100Util.deleteNowDevice(HSH100SettingActivity.this);
                        }
                    });
                    break;
                //硬盘管理
                case R.id.rl_hard_disk_management:
                    // Hard-disk management opens only after a matching disk is found.
                    startToHardDiskManage();
                    break;

                //分享设备
                case R.id.rlShareDevice:
                    startActivity(new Intent(HSH100SettingActivity.this, HSH100QrCodeActivity.class));
                    // The tap is also logged as a "shareDeviceQRCode" user click.
                    UmAppUtil.onUserClick("shareDeviceQRCode");
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the info screens started with 3001 re-reads the login
        // state; other results leave the screen as is.
        if (requestCode == 3001 && resultCode == RESULT_OK) {
            initData();
        }
    }

    /**
     * 监听事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAccept(String msg) {
        // Runs on the main thread because it changes views. "changesuccess" and "h100_online" both
        // store online and enable the menu, "h100_offline" stores offline and greys it out, and
        // any other string is ignored. The stored flag is what initData reads later.
        if ("changesuccess".equals(msg)) {
            SharedPreferencesUtil.setH100Param(this, "isOnline", true);
            online();
        }//离线
        else if ("h100_offline".equals(msg)) {
            SharedPreferencesUtil.setH100Param(this, "isOnline", false);
            offline();
        } else if ("h100_online".equals(msg)) {
            SharedPreferencesUtil.setH100Param(this, "isOnline", true);
            online();
        }
    }

    /**
     * 离线
     */
    private void offline() {
        // Disables every menu row except device deletion, which stays clickable so an offline
        // device can still be removed.
        rlH100Login.setClickable(false);
        rlH100Info.setClickable(false);
        rlShareDevice.setClickable(false);
        rlNetworkSettings.setClickable(false);
        rlUserManager.setClickable(false);
        rlSamba.setClickable(false);
        rlStorageMnagement.setClickable(false);
        rlHardwareAndSystem.setClickable(false);
        rlHardDiskManagement.setClickable(false);
        imgLogin.setEnabled(false);
        imgUser.setEnabled(false);
        imgInfo.setEnabled(false);
        imgFile.setEnabled(false);
        imgShare.setEnabled(false);
        imagManage.setEnabled(false);
        imgNetWorkConfig.setEnabled(false);
        Drawable disable = getResources().getDrawable(R.mipmap.cg_back_pre);
        disable.setBounds(0, 0, disable.getMinimumWidth(), disable.getMinimumHeight());
        imgStorageManagement.setEnabled(false);
        imgHardwareAndSystem.setEnabled(false);
        imgDiskManagement.setEnabled(false);
        // Grey text marks the disabled rows; online() restores the dark colour.
        tvLogin.setTextColor(getResources().getColor(R.color.grey_999999));
        tvNickName.setTextColor(getResources().getColor(R.color.grey_999999));
        tvShare.setTextColor(getResources().getColor(R.color.grey_999999));
        tvNetWorkConfig.setTextColor(getResources().getColor(R.color.grey_999999));
        tvSamba.setTextColor(getResources().getColor(R.color.grey_999999));
        tvStorageManagement.setTextColor(getResources().getColor(R.color.grey_999999));
        tvHardwareAndSystem.setTextColor(getResources().getColor(R.color.grey_999999));
        tvDisk_management.setTextColor(getResources().getColor(R.color.grey_999999));
        tvManage.setTextColor(getResources().getColor(R.color.grey_999999));
    }

    /**
     * 在线
     */
    private void online() {
        // Reverses offline(): the same rows become clickable, the icons are enabled and the text
        // returns to the normal dark colour.
        rlH100Login.setClickable(true);
        rlH100Info.setClickable(true);
        rlUserManager.setClickable(true);
        rlShareDevice.setClickable(true);
        rlNetworkSettings.setClickable(true);
        rlSamba.setClickable(true);
        rlStorageMnagement.setClickable(true);
        rlHardwareAndSystem.setClickable(true);
        rlHardDiskManagement.setClickable(true);
        imgLogin.setEnabled(true);
        imgUser.setEnabled(true);
        imgInfo.setEnabled(true);
        imgFile.setEnabled(true);
        imgShare.setEnabled(true);
        imagManage.setEnabled(true);
        imgNetWorkConfig.setEnabled(true);
        imgDiskManagement.setEnabled(true);
        Drawable disable = getResources().getDrawable(R.mipmap.cg_back_nor);
        disable.setBounds(0, 0, disable.getMinimumWidth(), disable.getMinimumHeight());
        imgStorageManagement.setEnabled(true);
        imgHardwareAndSystem.setEnabled(true);
        tvLogin.setTextColor(getResources().getColor(R.color.C444444));
        tvNickName.setTextColor(getResources().getColor(R.color.C444444));
        tvShare.setTextColor(getResources().getColor(R.color.C444444));
        tvNetWorkConfig.setTextColor(getResources().getColor(R.color.C444444));
        tvSamba.setTextColor(getResources().getColor(R.color.C444444));
        tvStorageManagement.setTextColor(getResources().getColor(R.color.C444444));
        tvHardwareAndSystem.setTextColor(getResources().getColor(R.color.C444444));
        tvDisk_management.setTextColor(getResources().getColor(R.color.C444444));
        tvManage.setTextColor(getResources().getColor(R.color.C444444));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so EventBus stops delivering events to, and
        // holding, a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onTopBarClickCenter() {
    }

    @Override
    public void onTopBarClickLeft() {
        // The left top-bar button acts as back and closes the screen.
        finish();
    }

    @Override
    public void onTopBarClickRight() {
    }

    @Override
    public void onTopBarClickRightSecond() {
    }

}
