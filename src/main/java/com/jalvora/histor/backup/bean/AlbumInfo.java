/*
 * Holds one album's bucket id and display name; only the id has a getter, so this class stores the
 * name but gives no way to read it back.
 */
package com.jalvora.histor.backup.bean;

/**
 * 设置为自动备份的一个手机相册（以 Gson 保存在设置中）
 */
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
