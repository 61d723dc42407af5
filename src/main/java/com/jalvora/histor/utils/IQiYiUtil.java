/*
 * Opens a video in an external player app and drives that app's setup on the connected storage
 * device. The dialog methods first check that package com.qiyi.video is installed. They then
 * either hand a local file to the system's default video handler or build a custom-scheme deep
 * link whose offline_local_url carries a download URL from the device gateway. When the app is
 * missing, a store-download dialog is shown instead. setMode, getIQiYiInfo and uninstall each send
 * one GET to gateway + "/rest/1.1/config" through iQiYiGet, using their own short-lived
 * OkHttpClient, and report results as events on the default EventBus. The class has no fields, so
 * every call depends only on its arguments and on HSDeviceManager and ToolUtils.
 */
package com.jalvora.histor.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.jalvora.histor.R;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.network.response.IResponseHandler;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.activities.MainActivity;
import com.jalvora.histor.ui.fragments.HSTaskManageriQiyDownloadFragment;
import com.jalvora.histor.ui.view.CustomDialog;
import com.socks.library.KLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 爱奇艺管理类，初始化结果等通过 EventBus 发送
 */
public class IQiYiUtil {

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private IQiYiUtil() {

    }

    /**
     * 引导用户打开爱奇艺播放
     */
    public static void showInvokeIQiYiDialog(final Context context, final String nonEncodedFilePath, @Nullable final String title, final int mDevice) {
        // mDevice holds a string resource id used as a device tag: R.string.local plays a file
        // stored on this phone, and any other value asks for confirmation and then goes through
        // the four-argument startToPlayIQiYiVideo.
        if (isIQiYiInstalled(context)) {
            if(mDevice == R.string.local){
                final String resPath = nonEncodedFilePath;
                Intent mIntent = new Intent(Intent.ACTION_VIEW);
                mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileUtil.getVideoContentUri(context, new File(resPath));
                } else {
                    uri = Uri.fromFile(new File(resPath));
                }
                mIntent.setDataAndType(uri , "video/*");
                // MATCH_DEFAULT_ONLY resolves to the activity that would really receive this
                // intent: the user's chosen default for video, or a system chooser when none is
                // set, whose package name contains "android".
                ResolveInfo resolve = context.getPackageManager().resolveActivity(mIntent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                KLog.e("wzy6",resolve.activityInfo.packageName);
                // A third-party default handler (package containing neither "android" nor "qiyi")
                // would take the video, so the user is instead offered that app's system details
                // screen, where its default can be cleared; the video is not launched in this
                // branch.
                if (!resolve.activityInfo.packageName.contains("android") && !resolve.activityInfo.packageName.contains("qiyi")) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(context);
                    builder.setMessage(R.string.qsv_only_for_iqiyi_and_reset_default_setting);
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton(R.string.reset_default_setting,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens the system app info screen for the package that
                                    // currently resolves the intent, addressed by a package: URI.
                                    Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.parse("package:" + resolve.activityInfo.packageName));
                                    context.startActivity(mIntent);
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                } else {
                    // The target player is already the default, so it is launched directly with no
                    // toast.
                    if(resolve.activityInfo.packageName.contains("qiyi")){
                        context.startActivity(mIntent);
                        return;
                    }
                    // Here the intent resolved to a system package, typically the chooser: the
                    // toast tells the user to pick the target player before it appears, and if
                    // nothing can handle the intent the download dialog follows.
                    try {
                        ToastUtil.showShortToast(R.string.qsv_only_for_iqiyi);
                        context.startActivity(mIntent);
                    }catch (ActivityNotFoundException e){
                        KLog.e("wzy6","没有安装爱奇艺");
                        showDownloadIQiYiDialog(context);
                    }
                }
            }else{
                // 是否引导用户打开爱奇艺点播
                new CustomDialog.Builder(context)
                .setMessage(context.getString(R.string.confirm_to_open_iqiyi))
                .setPositiveButton(context.getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startToPlayIQiYiVideo(context, nonEncodedFilePath, title, mDevice);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(context.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .create().show();
            }

        } else {
            // Package not installed: offer the store download instead of playing.
            showDownloadIQiYiDialog(context);
        }
    }

    /**
     * 使用爱奇艺打开视频
     *
     * @param context           上下文
     * @param nonEncodedFilePath 视频原始的文件名（未编码）
     */
    private static void startToPlayIQiYiVideo(Context context, final String nonEncodedFilePath, @Nullable String title, final int mDevice) {
        // Only the R.string.h100 and R.string.w100 branches set data on this intent; for any other
        // mDevice the bare custom action is launched with no URI.
        Intent intent = new Intent(
                "android.intent.action.qiyivideo.player");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // h100 takes its gateway from HSDeviceManager and its token from ToolUtils; an empty
        // gateway returns silently without launching anything or showing a dialog.
        if(mDevice == R.string.h100){
            String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            if (TextUtils.isEmpty(saveGateWay)) {
                return;
            }
            String downloadUrlPrefix = saveGateWay + "/rest/1.0/file?access_token=" +
                    ToolUtils.getH100Token() +
                    "&action=download" +"&path=";
            // The whole download URL is encoded as one value, so its own ?, & and = do not split
            // the outer query. For example, "&path=/a b.mp4" becomes "%26path%3D%252Fa%2520b.mp4".
            String encodedFileName = downloadUrlPrefix + nonEncodedFilePath;
            try {
                // URLEncoder does form encoding and writes spaces as +, so the inner result has +
                // replaced by %20 before the second pass; UTF-8 is guaranteed on every Java
                // platform, so the catch is never reached in practice.
                encodedFileName = URLEncoder.encode(downloadUrlPrefix + URLEncoder.encode(nonEncodedFilePath, "UTF-8").replace("+", "%20"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // offline_text is the title, or, when title is null, the path with its last four
            // characters cut off, e.g. "/movies/clip.mp4" gives "/movies/clip"; the substring
            // needs a path of at least four characters.
            intent.setData(Uri.parse(
                    "qiyimobile://self/com_qiyi_video/res.made?key=" + "YOUR_IQIYI_KEY" +
                            "&identifier=qymobile&" +
                            "from_type=27&from_sub_type=113" +
                            "&to=" + "1" + "&progress=0&rotation=0" +
                            "&down=0&offline_text=" +
                            (title == null && !TextUtils.isEmpty(nonEncodedFilePath.substring(0, nonEncodedFilePath.length() - 4)) ?
                                    nonEncodedFilePath.substring(0, nonEncodedFilePath.length() - 4) :
                                    title) + "&offline_local_url="
                            + encodedFileName));
        }else if(mDevice == R.string.w100){
            // w100 reads its gateway and token from SharedPreferencesUtil keys "saveGateway" and
            // "w100AccessToken", both defaulting to "", and only an empty gateway stops the
            // launch.
            String saveGateWay = (String) SharedPreferencesUtil.getParam(context, "saveGateway", "");
            String w100AccessToken = (String) SharedPreferencesUtil.getParam(context, "w100AccessToken", "");
            if (TextUtils.isEmpty(saveGateWay)) {
                return;
            }
            String downloadUrlPrefix = saveGateWay + "/rest/1.0/file?access_token=" +
                    w100AccessToken +
                    "&action=download" +"&path=";
            String encodedFileName = downloadUrlPrefix + nonEncodedFilePath;
            try {
                encodedFileName = URLEncoder.encode(downloadUrlPrefix + URLEncoder.encode(nonEncodedFilePath, "UTF-8").replace("+", "%20"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Same deep link and offline_text rule as the h100 branch, built from the w100 URL.
            intent.setData(Uri.parse("qiyimobile://self/com_qiyi_video/res.made?key=" + "YOUR_IQIYI_KEY" +
                    "&identifier=qymobile&" +
                    "from_type=27&from_sub_type=113" +
                    "&to=" + "1" + "&progress=0&rotation=0" +
                    "&down=0&offline_text=" +
                    (title == null && !TextUtils.isEmpty(nonEncodedFilePath.substring(0, nonEncodedFilePath.length() - 4)) ?
                            nonEncodedFilePath.substring(0, nonEncodedFilePath.length() - 4) :
                            title) + "&offline_local_url="
                    + encodedFileName));

        }
        // ActivityNotFoundException means no installed app handles the player action, so the user
        // is sent to the download dialog.
        try {
            context.startActivity(intent);
        }catch (ActivityNotFoundException e){
            KLog.e("wzy6","没有安装爱奇艺");
            showDownloadIQiYiDialog(context);
        }

    }

    /**
     * 引导用户打开爱奇艺点播
     */
    public static void showInvokeIQiYiDialog(final Context context, final String nonEncodedFilePath, @Nullable final String title) {
        // Three-argument variant: when the package is installed it asks for confirmation and then
        // plays through the gateway path of the three-argument startToPlayIQiYiVideo; there is no
        // local-file branch.
        if (isIQiYiInstalled(context)) {
            // 是否引导用户打开爱奇艺点播
            new CustomDialog.Builder(context)
                    .setMessage(context.getString(R.string.confirm_to_open_iqiyi))
                    .setPositiveButton(context.getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startToPlayIQiYiVideo(context, nonEncodedFilePath, title);
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(context.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .create().show();
        } else {
            showDownloadIQiYiDialog(context);
        }
    }

    /**
     * 使用爱奇艺打开视频
     *
     * @param context           上下文
     * @param nonEncodedFilePath 视频原始的文件名（未编码）
     */
    private static void startToPlayIQiYiVideo(Context context, final String nonEncodedFilePath, @Nullable String title) {
        // Builds the same deep link as the h100 branch, except that prefix plus raw path are
        // encoded in a single pass, so spaces become + and slashes %2F, e.g. "&path=/a b.mp4"
        // gives "%26path%3D%2Fa+b.mp4".
        Intent mIntent = new Intent(
                "android.intent.action.qiyivideo.player");
        mIntent.addCategory(Intent.CATEGORY_DEFAULT);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if (TextUtils.isEmpty(saveGateWay)) {
            return;
        }
        String downloadUrlPrefix = saveGateWay + "/rest/1.0/file?access_token=" +
                ToolUtils.getH100Token() +
                "&action=download" +"&path=";
        String encodedFileName = downloadUrlPrefix + nonEncodedFilePath;
        try {
            encodedFileName = URLEncoder.encode(encodedFileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        mIntent.setData(Uri.parse(
                "qiyimobile://self/com_qiyi_video/res.made?key=" + "YOUR_IQIYI_KEY" +
                        "&identifier=qymobile&" +
                        "from_type=27&from_sub_type=113" +
                        "&to=" + "1" + "&progress=0&rotation=0" +
                        "&down=0&offline_text=" +
                        (title == null && !TextUtils.isEmpty(nonEncodedFilePath.substring(0, nonEncodedFilePath.length() - 4)) ?
                        nonEncodedFilePath.substring(0, nonEncodedFilePath.length() - 4) :
                        title) + "&offline_local_url="
                + encodedFileName));
        try {
            context.startActivity(mIntent);
        }catch (ActivityNotFoundException e){
            KLog.e("wzy6","没有安装爱奇艺");
            showDownloadIQiYiDialog(context);
        }
    }

    /**
     * 根据包名判断爱奇艺是否安装
     *
     * @return true：已安装，false：没有安装
     */
    private static boolean isIQiYiInstalled(Context context) {
        // getPackageInfo throws NameNotFoundException for an absent package, which is the only
        // "not installed" signal used; flags 0 asks for no extra package details.
        try {
            context.getPackageManager().getPackageInfo("com.qiyi.video", 0);
            KLog.e("wzy6","安装了爱奇艺");
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            KLog.e("wzy6","没有安装爱奇艺");
            return false;
        }
    }

    /**
     * 引导用户去下载爱奇艺
     */
    private static void showDownloadIQiYiDialog(final Context context) {
        // 是否引导用户去下载爱奇艺
        new CustomDialog.Builder(context)
                .setMessage(context.getString(R.string.no_iqiyi_to_download))
                .setPositiveButton(context.getString(R.string.download_now),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                launchAppStore(context, "com.qiyi.video", "");
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(context.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .create().show();
    }

    /**
     * 根据包名启动应用商店
     *
     * @param context          上下文
     * @param pkgName          包名
     * @param appStorePkgName  应用商店包名
     */
    private static void launchAppStore(Context context, final String pkgName, final String appStorePkgName) {
        // An empty pkgName returns before any intent is built; every later failure, including
        // ActivityNotFoundException when no store app exists, is caught and only printed, so the
        // dialog simply closes.
        try {
            if (TextUtils.isEmpty(pkgName)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + pkgName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(appStorePkgName)) {
                intent.setPackage(appStorePkgName);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化爱奇艺
     */
    public static void initIQiYi(Context context) {
        // Sends iqiyi_mode "1"; the result is not returned but arrives later as an
        // InitIQiYiResultBean on EventBus.
        setMode(context, "1");
    }
    /**
     * Event posted by setMode: code is -400 when no gateway is known, the reply's "code" field on
     * success, 10000 on a socket timeout and 400 on any other failure; msg carries the failure
     * text or is empty.
     */
    public static class InitIQiYiResultBean {

        private int code;
        private String msg;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        InitIQiYiResultBean(int code, String msg){
            this.code = code;
            this.msg = msg;
        }
    }
    /**
     * 设置爱奇艺模式
     * @param mode   iqiyi_mode 参数值
     */
    private static void setMode(final Context context, String mode) {
        // Unlike getIQiYiInfo and uninstall, a missing gateway here still posts an event (code
        // -400), so subscribers are told immediately.
        String accessToken = ToolUtils.getH100Token();
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if(ToolUtils.isEmpty(saveGateWay)){
            InitIQiYiResultBean initIQiYiResultBean = new InitIQiYiResultBean(-400,"");
            EventBus.getDefault().post(initIQiYiResultBean);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("access_token", accessToken);
        map.put("action", "set_iqiyi_mode");
        map.put("iqiyi_mode", mode);

        int timeOut = 10000;
        if (isConnectByTutk(context)) {
            timeOut = 15000;
        } else {
            timeOut = 10000;
        }
        // A new client is built per request; Stetho's network interceptor makes the traffic
        // visible in the Stetho inspector.
        OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(timeOut, TimeUnit.MILLISECONDS)
            .readTimeout(timeOut, TimeUnit.MILLISECONDS)
            .writeTimeout(timeOut, TimeUnit.MILLISECONDS)
            .addNetworkInterceptor(new StethoInterceptor())
            .build();

        // Null context means the request gets no tag; the handler's callbacks arrive through the
        // IQiYiCallback created in iQiYiGet.
        iQiYiGet(httpClient, null, saveGateWay + "/rest/1.1/config", map, new JsonResponseHandler(){
            @Override
            public void onSuccess(final int statusCode, final JSONObject response) {
                // While the Activity is finishing the reply is dropped and no event is posted, so
                // subscribers may get nothing.
                if(context instanceof Activity && ((Activity) context).isFinishing()){
                    return;
                }
                KLog.e("wzy6 setMode onSuccess: ", statusCode + " " + response);
                try {
                    // The cast needs "code" to be a JSON integer; a missing key throws
                    // JSONException, which is printed, and then no event is posted.
                    InitIQiYiResultBean initIQiYiResultBean = new InitIQiYiResultBean((Integer) response.get("code"),"");
                    EventBus.getDefault().post(initIQiYiResultBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(final int statusCode, final String responseString) {
                if(context instanceof Activity && ((Activity) context).isFinishing()){
                    return;
                }
                KLog.e("wzy6 setMode onFailure: ", statusCode + " " + responseString);
                InitIQiYiResultBean initIQiYiResultBean;
                // Timeouts are recognised by the exception class name inside the failure text and
                // map to 10000; every other failure maps to 400 whatever statusCode was.
                if(responseString.contains("java.net.SocketTimeoutException")){
                    initIQiYiResultBean = new InitIQiYiResultBean(10000,responseString);
                }else{
                    initIQiYiResultBean = new InitIQiYiResultBean(400,responseString);
                }
                EventBus.getDefault().post(initIQiYiResultBean);
            }
        });
    }
    public static boolean isConnectByTutk(Context context) {
        return HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP) != null &&
                HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP).contains("127.0.0.1");
    }

    /**
     * Event posted by getIQiYiInfo: code 0 with deviceId, vendor and token filled on success, -1
     * when the reply lacks a field, 10000 on timeout, otherwise the HTTP statusCode; the device
     * fields stay null in every failure case.
     */
    public static class GetIQiYiInfoBean {

        private String deviceId;
        private String token;
        private String vendor;
        private int code;
        private String msg;

        public String getDeviceId() {
            return deviceId;
        }

        void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getVendor() {
            return vendor;
        }

        void setVendor(String vendor) {
            this.vendor = vendor;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        GetIQiYiInfoBean(int code, String msg){
            this.code = code;
            this.msg = msg;
        }
    }
    /**
     * 获取初始化爱奇艺sdk需要的信息
     *
     */
    public static void getIQiYiInfo(final Context context) {
        // A missing gateway returns without posting anything, so subscribers must not wait for an
        // event in that case.
        String accessToken = ToolUtils.getH100Token();
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if(ToolUtils.isEmpty(saveGateWay)){
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("access_token", accessToken);
        map.put("action", "get_iqiyi_authinfo");

        int timeOut = 10000;
        if (isConnectByTutk(context)) {
            timeOut = 15000;
        } else {
            timeOut = 10000;
        }
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(timeOut, TimeUnit.MILLISECONDS)
                .readTimeout(timeOut, TimeUnit.MILLISECONDS)
                .writeTimeout(timeOut, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new StethoInterceptor())
                .build();


        iQiYiGet(httpClient, null, saveGateWay + "/rest/1.1/config", map, new JsonResponseHandler(){
            @Override
            public void onSuccess(final int statusCode, final JSONObject response) {
                if(context instanceof Activity && ((Activity) context).isFinishing()){
                    return;
                }
                KLog.e("wzy6 getIQiYiInfo onSuccess: ", statusCode + " " + response);

                try {
                    // getString throws if any of the three keys is absent, which turns the whole
                    // result into code -1 even when earlier fields were read.
                    String deviceId = response.getString("deviceId");
                    GetIQiYiInfoBean getIQiYiInfo = new GetIQiYiInfoBean(0, "");
                    getIQiYiInfo.setDeviceId(deviceId);
                    getIQiYiInfo.setVendor(response.getString("vendor"));
                    getIQiYiInfo.setToken(response.getString("token"));
                    EventBus.getDefault().post(getIQiYiInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    GetIQiYiInfoBean getIQiYiInfo = new GetIQiYiInfoBean(-1, "");
                    EventBus.getDefault().post(getIQiYiInfo);
                }
            }

            @Override
            public void onFailure(final int statusCode, final String responseString) {
                if(context instanceof Activity && ((Activity) context).isFinishing()){
                    return;
                }
                KLog.e("wzy6 getIQiYiInfo onFailure: ", statusCode + " " + responseString);

                GetIQiYiInfoBean getIQiYiInfo;
                if(responseString.contains("java.net.SocketTimeoutException")){
                    getIQiYiInfo = new GetIQiYiInfoBean(10000,responseString);
                }else{
                    // Non-timeout failures pass the raw HTTP statusCode through, unlike setMode's
                    // fixed 400.
                    getIQiYiInfo = new GetIQiYiInfoBean(statusCode,responseString);
                }
                EventBus.getDefault().post(getIQiYiInfo);
            }
        });
    }

    /**
     * 卸载爱奇艺sdk
     *
     * @param dataDelete  是否删除数据
     */
    public static void uninstall(final Context context, boolean dataDelete) {
        String accessToken = ToolUtils.getH100Token();
        String saveGateWay = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
        if(ToolUtils.isEmpty(saveGateWay)){
            return;
        }
        // The server flag is the text "yes" or "no"; as in getIQiYiInfo, a missing gateway returns
        // silently with no toast.
        String data_delete = dataDelete ? "yes" : "no";
        Map<String, String> map = new HashMap<>();
        map.put("access_token", accessToken);
        map.put("action", "iqiyi_uninstall");
        map.put("data_delete", data_delete);

        int timeOut = 10000;
        if (isConnectByTutk(context)) {
            timeOut = 15000;
        } else {
            timeOut = 10000;
        }
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(timeOut, TimeUnit.MILLISECONDS)
                .readTimeout(timeOut, TimeUnit.MILLISECONDS)
                .writeTimeout(timeOut, TimeUnit.MILLISECONDS)
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        iQiYiGet(httpClient, null, saveGateWay + "/rest/1.1/config", map, new JsonResponseHandler(){
            @Override
            public void onSuccess(final int statusCode, final JSONObject response) {
                if(context instanceof Activity && ((Activity) context).isFinishing()){
                    return;
                }
                KLog.e("wzy6 uninstall onSuccess: ", statusCode + " " + response);
                ToastUtil.showShortToast(R.string.uninstall_success);
                // On success an Activity context is closed; any other context restarts
                // MainActivity as the only task, because NEW_TASK is needed to start from a
                // non-Activity context and CLEAR_TASK drops the existing back stack.
                if(context instanceof Activity){
                    ((Activity)context).finish();
                }else {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onFailure(final int statusCode, final String responseString) {
                // The log is written before the finishing check, so failures are logged even when
                // the toast is skipped.
                KLog.e("wzy6 uninstall onFailure: ", statusCode + " " + responseString);
                if(context instanceof Activity && ((Activity) context).isFinishing()){
                    return;
                }
                ToastUtil.showShortToast(R.string.uninstall_fail);
            }
        });
    }

    /**
     * @param httpClient       httpClient wrap
     * @param context          上下文
     * @param url              url
     * @param map             请求参数
     * @param responseHandler  响应回调
     */
    public static void iQiYiGet(OkHttpClient httpClient, Context context, String url, Map<String, String> map, IResponseHandler responseHandler) {
        // 构建请求参数
        String params = "";
        // Parameters are joined as ?k=v&k=v in HashMap iteration order, which is unspecified, e.g.
        // "?access_token=t&action=x" or the reverse; keys and values are appended as given, so
        // callers pass text that is already valid in a URL.
        if (map != null && map.size() > 0) {
            int index = 0;
            Set<Map.Entry<String, String>> entrys = map.entrySet();
            for (Map.Entry<String, String> entry : entrys) {
                if (index == 0) {
                    params = (params + "?" + entry.getKey() + "=" + entry.getValue());
                } else {
                    params = (params + "&" + entry.getKey() + "=" + entry.getValue());
                }
                index++;
            }
        }
        Request request;
        // A non-null context is attached as the request tag; all three callers in this class pass
        // null.
        if (context == null) {
            request = new Request.Builder().url(url + params).build();
        } else {
            request = new Request.Builder().url(url + params).tag(context).build();
        }

        // enqueue runs the call off the calling thread, while new Handler() binds to the calling
        // thread's Looper, so this method must be called from a thread that has one, such as the
        // main thread.
        httpClient.newCall(request).enqueue(new HSTaskManageriQiyDownloadFragment.IQiYiCallback(new Handler(), responseHandler));
    }
}
