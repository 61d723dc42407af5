/*
 * Client calls to a W100 gateway whose addresses are kept through SharedPreferencesUtil. userLogin
 * posts credentials to the saved HTTPS gateway. On success it stores the access token, login
 * flags, an AES-encrypted copy of the password and the user's identity, then opens MainActivity;
 * error codes become toasts or a full reset. restartWifi needs the token saved by a prior login
 * plus the plain gateway address, and does nothing without them. w100NetChange announces a network
 * change and runs a SADP device search on its own looper thread.
 */
package com.jalvora.histor.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.SadpConnect;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.HSW100OKHttps;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.w100.HSEventService;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HSW100NewUtil {


    /**
     * The request is built before the gateway is checked, so with no saved saveGatewayHttps value
     * the method returns silently and no callback runs. Which branch handles the reply depends on
     * which key the JSON response contains.
     */
    public static void userLogin(final Context context, final String user_name, final String password) {
        String saveGatewayHttps = (String) SharedPreferencesUtil.getParam(context, "saveGatewayHttps", "");
        Map<String, String> params = new HashMap<>();
        params.put("action", "login");
        // The exact name admin logs in with mode 0 and every other name with mode 1. The same test
        // later decides the stored identity.
        if (user_name.equals("admin")) {
            params.put("mode", "0");
        } else {
            params.put("mode", "1");
        }
        JSONObject json = new JSONObject();
        try {
            json.put("user_name", user_name);
            json.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (saveGatewayHttps == null || saveGatewayHttps.length() == 0) {
            return;
        }
        HSW100OKHttps.getInstance().post(context, saveGatewayHttps + "/rest/1.1/login", params, json.toString(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("dev login", "onSuccess: =====" + statusCode);
                try {
                    // Success is recognised by the key "access_token code", spelled with a space.
                    // A response that has neither this key nor "code" is ignored.
                    if (response.has("access_token code")) {
                        String access_token_code = (String) response.get("access_token code");
                        SharedPreferencesUtil.setParam(context, "isLogin", true);
                        SharedPreferencesUtil.setParam(context, "isOnline", true);
                        SharedPreferencesUtil.setParam(context, "isW100Add", true);
                        SharedPreferencesUtil.setParam(context, "w100AccessToken", access_token_code);

                        try {//存储用户密码
                            // If encryption throws, login still completes; only the saved password
                            // copy is skipped.
                            String newPassword = AESEncryptor.encrypt("PASSWORD_SEED_PLACEHOLDER", password);
                            SharedPreferencesUtil.setParam(context, "w100_new_password", newPassword);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        KLog.e("dev accessTokenCode", "onSuccess");
                        HSEventService.getEventManager().buildLongConnection();
                        //保存身份信息
                        if (user_name.equals("admin")) {
                            SharedPreferencesUtil.setParam(context, "identity", "0");
                            HSEventService.getEventManager().eventNoticeConnection();
                            HSW100Util.setSystemTime(context);
                        } else {
                            SharedPreferencesUtil.setParam(context, "identity", "1");
                        }
                        HSW100Util.getFirmwareVersion();
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("is_from_w100_login", true);
                        context.startActivity(intent);
                    } else if (response.has("code")) {
                        // msg is read before the switch, so a code response without "msg" throws
                        // JSONException here and no toast is shown.
                        String msg = (String) response.get("msg");
                        int code = (Integer) response.get("code");
                        switch (code) {
                            case -1:
                                ToastUtil.showShortToast(context.getString(R.string.operation_fail));
                                break;
                            case -1100:
                                ToastUtil.showShortToast(context.getString(R.string.h100_not_activated));
                                break;
                            case -1002:
                                // Code -1002 wipes every saved preference, sets
                                // HSApplication.bAdminStopShare, and restarts MainActivity in a
                                // fresh task, so no earlier screen remains.
                                Intent intent = new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                SharedPreferencesUtil.clearAllData(context);
                                HSApplication.bAdminStopShare = true;
                                context.startActivity(intent);
                                break;
                            case -1103:
                                // remaining_time selects the text. A value of 0 shows the
                                // too-many-attempts message, while a value such as 3 is formatted
                                // into the wrong_password string.
                                int remainTime = response.getInt("remaining_time");
                                if (remainTime == 0) {
                                    ToastUtil.showShortToast(context.getString(R.string.password_error_too_munch));
                                } else {
                                    ToastUtil.showShortToast(String.format(context.getString(R.string.wrong_password), remainTime));
                                }
                                break;
                            case -1104:
                                ToastUtil.showShortToast(context.getString(R.string.password_error_too_munch));
                                break;
                            case -1107:
                                ToastUtil.showShortToast(context.getString(R.string.guest_not_active));
                                break;
                            // Codes not listed above fall back to the same operation_fail toast as
                            // -1.
                            default:
                                ToastUtil.showShortToast(context.getString(R.string.operation_fail));

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.e("dev login", "onFailure: =====" + statusCode + "error_msg" + error_msg);
                ToastUtil.showShortToast(error_msg);
                // The raw error text is shown first. If it contains 404, old_w100_login_tip
                // follows as a second toast.
                if (error_msg.contains("404")) {
                    ToastUtil.showShortToast(context.getString(R.string.old_w100_login_tip));
                }
            }
        });
    }


    /**
     * 重启WiFi
     */
    public static void restartWifi(final Context context) {
        // Preferences are read through HSApplication; the context argument is used only for toast
        // strings. This call uses the saveGateway address and HSOkHttp, not the HTTPS gateway and
        // client used by userLogin.
        String access_token = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "w100AccessToken", "");
        String gateway = (String) SharedPreferencesUtil.getParam(HSApplication.getInstance(), "saveGateway", "");
        if (access_token == null || access_token.length() == 0 || gateway == null || gateway.length() == 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        params.put("action", "restart_wifi");
        // GET to /rest/1.0/config with action restart_wifi; the access token is sent as a request
        // parameter beside it.
        HSOkHttp.getInstance().get(gateway + "/rest/1.0/config",
                params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        KLog.e("dev restart_wifi", "success: =====" + statusCode + "response" + response.toString());
                        if (response.has("code")) {
                            try {
                                int code = (Integer) response.get("code");

                                // Only code 0 counts as success. A response without code shows
                                // nothing, and a network failure is only logged.
                                if (code == 0) {
                                    ToastUtil.showShortToast(context.getString(R.string.restart_wifi_success));
                                } else {
                                    ToastUtil.showShortToast(context.getString(R.string.restart_wifi_fail));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        KLog.e("dev restart_wifi", "onFailure: =====" + statusCode + "error_msg" + error_msg);
                    }
                });
    }


    public static void w100NetChange(final Context context, final Handler handler) {
        // The plain string "changenetwork" goes to EventBus subscribers before the search thread
        // starts.
        EventBus.getDefault().post("changenetwork");
        new Thread() {
            public void run() {
                super.run();
                // Looper.prepare gives this background thread its own message queue, which
                // Looper.loop then services. The thread keeps running until that looper is quit.
                Looper.prepare();
                SadpConnect.searchW100DeviceBySadp(context, handler);
                // Message 1001 is queued on the caller's handler three seconds after the search
                // call returns, and is handled on that handler's own thread.
                handler.sendEmptyMessageDelayed(1001, 3000);
                Looper.loop();
            }
        }.start();
    }

}
