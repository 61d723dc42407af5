/*
 * A plain data holder with no checks: the setters store any path, null included, and any size, and
 * the getters return them unchanged.
 */
package com.jalvora.histor.feedback.bean;

/**
 * 意见反馈中附带的一张图片（或日志文件）：路径和大小
 */
public class FeedbackPictureBean {
    private String path;
    private long size;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
