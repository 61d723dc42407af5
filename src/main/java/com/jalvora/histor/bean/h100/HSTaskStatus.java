/*
 * Status of one copy/move task. createTime and doneTime are in seconds, so multiply by 1000 before
 * passing them to millisecond APIs; for example, 60 becomes 60000. Despite its name, errMsg is an
 * int mapped from err_msg.
 */
package com.jalvora.histor.bean.h100;

import com.google.gson.annotations.SerializedName;

/**
 * get_task_status 的回复：单个复制/移动任务的状态，时间以秒计
 */
public class HSTaskStatus {
    @SerializedName("task_status")
    private int taskStatus;
    @SerializedName("done_time")
    private long doneTime;
    @SerializedName("task_id")
    private int taskId;
    @SerializedName("create_time")
    private long createTime;
    @SerializedName("total_size")
    private long totalSize;
    private String path;
    private int mode;
    @SerializedName("err_msg")
    private int errMsg;

    public int getTaskStatus() {
        return taskStatus;
    }

    public long getDoneTime() {
        return doneTime;
    }

    public int getTaskId() {
        return taskId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getPath() {
        return path;
    }

    public int getMode() {
        return mode;
    }

    public int getErrMsg() {
        return errMsg;
    }
}
