/*
 * Shows one guest user's details, taken from the user bean held by the application object, and
 * lets an administrator toggle that user's external-disk access, reset the password or delete the
 * user. initData fills in the name, join date and avatar, and fetches used space from the gateway
 * only when the bean stores "0". The external switch sends a set_user_permit request. switchState
 * holds the last value the server accepted and is written back to the switch when the request
 * fails, is refused, or the device is offline. Reset and delete open child activities with request
 * code 1, and this screen closes when a child returns OPERATION_SUCCESS.
 */
package com.jalvora.histor.ui.activities.h100.permission;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.AllUserBean;
import com.jalvora.histor.bean.h100.GuestPermissionBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.UserInfoManager;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSH100OKHttps;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSH100GuestInfoActivity extends BaseActivity implements View.OnClickListener {

    private Switch switchExternal;
    //权限请求，更新失败，复原已获取的值
    private boolean switchState;
    private String h100AccessToken;
    private String h100saveGateway;
    /**
     * Taken from the application-wide instance; guestPermission updates its permit in place, so
     * the shared bean reflects the accepted value.
     */
    private AllUserBean.UserListBean userBean;
    private ImageView ivUser;
    private TextView tvName;
    private TextView tvUsage;
    private TextView tvJoinTime;
    private TextView tvReset;
    private TextView tvDelete;
    private Context context;
    private RelativeLayout rlExternal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_info);
        initBaseActivity();
        setCenterTitle(getString(R.string.user_manage));
        setLeftBtn(R.mipmap.back, 0);
        context = this;
        h100AccessToken = ToolUtils.getH100Token();
        h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        initView();
        initData();
    }


    private void initView() {
        ivUser = findViewById(R.id.iv_guest);
        tvName = findViewById(R.id.tv_name);
        tvUsage = findViewById(R.id.tv_used_space);
        tvJoinTime = findViewById(R.id.tv_join_time);
        tvReset = findViewById(R.id.reset_pdw);
        tvDelete = findViewById(R.id.delete_user);
        switchExternal = findViewById(R.id.switch_external);
        rlExternal = findViewById(R.id.rl_external);
        // The switch uses a click listener rather than a checked-change listener, so the
        // setChecked calls that restore it send no request.
        switchExternal.setOnClickListener(this);
        tvReset.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
    }

    private void initData() {
        userBean = HSApplication.getInstance().getUserBean();
        if (userBean != null) {
            tvName.setText(userBean.getNick_name() + "(" + userBean.getUser_name() + ")");
            // 若已用空间为0,则通过接口获取,若有值,则直接显示.
            String usedSpace = userBean.getUsed_space();
            // Only the exact string "0" triggers the network fetch, with a placeholder shown
            // meanwhile; any other value is parsed as a float and formatted directly.
            if ("0".equals(usedSpace)) {
                tvUsage.setText(getString(R.string.do_get_dir_info));
                getUserSpace(tvUsage, userBean.getUser_name());
            } else {
                tvUsage.setText(ToolUtils.formatSize(context,Float.parseFloat(usedSpace)));
            }
            //加入时间
            tvJoinTime.setText(ToolUtils.parseTimeToYMD(userBean.getCreate_time(),"yyyy-MM-dd"));
            //用户头像
            UserInfoManager.getInstance().showCircleUserIcon(
                    this,
                    userBean.getIcon(),
                    "user_name",
                    userBean.getUser_name(),
                    R.mipmap.def_cir_head,
                    ivUser);
            UserInfoManager.getInstance().showCircleUserIcon(
                    this,
                    userBean.getIcon(),
                    "user_name",
                    userBean.getUser_name(),
                    R.mipmap.he_admin,
                    ivUser);

        }
        //不支持CDN服务版本，不显示外网访问
        if (!HSH100Util.isSupportCDNVersion()) {
            // Hides the external-access row on gateway versions without CDN support; the switch is
            // still initialised below.
            rlExternal.setVisibility(View.GONE);
        }
        if (userBean != null && userBean.getPermit() != null) {
            //0 不允许，1允许
            switchState = userBean.getPermit().getExternal_disk() == 1;
        }
        // With no bean or no permit, the switch shows unchecked because switchState keeps its
        // default.
        switchExternal.setChecked(switchState);

    }

    /**
     * 是否有外部访问权限
     */
    private void guestPermission(final int externalDisk) {
        if (ToolUtils.isEmpty(h100saveGateway))
            return;
        if (userBean == null) {
            return;
        }
        // The body is the JSON form of this bean: the user's id plus a permit object holding only
        // external_disk.
        GuestPermissionBean permissionBean = new GuestPermissionBean();
        GuestPermissionBean.PermBean permit = new GuestPermissionBean.PermBean();
        //id能够唯一标识用户
        permissionBean.setUser_id(userBean.getUser_id());
        // 外网访问权限,0:不允许;1:允许
        permit.setExternal_disk(externalDisk);
        permissionBean.setPermit(permit);
        Gson gson = new Gson();
        String requestData = gson.toJson(permissionBean);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", h100AccessToken);
        params.put("action", "set_user_permit");
        HSH100OKHttps.getInstance().post(this,
                h100saveGateway + "/rest/1.1/login",
                params,
                requestData,
                new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            KLog.d("guestPerm", response.toString());
                            // On code 0 the requested value becomes the new rollback point and is
                            // copied into the shared bean; any other code reverts the switch.
                            if (response.getInt("code") == 0) {
                                switchState = externalDisk == 1;
                                userBean.getPermit().setExternal_disk(externalDisk);
                            } else {
                                resetSwitchState();
                            }
                        } catch (Exception e) {
                            // Exceptions, such as a missing code field, are only printed, and the
                            // switch keeps its toggled state.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        KLog.d("guestPerm", response);
                        resetSwitchState();
                        // The switch is reverted on every failure, but the failure toast appears
                        // only when the device is not offline.
                        if (!HSH100Util.isOffline(context))
                            ToastUtil.showShortToast(R.string.modify_fail);
                    }
                });
    }

    /**
     * 获取用户已用空间
     *
     * @param usedSpace 用户已用空间textview
     * @param userName  用户名
     */
    private void getUserSpace(final TextView usedSpace, String userName) {
        Map<String, String> params = new HashMap<>();
        if (ToolUtils.isEmpty(h100saveGateway))
            return;
        params.put("access_token", h100AccessToken);
        params.put("action", "get_user_space");
        params.put("user_name", userName);
        // A GET on the gateway's /rest/1.1/file endpoint for the named user; the result arrives
        // asynchronously and is written into the passed TextView.
        HSH100OKHttp.getInstance().get(this,h100saveGateway + "/rest/1.1/file", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A response without used_space leaves the placeholder text in place.
                if (response.has("used_space")) {
                    try {
                        String tempUsedSpace = response.getString("used_space");
                        KLog.e("getSpace", tempUsedSpace);
                        // 页面已关闭时不再更新
                        if (!isFinishing() && !isDestroyed())
                            usedSpace.setText(ToolUtils.formatSize(context,Float.parseFloat(tempUsedSpace)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                KLog.e("getSpace", "获取已用空间失败");
                // Replaces the placeholder with the localized failure text.
                usedSpace.setText(context.getString(R.string.fail_to_get));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //重置密码
            case R.id.reset_pdw:
                if (userBean == null)
                    return;
                Intent intent1 = new Intent(this, HSH100ResetUserActivity.class);
                intent1.putExtra("userName", userBean.getUser_name());
                intent1.putExtra("nickName", userBean.getNick_name());
                // Both children use request code 1; onActivityResult ignores the code and checks
                // only the result.
                startActivityForResult(intent1, 1);
                break;
            //删除用户
            case R.id.delete_user:
                if (userBean == null)
                    return;
                Intent intent = new Intent(this, HSH100EnsureAdminActivity.class);
                intent.putExtra("userName", userBean.getUser_name());
                startActivityForResult(intent, 1);
                break;
            //权限请求
            case R.id.switch_external:
                //离线状态不可以更改权限
                if (HSH100Util.isOffline(context)) {
                    // The Switch has already toggled itself before this listener runs, so when
                    // offline it is set back to the last accepted state.
                    resetSwitchState();
                    return;
                }
                // isChecked is the state after the tap, sent as 1 to allow and 0 to deny.
                guestPermission(switchExternal.isChecked()?1:0);
                break;
            default:
                break;
        }
    }

    private void resetSwitchState() {
        // Guarded so that a late network callback does not touch the switch while the screen is
        // finishing or destroyed.
        if (!isFinishing() && !isDestroyed())
            switchExternal.setChecked(switchState);
    }

    @Override
    public void onTopBarClickLeft() {
        super.onTopBarClickLeft();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KLog.d("manager", "resultCode：" + resultCode);
        //操作成功，返回用户管理界面
        if (resultCode == HSH100EnsureAdminActivity.OPERATION_SUCCESS) {
            // The delete screen sets this result only after the server confirms the deletion, so
            // this detail screen closes as well; other results, including a cancelled child, leave
            // it open.
            finish();
        }
    }

}
