/*
 * Mutable holder of three values with plain getters and setters: a message text, a start position
 * and a count. Until set, they are null, 0 and 0.
 */
package com.jalvora.histor.h100.filefinder.bean;

/**
 * 重复文件查找新到的一批结果：界面要做的刷新（msg）、新组的起始位置和组数，经 EventBus 发给界面
 */
public class DuplicateMsg {
    private String msg;
    private int startPos;
    private int count;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStartPos() {
        return startPos;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
