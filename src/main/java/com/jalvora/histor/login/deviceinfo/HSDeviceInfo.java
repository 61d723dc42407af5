/*
 * Static access to stored devices over HSDeviceDAO: lookups by serial or device name, replace,
 * update and delete. It also keeps two pieces of global state: CURRENT_SN, loaded from the
 * "currentSN" preference when the class loads, and ADDING_DEVICE, a shared bean for a device being
 * added.
 */
package com.jalvora.histor.login.deviceinfo;

import android.content.ContentValues;
import android.text.TextUtils;

import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.utils.SharedPreferencesUtil;

import java.util.List;

/**
 * 设备信息
 */
public class HSDeviceInfo {
    /**
     * 当前设备的sn
     */
    public static String CURRENT_SN = (String)SharedPreferencesUtil
            .getPersistentData(HSApplication.getInstance(), "currentSN", "");

    /**
     * 正在添加的设备（临时设备）
     */
    public static HSDeviceBean ADDING_DEVICE = new HSDeviceBean();


    public static List<HSDeviceBean> getDevicesList() {
        return HSDeviceDAO.getInstance().queryAll();
    }

    public static HSDeviceBean getDevice(String sn) {
        String selection = HSDeviceBean.SN + "=?";
        String[] selectionArgs = {sn};
        return HSDeviceDAO.getInstance().queryOne(selection, selectionArgs);
    }

    public static HSDeviceBean getDeviceName(String deviceName) {
        String selection = HSDeviceBean.DEVICE_NAME + "=?";
        String[] selectionArgs = {deviceName};
        return HSDeviceDAO.getInstance().queryOne(selection, selectionArgs);
    }

    /**
     * Reloads CURRENT_SN from preferences only when it is empty, then looks the device up by that
     * serial.
     */
    public static HSDeviceBean getCurrentDevice() {
        if(TextUtils.isEmpty(CURRENT_SN))
            CURRENT_SN =(String)SharedPreferencesUtil
                .getPersistentData(HSApplication.getInstance(), "currentSN", "");


        return getDevice(CURRENT_SN);
    }

    /**
     * Skips beans without sn or model; otherwise hands the whole bean to the DAO's replace.
     */
    public static void replaceDevice(HSDeviceBean device) {
        if (HSDeviceBean.isEmpty(device)) {
            return;
        }
        HSDeviceDAO.getInstance().replace(device);
    }

    /**
     * 按sn更新device
     * @param newDevice
     */
    public static void updateDevice(HSDeviceBean newDevice) {
        // Writes every column from buildContentValues into rows whose sn matches, so fields left
        // null on newDevice are written as null.
        if (HSDeviceBean.isEmpty(newDevice)) {
            return;
        }
        ContentValues values = HSDeviceBean.buildContentValues(newDevice);
        String selection = HSDeviceBean.SN + "=?";
        String[] selectionArgs = {newDevice.getSn()};
        HSDeviceDAO.getInstance().update(values, selection, selectionArgs);
    }

    public static void deleteDevice(String sn) {
        String selection = HSDeviceBean.SN + "=?";
        String[] selectionArgs = {sn};
        HSDeviceDAO.getInstance().delete(selection, selectionArgs);
    }

    public static void deleteCurrentDevice() {
        deleteDevice(CURRENT_SN);
    }


}
