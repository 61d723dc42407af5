/*
 * Mutable record of one file: its size and time as longs, its name, extra name, full path and
 * parent path as text, a group number, and three flags. Setters store values as given without
 * checks. Keeping filePath and fileParentPath consistent, or selected and defaultChoose, is left
 * to the code that fills the bean.
 */
package com.jalvora.histor.h100.filefinder.bean;

/**
 * 重复文件查找结果中的一个文件；同一组的文件内容相同，defaultChoose 为默认勾选
 */
public class HSDuplicateFileBean {
    /**
     * The current tick state, held apart from defaultChoose; changing one never changes the other.
     */
    private boolean selected;
    private long fileSize;
    private String extraName;
    private String fileName;
    private long fileTime;
    private String filePath;
    private String fileParentPath;
    /**
     * A display flag stored per file, so each row keeps its own path-shown state.
     */
    private boolean showingPath;
    private int groupId;
    private boolean defaultChoose;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getExtraName() {
        return extraName;
    }

    public void setExtraName(String extraName) {
        this.extraName = extraName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileTime() {
        return fileTime;
    }

    public void setFileTime(long fileTime) {
        this.fileTime = fileTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileParentPath() {
        return fileParentPath;
    }

    public void setFileParentPath(String fileParentPath) {
        this.fileParentPath = fileParentPath;
    }

    public boolean isShowingPath() {
        return showingPath;
    }

    public void setShowingPath(boolean showingPath) {
        this.showingPath = showingPath;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public boolean isDefaultChoose() {
        return defaultChoose;
    }

    public void setDefaultChoose(boolean defaultChoose) {
        this.defaultChoose = defaultChoose;
    }
}
