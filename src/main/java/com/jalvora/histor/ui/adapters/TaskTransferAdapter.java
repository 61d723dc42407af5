/*
 * Builds the transfer page's rows from the task list adapter, with the edit flag set to false at
 * construction. All row drawing and tap handling come from HSTaskItemAdapter.
 */
package com.jalvora.histor.ui.adapters;

import android.content.Context;

import com.jalvora.histor.transferlist.HSTaskManageInfo;

import java.util.List;

/**
 * The transferring or the finished tasks of the transfer page, as rows of the task list. It
 * starts out of edit mode; the page switches it with refresh(boolean) and reads taps itself.
 */
public class TaskTransferAdapter extends HSTaskItemAdapter {

    public TaskTransferAdapter(Context context, List<HSTaskManageInfo> taskManageLists) {
        super(context, taskManageLists, false);
    }
}
