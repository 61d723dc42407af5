package com.jalvora.histor.backup.bean;

public class AlbumInfo {
    private String bucketId;
    private String bucketName;

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }
}
