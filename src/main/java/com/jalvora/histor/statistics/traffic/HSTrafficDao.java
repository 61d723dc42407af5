/*
 * Stores and reads per-day traffic counters in the SQLite table traffic_table, with rows keyed by
 * a date string and a device serial, each row holding wifi and mobile totals, their start and end
 * readings, and per-module counters. A lazily created shared instance works through static read
 * and write handles opened from HSDBHelper. closeDatabase drops those handles, and openReader and
 * openWriter must run again before further use. Every insert, update, delete and query runs inside
 * an explicit transaction that is ended in a finally block, so an exception before
 * setTransactionSuccessful rolls it back. Writes and the two single-row lookups hold the instance
 * lock; the two list queries do not. Most errors are caught and logged rather than thrown, leaving
 * callers with 0, null, a partial list or nothing.
 */
package com.jalvora.histor.statistics.traffic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvora.histor.db.HSDBHelper;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Column names are spelled out as string literals in every method, so renaming or adding a column
 * means editing each insert, query and update that lists the columns.
 */
public class HSTrafficDao {
    /**
     * Type tags for the last two updateRecord overloads. Only WIFI is ever compared, so any other
     * string, MOBILE included, selects the mobile columns.
     */
    public static final String MOBILE = "mobile";
    public static final String WIFI = "wifi";

    /**
     * Static, so it is shared by every instance however that instance was created. It is never set
     * back to null in this class, so the constructor's open-on-first-use branch runs at most once.
     */
    private static HSDBHelper mHelper = null;
    /**
     * readDatabase serves all queries, and writeDatabase serves all inserts, updates and deletes.
     * closeDatabase nulls both, after which each method fails inside its try and falls back to its
     * empty result until openReader and openWriter are called again.
     */
    private static SQLiteDatabase readDatabase = null;
    private static SQLiteDatabase writeDatabase = null;

    /**
     * volatile, so the unlocked first check in getInstance sees a fully constructed object
     * published by another thread.
     */
    private volatile static HSTrafficDao mInstance;

    /**
     * Opens both handles only when no helper exists yet. A later construction reuses the static
     * handles as they stand, so it does not reopen them after closeDatabase.
     */
    public HSTrafficDao() {
        if (mHelper == null) {
            mHelper = new HSDBHelper();
            openReader();
            openWriter();
        }
    }

    /**
     * Double-checked lazy creation: the outer test skips the lock once the instance exists, and
     * the inner test stops two threads that both saw null from building two objects. Later calls
     * return that same instance, even after closeDatabase, without reopening the handles.
     */
    public static HSTrafficDao getInstance() {
        if (mInstance == null) {
            synchronized (HSTrafficDao.class) {
                if (mInstance == null) {
                    mInstance = new HSTrafficDao();
                }
                // Creates a helper only; it does not open readDatabase or writeDatabase.
                if (mHelper == null) {
                    mHelper = new HSDBHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Needs mHelper to be set first; called before any construction, it throws
     * NullPointerException straight to the caller.
     */
    public static void openReader() {
        readDatabase = mHelper.getReadableDatabase();
    }

    public static void openWriter() {
        writeDatabase = mHelper.getWritableDatabase();
    }

    /**
     * Each handle is closed and nulled only while it is open, so a second call does nothing.
     * mInstance is kept.
     */
    public static void closeDatabase() {
        if (readDatabase != null && readDatabase.isOpen()) {
            readDatabase.close();
            readDatabase = null;
        }
        if (writeDatabase != null && writeDatabase.isOpen()) {
            writeDatabase.close();
            writeDatabase = null;
        }
    }

    /**
     * Writes one row carrying all fifteen columns from tmp, inside its own transaction. A null tmp
     * throws inside the try, and the error is only logged.
     */
    public void insertSingle(HSTrafficInfo tmp) {
        synchronized (this) {
            try {
                // Begun inside the try, so a null writeDatabase after closeDatabase lands in the
                // catch instead of reaching the caller.
                writeDatabase.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("date", tmp.getDate());
                values.put("device_sn", tmp.getDeviceSn());
                values.put("wifi_traffic", tmp.getWifiTraffic());
                values.put("mobile_traffic", tmp.getMobileTraffic());
                values.put("wifi_start_traffic", tmp.getWifiStartTraffic());
                values.put("wifi_end_traffic", tmp.getWifiEndTraffic());
                values.put("mobile_start_traffic", tmp.getMobileStartTraffic());
                values.put("mobile_end_traffic", tmp.getMobileEndTraffic());

                values.put("baseone_mobile_traffic", tmp.getBaseoneMobileTraffic());
                values.put("baseone_wifi_traffic", tmp.getBaseoneWifiTraffic());

                values.put("tutk_mobile_traffic", tmp.getTutkMobileTraffic());
                values.put("tutk_wifi_traffic", tmp.getTutkWifiTraffic());

                values.put("zenvivio_mobile_traffic", tmp.getZenvivioMobileTraffic());
                values.put("zenvivio_wifi_traffic", tmp.getZenvivioWifiTraffic());

                values.put("local_network_traffic",tmp.getLocalNetworkTraffic());

                writeDatabase.insert("traffic_table", null, values);
                KLog.e("cym7", "insert single success");
                // Marks the transaction for commit. If any earlier line throws, the endTransaction
                // in finally rolls the insert back instead.
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("cym7",  "insert single error: " + e.toString());
            } finally {
                // Guards against ending a transaction that was never begun, for example when
                // beginTransaction itself failed or the handle was nulled.
                if (writeDatabase != null && writeDatabase.inTransaction()) {
                    writeDatabase.endTransaction();
                }
            }
        }
    }

    /**
     * Inserts every element in one transaction, so the commit happens once at the end. A throw on
     * a later element rolls back the earlier ones too: with a null entry at index 2, elements 0
     * and 1 are undone. An empty list commits an empty transaction, and a null list throws at
     * list.size() inside the try and is only logged.
     */
    public void insertAll(List<HSTrafficInfo> list) {
        synchronized (this) {
            try {
                writeDatabase.beginTransaction();
                for (int i = 0; i < list.size(); i++) {
                    HSTrafficInfo tmp = list.get(i);
                    ContentValues values = new ContentValues();
                    values.put("date", tmp.getDate());
                    values.put("device_sn", tmp.getDeviceSn());
                    values.put("wifi_traffic", tmp.getWifiTraffic());
                    values.put("mobile_traffic", tmp.getMobileTraffic());
                    values.put("wifi_start_traffic", tmp.getWifiStartTraffic());
                    values.put("wifi_end_traffic", tmp.getWifiEndTraffic());
                    values.put("mobile_start_traffic", tmp.getMobileStartTraffic());
                    values.put("mobile_end_traffic", tmp.getMobileEndTraffic());

                    values.put("baseone_mobile_traffic", tmp.getBaseoneMobileTraffic());
                    values.put("baseone_wifi_traffic", tmp.getBaseoneWifiTraffic());

                    values.put("tutk_mobile_traffic", tmp.getTutkMobileTraffic());
                    values.put("tutk_wifi_traffic", tmp.getTutkWifiTraffic());

                    values.put("zenvivio_mobile_traffic", tmp.getZenvivioMobileTraffic());
                    values.put("zenvivio_wifi_traffic", tmp.getZenvivioWifiTraffic());

                    values.put("local_network_traffic",tmp.getLocalNetworkTraffic());

                    writeDatabase.insert("traffic_table", null, values);
                }
                // Reached only after the whole loop finishes, which is what ties all rows to a
                // single commit.
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("cym7",  "insert  error: " + e.toString());
            } finally {
                if (writeDatabase != null && writeDatabase.inTransaction()) {
                    writeDatabase.endTransaction();
                }
            }
        }
    }

    /**
     * Reads every row of traffic_table into a new list, in whatever order SQLite yields them,
     * since no ORDER BY is given. It takes no instance lock. The returned list is never null;
     * after a failure it holds the rows read before that point.
     */
    public List<HSTrafficInfo> queryAllData() {
        Cursor cursor = null;
        List<HSTrafficInfo> result = new ArrayList<>();
        try {
            HSTrafficInfo tmp;
            // Nothing is written, but the read still runs in a transaction on readDatabase, which
            // is committed and then ended in finally.
            readDatabase.beginTransaction();
            cursor = readDatabase.query("traffic_table", null,
                    null, null, null, null, null);
            // moveToNext returns false after the last row, ending the loop. An empty table gives
            // an empty list.
            while (cursor != null && !cursor.isClosed() && cursor.moveToNext()) {
                tmp = new HSTrafficInfo();
                // If a column is missing, getColumnIndex returns -1 and the getter throws, sending
                // control to the catch with the partial list.
                tmp.setDate(cursor.getString(cursor.getColumnIndex("date")));
                tmp.setDeviceSn(cursor.getString(cursor.getColumnIndex("device_sn")));
                tmp.setWifiTraffic(cursor.getLong(cursor.getColumnIndex("wifi_traffic")));
                tmp.setMobileTraffic(cursor.getLong(cursor.getColumnIndex("mobile_traffic")));
                tmp.setWifiStartTraffic(cursor.getLong(cursor.getColumnIndex("wifi_start_traffic")));
                tmp.setWifiEndTraffic(cursor.getLong(cursor.getColumnIndex("wifi_end_traffic")));
                tmp.setMobileStartTraffic(cursor.getLong(cursor.getColumnIndex("mobile_start_traffic")));
                tmp.setMobileEndTraffic(cursor.getLong(cursor.getColumnIndex("mobile_end_traffic")));

                tmp.setBaseoneMobileTraffic(cursor.getLong(cursor.getColumnIndex("baseone_mobile_traffic")));
                tmp.setBaseoneWifiTraffic(cursor.getLong(cursor.getColumnIndex("baseone_wifi_traffic")));

                tmp.setTutkMobileTraffic(cursor.getLong(cursor.getColumnIndex("tutk_mobile_traffic")));
                tmp.setTutkWifiTraffic(cursor.getLong(cursor.getColumnIndex("tutk_wifi_traffic")));

                tmp.setZenvivioMobileTraffic(cursor.getLong(cursor.getColumnIndex("zenvivio_mobile_traffic")));
                tmp.setZenvivioWifiTraffic(cursor.getLong(cursor.getColumnIndex("zenvivio_wifi_traffic")));

                tmp.setLocalNetworkTraffic(cursor.getLong(cursor.getColumnIndex("local_network_traffic")));

                result.add(tmp);
            }
            readDatabase.setTransactionSuccessful();
        } catch (
                Exception e) {
            KLog.e("cym7",  "queryAll: " + e.toString());
        } finally {
            // The transaction is ended before the cursor is closed, and both steps run whether or
            // not the loop threw.
            if (readDatabase != null && readDatabase.inTransaction()) {
                readDatabase.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the row for a date, or null when nothing matches or the query fails before the first
     * row. With several devices on the same date, only one of their rows comes back. A null date
     * fails inside the query, because SQLiteDatabase rejects null selection arguments, and null is
     * returned.
     */
    public HSTrafficInfo queryByDate(String date) {
        synchronized (this) {
            Cursor cursor = null;
            HSTrafficInfo result = null;
            try {
                String where = "date=?";
                String[] whereArgs = {date};
                readDatabase.beginTransaction();
                cursor = readDatabase.query("traffic_table", null, where, whereArgs, null, null, null);
                HSTrafficInfo tmp;
                // The last matching row wins, even if reading it fails halfway
                while (cursor != null && !cursor.isClosed() && cursor.moveToNext()) {
                    tmp = new HSTrafficInfo();
                    result = tmp;
                    // Taken from the argument rather than the cursor; the value is the same,
                    // because the WHERE clause matched on it.
                    tmp.setDate(date);
                    tmp.setDeviceSn(cursor.getString(cursor.getColumnIndex("device_sn")));
                    tmp.setWifiTraffic(cursor.getLong(cursor.getColumnIndex("wifi_traffic")));
                    tmp.setMobileTraffic(cursor.getLong(cursor.getColumnIndex("mobile_traffic")));
                    tmp.setWifiStartTraffic(cursor.getLong(cursor.getColumnIndex("wifi_start_traffic")));
                    tmp.setWifiEndTraffic(cursor.getLong(cursor.getColumnIndex("wifi_end_traffic")));
                    tmp.setMobileStartTraffic(cursor.getLong(cursor.getColumnIndex("mobile_start_traffic")));
                    tmp.setMobileEndTraffic(cursor.getLong(cursor.getColumnIndex("mobile_end_traffic")));

                    tmp.setBaseoneMobileTraffic(cursor.getLong(cursor.getColumnIndex("baseone_mobile_traffic")));
                    tmp.setBaseoneWifiTraffic(cursor.getLong(cursor.getColumnIndex("baseone_wifi_traffic")));

                    tmp.setTutkMobileTraffic(cursor.getLong(cursor.getColumnIndex("tutk_mobile_traffic")));
                    tmp.setTutkWifiTraffic(cursor.getLong(cursor.getColumnIndex("tutk_wifi_traffic")));

                    tmp.setZenvivioMobileTraffic(cursor.getLong(cursor.getColumnIndex("zenvivio_mobile_traffic")));
                    tmp.setZenvivioWifiTraffic(cursor.getLong(cursor.getColumnIndex("zenvivio_wifi_traffic")));

                    tmp.setLocalNetworkTraffic(cursor.getLong(cursor.getColumnIndex("local_network_traffic")));
                }
                readDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                // This failure is printed with printStackTrace, not sent to KLog as in the list
                // queries.
                e.printStackTrace();
            } finally {
                if (readDatabase != null && readDatabase.inTransaction()) {
                    readDatabase.endTransaction();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        }
    }

    /**
     * Lists every row for one device serial, with device_sn on each result set from the argument.
     * Like queryAllData it runs without the instance lock and returns an empty list, or the rows
     * read before any failure.
     */
    public List<HSTrafficInfo> queryAllDataByDeviceSN(String deviceSN) {
        Cursor cursor = null;
        List<HSTrafficInfo> result = new ArrayList<>();
        try {
            String where = "device_sn=?";
            String[] whereArgs = {deviceSN};
            readDatabase.beginTransaction();
            cursor = readDatabase.query("traffic_table", null, where, whereArgs, null, null, null);
            HSTrafficInfo tmp;
            while (cursor != null && !cursor.isClosed() && cursor.moveToNext()) {
                tmp = new HSTrafficInfo();
                tmp.setDate(cursor.getString(cursor.getColumnIndex("date")));
                tmp.setDeviceSn(deviceSN);
                tmp.setWifiTraffic(cursor.getLong(cursor.getColumnIndex("wifi_traffic")));
                tmp.setMobileTraffic(cursor.getLong(cursor.getColumnIndex("mobile_traffic")));
                tmp.setWifiStartTraffic(cursor.getLong(cursor.getColumnIndex("wifi_start_traffic")));
                tmp.setWifiEndTraffic(cursor.getLong(cursor.getColumnIndex("wifi_end_traffic")));
                tmp.setMobileStartTraffic(cursor.getLong(cursor.getColumnIndex("mobile_start_traffic")));
                tmp.setMobileEndTraffic(cursor.getLong(cursor.getColumnIndex("mobile_end_traffic")));

                tmp.setBaseoneMobileTraffic(cursor.getLong(cursor.getColumnIndex("baseone_mobile_traffic")));
                tmp.setBaseoneWifiTraffic(cursor.getLong(cursor.getColumnIndex("baseone_wifi_traffic")));

                tmp.setTutkMobileTraffic(cursor.getLong(cursor.getColumnIndex("tutk_mobile_traffic")));
                tmp.setTutkWifiTraffic(cursor.getLong(cursor.getColumnIndex("tutk_wifi_traffic")));

                tmp.setZenvivioMobileTraffic(cursor.getLong(cursor.getColumnIndex("zenvivio_mobile_traffic")));
                tmp.setZenvivioWifiTraffic(cursor.getLong(cursor.getColumnIndex("zenvivio_wifi_traffic")));

                tmp.setLocalNetworkTraffic(cursor.getLong(cursor.getColumnIndex("local_network_traffic")));

                result.add(tmp);
            }
            readDatabase.setTransactionSuccessful();
        } catch (
                Exception e) {
            KLog.e("cym7",  "queryAll: " + e.toString());
        } finally {
            if (readDatabase != null && readDatabase.inTransaction()) {
                readDatabase.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Narrows queryByDate to one device, with both date and device_sn filled from the arguments.
     * Returns null when no row matches.
     */
    public HSTrafficInfo queryByDeviceAndDate(String deviceSn, String date) {
        synchronized (this) {
            Cursor cursor = null;
            HSTrafficInfo result = null;
            try {
                String where = "device_sn=? AND date=?";
                String[] whereArgs = {deviceSn, date};

                readDatabase.beginTransaction();
                cursor = readDatabase.query("traffic_table", null, where, whereArgs, null, null, null);
                HSTrafficInfo tmp;
                // The last matching row wins, even if reading it fails halfway
                while (cursor != null && !cursor.isClosed() && cursor.moveToNext()) {
                    tmp = new HSTrafficInfo();
                    result = tmp;
                    tmp.setDate(date);
                    tmp.setDeviceSn(deviceSn);
                    tmp.setWifiTraffic(cursor.getLong(cursor.getColumnIndex("wifi_traffic")));
                    tmp.setMobileTraffic(cursor.getLong(cursor.getColumnIndex("mobile_traffic")));
                    tmp.setWifiStartTraffic(cursor.getLong(cursor.getColumnIndex("wifi_start_traffic")));
                    tmp.setWifiEndTraffic(cursor.getLong(cursor.getColumnIndex("wifi_end_traffic")));
                    tmp.setMobileStartTraffic(cursor.getLong(cursor.getColumnIndex("mobile_start_traffic")));
                    tmp.setMobileEndTraffic(cursor.getLong(cursor.getColumnIndex("mobile_end_traffic")));

                    tmp.setBaseoneMobileTraffic(cursor.getLong(cursor.getColumnIndex("baseone_mobile_traffic")));
                    tmp.setBaseoneWifiTraffic(cursor.getLong(cursor.getColumnIndex("baseone_wifi_traffic")));

                    tmp.setTutkMobileTraffic(cursor.getLong(cursor.getColumnIndex("tutk_mobile_traffic")));
                    tmp.setTutkWifiTraffic(cursor.getLong(cursor.getColumnIndex("tutk_wifi_traffic")));

                    tmp.setZenvivioMobileTraffic(cursor.getLong(cursor.getColumnIndex("zenvivio_mobile_traffic")));
                    tmp.setZenvivioWifiTraffic(cursor.getLong(cursor.getColumnIndex("zenvivio_wifi_traffic")));

                    tmp.setLocalNetworkTraffic(cursor.getLong(cursor.getColumnIndex("local_network_traffic")));
                }
                readDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (readDatabase != null && readDatabase.inTransaction()) {
                    readDatabase.endTransaction();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        }
    }

    /**
     * Overwrites only wifi_traffic and mobile_traffic on every row with the given date, across all
     * devices, and returns the number of rows changed. Example: two devices with rows for the same
     * date give 2, and an unknown date gives 0. A null wifi or mobile is stored as SQL NULL rather
     * than being left out.
     */
    public int updateRecord(String date, Long wifi, Long mobile) {
        String where = "date=?";
        String[] whereArgs = {date};
        synchronized (this) {
            ContentValues cv = new ContentValues();
            cv.put("wifi_traffic", wifi);
            cv.put("mobile_traffic", mobile);
            // Stays 0 unless update returns. That lets 0 stand for both "no matching row" and
            // "failed", and callers cannot tell these apart.
            int result = 0;
            try {
                writeDatabase.beginTransaction();
                result = writeDatabase.update("traffic_table", cv, where, whereArgs);
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                KLog.e("cym7",  "update error " + e.toString());
                // Returning from the catch still runs the finally, which ends the transaction
                // without success, so any change is rolled back.
                return 0;
            } finally {
                if (writeDatabase != null && writeDatabase.inTransaction()) {
                    writeDatabase.endTransaction();
                }
            }
            return result;
        }
    }

    /**
     * Does the same two-column overwrite, narrowed to rows matching both device serial and date.
     * The count is 1 when exactly one row matches and higher if duplicates exist.
     */
    public int updateRecord(String deviceSn, String date, Long wifi, Long mobile) {
        String where = "device_sn=? AND date=?";
        String[] whereArgs = {deviceSn, date};
        synchronized (this) {
            ContentValues cv = new ContentValues();
            cv.put("wifi_traffic", wifi);
            cv.put("mobile_traffic", mobile);
            int result = 0;
            try {
                writeDatabase.beginTransaction();
                result = writeDatabase.update("traffic_table", cv, where, whereArgs);
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                KLog.e("cym7",  "update error " + e.toString());
                return 0;
            } finally {
                if (writeDatabase != null && writeDatabase.inTransaction()) {
                    writeDatabase.endTransaction();
                }
            }
            return result;
        }
    }

    /**
     * Writes one network's triple: the current total plus the start and end readings. Example:
     * type "wifi" with current 7, start 3 and end 9 sets wifi_traffic 7, wifi_start_traffic 3 and
     * wifi_end_traffic 9 on every row of that date. Any other type, null included, writes the same
     * numbers to the mobile columns.
     */
    public int updateRecord(String date, String type, long current, long start, long end) {
        String where = "date=?";
        String[] whereArgs = {date};
        synchronized (this) {
            ContentValues cv = new ContentValues();
            if (WIFI.equals(type)) {
                // Logs the values in current, end, start order, which differs from the parameter
                // order.
                KLog.e(current + "\n" + end + "\n" + start);
                cv.put("wifi_traffic", current);
                cv.put("wifi_start_traffic", start);
                cv.put("wifi_end_traffic", end);
            } else {
                KLog.e(current + "\n" + end + "\n" + start);
                cv.put("mobile_traffic", current);
                cv.put("mobile_start_traffic", start);
                cv.put("mobile_end_traffic", end);
            }

            int result = 0;
            try {
                writeDatabase.beginTransaction();
                result = writeDatabase.update("traffic_table", cv, where, whereArgs);
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                KLog.e("cym7",  "update error " + e.toString());
                return 0;
            } finally {
                if (writeDatabase != null && writeDatabase.inTransaction()) {
                    writeDatabase.endTransaction();
                }
            }
            return result;
        }
    }

    /**
     * Sets one per-module counter chosen by module and type. With "wifi", baseone, tutk, zenvivio
     * and sadp map to wifi-side columns, sadp going to local_network_traffic. With any other type,
     * only the first three are recognised. An unknown module, or sadp on the mobile side, leaves
     * cv empty; SQLiteDatabase.update throws on empty values, and the catch returns 0 with nothing
     * changed.
     */
    public int updateRecord(String date,String module, String type, long current) {
        String where = "date=?";
        String[] whereArgs = {date};
        synchronized (this) {
            ContentValues cv = new ContentValues();
            if (WIFI.equals(type)) {
                // A switch on a String calls module.hashCode(), so a null module throws
                // NullPointerException here, before the try, and the exception reaches the caller
                // instead of becoming 0.
                switch (module){
                    case "baseone":
                        cv.put("baseone_wifi_traffic", current);
                        break;
                    case "tutk":
                        cv.put("tutk_wifi_traffic", current);
                        break;
                    case "zenvivio":
                        cv.put("zenvivio_wifi_traffic", current);
                        break;
                    case "sadp":
                        cv.put("local_network_traffic", current);
                        break;
                    default:
                        // Only logs the unmatched module name; execution still continues to the
                        // update with an empty cv.
                        KLog.e("cym7",  module);
                }
            } else {
                switch (module){
                    case "baseone":
                        cv.put("baseone_mobile_traffic", current);
                        break;
                    case "tutk":
                        cv.put("tutk_mobile_traffic", current);
                        break;
                    case "zenvivio":
                        cv.put("zenvivio_mobile_traffic", current);
                        break;
                    default:
                        KLog.e("cym7",  module);
                }
            }

            int result = 0;
            try {
                writeDatabase.beginTransaction();
                result = writeDatabase.update("traffic_table", cv, where, whereArgs);
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                KLog.e("cym7",  "update error " + e.toString());
                return 0;
            } finally {
                if (writeDatabase != null && writeDatabase.inTransaction()) {
                    writeDatabase.endTransaction();
                }
            }
            return result;
        }
    }

    /**
     * Removes every row with this date for all devices, and the deleted count is discarded.
     * Failures are logged and rolled back.
     */
    public void deleteByDate(String date) {
        synchronized (this) {
            try {
                String where = "date=?";
                String[] whereArgs = {date};
                writeDatabase.beginTransaction();
                writeDatabase.delete("traffic_table", where, whereArgs);
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("cym7",  "delete: " + e.toString());
            } finally {
                if (writeDatabase != null && writeDatabase.inTransaction()) {
                    writeDatabase.endTransaction();
                }
            }
        }
    }

    /**
     * Removes every row of one device across all dates.
     */
    public void deleteByDevice(String deviceSN) {
        synchronized (this) {
            try {
                String where = "device_sn=?";
                String[] whereArgs = {deviceSN};
                writeDatabase.beginTransaction();
                writeDatabase.delete("traffic_table", where, whereArgs);
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("cym7",  "delete: " + e.toString());
            } finally {
                if (writeDatabase != null && writeDatabase.inTransaction()) {
                    writeDatabase.endTransaction();
                }
            }
        }
    }

    /**
     * Removes only the rows that match both the device serial and the date.
     */
    public void delete(String deviceSN, String date) {
        synchronized (this) {
            try {
                String where = "device_sn=? AND date=?";
                String[] whereArgs = {deviceSN, date};
                writeDatabase.beginTransaction();
                writeDatabase.delete("traffic_table", where, whereArgs);
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("cym7",  "delete: " + e.toString());
            } finally {
                if (writeDatabase != null && writeDatabase.inTransaction()) {
                    writeDatabase.endTransaction();
                }
            }
        }
    }

    /**
     * Deletes every row whose date differs from the argument, so only that date's rows remain.
     * Example: rows dated A, B and A, with argument A, leave the two A rows. Rows whose date is
     * NULL survive, because NULL != ? is never true in SQL.
     */
    public void deleteAllByDate(String date) {
        synchronized (this) {
            try {
                String where = "date!=?";
                String[] whereArgs = {date};
                writeDatabase.beginTransaction();
                writeDatabase.delete("traffic_table", where, whereArgs);
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("cym7",  "delete: " + e.toString());
            } finally {
                if (writeDatabase != null && writeDatabase.inTransaction()) {
                    writeDatabase.endTransaction();
                }
            }
        }
    }

    /**
     * A null WHERE clause makes delete remove every row of traffic_table; the table itself stays.
     */
    public void deleteAll() {
        synchronized (this) {
            try {
                writeDatabase.beginTransaction();
                writeDatabase.delete("traffic_table", null, null);
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("cym7",  "delete: " + e.toString());
            } finally {
                if (writeDatabase != null && writeDatabase.inTransaction()) {
                    writeDatabase.endTransaction();
                }
            }
        }
    }
}
