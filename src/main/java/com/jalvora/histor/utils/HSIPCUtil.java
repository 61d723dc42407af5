/*
 * Static helpers that send action requests to the gateway's "/rest/1.1/plug" endpoint to list,
 * bind, name, configure and query IP cameras and DVRs, then report each result to a Handler the
 * caller supplies. Each request method reads the saved HTTP gateway address and the H100 token,
 * returns without doing anything if the address is null or empty, and fills a parameter map with
 * "access_token", an "action" name and that action's fields. The call goes out through
 * HSH100OKHttp as a GET, except the batch bind, which is a POST with a JSON body. A
 * JsonResponseHandler callback turns the reply into a Message: what is one of the request codes
 * declared here, arg1 is the server code or -1 on a transport failure, and obj is the reply text,
 * the whole JSON, a parsed bean, a count or "-1". getIPClist and getIPCBindlist write into one
 * shared static list, and goToDeviceListManageActivity picks which device screen to open.
 */
package com.jalvora.histor.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.bean.ezipc.DVRInfoListBean;
import com.jalvora.histor.bean.ezipc.IPCInfoListBean;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.ezipc.HSIPCListActivity;
import com.jalvora.histor.ui.activities.ezipc.IPCDVRManagementActivity;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关联IPC/DVR设备 相关接口
 */
public class HSIPCUtil {

    /**
     * Private so no instances can be created from outside; everything here is reached through
     * static members.
     */
    private HSIPCUtil() {

    }


    /**
     * These mode values share numbers with the protocol, status, activation and monitoring
     * constants below: IPC, HIK, NORMAL, UNACTIVATED and DYNAMIC_MONITORING_ON are all 0. A number
     * only has meaning together with the field it was read from.
     */
    public static final int DVR = 1;                //IPC mode=1 DVR类型
    public static final int IPC = 0;                //IPC mode=0 ipc类型
    /**
     * The three monitoring-report values are 0, 1 and 2, but not in declaration order: ON is 0,
     * OFF is 1 and "do not report" is 2. setDetectOpts sends its mode as a caller-supplied string
     * and never checks it against these.
     */
    public static final int DYNAMIC_MONITORING_OFF = 1;     //客户端收到关显状态消息后上报关显
    public static final int NO_DYNAMIC_MONITORING = 2;      //客户端收到关显状态消息不上报
    public static final int DYNAMIC_MONITORING_ON = 0;      //客户端收到打开关显状态消息并且没有停留在监显页面 恢复关显设置
    /**
     * Protocol values 0 to 2. relateIPC passes its protocol argument through as a string, so a
     * caller must convert one of these values itself, for example 1 becomes "1".
     */
    public static final int HIK = 0;                //IPC protocol=0 海康协议
    public static final int ONVIF = 1;              //IPC protocol=1 onvif协议
    public static final int RTSP = 2;                //IPC protocol=2 RTSP协议

    /**
     * Device state codes run from 0 to 4. The activation pair below reuses 0 and 1, so a state
     * value and an activation value must not be compared with each other.
     */
    public static final  int NORMAL  = 0;        // 正常
    public static final  int OFFLINE = 1;        // 离线
    public static final  int REBIND  = 2;        // 只解绑, 不清空IPC数据库(需要通过更换ipc接口换回来)
    public static final  int CONNECTING = 3;     // 正在连接
    public static final  int LOCKED    = 4;      // 账号或密码错误导致的锁定
    public static final  int UNACTIVATED    = 0;  // 摄像机未激活
    public static final  int ACTIVATED    = 1;    // 摄像机激活


    /**
     * These are Message.what codes for Handler replies, numbered 111 to 126 without gaps, one per
     * gateway action. One handler can therefore tell every reply apart with a single switch.
     * Overloads of the same action, such as the two setDetectOpts or the three getDVRInfo, share
     * one code.
     */
    public static final int CHANGEIPC = 111;       // 更换IPC
    public static final int RELATEIPC = 112;       // 绑定IPC
    public static final int QUOTAIPC = 113;        // 设置录像模式
    public static final int GETIPCLIST = 114;      // 获取IPC列表
    public static final int ADDIPCVN = 115;        // 绑定海康互联
    public static final int SETIPCDEFPWD = 116;    // 设置默认用户名和密码
    public static final int HADIPCDEFPWD = 117;    // 是否有默认密码
    public static final int SETIPCPWD = 118;       // 设置IPC用户名和密码
    public static final int SETIPCNAME = 119;      // 设置IPC别名
    public static final int BATCHRELATEIPC = 120;  // 批量关联IPC
    public static final int SETDETECTOPTS = 121;   // 设置关显模式
    public static final int GETIPCCAP = 122;       // 获取IPC 个数信息
    public static final int GETIPCDEFPWD = 123;    // 获取默认用户名和密码

    public static final int GETIPCBINDLIST = 124;  // 获取绑定IPC列表
    public static final int SETCHANNELNAME = 125;  // 设置通道别名
    public static final int GETDVRINFO = 126;      // 获取DVR信息

    /**
     * Shared result list written by the success callbacks of getIPClist and getIPCBindlist and
     * sent as Message.obj. The object sent is this list itself, not a copy. When the next list
     * request succeeds it clears whatever list the field then holds, so a receiver that keeps the
     * earlier object sees it emptied.
     */
    private static List<IPCInfoListBean.IPCListBean> infoList = new ArrayList<>();     // H100 IPC设备列表

    /**
     * 更换IPC
     * @param mode  0 重置并绑定, 1 重绑IPC
     * @param data_clr 0 重绑IPC设备，但是不清除数据 1 重绑IPC设备并且清除数据
     */
    public static void changeIPC(Context context, String mode, String data_clr, final Handler handler) {

        // The address and token are read fresh on each call. If the address is null or empty, the
        // method returns without sending a request and the handler is never called.
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String token = ToolUtils.getH100Token();

        Map params = new HashMap();

        // mode and data_clr are forwarded as given, with no checks here; the gateway interprets
        // their meaning.
        if ( url != null && url.length() > 0 ) {         // 网关地址
            params.put("access_token", token);
            params.put("action", "change_ipc");
            params.put("mode", mode);
            params.put("data_clr", data_clr);

            // The request runs asynchronously, so this method returns before there is any result.
            // The handler gets at most one message: none if the reply lacks "code" or the parsing
            // below throws.
            HSH100OKHttp.getInstance().get(context, url + "/rest/1.1/plug", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject obj) {

                    KLog.e("onSuccess: ", statusCode + " " + obj.toString());

                    if (obj.has("code")) {
                        try {
                            // The cast assumes "code" comes back as a JSON integer. If "msg" is
                            // absent, obj.get throws JSONException; the catch below only logs it,
                            // so no message is sent for that reply.
                            int code = (int) obj.get("code");       // 操作返回结果
                            String msg = (String) obj.get("msg");   // 操作返回结果描述
                            // Both branches only log. The caller tells success from failure by
                            // checking arg1 == 0 in its handler.
                            if (code == 0) {
                                KLog.e("changeIPC success: ", code + " " + msg);

                            } else {
                                KLog.e("changeIPC: ", code + " " + msg);

                            }

                            // Message.obtain takes a message from the platform's pool. Here arg1
                            // carries the server code and obj carries the server's msg text.
                            Message message = Message.obtain();
                            message.what = CHANGEIPC;
                            message.arg1 = code;
                            message.obj = msg;
                            // With a null handler the request still runs and its result is only
                            // logged.
                            if (handler != null) {
                                handler.sendMessage(message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, String msg) {
                    KLog.e("onFailure: ", statusCode + " " + msg);

                    // A transport failure reports arg1 -1 and the string "-1" instead of the
                    // server msg. A handler must check arg1 before it treats obj as the success
                    // type.
                    Message message = Message.obtain();
                    message.what = CHANGEIPC;
                    message.arg1 = -1;
                    message.obj = "-1";
                    if (handler != null) {
                        handler.sendMessage(message);
                    }

                }
            });

        }
    }


    /**
     * 获取IPC列表
     * @param mode  0 获取所有IPC协议列表  1 只获取 海康协议的IPC列表
     */
    public static void getIPClist(Context context, int mode, final Handler handler) {

        // mode is converted to a decimal string for the query, for example 1 becomes "1".
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);;
        String token = ToolUtils.getH100Token();

        if ( url != null && url.length() > 0) {

            Map params = new HashMap();

            params.put("access_token", token);
            params.put("action", "get_ipc_list");
            params.put("mode", mode + "");

            HSH100OKHttp.getInstance().get(context, url + "/rest/1.1/plug", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject obj) {

                    KLog.e(statusCode + " " + obj.toString());

                    // The shared list is emptied before parsing. A reply with an empty "list", or
                    // with no "list" at all, therefore delivers an empty list rather than stale
                    // entries.
                    if (infoList.size() > 0 ) {
                        infoList.clear();
                    }

                    // code keeps the value 0 when the reply has a "list" key. A list reply, even
                    // an empty one, is reported as success, and only a reply without "list" passes
                    // the server's code through.
                    int code = 0;

                    try {
                        if (obj.has("list")) {
                            JSONArray array = obj.getJSONArray("list");

                            KLog.e("获取H100 IPC列表:" + array.toString());

                            // Gson parses the whole reply, not just the array, into
                            // IPCInfoListBean. It is only parsed when the array has at least one
                            // item.
                            if (array.length() > 0 ) {
                                Type type = new TypeToken<IPCInfoListBean>(){}.getType() ;
                                IPCInfoListBean infoListBean = new Gson().fromJson(obj.toString(), type);
                                // The field now points to the bean's list, a different object. The
                                // list sent by the previous call has already been cleared above.
                                infoList = infoListBean.getList();
                            }

                        }  else if (obj.has("code")) {
                            code = obj.getInt("code");
                        }

                        // The message goes out whether or not a list was found. obj is always the
                        // shared list, which may be empty.
                        Message message = Message.obtain();
                        message.what = GETIPCLIST;
                        message.arg1 = code;
                        message.obj = infoList;
                        if (handler != null) {
                            handler.sendMessage(message);
                        }

                    } catch (Exception e) {
                        KLog.e(e.toString());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String msg) {
                    KLog.e("获取H100 IPC列表失败：" + statusCode + " " + msg);

                    // Transport failures are also passed to UmAppUtil with the action name, status
                    // and message text.
                    UmAppUtil.onEventH100Api("get_ipc_list", statusCode, msg);

                    Message message = Message.obtain();
                    message.what = GETIPCLIST;
                    message.arg1 = -1;
                    message.obj = "-1";
                    if (handler != null) {
                        handler.sendMessage(message);
                    }

                }
            });

        }
    }

    /**
     * 获取已绑定的IPC列表
     * @param mode  0 获取所有IPC协议列表  1 只获取 海康协议的IPC列表
     */
    public static void getIPCBindlist(Context context, int mode, final Handler handler) {

        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);;
        String token = ToolUtils.getH100Token();

        if ( url != null && url.length() > 0) {

            Map params = new HashMap();

            params.put("access_token", token);
            params.put("action", "get_ipc_binlist");
            params.put("mode", mode + "");

            HSH100OKHttp.getInstance().get(context, url + "/rest/1.1/plug", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject obj) {

                    KLog.e(statusCode + " " + obj.toString());

                    // This call uses the same shared list as getIPClist. It is cleared here and
                    // then refilled in place rather than replaced.
                    if (infoList.size() > 0 ) {
                        infoList.clear();
                    }

                    int code = 0;

                    try {
                        // When "list" is missing, the server's "code" is passed through instead
                        // and the list stays empty.
                        if (obj.has("list")) {
                            JSONArray array = obj.getJSONArray("list");

                            KLog.e("获取H100 IPC列表:" + array.toString());

                            if (array.length() > 0 ) {
                                Type type = new TypeToken<IPCInfoListBean>(){}.getType() ;
                                IPCInfoListBean infoListBean = new Gson().fromJson(obj.toString(), type);
                                // Only entries whose bind flag is 1 are kept. For example, items
                                // with bind values 1, 0 and 1 give a two-item list holding the
                                // first and third entries.
                                for (int i = 0; i < infoListBean.getList().size(); i++) {
                                    if (infoListBean.getList().get(i).getBind() == 1) {
                                        infoList.add(infoListBean.getList().get(i));
                                    }
                                }
                            }

                        }  else if (obj.has("code")) {
                            code = obj.getInt("code");
                        }

                        // The reply is tagged GETIPCBINDLIST, so a handler can keep its result
                        // apart from getIPClist even though obj is the same list object.
                        Message message = Message.obtain();
                        message.what = GETIPCBINDLIST;
                        message.arg1 = code;
                        message.obj = infoList;
                        if (handler != null) {
                            handler.sendMessage(message);
                        }

                    } catch (Exception e) {
                        KLog.e(e.toString());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String msg) {
                    KLog.e("获取H100 IPC列表失败：" + statusCode + " " + msg);

                    // The failure is logged for analytics under this method's own action name.
                    UmAppUtil.onEventH100Api("get_ipc_binlist", statusCode, msg);

                    Message message = Message.obtain();
                    message.what = GETIPCBINDLIST;
                    message.arg1 = -1;
                    message.obj = "-1";
                    if (handler != null) {
                        handler.sendMessage(message);
                    }

                }
            });

        }
    }

    /**
     * 绑定IPC
     * @param ip  IPC 地址
     * @param serial_number IPC 唯一标识
     * @param desc   IPC 设备描述
     * @param mode  IPC/DVR类型
     */
    public static void relateIPC(Context context, String ip, String serial_number, String desc, String mode, final Handler handler) {
        // Forwards to the full overload with empty strings for vn and protocol. Those keys are
        // still put into the parameter map, with empty values.
        relateIPC(context, ip, serial_number, desc, mode, "", "", handler);
    }

    /**
     * 绑定IPC
     * @param ip  IPC 地址
     * @param serial_number IPC 唯一标识
     * @param desc   IPC 设备描述
     * @param mode  IPC/DVR类型
     * @param vn  IPC 验证码
     * @param protocol  IPC协议
     */
    public static void relateIPC(Context context, String ip, String serial_number, String desc, String mode,  String vn, String protocol, final Handler handler) {

        // The fields go into the query unchanged, so the caller supplies mode, vn and protocol
        // already as strings.
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);;    // 网关地址
        String token = ToolUtils.getH100Token();

        Map params = new HashMap();

        if ( url != null && url.length() > 0) {         // 网关地址
            params.put("access_token", token);
            params.put("action", "relate_ipc");
            params.put("ip", ip);
            params.put("serial_number", serial_number);
            params.put("desc", desc);
            params.put("mode", mode);
            params.put("vn", vn);
            params.put("protocol", protocol);

            // The reply handling follows changeIPC: arg1 is the server code and obj is the msg
            // text, and nothing is sent when "code" or "msg" is missing.
            HSH100OKHttp.getInstance().get(context, url + "/rest/1.1/plug", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject obj) {

                    KLog.e("onSuccess: ", statusCode + " " + obj.toString());

                    if (obj.has("code")) {
                        try {
                            int code = (int) obj.get("code");       // 操作返回结果
                            String msg = (String) obj.get("msg");   // 操作返回结果描述

                            if (code == 0) {
                                KLog.e("relateIPC success: ", code + " " + msg);

                            } else {
                                KLog.e("relateIPC: ", code + " " + msg);

                            }

                            Message message = Message.obtain();
                            message.what = RELATEIPC;
                            message.arg1 = code;
                            message.obj = msg;
                            if (handler != null) {
                                handler.sendMessage(message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, String msg) {
                    KLog.e("onFailure: ", statusCode + " " + msg);

                    Message message = Message.obtain();
                    message.what = RELATEIPC;
                    message.arg1 = -1;
                    message.obj = "-1";
                    if (handler != null) {
                        handler.sendMessage(message);
                    }

                }
            });
        }

    }




    /**
     * IPC录像模式、配额设置
     * @param path  IPC卷路径
     * @param quota 配额 单位KB
     * @param clear 录像覆盖，0不覆盖（按配额录像，满则停止）1循环覆盖 2按不循环清空自己（按配额循环覆盖：录满自动清除）
     * @param mode  0, 查询所有IPC 1，查询海康IPC, 空，只查数据库
     */
    public static void quotaIPC(Context context, String path, String quota, String clear, String mode, final Handler handler) {

        // path, quota, clear and mode are passed through as strings. The meaning of each value,
        // such as the unit of quota, is decided by the gateway, not checked here.
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);;    // 网关地址
        String token = ToolUtils.getH100Token();

        Map params = new HashMap();

        if ( url != null && url.length() > 0) {         // 网关地址
            params.put("access_token", token);
            params.put("action", "ipc_quota");
            params.put("path", path);
            params.put("quota", quota);
            params.put("clear", clear);
            params.put("mode", mode);

            HSH100OKHttp.getInstance().get(context, url + "/rest/1.1/plug", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject obj) {

                    // The logs in this method use the "IPCQuota" tag so they can be filtered
                    // separately.
                    KLog.e("IPCQuota", "onSuccess: ", statusCode + " " + obj.toString());

                    if (obj.has("code")) {
                        try {
                            int code = (int) obj.get("code");       // 操作返回结果
                            String msg = (String) obj.get("msg");   // 操作返回结果描述

                            if (code == 0) {
                                KLog.e("IPCQuota", "quotaIPC success: ", code + " " + msg);
                            } else {
                                KLog.e("IPCQuota", "quotaIPC: ", code + " " + msg);
                            }

                            Message message = Message.obtain();
                            message.what = QUOTAIPC;
                            message.arg1 = code;
                            // Unlike most methods here, obj is the whole JSON reply rather than
                            // the msg text. A handler can then read any extra fields the gateway
                            // returns for the quota settings.
                            message.obj = obj;
                            if (handler != null) {
                                handler.sendMessage(message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, String msg) {
                    KLog.e("IPCQuota", "onFailure: ", statusCode + " " + msg);

                    Message message = Message.obtain();
                    message.what = QUOTAIPC;
                    message.arg1 = -1;
                    message.obj = "-1";
                    if (handler != null) {
                        handler.sendMessage(message);
                    }

                }
            });

        }

    }





    /**
     * 绑定海康互联
     * @param serial_number IPC 序列号
     * @param verification_code  验证码
     * @param channel   通道
     */
    public static void addIPCVn(Context context, String serial_number, String verification_code, int channel, final Handler handler) {

        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);;    // 网关地址
        String token = ToolUtils.getH100Token();

        Map params = new HashMap();

        // addIPCVn sends the serial number, the verification code and a channel number for the
        // device being linked.
        if ( url != null && url.length() > 0) {         // 网关地址
            params.put("access_token", token);
            params.put("action", "ipc_add_vn");
            params.put("serial_number", serial_number);
            params.put("verification_code", verification_code);
            // The username for this action is fixed to "admin"; callers cannot choose it.
            params.put("username", "admin");
            // channel is converted from int to its decimal string, for example 2 becomes "2".
            params.put("channel", channel + "");

            HSH100OKHttp.getInstance().get(context, url + "/rest/1.1/plug", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject obj) {

                    KLog.e("onSuccess: ", statusCode + " " + obj.toString());

                    if (obj.has("code")) {
                        try {
                            int code = (int) obj.get("code");       // 操作返回结果
                            String msg = (String) obj.get("msg");   // 操作返回结果描述

                            if (code == 0) {
                                KLog.e("addIPCVn success: ", code + " " + msg);
                            } else {
                                KLog.e("addIPCVn: ", code + " " + msg);
                            }

                            Message message = Message.obtain();
                            message.what = ADDIPCVN;
                            message.arg1 = code;
                            message.obj = msg;
                            if (handler != null) {
                                handler.sendMessage(message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, String msg) {
                    KLog.e("onFailure: ", statusCode + " " + msg);

                    // Only the transport-failure path is reported to analytics. A server error
                    // code in a successful reply is just logged and sent to the handler.
                    UmAppUtil.onEventH100Api("ipc_add_vn", statusCode, msg);

                    Message message = Message.obtain();
                    message.what = ADDIPCVN;
                    message.arg1 = -1;
                    message.obj = "-1";
                    if (handler != null) {
                        handler.sendMessage(message);
                    }

                }
            });

        }

    }


    /**
     * 设置默认用户名和密码
     * @param username IPC 用户名
     * @param passwd   密码
     */
    public static void setIPCDefPwd(Context context, String username, String passwd, final Handler handler) {

        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);;    // 网关地址
        String token = ToolUtils.getH100Token();

        Map params = new HashMap();

        if ( url != null && url.length() > 0) {         // 网关地址
            params.put("access_token", token);
            params.put("action", "ipc_set_default_account");

            // Both values are URL-encoded as UTF-8 before they go into the map, for example a
            // space becomes "+" and "@" becomes "%40". setIPCPwd sends its values without this
            // step.
            try {
                params.put("username", URLEncoder.encode(username, "UTF-8"));
                params.put("passwd", URLEncoder.encode(passwd, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            HSH100OKHttp.getInstance().get(context, url + "/rest/1.1/plug", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject obj) {

                    KLog.e("onSuccess: ", statusCode + " " + obj.toString());

                    if (obj.has("code")) {
                        try {
                            int code = (int) obj.get("code");       // 操作返回结果
                            String msg = (String) obj.get("msg");   // 操作返回结果描述

                            if (code == 0) {
                                KLog.e("setIPCDefPwd success: ", code + " " + msg);
                            } else {
                                KLog.e("setIPCDefPwd: ", code + " " + msg);
                            }

                            Message message = Message.obtain();
                            message.what = SETIPCDEFPWD;
                            message.arg1 = code;
                            message.obj = msg;
                            if (handler != null) {
                                handler.sendMessage(message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, String msg) {
                    KLog.e("onFailure: ", statusCode + " " + msg);

                    UmAppUtil.onEventH100Api("ipc_set_default_account", statusCode, msg);

                    Message message = Message.obtain();
                    message.what = SETIPCDEFPWD;
                    message.arg1 = -1;
                    message.obj = "-1";
                    if (handler != null) {
                        handler.sendMessage(message);
                    }

                }
            });

        }

    }



    /**
     * 是否有默认密码
     */
    public static void hadIPCDefPwd(Context context, final Handler handler) {

        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);;    // 网关地址
        String token = ToolUtils.getH100Token();

        Map params = new HashMap();

        if ( url != null && url.length() > 0) {         // 网关地址
            // Only the token and the action name are sent. The gateway's answer arrives as its
            // code in arg1 and its msg text in obj.
            params.put("access_token", token);
            params.put("action", "ipc_default_account_is_exist");

            HSH100OKHttp.getInstance().get(context, url + "/rest/1.1/plug", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject obj) {

                    KLog.e("onSuccess: ", statusCode + " " + obj.toString());

                    if (obj.has("code")) {
                        try {
                            int code = (int) obj.get("code");       // 操作返回结果
                            String msg = (String) obj.get("msg");   // 操作返回结果描述

                            if (code == 0) {
                                KLog.e("hadIPCDefPwd success: ", code + " " + msg);

                            } else {
                                KLog.e("hadIPCDefPwd: ", code + " " + msg);

                            }

                            Message message = Message.obtain();
                            message.what = HADIPCDEFPWD;
                            message.arg1 = code;
                            message.obj = msg;
                            if (handler != null) {
                                handler.sendMessage(message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, String msg) {
                    // Unlike setIPCDefPwd, a transport failure here is not reported to UmAppUtil,
                    // only logged and sent as -1.
                    KLog.e("onFailure: ", statusCode + " " + msg);

                    Message message = Message.obtain();
                    message.what = HADIPCDEFPWD;
                    message.arg1 = -1;
                    message.obj = "-1";
                    if (handler != null) {
                        handler.sendMessage(message);
                    }

                }
            });

        }

    }

    /**
     * 设置IPC用户名和密码
     */
    public static void setIPCPwd(Context context, String serial_number, String username, String passwd, int channel, final Handler handler) {

        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);;    // 网关地址
        String token = ToolUtils.getH100Token();

        Map params = new HashMap();

        // The account is set for one device and channel, identified by serial_number and channel.
        if ( url != null && url.length() > 0) {         // 网关地址
            params.put("access_token", token);
            params.put("action", "ipc_set_account");
            params.put("serial_number", serial_number);
            // username and passwd are put in as given, without the URL encoding that setIPCDefPwd
            // applies.
            params.put("username", username);
            params.put("passwd", passwd);
            // channel is sent as its decimal string.
            params.put("channel", channel + "");

            HSH100OKHttp.getInstance().get(context, url + "/rest/1.1/plug", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject obj) {

                    KLog.e("onSuccess: ", statusCode + " " + obj.toString());

                    if (obj.has("code")) {
                        try {
                            int code = (int) obj.get("code");       // 操作返回结果
                            String msg = (String) obj.get("msg");   // 操作返回结果描述

                            if (code == 0) {
                                KLog.e("setIPCPwd success: ", code + " " + msg);

                            } else {
                                KLog.e("setIPCPwd: ", code + " " + msg);

                            }

                            Message message = Message.obtain();
                            message.what = SETIPCPWD;
                            message.arg1 = code;
                            message.obj = msg;
                            if (handler != null) {
                                handler.sendMessage(message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, String msg) {
                    KLog.e("onFailure: ", statusCode + " " + msg);

                    Message message = Message.obtain();
                    message.what = SETIPCPWD;
                    message.arg1 = -1;
                    message.obj = "-1";
                    if (handler != null) {
                        handler.sendMessage(message);
                    }

                }
            });

        }

    }

    /**
     *  设置IPC别名
     */
    public static void setIPCName(Context context, String serial_number, String channel_name, final Handler handler) {

        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);;    // 网关地址
        String token = ToolUtils.getH100Token();

        Map params = new HashMap();

        // A device alias is set by serial number alone, with no channel key in the map.
        if ( url != null && url.length() > 0) {         // 网关地址
            params.put("access_token", token);
            // This is the same gateway action that setChannelName uses, but without a channel and
            // with the reply tagged SETIPCNAME.
            params.put("action", "ipc_set_channel_name");
            params.put("serial_number", serial_number);
            params.put("channel_name", channel_name);

            HSH100OKHttp.getInstance().get(context, url + "/rest/1.1/plug", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject obj) {

                    KLog.e("onSuccess: ", statusCode + " " + obj.toString());

                    if (obj.has("code")) {
                        try {
                            int code = (int) obj.get("code");       // 操作返回结果
                            String msg = (String) obj.get("msg");   // 操作返回结果描述

                            if (code == 0) {
                                KLog.e("setIPCName success: ", code + " " + msg);

                            } else {
                                KLog.e("setIPCName: ", code + " " + msg);

                            }

                            Message message = Message.obtain();
                            message.what = SETIPCNAME;
                            message.arg1 = code;
                            message.obj = msg;
                            if (handler != null) {
                                handler.sendMessage(message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, String msg) {
                    KLog.e("onFailure: ", statusCode + " " + msg);

                    Message message = Message.obtain();
                    message.what = SETIPCNAME;
                    message.arg1 = -1;
                    message.obj = "-1";
                    if (handler != null) {
                        handler.sendMessage(message);
                    }

                }
            });

        }

    }

    /**
     *  设置通道名
     */
    public static void setChannelName(Context context, String serial_number, String channel_name, int channel, final Handler handler) {

        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);;    // 网关地址
        String token = ToolUtils.getH100Token();

        Map params = new HashMap();

        if ( url != null && url.length() > 0) {         // 网关地址
            params.put("access_token", token);
            // The gateway action matches setIPCName. The added "channel" key and the
            // SETCHANNELNAME reply code are what set the two apart.
            params.put("action", "ipc_set_channel_name");
            params.put("serial_number", serial_number);
            params.put("channel_name", channel_name);
            params.put("channel", channel + "");

            HSH100OKHttp.getInstance().get(context, url + "/rest/1.1/plug", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject obj) {

                    KLog.e("onSuccess: ", statusCode + " " + obj.toString());

                    if (obj.has("code")) {
                        try {
                            int code = (int) obj.get("code");       // 操作返回结果
                            String msg = (String) obj.get("msg");   // 操作返回结果描述

                            if (code == 0) {
                                // These log lines reuse the setIPCName labels, so in the logs only
                                // the reply code on the handler side tells the two calls apart.
                                KLog.e("setIPCName success: ", code + " " + msg);

                            } else {
                                KLog.e("setIPCName: ", code + " " + msg);

                            }

                            Message message = Message.obtain();
                            message.what = SETCHANNELNAME;
                            message.arg1 = code;
                            message.obj = msg;
                            if (handler != null) {
                                handler.sendMessage(message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, String msg) {
                    KLog.e("onFailure: ", statusCode + " " + msg);

                    Message message = Message.obtain();
                    message.what = SETCHANNELNAME;
                    message.arg1 = -1;
                    message.obj = "-1";
                    if (handler != null) {
                        handler.sendMessage(message);
                    }

                }
            });

        }

    }

    /**
     * 批量关联IPC
     * @param jsonBody 请求体
     * @param mode  1 设备+密码
     */
    public static void batchRelateIPC(Context context, String jsonBody, String mode, final Handler handler) {

        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);;    // 网关地址
        String token = ToolUtils.getH100Token();

        Map params = new HashMap();

        // Only access_token, action and mode go into the parameter map. The list of devices to
        // bind travels in jsonBody, which the caller must build.
        if ( url != null && url.length() > 0) {         // 网关地址
            params.put("access_token", token);
            params.put("action", "batch_relate_ipc");
            params.put("mode", mode);

            // This is the only POST in this file. jsonBody is passed as the request body alongside
            // the parameters, and the reply is handled like the single relateIPC.
            HSH100OKHttp.getInstance().post(context, url + "/rest/1.1/plug", params, jsonBody,  new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject obj) {

                    KLog.e("onSuccess: ", statusCode + " " + obj.toString());

                    if (obj.has("code")) {
                        try {
                            int code = (int) obj.get("code");       // 操作返回结果
                            String msg = (String) obj.get("msg");   // 操作返回结果描述

                            if (code == 0) {
                                KLog.e("batchRelateIPC success: ", code + " " + msg);

                            } else {
                                KLog.e("batchRelateIPC: ", code + " " + msg);

                            }

                            Message message = Message.obtain();
                            message.what = BATCHRELATEIPC;
                            message.arg1 = code;
                            message.obj = msg;
                            if (handler != null) {
                                handler.sendMessage(message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, String msg) {
                    KLog.e("onFailure: ", statusCode + " " + msg);

                    UmAppUtil.onEventH100Api("batch_relate_ipc", statusCode, msg);

                    Message message = Message.obtain();
                    message.what = BATCHRELATEIPC;
                    message.arg1 = -1;
                    message.obj = "-1";
                    if (handler != null) {
                        handler.sendMessage(message);
                    }

                }
            });

        }

    }

    /**
     * 设置关显模式:
     * 1. 向客户端发送数据:关显
     * 2. 收到关显消息后，根据返回值决定是否上报同一状态
     * @param serial_number 序列号
     * @param mode 1关显，其它开显
     */
    public static void setDetectOpts(Context context, String serial_number, String mode,final Handler handler) {
        // Forwards with an empty channel string. The "channel" key is still sent, just with an
        // empty value.
        setDetectOpts(context, serial_number, mode, "",handler);
    }

    /**
     * 设置关显模式:
     * 1. 向客户端发送数据:关显
     * 2. 收到关显消息后，根据返回值决定是否上报同一状态
     * @param serial_number 序列号
     * @param mode 1关显，其它开显
     * @param channel 通道
     */
    public static void setDetectOpts(Context context, String serial_number, String mode, String channel, final Handler handler) {



        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        String token = ToolUtils.getH100Token();

        Map params = new HashMap();

        if ( url != null && url.length() > 0) {         // 网关地址
            params.put("access_token", token);
            params.put("action", "set_detect_opts");
            params.put("serial_number", serial_number);
            params.put("mode", mode);
            // channel may be the empty string from the short overload.
            params.put("channel", channel);

            HSH100OKHttp.getInstance().get(context, url + "/rest/1.1/plug", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject obj) {

                    // The logs in this method use the "IPCDetect" tag.
                    KLog.e("IPCDetect","onSuccess: ", statusCode + " " + obj.toString());

                    if (obj.has("code")) {
                        try {
                            int code = (int) obj.get("code");       // 操作返回结果
                            String msg = (String) obj.get("msg");   // 操作返回结果描述


                            if (code == 0) {
                                KLog.e("IPCDetect","setDetectOpts success: ", code + " " + msg);

                            } else {
                                KLog.e("IPCDetect","setDetectOpts: ", code + " " + msg);

                            }

                            Message message = Message.obtain();
                            message.what = SETDETECTOPTS;
                            message.arg1 = code;
                            // obj carries the whole JSON reply so the handler can read the
                            // returned fields. The header comment says the handler uses the reply
                            // to decide whether to report the same state.
                            message.obj = obj;
                            if (handler != null) {
                                handler.sendMessage(message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, String msg) {
                    KLog.e("IPCDetect","onFailure: ", statusCode + " " + msg);

                    UmAppUtil.onEventH100Api("set_detect_opts", statusCode, msg);

                    Message message = Message.obtain();
                    message.what = SETDETECTOPTS;
                    message.arg1 = -1;
                    message.obj = "-1";
                    if (handler != null) {
                        handler.sendMessage(message);
                    }

                }
            });

        }
    }

    /**
     * Asks the gateway how many cameras it can bind. It stores the maximum under "ipc_cap" through
     * SharedPreferencesUtil and sends the number of free slots as an Integer in Message.obj.
     */
    public static void getIPCCap(Context context, final Handler handler) {

        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);;    // 网关地址
        String token = ToolUtils.getH100Token();

        Map params = new HashMap();

        if ( url != null && url.length() > 0) {         // 网关地址
            params.put("access_token", token);
            params.put("action", "get_ipc_cap");

            HSH100OKHttp.getInstance().get(context, url + "/rest/1.1/plug", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject obj) {

                    KLog.e("onSuccess: ", statusCode + " " + obj.toString());

                    if (obj.has("code")) {
                        try {
                            int code = (int) obj.get("code");       // 操作返回结果
                            String msg = (String) obj.get("msg");   // 操作返回结果描述
                            // The value stays 0 unless code is 0. A 0 in obj therefore means
                            // either no free slots or a failed query, and only arg1 separates the
                            // two cases.
                            int ipcLeftNum = 0;               // 剩余可绑定IPC个数

                            if (code == 0) {

                                // "size" is read only on success. If it is missing, obj.get throws
                                // JSONException, the catch only logs it, and no message is sent.
                                int size = (int) obj.get("size");       // IPC 最大绑定个数
                                // The maximum is saved before "used" is read, so it is stored even
                                // if the later steps change.
                                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "ipc_cap", size);
                                KLog.e("getIPCCap success: ", " 最大绑定个数： " + size);
                                int used = 0;
                                // "used" is optional. When it is missing it counts as 0 and every
                                // slot is reported free.
                                if (obj.has("used")) {
                                    used = (int) obj.get("used");       // 已绑IPC个数
                                }
                                // For example, size 8 and used 3 give 5 free slots. The result is
                                // not clamped, so a used value larger than size gives a negative
                                // count.
                                ipcLeftNum =  size - used;
                                KLog.e("已绑个数： " + used + " 剩余个数： " + ipcLeftNum);

                            } else {
                                KLog.e("getIPCCap: ", code + " " + msg);

                            }

                            Message message = Message.obtain();
                            message.what = GETIPCCAP;
                            message.arg1 = code;
                            // The int is autoboxed to Integer, so the handler casts obj to
                            // Integer, except on transport failure, where obj is the string "-1".
                            message.obj = ipcLeftNum;
                            if (handler != null) {
                                handler.sendMessage(message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, String msg) {
                    KLog.e("onFailure: ", statusCode + " " + msg);

                    Message message = Message.obtain();
                    message.what = GETIPCCAP;
                    message.arg1 = -1;
                    message.obj = "-1";
                    if (handler != null) {
                        handler.sendMessage(message);
                    }

                }
            });

        }

    }


    /**
     * 获取dvr信息
     * @param mode      0，自动登录DVR，1，手动登录DVR
     */
    private static void getDVRInfo(Context context, final Handler handler, IPCInfoListBean.IPCListBean ipcListBean, String mode, String userName, String passWord) {

        // mode "0" asks the gateway to log in to the DVR by itself, and "1" sends the credentials
        // given here. The two public overloads are the only callers and fix these values.
        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);;    // 网关地址
        String token = ToolUtils.getH100Token();

        Map params = new HashMap();

        if ( url != null && url.length() > 0) {         // 网关地址
            params.put("access_token", token);
            params.put("action", "get_dvr_info");
            // ip, serial number and description come from the given list entry, so the entry must
            // already hold the DVR's address and serial number.
            params.put("ip", ipcListBean.getIp());
            params.put("serial_number", ipcListBean.getSn());
            params.put("desc", ipcListBean.getDev_desc());
            params.put("mode", mode);

            // Credentials are added only for manual login. In mode "0" the username and password
            // keys are not sent at all.
            if ("1".equals(mode)) {
                params.put("username", userName);
                params.put("passwd", passWord);
            }

            HSH100OKHttp.getInstance().get(context, url + "/rest/1.1/plug", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject obj) {

                    KLog.e("getDVRInfo", statusCode + " " + obj.toString());

                    try {

                        // Gson parses the whole reply into DVRInfoListBean without checking for a
                        // "code" key first. arg1 then comes from the bean's code and obj is the
                        // bean.
                        Type type = new TypeToken<DVRInfoListBean>(){}.getType() ;
                        DVRInfoListBean dvrInfoListBean = new Gson().fromJson(obj.toString(), type);

                        Message message = Message.obtain();
                        message.what = GETDVRINFO;
                        message.arg1 = dvrInfoListBean.getCode();
                        message.obj = dvrInfoListBean;
                        if (handler != null) {
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        // Unlike the other methods, a parse error here still sends a message, with
                        // arg1 -1 and obj "-1", the same values as a transport failure, so the
                        // handler always hears back.
                        KLog.e(e.toString());

                        Message message = Message.obtain();
                        message.what = GETDVRINFO;
                        message.arg1 = -1;
                        message.obj = "-1";
                        if (handler != null) {
                            handler.sendMessage(message);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String msg) {
                    KLog.e("getDVRInfo", "onFailure: ", statusCode + " " + msg);

                    Message message = Message.obtain();
                    message.what = GETDVRINFO;
                    message.arg1 = -1;
                    message.obj = "-1";
                    if (handler != null) {
                        handler.sendMessage(message);
                    }

                }
            });

        }

    }

    /**
     * 获取DVR信息(自动登录)
     */
    public static void getDVRInfo(Context context, final Handler handler, IPCInfoListBean.IPCListBean ipcListBean) {

        // Automatic login: mode "0" with empty credentials, which the private method then leaves
        // out of the request.
        getDVRInfo(context, handler, ipcListBean, "0", "", "");
    }

    /**
     * 获取DVR信息(手动登录)
     */
    public static void getDVRInfo(Context context, final Handler handler, IPCInfoListBean.IPCListBean ipcListBean, String userName, String passWord) {

        // Manual login: mode "1", so the private method adds username and passwd to the request.
        getDVRInfo(context, handler, ipcListBean, "1", userName, passWord);
    }

    /**
     * 获取默认密码
     */
    public static void getIPCDefPwd(Context context, final Handler handler) {

        String url = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);;    // 网关地址
        String token = ToolUtils.getH100Token();

        Map params = new HashMap();

        if ( url != null && url.length() > 0) {         // 网关地址
            params.put("access_token", token);
            // Only the token and the action name are sent. The account details come back in the
            // reply, not through the parameters.
            params.put("action", "get_default_account");

            HSH100OKHttp.getInstance().get(context, url + "/rest/1.1/plug", params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject obj) {

                    KLog.e("onSuccess: ", statusCode + " " + obj.toString());

                    if (obj.has("code")) {
                        try {
                            int code = (int) obj.get("code");       // 操作返回结果
                            String msg = (String) obj.get("msg");   // 操作返回结果描述

                            if (code == 0) {
                                KLog.e("getIPCDefPwd success: ", code + " " + msg);

                            } else {
                                KLog.e("getIPCDefPwd: ", code + " " + msg);

                            }

                            Message message = Message.obtain();
                            message.what = GETIPCDEFPWD;
                            message.arg1 = code;
                            // obj is the whole JSON reply, so the handler reads the account fields
                            // from it rather than from msg.
                            message.obj = obj;
                            if (handler != null) {
                                handler.sendMessage(message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, String msg) {
                    KLog.e("onFailure: ", statusCode + " " + msg);

                    // The failure is reported under the same analytics event name that
                    // setIPCDefPwd uses, not under this method's own action name.
                    UmAppUtil.onEventH100Api("ipc_set_default_account", statusCode, msg);

                    Message message = Message.obtain();
                    message.what = GETIPCDEFPWD;
                    message.arg1 = -1;
                    message.obj = "-1";
                    if (handler != null) {
                        handler.sendMessage(message);
                    }

                }
            });

        }

    }

    /**
     * Opens one of two device screens, chosen by HSH100Util.isH100NewVersion compared against a
     * fixed firmware build string. Neither branch adds intent extras, and both start the activity
     * from the given context.
     */
    public static void goToDeviceListManageActivity(Context context){
        // 新版本固件进入IPC/DVR管理页面，否则进入IPC列表页面
        if (HSH100Util.isH100NewVersion(context, "V1.7.5_Build_180807")) {
            Intent intent = new Intent(context, IPCDVRManagementActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, HSIPCListActivity.class);
            context.startActivity(intent);
        }
    }
}
