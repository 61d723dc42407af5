/*
 * Mutable holder for one cached W100 folder entry: parent path, name, extra name, mtime, ctime, an
 * int isdir and a size. Values are filled through setters with no checks, and unset fields stay
 * null or 0.
 */
package com.jalvora.histor.w100.db;

/**
 * One cached W100 folder entry (a row of FileListHelper's table).
 */
public class FileListInfo {

    /**
     * id can be set but has no getter here, so callers can only write it.
     */
    private int id;
    private String parentPath;
    private String name;
    private String extraName;
    private long mtime;
    private long ctime;
    private int isdir;
    private long size;

    public void setId(int id) {
        this.id = id;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtraName() {
        return extraName;
    }

    public void setExtraName(String extraName) {
        this.extraName = extraName;
    }

    public long getMtime() {
        return mtime;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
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
}
