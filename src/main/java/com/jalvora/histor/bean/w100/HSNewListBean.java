/*
 * Mutable file entry that holds the full path instead of a separate name, plus three timestamps:
 * ctime, mtime and stime. Times and size are longs and isdir is an int flag. Missing keys leave 0
 * or null, because every field is set individually.
 */
package com.jalvora.histor.bean.w100;

/**
 * W100 文件列表中的一项，由解析器逐个字段填入
 */
public class HSNewListBean {
    private String path;
    private long ctime;
    private long mtime;
    private long stime;
    private int isdir;
    private long size;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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

    public long getStime() {
        return stime;
    }

    public void setStime(long stime) {
        this.stime = stime;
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
