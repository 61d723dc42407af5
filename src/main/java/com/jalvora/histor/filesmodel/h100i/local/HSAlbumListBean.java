/*
 * Holds one cached timeline album list: its album type code, its last-modified time and its parsed
 * AllBabyAlbumBean content. The string constants name keys for id, user, device serial, type,
 * modified time and content, though the bean itself carries only three of those values.
 */
package com.jalvora.histor.filesmodel.h100i.local;

import com.jalvora.histor.h100.babyAlbum.data.beans.AllBabyAlbumBean;

public class HSAlbumListBean {
    public static final String ID = "_id";//主键
    public static final String USERNAME = "user_name";//当前登录用户
    public static final String SN = "sn";//设备序列号
    public static final String TYPE = "type";//请求类型
    public static final String DBMTIME = "db_mtime";//最后修改时间
    public static final String CONTENT = "content";//内容

    /**
     * 宝宝档案 0, 其他 1
     */
    private int type;

    private long dbMTime;

    private AllBabyAlbumBean content;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDbMTime() {
        return dbMTime;
    }

    public void setDbMTime(long dbMTime) {
        this.dbMTime = dbMTime;
    }

    public AllBabyAlbumBean getContent() {
        return content;
    }

    public void setContent(AllBabyAlbumBean contents) {
        this.content = contents;
    }
}
