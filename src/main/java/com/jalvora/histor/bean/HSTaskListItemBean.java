/*
 * Read-only apart from use, which is the one field with a setter. The class is Serializable so
 * items can be passed in a Bundle or Intent.
 */
package com.jalvora.histor.bean;

import java.io.Serializable;

/**
 * 设备备份任务列表中的一项（get_backup_task_list 的 list_cm）
 */
public class HSTaskListItemBean implements Serializable {
    private String action;
    private String from;
    private String to;
    private int task_id;
    private long use;
    /**
     * An int code whose values are not interpreted in this class; it is 0 when absent.
     */
    private int task_status;
    private long done_time;

    public String getAction() {
        return action;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public int getTask_id() {
        return task_id;
    }

    public long getUse() {
        return use;
    }

    public void setUse(long use) {
        this.use = use;
    }

    public int getTask_status() {
        return task_status;
    }

    public long getDone_time() {
        return done_time;
    }
}
