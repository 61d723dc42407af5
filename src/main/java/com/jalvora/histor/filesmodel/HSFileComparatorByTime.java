/*
 * Orders file entries with folders (menu file type 1) first and, within each group, by modify date
 * from newest to oldest.
 */
package com.jalvora.histor.filesmodel;

import com.jalvora.histor.bean.HSFileItemForOperation;

import java.util.Comparator;

public class HSFileComparatorByTime implements Comparator<HSFileItemForOperation> {
    @Override
    public int compare(HSFileItemForOperation o1, HSFileItemForOperation o2) {
        long date1, date2;
        date1 = o1.getFileItem().getModifyDate();
        date2 = o2.getFileItem().getModifyDate();

        // Only the sign of the difference is used, so a large gap cannot overflow the int result.
        // For example, date1 = 100 and date2 = 200 give t = 100 and return 1, placing o1 after the
        // newer o2.
        long t = date2 - date1;
        int ret = 0;
        if (o1.getFileItem().getMenuFileType() == 1) {
            if (o2.getFileItem().getMenuFileType() == 1) {
                if (t > 0) {
                    ret = 1;
                } else if (t < 0) {
                    ret = -1;
                } else {
                    ret = 0;
                }
            } else {
                ret = -1;
            }
        } else {
            if (o2.getFileItem().getMenuFileType() == 1) {
                ret = 1;
            } else {
                //两个都是普通文件
                if (t > 0) {
                    ret = 1;
                } else if (t < 0) {
                    ret = -1;
                } else {
                    ret = 0;
                }

            }

        }

        return ret;
    }
}
