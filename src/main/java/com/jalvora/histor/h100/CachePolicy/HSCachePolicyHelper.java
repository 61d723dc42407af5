/*
 * Creates and migrates a SQLite database file holding four tables: transfer tasks, image cache
 * entries, automatic backup records and photo backup records. The database is opened on the
 * application instance's context. A fresh database gets the version 1 schema in one transaction
 * and then runs the same step-by-step migration an existing one would, so new and upgraded
 * installs end up with the same task table columns. Each version after the first adds columns to
 * the task table only, and the other three tables keep their creation layout.
 */
package com.jalvora.histor.h100.CachePolicy;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jalvora.histor.filesmodel.HSApplication;

@Deprecated
public class HSCachePolicyHelper extends SQLiteOpenHelper {

    public final static String TABLE_TASK_NAME = "task_table";
    public final static String TABLE_CACHE_NAME = "cache_table";

    public final static String DB_CACHE_NAME = "task.db";
    /**
     * Schema version that the CREATE statements in this class describe; onCreate migrates forward
     * from here.
     */
    public final static int FIRST_DB_CACHE_VERSION = 1;
    /**
     * Current schema version passed to the framework; a version with no case in onUpgrade falls to
     * its default branch and adds no columns.
     */
    public final static int DB_CACHE_VERSION = 3;

    /*
     * 自动备份相关数据表
     * */
    public final static String TABLE_BACKUP_NAME = "backup_table";
    private static final String SQL_CREATE_BACKUP_TABLE = "CREATE TABLE " + TABLE_BACKUP_NAME + "(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "device_serial_num VARCHAR, " +
            "backup_type VARCHAR, " +
            "backup_state VARCHAR, " +
            "last_backup_file_time VARCHAR, " +
            "backup_finish_time VARCHAR, " +
            "auto_backup_item_bean TEXT" +
            ")";

    /*
     * 图片缓存数据表
     * */
    private static final String SQL_CREATE_CACHE_TABLE = "CREATE TABLE " + TABLE_CACHE_NAME + "(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "image_path VARCHAR, " +
            "image_url VARCHAR, " +
            "modify_time VARCHAR" +
            ")";

    /*
     * 文件传输数据表
     * */
    private static final String SQL_CREATE_TASK_TABLE = "CREATE TABLE " + TABLE_TASK_NAME + "(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "task_unique_id VARCHAR, " +
            "task_id VARCHAR, " +
            "task_status VARCHAR, " +
            "task_file_name VARCHAR, " +
            "task_file_extra_name VARCHAR, " +
            "task_file_size VARCHAR, " +
            "task_file_source VARCHAR, " +
            "task_file_destination VARCHAR, " +
            "taskInsertTime VARCHAR, " +
            "taskCreateTime VARCHAR, " +
            "taskFinishTime VARCHAR" +
            ")";

    public final static String TABLE_PHOTO_BACKUP_NAME = "photo_backup_table";


    /*
     * 照片备份数据表
     * */
    private static final String SQL_CREATE_PHOTO_BACKUP_TABLE = "CREATE TABLE " + TABLE_PHOTO_BACKUP_NAME + "(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "device_name VARCHAR, " +
            "device_serial_num VARCHAR, " +
            "backup_file_path VARCHAR, " +
            "backup_file_time VARCHAR, " +
            "backup_state VARCHAR" +
            ")";

    public HSCachePolicyHelper() {
        super(HSApplication.getInstance(), DB_CACHE_NAME, null, DB_CACHE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All four CREATE statements share one transaction, so a failure is logged and
        // endTransaction rolls every table back, because setTransactionSuccessful was never
        // reached.
        db.beginTransaction();
        try {
            db.execSQL(SQL_CREATE_TASK_TABLE);
            db.execSQL(SQL_CREATE_CACHE_TABLE);
            db.execSQL(SQL_CREATE_BACKUP_TABLE);
            db.execSQL(SQL_CREATE_PHOTO_BACKUP_TABLE);
            db.setTransactionSuccessful();
            Log.d("devuser", "onCreate: sucess " + db.getVersion());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        // The CREATE statements give the version 1 layout, so migrating from 1 to 3 here adds the
        // taskDevice and progress columns that a fresh database would otherwise lack.
        onUpgrade(db, FIRST_DB_CACHE_VERSION, DB_CACHE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("devTaskHelper", "onUpgrade: " + newVersion);
        // Each version in [oldVersion, newVersion) applies the step to the next one: from 1 to 3
        // this runs upgradeToVersion2 then upgradeToVersion3, while from 2 to 3 only
        // upgradeToVersion3 runs.
        for (int version = oldVersion; version < newVersion; ++version) {
            switch (version) {
                case 1:
                    upgradeToVersion2(db);
                    break;
                case 2:
                    upgradeToVersion3(db);
                    break;
                default:
                    break;
            }
        }

    }

    private void upgradeToVersion2(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_TASK_NAME + " ADD COLUMN taskDevice VARCHAR");
    }

    private void upgradeToVersion3(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_TASK_NAME + " ADD COLUMN taskCompleteSize VARCHAR");
        db.execSQL("ALTER TABLE " + TABLE_TASK_NAME + " ADD COLUMN taskTotalSize VARCHAR");
        db.execSQL("ALTER TABLE " + TABLE_TASK_NAME + " ADD COLUMN taskProgress VARCHAR");
    }
}
