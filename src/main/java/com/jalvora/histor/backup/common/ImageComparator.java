/*
 * Sorts PhotoUpImageItem lists by modifyDate in ascending order.
 */
package com.jalvora.histor.backup.common;

import com.jalvora.histor.backup.bean.PhotoUpImageItem;

import java.util.Comparator;

/**
 * Orders photos for backup from the oldest to the newest modification time, so the saved time
 * node always marks how far the backup got.
 */
public class ImageComparator implements Comparator<PhotoUpImageItem> {

    @Override
    public int compare(PhotoUpImageItem a, PhotoUpImageItem b) {
        // Long.compare avoids the overflow that subtracting two longs and casting to int could
        // cause; for example, 1000 against 2000 gives a negative result, so the item with 1000
        // sorts first.
        return Long.compare(a.getModifyDate(), b.getModifyDate());
    }
}
