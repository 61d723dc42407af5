/*
 * Settings screen for the connected H100 device. It shows device rows and two switches, hides
 * admin-only rows based on user name, model and firmware, and sends row taps to other screens or
 * to confirmation dialogs. Device state moves through HTTP GET requests to the gateway's
 * /rest/1.1/config endpoint, each carrying an access token and an action; JsonResponseHandler
 * callbacks then update the views. onCreate reads the token and gateway before initView and
 * getLightMode run, and the pilot-lamp listener sets light_mode before each setLightMode call. The
 * Wi-Fi transfer switch writes a preference and reports RESULT_OK to the caller when turned on.
 */
package com.jalvora.histor.ui.activities.h100;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.jalvora.histor.R;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.HSSettingBaseActivity;
import com.jalvora.histor.ui.activities.w100.HSFormatSettingActivity;
import com.jalvora.histor.ui.activities.w100.HSSafeEjectDiskSettingActivity;
import com.jalvora.histor.ui.core.base.BaseActivity;
import com.jalvora.histor.ui.view.CustomDialog;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 硬件和设备管理
 */

public class HSHardwareAndDeviceActivity extends BaseActivity {
    private Switch switchDevicePilotLamp;//设备指示灯
    private Switch switchWifiMessage;//在WiFi下传输消息
    private RelativeLayout rlIndicator;//指示灯父布局
    private RelativeLayout rlRestartDevice;//重启设备
    private RelativeLayout rlShutdown;//关机
    private RelativeLayout rlSettingTime;//时间设置
    private RelativeLayout rlCheckUpdate;//检查更新
    private RelativeLayout rlAboutDevice;//关于设备
    private RelativeLayout rlFormatting;//格式化硬盘
    private RelativeLayout rlSafeUninstall;//安全卸载硬盘
    private RelativeLayout rlModifyDevieName;//修改设备名
    private LinearLayout layoutModify;//修改设备外层父布局
    private RelativeLayout rlResetDefaults;//恢复默认设置
    /**
     * Gateway base URL of HTTP type, read once in onCreate. setLightMode and getLightMode return
     * early without sending anything when it is empty.
     */
    private String saveGateway;//http
    /**
     * Value sent as light_mode with set_light: 1 when the lamp switch is checked, 0 when
     * unchecked. The switch listener sets it before calling setLightMode, and the success callback
     * reads it again to decide the switch state.
     */
    private int light_mode;
    private int samba_mode;
    /**
     * Token read once in onCreate and sent by both light-mode requests; shutDown reads a fresh
     * token instead.
     */
    private String h100Token;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hardware_and_device);
        initBaseActivity();
        setCenterTitle(getString(R.string.hardware_and_system));
        setLeftBtn(R.mipmap.back, 0);

        // Both fields must be filled before initView and getLightMode, because the light-mode
        // requests read them rather than looking them up again.
        h100Token = ToolUtils.getH100Token();
        saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);

        initView();
        // The lamp switch is synced asynchronously, so until the response arrives it keeps
        // whatever checked state initView left it in.
        getLightMode(); //获取设备灯模式
    }


    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent is the Umeng analytics SDK; the matching onResume and onPause calls let it
        // time how long this page is shown.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Finds the views and attaches listeners, then sets row visibility in three passes: by user
     * name, by model, and then asynchronously from the device's capacity report. The second and
     * third passes touch only the shutdown row, so they can override the first pass for that row
     * alone.
     */
    private void initView() {
        String userName = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN).getUserName();
        switchDevicePilotLamp = (Switch) findView(R.id.switchDevicePilotLamp);
        switchWifiMessage = (Switch) findView(R.id.switchWifiMessage);

        rlIndicator = (RelativeLayout) findView(R.id.rlIndicator);
        rlRestartDevice = (RelativeLayout) findView(R.id.rlRestartDevice);
        rlShutdown = (RelativeLayout) findView(R.id.rlShutdown);
        rlSettingTime = (RelativeLayout) findView(R.id.rlSettingTime);
        rlCheckUpdate = (RelativeLayout) findView(R.id.rlCheckUpdate);
        rlResetDefaults = (RelativeLayout) findView(R.id.rlResetDefaults);

        rlAboutDevice = (RelativeLayout) findView(R.id.rlAboutDevice);
        rlFormatting = (RelativeLayout) findView(R.id.rlFormatting);
        rlSafeUninstall = (RelativeLayout) findView(R.id.rlSafeUninstall);
        rlModifyDevieName = (RelativeLayout) findView(R.id.rlModifyDeviceName);
        layoutModify = (LinearLayout)findView(R.id.layout_modify);




        // Both switches share one checked-change listener, but the Wi-Fi switch is really handled
        // by its click listener, because the checked-change case for it does nothing.
        switchDevicePilotLamp.setOnCheckedChangeListener(onCheckedChangeListener);
        switchWifiMessage.setOnCheckedChangeListener(onCheckedChangeListener);
        switchWifiMessage.setOnClickListener(onClickListener);
        rlFormatting.setOnClickListener(clickListener);
        rlSafeUninstall.setOnClickListener(clickListener);

        rlRestartDevice.setOnClickListener(clickListener);
        rlShutdown.setOnClickListener(clickListener);
        rlSettingTime.setOnClickListener(clickListener);
        rlCheckUpdate.setOnClickListener(clickListener);
        rlResetDefaults.setOnClickListener(clickListener);
        rlAboutDevice.setOnClickListener(clickListener);
        rlModifyDevieName.setOnClickListener(clickListener);

        // The switch allows transfers on mobile data, so it is checked when the Wi-Fi-only flag is
        // false.
        switchWifiMessage.setChecked(!SharedPreferencesUtil.getInstance().isH100WifiUploadAndDownload());

        // When the user name is admin or empty, the device-control rows are shown. For any other
        // name the rename, indicator, restart, shutdown, time and update rows are hidden, while
        // format, eject, reset and about stay as laid out.
        if ("admin".equals(userName) || "".equals(userName)){
            //判断更新版本号，如果是更新版本，显示修改设备名称
            if (!HSH100Util.isH100NewVersion(this, "V1.7.5_Build_180807")) {
                rlModifyDevieName.setVisibility(View.GONE);
                layoutModify.setVisibility(View.GONE);
            }

            rlIndicator.setVisibility(View.VISIBLE);
            rlRestartDevice.setVisibility(View.VISIBLE);
            rlShutdown.setVisibility(View.VISIBLE);
            rlSettingTime.setVisibility(View.VISIBLE);
            rlCheckUpdate.setVisibility(View.VISIBLE);

        }else {
            rlModifyDevieName.setVisibility(View.GONE);
            rlIndicator.setVisibility(View.GONE);
            rlRestartDevice.setVisibility(View.GONE);
            rlShutdown.setVisibility(View.GONE);
            rlSettingTime.setVisibility(View.GONE);
            rlCheckUpdate.setVisibility(View.GONE);

        }

        // Runs after the user-name pass, so a model containing H101 hides shutdown even for
        // admins, until the capacity reply below changes it.
        String model = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN).getModel();
        if (model.contains("H101")) {
            //H101 不带关机功能
            rlShutdown.setVisibility(View.GONE);
        }

        //系统容量查询接口
        String firmwareVersion = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN).getFirmwareVersion();
        // The capacity query is sent only when isSupportVersion accepts the firmware against the
        // given build. Unlike the other requests, it takes its gateway from the saveGateway value
        // in SharedPreferences and puts the token and action straight into the query string
        // instead of a params map.
        if (HSH100Util.isSupportVersion(firmwareVersion, "V1.26.0_Build_190822")){
            String httpAdress= (String) SharedPreferencesUtil.getH100Param(HSHardwareAndDeviceActivity.this,
                    "saveGateway","");
            String url = httpAdress + "/rest/1.1/config";
            String params = "?access_token=" + ToolUtils.getH100Token() +
                    "&action=" + "get_dev_sys_capacity";
            url +=params;
            HSH100OKHttp.getInstance().get(url,null,new JsonResponseHandler(){
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        // A cc_shutdown of 0 hides the shutdown row and 1 shows it, overriding
                        // both earlier passes after the screen is already on display. Any other
                        // value leaves the row alone. A missing key throws JSONException, which is
                        // only logged.
                        if (response.getInt("cc_shutdown") == 0){
                            rlShutdown.setVisibility(View.GONE);
                        }else if (response.getInt("cc_shutdown") == 1){
                            rlShutdown.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                }
            });
        }

    }
    /**
     * Dispatches by view id. The rename, time and reset rows open their own activities. Format and
     * eject open the w100 screens with isW100Device set to false. Restart, update and about go
     * through HSSettingBaseActivity.createIntent, keyed by a string resource.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rlModifyDeviceName: //修改设备名称
                    startActivity(new Intent(HSHardwareAndDeviceActivity.this, HSModifyDeviceNameActivity.class));
                    break;
                case R.id.rlFormatting:
                    //格式化硬盘
                    Intent formatting = new Intent(HSHardwareAndDeviceActivity.this, HSFormatSettingActivity.class);
                    formatting.putExtra("isW100Device", false);
                    startActivity(formatting);
                    break;
                case R.id.rlSafeUninstall:
                    Intent intent = new Intent(HSHardwareAndDeviceActivity.this, HSSafeEjectDiskSettingActivity.class);
                    intent.putExtra("isW100Device", false);
                    startActivity(intent);
                    break;
                // Restart only opens the restart screen after the user confirms; no request is
                // sent from this screen.
                case R.id.rlRestartDevice://重启设备
                    new CustomDialog.Builder(HSHardwareAndDeviceActivity.this).setMessage(getString(R.string.restart_confirm_message))
                            .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(HSSettingBaseActivity.createIntent
                                            (HSHardwareAndDeviceActivity.this, R.string.restart_device));
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                    break;
                case R.id.rlShutdown://关机
                    // The isFinishing check stops a dialog from being attached to an activity
                    // window that is already closing.
                    if (!isFinishing()) {
                        new CustomDialog.Builder(HSHardwareAndDeviceActivity.this).setMessage(getString(R.string.confirm_shutDown))
                                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        shutDown();
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                    break;
                case R.id.rlSettingTime://设置时间
                    startActivity(new Intent(HSHardwareAndDeviceActivity.this, HSTimeSettingActivity.class));
                    break;
                case R.id.rlCheckUpdate://检查升级
                    startActivity(HSSettingBaseActivity.createIntent
                            (HSHardwareAndDeviceActivity.this, R.string.update,"H100"));
                    break;
                case R.id.rlAboutDevice://关于设备
                    startActivity(HSSettingBaseActivity.createIntent
                            (HSHardwareAndDeviceActivity.this, R.string.about_device));
                    break;
                case R.id.rlResetDefaults://恢复默认设置
                    startActivity(new Intent(HSHardwareAndDeviceActivity.this, HSResetDefaultsActivity.class));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs after a tap has already toggled the Wi-Fi switch. Turning it off writes Wi-Fi-only at
     * once, while turning it on leaves the preference write to the dialog. For example, switching
     * on and tapping Yes stores false, sets RESULT_OK and closes the screen; either answer closes
     * it.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Switch switchButton = ((Switch) v);
            if (switchButton.isChecked()){
                CustomDialog.Builder builder = new CustomDialog.Builder(HSHardwareAndDeviceActivity.this);
                builder.setTitle(getString(R.string.tip));
                builder.setMessage(getString(R.string.transfer_net_tip));
                builder.setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming lifts Wi-Fi only and closes the screen with RESULT_OK.
                                SharedPreferencesUtil.getInstance().setIsH100WifiUploadAndDownload(false);
                                dialog.dismiss();
                                HSHardwareAndDeviceActivity.this.setResult(RESULT_OK);
                                HSHardwareAndDeviceActivity.this.finish();
                            }
                        });
                builder.setNegativeButton(getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining unchecks the switch, keeps Wi-Fi only and closes the
                                // screen. RESULT_OK was already set below when the switch became
                                // checked.
                                switchWifiMessage.setChecked(false);
                                SharedPreferencesUtil.getInstance().setIsH100WifiUploadAndDownload(true);
                                dialog.dismiss();
                                HSHardwareAndDeviceActivity.this.finish();
                            }
                        });
                builder.create().show();
            }else {
                // Switching off restores Wi-Fi-only with no prompt and no result set.
                SharedPreferencesUtil.getInstance().setIsH100WifiUploadAndDownload(true);
            }

            // show() does not block, so this line runs while the dialog is still open, before
            // either button is pressed.
            if (switchButton.isChecked()){
                HSHardwareAndDeviceActivity.this.setResult(RESULT_OK);
            }

        }
    };
    /**
     * Only the lamp switch does any work here.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            switch (id){
                //设备指示灯
                case R.id.switchDevicePilotLamp:
                    // isPressed filters out the setChecked calls made in code by getLightMode,
                    // setLightMode and the cancel button, so only a user's touch sends set_light.
                    // Without this check, syncing the switch from the device would send the mode
                    // straight back.
                    if (!buttonView.isPressed()) {
                        return;
                    }
                    // Checking sends mode 1 right away. Unchecking sets mode 0 but asks for
                    // confirmation before sending.
                    if (isChecked) {
                        light_mode = 1;
                        setLightMode();
                    } else {
                        light_mode = 0;
                        new CustomDialog.Builder(HSHardwareAndDeviceActivity.this)
                                .setTitle(getString(R.string.tip))
                                .setMessage(getString(R.string.close_pilot_lamp_promt))
                                .setPositiveButton(getString(R.string.confirm),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                setLightMode();
                                                dialog.dismiss();
                                            }
                                        })
                                .setNegativeButton(getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Re-checking in code is not a press, so the
                                                // listener returns early and no request goes out.
                                                switchDevicePilotLamp.setChecked(true);
                                                dialog.dismiss();
                                            }
                                        }).create().show();
                    }
                    break;
                //在WIFI下传输数据
                case R.id.switchWifiMessage:
                    break;
                    default:
                        break;
            }
        }
    };

    //关机
    private void shutDown() {
        // Sends set_power with power_mode 0. The token and gateway are looked up fresh here rather
        // than taken from the fields, and it returns silently when the gateway is empty.
        Map<String, String > params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action","set_power");
        params.put("power_mode","0");

        String saveGateway = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(saveGateway))
            return;

        String url = saveGateway + "/rest/1.1/config";
        HSH100OKHttp.getInstance().get(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // Only a code of 0 shows the shutdown toast; other codes show nothing.
                    // Transport failures go to responseFailureProc with the status code.
                    if (response.getInt("code") == 0){
                        Toast.makeText(HSHardwareAndDeviceActivity.this, getString(R.string.device_shutdown),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                HSH100Util.responseFailureProc(HSHardwareAndDeviceActivity.this,statusCode);
            }
        });
    }
    //设置灯模式
    private void setLightMode() {
        // Sends the current light_mode as a string, so 1 becomes "1". If the gateway is empty it
        // returns after building the map, and the switch stays in the state the user toggled it
        // to.
        Map<String, String> map = new HashMap<>();
        map.put("access_token", h100Token);
        map.put("action", "set_light");
        map.put("light_mode", light_mode + "");
        if (ToolUtils.isEmpty(saveGateway))
            return;

        final String url = saveGateway + "/rest/1.1/config";
        HSH100OKHttp.getInstance().get(url, map, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // On code 0 the switch is set to match light_mode and its state is saved under
                    // isDevicePilotLampChecked. These setChecked calls are not presses, so the
                    // listener ignores them.
                    if (response.getInt("code") == 0){
                        if (light_mode == 1){
                            switchDevicePilotLamp.setChecked(true);
                        }else if (light_mode == 0){
                            switchDevicePilotLamp.setChecked(false);
                        }
                        SharedPreferencesUtil.setH100Param(HSHardwareAndDeviceActivity.this,
                                "isDevicePilotLampChecked",switchDevicePilotLamp.isChecked());
                    }else {
                        switchDevicePilotLamp.setChecked(switchDevicePilotLamp.isChecked());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
            @Override
            public void onFailure(int statusCode, String error_msg) {
                // Failures leave the switch as the user toggled it and pass the status code to
                // responseFailureProc.
                HSH100Util.responseFailureProc(HSHardwareAndDeviceActivity.this,statusCode);
            }
        });
    }
    //获取灯模式
    private void getLightMode() {
        // Asks the device for its lamp state with get_light. Both code and light_status are read
        // before code is checked, so a reply without light_status throws and is only logged, even
        // when code is nonzero. For example, code 0 with light_status 1 checks the switch, while
        // light_status 2 leaves it alone. Unlike setLightMode, nothing is saved to preferences.
        Map<String, String> map = new HashMap<>();
        map.put("access_token", h100Token);
        map.put("action", "get_light");
        if (ToolUtils.isEmpty(saveGateway))
            return;

        final String url = saveGateway + "/rest/1.1/config";
        HSH100OKHttp.getInstance().get(url, map, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    int code = response.getInt("code");
                    int lightStatus = response.getInt("light_status");
                    if (code == 0){
                        if (lightStatus == 0){
                            switchDevicePilotLamp.setChecked(false);
                        }else if (lightStatus == 1){
                            switchDevicePilotLamp.setChecked(true);
                        }
                    }else {
                        switchDevicePilotLamp.setChecked(switchDevicePilotLamp.isChecked());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, String error_msg) {
                HSH100Util.responseFailureProc(HSHardwareAndDeviceActivity.this,statusCode);
            }
        });
    }
    /**
     * Top-bar back just finishes without setting a result, so the caller gets whatever the Wi-Fi
     * switch set last, if anything.
     */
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
}
