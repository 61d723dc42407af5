/*
 * Rebuilds a file listing from a stream in which JSON blocks are separated by the marker
 * "--myboundary" and arrive cut at arbitrary points. appendString adds each chunk to sb, counts
 * the markers in it, and splits out every finished section. A section holding "count" is handled
 * by judgeIsEnd, which fires the success or fail code for 0 or -1. A section shaped like a list
 * block goes to judgeBoundaryEnd and then parseContentData, which adds beans to listBeans. sb,
 * listBeans, flag and count carry over between calls, so each instance serves exactly one stream.
 */
package com.jalvora.histor.filesmodel;

import android.os.Handler;

import com.jalvora.histor.bean.w100.HSListBean;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HSParseJsonManager {

    private StringBuilder sb;
    private List<HSListBean> listBeans;
    /**
     * True until a block with "count" has been seen; appendString returns a list only after this
     * turns false.
     */
    private boolean flag = true;
    /**
     * Expected total number of entries, taken from the "count" block; 0 means an empty listing and
     * -1 a failure.
     */
    private int count;
    private static String STR_BRACKETL = "{";
    private static String STR_BRACKETR = "}";
    private static String boundary = "--myboundary";
    private static String LEFT_BRACKET = "[";
    private static String RIGHT_BRACKET = "]";

    private int sucessCode;
    private int failCode;

    public HSParseJsonManager(int sucessCode, int failCode) {
        sb = new StringBuilder();
        listBeans = new ArrayList<HSListBean>();
        this.sucessCode = sucessCode;
        this.failCode = failCode;
    }


    /**
     * 判断是否接收数据格式“--boundary”
     * @param readUtf8
     */
    public List<HSListBean> appendString(Handler responseHandler, String readUtf8) {
        if (readUtf8 == null || readUtf8.length() == 0)
            return null;
        // Text left over from earlier chunks stays at the front of sb, so each call works on
        // everything received that has not yet been consumed.
        sb.append(readUtf8);
        int subStringNumbers = stringNumbers(sb.toString(), boundary);        //"}"不在boundary内
        switch (subStringNumbers) {
            // No marker at all: the buffer is either a count block or part of a list block, and it
            // is cleared only once a whole list block has been parsed.
            case 0:
                //数据没有结束
                if (!judgeIsEnd(responseHandler, sb.toString())){
                    if (judgeBoundaryEnd(responseHandler, sb.toString(), false) ){
                        sb.delete(0, sb.length());
                    }
                }
                break;
            case 1:
                // Drops the marker and any header text before the first '{', so the block begins
                // at its brace.
                if (sb.toString().startsWith(boundary)) {
                    if (sb.toString().contains(STR_BRACKETL)) {
                        sb.delete(0, sb.indexOf(STR_BRACKETL));
                        if (!judgeIsEnd(responseHandler, sb.toString() )){
                            if (judgeBoundaryEnd(responseHandler, sb.toString(), false) ){
                                sb.delete(0, sb.length());
                            }
                        }
                    }
                } else {
                    // Text in front of the marker is the end of the previous section; it is tried
                    // as a list block, then dropped.
                    judgeBoundaryEnd(responseHandler, sb.toString().substring(0, sb.toString().indexOf(boundary)), false);
                    sb.delete(0, sb.indexOf(boundary));
                    if (sb.toString().startsWith(boundary)) {
                        if (sb.toString().contains(STR_BRACKETL)) {
                            sb.delete(0, sb.indexOf(STR_BRACKETL));  //删除继续判断是否全部收完
                            if (!judgeIsEnd(responseHandler, sb.toString() )){
                                if (judgeBoundaryEnd(responseHandler, sb.toString(), false) ){
                                    sb.delete(0, sb.length());
                                }
                            }
                        }
                    }
                }
                break;
            case 2:
                // Two markers with sb starting at one: the text from the first '{' up to the
                // second marker is one finished section. What follows the second marker is kept as
                // the start of the next section.
                if (sb.toString().startsWith(boundary)) {
                    String substring = "";
                    try {
                        substring = sb.toString().substring(sb.toString().indexOf(STR_BRACKETL), sb.toString().lastIndexOf(boundary));
                    } catch (StringIndexOutOfBoundsException e){
                        KLog.e("appendString ", e);
                    }

                    if (!judgeIsEnd(responseHandler, substring)) {
                        judgeBoundaryEnd(responseHandler, substring, false);
                    }

                    sb.delete(0, sb.toString().lastIndexOf(boundary));
                    if (sb.toString().contains(STR_BRACKETL)) {
                        sb.delete(0, sb.indexOf(STR_BRACKETL));  //删除继续判断是否全部收完
                        if (!judgeIsEnd(responseHandler, sb.toString() )){
                            if (judgeBoundaryEnd(responseHandler, sb.toString(), false) ){
                                sb.delete(0, sb.length());
                            }
                        }
                    }
                } else {
                    // Three parts here: the tail before the first marker, the finished section
                    // between the markers, and the remainder from the last marker on.
                    judgeBoundaryEnd(responseHandler, sb.toString().substring(0, sb.toString().indexOf(boundary)), false);
                    sb.delete(0, sb.indexOf(boundary));
                    judgeBoundaryEnd(responseHandler, sb.substring(sb.indexOf(STR_BRACKETL), sb.lastIndexOf(boundary)), false);

                    sb.delete(0, sb.lastIndexOf(boundary));
                    if (sb.toString().contains(STR_BRACKETL)) {
                        sb.delete(0, sb.indexOf(STR_BRACKETL));  //删除继续判断是否全部收完
                        if (!judgeIsEnd(responseHandler, sb.toString() )){
                            if (judgeBoundaryEnd(responseHandler, sb.toString(), false) ){
                                sb.delete(0, sb.length());
                            }
                        }
                    }
                }
                break;
            default:
                if (subStringNumbers > 2) {
                    // For n markers, sections i=1..n-1 lie between marker i and marker i+1. The
                    // first pass also handles the tail before marker 1. The last pass keeps only
                    // the text from the final marker on.
                    for (int i = 1; i <= subStringNumbers; i++) {
                        if (i < subStringNumbers) {
                            int findIndex = findIndex(sb.toString(), boundary, i);
                            int secondfindIndex = findIndex(sb.toString(), boundary, i + 1);
                            String subString = sb.toString().substring(findIndex, secondfindIndex);
                            if (i == 1) {
                                // removeDisturbData=true strips everything before each section's
                                // first '{', such as the marker itself.
                                judgeBoundaryEnd(responseHandler, sb.toString().substring(0, findIndex), true);
                            }
                            judgeBoundaryEnd(responseHandler, subString, true);
                        } else {
                            sb.delete(0, sb.toString().lastIndexOf(boundary));
                            if (sb.toString().contains(STR_BRACKETL)) {
                                sb.delete(0, sb.indexOf(STR_BRACKETL));  //删除继续判断是否全部收完
                                if (!judgeIsEnd(responseHandler, sb.toString() )){
                                    if (judgeBoundaryEnd(responseHandler, sb.toString(), false) ){
                                        sb.delete(0, sb.length());
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
        if (!flag){
            KLog.e("jwfgetlistlongnet","return1: " + listBeans.size() + "  count: " + count );
            // Returns only once the parsed entries match count, e.g. count 120 and 120 beans
            // parsed. The same list instance is returned on later calls for as long as this still
            // holds.
            if (listBeans.size() > 0 && count == listBeans.size()){
                KLog.e("jwfgetlistlongnet","return: " + listBeans.size() + "  flag: " + flag );
                return listBeans;
            }
        }
        return null;
    }

    /**
     * 判断是否收取完一组数据   "--boundary"
     * @param readCharSequence
     */
    private boolean judgeBoundaryEnd(Handler responseHandler, String readCharSequence, boolean removeDisturbData) {
        // Three chars are the minimum for the start, middle and end checks below.
        if (readCharSequence.length() < 3){
            return false;
        }

        if (removeDisturbData){
            int start = readCharSequence.indexOf(STR_BRACKETL);
            if (start >= 0) {
                readCharSequence = readCharSequence.substring(start, readCharSequence.length());
            }else{
                KLog.e("jwffailed",readCharSequence);
            }
        }

        // A list block is recognised by its shape: it starts with '{', ends with '}', and has ']'
        // two places before the end, as in ...]\n}.
        String start = String.valueOf(readCharSequence.charAt(0));
        String center = String.valueOf(readCharSequence.charAt(readCharSequence.length() - 3));
        String end = String.valueOf(readCharSequence.charAt(readCharSequence.length() - 1));

            if (start.equals(STR_BRACKETL) && end.equals(STR_BRACKETR) && center.equals(RIGHT_BRACKET)) {
                try {
                    // Re-encoding the ISO-8859-1 text recovers the raw bytes, which are then
                    // decoded as UTF-8. The method reports true even if the JSON inside fails to
                    // parse, since parseContentData swallows that error.
                    parseContentData(new String(readCharSequence.toString().getBytes("iso-8859-1"), "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return true;
            }

        return false;
    }

    /**
     * 判断数据是否接收结束，判断字符串是否包含count
     */
    private boolean judgeIsEnd(Handler responseHandler, String readUtf8) {
        String subString;
        if (readUtf8 != null){
            if (readUtf8.contains(STR_BRACKETL) && readUtf8.contains(STR_BRACKETR)){
                // Takes the text from the first '{' to the first '}'. This is enough for a flat
                // block such as {"count":5}; a slice of a list block that is not valid JSON throws
                // and gives false.
                subString = readUtf8.substring(readUtf8.indexOf(STR_BRACKETL), readUtf8.indexOf(STR_BRACKETR) + 1);

            } else{
                return false;
            }
        } else{
            return false;
        }

        JSONObject subOject;
        try {
            subOject = new JSONObject(subString);
            if (subOject.has("count")) {
                flag = false;
                // A count value that is not an Integer throws ClassCastException, which is not
                // caught here.
                count = (Integer) subOject.get("count");
                KLog.e("jwfgetlistlongnet","judgeIsEnd: " + count + "  flag: " + flag);
                if (count == 0){
                    responseHandler.sendEmptyMessage(sucessCode);
                } else if (count == -1){
                    responseHandler.sendEmptyMessage(failCode);
                }
                // True for any count block, including 0 and -1, so callers skip trying it as a
                // list block.
                return true;
            } else{
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 解析json格式数据
     * @param str
     */
    private void parseContentData(String str) {
        JSONObject subOject;
        try {
            subOject = new JSONObject(str);
            if (subOject.has("list")) {
                JSONArray arr = (JSONArray) subOject.get("list");
                KLog.e("jwfgetlistlongnet","getData: " + count + "  list.length(): " + arr.length());

                for (int j = 0; j < arr.length(); j++) {
                    HSListBean listitem = new HSListBean();

                    JSONObject temp = (JSONObject) arr.get(j);
                    // ctime, mtime, size and isdir are required. A missing one throws
                    // JSONException, which ends the loop, and entries already added stay in
                    // listBeans.
                    long d_ctime = Long.valueOf(temp.get("ctime").toString());
                    long d_mtime = Long.valueOf(temp.get("mtime").toString());
                    String d_name = null;
                    if (temp.has("name")) {
                        d_name = (String) temp.get("name");
                    }
                    long d_size = Long.valueOf(temp.get("size").toString());
                    int isdir = (Integer) temp.get("isdir");
                    listitem.setName(d_name);
                    listitem.setCtime(d_ctime);
                    listitem.setMtime(d_mtime);
                    listitem.setIsdir(isdir);
                    listitem.setSize(d_size);

                    // Optional fields are left unset when absent or JSON null; writeable is true
                    // only for the value 1.
                    if (!temp.isNull("double_backup_status")){
                        listitem.setDouble_backup_status((Integer) temp.get("double_backup_status"));
                    }
                    if (!temp.isNull("file_attr")){
                        listitem.setFile_attr((Integer) temp.get("file_attr"));
                    }

                    if (!temp.isNull("writeable")){
                        int writeable = (Integer) temp.get("writeable");
                        if (writeable == 1){
                            listitem.setWriteable(true);
                        } else{
                            listitem.setWriteable(false);
                        }
                    }
                    listBeans.add(listitem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts occurrences that do not overlap by cutting the text after each match, e.g.
     * "a--myboundaryb--myboundary" gives 2.
     */
    private int stringNumbers(String text, String separator) {
        int subStringNumbers = 0;
        int textLength = text.length();
        while (textLength >= 0) {
            int findFirstIndex = text.indexOf(separator);
            if (findFirstIndex < 0){
                return subStringNumbers;
            }
            subStringNumbers++;
            textLength = textLength - text.indexOf(separator) - separator.length();
            text = text.substring(text.indexOf(separator) + separator.length());
        }
        return subStringNumbers;
    }

    /**
     * Returns where the num-th match starts, or 0 if there are fewer matches, which looks the same
     * as a match at index 0. str is compiled as a regex pattern.
     */
    public int findIndex(String substr, String str, int num) {
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(substr);
        int i = 0;
        int findIndex = 0;
        while (m.find()) {
            i++;
            if (num == i) {
                findIndex = m.start();
                break;
            }
        }
        return findIndex;//str在substr里第num次出现的位置
    }
}
