/*
 * Sorts file list entries by one SortMode fixed at construction. The name and time modes keep
 * entries whose menu file type is 1 ahead of all others, then order each group by the pinyin of
 * the name or by the stored modify date, ascending or descending. The number mode compares the
 * digits at the start of each name. The time-only mode reads each file's last-modified time from
 * disk and does no grouping. Modes not handled give 0, so such entries keep their relative order
 * under a stable sort.
 */
package com.jalvora.histor.ui.core.common;

import com.jalvora.histor.bean.HSFileItemForOperation;
import com.jalvora.histor.filesmodel.HSFileManager;
import com.jalvora.histor.utils.RegexUtil;
import com.jalvora.histor.utils.ToolUtils;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<HSFileItemForOperation> {


    /**
     * Chosen once in the constructor; compare dispatches on it for every pair.
     */
    protected HSFileManager.SortMode mSortMode;

    public FileComparator(HSFileManager.SortMode mode) {
        this.mSortMode = mode;
    }

    @Override
    public int compare(HSFileItemForOperation paramFile1, HSFileItemForOperation paramFile2) {
        switch (mSortMode) {
            case SORT_TYPE_BY_NAME_UP:
                return sortByNameUp(paramFile1, paramFile2);

            case SORT_TYPE_BY_NAME_DOWN:
                return sortByNameDown(paramFile1, paramFile2);

            case SORT_TYPE_BY_TIME_UP:
                return sortByTimeUp(paramFile1, paramFile2);

            case SORT_TYPE_BY_TIME_DOWN:
                return sortByTimeDown(paramFile1, paramFile2);
            case SORT_TYPE_BY_NUMBER_UP:
                // The double difference is cast to int: "10.txt" against "9.txt" gives 1.0, then
                // 1, so 9 sorts first. A gap too large for int clamps to Integer.MAX_VALUE or
                // MIN_VALUE, keeping its sign.
                return (int) sortNumber(paramFile1, paramFile2);
            case SORT_TYPE_BY_TIME_DOWN_ONLY:
                return sortByTimeDownOnly(paramFile1, paramFile2);

            default:
                return 0;
        }
    }


    /**
     * Newest first by File.lastModified on each path, which touches the file system for both
     * entries on every comparison; a missing file reads as 0 and so sorts last.
     */
    private int sortByTimeDownOnly(final HSFileItemForOperation paramFile1, final HSFileItemForOperation paramFile2) {
        File file1 = new File(paramFile1.getFileItem().getFilePath());
        File file2 = new File(paramFile2.getFileItem().getFilePath());
        // For example, times 1000 and 2000 give -1000, which returns 1, so the file modified at
        // 2000 comes first.
        long mResult = file1.lastModified() - file2.lastModified();

        if (mResult == 0) return 0;
        if (mResult > 0) return -1;
        return 1;
    }

    /**
     * Type-1 entries come first; within each group the larger getModifyDate comes first. Only the
     * sign of the long difference is returned, so large gaps cannot wrap when narrowed to int.
     */
    private int sortByTimeDown(final HSFileItemForOperation paramFile1, final HSFileItemForOperation paramFile2) {
        if (paramFile1.getFileItem().getMenuFileType() == 1) {
            if (paramFile2.getFileItem().getMenuFileType() == 1) {
                long mResult = (paramFile1.getFileItem().getModifyDate() - paramFile2.getFileItem().getModifyDate());
                if (mResult == 0) return 0;
                if (mResult > 0) return -1;
                return 1;
            } else {
                return -1;
            }
        } else {
            if (paramFile2.getFileItem().getMenuFileType() == 1) {
                return 1;
            } else {
                long mResult = (paramFile1.getFileItem().getModifyDate() - paramFile2.getFileItem().getModifyDate());
                if (mResult == 0) return 0;
                if (mResult > 0) return -1;
                return 1;
            }
        }
    }

    /**
     * Type-1 entries still come first, but within each group the older modify date comes first.
     */
    private int sortByTimeUp(final HSFileItemForOperation paramFile1, final HSFileItemForOperation paramFile2) {
        if (paramFile1.getFileItem().getMenuFileType() == 1) {
            if (paramFile2.getFileItem().getMenuFileType() == 1) {
                long mResult = (paramFile1.getFileItem().getModifyDate() - paramFile2.getFileItem().getModifyDate());
                if (mResult == 0) return 0;
                if (mResult > 0) return 1;
                return -1;
            } else {
                return -1;
            }
        } else {
            if (paramFile2.getFileItem().getMenuFileType() == 1)
                return 1;
            else {
                long mResult = (paramFile1.getFileItem().getModifyDate() - paramFile2.getFileItem().getModifyDate());
                if (mResult == 0) return 0;
                if (mResult > 0) return 1;
                return -1;
            }
        }
    }

    /**
     * Compares the getPingYin forms of the names and negates the result, so Z sorts before A
     * within each group; type-1 stays first in either direction.
     */
    private int sortByNameDown(final HSFileItemForOperation paramFile1, final HSFileItemForOperation paramFile2) {
        String file1Name = paramFile1.getFileItem().getFileName();
        String file2Name = paramFile2.getFileItem().getFileName();
        // Both pinyin forms are computed even when the type grouping alone decides the result.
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

    /**
     * Ascending pinyin order within each group, with type-1 entries ahead of the rest.
     */
    private int sortByNameUp(final HSFileItemForOperation paramFile1, final HSFileItemForOperation paramFile2) {
        String file1Name = paramFile1.getFileItem().getFileName();
        String file2Name = paramFile2.getFileItem().getFileName();

        int mResult = ToolUtils.getPingYin(file1Name).compareTo(ToolUtils.getPingYin(file2Name));
        if (paramFile1.getFileItem().getMenuFileType() == 1) {
            if (paramFile2.getFileItem().getMenuFileType() == 1) {
                return mResult;
            } else {
                return -1;
            }
        } else {
            if (paramFile2.getFileItem().getMenuFileType() == 1)
                return 1;
            else
                return mResult;
        }
    }


    // 按文件名开头的数字比较
    private double sortNumber(final HSFileItemForOperation paramFile1, final HSFileItemForOperation paramFile2) {
        // Returned when only the first name has no leading number, negated when only the second
        // has none, so names without a leading number sort last.
        double mResult = 1000000;

        // Names are trimmed, then the run of leading characters accepted by RegexUtil.isNumber is
        // collected; for example, " 12abc" yields "12" and "abc" yields nothing.
        char[] file1 = paramFile1.getFileItem().getFileName().trim().toCharArray();
        char[] file2 = paramFile2.getFileItem().getFileName().trim().toCharArray();
        String leadingDigits1 = "";
        String leadingDigits2 = "";

        for (int i = 0; i < file1.length; i++) {
            if (RegexUtil.isNumber(Character.toString(file1[i])))
                leadingDigits1 = leadingDigits1 + file1[i];
            else
                break;
        }
        for (int i = 0; i < file2.length; i++) {
            if (RegexUtil.isNumber(Character.toString(file2[i])))
                leadingDigits2 = leadingDigits2 + file2[i];
            else
                break;
        }

        try {
            boolean mEmpty1 = ToolUtils.isEmpty(leadingDigits1);
            boolean mEmpty2 = ToolUtils.isEmpty(leadingDigits2);
            // When neither name has leading digits, the pair compares equal; when only one has
            // none, the sentinel decides.
            if (mEmpty1 && mEmpty2) return 0;
            if (mEmpty1) return mResult;
            if (mEmpty2) return -mResult;

            // If parsing throws, the catch leaves the sentinel 1000000, so the first entry sorts
            // after the second; "12a" against "3b" gives 12 - 3 = 9, so "3b" comes first.
            double mNum1 = Double.parseDouble(leadingDigits1);
            double mNum2 = Double.parseDouble(leadingDigits2);
            mResult = mNum1 - mNum2;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mResult;
    }

}
