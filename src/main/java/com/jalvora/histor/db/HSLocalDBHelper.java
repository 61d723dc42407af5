/*
 * Opens the SQLite file that caches device media lists and creates its three tables the first time
 * the file is opened. One process-wide instance comes from getInstance and is built on the
 * application context, and the code that reads or writes these tables synchronizes on lock.
 */
package com.jalvora.histor.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvora.histor.filesmodel.HSApplication;

/**
 * Local cache of the device's media lists (h100i browsers): frame_table holds the time frames of
 * a category, list_table the cached pages, album_list_table the album lists. Rows are keyed by
 * device serial (sn), type, mode and album id.
 */
public class HSLocalDBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "histor_local.db";
    public static final int DB_VERSION = 1;

    /** Shared by every DAO that works on this database. */
    public static final Object lock = new Object();

    /**
     * Created lazily by getInstance. The constructor stays public, so a second helper on the same
     * file can still be built directly.
     */
    private static HSLocalDBHelper sInstance;

    /**
     * IF NOT EXISTS lets onCreate run again from onUpgrade without failing on tables that already
     * exist.
     */
    private static final String SQL_CREATE_FRAME_TABLE = "CREATE TABLE IF NOT EXISTS frame_table("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, sn VARCHAR, type INTEGER, mode INTEGER, "
            + "album_id VARCHAR, db_mtime INTEGER, content TEXT)";

    private static final String SQL_CREATE_LIST_TABLE = "CREATE TABLE IF NOT EXISTS list_table("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, sn VARCHAR, type INTEGER, mode INTEGER, "
            + "album_id VARCHAR, start_day_index INTEGER, end_day_index INTEGER, data_loaded INTEGER, content TEXT)";

    private static final String SQL_CREATE_ALBUM_LIST_TABLE = "CREATE TABLE IF NOT EXISTS album_list_table("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, sn VARCHAR, type INTEGER, db_mtime INTEGER, "
            + "user_name VARCHAR, content BLOB)";

    /**
     * Uses the application instance instead of a caller's context, so the helper never holds on to
     * a screen.
     */
    public HSLocalDBHelper() {
        super(HSApplication.getInstance(), DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so two threads asking at the same moment get the same helper.
     */
    public static synchronized HSLocalDBHelper getInstance() {
        if (sInstance == null) {
            sInstance = new HSLocalDBHelper();
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_FRAME_TABLE);
        db.execSQL(SQL_CREATE_LIST_TABLE);
        db.execSQL(SQL_CREATE_ALBUM_LIST_TABLE);
    }

    /**
     * The same three statements run again on a version bump: tables that are missing get created,
     * and existing tables keep their rows and columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
