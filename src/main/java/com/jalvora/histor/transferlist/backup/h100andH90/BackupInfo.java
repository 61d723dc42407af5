/*
 * Plain holder for one backup row's display and progress values, filled through setters. compareTo
 * orders rows by type, then state, then taskId, each ascending, so sorting groups rows of one type
 * together. taskUniqueId, progress and the other fields play no part in the order.
 */
package com.jalvora.histor.transferlist.backup.h100andH90;

/**
 * 传输列表“备份”页中的一行：手机相册 / 微信备份任务或设备上的备份任务。type 0 相册备份到设备，
 * 4 微信备份，2 设备上进行中的备份，3 设备上已完成的备份。自然顺序按 type、state、taskId 排列。
 */
public class BackupInfo implements Comparable<BackupInfo> {
    private String deviceSerialNum;
    private String user;
    private String title;
    private String detail;
    private String filePath;
    private long fileSize;
    private int state;
    private long completeSize;
    private int progress;
    private long netSpeed;
    private int totalCount;
    private int type;
    private boolean backupSwitchState;
    private String completeTime;
    private String slect_albums;
    private long taskUniqueId;
    private int taskId;
    private int completeCount;

    public String getDeviceSerialNum() {
        return deviceSerialNum;
    }

    public void setDeviceSerialNum(String deviceSerialNum) {
        this.deviceSerialNum = deviceSerialNum;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getCompleteSize() {
        return completeSize;
    }

    public void setCompleteSize(long completeSize) {
        this.completeSize = completeSize;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getNetSpeed() {
        return netSpeed;
    }

    public void setNetSpeed(long netSpeed) {
        this.netSpeed = netSpeed;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isBackupSwitchState() {
        return backupSwitchState;
    }

    public void setBackupSwitchState(boolean backupSwitchState) {
        this.backupSwitchState = backupSwitchState;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    public String getSlect_albums() {
        return slect_albums;
    }

    public void setSlect_albums(String slect_albums) {
        this.slect_albums = slect_albums;
    }

    public long getTaskUniqueId() {
        return taskUniqueId;
    }

    public void setTaskUniqueId(long taskUniqueId) {
        this.taskUniqueId = taskUniqueId;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getCompleteCount() {
        return completeCount;
    }

    public void setCompleteCount(int completeCount) {
        this.completeCount = completeCount;
    }

    /**
     * Compares with explicit branches instead of subtraction, so large or negative values cannot
     * overflow into the wrong sign. For example, two rows of type 0 with states 1 and 2 sort the
     * state-1 row first.
     */
    @Override
    public int compareTo(BackupInfo other) {
        // type is the first key: every row of a lower type sorts ahead, whatever its state.
        if (type != other.type) {
            return type < other.type ? -1 : 1;
        }
        if (state != other.state) {
            return state < other.state ? -1 : 1;
        }
        // Returns 0 whenever type, state and taskId all match, even if other fields differ, so a
        // sorted set would keep only one such row.
        return taskId < other.taskId ? -1 : (taskId == other.taskId ? 0 : 1);
    }
}
