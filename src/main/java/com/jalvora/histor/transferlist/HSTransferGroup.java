/*
 * Pairs a group name with an item count and the list of HSTaskManageInfo rows in the group. The
 * constructor and setters store the given values as they are. groupItemCount is never computed
 * from the list, so it can differ from the list's size unless both are set to match.
 */
package com.jalvora.histor.transferlist;

import java.util.List;

/**
 * A named group of tasks in the transfer list.
 */

public class HSTransferGroup {
    private String groupName;
    private int groupItemCount;
    private List<HSTaskManageInfo> taskManageLists;

    public HSTransferGroup(String groupName, int groupItemCount, List<HSTaskManageInfo> taskManageLists) {
        this.groupName = groupName;
        this.groupItemCount = groupItemCount;
        this.taskManageLists = taskManageLists;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupItemCount() {
        return groupItemCount;
    }

    public void setGroupItemCount(int groupItemCount) {
        this.groupItemCount = groupItemCount;
    }

    public List<HSTaskManageInfo> getTaskManageLists() {
        return taskManageLists;
    }

    public void setTaskManageLists(List<HSTaskManageInfo> taskManageLists) {
        this.taskManageLists = taskManageLists;
    }
}
