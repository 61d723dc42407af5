/*
 * Groups gallery items under one bucket id and name; imageList, bucketId, bucketName and count are
 * public fields assigned directly, while selected is private and changed through setSelected.
 * count is stored on its own, so this class does not keep it equal to imageList.size().
 */
package com.jalvora.histor.backup.bean;

import java.util.List;

/**
 * 手机相册中的一个相册（bucket）及其中的图片
 */
public class PhotoUpImageBucket {
    public List<PhotoUpImageItem> imageList;
    public String bucketId;
    public String bucketName;
    public int count;
    private boolean selected;

    public List<PhotoUpImageItem> getImageList() {
        return imageList;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public int getCount() {
        return count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
