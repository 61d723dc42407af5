/*
 * Accumulates streamed text chunks and pulls device-info JSON objects out of a stream whose parts
 * are separated by "--myboundary". appendString adds each chunk to the shared buffer sb and counts
 * the boundaries in it with stringNumbers. For each candidate segment it calls judgeBoundaryEnd,
 * which treats text that starts with "{" and ends with "}" as complete, re-decodes it as UTF-8 and
 * hands it to parseContentData to fill the deviceInfo field. judgeIsEnd runs first: an object
 * carrying a "count" key is recorded in flag and count instead of being parsed, and it stays in
 * the buffer. Text after the last boundary is kept in sb so the next chunk can complete it.
 */
package com.jalvora.histor.filesmodel.h100;

import android.util.Log;

import com.google.gson.Gson;
import com.jalvora.histor.bean.h100.HSDeviceInfo;
import com.jalvora.histor.utils.ToolUtils;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DeviceInfo Json 解析类
 */
public class HSDeviceInfoParseJsonManager {


    // 左括号
    private static String STR_BRACKETL = "{";
    // 右括号
    private static String STR_BRACKETR = "}";

    /**
     * Part separator. It has no regex metacharacters, so findIndex, which compiles it as a
     * pattern, matches it literally.
     */
    private static String boundary = "--myboundary";
    //左中括号
    private static String LEFT_BRACKET = "[";
    //右中括号
    private static String RIGHT_BRACKET = "]";

    /**
     * Carries unfinished text between appendString calls. Each branch deletes what it has handled,
     * so only a trailing partial part remains.
     */
    private StringBuilder sb = new StringBuilder();

    /**
     * flag and count are written only by judgeIsEnd, when a buffered object holds a "count" key.
     * flag starts true and nothing in this class sets it back.
     */
    private boolean flag = true;
    private int count;

    /**
     * Most recent result of parseContentData. It persists across calls, so appendString returns
     * the previous value when a chunk completes nothing new, and null until the first parse.
     */
    private HSDeviceInfo deviceInfo;

    public HSDeviceInfoParseJsonManager() {

    }

    /**
     * Returns null only for a null or empty chunk; otherwise it returns the deviceInfo field.
     * Example: "--myboundary\r\n{\"sn\":\"x\"}" has one boundary and starts with it, so the text
     * before "{" is cut. The rest has no "count" key and starts with "{" and ends with "}", so it
     * is parsed and sb is emptied.
     */
    public HSDeviceInfo appendString(String string) {
        if (string == null || string.length() == 0) {
            return null;
        }
        sb.append(string);
        // Counts boundaries in the whole buffer, leftovers from earlier chunks included, to pick
        // the branch.
        int stringNumbers = stringNumbers(sb.toString(), boundary);
        switch (stringNumbers) {
            case 0:// 不包含 boundary
                // No boundary: a buffered object is parsed and the buffer cleared once it ends in
                // "}". judgeIsEnd runs first, so an object with a "count" key short-circuits the
                // test and is left in sb. Otherwise the text waits for more chunks.
                if (!judgeIsEnd(sb.toString()) && judgeBoundaryEnd(sb.toString(), false))
                    sb.delete(0, sb.length());
                break;
            case 1:// 包含一个 boundary
                // The buffer begins a part, so header text up to the first "{" is dropped before
                // the completeness test. Without a "{", the whole part stays buffered.
                if (sb.toString().startsWith(boundary)) {
                    if (sb.toString().contains(STR_BRACKETL)) {
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        if (!judgeIsEnd(sb.toString()) && judgeBoundaryEnd(sb.toString(), false))
                            sb.delete(0, sb.length());
                    }
                } else {
                    // Text before the boundary is the tail of the previous part. It gets one parse
                    // attempt and is then discarded whether or not it was complete.
                    if (sb.toString().contains(boundary)) {
                        judgeBoundaryEnd(sb.toString().substring(0, sb.toString().indexOf(boundary)), false);
                        sb.delete(0, sb.indexOf(boundary));
                    }
                    // After that cut the buffer starts at the boundary, so the new part is handled
                    // like the branch above.
                    if (sb.toString().startsWith(boundary) && sb.toString().contains(STR_BRACKETL)) {
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        if (!judgeIsEnd(sb.toString()) && judgeBoundaryEnd(sb.toString(), false))
                            sb.delete(0, sb.length());
                    }
                }
                break;
            case 2:// 包含两个  boundary

                // Two boundaries: the part between them is parsed from its first "{" up to the
                // second boundary. Everything before the last boundary is then dropped, so only
                // the newest part is kept.
                if (sb.toString().startsWith(boundary)) {
                    if (sb.toString().contains(STR_BRACKETL)) {
                        judgeBoundaryEnd(sb.toString().substring(sb.toString().indexOf(STR_BRACKETL), sb.toString().lastIndexOf(boundary)), false);
                        sb.delete(0, sb.toString().lastIndexOf(boundary));
                    }
                    if (sb.toString().contains(STR_BRACKETL)) {
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        if (!judgeIsEnd(sb.toString()) && judgeBoundaryEnd(sb.toString(), false))
                            sb.delete(0, sb.length());
                    }
                } else {
                    // The tail before the first boundary is tried and dropped first, leaving the
                    // buffer starting at the first boundary.
                    if (sb.toString().contains(boundary)) {
                        judgeBoundaryEnd(sb.toString().substring(0, sb.toString().indexOf(boundary)), false);
                        sb.delete(0, sb.toString().indexOf(boundary));
                    }

                    if (sb.toString().contains(STR_BRACKETL) && sb.toString().contains(boundary)) {
                        judgeBoundaryEnd(sb.substring(sb.indexOf(STR_BRACKETL), sb.lastIndexOf(boundary)), false);
                        sb.delete(0, sb.lastIndexOf(boundary));
                    }
                    if (sb.toString().contains(STR_BRACKETL)) {
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        if (!judgeIsEnd(sb.toString()) && judgeBoundaryEnd(sb.toString(), false))
                            sb.delete(0, sb.length());
                    }
                }
                break;
            // More than two boundaries: each part between consecutive boundaries is tried in
            // order, then the buffer is cut back to the last boundary. For three boundaries,
            // bdIndex 1 and 2 parse parts 1–2 and 2–3, plus the text before boundary 1 on the
            // first pass; bdIndex 3 keeps the last part.
            default:// 包含两个以上 boundary
                if (stringNumbers > 2) {
                    for (int bdIndex = 1; bdIndex <= stringNumbers; bdIndex++) {

                        if (bdIndex < stringNumbers) {
                            //2个index  ,取出第一个和第二个bodyboundary 之间的数据，可能是头部或完整的body数据
                            int start = findIndex(sb.toString(), boundary, bdIndex);
                            // Positions are looked up on the unchanged buffer. sb is modified only
                            // on the last iteration, so these indices stay valid.
                            int end = findIndex(sb.toString(), boundary, bdIndex + 1);
                            // Each slice begins with the boundary itself, which is why
                            // judgeBoundaryEnd is called with isDeleteHeader true to cut it back
                            // to the first "{".
                            String activeBoundaryData = sb.toString().substring(start, end);
                                if (bdIndex == 1) {
                                    //第一个bodyboundary之前的数据，可能包含头部信息，要排除掉
                                    String firstBoundaryData = sb.toString().substring(0, start);
                                    //boundary对应的Data数据通常是content数据，所以要Parse出来
                                    judgeBoundaryEnd(firstBoundaryData, true);
                                }
                            judgeBoundaryEnd(activeBoundaryData, true);
                        } else {
                            //boundary位于最后面，要保留下来，以便于字符串结尾

                            //1、首先找到最后一个boundary，从此开始算起
                            sb.delete(0, sb.toString().lastIndexOf(boundary));
                            //2、对于从boundary开始到结尾的部分，首先检测是否有content，如果有，需要解析content
                            //contens一般是完整的，可能也有一部分
                            if (sb.toString().contains(STR_BRACKETL)) {
                                sb.delete(0, sb.indexOf(STR_BRACKETL));
                                if (!judgeIsEnd(sb.toString()) && judgeBoundaryEnd(sb.toString(), false))
                                    sb.delete(0, sb.length());
                            }
                        }
                    }
                }
                break;
        }

        return deviceInfo;
    }

    /**
     * @param compareStr 模式匹配字符串
     */
    private int stringNumbers(String str, String compareStr) {

        // Counts non-overlapping matches by cutting the string just past each match and searching
        // the rest. For "--myboundary{}--myboundary" it matches twice and returns 2. The loop ends
        // through the break, since length is always the remaining length and never drops below
        // zero.
        int count = 0;
        int length = str.length();
        while (length >= 0) {
            if (str.indexOf(compareStr) < 0) {
                break;
            } else {
                count++;
            }

            length = length - (str.indexOf(compareStr) + compareStr.length());

            str = str.substring(str.indexOf(compareStr) + compareStr.length());
        }
        return count;
    }

    /**
     * 判断是否到内容结尾
     *
     * @param contentData body内容
     */
    private boolean judgeBoundaryEnd(String contentData, boolean isDeleteHeader) {
        // Shorter text can't be a complete object, and the end-character lookups below need at
        // least three characters.
        if (contentData.length() < 3) {
            return false;
        }
        // With isDeleteHeader, boundary and header text before the first "{" is cut so the slice
        // starts at the object.
        if (isDeleteHeader)
            if (contentData.contains(STR_BRACKETL)) {
                int start = contentData.indexOf(STR_BRACKETL);
                if (start >= 0) {
                    contentData = contentData.substring(start, contentData.length());
                } else {
                    KLog.e("jwffailed", contentData);
                }
            }
        String firstStart = String.valueOf(contentData.charAt(0));
        String lastThreeEnd = String.valueOf(contentData.charAt(contentData.length() - 3));
        String lastEnd = String.valueOf(contentData.charAt(contentData.length() - 1));
        // Complete means only that the first character is "{" and the last is "}". Nested braces
        // are not balance-checked.
        if (firstStart.equals(STR_BRACKETL) && lastEnd.equals(STR_BRACKETR)) {
            try {
                // Each char is turned back into one byte with ISO-8859-1, and the bytes are
                // decoded as UTF-8. This restores text whose UTF-8 bytes were read one per char.
                // Both charsets are standard in Java, so the catch is not reached in practice.
                String s = new String(contentData.toString().getBytes("iso-8859-1"), "utf-8");
                KLog.e("judgeBoundaryEnd", s);
                parseContentData(s);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Returns true for any complete-looking block, even if parsing it failed, so callers
            // clear the buffer regardless.
            return true;
        }
        return false;
    }

    private boolean judgeIsEnd(String deviceInfo) {

        // Only the span from the first "{" to the first "}" is parsed. An object with nested
        // braces therefore fails with JSONException and yields false.
        if (deviceInfo != null && deviceInfo.contains(STR_BRACKETL) && deviceInfo.contains(STR_BRACKETR)) {
            String json = deviceInfo.substring(deviceInfo.indexOf(STR_BRACKETL), deviceInfo.indexOf(STR_BRACKETR) + 1);
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(json);
                // A "count" key marks the object as a count record rather than device info.
                // Returning true keeps appendString from parsing and clearing it.
                if (jsonObj.has("count")) {
                    flag = false;
                    count = (int) jsonObj.get("count");
                    KLog.e("jwfgetlistlongnet", "judgeIsEnd: " + count + "  " + ("flag: " + flag));
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }


    /**
     * 提取Json文件内容并解析
     */
    private void parseContentData(String jsonStr) {
        if (ToolUtils.isEmpty(jsonStr)) {
            return;
        }

        // A fresh object replaces the previous result before parsing. If org.json rejects the
        // text, deviceInfo becomes this empty instance instead of keeping the old value.
        deviceInfo = new HSDeviceInfo();
        try {
            JSONObject jsonObject;
            // org.json parses the text first as a syntax check; Gson then maps the same string
            // onto HSDeviceInfo.
            jsonObject = new JSONObject(jsonStr);

            Log.e("HSH100DeviceStat", "parseContentData: " + jsonObject.toString());
            deviceInfo = new Gson().fromJson(jsonStr, HSDeviceInfo.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断子字符串位于父字符串中第几位
     *
     * @param targetStr  父字符串
     * @param compareStr 模式匹配字符串
     * @param appearNumber 匹配次数
     */
    public int findIndex(String targetStr, String compareStr, int appearNumber) {
        // Returns the start of the appearNumber-th match, counting from 1, or 0 when there are
        // fewer matches. For "a--myboundaryb--myboundary" with appearNumber 2, it returns 14.
        Matcher findMatcher = Pattern.compile(compareStr).matcher(targetStr);
        int matcherIndex = 0;
        int findStrNumber = 0;
        while (findMatcher.find()) {
            findStrNumber++;
            if (appearNumber == findStrNumber) {
                matcherIndex = findMatcher.start();
                break;
            }
        }
        return matcherIndex;
    }


}
