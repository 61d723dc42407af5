/*
 * Orders file entries with menu file type 1 first, then within each group by the getPingYin form
 * of the name in descending order.
 */
package com.jalvora.histor.ui.core.common;

import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.utils.ToolUtils;

import java.util.Comparator;

public class PinyinComparator implements Comparator<HSFileItemForOperation> {

    @Override
    public int compare(HSFileItemForOperation paramFile1, HSFileItemForOperation paramFile2) {
        String file1Name = paramFile1.getFileItem().getFileName();
        String file2Name = paramFile2.getFileItem().getFileName();

        // For example, pinyin "abc" against "abd" gives -1, negated to 1, so "abd" sorts first.
        int mResult = ToolUtils.getPingYin(file1Name).compareTo(ToolUtils.getPingYin(file2Name));
        if (paramFile1.getFileItem().getMenuFileType() == 1) {
            if (paramFile2.getFileItem().getMenuFileType() == 1) {
                return mResult * -1;
            } else {
                return -1;
            }
        } else {
            if (paramFile2.getFileItem().getMenuFileType() == 1)
                return 1;
            else
                return mResult * -1;

        }
    }
}
