/*
 * Event payload carrying a list of HSBdTaskInfo entries together with a count, a key and an
 * integer value, all set and read through plain accessors.
 */
package com.jalvora.histor.bean;

import java.util.List;

public class EventTaskBean {
    /**
     * Starts at -1 until setMsgCount is called, so an unset count can be told apart from an
     * explicit zero.
     */
    private int msgCount = -1;
    private List<HSBdTaskInfo> transferInfoLists;
    private String msgKey;
    private int msgValue;

    public List<HSBdTaskInfo> getTransferInfoLists() {
        return transferInfoLists;
    }

    public void setTransferInfoLists(List<HSBdTaskInfo> transferInfoLists) {
        this.transferInfoLists = transferInfoLists;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public String getMsgKey() {
        return msgKey;
    }

    public void setMsgKey(String msgKey) {
        this.msgKey = msgKey;
    }

    public int getMsgValue() {
        return msgValue;
    }

    public void setMsgValue(int msgValue) {
        this.msgValue = msgValue;
    }
}
