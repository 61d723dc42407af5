/*
 * Creates the app's SQLite schema and provides the one lock the DAOs share. The schema is a single
 * array of CREATE statements that onCreate runs in order; onUpgrade runs the same statements
 * again, and because each uses IF NOT EXISTS, only tables missing from the file are added. The
 * helper opens nothing until a DAO asks for a database, at which point SQLiteOpenHelper calls
 * onCreate or onUpgrade as the stored version requires.
 */
package com.jalvora.histor.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvora.histor.filesmodel.HSApplication;

/**
 * The app's database (histor.db): devices, plugins, transfer tasks and folder items, device-side
 * copy tasks, album backups, thumbnail and file caches, traffic and backup-trigger statistics.
 * The columns are the ones the DAOs read and write; DAOs that read by column index rely on the
 * order given here.
 */
public class HSDBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "histor.db";
    /**
     * onUpgrade runs only when this number exceeds the version stored in the file; while it stays
     * 1, an installed database never sees schema changes from this class.
     */
    public static final int DB_VERSION = 1;

    /** Shared by every DAO that works on this database. */
    public static final Object lock = new Object();

    /**
     * Every table starts with an AUTOINCREMENT _id, so column 0 is _id and deleted ids are not
     * reused. For the tables read by index, a column appended at the end keeps the indexes of the
     * others, while one inserted in the middle shifts all later ones. VARCHAR gives text affinity,
     * so sizes and times stored there come back as strings and sort as text, e.g. "9" after "10".
     * sn in device_table is the only UNIQUE column besides _id, so BaseDao.replace replaces an
     * existing row only there, matched by equal sn.
     */
    private static final String[] SQL_CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS device_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, sn VARCHAR UNIQUE, "
                    + "model VARCHAR, uuid VARCHAR, v VARCHAR, vn VARCHAR, mac VARCHAR, info VARCHAR, w VARCHAR, "
                    + "rct VARCHAR, deviceName VARCHAR, password VARCHAR, userName VARCHAR, userId VARCHAR, "
                    + "nickName VARCHAR, isLogin INTEGER, usedStorage VARCHAR, totalStorage VARCHAR, "
                    + "firmwareVersion VARCHAR, checkUpdateTime VARCHAR, versionCode VARCHAR, memSize INTEGER)",

            "CREATE TABLE IF NOT EXISTS plugins_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, plugin_id INTEGER, "
                    + "name VARCHAR, type VARCHAR, belongDoneList INTEGER, status INTEGER, size VARCHAR, "
                    + "current_version VARCHAR, latest_version VARCHAR, upgradable INTEGER, deviceNeedUpdate INTEGER, "
                    + "sn VARCHAR)",

            // copy/move tasks run on the device (HSInternalTaskDao reads by index)
            "CREATE TABLE IF NOT EXISTS task_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, task_unique_id VARCHAR, "
                    + "task_id VARCHAR, task_status VARCHAR, task_file_name VARCHAR, task_file_extra_name VARCHAR, "
                    + "task_file_size VARCHAR, task_file_source VARCHAR, task_file_destination VARCHAR, "
                    + "taskInsertTime VARCHAR, taskCreateTime VARCHAR, taskFinishTime VARCHAR, taskDevice VARCHAR, "
                    + "taskCompleteSize VARCHAR, taskTotalSize VARCHAR, taskProgress VARCHAR, operateFlag VARCHAR, "
                    + "taskModifyDate VARCHAR, taskDeviceSn VARCHAR, task_error_tag VARCHAR, task_choice_operate VARCHAR)",

            // thumbnail cache (HSCachePolicyDao reads by index)
            "CREATE TABLE IF NOT EXISTS cache_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, image_path VARCHAR, "
                    + "image_url VARCHAR, modify_time VARCHAR)",

            "CREATE TABLE IF NOT EXISTS transfer_list(_id INTEGER PRIMARY KEY AUTOINCREMENT, task_unique_id VARCHAR, "
                    + "task_id VARCHAR, task_status VARCHAR, task_file_name VARCHAR, task_file_extra_name VARCHAR, "
                    + "task_file_size VARCHAR, task_file_source VARCHAR, task_file_destination VARCHAR, task_from VARCHAR, "
                    + "task_to VARCHAR, task_finish_time VARCHAR, task_current_path VARCHAR, task_modify_date VARCHAR, "
                    + "task_finish_length VARCHAR, task_device_sn VARCHAR, task_file_type VARCHAR, "
                    + "task_folder_item_list TEXT, task_pause_position VARCHAR, task_album_id VARCHAR, "
                    + "task_album_name VARCHAR, task_upload_type VARCHAR, task_doc_cache VARCHAR, task_error_tag VARCHAR)",

            "CREATE TABLE IF NOT EXISTS transfer_folder_list(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "task_unique_id VARCHAR, task_id VARCHAR, task_status VARCHAR, task_file_name VARCHAR, "
                    + "task_file_extra_name VARCHAR, task_file_size VARCHAR, task_file_source VARCHAR, "
                    + "task_file_destination VARCHAR, task_from VARCHAR, task_to VARCHAR, task_finish_time VARCHAR, "
                    + "task_current_path VARCHAR, task_modify_date VARCHAR, task_finish_length VARCHAR, "
                    + "task_file_type VARCHAR, task_folder_name VARCHAR, task_item_position VARCHAR)",

            // album backups (HSHBackupDao reads by index)
            "CREATE TABLE IF NOT EXISTS album_backup_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "device_serial_num VARCHAR, users VARCHAR, complete_count INTEGER, type INTEGER, title VARCHAR, "
                    + "detail VARCHAR, state INTEGER, file_path VARCHAR, file_size INTEGER, complete_size INTEGER, "
                    + "network_speed INTEGER, progress INTEGER, residue_number INTEGER, complete_time VARCHAR, "
                    + "backup_switch INTEGER, slect_albums TEXT, task_unique_id INTEGER)",

            "CREATE TABLE IF NOT EXISTS file_cache(_id INTEGER PRIMARY KEY AUTOINCREMENT, device_path VARCHAR, "
                    + "local_path VARCHAR, download_time VARCHAR, last_visit_time VARCHAR, device_modify_time VARCHAR, "
                    + "device_sn VARCHAR, username VARCHAR, size VARCHAR)",

            "CREATE TABLE IF NOT EXISTS traffic_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, date VARCHAR, "
                    + "device_sn VARCHAR, wifi_traffic INTEGER, mobile_traffic INTEGER, wifi_start_traffic INTEGER, "
                    + "wifi_end_traffic INTEGER, mobile_start_traffic INTEGER, mobile_end_traffic INTEGER, "
                    + "local_network_traffic INTEGER, tutk_wifi_traffic INTEGER, tutk_mobile_traffic INTEGER, "
                    + "zenvivio_wifi_traffic INTEGER, zenvivio_mobile_traffic INTEGER, baseone_wifi_traffic INTEGER, "
                    + "baseone_mobile_traffic INTEGER)",

            "CREATE TABLE IF NOT EXISTS backup_trigger_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, date VARCHAR, "
                    + "phone_photos_backup INTEGER, usb_drive_backup INTEGER, sd_card_backup INTEGER, "
                    + "wechat_backup INTEGER)",
    };

    public HSDBHelper() {
        // Takes its Context from HSApplication.getInstance(), so the application instance must
        // exist before any helper is built; the null factory gives the default cursors.
        super(HSApplication.getInstance(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No statement refers to another table, so the array order only sets the order of
        // creation.
        for (String sql : SQL_CREATE_TABLES) {
            // An exception from any statement ends onCreate, and SQLiteOpenHelper rolls back the
            // tables made so far, so the database does not open.
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables already in the file keep their columns and rows; only tables absent from it are
        // created.
        onCreate(db);
    }
}
