/*
 * Carries one subtitle entry as a file name, its folder path and an integer type code, with plain
 * getters and setters.
 */
package com.jalvora.histor.bean;

public class SubtitleBean {

    private String file_name;
    private String folder_path;
    /**
     * Reads as 0 until setSubtitle_type is called.
     */
    private int subtitle_type;

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getFolder_path() {
        return folder_path;
    }

    public void setFolder_path(String folder_path) {
        this.folder_path = folder_path;
    }

    public int getSubtitle_type() {
        return subtitle_type;
    }

    public void setSubtitle_type(int subtitle_type) {
        this.subtitle_type = subtitle_type;
    }
}
