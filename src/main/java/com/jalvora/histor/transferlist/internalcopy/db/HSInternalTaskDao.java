/*
 * Stores copy-transfer task records in the SQLite table task_table, keyed by a task unique id
 * together with a device serial. One shared set of database handles is opened once in getInstance,
 * and every insert, query, update and delete runs inside its own transaction while holding the
 * lock of the single DAO instance. Callers must obtain the instance through getInstance, which
 * opens the handles, before calling any operation. The update methods return the row count on
 * success and 0 on any exception, so 0 can mean either "no matching row" or "failed".
 * changeOperateMode and changeDeviceOperateMode turn a numeric conflict choice into the text kept
 * in task_choice_operate.
 */
package com.jalvora.histor.transferlist.internalcopy.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvora.histor.db.HSDBHelper;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the single access point to task_table, with all reads and writes serialized on the
 * singleton instance.
 */
public class HSInternalTaskDao {

    /**
     * Volatile so that the double-checked test in getInstance never hands another thread a
     * reference to a half-built instance.
     */
    private static volatile HSInternalTaskDao mInstance = null;
    /**
     * Static and created once, so every caller shares the same helper and the same two handles
     * below.
     */
    private static HSDBHelper mDBHelper;
    /**
     * Opened once in getInstance and used only by queryAllTasks.
     */
    private static SQLiteDatabase readDatabase;
    /**
     * Opened once in getInstance and used by every insert, update and delete method.
     */
    private static SQLiteDatabase writeDatabase;

    /**
     * Uses double-checked locking: the unsynchronized null test skips locking after the first
     * call, and the second test inside the lock stops two racing threads from both building the
     * helper or the instance.
     */
    public static HSInternalTaskDao getInstance() {
        if (null == mInstance) {
            synchronized (HSInternalTaskDao.class) {
                // The handles are tied to the helper, so they are opened only when the helper is
                // first created and are never reopened by later calls.
                if (null == mDBHelper) {
                    mDBHelper = new HSDBHelper();
                    openReader();
                    openWriter();
                }
                if (null == mInstance) {
                    mInstance = new HSInternalTaskDao();
                }
            }
        }
        return mInstance;
    }

    private static void openReader() {

        readDatabase = mDBHelper.getReadableDatabase();
    }

    private static void openWriter() {
        writeDatabase = mDBHelper.getWritableDatabase();
    }

    /**
     * Closes whichever cursor and database the caller passes, skipping null or already-closed
     * ones, so calling it twice does no harm.
     */
    public void closeDatabase(SQLiteDatabase database, Cursor cursor) {
        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }

        if (database != null && database.isOpen()) {
            database.close();

        }
    }

    /**
     * Inserts every task inside one transaction, so the rows are committed together.
     * SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing, so that row
     * is skipped while the others still commit. An exception thrown anywhere else ends the
     * transaction without the success mark, which rolls the whole batch back. An empty list
     * commits nothing.
     */
    public void insertAll(List<HSInternalTaskInfo> taskInfos) {
        // Locks on the singleton, the same monitor every other method here uses, so a batch insert
        // never interleaves with an update or delete.
        synchronized (HSInternalTaskDao.this) {
            try {
                writeDatabase.beginTransaction();
                for (int i = 0; i < taskInfos.size(); i++) {
                    HSInternalTaskInfo taskInfo = taskInfos.get(i);
                    ContentValues values = new ContentValues();
                    values.put("task_unique_id", taskInfo.getTaskUniqueId());
                    values.put("task_id", taskInfo.getTaskId());
                    values.put("task_status", taskInfo.getTaskStatus());
                    values.put("task_file_name", taskInfo.getTaskFileName());
                    values.put("task_file_extra_name", taskInfo.getTaskFileExtraName());
                    values.put("task_file_size", taskInfo.getTaskFileSize());
                    // taskTotalSize starts out equal to the file size; the updateTask overloads
                    // that take totalSize replace it later.
                    values.put("taskTotalSize", taskInfo.getTaskFileSize());
                    values.put("task_file_source", taskInfo.getTaskFileSource());
                    values.put("task_file_destination", taskInfo.getTaskFileDestination());
                    values.put("taskInsertTime", taskInfo.getTaskInsertTime());
                    values.put("taskCreateTime", taskInfo.getTaskCreateTime());
                    values.put("taskFinishTime", taskInfo.getTaskFinishTime());
                    values.put("taskDevice", taskInfo.getTaskDevice());
                    values.put("operateFlag", taskInfo.getOperateFlag());
                    values.put("taskModifyDate", taskInfo.getModifyDate());
                    values.put("taskDeviceSn", taskInfo.getTaskDeviceSn());
                    values.put("task_choice_operate", taskInfo.getChoiceTag());

                    // No completeSize, progress or error tag is written here, so those columns
                    // keep whatever defaults the table gives them until an update sets them.
                    writeDatabase.insert("task_table", null, values);
                }
                // This must run before endTransaction in the finally block, otherwise
                // endTransaction rolls back instead of committing.
                writeDatabase.setTransactionSuccessful();
                KLog.e("jwfinsert", "insertall:taskInfossize " + taskInfos.size());
            } catch (Exception ex) {
                KLog.e("jwfinsert", "insertall: " + ex.toString());
            } finally {
                // The inTransaction check stops endTransaction from being called when
                // beginTransaction itself threw before a transaction started.
                if (null != writeDatabase && writeDatabase.inTransaction()) {
                    try {
                        writeDatabase.endTransaction();
                    } catch (IllegalStateException e) {
                        KLog.e("insertAll", e.getMessage());
                    }
                }
            }
        }
    }


    /**
     * 查询本地所有任务
     *
     * @return
     */
    public List<HSInternalTaskInfo> queryAllTasks(String taskDeviceSn) {
        // Always returns a list, never null; it is empty when nothing matches or when the query
        // fails.
        List<HSInternalTaskInfo> taskInfos = new ArrayList<HSInternalTaskInfo>();

        Cursor cursor = null;
        synchronized (HSInternalTaskDao.this) {
            try {
                // The read runs inside a transaction on the reader handle, and the singleton lock
                // keeps writes from interleaving while the rows are read.
                readDatabase.beginTransaction();
                // Passing null for the columns returns every column in table order, so the
                // positional reads below rely on that order. For example, index 18 must be
                // taskDeviceSn and index 20 must be task_choice_operate.
                cursor = readDatabase.query("task_table", null, "taskDeviceSn=?", new String[]
                        {taskDeviceSn}, null, null, null);
                // The isClosed test ends the loop early if the cursor is closed while rows are
                // still being read.
                while (!cursor.isClosed() && cursor.moveToNext()) {
                    HSInternalTaskInfo info = new HSInternalTaskInfo();
                    info.setId(cursor.getInt(0));
                    info.setTaskUniqueId(cursor.getString(1));
                    info.setTaskId(cursor.getInt(2));
                    info.setTaskStatus(cursor.getInt(3));
                    info.setTaskFileName(cursor.getString(4));
                    info.setTaskFileExtraName(cursor.getString(5));
                    info.setTaskFileSize(cursor.getLong(6));
                    info.setTaskFileSource(cursor.getString(7));
                    info.setTaskFileDestination(cursor.getString(8));
                    info.setTaskInsertTime(cursor.getLong(9));
                    info.setTaskCreateTime(cursor.getLong(10));
                    info.setTaskFinishTime(cursor.getLong(11));
                    info.setTaskDevice(cursor.getString(12));
                    info.setTaskCompleteSize(cursor.getLong(13));
                    info.setTaskTotalSize(cursor.getLong(14));
                    info.setTaskProgress(cursor.getLong(15));
                    info.setOperateFlag(cursor.getInt(16));
                    info.setModifyDate(cursor.getString(17));
                    info.setTaskDeviceSn(cursor.getString(18));
                    info.setErrorTag(cursor.getInt(19));
                    info.setChoiceTag(cursor.getString(20));
                    taskInfos.add(info);
                }
                // Marks the read transaction successful so that endTransaction commits rather than
                // rolls back; no data is changed either way.
                readDatabase.setTransactionSuccessful();
            } catch (Exception ex) {
                KLog.e("jwfqueryall", "queryAll: " + ex.toString());
            } finally {
                if (null != readDatabase && readDatabase.inTransaction()) {
                    try {
                        readDatabase.endTransaction();
                    } catch (IllegalStateException e) {
                        KLog.e("queryAllTasks", e.getMessage());
                    }
                }
                // The cursor is closed in finally so it is released even when reading a row
                // throws.
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return taskInfos;
    }


    /**
     * Updates the status fields of one task matched by unique id and device serial. choiceTag
     * always goes through changeOperateMode here, never the device variant, so tag 2 stores
     * "operate jump".
     */
    public int updateTask(String deviceSn, String taskUniqueId, int taskId, int taskStatus,
                          long taskCreateTime, long taskFinishTime, int choiceTag) {
        // The order of these values follows the two placeholders: the unique id fills the first ?
        // and the serial fills the second.
        String[] args = new String[]{taskUniqueId, deviceSn};
        synchronized (HSInternalTaskDao.this) {
            ContentValues values = new ContentValues();
            values.put("task_id", taskId);
            values.put("task_status", taskStatus);
            values.put("taskCreateTime", taskCreateTime);
            values.put("task_choice_operate", changeOperateMode(choiceTag));
            values.put("taskFinishTime",taskFinishTime);
            try {
                writeDatabase.beginTransaction();
                // Returns the number of rows changed, which is 0 when no row has that id and
                // serial pair.
                int update = writeDatabase.update("task_table", values,
                        "task_unique_id=?" + "and taskDeviceSn=?", args);
                writeDatabase.setTransactionSuccessful();
                // The finally block runs before this value reaches the caller, so the transaction
                // is already committed by the time the caller sees the count.
                return update;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                KLog.e("jwf", "updateById:ex " + e.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (null != writeDatabase && writeDatabase.inTransaction()) {
                    try {
                        writeDatabase.endTransaction();
                    } catch (IllegalStateException e) {
                        KLog.e("updateTask", e.getMessage());
                    }
                }
            }
            // Reached only after an exception, so callers cannot tell a failure apart from "no row
            // matched".
            return 0;
        }
    }

    /**
     * 错误中途执行了任务
     *
     * @param deviceSn
     * @param taskUniqueId
     * @param taskId
     * @param taskStatus
     * @param taskCreateTime
     * @param taskFinishTime
     * @param choiceTag
     * @param errorTag
     * @return
     */
    public int updateTaskError(String deviceSn, String taskUniqueId, int taskId, int taskStatus,
                               long taskCreateTime, long taskFinishTime, int errorTag, int choiceTag) {
        // Works like the status update above but also writes task_error_tag. Note that errorTag
        // comes before choiceTag in the parameter list.
        String[] args = new String[]{taskUniqueId, deviceSn};
        synchronized (HSInternalTaskDao.this) {
            ContentValues values = new ContentValues();
            values.put("task_id", taskId);
            values.put("task_status", taskStatus);
            values.put("task_choice_operate", changeOperateMode(choiceTag));
            values.put("taskCreateTime", taskCreateTime);
            values.put("taskFinishTime", taskFinishTime);
            // This is the only method that writes task_error_tag; queryAllTasks reads it back at
            // index 19.
            values.put("task_error_tag", errorTag);
            try {
                writeDatabase.beginTransaction();
                int update = writeDatabase.update("task_table", values,
                        "task_unique_id=?" + "and taskDeviceSn=?", args);
                writeDatabase.setTransactionSuccessful();
                return update;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                KLog.e("jwf", "updateById:ex " + e.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (null != writeDatabase && writeDatabase.inTransaction()) {
                    try {
                        writeDatabase.endTransaction();
                    } catch (IllegalStateException e) {
                        KLog.e("updateTask", e.getMessage());
                    }
                }
            }
            return 0;
        }
    }


    /**
     * 更新任务
     *
     * @param deviceSn
     * @param taskUniqueId
     * @param taskId
     * @param taskStatus
     * @param taskCreateTime
     * @param taskFinishTime
     * @param totalSize
     * @return
     */
    public int updateTask(String deviceSn, String taskUniqueId, int taskId, int taskStatus,
                          long taskCreateTime, long taskFinishTime, long totalSize, String destination,
                          int choiceTag) {
        // Also writes the total size and the destination path. The conflict text depends on the
        // status: status 4 with tag 1 stores "device operate replace", while status 3 with tag 1
        // stores "operate replace".
        String[] args = new String[]{taskUniqueId, deviceSn};
        synchronized (HSInternalTaskDao.this) {
            ContentValues values = new ContentValues();
            values.put("task_id", taskId);
            values.put("task_status", taskStatus);
            values.put("taskCreateTime", taskCreateTime);
            values.put("taskFinishTime", taskFinishTime);
            values.put("taskTotalSize", totalSize);
            values.put("task_file_destination",destination);
            // Status 4 is the only value that picks the device form of the choice text. The same
            // rule appears in updateTaskMode.
            if (taskStatus == 4) {
                values.put("task_choice_operate", changeDeviceOperateMode(choiceTag));
            } else {
                values.put("task_choice_operate", changeOperateMode(choiceTag));
            }
            try {
                writeDatabase.beginTransaction();
                int update = writeDatabase.update("task_table", values,
                        "task_unique_id=?" + "and taskDeviceSn=?", args);
                writeDatabase.setTransactionSuccessful();
                return update;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Log.e("jwf", "updateById:ex " + e.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (null != writeDatabase && writeDatabase.inTransaction()) {
                    try {
                        writeDatabase.endTransaction();
                    } catch (IllegalStateException e) {
                        KLog.e("updateTask", e.getMessage());
                    }
                }
            }
            return 0;
        }
    }


    /**
     * 更新任务总大小
     *
     * @param deviceSn
     * @param taskUniqueId
     * @param taskId
     * @param taskStatus
     * @param totalSize
     * @return
     */
    public int updateTask(String deviceSn, String taskUniqueId, int taskId, int taskStatus,
                          long totalSize) {
        // Updates only the id, status and total size, leaving the choice text, times and progress
        // unchanged.
        String[] args = new String[]{taskUniqueId, deviceSn};
        synchronized (HSInternalTaskDao.this) {
            ContentValues values = new ContentValues();
            values.put("task_id", taskId);
            values.put("task_status", taskStatus);
            values.put("taskTotalSize", totalSize);
            try {
                writeDatabase.beginTransaction();
                int update = writeDatabase.update("task_table", values,
                        "task_unique_id=?" + "and taskDeviceSn=?", args);
                writeDatabase.setTransactionSuccessful();
                return update;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                KLog.e("jwf", "updateById:ex " + e.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (null != writeDatabase && writeDatabase.inTransaction()) {
                    try {
                        writeDatabase.endTransaction();
                    } catch (IllegalStateException e) {
                        KLog.e("updateTask", e.getMessage());
                    }
                }
            }
            return 0;
        }
    }

    /**
     * Writes the progress and the total size along with the choice text, using the same status-4
     * rule as the destination overload.
     */
    public int updateTaskMode(String deviceSn, String taskUniqueId, int taskId, int taskStatus,
                              float progress, long totalSize, int choiceTag) {
        String[] args = new String[]{taskUniqueId, deviceSn};
        synchronized (HSInternalTaskDao.this) {
            ContentValues values = new ContentValues();
            values.put("task_id", taskId);
            values.put("task_status", taskStatus);
            // The progress is stored as a float, while queryAllTasks reads this column back with
            // getLong.
            values.put("taskProgress", progress);
            values.put("taskTotalSize", totalSize);

            if (taskStatus == 4) {
                values.put("task_choice_operate", changeDeviceOperateMode(choiceTag));
            } else {
                values.put("task_choice_operate", changeOperateMode(choiceTag));
            }
            try {
                writeDatabase.beginTransaction();
                int update = writeDatabase.update("task_table", values,
                        "task_unique_id=?" + "and taskDeviceSn=?", args);
                writeDatabase.setTransactionSuccessful();
                return update;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Log.e("jwf", "updateById:ex " + e.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (null != writeDatabase && writeDatabase.inTransaction()) {
                    try {
                        writeDatabase.endTransaction();
                    } catch (IllegalStateException e) {
                        KLog.e("updateTask", e.getMessage());
                    }
                }
            }
            return 0;
        }
    }

    /**
     * 更新任务进度
     *
     * @param deviceSn
     * @param taskUniqueId
     * @param taskId
     * @param taskStatus
     * @param progress
     * @param totalSize
     * @return
     */
    public int updateTask(String deviceSn, String taskUniqueId, int taskId, int taskStatus,
                          float progress, long totalSize) {
        // Works like updateTaskMode but leaves task_choice_operate unchanged.
        String[] args = new String[]{taskUniqueId, deviceSn};
        synchronized (HSInternalTaskDao.this) {
            ContentValues values = new ContentValues();
            values.put("task_id", taskId);
            values.put("task_status", taskStatus);
            values.put("taskProgress", progress);
            values.put("taskTotalSize", totalSize);
            try {
                writeDatabase.beginTransaction();
                int update = writeDatabase.update("task_table", values,
                        "task_unique_id=?" + "and taskDeviceSn=?", args);
                writeDatabase.setTransactionSuccessful();
                return update;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Log.e("jwf", "updateById:ex " + e.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (null != writeDatabase && writeDatabase.inTransaction()) {
                    try {
                        writeDatabase.endTransaction();
                    } catch (IllegalStateException e) {
                        KLog.e("updateTask", e.getMessage());
                    }
                }
            }
            return 0;
        }
    }

    /**
     * Updates only progress and completed size. It returns nothing, so callers cannot learn
     * whether any row matched.
     */
    public void updateTask(String deviceSn, String taskUniqueId, int progress, long completeSize) {
        String[] args = new String[]{taskUniqueId, deviceSn};
        synchronized (HSInternalTaskDao.this) {
            ContentValues values = new ContentValues();
            values.put("taskProgress", progress);
            values.put("taskCompleteSize", completeSize);
            try {
                writeDatabase.beginTransaction();
                // The row count from update is discarded here.
                writeDatabase.update("task_table", values, "task_unique_id=?" + "and taskDeviceSn=?", args);
                writeDatabase.setTransactionSuccessful();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (null != writeDatabase && writeDatabase.inTransaction()) {
                    try {
                        writeDatabase.endTransaction();
                    } catch (IllegalStateException e) {
                        KLog.e("updateTask", e.getMessage());
                    }
                }
            }
        }
    }


    /**
     * Matches on the unique id alone, so a task with that id is removed for every device serial,
     * not just one.
     */
    public void delete(String uniqueId) {
        synchronized (HSInternalTaskDao.this) {
            try {
                writeDatabase.beginTransaction();
                // A missing id deletes zero rows without throwing, and the transaction still
                // commits.
                writeDatabase.delete("task_table", "task_unique_id=?", new String[]{uniqueId});
                KLog.d("jwfdelete", "delete: " + uniqueId);
                writeDatabase.setTransactionSuccessful();
            } catch (Exception ex) {
                KLog.e("jwf", "delete: " + ex.toString());
            } finally {
                if (null != writeDatabase && writeDatabase.inTransaction()) {
                    try {
                        writeDatabase.endTransaction();
                    } catch (IllegalStateException e) {
                        KLog.e("delete", e.getMessage());
                    }
                }
            }
        }
    }


    /**
     * Filters on the taskDevice column, not taskDeviceSn, so it removes every task stored under
     * that device value.
     */
    public void deleteDevice(String device) {
        synchronized (HSInternalTaskDao.this) {
            try {
                writeDatabase.beginTransaction();
                writeDatabase.delete("task_table", "taskDevice=?", new String[]{device});
                Log.d("jwfdelete", "delete: " + device);
                writeDatabase.setTransactionSuccessful();
            } catch (Exception ex) {
                Log.e("jwf", "delete: " + ex.toString());
            } finally {
                if (null != writeDatabase && writeDatabase.inTransaction()) {
                    try {
                        writeDatabase.endTransaction();
                    } catch (IllegalStateException e) {
                        KLog.e("deleteDevice", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Deletes every listed task inside one transaction, so an exception partway through rolls back
     * the deletes already made in this call.
     */
    public void deleteList(List<HSInternalTaskInfo> infoList) {
        synchronized (HSInternalTaskDao.this) {
            try {
                // Each entry is matched by unique id alone, as in delete.
                writeDatabase.beginTransaction();
                for (int i = 0; i < infoList.size(); i++) {
                    writeDatabase.delete("task_table", "task_unique_id=?", new String[]{infoList.get(i).getTaskUniqueId()});
                }
                writeDatabase.setTransactionSuccessful();
                KLog.d("jwfdelete", "deletelist: " + infoList.size());
            } catch (Exception ex) {
                KLog.e("jwf", "delete: " + ex.toString());
            } finally {
                if (null != writeDatabase && writeDatabase.inTransaction()) {
                    try {
                        writeDatabase.endTransaction();
                    } catch (IllegalStateException e) {
                        KLog.e("deleteDevice", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Empties task_table for all devices at once; the table itself stays.
     */
    public void deleteAll() {
        synchronized (HSInternalTaskDao.this) {
            try {
                writeDatabase.beginTransaction();
                // Passing a null where clause with null arguments deletes every row.
                writeDatabase.delete("task_table", null, null);
                KLog.d("jwfdelete", "deleteall: ");
                writeDatabase.setTransactionSuccessful();
            } catch (Exception ex) {
                KLog.e("jwf", "delete: " + ex.toString());
            } finally {
                if (null != writeDatabase && writeDatabase.inTransaction()) {
                    try {
                        writeDatabase.endTransaction();
                    } catch (IllegalStateException e) {
                        KLog.e("deleteAll", e.getMessage());
                    }
                }
            }
        }
    }


    /**
     * 冲突的选择处理
     *
     * @return
     */
    public static String changeDeviceOperateMode(int choiceTag) {

        // Tags 0, 1 and 2 map to the three device choice texts, and any other tag leaves choice
        // empty. The empty text is then stored as is by the update methods.
        String choice = "";
        switch (choiceTag) {
            case 0:
                //操作两个
                choice = "device operate both";
                break;
            case 1:
                //替换
                choice = "device operate replace";
                break;
            case 2:
                //跳过
                choice = "device operate jump";
                break;
            default:

                break;
        }

        return choice;

    }

    /**
     * Same mapping as changeDeviceOperateMode but without the device prefix. It is used by every
     * update that writes a choice, except when the status is 4.
     */
    public static String changeOperateMode(int choiceTag) {

        String choice = "";
        switch (choiceTag) {
            case 0:
                //操作两个
                choice = "operate both";
                break;
            case 1:
                //替换
                choice = "operate replace";
                break;
            case 2:
                //跳过
                choice = "operate jump";
                break;
            // A tag outside 0 to 2 falls through here and returns the initial empty text.
            default:
                break;
        }

        return choice;

    }
}
