/*
 * Wraps an HSBdTaskInfo with list-display state, so one class can stand for a task row, a group
 * header or a footer. Row state is the task and a selection flag; header state is a flag, an item
 * count, a name and an expanded flag; footer state is a flag, a visibility flag and a message.
 * Every member is a plain getter or setter.
 */
package com.jalvora.histor.bean;

public class HSBdTaskManageInfo {

    private HSBdTaskInfo bdTaskInfo;
    private boolean selected;

    /**
     * isHeader and isFooter are independent booleans; the class does not enforce that only one of
     * them is set, so the reader decides which role wins.
     */
    private boolean isHeader;
    private int headerItems;
    private String headerName;
    private boolean isExpand;

    private boolean isFooter;
    private boolean isFlootVisiable;
    private String flootMessage;

    public boolean isFooter() {
        return isFooter;
    }

    public void setFooter(boolean footer) {
        isFooter = footer;
    }

    public boolean isFlootVisiable() {
        return isFlootVisiable;
    }

    public void setFlootVisiable(boolean flootVisiable) {
        isFlootVisiable = flootVisiable;
    }

    public String getFlootMessage() {
        return flootMessage;
    }

    public void setFlootMessage(String flootMessage) {
        this.flootMessage = flootMessage;
    }

    public HSBdTaskInfo getBdTaskInfo() {
        return bdTaskInfo;
    }

    public void setBdTaskInfo(HSBdTaskInfo bdTaskInfo) {
        this.bdTaskInfo = bdTaskInfo;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public int getHeaderItems() {
        return headerItems;
    }

    public void setHeaderItems(int headerItems) {
        this.headerItems = headerItems;
    }

    public String getHeaderName() {
        return headerName;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }
}
