/*
 * Shows the logged-in account for the current device and handles logout and avatar changes. Each
 * onResume fetches the user info through UserInfoManager, fills in the name, account, role and
 * icon, and then asks the save gateway how much space that user has used. The avatar, nickname,
 * password and logout views all share one click listener. Logout needs a confirmation, then posts
 * to the gateway. Only a response code of 0 clears this device's login state, caches, transfer
 * tasks and background jobs, and then restarts MainActivity in a fresh task. An image path
 * returned with request code 10002 is uploaded as the new avatar, and the icon is redrawn from the
 * path the server returns.
 */
package com.jalvora.histor.ui.activities.h100.permission;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.backup.WechatBackupDataManager;
import com.jalvora.histor.bean.h100.UserInfoBean;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.local.category.HSCategoryLocalDao;
import com.jalvora.histor.filesmodel.h100i.local.frame.HSFrameLocalDao;
import com.jalvora.histor.h100.H100AllEventDetector;
import com.jalvora.histor.h100.UserInfoManager;
import com.jalvora.histor.h100.filefinder.manager.HSFileFinderManager;
import com.jalvora.histor.h100.newVideo.helper.VideoRecordHelper;
import com.jalvora.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.jalvora.histor.h100.smartlife.data.source.local.HSPluginsLocalDataSource;
import com.jalvora.histor.h100.smartlife.data.source.remote.HSPluginsRemoteDataSource;
import com.jalvora.histor.interfaces.UserCallBack;
import com.jalvora.histor.kutil.SP;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100BackupOKHttp;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSH100OKHttps;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.transferlist.internalcopy.db.HSInternalTaskDao;
import com.jalvora.histor.transferlist.onlinedecompress.DecompressManager;
import com.jalvora.histor.transferlist.transferPart.db.HSTransferTaskDao;
import com.jalvora.histor.ui.activities.HSSettingBaseActivity;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.H100EventSharedPreferencesUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.StringDeviceUitl;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.jalvora.histor.utils.UmAppUtil;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息与退出登录页
 */

public class HSH100UserInfoActivity extends BaseActivity {

    private TextView nickName;
    private TextView userAccount;
    private TextView userRole;
    private TextView usedSpace;
    private ImageView imgUserIcon;
    /**
     * HTTP gateway address read once in onCreate and used by logout; the space and icon requests
     * read the gateway again each time they run.
     */
    private String h100saveGateway;
    /**
     * Stays null until the first user-info callback, and is the value handed to the nickname
     * editor as the "nickName" extra.
     */
    private String nickname=null;
    /**
     * Set by the user-info callback and used as the key when the avatar is drawn, both after
     * loading and after an upload.
     */
    private String username;
    private TextView tvLogOut;
    private RelativeLayout rlNickName,rlChangePwd,rlLogout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initBaseActivity();
        setCenterTitle(getString(R.string.account_safe));//设置标题
        setLeftBtn(R.mipmap.back, 0);//设置左按钮图片
        // Logout depends on this cached value: if it is empty here, logout() returns without
        // sending anything.
        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        initView();
    }

    private void initView() {
        nickName = findViewById(R.id.nick_name);
        userAccount = findViewById(R.id.user_account);
        userRole = findViewById(R.id.user_role);
        usedSpace = findViewById(R.id.used_space);
        tvLogOut=findViewById(R.id.tvLogout);
        // The logout label is chosen per device type through StringDeviceUitl rather than taken
        // directly from the resource.
        tvLogOut.setText(StringDeviceUitl.getStringByDevice(R.string.logout_account,-1));
        imgUserIcon = findViewById(R.id.user_icon);
        rlNickName=findViewById(R.id.rl_nickname);
        rlChangePwd=findViewById(R.id.rl_changepwd);
        rlLogout=findViewById(R.id.rl_logout);
        // Both tvLogout and rl_logout lead to the same confirmation dialog through the shared
        // listener.
        tvLogOut.setOnClickListener(clickListener);
        imgUserIcon.setOnClickListener(clickListener);
        rlNickName.setOnClickListener(clickListener);
        rlChangePwd.setOnClickListener(clickListener);
        rlLogout.setOnClickListener(clickListener);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Loading here rather than in onCreate re-reads the account each time the page comes back
        // to the front, for example after returning from the nickname or password pages.
        getUserInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 获取用户信息并刷新页面
     */
    private void getUserInfo() {
        // Only onSuccess is overridden here, so this page has no failure branch of its own and
        // keeps whatever text it last showed.
        UserInfoManager.getInstance().getUserInfo(this, new UserCallBack<UserInfoBean>() {
            @Override
            public void onSuccess(UserInfoBean userInfoBean) {
                username=userInfoBean.getUser_name();
                nickname=userInfoBean.getNick_name();
                nickName.setText(nickname);
                userAccount.setText(username);
                // The role comes from the account name alone: the account named "admin" gets the
                // admin label and every other name gets the guest label.
                if ("admin".equals(userInfoBean.getUser_name())) {
                    userRole.setText(getString(R.string.user_admin));
                }else {
                    userRole.setText(getString(R.string.user_guest));
                }
                // isDestroyed needs API 17; the check avoids loading an image into a page that was
                // closed while the request ran.
                if (Build.VERSION.SDK_INT >= 17 && !isDestroyed()) {
                    UserInfoManager.getInstance().showRectUserIcon(
                            HSH100UserInfoActivity.this, userInfoBean.getIcon(),
                            "user_name", username,
                            R.mipmap.he_admin, imgUserIcon);
                }
                // This loading text stays until getUserSpace replaces it with the formatted size
                // or with the failure text.
                usedSpace.setText(getString(R.string.do_get_dir_info));
                getUserSpace(usedSpace, userInfoBean.getUser_name());
            }
        });
    }

    /**
     * 获取用户所用空间
     */
    private void getUserSpace(final TextView usedSpace, String userName) {
        String h100AccessToken = ToolUtils.getH100Token();
        String h100saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        Map<String, String> params = new HashMap<>();
        // With no gateway address, no request is sent and the loading text stays in place.
        if (h100saveGateWay != null && h100saveGateWay.length() > 0) {
            params.put("access_token", h100AccessToken);
            params.put("action", "get_user_space");
            params.put("user_name", userName);
            // Asks the file endpoint with action get_user_space for the named user, authenticated
            // by the current token.
            HSH100OKHttp.getInstance().get(this, h100saveGateWay + "/rest/1.1/file", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // The value is read as a string, parsed as a float and formatted by
                    // ToolUtils.formatSize; a response without used_space leaves the loading text.
                    if (response.has("used_space")) {
                        try {
                            String usedSpaceText = response.getString("used_space");
                            KLog.e("getSpace",usedSpaceText);
                            usedSpace.setText(ToolUtils.formatSize(HSH100UserInfoActivity.this,Float.parseFloat(usedSpaceText)));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    // The failure text is posted with runOnUiThread so the view update runs on the
                    // main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            KLog.e("getSpace","获取已用空间失败");
                            usedSpace.setText(getString(R.string.fail_to_get));
                        }
                    });
                }
            });
        }
    }

    /**
     * 登出H100登录账号
     */
    private void logout() {
        Map<String, String> params = new HashMap<>();
        String h100AccessToken = ToolUtils.getH100Token();
        // Both the token and the cached gateway must be present, otherwise logout returns silently
        // and the button stays enabled.
        if (ToolUtils.isEmpty(h100AccessToken)) return;
        params.put("access_token", h100AccessToken);
        params.put("action", "logout");

        if (ToolUtils.isEmpty(h100saveGateway)) return;

        // Disabled while the request runs so repeated taps cannot send a second logout; the
        // non-zero code path and onFailure enable it again.
        tvLogOut.setEnabled(false);

        // The same two params are also serialized by Gson into a JSON string, which is passed to
        // post alongside the map.
        Gson gson=new Gson();
        String paramsJson=gson.toJson(params);
        HSH100OKHttps.getInstance().post(this
                , h100saveGateway + "/rest/1.1/login", params, paramsJson, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            // Only code 0 counts as a logged-out session; any other code shows the
                            // failure toast and leaves every local setting untouched.
                            if (response.getInt("code") == 0) {
                                // The video sort key carries the current serial number as a
                                // suffix, so only this device's video sort mode is reset to 0.
                                SharedPreferencesUtil.setH100Param(HSApplication.getContext(), "video_sort_mode" + HSDeviceInfo.CURRENT_SN, 0);

                                // The stored record for the current device is saved with an empty
                                // user id and login flag 0.
                                HSDeviceBean deviceBean = HSDeviceInfo.getCurrentDevice();
                                deviceBean.setUserId("");
                                deviceBean.setIsLogin(0);
                                HSDeviceInfo.updateDevice(deviceBean);

                                // Stops the event detector connection, the online decompression
                                // connection and the reconnect timer that belong to this login.
                                VideoRecordHelper.deleteAll(HSH100UserInfoActivity.this);
                                H100AllEventDetector.disconnect();//如果在登录状态下退出登录了，把相关服务也停止掉
                                DecompressManager.getInstance().cancelZipConnect();
                                H100AllEventDetector.cancelReconnectTimer();
                                //重置音乐和文档的排序模式
                                SP.deviceSet("music_file_sort_mode", HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN);
                                SP.deviceSet("doc_file_sort_mode", HSFileManager.SortMode.SORT_TYPE_BY_TIME_DOWN);

                                // 记录排序模式
                                SharedPreferencesUtil.setH100Param(HSApplication.mContext, "file_sort_mode",
                                        HSFileManager.SortMode.SORT_TYPE_BY_NAME_UP);

                                // The job scheduler may not exist yet, hence the null check before
                                // it is suspended.
                                if(HSApplication.getJobSchesuler() != null){
                                    HSApplication.getJobSchesuler().suspend();
                                }

                                Toast.makeText(HSH100UserInfoActivity.this, getString(R.string.logout_success), Toast.LENGTH_SHORT).show();
                                HSApplication.hasBackupAlbumH100Task = false;
                                VideoRecordHelper.deleteAll(HSH100UserInfoActivity.this);
                                H100EventSharedPreferencesUtil.clearAll(HSH100UserInfoActivity.this);

                                //退出H100登陆，清空上传缓存目录
                                File cacheDir = new File(Environment.getExternalStorageDirectory() + "/histor/.tempUploadFile/");
                                // Each file in the temporary upload folder is deleted, then the
                                // folder is removed and recreated empty. listFiles can return
                                // null, which the inner check guards against.
                                if (cacheDir.exists()) {
                                    File[] cachedFiles = cacheDir.listFiles();
                                    if (cachedFiles != null) {
                                        for (File cachedFile : cachedFiles) {
                                            cachedFile.delete();
                                        }
                                    }
                                    cacheDir.delete();
                                    cacheDir.mkdirs();
                                }
                                //清除传输数据库
                                HSTransferTaskDao.getInstance().deleteTaskByDeviceSN(HSDeviceInfo.CURRENT_SN);
                                // After the transfer task rows for this serial number are gone,
                                // any running HSOkHttp uploads and downloads are cancelled.
                                HSOkHttp.getInstance().cancelUpload();
                                HSOkHttp.getInstance().cancelDownload();

                                // The H90 check stands alone, so on an H90 device that is not an
                                // H101 the else branch below also runs and removes the H100 entry
                                // too.
                                if (StringDeviceUitl.isH90Device()) {
                                    HSInternalTaskDao.getInstance().deleteDevice(getString(R.string.device_h90));
                                }
                                if (StringDeviceUitl.isH101Device()) {
                                    HSInternalTaskDao.getInstance().deleteDevice(getString(R.string.device_h101));
                                } else {
                                    HSInternalTaskDao.getInstance().deleteDevice(getString(R.string.h100));
                                }
                                // Stops the backup request in progress and the WeChat backup
                                // thread before the per-device caches are cleared.
                                HSH100BackupOKHttp.getInstance().cancel();//取消当前进行中的任务
                                WechatBackupDataManager.getInstance().cancelTaskThread();
                                // Frame and category rows keyed by this serial number are deleted,
                                // and the plugin repository and file finder are reset to their
                                // defaults.
                                HSFrameLocalDao.getInstance().deleteDevice(HSDeviceInfo.CURRENT_SN);
                                HSCategoryLocalDao.getInstance().deleteDevice(HSDeviceInfo.CURRENT_SN);
                                HSPluginsRepository.getInstance(HSPluginsRemoteDataSource.getInstance(getApplicationContext()), HSPluginsLocalDataSource.getInstance()).recoverDefault();
                                HSFileFinderManager.getInstance().recoverDefault();
                                // NEW_TASK together with CLEAR_TASK removes every activity in the
                                // task, including this one, so Back cannot return to logged-in
                                // pages.
                                Intent intent=new Intent(HSH100UserInfoActivity.this,MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                Toast.makeText(HSH100UserInfoActivity.this, getString(R.string.logout_failed), Toast.LENGTH_SHORT).show();
                                tvLogOut.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String responseString) {
                        // A transport failure re-enables the button and leaves handling of the
                        // status code to HSH100Util.
                        tvLogOut.setEnabled(true);
                        HSH100Util.responseFailureProc(HSH100UserInfoActivity.this, statusCode);
                    }
                });

    }

    /**
     * A single listener serves every clickable view on the page and dispatches on the view id.
     */
    View.OnClickListener clickListener=new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            switch (view.getId()){
                case R.id.user_icon:
                    // The avatar can only be changed when HSH100Util.isSupportVersion accepts
                    // H100_AND_H90_VERSION__CODE; otherwise the tap does nothing.
                    if (HSH100Util.isSupportVersion(HSH100UserInfoActivity.this, FileConstants.H100_AND_H90_VERSION__CODE)) {
                        showUploadAlbumIcon(HSH100UserInfoActivity.this);
                    }
                    break;
                case R.id.rl_nickname:
                    Intent intent=new Intent(HSH100UserInfoActivity.this, HSH100NickNameActivity.class);
                    intent.putExtra("nickName",nickname);
                    startActivity(intent);
                    break;

                case R.id.rl_logout:
                case R.id.tvLogout:
                    // Logout runs only after the user confirms, and the dialog is dismissed before
                    // the request starts.
                    DialogUtil.confirmMessage(HSH100UserInfoActivity.this, 0, R.string.comfirm_logout_h100_account,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    logout();
                                }
                            });
                    break;

                case R.id.rl_changepwd:
                    // The tap is reported to analytics before the password settings page opens.
                    UmAppUtil.onUserClick("admin_changePassWord");
                    startActivity(HSSettingBaseActivity.createIntent(HSH100UserInfoActivity.this, R.string.modify_login_password));
                    break;
            }

        }
    };

    /**
     * 上传用户头像
     */
    private void uploadUserIcon(String path) {
        // A blank path, or a file that no longer exists, ends the upload before any dialog is
        // shown.
        if (ToolUtils.isEmpty(path)) return;
        File file = new File(path);
        if (!file.exists()) return;

        String h100AccessToken = ToolUtils.getH100Token();
        String h100saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // With no gateway address, nothing is shown or sent.
        if (h100saveGateWay != null && h100saveGateWay.length() > 0) {
            DialogUtil.showUploadlingDialog(this, getString(R.string.uploading_album_icon));
            Map<String, String> params = new HashMap<>();
            params.put("access_token", h100AccessToken);
            params.put("action", "set_user_icon");
            // The image file goes to the login endpoint with action set_user_icon, together with
            // the current token.
            HSH100OKHttps.getInstance().upload(this, h100saveGateWay + "/rest/1.1/login", params, file, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    if (DialogUtil.uploadingDialog.isShowing())
                        DialogUtil.uploadingDialog.dismiss();
                    // FileConstants.tempPath is deleted on both success and failure; File.delete
                    // only removes a file or an empty directory.
                    File cacheDir = new File(FileConstants.tempPath);
                    if (cacheDir.exists()) {
                        cacheDir.delete();
                    }
                    // The icon is redrawn from the path the server returns, using the same
                    // user-name key as getUserInfo.
                    String filePath = response.optString("path");
                    if (Build.VERSION.SDK_INT >= 17 && !isDestroyed()) {
                        UserInfoManager.getInstance().showRectUserIcon(
                                HSH100UserInfoActivity.this, filePath, "user_name", username,
                                R.mipmap.he_admin, imgUserIcon);
                    }
                }


                @Override
                public void onFailure(int statusCode, String responseString) {
                    File cacheDir = new File(FileConstants.tempPath);
                    if (cacheDir.exists()) {
                        cacheDir.delete();
                    }

                    // isFinishing keeps the dialog from being dismissed while the activity is
                    // closing.
                    if (!isFinishing() && DialogUtil.uploadingDialog.isShowing())
                        DialogUtil.uploadingDialog.dismiss();
                    ToastUtil.showShortToast(R.string.album_icon_upload_fail);
                }

                @Override
                public void onProgressWithSpeed(long progress, long size, long speed) {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, and the image path arrives as a String in the
        // serializable extra named "data".
        if (resultCode == RESULT_OK) {
            // 10002: 选择头像图片的请求码
            if (requestCode == 10002) {
                // 上传新图片
                String pathImg = (String) data.getSerializableExtra("data");
                uploadUserIcon(pathImg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTopBarClickLeft() {
        // The top-bar back button just closes the page; the center and right buttons do nothing
        // here.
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


}
