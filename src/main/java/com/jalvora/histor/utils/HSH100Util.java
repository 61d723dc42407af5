/*
 * Static helpers for the app's H100 device: they turn device error codes into dialogs and
 * navigation, rebuild connections after a network change, query the device's REST config endpoint
 * at the saved HTTP gateway with the cached token, stream thumbnail-conversion progress to a
 * Handler, compare firmware versions, pick the EZOpenSDK region and wipe all local state of the
 * current device. The system-info and capability replies are written into the stored HSDeviceBean
 * (firmware version, memory size, connection type "o" or "t", Wi-Fi flag) and into preferences.
 * The version, CDN and channel checks later read those same stored values, so they give useful
 * answers only after those queries have succeeded. checkOutVisit can replace the saved HTTP
 * gateway that every request in this class reads. The progress stream shares the static
 * okHttpClient, which stopLongConnect cancels, and the static isEnd flag, which parseJsonToBean
 * sets to stop the read loop.
 */
package com.jalvora.histor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalvora.histor.R;
import com.jalvora.histor.backup.WechatBackupDataManager;
import com.jalvora.histor.feedback.bean.HSFeedbackBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.filesmodel.h100i.local.category.HSCategoryLocalDao;
import com.jalvora.histor.filesmodel.h100i.local.frame.HSFrameLocalDao;
import com.jalvora.histor.h100.H100AllEventDetector;
import com.jalvora.histor.h100.ZenvivioConnect;
import com.jalvora.histor.h100.SadpConnect;
import com.jalvora.histor.h100.TutkConnect;
import com.jalvora.histor.h100.filefinder.manager.HSFileFinderManager;
import com.jalvora.histor.h100.newVideo.helper.VideoRecordHelper;
import com.jalvora.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.jalvora.histor.h100.smartlife.data.source.local.HSPluginsLocalDataSource;
import com.jalvora.histor.h100.smartlife.data.source.remote.HSPluginsRemoteDataSource;
import com.jalvora.histor.interfaces.DiskBean;
import com.jalvora.histor.kutil.SP;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.mvvm.all.HSAllActivity;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.Http;
import com.jalvora.histor.network.mqtt.HSMqttManager;
import com.jalvora.histor.network.mqtt.HSMqttSocketServer;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.transferlist.backup.impl.HSHBackupDao;
import com.jalvora.histor.transferlist.internalcopy.db.HSInternalTaskDao;
import com.jalvora.histor.transferlist.onlinedecompress.DecompressManager;
import com.jalvora.histor.transferlist.transferPart.db.HSTransferTaskDao;
import com.jalvora.histor.ui.activities.HSFileActivity;
import com.jalvora.histor.ui.activities.HSNoDeviceActivity;
import com.jalvora.histor.ui.activities.HSTaskManagerActivity;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.core.common.ServerUploadManager;
import com.jalvora.histor.ui.filebrowser.HSFileBrowser;
import com.jalvora.histor.ui.filebrowser.common.HSH100AllBaseBrowser;
import com.socks.library.KLog;
import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.EZOpenSDK;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * h100相关设置
 */
public class HSH100Util {
    private static final String TUTK = "TUTK";
    /**
     * Compared with the rconn_type value of the capability reply; only this exact string marks a
     * device as using the Zenvivio channel.
     */
    private static final String ZENVIVIO = "ZENVIVIO";
    /**
     * Event string posted on the EventBus at the start of h100NetChange, so subscribers listening
     * for String events learn that the network changed before any reconnect starts.
     */
    public static final String CHANGE_NETWEORK = "changenetwork";
    public static String getWayIpS;
    /**
     * Set to true by checkOutVisit when the device reports a mapped external HTTP port and to
     * false when its external access switch is off; any other reply leaves it unchanged.
     */
    public static boolean isOutVisit = false;
    /**
     * Message.what used for every progress message from getH100PicPro, both the parsed frames and
     * the request failure.
     */
    public static final int GETPICPRO = 11;
    /**
     * Reset to false when each progress response starts and set to true by parseJsonToBean on a
     * frame whose "b" is 0; the read loop in getH100PicPro checks it before each chunk. It is
     * static, so two concurrent progress streams would share it.
     */
    private static Boolean isEnd = false;
    /**
     * Separator that precedes each JSON frame in the progress stream; spliteToJson counts and cuts
     * on it.
     */
    private static String boundary = "--myboundary";
    private static String STR_BRACKETL = "{";
    private static String STR_BRACKETR = "}";
    /**
     * Replaced by a new client on every getH100PicPro call, so stopLongConnect only reaches the
     * calls of the most recent client.
     */
    public static OkHttpClient okHttpClient;

    /**
     * 接口返回失败，需要对应处理
     */
    public static void responseFailureProc(final Activity activity, String retcode) {
        // Does nothing unless Http.needShowDialog allows a dialog for this activity; codes other
        // than the four below are ignored. The switch is on a String, so a null retcode throws
        // NullPointerException.
        if (Http.needShowDialog(activity)) {
            switch (retcode) {
                case "-1100":
                    // Code -1100: the dialog's button wipes all local data of the current device
                    // through deleteNowDevice, which ends by starting MainActivity or the
                    // no-device screen.
                    DialogUtil.memoryMessage(activity, 0, StringDeviceUitl.getStringByDevice(R.string.h100_resetted_tip, -1),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    deleteNowDevice(activity);
                                    dialogInterface.dismiss();
                                    // Clears the dialog reference kept in DialogUtil once this
                                    // dialog is closed.
                                    DialogUtil.unReactiveDialog = null;
                                }
                            });
                    break;
                case "-1111":
                    // Codes -1111 and -1103 only differ in the message and button text shown with
                    // the re-login prompt.
                    DialogUtil.reLoginConfirmMessage(activity, 0, R.string.account_has_been_delete, R.string.login);
                    break;
                case "-1103":
                    DialogUtil.reLoginConfirmMessage(activity, 0, R.string.account_or_psd_error, R.string.re_login);
                    // For -1103 the stored current device is also marked as not logged in (isLogin
                    // 0) and saved back.
                    HSDeviceBean tDevice = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                    tDevice.setIsLogin(0);
                    HSDeviceInfo.updateDevice(tDevice);
                    break;
                case "-1118":
                    // Code -1118: the button reloads whatever screen is showing, with the action
                    // chosen by the activity type below.
                    DialogUtil.memoryMessage(activity, 0, StringDeviceUitl.getStringByDevice(R.string.no_external_permission, -1),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (activity instanceof HSFileActivity) {
                                        // The first browser of HSFileActivity decides: an
                                        // all-files browser is rebuilt in place by recreate(), any
                                        // other browser is replaced by jumping to the all-files
                                        // view.
                                        HSFileBrowser tFileBrowser = ((HSFileActivity) activity).mFileBrowsers.get(0);
                                        if (tFileBrowser instanceof HSH100AllBaseBrowser) {
                                            activity.recreate();
                                        } else {
                                            jump2AllBrowser(activity);
                                        }
                                    } else if (activity instanceof HSAllActivity) {
                                        if (HSApplication.IS_FORM_EXTERNAL_DEVICE) {
                                            // The flag is consumed once: it is cleared before the
                                            // disk fragment is rebuilt, so the next -1118 on this
                                            // activity takes the recreate() branch.
                                            HSApplication.IS_FORM_EXTERNAL_DEVICE = false;
                                            ((HSAllActivity) activity).createDiskFragment();
                                        } else {
                                            activity.recreate();
                                        }
                                    } else if (HSTaskManagerActivity.isFromTaskManagerActivity) {
                                        // When the flow came from the task manager, finishing this
                                        // activity returns there instead of opening a new screen.
                                        activity.finish();
                                    } else {
                                        jump2AllBrowser(activity);
                                    }
                                    dialogInterface.dismiss();
                                    DialogUtil.unReactiveDialog = null;
                                }
                            });
                    break;
            }
        }
    }

    /**
     * Reloads the device list from preferences into HSApplication.mDeiviceList first, so the
     * HSFileActivity started here receives the current list. FLAG_ACTIVITY_CLEAR_TOP brings an
     * existing HSFileActivity in the task to the front and closes the activities above it; the
     * result arrives with request code 2.
     */
    public static void jump2AllBrowser(Activity activity) {
        HSApplication.mDeiviceList = SharedPreferencesUtil.getDeviceList(activity, "deviceList");
        Intent intent = new Intent(activity, HSFileActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("index", 0);
        intent.putExtra("currentItem", R.string.h100);
        intent.putIntegerArrayListExtra("mDeiviceList", HSApplication.mDeiviceList);

        activity.startActivityForResult(intent, 2);
    }

    /**
     * Runs the reconnect sequence after a network change: post the event, let SADP rescan,
     * schedule message 1001 on the handler after 3000 ms, stop the running easy-connect, connect
     * MQTT on newer firmware, ask the server for the device IP, then restart the remote channel.
     * The same handler is given to every step, so it receives all of their messages.
     */
    public static void h100NetChange(Context context, Handler handler) {
        EventBus.getDefault().post(CHANGE_NETWEORK);
        SadpConnect.getInstance().changeNetwork(context, handler);
        handler.sendEmptyMessageDelayed(1001, 3000L);
        ToolUtils.stopEasyConnRunning();
        // The target contains "_", so isH100NewVersion compares the stored firmware by name and
        // build; MQTT connects only when the firmware is strictly newer than that build and no
        // MQTT connection is already up.
        if (isH100NewVersion(null, "V1.10.0_Build_181212") && !HSMqttManager.getInstance().isMqttConnect()) {
            HSMqttManager.getInstance().connect(handler);
        }
        // A new ServerUploadManager is made for each call; its IP reply goes to the same handler.
        ServerUploadManager tServerManager = new ServerUploadManager();
        tServerManager.queryIpFromServer(handler);

        // The reconnect channel follows the device's stored connection type: "o" uses Zenvivio, and
        // anything else uses TUTK.
        if (isZenviVioSupport()) {
            KLog.e("lvjinhui", "Orbweb重连开始");
            ZenvivioConnect.getInstance().changeNetWork(context, handler);
        } else {
            KLog.e("lvjinhui", "tutk重连开始");
            TutkConnect.getInstance().searchDeviceByTutk(handler);
        }
    }


    /**
     * Returns false when there is no active network at all, and also when the active one is mobile
     * or any type other than Wi-Fi.
     */
    public static boolean isWifiConnnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isIP(String addr) {
        if (addr.length() < 7 || addr.length() > 15 || "".equals(addr)) {
            return false;
        }
        /**
         * 判断IP格式和范围
         */
        String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
        // The regex gives the first octet 1 to 255 and the others 0 to 255, with no leading zeros.
        // Matching uses find(), so a match anywhere in the string is enough.
        Pattern pat = Pattern.compile(rexp);
        Matcher mat = pat.matcher(addr);
        return mat.find();
    }

    /**
     * Maps the disk type to a localized label. For "disk_a" with nickname "Photos" the result is
     * the disk1 string followed by "(Photos)". With no nickname the marked name is used instead,
     * and with neither nothing is added. "sd" and "share" never get a suffix. An unknown type
     * returns null.
     */
    public static String getHDiskName(Context mContext, DiskBean disk) {
        String tHDiskName = null;
        String disk_name = disk.getDisk_type();
        String disk_marked_name = disk.getDisk_name();
        String disk_nickName = disk.getDisk_nickname();
        if (disk_name.equals("disk_a")) {//内置硬盘1
            tHDiskName = mContext.getString(R.string.disk1);
        } else if (disk_name.equals("disk_b")) {//内置硬盘2
            tHDiskName = mContext.getString(R.string.disk2);
        } else if (disk_name.equals("sd")) {//SD卡
            tHDiskName = mContext.getString(R.string.sd_card);
        } else if (disk_name.equals("udisk_a")) {//外接USB1
            tHDiskName = mContext.getString(R.string.usb_2);
        } else if (disk_name.equals("udisk_b")) {//外接USB2
            tHDiskName = mContext.getString(R.string.usb_3);
        } else if (disk_name.equals("share")) {//分享空间
            tHDiskName = mContext.getString(R.string.share_space);
        }

        // The suffix is added only for the two internal disks and the two USB slots, whose type
        // always set a label above, so the concatenation never starts from null.
        if (disk_name.equals("disk_a") || disk_name.equals("disk_b")
                || disk_name.equals("udisk_a") || disk_name.equals("udisk_b")) {// 磁盘
            if (ToolUtils.isEmpty(disk_nickName)) {
                if (!ToolUtils.isEmpty(disk_marked_name)) {
                    tHDiskName += "(" + disk_marked_name + ")";
                }
            } else {
                tHDiskName += "(" + disk_nickName + ")";
            }
        }
        return tHDiskName;
    }

    /**
     * Needs both the cached token and the saved HTTP gateway; without either one no request is
     * sent. Uses version 1.0 of the config path with action get_sys_info.
     */
    public static void getH100FirmareVersion() {
        String tH100IPS = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String tH100TokenS = ToolUtils.getH100Token();
        if (ToolUtils.isEmpty(tH100TokenS)) {
            return;//token值未获取到，不请求
        }
        if (TextUtils.isEmpty(tH100IPS)) {
            return;//设备ip未获得,请勿请求
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_token", tH100TokenS);
        params.put("action", "get_sys_info");
        HSH100OKHttp.getInstance().get(tH100IPS + "/rest/1.0/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("cym onSuccess: ", response.toString());
                try {
                    // getString throws JSONException when "version" is absent, which skips the
                    // versionID and rcode steps below as well.
                    String tH100V = response.getString("version");
                    int tMemsize = response.has("mem_size") ? response.getInt("mem_size") : 0;
                    // The version is saved only when it contains "_" (name_Build_code form), the
                    // shape isH100NewVersionByBuild and isSupportVersionByBuild need. A missing
                    // mem_size is saved as 0, which fails the 1024 test of the CDN checks.
                    if (tH100V != null && tH100V.contains("_")) {
                        HSDeviceBean tH100Device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
                        if (tH100Device != null) {
                            tH100Device.setFirmwareVersion(tH100V);
                            tH100Device.setMemSize(tMemsize);
                            HSDeviceInfo.updateDevice(tH100Device);
                        }
                    }
                    String versionID = response.getString("versionID");
                    if (versionID != null) {
                        // The key is prefixed with the current serial, so each device keeps its
                        // own versionID.
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), HSDeviceInfo.CURRENT_SN + "versionID", versionID);
                    }

                    String rcode = response.getString("rcode");
                    if (!TextUtils.isEmpty(rcode)) {
                        // Unlike versionID, rcode goes under the fixed key "h100rn", so the last
                        // device queried overwrites it.
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "h100rn", rcode);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                KLog.e("cym onFailure: ", statusCode + " " + responseString);
            }
        });

    }

    /**
     * Fetches the capability reply for the device with the given serial and stores its Wi-Fi
     * support and connection type; an empty serial sends nothing. The request still goes to the
     * saved gateway with the cached token, whatever the serial.
     */
    public static void getH100ModuleVersion(final String sn) {
        if (TextUtils.isEmpty(sn))
            return;
        String tH100IPS = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String tH100TokenS = ToolUtils.getH100Token();
        if (ToolUtils.isEmpty(tH100TokenS)) {
            return;//token值未获取到，不请求
        }
        if (TextUtils.isEmpty(tH100IPS)) {
            return;//设备ip未获得,请勿请求
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_token", tH100TokenS);
        params.put("action", "get_cap_info");
        HSH100OKHttp.getInstance().get(tH100IPS + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("cym getH100ModuleVersion: ", response.toString());
                try {
                    HSDeviceBean mDevice = HSDeviceInfo.getDevice(sn);

                    // Only code 0 updates anything. Any other code leaves the device and the
                    // preferences unchanged, and onSuccess sets no tutkVersion.
                    int code = response.getInt("code");
                    if (code == 0) {//表明支持该功能
                        String rconn_type = "";
                        // Defaults when the reply omits the keys: tutk_ver is "1.0", and Wi-Fi
                        // counts as supported unless "wifi" is present and equals 0.
                        String tutk_ver = "1.0";
                        if (response.has("tutk_ver")) {
                            tutk_ver = response.getString("tutk_ver");
                        }
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isWifiSupport", true);
                        mDevice.setWifi("y");
                        if (response.has("wifi")) {
                            int code2 = response.getInt("wifi");
                            if (code2 == 0) {
                                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isWifiSupport", false);
                                mDevice.setWifi("n");
                            }
                        }

                        //对应设备的通信类型,tutk:t、zenvivio:o
                        if (response.has("rconn_type")) {
                            rconn_type = (String) response.get("rconn_type");
                            // Only "ZENVIVIO" selects Zenvivio. Any other value, or a missing key,
                            // stores "t" for TUTK. These preference flags are only ever set to
                            // true here, never cleared.
                            if (ZENVIVIO.equals(rconn_type)) {//表明支持Orbweb
                                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isZenviVioSupport", true);
                                mDevice.setRct("o");
                            } else {//表明仅支持Tutk
                                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isTutkSupport", true);
                                mDevice.setRct("t");
                            }
                        } else {
                            SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "isTutkSupport", true);
                            mDevice.setRct("t");
                        }
                        // Saved after the channel choice, together with the device update below,
                        // so both reflect the same reply.
                        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "tutkVersion", tutk_ver);
                        HSDeviceInfo.updateDevice(mDevice);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                KLog.e("cym onFailure: ", statusCode + " " + responseString);

                // A failed request falls back to TUTK version "1.0", the same value used when the
                // reply lacks tutk_ver.
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "tutkVersion", "1.0");
            }

        });
    }

    /**
     * Cancels every queued and running call of the client made by the last getH100PicPro; before
     * the first call there is no client and nothing happens. OkHttp reports a call cancelled
     * before its response through onFailure, which sends the failure message.
     */
    public static void stopLongConnect() {
        if (okHttpClient != null) {
            okHttpClient.dispatcher().cancelAll();
        }
    }

    /**
     * Opens a long-lived progress stream for thumbnail conversion and feeds each frame to handler
     * as a GETPICPRO message. Nothing is sent when the gateway is empty; the token is not checked
     * and goes into the query as is.
     */
    public static void getH100PicPro(final Context context, final Handler handler) {

        String tWifiGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String accessToken = ToolUtils.getH100Token(); // 获取放在缓存的token值
        if (tWifiGateWay != null && tWifiGateWay.length() > 0) {
            // 创建一个OkHttpClient
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(0, TimeUnit.MILLISECONDS)
                    .readTimeout(15 * 1000, TimeUnit.MILLISECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(tWifiGateWay + "/rest/1.1/file?access_token=" + accessToken + "&action=get_thumb_convert_process")
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    KLog.e("cym onResponse", "code: " + response.code());
                    // The response body is read as a stream until a frame with "b" = 0 sets isEnd
                    // or the stream ends.
                    // exhausted() blocks until bytes arrive or the stream ends, and readUtf8 then
                    // drains everything buffered.
                    BufferedSource source = response.body().source();
                    // Cleared before reading so a previous stream that ended with b = 0 does not
                    // stop this one at once.
                    isEnd = false;
                    while (!isEnd) {
                        if (source.exhausted()) {
                            break;
                        }
                        Buffer buffer = source.buffer();
                        if (buffer == null || buffer.size() <= 0) {
                            continue;
                        }
                        // A chunk may hold several frames or part of one. Pieces of a frame split
                        // across two chunks are not joined again; spliteToJson drops any piece
                        // that does not form a whole {...} frame.
                        String result = buffer.readUtf8();
                        spliteToJson(result, context, handler, "H100");
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    KLog.e("cym7", e.toString());
                    if (handler != null) {
                        // A failed request reports arg1 -1 and obj 0, so receivers must tell it
                        // apart from a frame whose b is 0 (arg1 0, obj -1).
                        Message msg = Message.obtain();
                        msg.what = GETPICPRO;
                        msg.arg1 = -1;
                        msg.obj = 0;
                        handler.sendMessage(msg);
                    }
                }
            });
        }
    }

    /**
     * Cuts a chunk into JSON frames at each boundary and parses each whole one. Example:
     * "--myboundary{"b":1,"sc":4,"cc":1}--myboundary{"b":0}" has two boundaries; the second starts
     * at index 33, so the text from 12 to 33 is parsed and the rest recurses as a chunk with one
     * boundary, whose "{"b":0}" is parsed too. Recursion depth grows with the number of frames in
     * one chunk.
     */
    private static void spliteToJson(String result, Context context, Handler handler, String from) {
        int numbers = stringNumbers(result, boundary);
        // With no boundary the chunk is used only when it is one complete object starting with '{'
        // and ending with '}'; otherwise it is logged and dropped.
        if (numbers == 0) { //只有一个{},拿到开头和结尾的字符，其中一个不为{}的话证明有一部分没有获取到
            String END = String.valueOf(result.charAt(result.length() - 1));
            if (result.startsWith(STR_BRACKETL) && END.equals(STR_BRACKETR)) {
                parseJsonToBean(result, context, handler, from);
            } else {
                KLog.e("jwfspliteToJson", "numbers: " + numbers + " result: " + result);
            }
        } else { //不止一个{},--myboundary有几个这个错误的数据就是几个
            // A chunk with boundaries but without both brackets is dropped without a log.
            if (result.contains(STR_BRACKETL) && result.contains(STR_BRACKETR)) {//可能存在一个--myboundary,可能存在{},可能都存在
                if (result.startsWith(boundary)) {//以--myboundary为开头
                    if (numbers == 1) { //只有一个--myboundary
                        String END = String.valueOf(result.charAt(result.length() - 1));
                        // With a single leading boundary the frame is everything from the first
                        // '{' to the end, kept only when the chunk ends with '}'.
                        if (END.equals(STR_BRACKETR)) {
                            String json = result.substring(result.indexOf(STR_BRACKETL), result.length());
                            parseJsonToBean(json, context, handler, from);
                        }
                    } else { //有两个或两个以上--myboundary
                        // The boundary holds no regex metacharacters, so findIndex matches it
                        // literally and returns where the second boundary starts.
                        int tIndex2 = findIndex(result, boundary, 2);
                        String json = result.substring(result.indexOf(STR_BRACKETL), tIndex2);
                        String end = String.valueOf(json.charAt(json.length() - 1));
                        if (end.equals(STR_BRACKETR)) {
                            parseJsonToBean(json, context, handler, from);
                        }
                        String rest = result.substring(tIndex2, result.length());
                        spliteToJson(rest, context, handler, from);
                    }
                } else if (result.startsWith(STR_BRACKETL)) {//以{为开头,--myboundary在中间
                    // A chunk that starts with '{' ends its first frame at the first boundary.
                    // Parsing then restarts at the first '{' after that boundary, and a tail with
                    // no '{' is dropped.
                    String json = result.substring(0, result.indexOf(boundary));
                    String end = String.valueOf(json.charAt(json.length() - 1));
                    if (end.equals(STR_BRACKETR)) {
                        parseJsonToBean(json, context, handler, from);
                    }
                    String rest = result.substring(result.indexOf(boundary), result.length());
                    if (rest.contains(STR_BRACKETL)) {
                        String startStr = rest.substring(rest.indexOf(STR_BRACKETL), rest.length());
                        spliteToJson(startStr, context, handler, from);
                    }
                } else {
                    // Leading text that is neither boundary nor '{' (the end of a frame cut in the
                    // last chunk) is skipped up to whichever of them comes first.
                    spliteToJson(result.substring(Math.min(result.indexOf(STR_BRACKETL), result.indexOf(boundary))), context, handler, from);
                }
            }
        }
    }

    /**
     * 计算目标字符串中子字符串出现的次数
     *
     * @param string
     * @param stringSplit
     * @return
     */
    private static int stringNumbers(String string, String stringSplit) {
        // Counts non-overlapping occurrences by cutting the string just after each one;
        // "--myboundary{}--myboundary{}" gives 2.
        int length = string.length();
        int number = 0;
        while (length >= 0) {
            if (string.indexOf(stringSplit) >= 0) {
                number++;
                length = length - (string.indexOf(stringSplit) + stringSplit.length());
                string = string.substring(string.indexOf(stringSplit) + stringSplit.length());
            } else {
                break;
            }
        }
        return number;
    }

    /**
     * 返回第count次匹配的起始位置，没有则返回0
     */
    public static int findIndex(String str, String regex, int count) {
        // The second argument is compiled as a regex. Example: findIndex("a-b-c", "-", 2) is 3. A
        // result of 0 means either fewer than count matches or a count-th match at index 0.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        int index = 0;
        int tempCount = 0;
        while (matcher.find()) {
            tempCount = tempCount + 1;
            if (count == tempCount) {
                index = matcher.start();
                break;
            }
        }
        return index;
    }


    /**
     * Frames without "b" are ignored. b = 0 ends the stream with progress -1; b = 1 sends the
     * percent of cc over sc; any other b sends -1. The message carries b in arg1 and the progress
     * as an Integer in obj.
     */
    private static void parseJsonToBean(String json, Context con, Handler handler, String from) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("b")) {
                int state = (int) jsonObject.get("b");
                int ccprogress = 100;
                if (state == 0) {
                    isEnd = true;
                    ccprogress = -1;
                } else if (state == 1) {
                    int sc = (int) jsonObject.get("sc");
                    int cc = (int) jsonObject.get("cc");
                    // Example: sc = 3, cc = 1 gives round(33.33) = 33. A result over 100 keeps the
                    // starting value 100. With sc = 0, cc > 0 divides to Infinity, which rounds to
                    // Integer.MAX_VALUE and also gives 100, while cc = 0 gives NaN, which rounds
                    // to 0.
                    int round = Math.round((cc / (float) (sc)) * 100f);
                    if (round < 0) {
                        ccprogress = 0;
                    } else if (round <= 100) {
                        ccprogress = round;
                    }

                } else {
                    ccprogress = -1;
                }
                Message msg = Message.obtain();
                msg.what = GETPICPRO;
                msg.arg1 = state;
                msg.obj = ccprogress;
                handler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A target starting with "0x" or "0X" goes to UpdateUtil.cmpByVersionCode; any other target is
     * compared by name and build with the current device's stored firmware. An empty target is
     * never newer.
     */
    public static boolean isH100NewVersion(Context con, String TargetVersion) {
        if (TextUtils.isEmpty(TargetVersion)) {
            return false;
        }
        if (TargetVersion.startsWith("0x") || TargetVersion.startsWith("0X")) {
            return UpdateUtil.cmpByVersionCode(TargetVersion);
        }
        return isH100NewVersionByBuild(TargetVersion);
    }

    /**
     * Splits both versions into the text before the first "_" and after the last one;
     * "V1.10.0_Build_181212" becomes "V1.10.0" and "181212". With no stored device, or a stored
     * version without "_", the result is false.
     */
    private static boolean isH100NewVersionByBuild(String TargetVersion) {
        String localVersion = null;
        HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (device != null) {
            localVersion = device.getFirmwareVersion();
        }
        boolean isNewVersion = false;
        if (localVersion != null && localVersion.contains("_")) {
            String localVersionName = localVersion.substring(0, localVersion.indexOf("_"));
            String localVersionCode = localVersion.substring(localVersion.lastIndexOf("_") + 1, localVersion.length());

            String TargetVersionName = TargetVersion.substring(0, TargetVersion.indexOf("_"));
            String TargetVersionCode = TargetVersion.substring(TargetVersion.lastIndexOf("_") + 1, TargetVersion.length());
            try {
                int nameOrder = HSH100Util.compareVersion(localVersionName, TargetVersionName);
                // The build parts are compared as strings, not numbers, so "9" sorts after "10".
                int buildOrder = localVersionCode.compareTo(TargetVersionCode);
                // True only when one part is strictly higher and the other is not lower; equal
                // versions are not newer. Example: local "V1.12.0_Build_190101" against
                // "V1.10.0_Build_181212" gives name order positive ("12" beats "10") and build
                // order positive, so true. A higher name with a lower build gives false.
                if ((nameOrder > 0 && buildOrder >= 0) || (buildOrder > 0 && nameOrder >= 0)) {
                    isNewVersion = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isNewVersion;
    }

    /**
     * Same dispatch as isH100NewVersion, but the build path accepts an equal version.
     */
    public static boolean isSupportVersion(Context con, String targetVersion) {
        if (TextUtils.isEmpty(targetVersion)) {
            return false;
        }
        if (targetVersion.startsWith("0x") || targetVersion.startsWith("0X")) {
            return UpdateUtil.cmpByVersionCode(targetVersion);
        }
        return isSupportVersionByBuild(targetVersion);
    }

    /**
     * Compares only the name part of the stored firmware with the whole target. Example: stored
     * "V1.20.0_Build_C6U" against "V1.20.0" gives 0, which counts as supported.
     */
    private static boolean isSupportVersionByBuild(String targetVersion) {
        boolean isSupportVersion = false;
        HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (device != null) {
            String localVersion = device.getFirmwareVersion();
            if (localVersion != null && localVersion.contains("_")) {
                String localVersionName = localVersion.substring(0, localVersion.indexOf("_"));

                try {
                    int local = HSH100Util.compareVersion(localVersionName, targetVersion);
                    if (local >= 0) {
                        isSupportVersion = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isSupportVersion;
    }

    /**
     * Takes the local version from the caller and splits it at "_", or at spaces when there is no
     * "_"; "1.18.0 Build Y1U 1.2" becomes "1.18.0" and "1.2". A target without "_" keeps an empty
     * build part. The name comparison here is done by HSW100Util.compareVersion.
     */
    public static boolean isSupportVersion(String localVersion, String targetVersion) {
        if (TextUtils.isEmpty(localVersion)) {
            return false;
        }
        String localVersionName = localVersion;
        String localVersionCode = "";
        String targetVersionName = targetVersion;
        String targetVersionCode = "";
        if (localVersion != null && localVersion.contains("_")) {//本机版本号1.16.0_Build_190403、1.18.0 Build Y1U 1.2
            localVersionName = localVersion.substring(0, localVersion.indexOf("_"));
            localVersionCode = localVersion.substring(localVersion.lastIndexOf("_") + 1, localVersion.length());
        } else if (localVersion != null && localVersion.contains(" ")) {
            localVersionName = localVersion.substring(0, localVersion.indexOf(" "));
            localVersionCode = localVersion.substring(localVersion.lastIndexOf(" ") + 1, localVersion.length());
        }

        if (targetVersion.contains("_")) {//传入的版本号V1.20.0_Build_C6U
            targetVersionName = targetVersion.substring(0, targetVersion.indexOf("_"));
            targetVersionCode = targetVersion.substring(targetVersion.lastIndexOf("_") + 1, targetVersion.length());
        }

        boolean isSupportVersion = false;

        try {
            int nameOrder = HSW100Util.compareVersion(localVersionName, targetVersionName);
            // With an empty target build, any non-empty local build compares above it. So for
            // "V1.23.0_Build_190403" against "V1.23.0" the build order is positive, and the
            // version passes as soon as the name order is not negative.
            int buildOrder = localVersionCode.compareTo(targetVersionCode);
            if ((nameOrder > 0 && buildOrder >= 0) || (buildOrder > 0 && nameOrder >= 0)) {
                isSupportVersion = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSupportVersion;
    }

    /**
     * 判断版本
     *
     * @param v1
     * @param v2
     * @return v1 > v2 返回正数
     * v1 == v2 return 0
     * v1 < v2 返回负数
     * @throws Exception
     */
    public static int compareVersion(String v1, String v2) throws Exception {
        // Splits both versions on dots and compares segment by segment, first by length and then
        // by text. For digit segments without leading zeros this is numeric order: "1.10" beats
        // "1.9" because "10" is longer than "9". Only the sign of the result matters. Either
        // argument null throws.
        if (v1 == null || v2 == null) {
            throw new Exception("compareVersion error:illegal params.");
        }

        String[] versionArr1 = v1.split("\\.");
        String[] versionArr2 = v2.split("\\.");

        int index = 0;
        int minLen = Math.min(versionArr1.length, versionArr2.length);
        int diff = 0;

        // The assignments inside the loop condition keep the first non-zero difference, the length
        // difference taking precedence, and stop the loop there.
        while (index < minLen
                && (diff = versionArr1[index].length() - versionArr2[index].length()) == 0
                && (diff = versionArr1[index].compareTo(versionArr2[index])) == 0) {
            index++;
        }
        // When all shared segments are equal the longer version wins, so "1.2.0" against "1.2"
        // returns 1.
        diff = (diff != 0) ? diff : versionArr1.length - versionArr2.length;

        return diff;
    }

    public static void H100UseEZOpenSDK() {
        // The model saved in preferences is only a fallback; a stored current device overrides it,
        // even when that device's model is empty.
        String tModel = (String) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "h100model", "");
        HSDeviceBean device = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (device != null) {
            tModel = device.getModel();
        }
        KLog.e("h100型号：" + tModel);
        if (!TextUtils.isEmpty(tModel)) {
            KLog.e("设备型号最后一位：" + tModel.substring(tModel.length() - 1));
            // A model ending in "I" sets up the international SDK: EZOpenSDK and EZGlobalSDK are
            // both initialised, the API and auth endpoints are switched, the area is looked up and
            // isEZOpenSDKUseAbroad is set to true.
            if (tModel.substring(tModel.length() - 1).equals("I")) {
                //国际版
                EZOpenSDK.initLib(HSApplication.getInstance(), "YOUR_EZVIZ_GLOBAL_APP_KEY");
                EZOpenSDK.API_URL = "https://open.ezvizlife.com";
                EZOpenSDK.WEB_URL = "https://openauth.ezvizlife.com";

                //EZOpenSDK全球版SDK
                EZGlobalSDK.initLib(HSApplication.getInstance(), "YOUR_EZVIZ_GLOBAL_APP_KEY");

                //判断使用萤石云分区
                HSEZCloudUtil.getEZAreaId();

                HSApplication.isEZOpenSDKUseAbroad = true;//使用国际版萤石云
            } else {
                //国内版
                EZOpenSDK.initLib(HSApplication.getInstance(), "YOUR_EZVIZ_APP_KEY");
                EZOpenSDK.API_URL = "https://open.ys7.com";
                EZOpenSDK.WEB_URL = "https://auth.ys7.com";
                HSApplication.isEZOpenSDKUseAbroad = false;
            }
        } else {//默认使用国内版
            //国内版
            EZOpenSDK.initLib(HSApplication.getInstance(), "YOUR_EZVIZ_APP_KEY");
            EZOpenSDK.API_URL = "https://open.ys7.com";
            EZOpenSDK.WEB_URL = "https://auth.ys7.com";
            HSApplication.isEZOpenSDKUseAbroad = false;
        }
    }

    public static boolean isChinaModel() {
        // True only when ZenvivioConnect.isInternal holds 0; any other value counts as not a China
        // model.
        return ZenvivioConnect.isInternal == 0;
    }


    /**
     * 获取当前设备的连接类型
     *
     * @return
     */
    public static boolean isZenviVioSupport() {
        // A device being added, if it already has a serial, takes precedence over the current
        // device, so the channel check follows the new device during the add flow. Only rct "o"
        // gives true, and no device gives false.
        HSDeviceBean tDevice;
        if (HSDeviceInfo.ADDING_DEVICE != null && !TextUtils.isEmpty(HSDeviceInfo.ADDING_DEVICE.getSn())) {
            tDevice = HSDeviceInfo.ADDING_DEVICE;
        } else {
            tDevice = HSDeviceInfo.getCurrentDevice();
        }

        if (tDevice != null && "o".equals(tDevice.getRct())) {
            return true;
        }
        return false;
    }

    /**
     * Unlike isZenviVioSupport, the current device here is looked up in HSDeviceManager by
     * CURRENT_SN rather than through HSDeviceInfo.getCurrentDevice.
     */
    public static boolean isTUTKSupport() {
        HSDeviceBean tDevice;
        if (HSDeviceInfo.ADDING_DEVICE != null && !TextUtils.isEmpty(HSDeviceInfo.ADDING_DEVICE.getSn())) {
            tDevice = HSDeviceInfo.ADDING_DEVICE;
        } else {
            tDevice = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        }

        // Any connection type other than "o", including null, counts as TUTK. With no device at
        // all, both this and isZenviVioSupport return false.
        if (tDevice != null && !"o".equals(tDevice.getRct())) {
            return true;
        }
        return false;
    }

    public static boolean isWifiSupport() {
        // Defaults to true until getH100ModuleVersion has stored a value, so Wi-Fi counts as
        // supported before any capability reply.
        return (boolean) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "isWifiSupport", true);
    }

    /**
     * Maps each listed filter to a fixed code from 0 to 7; any other filter, or null, returns 0,
     * the same code as H_PICTURE.
     */
    public static int getType(HSFileManager.FileTypeFilter filter) {
        if (filter == HSFileManager.FileTypeFilter.H_PICTURE) {
            return 0;
        } else if (filter == HSFileManager.FileTypeFilter.H_VIDEO) {
            return 1;
        } else if (filter == HSFileManager.FileTypeFilter.H_MUSIC) {
            return 2;
        } else if (filter == HSFileManager.FileTypeFilter.H_DOCUMENT) {
            return 3;
        } else if (filter == HSFileManager.FileTypeFilter.H_IQIYI) {
            return 4;
        } else if (filter == HSFileManager.FileTypeFilter.H_ALBUM) {
            return 5;
        } else if (filter == HSFileManager.FileTypeFilter.BABY_ALBUM) {
            return 6;
        } else if (filter == HSFileManager.FileTypeFilter.FILTERED_VIDEO) {
            return 7;
        }
        return 0;//default;
    }

    /**
     * 设备是否有外网访问
     */
    public static synchronized void checkOutVisit(Context context) {
        // Asks the device for its external access settings with action get_access_method; without
        // a token or saved gateway nothing is sent and isOutVisit keeps its value.
        String tH100TokenS = ToolUtils.getH100Token();
        String tH100IPS = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(tH100TokenS) || ToolUtils.isEmpty(tH100IPS)) {
            return;
        }
        KLog.d("Orbwebljh", "请求外部访问接口");
        Map<String, String> params = new HashMap<>();
        params.put("access_token", tH100TokenS);
        params.put("action", "get_access_method");
        try {
            HSH100OKHttp.getInstance().get(context, tH100IPS + "/rest/1.1/config", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        // A reply without pub_reaccess_switch changes nothing, not even
                        // isOutVisit.
                        if (response.has("pub_reaccess_switch")) {
                            int result = response.getInt("pub_reaccess_switch");
                            if (result == 1) {//有外网渠道
                                // getString throws when any of the three keys is missing, which
                                // skips the whole gateway update.
                                String pub_reaccess_addr = response.getString("pub_reaccess_addr");
                                String port_map_http = response.getString("port_map_http");
                                String port_map_https = response.getString("port_map_https");
                                if (ToolUtils.isEmpty(pub_reaccess_addr)) {
                                    return;
                                }
                                // An empty or "0" HTTP port means no external HTTP mapping.
                                // Otherwise the saved HTTP gateway is replaced, so every later
                                // request in this class goes to the external address. Port "80" is
                                // left out of the address, and port "8080" is appended as ":8080".
                                if (!ToolUtils.isEmpty(port_map_http) && !"0".equals(port_map_http)) {
                                    isOutVisit = true;
                                    if ("80".equals(port_map_http)) {
                                        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, "http:" + pub_reaccess_addr);
                                    } else {//包含端口号
                                        HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTP, "http:" + pub_reaccess_addr + ":" + port_map_http);
                                    }

                                }

                                // The HTTPS gateway always carries its port, and setting it does
                                // not change isOutVisit.
                                if (!ToolUtils.isEmpty(port_map_https) && !"0".equals(port_map_https)) {
                                    HSDeviceManager.getInstance().setSaveGateway(HSDeviceManager.SaveGatewayType.HTTPS, "https:" + pub_reaccess_addr + ":" + port_map_https);
                                }
                            } else {//没有支持外网渠道
                                isOutVisit = false;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseString) {
                    KLog.d("checkOutVisit", responseString);
                }
            });
        } catch (RuntimeException tRuntimeException) {
            tRuntimeException.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends an analytics event for the device's current interface: 1 is "Cable" and 2 is "WiFi".
     * Any other value, a non-zero code, or a missing token or gateway sends nothing.
     */
    public static void getH100ConnInterface() {
        String tIP = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String accessToken = ToolUtils.getH100Token(); // 获取放在缓存的token值

        if (ToolUtils.isEmpty(accessToken) || ToolUtils.isEmpty(tIP)) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("action", "get_conn_intf");

        HSH100OKHttp.getInstance().get(tIP + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("xy10", "getH100ConnInterface onSuccess response:" + response.toString());
                try {
                    int mcode = response.getInt("code");
                    if (mcode == 0) {
                        int mResult = response.getInt("interface");// 设备当前连接接口: 1 --> 有线、2 --> 无线
                        if (mResult == 1) {
                            UmAppUtil.onEventHConnIntf("Cable");
                        } else if (mResult == 2) {
                            UmAppUtil.onEventHConnIntf("WiFi");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                KLog.e("xy10", "getH100ConnInterface statusCode:" + statusCode);
            }
        });

    }

    /**
     * Asks the device to produce its log for the feedback check id; the reply is only logged. Only
     * the gateway is checked, so an empty token is still sent.
     */
    public static void getH100Log(HSFeedbackBean bean) {
        String tIP = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (ToolUtils.isEmpty(tIP)) return;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", ToolUtils.getH100Token());
        params.put("action", "get_yunlog");
        params.put("checkid", bean.getCheckId());
        HSH100OKHttp.getInstance().get(tIP + "/rest/1.1/config", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.e("HSH100Util", response.toString());
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                KLog.e("HSH100Util", responseString);
            }
        });
    }

    /**
     * 清除当前设备的个人信息和数据库相关信息
     */
    public static void deleteNowDevice(Activity activity) {
        // The event goes out before any data is removed, so subscribers still see the device's
        // state when they react.
        EventBus.getDefault().post("h100Deleted");

        SharedPreferencesUtil.clearAllH100Data(activity);

        SP.deviceClear();

        HSApplication.hasBackupAlbumH100Task = false;
        if (HSApplication.hasBackupAlbumH100Task) {
            HSApplication.hasBackupAlbumH100Task = false;
        }
        SharedPreferencesUtil.clearH100TaskFragmentTag(activity, "show_task_fragent");

        //删除微信备份TAG
        SharedPreferencesUtil.clearH100TaskFragmentTag(activity, "wechat_backup_key");
        //关闭定时线程
        WechatBackupDataManager.getInstance().cancelTaskThread();

        SharedPreferencesUtil.deleteDeviceList(activity, "deviceList", R.string.h100);
        // These deletions are keyed by HSDeviceInfo.CURRENT_SN, so it must still name the removed
        // device when they run.
        HSFrameLocalDao.getInstance().deleteDevice(HSDeviceInfo.CURRENT_SN);
        HSCategoryLocalDao.getInstance().deleteDevice(HSDeviceInfo.CURRENT_SN);
        // Transfer tasks are keyed by the persistent "currentSN" value instead. Uploads and
        // downloads are cancelled only when that value is set.
        if (!TextUtils.isEmpty((String) SharedPreferencesUtil.getPersistentData(activity, "currentSN", ""))) {
            HSTransferTaskDao.getInstance().deleteTaskByDeviceSN((String) SharedPreferencesUtil.getPersistentData(activity, "currentSN", ""));
            HSOkHttp.getInstance().cancelUpload();
            HSOkHttp.getInstance().cancelDownload();
        }
        VideoRecordHelper.deleteAll(activity);
        //清除上一个H100保存的两个状态值
        H100EventSharedPreferencesUtil.clearAll(activity);
        //关闭H100tutk连接
        H100AllEventDetector.disconnect();
        //删除在线解压任务
        DecompressManager.getInstance().cancelZipConnect();
        //取消重连定时器
        H100AllEventDetector.cancelReconnectTimer();
        //清空临时上传文件夹
        File tempDir = new File(Environment.getExternalStorageDirectory() + "/histor/.tempUploadFile/");
        // Only the files directly inside the temporary upload folder are deleted; the folder is
        // then removed and made again, so it exists empty afterwards.
        if (tempDir.exists()) {
            File[] cachedFiles = tempDir.listFiles();
            if (cachedFiles != null) {
                for (File cachedFile : cachedFiles) {
                    cachedFile.delete();
                }
            }
            tempDir.delete();
            tempDir.mkdirs();
        }
        //重置当前连接通道
        ZenvivioConnect.getInstance().connectType = -1;
        HSApplication.CONNECT_MODE = null;
        //删除上一次H100设备上的选择上传的目的路径
        HSApplication.CHOOSE_DEFALUT_UPLOAD_PATH = "";
        HSApplication.DEFALUT_UPLOAD_PATH = "";
        HSApplication.CHOOSE_H100_DEFALUT_UPLOAD_PATH = "";//用于保存用户是否选择了上传目的路径
        HSApplication.isUpdateDialogShow = false;
        // The H101 test is separate from the H90 test, so for any device that is not H101 the H100
        // internal tasks are deleted, even after the H90 ones.
        if (StringDeviceUitl.isH90Device()) {
            HSInternalTaskDao.getInstance().deleteDevice(activity.getString(R.string.device_h90));
        }
        if (StringDeviceUitl.isH101Device()) {
            HSInternalTaskDao.getInstance().deleteDevice(activity.getString(R.string.device_h101));
        } else {
            HSInternalTaskDao.getInstance().deleteDevice(activity.getString(R.string.h100));
        }
        HSHBackupDao.getInstance().delete();

        // The plugin rows of this serial are deleted before the repository is restored to its
        // defaults.
        HSPluginsLocalDataSource.getInstance().deleteAllPlugins(HSDeviceInfo.CURRENT_SN);
        HSPluginsRepository.getInstance(
                HSPluginsRemoteDataSource.getInstance(activity.getApplicationContext()), HSPluginsLocalDataSource.getInstance())
                .recoverDefault();

        HSFileFinderManager tFinderManager = HSFileFinderManager.getInstance();
        tFinderManager.recoverDefault();

        // The device records are dropped only after every step above that reads them.
        HSDeviceInfo.deleteCurrentDevice();
        HSDeviceManager.getInstance().removeDeviceBySn(HSDeviceInfo.CURRENT_SN);
        HSMqttSocketServer.getInstance().clearSockets();
        Toast.makeText(activity, activity.getString(R.string.device_already_delete_success), Toast.LENGTH_SHORT).show();

        // The job scheduler is suspended, not cancelled, and only when one exists.
        if (HSApplication.getJobSchesuler() != null) {
            HSApplication.getJobSchesuler().suspend();
        }

        // Both targets use NEW_TASK and CLEAR_TASK, so the calling activity and its stack are
        // dropped. MainActivity opens when other devices remain, and the no-device screen when
        // none do.
        List<HSDeviceBean> deviceBeanList = HSDeviceManager.getInstance().getDeviceList();
        activity.startActivity(deviceBeanList.size() > 0 ? new Intent(activity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK) : new Intent(activity, HSNoDeviceActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }


    /**
     * 获取网关地址
     *
     * @return
     */
    public static String getWayIpS() {
        // Reads the Wi-Fi DHCP gateway and returns its first three parts in dotted form.
        WifiManager tWifiManager = (WifiManager) HSApplication.mContext.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = tWifiManager.getDhcpInfo();
        String ipStr = long2ip(dhcpInfo.gateway);
        KLog.d("HSH100Util", "网关地址：" + ipStr);
        return ipStr;
    }

    // 只取地址的前三段
    private static String long2ip(long ip) {
        // Takes the low three bytes, lowest first. For 0x0101A8C0 that is 0xC0 = 192, then 0xA8 =
        // 168, then 0x01 = 1, giving "192.168.1"; the top byte is dropped.
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf((int) (ip & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 8) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 16) & 0xff)));
        return sb.toString();
    }

    public static boolean isSupportCDNDevice() {
        HSDeviceBean bean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (bean != null) {
            // True for a model containing "H100" whose stored memory is at least 1024, or for any
            // model containing "H101" whatever its memory. Memory comes from mem_size and is 0
            // when the reply lacked it.
            if ((bean.getModel().contains("H100") && bean.getMemSize() >= 1024) || bean.getModel().contains("H101")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSupportCDNVersion() {
        HSDeviceBean bean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (bean != null) {
            // Uses the string overload, so a stored firmware "V1.23.0_Build_190403" passes on its
            // non-empty build even though the names are equal.
            return isSupportVersion(bean.getFirmwareVersion(), "V1.23.0");
        }
        return false;
    }

    public static boolean isSupportCDN() {
        HSDeviceBean bean = HSDeviceInfo.getDevice(HSDeviceInfo.CURRENT_SN);
        if (bean != null) {
            String tH100Version = bean.getFirmwareVersion();
            //满足1、内存>=1024；2、固件版本>=1.23.0
            if (bean.getMemSize() >= 1024 && isSupportVersion(tH100Version, "V1.23.0")) {
                return true;
            }
        }
        return false;
    }

    public static void offlineToast(Context context) {
        // Shows one of two toasts: phone offline, or phone online but the device's stored
        // "isOnline" flag false. With both up nothing is shown.
        if (!HSWIFIUtil.isConnectNetwork(context)) {//网络连接错误
            ToastUtil.showShortToast(context.getString(R.string.phone_network_error));
        } else {//网络正常
            boolean isOnline = (boolean) SharedPreferencesUtil.getH100Param(context, "isOnline", false);//设备在线离线状态
            if (!isOnline) {//H100 设备离线状态
                ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.device_connect_fail, -1));
            }
        }
    }

    public static boolean isOffline(Context context) {
        // The context argument is not used; the application context is read instead. Returns false
        // only when the phone has a network and the device's "isOnline" flag, false by default, is
        // true. Every other case shows a toast and returns true.
        if (HSWIFIUtil.isConnectNetwork(HSApplication.getContext())) {// 网络正常
            boolean isOnline = (boolean) SharedPreferencesUtil.getH100Param(HSApplication.getContext(), "isOnline", false);//设备在线离线状态
            if (isOnline) {
                return false;//设备在线返回false
            } else {
                ToastUtil.showShortToast(StringDeviceUitl.getStringByDevice(R.string.save_fail_retry, -1));
            }
        } else {
            ToastUtil.showShortToast(HSApplication.getContext().getString(R.string.phone_network_error));
        }
        return true;//都不满足返回true
    }

    /**
     * 接口返回失败，需要对应处理
     */
    public static void responseFailureProc(Context context, int retcode) {

    }

}
