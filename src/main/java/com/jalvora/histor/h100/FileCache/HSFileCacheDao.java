/*
 * Stores and looks up records of cached files in the file_cache table, one row per file, with
 * column names taken from the constants on HSFileCacheInfo. Each filtered query, update and delete
 * matches on device serial and user name, and single-record calls also match a device path or
 * local path. Every public method gets a handle from the helper and runs its statement or row loop
 * in a transaction. That transaction commits only when no exception reached the catch and is ended
 * in finally, so a failure rolls the work back. Exceptions raised after the handle is obtained are
 * logged or printed, not rethrown. The two single-row queries, both updates and the delete lock on
 * this instance, while the inserts and the two list queries do not.
 */
package com.jalvora.histor.h100.FileCache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvora.histor.db.HSDBHelper;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

public class HSFileCacheDao {

	/**
	 * Every statement in this class targets this table.
	 */
	private static final String TABLE_FILE_CACHE = "file_cache";

	/**
	 * Every method takes its database handle from this helper, which hands the same open handle to
	 * all threads and keeps it open between calls.
	 */
	private final HSDBHelper mHelper;

	/**
	 * Each instance creates its own helper, and locks taken on this instance do not cover work
	 * done through a different instance.
	 */
	public HSFileCacheDao() {
		mHelper = new HSDBHelper();
	}

	private SQLiteDatabase openReader() {
		return mHelper.getReadableDatabase();
	}

	private SQLiteDatabase openWriter() {
		return mHelper.getWritableDatabase();
	}

	/**
	 * Closes the cursor, if there is one still open. The database stays open, since another thread
	 * may be working on the same shared handle.
	 */
	private void closeDatabase(SQLiteDatabase db, Cursor cursor) {
		if (cursor != null && !cursor.isClosed())
			cursor.close();
	}

	// 插入一条数据
	public void insertSingle(HSFileCacheInfo info) {
		SQLiteDatabase database = openWriter();
		try {
			// The transaction makes the insert commit only when setTransactionSuccessful is
			// reached; ending it without that call rolls the row back.
			database.beginTransaction();
			ContentValues values = new ContentValues();
			values.put(HSFileCacheInfo.DEVICE_PATH, info.getDevicePath());
			values.put(HSFileCacheInfo.LOCAL_PATH, info.getLocalPath());
			values.put(HSFileCacheInfo.DOWNLOAD_TIME, info.getDownloadTime());
			values.put(HSFileCacheInfo.LAST_VISIT_TIME, info.getLastVisitTime());
			values.put(HSFileCacheInfo.DEVICE_MODIFY_TIME,
					info.getDeviceModifyTime());
			values.put(HSFileCacheInfo.SIZE, info.getSize());
			values.put(HSFileCacheInfo.DEVICE_SN, info.getDeviceSn());
			values.put(HSFileCacheInfo.USERNAME, info.getUserName());
			// SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be written,
			// so such a failure does not reach the catch below.
			database.insert(TABLE_FILE_CACHE, null, values);
			KLog.e("wzy6", "insert single success" + info.getLocalPath());
			database.setTransactionSuccessful();
		} catch (Exception e) {
			KLog.e("wzy6", "insert single error: " + e.toString() + "");
		} finally {
			// The inTransaction check covers an exception from beginTransaction itself, where
			// there is nothing to end.
			if (database != null && database.inTransaction()) {
				database.endTransaction();
			}
			// With a null cursor this call does nothing.
			closeDatabase(database, null);
		}
	}

	// 插入多条数据
	public void insertAll(List<HSFileCacheInfo> fileCacheInfoList) {

		SQLiteDatabase database = openWriter();
		try {
			// One transaction covers the whole list: if any row throws, say the second of three,
			// the row already inserted is rolled back too and none are kept. An empty list commits
			// nothing, and a null list throws inside the try and is only logged.
			database.beginTransaction();
			for (int i = 0; i < fileCacheInfoList.size(); i++) {
				HSFileCacheInfo info = fileCacheInfoList.get(i);
				ContentValues values = new ContentValues();
				values.put(HSFileCacheInfo.DEVICE_PATH, info.getDevicePath());
				values.put(HSFileCacheInfo.LOCAL_PATH, info.getLocalPath());
				values.put(HSFileCacheInfo.DOWNLOAD_TIME,
						info.getDownloadTime());
				values.put(HSFileCacheInfo.LAST_VISIT_TIME,
						info.getLastVisitTime());
				values.put(HSFileCacheInfo.DEVICE_MODIFY_TIME,
						info.getDeviceModifyTime());
				values.put(HSFileCacheInfo.SIZE, info.getSize());
				values.put(HSFileCacheInfo.DEVICE_SN, info.getDeviceSn());
				values.put(HSFileCacheInfo.USERNAME, info.getUserName());
				database.insert(TABLE_FILE_CACHE, null, values);
				KLog.e("wzy6", "insert single success" + info.getLocalPath());
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			KLog.e("wzy6", "insert single error: " + e.toString() + "");
		} finally {
			if (database != null && database.inTransaction()) {
				database.endTransaction();
			}
			closeDatabase(database, null);
		}
	}

	// 根据云盘地址查询数据
	public HSFileCacheInfo queryByDevicePath(String deviceSn, String username,
			String devicePath) {
		String selection = "device_sn=? AND username=? AND device_path=?";
		String[] selectionArgs = { deviceSn, username, devicePath };
		SQLiteDatabase database = openReader();
		// 返回的对象
		HSFileCacheInfo info = null;
		// The lock is held for the whole read and serializes it only with the other synchronized
		// blocks of this instance, not with the inserts or list queries.
		synchronized (this) {
			Cursor cursor = null;
			try {
				database.beginTransaction();
				cursor = database.query(TABLE_FILE_CACHE, null,
						selection, selectionArgs, null, null, null);
				// 开始遍历
				while (!cursor.isClosed() && cursor.moveToNext()) {
					// Each matching row replaces info, so with duplicate rows the last one the
					// query returns wins; with no rows info stays null.
					info = new HSFileCacheInfo();
					// Numeric columns are read as text and parsed; a null or non-numeric value
					// throws, the trace is printed, and the partly filled object for that row is
					// returned.
					info.setSize(Long.parseLong(cursor.getString(cursor
							.getColumnIndex(HSFileCacheInfo.SIZE))));
					info.setDeviceModifyTime(Long.parseLong(cursor
							.getString(cursor
									.getColumnIndex(HSFileCacheInfo.DEVICE_MODIFY_TIME))));
					info.setDownloadTime(Long.parseLong(cursor
							.getString(cursor
									.getColumnIndex(HSFileCacheInfo.DOWNLOAD_TIME))));
					info.setLastVisitTime(Long.parseLong(cursor
							.getString(cursor
									.getColumnIndex(HSFileCacheInfo.LAST_VISIT_TIME))));
					info.setLocalPath(cursor.getString(cursor
							.getColumnIndex(HSFileCacheInfo.LOCAL_PATH)));
					info.setDeviceSn(cursor.getString(cursor
							.getColumnIndex(HSFileCacheInfo.DEVICE_SN)));
					info.setUserName(cursor.getString(cursor
							.getColumnIndex(HSFileCacheInfo.USERNAME)));
					// Set from the argument rather than the row, since the selection matched it
					// exactly.
					info.setDevicePath(devicePath);
				}
				database.setTransactionSuccessful();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (database != null && database.inTransaction()) {
					database.endTransaction();
				}
				if (cursor != null) {
					cursor.close();
				}
			}

			return info;
		}
	}

	// 根据本地地址查询数据
	public HSFileCacheInfo queryByLocalPath(String deviceSn, String username,
			String localPath) {
		String selection = "device_sn=? AND username=? AND local_path=?";
		String[] selectionArgs = { deviceSn, username, localPath };
		SQLiteDatabase database = openReader();
		// 返回的对象
		HSFileCacheInfo info = null;
		synchronized (this) {
			Cursor cursor = null;
			try {
				database.beginTransaction();
				cursor = database.query(TABLE_FILE_CACHE, null,
						selection, selectionArgs, null, null, null);
				// 开始遍历
				while (!cursor.isClosed() && cursor.moveToNext()) {
					// Same rules as the device path lookup: the last matching row wins, no match
					// gives null, and a parse failure returns a partly filled object.
					info = new HSFileCacheInfo();
					info.setSize(Long.parseLong(cursor.getString(cursor
							.getColumnIndex(HSFileCacheInfo.SIZE))));
					info.setDeviceModifyTime(Long.parseLong(cursor
							.getString(cursor
									.getColumnIndex(HSFileCacheInfo.DEVICE_MODIFY_TIME))));
					info.setDownloadTime(Long.parseLong(cursor
							.getString(cursor
									.getColumnIndex(HSFileCacheInfo.DOWNLOAD_TIME))));
					info.setLastVisitTime(Long.parseLong(cursor
							.getString(cursor
									.getColumnIndex(HSFileCacheInfo.LAST_VISIT_TIME))));
					// Set from the argument, which the selection matched exactly.
					info.setLocalPath(localPath);
					info.setDeviceSn(cursor.getString(cursor
							.getColumnIndex(HSFileCacheInfo.DEVICE_SN)));
					info.setUserName(cursor.getString(cursor
							.getColumnIndex(HSFileCacheInfo.USERNAME)));
					info.setDevicePath(cursor.getString(cursor
							.getColumnIndex(HSFileCacheInfo.DEVICE_PATH)));
				}
				database.setTransactionSuccessful();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (database != null && database.inTransaction()) {
					database.endTransaction();
				}
				if (cursor != null) {
					cursor.close();
				}
			}

			return info;
		}
	}

	// 查询表中全部数据
	public List<HSFileCacheInfo> queryAllData() {
		SQLiteDatabase database = openReader();
		// An empty list comes back when the table has no rows or when the query itself throws.
		List<HSFileCacheInfo> list = new ArrayList<>();
		Cursor cursor = null;

		try {
			database.beginTransaction();
			cursor = database.query(TABLE_FILE_CACHE, null, null, null,
					null, null, null);
			while (!cursor.isClosed() && cursor.moveToNext()) {
				HSFileCacheInfo info = new HSFileCacheInfo();
				info.setSize(Long.parseLong(cursor.getString(cursor
						.getColumnIndex(HSFileCacheInfo.SIZE))));
				info.setDeviceModifyTime(Long.parseLong(cursor.getString(cursor
						.getColumnIndex(HSFileCacheInfo.DEVICE_MODIFY_TIME))));
				info.setDownloadTime(Long.parseLong(cursor.getString(cursor
						.getColumnIndex(HSFileCacheInfo.DOWNLOAD_TIME))));
				info.setLastVisitTime(Long.parseLong(cursor.getString(cursor
						.getColumnIndex(HSFileCacheInfo.LAST_VISIT_TIME))));
				info.setLocalPath(cursor.getString(cursor
						.getColumnIndex(HSFileCacheInfo.LOCAL_PATH)));
				info.setDevicePath(cursor.getString(cursor
						.getColumnIndex(HSFileCacheInfo.DEVICE_PATH)));
				info.setDeviceSn(cursor.getString(cursor
						.getColumnIndex(HSFileCacheInfo.DEVICE_SN)));
				info.setUserName(cursor.getString(cursor
						.getColumnIndex(HSFileCacheInfo.USERNAME)));
				// A row is added only after every field is set, so a parse failure drops that row
				// and all later ones while earlier rows are returned; if the third of five rows
				// has a bad size, the list holds two.
				list.add(info);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			KLog.e("wzy6", "queryAll: " + e.toString() + "");
		} finally {
			if (database != null && database.inTransaction()) {
				database.endTransaction();
			}
			closeDatabase(database, cursor);
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	// 查询当前用户当前云盘下的文件数据
	public List<HSFileCacheInfo> queryAllDataByDeviceSNAndUserName(
			String deviceSn, String username) {
		String selection = "device_sn=? AND username=?";
		String[] selectionArgs = { deviceSn, username };
		SQLiteDatabase database = openReader();
		List<HSFileCacheInfo> list = new ArrayList<>();
		Cursor cursor = null;
		try {
			database.beginTransaction();
			cursor = database.query(TABLE_FILE_CACHE, null, selection,
					selectionArgs, null, null, null);
			while (!cursor.isClosed() && cursor.moveToNext()) {
				HSFileCacheInfo info = new HSFileCacheInfo();
				info.setSize(Long.parseLong(cursor.getString(cursor
						.getColumnIndex(HSFileCacheInfo.SIZE))));
				info.setDeviceModifyTime(Long.parseLong(cursor.getString(cursor
						.getColumnIndex(HSFileCacheInfo.DEVICE_MODIFY_TIME))));
				info.setDownloadTime(Long.parseLong(cursor.getString(cursor
						.getColumnIndex(HSFileCacheInfo.DOWNLOAD_TIME))));
				info.setLastVisitTime(Long.parseLong(cursor.getString(cursor
						.getColumnIndex(HSFileCacheInfo.LAST_VISIT_TIME))));
				info.setLocalPath(cursor.getString(cursor
						.getColumnIndex(HSFileCacheInfo.LOCAL_PATH)));
				info.setDevicePath(cursor.getString(cursor
						.getColumnIndex(HSFileCacheInfo.DEVICE_PATH)));
				// Filled from the arguments, which the selection matched exactly.
				info.setDeviceSn(deviceSn);
				info.setUserName(username);
				list.add(info);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			KLog.e("wzy6", "queryAll: " + e.toString() + "");
		} finally {
			if (database != null && database.inTransaction()) {
				database.endTransaction();
			}
			closeDatabase(database, cursor);
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	// 更新访问时间
	public int updateData(String deviceSN, String username,
			String devicePath, long time) {
		String selection = "device_sn=? AND username=? AND device_path=?";
		String[] selectionArgs = { deviceSN, username, devicePath };
		SQLiteDatabase database = openWriter();
		// Stays 0 both when no row matches and when the update throws, so the result alone cannot
		// tell those cases apart.
		int count = 0;
		synchronized (this) {
			ContentValues values = new ContentValues();
			// Only the last visit time changes; download and modify times keep their values.
			values.put(HSFileCacheInfo.LAST_VISIT_TIME, time);
			try {
				database.beginTransaction();
				// Returns how many rows matched all three keys; duplicate rows are all updated.
				count = database.update(TABLE_FILE_CACHE, values,
						selection, selectionArgs);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				KLog.e("wzy6", "updateByDevicePath: error " + e.toString());
			} finally {
				if (database != null && database.inTransaction()) {
					database.endTransaction();
				}
			}
			return count;
		}
	}

	// 根据云盘路径更新数据
	public int updateRecord(String deviceSN, String username,
			String devicePath, long time) {
		String selection = "device_sn=? AND username=? AND device_path=?";
		String[] selectionArgs = { deviceSN, username, devicePath };
		SQLiteDatabase database = openWriter();
		int count = 0;
		synchronized (this) {
			ContentValues values = new ContentValues();
			// Modify time and download time both get the same value, for example 1500 for each,
			// while the last visit time is left untouched.
			values.put(HSFileCacheInfo.DEVICE_MODIFY_TIME, time);
			values.put(HSFileCacheInfo.DOWNLOAD_TIME, time);
			try {
				database.beginTransaction();
				count = database.update(TABLE_FILE_CACHE, values,
						selection, selectionArgs);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				KLog.e("wzy6", "updateByDevicePath: error " + e.toString());
			} finally {
				if (database != null && database.inTransaction()) {
					database.endTransaction();
				}
			}
			return count;
		}
	}

	// 根据云盘地址删除数据
	public void delete(String deviceSN, String username, String devicePath) {
		SQLiteDatabase database = openWriter();
		String selection = "device_sn=? AND username=? AND device_path=?";
		String[] selectionArgs = { deviceSN, username, devicePath };
		synchronized (this) {
			try {
				database.beginTransaction();
				// Removes every row matching all three keys, duplicates included; the removed
				// count is not reported, and no match is not an error.
				database.delete(TABLE_FILE_CACHE, selection, selectionArgs);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				KLog.e("wzy6", "delete: " + e.toString());
			} finally {
				if (database != null && database.inTransaction()) {
					database.endTransaction();
				}
			}
		}
	}
}
