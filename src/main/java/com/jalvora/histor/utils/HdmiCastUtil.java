/*
 * Each control call builds a map with params(action), adds its media fields and hands it to send.
 * send issues a GET to the device's HDMI address and turns the JSON reply into an HdmiCastBean for
 * the caller's callback. getHdmiStatus and sendPreLoadCtrl report through IHdmiChange instead,
 * passing an int whose meaning depends on the call: a status, a resid or an error code. Every
 * later pause, resume, seek, volume, switch and exit call takes a resId, the number the device
 * returned. handleErrorCode turns a reply code into a toast, and the dialog helpers only show
 * prompts.
 */
package com.jalvora.histor.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.h90.HdmiCastBean;
import com.jalvora.histor.constants.FileConstants;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.interfaces.IHdmiCallback;
import com.jalvora.histor.interfaces.IHdmiChange;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.view.CustomDialog;
import com.socks.library.KLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * H90 HDMI 投屏：通过设备的 /rest/1.0/hdmi 接口在电视上播放、暂停、恢复、跳转、调音量、切换和退出，
 * 以及投屏相关的提示框。媒体类型 type：1 视频，2 音乐，3 图片；resid 为设备返回的播放资源号。
 * 设备回复 {"code":0 成功, "resid", "progress", "total_len", "volume"}；-4000 正在投放其他内容，
 * -4001 / -4002 投屏已在电视端结束。
 */
public class HdmiCastUtil {
    private static final String TAG = "HdmiCastUtil";

    public interface onCastListClickListener {
        void onCastListClick();
    }

    /**
     * Every command carries these two fields: the token from ToolUtils.getH100Token and the action
     * name. Callers add the remaining fields to the returned map.
     */
    private static Map<String, Object> params(String action) {
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", action);
        return params;
    }

    /**
     * The gateway's HTTP address is read again on every call, so a gateway change takes effect
     * from the next command.
     */
    private static String url() {
        return HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP)
                + FileConstants.NEWVERSIONHDMI;
    }

    /**
     * Sends one command; the reply's code and fields go to the callback (which may be null).
     */
    private static void send(final Map<String, Object> params, final IHdmiCallback<HdmiCastBean> callback) {
        KLog.e(TAG, "hdmi " + params.get("action"));
        HSH100OKHttp.getInstance().get(url(), params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A reply without a code field becomes -1, which handleErrorCode shows as a
                // generic failure.
                int code = response.optInt("code", -1);
                if (callback != null) {
                    // The callback gets every parsed reply, including those with a non-zero code,
                    // so the callback has to check code itself. Gson maps the whole JSON onto
                    // HdmiCastBean, and fields the reply lacks keep their default values.
                    callback.onSuccess(code, new Gson().fromJson(response.toString(), HdmiCastBean.class));
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                KLog.e(TAG, "hdmi " + params.get("action") + " failed: " + errorMsg);
                if (callback != null) {
                    // A failure with an empty message still reaches the callback, carrying the
                    // localized operation_fail text so it can be shown directly.
                    callback.onFail(statusCode, TextUtils.isEmpty(errorMsg)
                            ? HSApplication.getInstance().getString(R.string.operation_fail) : errorMsg);
                }
            }
        });
    }

    /**
     * 查询 HDMI 输出状态：成功时 hdmiStatusSucc(status)，status 0 为可用，1 为没有接电视
     */
    public static void getHdmiStatus(final IHdmiChange iHdmiChange) {
        // Handled outside send because the caller needs the reply's status field, not a bean.
        // iHdmiChange is called without a null check, so a listener is required.
        HSH100OKHttp.getInstance().get(url(), params("get_status"), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                int code = response.optInt("code", -1);
                if (code == 0) {
                    // A missing status counts as 1, meaning no TV is connected.
                    iHdmiChange.hdmiStatusSucc(response.optInt("status", 1));
                } else {
                    // Device codes and, on transport failure, the HTTP status code both arrive
                    // through the same hdmiStatusFail.
                    iHdmiChange.hdmiStatusFail(code);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                iHdmiChange.hdmiStatusFail(statusCode);
            }
        });
    }

    /**
     * 开始在电视上播放 path（已编码的设备路径），从 progress 处开始
     */
    public static void sendPlayCtrl(String path, int progress, int type, int resId, IHdmiCallback<HdmiCastBean> callback) {
        // The reply reaches callback through send. Its code decides success, and handleErrorCode
        // can turn it into a toast.
        Map<String, Object> params = params("play");
        params.put("path", path);
        params.put("progress", progress);
        params.put("type", type);
        params.put("resid", resId);
        send(params, callback);
    }

    /**
     * Pause, resume and seek identify the playback by resId and type alone and send no path.
     */
    public static void sendPauseCtrl(int resId, int type, IHdmiCallback<HdmiCastBean> callback) {
        Map<String, Object> params = params("pause");
        params.put("resid", resId);
        params.put("type", type);
        send(params, callback);
    }

    /**
     * 暂停后恢复播放
     */
    public static void sendRecoverysCtrl(int resId, int type, IHdmiCallback<HdmiCastBean> callback) {
        Map<String, Object> params = params("resume");
        params.put("resid", resId);
        params.put("type", type);
        send(params, callback);
    }

    /**
     * Seeks the playback resId to progress.
     */
    public static void sendSetProgressCtrl(int progress, int resId, int type, IHdmiCallback<HdmiCastBean> callback) {
        Map<String, Object> params = params("set_progress");
        params.put("progress", progress);
        params.put("resid", resId);
        params.put("type", type);
        send(params, callback);
    }

    /**
     * 设置电视音量（0-100）
     */
    public static void sendSetVolumeCtrl(int volume, int resId) {
        // Volume and exit pass a null callback, so nothing but send's failure log follows them.
        Map<String, Object> params = params("set_volume");
        params.put("volume", volume);
        params.put("resid", resId);
        send(params, null);
    }

    /**
     * 切换到另一文件：mode 为播放方式（图片时 0 下一张，1 上一张），index 为文件在列表中的位置
     */
    public static void sendSwitchCtrl(String path, int type, int mode, int resId, int index, IHdmiCallback<HdmiCastBean> callback) {
        // Unlike pause or resume, a switch carries the new path, its list index and the mode along
        // with the current resid.
        Map<String, Object> params = params("switch");
        params.put("path", path);
        params.put("type", type);
        params.put("mode", mode);
        params.put("resid", resId);
        params.put("index", index);
        send(params, callback);
    }

    /**
     * Ends the playback resId on the TV; nothing is reported back.
     */
    public static void sendExitCtrl(int resId, int type) {
        Map<String, Object> params = params("exit");
        params.put("resid", resId);
        params.put("type", type);
        send(params, null);
    }

    /**
     * 图片投屏前预加载前一张、当前和后一张（paths 为已编码的设备路径）；成功时 hdmiStatusSucc(resid)，
     * 否则 hdmiStatusFail(code)
     */
    public static void sendPreLoadCtrl(Context context, int position, List<String> paths, int count, final IHdmiChange iHdmiChange) {
        Map<String, Object> params = params("preload");
        // Preload is always for pictures, type 3.
        params.put("type", 3);
        params.put("index", position);
        params.put("count", count);
        // Paths go out as path0, path1 and so on, capped by both count and the list length. For
        // example, count 3 with two paths sends path0 and path1 while count still says 3.
        for (int i = 0; i < paths.size() && i < count; i++) {
            params.put("path" + i, paths.get(i));
        }
        // Adapts send's callback to IHdmiChange. On code 0 the bean's resid goes to
        // hdmiStatusSucc, the same method getHdmiStatus uses for the status.
        send(params, new IHdmiCallback<HdmiCastBean>() {
            @Override
            public void onSuccess(int code, HdmiCastBean bean) {
                if (code == 0) {
                    iHdmiChange.hdmiStatusSucc(bean.getResid());
                } else {
                    iHdmiChange.hdmiStatusFail(code);
                }
            }

            @Override
            public void onFail(int code, String message) {
                // Transport failures pass the HTTP status code.
                iHdmiChange.hdmiStatusFail(code);
            }
        });
    }

    /**
     * 设备错误码提示：-4001 / -4002 投屏已在电视端结束，-4000 由调用方切换播放，不提示
     */
    public static void handleErrorCode(int code) {
        // A missing code (-1 from send) and any other unlisted code fall through to the generic
        // failure toast.
        switch (code) {
            case 0:
            case -4000:
                break;
            case -4001:
            case -4002:
                ToastUtil.showShortToast(R.string.hdmi_cast_ended);
                break;
            default:
                ToastUtil.showShortToast(R.string.operation_fail);
                break;
        }
    }

    /**
     * The confirm button runs confirmListener; cancel only dismisses the dialog.
     */
    public static void showExitDialog(Context context, DialogInterface.OnClickListener confirmListener) {
        new CustomDialog.Builder(context)
                .setMessage(context.getString(R.string.exit_cast_screen_tip))
                .setPositiveButton(context.getString(R.string.confirm), confirmListener)
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    public static void showNetworkErrorDialog(Context context) {
        new CustomDialog.Builder(context)
                .setMessage(context.getString(R.string.network_error))
                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * 提示打开 Wi-Fi，确定时进入系统 Wi-Fi 设置
     */
    public static void showOpenWifiDialog(final Context context) {
        new CustomDialog.Builder(context)
                .setMessage(context.getString(R.string.open_wifi_tip))
                .setPositiveButton(context.getString(R.string.go_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        // NEW_TASK lets the settings screen start from a context that is not an
                        // Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }
}
