/*
 * Carries only the numeric result code; its values are not interpreted here.
 */
package com.jalvora.histor.bean.RxJava;

/**
 * insert_into_album / insert_into_share_album 的回复
 */
public class InsertIntoAlbumReply {
    private int code;

    public int getCode() {
        return code;
    }
}
