/*
 * Stores and reads cached directory listings in the SQLite table defined by FileListHelper, one
 * row per file keyed by parent path and name. Each public method opens the database through the
 * helper, does its work inside one transaction, and closes the database again in its finally
 * block, so no connection stays open between calls. Exceptions are caught and logged, never
 * thrown, so callers cannot tell a failed call from an empty result. Query results are read by
 * column position, so the column order in FileListHelper's CREATE TABLE must stay in step with the
 * index reads here.
 */
package com.jalvora.histor.w100.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FileListDao {
    private static final String TAG = "FileListDao";
    /**
     * Each DAO instance builds its own helper, and every database it hands out is closed at the
     * end of the call that opened it.
     */
    private final FileListHelper fileListHelper = new FileListHelper();

    private SQLiteDatabase openReader() {
        return fileListHelper.getReadableDatabase();
    }

    private SQLiteDatabase openWriter() {
        return fileListHelper.getWritableDatabase();
    }

    /**
     * Called from every finally block; cursor may be null for writes, and closing the database
     * here means the next openReader or openWriter call makes the helper reopen it.
     */
    private void closeDatabase(SQLiteDatabase database, Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    /**
     * All rows go in under one transaction: if an exception escapes mid-list,
     * setTransactionSuccessful is skipped and endTransaction rolls back every row of this batch.
     */
    public void insert(List<FileListInfo> infoList) {
        SQLiteDatabase database = openWriter();
        try {
            database.beginTransaction();
            for (int ii = 0; ii < infoList.size(); ii++) {
                FileListInfo info = infoList.get(ii);
                ContentValues values = new ContentValues();
                values.put("parentPath", info.getParentPath());
                values.put("name", info.getName());
                values.put("extraName", info.getExtraName());
                values.put("mtime", info.getMtime());
                values.put("ctime", info.getCtime());
                values.put("isdir", info.getIsdir());
                values.put("size", info.getSize());
                // SQLiteDatabase.insert returns -1 instead of throwing on a constraint error, so
                // such a row is skipped without aborting the batch.
                database.insert(FileListHelper.TABLE_NAME, null, values);
                Log.e("jwfinsert", "insert: "+info.getName());
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "insert: " + e.toString());
        } finally {
            // inTransaction guards the case where beginTransaction itself threw, so endTransaction
            // is only called on an open transaction.
            if(database != null && database.inTransaction()){
                database.endTransaction();
            }
            closeDatabase(database, null);
        }
    }

    /**
     * Removes every cached entry whose parentPath equals folderPath exactly; a path with no rows
     * deletes nothing and is not an error.
     */
    public void delete(String folderPath) {
        SQLiteDatabase database = openWriter();
        try {
            database.beginTransaction();
            database.delete(FileListHelper.TABLE_NAME, "parentPath=?", new String []{folderPath});
            Log.d("jwfdelete", "delete: "+folderPath);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "delete: " + e.toString());
        } finally {
            if(database != null && database.inTransaction()){
                database.endTransaction();
            }
            closeDatabase(database, null);
        }
    }

    /**
     * Removes only the rows matching both the parent path and the name; the other entries of that
     * folder stay.
     */
    public void deleteSigle(String folderPath,String deletename) {
        String []  w={folderPath,deletename};
        SQLiteDatabase database = openWriter();
        try {
            database.beginTransaction();
            database.delete(FileListHelper.TABLE_NAME, "parentPath=?and name=?", w);
            Log.d("jwfdelete", "delete: "+folderPath);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "delete: " + e.toString());
        } finally {
            database.endTransaction();
            closeDatabase(database, null);
        }
    }
/**
     * 通过父路径和名字查找单条记录
     * 只多一个name的限制
     */
    public FileListInfo get(String path, String fileName) {
        String []   where= {path,fileName};
        SQLiteDatabase database = openReader();
        // The result is built before the query and always returned, so with no matching row, or
        // after a caught exception, the caller gets an object whose setters were never called
        // rather than null.
        FileListInfo info = new FileListInfo();
        Cursor cursor = null;
        try {
            database.beginTransaction();
            cursor = database.query(FileListHelper.TABLE_NAME, null, "parentPath=?and name=?", where, null, null, null);
            // Every matching row overwrites the same object, so if duplicates exist the last row
            // the cursor yields wins.
            while (!cursor.isClosed() && cursor.moveToNext()) {
                // Indexes follow the table's column order: 0 _id, 1 parentPath, 2 name, 3
                // extraName, 4 mtime, 5 ctime, 6 isdir, 7 size.
                info.setId(cursor.getInt(0));
                info.setParentPath(cursor.getString(1));
                info.setName(cursor.getString(2));
                info.setExtraName(cursor.getString(3));
                info.setMtime(cursor.getLong(4));
                info.setCtime(cursor.getLong(5));
                info.setIsdir(cursor.getInt(6));
                info.setSize(cursor.getLong(7));
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "queryAll: " + e.toString());
        } finally {
            if(database != null && database.inTransaction()){
                database.endTransaction();
            }
            closeDatabase(database, cursor);
        }
        return info;
    }

    /**
     * Returns every entry cached under the given parent path in the order SQLite yields them; an
     * unknown path gives an empty list.
     */
    public List<FileListInfo> getAll(String path) {
        SQLiteDatabase database = openReader();
        List<FileListInfo> infoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            database.beginTransaction();
            cursor = database.query(FileListHelper.TABLE_NAME, null, "parentPath=?", new String []{path}, null, null, null);
            while (!cursor.isClosed() && cursor.moveToNext()) {
                FileListInfo info = new FileListInfo();
                info.setId(cursor.getInt(0));
                info.setParentPath(cursor.getString(1));
                info.setName(cursor.getString(2));
                info.setExtraName(cursor.getString(3));
                info.setMtime(cursor.getLong(4));
                info.setCtime(cursor.getLong(5));
                info.setIsdir(cursor.getInt(6));
                info.setSize(cursor.getLong(7));
                // A fresh object per row, unlike get, so each list entry is independent.
                infoList.add(info);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "queryAll: " + e.toString());
        } finally {
            database.endTransaction();
            closeDatabase(database, cursor);
        }
        return infoList;
    }

    /**
     * Like getAll but also filtered on extraName, and sorted on mtime descending so the first
     * element has the greatest stored mtime.
     */
    public List<FileListInfo> getAllByExt(String path,String ext) {
        String []   where= {path,ext};
        SQLiteDatabase database = openReader();
        List<FileListInfo> infoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            database.beginTransaction();
            cursor = database.query(FileListHelper.TABLE_NAME, null, "parentPath=?and extraName=?", where, null, null, "mtime" + " DESC");
            while (!cursor.isClosed() && cursor.moveToNext()) {
                FileListInfo info = new FileListInfo();
                info.setId(cursor.getInt(0));
                info.setParentPath(cursor.getString(1));
                info.setName(cursor.getString(2));
                info.setExtraName(cursor.getString(3));
                info.setMtime(cursor.getLong(4));
                info.setCtime(cursor.getLong(5));
                info.setIsdir(cursor.getInt(6));
                info.setSize(cursor.getLong(7));
                infoList.add(info);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "queryAll: " + e.toString());
        } finally {
            if(database != null && database.inTransaction()){
                database.endTransaction();
            }
            closeDatabase(database, cursor);
        }
        return infoList;
    }
}
