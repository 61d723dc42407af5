/*
 * Multiplies by 1000 and formats the result with VideoLengthUtil.stringForTime; the int cast keeps
 * the milliseconds correct only up to 2,147,483 seconds.
 */
package com.jalvora.histor.utils;

/**
 * Length of a baby-album video, which the device gives in seconds.
 */
public class BabyAlbumVideoLengthUtil {

    public static String getBabyVideoString(long seconds) {
        return VideoLengthUtil.stringForTime((int) (seconds * 1000));
    }
}
