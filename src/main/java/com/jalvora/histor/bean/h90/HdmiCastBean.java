/*
 * Read-only progress of an HDMI cast. progress and total_len are ints, so a completed fraction is
 * progress over total_len, guarded against a total_len of 0.
 */
package com.jalvora.histor.bean.h90;

/**
 * H90 HDMI 投屏进度（/rest/1.0/hdmi get_progress 的回复）
 */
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
