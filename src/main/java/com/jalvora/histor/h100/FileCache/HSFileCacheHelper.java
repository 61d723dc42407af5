/*
 * An older SQLiteOpenHelper for the file_cache.db database at version 1, built with the context
 * from HSApplication.getInstance(). On first creation it builds the fileCache table, an
 * auto-increment _id plus eight VARCHAR columns, inside a transaction; if that fails, the error is
 * logged and the table is not created.
 */
package com.jalvora.histor.h100.FileCache;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jalvora.histor.filesmodel.HSApplication;

@Deprecated
public class HSFileCacheHelper extends SQLiteOpenHelper {
	public static final String DB_CACHE_NAME = "file_cache.db";// 数据库名
	public static final int DB_CACHE_VERSION = 1;// 数据库的版本
	public static final String TABLE_NAME = "fileCache";
	// 数据表的创建SQL语句
	private static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, device_path VARCHAR, local_path VARCHAR,"
			+ " download_time VARCHAR, last_visit_time VARCHAR, device_modify_time VARCHAR"
			+ ", device_sn VARCHAR, username VARCHAR, size VARCHAR)";

	public HSFileCacheHelper() {
		super(HSApplication.getInstance(), DB_CACHE_NAME, null, DB_CACHE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
			db.beginTransaction();
		try {
			db.execSQL(SQL_CREATE_TABLE);
			db.setTransactionSuccessful();
			Log.d("wzy6", "onCreate: success " + db.getVersion());
		} catch (Exception e) {
			Log.d("wzy6", "onCreate Exception " + e.toString());
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades only log the new version, so raising the version leaves the schema as it is.
		Log.d("wzy6", "onUpgrade: " + newVersion);

	}
}
