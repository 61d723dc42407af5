/*
 * Mutable event carrier. msgItemValue has a getter but no setter in this class, so it stays null
 * unless the field is filled some other way.
 */
package com.jalvora.histor.bean;

/**
 * 经 EventBus 发送的一条消息：msgKey 说明是什么事件，msgValue 带上任务 id 等值
 */
public class EventMsgBean {
    private String msgKey;
    private String msgValue;
    /**
     * Defaults to 0 when the sender never sets it.
     */
    private int errorTag;
    private String msgItemValue;

    public String getMsgKey() {
        return msgKey;
    }

    public void setMsgKey(String msgKey) {
        this.msgKey = msgKey;
    }

    public String getMsgValue() {
        return msgValue;
    }

    public void setMsgValue(String msgValue) {
        this.msgValue = msgValue;
    }

    public int getErrorTag() {
        return errorTag;
    }

    public void setErrorTag(int errorTag) {
        this.errorTag = errorTag;
    }

    public String getMsgItemValue() {
        return msgItemValue;
    }
}
