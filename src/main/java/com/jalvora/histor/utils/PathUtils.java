/*
 * Counts and locates a substring, usually the path separator, within a string.
 */
package com.jalvora.histor.utils;

/**
 * Counting and finding separators in a path.
 */
public class PathUtils {

    /** How often key occurs in str: "/a/b" and "/" give 2. */
    public static int findKeyCount(String str, String key) {
        if (str == null || key == null || key.isEmpty()) {
            return 0;
        }
        int count = 0;
        int index = str.indexOf(key);
        while (index >= 0) {
            count++;
            // The search continues after the whole match, so matches do not overlap: "aaa" with
            // "aa" gives 1.
            index = str.indexOf(key, index + key.length());
        }
        return count;
    }

    /** Index of the n-th (from 1) occurrence of key in str, -1 when there are fewer. */
    public static int findCharacterPosition(String str, String key, int n) {
        int index = -1;
        for (int i = 0; i < n; i++) {
            // The search starts one past the last match, so matches may overlap. An n of 0 or less
            // gives -1, and "/a/b/c" with "/" and n 2 gives 2.
            index = str.indexOf(key, index + 1);
            if (index < 0) {
                return -1;
            }
        }
        return index;
    }
}
