/*
 * Gives each table DAO the same insert, replace, update, delete and query operations over SQLite:
 * a subclass supplies the table name and the conversion between its bean and a row, and BaseDao
 * makes the calls. Every operation takes the lock first and opens the database inside it, so no
 * two operations on the same lock overlap. Failures never propagate: they are logged and turned
 * into -1, 0, false or an empty list.
 */
package com.jalvora.histor.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the table DAOs: a subclass names its table and maps its bean to and from rows; every
 * access goes through the shared lock of the helper's database.
 */
public abstract class BaseDao<T> {

    private static final String TAG = "BaseDao";

    protected final SQLiteOpenHelper helper;
    /**
     * Supplied by the subclass's constructor; only DAOs given the same object are serialized
     * against each other.
     */
    protected final Object lock;

    public BaseDao(SQLiteOpenHelper helper, Object lock) {
        this.helper = helper;
        this.lock = lock;
    }

    public abstract T parseCursorToBean(Cursor cursor);

    public abstract ContentValues getContentValues(T bean);

    public abstract String getTableName();

    public abstract void unInit();

    public long insert(T bean) {
        synchronized (lock) {
            try {
                // Returns the new row's _id, or -1 when SQLite reports a failure or an exception
                // is caught.
                return helper.getWritableDatabase().insert(getTableName(), null, getContentValues(bean));
            } catch (Exception e) {
                KLog.e(TAG, "insert " + getTableName() + ": " + e.getMessage());
                return -1;
            }
        }
    }

    /** Inserts the row, or replaces the row that has the same unique key. */
    public long replace(T bean) {
        synchronized (lock) {
            try {
                // SQLite's REPLACE deletes the row that conflicts on a UNIQUE column and inserts a
                // new one, so the row gets a new _id and any column absent from the ContentValues
                // falls back to its default.
                return helper.getWritableDatabase().replace(getTableName(), null, getContentValues(bean));
            } catch (Exception e) {
                KLog.e(TAG, "replace " + getTableName() + ": " + e.getMessage());
                return -1;
            }
        }
    }

    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        synchronized (lock) {
            try {
                // Returns the number of rows changed; 0 stands both for no match and for failure,
                // which the caller cannot tell apart.
                return helper.getWritableDatabase().update(getTableName(), values, whereClause, whereArgs);
            } catch (Exception e) {
                KLog.e(TAG, "update " + getTableName() + ": " + e.getMessage());
                return 0;
            }
        }
    }

    public int delete(String whereClause, String[] whereArgs) {
        synchronized (lock) {
            try {
                return helper.getWritableDatabase().delete(getTableName(), whereClause, whereArgs);
            } catch (Exception e) {
                KLog.e(TAG, "delete " + getTableName() + ": " + e.getMessage());
                return 0;
            }
        }
    }

    /** Empties the table; false when that failed. */
    public boolean deleteAll() {
        synchronized (lock) {
            try {
                // A null where-clause deletes every row; the count of deleted rows is not
                // returned.
                helper.getWritableDatabase().delete(getTableName(), null, null);
                return true;
            } catch (Exception e) {
                KLog.e(TAG, "deleteAll " + getTableName() + ": " + e.getMessage());
                return false;
            }
        }
    }

    public List<T> queryAll() {
        // All-null arguments select every column of every row, with no ordering.
        return query(null, null, null, null, null, null, null);
    }

    public List<T> query(String[] columns, String selection, String[] selectionArgs, String groupBy,
                         String having, String orderBy, String limit) {
        List<T> list = new ArrayList<>();
        synchronized (lock) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = helper.getReadableDatabase();
                // Reads go through the readable database but still hold the lock, so they wait for
                // writes and block them.
                cursor = db.query(getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy, limit);
                while (cursor.moveToNext()) {
                    list.add(parseCursorToBean(cursor));
                }
            } catch (Exception e) {
                KLog.e(TAG, "query " + getTableName() + ": " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /** The first matching row, or null. */
    public T queryOne(String selection, String[] selectionArgs) {
        return queryFirst(null, selection, selectionArgs, null, null, null, null);
    }

    public T queryFirst(String[] columns, String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy, String limit) {
        List<T> list = query(columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        // Loads every match before taking the first; passing limit "1" reads a single row instead.
        return list.isEmpty() ? null : list.get(0);
    }

    /** Every matching row but the first. */
    public List<T> queryRest(String[] columns, String selection, String[] selectionArgs, String groupBy,
                             String having, String orderBy, String limit) {
        List<T> list = query(columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        if (!list.isEmpty()) {
            // E.g. three matches give the last two; one match or none gives an empty list.
            list.remove(0);
        }
        return list;
    }
}
