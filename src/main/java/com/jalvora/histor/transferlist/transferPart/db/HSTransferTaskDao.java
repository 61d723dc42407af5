/*
 * Stores transfer tasks as rows of the transfer_list table and maps them to and from TransferInfo
 * objects through one shared instance. getInstance opens a read handle and a write handle once.
 * After that, every insert, update and delete runs on the write handle and every query runs on the
 * read handle, each inside its own transaction. Updates and single deletes find rows by
 * task_unique_id. A task's folder list is kept in one text column, joined with "@@@" by
 * getFolderListString and split again when rows are read. Most methods take the instance lock
 * first; queryTaskByTaskID and queryTaskTotalLength do not.
 */
package com.jalvora.histor.transferlist.transferPart.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvora.histor.db.HSDBHelper;
import com.jalvora.histor.filesmodel.HSApplication;
import com.jalvora.histor.transferlist.transfer.TransferInfo;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Instance methods that synchronize on this single object run one at a time, while the database
 * handles themselves are static and shared by every caller.
 */
public class HSTransferTaskDao {


    /**
     * Volatile so that, under the double-checked locking in getInstance, a thread that sees a
     * non-null value also sees a fully constructed instance.
     */
    private static volatile HSTransferTaskDao mInstance;
    /**
     * Created once; a non-null helper is what getInstance and the constructor check to know that
     * both handles have already been opened.
     */
    private static HSDBHelper mDBHelper;
    /**
     * Read handle used by all query methods; openReader can replace it at any time.
     */
    private static SQLiteDatabase readDatabase;
    /**
     * Write handle used by every insert, update and delete; openWriter can replace it at any time.
     */
    private static SQLiteDatabase writeDatabase;

    /**
     * Opens both database handles if the helper is still missing, then lazily creates the single
     * instance, with a double check under the class lock.
     */
    public static HSTransferTaskDao getInstance() {
        if (mInstance == null) {
            synchronized (HSTransferTaskDao.class) {
                // The helper check sits inside the class lock so only one thread creates the
                // helper and opens the handles; the constructor then finds the helper set and
                // skips its own copy of this block.
                if (mDBHelper == null) {
                    mDBHelper = new HSDBHelper();
                    openReader();
                    openWriter();
                }
                if (mInstance == null) {
                    mInstance = new HSTransferTaskDao();
                }
            }
        }
        return mInstance;
    }

    /**
     * Through getInstance the helper is always set before this runs, so this block only takes
     * effect if the helper is somehow still null at construction.
     */
    private HSTransferTaskDao() {
        if (mDBHelper == null) {
            mDBHelper = new HSDBHelper();
            openReader();
            openWriter();
        }
    }


    /**
     * Needs mDBHelper to be set already; called before getInstance has created it, this throws a
     * NullPointerException.
     */
    public static void openReader() {
        readDatabase = mDBHelper.getReadableDatabase();
    }

    /**
     * Same precondition as openReader: the helper must exist before the writable handle can be
     * fetched.
     */
    public static void openWriter() {
        writeDatabase = mDBHelper.getWritableDatabase();
    }


    private void closeDatabase(SQLiteDatabase database, Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (database != null && database.isOpen()) {
            database.close();
        }

    }
    /**
     * Writes one task straight from HSTransferInfo's getters, in a transaction under the instance
     * lock. Unlike insertAll, it sets no task_device_sn, task_current_path, pause position, file
     * type, upload type, album or doc-cache values, so these are left out of the row.
     */
    public void insertSingle(HSTransferInfo hsTransferThread) {
        synchronized (this) {

                try {


                    writeDatabase.beginTransaction();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("task_unique_id", (hsTransferThread.getTaskUniqueId()));
                    contentValues.put("task_id", hsTransferThread.getTaskId());
                    contentValues.put("task_status", hsTransferThread.getTaskStatus());
                    contentValues.put("task_file_name", hsTransferThread.getTaskFileName());
                    contentValues.put("task_file_extra_name", hsTransferThread.getTaskFileExtraName());
                    contentValues.put("task_file_size", hsTransferThread.getTaskFileSize());
                    contentValues.put("task_file_source", hsTransferThread.getTaskFileSource());
                    contentValues.put("task_file_destination", hsTransferThread.getTaskFileDestination());
                    contentValues.put("task_from", hsTransferThread.getTaskFrom());
                    contentValues.put("task_to", hsTransferThread.getTaskTo());
                    contentValues.put("task_finish_time", hsTransferThread.getTaskFinishTime());
                    contentValues.put("task_modify_date", hsTransferThread.getModifyDate());
                    String folderItemList = getFolderListString(hsTransferThread.getFolderList());
                    contentValues.put("task_folder_item_list", folderItemList);

                    // insert reports a failed row through its return value rather than by
                    // throwing, so the transaction below is still marked successful in that case.
                    writeDatabase.insert("transfer_list", null, contentValues);
                    KLog.e("taskdb_a","insert: "+hsTransferThread.getTaskId());
                    writeDatabase.setTransactionSuccessful();
                } catch (Exception e) {
                    KLog.e("taskdb_a","insert: "+e.toString());
                } finally {
                    // Runs on every path; if setTransactionSuccessful was not reached, ending the
                    // transaction rolls the insert back.
                    writeDatabase.endTransaction();
                }

        }
    }


    /**
     * Inserts a whole list in a single transaction. The current device SN is read once, before the
     * lock, and stamped on every row, which is what lets queryAllTasksByDeviceSN and
     * deleteTaskByDeviceSN find these rows later. An empty list commits an empty transaction.
     */
    public void insertAll(List<TransferInfo> transferInfos) {
        //加入sn标识
        String deviceSN = (String) SharedPreferencesUtil.getPersistentData(HSApplication.getInstance().getApplicationContext(), "currentSN", "");

        synchronized (this) {
                try {

                    writeDatabase.beginTransaction();
                    // If anything in the loop throws, setTransactionSuccessful is skipped and the
                    // finally block rolls back the whole batch. For example, with three infos
                    // where the second is null, the NullPointerException means none of the three
                    // rows is stored.
                    for (int i = 0; i < transferInfos.size(); i++) {
                        TransferInfo info = transferInfos.get(i);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("task_unique_id", (info.getTaskUniqueId()));
                        contentValues.put("task_id", info.getId());
                        contentValues.put("task_status", info.getState());
                        contentValues.put("task_file_name", info.getFileName());
                        contentValues.put("task_file_extra_name", info.getFileExtraName());
                        contentValues.put("task_file_size", info.getTotalLength());
                        contentValues.put("task_file_source", info.getFileSource());
                        contentValues.put("task_file_destination", info.getTargetPath());
                        contentValues.put("task_from", info.getFromDev());
                        contentValues.put("task_to", info.getToDev());
                        contentValues.put("task_current_path", info.getTargetFolder());
                        contentValues.put("task_finish_time", info.getFinishTime());
                        contentValues.put("task_modify_date", info.getModifyDate());
                        contentValues.put("task_pause_position", info.getPausePosition());
                        contentValues.put("task_file_type", info.getFileType());
                        contentValues.put("task_upload_type", info.getFileUploadType());
                        contentValues.put("task_album_id", info.getAlbumId());
                        contentValues.put("task_album_name", info.getAlbumName());
                        // task_doc_cache is written here but not read back by any query in this
                        // class.
                        contentValues.put("task_doc_cache", info.isDocCache());
                        contentValues.put("task_device_sn", deviceSN);
                        String folderItemList = getFolderListString(info.getFolderList());
                        contentValues.put("task_folder_item_list", folderItemList);
                        writeDatabase.insert("transfer_list", null, contentValues);
                        KLog.e("taskdb_b", "insertall:TaskId "+info.getTaskUniqueId()+"   Name:  "+info.getFileName()+" sn:"+deviceSN);
                    }
                    writeDatabase.setTransactionSuccessful();
                } catch (Exception e) {
                    KLog.e("taskdb_a","insertall: "+e.toString());
                } finally {
                    writeDatabase.endTransaction();
                }

        }
    }


    /**
     * Reads every row of the table into new HSTransferInfo objects and returns them in cursor
     * order. When there are no rows, it returns an empty list, never null.
     */
    public List<TransferInfo> queryAllTasks() {
        List<TransferInfo> datas = new ArrayList<>();
        Cursor cursor = null;
        synchronized (this) {
            // Polls every 10 ms while the read handle is locked by any thread, this one included.
            // Only the else branch breaks out, so the method blocks for as long as that lock is
            // held. An interrupt is printed and polling simply continues.
            while (true) {
                if (readDatabase.isDbLockedByOtherThreads() || readDatabase.isDbLockedByCurrentThread()) {
                    KLog.e("HSBackDao", "insert === db is locked by other or current threads!");
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {

                        readDatabase.beginTransaction();

                        cursor = readDatabase.query("transfer_list", null, null, null, null, null, null);
                        // Status and size are read as strings and parsed. A null or non-numeric
                        // value throws NumberFormatException, which is caught below, so the scan
                        // stops and the rows mapped so far are returned. With five rows and a null
                        // status in the third, for example, the list holds two tasks.
                        while (!cursor.isClosed() && cursor.moveToNext()) {
                            TransferInfo info = new HSTransferInfo();
                            info.setTaskUniqueId(cursor.getString(cursor.getColumnIndex("task_unique_id")));
                            info.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                            info.setState(Integer.parseInt(cursor.getString(cursor.getColumnIndex("task_status"))));
                            info.setFileName(cursor.getString(cursor.getColumnIndex("task_file_name")));
                            info.setFileExtraName(cursor.getString(cursor.getColumnIndex("task_file_extra_name")));
                            info.setTotalLength(Long.parseLong(cursor.getString(cursor.getColumnIndex("task_file_size"))));
                            info.setFileSource(cursor.getString(cursor.getColumnIndex("task_file_source")));
                            info.setTargetPath(cursor.getString(cursor.getColumnIndex("task_file_destination")));
                            info.setFromDev(cursor.getString(cursor.getColumnIndex("task_from")));
                            info.setToDev(cursor.getString(cursor.getColumnIndex("task_to")));
                            info.setTargetFolder(cursor.getString(cursor.getColumnIndex("task_current_path")));
                            info.setModifyDate(cursor.getString(cursor.getColumnIndex("task_modify_date")));
                            info.setFinishTime(cursor.getString(cursor.getColumnIndex("task_finish_time")));
                            // task_finish_length is written as text by updateProcess and read back
                            // here as a long.
                            info.setTransferLength(cursor.getLong(cursor.getColumnIndex("task_finish_length")));
                            info.setPausePosition(cursor.getString(cursor.getColumnIndex("task_pause_position")));
                            info.setFileType(cursor.getString(cursor.getColumnIndex("task_file_type")));
                            info.setAlbumId(cursor.getString(cursor.getColumnIndex("task_album_id")));
                            info.setAlbumName(cursor.getString(cursor.getColumnIndex("task_album_name")));
                            info.setFileUploadType(cursor.getString(cursor.getColumnIndex("task_upload_type")));
                            // The join in getFolderListString leaves a trailing "@@@";
                            // String.split drops trailing empty strings, so "a@@@b@@@" splits to
                            // [a, b].
                            String folders = cursor.getString(cursor.getColumnIndex("task_folder_item_list"));
                            List<String> folderList = new ArrayList<>();
                            if (folders != null && !folders.equals("")) {
                                // Arrays.asList gives a fixed-size list, so callers cannot add to
                                // or remove from a non-empty folder list, while the empty case
                                // keeps a modifiable ArrayList.
                                folderList = Arrays.asList(folders.split("@@@"));
                            }
                            info.setFolderList(folderList);
                            datas.add(info);
                        }
                        readDatabase.setTransactionSuccessful();
                    } catch (Exception e) {
                        KLog.e("taskdb_a","queryAll: "+e.toString());
                    } finally {
                        // The inTransaction check keeps endTransaction from being called when
                        // beginTransaction itself threw.
                        if (readDatabase != null && readDatabase.inTransaction()) {
                            readDatabase.endTransaction();
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // Leaves the polling loop after one read attempt, whether the attempt
                    // succeeded or ended in the catch.
                    break;
                }
            }
        }

        return datas;
    }

    /**
     * Unlike the list queries, this takes no instance lock and does not wait on the database lock.
     * It always returns an object, never null. With no match that object is a fresh empty
     * HSTransferInfo. With several rows sharing the id, each row overwrites the fields, so the
     * last row wins. After an exception the object can be half filled.
     */
    public TransferInfo queryTaskByTaskID(String taskId) {
        TransferInfo info = new HSTransferInfo();
        Cursor cursor = null;
        try {

            readDatabase.beginTransaction();
            cursor = readDatabase.query("transfer_list", null,
                     "task_unique_id=?", new String[]{taskId},
                    null, null, null);
            while (!cursor.isClosed() && cursor.moveToNext()) {
                info.setTaskUniqueId(cursor.getString(cursor.getColumnIndex("task_unique_id")));
                info.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                info.setState(Integer.parseInt(cursor.getString(cursor.getColumnIndex("task_status"))));
                info.setFileName(cursor.getString(cursor.getColumnIndex("task_file_name")));
                info.setFileExtraName(cursor.getString(cursor.getColumnIndex("task_file_extra_name")));
                info.setTotalLength(Long.parseLong(cursor.getString(cursor.getColumnIndex("task_file_size"))));
                info.setFileSource(cursor.getString(cursor.getColumnIndex("task_file_source")));
                info.setTargetPath(cursor.getString(cursor.getColumnIndex("task_file_destination")));
                info.setFromDev(cursor.getString(cursor.getColumnIndex("task_from")));
                info.setToDev(cursor.getString(cursor.getColumnIndex("task_to")));
                info.setTargetFolder(cursor.getString(cursor.getColumnIndex("task_current_path")));
                info.setModifyDate(cursor.getString(cursor.getColumnIndex("task_modify_date")));
                info.setFinishTime(cursor.getString(cursor.getColumnIndex("task_finish_time")));
                info.setTransferLength(cursor.getLong(cursor.getColumnIndex("task_finish_length")));
                info.setPausePosition(cursor.getString(cursor.getColumnIndex("task_pause_position")));
                info.setFileType(cursor.getString(cursor.getColumnIndex("task_file_type")));
                info.setAlbumId(cursor.getString(cursor.getColumnIndex("task_album_id")));
                info.setAlbumName(cursor.getString(cursor.getColumnIndex("task_album_name")));
                info.setFileUploadType(cursor.getString(cursor.getColumnIndex("task_upload_type")));
                // Unlike queryAllTasks, this also fills the device SN of the task.
                info.setTaskSn(cursor.getString(cursor.getColumnIndex("task_device_sn")));
                String folders = cursor.getString(cursor.getColumnIndex("task_folder_item_list"));
                List<String> folderList = new ArrayList<>();
                if (folders != null && !folders.equals("")) {
                    folderList = Arrays.asList(folders.split("@@@"));
                }
                info.setFolderList(folderList);
            }
            readDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            KLog.e("taskdb_a","queryAll: "+e.toString());
        } finally {
            if (readDatabase != null && readDatabase.inTransaction()) {
                readDatabase.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * 根据sn查询所有任务
     * @param deviceSN
     */
    public List<TransferInfo> queryAllTasksByDeviceSN(String deviceSN){
        // Uses the same polling, transaction and mapping as queryAllTasks, but only for rows whose
        // task_device_sn equals the argument, as stamped by insertAll. It also fills the SN and
        // the error tag.
        List<TransferInfo> datas = new ArrayList<>();
        Cursor cursor = null;
        synchronized (this) {
            while (true) {
                if (readDatabase.isDbLockedByOtherThreads() || readDatabase.isDbLockedByCurrentThread()) {
                    KLog.e("HSBackDao", "insert === db is locked by other or current threads!");
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {

                        readDatabase.beginTransaction();

                        cursor = readDatabase.query("transfer_list", null, "task_device_sn=?", new String[]{deviceSN}, null, null, null);
                        while (!cursor.isClosed() && cursor.moveToNext()) {
                            TransferInfo info = new HSTransferInfo();
                            info.setTaskUniqueId(cursor.getString(cursor.getColumnIndex("task_unique_id")));
                            info.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                            info.setState(Integer.parseInt(cursor.getString(cursor.getColumnIndex("task_status"))));
                            info.setFileName(cursor.getString(cursor.getColumnIndex("task_file_name")));
                            // A row whose task_file_extra_name is null is skipped. The half-filled
                            // info is dropped and not added to the list, so such tasks never
                            // appear in this result.
                            if (cursor.getString(cursor.getColumnIndex("task_file_extra_name")) == null)
                                continue;
                            info.setFileExtraName(cursor.getString(cursor.getColumnIndex("task_file_extra_name")));
                            info.setTotalLength(Long.parseLong(cursor.getString(cursor.getColumnIndex("task_file_size"))));
                            info.setFileSource(cursor.getString(cursor.getColumnIndex("task_file_source")));
                            info.setTargetPath(cursor.getString(cursor.getColumnIndex("task_file_destination")));
                            info.setFromDev(cursor.getString(cursor.getColumnIndex("task_from")));
                            info.setToDev(cursor.getString(cursor.getColumnIndex("task_to")));
                            info.setTargetFolder(cursor.getString(cursor.getColumnIndex("task_current_path")));
                            info.setModifyDate(cursor.getString(cursor.getColumnIndex("task_modify_date")));
                            info.setFinishTime(cursor.getString(cursor.getColumnIndex("task_finish_time")));
                            info.setTransferLength(cursor.getLong(cursor.getColumnIndex("task_finish_length")));
                            info.setPausePosition(cursor.getString(cursor.getColumnIndex("task_pause_position")));
                            info.setFileType(cursor.getString(cursor.getColumnIndex("task_file_type")));
                            info.setAlbumId(cursor.getString(cursor.getColumnIndex("task_album_id")));
                            info.setAlbumName(cursor.getString(cursor.getColumnIndex("task_album_name")));
                            info.setFileUploadType(cursor.getString(cursor.getColumnIndex("task_upload_type")));
                            info.setTaskSn(cursor.getString(cursor.getColumnIndex("task_device_sn")));
                            // The error tag is the value stored by updateTaskErrorTag.
                            info.setErrorTag(cursor.getInt(cursor.getColumnIndex("task_error_tag")));
                            String folders = cursor.getString(cursor.getColumnIndex("task_folder_item_list"));
                            List<String> folderList = new ArrayList<>();
                            if (folders != null && !folders.equals("")) {
                                folderList = Arrays.asList(folders.split("@@@"));
                            }
                            info.setFolderList(folderList);
                            datas.add(info);
                        }
                        readDatabase.setTransactionSuccessful();
                    } catch (Exception e) {
                        KLog.e("taskdb_a","queryAll: "+e.toString());
                    } finally {
                        if (readDatabase != null && readDatabase.inTransaction()) {
                            readDatabase.endTransaction();
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    break;
                }
            }
        }
        return datas;
    }


    /**
     * 更新文件信息
     *
     * @param taskId
     */
    public void updateFolderList(String taskId, List<String> folderList) {
        // Replaces the stored folder list of the matching task, joined the same way as on insert.
        // Zero matching rows is not reported, and exceptions are only printed.
        ContentValues contentValues = new ContentValues();
        String folderItemList = getFolderListString(folderList);
        contentValues.put("task_folder_item_list", folderItemList);
        String whereClause = "task_unique_id=?";
        String[] whereArgs = new String[]{taskId};
        synchronized (this) {
            try {

                writeDatabase.beginTransaction();
                writeDatabase.update("transfer_list", contentValues, whereClause, whereArgs);
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                writeDatabase.endTransaction();
            }
        }
    }

    private static String getFolderListString(List<String> folderList) {
        StringBuilder folderItemList = new StringBuilder();
        if (folderList != null && folderList.size() > 0) {
            for (String folder : folderList) {
                folderItemList.append(folder).append("@@@");
            }
            folderItemList.substring(0, folderItemList.length() - 3);
        }
        return folderItemList.toString();
    }

    /**
     * @param taskId
     * @param finishLength
     * @return 0 means update fail.
     */
    public int updateProcess(String taskId, long finishLength) {
        // Stores the transferred byte count as text in task_finish_length. It returns the number
        // of rows matched by task_unique_id, so an unknown id also yields 0, not only a thrown
        // exception.
        String whereClause = "task_unique_id=?";
        String[] whereArgs = new String[]{taskId};
        synchronized (this) {
            ContentValues values = new ContentValues();
            values.put("task_finish_length", finishLength+"");
            try {
                writeDatabase.beginTransaction();
                int count = writeDatabase.update("transfer_list", values, whereClause, whereArgs);
                writeDatabase.setTransactionSuccessful();
                // The finally block still runs after this return, ending a transaction already
                // marked successful, so the update is committed before the count reaches the
                // caller.
                return count;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            } finally {
                writeDatabase.endTransaction();
            }
        }
    }


    /**
     * Deletes the tasks of the given album id whose status text is not "4"; rows with status 4 are
     * kept. Because of id + "", a null id matches only rows whose album id is the text "null".
     */
    public void deleteAllBabyTaskByID(String id) {
        synchronized (this) {
            try {

                writeDatabase.beginTransaction();
                writeDatabase.delete("transfer_list", "task_album_id=? and task_status!=?", new String[]{id + "", "4"});
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("taskdb_c", "delete: " +e.toString());
            } finally {
                writeDatabase.endTransaction();
            }
        }

    }

    /**
     * Removes every row stamped with this SN, which covers rows made by insertAll for that device.
     */
    public void deleteTaskByDeviceSN(String deviceSN){
        synchronized (this) {
            try {

                writeDatabase.beginTransaction();
                writeDatabase.delete("transfer_list", "task_device_sn=?" , new String[]{deviceSN});
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("taskdb_c", "delete: " +e.toString());
            } finally {
                writeDatabase.endTransaction();
            }
        }
    }



    /**
     * 更新文件信息
     *
     * @param taskId
     */
    public int updateTask(String taskId, int status) {
        // Sets the status and stamps task_finish_time with the current epoch milliseconds as text,
        // whatever the new status is. It returns the number of rows changed, and 0 when nothing
        // matched or an exception was printed.
        ContentValues contentValues = new ContentValues();
        contentValues.put("task_status", status);
        contentValues.put("task_finish_time", String.valueOf(System.currentTimeMillis()));
        String whereClause = "task_unique_id=?";
        String[] whereArgs = new String[]{taskId};
        synchronized (this) {
            try {

                writeDatabase.beginTransaction();
                int update = writeDatabase.update("transfer_list", contentValues, whereClause, whereArgs);
                writeDatabase.setTransactionSuccessful();
                return update;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The inTransaction guard avoids calling endTransaction when beginTransaction
                // itself threw.
                if (writeDatabase != null && writeDatabase.inTransaction()) {
                    writeDatabase.endTransaction();
                }
            }
        }
        return 0;
    }

    //更新任务失败标记
    public int updateTaskErrorTag(String taskId, int status, int value) {
        // Same as updateTask with a status, plus task_error_tag, which queryAllTasksByDeviceSN
        // reads back through setErrorTag.
        ContentValues contentValues = new ContentValues();
        contentValues.put("task_status", status);
        contentValues.put("task_finish_time", String.valueOf(System.currentTimeMillis()));
        contentValues.put("task_error_tag", value);
        String whereClause = "task_unique_id=?";
        String[] whereArgs = new String[]{taskId};
        synchronized (this) {
            try {

                writeDatabase.beginTransaction();
                int update = writeDatabase.update("transfer_list", contentValues, whereClause, whereArgs);
                writeDatabase.setTransactionSuccessful();
                return update;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (writeDatabase != null && writeDatabase.inTransaction()) {
                    writeDatabase.endTransaction();
                }
            }
        }
        return 0;
    }

    //更新任务的目标Path
    public int updateTargetPathTask(String taskId, String targetPath) {
        // Changes only task_file_destination and leaves the finish time alone. Here
        // beginTransaction runs outside the try, so a failure to start the transaction reaches the
        // caller as an exception instead of a return of 0.
        ContentValues contentValues = new ContentValues();
        contentValues.put("task_file_destination", targetPath);
        String whereClause = "task_unique_id=?";
        String[] whereArgs = new String[]{taskId};
        synchronized (this) {
            writeDatabase.beginTransaction();
            try {
                int update = writeDatabase.update("transfer_list", contentValues, whereClause, whereArgs);
                writeDatabase.setTransactionSuccessful();
                return update;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (writeDatabase != null && writeDatabase.inTransaction()) {
                    writeDatabase.endTransaction();
                }
            }
        }
        return 0;
    }

    /**
     * 更新文件夹的 总长度
     * @param taskId
     * @param tottalLength
     */
    public int updateFolderTotalLength(String taskId, long tottalLength) {

        // Writes the total as a number. Readers get it with getString and Long.parseLong, so
        // 1048576 comes back as "1048576" and then as 1048576 again.
        ContentValues values = new ContentValues();
        values.put("task_file_size", tottalLength);
        String whereClause = "task_unique_id=?";
        String[] whereArgs = new String[]{taskId};
        synchronized (this) {
            try {

                writeDatabase.beginTransaction();
                int count = writeDatabase.update("transfer_list", values, whereClause, whereArgs);
                writeDatabase.setTransactionSuccessful();
                return count;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                writeDatabase.endTransaction();
            }
            // Reached only when the update threw; successful runs return the row count from inside
            // the try.
            return 0;
        }

    }

    /**
     * Like the two-argument updateTask, but also stores the pause position string, which the
     * readers hand back through setPausePosition.
     */
    public int updateTask(String taskId, int status, String position) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("task_status", status);
        contentValues.put("task_pause_position", position);
        contentValues.put("task_finish_time", String.valueOf(System.currentTimeMillis()));
        String whereClause = "task_unique_id=?";
        String[] whereArgs = new String[]{taskId};
        synchronized (this) {
            try {

                writeDatabase.beginTransaction();
                int update = writeDatabase.update("transfer_list", contentValues, whereClause, whereArgs);
                writeDatabase.setTransactionSuccessful();
                return update;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                writeDatabase.endTransaction();
            }
        }
        return 0;
    }



    /**
     * @param taskUniqueID 任务ID
     */
    public void delete(String taskUniqueID) {
        // Removes the row or rows with this unique id. With taskUniqueID + "", a null id matches
        // only the text "null". Failures are logged, and nothing tells the caller whether a row
        // was removed.
        synchronized (this) {
            try {
                writeDatabase.beginTransaction();
                writeDatabase.delete("transfer_list", "task_unique_id=?", new String[]{taskUniqueID + ""});
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.e("taskdb_b", "delete: " + e.toString());
            } finally {
                writeDatabase.endTransaction();
            }
        }
    }

    /**
     * Empties the whole table in one transaction; a failure is logged at info level and the
     * transaction is rolled back.
     */
    public void deleteAll() {
        synchronized (this) {
            try {

                writeDatabase.beginTransaction();
                writeDatabase.delete("transfer_list", null, null);
                writeDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                KLog.i("delete", e.toString());
            } finally {
                writeDatabase.endTransaction();
            }
        }
    }

    /**
     * Takes no instance lock. It returns the task_file_size of the first row with this unique id.
     * It returns 0 when no row matches, when the size is null or not a number (the
     * NumberFormatException is caught), or on any other exception.
     */
    public long queryTaskTotalLength(String id){
        Cursor cursor = null;
        long size = 0;
        try {

            readDatabase.beginTransaction();
            cursor = readDatabase.query("transfer_list", null, "task_unique_id=?", new String[]{id},
                    null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                size = Long.parseLong(cursor.getString(cursor.getColumnIndex("task_file_size")));
                // Returning here skips setTransactionSuccessful, but the finally block still ends
                // the read-only transaction and closes the cursor before the size reaches the
                // caller.
                return size;
            }
            readDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            return 0;
        } finally {
            if (readDatabase != null && readDatabase.inTransaction()) {
                readDatabase.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return size;
    }

}
