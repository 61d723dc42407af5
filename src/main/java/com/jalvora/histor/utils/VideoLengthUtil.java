/*
 * Formats a millisecond count as clock-style text, leaving out the hours field below one hour.
 */
package com.jalvora.histor.utils;

import java.util.Locale;

/**
 * Play times as text.
 */
public class VideoLengthUtil {

    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour on: 65000 gives "01:05". */
    public static String stringForTime(int timeMs) {
        // Negative input counts as zero and partial seconds are dropped, so 3599999 gives "59:59"
        // and 3600000 gives "1:00:00".
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
    }
}
