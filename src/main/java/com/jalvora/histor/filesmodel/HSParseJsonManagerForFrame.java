/*
 * Parses a file-list response that arrives in text chunks split by the marker --myboundary, where
 * each part carries a JSON object. appendString adds each chunk to a shared buffer, counts the
 * markers and passes every complete part to judgeBoundaryEnd. That method checks the part's
 * outline and hands it to parseContentData, which collects HSNewListBean entries under the key
 * picked from the file type filter. judgeIsEnd looks for a closing object with a count field,
 * which ends the stream and reports the outcome through the Handler. Text after the last marker
 * stays buffered until later chunks complete it, so chunks must reach one instance in arrival
 * order.
 */
package com.jalvora.histor.filesmodel;

import android.os.Handler;
import android.util.Log;

import com.jalvora.histor.bean.w100.HSNewListBean;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HSParseJsonManagerForFrame {

    /**
     * Holds received text not yet consumed as a complete part; parsed parts are deleted from its
     * front.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * Grows across all calls and is never emptied here, so it holds every entry parsed so far.
     */
    private List<HSNewListBean> listBeans = new ArrayList<>();
    /**
     * Set to false the first time judgeIsEnd finds a count object and never reset, so appendString
     * returns the list only after that.
     */
    private boolean flag = true;
    private int failCode;
    private int sucessCode;
    private long dbLatestMtime;
    private String sortord;
    private HSFileManager.FileTypeFilter fileTypeFilter;
    private int restartFailCode;
    private String listKey;

    public HSParseJsonManagerForFrame(HSFileManager.FileTypeFilter fileTypeFilter, String sortord, int sucessCode, int failCode, int
            restartFailCode) {
        this.fileTypeFilter = fileTypeFilter;
        this.sortord = sortord;
        this.sucessCode = sucessCode;
        this.failCode = failCode;
        this.restartFailCode = restartFailCode;
        this.dbLatestMtime = -1;
        getListKey();
    }

    /**
     * W_ and H_ variants of a media type share one array key; for any other filter value listKey
     * stays null.
     */
    private void getListKey() {
        switch (fileTypeFilter) {
            case W_PICTURE:
            case H_PICTURE:
                listKey = "picture_list";
                break;
            case W_MUSIC:
            case H_MUSIC:
                listKey = "music_list";
                break;
            case W_VIDEO:
            case H_VIDEO:
                listKey = "video_list";
                break;
            case W_DOCUMENT:
            case H_DOCUMENT:
                listKey = "document_list";
                break;
        }
    }


    /**
     * findIndex also compiles this marker as a regular expression; it has no metacharacters, so it
     * matches literally.
     */
    private static String boundary = "--myboundary";
    private static String EXCLAMATION_POINT = "!";
    private static String STR_BRACKETL = "{";
    private static String STR_BRACKETR = "}";
    private static String LEFT_BRACKET = "[";
    private static String RIGHT_BRACKET = "]";
    private static String RIGHT_QUOTAITION_MARKS = "\"";

    /**
     * Value of the count field from the closing object, kept for logging.
     */
    private int count;

    /**
     * Returns null until the closing count object has been seen and at least one entry was parsed;
     * from then on every non-empty call returns the same growing list.
     */
    public List<HSNewListBean> appendString(Handler handler, String contentData) {

        // Empty input leaves the buffer untouched and returns null even after the stream has
        // ended.
        if (contentData == null || contentData.length() == 0) {
            return null;
        }
        sb.append(contentData);
        int boundaryCount = stringNumbers(sb.toString(), boundary);
        switch (boundaryCount) {
            // With no marker the whole buffer is either the closing object or the rest of a part
            // already stripped to its first brace.
            case 0:
                if (!judgeIsEnd(handler, sb.toString())) {
                    boolean end = judgeBoundaryEnd(handler, sb.toString(), false);
                    if (end) {
                        // Cleared only when the text had a complete outline; otherwise it is kept
                        // for the next chunk to extend.
                        sb.delete(0, sb.length());
                    }
                }
                break;
            case 1:
                if (sb.toString().startsWith(boundary)) {
                    if (sb.toString().contains(STR_BRACKETL)) {
                        // Drops the marker and any text before the first brace; if no brace has
                        // arrived yet, the buffer waits unchanged.
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        boolean isEnd = judgeIsEnd(handler, sb.toString());
                        if (!isEnd) {
                            boolean end = judgeBoundaryEnd(handler, sb.toString(), false);
                            if (end) {
                                sb.delete(0, sb.length());
                            }
                        }
                    }
                } else {
                    // Text before the marker ends a part that began in an earlier chunk, so it is
                    // parsed first and then removed.
                    judgeBoundaryEnd(handler, sb.toString().substring(0, sb.toString().indexOf(boundary)), false);
                    sb.delete(0, sb.indexOf(boundary));
                    if (sb.toString().startsWith(boundary)) {
                        if (sb.toString().contains(STR_BRACKETL)) {
                            sb.delete(0, sb.indexOf(STR_BRACKETL));
                            boolean isEnd = judgeIsEnd(handler, sb.toString());
                            if (!isEnd) {
                                boolean end = judgeBoundaryEnd(handler, sb.toString(), false);
                                if (end) {
                                    sb.delete(0, sb.length());
                                }
                            }
                        }
                    }
                }
                break;
            case 2:

                if (sb.toString().startsWith(boundary)) {
                    // The part lies between the first brace and the second marker; afterwards only
                    // text from that marker on is kept.
                    judgeBoundaryEnd(handler, sb.toString().substring(sb.toString().indexOf
                            (STR_BRACKETL), sb.toString().lastIndexOf(boundary)), false);
                    sb.delete(0, sb.toString().lastIndexOf(boundary));
                    if (sb.toString().contains(STR_BRACKETL)) {
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        boolean isEnd = judgeIsEnd(handler, sb.toString());
                        if (!isEnd) {
                            boolean end = judgeBoundaryEnd(handler, sb.toString(), false);
                            if (end) {
                                sb.delete(0, sb.length());
                            }
                        }
                    }

                } else {
                    judgeBoundaryEnd(handler, sb.toString().substring(0, sb.toString().indexOf(boundary)), false);
                    sb.delete(0, sb.toString().indexOf(boundary));
                    judgeBoundaryEnd(handler, sb.substring(sb.indexOf
                            (STR_BRACKETL), sb.lastIndexOf(boundary)), false);
                    sb.delete(0, sb.lastIndexOf(boundary));
                    if (sb.toString().contains(STR_BRACKETL)) {
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        boolean isEnd = judgeIsEnd(handler, sb.toString());
                        if (!isEnd) {
                            boolean end = judgeBoundaryEnd(handler, sb.toString(), false);
                            if (end) {
                                sb.delete(0, sb.length());
                            }
                        }
                    }
                }
                break;
            default:
                if (boundaryCount > 2) {
                    // Each complete part runs from the i-th marker to the next one; the buffer is
                    // not changed until the last pass, so the indices stay valid. With 4 markers,
                    // passes 1 to 3 parse three parts and pass 4 trims the buffer.
                    for (int i = 1; i <= boundaryCount; i++) {
                        if (i < boundaryCount) {
                            int startIndex = findIndex(sb.toString(), boundary, i);
                            int endIndex = findIndex(sb.toString(), boundary, i + 1);
                            String string = sb.toString().substring(startIndex, endIndex);
                            if (i == 1) {
                                // On the first pass the text before the first marker is also
                                // parsed as the end of an earlier part.
                                judgeBoundaryEnd(handler, sb.toString().substring(0, startIndex), true);
                            }
                            judgeBoundaryEnd(handler, string, true);
                        } else {
                            // Keeps the last marker onward, handled the same way as in the other
                            // cases.
                            sb.delete(0, sb.toString().lastIndexOf(boundary));
                            if (sb.toString().contains(STR_BRACKETL)) {
                                sb.delete(0, sb.indexOf(STR_BRACKETL));
                                boolean isEnd = judgeIsEnd(handler, sb.toString());
                                if (!isEnd) {
                                    boolean end = judgeBoundaryEnd(handler, sb.toString(), false);
                                    if (end) {
                                        sb.delete(0, sb.length());
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
        if (!flag) {
            KLog.e("jwfgetlistlongframe", "return1: " + listBeans.size() + "  count: " + count);
            if (listBeans.size() > 0) {
                KLog.e("jwfgetlistlongframe", "return: " + listBeans.size() + "  flag: " + flag);
                return listBeans;
            }
        }
        return null;
    }

    /**
     * A part qualifies only if it starts with an opening brace, ends with a closing brace and has
     * a quote as its third-last character; shorter text than 3 characters is rejected.
     */
    private boolean judgeBoundaryEnd(Handler handler, String substring, boolean ProcessString) {
        if (substring.length() < 3) {
            return false;
        }
        if (ProcessString) {
            // With ProcessString, the leading marker and any text before the first brace are cut
            // off; without a brace the text stays and fails the outline check.
            int index = substring.indexOf(STR_BRACKETL);
            if (index >= 0) {
                substring = substring.substring(index, substring.length());
            } else {
                KLog.e("jwffailed", substring);
            }
        }
        String bracketl = String.valueOf(substring.charAt(0));
        String quotationMarks = String.valueOf(substring.charAt(substring.length() - 3));
        String bracketr = String.valueOf(substring.charAt(substring.length() - 1));
        if (bracketl.equals(STR_BRACKETL) && bracketr.equals(STR_BRACKETR) && quotationMarks.equals(RIGHT_QUOTAITION_MARKS)) {
            try {
                // Each character is turned back into one byte and the bytes are read as UTF-8, so
                // multi-byte characters are rebuilt only once the whole part has been joined.
                String streamData = new String(substring.toString().getBytes("iso-8859-1"), "utf-8");
                parseContentData(handler, streamData);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // True is returned even when the JSON inside fails to parse, so callers clear the
            // buffer and the part is dropped.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Parts without the array key are ignored; a missing required field throws, which skips the
     * rest of that part, while entries already added remain.
     */
    private void parseContentData(Handler handler, String streamData) {
        try {
            JSONObject jo = new JSONObject(streamData);
            if (jo.has(listKey)) {
                JSONArray list = (JSONArray) jo.get(listKey);
                KLog.e("jwfgetlistlongframe", "getData: " + count + "  list.length(): " + list.length());
                for (int i = 0; i < list.length(); i++) {
                    JSONObject object = (JSONObject) list.get(i);
                    String path = (String) object.get("path");
                    // Values go through toString before Long.valueOf, so both JSON numbers and
                    // numeric strings are accepted.
                    long ctime = Long.valueOf(object.get("ctime").toString());
                    long mtime = Long.valueOf(object.get("mtime").toString());
                    // stime is optional and stays -1 when absent.
                    long stime = -1;
                    if (object.has("stime")) {
                        stime = Long.valueOf(object.get("stime").toString());
                    }
                    long size = Long.valueOf(object.get("size").toString());
                    int isdir = (int) object.get("isdir");
                    HSNewListBean bean = new HSNewListBean();
                    bean.setPath(path);
                    bean.setCtime(ctime);
                    bean.setMtime(mtime);
                    bean.setStime(stime);
                    bean.setIsdir(isdir);
                    bean.setSize(size);
                    listBeans.add(bean);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A true result marks the buffer as the closing object, so callers do not parse it as a data
     * part.
     */
    private boolean judgeIsEnd(Handler handler, String substring) {
        if (substring != null && substring.contains(STR_BRACKETL) && substring.contains(STR_BRACKETR)) {
            // Only the text from the first opening brace to the first closing brace is tried, so
            // this matches a flat object such as one holding only count.
            String str = substring.substring(substring.indexOf
                    (STR_BRACKETL), substring.indexOf(STR_BRACKETR) + 1);
            try {
                JSONObject jo = new JSONObject(str);
                if (jo.has("count")) {
                    flag = false;
                    count = (int) jo.get("count");
                    Log.e("jwfgetlistlongframe", "judgeIsEnd: " + count + "  flag: " + flag);
                    // Count 0 sends the success code and -1 the failure code; any other count ends
                    // the stream without a message.
                    if (count == 0) {
                        handler.sendEmptyMessage(sucessCode);
                    } else if (count == -1) {
                        handler.sendEmptyMessage(failCode);
                    }
                    return true;
                }

            } catch (JSONException e) {
            }
        }
        return false;
    }

    /**
     * Counts non-overlapping occurrences by repeatedly cutting off the text up to the end of each
     * match, e.g. "a--myboundary{}--myboundary" gives 2.
     */
    private int stringNumbers(String data, String specialStr) {
        int strLength = data.length();
        int judge = 0; //返回结果
        while (strLength >= 0) {
            if (data.indexOf(specialStr) < 0) {
                return judge;
            } else {
                judge = judge + 1;
                strLength = strLength - (data.indexOf(specialStr) + specialStr.length());
                data = data.substring((data.indexOf(specialStr)) + specialStr.length());
            }
        }
        return judge;
    }


    //找出第count个特定字符串的起始位置
    public int findIndex(String str, String specialStr, int count) {
        // Returns the start of the count-th match, or 0 when there are fewer matches; e.g. in
        // "ab--myboundaryX--myboundary", count 2 gives 15.
        Pattern pattern = Pattern.compile(specialStr);
        Matcher findMatcher = pattern.matcher(str);
        int number = 0;
        int index = 0;
        while (findMatcher.find()) {
            number++;
            if (count == number) {
                index = findMatcher.start();
                break;
            }
        }
        return index;
    }
}
