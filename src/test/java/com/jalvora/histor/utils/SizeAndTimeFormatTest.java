/*
 * Pins the plain formatting helpers to exact strings: sizes with two decimals once past bytes,
 * play times from milliseconds or seconds, baby ages as years, months and days, display-width
 * truncation and a six-digit version code.
 */
package com.jalvora.histor.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Sizes, play times, baby ages and version codes as the lists and the players show them.
 */
public class SizeAndTimeFormatTest {

    @Test
    public void sizesUseTheLargestFittingUnit() {
        assertEquals("0B", HSFileUtil.formatFromSizeByByte(0));
        assertEquals("1023B", HSFileUtil.formatFromSizeByByte(1023));
        // 1536 / 1024 = 1.5, shown with two decimals; 1023 stays in bytes because it is under
        // 1024.
        assertEquals("1.50KB", HSFileUtil.formatFromSizeByByte(1536));
        assertEquals("1.00GB", HSFileUtil.formatFromSize(1024L * 1024 * 1024));
        // cloud sizes come in kilobytes
        assertEquals("2.00MB", HSFileUtil.formatEZCLoudFromSize(2048));
    }

    @Test
    public void playTimes() {
        assertEquals("00:00", VideoLengthUtil.stringForTime(0));
        assertEquals("01:05", VideoLengthUtil.stringForTime(65000));
        // 3661000 ms is 1 h 1 min 1 s; the hour appears only when nonzero and is not zero-padded.
        assertEquals("1:01:01", VideoLengthUtil.stringForTime(3661000));
        // baby album videos give seconds
        assertEquals("02:03", BabyAlbumVideoLengthUtil.getBabyVideoString(123));
    }

    @Test
    public void babyAgeCountsWholeMonthsThenDays() {
        assertArrayEquals(new int[]{0, 0, 0}, BabyAgeUtil.getAgeFromTimeString("20200131", "20200131"));
        // Jan 31 + 1 month is Feb 29 in 2020, one day before Mar 1
        assertArrayEquals(new int[]{0, 1, 1}, BabyAgeUtil.getAgeFromTimeString("20200131", "20200301"));
        // From Jan 10: one year reaches Jan 10 of the next year, two months reach Mar 10, and
        // three more days reach Mar 13.
        assertArrayEquals(new int[]{1, 2, 3}, BabyAgeUtil.getAgeFromTimeString("20190110", "20200313"));
        // An end before the start gives -1 in all three fields instead of negative counts.
        assertArrayEquals(new int[]{-1, -1, -1}, BabyAgeUtil.getAgeFromTimeString("20200301", "20200131"));
    }

    @Test
    public void namesCutByDisplayWidth() throws Exception {
        // With width 6, each ASCII character counts one, so exactly six are kept.
        assertEquals("abcdef", TruncateStringUtil.truncateString("abcdefgh", 6));
        // a Chinese character counts two and is never split
        assertEquals("\u5bb6\u5ead\u5b58", TruncateStringUtil.truncateString("\u5bb6\u5ead\u5b58\u50a8", 7));
        // The parts 1, 26 and 5 become 01, 26 and 05; the build suffix is dropped.
        assertEquals("012605", StringToSixthUtils.encode("V1.26.5_Build_190822"));
    }
}
