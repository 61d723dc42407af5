package com.jalvora.histor.h100.babyAlbum.main.mInterfaces;

/**
 * des：宝宝相册图标状态设置
 */
public interface BabyAlbumAppearence {

    /**
     * 加载中
     */
    void loadingState();

    /**
     * 正常
     */
    void normalState();

    /**
     * 无内容
     */
    void remindCreateState();

    /**
     * 未点击上传
     */
    void remindUploadState();

    /**
     * 上传中
     *
     * @param progress 进度
     */
    void uploadingState(int progress);

    /**
     * 加载失败
     */
    void loadFailState();

}
