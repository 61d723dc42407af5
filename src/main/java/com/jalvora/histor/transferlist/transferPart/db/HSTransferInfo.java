/*
 * Holds the column names of the transfer task tables and the integer status codes stored in
 * task_status. The HSTransferInfo subtype adds its own task* fields to TransferInfo. The DAO uses
 * these constants as keys when building ContentValues and when looking up cursor columns, and
 * insertSingle reads the task* getters declared here.
 */
package com.jalvora.histor.transferlist.transferPart.db;

import com.jalvora.histor.transferlist.transfer.TransferInfo;

public class HSTransferInfo extends TransferInfo {
    /**
     * Each task's unique ID.
     */
    public static final String TASK_UNIQUE_ID = "task_unique_id";
    /**
     * insertSingle fills this column from getTaskId and insertAll fills it from getId.
     */
    public static final String TASK_ID = "task_id";
    public static final String TASK_STATUS = "task_status";
    public static final String TASK_FILE_NAME = "task_file_name";
    public static final String TASK_FILE_EXTRA_NAME = "task_file_extra_name";
    public static final String TASK_FILE_SIZE = "task_file_size";

    public static final String TASK_FILE_SOURCE = "task_file_source";
    public static final String TASK_FILE_DESTINATION = "task_file_destination";
    /**
     * From device
     */
    public static final String TASK_FROM = "task_from";
    public static final String TASK_TO = "task_to";
    /**
     * updateTask writes this column as the current time in milliseconds, stored as text.
     */
    public static final String TASK_FINISH_TIME="task_finish_time";

    /**
     * SQLite row id column; the queries copy it into setId.
     */
    public static final String ID = "_id";
    /**
     * Transfer task status constant.
     */
    public final static int PROCESSING = 0;
    public final static int CANCEL = 1;
    public final static int PAUSE = 2;
    public final static int WAITING = 3;
    public final static int FINISH = 4;
    public final static int ERROR = 5;
    public final static int NO_RESPONSE = 6;//发送的请求无响应

    public static final String TRANSFER_TASK = "transferTask";

    /**
     * Shadows the parent's value: the overrides below make getTaskUniqueId and setTaskUniqueId on
     * an HSTransferInfo use this field.
     */
    private String taskUniqueId;
    /**
     * Kept separately from TransferInfo's id, which is what the queries set.
     */
    private int taskId;
    /**
     * Kept separately from TransferInfo's state; only insertSingle reads it.
     */
    private int taskStatus;
    private String taskFileName;
    private String taskFileExtraName;
    /**
     * Written to task_file_size. The queries read that column back as text and parse it with
     * Long.parseLong.
     */
    private long taskFileSize;

    private String taskFileSource;
    private String taskFileDestination;
    private String taskFrom;
    private String taskTo;
    private String taskFinishTime;

    public String getTaskFinishTime() {
        return taskFinishTime;
    }

    public void setTaskFinishTime(String taskFinishTime) {
        this.taskFinishTime = taskFinishTime;
    }

    @Override
    public String getTaskUniqueId() {
        return taskUniqueId;
    }

    @Override
    public void setTaskUniqueId(String taskUniqueId) {
        this.taskUniqueId = taskUniqueId;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getTaskFileName() {
        return taskFileName;
    }

    public void setTaskFileName(String taskFileName) {
        this.taskFileName = taskFileName;
    }

    public String getTaskFileExtraName() {
        return taskFileExtraName;
    }

    public void setTaskFileExtraName(String taskFileExtraName) {
        this.taskFileExtraName = taskFileExtraName;
    }

    public long getTaskFileSize() {
        return taskFileSize;
    }

    public void setTaskFileSize(long taskFileSize) {
        this.taskFileSize = taskFileSize;
    }

    public String getTaskFileSource() {
        return taskFileSource;
    }

    public void setTaskFileSource(String taskFileSource) {
        this.taskFileSource = taskFileSource;
    }

    public String getTaskFileDestination() {
        return taskFileDestination;
    }

    public void setTaskFileDestination(String taskFileDestination) {
        this.taskFileDestination = taskFileDestination;
    }

    public String getTaskFrom() {
        return taskFrom;
    }

    public void setTaskFrom(String taskFrom) {
        this.taskFrom = taskFrom;
    }

    public String getTaskTo() {
        return taskTo;
    }

    public void setTaskTo(String taskTo) {
        this.taskTo = taskTo;
    }
}
