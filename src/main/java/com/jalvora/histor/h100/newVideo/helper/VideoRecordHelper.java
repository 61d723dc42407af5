/*
 * Stores the list of recently played videos as one JSON string under a single key, and reads and
 * writes it whole. Callers load the list with obtainAll, change it and save it back with
 * insertAll. deleteSpecificPathVideoRecord does the same round trip and writes only if a record
 * matched.
 */
package com.jalvora.histor.h100.newVideo.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.bean.VideoRecordBean;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 最近播放的视频记录，以 JSON 列表保存在 "video_record" 设置中（HSWelcomeActivity 升级时清空同一文件）。
 * 列表的排序和条数（最多5条）由播放页决定，这里原样读写。
 */
public class VideoRecordHelper {
    private static final String PREFS_NAME = "video_record";
    private static final String KEY_RECORDS = "records";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 读出全部记录；没有记录或内容无法解析时返回空列表，返回的列表可以修改
     */
    public static List<VideoRecordBean> obtainAll(Context context) {
        String json = prefs(context).getString(KEY_RECORDS, null);
        List<VideoRecordBean> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // The TypeToken keeps the element type, so Gson builds VideoRecordBean objects
                // rather than maps. Stored JSON of null gives null, which becomes the empty list
                // below.
                list = new Gson().fromJson(json, new TypeToken<ArrayList<VideoRecordBean>>() {
                }.getType());
            } catch (JsonParseException e) {
                KLog.e("VideoRecordHelper", "bad video record: " + e.getMessage());
            }
        }
        return list == null ? new ArrayList<VideoRecordBean>() : list;
    }

    /**
     * 用给定列表替换已保存的全部记录
     */
    public static void insertAll(Context context, List<VideoRecordBean> records) {
        if (records == null) {
            records = new ArrayList<>();
        }
        // A null argument is saved as an empty JSON array. commit writes synchronously, so a read
        // right after sees the change.
        prefs(context).edit().putString(KEY_RECORDS, new Gson().toJson(new ArrayList<>(records))).commit();
    }

    public static void deleteAll(Context context) {
        // Clears the whole preferences file, not only the records key.
        prefs(context).edit().clear().commit();
    }

    /**
     * 删除设备上某个文件的记录：relativePath 与记录地址中 "path=" 之后的部分相同即删除
     */
    public static void deleteSpecificPathVideoRecord(Context context, String relativePath) {
        if (relativePath == null) {
            return;
        }
        List<VideoRecordBean> records = obtainAll(context);
        Iterator<VideoRecordBean> it = records.iterator();
        boolean changed = false;
        while (it.hasNext()) {
            String path = it.next().getPath();
            if (path == null) {
                continue;
            }
            // A stored path such as "...?path=/video/a.mp4" gives parts[1] = "/video/a.mp4". A
            // path without the marker has one part and is always kept.
            String[] parts = path.split("path=");
            if (parts.length > 1 && relativePath.equals(parts[1])) {
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            insertAll(context, records);
        }
    }
}
