/*
 * Creates and opens a local SQLite database holding one table of file-transfer task records. The
 * helper is built against the application-wide context. The Android framework calls onCreate to
 * build the table the first time the database is opened.
 */
package com.jalvora.histor.transferlist.transferPart.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jalvora.histor.filesmodel.HSApplication;

public class HSTransferTaskHelper extends SQLiteOpenHelper {
    public static final String DB_CACHE_NAME = "transfer_task.db";
    public static final int DB_CACHE_VERSION = 1;

    public static final String TABLE_NAME = "transferlist";

    /**
     * Apart from the autoincrementing _id key, every column, including sizes, lengths and times,
     * is declared VARCHAR, so SQLite gives them text affinity.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "task_unique_id VARCHAR, " +
            "task_id VARCHAR, " +
            "task_status VARCHAR, " +
            "task_file_name VARCHAR, " +
            "task_file_extra_name VARCHAR, " +
            "task_file_size VARCHAR, " +
            "task_file_source VARCHAR, " +
            "task_file_destination VARCHAR, " +
            "task_from VARCHAR, " +
            "task_to VARCHAR, " +
            "task_finish_time VARCHAR, " +
            "task_current_path VARCHAR, " +
            "task_modify_date VARCHAR, " +
            "task_finish_length VARCHAR, " +
            "transferTask VARCHAR)";

    public HSTransferTaskHelper() {
        super(HSApplication.getInstance(), DB_CACHE_NAME, null, DB_CACHE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // If execSQL throws, setTransactionSuccessful is skipped, so endTransaction in the finally
        // block rolls the creation back. The exception is only logged.
        db.beginTransaction();
        try {
            db.execSQL(SQL_CREATE_TABLE);
            db.setTransactionSuccessful();
            Log.d("taskdb", "onCreate: success "+db.getVersion());
        } catch (Exception exception) {
            Log.d("taskdb", "onCreate: "+exception.toString());
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs the new version. The existing table is left unchanged when DB_CACHE_VERSION is
        // raised.
        Log.d("taskdb", "onUpgrade: "+newVersion);
    }
}
