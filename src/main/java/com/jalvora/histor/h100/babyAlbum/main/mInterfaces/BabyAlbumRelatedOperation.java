package com.jalvora.histor.h100.babyAlbum.main.mInterfaces;

/**
 * des：宝宝相册相关操作
 */
public interface BabyAlbumRelatedOperation {

    /**
     * 删除当前相册
     */
    void deleteCurrentBabyAlbum();

    /**
     * 创建宝宝相册
     */
    void createBabyAlbum();

    /**
     * 弹出上传框
     */
    void showUploadPopupWindow();

    /**
     * 进入设置页面
     */
    void gotoSettings();

    /**
     * 从当前相册中删除所选文件
     */
    void removeSelectedPhotosFromCurrentBabyAlbum();

}
