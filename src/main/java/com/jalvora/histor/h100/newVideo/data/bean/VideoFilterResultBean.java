/*
 * Gson target for one page of a filtered video request: the short JSON keys map onto the total
 * count, a database change timestamp and the page's file items, read back through plain getters
 * and setters.
 */
package com.jalvora.histor.h100.newVideo.data.bean;

import com.google.gson.annotations.SerializedName;
import com.jalvora.histor.bean.HSFileItem;

import java.io.Serializable;
import java.util.List;

/**
 * Class Note: 过滤视频请求的结果实体类
* */
public class VideoFilterResultBean implements Serializable{
    @SerializedName("n")
    int amount; // 总数
    @SerializedName("m")
    long dbModifyTime; // 数据库中数据改变的时间戳
    @SerializedName("l")
    List<HSFileItem> videoList;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public long getDbModifyTime() {
        return dbModifyTime;
    }

    public void setDbModifyTime(long dbModifyTime) {
        this.dbModifyTime = dbModifyTime;
    }

    public List<HSFileItem> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<HSFileItem> videoList) {
        this.videoList = videoList;
    }
}
