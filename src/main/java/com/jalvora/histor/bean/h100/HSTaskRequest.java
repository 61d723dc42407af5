/*
 * Request body for adding copy/move tasks. The caller builds TaskListBean items with setters and
 * sets the list on taskList, which Gson writes under task_list, while the inner fields keep their
 * own names as keys. Nothing here enforces the 10-task batch limit, so callers must split larger
 * batches themselves.
 */
package com.jalvora.histor.bean.h100;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * add_multi_task 的 JSON 请求体：一批复制/移动任务（每批最多 10 个）
 */
public class HSTaskRequest {
    @SerializedName("task_list")
    private List<TaskListBean> taskList;

    public List<TaskListBean> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<TaskListBean> taskList) {
        this.taskList = taskList;
    }

    public static class TaskListBean {
        /**
         * Only atid and mode can be read back, and the reply's TaskStatusBean carries the same two
         * fields.
         */
        private String atid;
        private String action;
        private int mode;
        private int type;
        private String from;
        private String to;

        public String getAtid() {
            return atid;
        }

        public void setAtid(String atid) {
            this.atid = atid;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setTo(String to) {
            this.to = to;
        }
    }
}
