package com.jalvora.histor.h100.contacts.bean;

/**
 * 通讯录同步的进度，经 EventBus 发给界面
 */
public class EventProgressBean {
    private String scanState;
    private int progress;

    public String getScanState() {
        return scanState;
    }

    public void setScanState(String scanState) {
        this.scanState = scanState;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
