/*
 * Runs archive extraction on the connected gateway device and reports its progress back to the
 * app. showOperateDialog checks device support, storage location and size, then asks the user to
 * confirm. sendDecompressOperate then posts a start_decompress request whose JSON body carries the
 * path, password and uuid, and turns the reply code into an EventBus string event. On code 0 it
 * calls initLongConnect, which holds one streaming request open and parses each chunk into ZipBean
 * entries with parseContentData. Finished entries matching this client's uuid become EventBus
 * posts or toasts, and every entry is forwarded to the registered DecomperessProgressInf listeners
 * through the handler.
 */
package com.jalvora.histor.transferlist.onlinedecompress;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.HSH100OKHttp;
import com.jalvora.histor.network.HSLongConnectOKHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.network.response.ResponseHandler;
import com.jalvora.histor.ui.activities.HSFileActivity;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.HSH100Util;
import com.jalvora.histor.utils.HandlerUtils;
import com.jalvora.histor.utils.ToastUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio.Buffer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 压缩文件解压逻辑处理
 */

public class DecompressManager implements HandlerUtils.OnReceiveMessageListener {

    // 解压主动推送状态
    public static final String DECOMPRESS_STATUS_START = "decomperess_status_start";       //  文件大于50M 开始解压
    /**
     * These strings are posted as EventBus events by sendDecompressOperate, so subscribers must
     * compare against these exact constants.
     */
    public static final String DECOMPRESS_STATUS_EXIST = "decomperess_status_exist";       //  解压文件已存在
    public static final String DECOMPRESS_STATUS_ERROR_PASSWORD = "decomperess_status_error_password";         // 密码错误
    public static final String DECOMPRESS_STATUS_ERROR_PASSWORD_AUTO = "decomperess_status_error_password_auto";   // 自动解压时密码错误
    public static final String DECOMPRESS_STATUS_OVERWEIGHT = "decomperess_status_overweight";   //  文件大小超过4G
    public static final String DECOMPRESS_STATUS_NOT_SUPPORT = "decomperess_status_not_support";   //  文件不支持解压
    public static final String DECOMPRESS_STATUS_ERROR_NOT_SPACE = "decomperess_status_error_not_space";     //  没有空间可以解压文件
    // 解压文件信息
    public HSFileItem fileItem;
    /**
     * Listeners notified of every parsed progress entry; setDecomperssInf adds without duplicates
     * and removeDecompressInfo takes them out.
     */
    private List<DecomperessProgressInf> listInf = new ArrayList<>();//解压信息集合

    /**
     * The holder passes messages back to handlerMessage; the same handler also runs the listener
     * callbacks posted from the stream callback.
     */
    private Handler handler = new HandlerUtils.HandlerHolder(this);

    /**
     * Only 205 and 206 are sent as message codes in this class; handlerMessage turns them into
     * failure and success toasts.
     */
    public static final int DECOMPRESS_RESULT_FAIL_205 = 205;
    public static final int DECOMPRESS_RESULT_SUCCESS_206 = 206;
    public static final int DECOMPRESS_ING_ERROR_200 = 200;
    public static final int DECOMPRESS_ING_ERROR_201 = 201;
    public static final int DECOMPRESS_ING_ERROR_202 = 202;
    public static final int DECOMPRESS_ING_ERROR_203 = 203;
    public static final int DECOMPRESS_ING_ERROR_204 = 204;

    /**
     * Compared with each entry's st value: 0 and -1 lead to an EventBus post or toast, while any
     * other value, such as 1, only reaches the progress listeners.
     */
    public static final int DECOMPRESS_STATUS_SUCCESS = 0;//  解压成功
    public static final int DECOMPRESS_STATUS_FAIL = -1;//  解压失败
    public static final int DECOMPRESS_STATUS_ING = 1;//  解压中

    /**
     * Limit in gigabytes, checked by judgeFileSize and formatted into the overweight dialog text.
     */
    public static final int DEVICE_WEITHT = 4;// 该设备只支持4G 文件的解压缩

    /**
     * Shared by showOperateDialog and the UI; getInstance creates it lazily.
     */
    private static DecompressManager mInstance;
    // zip 长连接是否运行
    private static boolean socketRunning = false;
    // 设置该参数  ,正在解压的文件时候，判断解压后应该刷新哪个路径
    public static String deCurrentPath = "";

    /**
     * Overwritten from every progress entry that has a slash in its path, then read when
     * handlerMessage formats a toast.
     */
    private String name = "";// 正在解压缩文件名字
    /**
     * Refreshed from ToolUtils.getZipUUID before each request and each connection; entries whose
     * uuid differs produce no EventBus post or toast.
     */
    private String uuid = "";

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static DecompressManager getInstance() {
        if (mInstance == null) {
            synchronized (DecompressManager.class) {
                if (mInstance == null) {
                    mInstance = new DecompressManager();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void handlerMessage(Message msg) {
        // Any message code other than 205 or 206 is ignored.
        switch (msg.what) {
            case DECOMPRESS_RESULT_FAIL_205:
                ToastUtil.showShortToast(String.format(HSApplication.getContext().getString(R.string.decompress_fail), name));
                break;
            case DECOMPRESS_RESULT_SUCCESS_206:
                ToastUtil.showShortToast(String.format(HSApplication.getContext().getString(R.string.decompress_success), name));
                break;
        }
    }


    /**
     * The long connection is registered under this tag so cancelZipConnect can cancel it.
     */
    public static final String ZIP_TAG = "zip_tag";
    /**
     * Loading dialog from sendDecompressOperate; each exit path of that request dismisses it and
     * sets it back to null.
     */
    private Dialog dialog;

    /**
     * zip 长连接对象
     */
    public void initLongConnect() {
        // Does nothing unless HSH100Util.isH100NewVersion accepts the current device for the given
        // build string.
        if (!HSH100Util.isH100NewVersion(HSApplication.getContext(), "V1.9.0_Build_18011012")) {
            return;
        }
        uuid = ToolUtils.getZipUUID(HSApplication.getContext());
        KLog.e("zyqzip", "socketRunning" + socketRunning);

        // Keeps a single progress stream; a call while one is open or pending returns here.
        if (socketRunning) {
            KLog.e("zyqzip", "Connection already exists");
            return;
        }
        String token = ToolUtils.getH100Token();
        String host = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // With no gateway host or an empty token, no request is made and socketRunning stays
        // false, so a later call can try again.
        if (host != null && host.length() > 0) {
            if (token.length() <= 0) {
                return;
            }

            String url = host + "/rest/1.1/file?access_token=" + token + "&action=get_decompress_rate";

            // Set before load, so calls made while the request is still starting also return
            // early.
            socketRunning = true;
            HSLongConnectOKHttp.getInstance().load(ZIP_TAG, url, new ResponseHandler() {
                @Override
                public void onProgress(Buffer buffer) {
                    KLog.i("zyqzip", " long connection onProgress");
                    if (buffer != null && buffer.size() > 0) {
                        KLog.e("ZIP_request", buffer.toString());
                        // Reading as ISO-8859-1 maps each byte to one char without loss;
                        // parseContentData turns those chars back into bytes and decodes them as
                        // UTF-8.
                        String result = buffer.readString(Charset.forName("iso-8859-1"));
                        // Chunks without the exact text { "list": [ (with that space) are dropped,
                        // for example a chunk carrying only the tail of a message.
                        if (!result.contains("{ \"list\": [")) {
                            return;
                        }
                        List<DecompressBean.ZipBean> list = parseContentData(result);
                        KLog.e("ZIP_operate_request", list.size());
                        // An empty list is read as nothing left to extract: the stream is
                        // cancelled and the flag cleared, so the next initLongConnect opens a new
                        // one.
                        if (list.size() == 0) {
                            KLog.e("zypzip", "list.size()==0 主动断开");
                            cancelZipConnect();
                            return;
                        } else {
                            socketRunning = true;
                            KLog.i("zyqzip", "socketRunning = true;");
                        }
                        for (final DecompressBean.ZipBean bean : list) {
                            // Entries whose path has no slash are skipped entirely, listeners
                            // included.
                            if (bean.getPath() != null && bean.getPath().lastIndexOf("/") != -1) {
                                // For "/data/docs/a.zip" this gives folder "/data/docs" and name
                                // "a".
                                String path = bean.getPath().substring(0, bean.getPath().lastIndexOf("/"));
                                name = bean.getPath().substring(bean.getPath().lastIndexOf("/") + 1, bean.getPath().lastIndexOf("."));
                                // 解压是否成功
                                if (bean.getSt() == DECOMPRESS_STATUS_SUCCESS) {
                                    KLog.e("zyqzip", uuid, bean.getUuid());
                                    // Only extractions started with this client's uuid are
                                    // reported here.
                                    if (uuid.equals(bean.getUuid())) { // 需要判断是不是自己操作的
                                        KLog.e("zip", uuid, bean.getUuid());
                                        // deCurrentPath is the folder being browsed; when it
                                        // differs from the archive's folder, a toast replaces the
                                        // EventBus post.
                                        if (deCurrentPath != null && deCurrentPath.equals(path)) {
                                            // 需要判断当前的目录是不是压缩操作的文件所在目录
                                            EventBus.getDefault().post(bean);
                                        } else {
                                            // The message is handled later by handlerMessage,
                                            // which reads the name field at that time.
                                            handler.sendEmptyMessage(DECOMPRESS_RESULT_SUCCESS_206);
                                        }
                                    }
                                } else if (DECOMPRESS_STATUS_FAIL == bean.getSt()) {
                                    if (uuid.equals(bean.getUuid())) {
                                        if (deCurrentPath != null && deCurrentPath.equals(path)) {
                                            EventBus.getDefault().post(bean);
                                        } else {
                                            handler.sendEmptyMessage(DECOMPRESS_RESULT_FAIL_205);
                                        }
                                    }
                                }
                                // Listeners get every entry with a slash, whatever its uuid or
                                // status, including in-progress ones.
                                if (listInf != null && listInf.size() > 0) {
                                    // Posting through the handler runs the callbacks on its looper
                                    // instead of the network callback thread; listInf is read when
                                    // the runnable runs.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (DecomperessProgressInf inf : listInf) {
                                                inf.sendProgress(bean);
                                            }
                                            KLog.i("zyqzip", "After send Progress bean " + bean);
                                        }
                                    });
                                    KLog.e("ZIP", bean.getTc(), bean.getSt(), bean.getNc());
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // Clearing the flag when the stream ends lets the next initLongConnect
                    // reconnect.
                    socketRunning = false;
                    KLog.e("zyqzip", "onFinish()");
                }

                @Override
                public void onFailure(String error) {
                    KLog.e("zyqzip", "onFailure()");
                    // Cancels the tag and clears the flag in one step.
                    cancelZipConnect();
                }
            });
        }


    }

    /**
     * 发送解压缩请求
     *
     * @param fileItem 需要解压缩的文件
     */
    public void sendDecompressOperate(final Context mContext, final HSFileItem fileItem, String password, final boolean isAuto) {
        // The dialog is shown before the host check, so the empty-host return below must dismiss
        // it too.
        dialog = DialogUtil.showLoadingDialog(mContext);
        // Sent in the body so the server's progress entries carry it back for the uuid match in
        // initLongConnect.
        uuid = ToolUtils.getZipUUID(HSApplication.getContext());
        this.fileItem = fileItem;
        final String token = ToolUtils.getH100Token();
        final Context context = mContext;
        String host = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        // No host means no request and no message to the user.
        if (ToolUtils.isEmpty(host)) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            return;
        }
        String apiUrl = host + "/rest/1.1/file";

        String path = null;
        try {
            // URL-encoded before going into JSON: "/a b.zip" becomes "%2Fa+b.zip". If encoding
            // throws, path stays null, and Gson leaves null fields out by default.
            path = URLEncoder.encode(fileItem.getFilePath(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // paramer holds the token and action name; mapParamerter becomes the JSON body.
        Map<String, Object> paramer = new HashMap<String, Object>();
        Map<String, Object> mapParamerter = new HashMap<String, Object>();
        paramer.put("access_token", token);
        paramer.put("action", "start_decompress");
        mapParamerter.put("path", path);
        // An empty string is passed for the automatic attempt from showOperateDialog.
        mapParamerter.put("password", password);
        mapParamerter.put("uuid", uuid);

        Gson gson = new Gson();
        String json = gson.toJson(mapParamerter);
        HSH100OKHttp.getInstance().post(context, apiUrl, paramer, json, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                try {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // A reply without an int code throws JSONException, which is caught below, so
                    // nothing is posted; the dialog is already dismissed by then.
                    int code = response.getInt("code");
                    KLog.e("ZIP_operate_request", code);
                    // On 0 the progress stream is opened, files of at least 52428800 bytes (50 ×
                    // 1024 × 1024) also post DECOMPRESS_STATUS_START, and DECOMPRESS_STATUS_EXIST
                    // is posted in every case.
                    if (code == 0) {
                        initLongConnect();
                        if (fileItem.getFileSize() >= 52428800L) {// 超过50M
                            EventBus.getDefault().post(DECOMPRESS_STATUS_START);
                        }
                        EventBus.getDefault().post(DECOMPRESS_STATUS_EXIST);
                    } else if (code == -2053) { //  文件不支持解压缩
                        EventBus.getDefault().post(DECOMPRESS_STATUS_NOT_SUPPORT);
                    } else if (code == -2054) { //  文件超过了4G
                        EventBus.getDefault().post(DECOMPRESS_STATUS_OVERWEIGHT);
                    } else if (code == -2055) {   //  密码错误
                        // isAuto tells the automatic empty-password attempt apart from a later try
                        // with a password the user entered.
                        if (isAuto) {
                            EventBus.getDefault().post(DECOMPRESS_STATUS_ERROR_PASSWORD_AUTO);
                        } else {
                            EventBus.getDefault().post(DECOMPRESS_STATUS_ERROR_PASSWORD);
                        }
                    } else if (code == -2056) { //  文件存在
                        EventBus.getDefault().post(DECOMPRESS_STATUS_EXIST);
                    } else if (code == -2057) {  //  没有空闲空间可以解压缩
                        EventBus.getDefault().post(DECOMPRESS_STATUS_ERROR_NOT_SPACE);
                    } else if (code == -2058) {
                        ToastUtil.showShortToast(HSApplication.getContext().getString(R.string.decompress_tip_2058));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                // A network failure dismisses the dialog and shows the timeout toast; no EventBus
                // event is posted.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                ToastUtil.showShortToast(HSApplication.getContext().getString(R.string.network_bd_timeout));
            }
        });
    }


    /**
     * 弹出对话框确认是否解压缩
     *
     * @param mContext 上下文
     * @param fileItem 解压缩文件
     */
    public void showOperateDialog(final Context mContext, final HSFileItem fileItem, final int type) {
        // On an unsupported device the toast names a model label taken from the current device
        // type, falling back to the first label.
        if (!HSH100Util.isH100NewVersion(mContext, "V1.9.0_Build_18011012")) {
            String deviceSn = "H100";
            if (HSDeviceManager.getInstance().isCurrentDeviceType("H100")) {
                deviceSn = "H100";
            } else if (HSDeviceManager.getInstance().isCurrentDeviceType("H90")) {
                deviceSn = "H90";
            } else if (HSDeviceManager.getInstance().isCurrentDeviceType("H101")) {
                deviceSn = "H101";
            }
            ToastUtil.showShortToast(String.format(mContext.getString(R.string.decompress_not_support_zip), deviceSn));
            return;
        }
        // Starts from the caller's type; the path prefix overrides it: "/drives/sd" gives 4,
        // "/drives/usb" or "/drives/udisk" gives 5.
        int sourceType = type;
        if (fileItem.getFilePath() != null) {
            // A path without any slash stops here silently.
            if (fileItem.getFilePath().lastIndexOf("/") == -1) {
                return;
            }
            String path = fileItem.getFilePath();
            if (path.startsWith("/drives/sd")) {// sd 卡
                sourceType = 4;
            } else if (path.startsWith("/drives/usb") || path.startsWith("/drives/udisk")) {// U 盘
                sourceType = 5;
            }
        }

        // Types 1 and 7 stop only when file_attr is 13, types 3, 4 and 5 always stop with a toast,
        // and any other type goes on to the size check.
        int file_attr = fileItem.getFile_attr();
        switch (sourceType) {
            case 1:
            case 7:
                if (file_attr == 13) { //  正在解压提示
                    ToastUtil.showShortToast(mContext.getString(R.string.decompress_is_working_tip1));
                    return;
                }
                break;
            case 3:
                ToastUtil.showShortToast(mContext.getString(R.string.decompress_is_working_tip3));
                return;
            case 4:// sd 卡
                ToastUtil.showShortToast(mContext.getString(R.string.decompress_is_working_tip4));
                return;
            case 5:// U 盘
                ToastUtil.showShortToast(mContext.getString(R.string.decompress_is_working_tip5));
                return;
        }

        // Without a device record or model for the current serial the method returns with no
        // message.
        HSDeviceBean deviceBean = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if (deviceBean == null || deviceBean.getModel() == null) {
            return;
        }
        // judgeFileSize refuses sizes of 4 GiB and up, so a dialog states the limit instead of
        // sending a request.
        if (!judgeFileSize(fileItem)) {// 大于4G 不能解压缩
            DialogUtil.showZipButtonDialog(mContext, mContext.getString(R.string.decompress_size_overweight_title), String.format(mContext.getString(R.string.decompress_size_overweight_tip), DEVICE_WEITHT), 1);
            return;
        }
        // 请求解压缩
        DialogUtil.confirmMessage(mContext, R.string.decompress_ensure_title, type == 2 || type == 7 ? R.string.decompress_ensure_message1 : R.string.decompress_ensure_message, new DialogInterface.OnClickListener() {
            // The message was picked from the caller's original type (2 or 7), not the path-based
            // sourceType.
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (fileItem.getFilePath() == null) {
                    return;
                }

                // Sent with an empty password and isAuto true, so a wrong-password reply posts
                // DECOMPRESS_STATUS_ERROR_PASSWORD_AUTO.
                DecompressManager.getInstance().sendDecompressOperate(mContext, fileItem, "", true);

            }
        });

    }

    /**
     * 调用获取文件解压缩状态  ,传递当前路径
     */
    public String invokeGetStatus() {

        // Returns "" unless the top activity is an HSFileActivity; any exception is logged and ""
        // returned.
        String path = "";
        try {

            Activity lastActivity = HSApplication.getInstance().lifeCycle.getTopActivity();
            if (lastActivity != null && lastActivity instanceof HSFileActivity) {// 最前面一层为文件界面
                HSFileActivity activity = (HSFileActivity) lastActivity;
                path = activity.getBroCurrentPath();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }


    /**
     * 关闭 zip 请求
     */
    public void cancelZipConnect() {
        // Clearing the flag first lets a later initLongConnect start a new stream.
        socketRunning = false;
        HSLongConnectOKHttp.getInstance().cancel(ZIP_TAG);
    }

    // 压缩文件选择时 提示文件是否大于4G
    public static boolean judgeFileSize(HSFileItem item) {
        // Integer division truncates: 4294967295 bytes gives 3 and passes, 4294967296 gives 4 and
        // fails; zero or negative sizes pass.
        long size = item.getFileSize() / 1024 / 1024 / 1024;

        return !(size >= DEVICE_WEITHT);
    }

    public HSFileItem getFileItem() {
        return fileItem;
    }

    public void setFileItem(HSFileItem fileItem) {
        this.fileItem = fileItem;
    }

    /**
     * Called through the handler with each parsed progress entry.
     */
    public interface DecomperessProgressInf {
        public void sendProgress(DecompressBean.ZipBean bean);
    }

    public void setDecomperssInf(DecomperessProgressInf inf) {
        // contains uses equals, so adding the same listener twice keeps one entry.
        if (!listInf.contains(inf)) {
            listInf.add(inf);
        }
    }

    public void removeDecompressInfo(DecomperessProgressInf inf) {
        // A null listener is ignored.
        if (inf != null) {
            listInf.remove(inf);

        }
    }

    /**
     * Empty input returns an empty list; a JSONException returns the entries parsed before it.
     */
    private List<DecompressBean.ZipBean> parseContentData(String content) {
        List<DecompressBean.ZipBean> list = new ArrayList<>();
        if (ToolUtils.isEmpty(content)) {
            return list;
        }
        try {
            JSONObject jsonObject;
            try {
                // Undoes the ISO-8859-1 read: UTF-8 bytes C3 A9 arrived as two chars, go back to
                // those two bytes, and decode to "é".
                content = new String(content.getBytes("iso-8859-1"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Drops any text before the list object so the JSON parser starts at its brace.
            content = content.substring(content.indexOf("{ \"list\": ["), content.length());// 防止中间传出其他
            jsonObject = new JSONObject(content);
            if (jsonObject.has("list")) {
                JSONArray array = (JSONArray) jsonObject.get("list");
                JSONObject objectList;
                for (int i = 0; i < array.length(); i++) {
                    // Every element needs path, tp, nc, tc, st, ec and uuid; a missing key throws
                    // and ends the loop, but earlier entries stay in the list.
                    objectList = (JSONObject) array.get(i);
                    String filePath = objectList.get("path").toString();
                    String tp = objectList.get("tp").toString();
                    long nc = objectList.getLong("nc");
                    long tc = objectList.getLong("tc");
                    int st = objectList.getInt("st");
                    int ec = objectList.getInt("ec");
                    String uuid = objectList.getString("uuid");

                    DecompressBean.ZipBean bean = new DecompressBean.ZipBean();
                    bean.setPath(filePath);
                    bean.setNc(nc);
                    bean.setTc(tc);
                    bean.setSt(st);
                    bean.setEc(ec);
                    bean.setTp(tp);
                    bean.setUuid(uuid);


                    list.add(bean);

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
