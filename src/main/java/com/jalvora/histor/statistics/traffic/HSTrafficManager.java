/*
 * Records this app's network traffic through HSTrafficDao, one row per date, and turns those rows
 * into JSON report entries. Traffic reaches the rows three ways. Per-connection byte counts come
 * in through trafficMonitor and monitorUploadOrDownloadTraffic. Whole-app counters come from
 * NetworkStatsManager on API 23 and above, or from TrafficStats and /proc on older releases. A
 * timer estimates video playback bytes from the size of the player cache directory. The singleton
 * constructor creates the DAO held in a static field, so getInstance must run before the static
 * judge methods are used; the report builders convert each row's bytes to whole megabytes and
 * append one object per row to a caller-supplied JSONArray.
 */
package com.jalvora.histor.statistics.traffic;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.h100.NetUtils;
import com.jalvora.histor.h100.ZenvivioConnect;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.statistics.APPDataUtil;
import com.jalvora.histor.ui.video.HSAPlayerManager;
import com.jalvora.histor.utils.DialogUtil;
import com.jalvora.histor.utils.FileUtil;
import com.jalvora.histor.utils.JalvoraSharedPreference;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流量监控管理类
 */
public class HSTrafficManager {

    /**
     * Lazily created single instance; volatile so that the double-checked locking in getInstance
     * publishes a fully constructed object to other threads.
     */
    private static volatile HSTrafficManager mInstance;
    /**
     * Static DAO shared by the instance methods and the static judge methods; it stays null until
     * the first getInstance call runs the constructor.
     */
    private static HSTrafficDao mTrafficDao;

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static HSTrafficManager getInstance() {
        if (mInstance == null) {
            synchronized (HSTrafficManager.class) {
                if (mInstance == null) {
                    mInstance = new HSTrafficManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Private, so getInstance is the only way in; this is also the only place in the class that
     * fills the static mTrafficDao.
     */
    private HSTrafficManager() {
        mTrafficDao = new HSTrafficDao();
    }

    /**
     * 删除历史记录
     */
    public void deleteAllRecords() {
        mTrafficDao.deleteAll();
    }

    /**
     * 按当天日期删除记录
     */
    public void deleteAllByDate() {
        // Deletes only rows whose date string equals today's yyyy-MM-dd text, the same format
        // every write in this class stores, so the match depends on that shared format.
        mTrafficDao.deleteAllByDate(ToolUtils.getNowDate("yyyy-MM-dd"));
    }

    /**
     * 距上次上报APP数据间隔30天及以上时进行一次上传
     */
    public static void judgeSendInfo(Context context) {

        // The same pattern is used for the stored report date and for today, so both parse to
        // local midnight of their day before they are subtracted.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date mApInfoDate = null;
        Date mNowDate;
        // Nothing is checked or sent while the traffic table is empty; the first call that finds
        // data only stores today as the baseline report date.
        List<HSTrafficInfo> trafficInfoList = mTrafficDao.queryAllData();
        try {
            if (trafficInfoList.size() > 0) {
                String mApInfoTime = (String) JalvoraSharedPreference.getParam(context, "APPInfoReportTime", "");
                // An empty or missing preference means there is no baseline yet: today becomes the
                // baseline and no report is sent on this call.
                if (TextUtils.isEmpty(mApInfoTime)) {
                    JalvoraSharedPreference.setParam(context, "APPInfoReportTime", ToolUtils.getNowDate("yyyy-MM-dd"));
                } else {
                    mApInfoDate = dateFormat.parse(mApInfoTime);
                    mNowDate = dateFormat.parse(ToolUtils.getNowDate("yyyy-MM-dd"));
                    if (mApInfoDate == null || mNowDate == null) {
                        return;
                    }
                    // Milliseconds are cut down to whole days by integer division; for example
                    // exactly 30 days gives 30 and triggers a send, while 29 days and 23 hours
                    // gives 29 and does not.
                    long diff = mNowDate.getTime() - mApInfoDate.getTime();
                    long days = diff / 1000 / 60 / 60 / 24;
                    //间隔大于等于30天
                    if (days >= 30) {
                        // This method writes APPInfoReportTime only when it is empty, so any move
                        // of the baseline after a send is up to APPDataUtil.
                        APPDataUtil.sendAPPInfo(context);
                    }
                }
            }
        } catch (ParseException e) {
            // An unparsable stored report date is only logged, so no send happens on this call.
            e.printStackTrace();
        }
    }

    /**
     * 存在非当天的流量数据时进行一次上传
     */
    public static void judgeSendTrafficInfo(Context context) {
        // Any row dated other than today counts as a finished day and triggers a single upload; an
        // empty table, or one holding only today's row, sends nothing.
        List<HSTrafficInfo> trafficInfoList = mTrafficDao.queryAllData();
        if (trafficInfoList.size() > 0) {
            String nowDate = ToolUtils.getNowDate("yyyy-MM-dd");
            boolean isUpdate = false;
            for (int i = 0; i < trafficInfoList.size(); i++) {
                // Dates are compared as yyyy-MM-dd strings, and the loop stops at the first
                // mismatch because one older row is enough to trigger the upload.
                if (!(trafficInfoList.get(i).getDate()).equals(nowDate)) {
                    isUpdate = true;
                    break;
                }
            }
            if (isUpdate) {
                APPDataUtil.sendTrafficInfo(context);
            }
        }
    }

    /**
     * Joins the toString output of every row stored for the given serial number into one string
     * with no separator; with no rows or a null list the result is an empty string.
     */
    public String getTrafficInfoByDeviceSn(String deviceSn) {
        List<HSTrafficInfo> trafficInfoList = mTrafficDao.queryAllDataByDeviceSN(deviceSn);
        String allTrafficInfo = "";
        if (trafficInfoList != null) {
            for (int i = 0; i < trafficInfoList.size(); i++) {
                allTrafficInfo += trafficInfoList.get(i).toString();
            }
        }
        return allTrafficInfo;
    }

    /**
     * 上报wifi流量总数据
     *
     * @param jsonArray 上报数据
     */
    public void getTotalWifiTraffic(JSONArray jsonArray) {
        // Unlike the per-connection builders below, this one keeps today's row too; each row
        // becomes an object of key, value, date and deviceSn, with value in whole megabytes.
        List<HSTrafficInfo> trafficInfoList = mTrafficDao.queryAllData();
        if (trafficInfoList != null) {
            try {
                for (int i = 0; i < trafficInfoList.size(); i++) {
                    JSONObject trafficInfo = new JSONObject();
                    trafficInfo.put("key", "wifiTraffic");
                    //单位：M
                    long trafficValue = trafficInfoList.get(i).getWifiTraffic() / 1024 / 1024;
                    // The megabyte figure is truncated by integer division: 5,000,000 bytes gives
                    // 4, and anything under 1,048,576 bytes gives 0.
                    trafficInfo.put("value", trafficValue);
                    trafficInfo.put("date", trafficInfoList.get(i).getDate());
                    trafficInfo.put("deviceSn", trafficInfoList.get(i).getDeviceSn());
                    jsonArray.put(trafficInfo);
                }
            } catch (JSONException e) {
                // A JSONException ends the loop, so entries appended before it stay in jsonArray
                // and the remaining rows are not added.
                e.printStackTrace();
            }
        }
    }

    /**
     * 上报4G流量总数据
     *
     * @param jsonArray 上报数据
     */
    public void getTotalMobileTraffic(JSONArray jsonArray) {
        // Same shape as the wifi total but reads the mobile column; today's row is included here
        // as well.
        List<HSTrafficInfo> trafficInfoList = mTrafficDao.queryAllData();
        if (trafficInfoList != null) {
            try {
                for (int i = 0; i < trafficInfoList.size(); i++) {

                    JSONObject trafficInfo = new JSONObject();
                    trafficInfo.put("key", "mobileTraffic");
                    //单位：M
                    long trafficValue = trafficInfoList.get(i).getMobileTraffic() / 1024 / 1024;
                    trafficInfo.put("value", trafficValue);
                    trafficInfo.put("date", trafficInfoList.get(i).getDate());
                    trafficInfo.put("deviceSn", trafficInfoList.get(i).getDeviceSn());
                    jsonArray.put(trafficInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上报BASEONE wifi流量总数据(当天的数据不上传)
     *
     * @param jsonArray 上报数据
     */
    public void getTotalBaseoneWifiTraffic(JSONArray jsonArray) {
        // Rows dated today are skipped because that day's count can still grow; the other rows
        // report the BaseOne wifi column in whole megabytes.
        List<HSTrafficInfo> trafficInfoList = mTrafficDao.queryAllData();
        if (trafficInfoList != null) {
            try {
                for (int i = 0; i < trafficInfoList.size(); i++) {
                    //当天的数据不上传
                    if ((trafficInfoList.get(i).getDate()).equals(ToolUtils.getNowDate("yyyy-MM-dd"))){
                        continue;
                    }

                    JSONObject trafficInfo = new JSONObject();
                    trafficInfo.put("key", "baseoneWifiTraffic");
                    //单位：M
                    long trafficValue = trafficInfoList.get(i).getBaseoneWifiTraffic() / 1024 / 1024;
                    trafficInfo.put("value", trafficValue);
                    trafficInfo.put("date", trafficInfoList.get(i).getDate());
                    trafficInfo.put("deviceSn", trafficInfoList.get(i).getDeviceSn());
                    jsonArray.put(trafficInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上报BASEONE 4G流量总数据(当天的数据不上传)
     *
     * @param jsonArray 上报数据
     */
    public void getTotalBaseoneMobileTraffic(JSONArray jsonArray) {
        // The BaseOne mobile column also receives tutk and zenvivio mobile bytes whenever
        // trafficMonitor sees ToolUtils.isCanUseBaseOne() as true.
        List<HSTrafficInfo> trafficInfoList = mTrafficDao.queryAllData();
        if (trafficInfoList != null) {
            try {
                for (int i = 0; i < trafficInfoList.size(); i++) {

                    //当天的数据不上传
                    if ((trafficInfoList.get(i).getDate()).equals(ToolUtils.getNowDate("yyyy-MM-dd"))){
                        continue;
                    }

                    JSONObject trafficInfo = new JSONObject();
                    trafficInfo.put("key", "baseoneMobileTraffic");
                    //单位：M
                    long trafficValue = trafficInfoList.get(i).getBaseoneMobileTraffic() / 1024 / 1024;
                    trafficInfo.put("value", trafficValue);
                    trafficInfo.put("date", trafficInfoList.get(i).getDate());
                    trafficInfo.put("deviceSn", trafficInfoList.get(i).getDeviceSn());
                    jsonArray.put(trafficInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * 上报TUTK wifi流量总数据(当天的数据不上传)
     *
     * @param jsonArray 上报数据
     */
    public void getTotalTutkWifiTraffic(JSONArray jsonArray) {
        // trafficMonitor books tutk bytes here only while ToolUtils.isCanUseBaseOne() is false,
        // whereas monitorUploadOrDownloadTraffic always writes tutk bytes to the TUTK columns.
        List<HSTrafficInfo> trafficInfoList = mTrafficDao.queryAllData();
        if (trafficInfoList != null) {
            try {
                for (int i = 0; i < trafficInfoList.size(); i++) {
                    //当天的数据不上传
                    if ((trafficInfoList.get(i).getDate()).equals(ToolUtils.getNowDate("yyyy-MM-dd"))){
                        continue;
                    }

                    JSONObject trafficInfo = new JSONObject();
                    trafficInfo.put("key", "tutkWifiTraffic");
                    //单位：M
                    long trafficValue = trafficInfoList.get(i).getTutkWifiTraffic() / 1024 / 1024;
                    trafficInfo.put("value", trafficValue);
                    trafficInfo.put("date", trafficInfoList.get(i).getDate());
                    trafficInfo.put("deviceSn", trafficInfoList.get(i).getDeviceSn());
                    jsonArray.put(trafficInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上报TUTK 4G流量总数据(当天的数据不上传)
     *
     * @param jsonArray 上报数据
     */
    public void getTotalTutkMobileTraffic(JSONArray jsonArray) {
        // Mobile counterpart of the TUTK wifi report; today's row is skipped in the same way, and
        // the key string tells the receiver which column the value came from.
        List<HSTrafficInfo> trafficInfoList = mTrafficDao.queryAllData();
        if (trafficInfoList != null) {
            try {
                for (int i = 0; i < trafficInfoList.size(); i++) {

                    //当天的数据不上传
                    if ((trafficInfoList.get(i).getDate()).equals(ToolUtils.getNowDate("yyyy-MM-dd"))){
                        continue;
                    }

                    JSONObject trafficInfo = new JSONObject();
                    trafficInfo.put("key", "tutkMobileTraffic");
                    //单位：M
                    long trafficValue = trafficInfoList.get(i).getTutkMobileTraffic() / 1024 / 1024;
                    trafficInfo.put("value", trafficValue);
                    trafficInfo.put("date", trafficInfoList.get(i).getDate());
                    trafficInfo.put("deviceSn", trafficInfoList.get(i).getDeviceSn());
                    jsonArray.put(trafficInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 上报ORBWEB wifi流量总数据(当天的数据不上传)
     *
     * @param jsonArray 上报数据
     */
    public void getTotalZenvivioWifiTraffic(JSONArray jsonArray) {
        // Reads the Zenvivio wifi column, which trafficMonitor fills for zenvivio mode when
        // BaseOne is not usable and monitorUploadOrDownloadTraffic fills when connectType is not
        // 1.
        List<HSTrafficInfo> trafficInfoList = mTrafficDao.queryAllData();
        if (trafficInfoList != null) {
            try {
                for (int i = 0; i < trafficInfoList.size(); i++) {
                    //当天的数据不上传
                    if ((trafficInfoList.get(i).getDate()).equals(ToolUtils.getNowDate("yyyy-MM-dd"))){
                        continue;
                    }

                    JSONObject trafficInfo = new JSONObject();
                    trafficInfo.put("key", "zenvivioWifiTraffic");
                    //单位：M
                    long trafficValue = trafficInfoList.get(i).getZenvivioWifiTraffic() / 1024 / 1024;
                    trafficInfo.put("value", trafficValue);
                    trafficInfo.put("date", trafficInfoList.get(i).getDate());
                    trafficInfo.put("deviceSn", trafficInfoList.get(i).getDeviceSn());
                    jsonArray.put(trafficInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上报ORBWEB 4G流量总数据(当天的数据不上传)
     *
     * @param jsonArray 上报数据
     */
    public void getTotalZenvivioMobileTraffic(JSONArray jsonArray) {
        // Mobile counterpart of the Zenvivio wifi report, built and filtered the same way.
        List<HSTrafficInfo> trafficInfoList = mTrafficDao.queryAllData();
        if (trafficInfoList != null) {
            try {
                for (int i = 0; i < trafficInfoList.size(); i++) {

                    //当天的数据不上传
                    if ((trafficInfoList.get(i).getDate()).equals(ToolUtils.getNowDate("yyyy-MM-dd"))){
                        continue;
                    }

                    JSONObject trafficInfo = new JSONObject();
                    trafficInfo.put("key", "zenvivioMobileTraffic");
                    //单位：M
                    long trafficValue = trafficInfoList.get(i).getZenvivioMobileTraffic() / 1024 / 1024;
                    trafficInfo.put("value", trafficValue);
                    trafficInfo.put("date", trafficInfoList.get(i).getDate());
                    trafficInfo.put("deviceSn", trafficInfoList.get(i).getDeviceSn());
                    jsonArray.put(trafficInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 上报本地连接流量总数据(当天的数据不上传)
     *
     * @param jsonArray 上报数据
     */
    public void getTotalLocalNetworkTraffic(JSONArray jsonArray) {
        // The local network column is filled by sadp mode and, in monitorUploadOrDownloadTraffic,
        // by zenvivio traffic whose connectType is 1.
        List<HSTrafficInfo> trafficInfoList = mTrafficDao.queryAllData();
        if (trafficInfoList != null) {
            try {
                for (int i = 0; i < trafficInfoList.size(); i++) {

                    //当天的数据不上传
                    if ((trafficInfoList.get(i).getDate()).equals(ToolUtils.getNowDate("yyyy-MM-dd"))){
                        continue;
                    }

                    JSONObject trafficInfo = new JSONObject();
                    trafficInfo.put("key", "localNetworkTraffic");
                    //单位：M
                    long trafficValue = trafficInfoList.get(i).getLocalNetworkTraffic() / 1024 / 1024;
                    trafficInfo.put("value", trafficValue);
                    trafficInfo.put("date", trafficInfoList.get(i).getDate());
                    trafficInfo.put("deviceSn", trafficInfoList.get(i).getDeviceSn());
                    jsonArray.put(trafficInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 按连接方式(TUTK/BASEONE/ZENVIVIO/SADP)和网络类型累计当天的流量
     *
     * @param context     HSApplication.mContext
     * @param connectMode HSApplication.CONNECT_MODE
     * @param networkType 网络
     * @param trafficBytes 本次流量
     */
    public synchronized void trafficMonitor(Context context, String connectMode, String networkType, long trafficBytes) {
        // Negative counts are dropped, and so is a call with no connect mode, because the mode
        // decides which column receives the bytes.
        if (trafficBytes < 0) {
            return;
        }
        if (TextUtils.isEmpty(connectMode)) {
            return;
        }
        // Used only when today has no row yet; it then carries today's date, the current device
        // serial and at most one traffic column set below.
        HSTrafficInfo trafficInfo = new HSTrafficInfo();
        trafficInfo.setDate(ToolUtils.getNowDate("yyyy-MM-dd"));
        trafficInfo.setDeviceSn(HSDeviceInfo.CURRENT_SN);
        // The lookup is by date only, so every device shares today's row, and the serial stored
        // when the row was inserted is kept on later updates.
        HSTrafficInfo queryTraffic = mTrafficDao.queryByDate(ToolUtils.getNowDate("yyyy-MM-dd"));
        // Starts as the new bytes alone, and each case below adds the stored column; for example
        // 200 new wifi bytes in tutk mode with 300 already stored under TUTK wifi gives 500.
        long finallTraffic = trafficBytes;
        String connect = connectMode;
        // An existing row is updated to stored plus new bytes; otherwise a fresh row holding only
        // the new bytes is inserted.
        if (queryTraffic != null) {
            //数据库中存在数据,并且进行累加
            if ("wifi".equals(networkType)) {
                // When BaseOne can be used, tutk and zenvivio traffic is counted under baseone.
                // connect is rewritten to match, so updateRecord writes the same column that was
                // read.
                switch (connectMode) {
                    //TUTK
                    case "tutk":
                        // ToolUtils.isCanUseBaseOne() is evaluated on every call, so the tutk
                        // bytes of one day can land in either column, depending on its value at
                        // each call.
                        if (!ToolUtils.isCanUseBaseOne()) {
                            finallTraffic = trafficBytes + queryTraffic.getTutkWifiTraffic();
                        } else {
                            // Example: with BaseOne usable, 200 new bytes and 300 stored under
                            // BaseOne wifi, connect becomes baseone and 500 is written to that
                            // column.
                            connect = "baseone";
                            finallTraffic = trafficBytes + queryTraffic.getBaseoneWifiTraffic();
                        }
                        break;
                    //ZENVIVIO
                    case "zenvivio":
                        if (!ToolUtils.isCanUseBaseOne()) {
                            finallTraffic = trafficBytes + queryTraffic.getZenvivioWifiTraffic();
                        } else {
                            connect = "baseone";
                            finallTraffic = trafficBytes + queryTraffic.getBaseoneWifiTraffic();
                        }
                        break;
                    //BASEONE
                    case "baseone":
                        finallTraffic = trafficBytes + queryTraffic.getBaseoneWifiTraffic();
                        break;
                    case "sadp":
                        // sadp traffic is kept in the local network column, and only on wifi.
                        finallTraffic = trafficBytes + queryTraffic.getLocalNetworkTraffic();
                        break;
                    // An unknown mode leaves finallTraffic as trafficBytes alone, and updateRecord
                    // still receives the unchanged connectMode.
                    default:
                        break;
                }
            } else {
                // On mobile there is no sadp case. Sadp and any unknown mode leave finallTraffic
                // as trafficBytes alone, without adding the stored value.
                switch (connectMode) {
                    //TUTK
                    case "tutk":
                        if (!ToolUtils.isCanUseBaseOne()) {
                            finallTraffic = trafficBytes + queryTraffic.getTutkMobileTraffic();
                        } else {
                            connect = "baseone";
                            finallTraffic = trafficBytes + queryTraffic.getBaseoneMobileTraffic();
                        }
                        break;
                    //ZENVIVIO
                    case "zenvivio":
                        if (!ToolUtils.isCanUseBaseOne()) {
                            finallTraffic = trafficBytes + queryTraffic.getZenvivioMobileTraffic();
                        } else {
                            connect = "baseone";
                            finallTraffic = trafficBytes + queryTraffic.getBaseoneMobileTraffic();
                        }
                        break;
                    //BASEONE
                    case "baseone":
                        finallTraffic = trafficBytes + queryTraffic.getBaseoneMobileTraffic();
                        break;
                    default:
                        break;
                }
            }
            // updateRecord receives the new cumulative total rather than the increment, together
            // with the stored date, the possibly rewritten connect and the network type.
            mTrafficDao.updateRecord(queryTraffic.getDate(), connect, networkType, finallTraffic);
        } else {
            //新增一条数据
            if ("wifi".equals(networkType)) {
                // For a new row the same mode rules choose the single column to set; an unknown
                // mode inserts today's row without setting any traffic column here.
                switch (connectMode) {
                    //TUTK
                    case "tutk":
                        // The BaseOne redirect applies to new rows as well, so the first write of
                        // the day goes to the same column that later updates read.
                        if (!ToolUtils.isCanUseBaseOne()) {
                            trafficInfo.setTutkWifiTraffic(trafficBytes);
                        } else {
                            //使用BaseOne的时候
                            trafficInfo.setBaseoneWifiTraffic(trafficBytes);
                        }
                        break;
                    //ZENVIVIO
                    case "zenvivio":
                        if (!ToolUtils.isCanUseBaseOne()) {
                            trafficInfo.setZenvivioWifiTraffic(trafficBytes);
                        } else {
                            //使用BaseOne的时候
                            trafficInfo.setBaseoneWifiTraffic(trafficBytes);
                        }
                        break;
                    //BASEONE
                    case "baseone":
                        trafficInfo.setBaseoneWifiTraffic(trafficBytes);
                        break;
                    case "sadp":
                        trafficInfo.setLocalNetworkTraffic(trafficBytes);
                    default:
                        break;
                }
            } else {
                // Mobile counterpart; sadp has no case here either, so a sadp call on mobile
                // inserts today's row without setting any traffic column.
                switch (connectMode) {
                    //TUTK
                    case "tutk":
                        if (!ToolUtils.isCanUseBaseOne()) {
                            trafficInfo.setTutkMobileTraffic(trafficBytes);
                        } else {
                            //使用BaseOne的时候
                            trafficInfo.setBaseoneMobileTraffic(trafficBytes);
                        }
                        break;
                    //ZENVIVIO
                    case "zenvivio":
                        if (!ToolUtils.isCanUseBaseOne()) {
                            trafficInfo.setZenvivioMobileTraffic(trafficBytes);
                        } else {
                            //使用BaseOne的时候
                            trafficInfo.setBaseoneMobileTraffic(trafficBytes);
                        }
                        break;
                    //BASEONE
                    case "baseone":
                        trafficInfo.setBaseoneMobileTraffic(trafficBytes);
                    default:
                        break;
                }
            }
            // This insert creates today's row; later calls on the same day find it and take the
            // update branch above.
            mTrafficDao.insertSingle(trafficInfo);
        }
    }

    /**
     * 监控（TUTK、ZENVIVIO、BASEONE、SADP）的上传和下载流量
     *
     * @param connectMode HSApplication.CONNECT_MODE
     * @param networkType 网络
     * @param trafficBytes 本次流量
     */
    public synchronized void monitorUploadOrDownloadTraffic(String connectMode, String networkType, long trafficBytes) {
        // Same guards and the same one-row-per-date flow as trafficMonitor, but the column is
        // chosen by ZenvivioConnect's connectType instead of by BaseOne availability.
        if (trafficBytes < 0) {
            return;
        }
        if (TextUtils.isEmpty(connectMode)) {
            return;
        }
        HSTrafficInfo trafficInfo = new HSTrafficInfo();
        trafficInfo.setDate(ToolUtils.getNowDate("yyyy-MM-dd"));
        trafficInfo.setDeviceSn(HSDeviceInfo.CURRENT_SN);
        // Again looked up by date alone, so this method and trafficMonitor add to the same row for
        // today.
        HSTrafficInfo queryTraffic = mTrafficDao.queryByDate(ToolUtils.getNowDate("yyyy-MM-dd"));
        long finallTraffic = trafficBytes;
        String connect = connectMode;
        if (queryTraffic != null) {
            //数据库中存在数据,并且进行累加
            if ("wifi".equals(networkType)) {
                // Unlike trafficMonitor, there is no BaseOne redirect here. Zenvivio traffic with
                // connectType 1 is counted as local sadp traffic.
                switch (connectMode) {
                    //TUTK
                    case "tutk":
                        finallTraffic = trafficBytes + queryTraffic.getTutkWifiTraffic();
                        break;
                    //ZENVIVIO
                    case "zenvivio":
                        //connectType为1时记入局域网流量
                        if (ZenvivioConnect.getInstance().connectType == 1) {
                            // Example: with connectType 1, 100 new bytes and 900 stored as local
                            // traffic, connect becomes sadp and 1000 is written to the local
                            // column rather than the Zenvivio one.
                            connect = "sadp";
                            finallTraffic = trafficBytes + queryTraffic.getLocalNetworkTraffic();
                        } else {
                            finallTraffic = trafficBytes + queryTraffic.getZenvivioWifiTraffic();
                        }
                        break;
                    //BASEONE
                    case "baseone":
                        finallTraffic = trafficBytes + queryTraffic.getBaseoneWifiTraffic();
                        break;
                    case "sadp":
                        finallTraffic = trafficBytes + queryTraffic.getLocalNetworkTraffic();
                    default:
                        break;
                }
            } else {
                // On mobile, sadp and unknown modes reach updateRecord with trafficBytes alone,
                // without the stored value added.
                switch (connectMode) {
                    //TUTK
                    case "tutk":
                        finallTraffic = trafficBytes + queryTraffic.getTutkMobileTraffic();
                        break;
                    //ZENVIVIO
                    case "zenvivio":
                        //connectType为1时记入局域网流量
                        if (ZenvivioConnect.getInstance().connectType == 1) {
                            connect = "sadp";
                            finallTraffic = trafficBytes + queryTraffic.getLocalNetworkTraffic();
                        } else {
                            finallTraffic = trafficBytes + queryTraffic.getZenvivioMobileTraffic();
                        }
                        break;
                    //BASEONE
                    case "baseone":
                        finallTraffic = trafficBytes + queryTraffic.getBaseoneMobileTraffic();
                        break;
                    default:
                        break;
                }
            }
            // As in trafficMonitor, the total is passed rather than the increment, and connect may
            // now read sadp for zenvivio traffic.
            mTrafficDao.updateRecord(queryTraffic.getDate(), connect, networkType, finallTraffic);
        } else {
            //新增一条数据
            if ("wifi".equals(networkType)) {
                switch (connectMode) {
                    //TUTK
                    case "tutk":
                        trafficInfo.setTutkWifiTraffic(trafficBytes);
                        break;
                    //ZENVIVIO
                    case "zenvivio":
                        // New rows follow the same connectType rule, so the first write of the day
                        // and later additions use one column as long as connectType stays the
                        // same.
                        if (ZenvivioConnect.getInstance().connectType == 1) {
                            trafficInfo.setLocalNetworkTraffic(trafficBytes);
                        } else {
                            trafficInfo.setZenvivioWifiTraffic(trafficBytes);
                        }
                        break;
                    //BASEONE
                    case "baseone":
                        trafficInfo.setBaseoneWifiTraffic(trafficBytes);
                        break;
                    case "sadp":
                        trafficInfo.setLocalNetworkTraffic(trafficBytes);
                        break;
                    default:
                        break;
                }
            } else {
                switch (connectMode) {
                    //TUTK
                    case "tutk":
                        trafficInfo.setTutkMobileTraffic(trafficBytes);
                        break;
                    //ZENVIVIO
                    case "zenvivio":
                        if (ZenvivioConnect.getInstance().connectType == 1) {
                            trafficInfo.setLocalNetworkTraffic(trafficBytes);
                        } else {
                            trafficInfo.setZenvivioMobileTraffic(trafficBytes);
                        }
                        break;
                    //BASEONE
                    case "baseone":
                        trafficInfo.setBaseoneMobileTraffic(trafficBytes);
                    default:
                        break;
                }
            }
            // Creates today's row; subsequent calls from either monitor method add to it.
            mTrafficDao.insertSingle(trafficInfo);
        }
    }

    //*******************************************************监控app全局网络流量这里边使用 开始*************************************************************

    /**
     * 开始记录流量信息(无论是否是wifi和下载都计算)
     *
     * @param context
     */
    public void trafficMonitorStart(Context context) {

        // API 23 and above take a fresh whole-day reading from NetworkStatsManager, so start and
        // end do the same work there; older releases rely on paired start and end snapshots of
        // cumulative counters.
        if (Build.VERSION.SDK_INT >= 23) {
            recordTrafficInfo(context);
        } else {
            trafficStart(context);
        }
    }

    /**
     * 结束录流量信息(无论是否是wifi和下载都计算)
     *
     * @param context
     */
    public void trafficMonitorEnd(Context context) {
        // On releases below 23 this must follow trafficMonitorStart, because trafficEnd measures
        // from the start snapshot that trafficStart stored.
        if (Build.VERSION.SDK_INT >= 23) {
            recordTrafficInfo(context);
        } else {
            trafficEnd(context);
        }
    }

    /**
     * API 23及以上通过NetworkStatsManager统计当天的wifi和移动网络流量；
     * 当天没有记录时，先更新最后一条记录当天的流量，再新增当天的记录
     */
    public void recordTrafficInfo(Context context) {
        // Both readings cover this app's uid from local midnight up to now.
        HSTrafficInfo trafficInfo = new HSTrafficInfo();
        trafficInfo.setDate(ToolUtils.getNowDate("yyyy-MM-dd"));
        trafficInfo.setDeviceSn(HSDeviceInfo.CURRENT_SN);
        // These are totals for the day so far, not increments, which is why an existing row is
        // overwritten rather than added to.
        long wifiTrafficBytes = getPackageDayBytesWifi(android.os.Process.myUid(),
                this.getTimesmorning(), System.currentTimeMillis());
        long mobileTrafficBytes = getPackageDayBytesMobile(android.os.Process.myUid(),
                this.getTimesmorning(), System.currentTimeMillis());
        trafficInfo.setWifiTraffic(wifiTrafficBytes);
        trafficInfo.setMobileTraffic(mobileTrafficBytes);

        HSTrafficInfo queryTraffic = mTrafficDao.queryByDate(ToolUtils.getNowDate("yyyy-MM-dd"));
        if (queryTraffic != null) {
            //数据库存在值,直接进行赋值
            mTrafficDao.updateRecord(ToolUtils.getNowDate("yyyy-MM-dd"), wifiTrafficBytes, mobileTrafficBytes);
        } else {
            //数据库中不存在值,先保存最后一天的值
            List<HSTrafficInfo> allTrafficInfo = mTrafficDao.queryAllData();
            // When the date has changed, the previous row is first closed with a full-day query,
            // and only then is today's row added; the last element returned by queryAllData is
            // taken as that previous day.
            if (allTrafficInfo != null && allTrafficInfo.size() > 0) {
                HSTrafficInfo lastTrafficInfo = allTrafficInfo.get(allTrafficInfo.size() - 1);
                // The window runs from that day's 00:00:00 to its 24:00:00, both converted by
                // ToolUtils.date2TimeStamp with the same pattern.
                long lastDayWifiTrafficBytes = getPackageDayBytesWifi(android.os.Process.myUid(),
                        ToolUtils.date2TimeStamp(lastTrafficInfo.getDate() + " 00:00:00",
                                "yyyy-MM-dd HH:mm:ss"), ToolUtils.date2TimeStamp(lastTrafficInfo.getDate() + " 24:00:00",
                        "yyyy-MM-dd HH:mm:ss"));
                long lastDayMobileTrafficBytes = getPackageDayBytesMobile(android.os.Process.myUid(),
                        ToolUtils.date2TimeStamp(lastTrafficInfo.getDate() + " 00:00:00",
                                "yyyy-MM-dd HH:mm:ss"), ToolUtils.date2TimeStamp(lastTrafficInfo.getDate() + " 24:00:00",
                        "yyyy-MM-dd HH:mm:ss"));
                // Replaces the old row's values with full-day totals, which picks up bytes used
                // after that day's last reading.
                mTrafficDao.updateRecord(lastTrafficInfo.getDate(), lastDayWifiTrafficBytes, lastDayMobileTrafficBytes);
            }
            //赋值
            mTrafficDao.insertSingle(trafficInfo);
        }
    }

    /**
     * 计算时间段内的wifi流量(发送+接收)
     *
     * @param uid       应用uid
     * @param starttime 开始时间
     * @param endtime   结束时间
     * @return
     */
    @TargetApi(23)
    public long getPackageDayBytesWifi(int uid, long starttime, long endtime) {
        // A single Bucket object is reused for every getNextBucket call, so after the loop it
        // holds only the last bucket's values.
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        long totalBytes = 0;
        try {
            NetworkStatsManager networkStatsManager = (NetworkStatsManager) HSApplication.getContext().getSystemService(Context.NETWORK_STATS_SERVICE);    // 获取networkStatsManager对象
            // Wifi statistics are queried with an empty subscriber id; the callers in this file
            // ask only for the app's own uid.
            NetworkStats networkStats = networkStatsManager.queryDetailsForUid(ConnectivityManager.TYPE_WIFI,
                    "", starttime, endtime, uid);
            // All buckets are summed. On any exception the sum so far is returned, so the
            // method returns 0 instead of failing when nothing was read.
            while (networkStats.hasNextBucket()) {
                networkStats.getNextBucket(bucket);
                // Sent and received bytes of each bucket are both added; for example buckets of
                // 100 plus 50 and 20 plus 30 give 200.
                totalBytes += bucket.getTxBytes() + bucket.getRxBytes();
            }
            // The log line prints the values of the last bucket read, not the sum.
            KLog.e("wifi 使用情况：\n发送：" + bucket.getTxBytes() + "\n接收：" + bucket.getRxBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalBytes;
    }

    /**
     * 计算时间段内的移动网络流量(发送+接收)
     *
     * @param uid       应用uid
     * @param starttime 开始时间
     * @param endtime   结束时间
     * @return
     */
    @TargetApi(23)
    public long getPackageDayBytesMobile(int uid, long starttime, long endtime) {
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        long totalBytes = 0;
        try {
            NetworkStatsManager networkStatsManager = (NetworkStatsManager) HSApplication.getContext().getSystemService(Context.NETWORK_STATS_SERVICE);
            // Mobile statistics are queried with the subscriber id from getSubscriberId, which is
            // an empty string when READ_PHONE_STATE is not granted or the lookup throws.
            NetworkStats networkStats = networkStatsManager.queryDetailsForUid(ConnectivityManager.TYPE_MOBILE, getSubscriberId(HSApplication.getContext(), ConnectivityManager.TYPE_MOBILE),
                    starttime, endtime, uid);
            while (networkStats.hasNextBucket()) {
                networkStats.getNextBucket(bucket);
                totalBytes += bucket.getTxBytes() + bucket.getRxBytes();
            }
            KLog.e("mobile 使用情况：\n发送：" + bucket.getTxBytes() + "\n接收：" + bucket.getRxBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Like the wifi version, this returns the partial sum, or 0, when the query throws.
        return totalBytes;
    }

    /**
     * Returns an empty string for any network type other than TYPE_MOBILE, when the phone-state
     * permission is missing, or when TelephonyManager throws.
     */
    private String getSubscriberId(Context context, int networkType) {
        if (ConnectivityManager.TYPE_MOBILE == networkType) {
            try {
                TelephonyManager tele = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return "";
                } else {
                    return tele.getSubscriberId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
        return "";
    }

    /**
     * Builds today's local midnight in the default time zone, so 15:42:10.500 becomes 00:00:00.000
     * of the same day; it opens today's NetworkStatsManager window.
     */
    public static long getTimesmorning() {
        Calendar cal = Calendar.getInstance();
        //将小时至0
        cal.set(Calendar.HOUR_OF_DAY, 0);
        //将分钟至0
        cal.set(Calendar.MINUTE, 0);
        //将秒至0
        cal.set(Calendar.SECOND, 0);
        //将毫秒至0
        cal.set(Calendar.MILLISECOND, 0);
        // 获得当天0点时间
        return cal.getTimeInMillis();
    }

    //******************************************************监控app全局网络流量这里边使用 结束**************************************************************

    //******************************************************Android6.0以下的计算方法**************************************************************

    /**
     * (6.0以下APP流量)开始时间点调用
     *
     * @param context
     */
    public void trafficStart(Context context) {
        // A uid equal to PackageManager.PERMISSION_DENIED (-1) skips the counters and is treated
        // as unsupported.
        int uid = android.os.Process.myUid();
        // TOTAL_BYTES is the uid's cumulative sent plus received count from getTotalTraffic; a
        // value of -1 ends the call with nothing written.
        long TOTAL_BYTES = uid != PackageManager.PERMISSION_DENIED ? getTotalTraffic(uid) : TrafficStats.UNSUPPORTED;
        if (TOTAL_BYTES == TrafficStats.UNSUPPORTED) {
            return;
        } else {
            HSTrafficInfo trafficInfo = new HSTrafficInfo();
            trafficInfo.setDate(ToolUtils.getNowDate("yyyy-MM-dd"));
            trafficInfo.setDeviceSn(HSDeviceInfo.CURRENT_SN);
            HSTrafficInfo queryTraffic = mTrafficDao.queryByDate(ToolUtils.getNowDate("yyyy-MM-dd"));
            if (queryTraffic != null) {
                //数据库中已经存在了值
                long finallWifiTraffic = 0;
                long endTraffic = 0;
                // The current network picks which stored end snapshot is used; for example, on
                // wifi with 1000 stored, a wifi end of 5000 and a counter of 5600, the total
                // becomes 1600.
                if (NetUtils.isWifiNetwork(context)) {
                    endTraffic = queryTraffic.getWifiEndTraffic();
                    finallWifiTraffic = TOTAL_BYTES + queryTraffic.getWifiTraffic() - endTraffic;
                } else {
                    endTraffic = queryTraffic.getMobileEndTraffic();
                    finallWifiTraffic = TOTAL_BYTES + queryTraffic.getMobileTraffic() - endTraffic;
                }
                // The network label, the computed total, the end snapshot read from the row and
                // the current counter are all passed on, and updateRecord stores them for today's
                // date.
                mTrafficDao.updateRecord(ToolUtils.getNowDate("yyyy-MM-dd"), NetUtils.isWifiNetwork(context) ? "wifi" : "mobile", finallWifiTraffic, endTraffic, TOTAL_BYTES);
            } else {
                //数据库中不存在值
                if (NetUtils.isWifiNetwork(context)) {
                    //wifi为end和start赋值
                    trafficInfo.setWifiStartTraffic(TOTAL_BYTES);
                    // In a new row start and end hold the same snapshot and no traffic yet, so the
                    // next trafficEnd measures from this point.
                    trafficInfo.setWifiEndTraffic(TOTAL_BYTES);
                } else {
                    //4G为start和end赋值
                    trafficInfo.setMobileStartTraffic(TOTAL_BYTES);
                    trafficInfo.setMobileEndTraffic(TOTAL_BYTES);
                }
                mTrafficDao.insertSingle(trafficInfo);
            }
        }
    }

    /**
     * (6.0以下APP流量)结束时间点调用
     *
     * @param context
     */
    public void trafficEnd(Context context) {
        int uid = android.os.Process.myUid();
        long TOTAL_BYTES = uid != PackageManager.PERMISSION_DENIED ? getTotalTraffic(uid) : TrafficStats.UNSUPPORTED;
        if (TOTAL_BYTES == TrafficStats.UNSUPPORTED) {
            return;
        } else {
            // Today's row supplies the start snapshot, and the bytes counted since then are added
            // to the stored total.
            HSTrafficInfo queryTraffic = mTrafficDao.queryByDate(ToolUtils.getNowDate("yyyy-MM-dd"));
            long finallWifiTraffic = 0;
            if (queryTraffic != null) {
                long startTraffic = 0;
                if (NetUtils.isWifiNetwork(context)) {
                    if (queryTraffic.getWifiStartTraffic() == TrafficStats.UNSUPPORTED) {
                        //数据库中没有开始数据
                        return;
                    }
                    // Example: with 1000 stored, a wifi start of 5000 and a counter of 5600, the
                    // total written is 1600.
                    startTraffic = queryTraffic.getWifiStartTraffic();
                    finallWifiTraffic = TOTAL_BYTES + queryTraffic.getWifiTraffic() - startTraffic;
                } else {
                    if (queryTraffic.getMobileStartTraffic() == TrafficStats.UNSUPPORTED) {
                        //数据库中没有开始数据
                        return;
                    }
                    startTraffic = queryTraffic.getMobileStartTraffic();
                    finallWifiTraffic = TOTAL_BYTES + queryTraffic.getMobileTraffic() - startTraffic;
                }
                mTrafficDao.updateRecord(ToolUtils.getNowDate("yyyy-MM-dd"), NetUtils.isWifiNetwork(context) ? "wifi" : "mobile", finallWifiTraffic, startTraffic, TOTAL_BYTES);
            } else {
                //数据库中不存在值
                HSTrafficInfo trafficInfo = new HSTrafficInfo();
                trafficInfo.setDate(ToolUtils.getNowDate("yyyy-MM-dd"));
                trafficInfo.setDeviceSn(HSDeviceInfo.CURRENT_SN);
                // With no row for today, the most recent row from queryAllData serves as the
                // previous day's end snapshot.
                List<HSTrafficInfo> allTrafficInfo = mTrafficDao.queryAllData();
                //进行计算
                if (allTrafficInfo != null && allTrafficInfo.size() > 0) {
                    // Today's traffic is the counter minus that previous end, so an end of 8000
                    // and a counter of 8500 give 500; start and end are then both set to the
                    // current counter.
                    HSTrafficInfo lastTrafficInfo = allTrafficInfo.get(allTrafficInfo.size() - 1);
                    if (NetUtils.isWifiNetwork(context)) {
                        //wifi为　Traffic、start和end赋值
                        trafficInfo.setWifiTraffic(TOTAL_BYTES - lastTrafficInfo.getWifiEndTraffic());
                        trafficInfo.setWifiStartTraffic(TOTAL_BYTES);
                        trafficInfo.setWifiEndTraffic(TOTAL_BYTES);
                    } else {
                        //4G为　Traffic、start和end赋值
                        trafficInfo.setMobileTraffic(TOTAL_BYTES - lastTrafficInfo.getMobileEndTraffic());
                        trafficInfo.setMobileStartTraffic(TOTAL_BYTES);
                        trafficInfo.setMobileEndTraffic(TOTAL_BYTES);
                    }
                } else {
                    //为start和end赋值
                    if (NetUtils.isWifiNetwork(context)) {
                        //wifi为end和start赋值
                        trafficInfo.setWifiStartTraffic(TOTAL_BYTES);
                        // With an empty table there is no earlier snapshot, so only start and end
                        // are set and no traffic is counted on this call.
                        trafficInfo.setWifiEndTraffic(TOTAL_BYTES);
                    } else {
                        //4G为start和end赋值
                        trafficInfo.setMobileStartTraffic(TOTAL_BYTES);
                        trafficInfo.setMobileEndTraffic(TOTAL_BYTES);
                    }
                }
                //赋值
                mTrafficDao.insertSingle(trafficInfo);
            }
        }
    }


    /**
     * 获取上传的流量
     *
     * @return -1表示获取不到
     */
    public static long getTxTraffic(int uid) {
        // TrafficStats returns UNSUPPORTED (-1) when per-uid counters are unavailable, and
        // getTotalTraffic uses that value to switch to the /proc files.
        return TrafficStats.getUidTxBytes(uid);
    }

    /**
     * 获取上传的流量byTcp
     *
     * @return -1表示获取不到
     */
    public static long getTxTcpTraffic(int uid) {
        // Starts at UNSUPPORTED, so a read that fails after the file has opened leaves -1 as the
        // result.
        long TRAFFIC_BYTES = TrafficStats.UNSUPPORTED;
        // Reads the per-uid TCP send counter that the kernel exposes under /proc/uid_stat; its
        // first line is parsed as a single number.
        String statFile = "/proc/uid_stat/" + uid + "/tcp_snd";
        RandomAccessFile random = null;
        try {
            random = new RandomAccessFile(statFile, "r");
            String line = random.readLine();
            TRAFFIC_BYTES = Long.parseLong(line);
        } catch (FileNotFoundException e) {
            // A missing file returns -1 at once; the finally block still runs, but random is null
            // then.
            return TrafficStats.UNSUPPORTED;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (random != null) {
                try {
                    random.close();
                } catch (IOException e) {
                    // A failure while closing discards even a value that was parsed successfully
                    // and returns -1.
                    TRAFFIC_BYTES = TrafficStats.UNSUPPORTED;
                }
            }
        }
        return TRAFFIC_BYTES;
    }

    /**
     * 获取下行流量
     *
     * @return -1表示获取不到
     */
    public static long getRxTraffic(int uid) {
        return TrafficStats.getUidRxBytes(uid);
    }

    /**
     * 获取下行流量byTcp
     *
     * @return -1表示获取不到
     */
    public static long getRxTcpTraffic(int uid) {
        long TRAFFIC_BYTES = TrafficStats.UNSUPPORTED;
        // Receive-side twin of getTxTcpTraffic, reading tcp_rcv with the same rules for a missing
        // file, a failed read and a failed close.
        String statFile = "/proc/uid_stat/" + uid + "/tcp_rcv";
        RandomAccessFile random = null;
        try {
            random = new RandomAccessFile(statFile, "r");
            String line = random.readLine();
            TRAFFIC_BYTES = Long.parseLong(line);
        } catch (FileNotFoundException e) {
            return TrafficStats.UNSUPPORTED;
        } catch (IOException e) {
            //读取失败返回-1
        } finally {
            if (random != null) {
                try {
                    random.close();
                } catch (IOException e) {
                    TRAFFIC_BYTES = TrafficStats.UNSUPPORTED;
                }
            }
        }
        return TRAFFIC_BYTES;
    }

    /**
     * 获取总流量
     *
     * @return -1表示获取不到
     */
    public static long getTotalTraffic(int uid) {
        // Each direction prefers TrafficStats and falls back to the TCP file only when
        // TrafficStats returns -1; -1 from either direction makes the whole result -1, and
        // otherwise, for example, 300 sent and 700 received give 1000.
        long TxTraffic = 0;
        if (getTxTraffic(uid) == TrafficStats.UNSUPPORTED) {
            TxTraffic = getTxTcpTraffic(uid);
        } else {
            TxTraffic = getTxTraffic(uid);
        }
        if (TxTraffic == TrafficStats.UNSUPPORTED) {
            return TrafficStats.UNSUPPORTED;
        }
        long RxTraffic = 0;
        if (getRxTraffic(uid) == TrafficStats.UNSUPPORTED) {
            RxTraffic = getRxTcpTraffic(uid);
        } else {
            RxTraffic = getRxTraffic(uid);
        }
        if (RxTraffic == TrafficStats.UNSUPPORTED) {
            return TrafficStats.UNSUPPORTED;
        }
        return TxTraffic + RxTraffic;
    }

    /**
     * 获取唯一用户标识符uid
     *
     * @param mContext
     * @return 获取失败返回-1
     */
    public static int getUid(Context mContext) {
        // Stays -1 when the package manager cannot find this app's own package name.
        int uid = -1;
        PackageManager pm = mContext.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            uid = appInfo.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return uid;
    }

    public static boolean hasPermissionToReadNetworkStats(Context context) {
        //if api version < M , don't need permission to access networkstats
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // From M on, the usage-stats app-op for this uid and the fixed package name must be
        // MODE_ALLOWED; any other mode gives false.
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), "com.jalvora.histor");
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Shows the usage-access prompt only while HSApplication.traffic_allow_dialog is false, and
     * never again once the user refuses, through the persisted traffic_allow preference that
     * defaults to true.
     */
    public static void requestReadNetworkStats(final Context context) {
        boolean isAllow = (Boolean) SharedPreferencesUtil.getPersistentData(context, "traffic_allow", true);
        if (isAllow) {
            if (HSApplication.traffic_allow_dialog) {
                return;
            } else {
                // context must be an Activity, because any other Context fails this cast; a
                // finishing or destroyed activity gets no dialog and leaves the flag unset, so a
                // later call can still show it.
                Activity activity = (Activity) context;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                DialogUtil.AlertDialog(context, 0, context.getString(R.string.traffic_perssion_tip),
                        R.string.allow, R.string.not_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Allow only opens the system usage access settings screen; whether access
                        // was granted must be checked again with hasPermissionToReadNetworkStats.
                        final Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refusal is stored persistently, so the first check above returns early
                        // on every later call.
                        SharedPreferencesUtil.setPersistentData(context, "traffic_allow", false);
                        dialog.dismiss();
                    }
                });
                // Set as soon as the dialog has been requested, whichever button is later pressed.
                HSApplication.traffic_allow_dialog = true;
            }
        } else {
            return;
        }
    }

    //******************************************************计算流量的定时器**************************************************************
    private Timer mTimer;
    private TrafficTask mTrafficTask;
    /**
     * Latest sampled size in bytes of the video cache directory, counted as the playback bytes of
     * the current stretch.
     */
    private long playTraffic;
    /**
     * Bytes of earlier stretches, banked each time the cache directory is seen to shrink; the
     * timer thread writes it and stopTimerTask reads and clears it.
     */
    private long TotalPlayTraffic;
    /**
     * Sampling period of TrafficTask in milliseconds, ten seconds.
     */
    private int MONITOR_LENGTH = 10000;

    /**
     * Cancels any earlier timer and task first so that only one sampler runs; the new task runs at
     * once and then every MONITOR_LENGTH milliseconds.
     */
    public void startTimerTask() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTrafficTask != null) {
            mTrafficTask.cancel();
        }
        mTimer = new Timer();
        mTrafficTask = new TrafficTask();
        mTimer.schedule(mTrafficTask, 0, MONITOR_LENGTH);
    }


    public void stopTimerTask() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTrafficTask != null) {
            mTrafficTask.cancel();
        }
        // The last sample is banked before reporting; for example, samples of 40 MB and 60 MB,
        // then 10 MB after the cache shrank, then stop: 60 MB was banked, 10 MB is added, and 70
        // MB is reported.
        TotalPlayTraffic = TotalPlayTraffic + playTraffic;
        // The playback total is booked under the current HSApplication.CONNECT_MODE and the
        // network type at stop time, so it goes through trafficMonitor's BaseOne rules.
        trafficMonitor(HSApplication.mContext, HSApplication.CONNECT_MODE, NetUtils.isWifiNetwork(HSApplication.mContext) ? "wifi" : "mobile", TotalPlayTraffic);
        // Both counters are cleared so that the next startTimerTask begins from zero.
        playTraffic = 0;
        TotalPlayTraffic = 0;
    }

    /**
     * Runs on the Timer's background thread and treats the size of
     * HSAPlayerManager.VIDEO_CACHE_DIR as the number of bytes played.
     */
    private class TrafficTask extends TimerTask {
        @Override
        public void run() {
            try {
                File file = new File(HSAPlayerManager.VIDEO_CACHE_DIR);
                    if (!file.exists()) {
                        // A missing directory is created, and this sample records nothing.
                        file.mkdir();
                    } else {
                        // A size below the previous sample means files were removed, so the
                        // previous sample is banked before the new size is taken; otherwise the
                        // new size simply replaces the old one.
                        if (FileUtil.getFolderSize(file) < playTraffic) {
                            //缓存目录变小时，先累计之前的播放流量
                            TotalPlayTraffic = TotalPlayTraffic + playTraffic;
                            if (file.isDirectory()) {
                                playTraffic = FileUtil.getFolderSize(file);
                            }
                        } else {
                            if (file.isDirectory()) {
                                playTraffic = FileUtil.getFolderSize(file);
                            }
                        }
                    }
            } catch (Exception e) {
                // An exception skips only this sample, and the timer keeps running.
                e.printStackTrace();
            }
        }
    }
}
