/*
 * Pairs a load tag with loaded and total counts. It computes nothing and does not check that
 * loadedCount stays within totalCount.
 */
package com.jalvora.histor.bean;

public class HSLoadProgressBean {

    private String loadTag;
    private int loadedCount;
    private int totalCount;

    public String getLoadTag() {
        return loadTag;
    }

    public void setLoadTag(String loadTag) {
        this.loadTag = loadTag;
    }

    public int getLoadedCount() {
        return loadedCount;
    }

    public void setLoadedCount(int loadedCount) {
        this.loadedCount = loadedCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
