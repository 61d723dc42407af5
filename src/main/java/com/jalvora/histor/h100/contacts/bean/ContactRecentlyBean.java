package com.jalvora.histor.h100.contacts.bean;

import com.google.gson.annotations.SerializedName;

/**
 * cl_get_latest_info 的回复：某个通讯录最近一次备份的记录
 */
public class ContactRecentlyBean {
    private int code;
    @SerializedName("cl_backup_count")
    private String clBackupCount;
    @SerializedName("cl_path")
    private String clPath;
    private String index;

    public int getCode() {
        return code;
    }

    public String getClBackupCount() {
        return clBackupCount;
    }

    public String getClPath() {
        return clPath;
    }

    public String getIndex() {
        return index;
    }
}
