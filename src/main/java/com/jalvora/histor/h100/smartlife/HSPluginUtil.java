/*
 * Static helpers for plugin data. They look up localized names, descriptions and icons by plugin
 * id. They parse a plugin-list JSON response into HSPluginBean objects tagged with the current
 * device serial. When nothing is cached, they seed the repository and local store from a built-in
 * JSON sample. They also deep-copy, compare and reorder plugin lists. prepareDefaultData relies on
 * parseResult, and compare and sortOriginalPlugins change the lists passed to them.
 */
package com.jalvora.histor.h100.smartlife;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvora.histor.R;
import com.jalvora.histor.h100.smartlife.data.HSPluginBean;
import com.jalvora.histor.h100.smartlife.data.source.HSPluginsRepository;
import com.jalvora.histor.h100.smartlife.data.source.local.HSPluginsLocalDataSource;
import com.jalvora.histor.h100.smartlife.data.source.remote.HSPluginsRemoteDataSource;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HSPluginUtil {
    /**
     * Built-in response in the shape parseResult reads: code 0, seven available_list entries and
     * an empty installed_list. Only ids 2, 3 and 4 survive parsing: ids 1 and 5 fail the
     * available-list id filter, and ids 21 and 22 are of system type.
     */
    private static final String PRIVIEW_PLUGINS_JSON = "{ \"available_list\": [ { \"module_name\": \"iqiyi\", \"id\": 1, \"latest_ver\": \"V1.0.0\", \"curr_ver\": \"0\", \"status\": 0, \"size\": 4332060, \"type\": \"extension\", \"device_need_update\": 0, \"upgradable\": -1 }, { \"module_name\": \"ipc\", \"id\": 2, \"latest_ver\": \"V1.0.0\", \"curr_ver\": \"0\", \"status\": 0, \"size\": 156, \"type\": \"extension\", \"device_need_update\": 0, \"upgradable\": -1 }, { \"module_name\": \"bt_download\", \"id\": 3, \"latest_ver\": \"V1.0.2\", \"curr_ver\": \"0\", \"status\": 0, \"size\": 1977522, \"type\": \"extension\", \"device_need_update\": 0, \"upgradable\": -1 }, { \"module_name\": \"moviethumb\", \"id\": 21, \"latest_ver\": \"V1.0.0\", \"curr_ver\": \"0\", \"status\": 0, \"size\": 5353421, \"type\": \"system\", \"device_need_update\": 0, \"upgradable\": -1 }, { \"module_name\": \"ai_album\", \"id\": 22, \"latest_ver\": \"V1.0.1\", \"curr_ver\": \"0\", \"status\": 0, \"size\": 5291002, \"type\": \"system\", \"device_need_update\": 0, \"upgradable\": -1 }, { \"module_name\": \"baby_album\", \"id\": 4, \"latest_ver\": \"V1.0.0\", \"curr_ver\": \"0\", \"status\": 0, \"size\": 140, \"type\": \"extension\", \"device_need_update\": 0, \"upgradable\": -1 }, { \"module_name\": \"clouds_move\", \"id\": 5, \"latest_ver\": \"V1.0.1\", \"curr_ver\": \"0\", \"status\": 0, \"size\": 884884, \"type\": \"extension\", \"device_need_update\": 0, \"upgradable\": -1 } ], \"installed_list\": [ ], \"code\": 0, \"msg\": \"Operation successful!\" }";

    /**
     * Ids 1 to 5 and 7 map to string resources. Any other id, such as 6 or the system ids 21 and
     * 22, returns the empty string.
     */
    public static String getPluginName(Context ct, int id) {
        String pluginName = "";
        switch (id) {
            case 1:
                pluginName = ct.getString(R.string.iqiyi);
                break;
            case 2:
                pluginName = ct.getString(R.string.plugin_ipc);
                break;
            case 3:
                pluginName = ct.getString(R.string.plugin_bt_download);
                break;
            case 4:
                pluginName = ct.getString(R.string.plugin_baby_album);
                break;
            case 5:
                pluginName = ct.getString(R.string.cloud_move);
                break;
            case 7:
                pluginName = ct.getString(R.string.baidu_pan);
                break;
            default:
                break;
        }
        return pluginName;
    }


    /**
     * There is no default branch, but an unmatched id still returns the initial empty string, as
     * in getPluginName.
     */
    public static String getPluginBriefDes(Context ct, int id) {
        String des = "";
        switch (id) {
            case 1:
                des = ct.getString(R.string.plugin_iqiyi_brief_des);
                break;
            case 2:
                des = ct.getString(R.string.plugin_ipc_brief_des);
                break;
            case 3:
                des = ct.getString(R.string.plugin_bt_download_brief_des);
                break;
            case 4:
                des = ct.getString(R.string.plugin_baby_album_brief_des);
                break;
            case 5:
                des = ct.getString(R.string.plugin_cloud_move_brief_des);
                break;
            case 7:
                des = ct.getString(R.string.plugin_baidu_brief_des);
                break;
        }
        return des;
    }


    /**
     * Returns the long description for ids 1 to 5 and 7, and the empty string for any other id.
     */
    public static String getPluginDetailDes(Context ct, int id) {
        String des = "";
        switch (id) {
            case 1:
                des = ct.getString(R.string.plugin_iqiyi_detail_des);
                break;
            case 2:
                des = ct.getString(R.string.plugin_ipc_new_detail_des);
                break;
            case 3:
                des = ct.getString(R.string.plugin_bt_download_detail_des);
                break;
            case 4:
                des = ct.getString(R.string.plugin_baby_album_detail_des);
                break;
            case 5:
                des = ct.getString(R.string.plugin_cloud_move_detail_des);
                break;
            case 7:
                des = ct.getString(R.string.plugin_baidu_detail_des);
                break;
        }
        return des;
    }


    /**
     * Seeds plugin data from the built-in JSON only when the repository cache is null or empty;
     * with a non-empty cache it changes nothing.
     */
    public static void prepareDefaultData(Context ct) {
        List<HSPluginBean> plugins = HSPluginUtil.parseResult(PRIVIEW_PLUGINS_JSON);
        // With the current constant, parsing yields three plugins, so this return is reached only
        // if the constant parses to nothing.
        if (plugins.isEmpty()) {
            return;
        }

        List<HSPluginBean> cachedPlugins = HSPluginsRepository.getInstance(HSPluginsRemoteDataSource.getInstance(ct), HSPluginsLocalDataSource.getInstance()).getCachedPlugins();
        if (cachedPlugins == null || cachedPlugins.size() <= 0) {
            // The parsed list goes to the repository first. The local clear for CURRENT_SN then
            // runs before the save loop, so the saved plugins, all tagged with that serial by
            // parseResult, are written after it.
            HSPluginsRepository.getInstance(HSPluginsRemoteDataSource.getInstance(ct), HSPluginsLocalDataSource.getInstance()).processLoadedPlugins(plugins);
            HSPluginsLocalDataSource.getInstance().deleteAllPlugins(HSDeviceInfo.CURRENT_SN);
            for (int index = 0; index < plugins.size(); index++) {
                HSPluginsLocalDataSource.getInstance().savePlugin(plugins.get(index));
            }

        }
    }


    /**
     * Returns an empty list when the JSON has no code, has a non-zero code, or throws
     * JSONException, which is caught and printed. Other exceptions propagate, such as a
     * non-numeric code or a list element that is not an object.
     */
    public static List<HSPluginBean> parseResult(String jsonStr) {
        List<HSPluginBean> plugins = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.has("code")) {
                // Because the value is read through toString, code may be a JSON number or a
                // numeric string: both 0 and "0" give 0.
                int code = Integer.valueOf(json.get("code").toString());

                if (code == 0) {
                    if (json.has("available_list")) {
                        JSONArray availableList = (JSONArray) json.get("available_list");
                        for (int index = 0; index < availableList.length(); index++) {
                            JSONObject item = (JSONObject) availableList.get(index);
                            java.lang.reflect.Type type = new TypeToken<HSPluginBean>() {
                            }.getType();
                            HSPluginBean plugin = new Gson().fromJson(item.toString(), type);
                            // An available entry is kept only if it is not of system type and its
                            // id is 2, 3, 4 or 7; it is marked belongDoneList 0. A null type
                            // counts as non-system, because equals is called on the literal.
                            if (!"system".equals(plugin.getType()) && (2 == plugin.getId() ||
                                    3 == plugin.getId() ||
                                    4 == plugin.getId() ||
                                    7 == plugin.getId())) {

                                plugin.setBelongDoneList(0);
                                plugin.setSn(HSDeviceInfo.CURRENT_SN);
                                plugins.add(plugin);

                            }
                        }
                    }

                    // Installed entries accept a wider id set (1, 2, 3, 4, 5 or 7) and are marked
                    // belongDoneList 1. They are appended after all available entries, so the
                    // result keeps that order.
                    if (json.has("installed_list")) {
                        JSONArray ownedList = (JSONArray) json.get("installed_list");
                        for (int index = 0; index < ownedList.length(); index++) {
                            JSONObject item = (JSONObject) ownedList.get(index);
                            java.lang.reflect.Type type = new TypeToken<HSPluginBean>() {
                            }.getType();
                            HSPluginBean plugin = new Gson().fromJson(item.toString(), type);
                            if (!"system".equals(plugin.getType()) && (1 == plugin.getId() ||
                                    2 == plugin.getId() ||
                                    3 == plugin.getId() ||
                                    4 == plugin.getId() ||
                                    5 == plugin.getId() ||
                                    7 == plugin.getId())) {

                                plugin.setBelongDoneList(1);
                                plugin.setSn(HSDeviceInfo.CURRENT_SN);
                                plugins.add(plugin);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return plugins;
    }


    /**
     * Copies by serializing the whole list to bytes and reading it back, so src and its elements
     * get new deserialized objects. The list and every element must be Serializable, or an
     * IOException such as NotSerializableException is thrown. The cast back to List<T> is
     * unchecked.
     */
    public static <T> List<T> deepCopy(List<T> src) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);

        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        List<T> dest = (List<T>) in.readObject();
        return dest;
    }


    /**
     * Despite the generic type, each element is cast to HSPluginBean, so other element types throw
     * ClassCastException. Both lists are sorted in place, which changes the caller's order. A null
     * or empty list2 gives false even if list1 is also empty; a null list1 with a non-empty list2
     * throws NullPointerException.
     */
    public static <T extends Comparable<T>> boolean compare(List<T> list1, List<T> list2) {
        if (list2 == null || list2.size() == 0) {
            return false;
        }
        if (list1.size() != list2.size()) {
            return false;
        }

        Collections.sort(list1);
        Collections.sort(list2);

        for (int i = 0; i < list1.size(); i++) {
            HSPluginBean plugin1 = (HSPluginBean) list1.get(i);
            HSPluginBean plugin2 = (HSPluginBean) list2.get(i);
            // Paired plugins must match on status, id, upgradable, current and latest version, and
            // deviceNeedUpdate. The versions are compared with equals called on plugin1's values,
            // so a null version there throws.
            if (plugin1.getStatus() != plugin2.getStatus() || plugin1.getId() != plugin2.getId() || plugin1.getUpgradable() != plugin2.getUpgradable() || !plugin1.getCurrentVer().equals(plugin2.getCurrentVer())
                    || !plugin1.getLatestVer().equals(plugin2.getLatestVer())
                    || plugin1.getDeviceNeedUpdate() != plugin2.getDeviceNeedUpdate()) {
                return false;
            }
        }
        return true;
    }


    /**
     * Orders currentPlugins by the id order of originalPlugins, then appends unmatched current
     * plugins in their remaining order. Matched entries are removed from the caller's
     * currentPlugins. For example, original ids [3, 2] and current ids [2, 4, 3] give [3, 2, 4],
     * and current is left as [4].
     */
    public static List<HSPluginBean> sortOriginalPlugins(List<HSPluginBean> originalPlugins, List<HSPluginBean> currentPlugins) {
        List<HSPluginBean> result = new ArrayList<>();
        if (originalPlugins != null) {
            for (int index1 = 0; index1 < originalPlugins.size(); index1++) {
                if (currentPlugins != null) {
                    for (int index2 = 0; index2 < currentPlugins.size(); index2++) {
                        if (originalPlugins.get(index1).getId() == currentPlugins.get(index2).getId()) {
                            result.add(currentPlugins.get(index2));
                            currentPlugins.remove(index2);
                            // Stepping back after remove keeps the element that shifted into
                            // index2 from being skipped. Every current plugin with a matching id
                            // is therefore moved, duplicates included.
                            index2--;
                        }
                    }
                }
            }
        }
        if (currentPlugins != null && currentPlugins.size() > 0) {
            result.addAll(currentPlugins);
        }
        return result;
    }

    /**
     * Ids 1 to 5 and 7 have their own mipmap icons; any other id gets the launcher icon, while the
     * string lookups fall back to an empty string.
     */
    public static int getPluginIconId(int pluginId) {
        switch (pluginId) {
            case 1:
                return R.mipmap.qiy;
            case 2:
                return R.mipmap.monitor;
            case 3:
                return R.mipmap.bt_download;
            case 4:
                return R.mipmap.baby_album;
            case 5:
                return R.mipmap.cloud_move;
            case 7:
                return R.mipmap.baidu;
        }
        return R.mipmap.ic_launcher;
    }
}
