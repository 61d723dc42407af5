/*
 * Describes one group in a grouped browse list. startIndex and count give the slice of the overall
 * flat list that the group covers; for example, startIndex 12 and count 5 cover positions 12 to
 * 16.
 */
package com.jalvora.histor.bean.h100;

/**
 * 分类浏览中的一组（一天或一个名称）：组内文件数 count、在总列表中的起始位置 startIndex，以及这一组的数据是否已请求
 */
public class HSFrameListBean {
    /**
     * Starts false; callers set it once the group's data has been asked for, which separates
     * fetched groups from unfetched ones.
     */
    private boolean requested;
    private int startIndex;
    private String name;
    private int count;
    private int date;

    public boolean isRequested() {
        return requested;
    }

    public void setRequested(boolean requested) {
        this.requested = requested;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }
}
