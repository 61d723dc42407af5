/*
 * Wraps two SharedPreferences files. Instance methods, reached through the lazily created
 * getInstance singleton, keep the SD and U-disk paths, a disk URI and a permission flag in
 * "<package>_preferences". Static setParam and getParam store typed values in "histor_data". Every
 * write ends with commit(), which writes to disk synchronously on the calling thread.
 */
package com.jalvora.histor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvora.histor.filesmodel.HSApplication;

public class JalvoraSharedPreference {

    private SharedPreferences mSharedPreferences;

    private static final String SD_path = "SD_path";
    private static final String U_path = "U_path";
    private static final String uDiskPath = "uDiskPath";
    private static final String disk_uri = "uri";
    private static final String disk_permission = "permission";

    public JalvoraSharedPreference(Context context) {
        mSharedPreferences = context.getSharedPreferences(context.getPackageName()
                + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Created on the first getInstance call from HSApplication.mContext, so that context must be
     * set before then; synchronized stops two threads from each creating an instance.
     */
    private static JalvoraSharedPreference preference;

    public static synchronized JalvoraSharedPreference getInstance() {
        if (preference == null) {
            preference = new JalvoraSharedPreference(HSApplication.mContext);
        }
        return preference;
    }

    /**
     * @param SDpath SD 卡路径
     */
    public void setSDpath(String SDpath) {
        SharedPreferences.Editor editor = this.mSharedPreferences.edit();
        editor.putString(SD_path, SDpath);
        editor.commit();
    }

    public String getSDpath() {
        return this.mSharedPreferences.getString(SD_path, null);
    }


    /**
     * @param Upath U 盘路径
     */
    public void setUpath(String Upath) {
        SharedPreferences.Editor editor = this.mSharedPreferences.edit();
        editor.putString(U_path, Upath);
        editor.commit();
    }

    public String getUpath() {
        return this.mSharedPreferences.getString(U_path, null);
    }

    /**
     * 保存 U 盘根目录的 URI
     * @param uri  U 盘根目录的 URI
     */
    public void setDiskUri(String uri) {
        SharedPreferences.Editor editor = this.mSharedPreferences.edit();
        // The key is HSApplication.uuid_key itself, so each uuid_key value stores its own URI, and
        // getDiskUri returns null until one has been saved for it.
        editor.putString(HSApplication.uuid_key , uri);
        editor.commit();
    }

    /**
     * 需要判断DiskUri 是否 为空
     * 为空 ：需要从新获取
     * 不为空：直接 取值
     * @return U 盘根目录的 URI，没有时为 null
     */
    public String getDiskUri() {
        return this.mSharedPreferences.getString(HSApplication.uuid_key, null);
    }

    public boolean isPermissions() {
        // The key is "permission" joined with uuid_key, so the flag is kept per uuid_key and reads
        // false until set.
        return this.mSharedPreferences.getBoolean(disk_permission + HSApplication.uuid_key, false);
    }

    public void setIsPermissions(boolean ispermission){
        SharedPreferences.Editor editor = this.mSharedPreferences.edit();
        editor.putBoolean(disk_permission + HSApplication.uuid_key, ispermission);
        editor.commit();
    }


    /**
     * Only the U_path entry is removed; the SD path, disk URIs and permission flags stay.
     */
    public void clearData() {
        if (mSharedPreferences != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.remove(U_path);
            editor.commit();
        }
    }


    private static final String FILE_NAME = "histor_data";

    /**
     * 利用反射写入不同类型的值
     */
    public static void setParam(Context context, String key, Object object) {
        // Dispatches on the value's simple class name: a type other than String, Integer, Boolean,
        // Float or Long writes nothing (commit still runs on the empty edit), and a null object
        // throws NullPointerException.
        String type = object.getClass().getSimpleName();
        SharedPreferences mSharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        if ("String".equals(type)) {
            editor.putString(key, (String) object);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) object);
        }
        editor.commit();
    }
    /**
     * 利用反射获取不同类型的值
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        // The default's type selects the getter, so it must match how the key was stored, e.g.
        // getParam(ctx, "n", 0) reads an int and throws ClassCastException if "n" holds a String;
        // unsupported default types return null.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences mSharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        if ("String".equals(type)) {
            return mSharedPreferences.getString(key, (String) defaultObject);
        } else if ("Integer".equals(type)) {
            return mSharedPreferences.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return mSharedPreferences.getBoolean(key, (Boolean) defaultObject);
        } else if ("Float".equals(type)) {
            return mSharedPreferences.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return mSharedPreferences.getLong(key, (Long) defaultObject);
        }
        return null;
    }



}
