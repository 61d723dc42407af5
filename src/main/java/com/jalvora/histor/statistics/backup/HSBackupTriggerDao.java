/*
 * Stores and reads per-date counts of backups from four sources (phone photos, USB drive, SD card,
 * WeChat) in the SQLite table backup_trigger_table. The helper and the read and write connections
 * live in static fields shared by every instance. The constructor opens both connections the first
 * time it runs. After closeDatabase nulls them, openReader and openWriter must be called again
 * before any query or write can succeed. Every method runs its statement inside a transaction,
 * catches exceptions from the database work and logs or prints them instead of throwing, and ends
 * the transaction in finally.
 */
package com.jalvora.histor.statistics.backup;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvora.histor.db.HSDBHelper;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 对backup_trigger_table表进行操作的类
 */

public class HSBackupTriggerDao {

    /**
     * Shared by all instances; set only by openReader/openWriter and nulled by closeDatabase,
     * after which any call here fails inside its try and is only logged.
     */
    private static SQLiteDatabase readDatabase;
    private static SQLiteDatabase writeDatabase;
    /**
     * Volatile so a thread that sees a non-null value in the unlocked check of getInstance also
     * sees the fully constructed object.
     */
    private static volatile HSBackupTriggerDao mInstance = null;
    /**
     * A null helper also marks that no instance has opened the connections yet.
     */
    private static HSDBHelper mHelper = null;
    /**
     * Only the first construction creates the helper and opens connections; later ones reuse the
     * static connections untouched.
     */
    public HSBackupTriggerDao() {
        if(mHelper == null) {
            mHelper = new HSDBHelper();
            openReader();
            openWriter();
        }
    }

    /**
     * Double-checked locking: the unlocked test skips the lock once the instance exists, and the
     * second test inside the lock stops two racing threads from both constructing it.
     */
    public static HSBackupTriggerDao getInstance() {
        if(mInstance == null) {
            synchronized (HSBackupTriggerDao.class) {
                if(mInstance == null) {
                    mInstance = new HSBackupTriggerDao();
                }
                if(mHelper == null) {
                    mHelper = new HSDBHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Replaces the shared reader with a fresh connection from the helper.
     */
    public static void openReader() {
        readDatabase = mHelper.getReadableDatabase();
    }

    public static void openWriter() {
        writeDatabase = mHelper.getWritableDatabase();
    }

    /**
     * Each connection is closed only if present and open, then nulled so a repeat call does
     * nothing.
     */
    public static void closeDatabase() {
        if(readDatabase != null && readDatabase.isOpen()) {
            readDatabase.close();
            readDatabase = null;
        }
        if(writeDatabase != null && writeDatabase.isOpen()) {
            writeDatabase.close();
            writeDatabase = null;
        }
    }

    /**
     * 插入一条数据
     */
    public void insertSingle(HSBackupTriggerInfo item) {
        // Locks on this instance, so only calls through the same instance are serialized.
        synchronized (this) {
            try {
                writeDatabase.beginTransaction();
                ContentValues contentValues = new ContentValues();
                contentValues.put(HSBackupTriggerInfo.DATE, item.getDate());
                contentValues.put(HSBackupTriggerInfo.PHONE_PHOTOS_BACKUP, item.getPhonePhotosBackUp());
                contentValues.put(HSBackupTriggerInfo.USB_DRIVE_BACKUP, item.getUSBDriveBackUp());
                contentValues.put(HSBackupTriggerInfo.SD_CARD_BACKUP, item.getSDCardBackUp());
                contentValues.put(HSBackupTriggerInfo.WECHAT_BACKUP, item.getWeChatBackUp());
                writeDatabase.insert("backup_trigger_table", null, contentValues);
                KLog.e("cym7", "insert single success");
                // Reached only when no exception was thrown, so the endTransaction in finally
                // commits; otherwise it rolls the insert back.
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("cym7", "insert single error: " + e.toString());
            } finally {
                // The check covers a null connection, where beginTransaction threw before any
                // transaction started.
                if(writeDatabase != null && writeDatabase.inTransaction())
                    writeDatabase.endTransaction();
            }
        }
    }

    /**
     * 批量插入item
     *
     * @param itemList 要插入数据库的数据
     */
    public void insertAll(List<HSBackupTriggerInfo> itemList) {
        synchronized (this) {
            try {
                // One transaction for the whole list: if three items are given and the second
                // throws, none are stored; an empty list commits nothing.
                writeDatabase.beginTransaction();
                for (int i = 0; i < itemList.size(); i++) {
                    HSBackupTriggerInfo item = itemList.get(i);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(HSBackupTriggerInfo.DATE, item.getDate());
                    contentValues.put(HSBackupTriggerInfo.PHONE_PHOTOS_BACKUP, item.getPhonePhotosBackUp());
                    contentValues.put(HSBackupTriggerInfo.USB_DRIVE_BACKUP, item.getUSBDriveBackUp());
                    contentValues.put(HSBackupTriggerInfo.SD_CARD_BACKUP, item.getSDCardBackUp());
                    contentValues.put(HSBackupTriggerInfo.WECHAT_BACKUP, item.getWeChatBackUp());
                    writeDatabase.insert("backup_trigger_table", null, contentValues);
                }
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("cym7", "insert  error: " + e.toString());
            } finally {
                if(writeDatabase != null && writeDatabase.inTransaction())
                    writeDatabase.endTransaction();
            }
        }
    }

    /**
     * 查询所有数据
     */
    public List<HSBackupTriggerInfo> queryAllData() {
        // Stays empty when the table has no rows or the query fails; if a row fails mid-loop, the
        // rows read before it are still returned.
        List<HSBackupTriggerInfo> resultList = new ArrayList<>();
        Cursor cursor = null;
        try {
            readDatabase.beginTransaction();
            cursor = readDatabase.query("backup_trigger_table", null, null, null, null, null, null);
            while (cursor != null && !cursor.isClosed() && cursor.moveToNext()) {
                HSBackupTriggerInfo data = new HSBackupTriggerInfo();
                // getColumnIndex gives -1 for a missing column, and reading index -1 throws, which
                // ends the loop through the catch.
                data.setDate(cursor.getString(cursor.getColumnIndex(HSBackupTriggerInfo.DATE)));
                data.setPhonePhotosBackUp(cursor.getInt(cursor.getColumnIndex(HSBackupTriggerInfo.PHONE_PHOTOS_BACKUP)));
                data.setUSBDriveBackUp(cursor.getInt(cursor.getColumnIndex(HSBackupTriggerInfo.USB_DRIVE_BACKUP)));
                data.setSDCardBackUp(cursor.getInt(cursor.getColumnIndex(HSBackupTriggerInfo.SD_CARD_BACKUP)));
                data.setWeChatBackUp(cursor.getInt(cursor.getColumnIndex(HSBackupTriggerInfo.WECHAT_BACKUP)));
                resultList.add(data);
            }

            readDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            KLog.e("cym7","queryAll: " + e.toString());
        } finally {
            if(readDatabase != null && readDatabase.inTransaction())
                readDatabase.endTransaction();
            if(cursor != null) {
                cursor.close();
            }
        }
        return resultList;
    }

    /**
     * 查询指定date的数据
     */
    public HSBackupTriggerInfo queryByDate(String date) {
        // Remains null when no row has this date.
        HSBackupTriggerInfo data = null;
        Cursor cursor = null;
        synchronized (this) {
            try {
                readDatabase.beginTransaction();
                cursor = readDatabase.query("backup_trigger_table", null, "date=?", new String[]{date}, null, null, null);
                // If several rows share the date, each pass overwrites data, so the values of the
                // last row the cursor yields are returned.
                while (cursor != null && !cursor.isClosed() && cursor.moveToNext()) {
                    data = new HSBackupTriggerInfo();
                    // The date comes from the argument, not from the column.
                    data.setDate(date);
                    data.setPhonePhotosBackUp(cursor.getInt(cursor.getColumnIndex(HSBackupTriggerInfo.PHONE_PHOTOS_BACKUP)));
                    data.setUSBDriveBackUp(cursor.getInt(cursor.getColumnIndex(HSBackupTriggerInfo.USB_DRIVE_BACKUP)));
                    data.setSDCardBackUp(cursor.getInt(cursor.getColumnIndex(HSBackupTriggerInfo.SD_CARD_BACKUP)));
                    data.setWeChatBackUp(cursor.getInt(cursor.getColumnIndex(HSBackupTriggerInfo.WECHAT_BACKUP)));
                }
                readDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (readDatabase != null && readDatabase.inTransaction())
                    readDatabase.endTransaction();
                if(cursor != null) {
                    cursor.close();
                }
            }
            return data;
        }
    }

    /**
     * 更新一条记录
     */
    public int updateRecord(String date, String source, int count) {
        // The number of rows changed; 0 on failure.
        int rows = 0;
        String whereClause = "date=?";
        String[] whereArgs = {date};
        synchronized (this) {
            ContentValues values = new ContentValues();
            // source must equal one of the four column names; any other string leaves values
            // empty, and SQLiteDatabase.update rejects empty values with an exception that the
            // catch turns into 0. A null source throws NullPointerException here, before the try.
            switch (source) {
                case HSBackupTriggerInfo.PHONE_PHOTOS_BACKUP:
                    values.put(HSBackupTriggerInfo.PHONE_PHOTOS_BACKUP, count);
                    break;
                case HSBackupTriggerInfo.USB_DRIVE_BACKUP:
                    values.put(HSBackupTriggerInfo.USB_DRIVE_BACKUP, count);
                    break;
                case HSBackupTriggerInfo.SD_CARD_BACKUP:
                    values.put(HSBackupTriggerInfo.SD_CARD_BACKUP, count);
                    break;
                case HSBackupTriggerInfo.WECHAT_BACKUP:
                    values.put(HSBackupTriggerInfo.WECHAT_BACKUP, count);
                    break;
            }
            try {
                writeDatabase.beginTransaction();
                //根据条件更新记录
                rows = writeDatabase.update("backup_trigger_table", values, whereClause, whereArgs);
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                // Resets rows so a failure reads as no rows updated, even if update had returned
                // before the exception.
                rows = 0;
                KLog.e("cym7", "update error " + e.toString());
            } finally {
                if(writeDatabase != null && writeDatabase.inTransaction())
                    writeDatabase.endTransaction();
            }
        }
        return rows;
    }

    /**
     * 删除指定date的数据
     */
    public void deleteByDate(String date) {
        String whereClause = "date=?";
        String[] whereArgs = {date};
        synchronized (this) {
            try {
                writeDatabase.beginTransaction();
                // Removes every row whose date equals the argument; a date with no rows deletes
                // nothing.
                writeDatabase.delete("backup_trigger_table", whereClause, whereArgs);
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("cym7","delete: " + e.toString());
            } finally {
                if(writeDatabase != null && writeDatabase.inTransaction())
                    writeDatabase.endTransaction();
            }
        }
    }

    /**
     * 删除date不等于指定date的所有数据
     */
    public void deleteAllByDate(String date) {
        // Keeps only the given date: with rows dated A, B and C and argument B, rows A and C are
        // deleted. Rows whose date is NULL survive, since NULL compared with != is not true in
        // SQL.
        String whereClause = "date!=?";
        String[] whereArgs = {date};
        synchronized (this) {
            try {
                writeDatabase.beginTransaction();
                writeDatabase.delete("backup_trigger_table", whereClause, whereArgs);
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("cym7","delete: " + e.toString());
            } finally {
                if(writeDatabase != null && writeDatabase.inTransaction())
                    writeDatabase.endTransaction();
            }
        }
    }

    /**
     * 删除全部记录
     */
    public void deleteAll() {
        synchronized (this) {
            try {
                writeDatabase.beginTransaction();
                // A null where clause deletes every row in the table.
                writeDatabase.delete("backup_trigger_table", null, null);
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("cym7","delete: " + e.toString());
            } finally {
                if(writeDatabase != null && writeDatabase.inTransaction())
                    writeDatabase.endTransaction();
            }
        }
    }

}
