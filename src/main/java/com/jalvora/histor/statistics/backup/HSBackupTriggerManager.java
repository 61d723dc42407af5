/*
 * Records per-day counts of backup triggers (phone photos, USB drive, SD card, WeChat) in a store
 * reached through HSBackupTriggerDao, and turns rows from other days into JSON entries. Callers
 * obtain the singleton, whose constructor creates the DAO that every method uses, including the
 * static judgeSendBackupTriggerInfo, so getInstance must run before that static method.
 * initBackupTrigger and backupTriggerMonitor look up the current date string and insert a row only
 * when queryByDate finds none; otherwise they leave or update the existing row. Rows dated today
 * are left out of every JSON export and never count toward deciding whether to send.
 */
package com.jalvora.histor.statistics.backup;

import android.content.Context;

import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.statistics.APPDataUtil;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HSBackupTriggerManager {
    /**
     * Double-checked locking; volatile makes the fully constructed instance visible to threads
     * that skip the synchronized block.
     */
    private volatile static HSBackupTriggerManager mInstance = null;
    /**
     * Static but assigned only in the private constructor, so it stays null until getInstance has
     * run once.
     */
    private static HSBackupTriggerDao mBackupTriggerDao = null;
    public static int TRIGGER = 1;

    public static HSBackupTriggerManager getInstance() {
        if (mInstance == null) {
            synchronized (HSBackupTriggerManager.class) {
                if (mInstance == null) {
                    mInstance = new HSBackupTriggerManager();
                }
            }
        }
        return mInstance;
    }

    private HSBackupTriggerManager() {
        mBackupTriggerDao = new HSBackupTriggerDao();
    }

    public void deleteAllRecords() {
        mBackupTriggerDao.deleteAll();
    }

    /**
     * Hands the current date string from ToolUtils.getNowDate to the DAO; which rows that removes
     * is decided by HSBackupTriggerDao.deleteAllByDate.
     */
    public void deleteAllByDate() {
        String date = ToolUtils.getNowDate("yyyy-MM-dd");
        mBackupTriggerDao.deleteAllByDate(date);
    }

    /**
     * Asks APPDataUtil to send only when some stored row is dated other than today. With rows for
     * today and one earlier day, the loop stops at the earlier one and sends. With only today's
     * row nothing is sent.
     */
    public static void judgeSendBackupTriggerInfo(Context context) {
        List<HSBackupTriggerInfo> backupTriggerInfoList = mBackupTriggerDao.queryAllData();
        if (backupTriggerInfoList.size() > 0) {
            String date = ToolUtils.getNowDate("yyyy-MM-dd");
            boolean sendBytes = false;
            for (int i = 0; i < backupTriggerInfoList.size(); i++) {
                if (!backupTriggerInfoList.get(i).getDate().equals(date)) {
                    sendBytes = true;
                    break;
                }
            }

            if (sendBytes) {
                APPDataUtil.sendBackupTriggerInfo(context);
            }
        }
    }

    /**
     * Appends one object {key, value, date, deviceSn} to dataArray for each stored row not dated
     * today; for example, three rows of which one is today's add two objects. The USB drive, SD
     * card and WeChat variants below follow the same steps with a different key and counter. A
     * JSONException stops the loop but keeps the objects already appended.
     */
    public void getPhonePhotosBackUpInfo(JSONArray dataArray) {
        List<HSBackupTriggerInfo> backupTriggerInfoList = mBackupTriggerDao.queryAllData();
        if (backupTriggerInfoList != null){
            try {
                String date = ToolUtils.getNowDate("yyyy-MM-dd");
                for (int i = 0; i < backupTriggerInfoList.size(); i++) {
                    if (!backupTriggerInfoList.get(i).getDate().equals(date)) {
                        JSONObject object = new JSONObject();
                        object.put("key", "phonePhotosBackUp");
                        object.put("value", backupTriggerInfoList.get(i).getPhonePhotosBackUp());
                        object.put("date", backupTriggerInfoList.get(i).getDate());
                        object.put("deviceSn", HSDeviceInfo.CURRENT_SN);
                        dataArray.put(object);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public void getUSBDriveBackUpInfo(JSONArray dataArray) {
        List<HSBackupTriggerInfo> backupTriggerInfoList = mBackupTriggerDao.queryAllData();
        if (backupTriggerInfoList != null){
            try {
                String date = ToolUtils.getNowDate("yyyy-MM-dd");
                for (int i = 0; i < backupTriggerInfoList.size(); i++) {
                    if (!backupTriggerInfoList.get(i).getDate().equals(date)) {
                        JSONObject object = new JSONObject();
                        object.put("key", "USBDriveBackUp");
                        object.put("value", backupTriggerInfoList.get(i).getUSBDriveBackUp());
                        object.put("date", backupTriggerInfoList.get(i).getDate());
                        object.put("deviceSn", HSDeviceInfo.CURRENT_SN);
                        dataArray.put(object);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public void getSDCardBackUpInfo(JSONArray dataArray) {
        List<HSBackupTriggerInfo> backupTriggerInfoList = mBackupTriggerDao.queryAllData();
        if (backupTriggerInfoList != null){
            try {
                String date = ToolUtils.getNowDate("yyyy-MM-dd");
                for (int i = 0; i < backupTriggerInfoList.size(); i++) {
                    if (!backupTriggerInfoList.get(i).getDate().equals(date)) {
                        JSONObject object = new JSONObject();
                        object.put("key", "SDCardBackUp");
                        object.put("value", backupTriggerInfoList.get(i).getSDCardBackUp());
                        object.put("date", backupTriggerInfoList.get(i).getDate());
                        object.put("deviceSn", HSDeviceInfo.CURRENT_SN);
                        dataArray.put(object);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public void getWeChatBackUpInfo(JSONArray dataArray) {
        List<HSBackupTriggerInfo> backupTriggerInfoList = mBackupTriggerDao.queryAllData();
        if (backupTriggerInfoList != null){
            try {
                String date = ToolUtils.getNowDate("yyyy-MM-dd");
                for (int i = 0; i < backupTriggerInfoList.size(); i++) {
                    if (!backupTriggerInfoList.get(i).getDate().equals(date)) {
                        JSONObject object = new JSONObject();
                        object.put("key", "WeChatBackUp");
                        object.put("value", backupTriggerInfoList.get(i).getWeChatBackUp());
                        object.put("date", backupTriggerInfoList.get(i).getDate());
                        object.put("deviceSn", HSDeviceInfo.CURRENT_SN);
                        dataArray.put(object);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Counts a trigger against today's row. If that row exists, HSBackupTriggerDao.updateRecord
     * receives the date, key and value and decides how the column changes. Otherwise a new row is
     * inserted with only the counter matching the key set to value. A key outside the four cases
     * still inserts a row carrying just the date. The method is synchronized with
     * initBackupTrigger, so one call's lookup and insert cannot interleave with the other's.
     */
    public synchronized void backupTriggerMonitor(String key, int value) {
        // Logs the key and value of every call before any lookup.
        KLog.e("cym7", key + " " + value);

        HSBackupTriggerInfo backupTriggerInfo = new HSBackupTriggerInfo();
        backupTriggerInfo.setDate(ToolUtils.getNowDate("yyyy-MM-dd"));
        HSBackupTriggerInfo backupTriggerInfoResult = mBackupTriggerDao.queryByDate(ToolUtils.getNowDate("yyyy-MM-dd"));
        if (backupTriggerInfoResult != null) {
            mBackupTriggerDao.updateRecord(backupTriggerInfoResult.getDate(), key, value);
        } else {
            switch (key) {
                case "phone_photos_backup":
                    backupTriggerInfo.setPhonePhotosBackUp(value);
                    break;
                case "usb_drive_backup":
                    backupTriggerInfo.setUSBDriveBackUp(value);
                    break;
                case "sd_card_backup":
                    backupTriggerInfo.setSDCardBackUp(value);
                    break;
                case "wechat_backup":
                    backupTriggerInfo.setWeChatBackUp(value);
                    break;
            }
            mBackupTriggerDao.insertSingle(backupTriggerInfo);
        }
    }

    /**
     * Ensures today's row exists by inserting one with the photo and WeChat counters set to 0. The
     * USB drive and SD card counters keep whatever a new HSBackupTriggerInfo starts with. An
     * existing row for today is left untouched.
     */
    public synchronized void initBackupTrigger() {
        HSBackupTriggerInfo backupTriggerInfo = new HSBackupTriggerInfo();
        backupTriggerInfo.setDate(ToolUtils.getNowDate("yyyy-MM-dd"));
        HSBackupTriggerInfo backupTriggerInfoResult = mBackupTriggerDao.queryByDate(ToolUtils.getNowDate("yyyy-MM-dd"));
        if (backupTriggerInfoResult == null) {
            backupTriggerInfo.setPhonePhotosBackUp(0);
            backupTriggerInfo.setWeChatBackUp(0);
            mBackupTriggerDao.insertSingle(backupTriggerInfo);
        }
    }

}
