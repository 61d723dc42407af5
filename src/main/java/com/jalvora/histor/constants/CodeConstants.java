/*
 * Names integer result codes after the digits of their values, with N marking some negatives,
 * though several names without N also hold negative values. As compile-time constants, their
 * values are copied into callers when those callers are compiled.
 */
package com.jalvora.histor.constants;

public class CodeConstants {

    public static final int CODE_0 = 0;

    public static final int CODE_1 = 1;

    public static final int CODE_N1 = -1;

    /**
     * CODE_1001 and CODE_1002 are the only codes here greater than 1.
     */
    public static final int CODE_1001 = 1001;

    public static final int CODE_1002 = 1002;

    /**
     * For example, CODE_1118 equals -1118, not 1118. The same holds for CODE_2009 through
     * CODE_2058 and for CODE_5018, so a check against the positive number never matches them.
     */
    public static final int CODE_1118 = -1118;

    public static final int CODE_2009 = -2009;

    public static final int CODE_2025 = -2025;

    public static final int CODE_2053 = -2053;

    public static final int CODE_2054 = -2054;

    public static final int CODE_2055 = -2055;

    public static final int CODE_2056 = -2056;

    public static final int CODE_2057 = -2057;

    public static final int CODE_2058 = -2058;

    public static final int CODE_N1004 = -1004;

    public static final int CODE_N1111100 = -1111100;

    public static final int CODE_5018 = -5018;

    public static final int CODE_N2100 = -2100;

    public static final int CODE_N2152 = -2152;

    public static final int CODE_N2151 = -2151;

    public static final int CODE_N2153 = -2153;

    public static final int CODE_N2154 = -2154;

    public static final int CODE_N2157 = -2157;

    public static final int CODE_N2156 = -2156;

    public static final int CODE_N2155 = -2155;

    public static final int CODE_N2101 = -2101;

    public static final int CODE_N2029 = -2029;

    public static final int CODE_N2004 = -2004;

    public static final int CODE_N2104 = -2104;

    public static final int CODE_N2041 = -2041;
}
