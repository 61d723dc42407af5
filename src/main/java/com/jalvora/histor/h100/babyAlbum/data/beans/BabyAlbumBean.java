package com.jalvora.histor.h100.babyAlbum.data.beans;

import java.io.Serializable;

/**
 * 一个宝宝相册；creater 为 "1" 表示当前用户创建，sex 为 1 表示男孩，strBirthday 为界面上显示的年龄
 */
public class BabyAlbumBean implements Serializable {
    private String albumId;
    private String birthday;
    private String strBirthday;
    private int count;
    private String profilePhotoUrl;
    private String name;
    private String sharedNum;
    private String coverUrl;
    private String creater;
    private int sex;

    public String getAlbumId() {
        return albumId;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getStrBirthday() {
        return strBirthday;
    }

    public void setStrBirthday(String strBirthday) {
        this.strBirthday = strBirthday;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getProfilePhotoUrl() {
        return profilePhotoUrl;
    }

    public void setProfilePhotoUrl(String profilePhotoUrl) {
        this.profilePhotoUrl = profilePhotoUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSharedNum() {
        return sharedNum;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCreater() {
        return creater;
    }

    public int getSex() {
        return sex;
    }
}
