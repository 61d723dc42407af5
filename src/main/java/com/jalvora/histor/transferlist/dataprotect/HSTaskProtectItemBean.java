/*
 * Carries one entry of the backup task list as a serializable bean with a plain getter and setter
 * per field. compareTo orders entries by task_id alone, so sorting a list of them gives ascending
 * ids, and two entries with the same id but a different path or status compare as equal.
 */
package com.jalvora.histor.transferlist.dataprotect;

import java.io.Serializable;

/**
 * 数据保护（双备份）任务列表中的一项（get_pair_backup_task_list 的 list_cm），自然顺序按 task_id 排列
 */
public class HSTaskProtectItemBean implements Serializable, Comparable<HSTaskProtectItemBean> {
    private String action;
    private String path;
    private int task_id;
    private int task_status;
    private String user;
    private long done_time;
    private long complete_size;
    private long total_size;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public int getTask_status() {
        return task_status;
    }

    public void setTask_status(int task_status) {
        this.task_status = task_status;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public long getDone_time() {
        return done_time;
    }

    public void setDone_time(long done_time) {
        this.done_time = done_time;
    }

    public long getComplete_size() {
        return complete_size;
    }

    public void setComplete_size(long complete_size) {
        this.complete_size = complete_size;
    }

    public long getTotal_size() {
        return total_size;
    }

    public void setTotal_size(long total_size) {
        this.total_size = total_size;
    }

    @Override
    public int compareTo(HSTaskProtectItemBean other) {
        // Compares with < and == instead of subtracting, so ids near Integer.MIN_VALUE and
        // Integer.MAX_VALUE cannot overflow into the wrong sign. For example, task_id 3 against 7
        // gives -1, 7 against 3 gives 1, and 5 against 5 gives 0. A null other throws
        // NullPointerException.
        return task_id < other.task_id ? -1 : (task_id == other.task_id ? 0 : 1);
    }
}
