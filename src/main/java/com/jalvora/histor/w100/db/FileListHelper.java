/*
 * Creates the SQLite file behind FileListDao, with one table of cached file entries, opened
 * against the application context from HSApplication. The schema is created once in onCreate and
 * onUpgrade only logs, so raising the version leaves the existing table unchanged.
 */
package com.jalvora.histor.w100.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jalvora.histor.filesmodel.HSApplication;

public class FileListHelper extends SQLiteOpenHelper {

    private static final String DB_CACHE_NAME = "filelist.db";

    public static final int DB_CACHE_VERSION = 1;

    public static final String TABLE_NAME = "file_list_table";

    /**
     * Column order here fixes the cursor indexes used in FileListDao: _id 0 through size 7; mtime,
     * ctime and size are declared VARCHAR although the DAO writes and reads them as longs.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME
            + "(_id"
            + " INTEGER PRIMARY KEY AUTOINCREMENT, parentPath"
            + " VARCHAR, name VARCHAR, extraName"
            + " VARCHAR, mtime VARCHAR, ctime VARCHAR, isdir INTEGER, size"
            + " VARCHAR)";

    public FileListHelper() {
        super(HSApplication.getInstance(), DB_CACHE_NAME, null, DB_CACHE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Runs only when the helper finds no existing database, so the table is created once
            // per file.
            db.execSQL(SQL_CREATE_TABLE);
            db.setTransactionSuccessful();
            Log.d("jwfFileListHelper", "onCreate: sucess "+db.getVersion());
        } catch (Exception e) {
            Log.d("jwfFileListHelper", "onCreate: " + e.toString());
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("jwfFileListHelper", "onUpgrade: " + newVersion);
    }
}
