/*
 * Shared list positions of the filter window's duration, year, month and sort rows.
 */
package com.jalvora.histor.h100.newVideo.fiterwindow;

public class SelectRecord {
    public int TIME = 0;
    public int YEAR = 0;
    public int MONTH = 0;
    public int MODE = 0;
}
