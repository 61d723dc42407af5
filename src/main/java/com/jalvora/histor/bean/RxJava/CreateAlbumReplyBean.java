/*
 * Read-only reply model giving the new album's id, name and type; all are strings and are null if
 * absent.
 */
package com.jalvora.histor.bean.RxJava;

/**
 * create_custom_album 的回复
 */
public class CreateAlbumReplyBean {
    private String album_id;
    private String name;
    private String type;

    public String getAlbum_id() {
        return album_id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
