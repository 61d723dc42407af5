/*
 * Holds the single list of picked album items and the immutable result object that reports how a
 * load changed that list.
 */
package com.jalvora.histor.utils;

import com.jalvora.histor.bean.HSFileItemForOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures or videos of a baby album picked for casting, with the result of each load as a
 * DataRequestResult event: resultCode 0 the first list (num = position in it), above 0 a page
 * added on one side (direction 0 left, 1 right; num = items added, ended = no more there),
 * below 0 a failed load.
 */
public class BabyAlbumDataFilterUtil {

    /**
     * The object keeps this one list for its whole life; getFilteredData hands out the same list,
     * so changes made through it are seen by every holder.
     */
    private final List<HSFileItemForOperation> mFilteredData = new ArrayList<>();

    public List<HSFileItemForOperation> getFilteredData() {
        return mFilteredData;
    }

    /**
     * Example: a page of 20 items added on the right, with more to come, could be reported as (1,
     * 1, 20, false).
     */
    public static class DataRequestResult {
        private final int resultCode;
        private final int direction;
        private final int num;
        private final boolean ended;

        public DataRequestResult(int resultCode, int direction, int num, boolean ended) {
            this.resultCode = resultCode;
            this.direction = direction;
            this.num = num;
            this.ended = ended;
        }

        public int getResultCode() {
            return resultCode;
        }

        public int getDirection() {
            return direction;
        }

        public int getNum() {
            return num;
        }

        public boolean isEnded() {
            return ended;
        }
    }
}
