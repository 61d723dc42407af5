/*
 * Mutable entry for one file or folder in a device listing. A parser calls the setters one key at
 * a time, so any key missing from the reply leaves its default of 0, false or null. Size, times
 * and id are longs, so large values fit. isdir, file_attr, double_backup_status and dlna are raw
 * ints passed through unchanged.
 */
package com.jalvora.histor.bean.w100;

/**
 * 设备文件列表（get_list / search）中的一项，由解析器逐个字段填入
 */
public class HSListBean {
    private String name;
    private long ctime;
    private long mtime;
    /**
     * isdir is an int flag, not a boolean; its default 0 applies whenever the key is missing.
     */
    private int isdir;
    private long size;
    private int double_backup_status;
    private int file_attr;
    private boolean writeable;
    private long id;
    private String thumbs;
    private int dlna;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public long getMtime() {
        return mtime;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

    public int getIsdir() {
        return isdir;
    }

    public void setIsdir(int isdir) {
        this.isdir = isdir;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getDouble_backup_status() {
        return double_backup_status;
    }

    public void setDouble_backup_status(int double_backup_status) {
        this.double_backup_status = double_backup_status;
    }

    public int getFile_attr() {
        return file_attr;
    }

    public void setFile_attr(int file_attr) {
        this.file_attr = file_attr;
    }

    public boolean isWriteable() {
        return writeable;
    }

    public void setWriteable(boolean writeable) {
        this.writeable = writeable;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getThumbs() {
        return thumbs;
    }

    public void setThumbs(String thumbs) {
        this.thumbs = thumbs;
    }

    /**
     * The accessors are named getDLNA and setDLNA while the field is dlna. JavaBeans introspection
     * therefore sees a property named DLNA, not dlna, because a name starting with two capitals is
     * not lowercased.
     */
    public int getDLNA() {
        return dlna;
    }

    public void setDLNA(int dlna) {
        this.dlna = dlna;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
