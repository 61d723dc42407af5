/*
 * Helpers that inspect and reshape SQLite tables through Android's SQLiteDatabase. The column and
 * table checks query sqlite_master, close their cursors in finally, and return false when a query
 * throws. addColumn calls sqlTableIsExist, then rebuilds the table with extra text columns: it
 * renames the table to a temporary name, creates a new table, copies the rows with constant values
 * for the new columns, and drops the temporary copy.
 */
package com.jalvora.histor.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.socks.library.KLog;

public class HSDBUtil {

    public static boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // True when the table has a column with exactly this name: its stored CREATE text holds
            // the name, and so do its columns. Query errors give false.
            cursor = db.rawQuery("select * from Sqlite_master where name = ? and sql like ?",
                    new String[] {tableName , "%" + columnName + "%"});
            // The first query matches any sqlite_master entry of that name whose SQL text merely
            // contains the column name, so a second query that returns no rows reads the real
            // column list to confirm.
            if (null != cursor && cursor.moveToFirst()) {
                cursor.close();
                cursor = db.rawQuery("select * from " + tableName + " limit 0", null);
                result = cursor.getColumnIndex(columnName) != -1;
            }
        } catch (Exception e) {
            KLog.e("HSDBUtil", "checkColumnExists " + e.getMessage());
        }finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Values pair with names by index, so newColumnvalue needs at least as many entries as
     * newColumnname; a null value is written as the text null by String.valueOf.
     */
    public static void addColumn(SQLiteDatabase db, String[] newColumnname, String[] newColumnvalue, String tablename) {
        if (db == null || newColumnname == null || newColumnvalue == null || newColumnname.length < 1){
            return;
        }
        if (!HSDBUtil.sqlTableIsExist(db, tablename)) {
            return ;
        }
        // Only this cursor's column names are used, and it stays open until the rebuild ends.
        Cursor c = db.rawQuery("select * from " + tablename, null);
        if (c == null)
            return ;

        String[] oldColumnNames = c.getColumnNames();

        String tempTableName = "_temp_" + tablename;
        db.execSQL("alter table " + tablename + " rename to " + tempTableName);

        if (oldColumnNames.length < 1) {
            if (!c.isClosed()) {
                c.close();
            }
            return ;
        }

        StringBuffer stbcreatetable = new StringBuffer();
        stbcreatetable.append("create table if not exists " + tablename + "(");
        for (int i = 0; i < oldColumnNames.length; i++) {
            if (i == 0) {
                // The rebuilt table drops the old declared types: the first old column becomes the
                // autoincrement key and every other column becomes VARCHAR. With old columns id
                // and name and new column age, this gives create table T(id integer primary key
                // autoincrement,name VARCHAR,age VARCHAR).
                stbcreatetable.append(oldColumnNames[i] + " integer primary key autoincrement,");
            } else {
                stbcreatetable.append(oldColumnNames[i] + " VARCHAR,");
            }
        }
        for (int i = 0; i < newColumnname.length; i++) {
            if (i == newColumnname.length - 1) {
                stbcreatetable.append(newColumnname[i] + " VARCHAR)");
            } else {
                stbcreatetable.append(newColumnname[i] + " VARCHAR,");
            }
        }
        db.execSQL(stbcreatetable.toString());
        KLog.e("jwfcreatetable", stbcreatetable.toString());

        StringBuffer stbinserttable = new StringBuffer();
        // select * returns the temporary table's columns in their old order, which lines up with
        // the leading columns of the new table, and the quoted constants fill the new columns, as
        // in insert into T select *,'3' from _temp_T.
        stbinserttable.append("insert into " + tablename + " select *,");
        for (int i = 0; i < newColumnname.length; i++) {
            // escape single quotes so the value stays a string literal
            String value = String.valueOf(newColumnvalue[i]).replace("'", "''");
            if (i == newColumnname.length - 1) {
                stbinserttable.append("'" + value + "'" + " from " + tempTableName);
            } else {
                stbinserttable.append("'" + value + "'" + ",");
            }
        }
        db.execSQL(stbinserttable.toString());
        KLog.e("jwfinserttable", stbinserttable.toString());

        db.execSQL("drop table "+tempTableName);

        if (c != null && !c.isClosed()) {
            c.close();
        }
    }

    /**
     * judge if the table exist
     */
    public static boolean sqlTableIsExist(SQLiteDatabase db, String table) {
        if (table == null) {
            return false;
        }

        boolean isExist = false;
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("select count(*) as c from Sqlite_master  where type ='table' and name = ? ",
                    new String[] {table.trim()});
            // count(*) always returns one row, so existence depends on its value; type='table'
            // leaves out indexes and views with the same name.
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    isExist = true;
                }
            }
        } catch (Exception e) {
            KLog.e("HSDBUtil", "sqlTableIsExist " + e.getMessage());
        }finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isExist;
    }
}
