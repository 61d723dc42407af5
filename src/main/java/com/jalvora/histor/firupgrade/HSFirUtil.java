/*
 * Checks the fir.im hosting service for a newer build of the app, offers an update dialog, and
 * downloads and installs the resulting APK. getFirAPPLatestVersion fetches the latest release and
 * shows HSAppUpdateDialog when its build number is high enough. getDownloadToken passes its token
 * on to installAPP, while getAPPInfo only logs what it receives. downloadAPP queues the file with
 * the system DownloadManager, records its path in the static downloadUpdateApkFilePath, and
 * registers a DownloadReceiver that reads that path on completion and hands it to installNormal.
 * Network results arrive through JsonResponseHandler callbacks, so each request method returns
 * before its outcome is known.
 */
package com.jalvora.histor.firupgrade;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.network.HSOkHttp;
import com.jalvora.histor.network.response.JsonResponseHandler;
import com.jalvora.histor.ui.view.HSAppUpdateDialog;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.socks.library.KLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSFirUtil {
    public static final String Android_APP_FIR_ID = "YOUR_FIR_APP_ID"; // fir.im 所需要的 id
    public static final String Android_APP_FIR_TOKEN = "YOUR_FIR_API_TOKEN";// fir.im 的token
    public static final String Android_APP_FIR_TYPE = "android";
    /**
     * Evaluated when the class first loads, so HSApplication.getInstance() must already return the
     * application by then.
     */
    public static final String Android_APP_BUNDLE_ID = HSApplication.getInstance().getPackageName();

    /**
     * Shared between downloadAPP, which sets it before queuing, and DownloadReceiver, which reads
     * it; while it stays empty the receiver does not launch an install.
     */
    public static String downloadUpdateApkFilePath = "";


    /**
     * 得到Android APP最新版本信息
     */
    public static void getFirAPPLatestVersion(final Context context) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("api_token", Android_APP_FIR_TOKEN);
        // The latest-release endpoint takes the app id in the path and the API token as a query
        // parameter.
        HSOkHttp.getInstance().get(context, "https://api.fir.im/apps/latest/" + Android_APP_FIR_ID, paramMap, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final JSONObject data) {
                KLog.i("cym7 ", data.toString());
                HSFirLatesInfo bean = new Gson().fromJson(data.toString(), HSFirLatesInfo.class);
                try {
                    // The dialog is offered only when the build field parses to an integer above
                    // 72: build "73" shows it and "72" does not. A non-numeric or missing build
                    // throws, lands in the catch below and is only logged.
                    if (Integer.valueOf(bean.getBuild()) > 72) {
                        // Casting the context to Activity also throws into the catch when a
                        // non-Activity context is passed; a finishing or destroyed activity gets
                        // no dialog.
                        if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                            HSAppUpdateDialog dialog = new HSAppUpdateDialog(context, bean);
                            // The application-wide flag is set before show so later checks don't
                            // stack a second dialog; nothing in this class resets it.
                            if (!HSApplication.isUpdateDialogShow && !dialog.isShowing()) {
                                HSApplication.isUpdateDialogShow = true;
                                dialog.show();
                                // Stores the time of this prompt under APPCheckUpdateTime in
                                // shared preferences.
                                SharedPreferencesUtil.setParam(HSApplication.getInstance(), "APPCheckUpdateTime", System.currentTimeMillis());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    KLog.e("cym7 " + e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.i("cym7 ", statusCode + " " + error_msg);
            }

        });
    }


    /**
     * 得到Android APP信息
     */
    public static void getAPPInfo(Context context) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("api_token", Android_APP_FIR_TOKEN);
        HSOkHttp.getInstance().get(context, "https://api.fir.im/apps/" + Android_APP_FIR_ID, paramMap, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final JSONObject data) {
                KLog.i("cym7 ", data.toString());
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.i("cym7 ", statusCode + " " + error_msg);
            }

        });
    }


    /**
     * 得到Token信息
     */
    public static void getDownloadToken(final Context context) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("api_token", Android_APP_FIR_TOKEN);
        HSOkHttp.getInstance().get(context, "https://api.fir.im/apps/" + Android_APP_FIR_ID + "/download_token", paramMap, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final JSONObject data) {
                KLog.i("cym7 ", data.toString());
                // A response without download_token is ignored silently; otherwise the token is
                // passed straight on to installAPP.
                if (data.has("download_token")) {
                    try {
                        String download_token = data.getString("download_token");
                        installAPP(context, download_token);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.i("cym7 ", statusCode + " " + error_msg);
            }

        });
    }


    /**
     * 更新安装APP
     */
    public static void installAPP(final Context context, String download_token) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("download_token", download_token);
        // Sends the download token, not the API token, as its only query parameter; the response
        // is only logged.
        HSOkHttp.getInstance().get(context, "https://api.fir.im/apps/" + Android_APP_FIR_ID + "/install", paramMap, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, final JSONObject data) {
                KLog.i("cym7 ", data.toString());
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.i("cym7 ", statusCode + " " + error_msg);
            }

        });
    }


    /**
     * 下载APP
     *
     */
    public static void downloadAPP(final Context context, String downloadUrl, String appName) {
        // An empty or null URL returns before any download is queued or any receiver is
        // registered.
        if (TextUtils.isEmpty(downloadUrl)) return;

        try {
            Uri uri = Uri.parse(downloadUrl);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setVisibleInDownloadsUi(true);
            request.setTitle(context.getString(R.string.app_name));
            request.setDescription(context.getString(R.string.fir_app_upgrade));
            //设置下载文件的type
            request.setMimeType("application/vnd.android.package-archive");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Nothing is queued unless external storage is mounted; the else branch only logs.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//如果有SD卡
                String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
                // 下载到应用缓存目录下，已存在的同名文件先删除
                downloadUpdateApkFilePath = HSApplication.CACHE + appName + ".apk";
                File file = new File(downloadUpdateApkFilePath);
                // Removes an earlier file with the same name so that the file installed afterwards
                // is this download rather than a stale copy.
                if (file.exists()) {
                    file.delete();
                }
                request.setDestinationUri(Uri.fromFile(new File(downloadUpdateApkFilePath)));
                downloadManager.enqueue(request);

                //注册广播接收者，监听下载状态
                context.registerReceiver(new DownloadReceiver(), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            } else {
                KLog.i("cym7", "没有SD卡");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    //自定义的broadcastReceiver，接收下载状态
    public static class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters itself on the first completion broadcast, so each registered receiver
            // acts once, installing whatever path downloadUpdateApkFilePath holds at that moment.
            context.unregisterReceiver(this);
            if (!TextUtils.isEmpty(downloadUpdateApkFilePath)) {
                installNormal(context, downloadUpdateApkFilePath);
            }
        }
    }

    /**
     * 安装
     */
    private static void installNormal(Context context, String fileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0及以上才用
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
        // Starts whichever activity handles the APK mime type with the downloaded file as its
        // data.
        context.startActivity(intent);
    }


}
