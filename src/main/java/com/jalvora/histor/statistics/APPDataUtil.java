/*
 * Gathers three kinds of statistics into JSON arrays and posts each through one send helper to the
 * vendor statistics endpoint. The follow-up step runs only after the server answers code 200:
 * storing the report date, or deleting the stored traffic and backup records. A failed or refused
 * upload therefore keeps its data for a later attempt, and an empty array is never posted.
 */
package com.jalvora.histor.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.network.retrofit2.beans.ResultBean;
import com.jalvora.histor.network.server.HSRetrofitClient;
import com.jalvora.histor.network.server.HSRetrofitUrlManager;
import com.jalvora.histor.statistics.backup.HSBackupTriggerManager;
import com.jalvora.histor.statistics.traffic.HSTrafficManager;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Usage statistics sent to the vendor server: the app's details (every 30 days), the data
 * traffic per device and connection kind, and how often each backup ran. The records of past days
 * are dropped once the server took them; today's stay to be counted on.
 */
public class APPDataUtil {

    private static final String TAG = "APPDataUtil";

    /**
     * Routed like HSServerService through the Domain-Name header, so the server switch applies to
     * the statistics as well.
     */
    interface StatisticsService {
        @Headers(HSRetrofitUrlManager.DOMAIN_NAME_HEADER + HSRetrofitClient.DOMAIN)
        @POST("api/v1/statistics/upload")
        Observable<ResultBean> upload(@Body RequestBody body);
    }

    public static void sendAPPInfo(final Context context) {
        JSONArray data = new JSONArray();
        try {
            // Missing package info gives an empty appVersion instead of failing the report.
            PackageInfo packageInfo = FileUtil.getPackageInfo(context);
            JSONObject app = new JSONObject();
            app.put("appVersion", packageInfo == null ? "" : packageInfo.versionName);
            app.put("systemVersion", Build.VERSION.RELEASE);
            app.put("phoneModel", Build.MANUFACTURER + " " + Build.MODEL);
            app.put("uuid", ToolUtils.getUUID(context));
            app.put("deviceSn", HSDeviceInfo.CURRENT_SN);
            data.put(app);
        } catch (JSONException e) {
            // A JSON error drops the report entirely, so no report date is stored.
            return;
        }
        send("appInfo", data, new Runnable() {
            @Override
            public void run() {
                // Today's date, in yyyy-MM-dd form, is written only once the server has taken the
                // report.
                JalvoraSharedPreference.setParam(context, "APPInfoReportTime", ToolUtils.getNowDate("yyyy-MM-dd"));
            }
        });
    }

    public static void sendTrafficInfo(Context context) {
        HSTrafficManager manager = HSTrafficManager.getInstance();
        JSONArray data = new JSONArray();
        // Each getter appends its own entries to the shared array, so the posted list runs wifi,
        // mobile, BaseOne, TUTK, Zenvivio and then local network.
        manager.getTotalWifiTraffic(data);
        manager.getTotalMobileTraffic(data);
        manager.getTotalBaseoneWifiTraffic(data);
        manager.getTotalBaseoneMobileTraffic(data);
        manager.getTotalTutkWifiTraffic(data);
        manager.getTotalTutkMobileTraffic(data);
        manager.getTotalZenvivioWifiTraffic(data);
        manager.getTotalZenvivioMobileTraffic(data);
        manager.getTotalLocalNetworkTraffic(data);
        send("traffic", data, new Runnable() {
            @Override
            public void run() {
                HSTrafficManager.getInstance().deleteAllByDate();
            }
        });
    }

    public static void sendBackupTriggerInfo(Context context) {
        HSBackupTriggerManager manager = HSBackupTriggerManager.getInstance();
        JSONArray data = new JSONArray();
        // Same pattern as the traffic report: four backup kinds are appended to one array, and the
        // records are cleared only after the upload is accepted.
        manager.getPhonePhotosBackUpInfo(data);
        manager.getUSBDriveBackUpInfo(data);
        manager.getSDCardBackUpInfo(data);
        manager.getWeChatBackUpInfo(data);
        send("backupTrigger", data, new Runnable() {
            @Override
            public void run() {
                HSBackupTriggerManager.getInstance().deleteAllByDate();
            }
        });
    }

    /** Posts {"type", "data"}; onSent runs once the server answered 200. */
    private static void send(final String type, JSONArray data, final Runnable onSent) {
        // With nothing to report there is no request and onSent never runs, so no date is stored
        // and nothing is deleted.
        if (data.length() == 0) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("type", type);
            body.put("data", data);
        } catch (JSONException e) {
            return;
        }
        RequestBody request = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
        // Subscribed on io with no observeOn, so both consumers, and onSent with them, run on an
        // io thread rather than the main one.
        HSRetrofitClient.getInstance().create(StatisticsService.class).upload(request)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<ResultBean>() {
                    @Override
                    public void accept(ResultBean result) {
                        // A null result or any code other than 200 is only logged; the data stays,
                        // and no retry is scheduled here.
                        if (result != null && result.getCode() == 200) {
                            onSent.run();
                        } else {
                            KLog.e(TAG, type + " not taken: " + (result == null ? "" : result.getMsg()));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) {
                        // Network errors are logged and dropped, and onSent never runs.
                        KLog.e(TAG, type + " upload failed: " + t.getMessage());
                    }
                });
    }
}
