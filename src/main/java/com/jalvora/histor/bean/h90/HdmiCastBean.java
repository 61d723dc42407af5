package com.jalvora.histor.bean.h90;

public class HdmiCastBean {
    private int resid;
    private int total_len;
    private int progress;
    private int volume;

    public int getResid() {
        return resid;
    }

    public int getTotal_len() {
        return total_len;
    }

    public int getProgress() {
        return progress;
    }

    public int getVolume() {
        return volume;
    }
}
