/*
 * Holds a filter and sort choice as the strings sent with a request, and compares two choices
 * field by field so VideoFilterWindow can tell whether a selection changed.
 */
package com.jalvora.histor.h100.newVideo.fiterwindow;

public class FilterArgs {
    /**
     * These defaults equal what VideoFilterWindow builds from an untouched SelectRecord, so an
     * unchanged first selection compares equal.
     */
    public String st = "0";
    public String et = "-1";
    public String sd = "-1";
    public String ed = "-1";
    public String mode = "0";

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FilterArgs)) {
            return false;
        }
        FilterArgs filterArgs = (FilterArgs) obj;
        return st.equals(filterArgs.st) && et.equals(filterArgs.et) && sd.equals(filterArgs.sd) && ed.equals(filterArgs.ed) && mode.equals(filterArgs.mode);
    }

    @Override
    public String toString() {
        return "mode = " + mode + "  , st = " + st + " , et = " + et + " , sd = " + sd + " , ed = " + ed;
    }
}
