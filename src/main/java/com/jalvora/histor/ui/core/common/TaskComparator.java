/*
 * Orders transfer-list tasks by finish time, latest first. Internal tasks read the time from
 * HSInternalTaskInfo.getTaskFinishTime and others from HSTransferInfo.getFinishTime. A null value,
 * or any exception while casting or converting, counts as 0, so such tasks sink to the end when
 * the others have positive times.
 */
package com.jalvora.histor.ui.core.common;

import com.jalvora.histor.transferlist.HSTaskManageInfo;
import com.jalvora.histor.transferlist.internalcopy.db.HSInternalTaskInfo;
import com.jalvora.histor.transferlist.transferPart.db.HSTransferInfo;

import java.util.Comparator;

public class TaskComparator implements Comparator<HSTaskManageInfo> {

    @Override
    public int compare(HSTaskManageInfo paramFile1, HSTaskManageInfo paramFile2) {
        return sortByTimeDown(paramFile1, paramFile2);
    }

    private int sortByTimeDown(final HSTaskManageInfo paramFile1, final HSTaskManageInfo paramFile2) {

        long time;
        // The task kind decides which info class getTransferInfo is cast to; a mismatch throws
        // ClassCastException, which is caught and gives 0.
        if(paramFile1.isInternalTask()) {
            try{
                HSInternalTaskInfo hsInternalTaskInfo = (HSInternalTaskInfo)paramFile1.getTransferInfo();
                time = hsInternalTaskInfo.getTaskFinishTime();
            }catch (Exception e){
                time = 0;
                e.toString();
            }
        } else {
            try {
                HSTransferInfo transferInfo = (HSTransferInfo)paramFile1.getTransferInfo();
                // The value is converted with Long.valueOf; any exception from the conversion also
                // gives 0.
                if(transferInfo.getFinishTime()!=null){
                    time = Long.valueOf(transferInfo.getFinishTime()).longValue();
                }else {
                    time = 0;
                }
            } catch (Exception e) {
                time = 0;
                e.toString();
            }
        }

        long otherTime;
        // The second task's time is extracted the same way, with the same fallbacks to 0.
        if(paramFile2.isInternalTask()) {
            try {
                HSInternalTaskInfo hsInternalTaskInfo = (HSInternalTaskInfo)paramFile2.getTransferInfo();
                otherTime = hsInternalTaskInfo.getTaskFinishTime();
            }catch (Exception e){
                otherTime = 0;
                e.toString();
            }
        } else {
            try {
                HSTransferInfo transferInfo = (HSTransferInfo)paramFile2.getTransferInfo();
                if(transferInfo.getFinishTime()!=null){
                    otherTime = Long.valueOf(transferInfo.getFinishTime()).longValue();
                }else {
                    otherTime = 0;
                }
            }catch (Exception e){
                otherTime = 0;
                e.toString();
            }
        }

        // For example, 2000 against 1500 gives 500 > 0, so -1 puts the task finished at 2000
        // first; returning only the sign keeps the long difference from being narrowed to int.
        long result = (time - otherTime);
        if (result == 0) {
            return 0;
        }
        if (result > 0)
            return -1;
        return 1;

    }
}
