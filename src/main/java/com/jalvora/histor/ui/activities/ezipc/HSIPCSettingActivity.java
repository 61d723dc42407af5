/*
 * Settings screen with two rows: storage and password. The password row opens
 * HSIPCEditDefPwdActivity directly. The storage row first asks the gateway for its disk list and
 * opens HSIPCVideoStateActivity only if a disk_a, disk_b or sd disk is mounted; otherwise it shows
 * a no-available-disk toast. Both network callbacks return early once the activity is finishing or
 * destroyed.
 */
package com.jalvora.histor.ui.activities.ezipc;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvora.histor.R;
import com.jalvora.histor.bean.h100.HSH100DiskList;
import com.jalvora.histor.constants.Constants;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.GsonResponseHandler;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class HSIPCSettingActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout rlStorage;
    private RelativeLayout rlPwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_setting);
        initBaseActivity();
        setCenterTitle(getString(R.string.surveillance_setting));
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initView() {
        rlStorage = (RelativeLayout) findViewById(R.id.rl_storage);
        rlPwd = (RelativeLayout) findViewById(R.id.rl_pwd);
        rlStorage.setOnClickListener(this);
        rlPwd.setOnClickListener(this);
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

    /**
     * Dispatches by view id; only the storage and password rows register this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_storage:
                getH100space();
                break;
            case R.id.rl_pwd:
                startActivity(new Intent(this,HSIPCEditDefPwdActivity.class));
                break;
        }
    }

    /**
     * Uses the same quota endpoint and parameters as the quota screen, reading the gateway and
     * token again on each tap. When no gateway is saved, the tap sends nothing and shows nothing.
     */
    private void getH100space() {
        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String h100token = ToolUtils.getH100Token();
        if (saveGateway != null && saveGateway.length() > 0) {
            Map params = new HashMap<>();
            params.put("access_token", h100token);
            params.put("action", "get_space");

            HSH100OKHttp.getInstance().get(saveGateway + "/rest/1.0/quota", params,
                    new GsonResponseHandler<HSH100DiskList>() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                        @Override
                        public void onSuccess(int statusCode, HSH100DiskList response) {
                            KLog.e("查询H100磁盘列表信息成功：" + statusCode + " " + response.getDisk_list());
                            // The guard comes after the log line, so the response is logged even
                            // when the screen is closing; isDestroyed needs API 17, hence the
                            // annotation.
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            // An empty list and a list with no mounted disk of an accepted type
                            // both lead to the same toast.
                            if (response.getDisk_list().size() > 0) {
                                boolean hasDiskMounted = false;
                                // Stops at the first mounted disk_a, disk_b or sd entry; disks of
                                // other types are ignored whatever their status.
                                for (int i = 0; i < response.getDisk_list().size(); i++) {
                                    if ((response.getDisk_list().get(i).getDisk_type().equals("disk_a")
                                            || response.getDisk_list().get(i).getDisk_type().equals("disk_b")
                                            || response.getDisk_list().get(i).getDisk_type().equals("sd"))
                                            && response.getDisk_list().get(i).getStatus().equals(Constants.DISK_STATUS_MOUNTED)) {
                                        hasDiskMounted = true;
                                        break;
                                    }
                                }
                                if (hasDiskMounted){
                                    startActivity(new Intent(HSIPCSettingActivity.this,HSIPCVideoStateActivity.class));
                                } else {
                                    ToastUtil.showShortToast(getString(R.string.no_available_disk));
                                }
                            } else {
                                ToastUtil.showShortToast(getString(R.string.no_available_disk));
                            }

                        }

                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                        @Override
                        public void onFailure(int statusCode, String response) {
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            KLog.e("查询H100磁盘列表信息异常：" + statusCode + " " + response);
                            // A request failure shows the generic operation-failed text.
                            ToastUtil.showShortToast(getString(R.string.operation_fail));
                        }
                    });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
