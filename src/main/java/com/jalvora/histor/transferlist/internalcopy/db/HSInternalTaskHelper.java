/*
 * Creates and migrates the SQLite file task.db, which holds the task, cache, backup and photo
 * backup tables. onCreate builds all four tables in their version-1 shape, then calls onUpgrade
 * from 1 to DB_CACHE_VERSION. A fresh install and an upgraded install therefore reach the same
 * task_table columns through the same migration steps. onUpgrade walks versions one at a time and
 * runs the step that leaves each version. The new task_table column names come from
 * HSInternalTaskInfo constants.
 */
package com.jalvora.histor.transferlist.internalcopy.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jalvora.histor.filesmodel.HSApplication;

public class HSInternalTaskHelper extends SQLiteOpenHelper {
    /**
     * 任务表名(存储任务表信息）
     */
    public static final String TABLE_TASK_NAME = "task_table";
    /**
     * 缩略图表名(存储缩略图信息）
     */
    public static final String TABLE_CACHE_NAME = "cache_table";
    /**
     * 备份表名(存储备份信息）
     */
    public static final String TABLE_BACKUP_NAME = "backup_table";

    /**
     * 存储备份相册的数据表
     */
    public static final String TABLE_PHOTO_BACKUP_NAME = "photo_backup_table";
    /**
     * 数据库文件名
     */
    public static final String DB_CACHE_NAME = "task.db";
    /**
     * 数据库版本
     */
    public static final int DB_CACHE_VERSION = 3;
    /**
     * 数据库初始版本
     */
    public static final int FIRST_DB_CACHE_VERSION = 1;

    // 任务表创建语句
    private static final String SQL_CREATE_TASK_TABLE = "CREATE TABLE task_table("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "task_unique_id VARCHAR, " + "task_id VARCHAR, "
            + "task_status VARCHAR, " + "task_file_name VARCHAR, task_file_extra_name VARCHAR, "
            + "task_file_size VARCHAR, task_file_source VARCHAR, " + "task_file_destination VARCHAR, "
            + "taskInsertTime VARCHAR, taskCreateTime VARCHAR, " + "taskFinishTime VARCHAR" + ")";

    // 缩略图表创建语句
    private static final String SQL_CREATE_CACHE_TABLE = "CREATE TABLE cache_table(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "image_path VARCHAR, " + "image_url VARCHAR, " + "modify_time VARCHAR" + ")";


    // 备份表创建语句
    private static final String SQL_CREATE_BACKUP_TABLE = "CREATE TABLE backup_table("
                                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, device_serial_num VARCHAR, "
                                        + "backup_type VARCHAR, backup_state VARCHAR, "
                                        + "last_backup_file_time VARCHAR, backup_finish_time VARCHAR, "
                                        + "auto_backup_item_bean TEXT" + ")";

    // 存储备份相册中每次备份到的位置信息, 包括着该次备份的备份信息, 时间等
    private static final String SQL_CREATE_PHOTO_BACKUP_TABLE = "CREATE TABLE photo_backup_table("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, device_name VARCHAR, "
            + "device_serial_num VARCHAR, backup_file_path VARCHAR, backup_file_time VARCHAR, "
            + "backup_state VARCHAR" + ")";


    /**
     * Takes its Context from HSApplication.getInstance(), so callers need no Context. The base
     * SQLiteOpenHelper only opens the file, and runs onCreate or onUpgrade, when a database is
     * first requested.
     */
    public HSInternalTaskHelper() {
        super(HSApplication.getInstance(), DB_CACHE_NAME, null, DB_CACHE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The four CREATE statements share one transaction. If any of them throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every table made so
        // far, so none of the four is kept.
        db.beginTransaction();
        try {
            db.execSQL(SQL_CREATE_TASK_TABLE);

            db.execSQL(SQL_CREATE_CACHE_TABLE);

            db.execSQL(SQL_CREATE_BACKUP_TABLE);

            db.execSQL(SQL_CREATE_PHOTO_BACKUP_TABLE);

            db.setTransactionSuccessful();
            Log.d("TaskHelper", "onCreate: sucess " + db.getVersion());

        } catch (Exception e) {
            Log.d("TaskHelper", "onCreate: " + e.toString());
        } finally {
            db.endTransaction();
        }
        // The CREATE strings describe version 1 only, so this call brings a new database up to
        // date. With DB_CACHE_VERSION at 3, it runs upgradeToVersion2 and then upgradeToVersion3,
        // which add taskDevice, taskCompleteSize, taskTotalSize and taskProgress.
        onUpgrade(db, 1, DB_CACHE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("TaskHelper", "onUpgrade: " + newVersion);
        // Each pass applies the step for the current oldVersion and then increments it. From 1 to
        // 3, case 1 runs and then case 2. From 2 to 3, only case 2 runs. A version with no case
        // falls to default and changes nothing, so raising DB_CACHE_VERSION needs a matching case
        // here.
        while (oldVersion < newVersion) {
            switch (oldVersion) {
                case 1:
                    upgradeToVersion2(db);
                    break;
                case 2:
                    upgradeToVersion3(db);
                    break;
                default:
                    break;
            }
            oldVersion++;
        }
    }

    /**
     * ALTER TABLE ADD COLUMN keeps existing task rows and gives them NULL in the new column.
     */
    private void upgradeToVersion2(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + TABLE_TASK_NAME + " ADD COLUMN "
                + HSInternalTaskInfo.TASK_DEVICE + " VARCHAR";
        db.execSQL(sql);
    }

    /**
     * Each column gets its own ALTER statement because SQLite's ADD COLUMN adds one column at a
     * time. The three run in sequence, outside any transaction.
     */
    private void upgradeToVersion3(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + TABLE_TASK_NAME + " ADD COLUMN "
                + HSInternalTaskInfo.TASK_COMPLETE_SIZE + " VARCHAR";
        db.execSQL(sql);

        sql = "ALTER TABLE " + TABLE_TASK_NAME + " ADD COLUMN "
                + HSInternalTaskInfo.TASK_TOTAL_SIZE + " VARCHAR";
        db.execSQL(sql);

        sql = "ALTER TABLE " + TABLE_TASK_NAME + " ADD COLUMN "
                + HSInternalTaskInfo.TASK_PROGRESS + " VARCHAR";
        db.execSQL(sql);

    }
}
