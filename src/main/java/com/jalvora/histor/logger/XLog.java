/*
 * Joins any number of values into one space-separated string and passes it to KLog at the matching
 * level.
 */
package com.jalvora.histor.logger;

import com.socks.library.KLog;

/**
 * Logs a tag with any number of values (text, flags, numbers, enums), joined by spaces.
 */
public class XLog {

    public static void d(String tag, Object... msgs) {
        KLog.d(tag, join(msgs));
    }

    public static void i(String tag, Object... msgs) {
        KLog.i(tag, join(msgs));
    }

    public static void w(String tag, Object... msgs) {
        KLog.w(tag, join(msgs));
    }

    public static void e(String tag, Object... msgs) {
        KLog.e(tag, join(msgs));
    }

    /**
     * A null value prints as "null", and a null or empty array gives an empty message. Example:
     * join("size", 3, true) gives "size 3 true".
     */
    private static String join(Object... msgs) {
        StringBuilder builder = new StringBuilder();
        if (msgs != null) {
            for (Object msg : msgs) {
                // A space goes before every value but the first, so none appears at either end.
                if (builder.length() > 0) {
                    builder.append(" ");
                }
                builder.append(String.valueOf(msg));
            }
        }
        return builder.toString();
    }
}
