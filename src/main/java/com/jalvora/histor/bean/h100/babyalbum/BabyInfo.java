/*
 * Baby album details, used both as a request body and as a Serializable object. Callers set name,
 * birth, type, sex and relation. album_id, pic_url2 and creater have getters only, so callers
 * never set them directly. sex and creater are ints whose default 0 cannot be told apart from an
 * explicit 0.
 */
package com.jalvora.histor.bean.h100.babyalbum;

import java.io.Serializable;

/**
 * 宝宝相册的宝宝信息（create_share_album 的请求体，也在界面之间传递）
 */
public class BabyInfo implements Serializable {
    private String name;
    private String birth;
    private String album_id;
    private String pic_url2;
    private String type;
    private int sex;
    private String relation;
    private int creater;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getAlbum_id() {
        return album_id;
    }

    public String getPic_url2() {
        return pic_url2;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public int getCreater() {
        return creater;
    }
}
