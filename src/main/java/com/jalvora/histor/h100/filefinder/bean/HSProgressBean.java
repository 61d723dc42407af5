/*
 * Carries three values through plain getters and setters with no checks or logic: a progress
 * value, a per-batch count and an end time stored as a long.
 */
package com.jalvora.histor.h100.filefinder.bean;

public class HSProgressBean {

    private int progress;//当前完成的进度值
    private int repeatCount;//每批数据条数
    private long momentDie;//结束时间

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public long getMomentDie() {
        return momentDie;
    }

    public void setMomentDie(long momentDie) {
        this.momentDie = momentDie;
    }
}
