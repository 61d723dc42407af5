package com.jalvora.histor.h100.contacts.bean;

/**
 * 某个通讯录的一次备份记录（cl_get_backup_list 的回复中的一项）
 */
public class SyncRecord {
    private String index;
    private String cl_phone_name;
    private String cl_path;
    private String cl_backup_time;
    private String cl_backup_count;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getCl_phone_name() {
        return cl_phone_name;
    }

    public void setCl_phone_name(String cl_phone_name) {
        this.cl_phone_name = cl_phone_name;
    }

    public String getCl_path() {
        return cl_path;
    }

    public void setCl_path(String cl_path) {
        this.cl_path = cl_path;
    }

    public String getCl_backup_time() {
        return cl_backup_time;
    }

    public void setCl_backup_time(String cl_backup_time) {
        this.cl_backup_time = cl_backup_time;
    }

    public String getCl_backup_count() {
        return cl_backup_count;
    }

    public void setCl_backup_count(String cl_backup_count) {
        this.cl_backup_count = cl_backup_count;
    }
}
