/*
 * Holds one log entry: a numeric code, plus the level, brief, client, time, user and attribute
 * name as text. Only code has a setter; the text fields stay null unless they are filled some
 * other way, and are read through the getters.
 */
package com.jalvora.histor.h100.event;

/**
 * 设备事件长连接中 module 为 userlog 的一条日志，由 H100AllEventDetector 解析后经 EventBus 发出
 */
public class LatestNewsMessage {
    private int code;
    private String level;
    private String brief;
    private String client;
    private String time;
    private String user;
    private String attrName;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getLevel() {
        return level;
    }

    public String getBrief() {
        return brief;
    }

    public String getClient() {
        return client;
    }

    public String getTime() {
        return time;
    }

    public String getUser() {
        return user;
    }

    public String getAttrName() {
        return attrName;
    }
}
