/*
 * Carries one frame_table row between HSFrameLocalDao and its callers. saveFrame writes all six
 * fields and keys the row on sn, type, mode and albumId.
 */
package com.jalvora.histor.filesmodel.h100i.local.frame;

/**
 * frame_table 中缓存的一份分组列表（get_class_frame 等的回复原文）及其版本 dbMTime
 */
public class HSFrameBean {
    private int type;
    private int mode;
    private String albumId;
    /**
     * Stored in db_mtime. getFrameMTime returns it, or 0 when no row exists.
     */
    private long dbMTime;
    private String content;
    private String sn;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public long getDbMTime() {
        return dbMTime;
    }

    public void setDbMTime(long dbMTime) {
        this.dbMTime = dbMTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
