/*
 * Keeps a list of remote connection errors as one JSON array in the private SharedPreferences file
 * connectError, under a key of the same name. add reads and deserializes the whole list with Gson,
 * appends one entry and writes the list back through insertAll. getConnErrorList performs the same
 * read. Other callers can store values under their own keys in the same file through insertAll,
 * and can read single ConnErrorInfo objects with getConnErrorInfo.
 */
package com.jalvora.histor.h100;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.bean.HSFeedBackBean;
import com.jalvora.histor.filesmodel.HSApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 连接错误信息的存取
 */
public class ConnectHelper {

    public ConnectHelper() {
    }

    /**
     * 添加一条连接错误信息
     */
    public static void add(Context context, HSFeedBackBean.RemoteConnectError.Array array) {
        //获取数据
        String json = getSharedPreferences(context).getString(getShardPreferencesName(), null);
        // When nothing is stored, Gson returns null for the null string, so the first add starts
        // from an empty list. Each add rewrites the full array, so its cost grows with the number
        // of entries stored.
        Type arrayType = new TypeToken<List<HSFeedBackBean.RemoteConnectError.Array>>() {
        }.getType();
        List<HSFeedBackBean.RemoteConnectError.Array> list = new Gson().fromJson(json, arrayType);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(array);
        //批量插入
        insertAll(context, list, getShardPreferencesName());
    }


    /**
     * 获取连接错误信息
     *
     * @return
     */
    public static List<HSFeedBackBean.RemoteConnectError.Array> getConnErrorList(Context context) {
        //获取数据
        String json = getSharedPreferences(context).getString(getShardPreferencesName(), null);
        Type arrayType = new TypeToken<List<HSFeedBackBean.RemoteConnectError.Array>>() {
        }.getType();
        List<HSFeedBackBean.RemoteConnectError.Array> list = new Gson().fromJson(json, arrayType);
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * 获取连接错误信息
     *
     * @param key
     * @return
     */
    public static HSFeedBackBean.ConnErrorInfo getConnErrorInfo(String key) {
        // Reads the connectError file through the application context rather than a passed one,
        // and returns null when the key has no value.
        String json = getSharedPreferences(HSApplication.mContext).getString(key, null);
        Type objectType = new TypeToken<HSFeedBackBean.ConnErrorInfo>() {
        }.getType();
        return new Gson().fromJson(json, objectType);
    }



    /**
     * 保存相关信息
     *
     * @return
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(getShardPreferencesName(), Context.MODE_PRIVATE);
    }


    /**
     * 批量插入数据到SP中
     *
     * @param context
     * @param cv
     * @param key     shardPreference KEY
     */
    public static void insertAll(Context context, Object cv, String key) {
        // A null object writes nothing; otherwise its Gson JSON replaces whatever was under the
        // key. apply() writes to disk in the background, so the call returns before the data is
        // saved, though later reads in this process see the new value.
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();

        if (cv == null) {
            return;
        }
        editor.putString(key, new Gson().toJson(cv));

        editor.apply();
    }

    /**
     * 清空数据
     *
     * @param context
     * @param key
     */
    public static void clearConent(Context context, String key) {
        // A null key falls back to the error-list key. The value is overwritten with an empty
        // string rather than removed.
        if (key == null) {
            key = getShardPreferencesName();
        }

        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(key, "");
        editor.apply();
    }

    /**
     * 清空全部信息
     *
     * @param context
     */
    public static void deleteAll(Context context) {
        // Removes every key in the connectError file, including values that other callers stored
        // there. It uses commit() so the removal is written before the method returns.
        getSharedPreferences(context).edit().clear().commit();
    }

    /**
     * SharedPreferences 文件名
     *
     * @return
     */
    private static String getShardPreferencesName() {
        return "connectError";
    }


}
