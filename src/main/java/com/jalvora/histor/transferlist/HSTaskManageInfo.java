/*
 * Holds one row of a transfer task list: either a category header, described by its title, item
 * count and expanded state, or a task row that wraps a TransferInfo with its selection flag and an
 * internal-copy flag. It is a plain mutable holder. Each field is read and written only through
 * its paired accessor, with no checks and no derived values.
 */
package com.jalvora.histor.transferlist;

import com.jalvora.histor.transferlist.transfer.TransferInfo;

public class HSTaskManageInfo {
    private TransferInfo transferInfo;

    /**
     * Selection state of the row; it is false until setSelected is called.
     */
    private boolean selected;

    //category title
    private boolean isHeader;

    //The collection contains the items
    private int headerItems;

    //title
    private String headerName;

    //Expand the strip
    private boolean isExpand;

    //Whether this is an internal copy task
    private boolean isInternalTask;

    public boolean isInternalTask() {
        return isInternalTask;
    }

    public void setInternalTask(boolean internalTask) {
        isInternalTask = internalTask;
    }

    public TransferInfo getTransferInfo() {
        return transferInfo;
    }

    public void setTransferInfo(TransferInfo transferInfo) {
        this.transferInfo = transferInfo;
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
