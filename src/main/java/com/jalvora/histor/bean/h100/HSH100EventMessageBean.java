/*
 * Read-only holder for one pushed device event. It has getters only, so the parser fills it, and
 * every field except the numeric code stays a string.
 */
package com.jalvora.histor.bean.h100;

/**
 * 设备事件长连接（/rest/1.0/event）中的一条事件
 */
public class HSH100EventMessageBean {
    private int code;
    private String client;
    private String level;
    private String brief;
    private String time;
    private String user;

    public int getCode() {
        return code;
    }

    public String getClient() {
        return client;
    }

    public String getLevel() {
        return level;
    }

    public String getBrief() {
        return brief;
    }

    public String getTime() {
        return time;
    }

    public String getUser() {
        return user;
    }
}
