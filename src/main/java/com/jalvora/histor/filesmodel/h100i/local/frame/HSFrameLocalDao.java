/*
 * Every method takes HSLocalDBHelper.lock before touching the database, so its calls never overlap
 * with other code holding that lock. Rows are found by the KEY selection with arguments from
 * key(). saveFrame deletes and inserts inside one transaction. Database errors are logged and
 * swallowed: callers get no exception, and getFrameMTime then reports 0.
 */
package com.jalvora.histor.filesmodel.h100i.local.frame;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvora.histor.db.HSLocalDBHelper;
import com.socks.library.KLog;

/**
 * frame_table of the local cache: one row per device (sn), type, mode and album id, holding the
 * device's frame reply (content) and its modification time (db_mtime).
 */
public class HSFrameLocalDao {

    private static final String TABLE = "frame_table";
    /**
     * Four placeholders, filled in this order by key().
     */
    private static final String KEY = "sn=? and type=? and mode=? and album_id=?";

    private final HSLocalDBHelper mDBHelper = HSLocalDBHelper.getInstance();

    private static class Holder {
        private static final HSFrameLocalDao INSTANCE = new HSFrameLocalDao();
    }

    public static HSFrameLocalDao getInstance() {
        return Holder.INSTANCE;
    }

    private static String[] key(String sn, int type, int mode, String albumId) {
        // Selection arguments are bound as text, so type and mode become strings; type 2 becomes
        // "2".
        return new String[]{sn, type + "", mode + "", albumId};
    }

    /** Replaces the cached frame of the bean's device, type, mode and album. */
    public void saveFrame(HSFrameBean bean) {
        synchronized (HSLocalDBHelper.lock) {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            // Delete and insert share one transaction. If either throws, endTransaction runs
            // without setTransactionSuccessful, so both are rolled back and the old frame stays.
            db.beginTransaction();
            try {
                db.delete(TABLE, KEY, key(bean.getSn(), bean.getType(), bean.getMode(), bean.getAlbumId()));
                ContentValues values = new ContentValues();
                values.put("sn", bean.getSn());
                values.put("type", bean.getType());
                values.put("mode", bean.getMode());
                values.put("album_id", bean.getAlbumId());
                values.put("db_mtime", bean.getDbMTime());
                values.put("content", bean.getContent());
                db.insert(TABLE, null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("HSFrameLocalDao", "saveFrame " + e.getMessage());
            } finally {
                db.endTransaction();
            }
        }
    }

    /** Modification time of the cached frame, 0 when none is cached. */
    public long getFrameMTime(String sn, int type, int mode, String albumId) {
        synchronized (HSLocalDBHelper.lock) {
            Cursor cursor = null;
            try {
                // Only db_mtime is read; if several rows match, the first one is used.
                cursor = mDBHelper.getReadableDatabase().query(TABLE, new String[]{"db_mtime"}, KEY,
                        key(sn, type, mode, albumId), null, null, null);
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } catch (Exception e) {
                KLog.e("HSFrameLocalDao", "getFrameMTime " + e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Reached when no row matches or when the query threw.
            return 0;
        }
    }

    public void deleteFrame(String sn, int type, int mode, String albumId) {
        synchronized (HSLocalDBHelper.lock) {
            try {
                mDBHelper.getWritableDatabase().delete(TABLE, KEY, key(sn, type, mode, albumId));
            } catch (Exception e) {
                KLog.e("HSFrameLocalDao", "deleteFrame " + e.getMessage());
            }
        }
    }

    /** Drops every cached frame of one device. */
    public void deleteDevice(String sn) {
        synchronized (HSLocalDBHelper.lock) {
            try {
                // Removes the rows of every type, mode and album of this sn in one statement.
                mDBHelper.getWritableDatabase().delete(TABLE, "sn=?", new String[]{sn});
            } catch (Exception e) {
                KLog.e("HSFrameLocalDao", "deleteDevice " + e.getMessage());
            }
        }
    }
}
