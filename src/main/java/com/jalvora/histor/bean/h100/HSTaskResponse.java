/*
 * One TaskStatusBean per submitted task. atid and mode mirror the request item's fields, which
 * lets each result be paired with what was sent, and code, taskId and taskStatus give the outcome.
 */
package com.jalvora.histor.bean.h100;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * add_multi_task 的回复：每个任务的受理结果
 */
public class HSTaskResponse {
    @SerializedName("task_status")
    private List<TaskStatusBean> taskStatus;

    public List<TaskStatusBean> getTaskStatus() {
        return taskStatus;
    }

    public static class TaskStatusBean {
        private int code;
        private String atid;
        @SerializedName("task_id")
        private int taskId;
        @SerializedName("task_status")
        private int taskStatus;
        private int mode;

        public int getCode() {
            return code;
        }

        public String getAtid() {
            return atid;
        }

        public int getTaskId() {
            return taskId;
        }

        public int getTaskStatus() {
            return taskStatus;
        }

        public int getMode() {
            return mode;
        }
    }
}
