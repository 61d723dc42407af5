/*
 * Orders a file listing so that folders come before files. Within each group, names starting with
 * something other than a digit, letter or Chinese character come first, then digit-led names, then
 * letter- or Chinese-led ones. Items go into six buckets, each bucket is sorted with
 * FileComparator, and the buckets are joined in that fixed order.
 */
package com.jalvora.histor.utils;

import com.jalvora.histor.bean.HSFileItem;
import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.ui.core.common.FileComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileSortNameComparator {

    public static ArrayList sortName(List<HSFileItemForOperation> data, HSFileManager.SortMode sortMode) {
        ArrayList list = new ArrayList();
        ArrayList folderList1 = new ArrayList();   //字母和中文
        ArrayList folderList2 = new ArrayList();   //数字
        ArrayList folderList3 = new ArrayList();   //其他
        ArrayList fileList1 = new ArrayList();   //字母和中文
        ArrayList fileList2 = new ArrayList();   //数字
        ArrayList fileList3 = new ArrayList();   //其他
        for (int i = 0; i < data.size(); i++) {
            HSFileItemForOperation item = data.get(i);
            HSFileItem fileItem = item.getFileItem();
            // The name is trimmed before its first character is read, so it must be non-empty
            // after trimming. Leading spaces do not affect the bucket.
            String name = fileItem.getFileName().trim();

            char[] ch1 = name.toCharArray();
            // 1 表示文件夹
            if (fileItem.getMenuFileType() == 1) {
                // The digit test runs first, so any digit-led name lands in the number bucket
                // before the letter and Chinese tests are tried.
                if (RegexUtil.isNumber(Character.toString(ch1[0]))) {
                    folderList2.add(item);
                } else if (!RegexUtil.isLetter(Character.toString(ch1[0])) && !RegexUtil.isChinese(Character.toString(ch1[0]))) {
                    folderList3.add(item);
                } else {
                    folderList1.add(item);
                }
            } else {
                if (RegexUtil.isNumber(Character.toString(ch1[0]))) {
                    fileList2.add(item);
                } else if (!RegexUtil.isLetter(Character.toString(ch1[0])) && !RegexUtil.isChinese(Character.toString(ch1[0]))) {
                    fileList3.add(item);
                } else {
                    fileList1.add(item);
                }
            }

        }
        //排序
        Collections.sort(folderList3, new FileComparator(sortMode));
        // Digit-led buckets always use SORT_TYPE_BY_NUMBER_UP, whatever sortMode was requested;
        // only the other four buckets follow sortMode.
        Collections.sort(folderList2, new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_NUMBER_UP));
        Collections.sort(folderList1, new FileComparator(sortMode));
        Collections.sort(fileList3, new FileComparator(sortMode));
        Collections.sort(fileList2, new FileComparator(HSFileManager.SortMode.SORT_TYPE_BY_NUMBER_UP));
        Collections.sort(fileList1, new FileComparator(sortMode));
        //将数据放到同一个集合中
        list.addAll(folderList3);
        list.addAll(folderList2);
        list.addAll(folderList1);
        list.addAll(fileList3);
        list.addAll(fileList2);
        list.addAll(fileList1);
        return list;
    }


}
