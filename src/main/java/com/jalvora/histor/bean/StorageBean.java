/*
 * Mutable description of one phone storage volume with its root path and byte counts. Nothing here
 * validates the values, so availableSize is not checked against totalSize.
 */
package com.jalvora.histor.bean;

/**
 * 手机上的一个存储空间（内置存储或外置 SD 卡）；大小以字节计，storageType 为 "out_sd" 表示外置 SD 卡
 */
public class StorageBean {
    private String path;
    private long totalSize;
    private long availableSize;
    private String storageType;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getAvailableSize() {
        return availableSize;
    }

    public void setAvailableSize(long availableSize) {
        this.availableSize = availableSize;
    }

    public String getStorageType() {
        return storageType;
    }

    public void setStorageType(String storageType) {
        this.storageType = storageType;
    }
}
