/*
 * Caches the recent-news list as one Gson JSON string in the "LatestNews" SharedPreferences file.
 * setLatestNews and getLatestnews build the key with the same SharedPreferencesUtil.genarteQueKey
 * call, so a read sees what the last write stored. clearAll overwrites the entry with an empty
 * list rather than removing it.
 */
package com.jalvora.histor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.bean.h100.RecentNewsListBean;
import com.socks.library.KLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class H100EventSharedPreferencesUtil {

    //近期事件缓存所用的SharedPreferences文件名
    public static final String LATESTNEWS = "LatestNews";
    //近期事件列表的key
    private static final String LATESTNEWSKEY = "RecentNewsBeanList";

    private static Gson gson = new Gson();

    /**
     * The second argument is used as the preferences file name, and every caller here passes
     * LATESTNEWS.
     */
    private static SharedPreferences getSharedPreferences(Context context, String mDeviceSN) {
        return context.getSharedPreferences(mDeviceSN, Context.MODE_PRIVATE);
    }

    /**
     * 保存近期事件列表
     */
    public static void setLatestNews(Context context, List<RecentNewsListBean.RecentNewsBean> mRecentNewsBeanList) {
        String strJson = gson.toJson(mRecentNewsBeanList);
        SharedPreferences sp = getSharedPreferences(context, LATESTNEWS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SharedPreferencesUtil.genarteQueKey(LATESTNEWSKEY), strJson);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * 获取近期事件列表
     */
    public static List<RecentNewsListBean.RecentNewsBean> getLatestnews(Context context) {
        SharedPreferences preferences = getSharedPreferences(context, LATESTNEWS);
        String json = preferences.getString(SharedPreferencesUtil.genarteQueKey(LATESTNEWSKEY), "");
        Type type = new TypeToken<List<RecentNewsListBean.RecentNewsBean>>() {
        }.getType();
        // Gson returns null for the empty default, so this yields null before any save and an
        // empty list after clearAll.
        List<RecentNewsListBean.RecentNewsBean> mRecentNewsBeanList = gson.fromJson(json, type);
        return mRecentNewsBeanList;
    }

    /**
     * 清理缓存
     */
    public static void clearAll(Context context) {
        KLog.i("news_cache", "清除了首页动态的缓存");
        setLatestNews(context, new ArrayList<RecentNewsListBean.RecentNewsBean>());
    }
}
