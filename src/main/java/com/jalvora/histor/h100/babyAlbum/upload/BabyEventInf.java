/*
 * Plain data carrier posted on the EventBus by the baby album upload code. BabyUploadManager fills
 * only infoTag and queSuccess for its BABY_ADD_ALBUM event, while the remaining fields carry an
 * album id, a progress value, a TransferInfo and a task status when a caller sets them.
 */
package com.jalvora.histor.h100.babyAlbum.upload;

import com.jalvora.histor.transferlist.transfer.TransferInfo;

public class BabyEventInf {

    /**
     * For a BABY_ADD_ALBUM event, true only when every page of the run was accepted.
     */
    private boolean queSuccess;

    private String ablumId;

    /**
     * Event kind; BabyUploadManager sets it to BABY_ADD_ALBUM.
     */
    private int InfoTag;

    private float progress;

    private TransferInfo transferInfo;

    private boolean taskStatus;

    public boolean isTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(boolean taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getAblumId() {
        return ablumId;
    }

    public void setAblumId(String ablumId) {
        this.ablumId = ablumId;
    }

    public int getInfoTag() {
        return InfoTag;
    }

    public void setInfoTag(int infoTag) {
        InfoTag = infoTag;
    }

    public boolean isQueSuccess() {
        return queSuccess;
    }

    public void setQueSuccess(boolean queSuccess) {
        this.queSuccess = queSuccess;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public TransferInfo getTransferInfo() {
        return transferInfo;
    }

    public void setTransferInfo(TransferInfo transferInfo) {
        this.transferInfo = transferInfo;
    }
}
