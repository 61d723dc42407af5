/*
 * Buffers P2P session log records in a private SQLite file until a caller drains them. insertEvent
 * stamps each record with the current time in seconds and writes it under type "session_log";
 * getEventList and checkEventList read all such rows, delete them, and either return them or pass
 * them to the registered LogCB. Each single SQL statement runs under a ReentrantLock, while
 * insertEvent, deleteEvent and checkEventList also synchronize on the database object. Once the
 * constructor has run, every entry point expects the database to be open, so close must come last.
 */
package com.zenvivio.Log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenvivio.liborbwebiot.ZenvivioP2PManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LogDB {
	private boolean initialized = false;
	private SQLiteDatabase database = null;
	private LogCB callback = null;

	/**
	 * Held around each individual SQL call, not around whole read-then-delete sequences.
	 */
	private Lock lock = null;
	
	// 本地保存的SQL消息接口
	public interface LogCB
	{
		/**
		 * result is passed as true, and events holds the records just removed from the table.
		 */
		void onRead(boolean result, List<LogPackage> events);
	}
	
	// 判断表是否存在，在就不创建
	private void createTable(SQLiteDatabase db)
	{
		// session log
		String sql ="create table if not exists zenvivio_session_table(_id integer primary key autoincrement,type text, app_id text, cid text, connect_time int, error_code int, p2pType int, p2pMode int, pingTime int, spend_time int, timestamp dobule)";
		if (ZenvivioP2PManager.DEBUG) {
			Log.i("LogDB", "SQL " + sql);
		}
		// execSQL errors are caught inside the try, so unlock is reached in the same call.
		lock.lock();
		try {
			db.execSQL(sql);
		}catch (Exception e) {
			e.printStackTrace();
		}
		lock.unlock();
	}
	
	// 删除指定类型的全部数据
	private void deleteByType(SQLiteDatabase db, String type)
	{
		// The type value is placed inside double quotes in the SQL text itself rather than bound
		// as an argument.
		String sql = "delete from zenvivio_session_table where type = \"" + type + "\"";

		if (ZenvivioP2PManager.DEBUG) {
			Log.i("LogDB", "SQL " + sql);
		}
		lock.lock();
		try {
			db.execSQL(sql);
		}catch (Exception e) {e.printStackTrace();}
		lock.unlock();
	}
	
	
	// 插入一个数据
	private void insertPackage(SQLiteDatabase db, String type, LogPackage event)
	{
		// Each put is wrapped separately so one failing field leaves the others in the row.
		ContentValues values = new ContentValues();
		try {values.put("type", type);} catch (Exception e) {}
		try {values.put("app_id", event.app_id);} catch (Exception e) {}
		try {values.put("cid", event.cid);} catch (Exception e) {}
		try {values.put("connect_time", event.connect_time);} catch (Exception e) {}
		try {values.put("error_code", event.error_code);} catch (Exception e) {}

		try {values.put("p2pType", event.p2pType);} catch (Exception e) {}
		try {values.put("p2pMode", event.p2pMode);} catch (Exception e) {}
		
		// pingTime comes from the static LogPackage.ping_time, so every row inserted at the same
		// moment gets the same value regardless of the event passed.
		try {values.put("pingTime", LogPackage.ping_time);} catch (Exception e) {}
		
		try {values.put("spend_time", event.spend_time);} catch (Exception e) {}
		try {values.put("timestamp", event.timestamp);} catch (Exception e) {}

		if (ZenvivioP2PManager.DEBUG) {
			Log.i("LogDB", "SQL insert " + values.toString());
		}
		lock.lock();
		try{
			db.insert("zenvivio_session_table", null, values);
		}catch (Exception e) {e.printStackTrace();}
		lock.unlock();
	}
	
	/**
	 * Returns null when the query throws; callers check for null before reading, and the caller
	 * must close the returned cursor.
	 */
	private Cursor queryByType(SQLiteDatabase db, String type)
	{
		Cursor cursor = null;
		String strWhere = "type =\"" + type + "\"";

		lock.lock();
		try{
			cursor = db.query("zenvivio_session_table", null, strWhere, null, null, null, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		lock.unlock();
		return cursor;
	}

	private void resetAutoIncrement(SQLiteDatabase db)
	{
		// Removing this table's sqlite_sequence row makes AUTOINCREMENT restart: once the table is
		// empty, the next insert gets _id 1.
		String sql = "delete from sqlite_sequence where name = \"zenvivio_session_table\"";
		if (ZenvivioP2PManager.DEBUG) {
			Log.i("LogDB", "SQL " + sql);
		}

		lock.lock();
		try {
			db.execSQL(sql);
		}catch (Exception e) {
			e.printStackTrace();
		}
		lock.unlock();
	}

	public LogDB(Context context)
	{
		lock = new ReentrantLock();

		// The file lives in the app's private files directory, so it persists across runs until
		// deleted.
		String dbPath = context.getFilesDir().toString() + "/zenvivio_session_log_20190528.db";
		
		Boolean cretable = false;
		File file = new File(dbPath);

		// Existence is checked before openOrCreateDatabase, which would create the file; the table
		// is only created for a file that did not exist yet.
		if(!file.exists())
			cretable = true;
		
		database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		
		if (cretable) {
			createTable(database);
		}
		
		initialized = true;
	}

	public void close()
	{
		database.close();
		database = null;
	}

	// 插入接口
	public void insertEvent(LogPackage event)
	{
		if (!initialized)
		{
			return;
		}

		synchronized (database)
		{
			// Milliseconds are divided down to seconds, so 12345678 ms becomes 12345.
			event.timestamp = System.currentTimeMillis() / 1000;
			insertPackage(database, "session_log", event);
		}
	}

	// 删除接口
	public void deleteEvent()
	{
		synchronized (database)
		{
			deleteByType(database, "session_log");
		}
	}

	// 获取接口
	public List<LogPackage> getEventList()
	{
		List<LogPackage> logList = new ArrayList<>();

		if (!initialized)
		{
			return logList;
		}
		
		// Drains the table: every session_log row read here is deleted afterwards, so each record
		// is returned at most once.
		Cursor cursor = queryByType(database, "session_log");
		if (cursor == null) {
			return logList;
		}

		// move first
		boolean hasItem = false;
		try {
			hasItem = cursor.moveToFirst();
		} catch (Exception e) {
		}
		
		if (hasItem) {
			
			// After moveToFirst the position is 0, and the loop stops when moveToNext fails or the
			// position reaches getCount.
			int index = cursor.getPosition();
			int count = cursor.getCount();
			int column = cursor.getColumnCount();
			int maxId = 0;
			
			while(index < count)
			{
				LogPackage event = new LogPackage();
			    try {
			    	// Column 1 (type) is skipped; each read is guarded by the column count, and
			    	// maxId ends up holding the _id of the last row visited.
			    	if(column > 0)	maxId = cursor.getInt(0);
			    	if(column > 2)	event.app_id = cursor.getString(2);
			    	if(column > 3)	event.cid = cursor.getString(3);
			    	if(column > 4)	event.connect_time = cursor.getLong(4);
			    	if(column > 5)	event.error_code = cursor.getInt(5);
			    	if(column > 6)	event.p2pType = cursor.getInt(6);
			    	if(column > 7)	event.p2pMode = cursor.getInt(7);
			    	// Reading writes the static ping_time, so after the loop it holds the value
			    	// from the last row read.
			    	if(column > 8)	LogPackage.ping_time = cursor.getInt(8);
			    	if(column > 9)	event.spend_time = cursor.getInt(9);
			    	if(column > 10)	event.timestamp = cursor.getLong(10);
			    	
			    	logList.add(event);
			    	
				} catch (IllegalStateException e) {
					Log.e("LogDB", "mdberror " + e.getLocalizedMessage());
				}
				
				// A failure while advancing ends the loop with the rows already collected, which
				// are still deleted below.
				try {
					if(cursor.moveToNext()){
						index = cursor.getPosition();
					}
					else
						break;
				}
				catch (Exception e) {
					break;
				}
			}
			
			// 重新从头计数IndexId
			if (maxId > 10000) {
				// Example: if the last row visited has _id 10001, the sequence is reset, the
				// delete below empties the table, and the next insert restarts at 1.
				resetAutoIncrement(database);
			}

			// The delete runs only when at least one record was collected, so a cursor whose rows
			// all failed to read leaves the table as it is.
			if (logList.size() > 0) {
				deleteByType(database, "session_log");
			}
		}
		cursor.close();
		return logList;
	}

	public void checkEventList()
	{
		if (!initialized)
		{
			return;
		}

		synchronized (database)
		{
			// Same read, reset and delete sequence as getEventList, but done while holding the
			// database monitor and delivered through the callback instead of a return value.
			List<LogPackage> logList = new ArrayList<LogPackage>();
			Cursor cursor = queryByType(database, "session_log");
			if (cursor == null) {
				return;
			}
			
			// move first
			boolean hasItem = false;
			try {
				hasItem = cursor.moveToFirst();
			} catch (Exception e) {
			}
			
			if (hasItem) {
				
				int index = cursor.getPosition();
				int count = cursor.getCount();
				int column = cursor.getColumnCount();
				int maxId = 0;
				
				while(index < count)
				{
					LogPackage event = new LogPackage();
				    try {
				    	if(column > 0)	maxId = cursor.getInt(0);
				    	if(column > 2)	event.app_id = cursor.getString(2);
				    	if(column > 3)	event.cid = cursor.getString(3);
				    	if(column > 4)	event.connect_time = cursor.getLong(4);
				    	if(column > 5)	event.error_code = cursor.getInt(5);
				    	if(column > 6)	event.p2pType = cursor.getInt(6);
				    	if(column > 7)	event.p2pMode = cursor.getInt(7);
				    	if(column > 8)	LogPackage.ping_time = cursor.getInt(8);
				    	if(column > 9)	event.spend_time = cursor.getInt(9);
				    	if(column > 10)	event.timestamp = cursor.getLong(10);
				    	
				    	logList.add(event);
				    	
					} catch (IllegalStateException e) {
						Log.e("LogDB", "mdberror " + e.getLocalizedMessage());
					}
					
					try {
						if(cursor.moveToNext()){
							index = cursor.getPosition();
						}
						else
							break;
					}
					catch (Exception e) {
						break;
					}
				}
				
				// 重新从头计数IndexId
				if (maxId > 10000) {
					resetAutoIncrement(database);
				}

				if (logList.size() > 0) {
					deleteByType(database, "session_log");
					
					// The callback fires only after the rows are deleted and only when some were
					// read, so an empty table produces no call; it runs while the database monitor
					// is still held.
					if (callback != null)
					{
						callback.onRead(true, logList);
					}
				}
			}
			cursor.close();
		}
	}

	// 设置回调
	public void setCB(LogCB cb)
	{
		callback = cb;
	}
}
