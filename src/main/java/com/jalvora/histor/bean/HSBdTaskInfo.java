/*
 * Mutable record of one transfer task: its id, state code, name, times, sizes, speed, progress,
 * list type and directory flag. Field names are kept exactly as the reply keys spell them, for
 * example totalsize and isdir.
 */
package com.jalvora.histor.bean;

/**
 * 百度网盘的一个上传/下载任务（task_operate、task_progress 的回复）；type 区分上传和下载列表
 */
public class HSBdTaskInfo {
    private int taskId;
    private int states;
    private String name;
    private long ctime;
    private long mtime;
    private int weight;
    /**
     * A String rather than an int, so codes are compared as text, and the value is null when
     * absent.
     */
    private String errorcode;
    /**
     * Write-only here: there is no getter, so category can be stored but not read through this
     * class.
     */
    private int category;
    private int speed;
    /**
     * progress is a separate field and is not computed from currentSize and totalsize. A task with
     * 50 of 200 units done shows 25 only if the sender filled progress that way.
     */
    private long currentSize;
    private long totalsize;
    private int progress;
    private int type;
    /**
     * An int flag rather than a boolean; it is 0 when unset.
     */
    private int isdir;

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getStates() {
        return states;
    }

    public void setStates(int states) {
        this.states = states;
    }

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

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public long getTotalsize() {
        return totalsize;
    }

    public void setTotalsize(long totalsize) {
        this.totalsize = totalsize;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsdir() {
        return isdir;
    }

    public void setIsdir(int isdir) {
        this.isdir = isdir;
    }
}
