package com.jalvora.histor.h100.contacts.bean;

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
