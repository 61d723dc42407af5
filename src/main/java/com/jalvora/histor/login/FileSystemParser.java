/*
 * Splits a chunk at each --myboundary marker and returns the JSON object of the last piece that
 * has one.
 */
package com.jalvora.histor.login;

/**
 * Cuts the JSON object out of a chunk of a --myboundary stream (get_disk_repair_stat,
 * get_deploy_status): the last complete object of the chunk, e.g. {"code": -5103}.
 */
public class FileSystemParser {

    private static final String BOUNDARY = "--myboundary";

    /**
     * Null gives an empty string, and a chunk with no brace pair is returned trimmed.
     */
    public static String splitToJson(String result) {
        if (result == null) {
            return "";
        }
        String[] frames = result.split(BOUNDARY);
        for (int i = frames.length - 1; i >= 0; i--) {
            // Taking the first '{' to the last '}' within one piece drops any header lines before
            // the object and line breaks after it.
            int start = frames[i].indexOf('{');
            int end = frames[i].lastIndexOf('}');
            if (start >= 0 && end > start) {
                return frames[i].substring(start, end + 1);
            }
        }
        return result.trim();
    }
}
