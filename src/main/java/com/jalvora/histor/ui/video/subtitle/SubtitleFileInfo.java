/*
 * A plain holder for one subtitle file's name, full path, folder path, local flag and type code;
 * it does no checking, and every field starts as null, false or 0.
 */
package com.jalvora.histor.ui.video.subtitle;

/**
 * 字幕文件信息：文件名、所在目录、完整路径、类型（srt/ass/ssa）以及是否已在本地
 */
public class SubtitleFileInfo {
    private String fileName;
    private String filepath;
    private String floderPath;
    private boolean local;
    /**
     * Which int value stands for which format is not defined in this class.
     */
    private int subtitleType;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setFloderPath(String floderPath) {
        this.floderPath = floderPath;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public int getSubtitleType() {
        return subtitleType;
    }

    public void setSubtitleType(int subtitleType) {
        this.subtitleType = subtitleType;
    }
}
