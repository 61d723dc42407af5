/*
 * Takes the first "major.minor" or "major.minor.patch" group from a version string and pads each
 * part to two digits.
 */
package com.jalvora.histor.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a version name ("V1.26.5_Build_190822", "2.3.1") into its six-digit code, two digits
 * per part ("012605", "020301"), so versions compare as numbers.
 */
public class StringToSixthUtils {

    private static final Pattern PARTS = Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?");

    public static String encode(String version) {
        if (version == null) {
            return "";
        }
        Matcher m = PARTS.matcher(version);
        // null, or text with no dotted number, gives "", which callers must handle before
        // comparing.
        if (!m.find()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 3; i++) {
            String part = m.group(i);
            // A missing patch counts as 0, so "2.3" gives "020300"; a part of 100 or more keeps
            // its last two digits, so 123 becomes 23.
            int value = part == null ? 0 : Integer.parseInt(part) % 100;
            if (value < 10) {
                sb.append('0');
            }
            sb.append(value);
        }
        return sb.toString();
    }
}
