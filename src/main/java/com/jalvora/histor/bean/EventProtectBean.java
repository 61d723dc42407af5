/*
 * Carries the outcome of a protect-file operation as a status code plus a key and an integer
 * value; the fields are only stored and read, and no code mapping is done here.
 */
package com.jalvora.histor.bean;

public class EventProtectBean {

    /**
     * 0 创建成功，1创建失败，-1表示remove保护文件失败，等于2表示remove保护文件成功
     */
    private int msgStatus;
    private String msgKey;
    private int msgValue;

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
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
