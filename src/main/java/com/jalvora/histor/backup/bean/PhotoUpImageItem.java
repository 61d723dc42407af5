/*
 * Mutable record of one gallery file; backup code reads its path, size and times, and
 * ImageComparator orders items by modifyDate.
 */
package com.jalvora.histor.backup.bean;

/**
 * 手机相册中的一张图片或一段视频；时间以毫秒计，videoDuration 为视频时长
 */
public class PhotoUpImageItem {
    /**
     * Write-only here: there is no getter, so the id is stored but cannot be read through this
     * class.
     */
    private String imageId;
    private String fileName;
    private long size;
    private String bucketId;
    private String bucketName;
    /**
     * Sort key for ImageComparator; two items with the same value compare as 0, so the comparator
     * does not decide which of them comes first.
     */
    private long modifyDate;
    private String imagePath;
    /**
     * An int holding milliseconds tops out near 24.8 days; it is 0 when never set.
     */
    private int videoDuration;
    /**
     * Kept separate from modifyDate and never derived from it; both default to 0 when unset.
     */
    private long takenTime;

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public long getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(long modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public long getTakenTime() {
        return takenTime;
    }

    public void setTakenTime(long takenTime) {
        this.takenTime = takenTime;
    }
}
