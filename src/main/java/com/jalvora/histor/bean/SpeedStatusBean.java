/*
 * Holds three ints, couldExperience, freqCnt and duration, read and written only through getters
 * and setters. couldExperience is an int rather than a boolean, and no unit or range is enforced
 * for any of them.
 */
package com.jalvora.histor.bean;

public class SpeedStatusBean {

    private int couldExperience;
    private int freqCnt;
    private int duration;

    public int getCouldExperience() {
        return couldExperience;
    }

    public void setCouldExperience(int couldExperience) {
        this.couldExperience = couldExperience;
    }

    public int getFreqCnt() {
        return freqCnt;
    }

    public void setFreqCnt(int freqCnt) {
        this.freqCnt = freqCnt;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
