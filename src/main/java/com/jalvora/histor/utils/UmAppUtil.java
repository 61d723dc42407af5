/*
 * Reports user actions as analytics events through MobclickAgent, and every call uses the
 * application-wide context in HSApplication.mContext. Each public method packs its arguments into
 * a small string map of event attributes and sends it under a fixed event id. Some methods use an
 * id the caller supplies instead, or send no attributes at all. Methods taking an int position
 * first turn it into a category name through getValByInx, so callers must pass the indices that
 * method recognises. Nothing is kept between calls: each call builds a fresh map and fires one
 * event, or none in the phone-info case.
 */
package com.jalvora.histor.utils;

import com.jalvora.histor.R;
import com.jalvora.histor.filesmodel.HSApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers only; every method reads HSApplication.mContext at call time rather than caching
 * it.
 */
public class UmAppUtil {
    public static void onEventShare(int position) {
        Map<String, String> map = new HashMap<String, String>();
        // The attribute value comes from getValByInx, so position 1 records cata_type=album, while
        // an index outside 0 to 4 records an empty string rather than being rejected.
        map.put("cata_type", getValByInx(position));
        MobclickAgent.onEvent(HSApplication.mContext, "share", map);
    }

    public static void onEventDelete(int position) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("cata_type", getValByInx(position));
        MobclickAgent.onEvent(HSApplication.mContext, "delete", map);
    }

    public static void onEventMove(int position) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("cata_type", getValByInx(position));
        MobclickAgent.onEvent(HSApplication.mContext, "move", map);
    }

    public static void onEventCopy(int position) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("cata_type", getValByInx(position));
        MobclickAgent.onEvent(HSApplication.mContext, "copy", map);
    }

    public static void onEventRename(int position) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("cata_type", getValByInx(position));
        MobclickAgent.onEvent(HSApplication.mContext, "rename", map);
    }

    public static void onEventDetailInfo(int position) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("cata_type", getValByInx(position));
        MobclickAgent.onEvent(HSApplication.mContext, "detail_info", map);
    }

    /**
     * Unlike the file-operation events above, the category goes under the key "from", and the
     * caller's destination path is sent verbatim under "to".
     */
    public static void onEventDownload(int position, String toPath) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("from", getValByInx(position));
        map.put("to", toPath);
        MobclickAgent.onEvent(HSApplication.mContext, "download", map);
    }

    public static void onEventAddtoAblum(int position) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("from", getValByInx(position));
        MobclickAgent.onEvent(HSApplication.mContext, "add_to_album", map);
    }

    public static void onEventAddtoBabyAblum(int position) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("from", getValByInx(position));
        MobclickAgent.onEvent(HSApplication.mContext, "add_to_babyAlbum", map);
    }

    /**
     * These string-argument events pass the caller's value through unchanged, with no mapping or
     * validation.
     */
    public static void onEventUpload(String from) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("from", from);
        MobclickAgent.onEvent(HSApplication.mContext, "upload", map);
    }

    public static void onEventTaskManager(String from) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("from", from);
        MobclickAgent.onEvent(HSApplication.mContext, "task_manager", map);
    }

    public static void onEventSearch(String from) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("from", from);
        MobclickAgent.onEvent(HSApplication.mContext, "search", map);
    }

    public static void onEventMainViewClick(String position) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("position", position);
        MobclickAgent.onEvent(HSApplication.mContext, "main_view_click", map);
    }


    /**
     * The four plugin events share the plug_type attribute and differ only in event id;
     * getPlugValById produces type names in this form from an index.
     */
    public static void onEventPlugRemove(String plugType) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("plug_type", plugType);
        MobclickAgent.onEvent(HSApplication.mContext, "plug_remove", map);
    }

    public static void onEventPlugUpdate(String plugType) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("plug_type", plugType);
        MobclickAgent.onEvent(HSApplication.mContext, "plug_update", map);
    }

    public static void onEventPlugAdd(String plugType) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("plug_type", plugType);
        MobclickAgent.onEvent(HSApplication.mContext, "plug_add", map);
    }

    public static void onEventPlugOpen(String plugType) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("plug_type", plugType);
        MobclickAgent.onEvent(HSApplication.mContext, "plug_open", map);
    }

    /**
     * The raw Map collapses all three arguments into one "error" attribute, so api "login",
     * statusCode 401 and msg "denied" are sent as "login code:401 msg:denied".
     */
    public static void onEventH100Api(String api, int statusCode, String msg) {
        Map map = new HashMap();
        map.put("error", api + " code:" + statusCode + " msg:" + msg);
        MobclickAgent.onEvent(HSApplication.mContext, "h100_api_log", map);
    }

    public static void onEventPhoneInfo(String language, String countryCode) {
        Map<String, String> map = new HashMap<String, String>();
        String Language = "";
        // An event is sent only when the language is "zh" or "en"; any other language sends
        // nothing at all.
        if (language.equals("zh") || language.equals("en")) {
            // "zh" with a country other than CN or TW passes the outer check but matches neither
            // branch, so the language attribute is sent as the empty string.
            if (language.equals("zh") && countryCode.equals("CN")) {
                Language = "ChineseSimplifid";
            }
            if (language.equals("zh") && countryCode.equals("TW")) {
                Language = "ChineseTraditional";
            }
            // For "en" the country code is ignored, so en-US and en-GB both report English.
            if (language.equals("en")) {
                Language = "English";
            }
            map.put("language", Language);
            MobclickAgent.onEvent(HSApplication.mContext, "phoneInfo", map);
        }
    }

    // 二次备份
    public static void onEventDoubleBackup(String action) {
        Map<String, String> map = new HashMap<String, String>();
        String doubleBackup_action = "";
        // The action is compared against localized resource strings, so the caller must pass the
        // exact text of those resources in the current locale; anything else falls through and
        // sends operationType as an empty string.
        if (action.equals(HSApplication.mContext.getString(R.string.protect_file_open))) {
            doubleBackup_action = "open";
        } else if (action.equals(HSApplication.mContext.getString(R.string.protect_file_restore))) {
            doubleBackup_action = "restore";
        } else if (action.equals(HSApplication.mContext.getString(R.string.protect_file_close))) {
            doubleBackup_action = "close";
        }
        map.put("operationType", doubleBackup_action);
        MobclickAgent.onEvent(HSApplication.mContext, "doubleBackup", map);
    }

    // 排序
    public static void onEventSort(String SortType) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sortType", SortType);
        MobclickAgent.onEvent(HSApplication.mContext, "sort", map);
    }

    /**
     * The same attribute is reported under one of two event ids, picked by
     * StringDeviceUitl.isH90Device() at call time, so the device check decides which counter the
     * value lands in.
     */
    public static void onEventHConnIntf(String intfName) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("networkingType", intfName);
        if (StringDeviceUitl.isH90Device()){
            MobclickAgent.onEvent(HSApplication.mContext, "h90_networkingType", map);
        }else {
            MobclickAgent.onEvent(HSApplication.mContext, "h100_networkingType", map);
        }
    }

    public static void onEventHConnType(String connType) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("connectType", connType);
        if (StringDeviceUitl.isH90Device()){
            MobclickAgent.onEvent(HSApplication.mContext, "h90_connectType", map);
        }else {
            MobclickAgent.onEvent(HSApplication.mContext, "h100_connectType", map);
        }
    }

    // plugin百度
    public static void onEventPluginBd(String event) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("event", event);
        MobclickAgent.onEvent(HSApplication.mContext, "plugin_baidu", map);
    }

    public static void onBdCDNViewClick(String event) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("view", event);
        MobclickAgent.onEvent(HSApplication.mContext, "baidu_cdn_view", map);
    }

    public static void onAlbunmClick(String event) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("event", event);
        MobclickAgent.onEvent(HSApplication.mContext, "album_action", map);
    }

    /**
     * eventId is used as the event id itself, not as an attribute value.
     */
    public static void onBackUpSwitchClick(String eventId, String event) {
        // The attribute key is fixed as "event"; only the event id varies.
        Map<String, String> map = new HashMap<String, String>();
        map.put("event", event);
        MobclickAgent.onEvent(HSApplication.mContext, eventId, map);
    }

    //图片查看
    public static void  onLookPic(String eventId) {
        // Sends no attributes; the caller's string is the event id itself, as in onUserClick,
        // onVideoClick and onCrumbsNaviTouch.
        MobclickAgent.onEvent(HSApplication.mContext, eventId);
    }

    //用户管理
    public static void onUserClick(String eventId) {
        MobclickAgent.onEvent(HSApplication.mContext, eventId);
    }

    //视频管理
    public static void onVideoClick(String eventId) {
        MobclickAgent.onEvent(HSApplication.mContext, eventId);
    }

    //视频播放界面的滑动屏幕
    public static void onVideoScreenTouch(String touch_control,String value){
        Map<String,String> map = new HashMap<>();
        // The caller chooses the attribute key as well as its value, so
        // onVideoScreenTouch("volume", "up") sends volume=up under videoScreen_touch.
        map.put(touch_control,value);
        MobclickAgent.onEvent(HSApplication.mContext,"videoScreen_touch",map);
    }

    //bread crumbs navigation clicked
    public static void onCrumbsNaviTouch(String event) {

        MobclickAgent.onEvent(HSApplication.mContext, event);
    }

    public static void onPreVideoClick() {

        MobclickAgent.onEvent(HSApplication.mContext, "videoPlay_pre");
    }
    public static void onNextVideoClick() {

        MobclickAgent.onEvent(HSApplication.mContext, "videoPlay_next");
    }

    /**
     * Maps plugin indices 1, 2, 3, 4, 5 and 7 to type names, so 4 gives "baby_album"; 0, 6 and any
     * other value give the empty string.
     */
    public static String getPlugValById(int position) {
        String strPlugType = "";
        switch (position) {
            case 4:
                strPlugType = "baby_album";
                break;
            case 3:
                strPlugType = "offline_download";
                break;
            case 5:
                strPlugType = "cloudmoving";
                break;
            case 7:
                strPlugType = "baidu";
                break;
            case 1:
                strPlugType = "iqiyi";
                break;
            case 2:
                strPlugType = "ipc";
                break;
            default:
                strPlugType = "";
                break;
        }

        return strPlugType;
    }

    /**
     * Translates the category index used by the position-based events: 0 to 4 map to all_file,
     * album, video, music and doc, so 3 gives "music"; any other index gives the empty string.
     */
    public static String getValByInx(int position) {
        String type = "";
        switch (position) {
            case 0:
                type = "all_file";
                break;
            case 1:
                type = "album";
                break;
            case 2:
                type = "video";
                break;
            case 3:
                type = "music";
                break;
            case 4:
                type = "doc";
                break;

            default:
                type = "";
                break;
        }
        return type;
    }
}
