/*
 * Mutable snapshot of one backup run: file counts, totals, a progress value, a state code, the
 * current file path and a speed. It is Serializable so it can travel in a Bundle.
 */
package com.jalvora.histor.bean;

import java.io.Serializable;

/**
 * 一次备份（相册、通讯录、微信等，见 BackUpOperate）的进度，经 EventBus 和 Bundle 传给界面
 */
public class HSBackUpBean implements Serializable {
    /**
     * BackUpOperate is an enum, so it serializes by constant name. Adding constants keeps old
     * serialized values readable, but renaming or removing one does not.
     */
    private BackUpOperate backUpOperate;
    /**
     * Stored independently of completeCount/totalCount and completeSize/totalSize and never
     * computed from them, so the sender must keep all of them consistent.
     */
    private int progress;
    private int completeCount;
    private int totalCount;
    /**
     * Both sizes are long, so values above Integer.MAX_VALUE fit.
     */
    private long completeSize;
    private long totalSize;
    /**
     * An int code whose values are not interpreted in this class; it is 0 when unset.
     */
    private int state;
    private String filePath;
    private long networkSpeed;

    public BackUpOperate getBackUpOperate() {
        return backUpOperate;
    }

    public void setBackUpOperate(BackUpOperate backUpOperate) {
        this.backUpOperate = backUpOperate;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getCompleteCount() {
        return completeCount;
    }

    public void setCompleteCount(int completeCount) {
        this.completeCount = completeCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public long getCompleteSize() {
        return completeSize;
    }

    public void setCompleteSize(long completeSize) {
        this.completeSize = completeSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getNetworkSpeed() {
        return networkSpeed;
    }

    public void setNetworkSpeed(long networkSpeed) {
        this.networkSpeed = networkSpeed;
    }

    /**
     * 备份的来源和去向
     */
    public enum BackUpOperate {
        PHOTO_TO_W100,
        PHOTO_TO_H100,
        PHOTO_TO_UDISK,
        PHOTO_TO_EZCLOUD,
        CONTACTS_TO_W100,
        CONTACTS_TO_H100,
        CONTACTS_TO_UDISK,
        CONTACTS_TO_EZCLOUD,
        SD_TO_W100,
        UDISK_A_TO_W100,
        UDISK_B_TO_W100,
        WECHAT_BACK_UP
    }
}
