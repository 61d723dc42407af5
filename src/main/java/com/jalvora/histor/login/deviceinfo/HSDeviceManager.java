/*
 * Keeps an in-memory list of devices, unique by serial number, and tracks which one is current.
 * Devices enter through addDevice, or getDeviceBySn reloads them from HSDeviceInfo storage when
 * the list is empty. Choosing or removing a device goes through setCurrentDevice and refreshData,
 * which write the current serial and device type to static fields and to shared preferences. The
 * same singleton also stores a save gateway address per gateway type in preferences, and every
 * caller of getInstance shares one list.
 */
package com.jalvora.histor.login.deviceinfo;

import android.text.TextUtils;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

public class HSDeviceManager {
    /**
     * Ordered. Devices added through addDevice have a non-empty serial and model, and no serial
     * appears twice. getDeviceList hands out this same list, so changes made through it skip those
     * checks.
     */
    private List<HSDeviceBean> mDeviceLists = new ArrayList<>();
    /**
     * Default that clearSaveGateway writes back for the HTTP key and two other gateway keys.
     */
    public static final String defSaveGateway = "http://128.0.0.1:5566";

    private HSDeviceManager() {
    }

    /**
     * The JVM initialises the holder class once, on the first getInstance call, so the instance is
     * built lazily and only once.
     */
    private static class HSDeviceManagerHolder {
        public static HSDeviceManager INSTANCE = new HSDeviceManager();
    }

    public static HSDeviceManager getInstance() {
        return HSDeviceManagerHolder.INSTANCE;
    }

    public List<HSDeviceBean> getDeviceList() {
        return mDeviceLists;
    }

    /**
     * Ignores null input, a missing serial or model, and a serial already in the list. The first
     * device with a given serial wins, and later duplicates are dropped, not merged.
     */
    public void addDevice(HSDeviceBean device) {
        if (device == null || TextUtils.isEmpty(device.getSn()) || TextUtils.isEmpty(device.getModel())
                || isExist(device.getSn())) {
            return;
        }
        mDeviceLists.add(device);
    }

    /**
     * Matches on serial only; an empty or null serial is never reported as present.
     */
    public boolean isExist(String deviceSn){
        if (TextUtils.isEmpty(deviceSn)) {
            return false;
        }
        for (HSDeviceBean item : mDeviceLists) {
            if(deviceSn.equals(item.getSn())){
                return true;
            }
        }
        return false;
    }
    /**
     * Each element goes through addDevice, so the same filters apply to each item and one bad
     * entry does not stop the rest.
     */
    public void addDeviceList(List<HSDeviceBean> deviceLists) {
        if (deviceLists == null) {
            return;
        }
        for (int i = 0; i < deviceLists.size(); i++) {
            HSDeviceBean device = deviceLists.get(i);
            if (device == null) {
                continue;
            }
            addDevice(device);
        }
    }

    /**
     * Moves the selection before removing. With [A,B,C], removing B selects C, removing C (the
     * last of several) wraps to A, and removing the only device clears the current serial in
     * memory and in preferences. The new selection is made whichever device was current. It
     * happens while the removed device is still in the list, because setCurrentDevice walks
     * mDeviceLists.
     */
    public void removeDevice(HSDeviceBean device) {
        if (device == null) {
            return;
        }
        // indexOf uses HSDeviceBean.equals, not the serial.
        int index = mDeviceLists.indexOf(device);
        if (index < 0) {
            return;
        }
        if (index == mDeviceLists.size()-1) {
            if (index ==0) {
                HSDeviceInfo.CURRENT_SN = "";
                SharedPreferencesUtil.setPersistentData(HSApplication.getContext(), "currentSN", "");
            } else {
                setCurrentDevice(mDeviceLists.get(0));
            }
        } else if (index < mDeviceLists.size()-1) {
            setCurrentDevice(mDeviceLists.get(index + 1));
        } else {
            HSDeviceInfo.CURRENT_SN = "";
            SharedPreferencesUtil.setPersistentData(HSApplication.getContext(), "currentSN", "");
        }
        if (mDeviceLists.contains(device)) {
            mDeviceLists.remove(device);
        }
    }
    /**
     * Writes the serial to HSDeviceInfo.CURRENT_SN and to the currentSN preference. It then tests
     * the model for the listed substrings in order and stores the string resource id of the first
     * match as the device type. A model that matches none leaves the type unchanged.
     */
    private void refreshData(HSDeviceBean item) {
        if (item == null) {
            return;
        }
        HSDeviceInfo.CURRENT_SN = item.getSn();
        SharedPreferencesUtil.setPersistentData(HSApplication.getContext(), "currentSN", item.getSn());
        if (item.getModel().contains("H90")) {
            HSApplication.CURRENT_DEVICE = R.string.device_h90;
            SharedPreferencesUtil.setH100Param(HSApplication.getContext(), "deviceType",  HSApplication.CURRENT_DEVICE);
        } else if (item.getModel().contains("H100")) {
            HSApplication.CURRENT_DEVICE = R.string.device_h100;
            SharedPreferencesUtil.setH100Param(HSApplication.getContext(), "deviceType",  HSApplication.CURRENT_DEVICE);
        } else if (item.getModel().contains("H101")) {
            HSApplication.CURRENT_DEVICE = R.string.device_h101;
            SharedPreferencesUtil.setH100Param(HSApplication.getContext(), "deviceType",  HSApplication.CURRENT_DEVICE);
        }
    }
    /**
     * sn must be non-null. The break is required: removeDevice changes mDeviceLists, and
     * continuing this for-each afterwards would throw ConcurrentModificationException.
     */
    public void removeDeviceBySn(String sn) {
        for (HSDeviceBean item : mDeviceLists) {
            if (sn.equals(item.getSn())) {
                removeDevice(item);
                break;
            }
        }
    }

    /**
     * Re-marks every list item: items equal to the argument become selected and go through
     * refreshData, and all others are unselected. An argument that is not in the list leaves
     * nothing selected and the current serial unchanged.
     */
    public void setCurrentDevice(HSDeviceBean currentDevice) {
        if (currentDevice == null) {
            return;
        }
        for (HSDeviceBean item : mDeviceLists) {
            if (currentDevice.equals(item)) {
                item.setSelected(true);
                refreshData(item);
            } else {
                item.setSelected(false);
            }
        }
    }

    /**
     * Copies the name onto every item with the same serial. A null serial on the argument throws
     * inside the try; this is logged once per item and leaves the list unchanged.
     */
    public void updateDeviceName(HSDeviceBean currentDevice) {
        if (currentDevice == null) {
            return;
        }
        for (HSDeviceBean item : mDeviceLists){
            try {
                if(currentDevice.getSn().equals(item.getSn())){
                    item.setDeviceName(currentDevice.getDeviceName());
                }
            } catch (NullPointerException e){
                KLog.e("updateDeviceName","值更新异常"+e.toString());
            }
        }
    }

    /**
     * Same matching and error handling as updateDeviceName, applied to the user name.
     */
    public void updateUserName(HSDeviceBean currentDevice) {
        if (currentDevice == null) {
            return;
        }
        for (HSDeviceBean item : mDeviceLists){
            try {
                if(currentDevice.getSn().equals(item.getSn())){
                    item.setUserName(currentDevice.getUserName());
                }
            } catch (NullPointerException e){
                KLog.e("updateUserName","值更新异常"+e.toString());
            }
        }
    }

    /**
     * sn must be non-null; an unknown serial changes nothing, and only the first match is
     * selected.
     */
    public void setCurrentDeviceBySn(String sn) {
        for (HSDeviceBean item : mDeviceLists) {
            if (sn.equals(item.getSn())) {
                setCurrentDevice(item);
                break;
            }
        }
    }

    /**
     * Returns the first item with that serial. Returns null for a null or empty serial or when no
     * device matches. It may first fill mDeviceLists and delete stored devices, so a lookup can
     * have side effects.
     */
    public HSDeviceBean getDeviceBySn(String sn) {
        if (sn == null || sn.length() <= 0) {
            return null;
        }
        // reload the stored devices when the list is empty, dropping entries without a model
        if (mDeviceLists == null || mDeviceLists.size() == 0) {
            List<HSDeviceBean> devicesList = HSDeviceInfo.getDevicesList();
            if (devicesList != null && devicesList.size() > 0) {
                for (int i = 0; i < devicesList.size(); i++) {
                    // After deleting from storage and from the local copy, stepping i back
                    // rechecks the element that shifted into slot i. For [X without model, Y], X
                    // is removed, i goes from 0 to -1 and back to 0, and Y is checked.
                    if (devicesList.get(i).getModel() == null) {
                        HSDeviceInfo.deleteDevice(devicesList.get(i).getSn());
                        devicesList.remove(i);
                        i--;
                    }
                }
            }
            // addDeviceList accepts a null list and still filters out empty serials and
            // duplicates.
            HSDeviceManager.getInstance().addDeviceList(devicesList);
        }
        if (mDeviceLists != null) {
            for (HSDeviceBean item : mDeviceLists) {
                if (sn.equals(item.getSn())) {
                    return item;
                }
            }
        }
        return null;
    }
    /**
     * Substring match on the model, so a short type string can match models of several types;
     * devices without a model are skipped.
     */
    public boolean isDeviceExist(String deviceType) {
        for (HSDeviceBean item : mDeviceLists) {
            if (item.getModel() != null && item.getModel().contains(deviceType)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Looks up the current serial through getDeviceBySn, so it can trigger the storage reload.
     * Returns false when there is no current device or its model is null.
     */
    public boolean isCurrentDeviceType(String deviceType) {
        HSDeviceBean currentDevice = getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if (currentDevice == null) {
            return false;
        }
        if (currentDevice.getModel() != null && currentDevice.getModel().contains(deviceType)) {
            return true;
        }
        return false;
    }
    /**
     * Returns the first listed substring, checked in order, that the model contains, otherwise the
     * whole model. Returns null when the serial is not found.
     */
    public String getDeviceType(String sn) {
        HSDeviceBean deviceBySn = getDeviceBySn(sn);
        if (deviceBySn == null) {
            return null;
        }
        String deviceType = null;
        if (deviceBySn.getModel().contains("H90")) {
            deviceType = "H90";
        } else if (deviceBySn.getModel().contains("H100")) {
            deviceType = "H100";
        } else if (deviceBySn.getModel().contains("W100")) {
            deviceType = "W100";
        } else if (deviceBySn.getModel().contains("H101")) {
            deviceType = "H101";
        } else {
            deviceType = deviceBySn.getModel();
        }
        return deviceType;
    }
    /**
     * Saves each gateway type under its own preference key; an unmatched type writes nothing.
     */
    public void setSaveGateway(SaveGatewayType type, String gateway) {
        switch (type) {
            case HTTP:
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "saveGateway", gateway);
                break;
            case HTTPS:
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "httpsSaveGateway", gateway);
                break;
            case IQIYI:
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "BTSaveGateway", gateway);
                break;
            case BT:
                SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "iQiySaveGateway", gateway);
                break;
            default:
                break;
        }
    }
    /**
     * Returns an empty string when nothing is stored under that type's key.
     */
    public String getSaveGateWay(SaveGatewayType type) {
        String result = "";
        switch (type) {
            case HTTP:
                result = (String) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "saveGateway", "");
                break;
            case HTTPS:
                result = (String) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "httpsSaveGateway", "");
                break;
            case IQIYI:
                result = (String) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "BTSaveGateway", "");
                break;
            case BT:
                result = (String) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "iQiySaveGateway", "");
                break;
            default:
                break;
        }
        return result;
    }
    /**
     * Resets all four keys to their defaults; only the HTTPS key gets an https address.
     */
    public void clearSaveGateway() {
        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "saveGateway", defSaveGateway);
        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "httpsSaveGateway", "https://128.0.0.1:5566");
        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "BTSaveGateway", defSaveGateway);
        SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "iQiySaveGateway", defSaveGateway);
    }

    /**
     * Empties only the in-memory list. The current serial, preferences and stored devices stay,
     * and the next getDeviceBySn reloads the list from storage.
     */
    public void clear() {
        mDeviceLists.clear();
    }

    public enum SaveGatewayType {
        HTTP,
        HTTPS,
        IQIYI,
        BT,
    }
}
