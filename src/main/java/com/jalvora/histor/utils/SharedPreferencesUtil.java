/*
 * Static put, get and clear helpers sit behind four SharedPreferences files. put picks the typed
 * editor call from the value's runtime class, and get reads through getAll and adapts the value to
 * the default's type. Every write commits synchronously. Per-device keys are built by
 * genarteQueKey, so changing HSDeviceInfo.CURRENT_SN changes which value is read. The singleton
 * serves only the instance methods, which work through the application context.
 */
package com.jalvora.histor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.transferlist.backup.h100andH90.BackupInfo;
import com.jalvora.histor.transferlist.backup.impl.HSHBackupDao;

import java.util.ArrayList;
import java.util.Map;

/**
 * Settings in four preference files, each value stored under the type of the value written and
 * read back typed by the default passed in (callers cast the result):
 * - Param: "histor_data", the same file JalvoraSharedPreference.setParam/getParam use (W100 login,
 *   gateway and token, app-wide switches). clearAllData empties it.
 * - H100Param: the H-series device (gateways, token, login time, online flag, sort modes).
 * - H100ContactParam: contact and WeChat backup records of the H-series device.
 * - PersistentData: values that survive a device being removed (current serial, push id, server
 *   switches).
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "histor_data";
    private static final String H100_FILE_NAME = "histor_h100_data";
    private static final String H100_CONTACT_FILE_NAME = "histor_h100_contact_data";
    /**
     * No clear method here touches this file, so its values outlive clearAllData and
     * clearAllH100Data.
     */
    private static final String PERSISTENT_FILE_NAME = "histor_persistent_data";

    private static final String KEY_H100_WIFI_TRANSFER = "isH100WifiUploadAndDownload";
    private static final String KEY_H100_BACKUP_SWITCH = "h100BackupSwitchStatus";
    private static final String KEY_FIRST_SCANNED_LOGIN = "ifH100FirstScanedAndLogin";

    /**
     * Created lazily under the class lock in getInstance; the object holds no state of its own.
     */
    private static SharedPreferencesUtil instance;

    public static synchronized SharedPreferencesUtil getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtil();
        }
        return instance;
    }

    /**
     * 生成与当前设备序列号绑定的key
     */
    public static String genarteQueKey(String key) {
        // Example: key "h100BackupSwitchStatus0" with serial "ABC" becomes
        // "h100BackupSwitchStatus0_ABC", so each device keeps its own value.
        return key + "_" + HSDeviceInfo.CURRENT_SN;
    }

    public static void setParam(Context context, String key, Object object) {
        put(context, FILE_NAME, key, object);
    }

    /**
     * A stored value of another type gives the default back instead of failing (see get), so the
     * caller's cast to the default's type holds.
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        return get(context, FILE_NAME, key, defaultObject);
    }

    public static void clearAllData(Context context) {
        clear(context, FILE_NAME);
    }

    public static void setH100Param(Context context, String key, Object object) {
        put(context, H100_FILE_NAME, key, object);
    }

    /**
     * A sort mode is stored by its name and comes back as HSFileManager.SortMode, also when the
     * default names one (callers pass "SORT_TYPE_BY_NAME_UP" and cast to SortMode).
     */
    @SuppressWarnings("unchecked")
    public static <T> T getH100Param(Context context, String key, Object defaultObject) {
        // The default must be the sort mode's name as a String. A SortMode default never matches
        // the stored String, so get would return the default and drop what was saved.
        Object value = get(context, H100_FILE_NAME, key, defaultObject);
        // Any String in this file that equals a SortMode name comes back as that enum, whatever
        // the key; other strings pass through unchanged.
        if (value instanceof String) {
            for (HSFileManager.SortMode mode : HSFileManager.SortMode.values()) {
                if (mode.name().equals(value)) {
                    return (T) mode;
                }
            }
        }
        // The unchecked cast is only checked at the caller's assignment, so a wrong target type
        // fails there with ClassCastException.
        return (T) value;
    }

    public static void clearAllH100Data(Context context) {
        clear(context, H100_FILE_NAME);
    }

    public static void setH100ContactParam(Context context, String key, Object object) {
        put(context, H100_CONTACT_FILE_NAME, key, object);
    }

    public static Object getH100ContactParam(Context context, String key, Object defaultObject) {
        return get(context, H100_CONTACT_FILE_NAME, key, defaultObject);
    }

    public static void clearAllH100ContactData(Context context) {
        clear(context, H100_CONTACT_FILE_NAME);
    }

    /**
     * 清除任务列表等页面记录的标签
     */
    public static void clearH100TaskFragmentTag(Context context, String key) {
        // Removes the key from the contact file, not the H100 file, so only tags written through
        // setH100ContactParam are reached.
        context.getSharedPreferences(H100_CONTACT_FILE_NAME, Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    public static void setPersistentData(Context context, String key, Object object) {
        put(context, PERSISTENT_FILE_NAME, key, object);
    }

    public static Object getPersistentData(Context context, String key, Object defaultObject) {
        return get(context, PERSISTENT_FILE_NAME, key, defaultObject);
    }

    public static void setIFH100FirstScanedAndLogin(Context context, boolean value) {
        setH100Param(context, KEY_FIRST_SCANNED_LOGIN, value);
    }

    public static boolean getIFH100FirstScanedAndLogin(Context context) {
        // Unboxing cannot meet null, because a missing or non-Boolean value yields the Boolean
        // default false.
        return (Boolean) getH100Param(context, KEY_FIRST_SCANNED_LOGIN, false);
    }

    /**
     * 设备列表（字符串资源id）以逗号分隔保存
     */
    public static void setDeviceList(Context context, String key, ArrayList<Integer> list) {
        // Example: [3, 7, 12] is stored as "3,7,12"; a null or empty list stores "", which
        // getDeviceList reads back as an empty list.
        StringBuilder builder = new StringBuilder();
        if (list != null) {
            for (Integer id : list) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(id);
            }
        }
        setParam(context, key, builder.toString());
    }

    public static ArrayList<Integer> getDeviceList(Context context, String key) {
        ArrayList<Integer> list = new ArrayList<>();
        // A value under this key that is not a String gives the "" default, and so an empty list.
        String value = (String) getParam(context, key, "");
        if (TextUtils.isEmpty(value)) {
            return list;
        }
        // Tokens are trimmed, and one that is not an integer is skipped with a stack trace instead
        // of failing the whole list: "3, x,7" gives [3, 7].
        for (String id : value.split(",")) {
            try {
                list.add(Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static void deleteDeviceList(Context context, String key, int deviceId) {
        ArrayList<Integer> list = getDeviceList(context, key);
        // Integer.valueOf selects remove(Object), which drops the first entry equal to deviceId; a
        // plain int would select remove(int) and drop by index. An id not in the list leaves it as
        // it was, and it is written back either way.
        list.remove(Integer.valueOf(deviceId));
        setDeviceList(context, key, list);
    }

    /**
     * 是否仅在WiFi下上传下载（默认是）
     */
    public boolean isH100WifiUploadAndDownload() {
        return (Boolean) getH100Param(HSApplication.getContext(), KEY_H100_WIFI_TRANSFER, true);
    }

    public void setIsH100WifiUploadAndDownload(boolean value) {
        setH100Param(HSApplication.getContext(), KEY_H100_WIFI_TRANSFER, value);
    }

    /**
     * 相册自动备份开关（按设备保存）
     */
    public boolean getH100BackupSwitchStatus() {
        // Reads only the type 0 key for the current serial; a switch saved with type 4 is not read
        // here.
        return (Boolean) getH100Param(HSApplication.getContext(), genarteQueKey(KEY_H100_BACKUP_SWITCH + 0), false);
    }

    /**
     * @param type 0 相册备份，4 微信备份. The album backup also reads its switch from its
     *             album_backup_table row of the current device and user, added here when there is none.
     */
    public void setH100BackupSwitchStatus(boolean status, int type) {
        // The preference is written for any type before the device check; only type 0 with a
        // current device goes on to the backup table.
        setH100Param(HSApplication.getContext(), genarteQueKey(KEY_H100_BACKUP_SWITCH + type), status);
        HSDeviceBean device = HSDeviceInfo.getCurrentDevice();
        if (type != 0 || device == null) {
            return;
        }
        // A missing row is added with the switch as given, and an existing row is updated in
        // place, so a device and user keep one row for the type.
        if (HSHBackupDao.getInstance().query(device.getSn(), device.getUserName(), type) == null) {
            BackupInfo info = new BackupInfo();
            info.setType(type);
            info.setTitle(HSApplication.getInstance().getString(R.string.phone_photo));
            info.setDetail(HSApplication.getInstance().getString(R.string.local) + "-" + StringDeviceUitl.getStringByDevice(R.string.h100, -1));
            info.setDeviceSerialNum(device.getSn());
            info.setUser(device.getUserName());
            info.setBackupSwitchState(status);
            HSHBackupDao.getInstance().add(info);
        } else {
            // the row keeps the switch inverted: 0 is on
            HSHBackupDao.getInstance().updateBackupSwitchState(device.getSn(), device.getUserName(), status ? 0 : 1, type);
        }
    }

    /**
     * Enums are stored by name, so getH100Param can map them back. Any other unlisted class is
     * stored as its toString and reads back only with a String default.
     */
    private static void put(Context context, String fileName, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        if (object == null) {
            editor.remove(key);
        } else if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Enum) {
            editor.putString(key, ((Enum) object).name());
        } else {
            editor.putString(key, object.toString());
        }
        // commit writes before returning, so a get right after sees the value; it blocks the
        // calling thread until then.
        editor.commit();
    }

    /**
     * A stored number is converted to the default's number type, so a value written as int and
     * read with a long default (or the other way round) still comes back.
     */
    private static Object get(Context context, String fileName, String key, Object defaultObject) {
        // getAll hands back the value in whatever type it was stored, so its type can be checked
        // here, where a typed getter would throw ClassCastException.
        Map<String, ?> all = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getAll();
        Object value = all.get(key);
        // With nothing stored the default is returned, even a null one; with a null default the
        // stored value is returned as it is.
        if (value == null || defaultObject == null) {
            return value == null ? defaultObject : value;
        }
        // Example: int 5 read with default 0L returns Long 5; Float 2.5 read with default 0
        // returns Integer 2, with the fraction dropped.
        if (value instanceof Number) {
            Number number = (Number) value;
            if (defaultObject instanceof Integer) {
                return number.intValue();
            } else if (defaultObject instanceof Long) {
                return number.longValue();
            } else if (defaultObject instanceof Float) {
                return number.floatValue();
            }
        }
        // Any other mismatch, such as a stored Boolean read with a String default, gives the
        // default.
        if (defaultObject.getClass().isInstance(value)) {
            return value;
        }
        return defaultObject;
    }

    private static void clear(Context context, String fileName) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
