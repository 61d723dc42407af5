/*
 * Maps each sort order to the string code returned by getSortordType.
 */
package com.jalvora.histor.bean;

public enum HSSortordType {

    SortordNameA_Z("1"),
    SortordNameZ_A("2"),
    SortordSize0_1("3"),
    SortordSize1_0("4"),
    SortordMtime0_1("5"),
    SortordMtime1_0("6"),
    SortordCtime0_1("9"),
    SortordCtime1_0("10"),
    /**
     * Has the same code, "10", as SortordCtime1_0, so a code cannot be mapped back to a single
     * constant.
     */
    SortordDefault("10"),;

    private final String sortordType;

    HSSortordType(String s) {
        this.sortordType = s;
    }

    public String getSortordType() {
        return sortordType;
    }
}
