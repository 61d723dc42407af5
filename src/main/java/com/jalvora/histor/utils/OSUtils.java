/*
 * Detects the ROM once and caches the result. MIUI and EMUI are recognized by their version
 * properties, read through the getprop command, and Flyme by its name in Build.DISPLAY. Anything
 * else is OTHER.
 */
package com.jalvora.histor.utils;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Which vendor ROM the phone runs, from its build properties.
 */
public class OSUtils {

    public enum ROM_TYPE {
        MIUI,
        FLYME,
        EMUI,
        OTHER
    }

    private static ROM_TYPE sRomType;

    /**
     * synchronized, so the detection, which starts shell processes, runs only once even when
     * several threads ask at the same moment.
     */
    public static synchronized ROM_TYPE getRomType() {
        if (sRomType == null) {
            if (!TextUtils.isEmpty(getProp("ro.miui.ui.version.name"))) {
                sRomType = ROM_TYPE.MIUI;
            } else if (!TextUtils.isEmpty(getProp("ro.build.version.emui"))) {
                sRomType = ROM_TYPE.EMUI;
            } else if (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme")) {
                sRomType = ROM_TYPE.FLYME;
            } else {
                sRomType = ROM_TYPE.OTHER;
            }
        }
        return sRomType;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    private static String getProp(String name) {
        BufferedReader reader = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + name);
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = reader.readLine();
            // Only the first output line counts. No output, or any failure, gives an empty string,
            // which is read as "not that ROM".
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
