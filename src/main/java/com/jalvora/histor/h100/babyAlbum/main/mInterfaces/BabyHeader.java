package com.jalvora.histor.h100.babyAlbum.main.mInterfaces;

/**
 * Header of a baby album: name, age in months, number of sharing people, cover image and profile
 * photo.
 */
public interface BabyHeader {

    /**
     * 设置宝宝名称
     * @param babyName
     */
    void setBabyName(String babyName);

    /**
     * 设置宝宝月龄
     * @param age
     */
    void setAge(int age);

    /**
     * 设置
     * @param sharingPersonNumber：共享人数
     */
    void setSharingPersonNumber(int sharingPersonNumber);

    /**
     * 设置背景
     * @param coverImage：封面
     */
    void setCoverImage(String coverImage);

    /**
     * 设置头像
     * @param profilePhoto
     */
    void setProfilePhoto(String profilePhoto);

}
