/*
 * Null checks plus conversion between milliseconds and "hh:mm:ss" strings.
 */
package com.jalvora.histor.dlna.util;

import java.util.Formatter;
import java.util.Locale;

public class Utils {

    public static boolean isNotNull(Object o) {
        return  !isNull(o);
    }

    public static boolean isNull(Object o) {
        return o == null;
    }

    /**
     * 将int类型转化成string 00:00:00
     */
    public static String getStringTime(int timeMs) {

        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

        // Integer division drops the milliseconds; for example, 3725500 ms gives 3725 s, which
        // formats as 01:02:05. Hours are not wrapped, so 90000000 ms gives 25:00:00.
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        return formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

    /**
     * 将string 00:00:00 类型转化成int类型
     */
    public static int getIntTime(String time) {

        if (isNull(time))
            return 0;

        // For example, "01:02:05.500" gives 3600 + 120 + 5 = 3725 s, which returns 3725000. The
        // part after the dot is dropped. Fewer than three fields, or any non-numeric field,
        // returns 0.
        String[] timeArray = time.split(":");

        if (timeArray.length < 3)
            return 0;

        try {
            int h = Integer.valueOf(timeArray[0]) * 60 * 60;
            int m = Integer.valueOf(timeArray[1]) * 60;
            int s = Integer.valueOf(timeArray[2].split("\\.")[0]);

            return (h + m + s) * 1000;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
