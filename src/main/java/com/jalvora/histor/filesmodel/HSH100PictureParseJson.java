/*
 * Rebuilds the file list for one media category from a streamed multipart response whose parts are
 * separated by --myboundary. Each appendString call adds a chunk to the buffer sb, cuts out every
 * complete part and hands it to judgeBoundaryEnd. That method checks the part's shape and passes
 * it to parseContentData, which appends HSNewListBean entries to listBeans and posts load
 * progress. judgeIsEnd watches for the closing object carrying "count", which sends the success or
 * failure code to the caller's Handler. The buffer, list, total and flag persist across calls, so
 * an instance serves one listing and chunks must arrive in order.
 */
package com.jalvora.histor.filesmodel;

import android.os.Handler;

import com.jalvora.histor.bean.HSLoadProgressBean;
import com.jalvora.histor.bean.w100.HSNewListBean;
import com.jalvora.histor.utils.SharedPreferencesUtil;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HSH100PictureParseJson {

    /**
     * Tag that marks the progress events posted after each parsed list part.
     */
    public static final String LOAD_PROGRESS = "load_progress";
    private int sucessCode;
    private int failCode;
    private int restartFailCode;
    /**
     * Stays true while more data is expected; judgeIsEnd clears it, and only after that does
     * appendString return the list.
     */
    private boolean flag = true;
    private int count;
    private StringBuilder sb;
    private List<HSNewListBean> listBeans;
    /**
     * Mtime read from preferences at construction, 0 when none is stored; refreshed data is
     * compared against it.
     */
    private long dbLatestMtime;
    private boolean refreshing;
    private String sortord;
    private HSFileManager.FileTypeFilter fileTypeFilter;
    /**
     * Set from fileTypeFilter by getListKey; it stays null for any other filter value.
     */
    private String listKey;

    private static String LEFT_BRACKET = "[";// 数组
    private static String RIGHT_BRACKET = "]";
    private static String STR_BRACKETL = "{";// 对象
    private static String STR_BRACKETR = "}";
    private static String EXCLAMATION_POINT = "!";
    private static String RIGHT_QUOTAITION_MARKS = "\"";
    private static String boundary = "--myboundary";

    /**
     * File total taken from the latest "n" field; 0 until one arrives.
     */
    int totalNum = 0;


    public HSH100PictureParseJson(HSFileManager.FileTypeFilter fileTypeFilter, String sortord, boolean refreshing, int sucessCode, int failCode, int restartFailCode) {
        this.sb = new StringBuilder();
        this.listBeans = new ArrayList<>();
        this.fileTypeFilter = fileTypeFilter;
        this.sortord = sortord;
        this.sucessCode = sucessCode;
        this.failCode = failCode;
        this.restartFailCode = restartFailCode;
        this.refreshing = refreshing;
        // The default 0l is boxed as Long, so the cast holds when nothing is stored yet.
        Long storedMtime = (Long) SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "dbLatestMtime", 0l);
        dbLatestMtime = storedMtime.longValue();
        getListKey();
    }

    private void getListKey() {
        switch (fileTypeFilter) {
            case H_PICTURE:
                listKey = "picture_list";
                break;
            case H_MUSIC:
                listKey = "music_list";
                break;
            case H_VIDEO:
                listKey = "video_list";
                break;
            case H_DOCUMENT:
                listKey = "document_list";
                break;
            default:
                break;
        }
    }

    /* content 数据拼接 */
    public List<HSNewListBean> appendString(Handler handler, String content) {
        // Empty input returns null and leaves the buffer untouched.
        if (content == null || content.length() == 0) {
            return null;
        }
        sb.append(content);
        // 可能为（0,1,2,>2）
        int boundaryNumbers = stringNumbers(sb.toString(), boundary);
        // With no boundary, the buffer holds either the closing count object or a part still
        // growing; a part that parses as complete empties the buffer, otherwise it is kept for the
        // next chunk.
        if (boundaryNumbers == 0) {
            if (!judgeIsEnd(handler, sb.toString())) {
                if (judgeBoundaryEnd(handler, sb.toString(), false)) {
                    sb.delete(0, sb.length());
                }
            }
        } else if (boundaryNumbers == 1) {
            // 两种情况 -> 1、以"---boundary"开头 2、不以"---boundary"开头，但包含"[{"
            if (sb.toString().startsWith(boundary)) {
                // The header after the boundary is dropped up to the first "{" and the rest is
                // tried as an end object or a whole part; with no "{" yet the buffer waits for
                // more data.
                if (sb.toString().contains(STR_BRACKETL)) {
                    sb.delete(0, sb.indexOf(STR_BRACKETL));
                    if (!judgeIsEnd(handler, sb.toString())) {
                        if (judgeBoundaryEnd(handler, sb.toString(), false)) {
                            sb.delete(0, sb.length());
                        }
                    }
                }
            } else {
                // Text before the boundary completes the part already held in the buffer; after it
                // is tried, the buffer is trimmed to start at the boundary and handled like the
                // case above.
                int firstBoundaryIndex = sb.toString().indexOf(boundary);
                judgeBoundaryEnd(handler, sb.toString().substring(0, firstBoundaryIndex), false);
                sb.delete(0, sb.indexOf(boundary));
                if (sb.toString().startsWith(boundary) && sb.toString().contains(STR_BRACKETL)) {
                    sb.delete(0, sb.indexOf(STR_BRACKETL));
                    if (!judgeIsEnd(handler, sb.toString())) {
                        if (judgeBoundaryEnd(handler, sb.toString(), false)) {
                            sb.delete(0, sb.length());
                        }
                    }
                }
            }
        } else if (boundaryNumbers == 2) {
            if (sb.toString().startsWith(boundary)) {
                // The text from the first "{" up to the second boundary is one full part;
                // afterwards the buffer keeps only what follows the second boundary.
                judgeBoundaryEnd(handler, sb.toString().substring(sb.toString().indexOf(STR_BRACKETL), sb.toString().lastIndexOf(boundary)), false);
                sb.delete(0, sb.toString().lastIndexOf(boundary));
                if (sb.toString().contains(STR_BRACKETL)) {
                    sb.delete(0, sb.indexOf(STR_BRACKETL));
                    if (!judgeIsEnd(handler, sb.toString())) {
                        if (judgeBoundaryEnd(handler, sb.toString(), false)) {
                            sb.delete(0, sb.length());
                        }
                    }
                }
            } else {
                // 获取第一个boundary之前的字符串
                int firstBoundaryIndex = sb.toString().indexOf(boundary);
                judgeBoundaryEnd(handler, sb.toString().substring(0, firstBoundaryIndex), false);
                // 去除第一个boundary之前的字符串
                sb.delete(0, sb.toString().indexOf(boundary));

                // After the trim the buffer starts at the first boundary, so this substring is the
                // part between the two boundaries.
                judgeBoundaryEnd(handler, sb.substring(sb.indexOf(STR_BRACKETL), sb.toString().lastIndexOf(boundary)), false);

                // 删除最后一个boundary之前的字符
                sb.delete(0, sb.toString().lastIndexOf(boundary));

                if (sb.toString().contains(STR_BRACKETL)) {
                    sb.delete(0, sb.indexOf(STR_BRACKETL));
                    if (!judgeIsEnd(handler, sb.toString())) {
                        if (judgeBoundaryEnd(handler, sb.toString(), false)) {
                            sb.delete(0, sb.length());
                        }
                    }
                }
            }
        } else if (boundaryNumbers > 2) {
            // For each i below the count, the text between the i-th and (i+1)-th boundaries is one
            // part, with isJudgeBefore stripping its header up to "{"; on i == 1 the text before
            // the first boundary is tried too. sb is not changed until the last pass, so the
            // indices from findIndex stay valid. With 3 boundaries, passes 1 and 2 parse two parts
            // and pass 3 keeps the third.
            for (int i = 1; i <= boundaryNumbers; i++) {
                if (i < boundaryNumbers) {
                    int firstBoundaryIndex = findIndex(sb.toString(), boundary, i);
                    int lastBoundaryIndex = findIndex(sb.toString(), boundary, i + 1);
                    String subString = sb.toString().substring(firstBoundaryIndex, lastBoundaryIndex);
                    if (i == 1) {
                        judgeBoundaryEnd(handler, sb.toString().substring(0, firstBoundaryIndex), true);
                    }
                    judgeBoundaryEnd(handler, subString, true);
                } else {
                    sb.delete(0, sb.toString().lastIndexOf(boundary));
                    if (sb.toString().contains(STR_BRACKETL)) {
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        if (!judgeIsEnd(handler, sb.toString())) {
                            if (judgeBoundaryEnd(handler, sb.toString(), false)) {
                                sb.delete(0, sb.length());
                            }
                        }
                    }
                }
            }
        }
        // The list is returned only once the stream has ended and at least one entry was parsed;
        // every earlier call returns null, and later calls return the same growing list.
        if (flag == false) {
            KLog.e("jwfgetlistlongframe", "return1: " + listBeans.size() + "  count: " + count);
            if (listBeans.size() > 0) {
                KLog.e("jwfgetlistlongframe", "return: " + listBeans.size() + "  flag: " + flag);
                return listBeans;
            }
        }
        return null;
    }

    /**
     * Accepts a part only if it starts with "{", ends with "}" and has "]" as its third-to-last
     * char, as in {"l":[...]\n}, with any one char between the last two. Shorter or differently
     * shaped text returns false, so the caller keeps buffering. The chars are taken as ISO-8859-1
     * bytes and decoded as UTF-8 before parsing, and true is returned even if the parse then
     * fails.
     */
    private boolean judgeBoundaryEnd(Handler handler, String result, boolean isJudgeBefore) {
        if (result.length() < 3) {
            return false;
        }
        if (isJudgeBefore) {
            int index = result.indexOf(STR_BRACKETL);
            if (index >= 0) {
                result = result.substring(index, result.length());
            } else {
                KLog.e("jwffailed", result);
            }
        }
        String startStr = String.valueOf(result.charAt(0));
        String endStrBf = String.valueOf(result.charAt(result.length() - 3));
        String endStr = String.valueOf(result.charAt(result.length() - 1));

        if (!startStr.equals(STR_BRACKETL) || !endStr.equals(STR_BRACKETR) || !endStrBf.equals(RIGHT_BRACKET)) {
            return false;
        }
        try {
            parseContentData(handler, new String(result.toString().getBytes("iso-8859-1"), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Reads optional keys: "m" as latest mtime (only while refreshing), "n" as file total, and "l"
     * as entries with "p", "s" and "q". Each entry becomes a file bean at /drives/ plus p, with
     * ctime and mtime -1 and q as its size. A JSONException stops at the failing entry, and
     * entries already added are kept.
     */
    private void parseContentData(Handler handler, String jsonData) {
        try {
            JSONObject json = new JSONObject(jsonData);

            if (refreshing && json.has("m")) {
                String latestMTime = json.get("m").toString();
                long currentMtime = Long.valueOf(latestMTime);
                // A stored mtime of 0 means no earlier listing, so the new value is stored; an
                // equal value sends restartFailCode, and a different one is stored.
                if (dbLatestMtime == 0l) {
                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "dbLatestMtime", currentMtime);
                } else if (dbLatestMtime == currentMtime) {
                    handler.sendEmptyMessage(restartFailCode);
                } else {
                    SharedPreferencesUtil.setH100Param(HSApplication.getInstance(), "dbLatestMtime", currentMtime);
                }
                KLog.e("jwftesttime", "latestMtime:      " + currentMtime);
            }

            // 获取文件总数"n":
            if (json.has("n")) {
                String nStr = json.get("n").toString();
                totalNum = Integer.valueOf(nStr);
                KLog.e("jwftesttime", "totalNum      " + totalNum);
            }

            if (json.has("l")) {
                JSONArray list = (JSONArray) json.get("l");
                KLog.e("jwfgetlistlongframe", "listBeans.size(): " + listBeans.size() + "  list.length(): " + list.length());
                for (int i = 0; i < list.length(); i++) {
                    JSONObject itemJson = (JSONObject) list.get(i);
                    String filePath = (String) itemJson.get("p"); // 字符串
                    String stimeStr = itemJson.get("s").toString();
                    String qualStr = itemJson.get("q").toString();
                    long stime = Long.valueOf(stimeStr); // 数字
                    long qual = Long.valueOf(qualStr);

                    HSNewListBean bean = new HSNewListBean();
                    String originPath = "/drives/" + filePath;
                    bean.setPath(originPath);
                    bean.setCtime(-1l);
                    bean.setMtime(-1l);
                    bean.setStime(stime);
                    bean.setIsdir(0);
                    bean.setSize(qual);
                    listBeans.add(bean);
                }

                // Posted after each "l" array, so subscribers see loaded against total, e.g. 200
                // of 850.
                HSLoadProgressBean loadProgressBean = new HSLoadProgressBean();
                loadProgressBean.setLoadTag(LOAD_PROGRESS);
                loadProgressBean.setLoadedCount(listBeans.size());
                loadProgressBean.setTotalCount(totalNum);
                EventBus.getDefault().post(loadProgressBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the text from the first "{" to the first "}" and returns true only when it has a
     * "count" key: 0 sends sucessCode, -1 sends failCode, other values send nothing, and flag is
     * cleared in each case. Without "count", flag is cleared once the list holds totalNum entries;
     * text that does not parse returns false.
     */
    private boolean judgeIsEnd(Handler handler, String result) {
        if (result == null || !result.contains(STR_BRACKETL) || !result.contains(STR_BRACKETR)) {
            return false;
        }
        result = result.substring(result.indexOf(STR_BRACKETL), result.indexOf(STR_BRACKETR) + 1);
        JSONObject json = null;
        try {
            json = new JSONObject(result);
            if (json.has("count")) {
                flag = false;
                count = (int) json.get("count");
                KLog.e("jwfgetlistlongframe", "judgeIsEnd: " + count + "  flag: " + flag);
                if (count == 0) {
                    handler.sendEmptyMessage(sucessCode);
                } else if (count == -1) {
                    handler.sendEmptyMessage(failCode);
                }
                return true;
            } else {
                KLog.e("jwfgetlistlongframe", "judgeIsEnd else1: " + listBeans.size() + "  flag: " + flag);
                if (listBeans.size() == totalNum) {
                    KLog.e("jwfgetlistlongframe", "judgeIsEnd else2: " + listBeans.size() + "  flag: " + flag);
                    flag = false;
                }
            }
        } catch (JSONException e) {
        }

        return false;
    }

    /*
     * 获取result中string个数
     */
    private int stringNumbers(String result, String str) {
        // Counts non-overlapping occurrences in the same way as the matching helper of the event
        // manager; two boundary strings in the buffer give 2.
        int nastedNum = 0;
        int length = result.length();
        while (length >= 0) {
            int index = result.indexOf(str);
            if (index < 0)
                return nastedNum;
            nastedNum++;
            int index2 = result.indexOf(str) + str.length();
            length = length - index2;

            result = result.substring(result.indexOf(str) + str.length());
        }
        return nastedNum;
    }

    /**
     * @param str   源字符串
     * @param regex 正则表达式字符串
     * @param n     要匹配的字符串下标（符合正则规则的第n个，n >= 1）
     * @return 返回第n个符合在源字符串中属于开始位置的下标
     */
    public int findIndex(String str, String regex, int n) {
        // Returns the start of the n-th match, or 0 when there are fewer than n matches; the
        // boundary string has no regex metacharacters, so here it matches literally.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        int i = 0;
        int n_end = 0;
        while (m.find()) {
            i++;
            if (n == i) {
                n_end = m.start();
                break;
            }
        }

        return n_end;
    }


}
