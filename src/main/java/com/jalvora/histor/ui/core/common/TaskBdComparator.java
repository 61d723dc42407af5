/*
 * Orders HSBdTaskInfo entries using only their weight, mtime, ctime and task id. Every branch
 * returns -1, 0 or 1 rather than a raw difference, so long time gaps are never narrowed to int.
 */
package com.jalvora.histor.ui.core.common;

import com.jalvora.histor.bean.HSBdTaskInfo;

import java.util.Comparator;

public class TaskBdComparator implements Comparator<HSBdTaskInfo> {

    @Override
    public int compare(HSBdTaskInfo paramFile1, HSBdTaskInfo paramFile2) {
        return sortByTimeDown(paramFile1, paramFile2);
    }

    // 排序方案：
    //
    // 先按权重从大到小排列；
    // 权重为 1 时：mtime 大的在前，相同则 taskId 大的在前；
    // 其余权重：ctime 小的在前，相同则 taskId 小的在前。
    private int sortByTimeDown(final HSBdTaskInfo paramFile1, final HSBdTaskInfo paramFile2) {
        // task status weight
        int weightOne = paramFile1.getWeight();
        int weightTwo = paramFile2.getWeight();
        // compare to status
        int compareTo = weightOne - weightTwo;
        // On equal weights, the weight 2 branch and the fall-through below apply the same ctime
        // rule.
        if (compareTo == 0) {
            if (weightOne == 1) {
                // use mtime
                long result = (paramFile1.getMtime() - paramFile2.getMtime());
                if (result == 0) {
                    // On an mtime tie the larger task id comes first: ids 7 and 4 give 3, so -1.
                    int resultSec = paramFile1.getTaskId() - paramFile2.getTaskId();
                    if (resultSec == 0)
                        return 0;
                    if (resultSec > 0)
                        return -1;
                    return 1;

                }
                if (result > 0)
                    return -1;
                return 1;
            } else if (weightOne == 2) {
                // use ctime
                long result = (paramFile1.getCtime() - paramFile2.getCtime());
                if (result == 0) {
                    int resultSec = paramFile1.getTaskId() - paramFile2.getTaskId();
                    if (resultSec == 0)
                        return 0;
                    if (resultSec > 0)
                        return 1;
                    return -1;
                }
                if (result > 0)
                    return 1;
                return -1;
            }
            // use ctime
            long result = (paramFile1.getCtime() - paramFile2.getCtime());
            if (result == 0) {
                int resultSec = paramFile1.getTaskId() - paramFile2.getTaskId();
                if (resultSec == 0)
                    return 0;
                if (resultSec > 0)
                    return 1;
                return -1;
            }
            if (result > 0)
                return 1;
            return -1;
        }
        // Different weights: 3 against 1 gives 2 > 0, so -1 puts the weight 3 task first.
        if (compareTo > 0)
            return -1;
        return 1;
    }
}
