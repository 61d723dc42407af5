/*
 * Stores folder transfer items as rows of the SQLite table "transfer_folder_list" and converts
 * them to and from TransferInfo objects. A static HSDBHelper is created the first time either the
 * constructor or getInstance runs. openReader and openWriter then put one readable and one
 * writable SQLiteDatabase into static fields, and every instance method uses those fields. Writes
 * wrap their statement in a transaction on writeDatabase. Reads open a transaction on
 * readDatabase, walk a cursor and copy each column into a TransferInfo setter. Most methods catch
 * and log exceptions, returning an empty list, null or 0 instead of throwing.
 */
package com.jalvora.histor.transferlist.transferPart.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvora.histor.db.HSDBHelper;
import com.jalvora.histor.transferlist.transfer.TransferInfo;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

public class HSTransferFolderItemTaskDao {

    private final HSDBHelper mHelper = null;
    /**
     * Shared by every instance, because they are static and are set only by openReader and
     * openWriter.
     */
    private static SQLiteDatabase readDatabase;
    private static SQLiteDatabase writeDatabase;

    /**
     * Guards connection setup: both creation sites open the databases only while this is still
     * null.
     */
    private static HSDBHelper mDBHelper;

    /**
     * volatile so that the unlocked null check in getInstance sees a fully built object published
     * by another thread.
     */
    private static volatile HSTransferFolderItemTaskDao mInstance;



    /**
     * When getInstance has already built the helper, this skips reopening, so extra instances
     * reuse the same static connections.
     */
    public HSTransferFolderItemTaskDao() {

        if (mDBHelper == null) {
            mDBHelper = new HSDBHelper();
            openReader();
            openWriter();
        }

    }

    /**
     * Double-checked creation: the lock makes helper setup and instance creation happen once even
     * when threads race. The constructor then sees mDBHelper already set and opens nothing again.
     */
    public static HSTransferFolderItemTaskDao getInstance() {
        if (mInstance == null) {
            synchronized (HSTransferFolderItemTaskDao.class) {
                if (mDBHelper == null) {
                    mDBHelper = new HSDBHelper();
                    openReader();
                    openWriter();
                }
                if (mInstance == null) {
                    mInstance = new HSTransferFolderItemTaskDao();
                }
            }
        }
        return mInstance;
    }

    /**
     * Requires mDBHelper to be set first, otherwise the call dereferences null.
     */
    public static void openReader() {
        readDatabase = mDBHelper.getReadableDatabase();

    }

    public static void openWriter() {
        writeDatabase = mDBHelper.getWritableDatabase();

    }

    /**
     * The databases are shared statics, so passing readDatabase or writeDatabase here closes it
     * for every instance until openReader or openWriter run again.
     */
    private void closeDatabase(SQLiteDatabase mDatabase, Cursor mCursor) {

        if (mCursor != null && !mCursor.isClosed()) {

            mCursor.close();
        }

        if (mDatabase != null && mDatabase.isOpen()) {

            mDatabase.close();
        }
    }

    /**
     * Copies the HSTransferInfo-specific task* fields, not the TransferInfo getters used by
     * insertAll. Only the columns put here are written, so folder name, item position and current
     * path are not set by this call.
     */
    public void insertSingle(HSTransferInfo task) {
        try {
            writeDatabase.beginTransaction();

            ContentValues values = new ContentValues();
            values.put(HSTransferInfo.TASK_UNIQUE_ID, task.getTaskUniqueId());
            values.put(HSTransferInfo.TASK_ID, task.getTaskId());
            values.put(HSTransferInfo.TASK_STATUS, task.getTaskStatus());
            values.put(HSTransferInfo.TASK_FILE_NAME, task.getTaskFileName());
            values.put(HSTransferInfo.TASK_FILE_EXTRA_NAME, task.getTaskFileExtraName());
            values.put(HSTransferInfo.TASK_FILE_SIZE, task.getTaskFileSize());
            values.put(HSTransferInfo.TASK_FILE_SOURCE, task.getTaskFileSource());
            values.put(HSTransferInfo.TASK_FILE_DESTINATION, task.getTaskFileDestination());
            values.put(HSTransferInfo.TASK_FROM, task.getTaskFrom());
            values.put(HSTransferInfo.TASK_TO, task.getTaskTo());
            values.put(HSTransferInfo.TASK_FINISH_TIME, task.getTaskFinishTime());
           values.put("task_modify_date", task.getModifyDate());
            // SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing, so the
            // transaction is still marked successful and the log line still runs.
            writeDatabase.insert("transfer_folder_list", null, values);
            Log.e("folderdb", "insert: " + task.getTaskId());

            writeDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("folderdb", "insert: " + e.toString());
        } finally {
            writeDatabase.endTransaction();
        }
    }


    /**
     * Deletes rows whose task_folder_name equals taskUniqueId, then inserts the new list in a
     * second transaction. If insertAll fails, the old rows are already gone. For example, ("A",
     * [x, y]) removes every row filed under "A" and adds x and y under their own getFolderName
     * values.
     */
    public void updateFolderChildTask(String taskUniqueId, List<TransferInfo> transferItemInfos) {
        String[] args = {taskUniqueId};
        writeDatabase.beginTransaction();
        writeDatabase.delete("transfer_folder_list", "task_folder_name=?", args);
        writeDatabase.setTransactionSuccessful();
        writeDatabase.endTransaction();
        insertAll(transferItemInfos);
    }


    /**
     * The whole list goes in as one transaction. An exception on any element skips
     * setTransactionSuccessful, so endTransaction rolls back the items already inserted. An empty
     * list commits nothing.
     */
    public void insertAll(List<TransferInfo> tasks) {
        try {
            writeDatabase.beginTransaction();
            for (int i = 0; i < tasks.size(); i++) {
                TransferInfo task = tasks.get(i);
                ContentValues values = new ContentValues();
                values.put(HSTransferInfo.TASK_UNIQUE_ID, task.getTaskUniqueId());
                // Uses TransferInfo.getId as the task_id value, whereas insertSingle uses
                // getTaskId.
                values.put(HSTransferInfo.TASK_ID, task.getId());
                values.put(HSTransferInfo.TASK_STATUS, task.getState());
                values.put(HSTransferInfo.TASK_FILE_NAME, task.getFileName());
                values.put(HSTransferInfo.TASK_FILE_EXTRA_NAME, task.getFileExtraName());
                values.put(HSTransferInfo.TASK_FILE_SIZE, task.getTotalLength());
                values.put(HSTransferInfo.TASK_FILE_SOURCE, task.getFileSource());
                values.put(HSTransferInfo.TASK_FILE_DESTINATION, task.getTargetPath());
                values.put(HSTransferInfo.TASK_FROM, task.getFromDev());
                values.put(HSTransferInfo.TASK_TO, task.getToDev());
                values.put("task_current_path", task.getTargetFolder());
                values.put(HSTransferInfo.TASK_FINISH_TIME, task.getFinishTime());
                values.put("task_modify_date", task.getModifyDate());
                values.put("task_folder_name", task.getFolderName());
                values.put("task_item_position", task.getItemPosition());
                writeDatabase.insert("transfer_folder_list", null, values);

                KLog.d("folderdb","insertall:TaskId "+task.getTaskUniqueId()+"   Name:  "+task.getFileName());
            }
            writeDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            KLog.e("folderdb","insertall: " + e.toString());
        } finally {
            // Checks inTransaction so that endTransaction is called only when a transaction is
            // actually open.
            if (writeDatabase != null && writeDatabase.inTransaction()) {
                writeDatabase.endTransaction();
            }
        }
    }

    /**
     * Builds HSTransferInfo objects but fills them through TransferInfo setters. Status and size
     * are read as text and parsed, so a null or non-numeric value throws. The catch keeps the rows
     * read so far and drops the rest.
     */
    public List<TransferInfo> queryAllTasks() {

        List<TransferInfo> tasks = new ArrayList<>();

        Cursor cursor = null;
        try {
            // Wrapping the read in a transaction holds one consistent view of the table while the
            // cursor is walked.
            readDatabase.beginTransaction();
            cursor = readDatabase.query("transfer_folder_list", null, null, null, null, null, null);
            while (!cursor.isClosed() && cursor.moveToNext()) {
                TransferInfo task = new HSTransferInfo();
                task.setTaskUniqueId(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_UNIQUE_ID)));
                task.setId(cursor.getInt(cursor.getColumnIndex(HSTransferInfo.ID)));
                task.setState(Integer.parseInt(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_STATUS))));
                task.setFileName(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_FILE_NAME)));
                task.setFileExtraName(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_FILE_EXTRA_NAME)));
                task.setTotalLength(Long.parseLong(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_FILE_SIZE))));
                task.setFileSource(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_FILE_SOURCE)));
                task.setTargetPath(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_FILE_DESTINATION)));
                task.setFromDev(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_FROM)));
                task.setToDev(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_TO)));
                task.setTargetFolder(cursor.getString(cursor.getColumnIndex("task_current_path")));
                task.setModifyDate(cursor.getString(cursor.getColumnIndex("task_modify_date")));
                task.setFinishTime(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_FINISH_TIME)));
                // task_finish_length is written only by updateProcess, so a row never updated
                // there gives whatever the column holds by default.
                task.setTransferLength(cursor.getLong(cursor.getColumnIndex("task_finish_length")));
                task.setFolderName(cursor.getString(cursor.getColumnIndex("task_folder_name")));
                task.setItemPosition(cursor.getInt(cursor.getColumnIndex("task_item_position")));
                task.setFileType(cursor.getString(cursor.getColumnIndex("task_file_type")));

                tasks.add(task);

            }
            readDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("folderdb","queryAll: " + e.toString());
        } finally {
            if (readDatabase != null && readDatabase.inTransaction()) {
                readDatabase.endTransaction();
            }
            cursor.close();
        }
        return tasks;
    }

    /**
     * Looks up rows by task_unique_id and returns null when none match. If several rows match,
     * each iteration replaces task, so the last row returned wins. Unlike the list queries, this
     * one does not set the folder name.
     */
    public TransferInfo queryTask(String taskUniqueId) {

        TransferInfo task = null;
        synchronized (this) {
            String[] args = {taskUniqueId};
            Cursor cursor = null;
            try {
                readDatabase.beginTransaction();
                cursor = readDatabase.query("transfer_folder_list", null, HSTransferInfo.TASK_UNIQUE_ID + "=?", args, null, null, null);
                while (!cursor.isClosed() && cursor.moveToNext()) {
                    task = new TransferInfo();
                    task.setTaskUniqueId(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_UNIQUE_ID)));
                    task.setId(cursor.getInt(cursor.getColumnIndex(HSTransferInfo.ID)));
                    task.setState(Integer.parseInt(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_STATUS))));
                    task.setFileName(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_FILE_NAME)));
                    task.setFileExtraName(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_FILE_EXTRA_NAME)));
                    task.setTotalLength(Long.parseLong(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_FILE_SIZE))));
                    task.setFileSource(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_FILE_SOURCE)));
                    task.setTargetPath(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_FILE_DESTINATION)));
                    task.setFromDev(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_FROM)));
                    task.setToDev(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_TO)));
                    task.setTargetFolder(cursor.getString(cursor.getColumnIndex("task_current_path")));
                    task.setModifyDate(cursor.getString(cursor.getColumnIndex("task_modify_date")));
                    task.setFinishTime(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_FINISH_TIME)));
                    task.setTransferLength(cursor.getLong(cursor.getColumnIndex("task_finish_length")));
                    task.setItemPosition(cursor.getInt(cursor.getColumnIndex("task_item_position")));
                    task.setFileType(cursor.getString(cursor.getColumnIndex("task_file_type")));

                }
                readDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (readDatabase != null && readDatabase.inTransaction()) {
                    readDatabase.endTransaction();
                }
                cursor.close();
            }
        }

        return task;
    }

    /**
     * Returns the rows whose task_folder_name equals folderName. There is no ORDER BY, so the
     * result is in no defined order; task_item_position is copied into each item but is not used
     * to sort.
     */
    public List<TransferInfo> queryFileTask(String folderName) {
        List<TransferInfo> itemInfos = new ArrayList<>();
        String[] args = {folderName};
        synchronized (this) {
            Cursor cursor = null;
            try {
                readDatabase.beginTransaction();
                cursor = readDatabase.query("transfer_folder_list", null, "task_folder_name=?", args, null, null, null);
                while (!cursor.isClosed() && cursor.moveToNext()) {
                    TransferInfo task = new TransferInfo();
                    task.setTaskUniqueId(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_UNIQUE_ID)));
                    task.setId(cursor.getInt(cursor.getColumnIndex(HSTransferInfo.ID)));
                    task.setState(Integer.parseInt(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_STATUS))));
                    task.setFileName(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_FILE_NAME)));
                    task.setFileExtraName(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_FILE_EXTRA_NAME)));
                    task.setTotalLength(Long.parseLong(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_FILE_SIZE))));
                    task.setFileSource(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_FILE_SOURCE)));
                    task.setTargetPath(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_FILE_DESTINATION)));
                    task.setFromDev(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_FROM)));
                    task.setToDev(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_TO)));
                    task.setTargetFolder(cursor.getString(cursor.getColumnIndex("task_current_path")));
                    task.setModifyDate(cursor.getString(cursor.getColumnIndex("task_modify_date")));
                    task.setFinishTime(cursor.getString(cursor.getColumnIndex(HSTransferInfo.TASK_FINISH_TIME)));
                    task.setTransferLength(cursor.getLong(cursor.getColumnIndex("task_finish_length")));
                    task.setFolderName(cursor.getString(cursor.getColumnIndex("task_folder_name")));
                    task.setItemPosition(cursor.getInt(cursor.getColumnIndex("task_item_position")));
                    task.setFileType(cursor.getString(cursor.getColumnIndex("task_file_type")));
                    itemInfos.add(task);
                }
                readDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (readDatabase != null && readDatabase.inTransaction()) {
                    readDatabase.endTransaction();
                }
                if (cursor != null){
                    cursor.close();
                }
            }
        }

        return itemInfos;
    }

    /**
     * Returns the number of rows updated, or 0 when no row matches or an exception occurs.
     */
    public int updateProcess(String taskUniqueId, long process) {
        String[] args = {taskUniqueId};

        synchronized (this) {
            ContentValues values = new ContentValues();
            // Stores the byte count as its string form, for example 1048576 becomes "1048576". The
            // queries read it back with getLong.
            values.put("task_finish_length", String.valueOf(process));

            try {
                writeDatabase.beginTransaction();
                int num = writeDatabase.update("transfer_folder_list", values, HSTransferInfo.TASK_UNIQUE_ID + "=?", args);
                writeDatabase.setTransactionSuccessful();
                // The finally block runs endTransaction before this value reaches the caller, so
                // the update is committed by the time the method returns.
                return num;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (writeDatabase != null && writeDatabase.inTransaction()) {
                    writeDatabase.endTransaction();
                }
            }
            return 0;
        }

    }

    public int updateTask(String taskUniqueId, int status) {
        String[] args = {taskUniqueId};

        synchronized (this) {
            ContentValues values = new ContentValues();
            values.put(HSTransferInfo.TASK_STATUS, status);
            // Stamps the row with the current epoch time in milliseconds as text, whatever the new
            // status is.
            values.put(HSTransferInfo.TASK_FINISH_TIME, String.valueOf(System.currentTimeMillis()));

            try {
                writeDatabase.beginTransaction();
                int num = writeDatabase.update("transfer_folder_list", values, HSTransferInfo.TASK_UNIQUE_ID + "=?", args);
                writeDatabase.setTransactionSuccessful();
                return num;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (writeDatabase != null && writeDatabase.inTransaction()) {
                    writeDatabase.endTransaction();
                }
            }
            return 0;
        }

    }

    public void delete(String taskUniqueId) {
        synchronized (this) {
            try {
                writeDatabase.beginTransaction();
                // Concatenating with "" turns a null id into the string "null", so the call
                // matches a row with that literal id instead of passing a null bind argument,
                // which SQLiteDatabase rejects.
                writeDatabase.delete("transfer_folder_list", HSTransferInfo.TASK_UNIQUE_ID + "=?", new String[]{"" + taskUniqueId});
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("folderdel", "delete: " + e.toString());
            } finally {
                if (writeDatabase != null && writeDatabase.inTransaction()) {
                    writeDatabase.endTransaction();
                }
            }
        }

    }

    public void deleteAll() {
        synchronized (this) {
            try {
                writeDatabase.beginTransaction();
                // A null where clause deletes every row in the table.
                writeDatabase.delete("transfer_folder_list", null, null);
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.i("delete", e.toString());
            } finally {
                if (writeDatabase != null && writeDatabase.inTransaction()) {
                    writeDatabase.endTransaction();
                }
            }
        }

    }

}
