/*
 * Writes an XML file named CgiConfig.xml at the external storage root. The file has a cgi root
 * with one category element per string array field, and inside each category one action element
 * per array entry. Each action carries a name attribute and then a value attribute, the same
 * positions HSCgiManager reads, so a file in this form suits that parser. Every category gets
 * value "1" except event and task, which get "0"; under parseMqttXml these land in the MQTT map
 * and the no-MQTT map respectively. The arrays are instance fields, so createMetod needs an
 * instance, and main does not call it.
 */
package com.jalvora.histor.network.mqtt.util;

import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlSerializer;

public class HSCreateXml {


    /**
     * Looks up "0" in an empty map, so o is null and the cast succeeds without effect.
     */
    public static void main(String args[]) {
        HashMap hashMap = new HashMap();
        HashMap o = (HashMap) hashMap.get("0");
    }


    /**
     * Each array supplies the action names for one category. The category's name attribute is set
     * in createMetod, not taken from the field, so quotas yields category "quota".
     */
    String[] quotas = {"get_space"};
    /**
     * An entry listed more than once, such as "search", produces repeated action elements, which
     * HSCgiManager collapses into one key, "filesearch". The same name in two arrays stays
     * distinct because the category is part of the key: "get_info" gives "fileget_info" here and
     * "albumget_info" from albums.
     */
    String[] files = {"upload", "download", "mkdir", "get_info", "get_list", "move", "copy", "delete", "search",
            "search", "rename", "count_dir", "get_thumbnail", "upload_thumbnail", "get_picture_frame",
            "get_video_list", "get_music_list", "get_document_list", "backup_upload", "check_backup_upload",
            "get_backup_upload_node", "get_backup_upload_path", "get_class_frame", "get_class_list",
            "get_fail_file", "get_picture_information", "get_thumb_convert_process", "query_repeated",
            "quer", "query_repeated_process", "search", "add_torrent_localfile", "set_sharefile",
            "cancle_sharefile", "get_sharelist", "get_share_userlist", "get_user_space", "cl_create",
            "cl_delete", "cl_rename", "cl_get_list", "cl_get_latest_info", "cl_backup_upload",
            "cl_get_backup_list", "cl_delete_info", "start_decompress", "get_decompress_rate"};
    /**
     * Names are written exactly as given; the writer neither trims nor checks them, so any spacing
     * inside a name carries into the parsed key.
     */
    String[] configs = {"connect_wifi", "forget_wifi", "get_wifi_list", "get_battery_data", "format",
            "double_backup", "get_status_double_backup", "backup_mobile_to_local", "backup_local_to_mobile",
            "get_sys_info", "set_system_time", "get_system_time", "get_current_wifi", "get_auto_backup",
            "safe_eject_disk", "get_backup_path", "set_light", "get_light", "set_samba", "get_samba",
            "set_ netatalk", "get_ netatalk", "set_power", "check_new_firmver", "dl_new_firmver",
            "get_eth_info", "set_eth_info", "upload_speed_test", "download_speed_test",
            "get_smart_info", "get_loginfo", "get_yunlog", "get_yunlog_status", "inform_log",
            "get_user_log", "pair_backup", "pair_backup", "pair_backup", "pair_backup",
            "get_progress_of_format", "disk_manage", "get_cap_info", "get_hw_resource_info",
            "get_iqiyi_authinfo", "set_iqiyi_mode", "iqiyi_uninstall", "get_default_disk",
            "set_default_disk", "get_qrcode_info", "downloadreq", "get_conn_intf", "phoneid"};
    /**
     * Repeats such as "login" yield several action elements but only the single key "loginlogin".
     */
    String[] logins = {"create_admin", "create_guest", "login", "delete_guest",
            "delete_admin", "set_account", "change_account", "login", "login", "logout", "create_user",
            "delete_user", "change_user_info", "look_single_user", "look_all_user",
            "reset_user_password", "get_device_status", "deploy_system", "get_deploy_status", "set_dev_name",
            "get_dev_name"};
    /**
     * These are written with value "0", so once parsed, keys such as "eventget_heartbeat" go to
     * the no-MQTT map and useMqtt returns false for them.
     */
    String[] events = {"get_event", "get_event", "get_heartbeat"};
    /**
     * Also written with value "0", so these keys, such as "taskget_task_status", are kept off MQTT
     * just like the events.
     */
    String[] tasks = {"get_task_status", "set_task_status", "get_backup_task_list", "get_task_process",
            "add_multi_task", "get_multi_task_list", "get_pair_backup_task_list", "set_auto_backup"};
    String[] albums = {"create_custom_album", "rename_custom_album", "delete_custom_album", "sort_custom_album",
            "get_all_album_list", "get_second_stage_album_list", "get_album_photo_frame", "get_album_photo_list",
            "insert_into_album", "remove_from_album", "set_pic_collect_mode", "get_pic_collect_mode",
            "create_share_album", "set_share_album_info", "get_share_album_info", "get_share_album_lastid",
            "delete_baby_album", "get_share_album_list", "get_share_album_frame", "get_share_album_photo_list",
            "insert_into_share_album", "upload_for_share_album", "get_info", "remove_from_share_album",
            "get_share_member_list", "get_only_sharer_member_list", "add_share_member", "del_share_member",
            "set_share_album_icon", "get_thumbnail", "get_picture_information", "download",
            "moviethumb_download", "get_movie_information", "get_add_album_list"};
    String[] updates = {"get_curr_version_desc", "get_update_version_desc", "get_modulize_table", "modulize_set_oper",
            "modulize_get_status"};
    String[] plugs = {"change_ipc", "get_ipc_list", "get_ipc_binlist", "relate_ipc", "ipc_quota", "ipc_add_vn", "ipc_set_default_account",
            "ipc_default_account_is_exist", "ipc_set_account", "ipc_set_channel_name", "batch_relate_ipc",
            "set_detect_opts", "get_ipc_cap", "get_dvr_info", "add_ip_channel", "get_default_account", "get_bt_task_list"};
    String[] bdpans = {"list", "upload", "download", "speedstatus", "speed", "task_progress", "task_operate", "batch", "report_code", "querysinfo",
            "get_current_tasks", "logout", "get_vedio_subtitle"};

    /**
     * FileOutputStream replaces any existing file at this path. If the file cannot be opened, for
     * example without storage write permission, the exception is logged and nothing is written.
     * The categories are written in a fixed sequence: each one opens, gets its name attribute,
     * writes its actions and closes before the next begins.
     */
    public void createMetod() {
        XmlSerializer serializer = Xml.newSerializer();
        File file = new File(Environment.getExternalStorageDirectory(), "CgiConfig.xml");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // The same encoding is given to the output and declared by startDocument. The true
            // argument adds standalone="yes" to the declaration.
            serializer.setOutput(fos, "utf-8");
            serializer.startDocument("utf-8", true);
            serializer.startTag(null, "cgi");
            serializer.startTag(null, "category");
            // attribute must come right after startTag and before any child tag, because the
            // serializer attaches attributes only to the tag still open.
            serializer.attribute(null, "name", "quota");
            for (int i = 0; i < quotas.length; i++) {
                serializer.startTag(null, "action");
                // name is written before value so that a positional reader finds the action name
                // at index 0 and the value at index 1.
                serializer.attribute(null, "name", quotas[i]);
                serializer.attribute(null, "value", "1");
                serializer.endTag(null, "action");
            }
            serializer.endTag(null, "category");

            serializer.startTag(null, "category");
            serializer.attribute(null, "name", "file");
            for (int i = 0; i < files.length; i++) {
                serializer.startTag(null, "action");
                serializer.attribute(null, "name", files[i]);
                serializer.attribute(null, "value", "1");
                serializer.endTag(null, "action");
            }
            serializer.endTag(null, "category");

            serializer.startTag(null, "category");
            serializer.attribute(null, "name", "config");
            for (int i = 0; i < configs.length; i++) {
                serializer.startTag(null, "action");
                serializer.attribute(null, "name", configs[i]);
                serializer.attribute(null, "value", "1");
                serializer.endTag(null, "action");
            }
            serializer.endTag(null, "category");

            serializer.startTag(null, "category");
            serializer.attribute(null, "name", "login");
            for (int i = 0; i < logins.length; i++) {
                serializer.startTag(null, "action");
                serializer.attribute(null, "name", logins[i]);
                serializer.attribute(null, "value", "1");
                serializer.endTag(null, "action");
            }
            serializer.endTag(null, "category");

            serializer.startTag(null, "category");
            serializer.attribute(null, "name", "event");
            for (int i = 0; i < events.length; i++) {
                serializer.startTag(null, "action");
                serializer.attribute(null, "name", events[i]);
                // Value "0" marks the event actions, which the parser's rule treats as keys kept
                // off MQTT.
                serializer.attribute(null, "value", "0");
                serializer.endTag(null, "action");
            }
            serializer.endTag(null, "category");

            serializer.startTag(null, "category");
            serializer.attribute(null, "name", "task");
            for (int i = 0; i < tasks.length; i++) {
                serializer.startTag(null, "action");
                serializer.attribute(null, "name", tasks[i]);
                // Value "0" marks the task actions, which the parser treats the same way as the
                // events.
                serializer.attribute(null, "value", "0");
                serializer.endTag(null, "action");
            }
            serializer.endTag(null, "category");

            serializer.startTag(null, "category");
            serializer.attribute(null, "name", "album");
            for (int i = 0; i < albums.length; i++) {
                serializer.startTag(null, "action");
                serializer.attribute(null, "name", albums[i]);
                // Album actions get "1", so "albumget_info" ends up in the MQTT map even though
                // "get_info" also appears under file.
                serializer.attribute(null, "value", "1");
                serializer.endTag(null, "action");
            }
            serializer.endTag(null, "category");

            serializer.startTag(null, "category");
            serializer.attribute(null, "name", "update");
            for (int i = 0; i < updates.length; i++) {
                serializer.startTag(null, "action");
                serializer.attribute(null, "name", updates[i]);
                serializer.attribute(null, "value", "1");
                serializer.endTag(null, "action");
            }
            serializer.endTag(null, "category");

            serializer.startTag(null, "category");
            serializer.attribute(null, "name", "plug");
            for (int i = 0; i < plugs.length; i++) {
                serializer.startTag(null, "action");
                serializer.attribute(null, "name", plugs[i]);
                serializer.attribute(null, "value", "1");
                serializer.endTag(null, "action");
            }
            serializer.endTag(null, "category");

            serializer.startTag(null, "category");
            serializer.attribute(null, "name", "bdpan");
            for (int i = 0; i < bdpans.length; i++) {
                serializer.startTag(null, "action");
                serializer.attribute(null, "name", bdpans[i]);
                serializer.attribute(null, "value", "1");
                serializer.endTag(null, "action");
            }
            serializer.endTag(null, "category");
            // The root closes last. endDocument then closes any tags left open and flushes the
            // serializer's output to the stream.
            serializer.endTag(null, "cgi");
            serializer.endDocument();
            Log.e("jwfcreateMetod", "创建成功");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("jwfcreateMetod", e.toString());
        }
    }


}
