// Stand-in for Cling (org.fourthline.cling), not served here: a renderer's reply to GetPositionInfo
// (elapsed and total time as "H:MM:SS" texts).
package org.fourthline.cling.support.model;

/**
 * Cling's also gives elapsed and total seconds and a percent; only the texts here.
 */
public class PositionInfo {

    private final String relTime;
    private final String trackDuration;

    public PositionInfo(String relTime, String trackDuration) {
        this.relTime = relTime;
        this.trackDuration = trackDuration;
    }

    public String getRelTime() {
        return relTime;
    }

    public String getTrackDuration() {
        return trackDuration;
    }
}
