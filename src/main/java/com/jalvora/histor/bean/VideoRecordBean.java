/*
 * Mutable resume record for one played video: the file, its path and name, where playback stopped,
 * whether it finished, and the player settings to restore. id and modifyTime are plain longs set
 * by the caller; nothing in this class computes them.
 */
package com.jalvora.histor.bean;

/**
 * 一条视频播放记录：播放到的位置、音量、亮度、音轨和字幕，用于下次续播
 */
public class VideoRecordBean {
    /**
     * The file object, path and videoName are set independently, so this class does not keep them
     * in agreement.
     */
    private HSFileItem fileItem;
    private int totalTime;
    /**
     * Not derived from playTime and totalTime. The caller sets it, so a record can say finished
     * while playTime is still below totalTime.
     */
    private boolean ifWatchFinished;
    /**
     * Plain int with no range check against totalTime; both default to 0.
     */
    private int playTime;
    private String videoName;
    private long id;
    private String path;
    /**
     * Player state to restore on resume: stream volume as an int, brightness as a float and the
     * audio track as an int, each 0 when unset.
     */
    private int streamVolume;
    private float screenBrightness;
    private long modifyTime;
    private int audioTrack;
    /**
     * Two subtitle slots held as strings; both default to null and are set independently of each
     * other.
     */
    private String internalSubtitle;
    private String externalSubtitle;

    public HSFileItem getFileItem() {
        return fileItem;
    }

    public void setFileItem(HSFileItem fileItem) {
        this.fileItem = fileItem;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public boolean isIfWatchFinished() {
        return ifWatchFinished;
    }

    public void setIfWatchFinished(boolean ifWatchFinished) {
        this.ifWatchFinished = ifWatchFinished;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStreamVolume() {
        return streamVolume;
    }

    public void setStreamVolume(int streamVolume) {
        this.streamVolume = streamVolume;
    }

    public float getScreenBrightness() {
        return screenBrightness;
    }

    public void setScreenBrightness(float screenBrightness) {
        this.screenBrightness = screenBrightness;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public void setAudioTrack(int audioTrack) {
        this.audioTrack = audioTrack;
    }

    public String getInternalSubtitle() {
        return internalSubtitle;
    }

    public void setInternalSubtitle(String internalSubtitle) {
        this.internalSubtitle = internalSubtitle;
    }

    public String getExternalSubtitle() {
        return externalSubtitle;
    }

    public void setExternalSubtitle(String externalSubtitle) {
        this.externalSubtitle = externalSubtitle;
    }
}
