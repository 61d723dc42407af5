/*
 * Stores and reads album backup task records in the SQLite table album_backup_table, where rows
 * are matched by device serial number, user and album type. getInstance hands out one shared
 * instance and also creates the database helper that the accessors use. Most methods lock on that
 * instance, wait in 10 ms steps while the database reports a lock, run one statement inside a
 * transaction, and print any exception instead of throwing it. The backup switch is stored
 * inverted, with on as 0 and off as 1. copyAlbumType and handleBackupType work on a database the
 * caller passes in: they first collect matching rows, then update each row in its own transaction.
 */
package com.jalvora.histor.transferlist.backup.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalvora.histor.R;
import com.jalvora.histor.db.HSDBHelper;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.login.deviceinfo.HSDeviceBean;
import com.jalvora.histor.login.deviceinfo.HSDeviceInfo;
import com.jalvora.histor.login.deviceinfo.HSDeviceManager;
import com.jalvora.histor.transferlist.backup.dao.HSHBackupDaoImpl;
import com.jalvora.histor.transferlist.backup.h100andH90.BackupInfo;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

public class HSHBackupDao implements HSHBackupDaoImpl {

    /**
     * Volatile, so the unlocked null check in getInstance sees a fully built instance that another
     * thread published.
     */
    private static volatile HSHBackupDao mInstance;
    /**
     * This helper is shared by every accessor and is assigned only inside getInstance while the
     * class lock is held.
     */
    private static HSDBHelper mDBHelper;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both passed the outer one from each creating an instance.
     */
    public static HSHBackupDao getInstance() {
        if (null == mInstance) {
            synchronized (HSHBackupDao.class) {
                // The helper is created before the instance is published, so any caller that gets
                // the instance also finds mDBHelper set.
                if (mDBHelper == null) {
                    mDBHelper = new HSDBHelper();
                }
                if (null == mInstance) {
                    mInstance = new HSHBackupDao();
                }
            }
        }
        return mInstance;
    }

    /**
     * Delegates to the shared helper, which is set only in getInstance, so this relies on
     * getInstance having run at least once.
     */
    public SQLiteDatabase getReadDatabase() {
        return mDBHelper.getReadableDatabase();
    }


    public SQLiteDatabase getWritableDatabase() {
        return mDBHelper.getWritableDatabase();
    }

    private void closeDatabase(SQLiteDatabase database) {
        if (database != null && database.isOpen()) {
            database.close();
        }
    }
    /**
     * Inserts a new row from the item's fields, leaving out task id and task unique id. It does
     * not look for an existing row with the same serial number, user and type, so two calls give
     * two rows that update and query then both match.
     */
    @Override
    public void add(BackupInfo item) {
        // Locking on the instance serialises all methods here that lock on it, so only one of them
        // uses the database through this object at a time.
        synchronized (this) {
            SQLiteDatabase db = getWritableDatabase();
            // Polls every 10 ms until the database reports no lock held by another thread or by
            // this one. An interruption is only printed and polling continues, so the call blocks
            // for as long as the lock is reported.
            while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
                KLog.e("HSBackDao", "insert === db is locked by other or current threads!");
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Any exception is printed and swallowed. setTransactionSuccessful is then skipped, so
            // endTransaction rolls the work back and the caller is not told.
            try {
                //开始事务
                db.beginTransaction();

                ContentValues valuesMain = new ContentValues();
                valuesMain.put("device_serial_num", item.getDeviceSerialNum());
                valuesMain.put("users", item.getUser());
                valuesMain.put("title", item.getTitle());
                valuesMain.put("detail", item.getDetail());
                valuesMain.put("file_path", item.getFilePath());
                valuesMain.put("file_size", item.getFileSize());
                valuesMain.put("state", item.getState());
                valuesMain.put("complete_size", item.getCompleteSize());
                valuesMain.put("progress", item.getProgress());
                valuesMain.put("network_speed", item.getNetSpeed());
                valuesMain.put("residue_number", item.getTotalCount());
                // album type
                valuesMain.put("type", item.getType());
                // backup open
                if (item.isBackupSwitchState()) {
                    // Inverted encoding: switch on is stored as 0 and off as 1, and query turns 0
                    // back into true.
                    valuesMain.put("backup_switch", 0);
                } else {
                    valuesMain.put("backup_switch", 1);
                }
                valuesMain.put("complete_time", item.getCompleteTime());
                valuesMain.put("slect_albums", item.getSlect_albums());

                // SQLiteDatabase.insert reports a failed insert by returning -1 rather than
                // throwing, and that result is not checked here.
                db.insert("album_backup_table", null, valuesMain);
                //设定事务标志为执行成功
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //结束事务
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }

    }

    /**
     * Overwrites every column that add writes, on all rows matching the item's serial number, user
     * and type; task id and task unique id are left unchanged. If no row matches, nothing changes
     * and no row is created.
     */
    @Override
    public void update(BackupInfo item) {

        // The int type is bound as text for the third placeholder, so type 2 binds as "2".
        String[] fileArgs = new String[]{item.getDeviceSerialNum(), item.getUser(),String.valueOf(item.getType())};

        synchronized (this) {
            SQLiteDatabase db = getWritableDatabase();
            while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
                KLog.e("HSBackDao", "insert === db is locked by other or current threads!");
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                //开始事务
                db.beginTransaction();

                ContentValues valuesData = new ContentValues();
                valuesData.put("device_serial_num", item.getDeviceSerialNum());
                valuesData.put("users", item.getUser());
                valuesData.put("title", item.getTitle());
                valuesData.put("detail", item.getDetail());
                valuesData.put("file_path", item.getFilePath());
                valuesData.put("file_size", item.getFileSize());
                valuesData.put("state", item.getState());
                valuesData.put("complete_size", item.getCompleteSize());
                valuesData.put("progress", item.getProgress());
                valuesData.put("network_speed", item.getNetSpeed());
                valuesData.put("residue_number", item.getTotalCount());
                // type -> album type
                valuesData.put("type", item.getType());

                if (item.isBackupSwitchState()) {
                    valuesData.put("backup_switch", 0);
                } else {
                    valuesData.put("backup_switch", 1);
                }
                valuesData.put("complete_time", item.getCompleteTime());
                valuesData.put("slect_albums", item.getSlect_albums());

                // The missing space in "?and" does not matter, since SQLite reads it as a
                // placeholder followed by AND.
                db.update("album_backup_table", valuesData, "device_serial_num=?and users=?and type=?", fileArgs);
                //设定事务标志为执行成功
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //结束事务
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Changes only the state column of the rows matching serial, user and album type; progress
     * fields and the switch keep their values.
     */
    @Override
    public void updateBackupState(String serial, String user,int state,int albumType) {
        String[] stateArgs = new String[]{serial, user,String.valueOf(albumType)};
        synchronized (this) {
            SQLiteDatabase  db = getWritableDatabase();
            while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
                KLog.e("HSBackDao", "insert === db is locked by other or current threads!");
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                //开始事务
                db.beginTransaction();

                ContentValues valuesState = new ContentValues();
                valuesState.put("state",state);
                db.update("album_backup_table",valuesState,"device_serial_num=?and users=?and  type=?",stateArgs);
                //设定事务标志为执行成功
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //结束事务
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Writes progress, speed, residue count, file path, both sizes, completion time, state and
     * task unique id. Title, detail, type, backup switch and selected albums are not touched, so
     * these fields must already exist from add or update.
     */
    @Override
    public void updateBackupData(BackupInfo item) {

        String[] updateArgs = new String[]{item.getDeviceSerialNum(), item.getUser(),String.valueOf(item.getType())};

        synchronized (this) {
            SQLiteDatabase  db = getWritableDatabase();
            while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
                KLog.e("HSBackDao", "insert === db is locked by other or current threads!");
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                //开始事务
                db.beginTransaction();

                ContentValues valuesBackupDataInfo = new ContentValues();
                valuesBackupDataInfo.put("progress", item.getProgress());
                valuesBackupDataInfo.put("network_speed", item.getNetSpeed());
                valuesBackupDataInfo.put("residue_number", item.getTotalCount());
                valuesBackupDataInfo.put("file_path", item.getFilePath());
                valuesBackupDataInfo.put("file_size", item.getFileSize());
                valuesBackupDataInfo.put("complete_size", item.getCompleteSize());
                valuesBackupDataInfo.put("complete_time", item.getCompleteTime());
                valuesBackupDataInfo.put("state", item.getState());
                // task unique id
                valuesBackupDataInfo.put("task_unique_id", item.getTaskUniqueId());
                db.update("album_backup_table", valuesBackupDataInfo, "device_serial_num=?and users=?and type=?", updateArgs);

                //设定事务标志为执行成功
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //结束事务
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * update backup switch state
     */
    public void updateBackupSwitchState(String sn, String user,int state,int albumType) {

        // state is written as given, so callers must pass the stored encoding themselves (0 for
        // on, 1 for off). Writing albumType into type puts back the same value the rows were
        // matched on, so type does not change.
        String[] updateArgs = new String[]{sn, user,String.valueOf(albumType)};

        synchronized (this) {
            SQLiteDatabase db = getWritableDatabase();
            while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
                KLog.e("HSBackDao", "insert === db is locked by other or current threads!");
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                //开始事务
                db.beginTransaction();

                ContentValues valuesBackupDataInfo = new ContentValues();

                valuesBackupDataInfo.put("backup_switch", state);
                //type
                valuesBackupDataInfo.put("type",albumType);
                db.update("album_backup_table", valuesBackupDataInfo, "device_serial_num=?and users=? and type=? ", updateArgs);

                //设定事务标志为执行成功
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //结束事务
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
    }


    /**
     * Looks up the device for HSDeviceInfo.CURRENT_SN and removes the rows for its serial number
     * and user name across every album type. If no such device is found, it returns without
     * touching the table.
     */
    @Override
    public void delete() {
        HSDeviceBean deviceBean = HSDeviceManager.getInstance().getDeviceBySn(HSDeviceInfo.CURRENT_SN);
        if (deviceBean == null) {
            return;
        }
        String[] valuesItems = new String[]{deviceBean.getSn(), deviceBean.getUserName()};

        synchronized (this) {
            SQLiteDatabase db = getWritableDatabase();
            // This writer does not wait for the database lock. It also begins the transaction
            // before the try, so a failure to begin reaches the caller instead of being printed.
            db.beginTransaction();
            try {
                db.delete("album_backup_table", "device_serial_num=?and users=?", valuesItems);
                //事务设置成功
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //事务结束
                db.endTransaction();
            }
        }
    }

    /**
     * Removes every row of the table for all devices, users and types.
     */
    @Override
    public void deleteAll() {
        synchronized (this) {
            SQLiteDatabase db = getWritableDatabase();
            while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
                KLog.e("HSBackDao", "insert === db is locked by other or current threads!");
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                //开始事务
                db.beginTransaction();
                db.delete("album_backup_table", null, null);
                //设定事务标志为执行成功
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //结束事务
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
    }

    @Override
    public List queryAll() {
        return null;
    }

    /**
     * Returns the last row matching serial, user and album type. It returns null when no row
     * matches, or when the query throws before any row is read.
     */
    @Override
    public BackupInfo query(String sn, String user,int albumType) {
        synchronized (this) {
            // Uses the readable database but still begins a transaction, so the same lock wait and
            // rollback-on-error pattern applies to this read.
            SQLiteDatabase db = getReadDatabase();
            while (db.isDbLockedByOtherThreads() || db.isDbLockedByCurrentThread()) {
                KLog.e("HSBackDao", "insert === db is locked by other or current threads!");
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            Cursor cursor = null;
            BackupInfo info = null;
            try {
                //开始事务
                db.beginTransaction();

                // A null projection selects all columns in table order, so the indices below
                // depend on that order: 0 task id, 1 serial, 2 user, 4 type, 5 title, 15 backup
                // switch, 16 selected albums, 17 task unique id. Column 3 is never read.
                cursor = db.query("album_backup_table", null,
                        "device_serial_num=?and users=?and type=?", new String[]{sn, user,String.valueOf(albumType)}, null, null, null);

                if (cursor != null) {
                    // the last matching row wins
                    while (cursor.moveToNext()) {
                        info = new BackupInfo();
                        info.setTaskId(cursor.getInt(0));
                        info.setDeviceSerialNum(cursor.getString(1));
                        info.setUser(cursor.getString(2));
                        info.setType(cursor.getInt(4));
                        info.setTitle(cursor.getString(5));
                        info.setDetail(cursor.getString(6));
                        info.setState(cursor.getInt(7));
                        info.setFilePath(cursor.getString(8));
                        info.setFileSize(cursor.getLong(9));
                        info.setCompleteSize(cursor.getLong(10));
                        info.setNetSpeed(cursor.getLong(11));
                        info.setProgress(cursor.getInt(12));
                        info.setTotalCount(cursor.getInt(13));
                        info.setCompleteTime(cursor.getString(14));
                        info.setSlect_albums(cursor.getString(16));
                        //task unique id
                        info.setTaskUniqueId(cursor.getLong(17));
                        // Reverses the inverted write encoding: stored 0 becomes true (on), and
                        // any other value becomes false.
                        if (cursor.getInt(15) == 0) {
                            info.setBackupSwitchState(true);
                        } else {
                            info.setBackupSwitchState(false);
                        }
                    }

                }
                //设定事务标志为执行成功
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //结束事务
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }

                // The cursor is closed after the transaction ends, whether or not the query
                // succeeded.
                if (cursor != null) cursor.close();
            }
            return info;

        }

    }

    /**
     * Rewrites the backup switch and type of every phone photo backup row.
     * @param database
     */
    public void copyAlbumType(SQLiteDatabase database){
        // Uses the database the caller passes in, so neither the helper nor the lock wait is
        // involved. Rows are collected and the cursor closed before any update runs, so no update
        // happens while the table is being scanned.
        List<BackupInfo> backupInfoList = new ArrayList<>();
        synchronized (this){
            Cursor cursor = null;
            try {
                //开始事务
                database.beginTransaction();
                cursor = database.query("album_backup_table", null, null,
                        null, null, null, null);

                if(cursor != null){
                    while (cursor.moveToNext()){
                        // Keeps a row only when its title (column 5) is non-empty and exactly
                        // equals the phone_photo string resource as resolved at call time.
                        if(!TextUtils.isEmpty(cursor.getString(5)) && HSApplication.getInstance().getString(R.string.phone_photo).equals(cursor.getString(5))){
                            BackupInfo info = new BackupInfo();

                            info.setTaskId(cursor.getInt(0));
                            info.setDeviceSerialNum(cursor.getString(1));
                            info.setUser(cursor.getString(2));
                            info.setType(cursor.getInt(4));
                            info.setTitle(cursor.getString(5));
                            info.setDetail(cursor.getString(6));
                            info.setState(cursor.getInt(7));
                            info.setFilePath(cursor.getString(8));
                            info.setFileSize(cursor.getLong(9));
                            info.setCompleteSize(cursor.getLong(10));
                            info.setNetSpeed(cursor.getLong(11));
                            info.setProgress(cursor.getInt(12));
                            info.setTotalCount(cursor.getInt(13));
                            info.setCompleteTime(cursor.getString(14));
                            info.setSlect_albums(cursor.getString(16));
                            //task unique id
                            info.setTaskUniqueId(cursor.getLong(17));
                            if (cursor.getInt(15) == 0) {
                                info.setBackupSwitchState(true);
                            } else {
                                info.setBackupSwitchState(false);
                            }
                            backupInfoList.add(info);
                        }
                    }
                }

                //设定事务标志为执行成功
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //结束事务
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }

                if (cursor != null) cursor.close();
            }
        }

        // Each collected switch is re-encoded to the value it was read from (on 0, off 1) and
        // passed with the row's type. For example, a row with type 0 and switch 1 sets
        // backup_switch 1 and type 0 on every row of that serial and user, while a row with type 3
        // simply rewrites its own values.
        if(backupInfoList != null && backupInfoList.size() > 0){
            for(int i= 0;i< backupInfoList.size();i++){
                // getInstance returns this same object. Each update takes the lock again and runs
                // in its own transaction, so one failed row does not undo the others.
                getInstance().updateBackupSwitchState(database,backupInfoList.get(i).getDeviceSerialNum(),backupInfoList.get(i).getUser(),
                        backupInfoList.get(i).isBackupSwitchState() ? 0 : 1,backupInfoList.get(i).getType());
            }
        }
    }

    /**
     * Sets backup_switch and type through the caller's database. An error is printed and only this
     * single update is rolled back.
     */
    private void updateBackupSwitchState(SQLiteDatabase database,String deviceSerialNum,String user,int backupSwitch,int type){
        String sql = "";
        String[] updateArgs = null;

        // type 0 matches every row of the device and user
        if(type == 0){
            updateArgs = new String[]{deviceSerialNum, user};
            sql = "device_serial_num=?and users=? ";
        }else{
            updateArgs = new String[]{deviceSerialNum, user,String.valueOf(type)};
            sql = "device_serial_num=?and users=? and type=? ";
        }

        synchronized (this) {
            try {
                //开始事务
                database.beginTransaction();

                ContentValues valuesBackupDataInfo = new ContentValues();

                valuesBackupDataInfo.put("backup_switch", backupSwitch);
                //type
                valuesBackupDataInfo.put("type",type);
                database.update("album_backup_table", valuesBackupDataInfo, sql, updateArgs);

                //设定事务标志为执行成功
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //结束事务
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
            }
        }
    }

    /**
     * Renames WeChat backup rows that have selected albums to the phone photo title.
     * @param database
     */
    public void handleBackupType(SQLiteDatabase database){
        // Follows the same collect-then-update pattern as copyAlbumType. The collected copy
        // already carries the phone_photo title, so the update phase only has to write that one
        // column.
        List<BackupInfo> backupList = new ArrayList<>();
        synchronized (this){
            Cursor cursor = null;
            try {
                //开始事务
                database.beginTransaction();
                cursor = database.query("album_backup_table", null, null,
                        null, null, null, null);

                if(cursor != null){
                    while (cursor.moveToNext()){
                        // A row qualifies when its title exactly equals the wechat_backup string
                        // and its selected albums column (16) is non-empty; an empty title is
                        // rejected before the comparison.
                        if(!TextUtils.isEmpty(cursor.getString(5)) && HSApplication.getInstance().getString(R.string.wechat_backup).equals(cursor.getString(5)) && !TextUtils.isEmpty(cursor.getString(16))){
                            BackupInfo info = new BackupInfo();

                            info.setTaskId(cursor.getInt(0));
                            info.setDeviceSerialNum(cursor.getString(1));
                            info.setUser(cursor.getString(2));
                            info.setType(cursor.getInt(4));
                            info.setTitle(HSApplication.getInstance().getString(R.string.phone_photo));
                            info.setDetail(cursor.getString(6));
                            info.setState(cursor.getInt(7));
                            info.setFilePath(cursor.getString(8));
                            info.setFileSize(cursor.getLong(9));
                            info.setCompleteSize(cursor.getLong(10));
                            info.setNetSpeed(cursor.getLong(11));
                            info.setProgress(cursor.getInt(12));
                            info.setTotalCount(cursor.getInt(13));
                            info.setCompleteTime(cursor.getString(14));
                            info.setSlect_albums(cursor.getString(16));
                            //task unique id
                            info.setTaskUniqueId(cursor.getLong(17));
                            if (cursor.getInt(15) == 0) {
                                info.setBackupSwitchState(true);
                            } else {
                                info.setBackupSwitchState(false);
                            }
                            backupList.add(info);
                        }
                    }
                }

                //设定事务标志为执行成功
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //结束事务
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }

                if (cursor != null) cursor.close();
            }
        }

        // With no qualifying row, the method returns without opening any update transaction.
        if(backupList == null || backupList.size() <= 0){
            return;
        }

        for(int i= 0; i< backupList.size();i++){
            // The update is keyed on serial, user and type, so it renames every row sharing that
            // triple. For example, two rows for the same serial, user and type 1 both get the
            // phone photo title even if only one had selected albums.
            String[] updateArgs = new String[]{backupList.get(i).getDeviceSerialNum(), backupList.get(i).getUser(),String.valueOf(backupList.get(i).getType())};
            // The lock is taken per row, so other methods that lock on this instance can run
            // between two of these updates.
            synchronized (this) {

                try {
                    //开始事务
                    database.beginTransaction();

                    ContentValues valuesBackupDataInfo = new ContentValues();

                    valuesBackupDataInfo.put("title", backupList.get(i).getTitle());
                    database.update("album_backup_table", valuesBackupDataInfo, "device_serial_num=?and users=? and type=? ", updateArgs);

                    //设定事务标志为执行成功
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    //结束事务
                    if (database != null && database.inTransaction()) {
                        database.endTransaction();
                    }
                }
            }

        }
    }
}
