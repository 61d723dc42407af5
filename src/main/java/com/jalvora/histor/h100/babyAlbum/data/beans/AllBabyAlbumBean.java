package com.jalvora.histor.h100.babyAlbum.data.beans;

import java.io.Serializable;
import java.util.List;

/**
 * get_share_album_list 的回复：全部宝宝相册，dbMtime 为设备上相册列表的版本，h100Time 为设备当前时间
 */
public class AllBabyAlbumBean implements Serializable {
    private List<BabyAlbumBean> babyAlbumBeanList;
    private String h100Time;
    private long dbMtime;

    public List<BabyAlbumBean> getBabyAlbumBeanList() {
        return babyAlbumBeanList;
    }

    public String getH100Time() {
        return h100Time;
    }

    public long getDbMtime() {
        return dbMtime;
    }
}
