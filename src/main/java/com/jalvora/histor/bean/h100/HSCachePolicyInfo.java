/*
 * Plain record of one cached image, pairing the device-side imageUrl with the local imagePath.
 */
package com.jalvora.histor.bean.h100;

/**
 * 一张已缓存图片的记录：设备上的地址和本地缓存文件的路径
 */
public class HSCachePolicyInfo {
    private String imagePath;
    private String imageUrl;
    /**
     * modifyTime is kept as a string and is never parsed here; id can be set but has no getter in
     * this class.
     */
    private String modifyTime;
    private int id;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setId(int id) {
        this.id = id;
    }
}
