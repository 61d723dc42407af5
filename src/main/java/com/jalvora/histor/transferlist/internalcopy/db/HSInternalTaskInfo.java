/*
 * Describes one internal copy or cut task as a TransferInfo subclass: its identifiers, file names,
 * source and destination, status, times, device, progress, sizes, speed and error code. The string
 * constants give the column and key names for reading and writing these values. TASK_DEVICE,
 * TASK_COMPLETE_SIZE, TASK_TOTAL_SIZE and TASK_PROGRESS are also the names HSInternalTaskHelper
 * adds to task_table. The int constants give the values stored in taskStatus, operateFlag and
 * errorTag.
 */
package com.jalvora.histor.transferlist.internalcopy.db;

import com.jalvora.histor.transferlist.transfer.TransferInfo;

public class HSInternalTaskInfo extends TransferInfo {
    /**
     * These operate strings are plain text values, so code that compares or stores them depends on
     * the exact wording, spaces included.
     */
    public static final String DEVICE_OPERATE_REPLACE = "device operate replace";
    public static final String DEVICE_OPERATE_JUMP = "device operate jump";
    public static final String DEVICE_OPERATE_BOTH = "device operate both";

    public static final String OPERATE_REPLACE = "operate replace";
    public static final String OPERATE_JUMP = "operate jump";
    public static final String OPERATE_BOTH = "operate both";

    public static final String TASK_CHOICE_OPERATE = "task_choice_operate";
    /**
     * Each value must match a column name exactly. HSInternalTaskHelper builds its ALTER
     * statements from TASK_DEVICE and the three size and progress constants. Renaming one of those
     * changes the column added on the next migration, while databases already migrated keep the
     * old name.
     */
    public static final String ID = "_id";
    public static final String TASK_ID = "task_id";
    public static final String TASK_STATUS = "task_status";
    public static final String TASK_FILE_NAME = "task_file_name";
    public static final String TASK_FILE_EXTRA_NAME = "task_file_extra_name";
    public static final String TASK_FILE_SIZE = "task_file_size";
    public static final String TASK_FILE_SOURCE = "task_file_source";
    public static final String TASK_FILE_DESTINATION = "task_file_destination";
    public static final String TASK_UNIQUE_ID = "task_unique_id";
    /**
     * task_table mixes snake_case and camelCase columns, such as task_file_name beside
     * taskInsertTime, so use these constants rather than guessing a name's style.
     */
    public static final String TASK_INSERT_TIME = "taskInsertTime";
    public static final String TASK_CREATE_TIME = "taskCreateTime";
    public static final String TASK_FINISH_TIME = "taskFinishTime";
    public static final String TASK_MODIFY_TIME = "taskModifyDate";
    public static final String TASK_DEVICE = "taskDevice";
    public static final String TASK_OPERATE_FLAG = "operateFlag";
    public static final String TASK_PROGRESS = "taskProgress";
    public static final String TASK_TOTAL_SIZE = "taskTotalSize";
    public static final String TASK_COMPLETE_SIZE = "taskCompleteSize";

    /**
     * 设备的SN号
     */
    public static final String TASK_DEVICE_SN = "taskDeviceSn";

    /**
     * Error codes are negated numbers. For example, 0x112 is 274, giving -274, and 0x111 is 273,
     * giving -273. TASK_ERROR_LOW_400 is -399, one above TASK_ERROR_400.
     */
    public static final int TASK_ERROR_0x112 = -274;
    public static final int TASK_ERROR_0x111 = -273;
    public static final int TASK_ERROR_LOW_400 = -399;
    public static final int TASK_ERROR_400 = -400;
    public static final int TASK_ERROR_401 = -401;
    public static final int TASK_ERROR_402 = -402;
    public static final int TASK_ERROR_403 = -403;
    public static final int TASK_ERROR_404 = -404;

    //=======================================================================================
    /**
     * 任务队列中的状态
     */
    public static final int WAITING = 3;//队列中的状态

    public static final int FILE_PREPARING = 8;//文件准备中

    /**
     * The status values are distinct integers from 0 to 9 that do not follow the task's life
     * order. WAITING is 3, FILE_PREPARING 8 and WATING_NETWORK 9, so a new status must take an
     * unused value.
     */
    public static final int PROCESSING = 0;//任务处理中状态

    public static final int CANCEL = 1;//任务取消中状态

    public static final int PAUSE = 2;//任务暂停中状态

    public static final int FINISH = 4;//任务完成状态

    public static final int ERROR = 5;//任务异常状态

    public static final int NO_RESPONSE = 6;//无响应状态

    public static final int THUMB_UPLOAD = 7;//缩略图上传



    /**
     * 任务操作:复制
     */
    public static final int COPY_OPERATE = 100;

    /**
     * 任务操作:剪切
     */
    public static final int CUT_OPERATE = 101;


    /**
     * 等待网络
     */
    public static final int WATING_NETWORK = 9;

    /**
     * Three identifiers are kept apart: the int id, the int taskId and the String taskUniqueId.
     * getId, setId and the unique-id accessors override TransferInfo, so code holding a
     * TransferInfo reaches these fields.
     */
    private int id;

    private int taskId;

    private String taskUniqueId;

    /**
     * Holds an operation code such as COPY_OPERATE (100) or CUT_OPERATE (101), alongside
     * taskStatus, which holds one of the status values above.
     */
    private int operateFlag;

    private String taskFileName;

    private String taskFileExtraName;

    private int taskStatus;

    /**
     * These are longs here, but task_table declares the matching columns VARCHAR. SQLite gives
     * VARCHAR columns TEXT affinity, so a number written there is stored as text.
     */
    private long taskFileSize;

    private String taskFileSource;

    private String taskFileDestination;

    private long taskInsertTime;

    private long taskCreateTime;

    private long taskFinishTime;

    private String taskDevice;

    private String taskDeviceSn;

    /**
     * Progress is a float, kept alongside the separate byte counts taskTotalSize and
     * taskCompleteSize. All three are stored in the VARCHAR columns added in version 3.
     */
    private float taskProgress;

    private long taskTotalSize;

    private long taskCompleteSize;

    private int taskType;
    /**
     * 错误码
     */
    private int errorTag;
    /**
     * 任务速度
     */
    private long taskSpeed;

    /**
     * Holds a value read through getChoiceTag. TASK_CHOICE_OPERATE names the key for it.
     */
    private String choiceTag;

    /**
     * Overrides TransferInfo, so code that holds only the base type reads this task's errorTag.
     */
    @Override
    public int getErrorTag() {
        return errorTag;
    }

    @Override
    public void setErrorTag(int errorTag) {
        this.errorTag = errorTag;
    }

    public int getOperateFlag() {
        return operateFlag;
    }

    public void setOperateFlag(int operateFlag) {
        this.operateFlag = operateFlag;
    }

    /**
     * The table statements create no speed column, so taskSpeed stays in memory only.
     */
    public long getTaskSpeed() {
        return taskSpeed;
    }

    public void setTaskSpeed(long taskSpeed) {
        this.taskSpeed = taskSpeed;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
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

    @Override
    public String getTaskUniqueId() {
        return taskUniqueId;
    }

    @Override
    public void setTaskUniqueId(String taskUniqueId) {
        this.taskUniqueId = taskUniqueId;
    }

    public long getTaskInsertTime() {
        return taskInsertTime;
    }

    public void setTaskInsertTime(long taskInsertTime) {
        this.taskInsertTime = taskInsertTime;
    }

    public long getTaskCreateTime() {
        return taskCreateTime;
    }

    public void setTaskCreateTime(long taskCreateTime) {
        this.taskCreateTime = taskCreateTime;
    }

    public long getTaskFinishTime() {
        return taskFinishTime;
    }

    public void setTaskFinishTime(long taskFinishTime) {
        this.taskFinishTime = taskFinishTime;
    }

    public String getTaskDevice() {
        return taskDevice;
    }

    public void setTaskDevice(String taskDevice) {
        this.taskDevice = taskDevice;
    }

    public float getTaskProgress() {
        return taskProgress;
    }

    public void setTaskProgress(float taskProgress) {
        this.taskProgress = taskProgress;
    }

    public long getTaskTotalSize() {
        return taskTotalSize;
    }

    public void setTaskTotalSize(long taskTotalSize) {
        this.taskTotalSize = taskTotalSize;
    }

    public long getTaskCompleteSize() {
        return taskCompleteSize;
    }

    public void setTaskCompleteSize(long taskCompleteSize) {
        this.taskCompleteSize = taskCompleteSize;
    }

    public String getTaskDeviceSn() {
        return taskDeviceSn;
    }

    public void setTaskDeviceSn(String taskDeviceSn) {
        this.taskDeviceSn = taskDeviceSn;
    }

    public String getChoiceTag() {
        return choiceTag;
    }

    public void setChoiceTag(String choiceTag) {
        this.choiceTag = choiceTag;
    }
}
