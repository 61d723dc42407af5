/*
 * Returns the longest prefix of a string whose code points, each charged its GBK byte length, fit
 * within the width; null input gives null.
 */
package com.jalvora.histor.utils;

import java.io.UnsupportedEncodingException;

/**
 * Cuts a name to a display width where a Chinese character counts two and a digit or letter one
 * (its GBK byte length), without splitting a character.
 */
public class TruncateStringUtil {

    public static String truncateString(String s, int width) throws UnsupportedEncodingException {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int used = 0;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            int w = ch.getBytes("GBK").length;
            // Stops at the first code point that would overflow, so width 3 on a letter, a Chinese
            // character and a letter keeps only the first two.
            if (used + w > width) {
                break;
            }
            sb.append(ch);
            used += w;
            i += Character.charCount(cp);
        }
        return sb.toString();
    }
}
