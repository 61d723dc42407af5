/*
 * Reuses the task list's row adapter unchanged, passing the tasks and the edit flag straight
 * through. The nested listener interface only extends the parent's and adds no method, so any
 * parent listener fits it.
 */
package com.jalvora.histor.ui.adapters;

import android.content.Context;

import com.jalvora.histor.transferlist.HSTaskManageInfo;

import java.util.List;

/**
 * The tasks of one transfer group, shown inside the group's row. The rows and their clicks are
 * the task list's own; only the listener type is named after the group list.
 */
public class HSTaskGroupItemAdapter extends HSTaskItemAdapter {

    public HSTaskGroupItemAdapter(Context context, List<HSTaskManageInfo> taskManageLists, boolean isEdit) {
        super(context, taskManageLists, isEdit);
    }

    public interface OnRecyclerItemClickListener extends HSTaskItemAdapter.OnRecyclerItemClickListener {
    }
}
