/*
 * Orders file entries by the decimal text of their modify dates in reverse, ignoring whether an
 * entry is a folder.
 */
package com.jalvora.histor.filesmodel;

import com.jalvora.histor.bean.HSFileItemForOperation;

import java.util.Comparator;

public class HSFileComparatorByYMD implements Comparator<HSFileItemForOperation>{
    @Override
    public int compare(HSFileItemForOperation o1, HSFileItemForOperation o2) {
        long date1, date2;
        date1 = o1.getFileItem().getModifyDate();
        date2 = o2.getFileItem().getModifyDate();

        String dateStr1 = String.valueOf(date1);
        String dateStr2 = String.valueOf(date2);

        // Character-by-character comparison gives newest first only when both values have the same
        // number of digits.
        return dateStr2.compareTo(dateStr1);
    }
}
