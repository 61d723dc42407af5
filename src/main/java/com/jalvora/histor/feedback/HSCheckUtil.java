/*
 * Each check returns false for null and otherwise requires the whole string to match its pattern.
 */
package com.jalvora.histor.feedback;

import java.util.regex.Pattern;

/**
 * Checks of the feedback form's contact field.
 */
public class HSCheckUtil {

    /**
     * Matched with matches, so "12a" fails even though it starts with digits.
     */
    private static final Pattern NUMERIC = Pattern.compile("[0-9]+");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /** Mainland mobile numbers: 11 digits starting with 1[3-9]. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9][0-9]{9}$");

    public static boolean isNumeric(String s) {
        return s != null && NUMERIC.matcher(s).matches();
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    /**
     * Example: "13812345678" passes, and "12812345678" fails on its second digit.
     */
    public static boolean isMobile(String s) {
        return s != null && MOBILE.matcher(s).matches();
    }
}
